// Stand-in for the Facebook SDK's GraphRequest: answers "me" for the stand-in user with the
// fields asked for, on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike the SDK, which sends the request to the Graph API over the network, this stub builds the
 * answer locally; a null token or another user's token gives a null object and response, not an
 * error.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = me();
                callback.onCompleted(me, new GraphResponse(me));
            }
        });
    }

    private JSONObject me() {
        if (accessToken == null || !FacebookActivity.USER_ID.equals(accessToken.getUserId())) {
            return null;
        }
        JSONObject me = new JSONObject();
        String fields = parameters.getString("fields", "id,name");
        try {
            for (String field : fields.split(",")) {
                if ("id".equals(field)) {
                    me.put("id", FacebookActivity.USER_ID);
                } else if ("name".equals(field)) {
                    me.put("name", FacebookActivity.USER_NAME);
                } else if ("token_for_business".equals(field)) {
                    me.put("token_for_business", "b" + FacebookActivity.USER_ID);
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return me;
    }
}
