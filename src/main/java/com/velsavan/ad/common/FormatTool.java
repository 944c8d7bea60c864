/*
 * Formats for the ad logs: two decimals, and dates.
 */
package com.velsavan.ad.common;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FormatTool {
    public static final DecimalFormat twoPointFormat = new DecimalFormat("0.00");

    public static String formatDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }
}
