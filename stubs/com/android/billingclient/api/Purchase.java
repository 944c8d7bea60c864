/*
 * Stand-in for Play Billing's Purchase: the purchase's JSON as the store signed it, and the
 * signature.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        originalJson = jsonPurchaseInfo;
        this.signature = signature;
        json = new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson() { return originalJson; }
    public String getSignature() { return signature; }
    public String getOrderId() { return json.optString("orderId"); }
    public String getPurchaseToken() { return json.optString("purchaseToken"); }
    /**
     * This stub reads only the productId field; Play Billing also reads a productIds array.
     */
    public List<String> getProducts() { return Collections.singletonList(json.optString("productId")); }
}
