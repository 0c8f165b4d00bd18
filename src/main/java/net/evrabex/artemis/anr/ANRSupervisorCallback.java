package net.evrabex.artemis.anr;

/**
 * Callback used by {@link ANRSupervisorRunnable} that records whether it has been run.
 */
class ANRSupervisorCallback implements Runnable {
    private boolean mCalled = false;

    public ANRSupervisorCallback() {
    }

    /**
     * Synchronized so that a thread waiting on this object sees mCalled set to true before
     * notifyAll wakes it.
     */
    public synchronized void run() {
        mCalled = true;
        // Wake-up threads waiting for this callback to be executed.
        notifyAll();
    }

    synchronized boolean isCalled() {
        return mCalled;
    }
}
