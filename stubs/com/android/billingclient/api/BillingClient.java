// Stand-in for Play Billing's BillingClient: these machines lack the Play Store. It answers as for
// a user who has paid nothing: setup succeeds, every asked product is listed, nothing is owned,
// and a billing flow ends USER_CANCELED. Only a test's own call changes that
// (setNextFlowCompletes, clearOwned). Every callback is posted to the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    /** The store's purchases, by sku; kept across clients like the store's account. */
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static boolean nextFlowCompletes;

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Stand-in only, for tests: the next launched flow ends OK with a purchase of its product. */
    public static void setNextFlowCompletes(boolean completes) {
        nextFlowCompletes = completes;
    }

    /** Stand-in only, for tests: the store holds no purchase. */
    public static void clearOwned() {
        owned.clear();
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    private static BillingResult result(int responseCode) {
        return new BillingResult(responseCode, "");
    }

    public void startConnection(BillingClientStateListener stateListener) {
        post(() -> {
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.skus) {
            list.add(new SkuDetails(sku));
        }
        post(() -> detailsListener.onSkuDetailsResponse(result(BillingResponseCode.OK), list));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = SkuType.INAPP.equals(skuType) ? new ArrayList<>(owned.values()) : new ArrayList<>();
        return new Purchase.PurchasesResult(BillingResponseCode.OK, list);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        boolean completes = nextFlowCompletes;
        nextFlowCompletes = false;
        post(() -> {
            if (completes) {
                Purchase purchase = new Purchase(params.skuDetails.getSku());
                owned.put(purchase.getSku(), purchase);
                List<Purchase> purchases = new ArrayList<>();
                purchases.add(purchase);
                listener.onPurchasesUpdated(result(BillingResponseCode.OK), purchases);
            } else {
                listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
            }
        });
        return result(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    AcknowledgePurchaseResponseListener ackListener) {
        for (Purchase purchase : owned.values()) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
            }
        }
        post(() -> ackListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK)));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        owned.values().removeIf(purchase -> purchase.getPurchaseToken().equals(params.purchaseToken));
        post(() -> consumeListener.onConsumeResponse(result(BillingResponseCode.OK), params.purchaseToken));
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener purchasesUpdatedListener) {
            listener = purchasesUpdatedListener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
