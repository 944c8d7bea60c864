/*
 * The rewarded video placements, one per slot of the ad config.
 */
package com.velsavan.ad.manager;

import android.app.Application;

import com.velsavan.ad.model.po.AdPlacement;

import java.util.Map;

public class AdRewardedVideoManager extends BasePlacementManager {

    public AdRewardedVideoManager(Application application) {
        super(application, "rewardedVideo");
    }

    @Override
    protected Map<String, AdPlacement> getPlacementConfig() {
        return AdConfigManager.getInstance().getRewardedVideoAdPlacementMap();
    }
}
