/*
 * Runs AnrSupervisor against Robolectric's paused main looper, whose messages run only when the
 * test idles it. pings() counts the messages waiting in that queue, which the tests take to be the
 * supervisor's pings. That lets a test see when a ping is out and leave it unanswered simply by
 * not idling. The looper's thread is the test thread, so the reported stack is this test's own.
 * The exit probability is a static of ZombieActivity that some tests raise to 1.0 and the @After
 * method sets back to 0.5.
 */
package net.evrabex.artemis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Process;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import net.evrabex.artemis.anr.ANRSupervisorRunnable;
import net.evrabex.artemis.anr.AnrSupervisor;
import net.evrabex.zombietsunami.ZombieActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowProcess;

/** The main looper answers the supervisor's pings only when the test idles it. */
public class AnrSupervisorTest extends GameTest {
	private static AnrSupervisor supervisor() {
		return AnrSupervisor.getInstance();
	}

	private static long anrLogs() {
		// Counts ANR reports in the crash log, where each one is logged with this prefix.
		return FirebaseCrashlytics.lines.stream().filter(l -> l.startsWith("ANRSupervisor : ANR detected")).count();
	}

	private static int pings() {
		return ((ShadowPausedMessageQueue) Shadow.extract(Looper.getMainLooper().getQueue())).internalGetSize();
	}

	/** Answers pings for a while (a slow launch may have been an ANR) and drops any report. */
	private static void settle() throws Exception {
		answerFor(700);
		// getReport hands over the report and clears it, so later checks start from null.
		supervisor().getReport();
	}

	/** Leaves the next ping unanswered; ms from it to the report. */
	private static long blockUntilReport() throws Exception {
		settle();
		while (pings() == 0) Thread.sleep(5);
		// Timing starts once the ping is queued; nothing idles the looper from here on, so the
		// ping stays unanswered.
		long ping = System.nanoTime();
		while (supervisor().mSupervisorRunnable.mReport == null) {
			// Fails the test if 6 s pass without a report.
			assertTrue("reported", System.nanoTime() - ping < 6_000_000_000L);
			Thread.sleep(5);
		}
		return (System.nanoTime() - ping) / 1_000_000;
	}

	private static void answerFor(long ms) throws Exception {
		// Idles every 10 ms for ms milliseconds, so each ping runs soon after it is posted.
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(10))
			shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void probabilities() throws Exception {
		setStatic(ZombieActivity.class, "m_anrSupervisorProbaToExitOnAnrDetected", 0.5);
	}

	@Test
	public void blockedLooperIsReportedOnceWithItsStackAndEndsTheGame() throws Exception {
		// At probability 1.0, a report made in strict mode always kills the process.
		setStatic(ZombieActivity.class, "m_anrSupervisorProbaToExitOnAnrDetected", 1.0);
		launch();
		long ms = blockUntilReport();
		// On a device that is not low-end, the check's timeout plus the false-positive delay falls
		// in this window.
		assertTrue(ms + " ms", ms >= 3900 && ms < 4400);
		String report = supervisor().getReport();
		long logs = anrLogs();
		assertTrue(FirebaseCrashlytics.lines.stream().anyMatch(l -> l.startsWith("ANRSupervisor : " + report + " (thread : ")));
		assertTrue(report, report.startsWith("ANR detected\nPackage : " + activity.getPackageName() + "\nVersion : 4.5.134 ("));
		assertTrue(report, report.contains("\nLow End Device : false\n"));
		// The stack is the looper thread's, which here is this test's thread waiting in
		// blockUntilReport.
		assertTrue(report, report.contains("AnrSupervisorTest.blockUntilReport("));
		// Strict mode is still on right after launch, so the kill is requested.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));

		// The same ANR goes on through one more check: nothing new.
		while (pings() < 2) Thread.sleep(5);
		// The second ping is now out while the first still waits; 4300 ms covers its timeout and
		// delay, and mReportSent stops a second report.
		Thread.sleep(4300);
		assertNull(supervisor().getReport());
		assertEquals(logs, anrLogs());
	}

	@Test
	public void looperAnsweringInTimeIsNotReported() throws Exception {
		launch();
		settle();
		long logs = anrLogs();
		// 4800 ms spans a whole check with every ping answered.
		answerFor(4800);
		assertNull(supervisor().getReport());
		assertEquals(logs, anrLogs());
	}

	@Test
	public void afterLoadingStrictModeIsOffAndAnAnrIsOnlyReported() throws Exception {
		setStatic(ZombieActivity.class, "m_anrSupervisorProbaToExitOnAnrDetected", 1.0);
		launch();
		// Giving the game a surface ends loading, and that turns strict mode off.
		surface(1280, 720);
		assertFalse(supervisor().GetStrictMode());
		blockUntilReport();
		// The report is still made, but without strict mode a probability of 1.0 does not kill.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void stopThenStartRunsOneLoop() throws Exception {
		launch();
		ANRSupervisorRunnable loop = supervisor().mSupervisorRunnable;
		supervisor().stop();
		// A stop() followed by a restart: the test expects the same loop to keep running rather
		// than a second one to start.
		controller.pause().stop().restart().resume();
		answerFor(1200);
		assertFalse(loop.isStopped());
		// A single loop has a single ping out at a time.
		while (pings() == 0) Thread.sleep(5);
		Thread.sleep(300);
		// Two loops would leave two pings queued.
		assertEquals(1, pings());

		supervisor().stop();
		while (!loop.isStopped()) answerFor(50);
		// Once the loop has really ended, the restart must run it again.
		controller.pause().stop().restart().resume();
		answerFor(600);
		assertFalse(loop.isStopped());
	}

	@Test
	public void lowEndModelGetsLowEndTimings() throws Exception {
		// This manufacturer and model count as low-end, which gives shorter timings.
		ShadowBuild.setManufacturer("samsung");
		ShadowBuild.setModel("sm-a107f");
		launch();
		long ms = blockUntilReport();
		// On this model the report arrives 500 ms sooner than on other devices.
		assertTrue(ms + " ms", ms >= 3400 && ms < 3900);
		assertTrue(supervisor().getReport().contains("\nLow End Device : true\n"));
	}
}
