/*
 * Wraps a non-cancelable Dialog holding a translucent rounded box with a centred indeterminate
 * spinner; the builder-style setters return this so calls chain into show. The dim amount is
 * stored and applied to the window only when show opens the dialog.
 */
package com.u8.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.u8.sdk.R;

/**
 * A modal spinner over the screen while a login or a bind is running. dismiss() may be called
 * when it is not showing.
 */
public class KProgressHUD {

    public enum Style {
        SPIN_INDETERMINATE
    }

    private final Dialog dialog;
    /**
     * 0 means no dimming behind the box until setDimAmount sets, e.g., 0.5f; values run from 0
     * (none) to 1 (fully dark).
     */
    private float dimAmount = 0;

    private KProgressHUD(Context context) {
        dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // 96 dp in pixels, e.g. 288 px at density 3; the spinner is half that size and the corner
        // radius an eighth.
        int size = (int) (96 * context.getResources().getDisplayMetrics().density);
        GradientDrawable box = new GradientDrawable();
        // ARGB with alpha 0xb0 of 0xff, about 69 percent opaque black.
        box.setColor(0xb0000000);
        box.setCornerRadius(size / 8f);
        FrameLayout frame = new FrameLayout(context);
        frame.setBackground(box);
        ProgressBar spinner = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        spinner.setIndeterminate(true);
        frame.addView(spinner, new FrameLayout.LayoutParams(size / 2, size / 2, Gravity.CENTER));
        dialog.setContentView(frame, new FrameLayout.LayoutParams(size, size));
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    /**
     * Only the spinning style is used.
     */
    public KProgressHUD setStyle(Style style) {
        return this;
    }

    public KProgressHUD setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    public KProgressHUD show() {
        // A second show while showing is skipped, so a dim amount changed after the first show
        // waits for the next opening.
        if (!dialog.isShowing()) {
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.dimAmount = dimAmount;
            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.show();
        }
        return this;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
