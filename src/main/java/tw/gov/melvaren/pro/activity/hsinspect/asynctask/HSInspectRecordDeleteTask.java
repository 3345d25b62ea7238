/*
 * Deletes one locally stored hydraulic-structure inspection record off the UI thread and, if that
 * succeeds, removes its photos when asked to and tells the caller to refresh. execute is passed a
 * HashMap holding the record's "id" and, for uploaded records, a "photoUrl" JSON array of photo
 * paths. doInBackground picks the record table from type through deleteSqliteSurveyRecord, and
 * onPostExecute shows a toast with the result.
 */
package tw.gov.melvaren.pro.activity.hsinspect.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

import tw.gov.melvaren.pro.activity.hsinspect.HSInspectRecordInterface;
import tw.gov.melvaren.pro.data.sqldata.HSDetentionpondInspectRecord;
import tw.gov.melvaren.pro.data.sqldata.HSEmbankmentInspectRecord;
import tw.gov.melvaren.pro.data.sqldata.HSFloodfacilitiesInspectRecord;
import tw.gov.melvaren.pro.data.sqldata.HSGabionRevetmentInspectRecord;
import tw.gov.melvaren.pro.data.sqldata.HSHybridDrainageInspectRecord;
import tw.gov.melvaren.pro.data.sqldata.HSSplashWallInspectRecord;
import tw.gov.melvaren.pro.data.sqldata.HSWaterGateInspectRecord;
import tw.gov.melvaren.pro.data.sqldata.PumpInspectRecord;
import tw.gov.melvaren.pro.util.PhotoProcess;

/**
 * 水利建造物紀錄查詢 > 刪除
 */
public class HSInspectRecordDeleteTask extends AsyncTask<Object, Integer, String> {
    private static final String TAG = HSInspectRecordDeleteTask.class.getSimpleName();
    ProgressDialog sd = null;
    private HashMap<String,Object> data = null;
    private Activity activity = null;
    private HSInspectRecordInterface callback = null;
    /**
     * Compared as a string with "true"; photos are deleted only when it matches.
     */
    private String isUpload = "false";
    /**
     * Selects the record table, 1 to 8; any other value deletes nothing and is reported as a
     * failure.
     */
    private int type = 0;


    public HSInspectRecordDeleteTask(Activity act, HSInspectRecordInterface callback, String isUpload, int type) {
        this.activity = act;
        this.callback = callback;
        this.isUpload = isUpload;
        this.type = type;
    }


    @Override
    protected void onPreExecute() {
        sd = ProgressDialog.show(activity, "",
                "刪除中...", true, true);
    }
    @Override
    protected String doInBackground(Object... arg0) {
        // The first execute argument must be a HashMap with an "id" entry; it is kept in a field
        // so that onPostExecute can read "photoUrl".
        data = (HashMap)arg0[0];
        if (deleteSqliteSurveyRecord(data.get("id").toString())) {

            // The "yes" and "no" strings carry the outcome to onPostExecute.
            return "yes";
        }
        return "no";
    }


    @Override
    protected void onPostExecute(String result) {
        sd.dismiss();

        if (result.equals("yes")) {
            Toast.makeText(activity, "刪除成功", Toast.LENGTH_LONG).show();
            // Photos are removed only after the record itself is deleted; a malformed photoUrl is
            // logged and skipped, and callRefresh still runs.
            if (isUpload.equals("true")) {
                // 刪除該筆record的影像
                String photoUrl = data.get("photoUrl").toString();
                try {
                    // For example, photoUrl ["a.jpg","b.jpg"] calls delete_pic twice, once with
                    // each path.
                    JSONArray ja = new JSONArray(photoUrl);
                    for (int i = 0; i < ja.length(); i++) {
                        PhotoProcess.delete_pic(ja.get(i).toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            callback.callRefresh();
        } else {
            Toast.makeText(activity, "刪除失敗", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Each branch opens the helper for one record table, deletes by id and closes it, and ok takes
     * the value that deleteData returned.
     */
    public boolean deleteSqliteSurveyRecord(String id) {
        boolean ok = false;

        if(type == 1){//水門
            HSWaterGateInspectRecord hwigdb = new HSWaterGateInspectRecord(activity, false);
            ok = hwigdb.deleteData(id);
            hwigdb.close();

        }else if (type == 2){//移動式、固定式
            PumpInspectRecord pidb = new PumpInspectRecord(activity, false);
            ok = pidb.deleteData(id);
            pidb.close();

        } else if (type == 3){//滯洪池
            HSDetentionpondInspectRecord hsdpdb = new HSDetentionpondInspectRecord(activity,false);
            ok = hsdpdb.deleteData(id);
            hsdpdb.close();

        }else if (type == 4){//淹水感測器及設施
            HSFloodfacilitiesInspectRecord hsffdb = new HSFloodfacilitiesInspectRecord(activity,false);
            ok = hsffdb.deleteData(id);
            hsffdb.close();

        }else if (type == 5){//護岸結構物
            HSEmbankmentInspectRecord hsewdb = new HSEmbankmentInspectRecord(activity,false);
            ok = hsewdb.deleteData(id);
            hsewdb.close();
        }else if (type == 6){//防洪牆
            HSSplashWallInspectRecord hsswdb = new HSSplashWallInspectRecord(activity,false);
            ok = hsswdb.deleteData(id);
            hsswdb.close();
        }else if (type == 7){//護岸結構物
            HSGabionRevetmentInspectRecord hsgrmdb = new HSGabionRevetmentInspectRecord(activity,false);
            ok = hsgrmdb.deleteData(id);
            hsgrmdb.close();

        }else if (type == 8){
            HSHybridDrainageInspectRecord hshddb = new HSHybridDrainageInspectRecord(activity,false);
            ok = hshddb.deleteData(id);
            hshddb.close();
        }

        return ok;
    }
}
