/*
 * Reads the extras it was started with into a private copy and fills two linked spinners from one
 * JSON string resource. Picking an inspection item rebuilds the result spinner from that item's
 * "data" entries. The store button checks the project and area fields and reports whether a photo
 * is showing. The enter button adds the photo path and the chosen ids to the copy and hands it to
 * SurveyContent2Activity. Network location updates write lon and lat from onCreate until onDestroy
 * removes the listener.
 */
package tw.gov.melvaren.pro.activity.survey;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.adapter.OneFieldCustomAdapter;
import tw.gov.melvaren.pro.template.survey.SurveyPhotoShotTemplate;

/**
 * Screen for taking a survey photo and choosing an inspection item and result. It passes the
 * incoming extras, plus the photo path and the chosen item and result, on to the next screen.
 */
public class SurveyPhotoShotActivity extends SurveyPhotoShotTemplate {

    private static final String TAG = SurveyPhotoShotActivity.class.getSimpleName();
    /**
     * Starts as an empty Bundle, so the getString calls in init and checkDataOk return null rather
     * than failing when the activity was started without extras.
     */
    public Bundle bundleData = new Bundle();

    /**
     * Both spinner setup methods parse the resource again into this field, so it holds the most
     * recent parse.
     */
    public JSONArray inspectSpinnerJsonArray;
    /**
     * Both ids stay empty until a spinner reports a selection, and they are sent as they stand
     * when enter is pressed.
     */
    public String inspectItemId = "";
    public String inspectResultId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();
        initLocation();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The same final locationListener instance registered in initLocation is passed here, which is
     * what lets the LocationManager drop it.
     */
    @Override
    protected void onDestroy() {
        ((LocationManager) this.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        super.onDestroy();
    }

    private void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Cloned so the keys added later go into this copy, not into the intent's own extras.
            bundleData = (Bundle) bundle.clone();
            strCaptureFileName = bundleData.getString("strCaptureFileName");
        }
        // The shot is kept in the album of the map it was taken from, as the map's own camera
        // keeps its photos: the fi_ album for project type "3", the plain album otherwise.
        strCaptureFileDirectory = new FroyoAlbumDirFactory().getAlbumStorageDir(this, getResources().getString(
                "3".equals(bundleData.getString("projectType")) ? R.string.fi_album_name : R.string.album_name)) + "/";
        // Only the item spinner gets an adapter here; the result spinner is filled once an item is
        // selected.
        setInspectItemSpinner();
        setBtnListener();
    }

    private void setBtnListener() {

        mStoredBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // On failure checkDataOk has already shown its own toast, so nothing more is shown
                // here.
                if (checkDataOk()) {
                    Log.e(TAG, "bIfPreview預覽模式 = " + bIfPreview);
                    // A photo counts as present only when not in preview mode and the image view
                    // is visible; any other state asks the user to take one.
                    if (!bIfPreview && mImageView.getVisibility() == View.VISIBLE) {
                        mMakeTextToast("儲存中", false);
                    } else {
                        mMakeTextToast("無影像,請拍照", true);
                    }
                }
            }
        });

        mEnterBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(SurveyPhotoShotActivity.this, SurveyContent2Activity.class);

                // strCaptureFileDirectory already ends in "/", so directory and file name are
                // joined directly.
                bundleData.putString("photoUrl", strCaptureFileDirectory + strCaptureFileName);
                // The chosen item and result go under the keys the form reads.
                bundleData.putString("inspectItemId", inspectItemId);
                bundleData.putString("inspectResultData", inspectResultId);
                intent.putExtras(bundleData);
                startActivity(intent);
                // Finishing removes this screen, so going back from the form does not return to
                // it.
                finish();
            }
        });
    }

    /**
     * Each of the four values must be non-null and non-empty. For example, an empty
     * inspectAreaName gives false with a toast, even when the other three are set.
     */
    private boolean checkDataOk() {

        String projectID    = bundleData.getString("projectID");
        String projectName  = bundleData.getString("projectName");
        String areaID       = bundleData.getString("inspectAreaID");
        String areaName     = bundleData.getString("inspectAreaName");


        String message =    "專案ID : " + projectID + "\n";
        message += "專案名稱 : " + projectName +"\n\n";
        message += "巡查區域ID : " + areaID + "\n";
        message += "巡查區域名稱 : " + areaName;
        Log.e(TAG, message);

        // All four null tests come before any length() call, and || stops at the first true test,
        // so length() is never called on a null.
        if(  projectID  ==null || projectName ==null || areaID ==null || areaName ==null
        ||projectID.length()<=0 || projectName.length()<=0 || areaID.length()<=0 || areaName.length()<=0 ){

            mMakeTextToast("專案或巡查區域資料不正確,請重新選取", true);
            return false;
        }

        return true;
    }

    /**
     * Returns to SurveyProjectActivity with every carried extra plus mode under "result". With
     * CLEAR_TOP, if that activity is already in the task, the activities above it are closed.
     */
    public void moveToIntent(int mode) {

        Intent intent = new Intent();
        intent.setClass(SurveyPhotoShotActivity.this, SurveyProjectActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        bundleData.putInt("result", mode);
        intent.putExtras(bundleData);
        startActivity(intent);
    }

    // 巡查項目
    private void setInspectItemSpinner() {

        try {

            // Each array entry needs "id" and "name". The two arrays are filled in step, so a name
            // and its id share an index.
            inspectSpinnerJsonArray = new JSONArray(getResources().getString(R.string.inspectItemJsonArray));

            String[] inspectItemIds = new String[inspectSpinnerJsonArray.length()];
            String[] inspectItemNames = new String[inspectSpinnerJsonArray.length()];

            for (int index = 0; index < inspectSpinnerJsonArray.length(); index++) {

                JSONObject obj = (JSONObject) inspectSpinnerJsonArray.get(index);
                inspectItemIds[index] = obj.get("id").toString();
                inspectItemNames[index] = obj.get("name").toString();
            }

            OneFieldCustomAdapter spinnerAdapter = new OneFieldCustomAdapter(SurveyPhotoShotActivity.this, inspectItemNames, inspectItemIds);
            inspectItemSpinner.setAdapter(spinnerAdapter);
            inspectItemSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                    // The id comes from the tag of the MainItemName view found under the spinner,
                    // not from position or the arrays built above.
                    String id2 = ((TextView) parentView.findViewById(R.id.MainItemName)).getTag().toString();

                    // The result spinner is rebuilt for the new item before the item id is stored.
                    setInspectResultSpinner(id2);
                    SurveyPhotoShotActivity.this.inspectItemId = id2;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }
            });

        } catch (JSONException e) {
            // On a parse error the trace is printed and the spinner is left without an adapter.
            e.printStackTrace();
        }
    }

    // 巡查結果
    private void setInspectResultSpinner(String itemId) {

        try {

            // The whole resource is parsed again on every item change.
            inspectSpinnerJsonArray = new JSONArray(getResources().getString(R.string.inspectItemJsonArray));

            for (int index = 0; index < inspectSpinnerJsonArray.length(); index++) {

                JSONObject obj = (JSONObject) inspectSpinnerJsonArray.get(index);

                // Ids are compared as strings, so a numeric id 5 in the JSON matches the tag text
                // "5".
                if (obj.get("id").toString().equals(itemId)) {

                    JSONArray exArray = (JSONArray) obj.get("data");

                    String[] inspectResultIds = new String[exArray.length()];
                    String[] inspectResultNames = new String[exArray.length()];
                    for (int index2 = 0; index2 < exArray.length(); index2++) {

                        JSONObject obj1 = (JSONObject) exArray.get(index2);

                        inspectResultIds[index2] = obj1.get("id").toString();
                        inspectResultNames[index2] = obj1.get("name").toString();
                    }

                    OneFieldCustomAdapter spinnerAdapter = new OneFieldCustomAdapter(SurveyPhotoShotActivity.this, inspectResultNames, inspectResultIds);
                    inspectResultSpinner.setAdapter(spinnerAdapter);
                    inspectResultSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                            String id2 = ((TextView) parentView.findViewById(R.id.MainItemName)).getTag().toString();
                            inspectResultId = id2;
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parentView) {
                        }
                    });
                    // Only the first entry with a matching id is used. If none matches, the result
                    // spinner keeps its previous adapter and inspectResultId is unchanged.
                    break;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 經緯度
    public double lon = 0;
    /**
     * Both stay 0 until the first fix arrives.
     */
    public double lat = 0;

    private void initLocation() {

        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // Network provider updates every 2000 ms, with a minimum distance of 0, so every update is
        // delivered. The listener is removed in onDestroy.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 0,
                locationListener);
    }

    /**
     * Held in a final field so the same instance is used to request updates and to remove them.
     */
    private final LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location newLocation) {

            updateWithNewLocation(newLocation);
        }

        @Override
        public void onProviderDisabled(String provider) {

            updateWithNewLocation(null);
        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    };

    private void updateWithNewLocation(Location location) {

        // A disabled provider arrives here as null; the last coordinates are kept and only a log
        // line is written.
        if (location == null) {
            Log.i(TAG, "location is null!!");
            return;
        }

        lon = location.getLongitude();
        lat = location.getLatitude();
    }
}
