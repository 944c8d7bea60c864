/*
 * An interstitial ad instance. A partner adapter supplies the load, show and release; it is ready
 * once loaded and until it expires.
 */
package com.velsavan.ad.model.bo;

import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;

public abstract class InterInstance extends AdInstance {

    public InterInstance(Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup) {
        super(adunit, listener, adunitGroup);
    }

    @Override
    public String getAdType() {
        return "interstitial";
    }

    @Override
    public boolean isReady() {
        return isLoaded && !isShowing() && !isExpired();
    }

    @Override
    public void checkAndCacheImpl() {
        cache();
    }
}
