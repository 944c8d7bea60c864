/*
 * Rewarded-video ad instance that forwards caching, showing and readiness checks to the same
 * Vungle connector singleton the interstitials use, passing itself so the connector can tell
 * instances apart.
 */
package com.velsavan.ad.adapter.vungle.rewardedvideo;

import com.velsavan.ad.adapter.vungle.VunglePartnerInstanceConnector;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.RVInstance;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;

public class VungleRVInstance extends RVInstance {


    public VungleRVInstance(Adunit adunit, AdInstanceListener instanceListener, AdunitGroup adunitGroup) {
        super(adunit, instanceListener, adunitGroup);
    }

    @Override
    public boolean isReady() {
        return super.isReady() && VunglePartnerInstanceConnector.getInstance().isReady(this);
    }

    @Override
    public boolean cacheImpl() {
        // The boolean result comes straight from the connector; this class adds no retry or state
        // of its own.
        return VunglePartnerInstanceConnector.getInstance().cache(this);
    }

    @Override
    public boolean showImpl() {
        return VunglePartnerInstanceConnector.getInstance().show(this);
    }

    @Override
    public void releaseAd() {

    }
}
