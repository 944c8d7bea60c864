/*
 * Drives the ad SDK in one ordered Robolectric test. A game activity is started and AdManager is
 * initialised against MakerServer through a customizer from AdTestSupport; settings, ids, screens,
 * config loaders and caching rules are then checked in that order. The steps share the game
 * activity and the AdManager singleton, and each builds on the state the earlier ones leave:
 * settings needs the config fetched in init, and screens needs the placements settings enabled. So
 * the private methods must run in the sequence the test method calls them. Asynchronous work is
 * awaited with until, whose boolean result each step asserts, and settle lets time pass before a
 * check that nothing more happened.
 */
package com.velsavan.ad;

import static com.velsavan.ad.AdTestSupport.settle;
import static com.velsavan.ad.AdTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velsavan.ad.common.AdConstant;
import com.velsavan.ad.manager.AdCacheLimitation;
import com.velsavan.ad.manager.AdConfigListLoader;
import com.velsavan.ad.manager.AdConfigManager;
import com.velsavan.ad.manager.AdInterstitialManager;
import com.velsavan.ad.manager.AgePolicyManager;
import com.velsavan.ad.manager.loader.AdConfigLoaderByInfo;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.bo.AdInstanceGroup;
import com.velsavan.ad.model.bo.Placement;
import com.velsavan.ad.model.po.AdPlacement;
import com.velsavan.ad.ui.BlockPartnerActivity;
import com.velsavan.ad.ui.UserBirthdaySelectorLandscapeActivity;
import com.velsavan.ad.ui.UserBirthdaySelectorLiteActivity;
import com.velsavan.ad.ui.UserBirthdaySelectorPortraitActivity;
import com.velsavan.ad.ui.ZenAdDebugActivity;
import com.velsavan.core.ZenModuleManager;
import com.velsavan.core.ui.ZenHTMLActivity;
import com.velsavan.tracking.manager.TKProviderManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import standin.MakerServer;

/** Jobs 1, 6, 7, 9 and 10: init with a customizer, settings, caching rules, ids, screens, loaders. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    /**
     * Set by the test method and shared by every step below.
     */
    private Activity game;
    private AdManager ads;

    @Test
    public void initSettingsCachingIdsAndScreens() throws Exception {
        game = AdTestSupport.startGame();
        ads = AdManager.getInstance();
        init();
        settings();
        ids();
        screens();
        loaders();
        caching();
    }

    /**
     * Bodies of the ad-config requests MakerServer has received; index 0 is the one sent by init,
     * and ids() compares the count to detect a new fetch.
     */
    private static List<JsonObject> configRequests() {
        return MakerServer.received("/api3/ad_config");
    }

    private void init() throws Exception {
        // Both inits get the same customizer, tied to the server that has just been started.
        AdManagerCustomizer customizer = AdTestSupport.customizer(AdTestSupport.startServer());
        ads.init(game, false, "huawei", customizer);
        // This second call, with production true and a different channel, must leave everything as
        // the first call set it.
        ads.init(game, true, "amazon", customizer);
        assertEquals("the argument wins over the manifest's googleplay", "huawei", ads.getChannel());
        assertFalse("a second init is ignored", AdManager.isProduction());
        // Waits for the fetched config to fill the interstitial placements. That request carried
        // the first init's channel, and the config is stored in the local settings preferences,
        // where the interstitial adunit id can be found.
        assertTrue(until(() -> !AdConfigManager.getInstance().getInterstitialAdPlacementMap().isEmpty()));
        assertEquals("huawei", configRequests().get(0).getAsJsonObject("data").get("channel").getAsString());
        SharedPreferences prefs = game.getSharedPreferences(AdConstant.ZAD_LOCAL_SETTING, 0);
        assertTrue(prefs.getString(AdConstant.AD_KEY_LOCALSTOREDCONFIG, "").contains("admob-interstitial-1"));
        // Once interstitials are enabled, the partner in the config becomes enabled; init has also
        // registered the adsHTTP tracking provider and the manager as a module.
        ads.setAdTypeEnabled("interstitial", true);
        assertTrue(until(() -> ads.getPartnerManager().isPartnerEnabled("admob")));
        assertNotNull(TKProviderManager.getInstance().getProvider("adsHTTP"));
        assertTrue(ZenModuleManager.getInstance().getRegisteredModules().contains(ads));
    }

    private void settings() {
        assertTrue(until(() -> ads.isAdTypeEnabled("interstitial")));
        // The enabled flag is persisted: a fresh AdInterstitialManager built only from the
        // application reads it as enabled.
        assertTrue("kept", new AdInterstitialManager(game.getApplication()).isEnabled());
        assertTrue(until(() -> ads.hasInterstitial("level_end")));
        // Disabling only the level_end slot makes hasInterstitial false there, while default still
        // has one, with an eCPM of 8 from the config.
        ads.setSlotEnabled("interstitial", "level_end", false);
        assertTrue(until(() -> !ads.isSlotEnabled("interstitial", "level_end")));
        assertFalse(ads.hasInterstitial("level_end"));
        assertTrue(ads.hasInterstitial("default"));
        assertEquals(8f, ads.getEcpm("interstitial", "default"), 0.01f);
        // Rewarded video caches only after its type is enabled, which is why until waits here.
        ads.setAdTypeEnabled("rewardedVideo", true);
        assertTrue(until(() -> ads.hasRewardedVideo("default")));
        assertEquals("the server's floor, not the configured 6", 15.5f, ads.getEcpm("rewardedVideo", "default"), 0.01f);
        assertTrue(ads.getAdInfo().contains("admob-interstitial-1"));
    }

    private void ids() {
        ads.setUserId("player-7");
        assertEquals("player-7", ads.getUserId());
        // The count is taken after setUserId, so only the fetch caused by setAdjustId is awaited;
        // that request carries both ids.
        int asked = configRequests().size();
        ads.setAdjustId("adj-7");
        assertEquals("adj-7", ads.getAdjustId());
        assertTrue(until(() -> configRequests().size() == asked + 1));
        JsonObject request = configRequests().get(asked);
        assertEquals("adj-7", request.get("adjustId").getAsString());
        assertEquals("player-7", request.get("userId").getAsString());
        // An empty adjust id sends no new request: after settling, the count is still asked + 1.
        ads.setAdjustId("");
        settle(2000);
        assertEquals(asked + 1, configRequests().size());
    }

    /**
     * getNextStartedActivity removes the intent from the queue, so each call expects a new start;
     * the screen is then built from that same intent so its views can be used.
     */
    private Activity opened(Class<? extends Activity> screen) {
        assertTrue(until(() -> shadowOf(game).peekNextStartedActivity() != null));
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private String birthday() {
        // Returns null while no birthday has been stored.
        return game.getSharedPreferences(AdConstant.ZAD_LOCAL_SETTING, 0).getString(AgePolicyManager.KEY_USER_BIRTHDAY, null);
    }

    private void screens() {
        ads.showDebugView(game);
        Activity debug = opened(ZenAdDebugActivity.class);
        assertTrue(((TextView) debug.findViewById(com.zentertain.unity.tortanix.R.id.ad_info)).getText().toString()
                .contains("interstitial"));

        ads.showBlockPartner(game);
        LinearLayout list = opened(BlockPartnerActivity.class).findViewById(com.zentertain.unity.tortanix.R.id.block_partner_list);
        // One Switch per partner, three in this config; the loop keeps the one labelled admob.
        assertEquals(3, list.getChildCount());
        Switch admob = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            Switch partner = (Switch) list.getChildAt(i);
            admob = "admob".equals(partner.getText().toString()) ? partner : admob;
        }
        // The check after the click reads the first instance of the default placement, so the
        // placement must already hold instances.
        assertTrue(until(() -> ads.getInterstitialManager().getPlacement("default").getAdInstanceArray().length > 0));
        admob.performClick();
        assertFalse(ads.getPartnerManager().isPartnerEnabled("admob"));
        // resetAdStatus clears the earlier state so checkAndCache reports the blocked partner; the
        // second click re-enables it for the steps that follow.
        AdInstance instance = ads.getInterstitialManager().getPlacement("default").getAdInstanceArray()[0];
        instance.resetAdStatus();
        assertEquals("a blocked partner caches nothing", 2, instance.checkAndCache().getErrorCode());
        admob.performClick();
        assertTrue(ads.getPartnerManager().isPartnerEnabled("admob"));

        assertFalse(ads.isUserBirthdaySet());
        ads.showUserBirthdaySelector(false, game);
        Activity portrait = opened(UserBirthdaySelectorPortraitActivity.class);
        ((DatePicker) portrait.findViewById(com.zentertain.unity.tortanix.R.id.birthday_picker)).updateDate(2001, 4, 15);
        portrait.findViewById(com.zentertain.unity.tortanix.R.id.birthday_done).performClick();
        assertTrue(ads.isUserBirthdaySet());
        assertEquals("2001-05-15", birthday());
        // true opens the landscape selector, false the portrait one.
        ads.showUserBirthdaySelector(true, game);
        opened(UserBirthdaySelectorLandscapeActivity.class);
        ads.showUserBirthdaySelectorLite(game);
        // The lite selector's done button overwrites the stored birthday with a four-character
        // value.
        opened(UserBirthdaySelectorLiteActivity.class).findViewById(com.zentertain.unity.tortanix.R.id.birthday_done).performClick();
        assertEquals(4, birthday().length());

        // The cross-promote ad opens in ZenHTMLActivity, whose content extra holds the promoted
        // game's page; shareLog starts a system chooser.
        ads.showCrossPromoteAd();
        Activity promote = opened(ZenHTMLActivity.class);
        assertTrue(promote.getIntent().getStringExtra(ZenHTMLActivity.EXTRA_CONTENT).contains("Tortanix Puzzle"));
        ads.shareLog(game);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(game).getNextStartedActivity().getAction());

        assertTrue(ads.validateModule().isValid());
    }

    private void loaders() throws Exception {
        List<AdConfigListLoader.ConfigInfo> infos = new ArrayList<>();
        new AdConfigListLoader(Executors.newSingleThreadExecutor()).loadAdminConfigList(new AdConfigListLoader.OnConfigListLoadedListener() {
            public void onConfigListLoaded(List<AdConfigListLoader.ConfigInfo> list) { infos.addAll(list); }
            public void onError(String error) { }
        });
        // The admin list holds two configs. Loading the second, more-interstitials, through
        // AdConfigLoaderByInfo gives a default interstitial placement with minCacheCount 2.
        assertTrue(until(() -> infos.size() == 2));
        assertEquals("more-interstitials", infos.get(1).experiment_name);
        JsonObject[] config = new JsonObject[1];
        new AdConfigLoaderByInfo().loadConfig(infos.get(1).toJsonObject(), (result, ok, error) -> config[0] = ok ? result : null);
        assertTrue(until(() -> config[0] != null));
        assertEquals(2, config[0].getAsJsonObject("interstitial").getAsJsonObject("default").get("minCacheCount").getAsInt());
        // The same info with experiment_group_id 99 fails, and the callback stores the loader's
        // message.
        JsonObject unknown = infos.get(1).toJsonObject();
        unknown.addProperty("experiment_group_id", 99);
        String[] error = new String[1];
        new AdConfigLoaderByInfo().loadConfig(unknown, (result, ok, message) -> error[0] = ok ? "accepted" : message);
        assertTrue(until(() -> error[0] != null));
        assertEquals("no ad config for experiment group 99", error[0]);

        // Answering the list API with a bare ok response makes the list loader report an
        // IllegalStateException.
        MakerServer.addApi("/api3/admin/list_ad_config", request -> MakerServer.ok());
        new AdConfigListLoader(Executors.newSingleThreadExecutor()).loadAdminConfigList(new AdConfigListLoader.OnConfigListLoadedListener() {
            public void onConfigListLoaded(List<AdConfigListLoader.ConfigInfo> list) { error[0] = "loaded"; }
            public void onError(String message) { error[0] = message; }
        });
        // error[0] still holds the message from group 99 here, so startsWith never sees null while
        // waiting.
        assertTrue(until(() -> error[0].startsWith("java.lang.IllegalStateException")));
        // The server is started again before caching runs.
        AdTestSupport.startServer();
    }

    private static AdPlacement placement(String json) {
        // Gson accepts the relaxed JSON used below, with unquoted names and single-quoted strings.
        return new Gson().fromJson(json, AdPlacement.class);
    }

    private void caching() {
        // sequential: one adunit at a time in eCPM order, moving on after a failure (the empty id)
        Placement empty = Placement.create("interstitial", placement("{slot:'seq', maxCacheCount:1, adunitGroup:{}}"));
        // Sorted by eCPM, highest first: 9 puts the empty id first, 5 puts a second and 1 puts b
        // last.
        AdInstanceGroup sequential = AdInstanceGroup.create(empty, placement("{adunitGroup:{g:{name:'g', isSequentialCache:true,"
                + " adunits:[{partner:'admob',id:'b',ecpm:1},{partner:'admob',id:'',ecpm:9},{partner:'admob',id:'a',ecpm:5}]}}}")
                .adunitGroup.get("g"));
        // The group's cache is posted to the ad worker handler, so it runs there rather than on
        // the test thread.
        ads.getAdWorkerHandler().post(sequential::cache);
        assertTrue(until(() -> sequential.adInstanceList.get(0).isLoading() || sequential.adInstanceList.get(1).isLoaded));
        List<AdInstance> chain = sequential.adInstanceList;
        assertEquals("", chain.get(0).adunit.id);
        // The empty id never loads, a loads in its place, and b is not touched because
        // maxCacheCount is 1.
        assertTrue(until(() -> chain.get(1).isLoaded));
        assertFalse(chain.get(0).isLoaded);
        assertFalse("the maximum is reached", chain.get(2).isLoading() || chain.get(2).isLoaded);

        // bidding: the group's adunits go to the placement's bid group
        Placement bidding = Placement.create("rewardedVideo", placement("{slot:'bid', adunitGroup:{b:{isBiddingGroup:true,"
                + " adunits:[{partner:'admob',id:'bid-1',isBidding:true}]}}}"));
        // An adunit flagged for bidding lands in the placement's bid instance group rather than a
        // normal group.
        assertEquals("bid-1", bidding.getAdBidInstanceGroup().bidInstances.get(0).adunit.id);

        // a partner's cache limit stops its caching
        AdCacheLimitation.getInstance().registerAdCacheLimit("admob", 1);
        Placement limited = Placement.create("interstitial", placement("{slot:'lim', maxCacheCount:3, adunitGroup:{p:{"
                + " adunits:[{partner:'admob',id:'c',ecpm:2},{partner:'admob',id:'d',ecpm:1}]}}}"));
        ads.getAdWorkerHandler().post(limited::cacheWithoutLoadInterval);
        assertTrue(until(() -> limited.getCachedCount() == 1));
        settle(2000);
        assertEquals(1, limited.getCachedCount());
        assertFalse(AdCacheLimitation.getInstance().isNewCacheAvailable("admob"));
    }
}
