package com.u8.sdk;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * The publisher SDK's settings, read from the asset sdk_params.properties.
 */
public class SDKParams {

    public static final String FILE_NAME = "sdk_params.properties";

    private Properties configs = new Properties();

    public SDKParams(Context context) {
        try {
            InputStream in = context.getAssets().open(FILE_NAME);
            try {
                configs.load(new InputStreamReader(in, "UTF-8"));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The value of the key, or null when it is not configured. */
    public String getString(String key) {
        return configs.getProperty(key);
    }

    /** True only when the key is configured as "true". */
    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key));
    }
}
