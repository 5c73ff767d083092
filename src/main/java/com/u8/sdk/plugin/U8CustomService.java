/*
 * A lazily created singleton that holds one customer-service plugin, made by init and used by
 * show; show before init does nothing.
 */
package com.u8.sdk.plugin;

import android.app.Activity;

import com.u8.sdk.DeskCustomService;
import com.u8.sdk.ICustomService;

/**
 * Entry to the customer-service plugin (DeskCustomService).
 */
public class U8CustomService {

    private static U8CustomService instance;

    private ICustomService servicePlugin;

    private U8CustomService() {
    }

    public static U8CustomService getInstance() {
        if (instance == null) {
            instance = new U8CustomService();
        }
        return instance;
    }

    /** Called by U8SDK.init once the activity is stored. */
    public void init(Activity activity) {
        // Each init call replaces the plugin with a new one bound to that activity.
        servicePlugin = new DeskCustomService(activity);
    }

    public void show() {
        if (servicePlugin != null) {
            servicePlugin.show();
        }
    }
}
