/*
 * Shows a map centred on the device's position with one red marker, takes camera photos into an
 * album, and passes the marker position on to the inspect and check-in screens. After the map is
 * ready, init picks a position from the last-known provider fixes, lets the map's own my-location
 * fix override it, and publishes it to PPLocation.CURRENT_LOCATION. It then places the marker and
 * wires the buttons. The lat/lng fields are shared by the marker, the location listener and photo
 * resizing. mCurrentPhotoPath carries the target file across each camera round trip.
 */
package tw.gov.melvaren.pro.activity.ppinspect;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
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
import tw.gov.melvaren.pro.datatype.PPInspectProject;
import tw.gov.melvaren.pro.datatype.PPLocation;
import tw.gov.melvaren.pro.util.FilePhotoProcess;
import tw.gov.melvaren.pro.util.PhotoProcess;

public class PPInspectMapActivity extends PPInspectMapTemplate {
    private final static String TAG = PPInspectMapActivity.class.getSimpleName();

    /**
     * Starting position, used until a device fix replaces it.
     */
    private double lat = PlaceLatLng.Kaohsiung.latitude;
    private double lng = PlaceLatLng.Kaohsiung.longitude;
    private Marker m_marker = null;

    /**
     * Set before the camera is launched and read when it returns, in onActivityResult and
     * onResume, to find the shot's file.
     */
    private String mCurrentPhotoPath = null;

    private final static String JPEG_FILE_SUFFIX = ".jpg";
    private final static String JPEG_FILE_PREFIX = "IMG_";
    private static final int ACTION_TAKE_PHOTO_B = 1;
    private static final int ACTION_TAKE_PHOTO_S = 2;

    private FilePhotoProcess filePhotoProcess = null;
    private PPInspectProject ivPPProj = null;
    /**
     * Becomes true only in onMarkerDragEnd. Once true, provider updates in MyLocationListener no
     * longer move the marker.
     */
    private boolean isMove = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "圖台onCreate");
    }

    @Override
    protected void onStart() {

        super.onStart();

        Log.i(TAG, "圖台onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "圖台onResume");

        // Cleans up after the camera returns. A file of 1000 bytes or less, such as the empty file
        // left by an abandoned shot, is deleted. A file over 1,000,000 bytes, such as a 3 MB
        // photo, is resized again using the current lng/lat.
        if (mCurrentPhotoPath != null) {
            File fTemp = new File(mCurrentPhotoPath);
            if (fTemp.exists() && fTemp.length() < 1000) fTemp.delete();
            if (fTemp.exists() && fTemp.length() > 1000000) {
                Log.i(TAG, "圖沒有Resize,Resize Again");
                PhotoProcess.resize_pic(PPInspectMapActivity.this, mCurrentPhotoPath, new double[]{lng, lat},
                        getResources().getString(R.string.pp_origin_album_name), getResources().getString(R.string.pp_album_name));
            }
        }

        // Runs after the base class's onResume has refreshed the GPS light. On the first resume
        // ivMapApi is still null, so only the status is refreshed.
        resetLocationPointOnMap();
    }


    @Override
    public void onMapReady(GoogleMap map) {
        // Must run first, because the base class builds ivMapApi there and init depends on it.
        super.onMapReady(map);
        init();
    }

    private void init() {

        Log.i(TAG, "位置:" + lat + "_" + lng);


        Location location = getLocation();
        if (location != null) {
            // A provider fix is accepted only when both coordinates are above zero; otherwise the
            // Kaohsiung defaults stay.
            if (location.getLatitude() > 0 && location.getLongitude()>0 ) {
                lat = location.getLatitude();
                lng = location.getLongitude();
                Log.i(TAG, "<2>目前位置:" + lat + "_" + lng);
            }
        }

        // Reads a static set by PPInspectActivity. If that activity never set it, this is null.
        ivPPProj = PPInspectProject.CURRENT_PP_PRJOECT;
        Log.i(TAG, "PPProj : " + ivPPProj);

        // When the map's own my-location fix is non-null, it replaces the provider fix.
        if (ivMapApi.map != null) {
            ivMapApi.map.setMyLocationEnabled(true);
            location = ivMapApi.map.getMyLocation();
        }
        if (location != null) {
            lat = location.getLatitude();
            lng = location.getLongitude();
            Log.i(TAG, "<3>目前位置from map ivMapApi:" + lat + "_" + lng);
        }

        PPLocation pLocation = new PPLocation();
        pLocation.longitide = lng;
        pLocation.latitude = lat;
        // Published before the map-ready check, so other screens see a position even if the marker
        // is never placed.
        PPLocation.CURRENT_LOCATION = pLocation;

        // The marker, the button listeners and filePhotoProcess are created only inside this
        // check. Photo capture needs filePhotoProcess to find the album directory.
        if (ivMapApi.checkMapReady()) {

            ivMapApi.setMapCenter(lat, lng, false);
            ivMapApi.zoomTo(12, false);

            setMarker();
            setBtnListener();
            filePhotoProcess = new FilePhotoProcess(this,getResources().getString(R.string.pp_origin_album_name),getResources().getString(R.string.pp_album_name));
        }

        Runtime runtime = Runtime.getRuntime();
        Log.i(TAG, "memory init 開始: " + ((runtime.totalMemory() - runtime.freeMemory()) / 1000) + " KB.");
    }

    private void setMarker() {
        // Removes any earlier marker, so repeated calls leave only one marker on the map.
        if (m_marker != null) m_marker.remove();
        // Created with draggable(false).
        m_marker = ivMapApi.map.addMarker(new MarkerOptions()
                .position(new LatLng(lat, lng))
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
                .draggable(false)
        );

        // On drag end, stores the new position in lat/lng and sets isMove.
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


    private LocationManager locMan = null;
    private LocationListener locListener = null;

    /**
     * Registers this listener for both providers on every call. The same listener is reused, and
     * it is removed in onDestroy. Returns the more recent of the two last-known fixes, or null if
     * neither provider has one.
     */
    private Location getLocation() {
        //取得系統定位服務
        if (locMan == null)
            locMan = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

        // location1 holds the GPS fix and location2 the network fix.
        Location location1 = null, location2 = null;
        try {
            if (locListener == null) locListener = new PPInspectMapActivity.MyLocationListener();
            // Each provider is registered for updates every 10 s with no minimum distance.
            if (locMan.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                //向系統註冊監聽GPS變化事件
                locMan.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 0, locListener);
                //取得上次記錄的座標
                location1 = locMan.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }

            if (locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                //向系統註冊監聽基地台變化事件
                locMan.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 0, locListener);
                //取得上次記錄的座標
                location2 = locMan.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (IllegalArgumentException e) {
            Log.i("error", e.toString());
        }
        //回傳距離現在較短的座標
        if (location1 == null && location2 == null)
            return null;
        else if (location1 != null && location2 != null) {
            // Picks the newer fix by timestamp. On equal times the GPS fix wins.
            return location1.getTime() < location2.getTime() ? location2 : location1;
        } else {
            return location1 != null ? location1 : location2;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the single listener that getLocation registered for both providers.
        if (locMan != null && locListener != null) locMan.removeUpdates(locListener);
        super.onDestroy();
    }

    class MyLocationListener implements LocationListener {
        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onLocationChanged(Location location) {
            // Recentres the map and marker on each new fix until the user has moved the marker.
            if (!isMove) resetLocationPointOnMap(location);
        }
    }

    private void setBtnListener() {
        ivPhotoShotBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchTakePictureIntent(ACTION_TAKE_PHOTO_B);
            }
        });

        ivInspectBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both screen buttons copy the marker's position, not the lat/lng fields, into the
                // shared location before starting the next screen.
                if (PPLocation.CURRENT_LOCATION == null)
                    PPLocation.CURRENT_LOCATION = new PPLocation();

                PPLocation.CURRENT_LOCATION.latitude = m_marker.getPosition().latitude;
                PPLocation.CURRENT_LOCATION.longitide = m_marker.getPosition().longitude;

                Intent intent = new Intent();
                intent.setClass(PPInspectMapActivity.this, PPSelectActivity.class);
                startActivity(intent);
            }
        });

        ivCheckInBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (PPLocation.CURRENT_LOCATION == null)
                    PPLocation.CURRENT_LOCATION = new PPLocation();

                PPLocation.CURRENT_LOCATION.latitude = m_marker.getPosition().latitude;
                PPLocation.CURRENT_LOCATION.longitide = m_marker.getPosition().longitude;

                Intent intent = new Intent();
                intent.setClass(PPInspectMapActivity.this, PPCheckInActivity.class);
                startActivity(intent);
            }
        });

        ivMoveToMyLocationBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resetLocationPointOnMap();
            }
        });

        // Runs after the listener at 241, so it either replaces that listener or disables the
        // button when no app handles ACTION_IMAGE_CAPTURE.
        setBtnListenerOrDisable(ivPhotoShotBtn, mTakeBigPicOnClickListener, MediaStore.ACTION_IMAGE_CAPTURE);
    }

    private void resetLocationPointOnMap() {
        setGPSStatus();
        if (ivMapApi != null) {
            // ivMapApi.map's current my-location; null if none yet, in which case only the map and
            // marker are recentred on the stored lat/lng.
            Location location = ivMapApi.map.getMyLocation();
            resetLocationPointOnMap(location);
        }
    }

    private void resetLocationPointOnMap(Location location) {
        if (location != null) {
            lat = location.getLatitude();
            lng = location.getLongitude();
            // Blue means a fix was obtained. It overwrites the green or red light that
            // setGPSStatus set just before.
            ivGpsLightIV.setImageDrawable(getResources().getDrawable(R.drawable.blue_light));
            ivGpsStatusTV.setText("GPS已定位完成");
            Log.i(TAG, "<3>目前位置from map ivMapApi:" + lat + "_" + lng);
        } else {
            Log.i(TAG, "location2 is null");
        }
        if (ivMapApi != null) {
            ivMapApi.setMapCenter(lat, lng, false);
            ivMapApi.zoomTo(12, false);
            // Assumes setMarker has already run, so m_marker exists.
            m_marker.setPosition(new LatLng(lat, lng));
        }
    }


    View.OnClickListener mTakeBigPicOnClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatchTakePictureIntent(ACTION_TAKE_PHOTO_B);
                }
            };

    private void setBtnListenerOrDisable(
            Button btn,
            View.OnClickListener onClickListener,
            String intentName
    ) {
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
        List resolveInfo =
                packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        // True when at least one activity matches the action with MATCH_DEFAULT_ONLY.
        if (resolveInfo.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * For ACTION_TAKE_PHOTO_B, the camera writes to a new file in the album directory. Every
     * resolving camera package is granted read/write access to the FileProvider URI, because a
     * plain EXTRA_OUTPUT URI is not readable by another app without that grant. The intent is
     * not started if creating the file fails; in that case mCurrentPhotoPath is null.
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
                        // getUriForFile needs this authority to match a FileProvider declared for
                        // the app, with f inside one of that provider's configured paths.
                        Uri photoURI = FileProvider.getUriForFile(this, "tw.gov.melvaren.pro.fileprovider", f);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        takePictureIntent.putExtra("android.intent.extra.screenOrientation", 160);
                        List<ResolveInfo> resInfoList = this.getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                    }
                } catch (IOException e) {
                    Log.i(TAG, "dispatchTakePictureIntent:" + e.toString());
                    mCurrentPhotoPath = null;
                    return;
                }
                break;
            default:
                break;
        }

        // For any code other than ACTION_TAKE_PHOTO_B no EXTRA_OUTPUT is set, so the camera
        // returns only a thumbnail bitmap in the "data" extra.
        startActivityForResult(takePictureIntent, actionCode);
    }

    private static String get2DigitString(int num) {
        // Pads to two digits; 5 gives "05", 12 gives "12".
        return (num > 9 ? "" : "0") + num;
    }

    public static String create_photo_key_name() {
        Calendar cal = Calendar.getInstance();
        // Date.getYear counts from 1900 and getMonth from 0, hence the +1900 and +1. A time of
        // 9:05:07 yields "09_05_07" in the time part of the name.
        String name = "" + (cal.getTime().getYear() + 1900) + "_" + get2DigitString(cal.getTime().getMonth() + 1) + "_" +
                get2DigitString(cal.getTime().getDate()) + "_" + get2DigitString(cal.getTime().getHours()) + "_" +
                get2DigitString(cal.getTime().getMinutes()) + "_" + get2DigitString(cal.getTime().getSeconds()) + ".jpg";
        return name;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "圖台onActivityResult");
        Log.i(TAG, "requestCode=" + requestCode);
        Log.i(TAG, "resultCode=" + resultCode);
        switch (requestCode) {
            case ACTION_TAKE_PHOTO_B: {
                // On RESULT_CANCELED the empty file prepared for that shot is deleted.
                if (resultCode == RESULT_CANCELED) {
                    PhotoProcess.delete_pic(mCurrentPhotoPath);
                } else {
                    if (data != null) {
                        Log.i(TAG, "data.getData()=" + data.getData());
                        Bundle bdle = data.getExtras();
                        if (bdle != null) Log.i("拍完之後:", bdle.toString());
                    }

                    // Resizes the shot and records the marker position before the camera is
                    // relaunched.
                    handleBigCameraPhoto();

                    Log.i(TAG, "Model=" + Build.MODEL);

                    // On ASUS models the camera is not reopened after a shot.
                    if (Build.MODEL.startsWith("ASUS")) {
                        return;
                    }

                    // keep the camera open for the next shot
                    dispatchTakePictureIntent(ACTION_TAKE_PHOTO_B);
                }
                break;
            } // ACTION_TAKE_PHOTO_B

            case ACTION_TAKE_PHOTO_S: {
                if (resultCode == RESULT_OK) {
                    handleSmallCameraPhoto(data);
                }
                break;
            } // ACTION_TAKE_PHOTO_S
        }
    }

    private void handleSmallCameraPhoto(Intent intent) {
        Bundle extras = intent.getExtras();
        // Reads the thumbnail the camera returns when no output file was given; it is only logged.
        Bitmap mImageBitmap = (Bitmap) extras.get("data");
        Log.i(TAG, "handleSmallCameraPhoto:" + mImageBitmap.getWidth() + ", " + mImageBitmap.getHeight());
    }

    private void handleBigCameraPhoto() {
        String picPath = mCurrentPhotoPath;
        if (picPath == null) Log.i(TAG, "mCurrentPhotoPath is null");

        if (picPath != null) {
            // Coordinates are passed as {lng, lat}, taken from the fields rather than the marker.
            PhotoProcess.resize_pic(PPInspectMapActivity.this, picPath, new double[]{lng, lat}, getResources().getString(R.string.pp_origin_album_name), getResources().getString(R.string.pp_album_name));

            if (PPLocation.CURRENT_LOCATION == null)
                PPLocation.CURRENT_LOCATION = new PPLocation();

            // Stores the marker position as the current location once a shot is processed.
            PPLocation.CURRENT_LOCATION.latitude = m_marker.getPosition().latitude;
            PPLocation.CURRENT_LOCATION.longitide = m_marker.getPosition().longitude;
        }
    }

    private File setUpPhotoFile() throws IOException {

        File f = createImageFile();
        // Set here as well as in dispatchTakePictureIntent, so the path is known as soon as the
        // file exists.
        mCurrentPhotoPath = f.getAbsolutePath();
        Log.i(TAG, "mCurrentPhotoPath : " + mCurrentPhotoPath);

        return f;
    }

    private File createImageFile() throws IOException {
        // Create an image file name

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        Log.i(TAG, "timeStamp:" + timeStamp.toString());
        String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
        Log.i(TAG, "imageFileName:" + imageFileName);
        File albumF = filePhotoProcess.getAlbumDir();
        // A null album directory becomes an IOException, so dispatchTakePictureIntent aborts and
        // clears the photo path.
        if (albumF == null) throw new IOException("album directory unavailable");
        Log.i(TAG, "albumF:" + albumF.toString());
        // createTempFile inserts generated characters between the prefix and ".jpg", so two shots
        // in the same second get different files.
        File imageF = File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, albumF);

        Log.i(TAG, "imageF:" + imageF.toString());
        return imageF;
    }

}
