// Stand-in for the Kakao SDK's UserManagement: answers "me" with the stand-in user while the
// session is open, and closes the session on logout; callbacks run on the main thread.
package com.kakao.usermgmt;

import android.os.Handler;
import android.os.Looper;

import com.kakao.auth.KakaoLoginActivity;
import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;

public class UserManagement {

    public static void requestMe(final MeResponseCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (Session.getCurrentSession().isOpened()) {
                    callback.onSuccess(new UserProfile(KakaoLoginActivity.USER_ID, KakaoLoginActivity.USER_NICKNAME));
                } else {
                    callback.onSessionClosed(new ErrorResult("session closed"));
                }
            }
        });
    }

    public static void requestLogout(final LogoutResponseCallback callback) {
        Session.getCurrentSession().close();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleteLogout();
            }
        });
    }
}
