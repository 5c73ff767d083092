/*
 * Drives a channel's login, logout, account-center, sharing and announcement flows on top of the
 * U8SDK singleton, and reports payment and cart events to Facebook App Events. initSDK(SDKParams)
 * must run first. It copies the configured URLs into fields, creates the Facebook CallbackManager,
 * and installs an SDK listener plus an activity callback; that callback turns the login activity's
 * result into the login JSON handed to U8SDK. HTTP requests run on new threads, and the share
 * dialog is posted back with runOnMainThread. A shared lastOpenTime timestamp throttles doLogin,
 * showAccountCenter and showShareUI together, while login has its own one-second guard.
 */
package com.u8.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import com.facebook.CallbackManager;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.u8.sdk.log.Log;
import com.u8.sdk.ui.DeviceUtil;
import com.u8.sdk.ui.U8LoginActivity;
import com.u8.sdk.ui.U8LoginContext;
import com.u8.sdk.ui.UserResult;
import com.u8.sdk.util.FileUtil;
import com.u8.sdk.utils.U8HttpUtils;
import com.u8.sdk.verify.UToken;
import com.u8.sdk.view.BindDialog;
import com.u8.sdk.view.ShareData;
import com.u8.sdk.view.ShareDialog;
import com.u8.sdk.view.TipsDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleGameSDK {
    /**
     * Endpoint URLs and login client settings, all filled by parseSDKParams from keys that do not
     * always match the field names (firstNoticeUrl comes from "getFirstNoticeUrl"). They stay null
     * until initSDK(SDKParams) runs.
     */
    private String firstNoticeUrl;
    private String secondNoticeUrl;
    private String loginTypeUrl;
    private String naverClientId;
    private String naverClientSecret;
    private String naverClientName;
    private String bindUrl;
    private String sharedInfoUrl;
    private String likePostUrl;
    private String sharePostUrl;
    private String invitePostUrl;

    public String getLikePostUrl() {
        return likePostUrl;
    }

    public String getSharePostUrl() {
        return sharePostUrl;
    }

    public String getInvitePostUrl() {
        return invitePostUrl;
    }

    public String getBindUrl() {
        return bindUrl;
    }

    public String getLoginTypeUrl() {
        return loginTypeUrl;
    }

    public String getNaverClientId() {
        return naverClientId;
    }

    public String getNaverClientSecret() {
        return naverClientSecret;
    }

    public String getNaverClientName() {
        return naverClientName;
    }

    /**
     * Package-private listener. initSDK builds the default implementation only when this is still
     * null, so a listener assigned beforehand is the one registered with U8SDK.
     */
    IU8SDKListener sdkListener = null;

    private static GoogleGameSDK gameSDK;

    private GoogleGameSDK(){}

    /**
     * Lazily created singleton: the first call builds it and later calls return the same object,
     * so all the state below lives on that one instance.
     */
    public static GoogleGameSDK getInstance(){
        if(gameSDK == null){
            gameSDK = new GoogleGameSDK();
        }
        return gameSDK;
    }

    /**
     * Parameters are parsed before the Activity overload runs, so the URL fields are set by the
     * time the listener and callback installed there fire. The Activity comes from
     * U8SDK.getInstance().getContext(), not from the caller.
     */
    public void initSDK(SDKParams params){
        parseSDKParams(params);
        initSDK(U8SDK.getInstance().getContext());
    }
    /**
     * Facebook callback manager, replaced with a fresh one on every initSDK call. The activity
     * callback forwards every result to whichever instance is current.
     */
    public CallbackManager callbackManager;

    private void initSDK(Activity context){

        callbackManager = CallbackManager.Factory.create();

        if(sdkListener == null) {
            sdkListener = new DefaultU8SDKListener() {

                // When the game reports role data, posts app, channel and role fields to
                // secondNoticeUrl on a new thread. If the response holds a non-empty
                // data.extension.urls array, those URLs go to an AnnouncementTask. A response
                // lacking data or extension makes the chained optJSONObject calls throw a
                // NullPointerException, which ends in the catch with no announcement; an empty or
                // missing urls array also shows nothing.
                @Override
                public void onUpdateRole(final RoleExtraData roleData) {
                    Log.d("U8SDK", "updateRole() called :" + new Gson().toJson(roleData));
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, String> map = new HashMap<String, String>();
                            try {
                                map.put("appID", "" + U8SDK.getInstance().getAppID());
                                map.put("channelID", "" + U8SDK.getInstance().getCurrChannel());
                                map.put("roleID", roleData.getRoleID());
                                map.put("roleName",roleData.getRoleName());
                                map.put("roleLevel",""+roleData.getRoleLevel());
                                map.put("cpChannelID",roleData.getCpChannelID());
                                map.put("serverID", roleData.getServerID());
                                String post = U8HttpUtils.httpPost(secondNoticeUrl, map);
                                JSONArray arr = new JSONObject(post).optJSONObject("data").optJSONObject("extension").optJSONArray("urls");
                                if(arr!=null && arr.length()>0){
                                    List<String> urls = new ArrayList<>();
                                    for(int i=0;i<arr.length();++i){
                                        urls.add(arr.getString(i));
                                    }
                                    AnnouncementTask task = new AnnouncementTask();
                                    task.show(new AnnouncementTask.AnnouncementCallback() {
                                        @Override
                                        public void onFailed() {

                                        }

                                        @Override
                                        public void onClose() {

                                        }
                                    },urls);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }).start();
                }

                // Once true, no further update dialog appears for the lifetime of this listener
                // instance, even if a later auth result carries another message.
                private boolean updateDialogShown = false;

                // Treats an auth result whose extension starts with "http" as an update notice:
                // the extension is the download URL, sdkUsername carries the message and sdkUserID
                // the force flag. Boolean.parseBoolean yields true only for "true" in any letter
                // case, so null or any other text makes the update optional.
                @Override
                public void onAuthResult(final UToken authResult) {
                    try {
                        if (authResult.getExtension() != null && authResult.getExtension().startsWith("http")) {

                            String update_msg = authResult.getSdkUsername();
                            boolean update_force = Boolean.parseBoolean(authResult.getSdkUserID());

                            if (!TextUtils.isEmpty(update_msg) && !updateDialogShown) {

                                AlertDialog.Builder builder = new AlertDialog.Builder(U8SDK.getInstance().getContext())
                                        .setTitle("Tips")
                                        .setMessage(update_msg)
                                        .setCancelable(false)
                                        .setPositiveButton(R.string.apk_pay_confirm, null);

                                // A forced update gets no cancel button and, being non-cancelable,
                                // cannot be closed. An optional one can be closed with the cancel
                                // button.
                                if (!update_force) {
                                    builder.setNegativeButton(R.string.apk_pay_cancel, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                }

                                // The positive button's listener is replaced after show() because
                                // getButton returns null before the dialog is shown. Replacing it
                                // also drops the button's automatic dismiss, so each tap opens the
                                // URL again and the dialog stays up.
                                final AlertDialog dialog = builder.create();
                                dialog.show();
                                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        Uri uri = Uri.parse(authResult.getExtension());

                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setData(uri);

                                        U8SDK.getInstance().getContext().startActivity(intent);
                                    }
                                });
                                // Set only after the dialog was shown. An exception before this
                                // point leaves the flag false, so a later auth result can try
                                // again.
                                updateDialogShown = true;
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The pay result's extension is parsed as PayParams JSON; a parse failure or null
                // extension leaves payParams null and nothing is logged. The price is divided by
                // 100, so a price of 499 is logged as 4.99, and an empty currency code falls back
                // to USD.
                @Override
                public void onPayResult(PayResult result) {
                    PayParams payParams = null;
                    try {
                        payParams = new Gson().fromJson(result.getExtension(),PayParams.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(payParams!=null) {
                        AppEventsLogger logger = AppEventsLogger.newLogger(U8SDK.getInstance().getContext());
                        Log.d("FB", "onPayResult");
                        logger.logPurchase(BigDecimal.valueOf(payParams.getPrice() / 100.0), Currency.getInstance(TextUtils.isEmpty(payParams.getCurrencyCode())? "USD" : payParams.getCurrencyCode()));
                    }
                }

                // Logs an added-to-cart event with the same price scaling and USD fallback as
                // onPayResult, using the product name as content type and the product id as
                // content id. Any exception, including one from null params, is printed and
                // swallowed.
                @Override
                public void onAddedToCart(PayParams params) {
                    try {
                        Log.d("FB", "onAddedToCart");
                        AppEventsLogger logger = AppEventsLogger.newLogger(U8SDK.getInstance().getContext());
                        Bundle parameters = new Bundle();
                        parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, TextUtils.isEmpty(params.getCurrencyCode())? "USD" : params.getCurrencyCode());
                        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, params.getProductName());
                        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, params.getProductId());
                        logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, params.getPrice() / 100.0, parameters);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }
        U8SDK.getInstance().setSDKListener(sdkListener);

        // Installed on every initSDK call. It converts the login activity's result, then forwards
        // each activity result, whatever its request code, to the base adapter, U8LoginContext and
        // the Facebook callback manager in that order.
        U8SDK.getInstance().setActivityCallback(new ActivityCallbackAdapter(){

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {

                Log.d("U8SDK","onActivityResult Called -> requestCode" + requestCode + " resultCode"+resultCode);

                // Request code 1 is the one doLogin passes to startActivityForResult, so only the
                // login activity's result with result code 12315 is handled here. The UserResult
                // is read from the "userResult" extra.
                if(requestCode == 1 && resultCode == 12315){
                    UserResult result = (UserResult)data.getSerializableExtra("userResult");
                    // The flag defaults to false and is set to true by the logout confirmation,
                    // and it selects between the two payload formats below. With the flag false,
                    // only login types 1 and 9 report anything; any other type produces no login
                    // callback.
                    boolean isBindAccount = (Boolean)SharedPreferencesUtils.getParam(U8SDK.getInstance().getContext(), "isBindAccount", false);
                    if(!isBindAccount){
                        // Type 1 sends the open name and ID as "name" and "playerId", together
                        // with the app version code, package name and MD5-based device ID. Type 9
                        // sends only those last three.
                        if (result.getLoginType() == 1){
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("name", result.getOpenName());
                                jsonObject.put("playerId", result.getOpenID());
                                jsonObject.put("version", getVersionCode(U8SDK.getInstance().getContext()));
                                jsonObject.put("applicationID", U8SDK.getInstance().getContext().getPackageName());
                                jsonObject.put("deviceID", DeviceUtil.getMD5UniqueId(U8SDK.getInstance().getContext()));
                            } catch (JSONException e) {
                                Log.d("CWSDK", "get user info error");
                                e.printStackTrace();
                            }
                            Log.d("CWSDK", jsonObject.toString());
                            // The same JSON string goes to onResult with code 4 and to
                            // onLoginResult. A JSONException while building it is only logged, so
                            // the object may be sent with fields missing.
                            U8SDK.getInstance().onResult(4, jsonObject.toString());
                            U8SDK.getInstance().onLoginResult(jsonObject.toString());
                        }else if (result.getLoginType() == 9){
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("version", getVersionCode(U8SDK.getInstance().getContext()));
                                jsonObject.put("applicationID", U8SDK.getInstance().getContext().getPackageName());
                                jsonObject.put("deviceID", DeviceUtil.getMD5UniqueId(U8SDK.getInstance().getContext()));
                            } catch (JSONException e) {
                                Log.d("CWSDK", "get user info error");
                                e.printStackTrace();
                            }
                            Log.d("CWSDK", jsonObject.toString());
                            U8SDK.getInstance().onResult(4, jsonObject.toString());
                            U8SDK.getInstance().onLoginResult(jsonObject.toString());
                        }

                    }else {
                        // With the flag set, the whole UserResult is serialized by Gson after its
                        // version (as text) and application ID are filled in. Its shape follows
                        // the UserResult fields rather than the hand-built JSON above.
                        result.setVersion(""+getVersionCode(U8SDK.getInstance().getContext()));
                        result.setApplicationID(U8SDK.getInstance().getContext().getPackageName());
                        U8SDK.getInstance().onResult(4, new Gson().toJson(result));
                        U8SDK.getInstance().onLoginResult(new Gson().toJson(result));
                    }
                }

                super.onActivityResult(requestCode, resultCode, data);
                U8LoginContext.getInstance().onActivityResult(requestCode, resultCode, data);
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }

        });
    }

    /**
     * firstNoticeUrl, secondNoticeUrl, loginTypeUrl and sharedInfoUrl are read from keys prefixed
     * with "get", and bindUrl from "bindAccountUrl"; the other keys match their field names.
     */
    private void parseSDKParams(SDKParams params)  {
        firstNoticeUrl = params.getString("getFirstNoticeUrl");
        secondNoticeUrl = params.getString("getSecondNoticeUrl");
        naverClientId = params.getString("naverClientId");
        naverClientSecret = params.getString("naverClientSecret");
        naverClientName = params.getString("naverClientName");
        loginTypeUrl = params.getString("getLoginTypeUrl");
        bindUrl = params.getString("bindAccountUrl");
        sharedInfoUrl = params.getString("getSharedInfoUrl");
        likePostUrl = params.getString("likePostUrl");
        sharePostUrl = params.getString("sharePostUrl");
        invitePostUrl = params.getString("invitePostUrl");
    }


    /**
     * Timestamp of the last accepted login call, kept apart from lastOpenTime.
     */
    private long lastLoginTime = 0;
    /**
     * Ignores calls within one second of the last accepted one. An accepted call starts the login
     * activity through doLogin, which has its own three-second guard, and in parallel fetches
     * login announcements from firstNoticeUrl. So a second call 1.5 seconds later passes this
     * check and is dropped by doLogin, yet still requests the announcements again.
     */
    public void login(){
        if(System.currentTimeMillis() - lastLoginTime < 1000){
            Log.d("U8SDK", "login to fast");
            return;
        }
        lastLoginTime = System.currentTimeMillis();
        doLogin();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<String, String>();
                try {
                    map.put("appID", "" + U8SDK.getInstance().getAppID());
                    map.put("channelID", "" + U8SDK.getInstance().getCurrChannel());
                    String post = U8HttpUtils.httpPost(firstNoticeUrl, map);
                    // Parsed the same way as in onUpdateRole: missing data or extension objects
                    // throw into the catch below, and only a non-empty urls array reaches the
                    // AnnouncementTask.
                    JSONArray arr = new JSONObject(post).optJSONObject("data").optJSONObject("extension").optJSONArray("urls");
                    if(arr!=null && arr.length()>0){
                        List<String> urls = new ArrayList<>();
                        for(int i=0;i<arr.length();++i){
                            urls.add(arr.getString(i));
                        }
                        AnnouncementTask task = new AnnouncementTask();
                        task.show(new AnnouncementTask.AnnouncementCallback() {
                            @Override
                            public void onFailed() {
                                Log.d("Announcement","Failed!");
                                U8SDK.getInstance().runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                            }

                            @Override
                            public void onClose() {
                                Log.d("Announcement","onClosed!");
                                U8SDK.getInstance().runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                            }
                        },urls);
                    }else {
                        U8SDK.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    U8SDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }

            }
        }).start();
    }

    /**
     * Shared by doLogin, showAccountCenter and showShareUI, so each one blocks the others for
     * three seconds. Opening the account center at 0 ms and the share UI at 2000 ms drops the
     * share request, because 2000 < 3000.
     */
    private long lastOpenTime = 0;

    /**
     * Launches U8LoginActivity with request code 1, which the activity callback matches.
     * overridePendingTransition(0, 0) removes the transition animation.
     */
    public void doLogin(){
        if(System.currentTimeMillis() - lastOpenTime < 3000){
            Log.d("U8SDK", "dol=Login to fast");
            return;
        }
        lastOpenTime = System.currentTimeMillis();
        U8SDK.getInstance().getContext().startActivityForResult(new Intent(U8SDK.getInstance().getContext(), U8LoginActivity.class), 1);
        U8SDK.getInstance().getContext().overridePendingTransition(0, 0);
    }

    /**
     * Only position 1 of the TipsDialog triggers the channel logout for the current login type.
     * After logout, the saved "account" entry is overwritten with an empty string and
     * isBindAccount is set to true before the process ends, so the next login result takes the
     * Gson branch of the activity callback.
     */
    private void showLogoutDialog(){
        TipsDialog dialog = new TipsDialog(true,U8SDK.getInstance().getContext(),"tap \"Confirm\" to logout and close the game.");

        dialog.setClickListener(new TipsDialog.OnClickListener() {

            @Override
            public void onClick(int position) {
                if(position == 1) {
                    U8LoginContext.getInstance().logout(U8LoginActivity.getCurrentLoginType(), new U8LoginContext.LogoutListener() {

                        @Override
                        public void logout() {
                            FileUtil.save("", "account");
                            SharedPreferencesUtils.setParam(U8SDK.getInstance().getContext(),"isBindAccount",true);
                            restartApplication();
                        }
                    }, U8SDK.getInstance().getContext());
                }
            }
        });
        dialog.show();
    }

    /**
     * Terminates the app process: System.exit(0), then killProcess on its own pid.
     */
    private void restartApplication() {
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Only shows the confirmation dialog; the actual logout runs when the user confirms.
     */
    public void logout(){
        showLogoutDialog();
    }

    /**
     * Shares the three-second guard with doLogin and showShareUI. A current login type of 9 is
     * switched to 1 when the token's SDK user ID starts with "g". The BindDialog then opens with
     * the bind message, the login type list and the position of the current type in that list.
     */
    public void showAccountCenter() {
        if(System.currentTimeMillis() - lastOpenTime < 3000){
            Log.d("U8SDK", "dol=Login to fast");
            return;
        }
        lastOpenTime = System.currentTimeMillis();
        String openID = U8SDK.getInstance().getUToken().getSdkUserID();
        if(U8LoginActivity.currentLoginType == 9 && !TextUtils.isEmpty(openID) && openID.startsWith("g")){
            U8LoginActivity.currentLoginType = 1;
        }
        new BindDialog(U8SDK.getInstance().getContext(), U8LoginActivity.bindMessage, U8LoginActivity.loginType, U8LoginActivity.loginType.indexOf(U8LoginActivity.currentLoginType)).show();
    }

    /**
     * Handles the share dialog's choices. Each starts from the same app, channel, user, role,
     * server, platform and API version parameters and posts them with a type code: 1 for a like, 2
     * for a share and 3 for an invite. Failed shares and invites are not reported.
     */
    private ShareDialog.ItemClick listener = new ShareDialog.ItemClick() {
        @Override
        public void onClick(ShareDialog.Type type, String contentOrUrl) {
            final Map<String,String> params = new HashMap<>();
            params.put("appID", "" + U8SDK.getInstance().getAppID());
            params.put("channelID", "" + U8SDK.getInstance().getCurrChannel());
            params.put("userID", "" + U8SDK.getInstance().getUToken().getUserID());
            params.put("roleID", U8SDK.getInstance().getRoleData().getRoleID());
            params.put("serverID", U8SDK.getInstance().getRoleData().getServerID());
            params.put("platform", "Android");
            params.put("apiVersion", "2");
            // A like is posted at once with the role ID as receipt, without waiting for the
            // outcome of task.like.
            if(type == ShareDialog.Type.Like){
                task.like(contentOrUrl);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        params.put("type", "1");
                        params.put("receiptId", U8SDK.getInstance().getRoleData().getRoleID());
                        U8HttpUtils.httpPost(likePostUrl, params);
                    }
                }).start();
            }else if(type == ShareDialog.Type.FbShare) {
                // The shared params map is filled in on success and only then posted on a new
                // thread to sharePostUrl.
                task.fbShare(contentOrUrl, new SharedCallback() {
                    @Override
                    public void onSuccess(List<String> id) {
                        params.put("type", "2");
                        params.put("receiptId", U8SDK.getInstance().getRoleData().getRoleID());
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                U8HttpUtils.httpPost(sharePostUrl, params);
                            }
                        }).start();
                    }

                    @Override
                    public void onFailed() {

                    }
                });
            }else if(type == ShareDialog.Type.Invite){
                task.invite(contentOrUrl, new SharedCallback() {
                    @Override
                    public void onSuccess(List<String> id) {
                        params.put("type", "3");
                        // Invite receipts join the returned IDs with commas, so ["a","b"] becomes
                        // "a,b".
                        params.put("receiptId", listToString(id, ','));
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                U8HttpUtils.httpPost(invitePostUrl, params);
                            }
                        }).start();
                    }

                    @Override
                    public void onFailed() {

                    }
                });
            }else if(type == ShareDialog.Type.KkShare){
                // For this share the payload is ShareData JSON carrying title, description, image
                // and link. On success the receipt is the role ID with the "kakao" prefix, posted
                // to sharePostUrl with type 2 like a Facebook share.
                ShareData data = new Gson().fromJson(contentOrUrl,ShareData.class);
                task.kkShare(data.getShareKkTitle(),data.getShareKkDesc(),
                        data.getShareKkImg(),data.getShareKkLink(), new SharedCallback() {
                    @Override
                    public void onSuccess(List<String> id) {
                        params.put("type", "2");
                        params.put("receiptId", "kakao"+U8SDK.getInstance().getRoleData().getRoleID());
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                U8HttpUtils.httpPost(sharePostUrl, params);
                            }
                        }).start();
                    }

                    @Override
                    public void onFailed() {

                    }
                });
            }
        }

    };

    /**
     * Created lazily by showShareUI before any share dialog opens, so the listener above, which
     * only runs from that dialog, finds it set.
     */
    protected ShareTask task;

    /**
     * Shares the three-second guard with doLogin and showAccountCenter. Fetches share info from
     * sharedInfoUrl with a GET on a new thread and shows the ShareDialog on the main thread only
     * when the response's "state" is 1. Any other state, a failed request or bad JSON shows
     * nothing, and the exception is only printed.
     */
    public void showShareUI(){
        if(System.currentTimeMillis() - lastOpenTime < 3000){
            Log.d("U8SDK", "dol=Login to fast");
            return;
        }
        lastOpenTime = System.currentTimeMillis();
        if(task == null){
            task = new ShareTask();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String,String> params = new HashMap<>();
                    params.put("appID", "" + U8SDK.getInstance().getAppID());
                    params.put("channelID", "" + U8SDK.getInstance().getCurrChannel());
                    params.put("userID", "" + U8SDK.getInstance().getUToken().getUserID());
                    params.put("roleID", U8SDK.getInstance().getRoleData().getRoleID());
                    params.put("serverID", U8SDK.getInstance().getRoleData().getServerID());
                    params.put("apiVersion", "2");
                    params.put("platform", "Android");
                    String response = U8HttpUtils.httpGet(sharedInfoUrl, params);
                    final JSONObject json = new JSONObject(response);
                    if(json.optInt("state") == 1){
                        U8SDK.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                new ShareDialog(U8SDK.getInstance().getContext(),new ShareData(json),listener).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    AlertDialog dialog,dialog_;
    /**
     * Puts the separator between items and none at the end: ["a","b","c"] with ',' gives "a,b,c".
     * An empty list gives "", and a null item appears as "null".
     */
    public String listToString(List<String> list, char separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i));
            if (i < list.size() - 1) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    /**
     * 获取当前应用程序的版本号
     */
    public static int getVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    /**
     * 获取PackageInfo对象，作为获取包名，版本号的源
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;

        try {
            PackageManager pm = context.getPackageManager();
            // Looks up the app's own package; any exception is printed and null is returned.
            pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }

}
