/*
 * Stores inspection records in the HSDetentionpondInspectRecord table. Each row holds userAccount
 * and userName, a lat and lng position, project and pump identifiers, inspectDateTime, photoUrl
 * and many further columns, all passed as strings. Four readers return Cursors over the same
 * 65-column list: one with no filter, one filtered by a caller-named column, one by two
 * caller-named columns, and one by id. insertData writes one row and returns the new row id
 * instead of a boolean. The constructor opens the connection, and returned Cursors are left open
 * for the caller.
 */
package tw.gov.melvaren.pro.data.sqldata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.data.SQLiteModal;

public class HSDetentionpondInspectRecord extends SQLiteModal {
	private static final String TAG = SurveyProjRecord.class.getSimpleName();
	public HSDetentionpondInspectRecord(Context context, boolean writable) {
		// table and VERSION are static, so they already hold their values when super() reads them,
		// even though they are declared below.
		super(context, table, context.getResources().getString(
				R.string.CreateTableHSDetentionpondInspectRecordSQL), VERSION, writable);
		open();
	}

	// 資料表名稱
	private static String table = "HSDetentionpondInspectRecord";
	// 資料庫版本
	private static int VERSION = 3;
	@Override
	public void close() {
		super.close();
	}

	/**
	 * Counts rows by selecting only id from every row with no filter, then closes its own cursor
	 * so nothing stays open; an empty table gives 0.
	 */
	public int getCount() {
		String[] columns = new String[] { "id" };
		String order = null;
		Cursor result = query(table, columns, null, null, null, null, order);
		int count = result.getCount();
		result.close();
		return count;
	}

	/**
	 * order is raw ORDER BY text, for example "id DESC", or null for no ordering; no filter is
	 * applied, so every record comes back.
	 */
	public Cursor getData(String order) {
		Cursor result = null ;
		// The same column list appears in every reader. A column added to the table must be added
		// to all four lists to be read, and to insertData to be written.
		String[] columns = new String[] {
				"id",
				"userAccount",
				"userName",
				"lat",
				"lng",
				"projectID",
				"projectName",
				"maintainType",
				"ppID",
				"unitNumber",
				"pumpType",
				"inspectDateTime",
				"photoUrl",
				"msg1",
				"msg2",
				"msg3",
				"msg4",
				"msg5",
				"msg6",
				"isUpload",

				"testRunResult",
				"testRunMessage",
				"diselAmount",
				"diselMessage",
				"batteryResult",
				"batteryMessage",
				"apperanceResult",
				"apperanceMessge",
				"tr1",
				"tr2",
				"tr3",
				"tr4",
				"tr5",
				"tr6",
				"tr7",
				"tr8",
				"tr9",
				"tr10",
				"mtn11",
				"mtn12_1",
				"mtn12_2",
				"mtn13",
				"mtn14",
				"mtn15",
				"mtn16",
				"recDate",
				"recClose",
				"recStart",
				"recStatus",
				"comment",
				"other",
				"mtn1",
				"mtn2",
				"mtn3",
				"mtn4",
				"mtn5",
				"isPumpWater",
				"item1",
				"item2",
				"item3",
				"item4",
				"item5",
				"item6",
				"problemDescription",
				"improvement"
		};
		result = query(table, columns, null, null, null, null, order);
		return result;
	}

	public Cursor get1FieldData(String order, String field, String fieldvalue) {
		Cursor result = null ;
		String[] columns = new String[] {
				"id",
				"userAccount",
				"userName",
				"lat",
				"lng",
				"projectID",
				"projectName",
				"maintainType",
				"ppID",
				"unitNumber",
				"pumpType",
				"inspectDateTime",
				"photoUrl",
				"msg1",
				"msg2",
				"msg3",
				"msg4",
				"msg5",
				"msg6",
				"isUpload",

				"testRunResult",
				"testRunMessage",
				"diselAmount",
				"diselMessage",
				"batteryResult",
				"batteryMessage",
				"apperanceResult",
				"apperanceMessge",
				"tr1",
				"tr2",
				"tr3",
				"tr4",
				"tr5",
				"tr6",
				"tr7",
				"tr8",
				"tr9",
				"tr10",
				"mtn11",
				"mtn12_1",
				"mtn12_2",
				"mtn13",
				"mtn14",
				"mtn15",
				"mtn16",
				"recDate",
				"recClose",
				"recStart",
				"recStatus",
				"comment",
				"other",
				"mtn1",
				"mtn2",
				"mtn3",
				"mtn4",
				"mtn5",
				"isPumpWater",
				"item1",
				"item2",
				"item3",
				"item4",
				"item5",
				"item6",
				"problemDescription",
				"improvement"
		};
		// field is pasted into the selection as a column name, while fieldvalue is bound to the
		// placeholder; field "projectID" gives the selection "projectID= ?".
		String where = field + "= ?";
		String[] whereArgs = { fieldvalue };
		result = query(table, columns, where, whereArgs, null, null, order);
		return result;
	}


	public Cursor get2FieldData(String order, String field, String fieldvalue , String field2, String fieldvalue2) {
		Cursor result = null ;
		String[] columns = new String[] {
				"id",
				"userAccount",
				"userName",
				"lat",
				"lng",
				"projectID",
				"projectName",
				"maintainType",
				"ppID",
				"unitNumber",
				"pumpType",
				"inspectDateTime",
				"photoUrl",
				"msg1",
				"msg2",
				"msg3",
				"msg4",
				"msg5",
				"msg6",
				"isUpload",

				"testRunResult",
				"testRunMessage",
				"diselAmount",
				"diselMessage",
				"batteryResult",
				"batteryMessage",
				"apperanceResult",
				"apperanceMessge",
				"tr1",
				"tr2",
				"tr3",
				"tr4",
				"tr5",
				"tr6",
				"tr7",
				"tr8",
				"tr9",
				"tr10",
				"mtn11",
				"mtn12_1",
				"mtn12_2",
				"mtn13",
				"mtn14",
				"mtn15",
				"mtn16",
				"recDate",
				"recClose",
				"recStart",
				"recStatus",
				"comment",
				"other",
				"mtn1",
				"mtn2",
				"mtn3",
				"mtn4",
				"mtn5",
				"isPumpWater",
				"item1",
				"item2",
				"item3",
				"item4",
				"item5",
				"item6",
				"problemDescription",
				"improvement"
		};
		// Both conditions must hold. For field "ppID" and field2 "isUpload", the selection reads
		// "ppID=?  AND isUpload=?", and fieldvalue and fieldvalue2 bind in that order.
		String where = field + "=?  AND " + field2 + "=?";
		// The two values and the built selection are written to the log at error level on every
		// call.
		Log.e(TAG , "fieldvalue = " + fieldvalue);
		Log.e(TAG , "fieldvalue2 = " + fieldvalue2);
		Log.e(TAG , "selection = " + where);
		String[] whereArgs = { fieldvalue, fieldvalue2 };
		result = query(table, columns, where, whereArgs, null, null, order);
		return result;
	}

	public Cursor getDataByID(String id) {
		Cursor result = null ;
		String[] columns = new String[] {
				"id",
				"userAccount",
				"userName",
				"lat",
				"lng",
				"projectID",
				"projectName",
				"maintainType",
				"ppID",
				"unitNumber",
				"pumpType",
				"inspectDateTime",
				"photoUrl",
				"msg1",
				"msg2",
				"msg3",
				"msg4",
				"msg5",
				"msg6",
				"isUpload",

				"testRunResult",
				"testRunMessage",
				"diselAmount",
				"diselMessage",
				"batteryResult",
				"batteryMessage",
				"apperanceResult",
				"apperanceMessge",
				"tr1",
				"tr2",
				"tr3",
				"tr4",
				"tr5",
				"tr6",
				"tr7",
				"tr8",
				"tr9",
				"tr10",
				"mtn11",
				"mtn12_1",
				"mtn12_2",
				"mtn13",
				"mtn14",
				"mtn15",
				"mtn16",
				"recDate",
				"recClose",
				"recStart",
				"recStatus",
				"comment",
				"other",
				"mtn1",
				"mtn2",
				"mtn3",
				"mtn4",
				"mtn5",
				"isPumpWater",
				"item1",
				"item2",
				"item3",
				"item4",
				"item5",
				"item6",
				"problemDescription",
				"improvement"
		};
		// id is bound as text, and the cursor is empty when no row matches.
		String where = "id = ?";
		String[] whereArgs = { id };
		String order = null;
		result = query(table, columns, where, whereArgs, null, null,
				order);
		return result;
	}

	/**
	 * Takes every column except id as a string, in the same order as the readers' column list, and
	 * writes them as one row. id is not put here, so its value comes from the table's own
	 * definition in the create SQL.
	 */
	public long insertData(
			String    userAccount      ,
			String    userName         ,
			String    lat              ,
			String    lng              ,
			String    projectID        ,
			String    projectName      ,
			String    maintainType     ,
			String    ppID             ,
			String    unitNumber       ,
			String    pumpType         ,
			String    inspectDateTime  ,
			String    photoUrl         ,
			String    msg1             ,
			String    msg2             ,
			String    msg3             ,
			String    msg4             ,
			String    msg5             ,
			String    msg6             ,
			String    isUpload         ,
			String    testRunResult    ,
			String    testRunMessage   ,
			String    diselAmount      ,
			String    diselMessage     ,
			String    batteryResult    ,
			String    batteryMessage   ,
			String    apperanceResult  ,
			String    apperanceMessge  ,
			String    tr1              ,
			String    tr2              ,
			String    tr3              ,
			String    tr4              ,
			String    tr5              ,
			String    tr6              ,
			String    tr7              ,
			String    tr8              ,
			String    tr9              ,
			String    tr10             ,
			String    mtn11            ,
			String    mtn12_1          ,
			String    mtn12_2          ,
			String    mtn13            ,
			String    mtn14            ,
			String    mtn15            ,
			String    mtn16            ,
			String    recDate          ,
			String    recClose         ,
			String    recStart         ,
			String    recStatus        ,
			String    comment          ,
			String    other            ,
			String    mtn1             ,
			String    mtn2             ,
			String    mtn3             ,
			String    mtn4             ,
			String    mtn5             ,
			String    isPumpWater      ,
			String    item1            ,
			String    item2            ,
			String    item3            ,
			String    item4            ,
			String    item5            ,
			String    item6            ,
			String    problemDescription   ,
			String    improvement
	) {
		long result = 0;
		ContentValues values = new ContentValues();
		values.put("userAccount", userAccount);
		values.put("userName", userName);
		values.put("lat", lat);
		values.put("lng", lng);
		values.put("projectID", projectID);
		values.put("projectName", projectName);
		values.put("maintainType", maintainType);
		values.put("ppID", ppID);
		values.put("unitNumber", unitNumber);
		values.put("pumpType", pumpType);
		values.put("inspectDateTime", inspectDateTime);
		values.put("photoUrl", photoUrl);
		values.put("msg1", msg1);
		values.put("msg2", msg2);
		values.put("msg3", msg3);
		values.put("msg4", msg4);
		values.put("msg5", msg5);
		values.put("msg6", msg6);
		values.put("isUpload", isUpload);
		values.put("testRunResult", testRunResult);
		values.put("testRunMessage", testRunMessage);
		values.put("diselAmount", diselAmount);
		values.put("diselMessage", diselMessage);
		values.put("batteryResult", batteryResult);
		values.put("batteryMessage", batteryMessage);
		values.put("apperanceResult", apperanceResult);
		values.put("apperanceMessge", apperanceMessge);
		values.put("tr1", tr1);
		values.put("tr2", tr2);
		values.put("tr3", tr3);
		values.put("tr4", tr4);
		values.put("tr5", tr5);
		values.put("tr6", tr6);
		values.put("tr7", tr7);
		values.put("tr8", tr8);
		values.put("tr9", tr9);
		values.put("tr10", tr10);
		values.put("mtn11", mtn11);
		values.put("mtn12_1", mtn12_1);
		values.put("mtn12_2", mtn12_2);
		values.put("mtn13", mtn13);
		values.put("mtn14", mtn14);
		values.put("mtn15", mtn15);
		values.put("mtn16", mtn16);
		values.put("recDate", recDate);
		values.put("recClose", recClose);
		values.put("recStart", recStart);
		values.put("recStatus", recStatus);
		values.put("comment", comment);
		values.put("other", other);
		values.put("mtn1", mtn1);
		values.put("mtn2", mtn2);
		values.put("mtn3", mtn3);
		values.put("mtn4", mtn4);
		values.put("mtn5", mtn5);
		values.put("isPumpWater", isPumpWater);
		values.put("item1", item1);
		values.put("item2", item2);
		values.put("item3", item3);
		values.put("item4", item4);
		values.put("item5", item5);
		values.put("item6", item6);
		values.put("problemDescription", problemDescription);
		values.put("improvement", improvement);
		// Goes straight to db rather than through SQLiteModal's boolean insert, so the number that
		// db.insert returns can be handed back to the caller.
		result = insertGetID(table, values); // 新增一筆資料

		return result;
	}

	// 新增資料並回傳新列的 ID，失敗時為 -1
	private long insertGetID(String table, ContentValues values) {
		long i = db.insert(table, null, values);
		return i;
	}

	/**
	 * value holds only the columns to change, named as in the reader list; columns that are not in
	 * it keep their stored values.
	 */
	public boolean updateDataByID(String id, ContentValues value) {
		String where = "id=?";
		String[] whereValue = { id };
		return update(table, value, where, whereValue);
	}

	/**
	 * Removes only the row whose id matches the given text; the boolean comes from the SQLiteModal
	 * delete helper.
	 */
	public boolean deleteData(String id) {
		String where = "id = ?";
		String[] whereValue = { id };
		return delete(table, where, whereValue);
	}

	public boolean deleteAllData() {
		// The where text is empty and no arguments are passed, unlike deleteData, which binds one
		// id.
		String where = "";
		String[] whereValue = null;
		return delete(table, where, whereValue);
	}

}
