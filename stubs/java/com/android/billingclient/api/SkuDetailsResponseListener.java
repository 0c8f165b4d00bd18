// Stand-in for Google Play Billing's SkuDetailsResponseListener: hears the answer to a SKU-detail query.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
	void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
