/*
 * Station map opened from a warning list. onCreate reads the extras, hides refresh, wires Back to
 * finish and asks the map fragment for its map. onMapReady builds MapApi, centres on Tainan at
 * zoom 12 and starts LoadingDataAsyncTask. Its background getData fills stationLatLng and snippet
 * from the feed, and onPostExecute then adds the marker and moves to it at zoom 14. A null
 * stationLatLng means no station matched or the fetch failed, and only a toast is shown.
 */
package tw.gov.melvaren.pro.activity.map;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.data.JSONModal;

/**
 * Map of one warned water level station. The extras name the station (name, st_no), its warning
 * level, the kind of warning ("warn_basin" for a river station, "warn_drain" for a regional
 * drainage station) and the title. The station's position is looked up in the water summary feed,
 * in WraWaterInfos or TainanWaterInfos by kind, by StationID equal to st_no, and its marker shows
 * the level, time and water level in MapApi's info window.
 */
public class NewMapV2Activity extends FragmentActivity implements OnMapReadyCallback {
    private static final String TAG = NewMapV2Activity.class.getSimpleName();
    /**
     * Null until onMapReady; the loader starts only after it is set, so onPostExecute can use it.
     */
    private MapApi api = null;
    private String name = "", st_no = "", level = "", kind = "";
    /**
     * Set only by getData on a StationID match; null is the not-found signal for onPostExecute.
     */
    private LatLng stationLatLng = null;
    private String snippet = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_demo);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            name = extras.getString("name");
            st_no = extras.getString("st_no");
            level = extras.getString("level");
            kind = extras.getString("kind");
            ((TextView) findViewById(R.id.menuTitle)).setText(extras.getString("title"));
        }
        findViewById(R.id.refreshButtonSelector).setVisibility(View.GONE);
        ((Button) findViewById(R.id.BackBtn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // MapApi needs the fragment's view and this activity; it is built here because the map
        // exists only once this callback fires.
        api = new MapApi(map, getSupportFragmentManager().findFragmentById(R.id.map).getView(), this, this);
        if (api.checkMapReady()) {
            api.initPopupWindow();
            // Tainan at zoom 12 is the view until the station is found, and it stays if the
            // station is not found.
            api.setMapCenter(PlaceLatLng.Tainan.latitude, PlaceLatLng.Tainan.longitude, false);
            api.zoomTo(12, false);
            new LoadingDataAsyncTask().execute();
        } else {
            Log.e(TAG, "→ initialMap  wrong");
        }
    }

    private void getData() {
        try {
            String url = getResources().getString(R.string.WarnSummaryJson) + "?testMode=false";
            // Any kind but warn_drain reads WraWaterInfos; a failed fetch or a missing array
            // throws, is logged and leaves stationLatLng null.
            JSONArray stations = JSONModal.getJsonObject(url)
                    .getJSONArray(kind.equals("warn_drain") ? "TainanWaterInfos" : "WraWaterInfos");
            for (int i = 0; i < stations.length(); i++) {
                JSONObject j = stations.getJSONObject(i);
                // The first matching StationID wins and the method returns, so later entries with
                // the same id are never read.
                if (j.getString("StationID").equals(st_no)) {
                    JSONObject location = j.getJSONObject("LocationBaseInfo");
                    stationLatLng = new LatLng(location.getDouble("Latitude"), location.getDouble("Longitude"));
                    // The info window colours a snippet that starts with the warning level.
                    snippet = level + "\n時間:" + j.getString("DateTime").replace('T', ' ')
                            + "\n水位:" + j.getString("Waterlevel") + "公尺";
                    return;
                }
            }
        } catch (Exception e) {
            // If the matched station lacks DateTime or Waterlevel, stationLatLng is already set,
            // so the marker still shows, with an empty snippet.
            Log.e(TAG, e.toString());
        }
    }

    class LoadingDataAsyncTask extends AsyncTask<String, Integer, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            getData();
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (stationLatLng == null) {
                Toast.makeText(NewMapV2Activity.this, getResources().getString(R.string.toast_nodata), Toast.LENGTH_SHORT).show();
                return;
            }
            // showInfoWindow opens the window at once, so the level, time and water level show
            // without a tap.
            api.map.addMarker(new MarkerOptions().position(stationLatLng).title(name).snippet(snippet)).showInfoWindow();
            api.setMapCenter(stationLatLng.latitude, stationLatLng.longitude, false);
            // Zoom 14 frames the station closer than the starting zoom of 12.
            api.zoomTo(14, false);
        }
    }
}
