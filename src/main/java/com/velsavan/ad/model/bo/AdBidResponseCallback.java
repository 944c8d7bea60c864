/*
 * Hears the answer of an ad instance's bid.
 */
package com.velsavan.ad.model.bo;

public interface AdBidResponseCallback {
    void onResponse(AdBidResponse response);
}
