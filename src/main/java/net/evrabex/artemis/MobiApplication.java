/*
 * Application subclass that holds a process-wide singleton, the main activity attached to it and
 * an optional static lifecycle listener. On API 14 and later, onCreate registers callbacks that
 * count started and resumed activities and forward resume and pause events to the listener. When a
 * stop brings that count to zero, the attached activity is told to run its native stop.
 */
package net.evrabex.artemis;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.buongiorno.wrapper.MainApplication;

public class MobiApplication extends MainApplication {

	public static final String MOBI_SHARED_PREFS_FILENAME = "mobi_shared_pref";
	
	/**
	 * Set only by the first onCreate; later instances never replace it.
	 */
	private static MobiApplication mInstance;

	private MobiActivity m_MobiActivity = null;
	private static Class<? extends Activity> m_activityClass = null;
    protected static MobiActivityLifecycleListener m_ActivityLifecycleListener = null;

    /**
     * Replaces any activity already attached; a second attach is only logged, and only in debug
     * builds.
     */
    public void AttachMobiActivity(MobiActivity activity){
		if(m_MobiActivity != null && MobiBuildConfig.DEBUG){
			Log.e("MobiApplication", "AttachMobiActivity: activity already attached!");
		}
		this.m_MobiActivity = activity;

	}

	@Override
	public void onCreate() {
		super.onCreate();

        // The guard ensures the lifecycle callbacks are registered at most once, even if onCreate
        // runs on another instance.
        if (mInstance == null) {
	        mInstance = this;

	        // registerActivityLifecycleCallbacks exists only from Ice Cream Sandwich (API 14) on,
	        // which is why the call is gated.
	        if (POST_ICS) {
		        registerActivityLifecycleCallbacks(new MobiActivityLifecycleCallbacks());
	        }
        }

		// Runs on every onCreate, including when the singleton was already set.
		InitMobiTracker();
	}

	public void InitMobiTracker() {
        if (MobiBuildConfig.DEBUG) {
            Log.i("MobiApplication", "InitMobiTracker()");
        }
    }

	public boolean HasMobiActivityLifecycleCallbacks() { return POST_ICS; }

    protected static void setActivityClass(Class<? extends Activity> activityClass) {
        m_activityClass = activityClass;
    }

    /**
     * When setActivityClass was never called, this logs an error and falls back to MobiActivity.
     */
    public static Class<? extends Activity> getActivityClass() {
        if (m_activityClass != null) {
            return m_activityClass;
        }
        Log.e("MobiApplication", "no activity class!!!!");
        return MobiActivity.class;
    }

    /**
     * Returns null, with a log, if called before onCreate has run.
     */
    public static MobiApplication getInstance() {
        if(mInstance == null)
            Log.e("MobiApplication","MobiApplication instance is null!!");

        return mInstance;
    }
	
	public static void SetActivityLifecycleListener(MobiActivityLifecycleListener listener) {
        m_ActivityLifecycleListener = listener;
    }
	
	private static final class MobiActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        /**
         * Started and resumed events each add one, and stopped and paused events each subtract
         * one, so one fully visible activity counts as 2.
         */
        int m_ActiveActivityCount;

        MobiActivityLifecycleCallbacks ()
        {
            m_ActiveActivityCount = 0;
        }

        @Override
		public void onActivityCreated(Activity activity, Bundle bundle) {
			Log.i("MobiApplication","onActivityCreated:"+ activity.getLocalClassName());

		}
		
		@Override
		public void onActivityDestroyed(Activity activity) {
            if (MobiBuildConfig.DEBUG) {
			    Log.i("MobiApplication","onActivityDestroyed:"+ activity.getLocalClassName());
            }
		}
		
		@Override
		public void onActivityPaused(Activity activity) {
            // The listener is static and may be null; it is only notified when set.
            m_ActiveActivityCount--;
            if (MobiBuildConfig.DEBUG) {
                Log.i("MobiApplication", "onActivityPaused:" + activity.getLocalClassName() + " active activity count: " + m_ActiveActivityCount);
            }
			if (m_ActivityLifecycleListener != null) {
                m_ActivityLifecycleListener.onActivityPaused(activity);
            }
		}
		
		@Override
		public void onActivityResumed(Activity activity) {
            m_ActiveActivityCount++;
            if (MobiBuildConfig.DEBUG) {
                Log.i("MobiApplication", "onActivityResumed:" + activity.getLocalClassName() + " active activity count: " + m_ActiveActivityCount);
            }
            if (m_ActivityLifecycleListener != null) {
                m_ActivityLifecycleListener.onActivityResumed(activity);
            }
		}
		
		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
			if(MobiBuildConfig.DEBUG){
				Log.i("MobiApplication","onActivitySaveInstanceState:"+ activity.getLocalClassName());
			}
		}
		
		@Override
		public void onActivityStarted(Activity activity) {
            m_ActiveActivityCount++;
			Log.i("MobiApplication","onActivityStarted:"+activity.getLocalClassName() + " active activity count: " + m_ActiveActivityCount);
		}
		
		@Override
		public void onActivityStopped(Activity activity) {
            // Example: one activity is started (1) and resumed (2), then paused (1) and stopped
            // (0). Only the stop that reaches 0 triggers the native stop.
            m_ActiveActivityCount--;
            if (MobiBuildConfig.DEBUG) {
                Log.i("MobiApplication", "onActivityStopped:" + activity.getLocalClassName() + " active activity count: " + m_ActiveActivityCount);
            }

            if (m_ActiveActivityCount == 0) {
                if (MobiBuildConfig.DEBUG) {
                    Log.e("MobiApplication", "onActivityStopped No more active activity! ZombieTsunami is really stopped");
                }
                // getInstance is non-null here, because the callbacks are registered only after
                // mInstance has been assigned.
                if (MobiApplication.getInstance().m_MobiActivity != null) {
                    MobiApplication.getInstance().m_MobiActivity.CallNativeOnStop();
                }
            }
		}
	}

	public interface MobiActivityLifecycleListener {
		void onActivityResumed(Activity activity);
		void onActivityPaused(Activity activity);
	}

    /**
     * Evaluated once, when the class loads. Exactly one of PRE_ICS and POST_ICS is true.
     */
    public static final boolean PRE_ICS = Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    public static final boolean POST_ICS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;

    /**
     * Always returns false here; subclasses can override it.
     */
    public boolean isUsingGoogleCMP() {
        return false;
    }

    public void onAdNetworkMgrInitialized() {
        if (MobiBuildConfig.DEBUG) {
            Log.i("MobiApplication","onAdNetworkMgrInitialized()");
        }
    }
}
