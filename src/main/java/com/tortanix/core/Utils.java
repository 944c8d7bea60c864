/*
 * Holds the game activity for the plug-in helpers. TortaNixUnityActivity hands itself on when it
 * is created, and NativeGallery and NativeShare reach it through getActivity().
 */
package com.tortanix.core;

import android.app.Activity;

public class Utils {
    private static Activity m_activity;

    public static void setActivity(Activity activity) {
        m_activity = activity;
    }

    public static Activity getActivity() {
        return m_activity;
    }
}
