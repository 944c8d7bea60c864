/*
 * Adapts the ironSource SDK in demand-only mode to the shared PartnerInstance contract. It
 * initializes the SDK once for each configured ad type, forwards consent flags, and builds
 * interstitial and rewarded-video instances for ad units that name this partner. It also passes
 * resume and pause of the manager's activity to the SDK. The demand-only listeners come from the
 * two connector singletons, so the SDK's interstitial and rewarded-video events reach those
 * connectors only after initialize has installed them. The object acts as its own activity
 * lifecycle callback.
 */
package com.velsavan.ad.adapter.ironsource.partner;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.utils.IronSourceUtils;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.adapter.ironsource.IronSourceInterPartnerInstanceConnector;
import com.velsavan.ad.adapter.ironsource.IronSourceRVPartnerInstanceConnector;
import com.velsavan.ad.adapter.ironsource.interstitial.IronSourceInterInstance;
import com.velsavan.ad.adapter.ironsource.rewardedvideo.IronSourceRVInstance;
import com.velsavan.ad.common.AdConstant;
import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.po.AdPartner;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;
import com.velsavan.ad.partner.PartnerInstance;

public class PartnerInstanceIronSource extends PartnerInstance  implements Application.ActivityLifecycleCallbacks{

    @Override
    public String getPartnerName() {
        return AdConstant.AD_PARTNER_IRON_SOURCE;
    }

    @Override
    public int getPriority() {
        return 5;
    }

    @Override
    public String getSDKVersion() {
        return IronSourceUtils.getSDKVersion();
    }

    @Override
    public boolean initialize(Activity activity, AdPartner partnerConfig, OnInitializeListener listener) {
        // Rejects a missing config, app id or ad-type list before touching the SDK, and in that
        // case the listener is never called.
        if(partnerConfig==null || partnerConfig.appId==null || partnerConfig.adType==null) {
            LogTool.e(AdConstant.TAG, "IronSourcePartner, invalid ironsource partner config.");
            return false;
        }
        // Each recognised type installs the connector's listener before its initISDemandOnly call,
        // so events for that unit have a receiver. Unrecognised type strings are skipped silently.
        // A list holding both types initializes the SDK twice, once per ad unit.
        for(String adtype : partnerConfig.adType) {
            if(adtype.equals(AdConstant.AD_TYPE_INTERSTITIAL)) {
                IronSource.setISDemandOnlyInterstitialListener(IronSourceInterPartnerInstanceConnector.getInstance().getInterListener());
                IronSource.initISDemandOnly(activity.getApplicationContext(), partnerConfig.appId, IronSource.AD_UNIT.INTERSTITIAL);
            }else if(adtype.equals(AdConstant.AD_TYPE_REWARDED_VIDEO)) {
                IronSource.setISDemandOnlyRewardedVideoListener(IronSourceRVPartnerInstanceConnector.getInstance().getVListener());
                IronSource.initISDemandOnly(activity.getApplicationContext(), partnerConfig.appId, IronSource.AD_UNIT.REWARDED_VIDEO);
            }
        }
        // The listener gets success at once, without waiting on the SDK, even when no entry in the
        // list matched a known type.
        if(listener!=null) {
            listener.onInitialized(true);
        }
        return true;
    }

    @Override
    public void setUserConsentAccepted(String userConsentUsType) {
        if(userConsentUsType==null) return;
        // Matching is exact and case-sensitive, so any other value, such as "GDPR", changes
        // nothing.
        if(userConsentUsType.equals("gdpr")) {
            IronSource.setConsent(true);
        }
        if(userConsentUsType.equals("ccpa")) {
            IronSource.setMetaData("do_not_sell", "false");
        }
    }

    @Override
    public AdInstance createInterstitial(Adunit adunit, AdInstanceListener listener, AdunitGroup group) {
        // Putting the constant first keeps a null partner field from throwing. A unit for another
        // partner, or a missing unit or listener, yields null instead of an instance.
        if(adunit==null || listener==null || !AdConstant.AD_PARTNER_IRON_SOURCE.equals(adunit.partner)) return null;
        return new IronSourceInterInstance(adunit,listener,group);
    }

    @Override
    public AdInstance createRewardedVideo(Adunit adunit, AdInstanceListener listener, AdunitGroup group) {
        if(adunit==null || listener==null || !AdConstant.AD_PARTNER_IRON_SOURCE.equals(adunit.partner)) return null;
        return new IronSourceRVInstance(adunit,listener,group);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // These callbacks fire for every activity in the application, so only the activity held by
        // AdManager is forwarded and the others are ignored.
        if(activity!=AdManager.getInstance().getActivity()) return;
        IronSource.onResume(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if(activity!= AdManager.getInstance().getActivity()) return;
        IronSource.onPause(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }


    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public Application.ActivityLifecycleCallbacks getActivityLifecycleCallback() {
        // Returning this makes the partner object itself the callback, which is how the resume and
        // pause overrides above get called.
        return this;
    }
}
