// Stand-in for Google Play Billing's BillingClientStateListener: hears the end of connection setup and
// disconnects.
package com.android.billingclient.api;

public interface BillingClientStateListener {
	void onBillingSetupFinished(BillingResult billingResult);

	void onBillingServiceDisconnected();
}
