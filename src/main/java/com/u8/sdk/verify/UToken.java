package com.u8.sdk.verify;

/**
 * The outcome of login verification (U8SDK.onLoginResult). When extension is an http(s) URL the server
 * offers an app update there: sdkUsername is then the update message and sdkUserID "true"/"false" says
 * whether it is forced; otherwise sdkUserID and sdkUsername are the platform account's id and name.
 */
public class UToken {

    private boolean suc;
    private int userID;
    private String sdkUserID;
    private String sdkUsername;
    private String token;
    private String extension;

    /** A failed verification. */
    public UToken() {
        this.suc = false;
    }

    public UToken(int userID, String sdkUserID, String sdkUsername, String token, String extension) {
        this.suc = true;
        this.userID = userID;
        this.sdkUserID = sdkUserID;
        this.sdkUsername = sdkUsername;
        this.token = token;
        this.extension = extension;
    }

    public boolean isSuc() {
        return suc;
    }

    public int getUserID() {
        return userID;
    }

    public String getSdkUserID() {
        return sdkUserID;
    }

    public String getSdkUsername() {
        return sdkUsername;
    }

    public String getToken() {
        return token;
    }

    public String getExtension() {
        return extension;
    }
}
