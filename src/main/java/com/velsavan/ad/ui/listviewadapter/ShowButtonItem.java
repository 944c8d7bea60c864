/*
 * A row with one button; each bind attaches the click listener given at construction to that
 * button.
 */
package com.velsavan.ad.ui.listviewadapter;

import android.view.View;
import android.widget.Button;

import com.velsavan.ad.R;
import com.velsavan.core.ui.listview.ListItem;

public class ShowButtonItem extends ListItem {

    public View.OnClickListener clickListener;
    public ShowButtonItem(View.OnClickListener listener) {
        super();
        this.setEnabled(true);
        this.clickListener = listener;
    }

    @Override
    public int getLayout() {
        return R.layout.listitem_showbutton;
    }

    @Override
    public void updateViewContent(View view) {
        Button button = view.findViewById(R.id.listitem_showbutton_show);
        // The listener is attached again on every bind because a recycled row may still carry
        // another item's listener. A null listener clears it.
        button.setOnClickListener(clickListener);
    }
}
