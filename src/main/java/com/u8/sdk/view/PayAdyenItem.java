/*
 * Payment option with the credit-card artwork that sends the order parameters to AdyenSDK's pay
 * method when chosen.
 */
package com.u8.sdk.view;

import android.content.Context;

import com.u8.sdk.AdyenSDK;
import com.u8.sdk.PayParams;
import com.u8.sdk.R;

public class PayAdyenItem extends PayWayItem {

	public PayAdyenItem(Context context, String url) {
		super(context, R.drawable.pay_creditcard_normal, R.drawable.pay_creditcard_select, url);
		
	}

	@Override
	void showPay(PayParams payParams) {
		AdyenSDK.getInstance().pay(payParams);
	}

}
