/*
 * Keeps inspection survey records in one local table through the SQLiteModal helper this class
 * extends. The constructor registers the table with its create statement from a string resource
 * and version 3, then calls open(), so the object can be queried as soon as it is built, and
 * close() ends that. Read methods return the same 45-column projection as a cursor, selecting
 * every row, rows matching two or three caller-named columns, or a single id. insertData writes
 * the other 44 columns as strings and returns the result of the insert, while updates and deletes
 * go through the helper, keyed by id.
 */
package tw.gov.melvaren.pro.data.sqldata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.data.SQLiteModal;

public class SurveyProjRecord extends SQLiteModal {
    /**
     * Log tag; the logged text includes the create flag and the query values.
     */
    private static final String TAG = SurveyProjRecord.class.getSimpleName();
    private static int VERSION = 3;
    /**
     * The table name is the class's simple name, "SurveyProjRecord", so renaming the class also
     * changes the table it reads and writes.
     */
    private static String table = SurveyProjRecord.class.getSimpleName();

    /**
     * super receives the table, the create SQL read from resources, VERSION and the create flag
     * before open() runs; the query and insert methods below rely on that open() having happened.
     */
    public SurveyProjRecord(Context context, boolean isToCreate) {
        super(context, table, context.getResources().getString(R.string.CreateTableSurveyProjRecordSQL), VERSION, isToCreate);
        Log.i(TAG, "SurveyProjRecord()isToCreate=" + isToCreate);

        open();
    }

    public void close() {
        super.close();
    }

    /**
     * Asks for only the id column across all rows, takes the cursor's row count and closes the
     * cursor before returning, so an empty table gives 0.
     */
    public int getCount() {
        String[] columns = {"id"};
        Cursor cursor = query(table, columns, null, null, null, null, null);
        int row;
        row = cursor.getCount();
        cursor.close();
        return row;
    }

    /**
     * Returns every row, ordered by orderstr when it is not null. The cursor stays open and the
     * caller must close it. This column list appears in four methods, so a new column has to be
     * added to all four and to insertData.
     */
    public Cursor getData(String orderstr) {
        String[] columns = new String[]{"id", "userAccount", "userName", "userType", "lat", "lng", "projectType"
                , "projectID", "projectName", "inspectAreaID", "inspectAreaName", "inspectTypeID", "inspectTypeName", "inspectItemID", "inspectItemName"
                , "inspectResultID", "inspectResultName"
                , "BDID", "BDSName", "LDID", "LDName"
                , "result", "inspectDateTime", "photoUrl", "isUpload"
                , "floodDepthID", "floodDepthName", "underpassID"
                , "underpassName", "isTrace", "previousID", "previousName", "depositType", "depositDepth", "deviceName", "videoUrl"
                , "basinNo", "basinName", "floodType", "floodArea", "floodNumberHouses", "decide", "checkLat", "checkLng", "inspectionMode"};

        Cursor dataRow = query(table, columns, null, null, null, null, orderstr);

        return dataRow;
    }

    /**
     * Filters on two columns chosen by the caller. The column names become part of the SQL text,
     * while the values are passed separately as bound arguments.
     */
    public Cursor getSelfUserData(String orderstr, String fieldname, String fieldvalue, String fieldname2, String fieldvalue2) {
        String[] columns = new String[]{"id", "userAccount", "userName", "userType", "lat", "lng", "projectType"
                , "projectID", "projectName", "inspectAreaID", "inspectAreaName", "inspectTypeID", "inspectTypeName", "inspectItemID", "inspectItemName"
                , "inspectResultID", "inspectResultName"
                , "BDID", "BDSName", "LDID", "LDName"
                , "result", "inspectDateTime", "photoUrl", "isUpload"
                , "floodDepthID", "floodDepthName", "underpassID"
                , "underpassName", "isTrace", "previousID", "previousName", "depositType", "depositDepth", "deviceName", "videoUrl"
                , "basinNo", "basinName", "floodType", "floodArea", "floodNumberHouses", "decide", "checkLat", "checkLng", "inspectionMode"};

        // Example: fieldname "userAccount" and fieldname2 "isUpload" give "userAccount=?  AND
        // isUpload=?", with fieldvalue and fieldvalue2 filling the two ? in that order.
        String selection = fieldname + "=?  AND " + fieldname2 + "=?";
        String[] selectionArgs = {fieldvalue, fieldvalue2};

        Log.e(TAG, "fieldvalue = " + fieldvalue);
        Log.e(TAG, "fieldvalue2 = " + fieldvalue2);
        Log.e(TAG, "selection = " + selection);
        Cursor dataRow = query(table, columns, selection, selectionArgs, null, null, orderstr);

        return dataRow;
    }

    /**
     * Same as the two-column form with a third condition joined by AND, and the three values bound
     * in parameter order.
     */
    public Cursor getSelfUserData(String orderstr, String fieldname, String fieldvalue, String fieldname2, String fieldvalue2, String fieldname3, String fieldvalue3) {
        String[] columns = new String[]{"id", "userAccount", "userName", "userType", "lat", "lng", "projectType"
                , "projectID", "projectName", "inspectAreaID", "inspectAreaName", "inspectTypeID", "inspectTypeName", "inspectItemID", "inspectItemName"
                , "inspectResultID", "inspectResultName"
                , "BDID", "BDSName", "LDID", "LDName"
                , "result", "inspectDateTime", "photoUrl", "isUpload"
                , "floodDepthID", "floodDepthName", "underpassID"
                , "underpassName", "isTrace", "previousID", "previousName", "depositType", "depositDepth", "deviceName", "videoUrl"
                , "basinNo", "basinName", "floodType", "floodArea", "floodNumberHouses", "decide", "checkLat", "checkLng", "inspectionMode"};

        String selection = fieldname + "=?  AND " + fieldname2 + "=? AND " + fieldname3 + "=?";
        String[] selectionArgs = {fieldvalue, fieldvalue2, fieldvalue3};

        Log.e(TAG, "fieldvalue = " + fieldvalue);
        Log.e(TAG, "fieldvalue2 = " + fieldvalue2);
        Log.e(TAG, "fieldvalue3 = " + fieldvalue3);
        Log.e(TAG, "selection = " + selection);
        Cursor dataRow = query(table, columns, selection, selectionArgs, null, null, orderstr);

        return dataRow;
    }

    /**
     * Binds the given id to "id = ?" and returns the open cursor, which has no rows when nothing
     * matches.
     */
    public Cursor getData_by_id(String id) {
        String[] columns = new String[]{"id", "userAccount", "userName", "userType", "lat", "lng", "projectType"
                , "projectID", "projectName", "inspectAreaID", "inspectAreaName", "inspectTypeID", "inspectTypeName", "inspectItemID", "inspectItemName"
                , "inspectResultID", "inspectResultName"
                , "BDID", "BDSName", "LDID", "LDName"
                , "result", "inspectDateTime", "photoUrl", "isUpload"
                , "floodDepthID", "floodDepthName", "underpassID"
                , "underpassName", "isTrace", "previousID", "previousName", "depositType", "depositDepth", "deviceName", "videoUrl"
                , "basinNo", "basinName", "floodType", "floodArea", "floodNumberHouses", "decide", "checkLat", "checkLng", "inspectionMode"};
        String selection = "id = ?";
        String[] selectionArgs = {id};
        Cursor dataRow = query(table, columns, selection, selectionArgs, null, null, null);

        return dataRow;
    }

    /**
     * Puts each argument under the column of the same name, all as strings, including lat, lng,
     * checkLat and checkLng. id is left out of the values, and the result of insertGetID is passed
     * back unchanged.
     */
    public long insertData(String userAccount, String userName, String userType, String lat, String lng, String projectType
            , String projectID, String projectName, String inspectAreaID, String inspectAreaName, String inspectTypeID, String inspectTypeName
            , String inspectItemID, String inspectItemName, String inspectResultID, String inspectResultName, String BDID, String BDSName, String LDID, String LDName
            , String result, String inspectDateTime, String photoUrl, String isUpload
            , String floodDepthID, String floodDepthName, String underpassID, String underpassName, String isTrace
            , String previousID, String previousName, String depositType, String depositDepth, String deviceName, String videoUrl
            , String basinNo, String basinName, String floodType , String floodArea , String floodNumberHouses , String decide,String checkLat ,String checkLng , String inspectionMode) {
        ContentValues cv = new ContentValues();
        cv.put("userAccount", userAccount);
        cv.put("userName", userName);
        cv.put("userType", userType);
        cv.put("lat", lat);
        cv.put("lng", lng);
        cv.put("projectType", projectType);
        cv.put("projectID", projectID);
        cv.put("projectName", projectName);
        cv.put("inspectAreaID", inspectAreaID);
        cv.put("inspectAreaName", inspectAreaName);
        cv.put("inspectTypeID", inspectTypeID);
        cv.put("inspectTypeName", inspectTypeName);
        cv.put("inspectItemID", inspectItemID);
        cv.put("inspectItemName", inspectItemName);
        cv.put("inspectResultID", inspectResultID);
        cv.put("inspectResultName", inspectResultName);
        cv.put("BDID", BDID);
        cv.put("BDSName", BDSName);
        cv.put("LDID", LDID);
        cv.put("LDName", LDName);
        cv.put("result", result);
        cv.put("inspectDateTime", inspectDateTime);
        cv.put("photoUrl", photoUrl);
        cv.put("isUpload", isUpload);
        cv.put("floodDepthID", floodDepthID);
        cv.put("floodDepthName", floodDepthName);
        cv.put("underpassID", underpassID);
        cv.put("underpassName", underpassName);
        cv.put("isTrace", isTrace);
        cv.put("previousID", previousID);
        cv.put("previousName", previousName);
        cv.put("depositType", depositType);
        cv.put("depositDepth", depositDepth);
        cv.put("deviceName", deviceName);
        cv.put("videoUrl", videoUrl);
        cv.put("basinNo", basinNo);
        cv.put("basinName", basinName);
        cv.put("floodType", floodType);
        cv.put("floodArea", floodArea);
        cv.put("floodNumberHouses", floodNumberHouses);
        cv.put("decide", decide);
        cv.put("checkLat", checkLat);
        cv.put("checkLng", checkLng);
        cv.put("inspectionMode", inspectionMode);
        return insertGetID(table, cv);
    }

    private long insertGetID(String table_name, ContentValues cv) {
        // The -1 preset is replaced by whatever db.insert returns. db belongs to the helper, which
        // is why the constructor calls open() first.
        long id = -1;
        id = db.insert(table_name, null, cv);
        return id;
    }


    /**
     * The caller builds cv with only the columns to change. The row is selected by binding id to
     * "id=?", and the helper's boolean result is returned.
     */
    public boolean updateData_by_id(String id, ContentValues cv) {
        String where = "id=?";
        String[] value = {id};
        return update(table, cv, where, value);
    }

    public boolean deleteData(String id) {
        String query = "id = ?";
        String[] params = {id};
        return delete(table, query, params);
    }

    public boolean deleteAllData() {

        // Unlike deleteData, this passes an empty where string and null arguments, so no id
        // condition limits what delete() removes.
        String query = "";
        String[] params = null;
        return delete(table, query, params);
    }
}
