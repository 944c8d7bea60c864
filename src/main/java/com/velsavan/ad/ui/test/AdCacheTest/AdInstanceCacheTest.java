/*
 * The leaf of the cache test tree. It creates one ad instance for an adunit, asks it to cache, and
 * finishes when the instance reports a load success or failure. Successful loads are tallied in a
 * static map keyed by ad type and then by partner. dumpCounts turns that map into tab-separated
 * lines for the final report.
 */
package com.velsavan.ad.ui.test.AdCacheTest;

import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.AdError;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;
import com.velsavan.ad.partner.AdInstanceCreator;
import com.velsavan.ad.ui.test.BaseTest;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AdInstanceCacheTest extends BaseTest implements AdInstanceListener {

    public String adType;
    /**
     * Formatted as "partner:id", for example "admob:123". Used as the test name in events.
     */
    public String adunitKey;
    /**
     * Null when the partner is excluded, which makes execute report a creation failure.
     */
    public AdInstance adInstance;

    // final result to be printed.
    public static Map<String, Map<String, Integer>> cacheCounts = new HashMap<>();

    /**
     * Builds one line per type and partner pair. For example, 3 admob loads for interstitial give
     * "interstitial\tadmob\t3\n". An empty map yields "". HashMap iteration order decides the line
     * order.
     */
    public static String dumpCounts() {
        StringBuffer sb = new StringBuffer();
        for(Map.Entry<String, Map<String, Integer>> typeCounts : cacheCounts.entrySet()) {

            for(Map.Entry<String, Integer> partnerCount : typeCounts.getValue().entrySet()) {
                sb.append(String.format("%s\t%s\t%s\n", typeCounts.getKey(), partnerCount.getKey(), partnerCount.getValue()));
            }
        }
        return sb.toString();
    }

    /**
     * Adunits from these partners get no instance, so their tests finish with success false.
     */
    public Set<String> excludedPartners = new HashSet<>(Arrays.asList("chartboost", "vungle", "ironSource"));

    public AdInstanceCacheTest(String adType, Adunit adunit, AdunitGroup adunitGroup) {
        this.adType = adType;
        this.adunitKey = String.format("%s:%s", adunit.partner, adunit.id);

        if (excludedPartners.contains(adunit.partner)) {
            adInstance = null;
            return;
        }

        // Banners, and any unrecognised type, are created without the adunit group.
        if ("appOpen".equals(adType)) {
            adInstance = AdInstanceCreator.createAppOpen(adunit, this, adunitGroup);
        } else if ("interstitial".equals(adType)) {
            adInstance = AdInstanceCreator.createInterstitial(adunit, this, adunitGroup);
        } else if ("rewardedVideo".equals(adType)) {
            adInstance = AdInstanceCreator.createRewardedVideo(adunit, this, adunitGroup);
        } else {
            adInstance = AdInstanceCreator.createBanner(adunit, this);
        }
    }

    @Override
    public void execute() {
        notifyStarted(this.adunitKey);

        if (adInstance == null) {
            // This is the only path that reports success false. Load failures below still report
            // true.
            notifyFinished(this.adunitKey, false, "ad instance create failed.");
            return;
        }

        if (!adInstance.cache()) {
            // Ends this test once, through the instance's load failure.
            adInstance.onAdLoadFailed("ad instance cache failed.");
            return;
        }

        // placement cache counts at the beginning.
        if (!cacheCounts.containsKey(this.adType)) {
            cacheCounts.put(this.adType, new HashMap<>());
        }
        if (!cacheCounts.get(this.adType).containsKey(adInstance.adunit.partner)) {
            cacheCounts.get(this.adType).put(adInstance.adunit.partner, new Integer(0));
        }

    }

    @Override
    public void onAdLoadSucceed(AdInstance adInstance) {
        // The increment relies on the type and partner entry created in execute.
        notifyFinished(this.adunitKey, true, "ad instance load succeed.");

        // placement cache counts increased.
        int count = cacheCounts.get(this.adType).get(adInstance.adunit.partner).intValue();
        cacheCounts.get(this.adType).put(adInstance.adunit.partner, new Integer(count + 1));
    }

    @Override
    public void onAdLoadFailed(AdInstance adInstance, AdError adError) {
        // A load failure still counts as a completed test run, so success is true. Only missing
        // instances report false.
        notifyFinished(this.adunitKey, true, "ad instance load failed with error: " + adError.getErrorMessage());
    }

    /**
     * The remaining callbacks are left empty because this test only watches the load outcome.
     */
    @Override
    public void onAdOpened(AdInstance adInstance) {

    }

    @Override
    public void onAdClicked(AdInstance adInstance) {

    }

    @Override
    public void onAdOpenFailed(AdInstance adInstance, String error) {

    }

    @Override
    public void onAdClosed(AdInstance adInstance) {

    }

    @Override
    public void onAdRewarded(AdInstance adInstance) {

    }
}
