/*
 * A product's listing as a channel reports it.
 */
package com.tortanix.core.paymentsmall;

/**
 * The prices are kept as the strings the channel passes, not parsed as numbers, and no field is
 * validated.
 */
public class ZenPaymentSkuData {
    private String productId;
    private String title;
    private String price;
    private String introductoryPrice;
    private String description;

    /**
     * Stores each argument exactly as given, with no check, so any field may be null; no setters
     * exist, so the values never change after construction.
     */
    public ZenPaymentSkuData(String productId, String title, String price, String introductoryPrice, String description) {
        this.productId = productId;
        this.title = title;
        this.price = price;
        this.introductoryPrice = introductoryPrice;
        this.description = description;
    }

    public String getProductId() { return productId; }
    public String getTitle() { return title; }
    public String getPrice() { return price; }
    public String getIntroductoryPrice() { return introductoryPrice; }
    public String getDescription() { return description; }
}
