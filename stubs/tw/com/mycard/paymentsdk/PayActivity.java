/*
 * Stand-in for the MyCard payment SDK's pay screen. It answers UNPAID (returnCode 1 with payResult 0: the
 * buyer leaves without paying) unless a test has set `paid`; then payResult is 3 (paid). The result JSON
 * (Config.PaySDK_Result) names the trade the auth code was issued for.
 */
package tw.com.mycard.paymentsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.mycard.paymentsdk.baseLib.Config;
import tw.com.mycard.paymentsdk.https.CustomHttpURLConnection;

public class PayActivity extends Activity {
    /** Set only by tests: true makes the buyer pay. */
    public static boolean paid = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String authCode = getIntent().getStringExtra("authCode");
        String trade = authCode == null ? null : CustomHttpURLConnection.tradeOfAuthCode.get(authCode);
        try {
            JSONObject result = new JSONObject();
            if (trade == null) {
                result.put("returnCode", "0").put("returnMsg", "Unknown auth code").put("payResult", "0");
            } else {
                result.put("returnCode", "1").put("returnMsg", paid ? "Paid" : "The buyer did not pay")
                        .put("payResult", paid ? "3" : "0").put("facTradeSeq", trade);
            }
            setResult(RESULT_OK, new Intent().putExtra(Config.PaySDK_Result, result.toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        finish();
    }
}
