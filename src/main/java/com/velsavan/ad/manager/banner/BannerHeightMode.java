/*
 * How the banner height is chosen: the standard size (50 dp, 90 dp on tablets) or the adaptive
 * size a partner computes from the screen width. The ad config names it by its description.
 */
package com.velsavan.ad.manager.banner;

public enum BannerHeightMode {
    BannerStandardMode("standard"),
    BannerAdaptiveMode("adaptive");

    private final String description;

    BannerHeightMode(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /** The mode with this description; standard for any other value. */
    public static BannerHeightMode fromDescription(String description) {
        return BannerAdaptiveMode.description.equals(description) ? BannerAdaptiveMode : BannerStandardMode;
    }
}
