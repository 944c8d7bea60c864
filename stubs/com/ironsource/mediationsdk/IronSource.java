/*
 * Stand-in for ironSource's demand-only SDK (an ad service, not served). A load for an instance id
 * succeeds a moment later, one with an empty id fails as invalid; showing a loaded instance shows
 * IronSourceAdActivity, a plain screen with a close button. Consent, metadata and the activity's
 * resume and pause are kept.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class IronSource {
    public enum AD_UNIT { INTERSTITIAL, REWARDED_VIDEO }

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Set<String> loadedInterstitials = new HashSet<>();
    private static final Set<String> loadedVideos = new HashSet<>();
    private static final Map<String, String> metaData = new HashMap<>();
    private static final Set<AD_UNIT> initialized = EnumSet.noneOf(AD_UNIT.class);
    private static Context appContext;
    private static ISDemandOnlyInterstitialListener interstitialListener;
    private static ISDemandOnlyRewardedVideoListener videoListener;
    private static Boolean consent;
    private static Activity resumedActivity;

    /**
     * appKey is ignored here, while the real SDK uses it to identify the app to ironSource's
     * servers; this stub only keeps the application context and which ad units were named.
     */
    public static void initISDemandOnly(Context context, String appKey, AD_UNIT... adUnits) {
        appContext = context.getApplicationContext();
        for (AD_UNIT unit : adUnits) {
            initialized.add(unit);
        }
    }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        videoListener = listener;
    }

    /**
     * No ad is fetched here: 100 ms later, on the main thread, any non-empty id on an initialized
     * interstitial unit counts as loaded. The real SDK requests an ad over the network and can
     * fail for lack of fill. The activity argument is not used.
     */
    public static void loadISDemandOnlyInterstitial(Activity activity, final String instanceId) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!initialized.contains(AD_UNIT.INTERSTITIAL) || instanceId == null || instanceId.isEmpty()) {
                    interstitialListener.onInterstitialAdLoadFailed(instanceId, new IronSourceError(510, "Invalid instance id."));
                } else {
                    loadedInterstitials.add(instanceId);
                    interstitialListener.onInterstitialAdReady(instanceId);
                }
            }
        }, 100);
    }

    public static boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return loadedInterstitials.contains(instanceId);
    }

    public static void showISDemandOnlyInterstitial(String instanceId) {
        if (!loadedInterstitials.remove(instanceId)) {
            interstitialListener.onInterstitialAdShowFailed(instanceId, new IronSourceError(509, "No ads to show."));
            return;
        }
        IronSourceAdActivity.show(appContext, instanceId, interstitialListener, null);
    }

    /**
     * Same as the interstitial load: no network request, and only a missing or empty id, or an
     * uninitialized rewarded-video unit, fails.
     */
    public static void loadISDemandOnlyRewardedVideo(Activity activity, final String instanceId) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!initialized.contains(AD_UNIT.REWARDED_VIDEO) || instanceId == null || instanceId.isEmpty()) {
                    videoListener.onRewardedVideoAdLoadFailed(instanceId, new IronSourceError(510, "Invalid instance id."));
                } else {
                    loadedVideos.add(instanceId);
                    videoListener.onRewardedVideoAdLoadSuccess(instanceId);
                }
            }
        }, 100);
    }

    public static boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
        return loadedVideos.contains(instanceId);
    }

    public static void showISDemandOnlyRewardedVideo(String instanceId) {
        if (!loadedVideos.remove(instanceId)) {
            videoListener.onRewardedVideoAdShowFailed(instanceId, new IronSourceError(509, "No ads to show."));
            return;
        }
        IronSourceAdActivity.show(appContext, instanceId, null, videoListener);
    }

    public static void onResume(Activity activity) {
        resumedActivity = activity;
    }

    public static void onPause(Activity activity) {
        resumedActivity = null;
    }

    public static Activity getResumedActivity() {
        return resumedActivity;
    }

    public static void setConsent(boolean consent) {
        IronSource.consent = consent;
    }

    public static Boolean getConsent() {
        return consent;
    }

    public static void setMetaData(String key, String value) {
        metaData.put(key, value);
    }

    public static String getMetaData(String key) {
        return metaData.get(key);
    }
}
