/*
 * Uploads one saved inspection record and its photos to a server in the background, then marks the
 * local copy as uploaded. doInBackground passes the caller's map to uploadMorePhotoFile. That
 * method copies values into a Hashtable through processInspectRecord, moves selected ones into
 * fields, and POSTs the record as a URL-encoded form. It then re-encodes each photo listed in the
 * photoUrl JSON array and POSTs it separately. onPostExecute reports the outcome and, on success,
 * sets isUpload in the local table chosen by the constructor's type, then asks the callback to
 * refresh. The fields carry state from the record step to the photo step.
 */
package tw.gov.melvaren.pro.activity.hsinspect.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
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
import org.json.JSONArray;
import org.json.JSONException;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.activity.hsinspect.HSInspectRecordInterface;
import tw.gov.melvaren.pro.activity.hsinspect.HSLib;
import tw.gov.melvaren.pro.data.sqldata.HSDetentionpondInspectRecord;
import tw.gov.melvaren.pro.data.sqldata.HSEmbankmentInspectRecord;
import tw.gov.melvaren.pro.data.sqldata.HSFloodfacilitiesInspectRecord;
import tw.gov.melvaren.pro.data.sqldata.HSGabionRevetmentInspectRecord;
import tw.gov.melvaren.pro.data.sqldata.HSHybridDrainageInspectRecord;
import tw.gov.melvaren.pro.data.sqldata.HSSplashWallInspectRecord;
import tw.gov.melvaren.pro.data.sqldata.HSWaterGateInspectRecord;
import tw.gov.melvaren.pro.data.sqldata.PumpInspectRecord;
import tw.gov.melvaren.pro.datatype.HSInspectProject;
import tw.gov.melvaren.pro.util.Dialog;

/**
 * Takes the record map as its only execute argument and hands "yes" or "no" from the worker thread
 * to onPostExecute.
 */
public class HSInspectRecordUploadTask extends AsyncTask<Object, Integer, String> {
    private static final String TAG = "HSInspectRecordUploadTask";

    /**
     * Progress dialog created in onPreExecute and dismissed in onPostExecute; it must exist before
     * onPostExecute runs.
     */
    ProgressDialog sd = null;
    /**
     * Kept as a field so that onPostExecute, on the UI thread, can read the record's "id" after
     * the background work.
     */
    private HashMap<String, Object> morePhotoData = null;
    private Activity activity = null;
    /**
     * Null when the isFinish constructor is used, so no refresh is requested on that path.
     */
    private HSInspectRecordInterface callback = null;
    private boolean isFinish = false;
    /**
     * Picks the local table in updateSqliteHSInspectRecord; it is independent of the map's
     * maintainType, which only drives the upload.
     */
    private String type = "0";

    //初始化欄位,資料欄位要轉成String
    private String strID = "";
    /**
     * Filled from the "tr7" entry; like the other fields below, it keeps its empty default when
     * the matching key was not put into the Hashtable.
     */
    private String ProjectIdx = "";//案件編號
    private String SecondFacilityIDX = "";//附屬設施編號
    private String SecondFacilityNumber = "";
    private boolean sub = false;
    private String Facilities = "";//設施編號
    private String Period = "";//施工階段
    private String HeadAndToe = "";//蓋頭與坡趾
    private String ImproveInPlan = "";//不良改善
    private String ImproveInNotice = "";//行政改善
    private String ImproveInNow = "";//現場改善
    /**
     * Filled from "unitNumber"; only the exact text "true" selects the hsinspectI resource in
     * photo names, and any other value selects hsinspect.
     */
    private String isIrregular = "";//是否含不定期
    //照片參數
    private boolean writedatabase = false;
    /**
     * msg1 to msg6 become the remarks for photos 0 to 5 in the same order as the JSON array.
     */
    private String thePhotoMsg1 = "";
    private String thePhotoMsg2 = "";
    private String thePhotoMsg3 = "";
    private String thePhotoMsg4 = "";
    private String thePhotoMsg5 = "";
    private String thePhotoMsg6 = "";
    private String PhotoRemark = "";
    /**
     * Photo slot code sent as Type_img, one of ImgID_F, ImgID_R, ImgID_L, ImgID_D, ImgID_O1 or
     * ImgID_O2, set per loop index.
     */
    private String Type_img = "";
    private String ImageName = "";
    /**
     * File name part of the current photo path, sent as OriginalName_img.
     */
    private String OriginFileName = "";

    /**
     * Used from screens that stay open: success triggers callback.callRefresh() and isFinish stays
     * false.
     */
    public HSInspectRecordUploadTask(Activity activity, HSInspectRecordInterface callback, String type) {
        this.activity = activity;
        this.callback = callback;
        this.type = type;

    }

    /**
     * Used from screens that close after uploading: there is no callback, and the activity is
     * finished whatever the result.
     */
    public HSInspectRecordUploadTask(Activity activity, boolean isFinish, String type) {
        this.activity = activity;
        this.isFinish = isFinish;
        this.type = type;
    }

    @Override
    protected void onPreExecute() {
        // Arguments are context, empty title, message, indeterminate and cancelable; the dialog
        // can be dismissed by the user while the upload continues.
        sd = ProgressDialog.show(activity, "", "上傳中...", true, true);
    }

    @Override
    protected String doInBackground(Object... params) {
        // params[0] must be the record HashMap; its "maintainType", "photoUrl", "id" and every key
        // read by processInspectRecord must be present, because toString() or equals() on a
        // missing value throws.
        morePhotoData = (HashMap<String, Object>) params[0];

        if (uploadMorePhotoFile(morePhotoData))
            return "yes";
        return "no";
    }

    @Override
    protected void onPostExecute(String resp) {
        // Runs on the UI thread; sd is non-null here because onPreExecute always runs first.
        sd.dismiss();
        if (resp.equals("yes")) {
            Toast.makeText(activity, "上傳成功", Toast.LENGTH_LONG).show();
            //更改record inspectRecord資料表中各筆紀錄的狀態
            updateSqliteHSInspectRecord(morePhotoData.get("id").toString(), "isUpload", "true", type);
            if (callback != null) callback.callRefresh();
        } else {
            Toast.makeText(activity, "上傳失敗!", Toast.LENGTH_LONG).show();
        }
        // Only the constructor with isFinish can set it, so only that path closes the activity,
        // and it does so on success or failure.
        if (isFinish) activity.finish();
    }

    /**
     * Returns true only when the record POST succeeded and either there are no photos or the last
     * photo's POST read a response with every earlier step successful. It returns false for an
     * unknown maintainType or a photoUrl that is not a JSON array.
     */
    private boolean uploadMorePhotoFile(HashMap<String, Object> morePhotoData) {
        String contractURLStr = "";
        Hashtable<String, String> contractPairs = new Hashtable<String, String>();
        // All eight recognised types read the same URL resource and fill the Hashtable the same
        // way; they differ only in the sub flag.
        if (morePhotoData.get("maintainType").equals(HSInspectProject.TYPE_WG)) {
            contractURLStr = activity.getResources().getString(R.string.hsUplodContractorSubURL);
            processInspectRecord(morePhotoData, contractPairs);
            sub = false;
        } else if (morePhotoData.get("maintainType").equals(HSInspectProject.TYPE_Pump)) {
            contractURLStr = activity.getResources().getString(R.string.hsUplodContractorSubURL);
            processInspectRecord(morePhotoData, contractPairs);
            sub = false;
        } else if (morePhotoData.get("maintainType").equals(HSInspectProject.TYPE_DP)) {
            contractURLStr = activity.getResources().getString(R.string.hsUplodContractorSubURL);
            processInspectRecord(morePhotoData, contractPairs);
            sub = false;
        } else if (morePhotoData.get("maintainType").equals(HSInspectProject.TYPE_FF)) {
            contractURLStr = activity.getResources().getString(R.string.hsUplodContractorSubURL);
            processInspectRecord(morePhotoData, contractPairs);
            sub = false;
        } else if (morePhotoData.get("maintainType").equals(HSInspectProject.TYPE_Embank)) {
            contractURLStr = activity.getResources().getString(R.string.hsUplodContractorSubURL);
            processInspectRecord(morePhotoData, contractPairs);
            sub = true;
        } else if (morePhotoData.get("maintainType").equals(HSInspectProject.TYPE_SW)) {
            contractURLStr = activity.getResources().getString(R.string.hsUplodContractorSubURL);
            processInspectRecord(morePhotoData, contractPairs);
            sub = true;
        } else if (morePhotoData.get("maintainType").equals(HSInspectProject.TYPE_GR)) {
            contractURLStr = activity.getResources().getString(R.string.hsUplodContractorSubURL);
            processInspectRecord(morePhotoData, contractPairs);
            sub = true;
        } else if (morePhotoData.get("maintainType").equals(HSInspectProject.TYPE_HD)) {
            contractURLStr = activity.getResources().getString(R.string.hsUplodContractorSubURL);
            processInspectRecord(morePhotoData, contractPairs);
            sub = true;
        }

        // contractURLStr is empty only when maintainType matched none of the eight types; nothing
        // is sent in that case.
        if (contractURLStr.length() <= 0) {
            Dialog.call_wrong_text(activity, "上傳路徑錯誤");
            return false;
        }

        //上傳資料
        Enumeration<String> paramPairsEnum = contractPairs.keys();
        while (paramPairsEnum.hasMoreElements()) {
            String dataField = paramPairsEnum.nextElement();
            if (dataField.equals("projectID")) {
                strID = contractPairs.get(dataField);
            }
            if (dataField.equals("tr5")) {
                Facilities = contractPairs.get(dataField);
            }
            if (dataField.equals("tr6")) {
                Period = contractPairs.get(dataField);
            }
            if (dataField.equals("tr1")) {
                HeadAndToe = contractPairs.get(dataField);
            }
            if (dataField.equals("tr2")) {
                ImproveInPlan = contractPairs.get(dataField);
            }
            if (dataField.equals("tr3")) {
                ImproveInNotice = contractPairs.get(dataField);
            }
            if (dataField.equals("tr4")) {
                ImproveInNow = contractPairs.get(dataField);
            }
            if (dataField.equals("unitNumber")) {
                isIrregular = contractPairs.get(dataField);
            }
            if (dataField.equals("msg1")) {
                thePhotoMsg1 = contractPairs.get(dataField);
            }
            if (dataField.equals("msg2")) {
                thePhotoMsg2 = contractPairs.get(dataField);
            }
            if (dataField.equals("msg3")) {
                thePhotoMsg3 = contractPairs.get(dataField);
            }
            if (dataField.equals("msg4")) {
                thePhotoMsg4 = contractPairs.get(dataField);
            }
            if (dataField.equals("msg5")) {
                thePhotoMsg5 = contractPairs.get(dataField);
            }
            if (dataField.equals("msg6")) {
                thePhotoMsg6 = contractPairs.get(dataField);
            }
            if (dataField.equals("tr7")) {//用來記錄案件編號
                ProjectIdx = contractPairs.get(dataField);
            }
            if (dataField.equals("tr8")) {
                SecondFacilityIDX = contractPairs.get(dataField);
            }
            if (dataField.equals("tr9")) {
                SecondFacilityNumber = contractPairs.get(dataField);
            }
        }

        // The record request carries only these ten fields; unitNumber and the msg texts are kept
        // for the photo requests.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("strID", strID));
        params.add(new BasicNameValuePair("Facilities", Facilities));
        params.add(new BasicNameValuePair("Period", Period));
        params.add(new BasicNameValuePair("HeadAndToe", HeadAndToe));
        params.add(new BasicNameValuePair("ImproveInPlan", ImproveInPlan));
        params.add(new BasicNameValuePair("ImproveInNotice", ImproveInNotice));
        params.add(new BasicNameValuePair("ImproveInNow", ImproveInNow));
        params.add(new BasicNameValuePair("ProjectIdx", ProjectIdx));
        params.add(new BasicNameValuePair("SecondFacilityIDX", SecondFacilityIDX));
        params.add(new BasicNameValuePair("SecondFacilityNumber", SecondFacilityNumber));

        // The record is posted to the same resource string that the type check read above.
        String thisUrl = activity.getResources().getString(R.string.hsUplodContractorSubURL);
        URL url = null;
        HttpURLConnection conn = null;
        OutputStream os = null;
        BufferedWriter writer = null;
        InputStream is = null;
        BufferedReader reader = null;
        try {
            url = new URL(thisUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // getOutputStream opens the connection, so the later connect() call has no further
            // effect.
            os = conn.getOutputStream();
            writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            // The body is form-encoded, for example strID=7&Period=a+b.
            writer.write(getQuery(params));
            writer.flush();
            writer.close();
            os.close();
            conn.connect();

            is = conn.getInputStream();
            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            StringBuffer rst = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                rst.append(line);
            }

            String result = rst.toString();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                }
            });
            if (result != null) {
                writedatabase = true;
            }

        } catch (Exception e) {
            // a failed upload is reported through the return value
        } finally {
            // writer was already closed on success; closing again through closeQuietly has no
            // effect, and on an exception it releases what was opened.
            closeQuietly(writer);
            closeQuietly(reader);
            closeQuietly(is);
            if (conn != null) conn.disconnect();
        }

        // This runs even when the record POST failed; writedatabase then stays false, so the
        // task reports failure.
        final String photoUrl = morePhotoData.get("photoUrl").toString();
        try {
            // photoUrl must hold a JSON array of local file paths, such as
            // ["/p/f.jpg","/p/r.jpg"]; text that does not parse as an array ends in JSONException
            // and a false result.
            JSONArray jAry = new JSONArray(photoUrl);
            activity.runOnUiThread(new Runnable() {
                public void run() {
                }
            });
            // A record with no photos succeeds as soon as the record POST has succeeded; with an
            // empty array and a failed record POST, the loop is skipped and false is returned.
            if (jAry.length() == 0 && writedatabase == true) {
                return true;
            }
            boolean photosOk = true;
            for (int i = 0; i < jAry.length(); i++) {//f,r,l,d
                String jUrlStr = jAry.get(i).toString();
                // Takes the text after the last '/', for example "/sdcard/a/p1.jpg" gives
                // "p1.jpg"; a path without '/' gives the whole string because lastIndexOf returns
                // -1.
                OriginFileName = jUrlStr.substring(jUrlStr.lastIndexOf('/') + 1, jUrlStr.length());
                File nowFile = new File(jUrlStr);
                // decodeFile returns null for a path it cannot read; that photo then counts as
                // not sent.
                Bitmap bitmap = BitmapFactory.decodeFile(jUrlStr);
                if (bitmap == null) {
                    photosOk = false;
                    continue;
                }

                // Name pattern img_<slot>_<Facilities>_<inspect text>_<time>; for i = 1 and
                // Facilities "A12" it is "img_R_A12_" plus the hsinspect or hsinspectI text, "_"
                // and the current time string.
                String PhotoIndex_img = "";//照片索引編號
                if (i == 0) {//f//---------------------------------------------
                    if (isIrregular.equals("true")) {
                        PhotoIndex_img = "img_F_" + Facilities + "_" + activity.getResources().getString(R.string.hsinspectI) + "_" + HSLib.getCurrentTimeStringProjectID();
                    } else {
                        PhotoIndex_img = "img_F_" + Facilities + "_" + activity.getResources().getString(R.string.hsinspect) + "_" + HSLib.getCurrentTimeStringProjectID();
                    }
                    PhotoRemark = thePhotoMsg1;
                    Type_img = "ImgID_F";
                } else if (i == 1) {//R//---------------------------------------------
                    if (isIrregular.equals("true")) {
                        PhotoIndex_img = "img_R_" + Facilities + "_" + activity.getResources().getString(R.string.hsinspectI) + "_" + HSLib.getCurrentTimeStringProjectID();
                    } else {
                        PhotoIndex_img = "img_R_" + Facilities + "_" + activity.getResources().getString(R.string.hsinspect) + "_" + HSLib.getCurrentTimeStringProjectID();
                    }
                    PhotoRemark = thePhotoMsg2;
                    Type_img = "ImgID_R";
                } else if (i == 2) {//L//---------------------------------------------
                    if (isIrregular.equals("true")) {
                        PhotoIndex_img = "img_L_" + Facilities + "_" + activity.getResources().getString(R.string.hsinspectI) + "_" + HSLib.getCurrentTimeStringProjectID();
                    } else {
                        PhotoIndex_img = "img_L_" + Facilities + "_" + activity.getResources().getString(R.string.hsinspect) + "_" + HSLib.getCurrentTimeStringProjectID();
                    }
                    PhotoRemark = thePhotoMsg3;
                    Type_img = "ImgID_L";
                } else if (i == 3) {//D//---------------------------------------------
                    if (isIrregular.equals("true")) {
                        PhotoIndex_img = "img_D_" + Facilities + "_" + activity.getResources().getString(R.string.hsinspectI) + "_" + HSLib.getCurrentTimeStringProjectID();
                    } else {
                        PhotoIndex_img = "img_D_" + Facilities + "_" + activity.getResources().getString(R.string.hsinspect) + "_" + HSLib.getCurrentTimeStringProjectID();
                    }
                    PhotoRemark = thePhotoMsg4;
                    Type_img = "ImgID_D";
                } else if (i == 4) {//O1//---------------------------------------------
                    if (isIrregular.equals("true")) {
                        PhotoIndex_img = "img_O1_" + Facilities + "_" + activity.getResources().getString(R.string.hsinspectI) + "_" + HSLib.getCurrentTimeStringProjectID();
                    } else {
                        PhotoIndex_img = "img_O1_" + Facilities + "_" + activity.getResources().getString(R.string.hsinspect) + "_" + HSLib.getCurrentTimeStringProjectID();
                    }
                    PhotoRemark = thePhotoMsg5;
                    Type_img = "ImgID_O1";
                } else if (i == 5) {//O2//---------------------------------------------
                    if (isIrregular.equals("true")) {
                        PhotoIndex_img = "img_O2_" + Facilities + "_" + activity.getResources().getString(R.string.hsinspectI) + "_" + HSLib.getCurrentTimeStringProjectID();
                    } else {
                        PhotoIndex_img = "img_O2_" + Facilities + "_" + activity.getResources().getString(R.string.hsinspect) + "_" + HSLib.getCurrentTimeStringProjectID();
                    }
                    PhotoRemark = thePhotoMsg6;
                    Type_img = "ImgID_O2";
                }
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Every photo is re-encoded as JPEG at quality 90, whatever its original format,
                // before being sent.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                // Base64.DEFAULT inserts line breaks into the output. These are percent-encoded
                // along with the rest of the value.
                String photoForm = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);

                // 上傳資料
                List<NameValuePair> paramsSub = new ArrayList<NameValuePair>();
                paramsSub.add(new BasicNameValuePair("strID", strID));
                paramsSub.add(new BasicNameValuePair("Type_img", Type_img));
                paramsSub.add(new BasicNameValuePair("Photo_img", photoForm));
                paramsSub.add(new BasicNameValuePair("PhotoIndex_img", PhotoIndex_img));
                paramsSub.add(new BasicNameValuePair("OriginalName_img", OriginFileName));
                paramsSub.add(new BasicNameValuePair("PhotoRemark", PhotoRemark));

                // Photos go to a different resource URL from the record; the connection variables
                // are reset so that the finally block only closes this photo's resources.
                thisUrl = activity.getResources().getString(R.string.hsUplodphotoURL);
                url = null;
                conn = null;
                os = null;
                writer = null;
                is = null;
                reader = null;
                try {
                    url = new URL(thisUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    os = conn.getOutputStream();
                    writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(getQuery(paramsSub));
                    writer.flush();
                    writer.close();
                    os.close();
                    conn.connect();

                    is = conn.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    StringBuffer rst = new StringBuffer();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        rst.append(line);
                    }

                    String result = rst.toString();
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                        }
                    });
                    // After a non-final photo succeeds, the loop moves on; the method returns only
                    // from the final index or from the end of the method.
                    if (result != null) {
                        // Success is returned only after the last photo's POST reads a response,
                        // and only if the record POST and every earlier photo succeeded. A photo
                        // whose request throws is skipped and the loop goes on, while a failure
                        // on the last photo ends in false.
                        if (i == jAry.length() - 1) {
                            return photosOk && writedatabase;
                        } else {
                            continue;
                        }
                    }

                } catch (Exception e) {
                    // a failed photo upload is reported through the return value
                    photosOk = false;
                } finally {
                    closeQuietly(writer);
                    closeQuietly(reader);
                    closeQuietly(is);
                    if (conn != null) conn.disconnect();
                }
            }
        } catch (JSONException e) {
            // A malformed photoUrl is only logged; control falls through to return false.
            e.printStackTrace();
        }
        // Reached when the record type is recognised but the loop ends without returning, for
        // example when the last photo could not be decoded or its POST threw.
        return false;
    }


    /**
     * Builds an application/x-www-form-urlencoded body: pairs joined by '&', names and values
     * UTF-8 percent-encoded in list order, with spaces turned into '+'. An empty list gives an
     * empty string.
     */
    private String getQuery(List<NameValuePair> params) throws UnsupportedEncodingException {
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
     * Closes a stream while ignoring null and any exception, so cleanup in a finally block never
     * hides the method's own result.
     */
    private void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (Exception ignored) {
        }
    }


    /**
     * Copies record values from the caller's map into the Hashtable as strings; Hashtable rejects
     * null values, and toString() on a missing key throws, so every key read here must exist.
     */
    private void processInspectRecord(HashMap<String, Object> morePhotoData, Hashtable<String, String> contractPairs) {
        contractPairs.put("ppid", morePhotoData.get("ppID").toString());
        contractPairs.put("unitNumber", morePhotoData.get("unitNumber").toString());
        contractPairs.put("userAccount", morePhotoData.get("userAccount").toString());
        contractPairs.put("userName", morePhotoData.get("userName").toString());
        contractPairs.put("projectID", morePhotoData.get("projectID").toString());
        contractPairs.put("inspectDateTime", morePhotoData.get("inspectDateTime").toString());
        contractPairs.put("longitude", morePhotoData.get("lng").toString());
        contractPairs.put("latitude", morePhotoData.get("lat").toString());
        // tr1, tr2, tr4, tr6, tr9 and mtn11 to mtn15 are copied only when tr1 is non-empty;
        // otherwise those keys are absent and the matching fields keep their defaults.
        if (!morePhotoData.get("tr1").toString().equals("")) {
            contractPairs.put("tr1", morePhotoData.get("tr1").toString());
            contractPairs.put("tr2", morePhotoData.get("tr2").toString());
            contractPairs.put("tr4", morePhotoData.get("tr4").toString());
            contractPairs.put("tr6", morePhotoData.get("tr6").toString());
            contractPairs.put("tr9", morePhotoData.get("tr9").toString());
            contractPairs.put("mtn11", morePhotoData.get("mtn11").toString());//本月實際進度
            contractPairs.put("mtn12_1", morePhotoData.get("mtn12_1").toString());//本月實際進度-女
            contractPairs.put("mtn12_2", morePhotoData.get("mtn12_2").toString());//本月實際進度-男
            contractPairs.put("mtn13", morePhotoData.get("mtn13").toString());//累計實際進度
            contractPairs.put("mtn14", morePhotoData.get("mtn14").toString());//累計實際進度-女
            contractPairs.put("mtn15", morePhotoData.get("mtn15").toString());//累計實際進度-男
        }

        // tr3, tr5, tr7, tr8, tr10, mtn16, the rec fields, comment, other and msg1 to msg6 are
        // copied for every record, whether or not tr1 is set.
        contractPairs.put("tr3", morePhotoData.get("tr3").toString());
        contractPairs.put("tr5", morePhotoData.get("tr5").toString());//設施編號
        //判斷案件編號
        contractPairs.put("tr7", morePhotoData.get("tr7").toString());
        contractPairs.put("tr8", morePhotoData.get("tr8").toString());
        contractPairs.put("tr10", morePhotoData.get("tr10").toString());
        contractPairs.put("mtn16", morePhotoData.get("mtn16").toString());//變更設計
        contractPairs.put("recDate", morePhotoData.get("recDate").toString());//監工日期
        contractPairs.put("recStart", morePhotoData.get("recStart").toString());//開始時段
        contractPairs.put("recClose", morePhotoData.get("recClose").toString());//結束時段
        contractPairs.put("recStatus", morePhotoData.get("recStatus").toString());//現場狀況
        contractPairs.put("comment", morePhotoData.get("comment").toString());//監造意見
        contractPairs.put("other", morePhotoData.get("other").toString());//其他
        contractPairs.put("msg1", morePhotoData.get("msg1").toString());//表達文字1
        contractPairs.put("msg2", morePhotoData.get("msg2").toString());//表達文字2
        contractPairs.put("msg3", morePhotoData.get("msg3").toString());//表達文字3
        contractPairs.put("msg4", morePhotoData.get("msg4").toString());//表達文字4
        contractPairs.put("msg5", morePhotoData.get("msg5").toString());//表達文字5
        contractPairs.put("msg6", morePhotoData.get("msg6").toString());//表達文字6
    }

    /**
     * Opens the local record table that matches type, writes one column value for the row with the
     * given id, and closes the handler. A type outside the eight constants changes nothing.
     */
    private void updateSqliteHSInspectRecord(String id, String fieldName, String value, String type) {
        if (type.equals(HSInspectProject.TYPE_WG)) {
            // The false argument is passed to the table handler's constructor unchanged; its
            // meaning is defined by that class.
            HSWaterGateInspectRecord dbHandler = new HSWaterGateInspectRecord(activity, false);
            ContentValues cv = new ContentValues();
            cv.put(fieldName, value);
            dbHandler.updateDataByID(id, cv);
            dbHandler.close();
        } else if (type.equals(HSInspectProject.TYPE_Pump)) {
            PumpInspectRecord dbHandler = new PumpInspectRecord(activity, false);
            ContentValues cv = new ContentValues();
            cv.put(fieldName, value);
            dbHandler.updateDataByID(id, cv);
            dbHandler.close();
        } else if (type.equals(HSInspectProject.TYPE_DP)) {
            HSDetentionpondInspectRecord dbHandler = new HSDetentionpondInspectRecord(activity, false);
            ContentValues cv = new ContentValues();
            cv.put(fieldName, value);
            dbHandler.updateDataByID(id, cv);
            dbHandler.close();
        } else if (type.equals(HSInspectProject.TYPE_FF)) {
            HSFloodfacilitiesInspectRecord dbHandler = new HSFloodfacilitiesInspectRecord(activity, false);
            ContentValues cv = new ContentValues();
            cv.put(fieldName, value);
            dbHandler.updateDataByID(id, cv);
            dbHandler.close();
        } else if (type.equals(HSInspectProject.TYPE_Embank)) {
            HSEmbankmentInspectRecord dbHandler = new HSEmbankmentInspectRecord(activity, false);
            ContentValues cv = new ContentValues();
            cv.put(fieldName, value);
            dbHandler.updateDataByID(id, cv);
            dbHandler.close();
        } else if (type.equals(HSInspectProject.TYPE_SW)) {
            HSSplashWallInspectRecord dbHandler = new HSSplashWallInspectRecord(activity, false);
            ContentValues cv = new ContentValues();
            cv.put(fieldName, value);
            dbHandler.updateDataByID(id, cv);
            dbHandler.close();
        } else if (type.equals(HSInspectProject.TYPE_GR)) {
            HSGabionRevetmentInspectRecord dbHandler = new HSGabionRevetmentInspectRecord(activity, false);
            ContentValues cv = new ContentValues();
            cv.put(fieldName, value);
            dbHandler.updateDataByID(id, cv);
            dbHandler.close();
        } else if (type.equals(HSInspectProject.TYPE_HD)) {
            HSHybridDrainageInspectRecord dbHandler = new HSHybridDrainageInspectRecord(activity, false);
            ContentValues cv = new ContentValues();
            cv.put(fieldName, value);
            dbHandler.updateDataByID(id, cv);
            dbHandler.close();
        }
    }
}
