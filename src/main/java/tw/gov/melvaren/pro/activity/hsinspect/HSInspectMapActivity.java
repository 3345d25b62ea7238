package tw.gov.melvaren.pro.activity.hsinspect;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.activity.map.PlaceLatLng;
import tw.gov.melvaren.pro.datatype.HSInspectByYearProject;
import tw.gov.melvaren.pro.datatype.HSLocation;

/**
 * Map screen of the yearly hydraulic-structure inspection: a red marker at the current position
 * titled with the project chosen in HSInspectByYearActivity, its longitude and latitude below the
 * map, and a check-in button that hands the position and the extras isIrregular and ProjectIdx on
 * to HSInspectMainActivity.
 */
public class HSInspectMapActivity extends HSInspectMapTemplate {
    /**
     * Tainan is the position until the map reports one.
     */
    private double lat = PlaceLatLng.Tainan.latitude;
    private double lng = PlaceLatLng.Tainan.longitude;
    private Marker m_marker = null;
    private boolean isIrregular = false;
    private String ProjectIdx = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isIrregular = extras.getBoolean("isIrregular");
            ProjectIdx = extras.getString("ProjectIdx");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (m_marker != null) resetLocationPointOnMap();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // The base class builds ivMapApi here, so it must run first. The marker is added only once.
        super.onMapReady(map);
        if (!ivMapApi.checkMapReady() || m_marker != null) return;
        ivMapApi.map.setMyLocationEnabled(true);
        m_marker = ivMapApi.map.addMarker(new MarkerOptions()
                .position(new LatLng(lat, lng))
                .title(HSInspectByYearProject.CURRENT_id_PRJOECT.ProjectName)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
        resetLocationPointOnMap();

        View.OnClickListener locate = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetLocationPointOnMap();
            }
        };
        ivMoveToMyLocationBtn.setOnClickListener(locate);
        ivRefreshBtn.setOnClickListener(locate);
        ivCheckInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HSLocation location = new HSLocation();
                location.latitude = lat;
                location.longitide = lng;
                HSLocation.CURRENT_LOCATION = location;

                Intent intent = new Intent(HSInspectMapActivity.this, HSInspectMainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isIrregular", isIrregular);
                bundle.putString("ProjectIdx", ProjectIdx);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Takes the map's own fix when it has one (the GPS light turns blue), then centres the map and
     * the marker on the position and shows it.
     */
    private void resetLocationPointOnMap() {
        setGPSStatus();
        Location location = ivMapApi.map.getMyLocation();
        if (location != null) {
            lat = location.getLatitude();
            lng = location.getLongitude();
            ivGpsLightIV.setImageDrawable(getResources().getDrawable(R.drawable.blue_light));
            ivGpsStatusTV.setText("GPS已定位完成");
        }
        ivMapApi.setMapCenter(lat, lng, false);
        ivMapApi.zoomTo(12, false);
        m_marker.setPosition(new LatLng(lat, lng));
        ivLonLatTV.setText("經度:" + lng + " 緯度:" + lat);
    }
}
