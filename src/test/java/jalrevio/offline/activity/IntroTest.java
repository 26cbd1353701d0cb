/*
 * Drives IntroActivity through its ViewPager pages by clicking the shared button. Each test checks
 * which pages the start-up extras and stored settings include, which system screen or permission
 * request a page triggers, and which prefs it writes. open builds the extras WjiovDihuk sends and
 * keeps the activity in intro, which pager, page, pageTitle and next all read, so open must run
 * first. The maker extras, together with package manager entries added before open, decide whether
 * the maker pages can start their targets.
 */
package jalrevio.offline.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.selvera.AppHelper;
import jalrevio.offline.MainActivity;
import jalrevio.offline.R;
import jalrevio.offline.RobolectricCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The intro's pages follow the missing permissions; each step runs; the last opens home. */
public class IntroTest extends RobolectricCase {
	/**
	 * A component for the maker's permission editor. It is registered in Robolectric's package
	 * manager so the background start page finds an activity to start.
	 */
	private static final ComponentName EDITOR = new ComponentName("com.miui.securitycenter",
			"com.miui.permcenter.permissions.PermissionsEditorActivity");
	private IntroActivity intro;

	// The intent WjiovDihuk sends on a first run
	private IntroActivity open(boolean granted, boolean maker) {
		readyDatabase();
		// granted sets all three permission extras at once, and maker sets both maker flags;
		// Perm_Chinese and Perm_Xiaomi always stay false.
		Intent start = intent(IntroActivity.class)
				.putExtra("Perm_Location", granted).putExtra("Perm_State", granted).putExtra("Perm_Overlay", granted)
				.putExtra("Perm_Chinese", false).putExtra("Perm_Xiaomi", false)
				.putExtra("Is_Chinese", maker).putExtra("Is_Xiaomi", maker);
		intro = launch(IntroActivity.class, start);
		return intro;
	}

	private ViewPager pager() {
		return intro.findViewById(R.id.qmenyebaBerpeta);
	}

	private View page() {
		ViewPager pager = pager();
		// Asks the adapter for the fragment at the current position; requireView throws if that
		// fragment has no view yet.
		return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).requireView();
	}

	private String pageTitle() {
		return ((TextView) page().findViewById(R.id.intro_title)).getText().toString();
	}

	private void next() {
		intro.findViewById(R.id.button).performClick();
		// Idling runs the page change and any start the click posted, before the test reads the
		// next page.
		idle();
	}

	@Test
	public void pagesWalkThroughTheStepsToHome() {
		open(false, false);
		// With nothing granted and no maker flags there are five pages: first, second, phone,
		// overlay and last, as the steps below walk them.
		assertEquals(5, pager().getAdapter().getCount());
		assertEquals(intro.getString(R.string.intro_title_first), pageTitle());
		next();
		assertEquals(intro.getString(R.string.intro_title_second), pageTitle());
		next();
		assertEquals(intro.getString(R.string.intro_title_phone_permission), pageTitle());
		next();
		// leaving the phone page asked for the phone permission
		assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE},
				shadowOf(intro).getLastRequestedPermission().requestedPermissions);
		assertEquals(intro.getString(R.string.intro_title_overlay_permission), pageTitle());
		next();
		// leaving the overlay page opened the overlay setting
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
				shadowOf(intro).getNextStartedActivityForResult().intent.getAction());
		assertEquals(intro.getString(R.string.intro_title_last), pageTitle());
		// On the last page the button carries the bkubawaMembisu label; its click opens
		// MainActivity with the source "IntroActivity" and finishes the intro.
		assertEquals(intro.getString(R.string.bkubawaMembisu), ((Button) intro.findViewById(R.id.button)).getText().toString());
		next();
		Intent home = nextStarted();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("IntroActivity", home.getStringExtra("qakujauhDindin"));
		assertTrue(intro.isFinishing());
	}

	@Test
	public void grantedPagesLeftOutMakerPagesRunTheirStepsNeverAskIsStored() {
		// The first of AppHelper's autostart intents is registered as an installed activity, so
		// the autostart page's action can start it.
		ComponentName autostart = AppHelper.INSTANCE.autostartIntents[0].getComponent();
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(autostart);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(EDITOR);
		// The action and the default category let an implicit intent with that action resolve to
		// EDITOR.
		IntentFilter editor = new IntentFilter("miui.intent.action.APP_PERM_EDITOR");
		editor.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(EDITOR, editor);
		open(true, true);
		// Granted permissions drop the phone and overlay pages, and the maker flags add autostart
		// and background start. That gives four pages: first, autostart, background start and
		// last, in the order the steps below visit them.
		assertEquals(4, pager().getAdapter().getCount());
		next();
		assertEquals(intro.getString(R.string.intro_title_autostart_permission), pageTitle());
		page().findViewById(R.id.intro_action).performClick();
		assertEquals(autostart, nextStarted().getComponent());
		// Starting the autostart screen stores chinesePermission as 1.
		assertEquals(1, prefs().getInt("chinesePermission", 0));

		next();
		assertEquals(intro.getString(R.string.intro_title_background_start_permission), pageTitle());
		next();
		// leaving the background start page opened the maker's permission editor
		assertEquals("miui.intent.action.APP_PERM_EDITOR", nextStarted().getAction());
		assertEquals(1, prefs().getInt("xiaomiPermission", 0));

		// Clicked a second time, the background page's action shows a dialog whose positive button
		// stores neverPermissions.
		page().findViewById(R.id.intro_action).performClick();
		AlertDialog never = (AlertDialog) ShadowDialog.getLatestDialog();
		never.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(prefs().getBoolean("neverPermissions", false));
	}

	/** A maker's device without the permission editor: the background start page starts nothing. */
	@Test
	public void withoutTheEditorTheBackgroundStartPageStartsNothing() {
		// With checkActivities(true), Robolectric throws on startActivity for any intent no
		// registered activity resolves, and neither the autostart target nor EDITOR is registered
		// in this test.
		shadowOf(app).checkActivities(true);
		open(true, true);
		next();
		next();
		assertEquals(intro.getString(R.string.intro_title_background_start_permission), pageTitle());
		// Clicking the page's image and its action must start nothing either.
		page().findViewById(R.id.intro_image).performClick();
		page().findViewById(R.id.intro_action).performClick();
		next();
		assertEquals(intro.getString(R.string.intro_title_last), pageTitle());
		// No recorded start, and xiaomiPermission left at its default of 0.
		assertNull(nextStarted());
		assertEquals(0, prefs().getInt("xiaomiPermission", 0));
	}

	@Test
	public void findAndStateSettingsOffLeaveThePermissionPagesOut() {
		// With find and state at 0, the permission pages are left out even though nothing is
		// granted, so only two pages remain.
		prefs().edit().putInt("find", 0).putInt("state", 0).apply();
		open(false, false);
		assertEquals(2, pager().getAdapter().getCount());
	}
}
