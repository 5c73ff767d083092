/*
 * Shows a dialog that lets a signed-in user link another login provider to the current account.
 * The constructor shows one button per entry of loginTypes, up to four, and marks the slot at
 * currentIndex as selected and disabled. Tapping a button records its slot in currentIndex, shows
 * a spinner, and starts that provider's login with this dialog as the LoginCallback. On success, a
 * background thread sends the original user token and the new provider's identity to the bind URL.
 * On state 1 it saves the result locally and repaints the buttons. The spinner is dismissed on
 * every outcome.
 */
package com.u8.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.u8.sdk.GoogleGameSDK;
import com.u8.sdk.R;
import com.u8.sdk.SharedPreferencesUtils;
import com.u8.sdk.U8SDK;
import com.u8.sdk.log.Log;
import com.u8.sdk.plugin.U8User;
import com.u8.sdk.ui.LoginCallback;
import com.u8.sdk.ui.LoginError;
import com.u8.sdk.ui.U8LoginActivity;
import com.u8.sdk.ui.U8LoginContext;
import com.u8.sdk.ui.UserResult;
import com.u8.sdk.util.BackgroundUtil;
import com.u8.sdk.util.FileUtil;
import com.u8.sdk.utils.U8HttpUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindDialog extends Dialog implements LoginCallback {
    /**
     * Login type codes in button order: entry i drives the button at bindBtnIds[i]. Codes 1, 3, 4
     * and 5 are recognised, as the comment below lists.
     */
    private final String message;
    private final List<Integer> loginTypes;
    /**
     * Slot of the selected provider. It starts from the constructor argument and is overwritten
     * when a button is tapped, and later reads of loginTypes.get(currentIndex) depend on it.
     */
    private int currentIndex;
    /**
     * Button view ids by slot. Index i here pairs with loginTypes.get(i).
     */
    private int[] bindBtnIds = new int[]{
        R.id.bindBtn_1,
        R.id.bindBtn_2,
        R.id.bindBtn_3,
        R.id.bindBtn_4,
    };
    private final View itemView;
    KProgressHUD hud;
    ImageView logoutBtn;

    public BindDialog(@NonNull Context context, String message, List<Integer> loginTypes, int currentIndex) {
        super(context, R.style.CustomDialog);
        this.message = message;
        this.loginTypes = loginTypes;
        this.currentIndex = currentIndex;

        // hud has no initializer, so it is null at this point in every construction. The spinner
        // and its timer are therefore built once per dialog.
        if (hud == null) {
            hud = KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setDimAmount(0.5f);
            // The no-argument Handler binds to the constructing thread's Looper, so the dialog
            // must be built on a thread that has one. The 10-second timer starts at construction,
            // not when the spinner is shown, and fires once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (hud.isShowing()) hud.dismiss();
                }
            }, 10000);
        }
        itemView = LayoutInflater.from(context).inflate(R.layout.view_bind, new RelativeLayout(context));
        itemView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView tvMsg = itemView.findViewById(R.id.bindMsg);
        tvMsg.setText(this.message);

         logoutBtn = itemView.findViewById(R.id.logoutBtn);
         logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                U8User.getInstance().logout();
            }
        });

        // Only list positions 0 to 3 map to a button. Extra entries are ignored, and buttons past
        // the list size are not touched here.
        for (int i = 0; i < loginTypes.size(); i++){
            switch (i){
                case 0:
                    setLoginButton(itemView.findViewById(R.id.bindBtn_1), loginTypes.get(i));
                    break;
                case 1:
                    setLoginButton(itemView.findViewById(R.id.bindBtn_2), loginTypes.get(i));
                    break;
                case 2:
                    setLoginButton(itemView.findViewById(R.id.bindBtn_3), loginTypes.get(i));
                    break;
                case 3:
                    setLoginButton(itemView.findViewById(R.id.bindBtn_4), loginTypes.get(i));
                    break;
            }
        }
        setContentView(itemView);

        // Example: loginTypes [1, 4] with currentIndex 1 gives button 1 the enabled Google look
        // and button 2 the disabled kk_select look. Buttons 3 and 4 are enabled, but their
        // background is left as the layout has it.
        for (int i = 0; i < bindBtnIds.length; i++){
            View view = itemView.findViewById(bindBtnIds[i]);
            if (currentIndex == i)
                view.setEnabled(false);
            else
                view.setEnabled(true);
            // Guards loginTypes.get(i) for slots with no entry. A code other than the four below
            // leaves the background unchanged.
            if (loginTypes.size() > i ){
                // 1 = Google Game, 3 = Facebook, 4 = Kakao, 5 = Naver
                switch (loginTypes.get(i)){
                    case 1:
                        BackgroundUtil.setBackground(getContext(),view,
                            currentIndex != i ? R.drawable.google : R.drawable.gg_select);
                        break;
                    case 4:
                        BackgroundUtil.setBackground(getContext(),view,
                            currentIndex != i ? R.drawable.kakao : R.drawable.kk_select);
                        break;
                    case 5:
                        BackgroundUtil.setBackground(getContext(),view,
                            currentIndex != i ? R.drawable.naver : R.drawable.nv_select);
                        break;
                    case 3:
                        BackgroundUtil.setBackground(getContext(), view,
                            currentIndex != i ? R.drawable.facebook : R.drawable.fb_select);
                        break;
                }
            }
        }
    }

    /**
     * Starts the provider login for the type at currentIndex. Each path reports back through
     * success or failed. For any other code nothing starts and the spinner stays up until
     * dismissed elsewhere.
     */
    private void startBindLogin(){
        switch (loginTypes.get(currentIndex)){
            case 1:
                U8LoginContext.getInstance().loginByGoogleGame(this, U8SDK.getInstance().getContext());
                break;
            case 4:
                U8LoginContext.getInstance().loginByKakao(this, U8SDK.getInstance().getContext());
                break;
            case 5:
                U8LoginContext.getInstance().loginByNaver(this, U8SDK.getInstance().getContext());
                break;
            case 3:
                U8LoginContext.getInstance().loginByFacebook(this, GoogleGameSDK.getInstance().callbackManager,U8SDK.getInstance().getContext());
                break;
        }
    }

    /**
     * Makes the button visible and, for a known type, wires it to show the spinner, record its
     * slot and start the bind login. indexOf returns the first position of the type, so a
     * duplicated code always maps to its first slot. An unknown type gets a visible button with no
     * listener.
     */
    private void setLoginButton(View btn, final int type){
        btn.setVisibility(View.VISIBLE);
        switch (type){
            case 1:
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hud.show();
                        currentIndex = loginTypes.indexOf(type);
                        startBindLogin();
                    }
                });
                break;

            case 4:
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hud.show();
                        currentIndex = loginTypes.indexOf(type);
                        startBindLogin();
                    }
                });
                break;

            case 5:
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hud.show();
                        currentIndex = loginTypes.indexOf(type);
                        startBindLogin();
                    }
                });
                break;
            case 3:
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hud.show();
                        currentIndex = loginTypes.indexOf(type);
                        startBindLogin();
                    }
                });
                break;
        }

    }

    @Override
    public void show() {
        // Sizes the window to 70% of the display width and 75% of its height. For example, 1080 by
        // 1920 gives 756 by 1440.
        Window dialogWindow = this.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.CENTER);
            Display d = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int h = d.getHeight();
            int w = d.getWidth();
            lp.width =(int) (w * 0.7);
            lp.height =(int) (h * 0.75);
        }
        super.show();
    }

    /**
     * Display name for the "already bound" toast. An unknown code yields an empty name.
     */
    private String getLoginTypeStr(int loginType){
        String s = "";
        switch (loginType){
            case 1:
                s = "Google Game";
                break;
            case 4:
                s = "KaKao";
                break;
            case 5:
                s = "Naver";
                break;
            case 3:
                s = "FaceBook";
                break;
        }
        return s;
    }


    @Override
    public void success(final UserResult result) {
        Log.d("CW", "success:" + result.getLoginType());
        // The HTTP request runs on a new thread. Every view change below is posted back to the
        // main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If building the request or httpGet throws, response stays "{}". optInt then
                // yields 0 and the failure toast is shown.
                String response = "{}";
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("appID", "" + U8SDK.getInstance().getAppID());
                    params.put("channelID", "" + U8SDK.getInstance().getCurrChannel());
                    // The original fields come from the SDK's current user token, and the target
                    // fields come from the new provider login.
                    params.put("originalUserToken", U8SDK.getInstance().getUToken().getToken());
                    params.put("originalUserID", "" + U8SDK.getInstance().getUToken().getUserID());
                    params.put("targetUserType", "" + result.getLoginType());
                    params.put("targetOpenID", result.getOpenID());
                    params.put("targetOpenName", result.getOpenName());
                    params.put("targetAccessToken", result.getAccess_token());
                    response = U8HttpUtils.httpGet(GoogleGameSDK.getInstance().getBindUrl(), params);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // no answer (null) fails like state 0
                    int state = response == null ? 0 : new JSONObject(response).optInt("state");
                    if (state == 1){
                        // success
                        Log.d("CW", "save account");
                        // The result is saved under "account" and under its own type key. The file
                        // keyed by the previous currentLoginType is then emptied. That file is
                        // cleared before currentLoginType is overwritten, so it refers to the old
                        // type.
                        FileUtil.save(new Gson().toJson(result), "account");
                        FileUtil.save(new Gson().toJson(result), result.getLoginType()+"");
                        FileUtil.save("", U8LoginActivity.currentLoginType + "");
                        SharedPreferencesUtils.setParam(getContext(), "isBindAccount", true);
                        U8LoginActivity.currentLoginType = result.getLoginType();
                        U8SDK.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getContext(), "success", Toast.LENGTH_SHORT).show();
                                Log.d("CW", "refresh btn");
                                // refresh btn state
                                logoutBtn.setVisibility(View.VISIBLE);
                                for (int i = 0; i < loginTypes.size(); i++){
                                    View view = itemView.findViewById(bindBtnIds[i]);
                                    if (currentIndex == i)
                                        view.setEnabled(false);
                                    else
                                        view.setEnabled(true);
                                    switch (loginTypes.get(i)){
                                        case 1:
                                            BackgroundUtil.setBackground(getContext(),view,
                                                currentIndex != i ? R.drawable.google : R.drawable.gg_select);
                                            break;
                                        case 4:
                                            BackgroundUtil.setBackground(getContext(),view,
                                                currentIndex != i ? R.drawable.kakao : R.drawable.kk_select);
                                            break;
                                        case 5:
                                            BackgroundUtil.setBackground(getContext(),view,
                                                currentIndex != i ? R.drawable.naver : R.drawable.nv_select);
                                            break;
                                        case 3:
                                            BackgroundUtil.setBackground(getContext(), view,
                                                currentIndex != i ? R.drawable.facebook : R.drawable.fb_select);
                                            break;
                                    }
                                }
                            }
                        });
                    }else if (state == 15){
                        U8SDK.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getContext(), "your " + getLoginTypeStr(result.getLoginType())+" account is binded.", Toast.LENGTH_LONG).show();

                            }
                        });
                    } else {
                        U8SDK.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getContext(), "binding failed ,please try again later!", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    U8SDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(), "binding failed ,please try again later!", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                // Runs after every outcome above, including a malformed response, so the spinner
                // is dismissed on every outcome.
                U8SDK.getInstance().getContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("CW","dismis called");
                        hud.dismiss();
                    }
                });
            }
        }).start();
    }

    @Override
    public void failed(LoginError error) {
        Log.d("CW","failed");
        U8SDK.getInstance().getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), "binding failed ,please try again later!", Toast.LENGTH_SHORT).show();
                hud.dismiss();
            }
        });
    }



}
