/*
 * Shows a map screen with a GPS status light and text. The layout's map fragment is asked once for
 * its map, which is wrapped in a MapApi whose popup window is set up only when it reports ready.
 * The GPS indicator is refreshed on every resume, and on every provider-change broadcast while the
 * activity is in the foreground, through a receiver registered in onResume and removed in onPause.
 */
package tw.gov.melvaren.pro.activity.sanpody;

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

public class SanPoDyRecordMapTemplate extends FragmentActivity implements
        OnMapReadyCallback {
    private static final String TAG = SanPoDyRecordMapTemplate.class
            .getSimpleName();
    public MapApi ivMapApi = null;
    public TextView ivGpsStatusTV = null;
    public ImageView ivGpsLightIV = null;
    public Button ivMoveToMyLocationBtn = null;
    /**
     * Set once initialMap has asked the fragment for its map and never cleared, so the map request
     * is made at most once per activity instance.
     */
    private boolean ivMapRequested = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sanpodyrecord_map);

        initUI();

        // ivMapApi stays null until onMapReady runs, so onResume may call initialMap again before
        // the first callback arrives; initialMap keeps only one getMapAsync pending.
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

        IntentFilter filter = new IntentFilter(
                LocationManager.PROVIDERS_CHANGED_ACTION);
        // Registered here and unregistered in onPause so the two calls stay paired; moving either
        // one alone makes unregisterReceiver throw for a receiver that is not registered.
        registerReceiver(receiver, filter);

    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setGPSStatus();
        }
    };

    private void initialMap() {
        if (ivMapRequested) {
            return;
        }
        ivMapRequested = true;
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        // getMapAsync delivers the map to onMapReady on the main thread.
        mapFragment.getMapAsync(this);

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // The map, the fragment's view and this activity (passed twice) go to MapApi; initApi runs
        // only if checkMapReady returns true, otherwise only an error is logged.
        ivMapApi = new MapApi(googleMap, getSupportFragmentManager()
                .findFragmentById(R.id.map).getView(), this, this);

        if (ivMapApi.checkMapReady() == true) {
            initApi();
        } else {
            Log.e(TAG, "\u2192 initialMap  wrong");
        }
    }

    private void initApi() {
        ivMapApi.initPopupWindow();
    }

    private void initUI() {

        ivGpsStatusTV = (TextView) findViewById(R.id.gpsStatusTV);
        ivGpsLightIV = (ImageView) findViewById(R.id.gpsLightIV);
        ivMoveToMyLocationBtn = (Button) findViewById(R.id.moveToMyLocationBtn);

    }

    /**
     * Reads whether the GPS provider is enabled and shows either a green light with text saying
     * GPS is on but not yet located, or a red light with text saying GPS is off. It needs initUI
     * to have run first because it writes to the views found there.
     */
    protected void setGPSStatus() {

        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        boolean statusOfGPS = manager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (statusOfGPS == true) {
            ivGpsLightIV.setImageDrawable(getResources().getDrawable(
                    R.drawable.green_light));
            ivGpsStatusTV.setText("GPS已開啟尚未定位");
        } else if (statusOfGPS == false) {
            ivGpsLightIV.setImageDrawable(getResources().getDrawable(
                    R.drawable.red_light));
            ivGpsStatusTV.setText("GPS未開啟");
        }
    }
}
