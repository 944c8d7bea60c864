/*
 * Sets up the ad system from a game activity. It stores the activity, initializes the core app and
 * the ad manager, then attaches the interstitial, rewarded-video and banner listeners. Both init
 * overloads end in the same sequence; the shorter one passes a null asset path. Any exception
 * during setup is caught and logged, so a failed init returns normally and leaves the later steps
 * undone.
 */
package com.velsavan.ad.global.compact.wrapper;

import android.app.Activity;

import com.velsavan.ad.AdBannerListener;
import com.velsavan.ad.AdListener;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.global.compact.CompactAdManagerCustomizer;
import com.velsavan.ad.wrapper.WrapperBase;
import com.velsavan.core.ZenApp;

public class AdWrapper extends WrapperBase {
    private static final String TAG = "ZAD:" + AdWrapper.class.getSimpleName();
    public static void init(final Activity activity, boolean isDebug, AdListener adInterstitialListener, AdListener rewardedVideoAdListener, AdBannerListener bannerAdListener) {
        init(activity, isDebug, null, adInterstitialListener, rewardedVideoAdListener, bannerAdListener);
    }

    public static void init(final Activity activity, boolean isDebug, String assetPath,
                            AdListener adInterstitialListener, AdListener rewardedVideoAdListener, AdBannerListener bannerAdListener) {
        LogTool.e(TAG, "UnityWrapper init AdManager");
        try {
            setGameActivity(activity);
            // Both ZenApp and AdManager receive !isDebug, so calling with isDebug set to true
            // passes false to each.
            ZenApp.getInstance().init(activity.getApplication(), !isDebug);

            AdManager.getInstance().init(activity, !isDebug, assetPath, new CompactAdManagerCustomizer());

            // These listener setups run only if both inits above return without throwing; an
            // exception there skips all three.
            setupAdManagerInterListener(adInterstitialListener);
            setupAdManagerRewardedVideoListener(rewardedVideoAdListener);
            setupAdManagerBannerListener(bannerAdListener);
        } catch (Exception e) {
            LogTool.e(TAG, "UnityWrapper init, AdManager init failed with error: " + e.getMessage());
        }
    }
}
