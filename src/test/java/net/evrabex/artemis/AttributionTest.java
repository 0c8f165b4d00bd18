/*
 * Checks how the game reports to Adjust, to the crash log and to Flurry. Adjust is configured when
 * the application is created, before any test code runs, so the first test reads that config
 * without launching. Flurry's running flag is static and is cleared after each test.
 */
package net.evrabex.artemis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.flurry.android.FlurryAgent;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import net.evrabex.artemis.tracker.MobiTrackerAdjust;
import net.evrabex.zombietsunami.ZombieApplication;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Adjust start, lifecycle and push token; crash-log lines; Flurry. */
public class AttributionTest extends GameTest {

	@After
	public void endFlurry() throws Exception {
		setStatic(ZombieApplication.class, "flurryIsRunning", false);
	}

	@Test
	public void adjustStartsAtCreateFollowsActivitiesAndGetsThePushToken() throws Exception {
		// Set at application create, with the production environment and the app's tokens.
		AdjustConfig config = Adjust.config;
		assertSame(RuntimeEnvironment.getApplication(), config.context);
		assertEquals("ADJUST_APP_TOKEN " + AdjustConfig.ENVIRONMENT_PRODUCTION, config.appToken + " " + config.environment);
		assertEquals("ADJUST_EVENT_TOKEN", MobiTrackerAdjust.m_eventIAPToken);

		int resumes = Adjust.resumes;
		int pauses = Adjust.pauses;
		launch();
		controller.pause();
		// One launch and one pause forward exactly one resume and one pause to Adjust.
		assertEquals(resumes + 1, Adjust.resumes);
		assertEquals(pauses + 1, Adjust.pauses);

		// A new push token from the messaging service reaches Adjust.
		Robolectric.buildService(MobiFirebaseMessagingService.class).create().get().onNewToken("push-1");
		assertEquals("push-1", Adjust.pushToken);
	}

	@Test
	public void crashLogLinesCarryTheirThreadUnlessToldNot() throws Exception {
		launch();
		// A line logged from another thread gets that thread's name and id appended.
		Thread worker = new Thread(() -> MobiActivity.LogMessageToCrashReporter("from worker"), "worker");
		worker.start();
		worker.join();
		// Passing false leaves the line bare.
		MobiActivity.LogMessageToCrashReporter("bare", false);
		assertTrue(FirebaseCrashlytics.lines.contains("from worker (thread : worker, id : " + worker.getId() + ")"));
		assertTrue(FirebaseCrashlytics.lines.contains("bare"));
	}

	@Test
	public void initFlurryStartsFlurryOnlyWithTheApplication() throws Exception {
		setStatic(MobiApplication.class, "mInstance", null);
		// Without an application instance, Flurry does not start.
		ZombieApplication.initFlurry("key-0");
		assertFalse(ZombieApplication.IsFlurryRunning());

		setStatic(MobiApplication.class, "mInstance", RuntimeEnvironment.getApplication());
		ZombieApplication.initFlurry("flurry-key");
		assertTrue(ZombieApplication.IsFlurryRunning());
		assertEquals("flurry-key", FlurryAgent.apiKey);
		// Flurry logging stays off, and its context is the application.
		assertFalse(FlurryAgent.logEnabled);
		assertSame(RuntimeEnvironment.getApplication(), FlurryAgent.context);
	}
}
