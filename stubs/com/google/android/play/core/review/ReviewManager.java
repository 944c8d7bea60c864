/*
 * Stand-in for Play Core's ReviewManager (the Play Store's in-app review service, absent here).
 * Plain: the request gives a ReviewInfo and the launch completes.
 */
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {
    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return Task.completed(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        if (activity == null || reviewInfo == null) {
            return Task.failed(new IllegalArgumentException("activity and reviewInfo are needed"));
        }
        return Task.completed(null);
    }
}
