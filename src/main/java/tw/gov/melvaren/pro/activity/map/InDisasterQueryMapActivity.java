/*
 * Shows records passed in through the intent as markers on a map, and singles out the record whose
 * ID equals the "id" extra. onCreate inflates the layout, wires the back button and asks for the
 * map, and onResume asks again. onMapReady builds the MapApi only on its first call. initApi opens
 * the camera on the device's location, and initData reads the extras, adds one marker per record
 * and adds the matching record last, with its info window open and the camera moved onto it.
 */
package tw.gov.melvaren.pro.activity.map;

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
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.activity.query.InDisaster;

public class InDisasterQueryMapActivity extends FragmentActivity implements OnMapReadyCallback {
    private final static String TAG = InDisasterQueryMapActivity.class.getSimpleName();
    /**
     * Null until the first onMapReady. Once it is set, onMapReady returns early, so the markers
     * are never added twice.
     */
    private MapApi api = null;

    private Button backButton;
    private TextView menuTitle;
    private Button refreshButton;

    private String id;
    private InDisaster[] ivDisasters;

    List<HashMap<String, Object>> list_point = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because initUI and initialMap look up views and the map
        // fragment by id.
        setContentView(R.layout.map_demo);
        initUI();
        initialMap();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map fragment is looked up again on every resume, so onMapReady can run more than
        // once. Only the first run builds the MapApi and adds the markers.
        initialMap();
    }

    private void initialMap() {
        // The cast requires R.id.map to be a SupportMapFragment; if the layout lacks that
        // fragment, frag is null and getMapAsync throws.
        final SupportMapFragment frag = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        frag.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (api != null) {
            return;
        }
        // This activity is passed as both Context and FragmentActivity, and the MapApi constructor
        // ties its location updates to this activity's lifecycle.
        api = new MapApi(googleMap,
                getSupportFragmentManager().findFragmentById(R.id.map).getView(),
                this, this);
        if (api.checkMapReady()) {
            initApi();
            initData();
        } else {
            Log.e(TAG, "→ initialMap  wrong");
        }
    }

    private void initApi() {
        api.initPopupWindow();
        api.map.getUiSettings().setMyLocationButtonEnabled(true);
        // getMyLocation returns null until the my-location layer has a fix, and then the camera
        // opens on the PlaceLatLng.Tainan coordinates instead.
        Location loc = api.map.getMyLocation();
        Double lat = PlaceLatLng.Tainan.latitude;
        Double lon = PlaceLatLng.Tainan.longitude;
        if (loc != null) {
            lat = loc.getLatitude();
            lon = loc.getLongitude();
            Log.i(TAG, "<3>目前位置from map ivMapApi:" + lat + "_" + lon);
        }

        api.setMapCenter(lat, lon, false);
        api.zoomTo(12f, false);
    }

    private void initUI() {
        backButton = (Button) findViewById(R.id.BackBtn);
        menuTitle = (TextView) findViewById(R.id.menuTitle);
        refreshButton = (Button) findViewById(R.id.refreshButtonSelector);
        refreshButton.setVisibility(View.GONE);
        setBackListener(backButton);
    }

    private void setBackListener(Button backButton) {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        //取出資料並設置初始值
        list_point = new ArrayList<>();
        menuTitle.setText("應變巡查結果查詢");

        // The "id" extra is required, since toString throws without it. Its string form is
        // compared with each record's getID().
        id = getIntent().getSerializableExtra("id").toString();

        // Each element is cast on its own, so any element that is not an InDisaster throws
        // ClassCastException.
        Object[] objs = (Object[]) getIntent().getSerializableExtra("disasters");

        ivDisasters = new InDisaster[objs.length];
        for (int i = 0; i < ivDisasters.length; i++) {
            ivDisasters[i] = (InDisaster) objs[i];
        }

        Drawable drawable;
        MarkerOptions center_option = null;
        for (int i = ivDisasters.length - 1; i >= 0; i--) {
            InDisaster disaster = ivDisasters[i];
            LatLng latlng = new LatLng(disaster.getLat(), disaster.getLon());
            // isNeedToTrace wins over depth: a record with depth ID 3 that needs tracing gets
            // water_r. Otherwise a depth ID above 1 gives water_b, and 1 or less gives water_g.
            if (disaster.isNeedToTrace()) {
                drawable = getResources().getDrawable(R.drawable.water_r);
            } else if (disaster.getDepthID() > 1) {
                drawable = getResources().getDrawable(R.drawable.water_b);
            } else {
                drawable = getResources().getDrawable(R.drawable.water_g);
            }

            // The loop runs from the last index down, so a later match overwrites center_option.
            // With duplicate IDs only the lowest-index match is shown, and the other matches are
            // not added at all.
            if (disaster.getID().equals(id)) {
                center_option =
                        new MarkerOptions().position(latlng).title(disaster.getInspectType())
                                .snippet(disaster.toString()).icon(
                                api.produceIconText(InDisasterQueryMapActivity.this,
                                        disaster.getInspectType(), drawable));
            } else {
                api.map.addMarker(new MarkerOptions().position(latlng)
                        .title(disaster.getInspectType())
                        .snippet(disaster.toString())
                        .icon(api.produceIconText(InDisasterQueryMapActivity.this,
                                disaster.getInspectType(), drawable)));
            }
        }

        // With no match, no info window opens and the camera stays where initApi put it.
        if (center_option != null) {
            api.map.addMarker(center_option).showInfoWindow();
            api.setMapCenter(center_option.getPosition().latitude,
                    center_option.getPosition().longitude, false);
            api.zoomTo(12f, false);
        }
    }
}
