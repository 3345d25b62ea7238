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
import tw.gov.melvaren.pro.data.sqldata.SanPoDySWCBInspectRecord;
import tw.gov.melvaren.pro.datatype.HydraulicStructure;
import tw.gov.melvaren.pro.datatype.SanPoDyLocation;
import tw.gov.melvaren.pro.datatype.SanPoDyProject;
import tw.gov.melvaren.pro.util.BitmapUtil_cctv;

/**
 * Acts as its own click listener: onClick compares the clicked view by identity against the stored
 * view fields, so each field must be assigned in init or setKnownAttributes before its click can
 * match.
 */
public class SanPoDyInspectLog1Activity extends Activity implements View.OnClickListener
{
	private static final String TAG = SanPoDyInspectLog1Activity.class.getSimpleName();
	private String sourceFullClassName="";
	/**
	 * init sets this to a resource URL with "?" and a random number appended. For example, nextInt
	 * returning 3527 gives the suffix "?13527", so each launch builds a different query string.
	 */
	private String JsonUrl="";
	
	/**
	 * These come from the launching intent's extras in init. They stay empty when there are no
	 * extras; with a bundle, a missing key makes Bundle.getString return null.
	 */
	private String id="";
	private String key="";
	private String activityName="";
	private List<String> cctvImgList=new ArrayList<String>();

	/**
	 * These are the fallback position. setKnownAttributes and gotoPhotoGallary replace it only
	 * with a last known fix whose latitude and longitude are both above zero, and the timer task
	 * overwrites both values on every sample.
	 */
	private double lat=PlaceLatLng.Kaohsiung.latitude;
	private double lng=PlaceLatLng.Kaohsiung.longitude;//高雄市經緯度

	
	/***********照片相關**********/
	private SanPoDyContentPhotoController ivPhotoController;//相簿控制
	/**
	 * onActivityResult reacts only to results that carry this code; results with any other request
	 * code are ignored.
	 */
	private final static int PhotoPickMoreRequestCode = 9999;//選取照片的回傳碼

	private Button ivCancelBtn;
	private Button ivUploadBtn;
	private ImageView pointupload;


	/**
	 * The list is static, so it is shared across instances and outlives one screen. onCreate and
	 * uploadResult clear it, and onActivityResult replaces it with the picked list and hands that
	 * list to ivPhotoController.
	 */
	public static ArrayList<String> photoPathAL = new ArrayList<String>(); //照片路徑

	
	/**
	 * Read once in onCreate from SanPoDyProject.CURRENT_PP_PRJOECT. It serves as MANAGER_ID in
	 * both uploads and as the base name of the KML file.
	 */
	private String projectID="";
	/**
	 * Set from editText2 inside uploadSMIS just before the SOAP task starts, and sent as the
	 * SMISRemark property.
	 */
	private String remarker="";
	private EditText editText2;
	private EditText CheckDate;
	private Location location=null;

	
	/**
	 * Space-separated "lng,lat,0 " tuples appended by the timer task. For example, two samples
	 * give "120.3,22.6,0 120.31,22.61,0 ", which uploadSMIS places inside the KML coordinates
	 * element.
	 */
	private String trackCoordinates="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		

		setContentView(R.layout.sanpodyinspect);
		// The list is static, so without this clear a new screen would start with the previous
		// screen's photo paths.
		photoPathAL.clear();
		projectID=(SanPoDyProject.CURRENT_PP_PRJOECT.projID);
		SharedPreferencesModal.saveSharedPreferences(SanPoDyInspectLog1Activity.this, "MANAGER_ID", projectID);
        // init must run before setKnownAttributes, because that method uses ivLatLonTV,
        // ivAttributeTV, CheckDate and pointupload, which init finds.
        init();
        initRefreshButton();
        //初始屬性
        setKnownAttributes(true);
        
		   
	}

	//初始
	public void init()
	{
		Log.i(TAG,"init()");
		// Stores this screen's resource name under "which_now_activity" in shared preferences.
		SharedPreferencesModal.saveSharedPreferences(SanPoDyInspectLog1Activity.this, "which_now_activity", getResources().getString(R.string.SanPoDyInspectLog1Activity));
		try
		{
			
			// Passes the cctvimg view to BitmapUtil_cctv through a static field. The field
			// therefore keeps pointing at this activity's view after the screen closes.
			BitmapUtil_cctv.iv=(ImageView)this.findViewById(R.id.cctvimg);
			sourceFullClassName=getResources().getString(R.string.SanPoDyInspect1Activity);
			JsonUrl=getResources().getString(R.string.TainanWstCCTVJson);
			// nextInt(10001) returns 0 through 10000, so adding 10000 gives a value from 10000 to
			// 20000 inclusive.
			int randomNumber=new Random().nextInt(10001)+10000;//範圍10000-20000
			//路徑+?+亂數
			JsonUrl=JsonUrl+"?"+String.valueOf(randomNumber);
			
			Bundle bundle = this.getIntent().getExtras();
			if(bundle != null)
    		{
				id=bundle.getString("id");
				key=bundle.getString("key");
				activityName=bundle.getString("activityName");
    		} 
			this.setTitle(activityName);
			Hashtable<String,String> ht=new Hashtable<String,String>();
			ht.put("activityName", getResources().getString(R.string.SanPoDyInspect1ActivityName));

		}
		catch(Exception e)
		{
			// Only the resource, extras and title steps above are guarded here. A failure is
			// logged, and the view lookups below still run.
			Log.e(TAG,e.toString());
		}
		 
		ivAttributeTV=(TextView)findViewById(R.id.ivAttributeTV);
		ivLatLonTV=(TextView)findViewById(R.id.ivLatLonTV);
		ivPhotoMsg1ET=(EditText)findViewById(R.id.ivPhotoMsg1ET);
		ivPhotoMsg2ET=(EditText)findViewById(R.id.ivPhotoMsg2ET);
		ivPhotoMsg3ET=(EditText)findViewById(R.id.ivPhotoMsg3ET);
		ivPhotoMsg4ET=(EditText)findViewById(R.id.ivPhotoMsg4ET);
		ivPhotoMsg1Btn=(Button)findViewById(R.id.ivPhotoMsg1Btn);
		ivPhotoMsg2Btn=(Button)findViewById(R.id.ivPhotoMsg2Btn);
		ivPhotoMsg3Btn=(Button)findViewById(R.id.ivPhotoMsg3Btn);
		ivPhotoMsg4Btn=(Button)findViewById(R.id.ivPhotoMsg4Btn);
		ivPhotoGetBtn=(Button)findViewById(R.id.ivPhotoGetBtn);	  

		ivCancelBtn=(Button)findViewById(R.id.ivCancelBtn);
		ivUploadBtn=(Button)findViewById(R.id.ivUploadBtn);
		editText2=(EditText)findViewById(R.id.editText2);
		CheckDate=(EditText)findViewById(R.id.CheckDate);
		// isSaveResultOK later cuts this text at indices 4, 6 and 8, so it must stay in yyyyMMdd
		// form with at least eight characters.
		CheckDate.setText(""+SanPoDyLib.getCurrentTimeStringInspectionDate());
		pointupload=(ImageView)findViewById(R.id.pointupload);//地圖上傳按鈕
		// The controller gets the list object that exists now. When a selection replaces the
		// static list, onActivityResult passes the new list in through setPhotoArrayList.
		ivPhotoController=new SanPoDyContentPhotoController(SanPoDyInspectLog1Activity.this, photoPathAL, projectID);//建構子


		Runtime info = Runtime.getRuntime();
		// Logs used heap as total minus free memory, divided by 1000.
		Log.i(TAG,"memory init 開始: "+(info.totalMemory() - info.freeMemory())/1000 + " KB.");

		  
		//listeners <<<< button
		ivPhotoGetBtn.setOnClickListener(this);
		// Listeners for CheckDate and pointupload are attached later, in setKnownAttributes.
		ivUploadBtn.setOnClickListener(this);
		ivCancelBtn.setOnClickListener(this);
	}//end init
	
	private Button ivPhotoGetBtn;
	private Button ivPhotoMsg1Btn,ivPhotoMsg2Btn,ivPhotoMsg3Btn,ivPhotoMsg4Btn;
	private EditText ivPhotoMsg1ET,ivPhotoMsg2ET,ivPhotoMsg3ET,ivPhotoMsg4ET;

	private void initRefreshButton()
	{
	
	}// end initRefreshButton()
	private TextView ivAttributeTV;
	private TextView ivLatLonTV;
	private String ivUserName;
	
	//初始屬性
	private void setKnownAttributes(boolean initial)
    {

    	// getLocation also registers the update listeners as a side effect. A fix replaces lat and
    	// lng only when both values are above zero, so a zero coordinate or a negative one keeps
    	// the previous values.
    	location=getLocation();
    	//getLatitude(),getLongitude()傳回double
		if(location!=null&&location.getLatitude()>0&&location.getLongitude()>0)
		{
			lat=location.getLatitude();
			lng=location.getLongitude();
		}
		{
			// CURRENT_LOCATION is replaced by a new object here rather than updated in place; the
			// timer task later writes into whichever object the field holds at that time. The
			// label below is set once and is not refreshed by the timer.
			SanPoDyLocation l=new SanPoDyLocation();
			l.longitide=lng;
			l.latitude=lat;
			//CURRENT_LOCATION記錄經緯度
			SanPoDyLocation.CURRENT_LOCATION=l;
		}
		//setText經緯度
		setLatLonText(SanPoDyLocation.CURRENT_LOCATION.latitude,SanPoDyLocation.CURRENT_LOCATION.longitide);

		
		//姓名
		ivUserName=SharedPreferencesModal.getSharedPreferences(this, "name");
		// Starts with a newline, then the operator name taken from the "name" preference and the
		// project id.
		String pre=
		"\n"+"維護操作人員:"+ivUserName+"\n"+//姓名
		"專案代碼:"+projectID;

		ivAttributeTV.setText(pre);
		//填查驗日期
		dateFormatter = new SimpleDateFormat("yyyyMMdd", java.util.Locale.TAIWAN);
		// TYPE_NULL keeps the soft keyboard from opening, so the date changes only through the
		// picker opened by the click listener.
		CheckDate.setInputType(InputType.TYPE_NULL);
		CheckDate.setOnClickListener(this);
		
		Calendar newCalendar = Calendar.getInstance();		
		// The dialog is built once and opens on today's date. onDateSet passes the zero-based
		// month straight into Calendar.set, which also counts months from zero, then formats the
		// date as yyyyMMdd.
		fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

		 @Override
		    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		        Calendar newDate = Calendar.getInstance();
		        newDate.set(year, monthOfYear, dayOfMonth);
		        CheckDate.setText(dateFormatter.format(newDate.getTime()));
		    }

		},newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

		pointupload.setOnClickListener(this);
		// gps must exist before inittimer runs, because the timer task reads it on every tick.
		gps = new GPSTracker(this);
		inittimer(gps. getLocation());
    }//end setKnownAttributes
	private SimpleDateFormat dateFormatter;
	private DatePickerDialog fromDatePickerDialog;
	
	//setText經緯度
    public void setLatLonText(double lat,double lng)
    {
    	//精準到4位小數
		String str=String.format("(%1$.4f,%2$.4f)",lat,lng);
		// Shows both values to four decimals. For example, 22.62735 and 120.31233 display as
		// "(22.6274,120.3123)".
		ivLatLonTV.setText(str);
    }

	@Override
	public void onClick(View view)
	{
		// Views are matched by reference, so a button that was never looked up or was reassigned
		// would not match.
		if (view == ivPhotoGetBtn)
		{
			gotoPhotoGallary();
		}
		else if (view == ivUploadBtn){
			saveAndUpload();
		}		
		else if (view == ivCancelBtn)
		{
			cancel();
		}
		else if (view == CheckDate)
		{
			//日期選擇介面
			fromDatePickerDialog.show();
		}
		else if (view == pointupload)
		{
			gotoPointUpload();
		}
	}//end onClick.
	private void gotoPointUpload(){
		// Only the remark text is sent; ImageFile is posted as an empty value.
		String editText2Str= String.valueOf(editText2.getText());


		final ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			nameValuePairs.add(new BasicNameValuePair("MANAGER_ID",projectID));
			nameValuePairs.add(new BasicNameValuePair("ImageFile",""));
			nameValuePairs.add(new BasicNameValuePair("ImageRemark",editText2Str)); //照片說明
		// This is the same monitor the timer task holds while it writes, so X and Y are read as
		// one sample, not as a half-updated pair.
		synchronized (this) {
			nameValuePairs.add(new BasicNameValuePair("X",String.valueOf(SanPoDyLocation.CURRENT_LOCATION.longitide))); //X&Y
		nameValuePairs.add(new BasicNameValuePair("Y",String.valueOf(SanPoDyLocation.CURRENT_LOCATION.latitude)));
		}

		// The request runs on a plain thread because Android does not allow network calls on the
		// main thread. The pairs list is final so the runnable can capture it.
		Thread thread=new Thread(new Runnable() {
			public void run() {
				

			HttpClient httpClient = new DefaultHttpClient();
			try {
			
			// The endpoint is the web service base URL from resources followed by
			// "/uploadSMISImage".
			String actionURL=getResources().getString(R.string.SanPoDyWSURL)+"/"+"uploadSMISImage";
			
				 HttpPost httpPost = new HttpPost(actionURL);

			 // The form is encoded in UTF-8 so that non-ASCII remark text survives.
			 httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
			
			HttpResponse response = httpClient.execute(httpPost);

			// The body is read here on the worker thread, before any UI work.
			final String the_string_response =convertResponseToString(response);
			
			// Toasts must be created on the UI thread, so both the result and the error handling
			// are posted there.
			runOnUiThread(new Runnable(){
				public void run() {
					JSONObject jo;
					try {
						// An empty or null body shows no toast. Parse errors and a missing
						// "contain", "status", "message" or "MANAGER_ID" key show an error toast
						// from the catch.
						if(the_string_response != null && the_string_response.length() > 0){
						jo = new JSONObject(the_string_response);//後台字串
						jo = jo.getJSONObject("contain");
						 
						
						int status =jo.getInt("status");
						String message = jo.getString("message");
						String SMIS_ID=jo.getString("MANAGER_ID");

				
						// The server's message is shown whatever status value came back.
						Toast.makeText(getApplicationContext(), String.valueOf(message),
								Toast.LENGTH_LONG).show();

						}
					}catch(Exception es){
						Toast.makeText(getApplicationContext(), "ERROR " + es.getMessage(), Toast.LENGTH_LONG).show();
					}
				}
			});
			
			
			}//end try
			catch (final Exception e) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(
								getApplicationContext(),
								"ERROR " + e.getMessage(), Toast.LENGTH_LONG)
								.show();
					}
				});
				
			}//end catch  
			finally {
				// Runs on success and on failure, releasing the client's connections either way.
				httpClient.getConnectionManager().shutdown();
			}
		}//end runnable;
		
	});//thread;
	thread.start();
	
	}
	
	
	
	//照片檔案選取
	private void gotoPhotoGallary()
	{
    	//getLatitude(),getLongitude()傳回double
		 Location location=getLocation();
		// Reads a fresh fix into the local variable, which hides the field of the same name; the
		// field is not changed here.
		if(location!=null&&location.getLatitude()>0&&location.getLongitude()>0)
		{
			lat=location.getLatitude();
			lng=location.getLongitude();
		}
		{
			SanPoDyLocation l=new SanPoDyLocation();
			l.longitide=lng;
			l.latitude=lat;
			//CURRENT_LOCATION記錄經緯度
			SanPoDyLocation.CURRENT_LOCATION=l;
		}
		
		
		// Opens the image grid with Type 1. The chosen paths come back through onActivityResult
		// under PhotoPickMoreRequestCode.
		Intent i = new Intent();
	    i.setClass(this,SanPoDyImageGridActivity.class);//目標activity SanPoDyImageGridActivity
	    
	    Bundle bundle = new Bundle();
	    bundle.putInt("Type", 1);
	    i.putExtras(bundle);

	    Runtime info = Runtime.getRuntime();
		Log.i(TAG,"memory  gotoPhotoGallary 之前: "+(info.totalMemory() - info.freeMemory())/1000 + " KB.");

	    startActivityForResult(i, PhotoPickMoreRequestCode);


	}//end gotoPhotoGallary
	
	
	private void saveAndUpload()
	{
		// isReadyToSave returns true in every case, so the outcome depends only on whether the
		// insert succeeds.
		if(isReadyToSave())
		{
			if(isSaveResultOK())
			{
				// Runs only when the insert returned a row id of 0 or more.
				uploadResult();
			}
		}

	}//end saveAndUpload;
	
	private boolean isReadyToSave()
	{
		HydraulicStructure cCP = null;		
		
		cCP=HydraulicStructure.CURRENT_HS;			
		boolean ready=true;
		return ready;
	}
	
	/**
	 * -1 means no row was stored. isSaveResultOK resets it before each insert, and uploadResult
	 * reads the row with this id.
	 */
	private long ivRecordID=-1;
	
	//寫入本機資料庫
	private synchronized boolean isSaveResultOK()
	{
		
			boolean isOK=false;
			String ivAccount=SharedPreferencesModal.getSharedPreferences(this, "account");
			// The date is the one picked in CheckDate (yyyyMMdd); the time of day is the current one.
			String checkDate=CheckDate.getText().toString();
			// If CheckDate has fewer than eight characters, substring throws before the try below,
			// so the exception leaves this method and nothing is saved. Characters 0-3, 4-5 and
			// 6-7 become year, month and day joined by slashes, followed by getCurrentTimeString
			// from index 10 on.
			String ivSampleTime_now= checkDate.substring(0, 4)+"/"+checkDate.substring(4, 6)+"/"
					+checkDate.substring(6, 8)+SanPoDyLib.getCurrentTimeString().substring(10);

			// The coordinates come from CURRENT_LOCATION, which the timer keeps updating, so the
			// saved position is the last tracked sample.
			String ivSampleLatitude_now= ""+SanPoDyLocation.CURRENT_LOCATION.latitude;
			String ivSampleLongitude_now= ""+SanPoDyLocation.CURRENT_LOCATION.longitide;

			String ivPhotoMsg1_now= ivPhotoMsg1ET.getText().toString();
			String ivPhotoMsg2_now= ivPhotoMsg2ET.getText().toString();
			String ivPhotoMsg3_now= ivPhotoMsg3ET.getText().toString();
			String ivPhotoMsg4_now= ivPhotoMsg4ET.getText().toString();
			
			//---照片------
			String ivUploadedPhotoJson_now=SanPoDyLib.getJsonPhotoUrls(photoPathAL);
			// Each save opens its own table helper, and both paths below close it.
			SanPoDySWCBInspectRecord inspectRecord=new SanPoDySWCBInspectRecord(this, false);
			try
			{
				ivRecordID=-1;
				// The arguments are positional and must match insertData's parameter order:
				// account, name, latitude, longitude, TYPE_A, time, photo JSON, the four notes,
				// then fixed flag and status values. The returned row id is kept in ivRecordID for
				// uploadResult.
				ivRecordID=inspectRecord.insertData(
						ivAccount,
						ivUserName,
						ivSampleLatitude_now,
						ivSampleLongitude_now,
						"",
						"",
						SanPoDyProject.TYPE_A,
						"",
						"",
						"",
						ivSampleTime_now,
						ivUploadedPhotoJson_now,
						ivPhotoMsg1_now,
						ivPhotoMsg2_now,
						ivPhotoMsg3_now,
						ivPhotoMsg4_now,
						"false",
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
						""
						);
			inspectRecord.close();
			}
			catch(Exception e)
			{
				Log.e(TAG,"插入失敗"+e.toString());
				inspectRecord.close();
			}
			
			// A failed insert leaves ivRecordID at -1, so the method returns false and no upload
			// happens.
			if(ivRecordID>-1)
			{	
				isOK=true;
			}


		return isOK;
	}//end isSaveResultOK();
	
	
	
	private void uploadResult()
	{
		SanPoDySWCBInspectRecord inspectRecord=new SanPoDySWCBInspectRecord(this, false);
		// Looks up the row isSaveResultOK just inserted. moveToFirst is expected to land on that
		// row, because the id came from the same table.
		Cursor inspect1=inspectRecord.getDataByID(""+ivRecordID);
		inspect1.moveToFirst();
		HashMap<String,String> inspectionRecord=new HashMap<String,String>();
		String[] columnnames=inspect1.getColumnNames();
		// Copies each column of the row into inspectionRecord, keyed by column name, and logs each
		// pair.
		for(int i=0; i<columnnames.length; i++)
		{
			Log.e(TAG,"columnName="+columnnames[i]+" : "+inspect1.getString(i));
			inspectionRecord.put(columnnames[i], inspect1.getString(i));
		}//end for
		inspect1.close();
		inspectRecord.close();
		// The cursor and the database are closed first. uploadSMIS sends the KML path file, not
		// this row.
		uploadSMIS();
		// uploadSMIS only starts the SOAP task, so this clear runs before the upload finishes; the
		// task never reads the photo list.
		photoPathAL.clear();
		

	}
	private void cancel()
	{
		finish();
	}

	
	
	/**
	 * Registers update listeners only to warm up the providers and returns the newer of the last
	 * known GPS and network fixes, or null if neither exists. One listener is reused, so a call
	 * replaces its earlier registration, and onDestroy removes it; the listener does nothing.
	 */
	private Location getLocation()
	{
	    // The manager is created once and reused by later calls and by onDestroy.
	    if(locMan==null)
	    {
	    	locMan = (LocationManager)getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	    }

	    Location locGPS=null,locNetwork=null;
	    try
	    {
	    	if(locationListener==null) locationListener=new MyLocationListener();
	        if (locMan.isProviderEnabled(LocationManager.GPS_PROVIDER))
	        {

	        	// Asks for updates at most every 10 seconds with no minimum distance; the last
	        	// known location is read right after.
	        	locMan.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000/*milisecond*/, 0, locationListener);
		        locGPS = locMan.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	        }
	        if (locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
	        {
	        	locMan.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000/*milisecond*/, 0, locationListener);
	            locNetwork = locMan.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	        }
	    }
	    catch (IllegalArgumentException e)
	    {
		    Log.i("error", ""+e.toString());
	    }

	    //choose new location!!!
	    if (locGPS == null && locNetwork == null)
	    {
	    	return null;
	    }
	    else if(locGPS != null && locNetwork != null)
	    {
	    	// The newer fix wins by getTime, and a tie goes to GPS. For example, GPS at 1000 and
	    	// network at 2000 returns the network fix.
	    	if(locGPS.getTime()<locNetwork.getTime())
	    	{
	    		return locNetwork;
	    	}
	    	else
	    	{
	    		return locGPS;
	    	}
	    }
	    else if(locNetwork!=null)
	    {
	    	return locNetwork;
	    }
	    else if(locGPS!=null)
	    {
	    	return locGPS;
	    }
	    return null;
	}//end getLocation();
	
	
	// Listener class
	class MyLocationListener implements LocationListener
	{
		/**
		 * Empty on purpose in effect: positions are read through getLastKnownLocation and the
		 * timer, not through this callback.
		 */
		public void onLocationChanged(Location location)
		{
	    }//end onLocationChanged.
	    public void onStatusChanged(String provider, int status, Bundle extras) {}
	    public void onProviderEnabled(String provider) {}
	    public void onProviderDisabled(String provider) {}
	}//end MyLocationListener.	
	//照片資料回傳 依PhotoPickMoreRequestCode
	 @SuppressWarnings("unused")
		@Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 Log.i(TAG,"onActivityResult");
		 Log.i(TAG,"RESULT_OK=-1 , RESULT_CANCELED=0");
		 Log.i(TAG,"requestCode="+requestCode);
		 Log.i(TAG,"resultCode="+resultCode);
		 if(requestCode == PhotoPickMoreRequestCode){
			  switch(resultCode){
			  		case RESULT_OK:
			  			Log.i(TAG,"得到PhotoPickMoreRequestCode RESULT_OK");
			  			// On RESULT_OK the result intent is expected to carry extras with a
			  			// "paths" list.
			  			final Bundle bundle = data.getExtras(); 
				  		
			  			// A progress dialog covers the background step. doInBackground swaps in
			  			// the picked list, and onPostExecute dismisses the dialog and restarts the
			  			// photo controller on the UI thread.
			  			new AsyncTask<Void, Void, Void>(){
			  				
			  				ProgressDialog sd = null;
			  				
			  				@Override
			  				protected void onPreExecute(){
			  					sd = ProgressDialog.show(SanPoDyInspectLog1Activity.this, "", getResources().getString(R.string.dialog_loading), true, true);
			  				}
			  				
			  				@Override
			  				protected Void doInBackground(Void... params) {
			  					try{						  				
							  		// When the bundle has no paths or an empty list, the old
							  		// selection is kept and a short toast says no photo was
							  		// chosen.
							  		if(bundle.getStringArrayList("paths") != null && bundle.getStringArrayList("paths").size() > 0){
							  			SanPoDyInspectLog1Activity.photoPathAL = bundle.getStringArrayList("paths");
							  			ivPhotoController.setPhotoArrayList(photoPathAL);
							  			
							  		}							  										   
							  		else
							  		{
							  			// Toasts cannot be made from the background thread, so the
							  			// message goes through myMessageHandler.
							  			myMessageHandler.obtainMessage(MAKE_TOAST_TEXT, "無選取照片").sendToTarget();
							  		}					  											  	
							  			
			  					}
			  					catch(Exception e){
			  						e.printStackTrace();
			  					}
				  				return null;
			  				}
			  				
			  				@Override
			  				protected void onPostExecute(final Void result){
			  					sd.dismiss();
			  					Runtime info = Runtime.getRuntime();
			  					Log.i(TAG,"memory gotoPhotoGallary 之後: "+(info.totalMemory() - info.freeMemory())/1000 + " KB.");
			  				
			  					// Runs even when nothing was picked, so the controller shows
			  					// whatever list it already has.
			  					ivPhotoController.startPhotoController();
			  				}
			  			
			  			}.execute();
			  			
			  			break;
			  		case RESULT_CANCELED:
			  			Log.i(TAG,"得到PhotoPickMoreRequestCode RESULT_CANCEL");
			  			// On cancel the controller is restarted with the list it already holds.
			  			ivPhotoController.startPhotoController();
			  			break;
			  		default:
			  			Log.i(TAG,"得到PhotoPickMoreRequestCode default");
			  			break;    	
				  }
		 		}
	    }//end onActivityResult.
	 
	    
	    /**
	     * isLong chooses LENGTH_LONG; otherwise LENGTH_SHORT is used.
	     */
	    public void mMakeTextToast(String str, boolean isLong){
	        if(isLong==true){
	            Toast.makeText(this, str, Toast.LENGTH_LONG).show();
	        }else{
	            Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	        }
	    }
	    
	    /***************************************************************
	     * parameters
	     **************************************************************/
	    private static final int MAKE_TOAST_TEXT = 1;
		private GPSTracker gps;

		private InputStream inputStream;
		
	/**
	 * The handler is created while the activity is constructed on the main thread, so it is bound
	 * to the main looper. Messages sent from AsyncTask background work are therefore handled on
	 * the UI thread.
	 */
	private Handler myMessageHandler = new Handler(){
	    public void handleMessage(Message msg){
	    	if(msg.what==MAKE_TOAST_TEXT){
	    		mMakeTextToast(msg.obj.toString(), false);
	    	}
	    	super.handleMessage(msg);
	    }
	  
	};//end Handler	  
	/**
	 * The return value is the UTF-8 body read line by line with the line breaks dropped. For
	 * example, a body of "{\"a\":1}" then "\n" returns "{\"a\":1}".
	 */
	public String convertResponseToString(HttpResponse response)
			throws IllegalStateException, IOException {
		
		StringBuffer sb=new StringBuffer();

		InputStream inputStream = response.getEntity().getContent();

		StringBuilder builder = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
		String line = reader.readLine();
		while (line != null) {
			
			builder.append(line);
			line = reader.readLine();
		}

		// getContentLength gives -1 when the length is unknown; the cast to int assumes the length
		// fits in an int.
		int totalLen = (int) response.getEntity().getContentLength();
		
		runOnUiThread(new Runnable() {
			   public void run() {}
		});
		
		// With a known length, the stream is read again into sb and then closed. With an unknown
		// length, the reader is closed instead.
		if (totalLen >= 0 )
		{
			
			byte[] buffer = new byte[totalLen];
		
			int bytesRead = 0;
			try 
			{
				// a zero-length buffer never reaches -1, so stop on 0 as well
				while ((bytesRead = inputStream.read(buffer)) > 0) 
				{
					sb.append(new String(buffer, 0, bytesRead));
				}
			} catch (IOException e) 
			{
				e.printStackTrace();
			}
			
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			
			String str=sb.toString();
			
			
			runOnUiThread(new Runnable() {
				   public void run() {}
			});
			
			

		} else {
			reader.close();
		}
			return builder.toString();
	}	//end convertResponseToString
	//kml upload
	
	

	public synchronized void uploadSMIS(){
		// One KML Document whose single Placemark is a styled LineString, with trackCoordinates as
		// its path.
		String kmlDocument = (		
					"\t<Document>\n"+
					"\t<name>"+"line"+"</name>\n"+
					"\t<Style id=\"sn_ylw-pushpin\">\n"+
					 "\t<IconStyle>\n"+
						"\t<scale>1.1</scale>\n"+
						"\t<Icon>\n"+
							"\t<href>http://maps.google.com/mapfiles/kml/pushpin/ylw-pushpin.png</href>\n"+
						"\t</Icon>\n"+
						"\t<hotSpot x=\"20\" y=\"2\" xunits=\"pixels\" yunits=\"pixels\"/>\n"+
					 "\t</IconStyle>\n"+
					 "\t<LineStyle>\n"+
						"\t<color>ff00ff00</color>\n"+
						"\t<width>2</width>\n"+
				    "\t</LineStyle>\n"+
					"\t</Style>\n"+
					"\t<Placemark>\n"+
					"\t<name>Untitled Path</name>\n"+
					"\t<styleUrl>#sn_ylw-pushpin</styleUrl>\n"+
					 "\t<LineString>\n"+
						"\t<tessellate>1</tessellate>\n"+
						"\t\t<coordinates>"+trackCoordinates+"</coordinates>\n"+
					"\t</LineString>\n"+
					"\t</Placemark>\n"+
				"\t</Document>\n"
	);
	
	 // Index 0 holds the XML declaration and the kml opening tag, index 1 the Document, index 2
	 // the closing tag. Joined together, they form a complete file when none exists yet.
	 List<String> list = new ArrayList<String>();
	 
	 
	 list.add(0, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"+
						"<kml xmlns=\"http://www.opengis.net/kml/2.2\" xmlns:gx=\"http://www.google.com/kml/ext/2.2\" xmlns:kml=\"http://www.opengis.net/kml/2.2\" xmlns:atom=\"http://www.w3.org/2005/Atom\">\n");
	 
	 list.add(1, kmlDocument);
	 list.add(2,"</kml>");
	
	
	 String str=list.get(0)+list.get(1)+list.get(2);
	 
	 // The folder under the public Pictures directory is created on first use. mkdirs also creates
	 // any missing parent folders.
	 String extStorageDirectory=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/SanPoDy/";
	 File folder = new File(extStorageDirectory);
	 if(!folder.exists()){
		 folder.mkdirs();
	 }
	
		// There is one KML file per projectID, so repeated saves for the same project build up one
		// file.
		File file2 =new File( extStorageDirectory+ "/"+ projectID +".kml");
		
		// A new file gets the complete document. An existing file keeps its content and gains one
		// more Document for this save.
		if (!file2.exists()) {
			FileWriter fw = null;
			try {
				fw = new FileWriter(extStorageDirectory+ "/"+ projectID +".kml");
				fw.write(str);

				fw.flush();

				fw.close();

			} catch (IOException e) {
			

				e.printStackTrace();

			}
			} else {
			//已有檔案: 將新路徑插入既有內容
			BufferedReader br = null;
			// Collects every line of the existing file before the new Document is inserted.
			List<String> list2 = new ArrayList<String>();
			String line2 = null;

			try {
				br = new BufferedReader(new FileReader(file2));
				while ((line2 = br.readLine()) != null) {
					list2.add(line2);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Inserts the new Document at line index 2 of the existing file, after the XML
			// declaration and the kml opening line.
			list2.add(2, kmlDocument);
			Iterator<String> it = list2.iterator( );
			String strKML="";
			while(it.hasNext())
			{
				// readLine dropped the line breaks; they are put back so that a later save again
				// finds the declaration and kml lines ahead of index 2.
				strKML+=it.next()+"\n";
			}			
		FileWriter fw = null;

    	try {

    	// The whole rebuilt text replaces the file, because FileWriter without append truncates
    	// it.
    	fw = new FileWriter(extStorageDirectory+ "/"+ projectID +".kml");
    	fw.write(strKML);

    	fw.flush();

    	fw.close();

    	} catch (IOException e) {
    	e.printStackTrace();

    }
		}	
	 // The remark is read here, just before the task starts, so edits made after pressing upload
	 // are not sent.
	 remarker=String.valueOf(editText2.getText());//載入備註
		 String kmlPath=extStorageDirectory+ "/"+ projectID +".kml";//最新地圖檔案


		// The file written above is read back in full so the SOAP task can send it as bytes.
		try {
			is = new FileInputStream(kmlPath);
			if (kmlPath != null) {
			    try {
			        // The whole KML file is read into array, and UploadSMISTask sends it as the GpxFile
			        // property. If the file cannot be opened, an error toast is shown and no upload
			        // starts.
			        this.array = streamToBytes(is);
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
			// The error toast runs on the UI thread, because uploadSMIS is called from the upload
			// click.
			mMakeTextToast("ERROR " + e, true);
			return;
		}
		// The SOAP call runs off the UI thread. doInBackground returns "OK" only when the call
		// completes; otherwise an error toast is shown and the map screen does not open.
		new UploadSMISTask().execute();
		
	
	}
	  /**
	   * This stream is opened and closed inside uploadSMIS only.
	   */
	  private InputStream is = null;
  /**
   * Holds the text of the response body after a successful SOAP call.
   */
  private String uploadSMISResult;
 

	/**
	 * Both are created in inittimer, which setKnownAttributes calls from onCreate.
	 */
	private Timer mTimer;
	private TimerTask mTimerTask;

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// mTimerTask is created in onCreate, so it exists by the time onDestroy runs. Cancelling
		// the task stops the 20-second sampling, and cancelling the Timer ends its thread.
		mTimerTask.cancel();
		mTimer.cancel();
		// Stops the tracker's location updates when the screen is destroyed.
		gps.stopUsingGPS();
		// Removes the listener that getLocation registered, so the location manager no longer
		// holds this activity.
		if (locMan != null && locationListener != null) locMan.removeUpdates(locationListener);
	}
	
	/**
	 * Uses fields set by uploadSMIS (projectID, array and remarker) rather than execute
	 * parameters; its result string decides the outcome in onPostExecute.
	 */
	private class UploadSMISTask extends AsyncTask<String, Void, String> {
	    	@Override
	    	protected String doInBackground(String... params) {
	    		String baseurl= 
	    		getResources().getString(R.string.SanPoDyWSURL);
	    		
	    		// The namespace and method name here, joined, give the SOAPAction string used in
	    		// the call below.
	    		SoapObject request = new SoapObject(
						 "http://tempuri.org/",
	    		"uploadSMIS");
	    		request.addProperty("MANAGER_ID",String.valueOf(projectID));
				// The KML bytes go in as a byte[] property. MarshalBase64 is registered on the
				// envelope so ksoap2 can serialize that property as base64.
				request.addProperty("GpxFile",array);
	    		request.addProperty("SMISRemark",String.valueOf(remarker));
	    		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
	    				SoapEnvelope.VER11);
	    		new MarshalBase64().register(envelope);
	    		// dotNet makes ksoap2 write the request in the style .NET services expect.
	    		// implicitTypes and setAddAdornments(false) leave out the type and id attributes.
	    		envelope.dotNet = true;
	    		envelope.implicitTypes = true;
	    		envelope.setAddAdornments(false);
	    		
	    		envelope.setOutputSoapObject(request);
	    		HttpTransportSE httpTransport = new HttpTransportSE(baseurl);
	    		// With debug on, the transport keeps the raw request and response text for
	    		// inspection.
	    		httpTransport.debug=true;
	    		try {
	    			httpTransport.call("http://tempuri.org/uploadSMIS", envelope);
	    			
	    			Object result = envelope.bodyIn;
	    		
	    			// Any of the four caught exception types returns its text instead of "OK", and
	    			// onPostExecute shows that text in a toast.
	    			uploadSMISResult =result.toString();
	    			
	    		} catch (XmlPullParserException e) {
	    			e.printStackTrace();
	    			return e.toString();
	    		} catch (SoapFault e) {
	    			e.printStackTrace();
	    			return e.toString();
	    		} catch (HttpResponseException e) {
	    		 e.printStackTrace();
	    		 return e.toString();
	    		} catch (IOException e) {
	    			e.printStackTrace();
	    			return e.toString();
	    		}
	    		// "OK" is returned only when the call and the reading of bodyIn both completed.
	    		return "OK";
	    		
	    	}
	    	
	    	@Override
	        protected void onPostExecute(String result)
	    	{
	    		if(result.equals("OK")){
	    			Intent i = new Intent(SanPoDyInspectLog1Activity.this,SanPoDyMapActivity.class);
	    			// If the map screen is already in the task stack, CLEAR_TOP finishes the
	    			// activities above it, including this one, and brings the map screen forward.
	    			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    			SanPoDyInspectLog1Activity.this.startActivity(i);
	    		} else {
	    			Toast.makeText(SanPoDyInspectLog1Activity.this, "ERROR " + result, Toast.LENGTH_LONG).show();
	    		}
	    	}
	    	
	}	 // web service	end
	

  /*******
   * parameters
   *******/
  private byte[] array;
  /**
   * Created lazily in getLocation and used in onDestroy to remove updates.
   */
  private LocationManager locMan = null;
  /**
   * A single listener instance, so each requestLocationUpdates call replaces its earlier
   * registration instead of adding a new one.
   */
  private MyLocationListener locationListener = null;

  //每20秒記錄一次GPS位置到路徑
  private void inittimer(Location location) {

	  
		            // The location parameter is not read here; every sample comes from gps inside
		            // the task.
		            mTimer = new Timer();
		        mTimerTask = new TimerTask(){
		        
		            @Override
		            public void run() {
		            	// When gps cannot get a location, the timer is cancelled for good, so
		            	// tracking stops for the rest of this screen's life. Calling cancel again
		            	// in onDestroy has no further effect.
		            	if(!gps.canGetLocation()){
		        			
		                    mTimer.cancel();
		                    gps.stopUsingGPS();
		        		}else{
		        			// Holds the activity monitor so that gotoPointUpload, which reads
		        			// under the same lock, never sees lat updated without lng.
		        			synchronized (SanPoDyInspectLog1Activity.this) {
		        			lat =  gps.getLocation().getLatitude();
		        			lng =gps.getLocation().getLongitude();
		    				// trackCoordinates only grows for the life of the activity and is never cleared
		    				// here, so each save writes the whole path walked since the screen
		    				// opened.
		    				trackCoordinates=trackCoordinates+String.valueOf(lng)+","+String.valueOf(lat)+","+"0"+" ";
		        			// Writes into whatever object CURRENT_LOCATION refers to at this
		        			// moment; this may be an object created by gotoPhotoGallary after the
		        			// timer started.
		        			SanPoDyLocation.CURRENT_LOCATION.latitude=lat;
		        			SanPoDyLocation.CURRENT_LOCATION.longitide=lng;
		        			}
		        		}
		            }
		        };
		        // First run is 3 s after start, then every 20 s; each run appends one "lng,lat,0 "
		        // tuple (KML coordinate order is longitude first) to trackCoordinates and overwrites
		        // CURRENT_LOCATION, so later uploads use the last tracked fix.
		        mTimer.schedule(mTimerTask, 3000 , 20000);
		        
		    }
	  
	  /**
	   * Reads 1024-byte chunks until read returns -1. For example, a 2500-byte file is read as
	   * 1024, 1024 and 452 bytes, giving 2500 bytes. An IOException ends the loop quietly and
	   * returns what was read so far.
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
	 * AsyncTask Class for WS
	 **/
	private class AsyncCallWS extends AsyncTask<Object, Void, Void> {

		/**
		 * onPostExecute parses this text as a JSON array and reads each of its objects in turn; a
		 * JSONException is only printed.
		 */
		String Type="";
		
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Void result) {
			try {

				JSONArray jArray = new JSONArray(Type);
				for (int i = 0; i < jArray.length(); i++) {
					jArray.getJSONObject(i);
				}
				
			}

			catch (JSONException e) {
				e.printStackTrace();
			}
			
			
		}

		@Override
		protected Void doInBackground(Object... arg) {
			return null;
		}
	}
}
