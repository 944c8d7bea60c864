/*
 * One slot of an ad type in the ad config: its adunit groups by name and how many loaded ads it
 * keeps (it loads more below the minimum at once, and up to the maximum on the cache interval).
 */
package com.velsavan.ad.model.po;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdPlacement {
    public String slot;
    public Map<String, AdunitGroup> adunitGroup = new LinkedHashMap<>();
    public int minCacheCount = 1;
    public int maxCacheCount = 2;
}
