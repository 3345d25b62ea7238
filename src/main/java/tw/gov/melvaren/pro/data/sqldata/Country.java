/*
 * Holds a two-column Country table of coun_id and coun_name, with a full read, a read by coun_id,
 * an insert that checks for duplicates, and update and delete by coun_id, all passed through
 * SQLiteModal's helpers. The constructor opens the connection before any other call, and the
 * Cursors it returns are left for the caller to close.
 */
package tw.gov.melvaren.pro.data.sqldata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.data.SQLiteModal;

public class Country extends SQLiteModal {
	
	public Country(Context context, boolean writable) {
		// table and VERSION are static, so they are already initialised when super() reads them,
		// even though they are declared below the constructor.
		super(context, table, context.getResources().getString(
				R.string.CreateTableCountrySQL), VERSION, writable);
		open();
	}

	// 資料表名稱
	private static String table = "Country";

	// 資料庫版本
	private static int VERSION = 3;

	@Override
	public void close() {
		super.close();
	}


	// 取得所有資料
	public Cursor getAllCountry() {
		String[] columns = new String[] { "coun_id", "coun_name" };

		String order = "coun_id ASC";
		Cursor result = query(table, columns, null, null, null, null, order);
		return result;
	}

	// 取得指定ID所有資料
	public Cursor getCountryById(String coun_id) {
		String[] columns = new String[] { "coun_id", "coun_name" };
		String where = "coun_id = ?";
		String[] whereArgs = { coun_id };
		String order = null;
		Cursor result = query(table, columns, where, whereArgs, null, null,
				order);
		return result;
	}

	public boolean insertCountry(String coun_id, String coun_name) {
		// 檢查資料是否存在
		boolean result = true;
		Cursor data = getCountryById(coun_id);
		// A coun_id that is already stored gives false with no insert; otherwise the result is
		// whatever insert reports.
		if (data.getCount() > 0) {
			result = false;
			data.close();
		} else {
			data.close();
			ContentValues values = new ContentValues();
			values.put("coun_id", coun_id);
			values.put("coun_name", coun_name);
			result = insert(table, values); // 新增一筆資料
		}

		return result;
	}

	public boolean updateCountry(String coun_id, ContentValues value) {
		String where = "coun_id=?";
		String[] whereValue = { coun_id };
		return update(table, value, where, whereValue);
	}

	public boolean deleteCountryById(String coun_id) {
		String where = "coun_id = ?";
		String[] whereValue = { coun_id };
		return delete(table, where, whereValue);
	}
}
