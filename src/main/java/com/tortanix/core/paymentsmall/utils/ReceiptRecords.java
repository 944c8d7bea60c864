/*
 * A channel's store of receipts: the activity's shared preferences file of the given name.
 */
package com.tortanix.core.paymentsmall.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class ReceiptRecords {
    private SharedPreferences m_prefs;

    public ReceiptRecords(Activity activity, String name) {
        m_prefs = activity.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
