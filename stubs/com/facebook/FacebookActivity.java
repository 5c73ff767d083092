// Stand-in for the Facebook app's login, share and game-request pages. It records what it was
// asked, signs in the one stand-in user, posts the share, sends the request to the stand-in user's
// one friend, and returns the outcome to the asking activity's onActivityResult.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FacebookActivity extends Activity {

    public static final String USER_ID = "10000000000001";
    public static final String USER_NAME = "Stand-in Player";
    public static final String FRIEND_ID = "10000000000002";

    /** What the page was asked, one line per request ("login public_profile", "share <url>", ...). */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private static int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent asked = getIntent();
        String action = asked.getStringExtra("action");
        Intent result = new Intent();
        int n = ++count;
        if ("login".equals(action)) {
            requests.add("login " + asked.getStringArrayListExtra("permissions"));
            result.putExtra("access_token", "fb" + USER_ID + "t" + n);
            result.putExtra("user_id", USER_ID);
        } else if ("share".equals(action)) {
            requests.add("share " + asked.getStringExtra("url"));
            result.putExtra("post_id", USER_ID + "_" + n);
        } else if ("game_request".equals(action)) {
            requests.add("game_request " + asked.getStringExtra("filters") + " " + asked.getStringExtra("message"));
            result.putExtra("request_id", "" + n);
            result.putStringArrayListExtra("to", new ArrayList<>(Collections.singletonList(FRIEND_ID)));
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
