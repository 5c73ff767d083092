package com.u8.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The pay dialog's list of pay ways (its one child, a vertical LinearLayout), with its scroll position
 * in percent (0 at the top, 100 at the bottom) for the dialog's PayScrollBar.
 */
public class PayScrollView extends ScrollView {
	private OnScrollPercentChanged onScrollPercentChanged;

	public PayScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
	}

	public void setOnScrollPercentChanged(OnScrollPercentChanged listener) {
		onScrollPercentChanged = listener;
	}

	/** Scrolls to percent (0..100) of the scrollable range. */
	public void setPercent(int percent) {
		scrollTo(0, scrollRange() * percent / 100);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		int range = scrollRange();
		if (onScrollPercentChanged != null && range > 0) {
			onScrollPercentChanged.onPercentChanged(t * 100 / range);
		}
	}

	private int scrollRange() {
		return getChildCount() == 0 ? 0 : Math.max(0, getChildAt(0).getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
	}

	public interface OnScrollPercentChanged {
		void onPercentChanged(int percent);
	}
}
