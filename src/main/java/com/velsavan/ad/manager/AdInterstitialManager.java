/*
 * The interstitial placements, one per slot of the ad config.
 */
package com.velsavan.ad.manager;

import android.app.Application;

import com.velsavan.ad.model.po.AdPlacement;

import java.util.Map;

public class AdInterstitialManager extends BasePlacementManager {

    public AdInterstitialManager(Application application) {
        super(application, "interstitial");
    }

    @Override
    protected Map<String, AdPlacement> getPlacementConfig() {
        return AdConfigManager.getInstance().getInterstitialAdPlacementMap();
    }
}
