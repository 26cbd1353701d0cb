package jalrevio.offline.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import adapter.Adapter;
import jalrevio.offline.RobolectricCase;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;


/** The reader opened as KitadaDemik opens it, and ways to reach its rows and menus. */
public abstract class ReaderCase extends RobolectricCase {
	protected ActivityController<ChapterActivity> controller;
	protected ChapterActivity reader;

	protected ChapterActivity start(Intent intent) {
		controller = setUp(ChapterActivity.class, intent);
		reader = controller.get();
		return reader;
	}

	/** The intent KitadaDemik sends for a tapped chapter. */
	protected Intent chapterIntent(int book, int chapter) {
		Intent intent = intent(ChapterActivity.class);
		intent.putExtra("Book", book);
		intent.putExtra("Chap", chapter);
		intent.putExtra("ChapQuant", db.getChapterCount(book));
		intent.putExtra("BookName", db.getBookName(book));
		intent.putExtra("qakujauhDindin", "Chap");
		return intent;
	}

	protected ChapterActivity open(int book, int chapter) {
		if (db == null) readyDatabase();
		start(chapterIntent(book, chapter));
		waitFor(() -> list().getChildCount() > 0);
		idleFor(100);
		return reader;
	}

	protected ListView list() {
		return controller.get().findViewById(android.R.id.list);
	}

	protected View row(int position) {
		ListView list = list();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	protected Adapter.ViewHolder holder(int position) {
		return (Adapter.ViewHolder) row(position).getTag();
	}

	protected void tapRow(int position) {
		list().performItemClick(row(position), position, list().getAdapter().getItemId(position));
		idle();
	}

	/** Long-presses the row and picks the context menu item with the given id. */
	protected void contextItem(int position, int itemId) {
		list().showContextMenuForChild(row(position));
		idle();
		AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter items = menu.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (((MenuItem) items.getItem(i)).getItemId() == itemId) {
				menu.getListView().performItemClick(null, i, i);
				idle();
				return;
			}
		}
		throw new AssertionError("no context item " + itemId);
	}

	/** The options menu as the action bar builds it. */
	protected Menu optionsMenu() {
		MenuBuilder menu = new MenuBuilder(controller.get());
		controller.get().onCreateOptionsMenu(menu);
		return menu;
	}

	/** Reloads the rows after the screen reloaded its cursor. */
	protected void reloaded() {
		idle();
		waitFor(() -> list().getChildCount() > 0);
	}

	/** A TextView on the screen (a message or a row) shows the text. */
	protected static boolean shows(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (shows(group.getChildAt(i), text)) return true;
			}
		}
		return false;
	}

	protected boolean showsMessage(int stringId) {
		idle();
		return shows(controller.get().getWindow().getDecorView(), controller.get().getString(stringId));
	}
}
