package com.u8.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import com.u8.sdk.log.Log;
import com.u8.sdk.plugin.U8CustomService;
import com.u8.sdk.plugin.U8User;
import com.u8.sdk.utils.U8HttpUtils;
import com.u8.sdk.verify.UToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * The publisher SDK: one instance for the process. U8Application hands it the application hooks,
 * MainActivity the activity and its lifecycle; the SDKs register listeners and activity callbacks
 * (each kept once, none replaced) and everything that happens is told to all of them.
 */
public class U8SDK {

    private static final String TAG = "U8SDK";

    private static U8SDK instance;

    private Application application;
    private Activity context;
    private SDKParams sdkParams;
    private UToken tokenData;
    private RoleExtraData roleData;

    private final List<IApplicationListener> applicationListeners = new CopyOnWriteArrayList<IApplicationListener>();
    private final List<IU8SDKListener> listeners = new CopyOnWriteArrayList<IU8SDKListener>();
    private final List<ActivityCallbackAdapter> activityCallbacks = new CopyOnWriteArrayList<ActivityCallbackAdapter>();

    private U8SDK() {
    }

    public static synchronized U8SDK getInstance() {
        if (instance == null) {
            instance = new U8SDK();
        }
        return instance;
    }

    // ---- application hooks (U8Application) ----

    public void onAppAttachBaseContext(Application application, Context base) {
        this.application = application;
        this.sdkParams = new SDKParams(base);
        applicationListeners.add(new DeskApplicationProxy());
        for (IApplicationListener listener : applicationListeners) {
            listener.onProxyAttachBaseContext(base);
        }
    }

    public void onAppCreate(Application application) {
        this.application = application;
        for (IApplicationListener listener : applicationListeners) {
            listener.onProxyCreate();
        }
    }

    public void onAppConfigurationChanged(Application application, Configuration newConfig) {
        for (IApplicationListener listener : applicationListeners) {
            listener.onProxyConfigurationChanged(newConfig);
        }
    }

    public void onTerminate() {
        for (IApplicationListener listener : applicationListeners) {
            listener.onTerminate();
        }
    }

    // ---- init and state ----

    /** Keeps the game's activity, then starts the user, customer-service, pay and analytics sides. */
    public void init(Activity activity) {
        this.context = activity;
        U8User.getInstance().init(activity);
        U8CustomService.getInstance().init(activity);
        MainSDK.getInstance().init(getSDKParams());
        AppsFlyerSDK.getInstance().initSDK(getSDKParams());
        InitResult result = new InitResult(true);
        for (IU8SDKListener listener : listeners) {
            listener.onInitResult(result);
        }
    }

    public Activity getContext() {
        return context;
    }

    public Application getApplication() {
        return application;
    }

    public SDKParams getSDKParams() {
        if (sdkParams == null) {
            sdkParams = new SDKParams(application != null ? application : context);
        }
        return sdkParams;
    }

    public int getAppID() {
        return Integer.parseInt(getSDKParams().getString("appID"));
    }

    public int getCurrChannel() {
        return Integer.parseInt(getSDKParams().getString("channelID"));
    }

    public UToken getUToken() {
        return tokenData;
    }

    public RoleExtraData getRoleData() {
        return roleData;
    }

    public void setSDKListener(IU8SDKListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setActivityCallback(ActivityCallbackAdapter callback) {
        if (callback != null && !activityCallbacks.contains(callback)) {
            activityCallbacks.add(callback);
        }
    }

    /** Runs the task on the UI thread: at once when called there, else posted to it. */
    public void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    // ---- events told to every listener ----

    public void onResult(int code, String msg) {
        for (IU8SDKListener listener : listeners) {
            listener.onResult(code, msg);
        }
    }

    /** The role the game plays now; kept for getRoleData and told to every listener. */
    public void updateRole(RoleExtraData roleData) {
        this.roleData = roleData;
        for (IU8SDKListener listener : listeners) {
            listener.onUpdateRole(roleData);
        }
    }

    public void onPayResult(PayResult result) {
        for (IU8SDKListener listener : listeners) {
            listener.onPayResult(result);
        }
    }

    public void onAddedToCart(PayParams params) {
        for (IU8SDKListener listener : listeners) {
            listener.onAddedToCart(params);
        }
    }

    /** The user plugin's login result: told to every listener, then verified (see verifyLogin). */
    public void onLoginResult(final String result) {
        for (IU8SDKListener listener : listeners) {
            listener.onLoginResult(result);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final UToken token = verifyLogin(result);
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        onAuthResult(token);
                    }
                });
            }
        }).start();
    }

    /*
     * Login verification, on a worker thread.
     * Request: POST <sdk params loginVerifyUrl>, form fields appID, channelID and extension (the login
     * JSON that the user plugin handed to onLoginResult, unchanged).
     * Response fields read, and nothing else:
     *   state              int; 1 means verified, anything else (or no state) means failed
     *   data.userID        int, the game's user id
     *   data.token         String, the session token
     *   data.sdkUserID     String, the platform account id ("g..." for a Google Play Games player);
     *                      when data.extension is an http(s) URL: "true"/"false", whether the update is forced
     *   data.sdkUsername   String, the platform account name; with an update URL: the update message
     *   data.extension     String, an http(s) URL of an app update, or anything else / absent
     * A failed request (null body), an unreadable body, or a state other than 1 gives a UToken with
     * isSuc() false.
     */
    private UToken verifyLogin(String loginResult) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appID", "" + getAppID());
        params.put("channelID", "" + getCurrChannel());
        params.put("extension", loginResult);
        String response = U8HttpUtils.httpPost(getSDKParams().getString("loginVerifyUrl"), params);
        Log.d(TAG, "login verification answered: " + response);
        if (response == null) {
            return new UToken();
        }
        try {
            JSONObject json = new JSONObject(response);
            if (json.optInt("state") != 1) {
                return new UToken();
            }
            JSONObject data = json.getJSONObject("data");
            return new UToken(data.getInt("userID"), data.optString("sdkUserID"), data.optString("sdkUsername"),
                    data.getString("token"), data.optString("extension"));
        } catch (Exception e) {
            Log.e(TAG, "login verification unreadable: " + e);
            return new UToken();
        }
    }

    private void onAuthResult(UToken token) {
        this.tokenData = token;
        for (IU8SDKListener listener : listeners) {
            listener.onAuthResult(token);
        }
    }

    // ---- activity lifecycle (MainActivity) told to every activity callback ----

    public void onCreate() {
        for (ActivityCallbackAdapter callback : activityCallbacks) {
            callback.onCreate();
        }
    }

    public void onStart() {
        for (ActivityCallbackAdapter callback : activityCallbacks) {
            callback.onStart();
        }
    }

    public void onResume() {
        for (ActivityCallbackAdapter callback : activityCallbacks) {
            callback.onResume();
        }
    }

    public void onPause() {
        for (ActivityCallbackAdapter callback : activityCallbacks) {
            callback.onPause();
        }
    }

    public void onStop() {
        for (ActivityCallbackAdapter callback : activityCallbacks) {
            callback.onStop();
        }
    }

    public void onRestart() {
        for (ActivityCallbackAdapter callback : activityCallbacks) {
            callback.onRestart();
        }
    }

    public void onDestroy() {
        for (ActivityCallbackAdapter callback : activityCallbacks) {
            callback.onDestroy();
        }
    }

    public void onNewIntent(Intent intent) {
        for (ActivityCallbackAdapter callback : activityCallbacks) {
            callback.onNewIntent(intent);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityCallbackAdapter callback : activityCallbacks) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }
}
