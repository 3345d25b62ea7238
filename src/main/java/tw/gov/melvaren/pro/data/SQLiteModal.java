package tw.gov.melvaren.pro.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base of the record tables. Each table has its own database file named after the table; the
 * table is made from the given CREATE TABLE statement, and dropped and made again when the
 * version rises.
 */
public class SQLiteModal {

    protected SQLiteDatabase db;

    private final boolean writable;
    private final SQLiteOpenHelper helper;

    public SQLiteModal(Context context, final String table, final String createSQL, int version, boolean writable) {
        this.writable = writable;
        this.helper = new SQLiteOpenHelper(context, table + ".db", null, version) {
            @Override
            public void onCreate(SQLiteDatabase database) {
                database.execSQL(createSQL);
            }

            @Override
            public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
                database.execSQL("DROP TABLE IF EXISTS " + table);
                onCreate(database);
            }
        };
    }

    /**
     * 開啟資料庫，writable 為 false 時以唯讀方式開啟
     */
    public void open() {
        db = writable ? helper.getWritableDatabase() : helper.getReadableDatabase();
    }

    public void close() {
        helper.close();
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    /**
     * 新增成功回傳 true
     */
    public boolean insert(String table, ContentValues values) {
        return db.insert(table, null, values) != -1;
    }

    /**
     * 有資料被更新時回傳 true
     */
    public boolean update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs) > 0;
    }

    /**
     * 有資料被刪除時回傳 true；whereClause 為空字串時刪除全部
     */
    public boolean delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs) > 0;
    }
}
