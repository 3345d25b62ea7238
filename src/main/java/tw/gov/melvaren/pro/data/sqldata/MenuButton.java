/*
 * Stores menu button entries in one SQLite table through SQLiteModal. Each entry is a menu_id, an
 * activity, a type and a name. The constructor opens the connection, the readers return open
 * Cursors filtered by menu_type or by menu_id, and insertMenuButton uses the id lookup to refuse a
 * menu_id that already has a row.
 */
package tw.gov.melvaren.pro.data.sqldata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.data.SQLiteModal;

public class MenuButton extends SQLiteModal {
    private static int VERSION = 3;
    private static String table = "MenuButton";

    public MenuButton(Context context, boolean writable) {
        super(context, table, context.getResources().getString(R.string.CreateTableMenuButtonSQL), VERSION, writable);
        open();
    }

    public void close() {
        super.close();
    }

    /**
     * Returns every button of one menu_type with no ordering given. The caller closes the Cursor.
     */
    public Cursor getMenuButtonList_by_type(String menu_type) {
        final String[] columns = new String[]{"menu_id", "menu_activity", "menu_type", "menu_name"};
        final String selection = "menu_type = ?";
        final String[] selectionArgs = new String[]{menu_type};
        return query(table, columns, selection, selectionArgs, null, null, null);
    }

    public Cursor getMenuButtonList_by_id(String menu_id) {
        final String[] columns = new String[]{"menu_id", "menu_activity", "menu_type", "menu_name"};
        final String selection = "menu_id = ?";
        final String[] selectionArgs = new String[]{menu_id};
        return query(table, columns, selection, selectionArgs, null, null, null);
    }

    /**
     * Returns false without writing when any row already has this menu_id, so inserting id 3 twice
     * leaves the first row untouched and the second call returns false. An existing row is changed
     * through updateMenuButton_by_id instead. The lookup cursor is closed on both branches.
     */
    public boolean insertMenuButton(String menu_id, String menu_activity, String menu_type, String menu_name) {
        Cursor cursor = getMenuButtonList_by_id(menu_id);
        if (cursor.getCount() > 0) {
            cursor.close();
            return false;
        } else {
            cursor.close();
            ContentValues cv = new ContentValues();
            cv.put("menu_id", menu_id);
            cv.put("menu_activity", menu_activity);
            cv.put("menu_type", menu_type);
            cv.put("menu_name", menu_name);
            return insert(table, cv);
        }
    }

    /**
     * values holds column names as keys. The row is picked by the bound menu_id.
     */
    public boolean updateMenuButton_by_id(String menu_id, ContentValues values) {
        final String where = "menu_id=?";
        final String[] whereArgs = new String[]{menu_id};
        return update(table, values, where, whereArgs);
    }

    public boolean deleteMenuButton(String menu_id) {
        final String where = "menu_id = ?";
        final String[] whereArgs = new String[]{menu_id};
        return delete(table, where, whereArgs);
    }

    /**
     * An empty where text and null arguments mean no menu_id or type filter is applied here.
     */
    public boolean deleteAllMenuButton() {
        final String where = "";
        final String[] whereArgs = null;
        return delete(table, where, whereArgs);
    }
}
