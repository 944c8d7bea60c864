/*
 * Plain holder for one ad display: the slot shown, caller-supplied custom parameters and the show
 * time, with a toString for logging.
 */
package com.velsavan.ad.model.bo;

public class AdShowInfo {

    public String slot;
    public String customParams;
    public long showTime;

    public AdShowInfo(String slot, String customParams, long showTime) {
        this.slot = slot;
        this.customParams = customParams;
        this.showTime = showTime;
    }

    @Override
    public String toString() {
        // Quotes slot and customParams, so a null prints as 'null' and an empty string as ''.
        return "AdShowInfo{" +
                "slot='" + slot + '\'' +
                ", customParams='" + customParams + '\'' +
                ", showTime=" + showTime +
                '}';
    }
}
