/*
 * Stand-in for Play Billing's BillingClient (version 5 API). It talks to the PlayStore stand-in
 * instead of the Play Store app: it lists the catalog's products for the ids asked, gives the
 * purchases owned, consumes them, and runs purchase flows through the store's checkout, which
 * answers unpaid (user cancelled) unless a test has set it to pay. Answers come on the main
 * thread, after the call returns, as with the real client.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class BillingClient {
    public @interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private final PurchasesUpdatedListener purchasesListener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        purchasesListener = listener;
    }

    public static Builder newBuilder(Context context) { return new Builder(); }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * In this stub enablePendingPurchases does nothing and build() checks nothing. Play
         * Billing's build() throws when no purchases listener was set or pending purchases were
         * not enabled.
         */
        public Builder enablePendingPurchases() { return this; }

        public BillingClient build() { return new BillingClient(listener); }
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    public void startConnection(BillingClientStateListener listener) {
        main.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    /**
     * Empty in this stub, so the client keeps answering afterwards. Play Billing's endConnection
     * closes the connection to the service.
     */
    public void endConnection() {
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product asked : params.products) {
            ProductDetails product = PlayStore.catalog.get(asked.productId);
            if (product != null && product.getProductType().equals(asked.productType)) {
                found.add(product);
            }
        }
        main.post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), found));
    }

    public void queryPurchasesAsync(String productType, PurchasesResponseListener listener) {
        List<Purchase> purchases = new ArrayList<>();
        for (Purchase purchase : PlayStore.owned) {
            if (productType.equals(PlayStore.typeOf(purchase))) {
                purchases.add(purchase);
            }
        }
        main.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), purchases));
    }

    /** The store's checkout decides; a paid subscription ends the one it replaces. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        ProductDetails product = params.productDetailsParamsList.get(0).productDetails;
        Purchase paid = PlayStore.checkout == null ? null : PlayStore.checkout.pay(product);
        if (paid == null) {
            main.post(() -> purchasesListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled"), null));
        } else {
            if (params.subscriptionUpdateParams != null) {
                remove(params.subscriptionUpdateParams.oldPurchaseToken);
            }
            PlayStore.owned.add(paid);
            main.post(() -> purchasesListener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), Collections.singletonList(paid)));
        }
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        BillingResult answer = remove(params.purchaseToken) ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
        main.post(() -> listener.onConsumeResponse(answer, params.purchaseToken));
    }

    private static boolean remove(String purchaseToken) {
        for (Iterator<Purchase> it = PlayStore.owned.iterator(); it.hasNext(); ) {
            if (it.next().getPurchaseToken().equals(purchaseToken)) {
                it.remove();
                return true;
            }
        }
        return false;
    }
}
