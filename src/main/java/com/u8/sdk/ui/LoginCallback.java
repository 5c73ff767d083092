/*
 * Receives the outcome of a login attempt: a user result or an error.
 */
package com.u8.sdk.ui;

public interface LoginCallback {

    void success(UserResult result);

    void failed(LoginError error);
}
