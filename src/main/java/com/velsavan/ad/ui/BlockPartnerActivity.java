/*
 * Lists the registered ad partners, each with a switch that blocks it (on) or unblocks it (off).
 * A blocked partner loads no ads; the choice is kept.
 */
package com.velsavan.ad.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.manager.AdPartnerManager;
import com.zentertain.unity.tortanix.R;

public class BlockPartnerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_partner);
        LinearLayout list = findViewById(R.id.block_partner_list);
        final AdPartnerManager partnerManager = AdManager.getInstance().getPartnerManager();
        for (final String name : partnerManager.getPartnerNames()) {
            Switch row = new Switch(this);
            row.setText(name);
            row.setChecked(partnerManager.isPartnerBlocked(name));
            row.setOnCheckedChangeListener((button, blocked) -> partnerManager.setPartnerBlocked(name, blocked));
            list.addView(row);
        }
    }
}
