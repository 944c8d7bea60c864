/*
 * Static entry points that set up a single Google Play channel and forward calls to the
 * ZenPaymentChannelManager singleton. Init must come first: it builds a selected Google Play
 * config, registers the native listener, creates the channels and calls onCreate. The other
 * methods parse any JSON string arguments into String arrays on the calling thread. They then hand
 * the manager call to MyUtils.AsyncRunOnUiThread, so they can return before that call runs.
 */
package com.tortanix.core.payment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tortanix.core.MyUtils;
import com.tortanix.core.paymentsmall.ZenPaymentChannelManager;
import com.tortanix.core.paymentsmall.ZenPaymentChannelManagerConfig;
import com.tortanix.core.paymentsmall.ZenPaymentNativeListener;

import org.json.JSONArray;
import org.json.JSONException;

public class ZenPaymentWrapper {

    private  static String TAG = "ZenPaymentWrapper";

    public static void Init(Activity androidContext, String google_public_key, final ZenPaymentNativeListener listener) {
        ZenPaymentChannelConfigGooglePlay google_play_config = new ZenPaymentChannelConfigGooglePlay();
        google_play_config.google_public_key = google_public_key;
        // The channel copies this into m_strAndroidId during init.
        google_play_config.device_id = MyUtils.getAndroidId();
        // Overrides the false set by the config constructor.
        google_play_config.selected = true;

        ZenPaymentChannelManagerConfig config = new ZenPaymentChannelManagerConfig();
        config.enable = true;
        config.context = androidContext;
        config.channel_configs.add(google_play_config);

        ZenPaymentChannelManager payment_manager = ZenPaymentChannelManager.getInstance();
        payment_manager.setNativeListener(listener);
        payment_manager.createChannelsFromConfig(config);
        // Passes a new empty Bundle; the Google Play channel ignores it and starts billing setup.
        payment_manager.onCreate(new Bundle());
    }

    /**
     * Swaps the listener on the singleton without rebuilding any channel.
     */
    public static void SetPaymentListener(ZenPaymentNativeListener listener)
    {
        ZenPaymentChannelManager payment_manager = ZenPaymentChannelManager.getInstance();
        payment_manager.setNativeListener(listener);
    }


    public static void Purchase(final String productId) {
        MyUtils.AsyncRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                ZenPaymentChannelManager.getInstance().purchase(productId);
            }
        });
    }

    /**
     * Both arguments are JSON arrays of strings, e.g. "[\"a\",\"b\"]" becomes {"a","b"}. A null or
     * empty string becomes an empty array. Malformed JSON prints a stack trace and sends no
     * request.
     */
    public static void GetProductsInfo(String skusJsonArrayStr, String skuSubsJsonArrayStr)
    {
        Log.d(TAG, "GetProductsInfo, skus:" + skusJsonArrayStr + " skuSubs:"+skuSubsJsonArrayStr);
        try {
            JSONArray jsonSkus;
            if(skusJsonArrayStr!=null && !skusJsonArrayStr.isEmpty()) {
                jsonSkus = new JSONArray(skusJsonArrayStr);
            }
            else {
                jsonSkus = new JSONArray();
            }

            Log.d(TAG, "GetProductsInfo, jsonSkus:" + jsonSkus.toString());
            // Declared final so the runnable below can capture it.
            final String [] skusArr = new String[jsonSkus.length()];

            for (int i = 0; i < jsonSkus.length(); i++)
            {
                skusArr[i] = jsonSkus.getString(i);
            }

            Log.d(TAG, "GetProductsInfo, skusArr:" + skusArr.toString());

            JSONArray jsonSkuSubs;
            if(skuSubsJsonArrayStr!=null && !skuSubsJsonArrayStr.isEmpty()) {
                jsonSkuSubs = new JSONArray(skuSubsJsonArrayStr);
            }
            else {
                jsonSkuSubs = new JSONArray();
            }

            final String [] skuSubsArr = new String[jsonSkuSubs.length()];

            for (int i = 0; i < jsonSkuSubs.length(); i++)
            {
                skuSubsArr[i] = jsonSkuSubs.getString(i);
            }
            MyUtils.AsyncRunOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ZenPaymentChannelManager.getInstance().requestProducts(skusArr, skuSubsArr);
                }
            });
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The Google Play channel looks this value up as a purchase's order id.
     */
    public static void Consume(final String receipt) {
        MyUtils.AsyncRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                ZenPaymentChannelManager.getInstance().consume(receipt);
            }
        });
    }

    public static void GetUnverifiedReceiptList() {
        MyUtils.AsyncRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                ZenPaymentChannelManager.getInstance().getUnverifiedReceiptList();
            }
        });
    }

    public static void Restore() {
        MyUtils.AsyncRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                ZenPaymentChannelManager.getInstance().restore();
            }
        });
    }

    /**
     * skus_json must be a JSON array of strings; malformed JSON prints a stack trace and registers
     * nothing.
     */
    public static void RegisterSubscriptionGroup(final String group_name, String skus_json) {
        try {
            JSONArray jsonSkus = new JSONArray(skus_json);
            final String[] skusArr = new String[jsonSkus.length()];
            for (int i = 0; i < jsonSkus.length(); i++) {
                skusArr[i] = jsonSkus.getString(i);
            }
            MyUtils.AsyncRunOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ZenPaymentChannelManager.getInstance().registerSubscriptionGroup(group_name, skusArr);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
