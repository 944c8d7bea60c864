/*
 * Fetches a user profile from the tracking server. loadUserProfile posts a JSON request naming the
 * app, the platform and the current userId and adjustId, and Gson maps the reply into a
 * TKUserProfile whose event triggers and payback flag the caller reads. The reader keeps only the
 * Context, which supplies the package name. The ids are read from TKRuntimeProperties at call
 * time.
 */
package com.velsavan.tracking.manager.userprofile;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velsavan.core.LogTool;
import com.velsavan.core.network.SimpleHTTP;
import com.velsavan.tracking.manager.TKRuntimeProperties;
import com.velsavan.tracking.manager.internal.TKNetworkUtils;

import java.util.List;

public class TKUserProfileReader {
    Context context;

    public static class TKEventTrigger {
        public String event_name;
        public boolean only_once;
    }

    public static class TKUserProfile {
        public String err_code;
        public boolean payback;
        public List<TKEventTrigger> events;

        /**
         * True only when err_code is exactly "OK"; a reply without that key leaves err_code null,
         * which counts as invalid.
         */
        public boolean isValid() {
            return err_code !=null && err_code.equals("OK");
        }

        /**
         * Gson fills fields by matching JSON keys to field names exactly; keys the reply lacks
         * keep their defaults of null or false.
         */
        public static TKUserProfile fromJson(JsonObject json) {
            return new Gson().fromJson(json, TKUserProfile.class);
        }
        @Override
        public String toString() {
            return "TKUserProfile{" +
                    "err_code='" + err_code + '\'' +
                    ", payback=" + payback +
                    ", events=" + events +
                    '}';
        }
    }

    public TKUserProfileReader(Context context) {
        this.context = context;
    }

    private String getUserProfileUrl() {
        return TKNetworkUtils.getBaseUrl() + "get_user_profile";
    }

    /**
     * Returns null in two cases: neither id is set yet, or the server gave a null or empty body. A
     * body that is not a JSON object makes the parse throw out of this method instead.
     */
    public TKUserProfile loadUserProfile() {
        String userId = TKRuntimeProperties.getUserId();
        String adjustId = TKRuntimeProperties.getAdjustId();
        if (userId.length() != 0 || adjustId.length() != 0) {
            JsonObject param = new JsonObject();
            param.addProperty("packageName", this.context.getPackageName());
            param.addProperty("platform", "android");
            param.addProperty("userId", TKRuntimeProperties.getUserId());
            param.addProperty("adjustId", TKRuntimeProperties.getAdjustId());
            param.addProperty("sdkVersion", "3.17.27.1");
            String responseData = SimpleHTTP.postJsonToUrl(param.toString(), getUserProfileUrl());
            if (responseData != null && responseData.length() != 0) {
                JsonObject json = (new JsonParser()).parse(responseData).getAsJsonObject();
                return TKUserProfile.fromJson(json);
            } else {
                LogTool.e("ztk", "Failed to get resp from server: " + this.getUserProfileUrl());
                return null;
            }
        } else {
            LogTool.w("ztk", "None of userId or adjustId is ready, skip load userprofile.");
            return null;
        }
    }

    private static boolean isSent = false;
}
