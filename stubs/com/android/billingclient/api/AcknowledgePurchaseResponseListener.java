// Stand-in for Play Billing's AcknowledgePurchaseResponseListener: these machines lack the Play Store.
// The stand-in BillingClient reports an acknowledgement here.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
