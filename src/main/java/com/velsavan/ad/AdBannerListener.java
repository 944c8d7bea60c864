/*
 * What the game hears of the banner: its height in dp when shown, 0 when hidden.
 */
package com.velsavan.ad;

public interface AdBannerListener {
    void onAdHeightChanged(int height);
}
