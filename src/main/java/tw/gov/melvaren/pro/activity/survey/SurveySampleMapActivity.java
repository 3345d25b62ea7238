/*
 * Shows one point on a Google map, taken from the "lat" and "lng" string extras. onCreate parses
 * them and asks the map fragment for its map. onMapReady wraps the map in MapApi and, if it is
 * ready, setInfo sets the title, centers and zooms the map, and places one marker. m_marker also
 * serves as a done flag, so later map callbacks skip the setup.
 */
package tw.gov.melvaren.pro.activity.survey;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.activity.map.MapApi;

public class SurveySampleMapActivity extends FragmentActivity implements OnMapReadyCallback{
	private static final String TAG ="SurveySampleMapActivity";
	public Context mCtx;
	public MapApi api=null;
	private Double lat;
	private Double lng;
	private Marker m_marker=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		this.mCtx=this;
		setContentView(R.layout.survey_sample_map);	
		init();
		initialMap();
	}
	private void init(){
    	Bundle bundle=this.getIntent().getExtras();
    	// Requires non-null extras with numeric "lat" and "lng" strings; Double.valueOf throws on
    	// a missing or non-numeric value.
    	lat=Double.valueOf(bundle.getString("lat"));
    	lng=Double.valueOf(bundle.getString("lng"));
		Log.e(TAG,"currentLat="+lat);
		Log.e(TAG,"currentLng="+lng);
    	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// getMapAsync is also called from onCreate. Once the marker is placed, onMapReady builds
		// no new MapApi and adds no other marker.
		initialMap();
	}
	
	private void initialMap()
	{	
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
	}
	
	@Override
	public void onMapReady(final GoogleMap map) {
		if(m_marker!=null){
			return;
		}
		// A new MapApi is built only on the first ready callback, because the early return stops
		// any later one.
		api=new MapApi(map, getSupportFragmentManager().findFragmentById(R.id.map).getView(), mCtx, this);
		if(api.checkMapReady()){
			setInfo();
		}else{
			Log.e(TAG,"→ initialMap  wrong");
		}
	}
	
	private void setInfo(){
		((TextView)findViewById(R.id.title)).setText("座標("+lat+","+lng+")");
		api.setMapCenter(lat, lng, false);
		Bundle sample_bundle=this.getIntent().getExtras();
		// Type "保全戶" zooms to 18, any other type keeps the current zoom, and no type zooms to 12.
		if(sample_bundle.containsKey("type")){
			if(sample_bundle.getString("type").equals("保全戶")){
				api.zoomTo(18);
			}
		}else{
			api.zoomTo(12);
		}
		
		// With a "name" extra the marker uses an icon drawn with that name and opens its info
		// window; otherwise it is a default red marker.
		if(sample_bundle.containsKey("name")){
			Drawable d = getResources().getDrawable(R.drawable.under_privileged_map_icon);
			m_marker=api.map.addMarker(new MarkerOptions().position(new LatLng(lat,lng))
										.title(sample_bundle.getString("name"))
										.icon(api.produceIconText(this, sample_bundle.getString("name"), d)));
						m_marker.showInfoWindow();
		}else{
			m_marker=api.map.addMarker(new MarkerOptions().position(new LatLng(lat,lng))
					.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
					);
		}

	}
}
