/*
 * Gives read and write access to one SQLite table of inspection records through the inherited
 * SQLiteModal helpers. Construction reads the create statement from resources, hands it to the
 * superclass with the table name and version, and opens the connection. Every reader except
 * getCount returns an open Cursor over the same column list, selected by nothing, one or two
 * column/value pairs, or id. Inserts take one String per column and return a long from db.insert.
 * Updates and deletes address a row by its id.
 */
package tw.gov.melvaren.pro.data.sqldata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.data.SQLiteModal;

/**
 * Has no instance fields of its own, and all state beyond the inherited connection is in the
 * static fields below.
 */
public class HSWaterGateInspectRecord extends SQLiteModal {

    /**
     * The log tag used by get2FieldData.
     */
    private final static String TAG = SurveyProjRecord.class.getSimpleName();
    /**
     * Name of the single table that every method here reads or writes.
     */
    private static String table = "HSWaterGateInspectRecord";
    /**
     * Passed to the superclass alongside the create statement.
     */
    private static int VERSION = 3;

    /**
     * A null context fails at getResources before the superclass runs; writable is forwarded as
     * given.
     */
    public HSWaterGateInspectRecord(Context context, boolean writable) {
        super(context, table, context.getResources().getString(R.string.CreateTableHSWaterGateInspectRecordSQL), VERSION, writable);
        // open() always runs, so the owner must call close().
        open();
    }

    /**
     * Just delegates to the superclass close. Cursors returned earlier are the caller's to close.
     */
    public void close() {
        super.close();
    }

    /**
     * Selects only id with no filter, takes the row count, and closes the cursor before returning;
     * an empty table yields 0.
     */
    public int getCount() {
        final String[] columns = new String[]{"id"};
        Cursor c = query(table, columns, null, null, null, null, null);
        int row = c.getCount();
        c.close();
        return row;
    }

    /**
     * Unfiltered read of every row. orderBy goes through as the ordering text, and null leaves the
     * order unset. The returned Cursor must be closed by the caller.
     */
    public Cursor getData(String orderBy) {
        // This list is repeated in get1FieldData, get2FieldData and getDataByID, and every name
        // except id matches a key in insertData. A column added here must be added in all of them.
        final String[] columns = new String[]{"id", "userAccount", "userName", "lat", "lng", "projectID",
                "projectName", "maintainType", "ppID", "unitNumber", "pumpType", "inspectDateTime",
                "photoUrl", "msg1", "msg2", "msg3", "msg4", "msg5", "msg6", "isUpload", "testRunResult",
                "testRunMessage", "diselAmount", "diselMessage", "batteryResult",
                "batteryMessage", "apperanceResult", "apperanceMessge", "tr1", "tr2", "tr3", "tr4", "tr5", "tr6", "tr7", "tr8", "tr9", "tr10",
                "mtn11", "mtn12_1", "mtn12_2", "mtn13", "mtn14", "mtn15", "mtn16",
                "recDate", "recClose", "recStart", "recStatus",
                "comment", "other",
                "mtn1", "mtn2", "mtn3", "mtn4", "mtn5", "isPumpWater",
                "item1", "item2", "item3", "item4", "item5", "item6",
                "problemDescription", "improvement"};
        return query(table, columns, null, null, null, null, orderBy);
    }

    /**
     * field is put into the SQL as a column name; only fieldvalue is a bound parameter.
     */
    public Cursor get1FieldData(final String orderBy, final String field, final String fieldvalue) {
        final String[] columns = new String[]{"id", "userAccount", "userName", "lat", "lng", "projectID",
                "projectName", "maintainType", "ppID", "unitNumber", "pumpType", "inspectDateTime",
                "photoUrl", "msg1", "msg2", "msg3", "msg4", "msg5", "msg6", "isUpload", "testRunResult",
                "testRunMessage", "diselAmount", "diselMessage", "batteryResult",
                "batteryMessage", "apperanceResult", "apperanceMessge", "tr1", "tr2", "tr3", "tr4", "tr5", "tr6", "tr7", "tr8", "tr9", "tr10",
                "mtn11", "mtn12_1", "mtn12_2", "mtn13", "mtn14", "mtn15", "mtn16",
                "recDate", "recClose", "recStart", "recStatus",
                "comment", "other",
                "mtn1", "mtn2", "mtn3", "mtn4", "mtn5", "isPumpWater",
                "item1", "item2", "item3", "item4", "item5", "item6",
                "problemDescription", "improvement"};
        // For example, field projectID and fieldvalue P7 give "projectID= ?" with P7 bound.
        final String selection = field + "= ?";
        final String[] selectionArgs = new String[]{fieldvalue};
        return query(table, columns, selection, selectionArgs, null, null, orderBy);
    }

    /**
     * Matches rows on two column/value pairs joined by AND. Both field names go into the SQL text,
     * and only the two values are bound.
     */
    public Cursor get2FieldData(final String orderBy, final String field, final String fieldvalue, String field2, String fieldvalue2) {
        final String[] columns = new String[]{"id", "userAccount", "userName", "lat", "lng", "projectID",
                "projectName", "maintainType", "ppID", "unitNumber", "pumpType", "inspectDateTime",
                "photoUrl", "msg1", "msg2", "msg3", "msg4", "msg5", "msg6", "isUpload", "testRunResult",
                "testRunMessage", "diselAmount", "diselMessage", "batteryResult",
                "batteryMessage", "apperanceResult", "apperanceMessge", "tr1", "tr2", "tr3", "tr4", "tr5", "tr6", "tr7", "tr8", "tr9", "tr10",
                "mtn11", "mtn12_1", "mtn12_2", "mtn13", "mtn14", "mtn15", "mtn16",
                "recDate", "recClose", "recStart", "recStatus",
                "comment", "other",
                "mtn1", "mtn2", "mtn3", "mtn4", "mtn5", "isPumpWater",
                "item1", "item2", "item3", "item4", "item5", "item6",
                "problemDescription", "improvement"};
        // With field isUpload and field2 projectID this gives "isUpload=?  AND projectID=?", and
        // the two values fill the marks in that order.
        final String selection = field + "=?  AND " + field2 + "=?";
        // Each call logs the two values and the selection at error level under TAG before
        // querying.
        Log.e(TAG, "fieldvalue = " + fieldvalue);
        Log.e(TAG, "fieldvalue2 = " + fieldvalue2);
        Log.e(TAG, "selection = " + selection);
        // The array order has to follow the ? order in selection.
        final String[] selectionArgs = new String[]{fieldvalue, fieldvalue2};
        return query(table, columns, selection, selectionArgs, null, null, orderBy);
    }

    /**
     * Binds the id as text in "id = ?" and sets no ordering. An id with no row gives an empty
     * Cursor.
     */
    public Cursor getDataByID(final String id) {
        final String[] columns = new String[]{"id", "userAccount", "userName", "lat", "lng", "projectID",
                "projectName", "maintainType", "ppID", "unitNumber", "pumpType", "inspectDateTime",
                "photoUrl", "msg1", "msg2", "msg3", "msg4", "msg5", "msg6", "isUpload", "testRunResult",
                "testRunMessage", "diselAmount", "diselMessage", "batteryResult",
                "batteryMessage", "apperanceResult", "apperanceMessge", "tr1", "tr2", "tr3", "tr4", "tr5", "tr6", "tr7", "tr8", "tr9", "tr10",
                "mtn11", "mtn12_1", "mtn12_2", "mtn13", "mtn14", "mtn15", "mtn16",
                "recDate", "recClose", "recStart", "recStatus",
                "comment", "other",
                "mtn1", "mtn2", "mtn3", "mtn4", "mtn5", "isPumpWater",
                "item1", "item2", "item3", "item4", "item5", "item6",
                "problemDescription", "improvement"};
        final String[] selectionArgs = new String[]{id};
        return query(table, columns, "id = ?", selectionArgs, null, null, null);
    }


    /**
     * One String per column, in column-list order without id. The returned long comes from
     * insertGetID.
     */
    public long insertData(final String userAccount, final String userName, final String lat, final String lng, final String projectID,
                           final String projectName, final String maintainType, final String ppID, final String unitNumber, final String pumpType, final String inspectDateTime,
                           final String photoUrl, final String msg1, final String msg2, final String msg3, final String msg4, final String msg5, final String msg6, final String isUpload,
                           final String testRunResult, final String testRunMessage, final String diselAmount, final String diselMessage, final String batteryResult, final String batteryMessage,
                           final String apperanceResult, final String apperanceMessage,
                           final String tr1, final String tr2, final String tr3, final String tr4, final String tr5, final String tr6, final String tr7, final String tr8, final String tr9, final String tr10,
                           final String mtn11, final String mtn12_1, final String mtn12_2, final String mtn13, final String mtn14, final String mtn15, final String mtn16,
                           final String recDate, final String recClose, final String recStart, final String recStatus,
                           final String comment, final String other,
                           final String mtn1, final String mtn2, final String mtn3, final String mtn4, final String mtn5, final String isPumpWater,
                           final String item1, final String item2, final String item3, final String item4, final String item5, final String item6, final String problemDescription, final String improvement) {
        // id is never put, so its value for the new row comes from the table definition.
        ContentValues cv = new ContentValues();
        cv.put("userAccount", userAccount);
        cv.put("userName", userName);
        cv.put("lat", lat);
        cv.put("lng", lng);
        cv.put("projectID", projectID);
        cv.put("projectName", projectName);
        cv.put("maintainType", maintainType);
        cv.put("ppID", ppID);
        cv.put("unitNumber", unitNumber);
        cv.put("pumpType", pumpType);

        cv.put("inspectDateTime", inspectDateTime);
        cv.put("photoUrl", photoUrl);
        cv.put("msg1", msg1);
        cv.put("msg2", msg2);
        cv.put("msg3", msg3);
        cv.put("msg4", msg4);
        cv.put("msg5", msg5);
        cv.put("msg6", msg6);
        cv.put("isUpload", isUpload);
        cv.put("testRunResult", testRunResult);
        cv.put("testRunMessage", testRunMessage);

        cv.put("diselAmount", diselAmount);
        cv.put("diselMessage", diselMessage);
        cv.put("batteryResult", batteryResult);
        cv.put("batteryMessage", batteryMessage);
        cv.put("apperanceResult", apperanceResult);
        // The argument apperanceMessage lands in the column apperanceMessge, as spelled in the
        // readers' column lists.
        cv.put("apperanceMessge", apperanceMessage);

        cv.put("tr1", tr1);
        cv.put("tr2", tr2);
        cv.put("tr3", tr3);
        cv.put("tr4", tr4);
        cv.put("tr5", tr5);
        cv.put("tr6", tr6);
        cv.put("tr7", tr7);
        cv.put("tr8", tr8);
        cv.put("tr9", tr9);
        cv.put("tr10", tr10);

        cv.put("mtn11", mtn11);
        cv.put("mtn12_1", mtn12_1);
        cv.put("mtn12_2", mtn12_2);
        cv.put("mtn13", mtn13);
        cv.put("mtn14", mtn14);
        cv.put("mtn15", mtn15);
        cv.put("mtn16", mtn16);

        cv.put("recDate", recDate);
        cv.put("recClose", recClose);
        cv.put("recStart", recStart);
        cv.put("recStatus", recStatus);
        cv.put("comment", comment);
        cv.put("other", other);

        cv.put("mtn1", mtn1);
        cv.put("mtn2", mtn2);
        cv.put("mtn3", mtn3);
        cv.put("mtn4", mtn4);
        cv.put("mtn5", mtn5);

        cv.put("isPumpWater", isPumpWater);
        cv.put("item1", item1);
        cv.put("item2", item2);
        cv.put("item3", item3);
        cv.put("item4", item4);
        cv.put("item5", item5);
        cv.put("item6", item6);

        cv.put("problemDescription", problemDescription);
        cv.put("improvement", improvement);

        // The long from insertGetID is handed back unchanged.
        return insertGetID(table, cv);
    }

    /**
     * Uses the inherited db directly rather than the insert helper, which yields a boolean in
     * ImageLocationRecord and MenuButton, so the caller can receive db.insert's long.
     */
    private long insertGetID(final String table, final ContentValues cv) {
        return db.insert(table, null, cv);
    }

    /**
     * cv keys must be column names as spelled in the lists. Rows are picked by the bound id, and
     * the result is the inherited update's boolean.
     */
    public boolean updateDataByID(final String id, final ContentValues cv) {
        final String where = "id=?";
        final String[] whereArgs = new String[]{id};
        return update(table, cv, where, whereArgs);
    }

    /**
     * Deletes by bound id and returns the inherited delete's boolean.
     */
    public boolean deleteData(final String id) {
        final String where = "id = ?";
        final String[] whereArgs = new String[]{id};
        return delete(table, where, whereArgs);
    }

    /**
     * The empty where text and null arguments give the inherited delete no row filter.
     */
    public boolean deleteAllData() {
        final String where = "";
        final String[] whereArgs = null;
        return delete(table, where, whereArgs);
    }
}
