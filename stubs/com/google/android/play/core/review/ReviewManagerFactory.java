/*
 * Stand-in for Play Core's ReviewManagerFactory (the Play Store's in-app review service, absent
 * here).
 */
package com.google.android.play.core.review;

import android.content.Context;

public class ReviewManagerFactory {
    public static ReviewManager create(Context context) {
        return new ReviewManager();
    }
}
