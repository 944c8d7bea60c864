/*
 * Single coordinator between the native game layer and a set of payment channels.
 * createChannelsFromConfig builds channels by reflection, registers them and picks one as
 * selected; lifecycle calls and requestProducts go to every registered channel, while purchase,
 * consume, restore, receipt and subscription requests go only to the selected one. Channels report
 * back through the ZenPaymentListener methods, which turn results into JSON strings inside
 * Runnables handed to MyUtils.AsyncRunOnUiThread, and the Native helpers pass them on to the
 * native listener when one is set. onDestory resets the singleton so the next getInstance starts
 * empty.
 */
package com.tortanix.core.paymentsmall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tortanix.core.MyUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZenPaymentChannelManager implements ZenPaymentListener {

    private static String TAG = "zenpaymentchannelmanager";
    /**
     * Created on the first getInstance call and set back to null by onDestory, after which
     * getInstance builds a fresh manager with no channels.
     */
    private static ZenPaymentChannelManager s_instance = null;
    /**
     * Target of purchase, consume, restore, getUnverifiedReceiptList and
     * registerSubscriptionGroup; stays null when no config was marked selected or default, and
     * those calls then only log an error, with purchase also reporting failure.
     */
    private ZenPaymentChannel m_selected_channel = null;
    private Activity m_context;
    /**
     * Gate read by CanPurchase; starts false, so purchase fails with result 1 until
     * setEnable(true) runs or a config with enable true is applied.
     */
    private Boolean m_enable = false;

    /**
     * Receiver of all Native callbacks; while null, results are built and then dropped.
     */
    private ZenPaymentNativeListener m_listener = null;

    public static ZenPaymentChannelManager getInstance() {
        if (s_instance == null) {
            s_instance = new ZenPaymentChannelManager();
        }
        return s_instance;
    }

    public void setNativeListener(ZenPaymentNativeListener listener) {
        m_listener = listener;
    }

    /**
     * Every channel added, in registration order; lifecycle calls and onActivityResult walk it in
     * this order.
     */
    private List<ZenPaymentChannel> m_channels = new ArrayList<ZenPaymentChannel>();

    private ZenPaymentChannelManager() {
    }

    /**
     * Expects config.context and channel_configs to be non-null. Each class name must resolve to a
     * class with a public no-argument constructor implementing ZenPaymentChannel; any failure for
     * one config is printed and skipped, and the remaining configs still load.
     */
    public void createChannelsFromConfig(ZenPaymentChannelManagerConfig config) {

        m_context = config.context;

        ZenPaymentChannel secondary_channel = null;

        for (ZenPaymentChannelConfig channel_config : config.channel_configs) {
            try {
                Class<?> channel_class = Class.forName(channel_config.channel_class_name);
                ZenPaymentChannel channel = (ZenPaymentChannel) channel_class.newInstance();

                // init runs before registration, so a channel whose init throws is never added to
                // m_channels.
                channel.init(channel_config, m_context, this);

                registerNewPaymentChannel(channel);

                // A selected config wins over defaults, and a later selected config replaces an
                // earlier one; among unselected defaults the last one seen is kept as fallback.
                // Example: configs A default, B selected, C default end with B selected.
                if (channel_config.selected) {
                    m_selected_channel = channel;
                } else if (channel_config.is_default) {
                    secondary_channel = channel;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // m_selected_channel is not cleared at the start, so on a second call an earlier choice
        // survives unless a new selected config replaces it, and the default fallback applies only
        // while it is null.
        if (m_selected_channel == null) {
            m_selected_channel = secondary_channel;
        }

        // The enable flag is applied even when every channel failed to load.
        setEnable(config.enable);
    }

    /**
     * Uses the m_context stored by createChannelsFromConfig, so init receives null if that was
     * never called. A selected config always replaces the current choice, while a default one
     * takes effect only when nothing is selected yet.
     */
    public void addChannelFromConfig(ZenPaymentChannelConfig channel_config) {
        try {
            Class<?> channel_class = Class.forName(channel_config.channel_class_name);
            ZenPaymentChannel channel = (ZenPaymentChannel) channel_class.newInstance();

            channel.init(channel_config, m_context, this);

            registerNewPaymentChannel(channel);

            if (channel_config.selected) {
                m_selected_channel = channel;
            } else if (channel_config.is_default && m_selected_channel == null) {
                m_selected_channel = channel;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No duplicate check is made, so a channel registered twice receives every lifecycle call
     * twice.
     */
    public void registerNewPaymentChannel(ZenPaymentChannel channel) {
        m_channels.add(channel);
    }

    /**
     * Reports only the enable flag and does not check that a channel is selected.
     */
    public boolean CanPurchase() {
        return m_enable;
    }

    public void setEnable(Boolean b) {
        m_enable = b;
    }

    // activity life cycle
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        // Lifecycle calls reach every registered channel, including ones that are not selected.
        for (ZenPaymentChannel channel : m_channels) {
            Log.d(TAG, "onCreate: " + channel.getPaymentChannelName());
            channel.onCreate(savedInstanceState);
        }
    }

    public void onStart() {
        for (ZenPaymentChannel channel : m_channels)
            channel.onStart();
    }

    public void onStop() {
        for (ZenPaymentChannel channel : m_channels)
            channel.onStop();
    }

    public void onPause() {
        for (ZenPaymentChannel channel : m_channels)
            channel.onPause();
    }

    public void onResume() {
        for (ZenPaymentChannel channel : m_channels)
            channel.onResume();
    }

    /**
     * Offers the result to each channel in order and stops at the first that returns true, so
     * later channels never see a claimed result; returns false when none claims it.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean ret = false;
        for (ZenPaymentChannel channel : m_channels) {
            if (channel.onActivityResult(requestCode, resultCode, data)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    public void onNewIntent(Intent intent) {
        for (ZenPaymentChannel channel : m_channels)
            channel.onNewIntent(intent);
    }

    /**
     * Besides destroying every channel, drops the singleton; getInstance will no longer return
     * this instance.
     */
    public void onDestory() {
        for (ZenPaymentChannel channel : m_channels)
            channel.onDestroy();

        s_instance = null;
    }

    // public interface
    public void requestProducts(String[] skus, String[] skuSubs) {
        // Sent to every registered channel, not only the selected one.
        Log.d(TAG, "requestProducts, skus:" + Arrays.toString(skus) + " skuSubs:" + Arrays.toString(skuSubs));
        for (ZenPaymentChannel channel : m_channels)
            channel.requestProducts(skus, skuSubs);
    }

    /**
     * Result codes reported here through onPurchaseFinished are 1 when payments are disabled and 2
     * when no channel is selected; with a channel present, the channel itself reports the outcome
     * through the listener.
     */
    public void purchase(final String product_id) {
        final ZenPaymentChannelManager _this = this;
        Log.i(TAG, "purchase: begin");

        if (!_this.CanPurchase()) {
            Log.i(TAG, "purchase: can't purchase");
            _this.onPurchaseFinished(1, null, "payment is not enabled");
            return;
        }

        if (m_selected_channel == null) {
            Log.e(TAG, "Cannot find suitable payment channel");
            // The dialog needs m_context to be a live Activity; if building or showing it throws,
            // the message is logged and the finally block still reports result 2, so the native
            // side gets an answer either way.
            try {
                AlertDialog.Builder bExit = new AlertDialog.Builder(_this.m_context);
                bExit.setMessage("zenpayment: no payment channel" + "\n");
                bExit.setTitle("IAP Error");
                bExit.setPositiveButton("OK", null);
                bExit.setCancelable(true);

                AlertDialog aExit = bExit.create();
                aExit.show();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            } finally {
                _this.onPurchaseFinished(2, null, "no payment channel");
            }
        } else {
            Log.i(TAG, "purchase : Buy using " + m_selected_channel.getPaymentChannelName());
            m_selected_channel.purchase(product_id);
            Log.i(TAG, "purchase : Buy " + m_selected_channel.getPaymentChannelName() + " finished!");
        }
    }

    public void getUnverifiedReceiptList() {
        // This and the next three requests go only to the selected channel; with none selected
        // they log an error and return without any listener callback, so the native side gets no
        // reply.
        if (m_selected_channel == null) {
            Log.e(TAG, "Cannot find suitable payment channel");
        } else {
            m_selected_channel.getUnverifiedReceiptList();
            Log.i(TAG, "getUnverifiedReceiptList using " + m_selected_channel.getPaymentChannelName());
        }
    }

    public void consume(String purchaseid) {
        if (m_selected_channel == null) {
            Log.e(TAG, "Cannot find suitable payment channel");
        } else {
            m_selected_channel.consume(purchaseid);
            Log.i(TAG, "consume using " + m_selected_channel.getPaymentChannelName());
        }
    }

    public void restore() {
        if (m_selected_channel == null) {
            Log.e(TAG, "Cannot find suitable payment channel");
        } else {
            m_selected_channel.restore();
            Log.i(TAG, "restore purchase");
        }
    }

    public void registerSubscriptionGroup(String group_name, String[] product_ids) {
        if (m_selected_channel == null) {
            Log.e(TAG, "Cannot find suitable payment channel");
        } else {
            m_selected_channel.registerSubscriptionGroup(group_name, product_ids);
            Log.i(TAG, "register subscription group using " + m_selected_channel.getPaymentChannelName());
        }
    }

    // listener
    @Override
    public void onPurchaseFinished(final int result, final ZenPaymentPurchaseData purchaseInfo, final String error_msg) {
        // Result 0 requires a non-null purchaseInfo and sends a JSON object with purchaseId,
        // productId, receipt and signature; any other result sends an object holding only
        // failReason with error_msg.
        final ZenPaymentChannelManager _this = this;
        MyUtils.AsyncRunOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (result == 0) {
                    JSONObject output = new JSONObject();
                    try {
                        output.put("purchaseId", purchaseInfo.getPurchaseId());
                        output.put("productId", purchaseInfo.getProductId());
                        output.put("receipt", purchaseInfo.getReceipt());
                        output.put("signature", purchaseInfo.getSignature());

                        _this.NativeDidCompletedTransaction(result, output.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();

                        // On a JSON failure the code becomes 1 and the second argument is the
                        // plain text internal error rather than JSON, so the receiver must handle
                        // both forms.
                        _this.NativeDidCompletedTransaction(1, "internal error");
                    }

                } else {
                    JSONObject output = new JSONObject();
                    try {
                        output.put("failReason", error_msg);
                        _this.NativeDidCompletedTransaction(result, output.toString());
                    } catch (JSONException e) {
                        _this.NativeDidCompletedTransaction(1, "internal error");
                    }
                }
            }

        });


    }

    @Override
    public void onReceiveProducts(final int result, final List<ZenPaymentSkuData> products, final String error_msg) {
        final ZenPaymentChannelManager _this = this;

        MyUtils.AsyncRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each product becomes an object with productId, title, description, price and
                // introductoryPrice, in list order; a JSONException while building delivers
                // nothing at all.
                if (result == 0) {
                    try {
                        JSONArray array = new JSONArray();
                        for (ZenPaymentSkuData product : products) {
                            JSONObject product_json = new JSONObject();
                            product_json.put("productId", product.getProductId());
                            product_json.put("title", product.getTitle());
                            product_json.put("description", product.getDescription());
                            product_json.put("price", product.getPrice());
                            product_json.put("introductoryPrice", product.getIntroductoryPrice());
                            array.put(product_json);
                        }
                        _this.NativeOnGetProductList(array.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A failed query ends with an empty list, so the game stops waiting.
                    Log.e(TAG, "onReceiveProducts failed: " + error_msg);
                    _this.NativeOnGetProductList(new JSONArray().toString());
                }
            }

        });
    }

    @Override
    public void onGetUnverifiedReceiptList(List<ZenPaymentPurchaseData> purchaseInfos, String error_msg) {
        final ZenPaymentChannelManager _this = this;

        MyUtils.AsyncRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null or empty list sends nothing to the native side, error_msg is never used,
                // and a JSONException also ends without a call.
                if (purchaseInfos != null && purchaseInfos.size() > 0) {
                    JSONArray array = new JSONArray();
                    try {
                        for (ZenPaymentPurchaseData purchaseInfo : purchaseInfos) {
                            JSONObject result = new JSONObject();
                            result.put("purchaseId", purchaseInfo.getPurchaseId());
                            result.put("productId", purchaseInfo.getProductId());
                            result.put("receipt", purchaseInfo.getReceipt());
                            result.put("signature", purchaseInfo.getSignature());
                            array.put(result);
                        }
                        _this.NativeOnGetUnverifiedReceiptList(array.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onConsume(final int result, final String errorMsg) {
        final ZenPaymentChannelManager _this = this;

        MyUtils.AsyncRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                // errorMsg is dropped; only the numeric result reaches the native side.
                _this.NativeOnConsumeTransaction(result);
            }
        });
    }

    @Override
    public void onRestore(final ZenPaymentPurchaseData purchaseInfo) {
        final ZenPaymentChannelManager _this = this;

        MyUtils.AsyncRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Sends one purchase per call, with onRestoreFinish marking the end of a restore;
                // purchaseInfo must be non-null, and if a put fails the partly filled object is
                // still sent.
                JSONObject result = new JSONObject();
                try {
                    result.put("purchaseId", purchaseInfo.getPurchaseId());
                    result.put("productId", purchaseInfo.getProductId());
                    result.put("receipt", purchaseInfo.getReceipt());
                    result.put("signature", purchaseInfo.getSignature());

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                _this.NativeOnRestore(result.toString());
            }
        });
    }

    @Override
    public void onRestoreFinish(final int result) {
        final ZenPaymentChannelManager _this = this;

        MyUtils.AsyncRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                _this.NativeOnRestoreFinish(result);
            }
        });
    }

    @Override
    public void onGetSubscriptionList(final List<ZenPaymentPurchaseData> purchaseInfos, final String error_msg) {
        final ZenPaymentChannelManager _this = this;

        MyUtils.AsyncRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                // purchaseInfos must be non-null; an empty list sends an empty JSON array, unlike
                // onGetUnverifiedReceiptList, which sends nothing, and error_msg is not used.
                JSONArray array = new JSONArray();
                try {
                    for (ZenPaymentPurchaseData purchaseInfo : purchaseInfos) {
                        JSONObject result = new JSONObject();
                        result.put("purchaseId", purchaseInfo.getPurchaseId());
                        result.put("productId", purchaseInfo.getProductId());
                        result.put("receipt", purchaseInfo.getReceipt());
                        result.put("signature", purchaseInfo.getSignature());
                        array.put(result);
                    }
                    _this.NativeOnGetSubscriptionList(array.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Each Native helper forwards to m_listener only when one is set, so results arriving before
     * setNativeListener are lost.
     */
    protected void NativeOnGetProductList(String products) {
        if (m_listener != null) {
            m_listener.nativeOnGetProductList(products);
        }
    }

    /**
     * err_msg carries either the JSON payload built in onPurchaseFinished or its plain internal
     * error text.
     */
    protected void NativeDidCompletedTransaction(int result, String err_msg) {
        if (m_listener != null) {
            m_listener.nativeDidCompletedTransaction(result, err_msg);
        }
    }

    protected void NativeOnConsumeTransaction(int result) {
        if (m_listener != null) {
            m_listener.nativeOnConsumeTransaction(result);
        }
    }

    protected void NativeOnGetUnverifiedReceiptList(String receipt_list) {
        if (m_listener != null) {
            m_listener.nativeOnGetUnverifiedReceiptList(receipt_list);
        }
    }

    protected void NativeOnGetSubscriptionList(String subscription_list) {
        if (m_listener != null) {
            m_listener.nativeOnGetSubscriptionList(subscription_list);
        }
    }

    protected void NativeOnRestore(String purchase_info) {
        if (m_listener != null) {
            m_listener.nativeOnRestore(purchase_info);
        }
    }

    protected void NativeOnRestoreFinish(int result) {
        if (m_listener != null) {
            m_listener.nativeOnRestoreFinish(result);
        }
    }
}
