/*
 * Checks the reader's ad slot through the Analytics log lines it writes. With ads on, each ad kind
 * that fails is logged and the chain ends at a visible web banner. A purchase or the noBanner pref
 * leaves the slot empty and logs no error. TersemKeduadu's static fields persist between openings,
 * so the test sets them before each open.
 */
package jalrevio.offline.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;

import jalrevio.offline.R;
import jalrevio.offline.TersemKeduadu;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** The reader's ad slot. */
public class ReaderAdsTest extends ReaderCase {

	private static long logged(String event) {
		// Counts the Analytics log lines whose message contains the event text; openFrom clears
		// the log, so each count covers one opening.
		return ShadowLog.getLogsForTag("Analytics").stream().filter(item -> item.msg.contains(event)).count();
	}

	private void openFrom(String source) {
		Intent intent = chapterIntent(1, 1);
		intent.putExtra("qakujauhDindin", source);
		ShadowLog.clear();
		start(intent);
		idle();
	}

	@Test
	public void withAdsTheChainEndsAtTheWebBanner() {
		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		// With this package installed, the test expects the chain to start with the Facebook
		// native attempt.
		shadowOf(app.getPackageManager()).installPackage(facebook);
		readyDatabase();
		openFrom("Chap");

		assertEquals(2, logged("Facebook / Native / Error"));
		assertEquals(2, logged("Admob / Native / Error"));
		assertEquals(2, logged("Admob / Banner / Error"));
		WebView banner = reader.findViewById(R.id.ehidungnYoduw);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals("http://127.0.0.1:8765/a/jalrevio.offline.banner.html", shadowOf(banner).getLastLoadedUrl());
	}

	private void assertNoAd() {
		assertEquals(0, logged("Error"));
		assertNull(shadowOf((WebView) reader.findViewById(R.id.ehidungnYoduw)).getLastLoadedUrl());
		// The ad container stays GONE as well.
		assertEquals(View.GONE, reader.findViewById(R.id.pkinereMenamba).getVisibility());
	}

	@Test
	public void purchaseOrNoBannerHideTheSlotAndTheInterstitialFollowsTheSource() {
		readyDatabase();
		TersemKeduadu.chapterOpenCount = 1;
		prefs().edit().putBoolean("isPurchased", true).commit();
		openFrom("Chap");
		assertNoAd();

		prefs().edit().putBoolean("isPurchased", false).putBoolean("noBanner", true).commit();
		TersemKeduadu.counter = 0;
		openFrom("Chap");
		assertNoAd();

		prefs().edit().putBoolean("noBanner", false).commit();
		TersemKeduadu.counter = 0;
		// Opened from "Daily", no interstitial is tried, yet the banner attempts still run.
		openFrom("Daily");
		assertEquals(0, logged("Interstitial"));
		assertEquals(2, logged("Admob / Banner / Error"));

		TersemKeduadu.counter = 0;
		openFrom("Chap");
		// The same state opened from "Chap" tries one interstitial.
		assertEquals(1, logged("Admob / Interstitial / Error"));
	}
}
