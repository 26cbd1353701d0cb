/*
 * Tests the BerbePakai verse screen in its Random and Daily modes, launched through
 * RobolectricCase.launch and read through its views by id. sentTotal() counts shown verses through
 * the sent column of bless, and the share tests fake installed apps with ShadowPackageManager and
 * read back the intent inside the chooser through shared(). The ad test rebuilds the order of ad
 * attempts from "[BerbePakai]" error lines logged under the Analytics tag, then checks the web
 * banner and its link handling, and finally that either removal preference turns ads off.
 */
package jalrevio.offline.dinammelem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import jalrevio.offline.MainActivity;
import jalrevio.offline.R;
import jalrevio.offline.RobolectricCase;
import jalrevio.offline.activity.ChapterActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The random / daily verse screen. */
public class VerseScreenTest extends RobolectricCase {

	private int sentTotal() {
		// Adds up the sent column over every row of bless; the tests expect it to rise by one each
		// time the screen shows a verse.
		try (Cursor c = db.getReadableDatabase().rawQuery("SELECT sum(sent) FROM bless", null)) {
			c.moveToFirst();
			return c.getInt(0);
		}
	}

	@Test
	public void randomVerseFromHomeMenuRefreshesAndOpensReader() {
		readyDatabase();
		MainActivity home = launch(MainActivity.class, intent(MainActivity.class).putExtra("qakujauhDindin", "Splash"));
		// Drains every intent the home screen started while launching, so the next nextStarted
		// returns the one the menu click starts.
		while (nextStarted() != null) { }
		shadowOf(home).clickMenuItem(R.id.menu_random);
		Intent random = nextStarted();
		assertEquals("Random", random.getStringExtra("qakujauhDindin"));

		int sentBefore = sentTotal();
		BerbePakai screen = launch(BerbePakai.class, random);
		TextView verse = screen.findViewById(R.id.kkeperDilulu);
		TextView reference = screen.findViewById(R.id.xpagipApaka);
		String first = reference.getText().toString();
		// The reference must look like a book name, a space, then chapter:verse, for example
		// "Genesis 1:1".
		assertTrue(first, first.matches(".+ \\d+:\\d+"));
		assertTrue(verse.getText().toString().startsWith("\""));
		// Opening the screen already counts as one verse sent.
		assertEquals(sentBefore + 1, sentTotal());

		// kdikeheKejiji shows another verse, which adds one more to the total and changes the
		// reference.
		screen.findViewById(R.id.kdikeheKejiji).performClick();
		assertEquals(sentBefore + 2, sentTotal());
		assertNotEquals(first, reference.getText().toString());

		verse.performClick();
		Intent reader = nextStarted();
		assertEquals(ChapterActivity.class.getName(), reader.getComponent().getClassName());
		// The reference shown must match the book name, chapter and verse carried by the reader
		// intent.
		assertEquals(reference.getText().toString(), reader.getStringExtra("BookName") + " "
				+ reader.getIntExtra("Chap", 0) + ":" + reader.getIntExtra("Ver", 0));
		assertTrue(reader.getIntExtra("ChapQuant", 0) > 0);
	}

	private BerbePakai random() {
		readyDatabase();
		return launch(BerbePakai.class, intent(BerbePakai.class).putExtra("qakujauhDindin", "Random"));
	}

	private ShadowPackageManager install(String name) {
		PackageInfo installed = new PackageInfo();
		installed.packageName = name;
		ShadowPackageManager packages = shadowOf(app.getPackageManager());
		packages.installPackage(installed);
		return packages;
	}

	/**
	 * Clicks a share button and returns the intent inside the chooser, which must use
	 * ACTION_CHOOSER.
	 */
	private Intent shared(BerbePakai screen, int button) {
		screen.findViewById(button).performClick();
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void shareSendsTheImageToTheInstalledAppOrPlainText() throws Exception {
		BerbePakai screen = random();
		String reference = ((TextView) screen.findViewById(R.id.xpagipApaka)).getText().toString();

		// nothing takes an image: the text alone is shared
		Intent alone = shared(screen, R.id.ibertoHzoax);
		assertEquals("text/plain", alone.getType());
		assertNull(alone.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(alone.getStringExtra(Intent.EXTRA_TEXT).startsWith(reference + "\n"));

		ShadowPackageManager packages = install("com.whatsapp");
		ComponentName send = new ComponentName("com.whatsapp", "com.whatsapp.Send");
		packages.addActivityIfNotPresent(send);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("image/*");
		packages.addIntentFilterForActivity(send, filter);

		Intent toWhatsapp = shared(screen, R.id.clawannyTinda);
		assertEquals("com.whatsapp", toWhatsapp.getPackage());
		assertEquals("image/jpeg", toWhatsapp.getType());
		// the rendered verse, saved in the gallery
		Uri picture = toWhatsapp.getParcelableExtra(Intent.EXTRA_STREAM);
		try (InputStream in = app.getContentResolver().openInputStream(picture)) {
			// The stream Uri points at saved image data, read here through the content resolver.
			assertTrue(in.readAllBytes().length > 0);
		}
		// Instagram is not installed: the image goes to any app that takes it
		Intent toInstagram = shared(screen, R.id.nurielPleti);
		// With no package named for that button, the image intent has no package, so any app that
		// takes images can receive it.
		assertNull(toInstagram.getPackage());
		assertNotNull(toInstagram.getParcelableExtra(Intent.EXTRA_STREAM));
		// a new verse's image is saved under that verse's own name
		screen.findViewById(R.id.kdikeheKejiji).performClick();
		// Opening the reader serves only to learn the current verse's book, chapter and verse
		// numbers.
		screen.findViewById(R.id.kkeperDilulu).performClick();
		Intent reader = nextStarted();
		shared(screen, R.id.clawannyTinda);
		List<ShadowContentResolver.InsertStatement> saved = shadowOf(app.getContentResolver()).getInsertStatements();
		// The display name joins the three numbers with no separator, so book 1, chapter 2, verse
		// 3 gives "jalrevio.offline_123.png".
		assertEquals("jalrevio.offline_" + reader.getIntExtra("Book", 0) + reader.getIntExtra("Chap", 0) + reader.getIntExtra("Ver", 0) + ".png",
				saved.get(saved.size() - 1).getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
	}

	@Test
	public void dailyVerseKeepsItsVerseAndBackReturnsHome() {
		readyDatabase();
		// Daily mode takes the verse from the extras instead of the database.
		Intent daily = intent(BerbePakai.class).putExtra("qakujauhDindin", "Daily").putExtra("v_text", "In the beginning")
				.putExtra("b_name", "Genesis").putExtra("v_number", 1).putExtra("c_number", 1).putExtra("b_id", 1)
				.putExtra("ChapQuant", 50).putExtra("imgBg", 2);
		BerbePakai screen = launch(BerbePakai.class, daily);
		TextView verse = screen.findViewById(R.id.kkeperDilulu);
		TextView reference = screen.findViewById(R.id.xpagipApaka);
		assertEquals("\"In the beginning\"", verse.getText().toString());
		assertEquals("Genesis 1:1", reference.getText().toString());

		// In Daily mode smenugasMungkin leaves the verse and the reference unchanged.
		screen.findViewById(R.id.smenugasMungkin).performClick();
		assertEquals("\"In the beginning\"", verse.getText().toString());
		assertEquals("Genesis 1:1", reference.getText().toString());

		screen.findViewById(R.id.cmuntahnWymvg).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

		// Back closes the screen and starts home with "After" as its source.
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
		Intent home = nextStarted();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("After", home.getStringExtra("qakujauhDindin"));
	}

	@Test
	public void adsFallThroughToTheWebBannerUnlessRemoved() {
		install("com.facebook.katana");
		BerbePakai screen = random();
		// Gives the ad loads time to fail one after another.
		idleFor(1000);
		List<String> noFill = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
			// Keeps the part of each error line before " / Error: ", which names the ad network
			// and format that failed.
			if (item.msg.startsWith("[BerbePakai]") && item.msg.contains(" / Error: ")) noFill.add(item.msg.substring(0, item.msg.indexOf(" / Error: ")));
		}
		List<String> round = Arrays.asList("[BerbePakai] Facebook / Native", "[BerbePakai] Admob / Native", "[BerbePakai] Admob / Banner");
		// The three attempts run as one round, the same round runs twice, and there are exactly
		// six failures before the web banner shows.
		assertEquals(Arrays.asList(round, round), Arrays.asList(noFill.subList(0, 3), noFill.subList(3, 6)));
		assertEquals(6, noFill.size());
		WebView banner = screen.findViewById(R.id.ehidungnYoduw);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// The banner URL is the dlalulMemilih string followed by a fixed page path.
		String url = app.getString(R.string.dlalulMemilih) + "a/jalrevio.offline.banner.html";
		assertEquals(url, shadowOf(banner).getLastLoadedUrl());
		// the banner page stays; the ad's links open outside
		WebViewClient client = shadowOf(banner).getWebViewClient();
		// The banner's own URL stays in the WebView, while any other link returns true and is
		// opened through an intent whose data is that link.
		assertFalse(client.shouldOverrideUrlLoading(banner, url));
		assertTrue(client.shouldOverrideUrlLoading(banner, "https://example.com/offer"));
		assertEquals(Uri.parse("https://example.com/offer"), nextStarted().getData());

		for (String removed : new String[]{"isPurchased", "noBanner"}) {
			// Prefs are cleared each round, so only one removal flag is set at a time, each
			// together with isUpgraded.
			prefs().edit().clear().putBoolean(removed, true).putBoolean("isUpgraded", true).apply();
			screen = launch(BerbePakai.class, intent(BerbePakai.class).putExtra("qakujauhDindin", "Random"));
			idleFor(1000);
			banner = screen.findViewById(R.id.ehidungnYoduw);
			assertEquals(removed, View.GONE, banner.getVisibility());
			assertNull(removed, shadowOf(banner).getLastLoadedUrl());
			// With ads removed the banner stays hidden and never loads, and the skujawaMenego
			// container stays empty.
			assertEquals(removed, 0, ((ViewGroup) screen.findViewById(R.id.skujawaMenego)).getChildCount());
		}
	}
}
