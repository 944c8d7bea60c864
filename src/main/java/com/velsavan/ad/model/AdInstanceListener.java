/*
 * Hears what one ad instance does: its load, open, click, reward and close.
 */
package com.velsavan.ad.model;

import com.velsavan.ad.model.bo.AdError;
import com.velsavan.ad.model.bo.AdInstance;

public interface AdInstanceListener {
    void onAdLoadSucceed(AdInstance adInstance);

    void onAdLoadFailed(AdInstance adInstance, AdError adError);

    void onAdOpened(AdInstance adInstance);

    void onAdOpenFailed(AdInstance adInstance, String error);

    void onAdClicked(AdInstance adInstance);

    void onAdClosed(AdInstance adInstance);

    void onAdRewarded(AdInstance adInstance);
}
