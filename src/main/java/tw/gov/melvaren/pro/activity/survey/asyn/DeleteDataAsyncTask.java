/*
 * Deletes one survey record from the local SQLite store on a background thread, with a cancelable
 * "deleting" dialog shown meanwhile. The record map passed to execute is kept in a field so the
 * UI-thread completion step can reuse it. On success it shows a toast, and for uploaded records it
 * deletes each photo listed in the record. It then asks the callback to refresh; on failure it
 * only shows a toast.
 */
package tw.gov.melvaren.pro.activity.survey.asyn;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

import tw.gov.melvaren.pro.activity.survey.SurveyRecordInterface;
import tw.gov.melvaren.pro.data.sqldata.SurveyProjRecord;
import tw.gov.melvaren.pro.util.PhotoProcess;

public class DeleteDataAsyncTask extends AsyncTask<Object, Integer, String>{

    private static final String TAG = "DeleteDataAsyncTask";

    //	loading
    ProgressDialog progressDialog = null;
    //	資料
    private HashMap<String, Object> data = null;
    //	activity本體
    private Activity activity=null;
    //	interface
    private SurveyRecordInterface callback = null;
    //	判斷是否為上傳後修改,如果是,則要刪除該筆資料對應的圖片
    private String isUpload = "false";

    public DeleteDataAsyncTask(
            Activity activity, SurveyRecordInterface callback, String isUpload) {
        this.activity = activity;
        this.callback = callback;
        this.isUpload = isUpload;
    }

    @Override
    protected void onPreExecute() {
        progressDialog= ProgressDialog.show(activity, "", "刪除中...", true,true);
    }

    @Override
    protected String doInBackground(Object... params) {

        // Kept in a field because onPostExecute reads photoUrl from it; the map must contain "id",
        // and also "photoUrl" when isUpload is "true".
        data = (HashMap<String, Object>) params[0];
        boolean result = deleteSqliteSurveyRecord(data.get("id").toString());

        if(result){
            return "yes";
        }
        else{
            return "no";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // Dismisses the dialog created in onPreExecute, which always runs before this method.
        progressDialog.dismiss();
        if(result.equals("yes")){
            Toast.makeText(activity, "刪除成功", Toast.LENGTH_LONG).show();
            // Only the exact lowercase text "true" turns on photo deletion.
            if(isUpload.equals("true")){
                final String photoUrl = data.get("photoUrl").toString();
                try {
                    // photoUrl holds JSON array text, so ["a.jpg","b.jpg"] gives two delete_pic
                    // calls; if parsing fails, no photo is deleted but the refresh below still
                    // runs.
                    final JSONArray jsonArray = new JSONArray(photoUrl);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        PhotoProcess.delete_pic(jsonArray.get(i).toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // The refresh happens only after a successful delete.
            callback.callRefresh();
        }else{
            Toast.makeText(activity, "刪除失敗", Toast.LENGTH_LONG).show();
        }
    }

    //	本地端刪除
    public boolean deleteSqliteSurveyRecord(String id){

        final SurveyProjRecord spr = new SurveyProjRecord(activity,false);
        // The boolean from deleteData becomes the "yes" or "no" result, and the store is closed
        // before returning.
        final boolean result = spr.deleteData(id);
        spr.close();

        return result;
    }

}
