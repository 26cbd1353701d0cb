package adapter;

import jalrevio.offline.R;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * Verse rows of the bookmarked, marked and notes lists. Each row is tagged with a ViewHolder:
 * textView, verseView and chapterView are the views bound to the "texto", "numero" and
 * "capitulo" columns; the book name, commentary and note views and the two buttons are filled by
 * the lists themselves.
 */
public class VerseCursorAdapter extends SimpleCursorAdapter {

	private final int textViewId;
	private final int verseViewId;
	private final int chapterViewId;

	/**
	 * @param mode the list showing the rows: 0 bookmarked verses, 1 marked verses, 2 verses with
	 *             notes. The rows of all three share one holder; the notes list also binds its
	 *             note and date columns through from/to.
	 */
	public VerseCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags, int mode) {
		super(context, layout, cursor, from, to, flags);
		textViewId = BookListAdapter.boundViewId(from, to, "texto");
		verseViewId = BookListAdapter.boundViewId(from, to, "numero");
		chapterViewId = BookListAdapter.boundViewId(from, to, "capitulo");
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = super.newView(context, cursor, parent);
		ViewHolder holder = new ViewHolder();
		holder.textView = view.findViewById(textViewId);
		holder.verseView = view.findViewById(verseViewId);
		holder.chapterView = view.findViewById(chapterViewId);
		holder.bookView = view.findViewById(R.id.book_view);
		holder.commentView = view.findViewById(R.id.comment_view);
		holder.noteView = view.findViewById(R.id.klihatSepul);
		holder.menuButton = view.findViewById(R.id.menu_button);
		holder.shareButton = view.findViewById(R.id.share_button);
		view.setTag(holder);
		return view;
	}

	/**
	 * A recycled row still shows the previous verse's commentary and note, and the lists read
	 * those texts back in their context menus, so both are cleared before the columns are bound.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder) view.getTag();
		if (holder != null) {
			if (holder.commentView != null) holder.commentView.setText("");
			if (holder.noteView != null) holder.noteView.setText("");
		}
		super.bindView(view, context, cursor);
	}

	public static class ViewHolder {
		public TextView textView;
		public TextView verseView;
		public TextView bookView;
		public TextView chapterView;
		public TextView commentView;
		public TextView noteView;
		public ImageView menuButton;
		public ImageView shareButton;
	}
}
