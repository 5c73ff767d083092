/*
 * Payment option with the credit-card artwork whose selection forwards the order parameters to
 * StripePaySDK.pay, with no description label set.
 */
package com.u8.sdk.view;

import android.content.Context;

import com.u8.sdk.PayParams;
import com.u8.sdk.R;
import com.u8.sdk.StripePaySDK;

public class PayStripeItem extends PayWayItem {
	

	public PayStripeItem(Context context, String url) {
		super(context, R.drawable.pay_creditcard_normal, R.drawable.pay_creditcard_select, url);
	}

	@Override
	void showPay(PayParams payParams) {
		StripePaySDK.getInstance().pay(payParams);
	}

}
