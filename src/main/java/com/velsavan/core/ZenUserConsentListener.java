/*
 * Hears whether the user gave consent when promptUserConsent ends.
 */
package com.velsavan.core;

public interface ZenUserConsentListener {
    void onUserConsentPromptedResult(boolean consented);
}
