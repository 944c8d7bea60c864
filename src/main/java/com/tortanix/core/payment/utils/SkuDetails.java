/*
 * Holds one product's listing fields (id, type, title, description, formatted price, price in
 * micros and currency code), built either from a JSON listing string or from a billing-library
 * ProductDetails object. Both constructors fill the same fields, which the getters return
 * unchanged, and toString prefixes the stored source text.
 */
package com.tortanix.core.payment.utils;

import com.android.billingclient.api.ProductDetails;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app product's listing details.
 */
public class SkuDetails {
    /**
     * Item type as passed in by the caller, kept apart from mType, which is read from the product
     * data and may differ from it.
     */
    String mItemType;
    String mSku;
    String mType;
    String mPrice;
    String mTitle;
    String mDescription;
    String mJson;
    String mIntroductoryPrice;
    long mPriceAmountMicros;
    String mPriceCurrencyCode;

    /**
     * Treats the listing as a one-time product by passing the item type inapp.
     */
    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this("inapp", jsonSkuDetails);
    }

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        mItemType = itemType;
        mJson = jsonSkuDetails;
        // Only malformed JSON throws here; a missing key yields an empty string from optString and
        // zero from optLong.
        JSONObject o = new JSONObject(mJson);
        mSku = o.optString("productId");
        mType = o.optString("type");
        mPrice = o.optString("price");
        mIntroductoryPrice = o.optString("introductoryPrice");
        mPriceAmountMicros=o.optLong("price_amount_micros");
        mPriceCurrencyCode=o.optString("price_currency_code");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
    }

    /**
     * mJson holds ProductDetails.toString() rather than listing JSON, so toString shows that text.
     */
    public SkuDetails(String itemType, ProductDetails productDetails) {
        mItemType = itemType;
        mJson = productDetails.toString();
        mSku = productDetails.getProductId();
        mType = productDetails.getProductType();
        mTitle = productDetails.getTitle();
        mDescription = productDetails.getDescription();
        // Price fields are filled only for inapp with a one-time offer or for subs with offer
        // details; any other case leaves them null and micros at 0.
        if ("inapp".equals(productDetails.getProductType()) && productDetails.getOneTimePurchaseOfferDetails() != null) {
            mPrice = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
            mIntroductoryPrice = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
            mPriceCurrencyCode=productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
            mPriceAmountMicros=productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
        } else if ("subs".equals(productDetails.getProductType())&& productDetails.getSubscriptionOfferDetails() != null) {
            // Reads the first pricing phase of the first subscription offer, and the introductory
            // price gets the same value; an empty offer or phase list throws
            // IndexOutOfBoundsException.
            mPrice = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
            mIntroductoryPrice = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
            mPriceCurrencyCode=productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode();
            mPriceAmountMicros=productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros();
        }
    }

    private String replaceCurrencySymbol(String raw, String symbol, String currencyCode) {
        if (raw.startsWith("$") && currencyCode != null) {
            if (currencyCode.equals(symbol)) {
                return currencyCode + raw;
            }

            if (!raw.startsWith(currencyCode)) {
                return raw.replace("$", currencyCode);
            }
        }

        return raw;
    }

    public String getSku() { return mSku; }
    public String getType() { return mType; }
    public String getPrice() { return mPrice; }
    public String getIntroductoryPrice() { return mIntroductoryPrice; }
    public long getPriceAmountMicros() { return mPriceAmountMicros; }
    public String getPriceCurrencyCode() { return mPriceCurrencyCode; }
    public String getTitle() { return mTitle; }
    public String getDescription() { return mDescription; }

    @Override
    public String toString() { return "SkuDetails:" + mJson; }
}
