/*
 * Knows the partner adapters by class name and registers those in the build. init() initialises
 * the partners that the ad config names and does not ban, and hands them the user's consent; a
 * partner is enabled once initialised, unless the user blocked it (kept in the local settings).
 * It also holds the floors and the age policy (the customizer's, or a plain one).
 */
package com.velsavan.ad.manager;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.AdManagerCustomizer;
import com.velsavan.ad.common.AdConstant;
import com.velsavan.ad.model.po.AdPartner;
import com.velsavan.ad.partner.PartnerInstance;
import com.velsavan.core.LogTool;
import com.velsavan.core.ZenApp;
import com.velsavan.core.ZenModuleValidationResult;
import com.velsavan.core.util.DeviceTool;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AdPartnerManager {
    private static final String TAG = "ZAD:AdPartnerManager ->";
    /**
     * The partner's name is appended to this prefix to form its key in the shared preferences.
     */
    private static final String KEY_BLOCKED_PARTNER = "com.zenad.store.blockedpartner.";

    /**
     * Keyed by each partner's getPartnerName(), not by the keys used in
     * registerAllPartnerInstances().
     */
    private final Map<String, PartnerInstance> partners = new ConcurrentHashMap<>();
    /**
     * Names that are starting or already running. This keeps init() from starting a partner twice.
     */
    private final Set<String> started = ConcurrentHashMap.newKeySet();
    /**
     * Names whose initialisation reported success. isPartnerEnabled() reads this set.
     */
    private final Set<String> initialized = ConcurrentHashMap.newKeySet();
    private FloorsManager floorsManager;
    private AgePolicyManager agePolicyManager;

    public void registerAllPartnerInstances() {
        Map<String, String> partnerClasses = new LinkedHashMap<>();
        // Adapters are named by string and loaded by reflection, so an adapter left out of the
        // build is skipped instead of breaking compilation.
        partnerClasses.put(AdConstant.AD_PARTNER_ADMOB, "com.velsavan.ad.adapter.admob.partner.PartnerInstanceAdmob");
        partnerClasses.put(AdConstant.AD_PARTNER_IRON_SOURCE, "com.velsavan.ad.adapter.ironsource.partner.PartnerInstanceIronSource");
        partnerClasses.put(AdConstant.AD_PARTNER_VUNGLE, "com.velsavan.ad.adapter.vungle.partner.PartnerInstanceVungle");
        for (Map.Entry<String, String> entry : partnerClasses.entrySet()) {
            try {
                // Catching Throwable also covers a missing class, a missing dependency
                // (NoClassDefFoundError) and a class that is not a PartnerInstance.
                PartnerInstance partner = (PartnerInstance) Class.forName(entry.getValue()).newInstance();
                partners.put(partner.getPartnerName(), partner);
            } catch (Throwable e) {
                LogTool.d(TAG, "partner %s is not in the build.", entry.getKey());
            }
        }
    }

    private SharedPreferences getPreferences() {
        return AdManager.getInstance().prefs;
    }

    /**
     * Synchronized and safe to call again. The age policy and floors manager are created only on
     * the first call that finds them null, and partners follow the config's order.
     */
    public synchronized void init(Activity activity, AdManagerCustomizer customizer) {
        if (agePolicyManager == null) {
            // With no customizer the policy stays null here. getAgePolicyManager() later falls
            // back to a plain one.
            agePolicyManager = customizer == null ? null : customizer.createAgePolicy(getPreferences());
        }
        if (floorsManager == null) {
            floorsManager = new FloorsManager(activity.getApplicationContext());
            // Floors are loaded only when the server config is enabled and a server URL exists.
            if (AdConfigManager.getInstance().isServerConfigEnabled() && AdManager.getInstance().getAdConfigServerUrl() != null) {
                floorsManager.load();
            }
        }
        for (AdPartner config : AdConfigManager.getInstance().getPartners()) {
            final PartnerInstance partner = config.name == null ? null : partners.get(config.name);
            // Partners are skipped when they are unnamed, not in the build, or banned by the
            // config.
            if (partner == null || config.banned) {
                continue;
            }
            // the consent may have come since the partner started
            partner.setUserConsentAccepted(getUserConsent());
            // add() returns false for a name already present, so each partner is initialised at
            // most once while its start is pending or succeeded.
            if (!started.add(config.name)) {
                continue;
            }
            Application.ActivityLifecycleCallbacks callbacks = partner.getActivityLifecycleCallback();
            if (callbacks != null) {
                activity.getApplication().registerActivityLifecycleCallbacks(callbacks);
            }
            partner.initialize(activity, config, new PartnerInstance.OnInitializeListener() {
                @Override
                public void onInitialized(boolean ok) {
                    LogTool.i(TAG, "partner %s initialized: %s", partner.getPartnerName(), String.valueOf(ok));
                    if (ok) {
                        initialized.add(partner.getPartnerName());
                    } else {
                        // A failed start removes the name, so a later init() call tries that
                        // partner again.
                        started.remove(partner.getPartnerName());
                    }
                }
            });
        }
    }

    /**
     * Once the user consented on ZenApp's consent page: "ccpa" for a user in the US, else "gdpr";
     * null without consent.
     */
    private String getUserConsent() {
        if (!ZenApp.getInstance().getUserConsent().hasGotUserConsent()) {
            return null;
        }
        // The country check ignores case. For example, "us" gives "ccpa", while an unknown or null
        // country gives "gdpr".
        return "US".equalsIgnoreCase(DeviceTool.getCountryCode(AdManager.getInstance().getContext())) ? "ccpa" : "gdpr";
    }

    public PartnerInstance getPartner(String name) {
        return name == null ? null : partners.get(name);
    }

    /** The names of the registered partners. */
    public Set<String> getPartnerNames() {
        // A live view of the concurrent map, so it reflects partners registered later.
        return partners.keySet();
    }

    public boolean isPartnerEnabled(String name) {
        // Blocking applies at once, without re-initialising. A partner that is initialised but
        // blocked counts as disabled.
        return name != null && initialized.contains(name) && !isPartnerBlocked(name);
    }

    public boolean isPartnerBlocked(String name) {
        return getPreferences().getBoolean(KEY_BLOCKED_PARTNER + name, false);
    }

    public void setPartnerBlocked(String name, boolean blocked) {
        // commit() writes synchronously, so the next isPartnerBlocked() call sees the change.
        getPreferences().edit().putBoolean(KEY_BLOCKED_PARTNER + name, blocked).commit();
    }

    /** Partner name to SDK version, for the registered partners. */
    public Map<String, String> getPartnerInfo() {
        Map<String, String> info = new LinkedHashMap<>();
        for (PartnerInstance partner : partners.values()) {
            info.put(partner.getPartnerName(), partner.getSDKVersion());
        }
        return info;
    }

    /**
     * Returns the first supporting partner in the map's iteration order, which is not necessarily
     * registration order.
     */
    public PartnerInstance getPartnerWithAdaptiveBannerSupported() {
        for (PartnerInstance partner : partners.values()) {
            if (partner.isSupportAdaptiveBanner()) {
                return partner;
            }
        }
        return null;
    }

    public FloorsManager getFloorsManager() {
        return floorsManager;
    }

    /** The customizer's age policy, or a plain one when it gives none. */
    public synchronized AgePolicyManager getAgePolicyManager() {
        // Synchronized with init(), so the policy is created once even when both run from
        // different threads.
        if (agePolicyManager == null) {
            AdManagerCustomizer customizer = AdManager.getInstance().getCustomizer();
            agePolicyManager = customizer == null ? null : customizer.createAgePolicy(getPreferences());
        }
        if (agePolicyManager == null) {
            agePolicyManager = new AgePolicyManager(getPreferences());
        }
        return agePolicyManager;
    }

    public void setNeedCheckGoogleAgePolicy(boolean needCheck) {
        getPreferences().edit().putBoolean(AdConstant.AD_KEY_NEEDCHECKGOOGLEAGEPOLICY, needCheck).commit();
    }

    /** Each partner the ad config names must be in the build. */
    public void validateModule(ZenModuleValidationResult result) {
        for (AdPartner config : AdConfigManager.getInstance().getPartners()) {
            // A config entry with no name is also reported; its message then reads "ad partner
            // null".
            if (config.name == null || !partners.containsKey(config.name)) {
                result.addError("ad partner " + config.name + " of the ad config is not in the build");
            }
        }
    }
}
