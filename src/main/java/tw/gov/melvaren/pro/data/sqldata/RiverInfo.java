/*
 * Stores per-river detail rows in a RiverInfo table, each linked to a river by fk_river_key and
 * tagged with a type and a sort value. Readers filter by id, by type, by type plus river key, or
 * by a where clause the caller writes, and they return open Cursors for the caller to close.
 * insertRiverInfo checks the id first and inserts only when that id is free. Updates and deletes
 * also go by id.
 */
package tw.gov.melvaren.pro.data.sqldata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.data.SQLiteModal;

//關於 注意事項: this.open()等等一定要
//db.close()等等之類也要


public class RiverInfo extends SQLiteModal {
    private static String TAG = "RiverInfo";
    private static String table = "RiverInfo";
    private static int VERSION = 3;

    public RiverInfo(Context context, boolean isWriteAble) {
        super(context, table, context.getResources().getString(R.string.CreateTableRiverInfoSQL), VERSION, isWriteAble);
        this.open();
    }

    public void close() {
        super.close();
    }


    /**
     * 回傳所有RiverInfo Data
     */
    public Cursor getAllRiverInfo() {
        String col[] = {"id", "fk_river_key", "name", "type", "remark1","remark2","sort"};

        String where = null;
        String[] whereArgs = null;
        String groupBy = null;
        String having = null;
        // Orders by id ascending; the filtered readers instead sort by sort, by a field the caller
        // chooses, or not at all.
        String orderby = "id ASC";
        //這一個 Cursor 在用完時就需要 Close!!!!!!
        return this.query(table, col, where, whereArgs, groupBy, having, orderby);
    }

    /**
     * 由河川資訊id取得河川資訊
     * @param id 河川資訊id
     */
    public Cursor getRiverInfoById(String id) {
        String col[] = {"id", "fk_river_key", "name", "type", "remark1","remark2","sort"};
        String where = "id = ?";
        String[] whereArgs = {id};
        String orderby = null;
        return this.query(table, col, where, whereArgs, null, null, orderby);
    }

    /**
     * 由河川資訊type,fk_river_key取得河川資訊
     * @param type 類型
     * @param river_key 河川編號
     */
    public Cursor getRiverInfoBy_fk_river_key_sort(String type,String river_key) {
        String col[] = {"id", "fk_river_key", "name", "type", "remark1","remark2","sort"};
        // Both values are bound as arguments, and results come back in sort order within that type
        // and river.
        String where = " type = ? and fk_river_key = ?";
        String[] whereArgs = {type,river_key};
        String orderby = "sort ASC";
        return this.query(table, col, where, whereArgs, null, null, orderby);
    }


    /**
     * 由河川資訊type取得該type所有資訊(Ex: 僅選type="管理單位"條件)
     * @param type 類型
     * @param Ascending_field 排序欄位
     */
    public Cursor getRiverInfoBy_type(String type,String Ascending_field) {
        String col[] = {"id", "fk_river_key", "name", "type", "remark1","remark2","sort"};
        String where = " type = ? ";
        String[] whereArgs = {type};
        // The field name is pasted into ORDER BY, so it must be a real column; passing "name"
        // yields "name ASC".
        String orderby = Ascending_field+" ASC";
        return this.query(table, col, where, whereArgs, null, null, orderby);
    }

    /**
     * 由where條件取得河川資訊
     * @param fk_river_key where條件的參數值
     * @param where_selection where的選項
     */
    public Cursor getRiverInfoBy_where_selection(String fk_river_key,String where_selection) {
        String col[] = {"id", "fk_river_key", "name", "type", "remark1","remark2","sort"};
        // The caller's where text is used as is and must carry exactly one ? placeholder, which
        // receives fk_river_key. For example, "fk_river_key = ?" returns that river's rows sorted
        // by sort.
        String where = where_selection;
        String[] whereArgs = {fk_river_key};
        String orderby = "sort ASC";
        return this.query(table, col, where, whereArgs, null, null, orderby);
    }



    /**
     * 新增一筆河川資訊
     */
    public boolean insertRiverInfo( int id,
                                    String fk_river_key,
                                    String name,
                                    String type,
                                    String remark1,
                                    String remark2,
                                    String sort) {

        //先檢查是否有相同的 「id」
        Cursor check_exist = getRiverInfoById(String.valueOf(id));
        // getCount runs inside the try, so a failure there is logged and turned into false. The
        // finally block closes the lookup cursor on every path, including that one.
        try {
            boolean return_value = true;
            if (check_exist.getCount() > 0) {
                // An existing id blocks the insert, and the method reports false.
                return_value = false;
            } else {
                ContentValues cv = new ContentValues();
                cv.put("id", id);
                cv.put("fk_river_key", fk_river_key);
                cv.put("name", name);
                cv.put("type", type);
                cv.put("remark1", remark1);
                cv.put("remark2", remark2);
                cv.put("sort", sort);
                // Otherwise the result is that of SQLiteModal.insert, with the id taken from the
                // caller, for example 12 checked as "12".
                return_value = this.insert(table, cv);
            }
            return return_value;
        }
        catch (Exception e) {
            Log.e(TAG, e.toString());
            return  false;
        }
        finally {
            check_exist.close();
        }

    }

    /**
     * 更新檢測名稱資訊
     */
    public boolean updateRiverInfo(String id, ContentValues cv) {
        // Writes only the columns in cv, and only to the row with this id.
        String where = "id = ?";
        String[] whereArgs = {id};
        return this.update(table, cv, where, whereArgs);
    }

    /**
     * 刪除檢測名稱資訊
     */
    public boolean deleteRiverInfoById(String id) {
        String where = "id = ?";
        String[] whereArgs = { id };
        return this.delete(table, where, whereArgs);

    }
    /**
     * 刪除所有檢測名稱資訊
     */
    public boolean deleteAllRiverInfo() {
        // Empty where and no arguments; what gets removed is decided by SQLiteModal.delete.
        String where = "";
        String[] whereArgs = null;
        return this.delete(table, where, whereArgs);

    }
}
