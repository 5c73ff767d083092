/*
 * Asks the update server whether a newer APK must be installed and reports the answer through the
 * callback. run guards against missing inputs, then check deletes any APK saved for the current
 * version, sends a GET to the configured check URL and hands a 200 body to parse. parse
 * pull-parses the XML into a JSONObject of version fields and the APK url, and compare picks
 * CODE_NEXT or 0 for the callback. Network or parse failures end in an error dialog instead of a
 * callback.
 */
package proj.unions.resource;

import android.app.Activity;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import proj.unions.general.OnMyCallBack;
import proj.unions.general.PropertiesData;
import proj.unions.general.SuperTools;
import proj.unions.general.Text;

public class CheckAPKVersion implements Runnable, RMConstDefine {
	private Activity mActivity = null;
	private OnMyCallBack mOnMyCallBack = null;

	public CheckAPKVersion(Activity activity, OnMyCallBack onMyCallBack) {
		mActivity = activity;
		mOnMyCallBack = onMyCallBack;
	}

	private void check() {
		// Path of an APK saved under the running version code, e.g. version "12" gives the install
		// directory plus "12.apk"; it is deleted before each check.
		String installPath = SuperTools.getInstance().getInstallAPKPath() + Integer.valueOf(SuperTools.getInstance().getVersionCode()) + ".apk";
		SuperTools.getInstance().deleteFile(installPath);
		
		String hostUrl = PropertiesData.getInstance().getString("HOST_URL");
		String clientVersion = SuperTools.getInstance().getVersionCode();
		String unionId = PropertiesData.getInstance().getString("UNION_ID");
		// The host, version code and union id are passed as arguments for the CHECK_APK_URL entry.
		String url = PropertiesData.getInstance().getString("CHECK_APK_URL", hostUrl, clientVersion, unionId);

		// Stays -1 when no response arrives, so the dialog then shows "Error:-1".
		int responseCode = -1;
		
		try {
			HttpGet httpGet = new HttpGet(url);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpGet);
			responseCode = httpResponse.getStatusLine().getStatusCode();
			
			if (responseCode == HttpStatus.SC_OK) {
				InputStream inputData = httpResponse.getEntity().getContent();
				try {
					parse(inputData);
					// Only a parse that completes skips the dialog; an exception from parse, such
					// as a non-numeric version attribute, falls through and shows the error with
					// code 200.
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		SuperTools.getInstance().showErrorDialog(Text.getKey("Net"), Text.getKey("Net_CallManager_ErrorNet") + " Error:" + responseCode);
	}
	
	private void compare(final JSONObject json) {
		try {
			// isNull is also true for absent keys; apkUrl exists only if some file tag had a url
			// attribute.
			if(!json.isNull("apkUrl") && !json.isNull("isUpdate")) {
				int clientVersion = Integer.valueOf(SuperTools.getInstance().getVersionCode());
				// optInt gives 0 when the field is missing, so no update is reported then.
				int newestVersion = json.optInt("newestVersion");
				boolean isForceUpdate = json.getBoolean("isUpdate");

				// E.g. client 12, newest 13, isUpdate true gives CODE_NEXT; client 13, or isUpdate
				// false, gives 0.
				if (clientVersion < newestVersion && isForceUpdate) {
					// Only the update case is posted to the UI thread; the 0 results are delivered
					// on the thread running check.
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mOnMyCallBack.onReceive("yes", CODE_NEXT, json);
						}
					});
				} else
					mOnMyCallBack.onReceive("yes", 0, json);
			} else 
				mOnMyCallBack.onReceive("yes", 0, json);
		} catch (JSONException e) {
			// A JSONException here delivers no callback at all.
			e.printStackTrace();
		}
	}
	
	private void parse(InputStream inputData) throws Exception {
		// The whole body is buffered in memory before the XML parser reads it.
		byte[] buffer = new byte[1024];
		int size = 0;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		while ((size = inputData.read(buffer)) != -1) {
			output.write(buffer, 0, size);
		}

		byte[] data = output.toByteArray();
		ByteArrayInputStream input = new ByteArrayInputStream(data);
		
		JSONObject json = new JSONObject();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(input, "UTF-8");
		int type = parser.getEventType();

		while (type != XmlPullParser.END_DOCUMENT) {
			switch (type) {
				case XmlPullParser.START_TAG:
					// Attributes are read from every update tag; a later tag overwrites earlier
					// values because put replaces existing keys.
					if (parser.getName().equals("update")) {
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							String attributeName = parser.getAttributeName(i);
							String attributeValue = parser.getAttributeValue(i).trim();
							
							if(attributeName.equals("newestVersion")) {
								json.put("newestVersion", Integer.valueOf(attributeValue));
							} else if(attributeName.equals("clientVersion")) {
								json.put("clientVersion", Integer.valueOf(attributeValue));
							} else if(attributeName.equals("isUpdate")) {
								json.put("isUpdate", Boolean.valueOf(attributeValue));
							}
						}
					} else if (parser.getName().equals("file")) {
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							String attributeName = parser.getAttributeName(i);
							String attributeValue = parser.getAttributeValue(i).trim();
							
							if(attributeName.equals("type")) {
								if (attributeValue.equals("apk")) {
								} else if (attributeValue.equals("lib")) {
								} else if (attributeValue.equals("res")) {
								}
							} else if(attributeName.equals("url")) {
								// When several file tags carry a url, the last one becomes apkUrl.
								json.put("apkUrl", attributeValue);
							} else if(attributeName.equals("dmp")) {
							} else if(attributeName.equals("ver")) {
							}
						}
					}
				case XmlPullParser.END_TAG:
					if (parser.getName().equals("update")) {
					} else if (parser.getName().equals("file")) {
					}
				default:
					break;
			}

			type = parser.next();
		}
		
		// compare runs once, after the whole document has been read.
		compare(json);
	}

	@Override
	public void run() {
		// Without an activity or callback nothing is checked; the callback, if present, gets
		// "error" with code 0 and null data.
		if (mActivity == null || mOnMyCallBack == null) {
			if (mOnMyCallBack != null)
				mOnMyCallBack.onReceive("error", 0, null);
			return;
		}
		
		check();
	}
}
