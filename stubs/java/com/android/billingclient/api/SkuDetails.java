// Stand-in for Google Play Billing's SkuDetails: one product of the catalog, read from its JSON
// (productId, price, price_amount_micros, price_currency_code).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
	private final JSONObject details;

	public SkuDetails(String json) throws JSONException {
		details = new JSONObject(json);
	}

	public String getSku() {
		return details.optString("productId");
	}

	public String getPrice() {
		return details.optString("price");
	}

	public long getPriceAmountMicros() {
		return details.optLong("price_amount_micros");
	}

	public String getPriceCurrencyCode() {
		return details.optString("price_currency_code");
	}
}
