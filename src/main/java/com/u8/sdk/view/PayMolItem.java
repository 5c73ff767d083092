/*
 * Payment option with the MOL artwork whose selection forwards the order parameters to MolSDK.pay.
 */
package com.u8.sdk.view;

import android.content.Context;

import com.u8.sdk.MolSDK;
import com.u8.sdk.PayParams;
import com.u8.sdk.R;

public class PayMolItem extends PayWayItem {

	public PayMolItem(Context context, String url) {
		super(context, R.drawable.pay_mol_normal, R.drawable.pay_mol_select, url);
		desc = "Mol Pay";
	}

	@Override
	void showPay(PayParams payParams) {
		MolSDK.getInstance().pay(payParams);
		
	}

}
