package net.evrabex.artemis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The loading-error dialog without the engine: runs in its own JVM, where the engine library is not on the library path (see pom.xml). */
public class LoadingErrorTest extends GameTest {

	@Test
	public void missingEngineShowsLoadingErrorAndOkEndsTheActivity() throws Exception {
		launch();
		assertFalse(activity.isNativeLibLoaded());
		assertNull(activity.getGLSurfaceView());

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Loading Error", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
