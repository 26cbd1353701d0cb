/*
 * Tests DirayaPatung, the remove-ads screen, together with PaidStore, whose pay and clear set
 * which products count as paid. The buy button is enabled when canbuy is 1 and disabled without it
 * or once isPurchased is set. When offline, neither button does anything. A completed purchase
 * stores a Base64 record as purchaseInfo, sets isPurchased and removeAds, shows a restart dialog
 * and registers with the server on port 8765. unpay clears PaidStore after each test so a paid
 * state cannot carry into the next one.
 */
package jalrevio.offline.dinammelem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Base64;
import android.widget.Button;

import app.selvera.AppHelper;
import com.anjlab.android.iab.v3.PaidStore;
import com.anjlab.android.iab.v3.PurchaseInfo;

import jalrevio.offline.MainActivity;
import jalrevio.offline.R;
import jalrevio.offline.RobolectricCase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The remove-ads screen and its purchase. */
public class RemoveAdsTest extends RobolectricCase {

	@After
	public void unpay() {
		PaidStore.clear();
	}

	/**
	 * Launches the screen and drains any intents it started while being created.
	 */
	private DirayaPatung open() {
		DirayaPatung screen = launch(DirayaPatung.class, intent(DirayaPatung.class));
		while (nextStarted() != null) { }
		return screen;
	}

	private Button buy(DirayaPatung screen) {
		return screen.findViewById(R.id.buy);
	}

	@Test
	public void homeMenuOpensScreenWhereTheStoreAnswersUnpaid() {
		readyDatabase();
		MainActivity home = launch(MainActivity.class, intent(MainActivity.class));
		while (nextStarted() != null) { }
		shadowOf(home).clickMenuItem(R.id.menu_ads);
		Intent opened = nextStarted();
		assertEquals(DirayaPatung.class.getName(), opened.getComponent().getClassName());

		// canbuy 1 enables buying, but nothing is paid in the store, so buying ends in the failure
		// toast and isPurchased stays unset.
		prefs().edit().putInt("canbuy", 1).apply();
		DirayaPatung screen = open();
		assertTrue(buy(screen).isEnabled());
		buy(screen).performClick();
		idle();
		assertEquals(app.getString(R.string.etemukaMemimp), ShadowToast.getTextOfLatestToast());
		assertFalse(prefs().getBoolean("isPurchased", false));

		// The subscriptions button opens the store's subscription page for the product id in
		// fkecuraMemegan and this package.
		screen.findViewById(R.id.ypulaseBarnab).performClick();
		Intent store = nextStarted();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/account/subscriptions?sku=" + app.getString(R.string.fkecuraMemegan)
				+ "&package=" + app.getPackageName(), store.getDataString());
	}

	@Test
	public void paidPurchaseIsStoredRegisteredAndOffersRestart() throws Exception {
		// Marks the product as paid before the screen opens; ads are still allowed until the
		// purchase is handled.
		PaidStore.pay(app.getString(R.string.fkecuraMemegan));
		prefs().edit().putInt("canbuy", 1).apply();
		assertTrue(AppHelper.INSTANCE.canShowAds(app));
		StandInServer server = new StandInServer();
		server.start(8765);
		try {
			DirayaPatung screen = open();
			buy(screen).performClick();
			idle();

			// The test matches the product id followed by its token, and a fixed tail of fields,
			// inside the decoded record.
			String stored = new String(Base64.decode(prefs().getString("purchaseInfo", ""), Base64.DEFAULT));
			assertTrue(stored, stored.contains("|" + app.getString(R.string.fkecuraMemegan) + "|tok|"));
			assertTrue(stored, stored.endsWith("|1700000000000|sig|GPA.1|PurchasedSuccessfully|1"));
			assertTrue(prefs().getBoolean("isPurchased", false));
			assertEquals(1, prefs().getInt("removeAds", 0));
			assertFalse(AppHelper.INSTANCE.canShowAds(app));

			Dialog restart = ShadowDialog.getLatestDialog();
			assertTrue(restart.isShowing());
			assertTrue(restart.findViewById(R.id.gsesunggMulutm) instanceof Button);

			// Registration finishes in the background, so the test waits for its Ok log and then
			// checks the server received the same purchaseInfo and ads 1.
			waitFor(() -> ShadowLog.getLogsForTag("Analytics").stream().anyMatch(log -> log.msg.contains("Register FCM / Ok")));
			assertEquals(1, server.getRegistrations().size());
			JSONObject sent = new JSONObject(server.getRegistrations().get(0));
			assertEquals(prefs().getString("purchaseInfo", ""), sent.getString("billing"));
			assertEquals(1, sent.getInt("ads"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void buyFollowsPurchasedCanbuyAndNetwork() {
		// With canbuy unset, buy starts disabled.
		assertFalse(buy(open()).isEnabled());

		// An already purchased flag disables buy and makes the screen store removeAds 1 when it
		// opens.
		prefs().edit().putInt("canbuy", 1).putBoolean("isPurchased", true).apply();
		assertFalse(buy(open()).isEnabled());
		assertEquals(1, prefs().getInt("removeAds", 0));

		// A purchase the store did not complete is refused and nothing is stored
		prefs().edit().clear().putInt("canbuy", 1).apply();
		DirayaPatung screen = open();
		screen.onProductPurchased("x", new PurchaseInfo("{\"productId\":\"x\",\"purchaseToken\":\"t\"}", "s"));
		assertEquals(app.getString(R.string.etemukaMemimp), ShadowToast.getTextOfLatestToast());
		assertFalse(prefs().contains("purchaseInfo"));

		// Offline neither button does anything
		ShadowToast.reset();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		screen = open();
		buy(screen).performClick();
		idle();
		assertNull(ShadowToast.getTextOfLatestToast());
		// Offline, the subscriptions button starts no intent either.
		screen.findViewById(R.id.ypulaseBarnab).performClick();
		assertNull(nextStarted());
	}
}
