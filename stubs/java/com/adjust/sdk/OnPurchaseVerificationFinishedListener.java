// Stand-in for the Adjust SDK's OnPurchaseVerificationFinishedListener: told the result of a purchase verification.
package com.adjust.sdk;

public interface OnPurchaseVerificationFinishedListener {
    void onVerificationFinished(AdjustPurchaseVerificationResult result);
}
