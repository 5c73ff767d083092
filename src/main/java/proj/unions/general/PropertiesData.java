/*
 * Lazily created shared reader for the config.properties asset, loaded from the current activity's
 * assets on first use. Properties.load reads its input as ISO-8859-1, so each lookup turns the
 * value back into ISO-8859-1 bytes and decodes them as UTF-8. This keeps UTF-8 text in the file
 * intact.
 */
package proj.unions.general;

import android.app.Activity;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Properties;

public class PropertiesData {
    private static PropertiesData mPropertiesData = null;
    private Properties mProperties = null;

    public PropertiesData() {
        Activity a = SuperTools.getInstance().getCurActivity();
        try {
            // mProperties is assigned only after the asset opens, and a failure here is only
            // printed.
            InputStream inputStream = a.getAssets().open("config.properties");
            mProperties = new Properties();
            mProperties.load(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Not synchronized. The first caller builds the instance, which needs SuperTools to already
     * have a current activity.
     */
    public static PropertiesData getInstance() {
        if (mPropertiesData == null)
            mPropertiesData = new PropertiesData();
        return mPropertiesData;
    }

    /**
     * A missing key gives null, which parseBoolean treats as false; only "true", in any letter
     * case, gives true.
     */
    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key));
    }

    public Integer getInteger(String key) {
        String s = mProperties.getProperty(key);
        // A missing key returns null; a non-numeric value throws NumberFormatException.
        return (s == null) ? null : Integer.parseInt(s);
    }

    public String getString(String key) {
        String s;
        if (mProperties.getProperty(key) == null)
            return null;
        try {
            // For example, one CJK character stored as three UTF-8 bytes loads as three Latin-1
            // chars; encoding those back to bytes and decoding them as UTF-8 restores the single
            // character.
            s = new String(mProperties.getProperty(key).getBytes(
                    "ISO-8859-1"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            s = mProperties.getProperty(key);
        }
        return s;
    }

    public String getString(String key, Object... args) {
        String s;
        try {
            s = new String(mProperties.getProperty(key).getBytes(
                    "ISO-8859-1"), "UTF-8");
            // Placeholders such as {0} and {1} are filled by args in order, so "x={0}" with 5
            // gives "x=5".
            s = MessageFormat.format(s, args);
        } catch (UnsupportedEncodingException e) {
            s = mProperties.getProperty(key);
        }
        return s;
    }

    /**
     * Static shortcut that decodes the same way as getString, through the shared instance.
     */
    public static String getKey(String key) {
        String s;
        try {
            s = new String(getInstance().mProperties.getProperty(key).getBytes(
                    "ISO-8859-1"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            s = getInstance().mProperties.getProperty(key);
        }
        return s;
    }
}
