/*
 * Form screen for one inspection record. Three cascading spinners pick an inspection type, item
 * and result, all read from the JSON string resource inspectDataJsonArray, and the chosen result's
 * text is copied into resultEdit. onCreate must run setUI before filling the type spinner and
 * before showing coordinates, because both write to views that setUI looks up. Each selection
 * rebuilds the next spinner's adapter and writes the chosen ids into bundleData, which other code
 * must assign beforehand. The newer of the GPS and network last-known fixes seeds the static lat
 * and lng and the coordinate label.
 */
package tw.gov.melvaren.pro.template.survey;

import android.content.Context;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.activity.map.Network;
import tw.gov.melvaren.pro.adapter.OneFieldCustomAdapter;
import tw.gov.melvaren.pro.adapter.OneFieldInspectionResultAdapter;
import tw.gov.melvaren.pro.util.Screen;

public class SurveyContentTemplate extends FragmentActivity {
    private static final String TAG = SurveyContentTemplate.class.getSimpleName();

    public Context mCtx;
    /**
     * Null here, yet the item and result listeners call putString on it. It must be set before the
     * user, or the spinner's first layout, selects anything. It holds inspectItemId and
     * inspectResultId.
     */
    public Bundle bundleData=null;

    private String sourceFullClassName = "";
    private Bundle back_bundle = null;

    // for ui
    public TextView title_textView = null;
    public TextView attribute_textView = null;
    public ListView mainListView = null;

    public Spinner inspectTypeSpinner = null;
    public Spinner inspectItemSpinner = null;
    public Spinner inspectResultSpinner = null;
    public EditText resultEdit = null;
    public Button mapGetBtn = null;
    public Button mapCancelBtn = null;
    public TextView latlonValue_textView = null;
    public Button photoGetBtn = null;
    public Button photoCancelBtn = null;
    public Button rotateLeftBtn = null;
    public Button rotateRightBtn = null;
    public ImageView singlePhoto_imgView = null;
    public Button cancelBtn = null;
    public Button saveBtn = null;

    /**
     * Each of the three spinner setup methods replaces this with a fresh parse of the same
     * resource.
     */
    public JSONArray inspectSpinnerJsonArray = null;

    /**
     * Static, so the last fix is shared by every instance of this screen and any class reading it.
     * It stays 0.0 when no fix was found at creation.
     */
    public static Double lat = 0.0;//緯度
    public static Double lng = 0.0;//經度

    private boolean bitmap_recycle = false;// 釋放bitmap

    // Location
    private LocationManager locMan = null;
    private Network locListener = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before setUI, which passes mCtx to Screen.getBox.
        mCtx = this;

        setContentView(R.layout.survey_content_template);

        setUI();
        setInspectTypeSpinner();

        // set default position of marker
        Location location = getLocation();// 位置，其中包含經緯坐標
        // With no fix, the coordinate label keeps its layout text, and lat and lng keep their
        // previous values.
        if (location != null) {
            lat = location.getLatitude();// 當前緯度
            lng = location.getLongitude();// 當前經度
            Log.e(TAG, "來自預設的座標( " + lat + " , " + lng + " )");
            setLatLonText(lat, lng);
        }
    }

    private void setUI() {
        //find view from layout
        title_textView = (TextView) findViewById(R.id.title);
        attribute_textView = (TextView) findViewById(R.id.attribute);
        inspectTypeSpinner = (Spinner) findViewById(R.id.inspectTypeSpinner);
        inspectItemSpinner = (Spinner) findViewById(R.id.inspectItemSpinner);
        inspectResultSpinner = (Spinner) findViewById(R.id.inspectResultSpinner);
        resultEdit = (EditText) findViewById(R.id.resultEdit);

        mapGetBtn = (Button) findViewById(R.id.mapGetBtn);
        mapCancelBtn = (Button) findViewById(R.id.mapCancelBtn);
        latlonValue_textView = (TextView) findViewById(R.id.latlonValue);
        photoGetBtn = (Button) findViewById(R.id.photoGetBtn);
        photoCancelBtn = (Button) findViewById(R.id.photoCancelBtn);
        rotateLeftBtn = (Button) findViewById(R.id.rotateLeftBtn);
        rotateRightBtn = (Button) findViewById(R.id.rotateRightBtn);
        singlePhoto_imgView = (ImageView) findViewById(R.id.singlePhoto);

        cancelBtn = (Button) findViewById(R.id.cancelBtn);
        // Each button gets a quarter of the width reported by Screen.getBox. For a width of 1080
        // that is (int)(1080 * 0.25) = 270 pixels.
        cancelBtn.setWidth((int)(((Integer) Screen.getBox(mCtx).get("width")) * 0.25));
        saveBtn = (Button) findViewById(R.id.saveBtn);
        saveBtn.setWidth((int)(((Integer) Screen.getBox(mCtx).get("width")) * 0.25));
    }

    private void setInspectTypeSpinner() {
        Log.e(TAG, "setInspectItemSpinner");
        try {
            // Expects a top-level array of type objects, each with id, name and a data array of
            // items. Each item has id, name and a data array of results, whose own data is shown
            // as text. A malformed string or missing key throws JSONException, which is printed
            // and leaves the spinner without an adapter.
            inspectSpinnerJsonArray = new JSONArray(getResources().getString(R.string.inspectDataJsonArray));
            String [] id_array = new String[inspectSpinnerJsonArray.length()];
            String [] name_array = new String[inspectSpinnerJsonArray.length()];

            // Index i in name_array and id_array describes the same type, so the adapter receives
            // names and ids in matching positions.
            for(int i=0; i<inspectSpinnerJsonArray.length(); i++) {
                JSONObject typeMember = (JSONObject) inspectSpinnerJsonArray.get(i);
                id_array[i] = typeMember.get("id").toString();
                name_array[i] = typeMember.get("name").toString();
            }
            OneFieldCustomAdapter oneFieldCustomAdapter = new OneFieldCustomAdapter(this, name_array, id_array);
            inspectTypeSpinner.setAdapter(oneFieldCustomAdapter);
            inspectTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Looks up MainItemName inside the spinner, which holds the view of the
                    // current selection, and reads its tag as the type id. The spinner also
                    // reports its initial selection, so the first type's items load without user
                    // action.
                    TextView tv = (TextView) parent.findViewById(R.id.MainItemName);
                    String typeId = tv.getTag().toString();
                    setInspectItemSpinner(typeId);
                }
                @Override
                public void onNothingSelected(AdapterView<?> arg0) {}
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the type whose id equals typeId, for example "2", fills the item spinner from its data
     * array and stops at the first match. An unmatched id leaves the item spinner's previous
     * adapter in place.
     */
    private void setInspectItemSpinner(final String typeId) {
        Log.e(TAG, "setInspectItemSpinner" + " , typeId=" + typeId);
        try {
            inspectSpinnerJsonArray = new JSONArray(getResources().getString(R.string.inspectDataJsonArray));

            for(int i=0; i<inspectSpinnerJsonArray.length(); i++) {
                JSONObject typeMember = (JSONObject) inspectSpinnerJsonArray.get(i);
                if(typeMember.get("id").toString().equals(typeId)) {
                    JSONArray dataArray = (JSONArray) typeMember.get("data");
                    String [] id_array = new String[dataArray.length()];
                    String [] name_array = new String[dataArray.length()];

                    for(int j=0; j<dataArray.length(); j++) {
                        JSONObject itemMember = (JSONObject) dataArray.get(j);
                        id_array[j] = itemMember.get("id").toString();
                        name_array[j] = itemMember.get("name").toString();
                    }

                    OneFieldCustomAdapter oneFieldCustomAdapter = new OneFieldCustomAdapter(this, name_array, id_array);
                    inspectItemSpinner.setAdapter(oneFieldCustomAdapter);
                    inspectItemSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            TextView tv = (TextView) parent.findViewById(R.id.MainItemName);
                            String itemId = tv.getTag().toString();
                            bundleData.putString("inspectItemId", itemId);//點選細項時頁存到全域變數
                            // typeId is final so this listener can pass it on, together with the
                            // chosen item id, to rebuild the result spinner.
                            setInspectResultSpinner(typeId, itemId);
                        }
                        @Override
                        public void onNothingSelected(AdapterView<?> arg0) {}
                    });
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks from type to item by id to reach the list of results, then fills the result spinner
     * from it.
     */
    private void setInspectResultSpinner(final String typeId, String itemId) {
        Log.e(TAG, "setInspectResultSpinner" + " , typeId=" + typeId + ",itemId=" + itemId);
        try {
            inspectSpinnerJsonArray = new JSONArray(getResources().getString(R.string.inspectDataJsonArray));

            for(int i=0; i<inspectSpinnerJsonArray.length(); i++) {
                JSONObject typeMember = (JSONObject) inspectSpinnerJsonArray.get(i);
                if(typeMember.get("id").toString().equals(typeId)) {
                    JSONArray itemDataArray = (JSONArray) typeMember.get("data");

                    for(int j=0; j<itemDataArray.length(); j++) {
                        JSONObject itemMember = (JSONObject) itemDataArray.get(j);
                        if(itemMember.get("id").toString().equals(itemId)) {
                            JSONArray resultDataArray = (JSONArray) itemMember.get("data");
                            String [] id_array = new String[resultDataArray.length()];
                            String [] name_array = new String[resultDataArray.length()];
                            String [] subItem_array = new String[resultDataArray.length()];

                            for (int k = 0; k < resultDataArray.length(); k++) {
                                JSONObject resultMember = (JSONObject) resultDataArray.get(k);
                                id_array[k] = resultMember.get("id").toString();
                                name_array[k] = resultMember.get("name").toString();
                                // The result's data value is kept in its string form, so a nested
                                // JSON value becomes its JSON text, which is later shown in
                                // resultEdit.
                                subItem_array[k] = resultMember.get("data").toString();
                            }

                            // The names, sub-item texts and ids share index k. The listener below
                            // expects each row's tag to be a HashMap with id and subItem keys.
                            OneFieldInspectionResultAdapter oneFieldInspectionResultAdapter = new OneFieldInspectionResultAdapter(this, name_array, subItem_array, id_array);
                            inspectResultSpinner.setAdapter(oneFieldInspectionResultAdapter);
                            inspectResultSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    TextView tv = (TextView) parent.findViewById(R.id.MainItemName);
                                    HashMap tm = (HashMap) tv.getTag();
                                    String resultId = tm.get("id").toString();
                                    String subItem = tm.get("subItem").toString();
                                    bundleData.putString("inspectResultId", resultId);//點選具體結果時頁存到全域變數
                                    // Replaces whatever the user typed in resultEdit with the
                                    // chosen result's sub-item text.
                                    resultEdit.setText(subItem);
                                }
                                @Override
                                public void onNothingSelected(AdapterView<?> arg0) {}
                            });
                            // This ends only the item search; the type loop continues through the
                            // remaining types.
                            break;

                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setTitle(String t){
        title_textView.setText(t);
    }

    /**
     * Formats, for example, 22.99 and 120.2 as "( 22.99 , 120.2 )" using Java's default text for a
     * double.
     */
    public void  setLatLonText(double latitude, double longitude){
        String mLatLonString = "( "+ latitude + " , " + longitude+" )";
        latlonValue_textView.setText(mLatLonString);
    }

    @Override
    protected void onDestroy() {
        if (locMan != null && locListener != null) {
            locMan.removeUpdates(locListener);
        }
        super.onDestroy();
    }


    private Location getLocation() {
        // loc is the listener registered for updates below. The returned value comes only from the
        // providers' cached last-known fixes.
        Network loc = new Network(mCtx);
        locListener = loc;
        // Created once, from the application context, and reused by later calls.
        if (locMan == null) {
            locMan = (LocationManager) mCtx.getApplicationContext()
                    .getSystemService(LOCATION_SERVICE);
        }
        Location gpsLocation = null;
        Location networkLocation = null;

        try {
            // Each provider is queried only when enabled, and each registers for updates every
            // 3000 ms with no distance threshold.
            if (locMan.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locMan.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000L, 0, loc);
                gpsLocation = locMan.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locMan.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000L, 0, loc);
                networkLocation = locMan.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException from a provider call is logged, and any fixes read
            // before it are still used.
            Log.e("error", e.toString());
        }
        if (gpsLocation == null && networkLocation == null) {
            return null;
        } else if (gpsLocation != null && networkLocation != null) {
            // The newer fix wins by timestamp: GPS at 1000 ms and network at 2000 ms returns
            // network, and equal times return GPS.
            if (gpsLocation.getTime() < networkLocation.getTime()) {
                return networkLocation;
            } else {
                return gpsLocation;
            }
        } else if (gpsLocation == null) {
            return networkLocation;
        } else if (networkLocation == null) {
            return gpsLocation;
        } else {
            // should not happen
            return null;
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected; no active
     * network gives false.
     */
    public boolean checkInternetConnection() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        NetworkInfo currentNetworkInfo = conMgr.getActiveNetworkInfo();

        if ((currentNetworkInfo != null) && (currentNetworkInfo.isConnected())) {
            return currentNetworkInfo.isConnected();
        } else {
            return false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is only logged; the event still goes to the superclass, so default back handling
        // continues.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.i(TAG, "按了 KEYCODE_BACK");
        }
        return super.onKeyDown(keyCode, event);
    }

    // 螢幕方向改變
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Android calls this only for configuration changes the activity declares it handles;
        // otherwise the activity is recreated instead. Orientations other than landscape and
        // portrait, such as undefined, take the last branch.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.i(TAG, "↑ 橫排");
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.i(TAG, "↑ 直排");
        } else {
            Log.i(TAG, "↑ 雜排");
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Items come from the options_menu resource; only options_clear is matched in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.options_menu, menu);

        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, options_clear included, ends with the superclass result.
        switch (item.getItemId()) {
            case R.id.options_clear:

                break;
        }
        return super.onOptionsItemSelected(item);

    }
}
