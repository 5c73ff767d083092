/*
 * Stand-in for the Adyen Checkout SDK's PaymentDataCallback: hands the payment session from the merchant's
 * server back to the payment request.
 */
package com.adyen.core.interfaces;

public interface PaymentDataCallback {
    void completionWithPaymentData(byte[] paymentRequestResponse);
}
