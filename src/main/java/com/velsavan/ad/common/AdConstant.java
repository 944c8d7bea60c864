/*
 * Holds the shared constants of the ad library: the log tag, keys for locally stored values,
 * config identifiers, timing values, lifecycle suffixes, and the names of ad types, partners and
 * mediation providers. The adapters compare these names with equals, for example against an ad
 * unit's partner field or a configured ad-type entry. A value changed here must therefore still
 * match what the config delivers, or the adapters will skip those entries.
 */
package com.velsavan.ad.common;

public class AdConstant {

    /**
     * The tag the adapters pass to LogTool with every log message.
     */
    public static final String TAG = "ZAD:";

    // Local store keys
    public static final String AD_KEY_LOCALSTOREDAPPVERSION = "com.zenad.store.appversion";
    public static final String AD_KEY_LOCALSTOREDSDKVERSION = "com.zenad.store.sdkversion";
    public static final String AD_KEY_LOCALSTOREDCONFIG = "com.zenad.store.config";
    public final static String AD_KEY_NEEDCHECKGOOGLEAGEPOLICY = "com.zenad.store.needcheckgoogleagepolicy";

    // Others
    public static final String AD_KEY_DISABLELOADCONFIGFROMSERVER = "com.zenad.get.adconfig.disabled";

    public static final String AD_CONFIG_TAG = "zenjoy-ads-3.0";
    public static final long AD_CONFIG_VERSION = 1;

    public static final long AD_BID_TIMEOUT = 10000;
    /**
     * 60*60*1000 is computed in int arithmetic as 3,600,000 and then widened to long.
     */
    public static final long AD_VALIDITY_PERIOD_DEFAULT = 60*60*1000;
    public static final long AD_CACHE_INTERVAL = 60000;
    public static final long AD_BANNER_CACHE_INTERVAL = 60000;
    public static final long AD_BID_INTERVAL = 60000;

    public static final String ZAD_LOCAL_SETTING = "zad_local_setting";

    // Ad life cycle suffixes
    public static final String AD_LIFE_CYCLE_SHOW = "_show";
    public static final String AD_LIFE_CYCLE_OPENED = "_opened";
    public static final String AD_LIFE_CYCLE_OPEN_FAILED = "_open_failed";
    public static final String AD_LIFE_CYCLE_CLOSED = "_closed";
    public static final String AD_LIFE_CYCLE_CLICKED = "_clicked";
    public static final String AD_LIFE_CYCLE_REWARDED = "_rewarded";
    public static final String AD_LIFE_CYCLE_REVENUE_PAID = "_revenue_paid";

    // Ad types
    public static final String AD_TYPE_INTERSTITIAL = "interstitial";
    public static final String AD_TYPE_REWARDED_VIDEO = "rewardedVideo";
    public static final String AD_TYPE_BANNER = "banner";
    public static final String AD_TYPE_NATIVE = "native";
    public static final String AD_TYPE_APP_OPEN = "appOpen";

    // Ad partners
    public static final String AD_PARTNER_DEFAULT = "default";
    public static final String AD_PARTNER_ADCOLONY = "adcolony";
    public static final String AD_PARTNER_AMAZON = "amazon";
    public static final String AD_PARTNER_APPLOVIN_MAX = "applovinMax";
    public static final String AD_PARTNER_APPLOVIN = "applovin";
    public static final String AD_PARTNER_UNITY = "unity";
    public static final String AD_PARTNER_CHARTBOOST = "chartboost";
    public static final String AD_PARTNER_VERIZON = "verizon";
    public static final String AD_PARTNER_ADMOB = "admob";
    public static final String AD_PARTNER_INMOBI = "inmobi";
    public static final String AD_PARTNER_HELIUM = "helium";
    public static final String AD_PARTNER_VUNGLE = "vungle";
    public static final String AD_PARTNER_SMAATO = "smaato";
    public static final String AD_PARTNER_IRON_SOURCE = "ironSource";
    public static final String AD_PARTNER_GOOGLE_AD_MANAGER = "googleAdManager";
    public static final String AD_PARTNER_MINTEGRAL = "mintegral";
    public static final String AD_PARTNER_BYTEDANCE = "bytedance";
    public static final String AD_PARTNER_BYTEDANCE_EXPRESS = "bytedanceExpress";
    public static final String AD_PARTNER_FYBER = "fyber";
    public static final String AD_PARTNER_FACEBOOK = "facebook";
    public static final String AD_PARTNER_FACEBOOK_BIDDING20 = "facebookbidding20";

    // Mediation providers
    public static final String AD_MEDIATION_PROVIDER_ZENJOY = "zenjoy";
    public static final String AD_MEDIATION_PROVIDER_MAX = "max";

    /**
     * Unlike the other fields, this one is not final, so it can be reassigned at run time.
     */
    public static String AD_PLACEMENT_SLOT_DEFAULT = "default";
}
