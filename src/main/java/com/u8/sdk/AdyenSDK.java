/*
 * Runs a payment through the Adyen library and reports it to two server URLs. pay starts a
 * PaymentRequest; when Adyen asks for payment data, the order fields, the token Adyen supplies and
 * an MD5 signature over them are posted to the session URL. A reply with state 1 passes its data
 * back to Adyen, and any other state cancels the request and shows a dialog. An authorised or
 * received payment's payload is signed and posted to the callback URL, and a failed post is queued
 * in SharedPreferences and retried by a 20-second timer that init also starts.
 */
package com.u8.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.WindowManager;

import com.adyen.core.PaymentRequest;
import com.adyen.core.interfaces.HttpResponseCallback;
import com.adyen.core.interfaces.PaymentDataCallback;
import com.adyen.core.interfaces.PaymentRequestListener;
import com.adyen.core.models.Payment;
import com.adyen.core.models.PaymentRequestResult;
import com.adyen.core.utils.AsyncHttpClient;
import com.u8.sdk.log.Log;
import com.u8.sdk.plugin.U8CustomService;
import com.u8.sdk.utils.EncryptUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdyenSDK {

    private static AdyenSDK instance = null;

    private String TAG=AdyenSDK.class.getSimpleName();

    public static AdyenSDK getInstance()
    {
        if(instance == null)
        {
            instance = new AdyenSDK();
        }
        return instance;
    }

    private String AdyenSessionURL;
    private String AdyenCallBackURL;
    /**
     * Written in onPaymentDataRequested and read again in onPaymentResult, so it ties a result to
     * the latest order that reached the data step; a second pay before the first finishes
     * overwrites it.
     */
    private String orderID;//订单ID
    private String price;
    private String currency;// 给Adyen sdk使用的 币别单位
    private String languageCode;//地区语言代号，例如“zh”
    private String countryCode;// 地区代号，例如“CN”;

    public void init(SDKParams params)
    {
        // pay and every retry post to these URLs, so init must run before either.
        AdyenSessionURL = params.getString("AdyenSessionURL");
        AdyenCallBackURL = params.getString("AdyenCallBackURL");

        // The locale codes are read once here, so shopperLocale in later payments keeps the
        // language and country from init time.
        Locale locale = Locale.getDefault();
        languageCode =locale.getLanguage();
        countryCode = locale.getCountry();

        postDelay();//上一次没提交成功的一并提交

    }

    public void pay(final PayParams params) {

        MyLog("AdyenSessionURL", AdyenSessionURL);
        MyLog("AdyenCallBackURL", AdyenCallBackURL);

        // Nothing is posted until Adyen calls onPaymentDataRequested with its token; the
        // listener's two callbacks drive the whole flow.
        final PaymentRequest paymentRequest = new PaymentRequest(
                U8SDK.getInstance().getContext(),
                new PaymentRequestListener() {
                    @Override
                    public void onPaymentDataRequested(
                            @NonNull PaymentRequest paymentRequest,
                            @NonNull String sdkToken,
                            @NonNull final PaymentDataCallback paymentDataCallback)
                    {
                        String shopperLocale=null;
                        // With null params the order fields keep their values from an earlier
                        // call, or null, and shopperLocale stays null, but the session request is
                        // still signed and sent.
                        if (params != null) {
                            orderID=params.getOrderID();
                            currency = params.getCurrencyCode();

                            //为空情况，美元
                            if (currency == null) {
                                MyLog("currency", "currency为空");
                                currency = "USD";
                            }
                            price = String.valueOf(params.getPrice());

                            MyLog("orderID", orderID);
                            MyLog("currency", currency);
                            MyLog("price", price);

                            shopperLocale=languageCode+"-"+countryCode;

                            Log.e("shopperLocale",shopperLocale);

                        } else {
                            MyLog("获取params", "params为空");
                        }

                        //md5(orderID+price+currency+token+orderID)
                        String signer = (orderID+price+currency + sdkToken+orderID);
                        final String sign = EncryptUtils.md5(signer);

                        final Map<String , String> headers=new HashMap<>();

                        // The body is a key=value string joined with &, built by plain
                        // concatenation with no URL encoding.
                        String jsonData="orderID="+orderID
                                +"&price="+price
                                +"&currency="+currency
                                +"&token="+sdkToken
                                +"&sign="+sign
                                +"&shopperLocale="+shopperLocale
                                +"&countryCode="+countryCode;

                        MyLog("请求串",jsonData);

                        AsyncHttpClient.post(AdyenSessionURL, headers, jsonData , new HttpResponseCallback() {
                            @Override
                            public void onSuccess(final byte[] response)
                            {
                                String jsonData = new String(response);

                                Log.i("AsyncHttpClient", "请求成功" + jsonData);

                                //转Json 失败表示response是无效的字符串
                                try {
                                    // A body that is not JSON lands in the catch and is only
                                    // logged, so the payment request is neither completed nor
                                    // cancelled.
                                    JSONObject jsonObject = new JSONObject(jsonData);
                                    int state = jsonObject.optInt("state");
                                    // Only state 1 passes data on; optInt gives 0 for a missing or
                                    // non-numeric state, which takes the cancel branch.
                                    if (state == 1) {//成功

                                        String data = jsonObject.optString("data");
                                        byte[] bytes = data.getBytes();
                                        paymentDataCallback.completionWithPaymentData(bytes);
                                    }
                                    else
                                    {

                                        final String data=jsonObject.optString("data");
                                        Log.i("AsyncHttpClient", "show Dialog");
                                        // The request is cancelled before the dialog shows; in
                                        // that dialog the Service button opens customer service
                                        // and the other button only dismisses.
                                        paymentRequest.cancel();
                                        ShowDialog("Message", data, U8SDK.getInstance().getContext(), "Service", "Cancle");
                                    }

                                } catch (Exception e) {
                                    Log.i("AsyncHttpClient", "response是无效的\tData:" + jsonData);
                                }
                            }
                            @Override
                            public void onFailure(Throwable e) {
                                MyLog("Adyen 创建会话失败","");
                                paymentRequest.cancel();
                                AlertDialog.Builder builder = new AlertDialog.Builder(U8SDK.getInstance().getContext());
                                builder.setTitle("Message");
                                builder.setMessage("Payment failed, please try again later!");
                                builder.setPositiveButton("Cancle", new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                                AlertDialog dialog = builder.create();
                                // TYPE_SYSTEM_ALERT places the dialog above other windows, which
                                // on Android needs the overlay permission.
                                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                                WindowManager.LayoutParams lp= dialog.getWindow().getAttributes();
                                lp.gravity= Gravity.CENTER;
                                dialog.getWindow().setAttributes(lp);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.show();
                            }
                        });

                    }

                    @Override
                    public void onPaymentResult(
                            @NonNull PaymentRequest paymentRequest,
                            @NonNull PaymentRequestResult result)
                    {
                        // Only a processed result with status AUTHORISED or RECEIVED reaches the
                        // callback server; anything else, cancellations included, is only logged.
                        if(result.isProcessed()
                                && (result.getPayment().getPaymentStatus() == Payment.PaymentStatus.AUTHORISED
                                ||result.getPayment().getPaymentStatus() == Payment.PaymentStatus.RECEIVED)) {
                            //回调支付结果
                            Log.e("Adyen","付款成功！");
                            String payload=result.getPayment().getPayload();
                            payCallback(payload,orderID);

                        } else {
                            //支付不处理
                            Log.e("Adyen","付款失败！");
                        }
                    }
                });

        paymentRequest.start();
    }

    private void payCallback(String payload,String orderID)
    {

        // The payload is signed with the MD5 of orderID+payload+orderID; for order A1 and payload
        // P the signed text is A1PA1.
        Map<String , String> heard=new HashMap<>();

        String signer = (orderID+payload+orderID);
        String sign = EncryptUtils.md5(signer);

        // Final so the failure callback can queue the exact string that was sent, which Repost
        // later posts unchanged.
        final String data="orderID="+orderID+"&payload="+payload+"&sign="+sign;

        AsyncHttpClient.post(AdyenCallBackURL, heard, data, new HttpResponseCallback() {
            @Override
            public void onSuccess(byte[] response) {
                String s=new String(response);
                MyLog("payCallback","支付结果回掉成功"+s);
            }

            @Override
            public void onFailure(Throwable e) {
                MyLog("payCallback","支付结果回掉失败");

                //接口失败，缓存到本地，定时重新提交

                save(data);
            }
        });


    }

    /**
     * Shows a centered system-alert dialog titled Message; a null label leaves that button off.
     */
    private void ShowDialog(String title,String message ,Context context,final String NegativeItem,final String PositiveItem)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);

        dialog.setTitle("Message");

        dialog.setMessage(message);

        if(NegativeItem!=null)
            dialog.setNegativeButton(NegativeItem, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    Log.e("AlertDialog",""+NegativeItem);
                    //客户服务
                    U8CustomService.getInstance().show();
                }
            });

        if(PositiveItem!=null)
            dialog.setPositiveButton(PositiveItem, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.e("AlertDialog",""+PositiveItem);
                    dialog.dismiss();
                }
            });

        AlertDialog show =dialog.create();
        show.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        WindowManager.LayoutParams lp= show.getWindow().getAttributes();
        lp.gravity= Gravity.CENTER;
        show.getWindow().setAttributes(lp);
        show.setCanceledOnTouchOutside(false);
        show.show();
    }

    /**
     * Appends one form body to a JSON array stored as text under Data in the Adyen preferences,
     * creating the array when absent, then starts a retry timer.
     */
    private void save(String data)
    {
        //检测是否存在Json
        SharedPreferences adyen = U8SDK.getInstance().getContext().getSharedPreferences("Adyen", 0);

        SharedPreferences.Editor edit = adyen.edit();

        String abc = adyen.getString("Data", null);

        try {
            JSONArray jsonArray;

            if(abc!=null)
            {
                 // If the stored text does not parse as a JSON array, the catch skips the append
                 // and this body is not queued.
                 jsonArray=new JSONArray(abc);
            }
            else
            {
                jsonArray=new JSONArray();
            }

            //缓存
                jsonArray.put(data);
                // commit writes synchronously, so the array is stored before postDelay reads it
                // back.
                edit.putString("Data",jsonArray.toString()).commit();

        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e("jsonArray",adyen.getString("Data", null));

        //启动定时器回掉
        postDelay();
    }

    /**
     * With no stored Data this does nothing; otherwise it parses the queue once and schedules
     * ticks every 20 seconds, the first after 20 seconds.
     */
    private void postDelay()
    {
        final SharedPreferences adyen = U8SDK.getInstance().getContext().getSharedPreferences("Adyen", 0);
        //判断是否存在,存在就提交
        String data = adyen.getString("Data", null);
        if(data!=null)
        {
            try {
                final JSONArray jsonArray=new JSONArray(data);
                Log.e("Adyen","共有"+jsonArray.length()+"次未post成功!");
                // Each call makes its own Timer with its own parsed copy, so init and every save
                // can leave several timers reposting the same stored entries.
                final Timer timer=new Timer();

                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {

                        // REPEATTIME is shared by every timer and never reset, so only three
                        // repost rounds run over the object's life: from 3, ticks leave 2, 1 and 0
                        // and repost, the fourth reaches -1 and cancels, and any later timer
                        // cancels on its first tick.
                        REPEATTIME--;

                        if(REPEATTIME<0)
                        {
                            timer.cancel();
                        }else {
                            // Repost returns before its posts answer, so this length drops only
                            // after successes from earlier rounds are removed, and a round may
                            // resend entries whose earlier post is still pending.
                            JSONArray repost = Repost(adyen, jsonArray);
                            //回掉完毕后停止
                            if(repost.length()==0)
                            {
                                timer.cancel();
                            }
                        }

                    }
                }, 20000, 20000);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    int REPEATTIME=3;

    //定时提交
    private JSONArray Repost(final SharedPreferences adyen,final JSONArray jsonArray)
    {

        // Posts each queued body unchanged to the callback URL without waiting and returns the
        // same array; the callbacks change it in place later.
        Map<String, String> heard=new HashMap<>();

        for (int i = 0; i <jsonArray.length() ; i++)
        {

            final int finalI = i;

            try {
                AsyncHttpClient.post(AdyenCallBackURL, heard, jsonArray.getString(i), new HttpResponseCallback() {
                    @Override
                    public void onSuccess(byte[] response) {

                        String s=new String(response);
                        try {

                            JSONObject jsonObject=new JSONObject(s);

                            // optString turns a numeric state 1 into the text "1", so a number or
                            // a string both count as success.
                            if(jsonObject.optString("state").equals("1"))
                            {
                                // Removes the entry and writes the shorter array back so later
                                // runs do not resend it.
                                jsonArray.remove(finalI);
                                adyen.edit().putString("Data",jsonArray.toString()).commit();
                                Log.e("Repost","第--"+finalI+"--条缓存订单提交成功");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(Throwable e) {

                        // A failed repost leaves the entry queued for the next tick.
                        Log.e("Repost","第--"+finalI+"--条缓存订单提交失败");

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


        return jsonArray;
    }

    private void MyLog(String aff,String message)
    {
        Log.i(TAG, aff+"\t"+message);
    }

    private void closeWifi(Context context)
    {
        // Turns Wi-Fi off only when it is on; setWifiEnabled needs the CHANGE_WIFI_STATE
        // permission.
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        if(wifiManager.isWifiEnabled())
        {
            wifiManager.setWifiEnabled(false);
        }
    }



}
