/*
 * What the game hears of a full-screen ad type (interstitial, rewarded video, app open): the slot
 * and trigger of the show, and on close whether the reward was earned.
 */
package com.velsavan.ad;

public interface AdListener {
    void onAdOpened(String slot, String trigger);

    void onAdOpenFailed(String slot, String trigger);

    void onAdClosed(String slot, String trigger, boolean isRewarded);
}
