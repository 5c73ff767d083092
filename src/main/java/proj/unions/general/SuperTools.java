/*
 * A process-wide helper reached through a lazily created singleton that holds the current
 * Activity. The methods that read screen metrics, package info or app directories all go through
 * that activity, so setCurActivity must come first. It maps 1280x720 design coordinates to pixels
 * and builds and creates the game's directory paths. It also keeps small UTF-8 text files by key,
 * classifies numeric strings, cycles loading dots and runs delayed callbacks on a new thread. It
 * ends the game by finishing the activity and killing the process.
 */
package proj.unions.general;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Process;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The game shell's tools: screen and design sizes, data paths, small local files and the game's end.
 **/
public class SuperTools {
	public static boolean isDebug = true;

	private static SuperTools mInstance = null;
	private Activity mActivity = null;
	private int mDots = 0;

	public static SuperTools getInstance() {
		if (mInstance == null)
			mInstance = new SuperTools();
		return mInstance;
	}

	public void setCurActivity(Activity activity) {
		mActivity = activity;
	}

	public Activity getCurActivity() {
		return mActivity;
	}

	public int getWidth() {
		return mActivity.getResources().getDisplayMetrics().widthPixels;
	}

	public int getHeight() {
		return mActivity.getResources().getDisplayMetrics().heightPixels;
	}

	// design coordinates (1280x720) to screen pixels
	public int _tw(int width) {
		// Multiplying before dividing keeps integer loss under a pixel: on a 1920-wide screen,
		// _tw(140) = 140*1920/1280 = 210.
		return width * getWidth() / 1280;
	}

	public int _th(int height) {
		// On a 1080-high screen, _th(620) = 620*1080/720 = 930.
		return height * getHeight() / 720;
	}

	public String getApplicationName() {
		return mActivity.getApplicationInfo().loadLabel(mActivity.getPackageManager()).toString();
	}

	public String getVersionCode() {
		try {
			return "" + mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Falls back to "0" when the package can't be found.
			return "0";
		}
	}

	// the game's data tree, wiped by DealOldRes when the versionCode grows
	public String getAPKPath() {
		return dir(new File(mActivity.getFilesDir(), "game"));
	}

	public String getDownloadResPath() {
		// getAPKPath already ends in a slash, so this gives <files>/game/data/.
		return dir(new File(getAPKPath() + "data"));
	}

	public String getDownloadLibPath() {
		return dir(new File(getAPKPath() + "temp"));
	}

	// where lib<android.app.lib_name>.so lives
	public String getSystemPath() {
		return dir(new File(mActivity.getFilesDir(), "lib"));
	}

	// downloaded APKs, readable by the package installer
	public String getInstallAPKPath() {
		return dir(mActivity.getExternalFilesDir("apk"));
	}

	private static String dir(File file) {
		// The result of mkdirs is ignored, so the path comes back whether or not the directory
		// exists. The trailing slash lets callers append a file name directly.
		file.mkdirs();
		return file.getAbsolutePath() + "/";
	}

	public boolean isExistFile(String path) {
		return new File(path).exists();
	}

	public void deleteFile(String path) {
		deleteFile(new File(path));
	}

	public static void deleteFile(File file) {
		// listFiles is null for a plain file or a missing path, which ends the recursion. Children
		// go first because File.delete leaves a non-empty directory in place.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children)
				deleteFile(child);
		}
		file.delete();
	}

	// small key -> text files kept beside the data tree; "" when unset
	public String readLocalFile(String key) {
		File file = new File(dir(new File(mActivity.getFilesDir(), "local")) + key);
		if (!file.exists())
			return "";
		try {
			InputStream in = new FileInputStream(file);
			// All bytes are gathered and then decoded once, so a multi-byte UTF-8 character split
			// across two 1024-byte reads still decodes correctly.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1)
				out.write(buffer, 0, len);
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	public void writeLocalFile(String key, String value) {
		try {
			// FileOutputStream replaces any earlier content for the key. Failures are only logged.
			OutputStream out = new FileOutputStream(dir(new File(mActivity.getFilesDir(), "local")) + key);
			out.write(value.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 0: a whole number that fits an int, 1: anything else
	public static int getStringType(String s) {
		// The regex rejects null, empty strings, signs and spaces, so "-5" gives 1. A digit string
		// too big for an int, such as "99999999999", passes the regex but fails valueOf and also
		// gives 1.
		if (s == null || !s.matches("[0-9]+"))
			return 1;
		try {
			Integer.valueOf(s);
			return 0;
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	// the dots after a running tip: "", ".", "..", "...", then again
	public synchronized String getLoadingDots(boolean reset) {
		// Synchronized because callers on any thread share the counter. Starting from 0,
		// successive calls give ".", "..", "..." and then "" and repeat. reset returns "" and
		// restarts the cycle.
		mDots = reset ? 0 : (mDots + 1) % 4;
		return "...".substring(0, mDots);
	}

	// calls back once after the delay, on a worker thread
	public static void delayAction(final int delay, final OnMyCallBack callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// An interrupt ends the wait early, but the callback still fires, with the
					// delay passed as the code argument.
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				callBack.onReceive("", delay, null);
			}
		}).start();
	}

	// the update stops here: the player can only leave the game
	public void showErrorDialog(final String title, final String message) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Not cancelable, so back or an outside tap can't dismiss it, and its only button
				// ends the game.
				new AlertDialog.Builder(mActivity).setTitle(title).setMessage(message).setCancelable(false)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								releaseGameRes();
							}
						}).show();
			}
		});
	}

	public void releaseGameRes() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// finish alone would leave the process running; killProcess then ends it outright.
				mActivity.finish();
				Process.killProcess(Process.myPid());
			}
		});
	}
}
