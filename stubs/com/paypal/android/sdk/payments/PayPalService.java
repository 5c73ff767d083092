/*
 * Stand-in for the PayPal Android SDK's PayPalService, which the app starts with its configuration before
 * any payment and stops when it closes. The payment screen stand-in (PaymentActivity) reads the
 * configuration from its own intent, so this service only has to run.
 */
package com.paypal.android.sdk.payments;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PayPalService extends Service {
    public static final String EXTRA_PAYPAL_CONFIGURATION = "com.paypal.android.sdk.paypalConfiguration";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
