/*
 * The floor prices the server answered (the members of its "floors" object).
 */
package com.velsavan.ad.manager.loader.floors;

import java.util.ArrayList;
import java.util.List;

public class AdFloors {
    public List<AdFloorUnit> adunits = new ArrayList<>();

    /** The floor of this ad unit of this ad type, or null. */
    public AdFloorUnit find(String adType, String partner, String adunitId) {
        for (AdFloorUnit unit : adunits) {
            if (unit.adunit != null && unit.adunit.equals(adunitId) && (unit.partner == null || unit.partner.equals(partner))
                    && (unit.adType == null || unit.adType.equals(adType))) {
                return unit;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "AdFloors" + adunits;
    }
}
