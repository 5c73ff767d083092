// Stand-in for the Kakao SDK's Utility: the app's package info, null when it can't be had with
// what the flags ask for (signatures).
package com.kakao.util.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class Utility {
    public static PackageInfo getPackageInfo(Context context, int flags) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
            if ((flags & PackageManager.GET_SIGNATURES) != 0 && info.signatures == null) {
                return null;
            }
            return info;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
