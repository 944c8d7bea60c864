/*
 * Runs one AdunitGroupCacheTest for each non-bidding adunit group of a placement, one after
 * another through completion callbacks, then posts its own finished event.
 */
package com.velsavan.ad.ui.test.AdCacheTest;

import com.velsavan.ad.model.po.AdPlacement;
import com.velsavan.ad.model.po.AdunitGroup;
import com.velsavan.ad.ui.test.BaseTest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdPlacementCacheTest extends BaseTest {

    public List<BaseTest> groupTests;
    public String placementName;
    public AdPlacementCacheTest(String adType, AdPlacement placement) {
        groupTests = new ArrayList<>();
        // For example, adType "interstitial" with slot "main" gives "interstitial - main".
        placementName = String.format("%s - %s", adType, placement.slot);

        for (Map.Entry<String, AdunitGroup> group : placement.adunitGroup.entrySet()) {
            // Bidding groups are skipped. A placement that has only bidding groups finishes as
            // soon as it runs.
            if (group.getValue().isBiddingGroup) {
                continue;
            }
            groupTests.add(new AdunitGroupCacheTest(adType, group.getValue()));
        }
    }

    public static BaseTest takeNextOf(List list) {
        return BaseTest.takeNext(list);
    }

    @Override
    public void execute() {
        notifyStarted(this.placementName);

        runTest(BaseTest.takeNext(groupTests));
    }

    /**
     * A null test means every group has run. Otherwise the child's completion callback takes the
     * next group and re-enters here.
     */
    public final void runTest(BaseTest test) {
        if (test == null) {
            // Done !
            notifyFinished(this.placementName, true, "AdPlacementCacheTest test finished.");
            return;
        }

        test.run(new OnTestFinishedListener() {
            @Override
            public void onTestFinished(BaseTest test) {
                BaseTest nextTest = AdPlacementCacheTest.takeNextOf(AdPlacementCacheTest.this.groupTests);
                AdPlacementCacheTest.runTestOn(AdPlacementCacheTest.this, nextTest);
            }
        });
    }

    public static void runTestOn(AdPlacementCacheTest instance, BaseTest nextTest) {
        instance.runTest(nextTest);
    }
}
