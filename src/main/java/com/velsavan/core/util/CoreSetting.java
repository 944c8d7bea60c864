/*
 * The app's settings for the core services, read from the manifest's meta-data.
 */
package com.velsavan.core.util;

import android.content.Context;

public class CoreSetting {
    /**
     * These are the android:name values of meta-data entries inside the manifest's application
     * element.
     */
    public static final String KEY_USER_CONSENT_URL = "com.velsavan.core.USER_CONSENT_URL";
    public static final String KEY_PRIVACY_POLICY_URL = "com.velsavan.core.PRIVACY_POLICY_URL";

    private final String userConsentUrl;
    private final String privacyPolicyUrl;

    /**
     * Both values are read once here. Each is null when its key is absent or the lookup fails, and
     * a non-text meta-data value is turned into text with toString.
     */
    public CoreSetting(Context context) {
        userConsentUrl = DeviceTool.getManifestMetaDataString(context, KEY_USER_CONSENT_URL);
        privacyPolicyUrl = DeviceTool.getManifestMetaDataString(context, KEY_PRIVACY_POLICY_URL);
    }

    public String getUserConsentUrl() {
        return userConsentUrl;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }
}
