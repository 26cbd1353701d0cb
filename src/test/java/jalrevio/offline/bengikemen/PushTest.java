/*
 * Covers ZutchDamsy as this app's service for the Firebase MESSAGING_EVENT. Data messages become
 * notifications whose tap opens either the message's link or WjiovDihuk carrying the Extra value.
 * registerDevice posts a JSON registration to a server on port 8765. Registration finishes off the
 * test thread, so the tests wait until the Analytics log tag reports Ok or Fail.
 */
package jalrevio.offline.bengikemen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.messaging.RemoteMessage;

import jalrevio.offline.RobolectricCase;
import jalrevio.offline.dinammelem.WjiovDihuk;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

/** Push messages become notifications; the device registers with the app's server. */
public class PushTest extends RobolectricCase {

	/**
	 * Returns the intent saved in the notification's content PendingIntent, which is what a tap
	 * would start.
	 */
	private Intent tapOf(Notification notification) {
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	/**
	 * Looks for text in any Analytics-tagged log message; the registration outcome is checked only
	 * through these messages.
	 */
	private boolean logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
			if (item.msg.contains(text)) return true;
		}
		return false;
	}

	@Test
	public void messagesBecomeNotificationsOpeningLinkOrApp() {
		// setPackage narrows the query to this app's own services.
		Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
		List<ResolveInfo> receivers = app.getPackageManager().queryIntentServices(event, 0);
		assertEquals(ZutchDamsy.class.getName(), receivers.get(0).serviceInfo.name);
		ZutchDamsy service = Robolectric.setupService(ZutchDamsy.class);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Map<String, String> data = new HashMap<>();
		data.put("Title", "News");
		data.put("Description", "A new page");
		data.put("Link", "https://example.org/page");
		service.onMessageReceived(new RemoteMessage.Builder("app").setData(data).build());
		// A Link key makes the tap a VIEW of that URL.
		Notification withLink = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("News", shadowOf(withLink).getContentTitle().toString());
		assertEquals("A new page", shadowOf(withLink).getContentText().toString());
		assertEquals(Intent.ACTION_VIEW, tapOf(withLink).getAction());
		assertEquals("https://example.org/page", tapOf(withLink).getDataString());

		// Cleared so that get(0) below can only be the second message's notification.
		manager.cancelAll();
		data.clear();
		data.put("Description", "Today's verse");
		data.put("Extra", "Daily");
		service.onMessageReceived(new RemoteMessage.Builder("app").setData(data).build());
		Notification withExtra = shadowOf(manager).getAllNotifications().get(0);
		// With no Title the content title is empty; an Extra key makes the tap open WjiovDihuk
		// with the value under ExtraData.
		assertEquals("", shadowOf(withExtra).getContentTitle().toString());
		assertEquals(WjiovDihuk.class.getName(), tapOf(withExtra).getComponent().getClassName());
		assertEquals("Daily", tapOf(withExtra).getStringExtra("ExtraData"));
	}

	@Test
	public void registerDevicePostsTheRegistrationToTheServer() throws Exception {
		// Stored first so the registration JSON carries them as billing and ads.
		prefs().edit().putString("purchaseInfo", "cGFpZA==").putInt("removeAds", 1).apply();
		StandInServer server = new StandInServer();
		server.start(8765);
		try {
			ZutchDamsy.getInstance().registerDevice(app);
			// Waits for the background request to log its outcome before reading what the server
			// received.
			waitFor(() -> logged("Register FCM / Ok"));
			assertEquals(1, server.getRegistrations().size());
			JSONObject sent = new JSONObject(server.getRegistrations().get(0));
			String token = prefs().getString("registration_id", null);
			assertEquals(token, sent.getString("gcm_regid"));
			assertEquals(app.getPackageName(), sent.getString("package"));
			assertEquals("cGFpZA==", sent.getString("billing"));
			assertEquals(1, sent.getInt("ads"));
			// A successful registration also stores the current versionCode as appVersion.
			assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode,
					prefs().getInt("appVersion", -1));
		} finally {
			server.stop();
		}
	}

	@Test
	public void unreachableServerIsLoggedAsFailure() {
		// No server is started, so the post fails, yet the token is still stored under
		// registration_id.
		ZutchDamsy.getInstance().registerDevice(app);
		waitFor(() -> logged("Register FCM / Fail"));
		assertTrue(prefs().contains("registration_id"));
	}
}
