/*
 * Stand-in for the SDK maker's ad mediation server: the ad APIs of the server stand-in
 * (MakerServer), answered from ad_configs.json beside this file for the app that asks (its appId):
 * /api3/ad_config (the app's config for the channel asked, else its config for all channels),
 * /api3/floors, /api3/admin/list_ad_config (the app's configs, described) and
 * /api3/admin/get_ad_config (the config of an experiment group). An app it does not know gets an
 * error. start() adds them and starts the server; its base URL (without the last "/") is the ad
 * config and BI server URL, and BI events arrive at /events.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

public final class AdApis {
    private AdApis() {
    }

    /** Adds the ad APIs, starts the server and returns its base URL without the last "/". */
    public static String start() throws IOException {
        MakerServer.addApi("/api3/ad_config", AdApis::adConfig);
        MakerServer.addApi("/api3/floors", AdApis::floors);
        MakerServer.addApi("/api3/admin/list_ad_config", AdApis::listAdConfig);
        MakerServer.addApi("/api3/admin/get_ad_config", AdApis::adConfigByInfo);
        String base = MakerServer.start();
        return base.substring(0, base.length() - 1);
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject app(String appId) throws IOException {
        JsonElement app = MakerServer.readData("ad_configs.json").getAsJsonObject().get(appId);
        return app == null ? null : app.getAsJsonObject();
    }

    private static JsonObject error(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", message);
        return answer;
    }

    private static JsonElement adConfig(JsonObject request) throws IOException {
        JsonObject data = request.getAsJsonObject("data");
        JsonObject app = app(text(data, "appId"));
        if (app == null) {
            return error("unknown app " + text(data, "appId"));
        }
        JsonObject forAll = null;
        for (JsonElement entry : app.getAsJsonArray("configs")) {
            String channel = text(entry.getAsJsonObject().getAsJsonObject("info"), "channel");
            if (channel.equals(text(data, "channel"))) {
                return entry.getAsJsonObject().get("config");
            }
            if (forAll == null && channel.equals("*")) {
                forAll = entry.getAsJsonObject().getAsJsonObject("config");
            }
        }
        return forAll != null ? forAll : error("no ad config for channel " + text(data, "channel"));
    }

    private static JsonElement floors(JsonObject request) throws IOException {
        JsonObject app = app(text(request.getAsJsonObject("data"), "appId"));
        if (app == null) {
            return error("unknown app");
        }
        JsonObject answer = new JsonObject();
        answer.add("floors", app.get("floors"));
        return answer;
    }

    private static JsonElement listAdConfig(JsonObject request) throws IOException {
        JsonObject app = app(text(request, "appId"));
        JsonArray infos = new JsonArray();
        if (app != null) {
            for (JsonElement entry : app.getAsJsonArray("configs")) {
                infos.add(entry.getAsJsonObject().get("info"));
            }
        }
        return infos;
    }

    private static JsonElement adConfigByInfo(JsonObject request) throws IOException {
        JsonObject app = app(text(request, "appId"));
        if (app == null) {
            return error("unknown app " + text(request, "appId"));
        }
        for (JsonElement entry : app.getAsJsonArray("configs")) {
            JsonObject info = entry.getAsJsonObject().getAsJsonObject("info");
            if (text(info, "experiment_group_id").equals(text(request, "experiment_group_id"))) {
                return entry.getAsJsonObject().get("config");
            }
        }
        return error("no ad config for experiment group " + text(request, "experiment_group_id"));
    }
}
