/*
 * What a payment channel reports to its manager. Results of product queries, purchases, consumes,
 * restores and purchase lists come back through these calls.
 */
package com.tortanix.core.paymentsmall;

import java.util.List;

public interface ZenPaymentListener {
    void onReceiveProducts(int result, List<ZenPaymentSkuData> products, String error_msg);
    void onPurchaseFinished(int result, ZenPaymentPurchaseData purchaseInfo, String error_msg);
    void onGetUnverifiedReceiptList(List<ZenPaymentPurchaseData> purchaseInfos, String error_msg);
    void onGetSubscriptionList(List<ZenPaymentPurchaseData> purchaseInfos, String error_msg);
    void onConsume(int result, String errorMsg);
    void onRestore(ZenPaymentPurchaseData purchaseInfo);
    void onRestoreFinish(int result);
}
