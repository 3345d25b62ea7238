/*
 * Shows movable submersible pump stations as markers on a Google Map. onCreate binds the header
 * views and requests the map asynchronously; onMapReady wraps it in MapApi, centers the camera,
 * reads the selected station name from the intent and starts LoadingDataAsyncTask. That task
 * parses a bundled JSON string resource into ivPumpList on a background thread, then adds the
 * markers on the UI thread. AsyncTask's ordering guarantees parsing is finished before
 * createView_new reads the list.
 */
package tw.gov.melvaren.pro.activity.map;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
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

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.data.JSONModal;
import tw.gov.melvaren.pro.datatype.MovablePumpStatus;

public class MapForMovablePumpActivity extends FragmentActivity implements OnMapReadyCallback {

    private static final String TAG = MapForMovablePumpActivity.class.getSimpleName();
    private Button backButton, refreshButton;
    private TextView menuTitle;
    private MapApi api = null;
    private String click_st_name = "";                            //選單選擇之水情測站名稱

    private String title = "沉水式抽水機資訊";

    int now_icon = 0;

    /**
     * Only appended to, never cleared, so each load adds entries on top of any earlier ones.
     */
    ArrayList<MovablePumpStatus> ivPumpList = new ArrayList<MovablePumpStatus>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_demo);
        initUI();
        initialMap();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initialMap() {

        SupportMapFragment mapFragment = (SupportMapFragment)
                getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // MapApi receives the map, the map fragment's root view, and this activity twice, as two
        // separate parameters.
        api = new MapApi(googleMap,
                getSupportFragmentManager().findFragmentById(R.id.map).getView(),
                MapForMovablePumpActivity.this,
                this);

        // If checkMapReady fails, nothing is centered and no pump data is loaded, so the map stays
        // empty.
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
        // Tainan is the fallback center, used when getMyLocation returns null, e.g. before any
        // location fix exists.
        Double lat = PlaceLatLng.Tainan.latitude;
        Double lon = PlaceLatLng.Tainan.longitude;
        Location location = api.map.getMyLocation();
        if (location != null) {
            lat = location.getLatitude();
            lon = location.getLongitude();

            Log.i(TAG, "<3>目前位置from map ivMapApi:" + lat + "_" + lon);
        }

        // Both steps skip animation so the first frame already shows the chosen center at zoom 12.
        api.setMapCenter(lat, lon, false);
        api.zoomTo(12, false);
    }

    private void initUI() {
        backButton = (Button) findViewById(R.id.BackBtn);
        menuTitle = (TextView) findViewById(R.id.menuTitle);
        refreshButton = (Button) findViewById(R.id.refreshButtonSelector);
        refreshButton.setVisibility(View.GONE);
        setBackListener(backButton);
    }

    private void setBackListener(Button backBtn) {
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {
                MapForMovablePumpActivity.this.finish();
            }
        });
    }

    private void initData() {
        // Extras are optional; without them click_st_name stays "" and only a pump whose station
        // name equals "" would be highlighted.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            click_st_name = bundle.getString("click_st_name");
        }

        Log.i(TAG, "click_st_name=" + click_st_name);
        menuTitle.setText(title);

        new LoadingDataAsyncTask().execute();
    }

    private void getMovablePumpStatus() {
        // Pump data comes from a string resource, not a network call.
        String mPumpJson = getResources().getString(R.string.MovablePumpJson);
        try {
            // Any missing key or wrong type throws and is caught below; pumps parsed before the
            // failure stay in the list and the rest are skipped.
            JSONArray jsonArray = JSONModal.getJSONArray(mPumpJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject tmp = jsonArray.getJSONObject(i);

                JSONObject DistrictInfoObj = tmp.getJSONObject("DistrictInfo");
                String districtTwName = DistrictInfoObj.getString("DistrictTwName");

                MovablePumpStatus p = new MovablePumpStatus();

                p.setPumpStationName(tmp.getString("PumpStationName"));
                p.setDistrictName(districtTwName);

                JSONObject LocationBaseInfoObj = tmp.getJSONObject("LocationBaseInfo");

                p.setLongitude(LocationBaseInfoObj.getDouble("Longitude"));
                p.setLatitude(LocationBaseInfoObj.getDouble("Latitude"));

                // Replacing 'T' with a space and '-' with '/', then dropping the last three
                // characters, turns a "yyyy-MM-ddTHH:mm:ss" value into "yyyy/MM/dd HH:mm". A value
                // shorter than three characters makes substring throw.
                String dateTime = tmp.getString("DateTime");
                dateTime = dateTime.replace('T', ' ').replace('-', '/');
                dateTime = dateTime.substring(0, dateTime.length() - 3);
                p.setDateTime(dateTime);


                p.setConnectionStatus(tmp.getBoolean("ConnectionStatus"));

                p.setWaterInnerHeight(get2DigitDoubleValue(tmp.getDouble("WaterInnerHeight")));
                // Both '|' and ',' act as separators: "1|0,1" becomes ["1", "0", "1"].
                String s[] = tmp.getString("PumpStatus").replace('|', ',').split(",");

                p.setStatus(s);
                p.setAlarm(tmp.getString("Alarm"));
                p.setRemoteStatus(tmp.getString("RemoteStatus"));
                p.setAutoStatus(tmp.getString("AutoStatus"));
                p.setPumpOpen(tmp.getString("PumpOpen"));

                ivPumpList.add(p);
            }

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private String get2DigitDoubleValue(double doubleValue) {
        // Values below -100 count as no reading and display as "--".
        if (doubleValue < -100) return "--";
        // "0.##" keeps at most two decimals and drops trailing zeros: 3.456 gives "3.46", 2.50
        // gives "2.5", 0.004 gives "0".
        DecimalFormat df = new DecimalFormat("0.##");
        return df.format(doubleValue);
    }

    private void createView_new() {
        for (int i = 0; i < ivPumpList.size(); i++) {
            MovablePumpStatus thePumpData = ivPumpList.get(i);
            LatLng thePumpPos = new LatLng(thePumpData.getLatitude(), thePumpData.getLongitude());
            Log.e(TAG, "座標:" + thePumpPos.toString());
            String markerContent = "";
            // The snippet is built line by line with "\n" separators; how those breaks render
            // depends on the info window adapter MapApi sets up.
            markerContent = markerContent + "行政區:" + thePumpData.getDistrictName() + "\n" +
                    "資料時間:" + thePumpData.getDateTime() + "\n" +
                    "通訊狀態:" + ((thePumpData.isConnectionStatus()) ? "正常" : "故障") + "\n";

            // For this and the following status codes, only "0" and "1" add a line; any other
            // value leaves that line out, and a null value would throw.
            if (thePumpData.getAlarm().equals("0"))
                markerContent = markerContent + "警戒狀態:" + "正常" + "\n";
            else if (thePumpData.getAlarm().equals("1"))
                markerContent = markerContent + "警戒狀態:" + "警戒" + "\n";

            markerContent = markerContent + "抽水機狀態:" + thePumpData.getStatusString() + "\n";
            if (thePumpData.getRemoteStatus().equals("0"))
                markerContent = markerContent + "現場/遠端操控狀態:現場" + "\n";
            else if (thePumpData.getRemoteStatus().equals("1"))
                markerContent = markerContent + "現場/遠端操控狀態:遠端" + "\n";

            if (thePumpData.getAutoStatus().equals("0"))
                markerContent = markerContent + "自動/手動操控狀態:自動" + "\n";
            else if (thePumpData.getAutoStatus().equals("1"))
                markerContent = markerContent + "自動/手動操控狀態:手動" + "\n";

            if (thePumpData.getPumpOpen().equals("0"))
                markerContent = markerContent + "抽水機啟動/停止:停止" + "\n";
            else if (thePumpData.getPumpOpen().equals("1"))
                markerContent = markerContent + "抽水機啟動/停止:啟動" + "\n";

            // The matched station gets the same marker but also an open info window and the camera
            // centered on it. Google Maps keeps at most one info window open, so if several pumps
            // match, the last one wins.
            if (thePumpData.getPumpStationName().equals(click_st_name) == true) {
                Drawable d;
                // The warning status string picks one of two drawables, which produceIconText
                // combines with the station name into the marker icon.
                if (thePumpData.getWarnStatus().equals("運轉中"))
                    d = getResources().getDrawable(R.drawable.moving_pump_r_small);
                else
                    d = getResources().getDrawable(R.drawable.moving_pump_g_small);

                Marker marker = api.map.addMarker(new MarkerOptions()
                        .position(thePumpPos)
                        .title(thePumpData.getPumpStationName())
                        .snippet(markerContent)
                        .icon(api.produceIconText(this, thePumpData.getPumpStationName(), d)));
                marker.showInfoWindow();

                api.setMapCenter(thePumpPos.latitude, thePumpPos.longitude, false);      //移動到某一點
                api.zoomTo(12, false);

            } else {
                // Non-selected pumps get a marker whose info window opens only when tapped.
                Log.i(TAG, "thePumpData.getWarnStatus()=" + thePumpData.getWarnStatus());

                Drawable d;
                if (thePumpData.getWarnStatus().equals("運轉中"))
                    d = getResources().getDrawable(R.drawable.moving_pump_r_small);
                else
                    d = getResources().getDrawable(R.drawable.moving_pump_g_small);


                Marker marker = api.map.addMarker(new MarkerOptions()
                        .position(thePumpPos)
                        .title(thePumpData.getPumpStationName())
                        .snippet(markerContent)
                        .icon(api.produceIconText(this, thePumpData.getPumpStationName(), d)));
            }
        }
    }


    /**
     * Renders any drawable into a new bitmap at its intrinsic size. A drawable without an
     * intrinsic size reports -1, which makes createBitmap throw.
     */
    public Bitmap drawableToBitmap(Drawable drawable) {
        // 取 drawable 長寬
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        // Non-opaque drawables get ARGB_8888 to keep their alpha channel; opaque ones use the
        // smaller RGB_565.
        Bitmap bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(bitmap);
        // Without bounds the drawable would draw into an empty rectangle and the bitmap would stay
        // blank.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Parsing runs in doInBackground off the UI thread, while marker creation runs in
     * onPostExecute on the UI thread, because map calls must happen there.
     */
    class LoadingDataAsyncTask extends AsyncTask<String, Integer, Integer> {
        ProgressDialog progressDialog = null;

        protected void onPreExecute() {
            // The dialog is indeterminate and cancelable; cancelling it only closes the dialog and
            // does not stop the task.
            progressDialog = ProgressDialog.show(MapForMovablePumpActivity.this, "", getResources().getString(R.string.dialog_loading), true, true);
        }

        @Override
        protected Integer doInBackground(String... params) {
            getMovablePumpStatus();
            // The result is unused; ivPumpList carries the parsed data to onPostExecute.
            return null;
        }

        protected void onPostExecute(Integer result) {
            createView_new();

            // Dismissed only after every marker has been added, so the dialog covers the whole
            // load.
            progressDialog.dismiss();
        }
    }
}
