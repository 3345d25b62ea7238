/*
 * Sends one inspection record to the server on a background thread and, on success, marks the
 * local copy as uploaded. doInBackground passes the record map to uploadMorePhotoFile. That method
 * fills a parameter table through processInspectRecord for the three known maintain types, copies
 * projectID, tr5 and tr6 into fields, and form-encodes a fixed list of name/value pairs with
 * getQuery. It POSTs them to the photo URL resource. onPostExecute then sets the record's isUpload
 * column to "true" through updateSqlitePPInspectRecord, refreshes the callback if one was given,
 * and finishes the activity when isFinish is set.
 */
package tw.gov.melvaren.pro.activity.sanpody.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.util.Base64;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.activity.sanpody.SanPoDyInspectRecordInterface;
import tw.gov.melvaren.pro.data.sqldata.SanPoDyMDInspectRecord;
import tw.gov.melvaren.pro.data.sqldata.SanPoDySWCBInspectRecord;
import tw.gov.melvaren.pro.data.sqldata.SanPoDyoutlawInspectRecord;
import tw.gov.melvaren.pro.datatype.SanPoDyProject;
import tw.gov.melvaren.pro.util.Dialog;

public class SanPoDyInspectRecordUploadTask extends AsyncTask<Object, Integer, String> {

	private final static String TAG = "SanPoDyInspectRecordUploadTask";

	// ProgressDialog
	ProgressDialog progressDialog = null;
	/**
	 * Written in doInBackground and read in onPostExecute for the record's id and maintainType;
	 * AsyncTask runs the two in that order.
	 */
	private HashMap<String, Object> morePhotoData = null;
	private Activity activity = null;
	private SanPoDyInspectRecordInterface callback = null;
	/**
	 * Only the second constructor sets this; with the first it stays false, so the activity is
	 * left open.
	 */
	private boolean isFinish = false;
	/**
	 * Stays "0" with the first constructor, in which case onPostExecute uses the record's
	 * maintainType to choose the table in updateSqlitePPInspectRecord.
	 */
	private String type = "0";
	/**
	 * strID, Facilities and Period are overwritten from the parameter table during each upload;
	 * the other fields keep their initial values.
	 */
	private String strID="",Facilities="",Period="",HeadAndToe="",ImproveInPlan="",ImproveInNotice="",ImproveInNow="",isIrregular="";
	private boolean writedatabase=false;
	private String thePhotoMsg1="",thePhotoMsg2="",thePhotoMsg3="",thePhotoMsg4="",PhotoRemark="";
	private String Type_img = "";
	private String ImageName = "";
	private String OriginFileName ="";

	// 建構子
	public SanPoDyInspectRecordUploadTask(Activity activity,
			SanPoDyInspectRecordInterface callback) {
		super();
		this.activity = activity;
		this.callback = callback;
	}

	// 建構子2
	public SanPoDyInspectRecordUploadTask(Activity activity, boolean isFinish,
			String type) {
		this.activity = activity;
		this.isFinish = isFinish;
		this.type = type;
	}

	@Override
	protected void onPreExecute() {
		// 顯示 ProgressDialog
		progressDialog = ProgressDialog.show(activity, "", "上傳中...", true, true);
	}

	@Override
	protected String doInBackground(Object... params) {
		// params[0] must be a HashMap<String, Object>; any other type makes this unchecked cast
		// throw.
		morePhotoData = (HashMap<String, Object>) params[0];
		boolean success = uploadMorePhotoFile(morePhotoData);
		if (success) {
			return "yes";
		} else {
			return "no";
		}
	}

	@Override
	protected void onPostExecute(String result) {			
		progressDialog.dismiss();
		// "yes" is returned only when uploadMorePhotoFile completed the HTTP exchange without an
		// exception.
		if (result.equals("yes")) {
			Toast.makeText(activity, "上傳成功", Toast.LENGTH_LONG).show();
			// 更新是否已上傳Sqlite
			updateSqlitePPInspectRecord(morePhotoData.get("id").toString(),"isUpload", "true",
					"0".equals(type) ? morePhotoData.get("maintainType").toString() : type);
			// callback is null when the task was built with the second constructor, which takes no
			// callback.
			if (callback == null) {
			} else {
				callback.callRefresh();	
			}
		} else {
			Toast.makeText(activity, "上傳失敗!", Toast.LENGTH_LONG).show();
		}
		// Runs on both success and failure, so a task built with isFinish true always closes its
		// activity.
		if (isFinish)
			activity.finish();
	}

	/**
	 * Synchronized on this task instance. Each of the three accepted maintainType values uses the
	 * same URL resource and the same parameter builder. Any other value leaves urlStr empty, so
	 * the method returns false. A map without maintainType throws here, outside the try block.
	 */
	private synchronized boolean uploadMorePhotoFile(HashMap<String, Object> data) {
		String urlStr = "";
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		if (data.get("maintainType").equals(SanPoDyProject.TYPE_A)) {
			urlStr = activity.getResources().getString(R.string.hsUplodContractorSubURL);
			processInspectRecord(data, parameters);
		} else if (data.get("maintainType").equals(SanPoDyProject.TYPE_H)) {
			urlStr = activity.getResources().getString(R.string.hsUplodContractorSubURL);
			processInspectRecord(data, parameters);
		} else if (data.get("maintainType").equals(SanPoDyProject.TYPE_S)) {
			urlStr = activity.getResources().getString(R.string.hsUplodContractorSubURL);
			processInspectRecord(data, parameters);
		}		
		// Also true when the resource string itself is empty, not only when the type is unknown.
		if (urlStr.length() <= 0) {			
			Dialog.call_wrong_text(activity, "上傳路徑錯誤");
			return false;
		}
		// 上傳照片
		Enumeration<String> enu = parameters.keys();
		while (enu.hasMoreElements()) {
			String key = enu.nextElement();

			// processInspectRecord always puts projectID. tr6 is put only when tr1 is non-empty;
			// otherwise Period keeps its earlier value.
			if (key.equals("projectID")){strID = parameters.get(key);}
			if (key.equals("tr5")){Facilities = parameters.get(key);}
			if (key.equals("tr6")){Period = parameters.get(key);}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();    //ByteArrayOutputStream是一種可以不用理會關閉(close)的方式
		byte[] bs = out.toByteArray();  //New一個byte 陣列，長度是out的長度
		String str = Base64.encodeToString(bs, Base64.DEFAULT); //轉成base64
		// The pairs are sent in this list order, e.g. strID first and PhotoRemark last in the
		// body.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("strID", strID));
		nameValuePairs.add(new BasicNameValuePair("Type_img", Type_img));
		nameValuePairs.add(new BasicNameValuePair("Photo_img", str));
		nameValuePairs.add(new BasicNameValuePair("PhotoIndex_img", ""));
		nameValuePairs.add(new BasicNameValuePair("OriginalName_img", OriginFileName));
		nameValuePairs.add(new BasicNameValuePair("PhotoRemark", PhotoRemark));
		String url = activity.getResources().getString(R.string.hsUplodphotoURL);
		HttpURLConnection httpConn = null;
		try {
			URL httpurl = new URL(url);
			// The photo URL is a separate resource from urlStr; urlStr is only checked for being
			// non-empty above.
			httpConn = (HttpURLConnection) httpurl.openConnection();
			httpConn.setRequestMethod("POST");//设置请求类型 POST或GET
			httpConn.setDoInput(true);//允许输入
			httpConn.setDoOutput(true);//允许输出

			// getOutputStream opens the connection, so the connect() call below has no further
			// effect.
			OutputStream os = httpConn.getOutputStream();
			//组装数据，并写入到输出流
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			String query = getQuery(nameValuePairs);
			writer.write(query);
			writer.flush();
			writer.close();
			os.close();
			httpConn.connect();
			// For HTTP error statuses HttpURLConnection throws here, so the catch below returns
			// false.
			InputStream is = httpConn.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

			String line = null;
			StringBuffer sb = new StringBuffer();
			while ((line = reader.readLine()) != null)
			{
				sb.append(line);
			}
			reader.close();
			// Success does not depend on the body text; reaching this point counts as a completed
			// upload.
			String response = sb.toString();
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
				}
			});

		} catch (Exception e) {
			return false;
		} finally {
			// Runs after both the return in the catch and normal completion, releasing the
			// connection either way.
			if (httpConn != null)
				httpConn.disconnect();
		}

		return true;
	}

	/**
	 * Joins the pairs as URL-encoded name=value separated by "&", with no leading separator.
	 * Example: (strID, "A 1") and (Type_img, "") give "strID=A+1&Type_img=". Each value must be
	 * non-null for URLEncoder.
	 */
	private String getQuery(List<NameValuePair> params)
			throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		boolean first = true;

		for (NameValuePair pair : params) {
			if (first)
				first = false;
			else
				result.append("&");

			result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}

		return result.toString();
	}

	/**
	 * Copies the district pump-inspection fields from data into parameters. Each looked-up key
	 * must be present, since toString on a missing entry throws. When diselAmount equals "", the
	 * four diesel and battery keys are left out.
	 */
	private void processDistrictPPInspect(HashMap<String, Object> data, Hashtable<String, String> parameters) {
		parameters.put("ppid", data.get("ppID").toString());
		parameters.put("unitNumber", data.get("unitNumber").toString());
		parameters.put("userAccount", data.get("userAccount").toString());
		parameters.put("userName", data.get("userName").toString());
		parameters.put("pumpType", data.get("pumpType").toString());
		parameters.put("inspectDateTime", data.get("inspectDateTime").toString());
		// 經緯度
		parameters.put("longitude", data.get("lng").toString());
		parameters.put("latitude", data.get("lat").toString());
		parameters.put("testRunResult", data.get("testRunResult").toString());
		parameters.put("testRunMessage", data.get("testRunMessage").toString());
		if (!data.get("diselAmount").equals("")) {
			parameters.put("diselAmount", data.get("diselAmount").toString());
			parameters.put("diselMessage", data.get("diselMessage").toString());
			parameters.put("batteryResult", data.get("batteryResult").toString());
			parameters.put("batteryMessage", data.get("batteryMessage").toString());	
		}
		parameters.put("apperanceResult", data.get("apperanceResult").toString());
		parameters.put("apperanceMessge", data.get("apperanceMessge").toString());		
		parameters.put("msg1", data.get("msg1").toString());
		parameters.put("msg2", data.get("msg2").toString());
		parameters.put("msg3", data.get("msg3").toString());
		parameters.put("msg4", data.get("msg4").toString());
	}
	
	/**
	 * Like the district builder, but also puts projectID and item1 to item6, problemDescription,
	 * improvement and isPumpWater, with no optional block.
	 */
	private void processPCMPPInspect(HashMap<String, Object> data, Hashtable<String, String> parameters) {
		parameters.put("ppid", data.get("ppID").toString());
		parameters.put("unitNumber", data.get("unitNumber").toString());
		parameters.put("userAccount", data.get("userAccount").toString());
		parameters.put("userName", data.get("userName").toString());
		parameters.put("projectID", data.get("projectID").toString());
		parameters.put("pumpType", data.get("pumpType").toString());
		parameters.put("inspectDateTime", data.get("inspectDateTime").toString());
		// 經緯度
		parameters.put("longitude", data.get("lng").toString());
		parameters.put("latitude", data.get("lat").toString());
		parameters.put("item1", data.get("item1").toString());
		parameters.put("item2", data.get("item2").toString());
		parameters.put("item3", data.get("item3").toString());
		parameters.put("item4", data.get("item4").toString());
		parameters.put("item5", data.get("item5").toString());
		parameters.put("item6", data.get("item6").toString());
		parameters.put("problemDescription", data.get("problemDescription").toString());
		parameters.put("improvement", data.get("improvement").toString());
		parameters.put("isPumpWater", data.get("isPumpWater").toString());
		parameters.put("msg1", data.get("msg1").toString());
		parameters.put("msg2", data.get("msg2").toString());
		parameters.put("msg3", data.get("msg3").toString());
		parameters.put("msg4", data.get("msg4").toString());
	}
	
	/**
	 * Puts the contractor-sub fields: the common ids, location, mtn1 to mtn5, record date and
	 * status, comment and msg1 to msg4, all unconditionally.
	 */
	private void processContractorSubPPInspect(HashMap<String, Object> data, Hashtable<String, String> parameters) {
		parameters.put("ppid", data.get("ppID").toString());
		parameters.put("unitNumber", data.get("unitNumber").toString());
		parameters.put("userAccount", data.get("userAccount").toString());
		parameters.put("userName", data.get("userName").toString());
		parameters.put("projectID", data.get("projectID").toString());
		parameters.put("inspectDateTime", data.get("inspectDateTime").toString());
		// 經緯度
		parameters.put("longitude", data.get("lng").toString());
		parameters.put("latitude", data.get("lat").toString());
		parameters.put("mtn1", data.get("mtn1").toString());
		parameters.put("mtn2", data.get("mtn2").toString());
		parameters.put("mtn3", data.get("mtn3").toString());
		parameters.put("mtn4", data.get("mtn4").toString());
		parameters.put("mtn5", data.get("mtn5").toString());
		parameters.put("recDate", data.get("recDate").toString());
		parameters.put("recStatus", data.get("recStatus").toString());
		parameters.put("comment", data.get("comment").toString());
		parameters.put("msg1", data.get("msg1").toString());
		parameters.put("msg2", data.get("msg2").toString());
		parameters.put("msg3", data.get("msg3").toString());
		parameters.put("msg4", data.get("msg4").toString());
	}
	/**
	 * Puts the same keys as processInspectRecord, with the same tr1 gate on the optional block.
	 */
	private void processContractorPPInspect(HashMap<String, Object> data, Hashtable<String, String> parameters) {
		parameters.put("ppid", data.get("ppID").toString());
		parameters.put("unitNumber", data.get("unitNumber").toString());
		parameters.put("userAccount", data.get("userAccount").toString());
		parameters.put("userName", data.get("userName").toString());
		parameters.put("projectID", data.get("projectID").toString());
		parameters.put("inspectDateTime", data.get("inspectDateTime").toString());
		// 經緯度
		parameters.put("longitude", data.get("lng").toString());
		parameters.put("latitude", data.get("lat").toString());
		if (!data.get("tr1").toString().equals("")){
			parameters.put("tr1", data.get("tr1").toString());
			parameters.put("tr2", data.get("tr2").toString());
			parameters.put("tr4", data.get("tr4").toString());
			parameters.put("tr6", data.get("tr6").toString());
			parameters.put("tr9", data.get("tr9").toString());
			parameters.put("mtn11", data.get("mtn11").toString());
			parameters.put("mtn12_1", data.get("mtn12_1").toString());
			parameters.put("mtn12_2", data.get("mtn12_2").toString());
			parameters.put("mtn13", data.get("mtn13").toString());
			parameters.put("mtn14", data.get("mtn14").toString());
			parameters.put("mtn15", data.get("mtn15").toString());
		}
		parameters.put("tr3", data.get("tr3").toString());
		parameters.put("tr5", data.get("tr5").toString());
		parameters.put("tr7", data.get("tr7").toString());
		parameters.put("tr8", data.get("tr8").toString());
		parameters.put("tr10", data.get("tr10").toString());
		parameters.put("mtn16", data.get("mtn16").toString());
		parameters.put("recDate", data.get("recDate").toString());
		parameters.put("recStart", data.get("recStart").toString());
		parameters.put("recClose", data.get("recClose").toString());
		parameters.put("recStatus", data.get("recStatus").toString());
		parameters.put("comment", data.get("comment").toString());
		parameters.put("other", data.get("other").toString());
		parameters.put("msg1", data.get("msg1").toString());
		parameters.put("msg2", data.get("msg2").toString());
		parameters.put("msg3", data.get("msg3").toString());
		parameters.put("msg4", data.get("msg4").toString());
	}

	/**
	 * Builds the parameter table that uploadMorePhotoFile reads. When tr1 is "", the keys tr1,
	 * tr2, tr4, tr6, tr9 and mtn11 to mtn15 are left out, so the key loop does not set Period. A
	 * missing key in data throws here, and the exception escapes doInBackground.
	 */
	private void processInspectRecord(HashMap<String, Object> data, Hashtable<String, String> parameters) {
		parameters.put("ppid", data.get("ppID").toString());
		parameters.put("unitNumber", data.get("unitNumber").toString());
		parameters.put("userAccount", data.get("userAccount").toString());
		parameters.put("userName", data.get("userName").toString());
		parameters.put("projectID", data.get("projectID").toString());
		parameters.put("inspectDateTime", data.get("inspectDateTime").toString());
		// 經緯度
		parameters.put("longitude", data.get("lng").toString());
		parameters.put("latitude", data.get("lat").toString());
		if (!data.get("tr1").toString().equals("")){
			parameters.put("tr1", data.get("tr1").toString());
			parameters.put("tr2", data.get("tr2").toString());
			parameters.put("tr4", data.get("tr4").toString());
			parameters.put("tr6", data.get("tr6").toString());
			parameters.put("tr9", data.get("tr9").toString());
			parameters.put("mtn11", data.get("mtn11").toString());
			parameters.put("mtn12_1", data.get("mtn12_1").toString());
			parameters.put("mtn12_2", data.get("mtn12_2").toString());
			parameters.put("mtn13", data.get("mtn13").toString());
			parameters.put("mtn14", data.get("mtn14").toString());
			parameters.put("mtn15", data.get("mtn15").toString());
		}
		parameters.put("tr3", data.get("tr3").toString());
		parameters.put("tr5", data.get("tr5").toString());
		parameters.put("tr7", data.get("tr7").toString());
		parameters.put("tr8", data.get("tr8").toString());
		parameters.put("tr10", data.get("tr10").toString());
		parameters.put("mtn16", data.get("mtn16").toString());
		parameters.put("recDate", data.get("recDate").toString());
		parameters.put("recStart", data.get("recStart").toString());
		parameters.put("recClose", data.get("recClose").toString());
		parameters.put("recStatus", data.get("recStatus").toString());
		parameters.put("comment", data.get("comment").toString());
		parameters.put("other", data.get("other").toString());
		parameters.put("msg1", data.get("msg1").toString());
		parameters.put("msg2", data.get("msg2").toString());
		parameters.put("msg3", data.get("msg3").toString());
		parameters.put("msg4", data.get("msg4").toString());
	}

	/**
	 * Opens the table helper for type, updates one column of the row with this id, and closes the
	 * helper. TYPE_A maps to the SWCB table, TYPE_H to the outlaw table and TYPE_S to the MD
	 * table; any other type changes nothing. It is called from onPostExecute, so it runs on the UI
	 * thread.
	 */
	public void updateSqlitePPInspectRecord(String id, String column, String value, String type) {
		if(type.equals(SanPoDyProject.TYPE_A)){        	
			SanPoDySWCBInspectRecord sanPoDySWCBInspectRecord = new SanPoDySWCBInspectRecord(activity, false);
        	ContentValues updateCV = new ContentValues();
            updateCV.put(column, value);
            sanPoDySWCBInspectRecord.updateDataByID(id, updateCV);
            sanPoDySWCBInspectRecord.close();	
        }else if(type.equals(SanPoDyProject.TYPE_H)){ 
        	SanPoDyoutlawInspectRecord SPDyoutlawInspectRecord = new SanPoDyoutlawInspectRecord(activity, false);
        	ContentValues updateCV = new ContentValues();
            updateCV.put(column, value);
            SPDyoutlawInspectRecord.updateDataByID(id, updateCV);
            SPDyoutlawInspectRecord.close();	
        }else if(type.equals(SanPoDyProject.TYPE_S)){ 
        	SanPoDyMDInspectRecord sanPoDyMDInspectRecord = new SanPoDyMDInspectRecord(activity, false);
        	ContentValues updateCV = new ContentValues();
            updateCV.put(column, value);
            sanPoDyMDInspectRecord.updateDataByID(id, updateCV);
            sanPoDyMDInspectRecord.close();	
        }
	}
	
}
