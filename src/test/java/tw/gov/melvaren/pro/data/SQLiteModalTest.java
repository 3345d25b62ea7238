/*
 * Runs one News helper through a whole record life: two inserts, a refused duplicate key, a list
 * read, a flag update and a delete by key, closing each cursor before the next step.
 */
package tw.gov.melvaren.pro.data;

import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tw.gov.melvaren.pro.data.sqldata.News;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A record table (News, on its CreateTableNewsSQL schema) through SQLiteModal's insert, query, update and delete. */
@RunWith(RobolectricTestRunner.class)
public class SQLiteModalTest {

    @Test
    public void newsTableInsertQueryUpdateDelete() {
        News news = new News(RuntimeEnvironment.getApplication(), true);
        assertTrue(news.insertNews("7", "2026-12-01 10:00:00", "Flood warning", "River rising", "http://x/7", false, "1"));
        assertTrue(news.insertNews("8", "2026-12-02 10:00:00", "Road closed", "Detour", "http://x/8", false, "2"));
        assertFalse("a key already kept is not inserted again",
                news.insertNews("7", "2026-12-03 10:00:00", "Again", "", "", false, "1"));

        // The duplicate left two rows, and row 8, dated a day later, is expected first.
        Cursor list = news.getNewsList();
        assertEquals(2, list.getCount());
        list.moveToFirst();
        assertEquals("Road closed", list.getString(list.getColumnIndex("TITLE")));
        list.close();

        ContentValues read = new ContentValues();
        // The boolean goes into the column as SQLite's integer 1, so it is read back with getInt.
        read.put("hasRead", true);
        assertTrue(news.updateNews("7", read));
        Cursor one = news.getNewsList("7");
        one.moveToFirst();
        assertEquals(1, one.getInt(one.getColumnIndex("hasRead")));
        one.close();

        assertTrue(news.deleteNews_by_key("7"));
        // Deleting key 7 leaves its lookup empty and only row 8 in the full list.
        assertEquals(0, news.getNewsList("7").getCount());
        assertEquals(1, news.getNewsList().getCount());
        news.close();
    }
}
