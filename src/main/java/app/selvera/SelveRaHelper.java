/*
 * Serves verse, book, chapter, note, bookmark, mark, commentary, subheading and blessing data from
 * one SQLite file, and prepares that file on first use. initialize() takes a fast path when the
 * file opens and the "isUpgraded" preference is set; otherwise a background task either copies the
 * file from the app assets or imports bless.sql into it. The task then sets the ready flag in
 * TersemKeduadu and caches the book count. The shared db handle is opened and closed through a
 * reference count. Several lookups open it on demand, while others use db directly and need it
 * already open. Many single-value lookups cache their result in SharedPreferences under a prefix
 * plus the id, so repeat calls skip the query.
 */
package app.selvera;

import jalrevio.offline.R;
import jalrevio.offline.TersemKeduadu;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

/**
 * The superclass gets a name and version 1, but onCreate and onUpgrade are empty. The methods here
 * open the file by path with SQLiteDatabase.openDatabase rather than through the helper's own
 * database getters.
 */
public class SelveRaHelper extends SQLiteOpenHelper {
	/**
	 * Process-wide instance, created lazily by getInstance and then reused.
	 */
	private static SelveRaHelper instance = null;

	private final AppHelper textHelper = AppHelper.INSTANCE;
	private Context context;
	/**
	 * Shared handle set by openDatabase and null until the first open. Closing does not null it,
	 * so the open checks below call isOpen as well as testing for null.
	 */
	private SQLiteDatabase db;
	private SharedPreferences prefs;
	/**
	 * Absolute path of the database file. It stays null if getDatabasePath returns null.
	 */
	private String dbPath;
    /**
     * In-memory copy of the "isUpgraded" preference. importBlessSql and getRandomBlessing reread
     * it, because the background task can change the preference after construction.
     */
    private boolean upgraded;
    private final Analytics logger = Analytics.INSTANCE;

	/**
	 * Counts openDatabase calls that have not yet been matched by closeIfUnused. The handle is
	 * opened at 1 and closed at 0.
	 */
	private AtomicInteger openCount = new AtomicInteger();
	
	/**
	 * Synchronized so that two threads cannot each create an instance. Only the context from the
	 * first call is kept; contexts passed later are ignored.
	 */
	public static synchronized SelveRaHelper getInstance(Context context) {
		if (instance == null) {
			instance = new SelveRaHelper(context);
		}
		return instance;
	}

	public SelveRaHelper(Context context) {
		super(context, "bible.db", null, 1);
		this.context = context;
		this.prefs = textHelper.getPreferences(context);
        upgraded = prefs.getBoolean("isUpgraded", false);
        // Stores the preferred text format, defaulting to "DEFAULT", in a static field. Every
        // convertText call in this class reads it from there.
        TersemKeduadu.verseFormat = prefs.getString("etitahtiBjusx","DEFAULT");
        File database = context.getDatabasePath("bible.db");
        if (database != null) {
           dbPath = database.toString();
        }
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	}

	/**
	 * Both branches end with the same preference and TersemKeduadu.databaseReady set to true. The
	 * fast path does this synchronously; the other does it in onPostExecute once the background
	 * work finishes.
	 */
	public void initialize() {
		if (databaseExists() && upgraded) {
			prefs.edit().putBoolean("lkekalahDewadew", true).apply();
			TersemKeduadu.databaseReady = true;
		} else {
			new DbSetupTask(this).execute();
		}
	}

	/**
	 * A non-static inner class, so it reads the outer prefs and calls the outer methods directly.
	 */
	private class DbSetupTask extends AsyncTask<Void, Void, Void> {
		private final WeakReference<SelveRaHelper> dbRef;
		DbSetupTask(SelveRaHelper dbHelper) {
			dbRef = new WeakReference<SelveRaHelper>(dbHelper);
		}
		@Override
		protected Void doInBackground(Void... params) {
			// A fresh copy from the assets is marked upgraded at once, so a later run takes the
			// fast path. An existing file whose flag is unset goes through importBlessSql instead.
			if (!databaseExists()) {
					copyDatabaseFromAssets();
					prefs.edit().putBoolean("isUpgraded", true).apply();
			} else {
				importBlessSql();
            }
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the main thread after doInBackground returns.
			prefs.edit().putBoolean("lkekalahDewadew", true).apply();
			TersemKeduadu.databaseReady = true;
			// A stored 0 means the count was never cached. The open and closeIfUnused pair around
			// the query keeps the reference count balanced.
			if (prefs.getInt("bookTotal",0) == 0) {
				openDatabase();
				prefs.edit().putInt("bookTotal",getBookCount()).apply();
				closeIfUnused();
			}
		}
	}
	
	/**
	 * Returns true only when the file exists, is not a directory and opens read-write. Example: a
	 * corrupt file throws SQLiteException, which is logged, so db stays null and the result is
	 * false. A successful open also writes the locale and version 1 into the file before the local
	 * handle, which shadows the field, is closed.
	 */
	private boolean databaseExists() {
		boolean dbExists = true;
		SQLiteDatabase db = null;
		try {
			File file = new File(dbPath);
			if (!file.exists() || file.isDirectory()) {
				return false;
			}
			db = SQLiteDatabase.openDatabase(dbPath, null,
					SQLiteDatabase.OPEN_READWRITE);
			db.setLocale(Locale.getDefault());
			db.setLockingEnabled(true);
			db.setVersion(1);
		} catch (SQLiteException e) {
			logger.logError(context, "DB Helper", "Db exists?", "Error: " + e);
		}

		if (db != null) {
			db.close();
		}
		// The result depends only on whether the open succeeded, not on the close.
		dbExists = (db == null ? false : true);
		return dbExists;
	}

	/**
	 * Streams the asset to dbPath in 1 KB chunks. An IOException is logged and rethrown as an
	 * Error, so the calling task stops before it can set the "isUpgraded" flag.
	 */
	private void copyDatabaseFromAssets() {
		InputStream inputStream;
		OutputStream outputStream;
		try {
			inputStream = context.getAssets().open("bible.db");
			// The databases directory may not exist on a fresh install, so it is created before
			// the FileOutputStream is opened.
			new File(dbPath).getParentFile().mkdirs();
			outputStream = new FileOutputStream(dbPath);
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of stream, and the loop stops on any value that is not
			// positive.
			while ((length = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, length);
			}
			outputStream.flush();
			outputStream.close();
			inputStream.close();
		} catch (IOException ioe) {
			logger.logError(context, "DB Helper", "Copy db file", "Error: " + ioe);
			throw new Error("Problem copying database from resource file: " + ioe.getMessage());
		}
	}

    // Creates the bless table once and fills it from the bundled bless.sql script
    private void importBlessSql() {
        // Reread here because the flag is the only guard against running the import twice.
        upgraded = prefs.getBoolean("isUpgraded",false);
        if (!upgraded) {
            try {
                openDatabase();
                // All statements from the script run in one transaction, so the many inserts are
                // committed together.
                db.beginTransactionNonExclusive();
                db.execSQL("CREATE TABLE IF NOT EXISTS bless (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, book int(11) NOT NULL, chapter int(11) NOT NULL, verse TEXT NOT NULL, sent int(4) NOT NULL);");
                String sqlStr = readStream(context.getResources().getAssets().open("bless.sql"));
                // Each line of bless.sql is run as a separate statement. A statement written
                // across several lines would be split into pieces.
                Scanner sc = new Scanner(sqlStr);
                while (sc.hasNextLine()) {
                    String source = sc.nextLine();
                    db.execSQL(source);
                }
                sc.close();
            } catch (IOException io) {
                logger.logError(context, "DB Helper", "Add update", "Error: " + io);
                io.printStackTrace();
            } finally {
                // This runs whether or not reading the script succeeded. The transaction is marked
                // successful, the handle is released and the flag is set, so the import is not
                // attempted again.
                db.setTransactionSuccessful();
                db.endTransaction();
                closeIfUnused();
                prefs.edit().putBoolean("isUpgraded", true).apply();
            }
        }
    }

	/**
	 * Decodes the stream as UTF-8 in 2048-character chunks into one string. The input stream is
	 * closed in the finally block, even when reading throws.
	 */
	private static String readStream(InputStream is) throws IOException {
		Writer writer = new StringWriter();
		char[] buffer = new char[2048];
		try {
			Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		} finally {
			is.close();
		}
		return writer.toString();
	}
	
	// Reference-counted open: only the first caller actually opens the database
	public void openDatabase() {
		// The count rises before the open is tried. If the open throws, the error is logged, the
		// count stays at 1 and db keeps its previous value. Later calls only raise the count and
		// do not retry.
		int count = openCount.incrementAndGet();
		if (count==1) {
			try {
                db = SQLiteDatabase.openDatabase(dbPath, null,SQLiteDatabase.OPEN_READWRITE);
				// Switches the file to write-ahead logging, so readers and a writer can work at
				// the same time.
				db.execSQL("PRAGMA journal_mode=WAL;");
			} catch(SQLiteException lse) {
				logger.logError(context, "DB Helper", "Open db", "Error: " + lse);
            }
		}
	}
	
	public void closeIfUnused() {
		// Each call must pair with one openDatabase. Example: open, open, close leaves the count
		// at 1, so the handle stays open. The handle closes only when the count reaches 0.
		if (openCount.decrementAndGet()==0) {
			if (db!=null) { db.close(); }
		}
	}
	
	/**
	 * Counts the rows in libros by distinct _id. It returns 0 when no handle exists and does not
	 * open one itself, so callers open first, as onPostExecute does.
	 */
	public int getBookCount() {
		int total = 0;
		if (db!=null) {
		Cursor cursor = db.rawQuery("SELECT count(DISTINCT _id) FROM libros", null);
		if ( cursor != null ) {
			if (cursor.moveToFirst()) {
				total = cursor.getInt(0);
			}
		}
		if (cursor!=null) { cursor.close(); }
		}
		return total;
	}
	
	public int getChapterCount(int book) {
		// A cached 0 is treated as "not cached", so a book with no chapters is queried again on
		// every call.
		int total = prefs.getInt("lecuykMutia_" + book, 0);
		if (total == 0) {
			if (db == null ||!db.isOpen()) { openDatabase(); }
			if (db!=null && db.isOpen()) {
				Cursor cursor = db.rawQuery("SELECT count(DISTINCT capitulo) FROM versiculos WHERE libro = " + book, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						total = cursor.getInt(0);
						prefs.edit().putInt("lecuykMutia_" + book, total).apply();
					}
				}
				if (cursor!=null) { cursor.close(); }
			}
		}
		return total;
	}
	
	/**
	 * Copies every verse row of the chapter into an in-memory MatrixCursor. Texto passes through
	 * convertText with the current format, and the query's cursor is closed before returning. No
	 * ordering is requested. db must already be open, because it is used without a check.
	 */
	public Cursor getVerses(int book, int chapter) {
        prefs = textHelper.getPreferences(context);

		MatrixCursor matrixCursor = new MatrixCursor(new String[] {"_id","numero","capitulo","libro","texto","bis","mark"});
		
		String[] keys = new String[] {"_id","numero","capitulo","libro","texto","bis","mark"};
		Cursor cursor = db.query("versiculos", keys, "libro = "+ book +" AND capitulo = "+chapter, null, null, null, null);
		if (cursor != null) {
			// On an empty result, moveToFirst leaves the cursor after the last row, so the loop
			// body never runs.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String text=textHelper.convertText(cursor.getString(cursor.getColumnIndexOrThrow("texto")), TersemKeduadu.verseFormat);
				int id=cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
				int verse_nr=cursor.getInt(cursor.getColumnIndexOrThrow("numero"));
				int chapter_nr=cursor.getInt(cursor.getColumnIndexOrThrow("capitulo"));
				int book_nr=cursor.getInt(cursor.getColumnIndexOrThrow("libro"));
				int bis=cursor.getInt(cursor.getColumnIndexOrThrow("bis"));
				int mark=cursor.getInt(cursor.getColumnIndexOrThrow("mark"));
				
				matrixCursor.addRow(new Object[] {id,verse_nr,chapter_nr,book_nr,text,bis,mark});
				cursor.moveToNext();
				}
			cursor.close();
			}

		return matrixCursor;
	}

	// One row per chapter of the given book
	public Cursor getChapters(int book) {
		String[] keys = new String[] {"_id","capitulo"};
		// Grouping by capitulo gives one row per chapter, and _id comes from one of the verse rows
		// in each group. The cursor is left on its first row and the caller must close it.
		Cursor cursor = db.query("versiculos", keys, "libro = " + book, null, "capitulo", null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	public int getBookId(int book_num) {
		// Maps a book_number to its libros _id. The result is 0 when no row matches, and 0 is
		// never cached, so a miss queries again next time.
		int bid = prefs.getInt("xsetengMelepas_" + book_num, 0);
		if (bid == 0) {
			if (db == null ||!db.isOpen()) { openDatabase(); }
			if (db!=null && db.isOpen()) {
				Cursor cursor = db.rawQuery("SELECT _id FROM libros WHERE book_number = " + book_num, null);
				if (cursor != null ) {
					if (cursor.moveToFirst()) {
						bid = cursor.getInt(0);
						prefs.edit().putInt("xsetengMelepas_" + book_num, bid).apply();
					}
				}
				if (cursor!=null) {  cursor.close(); }
			}
		}
		return bid;
	}

	public int getBookNumber(int bid) {
		// The reverse mapping, from a libros _id to its book_number, cached under its own prefix
		// with the same 0 rule.
		int book_num = prefs.getInt("xmembeJalanny_" + bid, 0);
		if (book_num == 0) {
			if (db == null ||!db.isOpen()) { openDatabase(); }
			if (db!=null && db.isOpen()) {
				Cursor cursor = db.rawQuery("SELECT book_number FROM libros WHERE _id = " + bid, null);
				if (cursor != null ) {
					if (cursor.moveToFirst()) {
						book_num = cursor.getInt(0);
						prefs.edit().putInt("xmembeJalanny_" + bid, book_num).apply();
					}
				}
				if (cursor!=null) { cursor.close(); }
			}
		}
		return book_num;
	}

    public String getBookNameByNumber(int book_num) {
        // The converted name is what gets cached. A name cached once keeps that form even if the
        // format preference changes later. The method returns null when no row matches.
        String book = prefs.getString("rdisunDiizink_"+book_num,null);
        if (book == null) {
            if (db == null ||!db.isOpen()) { openDatabase(); }
            if (db!=null && db.isOpen()) {
                Cursor cursor = db.rawQuery("SELECT nombre FROM libros WHERE book_number = " + book_num, null);
                if (cursor != null ) {
                    if (cursor.moveToFirst()) {
                        book = textHelper.convertText(cursor.getString(0), TersemKeduadu.verseFormat);
                        prefs.edit().putString("rdisunDiizink_" + book_num, book).apply();
                    }
                }
                if (cursor!=null) { cursor.close(); }
            }
        }
        return book;
    }

	public String getBookName(int book) {
		// Same as getBookNameByNumber, but the lookup key is the libros _id instead of the
		// book_number.
		String name = prefs.getString("abinatLainlai_" + book,null);
		if (name == null) {
			if (db == null ||!db.isOpen()) { openDatabase(); }
			if (db!=null && db.isOpen()) {
				Cursor cursor = db.rawQuery("SELECT nombre FROM libros WHERE _id = " + book, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						name = textHelper.convertText(cursor.getString(0), TersemKeduadu.verseFormat);
						prefs.edit().putString("abinatLainlai_" + book, name).apply();
					}
				}
				if (cursor!=null) { cursor.close(); }
			}
		}
		return name;
	}
	
	public Cursor getBookRange(int lower, int upper) {
		Cursor cursor = null;
		if (db == null ||!db.isOpen()) { openDatabase(); }
		if (db!=null && db.isOpen()) {
			String[] keys = new String[] {"_id", "nombre"};
			// BETWEEN includes both ends, so lower 1 and upper 5 returns ids 1 through 5. The
			// method returns null when no open handle can be had.
			cursor = db.query("libros", keys, "_id BETWEEN " + lower + " AND "+ upper ,null,null,null,null);
			if (cursor != null) {
				cursor.moveToFirst();
			}
		}
		return cursor;
	}

	/**
	 * Returns the raw texto without convertText and without the mark column, positioned on the
	 * first row. The caller closes it.
	 */
	public Cursor getVerseById(int vid) {
		String[] keys = new String[] {"_id","numero","capitulo","libro","texto","bis"};
		Cursor cursor = db.query("versiculos", keys, "_id = "+ vid ,null,null,null,null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}
	
	public Cursor getVerse(int book, int chapter, int verse) {
		// Unlike getVerses, this book argument is a book_number, translated to the libros _id that
		// versiculos.libro is matched against. If the book is unknown, the id is 0 and the cursor
		// comes back empty.
		int id = getBookId(book);
		Cursor cursor = null;
			String[] keys = new String[] {"_id","numero","capitulo","libro","texto","bis","mark"};

			cursor = db.query("versiculos", keys, "libro = "+ id +" AND capitulo = "+ chapter +" AND numero = "+ verse ,null,null,null,null);
			if (cursor != null) {
				cursor.moveToFirst();
			}
		return cursor;
	}

	// Returns only the verses containing the key, with each match wrapped in highlight markup
	public Cursor searchVerses(int book, int chapter, String key) {
			// Masking with 0xffffff drops the alpha byte before hex formatting. Example:
			// 0xFF336699 becomes 0x336699, written as "336699".
			String fg = Integer.toHexString(androidx.core.content.ContextCompat.getColor(context, R.color.cdisampaMelekat) & 0xffffff);
			String bg = Integer.toHexString(androidx.core.content.ContextCompat.getColor(context, R.color.uhgeajHizkia) & 0xffffff);
		
			MatrixCursor matrixCursor = new MatrixCursor(new String[] {"_id","numero","capitulo","libro","texto","bis","mark"});
			
			int total = 0;
			
		 // The search runs on getVerses output, so it matches against text that has already been
		 // converted.
		 Cursor blocks = getVerses(book, chapter);
		if (blocks!=null) {
			blocks.moveToFirst();


			while (!blocks.isAfterLast()) {
				String block = blocks.getString(blocks.getColumnIndexOrThrow("texto"));

				// The key is used as a case-insensitive regular expression, and $0 keeps the
				// matched text in its original casing. The key is quoted, so regex
				// metacharacters in it are matched literally.
				String result = block
						.replaceAll("(?i)" + Pattern.quote(key),
								"<span style='background-color: #" + bg + "'><font color='#"
										+ fg + "'>$0</font></span>");
				int id = blocks.getInt(blocks.getColumnIndexOrThrow("_id"));
				int verse_nr = blocks.getInt(blocks.getColumnIndexOrThrow("numero"));
				int chapter_nr = blocks.getInt(blocks.getColumnIndexOrThrow("capitulo"));
				int book_nr = blocks.getInt(blocks.getColumnIndexOrThrow("libro"));
				int bis = blocks.getInt(blocks.getColumnIndexOrThrow("bis"));
				int mark = blocks.getInt(blocks.getColumnIndexOrThrow("mark"));

				// replaceAll returns text equal to the input when nothing matched, so only verses
				// with at least one match become rows.
				if (!result.equals(block)) {
					matrixCursor.addRow(new Object[]{id, verse_nr, chapter_nr, book_nr, result, bis, mark});
					total++;
				}
				blocks.moveToNext();
			}
			// When no verse matched, the empty cursor is closed before it is returned.
			if (total==0) { matrixCursor.close(); }
		}
		return matrixCursor;
	}
	
	public Cursor getBookmarkedVerses() {
		String[] keys = new String[] {"_id","numero","capitulo","libro","texto","bis","mark"};
		// Bookmarked verses are those whose bis column is 1, the value toggleBookmark writes.
		Cursor cursor = db.query("versiculos", keys, "bis = 1" ,null,null,null,null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}
	
	public Cursor getNotesWithVerses() {
		// Builds one row per note, ordered by note _id. Each row holds the note's verse columns,
		// taken through getVerse, which expects a book_number, plus the note text and date. The
		// verse text is not converted here.
		MatrixCursor matrixCursor = new MatrixCursor(new String[] {"_id","numero","capitulo","libro","texto","bis","mark","notas","date"});
		String[] keys = new String[] {"_id","book_number","chapter","verse","text","date"};
		Cursor notes = db.query("notas", keys,null,null,null,null,"_id");
		Cursor verse = null;
		if (notes != null) {
			notes.moveToFirst();
			while (notes.isAfterLast() == false) {
				// Each getVerse call opens a new cursor, so the previous one is closed first. The
				// last one is closed after the loop.
				if (verse!=null) { verse.close(); }
				verse = getVerse(notes.getInt(notes.getColumnIndexOrThrow("book_number")),
						notes.getInt(notes.getColumnIndexOrThrow("chapter")),
						notes.getInt(notes.getColumnIndexOrThrow("verse")));
				int vId = verse.getInt(verse.getColumnIndexOrThrow("_id"));
				int vNumero = verse.getInt(verse.getColumnIndexOrThrow("numero"));
				int vCap = verse.getInt(verse.getColumnIndexOrThrow("capitulo"));
				int vLib = verse.getInt(verse.getColumnIndexOrThrow("libro"));
				String vTexto = verse.getString(verse.getColumnIndexOrThrow("texto"));
				int vBis = verse.getInt(verse.getColumnIndexOrThrow("bis"));
				int vMark = verse.getInt(verse.getColumnIndexOrThrow("mark"));
				// The formatted date is wrapped in parentheses: a formatted value X becomes "(X)".
				String dDate = "("+textHelper.formatDate(notes.getString(notes.getColumnIndexOrThrow("date")))+")";
				
				matrixCursor.addRow(new Object[] {vId,vNumero,vCap,vLib,vTexto,vBis,vMark,
										notes.getString(notes.getColumnIndexOrThrow("text")),
										dDate
										});
				notes.moveToNext();
			}
			notes.close();	
		}
		if (verse!=null) { verse.close(); }
		return matrixCursor;
	}
	
	public Cursor getMarkedVerses() {
		String[] keys = new String[] {"_id","numero","capitulo","libro","texto","bis","mark"};
		// Any non-zero mark counts, so verses with any mark value are returned.
		Cursor cursor = db.query("versiculos", keys, "mark != 0" ,null,null,null,null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	public boolean toggleMark(String vid, int mark) {
		ContentValues values = new ContentValues();
		boolean status;
		
		// isMarked matches only the text "1". Example: with a stored mark of 2, isMarked is false,
		// so the new mark is written and true is returned rather than the mark being cleared.
		if (!isMarked(vid)) {
			values.put("mark", mark);
			status=true;
		} else {
			values.put("mark", "0");
			status=false;
		}
		try {
			db.beginTransaction();
			// The result reports the state just written: true when a mark was set, false when it
			// was reset to 0.
			db.update("versiculos", values, "_id = ?", new String[]{vid});
			db.setTransactionSuccessful();
		}
		finally { db.endTransaction(); }
		return status;
	}
	
	public boolean isMarked(String vid) {
		final String sql = "mark";
		final boolean isMark;
		Cursor c = db.query("versiculos", new String[] {sql}, "_id = ?", new String[] {vid}, null, null, null);
		// False when no row has this id. Otherwise true only when the column reads exactly "1".
		isMark = c!=null && c.moveToFirst() && c.getString(0).equals("1");
		if (c!=null) { c.close(); }
		return isMark;
	}

    // Picks the least-sent blessing verse at random, bumps its sent count and
    // returns verse number, book, chapter, book name and text; retries a limited number of times when empty
    public ArrayList<String> getRandomBlessing() {
        ArrayList<String> blessing = new ArrayList<String>();
        // Reread because the background task may have set the flag since construction.
        upgraded = prefs.getBoolean("isUpgraded",false);
        if (db != null) {
            if (upgraded && (tableExists(db, "bless"))) {
                try {
                    // Verses sent the fewest times come first, and RANDOM breaks ties. Example:
                    // with sent counts 0, 0 and 1, one of the two zeros is picked.
                    String sql = "SELECT * FROM bless ORDER BY sent ASC, RANDOM() ASC LIMIT 1";
                    Cursor cBless = db.rawQuery(sql, null);
                    Cursor getVerse = null;
                    if (cBless != null) {
                        if (cBless.moveToFirst()) {
                            // Bless columns are read by position in the order of its CREATE TABLE:
                            // 0 id, 1 book, 2 chapter, 3 verse, 4 sent. The book value goes to
                            // getVerse, which treats it as a book_number.
                            getVerse = getVerse(cBless.getInt(1), cBless.getInt(2), cBless.getInt(3));
                            if (getVerse != null) {
                                if (getVerse.moveToFirst()) {
                                        // The list order is verse number, libro _id, chapter, book
                                        // name, converted text. The book name is looked up from
                                        // the libro _id.
                                        blessing.add(getVerse.getString(getVerse.getColumnIndexOrThrow("numero")));
                                        blessing.add(getVerse.getString(getVerse.getColumnIndexOrThrow("libro")));
                                        blessing.add(getVerse.getString(getVerse.getColumnIndexOrThrow("capitulo")));
                                        blessing.add(getBookName(Integer.parseInt(getVerse.getString(getVerse.getColumnIndexOrThrow("libro")))));
                                        blessing.add(textHelper.convertText(getVerse.getString(getVerse.getColumnIndexOrThrow("texto")), TersemKeduadu.verseFormat));
                                        ContentValues values = new ContentValues();
                                        // Raising sent pushes this verse behind the others in the
                                        // ORDER BY, so the verses take turns.
                                        int sentCount = cBless.getInt(4);
                                        sentCount++;
                                        values.put("sent", sentCount);
                                        String[] arg = new String[] { String.valueOf(cBless.getInt(0)) };
                                        try {
                                            db.beginTransaction();
                                            db.update("bless", values, "id=?", arg);
                                            db.setTransactionSuccessful();
                                        } finally {
                                            db.endTransaction();
                                        }
                                    }
                                }
                            }
                        if (getVerse != null) {
                            getVerse.close();
                        }
                        if (cBless != null) {
                            cBless.close();
                        }
                    }
                } catch (IllegalArgumentException iae) {
                    iae.printStackTrace();
                }
                if (blessing.isEmpty()) {
					// The retry counter lives in TersemKeduadu and is not reset in this method. Once it
					// reaches 10, later empty results are returned without retrying.
					TersemKeduadu.blessingRetries++;
					if (TersemKeduadu.blessingRetries < 10) {
						blessing = getRandomBlessing();
					}

                }
            } else if (!tableExists(db, "bless")) {
				importBlessSql();
			}
        }
        return blessing;
    }

	public boolean toggleBookmark(String vid) {
		// Flips bis between "1" and "0" in one update. The result reports the new state, with true
		// meaning the verse is now bookmarked.
		ContentValues values = new ContentValues();
		boolean status;
		if (!isBookmarked(vid)) {
			values.put("bis", "1");
			status=true;
		} else {
			values.put("bis", "0");
			status=false;
		}
		try {
			db.beginTransaction();
			db.update("versiculos", values, "_id = ?", new String[]{vid});
			db.setTransactionSuccessful();
		}
		finally { db.endTransaction(); }
		return status;
	}
	
	public boolean isBookmarked(String vid) {
		final String sql = "bis";
		final boolean isBis;
		Cursor c = db.query("versiculos", new String[] {sql}, "_id = ?", new String[] {vid}, null, null, null);
		// False when no row has this id. Otherwise true only when bis reads exactly "1".
		isBis = c!=null && c.moveToFirst() && c.getString(0).equals("1");
		if (c!=null) { c.close(); }
		return isBis;
	}

	// Inserts a new note for the verse or updates the existing one
	public void saveNote(int book, int chapter, int verse, String note) {
		// The timestamp is stored as local-time text in this pattern, and notas.date holds it.
		DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
		Date date = new Date();
		
		// A result of 0 means this verse has no note yet, so a new row is inserted. Otherwise the
		// existing row is overwritten, which keeps one note per verse through this path.
		int noteId = getNoteId(book, chapter, verse);
		ContentValues values = new ContentValues();
		
		values.put("book_number", book);
		values.put("chapter", chapter);
		values.put("verse", verse);
		values.put("text", note);
		values.put("date", sdf.format(date));
		
		if (noteId==0) {
			try {
				db.beginTransaction();
				db.insert("notas", null,values);
				db.setTransactionSuccessful();
			}finally {
				db.endTransaction();
			}
		} else {
			try {
				db.beginTransaction();
				db.update("notas", values, "_id = " + noteId, null);
				db.setTransactionSuccessful();
			}finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * Deletes by the note's own _id, not by verse. getNoteId or getNoteText supplies that id.
	 */
	public void deleteNote(int noteId) {
		try {
			db.beginTransaction();
			db.delete("notas", "_id = " + noteId, null);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public int getNoteId(int book, int chapter, int verse) {
		// Returns the first matching note's _id, or 0 when the verse has none. saveNote relies on
		// that 0.
		int nid=0;
		Cursor cursor = db.rawQuery("SELECT _id FROM notas WHERE book_number = " + book + " AND chapter = " + chapter + " AND verse = " + verse, null);
		if (cursor != null ) {
			if (cursor.moveToFirst()) {
				nid = cursor.getInt(0);
			}
		}
		if (cursor!=null) { cursor.close(); }
		return nid;
	}

	// Returns "text|date|id" of the verse's note, or null if there is none
	public String getNoteText(int book, int chapter, int verse) {
		String text = null;
		Cursor cursor = db.rawQuery("SELECT _id,text,date FROM notas WHERE book_number = " + book + " AND chapter = " + chapter + " AND verse = " + verse, null);
		if (cursor != null ) {
			if (cursor.moveToFirst()) {
				text = cursor.getString(1)+"|"+cursor.getString(2)+"|"+cursor.getString(0);
			}
		}
		if (cursor!=null) { cursor.close(); }
		return text;
	}
	
	public boolean tableExists(SQLiteDatabase db, String tableName)
	{
	    // Looks the name up in sqlite_master, so any row counts as existing. It queries the handle
	    // it is given rather than the field.
	    Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + tableName + "'", null);
	    if(cursor!=null)
	    {
	        if(cursor.getCount()>0)
	        {
	        	cursor.close();
	            return true;
	        }
	        cursor.close();
	    }
	    return false;
	}
	
	/**
	 * False when the database was never opened or the handle has been closed.
	 */
	public boolean isOpen() {
		if (db!=null) {
		return db.isOpen();
		}
		return false;
	}

	@Override
	public synchronized void close() {
		if (db != null) {
			db.close();
		}
		super.close();
	}
	
	/**
	 * Returns null unless a comentarios table exists. It matches only on the commentary's starting
	 * chapter and verse, and the text is converted to the current format.
	 */
	public String getCommentary(int book, int chapter, int verse) {
		String text = null;
		if (tableExists(db, "comentarios")) {
			Cursor cursor = db.rawQuery("SELECT text FROM comentarios WHERE book_number = " + book + " AND chapter_number_from = " + chapter + " AND verse_number_from = " + verse, null);
		if(cursor!=null){
			if (cursor.moveToFirst()) {
			text = textHelper.convertText(cursor.getString(0), TersemKeduadu.verseFormat);
			}
		}
		if (cursor!=null) { cursor.close(); }
		}
		return text;
	}
	
	public String getSubheading(int book, int chapter, int verse) {
		// Creating the table when it is missing keeps the query below from failing on files
		// without it. In that case the result is simply null.
		db.execSQL("CREATE TABLE IF NOT EXISTS cabezales (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_number int(11) NOT NULL, chapter int(11) NOT NULL, verse int(11) NOT NULL, subheading text NOT NULL);");
		String result = null;
		Cursor cursor = db.rawQuery("SELECT subheading FROM cabezales WHERE book_number = " + book + " AND chapter = " + chapter + " AND verse = " + verse, null);
		if(cursor!=null){
			if (cursor.moveToFirst()) {
				result = textHelper.convertText(cursor.getString(0), TersemKeduadu.verseFormat);
			}
		}
		if (cursor!=null) { cursor.close(); }
		return result;
	}
}
