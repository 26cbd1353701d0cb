package jalrevio.offline.baptissebulan;

import app.selvera.SelveRaHelper;

import jalrevio.offline.R;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

/**
 * Answers every BibleContract URI from the shared SelveRaHelper. Read only: the screens write
 * bookmarks, marks and notes through SelveRaHelper and reload their lists.
 */
public class PfjmcProvider extends ContentProvider {
	private static final int ALL_BOOKS = 1;
	private static final int OLD_TESTAMENT = 2;
	private static final int NEW_TESTAMENT = 3;
	private static final int CHAPTERS = 4;
	private static final int VERSES = 5;
	private static final int FAVORITES = 6;
	private static final int HIGHLIGHTED = 7;
	private static final int NOTES = 8;

	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		matcher.addURI(BibleContract.AUTHORITY, "books", ALL_BOOKS);
		matcher.addURI(BibleContract.AUTHORITY, "books/old", OLD_TESTAMENT);
		matcher.addURI(BibleContract.AUTHORITY, "books/new", NEW_TESTAMENT);
		matcher.addURI(BibleContract.AUTHORITY, "chapters", CHAPTERS);
		matcher.addURI(BibleContract.AUTHORITY, "verses", VERSES);
		matcher.addURI(BibleContract.AUTHORITY, "favorites", FAVORITES);
		matcher.addURI(BibleContract.AUTHORITY, "highlighted", HIGHLIGHTED);
		matcher.addURI(BibleContract.AUTHORITY, "notes", NOTES);
	}

	private SelveRaHelper selveRa;
	private boolean opened;

	@Override
	public boolean onCreate() {
		// The database is opened on the first query, once the launcher has it ready.
		return true;
	}

	/**
	 * The provider keeps one open reference of its own, so the database stays open while loaders
	 * query it in the background.
	 */
	private synchronized SelveRaHelper openSelveRa() {
		if (selveRa == null) {
			selveRa = SelveRaHelper.getInstance(getContext().getApplicationContext());
		}
		if (!opened || !selveRa.isOpen()) {
			selveRa.openDatabase();
			opened = true;
		}
		return selveRa;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int match = matcher.match(uri);
		if (match == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		SelveRaHelper helper = openSelveRa();
		// Books up to this id are the Old Testament
		int oldTestamentBooks = Integer.parseInt(getContext().getString(R.string.gkaumkaSnfdw));
		Cursor cursor;
		switch (match) {
			case ALL_BOOKS:
				cursor = helper.getBookRange(0, Integer.MAX_VALUE);
				break;
			case OLD_TESTAMENT:
				cursor = helper.getBookRange(0, oldTestamentBooks);
				break;
			case NEW_TESTAMENT:
				cursor = helper.getBookRange(oldTestamentBooks + 1, Integer.MAX_VALUE);
				break;
			case CHAPTERS:
				// KitadaDemik passes the book in the sort-order argument
				cursor = helper.getChapters(Integer.parseInt(sortOrder));
				break;
			case VERSES:
				// ChapterActivity passes the chapter as the selection and the book as the sort order
				cursor = helper.getVerses(Integer.parseInt(sortOrder), Integer.parseInt(selection));
				break;
			case FAVORITES:
				cursor = helper.getBookmarkedVerses();
				break;
			case HIGHLIGHTED:
				cursor = helper.getMarkedVerses();
				break;
			default:
				cursor = helper.getNotesWithVerses();
				break;
		}
		if (cursor != null) {
			// Every list watches the whole authority, so a change announced on any of its URIs
			// reloads them all.
			cursor.setNotificationUri(getContext().getContentResolver(), BibleContract.BASE_URI);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		switch (matcher.match(uri)) {
			case ALL_BOOKS:
			case OLD_TESTAMENT:
			case NEW_TESTAMENT:
				return "vnd.android.cursor.dir/vnd." + BibleContract.AUTHORITY + ".book";
			case CHAPTERS:
				return "vnd.android.cursor.dir/vnd." + BibleContract.AUTHORITY + ".chapter";
			case VERSES:
			case FAVORITES:
			case HIGHLIGHTED:
			case NOTES:
				return "vnd.android.cursor.dir/vnd." + BibleContract.AUTHORITY + ".verse";
			default:
				return null;
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("Read-only provider: " + uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Read-only provider: " + uri);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Read-only provider: " + uri);
	}
}
