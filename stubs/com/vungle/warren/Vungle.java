/*
 * Stand-in for the Vungle SDK (an ad service, not served). Init completes on the main thread; a
 * load for a placement id succeeds a moment later, one with an empty id fails as invalid; playing a
 * loaded placement shows VungleAdActivity, a plain screen with a close button. Consent calls are
 * kept.
 */
package com.vungle.warren;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.vungle.warren.error.VungleException;

import java.util.HashSet;
import java.util.Set;

public class Vungle {
    public enum Consent { OPTED_IN, OPTED_OUT }

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Set<String> loaded = new HashSet<>();
    private static Context appContext;
    private static Consent consentStatus;
    private static Consent ccpaStatus;

    /**
     * appId is ignored and onSuccess is always posted, while the real SDK contacts Vungle's
     * servers and can report onError.
     */
    public static void init(String appId, Context context, final InitCallback callback) {
        appContext = context.getApplicationContext();
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    public static boolean isInitialized() {
        return appContext != null;
    }

    /**
     * Loads finish 100 ms later with no network request, and only a null or empty placement id
     * fails.
     */
    public static void loadAd(final String placementId, final LoadAdCallback callback) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (placementId == null || placementId.isEmpty()) {
                    callback.onError(placementId, new VungleException("Invalid placement id."));
                } else {
                    loaded.add(placementId);
                    callback.onAdLoad(placementId);
                }
            }
        }, 100);
    }

    public static boolean canPlayAd(String placementId) {
        return loaded.contains(placementId);
    }

    public static void playAd(String placementId, Object adConfig, PlayAdCallback callback) {
        if (!loaded.remove(placementId)) {
            callback.onError(placementId, new VungleException("No ad loaded for " + placementId + "."));
            return;
        }
        VungleAdActivity.callback = callback;
        VungleAdActivity.placementId = placementId;
        appContext.startActivity(new Intent(appContext, VungleAdActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static String getConsentMessageVersion() {
        return "1";
    }

    public static void updateConsentStatus(Consent status, String consentMessageVersion) {
        consentStatus = status;
    }

    public static Consent getConsentStatus() {
        return consentStatus;
    }

    public static void updateCCPAStatus(Consent status) {
        ccpaStatus = status;
    }

    public static Consent getCCPAStatus() {
        return ccpaStatus;
    }
}
