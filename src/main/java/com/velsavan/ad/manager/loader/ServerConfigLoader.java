/*
 * Loads ad configuration from a fixed endpoint and builds the device and app description sent with
 * that request. RequestBuilder collects optional channel, user, Adjust and advertising ids through
 * chained setters. buildRequest combines them with package name, country, config version, game and
 * SDK versions, OS level, model, memory, and the partner adapter versions from AdManager's partner
 * manager. The result is passed to loadConfig, and this class's fetchConfig posts it to the
 * endpoint given at construction.
 */
package com.velsavan.ad.manager.loader;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.common.AdConstant;
import com.velsavan.ad.common.LogTool;
import com.velsavan.core.ZenApp;
import com.velsavan.core.util.DeviceTool;
import com.velsavan.security.SecureClient;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServerConfigLoader extends AdConfigLoaderBase {
    /**
     * The full URL for the post, used as given.
     */
    public String endpoint;

    public ServerConfigLoader(String endpoint){
        this.endpoint = endpoint;
    }

    @Override
    public JsonObject fetchConfig(JsonObject postJson) {
        try {
            JsonElement json = SecureClient.getInstance().post(this.endpoint, postJson);
            return json.getAsJsonObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Each setter returns the builder so calls can chain. Fields that are never set stay null.
     */
    public static class RequestBuilder {
        public Context context;

        public String channel;
        public String userId;
        public String adjustId;
        public String advertisingId;

        public RequestBuilder(Context context) {
            this.context = context;
        }

        public RequestBuilder setAdjustId(String adjustId) {
            this.adjustId = adjustId;
            return this;
        }

        /**
         * Copies each partner name to version pair into a flat JSON object. For example, a partner
         * mapped to "1.2" becomes that key with the string value "1.2".
         */
        public final JsonObject getPartnerVersions() {
            JsonObject object = new JsonObject();
            for (Map.Entry<String, String> entry : AdManager.getInstance().getPartnerManager().getPartnerInfo()
                    .entrySet()) {
                object.addProperty(entry.getKey(), entry.getValue());
            }
            return object;
        }

        public RequestBuilder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public RequestBuilder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * channel goes inside data, while adjustId and userId sit at the top level and are left
         * out entirely when null. advertisingId is always written and becomes JSON null when
         * unset. configVersion matches the version that validateResponse later requires of the
         * reply.
         */
        public JsonObject buildRequest() {
            JsonObject post = new JsonObject();
            JsonObject data = new JsonObject();
            data.addProperty("appId", context.getPackageName());
            data.addProperty("countryCode", DeviceTool.getCountryCode(context));
            data.addProperty("configVersion", AdConstant.AD_CONFIG_VERSION);
            if (null != channel) {
                data.addProperty("channel", channel);
            }
            post.add("data", data);

            post.addProperty("gameVersion", ServerConfigLoader.getGameVersion());
            post.addProperty("tortanixVersion", ZenApp.getSdkVersion());
            post.addProperty("platform", "android");
            post.addProperty("platformVersion", String.valueOf(Build.VERSION.SDK_INT));
            post.addProperty("deviceModel", Build.MODEL);
            // Reported as 0 when /proc/meminfo cannot be read.
            post.addProperty("deviceMemory", ServerConfigLoader.getDeviceMemory());

            post.addProperty("advertisingId", advertisingId);
            post.addProperty("clientId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            if (null != adjustId) {
                post.addProperty("adjustId", adjustId);
            }
            if (null != userId) {
                post.addProperty("userId", userId);
            }

            JsonObject partnerVersions = getPartnerVersions();
            post.add("partnerVersions", partnerVersions);

            return post;
        }

        public RequestBuilder setAdvertisingId(String advertisingId) {
            this.advertisingId = advertisingId;
            return this;
        }
    }

    /**
     * Reads the first line of /proc/meminfo, keeps its last run of digits, and converts kB to MB
     * by dividing by 1024 and truncating. For example, 3887532 kB gives 3796 MB. Returns 0 when
     * the file cannot be read.
     */
    public static int getDeviceMemory() {
        int memoryMb = 0;
        try {
            RandomAccessFile memInfoReader = new RandomAccessFile("/proc/meminfo", "r");
            String firstLine = memInfoReader.readLine();
            Pattern pattern = Pattern.compile("(\\d+)");
            Matcher matcher = pattern.matcher(firstLine);
            String value = "";
            // Each match overwrites value, so a line with several numbers yields the final one.
            while (matcher.find()) {
                value = matcher.group(1);
            }
            memInfoReader.close();
            double memTotalKb = Double.parseDouble(value);
            memoryMb = (int) (memTotalKb / 1024);
        } catch (IOException ex) {
            LogTool.e("ZAD: AdConfigLoader->", "Read device memory exception : " + ex.getLocalizedMessage());
        }

        return memoryMb;
    }
}
