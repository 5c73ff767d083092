package com.u8.sdk;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Application hooks of a plugin, called by U8SDK from U8Application.
 */
public interface IApplicationListener {

    public void onProxyCreate();

    public void onProxyAttachBaseContext(Context base);

    public void onProxyConfigurationChanged(Configuration newConfig);

    public void onTerminate();
}
