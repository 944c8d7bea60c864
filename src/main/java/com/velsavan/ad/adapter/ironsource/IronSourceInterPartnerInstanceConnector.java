/*
 * Lazily created singleton that loads, checks and shows ironSource demand-only interstitials by
 * instance id (the adunit id) and turns the SDK's callbacks, keyed by instance id, into connector
 * events.
 */
package com.velsavan.ad.adapter.ironsource;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.partner.PartnerInstanceConnector;

public class IronSourceInterPartnerInstanceConnector extends PartnerInstanceConnector {
    /**
     * Created lazily without synchronisation, so the single-instance guarantee holds only when
     * getInstance() is called from one thread.
     */
    private static IronSourceInterPartnerInstanceConnector instance;

    /**
     * One listener serves every interstitial. Each callback passes the SDK's instance id to the
     * inherited connector method, which works out which instance the event belongs to.
     */
    private final ISDemandOnlyInterstitialListener interListener = new ISDemandOnlyInterstitialListener() {
        @Override
        public void onInterstitialAdReady(String instanceId) {
            onAdLoadSucceed(instanceId);
        }

        @Override
        public void onInterstitialAdLoadFailed(String instanceId, IronSourceError error) {
            // String.valueOf() turns a null error into the text "null" instead of throwing.
            onAdLoadFailed(instanceId, String.valueOf(error));
        }

        @Override
        public void onInterstitialAdOpened(String instanceId) {
            onAdOpened(instanceId);
        }

        @Override
        public void onInterstitialAdClosed(String instanceId) {
            onAdClosed(instanceId);
        }

        @Override
        public void onInterstitialAdShowFailed(String instanceId, IronSourceError error) {
            onAdOpenFailed(instanceId, String.valueOf(error));
        }

        @Override
        public void onInterstitialAdClicked(String instanceId) {
            onAdClicked(instanceId);
        }
    };

    /**
     * The constructor is private, so getInstance() is the only way to get a connector.
     */
    private IronSourceInterPartnerInstanceConnector() {
    }

    public static IronSourceInterPartnerInstanceConnector getInstance() {
        if (instance == null) {
            instance = new IronSourceInterPartnerInstanceConnector();
        }
        return instance;
    }

    /**
     * The listener is only created here. Events reach the connector only if this listener is
     * passed to the IronSource SDK.
     */
    public ISDemandOnlyInterstitialListener getInterListener() {
        return interListener;
    }

    @Override
    public boolean cache(AdInstance instance) {
        // If the base connector refuses the instance, no load is started and false is returned.
        if (!super.cache(instance)) return false;
        // The adunit id is the SDK's instance id. The load result comes back through interListener
        // under that id.
        IronSource.loadISDemandOnlyInterstitial(AdManager.getInstance().getActivity(), instance.adunit.id);
        return true;
    }

    @Override
    public boolean isReady(AdInstance instance) {
        // A null instance counts as not ready, otherwise the SDK is asked about the adunit id.
        return instance != null && IronSource.isISDemandOnlyInterstitialReady(instance.adunit.id);
    }

    @Override
    public boolean show(AdInstance instance) {
        if (instance == null) return false;
        // True only means the show was requested. An open or a show failure is reported through
        // interListener.
        IronSource.showISDemandOnlyInterstitial(instance.adunit.id);
        return true;
    }
}
