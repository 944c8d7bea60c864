/*
 * Holds the settings for one provider: tokens, ids, the isAutoRecord flag and two URLs. Gson
 * converts it to and from JSON.
 */
package com.velsavan.tracking.model.po;

import com.google.gson.Gson;

/**
 * 用于描述一个sdk相关信息的model
 */

public class TKProviderModel {
    public String provider;
    public String appToken;
    public String appId;
    public boolean isAutoRecord;

    public String betaUrl;
    public String prodUrl;

    /**
     * Malformed JSON prints a stack trace and returns null. A missing isAutoRecord reads as false.
     */
    public static TKProviderModel fromJSON(String json) {
        TKProviderModel model = null;
        try {
            Gson gson = new Gson();
            model = gson.fromJson(json, TKProviderModel.class);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }
    public String toJSON() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
