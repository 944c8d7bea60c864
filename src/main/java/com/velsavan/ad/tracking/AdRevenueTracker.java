/*
 * The event of an ad's paid revenue ("<adType>_revenue_paid").
 */
package com.velsavan.ad.tracking;

import android.content.Context;

import com.velsavan.ad.common.AdConstant;

public class AdRevenueTracker extends AdTracker {
    public final Context context;

    public AdRevenueTracker(String adType, Context context) {
        // The event name is the ad type followed by the revenue-paid suffix.
        super(adType + AdConstant.AD_LIFE_CYCLE_REVENUE_PAID);
        this.context = context;
    }

    /**
     * Returns this, so the revenue can be chained straight after the constructor.
     */
    public AdRevenueTracker setRevenue(double revenue) {
        addProperty("revenue", revenue);
        return this;
    }
}
