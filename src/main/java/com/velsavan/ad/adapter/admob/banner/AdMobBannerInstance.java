/*
 * Wraps one AdMob banner view: loaded at the banner size, then put at the bottom of the activity's
 * content, raised by the show offset (in pixels), until hidden.
 */
package com.velsavan.ad.adapter.admob.banner;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.BannerInstance;
import com.velsavan.ad.model.po.Adunit;

public class AdMobBannerInstance extends BannerInstance {
    private AdView adView;

    public AdMobBannerInstance(Adunit adunit, AdInstanceListener listener) {
        super(adunit, listener);
    }

    @Override
    public boolean cacheImpl() {
        runOnUiThread(() -> {
            // The view is built inside the UI-thread task, because Android views must be created
            // on the UI thread.
            final AdView view = new AdView(AdManager.getInstance().getActivity());
            view.setAdUnitId(adunit.id);
            // The banner size is given in dp. showImpl() converts the same numbers to pixels for
            // the layout.
            view.setAdSize(new AdSize(getAdSizeBannerWidth(), getAdSizeBannerHeight()));
            view.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    onAdLoadSucceed();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    onAdLoadFailed(error.getMessage());
                }

                @Override
                public void onAdClicked() {
                    AdMobBannerInstance.this.onAdClicked();
                }
            });
            // The field is set inside the posted task. A showImpl() call that runs before this
            // task still sees null and returns false.
            adView = view;
            view.loadAd(new AdRequest.Builder().build());
        });
        return true;
    }

    @Override
    public boolean showImpl() {
        final AdView view = adView;
        // Uses the activity stored on the instance if there is one, otherwise AdManager's current
        // activity. Without both a view and an activity, nothing is shown.
        final Activity target = activity != null ? activity : AdManager.getInstance().getActivity();
        if (view == null || target == null) {
            return false;
        }
        final int width = getAdSizeBannerWidth();
        final int height = getAdSizeBannerHeight();
        // Size and offset are read now, so the UI task uses the values from the moment of the
        // call.
        final int offset = showOffset;
        runOnUiThread(() -> {
            DisplayMetrics metrics = target.getResources().getDisplayMetrics();
            // A view can have only one parent, so it is detached first. Showing it again, for
            // example in another activity, then moves it instead of making addView throw.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // Converts dp to pixels. For example, a 320×50 dp banner at density 2.0 becomes
            // 640×100 pixels, anchored bottom-centre.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Math.round(width * metrics.density),
                    Math.round(height * metrics.density), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            // The offset goes straight into the bottom margin as pixels, raising the banner by
            // that much from the bottom.
            params.bottomMargin = offset;
            ((ViewGroup) target.findViewById(android.R.id.content)).addView(view, params);
        });
        return true;
    }

    @Override
    public void hideImpl() {
        final AdView view = adView;
        if (view != null) {
            runOnUiThread(() -> {
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
            });
        }
    }

    @Override
    public void releaseAd() {
        final AdView view = adView;
        // The field is cleared at once, before the destroy runs on the UI thread, so later shows
        // return false instead of using a destroyed view.
        adView = null;
        if (view != null) {
            runOnUiThread(view::destroy);
        }
    }
}
