/*
 * Robolectric tests of the plugin's Android helpers: the launcher activity, saving media to the
 * gallery behind a storage permission, the share chooser and its content provider, and the
 * floating notification window. Each listener callback is turned into a string and queued, and
 * next reads the queue with a timeout, so the tests check both which callbacks fire and in what
 * order. setUp builds the share provider under its authority and then a fully started activity, so
 * each test starts from fresh instances.
 */
package com.tortanix.core;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentertain.unity.tortanix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PluginHelpersTest {
    /**
     * Unbounded, so callbacks fired from any thread are kept until a test reads them.
     */
    private final LinkedBlockingQueue<String> heard = new LinkedBlockingQueue<>();
    private TortaNixUnityActivity activity;
    private ShareAssetProvider provider;

    /**
     * Maps each callback to a string: "granted", "refused", "saved true/false", "failed
     * true/false", or the share result unchanged, such as "0:com.twitter.android".
     */
    private final UtilsListener listener = new UtilsListener() {
        public void onSucceedInGrantingPermissionToGallery() { heard.add("granted"); }
        public void onFailedToGrantPermissionToGallery() { heard.add("refused"); }
        public void onSucceedInSavingToGallery(boolean isImage) { heard.add("saved " + isImage); }
        public void onFailedToSaveToGallery(boolean isImage) { heard.add("failed " + isImage); }
        public void onShareResult(String result) { heard.add(result); }
    };

    @Before
    public void setUp() {
        // The info stands in for the manifest entry: the authority used in the expected share
        // URIs, with URI permission grants allowed.
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.zentertain.unity.tortanix.fileprovider";
        info.grantUriPermissions = true;
        provider = Robolectric.buildContentProvider(ShareAssetProvider.class).create(info).get();
        // setup drives the activity through create, start and resume before each test.
        activity = Robolectric.buildActivity(TortaNixUnityActivity.class).setup().get();
    }

    /**
     * Returns null when nothing arrives within 5 seconds, so a missing callback fails the
     * following assertEquals instead of hanging the test.
     */
    private String next() throws InterruptedException {
        return heard.poll(5, TimeUnit.SECONDS);
    }

    /**
     * Creates an empty file in the app's files folder and returns it.
     */
    private File file(String name) throws Exception {
        File f = new File(activity.getFilesDir(), name);
        new FileOutputStream(f).close();
        return f;
    }

    /**
     * Grants the permission on the shadow application, so later saves skip the permission request.
     */
    private void grantStorage() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void launcherActivityHandsItselfOnAndTakesResults() throws Exception {
        // Starting the activity must register it with Utils.
        assertEquals(activity, Utils.getActivity());
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        assertEquals(TortaNixUnityActivity.class.getName(), launch.getComponent().getClassName());
        // Delivering an activity result must not throw; nothing else about it is asserted.
        activity.onActivityResult(64206, 0, new Intent());

        NativeGallery.saveMedia("Game", file("a.png").getPath(), true, listener);
        // A denial delivered through the activity must reach the listener as "refused".
        activity.onRequestPermissionsResult(32541,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("refused", next());
    }

    @Test
    public void saveMediaAsksForPermissionThenMovesImagesAndVideos() throws Exception {
        File photo = file("photo.png");
        NativeGallery.saveMedia("Game", photo.getPath(), true, listener);
        // Without the permission, saveMedia first asks for write access to external storage.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(32541,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("granted", next());
        // Granting only reports "granted"; the photo is not moved yet, so it still exists.
        assertTrue(photo.exists());

        grantStorage();
        NativeGallery.saveMedia("Game", photo.getPath(), true, listener);
        assertEquals("saved true", next());
        // The save moves the photo rather than copying it: the source is gone and the file sits in
        // DCIM under the "Game" folder.
        assertFalse(photo.exists());
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Game/photo.png");
        assertTrue(saved.exists());
        // Scans the process's open file descriptors to check that no stream to the saved file
        // stays open after the move.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertFalse(saved.getCanonicalPath().equals(fd.getCanonicalPath()));
        }

        File clip = file("clip.mp4");
        NativeGallery.saveMedia("Game", clip.getPath(), false, listener);
        assertEquals("saved false", next());
        assertFalse(clip.exists());
        // A video goes to the Movies folder directly, with no "Game" subfolder.
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "clip.mp4").exists());

        // A source that does not exist is reported as "failed false".
        NativeGallery.saveMedia("Game", "/nowhere/missing.mp4", false, listener);
        assertEquals("failed false", next());
    }

    /**
     * Registers exactly one app for plain-text sends, so the chooser lists a single entry at
     * position 0, then returns the dialog that share opened.
     */
    private AlertDialog share(String title, String imgPath) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.twitter.android";
        app.activityInfo.name = "Composer";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), app);
        NativeShare.share(title, "I won", "http://x", imgPath, listener);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void shareSendsTextAndImagesAndReportsTheOutcome() throws Exception {
        share("Hi", "").getListView().performItemClick(null, 0, 0);
        // Picking entry 0 reports "0:" followed by that app's package name.
        assertEquals("0:com.twitter.android", next());
        Intent sent = shadowOf(activity.getApplication()).getNextStartedActivity();
        // Title, text and URL are joined with single spaces; with an empty image path no stream is
        // attached.
        assertEquals("Hi I won http://x", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));

        File own = new File(activity.getExternalFilesDir(null), "shot.png");
        new FileOutputStream(own).close();
        // An image in the app's external files is shared as a copy named sharing/shared_img.png,
        // under the provider's authority.
        share("Hi", own.getPath()).getListView().performItemClick(null, 0, 0);
        assertEquals("0:com.twitter.android", next());
        Uri image = shadowOf(activity.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.zentertain.unity.tortanix.fileprovider/sharing/shared_img.png", image.toString());

        File shared = new File(activity.getExternalFilesDir(null), "sharing/shared_img.png");
        assertTrue(shared.delete());
        share("Hi", "share.png").getListView().performItemClick(null, 0, 0);
        assertEquals("0:com.twitter.android", next());
        // After the copy is deleted, a path that is not an existing file still yields the same URI
        // and recreates the copy; the test expects it to hold 7 bytes.
        assertEquals(image, shadowOf(activity.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(7, shared.length());

        // Cancelling is handled through the main looper, so the looper must be idled before
        // "1:unknown" arrives.
        share("Hi", "").cancel();
        ShadowLooper.idleMainLooper();
        assertEquals("1:unknown", next());

        // A null title makes share fail inside, and the failure reaches the listener as "1:native
        // error: " followed by the exception text instead of being thrown.
        NativeShare.share(null, "c", "u", "", listener);
        assertTrue(next().startsWith("1:native error: java.lang.NullPointerException"));
    }

    @Test
    public void shareProviderAnswersOrientationAndPassesOtherQueries() throws Exception {
        Uri uri = Uri.parse("content://com.zentertain.unity.tortanix.fileprovider/sharing/shared_img.png");
        // The orientation column is answered with a single row holding 0, even though the shared
        // file does not exist yet.
        Cursor orientation = provider.query(uri, new String[]{"orientation"}, null, null, null);
        assertEquals(1, orientation.getCount());
        orientation.moveToFirst();
        assertEquals(0, orientation.getInt(0));

        File shared = new File(activity.getExternalFilesDir(null), "sharing/shared_img.png");
        shared.getParentFile().mkdirs();
        new FileOutputStream(shared).close();
        // Other queries are passed on to the file itself, so the display name is read only after
        // the file has been created.
        Cursor other = provider.query(uri, null, null, null, null);
        other.moveToFirst();
        assertEquals("shared_img.png", other.getString(other.getColumnIndex("_display_name")));
    }

    private View showWindow(String json) {
        // The last argument becomes the payload's notificationTime in the launch intent.
        FloatingWindowManager.createSmallWindow(activity, "Title", "Content", json, "123");
        return lastWindow();
    }

    /**
     * Null means the top view is not a floating window, which the tests take to mean the window
     * was removed.
     */
    private View lastWindow() {
        WindowManager wm = (WindowManager) activity.getApplicationContext().getSystemService(WindowManager.class);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        View last = views.get(views.size() - 1);
        return last instanceof FloatingWindowSmallView ? last : null;
    }

    private int imageOf(View window) {
        // Compares the drawable's source resource id rather than the pixels.
        return shadowOf(((BitmapDrawable) ((ImageView) window.findViewById(R.id.content_anim_img)).getDrawable()).getBitmap())
                .getCreatedFromResId();
    }

    @Test
    public void floatingWindowShowsThePayloadAndLaunchesTheGame() throws Exception {
        View window = showWindow("{\"image\":\"icon\",\"language\":\"fr\"}");
        assertEquals("Title", ((TextView) window.findViewById(R.id.title_text)).getText().toString());
        assertEquals("Content", ((TextView) window.findViewById(R.id.content_text)).getText().toString());
        // The payload's "image" name selects the drawable, and its "language" switches the app's
        // configuration locale.
        assertEquals(R.drawable.icon, imageOf(window));
        assertEquals("fr", activity.getApplicationContext().getResources().getConfiguration().locale.getLanguage());

        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point count as a tap: the game starts, and the window is
        // removed.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        Intent launch = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(TortaNixUnityActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("true", launch.getStringExtra("extra_isLaunchFromThis"));
        // The launch intent carries the payload with notificationTime "123" added at its end.
        assertEquals("{\"image\":\"icon\",\"language\":\"fr\",\"notificationTime\":\"123\"}", launch.getStringExtra("extra_strJson"));
        assertNull(lastWindow());

        window = showWindow("{\"image\":\"no_such_image\"}");
        // An image name with no matching drawable falls back to push_level.
        assertEquals(R.drawable.push_level, imageOf(window));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 110, 60, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 110, 60, 0));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        // A drag from x=10 to x=110 moves the window by 100 and is not taken as a tap, so the
        // window stays open.
        assertEquals(100, params.x);
        assertNotNull(lastWindow());
        window.findViewById(R.id.content_play_button).performClick();
        assertNotNull(shadowOf(activity.getApplication()).getNextStartedActivity());
        assertNull(lastWindow());

        window = showWindow("not json");
        // A payload that is not JSON still shows the window with the fallback image.
        assertEquals(R.drawable.push_level, imageOf(window));
        window.findViewById(R.id.title_close_button).performClick();
        assertNull(lastWindow());
        // The close button removes the window without starting any activity.
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }
}
