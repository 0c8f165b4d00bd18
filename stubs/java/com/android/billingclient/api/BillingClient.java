// Stand-in for Google Play Billing's BillingClient: a store that answers unpaid. It connects, answers
// SKU-detail queries from its catalog (billing/catalog.json on the class path), owns no purchases, so
// consume and acknowledge answer ITEM_NOT_OWNED, and ends every billing flow with USER_CANCELED and no
// purchases. Answers reach the listeners on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class BillingClient {

	/**
	 * Lacks the library's SERVICE_TIMEOUT (-3) and FEATURE_NOT_SUPPORTED (-2) codes; the codes
	 * shown carry the library's values.
	 */
	public interface BillingResponseCode {
		int SERVICE_DISCONNECTED = -1;
		int OK = 0;
		int USER_CANCELED = 1;
		int SERVICE_UNAVAILABLE = 2;
		int BILLING_UNAVAILABLE = 3;
		int ITEM_UNAVAILABLE = 4;
		int DEVELOPER_ERROR = 5;
		int ERROR = 6;
		int ITEM_ALREADY_OWNED = 7;
		int ITEM_NOT_OWNED = 8;
	}

	public interface SkuType {
		String INAPP = "inapp";
		String SUBS = "subs";
	}

	public static class Builder {
		private PurchasesUpdatedListener listener;
		private boolean pendingPurchases;

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder enablePendingPurchases() {
			pendingPurchases = true;
			return this;
		}

		public BillingClient build() {
			if (listener == null || !pendingPurchases)
				throw new IllegalArgumentException("A purchases listener and pending purchases are required");
			return new BillingClient(listener);
		}
	}

	/**
	 * The context is ignored, and build never checks it, whereas the library's builder throws
	 * IllegalArgumentException when no context is given.
	 */
	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	private final PurchasesUpdatedListener purchasesUpdatedListener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private BillingClient(PurchasesUpdatedListener listener) {
		purchasesUpdatedListener = listener;
	}

	/**
	 * Always answers OK and never calls onBillingServiceDisconnected, whereas the library's
	 * connection to the Play Store can fail or drop.
	 */
	public void startConnection(BillingClientStateListener listener) {
		handler.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "Connected")));
	}

	public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
		List<SkuDetails> found = new ArrayList<>();
		BillingResult result = new BillingResult(BillingResponseCode.OK, "");
		try (InputStream in = BillingClient.class.getClassLoader().getResourceAsStream("billing/catalog.json")) {
			if (in == null)
				throw new IOException("billing/catalog.json not on the class path");
			JSONArray catalog = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			for (int i = 0; i < catalog.length(); i++) {
				JSONObject product = catalog.getJSONObject(i);
				if (params.type.equals(product.getString("type")) && params.skus.contains(product.getString("productId")))
					found.add(new SkuDetails(product.toString()));
			}
		} catch (IOException | JSONException e) {
			result = new BillingResult(BillingResponseCode.ERROR, "Catalog unreadable: " + e);
			found = null;
		}
		final BillingResult answer = result;
		final List<SkuDetails> details = found;
		handler.post(() -> listener.onSkuDetailsResponse(answer, details));
	}

	public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
		handler.post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), new ArrayList<>()));
	}

	public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
		handler.post(() -> listener.onConsumeResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Not owned: " + params.purchaseToken), params.purchaseToken));
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
		handler.post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Not owned: " + params.purchaseToken)));
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		handler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "Not paid: " + params.skuDetails.getSku()), null));
		return new BillingResult(BillingResponseCode.OK, "");
	}
}
