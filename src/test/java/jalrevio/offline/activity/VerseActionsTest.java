/*
 * Covers the verse actions. A row tap opens a colour sheet whose buttons mark, copy, bookmark or
 * share the verse, or open an image for it; tapping a marked row again clears the mark. The
 * context menu copies the text, commentary or note, toggles the bookmark, and shares through a
 * chooser, a messaging app, the Facebook ShareDialog or BerbePakai. Results are read from the
 * versiculos table, the clipboard, the started intents and ShareDialog.lastShown.
 */
package jalrevio.offline.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;

import androidx.core.content.ContextCompat;

import com.facebook.share.widget.ShareDialog;

import jalrevio.offline.R;
import jalrevio.offline.dinammelem.BerbePakai;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Verse actions from a row tap, the colour sheet and the context menu. */
public class VerseActionsTest extends ReaderCase {
	private static final String FIRST = "In the beginning God created the heaven and the earth.";
	private static final String SECOND = "And the earth was without form, and void; and darkness was upon the face of the deep. And the Spirit of God moved upon the face of the waters.";

	private int mark(String verseId) {
		// verseId is the _id of a row in versiculos, passed as a string argument.
		try (Cursor c = db.getReadableDatabase().rawQuery("SELECT mark FROM versiculos WHERE _id = ?", new String[]{verseId})) {
			c.moveToFirst();
			return c.getInt(0);
		}
	}

	private int background(int position) {
		// The cast only holds while the row's background is a ColorDrawable.
		return ((ColorDrawable) row(position).getBackground()).getColor();
	}

	private String clip() {
		return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
	}

	private void sheet(int position, int buttonId) {
		tapRow(position);
		ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
		idle();
	}

	@Test
	public void tapMarksWithTheSheetTapAgainClearsAndTheMenuBookmarks() {
		open(1, 1);
		int plain = background(0);
		// The yellow button stores mark 6, and the row repaints in pbertaBijak once the rows
		// reload.
		sheet(0, R.id.yellow);
		assertEquals(6, mark("1"));
		int yellow = ContextCompat.getColor(app, R.color.pbertaBijak);
		waitFor(() -> background(0) == yellow);

		// Tapping a marked row clears the mark instead of opening the sheet.
		tapRow(0);
		assertEquals(0, mark("1"));
		waitFor(() -> background(0) == plain);

		contextItem(1, R.id.fav);
		assertTrue(db.isBookmarked("2"));
		// The same fav item removes the bookmark it added.
		contextItem(1, R.id.fav);
		assertFalse(db.isBookmarked("2"));
	}

	@Test
	public void menuAndSheetCopyAndShareTheVerse() {
		PackageInfo whatsApp = new PackageInfo();
		whatsApp.packageName = "com.whatsapp";
		// The messaging app's package is installed so the whats item has a target.
		shadowOf(app.getPackageManager()).installPackage(whatsApp);
		readyDatabase();
		// The note is saved before open, so the context menu offers item 7777 to copy it.
		db.saveNote(10, 1, 1, "My note");
		open(1, 1);

		contextItem(0, R.id.copy);
		// Copy gives the reference, a newline and the verse text, possibly followed by more.
		assertTrue(clip().startsWith("Genesis 1:1\n" + FIRST));
		contextItem(0, R.id.copycom);
		assertEquals("In the beginning: the first words of the book.", clip());
		contextItem(0, 7777);
		assertEquals("My note", clip());
		contextItem(0, R.id.share);
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Genesis 1:1\n" + FIRST));
		contextItem(0, R.id.whats);
		Intent whats = nextStarted();
		assertEquals("com.whatsapp", whats.getPackage());
		// The messaging share wraps the reference in asterisks.
		assertTrue(whats.getStringExtra(Intent.EXTRA_TEXT).startsWith("*Genesis 1:1*"));
		contextItem(0, R.id.face);
		assertEquals("\"" + FIRST + "\" Genesis 1:1", ShareDialog.lastShown.getQuote());
		contextItem(0, R.id.share_as_img);
		Intent image = nextStarted();
		assertEquals(BerbePakai.class.getName(), image.getComponent().getClassName());
		assertEquals(FIRST, image.getStringExtra("v_text"));

		sheet(1, R.id.txt_copy);
		assertEquals(SECOND, clip());
		sheet(1, R.id.zlebahPxmay);
		assertTrue(db.isBookmarked("2"));
		sheet(1, R.id.xumatkuMenurut);
		share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Genesis 1:2\n" + SECOND));
		sheet(1, R.id.epengirYonad);
		// epengirYonad starts an intent whose v_number is 2, the tapped second verse.
		assertEquals(2, nextStarted().getIntExtra("v_number", 0));
	}
}
