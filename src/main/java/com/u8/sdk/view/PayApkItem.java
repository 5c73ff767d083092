/*
 * Payment option that reuses the Google artwork and label but sends the payment through
 * APKPaySDK.pay rather than the Google billing SDK.
 */
package com.u8.sdk.view;

import android.content.Context;

import com.u8.sdk.APKPaySDK;
import com.u8.sdk.PayParams;
import com.u8.sdk.R;

public class PayApkItem extends PayWayItem {
	public PayApkItem(Context context, String url) {
		
		super(context, R.drawable.pay_google_normal, R.drawable.pay_google_select, url);
		desc = "Google In App Billing";
		
	}

	@Override
	void showPay(PayParams payParams) {
		APKPaySDK.getInstance().pay(payParams);
	}

}
