package net.evrabex.artemis.anr;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.buongiorno.wrapper.util.Utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.evrabex.artemis.MobiActivity;
import net.evrabex.artemis.MobiBuildConfig;

/**
 * Main class of the ANR detection library.
 */
public class AnrSupervisor {

    // Device models that use the low end timings
    static String [] mLowEndDeviceNames = {
            "moto e5 play",
            "moto e6 play",
            "moto e(7)",
            "M2006C3L",
            "HUAWEI DRA-LX5",
            "vivo 1906",
            "vivo V2065",
            "vivo V2026",
            "vivo V2027",
            "vivo V2028",
            "vivo 1904",
            "vivo 2015",
            "SM-A022M",
            "SM-A107",
            "CPH2239",
            "CPH2269",
            "Multilaser_E",
            "vivo 1820",
            "RMX2185",
            "SM-A105F",
            "moto g(9)",
            "RMX3231", "SM-A013M",
            "LM-X120", "vsmart Star 4", "Nokia 1.3",
            "ZKEMPLER",
            "Lenovo TB-7305X",
            "GTA7WF",
            "GTKIDS7"
            , "vivo 1801",
            "9309X",
            "Lenovo 8505X",
            "M7_WIFI",
            "Lenovo TB-X306F",
            "Lenovo TB-X306X",
            "Lenovo TB-X505F",
            "Lenovo X606X",
            "SM-T585",
            "Lenovo X606F"


    };

    // How often the Supervisor will test that it is not ANR'ing
    private static final int kCheckInterval = 500;
    private static final int kCheckIntervalLowEnd = 500;

    // How long the Supervisor will wait to see if what looks like an ANR is not a false positive.
    private static final int kFalsePositiveCheckDelay = 2000;
    private static final int kFalsePositiveCheckDelayLowEnd = 1500;

    // How long the Supervisor will wait for the main thread to run the ping callback
    // before it triggers an ANR.
    private static final int kTimeOutCheckDuration = 2000;
    private static final int kTimeOutCheckDurationLowEnd = 2000;

    private static AnrSupervisor m_Instance;

    private boolean m_LowEndDevice = false;

    public static AnrSupervisor getInstance() {
        return m_Instance;
    }

    private ExecutorService mExecutor;

    /** The Runnable that performs supervision logic. */
    public final ANRSupervisorRunnable mSupervisorRunnable;

    public boolean m_StrictMode = false;

    public static String PACKAGE_NAME = "";
    public static String VERSION_NAME = "";
    public static int VERSION_CODE = -1;

    /**
     * Creates a new instance.
     *
     * @param callbackLooper The looper to track for ANR.
     */
    private AnrSupervisor(Looper callbackLooper, double checkTimeout, double lowendCheckTimeout) {
        // Each construction replaces the instance returned by getInstance, which
        // generateANROnMainThreadTEST also locks.
        m_Instance = this;
        // Decided once here; this picks which timing set the runnable gets.
        m_LowEndDevice = IsLowEndDevice();
        mExecutor = Executors.newSingleThreadExecutor();
        if (MobiBuildConfig.DEBUG)
            Log.i("AnrSupervisor", "Device Model : " + MobiActivity.getDeviceModel() + (m_LowEndDevice ? "(Low End)" : ""));

        MobiActivity.LogMessageToCrashReporter("ANRSupervisor : Device Model : " + MobiActivity.getDeviceModel() + (m_LowEndDevice ? "(Low End)" : ""));

        // Low-end devices get a shorter false-positive delay (1500 ms instead of 2000 ms) and use
        // lowendCheckTimeout instead of checkTimeout. The check interval and timeout are the same
        // for both.
        if(m_LowEndDevice)
            mSupervisorRunnable = new ANRSupervisorRunnable(callbackLooper, kTimeOutCheckDurationLowEnd, kCheckIntervalLowEnd,
                    kFalsePositiveCheckDelayLowEnd, lowendCheckTimeout);
        else
            mSupervisorRunnable = new ANRSupervisorRunnable(callbackLooper, kTimeOutCheckDuration, kCheckInterval,
                    kFalsePositiveCheckDelay, checkTimeout);
    }

    public void SetStrictMode(boolean strictMode)
    {
        if(MobiBuildConfig.DEBUG)
            Log.i("AnrSupervisor","SetStrictMode " + strictMode);
        m_StrictMode = strictMode;
    }

    public boolean GetStrictMode()
    {
        return m_StrictMode;
    }

    public boolean GetLowEndDevice()
    {
        return m_LowEndDevice;
    }


    public static boolean IsLowEndDevice()
    {
        String devname = MobiActivity.getDeviceModel();
        for(int i=0; i<mLowEndDeviceNames.length; i++)
        {
            // This is a case-insensitive substring match, so an entry matches any model containing
            // it. For example, "SM-A107" also matches "SM-A107F".
            if(devname.toLowerCase().contains(mLowEndDeviceNames[i].toLowerCase()))
                return true;
        }
        return false;
    }

    /**
     * Creates a new {@link AnrSupervisor} instance that tracks the main looper.
     */
    public static AnrSupervisor create(double checkTimeout, double lowendCheckTimeout) {
        // If the package lookup fails, the static fields keep their previous values ("" and -1 on
        // the first call), and the supervisor is still created.
        try {
            Activity activity = MobiActivity.getInstance();
            PackageInfo pinfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            Utils.filterPackageInfo(pinfo);
            PACKAGE_NAME = pinfo.packageName;
            VERSION_NAME = pinfo.versionName;
            VERSION_CODE = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(MobiBuildConfig.DEBUG)
            Log.i("AnrSupervisor","Creating Main Thread Supervisor");
        return new AnrSupervisor(Looper.getMainLooper(), checkTimeout, lowendCheckTimeout);
    }


    /**
     * Starts tracking for ANR on the callback looper set at construction time,
     * or resumes tracking if the supervisor is already running.
     */
    public synchronized void start() {
        // Locking the runnable makes the stopped check and the execute or resume one step for any
        // code that also locks the runnable.
        synchronized(mSupervisorRunnable) {
            if(MobiBuildConfig.DEBUG)
                Log.i("AnrSupervisor", "Starting Supervisor");

            // A stopped runnable is submitted again. The single-thread executor runs submissions
            // one at a time, so a running one is only resumed.
            if (mSupervisorRunnable.isStopped()) {
                mExecutor.execute(mSupervisorRunnable);
            }
            else {
                mSupervisorRunnable.resume();
            }
        }
    }

    /**
     * Stops ANR tracking on the callback looper set at construction time.
     *
     */
    public synchronized void stop() {
        mSupervisorRunnable.stop();
    }

    /** Returns the pending report, if any, and clears it. */
    public String getReport() {
        // Each report is returned once. Later calls return null until a new report is set.
        if (mSupervisorRunnable != null && mSupervisorRunnable.mReport != null) {
            String report = mSupervisorRunnable.mReport;
            mSupervisorRunnable.mReport = null;
            return report;
        }
        return null;
    }

    public void reportSent() {
        if (mSupervisorRunnable != null) {
            mSupervisorRunnable.mReportSent = true;
        }
    }

    /**
     * Requires create to have run first, because both threads lock m_Instance. The static lock is
     * on the class, not the instance.
     */
    public static synchronized void generateANROnMainThreadTEST() {
        // Create a thread that locks the supervisor, which will prevent
        // the callback posted to the main thread from running to completion.
        if(MobiBuildConfig.DEBUG)
            Log.i("AnrSupervisor","Creating mutext locked infinite thread");
        Thread nativeLocker = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop never exits, and an interrupt is only logged, so the instance lock is
                // never released.
                synchronized(m_Instance) {
                    while (true) {
                        if (MobiBuildConfig.DEBUG)
                            Log.i("AnrSupervisor", "Sleeping for 60 seconds");
                        try {
                            Thread.sleep(60000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        nativeLocker.setName("MobiANRGenerator");
        nativeLocker.start();

        if (MobiBuildConfig.DEBUG)
            Log.i("AnrSupervisor", "Running a callback on the main thread that tries to lock the mutex (but can't)");
        // Adds a callback on the main thread that also tries to lock on the supervisor,
        // blocking the main thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Posted with a 1000 ms delay to the main looper. It blocks the main thread on the same
        // monitor as the synchronized start and stop, so those block too.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (MobiBuildConfig.DEBUG)
                    Log.i("AnrSupervisor", "Trying to lock the mutex");
                synchronized (m_Instance) {
                    if (MobiBuildConfig.DEBUG)
                        Log.i("AnrSupervisor", "This shouldn't happen");
                    // Reached only if the monitor is obtained, which cannot happen while the
                    // locker thread holds it.
                    throw new IllegalStateException();
                }
            }
        }, 1000);

        if (MobiBuildConfig.DEBUG)
            Log.i("AnrSupervisor", "End of generateANROnMainThreadTEST");
    }

}
