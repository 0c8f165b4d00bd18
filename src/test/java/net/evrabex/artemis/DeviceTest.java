/*
 * Checks the device queries the engine makes through MobiActivity against what the Robolectric
 * host is set to report: locale, build, screen, cutout and safe insets, haptics, connectivity and
 * the XOR text helpers. Haptics are read back from ShadowVibrator, whose last pattern, repeat,
 * primitives and step amplitude show what each call played. Connectivity keeps its
 * network-callback state in statics, which are reset after each test.
 */
package net.evrabex.artemis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.graphics.Insets;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.vibrator.StepSegment;
import android.telephony.TelephonyManager;
import android.view.DisplayCutout;
import android.view.HapticFeedbackConstants;
import android.view.InsetsState;
import android.view.Surface;
import android.view.ViewRootImpl;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVibrator;

/** Device information and haptics, connectivity, XOR helpers. */
public class DeviceTest extends GameTest {

	@After
	public void forgetNetworkCallback() throws Exception {
		// These flags are static; without this reset, a callback registered in one test would
		// steer isConnected in the next.
		setStatic(Connectivity.class, "m_callbackInitialized", false);
		setStatic(Connectivity.class, "m_isNetworkConnected", false);
	}

	@Test
	public void deviceInformationAsTheHostReportsIt() throws Exception {
		// The qualifiers give a French Canadian locale and a round screen of 640 by 360 dp.
		RuntimeEnvironment.setQualifiers("fr-rCA-w640dp-h360dp-round");
		ShadowBuild.setManufacturer("Maker");
		ShadowBuild.setModel("M1");
		launch();
		assertEquals("CA", MobiActivity.getCountry());
		assertEquals("fr", MobiActivity.getLanguage());
		assertEquals("4.5.134", MobiActivity.getBundleVersion());
		assertEquals("203", MobiActivity.getBuildNumberAsString());
		assertEquals(35, MobiActivity.GetAndroidSdkVersion());
		// Manufacturer and model are joined with a space.
		assertEquals("Maker M1", MobiActivity.getDeviceModel());
		ShadowBuild.setModel("Maker M2");
		// A model that already starts with the manufacturer is not prefixed again.
		assertEquals("Maker M2", MobiActivity.getDeviceModel());
		shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryClass(192);
		assertEquals(192, MobiActivity.getMemoryClass());
		// The screen size is the width and height from the qualifiers.
		assertArrayEquals(new int[] {640, 360}, MobiActivity.getScreenSize());
		shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_270);
		assertEquals(Surface.ROTATION_270, MobiActivity.getDisplayRotation());
		assertTrue(MobiActivity.isScreenRound());
		assertTrue(MobiActivity.isCutoutEnabled());

		// With no cutout yet, all four insets are zero.
		assertArrayEquals(new int[4], MobiActivity.getSafeInsets());
		// The host's window manager reports a cutout (left 12, top 80, right 24, bottom 36).
		ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
		// A copy of the current insets state, with the cutout set, is fed back to the insets
		// controller as the window manager would feed it.
		InsetsState state = new InsetsState(root.getInsetsController().getState(), true);
		state.setDisplayCutout(new DisplayCutout(Insets.of(12, 80, 24, 36), null, new Rect(300, 0, 340, 80), null, null));
		root.getInsetsController().onStateChanged(state);
		activity.getFrameLayout().requestLayout();
		shadowOf(Looper.getMainLooper()).idle();
		// getSafeInsets orders them bottom, left, right, top: 36, 12, 24, 80.
		assertArrayEquals(new int[] {36, 12, 24, 80}, MobiActivity.getSafeInsets());
		// The engine receives them top, right, bottom, left: 80, 24, 36, 12.
		assertTrue(engine().contains("nativeSetSafeAreaInsets(80,24,36,12)"));
	}

	private static float lastAmplitude() throws Exception {
		// The shadow keeps its segments in a private static field.
		Field field = ShadowVibrator.class.getDeclaredField("vibrationEffectSegments");
		field.setAccessible(true);
		List<?> segments = (List<?>) field.get(null);
		// Step amplitudes run from 0 to 1; multiplying by 255 puts them on the platform's
		// amplitude scale.
		return ((StepSegment) segments.get(segments.size() - 1)).getAmplitude() * 255;
	}

	@Test
	public void hapticsAsTheHostReportsThem() throws Exception {
		launch();
		ShadowVibrator vibrator = shadowOf(activity.getSystemService(Vibrator.class));
		MobiActivity.vibrate(300, 40);
		// A strength above 255 is capped at 255.
		assertEquals(255, lastAmplitude(), 0.01);
		MobiActivity.vibrate(0, 40);
		// Zero is raised to 1, the lowest amplitude.
		assertEquals(1, lastAmplitude(), 0.01);

		// No amplitude control: only strong feedback plays, and no waveform.
		assertFalse(MobiActivity.IsHapticWaveFormSupported() || MobiActivity.IsHapticFeedbackFullySupported());
		MobiActivity.HapticFeedback(0.5f, 0, 0.02f, 0.1f);
		MobiActivity.HapticWaveForm(new long[] {0, 30}, new int[] {0, 90}, -1);
		MobiActivity.HapticImpactFeedback(2, 0.5f);
		// None of the three calls above played anything, so the pattern is still the one from
		// vibrate(0, 40).
		assertArrayEquals(new long[] {40}, vibrator.getPattern());
		MobiActivity.HapticFeedback(0.95f, 0, 0.02f, 0.1f);
		// A strength of 0.95 still plays as strong feedback.
		assertArrayEquals(new long[] {100, 20}, vibrator.getPattern());

		vibrator.setHasAmplitudeControl(true);
		assertTrue(MobiActivity.IsHapticWaveFormSupported() && MobiActivity.IsHapticFeedbackFullySupported());
		MobiActivity.HapticFeedback(0.5f, 0, 0, 0.1f);
		// With amplitude control, the same 0.5 strength plays at half amplitude: 0.5 times 255 is
		// 127.
		assertArrayEquals(new long[] {100, 10}, vibrator.getPattern());
		assertEquals(127, lastAmplitude(), 0.01);
		MobiActivity.HapticWaveForm(new long[] {0, 30, 20, 30}, new int[] {0, 200, 0, 90}, 1);
		assertArrayEquals(new long[] {0, 30, 20, 30}, vibrator.getPattern());
		// The repeat index is passed on as given.
		assertEquals(1, vibrator.getRepeat());
		MobiActivity.HapticImpactFeedback(2, 0.5f);
		assertArrayEquals(new long[] {0, 10}, vibrator.getPattern());
		// Impact style 2 at 0.5 plays a 10 ms step at amplitude 164.
		assertEquals(164, lastAmplitude(), 0.01);

		vibrator.setSupportedPrimitives(List.of(VibrationEffect.Composition.PRIMITIVE_CLICK,
				VibrationEffect.Composition.PRIMITIVE_TICK, VibrationEffect.Composition.PRIMITIVE_LOW_TICK));
		MobiActivity.HapticImpactFeedback(0, 0.3f);
		// Once primitives are supported, style 0 plays a low tick at the given intensity.
		assertEquals(List.of(new ShadowVibrator.PrimitiveEffect(VibrationEffect.Composition.PRIMITIVE_LOW_TICK, 0.3f, 0)),
				vibrator.getPrimitiveSegmentsInPrimitiveEffects());
		MobiActivity.HapticImpactFeedback(2, 0.8f);
		MobiActivity.HapticImpactFeedback(9, 0.8f); // unknown style: nothing plays
		// Style 2 plays a click; the style 9 call added no effect, so the click is still the last
		// one.
		assertEquals(List.of(new ShadowVibrator.PrimitiveEffect(VibrationEffect.Composition.PRIMITIVE_CLICK, 0.8f, 0)),
				vibrator.getPrimitiveSegmentsInPrimitiveEffects());

		MobiActivity.HapticStop();
		assertTrue(vibrator.isCancelled());

		MobiActivity.HapticNotificationFeedback(0);
		// On the GL view, notification type 0 maps to REJECT and type 2 to CONFIRM.
		assertEquals(HapticFeedbackConstants.REJECT, shadowOf(activity.getGLSurfaceView()).lastHapticFeedbackPerformed());
		MobiActivity.HapticNotificationFeedback(2);
		assertEquals(HapticFeedbackConstants.CONFIRM, shadowOf(activity.getGLSurfaceView()).lastHapticFeedbackPerformed());
		MobiActivity.HapticSelectionFeedback();
		assertEquals(HapticFeedbackConstants.TEXT_HANDLE_MOVE, shadowOf(activity.getGLSurfaceView()).lastHapticFeedbackPerformed());
	}

	private List<Boolean> connectivity(int type, int subType) {
		ConnectivityManager manager = activity.getSystemService(ConnectivityManager.class);
		// A negative type leaves no active network.
		shadowOf(manager).setActiveNetworkInfo(type < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subType, true, NetworkInfo.State.CONNECTED));
		// The flags come back in this order: connected, Wi-Fi, mobile, fast.
		return List.of(Connectivity.isConnected(activity), Connectivity.isConnectedWifi(activity),
				Connectivity.isConnectedMobile(activity), Connectivity.isConnectedFast(activity));
	}

	@Test
	public void connectivityFollowsTheActiveNetworkThenTheDefaultNetworkCallback() throws Exception {
		launch();
		assertEquals(List.of(true, true, false, true), connectivity(ConnectivityManager.TYPE_WIFI, 0));
		// LTE counts as fast; EDGE, on the next line, does not.
		assertEquals(List.of(true, false, true, true), connectivity(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
		assertEquals(List.of(true, false, true, false), connectivity(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE));
		assertEquals(List.of(false, false, false, false), connectivity(-1, 0));

		Connectivity.registerNetworkCallback();
		ConnectivityManager.NetworkCallback callback = shadowOf(activity.getSystemService(ConnectivityManager.class)).getNetworkCallbacks().iterator().next();
		Network network = ShadowNetwork.newInstance(7);
		// Once the callback is registered, isConnected follows it rather than the active network
		// info.
		callback.onAvailable(network);
		assertTrue(Connectivity.isConnected(activity));
		callback.onLost(network);
		// After onLost, isConnected is false even with Wi-Fi active, while the other three flags
		// still read the network info.
		assertEquals(List.of(false, true, false, true), connectivity(ConnectivityManager.TYPE_WIFI, 0));
	}

	@Test
	public void xorRoundTripsTheCallersTextAndRejectsBadBase64() throws Exception {
		launch();
		assertEquals("Kg==", activity.encodeXor("A", "k"));
		String text = "Run, zombies, run! Eat the whole town before the sun comes up.";
		String encoded = activity.encodeXor(text, "brains");
		// The encoded form contains no whitespace, line breaks included.
		assertFalse(encoded.matches("(?s).*\\s.*"));
		assertEquals(text, activity.decodeXor(encoded, "brains"));
		// Text that is not Base64 makes decodeXor throw a NullPointerException.
		assertThrows(NullPointerException.class, () -> activity.decodeXor("not*base64", "brains"));
	}
}
