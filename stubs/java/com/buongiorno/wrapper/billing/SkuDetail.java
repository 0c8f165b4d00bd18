// Stand-in for the payment wrapper's SkuDetail: one product of the wrapper's catalog.
package com.buongiorno.wrapper.billing;

public class SkuDetail {

	public final String productId;
	public final String type;
	public final String title;
	public final String price;

	SkuDetail(String productId, String type, String title, String price) {
		this.productId = productId;
		this.type = type;
		this.title = title;
		this.price = price;
	}

	@Override
	public String toString() {
		return title + " " + price;
	}
}
