/*
 * Checks the dialogs and intents MobiActivity opens for the engine. Dialogs are posted to the main
 * looper, so shown() idles it before taking the latest one. A blocking three-button alert is
 * called from its own thread, and the test waits to see that thread parked before it clicks.
 */
package net.evrabex.artemis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** The engine's dialogs, links, store page and exit. */
public class DialogsTest extends GameTest {

	private static AlertDialog shown() {
		// The dialog is posted, not shown at once.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void threeButtonsReachTheEngineAfterTheModalWait() throws Exception {
		launch();
		for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE}) {
			Thread engineThread = new Thread(() -> MobiActivity.threeButtonsAlert("Save?", "Keep it", "Yes", "Later", "No", true));
			engineThread.start();
			// WAITING means the engine thread is parked until a button answers it.
			while (engineThread.isAlive() && engineThread.getState() != Thread.State.WAITING) {
				Thread.sleep(5);
			}
			AlertDialog dialog = shown();
			assertTrue("waits for a button", engineThread.isAlive());
			// A blocking alert cannot be dismissed without pressing a button.
			assertFalse(shadowOf(dialog).isCancelable());
			dialog.getButton(which).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			engineThread.join(5000);
			assertFalse(engineThread.isAlive());
		}
		// Positive, neutral and negative map to buttons 1, 2 and 3.
		assertEquals(List.of("nativeOnButton1Pressed()", "nativeOnButton2Pressed()", "nativeOnButton3Pressed()"),
				engine().stream().filter(call -> call.startsWith("nativeOnButton")).collect(Collectors.toList()));

		// Called with false on the test thread, the alert returns at once; a null neutral label
		// hides that button.
		MobiActivity.threeButtonsAlert(null, "Quit?", "Yes", null, "No", false);
		AlertDialog dialog = shown();
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
		assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
	}

	@Test
	public void alertLinksStorePageAndExit() throws Exception {
		launch();
		MobiActivity.gameAlert("Hello", "World");
		assertEquals("World", shadowOf(shown()).getMessage().toString());

		// With activity checking on, starting an intent that no activity handles fails, so openUrl
		// shows an error dialog instead.
		shadowOf(activity.getApplication()).checkActivities(true);
		MobiActivity.openUrl("http://example.org/news");
		assertEquals("No browser found", shadowOf(shown()).getTitle().toString());

		// A browser, but no store app.
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
		ShadowPackageManager packages = shadowOf(activity.getPackageManager());
		packages.addActivityIfNotPresent(browser);
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		// Registering an http VIEW filter gives openUrl an activity to start.
		packages.addIntentFilterForActivity(browser, web);
		MobiActivity.openUrl("http://example.org/news");
		assertEquals("http://example.org/news", shadowOf(activity).getNextStartedActivity().getDataString());
		// With no store app installed, goToMarket opens the store's web page for this package.
		MobiActivity.goToMarket();
		assertEquals("http://play.google.com/store/apps/details?id=" + activity.getPackageName(),
				shadowOf(activity).getNextStartedActivity().getDataString());

		MobiActivity.exitGame();
		assertTrue(activity.isFinishing());
	}
}
