/*
 * Collects one field inspection: the user picks photos, enters up to four captions, a remark and a
 * check date, and the upload button saves one row in the local inspection table, then writes a KML
 * track file and sends it to a SOAP service. A Timer samples GPSTracker every 20 seconds and
 * appends each fix to trackCoordinates and to the shared SanPoDyLocation.CURRENT_LOCATION. The
 * upload and point-upload paths read those values under the activity lock. The upload button runs
 * saveAndUpload, then isSaveResultOK (database insert), uploadResult, uploadSMIS (file) and
 * UploadSMISTask (network), and on success opens the map screen. The point button instead posts
 * the current coordinates and remark as a form on its own thread.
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
import tw.gov.melvaren.pro.data.sqldata.SanPoDyMDInspectRecord;
import tw.gov.melvaren.pro.datatype.HydraulicStructure;
import tw.gov.melvaren.pro.datatype.SanPoDyLocation;
import tw.gov.melvaren.pro.datatype.SanPoDyProject;
import tw.gov.melvaren.pro.util.BitmapUtil_cctv;

/**
 * Handles its own clicks through onClick, which tells the clicked view apart by reference
 * comparison against the stored widget fields.
 */
public class SanPoDyInspectLog3Activity extends Activity implements View.OnClickListener{
//宣告 public, private 布林 數字 字串 陣列
	private static final String TAG = SanPoDyInspectLog3Activity.class.getSimpleName();
//上傳檔案
	private byte[] array;
	private InputStream is = null;
	
	
	private String sourceFullClassName ="";
	private String JsonUrl ="";


	private String id="";
	private String key="";
	private String activityName="";
	private List<String> cctvImgList = new ArrayList<String>();
	/**
	 * Start values used until a location fix with positive latitude and longitude replaces them.
	 */
	private double lat = PlaceLatLng.Kaohsiung.latitude;
	private double lng = PlaceLatLng.Kaohsiung.longitude;

	private String projectID ="";
	/**
	 * trackCoordinates grows on every timer tick and is embedded whole in each KML Document;
	 * remarker is copied from editText2 just before the SOAP upload.
	 */
	private String trackCoordinates = "", remarker = "";
	private Location location=null;
	/**
	 * Holds the SOAP response body as text after a completed call; nothing in this class reads it
	 * back.
	 */
	private String uploadSMISResult;
		
	private ImageView  pointupload;
	private InputStream inputStream;
	
	
	//背景自動處理
	private Timer mTimer;
	private TimerTask mTimerTask;
	/**
	 * Created in setKnownAttributes and polled by the timer task; onDestroy stops it.
	 */
	private GPSTracker gps;
	
	//日期
	private SimpleDateFormat dateFormatter;
	private DatePickerDialog fromDatePickerDialog;
	private EditText CheckDate,editText2  ;
	 
	/**
	 * Message code posted from background work so myMessageHandler shows the text as a short toast
	 * on the main thread.
	 */
	private static final int MAKE_TOAST_TEXT = 1;
	
	// 選取照片的請求代碼
	private static final int PhotoPickMoreRequestCode = 9999;
			
	private SanPoDyContentPhotoController ivPhotoController;
	private String ivUserName;
				
	/**
	 * Row ID returned by the last insert; -1 means no row was saved, and uploadResult reads the
	 * row with this ID.
	 */
	private long ivRecordID =-1;
	
	/**
	 * Static, so the selected photo paths are shared with the photo controller and outlive this
	 * activity instance; onActivityResult replaces the list object and uploadResult empties it.
	 */
	static public ArrayList<String>  photoPathAL = new ArrayList<String>();
	
	/**
	 * Both are created lazily by getLocation and reused, so repeated calls re-register the same
	 * listener; onDestroy removes it.
	 */
	private LocationManager locMan = null;
	private MyLocationListener locationListener = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sanpodyinspect);
		
		//開始前先清空圖片路徑
		photoPathAL.clear();
		
		// The project ID comes from the project chosen on an earlier screen and is stored in
		// preferences under MANAGER_ID for other classes.
		projectID = SanPoDyProject.CURRENT_PP_PRJOECT.projID ; 
		
		// 啟動儲存全域變數當前工作專案代碼功能,,供其他類別使用
		SharedPreferencesModal.saveSharedPreferences(SanPoDyInspectLog3Activity.this, "MANAGER_ID", projectID);
		
			
		
		// init must run before setKnownAttributes, because setKnownAttributes uses ivAttributeTV,
		// CheckDate and pointupload, which only init assigns; reversing the calls would raise a
		// NullPointerException.
		init();
		initRefreshButton();
		
		
		//設定已知資料
		setKnownAttributes(true);
		
	}

	
	public void init() {
		Log.i(TAG, "init()");
		SharedPreferencesModal.saveSharedPreferences(this, "which_now_activity", getResources().getString(R.string.SanPoDyInspectLog3Activity));		
		
		try {
			
			BitmapUtil_cctv.iv = (ImageView) findViewById(R.id.cctvimg);
			sourceFullClassName = getResources().getString(R.string.SanPoDyInspect3Activity);
			JsonUrl = getResources().getString(R.string.TainanWstCCTVJson);
			// nextInt(10001) yields 0 to 10000, so after adding 10000 the suffix lies in
			// 10000..20000; for example 4321 gives "?14321", which makes the query string vary
			// between runs.
			Random ran = new Random(); 
			int random = ran.nextInt(10001)+10000; 
			JsonUrl = JsonUrl +"?" + String.valueOf(random) ; 
			
			
			//讀取上一頁傳入的資料
			Bundle b = getIntent().getExtras();
			// Without extras, id, key and activityName stay empty strings and the title is set to
			// an empty string.
			if (b != null) {
				id = b.getString("id");
				key = b.getString("key");
				activityName = b.getString("activityName");
			}
			
			//顯示標題
			setTitle(activityName);
			
			
			
		    Hashtable<String, String> hmIntent = new Hashtable<String, String>();
			String name = getResources().getString(R.string.SanPoDyInspect3ActivityName);
			hmIntent.put("activityName", name);
			
			
		}
		catch(Exception e) {
			Log.e(TAG, e.toString());
		}
		
			
		ivAttributeTV = (TextView) findViewById(R.id.ivAttributeTV);
		ivLatLonTV = (TextView) findViewById(R.id.ivLatLonTV);
		ivPhotoMsg1ET = (EditText) findViewById(R.id.ivPhotoMsg1ET);
		ivPhotoMsg2ET = (EditText) findViewById(R.id.ivPhotoMsg2ET);
		ivPhotoMsg3ET = (EditText) findViewById(R.id.ivPhotoMsg3ET);
		ivPhotoMsg4ET = (EditText) findViewById(R.id.ivPhotoMsg4ET);
		
		
		//==照片設定==
		ivPhotoMsg1Btn = (Button) findViewById(R.id.ivPhotoMsg1Btn); 
		ivPhotoMsg2Btn = (Button) findViewById(R.id.ivPhotoMsg2Btn);
		ivPhotoMsg3Btn = (Button) findViewById(R.id.ivPhotoMsg3Btn); 
		ivPhotoMsg4Btn = (Button) findViewById(R.id.ivPhotoMsg4Btn);
		ivPhotoGetBtn = (Button) findViewById(R.id.ivPhotoGetBtn);
		ivCancelBtn = (Button) findViewById(R.id.ivCancelBtn);
		ivUploadBtn = (Button) findViewById(R.id.ivUploadBtn); 
		editText2 = (EditText) findViewById(R.id.editText2); 
		CheckDate = (EditText) findViewById(R.id.CheckDate);
		// Starts with the value from SanPoDyLib; the date picker later overwrites it in yyyyMMdd
		// form, which is the form isSaveResultOK slices.
		CheckDate.setText(String.valueOf( SanPoDyLib.getCurrentTimeStringInspectionDate() )); 
		pointupload=(ImageView) findViewById(R.id.pointupload);
	  


//===設定幾個固定資料===

		//建立照片控制器
		ivPhotoController = new SanPoDyContentPhotoController(this, photoPathAL, projectID);
		
//===設定監聽器===

		Runtime runtime = Runtime.getRuntime(); 
		Log.i(TAG , "memory init 開始: " + (runtime.totalMemory() - runtime.freeMemory())/(long)1000 + " KB.");
	
		//==照片設定==
		ivPhotoGetBtn.setOnClickListener(this);
		ivUploadBtn.setOnClickListener(this);
		ivCancelBtn.setOnClickListener(this);		
		
		
	}
	
	private void setKnownAttributes(boolean forceNew) {
		//取得新位置
		location = getLocation();
		
		// A fix is accepted only when both coordinates are above zero; otherwise the previous lat
		// and lng remain, starting with the PlaceLatLng.Kaohsiung defaults.
		if (location != null && location.getLatitude() > 0 && location.getLongitude() > 0){
			lat = location.getLatitude();
			lng = location.getLongitude();
		} 
			
		// A new object replaces CURRENT_LOCATION instead of mutating the old one, so later timer
		// ticks write into this new instance.
		SanPoDyLocation tmpSPDyLoc = new SanPoDyLocation();
		tmpSPDyLoc.longitide = lng ;
		tmpSPDyLoc.latitude = lat ; 
		SanPoDyLocation.CURRENT_LOCATION = tmpSPDyLoc;
	
		//更新顯示位置
		setLatLonText(SanPoDyLocation.CURRENT_LOCATION.latitude, SanPoDyLocation.CURRENT_LOCATION.longitide);
		
		//設定屬性列
		ivUserName =SharedPreferencesModal.getSharedPreferences(SanPoDyInspectLog3Activity.this, "name");
		String ivAttr = "\n維護操作人員:" + ivUserName  
				+"\n專案代碼:"+projectID ;
		ivAttributeTV.setText(ivAttr);
		
		
		dateFormatter = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN);
		// TYPE_NULL keeps the soft keyboard from opening, so the date can only change through the
		// picker shown on click.
		CheckDate.setInputType(InputType.TYPE_NULL);

		//日期選單
		CheckDate.setOnClickListener(this);
	    Calendar newCalendar = Calendar.getInstance();
		// The picker supplies a zero-based month and Calendar.set also expects a zero-based month,
		// so the value passes through unchanged before it is formatted as yyyyMMdd.
		fromDatePickerDialog= new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		Calendar newDate = Calendar.getInstance();
		newDate.set(year, monthOfYear, dayOfMonth);
		CheckDate.setText(dateFormatter.format(newDate.getTime()));
		}
		},newCalendar.get(Calendar.YEAR)  , newCalendar.get(Calendar.MONTH)  , newCalendar.get(Calendar.DAY_OF_MONTH));
		pointupload.setOnClickListener(this);

		// Starts GPS tracking and the periodic sampler; onDestroy cancels both.
		gps = new GPSTracker(this);
		inittimer(gps.getLocation());
	}

	
	// =====更新顯示位置功能===
	public  void setLatLonText(double latitude, double longitude) {
		 
		  // Prints latitude first, to four decimals; for example 22.62731 and 120.30142 display as
		  // "(22.6273,120.3014)".
		  String latLonString = String.format("(%1$.4f,%2$.4f)",
				  latitude, longitude); 
	  
		ivLatLonTV.setText(latLonString);
	} 		 
	////////////
	@Override
	public void onClick(View v) {
		// Any other view that reaches this listener is ignored.
		if(v == ivPhotoGetBtn) {
			gotoPhotoGallary();
		}
		else if(v == ivUploadBtn) {
			saveAndUpload();
		}
		else if(v == ivCancelBtn) {
			cancel();
		}
		else if(v== CheckDate) {
			  fromDatePickerDialog.show(); //起始日期選單按下去功能
		}
		//新增上傳點位功能
		else if(v ==pointupload) {
			gotoPointUpload();
		}
		
	}
	///--------------新增上傳功能}
	private void gotoPointUpload()
	{
		// ImageFile is sent empty; only the remark and the current coordinates carry data. X is
		// longitude and Y is latitude.
		String imgRemark = String.valueOf( editText2.getText() );
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("MANAGER_ID", projectID));
		nameValuePairs.add(new BasicNameValuePair("ImageFile", ""));
		nameValuePairs.add(new BasicNameValuePair("ImageRemark",imgRemark));
		// The timer thread writes CURRENT_LOCATION's fields while holding this same lock, so both
		// coordinates are read from the same tick.
		synchronized (this) {
		nameValuePairs.add(new BasicNameValuePair("X", String.valueOf(SanPoDyLocation.CURRENT_LOCATION.longitide)));
		nameValuePairs.add(new BasicNameValuePair("Y", String.valueOf(SanPoDyLocation.CURRENT_LOCATION.latitude)));
		}
		
		// Network I/O runs on a plain worker thread, and every toast is posted back with
		// runOnUiThread because toasts need the main thread.
		Thread thread = new Thread(new Runnable(){
			@Override
			public void run() {
				HttpClient httpclient = new DefaultHttpClient();	
				try {
					HttpPost httppost = new HttpPost(getResources().getString(R.string.SanPoDyWSURL)+"/uploadSMISImage");
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
					HttpResponse response = httpclient.execute(httppost);
					final String the_string_response = convertResponseToString(response);
					runOnUiThread(new Runnable() {
						public void run() {
							try {
								// An empty body shows nothing. Parse errors show an error toast.
								if(the_string_response!=null&&the_string_response.length()>0)
								{
									// Expects an object with a "contain" object that holds status,
									// message and MANAGER_ID. getInt and getString throw when a
									// key is missing, so a reply without status or MANAGER_ID
									// shows the error toast instead of the message.
									JSONObject jsonAll = new JSONObject(the_string_response);
									JSONObject jsonContain = jsonAll.getJSONObject("contain");
									jsonContain.getInt("status");
									String message=jsonContain.getString("message");
									jsonContain.getString("MANAGER_ID");
									
								
      							  Toast.makeText(getApplicationContext(), String.valueOf(message), Toast.LENGTH_LONG).show();   
								}
							}catch(Exception err) {
								Toast.makeText(getApplicationContext(), "ERROR " + err.getMessage(), Toast.LENGTH_LONG).show();
								
							}
						}					
					});					
				}catch(final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), "ERROR " + e.getMessage(), Toast.LENGTH_LONG).show();   
						}
					});
                } finally {
					// Runs whether the request succeeded or threw, releasing the client's
					// connections each time.
					httpclient.getConnectionManager().shutdown();
				}
			}
		}); 
		thread.start();     //啟動執行緒
	}

	

	
	
	//---					
	private void gotoPhotoGallary(){
		
		// Applies the same positive-coordinates rule as setKnownAttributes and replaces
		// CURRENT_LOCATION before the picker opens.
		Location newLocation = getLocation();
		if (newLocation != null && newLocation.getLatitude() > 0 && newLocation.getLongitude() > 0){
			lat = newLocation.getLatitude();
			lng = newLocation.getLongitude();
		} 
			
		SanPoDyLocation tmpSPDyLoc = new SanPoDyLocation();
		tmpSPDyLoc.longitide = lng ;
		tmpSPDyLoc.latitude = lat ; 
		SanPoDyLocation.CURRENT_LOCATION = tmpSPDyLoc;
	
		////
		
		
		Intent intent = new Intent();
		intent.setClass(this ,SanPoDyImageGridActivity.class);		
		
		Bundle bundle = new Bundle();
		// The grid screen's result comes back to onActivityResult under PhotoPickMoreRequestCode.
		bundle.putInt("Type", 3);

		intent.putExtras(bundle);		
		
		
		Runtime runtime = Runtime.getRuntime(); 
		Log.i(TAG , "memory  gotoPhotoGallary 之前: " + (runtime.totalMemory() - runtime.freeMemory())/(long)1000 + " KB.");
		
		startActivityForResult(intent, PhotoPickMoreRequestCode ); 

	}	
	
	private void saveAndUpload(){
		
		
		//是否准备好保存???
		if(isReadyToSave() && isSaveResultOK()) {
			uploadResult();
		}
	}
	
	/**
	 * Returns true in every case, so the insert result alone decides whether the upload runs.
	 */
	private boolean isReadyToSave() {
		HydraulicStructure pds = HydraulicStructure.CURRENT_HS;
		return true;
	}

	
	/**
	 * Synchronized with the timer task, so the location read here cannot interleave with a tick's
	 * update.
	 */
	private synchronized boolean isSaveResultOK() {
		
		//2-1：從裝置內讀取登入者的相關資料(如：人員代碼、人員密碼或片語、廠商)
		String ivUserCode =SharedPreferencesModal.getSharedPreferences(SanPoDyInspectLog3Activity.this, "account");
		// 2-2：The date is the one picked in CheckDate (yyyyMMdd); the time of day is the current one.
		String checkDate = CheckDate.getText().toString();
		// Requires CheckDate to hold at least eight characters in yyyyMMdd form, otherwise
		// substring throws outside the try. Characters 0-3, 4-5 and 6-7 are joined with slashes,
		// followed by everything after the first ten characters of
		// SanPoDyLib.getCurrentTimeString().
		String operate_date = checkDate.substring(0, 4) + "/" + checkDate.substring(4, 6) + "/"
				+ checkDate.substring(6, 8) + SanPoDyLib.getCurrentTimeString().substring(10);

			
		// 2-3：Lat, Lng
		String Lat =   SanPoDyLocation.CURRENT_LOCATION.latitude+"" ;
		String Lng = SanPoDyLocation.CURRENT_LOCATION.longitide+"" ;
	
		//取出uri
		String photoUrls =SanPoDyLib.getJsonPhotoUrls(photoPathAL);// 一般平面影像資料路徑
	
		
		
		String photoMsg1 =   ivPhotoMsg1ET.getText().toString(); // 照片說明1
		String photoMsg2 =   ivPhotoMsg2ET.getText().toString(); // 照片說明2
		String photoMsg3 =   ivPhotoMsg3ET.getText().toString(); // 照片說明3
		String photoMsg4 =   ivPhotoMsg4ET.getText().toString(); // 照片說明4
		
		SanPoDyMDInspectRecord ivDB = new SanPoDyMDInspectRecord(this,false);
		
		try {
			// Reset before the insert so a failure here cannot leave the ID of an earlier
			// successful save.
			ivRecordID = -1L;
		
			// Arguments are positional and must stay in insertData's parameter order; most are
			// fixed placeholders, and only the user, location, date, photo and caption values
			// vary.
			ivRecordID =	ivDB.insertData(
					                 ivUserCode,
								     ivUserName,
								     Lat,    
					                 Lng,
					                 "", "",
					                 SanPoDyProject.TYPE_S,
					                 "", "", "",
									operate_date, // 操作日期
									photoUrls,
									photoMsg1,
									photoMsg2,
									photoMsg3,
									photoMsg4,
									String.valueOf(false),
									"", "", "", "", "", "", "", "", "", "",
									"", "", "", "",
									"1", "1", "", "1",
									"", "", "", "", "", "",
									"1", "正常", "正常", "正常", "正常", "正常",
									"", "", "", "", "", "", "", "", "", "", "", "", "",
									"", ""
			);
			
			ivDB.close();
			
		}
		catch(Exception e) {
		    Log.e(TAG , "插入失敗"+ e.toString());
		    ivDB.close();
		}
	
		// insertData's ID is taken as success when it is greater than -1; a caught exception
		// leaves -1 and returns false.
		if(ivRecordID > -1L) {
			return true;
		}
		else {
			return false;
		}
	}
	//===
	
	private void uploadResult() {
		SanPoDyMDInspectRecord ivDB = new SanPoDyMDInspectRecord(this,false);
		// Reads back the row just inserted; moveToFirst places the cursor on it before the columns
		// are read.
		Cursor c = ivDB.getDataByID("" + ivRecordID);
		c.moveToFirst();
		
		HashMap<String, String> hmMsg = new HashMap<String,String>();
		String[] ivCN = c.getColumnNames();
		// Logs each column and copies it into a map keyed by column name.
		for(int i=0; i < ivCN.length; i++) {
		   Log.e(TAG, "columnName=" + ivCN[i] + " : " +c.getString(i));
		   hmMsg.put(ivCN[i],c.getString(i));
		}
		c.close();
		ivDB.close();
		
		// uploadSMIS writes the file synchronously and then starts the network task, so the photo
		// list is cleared before the upload finishes; the task does not read that list.
		uploadSMIS();
		//清空圖片路徑
		photoPathAL.clear();
		
	}

	
	private void cancel(){
		// Ends the screen without saving anything.
		finish();
	}
	
	private Location getLocation()
	{  
		
        // Uses the application context, so the manager does not hold this activity.
        if(locMan == null) {
           locMan = (LocationManager) this.getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE);
        }

        Location gpsLocation = null;
        Location nwkLocation = null;
        
        
        try {
	        // Provider checks and last-known reads come after the updates request for each enabled
	        // provider; an IllegalArgumentException is logged and whatever was read so far is
	        // used.
	        if (locationListener == null) locationListener = new MyLocationListener();
	        if(locMan.isProviderEnabled(locMan.GPS_PROVIDER)) {
	          // Registers a listener whose callbacks do nothing. This only asks the provider to
	          // start producing fixes, so getLastKnownLocation may return something on a later
	          // call. The same listener is reused, so repeated calls replace its registration.
	          locMan.requestLocationUpdates(locMan.GPS_PROVIDER,10000,0,locationListener);
	          gpsLocation = locMan.getLastKnownLocation(locMan.GPS_PROVIDER);        	        
	        }
	        if(locMan.isProviderEnabled(locMan.NETWORK_PROVIDER)) {
	          locMan.requestLocationUpdates(locMan.NETWORK_PROVIDER,10000,0,locationListener);
	          nwkLocation = locMan.getLastKnownLocation(locMan.NETWORK_PROVIDER);
	        }
	      }
	      catch(IllegalArgumentException e) {
	        Log.i("error" , e.toString());
	      }

        // Returns null only when neither provider gave a last-known fix.
        if(gpsLocation == null && nwkLocation == null)
         return null;

        if(gpsLocation != null && nwkLocation != null)
        {
          // When both exist the newer fix wins; equal timestamps return the GPS fix.
          if(gpsLocation.getTime() < nwkLocation.getTime())
          return nwkLocation;
          else
             return gpsLocation;
        }

        // With only one fix present, that one is returned.
        if(nwkLocation != null)
           return nwkLocation;

        return gpsLocation;
	}
	
	/**
	 * All four callbacks are empty; the listener only exists so requestLocationUpdates can be
	 * called.
	 */
	class MyLocationListener implements LocationListener {

	  @Override
	  public void onLocationChanged(Location loc) {

	  }

	  @Override
	  public void onProviderDisabled(String provider) {

	  }
	
	  @Override
	  public void onProviderEnabled(String provider) {
	
	  }
	
	
	  @Override
	  public void onStatusChanged(String provider, int status, Bundle extras) {
	
	  }
	
	}
	
	//---
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG , "onActivityResult");
		Log.i(TAG , "RESULT_OK=-1 , RESULT_CANCELED=0");
		Log.i(TAG , "requestCode=" + requestCode);
		Log.i(TAG , "resultCode=" + resultCode);
		// Only PhotoPickMoreRequestCode is handled; other request codes fall through with logging
		// only.
		switch(requestCode) {
		 	case PhotoPickMoreRequestCode:
		 		switch (resultCode) {
		 		   case RESULT_OK :
		 			   Log.i(TAG , "得到PhotoPickMoreRequestCode RESULT_OK");

					   // Captured as final so the AsyncTask below can read the returned extras.
					   final Bundle bundle = data.getExtras();

					   new AsyncTask<Void, Void, Void>() {
		 				 
		 				   ProgressDialog sd = null;
		 				   
		 				   @Override
						   protected  void onPreExecute() {
		 					   
		 					   // Indeterminate and cancelable; onPostExecute dismisses it.
		 					   sd = ProgressDialog.show(SanPoDyInspectLog3Activity.this, "" , getResources().getString(R.string.dialog_loading) , true , true);
		 					   
		      	    	   }		
		 				   
		 				   @Override
		 				   protected Void doInBackground(Void... params) {
				    		
		 					  try {
		 						  
						    	 // A non-empty "paths" list replaces the static photoPathAL object
						    	 // and is handed to the controller; a missing or empty list leaves
						    	 // the previous selection in place.
						    	 if(bundle.getStringArrayList("paths") != null &&
						    			 bundle.getStringArrayList("paths").size() > 0 ){
						    		 
						    		 photoPathAL = bundle.getStringArrayList("paths");
						    		 ivPhotoController.setPhotoArrayList(photoPathAL);
						    		 
						    	   }
						    	   else {
						    		   // doInBackground is off the main thread, so the message
						    		   // goes through myMessageHandler instead of a direct toast.
						    		   myMessageHandler.obtainMessage(MAKE_TOAST_TEXT, "無選取照片" ).sendToTarget();
						    	   }									
								} catch (Exception e) {
									e.printStackTrace();
								}
				    			
				    		
				               return null;
		 				   }
		 				   
		 				   @Override
					       protected  void onPostExecute(Void result) {
						   	   // Runs on the main thread after the list swap, so the controller
						   	   // opens with the new paths.
						   	   sd.dismiss();
						   	   Runtime runtime = Runtime.getRuntime(); 
						   	   Log.i(TAG , "memory gotoPhotoGallary 之後: " + (runtime.totalMemory() - runtime.freeMemory())/(long)1000 + " KB.");
			   	  			   
		 					   ////開啟拍照子頁面 
							   ivPhotoController.startPhotoController();
										
							   
			   	   		   }

		 			   }.execute();  
		 			   
		 			   break;
		 			   
		 		   case RESULT_CANCELED :
		 			  Log.i(TAG , "得到PhotoPickMoreRequestCode RESULT_CANCEL");			   
					  // On cancel the controller still opens, using whatever photos were already
					  // selected.
					  ivPhotoController.startPhotoController();				
		  		 	  break;
		  		   default : 
		  			  Log.i(TAG , "得到PhotoPickMoreRequestCode default");			   
		 		       		 			   
		 		}
		 		break;  	
		}
	}		
		
	/**
	 * Created during construction on the main thread, so handleMessage runs there and can show
	 * toasts.
	 */
	private Handler myMessageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) { 							
				case MAKE_TOAST_TEXT :
					mMakeTextToast(msg.obj.toString(), false);
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * View fields assigned in init; onClick compares against the three buttons here by reference.
	 */
	private TextView ivAttributeTV , ivLatLonTV ;
	private Button  ivPhotoGetBtn , ivCancelBtn , ivUploadBtn;
	private EditText ivPhotoMsg1ET , ivPhotoMsg2ET ,ivPhotoMsg3ET , ivPhotoMsg4ET;
	private  Button ivPhotoMsg1Btn, ivPhotoMsg2Btn, ivPhotoMsg3Btn, ivPhotoMsg4Btn ;	
	
	
	
	
	/**
	 * isLong picks LENGTH_LONG, otherwise LENGTH_SHORT.
	 */
	public void mMakeTextToast(String str, boolean isLong){
		if(isLong==true){
			Toast.makeText(this, str, Toast.LENGTH_LONG).show();
		}else{
			Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
		}
	}
	
	
	
	//class WS
	private class AsyncCallWS extends AsyncTask<Object, Void, Void> {

		String Type="";
		

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				
				//拿到資料，開始處理
				
				JSONArray jsonAll = new JSONArray(Type);
				for ( int idxA = 0 ; idxA < jsonAll.length() ; idxA ++) {
					jsonAll.getJSONObject(idxA);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		protected Void doInBackground(Object... params)  {

			return null;
		}


	}
	
	//---WV
    //---轉output型態
	public String convertResponseToString(HttpResponse response)throws IllegalStateException, IOException {

		// Returns the body's lines joined with their line breaks removed; for example a body
		// "{\"a\":1}\n" comes back as "{\"a\":1}".
		StringBuffer res = new StringBuffer();
		InputStream inputStream = response.getEntity().getContent();
		
		// A response with unknown length reports -1, which skips the second read; the reader is
		// closed instead.
		final int contentLength = (int) response.getEntity().getContentLength(); //get content length

		StringBuilder sb = new StringBuilder();	
		
		String rLine = "";		
		BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));   
		// Reads the whole entity through a UTF-8 reader until readLine returns null.
		rLine = in.readLine(); 

		while (rLine != null){ 
			sb.append(rLine);
			rLine = in.readLine();
		}
		
		runOnUiThread(new Runnable() {
			    public void run() {
			    }
			});	    
			    
			    // When the length is known, the stream is read again into res and closed; the
			    // returned value is still built only from sb.
			    if(contentLength >= 0) {		    	
				    byte[] bytes = new byte[contentLength];
					
				    int readBytes = 0;
				    
			    	try {
						while (-1 != (readBytes = inputStream.read(bytes))) {
							
							res = res.append(new String(bytes, 0, readBytes));
						}
					} catch (IOException e1) {
						e1.printStackTrace();
					}
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}	
			    	
			    	runOnUiThread(new Runnable() {
					    public void run() {
					    }
					});
		} else {
			in.close();
		}//if (contentLength >= 0)


	
		return sb.toString();
		
	}
	/**
	 * Synchronized with the timer task, so trackCoordinates cannot change while the KML text is
	 * built.
	 */
	public synchronized void uploadSMIS(){
	
		String body, firstPart, lastPart;
		 // One KML Document with a pushpin style and a Placemark whose LineString holds every
		 // coordinate collected so far.
		 body="\t<Document>\n" +
				"\t<name>"+"line"+"</name>\n"+
				"\t<Style id=\"sn_ylw-pushpin\">\n" +
				"\t<IconStyle>\n" +
				"\t<scale>1.1</scale>\n" +
				"\t<Icon>\n" +
				"\t<href>"+"http://maps.google.com/mapfiles/kml/pushpin/ylw-pushpin.png"+"</href>\n" +
				"\t</Icon>\n" +
				 "\t<hotSpot x=\"20\" y=\"2\" xunits=\"pixels\" yunits=\"pixels\"/>\n"+
				"\t</IconStyle>\n"+
				"\t<LineStyle>\n"+
				"\t<color>ff00ff00</color>\n"+
				"\t<width>2</width>\n"+
				"\t</LineStyle>\n"+
				 "\t</Style>\n" +
				 "\t<Placemark>\n" +
				"\t<name>"+"Untitled Path"+"</name>\n"+
				"\t<styleUrl>#sn_ylw-pushpin</styleUrl>\n"+
				"\t<LineString>\n"+
				"\t<tessellate>1</tessellate>\n"+
					"\t\t<coordinates>"+trackCoordinates+"</coordinates>\n"+
				"\t</LineString>\n"+
				"\t</Placemark>\n"+
				"\t</Document>\n";

		//start add header and footer
		 firstPart = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<kml xmlns=\"http://www.opengis.net/kml/2.2\" xmlns:gx=\"http://www.google.com/kml/ext/2.2\" xmlns:kml=\"http://www.opengis.net/kml/2.2\" xmlns:atom=\"http://www.w3.org/2005/Atom\">\n";
		 lastPart = "</kml>";
		List<String> list = new ArrayList<String>();
		list.add(0, firstPart);
		list.add(1, body);
		list.add(2, lastPart);
		// The full file text for a first write: XML declaration and kml opening tag, then the
		// Document, then the closing tag.
		String sum = list.get(0) + list.get(1) + list.get(2);

		// Files go under the public Pictures directory in a SanPoDy folder, one file per project
		// ID.
		String path = Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES)+"/SanPoDy/";
		File dir = new File(path);
		if (!dir.exists())
			dir.mkdirs();

		File file = new File(path +"/"+ projectID +".kml");
		// A first upload for this project writes the whole file; later uploads splice another
		// Document into the existing one.
		if (!file.exists()) {
			FileWriter writer;
			try {
				writer = new FileWriter(path +"/"+ projectID +".kml");
				writer.write(sum);
				writer.flush();
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {

			String line = "";
			// Holds the existing file line by line; a read error leaves it partly filled and the
			// splice still proceeds.
			List<String> list2 = new ArrayList<String>();
			try {
				BufferedReader reader = new BufferedReader(new FileReader(file));
				while ((line = reader.readLine()) != null) {
					list2.add(line);
				}
				reader.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Splices the new Document block in as the third line of the existing file. This
			// relies on the file having been written by the branch above, whose first two lines
			// come from the XML declaration and the kml opening tag.
			list2.add(2, body);

			String all = "";
			// readLine stripped the newlines; they are put back so that each later append still
			// finds the two header lines.
			for (String e : list2){
				all += e + "\n";
			}

			FileWriter writer;
			try {
				writer = new FileWriter(path +"/"+ projectID +".kml");
				writer.write(all);
				writer.flush();
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Captured before the task starts; UploadSMISTask sends this value as SMISRemark.
		remarker=String.valueOf( editText2.getText());
		//轉成byte[]
		String kmlPath=path +"/"+ projectID +".kml";
			try {
				is = new FileInputStream(kmlPath);
				if (kmlPath != null) {
					try {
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
				// On a read failure the user sees the exception text and no upload task starts.
				mMakeTextToast(e.toString(), true);
				return;
			}


		//上傳
		new UploadSMISTask().execute();
	}
	/**
	 * Copies in 1024-byte chunks until read returns -1; for example a 2500-byte file is read as
	 * 1024, 1024 and 452 bytes. An IOException ends the loop and returns the bytes gathered so
	 * far, and the stream is left for the caller to close.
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The TimerTask, mTimer, the GPSTracker and the location listener are all stopped here.
		mTimerTask.cancel();
		mTimer.cancel();
		gps.stopUsingGPS();
		if (locMan != null && locationListener != null) locMan.removeUpdates(locationListener);
	}
	/**
	 * Sends the KML bytes, project ID and remark to the uploadSMIS SOAP method, then opens the map
	 * screen on success or shows a long failure toast.
	 */
	private class UploadSMISTask extends AsyncTask<String, Void, String> {


		@Override
		protected String doInBackground(String... params){
			String SOAP_ACTION = "http://tempuri.org/uploadSMIS";
			String METHOD_NAME = "uploadSMIS";
			String NAMESPACE="http://tempuri.org/";
			String URL=getResources().getString(R.string.SanPoDyWSURL);

			// The property names must match the service's parameter names.
			SoapObject request = new SoapObject(NAMESPACE,METHOD_NAME);
			request.addProperty("MANAGER_ID",String.valueOf(projectID));
			request.addProperty("GpxFile",array);
			request.addProperty("SMISRemark",String.valueOf(remarker));


			SoapSerializationEnvelope  envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// Registering MarshalBase64 lets the byte array be serialized as base64 inside the
			// envelope.
			new MarshalBase64().register(envelope); //序列化
			// dotNet, implicitTypes and no adornments shape the envelope for the receiving
			// service.
			envelope.dotNet=true;
			envelope.implicitTypes = true;
			envelope.setAddAdornments(false);
			envelope.setOutputSoapObject(request);
			Object response = null;
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
			androidHttpTransport.debug=true;
			try {
				androidHttpTransport.call(SOAP_ACTION, envelope);
				response = envelope.bodyIn;
				// Only this path stores a response and returns "OK".
				uploadSMISResult=response.toString();
				return "OK";
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (SoapFault soapFault) {
				soapFault.printStackTrace();
			} catch (HttpResponseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Returns "OK" only when the call completes. A caught service or IO error returns
			// "ERROR", and the map screen is not opened.
			return "ERROR";
		}
		@Override
		protected void onPostExecute(String result) {
			if(result.equals("OK")) {


				Intent intent = new Intent(SanPoDyInspectLog3Activity.this, SanPoDyMapActivity.class);
				// 回上一頁時刷新
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				mMakeTextToast("上傳失敗", true);
			}


		}
	}



	/**
	 * The loc argument is not read; each tick asks GPSTracker for a fresh location.
	 */
	private void inittimer(Location loc) {
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
		@Override
		public void run() {
		// Once GPSTracker reports no location, the timer is cancelled and GPS stopped, so no more
		// points reach trackCoordinates for this instance.
		if (gps.canGetLocation() == false) {
		mTimer.cancel();
		gps.stopUsingGPS();
		} else {
			// Runs on the Timer thread and writes lat, lng, trackCoordinates and the shared CURRENT_LOCATION
			// while holding the activity lock that the upload path also takes to read them.
			synchronized (SanPoDyInspectLog3Activity.this) {
			lat = gps.getLocation().getLatitude();
			lng = gps.getLocation().getLongitude();
			// Appends one "lng,lat,0 " triple per tick in KML coordinate order, longitude first
			// with altitude 0. uploadSMIS embeds this growing string as the LineString path, and
			// trackCoordinates is never reset here.
			trackCoordinates = trackCoordinates + String.valueOf(lng) + "," + String.valueOf(lat) + "," + 0 + " ";
			SanPoDyLocation.CURRENT_LOCATION.latitude = lat;
			SanPoDyLocation.CURRENT_LOCATION.longitide = lng;
			}

		}
		}
		};
		// The first sample is taken after 3000 ms and then every 20000 ms, so a 10-minute session
		// adds about 30 points to trackCoordinates.
		mTimer.schedule(mTimerTask, 3000, 20000) ; // 3秒後開始，每20秒記錄一次位置
		}
		
		private void initRefreshButton() {
		}
	
		
}
