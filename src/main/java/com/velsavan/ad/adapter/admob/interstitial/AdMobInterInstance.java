/*
 * Loads and shows an AdMob interstitial for one ad unit, reporting results through the
 * InterInstance callback methods. cacheImpl starts a load on the UI thread and stores the loaded
 * ad in interstitialAd, which cacheImpl, showImpl and releaseAd all use. The reference is cleared
 * once the ad appears, so a stored ad is shown at most once and a new load must finish before the
 * next show.
 */
package com.velsavan.ad.adapter.admob.interstitial;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.safedk.android.internal.special.SpecialsBridge;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.InterInstance;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;

public class AdMobInterInstance extends InterInstance {
    private InterstitialAd interstitialAd;

    public AdMobInterInstance(Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup) {
        super(adunit, listener, adunitGroup);
    }

    /**
     * Returns true as soon as the load is scheduled. Whether an ad arrived is reported later
     * through onAdLoadSucceed or onAdLoadFailed.
     */
    @Override
    public boolean cacheImpl() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdRequest.Builder requestBuilder = new AdRequest.Builder();

                Bundle extras = new Bundle();
                extras.putString("npa", "0");
                AdRequest adRequest = requestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras).build();

                InterstitialAd.load(AdManager.getInstance().getActivity(), adunit.id, adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        // The ad is stored before success is reported, so a show started from
                        // onAdLoadSucceed already finds it.
                        interstitialAd = ad;

                        onAdLoadSucceed();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        onAdLoadFailed(loadAdError.getMessage());
                        interstitialAd = null;
                    }
                });
            }
        });

        return true;
    }

    /**
     * Returns false only when no ad is held. Otherwise it returns true at once, and the outcome is
     * reported through onAdOpened, onAdOpenFailed and onAdClosed.
     */
    @Override
    public boolean showImpl() {
        if (interstitialAd == null) {
            return false;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            onAdClosed();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            LogTool.d("ZAD:",adError.getMessage());
                            // The SDK's message is only logged; the base class gets a fixed reason
                            // string instead.
                            onAdOpenFailed("show_impl_false");
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            onAdOpened();
                            // The reference is cleared on show, not on dismissal, so showImpl
                            // returns false until a new load completes. A failed show leaves the
                            // ad in place.
                            interstitialAd = null;
                        }
                    });
                    SpecialsBridge.interstitialAdShow(interstitialAd, AdManager.getInstance().getActivity());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Any exception thrown while setting up or starting the show is reported as an
                    // open failure with its message.
                    onAdOpenFailed(ex.getLocalizedMessage());
                }
            }
        });
        return true;
    }

    /**
     * Dropping the reference makes showImpl return false until cacheImpl stores a new ad.
     */
    @Override
    public void releaseAd() {
        if (interstitialAd != null) {
            interstitialAd = null;
        }
    }

}
