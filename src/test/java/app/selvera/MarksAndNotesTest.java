/*
 * Checks the SelveRaHelper rules behind the reader's colour marks, bookmarks and notes against the
 * bundled database. Each test calls readyDatabase first, because db stays null until then. The
 * mark helper reads the stored column straight from versiculos, so the asserts see the value
 * actually written and not only toggleMark's return.
 */
package app.selvera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import jalrevio.offline.RobolectricCase;

import org.junit.Test;

/** The rules of SelveRaHelper that the reader's marks, bookmarks and notes rest on. */
public class MarksAndNotesTest extends RobolectricCase {

	/**
	 * Reads the raw mark of one row by _id, which shows what a toggle left in the table.
	 */
	private int mark(String verseId) {
		try (Cursor c = db.getReadableDatabase().rawQuery("SELECT mark FROM versiculos WHERE _id = ?", new String[]{verseId})) {
			c.moveToFirst();
			return c.getInt(0);
		}
	}

	@Test
	public void marksAndBookmarksToggleOneVerse() {
		readyDatabase();
		assertTrue(db.toggleMark("3", 6));
		assertEquals(6, mark("3"));
		// only mark 1 counts as marked: any other colour is overwritten by the next toggle
		assertTrue(db.toggleMark("3", 0));
		assertEquals(0, mark("3"));
		// Trace: toggling colour 1 returns true and stores 1; the next toggle, with any colour
		// such as 4, finds the verse marked, returns false and clears the mark to 0.
		assertTrue(db.toggleMark("3", 1));
		assertFalse(db.toggleMark("3", 4));
		assertEquals(0, mark("3"));

		assertTrue(db.toggleBookmark("3"));
		assertTrue(db.isBookmarked("3"));
		assertFalse(db.isBookmarked("4"));
		assertFalse(db.toggleBookmark("3"));
		assertFalse(db.isBookmarked("3"));
	}

	@Test
	public void eachVerseKeepsItsOwnNote() {
		readyDatabase();
		db.saveNote(10, 1, 3, "three");
		db.saveNote(10, 1, 4, "four");
		// The note comes back as text, time and note id joined by '|'; the pipe is escaped because
		// split takes a regex.
		String[] three = db.getNoteText(10, 1, 3).split("\\|");
		assertEquals("three", three[0]);
		assertTrue(three[1].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(db.getNoteId(10, 1, 3), Integer.parseInt(three[2]));
		assertNull(db.getNoteText(10, 1, 5));
		// The same chapter and verse in another book have no note, so notes are keyed by book as
		// well.
		assertNull(db.getNoteText(20, 1, 3));

		db.deleteNote(Integer.parseInt(three[2]));
		assertNull(db.getNoteText(10, 1, 3));
		assertTrue(db.getNoteText(10, 1, 4).startsWith("four|"));
	}
}
