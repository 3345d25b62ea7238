package tw.gov.melvaren.pro.data.sqldata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.data.SQLiteModal;

public class PumpInspectRecord extends SQLiteModal {

    /**
     * Logging tag shared with the class it is taken from.
     */
    private static final String TAG = SurveyProjRecord.class.getSimpleName();
    /**
     * Table name used by every query below. It must match the CreateTablePumpInspectRecordSQL
     * string resource.
     */
    private static String table = "PumpInspectRecord";
    /**
     * Schema version handed to SQLiteModal together with the create statement.
     */
    private static int VERSION = 3;


    /**
     * 檢查紀錄 建構子
     *
     * @param context  狀態
     * @param isAuthor 是否有寫入權限
     */
    public PumpInspectRecord(Context context, boolean isAuthor) {
        // The create statement comes from resources. The columns used here, including msg5 and
        // msg6, must exist in it.
        super(context, table, context.getResources().getString(R.string.CreateTablePumpInspectRecordSQL), VERSION, isAuthor);
        // The database is opened at construction, so close() must follow.
        open();
    }

    /**
     * 關閉資料庫
     */
    @Override
    public void close() {
        super.close();
    }

    /**
     * Row count taken from a cursor over ids. The cursor is closed before returning.
     */
    public int getCount() {
        // Only id is fetched, because just the row count is needed.
        String[] columns = {"id"};
        Cursor cursor = this.query(table, columns, null, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }


    public Cursor getData(String orderBy) {
        // Column order fixes the cursor indexes. msg5 and msg6 sit before isUpload, so every later
        // index is two higher than in PPInspectRecord.
        String[] columns = {
                "id",
                "userAccount", //使用者帳號
                "userName", //使用者姓名
                "lat", //緯度
                "lng", //經度
                "projectID", //抽水站編號
                "projectName", //抽水站名稱
                "maintainType", //維護別

                "ppID", //設施編號
                "unitNumber", //機組號
                "pumpType", //機組型態
                "inspectDateTime", //檢查時間
                "photoUrl", //檢查照片
                "msg1", //格式1傳送狀況
                "msg2", //格式2傳送狀況
                "msg3", //格式3傳送狀況
                "msg4", //格式4傳送狀況
                "msg5", //格式5傳送狀況
                "msg6", //格式6傳送狀況
                "isUpload", //是否上傳
                //試運轉結果
                "testRunResult", //試運轉結果
                "testRunMessage", //試運轉反映

                //柴油量查核
                "diselAmount", //柴油量
                "diselMessage", //柴油量反映

                //電池確認
                "batteryResult", //電池確認結果
                "batteryMessage", //電池確認反映

                //外觀檢查結果
                "apperanceResult", //外觀檢查結果
                "apperanceMessge", //外觀檢查反映

                //設備檢查資料
                "tr1", //試運轉結果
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
                //表單回寫工作紀錄
                "recDate", //記錄日期
                "recClose", //關閉
                "recStart", //開啟
                "recStatus", //狀態
                "comment", //備註
                "other",
                //測試4格試送權
                "mtn1", //上午運轉2小時
                "mtn2", //下午運轉2小時
                "mtn3", //機組啟停變動                                             +                   X                   日
                "mtn4", //電壓調整測試(AVR)
                "mtn5", //過速測試
                "isPumpWater", //是否抽過水

                //外觀
                "item1", //機組室及柴油儲存槽
                "item2", //機組出廠編號
                "item3", //控制箱
                "item4", //配電箱
                "item5", //儲油槽與排放油箱
                "item6", //蓄電池組及充電機
                //問題說明與改善情形
                "problemDescription",//問題說明
                "improvement" //改善情形
        };
        // All rows are returned, sorted by orderBy, and null means unsorted.
        return this.query(table, columns, null, null, null, null, orderBy);
    }

    /**
     * field1 is joined into the SQL as a column name, and only fieldValue1 is bound. field1 must
     * name a real column of this table.
     */
    public Cursor get1FieldData(String orderBy, String field1, String fieldValue1) {
        // Keep this list in the same order as getData so that cursor indexes agree.
        String[] columns = {
                "id",
                "userAccount", //使用者帳號
                "userName", //使用者姓名
                "lat", //緯度
                "lng", //經度
                "projectID", //抽水站編號
                "projectName", //抽水站名稱
                "maintainType", //維護別

                "ppID", //設施編號
                "unitNumber", //機組號
                "pumpType", //機組型態
                "inspectDateTime", //檢查時間
                "photoUrl", //檢查照片
                "msg1", //格式1傳送狀況
                "msg2", //格式2傳送狀況
                "msg3", //格式3傳送狀況
                "msg4", //格式4傳送狀況
                "msg5", //格式5傳送狀況
                "msg6", //格式6傳送狀況
                "isUpload", //是否上傳
                //試運轉結果
                "testRunResult", //試運轉結果
                "testRunMessage", //試運轉反映

                //柴油量查核
                "diselAmount", //柴油量
                "diselMessage", //柴油量反映

                //電池確認
                "batteryResult", //電池確認結果
                "batteryMessage", //電池確認反映

                //外觀檢查結果
                "apperanceResult", //外觀檢查結果
                "apperanceMessge", //外觀檢查反映

                //設備檢查資料
                "tr1", //試運轉結果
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
                //表單回寫工作紀錄
                "recDate", //記錄日期
                "recClose", //關閉
                "recStart", //開啟
                "recStatus", //狀態
                "comment", //備註
                "other",
                //測試4格試送權
                "mtn1", //上午運轉2小時
                "mtn2", //下午運轉2小時
                "mtn3", //機組啟停變動                                             +                   X                   日
                "mtn4", //電壓調整測試(AVR)
                "mtn5", //過速測試
                "isPumpWater", //是否抽過水

                //外觀
                "item1", //機組室及柴油儲存槽
                "item2", //機組出廠編號
                "item3", //控制箱
                "item4", //配電箱
                "item5", //儲油槽與排放油箱
                "item6", //蓄電池組及充電機
                //問題說明與改善情形
                "problemDescription",//問題說明
                "improvement" //改善情形
        };
        // Only the value is a bound parameter. The column name is joined in as text.
        String whereClause = field1 + "= ?";
        String[] whereArgs = {fieldValue1};
        return this.query(table, columns, whereClause, whereArgs, null, null, orderBy);
    }

    /**
     * Two column filters joined with AND. The field names are raw text, and the values are bound
     * in order.
     */
    public Cursor get2FieldData(String orderBy, String field1, String fieldValue, String field2, String fieldValue2) {
        // Same column order as getData.
        String[] columns = {
                "id",
                "userAccount", //使用者帳號
                "userName", //使用者姓名
                "lat", //緯度
                "lng", //經度
                "projectID", //抽水站編號
                "projectName", //抽水站名稱
                "maintainType", //維護別

                "ppID", //設施編號
                "unitNumber", //機組號
                "pumpType", //機組型態
                "inspectDateTime", //檢查時間
                "photoUrl", //檢查照片
                "msg1", //格式1傳送狀況
                "msg2", //格式2傳送狀況
                "msg3", //格式3傳送狀況
                "msg4", //格式4傳送狀況
                "msg5", //格式5傳送狀況
                "msg6", //格式6傳送狀況
                "isUpload", //是否上傳
                //試運轉結果
                "testRunResult", //試運轉結果
                "testRunMessage", //試運轉反映

                //柴油量查核
                "diselAmount", //柴油量
                "diselMessage", //柴油量反映

                //電池確認
                "batteryResult", //電池確認結果
                "batteryMessage", //電池確認反映

                //外觀檢查結果
                "apperanceResult", //外觀檢查結果
                "apperanceMessge", //外觀檢查反映

                //設備檢查資料
                "tr1", //試運轉結果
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
                //表單回寫工作紀錄
                "recDate", //記錄日期
                "recClose", //關閉
                "recStart", //開啟
                "recStatus", //狀態
                "comment", //備註
                "other",
                //測試4格試送權
                "mtn1", //上午運轉2小時
                "mtn2", //下午運轉2小時
                "mtn3", //機組啟停變動                                             +                   X                   日
                "mtn4", //電壓調整測試(AVR)
                "mtn5", //過速測試
                "isPumpWater", //是否抽過水

                //外觀
                "item1", //機組室及柴油儲存槽
                "item2", //機組出廠編號
                "item3", //控制箱
                "item4", //配電箱
                "item5", //儲油槽與排放油箱
                "item6", //蓄電池組及充電機
                //問題說明與改善情形
                "problemDescription",//問題說明
                "improvement" //改善情形
        };
        // The placeholders are bound in order: fieldValue first, then fieldValue2.
        String whereClause = field1 + "=?  AND " + field2 + "=?";
        // These three lines log the filter values and the built clause at error level on every
        // call.
        Log.e(TAG, "fieldvalue = " + fieldValue);
        Log.e(TAG, "fieldvalue2 = " + fieldValue2);
        Log.e(TAG, "selection = " + whereClause);
        // The argument order must follow the placeholder order in whereClause.
        String[] whereArgs = {fieldValue, fieldValue2};
        return this.query(table, columns, whereClause, whereArgs, null, null, orderBy);
    }

    /**
     * The only query that filters on the id column. Here id is a bound value, not an ordering.
     */
    public Cursor getDataByID(String id) {
        // Same column order as the other queries in this class.
        String[] columns = {
                "id",
                "userAccount", //使用者帳號
                "userName", //使用者姓名
                "lat", //緯度
                "lng", //經度
                "projectID", //抽水站編號
                "projectName", //抽水站名稱
                "maintainType", //維護別

                "ppID", //設施編號
                "unitNumber", //機組號
                "pumpType", //機組型態
                "inspectDateTime", //檢查時間
                "photoUrl", //檢查照片
                "msg1", //格式1傳送狀況
                "msg2", //格式2傳送狀況
                "msg3", //格式3傳送狀況
                "msg4", //格式4傳送狀況
                "msg5", //格式5傳送狀況
                "msg6", //格式6傳送狀況
                "isUpload", //是否上傳
                //試運轉結果
                "testRunResult", //試運轉結果
                "testRunMessage", //試運轉反映

                //柴油量查核
                "diselAmount", //柴油量
                "diselMessage", //柴油量反映

                //電池確認
                "batteryResult", //電池確認結果
                "batteryMessage", //電池確認反映

                //外觀檢查結果
                "apperanceResult", //外觀檢查結果
                "apperanceMessge", //外觀檢查反映

                //設備檢查資料
                "tr1", //試運轉結果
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
                //表單回寫工作紀錄
                "recDate", //記錄日期
                "recClose", //關閉
                "recStart", //開啟
                "recStatus", //狀態
                "comment", //備註
                "other",
                //測試4格試送權
                "mtn1", //上午運轉2小時
                "mtn2", //下午運轉2小時
                "mtn3", //機組啟停變動                                             +                   X                   日
                "mtn4", //電壓調整測試(AVR)
                "mtn5", //過速測試
                "isPumpWater", //是否抽過水

                //外觀
                "item1", //機組室及柴油儲存槽
                "item2", //機組出廠編號
                "item3", //控制箱
                "item4", //配電箱
                "item5", //儲油槽與排放油箱
                "item6", //蓄電池組及充電機
                //問題說明與改善情形
                "problemDescription",//問題說明
                "improvement" //改善情形
        };
        // id is bound as a string, and SQLite compares it against the stored id column.
        String whereClause = "id = ?";
        String[] whereArgs = {id};
        return this.query(table, columns, whereClause, whereArgs, null, null, null);
    }


    /**
     * Positional parameters, with msg5 and msg6 after msg4. Callers written for PPInspectRecord's
     * order would shift every later argument by two. All values are text, and id is assigned by
     * the database.
     */
    public long insertData(
            String userAccount, //使用者帳號
            String userName, //使用者姓名
            String lat, //緯度
            String lng, //經度
            String projectID, //抽水站編號
            String projectName, //抽水站名稱
            String maintainType, //維護別

            String ppID, //設施編號
            String unitNumber, //機組號
            String pumpType, //機組型態
            String inspectDateTime, //檢查時間
            String photoUrl, //檢查照片
            String msg1, //格式1傳送狀況
            String msg2, //格式2傳送狀況
            String msg3, //格式3傳送狀況
            String msg4, //格式4傳送狀況
            String msg5, //格式5傳送狀況
            String msg6, //格式6傳送狀況
            String isUpload,
            //試運轉結果
            String testRunResult, //試運轉結果
            String testRunMessage, //試運轉反映

            //柴油量查核
            String diselAmount, //柴油量
            String diselMessage, //柴油量反映

            //電池確認
            String batteryResult, //電池確認結果
            String batteryMessage, //電池確認反映

            //外觀檢查結果
            String apperanceResult, //外觀檢查結果
            String apperanceMessge, //外觀檢查反映

            //設備檢查資料
            String tr1, //試運轉結果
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
            //表單回寫工作紀錄
            String recDate, //記錄日期
            String recClose, //關閉
            String recStart, //開啟
            String recStatus, //狀態
            String comment, //備註
            String other,
            //測試4格試送權
            String mtn1, //上午運轉2小時
            String mtn2, //下午運轉2小時
            String mtn3, //機組啟停變動             +X日
            String mtn4, //電壓調整測試(AVR)
            String mtn5, //過速測試
            String isPumpWater, //是否抽過水

            //外觀
            String item1, //機組室及柴油儲存槽
            String item2, //機組出廠編號
            String item3, //控制箱
            String item4, //配電箱
            String item5, //儲油槽與排放油箱
            String item6, //蓄電池組及充電機
            //問題說明與改善情形
            String problemDescription,//問題說明
            String improvement //改善情形
    ) {
        // Each key must match a column in the create statement, or the insert fails.
        ContentValues newValues = new ContentValues();
        newValues.put("userAccount", userAccount); //使用者帳號
        newValues.put("userName", userName); //使用者姓名
        newValues.put("lat", lat); //緯度
        newValues.put("lng", lng); //經度
        newValues.put("projectID", projectID); //抽水站編號
        newValues.put("projectName", projectName); //抽水站名稱
        newValues.put("maintainType", maintainType); //維護別

        newValues.put("ppID", ppID);
        newValues.put("unitNumber", unitNumber); //機組號
        newValues.put("pumpType", pumpType); //機組型態
        newValues.put("inspectDateTime", inspectDateTime); //檢查時間
        newValues.put("photoUrl", photoUrl); //檢查照片
        newValues.put("msg1", msg1); //格式1傳送狀況
        newValues.put("msg2", msg2); //格式2傳送狀況
        newValues.put("msg3", msg3); //格式3傳送狀況
        newValues.put("msg4", msg4); //格式4傳送狀況
        // These two formats exist only in this table and are absent from PPInspectRecord.
        newValues.put("msg5", msg5); //格式5傳送狀況
        newValues.put("msg6", msg6); //格式6傳送狀況
        newValues.put("isUpload", isUpload);

        //試運轉結果
        newValues.put("testRunResult", testRunResult); //試運轉結果
        newValues.put("testRunMessage", testRunMessage); //試運轉反映

        //柴油量查核
        newValues.put("diselAmount", diselAmount); //柴油量
        newValues.put("diselMessage", diselMessage); //柴油量反映

        //電池確認
        newValues.put("batteryResult", batteryResult); //電池確認結果
        newValues.put("batteryMessage", batteryMessage); //電池確認反映

        //外觀檢查結果
        newValues.put("apperanceResult", apperanceResult); //外觀檢查結果
        newValues.put("apperanceMessge", apperanceMessge); //外觀檢查反映

        //設備檢查資料
        newValues.put("tr1", tr1); //試運轉結果
        newValues.put("tr2", tr2);
        newValues.put("tr3", tr3);
        newValues.put("tr4", tr4);
        newValues.put("tr5", tr5);
        newValues.put("tr6", tr6);
        newValues.put("tr7", tr7);
        newValues.put("tr8", tr8);
        newValues.put("tr9", tr9);
        newValues.put("tr10", tr10);

        newValues.put("mtn11", mtn11);
        newValues.put("mtn12_1", mtn12_1);
        newValues.put("mtn12_2", mtn12_2);
        newValues.put("mtn13", mtn13);
        newValues.put("mtn14", mtn14);
        newValues.put("mtn15", mtn15);
        newValues.put("mtn16", mtn16);
        //表單回寫工作紀錄
        newValues.put("recDate", recDate); //記錄日期
        newValues.put("recClose", recClose); //關閉
        newValues.put("recStart", recStart); //開啟
        newValues.put("recStatus", recStatus); //狀態
        newValues.put("comment", comment); //備註
        newValues.put("other", other);
        //測試4格試送權
        newValues.put("mtn1", mtn1); //上午運轉2小時
        newValues.put("mtn2", mtn2); //下午運轉2小時
        newValues.put("mtn3", mtn3); //機組啟停變動                                             +                   X                   日
        newValues.put("mtn4", mtn4); //電壓調整測試(AVR)
        newValues.put("mtn5", mtn5); //過速測試
        newValues.put("isPumpWater", isPumpWater); //是否抽過水

        //外觀
        newValues.put("item1", item1); //機組室及柴油儲存槽
        newValues.put("item2", item2); //機組出廠編號
        newValues.put("item3", item3); //控制箱
        newValues.put("item4", item4); //配電箱
        newValues.put("item5", item5); //儲油槽與排放油箱
        newValues.put("item6", item6); //蓄電池組及充電機
        //問題說明與改善情形
        newValues.put("problemDescription", problemDescription);//問題說明
        newValues.put("improvement", improvement); //改善情形

        // Returns the new row id, or -1 when the insert fails.
        return insertGetID(table, newValues);
    }


    /**
     * 新增一筆資料
     *
     * @param table     表單
     * @param newValues 要新增的資料
     * @return 新增資料的ID
     */
    private long insertGetID(String table, ContentValues newValues) {
        // Calls db directly, so the caller gets the row id instead of a boolean.
        return db.insert(table, null, newValues);
    }

    /**
     * 更新資料
     *
     * @param id        ID
     * @param newValues 新的資料
     * @return 狀態
     */
    public boolean updateDataByID(String id, ContentValues newValues) {
        // Only the columns present in newValues are changed. The id is bound as a parameter.
        String whereClause = "id=?";
        String[] whereArgs = {id};
        return this.update(table, newValues, whereClause, whereArgs);
    }

    /**
     * 刪除資料
     *
     * @param id ID
     * @return 狀態
     */
    public boolean deleteData(String id) {
        // Deletes at most the row whose id matches.
        String whereClause = "id = ?";
        String[] whereArgs = {id};
        return this.delete(table, whereClause, whereArgs);
    }

    /**
     * 刪除所有資料
     *
     * @return 狀態
     */
    public boolean deleteAllData() {
        // An empty where clause with no arguments matches every row in the table.
        return this.delete(table, "", null);
    }

}
