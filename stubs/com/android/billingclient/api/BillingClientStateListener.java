// Stand-in for Play Billing's BillingClientStateListener: these machines lack the Play Store. The
// stand-in BillingClient reports its (always successful) setup here.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
