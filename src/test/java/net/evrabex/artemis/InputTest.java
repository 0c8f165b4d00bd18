/*
 * Drives input through the launched activity and its GL view, then compares the engine's recorded
 * calls against exact expected lists. Touch goes through pointers(), which builds a multi-pointer
 * event and waits for the GL thread before the log is read. Keys and joystick motion go through
 * the activity's dispatch methods, accelerometer readings through the shadow sensor manager, and
 * orientation through the view's orientation callback after a cutout is set on the view root. Each
 * test first calls launch() and surface(800, 480), so the engine is initialised and sized before
 * any input arrives.
 */
package net.evrabex.artemis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Insets;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.InputDevice;
import android.view.InsetsState;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.ViewRootImpl;
import android.view.WindowManager;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Touch, gamepad, back, accelerometer and orientation reach the engine. */
public class InputTest extends GameTest {

	/** Pointers i at (x[2i], x[2i+1]) with id 7 + i, through the GL view; the engine's calls since. */
	private boolean pointers(int action, float... xy) throws Exception {
		// n is the pointer count; an odd-length array drops its last value. The method returns the
		// view's dispatch result, and glIdle() runs after dispatch so engine calls queued to the
		// GL thread are logged before the caller reads them.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = 7 + i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Arguments after the coords: no meta or button state, x and y precision 1, device 0, no
		// edge flags, a touchscreen source so the event counts as touch rather than joystick, and
		// no flags.
		MotionEvent event = MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
		boolean handled = activity.getGLSurfaceView().dispatchTouchEvent(event);
		glIdle();
		return handled;
	}

	/**
	 * These action codes carry pointer index 1 in the index bits, so the second pointer, id 8, is
	 * the one that goes down or up.
	 */
	private static final int POINTER1_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	private static final int POINTER1_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

	@Test
	public void touchWithOneAndSeveralPointersMultitouchOffThenOn() throws Exception {
		launch();
		surface(800, 480);
		float[] two = {10, 20, 30, 40};
		// Off: only the first pointer counts.
		pointers(MotionEvent.ACTION_DOWN, 10, 20);
		// With multitouch off, this pointer-down and the matching pointer-up add no engine call;
		// the move and the cancel report only id 7.
		pointers(POINTER1_DOWN, two);
		pointers(MotionEvent.ACTION_MOVE, two);
		pointers(POINTER1_UP, two);
		pointers(MotionEvent.ACTION_CANCEL, two);
		// From here the second pointer is reported on its own: it goes down and up alone, while a
		// move or a cancel reports both pointers.
		MobiActivity.SetMultitouchEnabled(true);
		pointers(MotionEvent.ACTION_DOWN, 10, 20);
		pointers(POINTER1_DOWN, two);
		pointers(MotionEvent.ACTION_MOVE, two);
		pointers(POINTER1_UP, two);
		pointers(MotionEvent.ACTION_CANCEL, two);
		pointers(MotionEvent.ACTION_UP, 10, 20);
		// The second number follows MotionEvent's action codes, 0 down, 1 up, 2 move, 3 cancel.
		// That makes three calls for the five events with multitouch off and eight for the six
		// events with it on.
		assertEquals(Arrays.asList("nativeTouch(7,0,10,20)", "nativeTouch(7,2,10,20)", "nativeTouch(7,3,10,20)",
				"nativeTouch(7,0,10,20)", "nativeTouch(8,0,30,40)", "nativeTouch(7,2,10,20)", "nativeTouch(8,2,30,40)",
				"nativeTouch(8,1,30,40)", "nativeTouch(7,3,10,20)", "nativeTouch(8,3,30,40)", "nativeTouch(7,1,10,20)"),
				engine("nativeTouch"));

		// A 21st finger going down lies past the 20 pointers counted: refused.
		float[] many = new float[42];
		// The count is taken first so the check below shows the refused event added no touch call.
		// many holds 42 zeros, which makes 21 pointers at (0, 0); index 20 in the action bits is
		// the 21st pointer.
		int touches = engine("nativeTouch").size();
		assertFalse(pointers(MotionEvent.ACTION_POINTER_DOWN | (20 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), many));
		assertTrue(engine().contains("setTouchCount(20)"));
		assertEquals(touches, engine("nativeTouch").size());
	}

	@Test
	public void gamepadJoystickBackAccelerometerAndOrientation() throws Exception {
		launch();
		surface(800, 480);
		// The -1 in each expected call is the device id these events carry. BUTTON_A down is sent
		// as code 1 with true, and DPAD_CENTER up as code 20 with false.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A)));
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER)));
		assertEquals(Arrays.asList("nativePressedEvent(-1,1,true)", "nativePressedEvent(-1,20,false)"), engine("nativePressedEvent"));

		MotionEvent.PointerProperties props = new MotionEvent.PointerProperties();
		MotionEvent.PointerCoords axes = new MotionEvent.PointerCoords();
		int[] axis = {MotionEvent.AXIS_X, MotionEvent.AXIS_Y, MotionEvent.AXIS_Z, MotionEvent.AXIS_RZ,
				MotionEvent.AXIS_HAT_X, MotionEvent.AXIS_HAT_Y, MotionEvent.AXIS_LTRIGGER, MotionEvent.AXIS_RTRIGGER};
		// Each value is paired with the axis at the same index above.
		float[] value = {0.5f, 0.25f, -1, 1, 1, -1, 0.75f, 1};
		for (int i = 0; i < axis.length; i++) {
			axes.setAxisValue(axis[i], value[i]);
		}
		// One pointer from a joystick source with device id 3, the first number in every expected
		// call.
		MotionEvent stick = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[] {props},
				new MotionEvent.PointerCoords[] {axes}, 0, 0, 1, 1, 3, 0, InputDevice.SOURCE_JOYSTICK, 0);
		assertTrue(activity.dispatchGenericMotionEvent(stick));
		// Traced: stick 0 gets X 0.5 and Y 0.25 sent as -0.25; stick 1 gets Z -1 and RZ 1 sent as
		// -1; stick 2 gets hat X 1 and hat Y -1 sent as 1; stick 3 gets the triggers, 0.75 and 1,
		// unchanged. So Y, RZ and hat Y are negated.
		assertEquals(Arrays.asList("nativeDraggedEvent(3,0,0.5,-0.25)", "nativeDraggedEvent(3,1,-1,-1)",
				"nativeDraggedEvent(3,2,1,1)", "nativeDraggedEvent(3,3,0.75,1)"), engine("nativeDraggedEvent"));

		// Accelerometer values reach the engine only between start and stop.
		SensorManager sensors = activity.getSystemService(SensorManager.class);
		// The sensor is added to the shadow manager so that startAccelerometer has an
		// accelerometer to register for.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		SensorEvent tilt = SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {1, 2, 3}).build();
		shadowOf(sensors).sendSensorEventToListeners(tilt);
		MobiActivity.startAccelerometer();
		shadowOf(sensors).sendSensorEventToListeners(tilt);
		MobiActivity.stopAccelerometer();
		shadowOf(sensors).sendSensorEventToListeners(tilt);
		// Three identical readings produce one call: the first comes before start and the third
		// after stop, so only the middle one is forwarded.
		assertEquals(Arrays.asList("nativeSetAcceleration(1,2,3)"), engine("nativeSetAcceleration"));

		// Orientation: with a cutout, each real rotation change sends insets, then the rotation.
		ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
		// Copies the current insets state, gives it a 40-pixel top cutout and feeds it back to the
		// controller; idling the main looper lets the change arrive before the baseline is taken.
		InsetsState state = new InsetsState(root.getInsetsController().getState(), true);
		state.setDisplayCutout(new DisplayCutout(Insets.of(0, 40, 0, 0), null, new Rect(300, 0, 500, 40), null, null));
		root.getInsetsController().onStateChanged(state);
		shadowOf(Looper.getMainLooper()).idle();
		// before marks where the orientation calls start, so the assertion sees only them.
		int before = engine().size();
		GameGLSurfaceView view = activity.getGLSurfaceView();
		// 0 and 10 degrees, with the display at rotation 0, yield one insets-then-rotation pair.
		// 80 and 90, after the display is set to ROTATION_90, yield the second pair with rotation
		// 1. An angle that leaves the display's rotation unchanged adds nothing.
		view.onOrientationChanged(0);
		view.onOrientationChanged(10);
		shadowOf(activity.getSystemService(WindowManager.class).getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		view.onOrientationChanged(80);
		view.onOrientationChanged(90);
		// Lets any engine calls queued to the GL thread finish before the log is read.
		glIdle();
		assertEquals(Arrays.asList("nativeSetSafeAreaInsets(40,0,0,0)", "nativeOnOrientationChanged(0)",
				"nativeSetSafeAreaInsets(40,0,0,0)", "nativeOnOrientationChanged(1)"), engine().subList(before, engine().size()));

		// Back, not a gamepad key, passes on: the engine is asked first, then the activity ends.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The down-and-up pair of back events leads to exactly one nativeOnBackPressed call.
		assertEquals(Arrays.asList("nativeOnBackPressed()"), engine("nativeOnBackPressed"));
		assertTrue(activity.isFinishing());
	}
}
