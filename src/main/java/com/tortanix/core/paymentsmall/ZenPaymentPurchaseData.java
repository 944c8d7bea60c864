/*
 * A purchase as a channel reports it. Channels fill the fields in their subclasses; unset fields
 * stay null.
 */
package com.tortanix.core.paymentsmall;

public class ZenPaymentPurchaseData {
    protected String purchaseId;
    protected String productId;
    protected String receipt;
    protected String signature;

    public String getPurchaseId() { return purchaseId; }
    public String getProductId() { return productId; }
    public String getReceipt() { return receipt; }
    public String getSignature() { return signature; }
}
