/*
 * Stand-in for Play Core's ReviewInfo (the Play Store's in-app review service, absent here): the
 * token of one review flow.
 */
package com.google.android.play.core.review;

import android.os.Parcel;
import android.os.Parcelable;

public class ReviewInfo implements Parcelable {
    ReviewInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
