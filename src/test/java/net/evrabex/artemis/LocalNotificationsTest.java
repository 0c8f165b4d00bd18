/*
 * Schedules local notifications through MobiActivity's static calls on a WorkManager whose
 * executor runs work synchronously. It then reads the work back by the game's jobs tag and reads
 * the posted notifications from the shadow NotificationManager. Marking a work item's initial
 * delay as met makes it run and post at once. closeWork restores the worker class, which one test
 * sets to null, and closes the work database after each test.
 */
package net.evrabex.artemis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.TestWorkerBuilder;
import androidx.work.testing.WorkManagerTestInitHelper;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.evrabex.zombietsunami.R;
import net.evrabex.zombietsunami.ZombieActivity;
import net.evrabex.zombietsunami.ZombieNotifyingWorker;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Local notifications through WorkManager (its test driver runs the delayed work). */
public class LocalNotificationsTest extends GameTest {

	@After
	public void closeWork() {
		// Restoring here keeps later tests on the normal worker even if an assertion fails while
		// the class is null.
		MobiActivity.SetNotifyingWorkerClass(ZombieNotifyingWorker.class);
		WorkManagerTestInitHelper.closeWorkDatabase();
	}

	@Test
	public void scheduledWorkPostsTheNotificationAndClearCancelsIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		WorkManagerTestInitHelper.initializeTestWorkManager(app, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
		launch();
		WorkManager work = WorkManager.getInstance(app);
		// Three calls are refused: a 256-character title, a 513-character message, and a null
		// worker class. None of them leaves work under the tag.
		MobiActivity.scheduleLocalNotification("t".repeat(256), "m", "", 5);
		MobiActivity.scheduleLocalNotification("t", "m".repeat(513), "", 5);
		MobiActivity.SetNotifyingWorkerClass(null);
		MobiActivity.scheduleLocalNotification("t", "m", "", 5);
		MobiActivity.SetNotifyingWorkerClass(ZombieNotifyingWorker.class);
		assertTrue(work.getWorkInfosByTag(activity.getGameJobsTag()).get().isEmpty());

		// 90.7 seconds becomes a 90,000 ms initial delay, so the fraction is dropped rather than
		// rounded.
		MobiActivity.scheduleLocalNotification("Horde ready", "Come back!", "Your zombies are hungry for more.", 90.7);
		WorkInfo info = work.getWorkInfosByTag(activity.getGameJobsTag()).get().get(0);
		assertEquals(WorkInfo.State.ENQUEUED, info.getState());
		assertEquals(90_000, info.getInitialDelayMillis());

		// With a synchronous executor, marking the delay met runs the worker immediately, so the
		// notification is already posted when it is read below.
		WorkManagerTestInitHelper.getTestDriver(app).setInitialDelayMet(info.getId());
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		Notification posted = shadowOf(manager).getAllNotifications().get(0);
		// A worker is built only to read the channel id it reports, which the posted notification
		// must use.
		NotifyingWorker worker = TestWorkerBuilder.from(app, ZombieNotifyingWorker.class, new SynchronousExecutor()).build();
		assertEquals(worker.getNotificationChannelID(), posted.getChannelId());
		assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel(posted.getChannelId()).getImportance());
		assertEquals(R.drawable.notif, posted.getSmallIcon().getResId());
		assertEquals("Horde ready", shadowOf(posted).getContentTitle().toString());
		assertEquals("Come back!", shadowOf(posted).getContentText().toString());
		assertEquals("Your zombies are hungry for more.", shadowOf(posted).getBigText().toString());
		// The notification's content intent opens ZombieActivity.
		assertEquals(ZombieActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

		MobiActivity.scheduleLocalNotification("Again", "Later", "", 60);
		MobiActivity.clearLocalNotifications();
		List<WorkInfo> all = work.getWorkInfosByTag(activity.getGameJobsTag()).get();
		// The first work has succeeded and the pending "Again" work is cancelled, so the tag holds
		// exactly those two states.
		assertEquals(Set.of(WorkInfo.State.SUCCEEDED, WorkInfo.State.CANCELLED), all.stream().map(WorkInfo::getState).collect(Collectors.toSet()));
	}

	@Test
	public void notificationPermissionIsAskedUntilGranted() throws Exception {
		launch();
		// Not granted in a fresh run. The request asks only for POST_NOTIFICATIONS with request
		// code 1, and once it is granted the same check returns true.
		assertFalse(MobiActivity.hasPermissionNotification());
		MobiActivity.askPermissionNotification();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);
		assertEquals(1, request.requestCode);
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		assertTrue(MobiActivity.hasPermissionNotification());
	}
}
