// Stand-in for the Kakao login page (KakaoTalk or Kakao account). It records how it was asked to
// log in, signs in the one stand-in user and returns the token to the asking activity's
// onActivityResult.
package com.kakao.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KakaoLoginActivity extends Activity {

    public static final long USER_ID = 20000000001L;
    public static final String USER_NICKNAME = "Stand-in Player";

    /** What the page was asked, one line per login ("login KAKAO_TALK"). */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private static int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requests.add("login " + getIntent().getStringExtra("auth_type"));
        Intent result = new Intent();
        result.putExtra("access_token", "kk" + USER_ID + "t" + (++count));
        setResult(RESULT_OK, result);
        finish();
    }
}
