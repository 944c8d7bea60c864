/*
 * Wraps one Fyber full-screen video spot behind the RVInstance lifecycle and adds a reward step.
 * The constructor builds the spot once, with a full-screen unit controller and a video content
 * controller whose listener grants the reward when playback completes. It then registers a request
 * listener that serves every later load. cacheImpl sends a muted request for adunit.id; success
 * attaches the display listener and reports onAdLoadSucceed, and failure reports onAdLoadFailed.
 * showImpl displays the loaded unit in the activity held by AdManager. Impression, click,
 * completion and dismissal then feed onAdOpened, onAdClicked, onAdRewarded and onAdClosed.
 */
package com.velsavan.ad.adapter.fyber;

import android.util.Log;

import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.fyber.inneractive.sdk.external.InneractiveUserConfig;
import com.fyber.inneractive.sdk.external.VideoContentListener;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.RVInstance;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;

class FyberRVInstance extends RVInstance {
    static final String TAG = "ZAD, FyberRVInstance";

    /**
     * One spot per instance, reused for every request and show.
     */
    InneractiveAdSpot mSpot;

    public FyberRVInstance(Adunit adunit, AdInstanceListener listener, AdunitGroup adUnitGroup) {
        super(adunit, listener, adUnitGroup);
        mSpot = InneractiveAdSpotManager.get().createSpot();
        InneractiveFullscreenUnitController controller = new InneractiveFullscreenUnitController();
        mSpot.addUnitController(controller);
        // Kept in a local so its listener can be set. Unlike the display listener, this one is
        // attached once here and serves every load.
        InneractiveFullscreenVideoContentController contentController = new InneractiveFullscreenVideoContentController();
        controller.addContentController(contentController);
        contentController.setEventsListener(new VideoContentListener() {
            @Override
            public void onPlayerError() {
                // Player errors are only logged; no open failure or close is reported from here.
                Log.i(TAG, "onPlayerError");
            }

            @Override
            public void onProgress(int totalDurationInMsec, int positionInMsec) {
                // Progress is only logged, for example total 30000 and position 15000 halfway
                // through a clip. The reward never depends on position.
                Log.i(TAG, "onProgress: total time = " + totalDurationInMsec + " position = " + positionInMsec);
            }

            @Override
            public void onCompleted() {
                Log.i(TAG, "onCompleted");
                // The reward comes only from this event. A video dismissed before completion
                // therefore yields onAdClosed without onAdRewarded.
                onAdRewarded();
            }
        });

        InneractiveAdSpot.RequestListener requestListener = new InneractiveAdSpot.RequestListener() {
            @Override
            public void onInneractiveFailedAdRequest(InneractiveAdSpot adSpot, InneractiveErrorCode errorCode) {
                Log.i(TAG, "Failed loading fullscreen ad! with error: " + errorCode);
                // The text of the SDK error code becomes the failure reason.
                onAdLoadFailed(errorCode.toString());
            }

            @Override
            public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot adSpot) {
                // Fyber has loaded an Ad and you can query it to get information about the unit / creative.
                InneractiveFullscreenUnitController fsUnitController = (InneractiveFullscreenUnitController) mSpot.getSelectedUnitController();
                // The cast relies on the selected controller being the full-screen one added
                // above. A new events listener is attached on each successful load.
                fsUnitController.setEventsListener(new InneractiveFullscreenAdEventsListener() {
                    @Override
                    public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
                        // Opened is reported on impression rather than when showImpl runs.
                        onAdOpened();
                    }

                    @Override
                    public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
                        // Qualified with the outer class because an unqualified call would resolve
                        // to this listener's own onAdClicked.
                        FyberRVInstance.this.onAdClicked();
                    }

                    // These three events produce no callback to the base class.
                    @Override
                    public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {

                    }

                    @Override
                    public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {

                    }

                    @Override
                    public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {

                    }

                    @Override
                    public void onAdDismissed(InneractiveAdSpot inneractiveAdSpot) {
                        onAdClosed();
                    }
                });
                // Reported after the events listener is attached, so a show that follows already
                // has its events routed.
                onAdLoadSucceed();
            }
        };
        mSpot.setRequestListener(requestListener);
    }

    @Override
    public boolean cacheImpl() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // adunit.id serves as the spot id. Exceptions from building or sending the
                    // request become a load failure.
                    InneractiveAdRequest request = new InneractiveAdRequest(adunit.id);
                    request.setUserParams(new InneractiveUserConfig());
                    request.setMuteVideo(true);
                    mSpot.requestAd(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    onAdLoadFailed(e.getLocalizedMessage());
                }
            }
        });
        // True only means the request was handed off; the outcome arrives through the callbacks.
        return true;
    }

    /**
     * Nothing is released; the spot and its controllers persist for the next cacheImpl.
     */
    @Override
    public void releaseAd() {

    }

    @Override
    public boolean showImpl() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the spot is not ready, nothing is shown and the open fails.
                    if (mSpot.isReady()) {
                        InneractiveFullscreenUnitController fsUnitController = (InneractiveFullscreenUnitController) mSpot.getSelectedUnitController();
                        fsUnitController.show(AdManager.getInstance().getActivity());
                    } else {
                        onAdOpenFailed("spot not ready");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception from the cast or from show is reported as an open failure with
                    // its message.
                    onAdOpenFailed(e.getLocalizedMessage());
                }
            }
        });
        return true;
    }
}
