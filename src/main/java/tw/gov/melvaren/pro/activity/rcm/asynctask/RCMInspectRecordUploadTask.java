/*
 * Uploads one inspection record's photos and notes as a multipart POST to the server's photo
 * endpoint for the record's node, then marks the record as uploaded in SQLite. The map given to
 * execute supplies "id", "nodeID", "userAccount", "photoUrl" (JSON array text of file paths) and
 * msg1 to msgN, one note per photo. doInBackground calls uploadMorePhotoFile, which first builds
 * the joined note through processREInspect. On success, onPostExecute writes isUpload = "true" for
 * the record and calls the callback if there is one. Whatever the result, it finishes the activity
 * when isFinish was set.
 */
package tw.gov.melvaren.pro.activity.rcm.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.activity.rcm.MySSLSocketFactory;
import tw.gov.melvaren.pro.activity.rcm.RCMInspectRecordInterface;
import tw.gov.melvaren.pro.data.sqldata.RCMInspectRecord;

public class RCMInspectRecordUploadTask extends AsyncTask<Object, Integer, String> {

	private final static String TAG = RCMInspectRecordUploadTask.class.getSimpleName();
	ProgressDialog progressDialog = null;
	private HashMap<String, Object> morePhotoData = null;
	private Activity activity = null;
	private RCMInspectRecordInterface callback = null;

	/**
	 * Set only by the second constructor. That constructor leaves callback null, which is why
	 * onPostExecute checks callback before using it.
	 */
	private boolean isFinish = false;
	

	public RCMInspectRecordUploadTask(Activity activity, RCMInspectRecordInterface callback) {
		this.activity = activity;
		this.callback = callback;
	}
	
	public RCMInspectRecordUploadTask(Activity activity ,boolean isFinish) {
		this.activity = activity;
		this.isFinish = isFinish;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(activity, "", "上傳中...", true, true);
	}

	@Override
	protected String doInBackground(Object... params) {
		morePhotoData = (HashMap<String, Object>) params[0];
		if (uploadMorePhotoFile(morePhotoData)) {
			return "yes";
		}
		return "no";
	}

	@Override
	protected void onPostExecute(String result) {
		progressDialog.dismiss();
		if (result.equals("yes")) {
			Toast.makeText(activity, "上傳成功", Toast.LENGTH_LONG).show();
			updateSqliteREInspectRecord(morePhotoData.get("id").toString(), "isUpload", "true");
			if(callback!=null)
				callback.callRefresh();
		} else {
			Toast.makeText(activity, "上傳失敗!", Toast.LENGTH_LONG).show();
		}
		if (isFinish) {
			activity.finish();
		}
	}

	/**
	 * Returns true only when the server answers with a non-empty JSON array whose length equals
	 * the number of photos sent. With 3 files, a reply array of 3 gives true and a reply of 2
	 * gives false. A null entity, an empty body or any exception gives false. The finally block
	 * shuts down the connection manager on every path.
	 */
	private synchronized boolean uploadMorePhotoFile(HashMap<String, Object> morePhotoData) {
		
		Hashtable<String, String> re_inspect_data = new Hashtable<String, String>();
		String event_uri = activity.getResources().getString(R.string.RCMDomainName) + "mobile/api/v1/photo/upload/" + morePhotoData.get("nodeID") + "/";
		Log.i(TAG, "url=" + event_uri);

		processREInspect(morePhotoData, re_inspect_data);

		final HttpClient httpClient = MySSLSocketFactory.createMyHttpClient();
		try {
			final HttpPost httpPost = new HttpPost(event_uri);
			
			// The API key comes from a string resource and goes only into the request headers; the
			// logged header text below leaves it out.
			httpPost.setHeaders(new Header[] {
					new BasicHeader("Connection", "Keep-Alive"),
					new BasicHeader("ENCTYPE", "multipart/form-data"),
					new BasicHeader("USERNAME", morePhotoData.get("userAccount").toString()),
					new BasicHeader("APIKEY", activity.getResources().getString(R.string.RCMApiKey)) });
			String header_str = "Connection:Keep-Alive\n" + "ENCTYPE:multipart/form-data\n"
					+ "USERNAME:" + morePhotoData.get("userAccount").toString()
					+ "\n";
			Log.i(TAG, "Header :" + header_str);

			final MultipartEntity entity = new MultipartEntity();
			entity.addPart("node_id", new StringBody  (morePhotoData.get("nodeID").toString()));
			// The note is encoded as UTF-8 so non-ASCII text keeps its characters; node_id uses
			// StringBody's default charset.
			entity.addPart("note", new StringBody(re_inspect_data.get("note"), java.nio.charset.StandardCharsets.UTF_8));
			String addPart_str = "node_id:" + morePhotoData.get("nodeID").toString() + "\nnote:"
					+ re_inspect_data.get("note");
			Log.i(TAG, "addPart :" + addPart_str);
			
			String photoPath = morePhotoData.get("photoUrl").toString();
			JSONArray jsonarray = new JSONArray(photoPath);
			// Each path becomes its own "file[]" part, in array order, so the server's reply count
			// can be matched against jsonarray.length().
			for (int i = 0; i < jsonarray.length(); i++) {
				Log.i(TAG, "file[" + i + "]=" + jsonarray.get(i));
				String fileName = jsonarray.get(i).toString();
				File f = new File(fileName);
				entity.addPart("file[]", new FileBody(f));
			}

			httpPost.setEntity(entity);
			final HttpResponse response = httpClient.execute(httpPost);
			final HttpEntity resEntity = response.getEntity();
			if (resEntity == null) {
				return false;
			}
			String res = EntityUtils.toString(resEntity);
			Log.i(TAG, "RESPONSE:" + res);
			if (res.length() > 0) {
				JSONArray arr = new JSONArray(res);
				if (arr.length() == jsonarray.length())
					return true;
			}
		} catch (Exception e) {
			Log.e(TAG, "error: " + e.getMessage(), e);
			return false;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return false;
	}

	/**
	 * Joins msg1 through msgN with "=;=", where N is the number of photos and the keys are 1-based
	 * in photo order. For example, two photos with msg1 "a" and msg2 "b" give "a=;=b". If photoUrl
	 * is not a JSON array, nothing is appended and the note stays empty.
	 */
	private void processREInspect(HashMap<String, Object> morePhotoData, Hashtable<String, String> re_inspect_data) {
		JSONArray jsonarray;
		String note = "";
		String photoPath = morePhotoData.get("photoUrl").toString();
		try {
			jsonarray = new JSONArray(photoPath);
			for (int i = 1; i <= jsonarray.length(); i++) {
				note += morePhotoData.get("msg" + i).toString();
				if (i != jsonarray.length()) {
					note += "=;=";
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		re_inspect_data.put("note", note);
	}

	/**
	 * Updates one column of the record with this id, opening its own data source and closing it
	 * afterwards.
	 */
	public void updateSqliteREInspectRecord(String id,String key, String value) {
		RCMInspectRecord dataSource = new RCMInspectRecord(activity, false);
		ContentValues updateValues = new ContentValues();
		updateValues.put(key, value);
		dataSource.updateDataByID(id, updateValues);
		dataSource.close();
	}

}
