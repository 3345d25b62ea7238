/*
 * Uploads one saved inspection record and its photos to a server, then marks the local record as
 * uploaded. The caller passes the record to execute as a HashMap. doInBackground hands it to
 * uploadMorePhotoFile, which picks an endpoint and a field-copy method from the record's
 * maintainType, then builds a multipart POST of the photo files plus text fields. Success needs an
 * exact ok JSON reply. onPostExecute then shows a toast and, on success, writes isUpload to the
 * SQLite row named by the map's id. After that it may refresh the caller or finish the activity.
 * The morePhotoData field carries the record from the background step to the UI step.
 */
package tw.gov.melvaren.pro.activity.ppinspect.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.nio.charset.Charset;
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

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.activity.ppinspect.PPInspectRecordInterface;
import tw.gov.melvaren.pro.data.sqldata.PPInspectRecord;
import tw.gov.melvaren.pro.datatype.PPInspectProject;
import tw.gov.melvaren.pro.util.Dialog;

/**
 * The result type is the string "yes" or "no", which onPostExecute compares as text.
 */
public class PPInspectRecordUploadTask extends AsyncTask<Object, Integer, String> {
    private static final String TAG = PPInspectRecordUploadTask.class.getSimpleName();
    /**
     * It is shown in onPreExecute and dismissed in onPostExecute, so one instance drives exactly
     * one dialog per run.
     */
    ProgressDialog progressDialog = null;
    /**
     * Set in doInBackground and read again in onPostExecute for the record id; AsyncTask makes the
     * background write visible to the UI-thread step.
     */
    private HashMap<String, Object> morePhotoData = null;
    private Activity activity = null;
    /**
     * Null when built with the isFinish constructor, in which case no refresh is requested after a
     * successful upload.
     */
    private PPInspectRecordInterface callback = null;
    /**
     * When true, the activity is closed once the upload ends, whether it succeeded or failed.
     */
    private boolean isFinish = false;

    /**
     * For screens that stay open: callback.callRefresh runs after a successful upload, and
     * isFinish stays false.
     */
    public PPInspectRecordUploadTask(Activity mActivity, PPInspectRecordInterface mInterface) {
        activity = mActivity;
        callback = mInterface;
    }

    /**
     * For screens that should close once the upload ends; no callback is kept, so nothing is
     * refreshed.
     */
    public PPInspectRecordUploadTask(Activity mActivity, boolean isFinish) {
        activity = mActivity;
        this.isFinish = isFinish;
    }

    @Override
    protected void onPreExecute() {
        // The dialog is indeterminate and cancelable, but cancelling only hides it; the task
        // itself keeps running.
        progressDialog = ProgressDialog.show(activity, "", "上傳中...", true, true);
    }

    @Override
    protected String doInBackground(Object... arg0) {
        // Only the first argument is used, and it must be a HashMap<String, Object> or the cast
        // fails.
        morePhotoData = (HashMap<String, Object>) arg0[0];

        if (uploadMorePhotoFile(morePhotoData))
            return "yes";
        else
            return "no";
    }

    @Override
    protected void onPostExecute(String result) {
        // dismiss comes first so the dialog closes on both outcomes.
        progressDialog.dismiss();
        if (result.equals("yes")) {
            Toast.makeText(activity, "上傳成功", Toast.LENGTH_LONG).show();
            // The local row is flagged only on success, with the text "true"; a failed upload
            // leaves its isUpload value untouched.
            updateSqlitePPInspectRecord(morePhotoData.get("id").toString(), "isUpload", "true");
            if (callback != null) {
                callback.callRefresh();
            }
        } else {
            Toast.makeText(activity, "上傳失敗!", Toast.LENGTH_LONG).show();
        }
        if (isFinish) {
            activity.finish();
        }
    }


    /**
     * The lock is this task instance, so it does not serialize uploads done by separate task
     * objects. Returns false for an unknown type, a network or parse error, a missing reply, or
     * any reply other than the exact ok string.
     */
    private synchronized boolean uploadMorePhotoFile(HashMap<String, Object> data) {
        String url = "";//API網址
        //決定API網址
        Hashtable<String, String> stringDic = new Hashtable<String, String>();
        // maintainType must be present. It is compared against four type constants in order; a
        // value matching none leaves url empty and stringDic unfilled.
        if (data.get("maintainType").equals(PPInspectProject.TYPE_DISTRICT)) {
            url = activity.getResources().getString(R.string.ppUplodDistrictURL);
            processDistrictPPInspect(data, stringDic);
        } else if (data.get("maintainType").equals(PPInspectProject.TYPE_PCM)) {
            url = activity.getResources().getString(R.string.ppUplodPCMURL);
            processPCMPPInspect(data, stringDic);
        } else if (data.get("maintainType").equals(PPInspectProject.TYPE_CONTRACTOR_SUB)) {
            url = activity.getResources().getString(R.string.ppUplodContractorSubURL);
            processContractorSubPPInspect(data, stringDic);
        } else if (data.get("maintainType").equals(PPInspectProject.TYPE_CONTRACTOR)) {
            url = activity.getResources().getString(R.string.ppUplodContractorURL);
            processContractorPPInspect(data, stringDic);
        }

        // Also stops the upload when the chosen URL resource itself is an empty string.
        if (url.length() <= 0) {
            Dialog.call_wrong_text(activity, "上傳路徑錯誤");
            return false;
        }


        // A new client is made per call, and its connection manager is shut down in finally on
        // success and failure alike.
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpPost httpPost = new HttpPost(url);
            MultipartEntity entity = new MultipartEntity();
            // photoUrl holds a JSON array of local file paths; an empty array sends the text
            // fields only.
            String photoUrlJson = data.get("photoUrl").toString();
            JSONArray photoArr = new JSONArray(photoUrlJson);
            for (int i = 0; i < photoArr.length(); i++) {
                String filePath = photoArr.get(i).toString();
                java.io.File file = new java.io.File(filePath);
                FileBody bin = new FileBody(file);
                // Part names carry the index: paths ["/a.jpg", "/b.jpg"] become parts
                // uploadedfile0.jpg and uploadedfile1.jpg.
                entity.addPart("uploadedfile" + i + ".jpg", bin);
            }
            // Hashtable gives no fixed key order, so the text parts may appear in any order in the
            // body.
            Enumeration<String> keys = stringDic.keys();
            while(keys.hasMoreElements()) {
                String key = keys.nextElement();
                // UTF-8, as the one-argument StringBody would send the Chinese form texts as US-ASCII "?".
                entity.addPart(key, new StringBody(stringDic.get(key), Charset.forName("UTF-8")));
            }

            httpPost.setEntity(entity);
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity resEntity = response.getEntity();
            String responseString = EntityUtils.toString(resEntity);
            if (resEntity != null) {
                Log.i(TAG, "RESPONSE:" + responseString);
                // Must match character for character: {"result":"ok"} is success, while {"result":
                // "ok"} with a space, or any other reply, counts as failure.
                return (responseString.equals("{\"result\":\"ok\"}")) ? true : false;
            }
        } catch (Exception ex) {
            // Any exception, including an unreadable photo file or malformed photoUrl JSON, is
            // logged and ends in the false return below.
            Log.e(TAG, "error: " + ex.getMessage(), ex);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return false;
    }

    /**
     * Each process method reads every listed key with toString, so each key must be present and
     * non-null; these calls run before the try block. The map keys ppID, lng and lat are sent as
     * ppid, longitude and latitude.
     */
    private void processDistrictPPInspect(HashMap<String, Object> data, Hashtable<String, String> stringDic) {
        stringDic.put("ppid", data.get("ppID").toString());
        stringDic.put("unitNumber", data.get("unitNumber").toString());
        stringDic.put("userAccount", data.get("userAccount").toString());
        stringDic.put("userName", data.get("userName").toString());
        stringDic.put("pumpType", data.get("pumpType").toString());
        stringDic.put("inspectDateTime", data.get("inspectDateTime").toString());
        stringDic.put("longitude", data.get("lng").toString());
        stringDic.put("latitude", data.get("lat").toString());
        stringDic.put("testRunResult", data.get("testRunResult").toString());
        stringDic.put("testRunMessage", data.get("testRunMessage").toString());

        // An empty diselAmount leaves out diselAmount, diselMessage, batteryResult and
        // batteryMessage; any other value, even whitespace, sends all four.
        if (!data.get("diselAmount").equals("")) {
            stringDic.put("diselAmount", data.get("diselAmount").toString());
            stringDic.put("diselMessage", data.get("diselMessage").toString());
            stringDic.put("batteryResult", data.get("batteryResult").toString());
            stringDic.put("batteryMessage", data.get("batteryMessage").toString());
        }
        stringDic.put("apperanceResult", data.get("apperanceResult").toString());
        stringDic.put("apperanceMessge", data.get("apperanceMessge").toString());
        stringDic.put("msg1", data.get("msg1").toString());
        stringDic.put("msg2", data.get("msg2").toString());
        stringDic.put("msg3", data.get("msg3").toString());

        stringDic.put("msg4", data.get("msg4").toString());
    }

    /**
     * TYPE_PCM form: adds projectID, item1 to item6, problemDescription, improvement and
     * isPumpWater, and has no optional block.
     */
    private void processPCMPPInspect(HashMap<String, Object> data, Hashtable<String, String> stringDic) {
        stringDic.put("ppid", data.get("ppID").toString());
        stringDic.put("unitNumber", data.get("unitNumber").toString());
        stringDic.put("userAccount", data.get("userAccount").toString());
        stringDic.put("userName", data.get("userName").toString());
        stringDic.put("projectID", data.get("projectID").toString());
        stringDic.put("pumpType", data.get("pumpType").toString());
        stringDic.put("inspectDateTime", data.get("inspectDateTime").toString());
        stringDic.put("longitude", data.get("lng").toString());
        stringDic.put("latitude", data.get("lat").toString());
        stringDic.put("item1", data.get("item1").toString());
        stringDic.put("item2", data.get("item2").toString());
        stringDic.put("item3", data.get("item3").toString());
        stringDic.put("item4", data.get("item4").toString());
        stringDic.put("item5", data.get("item5").toString());
        stringDic.put("item6", data.get("item6").toString());
        stringDic.put("problemDescription", data.get("problemDescription").toString());
        stringDic.put("improvement", data.get("improvement").toString());
        stringDic.put("isPumpWater", data.get("isPumpWater").toString());
        stringDic.put("msg1", data.get("msg1").toString());
        stringDic.put("msg2", data.get("msg2").toString());
        stringDic.put("msg3", data.get("msg3").toString());
        stringDic.put("msg4", data.get("msg4").toString());
    }

    /**
     * TYPE_CONTRACTOR_SUB form: adds projectID, mtn1 to mtn5, recDate, recStatus and comment, with
     * every field always sent.
     */
    private void processContractorSubPPInspect(HashMap<String, Object> data, Hashtable<String, String> stringDic) {
        stringDic.put("ppid", data.get("ppID").toString());
        stringDic.put("unitNumber", data.get("unitNumber").toString());
        stringDic.put("userAccount", data.get("userAccount").toString());
        stringDic.put("userName", data.get("userName").toString());
        stringDic.put("projectID", data.get("projectID").toString());
        stringDic.put("inspectDateTime", data.get("inspectDateTime").toString());
        stringDic.put("longitude", data.get("lng").toString());
        stringDic.put("latitude", data.get("lat").toString());
        stringDic.put("mtn1", data.get("mtn1").toString());
        stringDic.put("mtn2", data.get("mtn2").toString());
        stringDic.put("mtn3", data.get("mtn3").toString());
        stringDic.put("mtn4", data.get("mtn4").toString());
        stringDic.put("mtn5", data.get("mtn5").toString());
        stringDic.put("recDate", data.get("recDate").toString());
        stringDic.put("recStatus", data.get("recStatus").toString());
        stringDic.put("comment", data.get("comment").toString());
        stringDic.put("msg1", data.get("msg1").toString());
        stringDic.put("msg2", data.get("msg2").toString());
        stringDic.put("msg3", data.get("msg3").toString());
        stringDic.put("msg4", data.get("msg4").toString());
    }

    /**
     * TYPE_CONTRACTOR form, whose tr and mtn fields are split into a group sent only when tr1 is
     * filled and a group sent every time.
     */
    private void processContractorPPInspect(HashMap<String, Object> data, Hashtable<String, String> stringDic) {
        stringDic.put("ppid", data.get("ppID").toString());
        stringDic.put("unitNumber", data.get("unitNumber").toString());
        stringDic.put("userAccount", data.get("userAccount").toString());
        stringDic.put("userName", data.get("userName").toString());
        stringDic.put("projectID", data.get("projectID").toString());
        stringDic.put("inspectDateTime", data.get("inspectDateTime").toString());
        stringDic.put("longitude", data.get("lng").toString());
        stringDic.put("latitude", data.get("lat").toString());
        // An empty tr1 omits tr1, tr2, tr4, tr6, tr9 and mtn11 to mtn15; tr3, tr5, tr7, tr8, tr10
        // and mtn16 below are sent in every case.
        if (!data.get("tr1").toString().equals("")) {
            stringDic.put("tr1", data.get("tr1").toString());
            stringDic.put("tr2", data.get("tr2").toString());
            stringDic.put("tr4", data.get("tr4").toString());
            stringDic.put("tr6", data.get("tr6").toString());
            stringDic.put("tr9", data.get("tr9").toString());
            stringDic.put("mtn11", data.get("mtn11").toString());
            stringDic.put("mtn12_1", data.get("mtn12_1").toString());
            stringDic.put("mtn12_2", data.get("mtn12_2").toString());
            stringDic.put("mtn13", data.get("mtn13").toString());
            stringDic.put("mtn14", data.get("mtn14").toString());
            stringDic.put("mtn15", data.get("mtn15").toString());
        }
        stringDic.put("tr3", data.get("tr3").toString());
        stringDic.put("tr5", data.get("tr5").toString());
        stringDic.put("tr7", data.get("tr7").toString());
        stringDic.put("tr8", data.get("tr8").toString());
        stringDic.put("tr10", data.get("tr10").toString());
        stringDic.put("mtn16", data.get("mtn16").toString());
        stringDic.put("recDate", data.get("recDate").toString());
        stringDic.put("recStart", data.get("recStart").toString());
        stringDic.put("recClose", data.get("recClose").toString());
        stringDic.put("recStatus", data.get("recStatus").toString());
        stringDic.put("comment", data.get("comment").toString());
        stringDic.put("other", data.get("other").toString());
        stringDic.put("msg1", data.get("msg1").toString());
        stringDic.put("msg2", data.get("msg2").toString());
        stringDic.put("msg3", data.get("msg3").toString());
        stringDic.put("msg4", data.get("msg4").toString());
    }


    /**
     * 更新資料庫資料
     *
     * @param id    key值
     * @param field 欄位名稱
     * @param data  要更新的資料
     */
    public void updateSqlitePPInspectRecord(String id, String field, String data) {
        // A PPInspectRecord helper is opened for this single write and closed right after it.
        PPInspectRecord aPPInspectData = new PPInspectRecord(activity, false);
        ContentValues values = new ContentValues();
        values.put(field, data);
        // id is the row key taken from the uploaded map; only the one named column is changed.
        aPPInspectData.updateDataByID(id, values);
        aPPInspectData.close();
    }

}
