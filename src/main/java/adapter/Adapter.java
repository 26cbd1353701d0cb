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
 * Verse rows of the reader. Each row is tagged with a ViewHolder: text and number are the views
 * bound to the "texto" and "numero" columns; subheading, commentary, note and the two icons are
 * filled by the reader.
 */
public class Adapter extends SimpleCursorAdapter {

	private final int textViewId;
	private final int numberViewId;

	public Adapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
		super(context, layout, cursor, from, to, flags);
		textViewId = BookListAdapter.boundViewId(from, to, "texto");
		numberViewId = BookListAdapter.boundViewId(from, to, "numero");
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = super.newView(context, cursor, parent);
		ViewHolder holder = new ViewHolder();
		holder.text = view.findViewById(textViewId);
		holder.number = view.findViewById(numberViewId);
		holder.commentary = view.findViewById(R.id.comment_view);
		holder.note = view.findViewById(R.id.klihatSepul);
		holder.subheading = view.findViewById(R.id.subheading_view);
		holder.markIcon = view.findViewById(R.id.menu_button);
		holder.shareIcon = view.findViewById(R.id.share_button);
		view.setTag(holder);
		return view;
	}

	/**
	 * A recycled row still shows the previous verse's commentary and note, and the reader reads
	 * those texts back in its context menu, so both are cleared before the columns are bound.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder) view.getTag();
		if (holder != null) {
			if (holder.commentary != null) holder.commentary.setText("");
			if (holder.note != null) holder.note.setText("");
		}
		super.bindView(view, context, cursor);
	}

	public static class ViewHolder {
		public TextView text;
		public TextView number;
		public TextView commentary;
		public TextView note;
		public TextView subheading;
		public ImageView markIcon;
		public ImageView shareIcon;
	}
}
