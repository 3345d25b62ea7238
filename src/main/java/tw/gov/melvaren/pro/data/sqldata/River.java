/*
 * Keeps a local River table of river keys, names, basin numbers and sort values, read and written
 * through SQLiteModal's helpers. Construction opens the database, and reads return Cursors that
 * the caller must close. Lookups, updates and deletes go by river_key rather than by id.
 * insertRiver refuses a river_key that already exists, so reloading the same list adds no
 * duplicate keys.
 */
package tw.gov.melvaren.pro.data.sqldata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.data.SQLiteModal;

//關於 注意事項: this.open()等等一定要
//db.close()等等之類也要


public class River extends SQLiteModal {
    private static String table = "River";
    private static int VERSION = 3;

    public River(Context context, boolean isWriteAble) {
        super(context, table, context.getResources().getString(R.string.CreateTableRiverSQL), VERSION, isWriteAble);
        this.open();
    }

    public void close() {
        super.close();
    }

    /**
     * Only this reader orders its rows, by sort ascending; the filtered readers below pass no
     * order.
     */
    public Cursor getAllRiver() {
        String col[] = {"id", "river_key", "river_name", "basin_no", "sort"};
        //						0  	     1	           2              3			4
        String where = null;
        String[] whereArgs = null;
        String groupBy = null;
        String having = null;
        String orderby = "sort ASC";
        //這一個 Cursor 在用完時就需要 Close!!!!!!
        return this.query(table, col, where, whereArgs, groupBy, having, orderby);
    }

    /**
     * 回傳所有River,但是river_key=="a" 的 則不回傳!
     */
    public Cursor getRiver_notAll() {

        String col[] = {"id", "river_key", "river_name", "basin_no", "sort"};
        // Rows whose river_key is NULL also drop out, because NULL != 'a' is not true in SQL.
        String where = "river_key != ?";
        String[] whereArgs = {"a"};
        String orderby = null;
        return this.query(table, col, where, whereArgs, null, null, orderby);
    }

    /**
     * 回傳所有River,但是river_key=="a" 的 則不回傳,river_key=="g" 的 也不回傳!
     */
    public Cursor getRiver_notAll_notG() {
        String col[] = {"id", "river_key", "river_name", "basin_no", "sort"};
        //						0  	     1	           2              3			4
        String where = "river_key != ? and river_key != ?";
        String[] whereArgs = {"a", "g"};
        String orderby = null;
        //這一個 Cursor 在用完時就需要 Close!!!!!!
        return this.query(table, col, where, whereArgs, null, null, orderby);
    }


    /**
     * This filters on river_key, not on the id column, and insertRiver uses it as its duplicate
     * check.
     */
    public Cursor getRiverById(String river_key) {
        String col[] = {"id", "river_key", "river_name", "basin_no", "sort"};
        String where = "river_key = ?";
        String[] whereArgs = {river_key};
        String orderby = null;
        return this.query(table, col, where, whereArgs, null, null, orderby);
    }

    public Cursor getRiver_by_basin_no(String basin_no) {
        String col[] = {"id", "river_key", "river_name", "basin_no", "sort"};

        String where = "basin_no = ?";
        String[] whereArgs = {basin_no};
        String orderby = null;
        return this.query(table, col, where, whereArgs, null, null, orderby);
    }


    public boolean insertRiver(int id, String river_key, String river_name, String basin_no, String sort) {
        //先檢查是否有相同的「河川編號」
        Cursor check_exist = getRiverById(river_key);
        // A match means the key is taken, so the method returns false without writing. The cursor
        // is closed on both branches, before returning or inserting.
        if (check_exist.getCount() > 0) {
            check_exist.close();
            return false;
        } else {
            check_exist.close();
            ContentValues cv = new ContentValues();
            // The id comes from the caller, and only river_key is checked beforehand, so a
            // repeated id still reaches the insert.
            cv.put("id", id);
            cv.put("river_key", river_key);
            cv.put("river_name", river_name);
            cv.put("basin_no", basin_no);
            cv.put("sort", sort);
            return this.insert(table, cv);
        }
    }

    public boolean updateRiver(String river_key, ContentValues cv) {
        String where = "river_key=?";
        String[] whereArgs = {river_key};
        return this.update(table, cv, where, whereArgs);
    }

    public boolean deleteRiverById(String river_key) {
        String where = "river_key = ?";
        String[] whereArgs = {river_key};
        return this.delete(table, where, whereArgs);
    }

    public boolean deleteAllRiver() {
        // Passes an empty where with no arguments, leaving the choice of rows to
        // SQLiteModal.delete.
        String where = "";
        String[] whereArgs = null;
        return this.delete(table, where, whereArgs);
    }

}
