/*
 * Stand-in for Play Billing's ConsumeResponseListener: gets the outcome of a consume.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
