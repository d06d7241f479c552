// Stand-in for Play Billing's ConsumeResponseListener: these machines lack the Play Store. The
// stand-in BillingClient reports a consumed purchase here.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
