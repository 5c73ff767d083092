package com.u8.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.kakao.auth.AuthType;
import com.kakao.auth.Session;

/**
 * Lets the user choose how to log in to Kakao (KakaoTalk or a Kakao account) and opens the Kakao
 * session with it. The result comes back through the ISessionCallback that U8LoginContext added
 * to the session; closing the choice reports a cancel to the given listener.
 */
public class KaKaoLogin {

    private final Activity activity;

    public KaKaoLogin(Activity activity) {
        this.activity = activity;
    }

    public void login(DialogInterface.OnCancelListener cancelListener) {
        final AuthType[] types = {AuthType.KAKAO_TALK, AuthType.KAKAO_ACCOUNT};
        new AlertDialog.Builder(activity)
                .setTitle("Kakao Login")
                .setItems(new String[]{"KakaoTalk", "Kakao Account"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Session.getCurrentSession().open(types[which], activity);
                    }
                })
                .setOnCancelListener(cancelListener)
                .show();
    }
}
