/*
 * Map screen built on SanPoDyRecordMapTemplate. Once the map is ready, init takes the last known
 * GPS or network location, or the Kaohsiung default if there is none. It publishes that position
 * in the static SanPoDyLocation.CURRENT_LOCATION, centers the map at zoom 12, and draws a red
 * marker there. If the intent carries case coordinates, it also draws a labeled flag. getLocation
 * registers MyLocationListener, whose updates move the red marker and the GPS status views;
 * onPause removes the updates and onResume adds them again once the marker exists.
 */
package tw.gov.melvaren.pro.activity.sanpody;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.activity.map.PlaceLatLng;
import tw.gov.melvaren.pro.datatype.SanPoDyLocation;

/**
 * 繼承SanPoDyRecordMapTemplate，放置下列Activity的具體功能實作。
 */
public class SanPoDyRecordMapActivity extends SanPoDyRecordMapTemplate {

	private static final String TAG = SanPoDyRecordMapActivity.class.getSimpleName();
	/**
	 * These defaults are used until a location fix is available.
	 */
	private double lat = PlaceLatLng.Kaohsiung.latitude;		// 緯度
	private double lng = PlaceLatLng.Kaohsiung.longitude;	// 經度
	/**
	 * Stays null until init has drawn the marker, so it also works as the "already initialized"
	 * flag in onMapReady and onResume.
	 */
	private Marker m_marker = null;
	/**
	 * While true, location updates no longer move the marker.
	 */
	private boolean isMove = false;
	private LocationManager locMan = null;
	/**
	 * One listener instance is kept so that removeUpdates cancels exactly what
	 * requestLocationUpdates registered.
	 */
	private final MyLocationListener locationListener = new MyLocationListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "圖台onCreate");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG, "圖台onStart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "圖台onResume");
		// Registers the updates again that onPause removed; the returned location is ignored here.
		if (m_marker != null) getLocation();
	}

	@Override
	protected void onPause() {
		if (locMan != null) locMan.removeUpdates(locationListener);
		super.onPause();
	}

	@Override
	public void onMapReady(GoogleMap map) {
		super.onMapReady(map);
		// The template asks for the map again in onResume while the first answer is on its way,
		// so the markers are set up once.
		if (m_marker == null) init();
	}

	/**
	 * 畫面初始化
	 */
	private void init() {
		// getLocation also starts location updates as a side effect.
		Location loc = getLocation();
		if (loc != null) {
			lat = loc.getLatitude();
			lng = loc.getLongitude();
			Log.i(TAG, "目前位置:" + lat + "," + lng);
		}

		// 紀錄目前位置，暫存於SanPoDyLocation.CURRENT_LOCATION，方便其他Activitys使用
		SanPoDyLocation sanPoDyLocation = new SanPoDyLocation();
		sanPoDyLocation.longitide = lng;
		sanPoDyLocation.latitude = lat;
		SanPoDyLocation.CURRENT_LOCATION = sanPoDyLocation;

		Bundle bundle = this.getIntent().getExtras();

		// 檢查圖台是否就緒
		if (ivMapApi.checkMapReady()) {
			ivMapApi.setMapCenter(lat, lng, false);
			ivMapApi.zoomTo(12f, false);

			setBtnListener();
			setMarker();
			setFlag(bundle);//設置標籤
		}
	}

	private void setMarker() {
		// 畫Marker
		m_marker = ivMapApi.map
				.addMarker(new MarkerOptions()
						.position(new LatLng(lat, lng))
						.icon(BitmapDescriptorFactory
								.defaultMarker(BitmapDescriptorFactory.HUE_RED))
						.draggable(false));
	}

	/**
	 * 將某經緯度區域設置標籤
	 * 
	 * @param bundle
	 */
	private void setFlag(Bundle bundle) {

		if (bundle != null) {
			String caseType = bundle.getString("caseType");
			String caseName = bundle.getString("caseNAME");
			String caseSN = bundle.getString("caseSN");
			String caseLon = bundle.getString("caseLON");
			String caseLat = bundle.getString("caseLAT");

			// Both extras must be present, because equals on null throws. For example, LON
			// "120.31" and LAT "22.62" put a flag at LatLng(22.62, 120.31) labeled "(120.31,
			// 22.62)"; LatLng takes latitude first.
			if (!caseLon.equals("null") && !caseLat.equals("null")) {
				Double targetLon = Double.parseDouble(caseLon);
				Double targetLat = Double.parseDouble(caseLat);
				Drawable icon = getResources().getDrawable(
						R.drawable.flag_sanpody_64);
				ivMapApi.map.addMarker(new MarkerOptions()
						.position(new LatLng(targetLat, targetLon))
						.title("案件:" + caseSN)
						.icon(ivMapApi.produceIconText(SanPoDyRecordMapActivity.this, "("+caseLon+", "+caseLat+")", icon)));
			}
		}

	}

	
	/**
	 * 取得目前位置
	 * 
	 * @return Location
	 */
	private Location getLocation() {
		Location loc = null;	// location of GPS
		Location loc1 = null;	// location of Network

		if (null == locMan)
			locMan = (LocationManager) SanPoDyRecordMapActivity.this.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

		try {
			// Removing the listener first prevents a duplicate registration when this method runs
			// again.
			locMan.removeUpdates(locationListener);

			if (locMan.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				// Updates arrive at most every 10000 ms, with no minimum distance.
				locMan.requestLocationUpdates(LocationManager.GPS_PROVIDER,
						10000, 0, locationListener);
				loc = locMan
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			} else {
				loc = null;
			}

			if (locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				locMan.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
						10000, 0, locationListener);
				loc1 = locMan
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			} else {
				loc1 = null;
			}
		} catch (IllegalArgumentException e) {
			Log.i("error", e.toString());
		}

		if(loc == null && loc1 == null) return null;

		// The GPS fix is preferred over the network fix, even if it is older.
		return loc != null ? loc : loc1;
	}

	/**
	 * 設定按鈕事件
	 */
	private void setBtnListener() {
		ivMoveToMyLocationBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				resetLocationPointOnMap();
			}
		});
	}

	/**
	 * 重設地圖上的定位點
	 */
	private void resetLocationPointOnMap() {
		//更新GPS狀態
		setGPSStatus();
		Location loc = getLocation();
		resetLocationPointOnMap(loc);
	}

	/**
	 * 重設地圖上的定位點
	 * 
	 * @param loc
	 */
	private void resetLocationPointOnMap(Location loc) {
		// This step relies on setMarker having already assigned m_marker; a null location only
		// logs and leaves the marker where it is.
		if (null != loc && ivMapApi != null) {
			lat = loc.getLatitude();
			lng = loc.getLongitude();
			//提示現在GPS定位已完成
		    ivGpsLightIV.setImageDrawable(getResources().getDrawable(R.drawable.blue_light));
			ivGpsStatusTV.setText("GPS已定位完成");
			m_marker.setPosition(new LatLng(lat, lng));
		} else {
			Log.i(TAG, "There is no location data.");
		}
	}

	class MyLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location loc) {
			if (!isMove) {
				resetLocationPointOnMap(loc);
			}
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

}
