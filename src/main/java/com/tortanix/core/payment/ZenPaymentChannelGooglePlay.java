/*
 * Implements the Google Play payment channel on top of IabHelper and turns its asynchronous
 * callbacks into ZenPaymentListener events. Calls must come in order: init stores the config,
 * activity and listener; onCreate starts billing setup; requestProducts is refused until setup
 * succeeds; purchase and restore are refused until a product query has succeeded. The inventory
 * callback fills the shared maps of product details and owned purchases. purchase, restore and
 * consume then read those maps, and the purchase and consume callbacks update them.
 * IabHelper.IS_USE_V4_BILLING picks one of two billing paths: one uses SkuDetails, the other
 * ProductDetails.
 */
package com.tortanix.core.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.ProductDetails;
import com.tortanix.core.payment.utils.IabHelper;
import com.tortanix.core.payment.utils.IabResult;
import com.tortanix.core.payment.utils.Inventory;
import com.tortanix.core.payment.utils.Purchase;
import com.tortanix.core.payment.utils.SkuDetails;
import com.tortanix.core.paymentsmall.ZenPaymentChannelBase;
import com.tortanix.core.paymentsmall.ZenPaymentChannelConfig;
import com.tortanix.core.paymentsmall.ZenPaymentListener;
import com.tortanix.core.paymentsmall.ZenPaymentPurchaseData;
import com.tortanix.core.paymentsmall.ZenPaymentSkuData;
import com.tortanix.core.paymentsmall.utils.ReceiptRecords;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZenPaymentChannelGooglePlay extends ZenPaymentChannelBase {

    public static String TAG = "ZenPaymentGooglePlay";
    protected Activity m_activity;
    protected String m_strPublicKey;
    protected String m_strAndroidId;
    /**
     * Built with no Looper argument, so it posts to the looper of the thread that constructs this
     * channel; requestProducts runs its query there.
     */
    protected Handler m_handler = new Handler();

    protected ZenPaymentListener m_listener;

    protected ReceiptRecords m_receipts = null;

    protected IabHelper mHelper = null;

    /**
     * Set only when IabHelper setup reports success; until then requestProducts answers status 1.
     */
    protected boolean mSetupDone = false;

    /**
     * Set by a successful inventory query and never reset in this class; purchase and restore
     * refuse to run while it is false.
     */
    protected boolean mReceivedProducts = false;

    /**
     * Unconsumed in-app purchases keyed by order id, the id that consume looks up.
     */
    private Map<String, Purchase> skuPurchaseMap = new HashMap<>();
    /**
     * Owned subscriptions keyed by SKU, so each subscription product has at most one entry.
     */
    private Map<String, Purchase> skuSubscriptionMap = new HashMap<>();
    /**
     * SKU details for the V4 path; the inventory callback adds or overwrites entries and never
     * removes them, and purchase reads them.
     */
    private Map<String, SkuDetails> skuAllMap = new HashMap<>();
    /**
     * ProductDetails for the non-V4 path, keyed by product id and filled the same way as
     * skuAllMap.
     */
    private Map<String, ProductDetails> productAllMap = new HashMap<>();
    /**
     * Maps each SKU to its subscription group name; a SKU registered again keeps only its latest
     * group.
     */
    private Map<String, String> skuSubscriptionGroups = new HashMap<>();

    private static String KEY = "YOUR_KEY";

    /**
     * Request code passed to both purchase-flow launches.
     */
    static final int RC_REQUEST = 999;

    protected ZenPaymentChannelConfigGooglePlay m_config;


    public ZenPaymentChannelGooglePlay()
    {
        SetPaymentChannel(10000);
    }

    @Override
    public void init(ZenPaymentChannelConfig config, Activity androidContext, ZenPaymentListener listener) {
        // The cast throws ClassCastException unless the config is a
        // ZenPaymentChannelConfigGooglePlay. init must run before onCreate, which reads the
        // activity and key stored here.
        m_config = (ZenPaymentChannelConfigGooglePlay)config;
        m_strPublicKey = m_config.google_public_key;
        m_strAndroidId = m_config.device_id;

        m_activity = androidContext;

        m_listener = listener;
        m_receipts = new ReceiptRecords(m_activity, "googleplay_receipts");

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "Google Play IAP plugin onCreate");
        try {
            // Setup is asynchronous: startSetup returns before the callback sets mSetupDone, so
            // products can only be requested after that callback has fired.
            mHelper = new IabHelper(m_activity, m_strPublicKey);
            mHelper.enableDebugLogging(true);

            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    Log.d(TAG, "onIabSetupFinished: "+ result);
                    // On failure mSetupDone stays false, so every later requestProducts reports
                    // status 1.
                    if (!result.isSuccess()) {
                        // Oh no, there was a problem.
                        Log.e(TAG, "Problem setting up in-app billing: " + result);
                    }
                    else
                    {
                        mSetupDone = true;
                        Log.d(TAG, "Setup successful. Querying inventory.");

                    }
                }
            });


        } catch (Exception e) {
            // Exceptions from construction or startSetup are only logged; the listener gets no
            // event.
            Log.e(TAG, "Error in setup Google InApp Billing: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // Failures in dispose are ignored, and mHelper is cleared either way.
        if (mHelper != null) {
            try {
                mHelper.dispose();
            } catch (Exception e) {
            }
        }
        mHelper = null;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Always reports the activity result as not handled here.
        return false;
    }
    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void requestProducts(final String[] skuArray, final String[] skuSubsArray) {
        Log.d(TAG, "RequestProducts");
        // Both refusals report status 1 with a null list and start no query.
        if (!mSetupDone) {
            m_listener.onReceiveProducts(1, null, "google play payment is not yet setup done!");
            return;
        }
        if (skuArray==null || skuArray.length==0)
        {
            m_listener.onReceiveProducts(1, null, "can't get product info");
            return;

        }

        // The lists are built and the query is started later on m_handler. Any exception there
        // reaches the listener as status 1 with the exception message.
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    List<String> skuList = new ArrayList<String> ();
                    for (int i=0; i<skuArray.length; ++i)
                    {
                        skuList.add(skuArray[i]);
                    }
                    List<String> subList = new ArrayList<String> ();
                    // A null skuSubsArray asks for the in-app products alone.
                    for (int i=0; skuSubsArray != null && i<skuSubsArray.length; ++i)
                    {
                        subList.add(skuSubsArray[i]);
                    }
                    // Results arrive in mRequestProductListener.
                    mHelper.queryInventoryAsync(true, skuList, subList, mRequestProductListener);

                } catch (Exception e) {
                    Log.e(TAG, "Error:" + e.getMessage());
                    m_listener.onReceiveProducts(1, null, e.getMessage());
                }
            }
        });
    }

    @Override
    public void purchase(String productId) {
        // Before a successful product query, this reports status 1 with a purchase object whose
        // fields are unset.
        if (!mReceivedProducts) {

            Log.e(TAG, "Not received products");
            m_listener.onPurchaseFinished(1, CreatePurchase(null), "no available SKU");
        }
        else {
            Log.e(TAG, "Purchase: " + productId);
            try {
                String sku_type;
                // A productId missing from the active map yields null; the getType or
                // getProductType call then throws and ends in the catch below.
                if (IabHelper.IS_USE_V4_BILLING) {
                    sku_type = skuAllMap.get(productId).getType();
                } else {
                    sku_type = productAllMap.get(productId).getProductType();
                }
                List<String> oldSkus = null;
                // For a subscription in a registered group, every other SKU of that group is
                // passed as a SKU to replace. For example, with group "gold" holding a, b and c,
                // buying b gives oldSkus [a, c]. In-app and ungrouped products keep oldSkus null.
                if (sku_type.equals("subs")) {
                    String group = skuSubscriptionGroups.get(productId);
                    if (group != null) {
                        oldSkus = new ArrayList<String>();
                        for (Map.Entry<String, String> entry : skuSubscriptionGroups.entrySet()) {
                            if (entry.getValue().equals(group) && !entry.getKey().equals(productId)) {
                                oldSkus.add(entry.getKey());
                            }
                        }
                    }
                }
                if (oldSkus != null) {
                    Log.e(TAG, "Purchase subscription replace old : " + oldSkus.toString());
                }

                if (IabHelper.IS_USE_V4_BILLING) {
                    mHelper.launchPurchaseFlowV4(m_activity, skuAllMap.get(productId), sku_type, oldSkus,
                            RC_REQUEST, mPurchaseFinishedListener, "simple_payload");
                } else {
                    mHelper.launchPurchaseFlowV5(m_activity, productAllMap.get(productId), sku_type, oldSkus,
                            RC_REQUEST, mPurchaseFinishedListener, "simple_payload");
                }
            } catch (Exception e) {
                // Any failure shows a retry toast and reports status 1 with the exception message.
                Toast.makeText(m_activity, "Please retry in a few seconds.", Toast.LENGTH_SHORT).show();
                m_listener.onPurchaseFinished(1, CreatePurchase(null), e.getMessage());
            }
        }
    }

    @Override
    public void restore() {
        if (!mReceivedProducts) {

            Log.e(TAG, "Not received products");
            m_listener.onRestoreFinish(1);
        }
        else {
            // Replays cached subscriptions first, then unconsumed in-app purchases, one onRestore
            // each, and then reports completion with 0. The caches reflect the last inventory
            // query plus later purchases and consumes.
            for (Map.Entry<String, Purchase> entry : skuSubscriptionMap.entrySet()) {
                m_listener.onRestore(CreatePurchase(entry.getValue()));
            }
            for (Map.Entry<String, Purchase> entry : skuPurchaseMap.entrySet()) {
                m_listener.onRestore(CreatePurchase(entry.getValue()));
            }

            m_listener.onRestoreFinish(0);
        }
    }
    @Override
    public void registerSubscriptionGroup(String group, String[] skus) {
        // Each SKU in the array is assigned to this group, replacing any earlier group it had.
        for (String sku : skus) {
            skuSubscriptionGroups.put(sku, group);
        }
    }
    @Override
    public void getUnverifiedReceiptList()
    {
        // The unconsumed in-app purchases the channel holds.
        List<ZenPaymentPurchaseData> purchaseList = new ArrayList<ZenPaymentPurchaseData>();
        // Built from the cached map only, with no billing query; the message sent is an empty
        // string.
        for (Purchase purchase : skuPurchaseMap.values()) {
            purchaseList.add(CreatePurchase(purchase));
        }
        m_listener.onGetUnverifiedReceiptList(purchaseList, "");
    }

    @Override
    public void consume(final String purchaseId)
    {
        try {
            Log.d(TAG, "consume: " + purchaseId);

            // The lookup is by order id in the in-app map only. A subscription is not found here,
            // so it is logged and the listener gets no event.
            Purchase purchase = skuPurchaseMap.get(purchaseId);
            if (purchase != null) {
                // The outcome is reported through mConsumeFinishedListener.
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            } else {
                Log.e(TAG, "consume error, can not find purchaseId:" + purchaseId);
            }
        }
        catch (Exception e)
        {
            // Exceptions are only logged; the listener gets no consume event.
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    public ZenPaymentChannelConfig getConfig() {
        return m_config;
    }

    /**
     * Wraps a purchase for the listener; null gives an object with unset fields.
     */
    private ZenPaymentPurchaseData CreatePurchase(Purchase purchase) {
        return new PurchaseDataGooglePlay(purchase);
    }

    /**
     * Handles the inventory query started by requestProducts: it reports products, then rebuilds
     * the purchase caches.
     */
    IabHelper.QueryInventoryFinishedListener mRequestProductListener = new IabHelper.QueryInventoryFinishedListener() {
       @Override
       public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
           try {
               Log.d(TAG, "mRequestProductFinished");
               // On failure or a null inventory, this reports status 1 with the result text and
               // leaves the caches and mReceivedProducts unchanged.
               if (result.isFailure() || inventory == null) {
                   Log.e(TAG, result.toString());
                   m_listener.onReceiveProducts(1, null, result.toString());
               } else {
                   Log.d(TAG, "mRequestProductFinished: mReceivedProducts = true");
                   // Set before the lists are built, so it stays true even if a later step throws.
                   mReceivedProducts = true;
                   List<ZenPaymentSkuData> payment_sku_list = new ArrayList<ZenPaymentSkuData>();
                   if (IabHelper.IS_USE_V4_BILLING) {
                       Map<String, SkuDetails> skuDetailsMap = inventory.getAllSkuDetails();
                       for (Map.Entry<String, SkuDetails> entry : skuDetailsMap.entrySet()) {
                           Log.d(TAG, "onQueryInventoryFinished: sku:" + entry.getKey());
                           SkuDetails skuDetail = entry.getValue();
                           payment_sku_list.add(new ZenPaymentSkuData(skuDetail.getSku(), skuDetail.getTitle(), skuDetail.getPrice(), skuDetail.getIntroductoryPrice(), skuDetail.getDescription()));
                           skuAllMap.put(skuDetail.getSku(), skuDetail);
                       }
                   } else {
                       Map<String, ProductDetails> productDetailsMap = inventory.getAllProductDetails();
                       for (Map.Entry<String, ProductDetails> entry : productDetailsMap.entrySet()) {
                           Log.d(TAG, "onQueryInventoryFinished: sku:" + entry.getKey());
                           ProductDetails productDetails = entry.getValue();
                           String price = "";
                           String intro_price = "";
                           // Price and intro price get the same value: for in-app items the
                           // one-time formatted price, for subscriptions the first pricing phase
                           // of the first offer. If the matching offer details are null, both stay
                           // empty strings.
                           if ("inapp".equals(productDetails.getProductType()) && productDetails.getOneTimePurchaseOfferDetails() != null) {
                               price = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                               intro_price = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                           } else if ("subs".equals(productDetails.getProductType()) && productDetails.getSubscriptionOfferDetails() != null) {
                               price = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                               intro_price = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                           }
                           payment_sku_list.add(new ZenPaymentSkuData(productDetails.getProductId(), productDetails.getTitle(), price, intro_price, productDetails.getDescription()));
                           productAllMap.put(productDetails.getProductId(), productDetails);
                       }
                   }
                   // The listener hears the products first, then the unverified receipts, then the
                   // subscriptions.
                   m_listener.onReceiveProducts(0, payment_sku_list, "");

                   List<Purchase> purchases = inventory.getAllPurchases();
                   List<ZenPaymentPurchaseData> purchaseList = new ArrayList<ZenPaymentPurchaseData>();
                   List<ZenPaymentPurchaseData> subscriptionList = new ArrayList<ZenPaymentPurchaseData>();

                   // Both purchase caches are rebuilt from scratch on each successful query,
                   // dropping entries the inventory no longer lists.
                   skuSubscriptionMap.clear();
                   skuPurchaseMap.clear();
                   for (Purchase purchase : purchases) {
                       // Any item type other than "subs" is treated as in-app and keyed by order
                       // id.
                       if (purchase.getItemType().equals("subs")) {
                           subscriptionList.add(CreatePurchase(purchase));
                           skuSubscriptionMap.put(purchase.getSku(), purchase);
                       } else {
                           purchaseList.add(CreatePurchase(purchase));
                           skuPurchaseMap.put(purchase.getOrderId(), purchase);
                       }
                   }

                   m_listener.onGetUnverifiedReceiptList(purchaseList, "");
                   m_listener.onGetSubscriptionList(subscriptionList, "");
                   Log.d(TAG, "Query inventory finished, inventory has "+ purchases.size() + " purchases");
               }
           } catch (Exception e) {
              // Handle errors here
              Log.e(TAG, e.getMessage());
              e.printStackTrace();
           }
       }
    };

    @Override
    public  String getPaymentChannelName()
    {
        return "GooglePlay";
    }

    /**
     * Turns the purchase-flow result into a listener status and records a successful purchase in
     * the matching cache.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            try {
                Log.i(TAG, "onIabPurchaseFinished result:" +result.isFailure());
                if (result.isFailure()) {
                    int errorcode = 1;
                    // Response -1005 maps to status 2, -1011 to 3, any other failure to 1, and
                    // success to 0.
                    if (result.getResponse() == -1005) {
                        errorcode = 2;
                    } else if (result.getResponse() == -1011) {
                        errorcode = 3;
                    }

                    m_listener.onPurchaseFinished(errorcode, CreatePurchase(purchase), result.getMessage());

                } else {
                    // The listener is notified before the cache is updated.
                    m_listener.onPurchaseFinished(0, CreatePurchase(purchase), result.getMessage());
                    if (purchase.getItemType().equals("subs")) {
                        skuSubscriptionMap.put(purchase.getSku(), purchase);
                    } else {
                        skuPurchaseMap.put(purchase.getOrderId(), purchase);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                // An exception here is reported as status 1 with a purchase object whose fields
                // are unset.
                m_listener.onPurchaseFinished(1, CreatePurchase(null), e.getMessage());
            }
        }
    };

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            try {
                // The cache entry is removed only on success and only for item type "inapp". A
                // failed consume leaves the entry in place, so consume can be called again for it.
                if (result.isSuccess()) {
                    m_listener.onConsume(0, result.getMessage());
                    if (purchase.getItemType().equals("inapp")) {
                        skuPurchaseMap.remove(purchase.getOrderId());
                    }
                }
                else {
                    m_listener.onConsume(1, result.getMessage());
                }
            } catch (Exception e) {
                // Exceptions are only logged; the listener gets no event.
                Log.e(TAG, e.getMessage());
            }
        }
    };

}
