/*
 * A rewarded video ad instance. A partner adapter supplies the load, show and release; it is ready
 * once loaded and until it expires. It is rewarded once the partner grants the reward of the show.
 */
package com.velsavan.ad.model.bo;

import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;

public abstract class RVInstance extends AdInstance {
    private boolean rewarded = false;

    public RVInstance(Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup) {
        super(adunit, listener, adunitGroup);
    }

    @Override
    public String getAdType() {
        return "rewardedVideo";
    }

    @Override
    public boolean isReady() {
        return isLoaded && !isShowing() && !isExpired();
    }

    @Override
    public void checkAndCacheImpl() {
        cache();
    }

    @Override
    public boolean isRewarded() {
        return rewarded;
    }

    @Override
    public void onAdRewarded() {
        // Queued before the base class's task on the same thread, so the tracker and the close
        // that follow see the reward.
        runOnAdThread(() -> rewarded = true);
        super.onAdRewarded();
    }

    @Override
    public void resetAdStatus() {
        rewarded = false;
        super.resetAdStatus();
    }
}
