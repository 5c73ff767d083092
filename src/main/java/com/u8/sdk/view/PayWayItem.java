/*
 * Base view for one selectable payment method. getInstance maps a numeric way id to a concrete
 * subclass and passes it the matching icon from MainSDK. Each subclass carries a normal background
 * resource, a selected background resource and an icon URL for display. Each subclass also
 * implements showPay to start its payment with the given PayParams.
 */
package com.u8.sdk.view;

import android.content.Context;
import android.widget.RelativeLayout;

import com.u8.sdk.MainSDK;
import com.u8.sdk.PayParams;

public abstract class PayWayItem extends RelativeLayout {

	private int payBgResNormal;
	private int payBgResSelected;
	protected String IconUrl;
	protected String desc;
	// Returns the item view for a pay way id, or null for an unknown id.
	public static PayWayItem getInstance(int wayId, Context context){
        PayWayItem wayItem = null;
		// Ids 2 and 7 and any other unlisted value match no case, so wayItem stays null. Listing
		// case 9 before case 8 does not change the result.
		switch (wayId) {
			case 1:
                wayItem = new PayGoogleItem(context, MainSDK.PayGoogleIcon);
                break;
			case 3:
                wayItem = new PayMolItem(context, MainSDK.PayMolIcon);
                break;
			case 4:
				wayItem = new PayMyCardItem(context, MainSDK.PayMyCardIcon);
				break;
			case 5:
				wayItem = new PayPayPalItem(context, MainSDK.PayPayPalIcon);
				break;
			case 6:
				wayItem = new PayStripeItem(context, MainSDK.PayStripeIcon);
				break;
			case 9:
				wayItem = new PayAdyenItem(context, MainSDK.PayAdyenIcon);
				break;
			case 8:
				wayItem = new PayApkItem(context, MainSDK.PayApkIcon);
				break;
		}
		return wayItem;
	}
	private PayWayItem(Context context) {
		super(context);
	}
	public PayWayItem(Context context, int payBgResNormal, int payBgResSelected, String url) {
		this(context);
		this.payBgResNormal = payBgResNormal;
		this.payBgResSelected = payBgResSelected;
		IconUrl = url;
	}
	public String getIconUrl() {
		return IconUrl;
	}
	public int getPayBgResNormal() {
		return payBgResNormal;
	}
	public int getPayBgResSelected() {
		return payBgResSelected;
	}
	public String getDesc() {
		return desc;
	}
	abstract void showPay(PayParams params);
}
