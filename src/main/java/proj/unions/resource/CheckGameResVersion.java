/*
 * Runs on a worker thread to decide whether the native library and the resource package need
 * updating. run first installs a bundled native library from a versioned asset zip when the
 * library is missing or older than the stored version, and seeds the stored resource version from
 * a res asset name. check then queries the update server, parse reads the XML reply into a
 * JSONObject, and compare sets needUpdate_lib and needUpdate_res against the stored versions. The
 * stored files clientVersion_lib and clientVersion_res are the state shared by these steps, and
 * results reach the caller through the OnMyCallBack.
 */
package proj.unions.resource;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import proj.unions.cppmanager.CPPManager;
import proj.unions.general.L;
import proj.unions.general.OnMyCallBack;
import proj.unions.general.PropertiesData;
import proj.unions.general.SuperTools;

public class CheckGameResVersion implements Runnable, RMConstDefine
{
	private Activity mActivity = null;
	private OnMyCallBack mOnMyCallBack = null;

	/**
	 * Path of versions.txt in the download resource directory; because it is static, each new
	 * instance overwrites it for every instance.
	 */
	private static String MD5FileName = null;

	public CheckGameResVersion(Activity activity, OnMyCallBack onMyCallBack, JSONObject jobj)
	{
		mActivity = activity;
		mOnMyCallBack = onMyCallBack;
		MD5FileName = SuperTools.getInstance().getDownloadResPath() + "versions.txt";
	}

	private void check()
	{
		//区分渠道信息
		String httpUrlPrefix = PropertiesData.getInstance().getString("HOST_URL");
		String curVersion = SuperTools.getInstance().getVersionCode();
		String channelId = PropertiesData.getInstance().getString("UNION_ID");

		//使用版本号来进行升级校验
		String curClientVersion_lib = SuperTools.getInstance().readLocalFile("clientVersion_lib");
		String curClientVersion_res = SuperTools.getInstance().readLocalFile("clientVersion_res");

		// An empty stored version is sent to the server as -1, whereas compare substitutes
		// 1509161500 for the same case.
		if(curClientVersion_lib.equals(""))
		{
			curClientVersion_lib = "-1";
		}

		if(curClientVersion_res.equals(""))
		{
			curClientVersion_res = "-1";
		}

		// The property receives the host prefix, the stored lib and res versions and the channel
		// id as arguments, in that order.
		String httpUrl = PropertiesData.getInstance().getString("CHECK_RES_URL", httpUrlPrefix, curClientVersion_lib, curClientVersion_res, channelId);
		
		int resCode = -1;
		try 
		{
			HttpGet httpRequest = new HttpGet(httpUrl);  
			HttpClient httpclient = new DefaultHttpClient(); 
			HttpResponse response = httpclient.execute(httpRequest);
			resCode = response.getStatusLine().getStatusCode();
			if (resCode == HttpStatus.SC_OK)
			{
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				
				try
				{
					parse(is);//分析xml文件，获得版本信息
					// A successful parse hands off to compare, which issues the callback, so
					// returning here skips the fallback below.
					return;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		} 
		catch (ClientProtocolException e) 
		{
			e.printStackTrace();
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}

		L.d("\u7f03\u6220\u7cb6\u6769\u70b4\u5e34\u5bee\u509a\u7236\u951b\u5c83\ue1ec\u9471\u65c2\u90f4\u7ee0\uff04\u608a\u935b\ufffd! Error:" + resCode);

		// Reached on a non-200 status, on a network error or when parse throws; resCode stays -1
		// when the request itself threw.
		mOnMyCallBack.onReceive("yes", -1, null);
	}

	private void checkAssetsLibAndRes() throws IOException,
			PackageManager.NameNotFoundException {

		ApplicationInfo info = mActivity.getPackageManager().getApplicationInfo(
				mActivity.getPackageName(), PackageManager.GET_META_DATA);
		Bundle metaData = info.metaData;

		String systemPath = SuperTools.getInstance().getSystemPath();

		String curClientVersion_lib = SuperTools.getInstance().readLocalFile("clientVersion_lib");

		// A stored value that getStringType does not classify as type 0 is discarded, so the
		// default version below applies.
		if (SuperTools.getStringType(curClientVersion_lib) != 0)
		{
			curClientVersion_lib = "";
		}

		int curClientVersionCode_lib = curClientVersion_lib.equals("") ? 1509161500 : Integer.valueOf(curClientVersion_lib);
		String libName = systemPath + "lib" + metaData.getString("android.app.lib_name") + ".so";

		// No.1, 拷贝assets目录下的共享库到手机内,由配置的内容决定
		{
			L.d("=======curClientVersion_lib:" + curClientVersionCode_lib);

			for (String fileName : mActivity.getAssets().list("")) 
			{
				// Only asset names of exactly 13 characters, lib plus a 10-character suffix, count
				// as library packages; that suffix is the version recorded in clientVersion_lib.
				if (fileName.startsWith("lib") && fileName.length() == 3 + 10)
				{
					L.d("=======what the fuck lib? fileName:" + fileName);
					// When the .so file is absent, the bundled zip is installed whatever its
					// version, and the suffix is recorded without the numeric check used in the
					// other branch.
					if (!SuperTools.getInstance().isExistFile(libName))	
					{
						String version_lib = fileName.substring(3);

						String assetLibName = fileName + "/" + "lib" + metaData.getString("android.app.lib_name") + ".zip";
						
						// The version is stored only when extraction reports success, so a failed
						// unzip leaves the old number in place.
						if(unzipFile(mActivity.getAssets().open(assetLibName), SuperTools.getInstance().getSystemPath()))
						{
							SuperTools.getInstance().writeLocalFile("clientVersion_lib", version_lib + "");
						}
					}
					else
					{
						String version_lib = fileName.substring(3);

						if (SuperTools.getStringType(version_lib) == 0)
						{
							// Installs only a newer bundle: a stored 1600000000 against an asset
							// suffix of 1600000001 unzips and records the new number, while equal
							// numbers do nothing.
							if(curClientVersionCode_lib < Integer.valueOf(version_lib))
							{
								String assetLibName = fileName + "/" + "lib" + metaData.getString("android.app.lib_name") + ".zip";
								
								if(unzipFile(mActivity.getAssets().open(assetLibName), SuperTools.getInstance().getSystemPath()))
								{
									SuperTools.getInstance().writeLocalFile("clientVersion_lib", version_lib + "");
								}
							}
						}
					}
				}
				else if(fileName.startsWith("res"))
				{
					L.d("=======what the fuck res? fileName:" + fileName);
					String version_res = fileName.substring(3);

					String curClientVersion_res = SuperTools.getInstance().readLocalFile("clientVersion_res");
					// A res asset only seeds the resource version when none is stored; an existing
					// value is not overwritten here.
					if(curClientVersion_res.equals(""))
					{
						SuperTools.getInstance().writeLocalFile("clientVersion_res", version_res);
					}
				}
			}
		}
	}

	private void compare(final JSONObject jobj)
	{
		try
		{
			// If the reply lacks cdnUrl, soUrl or needUpdate, the callback gets yes with code 0
			// and the partial object, and no version comparison happens; the value of needUpdate
			// itself is not consulted.
			if (jobj.isNull("cdnUrl") || jobj.isNull("soUrl") || jobj.isNull("needUpdate"))
			{
				mOnMyCallBack.onReceive("yes", 0, jobj);
				return;
			}

			int curClientVersionCode_lib;
			int curClientVersionCode_res;
			
			int serverVersionCode_lib = 0;
			int serverVersionCode_res = 0;

			{
				String curClientVersion_lib = SuperTools.getInstance().readLocalFile("clientVersion_lib");
				String curClientVersion_res = SuperTools.getInstance().readLocalFile("clientVersion_res");

				if (SuperTools.getStringType(curClientVersion_lib) != 0)
				{
					curClientVersion_lib = "";
				}

				if (SuperTools.getStringType(curClientVersion_res) != 0)
				{
					curClientVersion_res = "";
				}

				curClientVersionCode_lib = curClientVersion_lib.equals("") ? 1509161500 : Integer.valueOf(curClientVersion_lib);
				curClientVersionCode_res = curClientVersion_res.equals("") ? 1509161500 : Integer.valueOf(curClientVersion_res);
				
				// optInt yields 0 when the reply had no newestVersion, so a missing server version
				// never marks an update as needed.
				serverVersionCode_lib = jobj.optInt("newestVersion_lib");
				serverVersionCode_res = jobj.optInt("newestVersion_res");
			}

			// Example: stored lib 1600000000 and server lib 1600000001 give needUpdate_lib true;
			// an empty stored res defaults to 1509161500, which against a server res of 1500000000
			// gives false.
			jobj.put("needUpdate_lib", curClientVersionCode_lib < serverVersionCode_lib);
			jobj.put("needUpdate_res", curClientVersionCode_res < serverVersionCode_res);

			if (!jobj.getBoolean("needUpdate_lib") && !jobj.getBoolean("needUpdate_res")) //not update
			{
				// The no-update result is delivered on the calling worker thread, while the update
				// result below is posted to the UI thread.
				mOnMyCallBack.onReceive("no", -1, jobj);
			}
			else//need update
			{
				mActivity.runOnUiThread(new Runnable()
				{
					@Override
					public void run() 
					{
						mOnMyCallBack.onReceive("yes", CODE_NEXT, jobj);
				    }
				});
			}
		}
		catch (JSONException e)
		{
			// A JSON failure here ends without any callback.
			e.printStackTrace();
		}
	}

	private void parse(InputStream is) throws Exception
	{
		byte[] buffer = new byte[1024];
		int len = -1;
		// The whole response body is buffered first, so the XML parser reads from memory.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		while((len = is.read(buffer)) != -1)
		{
			baos.write(buffer, 0, len);
		}
		byte[] data = baos.toByteArray();
		InputStream inputStream = new ByteArrayInputStream(data);
		
		JSONObject jsonObj = new JSONObject();

		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(inputStream, "UTF-8");

		int eventtype = parser.getEventType();
		while(eventtype != XmlPullParser.END_DOCUMENT)
		{
			switch (eventtype)
			{
				case XmlPullParser.START_TAG:
					if(parser.getName().equals("update"))
					{
						int count = parser.getAttributeCount();
						for (int i = 0; i < count; i++)
						{
							String name = parser.getAttributeName(i);
							String value = parser.getAttributeValue(i).trim();
							
							if (name.equals("newestVersion"))
							{
								// The attribute holds the lib and res versions separated by a
								// comma, e.g. 1600000001,1600000002; fewer than two parts or
								// non-numeric parts throw, and check catches that and falls back
								// to its default callback.
								String[] versionCodeInfo = value.split(",");
								jsonObj.put("newestVersion_lib", Integer.valueOf(versionCodeInfo[0]));
								jsonObj.put("newestVersion_res", Integer.valueOf(versionCodeInfo[1]));
							}
							else if(name.equals("clientVersion"))
							{
							}
							else if (name.equals("needUpdate"))
							{
								jsonObj.put("needUpdate", Boolean.valueOf(value));
							}
							else if (name.equals("cdn"))
							{
								jsonObj.put("cdnUrl", value);
							}
						}
					}
					else if (parser.getName().equals("file"))
					{
						int count = parser.getAttributeCount();
						for (int i = 0; i < count; i++) 
						{
							String name = parser.getAttributeName(i);
							String value = parser.getAttributeValue(i).trim();
							if (name.equals("type"))
							{
								if(value.equals("apk") || value.equals("lib"))
								{
								}
								else if(value.equals("res"))
								{
									
								}
							}
							else if (name.equals("url"))
							{
								// Each file tag overwrites soUrl, so the last one in the reply
								// wins.
								jsonObj.put("soUrl", value);
							}
							else if (name.equals("dmp"))
							{
							}
							else if (name.equals("ver"))
							{
								
							}
						}
					}
					//增加安卓单独检查资源的tag接收
					else if(parser.getName().equals("andcheck"))
					{
						int count = parser.getAttributeCount();
						for (int i = 0; i < count; i++) 
						{
							String name = parser.getAttributeName(i);
							String value = parser.getAttributeValue(i).trim();
							if (name.equals("type"))
							{
								// Sets a static field on CPPManager directly, outside the JSON
								// object passed to compare.
								CPPManager.resType = value;
							}
						}
					}
					
					break;
				case XmlPullParser.END_TAG:
					break;
				default:
					break;
			}
			eventtype = parser.next();
		}

		//取本地版本信息，并与服务器的进行比较
		compare(jsonObj);
	}

	/**
	 * Extracts only the first zip entry. It writes the entry to a _tp temporary file under
	 * unzipFilePath and renames that to the entry name after the stream is closed, so a partial
	 * copy never sits under the final name. The entry name is appended directly to unzipFilePath.
	 * Returns true once the copy and rename call complete, and false when an IOException occurs.
	 */
	public static boolean unzipFile(InputStream inputStream, String unzipFilePath)
	{
		try 
		{
			ZipInputStream zin = new ZipInputStream(inputStream);
			ZipEntry zipEntry = zin.getNextEntry();
			String otherFileName = unzipFilePath + zipEntry.getName();
			
			String fileName = unzipFilePath + zipEntry.getName() + "_tp";
			File file = new File(fileName);
			
			if (file.exists())
			{
				file.delete();
			}

			OutputStream out = null;
			byte[] buffer = new byte[1024*10];
			try 
			{
				out = new FileOutputStream(fileName);
				int len = -1;
				while ((len = zin.read(buffer)) != -1)
				{
					out.write(buffer, 0, len);
					out.flush();
				}
				out.close();

				File f = new File(fileName);
				File of = new File(otherFileName);
				f.renameTo(of);
				return true;
			}
			catch (FileNotFoundException e) 
			{
				e.printStackTrace();
			}
			finally
			{
				if (out != null)
					out.close();
				zin.close();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void run()
	{
		if (mActivity == null || mOnMyCallBack == null)
		{
			mOnMyCallBack.onReceive("error", 0, null);
			return;
		}
		
		// Asset installation runs before check so the lib and res versions it writes are the ones
		// sent to the server; its exceptions are only logged, and check still runs.
		try 
		{
			checkAssetsLibAndRes();
		} 
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		check();
	}
}
