/*
 * Runs three ad config loader tests in a fixed order: normal config, then the admob disable rule,
 * then the facebook disable rule. Each one starts from the previous test's completion callback,
 * and the whole test finishes when the list is empty.
 */
package com.velsavan.ad.ui.test;

import com.velsavan.ad.ui.test.AdConfigLoader.AdmobDisableRuleTest;
import com.velsavan.ad.ui.test.AdConfigLoader.FacebookDisableRuleTest;
import com.velsavan.ad.ui.test.AdConfigLoader.NormalConfigTest;

import java.util.ArrayList;
import java.util.List;

public class AdConfigTest extends BaseTest {
    public List<BaseTest> tests;

    public AdConfigTest() {
        tests = new ArrayList<>();
        tests.add(new NormalConfigTest());
        tests.add(new AdmobDisableRuleTest());
        tests.add(new FacebookDisableRuleTest());
    }

    /**
     * Removes and returns the head, so each test runs once and the list ends up empty.
     */
    public BaseTest takeNext() {
        return BaseTest.takeNext(tests);
    }

    @Override
    public void execute() {
        // The fully qualified class name, "com.velsavan.ad.ui.test.AdConfigTest", serves as the
        // event name.
        notifyStarted(this.getClass().getName());

        runTest(takeNext());
    }

    public final void runTest(BaseTest test) {
        if (test == null) {
            // Done !
            notifyFinished(this.getClass().getName(), true, "adconfig test finished.");
            return;
        }

        test.run(new OnTestFinishedListener() {
            @Override
            public void onTestFinished(BaseTest test) {
                // Chaining from the callback keeps the tests strictly sequential.
                BaseTest nextTest = takeNext();
                AdConfigTest.runTestOn(AdConfigTest.this, nextTest);
            }
        });
    }

    public static void runTestOn(AdConfigTest instance, BaseTest nextTest) {
        instance.runTest(nextTest);
    }
}
