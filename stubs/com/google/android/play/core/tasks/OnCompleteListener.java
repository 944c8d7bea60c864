/*
 * Stand-in for Play Core's tasks OnCompleteListener (the Play Store's services, absent here).
 */
package com.google.android.play.core.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
