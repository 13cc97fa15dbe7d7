/*
 * Alarm receiver that posts the daily reminder notification. It creates the channel where the
 * platform needs one, builds a tap action that starts BearethHeaven with ExtraData "Daily", and
 * uses the alarm's type extra as the notification id.
 */
package jewish.bible.worshippedbriers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import jewish.bible.BearethHeaven;
import jewish.bible.R;

/**
 * Receives the daily reminder's alarm and posts a notification that opens the verse of the day
 * through the launch screen.
 */
public class ReminderReceiver extends BroadcastReceiver {

	private static final String CHANNEL = "reminder";

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Channels exist from Android O; creating one that already exists adds no second
			// channel, so repeating it on each alarm keeps a single channel.
			notifications.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.reminder_title), NotificationManager.IMPORTANCE_DEFAULT));
		}

		Intent open = new Intent(context, BearethHeaven.class).putExtra("ExtraData", "Daily");
		// Started from a receiver, not an activity, so the intent needs NEW_TASK.
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_IMMUTABLE declares the mutability that newer Android versions require.
		PendingIntent content = PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// The id comes from the alarm's type, so a later reminder of the same type replaces the
		// earlier notification; setAutoCancel removes it on tap.
		notifications.notify(intent.getIntExtra("type", 1), new NotificationCompat.Builder(context, CHANNEL)
				.setSmallIcon(android.R.drawable.ic_popup_reminder)
				.setContentTitle(context.getString(R.string.reminder_title))
				.setContentText(context.getString(R.string.reminder_text))
				.setContentIntent(content)
				.setAutoCancel(true)
				.build());
	}

}
