/*
 * Wraps one SQLite table of inspection records on top of SQLiteModal. The constructor passes the
 * table name, the create statement read from string resources and a schema version to the
 * superclass, then opens the connection. Reads go through the inherited query and return open
 * Cursors over one fixed column list: all rows, rows matching one or two column/value pairs, or
 * rows matching an id. getCount is the only reader that closes its own cursor. Writes build a
 * ContentValues row from loose Strings and insert it through db to get a long back, while updates
 * and deletes by id use the inherited helpers.
 */
package tw.gov.melvaren.pro.data.sqldata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.data.SQLiteModal;

/**
 * Declares no instance fields of its own, so one instance can serve any number of reads and writes
 * between construction and close.
 */
public class HSSplashWallInspectRecord extends SQLiteModal {

    /**
     * Used only as the log tag in get2FieldData.
     */
    private final static String TAG = SurveyProjRecord.class.getSimpleName();
    /**
     * One table name, used by every query, insert, update and delete here and passed to the
     * superclass.
     */
    private static String table = "HSSplashWallInspectRecord";
    /**
     * Schema version handed to the superclass together with the create statement from resources.
     */
    private static int VERSION = 3;

    /**
     * context supplies the create-table SQL from string resources, so it must be non-null;
     * writable is passed to the superclass unchanged.
     */
    public HSSplashWallInspectRecord(Context context, boolean writable) {
        super(context, table, context.getResources().getString(R.string.CreateTableHSSplashWallInspectRecordSQL), VERSION, writable);
        // The constructor always calls open(), so an instance is usable
        // right after construction and should be closed by its owner.
        open();
    }

    /**
     * Adds nothing to the inherited close. Callers still close the Cursors they got from the get
     * methods themselves.
     */
    public void close() {
        super.close();
    }

    /**
     * Counts rows by selecting only the id column with no filter and reading the cursor's row
     * count. The cursor is closed before returning, and an empty table gives 0.
     */
    public int getCount() {
        final String[] columns = new String[]{"id"};
        Cursor c = query(table, columns, null, null, null, null, null);
        int row = c.getCount();
        c.close();
        return row;
    }

    /**
     * Returns all rows with the full column list and passes orderBy through as the ordering text,
     * for example "inspectDateTime DESC". The caller owns the Cursor and must close it.
     */
    public Cursor getData(String orderBy) {
        // The same list appears in all four readers. Keep the lists in step with each other and
        // with the keys in insertData, or cursors from different methods will differ in shape;
        // note the spelling apperanceMessge.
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
     * The field argument is a column name joined straight into the WHERE text; only fieldvalue is
     * bound as an argument, so field must be a real column name.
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
        // For example, field "isUpload" with fieldvalue "0" gives the selection "isUpload= ?" with
        // the argument "0".
        final String selection = field + "= ?";
        // One value is bound for the single ? placeholder.
        final String[] selectionArgs = new String[]{fieldvalue};
        return query(table, columns, selection, selectionArgs, null, null, orderBy);
    }

    /**
     * Both pairs are joined with AND, so a row must match both. As in get1FieldData, only the
     * values are bound. For example, field projectID with P1 and field2 isUpload with 0 give
     * "projectID=?  AND isUpload=?" with the arguments P1 and 0.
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
        final String selection = field + "=?  AND " + field2 + "=?";
        // On every call, both values and the built selection are written to the log at error level
        // before the query runs.
        Log.e(TAG, "fieldvalue = " + fieldvalue);
        Log.e(TAG, "fieldvalue2 = " + fieldvalue2);
        Log.e(TAG, "selection = " + selection);
        // The order must follow the ? marks: fieldvalue belongs to field and fieldvalue2 to
        // field2.
        final String[] selectionArgs = new String[]{fieldvalue, fieldvalue2};
        return query(table, columns, selection, selectionArgs, null, null, orderBy);
    }

    /**
     * Filters on id with the value bound as a parameter and no ordering. The Cursor is empty when
     * no row has that id.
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
        // The id is bound as text, so callers pass it as a String such as "12".
        final String[] selectionArgs = new String[]{id};
        return query(table, columns, "id = ?", selectionArgs, null, null, null);
    }


    /**
     * Takes one String per column in the order of the column list minus id, and returns the long
     * from insertGetID. A null argument is put into the row as null.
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
        // No id is put, so the new row's id is left to the table definition rather than the
        // caller.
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
        // The parameter apperanceMessage is stored under the key apperanceMessge, the spelling
        // every column list here uses.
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

        // Returns insertGetID's long, not the boolean the inherited insert gives in the other
        // record classes.
        return insertGetID(table, cv);
    }

    /**
     * Calls the inherited db field directly instead of the insert helper, whose result is a
     * boolean in ImageLocationRecord and MenuButton, so the caller gets db.insert's long. The
     * table parameter shadows the static field; insertData passes the static one.
     */
    private long insertGetID(final String table, final ContentValues cv) {
        return db.insert(table, null, cv);
    }

    /**
     * The caller builds cv with column names as keys, spelled as in the column lists. The row is
     * chosen by its bound id, and the boolean comes from the inherited update.
     */
    public boolean updateDataByID(final String id, final ContentValues cv) {
        final String where = "id=?";
        final String[] whereArgs = new String[]{id};
        return update(table, cv, where, whereArgs);
    }

    /**
     * Removes the row whose id equals the bound value and returns the inherited delete's result.
     */
    public boolean deleteData(final String id) {
        final String where = "id = ?";
        final String[] whereArgs = new String[]{id};
        return delete(table, where, whereArgs);
    }

    /**
     * Passes an empty where text and null arguments, so no id or column filter is applied here.
     */
    public boolean deleteAllData() {
        final String where = "";
        final String[] whereArgs = null;
        return delete(table, where, whereArgs);
    }
}
