/*
 * Shared base for banner ad instances that supplies banner size in density-independent units, read
 * from the ad manager's current activity, banner manager and partner manager. Height depends on
 * the configured height mode and the device class; width depends on screen width and the
 * full-width setting.
 */
package com.velsavan.ad.model.bo;

import android.util.DisplayMetrics;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.manager.AdBannerManager;
import com.velsavan.ad.manager.banner.BannerHeightMode;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.partner.PartnerInstance;
import com.velsavan.core.util.DeviceTool;

public abstract class BannerInstanceBase extends AdInstance {
    /**
     * Fallback size used when no other rule applies; height 42 is returned for any mode other than
     * standard and adaptive.
     */
    public static final int AD_BANNER_WIDTH = 320;
    public static final int AD_BANNER_HEIGHT = 42;

    public static final int AD_BANNER_HEIGHT_STANDARD = 50;
    // for 728 x 90 leaderboard
    public static final int AD_BANNER_WIDTH_TABLET_LARGE = 728;
    public static final int AD_BANNER_WIDTH_TABLET_MIDDLE = 600;
    public static final int AD_BANNER_HEIGHT_TABLET = 90;

    public BannerInstanceBase(Adunit adunit, AdInstanceListener instanceListener) {
        super(adunit, instanceListener);
    }

    public static int getAdBannerHeightByMode(BannerHeightMode adBannerHeightMode) {
        // Standard mode gives 90 on tablets and 50 otherwise. Adaptive mode asks a partner that
        // supports adaptive banners and truncates its height to an int, returning 0 if no such
        // partner is registered yet.
        if (adBannerHeightMode == BannerHeightMode.BannerStandardMode) {
            if (DeviceTool.checkIsTablet(AdManager.getInstance().getActivity())) {
                return AD_BANNER_HEIGHT_TABLET;
            }
            return AD_BANNER_HEIGHT_STANDARD;
        } else if (adBannerHeightMode == BannerHeightMode.BannerAdaptiveMode) {
            PartnerInstance partnerInstance = AdManager.getInstance().getPartnerManager().getPartnerWithAdaptiveBannerSupported();
            if (partnerInstance == null) {
                LogTool.e("ZAD:", "getAdSizeBannerHeight, failed, no partner with adaptive banner supported exist. Need init first! And check Applovin/Admob adapter integrated!");
                return 0;
            } else {
                return (int) partnerInstance.getAdaptiveBannerHeight();
            }
        }

        return AD_BANNER_HEIGHT;
    }

    public static int getAdSizeBannerHeight() {
        BannerHeightMode adBannerHeightMode = AdManager.getInstance().getBannerManager().getBannerHeightMode();
        return getAdBannerHeightByMode(adBannerHeightMode);
    }

    public static int getAdSizeBannerWidth() {
        DisplayMetrics displayMetrics = AdManager.getInstance().getActivity().getResources().getDisplayMetrics();
        // Pixels divided by density gives the width in dp, e.g. 1080 px at density 2.625 is about
        // 411 dp.
        float widthDP = displayMetrics.widthPixels / displayMetrics.density;

        if (AdManager.getInstance().getBannerManager().isFullWidth()) {
            return (int) widthDP;
        } else {
            // Without full width the widest fixed size that fits wins: 800 dp gives 728, 650 dp
            // gives 600 and 411 dp gives 320.
            if (widthDP >= AD_BANNER_WIDTH_TABLET_LARGE) {
                return AD_BANNER_WIDTH_TABLET_LARGE;
            } else if (widthDP >= AD_BANNER_WIDTH_TABLET_MIDDLE) {
                return AD_BANNER_WIDTH_TABLET_MIDDLE;
            }

            return AD_BANNER_WIDTH;
        }
    }

    public AdBannerManager getBannerManager() {
        return AdManager.getInstance().getBannerManager();
    }

    @Override
    public String getAdType() {
        return "banner";
    }
}
