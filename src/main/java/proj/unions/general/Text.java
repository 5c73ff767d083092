/*
 * Loads a localized string table once and serves lookups from it. The first getInstance call
 * builds the singleton from the current activity's assets, choosing "<language>.properties" by the
 * LOCAL_LANGUAGE setting. Every getter then reads that shared Properties object and re-decodes
 * each raw value from ISO-8859-1 bytes to UTF-8.
 */
package proj.unions.general;

import android.app.Activity;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Properties;

public class Text {
	private static Text mInstance = null;
	private Properties properties = null;
	
	public Text() {
		Activity activity = SuperTools.getInstance().getCurActivity();
		
		try {
			String language = PropertiesData.getInstance().getString("LOCAL_LANGUAGE");
			// A missing or empty LOCAL_LANGUAGE falls back to "zh", so the asset read is
			// "zh.properties".
			if(language == null || language.equals(""))
				language = "zh";
			
			InputStream input = activity.getAssets().open(language + ".properties");
			properties = new Properties();
			properties.load(input);
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static Text getInstance() {
		// Created on first use; later calls reuse the same table without rereading assets.
		if(mInstance == null)
			mInstance = new Text();
		
		return mInstance;
	}
	
	// Properties are loaded as ISO-8859-1, so the raw bytes are re-decoded as UTF-8
	public static String getKey(String key) {
		String text = "";
		
		try {
			text = new String(Text.getInstance().properties.getProperty(key).getBytes("ISO-8859-1"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			text = Text.getInstance().properties.getProperty(key);
		}
		
		return text;
	}
	
	public boolean getBoolean(String key) {
		// parseBoolean yields true only for "true" in any letter case; anything else gives false.
		return Boolean.parseBoolean(getString(key));
	}
	
	public Integer getInteger(String key) {
		String value = properties.getProperty(key);
		// Unlike the string getters, a missing key gives null here, and the value is parsed
		// without re-decoding.
		return value == null ? null : Integer.parseInt(value);
	}
	
	public String getString(String key) {
		String text = "";
		
		try {
			text = new String(properties.getProperty(key).getBytes("ISO-8859-1"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			text = properties.getProperty(key);
		}
		
		return text;
	}
	
	public String getString(String key, Object... args) {
		String text = "";
		
		try {
			// Placeholders such as {0} in the decoded pattern are filled from args in order, e.g.
			// "Lv {0}" with 5 gives "Lv 5".
			text = MessageFormat.format(new String(properties.getProperty(key).getBytes("ISO-8859-1"), "UTF-8"), args);
		} catch (UnsupportedEncodingException e) {
			text = properties.getProperty(key);
		}
		
		return text;
	}
}
