/*
 * Customizer that supplies environment-specific server addresses and storage to the ad manager:
 * each URL method picks a production or beta host from its flag, and preferences come from the
 * given context.
 */
package com.velsavan.ad.global.compact;

import android.content.Context;
import android.content.SharedPreferences;

import com.velsavan.ad.AdManagerCustomizer;
import com.velsavan.ad.manager.AgePolicyManager;

public class CompactAdManagerCustomizer extends AdManagerCustomizer {
    private final String TAG = "ZAD:CompactCustomizer";

    @Override
    public String getAdConfigServerUrl(boolean isProduction) {
        return isProduction ? "https://ad-mediation.mediation-host.example" : "https://ad-mediation-beta.mediation-host.example";
    }

    @Override
    public String getBiServerUrl(boolean isProduction) {
        return isProduction ? "https://ads-bi.analytics-host.example" : "https://ads-bi-beta.analytics-host.example";
    }

    @Override
    public SharedPreferences getPreferences(String fileName, Context context) {
        // MODE_PRIVATE keeps the named preferences file readable only by this app.
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    @Override
    public AgePolicyManager createAgePolicy(SharedPreferences preferences) {
        // No age policy manager is built here; callers always get null.
        return null;
    }
}
