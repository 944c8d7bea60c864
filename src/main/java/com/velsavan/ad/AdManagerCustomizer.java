/*
 * What the game sets for AdManager: the ad config and BI servers, the preferences and the age
 * policy. This plain one has no servers (nothing is asked or sent), the app's own preferences and
 * no age policy of its own.
 */
package com.velsavan.ad;

import android.content.Context;
import android.content.SharedPreferences;

import com.velsavan.ad.manager.AgePolicyManager;

public class AdManagerCustomizer {

    public String getAdConfigServerUrl(boolean isProduction) {
        return null;
    }

    public String getBiServerUrl(boolean isProduction) {
        return null;
    }

    public SharedPreferences getPreferences(String fileName, Context context) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public AgePolicyManager createAgePolicy(SharedPreferences preferences) {
        return null;
    }
}
