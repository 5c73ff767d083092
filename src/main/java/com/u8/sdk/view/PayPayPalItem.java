/*
 * Payment option with the PayPal artwork whose selection forwards the order parameters to
 * PayPalSDK.pay.
 */
package com.u8.sdk.view;

import android.content.Context;

import com.u8.sdk.PayPalSDK;
import com.u8.sdk.PayParams;
import com.u8.sdk.R;

public class PayPayPalItem extends PayWayItem {

	public PayPayPalItem(Context context, String url) {
		super(context, R.drawable.pay_paypal_normal, R.drawable.pay_paypal_select, url);
		desc = "PayPal for Android Client";
	}

	@Override
	void showPay(PayParams payParams) {
		
		PayPalSDK.getInstance().pay(payParams);
		
	}

}
