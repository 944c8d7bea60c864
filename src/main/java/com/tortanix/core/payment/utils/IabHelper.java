/*
 * The Google Play channel's bridge to the Play Billing client (version 5 API, ProductDetails).
 * It sets the client up, queries the inventory (product details and the purchases owned, in-app
 * and subscriptions), runs the purchase flow, consumes and disposes. A purchase counts only when
 * its signature verifies against the public key the helper is given: others are left out of the
 * inventory, and a purchase flow that returns one fails. Answers come on the main thread.
 */
package com.tortanix.core.payment.utils;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Create the helper, then call startSetup. Every other call uses mBillingClient, which is null
 * before setup and after dispose. One purchase flow is tracked at a time.
 */
public class IabHelper {
    /**
     * The billing client serves the ProductDetails API, so that path is live; the SkuDetails path
     * (true) buys through it too.
     */
    public static boolean IS_USE_V4_BILLING = false;

    /**
     * The helper's own codes. IabResult counts any nonzero code as a failure.
     */
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_SUBSCRIPTION_UPDATE_NOT_AVAILABLE = -1011;

    static final String TAG = "IabHelper";

    Activity mContext;
    /**
     * The base64 X.509 public key, decoded again on each verifyPurchase call.
     */
    String mSignatureBase64;
    boolean mDebugLog = false;
    BillingClient mBillingClient;

    /**
     * Set by launchPurchaseFlowV5 and taken once by onPurchasesUpdated. The item type decides
     * whether the purchase goes into mOwnedSubs.
     */
    OnIabPurchaseFinishedListener mPurchaseListener;
    String mPurchasingItemType;
    /** Products of the inventory queries, by id, for the SkuDetails path. */
    Map<String, ProductDetails> mProducts = new HashMap<>();
    /** Subscriptions owned, by SKU: a purchase that replaces SKUs hands the owned one's token on. */
    Map<String, Purchase> mOwnedSubs = new HashMap<>();

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Activity ctx, String base64PublicKey) {
        mContext = ctx;
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        // onPurchasesUpdated is the client's purchase listener, so flow outcomes and failed
        // launches go through that one method.
        mBillingClient = BillingClient.newBuilder(mContext).setListener(this::onPurchasesUpdated)
                .enablePendingPurchases().build();
        // The setup result goes through toIabResult, so the listener sees 0 on OK.
        mBillingClient.startConnection(result -> listener.onIabSetupFinished(toIabResult(result, "Setup successful.")));
    }

    public void dispose() {
        logDebug("Disposing.");
        if (mBillingClient != null) mBillingClient.endConnection();
        mBillingClient = null;
        // With the listener cleared, a flow outcome that arrives after dispose is dropped.
        mPurchaseListener = null;
    }

    /** A user cancel becomes IABHELPER_USER_CANCELLED; other codes are the client's. */
    static IabResult toIabResult(BillingResult result, String okMessage) {
        int code = result.getResponseCode();
        // OK becomes 0, so isSuccess holds. USER_CANCELED becomes -1005, and any other code, for
        // example SERVICE_UNAVAILABLE, keeps the client's value and debug message.
        if (code == BillingClient.BillingResponseCode.OK) return new IabResult(0, okMessage);
        if (code == BillingClient.BillingResponseCode.USER_CANCELED) return new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        return new IabResult(code, result.getDebugMessage());
    }

    /**
     * Product details of the in-app and subscription SKUs (when querySkuDetails), then the
     * purchases owned of both types, whose signatures verify.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
                                    final QueryInventoryFinishedListener listener) {
        // inv is filled by a chain of callbacks: in-app details, subscription details, in-app
        // purchases, subscription purchases, then done. Each step runs the next only on OK. The
        // first failure answers with a null inventory, and done is never called.
        final Inventory inv = new Inventory();
        Runnable done = () -> listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inv);
        Runnable owned = () -> queryPurchases(inv, BillingClient.ProductType.INAPP, listener,
                () -> queryPurchases(inv, BillingClient.ProductType.SUBS, listener, done));
        // Without details, the chain starts at the owned purchases.
        if (!querySkuDetails) {
            owned.run();
            return;
        }
        queryDetails(inv, BillingClient.ProductType.INAPP, moreItemSkus, listener,
                () -> queryDetails(inv, BillingClient.ProductType.SUBS, moreSubsSkus, listener, owned));
    }

    private void queryDetails(final Inventory inv, final String type, List<String> skus,
                              final QueryInventoryFinishedListener listener, final Runnable next) {
        // A null or empty list skips the query but still goes on with the chain.
        if (skus == null || skus.isEmpty()) {
            next.run();
            return;
        }
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String sku : skus) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType(type).build());
        }
        mBillingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                (result, details) -> {
                    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        listener.onQueryInventoryFinished(toIabResult(result, null), null);
                        return;
                    }
                    for (ProductDetails d : details) {
                        mProducts.put(d.getProductId(), d);
                        // The flag picks SkuDetails or raw ProductDetails for the inventory.
                        // Either way, mProducts keeps the details by id for launchPurchaseFlowV4.
                        if (IS_USE_V4_BILLING) {
                            inv.addSkuDetails(new SkuDetails(type, d));
                        } else {
                            inv.addProductDetails(d);
                        }
                    }
                    next.run();
                });
    }

    private void queryPurchases(final Inventory inv, final String type,
                                final QueryInventoryFinishedListener listener, final Runnable next) {
        mBillingClient.queryPurchasesAsync(type, (result, purchases) -> {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                listener.onQueryInventoryFinished(toIabResult(result, null), null);
                return;
            }
            // Cleared only for the subscription query, right before refilling it, so a
            // subscription no longer returned drops out. The in-app query leaves it alone.
            if (BillingClient.ProductType.SUBS.equals(type)) mOwnedSubs.clear();
            for (com.android.billingclient.api.Purchase p : purchases) {
                Purchase purchase = new Purchase(type, p);
                // A purchase whose signature fails is logged and skipped: it goes neither into the
                // inventory nor into mOwnedSubs.
                if (!verifyPurchase(p)) {
                    Log.w(TAG, "Purchase signature verification FAILED for sku " + purchase.getSku());
                    continue;
                }
                inv.addPurchase(purchase);
                if (BillingClient.ProductType.SUBS.equals(type)) mOwnedSubs.put(purchase.getSku(), purchase);
            }
            next.run();
        });
    }

    public void launchPurchaseFlowV4(Activity act, SkuDetails skuDetails, String itemType, List<String> oldSkus,
                                     int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        // The SKU must have come back from an earlier details query, since mProducts is the only
        // source of its ProductDetails.
        launchPurchaseFlowV5(act, mProducts.get(skuDetails.getSku()), itemType, oldSkus, requestCode, listener, extraData);
    }

    /** oldSkus are the SKUs the new subscription replaces: the one of them owned is handed to the flow. */
    public void launchPurchaseFlowV5(Activity act, ProductDetails productDetails, String itemType, List<String> oldSkus,
                                     int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        logDebug("Launching purchase flow for " + productDetails.getProductId());
        BillingFlowParams.ProductDetailsParams.Builder product =
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails);
        // A subscription needs an offer token, and the first offer is used.
        if (BillingClient.ProductType.SUBS.equals(itemType)) {
            product.setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken());
        }
        BillingFlowParams.Builder params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(product.build()));
        // Only the first old SKU found in mOwnedSubs is used. For example, with oldSkus ["a","b"]
        // and only b owned, b's token is handed on.
        if (oldSkus != null) {
            for (String sku : oldSkus) {
                Purchase old = mOwnedSubs.get(sku);
                if (old != null) {
                    params.setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                            .setOldPurchaseToken(old.getToken()).build());
                    break;
                }
            }
        }
        // Stored before the launch, so onPurchasesUpdated finds it even when the launch fails at
        // once.
        mPurchaseListener = listener;
        mPurchasingItemType = itemType;
        BillingResult result = mBillingClient.launchBillingFlow(act, params.build());
        // A launch that is not OK is reported right away through the same path as a flow outcome.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            onPurchasesUpdated(result, null);
        }
    }

    /** The outcome of the purchase flow; a replacement the client does not support is IABHELPER_SUBSCRIPTION_UPDATE_NOT_AVAILABLE. */
    void onPurchasesUpdated(BillingResult result, List<com.android.billingclient.api.Purchase> purchases) {
        // Taken and cleared first, so each flow reports once. An update with no flow pending is
        // ignored.
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        if (listener == null) return;
        // FEATURE_NOT_SUPPORTED maps to -1011, ahead of the general failure mapping.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SUBSCRIPTION_UPDATE_NOT_AVAILABLE,
                    "Subscription update not available."), null);
        } else if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            listener.onIabPurchaseFinished(toIabResult(result, null), null);
        } else {
            // Only the first purchase in the list is read.
            Purchase purchase = new Purchase(mPurchasingItemType, purchases.get(0));
            // On a failed verification the listener still gets the purchase, together with code
            // -1003.
            if (!verifyPurchase(purchases.get(0))) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                        "Signature verification failed for sku " + purchase.getSku()), purchase);
                return;
            }
            // A new subscription is recorded so that a later replacement can hand on its token.
            if (BillingClient.ProductType.SUBS.equals(mPurchasingItemType)) mOwnedSubs.put(purchase.getSku(), purchase);
            listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
        }
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        logDebug("Consuming sku " + purchase.getSku());
        // The consume outcome goes through toIabResult and is reported together with the purchase
        // that was passed in.
        mBillingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getToken()).build(),
                (result, token) -> listener.onConsumeFinished(purchase, toIabResult(result, "Successful consume of sku " + purchase.getSku())));
    }

    /** The purchase's JSON must carry an RSA (SHA1withRSA) signature by the app's public key. */
    boolean verifyPurchase(com.android.billingclient.api.Purchase purchase) {
        try {
            // Any error, such as a bad key, bad base64 or a missing signature, lands in the catch
            // and counts as not verified.
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
            sig.update(purchase.getOriginalJson().getBytes("UTF-8"));
            return sig.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "Signature verification failed: " + e);
            return false;
        }
    }
}
