/*
 * Loads and shows an AdMob rewarded ad for one ad unit, reporting load, open, close and reward
 * events through the RVInstance methods. cacheImpl loads on the UI thread and keeps the result in
 * rewardedVideoAd, which showImpl and releaseAd also use. The reference is cleared when the ad
 * appears, so each stored ad is shown at most once and a new load must finish before the next
 * show.
 */
package com.velsavan.ad.adapter.admob.rewardedvideo;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.safedk.android.internal.special.SpecialsBridge;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.RVInstance;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;

public class AdMobRVInstance extends RVInstance {
    private RewardedAd rewardedVideoAd;

    public AdMobRVInstance(Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup) {
        super(adunit, listener, adunitGroup);
    }

    /**
     * Returns true once the load is scheduled. The real result comes later through onAdLoadSucceed
     * or onAdLoadFailed.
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

                RewardedAd.load(AdManager.getInstance().getActivity(), adunit.id, adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // The earlier ad is cleared before failure is reported, so a showImpl call
                        // made after that report returns false.
                        rewardedVideoAd = null;
                        onAdLoadFailed(loadAdError.getMessage());
                    }

                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        rewardedVideoAd = rewardedAd;

                        onAdLoadSucceed();
                    }
                });
            }
        });

        return true;
    }

    /**
     * Returns false only when no ad is loaded. Otherwise it returns true at once, and the outcome
     * comes through the full-screen and reward callbacks.
     */
    @Override
    public boolean showImpl() {
        if (rewardedVideoAd == null) {
            return false;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    rewardedVideoAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdShowedFullScreenContent() {
                            onAdOpened();
                            // The reference is cleared on show rather than on dismissal. A failed
                            // show keeps the ad, so showImpl can try it again.
                            rewardedVideoAd = null;
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            LogTool.e("ZAD:","loadAdmobRv for " + adunit.id + " failed with error, message: " + adError.getMessage());
                            onAdOpenFailed(adError.getMessage());
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            onAdClosed();
                        }
                    });
                    // The reward listener is separate from the full-screen callback, so
                    // onAdRewarded is reported independently of onAdOpened and onAdClosed.
                    SpecialsBridge.rewardedAdShow(rewardedVideoAd, AdManager.getInstance().getActivity(), new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem) {
                            onAdRewarded();
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Any exception while setting up or starting the show becomes an open failure
                    // that carries its message.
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
        if (rewardedVideoAd != null) {
            rewardedVideoAd = null;
        }
    }

}
