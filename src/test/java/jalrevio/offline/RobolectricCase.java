package jalrevio.offline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;

import app.selvera.AppHelper;
import app.selvera.SelveRaHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared set-up for the app's tests: a fresh SelveRaHelper for each test's new data folder, the
 * bundled database made ready the way the launcher does it, and helpers for the paused looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RobolectricCase {
	protected TersemKeduadu app;
	protected SelveRaHelper db;
	private final List<ActivityController<?>> launched = new ArrayList<>();

	@Before
	public void resetAppState() throws Exception {
		Field instance = SelveRaHelper.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		TersemKeduadu.databaseReady = false;
		TersemKeduadu.counter = 0;
		TersemKeduadu.chapterOpenCount = 0;
		app = (TersemKeduadu) RuntimeEnvironment.getApplication();
	}

	/** Destroys the screens a test opened and undoes its night mode, so no later test meets them. */
	@After
	public void closeScreensAndDatabase() {
		for (int i = launched.size() - 1; i >= 0; i--) {
			try {
				launched.get(i).pause().stop().destroy();
			} catch (RuntimeException alreadyGone) {
				// finished by the app itself
			}
		}
		AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
		if (db != null) db.close();
	}

	/** Runs SelveRaHelper.initialize() as WjiovDihuk does and waits for the database. */
	protected SelveRaHelper readyDatabase() {
		db = SelveRaHelper.getInstance(app);
		db.initialize();
		waitFor(() -> TersemKeduadu.databaseReady);
		db.openDatabase();
		return db;
	}

	protected SharedPreferences prefs() {
		return AppHelper.INSTANCE.getPreferences(app);
	}

	protected interface Condition {
		boolean met();
	}

	/** Idles the main looper, giving background work time, until the condition holds. */
	protected static void waitFor(Condition condition) {
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.met()) {
			if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
			idleFor(50);
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleFor(long millis) {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Builds, starts and resumes a screen that the test's clean-up will destroy. */
	protected <T extends Activity> ActivityController<T> setUp(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		launched.add(controller);
		return controller;
	}

	protected <T extends Activity> T launch(Class<T> type, Intent intent) {
		ActivityController<T> controller = setUp(type, intent);
		idle();
		return controller.get();
	}

	protected Intent intent(Class<? extends Activity> type) {
		return new Intent(app, type);
	}

	/** The next activity the app started, or null. */
	protected Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}
}
