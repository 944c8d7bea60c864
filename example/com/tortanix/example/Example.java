/*
 * The start: does the Unity game's part under Robolectric, the Android host here. It launches the
 * launcher activity, creates the manifest's providers as the OS would, makes the calls the game's
 * scripts make and prints what comes back. Run it with the README's start command.
 */
package com.tortanix.example;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.tortanix.core.FloatingWindowManager;
import com.tortanix.core.NativeGallery;
import com.tortanix.core.NativeShare;
import com.tortanix.core.ShareAssetProvider;
import com.tortanix.core.TortaNixUnityActivity;
import com.tortanix.core.UtilsListener;
import com.velsavan.ad.AdListener;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.AdManagerCustomizer;
import com.velsavan.core.ZenApp;
import com.velsavan.core.ui.ZenHTMLActivity;
import com.velsavan.tracking.manager.TKRuntimeProperties;
import com.velsavan.tracking.manager.userprofile.TKUserProfileReader;
import com.tortanix.core.payment.ZenPaymentWrapper;
import com.tortanix.core.paymentsmall.ZenPaymentNativeListener;
import com.zentertain.unity.tortanix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import standin.AdApis;
import standin.MakerServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs under RobolectricTestRunner, so Android framework classes are backed by Robolectric
 * shadows. The qualifiers fix the simulated screen at 360 by 640 dp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class Example {
    /**
     * Every listener and callback in this class adds one line of text here, and print, printAll
     * and hearAds drain it. An answer left over from one call is printed under the next call's
     * label. The queue is a blocking, thread-safe one because UtilsListener callbacks arrive on
     * worker threads.
     */
    private final LinkedBlockingQueue<String> heard = new LinkedBlockingQueue<>();
    /**
     * The current game activity. ads() replaces it with a freshly built one, and closeAd reads
     * started activities from whichever one is set at that point.
     */
    private Activity activity;

    /**
     * One listener serves both the gallery and the share helpers. Each callback turns its outcome
     * into a line in heard.
     */
    private final UtilsListener listener = new UtilsListener() {
        public void onSucceedInGrantingPermissionToGallery() { heard.add("permission granted"); }
        public void onFailedToGrantPermissionToGallery() { heard.add("permission refused"); }
        public void onSucceedInSavingToGallery(boolean isImage) { heard.add("saved, isImage=" + isImage); }
        public void onFailedToSaveToGallery(boolean isImage) { heard.add("save failed, isImage=" + isImage); }
        public void onShareResult(String result) { heard.add("share: " + result); }
    };

    /**
     * Waits up to five seconds for the next answer. If none comes, poll returns null and the line
     * ends in "-> null" instead of blocking the run.
     */
    private void print(String what) throws InterruptedException {
        String answer = heard.poll(5, TimeUnit.SECONDS);
        System.out.println(what + " -> " + answer);
    }

    /**
     * The order matters: the provider is created before the activity starts, and every later step
     * works on the activity set here.
     */
    @Test
    public void run() throws Exception {
        // The authority and grantUriPermissions are set on the ProviderInfo by hand, and
        // create(shareProvider) attaches ShareAssetProvider under that authority.
        ProviderInfo shareProvider = new ProviderInfo();
        shareProvider.authority = "com.zentertain.unity.tortanix.fileprovider";
        shareProvider.grantUriPermissions = true;
        Robolectric.buildContentProvider(ShareAssetProvider.class).create(shareProvider);
        // setup() drives the activity through create, start and resume. On creation the activity
        // hands itself to Utils, which is how the static helpers below reach it.
        activity = Robolectric.buildActivity(TortaNixUnityActivity.class).setup().get();
        System.out.println("launcher activity: " + activity.getClass().getName());
        pluginHelpers();
        appServices();
        payment();
        ads();
    }

    /**
     * The gallery save runs twice. The first time the permission is not held, so the permission
     * result is fed back by hand. The second time the permission is granted on the application, so
     * the check passes without a dialog.
     */
    private void pluginHelpers() throws Exception {
        // NativeGallery.saveMedia: the permission is asked for first, then the save goes through
        File photo = new File(activity.getFilesDir(), "photo.png");
        // Creates an empty photo.png in the app's files directory, so the path handed to saveMedia
        // exists.
        new FileOutputStream(photo).close();
        NativeGallery.saveMedia("MyGame", photo.getPath(), true, listener);
        // Delivers the outcome of the permission dialog as the OS would. The grant array lines up
        // index by index with the permission array.
        activity.onRequestPermissionsResult(32541,
                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The label says "without permission" because the permission was not held when saveMedia
        // was called. What prints is whichever callback was queued first.
        print("NativeGallery.saveMedia without permission");
        // Grants the permission on the shadow application, so later permission checks succeed.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NativeGallery.saveMedia("MyGame", photo.getPath(), true, listener);
        print("NativeGallery.saveMedia(photo.png)");

        // NativeShare.share: one app on the device takes shared text; the player picks it
        ResolveInfo app = new ResolveInfo();
        // The package and class name identify the one app that answers the share intent.
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.chat";
        app.activityInfo.name = "com.example.chat.Share";
        // Only an intent that matches on both action (ACTION_SEND) and type (text/plain) resolves
        // to this app.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), app);
        NativeShare.share("Hi", "I scored 100", "https://example.com", "", listener);
        // Clicks item 0 of the latest AlertDialog, which is the only app registered above, as the
        // player would pick it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        print("NativeShare.share");

        // the floating window: shown, then its play button launches the game
        FloatingWindowManager.createSmallWindow(activity, "Daily reward", "Come back and play",
                "{\"image\":\"push_level\"}", "1700000000");
        // This is the application context's WindowManager, the same one FloatingWindowManager adds
        // its view to, so the view shows up in this shadow.
        WindowManager wm = (WindowManager) activity.getApplicationContext().getSystemService(Activity.WINDOW_SERVICE);
        // Shadow.extract returns Robolectric's record of the views added to this WindowManager.
        // The last view in that list is the window just created.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        View window = views.get(views.size() - 1);
        System.out.println("floating window shown: " + window.isShown());
        ((Button) window.findViewById(R.id.content_play_button)).performClick();
        // getNextStartedActivity takes the oldest start recorded on the application. Reading it
        // right after the click gets the play button's launch intent.
        Intent launch = shadowOf(activity.getApplication()).getNextStartedActivity();
        System.out.println("floating window play -> " + launch.getComponent().getShortClassName()
                + " extra_strJson=" + launch.getStringExtra("extra_strJson"));
        // Runs the work posted to the main looper before the next step.
        ShadowLooper.idleMainLooper();
    }

    private void appServices() throws Exception {
        ZenApp zenApp = ZenApp.getInstance();
        // init is called with the application before any other ZenApp call below.
        zenApp.init(activity.getApplication(), false);
        System.out.println("ZenApp.init -> appVersion=" + zenApp.getAppVersion()
                + " androidId=" + zenApp.getAndroidId(activity));

        // The callback adds its answer to heard, and print waits up to five seconds for it.
        zenApp.checkUserInChinaMainland(activity, inChina -> heard.add("in China mainland: " + inChina));
        print("ZenApp.checkUserInChinaMainland");

        // the consent page opens; the player reads it and closes it
        zenApp.promptUserConsent(activity, consented -> heard.add("consented: " + consented));
        // Robolectric only records the consent page's start, so the intent and its "content" extra
        // are read back here.
        Intent consentPage = shadowOf(activity).getNextStartedActivity();
        System.out.println("consent page -> " + consentPage.getStringExtra("content"));
        // Robolectric does not launch the page by itself, so the page is built from the intent and
        // finished at once, as the player closing it. The consent answer is then awaited.
        Robolectric.buildActivity(ZenHTMLActivity.class, consentPage).setup().get().finish();
        print("ZenApp.promptUserConsent");

        zenApp.requestReview(activity, () -> heard.add("review flow finished"));
        print("ZenApp.requestReview");

        zenApp.sendMail(activity, "support@example.com", "Help", "My save is gone");
        // sendMail starts an activity. Its action, data, recipients, subject and body are each
        // read back from the recorded intent.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        System.out.println("ZenApp.sendMail -> " + mail.getAction() + " " + mail.getData()
                + " to=" + String.join(",", mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
                + " subject=" + mail.getStringExtra(Intent.EXTRA_SUBJECT)
                + " body=" + mail.getStringExtra(Intent.EXTRA_TEXT));

        // the game reads the player's profile from the maker's server (its stand-in here)
        MakerServer.start();
        // The user id is set before the reader is made and loadUserProfile runs on this thread.
        TKRuntimeProperties.setUserId("player-1");
        System.out.println("TKUserProfileReader.loadUserProfile -> "
                + new TKUserProfileReader(activity).loadUserProfile());
    }

    /**
     * Runs the main looper first, so answers posted there reach heard. Then it prints every queued
     * answer without waiting; an answer that arrives later is left for the next call.
     */
    private void printAll(String what) {
        ShadowLooper.idleMainLooper();
        // poll() without a timeout returns null once the queue is empty, which ends the loop.
        for (String answer; (answer = heard.poll()) != null; ) {
            System.out.println(what + " -> " + answer);
        }
    }

    /**
     * Init comes first and the main looper is run before any query. Each of the seven native
     * callbacks becomes one line in heard.
     */
    private void payment() {
        // Google Play payment: the billing stand-in lists its catalog and answers unpaid
        ZenPaymentWrapper.Init(activity, "THE_GAME_S_GOOGLE_PLAY_PUBLIC_KEY", new ZenPaymentNativeListener() {
            public void nativeOnGetProductList(String products) { heard.add("products " + products); }
            public void nativeDidCompletedTransaction(int result, String info) { heard.add("purchase " + result + " " + info); }
            public void nativeOnConsumeTransaction(int result) { heard.add("consume " + result); }
            public void nativeOnGetUnverifiedReceiptList(String receipts) { heard.add("unverified receipts " + receipts); }
            public void nativeOnGetSubscriptionList(String subscriptions) { heard.add("subscriptions " + subscriptions); }
            public void nativeOnRestore(String purchase) { heard.add("restore " + purchase); }
            public void nativeOnRestoreFinish(int result) { heard.add("restore finished " + result); }
        });
        ShadowLooper.idleMainLooper(); // the billing setup finishes
        // The ids go in as JSON arrays: two in-app ids and one subscription id.
        ZenPaymentWrapper.GetProductsInfo("[\"coins_100\",\"no_ads\"]", "[\"vip_month\"]");
        printAll("ZenPaymentWrapper.GetProductsInfo");
        // Each call is followed by its own printAll, so the answers it posted to the main looper
        // print under its label.
        ZenPaymentWrapper.Purchase("coins_100");
        printAll("ZenPaymentWrapper.Purchase(coins_100)");
        ZenPaymentWrapper.Restore();
        printAll("ZenPaymentWrapper.Restore");
    }

    /** Lets the SDK's threads and the main thread run for a while of the (Robolectric) clock. */
    private void settle(long millis) throws InterruptedException {
        // Steps in 100 ms slices. Each slice advances the main looper's clock by 100 ms, running
        // the tasks due, then sleeps 10 ms of real time so other threads can post. For example,
        // settle(1000) makes 10 slices, about 100 ms of real time; settle(150) rounds up to 2
        // slices.
        for (long t = 0; t < millis; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    private void hearAds(String what) throws InterruptedException {
        // Waits for the first answer for up to 100 rounds of settle(100), which is 10 s of looper
        // clock. Then it settles another 1.5 s so later answers arrive too. If nothing comes,
        // nothing is printed.
        for (int i = 0; i < 100 && heard.isEmpty(); i++) settle(100);
        settle(1500);
        while (!heard.isEmpty()) System.out.println(what + " -> " + heard.poll());
    }

    /** The player closes the full-screen ad that is on screen. */
    private void closeAd() throws InterruptedException {
        // Settles first so a full-screen ad has time to start its activity before the intent is
        // read.
        settle(500);
        Intent shown = shadowOf(activity).getNextStartedActivity();
        // No started activity means no full-screen ad was shown, so there is nothing to close.
        if (shown == null) return;
        Activity ad;
        try {
            // Robolectric only records the start, so the ad activity is built from the class named
            // in the intent. asSubclass throws ClassCastException if that class is not an
            // Activity.
            ad = Robolectric.buildActivity(Class.forName(shown.getComponent().getClassName()).asSubclass(Activity.class), shown).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        settle(300);
        // The ad's layout must hold a view with android.R.id.closeButton. Otherwise findViewById
        // returns null and the click throws NullPointerException.
        ad.findViewById(android.R.id.closeButton).performClick();
    }

    private void ads() throws Exception {
        // the OS starts the process lifecycle owner; the game's activity comes to the foreground
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        // A new activity built after the initializer. From here on, the activity field and closeAd
        // use this one.
        activity = Robolectric.buildActivity(TortaNixUnityActivity.class).setup().get();
        String server = AdApis.start();
        // Both the ad config URL and the BI URL point at the local server, whatever isProduction
        // is.
        AdManagerCustomizer customizer = new AdManagerCustomizer() {
            @Override public String getAdConfigServerUrl(boolean isProduction) { return server; }
            @Override public String getBiServerUrl(boolean isProduction) { return server; }
        };
        AdManager ads = AdManager.getInstance();
        ads.init(activity, false, customizer);
        // One second of looper clock for init's work before the listeners are added.
        settle(1000);
        for (String type : new String[]{"interstitial", "rewardedVideo", "appOpen"}) {
            // type is captured by each listener, so every line in heard names the ad type whose
            // listener fired.
            ads.addAdListener(type, new AdListener() {
                public void onAdOpened(String slot, String trigger) { heard.add(type + " opened " + slot + "/" + trigger); }
                public void onAdOpenFailed(String slot, String trigger) { heard.add(type + " open failed " + slot + "/" + trigger); }
                public void onAdClosed(String slot, String trigger, boolean rewarded) {
                    heard.add(type + " closed " + slot + "/" + trigger + " rewarded=" + rewarded);
                }
            });
            // Each type is enabled only after its listener is added.
            ads.setAdTypeEnabled(type, true);
        }
        ads.addBannerListener(height -> heard.add("banner height " + height));
        // Twelve seconds of looper clock before readiness and eCPM are read, so loading can
        // finish.
        settle(12000);
        System.out.println("AdManager.init -> channel=" + ads.getChannel() + " interstitial ready="
                + ads.hasInterstitial("level_end") + " ecpm=" + ads.getInterstitialEcpm("level_end")
                + ", rewarded video ready=" + ads.hasRewardedVideo("default") + " ecpm=" + ads.getRewardedVideoEcpm("default"));

        ads.showInterstitial("level_end", "after level 3");
        closeAd();
        hearAds("AdManager.showInterstitial");
        // Waits 2.1 s of real time, not looper time, between one show and the next.
        Thread.sleep(2100);
        ads.showRewardedVideo("default", "double coins");
        closeAd();
        hearAds("AdManager.showRewardedVideo");
        Thread.sleep(2100);
        ads.showInterstitial("level_fail", "after a lost level"); // an ironSource adunit
        closeAd();
        hearAds("AdManager.showInterstitial(ironSource)");
        Thread.sleep(2100);
        ads.showRewardedVideo("extra_life", "one more try"); // a Vungle adunit
        closeAd();
        hearAds("AdManager.showRewardedVideo(Vungle)");
        Thread.sleep(2100);
        ads.showAppOpenWithTimeout("default", "app start", 3);
        closeAd();
        hearAds("AdManager.showAppOpenWithTimeout");
        ads.showBanner(0);
        hearAds("AdManager.showBanner");
        ads.hideBanner();
        hearAds("AdManager.hideBanner");
        // A last settle, so events sent after the banner calls reach the server before it is read.
        settle(3000);
        StringBuilder events = new StringBuilder();
        // Each JSON event the server received at EVENTS_PATH adds its eventName to the line, after
        // a space.
        for (com.google.gson.JsonObject event : MakerServer.received(MakerServer.EVENTS_PATH)) {
            events.append(' ').append(event.get("eventName").getAsString());
        }
        System.out.println("BI events at the server:" + events);
    }
}
