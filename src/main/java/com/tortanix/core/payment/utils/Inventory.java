package com.tortanix.core.payment.utils;

import com.android.billingclient.api.ProductDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents a block of information about in-app items.
 */
public class Inventory {
    /**
     * Keys are product IDs, so adding a second entry with the same ID replaces the first.
     */
    Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
    Map<String, ProductDetails> mProductMap = new HashMap<String, ProductDetails>();
    Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    Inventory() { }

    /** Returns the listing details for an in-app product. */
    public SkuDetails getSkuDetails(String sku) {
        // With IS_USE_V4_BILLING the stored SkuDetails is returned; otherwise a new SkuDetails is
        // built from the ProductDetails on every call.
        if (IabHelper.IS_USE_V4_BILLING) {
            return mSkuMap.get(sku);
        }
        ProductDetails productDetails = mProductMap.get(sku);
        if (productDetails == null) {
            return null;
        }
        return new SkuDetails(productDetails.getProductType(), productDetails);
    }

    public ProductDetails getProductDetails(String productId) {
        return mProductMap.get(productId);
    }

    /** Returns purchase information for a given product, or null if there is no purchase. */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    /** Returns whether or not there exists a purchase of the given product. */
    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    /** Returns whether or not details about the given product are available. */
    public boolean hasDetails(String sku) {
        // Only the map that matches the billing mode is checked, so details stored in the other
        // map are not counted.
        if (IabHelper.IS_USE_V4_BILLING) {
            return mSkuMap.containsKey(sku);
        }
        return mProductMap.containsKey(sku);
    }

    /**
     * Erase a purchase (locally) from the inventory, if it is present.
     */
    public void erasePurchase(String sku) {
        if (mPurchaseMap.containsKey(sku)) mPurchaseMap.remove(sku);
    }

    /** Returns a list of all owned product IDs. */
    List<String> getAllOwnedSkus() {
        if (IabHelper.IS_USE_V4_BILLING) {
            return new ArrayList<String>(mSkuMap.keySet());
        }
        return new ArrayList<String>(mPurchaseMap.keySet());
    }

    /** Returns a list of all owned product IDs of the given item type. */
    List<String> getAllOwnedSkus(String itemType) {
        List<String> result = new ArrayList<String>();
        for (Purchase p : mPurchaseMap.values()) {
            if (p.getItemType().equals(itemType)) result.add(p.getSku());
        }
        return result;
    }

    /** Returns a list of all purchases. */
    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(mPurchaseMap.values());
    }

    void addSkuDetails(SkuDetails d) {
        mSkuMap.put(d.getSku(), d);
    }

    void addProductDetails(ProductDetails d) {
        mProductMap.put(d.getProductId(), d);
    }

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }

    /**
     * Outside IS_USE_V4_BILLING mode every ProductDetails is converted and stored into mSkuMap,
     * and the live map is returned, so changes made by the caller alter this inventory.
     */
    public Map<String, SkuDetails> getAllSkuDetails() {
        if (IabHelper.IS_USE_V4_BILLING) {
            return mSkuMap;
        }

        for (ProductDetails productDetails : mProductMap.values()) {
            SkuDetails skuDetails = new SkuDetails(productDetails.getProductType(), productDetails);
            mSkuMap.put(productDetails.getProductId(), skuDetails);
        }
        return mSkuMap;
    }

    public Map<String, ProductDetails> getAllProductDetails() {
        return mProductMap;
    }
}
