/*
 * Lazily created singleton that loads, checks and shows ironSource demand-only rewarded videos by
 * instance id (the adunit id) and turns the SDK's callbacks, keyed by instance id, into connector
 * events.
 */
package com.velsavan.ad.adapter.ironsource;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.partner.PartnerInstanceConnector;

public class IronSourceRVPartnerInstanceConnector extends PartnerInstanceConnector {
    /**
     * Same lazy, unsynchronised singleton as the interstitial connector, so it is single only when
     * used from one thread.
     */
    private static IronSourceRVPartnerInstanceConnector instance;

    /**
     * One listener serves every rewarded video. Each SDK callback carries the instance id, which
     * is passed to the inherited connector method unchanged.
     */
    private final ISDemandOnlyRewardedVideoListener vListener = new ISDemandOnlyRewardedVideoListener() {
        @Override
        public void onRewardedVideoAdLoadSuccess(String instanceId) {
            onAdLoadSucceed(instanceId);
        }

        @Override
        public void onRewardedVideoAdLoadFailed(String instanceId, IronSourceError error) {
            // A null error becomes the string "null" through String.valueOf().
            onAdLoadFailed(instanceId, String.valueOf(error));
        }

        @Override
        public void onRewardedVideoAdOpened(String instanceId) {
            onAdOpened(instanceId);
        }

        @Override
        public void onRewardedVideoAdClosed(String instanceId) {
            onAdClosed(instanceId);
        }

        @Override
        public void onRewardedVideoAdShowFailed(String instanceId, IronSourceError error) {
            onAdOpenFailed(instanceId, String.valueOf(error));
        }

        @Override
        public void onRewardedVideoAdClicked(String instanceId) {
            onAdClicked(instanceId);
        }

        @Override
        public void onRewardedVideoAdRewarded(String instanceId) {
            // The reward is its own event, separate from the close. This listener passes on each
            // one in whatever order the SDK sends them.
            onAdRewarded(instanceId);
        }
    };

    private IronSourceRVPartnerInstanceConnector() {
    }

    public static IronSourceRVPartnerInstanceConnector getInstance() {
        if (instance == null) {
            instance = new IronSourceRVPartnerInstanceConnector();
        }
        return instance;
    }

    /**
     * The listener only forwards events once it is handed to the IronSource SDK.
     */
    public ISDemandOnlyRewardedVideoListener getVListener() {
        return vListener;
    }

    @Override
    public boolean cache(AdInstance instance) {
        // Nothing is loaded when the base connector turns the instance down.
        if (!super.cache(instance)) return false;
        // Loads by adunit id. The result returns through vListener keyed by that same id.
        IronSource.loadISDemandOnlyRewardedVideo(AdManager.getInstance().getActivity(), instance.adunit.id);
        return true;
    }

    @Override
    public boolean isReady(AdInstance instance) {
        // Readiness comes from the SDK's availability check for the adunit id; a null instance is
        // never ready.
        return instance != null && IronSource.isISDemandOnlyRewardedVideoAvailable(instance.adunit.id);
    }

    @Override
    public boolean show(AdInstance instance) {
        if (instance == null) return false;
        // Returns true once the show is requested. The reward, close or failure arrive through
        // vListener.
        IronSource.showISDemandOnlyRewardedVideo(instance.adunit.id);
        return true;
    }
}
