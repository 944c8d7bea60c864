/*
 * What the engine wrappers share: the game activity and the listeners they hand to AdManager.
 */
package com.velsavan.ad.wrapper;

import android.app.Activity;

import com.velsavan.ad.AdBannerListener;
import com.velsavan.ad.AdListener;
import com.velsavan.ad.AdManager;

public class WrapperBase {
    /**
     * Static, so all wrappers share one activity, and the latest call replaces the previous one.
     */
    private static Activity gameActivity;

    public static void setGameActivity(Activity activity) {
        gameActivity = activity;
    }

    /**
     * A null listener is dropped here. Each non-null one is handed to AdManager's add method, so
     * calling this again adds another listener rather than replacing the first.
     */
    public static void setupAdManagerInterListener(AdListener listener) {
        if (listener != null) AdManager.getInstance().addInterstitialListener(listener);
    }

    public static void setupAdManagerRewardedVideoListener(AdListener listener) {
        if (listener != null) AdManager.getInstance().addRewardedVideoListener(listener);
    }

    public static void setupAdManagerBannerListener(AdBannerListener listener) {
        if (listener != null) AdManager.getInstance().addBannerListener(listener);
    }
}
