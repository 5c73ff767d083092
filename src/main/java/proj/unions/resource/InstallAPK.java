package proj.unions.resource;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import proj.unions.general.OnMyCallBack;
import proj.unions.general.SuperTools;

/**
 *
 * 安装APK文件,已经下载好的
 **/
public class InstallAPK implements Runnable, RMConstDefine {

	private Activity mActivity = null;
	private OnMyCallBack mOnMyCallBack = null;
	private String mAPKPath =null;

	public InstallAPK(Activity activity, OnMyCallBack object,JSONObject json) {
		mActivity = activity;
		mOnMyCallBack = object;
		try {
			mAPKPath=json.getString("APKPath");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	*安装APK文件
	**/
	private void install(){
	        Intent intent = new Intent(Intent.ACTION_VIEW);
	        // NEW_TASK makes the installer open in a task of its own.
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        intent.setDataAndType(Uri.parse("file://" + mAPKPath),"application/vnd.android.package-archive");
	        mActivity.startActivity(intent);

	        //释放原有的资源---代码,java资源
	    	SuperTools.getInstance().releaseGameRes();
	}

	@Override
	public void run() {
		if (mActivity == null || mOnMyCallBack == null) {
			if (mOnMyCallBack != null) {
				mOnMyCallBack.onReceive("error", 0,null);
			}
			return;
		}
       install();

	}

}
