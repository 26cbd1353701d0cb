/*
 * Exercises the favourites (MenghBeginil), highlights (MakedoSorgawi) and notes (NazarnyItulah)
 * list screens. Each test seeds the database through readyDatabase() or db and opens a list with
 * open(). It then drives a row through row(), contextMenu() or contextItem() and whichever dialog
 * appears, and checks the database, the started intents, the clipboard and the snackbar texts.
 * open() keeps every list in opened and the newest controller in controller, so finishLoads can
 * wait out loaders and note-dialog tests can deliver the returned intent with
 * controller.newIntent. The dialog helpers read the latest dialog shown, so each must run right
 * after the click that opened it.
 */
package jalrevio.offline.dinammelem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import adapter.VerseCursorAdapter;
import com.facebook.share.widget.ShareDialog;
import jalrevio.offline.MainActivity;
import jalrevio.offline.R;
import jalrevio.offline.RobolectricCase;
import jalrevio.offline.activity.ChapterActivity;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The favorites, highlights and notes lists and the verse actions on their rows. */
public class VerseListsTest extends RobolectricCase {
	/**
	 * Text the highlights tests expect on the row for verse id 1, once readyDatabase() has marked
	 * it.
	 */
	private static final String GEN_1_1 = "In the beginning God created the heaven and the earth.";

	/**
	 * Holds only the most recently opened screen's controller, so after a second open() the next
	 * newIntent goes to that screen.
	 */
	private ActivityController<? extends Activity> controller;
	/**
	 * Every screen open() started during the test, in order, so finishLoads can check each one.
	 */
	private final List<FragmentActivity> opened = new ArrayList<>();

	/** Lets running loads finish before the screens close, so none reaches a closed database. */
	@After
	public void finishLoads() {
		// Each opened list is waited on, not only the last, because a test such as
		// colourSheetMarksAndBookmarksTheRowsVerse opens two lists and either may still be
		// loading.
		for (FragmentActivity list : opened) {
			waitFor(() -> !LoaderManager.getInstance(list).hasRunningLoaders());
		}
	}

	/** Opens the list screen as the home menu does and waits for its loader to fill it. */
	private <T extends FragmentActivity> T open(Class<T> type, int rows) {
		// setUp and intent come from RobolectricCase; the intent is built the way the home menu
		// builds it, so the screen starts in its normal mode.
		ActivityController<T> started = setUp(type, intent(type));
		controller = started;
		T list = started.get();
		opened.add(list);
		// The count includes the title header at position 0, so one seeded verse means waiting for
		// 2, and rows = 0 waits until only the header remains.
		waitFor(() -> listView(list).getCount() == rows + 1);
		// Runs the UI work the load posted, so the rows are bound before the caller reads them.
		idle();
		return list;
	}

	private static ListView listView(Activity list) {
		return list.findViewById(R.id.dhesybonMiryam);
	}

	/** The holder of the list's n-th verse row (the title header is row 0). */
	private static VerseCursorAdapter.ViewHolder row(Activity list, int n) {
		ListView view = listView(list);
		// The ListView is never drawn in a window, so it creates no children until it is measured
		// and laid out explicitly; 480 by 1600 pixels holds the one or two rows these tests seed.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 1600);
		// getChildAt counts visible children, which match adapter positions only while the list is
		// scrolled to the top, as it is here.
		return (VerseCursorAdapter.ViewHolder) view.getChildAt(n).getTag();
	}

	private static int background(Activity list, int n) {
		// The mark colour sits on the background of the text view's parent, and the cast fails
		// unless that background is a plain ColorDrawable.
		return ((ColorDrawable) ((View) row(list, n).textView.getParent()).getBackground()).getColor();
	}

	/** Opens the verse context menu through the row's menu icon. */
	private static AlertDialog contextMenu(Activity list, int n) {
		// The click has to show an AlertDialog, because getLatestAlertDialog below returns the
		// last alert dialog shown after the idle.
		row(list, n).menuButton.performClick();
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The context menu's items as "name=title" ("copy note" for the one added by code). */
	private static List<String> items(Activity list, int n) {
		AlertDialog menu = contextMenu(list, n);
		ListAdapter items = menu.getListView().getAdapter();
		List<String> found = new ArrayList<>();
		for (int i = 0; i < items.getCount(); i++) {
			MenuItem item = (MenuItem) items.getItem(i);
			// Item 7777 has no resource entry, so getResourceEntryName cannot name it; it is
			// reported as "copy note" instead, and every other item reads, for example, "mark="
			// plus its title.
			found.add(item.getItemId() == 7777 ? "copy note" : list.getResources().getResourceEntryName(item.getItemId()) + "=" + item.getTitle());
		}
		// The menu is closed before returning, so a later contextMenu call reads a freshly opened
		// dialog and not this one.
		menu.dismiss();
		idle();
		return found;
	}

	private static void contextItem(Activity list, int n, int itemId) {
		AlertDialog menu = contextMenu(list, n);
		ListAdapter items = menu.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			// The item is found by id, not by position, so items that appear only on some rows do
			// not shift which one is clicked.
			if (((MenuItem) items.getItem(i)).getItemId() == itemId) {
				shadowOf(menu).clickOnItem(i);
				idle();
				return;
			}
		}
		// Reached when the row's menu lacks the item, for example 7777 on a row with no note.
		throw new AssertionError("no context item " + itemId);
	}

	/** Clicks a view of the colour sheet the list showed. */
	private static void sheet(int viewId) {
		// Takes the latest dialog of any kind, so it must follow directly after the context item
		// that opened the colour sheet.
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet.isShowing());
		sheet.findViewById(viewId).performClick();
		idle();
	}

	/** Writes the note in the dialog the list opened (empty: deletes it) and returns the screen it starts. */
	private Intent noteDialog(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.note_edit)).setText(text);
		// An empty text presses delete instead of ok, so noteDialog("") removes the note, which
		// the test later confirms with getNoteText returning null.
		dialog.findViewById(text.isEmpty() ? R.id.delete : R.id.ok).performClick();
		idle();
		// The dialog restarts the list screen that opened it; the caller passes this intent to
		// controller.newIntent to reload the list.
		return nextStarted();
	}

	private static List<String> messages(Activity list) {
		List<String> found = new ArrayList<>();
		collect(list.getWindow().getDecorView(), found);
		return found;
	}

	private static void collect(View view, List<String> found) {
		// Snackbars are found by walking the whole decor view depth-first and keeping the text of
		// every view with the Material snackbar text id.
		if (view.getId() == com.google.android.material.R.id.snackbar_text) {
			found.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), found);
			}
		}
	}

	private int mark(int verseId) {
		// Returns the verse's mark value, where 0 means unmarked; with no matching row moveToFirst
		// returns false and getInt throws.
		try (Cursor c = db.getReadableDatabase().rawQuery("SELECT mark FROM versiculos WHERE _id = " + verseId, null)) {
			c.moveToFirst();
			return c.getInt(0);
		}
	}

	private String clipboard() {
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		// Reads the first item of the primary clip, so a copy action must have run first or
		// getPrimaryClip has nothing to return.
		return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
	}

	@Test
	public void favoritesListOpensVerseAndUnbookmarks() {
		// Verse id 3 is expected to show as Genesis 1:3 together with its commentary line.
		readyDatabase().toggleBookmark("3");
		MenghBeginil list = open(MenghBeginil.class, 1);

		VerseCursorAdapter.ViewHolder verse = row(list, 1);
		assertEquals("Genesis", verse.bookView.getText().toString());
		assertEquals("1:", verse.chapterView.getText().toString());
		assertEquals("3", verse.verseView.getText().toString());
		assertEquals("And God said, Let there be light: and there was light.", verse.textView.getText().toString());
		assertEquals("Light is the first thing made, by a word alone.", verse.commentView.getText().toString());

		((View) verse.textView.getParent()).performClick();
		Intent reader = nextStarted();
		assertEquals(ChapterActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(1, reader.getIntExtra("Book", 0));
		assertEquals(1, reader.getIntExtra("Chap", 0));
		assertEquals(3, reader.getIntExtra("Ver", 0));
		assertEquals("Fav", reader.getStringExtra("qakujauhDindin"));

		// Choosing fav on a row already in favourites removes the bookmark, so the list reloads
		// down to its header and shows the vbermegaPengaw snackbar.
		contextItem(list, 1, R.id.fav);
		assertFalse(db.isBookmarked("3"));
		waitFor(() -> listView(list).getCount() == 1);
		waitFor(() -> messages(list).contains(list.getString(R.string.vbermegaPengaw)));
	}

	@Test
	public void highlightsListShowsMarkColourAndUnmarks() {
		// A row marked with value 3 is expected to carry the colour R.color.yterlaBerbal as its
		// background.
		readyDatabase().toggleMark("1", 3);
		MakedoSorgawi list = open(MakedoSorgawi.class, 1);

		assertEquals(GEN_1_1, row(list, 1).textView.getText().toString());
		assertEquals(list.getColor(R.color.yterlaBerbal), background(list, 1));

		((View) row(list, 1).textView.getParent()).performClick();
		Intent reader = nextStarted();
		assertEquals(ChapterActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(1, reader.getIntExtra("Ver", 0));
		assertEquals("Mark", reader.getStringExtra("qakujauhDindin"));

		// Mark on a row that is already marked clears it straight away (mark goes to 0) without
		// showing the colour sheet.
		contextItem(list, 1, R.id.mark);
		assertEquals(0, mark(1));
		waitFor(() -> listView(list).getCount() == 1);
		waitFor(() -> messages(list).contains(list.getString(R.string.cdipanggMuridm)));
	}

	@Test
	public void notesListShowsNoteAndEditsItInDialog() {
		readyDatabase().saveNote(10, 1, 1, "Pray more");
		NazarnyItulah list = open(NazarnyItulah.class, 1);
		// The notes list shows the note wrapped in double quotes.
		assertEquals("\"Pray more\"", row(list, 1).noteView.getText().toString());

		contextItem(list, 1, R.id.note);
		Intent back = noteDialog("Pray daily");
		assertEquals(NazarnyItulah.class.getName(), back.getComponent().getClassName());
		// Delivers the intent to the same screen instead of starting a second one, so the
		// assertions below read the reloaded rows of list.
		controller.newIntent(back);
		waitFor(() -> row(list, 1).noteView.getText().toString().equals("\"Pray daily\""));
		waitFor(() -> messages(list).contains(list.getString(R.string.cmeminVdwmu)));
	}

	/** Modes 1 and 3: the note dialog returns to the favorites or highlights list that opened it. */
	@Test
	public void noteDialogReturnsToTheListThatOpenedIt() {
		readyDatabase().toggleBookmark("1");
		db.saveNote(10, 1, 1, "Old note");
		MenghBeginil favorites = open(MenghBeginil.class, 1);
		assertTrue(items(favorites, 1).contains("copy note"));

		contextItem(favorites, 1, R.id.note);
		Intent back = noteDialog("");
		assertEquals(MenghBeginil.class.getName(), back.getComponent().getClassName());
		// The int extra names the list to return to: the favourites list expects 2 here and the
		// highlights list 1 below.
		assertEquals(2, back.getIntExtra("qakujauhDindin", 0));
		assertEquals(null, db.getNoteText(10, 1, 1));
		controller.newIntent(back);
		waitFor(() -> messages(favorites).contains(favorites.getString(R.string.dmengumLahiria)));
		// the reloaded row no longer shows or offers the deleted note
		waitFor(() -> !items(favorites, 1).contains("copy note"));
		assertEquals(View.GONE, row(favorites, 1).noteView.getVisibility());

		// Opening the highlights list replaces controller, so the later newIntent goes to
		// highlights and not to favourites.
		db.toggleMark("2", 5);
		MakedoSorgawi highlights = open(MakedoSorgawi.class, 1);
		contextItem(highlights, 1, R.id.note);
		back = noteDialog("New note");
		assertEquals(MakedoSorgawi.class.getName(), back.getComponent().getClassName());
		assertEquals(1, back.getIntExtra("qakujauhDindin", 0));
		controller.newIntent(back);
		// Unlike the notes list, the highlights row shows the note without quotes.
		waitFor(() -> row(highlights, 1).noteView.getText().toString().equals("New note"));
		waitFor(() -> messages(highlights).contains(highlights.getString(R.string.cmeminVdwmu)));
	}

	/** Mark on an unmarked row opens the colour sheet, whose buttons act on that row's verse. */
	@Test
	public void colourSheetMarksAndBookmarksTheRowsVerse() {
		readyDatabase().toggleBookmark("3");
		MenghBeginil favorites = open(MenghBeginil.class, 1);
		// The mark item's title tells the two cases apart: zkegeramBanyak on an unmarked row opens
		// the sheet, and nbukankaPeram on a marked row clears the mark.
		assertTrue(items(favorites, 1).contains("mark=" + favorites.getString(R.string.zkegeramBanyak)));
		contextItem(favorites, 1, R.id.mark);
		sheet(R.id.green);
		// The green button stores mark value 9 and the blue one below stores 2, in both cases on
		// the verse of the row the menu came from.
		assertEquals(9, mark(3));
		waitFor(() -> background(favorites, 1) == favorites.getColor(R.color.mberkilMilik));
		assertTrue(items(favorites, 1).contains("mark=" + favorites.getString(R.string.nbukankaPeram)));
		contextItem(favorites, 1, R.id.mark);
		assertEquals(0, mark(3));

		db.saveNote(10, 1, 1, "A note");
		NazarnyItulah notes = open(NazarnyItulah.class, 1);
		// Verse id 1 appears in the notes list only through its note, yet the sheet still marks
		// it.
		contextItem(notes, 1, R.id.mark);
		sheet(R.id.blue);
		assertEquals(2, mark(1));
		contextItem(notes, 1, R.id.fav);
		assertTrue(db.isBookmarked("1"));
		// After bookmarking, the fav item's title becomes htangkapHarum.
		assertTrue(items(notes, 1).contains("fav=" + notes.getString(R.string.htangkapHarum)));
	}

	/** The menu offers copy commentary / copy note only for a row that shows them, and copies them. */
	@Test
	public void contextMenuCopiesWhatTheRowShows() {
		readyDatabase().toggleMark("1", 1);
		db.toggleMark("2", 1);
		// The note keeps its "|" and the text after it when it is copied whole.
		db.saveNote(10, 1, 2, "Dark waters|ignored");
		MakedoSorgawi list = open(MakedoSorgawi.class, 2);

		List<String> first = items(list, 1);
		// Only verse 1 has a commentary line, so copycom appears for row 1, and only row 2 offers
		// copy note.
		assertTrue(first.contains("copycom=" + list.getString(R.string.menu_copy_commentary)));
		assertFalse(first.contains("copy note"));
		List<String> second = items(list, 2);
		assertFalse(second.contains("copycom=" + list.getString(R.string.menu_copy_commentary)));
		assertTrue(second.contains("copy note"));
		assertTrue(second.contains("note=" + list.getString(R.string.hsukariBeser)));

		contextItem(list, 1, R.id.copycom);
		assertEquals("In the beginning: the first words of the book.", clipboard());
		contextItem(list, 2, 7777);
		assertEquals("Dark waters|ignored", clipboard());
	}

	/** Share, WhatsApp, Facebook (stand-in) and share as image carry the row's book, chapter and verse. */
	@Test
	public void shareActionsCarryTheRowsReference() {
		PackageInfo whatsapp = new PackageInfo();
		whatsapp.packageName = "com.whatsapp";
		// Installing a package named com.whatsapp lets the WhatsApp item send its intent to that
		// package.
		shadowOf(app.getPackageManager()).installPackage(whatsapp);
		// Verse id 8 is expected to be Genesis 2:3, the reference every share action below must
		// carry.
		readyDatabase().toggleMark("8", 2);
		MakedoSorgawi list = open(MakedoSorgawi.class, 1);
		String verse = row(list, 1).textView.getText().toString();

		contextItem(list, 1, R.id.share);
		Intent chooser = nextStarted();
		// The share item starts a chooser, and the text sits in the inner intent: the reference, a
		// newline, then the verse.
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("Genesis 2:3\n" + verse));
		contextItem(list, 1, R.id.whats);
		Intent whats = nextStarted();
		assertEquals("com.whatsapp", whats.getPackage());
		// The WhatsApp text wraps the reference in asterisks.
		assertTrue(whats.getStringExtra(Intent.EXTRA_TEXT).startsWith("*Genesis 2:3*\n"));
		row(list, 1).shareButton.performClick();
		// ShareDialog.lastShown keeps the content from the last show call; its quote is the verse
		// in quotes followed by the reference.
		assertEquals("\"" + verse + "\" Genesis 2:3", ShareDialog.lastShown.getQuote());
		contextItem(list, 1, R.id.share_as_img);
		Intent image = nextStarted();
		assertEquals(BerbePakai.class.getName(), image.getComponent().getClassName());
		// Share as image opens BerbePakai with the row's numbers: book id 1, chapter 2, verse 3.
		assertEquals(1, image.getIntExtra("b_id", 0));
		assertEquals(2, image.getIntExtra("c_number", 0));
		assertEquals(3, image.getIntExtra("v_number", 0));
	}

	/** The largest text size (step 10) scales the lists' text above step 9's 1.9. */
	@Test
	public void largestTextSizeScalesTheListsUp() {
		readyDatabase();
		// Step 10 is expected to give fontScale 2.0 on both lists opened after it is stored.
		prefs().edit().putInt("fontSize", 10).apply();
		assertEquals(2.0f, open(MenghBeginil.class, 0).getResources().getConfiguration().fontScale, 0.001f);
		assertEquals(2.0f, open(NazarnyItulah.class, 0).getResources().getConfiguration().fontScale, 0.001f);
	}

	@Test
	public void optionsMenuOpensTheOtherScreens() {
		readyDatabase();
		MakedoSorgawi list = open(MakedoSorgawi.class, 0);
		// The PopupMenu serves only as a source of an empty Menu for onCreateOptionsMenu to fill.
		Menu menu = new PopupMenu(list, listView(list)).getMenu();
		list.onCreateOptionsMenu(menu);
		// The highlights screen hides its own entry and shows the entry for favourites.
		assertFalse(menu.findItem(R.id.menu_high).isVisible());
		assertTrue(menu.findItem(R.id.menu_fav).isVisible());
		shadowOf(list).clickMenuItem(R.id.menu_fav);
		assertEquals(MenghBeginil.class.getName(), nextStarted().getComponent().getClassName());
		shadowOf(list).clickMenuItem(R.id.menu_notes);
		assertEquals(NazarnyItulah.class.getName(), nextStarted().getComponent().getClassName());
		shadowOf(list).clickMenuItem(R.id.menu_home);
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
