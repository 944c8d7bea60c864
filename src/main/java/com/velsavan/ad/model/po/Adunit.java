/*
 * One ad unit of the ad config: the partner that serves it, its id there, its configured eCPM and
 * whether it is bought by bidding.
 */
package com.velsavan.ad.model.po;

public class Adunit {
    public String partner;
    public String id;
    public double ecpm;
    public boolean isBidding;
    public boolean isSmartSeg;

    @Override
    public String toString() {
        return "Adunit{" + partner + ":" + id + ", ecpm=" + ecpm + (isBidding ? ", bidding" : "") + '}';
    }
}
