/*
 * Groups the ad instances built from one configured ad unit group for a placement, and relays
 * their load and show events back to that placement. The constructor creates an instance per ad
 * unit according to the placement's ad type. Bidding units go to the placement's bid group, and
 * the rest are kept in adInstanceList. create chooses bidding, sequential or plain grouping from
 * the unit group's flags. cache asks each listed instance to load unless the placement rejects it
 * or already holds it, and the listener callbacks pass successes, closes and failed opens to the
 * placement.
 */
package com.velsavan.ad.model.bo;

import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;
import com.velsavan.ad.partner.AdInstanceCreator;

import java.util.ArrayList;
import java.util.List;

public class AdInstanceGroup implements AdInstanceListener {
    private static final String TAG = "ZAD:AdInstanceGroup ->";

    public String name;
    public AdunitGroup adunitGroup;

    /**
     * Holds only non-bidding instances whose creation succeeded. Bidding instances are registered
     * with the placement's bid group instead.
     */
    public List<AdInstance> adInstanceList = new ArrayList<>();
    /**
     * Assigned before the constructor's early return, so it is set even when the unit group is
     * null.
     */
    private Placement placement;

    /**
     * A null group leaves name, adunitGroup and the list empty. create never passes null, because
     * it returns null first.
     */
    public AdInstanceGroup(Placement placement, AdunitGroup adunitGroup){
        this.placement = placement;

        if (null == adunitGroup) {
            return;
        }

        this.name = adunitGroup.name;
        this.adunitGroup = adunitGroup;

        for (final Adunit adunit : adunitGroup.adunits) {
            final AdInstance adInstance = createAdInstanceBy(placement.getAdType(), adunit);
            if (null == adInstance) {
                LogTool.e(TAG, "AdInstanceGroup, Failed to create ad instance by adunit: " +
                        adunit.partner + ":" + adunit.id);
            } else {
                adInstance.initWithAdInstanceGroup(this);
                if (adunit.isBidding) {
                    // register bidding instance to the placement.getAdBidInstanceGroup()
                    getPlacement().getAdBidInstanceGroup().registerBidInstance(adInstance);
                    LogTool.e(TAG, "AdInstanceGroup, register bidding instance on ad unit: " +
                            adunit.partner + ":" + adunit.id + " to placement.getAdBidInstanceGroup()");
                } else {
                    this.adInstanceList.add(adInstance);
                }
            }
        }
    }

    /**
     * Order matters here. The bidding flag is checked before the empty-units check, so a bidding
     * group with no units still goes to BidInstanceGroup.create. Otherwise, null or empty units
     * give null, and isSequentialCache picks AdInstanceGroupSequential over this class.
     */
    public static AdInstanceGroup create(Placement placement, AdunitGroup adunitGroup) {
        if (adunitGroup == null) {
            return null;
        }

        if (adunitGroup.isBiddingGroup) {
            return BidInstanceGroup.create(placement, adunitGroup);
        }

        if (adunitGroup.adunits == null || adunitGroup.adunits.isEmpty()) {
            return null;
        }

        AdInstanceGroup instanceGroup;
        if (adunitGroup.isSequentialCache) {
            instanceGroup = new AdInstanceGroupSequential(placement, adunitGroup);
        }
        else {
            // create normal AdInstanceGroup instance
            instanceGroup = new AdInstanceGroup(placement, adunitGroup);
        }
        return instanceGroup;
    }

    /**
     * The log line reads adunitGroup.name before the empty check, so the group must have been
     * built from a non-null AdunitGroup.
     */
    public void cache() {
        String message = "AdInstanceGroup " +
                placement.getAdType() + ", " + placement.getSlot() +
                ", " + adunitGroup.name + " start cache...";
        com.velsavan.core.LogTool.i(TAG, message + ",    isSequentialCache : " + adunitGroup.isSequentialCache);
        if (adInstanceList == null || adInstanceList.isEmpty()) {
            return;
        }

        cacheAllInstance();
    }

    /**
     * Starts loading every eligible instance in one pass, skipping those the placement deems
     * uncacheable or already holds. The sequential subclass replaces this with a one-at-a-time
     * chain.
     */
    public void cacheAllInstance() {
        for (AdInstance adInstance : adInstanceList) {
            if (!getPlacement().checkAdInstanceCacheable(adInstance)) {
                LogTool.e("ZAD:", "checkAdInstanceCacheable failed, skip adinstance: " + adInstance.adunit.partner + " : " + adInstance.adunit.id);
                continue;
            }

            if (getPlacement().hasCachedAdInstance(adInstance)) {
                LogTool.e("ZAD:", "hasCachedAdInstance, skip adinstance: " + adInstance.adunit.partner + " : " + adInstance.adunit.id);
                continue;
            }

            adInstance.checkAndCache();
        }
    }

    /**
     * Dispatches on the placement's ad type string, and banners get no unit group argument. An
     * unknown type returns null, which the constructor logs and skips.
     */
    public AdInstance createAdInstanceBy(String adType, Adunit adunit) {
        AdInstance adInstance;

        if ("appOpen".equals(adType)) {
            adInstance = AdInstanceCreator.createAppOpen(adunit, this, adunitGroup);
        } else if ("interstitial".equals(adType)) {
            adInstance = AdInstanceCreator.createInterstitial(adunit, this, adunitGroup);
        } else if ("rewardedVideo".equals(adType)) {
            adInstance = AdInstanceCreator.createRewardedVideo(adunit, this, adunitGroup);
        } else if ("banner".equals(adType)) {
            adInstance = AdInstanceCreator.createBanner(adunit, this);
        } else {
            LogTool.e(TAG, "Failed to createAdInstanceBy: " + adunit.partner + ":" + adunit.id);
            return null;
        }

        return adInstance;
    }

    @Override
    public void onAdClicked(AdInstance adInstance) {

    }

    /**
     * After a shown ad closes, its status is reset and the placement recaches without waiting for
     * its load interval.
     */
    @Override
    public void onAdClosed(AdInstance adInstance) {
        adInstance.resetAdStatus();
        placement.cacheWithoutLoadInterval();
    }

    @Override
    public void onAdLoadFailed(AdInstance adInstance, AdError adError) {
        com.velsavan.core.LogTool.d(TAG, "onAdLoadFailed: slot-group: %s:%s - instance: %s:%s errorMessage: %s",
                placement.getSlot(), getName(), adInstance.adunit.partner, adInstance.adunit.id, adError.getErrorMessage());
    }

    @Override
    public void onAdLoadSucceed(AdInstance adInstance) {
        placement.addAdInstance(adInstance);
    }

    @Override
    public void onAdOpened(AdInstance adInstance) {

    }

    @Override
    public void onAdOpenFailed(AdInstance instance, String error) {
        placement.removeInstance(instance);
    }

    @Override
    public void onAdRewarded(AdInstance adInstance) {

    }

    public Placement getPlacement() {
        return placement;
    }

    public String getName() {
        return name;
    }

    /**
     * Subclasses override these flags to true. getDebugTitle reads both of them.
     */
    public boolean isBiddingGroup() { return false; }

    public boolean isSequentialGroup() { return false; }

    /**
     * For example, this gives "groupA - S - 2 loaded" for a sequential group, since the sequential
     * flag is tested first. The count is the placement's cached count, not this group's own.
     */
    public String getDebugTitle() {
        String title = isSequentialGroup() ? "S" : isBiddingGroup() ? "B" : "P";
        return String.format("%s - %s - %d loaded", this.getName(),
                title, this.getPlacement().getCachedCount());
    }
}
