/*
 * Runs the cache test for every placement of one ad type, one after another. Each placement test
 * starts only when the previous one reports finished through its callback. When the queue is
 * empty, it posts a finished event that carries the dump of per-partner load counts. It then asks
 * AdManager to start ad operation again.
 */
package com.velsavan.ad.ui.test.AdCacheTest;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.manager.AdConfigManager;
import com.velsavan.ad.model.po.AdPlacement;
import com.velsavan.ad.ui.test.BaseTest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdCacheTypeTest extends BaseTest {

    public List<BaseTest> placementTests;
    public String adType;

    public AdCacheTypeTest(String adType) {
        placementTests = new ArrayList<>();
        this.adType = adType;

        // The ad type picks the placement map: "appOpen", "interstitial" or "rewardedVideo". Any
        // other value, banner included, falls through to the banner2 map.
        if ("appOpen".equals(adType)) {

            for(Map.Entry<String, AdPlacement> placement : AdConfigManager.getInstance().getAppOpenAdPlacementMap().entrySet()) {
                placementTests.add(new AdPlacementCacheTest(adType, placement.getValue()));
            }
        } else if ("interstitial".equals(adType)) {
            for(Map.Entry<String, AdPlacement> placement : AdConfigManager.getInstance().getInterstitialAdPlacementMap().entrySet()) {
                placementTests.add(new AdPlacementCacheTest(adType, placement.getValue()));
            }
        } else if ("rewardedVideo".equals(adType)) {
            for(Map.Entry<String, AdPlacement> placement : AdConfigManager.getInstance().getRewardedVideoAdPlacementMap().entrySet()) {
                placementTests.add(new AdPlacementCacheTest(adType, placement.getValue()));
            }
        } else {
            for(Map.Entry<String, AdPlacement> placement : AdConfigManager.getInstance().getBanner2Map().entrySet()) {
                placementTests.add(new AdPlacementCacheTest(adType, placement.getValue()));
            }
        }
    }

    /**
     * Removes and returns the head of the list, or null when the list is empty.
     */
    public static BaseTest takeNextOf(List list) {
        return BaseTest.takeNext(list);
    }

    @Override
    public void execute() {
        notifyStarted(this.adType);

        // takeNext removes each test as it runs, so the list is used up. A second execute on the
        // same instance finds it empty and finishes at once.
        runTest(BaseTest.takeNext(placementTests));
    }

    /**
     * Each step runs one child and hands it a callback that pulls the next child and calls back
     * into runTest. A null test means the queue is empty. If children finish synchronously, the
     * call stack grows with each placement.
     */
    public final void runTest(BaseTest test) {
        if (test == null) {
            // Done !
            notifyFinished(this.adType, true, "\n" + AdInstanceCacheTest.dumpCounts());

            // Ad operation is restarted only after the last placement has finished.
            AdManager.getInstance().startAdOperation();
            return;
        }

        test.run(new OnTestFinishedListener() {
            @Override
            public void onTestFinished(BaseTest test) {
                BaseTest nextTest = AdCacheTypeTest.takeNextOf(AdCacheTypeTest.this.placementTests);
                AdCacheTypeTest.runTestOn(AdCacheTypeTest.this, nextTest);
            }
        });
    }

    public static void runTestOn(AdCacheTypeTest instance, BaseTest nextTest) {
        instance.runTest(nextTest);
    }
}
