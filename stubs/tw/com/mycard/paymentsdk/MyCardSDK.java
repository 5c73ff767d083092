/*
 * Stand-in for the MyCard payment SDK's MyCardSDK: opens MyCard's pay screen (the stand-in PayActivity)
 * for an auth code, for the result with request code 9999.
 */
package tw.com.mycard.paymentsdk;

import android.app.Activity;
import android.content.Intent;

public class MyCardSDK {
    private final Activity activity;

    public MyCardSDK(Activity activity) {
        this.activity = activity;
    }

    public void StartPayActivityForResult(boolean isSandbox, String authCode) {
        activity.startActivityForResult(new Intent(activity, PayActivity.class)
                .putExtra("sandbox", isSandbox).putExtra("authCode", authCode), 9999);
    }
}
