/*
 * Shows a modal grid of a book's chapters and opens ChapterActivity for the chapter the user taps.
 * The chapters come from the chapter cursor of the SelveRaHelper database. The enum's one instance
 * keeps the current Dialog and Cursor in fields, so each show call replaces them and dismiss
 * closes the cursor and drops the dialog. The chapter last opened for a book is kept in app
 * preferences under "last" plus the book name. That chapter is highlighted in the grid and
 * scrolled to when the dialog opens, and tapping a cell overwrites it before the chapter activity
 * starts.
 */
package app.dialog;

import app.selvera.SelveRaHelper;

import jalrevio.offline.BaseActivity;
import jalrevio.offline.R;
import jalrevio.offline.activity.ChapterActivity;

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
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import adapter.ChapterCursorAdapter;

public enum ChapterDialog {

	INSTANCE;
	
	private Dialog dialog;
	private Cursor cursor;
	
	/**
	 * Works when nothing is shown because both fields are null-checked, but the cursor field
	 * itself is left pointing at the closed cursor.
	 */
	public void dismiss() {
		if (cursor != null) cursor.close();
		
		if (dialog != null) {
			dialog.dismiss();
			dialog.cancel();
			dialog = null;
		}
	}
	
	/**
	 * The context must be an AppCompatActivity, because it is cast for the finishing check at the
	 * end. The database already open in BaseActivity is reused when there is one; otherwise it is
	 * opened here.
	 */
	public void show(final Context context, final int book, final int chapterCount, final String bookName) {
		
		final AppCompatActivity activity = (AppCompatActivity) context;
		final BaseActivity baseActivity = BaseActivity.getInstance();
		SelveRaHelper database = baseActivity.selveRa != null? baseActivity.selveRa: baseActivity.openSelveRa(context);
		cursor = database.getChapters(book);
		SharedPreferences preferences = baseActivity.getAppPreferences(context);
		final String lastChapter = preferences.getString("last" + bookName, null);

		dialog = new Dialog(context, R.style.vmembaptAbraha);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);

		LinearLayout rootView = (LinearLayout)  LayoutInflater.from(context)
				.inflate(R.layout.melawan_ramah, null);

		// This is float division by the scaled density, truncated to int: at scaledDensity 2.0 the
		// minimum is 2000 px, and at 3.0 it is 1333 px.
		int minimumHeight = (int)(4000 / context.getResources().getDisplayMetrics().scaledDensity);
		rootView.setMinimumHeight(minimumHeight);

		dialog.setContentView(rootView);
		
		TextView titleText = rootView.findViewById(R.id.xcyxvdPeraya);
		titleText.setText(bookName);
		
		// Closes the cursor however the dialog goes away, including a back press or the close
		// button, neither of which passes through dismiss().
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (cursor != null) cursor.close();
			}
		});
		
		// Binds the "capitulo" column of each row to the text view in the cell layout.
		String[] from = new String[] { "capitulo" };
		int[] to = new int[] { R.id.ianggotKauamb };
		
		final GridView chapterGrid = rootView.findViewById(R.id.ysulungmAnakmu);
		chapterGrid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
		
		// The adapter starts with no cursor; the real one is swapped in only after the click
		// listener is set.
		CursorAdapter adapter = new ChapterCursorAdapter(context, R.layout.berag_tetapi, null, from, to, 0) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				View view = super.getView(position, convertView, parent);
				// The cast expects the view built by the superclass to carry a ViewHolder tag.
				ViewHolder holder = (ViewHolder) view.getTag();
				TextView text = holder.text;

				// The match is exact string equality, so the cell text and the saved value must
				// have the same form, e.g. "12" and "12". With no saved chapter, lastChapter is
				// null and every cell gets the plain style.
				if (text.getText().toString().equals(lastChapter)) {
					text.setBackground(ContextCompat.getDrawable(context, R.drawable.selai_kaumkau));
					text.setTextColor(context.getResources().getColor(android.R.color.white));
				} else {
					text.setBackground(ContextCompat.getDrawable(context, R.drawable.mengga_orango));
					text.setTextColor(context.getResources().getColor(R.color.obaptisaMenama));
				}

				return view;
			}
		};
		
		chapterGrid.setAdapter(adapter);
		chapterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chapter number is taken from the cell text, not from the position, so
				// non-numeric text would make Integer.valueOf throw.
				ChapterCursorAdapter.ViewHolder holder = (ChapterCursorAdapter.ViewHolder) view.getTag();
				Integer chapter = Integer.valueOf(holder.text.getText().toString());
				view.setSelected(true);
				
				// Save current last chapter
				SharedPreferences.Editor editor = preferences.edit();
				// For example, chapter 12 of a book named Ruth is stored as "12" under the key
				// "lastRuth".
				editor.putString("last" + bookName, String.valueOf(chapter));
				editor.apply();
				
				// Open activity
				Intent intent = new Intent(context, ChapterActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("Book", book);
				intent.putExtra("Chap", chapter);
				intent.putExtra("ChapQuant", chapterCount);
				intent.putExtra("BookName", bookName);
				intent.putExtra("qakujauhDindin", "ModalChap");
				
				context.startActivity(intent);
				// Runs after startActivity, so the cursor is closed and the dialog field cleared
				// once the chapter is launched.
				dismiss();
			}
		});
		
		adapter.swapCursor(cursor);
		
		if (lastChapter != null) {
			// Posted so the selection runs after the grid has its items. The saved chapter number
			// less one is the adapter position, and it parses because it is always written with
			// String.valueOf.
			chapterGrid.post(new Runnable() {
				@Override
				public void run() {
					chapterGrid.setSelection(Integer.parseInt(lastChapter) - 1);
				}
			});
		}

		final ImageView closeButton = rootView.findViewById(R.id.hkebiasBerkema);

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses without clearing the dialog field; the dismiss listener still closes
				// the cursor.
				if (dialog != null)
					dialog.dismiss();
			}
		});
		
		// When the activity is finishing the dialog is not shown, though the fields and the cursor
		// are already set.
		if(!activity.isFinishing()) {
			dialog.show();
		}
	}
}
