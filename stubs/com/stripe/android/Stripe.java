/*
 * Stand-in for the Stripe Android SDK's Stripe client, which turns a card into a token that the game's
 * server charges. It answers UNPAID: every card is declined (onError) unless a test has set `paid`; then it
 * gives a new token. The publishable key must look like one ("pk_..."), else the constructor refuses it.
 */
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.exception.AuthenticationException;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.UUID;

public class Stripe {
    /** Set only by tests: true makes Stripe accept cards. */
    public static boolean paid = false;

    public Stripe(Context context, String publishableKey) throws AuthenticationException {
        if (publishableKey == null || !publishableKey.startsWith("pk_")) {
            throw new AuthenticationException("Invalid Publishable Key: " + publishableKey);
        }
    }

    public void createToken(final Card card, final TokenCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!paid) {
                    callback.onError(new Exception("Your card was declined."));
                } else {
                    callback.onSuccess(new Token("tok_" + UUID.randomUUID().toString().replace("-", "").substring(0, 24)));
                }
            }
        });
    }
}
