/*
 * Wraps the News table of a SQLite database, opening it on construction and offering reads, an
 * insert that skips existing keys, an update and two deletes. Every read selects the same seven
 * columns and returns an open Cursor the caller must close. Reads by date and by key sort newest
 * DATE first; the key lookup is unsorted. The Calendar filters turn the date into a "yyyy-MM-dd
 * HH:mm:ss" string, so stored DATE values must use that format for the comparisons to order
 * correctly.
 */
package tw.gov.melvaren.pro.data.sqldata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.Calendar;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.data.SQLiteModal;
import tw.gov.melvaren.pro.util.DataUtil;

/**
 * News 新聞
 */
public class News extends SQLiteModal {
    private static String table = "News";
    private static int VERSION = 3;

    /**
     * 新聞 建構子
     *
     * @param context  狀態
     * @param isAuthor 是否有寫入權限
     */
    public News(Context context, boolean isAuthor) {
        // The CREATE TABLE statement comes from a string resource, and VERSION is passed with it
        // to the superclass.
        super(context, table, context.getResources().getString(R.string.CreateTableNewsSQL), VERSION, isAuthor);
        // Opens at once so the object can be used as soon as it is built; callers pair it with
        // close().
        open();
    }

    /**
     * 關閉資料庫
     */
    @Override
    public void close() {
        super.close();
    }

    /**
     * 取得新聞列表
     *
     * @return 結果
     */
    public Cursor getNewsList() {
        String[] columns = {"KEY", "DATE", "TITLE", "Content", "URL", "hasRead", "type"};
        return this.query(table, columns, null, null, null, null, "DATE DESC");
    }

    /**
     * 取得新聞列表
     *
     * @param date 取得新聞開始時間
     * @return 結果
     */
    public Cursor getNewsList(Calendar date) {
        String[] columns = {"KEY", "DATE", "TITLE", "Content", "URL", "hasRead", "type"};
        String whereClause = "DATE >= ? ";
        // The cutoff is inclusive, so a row whose DATE equals the formatted string is returned.
        String[] whereArgs = {DataUtil.ConvertDataStr("yyyy-MM-dd HH:mm:ss", date)};
        return this.query(table, columns, whereClause, whereArgs, null, null, "DATE DESC");
    }

    /**
     * 取得新聞列表
     *
     * @param key Key值
     * @return 結果
     */
    public Cursor getNewsList(String key) {
        String[] columns = {"KEY", "DATE", "TITLE", "Content", "URL", "hasRead", "type"};
        String whereClause = "KEY = ?";
        String[] whereArgs = {key};
        return this.query(table, columns, whereClause, whereArgs, null, null, null);
    }

    /**
     * 新增新聞資料，Key值已存在時不新增
     *
     * @param strKey      Key值
     * @param strDate     日期
     * @param strTitle    標題
     * @param strContent  內容
     * @param strUrl      網址
     * @param hasRead     是否已讀
     * @param strBodyType 類型
     * @return 狀態
     */
    public boolean insertNews(String strKey, String strDate, String strTitle, String strContent,
                              String strUrl, boolean hasRead, String strBodyType) {

        boolean result = false;
        Cursor cursor = getNewsList(strKey);
        // An existing row with this key makes the call return false without writing. The lookup
        // cursor is closed in both branches before anything else happens.
        if (cursor.getCount() > 0) {
            result = false;
            cursor.close();
        } else {
            cursor.close();
            ContentValues newValues = new ContentValues();
            newValues.put("KEY", strKey);
            newValues.put("DATE", strDate);
            newValues.put("TITLE", strTitle);
            newValues.put("Content", strContent);
            newValues.put("URL", strUrl);
            newValues.put("hasRead", hasRead);
            newValues.put("type", strBodyType);

            // Returns the superclass's insert status, so false can also mean the insert itself
            // failed.
            result = this.insert(table, newValues);
        }
        return result;
    }

    /**
     * 更新新聞
     *
     * @param id         Key值
     * @param newValue   新數值
     * @return 狀態
     */
    public boolean updateNews(String id, ContentValues newValue) {
        // Only the columns present in newValue change, on every row whose KEY matches.
        String whereClause = "KEY=?";
        String[] WhereArgs = {id};
        return this.update(table, newValue, whereClause, WhereArgs);
    }


    /**
     * 刪除新聞資料
     *
     * @param date 日期
     * @return 狀態
     */
    public boolean deleteNews(Calendar date) {
        // Inclusive like the read by date, so a row exactly at the cutoff is both returned by
        // getNewsList(date) and removed here.
        String whereClause = "DATE <= ?";
        String[] whereArgs = {DataUtil.ConvertDataStr("yyyy-MM-dd HH:mm:ss", date)};
        return this.delete(table, whereClause, whereArgs);
    }

    /**
     * 根據Key刪除新聞資料
     *
     * @param id Key值
     * @return 狀態
     */
    public boolean deleteNews_by_key(String id) {
        String whereClause = "KEY=?";
        String[] whereArgs = {id};
        return this.delete(table, whereClause, whereArgs);
    }
}
