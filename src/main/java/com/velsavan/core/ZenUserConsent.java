/*
 * The user's consent to the app's terms. The consent page and the privacy-policy page are app
 * settings (CoreSetting). Prompting opens the consent page, once, on ZenHTMLActivity; closing it
 * gives consent for that page. The consented pages are kept in the local settings, so a page that
 * was consented to is not asked again.
 */
package com.velsavan.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.velsavan.core.ui.ZenHTMLActivity;
import com.velsavan.core.util.CoreSetting;

import java.util.HashSet;
import java.util.Set;

public class ZenUserConsent {
    private static final String PREFS = "zen_user_consent";
    private static final String KEY_URLS = "consented_urls";

    private SharedPreferences prefs;
    private CoreSetting setting;
    private boolean isProduction = true;

    public void initUserConsent(Context context, boolean isProduction) {
        this.isProduction = isProduction;
        this.setting = new CoreSetting(context);
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isProduction() {
        return isProduction;
    }

    private Set<String> getConsentedUrls() {
        return new HashSet<>(prefs.getStringSet(KEY_URLS, new HashSet<>()));
    }

    public boolean hasGotUserConsentWithUrl(String url) {
        return prefs != null && url != null && getConsentedUrls().contains(url);
    }

    /**
     * True when the user consented to the app's present consent page.
     */
    public boolean hasGotUserConsent() {
        return setting != null && hasGotUserConsentWithUrl(setting.getUserConsentUrl());
    }

    public void setGotUserConsentWithUrl(String url) {
        if (prefs == null || url == null) {
            LogTool.e("ZEN:", "setGotUserConsentWithUrl failed, invalid url or not init yet.");
            return;
        }
        Set<String> urls = getConsentedUrls();
        urls.add(url);
        prefs.edit().putStringSet(KEY_URLS, urls).apply();
    }

    public void promptUserConsent(Activity activity, final ZenUserConsentListener listener) {
        final String url = setting.getUserConsentUrl();
        if (hasGotUserConsentWithUrl(url)) {
            if (listener != null) {
                listener.onUserConsentPromptedResult(true);
            }
            return;
        }
        boolean shown = url != null && ZenHTMLActivity.showHTMLDialog(activity, false, url, new ZenHTMLListener() {
            @Override
            public void onHTMLDialogClosed() {
                setGotUserConsentWithUrl(url);
                if (listener != null) {
                    listener.onUserConsentPromptedResult(true);
                }
            }
        }, true);
        if (!shown) {
            LogTool.e("ZEN:", "promptUserConsent, the consent page %s can not be shown.", url);
            if (listener != null) {
                listener.onUserConsentPromptedResult(false);
            }
        }
    }

    public void showPrivacyPolicy(Activity activity) {
        String url = setting == null ? null : setting.getPrivacyPolicyUrl();
        if (url == null) {
            LogTool.e("ZEN:", "showPrivacyPolicy failed, no privacy policy url, or ZenApp not init yet.");
            return;
        }
        ZenHTMLActivity.showHTMLDialog(activity, false, url, null);
    }
}
