/*
 * Hands a payment to another installed app by starting one of its activities. pay reads the target
 * package, the activity class, an optional message and a download link from the order's extension
 * JSON. It starts that activity with the Gson-serialized PayParams, the user ID, the channel and
 * the notify URL set by init. If any step throws, such as extension JSON that does not parse or no
 * matching activity, the catch shows a confirm dialog whose positive button opens the download
 * link. init must run before pay, or the notify URL extra is null.
 */
package com.u8.sdk;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.google.gson.Gson;

import org.json.JSONObject;

public class APKPaySDK {
    private String notifyServerUrl;

    private static APKPaySDK instance = null;

    private APKPaySDK()
    {

    }
    public static APKPaySDK getInstance()
    {
        if(instance == null)
        {
            instance = new APKPaySDK();
        }
        return instance;
    }

    public void init(SDKParams params)
    {
        notifyServerUrl = params.getString("notifyServerUrl_google");
    }

    /**
     * Kept in a field because the confirm listener reads it after pay returns; it is set only once
     * the extension JSON parses.
     */
    private String apkUrl;

    public void pay(PayParams params) {

        String packageName = null;
        String payClassName = null;
        String payMessage = null;
        try{
            JSONObject extObj = new JSONObject(params.getExtension());
            // optString gives an empty string for a missing key, so a missing target shows up only
            // when the activity cannot be started.
            packageName = extObj.optString("packageName");
            payClassName = extObj.optString("payClassName");
            payMessage = extObj.optString("payMessage");

            // Sent under the payparams key, the same key ApkPayReceiver reads back.
            String json = new Gson().toJson(params);

            apkUrl = extObj.optString("apkUrl");

            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("payparams", json);
            intent.putExtra("userID", U8SDK.getInstance().getUToken().getUserID());
            intent.putExtra("channelID", U8SDK.getInstance().getCurrChannel());
            intent.putExtra("notifyUrl",notifyServerUrl);
            ComponentName cn = new ComponentName(packageName, payClassName);
            intent.setComponent(cn);

            U8SDK.getInstance().getContext().startActivity(intent);

        }catch(Exception e)
        {

            e.printStackTrace();

            // A message from the extension takes precedence over the bundled string.
            if(TextUtils.isEmpty(payMessage))
            {
                payMessage = U8SDK.getInstance().getContext().getString(R.string.apk_pay_msg);

            }
            mPayAppDialog = new AlertDialog.Builder(U8SDK.getInstance().getContext())
                    .setTitle(R.string.apk_pay_title)
                    .setMessage(payMessage)
                    .setCancelable(false)
                    .setPositiveButton(R.string.apk_pay_confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mPayAppDialog.dismiss();
                            Uri uri = Uri.parse(apkUrl);
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(uri);
                            U8SDK.getInstance().getContext().startActivity(intent);

                        }
                    })
                    .setNegativeButton(R.string.apk_pay_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mPayAppDialog.dismiss();
                        }
                    })
                    .create();
            mPayAppDialog.show();


        }


    }

    private AlertDialog mPayAppDialog;//支付渠道信息提示弹窗


}
