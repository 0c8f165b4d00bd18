// Stand-in for Google Play Billing's Purchase: a signed purchase read from its JSON (productIds,
// purchaseToken, purchaseState as a PurchaseState value, acknowledged). The store itself never makes
// one; only test code does.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Purchase {

	public interface PurchaseState {
		int UNSPECIFIED_STATE = 0;
		int PURCHASED = 1;
		int PENDING = 2;
	}

	private final String originalJson;
	private final String signature;
	private final JSONObject purchase;

	public Purchase(String json, String signature) throws JSONException {
		originalJson = json;
		this.signature = signature;
		purchase = new JSONObject(json);
	}

	public List<String> getSkus() {
		List<String> skus = new ArrayList<>();
		JSONArray ids = purchase.optJSONArray("productIds");
		for (int i = 0; ids != null && i < ids.length(); i++)
			skus.add(ids.optString(i));
		return skus;
	}

	public int getPurchaseState() {
		return purchase.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE);
	}

	public boolean isAcknowledged() {
		return purchase.optBoolean("acknowledged");
	}

	public String getPurchaseToken() {
		return purchase.optString("purchaseToken");
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}
}
