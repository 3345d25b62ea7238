/*
 * Shows a survey map with a draggable red marker at the device's position, lets the user take
 * photos, enter text or check in from there, and passes each screen a bundle holding the marker's
 * coordinates. `init` runs once the map is ready. It picks a starting point from the last known
 * fix, then the map's my-location, then positive `lat`/`lng` in the intent extras, later sources
 * winning. `setMarker` then adds facility markers for project type "1", or follow-up markers for
 * type "3", both parsed from JSON extras. `currentLat`/`currentLng` are shared by `init`, the
 * location listener, the drag listener and the photo resize calls; `isMove` stops GPS updates from
 * moving the marker after a drag. Big-photo capture writes to a prepared file, resizes it with the
 * coordinates in `onActivityResult`, and then opens the camera again for continuous shooting.
 */
package tw.gov.melvaren.pro.activity.survey;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.activity.map.PlaceLatLng;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.template.survey.SurveyMapTemplate;
import tw.gov.melvaren.pro.util.FilePhotoProcess;
import tw.gov.melvaren.pro.util.PhotoProcess;

public class SurveyMapActivity extends SurveyMapTemplate implements GoogleMap.OnInfoWindowClickListener, GoogleMap.InfoWindowAdapter
{
	private static final String TAG = "SurveyMapActivity";
	/**
	 * Request code for a full-size capture: only this code makes `dispatchTakePictureIntent`
	 * prepare an output file, and `onActivityResult` uses it to resize the photo and reopen the
	 * camera.
	 */
	private static final int ACTION_TAKE_PHOTO_B = 1;
	private static final int ACTION_TAKE_PHOTO_S = 2;
	private static final String JPEG_FILE_PREFIX = "IMG_";
	private static final String JPEG_FILE_SUFFIX = ".jpg";
	/**
	 * Fallback map center used until `init`, the location listener, a drag or the "my location"
	 * button replaces it.
	 */
	private double currentLat = PlaceLatLng.Kaohsiung.latitude; 
	private double currentLng = PlaceLatLng.Kaohsiung.longitude;
	/**
	 * The single draggable marker. The photo, text and check-in buttons send its position, not
	 * `currentLat`/`currentLng`, so a dragged marker decides the saved coordinates.
	 */
	private Marker m_marker = null;
	/**
	 * Copy of the intent extras that is carried to every activity this screen opens; buttons and
	 * info-window clicks overwrite or remove keys in it before each launch.
	 */
	public Bundle bundleData = null;
	/**
	 * Absolute path of the file handed to the camera. `onResume` and `handleBigCameraPhoto` read
	 * it after the capture returns.
	 */
	private String mCurrentPhotoPath = null;

	/**
	 * Path from `PhotoProcess.getpath()` after a successful type "3" resize; the share preview and
	 * the rotate buttons read this file.
	 */
	private String TYPE3_mCurrentPhotoPath = null;

	//紀錄Marker 對應的相對欄位
	private HashMap<Marker, String> ivIDMap  = new HashMap<Marker, String>();
	/**
	 * These maps are keyed by the `Marker` object that `addMarker` returns. Facility markers fill
	 * ID, name and LDID; follow-up markers fill ID, name, inspect type and location. The red
	 * location marker is in none of them, so lookups for it give null.
	 */
	private HashMap<Marker, String> ivNameMap = new HashMap<Marker, String>();
	private HashMap<Marker, String> ivLDIDMap = new HashMap<Marker, String>();
	private HashMap<Marker, String> ivInspectTypeMap = new HashMap<Marker, String>();
	private HashMap<Marker, String> ivLocationMap = new HashMap<Marker, String>(); //與上對應

	/**
	 * Built in `init` only when the map is ready; `createImageFile` takes its album directory from
	 * it.
	 */
	private FilePhotoProcess filePhotoProcess = null;  
    /**
     * Empty until `init` reads `projectType` from the extras. "1" turns on facility markers and
     * the check-in button; "3" turns on follow-up markers, the alternate album names and the photo
     * share preview.
     */
    private String ivProjectType = "";
    /**
     * Set when a drag ends and cleared by the "my location" button; while true, `onResume` and
     * location updates leave the marker where the user put it.
     */
    private boolean isMove = false;
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.i( TAG, "圖台onCreate");        
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		Log.i( TAG, "圖台onStart");
	}		

	@Override
	protected void onResume()
	{
		super.onResume();      
		Log.i( TAG, "圖台onResume");

		/* 拍完照恢復的時候 */
		if(mCurrentPhotoPath!=null)
		{
			// Runs on return from the camera. A file under 1000 bytes counts as an empty capture
			// and is deleted. One over 1,000,000 bytes counts as not yet resized and is resized
			// again with the current coordinates. For example, a 3 MB file is resized and a 400 KB
			// file is left as is.
			File f_tmp = new File(mCurrentPhotoPath);
			// 如果圖片有1K以内刪除之
			if(f_tmp.exists() && f_tmp.length()<1000)
			{
				f_tmp.delete();
			}
			// 圖檔沒有執行Resize 再重新 Resize
			else if(f_tmp.exists() && f_tmp.length()>1000000)
			{
				Log.i( TAG, "圖沒有Resize,Resize Again" );
				if(ivProjectType.equals("3"))
				{
					PhotoProcess.resize_pic(
							SurveyMapActivity.this,
							mCurrentPhotoPath,
							new double[]{currentLng,currentLat},
							getResources().getString(R.string.fi_origin_album_name),
							getResources().getString(R.string.fi_album_name)
							);
				}
				else
				{
					PhotoProcess.resize_pic(
							SurveyMapActivity.this,
							mCurrentPhotoPath,
							new double[]{currentLng,currentLat},
							getResources().getString(R.string.origin_album_name),
							getResources().getString(R.string.album_name)
							);
				}

			}
			// The preview and its rotate/share buttons appear only for project type "3" when
			// `mapsnapshot` is null; in every other case they are hidden. When no photo path is
			// set, this whole block is skipped and visibility stays unchanged.
			if(ivProjectType.equals("3") && mapsnapshot==null)
			{
				BitmapFactory.Options bitOpt = new BitmapFactory.Options();
				final Bitmap myBitmap = BitmapFactory.decodeFile(TYPE3_mCurrentPhotoPath, bitOpt);
				shareimg.setImageBitmap(myBitmap);
				shareimg.setVisibility(View.VISIBLE);
				LeftBtn.setVisibility(View.VISIBLE);
				RightBtn.setVisibility(View.VISIBLE);
				ShareBtn.setVisibility(View.VISIBLE);	
			}
			else
			{
				shareimg.setVisibility(View.INVISIBLE);
				LeftBtn.setVisibility(View.INVISIBLE);
				RightBtn.setVisibility(View.INVISIBLE);
				ShareBtn.setVisibility(View.INVISIBLE);	
			}
		}
		/* 拍完照恢復的時候 */

		if(!isMove)
		{
			//GPS定位
			resetLocationPointOnMap();
		}
	}

	@Override
	protected void onDestroy()
	{
		// `getLocation` registered `gpsListener` with both providers; removing it here stops
		// callbacks to a destroyed activity.
		if(locMan != null && gpsListener != null)
		{
			locMan.removeUpdates(gpsListener);
		}
		super.onDestroy();
	}

	@Override
	public void onMapReady(GoogleMap map)
	{	        
		// `init` reads `ivMapApi.map`, so it must wait until the map is ready; the info-window
		// hooks are attached after the markers exist.
		super.onMapReady(map);
		init();
		// Map 點擊事件
		ivMapApi.map.setOnInfoWindowClickListener(this);
		ivMapApi.map.setInfoWindowAdapter(this);		
	}

	@SuppressLint("MissingPermission")
	private void init()
	{
		Log.i( TAG, "位置:"+this.currentLat+"_"+this.currentLng );

		//取得GPS位置資訊
		Location location = this.getLocation();
		// A last known fix is accepted only when both latitude and longitude are positive, so (0,
		// 0) or any fix with a negative coordinate keeps the default center.
		if(location!=null)
		{
			//GPS有開且確定可以定位，取得定位資訊    
			if(location.getLatitude()>0&&location.getLongitude()>0)
			{
				this.currentLat=location.getLatitude();
				this.currentLng=location.getLongitude();   
				Log.i(TAG,"<2>目前位置:"+this.currentLat+"_"+currentLng);
			}  
		}
		// Bundle資料
		Bundle b_tmp = getIntent().getExtras();
		// Turns on the my-location layer and replaces `location` with the map's own fix. If that
		// fix is null, the coordinates chosen above stay; otherwise they are taken without the
		// positivity check.
		if(ivMapApi.map != null)
		{
			ivMapApi.map.setMyLocationEnabled(true);
			location = ivMapApi.map.getMyLocation();
		}        
		// 前一頁面傳過來的值 & location值改變
		if(location != null)
		{   
			this.currentLat = location.getLatitude();
			this.currentLng = location.getLongitude();
			Log.i(TAG,"<3>目前位置from map ivMapApi:"+currentLat+"_"+currentLng);
		}

        // Positive `lat`/`lng` in the extras, used when a photo is retaken for an existing record,
        // override any device fix.
        if(b_tmp != null)
        {
 
            // Works on a clone so the later `put`/`remove` calls do not change the launching
            // intent's extras.
            this.bundleData = (Bundle)b_tmp.clone();
            ivProjectType = bundleData.getString("projectType");
            String ivProjectID = bundleData.getString("projectID");
            String ivProjectName = bundleData.getString("projectName");
            String ivInspectAreaID = bundleData.getString("inspectAreaID");
            String ivInspectAreaName = bundleData.getString("inspectAreaName");

            Log.i(TAG,ivProjectID+"_"+ivProjectName+"_"+ivInspectAreaID+"_"+ivInspectAreaName);
            if(bundleData.getDouble("lat")>0&&bundleData.getDouble("lng")>0)
            {
                this.currentLat = bundleData.getDouble("lat");
                this.currentLng = bundleData.getDouble("lng");
                Log.i(TAG,"<3>來自巡查紀錄重拍的座標( "+ currentLat + " , " + currentLng + " )");
            }
                String string="專案Type : "+ivProjectType+"\n";
                string = string+"專案ID : "+ivProjectID+"\n";
                string = string+"專案名稱 : "+ivProjectName+"\n\n";
                string = string+"巡查區域ID : "+ivInspectAreaID+"\n";
                string = string+"巡查區域名稱 : "+ivInspectAreaName;
                Log.i(TAG,string);

        }

		// Writes the chosen start point back so the screens opened next receive it even before the
		// user drags.
		bundleData.putDouble("lat",this.currentLat);
		bundleData.putDouble("lng",this.currentLng);

		// 確認地圖有顯示出來
		if(ivMapApi.checkMapReady())
		{
			ivMapApi.setMapCenter(this.currentLat, this.currentLng, false);
			ivMapApi.zoomTo(12, false);
			//地圖 Marker
			setMarker();        

			//按鈕功能
			setBtnListener();
			
			// Project type "3" stores photos under the `fi_` album names; every other type uses
			// the default album names. `onResume` and `handleBigCameraPhoto` make the same choice.
			if(ivProjectType.equals("3"))
			{
				filePhotoProcess = new FilePhotoProcess(
							   SurveyMapActivity.this,
							   getResources().getString(R.string.fi_origin_album_name),
							   getResources().getString(R.string.fi_album_name)
							   );
			}
			else
			{
				filePhotoProcess = new FilePhotoProcess(
							   SurveyMapActivity.this,
							   getResources().getString(R.string.origin_album_name),
							   getResources().getString(R.string.album_name)
							   );
			}
		}

		//測試java 記憶體用量,釋放,總量
		final Runtime runtime = Runtime.getRuntime();
		Log.i(TAG,"memory init 開始: " + (runtime.totalMemory() - runtime.freeMemory()) / 1000 + " KB." );

        //顯示巡查打卡按鈕
        if ( ivProjectType.equals("1") )
        {
            // The check-in button is shown only for project type "1" and removed from the layout
            // (`GONE`) otherwise.
            checkCardBtn.setVisibility(View.VISIBLE);
        }
        else
        {
            checkCardBtn.setVisibility(View.GONE);
        }
	}

	
	//Map設定方式，由此setting
	private void setMarker()
	{
        // Marker data comes from the original intent extras, not from `bundleData`.
        Bundle b = getIntent().getExtras();
		//取得巡查標記設施 Facility
        if ( ivProjectType.equals("1") && b!=null && b.keySet().contains("facility"))
        {
			String facility = b.getString("facility");
			//解析JSON Parse
			try
			{
				// Expects an array of objects, each with `name`, `id`, `LDID`, `lat`, `lon`,
				// `type` and `isChecked`. A missing key throws `JSONException`, which ends the
				// loop; markers added before that element stay on the map.
				JSONArray array = new JSONArray(facility);
				if(array.length()>0)
				{
					for(int i=0; i<array.length(); i++)
					{
                		JSONObject json = array.getJSONObject(i);
                		String name = json.getString("name");
						String id = json.getString("id");
						String LDID = json.getString("LDID");
						double lat = json.getDouble("lat");
						double lon= json.getDouble("lon");
						String type = json.getString("type");
						boolean isChecked = json.getBoolean("isChecked");
						//設施標籤
						Drawable draw = null;
						// The icon depends on the facility type and on `isChecked`: checked items
						// get the colored drawable and unchecked items the gray one. Any other
						// type string leaves `draw` null, so that entry gets no marker and no map
						// entries.
						if(type.equals("河堤") && isChecked)
						{
							draw = getResources().getDrawable(R.drawable.fc_dike); 
						}
						else if(type.equals("河堤") && !isChecked)
						{
							draw = getResources().getDrawable(R.drawable.fc_dike_gray); 
						}
						else if(type.equals("排水設施") && isChecked)
						{
							draw = getResources().getDrawable(R.drawable.fc_drain); 
						}
						else if(type.equals("排水設施") && !isChecked)
						{
							draw = getResources().getDrawable(R.drawable.fc_drain_gray); 
						}
						else if(type.equals("抽水站") && isChecked)
						{
							draw = getResources().getDrawable(R.drawable.fc_pump_station); 
						}
						else if(type.equals("抽水站") && !isChecked)
						{
							draw = getResources().getDrawable(R.drawable.fc_pump_station_gray); 
						}
						else if(type.equals("水門") && isChecked)
						{
							draw = getResources().getDrawable(R.drawable.fc_water_gate); 
						}
						else if(type.equals("水門") && !isChecked)
						{
							draw = getResources().getDrawable(R.drawable.fc_water_gate_gray); 
						}
						else if(type.equals("分洪設施") && isChecked)
						{
							draw = getResources().getDrawable(R.drawable.fc_flood_division); 
						}
						else if(type.equals("分洪設施") && !isChecked)
						{
							draw = getResources().getDrawable(R.drawable.fc_flood_division_gray); 
						}
						else if(type.equals("滯洪池") && isChecked)
						{
							draw = getResources().getDrawable(R.drawable.fc_detention_pond); 
						}
						else if(type.equals("滯洪池") && !isChecked)
						{
							draw = getResources().getDrawable(R.drawable.fc_detention_pond_gray); 
						}
						
						if(draw!=null)
						{
							// `produceIconText` combines the type label with the drawable to make
							// the marker icon; the title shown in the info window carries the
							// facility name.
							Marker mark = ivMapApi.map.addMarker(new MarkerOptions()
											.position(new LatLng(lat,lon))
											.title("設施名稱:"+name)
											.icon(ivMapApi.produceIconText(SurveyMapActivity.this, type, draw)));
		
							// Records the new marker's values so `onInfoWindowClick` can pass them
							// on as `facility_id`, `facility_name` and `LDID`.
							ivIDMap.put(mark, id);
							ivNameMap.put(mark, name);
							ivLDIDMap.put(mark, LDID);      
		        		}
					}//End of For
				}
        	}
			catch (JSONException e) {
            Log.i( TAG,"error >> parsing error");
	        e.printStackTrace();
			}
		}//End of facility

		//取得淹水、地下道、其他的巡查標記設施需要追蹤列表 To Tracer
		if ( ivProjectType.equals("3") )
		{
            //-----------------need to trace-------------------------------
			if(b!=null && b.keySet().contains("needToTrace"))
            {
				String needToTraceStr = b.getString("needToTrace");
				Log.i(TAG,"needToTraceStr=" + needToTraceStr );

				//解析JSON Parse
				try
				{
					// Each element needs `name`, `userName`, `previousID`, `lat`, `lon`, `type`
					// and `location`; `previousID` is stored as the marker's ID and later sent as
					// `previous_id`.
					JSONArray array = new JSONArray(needToTraceStr);
					if(array.length()>0)
					{
						for(int i=0; i<array.length(); i++)
						{
							JSONObject json = array.getJSONObject(i);
							String name = json.getString("name");
							String userName = json.getString("userName");
							String id = json.getString("previousID");
							double lat = json.getDouble("lat");
							double lon= json.getDouble("lon");
							String inDisaster_inspect_type = json.getString("type");
							String location = json.getString("location");

//--------------------------需要追蹤項目之 Marker 設定---------------------------------------
							//設施標籤 / inDisaster_inspect_type
							Drawable draw = null;                            
							// Three separate prefix tests; the prefixes differ, so at most one
							// matches. A type matching none of them gets no marker.
							if(inDisaster_inspect_type.startsWith("淹水"))
							{
								draw = getResources().getDrawable(R.drawable.water_r); 
							}
							if(inDisaster_inspect_type.startsWith("地下道"))
							{
								draw = getResources().getDrawable(R.drawable.subway_r); 
							}
							if(inDisaster_inspect_type.startsWith("其他"))
							{
								draw = getResources().getDrawable(R.drawable.question_r); 
							}
                            
							if(draw!=null)
							{

								// The multi-line title lists type, location, note and inspector.
								// The icon label shows coordinates as "(lon, lat)", longitude
								// first, e.g. "(120.3, 22.6)".
								Marker mark = ivMapApi.map.addMarker(new MarkerOptions()
								.position(new LatLng(lat,lon))
								.title(inDisaster_inspect_type+"\n位置:"+location+"\n備註:"+name+"\n巡查人員:"+userName)
								.icon(ivMapApi.produceIconText(SurveyMapActivity.this, "("+lon+", "+lat+")", draw)));

								ivIDMap.put(mark, id);
								// The stored name includes the inspector line, so `previous_name`
								// sent on an info-window click carries both.
								ivNameMap.put(mark, name + "\n巡查人員:"+userName);
								ivInspectTypeMap.put(mark, inDisaster_inspect_type); 
								ivLocationMap.put(mark, location);
							}
						}//End of For
					}
				}
				catch (JSONException e)
				{
					Log.i( TAG,"error >> parsing error");
					e.printStackTrace();
				}
				catch (Exception e)
				{
					Log.i( TAG,"error >> parsing error");
					e.printStackTrace();
				}
            }//End of needToTrace
            //-----------------need to trace-------------------------------
		}//End of ivProjectType.equals("3")

		// 移除地圖上之前的 marker
		if ( m_marker != null )
		{
			// Removes the earlier red marker so repeated `setMarker` calls leave only one
			// draggable marker.
			m_marker.remove();
		}

		/*
		建立地圖上用來定位經緯度的 Marker.
		紅色區塊 = map 的中心位置
		*/
		m_marker = ivMapApi.map.addMarker( new MarkerOptions()
		                                   .position(new LatLng(currentLat, currentLng))
		                                   .title("久按可拖移")
		                                   .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
		                                   .draggable(true)
		                                   );

		//Marker 拖曳事件
		ivMapApi.map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener()
		{
			//當拖曳開始時觸發
			public void onMarkerDragStart(Marker marker){}

			//當拖曳進行中觸發
			public void onMarkerDrag(Marker marker){}

			//當拖曳結束時觸發
			public void onMarkerDragEnd(Marker marker)
			{
				// Only the drag end updates state: `isMove` freezes GPS-driven moves, and the
				// coordinates follow the dropped marker.
				isMove = true;
				currentLat = marker.getPosition().latitude;
				currentLng = marker.getPosition().longitude;
			}
		});
	}

	//對GPS GPS(3)定義  
	private LocationManager locMan = null;
	/**
	 * Created once and reused, so the single `removeUpdates` call in `onDestroy` covers both
	 * providers.
	 */
	private LocationListener gpsListener = null;
	
	//取得人目前設備的座標
	@SuppressLint("MissingPermission")
	private Location getLocation()
	{
		// Obtains the `LocationManager` only on first use and reuses it afterwards.
		locMan = (locMan == null)? (LocationManager)getApplicationContext().getSystemService(Context.LOCATION_SERVICE) : locMan;
		Location loc1 = null;
		Location loc2 = null;
		try
		{
			// 與Location間好有個LocationListener綁在一起
			// 時間10秒 / 距離0公尺更新
			gpsListener = (gpsListener == null)? new MyLocationListener() : gpsListener;
			// 如果 GPS Provider 有開
			if(locMan.isProviderEnabled(LocationManager.GPS_PROVIDER))
			{
				// Requests updates at most every 10000 ms with no minimum distance, then takes the
				// provider's cached fix for an immediate answer.
				locMan.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 0, gpsListener);
				// 取得的位置資料 Location
				loc1 = locMan.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			// 如果 NETWORK Provider 有開
			if(locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			{
				locMan.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 0, gpsListener);
				// 取得的位置資料 Location
				loc2 = locMan.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		}
		catch(IllegalArgumentException e)
		{
			// A provider the device lacks throws here; any fix fetched before the exception is
			// still used below.
			Log.i("error", e.toString());
		}
		if(loc1 == null && loc2 == null)
		{
			return null;
		}
		else if(loc1 != null && loc2 != null)
		{
			// Returns the newer of the two fixes by timestamp. For example, GPS at 1000 and
			// network at 2000 returns the network fix; equal times return the GPS fix.
			return (loc1.getTime() < loc2.getTime())? loc2 : loc1;
		}
		else
		{
			// When only one fix exists, that fix is returned.
			return (loc1 != null)? loc1 : loc2;
		}
	}

	//Touch Event of Buttons
	private void setBtnListener()
	{
		// Opens `SurveyPhotoShotActivity` with the marker position and a seconds-resolution file
		// name from `create_photo_key_name`.
		photoShotBtn_original.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SurveyMapActivity.this.bundleData.putDouble("lat", m_marker.getPosition().latitude);
				SurveyMapActivity.this.bundleData.putDouble("lng", m_marker.getPosition().longitude);	    		
				SurveyMapActivity.this.bundleData.putString("strCaptureFileName", SurveyMapActivity.create_photo_key_name());

				Intent intent = new Intent();  
				intent.setClass(SurveyMapActivity.this, SurveyPhotoShotActivity.class);
				intent.putExtras(SurveyMapActivity.this.bundleData);
				SurveyMapActivity.this.startActivity(intent);
			}
		});
		// 開啟拍照活動
		photoShotBtn_big_single.setOnClickListener( new Button.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// `setBtnListenerOrDisable` below replaces this listener with an equivalent one,
				// or disables the button when no camera activity resolves.
				dispatchTakePictureIntent(ACTION_TAKE_PHOTO_B);
			}
		});
		// 開啟文字輸入
		surveyContent2Btn.setOnClickListener( new Button.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//清除上一次的照片路徑
				if ( SurveyContent2Activity.photoPaths != null )
				{
					// `photoPaths` is a static list shared with `SurveyContent2Activity`; clearing
					// it keeps photos from an earlier entry out of this one.
					SurveyContent2Activity.photoPaths.clear();
				}

				SurveyMapActivity.this.bundleData.putDouble("lat", m_marker.getPosition().latitude);
         		SurveyMapActivity.this.bundleData.putDouble("lng", m_marker.getPosition().longitude);

				// Drops facility and follow-up links left in `bundleData` by an earlier
				// info-window click, so a plain entry is not tied to a marker.
				String [] sKeys = {"facility_id","facility_name","previous_id","previous_name"};

				for(String sKey : sKeys )
				{
					if(SurveyMapActivity.this.bundleData.containsKey(sKey))
					{
						SurveyMapActivity.this.bundleData.remove(sKey);
					}
				}

                Intent intent = new Intent();
                intent.setClass(SurveyMapActivity.this, SurveyContent2Activity.class);
                intent.putExtras(SurveyMapActivity.this.bundleData);
                SurveyMapActivity.this.startActivity(intent);
			}
		});
		// 回到我的位置
		moveToMyLocationBtn.setOnClickListener( new Button.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// Re-enables GPS-driven moves before recentering, so later location updates move
				// the marker again.
				isMove = false;
				// 取得座標並移動至中心
				SurveyMapActivity.this.resetLocationPointOnMap();

			}
		});

		//開啟巡查簽到
		checkCardBtn.setOnClickListener( new Button.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

                Intent intent = new Intent();
                intent.setClass(SurveyMapActivity.this, SurveyCheckInActivity.class);

                // Removes the same marker links as the text-entry button before opening check-in
                // with the marker position.
                String [] sKeys = {"facility_id","facility_name","previous_id","previous_name"};

                for(String sKey : sKeys )
                {
                    if(SurveyMapActivity.this.bundleData.containsKey(sKey))
                    {
                        SurveyMapActivity.this.bundleData.remove(sKey);
                    }
                }
                SurveyMapActivity.this.bundleData.putDouble("lat", m_marker.getPosition().latitude);
                SurveyMapActivity.this.bundleData.putDouble("lng", m_marker.getPosition().longitude);

				intent.putExtras(SurveyMapActivity.this.bundleData);

				SurveyMapActivity.this.startActivity(intent);
			}
		});
        // Runs after the listener above is set, so the camera availability check decides the
        // button's final state.
        SurveyMapActivity.this.setBtnListenerOrDisable(
                SurveyMapActivity.this.photoShotBtn_big_single,
                SurveyMapActivity.this.mTakeBigPicOnClickListener,
                MediaStore.ACTION_IMAGE_CAPTURE);
        //淹水端左右旋轉照片之BUTTON
		LeftBtn.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Rotates the type "3" photo file on disk, then decodes it again so the preview
				// shows the new orientation.
				PhotoProcess.LeftOrientation(
						SurveyMapActivity.this.getParent(),
						SurveyMapActivity.this.TYPE3_mCurrentPhotoPath 
						);
				try
				{
					BitmapFactory.Options bitOpt = new BitmapFactory.Options();
					final Bitmap myBitmap = BitmapFactory.decodeFile(SurveyMapActivity.this.TYPE3_mCurrentPhotoPath, bitOpt);
					shareimg.setImageBitmap(myBitmap);
					shareimg.requestLayout();  //refresh imageView's size
				}
				catch(Exception e)
				{
					
				}
				
			}
		});
		RightBtn.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{	
				PhotoProcess.RightOrientation(
					SurveyMapActivity.this.getParent(),
					SurveyMapActivity.this.TYPE3_mCurrentPhotoPath
				);
				
				BitmapFactory.Options bitOpt = new BitmapFactory.Options();
				final Bitmap myBitmap = BitmapFactory.decodeFile(SurveyMapActivity.this.TYPE3_mCurrentPhotoPath, bitOpt);
				shareimg.setImageBitmap(myBitmap);
				shareimg.requestLayout();  //refresh imageView's size
			}
		});
		ShareBtn.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{	
				/* 產生圖片分享 */
				captureScreen1();
			}
		});
	}
	

	//顯示GPS定位訊號圖示
    private void resetLocationPointOnMap()
	{
        // Refreshes the GPS status display, then recenters on the map's own fix. A null fix still
        // recenters on the stored coordinates.
        this.setGPSStatus();
        if(this.ivMapApi!=null)
		{
            this.resetLocationPointOnMap(this.ivMapApi.map.getMyLocation());
        }
    }

	//Location Listener
	class MyLocationListener implements LocationListener
	{
		//GPS improves as the device moves
		public void onLocationChanged(Location loc)
		{
			// Getting a location while isMove,the marker won't move.
			if(!isMove)
			{
				//GPS定位
				resetLocationPointOnMap(loc);
			}
		}

		/**
		 * Provider and status changes are ignored; only new fixes reach `onLocationChanged`.
		 */
		public void onProviderDisabled(String provider){}

		public void onProviderEnabled(String provider) {}
		public void onStatusChanged(String provider, int status, Bundle extras){}
	}


    //產生定位訊息，並且設定在圖台中心點位置 
    private void resetLocationPointOnMap(Location location) {
        // A non-null fix updates the coordinates, turns the GPS light blue, shows the position,
        // and saves it as strings under `checkLat`/`checkLng` for check-in. A null fix keeps the
        // old coordinates.
        if (location != null) {
      		this.currentLat =  location.getLatitude();
      		this.currentLng = location.getLongitude();
      		this.gpsLightIV.setImageDrawable(this.getResources().getDrawable(R.drawable.blue_light));
            this.gpsStatusTV.setText(("GPS已定位，座標：(" + currentLat + ", " + this.currentLng + ")"));

            Log.i(TAG, "<3>目前位置from map ivMapApi:" + this.currentLat + "_" + this.currentLng);

            /* 儲存座標供巡查打卡使用 */
            SharedPreferencesModal.saveSharedPreferences(this,"checkLat", "" + this.currentLat );
            SharedPreferencesModal.saveSharedPreferences(this,"checkLng", "" + this.currentLng );
        }
        else {
          Log.i(TAG, "location2 is null");
        }
        //將地圖上用來定位經緯度的 Marker 移至目前位置
        if (this.ivMapApi != null) {
            // Zoom 12 matches `init`. The marker is moved to the stored coordinates even when the
            // fix was null.
            ivMapApi.setMapCenter(this.currentLat, this.currentLng, false);
            ivMapApi.zoomTo(12, false);

            this.m_marker.setPosition(new LatLng(this.currentLat, this.currentLng));
        }
    }

    /**
     * Initialized with the instance, so it already exists when `setBtnListener` passes it on.
     */
    Button.OnClickListener mTakeBigPicOnClickListener = new Button.OnClickListener()
    {
        public void onClick(View v)
        {
            dispatchTakePictureIntent(ACTION_TAKE_PHOTO_B);
        }
    };
    
    // 某些手機拍照功能不見
    private void setBtnListenerOrDisable( 
            Button btn, 
            Button.OnClickListener onClickListener,
            String intentName 
            ) {
         //Check to see if the camera works.
        if(isIntentAvailable(this, intentName))
        {
     	   // Listener is attached only if `isIntentAvailable` found an activity for the action;
     	   // otherwise the button is relabelled and made unclickable.
     	   btn.setOnClickListener(onClickListener);
        }
        else
        {
     	   btn.setText("不能拍照");
     	   btn.setClickable(false);
        }
    }
    
    /* 查詢手機裡面是否有相機 */
    
    public static boolean isIntentAvailable(Context context, String action)
    {
        // Lists activities matching `MATCH_DEFAULT_ONLY`; an empty list means the action cannot be
        // started and returns false.
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }    


    private void dispatchTakePictureIntent( int actionCode )
    {

        // For any code other than `ACTION_TAKE_PHOTO_B`, the intent is sent without
        // `EXTRA_OUTPUT`.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        switch( actionCode )
        {
            case ACTION_TAKE_PHOTO_B:
            {
                File f = null;

                try
                {
                    // `setUpPhotoFile` already stores the path; it is set again here from the same
                    // file.
                    f = setUpPhotoFile();
                    if (f != null)
                    {
                        mCurrentPhotoPath = f.getAbsolutePath();
                        // The authority string must match the app's declared `FileProvider`, which
                        // gives the camera a content Uri for the file.
                        Uri uri = FileProvider.getUriForFile(this, "tw.gov.melvaren.pro.fileprovider", f);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        takePictureIntent.putExtra("android.intent.extra.screenOrientation", 160);

                        // Grants read and write on the Uri to every package that can handle the
                        // capture intent, so whichever camera app runs can write the file.
                        List<ResolveInfo> resInfoList=getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION |Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                    }

                }
                catch( IOException e )
                {
                    Log.i( TAG, "dispatchTakePictureIntent:"+e.toString() );
                    // If the file cannot be created, the path is cleared and the camera is not
                    // started.
                    mCurrentPhotoPath = null;
                    return;
                }
                break;
            }
            default:
                break;
        } // switch

        startActivityForResult(takePictureIntent, actionCode);

    }


	private static String get2DigitString(final int a_value)
	{
		// Zero-pads to two digits: 7 gives "07" and 12 gives "12".
		return (a_value > 9)? ""+a_value: "0"+a_value;
	}
	
    /* 建立唯一的檔案名 */
    public static String create_photo_key_name()
	{
		// Builds "year_MM_dd_HH_mm_ss.jpg" from the deprecated `Date` getters: the year gets 1900
		// added and the 0-based month gets 1 added, so month index 2 prints "03". Two calls within
		// the same second return the same name.
		String photoFileName = "";
		Calendar c = Calendar.getInstance();
		photoFileName += c.getTime().getYear()+1900;
		photoFileName += "_";
		photoFileName += get2DigitString(c.getTime().getMonth()+1);
		photoFileName += "_";
		photoFileName += get2DigitString(c.getTime().getDate());
		photoFileName += "_";
		photoFileName += get2DigitString(c.getTime().getHours());
		photoFileName += "_";
		photoFileName += get2DigitString(c.getTime().getMinutes());
		photoFileName += "_";
		photoFileName += get2DigitString(c.getTime().getSeconds());
		photoFileName += JPEG_FILE_SUFFIX; //".jpg"
		return photoFileName;
	}    


    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.i(TAG,"圖台onActivityResult");
		Log.i(TAG,"requestCode="+requestCode);
		Log.i(TAG,"resultCode="+resultCode);    
		switch( requestCode )
		{
			case ACTION_TAKE_PHOTO_B:
			{
				// A cancelled capture leaves only the empty file behind, and it is deleted.
				if(resultCode==RESULT_CANCELED)
				{
					//如果沒拍照，把空白圖檔刪除
					PhotoProcess.delete_pic(mCurrentPhotoPath);
				}
				else
				{
					//如果有拍照，執行以下staff
					// 使用 getExtras()接收從起動activity中的傳入回.
					if(data!=null)
					{
						Log.i(TAG,"data.getData()="+data.getData());
						Bundle extras = data.getExtras();
						if(extras!=null)
						{
							Log.i("拍完之後:", extras.toString());
						}
					}//End of if(data!=null)
					// Resizes and geotags the photo just taken, then opens the camera again for
					// the next shot. Devices whose model name starts with the checked prefix
					// return first and skip that reopening.
					handleBigCameraPhoto();
					Log.i(TAG,"Model="+Build.MODEL);
					//ASUS 機型特別處理，先不要自動啟動拍照功能
                    if ( Build.MODEL.startsWith("ASUS") ) return;

					// 開啟連拍功能
					dispatchTakePictureIntent( ACTION_TAKE_PHOTO_B );
				} // resultCode==RESULT_CANCELED?
			}
			break; // ACTION_TAKE_PHOTO_B

			case ACTION_TAKE_PHOTO_S:
			{
				if(resultCode==RESULT_OK)
				{
					handleSmallCameraPhoto(data);
				}
			}
			break;
		} // switch
	} // onActivityResult

  private void handleSmallCameraPhoto(Intent intent)
	{
	  Bundle extras = intent.getExtras();
	  Bitmap mImageBitmap = (Bitmap) extras.get("data");
	  Log.i(TAG,"handleSmallCameraPhoto:" + mImageBitmap.getWidth() + ", " + mImageBitmap.getHeight());
	}

	//當前圖台位置帶入原圖像的EXIF
	private void handleBigCameraPhoto()
	{
        // A null path is only logged; nothing is resized.
        if (mCurrentPhotoPath == null) {
            Log.i(TAG, "mCurrentPhotoPath is null");        
        }
	  	if (mCurrentPhotoPath != null)
	  	{
			if(ivProjectType.equals("3"))
		  	{
				// Resizes with coordinates given as (lng, lat). Only type "3" keeps the resulting
				// path, and only when the resize returns true, for the share preview.
				Boolean fin = PhotoProcess.resize_pic(
								   SurveyMapActivity.this,
								   mCurrentPhotoPath,
								   new double[]{currentLng,currentLat},
								   getResources().getString(R.string.fi_origin_album_name),
								   getResources().getString(R.string.fi_album_name)
								   );
				if(fin)
				{
					TYPE3_mCurrentPhotoPath = PhotoProcess.getpath();
				}
		  	}
			else
			{
				PhotoProcess.resize_pic(
						SurveyMapActivity.this,
						mCurrentPhotoPath,
						new double[]{currentLng,currentLat},
						getResources().getString(R.string.origin_album_name),
						getResources().getString(R.string.album_name)
						);
			}

      		// After a photo, the bundle takes the marker position so the next screen gets the spot
      		// where it was shot.
      		bundleData.putDouble("lat", m_marker.getPosition().latitude);
      		bundleData.putDouble("lng", m_marker.getPosition().longitude);
	  	}
	}

  private void galleryAddPic()
	{
	    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	    File f = new File(mCurrentPhotoPath);
	    Uri contentUri = Uri.fromFile(f);
        Log.i(TAG,"galleryAddPic>>"+contentUri.getAuthority());
	    mediaScanIntent.setData(contentUri);
	    this.sendBroadcast(mediaScanIntent);
	}

  private File setUpPhotoFile() throws IOException
	{
	    File f = createImageFile();
	    mCurrentPhotoPath = f.getAbsolutePath();
	    Log.i(TAG,"mCurrentPhotoPath : "+mCurrentPhotoPath);
	    return f;
	}

  /**
   * Names the file "IMG_" + yyyyMMdd_HHmmss + "_" + a unique part added by `createTempFile`, with
   * ".jpg" at the end, so captures in the same second do not collide. Needs `filePhotoProcess`
   * from `init`.
   */
  private File createImageFile() throws IOException
	{
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        Log.i(TAG,"timeStamp:"+timeStamp.toString());
        String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
        Log.i(TAG,"imageFileName:"+imageFileName);

        File albumF = filePhotoProcess.getAlbumDir();
        Log.i(TAG,"albumF:"+albumF.toString());
        File imageF = File.createTempFile(
            imageFileName, 
            JPEG_FILE_SUFFIX, 
            albumF
        );
        Log.i(TAG,"imageF:"+imageF.toString());
        return imageF;
    }

	@Override
	public void onInfoWindowClick(Marker marker)
	{
		// Copies the clicked marker's stored values into the bundle for its project type. Clicking
		// the red marker stores nulls, because it has no map entries.
		if ( ivProjectType.equals("1") )
		{
			String id = ivIDMap.get(marker);
    		bundleData.putString("facility_id",id);

    		String n = ivNameMap.get(marker);
    		bundleData.putString("facility_name",n);

    		String ldid = ivLDIDMap.get(marker);
    		bundleData.putString("LDID",ldid);
		}

		if ( ivProjectType.equals("3") )
		{
			String id = ivIDMap.get(marker);
			bundleData.putString("previous_id",id);

			String n = ivNameMap.get(marker);
    		bundleData.putString("previous_name",n);

			String type = ivInspectTypeMap.get(marker);
			bundleData.putString("inDisaster_inspect_type",type);
			String loc = ivLocationMap.get(marker);
			bundleData.putString("location",loc);
		}
		//與前頁相同的資料
		bundleData.putDouble("lat", marker.getPosition().latitude);
		bundleData.putDouble("lng", marker.getPosition().longitude);
		// 開啟輸入說明資料
		Intent intent = new Intent();
		intent.setClass(SurveyMapActivity.this, SurveyContent2Activity.class);
		intent.putExtras(bundleData);
		startActivity(intent);
	}

	@Override
	public View getInfoWindow(Marker marker)
	{
		// Returning null keeps the default info-window frame and fills it from `getInfoContents`.
		return null; 
	}

	@Override
	public View getInfoContents(Marker marker)
	{
		// Inflates the `mapcontent` layout and appends the marker title. Any exception returns
		// null, which falls back to the default contents.
		try
		{
			LayoutInflater Li=getLayoutInflater();
			View v = Li.inflate(R.layout.mapcontent, null);
			v = AddSnippetContain(v,marker.getTitle());
			return v;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	private View AddSnippetContain(View v, String s_name)
	{
		// Adds the whole title, newlines included, as 16sp black text to the layout's
		// `ivSnippetLinearLayout` container.
		TextView tv = new TextView(SurveyMapActivity.this);
		tv.setText(s_name);
		tv.setTextColor(android.graphics.Color.BLACK);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		LinearLayout layout = (LinearLayout)v.findViewById(R.id.ivSnippetLinearLayout);
		layout.addView(tv);
		return v;
	}
}
