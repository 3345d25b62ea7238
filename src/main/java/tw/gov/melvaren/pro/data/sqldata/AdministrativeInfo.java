/*
 * Reads and writes the AdministrativeInfo table, whose rows carry id, fk_atv_key, name, type, co,
 * remark1, remark2 and sort. Every reader selects the same eight columns and differs only in its
 * filter, grouping and ordering. Filter values are bound through ? placeholders, while the
 * ordering and grouping column names arrive from the caller as plain text. The constructor opens
 * the connection, returned Cursors stay open for the caller, and inserts skip any id that is
 * already stored.
 */
package tw.gov.melvaren.pro.data.sqldata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.data.SQLiteModal;

public class AdministrativeInfo extends SQLiteModal{
	public static String TAG = AdministrativeInfo.class.getSimpleName();
	public AdministrativeInfo(Context context, boolean writable) {
		// Static fields are initialised when the class loads, so table and VERSION already hold
		// their values when this super() call reads them.
		super(context, table, context.getResources().getString(
				R.string.CreateTableAdministrativeInfoSQL), VERSION, writable);
		open();
	}

	// 資料表名稱
	private static String table = "AdministrativeInfo";

	// 資料庫版本
	private static int VERSION = 3;

	@Override
	public void close() {
		super.close();
	}

	// 取得所有資料
	public Cursor getAllAdministrativeInfo() {
		String[] columns = new String[] { "id", "fk_atv_key", "name", "type",
				"co", "remark1", "remark2", "sort" };

		String order = "id ASC";
		Cursor result = query(table, columns, null, null, null, null, order);
		return result;
	}

	// 取得指定ID所有資料
	public Cursor getAdministrativeInfoById(String id) {
		String[] columns = new String[] { "id", "fk_atv_key", "name", "type",
				"co", "remark1", "remark2", "sort" };
		String where = "id = ?";
		String[] whereArgs = { id };
		String order = null;
		Cursor result = query(table, columns, where, whereArgs, null, null,
				order);
		return result;
	}
	
	// 取得指定 type 所有資料(Group by)
	public Cursor getAdministrativeInfo_by_type(String type , String sort , String groupByColum) {
		String[] columns = new String[] { "id", "fk_atv_key", "name", "type",
				"co", "remark1", "remark2", "sort" };
		String where = " type = ? ";
		String[] whereArgs = { type };
		String groupBy = null;
		if(groupByColum.length() > 0 ){
			groupBy = groupByColum ;
		}
		String order = sort + " ASC";
		Cursor result = query(table, columns, where, whereArgs, groupBy, null,
				order);
		return result;
	}
	
	/**
	 * Both conditions must match, with fkAtvKey and type bound in that order; sort is a column
	 * name that gets " ASC" appended.
	 */
	public Cursor getAdministrativeInfo_by_fkAtvKey_and_type(String fkAtvKey , String type , String sort) {
		String[] columns = new String[] { "id", "fk_atv_key", "name", "type",
				"co", "remark1", "remark2", "sort" };
		String where = "fk_atv_key = ? and type = ? ";
		String[] whereArgs = { fkAtvKey , type };
		String groupBy = null;
		String order = sort + " ASC";
		Cursor result = query(table, columns, where, whereArgs, groupBy, null,
				order);
		return result;
	}
	
	/**
	 * Same shape as the fk_atv_key query, but it matches co together with type.
	 */
	public Cursor getAdministrativeInfo_by_co(String co , String type , String sort) {
		String[] columns = new String[] { "id", "fk_atv_key", "name", "type",
				"co", "remark1", "remark2", "sort" };
		String where = "co = ? and type = ? ";
		String[] whereArgs = { co , type };
		String groupBy = null;
		String order = sort + " ASC";
		Cursor result = query(table, columns, where, whereArgs, groupBy, null,
				order);
		return result;
	}

	/**
	 * Nothing in this class keeps names unique, so the returned cursor may hold several rows.
	 */
	public Cursor getAdministrativeInfo_by_name(String name) {
		String[] columns = new String[] { "id", "fk_atv_key", "name", "type",
				"co", "remark1", "remark2", "sort" };
		String where = "name = ?";
		String[] whereArgs = { name };
		String order = null;
		Cursor result = query(table, columns, where, whereArgs, null, null,
				order);
		return result;
	}

	public boolean insertAdministrativeInfo(int id, String fkAtvKey,
			String name, String type, String co, String remark1, String remark2, String sort) {
		// 檢查資料是否存在
		boolean result = false;
		// Duplicates are judged by id, which is passed as text to the id lookup; an id that is
		// already stored leaves result false and nothing is written.
		Cursor data = getAdministrativeInfoById(String.valueOf(id));
		try {
			if (data.getCount() > 0) {
				data.close();
			} else {
				data.close();
				ContentValues values = new ContentValues();
				values.put("id", id);
				values.put("fk_atv_key", fkAtvKey);
				values.put("name", name);
				values.put("type", type);
				values.put("co", co);
				values.put("remark1", remark1);
				values.put("remark2", remark2);
				values.put("sort", sort);
				result = insert(table, values); // 新增一筆資料
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

		return result;
	}

	public boolean updateAdministrativeInfo(String id, ContentValues value) {
		String where = "id=?";
		String[] whereValue = { id };
		return update(table, value, where, whereValue);
	}

	public boolean deleteAdministrativeInfoById(String id) {
		String where = "id = ?";
		String[] whereValue = { id };
		return delete(table, where, whereValue);
	}

	public boolean deleteAllAdministrativeInfo() {
		String where = "";
		String[] whereValue = null;
		return delete(table, where, whereValue);
	}
}
