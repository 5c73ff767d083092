/*
 * Runs a resource hot-update on a background thread: when the JSON config asks for it, it fetches
 * a remote list of name,md5 lines and compares it with the local list. The local list comes from
 * the download directory or, failing that, the bundled assets. Each differing file is then
 * downloaded as a zip, unzipped beside its target, and the remote list finally replaces the local
 * one. Three static queues pass work between stages: CheckFileList fills mNetworkFileList,
 * beginDownloadAllFile moves successes into mLocalZIPFileList, and beginUnZipAllFile drains it.
 * Progress reaches the callback as status text from a shared timer thread and as increments to
 * ResManager.mCountPercent.
 */
package proj.unions.resource;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONException;
import org.json.JSONObject;

import proj.unions.general.L;
import proj.unions.general.OnMyCallBack;
import proj.unions.general.SuperTools;
import proj.unions.general.Text;

/**
 *
 * 热更新,下载资源文件
 **/
public class DownloadGameRes implements Runnable, RMConstDefine {

	private Activity mActivity = null;
	private OnMyCallBack mOnMyCallBack = null;
	/**
	 * Config read in the constructor for newestVersion_res, cdnUrl and soUrl, and in check for
	 * needUpdate_res.
	 */
	private JSONObject mJson = null;

	/**
	 * Base for every file URL: cdnUrl with "zip_pkm/" appended; the remote versions list lives
	 * under it too.
	 */
	private String mCDNUrl = null;
	private String mSOUrl = null;
	private String MD5FileUrl = null;

	private static final String Versions = "versions.txt";// 本地对比的image
	// MD5码文件名
	private static final String Versions_tp = "versions_tp.txt";// 远程
	// iamge
	// MD5码文件名
	private int mNewestVersion_res = -1;
	private long lastSpeed = 0;
	private long trunkSize = 0;
	private boolean isChange = false;// 是否更新下载速度
	/**
	 * Last non-200 HTTP status seen by downloadFile, logged when the list download fails.
	 */
	private int mCode = -1;

	/**
	 * Number of files whose md5 differs; used as the divisor that splits the progress share evenly
	 * per file.
	 */
	private int mNeedDownloadCount = -1;

	/**
	 * Ordinal of the file within the current download pass, reset at the start of every pass and
	 * used only in logs.
	 */
	private int mCountFile = -1;

	/**
	 * Fraction of progress already done when this task was built; only the remaining 1 -
	 * mProcessLen is shared out, 4/5 to downloading and 1/5 to unzipping.
	 */
	private float mProcessLen = 0;

	/**
	 * The queues are static, so every instance shares them; the constructor and each exit of run
	 * clear them.
	 */
	private static ConcurrentLinkedQueue<FileData> mLocalFileList = new ConcurrentLinkedQueue<FileData>();

	// 网络上的FileList
	private static ConcurrentLinkedQueue<FileData> mNetworkFileList = new ConcurrentLinkedQueue<FileData>();
	// 需要解压的缓存zip文件列表(成功下载到的)
	private static ConcurrentLinkedQueue<FileData> mLocalZIPFileList = new ConcurrentLinkedQueue<FileData>();

	/**
	 * One ticker thread shared by all instances; it repeatedly sends mTimerString to the callback
	 * until setTimer(false, ...) stops it.
	 */
	private static Thread mTimerThread = null;
	private static String mTimerString = null;
	private static final int DOWNLOAD_STATUS_SUCCESSFUL = 1;// 成功
	private static final int DOWNLOAD_STATUS_NONE = 0;// 默认
	private static final int DOWNLOAD_STATUS_FAILURE_IO = -1;// 下载失败
	private static final int DOWNLOAD_STATUS_FAILURE_NET = -2;// 连接失败

	/**
	 * Unzip codes are negative and distinct from the download codes; unzipFile returns only these.
	 */
	private static final int UNZIP_STATUS_SUCCESSFUL = -3;// 成功
	private static final int UNZIP_STATUS_NONE = -4;// 默认
	private static final int UNZIP_STATUS_FAILURE_IO = -5;// 读取异常
	private static final int UNZIP_STATUS_FAILURE_FILENOTFOUND = -6;// 找不到文件

	public DownloadGameRes(Activity activity, OnMyCallBack callback,
			JSONObject json) {
		mActivity = activity;
		mOnMyCallBack = callback;
		mJson = json;

		// A missing key is only printed, leaving the remaining URL fields null and the version at
		// -1.
		try {
			mNewestVersion_res = mJson.getInt("newestVersion_res");
			this.mCDNUrl = mJson.getString("cdnUrl") + "zip_pkm/";
			this.mSOUrl = mJson.getString("soUrl");
			MD5FileUrl = mCDNUrl + Versions;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		lastSpeed = 0;
		trunkSize = 0;
		isChange = false;
		mProcessLen = ResManager.mCountPercent;

		// Empties queues that an earlier run may have left filled.
		clearAll();
	}

	// 表示本地文件,old 为本地 new 为网络描述文件
	private boolean CheckFileList() {
		L.d("------\u5bee\ufffd\u6fee\u5b2a\ue629\u941e\u5519ersion-----");
		InputStream input_md5 = null;
		String old_fullName = SuperTools.getInstance().getDownloadResPath()
				+ Versions;
		// With no versions.txt in the download directory yet, the copy bundled in assets serves as
		// the baseline.
		if (!isExistFile(old_fullName)) {
			try {
				input_md5 = mActivity.getAssets().open(Versions);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			File file1 = new File(old_fullName);
			try {
				input_md5 = new FileInputStream(file1);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
		}

		String new_fullName = SuperTools.getInstance().getDownloadResPath()
				+ Versions_tp;
		// The remote list is saved as versions_tp.txt and becomes versions.txt only in
		// coverVersion, after all unzips succeed, so an interrupted update compares against the
		// old list next time.
		if (DOWNLOAD_STATUS_SUCCESSFUL == downloadFile(MD5FileUrl,
				new_fullName)) {
			InputStream input_md5_update = null;
			File file = new File(new_fullName);
			try {
				input_md5_update = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			String old_data = null;
			String new_data = null;

			try {
				int temp;
				// Both lists are read fully into memory and decoded with the platform default
				// charset.
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				while ((temp = input_md5.read(buffer)) != -1) {
					bos.write(buffer, 0, temp);
				}
				old_data = bos.toString();

				ByteArrayOutputStream bos2 = new ByteArrayOutputStream();
				byte[] buffer2 = new byte[1024];
				while ((temp = input_md5_update.read(buffer2)) != -1) {
					bos2.write(buffer2, 0, temp);
				}
				new_data = bos2.toString();
				input_md5.close();
				input_md5_update.close();

			} catch (IOException e) {
				e.printStackTrace();
			}
			String[] md5OldArray = null;
			String[] md5NewArray = null;
			HashMap<String, String> hashMD5 = new HashMap<String, String>();
			// Each line must contain a comma; the part before it is the file name and the part
			// after it is the md5.
			md5OldArray = old_data.split("\n");
			for (int j = 0; j < md5OldArray.length; j++) {
				md5NewArray = md5OldArray[j].split(",");
				FileData newdata = new FileData();
				newdata.name = md5NewArray[0];
				newdata.md5 = md5NewArray[1];
				newdata.isNeedDownload = false;
				newdata.downloadCount = 0;
				newdata.unzipCount = 0;
				hashMD5.put(newdata.name, newdata.md5);
			}

			mOnMyCallBack.onReceive(Text.getKey("Net_CheckRes"),
					CODE_PROGRESS, null);
			mNeedDownloadCount = 0;// 初始化需要下载的数量

			md5NewArray = new_data.split("\n");
			for (int ij = 0; ij < md5NewArray.length; ij++) {
				md5OldArray = md5NewArray[ij].split(",");

				Log.e("", "update_data == " + md5OldArray[0]);
				Log.e("", "update_data == " + md5OldArray[1]);

				FileData newdata = new FileData();
				newdata.name = md5OldArray[0];
				newdata.md5 = md5OldArray[1];
				// Strips carriage returns so lists with CRLF line endings compare equal to LF
				// ones.
				newdata.md5 = newdata.md5.replaceAll("\\r", "");
				// Any entry whose name contains "versions.txt" is skipped, so the list never
				// queues itself.
				if (newdata.name.lastIndexOf(Versions) < 0) {
					String localMD5 = hashMD5.get(newdata.name);
					if (localMD5 != null) {
						// A null local md5 stays null, so the equals below is false and the file
						// is queued as new.
						localMD5 = localMD5.replaceAll("\\r", "");
					}
					if (newdata.md5.equals(localMD5)) {
						newdata.isNeedDownload = false;
					} else {
						newdata.isNeedDownload = true;
						mNeedDownloadCount++;
						mNetworkFileList.add(newdata);
					}
				}
			}
			return true;
		}
		// !发生错误
		L.d("\u6d93\u5b2d\u6d47\u5bee\u509a\u7236\u951b\u5c83\ue1ec\u9471\u65c2\u90f4\u7ee0\uff04\u608a\u935b\ufffd! Error:"
				+ mCode);
		// Reached when the remote list could not be fetched, including a non-200 response whose
		// status is in mCode.
		SuperTools.getInstance().showErrorDialog(Text.getKey("Net"),
				Text.getKey("Net_CallManager_ErrorResD"));
		return false;
	}

	/**
	 *
	 * 开始下载网络资源图片
	 **/
	private boolean beginDownloadAllFile(boolean first) {
		if (first) {
			L.d("------\u5bee\ufffd\u6fee\u5b29\u7b05\u675e\ufffd-----");
			L.d("===========\u74a7\u52ec\u7c2e\u6d93\u5b2d\u6d47\u93ac\u7ed8\u669f\u6d93\ufffd(\u6d93\u5d85\u5bd8\u93b7\u7442o):"
					+ mNeedDownloadCount);
		} else {
			L.d("======\u93c8\u590b\u6783\u6d60\u8dfa\u56ad\u95bf\ufffd,\u95c7\ufffd\u95b2\u5d86\u67ca\u6d93\u5b2d\u6d47");
		}
		setTimer(true, Text.getKey("Net_DownloadRes"));

		mCountFile = 0;
		boolean retry = false;
		// Download share of the remaining progress in ResManager units; e.g. mImageTotalLength 100
		// and mProcessLen 0.5 give 100*0.5/5*4 = 40, so with 8 files each success adds 40/8/100 =
		// 0.05 to mCountPercent.
		float needPercentCount = ResManager.mImageTotalLength
				* (1 - mProcessLen) / 5 * 4;
		String apkPath = SuperTools.getInstance().getAPKPath();
		// Drops the last character of the APK path; names are joined to it whole but enter the URL
		// without their first character, so both sides expect a single separator at that join.
		String localPath = apkPath.substring(0, apkPath.length() - 1);

		for (FileData newData : mNetworkFileList) {
			if (!newData.isNeedDownload) {
				continue;
			}
			String httpUrl = mCDNUrl
					+ newData.name.substring(1, newData.name.length());
			// Backslashes in list names become forward slashes in both the URL and the local path.
			httpUrl = httpUrl.replace("\\", "/");

			String zipToPath = localPath + newData.name;
			zipToPath = zipToPath.replace("\\", "/");

			mCountFile++;

			newData.fullName = zipToPath;
			// The zip is stored beside its target as the target path plus ".zip" and deleted after
			// a successful unzip.
			newData.zipName = zipToPath + ".zip";
			newData.extensions = "";

			int status = downloadFile(httpUrl + ".zip", newData.zipName);
			newData.downloadCount++;
			if (DOWNLOAD_STATUS_SUCCESSFUL == status) {
				// 下载成功
				L.d("\u93c2\u56e6\u6b22 " + mCountFile + " :" + newData.name + "\u6d93\u5b2d\u6d47\u93b4\u612c\u59db");
				newData.isNeedDownload = false;
				mLocalZIPFileList.add(newData);

				float d = 1.0f / mNeedDownloadCount * needPercentCount;
				ResManager.mCountPercent += d / ResManager.mImageTotalLength;
			} else {
				retry = true;
				// Both branches differ only in the log message: first failure versus repeated
				// failure.
				if (newData.downloadCount < 2) {
					L.d("\u93c2\u56e6\u6b22 " + mCountFile + " :" + newData.name
							+ "\u6d93\u5b2d\u6d47\u6d93\u5d86\u579a\u9354\ufffd");
				} else {
					L.d("\u93c2\u56e6\u6b22 " + mCountFile + " :" + newData.name
							+ "\u9350\u5d86\ue0bc\u6d93\u5b2d\u6d47\u6d93\u5d86\u579a\u9354\ufffd");
				}
				// An 11th failed attempt for the same file shows the error dialog and aborts the
				// whole update.
				if (newData.downloadCount > 10) {
					L.d("\u93c2\u56e6\u6b22 " + mCountFile + " :" + newData.name
							+ "\u6769\u6b10\u6783\u6d60\u8235\u75c5\u93c1\u621c\u7c21");
					SuperTools.getInstance().showErrorDialog(Text.getKey("Net"),
							Text.getKey("Net_CallManager_ErrorResD"));
					return false;
				}
			}
		}

		// 如果有失败的文件,重新下载
		if (retry) {
			try {
				Thread.sleep(500);// 休眠0.5秒
				L.d("=====\u7ecb\u5d87\u74d10.5\u7ec9\ufffd=====");
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			return beginDownloadAllFile(false);
		}
		return true;
	}

	/**
	 *
	 * 开始全部解压
	 **/
	private boolean beginUnZipAllFile() {
		L.d("------\u5bee\ufffd\u6fee\u5b2d\u0412\u9358\ufffd-----");
		boolean result = true;
		setTimer(true, Text.getKey("Local_UnZipRes"));
		// Despite its name this counts successes, starting at 1, and appears only in logs.
		int count_error = 1;
		// Unzip share of the remaining progress; with mImageTotalLength 100 and mProcessLen 0.5 it
		// is 10, so 8 files add 0.0125 each.
		float needPercentCount = ResManager.mImageTotalLength
				* (1 - mProcessLen) / 5;
		while (!mLocalZIPFileList.isEmpty()) {
			FileData newData = mLocalZIPFileList.poll();

			if (newData == null) {
				L.d("\u93c2\u56e6\u6b22: data == null");
				continue;
			}
			String[] list = newData.fullName.split("/");
			// A target path ending in "/" names a directory; it is dropped without unzipping or
			// requeueing.
			if (newData.fullName.endsWith("/")) {
				L.d("\u93c2\u56e6\u6b22:" + newData.name + "   str.length < 1:" + list.length);
				continue;
			}
			// Keeps the path up to and including the last slash, e.g. ".../img/a.png" gives
			// ".../img/", which unzipFile prefixes to each entry name.
			String dirPath = newData.fullName.substring(0,
					newData.fullName.lastIndexOf("/") + 1);
			int status = unzipFile(newData.zipName, dirPath);
			newData.unzipCount++;
			if (UNZIP_STATUS_SUCCESSFUL == status) {
				L.d("\u93c2\u56e6\u6b22 " + count_error + " :" + newData.name + "\u7459\uff45\u5e07\u93b4\u612c\u59db");
				// 解压成功，删掉zip包
				SuperTools.getInstance().deleteFile(newData.zipName);
				count_error++;

				float d = 1.0f / mNeedDownloadCount * needPercentCount;
				ResManager.mCountPercent += d / ResManager.mImageTotalLength;

			} else {
				if (newData.unzipCount < 2) {
					L.d("\u93c2\u56e6\u6b22:" + newData.name + "\u7459\uff45\u5e07\u6d93\u5d86\u579a\u9354\ufffd");
				} else {
					L.d("\u93c2\u56e6\u6b22:" + newData.name
							+ "\u9350\u5d86\ue0bc\u7459\uff45\u5e07\u6d93\u5d86\u579a\u9354\ufffd");
				}
				if (newData.unzipCount > 10) {
					L.d("\u93c2\u56e6\u6b22 " + count_error + " :" + newData.name
							+ "\u6769\u6b10\u6783\u6d60\u8235\u75c5\u93c1\u621c\u7c21");
					SuperTools.getInstance().showErrorDialog(Text.getKey("Net"),
							Text.getKey("Local_CallManager_ErrorResU"));
					result = false;
					break;
				}
				// Requeued at the tail; polling continues until the queue is empty or the limit is
				// hit.
				mLocalZIPFileList.add(newData);

				continue;
			}
		}
		return result;
	}

	/**
	 * A missing or non-boolean needUpdate_res counts as no update needed.
	 */
	private boolean check() {
		boolean result = false;
		try {
			result = mJson.getBoolean("needUpdate_res");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 清除链表
	 **/
	private void clearAll() {
		mLocalFileList.clear();
		mNetworkFileList.clear();
		mLocalZIPFileList.clear();
	}

	/**
	 *
	 * 覆盖version文件
	 **/
	private void coverVersion() {
		L.d("------\u95b2\u5d85\u5553version-----");
		// 保存好最新的版本号
		SuperTools.getInstance().writeLocalFile("clientVersion_res",
				"" + mNewestVersion_res);
		String new_fullName = SuperTools.getInstance().getDownloadResPath()
				+ Versions_tp;

		String old_fullName = SuperTools.getInstance().getDownloadResPath()
				+ Versions;

		File file = new File(old_fullName);
		SuperTools.deleteFile(file);

		File file2 = new File(new_fullName);
		file2.renameTo(new File(old_fullName));

	}

	/**
	 *
	 * 下载文件
	 **/
	private int downloadFile(String httpUrl, String fullPath) {

		int status = DOWNLOAD_STATUS_NONE;
		try {
			byte[] bytes = new byte[2048];
			HttpGet get = new HttpGet(httpUrl);
			HttpClient client = new DefaultHttpClient();
			// 连接超时 , 读取超时
			client.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 30 * 1000);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
					8 * 1000);
			HttpResponse response = client.execute(get);

			int downLoadedLen = 0;// 每次读取都会被初始化
			int code = response.getStatusLine().getStatusCode();
			if (code == HttpStatus.SC_OK) {
				InputStream in = response.getEntity().getContent();
				File file = new File(fullPath);
				// 如果已经下载,删除源文件
				if (file.exists()) {
					file.delete();
				}
				// 创建文件夹
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				// 创建文件
				file.createNewFile();

				FileOutputStream out = new FileOutputStream(file);

				try {
					while (true) {
						try {
							try {
								downLoadedLen = in.read(bytes);
								trunkSize += downLoadedLen;

								if (isChange) {
									isChange = false;
									lastSpeed = trunkSize / 1024;// kb/s
									trunkSize = 0;
								}

							} catch (IOException e) {
								// A read error is wrapped twice but leaves as an IOException,
								// landing in the outer catch as FAILURE_IO.
								throw new NetworkErrorException(e);
							}
						} catch (NetworkErrorException e) {
							e.printStackTrace();
							throw new IOException(e);
						}

						// Read returns -1 at end of stream; only positive counts are written, and
						// the loop exits on -1.
						if (downLoadedLen > 0) {
							out.write(bytes, 0, downLoadedLen);
						}
						out.flush();
						if (downLoadedLen == -1) {
							break;
						}
					}// end while
				} finally {
					// The output is closed even when a read fails; the partial file stays until
					// the next attempt deletes it.
					out.close();
				}
				status = DOWNLOAD_STATUS_SUCCESSFUL;
			} else {
				mCode = code;
				status = DOWNLOAD_STATUS_NONE;
			}

		} catch (ClientProtocolException e) {
			status = DOWNLOAD_STATUS_FAILURE_NET;
			L.d("download:" + e.getMessage());
		} catch (IOException e) {
			status = DOWNLOAD_STATUS_FAILURE_IO;
			L.d("download:" + e.getMessage());
		}

		return status;
	}

	/**
	 *
	 * 是否存在这个文件
	 **/
	private boolean isExistFile(String filePath) {
		File fl = new File(filePath);
		return (fl.exists());
	}

	/**
	 * Sets the text the ticker shows and starts the shared thread if needed; isStart false renames
	 * it "Over", which ends its loop, and drops the reference so the next start builds a new
	 * thread.
	 */
	private void setTimer(boolean isStart, String str) {
		mTimerString = str;

		if (null == mTimerThread) {
			mTimerThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// The name is checked only after each 400 ms sleep, so one more message may
					// follow a stop request.
					while (!Thread.currentThread().getName().equals("Over")) {
						try {
							Thread.sleep(400);
						} catch (InterruptedException e) {

							e.printStackTrace();
						}
						String str = mTimerString;
						// An empty text is sent without the loading dots appended.
						if (!mTimerString.equals("")) {
							str = str
									+ SuperTools.getInstance().getLoadingDots(
											false);
						}
						mOnMyCallBack.onReceive(str, CODE_PROGRESS, null);
					}// end while

					L.d("===== end DownloadGameRes Timer");
				}
			});
		}

		if (isStart && mTimerThread != null) {
			SuperTools.getInstance().getLoadingDots(true);
			if (!mTimerThread.isAlive()) {
				mTimerThread.start();
			}

		}

		if (!isStart && mTimerThread != null) {
			mTimerThread.setName("Over");
			mTimerThread = null;
		}

	}

	/**
	 * Canonical paths resolve ".." and links before comparison; the trailing separator keeps
	 * "/data/res2/x" from counting as inside "/data/res".
	 */
	private static boolean isInsideDir(String dirPath, String entryPath)
			throws IOException {
		String base = new File(dirPath).getCanonicalPath();
		String target = new File(entryPath).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base
				+ File.separator;
		return target.startsWith(prefix);
	}

	/**
	 * Writes each entry to name + "_tp" and only then replaces the target by rename, so a failed
	 * write leaves the old file in place. Entries that resolve outside filePath are skipped.
	 * Returns SUCCESSFUL after the last entry, FAILURE_IO on a read error, or FAILURE_FILENOTFOUND
	 * if the zip is absent.
	 */
	public static int unzipFile(String zipName, String filePath) {
		int result = 0;
		File file = new File(zipName);
		if (file.exists()) {
			try {
				FileInputStream inputStream = new FileInputStream(zipName);
				try {
					ZipInputStream zipInputStream = new ZipInputStream(
							inputStream);
					// 获取ZipEntry
					ZipEntry zipEntry = zipInputStream.getNextEntry();
					// 遍历所有文件和文件夹
					while (zipEntry != null) {
						String nameString = zipEntry.getName();

						// filePath is joined by plain concatenation, so it must end with a
						// separator, as the directory from beginUnZipAllFile does.
						String unzipFileNamePath = filePath + nameString;
						String unzipFileNameTempPath = filePath + nameString
								+ "_tp";
						if (!isInsideDir(filePath, unzipFileNamePath)
								|| !isInsideDir(filePath, unzipFileNameTempPath)) {
							L.d("download: skip entry " + nameString);
							zipEntry = zipInputStream.getNextEntry();
							continue;
						}
						File unzipFileNameTemp = new File(unzipFileNameTempPath);
						if (unzipFileNameTemp.exists()) {
							unzipFileNameTemp.delete();
						}
						FileOutputStream fileOutputStream;
						int num;
						byte[] bytes = new byte[10240];
						try {
							fileOutputStream = new FileOutputStream(
									unzipFileNameTempPath);
							while ((num = zipInputStream.read(bytes)) != -1) {
								fileOutputStream.write(bytes, 0, num);
								fileOutputStream.flush();
							}
							fileOutputStream.close();
							File newFile = new File(
									unzipFileNameTempPath);

							File oldFile = new File(unzipFileNamePath);
							if (oldFile.exists()) {
								oldFile.delete();
							}

							newFile.renameTo(oldFile);
						} catch (FileNotFoundException e) {
							e.printStackTrace();

						}
						// 读取下一个ZipEntry
						zipEntry = zipInputStream.getNextEntry();
					}
					zipInputStream.close();
					result = UNZIP_STATUS_SUCCESSFUL;
				} catch (IOException e) {
					e.printStackTrace();
					L.d("download:" + e.getMessage());
					result = UNZIP_STATUS_FAILURE_IO;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				L.d("download:" + e.getMessage());
				result = UNZIP_STATUS_FAILURE_FILENOTFOUND;
			}
		} else {
			L.d(" ******* \u93c2\u56e6\u6b22:" + zipName + " \u93c2\u56e6\u6b22\u6d93\u5d85\u74e8\u9366\ufffd");
			result = UNZIP_STATUS_FAILURE_FILENOTFOUND;
		}
		return result;
	}

	/**
	 *
	 * 开始工作
	 **/
	@Override
	public void run() {
		if (mActivity == null || mOnMyCallBack == null) {
			if (mOnMyCallBack != null) {
				// Sends "error" with code 0 when only the activity is missing.
				mOnMyCallBack.onReceive("error", 0, null);
			}
			return;
		}
		if (check()) {
			if (!CheckFileList() || !beginDownloadAllFile(true)) {
				setTimer(false, "");
				clearAll();
				return;
			}
			if (!beginUnZipAllFile()) {
				setTimer(false, "");
				clearAll();
				return;
			}
			coverVersion();
		}
		mOnMyCallBack.onReceive(Text.getKey("Net_DownloadFinish"),
				CODE_PROGRESS, null);
		// The timer stops after the finish text so its last tick cannot overwrite it, then "yes"
		// with CODE_NEXT tells the caller to proceed.
		setTimer(false, "");
		clearAll();
		mOnMyCallBack.onReceive("yes", CODE_NEXT, null);

	}

	/**
	 * Per-file state kept in the queues; downloadCount and unzipCount hold the attempt totals
	 * checked against the limit of 10.
	 */
	public class FileData {
		int downloadCount;
		String extensions;
		String fullName;
		boolean isNeedDownload;
		String md5;
		String name;
		String zipName;
		int unzipCount;
	}

}
