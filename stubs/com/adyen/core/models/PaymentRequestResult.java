/*
 * Stand-in for the Adyen Checkout SDK's PaymentRequestResult: a processed payment, or none when the buyer
 * did not pay.
 */
package com.adyen.core.models;

public class PaymentRequestResult {
    private final Payment payment;

    public PaymentRequestResult(Payment payment) {
        this.payment = payment;
    }

    public boolean isProcessed() {
        return payment != null;
    }

    public Payment getPayment() {
        return payment;
    }
}
