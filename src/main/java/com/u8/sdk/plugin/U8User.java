/*
 * A lazily created singleton that forwards the game's user calls to one user plugin created in
 * init; each call does nothing until init has run, and the two UI calls are posted to the main
 * thread through U8SDK.
 */
package com.u8.sdk.plugin;

import android.app.Activity;

import com.u8.sdk.GoogleGameUser;
import com.u8.sdk.IUser;
import com.u8.sdk.U8SDK;
import com.u8.sdk.UserExtraData;

/**
 * The game's entry to the user plugin (GoogleGameUser).
 */
public class U8User {

    private static U8User instance;

    private IUser userPlugin;

    private U8User() {
    }

    public static U8User getInstance() {
        if (instance == null) {
            instance = new U8User();
        }
        return instance;
    }

    /** Called by U8SDK.init once the activity is stored. */
    public void init(Activity activity) {
        // Each init replaces the plugin with a new one for that activity, dropping the earlier
        // one.
        userPlugin = new GoogleGameUser(activity);
    }

    /**
     * False before init, so callers can test a method name without checking init themselves.
     */
    public boolean isSupport(String methodName) {
        return userPlugin != null && userPlugin.isSupportMethod(methodName);
    }

    public void login() {
        if (userPlugin != null) {
            userPlugin.login();
        }
    }

    public void logout() {
        if (userPlugin != null) {
            userPlugin.logout();
        }
    }

    public void exit() {
        if (userPlugin != null) {
            userPlugin.exit();
        }
    }

    public void showAccountCenter() {
        if (userPlugin != null) {
            // The null check runs on the calling thread; the field is read again inside the
            // Runnable when it runs.
            U8SDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    userPlugin.showAccountCenter();
                }
            });
        }
    }

    public void showShareUI() {
        if (userPlugin != null) {
            U8SDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    userPlugin.showShareUI();
                }
            });
        }
    }

    public void submitExtraData(UserExtraData extraData) {
        if (userPlugin != null) {
            userPlugin.submitExtraData(extraData);
        }
    }
}
