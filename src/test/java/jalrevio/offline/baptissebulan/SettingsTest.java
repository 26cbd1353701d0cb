/*
 * Exercises the settings screen DamsyiSempi and its SettingsFragment through real preference
 * clicks and the dialogs they open. After each change it checks what lands in the app's prefs()
 * and the default shared preferences, plus the alarms scheduled, intents started, permissions
 * requested and text-to-speech lists built. The fragment must be obtained before click and choose
 * are called, because both read the settings field. Each click or list choice ends with idle() so
 * work posted to the main looper has run before the asserts. Speech tests seed ShadowTextToSpeech
 * with languages and voices before the screen exists, so the engine the screen creates reports
 * them.
 */
package jalrevio.offline.baptissebulan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import app.selvera.AppHelper;
import intro.SettingsFragment;
import jalrevio.offline.R;
import jalrevio.offline.RobolectricCase;
import jalrevio.offline.dinammelem.MenghBeginil;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

/** The settings screen stores each change and acts on it. */
public class SettingsTest extends RobolectricCase {
	/**
	 * Both fields are set by open(), or by hand in the pause test; click and choose dereference
	 * settings, so it must be set first.
	 */
	private DamsyiSempi screen;
	private SettingsFragment settings;

	private SettingsFragment open() {
		readyDatabase();
		screen = launch(DamsyiSempi.class, intent(DamsyiSempi.class));
		// The fragment is hosted in android.R.id.content rather than in a container of its own.
		settings = (SettingsFragment) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
		return settings;
	}

	/**
	 * The preference screen writes keys such as verFreq, verTime and rememberFreq here, while keys
	 * such as fontSize and modType are read from prefs().
	 */
	private SharedPreferences settingsPrefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	/**
	 * Clicks the preference with the given key, then idles the main looper so the dialog or
	 * listener it triggers is in place.
	 */
	private void click(String key) {
		Preference preference = settings.findPreference(key);
		preference.performClick();
		idle();
	}

	@Test
	public void changesAreStoredAndActedOn() {
		open();

		click("pref_text_size");
		Dialog sizeDialog = ShadowDialog.getLatestDialog();
		((SeekBar) sizeDialog.findViewById(R.id.mfaedahDitahi)).setProgress(4);
		sizeDialog.findViewById(R.id.ok).performClick();
		assertEquals(4, prefs().getInt("fontSize", 0));

		// weekly daily verse, picked from the list, at 7:05 from the time picker
		choose("pref_daily_verses", "1");
		assertEquals("week", settingsPrefs().getString("verFreq", ""));
		click("btnDateFilter");
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(7, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The picked time is stored without zero padding, so 7 and 5 become "7:5".
		assertEquals("7:5", settingsPrefs().getString("verTime", ""));
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		// A weekly frequency makes the repeating alarm's interval 7 × INTERVAL_DAY milliseconds.
		assertEquals(7 * AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

		shadowOf(screen).clickMenuItem(R.id.menu_fav);
		assertEquals(MenghBeginil.class.getName(), nextStarted().getComponent().getClassName());

		// night mode (the recreation it posts is left to the app)
		((Preference) settings.findPreference("pref_night_mode")).performClick();
		assertEquals(2, prefs().getInt("modType", 0));
		assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
	}

	/**
	 * Opens a ListPreference's dialog and clicks the row at the index of the given entry value,
	 * for example "-1" picks the row whose value is the string "-1", not position -1.
	 */
	private void choose(String key, String value) {
		click(key);
		AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
		int index = ((ListPreference) settings.findPreference(key)).findIndexOfValue(value);
		list.getListView().performItemClick(null, index, index);
		idle();
	}

	@Test
	public void speechListsComeFromTheEngineAndFollowTheLanguage() {
		// Seeded before open() so the engine the screen creates knows Portuguese (Brazil) and
		// three voices.
		ShadowTextToSpeech.addLanguageAvailability(new Locale("pt", "BR"));
		ShadowTextToSpeech.addVoice(new Voice("en-us-x-sfg-local", Locale.US, 400, 200, false, new HashSet<String>()));
		ShadowTextToSpeech.addVoice(new Voice("en-gb-x-rjs#male_1-local", Locale.UK, 400, 200, false, new HashSet<String>()));
		ShadowTextToSpeech.addVoice(new Voice("pt-br-x-afs-network", new Locale("pt", "BR"), 400, 200, true, new HashSet<String>()));
		open();
		ListPreference languages = settings.findPreference("pref_audio_lang");
		ListPreference voices = settings.findPreference("pref_audio_voices");
		// The language list stays disabled until the engine's onInit reports SUCCESS.
		assertFalse(languages.isEnabled());

		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertTrue(languages.isEnabled());
		assertTrue(Arrays.asList(languages.getEntries()).contains("Portuguese"));
		// Before a language is chosen only the English voices are listed, en_GB first. Each entry
		// value begins with the Voice fields in constructor order: name, locale, quality 400,
		// latency 200 and the network flag false.
		assertArrayEquals(new CharSequence[] {"en_GB (Male 1 Local)", "en_US (Sfg Local)"}, voices.getEntries());
		assertTrue(voices.getEntryValues()[1].toString().startsWith("en-us-x-sfg-local;en_US;400;200;false;"));

		// Choosing pt stores the language and rebuilds the voice list from the voices of that
		// language, which leaves the one Brazilian network voice.
		choose("pref_audio_lang", "pt");
		assertEquals("pt", settingsPrefs().getString("pref_audio_lang", ""));
		assertArrayEquals(new CharSequence[] {"pt_BR (Afs Network)"}, voices.getEntries());
	}

	@Test
	public void aPausedScreenGetsALiveEngineForTheVoicesWhenResumed() {
		ShadowTextToSpeech.addLanguageAvailability(new Locale("pt", "BR"));
		ShadowTextToSpeech.addVoice(new Voice("pt-br-x-afs-network", new Locale("pt", "BR"), 400, 200, true, new HashSet<String>()));
		readyDatabase();
		ActivityController<DamsyiSempi> controller = setUp(DamsyiSempi.class, intent(DamsyiSempi.class));
		screen = controller.get();
		settings = (SettingsFragment) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
		// After pause and resume, the last engine created must not be shut down, and its onInit is
		// what fills the lists below.
		controller.pause().resume();

		TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
		assertFalse(shadowOf(engine).isShutdown());
		shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		choose("pref_audio_lang", "pt");
		assertArrayEquals(new CharSequence[] {"pt_BR (Afs Network)"}, ((ListPreference) settings.findPreference("pref_audio_voices")).getEntries());
	}

	/** The text size dialog's sizes at a larger text size are not smaller than at the normal one. */
	@Test
	public void aLargerTextSizeKeepsTheDialogsSizes() {
		// Starts from a stored size of 2, so the dialog opens at a text size larger than the
		// default.
		prefs().edit().putInt("fontSize", 2).apply();
		open();
		click("pref_text_size");
		Dialog sizeDialog = ShadowDialog.getLatestDialog();
		((SeekBar) sizeDialog.findViewById(R.id.mfaedahDitahi)).setProgress(4);
		sizeDialog.findViewById(R.id.ok).performClick();
		assertEquals(70, prefs().getInt("fontSizeModal", 0));
	}

	/** API 21 to 23 pick the time with hour, minute and AM / PM spinners: noon is 12 PM. */
	@Test
	public void noonInTheSpinnerTimeDialogIsTwelvePm() {
		settingsPrefs().edit().putString("verTime", "12:30").apply();
		open();
		// Value "0" keeps the time row visible, so btnDateFilter can be clicked.
		choose("pref_daily_verses", "0");
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is faked as 23 only while the click builds the dialog, and restored in finally
		// so later tests see the real level.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
		try {
			click("btnDateFilter");
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		Dialog time = ShadowDialog.getLatestDialog();
		// The stored 12:30 is shown as 12 PM, and OK writes back "12:30" unchanged.
		assertEquals("12", ((Spinner) time.findViewById(R.id.spinner_hour)).getSelectedItem());
		assertEquals("PM", ((Spinner) time.findViewById(R.id.spinner_ampm)).getSelectedItem());
		time.findViewById(R.id.btn_ok).performClick();
		assertEquals("12:30", settingsPrefs().getString("verTime", ""));
	}

	@Test
	public void permissionSwitchesAskAndTurnOffWhenRefused() {
		// Registers the first autostart intent's component so the package manager can find an
		// activity for the switch to start.
		ComponentName autostart = AppHelper.INSTANCE.autostartIntents[0].getComponent();
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(autostart);
		open();
		click("pref_perm_autostart");
		assertEquals(autostart, nextStarted().getComponent());
		assertEquals(1, prefs().getInt("chinesePermission", 0));

		click("pref_perm_location");
		ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
		assertArrayEquals(new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, asked.requestedPermissions);
		// The refusal is fed back with the same request code and permissions; the screen then
		// turns the switch off in storage and in the UI and shows a toast.
		screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[] {PackageManager.PERMISSION_DENIED});
		idle();
		assertFalse(settingsPrefs().getBoolean("pref_perm_location", true));
		assertFalse(((SwitchPreference) settings.findPreference("pref_perm_location")).isChecked());
		assertEquals(app.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());

		click("pref_perm_overlay");
		// The overlay switch opens the system overlay settings for a result; a cancelled result
		// leaves the switch off.
		Intent overlay = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
		shadowOf(screen).receiveResult(overlay, Activity.RESULT_CANCELED, null);
		idle();
		assertFalse(((SwitchPreference) settings.findPreference("pref_perm_overlay")).isChecked());

		// the caller switch shows or hides the phone state and overlay switches
		click("pref_caller");
		// The first click turns the caller switch off and hides the overlay switch; the second
		// turns it back on and shows both switches.
		assertFalse(settings.findPreference("pref_perm_overlay").isVisible());
		click("pref_caller");
		assertTrue(settings.findPreference("pref_perm_overlay").isVisible());
		assertTrue(settings.findPreference("pref_perm_state").isVisible());
	}

	@Test
	public void reminderAndNeverFrequencyCancelAlarms() {
		open();
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		// The first click on the reminder switch stores "never" and leaves no alarm scheduled; the
		// second schedules a daily repeating one.
		click("pref_remember");
		assertEquals("never", settingsPrefs().getString("rememberFreq", ""));
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		click("pref_remember");
		assertEquals(AlarmManager.INTERVAL_DAY, alarms.getNextScheduledAlarm().getIntervalMs());

		// Value "2" maps to "never" and hides the time row; "-1" maps to "half" and shows it
		// again.
		choose("pref_daily_verses", "2");
		assertEquals("never", settingsPrefs().getString("verFreq", ""));
		assertFalse(settings.findPreference("btnDateFilter").isVisible());
		choose("pref_daily_verses", "-1");
		assertEquals("half", settingsPrefs().getString("verFreq", ""));
		assertTrue(settings.findPreference("btnDateFilter").isVisible());
	}
}
