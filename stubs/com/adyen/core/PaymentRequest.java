/*
 * Stand-in for the Adyen Checkout SDK's PaymentRequest. start() asks the listener for the payment session
 * (handing it a new SDK token); once the session comes back, the stand-in payment screen answers UNPAID
 * (the buyer leaves: a result with no processed payment) unless a test has set `paid`; then the payment is
 * AUTHORISED with a payload. A cancelled request answers nothing more.
 */
package com.adyen.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.adyen.core.interfaces.PaymentDataCallback;
import com.adyen.core.interfaces.PaymentRequestListener;
import com.adyen.core.models.Payment;
import com.adyen.core.models.PaymentRequestResult;

import java.util.UUID;

public class PaymentRequest {
    /** Set only by tests: true makes the buyer pay. */
    public static boolean paid = false;

    private final PaymentRequestListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean cancelled;

    public PaymentRequest(Context context, PaymentRequestListener listener) {
        this.listener = listener;
    }

    public void start() {
        final String sdkToken = UUID.randomUUID().toString().replace("-", "");
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPaymentDataRequested(PaymentRequest.this, sdkToken, new PaymentDataCallback() {
                    @Override
                    public void completionWithPaymentData(final byte[] paymentRequestResponse) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (cancelled) {
                                    return;
                                }
                                listener.onPaymentResult(PaymentRequest.this, new PaymentRequestResult(paid
                                        ? new Payment(Payment.PaymentStatus.AUTHORISED, "payload-" + sdkToken)
                                        : null));
                            }
                        });
                    }
                });
            }
        });
    }

    public void cancel() {
        cancelled = true;
    }
}
