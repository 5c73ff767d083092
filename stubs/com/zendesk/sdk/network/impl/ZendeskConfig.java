/*
 * Stand-in for the Zendesk support SDK's configuration (help-centre account and the user's identity).
 * Nothing is sent anywhere: it keeps what it was given and records each call in `asked`, so a run or a
 * test can show it.
 */
package com.zendesk.sdk.network.impl;

import android.content.Context;

import com.zendesk.sdk.model.access.Identity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public enum ZendeskConfig {
    INSTANCE;

    public static final List<String> asked = new CopyOnWriteArrayList<String>();

    private String url;
    private Identity identity;

    public void init(Context context, String zendeskUrl, String applicationId, String oauthClientId) {
        this.url = zendeskUrl;
        record("init(" + zendeskUrl + ", " + applicationId + ", " + oauthClientId + ")");
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
        record("setIdentity(" + identity + ")");
    }

    /** The help centre of the account that init named, for the user of the last identity. */
    public String describe() {
        return "help centre " + url + (identity == null ? "" : " for " + identity);
    }

    public static void record(String call) {
        asked.add(call);
        System.out.println("[Zendesk stand-in] " + call);
    }
}
