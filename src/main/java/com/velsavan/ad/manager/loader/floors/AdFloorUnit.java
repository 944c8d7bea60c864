/*
 * The floor price the server sets for one ad unit of an ad type.
 */
package com.velsavan.ad.manager.loader.floors;

public class AdFloorUnit {
    public String adType;
    public String partner;
    public String adunit;
    public double ecpm;

    @Override
    public String toString() {
        return adType + "/" + partner + ":" + adunit + "=" + ecpm;
    }
}
