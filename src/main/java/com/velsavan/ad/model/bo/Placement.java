/*
 * One slot of an ad type. It builds an instance group per adunit group of its config (plus its bid
 * group), keeps the instances that loaded sorted by eCPM, and caches through its groups while it
 * holds fewer than its maximum, at most once per cache interval unless asked to skip it.
 */
package com.velsavan.ad.model.bo;

import com.velsavan.ad.common.AdConstant;
import com.velsavan.ad.manager.BasePlacementManager;
import com.velsavan.ad.model.po.AdPlacement;
import com.velsavan.ad.model.po.AdunitGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One ad slot of one ad type, with the instances it has loaded. Its config yields one instance
 * group per adunit group, plus a bid group with no adunit group of its own, so that group caches
 * only the bidding instances registered with it. Instances that finish loading arrive through
 * addAdInstance and are kept in AdInstance's natural order. Every read (top instance, count, info)
 * walks that list in order and counts only ready instances. Caching drops expired instances and
 * stops once the ready count reaches the maximum; otherwise it runs every group and then the bid
 * group.
 */
public class Placement {
    private static final String TAG = "ZAD:Placement ->";

    public interface Listener {
        void onAdInstanceAdded(Placement placement, AdInstance instance);

        void onAdInstanceRemoved(Placement placement);
    }

    private final String adType;
    private final AdPlacement config;
    private final BidInstanceGroup bidGroup;
    private final List<AdInstanceGroup> groups = new ArrayList<>();
    private final List<AdInstance> cached = new CopyOnWriteArrayList<>();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private BasePlacementManager placementManager;
    private long lastCacheTime = 0;

    private Placement(String adType, AdPlacement config) {
        this.adType = adType;
        this.config = config;
        this.bidGroup = new BidInstanceGroup(this, null);
        // An adunit group with no name takes its map key as its name. A group that
        // AdInstanceGroup.create rejects with null is left out.
        for (Map.Entry<String, AdunitGroup> entry : config.adunitGroup.entrySet()) {
            if (entry.getValue().name == null) {
                entry.getValue().name = entry.getKey();
            }
            AdInstanceGroup group = AdInstanceGroup.create(this, entry.getValue());
            if (group != null) {
                groups.add(group);
            }
        }
    }

    public static Placement create(String adType, AdPlacement config) {
        // A null return is skipped by BasePlacementManager.init, so a slot whose config has no
        // adunit groups gets no placement.
        if (adType == null || config == null || config.adunitGroup == null) {
            return null;
        }
        return new Placement(adType, config);
    }

    public String getAdType() {
        return adType;
    }

    public String getSlot() {
        return config.slot;
    }

    public int getMinCacheCount() {
        return config.minCacheCount;
    }

    public int getMaxCacheCount() {
        return config.maxCacheCount;
    }

    public BasePlacementManager getPlacementManager() {
        return placementManager;
    }

    public void setPlacementManager(BasePlacementManager placementManager) {
        this.placementManager = placementManager;
    }

    public BidInstanceGroup getAdBidInstanceGroup() {
        return bidGroup;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /** Caches unless the last cache was within the interval. */
    public void cache() {
        long interval = "banner".equals(adType) ? AdConstant.AD_BANNER_CACHE_INTERVAL : AdConstant.AD_CACHE_INTERVAL;
        // Example: if the last cache ran 10 seconds ago and the interval is longer than that, the
        // call does nothing.
        if (System.currentTimeMillis() - lastCacheTime < interval) {
            return;
        }
        cacheWithoutLoadInterval();
    }

    public void cacheWithoutLoadInterval() {
        // The time is stamped before the max check. A call that finds the slot already full still
        // starts a new interval.
        lastCacheTime = System.currentTimeMillis();
        // Removing entries while the loop runs is possible because the loop walks a snapshot of
        // the copy-on-write list.
        for (AdInstance instance : cached) {
            if (instance.isExpired()) {
                removeInstance(instance);
            }
        }
        // Only ready instances count here. Example: with max 2 and one ready plus one showing
        // instance, the count is 1, so the groups cache again.
        if (getCachedCount() >= getMaxCacheCount()) {
            return;
        }
        for (AdInstanceGroup group : groups) {
            group.cache();
        }
        bidGroup.cache();
    }

    public boolean checkAdInstanceCacheable(AdInstance instance) {
        // Only the slot's ready count decides this; the instance passed in is not examined.
        return getCachedCount() < getMaxCacheCount();
    }

    public boolean hasCachedAdInstance(AdInstance instance) {
        return cached.contains(instance);
    }

    public void addAdInstance(AdInstance instance) {
        if (!cached.contains(instance)) {
            // The new list is sorted as a copy and then swapped in, so cached never holds an
            // unsorted order. The listeners are told even when the instance was already held.
            List<AdInstance> sorted = new ArrayList<>(cached);
            sorted.add(instance);
            Collections.sort(sorted);
            cached.clear();
            cached.addAll(sorted);
        }
        for (Listener listener : listeners) {
            listener.onAdInstanceAdded(this, instance);
        }
    }

    public void removeInstance(AdInstance instance) {
        // Listeners hear of a removal only when the instance was actually held.
        if (cached.remove(instance)) {
            for (Listener listener : listeners) {
                listener.onAdInstanceRemoved(this);
            }
        }
    }

    /** The ready instance with the highest eCPM, or null. */
    public AdInstance getTopAdInstance() {
        // The lowest double is used as the floor, so any eCPM passes. Double.MIN_VALUE is positive
        // and would not work here.
        return getTopAdInstance(-Double.MAX_VALUE);
    }

    /** The ready instance with the highest eCPM, when it is at least the given one, or null. */
    public AdInstance getTopAdInstance(double minEcpm) {
        for (AdInstance instance : cached) {
            if (instance.isReady()) {
                // Only the first ready instance in sorted order is judged. Example: with ready
                // eCPMs 3.0 and 1.5, a floor of 2 returns 3.0 and a floor of 4 returns null.
                return instance.getEcpm() >= minEcpm ? instance : null;
            }
        }
        return null;
    }

    public int getCachedCount() {
        int count = 0;
        for (AdInstance instance : cached) {
            if (instance.isReady()) {
                count++;
            }
        }
        return count;
    }

    public AdInstance[] getAdInstanceArray() {
        return cached.toArray(new AdInstance[0]);
    }

    public String getAdInfo() {
        StringBuilder info = new StringBuilder();
        // The count shown is the ready count, so held instances that are not ready are left out of
        // it even though they are listed below.
        info.append(String.format("\n[%s - %s] cached %d (min %d, max %d)", adType, getSlot(), getCachedCount(),
                getMinCacheCount(), getMaxCacheCount()));
        for (AdInstanceGroup group : groups) {
            info.append("\n  ").append(group.getDebugTitle());
        }
        for (AdInstance instance : cached) {
            info.append("\n  ").append(instance);
        }
        return info.toString();
    }
}
