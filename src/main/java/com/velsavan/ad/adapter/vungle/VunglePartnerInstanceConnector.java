/*
 * Bridges the Vungle SDK to the shared PartnerInstanceConnector. It loads, checks and plays ads by
 * the ad unit id and turns each SDK callback into the matching base-class event, keyed by the
 * placement id the SDK reports. One shared object serves every Vungle instance, so events are
 * routed by placement id rather than by which call started them. Every SDK call sits in a try
 * block, and a thrown exception is reported as false instead of propagating.
 */
package com.velsavan.ad.adapter.vungle;

import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;
import com.velsavan.ad.common.AdConstant;
import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.partner.PartnerInstanceConnector;

public class VunglePartnerInstanceConnector extends PartnerInstanceConnector {
    private static VunglePartnerInstanceConnector instance;


    private VunglePartnerInstanceConnector() {

    }

    /**
     * Creates the connector on the first call and returns that same object on every later call.
     */
    public static VunglePartnerInstanceConnector getInstance() {
        if(instance==null) {
            instance = new VunglePartnerInstanceConnector();
        }
        return instance;
    }

    @Override
    public boolean cache(AdInstance instance) {
        // The base-class check runs first, and if it refuses, no load is requested. Inside this
        // method the name instance means the parameter, which hides the static singleton field.
        if(!super.cache(instance)) return false;
        try {
            Vungle.loadAd(instance.adunit.id, new LoadAdCallback() {
                @Override
                public void onAdLoad(String placementReferenceId) {
                    onAdLoadSucceed(placementReferenceId);
                }
                @Override
                public void onError(String placementReferenceId, VungleException exception) {
                    onAdLoadFailed(placementReferenceId,exception.getLocalizedMessage());
                }
            });
            // True only means the load was requested; the outcome arrives later through onAdLoad
            // or onError.
            return true;
        }catch (Exception ex) {
            return false;
        }
    }

    @Override
    public boolean isReady(AdInstance instance) {
        if(instance==null) return false;
        try {
            // Readiness is asked of the SDK on each call rather than tracked here. A null instance
            // or any thrown exception counts as not ready.
            return Vungle.canPlayAd(instance.adunit.id);
        }catch (Exception ex) {
            return false;
        }
    }

    @Override
    public boolean show(AdInstance instance) {
        if(instance==null) return false;
        try {
            // The null second argument passes no ad config. True means playback was requested, and
            // the open, close, click, reward and error events arrive later through this callback.
            Vungle.playAd(instance.adunit.id, null, new PlayAdCallback() {
                @Override
                public void creativeId(String creativeId) {
                    LogTool.d(AdConstant.TAG, "creativeId: %s", creativeId);
                }

                @Override
                public void onAdStart(String placementReferenceId) {
                    onAdOpened(placementReferenceId);
                }

                @Override
                public void onAdEnd(String placementReferenceId, boolean completed, boolean isCTAClicked) {
                    // This variant only logs; the close event is reported by the single-argument
                    // onAdEnd below.
                    LogTool.d(AdConstant.TAG, "Deprecated onAdEnd: %s %s %s", placementReferenceId,
                            String.valueOf(completed), String.valueOf(isCTAClicked));
                }

                @Override
                public void onAdEnd(String placementReferenceId) {
                    LogTool.d(AdConstant.TAG, "Play vungle ad end with id : " + placementReferenceId);
                    onAdClosed(placementReferenceId);
                }

                @Override
                public void onAdClick(String placementReferenceId) {
                    LogTool.d(AdConstant.TAG, "Play vungle onAdClick with id : " + placementReferenceId);
                    onAdClicked(placementReferenceId);
                }

                @Override
                public void onAdRewarded(String placementReferenceId) {
                    // The outer-class qualifier is required, because an unqualified onAdRewarded
                    // here would call this callback method itself and recurse.
                    VunglePartnerInstanceConnector.this.onAdRewarded(placementReferenceId);
                }

                @Override
                public void onAdLeftApplication(String placementReferenceId) {
                    //Do nothing
                }

                @Override
                public void onAdViewed(String placementReferenceId) {
                    //Do nothing
                }

                @Override
                public void onError(String placementReferenceId, VungleException exception) {
                    LogTool.e(AdConstant.TAG, "Play vungle ad error with id: " + placementReferenceId + " , " + exception.getLocalizedMessage());
                    // A playback error is reported as a failed open, carrying the SDK's message.
                    onAdOpenFailed(placementReferenceId,exception.getLocalizedMessage());
                }
            });
            return true;
        }catch (Exception ex) {
            return false;
        }
    }
}
