/*
 * Base map screen: inflates the layout, finds the GPS indicator and buttons, requests the
 * fragment's GoogleMap, and once it arrives wraps it in ivMapApi for subclasses. While resumed it
 * listens for location-provider changes and repaints the GPS light and status text. The receiver
 * registered in onResume is unregistered in onPause, so the two must stay paired. Subclasses
 * extend onMapReady and use the public view fields and ivMapApi.
 */
package tw.gov.melvaren.pro.activity.rcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.activity.map.MapApi;
import tw.gov.melvaren.pro.util.Screen;

public class RCMInspectMapTemplate extends FragmentActivity implements OnMapReadyCallback {
	private static final String TAG = RCMInspectMapTemplate.class.getSimpleName();
	public MapApi ivMapApi = null;
	/**
	 * Set on the first map request and never cleared, so initialMap calls getMapAsync at most once
	 * per activity instance.
	 */
	private boolean ivMapRequested = false;
	public TextView ivGpsStatusTV = null;
	public ImageView ivGpsLightIV = null;
	public Button ivPhotoShotBtn = null;
	public Button ivInspectBtn = null;
	public Button ivMoveToMyLocationBtn = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rcm_inspect_map);
		initUI();
		// The map is requested in onCreate and again in onResume while ivMapApi is still null, but
		// initialMap keeps only one getMapAsync pending before the first callback.
		if (ivMapApi == null) {
			Log.i(TAG, "onCreate ivMapApi is null");
			initialMap();
		} else {
			Log.i(TAG, "onCreate ivMapApi is not null");
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		setGPSStatus();
		Log.i(TAG, "onResume");
		if (ivMapApi == null) {
			Log.i(TAG, "onResume ivMapApi is null");
			initialMap();
		} else {
			Log.i(TAG, "onResume ivMapApi is not null");
		}

		IntentFilter intentFilter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
		registerReceiver(receiver, intentFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}

	private void initialMap() {
		if (ivMapRequested) {
			return;
		}
		ivMapRequested = true;
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap map) {
		// ivMapApi is assigned before checkMapReady runs, so subclasses see a non-null ivMapApi
		// even when the check fails and initApi is skipped.
		ivMapApi = new MapApi(map, getSupportFragmentManager().findFragmentById(R.id.map).getView(), this, this);
		if (ivMapApi.checkMapReady()) {
			initApi();
		} else {
			Log.e(TAG, "→ initialMap  wrong");
		}
	}

	private void initApi() {
		ivMapApi.initPopupWindow();
	}

	private void initUI() {
		ivGpsStatusTV = (TextView) findViewById(R.id.gpsStatusTV);
		ivGpsLightIV = (ImageView) findViewById(R.id.gpsLightIV);
		ivPhotoShotBtn = (Button) findViewById(R.id.ivPhotoShotBtn);
		// The photo and inspect buttons each take 30% of the screen width, e.g. 324 px on a
		// 1080-px screen.
		ivPhotoShotBtn.setWidth((int) (Screen.getBox(this).get("width").intValue() * 0.3));
		ivInspectBtn = (Button) findViewById(R.id.ivInspectBtn);
		ivInspectBtn.setWidth((int) (Screen.getBox(this).get("width").intValue() * 0.3));
		ivMoveToMyLocationBtn = (Button) findViewById(R.id.moveToMyLocationBtn);
	}

	/**
	 * Shows green with "GPS on, not yet located" when the GPS provider is enabled, and red with
	 * "GPS off" otherwise. It does not reflect whether a fix exists; the subclass marks that with
	 * a blue light.
	 */
	protected void setGPSStatus() {
		LocationManager locMan = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		String statusStr = null;
		// gps
		boolean gpsProv = locMan.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (gpsProv) {
			ivGpsLightIV.setImageDrawable(getResources().getDrawable(R.drawable.green_light));

			statusStr = "GPS已開啟尚未定位";
		} else {
			ivGpsLightIV.setImageDrawable(getResources().getDrawable(R.drawable.red_light));
			statusStr = "GPS未開啟";
		}

		ivGpsStatusTV.setText(statusStr);
	}

	/**
	 * Repaints the GPS status each time the set of enabled providers changes while the activity is
	 * resumed.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			setGPSStatus();
		}
	};
}
