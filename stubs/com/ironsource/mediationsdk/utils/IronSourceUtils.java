/*
 * Stand-in for ironSource's utilities (an ad service, not served).
 */
package com.ironsource.mediationsdk.utils;

public class IronSourceUtils {
    public static String getSDKVersion() {
        return "7.2.1";
    }
}
