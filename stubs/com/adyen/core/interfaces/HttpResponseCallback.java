/*
 * Stand-in for the Adyen Checkout SDK's HttpResponseCallback: the answer of AsyncHttpClient, on the main thread.
 */
package com.adyen.core.interfaces;

public interface HttpResponseCallback {
    void onSuccess(byte[] response);

    void onFailure(Throwable e);
}
