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
		textViewId = BookListAdapter.boundViewId(from, to, "capitulo");
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = super.newView(context, cursor, parent);
		ViewHolder holder = new ViewHolder();
		holder.text = view.findViewById(textViewId);
		view.setTag(holder);
		return view;
	}

	public static class ViewHolder {
		public TextView text;
	}
}
