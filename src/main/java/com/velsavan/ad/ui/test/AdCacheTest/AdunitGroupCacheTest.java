/*
 * Runs one AdInstanceCacheTest for each non-bidding adunit in a group, one after another through
 * completion callbacks, then reports the group finished under its name.
 */
package com.velsavan.ad.ui.test.AdCacheTest;

import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;
import com.velsavan.ad.ui.test.BaseTest;

import java.util.ArrayList;
import java.util.List;

public class AdunitGroupCacheTest extends BaseTest {

    public List<BaseTest> adunitTests;
    public AdunitGroup adunitGroup;
    public AdunitGroupCacheTest(String adType, AdunitGroup adunitGroup) {
        this.adunitGroup = adunitGroup;
        adunitTests = new ArrayList<>();

        for (Adunit adunit : adunitGroup.adunits) {
            // Bidding adunits are skipped. A group made only of them finishes at once with success
            // true.
            if (adunit.isBidding) {
                continue;
            }
            adunitTests.add(new AdInstanceCacheTest(adType, adunit, adunitGroup));
        }
    }

    public static BaseTest takeNextOf(List list) {
        return BaseTest.takeNext(list);
    }

    @Override
    public void execute() {
        notifyStarted(this.adunitGroup.name);

        // takeNext removes the head of the list, so each adunit test runs once.
        runTest(BaseTest.takeNext(adunitTests));
    }

    /**
     * A null test means the list is used up. Otherwise the child's completion callback pulls the
     * next adunit test and calls back in here.
     */
    public final void runTest(BaseTest test) {
        if (test == null) {
            // Done !
            notifyFinished(this.adunitGroup.name, true, "AdunitGroupCacheTest test finished.");
            return;
        }

        test.run(new OnTestFinishedListener() {
            @Override
            public void onTestFinished(BaseTest baseTest) {
                BaseTest nextTest = AdunitGroupCacheTest.takeNextOf(AdunitGroupCacheTest.this.adunitTests);
                AdunitGroupCacheTest.runTestOn(AdunitGroupCacheTest.this, nextTest);
            }
        });
    }

    public static void runTestOn(AdunitGroupCacheTest instance, BaseTest nextTest) {
        instance.runTest(nextTest);
    }
}
