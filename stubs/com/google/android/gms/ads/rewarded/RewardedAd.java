/*
 * Stand-in for Google Mobile Ads: a rewarded ad, shown as a FullScreenAd.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd extends FullScreenAd {
    private RewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        // This stub ignores the context and request, which the SDK uses to fetch an ad.
        AdLoadCallback.load(adUnitId, new RewardedAd(adUnitId), callback);
    }

    @Override
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        super.show(activity, listener);
    }
}
