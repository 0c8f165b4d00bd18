/*
 * Runs one activity through pause, a locked resume, an asleep focus gain, an awake focus gain,
 * focus loss, stop and destroy, checking exact engine call counts after each step. count() waits
 * for the GL thread first, so calls queued there are already logged. Adjust and FMOD expose static
 * counters, so the test compares their change across the run, not their raw values.
 */
package net.evrabex.artemis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

import com.adjust.sdk.Adjust;

import java.lang.reflect.Proxy;

import org.fmod.FMOD;
import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

/** Pause, resume and focus reach the renderer and the engine; stop and destroy end the game. */
public class LifecycleTest extends GameTest {

	private long count(String call) throws Exception {
		glIdle();
		return engine().stream().filter(call::equals).count();
	}

	@Test
	public void lifecycleReachesTheEngineButNothingResumesLockedOrAsleep() throws Exception {
		// Baselines are taken before launch, because launch itself resumes the activity.
		int adjustResumes = Adjust.resumes, adjustPauses = Adjust.pauses;
		launch();
		surface(800, 480);
		controller.pause();
		assertEquals(1, count("nativeOnPause()"));
		frames(1);
		assertEquals("no frame while paused", 0, count("nativeRender()"));

		// The keyguard is in restricted input mode during resume, then the device is not
		// interactive at focus gain; neither state lets nativeOnResume through.
		shadowOf(activity.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
		controller.resume();
		shadowOf(activity.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(false);
		shadowOf(activity.getSystemService(PowerManager.class)).setIsInteractive(false);
		controller.windowFocusChanged(true);
		assertEquals("locked, then asleep: nothing resumed", 0, count("nativeOnResume()"));

		shadowOf(activity.getSystemService(PowerManager.class)).setIsInteractive(true);
		// Interactive and unlocked, a focus gain resumes the engine once, and frames render again.
		controller.windowFocusChanged(true);
		assertEquals(1, count("nativeOnResume()"));
		frames(1);
		assertEquals(1, count("nativeRender()"));

		// Losing focus stops rendering: the render count stays at 1 after another frame.
		controller.windowFocusChanged(false);
		frames(1);
		assertEquals("focus lost pauses", 1, count("nativeRender()"));

		controller.pause().stop();
		assertEquals("the last stopped activity stops the engine", 1, count("nativeOnStop()"));
		// Two resumes, from launch and controller.resume(), and two pauses, from the two
		// controller.pause() calls.
		assertEquals("Adjust follows both resumes and pauses", 2, Adjust.resumes - adjustResumes);
		assertEquals(2, Adjust.pauses - adjustPauses);

		// Sound is closed by the time the activity's teardown (which ends the process) runs.
		int closes = FMOD.closes;
		// An array so the lambda can write to it; -1 would mean onActivityDestroyed never fired.
		int[] closedAtTeardown = {-1};
		// The proxy records FMOD's close count inside onActivityDestroyed, which shows that sound
		// was closed before that callback ran.
		activity.getApplication().registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
				Application.class.getClassLoader(), new Class<?>[] {Application.ActivityLifecycleCallbacks.class}, (proxy, method, args) -> {
					if (method.getName().equals("onActivityDestroyed")) closedAtTeardown[0] = FMOD.closes;
					return null;
				}));
		controller.destroy();
		assertTrue("a destroyed activity says so", activity.isDestroyed());
		assertEquals("destroy closes sound", closes + 1, closedAtTeardown[0]);
		// Destroy also kills the current process id.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
