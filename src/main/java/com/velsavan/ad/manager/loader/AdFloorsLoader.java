/*
 * Fetches ad price floors for this app and device from the config server and turns them into an
 * AdFloors object with Gson. buildFloorsRequest assembles the platform, the device ANDROID_ID, the
 * Adjust id, and an inner data object with package name and country. loadFloors posts that request
 * through SecureClient on the calling thread and deserializes only the floors member of the reply.
 */
package com.velsavan.ad.manager.loader;

import android.content.Context;
import android.provider.Settings;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.manager.loader.floors.AdFloors;
import com.velsavan.core.util.DeviceTool;
import com.velsavan.security.SecureClient;
import com.velsavan.tracking.manager.TKRuntimeProperties;

public class AdFloorsLoader {
    /**
     * Supplies the content resolver, package name and country lookup, so it must be non-null
     * before any request is built.
     */
    public Context context;

    public AdFloorsLoader(Context context) {
        this.context = context;
    }

    public String getFloorsUrl() {
        return String.format("%s/api3/floors", AdManager.getInstance().getAdConfigServerUrl());
    }

    /**
     * The request has the shape {platform, clientId, adjustId, data:{appId, countryCode}}. A null
     * Adjust id is stored as a JSON null rather than being left out.
     */
    public JsonObject buildFloorsRequest() {
        JsonObject request = new JsonObject();
        request.addProperty("platform", "android");
        request.addProperty("clientId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        request.addProperty("adjustId", TKRuntimeProperties.getAdjustId());

        JsonObject data = new JsonObject();
        data.addProperty("appId", context.getPackageName());
        data.addProperty("countryCode", DeviceTool.getCountryCode(context));

        request.add("data", data);
        return request;
    }

    /**
     * loadFloors requests the floors data from the server. Returns null if failed.
     *
     * @return floors data instance.
     */
    public AdFloors loadFloors(boolean setIfNull) {
        // Returns null when there is no reply, when the reply is not a JSON object, or when its
        // "floors" member is missing or null.
        JsonElement json = SecureClient.getInstance().post(getFloorsUrl(), buildFloorsRequest());
        if (json == null) {
            LogTool.e("ZAD:", "Failed to get response from api: " + getFloorsUrl());
            return null;
        }
        else if (!json.isJsonObject() || !json.getAsJsonObject().has("floors")
                || json.getAsJsonObject().get("floors").isJsonNull()) {
            LogTool.e("ZAD:", "Invalid response from api: " + getFloorsUrl() + " " + json.toString());
            return null;
        }

        // Gson maps the members of floors onto AdFloors fields by name, and ignores members that
        // have no matching field.
        AdFloors adFloors = new Gson().fromJson(json.getAsJsonObject().get("floors"), AdFloors.class);
        com.velsavan.core.LogTool.i("ZAD:", "loadAdFloors, generate floors data: " + adFloors.toString() + " from response object: " + json.toString());
        return adFloors;
    }
}
