/*
 * Follows the settings toolbar switch through ToolbarService and back into the app. The first
 * click on pref_toolbar starts the service with toolbar_mode 1, and the test builds that service
 * from the captured intent so that it posts its notification. Clicking the favourites button
 * inside the notification starts WjiovDihuk. The second click stops the service with toolbar_mode
 * 2, and the tapped intent, run through WjiovDihuk and MainActivity, ends at MenghBeginil.
 */
package jalrevio.offline.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import intro.SettingsFragment;
import jalrevio.offline.MainActivity;
import jalrevio.offline.R;
import jalrevio.offline.RobolectricCase;
import jalrevio.offline.baptissebulan.DamsyiSempi;
import jalrevio.offline.dinammelem.MenghBeginil;
import jalrevio.offline.dinammelem.WjiovDihuk;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/** The toolbar started from settings opens the app's screens through "ExtraData". */
public class ToolbarServiceTest extends RobolectricCase {

	@Test
	public void toolbarFromSettingsOpensFavorites() {
		readyDatabase();
		prefs().edit().putInt("numRun", 1).apply();
		DamsyiSempi screen = launch(DamsyiSempi.class, intent(DamsyiSempi.class));
		SettingsFragment settings = (SettingsFragment) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
		settings.findPreference("pref_toolbar").performClick();
		idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(ToolbarService.class.getName(), started.getComponent().getClassName());
		assertEquals(1, prefs().getInt("toolbar_mode", 0));

		// Robolectric only records started services, so the service is built from the captured
		// intent and given startCommand with flags 0 and start id 1.
		ServiceController<ToolbarService> service = Robolectric.buildService(ToolbarService.class, started).create().startCommand(0, 1);
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		Notification toolbar = shadowOf(manager).getNotification(ToolbarService.NOTIFICATION_TOOLBAR);
		// Inflates the notification's remote views into real views, so the button can be clicked
		// like any other.
		View bar = toolbar.contentView.apply(screen, new FrameLayout(screen));
		bar.findViewById(R.id.toolbar_favorites).performClick();
		Intent tapped = nextStarted();
		assertEquals(WjiovDihuk.class.getName(), tapped.getComponent().getClassName());

		// switched off: the service stops and its notification goes
		settings.findPreference("pref_toolbar").performClick();
		idle();
		assertEquals(ToolbarService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(2, prefs().getInt("toolbar_mode", 0));
		// The notification is expected to be gone only once the service is destroyed.
		service.destroy();
		assertNull(shadowOf(manager).getNotification(ToolbarService.NOTIFICATION_TOOLBAR));

		// the tap goes through the launcher, which stores "ExtraData"; home then opens favorites
		launch(WjiovDihuk.class, tapped);
		// A one-slot array lets the lambda keep the intent it found while it waits for the
		// launcher to start home.
		Intent[] home = new Intent[1];
		waitFor(() -> (home[0] = nextStarted()) != null);
		assertEquals(MainActivity.class.getName(), home[0].getComponent().getClassName());
		launch(MainActivity.class, home[0]);
		assertEquals(MenghBeginil.class.getName(), nextStarted().getComponent().getClassName());
	}
}
