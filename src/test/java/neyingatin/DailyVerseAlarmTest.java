/*
 * Checks both daily alarms that the settings screen schedules and the notification each one posts.
 * The tests set an alarm through a preference and look it up with alarm() by the "id" extra of its
 * PendingIntent. They fire it with send(), then follow the notification through tap(), which runs
 * WjiovDihuk and MainActivity and returns the first intent aimed elsewhere. One test checks that
 * the verse stored under "dailyVerse" reaches BerbePakai; the other checks that the reminder
 * reopens the chapter stored as last read.
 */
package neyingatin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import app.selvera.AppHelper;

import intro.SettingsFragment;
import jalrevio.offline.MainActivity;
import jalrevio.offline.R;
import jalrevio.offline.RobolectricCase;
import jalrevio.offline.activity.ChapterActivity;
import jalrevio.offline.baptissebulan.DamsyiSempi;
import jalrevio.offline.dinammelem.BerbePakai;
import jalrevio.offline.dinammelem.WjiovDihuk;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;

/** The daily verse alarm set from the settings, its notification and the verse it opens. */
public class DailyVerseAlarmTest extends RobolectricCase {

	private AlarmManager alarms() {
		return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	}

	private Notification notification(int id) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	/** Follows a notification's tap through the launcher and the home screen. */
	private Intent tap(Notification notification) throws Exception {
		// The notification's content intent must start WjiovDihuk, which in turn starts
		// MainActivity.
		Intent launcher = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(WjiovDihuk.class.getName(), launcher.getComponent().getClassName());
		launch(WjiovDihuk.class, launcher);
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted()) != null);
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
		launch(MainActivity.class, next[0]);
		Intent target;
		// Skips any further starts of MainActivity and returns the first other intent, or null
		// when nothing else was started.
		while ((target = nextStarted()) != null && target.getComponent() != null
				&& target.getComponent().getClassName().equals(MainActivity.class.getName())) { }
		return target;
	}

	@Test
	public void dailyVerseTimeFromSettingsFiresAndOpensVerse() throws Exception {
		readyDatabase();
		prefs().edit().putInt("numRun", 1).apply();
		DamsyiSempi settings = launch(DamsyiSempi.class, intent(DamsyiSempi.class));
		SettingsFragment fragment = (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
		Preference time = fragment.findPreference("btnDateFilter");
		time.performClick();
		idle();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Choosing 21:30 must schedule the next 21:30 still to come, repeating every day.
		picker.updateTime(21, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		ScheduledAlarm alarm = alarm(NubtcKeluar.ALARM_DAILY);
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, at.get(Calendar.MINUTE));
		assertTrue(alarm.triggerAtTime > System.currentTimeMillis());

		// Sending the alarm's PendingIntent delivers it as the alarm would, which posts the daily
		// notification.
		alarm.operation.send();
		idle();
		ArrayList<String> daily = AppHelper.INSTANCE.loadVerseData(app, "dailyVerse");
		Notification shown = notification(NubtcKeluar.NOTIFICATION_DAILY);
		// Index 6 of the stored daily verse is the reference, used as the notification title and
		// on the screen; index 1 is the verse text, shown in quotes.
		assertEquals(daily.get(6), shown.extras.getString(Notification.EXTRA_TITLE));
		Intent verse = tap(shown);
		assertEquals(BerbePakai.class.getName(), verse.getComponent().getClassName());
		assertEquals("Daily", verse.getStringExtra("qakujauhDindin"));
		BerbePakai screen = launch(BerbePakai.class, verse);
		TextView shownVerse = screen.findViewById(R.id.kkeperDilulu);
		assertEquals("\"" + daily.get(1) + "\"", shownVerse.getText().toString());
		assertEquals(daily.get(6), ((TextView) screen.findViewById(R.id.xpagipApaka)).getText().toString());
	}

	private ScheduledAlarm alarm(int id) {
		for (ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
			// Alarms are told apart by the "id" extra of their intent; null is returned when none
			// matches.
			if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("id", 0) == id) return alarm;
		}
		return null;
	}

	@Test
	public void reminderSwitchSetsItsAlarmWhichOpensTheLastReadChapter() throws Exception {
		readyDatabase();
		// lastBook 19 together with "last" plus that book's name set to "23" makes the reminder
		// open book 19, chapter 23, verse 1.
		prefs().edit().putInt("numRun", 1).putInt("lastBook", 19).putString("last" + db.getBookName(19), "23").apply();
		DamsyiSempi settings = launch(DamsyiSempi.class, intent(DamsyiSempi.class));
		SettingsFragment fragment = (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
		SwitchPreference remember = fragment.findPreference("pref_remember");
		remember.performClick();
		// The switch starts checked, so the first click turns it off and cancels the alarm, and
		// the second click schedules it again.
		assertFalse(remember.isChecked());
		assertNull(alarm(NubtcKeluar.ALARM_REMEMBER));
		remember.performClick();
		ScheduledAlarm alarm = alarm(NubtcKeluar.ALARM_REMEMBER);
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

		alarm.operation.send();
		idle();
		Intent reader = tap(notification(NubtcKeluar.NOTIFICATION_REMEMBER));
		assertEquals(ChapterActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(19, reader.getIntExtra("Book", 0));
		assertEquals(23, reader.getIntExtra("Chap", 0));
		assertEquals(1, reader.getIntExtra("Ver", 0));
		assertEquals("Remember", reader.getStringExtra("qakujauhDindin"));
	}
}
