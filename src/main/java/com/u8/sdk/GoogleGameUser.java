/*
 * Connects the channel user interface to GoogleGameSDK. Constructing it with an Activity
 * initializes the singleton from U8SDK's params, isSupportMethod checks names against
 * supportedMethods, and each action delegates to the singleton.
 */
package com.u8.sdk;

import android.app.Activity;

import com.u8.sdk.utils.Arrays;

public class GoogleGameUser extends U8UserAdapter {
    private String[] supportedMethods = {
            "login",
            "logout",
            "showShareUI",
            "showAccountCenter"
    };

    /**
     * Unlike the Activity constructor, this one does not call initSDK.
     */
    public GoogleGameUser(){}

    public GoogleGameUser(Activity context){
        GoogleGameSDK.getInstance().initSDK(U8SDK.getInstance().getSDKParams());
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return Arrays.contain(supportedMethods, methodName);
    }



    /**
     * 执行用户中心
     */
    @Override
    public boolean showAccountCenter() {
        GoogleGameSDK.getInstance().showAccountCenter();
        // Always reports true.
        return true;
    }

    /**
     * 登陆渠道
     */
    @Override
    public void login() {
        GoogleGameSDK.getInstance().login();
    }

    /**
     * 注销渠道
     */
    @Override
    public void logout() {
        GoogleGameSDK.getInstance().logout();
    }

    @Override
    public void showShareUI() {
        GoogleGameSDK.getInstance().showShareUI();
    }

}
