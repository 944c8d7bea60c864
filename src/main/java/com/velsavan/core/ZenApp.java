/*
 * Serves as the process-wide SDK core entry point: a lazily created singleton that is initialized
 * once with a context and a production flag, owns the user-consent object and a shared scheduled
 * thread pool, and moves UI work such as consent prompts, the privacy policy and HTML dialogs onto
 * the main thread. It also forwards Android application and activity lifecycle callbacks to every
 * module registered with ZenModuleManager. Beyond that, it runs an asynchronous mainland-China
 * check, drives the Play in-app review flow and opens a mail composer. getAppVersion and sendMail
 * use the stored context, so they depend on init having run first.
 */
package com.velsavan.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.velsavan.core.rate.ReviewCallback;
import com.velsavan.core.ui.ZenHTMLActivity;
import com.velsavan.core.util.CoreSetting;
import com.velsavan.core.util.DeviceTool;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class ZenApp {

    /**
     * Size of the shared pool returned by getExecutorService; the China check below runs on it.
     */
    private static final int TORTANIX_THREAD_POOL_COUNT = 5;

    // Access through super singleton Holder
    private static class Holder {
        /**
         * Created on the first getInstance call; class initialization of the holder makes that
         * creation thread-safe without locking.
         */
        private static final ZenApp INSTANCE = new ZenApp();
    }

    public static ZenApp getInstance() {
        return Holder.INSTANCE;
    }

    private ZenUserConsent userConsent = new ZenUserConsent();
    private CoreSetting coreSetting = null;
    /**
     * Reads true until init sets it, so getIsProduction called before init reports production.
     */
    private boolean isProduction = true;
    private boolean isInited = false;
    /**
     * Stays null until init; getAppVersion and sendMail dereference it.
     */
    private Context context = null;
    private ScheduledExecutorService executorService = Executors.newScheduledThreadPool(TORTANIX_THREAD_POOL_COUNT);

    public boolean getIsProduction() {
        return isProduction;
    }

    public ScheduledExecutorService getExecutorService() {
        return executorService;
    }

    public ZenUserConsent getUserConsent() {
        return userConsent;
    }

    public static String getSdkVersion() {
        return "3.17.27.1";
    }

    /**
     * Synchronized and guarded by isInited, so only the first call takes effect; a later call with
     * a different context or isProduction is ignored without notice.
     */
    public synchronized void init(Context context, boolean isProduction) {
        if (isInited) {
            return;
        }
        // The flag is set before the work below, so if consent setup throws, later calls still
        // return early rather than retrying.
        isInited = true;
        coreSetting = new CoreSetting(context);
        this.isProduction = isProduction;
        this.context = context;


        userConsent.initUserConsent(context, isProduction);

        LogTool.i("ZEN:", "ZenApp initialized... isProduction: %s",
                String.valueOf(isProduction));
    }

    public CoreSetting getCoreSetting() {
        return coreSetting;
    }

    /**
     * Uses the caller's context rather than the stored one, so it works before init.
     */
    public String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns the manifest version name, or an empty string if the package lookup fails.
     */
    public String getAppVersion() {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public boolean isHTMLDialogShownInOnlyOnceMode(Activity activity, String url) {
        return ZenHTMLActivity.isHTMLDialogShownInOnlyOnceMode(activity, url);
    }

    public boolean showHTMLDialog(Activity activity, String htmlText, ZenHTMLListener listener) {
        if (activity == null) {
            return false;
        }
        // The true flag tells ZenHTMLActivity that the string is HTML content;
        // showHTMLDialogWithUrl passes false so the string is treated as a URL.
        return ZenHTMLActivity.showHTMLDialog(activity, true, htmlText, listener);
    }

    public boolean showHTMLDialogWithUrl(Activity activity, String url, ZenHTMLListener listener) {
        if (activity == null) {
            return false;
        }
        return ZenHTMLActivity.showHTMLDialog(activity, false, url, listener);
    }

    /**
     * Posts to the main looper, so the consent record is updated asynchronously and this call
     * returns before the update happens.
     */
    public void setGotUserConsentWithUrl(String consentedUrl) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
		    	@Override
            public void run() {
                userConsent.setGotUserConsentWithUrl(consentedUrl);
                }});
    }

    /**
     * A null activity is ignored without notice; otherwise the privacy policy is shown from the UI
     * thread.
     */
    public void showPrivacyPolicy(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                userConsent.showPrivacyPolicy(activity);
            }
        });
    }

    public void promptUserConsent(Activity activity) {
        promptUserConsent(activity, null);
    }

    /**
     * Failures (null activity or init not yet done) are reported synchronously with false;
     * otherwise the listener is handed to userConsent on the UI thread and answered from there.
     */
    public void promptUserConsent(Activity activity, ZenUserConsentListener listener) {
        if (activity == null) {
            LogTool.e("ZEN:", "promptUserConsent failed, invalid activity.");
            if (listener != null) {
                listener.onUserConsentPromptedResult(false);
            }
            return;
        }
        if (!isInited) {
            LogTool.e("ZEN:", "promptUserConsent failed, ZenApp not init yet.");
            if (listener != null) {
                listener.onUserConsentPromptedResult(false);
            }
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                userConsent.promptUserConsent(activity, listener);
            }
        });
    }

    /**
     * The listener is called on a pool thread, not the UI thread. The timezone is checked first: a
     * default zone of Asia/Shanghai answers true without reading the country, a zone of
     * Europe/Paris with country code cn upper-cases to CN and also answers true, and any other
     * pair answers false.
     */
    public void checkUserInChinaMainland(final Activity activity, final ZenAppSecurityListener listener) {
        // Time zone IDs that indicate mainland China.
        final Set<String> chinaTimezones = new HashSet<>(Arrays.asList("Asia/Chongqing", "Asia/Chungking", "Asia/Harbin",
                "Asia/Kashgar", "Asia/Shanghai", "Asia/Urumqi", "CTT", "PRC"));

        ZenApp.getInstance().getExecutorService().submit(new Runnable() {
            @Override
            public void run() {
                String _timezoneID = TimeZone.getDefault().getID();
                if (chinaTimezones.contains(_timezoneID)) {
                    if (listener != null) {
                        listener.onCheckInChinaMainland(true);
                    }
                    return;
                }

                String _countryCode = DeviceTool.getCountryCode(activity);
                if (_countryCode.toUpperCase().equals("CN")) {
                    if (listener != null) {
                        listener.onCheckInChinaMainland(true);
                    }
                    return;
                }

                if (listener != null) {
                    listener.onCheckInChinaMainland(false);
                }
            }
        });
    }

    public void onApplicationCreated(Application application) {
        // Each lifecycle method below forwards the same arguments to every registered module, in
        // the order the manager returns them.
        for (ZenModule module : ZenModuleManager.getInstance().getRegisteredModules()) {
            module.onApplicationCreated(application);
        }
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        for (ZenModule module : ZenModuleManager.getInstance().getRegisteredModules()) {
            module.onActivityCreated(activity, savedInstanceState);
        }
    }

    public void onNewIntent(Activity activity, Intent newIntent) {
        for (ZenModule module : ZenModuleManager.getInstance().getRegisteredModules()) {
            module.onNewIntent(activity, newIntent);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ZenModule module : ZenModuleManager.getInstance().getRegisteredModules()) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The callback fires exactly once on every path: for a null activity, for a failed review-info
     * request, or after the launched flow completes whether or not it succeeded. It therefore
     * signals that the attempt has ended, not its outcome.
     */
    public void requestReview(final Activity activity, final ReviewCallback callback) {
        if (activity == null) {
            LogTool.e("ZEN:", "requestReview failed, activity must be valid.");
            if (callback != null) {
                callback.onComplete();
            }
            return;
        }

        final ReviewManager manager = ReviewManagerFactory.create(activity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    final ReviewInfo reviewInfo = task.getResult();
                    LogTool.d("ZEN:", "requestReview, get reviewInfo succeed:" + reviewInfo.describeContents());
                    // The flow is launched with the ReviewInfo obtained from the successful
                    // request, which is why the launch is nested inside this listener.
                    Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            LogTool.d("ZEN:", "requestReview, review operation finished, isSuccess:" + task.isSuccessful());
                            if (callback != null) {
                                callback.onComplete();
                            }
                        }
                    });
                } else {
                    LogTool.d("ZEN:", "requestReview, get reviewInfo failed with error:" + task.getException());
                    if (callback != null) {
                        callback.onComplete();
                    }
                }
            }
        });
    }

    /**
     * Requires a non-null activity and a prior init, since the package lookup uses the stored
     * context.
     */
    public void sendMail(final Activity activity, final String email, final String subject, final String body) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                    int versionCode = packageInfo.versionCode;
                    // Appends the app's version code; for example, subject "Help" with versionCode
                    // 42 becomes "Help(Android 42)".
                    String _subject = subject + "(Android " + versionCode + ")";

                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    // ACTION_SENDTO with a bare mailto: URI limits the handlers to email apps; the
                    // recipient goes in EXTRA_EMAIL instead of the URI.
                    intent.setData(Uri.parse("mailto:"));
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
                    intent.putExtra(Intent.EXTRA_SUBJECT, _subject);
                    intent.putExtra(Intent.EXTRA_TEXT, body);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    // Catches package-lookup failures and the absence of any mail app; the user
                    // sees nothing, and only the stack trace is printed.
                    e.printStackTrace();
                }
            }
        });
    }
}
