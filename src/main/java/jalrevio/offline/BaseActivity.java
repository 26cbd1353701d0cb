package jalrevio.offline;

import app.selvera.Analytics;
import app.selvera.AppHelper;
import app.selvera.SelveRaHelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens: the activity itself, the "BiblePreferences" file, the shared
 * database helper (opened while the activity lives), the helper and the analytics log.
 */
public class BaseActivity extends AppCompatActivity {
	private static BaseActivity instance;

	public BaseActivity context;
	public SharedPreferences prefs;
	public SelveRaHelper selveRa;
	public final AppHelper appHelper = AppHelper.INSTANCE;
	public final Analytics analytics = Analytics.INSTANCE;

	/**
	 * The screen last created (or brought back to the front).
	 */
	public static BaseActivity getInstance() {
		return instance;
	}

	public static SharedPreferences getAppPreferences(Context ctx) {
		return AppHelper.INSTANCE.getPreferences(ctx);
	}

	/**
	 * The shared database helper, opened once more for the caller.
	 */
	public static SelveRaHelper openSelveRa(Context ctx) {
		SelveRaHelper helper = SelveRaHelper.getInstance(ctx.getApplicationContext());
		helper.openDatabase();
		return helper;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		context = this;
		prefs = getAppPreferences(this);
		selveRa = openSelveRa(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		instance = this;
	}

	@Override
	protected void onDestroy() {
		if (selveRa != null) {
			selveRa.closeIfUnused();
		}
		super.onDestroy();
	}
}
