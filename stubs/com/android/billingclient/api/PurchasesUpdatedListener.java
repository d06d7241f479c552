// Stand-in for Play Billing's PurchasesUpdatedListener: these machines lack the Play Store. The
// stand-in BillingClient reports the end of a billing flow here.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
