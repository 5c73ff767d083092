/*
 * Stand-in for the Stripe Android SDK's Token: the id of a card token that the game's server charges.
 */
package com.stripe.android.model;

public class Token {
    private final String id;

    public Token(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
