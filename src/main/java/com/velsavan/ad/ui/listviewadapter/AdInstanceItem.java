/*
 * Renders a list row for one ad instance. The parent item fills in the adunit part, and this row
 * adds a status line built from the instance's showing, loading and ready flags, plus its
 * mediation info when there is any.
 */
package com.velsavan.ad.ui.listviewadapter;

import android.view.View;
import android.widget.TextView;

import com.velsavan.ad.R;
import com.velsavan.ad.model.bo.AdInstance;

public class AdInstanceItem extends AdListItem {

    public AdInstance adInstance;

    public AdInstanceItem(AdInstance instance) {
        // The parent row is built from the instance's adunit, so a null instance fails here with a
        // NullPointerException.
        super(instance.adunit);
        this.adInstance = instance;
    }

    @Override
    public int getLayout() {
        return R.layout.listitem_adinstance;
    }

    @Override
    public void updateViewContent(View view) {
        super.updateViewContent(view);

        TextView textView = view.findViewById(R.id.status);
        String status = " isShowing:" + adInstance.isShowing()
                + " isLoading: " + adInstance.isLoading()
                + " isReady: " + adInstance.isReady();

        // Mediation info is added on a second line only when present, so rows without it stay one
        // line long.
        if (adInstance.getMediationInfo() != null) {
            status += "\n" + adInstance.getMediationInfo().toString();
        }
        textView.setText(status);
    }
}
