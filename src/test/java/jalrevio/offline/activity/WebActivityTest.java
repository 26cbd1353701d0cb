/*
 * Drives WebActivity under Robolectric. It is opened either from the home menu or with a "whoUrl"
 * extra, and the tests check the URL and action-bar title it shows. They also check how its
 * WebViewClient sends non-http schemes to outside intents, the rule by which load errors hide the
 * page, how the WebChromeClient handles a new window, and the offline message. Before acting, each
 * test drains the intents already started with nextStarted(), so the next intent it reads is the
 * one its own step caused.
 */
package jalrevio.offline.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import jalrevio.offline.MainActivity;
import jalrevio.offline.R;
import jalrevio.offline.RobolectricCase;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;

import standin.StandInServer;

/** The store and video pages of the app's server. */
public class WebActivityTest extends RobolectricCase {

	private WebView web(WebActivity page) {
		return page.findViewById(R.id.ddibagikYarha);
	}

	/**
	 * The title is a TextView inside the action bar's custom view, not the action bar's own title,
	 * so it is reached through getCustomView().
	 */
	private String title(WebActivity page) {
		return ((TextView) page.getSupportActionBar().getCustomView().findViewById(R.id.ydikuburMenyert)).getText().toString();
	}

	/**
	 * Launches the home screen on a ready database, clicks the given menu item and returns the
	 * intent that click started, or null if it started none.
	 */
	private Intent fromHomeMenu(int item) {
		readyDatabase();
		MainActivity home = launch(MainActivity.class, intent(MainActivity.class));
		// Empty loop body: it drains intents MainActivity started while starting up, so the intent
		// returned below can only be the menu click's.
		while (nextStarted() != null) { }
		shadowOf(home).clickMenuItem(item);
		return nextStarted();
	}

	@Test
	public void storeMenuLoadsServerPageAndBackWalksHistory() throws Exception {
		Intent opened = fromHomeMenu(R.id.menu_store);
		assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
		WebActivity page = launch(WebActivity.class, opened);
		WebView web = web(page);
		String url = shadowOf(web).getLastLoadedUrl();
		// The store menu loads the base URL from dlalulMemilih with the "str/" path appended.
		assertEquals(app.getString(R.string.dlalulMemilih) + "str/", url);
		assertEquals(app.getString(R.string.bberundDihuku), title(page));

		// The loaded URL is expected to answer 200 from a server listening on port 8765; stop()
		// runs in finally so the port is released even when the request throws.
		StandInServer server = new StandInServer();
		server.start(8765);
		try {
			assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
		} finally {
			server.stop();
		}

		// An http link is not overridden, so it loads in place (the shadow keeps no history of its
		// own); back returns to the first page, then leaves
		String next = app.getString(R.string.dlalulMemilih) + "vid/";
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next));
		// History is pushed by hand: the first page before loading the second and the second after
		// it, so one back step is available.
		shadowOf(web).pushEntryToHistory(url);
		web.loadUrl(next);
		shadowOf(web).pushEntryToHistory(next);
		// The first back press moves the WebView back and keeps the activity; the second finds no
		// history left and finishes it.
		page.onBackPressed();
		assertEquals(url, web.getOriginalUrl());
		assertFalse(page.isFinishing());
		page.onBackPressed();
		assertTrue(page.isFinishing());
	}

	@Test
	public void otherSchemesGoToOtherAppsAndErrorsHideThePage() {
		// The "str" extra opens the store page directly, without going through the home menu.
		WebActivity page = launch(WebActivity.class, intent(WebActivity.class).putExtra("whoUrl", "str"));
		WebView web = web(page);
		WebViewClient client = shadowOf(web).getWebViewClient();
		while (nextStarted() != null) { }

		// The mailto address becomes EXTRA_EMAIL and its subject and body query parameters become
		// EXTRA_SUBJECT and EXTRA_TEXT, all wrapped in a chooser intent.
		assertTrue(client.shouldOverrideUrlLoading(web, "mailto:us@example.org?subject=Hi&body=Text"));
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("us@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Text", mail.getStringExtra(Intent.EXTRA_TEXT));

		// Each handled scheme returns true, so the WebView does not load it itself.
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:123"));
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:123", dial.getDataString());

		assertTrue(client.shouldOverrideUrlLoading(web, "sms:123"));
		assertEquals("sms:123", nextStarted().getDataString());
		assertTrue(client.shouldOverrideUrlLoading(web, "smsto:123"));
		assertEquals("smsto:123", nextStarted().getDataString());

		// The map: scheme is rewritten to a web maps query, with everything after the colon as the
		// q parameter.
		assertTrue(client.shouldOverrideUrlLoading(web, "map:Paris"));
		assertEquals("http://maps.google.com/maps?q=Paris", nextStarted().getDataString());

		// An unrecognised scheme is still consumed (true) but starts nothing.
		assertTrue(client.shouldOverrideUrlLoading(web, "whatsapp://send?text=hi"));
		assertNull(nextStarted());

		// Only an error after the latest page start hides the page
		client.onPageStarted(web, "http://x/", null);
		// This error comes before the second onPageStarted, which clears it, so the finish that
		// follows keeps the WebView visible.
		client.onReceivedError(web, -2, "lost", "http://x/");
		client.onPageStarted(web, "http://x/", null);
		client.onPageFinished(web, "http://x/");
		assertEquals(View.VISIBLE, web.getVisibility());
		// An error between the latest start and its finish makes the finish hide the WebView as
		// INVISIBLE, which keeps its layout space.
		client.onReceivedError(web, -2, "lost", "http://x/");
		client.onPageFinished(web, "http://x/");
		assertEquals(View.INVISIBLE, web.getVisibility());
		// a later page that loads fine shows it again
		client.onPageStarted(web, "http://x/", null);
		client.onPageFinished(web, "http://x/");
		assertEquals(View.VISIBLE, web.getVisibility());
	}

	@Test
	public void aNewWindowHandsItsAddressToABrowserAndLoadsNothing() {
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "org.example.browser";
		browser.activityInfo.name = "Browser";
		// Makes an https VIEW intent resolve to a browser activity in the shadow package manager,
		// so handing the popup's address out has a target.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://")), browser);
		WebActivity page = launch(WebActivity.class, intent(WebActivity.class).putExtra("whoUrl", "str"));
		WebView web = web(page);
		while (nextStarted() != null) { }

		// onCreateWindow must place the popup WebView in this transport and then send the message;
		// returning true tells the WebView a window was created.
		WebView.WebViewTransport transport = web.new WebViewTransport();
		assertTrue(shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true,
				Message.obtain(new Handler(Looper.getMainLooper()), 0, transport)));
		WebView popup = transport.getWebView();
		// The popup's client sends its first URL out as a VIEW intent and overrides the load, so
		// the popup loads nothing.
		assertTrue(shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, "https://example.org/"));
		assertEquals("https://example.org/", nextStarted().getDataString());
	}

	@Test
	public void offlineVideoPageLoadsNothingAndShowsMessage() {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device appear offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		WebActivity page = launch(WebActivity.class, intent(WebActivity.class).putExtra("whoUrl", "vid"));
		// While offline no URL is loaded, but the title still names the video page and a Snackbar
		// shows the offline message.
		assertNull(shadowOf(web(page)).getLastLoadedUrl());
		assertEquals(app.getString(R.string.gberperGemet), title(page));
		TextView message = page.findViewById(com.google.android.material.R.id.snackbar_text);
		assertEquals(app.getString(R.string.udahinyaMenangg), message.getText().toString());
	}
}
