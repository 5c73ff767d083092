/*
 * Stand-in for the Stripe Android SDK's AuthenticationException: a publishable key Stripe does not accept.
 */
package com.stripe.android.exception;

public class AuthenticationException extends Exception {
    public AuthenticationException(String message) {
        super(message);
    }
}
