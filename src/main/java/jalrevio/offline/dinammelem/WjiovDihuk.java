package jalrevio.offline.dinammelem;

import app.selvera.AppHelper;
import app.selvera.SelveRaHelper;

import jalrevio.offline.MainActivity;
import jalrevio.offline.R;
import jalrevio.offline.TersemKeduadu;
import jalrevio.offline.activity.IntroActivity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * The launcher. It gets the database ready (a clean install copies the bundled one), then opens
 * the intro on a first run or the home screen, and finishes. Notification taps come here too with
 * an "ExtraData" extra, stored for MainActivity to open that screen.
 */
public class WjiovDihuk extends Activity {
	// How often the database check runs while the setup task works
	private static final long POLL_MILLIS = 100;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable waitForDatabase = new Runnable() {
		@Override
		public void run() {
			if (TersemKeduadu.databaseReady) {
				openFirstScreen();
			} else {
				handler.postDelayed(this, POLL_MILLIS);
			}
		}
	};
	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(buildSplash());
		prefs = AppHelper.INSTANCE.getPreferences(this);

		String extraData = getIntent().getStringExtra("ExtraData");
		if (extraData != null && !extraData.isEmpty()) {
			prefs.edit().putString("ExtraData", extraData).apply();
		}

		// A recreated splash (rotation) keeps waiting on the setup it already started
		if (savedInstanceState == null) {
			TersemKeduadu.databaseReady = false;
			SelveRaHelper.getInstance(getApplicationContext()).initialize();
		}
		handler.post(waitForDatabase);
	}

	private LinearLayout buildSplash() {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		TextView title = new TextView(this);
		title.setText(R.string.app_name);
		title.setTextSize(24);
		title.setGravity(Gravity.CENTER);
		layout.addView(title);
		ProgressBar progress = new ProgressBar(this);
		progress.setIndeterminate(true);
		layout.addView(progress);
		return layout;
	}

	private void openFirstScreen() {
		Intent intent;
		if (isFirstRun()) {
			intent = new Intent(this, IntroActivity.class);
			intent.putExtra("Perm_Location", hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION));
			intent.putExtra("Perm_State", hasPermission(Manifest.permission.READ_PHONE_STATE));
			// Below API 23 the overlay is granted at install
			intent.putExtra("Perm_Overlay", Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this));
			// The intro stores these once the autostart / background start settings were opened
			intent.putExtra("Perm_Chinese", prefs.getInt("chinesePermission", 0) == 1);
			intent.putExtra("Perm_Xiaomi", prefs.getInt("xiaomiPermission", 0) == 1);
			intent.putExtra("Is_Chinese", hasAutostartSettings());
			intent.putExtra("Is_Xiaomi", "xiaomi".equalsIgnoreCase(Build.MANUFACTURER));
		} else {
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("qakujauhDindin", "Splash");
		}
		startActivity(intent);
		finish();
	}

	/**
	 * MainActivity counts the runs that reach it from here or from the intro, so a run count of
	 * 0 means the intro has not led to the home screen yet. The intro's "never ask" skips it.
	 */
	private boolean isFirstRun() {
		return prefs.getInt("numRun", 0) == 0 && !prefs.getBoolean("neverPermissions", false);
	}

	private boolean hasPermission(String permission) {
		return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
	}

	// A maker's autostart settings screen exists on this device (the intro's autostart page opens it)
	private boolean hasAutostartSettings() {
		for (Intent intent : AppHelper.INSTANCE.autostartIntents) {
			if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(waitForDatabase);
		super.onDestroy();
	}
}
