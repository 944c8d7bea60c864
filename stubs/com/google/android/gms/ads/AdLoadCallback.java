/*
 * Stand-in for Google Mobile Ads: the load callback of the full-screen formats. load() answers a
 * moment later on the main thread: an ad for a non-empty ad unit id, an invalid-request error for
 * an empty one.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public static <AdT> void load(String adUnitId, final AdT ad, final AdLoadCallback<AdT> callback) {
        final boolean valid = adUnitId != null && adUnitId.length() > 0;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (valid) {
                    callback.onAdLoaded(ad);
                } else {
                    callback.onAdFailedToLoad(new LoadAdError(1, "Invalid request: the ad unit id is empty."));
                }
            }
        }, 100);
    }
}
