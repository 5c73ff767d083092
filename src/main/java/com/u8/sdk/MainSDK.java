package com.u8.sdk;

import android.app.Activity;
import android.text.TextUtils;

import com.u8.sdk.log.Log;
import com.u8.sdk.view.PayDialog;
import com.u8.sdk.view.PayWayItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The pay side: starts every pay SDK at init and, at pay, offers the pay ways of the "payWays" param
 * (comma-separated way ids) in the pay dialog. The Pay*Icon fields are remote icon URLs of the ways,
 * from the params of the same names; null means the way's own drawable.
 */
public class MainSDK {
	private static final String TAG = "MainSDK";

	public static String PayGoogleIcon;
	public static String PayMolIcon;
	public static String PayMyCardIcon;
	public static String PayPayPalIcon;
	public static String PayStripeIcon;
	public static String PayAdyenIcon;
	public static String PayApkIcon;

	private static MainSDK instance;

	private SDKParams params;

	private MainSDK() {
	}

	public static MainSDK getInstance() {
		if (instance == null) {
			instance = new MainSDK();
		}
		return instance;
	}

	public void init(SDKParams params) {
		this.params = params;
		PayGoogleIcon = params.getString("PayGoogleIcon");
		PayMolIcon = params.getString("PayMolIcon");
		PayMyCardIcon = params.getString("PayMyCardIcon");
		PayPayPalIcon = params.getString("PayPayPalIcon");
		PayStripeIcon = params.getString("PayStripeIcon");
		PayAdyenIcon = params.getString("PayAdyenIcon");
		PayApkIcon = params.getString("PayApkIcon");

		GooglePaySDK.getInstance().initSDK(params);
		PayPalSDK.getInstance().initSDK(params);
		StripePaySDK.getInstance().init(params);
		AdyenSDK.getInstance().init(params);
		APKPaySDK.getInstance().init(params);
		MyCardSDK_U8.getInstance().init();
		MolSDK.getInstance().init(params);
	}

	public void pay(PayParams payParams) {
		Activity context = U8SDK.getInstance().getContext();
		String ways = params.getString("payWays");
		List<PayWayItem> items = new ArrayList<PayWayItem>();
		for (String way : TextUtils.isEmpty(ways) ? new String[0] : ways.split(",")) {
			int wayId = Integer.parseInt(way.trim());
			PayWayItem item = PayWayItem.getInstance(wayId, context);
			if (item == null) {
				Log.e(TAG, "unknown pay way: " + wayId);
				continue;
			}
			if (wayId == 8) {
				payParams.setExtension(apkPayExtension());
			}
			items.add(item);
		}
		if (items.isEmpty()) {
			Log.e(TAG, "no pay way configured (payWays=" + ways + ")");
			return;
		}
		PayDialog.create(context, items.toArray(new PayWayItem[items.size()]), payParams).show();
	}

	/** Where the pay APK is (APKPaySDK reads it from PayParams.extension). */
	private String apkPayExtension() {
		try {
			return new JSONObject()
					.put("packageName", params.getString("apkpay_packageName"))
					.put("payClassName", params.getString("apkpay_payClassName"))
					.put("payMessage", params.getString("apkpay_payMessage"))
					.put("apkUrl", params.getString("apkpay_apkUrl")).toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
