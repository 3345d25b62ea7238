/*
 * Deletes one inspection record from the local SQLite store in the background while a progress
 * dialog shows, then toasts the result. The caller passes a map whose "id" names the record. When
 * isUpload is "true", the map also carries "photoUrl", a JSON array of photo paths that are
 * deleted once the record itself is gone. After a successful deletion the callback is asked to
 * refresh its list.
 */
package tw.gov.melvaren.pro.activity.ppinspect.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

import tw.gov.melvaren.pro.activity.ppinspect.PPInspectRecordInterface;
import tw.gov.melvaren.pro.data.sqldata.PPInspectRecord;
import tw.gov.melvaren.pro.util.PhotoProcess;

public class PPInspectRecordDeleteTask extends AsyncTask<Object,Integer,String>{
	private static final String TAG = "PPInspectRecordDeleteTask";
	
    ProgressDialog progressDialog = null;
    private HashMap<String,Object> data = null;
    private Activity activity = null;
    private PPInspectRecordInterface callback = null;
    /**
     * Compared with the string "true"; any other value, including null-safe "false", skips photo
     * deletion.
     */
    private String isUpload = "false";
    
    public PPInspectRecordDeleteTask(Activity _activity, PPInspectRecordInterface _callback, String _isUpload){ 
        this.activity = _activity;
        this.callback = _callback;
        this.isUpload = _isUpload;
    }
    
    protected void onPreExecute() {
        progressDialog = ProgressDialog.show(activity, "", "刪除中...", true, true);  
    }
    
	@Override
	protected String doInBackground(Object... params) {
        // params[0] must be a HashMap with an "id" entry; it is kept in the field because
        // onPostExecute needs "photoUrl" from it.
        this.data = (HashMap<String, Object>) params[0];
        String id = data.get("id").toString();
        if(deleteSqliteSurveyRecord(id)) return "yes";
        else return "no";
	}
	
    protected void onPostExecute(String result) {
        progressDialog.dismiss();
        if(result.equals("yes")){
        	Toast.makeText(activity, "刪除成功", Toast.LENGTH_LONG).show();
        	if(isUpload.equals("true")){
                // Photos are deleted only after the database row is gone; malformed JSON is only
                // printed, and the refresh still runs.
                String photoData = data.get("photoUrl").toString();  
                try {
					JSONArray photoAry = new JSONArray(photoData);
					for(int i = 0; i < photoAry.length(); i++){
						PhotoProcess.delete_pic(photoAry.get(i).toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
        	}
        	callback.callRefresh();
        }
        else Toast.makeText(activity, "刪除失敗", Toast.LENGTH_LONG).show();
    }
    
    /**
     * Opens PPInspectRecord, deletes by id and closes it before returning deleteData's result.
     */
    public boolean deleteSqliteSurveyRecord(String id){
		PPInspectRecord dataSource = new PPInspectRecord(activity, false);
		boolean bool = dataSource.deleteData(id);
		dataSource.close();
		return bool;
	}
}
