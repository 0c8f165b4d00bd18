// Stand-in for the Adjust SDK's Adjust entry point: records the config it starts with, events, ad revenue, purchases sent for verification, the push token and resume/pause counts, so a run can read them; purchase verification always answers not verified.
package com.adjust.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Adjust {
    public static volatile AdjustConfig config;
    public static final List<AdjustEvent> events = new CopyOnWriteArrayList<>();
    public static final List<AdjustAdRevenue> adRevenues = new CopyOnWriteArrayList<>();
    public static final List<AdjustPurchase> verifications = new CopyOnWriteArrayList<>();
    public static volatile String pushToken;
    public static volatile int resumes = 0;
    public static volatile int pauses = 0;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static void onResume() {
        resumes++;
    }

    public static void onPause() {
        pauses++;
    }

    public static void trackEvent(AdjustEvent event) {
        events.add(event);
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        adRevenues.add(adRevenue);
    }

    public static void setPushToken(String token, Context context) {
        pushToken = token;
    }

    /** Answers later on the main thread, never verified. */
    public static void verifyPurchase(AdjustPurchase purchase, final OnPurchaseVerificationFinishedListener listener) {
        verifications.add(purchase);
        new Handler(Looper.getMainLooper()).post(() -> listener.onVerificationFinished(
                new AdjustPurchaseVerificationResult("not_verified", 0, "Purchase " + purchase.sku + " not verified")));
    }
}
