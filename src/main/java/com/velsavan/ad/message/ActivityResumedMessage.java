/*
 * Posted on the EventBus by ActivityTracker when an activity of the app resumes.
 */
package com.velsavan.ad.message;

import android.app.Activity;

public class ActivityResumedMessage {
    private final Activity activity;

    public ActivityResumedMessage(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    public String toString() {
        return "ActivityResumedMessage{" + activity + '}';
    }
}
