/*
 * A row holding one switch. Each bind attaches the caller's change listener and moves the switch
 * to the stored checked value.
 */
package com.velsavan.ad.ui.listviewadapter;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.velsavan.ad.R;
import com.velsavan.core.ui.listview.ListItem;

public class SwitchButtonItem extends ListItem {

    /**
     * The initial value for the switch. Toggling the switch does not update this field.
     */
    public boolean checked;
    public CompoundButton.OnCheckedChangeListener checkedChangeListener;
    public SwitchButtonItem(boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        super();
        this.setEnabled(true);
        this.checkedChangeListener = listener;
        this.checked = checked;
    }

    @Override
    public int getLayout() {
        return R.layout.listitem_switchbutton;
    }

    @Override
    public void updateViewContent(View view) {
        Switch button = view.findViewById(R.id.listitem_switchbutton_show);
        // The listener is attached before the state is synced. When a correction is needed, the
        // caller's listener fires with the stored value.
        button.setOnCheckedChangeListener(checkedChangeListener);
        // setChecked runs only on a mismatch, so a matching row triggers no callback.
        if (button.isChecked() != checked) {
            button.setChecked(checked);
        }
    }
}
