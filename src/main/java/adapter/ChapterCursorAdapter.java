package adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * Chapter cells of a book (chapter grid and chapter picker). Each cell is tagged with a
 * ViewHolder whose text is the view bound to the "capitulo" column.
 */
public class ChapterCursorAdapter extends SimpleCursorAdapter {

	private final int textViewId;

	public ChapterCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
		super(context, layout, cursor, from, to, flags);
		textViewId = boundViewId(from, to, "capitulo");
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = super.newView(context, cursor, parent);
		ViewHolder holder = new ViewHolder();
		holder.text = (TextView) view.findViewById(textViewId);
		view.setTag(holder);
		return view;
	}

	/**
	 * The id of the view that from/to bind to the given column, or View.NO_ID when none is.
	 */
	private static int boundViewId(String[] from, int[] to, String column) {
		if (from != null && to != null) {
			for (int i = 0; i < from.length && i < to.length; i++) {
				if (column.equals(from[i])) {
					return to[i];
				}
			}
		}
		return View.NO_ID;
	}

	public static class ViewHolder {
		public TextView text;
	}
}
