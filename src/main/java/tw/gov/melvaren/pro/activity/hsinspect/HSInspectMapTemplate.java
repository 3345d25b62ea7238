/*
 * Hosts a map fragment together with a GPS status light and text. onCreate binds the views and
 * asks for the map asynchronously. onMapReady then wraps the map in MapApi and sets up its popup
 * window when MapApi reports ready. While the activity is resumed, a broadcast receiver listens
 * for location provider changes and redraws the GPS status. The receiver is registered in onResume
 * and unregistered in onPause, so those two calls must stay paired. ivMapRequested is shared by
 * initialMap and onResume and stops a second getMapAsync while the first is still pending.
 */
package tw.gov.melvaren.pro.activity.hsinspect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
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

public class HSInspectMapTemplate extends FragmentActivity implements OnMapReadyCallback{
    private static final String TAG = HSInspectMapTemplate.class.getSimpleName();
    public MapApi ivMapApi =null;
    public TextView ivGpsStatusTV=null;
    public ImageView ivGpsLightIV=null;
    public Button ivMoveToMyLocationBtn =null;
    public Button ivCheckInBtn =null;
    public TextView ivLonLatTV=null;
    public Button ivRefreshBtn=null;
    /**
     * Set by initialMap just before getMapAsync and never cleared, so the map is requested at most
     * once per activity instance, even before onMapReady has created the helper.
     */
    private boolean ivMapRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initUI must run after setContentView because findViewById searches this layout.
        // Otherwise every view field stays null, and setGPSStatus in onResume would fail.
        setContentView(R.layout.hsinspect_map);

        initUI();
        // Only onMapReady assigns the helper, and that callback arrives asynchronously, so a newly
        // created instance takes this branch.
        if(ivMapApi == null){
            Log.i(TAG, "onCreate ivMapApi is null");
            initialMap();
        } else{
            Log.i(TAG, "onCreate ivMapApi is not null");
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_hsinspect_map_template, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the status at once, because provider changes made while paused reached no
        // receiver.
        setGPSStatus();
        Log.i(TAG,"onResume");
        // onCreate's map request may not have completed yet, so the helper can still be null here,
        // and the map is requested only if no request is already pending.
        if(ivMapApi == null && !ivMapRequested){
            Log.i(TAG, "onResume ivMapApi is null");
            initialMap();
        } else{
            Log.i(TAG, "onResume ivMapApi is not null");
        }

        //註冊廣播接收者 側聽GPS狀態
        IntentFilter intentFilter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
        // Registered on every resume; the unregister in onPause keeps each registration matched by
        // exactly one removal.
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //取消广播接收者
        unregisterReceiver(receiver);
    }

    private void initialMap(){
        // The cast assumes the view with id map in hsinspect_map is a SupportMapFragment.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // Marked before the request so that onResume, which follows onCreate, skips a duplicate
        // request while the callback is pending.
        ivMapRequested = true;
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // The activity is passed for two of MapApi's parameters, along with the map and the
        // fragment's root view.
        ivMapApi = new MapApi(map,getSupportFragmentManager().findFragmentById(R.id.map).getView(),this,this);
        // When checkMapReady fails, only an error is logged. The helper stays assigned, so
        // onResume will not request the map again.
        if(ivMapApi.checkMapReady()){
            initApi();
        }else{
            Log.e(TAG, "→ initialMap  wrong");
        }
    }

    private void initApi(){
        ivMapApi.initPopupWindow();
    }

    private void initUI(){
        ivGpsStatusTV = (TextView) findViewById(R.id.gpsStatusTV);
        ivGpsLightIV = (ImageView) findViewById(R.id.gpsLightIV);

        ivMoveToMyLocationBtn = (Button) findViewById(R.id.moveToMyLocationBtn);
        ivCheckInBtn = (Button) findViewById(R.id.ivCheckInBtn);
        // The button gets a quarter of the width value from Screen.getBox, truncated to an int in
        // pixels; for example, 1080 gives 270.
        ivCheckInBtn.setWidth((int) (Integer.valueOf((Integer) Screen.getBox(this).get("width")) * 0.25));
        ivLonLatTV = (TextView) findViewById(R.id.lonLatTV);
        ivRefreshBtn = (Button) findViewById(R.id.refreshBtn);
    }

    /**
     * 設定gps顯示狀態
     */
    protected void setGPSStatus(){
        // Only the GPS provider is checked, not network location, so a device with GPS off shows
        // the red state even if other location sources are on.
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            ivGpsLightIV.setImageDrawable( getResources().getDrawable( R.drawable.green_light) );
            ivGpsStatusTV.setText("GPS已開啟尚未定位");

        } else {
            // please turn on location service
            ivGpsLightIV.setImageDrawable( getResources().getDrawable( R.drawable.red_light));
            ivGpsStatusTV.setText("GPS未開啟");
        }
    }

    //為了感測Gps的問題寫的廣播
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent ){
            // The intent is ignored and the state is read again from LocationManager, because the
            // broadcast fires for a change to any provider.
            setGPSStatus();
        }
    };
}
