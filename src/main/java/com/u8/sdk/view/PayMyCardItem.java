/*
 * Payment option with the MyCard artwork whose selection forwards the order parameters to
 * MyCardSDK_U8.pay.
 */
package com.u8.sdk.view;

import android.content.Context;

import com.u8.sdk.MyCardSDK_U8;
import com.u8.sdk.PayParams;
import com.u8.sdk.R;

public class PayMyCardItem extends PayWayItem {

	public PayMyCardItem(Context context, String url) {
		super(context, R.drawable.pay_mycard_normal, R.drawable.pay_mycard_select, url);
		desc = "MyCard Pay";
	}

	@Override
	void showPay(PayParams payParams) {
		MyCardSDK_U8.getInstance().pay(payParams);
		
	}

}
