/*
 * Manages the life of one loaded ad: caching it, reporting the load result, showing it, and
 * reporting open, close, click, reward and revenue events. checkAndCache runs its guards and then
 * calls the subclass's checkAndCacheImpl. cache() resets state, marks the instance as loading,
 * calls cacheImpl and starts a load timeout. Subclasses report outcomes through the on* callbacks,
 * which are posted to the ad worker handler; they update shared flags, send trackers, and notify
 * the listener and the parent placement's manager. show() calls showImpl, records the slot and
 * starts an open timeout for full-screen types. The timeout protectors run on the same handler and
 * read the same isLoading, startCacheTime and isAdOpened state.
 */
package com.velsavan.ad.model.bo;

import android.text.TextUtils;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.common.AdConstant;
import com.velsavan.ad.common.FormatTool;
import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.manager.AdCacheLimitation;
import com.velsavan.ad.manager.AdPartnerManager;
import com.velsavan.ad.manager.FloorsManager;
import com.velsavan.ad.manager.loader.floors.AdFloorUnit;
import com.velsavan.ad.message.ActivityResumedMessage;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;
import com.velsavan.ad.tracking.AdRevenueTracker;
import com.velsavan.ad.tracking.AdTracker;
import com.velsavan.tracking.manager.TKManager;
import com.velsavan.tracking.message.AdRevenuePaidMessage;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Natural ordering puts the higher eCPM first, so a sorted list starts with the best-paying
 * instance.
 */
public abstract class AdInstance implements Comparable<AdInstance> {

    /**
     * Load timeout in seconds, used when the configured value is outside 5 to 50 seconds.
     */
    public static final float AD_LOAD_TIME_OUT_DEFAULT = 10;

    private static final String TAG = "ZAD => AdInstance";

    public Adunit adunit;
    /**
     * Set by the three-argument constructor or by initWithAdInstanceGroup; while it is null,
     * handleLoadingTimeOut starts no load timeout.
     */
    private AdunitGroup adunitGroup;

    /**
     * Only initWithAdInstanceGroup assigns this, and getParentPlacement dereferences it, so it
     * must be set before show or the open and close callbacks run.
     */
    private AdInstanceGroup adInstanceGroup;

    /**
     * Non-null from a successful show until close, open failure, failed show or reset; isShowing
     * is simply this null check.
     */
    public AdShowInfo adShowInfo;

    /**
     * Epoch milliseconds of the last load success; 0 means no load has succeeded, which isExpired
     * checks.
     */
    public long loadedTime = 0;
    /**
     * Epoch milliseconds of the last successful show, used for the elapsed_time property on click,
     * close, reward and open-failure trackers.
     */
    public long showTime = 0;
    /**
     * Epoch milliseconds when cache() began, used for load duration and by the load timeout.
     */
    public long startCacheTime = 0;

    /**
     * True from cache() until success, failure or timeout; cacheFailed ignores calls while it is
     * false.
     */
    public boolean isLoading = false;
    public boolean isLoaded = false;

    public AdInstanceListener listener;

    /**
     * At most one live load timer per instance, because each new one cancels the previous one
     * first.
     */
    public LoadTimeoutProtector adLoadTimeoutProtector;
    public OpenTimeoutProtector adOpenTimeoutProtector;

    /**
     * Set by onAdOpened and cleared at show start and on close; onAdClosed acts only while it is
     * true, and the open timeout fires only while it is false.
     */
    private boolean isAdOpened = false;

    public AdInstance(Adunit adunit, AdInstanceListener listener) {
        this.adunit = adunit;
        this.listener = listener;
    }

    public AdInstance(Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup) {
        this.adunit = adunit;
        this.adunitGroup = adunitGroup;
        this.listener = listener;
    }

    /**
     * For example, 5.0 against 3.0 gives a positive difference and returns -1, so this instance
     * sorts first. Equal eCPMs fall back to partner string order. getEcpm can change after floors
     * or mediation data arrive, so the order can differ between sorts.
     */
    @Override
    public int compareTo(AdInstance other) {
        if(getEcpm() - other.getEcpm() < 0){
            return 1;
        }else if(getEcpm() - other.getEcpm() > 0){
            return -1;
        }else{
            return adunit.partner.compareTo(other.adunit.partner);
        }
    }

    /**
     * Default for instances that do not bid: after 1000 ms on the worker handler it answers with
     * an empty bid response, so a caller waiting for responses still completes.
     */
    public void bidWithResponseCallback (AdBidResponseCallback responseCallback) {
        LogTool.e(TAG, "AdInstance, bidWithResponseCallback should not be called!");
        AdManager.getInstance().getAdWorkerHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (responseCallback != null) {
                    responseCallback.onResponse(AdBidResponse.createEmptyBidResponse());
                }
            }
        }, 1000);

    }


    /**
     * Resetting first releases any earlier ad and cancels old timers. isLoading and startCacheTime
     * are set before cacheImpl, so a callback that cacheImpl fires at once sees the loading state.
     * Only a true result counts toward the partner's cache limit. If cacheImpl throws, the result
     * stays false but the timeout is still started, and because isLoading stays true, that timeout
     * later reports the failure.
     */
    public boolean cache() {
        resetAdStatus();
        isLoading = true;
        startCacheTime = Calendar.getInstance().getTimeInMillis();
        com.velsavan.core.LogTool.d("ZAD:", "AdInstance start caching : " + adunit.partner + ", " + adunit.id);
        boolean result = false;
        try {
            result = cacheImpl();
            if(result) {
                AdCacheLimitation.getInstance().recordAdCache(adunit.partner);
            }
        }catch (Throwable e){
            LogTool.e(TAG, e.getMessage());
        }
        handleLoadingTimeOut();
        return result;
    }

    /**
     * Clearing isLoading here means a second failure report for the same load, such as the timeout
     * firing after the partner's own error, is dropped by the guard above.
     */
    public void cacheFailed(AdError error) {
        if(! isLoading){
            com.velsavan.core.LogTool.e("ZAD:", "adinstance %s:%s is not in loading state, skip handling cache failed.", adunit.partner, adunit.id);
            return;
        }
        isLoading = false;
        isLoaded = false;
        if (listener != null) {
            listener.onAdLoadFailed(this, error);
        } else {
            LogTool.e("ZAD:", "Cache ad failed, because adunit - " + adunit.partner + " : " + adunit.id + ", has no adListener with adInstance when caching.");
        }
    }

    /**
     * Default bid-response path: loads nothing and reports false.
     */
    public boolean cacheWithBidResponse(AdBidResponse response) {
        LogTool.e(TAG, "AdInstance, cacheWithBidResponse: this function should not be called!");
        return false;
    }

    /**
     * A true return counts as a started cache in cache(); the outcome arrives later through
     * onAdLoadSucceed or onAdLoadFailed.
     */
    public abstract boolean cacheImpl();

    /**
     * Called by checkAndCache only after all its guards have passed.
     */
    public abstract void checkAndCacheImpl();

    /**
     * Used as the prefix of every tracker event name; show compares it with "interstitial",
     * "rewardedVideo" and "appOpen" to decide whether to start an open timeout.
     */
    public abstract String getAdType();

    public AdTracker generateInstanceTracker(String eventName) {
        return new AdTracker(eventName).addProperty("adType", getAdType()).setAdInstance(this);
    }

    /**
     * Load duration in seconds, for example startCacheTime 1000 and loadedTime 3500 give 2.5.
     */
    public double getCacheDuration() {
        return (loadedTime - startCacheTime) / 1000.0;
    }

    /**
     * With mediation info, revenue is treated as per impression and scaled to per mille, so 0.0042
     * becomes 4.2. Otherwise a floor unit from the floors manager takes precedence, and the ad
     * unit's configured eCPM is the last fallback.
     */
    public float getEcpm(){
        // 无论是哪个adinstance, 当前获取到的填充价格都会被优先
        float ecpm;
        if(isMediationInstance() && getMediationInfo() != null){
            ecpm = (float)(getMediationInfo().getRevenue() * 1000);
        }else{
            FloorsManager flMgr = AdManager.getInstance().getPartnerManager().getFloorsManager();
            if (flMgr != null) {
                AdFloorUnit floor = flMgr.getFloorUnit(this);
                if (floor != null) {
                    return (float) floor.ecpm;
                }
            }
            ecpm = (float)adunit.ecpm;
        }
        return ecpm;
    }

    /**
     * Default has no mediation data; getEcpm and toString both read this.
     */
    public AdMediationInstanceInfo getMediationInfo() {
        return null;
    }

    public abstract boolean isReady();

    /**
     * Throws if initWithAdInstanceGroup has not been called.
     */
    public Placement getParentPlacement() {
       return adInstanceGroup.getPlacement();
    }

    public AdPartnerManager getPartnerManager() {
        return AdManager.getInstance().getPartnerManager();
    }


    /**
     * Seconds since the last show, floored at 0; with showTime still 0 the result is the seconds
     * since the epoch.
     */
    public long getSecondsToLastShow() {
        return Math.max((Calendar.getInstance().getTimeInMillis() - showTime) / 1000, 0);
    }

    public long getValidityPeriod() {
        return AdConstant.AD_VALIDITY_PERIOD_DEFAULT;
    }

    /**
     * Skipped for instances with no ad unit group and for mediation instances. The old protector
     * is cancelled so only the newest timer can fail the load. The group's timeout is clamped by
     * the LoadTimeoutProtector constructor.
     */
    public void handleLoadingTimeOut() {
        if (adunitGroup == null) return;
        if(isMediationInstance()) return;
        if(adLoadTimeoutProtector != null) adLoadTimeoutProtector.cancel();
        adLoadTimeoutProtector = new LoadTimeoutProtector(adunitGroup.adLoadTimeOutSec);
    }

    /**
     * Also replaces adunitGroup with the group's own, so the load timeout uses the group's
     * setting.
     */
    public void initWithAdInstanceGroup(AdInstanceGroup adInstanceGroup){
        this.adInstanceGroup = adInstanceGroup;
        adunitGroup = adInstanceGroup.adunitGroup;
    }

    /**
     * The millisecond age is compared directly with getValidityPeriod, so overrides must return
     * milliseconds. An ad that never loaded is never expired.
     */
    public boolean isExpired() {
        return loadedTime > 0 && isLoaded && (Calendar.getInstance().getTimeInMillis() - loadedTime) > getValidityPeriod();
    }

    public boolean isLoading() {
        return isLoading;
    }

    public boolean isMediationInstance() {
        return false;
    }

    public boolean isRewarded() {
        return false;
    }

    public boolean isShowing() {
        return adShowInfo != null;
    }

    /**
     * EventBus delivers this on the main thread. If the resumed activity is the manager's current
     * one, onAdClosed runs 3000 ms later as a fallback; it does nothing if the close was already
     * handled or the ad never opened, because of the isAdOpened guard.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActivityResumed(ActivityResumedMessage message) {
        if (message.getActivity() == AdManager.getInstance().getActivity()) {
            com.velsavan.core.LogTool.i(TAG, "activity: " + message.getActivity().getClass().getName() + " resumed. handle onAdClosed callback after 3000ms delay.");
            AdManager.getInstance().getAdWorkerHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    com.velsavan.core.LogTool.i(TAG, "onAdClosed is going to be triggered by onActivityResumed callback after 3000ms wait.");
                    onAdClosed();
                }
            }, 3000);

        }
    }

    /**
     * elapsed_time is measured from showTime; the tracker and listener run on the ad worker
     * thread.
     */
    public void onAdClicked() {
        runOnAdThread(new Runnable() {
            @Override
            public void run() {
                com.velsavan.core.LogTool.i("ZAD:", "-- onAdClicked %s : %s, %s, %s.", getAdType(), adShowInfo == null ? "" : adShowInfo.slot, adShowInfo == null ? "" : adShowInfo.customParams, toString());
                AdTracker tracker = generateInstanceTracker(getAdType() + "_clicked");
                if (tracker != null) {
                    tracker.addProperty("elapsed_time", getSecondsToLastShow()).send();
                }
                if (listener != null) {
                    listener.onAdClicked(AdInstance.this);
                }
            }
        });
    }

    /**
     * The isAdOpened guard makes a close count only once per open, even when both the partner
     * callback and the activity-resume fallback arrive. Slot and custom params are read before
     * adShowInfo is cleared so they can still be passed to the placement manager.
     */
    public void onAdClosed() {
        runOnAdThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(isAdOpened){
                        String slot = adShowInfo == null ? "" : adShowInfo.slot;
                        String customParams = adShowInfo == null ? "" : adShowInfo.customParams;
                        boolean is_rewarded = isRewarded();
                        com.velsavan.core.LogTool.i("ZAD:", "-- onAdClosed %s : %s, %s, is_rewarded : %b, %s.", getAdType(), slot, customParams, is_rewarded, toString());
                        AdTracker tracker = generateInstanceTracker(getAdType() + "_closed");
                        if (tracker != null) {
                            tracker.addProperty("is_rewarded", isRewarded()).addProperty("elapsed_time", getSecondsToLastShow()).send();
                        }
                        adShowInfo = null;
                        // Clearing the flag before notifying also makes any pending open timeout a
                        // no-op.
                        isAdOpened = false;
                        if (adOpenTimeoutProtector != null) {
                            adOpenTimeoutProtector.cancel();
                        }
                        Placement placement = getParentPlacement();
                        if (placement != null && placement.getPlacementManager() != null) {
                            placement.getPlacementManager().notifyAdClosed(slot, customParams, is_rewarded);
                        }
                        if (listener != null) {
                            listener.onAdClosed(AdInstance.this);
                        }
                    }
                } catch (Exception ex) {
                    LogTool.e(TAG, ex.getMessage());
                }

            }
        });
    }

    /**
     * Error code 1002 marks a failure reported by the partner. With a listener, cacheFailed
     * applies its loading-state guard; without one, only the flags are cleared.
     */
    public void onAdLoadFailed(final String error) {
        runOnAdThread(new Runnable() {
            @Override
            public void run() {
                if (adLoadTimeoutProtector != null) {
                    adLoadTimeoutProtector.cancel();
                }
                com.velsavan.core.LogTool.i(TAG, String.format("-- onAdLoadFailed %s in %ss : %s, %s", getAdType(), FormatTool.twoPointFormat.format((Calendar.getInstance().getTimeInMillis() - startCacheTime) / 1000.0), error, AdInstance.this.toString()));
                if (listener != null) {
                    cacheFailed(AdError.zadCacheError(1002, error));
                } else {
                    isLoading = false;
                    isLoaded = false;
                }
            }
        });
    }

    /**
     * A repeated success callback is ignored once isLoaded is set. The timer is cancelled before
     * the flags change, so it cannot report a failure for a load that succeeded.
     */
    public void onAdLoadSucceed() {
        runOnAdThread(new Runnable() {
            @Override
            public void run() {
                if(isLoaded){
                    return;
                }else{
                    if (adLoadTimeoutProtector != null) {
                        adLoadTimeoutProtector.cancel();
                    }
                    loadedTime = Calendar.getInstance().getTimeInMillis();
                    isLoaded = true;
                    isLoading = false;
                    com.velsavan.core.LogTool.i(TAG, String.format("-- onAdLoadSucceed %s in %ss, %s", getAdType(), FormatTool.twoPointFormat.format(getCacheDuration()), AdInstance.this.toString()));
                    onAdLoadedNotifyListener();
                }

            }
        });
    }

    /**
     * Clears isLoaded as well as the show info, and cancels the open timer so it cannot report a
     * second time. The placement manager hears of the failure before the listener does.
     */
    public void onAdOpenFailed(final String error) {
        runOnAdThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String slot = adShowInfo == null ? "" : adShowInfo.slot;
                    String customParams = adShowInfo == null ? "" : adShowInfo.customParams;
                    com.velsavan.core.LogTool.i("ZAD:", String.format("-- onAdOpenFailed %s : %s, %s, %s, %s.", getAdType(), slot, customParams, error, toString()));
                    AdTracker tracker = generateInstanceTracker(getAdType() + "_open_failed");
                    if (tracker != null) {
                        tracker.addProperty("errorMessage", TextUtils.isEmpty(error) ? "" : error).addProperty("elapsed_time", getSecondsToLastShow()).send();
                    }
                    adShowInfo = null;
                    isLoaded = false;
                    if (adOpenTimeoutProtector != null) {
                        adOpenTimeoutProtector.cancel();
                    }
                    Placement placement = getParentPlacement();
                    if (placement != null && placement.getPlacementManager() != null) {
                        placement.getPlacementManager().notifyAdOpenFailed(slot, customParams);
                    }
                    if (listener != null) {
                        listener.onAdOpenFailed(AdInstance.this, error);
                    }
                } catch (Exception ex) {
                    LogTool.e(TAG, ex.getMessage());
                }
            }
        });
    }

    /**
     * Setting isAdOpened enables later close handling and turns any pending open timeout into a
     * no-op, even before the cancel below.
     */
    public void onAdOpened() {
        runOnAdThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String slot = adShowInfo == null ? "" : adShowInfo.slot;
                    String customParams = adShowInfo == null ? "" : adShowInfo.customParams;
                    com.velsavan.core.LogTool.i("ZAD:", String.format("-- onAdOpened %s : %s, %s, %s.", getAdType(), slot, customParams, toString()));
                    AdTracker tracker = generateInstanceTracker(getAdType() + "_opened");
                    if (tracker != null) {
                        tracker.send();
                    }
                    isAdOpened = true;
                    if (adOpenTimeoutProtector != null) {
                        adOpenTimeoutProtector.cancel();
                    }
                    Placement placement = getParentPlacement();
                    if (placement != null && placement.getPlacementManager() != null) {
                        placement.getPlacementManager().notifyAdOpened(slot, customParams);
                    }
                    if (listener != null) {
                        listener.onAdOpened(AdInstance.this);
                    }
                } catch (Exception ex) {
                    LogTool.e(TAG, ex.getMessage());
                }
            }
        });
    }

    /**
     * The log line runs on the calling thread. The revenue tracker and the AdRevenuePaidMessage
     * post run on the ad worker thread, and dailyRevenueBefore is read at that later moment.
     */
    public void onAdRevenuePaid(final double revenue) {
        com.velsavan.core.LogTool.i("ZAD:", "-- onAdRevenuePaid %s : %s, %s, %s, %f.", getAdType(), adShowInfo == null ? "" : adShowInfo.slot, adShowInfo == null ? "" : adShowInfo.customParams, AdInstance.this.toString(), revenue);
        runOnAdThread(new Runnable() {

            @Override
            public void run() {
                AdRevenueTracker adRevenueTracker = new AdRevenueTracker(getAdType(), AdManager.getInstance().getContext());
                adRevenueTracker.setRevenue(revenue).addProperty("dailyRevenueBefore", TKManager.getInstance().getUAC25Recorder().getTodayAdRevenue()).addProperty("adType", getAdType()).setAdInstance(AdInstance.this).send();
                EventBus.getDefault().post(new AdRevenuePaidMessage(revenue));
            }

        });

    }

    /**
     * is_rewarded comes from isRewarded, which is false unless a subclass overrides it.
     */
    public void onAdRewarded() {
        runOnAdThread(new Runnable() {
            @Override
            public void run() {
                com.velsavan.core.LogTool.i("ZAD:", String.format("-- onAdRewarded %s : %s, %s, %s.", getAdType(), adShowInfo == null ? "" : adShowInfo.slot, adShowInfo == null ? "" : adShowInfo.customParams, toString()));
                AdTracker tracker = generateInstanceTracker(getAdType() + "_rewarded");
                if (tracker != null) {
                    tracker.addProperty("is_rewarded", isRewarded()).addProperty("elapsed_time", getSecondsToLastShow()).send();
                }
                if (listener != null) {
                    listener.onAdRewarded(AdInstance.this);
                }
            }
        });
    }

    /**
     * Cancelling a protector only clears its flag; its scheduled runnable still runs but does
     * nothing. releaseAd runs last so the subclass drops the partner's ad object after the state
     * is cleared.
     */
    public void resetAdStatus() {
        isLoading = false;
        isLoaded = false;
        adShowInfo = null;
        if (adLoadTimeoutProtector != null) {
            adLoadTimeoutProtector.cancel();
        }
        if (adOpenTimeoutProtector != null) {
            adOpenTimeoutProtector.cancel();
        }
        releaseAd();
    }

    public abstract void releaseAd();

    /**
     * All lifecycle callbacks go through this one handler, so their state changes happen one after
     * another on that thread.
     */
    public void runOnAdThread(Runnable runnable) {
        AdManager.getInstance().getAdWorkerHandler().post(runnable);
    }

    /**
     * Needs AdManager to hold a current activity.
     */
    public void runOnUiThread(Runnable runnable){
        AdManager.getInstance().getActivity().runOnUiThread(runnable);
    }

    /**
     * Returns true only when showImpl reports success and tracking completes. Every failure path
     * goes through notifyShowFailed, which tells the listener and then resets and releases the ad,
     * so a failed show needs a fresh cache.
     */
    public boolean show(String slot, String customParams) {
        if (!isReady()) {
            com.velsavan.core.LogTool.i(TAG, String.format("Show ad %s failed because %s - %s is not ready", slot, adunit.partner, adunit.id));
            adShowInfo = null;
            notifyShowFailed("not_ready");
            return false;
        }

        boolean result = false;
        try {
            // Cleared before showImpl so the open timeout and close handling start from a
            // not-opened state for this show.
            isAdOpened = false;
            result = showImpl();
            if (!result) {
                notifyShowFailed("show_impl_false");
                return false;
            }
            com.velsavan.core.LogTool.i("ZAD:", "Ad show - slot : " + slot + ", customParams : " + customParams);
            // Recorded only after showImpl succeeds, so isShowing stays false for a show that
            // never started.
            adShowInfo = new AdShowInfo(slot, customParams, Calendar.getInstance().getTimeInMillis());
            // Only full-screen types get an open timeout; result is true here, so the new
            // protector is always active.
            if (getAdType().equals("interstitial") || getAdType().equals("rewardedVideo") || getAdType().equals("appOpen")) {
                if (adOpenTimeoutProtector != null) {
                    adOpenTimeoutProtector.cancel();
                }
                adOpenTimeoutProtector = new OpenTimeoutProtector(result);
            }
            showTime = Calendar.getInstance().getTimeInMillis();
            // getParentPlacement throws if no group was attached; that exception goes to the catch
            // below and turns the show into a failure.
            new AdTracker(getAdType() + "_show").addProperty("result", result).addProperty("adType", getAdType()).addProperty("placementSlot", getParentPlacement().getSlot()).addProperty("adInstanceSet", getParentPlacement().getAdInstanceArray()).setAdInstance(this).send();
            return true;
        } catch (Exception e) {
            adShowInfo = null;
            new AdTracker(getAdType() + "_open_failed_exception").addProperty("message", e.getLocalizedMessage()).setAdInstance(this).send();
            notifyShowFailed(e.getLocalizedMessage());
            return false;
        }
    }

    public abstract boolean showImpl();

    @Override
    public String toString() {
        // Calls getEcpm, so printing an instance may query the floors manager.
        return "AdInstance{" +
                "adunit=" + adunit +
                ", ecpm=" + getEcpm() +
                ", loadedTime=" + FormatTool.formatDate(loadedTime) +
                ", mediationInfo=" + getMediationInfo() +
                '}';
    }

    /**
     * The listener is told first; resetAdStatus then clears state and releases the ad.
     */
    private void notifyShowFailed(String error) {
        if (listener != null) {
            listener.onAdOpenFailed(this, error);
        }
        resetAdStatus();
    }

    private void onAdLoadedNotifyListener() {

        if (listener != null) {
            listener.onAdLoadSucceed(this);
        }

    }

    /**
     * Returns null when the ad is already ready, in which case the listener is told at once as a
     * load success, and also when checkAndCacheImpl was started. The error codes are 0 for
     * loading, 1 for showing, 2 for a disabled partner and 3 for the partner's cache limit.
     * Readiness is checked first, so a loaded ad never reaches the other guards.
     */
    public AdError checkAndCache() {
        if (isReady()) {
            onAdLoadedNotifyListener();
            return null;
        }
        if (isLoading()) {
            String msg = "Cache ad failed, because adunit isLoading. - " + getAdType() + "[" + adunit.partner + "] : " + adunit.id;
            LogTool.e("ZAD:", msg);
            return AdError.zadCacheError(0, msg);
        }
        if (isShowing()) {
            String msg = "Cache ad failed, because adunit isShowing. - " + getAdType() + "[" + adunit.partner + "] : " + adunit.id;
            LogTool.e("ZAD:", msg);
            return AdError.zadCacheError(1, msg);
        }
        if (!getPartnerManager().isPartnerEnabled(adunit.partner)) {
            String msg = "Cache ad failed, because adunit partner is not enabled. - " + getAdType() + "[" + adunit.partner + "] : " + adunit.id;
            LogTool.e("ZAD:", msg);
            return AdError.zadCacheError(2, msg);
        }
        if (!AdCacheLimitation.getInstance().isNewCacheAvailable(adunit.partner)) {
            return AdError.zadCacheError(3, "Cache ad failed, because adunit partner cache count over limitation. - " + getAdType() + "[" + adunit.partner + "] : " + adunit.id);
        }
        // Bidding units are only logged here; they take the same checkAndCacheImpl path.
        if(adunit.isBidding){
            LogTool.e(TAG, "##### Loading bidding : " + adunit.id  + ", isLoaded : " + isLoaded);
        }
        checkAndCacheImpl();
        return null;
    }

    // Fails the pending load when it has not finished within the timeout.
    public class LoadTimeoutProtector {
        /**
         * A constructor argument outside 5 to 50 seconds keeps this default: 3 gives 10 and 30
         * stays 30.
         */
        public float timeOutSec = AD_LOAD_TIME_OUT_DEFAULT;
        public boolean active = true;

        /**
         * The timer starts in the constructor. When it fires, the load fails with code 5 only if
         * this protector is still active, the instance is still loading and the clock is past
         * startCacheTime; 7.5 seconds gives a 7500 ms delay.
         */
        public LoadTimeoutProtector(float timeoutSec) {
            if (timeoutSec >= 5 && timeoutSec <= 50) {
                timeOutSec = timeoutSec;
            }
            AdManager.getInstance().getAdWorkerHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (active && Calendar.getInstance().getTimeInMillis() > startCacheTime && isLoading) {
                        String msg = "Cache ad failed, because adunit - " + adunit.partner + " : " + adunit.id + " loading time out " + FormatTool.twoPointFormat.format((Calendar.getInstance().getTimeInMillis() - startCacheTime) / 1000.0) + " > " + timeOutSec + "s.";
                        LogTool.e("ZAD:", msg);
                        cacheFailed(AdError.zadCacheError(5, msg));
                    }
                }
            }, (long)(timeOutSec * 1000));
        }

        /**
         * The posted runnable is not removed; it runs later and sees active as false.
         */
        public void cancel() {
            active = false;
        }
    }

    // Reports an open failure when the shown ad has not opened within 20 seconds.
    public class OpenTimeoutProtector {
        /**
         * False when built with false; in that case no timer is scheduled.
         */
        public boolean active;


        /**
         * When the timer fires and the ad has not opened, it goes through onAdOpenFailed, which
         * clears the show info and isLoaded and notifies the placement manager and the listener.
         */
        public OpenTimeoutProtector(boolean active) {
            this.active = active;
            if (!active) return ;
            AdManager.getInstance().getAdWorkerHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (OpenTimeoutProtector.this.active && !isAdOpened) {
                        onAdOpenFailed("time_out");
                    }
                }
            }, 20000);
        }

        public void cancel() {
            active = false;
        }
    }
}
