/*
 * Shows one row with the device name and model, and a checkbox bound to the shared BadDeviceConfig
 * enabled flag. Toggling the box writes the new state back into that config singleton.
 */
package com.velsavan.ad.ui.listviewadapter;

import android.os.Build;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.velsavan.ad.R;
import com.velsavan.ad.manager.BadDeviceConfig;
import com.velsavan.core.ui.listview.ListItem;

public class BadDeviceItem extends ListItem {

    @Override
    public int getLayout() {
        return R.layout.listitem_baddevicemgr;
    }

    @Override
    public void updateViewContent(View view) {
        //title
        TextView titleTV = view.findViewById(R.id.device_id);
        // For example, Build.DEVICE "walleye" and Build.MODEL "Pixel 2" give "walleye(Pixel 2)".
        String title = String.format("%s(%s)", Build.DEVICE, Build.MODEL);
        titleTV.setText(title);

        CheckBox checkBox = view.findViewById(R.id.baddevicemgr_isenabled);
        // The box is set from the config's current value on every bind, so the row always shows
        // the stored state rather than what was last clicked.
        boolean enabled = BadDeviceConfig.getInstance().isEnabled();
        checkBox.setChecked(enabled);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The config is written only when it differs from the box. A setChecked that
                // reaches a listener left from an earlier bind therefore causes no redundant
                // write.
                if (BadDeviceConfig.getInstance().isEnabled() != isChecked) {
                    BadDeviceConfig.getInstance().setEnabled(isChecked);
                }
            }
        });
    }
}
