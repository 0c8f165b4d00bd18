/*
 * Launches the game, then checks from the activity's state that billing, the ANR supervisor, sound
 * and the cutout mode are set up. From the engine's log it checks that display and file settings
 * come first and in order. Once the host's surface callbacks and frames run, the engine is
 * initialised, resized and rendering.
 */
package net.evrabex.artemis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import java.util.List;

import net.evrabex.artemis.anr.AnrSupervisor;

import org.fmod.FMOD;
import org.junit.Test;

/** The launcher intent starts the game and the engine gets what it needs, then frames. */
public class LaunchTest extends GameTest {

	@Test
	public void launchReachesTheEngineThenFrames() throws Exception {
		launch();
		assertTrue(activity.isNativeLibLoaded());
		assertNotNull("billing", activity.m_GooglePlayBilling);
		// Strict mode is on right after launch and is checked again after frames, so its end is
		// tied to the game having loaded.
		assertTrue("ANR supervisor in strict mode", AnrSupervisor.getInstance().GetStrictMode());
		assertSame("sound initialised", activity, FMOD.context);
		assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
				activity.getWindow().getAttributes().layoutInDisplayCutoutMode);

		int dpi = activity.getResources().getDisplayMetrics().densityDpi;
		String filesDir = activity.getFilesDir().getAbsolutePath();
		List<String> calls = engine();
		// Index 0: the DPI is the very first engine call. The files dir is passed before the
		// engine is asked to create it, and the directory exists afterwards.
		assertEquals(0, calls.indexOf("nativeSetDisplayDpi(" + dpi + ")"));
		assertTrue(calls.indexOf("nativeSetFilesDir(" + filesDir + ")") < calls.indexOf("nativeMakeFilesDirIfNeeded()"));
		assertTrue(activity.getFilesDir().isDirectory());

		// The laid-out view's size reaches the renderer first; the host's surface size then resizes.
		String init = "nativeInit(obj," + activity.getGLSurfaceView().getWidth() + "," + activity.getGLSurfaceView().getHeight() + ")";
		surface(800, 480);
		frames(3);
		calls = engine();
		assertTrue(calls.indexOf(init) < calls.indexOf("nativeResize(800,480)"));
		assertTrue(calls.indexOf("nativeResize(800,480)") < calls.indexOf("nativeRender()"));
		// Three frames give exactly three renders, none from before the surface existed.
		assertEquals(3, calls.stream().filter("nativeRender()"::equals).count());
		assertFalse("strict mode ends once loading is done", AnrSupervisor.getInstance().GetStrictMode());
		assertTrue(activity.isNativeGameLoaded());
	}
}
