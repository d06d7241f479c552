/*
 * Sells one in-app product through the billing library and reports the results to a
 * BillingManagerListener. The constructor opens the connection; once setup succeeds,
 * onBillingSetupFinished asks for the product's details asynchronously and checks the cached
 * purchases for one the user already owns. purchaseItem takes a SkuDetails from onItemsAvailable
 * and starts the store flow. The outcome of that flow comes back in onPurchasesUpdated, where the
 * product is acknowledged and any other product is consumed, and both results are only logged.
 */
package com.belnevio.compasspro;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.Collections;
import java.util.List;

/**
 * Sells the remove-ads product. On connecting it lists the product and reports a purchase the user
 * already owns; purchaseItem starts the store's flow, whose outcome arrives in onPurchasesUpdated.
 */
public class BillingManager implements PurchasesUpdatedListener, BillingClientStateListener {
    private static final String TAG = "BillingManager";
    /** The in-app product that removes the ads. */
    public static final String SKU_REMOVE_ADS = "remove_ads";

    /**
     * Callbacks the owner receives: the product list, a new purchase of the product, and an owned
     * purchase found during setup.
     */
    public interface BillingManagerListener {
        void onItemsAvailable(List<SkuDetails> skuDetailsList);

        void onPurchaseSucceed(Purchase purchase);

        void onPurchaseRestored();
    }

    private final Activity activity;
    private final BillingManagerListener listener;
    private final BillingClient billingClient;

    public BillingManager(Activity activity, BillingManagerListener listener) {
        this.activity = activity;
        this.listener = listener;
        // The client reports purchase updates back to this object. Every query waits for
        // onBillingSetupFinished, which startConnection triggers later.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(this);
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // A failed setup stops here, so no product list is sent and no owned purchase is reported;
        // the empty disconnect callback does not connect again either.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            return;
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(SKU_REMOVE_ADS))
                .setType(BillingClient.SkuType.INAPP)
                .build();
        billingClient.querySkuDetailsAsync(params, new CheckItemsSkuDetailsListener(this));

        // This query answers synchronously from the client's cache, so a restored purchase can
        // reach the listener before the product details arrive.
        Purchase.PurchasesResult owned = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (owned.getResponseCode() == BillingClient.BillingResponseCode.OK && owned.getPurchasesList() != null) {
            for (Purchase purchase : owned.getPurchasesList()) {
                // Only a completed purchase of the product counts, and a pending one is skipped.
                // The return after the first match means onPurchaseRestored fires at most once per
                // setup.
                if (SKU_REMOVE_ADS.equals(purchase.getSku())
                        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    listener.onPurchaseRestored();
                    return;
                }
            }
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
    }

    void handleCheckItemsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        // An OK result with an empty list is still forwarded, while a failed query sends nothing.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
            listener.onItemsAvailable(skuDetailsList);
        }
    }

    public void purchaseItem(SkuDetails skuDetails) {
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        // The store's purchase screen opens over activity, and its result arrives in
        // onPurchasesUpdated rather than here.
        billingClient.launchBillingFlow(activity, params);
    }

    /** A cancelled or failed flow changes nothing. */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            // Pending purchases, which enablePendingPurchases allows, are passed over here without
            // any callback.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            if (SKU_REMOVE_ADS.equals(purchase.getSku())) {
                listener.onPurchaseSucceed(purchase);
                // The listener hears of the purchase before the acknowledgement is sent. A
                // purchase that is already acknowledged is not sent again.
                if (!purchase.isAcknowledged()) {
                    billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build(), AcknowledgePurchaseListener.INSTANCE);
                }
            } else {
                // Any other product bought through this client is consumed, which lets it be
                // bought again.
                billingClient.consumeAsync(ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build(), ConsumePurchaseListener.INSTANCE);
            }
        }
    }

    static void handleAcknowledgeResponse(BillingResult billingResult) {
        Log.d(TAG, "acknowledge: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
    }

    static void handleConsumeResponse(BillingResult billingResult, String purchaseToken) {
        Log.d(TAG, "consume " + purchaseToken + ": " + billingResult.getResponseCode());
    }
}
