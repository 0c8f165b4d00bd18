package net.evrabex.artemis.anr;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.buongiorno.wrapper.util.Utils;

import net.evrabex.artemis.MobiActivity;
import net.evrabex.artemis.MobiBuildConfig;

/**
 * The supervision loop that {@link AnrSupervisor} runs on its executor: it pings the looper with an
 * {@link ANRSupervisorCallback} every check interval and reports an ANR when the looper does not
 * answer.
 */
public class ANRSupervisorRunnable implements Runnable {

    private final Looper mLooper;
    private final Handler mHandler;
    private final int mTimeoutCheckDuration;
    private final int mCheckInterval;
    private final int mFalsePositiveCheckDelay;
    private final double mProbaToExitOnAnr;

    // AnrSupervisor makes itself the instance before it creates its runnable, so this is the owner.
    private final AnrSupervisor mSupervisor = AnrSupervisor.getInstance();

    // Set by stop(), taken back by resume(); the loop ends when it finds it set.
    private boolean mStopRequested = false;
    // True while no loop is running.
    private boolean mStopped = true;

    /** The last ANR report, until AnrSupervisor.getReport takes it. */
    public volatile String mReport = null;

    /** True once the current ANR is reported; cleared when the looper answers again. */
    public volatile boolean mReportSent = false;

    public ANRSupervisorRunnable(Looper looper, int timeoutCheckDuration, int checkInterval,
                                 int falsePositiveCheckDelay, double probaToExitOnAnr) {
        mLooper = looper;
        mHandler = new Handler(looper);
        mTimeoutCheckDuration = timeoutCheckDuration;
        mCheckInterval = checkInterval;
        mFalsePositiveCheckDelay = falsePositiveCheckDelay;
        mProbaToExitOnAnr = probaToExitOnAnr;
    }

    @Override
    public void run() {
        synchronized (this) {
            mStopRequested = false;
            mStopped = false;
        }
        try {
            while (!endIfStopRequested()) {
                ANRSupervisorCallback callback = new ANRSupervisorCallback();
                synchronized (callback) {
                    mHandler.post(callback);
                    callback.wait(mTimeoutCheckDuration);
                    // Not run yet: wait a little more before taking it for an ANR.
                    if (!callback.isCalled())
                        callback.wait(mFalsePositiveCheckDelay);
                }

                // A stopped supervisor reports nothing it saw after the stop.
                if (endIfStopRequested())
                    return;
                if (callback.isCalled())
                    mReportSent = false;
                else if (!mReportSent)
                    reportAnr();

                Thread.sleep(mCheckInterval);
            }
        } catch (InterruptedException e) {
            synchronized (this) {
                mStopped = true;
            }
        }
    }

    // The stop check and the end of the loop are one step for resume().
    private synchronized boolean endIfStopRequested() {
        if (mStopRequested)
            mStopped = true;
        return mStopped;
    }

    private void reportAnr() {
        Thread thread = mLooper.getThread();
        StringBuilder report = new StringBuilder("ANR detected");
        report.append("\nPackage : ").append(AnrSupervisor.PACKAGE_NAME);
        report.append("\nVersion : ").append(AnrSupervisor.VERSION_NAME).append(" (").append(AnrSupervisor.VERSION_CODE).append(")");
        report.append("\nLow End Device : ").append(mSupervisor.GetLowEndDevice());
        report.append("\nStack trace of thread ").append(thread.getName()).append(" :");
        for (StackTraceElement element : thread.getStackTrace())
            report.append("\n\tat ").append(element);

        mReport = report.toString();
        mReportSent = true;
        if (MobiBuildConfig.DEBUG)
            Log.e("AnrSupervisor", mReport);
        MobiActivity.LogMessageToCrashReporter("ANRSupervisor : " + mReport);

        // In strict mode the game ends, as MobiActivity.onDestroy ends it, with the given probability.
        if (mSupervisor.GetStrictMode() && Math.random() < mProbaToExitOnAnr)
            Utils.kill(android.os.Process.myPid());
    }

    /** True once the loop has ended (or has never run). */
    public synchronized boolean isStopped() {
        return mStopped;
    }

    /** Takes back a stop() that the running loop has not acted on yet. */
    public synchronized void resume() {
        mStopRequested = false;
    }

    /** Makes the loop end at its next check; isStopped() turns true then. */
    public synchronized void stop() {
        mStopRequested = true;
    }
}
