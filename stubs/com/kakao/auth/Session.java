// Stand-in for the Kakao SDK's Session: open() shows the stand-in Kakao login page
// (KakaoLoginActivity); its result, handed in through handleActivityResult, opens the session for
// the one stand-in user and tells every added ISessionCallback.
package com.kakao.auth;

import android.app.Activity;
import android.content.Intent;

import com.kakao.util.exception.KakaoException;

import java.util.ArrayList;
import java.util.List;

public class Session {

    public static final int REQUEST_CODE = 6410;

    private static final Session currentSession = new Session();

    private final List<ISessionCallback> callbacks = new ArrayList<>();
    private String accessToken;

    public static Session getCurrentSession() {
        return currentSession;
    }

    public void addCallback(ISessionCallback callback) {
        callbacks.add(callback);
    }

    public void open(AuthType authType, Activity activity) {
        Intent intent = new Intent(activity, KakaoLoginActivity.class);
        intent.putExtra("auth_type", authType.name());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public boolean isOpened() {
        return accessToken != null;
    }

    public void close() {
        accessToken = null;
    }

    /** Returns false for results that are not the Kakao login page's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("access_token") != null) {
            accessToken = data.getStringExtra("access_token");
            for (ISessionCallback callback : callbacks) {
                callback.onSessionOpened();
            }
        } else {
            KakaoException error = resultCode == Activity.RESULT_CANCELED
                    ? new KakaoException(KakaoException.ErrorType.CANCELED_OPERATION, "login canceled")
                    : new KakaoException(KakaoException.ErrorType.AUTHORIZATION_FAILED, "no access token in the login result");
            for (ISessionCallback callback : callbacks) {
                callback.onSessionOpenFailed(error);
            }
        }
        return true;
    }
}
