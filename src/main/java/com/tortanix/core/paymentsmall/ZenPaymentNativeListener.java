/*
 * The game's side of the payment plug-in: ZenPaymentChannelManager hands each result to it as
 * JSON text or a result code (0 is success).
 */
package com.tortanix.core.paymentsmall;

public interface ZenPaymentNativeListener {
    void nativeOnGetProductList(String products);
    void nativeDidCompletedTransaction(int result, String info);
    void nativeOnConsumeTransaction(int result);
    void nativeOnGetUnverifiedReceiptList(String receipts);
    void nativeOnGetSubscriptionList(String subscriptions);
    void nativeOnRestore(String purchase);
    void nativeOnRestoreFinish(int result);
}
