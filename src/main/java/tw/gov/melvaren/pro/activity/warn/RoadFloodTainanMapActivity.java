/*
 * Shows the stations picked on the list screen as markers on a Google map, using state kept static
 * on RoadFloodWarn. stTitle fills the header, stRFWList gives the markers, and stStationName picks
 * the marker whose info window opens and on which the map is centred. Map setup is asynchronous:
 * onCreate only requests the map, and markers are added in onMapReady once MapApi reports the map
 * ready.
 */
package tw.gov.melvaren.pro.activity.warn;

import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.activity.map.MapApi;
import tw.gov.melvaren.pro.activity.map.PlaceLatLng;
import tw.gov.melvaren.pro.datatype.RoadFloodWarn;

/**
 * 台南市淹水警戒
 * 
 * */
public class RoadFloodTainanMapActivity extends FragmentActivity implements OnMapReadyCallback {
	private final static String TAG = RoadFloodTainanMapActivity.class.getSimpleName();
	private Button backButton,refreshButton;	
	private TextView menuTitle;
	//Google Map
	private MapApi ivMapAPI = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_demo);
		initUI();
		initialMap();
	}
	
	private void initUI(){
		backButton = (Button) findViewById(R.id.BackBtn);	
		menuTitle = (TextView) findViewById(R.id.menuTitle);
		menuTitle.setText(RoadFloodWarn.stTitle);	
		refreshButton = (Button) findViewById(R.id.refreshButtonSelector);
		// Hidden because this screen downloads nothing; it only shows the list already held in
		// RoadFloodWarn.
		refreshButton.setVisibility(View.GONE);
		setBackListener(backButton);
	}	
	
	private void setBackListener(Button button){	
		button.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});	
	}
	
	protected void onResume() {
		super.onResume();
	}					
	
	
	private void initialMap(){
		SupportMapFragment mf = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		mf.getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap map) {
		// MapApi wraps the map together with the map fragment's view and this activity.
		ivMapAPI = new MapApi(map,getSupportFragmentManager().findFragmentById(R.id.map).getView(), RoadFloodTainanMapActivity.this, this);
        if(ivMapAPI.checkMapReady()){
        	initApi();
        	showData();
        }else
        	Log.e(TAG, "→ initialMap  wrong");
	}
	
	private void initApi(){
		ivMapAPI.initPopupWindow();	
		ivMapAPI.map.getUiSettings().setMyLocationButtonEnabled(true);	
		// getMyLocation returns null without a location fix, in which case the map stays centred
		// on PlaceLatLng.Tainan.
		Location myLocation = ivMapAPI.map.getMyLocation();
		Double myLatitude = PlaceLatLng.Tainan.latitude;
		Double myLongitude = PlaceLatLng.Tainan.longitude;
		if(myLocation!=null){                        
			myLatitude = myLocation.getLatitude();
			myLongitude = myLocation.getLongitude();     
			Log.e(TAG,"<3>目前位置from map ivMapApi:"+myLatitude+"_"+myLongitude);
		}
		
		// Moves without animation. Zoom 12 is used here and again when a station is selected.
		ivMapAPI.setMapCenter(myLatitude, myLongitude, false);
		ivMapAPI.zoomTo(12f, false);
	}
	
	private void showData(){
		for(int i=0;i<RoadFloodWarn.stRFWList.size();i+=1){
			RoadFloodWarn rfw = RoadFloodWarn.stRFWList.get(i);
			
			Drawable markerDrawable;
			// Red marks a station in "警戒中" and green marks all others, the same split the list
			// screen uses to order them.
			if(rfw.WarnStatus.equals("警戒中"))
				markerDrawable = this.getResources().getDrawable(R.drawable.road_flood_red_map_icon);
			else
				markerDrawable = this.getResources().getDrawable(R.drawable.road_flood_green_map_icon);	
			
			// The info window lines are data time, warning value, water depth and retreat time.
			// Retreat time is empty when the feed had none.
			String snippet = "資料時間:"+rfw.InfoTime+"\n警戒值:"+rfw.WarningLevel+"\n水深:"+rfw.WaterInner+"\n退水時間:"+rfw.RetreatTime;
			LatLng latlng = new LatLng(rfw.lat,rfw.lon);
			Marker marker = ivMapAPI.map.addMarker(new MarkerOptions().position(latlng).title(rfw.StationName).snippet(snippet).icon(ivMapAPI.produceIconText(this,"", markerDrawable)));
			
			// A name match opens that marker's window and recentres the map there, overriding the
			// centre set in initApi. If several stations share the name, the last one decides the
			// centre.
			if(rfw.StationName.equals(RoadFloodWarn.stStationName)){
				marker.showInfoWindow();
				
				ivMapAPI.setMapCenter(latlng.latitude, latlng.longitude, false);
				ivMapAPI.zoomTo(12f, false);
				
			}
			
		}
	}
}
