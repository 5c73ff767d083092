/*
 * Runs a card payment through Stripe. pay opens a CreditCardDialog, and the buy button turns the
 * card into a Stripe token using the publish key. A ChargeAsyncTask then posts the token ID and
 * order ID to the charge URL. A response with state 1 closes the dialog and sends a PayResult to
 * U8SDK. init must run before the buy button is used, because publishKey and chargeUrl are read
 * only then. The dialog and payParams from the latest pay call are shared with the async task.
 */
package com.u8.sdk;

import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.Gson;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.exception.AuthenticationException;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.u8.sdk.utils.U8HttpUtils;
import com.u8.sdk.view.CreditCardDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 功能：具体业务处理
 */

public class StripePaySDK {

    private static StripePaySDK instance;

    private StripePaySDK(){ }

    /**
     * The single instance is created on the first call and reused afterwards.
     */
    public static StripePaySDK getInstance(){
        if(instance == null){
            instance = new StripePaySDK();
        }
        return instance;
    }

    private String chargeUrl;
    private String publishKey;
    /**
     * Reads the Stripe publish key and the charge endpoint from the SDK parameters; pay depends on
     * both.
     */
    public void init(SDKParams params){
        publishKey = params.getString("stripe_publish_key");
        chargeUrl = params.getString("stripe_charge_url");
    }

    private CreditCardDialog creditCardDialog;
    private PayParams payParams ;
    public void pay(final PayParams params){
        creditCardDialog = new CreditCardDialog(U8SDK.getInstance().getContext(), params, new CreditCardDialog.BtnClickListener() {
            @Override
            public void onBuyClick(Card card) {
                //使用stripe提供的SDK生成Token
                try {
                    Stripe stripe = new Stripe(U8SDK.getInstance().getContext(),publishKey);
                    stripe.createToken(card,
                            new TokenCallback() {
                                @Override
                                public void onSuccess(Token token) {
                                    String tokenID  = token.getId(); //Token 支付ID
                                    String orderID = params.getOrderID();
                                    // The arguments are positional: doInBackground reads index 0
                                    // as the token ID and index 1 as the order ID.
                                    new ChargeAsyncTask().execute(tokenID,orderID);//生产Token成功后，在异步任务中请求SDK后台
                                }
                                @Override
                                public void onError(Exception error) {
                                    // When tokenization fails, only a toast is shown; the dialog
                                    // stays open and no pay result is reported.
                                    Toast.makeText(U8SDK.getInstance().getContext(),error.getLocalizedMessage(),Toast.LENGTH_LONG).show();
                                }
                            });
                } catch (AuthenticationException e) {
                    e.printStackTrace();
                }
            }
        });
        creditCardDialog.show();
        // Kept so that onPostExecute can build the PayResult from the same parameters after the
        // charge returns.
        payParams = params;
    }


    /**
     * doInBackground makes the blocking HTTP post off the main thread, and onPostExecute then
     * handles the response on the UI thread, where the dialog is dismissed.
     */
    private class ChargeAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String tokenID  = params[0];
            String orderID = params[1];
            Map<String,String> map = new HashMap<>();
            map.put("tokenID",tokenID);
            map.put("orderID",orderID);
            // Returns the raw response body; all parsing happens in onPostExecute.
            return U8HttpUtils.httpPost(chargeUrl,map);
        }
        @Override
        protected void onPostExecute(String response) {
            try {
                JSONObject object = new JSONObject(response);
                // Only state 1 counts as paid. For example, {"state":0} or a missing state gives
                // optInt 0, so nothing happens; unparsable text is caught below, again with no
                // result.
                if(object.optInt("state") == 1){
                    creditCardDialog.dismiss(); //需要关闭窗口
                    if(payParams != null){
                        PayResult result = new PayResult();
                        result.setProductID(payParams.getProductId());
                        result.setProductName(payParams.getProductName());
                        // The extension carries the whole PayParams serialized as JSON.
                        result.setExtension(new Gson().toJson(payParams));
                        U8SDK.getInstance().onPayResult(result);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
