/*
 * Runs one long scenario against the Vungle and ironSource partners, split into private steps that
 * share the game controller and the AdManager in fields and must run in the order listed. The
 * country and the recorded consent are set before AdManager.init, so the partners start with them.
 * The test then waits for both partners and checks the versions sent in the first config request.
 * After that it checks how consent reaches each SDK and how the level_start waterfall ends up. It
 * finishes with four show/close rounds and a check of which activity ironSource tracks.
 */
package com.velsavan.ad;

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
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.google.gson.JsonObject;
import com.ironsource.mediationsdk.IronSource;
import com.tortanix.core.TortaNixUnityActivity;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.core.ZenApp;
import com.vungle.warren.Vungle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standin.MakerServer;

/** Issue 6: the Vungle and ironSource partners, from AdManager as the game calls it. */
@RunWith(RobolectricTestRunner.class)
public class VungleIronSourceTest {
    private ActivityController<TortaNixUnityActivity> game;
    private AdManager ads;

    @Test
    public void vungleAndIronSourceServeAds() throws Exception {
        // The ProcessLifecycleOwner provider must be set up before the activity is built, or the
        // app's foreground state is not tracked.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        game = Robolectric.buildActivity(TortaNixUnityActivity.class).setup();
        // a player in the US who consented before the ads start
        shadowOf((TelephonyManager) game.get().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("us");
        ZenApp.getInstance().init(game.get().getApplication(), false);
        // Recording consent is posted to the main looper (ZenAppTest b_ shows it only lands after
        // idling), so idleMainLooper runs it before the ads start.
        ZenApp.getInstance().setGotUserConsentWithUrl("https://www.example.com/consent.html");
        ShadowLooper.idleMainLooper();
        ads = AdManager.getInstance();
        // The customizer points both the ad config host and the BI host at the server started
        // here.
        ads.init(game.get(), false, AdTestSupport.customizer(AdTestSupport.startServer()));
        // Each type gets a listener that writes into AdTestSupport.heard and is enabled; show()
        // waits on both the cache and those entries.
        for (String type : new String[]{"interstitial", "rewardedVideo"}) {
            ads.addAdListener(type, AdTestSupport.listener(type));
            ads.setAdTypeEnabled(type, true);
        }

        assertTrue(until(() -> ads.getPartnerManager().isPartnerEnabled("vungle")
                && ads.getPartnerManager().isPartnerEnabled("ironSource")));
        // The partner versions are read from the first request the server got at the ad config
        // path.
        JsonObject versions = MakerServer.received("/api3/ad_config").get(0).getAsJsonObject("partnerVersions");
        assertEquals("6.10.4", versions.get("vungle").getAsString());
        assertEquals("7.2.1", versions.get("ironSource").getAsString());
        assertTrue(ads.validateModule().isValid());

        consent();
        sequentialGroupMovesOnAfterFailures();
        show("interstitial", "level_start", "vungle-interstitial-1");
        show("interstitial", "level_fail", "ironsource-interstitial-1");
        show("rewardedVideo", "extra_life", "vungle-rewarded-1");
        show("rewardedVideo", "daily_bonus", "ironsource-rewarded-1");
        ironSourceFollowsTheGameActivityOnly();
    }

    private void consent() {
        // For a US player only CCPA is set from the recorded consent, and GDPR is left null.
        // Accepting "gdpr" on each partner then sets the GDPR value in both SDKs.
        assertEquals(Vungle.Consent.OPTED_IN, Vungle.getCCPAStatus());
        assertEquals("false", IronSource.getMetaData("do_not_sell"));
        assertNull("no GDPR consent for a US player", Vungle.getConsentStatus());
        assertNull(IronSource.getConsent());
        ads.getPartnerManager().getPartner("vungle").setUserConsentAccepted("gdpr");
        ads.getPartnerManager().getPartner("ironSource").setUserConsentAccepted("gdpr");
        assertEquals(Vungle.Consent.OPTED_IN, Vungle.getConsentStatus());
        assertTrue(IronSource.getConsent());
    }

    /**
     * In the level_start placement an empty ad unit id marks the instance expected to fail. Every
     * instance must have been tried (startCacheTime > 0), only those with a non-empty id are
     * loaded, and none is still loading, so the group went past its failures.
     */
    private void sequentialGroupMovesOnAfterFailures() {
        assertTrue(until(() -> ads.hasInterstitial("level_start")));
        for (AdInstance instance : ads.getInterstitialManager().getPlacement("level_start").getAdInstanceArray()) {
            boolean failing = instance.adunit.id.isEmpty();
            assertTrue(instance.adunit.partner + " tried", instance.startCacheTime > 0);
            assertEquals(instance.adunit.partner + " " + instance.adunit.id, !failing, instance.isLoaded);
            assertFalse(instance.isLoading());
        }
    }

    /**
     * One round: wait for the slot to be cached, wait 2.1 s of real time, show, open the screen
     * the SDK started, close it, and check the callbacks and the recache. The adunit argument is
     * only checked for rewarded video, in the BI events.
     */
    private void show(String type, String slot, String adunit) throws Exception {
        boolean rewardedVideo = type.equals("rewardedVideo");
        assertTrue(until(() -> rewardedVideo ? ads.hasRewardedVideo(slot) : ads.hasInterstitial(slot)));
        Thread.sleep(2100);
        if (rewardedVideo) {
            ads.showRewardedVideo(slot, "test");
        } else {
            ads.showInterstitial(slot, "test");
        }
        assertTrue(until(() -> shadowOf(game.get()).peekNextStartedActivity() != null));
        Intent intent = shadowOf(game.get()).getNextStartedActivity();
        // The screen class is taken from the intent, because each partner starts its own activity.
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        assertTrue(until(() -> heard.contains(type + " opened " + slot)));
        screen.findViewById(android.R.id.closeButton).performClick();
        // The rewarded flag expected in the closed entry equals rewardedVideo: true after a
        // rewarded video, false after an interstitial.
        assertTrue(until(() -> heard.contains(type + " closed " + slot + " rewarded=" + rewardedVideo)));
        if (rewardedVideo) {
            // The received rewardedVideo_rewarded events are matched as text, so the check passes
            // once any of them names the ad unit, for example "vungle-rewarded-1".
            assertTrue(until(() -> AdTestSupport.events("rewardedVideo_rewarded").toString().contains(adunit)));
        }
        assertTrue("cached again", until(() -> rewardedVideo ? ads.hasRewardedVideo(slot) : ads.hasInterstitial(slot)));
    }

    /**
     * Pausing the game clears ironSource's resumed activity and resuming sets it back. Pausing a
     * different activity leaves it on the game, so only the game's lifecycle is followed.
     */
    private void ironSourceFollowsTheGameActivityOnly() {
        game.pause();
        assertNull(IronSource.getResumedActivity());
        game.resume();
        assertSame(game.get(), IronSource.getResumedActivity());
        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup();
        other.pause();
        assertSame(game.get(), IronSource.getResumedActivity());
        settle(100);
    }
}
