/*
 * Posted on the EventBus by ActivityTracker when an activity of the app is destroyed.
 */
package com.velsavan.ad.message;

import android.app.Activity;

public class ActivityDestroyedMessage {
    private final Activity activity;

    public ActivityDestroyedMessage(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    public String toString() {
        return "ActivityDestroyedMessage{" + activity + '}';
    }
}
