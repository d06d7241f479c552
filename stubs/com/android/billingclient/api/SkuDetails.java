// Stand-in for Play Billing's SkuDetails: these machines lack the Play Store. It is a product as the
// stand-in BillingClient lists it, by its id.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
