/*
 * Downloads an APK update on a background thread and reports the outcome through the callback. The
 * constructor reads the newest version and URL from the JSON and builds the target path from the
 * install directory plus that version. run() resumes with an HTTP Range request when a non-empty
 * file already exists at that path, and otherwise downloads the whole file. A helper thread sets
 * isChange every 500 ms so the read loops can turn bytes counted since the last tick into a speed
 * figure; setting isEndTimer at the end of run() stops it.
 */
package proj.unions.resource;

import android.accounts.NetworkErrorException;
import android.app.Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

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

public class DownloadAPK implements Runnable,RMConstDefine{
	private Activity mActivity = null;
	private OnMyCallBack mOnMyCallBack = null;
	private int mCurClientVersion = -1;
	private int mNewNewestVersion = -1;
	private boolean mNeedUpdate = false;
	private String mAPKUrl = null;
	/**
	 * Static, so every instance shares it and the most recently constructed instance decides which
	 * file run() reads and writes.
	 */
	private static String FileName = null;
	/**
	 * Filled by run() from existingFileLength(): -1 when no file exists, otherwise its size in
	 * bytes and the offset a resumed download starts from.
	 */
	private long mFileCurLength = -1;
	/**
	 * These four fields are shared between the download loop and the timer thread: the timer
	 * raises isChange, and the loop then moves trunkSize into lastSpeed and clears both.
	 */
	private long lastSpeed = 0 ;
	private long trunkSize = 0 ;
	private boolean isChange = false ;
	private boolean isEndTimer = false ;
	/**
	 * HTTP status last seen, appended to every error dialog; it stays -1 if no response was
	 * received.
	 */
	private int mCode = -1 ;
	private static final int DOWNLOAD_STATUS_NONE = 0;
	private static final int DOWNLOAD_STATUS_SUCCESSFUL = 1;
	private static final int DOWNLOAD_STATUS_FAILURE_IO = -1;
	private static final int DOWNLOAD_STATUS_FAILURE_NET = -2;
	public DownloadAPK(Activity activity, OnMyCallBack onMyCallBack,JSONObject json){
		this.mActivity = activity;
		this.mOnMyCallBack = onMyCallBack;
		try {
			this.mCurClientVersion =Integer.valueOf(SuperTools.getInstance().getVersionCode());
			this.mNewNewestVersion = json.getInt("newestVersion");
			this.mNeedUpdate = json.getBoolean("isUpdate");
			this.mAPKUrl = json.getString("apkUrl");
			L.d("==========apkUrl:"+mAPKUrl);
			lastSpeed = 0 ;
			trunkSize = 0 ;
			isChange = false ;
			isEndTimer = false ;
			// For example, newest version 57 gives the install path followed by "57.apk".
			FileName = SuperTools.getInstance().getInstallAPKPath()+mNewNewestVersion+".apk";
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Works in two steps: a GET that is aborted right after its headers are read, to learn the
	 * full length and status, then a ranged request that appends from the current file length.
	 */
	private int DownloadForBreakpointContinuingly(){
		long fileFullSize = 0 ;
		int code = -1 ;
		try {
			HttpGet get = new HttpGet(mAPKUrl);
			HttpResponse response = new DefaultHttpClient().execute(get);
			fileFullSize = response.getEntity().getContentLength();
			StatusLine sl = response.getStatusLine();
			code = sl.getStatusCode();
			get.abort();
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		L.d("======code:"+code);
		mCode = code ;
		
		L.d("=====mFileCurLength:"+mFileCurLength+"   fileFullSize:"+fileFullSize);
		// A file already as long as the reported content is treated as complete, and nothing is
		// fetched.
		if (mFileCurLength == fileFullSize)
			return DOWNLOAD_STATUS_SUCCESSFUL;
		long curPosition = mFileCurLength;
		long end = fileFullSize;
		URL url;
		try {
			url = new URL(mAPKUrl);
			L.d("======mAPKUrl:"+mAPKUrl);
			HttpURLConnection httpConnection = null;
			InputStream input = null;
			
			try {
				httpConnection = (HttpURLConnection) url.openConnection();
				httpConnection.setRequestProperty("User-Agent", "NetFox");
	            // For example, 300 bytes on disk and a full length of 1000 give "bytes=300-1000".
	            String sProperty = "bytes=" + curPosition + "-"+ end;
	            httpConnection.setRequestProperty("Range", sProperty);
	            input = httpConnection.getInputStream();
	            // A server that ignores the range answers with the whole body rather than 206, so
	            // writing restarts at offset 0 instead of appending a second copy.
	            if (httpConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
	            	curPosition = 0;
			} catch (IOException e2) {
	        	L.d("download2:"+e2.getMessage());
	            return DOWNLOAD_STATUS_FAILURE_IO;
	        }
			
			try {
				// "rw" keeps the bytes already on disk, and the seek positions writes after them
				// or at 0.
				RandomAccessFile oSavedFile = new RandomAccessFile(FileName, "rw");
				oSavedFile.seek(curPosition);
				byte[] b = new byte[2048];
				int j = 0 ;
				while ((j = input.read(b, 0, b.length)) > 0) {
					curPosition += j;
					trunkSize+=j ;
					
					if(isChange){
						isChange = false ;
						// The tick is 500 ms, so this is kilobytes per tick: 1,048,576 bytes since
						// the last tick gives 1024.
						lastSpeed = trunkSize/1024 ;
						trunkSize = 0 ;
					}
					
					// Sizes use integer division, so 5,767,168 bytes written shows as 5MB.
					String curString_tip = "\u8930\u64b3\u58a0\u93c7\u5b58\u67caAPK\u9417\u581f\u6e70:"+mNewNewestVersion
							+" \u5bb8\u8e6d\u7b05\u675e\ufffd  "+curPosition/1024/1024
							+"MB / "+fileFullSize/1024/1024+"MB" 
							+ "  "+lastSpeed+"KB/s";
					
					mOnMyCallBack.onReceive(curString_tip,CODE_PROGRESS,null) ;
					
					oSavedFile.write(b, 0, j);
				}
				oSavedFile.close();
				input.close();
			} catch (IOException e1) {
				L.d("download2:"+e1.getMessage());
				return DOWNLOAD_STATUS_FAILURE_IO;
			}
		} catch (MalformedURLException e) {
			L.d("download2:"+e.getMessage());
			// A malformed URL maps to DOWNLOAD_STATUS_NONE, which run() reports with the
			// status-code dialog.
			return DOWNLOAD_STATUS_NONE;
		}
		
		return DOWNLOAD_STATUS_SUCCESSFUL;
	}
	
	/**
	 * Downloads the whole file again, deleting any existing copy, and writes only when the status
	 * is 200.
	 */
	private int downloadFile() {
		
		// The download covers whatever share of the overall progress is still open. With
		// mImageTotalLength 1000 and mCountPercent 0.4, allLength is 600, and halfway through the
		// file the percent becomes 0.5*600/1000+0.4 = 0.7.
		float allLength = ResManager.mImageTotalLength * (1.0f - ResManager.mCountPercent);
        float totalSize = ResManager.mCountPercent ;
        
		try {
			int count = -1;
	        int totalSizing = 0 ;
	        count = 0;
	        int statusCode = -1 ;
			byte buffer[] = new byte[2048];
			
			HttpGet get = new HttpGet(mAPKUrl);
			HttpResponse response = new DefaultHttpClient().execute(get);
			long fileFullSize = response.getEntity().getContentLength();
			
			StatusLine sl = response.getStatusLine();
			statusCode = sl.getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				
				InputStream ips = response.getEntity().getContent();
				
				File fileout = new File(FileName);
				if (fileout.exists())
					fileout.delete();
				if (!fileout.getParentFile().exists())
					fileout.getParentFile().mkdirs();
				fileout.createNewFile();
				FileOutputStream fileOutputStream = new FileOutputStream(fileout);

				while (true) {
					try {
						
						// At end of stream read() returns -1. The counters and the callback still
						// run on that pass before the loop breaks below.
						count = ips.read(buffer);
						
						
						totalSizing += count ;
						trunkSize+=count ;
						if(isChange){
							isChange = false ;
							lastSpeed = trunkSize/1024 ;
							trunkSize = 0 ;
						}
						
						ResManager.mCountPercent = (float)totalSizing / fileFullSize * allLength/ResManager.mImageTotalLength+totalSize;
						
						String curString_tip = ""+Text.getKey("Net_DownloadApk")+":"+mNewNewestVersion+".apk";
						
						mOnMyCallBack.onReceive(curString_tip,CODE_PROGRESS,null) ;
						
					} catch (IOException e) {
						// The output is closed before the read failure is rethrown, and the catch
						// below turns it into DOWNLOAD_STATUS_FAILURE_NET.
						fileOutputStream.close();
						throw new NetworkErrorException(e);
					}
					if (count > 0) {
						fileOutputStream.write(buffer, 0, count);
					}
					fileOutputStream.flush();
					if (count == -1)
						break;
				}
				
				fileOutputStream.close();
				return DOWNLOAD_STATUS_SUCCESSFUL;
			} else {
				// A non-200 status is kept for the error dialog and reported as
				// DOWNLOAD_STATUS_NONE.
				mCode = statusCode ;
				return DOWNLOAD_STATUS_NONE;
			}
		} catch (ClientProtocolException e) {
			
			L.d("download:"+e.getMessage());
			
			return DOWNLOAD_STATUS_FAILURE_NET;
		} catch (IOException e) {
			L.d("download:"+e.getMessage());
			return DOWNLOAD_STATUS_FAILURE_IO;
		} catch (NetworkErrorException e) {
			e.printStackTrace();
			L.d("download:"+e.getMessage());
			return DOWNLOAD_STATUS_FAILURE_NET;
		}
	}
	/**
	 * Each call starts a new thread that raises isChange every 500 ms until isEndTimer is set,
	 * checking the flag once per tick.
	 */
	private void startTimer(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while(true){
						if(!isEndTimer){
							isChange = true ;
							Thread.sleep(500);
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
	 * Returns -1 for a missing file. An empty file returns 0, which run() treats like a missing
	 * one and downloads in full.
	 */
	public long existingFileLength(final String filename) {
    	File check_file = new File(filename);
    	if (!check_file.exists()) 
    		return -1;
    	return check_file.length();
    }

	@Override
	public void run() {
		int status = -1 ;
		// Without an activity or a callback nothing is downloaded; when only the activity is
		// missing, the callback gets "error" with code 0.
		if(mActivity==null||mOnMyCallBack==null){
			if(mOnMyCallBack!=null)
				mOnMyCallBack.onReceive("error",0,null) ;
			return ;
		}
		mFileCurLength = existingFileLength(FileName);
		if(mFileCurLength>0){
			startTimer();
			status = DownloadForBreakpointContinuingly() ;
		}else{
			startTimer();
			status = downloadFile() ;
		}
		// On success the saved path is passed on under "APKPath" with CODE_NEXT; each failure
		// status picks its own error text.
		if(status==DOWNLOAD_STATUS_SUCCESSFUL){
			JSONObject json = new JSONObject() ;
			try {
				json.put("APKPath", FileName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mOnMyCallBack.onReceive("yes",CODE_NEXT,json) ;
		}else if (status==DOWNLOAD_STATUS_NONE) {
			SuperTools.getInstance().showErrorDialog(Text.getKey("Net"), Text.getKey("Net_CallManager_ErrorNetD")+" Error:"+mCode);
		}else if(status==DOWNLOAD_STATUS_FAILURE_IO){
			SuperTools.getInstance().showErrorDialog(Text.getKey("Net"), Text.getKey("Net_CallManager_ErrorNetRW")+" Error:"+mCode);
		}else if(status==DOWNLOAD_STATUS_FAILURE_NET){
			SuperTools.getInstance().showErrorDialog(Text.getKey("Net"), Text.getKey("Net_CallManager_ErrorNet")+" Error:"+mCode);
		}
		// The timer thread sees this flag on its next check and exits within about 500 ms.
		isEndTimer = true ;
	}

}
