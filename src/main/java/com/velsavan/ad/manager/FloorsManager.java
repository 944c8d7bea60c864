/*
 * Holds the floor prices loaded from the server (AdFloorsLoader); a floor overrides the
 * configured eCPM of its ad unit.
 */
package com.velsavan.ad.manager;

import android.content.Context;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.manager.loader.AdFloorsLoader;
import com.velsavan.ad.manager.loader.floors.AdFloorUnit;
import com.velsavan.ad.manager.loader.floors.AdFloors;
import com.velsavan.ad.model.bo.AdInstance;

public class FloorsManager {
    private final Context context;
    private volatile AdFloors floors;

    public FloorsManager(Context context) {
        this.context = context;
    }

    /** Loads the floors on the SDK's executor; a failed load keeps the floors held. */
    public void load() {
        AdManager.getInstance().getExecutorService().submit(() -> {
            AdFloors loaded = new AdFloorsLoader(context).loadFloors(true);
            if (loaded != null) {
                floors = loaded;
            }
        });
    }

    public AdFloorUnit getFloorUnit(AdInstance instance) {
        AdFloors current = floors;
        if (current == null || instance.adunit == null) {
            return null;
        }
        return current.find(instance.getAdType(), instance.adunit.partner, instance.adunit.id);
    }
}
