/*
 * Adapts an InMobi interstitial, used as rewarded video, to the RVInstance lifecycle. Each
 * cacheImpl creates a new InMobiInterstitial for the numeric placement in adunit.id and starts
 * loading it. Its listener maps load, display, click, dismissal and reward unlocking to the
 * base-class callbacks. showImpl shows the object from the latest cacheImpl on the UI thread, and
 * releaseAd drops it.
 */
package com.velsavan.ad.adapter.inmobi.rewardedvideo;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.RVInstance;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;

import java.util.Map;

public class InmobiRVInterInstance extends RVInstance {
    private InMobiInterstitial rewardedVideoAd;

    public InmobiRVInterInstance(Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup) {
        super(adunit, listener, adunitGroup);
    }

    @Override
    public boolean cacheImpl() {
        // Long.valueOf throws NumberFormatException for a non-numeric id such as "abc". It
        // propagates out of cacheImpl rather than reaching onAdLoadFailed.
        rewardedVideoAd = new InMobiInterstitial(AdManager.getInstance().getContext(), Long.valueOf(adunit.id),
            new InterstitialAdEventListener() {
                @Override
                public void onAdLoadSucceeded(InMobiInterstitial ad, AdMetaInfo info) {
                    onAdLoadSucceed();
                }

                @Override
                public void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status) {
                    InmobiRVInterInstance.this.onAdLoadFailed(status.getMessage());
                }

                @Override
                public void onAdDisplayed(InMobiInterstitial ad, AdMetaInfo info) {
                    // Opened is reported once the ad has been displayed, not when it is about to
                    // display.
                    onAdOpened();
                }

                @Override
                public void onAdDisplayFailed(InMobiInterstitial ad) {
                    // No reason is supplied by the SDK here, so "unknown" is sent.
                    onAdOpenFailed("unknown");
                }

                @Override
                public void onAdDismissed(InMobiInterstitial ad) {
                    onAdClosed();
                }

                @Override
                public void onAdClicked(InMobiInterstitial ad, Map<Object, Object> map) {
                    // Qualified because an unqualified call would resolve to this listener's own
                    // onAdClicked.
                    InmobiRVInterInstance.this.onAdClicked();
                }

                @Override
                public void onAdWillDisplay(InMobiInterstitial ad) {
                    // Defers to the listener's default and reports nothing.
                    super.onAdWillDisplay(ad);
                }

                @Override
                public void onRewardsUnlocked(InMobiInterstitial ad, Map<Object, Object> params) {
                    // The reward follows the SDK's rewards-unlocked event alone; the params map is
                    // not read.
                    onAdRewarded();
                }
            });
        rewardedVideoAd.load();

        // True means only that loading began; success or failure arrives through the listener.
        return true;
    }

    @Override
    public void releaseAd() {
        if (rewardedVideoAd != null) {
            // After this, showImpl finds no object until the next cacheImpl.
            rewardedVideoAd = null;
        }
    }

    @Override
    public boolean showImpl() {
        AdManager.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Before cacheImpl or after releaseAd this throws NullPointerException. The
                    // catch reports it through onAdOpenFailed.
                    rewardedVideoAd.show();
                } catch (Exception e) {
                    e.printStackTrace();
                    onAdOpenFailed(e.getLocalizedMessage());
                }
            }
        });
        return true;
    }
}
