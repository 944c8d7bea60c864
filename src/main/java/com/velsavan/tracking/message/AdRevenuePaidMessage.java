/*
 * Carries the revenue amount of one paid ad, fixed at construction.
 */
package com.velsavan.tracking.message;

public class AdRevenuePaidMessage {
    public double getRevenue() {
        return revenue;
    }

    double revenue;

    public AdRevenuePaidMessage(double revenue) {
        this.revenue = revenue;
    }
}
