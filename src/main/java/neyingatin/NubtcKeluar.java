package neyingatin;

import app.selvera.AppHelper;
import app.selvera.SelveRaHelper;

import jalrevio.offline.R;

import notification.NotificationHelper;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * Receives the alarms set by AppHelper.scheduleAlarm. The intent's int extra "id" names the
 * alarm: 1 ("verTime") the daily verse, 3 ("rememberTime") the reading reminder. Each stores its
 * verse list in "BiblePreferences" and shows a notification whose tap opens the verse.
 */
public class NubtcKeluar extends BroadcastReceiver {
	public static final int ALARM_DAILY = 1;
	public static final int ALARM_REMEMBER = 3;
	// ChapterActivity cancels 3010 once the daily verse has been opened in the reader
	public static final int NOTIFICATION_DAILY = 3010;
	public static final int NOTIFICATION_REMEMBER = 3030;

	@Override
	public void onReceive(Context context, Intent intent) {
		int id = intent.getIntExtra("id", 0);
		if (id != ALARM_DAILY && id != ALARM_REMEMBER) {
			return;
		}
		SharedPreferences prefs = AppHelper.INSTANCE.getPreferences(context);
		SelveRaHelper selveRa = SelveRaHelper.getInstance(context.getApplicationContext());
		selveRa.openDatabase();
		try {
			if (id == ALARM_DAILY) {
				showDailyVerse(context, prefs, selveRa);
			} else {
				showReminder(context, prefs, selveRa);
			}
		} finally {
			selveRa.closeIfUnused();
		}
	}

	/**
	 * Stores the least-sent bless verse as "dailyVerse" and announces it.
	 */
	private void showDailyVerse(Context context, SharedPreferences prefs, SelveRaHelper selveRa) {
		// verse number, book id, chapter, book name, text
		ArrayList<String> bless = selveRa.getRandomBlessing();
		if (bless.size() < 5) {
			return;
		}
		int book = Integer.parseInt(bless.get(1));
		String reference = bless.get(3) + " " + bless.get(2) + ":" + bless.get(0);
		saveVerse(context, prefs, "dailyVerse", selveRa.getChapterCount(book), bless.get(4), book,
				bless.get(3), bless.get(0), bless.get(2), reference);
		notify(context, NOTIFICATION_DAILY, reference, bless.get(4), "Daily");
	}

	/**
	 * Stores the passage last opened in the reader ("lastBook" and "last" + book name, as
	 * ChapterActivity saves them) as "rememberVerse" and reminds the reader of it.
	 */
	private void showReminder(Context context, SharedPreferences prefs, SelveRaHelper selveRa) {
		int book = prefs.getInt("lastBook", 0);
		// Nothing read yet: the reminder points at the first book
		if (book == 0) {
			book = 1;
		}
		String bookName = selveRa.getBookName(book);
		if (bookName == null) {
			return;
		}
		String chapter = prefs.getString("last" + bookName, "1");
		String verse = "1";
		String text = "";
		Cursor verses = selveRa.getVerses(book, Integer.parseInt(chapter));
		if (verses.moveToFirst()) {
			verse = verses.getString(verses.getColumnIndexOrThrow("numero"));
			text = verses.getString(verses.getColumnIndexOrThrow("texto"));
		}
		verses.close();
		saveVerse(context, prefs, "rememberVerse", selveRa.getChapterCount(book), text, book,
				bookName, verse, chapter, bookName + " " + chapter);
		notify(context, NOTIFICATION_REMEMBER, context.getString(R.string.notification_remember_title),
				context.getString(R.string.notification_remember_text, bookName, chapter), "Remember");
	}

	/**
	 * Stores the list as a JSON array string in the order its readers index it: [0] chapter count,
	 * [1] verse text, [2] book id, [3] book name, [4] verse number, [5] chapter, [6] reference,
	 * [7] background index.
	 */
	private void saveVerse(Context context, SharedPreferences prefs, String key, int chapterCount, String text,
			int book, String bookName, String verse, String chapter, String reference) {
		JSONArray list = new JSONArray();
		list.put(String.valueOf(chapterCount));
		list.put(text);
		list.put(String.valueOf(book));
		list.put(bookName);
		list.put(verse);
		list.put(chapter);
		list.put(reference);
		list.put(String.valueOf(AppHelper.INSTANCE.getRandomBackground(context)));
		// Written before the notification can be tapped, and before the receiver returns
		prefs.edit().putString(key, list.toString()).commit();
	}

	private void notify(Context context, int notificationId, String title, String text, String extra) {
		String channel = NotificationHelper.INSTANCE.createChannel(context, NotificationHelper.CHANNEL_VERSES,
				R.string.channel_verses, NotificationManager.IMPORTANCE_DEFAULT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel)
				.setSmallIcon(R.drawable.ic_notification)
				.setContentTitle(title)
				.setContentText(text)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(text))
				// The tap stores "ExtraData" = extra and opens MainActivity, which opens the verse
				.setContentIntent(NotificationHelper.INSTANCE.openAppIntent(context, notificationId, extra))
				.setAutoCancel(true);
		NotificationManagerCompat.from(context).notify(notificationId, builder.build());
	}
}
