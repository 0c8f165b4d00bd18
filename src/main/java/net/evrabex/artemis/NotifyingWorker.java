/*
 * Background job that posts one notification built from its input data: a title, a short message
 * and an optional long message. On Android 8.0 and later it first creates the notification
 * channel. Tapping the notification opens the app's activity. Subclasses can override the activity
 * class, the channel id and the small icon, and the job always reports success.
 */
package net.evrabex.artemis;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.Random;

public class NotifyingWorker extends Worker {

    public NotifyingWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        if(MobiBuildConfig.DEBUG) Log.e("Mobi", "doWork()");
        // Notification channels exist from API 26, and the channel has to be created before a
        // notification is posted to it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            setupChannel();
        }

        Context context = getApplicationContext();
        Data data = getInputData();
        String title = data.getString("TITLE");
        String message = data.getString("MESSAGE");
        String longMessage = data.getString("LONG_MESSAGE");

        if(MobiBuildConfig.DEBUG) {
            Log.e("Mobi", "Firing notification: " + title + "/" + message);
            Log.e("Mobi", "Class: " + getActivityClass().getName());
            Log.e("Mobi", "Icon: " + getNotificationIcon());
        }
        // NEW_TASK is needed to start an activity from an application context; CLEAR_TOP brings an
        // existing instance forward instead of stacking a new one on top.
        Intent intent = new Intent(context, getActivityClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // Marks the PendingIntent as immutable on API 23 and later; Android 12 and later
            // require every PendingIntent to state whether it is mutable.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification from this worker share
        // one PendingIntent, so the latest one replaces the previous intent.
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent, flags);

        NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(getApplicationContext(), getNotificationChannelID());
        notifyBuilder.setContentIntent(pending)
                .setSmallIcon(getNotificationIcon())
                .setTicker(message)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(message);

        // The expanded big-text style is used only for a non-null, non-empty long message, with
        // the short message shown as the summary line.
        if(longMessage != null && !longMessage.equals(""))
        {
            NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle()
                    .bigText(longMessage)
                    .setSummaryText(message);
            notifyBuilder.setStyle(textStyle);
        }

        Notification notification = notifyBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Each call uses a new random id, so notifications stack instead of replacing each other.
        notificationManager.notify(getNotificationId(), notification);
        return Result.success();
    }

    /**
     * Default target activity; subclasses can return a different one.
     */
    protected Class<? extends Activity> getActivityClass()
    {
        return MobiActivity.class;
    }

    /**
     * Default channel id; the same value is used as the channel name in setupChannel, so
     * subclasses are expected to override it.
     */
    protected String getNotificationChannelID()
    {
        return null;
    }

    /**
     * Default small icon resource; subclasses supply the real drawable.
     */
    protected int getNotificationIcon()
    {
        return 0;
    }

    int getNotificationId()
    {
        // Any int can be returned, including negative values.
        return (new Random()).nextInt();
    }

    void setupChannel()
    {
        if(MobiBuildConfig.DEBUG)
        {
            Log.e("Mobi", "Setting notification channel: "+getNotificationChannelID());
        }
        // Uses high importance so notifications can appear as heads-up alerts; creating a channel
        // that already exists does not lower its importance or reset the user's settings for it.
        NotificationChannel channel = new NotificationChannel(getNotificationChannelID(), getNotificationChannelID(), NotificationManager.IMPORTANCE_HIGH);
        NotificationManager manager = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if(manager != null)
        {
            manager.createNotificationChannel(channel);
        }
    }
}
