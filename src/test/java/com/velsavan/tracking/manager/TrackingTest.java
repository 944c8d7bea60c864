/*
 * Tests the tracking pipeline. Events given to TKInternalManager.trackSDKEvent go into a named
 * provider's package queue, which sends them to MakerServer's events path, keeps them while the
 * server is down and sends them once it is back. setUp initialises TKManager in non-production
 * mode and starts the server before each test. The tests also check the queue's cap and how often
 * it retries a failing host, and when the user profile reader asks the server. They end with
 * today's ad revenue, which adds up from EventBus messages and starts again when the Joda clock
 * moves a day ahead.
 */
package com.velsavan.tracking.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonObject;
import com.velsavan.tracking.manager.userprofile.TKUserProfileReader;
import com.velsavan.tracking.message.AdRevenuePaidMessage;
import com.velsavan.tracking.model.po.TKProviderModel;
import com.velsavan.tracking.provider.http.TKHTTPPackage;
import com.velsavan.tracking.provider.http.TKProviderHTTP;
import com.velsavan.tracking.serializable.TKPackage;
import com.velsavan.tracking.serializable.TKPackageQueue;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTimeUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import standin.MakerServer;

/** The tracking queue as TKProviderHTTP builds it, the user profile and today's ad revenue. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    private Application app;
    private String baseUrl;

    /** A provider as the ad system's are: its model says where its events go. */
    static class Provider extends TKProviderHTTP {
        /**
         * The name is the provider key that trackSDKEvent and the stored queue use.
         */
        final String name;
        final String url;

        Provider(String name, String url) {
            this.name = name;
            this.url = url;
        }

        @Override
        public String getProviderName() {
            return name;
        }

        @Override
        public TKProviderModel createModel() {
            // Both URLs are set, so packages go to the same place whether or not production is on;
            // a null url gives the provider nowhere to send.
            TKProviderModel model = super.createModel();
            model.prodUrl = url;
            model.betaUrl = url;
            return model;
        }

        /**
         * queue is the field inherited from TKProviderHTTP; the copy lets the test read it while
         * the sender works on it.
         */
        List<TKPackage> queued() {
            return queue.getQueueCopy();
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TKManager.getInstance().init(app, false);
        // The returned base URL is used as a prefix for "events", and the test builds that path
        // from it.
        baseUrl = MakerServer.start();
    }

    /**
     * Polls every 50 ms for up to millis of wall time, then asserts once more, so a timeout fails
     * the test.
     */
    private static void waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Gives the first package the server got at the events path with that event name, or null if
     * there is none.
     */
    private static JsonObject received(String eventName) {
        for (JsonObject pack : MakerServer.received(MakerServer.EVENTS_PATH)) {
            if (pack.get("eventName").getAsString().equals(eventName)) {
                return pack;
            }
        }
        return null;
    }

    @Test
    public void packageReachesServerOrWaitsForIt() throws Exception {
        Provider provider = new Provider("testHTTP", baseUrl + "events");
        TKProviderManager.getInstance().registerProvider(provider);
        // The ids are set before tracking, so the package built for level_up carries them.
        TKRuntimeProperties.setUserId("player-7");
        TKRuntimeProperties.setAdjustId("adjust-7");
        JsonObject params = new JsonObject();
        params.addProperty("level", 3);
        TKInternalManager.trackSDKEvent("testHTTP", "level_up", params);
        waitFor(() -> received("level_up") != null, 5000);
        JsonObject pack = received("level_up");
        assertEquals("player-7", pack.get("userId").getAsString());
        assertEquals("adjust-7", pack.get("adjustId").getAsString());
        assertFalse(pack.get("isProduction").getAsBoolean());
        assertEquals(3, pack.getAsJsonObject("parameters").get("level").getAsInt());
        assertEquals(app.getPackageName(), pack.get("packageName").getAsString());
        assertEquals("testHTTP", pack.get("provider").getAsString());
        assertTrue(pack.has("timestamp") && pack.has("timeIntervalSince1970"));
        // After a successful send the provider's queue becomes empty.
        waitFor(() -> provider.queued().isEmpty(), 2000);

        // without a URL the package is dropped
        Provider noUrl = new Provider("noUrlHTTP", null);
        TKProviderManager.getInstance().registerProvider(noUrl);
        TKInternalManager.trackSDKEvent("noUrlHTTP", "lost", new JsonObject());
        // The package leaves the queue even though no server could have received it.
        waitFor(() -> noUrl.queued().isEmpty(), 2000);

        // the server is down: the package stays, is kept in the files and sent once it is back
        MakerServer.stop();
        TKInternalManager.trackSDKEvent("testHTTP", "offline", new JsonObject());
        // One second of wall time lets the send fail while the package stays at the head of the
        // queue.
        Thread.sleep(1000);
        assertEquals("offline", provider.queued().get(0).getEventName());
        // A new queue built with the same provider name reads the package back, so the queue is
        // stored under that name.
        TKPackageQueue nextStart = new TKPackageQueue();
        nextStart.initWithQueue("testHTTP");
        assertEquals("offline", nextStart.getQueueCopy().get(0).getEventName());

        // past the cap the oldest go
        TKPackageQueue capped = new TKPackageQueue();
        // With a cap of 2, adding "first", "second" and "third" drops "first" and keeps "second"
        // then "third".
        capped.initWithQueue("capped", 2);
        for (String name : new String[]{"first", "second", "third"}) {
            capped.addPackage(new TKHTTPPackage(baseUrl + "events", name, new JsonObject(), new JsonObject()));
        }
        List<TKPackage> kept = capped.getQueueCopy();
        assertEquals(2, kept.size());
        assertEquals("second", kept.get(0).getEventName());

        MakerServer.start();
        // The server restarts on the same base URL, and the stored "offline" package must arrive
        // within 15 s, so retrying goes on after failures.
        waitFor(() -> received("offline") != null && provider.queued().isEmpty(), 15000);
    }

    @Test
    public void retriesWaitLongerWhileManyPackagesCannotBeSent() throws Exception {
        // a server that takes each connection and closes it unanswered, counting them
        AtomicInteger attempts = new AtomicInteger();
        // Port 0 picks a free port on loopback. Closing the socket when the try block ends makes
        // accept throw, which ends the counting thread.
        try (ServerSocket down = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try {
                    while (true) {
                        Socket socket = down.accept();
                        attempts.incrementAndGet();
                        socket.close();
                    }
                } catch (Exception closed) {
                }
            }).start();
            String url = "http://" + down.getInetAddress().getHostAddress() + ":" + down.getLocalPort() + "/events";
            TKPackageQueue queue = new TKPackageQueue();
            queue.initWithQueue("busyHTTP");
            // With 60 packages, 3 s later all 60 are still queued and the host saw at most 240
            // connections, 4 per package.
            int packages = 60;
            for (int i = 0; i < packages; i++) {
                queue.addPackage(new TKHTTPPackage(url, "event" + i, new JsonObject(), new JsonObject()));
            }
            Thread.sleep(3000);
            assertEquals(packages, queue.getQueueCopy().size());
            assertTrue("attempts: " + attempts.get(), attempts.get() <= 4 * packages);
            // a package added while a retry waits does not cut the wait short
            int tried = attempts.get();
            queue.addPackage(new TKHTTPPackage(url, "late", new JsonObject(), new JsonObject()));
            Thread.sleep(1000);
            assertEquals(tried, attempts.get());
        }
    }

    @Test
    public void userProfileFromServerWhenAnIdIsSet() throws Exception {
        TKUserProfileReader reader = new TKUserProfileReader(app);
        // With both ids empty the reader returns null, and the unchanged request count shows that
        // it never asked the server.
        TKRuntimeProperties.setUserId("");
        TKRuntimeProperties.setAdjustId("");
        int asked = MakerServer.received("/get_user_profile").size();
        assertNull(reader.loadUserProfile());
        assertEquals(asked, MakerServer.received("/get_user_profile").size());

        // An adjust id alone gives a valid profile without payback. Adding player-1 gives payback
        // with first_purchase as its first event. "nobody" with no adjust id gives a profile that
        // is not null but invalid. With the server stopped the result is null.
        TKRuntimeProperties.setAdjustId("adjust-2");
        TKUserProfileReader.TKUserProfile profile = reader.loadUserProfile();
        assertTrue(profile.isValid());
        assertFalse(profile.payback);
        TKRuntimeProperties.setUserId("player-1");
        profile = reader.loadUserProfile();
        assertTrue(profile.payback);
        assertEquals("first_purchase", profile.events.get(0).event_name);
        TKRuntimeProperties.setUserId("nobody");
        TKRuntimeProperties.setAdjustId("");
        assertFalse(reader.loadUserProfile().isValid());

        MakerServer.stop();
        assertNull(reader.loadUserProfile());
    }

    @Test
    public void todayAdRevenueAddsUpAndStartsAgainOnANewDay() {
        TKManager.UAC25Recorder recorder = TKManager.getInstance().getUAC25Recorder();
        // The total is stored and can already hold revenue from earlier runs, so the check uses
        // the change: 0.5 + 0.25 adds 0.75.
        double before = recorder.getTodayAdRevenue();
        EventBus.getDefault().post(new AdRevenuePaidMessage(0.5));
        EventBus.getDefault().post(new AdRevenuePaidMessage(0.25));
        assertEquals(before + 0.75, recorder.getTodayAdRevenue(), 1e-9);
        // A new recorder built from the same context reads the same total, so it is kept in
        // storage and not only in memory.
        assertEquals(before + 0.75, new TKManager.UAC25Recorder(TKManager.getInstance().getContext()).getTodayAdRevenue(), 1e-9);
        try {
            // The Joda clock is fixed one day ahead: the total reads 0, then counts only the new
            // 1.0. The finally block puts the system clock back for the other tests.
            DateTimeUtils.setCurrentMillisFixed(System.currentTimeMillis() + 24L * 3600 * 1000);
            assertEquals(0, recorder.getTodayAdRevenue(), 0);
            EventBus.getDefault().post(new AdRevenuePaidMessage(1.0));
            assertEquals(1.0, recorder.getTodayAdRevenue(), 1e-9);
        } finally {
            DateTimeUtils.setCurrentMillisSystem();
        }
    }
}
