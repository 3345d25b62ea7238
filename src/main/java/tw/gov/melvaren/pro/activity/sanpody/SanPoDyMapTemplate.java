/*
 * Shows a map screen with a GPS indicator and action buttons sized from the screen width. onCreate
 * lays out the views and asks the map fragment for its map. onResume refreshes the GPS light,
 * repeats the map request while no MapApi exists, and registers a receiver for location-provider
 * changes that onPause removes again. When the map arrives, onMapReady wraps it in a single MapApi
 * and sets up its popup window once that wrapper reports it is ready. The GPS views are looked up
 * in initUI, so they exist before onResume or the receiver first update them.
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
import tw.gov.melvaren.pro.datatype.SanPoDyProject;
import tw.gov.melvaren.pro.util.Screen;

public class SanPoDyMapTemplate extends FragmentActivity implements OnMapReadyCallback{
	private static final String TAG = "SanPoDyMapTemplate";
    /**
     * Stays null until the first onMapReady. onCreate, onResume and onMapReady each test it to
     * decide whether a map request or a new wrapper is still needed.
     */
    public MapApi ivMapApi = null;
    public TextView ivGpsStatusTV = null;
    public ImageView ivGpsLightIV = null;
    public Button ivPhotoShotBtn = null;
    public Button ivInspectBtn = null;
    public Button ivMoveToMyLocationBtn = null;
    public Button ivCheckInBtn = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.sanpodyinspect_map);

        /***** Initial UI View *****/
        initUI();

        /***** Initial UI Event *****/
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

        // If the map callback has not arrived yet, getMapAsync is requested again. onMapReady
        // ignores any callback after the first, so only one MapApi is built.
        if (ivMapApi == null) {
            Log.i(TAG, "onResume ivMapApi is null");
            initialMap();
        } else {
            Log.i(TAG, "onResume ivMapApi is not null");
        }
        IntentFilter filter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
        // Registered on every resume and removed in onPause, so each registration is paired with
        // one removal. Unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        registerReceiver(receiver, filter);
	}

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }
    
    /**
     * Re-reads the provider state whenever the system broadcasts a location-provider change, so
     * the light follows the user toggling GPS while the screen is visible.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
    		setGPSStatus();
		}
	};
    
    /**
     * 建立地圖
     */
    private void initialMap() {
		SupportMapFragment mapFragment =
		    (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);
	}      

	//取得map物件
    @Override
	public void onMapReady(GoogleMap map) {
    	if (ivMapApi != null) return;
    	ivMapApi = new MapApi(map,getSupportFragmentManager().findFragmentById(R.id.map).getView(), this, this);
    	// If the wrapper reports it is not ready, only an error is logged and the popup window is
    	// not set up. ivMapApi stays set, so later resumes make no new map request.
    	if(ivMapApi.checkMapReady()){
        	initApi();
    	}else{
    		Log.e(TAG, "→ initialMap  wrong");
    	}
	}
    
    /**
     * 初始化Map的Api
     */
    private void initApi(){
    	//設定popup window
        ivMapApi.initPopupWindow();
    }
    
    /**
     * 初始化UI
     */
    private void initUI() {
        ivGpsStatusTV = (TextView) findViewById(R.id.gpsStatusTV);
        ivGpsLightIV = (ImageView) findViewById(R.id.gpsLightIV);
        
        // 拍照按鈕
        ivPhotoShotBtn = (Button) findViewById(R.id.ivPhotoShotBtn);
        // Each of the three action buttons takes a quarter of the width from Screen.getBox. For
        // example, a width of 1080 gives (int)(1080 * 0.25) = 270.
        ivPhotoShotBtn.setWidth((int) (Integer.valueOf((Integer) Screen.getBox(this).get("width")) * 0.25));
        
        // 巡查按鈕
        ivInspectBtn = (Button) findViewById(R.id.ivInspectBtn);
        ivInspectBtn.setWidth((int) (Integer.valueOf((Integer) Screen.getBox(this).get("width")) * 0.25));
        ivMoveToMyLocationBtn = (Button) findViewById(R.id.moveToMyLocationBtn);

        // 簽到按鈕
        ivCheckInBtn = (Button) findViewById(R.id.ivCheckInBtn);
        ivCheckInBtn.setWidth((int) (Integer.valueOf((Integer) Screen.getBox(this).get("width")) * 0.25));
        
        // SanPoDyProject.CURRENT_PP_PRJOECT must already be set when this screen is created. With
        // no districtID, the label changes only when opType matches exactly. Any districtID gives
        // the other label, whatever opType is.
        if(SanPoDyProject.CURRENT_PP_PRJOECT.districtID == null){
        	if(SanPoDyProject.CURRENT_PP_PRJOECT.opType.equals("督導")){
        		ivInspectBtn.setText("督導");
        	}
        }else {
        	ivInspectBtn.setText("維護操作");
        }
        
    }
    
    /**
     * 更新GPS狀態
     */
    protected void setGPSStatus() {
        // GPS狀態
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked. The green state is shown without any position fix
        // having been read.
        boolean isGPSOpen = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!isGPSOpen) {
            // GPS狀態圖與文字
            ivGpsLightIV.setImageDrawable(getResources().getDrawable(R.drawable.red_light));
            ivGpsStatusTV.setText("GPS未開啟");
        } else {
            // GPS狀態圖與文字
            ivGpsLightIV.setImageDrawable(getResources().getDrawable(R.drawable.green_light));
            ivGpsStatusTV.setText("GPS已開啟尚未定位");
        }
    }
}
