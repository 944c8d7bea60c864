/*
 * A tracking provider: a destination of events, inited with the model that says where its events
 * go. A provider names itself, and gives its model through createModel when it is registered.
 */
package com.velsavan.tracking.model.bo;

import android.content.Context;
import android.os.Build;

import com.google.gson.JsonObject;
import com.velsavan.tracking.manager.TKManager;
import com.velsavan.tracking.manager.TKRuntimeProperties;
import com.velsavan.tracking.model.po.TKEventRecorderModel;
import com.velsavan.tracking.model.po.TKProviderModel;

public abstract class TKProvider {
    protected Context context;
    private TKProviderModel model;

    public abstract String getProviderName();

    public abstract String getSDKVersion();

    public abstract boolean hasDebugView();

    public abstract void showDebugView(Context context);

    public abstract boolean trackEvent(TKEventRecorderModel recorderModel, String eventName, JsonObject param);

    public abstract boolean trackStandardPurchase(TKEventRecorderModel recorderModel, float revenue, String currency, JsonObject param);

    public abstract boolean trackStandardLevelAchieved(TKEventRecorderModel recorderModel, int level, JsonObject param);

    /**
     * The model handed to initWithModel on registration: by default it names the provider only.
     */
    public TKProviderModel createModel() {
        TKProviderModel model = new TKProviderModel();
        model.provider = getProviderName();
        return model;
    }

    public boolean initWithModel(Context context, TKProviderModel model) {
        this.context = context;
        this.model = model;
        return model != null;
    }

    public TKProviderModel getModel() {
        return model;
    }

    public boolean isProduction() {
        return TKManager.getInstance().isProduction();
    }

    /**
     * The params sent with every event: the app, the device and the SDK.
     */
    public JsonObject getCommonParams() {
        JsonObject params = new JsonObject();
        params.addProperty("platform", "android");
        params.addProperty("provider", getProviderName());
        params.addProperty("sdkVersion", getSDKVersion());
        params.addProperty("osVersion", Build.VERSION.RELEASE);
        params.addProperty("deviceModel", Build.MODEL);
        params.addProperty("gpsAdid", TKRuntimeProperties.getGpsAdid());
        if (context != null) {
            params.addProperty("packageName", context.getPackageName());
            try {
                params.addProperty("appVersion", context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).versionName);
            } catch (Exception e) {
                params.addProperty("appVersion", "");
            }
        }
        return params;
    }
}
