// Stand-in for the Facebook SDK's GameRequestDialog: opens the stand-in Facebook page
// (FacebookActivity) to send a game request and turns its result into the registered callback's
// onSuccess (with the recipients), onCancel or onError.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

/**
 * Unlike the SDK, which shows the request in the Facebook app or a web dialog, show() starts
 * FacebookActivity with the content as extras; unset filters are sent as the string "null".
 */
public class GameRequestDialog {

    public static final int REQUEST_CODE = 6403;

    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerHandler(REQUEST_CODE, new CallbackManagerImpl.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (data != null && data.getStringExtra("request_id") != null) {
                    callback.onSuccess(new Result(data.getStringExtra("request_id"), data.getStringArrayListExtra("to")));
                } else {
                    callback.onError(new FacebookException("no request id in the game request result"));
                }
            }
        });
    }

    public void show(GameRequestContent content) {
        Intent intent = new Intent(activity, FacebookActivity.class);
        intent.putExtra("action", "game_request");
        intent.putExtra("filters", String.valueOf(content.getFilters()));
        intent.putExtra("message", content.getMessage());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static final class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = requestRecipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }
}
