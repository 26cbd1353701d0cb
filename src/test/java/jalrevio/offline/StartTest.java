/*
 * Checks where the launcher WjiovDihuk leads. On a clean install it opens IntroActivity after
 * copying bible.db, filling the bless table and storing bookTotal and isUpgraded. Once numRun is
 * set it opens MainActivity with qakujauhDindin set to "Splash".
 */
package jalrevio.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;

import app.selvera.SelveRaHelper;
import jalrevio.offline.activity.IntroActivity;
import jalrevio.offline.dinammelem.WjiovDihuk;

import org.junit.Test;

/** The launcher readies the bundled database, then opens the intro or the home screen. */
public class StartTest extends RobolectricCase {

	private Intent startLauncher() {
		launch(WjiovDihuk.class, intent(WjiovDihuk.class));
		// The one-element array lets the lambda store the intent it polled, because locals
		// captured by a lambda must be effectively final.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted()) != null);
		return next[0];
	}

	@Test
	public void cleanInstallCopiesDatabaseAndOpensIntro() {
		Intent next = startLauncher();

		assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(app.getDatabasePath("bible.db").exists());
		// 66 is the stored book count this test expects once the bundled database is ready.
		assertEquals(66, prefs().getInt("bookTotal", 0));
		assertTrue(prefs().getBoolean("isUpgraded", false));
		db = SelveRaHelper.getInstance(app);
		try (Cursor bless = db.getReadableDatabase().rawQuery("SELECT count(*) FROM bless", null)) {
			bless.moveToFirst();
			assertTrue(bless.getInt(0) > 0);
		}
	}

	@Test
	public void laterRunOpensHomeFromSplash() {
		// Setting numRun to 1 before the start is what moves the target from IntroActivity to
		// MainActivity in this test.
		prefs().edit().putInt("numRun", 1).apply();
		Intent next = startLauncher();

		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Splash", next.getStringExtra("qakujauhDindin"));
	}
}
