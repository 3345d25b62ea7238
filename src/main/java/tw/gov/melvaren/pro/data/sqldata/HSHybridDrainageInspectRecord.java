/*
 * Keeps inspection records in one local SQLite table and exposes count, read, insert, update and
 * delete operations built on the SQLiteModal base class. Construction opens the database
 * immediately; after that, read methods return open Cursors over a shared column projection, and
 * callers are responsible for closing them. insertData turns its string arguments into a
 * ContentValues row and returns the new row id, which later calls pass back as a string to fetch,
 * update or delete that row. getCount is the only read that closes its Cursor itself.
 */
package tw.gov.melvaren.pro.data.sqldata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.data.SQLiteModal;

/**
 * 混合式明渠 巡檢紀錄
 */

public class HSHybridDrainageInspectRecord extends SQLiteModal{
    /**
     * Tag for the Log.e output in get2FieldData, built from SurveyProjRecord's simple name, so
     * those entries appear under that name.
     */
    private final static String TAG = SurveyProjRecord.class.getSimpleName();
    /**
     * Table name shared by every query, insert, update and delete here and given to the base
     * constructor with the create statement.
     */
    private static String table = "HSHybridDrainageInspectRecord";
    /**
     * Number handed to the base constructor next to the create statement; what it controls is
     * decided by SQLiteModal.
     */
    private static int VERSION = 3;

    /**
     * Reads the create-table SQL from resources, forwards writable as is, and calls open() so the
     * instance can be used as soon as it is built.
     */
    public HSHybridDrainageInspectRecord(Context context, boolean writable){
        super(context,table, context.getResources().getString(R.string.CreateTableHSHybridDrainageInspectRecordSQL),VERSION,writable);
        open();
    }

    /**
     * Just calls the base close; since open() runs only in the constructor, create a new instance
     * rather than reusing a closed one.
     */
    @Override
    public void close() {
        super.close();
    }

    /**
     * Counts all rows by querying only id without a filter and taking the Cursor's count.
     */
    public int getCount() {
        // 資料庫物件，指定查詢欄位
        String[] columns = { "id" };
        // 執行查詢
        Cursor cursor = query(table, columns, null, null,
                null, null, null);
        int result = cursor.getCount();
        // The Cursor is released before returning, so callers get a plain number and nothing to
        // close.
        cursor.close();
        return result;
    } // count

    /**
     * 回傳所有資料，依照orderBy排列
     */
    public Cursor getData(String orderBy){
        // 指定查詢欄位
        String[] columns = { "id","userAccount",
                "userName",
                "lat", "lng",

                "projectID","projectName",
                "maintainType","ppID","unitNumber",
                "pumpType",

                "inspectDateTime", "photoUrl",

                "msg1","msg2","msg3",
                "msg4","msg5","msg6",
                "isUpload",


                "testRunResult", "testRunMessage",
                "diselAmount", "diselMessage",
                "batteryResult", "batteryMessage",
                "apperanceResult", "apperanceMessge",
                "tr1","tr2","tr3","tr4","tr5",
                "tr6","tr7","tr8",
                "tr9","tr10",
                "mtn11","mtn12_1","mtn12_2",
                "mtn13","mtn14","mtn15",
                "mtn16",
                "recDate","recClose","recStart",
                "recStatus","comment","other",
                "mtn1","mtn2","mtn3",
                "mtn4","mtn5",

                "isPumpWater",

                "item1","item2","item3",
                "item4","item5","item6",

                "problemDescription","improvement"};

        // No filter, so every row comes back; orderBy is used as the ORDER BY text, e.g.
        // "inspectDateTime DESC", and null keeps SQLite's own order.
        return query(table,
                columns, null, null, null, null, orderBy);
    } // get all data

    /**
     * Fetches rows whose given column equals one value, using the same projection as getData; the
     * Cursor stays open for the caller.
     */
    public Cursor get1FieldData(String orderBy,String field, String fieldvalue){
        // 指定查詢欄位
        String[] columns = { "id","userAccount",
                "userName",
                "lat", "lng",

                "projectID","projectName",
                "maintainType","ppID","unitNumber",
                "pumpType",

                "inspectDateTime", "photoUrl",

                "msg1","msg2","msg3",
                "msg4","msg5","msg6",
                "isUpload",


                "testRunResult", "testRunMessage",
                "diselAmount", "diselMessage",
                "batteryResult", "batteryMessage",
                "apperanceResult", "apperanceMessge",
                "tr1","tr2","tr3","tr4","tr5",
                "tr6","tr7","tr8",
                "tr9","tr10",
                "mtn11","mtn12_1","mtn12_2",
                "mtn13","mtn14","mtn15",
                "mtn16",
                "recDate","recClose","recStart",
                "recStatus","comment","other",
                "mtn1","mtn2","mtn3",
                "mtn4","mtn5",

                "isPumpWater",

                "item1","item2","item3",
                "item4","item5","item6",

                "problemDescription","improvement"};

        // The column name is joined into the SQL while the value is bound as an argument, so field
        // must name an existing column or SQLite rejects the query. Example: "projectID" and "P1"
        // give "projectID= ?" with args {"P1"}.
        String selection = field + "= ?";
        // 設定條件參數
        String[] selectionArgs = { fieldvalue};

        return query(table,
                columns, selection, selectionArgs, null, null, orderBy);
    }//end of get 1 field data


    /**
     * Same as get1FieldData with a second equality condition; both must hold for a row to match.
     */
    public Cursor get2FieldData(String orderBy,String field, String fieldvalue,String field2,String fieldvalue2){
        // 指定查詢欄位
        String[] columns = { "id","userAccount",
                "userName",
                "lat", "lng",

                "projectID","projectName",
                "maintainType","ppID","unitNumber",
                "pumpType",

                "inspectDateTime", "photoUrl",

                "msg1","msg2","msg3",
                "msg4","msg5","msg6",
                "isUpload",


                "testRunResult", "testRunMessage",
                "diselAmount", "diselMessage",
                "batteryResult", "batteryMessage",
                "apperanceResult", "apperanceMessge",
                "tr1","tr2","tr3","tr4","tr5",
                "tr6","tr7","tr8",
                "tr9","tr10",
                "mtn11","mtn12_1","mtn12_2",
                "mtn13","mtn14","mtn15",
                "mtn16",
                "recDate","recClose","recStart",
                "recStatus","comment","other",
                "mtn1","mtn2","mtn3",
                "mtn4","mtn5",

                "isPumpWater",

                "item1","item2","item3",
                "item4","item5","item6",

                "problemDescription","improvement"};

        // Example: "ppID", "7", "isUpload", "1" yields "ppID=?  AND isUpload=?" with args
        // {"7","1"}; the args array is bound left to right, so keep it in the same order as the
        // fields.
        String selection = field + "=? " + " AND " + field2 + "=?";

        // Logs both values and the final selection at error level on every call.
        Log.e(TAG,"fieldvalue = " + fieldvalue);
        Log.e(TAG,"fieldvalue2 = " + fieldvalue2);
        Log.e(TAG,"selection = " + selection);

        // 設定條件參數
        String[] selectionArgs = { fieldvalue,fieldvalue2};

        return query(table,
                columns, selection, selectionArgs, null, null, orderBy);
    }//end of get 2 field data

    /**
     * 回傳指定id的資料
     */
    public Cursor getDataByID(String id){
        // The Cursor's column indexes follow this array order; the identical list is repeated in
        // the other row-returning methods, so a column change has to be made in all four.
        String[] columns = { "id","userAccount",
                "userName",
                "lat", "lng",

                "projectID","projectName",
                "maintainType","ppID","unitNumber",
                "pumpType",

                "inspectDateTime", "photoUrl",

                "msg1","msg2","msg3",
                "msg4","msg5","msg6",
                "isUpload",


                "testRunResult", "testRunMessage",
                "diselAmount", "diselMessage",
                "batteryResult", "batteryMessage",
                "apperanceResult", "apperanceMessge",
                "tr1","tr2","tr3","tr4","tr5",
                "tr6","tr7","tr8",
                "tr9","tr10",
                "mtn11","mtn12_1","mtn12_2",
                "mtn13","mtn14","mtn15",
                "mtn16",
                "recDate","recClose","recStart",
                "recStatus","comment","other",
                "mtn1","mtn2","mtn3",
                "mtn4","mtn5",

                "isPumpWater",

                "item1","item2","item3",
                "item4","item5","item6",

                "problemDescription","improvement"};

        // 設定查詢欄位
        String whereClause = "id = ?";

        // 設定查詢欄位,用字串參數
        String[] whereArgs = {id};

        //回傳id欄位為 whereClause的值
        return query(table,
                columns, whereClause, whereArgs, null, null, null);
    } // getDataByID


    /**
     * 插入一列資料
     * @param isUpload 用來紀錄資料是否已經上傳 0未上傳 1已上傳
     * @param msg_DisELAmount 柴油服務質
     * @param msg_DisELAmount2 柴油服務質-msg
     * @param isPumpWater 集水井有無積水狀況
     * @param msg2_1 是否有損壞狀況之照片
     * @param problemDescription 問題描述
     * @param improvement 改善方式
     * @return 新增資料的row id
     */
    public long insertData(String userAccount,String userName,
                           String lat,String lng,
                           String projectID,String projectName,String maintainType,
                           String ppID,String unitNumber,String pumpType,
                           String inspectDateTime,String photoUrl,
                           String msg1,String msg2,String msg3,String msg4,String msg5,String msg6,
                           String isUpload,
                           String TestRunResult,String TestRunMng,
                           String msg_DisELAmount,String msg_DisELAmount2,
                           String msg_BatteryResult, String msg_BatteryMessage, String msg_AppearanceResult, String msg_AppearanceMessage,
                           String msg1_1,String msg1_2,
                           String msg1_3,String msg1_4,String msg1_5,
                           String msg1_6,String msg1_7,String msg1_8,
                           String msg1_9,String msg1_10,String msg1_11,
                           String msg1_12_1,String msg1_12_2,String msg1_13,
                           String msg1_14,String msg1_15,String msg1_16,
                           String recordingDate,String recordClose,String recordStart,
                           String recordStatus,String comment,String other,
                           String Basic_msg1,String Basic_msg2,String Basic_msg3,String Basic_msg4,String Basic_msg5,
                           String isPumpWater,
                           String msg2_1,String msg2_2,String msg2_3,
                           String msg2_4,String msg2_5,String msg2_6,
                           String problemDescription,String improvement){

        //ContentValues：是一種鍵/值的Map，用來儲存key值和對應的value
        ContentValues cv = new ContentValues();
        // 新增一筆資料
        cv.put("userAccount",userAccount);
        // Keys must match the table's column names exactly, including "apperanceMessge" and
        // "diselAmount"; passing null stores NULL.
        cv.put("userName",userName);
        cv.put("lat",lat);
        cv.put("lng",lng);
        cv.put("projectID",projectID);
        cv.put("projectName",projectName);
        cv.put("maintainType",maintainType);
        cv.put("ppID",ppID);
        cv.put("unitNumber",unitNumber);
        cv.put("pumpType",pumpType);
        cv.put("inspectDateTime",inspectDateTime);
        cv.put("photoUrl",photoUrl);
        cv.put("msg1",msg1);
        cv.put("msg2",msg2);
        cv.put("msg3",msg3);
        cv.put("msg4",msg4);
        cv.put("msg5",msg5);
        cv.put("msg6",msg6);
        cv.put("isUpload",isUpload);
        cv.put("testRunResult",TestRunResult);
        cv.put("testRunMessage",TestRunMng);
        cv.put("diselAmount",msg_DisELAmount);
        cv.put("diselMessage",msg_DisELAmount2);
        cv.put("batteryResult",msg_BatteryResult);
        cv.put("batteryMessage",msg_BatteryMessage);
        cv.put("apperanceResult",msg_AppearanceResult);
        cv.put("apperanceMessge",msg_AppearanceMessage);
        // msg1_1 through msg1_10 are written to tr1 through tr10, so argument names and column
        // names do not line up; follow position when changing them.
        cv.put("tr1",msg1_1);
        cv.put("tr2",msg1_2);
        cv.put("tr3",msg1_3);
        cv.put("tr4",msg1_4);
        cv.put("tr5",msg1_5);
        cv.put("tr6",msg1_6);
        cv.put("tr7",msg1_7);
        cv.put("tr8",msg1_8);
        cv.put("tr9",msg1_9);
        cv.put("tr10",msg1_10);
        // msg1_11 onward goes to mtn columns, e.g. msg1_12_1 is written to mtn12_1.
        cv.put("mtn11",msg1_11);
        cv.put("mtn12_1",msg1_12_1);
        cv.put("mtn12_2",msg1_12_2);
        cv.put("mtn13",msg1_13);
        cv.put("mtn14",msg1_14);
        cv.put("mtn15",msg1_15);
        cv.put("mtn16",msg1_16);
        cv.put("recDate",recordingDate);
        cv.put("recClose",recordClose);
        cv.put("recStart",recordStart);
        cv.put("recStatus",recordStatus);
        cv.put("comment",comment);
        cv.put("other",other);
        // Basic_msg1 through Basic_msg5 fill mtn1 through mtn5, separate from mtn11 to mtn16.
        cv.put("mtn1",Basic_msg1);
        cv.put("mtn2",Basic_msg2);
        cv.put("mtn3",Basic_msg3);
        cv.put("mtn4",Basic_msg4);
        cv.put("mtn5",Basic_msg5);
        cv.put("isPumpWater",isPumpWater);
        // msg2_1 through msg2_6 fill item1 through item6.
        cv.put("item1",msg2_1);
        cv.put("item2",msg2_2);
        cv.put("item3",msg2_3);
        cv.put("item4",msg2_4);
        cv.put("item5",msg2_5);
        cv.put("item6",msg2_6);
        cv.put("problemDescription",problemDescription);
        cv.put("improvement",improvement);

        // SQLiteDatabase.insert returns -1 if the row could not be written, so a caller should
        // test for that before treating the result as a row id.
        long id = insertGetID(table,cv);

        return id;
    } // insertData

    /**
     * Calls insert on the inherited db field; passing null as the null-column hack works because
     * insertData always fills every key in cv.
     */
    private long insertGetID(String tableName,ContentValues cv){
        //回傳插入的row的ID
        return db.insert(tableName,null,cv);
    } // insert & return row id

    /**
     * 使用表格id更新資料
     * @param id 要更新的資料id
     * @param contentValues update的值
     */
    public boolean updateDataByID(String id,ContentValues contentValues){
        String[] args = {id};
        // Updates only the columns given in contentValues on the row whose id equals the bound
        // string, returning the base update's boolean.
        return update(table,contentValues, "id=?",args);
    } // updateDataByID

    /**
     * 刪除指定id的資料
     */
    public boolean deleteData(String id){
        String[] args = {id};
        // Deletes the row with the matching id string and returns what the base delete reports.
        return delete(table,"id = ?",args);
    } // deleteData


    /**
     * No id is bound here; the where text and null arguments go unchanged to the base delete.
     */
    public boolean deleteAllData(){
        String empty = "";
        return delete(table,empty,null);
    }

}
