/*
 * A group of ad units in a placement of the ad config. A group loads its units in parallel, one
 * at a time in eCPM order (sequential), or hands them to the placement's bid group (bidding).
 */
package com.velsavan.ad.model.po;

import java.util.ArrayList;
import java.util.List;

public class AdunitGroup {
    public String name;
    public List<Adunit> adunits = new ArrayList<>();
    public boolean isBiddingGroup;
    public boolean isSequentialCache;
    public float adLoadTimeOutSec;
}
