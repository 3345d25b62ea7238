/*
 * Uploads one saved survey record, with its photos and optional video, to a server as a multipart
 * POST, showing a progress dialog while it runs. The caller passes a map of record fields to
 * execute(). doInBackground hands that map to uploadMorePhotoFile, which picks the endpoint and
 * form fields by projectType, sends the files and fields, and reports success only for one exact
 * JSON reply. onPostExecute turns the "yes"/"no" result into a toast. On success it also marks the
 * local SQLite row as uploaded and asks the caller to refresh; it finishes the activity if that
 * was requested. The map is kept in a field so the UI-thread step can read the record id after the
 * background step. uploadMorePhotoFileBak builds the same kind of request by hand over
 * HttpURLConnection.
 */
package tw.gov.melvaren.pro.activity.survey.asyn;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.activity.survey.SurveyRecordInterface;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.data.sqldata.SurveyProjRecord;
import tw.gov.melvaren.pro.util.DES;
import tw.gov.melvaren.pro.util.Dialog;

/**
 * The String result carries "yes" or "no" from the background thread to onPostExecute.
 */
public class UploadDataAsyncTask extends AsyncTask<Object, Integer, String> {
	private static final String TAG = UploadDataAsyncTask.class.getSimpleName();
	/**
	 * Created in onPreExecute and dismissed in onPostExecute, both of which run on the UI thread.
	 */
	ProgressDialog progressDialog = null;	
	/**
	 * Set in doInBackground and read again in onPostExecute for the "id" key; AsyncTask makes the
	 * background write visible to the UI-thread read.
	 */
	private HashMap<String, Object> morePhotoData = null;
	private Activity activity = null;
	/**
	 * Set only by the first constructor; with the second constructor it stays null and no refresh
	 * is requested.
	 */
	private SurveyRecordInterface callback = null;
	/**
	 * Set only by the second constructor, so an instance built with a callback never finishes its
	 * activity.
	 */
	private boolean isFinish = false;
    
    
	public UploadDataAsyncTask(Activity activity,SurveyRecordInterface call) {
		super();
		this.activity = activity;
		this.callback = call;
	}
	
	public UploadDataAsyncTask(Activity activity,boolean isFinish) {
		super();
		this.activity = activity;
		this.isFinish = isFinish;
	}

	@Override
	protected void onPreExecute()
	{
     	// The dialog has an empty title, is indeterminate and can be dismissed by the user;
     	// dismissing it does not stop the upload.
     	progressDialog = ProgressDialog.show(activity,"", "上傳中...", true, true);
	}
	
	@Override
	protected String doInBackground(Object... params) {
		// params[0] must be the HashMap of record fields; any further params are ignored.
		morePhotoData = (HashMap<String, Object>)params[0];
		// Holds the whole network upload, which runs here on the background thread.
		Boolean is_upload = uploadMorePhotoFile(morePhotoData);
		String sis_upload = null;
		if(is_upload)
			sis_upload = "yes";
		else
			sis_upload = "no";
		// Always "yes" or "no", never null, so the equals call in onPostExecute is defined for
		// every outcome.
		return sis_upload;
	}

	@Override
	protected void onPostExecute(String si_upload) {
		progressDialog.dismiss();
		
		// Only the exact string "yes" counts as success.
		if(si_upload.equals("yes"))
		{
			Toast.makeText(activity, "上傳成功", Toast.LENGTH_LONG).show();
			// The map must contain "id"; the row with that id gets its isUpload column set to the
			// string "true".
			updateSqliteSurveyRecord(morePhotoData.get("id").toString(),"isUpload","true");
			if(this.callback != null)
			{
				// Lets the caller reload its list so that it shows the new upload state.
				this.callback.callRefresh();
			}
		}
		else
		{
			Toast.makeText(activity, "上傳失敗!", Toast.LENGTH_LONG).show();
		}
		
		// Runs after both success and failure, so an activity opened for finishing closes even
		// when the upload failed.
		if(this.isFinish)
		{
			activity.finish();
		}
	}
	
	/**
	 * Maps the record to named form fields per projectType and resolves the endpoint from string
	 * resources. It adds photo, video and text parts to one MultipartEntity and POSTs it with
	 * DefaultHttpClient. It returns true only when the response body is exactly {"result":"ok"}.
	 * Every key read with toString() must be present and non-null for the chosen type. Being
	 * synchronized, calls on the same instance run one at a time.
	 */
	private synchronized boolean uploadMorePhotoFile(HashMap<String, Object> morePhotoData) {
		String si_uploadUrlPath = "";
		Hashtable<String, String> theHT = new Hashtable<String, String>();
		// Sent for every project type, since it is added before the branch.
		theHT.put("dataSource","Android");
		
		// The upload URL and form fields depend on the project type.
		if (morePhotoData.get("projectType").equals("1"))
		{
			//Inspection
			si_uploadUrlPath = activity.getResources().getString(R.string.UploadInspect);
			theHT.put("inspectDateTime",morePhotoData.get("inspectDateTime").toString());					
			theHT.put("userAccount",morePhotoData.get("userAccount").toString());
			theHT.put("userName",morePhotoData.get("userName").toString());
			theHT.put("userType", morePhotoData.get("userType").toString());
			// The map keys "lng"/"lat" are sent under the names "longitude"/"latitude".
			theHT.put("longitude", morePhotoData.get("lng").toString());
			theHT.put("latitude", morePhotoData.get("lat").toString());

			theHT.put("checkLongitude", morePhotoData.get("checkLng").toString());
			theHT.put("checkLatitude", morePhotoData.get("checkLat").toString());
			theHT.put("inspectionMode",morePhotoData.get("inspectionMode").toString());
			
			theHT.put("projectID", morePhotoData.get("projectID").toString());
			theHT.put("projectName", morePhotoData.get("projectName").toString());
			theHT.put("inspectAreaID", morePhotoData.get("inspectAreaID").toString());
			theHT.put("inspectAreaName", morePhotoData.get("inspectAreaName").toString());							
			theHT.put("inspectItemID", morePhotoData.get("inspectItemID").toString());
			theHT.put("inspectResultID", morePhotoData.get("inspectResultID").toString());
			theHT.put("inspectResultName", morePhotoData.get("inspectResultName").toString());
			// get returns an Object, so only a String value "19" matches; for item 19 the
			// BDID/BDSName values come from the map.
			if(morePhotoData.get("inspectItemID").equals("19")){					
				Log.i(TAG, "有破堤");						
				theHT.put("BDID", morePhotoData.get("BDID").toString());
				theHT.put("BDSName", morePhotoData.get("BDSName").toString());
				
			}else{
				// For every other item the two fields are still sent, but as empty strings.
				Log.i(TAG, "無破堤");
				theHT.put("BDID", "");
				theHT.put("BDSName", "");
			}
			theHT.put("LDID", morePhotoData.get("LDID").toString());
			theHT.put("LDName", morePhotoData.get("LDName").toString());
			theHT.put("result", morePhotoData.get("result").toString());
			theHT.put("deviceName", morePhotoData.get("deviceName").toString());
			// For type 1 the previousID value is sent under the name "inspectFacility", and an
			// empty string is still sent.
			if(morePhotoData.containsKey("previousID") && morePhotoData.get("previousID") != null)
			{
				theHT.put("inspectFacility", morePhotoData.get("previousID").toString());
			}
			
		}
		else if(morePhotoData.get("projectType").equals("2")){
			// Type 2 sends the shared user, position and project fields plus the inspect type; it
			// has no area, item or levee fields.
			si_uploadUrlPath = activity.getResources().getString(R.string.UploadPoliceInspect);
			theHT.put("inspectDateTime", morePhotoData.get("inspectDateTime").toString());
			theHT.put("userAccount", morePhotoData.get("userAccount").toString());
			theHT.put("userName", morePhotoData.get("userName").toString());
			theHT.put("userType", morePhotoData.get("userType").toString());
			theHT.put("longitude", morePhotoData.get("lng").toString());
			theHT.put("latitude", morePhotoData.get("lat").toString());
			theHT.put("checkLongitude", morePhotoData.get("checkLng").toString());
			theHT.put("checkLatitude", morePhotoData.get("checkLat").toString());
			theHT.put("inspectionMode",morePhotoData.get("inspectionMode").toString());
			theHT.put("projectID", morePhotoData.get("projectID").toString());
			theHT.put("projectName", morePhotoData.get("projectName").toString());
			theHT.put("inspectTypeID", morePhotoData.get("inspectTypeID").toString());
			theHT.put("inspectTypeName", morePhotoData.get("inspectTypeName").toString());
			theHT.put("result", morePhotoData.get("result").toString());
			theHT.put("deviceName", morePhotoData.get("deviceName").toString());
		}
		else if(morePhotoData.get("projectType").equals("3")){
			//Inundation survey
			si_uploadUrlPath = activity.getResources().getString(R.string.UploadInDisasterInspect);
			theHT.put("inspectDateTime", morePhotoData.get("inspectDateTime").toString());
			theHT.put("userAccount", morePhotoData.get("userAccount").toString());
			theHT.put("userName", morePhotoData.get("userName").toString());
			theHT.put("userType", morePhotoData.get("userType").toString());
			theHT.put("longitude", morePhotoData.get("lng").toString());
			theHT.put("latitude", morePhotoData.get("lat").toString());
			theHT.put("checkLongitude", morePhotoData.get("checkLng").toString());
			theHT.put("checkLatitude", morePhotoData.get("checkLat").toString());
			theHT.put("inspectionMode",morePhotoData.get("inspectionMode").toString());
			theHT.put("projectID", morePhotoData.get("projectID").toString());
			theHT.put("projectName", morePhotoData.get("projectName").toString());
			theHT.put("inspectTypeID", morePhotoData.get("inspectTypeID").toString());
			theHT.put("inspectTypeName", morePhotoData.get("inspectTypeName").toString());
			theHT.put("result", morePhotoData.get("result").toString());
			theHT.put("floodDepthID", morePhotoData.get("floodDepthID").toString());
			theHT.put("floodDepthName", morePhotoData.get("floodDepthName").toString());
			theHT.put("isTrace", morePhotoData.get("isTrace").toString());
			theHT.put("deviceName", morePhotoData.get("deviceName").toString());
			// These two optional fields are left out when the key is absent, the value is null, or
			// the value is an empty string.
			if(morePhotoData.containsKey("previousID") && morePhotoData.get("previousID") != null && !morePhotoData.get("previousID").equals(""))
			{
				theHT.put("previousID", morePhotoData.get("previousID").toString());
			}
			if(morePhotoData.containsKey("underpassID") && morePhotoData.get("underpassID") != null && !morePhotoData.get("underpassID").equals(""))
			{
				theHT.put("underpassID", morePhotoData.get("underpassID").toString());
			}
			// The basin and flood fields are required for type 3; a missing one ends the task
			// before any request is built.
			theHT.put("basinNo", morePhotoData.get("basinNo").toString());
			theHT.put("basinName", morePhotoData.get("basinName").toString());
			theHT.put("floodType", morePhotoData.get("floodType").toString());
			theHT.put("floodArea", morePhotoData.get("floodArea").toString());
			theHT.put("floodNumberHouses", morePhotoData.get("floodNumberHouses").toString());
			theHT.put("decide", morePhotoData.get("decide").toString());
		}
		else if(morePhotoData.get("projectType").equals("-1"))
		{
			//Rain water inspections
			si_uploadUrlPath = activity.getResources().getString(R.string.RainWaterInspect);
			theHT.put("inspectDateTime", morePhotoData.get("inspectDateTime").toString());
			
			// The map keys depositType/depositDepth are sent as "type"/"depth".
			theHT.put("type", morePhotoData.get("depositType").toString());
			
			theHT.put("depth", morePhotoData.get("depositDepth").toString());
			
			// The stored account is DES-encrypted (with the key and iv of LoginActivity) and is sent in plain form.
			String decryptedAccount = DES.decryptDES(morePhotoData.get("userAccount").toString(),"KEY_HERE","IV__HERE");
			Log.i(TAG, "雨水科帳號"+":"+decryptedAccount);			
			theHT.put("userAccount", decryptedAccount);
			
			theHT.put("longitude", morePhotoData.get("lng").toString());
			theHT.put("latitude", morePhotoData.get("lat").toString());
			
									
			theHT.put("checkLongitude", morePhotoData.get("checkLng").toString());
			theHT.put("checkLatitude", morePhotoData.get("checkLat").toString());
			theHT.put("inspectionMode",morePhotoData.get("inspectionMode").toString());
			theHT.put("result", morePhotoData.get("result").toString());
			// The department value comes from shared preferences rather than from the record map.
			theHT.put("departmemt", SharedPreferencesModal.getSharedPreferences(activity, "department"));

			
		}
		Log.i(TAG, "upload projectType = " + morePhotoData.get("projectType").toString());
		Log.i(TAG, "actionUrl = " + si_uploadUrlPath);
		Log.i(TAG, "theHT.toString() = " + theHT.toString());
        // The path stays empty when projectType matched none of "1", "2", "3" or "-1"; no request
        // is made then.
        if (si_uploadUrlPath.length() <= 0)
        {
        	Dialog.call_wrong_text(activity, "上傳路徑錯誤");
        	return false;
        }
		
		//New upload file method use by hashmap and json
		HttpClient httpclient = new DefaultHttpClient();
		try
        {
			HttpPost httppost = new HttpPost(si_uploadUrlPath);
			MultipartEntity mpEntity = new MultipartEntity();
			
            String parameterName = "";
            String parameterValue = "";
            HttpEntity resEntity = null;			
			String si_photoUrl = morePhotoData.get("photoUrl").toString();
			// photoUrl is a JSON array string of file paths. For example,
			// ["/a/p1.jpg","/a/p2.jpg"] yields the parts "uploadedfile0.jpg" and
			// "uploadedfile1.jpg", and "[]" adds no photo parts. Malformed JSON throws, which the
			// catch below turns into false.
			JSONArray uploadPhotoArray = new JSONArray(si_photoUrl);
			for (int i = 0; i < uploadPhotoArray.length(); i++) {
				String uploadFile = uploadPhotoArray.get(i).toString();
				File file = new File(uploadFile);
	        	
				FileBody fbody = new FileBody(file);        	
	        	// The part name comes from the loop index, not from the file name, so parts are
	        	// numbered from 0 in array order.
	        	mpEntity.addPart("uploadedfile"+i+".jpg", fbody);
			}
			
			//Add video file
			String video_path = morePhotoData.get("videoUrl") == null || morePhotoData.get("videoUrl").equals("") ? "" : morePhotoData.get("videoUrl").toString();
			if(!video_path.equals(""))
			{
				File file = new File(video_path);
				FileBody fbody = new FileBody(file);
				String gfnames[] = file.getAbsolutePath().split("/");
				// The video part is named by the last path segment; for example,
				// "/sdcard/DCIM/v12.mp4" gives the part name "v12.mp4".
				String get_fname = gfnames[gfnames.length-1];
				mpEntity.addPart(get_fname, fbody);
			}
			
			// Add every form field from the hashtable as a text part.
            Enumeration enu = null; 
            // Hashtable enumeration order is unspecified, so the text parts may arrive in any
            // order.
            enu = theHT.keys();	 
			
			while (enu.hasMoreElements()) 
    		{
    			parameterName = (String) enu.nextElement();
    			parameterValue = theHT.get(parameterName);
    			// UTF-8, as the one-argument StringBody would send the Chinese form texts as US-ASCII "?".
    			mpEntity.addPart(parameterName, new StringBody(parameterValue, java.nio.charset.StandardCharsets.UTF_8));
    		}
			
			httppost.setEntity(mpEntity);
			// Blocks this background thread until the server answers or the connection fails.
			HttpResponse response = httpclient.execute(httppost);
			resEntity = response.getEntity();
			String responseString = "";
			
	        // A response with no entity skips this block and falls through to return false.
	        if (resEntity != null) {
	        	responseString = EntityUtils.toString(resEntity);
	        	Log.i(TAG, "RESPONSE:" + responseString);
	        	// This is an exact string match, so extra whitespace or any additional JSON field
	        	// counts as failure.
	        	if(responseString.equals("{\"result\":\"ok\"}"))
	        	{
	        		return true;
	        	}
	        	else {
	        		return false;					
				}	        	
	        	
	        }
		}
        catch (Exception e)
        {
        	// Any exception, such as a missing file, bad JSON or a network error, is logged and
        	// ends in false.
        	Log.e(TAG, "error: " + e.getMessage(), e);
	    }
        finally
        {
        	// Runs on every path, including the returns inside the try.
        	httpclient.getConnectionManager().shutdown();
        }
		
		return false;
	}

	/**
	 * Builds a similar field table and writes the multipart body by hand over HttpURLConnection.
	 * It sends no dataSource, check coordinates, inspection mode, basin or underpass fields. It
	 * returns true whenever the response can be read without an exception, whatever the body says.
	 */
	private synchronized boolean uploadMorePhotoFileBak(HashMap<String, Object> morePhotoData) {
		String si_uploadUrlPath = "";
		Hashtable<String, String> theHT = new Hashtable<String, String>();
		
		if (morePhotoData.get("projectType").equals("1"))
		{
			//Inspection
			si_uploadUrlPath = activity.getResources().getString(R.string.UploadInspect);
			theHT.put("inspectDateTime",morePhotoData.get("inspectDateTime").toString());
			theHT.put("userAccount",morePhotoData.get("userAccount").toString());
			theHT.put("userName",morePhotoData.get("userName").toString());
			theHT.put("userType", morePhotoData.get("userType").toString());
			theHT.put("longitude", morePhotoData.get("lng").toString());
			theHT.put("latitude", morePhotoData.get("lat").toString());
			theHT.put("projectID", morePhotoData.get("projectID").toString());
			theHT.put("projectName", morePhotoData.get("projectName").toString());
			theHT.put("inspectAreaID", morePhotoData.get("inspectAreaID").toString());
			theHT.put("inspectAreaName", morePhotoData.get("inspectAreaName").toString());
			theHT.put("inspectItemID", morePhotoData.get("inspectItemID").toString());
			theHT.put("inspectResultID", morePhotoData.get("inspectResultID").toString());
			theHT.put("inspectResultName", morePhotoData.get("inspectResultName").toString());
			theHT.put("deviceName", morePhotoData.get("deviceName").toString());
			if(morePhotoData.get("inspectItemID").equals("19")){
				Log.i(TAG, "有破堤");
				theHT.put("BDID", morePhotoData.get("BDID").toString());
				theHT.put("BDSName", morePhotoData.get("BDSName").toString());
			}else{
				Log.i(TAG, "無破堤");
				theHT.put("BDID", "");
				theHT.put("BDSName", "");
			}
			theHT.put("LDID", morePhotoData.get("LDID").toString());
			theHT.put("LDName", morePhotoData.get("LDName").toString());
			theHT.put("result", morePhotoData.get("result").toString());
			if(morePhotoData.containsKey("previousID") && morePhotoData.get("previousID") != null)
			{
				theHT.put("inspectFacility", morePhotoData.get("previousID").toString());
			}
		}
		else if(morePhotoData.get("projectType").equals("2")){
			si_uploadUrlPath = activity.getResources().getString(R.string.UploadPoliceInspect);
			theHT.put("inspectDateTime", morePhotoData.get("inspectDateTime").toString());
			theHT.put("userAccount", morePhotoData.get("userAccount").toString());
			theHT.put("userName", morePhotoData.get("userName").toString());
			theHT.put("userType", morePhotoData.get("userType").toString());
			theHT.put("longitude", morePhotoData.get("lng").toString());
			theHT.put("latitude", morePhotoData.get("lat").toString());
			theHT.put("projectID", morePhotoData.get("projectID").toString());
			theHT.put("projectName", morePhotoData.get("projectName").toString());
			theHT.put("inspectTypeID", morePhotoData.get("inspectTypeID").toString());
			theHT.put("inspectTypeName", morePhotoData.get("inspectTypeName").toString());
			theHT.put("result", morePhotoData.get("result").toString());
			theHT.put("deviceName", morePhotoData.get("deviceName").toString());
		}
		else if(morePhotoData.get("projectType").equals("3")){
			//Inundation survey
			si_uploadUrlPath = activity.getResources().getString(R.string.UploadInDisasterInspect);
			theHT.put("inspectDateTime", morePhotoData.get("inspectDateTime").toString());
			theHT.put("userAccount", morePhotoData.get("userAccount").toString());
			theHT.put("userName", morePhotoData.get("userName").toString());
			theHT.put("userType", morePhotoData.get("userType").toString());
			theHT.put("longitude", morePhotoData.get("lng").toString());
			theHT.put("latitude", morePhotoData.get("lat").toString());
			theHT.put("projectID", morePhotoData.get("projectID").toString());
			theHT.put("projectName", morePhotoData.get("projectName").toString());
			theHT.put("inspectTypeID", morePhotoData.get("inspectTypeID").toString());
			theHT.put("inspectTypeName", morePhotoData.get("inspectTypeName").toString());
			theHT.put("result", morePhotoData.get("result").toString());
			// This method reads the key "floodDepthId", while uploadMorePhotoFile reads
			// "floodDepthID", so a map must carry the key spelling of the method it is given to.
			theHT.put("floodDepthID", morePhotoData.get("floodDepthId").toString());
			theHT.put("floodDepthName", morePhotoData.get("floodDepthName").toString());
			theHT.put("isTrace", morePhotoData.get("isTrace").toString());
			theHT.put("deviceName", morePhotoData.get("deviceName").toString());
			if(morePhotoData.containsKey("previousID") && morePhotoData.get("previousID") != null)
			{
				theHT.put("previousID", morePhotoData.get("previousID").toString());
			}
		}
		else if(morePhotoData.get("projectType").equals("-1"))
		{
			//Rain water inspections
			si_uploadUrlPath = activity.getResources().getString(R.string.RainWaterInspect);
			theHT.put("inspectDateTime", morePhotoData.get("inspectDateTime").toString());
			theHT.put("type", morePhotoData.get("depositType").toString());
			theHT.put("depth", morePhotoData.get("depositDepth").toString());
			String decryptedAccount = DES.decryptDES(morePhotoData.get("userAccount").toString(),"DES_KEY_PLACEHOLDER","DES_IV_PLACEHOLDER");
			Log.i(TAG, "雨水科帳號"+":"+decryptedAccount);
			theHT.put("userAccount", decryptedAccount);
			theHT.put("longitude", morePhotoData.get("lng").toString());
			theHT.put("latitude", morePhotoData.get("lat").toString());
			theHT.put("result", morePhotoData.get("result").toString());
		}
		Log.i(TAG, "upload projectType = " + morePhotoData.get("projectType").toString());
		Log.i(TAG, "actionUrl = " + si_uploadUrlPath);
		Log.i(TAG, "theHT.toString() = " + theHT.toString());
        if (si_uploadUrlPath.length() <= 0)
        {
        	Dialog.call_wrong_text(activity, "上傳路徑錯誤");
        	return false;
        }
        
        // Hand-written multipart upload over HttpURLConnection.
        try
        {
            URL url = new URL(si_uploadUrlPath);
            HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();
            httpUrlConnection.setDoInput(true);
            httpUrlConnection.setDoOutput(true);
            httpUrlConnection.setUseCaches(false);
            httpUrlConnection.setRequestMethod("POST");
            httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
            httpUrlConnection.setRequestProperty("Charset", "UTF-8");
            // Each delimiter line on the wire is "--*****".
            String BOUNDARY = "*****";
            httpUrlConnection.setRequestProperty("Content-Type","multipart/form-data;boundary=" + BOUNDARY);
            DataOutputStream dos = new DataOutputStream(httpUrlConnection.getOutputStream()); 
            // The body opens with a delimiter, and each text field is followed by one, so the
            // photo parts start right after a delimiter line.
            dos.writeBytes("--" + BOUNDARY + "\r\n");
            
            Enumeration enu = null; 
            enu = theHT.keys();	 
            String parameterName = "";
            String parameterValue = "";
            String parameterValueHead = "";
            String parameterBodyValue = "";
            // Each form field is followed by a boundary line.
            while (enu.hasMoreElements()) 
    		{
    		   parameterName = (String) enu.nextElement();
    		   
    		   // Each text part is written as a header line, a blank line, then the value line;
    		   // for example: name="userName", then a blank line, then the value.
    		   parameterValueHead = "Content-Disposition:form-data;name=\""+ parameterName + "\"\r\n";
    		   parameterBodyValue = theHT.get(parameterName)+ "\r\n";
    		   parameterValue = parameterValueHead + "\r\n" + parameterBodyValue;
    		   // The text part is encoded as UTF-8 bytes, so Chinese values go out as multi-byte
    		   // sequences.
    		   dos.write(parameterValue.getBytes("utf-8"));   		   
    		   
    		   dos.writeBytes("--" + BOUNDARY + "\r\n");
    		}
            
            String si_photoUrl = morePhotoData.get("photoUrl").toString();

            try {
            	JSONArray uploadPhotoArray = new JSONArray(si_photoUrl);
                for (int i = 0; i < uploadPhotoArray.length(); i++)  
                {
                	String uploadFile = uploadPhotoArray.get(i).toString();
                	
        			// Photo parts are named uploadfile[0], uploadfile[1] and so on; the filename
        			// is the last path segment, so "/a/p1.jpg" is sent as "p1.jpg".
        			String partName = "uploadfile["+i+"]";
        			dos.writeBytes("Content-Disposition: form-data; name=\""+ partName + "\";filename=\""+ uploadFile.split("/")[uploadFile.split("/").length-1] + "\"\r\n");
        			dos.writeBytes("\r\n");
        			Log.i(TAG, "uploadFile=" + uploadFile);
                	
                	// The file is copied into the request in 1024-byte chunks until read returns
                	// -1.
                	FileInputStream fis = new FileInputStream(uploadFile);
                	int bufferSize = 1024;
                	byte[] buffer = new byte[bufferSize];
                	int bytesRead = -1;
                	while ((bytesRead = fis.read(buffer)) != -1) 
                	{
                			dos.write(buffer, 0, bytesRead);
                	}
                	dos.writeBytes("\r\n");
                	// The last part ends the boundary without a line break.
                	if(i == uploadPhotoArray.length()-1){
                		dos.writeBytes("--" + BOUNDARY );
                	}else{
                		dos.writeBytes("--" + BOUNDARY + "\r\n");
                	}
                	fis.close();
                }
            } catch (JSONException e) {
    			Log.i(TAG, "json parser error:"+e.toString());
    			e.printStackTrace();
            }
            dos.flush();
            dos.close();
            
            // The response code can only be read after the stream is flushed and closed.
            httpUrlConnection.getResponseCode();

            // Reads the body byte by byte; the text is only logged and does not affect the result.
            InputStream httpIStream = httpUrlConnection.getInputStream();
            StringBuffer returnVal = new StringBuffer();

            int ch;
            while ((ch = httpIStream.read()) != -1) {
                returnVal.append((char) ch);
            }
            String returnValue = new String(returnVal);
            Log.i(TAG, "取得Response內容=" + returnValue);
            httpIStream.close();
            // Success here means only that the request and the response read finished without an
            // exception.
            return true;
        } catch (Exception exception) {
        	// Only the stack frames are logged, not the exception message.
        	StackTraceElement[] error = exception.getStackTrace();
			for(StackTraceElement e:error )
				Log.e(TAG,"錯誤:" + e.toString());
			return false;
		}
	}

	/**
	 * Opens the record store, sets one column of the row with the given id, then closes the store.
	 * All values are strings; for example, ("42", "isUpload", "true") sets isUpload to "true" on
	 * row 42.
	 */
	public void updateSqliteSurveyRecord(String id,String colume,String status)
	{
		SurveyProjRecord sqliteRecord = new SurveyProjRecord(activity,false);
		ContentValues values = new ContentValues();
		values.put(colume, status);
		sqliteRecord.updateData_by_id(id, values);	
		sqliteRecord.close();		
	}

}
