/*
 * Stand-in for Google Mobile Ads: hears the end of initialize().
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
