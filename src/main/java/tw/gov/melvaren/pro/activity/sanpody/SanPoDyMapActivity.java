/*
 * Shows a Google map for the current project record, with a flag at the project's stored
 * coordinates and a red marker at the device's position, and lets the user take photos or open an
 * inspection log tied to that position. Once the map is ready, init reads a fix from the
 * LocationManager and the map, publishes it in SanPoDyLocation.CURRENT_LOCATION, places the
 * markers, wires the buttons and builds the FilePhotoProcess that supplies the album folder.
 * Location updates and onResume keep lat, lng and the red marker in step. Each photo goes to a
 * pre-created file whose path is kept in mCurrentPhotoPath across the camera launch,
 * onActivityResult and onResume. The project's opType letter A, H or S picks the album names and
 * the log activity.
 */
package tw.gov.melvaren.pro.activity.sanpody;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.core.content.FileProvider;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.activity.map.PlaceLatLng;
import tw.gov.melvaren.pro.datatype.SanPoDyLocation;
import tw.gov.melvaren.pro.datatype.SanPoDyProject;
import tw.gov.melvaren.pro.util.FilePhotoProcess;
import tw.gov.melvaren.pro.util.PhotoProcess;

public class SanPoDyMapActivity extends SanPoDyMapTemplate {
    private static final String TAG = SanPoDyMapActivity.class.getSimpleName();
    /**
     * These start at the PlaceLatLng.Kaohsiung point until a real fix arrives; init, location
     * updates and resetLocationPointOnMap overwrite them, and every photo resize and the red
     * marker read them.
     */
    private double lat = PlaceLatLng.Kaohsiung.latitude;
    private double lng = PlaceLatLng.Kaohsiung.longitude;
    /**
     * The red own-position marker stays null until setMarker runs, which is what onMapReady tests
     * to decide whether init still has to run; the button handlers and resetLocationPointOnMap
     * read or move it.
     */
    private Marker m_marker = null;
    private static final String JPEG_FILE_PREFIX = "IMG_";
    private static final String JPEG_FILE_SUFFIX = ".jpg";
    /**
     * Absolute path of the file handed to the camera; it is set before launch, cleared if the file
     * cannot be created, and read again in onActivityResult and onResume.
     */
    private String mCurrentPhotoPath = null;
    private FilePhotoProcess filePhotoProcess = null;
    private SanPoDyProject ivPPProj = null;
    /**
     * Set only by the drag-end callback; once true, incoming location updates no longer move the
     * marker, so a position chosen by dragging is kept.
     */
    private boolean isMove = false;
    private LocationManager locMan = null;
    /**
     * Holds the latest listener registered by getLocation, which onDestroy unregisters.
     */
    private MyLocationListener locationListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "圖台onCreate");
    }

    @Override
    public void onMapReady(GoogleMap map) {
        super.onMapReady(map);
        // The template asks for the map again in onResume while the first answer is on its way,
        // so the markers are set up once.
        if (m_marker == null) init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, "圖台onStart");
    }

    @Override
    protected void onDestroy() {
        // Stops the GPS and network updates requested in getLocation; both providers were given
        // this one listener, so one removeUpdates call covers them.
        if (locMan != null && locationListener != null) {
            locMan.removeUpdates(locationListener);
        }
        super.onDestroy();
    }

    /*---回到畫面時刪除過小的照片檔,尚未縮圖的大檔再縮一次.----*/
    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "圖台onResume");

        // The camera may have left the pre-created file empty or full size. A file under 1000
        // bytes is deleted: an 800-byte file is removed and the size check below then fails
        // because it no longer exists. A file over 1000000 bytes is resized again with the current
        // lng, lat pair.
        if (mCurrentPhotoPath != null) {
            File file = new File(mCurrentPhotoPath);

            if (file.exists() && file.length() < 1000) {
                file.delete();
            }
            if ((file != null) && (file.exists()) && (file.length() > 1000000)) {
                Log.i(TAG, "圖沒有Resize,Resize Again");
                if (ivPPProj.opType.equals("A")) {
                    PhotoProcess.resize_pic(this, mCurrentPhotoPath, new double[]{lng, lat}, getResources().getString(R.string.sanpody1_origin_album_name), getResources().getString(R.string.sanpody1_album_name));
                } else if (ivPPProj.opType.equals("H")) {
                    PhotoProcess.resize_pic(this, mCurrentPhotoPath, new double[]{lng, lat}, getResources().getString(R.string.sanpody2_origin_album_name), getResources().getString(R.string.sanpody2_album_name));
                } else if (ivPPProj.opType.equals("S")) {
                    PhotoProcess.resize_pic(this, mCurrentPhotoPath, new double[]{lng, lat}, getResources().getString(R.string.sanpody3_origin_album_name), getResources().getString(R.string.sanpody3_album_name));
                }
            }
        }

        // Moves the red marker to the map's own location each time the screen comes back.
        resetLocationPointOnMap();
    }

    private void init() {
        Log.i(TAG, "位置:" + lat + "_" + lng);

        //定位到自已的位置
        Location location2 = this.getLocation();
        // A last-known fix is taken only when both latitude and longitude are positive; otherwise
        // the Kaohsiung default stays.
        if (location2 != null && location2.getLatitude() > 0d && location2.getLongitude() > 0d) {
            lat = location2.getLatitude();
            lng = location2.getLongitude();
            Log.i(TAG, "<2>目前位置:" + lat + "_" + lng);
        }

        // The project chosen elsewhere is read from a static, and the code below assumes it is set
        // and that its opType is one of A, H or S.
        this.ivPPProj = SanPoDyProject.CURRENT_PP_PRJOECT;
        Log.i(TAG, "PPProj : " + ivPPProj.toString());

        // With a map present, its own location replaces the LocationManager fix without the
        // positive-coordinate check; if getMyLocation returns null, lat and lng keep the values
        // from the step above.
        Location location = location2;
        if (ivMapApi.map != null) {
            ivMapApi.map.setMyLocationEnabled(true);
            location = ivMapApi.map.getMyLocation();
        }

        //SET  Global var for  Current LOCATION
        if (location != null) {
            lat = location.getLatitude();
            lng = location.getLongitude();
            Log.i(TAG, "<3>目前位置from map ivMapApi:" + lat + "_" + lng);
        }

        SanPoDyLocation currentPPLocation = new SanPoDyLocation();
        currentPPLocation.longitide = lng;
        currentPPLocation.latitude = lat;
        SanPoDyLocation.CURRENT_LOCATION = currentPPLocation;

        // Markers, buttons and the photo helper are set up only when the map is ready; otherwise
        // m_marker stays null and a later onMapReady call runs init again.
        if (ivMapApi.checkMapReady()) {
            ivMapApi.setMapCenter(lat, lng, false);
            ivMapApi.zoomTo(12, false);
            this.setMarker();
            setBtnListener();

            // Each opType gets its own pair of original and resized album names; with any other
            // opType filePhotoProcess stays null, yet createImageFile needs it.
            if (ivPPProj.opType.equals("A")) {
                filePhotoProcess = new FilePhotoProcess(this, getResources().getString(R.string.sanpody1_origin_album_name), getResources().getString(R.string.sanpody1_album_name));
            } else if (ivPPProj.opType.equals("H")) {
                filePhotoProcess = new FilePhotoProcess(this, getResources().getString(R.string.sanpody2_origin_album_name), getResources().getString(R.string.sanpody2_album_name));
            } else if (ivPPProj.opType.equals("S")) {
                filePhotoProcess = new FilePhotoProcess(this, getResources().getString(R.string.sanpody3_origin_album_name), getResources().getString(R.string.sanpody3_album_name));
            }

        }
        Runtime runtime = Runtime.getRuntime();
        // Used heap divided by 1000: for example, 52,000,000 used bytes logs 52000 KB.
        long usedMemInKB = (runtime.totalMemory() - runtime.freeMemory()) / 1000l;
        Log.i(TAG, "memory init 開始: " + usedMemInKB + " KB.");

    }

    private void setMarker() {
        // The project stores its coordinates as strings, and the literal text "null" in either one
        // skips the project flag.
        String longitude = this.ivPPProj.longitude;
        String latitude = this.ivPPProj.latitude;

        if (!longitude.equals("null") && !latitude.equals("null")) {
            Double dLg, dLa;
            dLg = Double.parseDouble(longitude);
            dLa = Double.parseDouble(latitude);

            Drawable icon = getResources().getDrawable(R.drawable.flag_sanpody_64);
            // The project flag sits at (latitude, longitude), with the raw coordinate text drawn
            // into its icon.
            ivMapApi.map.addMarker(new MarkerOptions().
                    position(new LatLng(dLa, dLg)).title("案件:" + this.ivPPProj.SN).
                            icon(ivMapApi.produceIconText(this, "(" + longitude + ", " + latitude + ")", icon))
            );
        }

        //把自己的定位點放上去
        m_marker = ivMapApi.map.addMarker(new MarkerOptions().
                position(new LatLng(lat, lng)).
                        icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)).
                        draggable(false)
        );

        // Drag end records the new spot in lat and lng and sets isMove; the own-position marker
        // above is created with draggable(false).
        ivMapApi.map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDrag(Marker marker) {
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                isMove = true;
                lat = marker.getPosition().latitude;
                lng = marker.getPosition().longitude;
            }

            @Override
            public void onMarkerDragStart(Marker marker) {
            }
        });

    }

    private Location getLocation() {
        // Fetches the system LocationManager lazily from the application context.
        if (this.locMan == null)
            locMan = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

        Location location1 = null;
        Location location2 = null;

        try {
            // A new listener replaces the field on each call. It is registered for each enabled
            // provider with a 10000 ms minimum interval and a 0 m minimum distance, and that
            // provider's last known fix is read right after.
            locationListener = new MyLocationListener();

            if (locMan.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locMan.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 0, locationListener);
                location1 = locMan.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }

            if (locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locMan.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 0, locationListener);
                location2 = locMan.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException from either provider drops the network fix, but a GPS
            // fix read before it is kept.
            Log.i("error", e.toString());
            location2 = null;
        }
        // Chooses by fix time: with GPS at time 1000 and network at 2000 the network fix wins, and
        // on equal times the GPS fix is returned because the comparison is strict.
        if (location1 == null && location2 == null)
            return null;
        else if (location1 != null && location2 != null) {
            //得到最即時的定位
            return (location1.getTime() < location2.getTime() ? location2 : location1);
        } else if (location1 != null) {
            return location1;
        } else {
            return location2;
        }

    }

    /**
     * Feeds every new fix from either provider into the red marker unless isMove is set.
     */
    class MyLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            if (!isMove) {
                resetLocationPointOnMap(location);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

    }

    /**
     * Wires the map screen buttons, which needs m_marker and ivPPProj, both set earlier in init.
     */
    private void setBtnListener() {
        ivPhotoShotBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchTakePictureIntent(ACTION_TAKE_PHOTO_B);
            }
        });


        // Copies the red marker's position into the shared CURRENT_LOCATION, creating it if
        // absent, then opens the inspection log activity for opType A, H or S; with any other
        // opType the Intent carries no class.
        ivInspectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 以目前定位點的位置作為巡檢位置
                if (SanPoDyLocation.CURRENT_LOCATION == null) {
                    SanPoDyLocation.CURRENT_LOCATION = new SanPoDyLocation();
                }
                SanPoDyLocation.CURRENT_LOCATION.latitude = m_marker.getPosition().latitude;
                SanPoDyLocation.CURRENT_LOCATION.longitide = m_marker.getPosition().longitude;

                Intent intent = new Intent();
                if (ivPPProj.opType.equals("A")) {
                    intent.setClass(SanPoDyMapActivity.this, SanPoDyInspectLog1Activity.class);
                } else if (ivPPProj.opType.equals("H")) {
                    intent.setClass(SanPoDyMapActivity.this, SanPoDyInspectLog2Activity.class);
                } else if (ivPPProj.opType.equals("S")) {
                    intent.setClass(SanPoDyMapActivity.this, SanPoDyInspectLog3Activity.class);
                }
                startActivity(intent);
            }
        });

        // Same steps as the inspect button, so both record the marker position as the working
        // location.
        ivCheckInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 以目前定位點的位置作為簽到位置
                if (SanPoDyLocation.CURRENT_LOCATION == null) {
                    SanPoDyLocation.CURRENT_LOCATION = new SanPoDyLocation();
                }
                SanPoDyLocation.CURRENT_LOCATION.latitude = m_marker.getPosition().latitude;
                SanPoDyLocation.CURRENT_LOCATION.longitide = m_marker.getPosition().longitude;

                Intent intent = new Intent();
                if (ivPPProj.opType.equals("A")) {
                    intent.setClass(SanPoDyMapActivity.this, SanPoDyInspectLog1Activity.class);
                } else if (ivPPProj.opType.equals("H")) {
                    intent.setClass(SanPoDyMapActivity.this, SanPoDyInspectLog2Activity.class);
                } else if (ivPPProj.opType.equals("S")) {
                    intent.setClass(SanPoDyMapActivity.this, SanPoDyInspectLog3Activity.class);
                }
                startActivity(intent);
            }
        });


        ivMoveToMyLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                resetLocationPointOnMap();
            }
        });

        // This runs after the photo button got its first listener: if no app answers
        // ACTION_IMAGE_CAPTURE, the button is relabeled and made unclickable; otherwise its
        // listener is replaced by an equivalent one.
        this.setBtnListenerOrDisable(ivPhotoShotBtn, mTakeBigPicOnClickListener, MediaStore.ACTION_IMAGE_CAPTURE);
    }

    /**
     * setGPSStatus from the template runs first; then the map's own location, which may be null
     * before the location layer has a fix, goes to the overload below.
     */
    private void resetLocationPointOnMap() {
        setGPSStatus();
        if (ivMapApi != null && ivMapApi.map != null) {
            Location location2 = ivMapApi.map.getMyLocation();
            resetLocationPointOnMap(location2);
        }
    }

    private void resetLocationPointOnMap(Location location2) {
        // A null location only logs, leaving lat, lng and the marker unchanged; a real one also
        // turns the GPS light blue and sets the status text.
        if (location2 != null) {
            lat = location2.getLatitude();
            lng = location2.getLongitude();
            ivGpsLightIV.setImageDrawable(getResources().getDrawable(R.drawable.blue_light));
            ivGpsStatusTV.setText("GPS已定位完成");
            Log.i(TAG, "<3>目前位置from map ivMapApi:" + lat + "_" + lng);
            m_marker.setPosition(new LatLng(lat, lng));
        } else {
            Log.i(TAG, "location2 is null");
        }
    }

    View.OnClickListener mTakeBigPicOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dispatchTakePictureIntent(ACTION_TAKE_PHOTO_B);
        }

    };

    private void setBtnListenerOrDisable(Button btn, View.OnClickListener onClickListener, String intentName) {
        if (isIntentAvailable(this, intentName)) {
            btn.setOnClickListener(onClickListener);
        } else {
            btn.setText("不能拍照");
            btn.setClickable(false);
        }
    }

    public static boolean isIntentAvailable(Context context, String action) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        // MATCH_DEFAULT_ONLY limits the search to activities that accept implicit intents, and any
        // match counts as available.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    private static final int ACTION_TAKE_PHOTO_B = 1;
    private static final int ACTION_TAKE_PHOTO_S = 2;

    /**
     * Only ACTION_TAKE_PHOTO_B attaches an output file; any other code starts the camera without
     * EXTRA_OUTPUT, so the result comes back as a small bitmap in the extras.
     */
    private void dispatchTakePictureIntent(int actionCode) {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        switch (actionCode) {
            case ACTION_TAKE_PHOTO_B:
                File f = null;
                try {
                    f = setUpPhotoFile();
                    if (f != null) {
                        mCurrentPhotoPath = f.getAbsolutePath();
                        // The file is shared as a content URI through a FileProvider whose
                        // authority must match one declared for the app, or getUriForFile throws
                        // IllegalArgumentException.
                        Uri photoURI = FileProvider.getUriForFile(SanPoDyMapActivity.this, "tw.gov.melvaren.pro.fileprovider", f);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        takePictureIntent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, 160);

                        //使攝影用的Image URI host obtains permission to access 個APP
                        List<ResolveInfo> resInfoList = this.getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                        // Every activity that can handle the capture intent gets read and write
                        // access to the URI, so whichever camera app the user picks can write the
                        // image.
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                    }
                } catch (IOException e) {
                    // If the file cannot be created, the path is cleared and the camera still
                    // starts, without an output file.
                    Log.i(TAG, "dispatchTakePictureIntent:" + e.toString());
                    mCurrentPhotoPath = null;
                }

                break;
            default:
                break;
        } // switch

        startActivityForResult(takePictureIntent, actionCode);

    }

    private static String get2DigitString(int n) {
        // Pads 0 to 9 with a leading zero: 7 gives "07", and 12 gives "12".
        return ((n > 9) ? "" : "0") + n;
    }

    public static String create_photo_key_name() {
        Calendar now = Calendar.getInstance();
        // Builds year_month_day_hour_minute_second.jpg from the deprecated Date getters, adding
        // 1900 to the year offset and 1 to the zero-based month, so month index 0 becomes "01".
        return (now.getTime().getYear() + 1900 + "_" + get2DigitString(now.getTime().getMonth() + 1) + "_" + get2DigitString(now.getTime().getDate()) + "_" + get2DigitString(now.getTime().getHours()) + "_" + get2DigitString(now.getTime().getMinutes()) + "_" + get2DigitString(now.getTime().getSeconds())) + ".jpg";
    }


    /**
     * 拍照照完來處理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "圖台onActivityResult");
        Log.i(TAG, "requestCode=" + requestCode);
        Log.i(TAG, "resultCode=" + resultCode);

        switch (requestCode) {
            case ACTION_TAKE_PHOTO_B: {
                if (resultCode == RESULT_CANCELED) {
                    // A cancelled shot leaves the pre-created file unused, so it is deleted.
                    PhotoProcess.delete_pic(this.mCurrentPhotoPath);
                } else {
                    if (data != null) {
                        Log.i(TAG, "data.getData()=" + data.getData());
                        Bundle extras3 = data.getExtras();
                        if (extras3 != null) {
                            Log.i("拍完之後:", extras3.toString());
                        }
                    }
                    // Any result other than RESULT_CANCELED, not only RESULT_OK, is treated as a
                    // saved photo.
                    handleBigCameraPhoto();

                    Log.i(TAG, "Model=" + Build.MODEL);
                    // 非 ASUS 機型拍完後再開啟相機繼續拍照
                    if (!Build.MODEL.startsWith("ASUS")) {
                        // This makes a shooting loop: each saved photo opens the camera on a new
                        // file until the user cancels, which then deletes that last unused file.
                        dispatchTakePictureIntent(ACTION_TAKE_PHOTO_B);
                    }
                }
            }
            break;

            case ACTION_TAKE_PHOTO_S: {
                // The small-photo path acts only on RESULT_OK.
                if (resultCode == RESULT_OK) {
                    handleSmallCameraPhoto(data);
                }
            }
            break;

        } // switch
    }


    /**
     * Reads the thumbnail bitmap the camera puts in the "data" extra and only logs its size.
     */
    private void handleSmallCameraPhoto(Intent intent) {
        Bundle extras = intent.getExtras();
        Bitmap mImageBitmap = (Bitmap) extras.get("data");
        Log.i(TAG, "handleSmallCameraPhoto:" + mImageBitmap.getWidth() + ", " + mImageBitmap.getHeight());
    }

    private void handleBigCameraPhoto() {

        if (mCurrentPhotoPath == null) {
            Log.i(TAG, "mCurrentPhotoPath is null");
        }

        // Resizes the shot with the current lng, lat pair into the opType's albums, then stores
        // the red marker's position as the shared location for the photo.
        if (mCurrentPhotoPath != null) {
            if (this.ivPPProj.opType.equals("A")) {

                PhotoProcess.resize_pic(this, mCurrentPhotoPath, new double[]{lng, lat}, getResources().getString(R.string.sanpody1_origin_album_name), getResources().getString(R.string.sanpody1_album_name));

            } else if (this.ivPPProj.opType.equals("H")) {

                PhotoProcess.resize_pic(this, mCurrentPhotoPath, new double[]{lng, lat}, getResources().getString(R.string.sanpody2_origin_album_name), getResources().getString(R.string.sanpody2_album_name));

            } else if (this.ivPPProj.opType.equals("S")) {

                PhotoProcess.resize_pic(this, mCurrentPhotoPath, new double[]{lng, lat}, getResources().getString(R.string.sanpody3_origin_album_name), getResources().getString(R.string.sanpody3_album_name));

            }

            //Update Global
            if (SanPoDyLocation.CURRENT_LOCATION == null) {
                SanPoDyLocation.CURRENT_LOCATION = new SanPoDyLocation();
            }
            SanPoDyLocation.CURRENT_LOCATION.latitude = m_marker.getPosition().latitude;
            SanPoDyLocation.CURRENT_LOCATION.longitide = m_marker.getPosition().longitude;
        }
    }

    private File setUpPhotoFile() throws IOException {
        File f = createImageFile();
        // Keeps mCurrentPhotoPath in step with the new file, even before dispatchTakePictureIntent
        // assigns the same path again.
        mCurrentPhotoPath = f.getAbsolutePath();
        Log.i(TAG, "mCurrentPhotoPath : " + mCurrentPhotoPath);
        return f;
    }

    private File createImageFile() throws IOException {
        // The name is IMG_ plus a yyyyMMdd_HHmmss stamp and an underscore; createTempFile adds a
        // unique part and .jpg, so two shots in the same second still get distinct files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        Log.i(TAG, "timeStamp:" + timeStamp.toString());
        String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
        Log.i(TAG, "imageFileName:" + imageFileName);

        // The folder comes from filePhotoProcess, which init builds from the opType's album names.
        File albumF = filePhotoProcess.getAlbumDir();
        Log.i(TAG, "albumF:" + albumF.toString());
        File imageF = File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, albumF);
        Log.i(TAG, "imageF:" + imageF.toString());
        return imageF;
    }
}
