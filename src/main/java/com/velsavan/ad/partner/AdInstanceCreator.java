/*
 * Creates the ad instances of an adunit through the partner manager that AdManager sets; without
 * one it creates none.
 */
package com.velsavan.ad.partner;

import com.velsavan.ad.manager.AdPartnerManager;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;

/**
 * Each create method goes through partnerOf, so a null adunit or an unset manager gives null
 * instead of an exception, and so does a null partner from the manager; callers must check the
 * result.
 */
public class AdInstanceCreator {
    /**
     * Volatile, so a manager set on one thread is seen by create calls made on any other thread.
     */
    private static volatile AdPartnerManager creator;

    public static void setInstanceCreator(AdPartnerManager partnerManager) {
        creator = partnerManager;
    }

    public static AdInstance createAppOpen(Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup) {
        PartnerInstance partner = partnerOf(adunit);
        // Even a found partner may return null here, because PartnerInstance's default
        // createAppOpen returns null.
        return partner == null ? null : partner.createAppOpen(adunit, listener, adunitGroup);
    }

    public static AdInstance createInterstitial(Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup) {
        PartnerInstance partner = partnerOf(adunit);
        return partner == null ? null : partner.createInterstitial(adunit, listener, adunitGroup);
    }

    public static AdInstance createRewardedVideo(Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup) {
        PartnerInstance partner = partnerOf(adunit);
        return partner == null ? null : partner.createRewardedVideo(adunit, listener, adunitGroup);
    }

    public static AdInstance createBanner(Adunit adunit, AdInstanceListener listener) {
        PartnerInstance partner = partnerOf(adunit);
        // PartnerInstance's default createBanner also returns null, so a partner that does not
        // override it yields no banner.
        return partner == null ? null : partner.createBanner(adunit, listener);
    }

    private static PartnerInstance partnerOf(Adunit adunit) {
        // Reads the field once into a local, so a setInstanceCreator call running at the same time
        // cannot change it between the null check and the lookup.
        AdPartnerManager partnerManager = creator;
        return partnerManager == null || adunit == null ? null : partnerManager.getPartner(adunit.partner);
    }
}
