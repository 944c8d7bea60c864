/*
 * Loads a group's ad instances one after another instead of all at once. cacheAllInstance sorts
 * the list by the instances' natural order and starts at index 0. Each load success or failure
 * callback advances index and caches the next instance. The chain ends at the end of the list, or
 * when the placement rejects an instance. It also ends when a cache attempt fails with a code
 * other than 2 or 3, either of which sets index to the list size.
 */
package com.velsavan.ad.model.bo;

import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;

import java.security.InvalidParameterException;
import java.util.Collections;

public class AdInstanceGroupSequential extends AdInstanceGroup {
    private static final String TAG = "ZAD:AdInstanceGroupSequential ->";
    /**
     * Integer.MAX_VALUE means no chain has started, so cacheNextInSequential ignores callbacks
     * until cacheAllInstance resets index to 0. Setting index to the list size ends a chain.
     */
    private int index = Integer.MAX_VALUE;

    /**
     * The parent constructor runs first, so instances already exist when the flag is checked. A
     * group that is not sequential throws.
     */
    public AdInstanceGroupSequential(Placement placement, AdunitGroup adunitGroup) {
        super(placement, adunitGroup);

        if (!adunitGroup.isSequentialCache) {
            throw new InvalidParameterException("adunitGroup.isSequentialCache "
                    + "must be true for initializing AdInstanceGroupSequential");
        }
    }

    /*
        cache the instance at index; move on along the chain when it is already cached
        or its cache attempt fails with error code 2 or 3
     */
    private void cache(int index) {
        if (adInstanceList.size() <= index) {
            LogTool.e(TAG, "cache index out of range.");
            return;
        }
        AdInstance adInstance = adInstanceList.get(index);
        com.velsavan.core.LogTool.i(TAG, "    cache index : " + index +  ", "
                + adInstance.adunit.partner + ", " + adInstance.adunit.id);

        if (!getPlacement().checkAdInstanceCacheable(adInstance)) {
            com.velsavan.core.LogTool.e(TAG, "check ad instance cacheable in placement: %s failed.", getPlacement().getSlot());
            this.index = adInstanceList.size();
            return;
        }

        // If this ad is already cached in the placement, it doesn't need to be loaded again
        if (getPlacement().hasCachedAdInstance(adInstance)) {
            com.velsavan.core.LogTool.i(TAG, "adInstance %s:%s already loaded, skip this and proceed on the chain.",
                    adInstance.adunit.partner, adInstance.adunit.id);
            cacheNextInSequential();
            return;
        }

        // A null error means the load started. The chain then waits for the load callback to call
        // cacheNextInSequential.
        AdError adError = adInstance.checkAndCache();
        if (null == adError) {
            return;
        }
        com.velsavan.core.LogTool.i(TAG, adError.getErrorMessage());
        if (adError.getErrorCode() == 2 ||
                adError.getErrorCode() == 3) {
            cacheNextInSequential();
        } else {
            this.index = adInstanceList.size();
        }
    }

    /**
     * Advances index and caches the next instance, and does nothing once index passes the end. For
     * example, with 3 instances at index 2, index becomes 3 and the chain stops.
     */
    private void cacheNextInSequential() {
        if (index == Integer.MAX_VALUE) {
            return;
        }

        index++;

        if (index < adInstanceList.size()) {
            cache(index);
        }
    }


    /**
     * True while any instance in the group is mid-load. cacheAllInstance uses it to refuse to
     * start a second chain.
     */
    private boolean isLoading() {
        for (AdInstance inst : adInstanceList) {
            if (inst.isLoading()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void cacheAllInstance() {
        if (isLoading()) {
            LogTool.e(TAG, "AdInstanceGroupSequential " + getPlacement().getAdType() + "-" + getPlacement().getSlot() +
                    " cache failed... because last cache is in loading.");
            return;
        }

        // Sorts adInstanceList in place using AdInstance's natural ordering, which fixes the order
        // the chain visits.
        Collections.sort(adInstanceList);
        index = 0;
        cache(index);
    }

    @Override
    public void onAdLoadFailed(AdInstance adInstance, AdError adError) {
        super.onAdLoadFailed(adInstance, adError);

        cacheNextInSequential();
    }

    @Override
    public void onAdLoadSucceed(AdInstance adInstance) {
        super.onAdLoadSucceed(adInstance);

        cacheNextInSequential();
    }

    @Override
    public boolean isSequentialGroup() {
        return true;
    }

    @Override
    public String getDebugTitle() {
        // Appends loading state and the current index. An index of 2147483647 means no chain has
        // run yet.
        return String.format("%s - isLoading: %s index: %d", super.getDebugTitle(), String.valueOf(this.isLoading()), this.index);
    }
}
