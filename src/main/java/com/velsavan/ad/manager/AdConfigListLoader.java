/*
 * Fetches the list of ad configurations the server holds for this app. loadAdminConfigList runs on
 * the supplied executor. It posts the package name, platform "android" and a wildcard game version
 * to the list_ad_config endpoint under AdManager's config server URL. It then parses the returned
 * JSON array into ConfigInfo objects with Gson and reports the list or an error through the
 * callback on the executor's thread.
 */
package com.velsavan.ad.manager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.velsavan.ad.AdManager;
import com.velsavan.core.LogTool;
import com.velsavan.security.SecureClient;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class AdConfigListLoader {

    public interface OnConfigListLoadedListener {
        void onConfigListLoaded(List<ConfigInfo> configInfo);
        void onError(String error);
    }

    /**
     * Field names match the JSON keys Gson fills from the response; toJsonObject writes back only
     * appId, platform and experiment_group_id.
     */
    public class ConfigInfo {
        public String appId;
        public String platform;
        public int experiment_group_id;
        public String experiment_name;
        public int adgroup_id;
        public String adgroup_name;
        public String country;
        public String channel;
        public int configVersion;

        public JsonObject toJsonObject() {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("appId", this.appId);
            jsonObject.addProperty("platform", this.platform);
            jsonObject.addProperty("experiment_group_id", this.experiment_group_id);
            return jsonObject;
        }
    }

    public ExecutorService executor;

    /**
     * A null executor throws at construction, so loadAdminConfigList can submit without checking.
     */
    public AdConfigListLoader(ExecutorService executor) {
        super();
        if (executor == null) {
            throw new RuntimeException("Invalid input parameter.");
        }

        this.executor = executor;
    }

    public final String buildConfigListUrl() {
        String serverUrl = AdManager.getInstance().getAdConfigServerUrl();

        // Appends /api3/admin/list_ad_config to the server URL returned by AdManager.
        return String.format("%s/api3/admin/list_ad_config", serverUrl);
    }

    public void loadAdminConfigList(final OnConfigListLoadedListener callback) {
        this.executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    JsonObject requestObject = new JsonObject();
                    requestObject.addProperty("appId", AdManager.getInstance().getActivity().getPackageName());
                    requestObject.addProperty("platform", "android");
                    requestObject.addProperty("gameVersion", "*");

                    JsonElement element = SecureClient.getInstance().post(getConfigListUrl(AdConfigListLoader.this), requestObject);
                    // getAsJsonArray throws when the response is not an array, and the catch below
                    // turns that into onError.
                    JsonArray configList = element.getAsJsonArray();
                    // The TypeToken keeps the generic element type, so Gson builds ConfigInfo
                    // items rather than generic maps.
                    Type listType = new TypeToken<ArrayList<ConfigInfo>>() {}.getType();
                    List<ConfigInfo> result = new Gson().fromJson(configList, listType);
                    // With a null callback the parsed list is discarded and errors are only
                    // logged.
                    if (callback != null) {
                        callback.onConfigListLoaded(result);
                    }
                } catch (Exception e) {
                    // Failures, including a missing activity, go to the callback's onError.
                    LogTool.e("ZAD:", e.getLocalizedMessage());
                    if (callback != null) {
                        callback.onError(e.toString());
                    }
                }
            }
        });
    }

    /**
     * Static helper that delegates to buildConfigListUrl on the given loader.
     */
    public static String getConfigListUrl(AdConfigListLoader loader) {
        return loader.buildConfigListUrl();
    }
}
