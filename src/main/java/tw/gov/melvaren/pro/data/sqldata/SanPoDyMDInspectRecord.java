/*
 * Persists wide inspection records in the SanPoDyMDInspectRecord table through SQLiteModal's
 * helpers: location, project, unit, and many numbered result and message fields. The constructor
 * opens the database at once. Reads return Cursors for the caller to close, except getCount, which
 * closes its own. All four readers select the same 63 columns, and insertData writes the other 62
 * by name and returns the new row id from db.insert. Updates and deletes go by id.
 */
package tw.gov.melvaren.pro.data.sqldata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.data.SQLiteModal;

public class SanPoDyMDInspectRecord extends SQLiteModal {
    private final static String TAG = SurveyProjRecord.class.getSimpleName();
    private static String table = "SanPoDyMDInspectRecord";
    /**
     * Version number handed to SQLiteModal along with the create SQL read from string resources.
     */
    private static int VERSION = 3;

    /**
     * Opens right after construction, so a caller can query at once and must call close when done.
     */
    public SanPoDyMDInspectRecord(Context context, boolean isWriteAble) {
        super(context, table, context.getResources().getString(R.string.CreateTableSanPoDyMDInspectRecordSQL), VERSION, isWriteAble);
        this.open();
    }

    public void close() {
        super.close();
    }

    /**
     * Selects only id with no filter, reads the row count and closes the cursor before returning
     * it. An empty table gives 0.
     */
    public int getCount() {
        String col[] = {"id"};
        Cursor m_cursor;
        m_cursor = this.query(table, col, null, null, null, null, null);
        int count = m_cursor.getCount();
        m_cursor.close();
        return count;
    }

    public Cursor getData(String orderby) {
        // Cursor indexes follow this order: id is 0, isUpload is 17, tr1 to tr10 are 26 to 35,
        // mtn1 to mtn5 are 49 to 53, and improvement is 62. The list is copied into each reader,
        // so a schema change must edit all four copies and insertData.
        String col[] = {"id", "userAccount", "userName",
                "lat", "lng", "projectID", "projectName",
                "maintainType", "ppID", "unitNumber",
                "pumpType", "inspectDateTime", "photoUrl",
                "msg1", "msg2", "msg3", "msg4",
                "isUpload", "testRunResult", "testRunMessage"
                , "diselAmount", "diselMessage", "batteryResult"
                , "batteryMessage", "apperanceResult", "apperanceMessge"
                , "tr1", "tr2", "tr3", "tr4", "tr5", "tr6", "tr7", "tr8", "tr9", "tr10"
                , "mtn11", "mtn12_1", "mtn12_2", "mtn13", "mtn14", "mtn15", "mtn16"
                , "recDate", "recClose", "recStart", "recStatus", "comment", "other"
                , "mtn1", "mtn2", "mtn3", "mtn4", "mtn5"
                , "isPumpWater", "item1", "item2", "item3", "item4", "item5", "item6"
                , "problemDescription", "improvement"
        };


        // No filter, grouping or having. Rows come back in the caller's orderby, or in no set
        // order when it is null.
        String where = null;
        String[] whereArgs = null;
        String groupBy = null;
        String having = null;
        return this.query(table, col, where, whereArgs, groupBy, having, orderby);
    }

    /**
     * Same columns as getData, narrowed to rows where one field equals one value.
     */
    public Cursor get1FieldData(String orderby, String key, String value) {
        String col[] = {"id", "userAccount", "userName",
                "lat", "lng", "projectID", "projectName",
                "maintainType", "ppID", "unitNumber",
                "pumpType", "inspectDateTime", "photoUrl",
                "msg1", "msg2", "msg3", "msg4",
                "isUpload", "testRunResult", "testRunMessage"
                , "diselAmount", "diselMessage", "batteryResult"
                , "batteryMessage", "apperanceResult", "apperanceMessge"
                , "tr1", "tr2", "tr3", "tr4", "tr5", "tr6", "tr7", "tr8", "tr9", "tr10"
                , "mtn11", "mtn12_1", "mtn12_2", "mtn13", "mtn14", "mtn15", "mtn16"
                , "recDate", "recClose", "recStart", "recStatus", "comment", "other"
                , "mtn1", "mtn2", "mtn3", "mtn4", "mtn5"
                , "isPumpWater", "item1", "item2", "item3", "item4", "item5", "item6"
                , "problemDescription", "improvement"
        };

        // key is put into the SQL as a column name and value is bound; key "ppID" with value "7"
        // runs "ppID= ?" with {"7"}.
        String where = key + "= ?";
        String[] whereArgs = {value};
        String groupBy = null;
        String having = null;
        return this.query(table, col, where, whereArgs, groupBy, having, orderby);
    }

    public Cursor get2FieldData(String orderby, String key, String value, String key2,
                                String value2) {
        String col[] = {"id", "userAccount", "userName",
                "lat", "lng", "projectID", "projectName",
                "maintainType", "ppID", "unitNumber",
                "pumpType", "inspectDateTime", "photoUrl",
                "msg1", "msg2", "msg3", "msg4",
                "isUpload", "testRunResult", "testRunMessage"
                , "diselAmount", "diselMessage", "batteryResult"
                , "batteryMessage", "apperanceResult", "apperanceMessge"
                , "tr1", "tr2", "tr3", "tr4", "tr5", "tr6", "tr7", "tr8", "tr9", "tr10"
                , "mtn11", "mtn12_1", "mtn12_2", "mtn13", "mtn14", "mtn15", "mtn16"
                , "recDate", "recClose", "recStart", "recStatus", "comment", "other"
                , "mtn1", "mtn2", "mtn3", "mtn4", "mtn5"
                , "isPumpWater", "item1", "item2", "item3", "item4", "item5", "item6"
                , "problemDescription", "improvement"
        };

        // Builds an AND of two bound equality tests; keys "projectID" and "isUpload" give
        // "projectID=?  AND isUpload=?".
        String where = key + "=?  AND " + key2 + "=?";
        // Both values and the selection are logged at error level on every call.
        Log.e(TAG, "fieldvalue = " + value);
        Log.e(TAG, "fieldvalue2 = " + value2);
        Log.e(TAG, "selection = " + where);
        String[] whereArgs = {value, value2};

        String groupBy = null;
        String having = null;
        return this.query(table, col, where, whereArgs, groupBy, having, orderby);
    }

    public Cursor getDataByID(String id) {
        String col[] = {"id", "userAccount", "userName",
                "lat", "lng", "projectID", "projectName",
                "maintainType", "ppID", "unitNumber",
                "pumpType", "inspectDateTime", "photoUrl",
                "msg1", "msg2", "msg3", "msg4",
                "isUpload", "testRunResult", "testRunMessage"
                , "diselAmount", "diselMessage", "batteryResult"
                , "batteryMessage", "apperanceResult", "apperanceMessge"
                , "tr1", "tr2", "tr3", "tr4", "tr5", "tr6", "tr7", "tr8", "tr9", "tr10"
                , "mtn11", "mtn12_1", "mtn12_2", "mtn13", "mtn14", "mtn15", "mtn16"
                , "recDate", "recClose", "recStart", "recStatus", "comment", "other"
                , "mtn1", "mtn2", "mtn3", "mtn4", "mtn5"
                , "isPumpWater", "item1", "item2", "item3", "item4", "item5", "item6"
                , "problemDescription", "improvement"
        };

        // Looks up the row by id, bound as a string, with no ordering.
        String where = "id = ?";
        String[] whereArgs = {id};

        String groupBy = null;
        String having = null;
        String orderby = null;


        return this.query(table, col, where, whereArgs, groupBy, having, orderby);
    }


    /**
     * Parameters are positional and all Strings, in the same order as the reader column list minus
     * id. With 62 of them, a shifted argument lands in the wrong column with no error, so callers
     * must match this order exactly.
     */
    public long insertData(String userAccount, String userName,
                           String lat, String lng, String projectID, String projectName,
                           String maintainType, String ppID, String unitNumber,
                           String pumpType, String inspectDateTime, String photoUrl,
                           String msg1, String msg2, String msg3, String msg4, String isUpload,
                           String testRunResult, String testRunMessage
            , String diselAmount, String diselMessage, String batteryResult
            , String batteryMessage, String apperanceResult, String apperanceMessge
            , String tr1, String tr2, String tr3, String tr4, String tr5, String tr6, String tr7, String tr8, String tr9, String tr10
            , String mtn11, String mtn12_1, String mtn12_2, String mtn13, String mtn14, String mtn15, String mtn16
            , String recDate, String recClose, String recStart, String recStatus, String comment, String other
            , String mtn1, String mtn2, String mtn3, String mtn4, String mtn5
            , String isPumpWater, String item1, String item2, String item3, String item4, String item5, String item6
            , String problemDescription, String improvement

    ) {

        // Each value is stored under the column of the same name. id is left out, so the stored id
        // comes from the table definition and is returned by insertGetID.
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
        cv.put("isUpload", isUpload);
        cv.put("testRunResult", testRunResult);
        cv.put("testRunMessage", testRunMessage);
        // diselAmount is stored as the given text, and no numeric check happens here.
        cv.put("diselAmount", diselAmount);
        cv.put("diselMessage", diselMessage);
        cv.put("batteryResult", batteryResult);
        cv.put("batteryMessage", batteryMessage);
        cv.put("apperanceResult", apperanceResult);
        cv.put("apperanceMessge", apperanceMessge);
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

        return this.insertGetID(table, cv);
    }

    private long insertGetID(String table, ContentValues values) {
        {
            // Calls db.insert directly so its long result reaches insertData, rather than the
            // boolean that SQLiteModal.insert returns.
            return db.insert(table, null, values);
        }
    }

    /**
     * Updates only the columns present in cv, on the row matching id; the boolean comes from
     * SQLiteModal.update.
     */
    public boolean updateDataByID(String id, ContentValues cv) {
        String where = "id=?";
        String[] whereArgs = {id};
        return this.update(table, cv, where, whereArgs);
    }

    /**
     * Removes the row with this id, bound as a string argument.
     */
    public boolean deleteData(String id) {
        String where = "id = ?";
        String[] whereArgs = {id};
        return this.delete(table, where, whereArgs);
    }

    public boolean deleteAllData() {
        // Hands an empty where and no arguments to SQLiteModal.delete, which decides what that
        // selection removes.
        String where = "";
        String[] whereArgs = null;
        return this.delete(table, where, whereArgs);
    }

}
