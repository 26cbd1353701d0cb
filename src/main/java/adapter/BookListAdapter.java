package adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * Book cells of the home grid and of the book picker. Each cell is tagged with a ViewHolder whose
 * nameView is the view bound to the "nombre" column.
 */
public class BookListAdapter extends SimpleCursorAdapter {

	private final int nameViewId;

	public BookListAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
		super(context, layout, cursor, from, to, flags);
		nameViewId = boundViewId(from, to, "nombre");
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = super.newView(context, cursor, parent);
		ViewHolder holder = new ViewHolder();
		holder.nameView = view.findViewById(nameViewId);
		view.setTag(holder);
		return view;
	}

	/**
	 * The id of the view that from/to bind to the given column, or View.NO_ID when none is; the
	 * other adapters of this package tag their rows by it too.
	 */
	static int boundViewId(String[] from, int[] to, String column) {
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
		public TextView nameView;
	}
}
