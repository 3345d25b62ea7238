/*
 * Shows a Google map for field surveys with a GPS on/off light, and shares a picture of the map
 * combined with the current screen. onCreate binds the views and asks for the map once; onMapReady
 * then wraps the map in MapApi and sets up its popup window. Each onResume refreshes the GPS light
 * and registers a receiver for location-provider changes, and onPause unregisters it. Sharing runs
 * from captureScreen1 to the snapshot callback, then canvas, then openShareImageDialog, and it
 * needs onMapReady to have set ivMapApi.
 */
package tw.gov.melvaren.pro.template.survey;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.activity.map.MapApi;
import tw.gov.melvaren.pro.util.Screen;

public class SurveyMapTemplate extends FragmentActivity implements OnMapReadyCallback {
    private static final String TAG = SurveyMapTemplate.class.getSimpleName();

    /**
     * Null until onMapReady assigns it; captureScreen1 reads its map, so it must be set before a
     * capture.
     */
    public MapApi ivMapApi = null;
    public TextView gpsStatusTV = null;
    public ImageView gpsLightIV = null;
    public Button photoShotBtn_original = null;
    public Button photoShotBtn_big_single = null;
    public Button photoShotBtn_big_multi  = null;
    public Button surveyContent2Btn = null;
    public Button moveToMyLocationBtn = null;
    public Button checkCardBtn = null;
    /**
     * Set before getMapAsync and never reset, so each activity instance asks for the map at most
     * once.
     */
    private boolean ivMapRequested = false;

    // ← 發佈圖片所需
    public ImageView shareimg = null;
    public Button LeftBtn = null;
    public Button RightBtn = null;
    public Button ShareBtn = null;
    /**
     * Holds the last bitmap from the snapshot callback; each capture replaces it.
     */
    public Bitmap mapsnapshot = null;
    // → 發佈圖片所需

    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.survey_map);
        initUI();

        // The map is set up only while ivMapApi is null; onMapReady assigns it asynchronously, so
        // onCreate and onResume can both call initialMap before the first callback; it asks only once.
        if( ivMapApi == null ){  Log.i(TAG, "onCreate ivMapApi is null");initialMap();  }else{  Log.i(TAG, "onCreate ivMapApi is not null");   }
    }

    @Override
    protected void onResume(){
        super.onResume();
        setGPSStatus();
        Log.i(TAG, "onResume");

        // On resume initialMap runs only if no callback has yet set ivMapApi; it asks only once.
        if( ivMapApi == null ){  Log.i(TAG, "onResume ivMapApi is null");initialMap();  }else{  Log.i(TAG, "onResume ivMapApi is not null");}

        //建立GPS監聽器
        IntentFilter filter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
        // Registered on every resume and unregistered in onPause, so at most one registration is
        // active at a time.
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onPause(){
        super.onPause();
        unregisterReceiver(receiver);
    }

    private void initialMap() {
        if (ivMapRequested) {
            return;
        }
        ivMapRequested = true;
        // Expects the survey_map layout to hold a SupportMapFragment with id map, or the cast or
        // the call fails.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    public void onMapReady(GoogleMap omap) {
        // MapApi receives the map, the map fragment's root view, and this activity in two argument
        // positions.
        ivMapApi =
                new MapApi(omap, getSupportFragmentManager().findFragmentById(R.id.map).getView(), this, this);

        // When the check fails the error is only logged, and ivMapApi stays non-null, so later
        // resumes do not ask for the map again.
        if(ivMapApi.checkMapReady()) { initApi(); }
        else { Log.e(TAG, "→ initialMap  wrong"); }
    }

    private void initApi() {
        ivMapApi.initPopupWindow();
    }

    private void initUI(){
        gpsStatusTV = (TextView)findViewById(R.id.gpsStatusTV);
        gpsLightIV = (ImageView)findViewById(R.id.gpsLightIV);
        photoShotBtn_original = (Button) findViewById(R.id.photoShotBtn_original);
        photoShotBtn_big_single = (Button) findViewById(R.id.photoShotBtn_big_single);
        // Sets the width to a quarter of the screen width from Screen.getBox, and the cast
        // truncates: a width of 1081 gives 270.25, so 270 px. The same rule applies to the buttons
        // below.
        photoShotBtn_big_single.setWidth((int) (Integer.valueOf((Integer) Screen.getBox(this).get("width")) * 0.25));
        photoShotBtn_big_multi = (Button) findViewById(R.id.photoShotBtn_big_multi);
        photoShotBtn_big_multi.setWidth((int) (Integer.valueOf((Integer) Screen.getBox(this).get("width")) * 0.25));
        surveyContent2Btn = (Button) findViewById(R.id.SurveyContent2Btn);
        surveyContent2Btn.setWidth((int) (Integer.valueOf((Integer) Screen.getBox(this).get("width")) * 0.25));
        moveToMyLocationBtn = (Button) findViewById(R.id.moveToMyLocationBtn);
        checkCardBtn = (Button) findViewById(R.id.CheckCardBtn);
        checkCardBtn.setWidth((int) (Integer.valueOf((Integer) Screen.getBox(this).get("width")) * 0.25));

        // ← 發佈圖片所需
        shareimg = (ImageView)findViewById(R.id.shareimg);
        LeftBtn = (Button) findViewById(R.id.LeftBtn);
        RightBtn = (Button) findViewById(R.id.RightBtn);
        ShareBtn = (Button) findViewById(R.id.ShareBtn);
        // → 發佈圖片所需
    }

    /**
     * Picks the green or red light only from whether the GPS provider is enabled; the green text
     * says GPS is on but has no fix yet, and nothing here changes it once a fix arrives.
     */
    protected void setGPSStatus() {
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean statusOfGPS = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if( statusOfGPS ) { gpsLightIV.setImageDrawable(getResources().getDrawable(R.drawable.green_light)); gpsStatusTV.setText("GPS已開啟尚未定位");}
        else{ gpsLightIV.setImageDrawable(getResources().getDrawable(R.drawable.red_light)); gpsStatusTV.setText("GPS未開啟");}
    }

    /**
     * Ignores the intent's contents and reads the provider state again from LocationManager.
     */
    BroadcastReceiver receiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            setGPSStatus();
        }
    };

    // ←發佈圖片所需
    public void captureScreen1() {
        // The snapshot arrives asynchronously, so merging and sharing happen inside the callback,
        // not after snapshot() returns.
        GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
            public void onSnapshotReady(Bitmap snapshot) {
                mapsnapshot = snapshot;
                canvas(mapsnapshot);
            }
        };
        ivMapApi.map.snapshot(callback);
    }
    /*合併與儲存圖片*/
    public void canvas(Bitmap snapshot) {
        // px0 and px_90 are computed from the display density but are not used in the drawing
        // below.
        Resources resources = this.getResources();
        float dp0 = 0;
        float dp_90 = -90;
        float px0 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp0, resources.getDisplayMetrics());
        float px_90 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp_90, resources.getDisplayMetrics());
        View view = this.getWindow().getDecorView().findViewById(android.R.id.content);
        // The drawing cache must be enabled before getDrawingCache; it is disabled and destroyed
        // again after the copy.
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = view.getDrawingCache();
        // The result takes the content view's size and config; the cache is copied into this new
        // bitmap because it is destroyed below.
        Bitmap mBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(mBitmap);
        // The snapshot is drawn first, at the origin and unscaled, so the screen content lies on
        // top, and the map shows only where that content is transparent.
        canvas.drawBitmap(snapshot, new Matrix(), null);
        canvas.drawBitmap(bitmap, new Matrix(), null);
        view.setDrawingCacheEnabled(false);
        view.destroyDrawingCache();
        // The app's own Pictures folder: from API 29 the public one takes no files from the app.
        String folderPath = getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/TainanWater";
        File shareFile = null;
        try {
            // 建立資料夾
            File fpath = new File(folderPath);
            if (!fpath.exists()) {
                fpath.mkdirs();
            }
            // 存圖
            String tempFile = System.currentTimeMillis() + ".jpeg";
            shareFile = new File(folderPath, tempFile);
            if (shareFile.exists()) {
                shareFile.delete();
            }
            shareFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(shareFile);
            // JPEG at quality 90 out of 100.
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            Log.e(TAG, "save share image failed", e);
            Toast.makeText(this, "圖片儲存失敗", Toast.LENGTH_SHORT).show();
            return;
        }
        // shareFile is reached here only after the image was written.
        openShareImageDialog(shareFile);
    }

    /*弹出分享图片对话框*/
    public void openShareImageDialog(File sharefile) {
        // Does nothing if the file is missing.
        if (sharefile.exists()) {
            // The media store refuses a file path (_data) from API 29, so the receiving app gets a
            // content URI of the app's FileProvider, not the file path.
            Uri uri = FileProvider.getUriForFile(this, "tw.gov.melvaren.pro.fileprovider", sharefile);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // The read grant lets the chosen app open the content URI without storage permission.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setType("image/jpeg");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // The chooser asks the user to pick the target app each time.
            startActivity(Intent.createChooser(shareIntent, "Share Image"));
        }
    }
    // →發佈圖片所需
}
