package com.u8.sdk;

import android.content.Intent;
import android.net.Uri;

import com.u8.sdk.log.Log;
import com.u8.sdk.utils.U8HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * MOL payments: the order goes to the publisher's MOL order URL (SDK param "mol_orderUrl"), whose answer
 * {"state":1,"data":{"paymentUrl":...}} names the MOL payment page, opened in the browser. The payment
 * is confirmed server to server; the page is where the buyer pays.
 */
public class MolSDK {
	private static final String TAG = "MolSDK";
	private static MolSDK instance;

	private String orderUrl;

	private MolSDK() {
	}

	public static MolSDK getInstance() {
		if (instance == null) {
			instance = new MolSDK();
		}
		return instance;
	}

	public void init(SDKParams params) {
		orderUrl = params.getString("mol_orderUrl");
	}

	public void pay(final PayParams params) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("orderID", params.getOrderID());
				map.put("userID", "" + U8SDK.getInstance().getUToken().getUserID());
				map.put("productName", params.getProductName());
				map.put("price", "" + params.getPrice());
				map.put("currency", params.getCurrencyCode() == null ? "USD" : params.getCurrencyCode());
				String result = U8HttpUtils.httpPost(orderUrl, map);
				Log.d(TAG, "order response:" + result);
				try {
					JSONObject obj = new JSONObject(result);
					if (obj.optInt("state") != 1) {
						Log.e(TAG, "order refused: " + result);
						return;
					}
					final String paymentUrl = obj.getJSONObject("data").getString("paymentUrl");
					U8SDK.getInstance().runOnMainThread(new Runnable() {
						@Override
						public void run() {
							U8SDK.getInstance().getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(paymentUrl)));
						}
					});
				} catch (Exception e) {
					Log.e(TAG, "order failed: " + result, e);
				}
			}
		}).start();
	}
}
