package com.velsavan.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tortanix.core.TortaNixUnityActivity;
import com.velsavan.core.ui.ZenHTMLActivity;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.TimeZone;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** ZenApp's calls as the game makes them. The first test runs before ZenApp.init. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ZenAppTest {
    /**
     * The consent page a_ expects the initialised ZenApp to load and then record in only-once
     * mode.
     */
    private static final String CONSENT_URL = "https://www.example.com/consent.html";
    /**
     * Callbacks add their answer here. poll() gives null when there is none, so assertNull checks
     * that no answer has arrived yet.
     */
    private final LinkedBlockingQueue<Object> heard = new LinkedBlockingQueue<>();
    private final ZenApp zenApp = ZenApp.getInstance();
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Started intents are read from this activity's shadow, and getNextStartedActivity removes
     * each one as it is read.
     */
    private final Activity activity = Robolectric.buildActivity(TortaNixUnityActivity.class).setup().get();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Takes the next started intent, checks that it targets ZenHTMLActivity, and creates that
     * activity from it so its views exist.
     */
    private ZenHTMLActivity openedScreen() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZenHTMLActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ZenHTMLActivity.class, intent).setup().get();
    }

    private static WebView webView(Activity screen) {
        ViewGroup content = screen.findViewById(android.R.id.content);
        // The WebView is the second child of the content's first child; the first child (index 0)
        // is the view c_ clicks to close the screen.
        return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(1);
    }

    @Test
    public void a_initOnceThenConsentPageOpensOnce() throws Exception {
        // Before init, a prompt answers false at once and opens nothing.
        zenApp.promptUserConsent(activity, heard::add);
        assertEquals(false, heard.poll());
        zenApp.init(activity.getApplication(), false);
        // A second init with true does not switch production on; the first call's false stays.
        zenApp.init(activity.getApplication(), true);
        assertFalse(zenApp.getIsProduction());
        assertEquals("1.0", zenApp.getAppVersion());
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", zenApp.getAndroidId(activity));

        // With a null activity the prompt answers false.
        zenApp.promptUserConsent(null, heard::add);
        assertEquals(false, heard.poll());
        zenApp.promptUserConsent(activity, heard::add);
        ZenHTMLActivity page = openedScreen();
        assertEquals(CONSENT_URL, shadowOf(webView(page)).getLastLoadedUrl());
        // No answer while the page is open; finishing the page gives true, marks the URL as shown
        // once and records the consent.
        assertNull(heard.poll());
        page.finish();
        assertEquals(true, heard.poll());
        assertTrue(zenApp.isHTMLDialogShownInOnlyOnceMode(activity, CONSENT_URL));
        assertTrue(zenApp.getUserConsent().hasGotUserConsent());
        // consented: not asked again
        zenApp.promptUserConsent(activity, heard::add);
        assertEquals(true, heard.poll());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void b_recordedConsentIsNotAskedAgainAndPrivacyPolicyOpens() {
        zenApp.setGotUserConsentWithUrl("https://www.example.com/terms.html");
        // Recording is posted to the main looper, so the consent is not visible until the looper
        // idles.
        assertFalse(zenApp.getUserConsent().hasGotUserConsentWithUrl("https://www.example.com/terms.html"));
        ShadowLooper.idleMainLooper();
        assertTrue(zenApp.getUserConsent().hasGotUserConsentWithUrl("https://www.example.com/terms.html"));

        zenApp.showPrivacyPolicy(activity);
        assertEquals("https://www.example.com/privacy.html", shadowOf(webView(openedScreen())).getLastLoadedUrl());
    }

    @Test
    public void c_htmlDialogShowsContentAndTellsWhenClosed() {
        // With a null activity showHTMLDialog returns false and starts nothing.
        assertFalse(zenApp.showHTMLDialog(null, "<p>Hi</p>", null));
        assertTrue(zenApp.showHTMLDialog(activity, "<p>Hi</p>", () -> heard.add("closed")));
        ZenHTMLActivity screen = openedScreen();
        assertEquals("<p>Hi</p>", shadowOf(webView(screen)).getLastLoadDataWithBaseURL().data);
        ((ViewGroup) webView(screen).getParent()).getChildAt(0).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("closed", heard.poll());

        assertFalse(zenApp.showHTMLDialogWithUrl(null, "https://www.example.com/news.html", null));
        assertTrue(zenApp.showHTMLDialogWithUrl(activity, "https://www.example.com/news.html", () -> heard.add("closed")));
        screen = openedScreen();
        assertEquals("https://www.example.com/news.html", shadowOf(webView(screen)).getLastLoadedUrl());
        screen.finish();
        assertEquals("closed", heard.poll());
        // A URL dialog shown this way is not recorded as only-once, unlike the consent page.
        assertFalse(zenApp.isHTMLDialogShownInOnlyOnceMode(activity, "https://www.example.com/news.html"));
    }

    /**
     * Waits up to 5 s for the answer, since it may come from another thread; the result is null if
     * none arrives.
     */
    private Object checkChina() throws InterruptedException {
        zenApp.checkUserInChinaMainland(activity, heard::add);
        return heard.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void d_chinaMainlandByTimeZoneThenCountry() throws Exception {
        // Either signal is enough: a Shanghai time zone with a French SIM gives true, Paris with
        // France gives false, and Paris with a Chinese SIM gives true.
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimCountryIso("fr");
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        assertEquals(true, checkChina());
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        assertEquals(false, checkChina());
        shadowOf(tm).setSimCountryIso("cn");
        assertEquals(true, checkChina());
    }

    @Test
    public void e_reviewCallbackOnEveryPath() {
        // The callback runs both when the activity is null and when one is given.
        zenApp.requestReview(null, () -> heard.add("done"));
        assertEquals("done", heard.poll());
        zenApp.requestReview(activity, () -> heard.add("done"));
        assertEquals("done", heard.poll());
    }

    @Test
    public void f_sendMail() {
        zenApp.sendMail(activity, "support@example.com", "Help", "Lost my save");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The intent carries a bare mailto: URI and puts the address in the EXTRA_EMAIL array.
        assertEquals(Uri.parse("mailto:"), mail.getData());
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The subject is sent with "(Android 1)" appended in this environment.
        assertEquals("Help(Android 1)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Lost my save", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
