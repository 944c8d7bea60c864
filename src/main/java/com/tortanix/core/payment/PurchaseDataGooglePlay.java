/*
 * Turns a Google Play Purchase into the shared ZenPaymentPurchaseData shape by copying its order
 * id, signature, SKU and original JSON. A null purchase leaves all four fields unset by this
 * constructor.
 */
package com.tortanix.core.payment;

import com.tortanix.core.payment.utils.Purchase;
import com.tortanix.core.paymentsmall.ZenPaymentPurchaseData;

public class PurchaseDataGooglePlay  extends ZenPaymentPurchaseData {
    public PurchaseDataGooglePlay(Purchase purchase)
    {
        if (purchase!=null)
        {
            purchaseId = purchase.getOrderId();
            signature = purchase.getSignature();
            productId = purchase.getSku();
            receipt = purchase.getOriginalJson();

        }
    }
}
