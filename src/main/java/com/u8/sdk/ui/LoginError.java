package com.u8.sdk.ui;

/**
 * Why a third-party login failed, and for which login type (1 google game, 3 facebook, 4 kakao,
 * 5 naver). A user cancel only stops the spinner on the login screen; the other codes offer a
 * saved account.
 */
public class LoginError {

    public static final String Code_AuthError = "AuthError";
    public static final String Code_UserCancel = "UserCancel";
    public static final String Code_Exception = "Exception";

    private String errorCode;
    private String message;
    private int loginType;

    public LoginError(String errorCode, String message, int loginType) {
        this.errorCode = errorCode;
        this.message = message;
        this.loginType = loginType;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public int getLoginType() {
        return loginType;
    }
}
