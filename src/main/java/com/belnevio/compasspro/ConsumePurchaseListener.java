/*
 * Relays a consume response and its purchase token to the static
 * BillingManager.handleConsumeResponse. It keeps no state, so callers use the single shared
 * INSTANCE.
 */
package com.belnevio.compasspro;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

final class ConsumePurchaseListener implements ConsumeResponseListener {
    static final ConsumePurchaseListener INSTANCE = new ConsumePurchaseListener();

    /**
     * Private so that INSTANCE stays the only object.
     */
    private ConsumePurchaseListener() {}

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        BillingManager.handleConsumeResponse(billingResult, purchaseToken);
    }
}
