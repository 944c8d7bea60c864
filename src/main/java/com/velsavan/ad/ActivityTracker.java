/*
 * Follows the app's activities: it keeps the one last resumed (until it is destroyed) and posts
 * ActivityResumedMessage and ActivityDestroyedMessage on the EventBus.
 */
package com.velsavan.ad;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.velsavan.ad.message.ActivityDestroyedMessage;
import com.velsavan.ad.message.ActivityResumedMessage;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * A weak reference, so tracking an activity does not keep it in memory. It starts empty, so
     * getTrackedActivity() returns null until the first resume.
     */
    private WeakReference<Activity> tracked = new WeakReference<>(null);

    /**
     * Returns null if no activity has resumed yet, if the tracked one was destroyed, or if it has
     * been garbage collected.
     */
    public Activity getTrackedActivity() {
        return tracked.get();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Each resume replaces the reference, so the most recently resumed activity is the one
        // tracked, even while older activities are still alive.
        tracked = new WeakReference<>(activity);
        EventBus.getDefault().post(new ActivityResumedMessage(activity));
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // An identity check: the reference is cleared only when the destroyed activity is the
        // tracked one. Destroying an older activity after a newer one resumed leaves the newer one
        // tracked.
        if (tracked.get() == activity) {
            tracked = new WeakReference<>(null);
        }
        // The destroyed message is posted for every activity, tracked or not.
        EventBus.getDefault().post(new ActivityDestroyedMessage(activity));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
