/*
 * Lets the user pick only a birth year, kept by the AgePolicyManager when Done is pressed.
 */
package com.velsavan.ad.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.NumberPicker;

import com.velsavan.ad.AdManager;
import com.zentertain.unity.tortanix.R;

import java.util.Calendar;

public class UserBirthdaySelectorLiteActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_birthday_selector_lite);
        // The year comes from the device's calendar when the screen is created.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        final NumberPicker picker = findViewById(R.id.birth_year_picker);
        // With a current year Y, the picker spans Y-100 to Y and starts at Y-20, so every value it
        // can return is in that range.
        picker.setMinValue(year - 100);
        picker.setMaxValue(year);
        picker.setValue(year - 20);
        findViewById(R.id.birthday_done).setOnClickListener(v -> {
            // Only the year is stored; month and day are never asked for on this screen.
            AdManager.getInstance().getPartnerManager().getAgePolicyManager().setUserBirthYear(picker.getValue());
            finish();
        });
    }
}
