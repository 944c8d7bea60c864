/*
 * Helpers of the payment plug-in: the device's Android id and running work on the game
 * activity's UI thread (the activity that TortaNixUnityActivity hands to Utils).
 */
package com.tortanix.core;

import android.provider.Settings;

public class MyUtils {
    public static String getAndroidId() {
        return Settings.Secure.getString(Utils.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void AsyncRunOnUiThread(Runnable runnable) {
        Utils.getActivity().runOnUiThread(runnable);
    }
}
