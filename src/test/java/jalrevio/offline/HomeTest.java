/*
 * Drives MainActivity under Robolectric through the book grid's tabs, swipes and taps, the options
 * menu, the exit dialog, night mode, and the ExtraData values that NubtcKeluar notifications and
 * the WjiovDihuk launcher store. Preferences such as lastTab, lastBook and numRun are seeded
 * before a launch and checked after it. Started screens are read with nextStarted, which removes
 * one intent per call, so the checks must follow the order in which the app starts screens.
 */
package jalrevio.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import jalrevio.offline.activity.ChapterActivity;
import jalrevio.offline.activity.WebActivity;
import jalrevio.offline.baptissebulan.DamsyiSempi;
import jalrevio.offline.dinammelem.BerbePakai;
import jalrevio.offline.dinammelem.DirayaPatung;
import jalrevio.offline.dinammelem.KitadaDemik;
import jalrevio.offline.dinammelem.MakedoSorgawi;
import jalrevio.offline.dinammelem.MenghBeginil;
import jalrevio.offline.dinammelem.NazarnyItulah;
import jalrevio.offline.dinammelem.WjiovDihuk;
import neyingatin.NubtcKeluar;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The book grid, and the home menu and exit. */
public class HomeTest extends RobolectricCase {

	@Before
	public void allowNotifications() {
		// Granted before each test, so any check the app makes for this permission passes.
		shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
	}

	private MainActivity home() {
		readyDatabase();
		return launch(MainActivity.class, intent(MainActivity.class));
	}

	private static GridView grid(MainActivity home) {
		return home.findViewById(R.id.xterkeciMykcw);
	}

	/**
	 * The grid is measured and laid out at 480 by 4000 before getView is called with no recycled
	 * view, so each call builds a fresh row for the position.
	 */
	private static View cell(GridView grid, int position) {
		grid.measure(0, 0);
		grid.layout(0, 0, 480, 4000);
		return grid.getAdapter().getView(position, null, grid);
	}

	private static String name(GridView grid, int position) {
		return ((TextView) cell(grid, position).findViewById(R.id.enuraniFajar)).getText().toString();
	}

	/** A finger fling across the grid: dx < 0 swipes left. */
	private static void swipe(GridView grid, float dx) {
		// DOWN at x 240, MOVE halfway and UP at 240 + dx within 20 ms; for dx -300 the finger ends
		// at x -60.
		long t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, 300, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 240 + dx / 2, 300, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 240 + dx, 300, 0));
	}

	private static void waitForBooks(GridView grid, int count, String first) {
		// Waits on the count and the first name together, for example 27 books starting with
		// Matthew, so a tab change counts only once the grid shows the new list.
		waitFor(() -> grid.getAdapter().getCount() == count && name(grid, 0).equals(first));
	}

	private String started() {
		Intent next = nextStarted();
		// Explicit intents give their class name; implicit ones such as the store or share intents
		// give their action.
		return next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
	}

	@Test
	public void bookGridTabsSwipesAndTap() {
		MainActivity home = home();
		GridView grid = grid(home);
		waitForBooks(grid, 66, "Genesis");

		home.findViewById(R.id.gsepanjaRakya).performClick();
		// The tab opened by gsepanjaRakya holds 39 books; a left swipe from it shows the 27
		// starting with Matthew and stores that tab as lastTab.
		waitForBooks(grid, 39, "Genesis");
		swipe(grid, -300);
		waitForBooks(grid, 27, "Matthew");
		assertEquals("fsemaraMembuka", prefs().getString("lastTab", ""));

		// Position 1 of the 27-book tab is Mark, book 41, which is both passed to KitadaDemik and
		// stored as lastBook.
		grid.performItemClick(cell(grid, 1), 1, grid.getAdapter().getItemId(1));
		Intent next = nextStarted();
		assertEquals(KitadaDemik.class.getName(), next.getComponent().getClassName());
		assertEquals(41, next.getIntExtra("Book", 0));
		assertEquals("Mark", next.getStringExtra("BookName"));
		assertEquals(41, prefs().getInt("lastBook", 0));
	}

	@Test
	public void tabsCycleBothWaysAndReopenAtTheLastBook() {
		prefs().edit().putString("lastTab", "fsemaraMembuka").putInt("lastBook", 45).apply();
		MainActivity home = home();
		GridView grid = grid(home);
		waitForBooks(grid, 27, "Matthew");
		// With lastBook 45 the grid selects position 45 - 40 = 5, Romans, once the looper has
		// idled long enough.
		idleFor(600);
		assertEquals(5, grid.getSelectedItemPosition());
		assertEquals("Romans", name(grid, 5));

		// A left swipe from the 27-book tab wraps to the 66-book tab, and right swipes walk back
		// through 27 and 39, so the tabs cycle in both directions.
		swipe(grid, -300);
		waitForBooks(grid, 66, "Genesis");
		assertEquals("Malachi", name(grid, 38));
		swipe(grid, 300);
		waitForBooks(grid, 27, "Matthew");
		swipe(grid, 300);
		waitForBooks(grid, 39, "Genesis");
		assertEquals("Malachi", name(grid, 38));
		home.findViewById(R.id.ndisalibDiuntuk).performClick();
		waitForBooks(grid, 66, "Genesis");
		assertEquals("ndisalibDiuntuk", prefs().getString("lastTab", ""));
	}

	@Test
	public void menuItemsOpenTheirScreensAndBackAsksBeforeExit() {
		MainActivity home = home();
		Object[][] items = {
				{R.id.menu_fav, MenghBeginil.class.getName()},
				{R.id.menu_notes, NazarnyItulah.class.getName()},
				{R.id.menu_high, MakedoSorgawi.class.getName()},
				{R.id.menu_daily, BerbePakai.class.getName()},
				{R.id.menu_random, BerbePakai.class.getName()},
				{R.id.menu_rateus, Intent.ACTION_VIEW},
				{R.id.menu_more, Intent.ACTION_VIEW},
				{R.id.menu_feedback, Intent.ACTION_CHOOSER},
				{R.id.menu_settings, DamsyiSempi.class.getName()},
				{R.id.menu_ads, DirayaPatung.class.getName()},
				{R.id.menu_share, Intent.ACTION_CHOOSER},
				{R.id.menu_store, WebActivity.class.getName()},
				{R.id.menu_video, WebActivity.class.getName()}};
		// Each click must start exactly the listed screen or action, since started() takes one
		// intent per item.
		for (Object[] item : items) {
			assertTrue(shadowOf(home).clickMenuItem((Integer) item[0]));
			assertEquals(item[1], started());
		}

		// Back does not finish at once: it shows the exit dialog, and yes finishes the screen and
		// stores appRunning as false.
		home.onBackPressed();
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		exit.findViewById(R.id.yes).performClick();
		assertTrue(home.isFinishing());
		assertFalse(prefs().getBoolean("appRunning", true));
	}

	@Test
	public void exitDialogNoStaysAndMoreOpensTheStoreAndCloses() {
		MainActivity home = home();
		home.onBackPressed();
		Dialog exit = ShadowDialog.getLatestDialog();
		exit.findViewById(R.id.no).performClick();
		assertFalse(exit.isShowing());
		assertFalse(home.isFinishing());

		home.onBackPressed();
		// More opens the store link from R.string.eapabiBerkud and also finishes; a later launch
		// must still come up unfinished.
		ShadowDialog.getLatestDialog().findViewById(R.id.more).performClick();
		Intent store = nextStarted();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(home.getString(R.string.eapabiBerkud), store.getDataString());
		assertTrue(home.isFinishing());
		assertFalse(launch(MainActivity.class, intent(MainActivity.class)).isFinishing());
	}

	/** The switch is stored for the next start; the recreate itself is the framework's (not run here). */
	@Test
	public void nightModeSwitchIsStored() {
		MainActivity home = home();
		try {
			shadowOf(home).clickMenuItem(R.id.menu_night);
			// The menu stores modType 2 together with night mode; the finally block resets the
			// default so the mode does not leak into later tests.
			assertEquals(2, prefs().getInt("modType", 0));
			assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
		} finally {
			AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
		}
	}

	/** The stored daily verse opens the verse screen with its own verse, from the menu and from its notification. */
	@Test
	public void storedDailyVerseOpensFromMenuAndNotification() throws Exception {
		readyDatabase();
		prefs().edit().putInt("numRun", 1).apply();
		// The daily alarm writes dailyVerse, the JSON list the verse screen is checked against
		// below.
		new NubtcKeluar().onReceive(app, new Intent().putExtra("id", NubtcKeluar.ALARM_DAILY));
		JSONArray daily = new JSONArray(prefs().getString("dailyVerse", "[]"));

		launch(WjiovDihuk.class, intent(WjiovDihuk.class).putExtra("ExtraData", "Daily"));
		Intent[] main = new Intent[1];
		// The launcher starts MainActivity after the looper idles, so the test waits for that
		// intent and launches it itself.
		waitFor(() -> (main[0] = nextStarted()) != null);
		MainActivity home = launch(MainActivity.class, main[0]);
		// Two passes: first the screen MainActivity opened from ExtraData "Daily", then null,
		// which takes the menu_daily path; both must carry text [1], book id [2], name [3], verse
		// [4], chapter [5] and background [7].
		for (Intent verse : new Intent[]{nextStarted(), null}) {
			if (verse == null) {
				shadowOf(home).clickMenuItem(R.id.menu_daily);
				verse = nextStarted();
			}
			assertEquals(BerbePakai.class.getName(), verse.getComponent().getClassName());
			assertEquals(daily.getString(1), verse.getStringExtra("v_text"));
			assertEquals(daily.getString(3), verse.getStringExtra("b_name"));
			assertEquals(daily.getInt(2), verse.getIntExtra("b_id", 0));
			assertEquals(daily.getInt(4), verse.getIntExtra("v_number", 0));
			assertEquals(daily.getInt(5), verse.getIntExtra("c_number", 0));
			assertEquals(daily.getInt(7), verse.getIntExtra("imgBg", -1));
		}
		// ExtraData is emptied once used, so the verse opens only once.
		assertEquals("", prefs().getString("ExtraData", null));
	}

	@Test
	public void reminderAndToolbarExtraDataOpenTheirScreensOnce() {
		readyDatabase();
		// The reminder reads lastBook 8, Ruth, and lastRuth chapter 2, and stores verse 1 of that
		// chapter.
		prefs().edit().putString("lastRuth", "2").putInt("lastBook", 8).apply();
		new NubtcKeluar().onReceive(app, new Intent().putExtra("id", NubtcKeluar.ALARM_REMEMBER));
		prefs().edit().putString("ExtraData", "Remember").apply();
		launch(MainActivity.class, intent(MainActivity.class));
		Intent reader = nextStarted();
		assertEquals(ChapterActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(8, reader.getIntExtra("Book", 0));
		assertEquals(2, reader.getIntExtra("Chap", 0));
		assertEquals(1, reader.getIntExtra("Ver", 0));
		assertEquals("Ruth", reader.getStringExtra("BookName"));

		prefs().edit().putString("ExtraData", "Settings").apply();
		ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class, intent(MainActivity.class)).setup();
		assertEquals(DamsyiSempi.class.getName(), started());
		// The second launch consumed "Settings", so pausing and resuming starts nothing more.
		again.pause().resume();
		assertEquals(null, nextStarted());
	}

	@Test
	public void runsAreCountedOnlyFromLauncherOrIntroAndPromptOnEvenRuns() {
		readyDatabase();
		prefs().edit().putInt("numRun", 1).apply();
		launch(MainActivity.class, intent(MainActivity.class).putExtra("qakujauhDindin", "Splash"));
		assertEquals(2, prefs().getInt("numRun", 0));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Reset so a null latest dialog proves the "Main" launch showed no prompt.
		ShadowDialog.reset();
		launch(MainActivity.class, intent(MainActivity.class).putExtra("qakujauhDindin", "Main"));
		assertEquals(2, prefs().getInt("numRun", 0));
		assertEquals(null, ShadowDialog.getLatestDialog());
		// Only "Splash" and "IntroActivity" raise numRun, from 1 to 2 and then 3; the prompt
		// showed on the even count 2.
		launch(MainActivity.class, intent(MainActivity.class).putExtra("qakujauhDindin", "IntroActivity"));
		assertEquals(3, prefs().getInt("numRun", 0));
	}
}
