/*
 * The address of the tracking server, from the setting "velsavan.tracking.baseUrl" (a system
 * property; runs point it at this machine).
 */
package com.velsavan.tracking.manager.internal;

public class TKNetworkUtils {
    public static final String BASE_URL_SETTING = "velsavan.tracking.baseUrl";
    private static final String DEFAULT_BASE_URL = "http://127.0.0.1:8080/";

    /**
     * Ends with "/".
     */
    public static String getBaseUrl() {
        String url = System.getProperty(BASE_URL_SETTING, DEFAULT_BASE_URL);
        return url.endsWith("/") ? url : url + "/";
    }
}
