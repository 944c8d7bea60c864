/*
 * Small checks about the device.
 */
package com.velsavan.core.util;

import android.os.Build;

public class Utils {
    public static boolean isEmulator() {
        // Any single clause marks an emulator, except the last, which needs both brand and device
        // to start with "generic". All matches are case-sensitive.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.contains("sdk")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
    }
}
