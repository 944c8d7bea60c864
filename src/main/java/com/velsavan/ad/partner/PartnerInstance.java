/*
 * A partner (ad network) adapter: it initialises the partner's SDK and creates the partner's ad
 * instances. The defaults are for partners that serve no app open or banner ads, no adaptive
 * banner, take no user consent and need no activity callbacks.
 */
package com.velsavan.ad.partner;

import android.app.Activity;
import android.app.Application;

import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.po.AdPartner;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;

public abstract class PartnerInstance {

    public interface OnInitializeListener {
        void onInitialized(boolean initialized);
    }

    public abstract String getPartnerName();

    public abstract int getPriority();

    public abstract String getSDKVersion();

    /** Starts the partner's SDK; the listener hears whether it is ready. */
    public abstract boolean initialize(Activity activity, AdPartner partner, OnInitializeListener listener);

    public abstract AdInstance createInterstitial(Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup);

    public abstract AdInstance createRewardedVideo(Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup);

    public AdInstance createAppOpen(Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup) {
        return null;
    }

    public AdInstance createBanner(Adunit adunit, AdInstanceListener listener) {
        return null;
    }

    public boolean isSupportAdaptiveBanner() {
        return false;
    }

    /** In dp. */
    public float getAdaptiveBannerHeight() {
        return 0;
    }

    public void setUserConsentAccepted(String consent) {
    }

    public Application.ActivityLifecycleCallbacks getActivityLifecycleCallback() {
        return null;
    }
}
