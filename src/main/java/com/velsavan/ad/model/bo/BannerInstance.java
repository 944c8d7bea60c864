/*
 * A banner ad instance: a partner adapter supplies the load, the view it puts on the activity at
 * the offset from the bottom, and its removal. Hiding it also drops it from its placement, so the
 * placement loads a fresh one.
 */
package com.velsavan.ad.model.bo;

import android.app.Activity;

import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.po.Adunit;

public abstract class BannerInstance extends BannerInstanceBase {
    protected Activity activity;
    protected int showOffset;

    public BannerInstance(Adunit adunit, AdInstanceListener listener) {
        super(adunit, listener);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setShowOffset(int showOffset) {
        this.showOffset = showOffset;
    }

    /** In dp, by the banner height mode. */
    public float getBannerHeight() {
        return getAdSizeBannerHeight();
    }

    public void hide() {
        hideImpl();
        resetAdStatus();
        try {
            getParentPlacement().removeInstance(this);
        } catch (Exception e) {
            com.velsavan.core.LogTool.e("ZAD:", "banner hide: " + e.getMessage());
        }
    }

    public abstract void hideImpl();

    @Override
    public boolean isReady() {
        return isLoaded && !isExpired();
    }

    @Override
    public void checkAndCacheImpl() {
        cache();
    }
}
