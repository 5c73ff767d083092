/*
 * Vertical scroll indicator drawn as a background drawable with a thumb drawable on top. Progress
 * runs from 0 to m_nMax, with m_nMax placing the thumb at the top. onDraw derives all geometry
 * from the view's current size. refresh uses the geometry from the last draw, so before the first
 * draw the seek height is 0 and the thumb sits at top 4. setProgress is passive and never notifies
 * the listener.
 */
package com.u8.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.u8.sdk.R;

public class PayScrollBar extends View{

	private Drawable mBackground;					//进度条背景图
	private Drawable mThumb;						//滑块图
	private int m_nMax = 100;						//步进值
	private int m_nThumbWidth;						//滑块宽度
	private int m_nThumbHeight;						//滑块高度
	/**
	 * Thumb position, set by onDraw (left) and refresh (top) and used for its bounds.
	 */
	private int m_nThumbLeft;
	private int m_nThumbTop;
	private int m_nSeekBarHeight;					//滑动条高度
    private int m_nBackgroundWidth;					//背景图宽度
    private int m_nBackgroundHeight;					//背景图高度
    private OnVerticalSeekBarChangeListener mListener;	//滑动条监听器
    

	public PayScrollBar(Context context, AttributeSet attributeset) {
		super(context, attributeset);

		// 滚动条背景
		mBackground = ContextCompat.getDrawable(context, R.drawable.pay_scrollbk);
		// 滚动条
		mThumb = ContextCompat.getDrawable(context, R.drawable.pay_scrollbar);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		refresh(m_nMax, false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();

		m_nBackgroundWidth = width;
		m_nBackgroundHeight = height;
		// The thumb is sized by fixed ratios of the view, so a 465px-tall bar gets a 119px-tall
		// thumb.
		m_nThumbWidth = width * 12 / 28;
		m_nThumbHeight = height * 119 / 465;

		// The thumb can travel the full height minus its own height, for example 465 - 119 =
		// 346px.
		m_nSeekBarHeight = m_nBackgroundHeight - m_nThumbHeight;
		m_nThumbLeft = (m_nBackgroundWidth - m_nThumbWidth) / 2;

		mBackground.setBounds(0, 0, m_nBackgroundWidth, m_nBackgroundHeight);
		mThumb.setBounds(m_nThumbLeft, m_nThumbTop, m_nThumbLeft
				+ m_nThumbWidth, m_nThumbTop + m_nThumbHeight - 8);
		mBackground.draw(canvas);
		mThumb.draw(canvas);
	}

	private void refresh(int progress, boolean isPassive) {
		// Maps progress to a top offset with a 4px inset. With a maximum of 100 and 346px of
		// travel, progress 100 gives 4 and progress 0 gives 350, whose bottom at 350+119-8 = 461
		// stays inside 465.
		m_nThumbTop = (m_nMax - progress) * m_nSeekBarHeight / m_nMax + 4;
		mThumb.setBounds(m_nThumbLeft, m_nThumbTop, m_nThumbLeft
				+ m_nThumbWidth, m_nThumbTop + m_nThumbHeight - 8);
		invalidate();

		// Only non-passive refreshes notify the listener, which keeps scroll-driven updates from
		// looping back.
		if (mListener != null && !isPassive) {
			mListener.onProgressChanged(this, progress);
		}
	}

	/**
	 * 设置进度
	 * 
	 * @param nProgress
	 *            0 <= nProgress <= m_nMax
	 */
	public void setProgress(int nProgress) {
		refresh(nProgress, true);
	}

	/**
	 * 监听接口
	 * 
	 */

	public interface OnVerticalSeekBarChangeListener {
		public void onProgressChanged(PayScrollBar verticalSeekBar, int nProgress);
	}

	public void setListener(OnVerticalSeekBarChangeListener listener) {
		mListener = listener;
	}

}
