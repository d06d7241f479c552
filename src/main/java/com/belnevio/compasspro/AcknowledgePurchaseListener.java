/*
 * Relays the billing library's acknowledge-purchase result to the static
 * BillingManager.handleAcknowledgeResponse. The class keeps no state, so the one shared INSTANCE
 * serves every call.
 */
package com.belnevio.compasspro;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

final class AcknowledgePurchaseListener implements AcknowledgePurchaseResponseListener {
    static final AcknowledgePurchaseListener INSTANCE = new AcknowledgePurchaseListener();

    /**
     * The private constructor leaves INSTANCE as the only object of this class.
     */
    private AcknowledgePurchaseListener() {}

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        BillingManager.handleAcknowledgeResponse(billingResult);
    }
}
