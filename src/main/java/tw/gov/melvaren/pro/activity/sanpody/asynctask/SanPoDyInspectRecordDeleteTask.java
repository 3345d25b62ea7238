/*
 * Deletes one locally stored inspection record on a background thread and reports the result on
 * the UI thread. doInBackground takes the record map passed to execute and deletes its id from the
 * table chosen by type. After a successful delete, onPostExecute removes each listed photo when
 * isUpload is "true" and then asks the callback to refresh.
 */
package tw.gov.melvaren.pro.activity.sanpody.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

import tw.gov.melvaren.pro.activity.sanpody.SanPoDyInspectRecordInterface;
import tw.gov.melvaren.pro.data.sqldata.SanPoDyMDInspectRecord;
import tw.gov.melvaren.pro.data.sqldata.SanPoDySWCBInspectRecord;
import tw.gov.melvaren.pro.data.sqldata.SanPoDyoutlawInspectRecord;
import tw.gov.melvaren.pro.util.PhotoProcess;

public class SanPoDyInspectRecordDeleteTask extends AsyncTask<Object, Integer, String> {
	
	private final static String TAG = "SanPoDyInspectRecordDeleteTask";

	// ProgressDialog
	ProgressDialog progressDialog = null;
	private HashMap<String, Object> data = null;
	private Activity activity = null;
	private SanPoDyInspectRecordInterface callback = null;
	/**
	 * Compared with the exact text "true"; any other value leaves the record's photos in place.
	 */
	private String isUpload = "false";
	/**
	 * 1, 2 or 3 selects the SWCB, outlaw or MD record table; any other value deletes nothing.
	 */
	private int type = 0;
	
	//建構子
	public SanPoDyInspectRecordDeleteTask(Activity activity, 
			SanPoDyInspectRecordInterface callback, 
			String isUpload,
			int type) {
		this.activity = activity;
		this.callback = callback;
		this.isUpload = isUpload;
		this.type = type;
	}
	
	@Override
	protected void onPreExecute() {
		// 顯示 ProgressDialog
		progressDialog = ProgressDialog.show(activity, "",
                "刪除中...", true, true);
	}

	@Override
	protected String doInBackground(Object... params) {
		// params[0] must be the record map with an "id" entry; it is kept in data because
		// onPostExecute reads photoUrl from it.
		data = (HashMap<String, Object>) params[0];
		boolean writedatabase = false;
		writedatabase = deleteSqliteSurveyRecord(data.get("id").toString());
		if (writedatabase) {
			return "yes";
		} else {
			return "no";
		}
	}

	@Override
	protected void onPostExecute(String result) {
		progressDialog.dismiss();
		if (result.equals("yes")) {
			Toast.makeText(activity, "刪除成功", Toast.LENGTH_LONG).show();
			if (isUpload.equals("true")) {
				String photoUrl = data.get("photoUrl").toString();
				try {
					// photoUrl is parsed as a JSON array of paths, e.g. ["a.jpg","b.jpg"] gives
					// two delete_pic calls; a parse error only ends photo removal, and the refresh
					// below still runs.
					JSONArray array = new JSONArray(photoUrl);
					for (int i = 0; i < array.length(); i++) {
						PhotoProcess.delete_pic(array.get(i).toString());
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
	 * Opens the chosen table helper, deletes by id and closes it; with a type outside 1 to 3 the
	 * result stays false, so the failure toast is shown.
	 */
	public boolean deleteSqliteSurveyRecord(String id) {
		boolean inFinish = false;
    	if (type == 1) {
    		SanPoDySWCBInspectRecord SPDySWCBRecord = new SanPoDySWCBInspectRecord(activity, false);        	
        	inFinish = SPDySWCBRecord.deleteData(id);
        	SPDySWCBRecord.close();
		} else if (type == 2) {
	    	SanPoDyoutlawInspectRecord SPDyoutlawRecord = new SanPoDyoutlawInspectRecord(activity, false);    		 		
			inFinish = SPDyoutlawRecord.deleteData(id);
			SPDyoutlawRecord.close();
		} else if (type == 3)  {
			SanPoDyMDInspectRecord SPDMDRecord = new SanPoDyMDInspectRecord(activity, false);    		 		
			inFinish = SPDMDRecord.deleteData(id);
			SPDMDRecord.close();
		}
		return inFinish;
	}
}
