/*
 * Exercises ChapterActivity on a small test database. It covers verse rows with number, subheading
 * and commentary, and moving between chapters and books by button, swipe or the chapter grid. It
 * also covers the loader rebuilt for a new chapter, search with highlighted matches, display
 * toggles and the text size dialog. Each chapter change is checked through the started intent's
 * Book, Chap, ChapQuant and BookName extras. The chapter last opened in a book is stored as a
 * string under "last" plus the book name.
 */
package jalrevio.offline.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;

import androidx.appcompat.widget.SearchView;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import jalrevio.offline.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Read a chapter. */
public class ReaderTest extends ReaderCase {

	@Test
	public void readsChapterAndOpensTheNextAndAPickedOne() {
		open(1, 1);

		// Genesis 1 has five verses in the test data.
		assertEquals(5, list().getAdapter().getCount());
		assertEquals("1", holder(0).number.getText().toString());
		assertTrue(holder(0).text.getText().toString().startsWith("In the beginning God"));
		assertEquals("The Creation", holder(0).subheading.getText().toString());
		assertEquals("In the beginning: the first words of the book.", holder(0).commentary.getText().toString());
		assertEquals(View.GONE, holder(1).subheading.getVisibility());

		reader.findViewById(R.id.next).performClick();
		Intent next = nextStarted();
		assertEquals(ChapterActivity.class.getName(), next.getComponent().getClassName());
		// next starts the same activity for chapter 2.
		assertEquals(2, next.getIntExtra("Chap", 0));

		reader.findViewById(R.id.ydikuburMenyert).performClick();
		idle();
		GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.ysulungmAnakmu);
		// Grid position 2 is chapter 3. getView builds a child view to pass to performItemClick.
		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
		Intent picked = nextStarted();
		assertEquals(3, picked.getIntExtra("Chap", 0));
		assertEquals("3", prefs().getString("lastGenesis", null));
	}

	/** Drags a finger across the first verse's text, where no row button takes the touch. */
	private Intent swipe(boolean leftward) {
		View text = holder(0).text;
		int[] at = new int[2];
		int[] listAt = new int[2];
		text.getLocationInWindow(at);
		list().getLocationInWindow(listAt);
		// Points are made relative to the list, because the events go to the list's
		// dispatchTouchEvent; the 4 px insets keep both ends inside the text.
		float left = at[0] - listAt[0] + 4;
		float right = left + text.getWidth() - 8;
		float fromX = leftward ? right : left;
		float toX = leftward ? left : right;
		float y = at[1] - listAt[1] + text.getHeight() / 2f;
		// All three events share the down time t, with the move and the up 20 ms apart.
		long t = SystemClock.uptimeMillis();
		list().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		list().dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
		list().dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, y, 0));
		idle();
		return nextStarted();
	}

	@Test
	public void prevAndNextCrossBooksAndStopAtTheEnds() {
		open(1, 3);
		// A leftward swipe on Genesis 3, the last chapter of Genesis here, opens Exodus 1, and
		// Exodus has two chapters.
		Intent next = swipe(true);
		assertEquals(2, next.getIntExtra("Book", 0));
		assertEquals(1, next.getIntExtra("Chap", 0));
		assertEquals(2, next.getIntExtra("ChapQuant", 0));
		assertEquals("Exodus", next.getStringExtra("BookName"));
		assertEquals("1", prefs().getString("lastExodus", null));

		open(2, 1);
		// A rightward swipe on Exodus 1 goes back to Genesis 3.
		Intent prev = swipe(false);
		assertEquals(1, prev.getIntExtra("Book", 0));
		assertEquals(3, prev.getIntExtra("Chap", 0));
		assertEquals(3, prev.getIntExtra("ChapQuant", 0));

		open(1, 1);
		reader.findViewById(R.id.prev).performClick();
		// No chapter comes before Genesis 1 or after book 66 chapter 2, so these presses start
		// nothing.
		assertNull(nextStarted());

		open(66, 2);
		reader.findViewById(R.id.next).performClick();
		assertNull(nextStarted());
	}

	@Test
	public void aChapterOpenedOverTheReaderGetsItsOwnLoader() {
		open(1, 1);
		// The first screen's loader with id 112 is kept so its identity can be compared later.
		Loader<?> first = LoaderManager.getInstance(reader).getLoader(112);
		Intent next = chapterIntent(1, 2);
		next.putExtra("qakujauhDindin", "Verse");
		controller.newIntent(next);
		// reloaded waits until the rebuilt screen has rows.
		reloaded();

		// singleTop brings prev / next here; the rebuilt screen must not reuse the loader of the
		// chapter it replaced (Robolectric rebuilds it from the first intent, so rows can't tell)
		assertTrue(controller.get() != reader);
		assertTrue(LoaderManager.getInstance(controller.get()).getLoader(112) != first);
	}

	private void search(SearchView view, String query) {
		view.setQuery(query, false);
		idleFor(100);
	}

	@Test
	public void searchListsTheChapterOrTheHighlightedMatches() {
		open(1, 1);
		MenuItem item = optionsMenu().findItem(R.id.adidirikDaera);
		item.expandActionView();
		SearchView view = (SearchView) item.getActionView();

		// A one-letter query still matches all five verses.
		search(view, "l");
		waitFor(() -> list().getAdapter().getCount() == 5);
		// The search ignores case: LIGHT finds three verses, and the first has two coloured spans,
		// one for each "light".
		search(view, "LIGHT");
		waitFor(() -> list().getAdapter().getCount() == 3);
		Spanned text = (Spanned) holder(0).text.getText();
		assertEquals("And God said, Let there be light: and there was light.", text.toString());
		assertEquals(2, text.getSpans(0, text.length(), ForegroundColorSpan.class).length);
		search(view, "zebra");
		waitFor(() -> list().getAdapter().getCount() == 0);
	}

	@Test
	public void searchTakesPunctuationAsTyped() {
		open(1, 1);
		MenuItem item = optionsMenu().findItem(R.id.adidirikDaera);
		item.expandActionView();
		SearchView view = (SearchView) item.getActionView();

		// The dot is matched as typed, and a query starting with a parenthesis gives no match
		// rather than an error.
		search(view, "light.");
		waitFor(() -> list().getAdapter().getCount() == 1);
		search(view, "(light");
		waitFor(() -> list().getAdapter().getCount() == 0);
	}

	@Test
	public void togglesRebuildTheRowsAndNightModeIsStored() {
		open(1, 1);
		reader.findViewById(R.id.comments).performClick();
		reader.findViewById(R.id.numbers).performClick();
		reloaded();
		assertFalse(prefs().getBoolean("showComments", true));
		assertEquals(View.GONE, holder(0).commentary.getVisibility());
		// Numbers off uses INVISIBLE, which keeps the column's space, while comments off uses
		// GONE.
		assertEquals(View.INVISIBLE, holder(0).number.getVisibility());

		// with no note anywhere the notes toggle only explains itself
		reader.findViewById(R.id.notes).performClick();
		assertFalse(prefs().contains("showNotes"));
		assertTrue(showsMessage(R.string.amenampTabut));

		// Night mode is stored as modType 2.
		shadowOf(reader).clickMenuItem(R.id.menu_night);
		assertEquals(2, prefs().getInt("modType", 0));
	}

	@Test
	public void textSizeIsStoredOnOkAndTheChapterReopens() {
		open(1, 2);
		reader.findViewById(R.id.text).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((SeekBar) dialog.findViewById(R.id.mfaedahDitahi)).setProgress(4);
		dialog.findViewById(R.id.cancel).performClick();
		// Cancel leaves fontSize unset, so the read falls back to -1.
		assertEquals(-1, prefs().getInt("fontSize", -1));

		reader.findViewById(R.id.text).performClick();
		dialog = ShadowDialog.getLatestDialog();
		((SeekBar) dialog.findViewById(R.id.mfaedahDitahi)).setProgress(4);
		dialog.findViewById(R.id.ok).performClick();
		assertEquals(4, prefs().getInt("fontSize", -1));
		// OK reopens the same chapter so the new size takes effect.
		Intent again = nextStarted();
		assertEquals(ChapterActivity.class.getName(), again.getComponent().getClassName());
		assertEquals(2, again.getIntExtra("Chap", 0));
	}
}
