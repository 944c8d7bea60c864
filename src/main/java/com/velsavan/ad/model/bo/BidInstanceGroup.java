/*
 * Bidding. A bidding adunit group is built like any group, but its bidding adunits join the
 * placement's bid group. On each cache the bid group asks every instance that is not loaded,
 * loading or showing for a bid; a successful bid wins and its instance loads with it, others
 * lose.
 */
package com.velsavan.ad.model.bo;

import com.velsavan.ad.model.po.AdunitGroup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BidInstanceGroup extends AdInstanceGroup {
    private static final String TAG = "ZAD:BidInstanceGroup ->";

    public final List<AdInstance> bidInstances = new CopyOnWriteArrayList<>();

    public BidInstanceGroup(Placement placement, AdunitGroup adunitGroup) {
        super(placement, adunitGroup);
    }

    public static AdInstanceGroup create(Placement placement, AdunitGroup adunitGroup) {
        return new BidInstanceGroup(placement, adunitGroup);
    }

    public void registerBidInstance(AdInstance adInstance) {
        if (!bidInstances.contains(adInstance)) {
            bidInstances.add(adInstance);
        }
    }

    @Override
    public void cache() {
        if (adunitGroup != null) {
            super.cache();
        }
        for (final AdInstance instance : bidInstances) {
            if (instance.isReady() || instance.isLoading() || instance.isShowing()
                    || !getPlacement().checkAdInstanceCacheable(instance)
                    || !instance.getPartnerManager().isPartnerEnabled(instance.adunit.partner)) {
                continue;
            }
            instance.bidWithResponseCallback(response -> {
                com.velsavan.core.LogTool.i(TAG, "bid of %s:%s: %s", instance.adunit.partner, instance.adunit.id, String.valueOf(response));
                if (response != null && response.isSuccess()) {
                    response.notifyWin();
                    instance.cacheWithBidResponse(response);
                } else if (response != null) {
                    response.notifyLoss();
                }
            });
        }
    }

    @Override
    public boolean isBiddingGroup() {
        return true;
    }
}
