/*
 * Builds one analytics event as a set of JSON properties and sends it to every tracking provider
 * listed in the ad config. Callers create it with an event name, chain the setters to attach ad
 * unit, mediation and show details, then call send. All setters return this, and most catch
 * exceptions and log them, so one bad field does not stop the event.
 */
package com.velsavan.ad.tracking;

import com.google.gson.JsonObject;
import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.manager.AdConfigManager;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.bo.AdMediationInstanceInfo;
import com.velsavan.ad.model.bo.AdShowInfo;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.tracking.manager.TKInternalManager;

import java.util.UUID;

public class AdTracker {
    public String eventName;
    public JsonObject properties;

    public AdTracker(String eventName) {
        this.eventName = eventName;
        properties = new JsonObject();
        // Every tracker starts with its own random uuid property, and sending the same tracker
        // again reuses that id.
        addProperty("uuid", UUID.randomUUID().toString());
    }

    public AdTracker setMediationInfo(AdMediationInstanceInfo adMediationInstanceInfo) {
        if (adMediationInstanceInfo == null) {
            return this;
        }
        try {
            JsonObject mediationInfo = new JsonObject();
            mediationInfo.addProperty("networkName", adMediationInstanceInfo.getNetworkName());
            mediationInfo.addProperty("adUnitId", adMediationInstanceInfo.getAdUnitId());
            mediationInfo.addProperty("creativeId", adMediationInstanceInfo.getCreativeId());
            // Mediation details are nested under one mediationInfo object rather than added at the
            // top level.
            properties.add("mediationInfo", mediationInfo);
        } catch (Exception e) {
            LogTool.e("ZAD:", e.getLocalizedMessage());
        }
        return this;
    }

    public AdTracker setAdShowInfo(AdShowInfo info) {
        if (info == null) {
            return this;
        }
        try {
            addProperty("slot", info.slot);
            addProperty("customParams", info.customParams);
            addProperty("showTime", info.showTime);
        } catch (Exception e) {
            LogTool.e("ZAD:", e.getLocalizedMessage());
        }
        return this;
    }

    public AdTracker setAdUnit(Adunit adunit) {
        if (adunit == null) {
            LogTool.e("ZAD:", "setAdUnit failed, adunit is null");
            return this;
        }

        try {
            addProperty("partner", adunit.partner);
            addProperty("adunit", adunit.id);
            addProperty("isBidding", adunit.isBidding);
            addProperty("ecpm", adunit.ecpm);
            addProperty("isSmartSeg", adunit.isSmartSeg);
        } catch (Exception e) {
            LogTool.e("ZAD:", e.getMessage());
        }
        return this;
    }

    public AdTracker addProperty(String key, double value) {
        properties.addProperty(key, value);
        return this;
    }

    public AdTracker addProperty(String key, float value) {
        properties.addProperty(key, value);
        return this;
    }

    public AdTracker addProperty(String key, int value) {
        properties.addProperty(key, value);
        return this;
    }

    public AdTracker addProperty(String key, long value) {
        properties.addProperty(key, value);
        return this;
    }

    /**
     * Gson stores a null JsonObject as JSON null rather than skipping it.
     */
    public AdTracker addProperty(String key, JsonObject value) {
        properties.add(key, value);
        return this;
    }

    public AdTracker addProperty(String key, String value) {
        try {
             // Null or empty strings are skipped, so the key is either left unset or keeps any
             // earlier value.
             if (value != null && value.length() > 0) {
                 properties.addProperty(key, value);
             }
        } catch (Exception e) {
            LogTool.e("ZAD:", e.getMessage());
        }
        return this;
    }

    public AdTracker addProperty(String key, boolean value) {
        properties.addProperty(key, value);
        return this;
    }

    public AdTracker addProperty(String key, AdInstance[] adInstances) {
        try {
            JsonObject adunits = new JsonObject();
            // Each instance becomes an entry keyed by its position, e.g. index_0, index_1, holding
            // partner, id, bidding flag and ecpm. A null array or null element lands in the catch
            // and leaves the key unset.
            for (int i = 0; i < adInstances.length; ++i) {
                Adunit adunit = adInstances[i].adunit;
                JsonObject adunitInfo = new JsonObject();
                adunitInfo.addProperty("partner", adunit.partner);
                adunitInfo.addProperty("adunit", adunit.id);
                adunitInfo.addProperty("isBidding", adunit.isBidding);
                adunitInfo.addProperty("ecpm", adunit.ecpm);
                adunits.add("index_" + i, adunitInfo);
            }

            properties.add(key, adunits);
        } catch (Exception e) {
            LogTool.e("ZAD:", e.getMessage());
        }
        return this;
    }

    public void send() {
        // The same properties object is passed to each provider in turn.
        for (String provider : AdConfigManager.getInstance().getTrackingProviders()) {
            TKInternalManager.trackSDKEvent(provider, eventName, properties);
        }
    }

    public AdTracker setAdInstance(AdInstance adInstance) {
        if (adInstance == null) {
            return this;
        }

        // Mediation info is attached only for mediation instances; ad unit and show info follow
        // for all instances.
        if (adInstance.isMediationInstance()) {
            setMediationInfo(adInstance.getMediationInfo());
        }

        setAdUnit(adInstance.adunit);
        setAdShowInfo(adInstance.adShowInfo);

        if (adInstance.getEcpm() != 0) {
            // A non-zero instance ecpm replaces the ecpm key written by setAdUnit, because Gson
            // overwrites an existing key; a zero ecpm keeps the ad unit's value.
            addProperty("ecpm", adInstance.getEcpm());
        }
        return this;
    }
}
