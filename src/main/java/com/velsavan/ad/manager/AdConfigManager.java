/*
 * The ad config: partners, the placements of each ad type by slot, banner settings, tracking
 * providers and test devices. It starts from the last valid config kept in the local settings
 * (kept with the app and SDK versions it came to, and used only by those), asks the server at init
 * and again on checkAndGetAdConfigFromServer(), unless the manifest setting
 * AD_KEY_DISABLELOADCONFIGFROMSERVER is "true". A valid answer is kept and reaches the tracking
 * providers, partners and placements.
 */
package com.velsavan.ad.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.AdManagerCustomizer;
import com.velsavan.ad.common.AdConstant;
import com.velsavan.ad.manager.banner.BannerHeightMode;
import com.velsavan.ad.manager.loader.AdConfigLoaderBase;
import com.velsavan.ad.manager.loader.ServerConfigLoader;
import com.velsavan.ad.model.po.AdPartner;
import com.velsavan.ad.model.po.AdPlacement;
import com.velsavan.core.LogTool;
import com.velsavan.core.ZenApp;
import com.velsavan.core.ZenModuleValidationResult;
import com.velsavan.core.util.DeviceTool;
import com.velsavan.tracking.manager.TKRuntimeProperties;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdConfigManager {
    private static final String TAG = "ZAD:AdConfigManager ->";
    /**
     * Created eagerly, so getInstance() never returns null.
     */
    private static final AdConfigManager instance = new AdConfigManager();

    private final Gson gson = new Gson();
    /**
     * Volatile, because apply() replaces the whole object on the worker thread while getters may
     * read it from other threads. It starts empty, so before any config is loaded every getter
     * gives empty or default results.
     */
    private volatile JsonObject config = new JsonObject();
    /**
     * Kept so that apply() can pass it on to initPlacementManagers().
     */
    private AdManagerCustomizer customizer;

    public static AdConfigManager getInstance() {
        return instance;
    }

    public void init(AdManagerCustomizer customizer) {
        this.customizer = customizer;
        SharedPreferences prefs = getPreferences();
        String kept = prefs.getString(AdConstant.AD_KEY_LOCALSTOREDCONFIG, null);
        // The kept config is used only if both stored versions match the running ones. After an
        // app or SDK update it is ignored, and the config stays empty until the server answers.
        if (kept != null && ZenApp.getSdkVersion().equals(prefs.getString(AdConstant.AD_KEY_LOCALSTOREDSDKVERSION, null))
                && ZenApp.getInstance().getAppVersion().equals(prefs.getString(AdConstant.AD_KEY_LOCALSTOREDAPPVERSION, null))) {
            try {
                // If the text does not parse or is not a JSON object, the exception is caught and
                // the empty config stays in place.
                config = JsonParser.parseString(kept).getAsJsonObject();
                LogTool.i(TAG, "ad config kept in local settings is used.");
            } catch (Exception e) {
                LogTool.e(TAG, "kept ad config is unreadable: %s", e.getMessage());
            }
        }
        // asked once AdManager's setup on the worker thread has registered the partners, whose
        // versions go with the request
        AdManager.getInstance().getAdWorkerHandler().post(this::checkAndGetAdConfigFromServer);
    }

    private SharedPreferences getPreferences() {
        return AdManager.getInstance().getContext().getSharedPreferences(AdConstant.ZAD_LOCAL_SETTING, Context.MODE_PRIVATE);
    }

    /** False when the manifest turns the server off (AD_KEY_DISABLELOADCONFIGFROMSERVER). */
    public boolean isServerConfigEnabled() {
        // Only the exact lowercase text "true" turns the server off. A missing entry, or "TRUE",
        // leaves it on, because equals() is case sensitive.
        return !"true".equals(DeviceTool.getManifestMetaDataString(AdManager.getInstance().getContext(),
                AdConstant.AD_KEY_DISABLELOADCONFIGFROMSERVER));
    }

    public String getAdConfigApiUrl() {
        // Appends the path to the server URL. Callers check for a null URL first; otherwise this
        // would build "null/api3/ad_config".
        return String.format("%s/api3/ad_config", AdManager.getInstance().getAdConfigServerUrl());
    }

    public void checkAndGetAdConfigFromServer() {
        Context context = AdManager.getInstance().getContext();
        // When the server is turned off in the manifest, this returns silently, before the
        // missing-server check that would log an error.
        if (!isServerConfigEnabled()) {
            return;
        }
        if (context == null || AdManager.getInstance().getAdConfigServerUrl() == null) {
            LogTool.e(TAG, "no ad config server, the ad config is not asked for.");
            return;
        }
        // The request carries the channel, user id and Adjust id as they are when this method is
        // called.
        JsonObject request = new ServerConfigLoader.RequestBuilder(context).setChannel(AdManager.getInstance().getChannel())
                .setUserId(TKRuntimeProperties.getUserId()).setAdjustId(TKRuntimeProperties.getAdjustId()).buildRequest();
        new ServerConfigLoader(getAdConfigApiUrl()).loadConfig(request, new AdConfigLoaderBase.ConfigCallback() {
            @Override
            public void onResult(JsonObject result, boolean status, String errorMessage) {
                // A rejected answer leaves the current config untouched.
                if (!status) {
                    LogTool.e(TAG, "ad config from server rejected: %s", errorMessage);
                    return;
                }
                // Applied on the worker thread, so swapping the config and reloading the managers
                // run on the same thread that init() posts to.
                AdManager.getInstance().getAdWorkerHandler().post(() -> apply(result));
            }
        });
    }

    /** Keeps a valid config and hands it to the tracking providers, partners and placements. */
    private void apply(JsonObject result) {
        // JsonObject.equals() compares content, so an identical answer skips saving and reloading.
        if (result.equals(config)) {
            LogTool.i(TAG, "ad config from server is the one in use.");
            return;
        }
        config = result;
        // The versions are saved with the config, so init() accepts it on the next launch only for
        // this app and SDK version. commit() writes synchronously.
        getPreferences().edit().putString(AdConstant.AD_KEY_LOCALSTOREDCONFIG, result.toString())
                .putString(AdConstant.AD_KEY_LOCALSTOREDAPPVERSION, ZenApp.getInstance().getAppVersion())
                .putString(AdConstant.AD_KEY_LOCALSTOREDSDKVERSION, ZenApp.getSdkVersion()).commit();
        LogTool.i(TAG, "ad config from server kept.");

        AdManager adManager = AdManager.getInstance();
        // Order matters. Tracking providers come first, then every placement manager reloads its
        // placements, then a banner that is not visible is reset, and placement managers are set
        // up again only if some slot is enabled in the preferences.
        adManager.registerTrackingProviders(getTrackingProviders());
        for (BasePlacementManager manager : adManager.placementManagers.values()) {
            manager.reload();
        }
        AdBannerManager bannerManager = adManager.getBannerManager();
        // A banner on screen is left alone. A hidden one loses its placement and initialised flag,
        // so it is set up again from the new config.
        if (bannerManager != null && !bannerManager.isShown()) {
            bannerManager.initialized = false;
            bannerManager.placement = null;
        }
        if (adManager.isAnySlotEnabledInPrefs()) {
            adManager.initPlacementManagers(adManager.getActivity(), customizer);
        }
    }

    /**
     * Returns an empty map when the ad type is missing or not an object. Otherwise it builds a new
     * map each call, in the config's order.
     */
    private Map<String, AdPlacement> getPlacementMap(String adType) {
        JsonElement element = config.get(adType);
        if (element == null || !element.isJsonObject()) {
            return Collections.emptyMap();
        }
        Type type = new TypeToken<LinkedHashMap<String, AdPlacement>>() {}.getType();
        Map<String, AdPlacement> map = gson.fromJson(element, type);
        for (Map.Entry<String, AdPlacement> entry : map.entrySet()) {
            // A placement with no slot takes its key. For example,
            // {"interstitial":{"level_end":{…}}} gives a placement whose slot is "level_end".
            if (entry.getValue().slot == null) {
                entry.getValue().slot = entry.getKey();
            }
        }
        return map;
    }

    /**
     * Returns a new, modifiable list each call; it is empty when the key is missing or is not an
     * array.
     */
    private <T> List<T> getList(String key, Type type) {
        JsonElement element = config.get(key);
        if (element == null || !element.isJsonArray()) {
            return new ArrayList<>();
        }
        return gson.fromJson(element, type);
    }

    private JsonObject getBannerSettings() {
        JsonElement element = config.get("bannerSettings");
        // A missing or malformed bannerSettings gives an empty object, so the banner getters fall
        // back to their defaults.
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    public Map<String, AdPlacement> getAppOpenAdPlacementMap() {
        return getPlacementMap(AdConstant.AD_TYPE_APP_OPEN);
    }

    public Map<String, AdPlacement> getInterstitialAdPlacementMap() {
        return getPlacementMap(AdConstant.AD_TYPE_INTERSTITIAL);
    }

    public Map<String, AdPlacement> getRewardedVideoAdPlacementMap() {
        return getPlacementMap(AdConstant.AD_TYPE_REWARDED_VIDEO);
    }

    public Map<String, AdPlacement> getBanner2Map() {
        return getPlacementMap(AdConstant.AD_TYPE_BANNER);
    }

    public List<AdPartner> getPartners() {
        return getList("partners", new TypeToken<ArrayList<AdPartner>>() {}.getType());
    }

    public List<String> getTrackingProviders() {
        return getList("trackingProviders", new TypeToken<ArrayList<String>>() {}.getType());
    }

    /** A new list each time, which the caller may add to. */
    public List<String> getTestDeviceList() {
        return getList("testDevices", new TypeToken<ArrayList<String>>() {}.getType());
    }

    public BannerHeightMode getBannerHeightMode() {
        JsonElement mode = getBannerSettings().get("heightMode");
        // Passes null to fromDescription() when heightMode is absent.
        return BannerHeightMode.fromDescription(mode == null ? null : mode.getAsString());
    }

    public boolean isBannerFullWidth() {
        JsonElement fullWidth = getBannerSettings().get("fullWidth");
        // Full width only when the entry is present and true, otherwise false.
        return fullWidth != null && fullWidth.getAsBoolean();
    }

    /** The cross-promotion of the config: {"html": ...} or {"url": ...}, or null. */
    public JsonObject getCrossPromote() {
        JsonElement element = config.get("crossPromote");
        // Anything other than a JSON object, including a string or an array, gives null.
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    /** The config must name partners and at least one placement. */
    public void validateModule(ZenModuleValidationResult result) {
        // Both checks always run, so one config can produce both errors.
        if (getPartners().isEmpty()) {
            result.addError("the ad config names no partners");
        }
        if (getInterstitialAdPlacementMap().isEmpty() && getRewardedVideoAdPlacementMap().isEmpty()
                && getAppOpenAdPlacementMap().isEmpty() && getBanner2Map().isEmpty()) {
            result.addError("the ad config has no placements");
        }
    }
}
