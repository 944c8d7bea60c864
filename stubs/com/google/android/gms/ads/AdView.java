/*
 * Stand-in for Google Mobile Ads: a banner view, a plain box of the ad size with the ad unit id.
 * loadAd answers a moment later on the main thread (an empty ad unit id, or no ad size, fails); a
 * tap is a click.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdListener adListener;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
        setOnClickListener(v -> {
            if (adListener != null) adListener.onAdClicked();
        });
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (adListener == null) return;
            if (adUnitId == null || adUnitId.isEmpty() || adSize == null) {
                adListener.onAdFailedToLoad(new LoadAdError(1, "Invalid request: no ad unit id or ad size."));
                return;
            }
            TextView label = new TextView(getContext());
            label.setText("Test banner: " + adUnitId);
            label.setGravity(Gravity.CENTER);
            removeAllViews();
            addView(label, new LayoutParams(-1, -1));
            adListener.onAdLoaded();
        }, 100);
    }

    public void destroy() {
        adListener = null;
        removeAllViews();
    }
}
