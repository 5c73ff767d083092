/*
 * Stand-in for the Adyen Checkout SDK's Payment: the status and the payload of a processed payment.
 */
package com.adyen.core.models;

public class Payment {
    public enum PaymentStatus { AUTHORISED, RECEIVED }

    private final PaymentStatus status;
    private final String payload;

    public Payment(PaymentStatus status, String payload) {
        this.status = status;
        this.payload = payload;
    }

    public PaymentStatus getPaymentStatus() {
        return status;
    }

    public String getPayload() {
        return payload;
    }
}
