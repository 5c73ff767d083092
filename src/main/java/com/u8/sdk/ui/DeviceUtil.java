package com.u8.sdk.ui;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.u8.sdk.util.FileUtil;
import com.u8.sdk.utils.EncryptUtils;

/**
 * The device id used for guest logins: an MD5 (32 hex characters) made once and kept under FileUtil's
 * "device" entry, followed by the counter that U8LoginActivity adds for each new guest.
 */
public class DeviceUtil {

    public static String getMD5UniqueId(Context context) {
        String id = FileUtil.read("device");
        if (TextUtils.isEmpty(id)) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            id = EncryptUtils.md5(androidId + Build.MANUFACTURER + Build.MODEL + Build.FINGERPRINT);
            FileUtil.save(id, "device");
        }
        return id;
    }
}
