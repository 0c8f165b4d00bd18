package net.evrabex.artemis;

import android.view.MotionEvent;

import org.junit.Test;

/**
 * Starts the game (README): Robolectric launches the launcher activity, this example plays the
 * host's part of the renderer (surface created and changed, a few frames), sends one touch and
 * prints what the engine stand-in received.
 */
public class StartGame extends GameTest {

	@Test
	public void start() throws Exception {
		launch();
		surface(1280, 720);
		frames(3);
		touch(MotionEvent.ACTION_DOWN, 640, 360);
		touch(MotionEvent.ACTION_UP, 640, 360);
		System.out.println("The engine received:");
		engine().forEach(call -> System.out.println("  " + call));
	}
}
