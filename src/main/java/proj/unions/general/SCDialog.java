/*
 * Wraps an AlertDialog whose left (negative) and right (positive) buttons forward to a listener,
 * always passing null. Building and showing are both posted to the activity's UI thread. show
 * needs the posted build to have run first, or mDialog is still null. When both calls come from
 * one thread, runOnUiThread keeps them in that order.
 */
package proj.unions.general;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A two-button dialog: the left button reports onNegative, the right one onPositive.
 * It is built and shown on the activity's UI thread, whichever thread asks.
 **/
public class SCDialog {
	private AlertDialog mDialog = null;
	private final Activity mActivity;

	private SCDialog(final Activity activity, final String title, final String message, final String leftText,
			final String rightText, final OnMyClickedListener listener) {
		mActivity = activity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mDialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
						.setNegativeButton(leftText, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								listener.onNegative(null);
							}
						})
						.setPositiveButton(rightText, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								listener.onPositive(null);
							}
						}).create();
			}
		});
	}

	/**
	 * The only way to get an instance, since the constructor is private.
	 */
	public static SCDialog create(Activity activity, String title, String message, String leftText, String rightText,
			OnMyClickedListener listener) {
		return new SCDialog(activity, title, message, leftText, rightText, listener);
	}

	public void show() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mDialog.show();
			}
		});
	}
}
