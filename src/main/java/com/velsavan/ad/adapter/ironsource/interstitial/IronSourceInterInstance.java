/*
 * Interstitial ad instance that hands loading, readiness checks and display to the shared
 * IronSource interstitial connector singleton. It passes itself so the connector can tell which
 * instance it serves.
 */
package com.velsavan.ad.adapter.ironsource.interstitial;

import com.velsavan.ad.adapter.ironsource.IronSourceInterPartnerInstanceConnector;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.InterInstance;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;

public class IronSourceInterInstance extends InterInstance {
    public IronSourceInterInstance(Adunit adunit, AdInstanceListener instanceListener, AdunitGroup adunitGroup) {
        super(adunit, instanceListener, adunitGroup);
    }

    @Override
    public boolean isReady() {
        // Ready only when the base instance state allows it and the connector also reports this
        // instance as loaded.
        return super.isReady() && IronSourceInterPartnerInstanceConnector.getInstance().isReady(this);
    }

    @Override
    public boolean cacheImpl() {
        return IronSourceInterPartnerInstanceConnector.getInstance().cache(this);
    }

    @Override
    public boolean showImpl() {
        return IronSourceInterPartnerInstanceConnector.getInstance().show(this);
    }

    @Override
    public void releaseAd() {

    }
}
