/*
 * Deletes one inspection record from the local SQLite store on a background thread while a
 * cancellable progress dialog is shown. The map passed to execute must hold "id". When the task
 * was built with isUpload "true", it must also hold "photoUrl" as JSON array text of file paths.
 * On success the task shows a toast, deletes those photo files if the flag is set, and asks the
 * callback to refresh. On failure it only shows a toast.
 */
package tw.gov.melvaren.pro.activity.rcm.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

import tw.gov.melvaren.pro.activity.rcm.RCMInspectRecordInterface;
import tw.gov.melvaren.pro.data.sqldata.RCMInspectRecord;
import tw.gov.melvaren.pro.util.PhotoProcess;

public class RCMInspectRecordDeleteTask extends AsyncTask<Object , Integer , String> {
	
	private final static String TAG = RCMInspectRecordDeleteTask.class.getSimpleName();
	ProgressDialog progressDialog = null;
	private HashMap<String, Object> data = null;
	private Activity activity = null;
	private RCMInspectRecordInterface callback = null;
	
	/**
	 * Compared by string equality with "true", so any other value, including "false", leaves the
	 * photo files in place.
	 */
	private String isUpload = "false";
	
	public RCMInspectRecordDeleteTask(Activity activity , RCMInspectRecordInterface callback,String isUpload){
		this.activity = activity;
		this.callback = callback;
		this.isUpload = isUpload;
	}

	
	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(activity, "", "刪除中...", true, true);
	}

	@Override
	protected String doInBackground(Object... params) {
		// Kept in a field because onPostExecute reads "photoUrl" from the same map after the
		// delete.
		data = (HashMap<String, Object>) params[0];
		boolean res = deleteSqliteSurveyRecord(data.get("id").toString());
		if (res) {
			return "yes";
		} else {
			return "no";
		}
	}

	@Override
	protected void onPostExecute(String result) {
		progressDialog.dismiss();
		if (result.equals("yes")) {
			Toast.makeText(activity, "刪除成功", Toast.LENGTH_LONG)
					.show();
			if (isUpload.equals("true")) {
				String photPath = data.get("photoUrl").toString();
				try {
					// If photoUrl is not a JSON array, no photo is deleted, but callRefresh still
					// runs afterwards.
					JSONArray jsonarray = new JSONArray(photPath);
					for (int i = 0; i < jsonarray.length(); i++) {
						String fileName = jsonarray.get(i).toString();
						PhotoProcess.delete_pic(fileName);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			callback.callRefresh();
		}else {
			Toast.makeText(activity, "刪除失敗", Toast.LENGTH_LONG)
					.show();
		}
	}

	
	public boolean deleteSqliteSurveyRecord(String id) {
		// Opens a new data source for each call and closes it once deleteData has returned.
		RCMInspectRecord dataSource = new RCMInspectRecord(activity, false);
		boolean res = dataSource.deleteData(id);
		dataSource.close();
		return res;
	}
}
