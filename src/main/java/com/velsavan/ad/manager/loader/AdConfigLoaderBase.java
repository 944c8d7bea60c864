/*
 * Fetches an ad configuration off the caller's thread and checks it before handing it on.
 * loadConfig submits a task to the executor held by AdManager. That task calls the subclass's
 * fetchConfig with the post body, then passes the reply to validateResponse. validateResponse
 * checks in turn for an error member, the expected tag, the configured version, and partner plus
 * ad-type settings. Outcomes are reported through ConfigCallback on the executor's thread, with
 * status true only when every check passes.
 */
package com.velsavan.ad.manager.loader;

import com.google.gson.JsonObject;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.common.AdConstant;
import com.velsavan.ad.common.LogTool;
import com.velsavan.core.ZenApp;

import java.util.concurrent.ExecutorService;

public abstract class AdConfigLoaderBase {

    /**
     * Receives the outcome of a load. result is null when no reply was obtained or an exception
     * occurred, and errorMessage is empty on success.
     */
    public interface ConfigCallback {
        void onResult(JsonObject result, boolean status, String errorMessage);
    }

    /**
     * Subclasses perform the request here. loadConfig treats a null return as an invalid response
     * and reports it without validating.
     */
    public abstract JsonObject fetchConfig(JsonObject postJson);

    /**
     * The first failed check stops validation, reports the reply with status false and a short
     * reason, and returns false. It is final, so subclasses share these acceptance rules.
     */
    public final boolean validateResponse(JsonObject result, ConfigCallback callback) {
        try {
            if (result.has("error")) {
                String error = result.get("error").getAsString();
                LogTool.e("ZAD: AdConfigLoaderBase->", "Get response from server failed: " + error);
                callback.onResult(result, false, error);
                return false;
            }

            // A missing tag fails at has() before getAsString is reached. Otherwise the value must
            // equal the literal protocol string exactly.
            if (!result.has("tag") || null == result.get("tag").getAsString()
                    || !result.get("tag").getAsString().equals("zenjoy-ads-3.0")) {
                LogTool.e("ZAD: AdConfigLoaderBase->", "invalid config get from server! tag mismatch!");
                LogTool.e("ZAD: AdConfigLoaderBase->", "tag from json: " + (result.get("tag") == null ? "null" : result.get("tag").getAsString()) + " expecting: " + "zenjoy-ads-3.0");
                callback.onResult(result, false, "tag mismatch");
                return false;
            }

            // The version must be an int equal to AdConstant.AD_CONFIG_VERSION, the same value
            // ServerConfigLoader sends as configVersion. A non-numeric version throws and lands in
            // the catch below.
            if (!result.has("version") || result.get("version").getAsInt() != AdConstant.AD_CONFIG_VERSION) {
                LogTool.e("ZAD: AdConfigLoaderBase->", "invalid config get from server, version mismatch");
                callback.onResult(result, false, "version mismatch");
                return false;
            }

            // Requires partners plus at least one of interstitial, rewardedVideo or banner. For
            // example, a reply holding partners and only banner passes.
            if (!result.has("partners") ||
                    (!result.has("interstitial") && !result.has("rewardedVideo") && !result.has("banner"))) {
                LogTool.e("ZAD: AdConfigLoaderBase->", "invalid config get from server! no partners or no [adtype] settings!");
                callback.onResult(result, false, "no partners or no [adtype] settings");
                return false;
            }
            callback.onResult(result, true, "");
            return true;
        } catch (Exception e) {
            callback.onResult(null, false, e.getLocalizedMessage());
        }
        return false;
    }

    public static String getGameVersion() {
        return ZenApp.getInstance().getAppVersion();
    }

    /**
     * Returns at once, and the callback fires later on the executor thread. When AdManager has no
     * executor, the failure is reported synchronously on the calling thread instead.
     */
    public void loadConfig(final JsonObject postJson, final ConfigCallback callback) {
        ExecutorService executorService = AdManager.getInstance().getExecutorService();
        if (executorService == null) {
            if (callback != null) {
                callback.onResult(null, false, "Can not get valid ExecutorService, AdManager is not properly initialized.");
            }
            return;
        }

        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    JsonObject response = fetchConfig(postJson);
                    if (response == null) {
                        LogTool.e("ZAD: AdConfigLoaderBase->", "Failed to get response from server.");
                        callback.onResult(null, false, "invalid response");
                        return;
                    }

                    // validateResponse has already invoked the callback on each of its paths, so
                    // nothing more is done here whichever way it returns.
                    if (AdConfigLoaderBase.this.validateResponse(response, callback)) {
                        return;
                    }
                } catch (Exception e) {
                    LogTool.e("ZAD: AdConfigLoaderBase->", e.getLocalizedMessage());
                    if (callback != null) {
                        callback.onResult(null, false, e.getLocalizedMessage());
                    }
                }
            }
        });
    }
}
