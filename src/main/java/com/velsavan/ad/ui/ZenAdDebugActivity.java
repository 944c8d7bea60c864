/*
 * Shows what AdManager.getAdInfo() reports: each ad type's placements, their groups and cached
 * instances, the banner, and the partners' cache limits.
 */
package com.velsavan.ad.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.velsavan.ad.AdManager;
import com.zentertain.unity.tortanix.R;

public class ZenAdDebugActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zen_ad_debug);
        String info = AdManager.getInstance().getAdInfo();
        ((TextView) findViewById(R.id.ad_info)).setText(info.isEmpty() ? "Ads are not set up yet." : info);
    }
}
