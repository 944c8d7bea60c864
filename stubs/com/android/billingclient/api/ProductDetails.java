/*
 * Stand-in for Play Billing's ProductDetails: a product of the stand-in's catalog.json. A one-time
 * product has one price; a subscription has one offer with one pricing phase of that price.
 */
package com.android.billingclient.api;

import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class ProductDetails {
    private final JSONObject json;
    private final PricingPhase price;

    ProductDetails(JSONObject json) {
        this.json = json;
        price = new PricingPhase(json);
    }

    public String getProductId() { return json.optString("productId"); }
    public String getProductType() { return json.optString("type"); }
    public String getTitle() { return json.optString("title"); }
    public String getDescription() { return json.optString("description"); }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return BillingClient.ProductType.INAPP.equals(getProductType()) ? price : null;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        if (!BillingClient.ProductType.SUBS.equals(getProductType())) {
            return null;
        }
        // This stub always gives one offer with one phase; Play Billing lists each offer of the
        // subscription, often with several phases, such as a free trial.
        return Collections.singletonList(new SubscriptionOfferDetails(getProductId(), price));
    }

    @Override
    public String toString() { return "ProductDetails{jsonString='" + json + "'}"; }

    public static class OneTimePurchaseOfferDetails {
        private final JSONObject json;

        OneTimePurchaseOfferDetails(JSONObject json) { this.json = json; }

        public String getFormattedPrice() { return json.optString("price"); }
        public long getPriceAmountMicros() { return json.optLong("priceAmountMicros"); }
        public String getPriceCurrencyCode() { return json.optString("currency"); }
    }

    /** A pricing phase carries the same three price members as a one-time offer. */
    public static class PricingPhase extends OneTimePurchaseOfferDetails {
        PricingPhase(JSONObject json) { super(json); }
    }

    public static class PricingPhases {
        private final List<PricingPhase> phases;

        PricingPhases(List<PricingPhase> phases) { this.phases = phases; }

        public List<PricingPhase> getPricingPhaseList() { return phases; }
    }

    public static class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases phases;

        SubscriptionOfferDetails(String productId, PricingPhase phase) {
            // The token is made from the product id here; Play Billing's token is an opaque string
            // from Play.
            offerToken = "offer-" + productId;
            phases = new PricingPhases(Collections.singletonList(phase));
        }

        public String getOfferToken() { return offerToken; }
        public PricingPhases getPricingPhases() { return phases; }
    }
}
