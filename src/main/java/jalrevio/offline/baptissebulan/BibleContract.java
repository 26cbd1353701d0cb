package jalrevio.offline.baptissebulan;

import android.net.Uri;

/**
 * The content URIs that PfjmcProvider answers. Screens compare them by reference, so each is
 * built once and kept in the single instance.
 */
public class BibleContract {
	public static final String AUTHORITY = "jalrevio.offline.provider";
	public static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

	private static BibleContract instance;

	// Books: all, the Old Testament (the first R.string.gkaumkaSnfdw books) and the rest
	public final Uri allBooksUri = Uri.withAppendedPath(BASE_URI, "books");
	public final Uri oldTestamentUri = Uri.withAppendedPath(BASE_URI, "books/old");
	public final Uri newTestamentUri = Uri.withAppendedPath(BASE_URI, "books/new");
	// Verses of a chapter: selection = chapter, sortOrder = book
	public final Uri versesUri = Uri.withAppendedPath(BASE_URI, "verses");
	// Chapters of a book: sortOrder = book
	public final Uri contentUri = Uri.withAppendedPath(BASE_URI, "chapters");
	// Bookmarked (bis = 1), marked (mark != 0) and noted verses
	public final Uri favoritesUri = Uri.withAppendedPath(BASE_URI, "favorites");
	public final Uri highlightedUri = Uri.withAppendedPath(BASE_URI, "highlighted");
	public final Uri notesUri = Uri.withAppendedPath(BASE_URI, "notes");

	public static synchronized BibleContract getInstance() {
		if (instance == null) {
			instance = new BibleContract();
		}
		return instance;
	}
}
