// Stand-in for Google Play Billing's BillingFlowParams: the product to buy and, for a subscription
// change, the token of the subscription it replaces.
package com.android.billingclient.api;

public class BillingFlowParams {
	final SkuDetails skuDetails;
	final SubscriptionUpdateParams subscriptionUpdateParams;

	private BillingFlowParams(SkuDetails skuDetails, SubscriptionUpdateParams subscriptionUpdateParams) {
		this.skuDetails = skuDetails;
		this.subscriptionUpdateParams = subscriptionUpdateParams;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		private SkuDetails skuDetails;
		private SubscriptionUpdateParams subscriptionUpdateParams;

		public Builder setSkuDetails(SkuDetails skuDetails) {
			this.skuDetails = skuDetails;
			return this;
		}

		public Builder setSubscriptionUpdateParams(SubscriptionUpdateParams subscriptionUpdateParams) {
			this.subscriptionUpdateParams = subscriptionUpdateParams;
			return this;
		}

		/**
		 * Builds even with no SkuDetails set, whereas the library's builder throws
		 * IllegalArgumentException then.
		 */
		public BillingFlowParams build() {
			return new BillingFlowParams(skuDetails, subscriptionUpdateParams);
		}
	}

	public static class SubscriptionUpdateParams {
		final String oldSkuPurchaseToken;

		private SubscriptionUpdateParams(String oldSkuPurchaseToken) {
			this.oldSkuPurchaseToken = oldSkuPurchaseToken;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		public static class Builder {
			private String oldSkuPurchaseToken;

			public Builder setOldSkuPurchaseToken(String oldSkuPurchaseToken) {
				this.oldSkuPurchaseToken = oldSkuPurchaseToken;
				return this;
			}

			/**
			 * Keeps a null old purchase token, which the library's builder rejects with
			 * IllegalArgumentException.
			 */
			public SubscriptionUpdateParams build() {
				return new SubscriptionUpdateParams(oldSkuPurchaseToken);
			}
		}
	}
}
