/*
 * Builds the payment-method picker. create() reports an add-to-cart event to U8SDK and builds a
 * dialog with one image per PayWayItem, placed in a PayScrollView whose position stays in step
 * with a PayScrollBar. Sizes are given for a 1920x1080 reference screen and rescaled by fixSize,
 * which sets the fixWidth and fixHeight factors that getViews and show reuse. Tapping an item
 * starts that item's payment at once, and OK starts the current selection. show() skips the dialog
 * entirely when there is only one item.
 */
package com.u8.sdk.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.u8.sdk.PayParams;
import com.u8.sdk.R;
import com.u8.sdk.U8SDK;
import com.u8.sdk.util.BackgroundUtil;

@SuppressLint("InflateParams")
public class PayDialog extends Dialog {
	private LinearLayout ll_payway;
	private ImageButton positiveBtn;
	private ImageButton negativeBtn;
	private PayWayItem[] payWayItems;
	/**
	 * Index into payWayItems, 0 by default, so OK starts the first item if nothing was tapped.
	 */
	private int selected;
	/**
	 * These statics are overwritten by each fixSize call, so every PayDialog instance shares the
	 * most recent values.
	 */
	public static Configuration mConfiguration; // 获取设置的配置信息
	public static WindowManager wm;
	private PayParams payParams; 
	private PayScrollView scrollView;
	private PayScrollBar scrollBar;
	private float fixSize;
	private float fixHeight;
	private float fixWidth;

	public static PayDialog create(Context context, PayWayItem[] payWayItems,
			PayParams payParams) {
		
		// The add-to-cart event fires on every create call, even when show later skips the dialog.
		U8SDK.getInstance().onAddedToCart(payParams);
		
		return new PayDialog(context, payWayItems, payParams);
	}

	private PayDialog(Context context, PayWayItem[] payWayItems,
			PayParams payParams) {
		super(context, R.style.payDialog);
		this.payWayItems = payWayItems;
		this.payParams = payParams;
		
		this.setContentView(getViews(context));
		setCancelable(false);
	}
	
	private View getViews(Context context){
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.pay_dialog, null);
		
		positiveBtn = contentView.findViewById(R.id.btn_ok);
		negativeBtn = contentView.findViewById(R.id.btn_back);
		scrollView = contentView.findViewById(R.id.scrollView_Pay);
		scrollBar = contentView.findViewById(R.id.pay_scrollbar);
		scrollView.setOnScrollPercentChanged(new PayScrollView.OnScrollPercentChanged() {			
			@Override
			public void onPercentChanged(int percent) {
				// The scroll view and the bar count in opposite directions: scrolled 0% at the top
				// means bar progress 100, which puts the thumb at the top. setProgress is passive,
				// so it does not echo back into setPercent.
				scrollBar.setProgress(100-percent);
			}
		});
		
		scrollBar.setListener(new PayScrollBar.OnVerticalSeekBarChangeListener() {
			
			@Override
			public void onProgressChanged(PayScrollBar verticalSeekBar, int progress) {
				scrollView.setPercent(100-progress);
			}
		});
		
		// Must run before the item sizes below, because they read the fixSize, fixWidth and
		// fixHeight set here.
		fixSize(((ViewGroup) contentView), context);
		
		ll_payway  = (LinearLayout) scrollView.getChildAt(0);
		System.out.println(ll_payway.getLayoutParams().height);
		
		int itemWidth;
		int itemHeight;
		int itemSpacing;
		int firstItemTopMargin;
		if (this.payWayItems.length >= 3) { // 如果渠道过多则切换为ScrollView
			itemWidth = (int) (800 * fixSize * fixWidth);
			itemSpacing = (int) (25 * fixSize * fixWidth);
			// Three items plus two gaps fill the list's height. With a 600px list and 25px
			// spacing, each item is (600-50)/3 = 183px high.
			itemHeight = (ll_payway.getLayoutParams().height - itemSpacing * 2) / 3;
			
			System.out.println(itemWidth);
			System.out.println(itemHeight);
			System.out.println(itemSpacing);
			
			// 如果渠道正好等于3则不显示滚动条
			if (this.payWayItems.length == 3) {
				itemWidth = (int) (830 * fixSize * fixWidth);
				scrollBar.setVisibility(View.GONE);
			}
			
			// This one LayoutParams object is shared by every item after the first, and each item
			// sets the same top margin on it.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemHeight);
			for (int i = 0; i < payWayItems.length; i++) {
				ImageView v = new ImageView(context);
				v.setClickable(true);
				if(payWayItems[i].getIconUrl() != null) {
					String url = payWayItems[i].getIconUrl();
					Log.i("PayDialog", url + "@");
					// A remote icon is loaded with Glide, using the item's normal drawable as the
					// placeholder and as the error image.
					Glide.with(context).load(url).placeholder(payWayItems[i].getPayBgResNormal())
							.error(payWayItems[i].getPayBgResNormal()).into(v);
					Log.i("CoolWin_Glide", "After Glide Load！");
				} else {
					// With no URL, every state maps to the same normal drawable, so focus and
					// press look no different.
					StateListDrawable drawables = new StateListDrawable();
					drawables.addState(new int[]{android.R.attr.state_focused}, 
							ContextCompat.getDrawable(context, payWayItems[i].getPayBgResNormal()));
					drawables.addState(new int[]{android.R.attr.state_enabled,android.R.attr.state_pressed},
							ContextCompat.getDrawable(context, payWayItems[i].getPayBgResNormal()));
					drawables.addState(new int[]{},
							ContextCompat.getDrawable(context, payWayItems[i].getPayBgResNormal()));
					v.setBackgroundDrawable(drawables);
					Log.i("CoolWin_Glide", "使用资源文件");
				}
				// The loop index is copied to a final local so the click listener can capture it.
				final int index = i;
				if (i != 0) {
					params.setMargins(0, itemSpacing, 0, 0);
					v.setLayoutParams(params);
				} else {
					// The first item gets its own params with no top margin, so the list starts
					// flush at its top.
					LinearLayout.LayoutParams firstItemParams = new LinearLayout.LayoutParams(itemWidth,itemHeight);
					v.setLayoutParams(firstItemParams);
				}
				ll_payway.addView(v);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setSelected(index);
					}
				});
			}
		} else {
			itemWidth = (int) (830 * fixSize * fixWidth);
			itemHeight = (int) (150 * fixSize * fixHeight);
			itemSpacing = (int) (75 * fixSize * fixHeight);
			// With fewer than three items, the first item is pushed down by a scaled 40px margin
			// instead.
			firstItemTopMargin = (int) (40 * fixSize * fixHeight);
			
			scrollBar.setVisibility(View.GONE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemHeight);
			for (int i = 0; i < payWayItems.length; i++) {
				ImageView v = new ImageView(context);
				
				v.setFocusable(true);
				v.setClickable(true);
				if (payWayItems[i].getIconUrl() != null) {
					String url = payWayItems[i].getIconUrl();
					Log.i("PayDialog", url + "@");
					Glide.with(context).load(url).placeholder(payWayItems[i].getPayBgResNormal())
							.error(payWayItems[i].getPayBgResNormal()).into(v);
					Log.i("CoolWin_Glide", "After Glide Load！");
				} else {
					StateListDrawable drawables = new StateListDrawable();
					drawables.addState(new int[]{android.R.attr.state_focused}, 
							ContextCompat.getDrawable(context, payWayItems[i].getPayBgResNormal()));
					drawables.addState(new int[]{android.R.attr.state_enabled,android.R.attr.state_pressed},
							ContextCompat.getDrawable(context, payWayItems[i].getPayBgResNormal()));
					drawables.addState(new int[]{},
							ContextCompat.getDrawable(context, payWayItems[i].getPayBgResNormal()));
					v.setBackgroundDrawable(drawables);
					Log.i("CoolWin_Glide", "使用资源文件");
				}
				final int index = i;
				if (i != 0) {
					params.setMargins(0, itemSpacing, 0, 0);
					v.setLayoutParams(params);
				} else {
					LinearLayout.LayoutParams firstItemParams = new LinearLayout.LayoutParams(itemWidth,itemHeight);
					firstItemParams.setMargins(0, firstItemTopMargin, 0, 0);
					v.setLayoutParams(firstItemParams);
				}
				ll_payway.addView(v);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setSelected(index);
					}
				});
			}
		}
		
		positiveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is disabled while the dialog dismisses and the payment starts. Any
				// exception from showPay is printed rather than thrown, so the button is always
				// enabled again.
				v.setClickable(false);
				PayDialog.this.dismiss();
				try {
					payWayItems[selected].showPay(payParams);
				} catch (Exception e) {
					e.printStackTrace();
				}
				v.setClickable(true);
			}
		});
		negativeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PayDialog.this.dismiss();
				
			}
		});
		return contentView;
	}

	private void setSelected(int index) {
		// The old item's background is reset before the new one is highlighted. When the same item
		// is tapped twice, the highlight is applied last and stays.
		int old = selected;
		selected = index;
		BackgroundUtil.setBackground(getContext(), ll_payway.getChildAt(old), payWayItems[old].getPayBgResNormal());
		BackgroundUtil.setBackground(getContext(), ll_payway.getChildAt(selected), payWayItems[selected].getPayBgResSelected());
		
		try {
			// Choosing an item starts its payment at once. If showPay throws, dismiss is skipped
			// and the dialog stays open.
			payWayItems[selected].showPay(payParams);
			this.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	
	/**
	 * 此方法用于调整布局大小
	 */
	private void fixSize(ViewGroup viewGroup, Context context) {
		
		// Recomputed on every recursive call with the same results. On a 1280x720 landscape
		// screen, both factors are 1280/1920 = 720/1080 ≈ 0.667, so a width of 830 becomes 553.
		wm = (WindowManager) (context.getSystemService(Context.WINDOW_SERVICE));
		
		// 获取配置信息
		mConfiguration = context.getResources().getConfiguration();
	
		fixSize = 1f;
		
		// Landscape scales against 1920x1080, and portrait swaps the reference to 1080x1920.
		if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
			fixHeight = wm.getDefaultDisplay().getHeight() / 1080f;
			fixWidth = wm.getDefaultDisplay().getWidth() / 1920f;
		}
		else {// 竖屏
			fixHeight = wm.getDefaultDisplay().getHeight() / 1920f;
			fixWidth = wm.getDefaultDisplay().getWidth() / 1080f;
			fixSize = 1.0029069f;
		}
		// Walks the tree depth-first, scaling each nested group's children before the group's own
		// params.
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			View view = viewGroup.getChildAt(i);
			if (view instanceof ViewGroup) {
				fixSize((ViewGroup) view, context);
			}
			ViewGroup.LayoutParams params = view.getLayoutParams();
			
			// Only RelativeLayout and FrameLayout params are scaled, so children of other layout
			// types, such as the LinearLayout items, keep their sizes.
			if (params instanceof RelativeLayout.LayoutParams) {
				((RelativeLayout.LayoutParams) params).topMargin = ((int) (((RelativeLayout.LayoutParams) params).topMargin * fixHeight*fixSize));
				((RelativeLayout.LayoutParams) params).leftMargin = ((int) (((RelativeLayout.LayoutParams) params).leftMargin * fixWidth*fixSize));
				params.width = ((int) (params.width * fixWidth*fixSize));
				params.height = ((int) (params.height * fixHeight*fixSize));
				view.setLayoutParams(params);
			} 
			else if( params instanceof FrameLayout.LayoutParams){
				((FrameLayout.LayoutParams) params).topMargin = ((int) (((FrameLayout.LayoutParams) params).topMargin * fixHeight*fixSize));
				((FrameLayout.LayoutParams) params).leftMargin = ((int) (((FrameLayout.LayoutParams) params).leftMargin * fixWidth*fixSize));
				params.width = ((int) (params.width * fixWidth*fixSize));
				params.height = ((int) (params.height * fixHeight*fixSize));
				view.setLayoutParams(params);
			}
			
		}
	}
	
	
	public void show() {
		// 如果只有一个渠道就直接启动第一个渠道不展示列表
		if(this.payWayItems.length == 1){
			// With a single option, that payment starts at once and the dialog window is never
			// shown.
			payWayItems[0].showPay(payParams);
		}
		else{
			super.show();
			Window dialogWindow = this.getWindow();
			if (null != dialogWindow) {
			    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			    // The window's 1032x750 reference size is scaled the same way, so a 1920x1080
			    // landscape screen gets exactly 1032x750.
			    lp.width = ((int) (1032 * fixWidth*fixSize));  
			    lp.height = ((int) (750 * fixHeight*fixSize));   
	
			    dialogWindow.setAttributes(lp);
			    dialogWindow.setGravity(Gravity.CENTER);
			    dialogWindow.setBackgroundDrawableResource(R.drawable.pay_bk);
			}
		}
	}

}
