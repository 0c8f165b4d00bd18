// Stand-in for the AppLovin SDK's AppLovinSdk: built from settings, initialises with a callback on the main thread, records the mediation provider and debugger use, and holds the stand-in ad network (loads that fail, displays that fail, network name and revenue per impression) that a run can set.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppLovinSdk {
    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    /** The stand-in network: the next failingLoads loads and failingDisplays shows fail. */
    public static int failingLoads = 0;
    public static int failingDisplays = 0;
    public static String networkName = "AppLovin";
    public static double revenuePerImpression = 0.002;
    /** Ad unit id of every load asked, in order. */
    public static final List<String> loadRequests = new CopyOnWriteArrayList<>();

    private static AppLovinSdk instance;

    public final AppLovinSdkSettings settings;
    public final Context context;
    public String mediationProvider;
    public boolean initialized;
    public int mediationDebuggerShows;

    private AppLovinSdk(AppLovinSdkSettings settings, Context context) {
        this.settings = settings;
        this.context = context;
    }

    public static synchronized AppLovinSdk getInstance(AppLovinSdkSettings settings, Context context) {
        instance = new AppLovinSdk(settings, context);
        return instance;
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk(new AppLovinSdkSettings(context), context);
        }
        return instance;
    }

    public void setMediationProvider(String provider) {
        mediationProvider = provider;
    }

    public void initializeSdk(final SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            listener.onSdkInitialized(new AppLovinSdkConfiguration());
        });
    }

    public void showMediationDebugger() {
        mediationDebuggerShows++;
    }

    /** Used by the ads on the main thread: true when this load is one that fails. */
    public static boolean takeFailingLoad() {
        if (failingLoads == 0) {
            return false;
        }
        failingLoads--;
        return true;
    }

    public static boolean takeFailingDisplay() {
        if (failingDisplays == 0) {
            return false;
        }
        failingDisplays--;
        return true;
    }
}
