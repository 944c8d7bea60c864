/*
 * For partners whose SDK reports ad events by placement id rather than per ad object: the
 * connector keeps the instance that cached each id and hands the partner's events to it.
 */
package com.velsavan.ad.partner;

import com.velsavan.ad.model.bo.AdInstance;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class PartnerInstanceConnector {
    protected final Map<String, AdInstance> instances = new ConcurrentHashMap<>();

    /** Records the instance for its ad unit id; the partner's load follows in the subclass. */
    public boolean cache(AdInstance instance) {
        instances.put(instance.adunit.id, instance);
        return true;
    }

    public abstract boolean isReady(AdInstance instance);

    public abstract boolean show(AdInstance instance);

    protected AdInstance get(String placementId) {
        return placementId == null ? null : instances.get(placementId);
    }

    public void onAdLoadSucceed(String placementId) {
        AdInstance instance = get(placementId);
        if (instance != null) instance.onAdLoadSucceed();
    }

    public void onAdLoadFailed(String placementId, String error) {
        AdInstance instance = get(placementId);
        if (instance != null) instance.onAdLoadFailed(error);
    }

    public void onAdOpened(String placementId) {
        AdInstance instance = get(placementId);
        if (instance != null) instance.onAdOpened();
    }

    public void onAdOpenFailed(String placementId, String error) {
        AdInstance instance = get(placementId);
        if (instance != null) instance.onAdOpenFailed(error);
    }

    public void onAdClicked(String placementId) {
        AdInstance instance = get(placementId);
        if (instance != null) instance.onAdClicked();
    }

    public void onAdRewarded(String placementId) {
        AdInstance instance = get(placementId);
        if (instance != null) instance.onAdRewarded();
    }

    public void onAdClosed(String placementId) {
        AdInstance instance = get(placementId);
        if (instance != null) instance.onAdClosed();
    }
}
