/*
 * Gates each SDK log call on one static flag, so nothing reaches logcat before init or after
 * destroy; the methods forward to android.util.Log with the same tag and level.
 */
package com.u8.sdk.log;

import android.content.Context;

/**
 * The SDK's log: android.util.Log between init (U8Application.attachBaseContext) and destroy
 * (U8Application.onTerminate). A null message is logged as "null" instead of throwing.
 */
public class Log {

    /**
     * Starts false, so log calls made before init are dropped.
     */
    private static boolean enable = false;

    /**
     * The context is not used; only the flag changes.
     */
    public static void init(Context context) {
        enable = true;
    }

    public static void destroy() {
        enable = false;
    }

    public static void d(String tag, String msg) {
        if (enable) {
            android.util.Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (enable) {
            android.util.Log.i(tag, String.valueOf(msg));
        }
    }

    /**
     * The throwable's stack trace is logged along with the message.
     */
    public static void w(String tag, String msg, Throwable t) {
        if (enable) {
            android.util.Log.w(tag, String.valueOf(msg), t);
        }
    }

    public static void e(String tag, String msg) {
        if (enable) {
            android.util.Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg, Throwable t) {
        if (enable) {
            android.util.Log.e(tag, String.valueOf(msg), t);
        }
    }
}
