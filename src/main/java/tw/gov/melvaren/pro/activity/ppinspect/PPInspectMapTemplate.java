/*
 * Base screen for the inspection map. It inflates the layout, looks up the status views and
 * buttons, and requests the map fragment asynchronously. When the map arrives it is wrapped in
 * ivMapApi. It also shows whether the GPS provider is enabled and refreshes that whenever
 * providers change while the screen is resumed. Subclasses override onMapReady and must call it
 * first so ivMapApi exists.
 */
package tw.gov.melvaren.pro.activity.ppinspect;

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
import tw.gov.melvaren.pro.datatype.PPInspectProject;
import tw.gov.melvaren.pro.util.Screen;

public class PPInspectMapTemplate extends FragmentActivity implements
        OnMapReadyCallback {
    private static final String TAG = PPInspectMapTemplate.class
            .getSimpleName();

    /**
     * Stays null until onMapReady, so subclass code must check it before use.
     */
    public MapApi ivMapApi = null;
    public TextView ivGpsStatusTV = null;
    public ImageView ivGpsLightIV = null;
    public Button ivPhotoShotBtn = null;
    public Button ivInspectBtn = null;
    public Button ivMoveToMyLocationBtn = null;
    public Button ivCheckInBtn = null;
    /**
     * Guards against a second getMapAsync: onCreate and onResume both call initialMap while
     * ivMapApi is still null.
     */
    private boolean ivMapRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ppinspect_map);
        initUI();

        // setup the map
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

        IntentFilter filter = new IntentFilter("android.location.PROVIDERS_CHANGED");
        // Registered on every resume and unregistered in onPause, so broadcasts are received only
        // while the screen is in the foreground.
        registerReceiver(receiver, filter);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setGPSStatus();
        }
    };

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
        // setup the map
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // The wrapper is built from the map, the fragment's view and this activity.
        ivMapApi = new MapApi(map, getSupportFragmentManager()
                .findFragmentById(R.id.map).getView(), this, this);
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
        // Each of the three main buttons gets a quarter of the screen width; a 1080-pixel-wide
        // screen gives 270.
        ivPhotoShotBtn.setWidth((int) (Screen.getBox(this)
                .get("width") * 0.25));
        ivInspectBtn = (Button) findViewById(R.id.ivInspectBtn);
        ivInspectBtn.setWidth((int) (Screen.getBox(this)
                .get("width") * 0.25));
        ivMoveToMyLocationBtn = (Button) findViewById(R.id.moveToMyLocationBtn);

        ivCheckInBtn = (Button) findViewById(R.id.ivCheckInBtn);
        ivCheckInBtn.setWidth((int) (Screen.getBox(this)
                .get("width") * 0.25));

        // The inspect button label depends on the current project. A non-null districtID selects
        // one label. Otherwise an opType of "督導" selects that label. In any other case the
        // layout's text stays.
        if (PPInspectProject.CURRENT_PP_PRJOECT != null) {
            if (PPInspectProject.CURRENT_PP_PRJOECT.districtID != null) {
                ivInspectBtn.setText("維護操作");
            } else {
                if (PPInspectProject.CURRENT_PP_PRJOECT.opType.equals("督導")) {
                    ivInspectBtn.setText("督導");
                }
            }
        }
    }

    protected void setGPSStatus() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Green means the GPS provider is on but has no fix yet, and red means it is off. The
        // subclass turns the light blue once a fix arrives.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            ivGpsLightIV.setImageDrawable(getResources().getDrawable(
                    R.drawable.green_light));
            ivGpsStatusTV.setText("GPS已開啟尚未定位");
        } else {
            ivGpsLightIV.setImageDrawable(getResources().getDrawable(
                    R.drawable.red_light));
            ivGpsStatusTV.setText("GPS未開啟");
        }
    }
}
