/*
 * Keeps named text entries as files in a u8sdk folder under the app's files directory; save
 * overwrites an entry whole and read returns it, both as UTF-8. IO errors are printed and
 * swallowed, so a failed read gives "" like an absent entry and a failed save gives the caller no
 * sign.
 */
package com.u8.sdk.util;

import android.content.Context;

import com.u8.sdk.U8SDK;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Small named text entries ("account", "device", one per login type) kept as files under the app's
 * files directory. Saving "" clears an entry; reading an absent entry gives "".
 */
public class FileUtil {

    private static final String DIR = "u8sdk";

    /**
     * Prefers the Application context and falls back to U8SDK's stored context; mkdirs runs on
     * each call and does nothing once the folder exists.
     */
    private static File file(String name) {
        Context context = U8SDK.getInstance().getApplication();
        if (context == null) {
            context = U8SDK.getInstance().getContext();
        }
        File dir = new File(context.getFilesDir(), DIR);
        dir.mkdirs();
        return new File(dir, name);
    }

    public static void save(String content, String name) {
        try {
            // FileOutputStream truncates the file, so saving "" leaves an empty file that read
            // returns as "".
            FileOutputStream out = new FileOutputStream(file(name));
            try {
                out.write(content.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String read(String name) {
        File f = file(name);
        if (!f.exists()) {
            return "";
        }
        try {
            InputStream in = new FileInputStream(f);
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int n;
                while ((n = in.read(buf)) != -1) {
                    bytes.write(buf, 0, n);
                }
                return bytes.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
