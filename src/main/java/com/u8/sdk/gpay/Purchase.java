/*
 * Parses one purchase JSON string in the constructor into final fields, which the getters return
 * unchanged; Inventory keys each Purchase by getSku.
 */
package com.u8.sdk.gpay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as Google Play's billing service reports it (the INAPP_PURCHASE_DATA JSON).
 */
public class Purchase {
	private final String orderId;
	private final String packageName;
	private final String sku;
	private final long purchaseTime;
	private final int purchaseState;
	private final String developerPayload;
	private final String token;

	/**
	 * Only text that is not a JSON object throws; a missing key gives "" for strings and 0 for
	 * numbers through the opt getters, so a purchase without productId has an empty SKU.
	 */
	public Purchase(String jsonPurchaseInfo) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		orderId = o.optString("orderId");
		packageName = o.optString("packageName");
		sku = o.optString("productId");
		purchaseTime = o.optLong("purchaseTime");
		purchaseState = o.optInt("purchaseState");
		developerPayload = o.optString("developerPayload");
		token = o.optString("purchaseToken");
	}

	public String getOrderId() {
		return orderId;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getSku() {
		return sku;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}

	public int getPurchaseState() {
		return purchaseState;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getToken() {
		return token;
	}
}
