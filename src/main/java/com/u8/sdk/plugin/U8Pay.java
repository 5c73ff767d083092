package com.u8.sdk.plugin;

import com.u8.sdk.MainSDK;
import com.u8.sdk.PayParams;

/**
 * The game's entry to paying: the pay side (MainSDK) offers the configured pay ways.
 */
public class U8Pay {

    private static U8Pay instance;

    private U8Pay() {
    }

    public static U8Pay getInstance() {
        if (instance == null) {
            instance = new U8Pay();
        }
        return instance;
    }

    public void pay(PayParams params) {
        MainSDK.getInstance().pay(params);
    }
}
