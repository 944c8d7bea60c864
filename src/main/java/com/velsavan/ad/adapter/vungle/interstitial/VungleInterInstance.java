/*
 * Interstitial ad instance whose caching, showing and readiness checks are all forwarded to the
 * shared Vungle connector singleton, with itself as the argument.
 */
package com.velsavan.ad.adapter.vungle.interstitial;

import com.velsavan.ad.adapter.vungle.VunglePartnerInstanceConnector;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.InterInstance;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;

public class VungleInterInstance extends InterInstance {

    public VungleInterInstance(Adunit adunit, AdInstanceListener instanceListener, AdunitGroup adunitGroup) {
        super(adunit, instanceListener, adunitGroup);
    }

    @Override
    public boolean isReady() {
        // Both checks must pass: the base state from InterInstance and the connector's own view of
        // this instance.
        return super.isReady() && VunglePartnerInstanceConnector.getInstance().isReady(this);
    }

    @Override
    public boolean cacheImpl() {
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
