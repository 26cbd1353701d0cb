/*
 * Saves, edits and deletes verse notes through the dialog opened from a row's context menu, then
 * checks the database and the reader's return. A save or a delete restarts ChapterActivity with
 * FLAG_ACTIVITY_CLEAR_TOP and an int qakujauhDindin of 1 after saving or 2 after deleting.
 * backToReader passes that intent to the running reader to check the message. Stored note text is
 * the note followed by a pipe and more, so the checks use startsWith.
 */
package jalrevio.offline.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import jalrevio.offline.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** A verse's note through VerseNoteDialog. */
public class NoteTest extends ReaderCase {

	private Dialog noteDialog(int position) {
		contextItem(position, R.id.note);
		return ShadowDialog.getLatestDialog();
	}

	private void write(Dialog dialog, String note, int buttonId) {
		((EditText) dialog.findViewById(R.id.note_edit)).setText(note);
		dialog.findViewById(buttonId).performClick();
	}

	/** The dialog's OK / Delete brings the reader back to front with its message. */
	private void backToReader(int flag, int messageId) {
		Intent back = nextStarted();
		assertEquals(ChapterActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(flag, back.getIntExtra("qakujauhDindin", 0));
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
		// controller.newIntent hands the intent to the running reader instead of building a new
		// screen.
		controller.newIntent(back);
		// 300 ms of looper time lets the reader reload its rows and show the message.
		idleFor(300);
		assertTrue(showsMessage(messageId));
	}

	@Test
	public void aNoteAddedToAVerseShowsUnderIt() {
		open(1, 1);
		write(noteDialog(2), "Light first", R.id.ok);

		// Row position 2 is the third verse, so the note is read back with verse 3.
		assertTrue(db.getNoteText(10, 1, 3).startsWith("Light first|"));
		backToReader(1, R.string.cmeminVdwmu);
		waitFor(() -> holder(2).note.getVisibility() == View.VISIBLE);
		assertEquals("Light first", holder(2).note.getText().toString());
	}

	@Test
	public void anEmptyNoteIsNotSavedAndANoteIsEditedThenDeleted() {
		open(1, 1);
		Dialog dialog = noteDialog(0);
		assertFalse(dialog.findViewById(R.id.delete).isEnabled());
		// A note made only of spaces closes the dialog without saving anything or starting the
		// reader.
		write(dialog, "   ", R.id.ok);
		assertFalse(dialog.isShowing());
		assertNull(db.getNoteText(10, 1, 1));
		assertNull(nextStarted());

		write(noteDialog(0), "First", R.id.ok);
		// The started intent is taken off the queue, so later checks only see newer ones.
		nextStarted();
		int noteId = db.getNoteId(10, 1, 1);
		dialog = noteDialog(0);
		assertEquals("First", ((EditText) dialog.findViewById(R.id.note_edit)).getText().toString());
		write(dialog, "Second", R.id.ok);
		nextStarted();
		assertTrue(db.getNoteText(10, 1, 1).startsWith("Second|"));
		// Editing keeps the note's row id rather than adding a second note.
		assertEquals(noteId, db.getNoteId(10, 1, 1));

		write(noteDialog(0), "", R.id.delete);
		assertNull(db.getNoteText(10, 1, 1));
		backToReader(2, R.string.dmengumLahiria);
	}

	@Test
	public void aNoteWithAPipeReopensWholeAndIsDeleted() {
		open(1, 1);
		// A pipe inside the note must come back whole, even though the stored form puts a pipe
		// after the note.
		write(noteDialog(2), "Light | dark", R.id.ok);
		nextStarted();
		Dialog dialog = noteDialog(2);
		assertEquals("Light | dark", ((EditText) dialog.findViewById(R.id.note_edit)).getText().toString());
		write(dialog, "", R.id.delete);
		assertNull(db.getNoteText(10, 1, 3));
	}
}
