/*
 * Stand-in for Google Mobile Ads: what its full-screen ads share, an ad unit id and the content
 * callback, shown on the plain AdActivity screen.
 */
package com.google.android.gms.ads;

import android.app.Activity;

public abstract class FullScreenAd {
    private final String adUnitId;
    private FullScreenContentCallback callback;

    protected FullScreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    protected void show(Activity activity, OnUserEarnedRewardListener listener) {
        AdActivity.show(activity, adUnitId, callback, listener);
    }
}
