/*
 * Runs AdWrapper.init on a game whose manifest metadata turns the config server off and whose
 * shared preferences already hold a config, so the ad system has to work from that stored copy.
 * The metadata and preferences are written before init because init is what reads them. Before
 * init, the test checks that AdManager's calls answer with empty defaults and start nothing. After
 * init, it checks the values that came from the stored entry, and it shows one interstitial
 * through to the opened callback.
 */
package com.velsavan.ad;

import static com.velsavan.ad.AdTestSupport.heard;
import static com.velsavan.ad.AdTestSupport.settle;
import static com.velsavan.ad.AdTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.gson.JsonElement;
import com.velsavan.ad.common.AdConstant;
import com.velsavan.ad.global.compact.wrapper.AdWrapper;
import com.velsavan.ad.manager.AdConfigManager;
import com.velsavan.core.ZenApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.MakerServer;

/**
 * Job 1 by AdWrapper (the Unity path, with CompactAdManagerCustomizer's hosts): the manifest turns
 * the server off, the config kept by the last start is used; and the calls made before init.
 */
@RunWith(RobolectricTestRunner.class)
public class AdWrapperTest {

    @Test
    public void wrapperInitUsesTheKeptConfig() throws Exception {
        Activity game = AdTestSupport.startGame();
        // Robolectric's own package info is edited so the manifest metadata read at init holds
        // "true"; doing it after init would have no effect on this run.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.metaData.putString(AdConstant.AD_KEY_DISABLELOADCONFIGFROMSERVER, "true");
        // The stored config is the second entry (index 1) of this package's configs in the data
        // file MakerServer reads.
        JsonElement kept = MakerServer.readData("ad_configs.json").getAsJsonObject().getAsJsonObject(game.getPackageName())
                .getAsJsonArray("configs").get(1).getAsJsonObject().get("config");
        // The entry is stored with app version "1.0", the version ZenApp reports in these tests,
        // and with the running SDK version.
        game.getSharedPreferences(AdConstant.ZAD_LOCAL_SETTING, 0).edit()
                .putString(AdConstant.AD_KEY_LOCALSTOREDCONFIG, kept.toString())
                .putString(AdConstant.AD_KEY_LOCALSTOREDAPPVERSION, "1.0")
                .putString(AdConstant.AD_KEY_LOCALSTOREDSDKVERSION, ZenApp.getSdkVersion()).commit();

        AdManager ads = AdManager.getInstance();
        // Before init, showing does not fail, nothing is cached, the eCPM is 0, the info is "",
        // and the birthday check already answers true.
        ads.showInterstitial("default", "before init");
        settle(300);
        assertFalse(ads.hasInterstitial("default"));
        assertEquals(0f, ads.getEcpm("interstitial", "default"), 0);
        assertTrue("true before init", ads.isUserBirthdaySet());
        assertEquals("", ads.getAdInfo());

        // The two listeners write "<type> opened/closed ..." into AdTestSupport.heard, and the
        // banner callback writes its height there too.
        AdWrapper.init(game, true, null, AdTestSupport.listener("interstitial"), AdTestSupport.listener("rewardedVideo"),
                height -> heard.add("banner height " + height));
        assertFalse("debug is not production", AdManager.isProduction());
        assertFalse(ZenApp.getInstance().getIsProduction());
        assertEquals("googleplay", ads.getChannel());
        // Config loading is asynchronous, so until settles up to 20 s of looper time waiting for
        // placements; minCacheCount 2 then comes from the stored entry.
        assertTrue(until(() -> !AdConfigManager.getInstance().getInterstitialAdPlacementMap().isEmpty()));
        assertFalse(AdConfigManager.getInstance().isServerConfigEnabled());
        assertEquals(2, AdConfigManager.getInstance().getInterstitialAdPlacementMap().get("default").minCacheCount);
        assertTrue("no events are sent", AdConfigManager.getInstance().getTrackingProviders().isEmpty());

        ads.setAdTypeEnabled("interstitial", true);
        assertTrue(until(() -> ads.hasInterstitial("default")));
        ads.showInterstitial("default", "level 1");
        AdTestSupport.adScreen(game);
        assertTrue(until(() -> heard.contains("interstitial opened default")));
    }
}
