package com.velsavan.ad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.google.android.gms.ads.AdActivity;
import com.google.gson.JsonObject;
import com.tortanix.core.TortaNixUnityActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.AdApis;
import standin.MakerServer;

/** The game's side for the ad tests: its activity, the server stand-in, listeners that note. */
final class AdTestSupport {
    static final List<String> heard = new CopyOnWriteArrayList<>();

    /** The game activity, in the foreground as the OS puts it (ProcessLifecycleOwner started). */
    static ActivityController<TortaNixUnityActivity> gameController;

    static Activity startGame() {
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        gameController = Robolectric.buildActivity(TortaNixUnityActivity.class).setup();
        return gameController.get();
    }

    static AdManagerCustomizer customizer(String server) {
        return new AdManagerCustomizer() {
            @Override public String getAdConfigServerUrl(boolean isProduction) { return server; }
            @Override public String getBiServerUrl(boolean isProduction) { return server; }
        };
    }

    static String startServer() throws Exception {
        return AdApis.start();
    }

    static AdListener listener(String type) {
        return new AdListener() {
            public void onAdOpened(String slot, String trigger) { heard.add(type + " opened " + slot); }
            public void onAdOpenFailed(String slot, String trigger) { heard.add(type + " open failed " + slot); }
            public void onAdClosed(String slot, String trigger, boolean rewarded) {
                heard.add(type + " closed " + slot + " rewarded=" + rewarded);
            }
        };
    }

    /** Runs the main thread and the SDK's threads for that long of the clock. */
    static void settle(long millis) {
        for (long t = 0; t < millis; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Settles until the condition holds (at most 20 s of the clock); returns it. */
    static boolean until(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            settle(100);
        }
        return condition.getAsBoolean();
    }

    /** The full-screen ad the game started, on screen. */
    static Activity adScreen(Activity game) {
        until(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        Activity ad = Robolectric.buildActivity(AdActivity.class, intent).setup().get();
        settle(300);
        return ad;
    }

    static void close(Activity adScreen) {
        adScreen.findViewById(android.R.id.closeButton).performClick();
        settle(500);
    }

    /** The events the BI server got, by name. */
    static List<JsonObject> events(String name) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject event : MakerServer.received(MakerServer.EVENTS_PATH)) {
            if (name.equals(event.get("eventName").getAsString())) {
                found.add(event);
            }
        }
        return found;
    }

    private AdTestSupport() {
    }
}
