package notification;

import jalrevio.offline.R;
import jalrevio.offline.dinammelem.WjiovDihuk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

/**
 * Builds the app's notifications: push messages, and the channels and tap intents that the
 * alarm receiver and the toolbar service share.
 */
public enum NotificationHelper {
	INSTANCE;

	public static final String CHANNEL_MESSAGES = "messages";
	public static final String CHANNEL_VERSES = "verses";
	public static final String CHANNEL_TOOLBAR = "toolbar";

	/**
	 * Shows a push message. A tap opens the link when there is one, otherwise the app, which then
	 * opens the screen named by extra (the "ExtraData" values MainActivity knows). bigImg is not
	 * fetched; the whole description shows as big text.
	 */
	public void showNotification(Context context, String title, String description, String link, String extra, String bigImg) {
		String channel = createChannel(context, CHANNEL_MESSAGES, R.string.channel_messages, NotificationManager.IMPORTANCE_DEFAULT);
		// Each message gets its own id (and tap intent), so a new one does not replace the last
		int id = (int) (System.currentTimeMillis() & 0x0fffffff);
		PendingIntent tapIntent;
		if (link != null && !link.isEmpty()) {
			Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
			view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			tapIntent = PendingIntent.getActivity(context, id, view, immutable(PendingIntent.FLAG_UPDATE_CURRENT));
		} else {
			tapIntent = openAppIntent(context, id, extra);
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel)
				.setSmallIcon(R.drawable.ic_notification)
				.setContentTitle(title)
				.setContentText(description)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(description))
				.setContentIntent(tapIntent)
				.setAutoCancel(true);
		NotificationManagerCompat.from(context).notify(id, builder.build());
	}

	/**
	 * Creates the channel on API 26 and up and returns its id.
	 */
	public String createChannel(Context context, String channelId, int nameRes, int importance) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (manager != null) {
				manager.createNotificationChannel(new NotificationChannel(channelId, context.getString(nameRes), importance));
			}
		}
		return channelId;
	}

	/**
	 * A tap intent that starts the app through its launcher, which stores extra as "ExtraData"
	 * before it opens MainActivity. An empty extra just opens the app.
	 */
	public PendingIntent openAppIntent(Context context, int requestCode, String extra) {
		Intent intent = new Intent(context, WjiovDihuk.class);
		intent.putExtra("ExtraData", extra == null ? "" : extra);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		return PendingIntent.getActivity(context, requestCode, intent, immutable(PendingIntent.FLAG_UPDATE_CURRENT));
	}

	// From API 23 the intent is made immutable; from API 31 it must say so.
	private static int immutable(int flags) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? flags | PendingIntent.FLAG_IMMUTABLE : flags;
	}
}
