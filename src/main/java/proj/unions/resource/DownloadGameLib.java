/*
 * Downloads a library archive named by soUrl into a temporary file, extracts the archive's first
 * entry into the system path and records the new library version. run() first reads
 * needUpdate_lib; when no update is needed it goes straight to the CODE_NEXT callback with the
 * original JSON. While the download and extraction run, a static timer thread started through
 * setTimer() posts the current status text with loading dots every 400 ms. A second thread raises
 * isChange for the speed counters. Both are stopped before the callback, or before the error
 * dialog when the download or extraction fails.
 */
package proj.unions.resource;

import android.accounts.NetworkErrorException;
import android.app.Activity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import proj.unions.general.L;
import proj.unions.general.OnMyCallBack;
import proj.unions.general.SuperTools;
import proj.unions.general.Text;

public class DownloadGameLib implements Runnable,RMConstDefine{
	private Activity mActivity = null;
	private OnMyCallBack mOnMyCallBack = null;
	private String mSOUrl = null ;
	private String mSoTempPath = null;
	private String mSoPath = null;
	private int mNewestVersion_lib = -1 ;
	private long lastSpeed = 0 ;
	private long trunkSize = 0 ;
	private boolean isChange = false ;
	private boolean isEndTimer = false ;
	private int mCode = -1 ;
	private static final int DOWNLOAD_STATUS_NONE = 0;
	private static final int DOWNLOAD_STATUS_SUCCESSFUL = 1;
	private static final int DOWNLOAD_STATUS_FAILURE_IO = -1;
	private static final int DOWNLOAD_STATUS_FAILURE_NET = -2;
	/**
	 * Static and shared by all instances; null means no timer exists yet or the last one has been
	 * asked to stop.
	 */
	private static Thread mTimerThread = null ;
	/**
	 * Text the timer thread posts on each tick; each setTimer() call replaces it, so the running
	 * thread picks up the new text without restarting.
	 */
	private static String mTimerString = null ;
	private int mNeedDownloadCount = -1 ;
	private int mCountFile = -1 ;
	private JSONObject mJson = null ;
	public DownloadGameLib(Activity activity, OnMyCallBack onMyCallBack,JSONObject json){
		this.mActivity = activity;
		this.mOnMyCallBack = onMyCallBack;
		this.mJson = json ;
		try {
			this.mSOUrl = json.getString("soUrl");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		lastSpeed = 0 ;
		trunkSize = 0 ;
		isChange = false ;
		isEndTimer = false ;
		try {
			mNewestVersion_lib = this.mJson.getInt("newestVersion_lib");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The temp file keeps the URL's last path segment, so "a/b/core.zip" gives "core.zip"; a
		// URL without '/' is used whole, since lastIndexOf returns -1.
		String soName = mSOUrl.substring(mSOUrl.lastIndexOf("/") + 1);
		mSoTempPath = SuperTools.getInstance().getDownloadLibPath() + soName;
		
		mSoPath = SuperTools.getInstance().getSystemPath();
	}
	
	/**
	 * A missing or non-boolean needUpdate_lib counts as no update needed.
	 */
	private boolean check() {
		boolean isDown = false;
		try {
			isDown = mJson.getBoolean("needUpdate_lib");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return isDown;
	}
	
	private int downloadFile(String urlString,String filenameString) {
		// The library download is given 15% of mImageTotalLength. With a total of 1000 and a
		// starting percent of 0.2, a half-finished file gives 0.5*150/1000+0.2 = 0.275.
		float allLength = ResManager.mImageTotalLength * 0.15f;
        float totalSize = ResManager.mCountPercent ;
        
		try {
			int count = -1;
	        int totalSizing = 0 ;
	        count = 0;
	        int statusCode = -1 ;
			byte buffer[] = new byte[2048];
			
			HttpGet get = new HttpGet(urlString);
			HttpResponse response = new DefaultHttpClient().execute(get);
			long fileFullSize = response.getEntity().getContentLength();
			StatusLine sl = response.getStatusLine();
			statusCode = sl.getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				InputStream ips = response.getEntity().getContent();
				
				File fileout = new File(filenameString);
				if (fileout.exists())
					fileout.delete();
				if (!fileout.getParentFile().exists())
					fileout.getParentFile().mkdirs();
				fileout.createNewFile();
				FileOutputStream fileOutputStream = new FileOutputStream(fileout);

				try {
					while (true) {
						try {
							
							count = ips.read(buffer);
							totalSizing += count ;
							trunkSize+=count ;
							if(isChange){
								isChange = false ;
								lastSpeed = trunkSize/1024 ;
								trunkSize = 0 ;
							}
							
							ResManager.mCountPercent = (float)totalSizing / fileFullSize * allLength/ResManager.mImageTotalLength+totalSize;
							
						} catch (IOException e) {
							// a failed read ends the download as an IO failure
							new NetworkErrorException(e).printStackTrace();
							throw e;
						}
						if (count > 0) {
							fileOutputStream.write(buffer, 0, count);
						}
						fileOutputStream.flush();
						if (count == -1)
							break;
					}
				} finally {
					fileOutputStream.close();
				}
				return DOWNLOAD_STATUS_SUCCESSFUL;
			} else {
				mCode = statusCode ;
				return DOWNLOAD_STATUS_NONE;
			}
		} catch (ClientProtocolException e) {
			
			L.d("download:"+e.getMessage());
			
			return DOWNLOAD_STATUS_FAILURE_NET;
		} catch (IOException e) {
			L.d("download:"+e.getMessage());
			return DOWNLOAD_STATUS_FAILURE_IO;
		}
	}
	
	@SuppressWarnings("deprecation")
	private void setTimer(final boolean open, String string){
		mTimerString = string ;
		// 如果定时未开始,则创建一个定时器线程
		if (mTimerThread == null) {
			mTimerThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// 定时器线程除非被关闭,其他任何时候都不应该停止
					while ( !Thread.currentThread().getName().equals("Over")) {
						try {
							Thread.sleep(400);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						String text = mTimerString ;
						// An empty text is posted as is, without dots.
						if(!mTimerString.equals("")){
							text += SuperTools.getInstance().getLoadingDots(false);
						}
						mOnMyCallBack.onReceive(text,CODE_PROGRESS,null) ;
					}
					L.d("===== end DownloadGameLib Timer");
				}
			});
		}
		// 创建后,定时器要打开
		if (open && mTimerThread != null) {
			SuperTools.getInstance().getLoadingDots(true);
			if (!mTimerThread.isAlive()) {
				mTimerThread.start();
			}
		}

		// 定时器线程及时关闭
		if (!open && mTimerThread != null) {
			mTimerThread.setName("Over");
			mTimerThread = null;
		}
	}
	
	private void startTimer(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while(true){
						if(!isEndTimer){
							isChange = true ;
							Thread.sleep(400);
						}else{
							break ;
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Extracts only the first entry of the archive. It writes the entry to its name plus "_tp" and
	 * renames it afterwards, so the final file appears only after a full write. outPathString is
	 * joined without a separator, so it must end with one. Returns false for an empty archive, an
	 * entry that resolves outside the output directory, or any I/O error.
	 */
	public static boolean unzipFile(String zipFileString, String outPathString) {
		try {
			FileInputStream f = new FileInputStream(zipFileString);
			try {
				ZipInputStream inZip = new ZipInputStream(f);
				ZipEntry zipEntry=inZip.getNextEntry();
				
				if (zipEntry == null || !isInsideOutPath(outPathString, zipEntry.getName())) {
					inZip.close();
					return false;
				}
				String szName = outPathString+zipEntry.getName();
				String temp = outPathString+zipEntry.getName()+"_tp";
				File fe = new File(temp);
				if(fe.exists())
					fe.delete();
				byte[] buffer = new byte[1024 * 10];
				int length = -1;
				try {
					FileOutputStream out = new FileOutputStream(temp) ;
					while((length = inZip.read(buffer)) != -1){
						out.write(buffer, 0, length);
						out.flush();
					}
					out.close();
					inZip.close();
					File file = new File(temp);
					file.renameTo(new File(szName));
					return true ;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	private static boolean isInsideOutPath(String outPathString, String entryName) throws IOException {
		// Appending "_" and taking the parent yields the directory itself. For example, "/d/lib/"
		// gives "/d/lib", which becomes "/d/lib/" after the separator is added.
		File dir = new File(outPathString + "_").getAbsoluteFile().getParentFile();
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator))
			base += File.separator;
		String target = new File(outPathString + entryName + "_tp").getCanonicalPath();
		// Entry "../a.so" with output "/d/lib/" resolves to "/d/a.so_tp", which does not start
		// with "/d/lib/", so it is rejected.
		return target.startsWith(base);
	}
	

	@Override
	public void run() {
		String tip = "" ;
		if(mActivity==null||mOnMyCallBack==null){
			if(mOnMyCallBack!=null)
				mOnMyCallBack.onReceive("error",0,null) ;
		}else{
			boolean needDown = check() ;
			if(needDown){
				tip = Text.getKey("Net_DownloadLib")+":"+mNewestVersion_lib+".lib";
				setTimer(true, tip);
				int status = downloadFile(mSOUrl, mSoTempPath);
				tip = Text.getKey("Net_UnZipLib");
				setTimer(true, tip);
				L.d("\u5bee\ufffd\u6fee\u5b2d\u0412\u9358\u5a97ib\u93c2\u56e6\u6b22");
				// Short-circuit: the archive is extracted only after a successful download.
				boolean isSuccess = status == DOWNLOAD_STATUS_SUCCESSFUL && unzipFile(mSoTempPath, mSoPath) ;
				if(isSuccess){
					// The temp archive is removed, and the new version stored, only after a
					// successful extraction.
					SuperTools.deleteFile(new File(mSoTempPath));
					SuperTools.getInstance().writeLocalFile("clientVersion_lib", ""+mNewestVersion_lib);
					L.d("\u7459\uff45\u5e07lib\u93b4\u612c\u59db");
				}else{
					L.d("\u7459\uff45\u5e07lib\u6fb6\u8fab\u89e6");
					setTimer(false, "");
					isEndTimer = true ;
					// A successful download status here means extraction failed, which picks the
					// extraction error text instead of the download one.
					SuperTools.getInstance().showErrorDialog(Text.getKey("Net"), Text.getKey(status == DOWNLOAD_STATUS_SUCCESSFUL
							? "Local_CallManager_ErrorResU" : "Net_CallManager_ErrorResD"));
					return;
				}
			}
			// Reached when no update was needed or the update finished; both timers are stopped
			// before the JSON is handed on.
			setTimer(false, "");
			isEndTimer = true ;
			mOnMyCallBack.onReceive("yes",CODE_NEXT,mJson) ;
		}
	}

}
