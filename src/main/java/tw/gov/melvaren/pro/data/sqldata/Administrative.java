/*
 * Wraps the Administrative table, whose rows are keyed by atv_key, in Cursor queries and boolean
 * writes built on SQLiteModal's query, insert, update and delete helpers. Each instance opens its
 * connection in the constructor and is released with close(). The readers return Cursors that they
 * leave open for the caller to close. Inserts look the key up first, so a key that is already
 * stored is refused.
 */
package tw.gov.melvaren.pro.data.sqldata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.data.SQLiteModal;

public class Administrative extends SQLiteModal {
	
	public Administrative(Context context, boolean writable) {
		// The static table and VERSION fields are set when the class loads, so they can be passed
		// to super() here even though they are declared further down; open() then runs for every
		// new instance.
		super(context, table, context.getResources().getString(
				R.string.CreateTableAdministrativeSQL), VERSION, writable);
		open();
	}

	// 資料表名稱
	private static String table = "Administrative";

	// 資料庫版本
	private static int VERSION = 3;

	@Override
	public void close() {
		super.close();
	}


	// 取得所有資料
	public Cursor getAllAdministrative() {
		String[] columns = new String[] { "id", "atv_key", "atv_name" };

		String order = "atv_key ASC";
		Cursor result = query(table, columns, null, null, null, null, order);
		return result;
	}

	// 取得指定ID所有資料
	public Cursor getAdministrativeById(String key) {
		String[] columns = new String[] { "id", "atv_key", "atv_name" };
		String where = "atv_key = ?";
		String[] whereArgs = { key };
		String order = null;
		Cursor result = query(table, columns, where, whereArgs, null, null,
				order);
		return result;
	}

	public boolean insertAdministrative(int id, String key, String name) {
		// 檢查資料是否存在
		boolean result = true;
		Cursor data = getAdministrativeById(key);
		// A key that is already stored returns false and nothing is written; the lookup cursor is
		// closed on both paths before any insert.
		if (data.getCount() > 0) {
			result = false;
			data.close();
		} else {
			data.close();
			ContentValues values = new ContentValues();
			values.put("id", id);
			values.put("atv_key", key);
			values.put("atv_name", name);
			result = insert(table, values); // 新增一筆資料
		}

		return result;
	}

	public boolean updateAdministrative(String key, ContentValues value) {
		String where = "atv_key=?";
		String[] whereValue = { key };
		return update(table, value, where, whereValue);
	}

	public boolean deleteAdministrativeById(String key) {
		String where = "atv_key = ?";
		String[] whereValue = { key };
		return delete(table, where, whereValue);
	}

	public boolean deleteAllAdministrative() {
		String where = "";
		String[] whereValue = null;
		return delete(table, where, whereValue);
	}
}
