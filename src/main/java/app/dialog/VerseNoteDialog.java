/*
 * Shows a note editor for one verse. It loads the verse row by id, fills in the book, chapter,
 * verse text and any stored note, and wires the OK, Delete, Cancel and Back buttons. OK with
 * non-blank text and Delete each write to the database, then relaunch the activity chosen by
 * modeApp with the verse location and a result code in the qakujauhDindin extra. Cancel, Back and
 * outside touches only close the dialog. The enum holds the database, dialog, cursor and noteId
 * between showNoteDialog and the button listeners, and both release and the dismiss listener close
 * the cursor.
 */
package app.dialog;

import app.selvera.SelveRaHelper;

import jalrevio.offline.BaseActivity;
import jalrevio.offline.TersemKeduadu;
import jalrevio.offline.R;
import jalrevio.offline.activity.ChapterActivity;
import jalrevio.offline.dinammelem.MenghBeginil;
import jalrevio.offline.dinammelem.NazarnyItulah;
import jalrevio.offline.dinammelem.MakedoSorgawi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A single shared instance: each showNoteDialog call replaces the fields of the previous one, so
 * only one note dialog is tracked at a time.
 */
public enum VerseNoteDialog {
	INSTANCE;

	private SelveRaHelper database;
	private Dialog dialog;
	private Cursor cursor;
	/**
	 * The id of the stored note for the shown verse. It is set only when the verse has a note, and
	 * Delete, the only reader, is disabled otherwise.
	 */
	private int noteId = 0;

	/**
	 * Closes the cursor, then dismisses the dialog and clears the field, so the Back button's null
	 * check skips a dialog that has already been released.
	 */
	public void release() {
		if (cursor != null) {
			cursor.close();
		}

		if (dialog != null) {
			dialog.dismiss();
			dialog.cancel();
			dialog = null;
		}
	}

	/**
	 * To create the dialog to take note the selected verse
	 *
	 * @param ctx     the context
	 * @param vId     the selected verse id
	 * @param modeApp mode to select one of MenghBeginil, NazarnyItulah,
	 *                MakedoSorgawi or ChapterActivity activity
	 */
	public void showNoteDialog(final Context ctx, final int vId, int modeApp) {
		// get verse info
		Activity activity = (AppCompatActivity) ctx;
		// ctx must be an AppCompatActivity, or the cast above throws ClassCastException.
		final BaseActivity baseActivity = BaseActivity.getInstance();
		// Reuses the database helper held by BaseActivity and opens one only when none is held
		// yet.
		database = baseActivity.selveRa;
		if (database == null) {
			database = baseActivity.openSelveRa(ctx);
		}
		// Columns are read from this cursor below without moving it, so the verse row must already
		// be current when getVerseById returns.
		cursor = database.getVerseById(vId);

		dialog = new Dialog(ctx, R.style.DialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);

		// Closes the cursor however the dialog goes away, including back and outside touches,
		// which skip release.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (cursor != null) {
					cursor.close();
				}
			}
		});

		FrameLayout noteview = (FrameLayout) LayoutInflater.from(ctx).inflate(
				R.layout.dialog_note, null);
		// The minimum height is 3000 divided by scaledDensity, so a scaledDensity of 2.0 gives
		// 1500 px.
		noteview.setMinimumHeight((int) (3000 / ctx.getResources()
				.getDisplayMetrics().scaledDensity));

		String verseNum = cursor.getString(cursor
				.getColumnIndexOrThrow("numero"));
		// libro is read as a string, and a non-numeric value throws NumberFormatException. bookId
		// fills the activity extras, while noteBookNumber from getBookNumber keys the note lookup
		// and the save.
		int bookId = Integer.parseInt(cursor.getString(cursor
				.getColumnIndexOrThrow("libro")));
		String chapNum = cursor.getString(cursor
				.getColumnIndexOrThrow("capitulo"));
		String bookName = database.getBookName(bookId);
		final int noteBookNumber = database.getBookNumber(bookId);
		String verseText = baseActivity.appHelper.convertText(cursor.getString(cursor
				.getColumnIndexOrThrow("texto")), TersemKeduadu.verseFormat);
		// Chapter and verse stay strings for display and are parsed for each database call. A null
		// result means the verse has no stored note.
		String verseNote = database.getNoteText(noteBookNumber,
				Integer.parseInt(chapNum), Integer.parseInt(verseNum));

		TextView lblVerseText = noteview.findViewById(R.id.verse_text);
		TextView lblVerse = noteview.findViewById(R.id.verse_number);
		TextView lblChap = noteview.findViewById(R.id.chapter_number);
		TextView lblBook = noteview.findViewById(R.id.book_name);
		final EditText editNote = noteview.findViewById(R.id.note_edit);
		TextView txtViewNoteRef = noteview.findViewById(R.id.note_reference);
		final Button btnOk = noteview.findViewById(R.id.ok);
		Button btnCancel = noteview.findViewById(R.id.cancel);
		Button btnDelete = noteview.findViewById(R.id.delete);

		ImageView btnBack = noteview.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});

		editNote.setImeOptions(EditorInfo.IME_ACTION_DONE);
		editNote.setRawInputType(InputType.TYPE_CLASS_TEXT);

		lblBook.setText(bookName);
		// The chapter is shown with a trailing colon ahead of the verse number label, for example
		// 3: next to 16.
		lblChap.setText(String.format("%s:", chapNum));
		lblVerse.setText(verseNum);
		lblVerseText.setText(verseText);

		// get note info
		if (verseNote != null) {
			String note = null;
			// A stored note has the form "text|reference|id". Only the last two pipes split it,
			// so a '|' inside the note text stays in the text.
			String[] noteParts = verseNote.split("\\|(?=[^|]*(\\|[^|]*)?$)");
			// For example, x|y|r|5 splits into x|y, r and 5, giving the note text x|y and noteId
			// 5. A stored note with fewer than two pipes leaves too few parts and throws
			// ArrayIndexOutOfBoundsException below.
			note = noteParts[0];
			editNote.setText(note);
			// The middle part goes through formatDate and is shown in parentheses as the note
			// reference.
			String noteDate = "("
					+ baseActivity.appHelper.formatDate(noteParts[1])
					+ ")";
			// A non-numeric last part throws NumberFormatException.
			noteId = Integer.parseInt(noteParts[2]);
			txtViewNoteRef.setText(noteDate);
		} else {
			// With no note there is nothing to delete, so Delete is disabled and its text is
			// greyed.
			txtViewNoteRef.setVisibility(View.GONE);
			btnDelete.setEnabled(false);
			btnDelete.setTextColor(ctx.getResources().getColor(
					R.color.disabled_button_text));
		}

		dialog.setContentView(noteview);
		// The dialog is shown only while the activity is not finishing, because a dialog cannot be
		// shown over a finishing activity's window.
		if (!activity.isFinishing()) {
			dialog.show();
		}

		// One intent serves both OK and Delete. It is built after show and before the listeners
		// capture it.
		final Intent intent;
		// Values 1, 2 and 3 select a mode activity. Any other value, including 0, opens
		// ChapterActivity.
		if (modeApp == 1)
			intent = new Intent(ctx, MenghBeginil.class);
		else if (modeApp == 2)
			intent = new Intent(ctx, NazarnyItulah.class);
		else if (modeApp == 3)
			intent = new Intent(ctx, MakedoSorgawi.class);
		else
			intent = new Intent(ctx, ChapterActivity.class);
		// The target receives bookId as Book, not noteBookNumber, together with the chapter, the
		// verse and the chapter count for that book.
		intent.putExtra("Book", bookId);
		intent.putExtra("Chap", Integer.parseInt(chapNum));
		intent.putExtra("ChapQuant", database.getChapterCount(bookId));
		intent.putExtra("BookName", bookName);
		intent.putExtra("Ver", Integer.parseInt(verseNum));
		// This string is replaced by the int 1 on save or 2 on delete before any launch, since
		// putExtra with the same key overwrites the earlier value.
		intent.putExtra("qakujauhDindin", "ModalNotes");

		// Button listeners
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String value = null;
				value = editNote.getText().toString().trim();
				// Blank or whitespace-only text saves nothing and starts nothing, so emptying the
				// field does not delete the note; the dialog still closes.
				if (!value.equals("")) {
					database.saveNote(noteBookNumber,
							Integer.parseInt(chapNum), Integer.parseInt(verseNum),
							value);
					intent.putExtra("qakujauhDindin", 1);
					// CLEAR_TOP makes an existing instance of the target come to the top and
					// finishes the activities above it.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					ctx.startActivity(intent);
				}

				// Hides the text cursor before the dialog is released.
				editNote.setCursorVisible(false);
				release();
			}
		});
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Removes the note by the id parsed from the stored note, then reopens the target
				// with result 2.
				database.deleteNote(noteId);
				intent.putExtra("qakujauhDindin", 2);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ctx.startActivity(intent);
				editNote.setCursorVisible(false);
				release();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Cancel writes nothing and starts no activity; it only releases the dialog and
				// cursor.
				editNote.setCursorVisible(false);
				release();
			}
		});
	}
}
