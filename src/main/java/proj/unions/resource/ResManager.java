/*
 * Drives the resource update as a chain of runnables, each started on its own thread. One shared
 * callback picks the next step from the current step and the code it receives. Progress codes only
 * refresh the tip text and the bar. run adds the views to the given layout before the first step.
 * mOnDone is called on the UI thread when the chain reaches done.
 */
package proj.unions.resource;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

import proj.unions.general.OnMyCallBack;
import proj.unions.general.SuperTools;

/**
 * The update page: runs DealOldRes -> CheckAPKVersion -> (DownloadAPK -> InstallAPK) or
 * CheckGameResVersion -> DownloadGameLib -> DownloadGameRes on worker threads, shows the progress bar and
 * the tips, and calls back on the UI thread when the update is through.
 **/
public class ResManager implements RMConstDefine {
	// the progress bar's length in px, and how much of it is filled (0..1)
	public static float mImageTotalLength = 1;
	/**
	 * Static, and read by showTip to size the filled bar. run resets it to 0.
	 */
	public static float mCountPercent = 0;

	private static final int STEP_OLD_RES = 0;
	private static final int STEP_CHECK_APK = 1;
	private static final int STEP_DOWNLOAD_APK = 2;
	private static final int STEP_INSTALL_APK = 3;
	private static final int STEP_CHECK_RES = 4;
	private static final int STEP_DOWNLOAD_LIB = 5;
	private static final int STEP_DOWNLOAD_RES = 6;

	private Activity mActivity = null;
	private RelativeLayout mLayout = null;
	private ImageView mBar = null;
	private TextView mTip = null;
	private OnMyCallBack mOnDone = null;
	/**
	 * volatile because start writes it on whatever thread delivered the last callback, while the
	 * next step's thread reads it in its own callbacks. The -1 set by done matches no case, so
	 * later callbacks do nothing.
	 */
	private volatile int mStep = -1;

	public ResManager(Activity activity, RelativeLayout layout) {
		mActivity = activity;
		mLayout = layout;
	}

	public void run(OnMyCallBack onDone) {
		mOnDone = onDone;
		setWidget();
		mCountPercent = 0;
		start(STEP_OLD_RES, new DealOldRes(mActivity, mStepCallBack));
	}

	private OnMyCallBack mStepCallBack = new OnMyCallBack() {
		@Override
		public void onReceive(String what, int code, JSONObject args) {
			if (code == CODE_PROGRESS) {
				showTip(what);
				return;
			}
			// In each branch, any code other than CODE_NEXT takes the else path or does nothing.
			// After the APK check, the resource check follows with the same args. After a download
			// step, no further step starts. STEP_INSTALL_APK has no case, so the chain ends once
			// the install step runs.
			switch (mStep) {
			case STEP_OLD_RES:
				start(STEP_CHECK_APK, new CheckAPKVersion(mActivity, this));
				break;
			case STEP_CHECK_APK:
				if (code == CODE_NEXT)
					start(STEP_DOWNLOAD_APK, new DownloadAPK(mActivity, this, args));
				else
					start(STEP_CHECK_RES, new CheckGameResVersion(mActivity, this, args));
				break;
			case STEP_DOWNLOAD_APK:
				if (code == CODE_NEXT)
					start(STEP_INSTALL_APK, new InstallAPK(mActivity, this, args));
				break;
			case STEP_CHECK_RES:
				if (code == CODE_NEXT)
					start(STEP_DOWNLOAD_LIB, new DownloadGameLib(mActivity, this, args));
				else
					done();
				break;
			case STEP_DOWNLOAD_LIB:
				if (code == CODE_NEXT)
					start(STEP_DOWNLOAD_RES, new DownloadGameRes(mActivity, this, args));
				break;
			case STEP_DOWNLOAD_RES:
				if (code == CODE_NEXT)
					done();
				break;
			}
		}
	};

	private void start(int step, Runnable runnable) {
		// The step is set before the thread starts, so a callback from the new runnable is matched
		// against the right step.
		mStep = step;
		new Thread(runnable, "ResManager").start();
	}

	private void done() {
		mStep = -1;
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mOnDone.onReceive("yes", CODE_NEXT, null);
			}
		});
	}

	private void showTip(final String tip) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mTip.setText(tip);
				ViewGroup.LayoutParams lp = mBar.getLayoutParams();
				// A 1500 px track that is 0.4 filled gives a 600 px bar.
				lp.width = (int) (mCountPercent * mImageTotalLength);
				mBar.setLayoutParams(lp);
			}
		});
	}

	// the bar under the tip, near the bottom of the 1280x720 design
	private void setWidget() {
		SuperTools tools = SuperTools.getInstance();
		// On a 1920x1080 screen the track is 1500 px wide at x 210, y 930, and 36 px high. The 75
		// px tip box sits above it at y 840.
		mImageTotalLength = tools._tw(1000);
		int x = tools._tw(140);
		addView(image("loadingBarBg.png"), x, tools._th(620), (int) mImageTotalLength, tools._th(24));
		// Added after the background at the same spot, so it draws on top. It starts at width 0,
		// and only showTip widens it.
		mBar = image("loadingBar.png");
		addView(mBar, x, tools._th(620), 0, tools._th(24));
		mTip = new TextView(mActivity);
		mTip.setTextColor(Color.WHITE);
		mTip.setShadowLayer(3, 1, 1, Color.BLACK);
		mTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, tools._th(28));
		mTip.setGravity(Gravity.CENTER);
		addView(mTip, x, tools._th(560), (int) mImageTotalLength, tools._th(50));
	}

	private ImageView image(String name) {
		ImageView view = new ImageView(mActivity);
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		try {
			InputStream is = mActivity.getAssets().open(name);
			view.setImageBitmap(BitmapFactory.decodeStream(is));
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return view;
	}

	private void addView(View view, int x, int y, int width, int height) {
		mLayout.addView(view, new ViewGroup.LayoutParams(width, height));
		// setX and setY place the view at these pixel offsets from the layout's corner, instead of
		// using layout rules.
		view.setX(x);
		view.setY(y);
	}
}
