/*
 * Stand-in for the Android support library's v7 AlertDialog (android.support.v7.app.AlertDialog), which no
 * registry here serves: the Builder calls the code makes, over the platform's AlertDialog.
 */
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Extends the platform AlertDialog and uses its look, unlike the support library, whose v7
 * AlertDialog extends AppCompatDialog and uses the AppCompat theme.
 */
public class AlertDialog extends android.app.AlertDialog {

	protected AlertDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private final Context mContext;
		private CharSequence mTitle;
		private CharSequence mMessage;
		private View mView;
		private boolean mCancelable = true;
		private CharSequence mPositiveText;
		private DialogInterface.OnClickListener mPositiveListener;
		private CharSequence mNegativeText;
		private DialogInterface.OnClickListener mNegativeListener;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setTitle(int titleId) {
			return setTitle(mContext.getText(titleId));
		}

		public Builder setTitle(CharSequence title) {
			mTitle = title;
			return this;
		}

		public Builder setMessage(CharSequence message) {
			mMessage = message;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			mCancelable = cancelable;
			return this;
		}

		public Builder setView(View view) {
			mView = view;
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			mPositiveText = mContext.getText(textId);
			mPositiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			return setNegativeButton(mContext.getText(textId), listener);
		}

		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			mNegativeText = text;
			mNegativeListener = listener;
			return this;
		}

		public AlertDialog create() {
			AlertDialog dialog = new AlertDialog(mContext);
			dialog.setTitle(mTitle);
			if (mMessage != null)
				dialog.setMessage(mMessage);
			if (mView != null)
				dialog.setView(mView);
			dialog.setCancelable(mCancelable);
			if (mPositiveText != null)
				dialog.setButton(BUTTON_POSITIVE, mPositiveText, mPositiveListener);
			if (mNegativeText != null)
				dialog.setButton(BUTTON_NEGATIVE, mNegativeText, mNegativeListener);
			return dialog;
		}
	}
}
