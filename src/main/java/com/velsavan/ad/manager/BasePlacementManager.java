/*
 * Holds a Placement per slot of one ad type, built from the ad config. The type and each slot can
 * be enabled or disabled (kept in the local settings; a slot is enabled unless disabled). The timer
 * caches the enabled placements; show(slot) shows the top ready instance of the slot, or of the
 * default slot when the config lacks it. The listeners hear opened, open failed and closed.
 */
package com.velsavan.ad.manager;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.velsavan.ad.AdListener;
import com.velsavan.ad.common.AdConstant;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.bo.Placement;
import com.velsavan.ad.model.po.AdPlacement;
import com.velsavan.ad.tracking.AdTracker;
import com.velsavan.core.LogTool;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BasePlacementManager {
    private static final String TAG = "ZAD:PlacementManager ->";

    protected final String adType;
    protected final SharedPreferences preferences;
    protected final Map<String, Placement> placements = new ConcurrentHashMap<>();
    protected final List<AdListener> listeners = new CopyOnWriteArrayList<>();
    protected boolean initialized = false;
    private volatile AdInstance showing;

    protected BasePlacementManager(Application application, String adType) {
        this.adType = adType;
        this.preferences = application.getSharedPreferences(AdConstant.ZAD_LOCAL_SETTING, Context.MODE_PRIVATE);
    }

    /** The placements of this type in the ad config, by slot. */
    protected abstract Map<String, AdPlacement> getPlacementConfig();

    public synchronized void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        for (Map.Entry<String, AdPlacement> entry : getPlacementConfig().entrySet()) {
            Placement placement = Placement.create(adType, entry.getValue());
            if (placement != null) {
                placement.setPlacementManager(this);
                placements.put(entry.getKey(), placement);
            }
        }
        LogTool.i(TAG, "%s placements: %s", adType, placements.keySet().toString());
    }

    /** Drops the placements so that the next init builds them from a new config. */
    public synchronized void reload() {
        placements.clear();
        initialized = false;
    }

    public boolean isEnabled() {
        return preferences.getBoolean(adType, false);
    }

    public void setEnabled(boolean enabled) {
        preferences.edit().putBoolean(adType, enabled).commit();
    }

    public boolean isPlacementEnabled(String slot) {
        return preferences.getBoolean(adType + "_" + slot, true);
    }

    public void setPlacementEnabled(String slot, boolean enabled) {
        preferences.edit().putBoolean(adType + "_" + slot, enabled).commit();
    }

    /** The placement of the slot, or of the default slot when the config lacks it. */
    public Placement getPlacement(String slot) {
        Placement placement = slot == null ? null : placements.get(slot);
        return placement != null ? placement : placements.get(AdConstant.AD_PLACEMENT_SLOT_DEFAULT);
    }

    public void addAdListener(AdListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeAdListener(AdListener listener) {
        listeners.remove(listener);
    }

    public boolean hasAd(String slot) {
        Placement placement = getPlacement(slot);
        return placement != null && isEnabled() && isPlacementEnabled(slot) && placement.getTopAdInstance() != null;
    }

    /** The eCPM of the slot's top ready instance, 0 with none. */
    public float getEcpm(String slot) {
        Placement placement = getPlacement(slot);
        AdInstance top = placement == null ? null : placement.getTopAdInstance();
        return top == null ? 0 : top.getEcpm();
    }

    public boolean isShowing() {
        return showing != null;
    }

    /** Caches the enabled placements: at once below their minimum, else on the cache interval. */
    public void checkCacheWithTimer() {
        if (!isEnabled()) {
            return;
        }
        for (Placement placement : placements.values()) {
            if (!isPlacementEnabled(placement.getSlot())) {
                continue;
            }
            if (placement.getCachedCount() < placement.getMinCacheCount()) {
                placement.cacheWithoutLoadInterval();
            } else {
                placement.cache();
            }
        }
    }

    /**
     * The shown instance is taken out of its placement (which then loads another) and is
     * registered on the EventBus while it is shown, for the fallback close on resume.
     */
    public void show(String slot, String trigger) {
        Placement placement = getPlacement(slot);
        AdInstance top = placement != null && isEnabled() && isPlacementEnabled(slot) ? placement.getTopAdInstance() : null;
        if (top == null) {
            LogTool.e(TAG, "show %s failed, no ad ready for slot %s", adType, slot);
            new AdTracker(adType + AdConstant.AD_LIFE_CYCLE_SHOW).addProperty("result", false).addProperty("slot", slot)
                    .addProperty("reason", "No ad ready.").send();
            notifyAdOpenFailed(slot, trigger);
            return;
        }
        placement.removeInstance(top);
        showing = top;
        if (!EventBus.getDefault().isRegistered(top)) {
            EventBus.getDefault().register(top);
        }
        if (!top.show(slot, trigger)) {
            notifyAdOpenFailed(slot, trigger);
        }
    }

    private void endShow() {
        AdInstance shown = showing;
        showing = null;
        if (shown != null && EventBus.getDefault().isRegistered(shown)) {
            EventBus.getDefault().unregister(shown);
        }
    }

    public void notifyAdOpened(String slot, String customParams) {
        for (AdListener listener : listeners) {
            listener.onAdOpened(slot, customParams);
        }
    }

    public void notifyAdOpenFailed(String slot, String customParams) {
        endShow();
        for (AdListener listener : listeners) {
            listener.onAdOpenFailed(slot, customParams);
        }
    }

    public void notifyAdClosed(String slot, String customParams, boolean isRewarded) {
        endShow();
        for (AdListener listener : listeners) {
            listener.onAdClosed(slot, customParams, isRewarded);
        }
    }

    public String getAdInfo() {
        StringBuilder info = new StringBuilder("\n===============================\n");
        info.append(adType).append(" : enabled = ").append(isEnabled());
        for (Placement placement : placements.values()) {
            info.append(placement.getAdInfo());
        }
        return info.toString();
    }
}
