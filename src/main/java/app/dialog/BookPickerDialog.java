/*
 * Shows a grid of books in a dialog, and opens KitadaDemik for the book the user taps after saving
 * it as lastBook in the app preferences. showBookPicker loads the book cursor from the shared
 * SelveRaHelper and attaches it to a BookListAdapter that checks the current book. Once the grid
 * is laid out, it scrolls near that book. The enum keeps the dialog, adapter and cursor between
 * that call and the listeners. release, or the dismiss listener on any other close, detaches the
 * cursor from the adapter and closes it.
 */
package app.dialog;

import app.selvera.SelveRaHelper;

import jalrevio.offline.BaseActivity;
import jalrevio.offline.R;
import jalrevio.offline.dinammelem.KitadaDemik;
import adapter.BookListAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A single shared instance, so each showBookPicker call overwrites the dialog, adapter and cursor
 * fields set by the call before it.
 */
public enum BookPickerDialog {
	INSTANCE;

	private Dialog dialog;
	private BookListAdapter adapter;
	private Cursor cursor;
	
	/**
	 * Detaches the cursor from the adapter before closing it, so the grid never reads a closed
	 * cursor. It then dismisses the dialog and clears the field, so the Back button's null check
	 * skips a released dialog.
	 */
	public void release() {
		if (adapter != null) {
			adapter.swapCursor(null);
		}
		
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
	 * To create the dialog to pick a book
	 *
	 * @param ctx  the context
	 * @param book the book to mark as checked
	 */
	public void showBookPicker(final Context ctx,final int book) {
		// ctx must be an AppCompatActivity, or this cast throws ClassCastException; the activity
		// is used only for the isFinishing check before show.
		Activity activity = (AppCompatActivity) ctx;
		final BaseActivity baseActivity = BaseActivity.getInstance();
		SelveRaHelper bookDatabase = baseActivity.selveRa;
		// Reuses the database helper held by BaseActivity and opens one only when none is held
		// yet.
		if (bookDatabase == null) {
			bookDatabase = baseActivity.openSelveRa(ctx);
		}
		cursor = bookDatabase.getBookRange(0, 100);

		final SharedPreferences preferences = baseActivity.getAppPreferences(ctx);

		dialog = new Dialog(ctx, R.style.DialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);

		LinearLayout rootView = (LinearLayout) LayoutInflater.from(ctx)
				.inflate(R.layout.dialog_book_picker, null);
		// The minimum height is 4000 divided by scaledDensity, so a scaledDensity of 2.0 gives
		// 2000 px.
		rootView.setMinimumHeight((int) (4000 / ctx.getResources()
				.getDisplayMetrics().scaledDensity));
		dialog.setContentView(rootView);

		// Frees the cursor on every way the dialog closes, including back and outside touches,
		// which do not go through release.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (adapter != null) {
					adapter.swapCursor(null);
				}

				if (cursor != null) {
					cursor.close();
				}
			}
		});

		String[] from = new String[] { "nombre" };
		int[] to = new int[] { R.id.grid_book_name };

		final GridView gridView = rootView.findViewById(R.id.book_grid);
		gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);

		// The adapter is created with no cursor, and the getBookRange cursor is swapped in only
		// after the click listener is set. Each bound row whose id, cast to int, equals book is
		// checked, and single choice mode unchecks any other row.
		adapter = new BookListAdapter(ctx, R.layout.item_book, null, from, to, 0) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				if (adapter != null && (int) adapter.getItemId(position) == book) {
					gridView.setItemChecked(position, true);
				}
				return view;
			}
		};

		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The book name comes from the ViewHolder that the tapped item view carries as its
				// tag.
				BookListAdapter.ViewHolder holder = (BookListAdapter.ViewHolder) view.getTag();
				String bookName = holder.nameView.getText().toString();

				SharedPreferences.Editor prefEditor = preferences.edit();
				// The row id passed to the listener is saved as lastBook; apply writes it in the
				// background.
				prefEditor.putInt("lastBook", (int) id);
				prefEditor.apply();

				view.setSelected(true);
				Intent intent = new Intent(ctx, KitadaDemik.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("Book", (int) id);
				intent.putExtra("BookName", bookName);
				ctx.startActivity(intent);
				// Closes the dialog and frees the cursor once the activity has been started.
				release();
			}
		});

		adapter.swapCursor(cursor);

		gridView.post(new Runnable() {
			@Override
			public void run() {
				// Posted so that it runs after layout. It scrolls to the position two before book:
				// for book 10 it scrolls to position 8, so two items ahead of it stay in view.
				gridView.setSelection(book - 2);
			}
		});

		ImageView btnBack = rootView.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});

		// The dialog is shown only while the activity is not finishing, because a dialog cannot be
		// shown over a finishing activity's window.
		if (!activity.isFinishing()) {
			dialog.show();
		}
	}
}
