/*
 * Base for tracking providers that report events over HTTP. Each track call turns its arguments
 * into a TKHTTPPackage and appends it to a persisted TKPackageQueue, which sends packages in order
 * in the background. Subclasses supply the provider name, which also names the stored queue.
 * initWithModel must succeed before tracking or the debug view, since only it creates the queue.
 */
package com.velsavan.tracking.provider.http;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.safedk.android.utils.Logger;
import com.velsavan.core.LogTool;
import com.velsavan.core.ZenApp;
import com.velsavan.tracking.model.bo.TKProvider;
import com.velsavan.tracking.model.po.TKEventRecorderModel;
import com.velsavan.tracking.model.po.TKProviderModel;
import com.velsavan.tracking.serializable.TKPackageQueue;
import com.velsavan.tracking.ui.TKPackageQueueActivity;

import java.io.Serializable;

public abstract class TKProviderHTTP extends TKProvider {
    protected TKPackageQueue queue;

    protected TKProviderHTTP() {

    }

    @Override
    public abstract String getProviderName();

    @Override
    public boolean initWithModel(Context context, TKProviderModel model) {
        super.initWithModel(context, model);
        if (model == null) {
            LogTool.e("ztk", "TKProviderHTTP.initWithModel, failed to init with invalid model.");
            return false;
        }
        // The queue is keyed by provider name, so it reloads packages saved earlier under that
        // name and schedules sending them at once.
        this.queue = new TKPackageQueue();
        this.queue.initWithQueue(this.getProviderName());
        return true;
    }

    public String getUrl() {
        // Chooses the model's prodUrl in production and betaUrl otherwise; a null URL later makes
        // the queue discard the package unsent.
        return this.isProduction() ? this.getModel().prodUrl : this.getModel().betaUrl;
    }

    @Override
    public boolean hasDebugView() {
        return true;
    }

    @Override
    public void showDebugView(Context context) {
        Intent intent = new Intent(context, TKPackageQueueActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("providerName", this.getProviderName());
        // Passes a snapshot, so the activity shows the queue as it was at this call.
        bundle.putSerializable("packageList", (Serializable)this.queue.getQueueCopy());
        intent.putExtras(bundle);
        startActivityIfNotNull(context, intent);
    }

    @Override
    public String getSDKVersion() {
        return ZenApp.getSdkVersion();
    }

    /**
     * Any failure while building or enqueuing the package is logged and the event is dropped,
     * without telling the caller.
     */
    protected void sendHTTPEvent(String eventName, JsonObject param) {
        try {
            TKHTTPPackage newTracking = new TKHTTPPackage(this.getUrl(), eventName, this.getCommonParams(), param);
            this.queue.addPackage(newTracking);
        } catch (Exception e) {
            e.printStackTrace();
            LogTool.e("ztk", "Failed to add HTTP package for event %s, with error: %s", eventName, e.getLocalizedMessage());
        }

    }

    @Override
    public boolean trackEvent(TKEventRecorderModel recorderModel, String eventName, JsonObject param) {
        this.sendHTTPEvent(eventName, param);
        return true;
    }

    @Override
    public boolean trackStandardPurchase(TKEventRecorderModel recorderModel, float revenue, String currency, JsonObject param) {
        // Works on a deep copy so the caller's param is left unchanged; param must be non-null,
        // and revenue and currency replace any same-named keys in the copy.
        JsonObject newParam = param.deepCopy();
        newParam.addProperty("revenue", revenue);
        newParam.addProperty("currency", currency);

        this.sendHTTPEvent("purchase", newParam);
        return true;
    }

    @Override
    public boolean trackStandardLevelAchieved(TKEventRecorderModel recorderModel, int level, JsonObject param) {
        JsonObject newParam = param.deepCopy();
        newParam.addProperty("level", level);
        this.sendHTTPEvent("level_achieved", newParam);
        return true;
    }

    // Logs the call, then starts the activity unless the intent is null
    public static void startActivityIfNotNull(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
