package jalrevio.offline;

import app.selvera.AppHelper;

import android.app.Application;
import android.content.Context;

/**
 * The application. It holds the app-wide state that screens share for the life of the process.
 */
public class TersemKeduadu extends Application {
	private static TersemKeduadu instance;

	// Text mode from pref "etitahtiBjusx", used when verse text is converted
	public static String verseFormat = "DEFAULT";
	// Shared index/counter that screens reset when they are created
	public static int counter;
	// Ad networks whose ad unit ids are configured
	public static boolean admobEnabled;
	public static boolean facebookEnabled;
	public static boolean activityVisible;
	public static int backPressCount;
	public static int blessingRetries;
	public static int chapterOpenCount;
	// Set once SelveRaHelper.initialize has the database ready
	public static volatile boolean databaseReady;
	public static int lastOrientation;
	public static boolean openedFromReminder;
	public static boolean fromDaily;

	// Title resource id of the intro step in progress, 0 for none
	private int introStep;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		verseFormat = AppHelper.INSTANCE.getPreferences(this).getString("etitahtiBjusx", "DEFAULT");
		admobEnabled = !getString(R.string.visjpoMengem).isEmpty();
		facebookEnabled = !getString(R.string.ptanganmJengkel).isEmpty();
	}

	public static TersemKeduadu getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		return instance.getApplicationContext();
	}

	public int getIntroStep() {
		return introStep;
	}

	public void setIntroStep(int step) {
		introStep = step;
	}
}
