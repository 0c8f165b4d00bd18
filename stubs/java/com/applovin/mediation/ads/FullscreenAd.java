// Stand-in for the full-screen ad behaviour shared by AppLovin MAX's MaxInterstitialAd and MaxRewardedAd: loads from the stand-in network in AppLovinSdk and shows, with every callback on the main thread.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

/**
 * Loads and shows a full-screen ad on the main looper, failing by the counters in AppLovinSdk;
 * unlike AppLovin MAX, where the ad hides when the user closes it, a shown ad here hides at once.
 */
abstract class FullscreenAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final MaxAdFormat format;
    private volatile boolean ready = false;
    private MaxAdRevenueListener revenueListener;

    FullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    abstract MaxAdListener listener();

    /** What happens between display and hide; a rewarded ad plays its video and rewards. */
    void watch(MaxAd ad) {
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd() {
        AppLovinSdk.loadRequests.add(adUnitId);
        mainHandler.post(() -> {
            if (AppLovinSdk.takeFailingLoad()) {
                listener().onAdLoadFailed(adUnitId, new MaxError("No fill for " + adUnitId));
                return;
            }
            ready = true;
            listener().onAdLoaded(newAd());
        });
    }

    public void showAd() {
        final boolean wasReady = ready;
        ready = false;
        mainHandler.post(() -> {
            MaxAd ad = newAd();
            if (!wasReady || AppLovinSdk.takeFailingDisplay()) {
                listener().onAdDisplayFailed(ad, new MaxError(wasReady ? "Display failed" : "Ad not ready"));
                return;
            }
            listener().onAdDisplayed(ad);
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
            watch(ad);
            listener().onAdHidden(ad);
        });
    }

    private MaxAd newAd() {
        return new MaxAd(format, adUnitId, AppLovinSdk.networkName, AppLovinSdk.revenuePerImpression, null);
    }
}
