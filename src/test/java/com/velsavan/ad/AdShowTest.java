/*
 * Shows each ad type as the game would, in one ordered test, and checks what the registered
 * listeners record in AdTestSupport.heard and which events reach MakerServer. The steps share the
 * game activity, the AdManager singleton and heard, and run in a fixed order: interstitial,
 * rewarded video, app open, banner, then the event checks, which read events the earlier shows
 * produced. Ad screens are found with adScreen and dismissed with close. The two-second sleeps
 * before shows keep each show out of the refusal window that interstitial describes. The 360 dp
 * screen width from @Config is what the banner heights rely on.
 */
package com.velsavan.ad;

import static com.velsavan.ad.AdTestSupport.adScreen;
import static com.velsavan.ad.AdTestSupport.close;
import static com.velsavan.ad.AdTestSupport.events;
import static com.velsavan.ad.AdTestSupport.heard;
import static com.velsavan.ad.AdTestSupport.settle;
import static com.velsavan.ad.AdTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;
import com.google.gson.JsonObject;
import com.tortanix.core.TortaNixUnityActivity;
import com.velsavan.ad.manager.banner.BannerHeightMode;
import com.velsavan.ad.model.bo.BannerInstanceBase;
import com.velsavan.ad.tracking.AdTracker;
import com.velsavan.tracking.manager.TKProviderManager;
import com.velsavan.tracking.provider.http.SDKTracker;
import com.velsavan.tracking.ui.TKPackageQueueActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import standin.MakerServer;

/** Jobs 2-5 and 8: each ad type shown as the game shows it, what its listeners hear, its events. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AdShowTest {
    /**
     * Set by the test method and shared by every step below.
     */
    private Activity game;
    private AdManager ads;

    @Test
    public void eachAdTypeShowsAndReports() throws Exception {
        game = AdTestSupport.startGame();
        ads = AdManager.getInstance();
        // The three-argument init takes the channel from elsewhere instead of an argument.
        ads.init(game, false, AdTestSupport.customizer(AdTestSupport.startServer()));
        for (String type : new String[]{"interstitial", "rewardedVideo", "appOpen"}) {
            // One listener per full-screen type, each adding lines such as interstitial opened
            // level_end to heard.
            ads.addAdListener(type, AdTestSupport.listener(type));
        }
        // Non-empty ad info shows the config has been loaded.
        assertTrue(until(() -> ads.getAdInfo().length() > 0));
        // a type not enabled caches nothing and its show fails
        ads.showRewardedVideo("default", "too early");
        // Rewarded video is not yet enabled here, so the show is reported as open failed.
        assertTrue(until(() -> heard.contains("rewardedVideo open failed default")));
        ads.setAdTypeEnabled("interstitial", true);
        ads.setAdTypeEnabled("rewardedVideo", true);

        interstitial();
        rewardedVideo();
        appOpen();
        banner();
        eventsReachTheServer();
    }

    private void interstitial() throws InterruptedException {
        assertTrue(until(() -> ads.hasInterstitial("default")));
        // Keeps this first show clear of the refusal window left by the failed show above.
        Thread.sleep(2000);
        // a slot the config lacks uses the default slot; a second show within 2 s is refused
        ads.showInterstitial("level_end", "after level 3");
        ads.showInterstitial("level_end", "again");
        // Only one screen opens: the second call is refused, and after settling no other activity
        // has been started.
        Activity screen = adScreen(game);
        assertTrue(until(() -> heard.contains("interstitial opened level_end")));
        assertTrue(ads.isShowing());
        settle(500);
        assertNull(shadowOf(game).peekNextStartedActivity());
        // A normal close is reported with rewarded=false and ends isShowing.
        close(screen);
        assertTrue(until(() -> heard.contains("interstitial closed level_end rewarded=false")));
        assertFalse(ads.isShowing());
        assertTrue("the placement caches again", until(() -> ads.hasInterstitial("default")));

        // the partner never reports the close: the game coming back closes the ad 3 s later
        Thread.sleep(2000);
        ads.showInterstitial("default", "no close");
        screen = adScreen(game);
        assertTrue(until(() -> heard.contains("interstitial opened default")));
        // Pausing and resuming the game activity stands for the player returning. The close is
        // reported without the ad screen closing, so close(screen) afterwards only dismisses the
        // screen.
        AdTestSupport.gameController.pause().resume();
        assertTrue(until(() -> heard.contains("interstitial closed default rewarded=false")));
        close(screen);
        // admob-interstitial-1 is the adunit that was shown; its instance must become ready again.
        assertTrue("the shown adunit caches again", until(() -> Arrays.stream(ads.getInterstitialManager()
                .getPlacement("default").getAdInstanceArray()).anyMatch(i -> i.adunit.id.equals("admob-interstitial-1") && i.isReady())));
    }

    private void rewardedVideo() throws InterruptedException {
        assertTrue(until(() -> ads.hasRewardedVideo("default")));
        Thread.sleep(2000);
        ads.showRewardedVideo("default", "double coins");
        Activity screen = adScreen(game);
        // Pressing back on the video screen closes it with rewarded=false.
        screen.onBackPressed();
        assertTrue(until(() -> heard.contains("rewardedVideo closed default rewarded=false")));
        assertTrue(until(() -> ads.hasRewardedVideo("default")));
        Thread.sleep(2000);
        ads.showRewardedVideo("default", "double coins");
        screen = adScreen(game);
        // an interstitial asked for while the video is on screen fails to open
        Thread.sleep(2000);
        ads.showInterstitial("default", "overlap");
        assertTrue(until(() -> heard.contains("interstitial open failed default")));
        // Closing the second video normally reports rewarded=true.
        close(screen);
        assertTrue(until(() -> heard.contains("rewardedVideo closed default rewarded=true")));
    }

    private void appOpen() throws InterruptedException {
        Thread.sleep(2000);
        // two calls at once with nothing to show: the shorter ends first, the other polls on
        ads.showAppOpenWithTimeout("default", "first", 0.5f);
        ads.showAppOpenWithTimeout("default", "second", 1);
        // After 0.6 s the 0.5 s call has ended; waiting for appOpenShowing to turn false covers
        // the 1 s call too, and the worker thread survives both timeouts.
        Thread.sleep(600);
        assertTrue(until(() -> !ads.appOpenShowing));
        assertTrue(ads.workerThread.isAlive());
        // nothing cached yet: the call waits; a second call while it waits is ignored
        ads.setAdTypeEnabled("appOpen", true);
        ads.showAppOpenWithTimeout("default", "start", 3);
        assertTrue(until(() -> ads.appOpenShowing));
        // The second call leaves the waiting handler the same object, which shows it was ignored.
        Handler waiting = ads.appOpenHandler;
        ads.showAppOpenWithTimeout("default", "again", 3);
        assertSame(waiting, ads.appOpenHandler);
        Activity screen = adScreen(game);
        assertTrue(until(() -> heard.contains("appOpen opened default")));
        // appOpenShowing is true while a call waits and false once the ad has opened.
        assertFalse(ads.appOpenShowing);
        // This click on text1 produces the appOpen_clicked event checked in eventsReachTheServer.
        screen.findViewById(android.R.id.text1).performClick();
        close(screen);
        assertTrue(until(() -> heard.contains("appOpen closed default rewarded=false")));
        // a cached one is shown at once
        assertTrue(until(() -> ads.hasAppOpen("default")));
        Thread.sleep(2000);
        // heard is cleared so the count below sees only this show, which must open exactly once.
        heard.clear();
        ads.showAppOpen("default", "resume");
        close(adScreen(game));
        assertTrue(until(() -> heard.contains("appOpen closed default rewarded=false")));
        assertEquals(1, heard.stream().filter(h -> h.equals("appOpen opened default")).count());
    }

    private void banner() {
        ads.addBannerListener(height -> heard.add("banner height " + height));
        // Screen density is needed to turn dp heights into the pixel values checked below.
        float density = game.getResources().getDisplayMetrics().density;
        // none cached: it loads, then shows; adaptive mode at 360 dp gives 56 dp
        ads.showBanner(0, game);
        assertTrue(until(() -> heard.contains("banner height 56")));
        assertTrue(ads.isBannerShowing());
        // With density d, the shown banner is 56 dp, or 56 × d pixels; the predefined height is 50
        // × d pixels, the same 50 dp as standard mode.
        assertEquals(56f, ads.getBannerHeight(), 0);
        assertEquals(56f * density, ads.getBannerHeightInPixels(), 0.5f);
        assertEquals(50f * density, ads.getPredefinedBannerHeightInPixels(), 0.5f);
        // settle gives the view time to be added; the banner AdView is the last child of the
        // content view, and it is gone after hideBanner.
        settle(300);
        ViewGroup content = game.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof AdView);
        assertEquals(50, BannerInstanceBase.getAdBannerHeightByMode(BannerHeightMode.BannerStandardMode));
        ads.hideBanner();
        assertTrue(until(() -> heard.contains("banner height 0")));
        assertEquals(0f, ads.getBannerHeight(), 0);
        settle(300);
        assertFalse(content.getChildAt(content.getChildCount() - 1) instanceof AdView);

        // shown once loaded, on an activity that then goes away: the banner is hidden with it
        heard.clear();
        // A second activity, built and resumed; destroying it after the banner shows must report
        // height 0.
        ActivityController<TortaNixUnityActivity> other = Robolectric.buildActivity(TortaNixUnityActivity.class).setup();
        ads.showBanner(0, other.get());
        assertTrue(until(() -> heard.contains("banner height 56")));
        other.destroy();
        assertTrue(until(() -> heard.contains("banner height 0")));
    }

    private static JsonObject parameters(String eventName) {
        // Parameters of the first event recorded under that name.
        return events(eventName).get(0).getAsJsonObject("parameters");
    }

    private void eventsReachTheServer() {
        // A custom tracker event with a level property. The wait also covers events from earlier
        // steps: the app-open click, the reward and the failed interstitial open.
        new SDKTracker("level_up").addProperty("level", 3).send();
        assertTrue(until(() -> !events("level_up").isEmpty() && !events("appOpen_clicked").isEmpty()
                && !events("rewardedVideo_rewarded").isEmpty() && !events("interstitial_open_failed").isEmpty()));
        assertEquals(3, parameters("level_up").get("level").getAsInt());
        // The first show event asked for level_end but names placement slot default, while the
        // opened event keeps level_end. At least one show event records result false.
        JsonObject show = parameters("interstitial_show");
        assertTrue(show.get("result").getAsBoolean());
        assertEquals("admob-interstitial-1", show.get("adunit").getAsString());
        assertEquals("default", show.get("placementSlot").getAsString());
        assertTrue(events("interstitial_show").stream().anyMatch(e -> e.getAsJsonObject("parameters")
                .get("result").getAsBoolean() == false));
        assertEquals("level_end", parameters("interstitial_opened").get("slot").getAsString());
        assertFalse(parameters("interstitial_closed").get("is_rewarded").getAsBoolean());
        assertTrue(parameters("rewardedVideo_rewarded").get("is_rewarded").getAsBoolean());
        // 15.5 is the server's eCPM floor for rewarded video, also seen in AdManagerTest.
        assertEquals(15.5, parameters("rewardedVideo_opened").get("ecpm").getAsDouble(), 0.01);
        assertEquals("admob", parameters("appOpen_clicked").get("partner").getAsString());
        // the provider's debug screen lists its queue: an event kept while the server is down
        MakerServer.stop();
        new AdTracker("level_down").send();
        settle(500);
        TKProviderManager.getInstance().getProvider("adsHTTP").showDebugView(game);
        Intent queue = shadowOf(game).getNextStartedActivity();
        ViewGroup screen = Robolectric.buildActivity(TKPackageQueueActivity.class, queue).setup().get()
                .findViewById(android.R.id.content);
        ListView rows = (ListView) screen.getChildAt(0);
        assertTrue(rows.getAdapter().getItem(rows.getCount() - 1).toString().startsWith("level_down\n"));
    }
}
