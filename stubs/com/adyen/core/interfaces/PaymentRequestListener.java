/*
 * Stand-in for the Adyen Checkout SDK's PaymentRequestListener: asked for the payment session data, then
 * told the payment's result.
 */
package com.adyen.core.interfaces;

import android.support.annotation.NonNull;

import com.adyen.core.PaymentRequest;
import com.adyen.core.models.PaymentRequestResult;

public interface PaymentRequestListener {
    void onPaymentDataRequested(@NonNull PaymentRequest paymentRequest, @NonNull String sdkToken,
            @NonNull PaymentDataCallback callback);

    void onPaymentResult(@NonNull PaymentRequest paymentRequest, @NonNull PaymentRequestResult result);
}
