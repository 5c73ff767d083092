// Stand-in for the Naver login SDK's OAuthLogin: signs in the one stand-in user (once a client id
// is set), keeps the tokens, answers the profile API for the token it issued and logs out.
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.nhn.android.naverlogin.data.OAuthErrorCode;

import org.json.JSONException;
import org.json.JSONObject;

public class OAuthLogin {

    public static final String USER_ID = "30000000001";
    public static final String USER_NICKNAME = "Stand-in Player";

    private static final OAuthLogin instance = new OAuthLogin();

    private String clientId;
    private String accessToken;
    private String refreshToken;
    private long expiresAt;
    private OAuthErrorCode lastErrorCode = OAuthErrorCode.NONE;
    private int count = 0;

    public static OAuthLogin getInstance() {
        return instance;
    }

    public void init(Context context, String clientId, String clientSecret, String clientName) {
        this.clientId = clientId;
    }

    /** Reports to the handler on its own thread: true with the user signed in, false without a client id. */
    public void startOauthLoginActivity(Activity activity, final OAuthLoginHandler handler) {
        final boolean success = !TextUtils.isEmpty(clientId);
        if (success) {
            count++;
            accessToken = "nv" + USER_ID + "a" + count;
            refreshToken = "nv" + USER_ID + "r" + count;
            expiresAt = System.currentTimeMillis() / 1000 + 3600;
            lastErrorCode = OAuthErrorCode.NONE;
        } else {
            lastErrorCode = OAuthErrorCode.CLIENT_ERROR_NO_CLIENTID;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                handler.run(success);
            }
        });
    }

    public String getAccessToken(Context context) {
        return accessToken;
    }

    public String getRefreshToken(Context context) {
        return refreshToken;
    }

    public long getExpiresAt(Context context) {
        return expiresAt;
    }

    public String getTokenType(Context context) {
        return "bearer";
    }

    /** Answers the profile API ("/v1/nid/me") for the token this login issued. */
    public String requestApi(Context context, String token, String url) {
        try {
            JSONObject answer = new JSONObject();
            if (accessToken != null && accessToken.equals(token) && url.endsWith("/v1/nid/me")) {
                answer.put("resultcode", "00");
                answer.put("response", new JSONObject().put("id", USER_ID).put("nickname", USER_NICKNAME));
            } else {
                answer.put("resultcode", "024");
                answer.put("message", "Authentication failed");
            }
            return answer.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    public OAuthErrorCode getLastErrorCode(Context context) {
        return lastErrorCode;
    }

    public String getLastErrorDesc(Context context) {
        return lastErrorCode.getCode();
    }

    public void logout(Context context) {
        accessToken = null;
        refreshToken = null;
        expiresAt = 0;
    }
}
