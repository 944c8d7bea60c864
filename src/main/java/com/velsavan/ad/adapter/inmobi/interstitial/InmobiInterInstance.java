/*
 * Adapts an InMobi interstitial to the InterInstance lifecycle. Each cacheImpl builds a new
 * InMobiInterstitial for the numeric placement in adunit.id and starts loading it. Its listener
 * maps load, display, click and dismiss events to the base-class callbacks. showImpl shows
 * whichever object the last cacheImpl created, on the UI thread, and releaseAd drops it.
 */
package com.velsavan.ad.adapter.inmobi.interstitial;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.InterInstance;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;

import java.util.Map;

public class InmobiInterInstance extends InterInstance {
    private InMobiInterstitial interstitialAd;

    public InmobiInterInstance(Adunit adunit, AdInstanceListener listener,  AdunitGroup adUnitGroup) {
        super(adunit, listener, adUnitGroup);
    }

    @Override
    public boolean cacheImpl() {
        // Long.valueOf throws NumberFormatException for a non-numeric id such as "abc". That
        // exception leaves cacheImpl directly instead of reaching onAdLoadFailed.
        interstitialAd = new InMobiInterstitial(AdManager.getInstance().getContext(), Long.valueOf(adunit.id),
            new InterstitialAdEventListener() {
                @Override
                public void onAdLoadSucceeded(InMobiInterstitial ad, AdMetaInfo info) {
                    onAdLoadSucceed();
                }

                @Override
                public void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status) {
                    InmobiInterInstance.this.onAdLoadFailed(status.getMessage());
                }

                @Override
                public void onAdDisplayFailed(InMobiInterstitial ad) {
                    // The SDK supplies no reason here, so the fixed text "unknown" is passed on.
                    onAdOpenFailed("unknown");
                }

                @Override
                public void onAdDismissed(InMobiInterstitial ad) {
                    onAdClosed();
                }

                @Override
                public void onAdClicked(InMobiInterstitial ad, Map<Object, Object> params) {
                    // Qualified because an unqualified call would resolve to this listener's own
                    // onAdClicked.
                    InmobiInterInstance.this.onAdClicked();
                }

                @Override
                public void onAdWillDisplay(InMobiInterstitial ad) {
                    // Opened is reported when the ad is about to display, not after it appears.
                    onAdOpened();
                }
            });
        interstitialAd.load();

        // True means only that loading started; the result comes through the listener.
        return true;
    }

    @Override
    public void releaseAd() {
        if (interstitialAd != null) {
            // Until cacheImpl runs again, showImpl meets a null reference.
            interstitialAd = null;
        }
    }

    @Override
    public boolean showImpl() {
        AdManager.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Called before cacheImpl or after releaseAd, this throws
                    // NullPointerException, which the catch reports through onAdOpenFailed.
                    interstitialAd.show();
                } catch (Exception e) {
                    e.printStackTrace();
                    onAdOpenFailed(e.getLocalizedMessage());
                }
            }
        });
        return true;
    }
}
