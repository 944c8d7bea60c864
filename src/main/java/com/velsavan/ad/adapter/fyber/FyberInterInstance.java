/*
 * Wraps one Fyber full-screen video spot behind the InterInstance lifecycle. The constructor
 * builds the spot once, adds a full-screen unit controller and a video content controller to it,
 * and registers a request listener that serves every later load. cacheImpl sends a muted request
 * for adunit.id, and the listener answers with onAdLoadSucceed or onAdLoadFailed. On success it
 * also attaches the display listener that reports open, click and close. showImpl then shows the
 * loaded unit in the activity held by AdManager.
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
import com.velsavan.ad.AdManager;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.InterInstance;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;

class FyberInterInstance extends InterInstance {
    static final String TAG = "ZAD, FyberInterInstance";

    /**
     * Created once per instance and reused for every request and show, so repeated cacheImpl calls
     * load into the same spot.
     */
    InneractiveAdSpot mSpot;

    public FyberInterInstance(Adunit adunit, AdInstanceListener listener, AdunitGroup adUnitGroup) {
        super(adunit, listener, adUnitGroup);
        mSpot = InneractiveAdSpotManager.get().createSpot();
        InneractiveFullscreenUnitController controller = new InneractiveFullscreenUnitController();
        mSpot.addUnitController(controller);
        controller.addContentController(new InneractiveFullscreenVideoContentController());
        // Set before any request, so the results of every cacheImpl call, including repeats, come
        // back through this one listener.
        InneractiveAdSpot.RequestListener requestListener = new InneractiveAdSpot.RequestListener() {
            @Override
            public void onInneractiveFailedAdRequest(InneractiveAdSpot adSpot, InneractiveErrorCode errorCode) {
                Log.i(TAG, "Failed loading fullscreen ad! with error: " + errorCode);
                // The text of the SDK error code becomes the failure reason passed to the base
                // class.
                onAdLoadFailed(errorCode.toString());
            }

            @Override
            public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot adSpot) {
                // Fyber has loaded an Ad and you can query it to get information about the unit / creative.
                InneractiveFullscreenUnitController fsUnitController = (InneractiveFullscreenUnitController) mSpot.getSelectedUnitController();
                // The cast relies on the selected controller being the full-screen one added in
                // the constructor. A fresh events listener is attached on each successful load.
                fsUnitController.setEventsListener(new InneractiveFullscreenAdEventsListener() {
                    @Override
                    public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
                        // An impression, not the showImpl call, is what counts as opened.
                        onAdOpened();
                    }

                    @Override
                    public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
                        // Qualified with the outer class because an unqualified call would resolve
                        // to this listener's own onAdClicked.
                        FyberInterInstance.this.onAdClicked();
                    }

                    // External-app, browser-close and error-state events produce no callback to
                    // the base class.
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
                // Reported only after the events listener is attached, so a show that follows this
                // callback already has its events routed.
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
                    // adunit.id serves as the spot id. Any exception while building or sending the
                    // request is reported as a load failure instead of escaping the task.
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
        // Returns true regardless; success or failure is reported only through the callbacks.
        return true;
    }

    /**
     * Nothing is released; the spot and its controllers stay with the instance for the next
     * cacheImpl.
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
                    // An exception from the cast or from show becomes an open failure carrying the
                    // exception's message.
                    onAdOpenFailed(e.getLocalizedMessage());
                }
            }
        });
        return true;
    }
}
