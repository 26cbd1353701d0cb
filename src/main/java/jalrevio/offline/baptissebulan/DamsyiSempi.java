package jalrevio.offline.baptissebulan;

import intro.SettingsFragment;

import jalrevio.offline.BaseActivity;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

/**
 * The settings screen: it shows SettingsFragment, whose menu and Up button handle navigation.
 */
public class DamsyiSempi extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		// A recreated screen gets its fragment back from the fragment manager
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(android.R.id.content, new SettingsFragment())
					.commit();
		}
		analytics.logScreen(this, "Settings");
	}
}
