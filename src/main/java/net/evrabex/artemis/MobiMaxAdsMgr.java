/*
 * Wraps the AppLovin MAX SDK so the game can show one rewarded ad unit and, optionally, one
 * interstitial ad unit, and reports ad events back to native code. Initialization moves to the UI
 * thread, builds the three listeners, then starts the SDK with the configured ad unit ids. When
 * the SDK reports it is ready, the ad objects are created, the listeners are attached and
 * ReloadAds starts the first loads. Listener callbacks queue the matching native method on the GL
 * surface's thread, reload after an ad is hidden or fails to show, and retry failed loads with a
 * growing delay. Paid impressions are logged to both Firebase Analytics and Adjust.
 */
package net.evrabex.artemis;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MobiMaxAdsMgr {
    private static final String TAG = "MobiMaxAdsMgr";

    /**
     * Shared singleton; the constructor stores itself here, so any direct construction replaces
     * the current instance.
     */
    protected static MobiMaxAdsMgr m_instance = null;

    public MobiMaxAdsMgr() {
        m_instance = this;
    }

    /**
     * Returns the existing instance if there is one and only constructs a new one on the first
     * call.
     */
    public static MobiMaxAdsMgr CreateInstance(){
        if( m_instance != null ){
            LogDebug("CreateInstance ERROR, instance already created!");
            return m_instance;
        }
        return new MobiMaxAdsMgr();
    }

    protected MaxAdListener m_InterstitialListener = null;
    protected MaxRewardedAdListener m_RewardedListener = null;
    protected MaxAdRevenueListener m_AdRevenueListener = null;

    private MaxInterstitialAd m_interstitialAd = null;
    protected MaxRewardedAd m_rewardedAd = null;
    /**
     * Consecutive load failures for each ad unit; they drive the retry delay and go back to zero
     * on a successful load.
     */
    private int m_rewardedAdRetryAttempt = 0;
    private int m_interstitialAdRetryAttempt = 0;
    /**
     * Base of the exponential retry delay, in seconds.
     */
    private int m_initialRetryDelayInSeconds = 2;

    /**
     * Writes to logcat only in debug builds; release builds drop the message.
     */
    static public void LogDebug(String str){
        if( MobiBuildConfig.DEBUG ) {
            Log.d(TAG, str);
        }
    }

    /**
     * Rewarded-only setup; with no interstitial id, no interstitial ad object is ever created and
     * ShowInterstitial keeps returning false.
     */
    public void InitMaxAdsMgr(String rewarded_ad_unit_id) {
        InitMaxAdsMgr(rewarded_ad_unit_id, null);
    }

    /**
     * Runs the real setup on the UI thread, so it completes asynchronously after this call
     * returns.
     */
    public void InitMaxAdsMgr(final String rewarded_ad_unit_id, final String interstitial_ad_unit_id) {
        final MobiMaxAdsMgr adsMgr = this;
        MobiActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adsMgr.InternalInitMaxAdsMgr(rewarded_ad_unit_id, interstitial_ad_unit_id);
            }
        });
    }

    /**
     * The listeners must exist before initializeSdk is called, because the SDK-ready callback
     * attaches them to the ad objects it creates.
     */
    public void InternalInitMaxAdsMgr(final String rewarded_ad_unit_id, final String interstitial_ad_unit_id){
        final MobiMaxAdsMgr adsMgr = this;
        m_InterstitialListener = new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                LogDebug("INTER onAdLoaded");
                MobiActivity.LogMessageToCrashReporter("MobiMaxAdsMgr INTER onAdLoaded (network : " + ad.getNetworkName() + ")");

                // Reset retry attempt
                m_interstitialAdRetryAttempt = 0;
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                LogDebug("INTER onAdDisplayed");
                // Native callbacks are queued on the GL surface's event queue so native code runs
                // on its own rendering thread rather than on the UI thread that delivers SDK
                // callbacks.
                MobiActivity.getInstance().getGLSurfaceView().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        MobiActivity.LogMessageToCrashReporter("MobiMaxAdsMgr INTER nativeOnInterstitialDidShow (network : " + ad.getNetworkName() + ")");
                        nativeOnInterstitialDidShow();
                    }
                });
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                LogDebug("INTER onAdHidden");
                MobiActivity.getInstance().getGLSurfaceView().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        MobiActivity.LogMessageToCrashReporter("MobiMaxAdsMgr INTER nativeOnInterstitialDidHide (network : " + ad.getNetworkName() + ")");
                        nativeOnInterstitialDidHide();
                    }
                });
                // Starts loading the next interstitial as soon as the current one closes, so one
                // is usually ready for the next show call.
                m_interstitialAd.loadAd();
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                LogDebug("INTER onAdClicked");
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError maxError) {
                LogDebug("INTER onAdLoadFailed");
                MobiActivity.LogMessageToCrashReporter("MobiMaxAdsMgr INTER onAdLoadFailed " + maxError.getMessage());
                // Interstitial ad failed to load 
                // Retry with exponentially higher delays, up to a maximum delay (in this case 64 seconds).

                m_interstitialAdRetryAttempt++;
                // The delay is 2 to the power of the attempt count, capped at 6: attempt 1 waits 2
                // s, attempt 3 waits 8 s, and attempt 6 or later waits 64 s (64000 ms).
                long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( m_initialRetryDelayInSeconds, Math.min( 6, m_interstitialAdRetryAttempt ) ) );

                // The Handler is bound to the looper of the thread running this callback, and the
                // retry runs on that same thread.
                new Handler().postDelayed( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        m_interstitialAd.loadAd();
                    }
                }, delayMillis );
            }

            @Override
            public void onAdDisplayFailed(final MaxAd ad, final MaxError maxError) {
                LogDebug("INTER onAdDisplayFailed");
                MobiActivity.getInstance().getGLSurfaceView().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        MobiActivity.LogMessageToCrashReporter("MobiMaxAdsMgr INTER nativeOnInterstitialDidFailedToShown (network : " + ad.getNetworkName() + ")");
                        nativeOnInterstitialDidFailedToShown();
                    }
                });
                // Interstitial ad failed to display. Load the next ad
                m_interstitialAd.loadAd();
            }
        };

        // Mirrors the interstitial listener, and adds the reward callback that grants the player
        // their reward.
        m_RewardedListener = new MaxRewardedAdListener()
        {
            @Override
            public void onAdLoaded(final MaxAd ad) {
                LogDebug("REWARD onAdLoaded");
                MobiActivity.LogMessageToCrashReporter("MobiMaxAdsMgr REWARD onAdLoaded (network : " + ad.getNetworkName() + ")");

                // Reset retry attempt
                m_rewardedAdRetryAttempt = 0;
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                LogDebug("REWARD onAdDisplayed");
                MobiActivity.getInstance().getGLSurfaceView().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        MobiActivity.LogMessageToCrashReporter("MobiMaxAdsMgr REWARD nativeOnRewardedDidShow (network : " + ad.getNetworkName() + ")");
                        nativeOnRewardedDidShow();
                    }
                });
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                LogDebug("REWARD onAdHidden");
                MobiActivity.getInstance().getGLSurfaceView().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        MobiActivity.LogMessageToCrashReporter("MobiMaxAdsMgr REWARD nativeOnRewardedDidHide (network : " + ad.getNetworkName() + ")");
                        nativeOnRewardedDidHide();
                    }
                });
                // Loads the next rewarded ad right after this one closes.
                m_rewardedAd.loadAd();
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                LogDebug("REWARD onAdClicked");
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError maxError) {
                LogDebug("REWARD onAdLoadFailed");
                MobiActivity.LogMessageToCrashReporter("MobiMaxAdsMgr REWARD onAdLoadFailed " + maxError.getMessage());
                // Rewarded ad failed to load 
                // Retry with exponentially higher delays, up to a maximum delay (in this case 64 seconds).

                m_rewardedAdRetryAttempt++;
                // Same backoff as the interstitial, using its own counter: 2, 4, 8, 16, 32 and
                // then 64 seconds.
                long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( m_initialRetryDelayInSeconds, Math.min( 6, m_rewardedAdRetryAttempt ) ) );

                new Handler().postDelayed( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        m_rewardedAd.loadAd();
                    }
                }, delayMillis );
            }

            @Override
            public void onAdDisplayFailed(final MaxAd ad, final MaxError maxError) {
                LogDebug("REWARD onAdDisplayFailed");
                MobiActivity.getInstance().getGLSurfaceView().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        MobiActivity.LogMessageToCrashReporter("MobiMaxAdsMgr REWARD nativeOnRewardedDidFailedToShow " + maxError.getMessage() + " (network : " + ad.getNetworkName() + ")");
                        nativeOnRewardedDidFailedToShow();
                    }
                });

                // Rewarded ad failed to display. Load the next ad
                m_rewardedAd.loadAd();
            }

            @Override
            public void onRewardedVideoStarted(MaxAd ad) {
                LogDebug("REWARD onRewardedVideoStarted");
            }

            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {
                LogDebug("REWARD onRewardedVideoCompleted");
            }

            @Override
            public void onUserRewarded(final MaxAd ad, MaxReward maxReward) {
                LogDebug("REWARD onUserRewarded");
                MobiActivity.getInstance().getGLSurfaceView().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        MobiActivity.LogMessageToCrashReporter("MobiMaxAdsMgr REWARD nativeOnRewardUserForAd (network : " + ad.getNetworkName() + ")");
                        nativeOnRewardUserForAd();
                    }
                });
            }

        };

        // Reports each paid impression twice, once as a Firebase "ad_impression" event and once as
        // Adjust ad revenue, both in USD.
        m_AdRevenueListener = new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                // (MAX) Firebase Logging - Log the ad impression revenue as an event to Firebase
                MobiActivity activity = MobiActivity.getInstance();
                double revenue = ad.getRevenue();

                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance( activity );
                Bundle params = new Bundle();

                params.putString( "ad_platform", "appLovin" );
                params.putString( "ad_source", ad.getNetworkName() );
                params.putString( "ad_format", ad.getFormat().getLabel() );
                params.putString( "ad_unit_name", ad.getAdUnitId() );
                params.putDouble( "value", revenue );
                params.putString( "currency", "USD" );

                // Log as an "ad_impression" event
                firebaseAnalytics.logEvent( "ad_impression", params );

                // (MAX) Track in Adjust
                AdjustAdRevenue adRevenue = new AdjustAdRevenue("applovin_max_sdk");
                // The same revenue value from the ad is sent to Adjust as to Firebase.
                adRevenue.setRevenue(ad.getRevenue(), "USD");
                adRevenue.setAdRevenueNetwork(ad.getNetworkName());
                adRevenue.setAdRevenueUnit(ad.getAdUnitId());
                adRevenue.setAdRevenuePlacement(ad.getPlacement());
                Adjust.trackAdRevenue(adRevenue);

                LogDebug( "onAdRevenuePaid : " + revenue + " USD, network " + ad.getNetworkName() + ", format " + ad.getFormat().getLabel() + ", ad unit " + ad.getAdUnitId() );
            }
        };

        try {
            final AppLovinSdkSettings settings = new AppLovinSdkSettings(MobiActivity.getInstance());

            List<String> ids = new ArrayList<>();
            // Only non-empty ids are passed for SDK initialization; when both are null or empty,
            // the list is empty and no ad object is created later.
            if( rewarded_ad_unit_id != null && !rewarded_ad_unit_id.isEmpty() ) {
                ids.add(rewarded_ad_unit_id);
            }
            if( interstitial_ad_unit_id != null && !interstitial_ad_unit_id.isEmpty() ) {
                ids.add(interstitial_ad_unit_id);
            }
            settings.setInitializationAdUnitIds(ids);

            // Add testing device.
            settings.setTestDeviceAdvertisingIds(Arrays.asList("YOUR_TEST_DEVICE_ADVERTISING_ID"));

            final boolean showLog = MobiBuildConfig.DEBUG;

            MobiActivity.LogMessageToCrashReporter("MobiMaxAdsMgr initializeSdk start");

            // Enable AppLovin Terms and Privacy Policy Flow when Google CMP is used
            if( MobiApplication.getInstance() != null && MobiApplication.getInstance().isUsingGoogleCMP() ) {
                settings.getTermsAndPrivacyPolicyFlowSettings().setEnabled(true);
                settings.getTermsAndPrivacyPolicyFlowSettings().setPrivacyPolicyUri(Uri.parse("https://studio.example/legal/privacy.html"));
            }

            final AppLovinSdk appLovinSdk = AppLovinSdk.getInstance(settings, MobiActivity.getInstance());
            appLovinSdk.setMediationProvider("max");
            // Initialization is asynchronous; the ad objects stay null until this callback runs,
            // so calls made earlier find nothing to load or show.
            appLovinSdk.initializeSdk(new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(final AppLovinSdkConfiguration appLovinSdkConfiguration) {
                    MobiActivity.LogMessageToCrashReporter("MobiMaxAdsMgr initializeSdk done");

                    if( MobiApplication.getInstance() != null ) {
                        // Tells the application that the ad network is ready before any ad is
                        // created or loaded.
                        MobiApplication.getInstance().onAdNetworkMgrInitialized();
                    }

                    // Create each ad
                    if( rewarded_ad_unit_id != null && !rewarded_ad_unit_id.isEmpty() ) {
                        // The rewarded ad is fetched from the SDK by its unit id, while the
                        // interstitial is constructed directly.
                        m_rewardedAd = MaxRewardedAd.getInstance(rewarded_ad_unit_id, MobiActivity.getInstance());
                        m_rewardedAd.setListener(m_RewardedListener);
                        if (m_AdRevenueListener != null)
                            m_rewardedAd.setRevenueListener(m_AdRevenueListener);
                    }
                    if( interstitial_ad_unit_id != null && !interstitial_ad_unit_id.isEmpty() ) {
                        m_interstitialAd = new MaxInterstitialAd(interstitial_ad_unit_id, MobiActivity.getInstance());
                        m_interstitialAd.setListener(m_InterstitialListener);
                        if (m_AdRevenueListener != null)
                            m_interstitialAd.setRevenueListener(m_AdRevenueListener);
                    }

                    // Starts the first load of each ad object created above.
                    adsMgr.ReloadAds();
                }
            });
        }catch (Exception e){
            // Setup exceptions are logged to the crash reporter and not rethrown, which leaves the
            // manager without ads.
            MobiActivity.LogMessageToCrashReporter("MobiMaxAdsMgr InternalInitMaxAdsMgr exception : " + e);
        }
    }

    /**
     * Opens the SDK's mediation debugger using the SDK instance tied to the current activity.
     */
    public void ShowMediationDebugger() {
        AppLovinSdk.getInstance(MobiActivity.getInstance()).showMediationDebugger();
    }

    /**
     * Each null check skips an ad unit that was not configured or not yet created.
     */
    public void InternalReloadAds() {
        MobiActivity.LogMessageToCrashReporter("MobiMaxAdsMgr ReloadAds");
        if( m_interstitialAd != null )
            m_interstitialAd.loadAd();
        if( m_rewardedAd != null )
            m_rewardedAd.loadAd();
    }

    /**
     * Runs the loads on a fresh, named background thread and, in debug builds, logs how many
     * milliseconds the load calls took.
     */
    public void ReloadAds() {
        final MobiMaxAdsMgr adsMgr = this;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                adsMgr.InternalReloadAds();
                long end = System.currentTimeMillis();
                long diff = end - start;
                LogDebug("ReloadAds diff: " + diff);
            }
        });
        // Failing to rename the thread is not fatal; the thread still starts.
        try {
            thread.setName("MobiLoadAds");
        } catch (Exception e){
            if( MobiBuildConfig.DEBUG )
                Log.d(TAG, "Cannot change thread name");
        }
        thread.start();
    }

    /**
     * False both when the rewarded ad was never created and when no ad is loaded yet.
     */
    public boolean HasRewardedVideo() {
        if( m_rewardedAd == null ){
            LogDebug("HasRewardedVideo() no rewarded!!");
            return false;
        }
        
        if (m_rewardedAd.isReady()) {
            return true;
        }else{
            return false;
        }
    }

    /**
     * True means only that showing was requested; the result arrives later through the rewarded
     * listener's show, hide, failure and reward callbacks.
     */
    public boolean ShowRewardedVideo() {
        if( m_rewardedAd == null ){
            LogDebug("ShowRewardedVideo() no rewarded!!");
            return false;
        }
        
        if (m_rewardedAd.isReady()) {
            m_rewardedAd.showAd();
            LogDebug("ShowRewardedVideo() Show ad");
            return true;
        }else{
            return false;
        }
    }

    /**
     * Returns false when the interstitial was not created or is not ready; otherwise starts the
     * show and returns true.
     */
    public boolean ShowInterstitial() {
        if( m_interstitialAd == null ){
            LogDebug("ShowInterstitial() no rewarded!!");
            return false;
        }

        if (m_interstitialAd.isReady()) {
            m_interstitialAd.showAd();
            LogDebug("ShowInterstitial() Show ad");
            return true;
        }else{
            return false;
        }
    }

    /**
     * Implemented in native code and called only from runnables queued on the GL surface thread.
     */
    static public native void nativeOnRewardUserForAd();

    static public native void nativeOnRewardedDidShow();
    static public native void nativeOnRewardedDidHide();
    static public native void nativeOnRewardedDidFailedToShow();

    static public native void nativeOnInterstitialDidShow();
    static public native void nativeOnInterstitialDidHide();
    static public native void nativeOnInterstitialDidFailedToShown();
}
