// Stand-in for Play Billing's SkuDetailsResponseListener: these machines lack the Play Store. The
// stand-in BillingClient hands the listed products here.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
