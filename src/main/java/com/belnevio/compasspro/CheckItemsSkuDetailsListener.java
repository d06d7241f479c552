/*
 * Passes a SKU details query result to handleCheckItemsResponse on the BillingManager given at
 * construction, so the response reaches that instance rather than a static handler.
 */
package com.belnevio.compasspro;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

final class CheckItemsSkuDetailsListener implements SkuDetailsResponseListener {
    private final BillingManager manager;

    CheckItemsSkuDetailsListener(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        // The list is forwarded as received, with no null or empty check here.
        manager.handleCheckItemsResponse(billingResult, skuDetailsList);
    }
}
