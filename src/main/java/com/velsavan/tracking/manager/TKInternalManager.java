/*
 * Hands the SDK's own events to the tracking providers.
 */
package com.velsavan.tracking.manager;

import com.google.gson.JsonObject;
import com.velsavan.core.LogTool;
import com.velsavan.tracking.model.bo.TKProvider;
import com.velsavan.tracking.model.po.TKEventRecorderModel;

public class TKInternalManager {
    /** The name of the SDK's own HTTP provider (the ad system's "adsHTTP" provider). */
    public static final String SDK_HTTP_PROVIDER = "adsHTTP";

    public static void trackSDKEvent(String providerName, String eventName, JsonObject params) {
        TKProvider provider = TKProviderManager.getInstance().getProvider(providerName);
        if (provider == null) {
            LogTool.e("ztk", "trackSDKEvent %s failed, provider %s is not registered.", eventName, providerName);
            return;
        }
        provider.trackEvent(new TKEventRecorderModel(providerName), eventName, params);
    }

    public static void trackSDKEventWithSdkHttp(String eventName, JsonObject params) {
        trackSDKEvent(SDK_HTTP_PROVIDER, eventName, params);
    }
}
