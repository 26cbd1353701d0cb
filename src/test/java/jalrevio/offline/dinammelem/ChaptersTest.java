/*
 * Tests KitadaDemik, the chapter grid for one book, launched with Book and BookName extras. The
 * grid fills asynchronously from the test database, checks the last chapter read, starts
 * ChapterActivity when a chapter is clicked, and opens a book-picker dialog from its action-bar
 * title. The second test follows the return from the reader, which relaunches the screen with the
 * read chapter checked. It also covers the Daily path, where a pick finishes the screen and back
 * goes to MainActivity.
 */
package jalrevio.offline.dinammelem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import jalrevio.offline.R;
import jalrevio.offline.RobolectricCase;
import jalrevio.offline.activity.ChapterActivity;

import jalrevio.offline.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The chapters of a book, the reader from a chapter, the book picker from the title. */
public class ChaptersTest extends RobolectricCase {

	/**
	 * Opens the chapter screen for a book number and name, with qakujauhDindin set to "Main".
	 */
	private KitadaDemik open(int book, String name) {
		Intent intent = intent(KitadaDemik.class).putExtra("Book", book).putExtra("BookName", name)
				.putExtra("qakujauhDindin", "Main");
		return launch(KitadaDemik.class, intent);
	}

	/**
	 * Measures the grid and lays it out at 480 by 4000 px so the adapter can build rows, then
	 * builds a fresh view for the position. Some calls use it only for this layout pass before
	 * checked state is read.
	 */
	private static View cell(GridView grid, int position) {
		grid.measure(0, 0);
		grid.layout(0, 0, 480, 4000);
		return grid.getAdapter().getView(position, null, grid);
	}

	@Test
	public void chapterGridOpensReaderAndTitleOpensBookPicker() {
		readyDatabase();
		// "lastMatthew" = "2" should make chapter 2, at position 1, the checked cell.
		prefs().edit().putString("lastMatthew", "2").apply();
		KitadaDemik chapters = open(40, "Matthew");
		GridView grid = chapters.findViewById(R.id.ypasyhPenjur);
		// The adapter is filled asynchronously, so the test waits for Matthew's 2 chapters in the
		// test data.
		waitFor(() -> grid.getAdapter().getCount() == 2);
		assertEquals("2", ((TextView) cell(grid, 1).findViewById(R.id.ianggotKauamb)).getText().toString());
		assertTrue(grid.isItemChecked(1));

		// Clicking position 0 opens chapter 1 and stores "1" as the new last chapter.
		grid.performItemClick(cell(grid, 0), 0, grid.getAdapter().getItemId(0));
		Intent reader = nextStarted();
		assertEquals(ChapterActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(40, reader.getIntExtra("Book", 0));
		assertEquals(1, reader.getIntExtra("Chap", 0));
		assertEquals(db.getChapterCount(40), reader.getIntExtra("ChapQuant", 0));
		// Genesis has 3 chapters in the test data; the second test relies on this.
		assertEquals(3, db.getChapterCount(1));
		assertEquals("1", prefs().getString("lastMatthew", ""));

		TextView title = chapters.getSupportActionBar().getCustomView().findViewById(R.id.ydikuburMenyert);
		assertEquals("Matthew", title.getText().toString());
		title.performClick();
		idle();
		Dialog picker = ShadowDialog.getLatestDialog();
		assertTrue(picker.isShowing());
		GridView books = picker.findViewById(R.id.book_grid);
		// The picker lists all 66 books; picking the first relaunches this screen for book 1,
		// Genesis, and dismisses the dialog.
		assertEquals(66, books.getAdapter().getCount());
		books.performItemClick(cell(books, 0), 0, books.getAdapter().getItemId(0));
		Intent chosen = nextStarted();
		assertEquals(KitadaDemik.class.getName(), chosen.getComponent().getClassName());
		assertEquals(1, chosen.getIntExtra("Book", 0));
		assertEquals("Genesis", chosen.getStringExtra("BookName"));
		assertTrue(!picker.isShowing());
	}

	@Test
	public void returnFromReaderMarksTheChapterReadAndDailyOrReminderLeaveForTheirScreens() {
		readyDatabase();
		Intent open = intent(KitadaDemik.class).putExtra("Book", 1).putExtra("BookName", "Genesis");
		// Built through a controller so the test can drive pause, stop and restart itself.
		ActivityController<KitadaDemik> chapters = Robolectric.buildActivity(KitadaDemik.class, open).setup();
		GridView grid = chapters.get().findViewById(R.id.ypasyhPenjur);
		waitFor(() -> grid.getAdapter().getCount() == 3);
		assertFalse(grid.isItemChecked(2));
		grid.performItemClick(cell(grid, 2), 2, grid.getAdapter().getItemId(2));
		assertEquals(3, nextStarted().getIntExtra("ChapQuant", 0));
		assertFalse(chapters.get().isFinishing());
		// Restarting after the reader makes the screen start a fresh copy of itself and finish;
		// that copy shows the chapter just read as checked.
		chapters.pause().stop().restart();
		Intent again = nextStarted();
		assertTrue(chapters.get().isFinishing());
		KitadaDemik back = launch(KitadaDemik.class, again);
		GridView marked = back.findViewById(R.id.ypasyhPenjur);
		waitFor(() -> marked.getAdapter().getCount() == 3);
		cell(marked, 2);
		assertTrue(marked.isItemChecked(2));

		((TextView) back.getSupportActionBar().getCustomView().findViewById(R.id.ydikuburMenyert)).performClick();
		idle();
		GridView books = ShadowDialog.getLatestDialog().findViewById(R.id.book_grid);
		// The book picker also checks the current book, Genesis, at position 0.
		cell(books, 0);
		assertTrue(books.isItemChecked(0));

		// With Daily 1 and qakujauhDindin "Remember", picking a chapter finishes the screen, and
		// back then starts MainActivity with "Remember" passed on.
		KitadaDemik daily = launch(KitadaDemik.class, intent(KitadaDemik.class).putExtra("Book", 1)
				.putExtra("BookName", "Genesis").putExtra("Daily", 1).putExtra("qakujauhDindin", "Remember"));
		GridView dailyGrid = daily.findViewById(R.id.ypasyhPenjur);
		waitFor(() -> dailyGrid.getAdapter().getCount() == 3);
		dailyGrid.performItemClick(cell(dailyGrid, 0), 0, dailyGrid.getAdapter().getItemId(0));
		assertTrue(daily.isFinishing());
		// Discards the reader intent the pick started, so the next intent read is the one back
		// starts.
		nextStarted();
		daily.onBackPressed();
		Intent home = nextStarted();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("Remember", home.getStringExtra("qakujauhDindin"));
	}
}
