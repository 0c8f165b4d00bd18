/*
 * Carries a SKU and consumable flag to the UI thread. There, run records the SKU as the activity's
 * last purchase, starts the billing flow, and reports any exception back to billing for that SKU.
 */
package net.evrabex.artemis;

import android.util.Log;

/**
 * Runnable launching the Google Play billing flow for a SKU.
 */
class PurchaseLauncher implements Runnable {
    final String sku;
    final boolean consumable;

    PurchaseLauncher(String p_sku, boolean p_consumable) {
        sku = p_sku;
        consumable = p_consumable;

    }

    public void run() {
        try {
            MobiActivity.mInstance.m_trackingLastPurchaseSku = sku;
            MobiActivity.mInstance.m_GooglePlayBilling.launchBillingFlow(MobiActivity.mInstance, sku, consumable);
        } catch (Exception e) {
            MobiActivity.LogError(Log.getStackTraceString(e));
            MobiActivity.mInstance.m_GooglePlayBilling.OnPurchaseExceptionForSku(sku);
        }
    }
}
