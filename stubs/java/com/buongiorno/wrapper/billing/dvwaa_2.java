// Stand-in for the payment wrapper's billing entry point (dvwaa_2). It answers unpaid: it lists the products of its
// catalog (wrapper/catalog.tsv on the class path), owns nothing, and refuses to consume what is not owned.
package com.buongiorno.wrapper.billing;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Scanner;

public class dvwaa_2 {

	// Purchases the user owns; nothing is ever bought here, so only test code may add one.
	static final ArrayList<SkuDetail> owned = new ArrayList<>();

	static String app;
	static String productId;
	static String type;

	public static void doAuthActions(Activity activity) {
		Log.i("wrapper", "doAuthActions " + activity.getPackageName());
	}

	// Keeps what BillingActivity_ is to bill next.
	public static void setInfo(int version, String app, String productId, String type, String payload) {
		dvwaa_2.app = app;
		dvwaa_2.productId = productId;
		dvwaa_2.type = type;
	}

	public static ArrayList<SkuDetail> getSkuDetails() {
		ArrayList<SkuDetail> skus = new ArrayList<>();
		Scanner catalog = new Scanner(dvwaa_2.class.getResourceAsStream("/wrapper/catalog.tsv"), "UTF-8");
		while (catalog.hasNextLine()) {
			String[] f = catalog.nextLine().split("\t");
			skus.add(new SkuDetail(f[0], f[1], f[2], f[3]));
		}
		catalog.close();
		return skus;
	}

	public static ArrayList<SkuDetail> getPurchases() {
		return new ArrayList<>(owned);
	}

	// The wrapper's subscriptions screen: shows what the user owns.
	public static void manageSubscriptions(Activity activity) {
		Log.i("wrapper", "manageSubscriptions " + activity.getPackageName() + " " + getPurchases());
	}

	// Returns false when the product is not owned.
	public static boolean consume(String productId) {
		return owned.removeIf(sku -> sku.productId.equals(productId));
	}
}
