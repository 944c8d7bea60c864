/*
 * Keeps the user's birth date (or only the birth year) that the birthday selectors pick, in the
 * local settings.
 */
package com.velsavan.ad.manager;

import android.content.SharedPreferences;

public class AgePolicyManager {
    public static final String KEY_USER_BIRTHDAY = "com.zenad.store.userbirthday";

    protected final SharedPreferences preferences;

    public AgePolicyManager(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public boolean isUserBirthdaySet() {
        return preferences.contains(KEY_USER_BIRTHDAY);
    }

    /** month is 1 to 12. */
    public void setUserBirthday(int year, int month, int day) {
        preferences.edit().putString(KEY_USER_BIRTHDAY, String.format("%04d-%02d-%02d", year, month, day)).apply();
    }

    public void setUserBirthYear(int year) {
        preferences.edit().putString(KEY_USER_BIRTHDAY, String.format("%04d", year)).apply();
    }
}
