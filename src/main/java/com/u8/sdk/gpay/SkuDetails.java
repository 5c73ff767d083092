/*
 * Parses one product-details JSON string in the constructor into final fields; Inventory keys each
 * SkuDetails by getSku.
 */
package com.u8.sdk.gpay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as Google Play's billing service reports them (one entry of DETAILS_LIST).
 */
public class SkuDetails {
	private final String sku;
	private final String title;
	private final String description;
	private final String price;
	private final long amountMicros;
	private final String currencyCode;

	/**
	 * Missing keys become "" or 0 instead of throwing, so an absent price_amount_micros reads as
	 * an amount of 0.
	 */
	public SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		sku = o.optString("productId");
		title = o.optString("title");
		description = o.optString("description");
		price = o.optString("price");
		// Millionths of the currency unit, e.g. 990000 for 0.99, while price holds the display
		// text.
		amountMicros = o.optLong("price_amount_micros");
		currencyCode = o.optString("price_currency_code");
	}

	public String getSku() {
		return sku;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getPrice() {
		return price;
	}

	public long getAmount_micros() {
		return amountMicros;
	}

	public String getCurrency_code() {
		return currencyCode;
	}
}
