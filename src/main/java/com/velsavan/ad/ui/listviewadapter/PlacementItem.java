/*
 * Binds one ad placement to a list row. The title shows the slot, and the alternate when the
 * placement is not the default. The detail line shows cache counts, and a switch toggles the
 * placement's enabled flag. Clicking the row navigates to the placement config screen and passes
 * the ad type and slot as arguments.
 */
package com.velsavan.ad.ui.listviewadapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.navigation.Navigation;

import com.velsavan.ad.R;
import com.velsavan.ad.model.bo.Placement;
import com.velsavan.ad.ui.ZenAdConfigPlacementFragment;
import com.velsavan.core.ui.listview.ListItem;

public class PlacementItem extends ListItem {

    public Placement placement;
    public PlacementItem(Placement placement) {
        this.placement = placement;
        setEnabled(true);
    }

    @Override
    public int getLayout() {
        return R.layout.listitem_adplacement;
    }

    @Override
    public void onItemClick(Context context, View view) {
        Bundle bundle = new Bundle();
        // The destination screen receives the placement's identity through the "adType" and "slot"
        // bundle keys.
        bundle.putString("adType", placement.getAdType());
        bundle.putString("slot", placement.getSlot());
        Navigation.findNavController(view).navigate(R.id.fragment_zen_ad_config_placement, bundle);

        Intent intent = new Intent(context, ZenAdConfigPlacementFragment.class);
    }

    @Override
    public void updateViewContent(View view) {
        //title
        TextView titleTV = view.findViewById(R.id.listitem_placement_title);
        String title = placement.getSlot();
        // For example, a non-default placement with slot "home" and alternate "home_b" is titled
        // "home -> home_b". A default placement shows only "home".
        if (!placement.isDefault()) {
            title += " -> " + placement.getAlternate();
        }
        titleTV.setText(title);

        //details
        TextView detailsTV = view.findViewById(R.id.listitem_placement_detail);
        // For example, 2 cached out of a maximum of 5, with a minimum of 1, reads "cached: 2/5,
        // (min: 1)".
        detailsTV.setText(String.format("cached: %d/%d, (min: %d)", placement.getCachedCount(),
                placement.getMaxCacheCount(), placement.getMinCacheCount()));

        Switch switchButton = view.findViewById(R.id.listitem_placement_isenable);
        // A recycled row still holds the previous placement's listener, so it is dropped first.
        switchButton.setOnCheckedChangeListener(null);
        switchButton.setChecked(placement.isEnabled());

        // The listener is attached only after the state is set from the model, so filling in the
        // row never writes back into the placement.
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                placement.setEnabled(isChecked);
            }
        });
        // A default placement's switch is greyed out so it cannot be toggled from the list. Both
        // branches set the flag because a recycled row keeps whatever enabled state the last
        // placement left.
        if (placement.isDefault()) {
            switchButton.setEnabled(false);
        } else {
            switchButton.setEnabled(true);
        }
    }
}
