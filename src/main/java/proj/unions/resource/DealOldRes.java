/*
 * Refreshes local data at startup when the app's version code has moved past the one recorded in
 * the ver file under the APK path. check compares the two, and for a newer or unrecorded version
 * it deletes and recreates the APK directory when a data asset exists, records the new version and
 * clears clientVersion_res. checkMusicFile then copies the data/music and data/other asset trees
 * into the APK path, but only when the matching music/ or other/ directory under the download
 * resource path is missing. run performs these steps in order and ends with an empty-status
 * callback.
 */
package proj.unions.resource;

import android.accounts.NetworkErrorException;
import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import proj.unions.general.L;
import proj.unions.general.OnMyCallBack;
import proj.unions.general.SuperTools;

public class DealOldRes implements Runnable, RMConstDefine
{
	private Activity mActivity = null;
	private OnMyCallBack mOnMyCallBack = null;
	private String mVer = "";
	public DealOldRes(Activity activity, OnMyCallBack onMyCallBack)
	{
		mActivity = activity;
		mOnMyCallBack = onMyCallBack;
		mVer = SuperTools.getInstance().getAPKPath() + "ver";
	}

	private void check()
	{
		String localVersion = "";
		try
		{
			// A missing or unreadable ver file leaves localVersion empty, which forces the refresh
			// below.
			localVersion = readVersionCode();
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}
		String curVersion = SuperTools.getInstance().getVersionCode();

		L.d("==========localVersion:" + localVersion);
		L.d("==========curVersion:" + curVersion);
		// Both values are parsed with Integer.valueOf, so each must hold plain digits; e.g. stored
		// 12 with current 13 triggers the refresh, while equal values skip it.
		if (localVersion.equals("") || Integer.valueOf(localVersion) < Integer.valueOf(curVersion))
		{
			//说明manifest配置文件中的android:versionCode改变了，需要重新解包data包，并且更新本地存储的版本号
			//先查看本地是否存在data目录
			boolean isExistAssetDir = false;
			try
			{
				for (String fileName : mActivity.getAssets().list(""))
				{
					if (fileName.equals("data") && fileName.length() == 4)
					{
						isExistAssetDir = true;
						break;
					}
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			if (isExistAssetDir)
			{
				String localAPKPath = SuperTools.getInstance().getAPKPath();

				// The ver file lives inside this directory, so it is removed as well and then
				// rewritten just below.
				SuperTools.getInstance().deleteFile(localAPKPath);
				File file = new File(localAPKPath);
				file.mkdirs();
			}

			try
			{
				writeVersionCode(curVersion);
				// An empty clientVersion_res makes CheckGameResVersion reseed it from the bundled
				// res asset and send -1 for it when checking the server.
				SuperTools.getInstance().writeLocalFile("clientVersion_res", "");//修改apk, 重新解包apk, 将res版本清零，再次检查下载
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	private void checkMusicFile()
	{
		File newFile = null;
		File newFileOther = null;
		boolean noVersionMusic = false;
		boolean noVersionOther = false;
		
		String currentPath = SuperTools.getInstance().getDownloadResPath() + "music/";
		String otherPath = SuperTools.getInstance().getDownloadResPath() + "other/";
		
		try
		{
			newFile = new File(currentPath);
			// Only a newly created directory triggers copying; an existing but empty directory is
			// left as it is.
			if (!newFile.exists())
			{
				newFile.mkdirs();
				noVersionMusic = true;
				L.d("fuck create newFile music success");
			}
			
			newFileOther = new File(otherPath);
			if (!newFileOther.exists())
			{
				newFileOther.mkdirs();
				noVersionOther = true;
				L.d("fuck create newFile other success");
			}

			//无music音乐文件
			if (noVersionMusic || noVersionOther)
			{
				for (String fileName : mActivity.getAssets().list(""))
				{
					if (fileName.equals("data") && fileName.length() == 4)
					{
						L.d("=======what the fuck music? fileName:" + fileName);
						if (noVersionMusic)
						{
							String[] nameList = mActivity.getAssets().list(fileName + "/" + "music");
							traverseFile(fileName + "/" + "music", nameList);
						}

						if (noVersionOther)
						{
							String[] nameList = mActivity.getAssets().list(fileName + "/" + "other");
							traverseFile(fileName + "/" + "other", nameList);
						}
					}
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			L.d("=======checkMusicFile error");
		}
	}

	private void copyFileFromAssets(String assetFilePath, String saveFilePath) throws IOException
	{
		// Any existing target is replaced, and missing parent directories are created before the
		// copy.
		File localFile = new File(saveFilePath);
		if (localFile.exists())
		{
			localFile.delete();
		}
		
		//build parent path
		if (!localFile.getParentFile().exists())
		{
			localFile.getParentFile().mkdirs();
		}
		
		byte[] buffer = new byte[2048];

		InputStream inputStream = null;
		FileOutputStream bos = null;
		int length = 0;
		
		localFile.createNewFile();
		inputStream = mActivity.getAssets().open(assetFilePath);
		try
		{
			if (null != inputStream)
			{
				bos = new FileOutputStream(localFile);
				while(true)
				{
					try
					{
						length = inputStream.read(buffer);
					}
					catch (IOException e)
					{
						// Read failures are logged wrapped in NetworkErrorException, then the
						// original IOException is rethrown to traverseFile.
						new NetworkErrorException(e).printStackTrace();
						throw e;
					}
					// The loop ends only on -1; a zero-length read simply repeats.
					if (length > 0)
						bos.write(buffer, 0, length);
					bos.flush();
					
					if (length == -1)
						break;
				}
			}
		}
		finally
		{
			if (bos != null)
				bos.close();
			inputStream.close();
		}
	}
	private String readVersionCode() throws IOException
	{
		File file = new File(mVer);
		InputStream inputStream = new FileInputStream(file);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		while(true)
		{
			int len = inputStream.read(buffer);
			if (len == -1)
				break;
			baos.write(buffer, 0, len);
		}
		inputStream.close();
		// Bytes are decoded with the platform default charset, the same one getBytes uses in
		// writeVersionCode.
		String ver = baos.toString();
		baos.close();
		return ver;
	}

	private void traverseFile(String name, String[] nameList) throws IOException
	{
		if (nameList == null || nameList.length <= 0)
			return;

		String curFilePath = "";
		String parentDirPath = SuperTools.getInstance().getAPKPath();
		for (String fileName : nameList)
		{
			// Names containing a dot are copied as files; all other names are treated as
			// directories and listed recursively.
			if (fileName.indexOf(".") >= 0)
			{
				try
				{
					curFilePath = name + "/" + fileName;
					// The target mirrors the asset path under the APK path, e.g. data/music/a.mp3
					// goes to getAPKPath() plus data/music/a.mp3.
					copyFileFromAssets(curFilePath, parentDirPath + name + "/" + fileName);
				}
				catch (IOException e)
				{
					// A failed copy is logged and the loop continues, and the log line after the
					// catch is still written for the same file.
					e.printStackTrace();
					L.d("\u93c2\u56e6\u6b22 :" + name + "/" + fileName + "\u93b7\u75af\u7909\u6d93\u5d86\u579a\u9354\ufffd");
				}
				L.d("\u93c2\u56e6\u6b22 :" + name + "/" + fileName + "\u93b7\u75af\u7909\u93b4\u612c\u59db");
			}
			else
			{
				traverseFile(name + "/" + fileName, mActivity.getAssets().list(name + "/" + fileName));
			}
		}
	}

	private void writeVersionCode(String versionCode) throws IOException
	{
		File file = new File(mVer);
		// The old file is deleted first, so the new code fully replaces its previous contents.
		SuperTools.getInstance().deleteFile(mVer);

		file.createNewFile();
		FileOutputStream fos = new FileOutputStream(file);
		try
		{
			byte[] bb = versionCode.getBytes();
			fos.write(bb);
			fos.flush();
		}
		finally
		{
			fos.close();
		}
	}

	@Override
	public void run()
	{
		// check runs before checkMusicFile because it may wipe the APK directory that the copy
		// writes into.
		check(); //检测版本,version, 如果需要更新直接删除本地...
		L.init();
		checkMusicFile();//开始拷贝music目录
		mOnMyCallBack.onReceive("", -1, null);
	}
}
