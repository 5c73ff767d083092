// Stand-in for the Kakao SDK's Logger.
package com.kakao.util.helper.log;

import android.util.Log;

public class Logger {
    public static int e(String message) {
        return Log.e("Kakao", message);
    }
}
