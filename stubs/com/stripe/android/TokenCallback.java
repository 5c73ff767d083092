/*
 * Stand-in for the Stripe Android SDK's TokenCallback: how Stripe.createToken answers, on the main thread.
 */
package com.stripe.android;

import com.stripe.android.model.Token;

public interface TokenCallback {
    void onSuccess(Token token);

    void onError(Exception error);
}
