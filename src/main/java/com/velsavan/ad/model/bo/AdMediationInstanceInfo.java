/*
 * What a mediation network reports about the ad it served: network, ad unit, creative and the
 * revenue of the impression.
 */
package com.velsavan.ad.model.bo;

public class AdMediationInstanceInfo {
    private final String networkName;
    private final String adUnitId;
    private final String creativeId;
    private final double revenue;

    public AdMediationInstanceInfo(String networkName, String adUnitId, String creativeId, double revenue) {
        this.networkName = networkName;
        this.adUnitId = adUnitId;
        this.creativeId = creativeId;
        this.revenue = revenue;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public double getRevenue() {
        return revenue;
    }

    @Override
    public String toString() {
        return "{" + networkName + ":" + adUnitId + ", creative=" + creativeId + ", revenue=" + revenue + '}';
    }
}
