/*
 * Shows a map centred on the device's position with a draggable red marker. From it the user can
 * take a chain of photos, or open the inspection content screen with the marker's coordinates.
 * Work starts in onMapReady: the parent wraps the map, then init picks a start position, publishes
 * it in RCMLocation.CURRENT_LOCATION and wires up the marker and buttons. GPS and network updates,
 * the my-location layer and onResume keep recentring map and marker until the user drags the
 * marker, which sets isMove. Each capture reserves a file in the album directory and hands it to a
 * camera app. The file is then resized with the current lat/lng, and the marker position is copied
 * into CURRENT_LOCATION.
 */
package tw.gov.melvaren.pro.activity.rcm;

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
import android.view.View.OnClickListener;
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
import tw.gov.melvaren.pro.datatype.RCMLocation;
import tw.gov.melvaren.pro.util.FilePhotoProcess;
import tw.gov.melvaren.pro.util.PhotoProcess;

public class RCMInspectMapActivity extends RCMInspectMapTemplate {
	private static final String TAG = RCMInspectMapActivity.class.getSimpleName();
	/**
	 * Start position used until a fix arrives. It is overwritten by init, by location updates and
	 * by marker drags, and is passed as {lng, lat} when photos are resized.
	 */
	private double lat = PlaceLatLng.Kaohsiung.latitude;
	private double lng = PlaceLatLng.Kaohsiung.longitude;
	private Marker m_marker = null;
	private static final int ACTION_TAKE_PHOTO_B = 1;
	private static final int ACTION_TAKE_PHOTO_S = 2;
	/**
	 * Path of the file reserved for the pending capture. It is set before the camera starts and
	 * read after it returns, in onActivityResult and in onResume.
	 */
	private String mCurrentPhotoPath = null;
	private FilePhotoProcess filePhotoProcess = null;
	private RemoteProject ivREProj = null;
	/**
	 * Set once the marker is dragged and never cleared. From then on, location updates and
	 * onResume no longer move the map or the marker.
	 */
	private boolean isMove = false;
	private static final String JPEG_FILE_PREFIX = "IMG_";
	private static final String JPEG_FILE_SUFFIX = ".jpg";

	OnClickListener mTakeBigPicOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			dispatchTakePictureIntent(ACTION_TAKE_PHOTO_B);
		}
	};
	/**
	 * Both are created lazily in getLocation, and onDestroy removes the listener's updates only
	 * when both exist.
	 */
	private LocationManager locMan = null;
	private LocationListener mlocListener = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "圖台onCreate");
	}

	@Override
	public void onMapReady(GoogleMap map) {
		super.onMapReady(map);
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG, "圖台onStart");
	}

	@Override
	protected void onDestroy() {
		if (locMan != null && mlocListener != null) {
			locMan.removeUpdates(mlocListener);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "圖台onResume");
		if (mCurrentPhotoPath != null) {
			File temp_file = new File(mCurrentPhotoPath);
			// drop an empty or broken capture
			if (temp_file.exists()) {
				// createTempFile leaves an empty file at this path before the camera runs, so a
				// camera that wrote nothing leaves a file under 1000 bytes, and it is removed
				// here.
				if (temp_file.length() < 1000) {
					temp_file.delete();
				}
			}
			if (temp_file.exists()) {
				// Over 1,000,000 bytes the capture is treated as not yet resized, and it is
				// resized again with the coordinates held now.
				if (temp_file.length() > 1000000) {
					Log.i(TAG, "圖沒有Resize,Resize Again");
					PhotoProcess.resize_pic_onlyJpg(this, mCurrentPhotoPath, new double[] { lng, lat }, this
							.getResources().getString(R.string.rcm_origin_album_name), this.getResources().getString(
							R.string.rcm_album_name));
				}
			}
		}
		// This runs on every resume until the marker is dragged, including before onMapReady. That
		// path relies on ivMapApi still being null then.
		if (!isMove) {
			resetLocationPointOnMap();
		} else {
			setGPSStatus();
		}
	}

	private void init() {
		Log.i(TAG, "位置:" + lat + "_" + lng);
		Location location = getLocation();
		if (location != null) {
			// Only a fix with both coordinates above zero replaces the default, so a fix at
			// latitude -33 or longitude -70 is ignored at this step.
			if (location.getLatitude() > 0 && location.getLongitude() > 0) {
				lat = location.getLatitude();
				lng = location.getLongitude();
				Log.i(TAG, "<2>目前位置:" + lat + "_" + lng);
			}
		}

		// Reads a static set by RCMInspectActivity. If that activity never set it, this is null.
		ivREProj = RCMInspectActivity.st_CurrentProject;
		Log.i(TAG, "PPProj : " + ivREProj);

		// Turning on the my-location layer lets getMyLocation return the map's own fix. When that
		// fix is present it overrides the provider fix, without the positive-coordinates check.
		if (ivMapApi.map != null) {
			ivMapApi.map.setMyLocationEnabled(true);
			location = ivMapApi.map.getMyLocation();
		}
		if (location != null) {
			lat = location.getLatitude();
			lng = location.getLongitude();
			Log.i(TAG, "<3>目前位置from map ivMapApi:" + lat + "_" + lng);
		}

		RCMLocation rcmLoc = new RCMLocation();
		rcmLoc.longitide = lng;
		rcmLoc.latitude = lat;
		// Replaces the shared static with a new object holding the chosen start position. The
		// inspect button and photo handling later overwrite its fields from the marker.
		RCMLocation.CURRENT_LOCATION = rcmLoc;

		// The marker, the button listeners and filePhotoProcess are created only when this check
		// passes, and capture and marker code use them.
		if (ivMapApi.checkMapReady()) {
			ivMapApi.setMapCenter(lat, lng, false);
			ivMapApi.zoomTo(12, false);
			setMarker();
			setBtnListener();
			filePhotoProcess = new FilePhotoProcess(this, this.getResources().getString(
					R.string.rcm_origin_album_name), this.getResources().getString(R.string.rcm_album_name));
		}

		// Logs heap in use (total minus free) divided by 1000; e.g. 48,000,000 total and 8,000,000
		// free logs 40000 KB.
		Runtime info = Runtime.getRuntime();
		long freeSize = 0L;
		long totalSize = 0L;
		long usedSize = 0L;
		freeSize = info.freeMemory();
		totalSize = info.totalMemory();
		usedSize = totalSize - freeSize;
		Log.i(TAG, "memory init 開始: " + usedSize / 1000 + " KB.");
	}

	/**
	 * Adds a draggable red marker at the current lat/lng. Its drag-end callback stores the new
	 * position and sets isMove, which stops automatic recentring.
	 */
	private void setMarker() {
		m_marker = ivMapApi.map.addMarker(
				new MarkerOptions().position(new LatLng(lat, lng)).title("久按可拖移")
						.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)).draggable(true));
		ivMapApi.map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {

			@Override
			public void onMarkerDragStart(Marker marker) {

			}

			@Override
			public void onMarkerDragEnd(Marker marker) {
				isMove = true;
				lat = marker.getPosition().latitude;
				lng = marker.getPosition().longitude;
			}

			@Override
			public void onMarkerDrag(Marker marker) {

			}
		});
	}

	/**
	 * Registers mlocListener for updates every 10 seconds, with no minimum distance, on each of
	 * GPS and network that is enabled. Returns the newer of their last known fixes, or null when
	 * neither has one. Updates keep arriving until onDestroy removes them.
	 */
	private Location getLocation() {
		if (locMan == null) {
			locMan = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		}
		Location location2 = null;
		Location location3 = null;
		try {
			if (mlocListener == null) {
				mlocListener = new MyLocationListener();
			}
			boolean flag = false;
			flag = locMan.isProviderEnabled(LocationManager.GPS_PROVIDER);
			if (flag) {
				locMan.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 0, mlocListener);
				location2 = locMan.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}

			flag = locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			if (flag) {
				locMan.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 0, mlocListener);
				location3 = locMan.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (IllegalArgumentException e) {
			Log.i("error", e.toString());
		}
		// prefer the more recent of the GPS and network fixes
		Location location = null;
		if (location2 == null && location3 == null) {
			location = null;
		} else {
			if (location2 != null && location3 != null) {
				// GPS time 100 with network time 200 picks network; equal times keep the GPS fix.
				if (location2.getTime() < location3.getTime()) {
					location = location3;
				} else {
					location = location2;
				}
			} else {
				if (location3 != null) {
					location = location3;
				} else {
					location = location2;
				}
			}
		}
		return location;

	}

	private void setBtnListener() {
		ivPhotoShotBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dispatchTakePictureIntent(ACTION_TAKE_PHOTO_B);
			}
		});

		ivInspectBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (RCMLocation.CURRENT_LOCATION == null) {
					RCMLocation.CURRENT_LOCATION = new RCMLocation();
				}
				// The content screen receives the marker's position, copied into the shared
				// location just before it opens.
				RCMLocation.CURRENT_LOCATION.latitude = m_marker.getPosition().latitude;
				RCMLocation.CURRENT_LOCATION.longitide = m_marker.getPosition().longitude;
				Intent intent = new Intent();
				intent.setClass(RCMInspectMapActivity.this, RCMContentActivity.class);
				startActivity(intent);
			}
		});

		ivMoveToMyLocationBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				resetLocationPointOnMap();
			}
		});

		// Replaces the photo listener set above with one that does the same, or disables the
		// button when no activity handles ACTION_IMAGE_CAPTURE. setClickable(false) runs after the
		// earlier setOnClickListener, which had made the button clickable.
		setBtnListenerOrDisable(ivPhotoShotBtn, mTakeBigPicOnClickListener, MediaStore.ACTION_IMAGE_CAPTURE);
	}

	/**
	 * Refreshes the green/red GPS indicator first, so the overload below can overwrite it with
	 * blue when a fix exists.
	 */
	private void resetLocationPointOnMap() {
		setGPSStatus();
		if (ivMapApi != null) {
			Location location = ivMapApi.map.getMyLocation();
			resetLocationPointOnMap(location);
		}
	}

	/**
	 * A null location keeps the previous lat/lng, but still recentres the map at zoom 12 and moves
	 * the marker there.
	 */
	private void resetLocationPointOnMap(Location location) {

		if (location != null) {
			lat = location.getLatitude();
			lng = location.getLongitude();
			ivGpsLightIV.setImageDrawable(getResources().getDrawable(R.drawable.blue_light));
			ivGpsStatusTV.setText("GPS已定位完成");
			Log.i(TAG, "<3>目前位置from map ivMapApi:" + lat + "_" + lng);

		} else {
			Log.i(TAG, "location2 is null");
		}
		if (ivMapApi != null) {
			ivMapApi.setMapCenter(lat, lng, false);
			ivMapApi.zoomTo(12, false);
			m_marker.setPosition(new LatLng(lat, lng));
		}
	}

	private void setBtnListenerOrDisable(Button btn, OnClickListener onClickListener, String intentName) {
		if (isIntentAvailable(this, intentName)) {
			btn.setOnClickListener(onClickListener);
		} else {
			btn.setText("不能拍照");
			btn.setClickable(false);
		}
	}

	/**
	 * True when at least one activity matches the action under MATCH_DEFAULT_ONLY.
	 */
	public static boolean isIntentAvailable(Context context, String action) {
		Intent intent = new Intent(action);
		List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return resolveInfo.size() > 0;
	}

	/**
	 * For ACTION_TAKE_PHOTO_B the photo is written to a reserved file shared through the
	 * FileProvider authority. For other codes no output file is set, so the result comes back in
	 * the intent, which handleSmallCameraPhoto reads.
	 */
	private void dispatchTakePictureIntent(int actionCode) {

		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		if (actionCode == ACTION_TAKE_PHOTO_B) {

			File f = null;
			try {

				f = setUpPhotoFile();
				if (f != null) {
					mCurrentPhotoPath = f.getAbsolutePath();
					Uri photoURI = FileProvider.getUriForFile(this, "tw.gov.melvaren.pro.fileprovider", f);
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

					takePictureIntent.putExtra("android.intent.extra.screenOrientation", 160);
					// let every camera app that can handle the intent write to the file
					List<ResolveInfo> resolvedIntentActivities = getPackageManager().queryIntentActivities(
							takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
					for (ResolveInfo resolvedIntentInfo : resolvedIntentActivities) {
						String packageName = resolvedIntentInfo.activityInfo.packageName;
						grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
								| Intent.FLAG_GRANT_READ_URI_PERMISSION);
					}
				}
			} catch (IOException e) {
				// If the file cannot be created, the path is cleared and the camera is not
				// started.
				Log.i(TAG, "dispatchTakePictureIntent:" + e.toString());
				f = null;
				mCurrentPhotoPath = null;
				return;
			}
		}

		// For ACTION_TAKE_PHOTO_B this is reached only when the photo file was created.
		startActivityForResult(takePictureIntent, actionCode);
	}

	/**
	 * Pads single digits: 7 gives "07", 12 gives "12".
	 */
	private static String get2DigitString(int aValue) {
		return (aValue > 9 ? "" : "0") + aValue;
	}

	public static String create_photo_key_name() {
		// Calendar 類別用來代表一個特定時間
		Calendar calendar = Calendar.getInstance();
		// Date counts years from 1900 and months from 0, hence the +1900 and +1. The result has
		// the form YYYY_MM_DD_HH_mm_ss.jpg in local time.
		return (calendar.getTime().getYear() + 1900 + "_" + get2DigitString((calendar.getTime().getMonth() + 1)) + "_"
				+ get2DigitString(calendar.getTime().getDate()) + "_" + get2DigitString(calendar.getTime().getHours())
				+ "_" + get2DigitString(calendar.getTime().getMinutes()) + "_"
				+ get2DigitString(calendar.getTime().getSeconds()) + JPEG_FILE_SUFFIX);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "圖台onActivityResult");
		Log.i(TAG, "requestCode=" + requestCode);
		Log.i(TAG, "resultCode=" + resultCode);
		switch (requestCode) {
		case ACTION_TAKE_PHOTO_B:
			// On RESULT_CANCELED the reserved empty file is deleted.
			if (resultCode == RESULT_CANCELED) {
				PhotoProcess.delete_pic(mCurrentPhotoPath);
				break;
			}
			// With EXTRA_OUTPUT set, the photo is read from mCurrentPhotoPath rather than from
			// data, so data is only logged here.
			if (data != null) {
				Log.i(TAG, "data.getData()=" + data.getData());
				Bundle photo_extras = data.getExtras();
				if (photo_extras != null) {
					Log.i("拍完之後:", photo_extras.toString());
				}
			}
			handleBigCameraPhoto();

			Log.i(TAG, "Model=" + Build.MODEL);
			// On models whose name starts with ASUS the chain stops after one photo. On others
			// each saved photo reopens the camera, and the chain ends when the user cancels.
			if (Build.MODEL.startsWith("ASUS")) {
				return;
			} else {
				// start the next capture right away
				dispatchTakePictureIntent(ACTION_TAKE_PHOTO_B);
			}
			break;

		case ACTION_TAKE_PHOTO_S:
			if (resultCode == RESULT_OK) {
				handleSmallCameraPhoto(data);
			}
			break;
		} // ends switch
	}

	/**
	 * Reads the bitmap from the "data" extra and only logs its width and height.
	 */
	private void handleSmallCameraPhoto(Intent intent) {
		Bundle extras = intent.getExtras();
		Bitmap mPicture = (Bitmap) extras.get("data");
		Log.i(TAG, "handleSmallCameraPhoto:" + mPicture.getWidth() + ", " + mPicture.getHeight());
	}

	/**
	 * Resizes the saved file with the current {lng, lat} and the two album names from resources,
	 * then stores the marker position as the shared location.
	 */
	private void handleBigCameraPhoto() {
		if (mCurrentPhotoPath == null) {
			Log.i(TAG, "mCurrentPhotoPath is null");
		}

		if (mCurrentPhotoPath != null) {
			PhotoProcess.resize_pic_onlyJpg(this, mCurrentPhotoPath, new double[] { lng, lat }, this.getResources()
					.getString(R.string.rcm_origin_album_name), this.getResources().getString(R.string.rcm_album_name));

			if (RCMLocation.CURRENT_LOCATION == null) {
				RCMLocation.CURRENT_LOCATION = new RCMLocation();
			}
			RCMLocation.CURRENT_LOCATION.latitude = m_marker.getPosition().latitude;
			RCMLocation.CURRENT_LOCATION.longitide = m_marker.getPosition().longitude;
		}
	}

	private File setUpPhotoFile() throws IOException {
		File f = createImageFile();
		mCurrentPhotoPath = f.getAbsolutePath();
		Log.i(TAG, "mCurrentPhotoPath : " + mCurrentPhotoPath);
		return f;
	}

	/**
	 * Builds a prefix like IMG_yyyyMMdd_HHmmss_. createTempFile adds a unique part and .jpg and
	 * creates the empty file, which onActivityResult deletes on cancel. It needs filePhotoProcess,
	 * which init creates only when the map is ready.
	 */
	private File createImageFile() throws IOException {
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		Log.i(TAG, "timeStamp:" + timeStamp.toString());
		String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
		Log.i(TAG, "imageFileName:" + imageFileName);
		File albumF = filePhotoProcess.getAlbumDir();
		Log.i(TAG, "albumF:" + albumF.toString());
		File imageF = File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, albumF);
		Log.i(TAG, "imageF:" + imageF.toString());
		return imageF;
	}

	/**
	 * Recentres map and marker on every fix until the marker has been dragged.
	 */
	class MyLocationListener implements LocationListener {
		@Override
		public void onLocationChanged(Location loc) {

			if (!isMove) {
				resetLocationPointOnMap(loc);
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
}
