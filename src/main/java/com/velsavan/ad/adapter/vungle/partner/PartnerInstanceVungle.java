/*
 * Plugs the Vungle SDK into the shared PartnerInstance contract. It initializes the SDK, passes
 * consent choices to it, and builds interstitial and rewarded-video instances for ad units tied to
 * this partner. Initialization reports its result through OnInitializeListener. The result comes
 * either from the SDK's init callback or, when the SDK is already running, from a task posted on
 * AdManager's worker handler. The initialize return value only tells whether startup was
 * attempted.
 */
package com.velsavan.ad.adapter.vungle.partner;

import android.app.Activity;
import android.os.Build;

import com.vungle.warren.InitCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.adapter.vungle.interstitial.VungleInterInstance;
import com.velsavan.ad.adapter.vungle.rewardedvideo.VungleRVInstance;
import com.velsavan.ad.common.AdConstant;
import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.po.AdPartner;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;
import com.velsavan.ad.partner.PartnerInstance;

public class PartnerInstanceVungle extends PartnerInstance {

    @Override
    public String getPartnerName() {
        return AdConstant.AD_PARTNER_VUNGLE;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public String getSDKVersion() {
        // A fixed string rather than a value read from the SDK, so it does not follow the bundled
        // library on its own.
        return "6.10.4";
    }

    @Override
    public boolean initialize(Activity activity, AdPartner partnerConfig, OnInitializeListener listener) {
        if(partnerConfig==null || partnerConfig.appId ==null) {
            LogTool.e(AdConstant.TAG, "Vungle invalid partner config.");
            return false;
        }
        // A device whose Build.DEVICE is exactly "x86" is refused and reported as not initialized,
        // without calling the listener; other device names pass.
        if(Build.DEVICE.equals("x86")) {
            LogTool.e(AdConstant.TAG,"Vungle is not suitable to initialize on simulator devices.");
            return false;
        }
        // When the SDK is already running, success is still reported, but from the worker handler
        // after this method returns, and init is not called again.
        if(Vungle.isInitialized()) {
            LogTool.e(AdConstant.TAG, "Vungle is already initialized.");
            AdManager.getInstance().getAdWorkerHandler().post(new Runnable() {
                @Override
                public void run() {
                    if(listener!=null) listener.onInitialized(true);
                }
            });
            return true;
        }else {
            LogTool.e(AdConstant.TAG, "Vungle init...");
        }
        // The context comes from the activity held by AdManager, not from the activity argument.
        // Returning true only means init was started; success or failure reaches the listener
        // through onSuccess or onError.
        Vungle.init(partnerConfig.appId, AdManager.getInstance().getActivity().getApplicationContext() , new InitCallback() {
            @Override
            public void onSuccess() {
                LogTool.e(AdConstant.TAG, "Vungle init succeed");
                if(listener!=null) {
                    listener.onInitialized(true);
                }
            }

            @Override
            public void onError(VungleException exception) {
                LogTool.e(AdConstant.TAG, "Vungle init failed : " + exception.getLocalizedMessage());
                if(listener!=null) {
                    listener.onInitialized(false);
                }
            }

            @Override
            public void onAutoCacheAdAvailable(String placementId) {
                // Auto-cached placements are only logged, and nothing is marked ready here.
                LogTool.e(AdConstant.TAG, "Vungle auto cached : " + placementId);
            }
        });
        return true;
    }

    @Override
    public void setUserConsentAccepted(String userConsentUsType) {
        if(userConsentUsType==null) return;
        if(userConsentUsType.equals("gdpr")) {
            // The GDPR opt-in is recorded against the consent message version that the SDK
            // currently reports.
            String consentMessageVersion = Vungle.getConsentMessageVersion();
            Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN, consentMessageVersion);
        }
        if(userConsentUsType.equals("ccpa")) {
            Vungle.updateCCPAStatus(Vungle.Consent.OPTED_IN);
        }
    }

    @Override
    public AdInstance createInterstitial(Adunit adunit, AdInstanceListener listener, AdunitGroup group) {
        // A null adunit, a null listener or a partner other than Vungle yields null. The constant
        // comes first, so a null partner field does not throw.
        if(adunit==null || listener==null || !AdConstant.AD_PARTNER_VUNGLE.equals(adunit.partner)) return null;
        return new VungleInterInstance(adunit,listener,group);
    }

    @Override
    public AdInstance createRewardedVideo(Adunit adunit, AdInstanceListener listener, AdunitGroup group) {
        if(adunit==null || listener==null || !AdConstant.AD_PARTNER_VUNGLE.equals(adunit.partner)) return null;
        return new VungleRVInstance(adunit,listener,group);
    }
}
