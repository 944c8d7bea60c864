/*
 * Rewarded-video ad instance that hands loading, readiness checks and display to the shared
 * IronSource rewarded-video connector singleton. It passes itself so the connector can tell which
 * instance it serves.
 */
package com.velsavan.ad.adapter.ironsource.rewardedvideo;

import com.velsavan.ad.adapter.ironsource.IronSourceRVPartnerInstanceConnector;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.RVInstance;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;

public class IronSourceRVInstance extends RVInstance {
    public IronSourceRVInstance(Adunit adunit, AdInstanceListener instanceListener, AdunitGroup adunitGroup) {
        super(adunit, instanceListener, adunitGroup);
    }

    @Override
    public boolean isReady() {
        // Ready only when the base instance state allows it and the connector also reports this
        // instance as loaded.
        return super.isReady() && IronSourceRVPartnerInstanceConnector.getInstance().isReady(this);
    }

    @Override
    public boolean cacheImpl() {
        return IronSourceRVPartnerInstanceConnector.getInstance().cache(this);
    }

    @Override
    public boolean showImpl() {
        return IronSourceRVPartnerInstanceConnector.getInstance().show(this);
    }

    @Override
    public void releaseAd() {

    }
}
