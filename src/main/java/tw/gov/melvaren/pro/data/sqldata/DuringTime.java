/*
 * Keeps a DuringTime table of id and during_name strings. It offers a full read, a read by id, an
 * insert that refuses an existing id, and update and delete by id. The constructor opens the
 * connection; callers close the Cursors it returns, and close the instance with close().
 */
package tw.gov.melvaren.pro.data.sqldata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.data.SQLiteModal;

public class DuringTime extends SQLiteModal {

	public DuringTime(Context context, boolean writable) {
		super(context, table, context.getResources().getString(
				R.string.CreateTableDuringTimeSQL), VERSION, writable);
		open();
	}

	// 資料表名稱
	private static String table = "DuringTime";

	// 資料庫版本
	private static int VERSION = 3;

	@Override
	public void close() {
		super.close();
	}

	// 取得所有資料
	public Cursor getAllDuringTime() {
		String[] columns = new String[] { "id", "during_name" };
		// No ordering is requested, so the full read returns rows in whatever order SQLite
		// produces.
		String order = null;
		Cursor result = query(table, columns, null, null, null, null, order);
		return result;
	}

	// 取得指定ID所有資料
	public Cursor getDuringTimeById(String id) {
		String[] columns = new String[] { "id", "during_name" };
		String where = "id = ?";
		String[] whereArgs = { id };
		String order = null;
		Cursor result = query(table, columns, where, whereArgs, null, null,
				order);
		return result;
	}

	public boolean insertDuringTime(String id, String duringTimeName) {
		// 檢查資料是否存在
		boolean result = true;
		Cursor data = getDuringTimeById(id);
		// An id that is already present returns false without writing; the lookup cursor is closed
		// before the insert.
		if (data.getCount() > 0) {
			result = false;
			data.close();
		} else {
			data.close();
			ContentValues values = new ContentValues();
			values.put("id", id);
			values.put("during_name", duringTimeName);
			result = insert(table, values); // 新增一筆資料
		}

		return result;
	}

	public boolean updateDuringTime(String id, ContentValues value) {
		String where = "id = ? ";
		String[] whereValue = { id };
		return update(table, value, where, whereValue);
	}

	public boolean deleteDuringTime(String id) {
		String where = "id = ?";
		String[] whereValue = { id };
		return delete(table, where, whereValue);
	}

	public boolean deleteAllDuringTime() {
		// The where text is empty and no arguments are passed, unlike deleteDuringTime, which
		// binds a single id.
		String where = "";
		String[] whereValue = null;
		return delete(table, where, whereValue);
	}
}
