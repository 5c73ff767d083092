/*
 * Passes each application lifecycle event to U8SDK. It sets up MultiDex and logging before the
 * SDK's first callback, and it releases logging on terminate.
 */
package com.u8.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;

import com.u8.sdk.log.Log;

/**
 * 功能：自定义Application,
 * ***** 使用SDK需修改Manifest文件的Application的Name
 * ***** 注意：请勿在该类中执行耗时方法（可在方法中开启异步线程执行），因为会影响启动速度
 */
public class U8Application extends Application {

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed first so that classes in secondary dex files can load; Log is then
        // initialized before U8SDK receives its callback.
        MultiDex.install(this);
        Log.init(base);
        U8SDK.getInstance().onAppAttachBaseContext(this, base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        U8SDK.getInstance().onAppConfigurationChanged(this, newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        U8SDK.getInstance().onAppCreate(this);

    }

    @Override
    public void onTerminate() {
        U8SDK.getInstance().onTerminate();
        // The SDK is notified before Log.destroy, so its shutdown still runs while logging is
        // active.
        Log.destroy();
    }
}
