/*
 * Keeps flood-facility inspection records in one local SQLite table, with the same columns and
 * methods as HSEmbankmentInspectRecord but its own table name and create statement. Building an
 * instance opens the connection held by SQLiteModal, every read and write here uses that
 * connection, and close releases it. Each read returns a caller-owned Cursor over the same ordered
 * list of 65 columns, filtered by nothing, by one or two caller-named columns, or by id. Inserts
 * map 64 string arguments onto named columns and return the new row id, and updates and deletes go
 * through base class helpers that report a boolean.
 */
package tw.gov.melvaren.pro.data.sqldata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.data.SQLiteModal;

/**
 * An instance is ready for queries once constructed, since the constructor opens the database
 * before returning.
 */
public class HSFloodfacilitiesInspectRecord  extends SQLiteModal {
    /**
     * 防汛設備的管理資料表
     */
    private static final String TAG = SurveyProjRecord.class.getSimpleName();
    /**
     * Table name shared by every query, insert, update and delete below; it has to match the table
     * built by the resource's create statement.
     */
    private static String table ="HSFloodfacilitiesInspectRecord";
    /**
     * Schema version passed to SQLiteModal along with the table name and create statement.
     */
    private static int VERSION = 3;


    /**
     * isWritable is handed to the base class unchanged, and the base class decides whether the
     * connection allows writes.
     */
    public HSFloodfacilitiesInspectRecord(Context context, boolean isWritable){
        // The schema text lives in a string resource, so column names in this class and that
        // resource must be kept in step.
        super(context,HSFloodfacilitiesInspectRecord.table, context.getResources().getString(R.string.CreateTableHSFloodfacilitiesInspectRecordSQL), HSFloodfacilitiesInspectRecord.VERSION, isWritable);
        // Calling open here lets callers query at once, and makes them responsible for calling
        // close afterwards.
        open();
    }

    @Override
    public  void close(){
        super.close();
    }

    /**
     * Fetches only the id column of all rows and returns the cursor's row count, e.g. 0 for an
     * empty table and 12 for twelve stored records.
     */
    public int getCount(){
        int count = 0;
        String[] columns = {"id"};
        Cursor cursor = query(HSFloodfacilitiesInspectRecord.table,columns,null,null,null,null,null);
        count = cursor.getCount();
        // Closed before returning because this cursor never leaves the method, whereas the other
        // read methods pass theirs to the caller.
        cursor.close();
        return count;
    }
    /**
     * Returns an open cursor over the whole table; the caller must close it.
     */
    public Cursor getData(String sortOrder){
        // Position in this list is the cursor index: id is 0, isUpload 19, problemDescription 63
        // and improvement 64. The four read methods repeat the identical list, so callers reading
        // by index get the same layout from each, and changes must be applied to every copy.
        String [] columns = {"id",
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
                "improvement"};
        // sortOrder is passed unchanged in the last query argument, the same slot getDataByID
        // fills with null.
        return query(HSFloodfacilitiesInspectRecord.table, columns,null,null,null,null,sortOrder);

    }

    /**
     * Returns rows whose single caller-named column equals the given value, with all columns.
     */
    public Cursor get1FieldData(String sortOrder, String fieldName, String fieldvalue ) {

        String[] columns =   {"id",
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
                "improvement"};
        // fieldName is joined into the SQL text as-is while fieldvalue is bound to the
        // placeholder, so the name must be a real column of this table and the value needs no
        // escaping. With "projectID" and "P3", the selection becomes "projectID= ?" with argument
        // "P3".
        String selection =   fieldName + "= ?";
        String[] selectionArgs = { fieldvalue };
        return query(HSFloodfacilitiesInspectRecord.table, columns,selection,selectionArgs,null,null,sortOrder);
    }

    /**
     * Same as get1FieldData except both column conditions must hold at once.
     */
    public Cursor get2FieldData(String sortOrder, String fieldName, String fieldvalue,String fieldName2, String fieldvalue2 ) {

        String[] columns =   {"id",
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
                "improvement"};
        // For "maintainType", "A", "isUpload", "1" this yields "maintainType=?  AND isUpload=?"
        // bound to {"A", "1"}; the doubled space has no effect on the SQL.
        String selection =  fieldName + "=?  AND " + fieldName2 + "=?"  ;
        // Each call logs both values and the finished selection at error level.
        Log.e(TAG,"fieldvalue = " +fieldvalue);
        Log.e(TAG,"fieldvalue2 = " +fieldvalue2);
        Log.e(TAG,"selection = " +selection);
        // Arguments bind to placeholders left to right, so fieldvalue must come first to pair with
        // fieldName.
        String[] selectionArgs = {  fieldvalue , fieldvalue2 };
        return query(HSFloodfacilitiesInspectRecord.table, columns,selection,selectionArgs,null,null,sortOrder);
    }

    /**
     * Returns the row with the given id, or an empty cursor if none matches, so check moveToFirst
     * before reading.
     */
    public Cursor getDataByID (String id){
        String [] columns =   {"id",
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
                "improvement"};
        String selection =  "id = ?" ;
        String[] selectionArgs = {  id };
        return query(HSFloodfacilitiesInspectRecord.table, columns,selection,selectionArgs,null,null,null);
    }
    /**
     * Inserts one record from 64 strings, one per column except id, in the same order as the read
     * methods' column list minus id. Because every parameter is a String, arguments passed in the
     * wrong order compile and land in the wrong columns.
     */
    public long insertData(String userAccount,
                           String userName,
                           String lat,
                           String lng,
                           String projectID,
                           String projectName,
                           String maintainType,
                           String ppID,
                           String unitNumber,
                           String pumpType,
                           String inspectDateTime,
                           String photoUrl,
                           String msg1,
                           String msg2,
                           String msg3,
                           String msg4,
                           String msg5,
                           String msg6,
                           String isUpload,
                           String testRunResult,
                           String testRunMessage,
                           String diselAmount,
                           String diselMessage,
                           String batteryResult,
                           String batteryMessage,
                           String apperanceResult,
                           String apperanceMessge,
                           String tr1,
                           String tr2,
                           String tr3,
                           String tr4,
                           String tr5,
                           String tr6,
                           String tr7,
                           String tr8,
                           String tr9,
                           String tr10,
                           String mtn11,
                           String mtn12_1,
                           String mtn12_2,
                           String mtn13,
                           String mtn14,
                           String mtn15,
                           String mtn16,
                           String recDate,
                           String recClose,
                           String recStart,
                           String recStatus,
                           String comment,
                           String other,
                           String mtn1,
                           String mtn2,
                           String mtn3,
                           String mtn4,
                           String mtn5,
                           String isPumpWater,
                           String item1,
                           String item2,
                           String item3,
                           String item4,
                           String item5,
                           String item6,
                           String problemDescription,
                           String improvement){

        // Keys must equal the schema's column names exactly, including spellings like
        // apperanceMessge; id is left out, so the new row's id is set by the table definition.
        ContentValues args = new ContentValues();
        args.put("userAccount",userAccount);
        args.put("userName",userName);
        args.put("lat",lat);
        args.put("lng",lng);
        args.put("projectID",projectID);
        args.put("projectName",projectName);
        args.put("maintainType",maintainType);
        args.put("ppID",ppID);
        args.put("unitNumber",unitNumber);
        args.put("pumpType",pumpType);
        args.put("inspectDateTime",inspectDateTime);
        args.put("photoUrl",photoUrl);
        args.put("msg1",msg1);
        args.put("msg2",msg2);
        args.put("msg3",msg3);
        args.put("msg4",msg4);
        args.put("msg5",msg5);
        args.put("msg6",msg6);
        args.put("isUpload",isUpload);
        args.put("testRunResult",testRunResult);
        args.put("testRunMessage",testRunMessage);
        args.put("diselAmount",diselAmount);
        args.put("diselMessage",diselMessage);
        args.put("batteryResult",batteryResult);
        args.put("batteryMessage",batteryMessage);
        args.put("apperanceResult",apperanceResult);
        args.put("apperanceMessge",apperanceMessge);

        args.put("tr1",tr1);
        args.put("tr2",tr2);
        args.put("tr3",tr3);
        args.put("tr4",tr4);
        args.put("tr5",tr5);
        args.put("tr6",tr6);
        args.put("tr7",tr7);
        args.put("tr8",tr8);
        args.put("tr9",tr9);
        args.put("tr10",tr10);
        args.put("mtn11",mtn11);
        args.put("mtn12_1",mtn12_1);
        args.put("mtn12_2",mtn12_2);
        args.put("mtn13",mtn13);
        args.put("mtn14",mtn14);
        args.put("mtn15",mtn15);
        args.put("mtn16",mtn16);
        args.put("recDate",recDate);
        args.put("recClose",recClose);
        args.put("recStart",recStart);
        args.put("recStatus",recStatus);
        args.put("comment",comment);
        args.put("other",other);

        args.put("mtn1",mtn1);
        args.put("mtn2",mtn2);
        args.put("mtn3",mtn3);
        args.put("mtn4",mtn4);
        args.put("mtn5",mtn5);
        args.put("isPumpWater",isPumpWater);
        args.put("item1",item1);
        args.put("item2",item2);
        args.put("item3",item3);
        args.put("item4",item4);
        args.put("item5",item5);
        args.put("item6",item6);
        args.put("problemDescription",problemDescription);
        args.put("improvement",improvement);

        // The value from insertGetID is returned without change, so the caller receives
        // db.insert's own result.
        return insertGetID(HSFloodfacilitiesInspectRecord.table,args);
    }

    /**
     * Uses the base class's db field directly instead of a SQLiteModal helper, with null as the
     * second insert argument.
     */
    private long insertGetID(String tablename, ContentValues data){
        return db.insert(tablename,null,data);
    }


    /**
     * Writes only the columns present as keys in data, to the row whose id is bound to the
     * placeholder; the boolean is the base class update's result.
     */
    public boolean  updateDataByID(String id, ContentValues data){
        String[] whereArgs = {id};
        return update(HSFloodfacilitiesInspectRecord.table,data,"id=?",whereArgs);
    }

    /**
     * Deletes the row matching id through the base class delete, with id bound rather than pasted
     * into the SQL.
     */
    public boolean deleteData(String id){
        String[] whereArgs = {id};
        return delete(HSFloodfacilitiesInspectRecord.table,"id = ?",whereArgs);
    }
    /**
     * Passes an empty where clause and no arguments to the base class delete, so no row condition
     * is supplied.
     */
    public boolean deleteAllData(){
        return delete(HSFloodfacilitiesInspectRecord.table,"",null);
    }


}
