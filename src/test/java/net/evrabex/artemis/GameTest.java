package net.evrabex.artemis;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.microedition.khronos.opengles.GL10;

import net.evrabex.artemis.anr.AnrSupervisor;
import net.evrabex.zombietsunami.ZombieActivity;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game the way Android does (the manifest's launcher intent) and plays the host's part
 * that Robolectric lacks: with no EGL, nothing calls the renderer's surface callbacks, so the tests
 * call them with a plain GL10 stand-in. The engine stand-in records every call under the "cgame" tag.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	/** Plain GL10 stand-in: only glGetString answers. */
	protected static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] {GL10.class}, (proxy, method, args) -> "glGetString".equals(method.getName()) ? "stand-in renderer" : null);

	protected ActivityController<? extends MobiActivity> controller;
	protected MobiActivity activity;

	@SuppressWarnings("unchecked")
	protected MobiActivity launch() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends MobiActivity> launcher = (Class<? extends MobiActivity>) Class.forName(intent.getComponent().getClassName());
		controller = Robolectric.buildActivity(launcher, intent).setup().windowFocusChanged(true);
		activity = controller.get();
		return activity;
	}

	/** The host's surface callbacks: created, then changed to the given size. */
	protected void surface(int width, int height) throws Exception {
		glIdle();
		renderer().onSurfaceCreated(GL, null);
		renderer().onSurfaceChanged(GL, width, height);
	}

	protected void frames(int count) throws Exception {
		glIdle();
		for (int i = 0; i < count; i++) {
			renderer().onDrawFrame(GL);
		}
	}

	protected GameViewRenderer renderer() {
		return activity.getGLSurfaceView().mRenderer;
	}

	/** Waits until the GL thread has run every event queued so far. */
	protected void glIdle() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		activity.getGLSurfaceView().queueEvent(done::countDown);
		assertTrue("GL thread idle", done.await(5, TimeUnit.SECONDS));
	}

	protected void touch(int action, float x, float y) throws Exception {
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		activity.getGLSurfaceView().dispatchTouchEvent(event);
		event.recycle();
		glIdle();
	}

	/** What the engine stand-in received, oldest first. */
	protected static List<String> engine() {
		return logs("cgame");
	}

	/** The engine calls whose name starts with the prefix. */
	protected static List<String> engine(String prefix) {
		return engine().stream().filter(call -> call.startsWith(prefix)).collect(Collectors.toList());
	}

	protected static List<String> logs(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
	}

	/** The game's process ends with its activity, so every test starts as a new process would. */
	@After
	public void endProcess() throws Exception {
		if (AnrSupervisor.getInstance() != null) {
			AnrSupervisor.getInstance().stop();
		}
		setStatic(MobiApplication.class, "mInstance", null);
		setStatic(ZombieActivity.class, "m_anrSupervisor", null);
	}

	protected static void setStatic(Class<?> owner, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
