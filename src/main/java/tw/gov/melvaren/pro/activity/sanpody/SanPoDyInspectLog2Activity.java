/*
 * Records a field inspection and sends it to a server. The screen shows the current position, lets
 * the user pick photos, enter four photo notes and choose a date, saves these as a row in a local
 * table, and then writes the GPS track into a per-project KML file that goes to a SOAP service
 * with a remark. A separate image button posts just the current point and remark as an HTTP form.
 * A timer thread appends a position to trackCoordinates every 20 seconds and updates lat, lng and
 * SanPoDyLocation.CURRENT_LOCATION; the upload and photo paths read these under a lock on the
 * activity. onCreate calls init before setKnownAttributes because the latter uses views that init
 * looks up.
 */
package tw.gov.melvaren.pro.activity.sanpody;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.activity.map.PlaceLatLng;
import tw.gov.melvaren.pro.activity.sanpody.datatype.GPSTracker;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.data.sqldata.SanPoDyoutlawInspectRecord;
import tw.gov.melvaren.pro.datatype.HydraulicStructure;
import tw.gov.melvaren.pro.datatype.SanPoDyLocation;
import tw.gov.melvaren.pro.datatype.SanPoDyProject;
import tw.gov.melvaren.pro.util.BitmapUtil_cctv;

//視覺化巡檢紀錄
public class SanPoDyInspectLog2Activity extends Activity implements View.OnClickListener
{
    /**
     * Message code that myMessageHandler turns into a short toast; the photo-loading background
     * task sends it because that task cannot show a toast from its own thread.
     */
    private static final int MAKE_TOAST_TEXT=1;
    private static final String TAG = SanPoDyInspectLog2Activity.class.getSimpleName();
    private String sourceFullClassName = "";

    private String JsonUrl = "";

    private String id = "";
    private String key = "";
    private String activityName = "";
    /**
     * Request code that links the gallery result in onActivityResult back to the call in
     * gotoPhotoGallary.
     */
    private static final int PhotoPickMoreRequestCode = 9999;

    private List<String> cctvImgList = new ArrayList<String>();
    /**
     * Starting position. It is kept until a fix with positive latitude and longitude arrives, and
     * it is what CURRENT_LOCATION receives when no such fix exists.
     */
    private double lat = PlaceLatLng.Kaohsiung.latitude;
    private double lng = PlaceLatLng.Kaohsiung.longitude;


    private String ivUserName;
    private TextView ivAttributeTV;

    private ImageView pointupload;

    private TextView ivLatLonTV;


    private EditText ivPhotoMsg1ET;
    private EditText ivPhotoMsg2ET;
    private EditText ivPhotoMsg3ET;
    private EditText ivPhotoMsg4ET;

    private Button ivPhotoMsg1Btn;
    private Button ivPhotoMsg2Btn;
    private Button ivPhotoMsg3Btn;
    private Button ivPhotoMsg4Btn;

    private Button ivPhotoGetBtn;
    private SanPoDyContentPhotoController ivPhotoController;


    private Button ivUploadBtn;
    private Button ivCancelBtn;

    private GPSTracker gps;

    private Timer mTimer;
    private TimerTask mTimerTask;
    private String projectID = "";


    private String remarker = "";
    /**
     * Written in setKnownAttributes; gotoPhotoGallary uses its own local variable of the same name
     * instead.
     */
    private Location location = null;
    private InputStream inputStream;
    /**
     * Space-separated "lng,lat,0" triples appended by the timer task. It is read and written only
     * under the activity lock, and it becomes the coordinates text of the KML LineString.
     */
    private String trackCoordinates = "";

    /**
     * Id of the row from the last insert, or -1 when nothing was saved. uploadResult reads the row
     * back by this id.
     */
    private long ivRecordID = -1;

    private LocationManager locMan = null;
    private MyLocationListener locationListener = null;

    /**
     * Static, so it outlives a single instance of the screen. It is cleared in onCreate and after
     * each upload, and it is replaced by the list that comes back from the photo grid.
     */
    public static ArrayList<String> photoPathAL = new ArrayList<String>();
    private EditText CheckDate;
    private EditText editText2;
    private String uploadSMISResult;
    /**
     * Bytes of the whole KML file. uploadSMIS fills it on the UI thread before it starts
     * UploadSMISTask, which sends it as GpxFile.
     */
    private byte[] array;
    private InputStream is;


    private DatePickerDialog fromDatePickerDialog;
    /**
     * Created in setKnownAttributes with the yyyyMMdd pattern that isSaveResultOK later splits by
     * position.
     */
    private SimpleDateFormat dateFormatter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sanpodyinspect);
        photoPathAL.clear();
        // SanPoDyProject.CURRENT_PP_PRJOECT must already be set, or this line throws before any
        // view is set up.
        projectID = SanPoDyProject.CURRENT_PP_PRJOECT.projID;

        // Stores the project id under MANAGER_ID in shared preferences. The same id is later sent
        // as MANAGER_ID in both uploads.
        SharedPreferencesModal.saveSharedPreferences(this, "MANAGER_ID", projectID);
        init();
        initRefreshButton();
        // Runs after init because it uses ivAttributeTV, ivLatLonTV, CheckDate and pointupload,
        // which init fetches from the layout.
        setKnownAttributes(true);
    }

    /**
     * Records this screen's name in preferences, reads the intent extras and binds the views and
     * click listeners. The date field and the point-upload image get their listeners later, in
     * setKnownAttributes.
     */
    public void init() {
        Log.i(TAG, "init()");

        SharedPreferencesModal.saveSharedPreferences(this, "which_now_activity", this.getResources().getString(R.string.SanPoDyInspectLog2Activity)
        );
        try {
            // Points the static ImageView in BitmapUtil_cctv at this layout's cctvimg view, so
            // code there draws into this screen.
            BitmapUtil_cctv.iv = (ImageView) findViewById(R.id.cctvimg);

            sourceFullClassName = this.getResources().getString(R.string.SanPoDyInspect2Activity);
            JsonUrl = this.getResources().getString(R.string.TainanWstCCTVJson);
            Random rand = new Random();
            // nextInt(10001) gives 0 to 10000, so randomNum falls between 10000 and 20000
            // inclusive. For example, 2345 becomes 12345 and the URL ends in "?12345", which makes
            // each request URL differ.
            int randomNum = rand.nextInt((20000 - 10000) + 1) + 10000;
            JsonUrl = JsonUrl + "?" + String.valueOf(randomNum);
            Bundle bundle = this.getIntent().getExtras();
            // Without extras, id, key and activityName stay "" and the title is set to "". An
            // extra that is missing from a present bundle gives null instead.
            if (bundle != null) {
                this.id = bundle.getString("id");
                this.key = bundle.getString("key");
                this.activityName = bundle.getString("activityName");

            }
            this.setTitle(activityName);
            @SuppressWarnings("rawtypes")
            Hashtable actionMap = new Hashtable();
            actionMap.put("activityName", this.getResources().getString(R.string.SanPoDyInspect2ActivityName)
            );

        } catch (Exception e) {
            // A failure anywhere in this block is only logged, so the view lookups below still
            // run.
            Log.e(TAG, e.toString());
        }

        ivAttributeTV = (TextView) findViewById(R.id.ivAttributeTV);
        ivLatLonTV = (TextView) findViewById(R.id.ivLatLonTV);

        ivPhotoMsg1ET = (EditText) findViewById(R.id.ivPhotoMsg1ET);
        ivPhotoMsg2ET = (EditText) findViewById(R.id.ivPhotoMsg2ET);
        ivPhotoMsg3ET = (EditText) findViewById(R.id.ivPhotoMsg3ET);
        ivPhotoMsg4ET = (EditText) findViewById(R.id.ivPhotoMsg4ET);

        ivPhotoMsg1Btn = (Button) findViewById(R.id.ivPhotoMsg1Btn);
        ivPhotoMsg2Btn = (Button) findViewById(R.id.ivPhotoMsg2Btn);
        ivPhotoMsg3Btn = (Button) findViewById(R.id.ivPhotoMsg3Btn);
        ivPhotoMsg4Btn = (Button) findViewById(R.id.ivPhotoMsg4Btn);
        ivPhotoGetBtn = (Button) findViewById(R.id.ivPhotoGetBtn);
        ivCancelBtn = (Button) findViewById(R.id.ivCancelBtn);
        ivUploadBtn = (Button) findViewById(R.id.ivUploadBtn);
        editText2 = (EditText) findViewById(R.id.editText2);
        CheckDate = (EditText) findViewById(R.id.CheckDate);
        // isSaveResultOK reads the first eight characters of this text as year, month and day, so
        // the field must hold at least eight characters or the substring calls there throw.
        CheckDate.setText(String.valueOf(SanPoDyLib.getCurrentTimeStringInspectionDate()));
        pointupload = (ImageView) findViewById(R.id.pointupload);

        // The controller gets the same static photoPathAL list and the project id.
        // onActivityResult later hands it a new list and restarts it.
        ivPhotoController = new SanPoDyContentPhotoController(SanPoDyInspectLog2Activity.this, photoPathAL,projectID);


        Runtime runtime = Runtime.getRuntime();
        // Used heap is bytes divided by 1000, so the "KB" figure is approximate.
        Log.i(TAG, "memory init 開始: " + (runtime.totalMemory() - runtime.freeMemory()) / 1000 + " KB.");
        ivPhotoGetBtn.setOnClickListener(this);
        ivUploadBtn.setOnClickListener(this);
        ivCancelBtn.setOnClickListener(this);


    }

    //region 設定已知屬性
    private void setKnownAttributes(boolean _bResetPosition) {

            location = getLocation();
            // A fix counts only when both coordinates are above zero. For example, a fix of (0.0,
            // 0.0) is ignored and the earlier lat and lng stay.
            if (location != null && location.getLatitude() > 0 && location.getLongitude() > 0) {
                lat = location.getLatitude();
                lng = location.getLongitude();
            }
            SanPoDyLocation sanPoDyLocation = new SanPoDyLocation();
            sanPoDyLocation.longitide = lng;
            sanPoDyLocation.latitude = lat;
            // Replaces the shared static with a new object. The timer task later changes this same
            // object's fields in place.
            SanPoDyLocation.CURRENT_LOCATION = sanPoDyLocation;
            setLatLonText(SanPoDyLocation.CURRENT_LOCATION.latitude,SanPoDyLocation.CURRENT_LOCATION.longitide);
            ivUserName = SharedPreferencesModal.getSharedPreferences(SanPoDyInspectLog2Activity.this, "name");
            String Attribute = "\n維護操作人員:" + ivUserName + "\n專案代碼:" + projectID;
            ivAttributeTV.setText(Attribute);

        dateFormatter = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN);
        // TYPE_NULL stops the soft keyboard from opening, so the date changes only through the
        // picker that onClick shows.
        CheckDate.setInputType(InputType.TYPE_NULL);
        CheckDate.setOnClickListener(this);
        Calendar newCalendar = Calendar.getInstance();
        // The picker opens on today's date, taken from a fresh Calendar.
        fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                // monthOfYear is zero-based, as both the picker and Calendar use it, so 0 means
                // January and no adjustment is needed.
                calendar.set(year, monthOfYear, dayOfMonth);
                CheckDate.setText(dateFormatter.format(calendar.getTime()));
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        pointupload.setOnClickListener(this);

        gps = new GPSTracker(this);

        // Starts the tracking timer once GPSTracker exists. The timer task reads gps itself on
        // every run.
        inittimer(gps.getLocation());



    }
    //endregion


    public void setLatLonText(double lat, double lon)
    {
        // Four decimals with rounding; for example 22.62731 and 120.30138 show as
        // "(22.6273,120.3014)".
        String latLon = String.format("(%1$.4f,%2$.4f)", lat, lon);
        ivLatLonTV.setText(latLon);
    }


    /**
     * Dispatches on the identity of the clicked view. Views without a registered listener never
     * reach this method.
     */
    public void onClick(View v) {
        if (v == ivPhotoGetBtn)
        {
            gotoPhotoGallary();

        } else if (v == ivUploadBtn) {
            saveAndUpload();

        } else if (v == ivCancelBtn) {
            cancel();

        } else if (v == CheckDate) {
            fromDatePickerDialog.show();
        } else if (v == pointupload) {
            gotoPointUpload();

        }


    }

    //region 進行點上傳
    private void gotoPointUpload() {
        // The remark and the coordinates are collected here, before the worker thread starts, so
        // that thread touches no view.
        String imgRemark = String.valueOf(editText2.getText());
        final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("MANAGER_ID", projectID));
        // ImageFile is sent empty, so this request carries only the project id, the remark and the
        // point.
        nameValuePairs.add(new BasicNameValuePair("ImageFile", ""));
        nameValuePairs.add(new BasicNameValuePair("ImageRemark", imgRemark));
        // X is longitude and Y is latitude. They are read under the same lock the timer task holds
        // while it updates CURRENT_LOCATION, so both come from one sample.
        synchronized (this) {
            nameValuePairs.add(new BasicNameValuePair("X", String.valueOf(SanPoDyLocation.CURRENT_LOCATION.longitide)));
            nameValuePairs.add(new BasicNameValuePair("Y", String.valueOf(SanPoDyLocation.CURRENT_LOCATION.latitude)));
        }
        // The request runs on a plain thread because Android forbids network I/O on the main
        // thread.
        new Thread(new Runnable() {
            public void run() {
                HttpClient httpClient = new DefaultHttpClient();
                try {

                    // The endpoint is the service base URL from resources with "/uploadSMISImage"
                    // added.
                    HttpPost httpPost = new HttpPost(getResources().getString(R.string.SanPoDyWSURL) + "/uploadSMISImage");
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    final HttpResponse response = httpClient.execute(httpPost);
                    // The whole body is read into a string on the worker thread before the UI
                    // thread is asked to parse it.
                    final String the_string_response = convertResponseToString(response);
                    // Toasts must be created on the UI thread, so the parsing and the message are
                    // handed over with runOnUiThread.
                    SanPoDyInspectLog2Activity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            JSONObject jsonObject1 = null;
                            try {
                                // An empty body shows nothing. A body that is not JSON, or lacks
                                // "contain" or its fields, shows an error toast from the catch.
                                if (the_string_response != null && the_string_response.length() > 0) {
                                    jsonObject1 = new JSONObject(the_string_response);
                                    jsonObject1 = jsonObject1.getJSONObject("contain");

                                    int status = jsonObject1.getInt("status");
                                    String message = jsonObject1.getString("message");
                                    String MANAGER_ID = jsonObject1.getString("MANAGER_ID");
                                    Toast.makeText(getApplicationContext(), String.valueOf(message), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception ex) {
                                Toast.makeText(getApplicationContext(), "ERROR " + ex.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                } catch (final Exception ex) {
                    // Network, encoding and read failures arrive here, and the UI thread shows
                    // them with the exception message.
                    SanPoDyInspectLog2Activity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "ERROR " + ex.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                } finally {
                    // The connection manager is shut down on success and on failure alike, which
                    // releases the client's connections.
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }).start();
    }
    //endregion


    //region 選取照片
    private void gotoPhotoGallary()
    {
        // Refreshes the shared position before the picker opens. The update runs under the
        // activity lock that the timer task also takes.
        Location location = getLocation();
        synchronized (this) {
        // Uses the same positive-coordinates test as setKnownAttributes.
        if (location != null && location.getLatitude() > 0 && location.getLongitude() > 0) {
            lat = location.getLatitude();
            lng = location.getLongitude();
        }
        SanPoDyLocation sanPoDyLocation = new SanPoDyLocation();
        sanPoDyLocation.longitide = lng;
        sanPoDyLocation.latitude = lat;
        SanPoDyLocation.CURRENT_LOCATION = sanPoDyLocation;
        }

        Intent intent = new Intent();
        intent.setClass(SanPoDyInspectLog2Activity.this, SanPoDyImageGridActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt("Type", 2);
        intent.putExtras(bundle);
        Runtime runtime = Runtime.getRuntime();
        Log.i(TAG, "memory  gotoPhotoGallary 之前: " + (runtime.totalMemory() - runtime.freeMemory()) / 1000 + " KB.");
        // The picked paths return to onActivityResult under PhotoPickMoreRequestCode.
        startActivityForResult(intent, PhotoPickMoreRequestCode);
    }
    //endregion


    //region 確認是否可讓使用者按下儲存與上傳

    private void saveAndUpload()
    {

            // The steps run in order: the check, then the local save, then the upload, which runs
            // only when a row was saved. A failed insert stops here without any message to the
            // user.
            if (isReadyToSave())
            {

                    if (isSaveResultOK())
                    {
                        uploadResult();

                    }
            }

    }


        /**
         * Reads CURRENT_HS but returns true in every case, so saveAndUpload always goes on to the
         * save.
         */
        private boolean isReadyToSave()
        {
            HydraulicStructure structure = HydraulicStructure.CURRENT_HS;
            return true;
        }

    //endregion


        //region 上傳與插入資料
        private synchronized boolean isSaveResultOK()
        {

            // The account id from preferences becomes the first field of the record.
            String ID =SharedPreferencesModal.getSharedPreferences(this, "account");
            // The date is the one picked in CheckDate (yyyyMMdd); the time of day is the current one.
            String checkDate = CheckDate.getText().toString();
            // The first eight characters of the date field become "yyyy/MM/dd", followed by the
            // current time string from index 10 onward.
            String strInspectTime = checkDate.substring(0, 4) + "/" + checkDate.substring(4, 6) + "/"
                    + checkDate.substring(6, 8) + SanPoDyLib.getCurrentTimeString().substring(10);
            String strLat = "" + SanPoDyLocation.CURRENT_LOCATION.latitude;
            String strLng = "" + SanPoDyLocation.CURRENT_LOCATION.longitide;
            String strPhotoMsg1 = ivPhotoMsg1ET.getText().toString();
            String strPhotoMsg2 = ivPhotoMsg2ET.getText().toString();
            String strPhotoMsg3 = ivPhotoMsg3ET.getText().toString();
            String strPhotoMsg4 = ivPhotoMsg4ET.getText().toString();
            // SanPoDyLib turns the selected photo paths into a single JSON string stored in the
            // row.
            String strPhotoUrls = SanPoDyLib.getJsonPhotoUrls(photoPathAL);
            SanPoDyoutlawInspectRecord inspectRecord = new SanPoDyoutlawInspectRecord(this,false);
            // Reset before the insert, so an exception leaves -1 and the method returns false.
            ivRecordID = -1;

            try {
                // The arguments are positional, including the fixed "1" flags and "正常" texts, so
                // their order must match insertData's parameter list exactly.
                ivRecordID = inspectRecord.insertData(ID,
                        ivUserName,
                        strLat,
                        strLng,
                        "",
                        "",
                        SanPoDyProject.TYPE_H,
                        "",
                        "",
                        "",
                        strInspectTime,
                        strPhotoUrls,
                        strPhotoMsg1,
                        strPhotoMsg2,
                        strPhotoMsg3,
                        strPhotoMsg4,
                        String.valueOf(false),
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "1",
                        "1",
                        "",
                        "1",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "1",
                        "正常",
                        "正常",
                        "正常",
                        "正常",
                        "正常",
                        "", "", "", "", "",
                        "", "", "", "", "",
                        "", "", "", "", "");
            } catch (Exception e) {
                Log.e(TAG, "插入失敗" + e.toString());
            } finally {
                // Closed in finally, so the helper is released when the insert throws as well.
                inspectRecord.close();
            }
            // True only when insertData returned an id of 0 or more.
            return (ivRecordID > -1) ? true : false;
        }

        private void uploadResult()
        {
            // Reads the just-saved row back by ivRecordID. Each column name and its value is
            // logged and copied into hsa_data.
            SanPoDyoutlawInspectRecord record = new SanPoDyoutlawInspectRecord(this,false);
            Cursor cursor = record.getDataByID("" + ivRecordID);
            // Moves to the single row that has this id before its columns are read.
            cursor.moveToFirst();
            HashMap<String, String> hsa_data = new HashMap<String, String>();
            String[] columNames= cursor.getColumnNames();
            for(int z=0;z<columNames.length;z++){
                Log.e(TAG,"columnName="+columNames[z]+" : "+cursor.getString(z));
                hsa_data.put(columNames[z], cursor.getString(z));
            }
            cursor.close();
            record.close();

            // Writes the KML file and starts the SOAP upload. It returns before the upload
            // finishes.
            uploadSMIS();



            // Clears the photo list once the upload has started, so the next record begins with no
            // photos. The saved row already holds their paths as JSON.
            photoPathAL.clear();
        }


        //endregion

        private void cancel()
        {
            // Ends the screen. onDestroy then stops the timer and releases GPS.
            finish();
        }
        //region 取得目前的位置
        private Location getLocation() {
            Location locNet = null;
            Location locGps = null;

            // The manager and the listener are created once and reused, so repeated calls register
            // the same listener object, which onDestroy removes.
            if (locMan == null) {
                locMan = (LocationManager) getApplicationContext().getSystemService(
                        Context.LOCATION_SERVICE);
            }

            try {
                if (locationListener == null) {
                    locationListener = new MyLocationListener();
                }
                if (locMan.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    locMan.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000,
                            0, locationListener);
                    locGps = locMan.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                }


                if (locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    locMan.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000,
                            0, locationListener);
                    locNet = locMan.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                }

            } catch (IllegalArgumentException ex) {
                // If a provider is rejected, the fix already read from the other provider is still
                // used below.
                Log.i("error", ex.toString());
            }

            if (locNet == null && locGps == null) {
                return null;
            } else if (locNet != null && locGps != null) {
                if (locNet.getTime() > locGps.getTime()) {
                    return locNet;
                } else {
                    return locGps;
                }
            } else if (locNet != null) {
                return locNet;
            } else {
                return locGps;
            }


        }
        //endregion

        @SuppressWarnings("deprecation")
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
            Log.i(TAG, "onActivityResult");
            Log.i(TAG, "RESULT_OK=-1 , RESULT_CANCELED=0");
            Log.i(TAG, "requestCode=" + requestCode);
            Log.i(TAG, "resultCode=" + resultCode);

            // Only PhotoPickMoreRequestCode is handled; any other request code is ignored.
            switch (requestCode) {
                case PhotoPickMoreRequestCode:
                    switch (resultCode) {
                        case RESULT_OK:
                            Log.i(TAG, "得到PhotoPickMoreRequestCode RESULT_OK");


                            // Taken on the UI thread and kept final so the background task below
                            // can read it.
                            final Bundle bundle = intent.getExtras();


                            new AsyncTask<Void, Void, Void>() {
                                ProgressDialog sd = null;

                                @Override
                                protected void onPreExecute() {

                                    // An indeterminate progress dialog that the user can cancel.
                                    // It is shown on the UI thread before the background work
                                    // starts.
                                    sd = ProgressDialog.show(SanPoDyInspectLog2Activity.this, "", getResources().getString(R.string.dialog_loading), true, true);
                                }

                                @Override
                                protected Void doInBackground(Void... params) {
                                    try {
                                        // The photo list and the controller change only when the
                                        // grid returned a non-empty "paths" list.
                                        if (bundle.getStringArrayList("paths") != null && bundle.getStringArrayList("paths").size() > 0) {

                                            photoPathAL = bundle.getStringArrayList("paths");

                                            ivPhotoController.setPhotoArrayList(photoPathAL);

                                        } else {
                                            // An empty selection keeps the earlier photos. The
                                            // toast goes through the handler because
                                            // doInBackground runs off the UI thread.
                                            myMessageHandler.obtainMessage(MAKE_TOAST_TEXT, "無選取照片").sendToTarget();

                                        }





                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void result) {

                                    // The dialog is closed and the controller restarted on the UI
                                    // thread, after the list was swapped.
                                    sd.dismiss();
                                    Runtime runtime = Runtime.getRuntime();
                                    Log.i(TAG, "memory gotoPhotoGallary 之後: " + (runtime.totalMemory() - runtime.freeMemory()) / 1000 + " KB.");


                                    ivPhotoController.startPhotoController();

                                }

                            }.execute();

                            break;
                        case RESULT_CANCELED:
                            Log.i(TAG, "得到PhotoPickMoreRequestCode RESULT_CANCEL");
                            // On cancel, the controller restarts with the unchanged list.
                            ivPhotoController.startPhotoController();
                            break;

                        default:
                            Log.i(TAG, "得到PhotoPickMoreRequestCode default");
                            break;
                    }
                    break;

                default:
                    break;
            }
        }




        /**
         * Shows a long toast when isLong is true and a short one otherwise.
         */
        public void mMakeTextToast(String str, boolean isLong) {
            if (isLong == true)
                Toast.makeText(this, str, Toast.LENGTH_LONG).show();
            else
                Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
        }


        /**
         * Each callback is empty. The object exists so that requestLocationUpdates in getLocation
         * has a listener to register.
         */
        class MyLocationListener implements LocationListener {
            @Override
            public void onLocationChanged(Location loc) {


            }

            public void onProviderDisabled(String provider) {
            }

            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }
        }

    /****************************************
     * Download/Upload Image
     ****************************************/
    public String convertResponseToString(HttpResponse response) throws IllegalStateException, IOException {
        String final_res = "";
        StringBuffer buffer = new StringBuffer();

        InputStream inputStream = response.getEntity().getContent();

        StringBuilder total = new StringBuilder();
        BufferedReader r = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        String line;
        while ((line = r.readLine()) != null) {
            total.append(line);
        }

        final int contentLength = (int) response.getEntity().getContentLength(); //获取文件大小

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });

        if (contentLength >= 0) {
            byte[] data = new byte[contentLength];
            int len = -1;
            try {
                while ((len = inputStream.read(data)) != -1) {
                    buffer.append(new String(data, 0, len));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            final_res = buffer.toString();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        } else {
            // When the length is unknown (negative), the reader is closed here; otherwise the
            // stream was closed in the branch above.
            r.close();
        }

        return total.toString();
    }



        /**
         * Takes a copy of the track under the lock, so the timer cannot change it while the KML
         * text is built.
         */
        public void uploadSMIS() {
            String track;
            synchronized (this) {
                track = trackCoordinates;
            }
            // One Document holding one Placemark whose LineString holds the track. KML expects
            // "longitude,latitude,altitude" triples separated by spaces, which is the form the
            // timer task builds.
            String kmlDocument = "\t<Document>\n" +
                    "\t<name>line</name>\n" +
                    "\t<Style id=\"sn_ylw-pushpin\">\n" +
                    "\t<IconStyle>\n" +
                    "\t<scale>1.1</scale>\n" +
                    "\t<Icon>\n" +
                    "\t<href>http://maps.google.com/mapfiles/kml/pushpin/ylw-pushpin.png</href>\n" +
                    "\t</Icon>\n" +
                    "\t<hotSpot x=\"20\" y=\"2\" xunits=\"pixels\" yunits=\"pixels\"/>\n" +
                    "\t</IconStyle>\n" +
                    "\t<LineStyle>\n" +
                    "\t<color>ff00ff00</color>\n" +
                    "\t<width>2</width>\n" +
                    "\t</LineStyle>\n" +
                    "\t</Style>\n" +
                    "\t<Placemark>\n" +
                    "\t<name>Untitled Path</name>\n" +
                    "\t<styleUrl>#sn_ylw-pushpin</styleUrl>\n" +
                    "\t<LineString>\n" +
                    "\t<tessellate>1</tessellate>\n" +
                    "\t\t<coordinates>"+track+"</coordinates>\n" +
                    "\t</LineString>\n" +
                    "\t</Placemark>\n" +
                    "\t</Document>\n";
            List myList= new ArrayList();
            myList.add(0 ,"<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<kml xmlns=\"http://www.opengis.net/kml/2.2\" xmlns:gx=\"http://www.google.com/kml/ext/2.2\" xmlns:kml=\"http://www.opengis.net/kml/2.2\" xmlns:atom=\"http://www.w3.org/2005/Atom\">\n") ;
            myList.add(1,kmlDocument);
            myList.add(2,"</kml>");
            // The full file text is the XML and kml opening lines, then the Document, then the
            // closing kml tag.
            String str = (String)myList.get(0)+(String)myList.get(1)+(String)myList.get(2);
            // Files go under the public Pictures directory in SanPoDy, one per project, named by
            // project id. The directory is created when missing.
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+"/SanPoDy/";
            File file = new File(path);
            if(!file.exists()){
                file.mkdirs();
            }
            file = new File(path + "/" + projectID + ".kml");
            // The first upload for a project writes the whole text at once.
            if (!file.exists()){
                try {
                    FileWriter out = new FileWriter(path  + "/" + projectID + ".kml");
                    out.write(str);
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // Later uploads read the existing file line by line and insert the new Document,
                // as the comment below describes.
                List<String> list = new ArrayList<String>();
                BufferedReader in = null;
                try {
                    in = new BufferedReader(new FileReader(file));
                    String s = "";
                    while ((s = in.readLine()) != null) {
                        list.add(s);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Index 2 sits just after the XML declaration line and the kml opening line when
                // the file was first written here. The newest Document therefore goes ahead of
                // older ones.
                list.add(2,kmlDocument);
                Iterator it = list.iterator();
                String str1 = "";
                while (it.hasNext()) {
                    // readLine dropped the line breaks; they are put back for the next save.
                    str1 = str1 + (String)it.next() + "\n";
                }
                try {
                    FileWriter out = new FileWriter(path  + "/" + projectID + ".kml");
                    out.write(str1);
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The remark is copied to a field because UploadSMISTask reads it on a background thread.
            remarker = String.valueOf(editText2.getText());
            // The same file that was just written is reopened and read in full.
            final String kmlPath = path  + "/"  + projectID + ".kml";
            try {
                is = new FileInputStream(kmlPath);
                if (kmlPath != null) {
                    try {
                        // The whole KML file is loaded into array before the task starts. If
                        // the file cannot be opened, an error toast is shown and no upload starts.
                        array = streamToBytes(is);
                    } finally {
                        is.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    throw new IOException("Unable to open R.raw.");
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                mMakeTextToast("ERROR " + e, true);
                return;
            }
            // Runs the SOAP call in the background. The task reads projectID, array and remarker,
            // all set before this line.
            new UploadSMISTask().execute();

        }
        /**
         * Builds a SOAP 1.1 request for uploadSMIS with MANAGER_ID, the KML bytes as GpxFile and
         * SMISRemark, and posts it to the service base URL. It returns "OK" on success or "ERROR "
         * with the exception message.
         */
        private class UploadSMISTask extends AsyncTask<String, Void, String>
        {
            @Override
            protected String doInBackground(String... params) {

                String URL = getResources().getString(R.string.SanPoDyWSURL);
                String NAMESPACE = "http://tempuri.org/";
                String METHOD_NAME = "uploadSMIS";
                String SOAP_ACTION =  NAMESPACE + METHOD_NAME;
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                request.addProperty("MANAGER_ID", String.valueOf(projectID));
                request.addProperty("GpxFile", array);
                request.addProperty("SMISRemark", String.valueOf(remarker));

                SoapSerializationEnvelope envelope  = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // Registering MarshalBase64 lets ksoap2 serialize the byte[] property as base64
                // text.
                new MarshalBase64().register(envelope);

                // dotNet formats the request for .NET-style services. implicitTypes leaves out
                // type attributes, and turning adornments off drops id and root attributes.
                envelope.dotNet = true;
                envelope.implicitTypes = true;
                envelope.setAddAdornments(false);
                envelope.setOutputSoapObject(request);

                HttpTransportSE transport = new HttpTransportSE(URL);
                // With debug on, the transport keeps dumps of the request and the response.
                transport.debug = true;


                try {
                    transport.call(SOAP_ACTION, envelope);
                    Object obj = envelope.bodyIn;
                    // uploadSMISResult holds only the text of the response body. Any exception leaves it
                    // unchanged.
                    uploadSMISResult = obj.toString();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                    return "ERROR " + e.getMessage();
                } catch (SoapFault e) {
                    e.printStackTrace();
                    return "ERROR " + e.getMessage();
                } catch (HttpResponseException e) {
                    e.printStackTrace();
                    return "ERROR " + e.getMessage();
                } catch (IOException e) {
                    e.printStackTrace();
                    return "ERROR " + e.getMessage();
                }

                // "OK" is returned only when the call succeeded, so the map opens only then.
                return "OK";
            }
            @Override
            protected void onPostExecute(String result)
            {
                // result is never null, since doInBackground always returns a literal or an "ERROR
                // " string.
                if (result.equals("OK"))
                {
                    Intent updateIntent =new Intent(SanPoDyInspectLog2Activity.this, SanPoDyMapActivity.class);

                    // If the map screen is already in the task, the activities above it, this one
                    // included, are closed and the map is brought forward.
                    updateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(updateIntent);

                }
                else
                {
                    mMakeTextToast(result, true);
                }
            }
        }

        /**
         * Copies the stream in 1024-byte chunks until read returns -1. An IOException in the
         * middle is swallowed and the bytes read so far are returned. The caller closes the
         * stream.
         */
        public static byte[] streamToBytes(InputStream is) {
            ByteArrayOutputStream os = new ByteArrayOutputStream(1024);
            byte[] buffer = new byte[1024];
            int len;
            try {
                while ((len = is.read(buffer)) >= 0) {
                    os.write(buffer, 0, len);
                }
            } catch (java.io.IOException e) {
            }
            return os.toByteArray();
        }

    /**
     * Created when the activity is built on the UI thread, so handleMessage runs there. Messages
     * of any other code are passed on without a toast.
     */
    private Handler myMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case MAKE_TOAST_TEXT:
                    mMakeTextToast(msg.obj.toString(), false);
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * doInBackground does nothing. onPostExecute parses Type as a JSON array and walks its
     * objects, and with Type still "" the parse throws a JSONException that is only printed.
     */
    private class AsyncCallWS extends AsyncTask<Object, Void, Void> {

        String Type = "";

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(Void result) {

            try
            {

                JSONArray jsonArray = new JSONArray(Type);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonobject = jsonArray.getJSONObject(i);

                }

            } catch (JSONException e)
            {
                e.printStackTrace();
            }


        }

        @Override
        protected Void doInBackground(Object... params) {


            return null;
        }

    }

    /****************************************
     * Overriding
     ****************************************/

    @Override
    protected void onDestroy()
    {

        super.onDestroy();
        // The task and the Timer are cancelled so the track stops growing once the screen is
        // gone, and GPS and the location listener are released.
        mTimerTask.cancel();
        mTimer.cancel();
        gps.stopUsingGPS();
        // Listener updates are removed only when getLocation created both the manager and the
        // listener.
        if (locMan != null && locationListener != null) {
            locMan.removeUpdates(locationListener);
        }

    }

    /****************************************
     * Ways TO Draw Line On Map
     ****************************************/
    private void inittimer(final Location location) {
        mTimer = new Timer();
        mTimerTask = new TimerTask() {

            @Override
            public void run()
            {

                // When the tracker can no longer give a location, the timer is cancelled for good
                // and GPS is released, so trackCoordinates stops growing for this screen.
                if (!gps.canGetLocation())
                {
                    mTimer.cancel();
                    gps.stopUsingGPS();
                }
                else
                {

                    synchronized (SanPoDyInspectLog2Activity.this) {
                    lat = gps.getLocation().getLatitude();
                    lng = gps.getLocation().getLongitude();

                    // For example, lng 120.301 and lat 22.627 append "120.301,22.627,0 ". The
                    // trailing space separates this triple from the next one.
                    trackCoordinates += String.valueOf(lng) + "," + String.valueOf(lat) + "," + String.valueOf("0") + " ";
                    // Changes the fields of the shared CURRENT_LOCATION object in place rather
                    // than replacing it.
                    SanPoDyLocation.CURRENT_LOCATION.latitude = lat;
                    SanPoDyLocation.CURRENT_LOCATION.longitide = lng;
                    }

                }
            }
        };

        // The first sample comes after 3 seconds and the following ones every 20 seconds: at 3,
        // 23, 43 seconds and so on.
        mTimer.schedule(mTimerTask, 3000, 20000);

    }






    /**
     * Has an empty body, so its call in onCreate does nothing.
     */
    private void initRefreshButton()
    {
    }






}
