/*
 * Keeps inspection records in the SanPoDySWCBInspectRecord SQLite table, building on SQLiteModal,
 * which receives the table name, a create statement read from string resources, and a schema
 * version. The constructor calls open() itself, so an instance can be queried immediately, and its
 * owner calls close() when finished. The four row-returning reads (getData, get1FieldData,
 * get2FieldData, getDataByID) select the same 63 columns in the same order and hand back open
 * cursors. getCount closes its own cursor. Writes go through insertData, updateDataByID,
 * deleteData and deleteAllData, which match rows by id or apply no filter.
 */
package tw.gov.melvaren.pro.data.sqldata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.data.SQLiteModal;

/**
 * Every query, insert, update and delete in this class targets the single table named in the table
 * field, using the query, update, delete and db members inherited from SQLiteModal.
 */
public class SanPoDySWCBInspectRecord extends SQLiteModal {
    /**
     * The log tag is built from SurveyProjRecord's class name, so the log lines written by
     * get2FieldData are filed under that name.
     */
    private static final String TAG = SurveyProjRecord.class.getSimpleName();
    /**
     * The constructor and every read and write use this table name. Rows are only found if the
     * create statement from the resource builds a table under this exact name.
     */
    private static String table = "SanPoDySWCBInspectRecord";
    /**
     * The schema version is passed to SQLiteModal together with the create statement. What a
     * change to this number triggers is decided in SQLiteModal.
     */
    private static int VERSION = 3;

    /**
     * The context is used both to load the create statement from string resources and as the first
     * argument to SQLiteModal. isWriteable is forwarded unchanged.
     */
    public SanPoDySWCBInspectRecord(Context context, boolean isWriteable) {
        super(context,
                table, //table name
                context.getResources().getString(R.string.CreateTableSanPoDySWCBInspectRecordSQL),
                VERSION, isWriteable);
        // open() runs here, so every method below can be used right after construction without a
        // separate open call.
        open();
    }

    /**
     * Adds nothing to SQLiteModal.close() and simply delegates to it.
     */
    @Override
    public void close() {
        super.close();
    }

    /**
     * Counts all rows by running an unfiltered query and reading the cursor's row count. An empty
     * table gives 0.
     */
    public int getCount(){
        // Only the id column is requested, because the count is the only thing read from this
        // cursor.
        String[] columns = new String[]{"id"};
        Cursor c = this.query(table, columns,
                null,null,null,null,null);
        int result =  c.getCount();
        // The cursor is closed here because only the number leaves the method. The get methods
        // below instead return their cursor to the caller, who must close it.
        c.close();
        return result;
    }

    /**
     * Returns every row with all 63 columns, sorted by the OrderBy text. The numbers beside each
     * column name are the column positions in the returned cursor, so inserting or moving an entry
     * shifts every later position.
     */
    public Cursor getData(String OrderBy) {
        // This list appears identically in get1FieldData, get2FieldData and getDataByID. Keeping
        // the four copies identical means a given index names the same column whichever method
        // produced the cursor. Every name must exist in the table, or SQLite rejects the query.
        String[] columns = new String[]{
                "id",//0
                "userAccount",//1
                "userName",//2
                "lat",//3
                "lng",//4
                "projectID",//5
                "projectName",//6
                "maintainType",//7
                "ppID",//8
                "unitNumber",//9
                "pumpType",//10
                "inspectDateTime",//11
                "photoUrl",//12
                "msg1",//13
                "msg2",//14
                "msg3",//15
                "msg4",//16
                "isUpload",//17
                "testRunResult",//18
                "testRunMessage",//19
                "diselAmount",//20
                "diselMessage",//21
                "batteryResult",//22
                "batteryMessage",//23
                "apperanceResult",//24
                "apperanceMessge",//25
                "tr1",//26
                "tr2",//27
                "tr3",//28
                "tr4",//29
                "tr5",//30
                "tr6",//31
                "tr7",//32
                "tr8",//33
                "tr9",//34
                "tr10",//35
                "mtn11",//36
                "mtn12_1",//37
                "mtn12_2",//38
                "mtn13",//39
                "mtn14",//40
                "mtn15",//41
                "mtn16",//42
                "recDate",//43
                "recClose",//44
                "recStart",//45
                "recStatus",//46
                "comment",//47
                "other",//48
                "mtn1",//49
                "mtn2",//50
                "mtn3",//51
                "mtn4",//52
                "mtn5",//53
                "isPumpWater",//54
                "item1",//55
                "item2",//56
                "item3",//57
                "item4",//58
                "item5",//59
                "item6",//60
                "problemDescription",//61
                "improvement",//62
        };
        // No selection and no arguments are supplied, so rows are not filtered. OrderBy is the
        // only clause that shapes the result.
        Cursor c = this.query(table,//table名
                columns,//欄位
                null,//selection
                null,//args
                null,null,
                OrderBy);//order
        // The cursor is returned open and becomes the caller's to close.
        return c;
    }

    /**
     * Returns all 63 columns for rows where one column equals a value. fieldName is pasted into
     * the SQL text, so it must be a real column name. fieldValue is bound through the placeholder.
     * For example, fieldName "projectID" with fieldValue "P01" gives the selection "projectID= ?"
     * and the arguments {"P01"}.
     */
    public Cursor get1FieldData(String OrderBy,String fieldName,String fieldValue) {
        String[] columns = new String[]{
                "id",//0
                "userAccount",//1
                "userName",//2
                "lat",//3
                "lng",//4
                "projectID",//5
                "projectName",//6
                "maintainType",//7
                "ppID",//8
                "unitNumber",//9
                "pumpType",//10
                "inspectDateTime",//11
                "photoUrl",//12
                "msg1",//13
                "msg2",//14
                "msg3",//15
                "msg4",//16
                "isUpload",//17
                "testRunResult",//18
                "testRunMessage",//19
                "diselAmount",//20
                "diselMessage",//21
                "batteryResult",//22
                "batteryMessage",//23
                "apperanceResult",//24
                "apperanceMessge",//25
                "tr1",//26
                "tr2",//27
                "tr3",//28
                "tr4",//29
                "tr5",//30
                "tr6",//31
                "tr7",//32
                "tr8",//33
                "tr9",//34
                "tr10",//35
                "mtn11",//36
                "mtn12_1",//37
                "mtn12_2",//38
                "mtn13",//39
                "mtn14",//40
                "mtn15",//41
                "mtn16",//42
                "recDate",//43
                "recClose",//44
                "recStart",//45
                "recStatus",//46
                "comment",//47
                "other",//48
                "mtn1",//49
                "mtn2",//50
                "mtn3",//51
                "mtn4",//52
                "mtn5",//53
                "isPumpWater",//54
                "item1",//55
                "item2",//56
                "item3",//57
                "item4",//58
                "item5",//59
                "item6",//60
                "problemDescription",//61
                "improvement",//62
        };
        String selection = fieldName + "= ?";
        // One argument fills the one placeholder, and it is always bound as a string.
        String[] selectionArgs = {fieldValue};
        Cursor c = this.query(table,//table名
                columns,//欄位
                selection,//selection
                selectionArgs,//args
                null,null,
                OrderBy);//order
        // As in getData, closing the returned cursor is left to the caller.
        return c;
    }
    /**
     * Like get1FieldData, but both equalities must hold. For example, ("ppID", "7", "isUpload",
     * "0") builds "ppID=?  AND isUpload=?" with the arguments {"7", "0"}, so only rows matching
     * both values come back.
     */
    public Cursor get2FieldData(String OrderBy, String fieldName, String fieldValue,
                                String fieldName2, String fieldValue2) {
        String[] columns = new String[]{
                "id",//0
                "userAccount",//1
                "userName",//2
                "lat",//3
                "lng",//4
                "projectID",//5
                "projectName",//6
                "maintainType",//7
                "ppID",//8
                "unitNumber",//9
                "pumpType",//10
                "inspectDateTime",//11
                "photoUrl",//12
                "msg1",//13
                "msg2",//14
                "msg3",//15
                "msg4",//16
                "isUpload",//17
                "testRunResult",//18
                "testRunMessage",//19
                "diselAmount",//20
                "diselMessage",//21
                "batteryResult",//22
                "batteryMessage",//23
                "apperanceResult",//24
                "apperanceMessge",//25
                "tr1",//26
                "tr2",//27
                "tr3",//28
                "tr4",//29
                "tr5",//30
                "tr6",//31
                "tr7",//32
                "tr8",//33
                "tr9",//34
                "tr10",//35
                "mtn11",//36
                "mtn12_1",//37
                "mtn12_2",//38
                "mtn13",//39
                "mtn14",//40
                "mtn15",//41
                "mtn16",//42
                "recDate",//43
                "recClose",//44
                "recStart",//45
                "recStatus",//46
                "comment",//47
                "other",//48
                "mtn1",//49
                "mtn2",//50
                "mtn3",//51
                "mtn4",//52
                "mtn5",//53
                "isPumpWater",//54
                "item1",//55
                "item2",//56
                "item3",//57
                "item4",//58
                "item5",//59
                "item6",//60
                "problemDescription",//61
                "improvement",//62
        };
        // Both column names go into the SQL text exactly as given, while only the two values are
        // bound. The extra space before AND has no effect on the statement.
        String selection = fieldName + "=?  AND "
                + fieldName2 + "=?";
        // On every call, these three lines write the two raw values and the built selection to the
        // log at error level.
        Log.e(TAG,"fieldvalue = " + fieldValue);
        Log.e(TAG,"fieldvalue2 = " + fieldValue2);
        Log.e(TAG,"selection = " + selection);
        // The argument order must follow the placeholder order: fieldValue pairs with fieldName,
        // and fieldValue2 with fieldName2.
        String[] selectionArgs = {fieldValue,fieldValue2};

        Cursor c = this.query(table,//table名
                columns,//欄位
                selection,//selection
                selectionArgs,//args
                null,null,
                OrderBy);//order
        return c;
    }
    /**
     * Selects the rows whose id equals the given string, with the same 63 columns as getData.
     */
    public Cursor getDataByID(String id) {
        String[] columns = new String[]{
                "id",//0
                "userAccount",//1
                "userName",//2
                "lat",//3
                "lng",//4
                "projectID",//5
                "projectName",//6
                "maintainType",//7
                "ppID",//8
                "unitNumber",//9
                "pumpType",//10
                "inspectDateTime",//11
                "photoUrl",//12
                "msg1",//13
                "msg2",//14
                "msg3",//15
                "msg4",//16
                "isUpload",//17
                "testRunResult",//18
                "testRunMessage",//19
                "diselAmount",//20
                "diselMessage",//21
                "batteryResult",//22
                "batteryMessage",//23
                "apperanceResult",//24
                "apperanceMessge",//25
                "tr1",//26
                "tr2",//27
                "tr3",//28
                "tr4",//29
                "tr5",//30
                "tr6",//31
                "tr7",//32
                "tr8",//33
                "tr9",//34
                "tr10",//35
                "mtn11",//36
                "mtn12_1",//37
                "mtn12_2",//38
                "mtn13",//39
                "mtn14",//40
                "mtn15",//41
                "mtn16",//42
                "recDate",//43
                "recClose",//44
                "recStart",//45
                "recStatus",//46
                "comment",//47
                "other",//48
                "mtn1",//49
                "mtn2",//50
                "mtn3",//51
                "mtn4",//52
                "mtn5",//53
                "isPumpWater",//54
                "item1",//55
                "item2",//56
                "item3",//57
                "item4",//58
                "item5",//59
                "item6",//60
                "problemDescription",//61
                "improvement",//62
        };
        // The id is bound as a parameter instead of being joined into the SQL text.
        String selection = "id = ?";
        String[] selectionArgs = {id};
        Cursor c = this.query(table,//table名
                columns,//欄位
                selection,//selection
                selectionArgs,//args
                null,null,null);//order
        // No ORDER BY is passed, so if several rows shared an id their order would be whatever
        // SQLite yields.
        return c;
    }

    /**
     * Builds one new row from 62 positional String parameters, each stored under the column of the
     * same name, and returns the result of insertGetID. Because every parameter has the same type,
     * two swapped arguments still compile and silently land in each other's columns, so callers
     * must follow the numbered order. id is not set here; its value comes from the table
     * definition.
     */
    public long insertData(
            String userAccount,//1
            String userName,//2
            String lat,//3
            String lng,//4
            String projectID,//5
            String projectName,//6
            String maintainType,//7
            String ppID,//8
            String unitNumber,//9
            String pumpType,//10
            String inspectDateTime,//11
            String photoUrl,//12
            String msg1,//13
            String msg2,//14
            String msg3,//15
            String msg4,//16
            String isUpload,//17
            String testRunResult,//18
            String testRunMessage,//19
            String diselAmount,//20
            String diselMessage,//21
            String batteryResult,//22
            String batteryMessage,//23
            String apperanceResult,//24
            String apperanceMessge,//25
            String tr1,//26
            String tr2,//27
            String tr3,//28
            String tr4,//29
            String tr5,//30
            String tr6,//31
            String tr7,//32
            String tr8,//33
            String tr9,//34
            String tr10,//35
            String mtn11,//36
            String mtn12_1,//37
            String mtn12_2,//38
            String mtn13,//39
            String mtn14,//40
            String mtn15,//41
            String mtn16,//42
            String recDate,//43
            String recClose,//44
            String recStart,//45
            String recStatus,//46
            String comment,//47
            String other,//48
            String mtn1,//49
            String mtn2,//50
            String mtn3,//51
            String mtn4,//52
            String mtn5,//53
            String isPumpWater,//54
            String item1,//55
            String item2,//56
            String item3,//57
            String item4,//58
            String item5,//59
            String item6,//60
            String problemDescription,//61
            String improvement 
    ) {
        // Each put maps one parameter to its column. A null argument is stored as SQL NULL in that
        // column rather than being left out.
        ContentValues values = new ContentValues();
        values.put("userAccount",userAccount);//1
        values.put("userName",userName);//2
        values.put("lat",lat);//3
        values.put("lng",lng);//4
        values.put("projectID",projectID);//5
        values.put("projectName",projectName);//6
        values.put("maintainType",maintainType);//7
        values.put("ppID",ppID);//8
        values.put("unitNumber",unitNumber);//9
        values.put("pumpType",pumpType);//10
        values.put("inspectDateTime",inspectDateTime);//11
        values.put("photoUrl",photoUrl);//12
        values.put("msg1",msg1);//13
        values.put("msg2",msg2);//14
        values.put("msg3",msg3);//15
        values.put("msg4",msg4);//16
        values.put("isUpload",isUpload);//17
        values.put("testRunResult",testRunResult);//18
        values.put("testRunMessage",testRunMessage);//19
        values.put("diselAmount",diselAmount);//20
        values.put("diselMessage",diselMessage);//21
        values.put("batteryResult",batteryResult);//22
        values.put("batteryMessage",batteryMessage);//23
        values.put("apperanceResult",apperanceResult);//24
        values.put("apperanceMessge",apperanceMessge);//25
        values.put("tr1",tr1);//26
        values.put("tr2",tr2);//27
        values.put("tr3",tr3);//28
        values.put("tr4",tr4);//29
        values.put("tr5",tr5);//30
        values.put("tr6",tr6);//31
        values.put("tr7",tr7);//32
        values.put("tr8",tr8);//33
        values.put("tr9",tr9);//34
        values.put("tr10",tr10);//35
        values.put("mtn11",mtn11);//36
        values.put("mtn12_1",mtn12_1);//37
        values.put("mtn12_2",mtn12_2);//38
        values.put("mtn13",mtn13);//39
        values.put("mtn14",mtn14);//40
        values.put("mtn15",mtn15);//41
        values.put("mtn16",mtn16);//42
        values.put("recDate",recDate);//43
        values.put("recClose",recClose);//44
        values.put("recStart",recStart);//45
        values.put("recStatus",recStatus);//46
        values.put("comment",comment);//47
        values.put("other",other);//48
        values.put("mtn1",mtn1);//49
        values.put("mtn2",mtn2);//50
        values.put("mtn3",mtn3);//51
        values.put("mtn4",mtn4);//52
        values.put("mtn5",mtn5);//53
        values.put("isPumpWater",isPumpWater);//54
        values.put("item1",item1);//55
        values.put("item2",item2);//56
        values.put("item3",item3);//57
        values.put("item4",item4);//58
        values.put("item5",item5);//59
        values.put("item6",item6);//60
        values.put("problemDescription",problemDescription);//61
        values.put("improvement",improvement);//62
        // The long from insertGetID is passed back unchanged, so callers see exactly what
        // db.insert reported.
        return insertGetID(table,values);
    }

    /**
     * Inserts through the db connection inherited from SQLiteModal with a null nullColumnHack.
     * With Android's SQLiteDatabase, the return value is the new row id, or -1 when the insert
     * fails.
     */
    private long insertGetID(String table, ContentValues values) {
        return db.insert(table, null, values);
    }

    /**
     * Writes the columns held in contentValues to the rows whose id matches. The boolean result
     * comes from SQLiteModal.update.
     */
    public boolean updateDataByID(String id, ContentValues contentValues) {
        String[] whereArg = {id};
        // The id is bound to the single placeholder in "id=?".
        return update(table, contentValues,"id=?", whereArg);
    }

    /**
     * Removes the rows whose id equals the given string. The boolean result is whatever
     * SQLiteModal.delete reports.
     */
    public boolean deleteData(String id) {
        String[] whereArg =  new String[]{id};
        return delete(table,"id = ?",whereArg);
    }

    public boolean deleteAllData() {
        // Passes an empty where clause and no arguments, so no row filter is applied and the
        // delete reaches every row in this table.
        return delete(table,"",null);
    }
}
