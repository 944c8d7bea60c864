/*
 * Wraps one AdMob app open ad. The field holds the loaded ad until it is opened or released, and
 * null means nothing can be shown.
 */
package com.velsavan.ad.adapter.admob.appopen;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;

public class AdmobAppOpenInstance extends AdInstance {
    private AppOpenAd appOpenAd;

    public AdmobAppOpenInstance(Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup) {
        super(adunit, listener, adunitGroup);
    }

    @Override
    public String getAdType() {
        return "appOpen";
    }

    @Override
    public boolean isReady() {
        // All four conditions must hold. The ad must have loaded, the wrapped ad must not have
        // been consumed by a show or released, no show may be in progress, and the load must not
        // have expired.
        return isLoaded && appOpenAd != null && !isShowing() && !isExpired();
    }

    @Override
    public void checkAndCacheImpl() {
        cache();
    }

    @Override
    public boolean cacheImpl() {
        // Queued on the UI thread; the result arrives through onAdLoadSucceed or onAdLoadFailed.
        runOnUiThread(() -> AppOpenAd.load(AdManager.getInstance().getActivity(), adunit.id, new AdRequest.Builder().build(),
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        // The ad is stored before onAdLoadSucceed() so that anything reacting to
                        // the success already sees isReady() true.
                        appOpenAd = ad;
                        onAdLoadSucceed();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        // A failed load clears any earlier ad, so a stale one cannot be shown
                        // afterwards.
                        appOpenAd = null;
                        onAdLoadFailed(error.getMessage());
                    }
                }));
        // True only means the load was queued on the UI thread. Success or failure is reported
        // later through the callbacks.
        return true;
    }

    @Override
    public boolean showImpl() {
        // The ad is copied to a local first. The field is set to null below, before the UI-thread
        // task runs, and the task needs the ad.
        final AppOpenAd ad = appOpenAd;
        if (ad == null) {
            return false;
        }
        runOnUiThread(() -> {
            try {
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        onAdOpened();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        onAdOpenFailed(adError.getMessage());
                    }

                    @Override
                    public void onAdClicked() {
                        AdmobAppOpenInstance.this.onAdClicked();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        onAdClosed();
                    }
                });
                // The activity is fetched when the task runs on the UI thread, not when showImpl()
                // was called.
                ad.show(AdManager.getInstance().getActivity());
            } catch (Exception ex) {
                // An exception from setting the callback or from show() is reported as a failed
                // open, not thrown to the caller.
                onAdOpenFailed(ex.getLocalizedMessage());
            }
        });
        // An app open ad is shown once.
        appOpenAd = null;
        // True means the show was queued. Whether the ad really opened arrives later through
        // onAdOpened() or onAdOpenFailed().
        return true;
    }

    @Override
    public void releaseAd() {
        // Only drops the reference, which makes isReady() false until the next load succeeds.
        appOpenAd = null;
    }
}
