/*
 * The app open placements, one per slot of the ad config. The ad timer does not cache them: the
 * app's coming to the foreground does (cache()), and the cache scheduler once per cache interval.
 */
package com.velsavan.ad.manager;

import android.app.Application;

import com.velsavan.ad.common.AdConstant;
import com.velsavan.ad.model.bo.Placement;
import com.velsavan.ad.model.po.AdPlacement;

import java.util.Map;

public class AppOpenManager extends BasePlacementManager {

    public AppOpenManager(Application application) {
        super(application, "appOpen");
    }

    @Override
    protected Map<String, AdPlacement> getPlacementConfig() {
        return AdConfigManager.getInstance().getAppOpenAdPlacementMap();
    }

    @Override
    public synchronized void init() {
        super.init();
        AdCacheScheduler.getInstance().schedule(adType, this::checkCacheWithTimer, AdConstant.AD_CACHE_INTERVAL);
    }

    public void cache() {
        for (Placement placement : placements.values()) {
            if (isPlacementEnabled(placement.getSlot())) {
                placement.cacheWithoutLoadInterval();
            }
        }
    }
}
