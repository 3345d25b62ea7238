/*
 * Stores and reads inspection records in the local RCMInspectRecord table through the query,
 * insert, update and delete helpers inherited from SQLiteModal. The constructor builds the helper
 * with the table's create SQL from string resources and opens it at once, so every method works
 * right after construction and the caller ends with close. Reads return open Cursors that the
 * caller closes, except getCount, which closes its own. Updates and deletes match on id, and
 * insertData hands back the new row id from db.insert rather than a boolean.
 */
package tw.gov.melvaren.pro.data.sqldata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.data.SQLiteModal;

public class RCMInspectRecord extends SQLiteModal {
    /**
     * Log tag used only by the three trace lines in get2FieldData.
     */
    private final static String TAG = SurveyProjRecord.class.getSimpleName();
    private static String table = "RCMInspectRecord";
    private static int VERSION = 3;

    /**
     * Calls open() as soon as the superclass is built, so the object can be queried on return and
     * must later be closed.
     */
    public RCMInspectRecord(Context context, boolean isWriteAble) {
        super(context, table, context.getResources().getString(R.string.CreateTableRCMInspectRecordSQL), VERSION, isWriteAble);
        this.open();
    }

    public void close() {
        super.close();
    }

    /**
     * Counts rows by selecting only the id column with no filter and reading Cursor.getCount. The
     * cursor is closed before returning, and an empty table gives 0.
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
        // Cursor column indexes follow this order: lat is 3, inspectDateTime is 9 and isUpload is
        // 16. The same 17 names repeat in the other three readers and must change together.
        String col[] = {"id", "userAccount", "userName",
                "lat", "lng", "projectID", "projectName",
                "nodeID", "pathName", "inspectDateTime",
                "photoUrl", "msg1", "msg2", "msg3", "msg4", "msg5",
                "isUpload"
        };


        String where = null;
        String[] whereArgs = null;
        String groupBy = null;
        String having = null;
        return this.query(table, col, where, whereArgs, groupBy, having, orderby);
    }

    public Cursor get1FieldData(String orderby, String key, String value) {
        String col[] = {"id", "userAccount", "userName",
                "lat", "lng", "projectID", "projectName",
                "nodeID", "pathName", "inspectDateTime",
                "photoUrl", "msg1", "msg2", "msg3", "msg4", "msg5",
                "isUpload"
        };

        // key goes into the SQL text as a column name, while value is bound as an argument. For
        // example, key "isUpload" with value "0" gives "isUpload= ?" with args {"0"}.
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
                "nodeID", "pathName", "inspectDateTime",
                "photoUrl", "msg1", "msg2", "msg3", "msg4", "msg5",
                "isUpload"
        };

        String where = key + "=?  AND " + key2 + "=?";
        // Logs both bound values and the built selection at error level on every call, before the
        // query runs.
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
                "nodeID", "pathName", "inspectDateTime",
                "photoUrl", "msg1", "msg2", "msg3", "msg4", "msg5",
                "isUpload"
        };

        String where = "id = ?";
        String[] whereArgs = {id};

        String groupBy = null;
        String having = null;
        String orderby = null;


        return this.query(table, col, where, whereArgs, groupBy, having, orderby);
    }


    public long insertData(String userAccount, String userName,
                           String lat, String lng, String projectID, String projectName,
                           String nodeID, String pathName, String inspectDateTime,
                           String photoUrl, String msg1, String msg2, String msg3, String msg4, String msg5,
                           String isUpload
    ) {


        // No id is put here, so the row's id comes from the table definition and is returned
        // through insertGetID.
        ContentValues cv = new ContentValues();
        cv.put("userAccount", userAccount);
        cv.put("userName", userName);
        cv.put("lat", lat);
        cv.put("lng", lng);
        cv.put("projectID", projectID);
        cv.put("projectName", projectName);
        cv.put("nodeID", nodeID);
        cv.put("pathName", pathName);
        cv.put("inspectDateTime", inspectDateTime);
        cv.put("photoUrl", photoUrl);
        cv.put("msg1", msg1);
        cv.put("msg2", msg2);
        cv.put("msg3", msg3);
        cv.put("msg4", msg4);
        cv.put("msg5", msg5);
        cv.put("isUpload", isUpload);

        return this.insertGetID(table, cv);
    }

    private long insertGetID(String table, ContentValues values) {
        {
            // Returns the long from db.insert directly, not the boolean from SQLiteModal.insert,
            // which is how insertData gets the new row id back to its caller.
            return db.insert(table, null, values);
        }
    }

    public boolean updateDataByID(String id, ContentValues cv) {
        // Only the columns present in cv are written, and only to the row whose id matches. The
        // boolean result comes from SQLiteModal.update.
        String where = "id=?";
        String[] whereArgs = {id};
        return this.update(table, cv, where, whereArgs);
    }

    public boolean deleteData(String id) {
        String where = "id = ?";
        String[] whereArgs = {id};
        return this.delete(table, where, whereArgs);
    }

    public boolean deleteAllData() {
        // Hands an empty where and no arguments to SQLiteModal.delete, which decides how that
        // selection is applied.
        String where = "";
        String[] whereArgs = null;
        return this.delete(table, where, whereArgs);
    }

}
