package jalrevio.offline.service;

import jalrevio.offline.R;

import notification.NotificationHelper;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

/**
 * The notification toolbar: while the service runs it keeps an ongoing notification whose
 * buttons open the app's screens. Each button stores its "ExtraData" value (the ones MainActivity
 * opens on resume) through the launcher, which then opens MainActivity.
 */
public class ToolbarService extends Service {
	public static final int NOTIFICATION_TOOLBAR = 3050;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		showToolbar();
		return START_STICKY;
	}

	private void showToolbar() {
		String channel = NotificationHelper.INSTANCE.createChannel(this, NotificationHelper.CHANNEL_TOOLBAR,
				R.string.channel_toolbar, NotificationManager.IMPORTANCE_LOW);
		NotificationHelper helper = NotificationHelper.INSTANCE;
		RemoteViews toolbar = new RemoteViews(getPackageName(), R.layout.notification_toolbar);
		toolbar.setOnClickPendingIntent(R.id.toolbar_favorites, helper.openAppIntent(this, 3051, "Favorites"));
		toolbar.setOnClickPendingIntent(R.id.toolbar_notes, helper.openAppIntent(this, 3052, "Notes"));
		toolbar.setOnClickPendingIntent(R.id.toolbar_random, helper.openAppIntent(this, 3053, "Random"));
		toolbar.setOnClickPendingIntent(R.id.toolbar_daily, helper.openAppIntent(this, 3054, "Daily"));
		toolbar.setOnClickPendingIntent(R.id.toolbar_settings, helper.openAppIntent(this, 3055, "Settings"));

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channel)
				.setSmallIcon(R.drawable.ic_notification)
				.setContentTitle(getString(R.string.app_name))
				.setCustomContentView(toolbar)
				.setStyle(new NotificationCompat.DecoratedCustomViewStyle())
				// A tap outside the buttons opens the home screen
				.setContentIntent(helper.openAppIntent(this, NOTIFICATION_TOOLBAR, ""))
				.setOngoing(true)
				.setOnlyAlertOnce(true)
				.setPriority(NotificationCompat.PRIORITY_LOW);
		NotificationManagerCompat.from(this).notify(NOTIFICATION_TOOLBAR, builder.build());
	}

	@Override
	public void onDestroy() {
		NotificationManagerCompat.from(this).cancel(NOTIFICATION_TOOLBAR);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
