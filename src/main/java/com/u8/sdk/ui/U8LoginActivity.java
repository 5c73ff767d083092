/*
 * Shows a login screen that fetches the allowed login methods from a server on a background
 * thread. It then resumes a saved account, tries a Google Play Games login, or lays out up to four
 * provider buttons plus guest and service buttons. Each completed login sets result code 12315
 * with a UserResult under the extra "userResult" and finishes. The activity is its own
 * LoginCallback: success saves the result as JSON under "account" and under its login type number,
 * and failed falls back through saved accounts to a guest login. Static fields hold server
 * settings and the chosen login type, which getCurrentLoginType exposes.
 */
package com.u8.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.CallbackManager;
import com.google.gson.Gson;
import com.kakao.util.helper.Utility;
import com.u8.sdk.GoogleGameSDK;
import com.u8.sdk.R;
import com.u8.sdk.SharedPreferencesUtils;
import com.u8.sdk.U8SDK;
import com.u8.sdk.log.Log;
import com.u8.sdk.plugin.U8CustomService;
import com.u8.sdk.util.FileUtil;
import com.u8.sdk.utils.U8HttpUtils;
import com.u8.sdk.view.AgreementDialog;
import com.u8.sdk.view.KProgressHUD;
import com.u8.sdk.view.TipsDialog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class U8LoginActivity extends Activity implements LoginCallback {

    /**
     * Points to the most recently created instance; assigned at the start of onCreate.
     */
    public static U8LoginActivity instance;


    private View guestBtn;
    private View serviceBtn;

    /**
     * Server-provided login type codes in button order (1 Google, 3 Facebook, 4 Kakao, 5 Naver, as
     * mapped in setLoginButton); replaced by the background thread in onCreate before
     * prepareButtons reads it.
     */
    public static List<Integer> loginType = new ArrayList<>();
    /**
     * Copied from the server's isPolicyUpdate; an empty string makes a returning user see the
     * agreement dialog again, while null (nothing loaded yet) does not.
     */
    private static String isPolicyUpdate;
    /**
     * Defaults kept until getLoginType overwrites them with the server's strings.
     */
    public static String showManualService = "1";
    public static String showFAQ = "1";
    public static String showDeskOrAl = "2";

    /**
     * Type of the account handed back last; 9 marks a guest account, and it stays 0 until a login
     * completes.
     */
    public static int currentLoginType = 0;

    /**
     * Shown by loginWithLastAccount when no saved account exists at all; its confirm button starts
     * a guest login.
     */
    public static String loginErrorMessage = "Login failed. Tap Confirm to log in with guest account";

    public static String bindMessage = "bind Account";

    /**
     * Receives Facebook login results, fed by onActivityResult.
     */
    CallbackManager callbackManager;
    /**
     * Spinner shown while login types load and while a provider login runs; dismissed on each
     * callback and in onStop.
     */
    KProgressHUD hud;

    /**
     * Titles and URLs of the two agreement documents, filled by getLoginType and passed to
     * AgreementDialog.
     */
    private String agreementName1;
    private String agreementName2;
    private String agreementUrl1;
    private String agreementUrl2;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // The title feature must be requested before setContentView, which is why this comes
        // first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if(null == hud){
            hud = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        }
        hud.show();
        setContentView(R.layout.activity_cw_login);
        callbackManager = CallbackManager.Factory.create();


        guestBtn = findViewById(R.id.loginBtn_guest);
        serviceBtn = findViewById(R.id.serviceBtn);

        // The server request and file reads run here, off the UI thread; dialogs and button setup
        // are posted back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Fetched first so the agreement fields and server messages are set before any
                // branch below reads them.
                loginType = getLoginType();


                // Until an account is bound, a Google Play Games login is tried with no buttons
                // shown; on failure the device ID is returned as a guest account of type 9.
                boolean isBindAccount = (boolean) SharedPreferencesUtils.getParam(U8LoginActivity.this, "isBindAccount",false);
                Log.i("CoolWin_main",isBindAccount+"\tisBindAccount");
                if (!isBindAccount) {
                    U8LoginContext.getInstance().loginByGoogleGame(new LoginCallback() {
                        @Override
                        public void success(UserResult result) {
                            Log.d("CWSDK", "not bind google login success! " + new Gson().toJson(result));
                            Intent data = new Intent();
                            data.putExtra("userResult", result);
                            setResult(12315, data);
                            finish();

                            currentLoginType = result.getLoginType();
                        }

                        @Override
                        public void failed(LoginError error) {
                            Log.d("CWSDK", "not bind google login failed!");
                            String deviceID = DeviceUtil.getMD5UniqueId(U8LoginActivity.this);
                            Intent data = new Intent();
                            data.putExtra("userResult", new UserResult(9,deviceID,deviceID,deviceID));
                            setResult(12315, data);
                            finish();

                            currentLoginType = 9;
                        }
                    }, U8LoginActivity.this);
                } else {
                    // JSON of the last account stored by success; a guest record needs
                    // confirmation, any other type is accepted straight away.
                    String account = FileUtil.read("account");
                    Log.i("CoolWin_main",account+"\taccount");
                    if (!TextUtils.isEmpty(account)) {
                        final UserResult result = new Gson().fromJson(account, UserResult.class);
                        // Guest or unparsed records go through the guest notice; choosing anything
                        // but position 1 falls back to the login buttons.
                        if (result == null || result.getLoginType()==9) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    TipsDialog notice = new TipsDialog(U8LoginActivity.this, getString(R.string.guest_notice_msg), false, true);
                                    notice.setClickListener(new TipsDialog.OnClickListener() {
                                        @Override
                                        public void onClick(int position) {
                                            if (position == 1) {
                                                currentLoginType = 9;
                                                Intent data = new Intent();
                                                data.putExtra("userResult",result);
                                                setResult(12315, data);
                                                finish();
                                            }else {
                                                System.out.println("取消了");
                                                hud.dismiss();
                                                prepareButtons();

                                            }
                                        }
                                    });
                                    notice.show();

                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Routed through success so the account is saved again and
                                    // returned with the usual result code.
                                    success(result);
                                    hud.dismiss();
                                }
                            });
                        }

                    } else {

                        // No saved account: on a first run the agreement dialog is shown, and any
                        // click in it stores isFirstTime so later launches skip this branch.
                        String isFirst = (String) SharedPreferencesUtils.getParam(U8LoginActivity.this, "isFirstTime","");
                        Log.i("CoolWin_main",isFirst+"\tisFirst");
                        if (TextUtils.isEmpty(isFirst)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Log.i("CoolWin_main","Dialog is running");
                                        AgreementDialog dialog = new AgreementDialog(U8LoginActivity.this,agreementName1, agreementName2);
                                        dialog.setPrivacyUrl(agreementUrl1);
                                        dialog.setTermsUrl(agreementUrl2);
                                        dialog.setClickListener(new AgreementDialog.OnClickListener() {
                                            @Override
                                            public void onClick(int position) {
                                                SharedPreferencesUtils.setParam(U8LoginActivity.this, "isFirstTime", "false");
                                            }
                                        });
                                        if (!U8LoginActivity.this.isFinishing()){
                                            Log.i("CoolWin_main","u8Activity  is finishing!");
                                            dialog.show();
                                        }
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }else if ("".equals(U8LoginActivity.isPolicyUpdate)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        AgreementDialog dialog = new AgreementDialog(U8LoginActivity.this, agreementName1, agreementName2);
                                        dialog.setPrivacyUrl(agreementUrl1);
                                        dialog.setTermsUrl(agreementUrl2);
                                        if (!U8LoginActivity.this.isFinishing()) {
                                            dialog.show();
                                        }
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                        }
                        // Buttons are laid out whether or not an agreement dialog is open over
                        // them.
                        prepareButtons();
                    }
                }
            }
        }).start();


        // A previous guest record saved under key "9" may be reused; declining leads to a second
        // warning, and confirming that one makes a fresh guest ID.
        guestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String lastGuest = FileUtil.read("9");
                if(!TextUtils.isEmpty(lastGuest)){
                    TipsDialog dialog = new TipsDialog(U8LoginActivity.this,"Are you sure log in with previous account?",false,true);
                    dialog.setClickListener(new TipsDialog.OnClickListener() {
                        @Override
                        public void onClick(int position) {
                            if(position == 1){
                                // The reused guest becomes the current account, so the next launch
                                // resumes it.
                                FileUtil.save(lastGuest,"account");
                                currentLoginType = 9;
                                Intent data = new Intent();
                                data.putExtra("userResult",new Gson().fromJson(lastGuest,UserResult.class));
                                setResult(12315, data);
                                finish();
                            }else {
                                TipsDialog dialog = new TipsDialog(U8LoginActivity.this,"This operation will lose the last login guset account.Tap Confirm to continue",false,true);
                                dialog.setClickListener(new TipsDialog.OnClickListener() {
                                    @Override
                                    public void onClick(int position) {
                                        if(position == 1){
                                            // Makes a new guest ID by bumping a numeric suffix
                                            // after the first 32 characters: a 32-character ID
                                            // gets "1" appended, and one ending "1" past position
                                            // 32 becomes "…2"; the result is saved under "device"
                                            // before loginWithGuest runs.
                                            String deviceID = FileUtil.read("device");
                                            if(deviceID.length()>32){
                                                int num = Integer.parseInt(deviceID.substring(32))+1;
                                                deviceID = deviceID.substring(0,32)+num;
                                            }else {
                                                deviceID += "1";
                                            }
                                            FileUtil.save(deviceID,"device");
                                            loginWithGuest();
                                        }
                                    }
                                });
                                dialog.show();

                            }
                        }
                    });
                    dialog.show();

                }else {
                    loginWithGuest();
                }
            }
        });


        serviceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Opens the customer service view from U8CustomService.
                        U8CustomService.getInstance().show();
                    }
                });

            }
        });


        // Prints the signing key hash from getKeyHash to standard output.
        System.out.println(getKeyHash(this));
    }


    /**
     * Fills the four button slots from the first four login types in order; later entries get no
     * button. With exactly one type its button is clicked at once, so that login starts without a
     * choice; otherwise, including an empty list, the guest and service buttons are shown instead.
     */
    private void prepareButtons() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view = null;
                for (int i = 0; i < loginType.size(); i++) {
                    switch (i) {
                        case 0:
                            view = findViewById(R.id.loginBtn_1);
                            setLoginButton(view, loginType.get(i));
                            break;
                        case 1:
                            view = findViewById(R.id.loginBtn_2);
                            setLoginButton(view, loginType.get(i));
                            break;
                        case 2:
                            view = findViewById(R.id.loginBtn_3);
                            setLoginButton(view, loginType.get(i));
                            break;
                        case 3:
                            view = findViewById(R.id.loginBtn_4);
                            setLoginButton(view, loginType.get(i));
                            break;
                        default:
                            break;

                    }
                }
                hud.dismiss();
                // view holds the slot set last, which for a one-entry list is the first slot.
                if (loginType.size() == 1&&view!=null) {
                    view.callOnClick();
                } else {
                    guestBtn.setVisibility(View.VISIBLE);
                    serviceBtn.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Returns the Base64 (no line wrap) SHA-1 digest of the first app signature that can be
     * hashed, or null when package info is unavailable or no digest can be made.
     */
    public static String getKeyHash(final Context context) {
        PackageInfo packageInfo = Utility.getPackageInfo(context, PackageManager.GET_SIGNATURES);
        if (packageInfo == null) return null;

        for (Signature signature : packageInfo.signatures) {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
            } catch (NoSuchAlgorithmException e) {
                Log.w("SDK", "Unable to get MessageDigest. signature=" + signature, e);
            }
        }
        return null;
    }



    /**
     * Makes the slot visible and gives it pressed and normal artwork plus a click handler that
     * shows the spinner and starts that provider's login with this activity as callback; codes
     * other than 1, 3, 4 and 5 only make the slot visible.
     */
    private void setLoginButton(View view, int login) {
        view.setVisibility(View.VISIBLE);
        switch (login) {
            case 1:
                view.setBackgroundDrawable(getStateListBgDrawable(this,R.drawable.google,R.drawable.google_l));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hud.show();
                        U8LoginContext.getInstance().loginByGoogleGame(U8LoginActivity.this, U8LoginActivity.this);
                    }
                });
                break;
            case 3:
                view.setBackgroundDrawable(getStateListBgDrawable(this,R.drawable.facebook,R.drawable.facebook_l));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hud.show();
                        // Facebook reports back through callbackManager, which onActivityResult
                        // feeds.
                        U8LoginContext.getInstance().loginByFacebook(U8LoginActivity.this, callbackManager,U8LoginActivity.this);
                    }
                });
                break;
            case 4:
                view.setBackgroundDrawable(getStateListBgDrawable(this,R.drawable.kakao,R.drawable.kakao_l));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hud.show();
                        U8LoginContext.getInstance().loginByKakao(U8LoginActivity.this,U8LoginActivity.this);
                    }
                });
                break;
            case 5:
                view.setBackgroundDrawable(getStateListBgDrawable(this,R.drawable.naver,R.drawable.naver_l));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hud.show();
                        U8LoginContext.getInstance().loginByNaver(U8LoginActivity.this,U8LoginActivity.this);
                    }
                });
                break;
            default:
                break;
        }
    }


    /**
     * Called from the background thread in onCreate. Sends appID, channel, build code and package
     * name (as appVersion), then reads the data object; besides the types it stores the messages,
     * agreement fields and display flags.
     */
    public List<Integer> getLoginType() {
        List<Integer> loginTypes = new ArrayList<>();
        try {
            Map<String, String> params = new HashMap<>();
            params.put("appID", "" + U8SDK.getInstance().getAppID());
            params.put("channelID", "" + U8SDK.getInstance().getCurrChannel());
            params.put("appBuild", "" + GoogleGameSDK.getVersionCode(this));
            params.put("appVersion", getPackageName());
            String response = U8HttpUtils.httpGet(GoogleGameSDK.getInstance().getLoginTypeUrl(), params);
            System.out.println("login type response ->" + response);
            JSONObject obj = new JSONObject(response);

            // optString returns an empty string for a missing key, so these fields become empty
            // rather than keeping their defaults.
            U8LoginActivity.loginErrorMessage = obj.optJSONObject("data").optString("errorMsg");
            U8LoginActivity.bindMessage = obj.optJSONObject("data").optString("bind_msg");

            this.agreementName1 = obj.optJSONObject("data").optString("agreementName1");
            this.agreementUrl1 = obj.optJSONObject("data").optString("agreementUrl1");
            this.agreementName2 = obj.optJSONObject("data").optString("agreementName2");
            this.agreementUrl2 = obj.optJSONObject("data").optString("agreementUrl2");
            U8LoginActivity.isPolicyUpdate = obj.optJSONObject("data").optString("isPolicyUpdate");

            U8LoginActivity.showFAQ = obj.optJSONObject("data").optString("showFAQ");
            U8LoginActivity.showDeskOrAl = obj.optJSONObject("data").optString("showDeskOrAl");
            U8LoginActivity.showManualService = obj.optJSONObject("data").optString("showManualService");
            // Types are split on '&', e.g. "1&3&5" gives [1, 3, 5]; pieces that fail to parse are
            // skipped one by one.
            String[] types = obj.optJSONObject("data").optString("type").split("&");
            for (String t : types) {
                try {
                    loginTypes.add(Integer.parseInt(t));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            loginTypes.clear();
            // fall back to Google, Facebook, Kakao and Naver
            loginTypes.add(1);
            loginTypes.add(3);
            loginTypes.add(4);
            loginTypes.add(5);
        }
        return loginTypes;
    }

    @Override
    public void onBackPressed() {
        // Back never just closes the screen: confirming (position 1) kills the whole process, and
        // any other choice keeps the activity open.
        TipsDialog dialog = new TipsDialog(true,this,"Are you sure wanna quit the game?");
        dialog.setClickListener(new TipsDialog.OnClickListener() {
            @Override
            public void onClick(int position) {
                if(position == 1){
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
            }
        });
        dialog.show();
    }

    /**
     * StateListDrawable uses the first state set that matches, so selected and pressed come before
     * enabled, and the empty set last acts as the default.
     */
    public static StateListDrawable getStateListBgDrawable(Context context,int idNormal, int idPressed) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_selected}, ContextCompat.getDrawable(context, idPressed));
        drawable.addState(new int[]{android.R.attr.state_pressed}, ContextCompat.getDrawable(context, idPressed));
        drawable.addState(new int[]{android.R.attr.state_enabled}, ContextCompat.getDrawable(context, idNormal));
        drawable.addState(new int[]{}, ContextCompat.getDrawable(context, idNormal));
        return drawable;
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Saving under the type number lets loginWithLastAccount find an account of the same type
     * after a later failure, e.g. a type 4 result is stored under "4". Non-guest results return at
     * once; a guest result (type 9) needs the notice confirmed, and declining leaves the screen
     * open.
     */
    @Override
    public void success(final UserResult result) {
        hud.dismiss();
        try {
            // A failed save is only logged; the result is still returned below.
            FileUtil.save(new Gson().toJson(result), "account");
            FileUtil.save(new Gson().toJson(result), result.getLoginType()+"");
        } catch (Exception e) {
            e.printStackTrace();
        }

        currentLoginType = result.getLoginType();

        if(result.getLoginType() == 9){
            TipsDialog notice = new TipsDialog(U8LoginActivity.this, getString(R.string.guest_notice_msg), false, true);
            notice.setClickListener(new TipsDialog.OnClickListener() {
                @Override
                public void onClick(int position) {
                    if (position == 1) {
                        Intent data = new Intent();
                        data.putExtra("userResult",result);
                        setResult(12315, data);
                        finish();
                    }
                }
            });
            notice.show();

        }else {
            Intent data = new Intent();
            data.putExtra("userResult", result);
            setResult(12315, data);
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0,0);
    }

    @Override
    public void failed(LoginError error) {
        hud.dismiss();
        System.out.println(new Gson().toJson(error));

        if (!error.getErrorCode().equals(LoginError.Code_UserCancel)) {
            loginWithLastAccount(error.getLoginType());
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each activity result goes to both the Facebook CallbackManager and U8LoginContext.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        U8LoginContext.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Falls back in three steps: the account saved for the failed type, then the last account of
     * any type, then the server's error message, whose confirm starts a guest login. Each offer is
     * taken only on position 1; otherwise the screen stays open.
     */
    private void loginWithLastAccount(int type) {

        final String typeOfAccount = FileUtil.read(type + "");
        if (!TextUtils.isEmpty(typeOfAccount)) {
            TipsDialog dialog = new TipsDialog(U8LoginActivity.this, "Login failed, are you sure login with previous account?", false, true);
            dialog.setClickListener(new TipsDialog.OnClickListener() {
                @Override
                public void onClick(int position) {
                    if (position == 1) {
                        currentLoginType = type;
                        Intent data = new Intent();
                        data.putExtra("userResult", new Gson().fromJson(typeOfAccount, UserResult.class));
                        setResult(12315, data);
                        finish();
                    }
                }
            });
            dialog.show();
        } else {
            final String lastAccount = FileUtil.read("account");
            if (!TextUtils.isEmpty(lastAccount)) {
                TipsDialog dialog = new TipsDialog(U8LoginActivity.this, "Login failed, are you sure login with previous account?", false, true);
                dialog.setClickListener(new TipsDialog.OnClickListener() {
                    @Override
                    public void onClick(int position) {
                        if (position == 1) {
                            UserResult last = new Gson().fromJson(lastAccount, UserResult.class);
                            currentLoginType = last.getLoginType();
                            Intent data = new Intent();
                            data.putExtra("userResult", last);
                            setResult(12315, data);
                            finish();
                        }
                    }
                });
                dialog.show();
            } else {
                TipsDialog dialog = new TipsDialog(U8LoginActivity.this, loginErrorMessage, false, true);
                dialog.setClickListener(new TipsDialog.OnClickListener() {
                    @Override
                    public void onClick(int position) {
                        if (position == 1) {
                            loginWithGuest();
                        }
                    }
                });
                dialog.show();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The spinner is removed when the activity stops, whichever path left it showing.
        if(hud.isShowing()){
            hud.dismiss();
        }
    }

    /**
     * Builds a type 9 result with the DeviceUtil ID in all three ID fields and sends it through
     * success, which saves it under "9" and asks for the guest notice confirmation.
     */
    private void loginWithGuest(){
        String deviceID = DeviceUtil.getMD5UniqueId(U8LoginActivity.this);
        success(new UserResult(9, deviceID,deviceID,deviceID));
    }


    public static int getCurrentLoginType(){
        return currentLoginType;
    }
}
