/*
 * Lets the user pick a birth date, kept by the AgePolicyManager when Done is pressed. The manifest
 * holds it in portrait.
 */
package com.velsavan.ad.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.DatePicker;

import com.velsavan.ad.AdManager;
import com.zentertain.unity.tortanix.R;

public class UserBirthdaySelectorPortraitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_birthday_selector);
        final DatePicker picker = findViewById(R.id.birthday_picker);
        picker.setMaxDate(System.currentTimeMillis());
        findViewById(R.id.birthday_done).setOnClickListener(v -> {
            AdManager.getInstance().getPartnerManager().getAgePolicyManager()
                    .setUserBirthday(picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth());
            finish();
        });
    }
}
