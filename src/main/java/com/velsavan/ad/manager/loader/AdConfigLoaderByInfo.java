/*
 * Supplies the base loader's fetchConfig by posting the given info object through SecureClient.
 * The target is the get_ad_config path under AdManager's config server URL, and the reply is
 * returned as a JSON object.
 */
package com.velsavan.ad.manager.loader;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velsavan.ad.AdManager;
import com.velsavan.core.LogTool;
import com.velsavan.security.SecureClient;

public class AdConfigLoaderByInfo extends AdConfigLoaderBase {

    public AdConfigLoaderByInfo() {

    }

    @Override
    public JsonObject fetchConfig(JsonObject info) {
        try {
            JsonElement json = SecureClient.getInstance().post(getConfigUrl(), info);
            return json.getAsJsonObject();
        } catch (Exception e) {
            LogTool.e("ZAD: AdConfigLoaderByInfo->", e.getLocalizedMessage());
            return null;
        }
    }

    public String getConfigUrl() {
        return String.format("%s/api3/admin/get_ad_config", AdManager.getInstance().getAdConfigServerUrl());
    }

}
