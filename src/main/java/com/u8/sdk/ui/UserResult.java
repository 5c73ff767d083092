/*
 * Holds the outcome of one social login: the numeric login type, two display names, the
 * provider-side id and, when the provider supplies one, an access token. It is serializable and
 * prints as JSON.
 */
package com.u8.sdk.ui;

import com.google.gson.Gson;

import java.io.Serializable;

public class UserResult implements Serializable {
	private static final long serialVersionUID = 1L;
	private int loginType;
	private String openName;
    private String userNick;
    private String openID;
    /**
     * Set only by the five-argument constructor or its setter; Kakao and Google results leave it
     * null.
     */
    private String access_token;
    /**
     * No constructor sets applicationID or version; both stay null until their setters are called.
     */
    private String applicationID;
    private String version;
	public UserResult(int loginType, String openName, String userNick, String openID, String access_token) {
		super();
		this.loginType = loginType;
		this.openName = openName;
		this.userNick = userNick;
		this.openID = openID;
		this.access_token = access_token;
	}
	/**
	 * Used by the Kakao and Google logins, which have no token to pass along.
	 */
	public UserResult(int loginType, String openName, String userNick, String openID) {
		super();
		this.loginType = loginType;
		this.openName = openName;
		this.userNick = userNick;
		this.openID = openID;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getApplicationID() {
		return applicationID;
	}
	public void setApplicationID(String applicationID) {
		this.applicationID = applicationID;
	}
	public String getAccess_token() {
		return access_token;
	}
	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}
	public int getLoginType() {
		return loginType;
	}
	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}
	public String getOpenName() {
		return openName;
	}
	public void setOpenName(String openName) {
		this.openName = openName;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public String getUserNick() {
		return userNick;
	}
	public void setUserNick(String userNick) {
		this.userNick = userNick;
	}
	public String getOpenID() {
		return openID;
	}
	public void setOpenID(String openID) {
		this.openID = openID;
	}
	/**
	 * Serializes the instance fields with Gson, which leaves null fields out by default; the
	 * access token appears in the text whenever it is set.
	 */
	public String toString(){
		return new Gson().toJson(this);
	}
}
