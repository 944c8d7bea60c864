/*
 * Connects the Google Mobile Ads SDK to the ad framework as the partner named "admob". It reports
 * the SDK version and adaptive banner height, and it creates the per-format instances for admob ad
 * units. initialize starts the SDK and applies the test-device list. It returns its result through
 * InitializeCallbackTrigger, which gives the listener one answer: true if the SDK completes, or
 * false if 20 seconds pass first.
 */
package com.velsavan.ad.adapter.admob.partner;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.adapter.admob.appopen.AdmobAppOpenInstance;
import com.velsavan.ad.adapter.admob.banner.AdMobBannerInstance;
import com.velsavan.ad.adapter.admob.interstitial.AdMobInterInstance;
import com.velsavan.ad.adapter.admob.rewardedvideo.AdMobRVInstance;
import com.velsavan.ad.manager.AdConfigManager;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.po.AdPartner;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;
import com.velsavan.ad.partner.PartnerInstance;
import com.velsavan.core.LogTool;
import com.velsavan.core.util.Utils;

import java.util.List;

public class PartnerInstanceAdmob extends PartnerInstance {

    /**
     * The timeout and the completion signal both post to the ad worker handler, so listener is
     * checked and cleared on one thread and only the first signal reaches it. For example, if the
     * SDK completes after 3 seconds, onInitialized(true) fires, and the false posted at 20 seconds
     * finds listener null and does nothing. If completion takes 25 seconds, the listener gets
     * false and the later true is dropped.
     */
    class InitializeCallbackTrigger {
        OnInitializeListener listener;

        public InitializeCallbackTrigger(OnInitializeListener listener, long timeout) {
            this.listener = listener;
            AdManager.getInstance().getAdWorkerHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    trigger(false);
                }
            }, timeout);
        }

        public void trigger(final boolean initialized) {
            AdManager.getInstance().getAdWorkerHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onInitialized(initialized);
                        listener = null;
                    }
                }
            });
        }
    }

    @Override
    public String getPartnerName() {
        return "admob";
    }

    /**
     * Falls back to an empty string if the SDK throws while reporting its version.
     */
    @Override
    public String getSDKVersion() {
        String version = "";
        try {
            version = MobileAds.getVersionString();
        } catch (Exception ex) {
        }
        return version;
    }

    @Override
    public boolean isSupportAdaptiveBanner() {
        return true;
    }

    /**
     * Converts the screen width from pixels to dp for the adaptive size lookup. For example, 1080
     * px at density 2.75 gives 392.7, which is truncated to 392. The height comes from the SDK's
     * anchored adaptive size for the current orientation.
     */
    @Override
    public float getAdaptiveBannerHeight() {
        Activity activity = AdManager.getInstance().getActivity();
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity.getApplicationContext(), adWidth);
        return adSize.getHeight();
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public boolean initialize(Activity activity, AdPartner partner, OnInitializeListener listener) {
        // The timer starts before MobileAds.initialize, so a stalled initialization still answers
        // false after 20000 ms.
        final InitializeCallbackTrigger callbackTrigger = new InitializeCallbackTrigger(listener, 20 * 1000);
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {
                LogTool.i("ZAD:","admob init completed. Initialization status: " + status.toString());
                callbackTrigger.trigger(true);
            }
        });

        // On an emulator, a fixed id is appended to the configured test-device list before it is
        // applied through the request configuration.
        List<String> testDevices = AdConfigManager.getInstance().getTestDeviceList();
        if (Utils.isEmulator()){
            testDevices.add("B3EEABB8EE11C2BE770B684D95219ECB");
        }
        RequestConfiguration requestConfiguration = MobileAds.getRequestConfiguration()
                .toBuilder()
                .setTestDeviceIds(testDevices)
                .build();

        MobileAds.setRequestConfiguration(requestConfiguration);
        // Always returns true; the actual initialization result arrives through the listener.
        return true;
    }

    /**
     * Each create method returns null for a null ad unit, a null listener or a unit of another
     * partner. Calling equals on the literal also copes with a null partner field.
     */
    @Override
    public AdInstance createAppOpen(Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup) {
        if (adunit != null && listener != null && "admob".equals(adunit.partner)) {
            return new AdmobAppOpenInstance(adunit, listener, adunitGroup);
        }
        return null;
    }

    @Override
    public AdInstance createInterstitial(Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup) {
        if (adunit != null && listener != null && "admob".equals(adunit.partner)) {
            return new AdMobInterInstance(adunit, listener, adunitGroup);
        }
        return null;
    }

    @Override
    public AdInstance createRewardedVideo(Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup) {
        if (adunit != null && listener != null && "admob".equals(adunit.partner)) {
            return new AdMobRVInstance(adunit, listener, adunitGroup);
        }
        return null;
    }

    @Override
    public AdInstance createBanner(Adunit adunit, AdInstanceListener listener) {
        if (adunit != null && listener != null && "admob".equals(adunit.partner)) {
            return new AdMobBannerInstance(adunit, listener);
        }
        return null;
    }

}
