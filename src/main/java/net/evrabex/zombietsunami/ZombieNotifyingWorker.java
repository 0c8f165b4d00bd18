/*
 * Supplies the app-specific values that the shared NotifyingWorker base uses for its
 * notifications: the activity to open, the small icon resource and the notification channel ID.
 */
package net.evrabex.zombietsunami;

import android.app.Activity;
import android.content.Context;

import androidx.work.WorkerParameters;

import net.evrabex.artemis.NotifyingWorker;

public class ZombieNotifyingWorker extends NotifyingWorker {

	public ZombieNotifyingWorker(Context context, WorkerParameters params) {
		super(context, params);
	}

	@Override
	protected Class<? extends Activity> getActivityClass() {
		return ZombieActivity.class;
	}

	@Override
	protected int getNotificationIcon() {
		return R.drawable.notif;
	}

	@Override
	protected String getNotificationChannelID() {
		return "Zombie Tsunami Notification Channel";
	}
}
