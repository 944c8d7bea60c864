/*
 * An in-app purchase or subscription as the billing client returned it, with its item type
 * ("inapp" or "subs").
 */
package com.tortanix.core.payment.utils;

public class Purchase {
    String mItemType;
    com.android.billingclient.api.Purchase mPurchase;

    public Purchase(String itemType, com.android.billingclient.api.Purchase purchase) {
        mItemType = itemType;
        mPurchase = purchase;
    }

    public String getItemType() { return mItemType; }
    public String getOrderId() { return mPurchase.getOrderId(); }
    public String getSku() { return mPurchase.getProducts().get(0); }
    public String getToken() { return mPurchase.getPurchaseToken(); }
    public String getOriginalJson() { return mPurchase.getOriginalJson(); }
    public String getSignature() { return mPurchase.getSignature(); }
}
