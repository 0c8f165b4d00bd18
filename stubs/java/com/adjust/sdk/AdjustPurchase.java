// Stand-in for the Adjust SDK's AdjustPurchase: the product id and purchase token sent for verification.
package com.adjust.sdk;

public class AdjustPurchase {
    public final String sku;
    public final String purchaseToken;

    public AdjustPurchase(String sku, String purchaseToken) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }
}
