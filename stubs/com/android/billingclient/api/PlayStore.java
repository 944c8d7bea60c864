/*
 * Stand-in for the Google Play Store app, which the Play Billing client talks to and which is
 * not here. It lists the products of catalog.json and keeps the purchases owned on this device.
 * It answers unpaid: with no checkout set, every purchase flow ends without payment (user
 * cancelled). Only a test sets a checkout, which pays and signs with the test's own key.
 */
package com.android.billingclient.api;

import org.json.JSONArray;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class PlayStore {
    /** The player's side of a purchase flow: the purchase paid for, or null to leave unpaid. */
    public interface Checkout {
        Purchase pay(ProductDetails product);
    }

    public static Checkout checkout = null;

    /** Purchases owned on this device, in the order they were made. */
    public static final List<Purchase> owned = new ArrayList<>();

    static final Map<String, ProductDetails> catalog = new LinkedHashMap<>();

    static {
        try (InputStream in = PlayStore.class.getResourceAsStream("catalog.json")) {
            JSONArray products = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < products.length(); i++) {
                ProductDetails product = new ProductDetails(products.getJSONObject(i));
                catalog.put(product.getProductId(), product);
            }
        } catch (Exception e) {
            throw new IllegalStateException("billing catalog unreadable", e);
        }
    }

    static String typeOf(Purchase purchase) {
        ProductDetails product = catalog.get(purchase.getProducts().get(0));
        return product == null ? null : product.getProductType();
    }
}
