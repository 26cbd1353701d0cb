package app.selvera;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jalrevio.offline.RobolectricCase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/** The rule behind the random and daily verse: the least sent bless verse comes first, and its count is raised. */
public class RandomBlessingTest extends RobolectricCase {

	private int sent(SQLiteDatabase data, String where) {
		try (Cursor c = data.rawQuery("SELECT sum(sent) FROM bless WHERE " + where, null)) {
			c.moveToFirst();
			return c.getInt(0);
		}
	}

	@Test
	public void leastSentVerseComesFirstAndIsCounted() {
		readyDatabase();
		SQLiteDatabase data = db.getWritableDatabase();
		data.execSQL("UPDATE bless SET sent = 2");
		// bless row 3: Genesis (book number 10) 2:3
		data.execSQL("UPDATE bless SET sent = 0 WHERE id = 3");
		String text;
		try (Cursor verse = data.rawQuery("SELECT texto FROM versiculos WHERE libro = 1 AND capitulo = 2 AND numero = 3", null)) {
			verse.moveToFirst();
			text = verse.getString(0);
		}
		int others = sent(data, "id <> 3");

		ArrayList<String> first = db.getRandomBlessing();
		assertEquals(Arrays.asList("3", "1", "2", "Genesis", text), first);
		assertEquals(1, sent(data, "id = 3"));
		// still the least sent
		assertEquals(first, db.getRandomBlessing());
		assertEquals(2, sent(data, "id = 3"));
		assertEquals(others, sent(data, "id <> 3"));

		// all even: one of them, counted once
		assertEquals(5, db.getRandomBlessing().size());
		assertEquals(others + 3, sent(data, "1"));
	}
}
