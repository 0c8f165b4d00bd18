/*
 * Application setup that starts Firebase and the Adjust tracker, forwards each activity resume and
 * pause to Adjust through the listener it registers on itself, and can start Flurry when asked.
 * Adjust starts either in onCreate or in onAdNetworkMgrInitialized, depending on isUsingGoogleCMP,
 * which this class overrides to return false.
 */
package net.evrabex.zombietsunami;

import android.app.Activity;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.flurry.android.FlurryAgent;
import com.google.firebase.FirebaseApp;

import net.evrabex.artemis.MobiApplication;
import net.evrabex.artemis.tracker.MobiTrackerAdjust;

public class ZombieApplication extends MobiApplication implements MobiApplication.MobiActivityLifecycleListener {
	/**
	 * Set only by a completed initFlurry and never cleared, so once true it stays true for the
	 * life of the process.
	 */
	private static boolean flurryIsRunning = false;

	public ZombieApplication() {
		super();
		setActivityClass(ZombieActivity.class);
	}

	public static boolean IsFlurryRunning() {
		return flurryIsRunning;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		FirebaseApp.initializeApp(this);

		// Without Google CMP, Adjust can start right away; otherwise it waits for the ad network manager
		if (!MobiApplication.getInstance().isUsingGoogleCMP()) {
			MobiTrackerAdjust.InitMobiTrackerAdjust("ADJUST_APP_TOKEN", "ADJUST_EVENT_TOKEN");
		}

		MobiApplication.SetActivityLifecycleListener(this);
	}

	@Override
	public void onActivityResumed(Activity activity) {
		Adjust.onResume();
	}

	@Override
	public void onActivityPaused(Activity activity) {
		Adjust.onPause();
	}

	@Override
	public void onAdNetworkMgrInitialized() {
		super.onAdNetworkMgrInitialized();
		if (MobiApplication.getInstance().isUsingGoogleCMP()) {
			MobiTrackerAdjust.InitMobiTrackerAdjust("ADJUST_APP_TOKEN", "ADJUST_EVENT_TOKEN");
		}
	}

	public static void initFlurry(String apiKey) {
		// Flurry is built against the application instance, so a call made before that instance
		// exists logs an error and leaves the flag false.
		if (ZombieApplication.getInstance() == null) {
			Log.e("ZombieApplication", "initFlurry with no context, failed");
			return;
		}

		new FlurryAgent.Builder().withLogEnabled(false).build(ZombieApplication.getInstance(), apiKey);
		Log.e("ZombieApplication", "initFlurry (java)");
		flurryIsRunning = true;
	}

	@Override
	public boolean isUsingGoogleCMP() {
		return false;
	}
}
