/*
 * Turns a broadcast that carries a payparams extra into a payment result: it rebuilds PayParams
 * from that JSON with Gson, copies the product ID, the product name and the full JSON into a
 * PayResult, and passes it to U8SDK.
 */
package com.u8.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;

public class ApkPayReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String payparams= intent.getExtras().getString("payparams");
        PayParams payParams = new Gson().fromJson(payparams,PayParams.class);

        PayResult payResult = new PayResult();
        payResult.setProductID(payParams.getProductId());
        payResult.setProductName(payParams.getProductName());
        payResult.setExtension(new Gson().toJson(payParams));

        U8SDK.getInstance().onPayResult(payResult);
    }
}
