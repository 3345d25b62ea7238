/*
 * Moves the camera of a shared MapApi to the device's position. moveToMyPosition_have_duration
 * polls a Handler about every 16 ms until the given time has passed, then calls moveToMyPosition.
 * That method takes the map's my-location fix or, failing that, the Network's coordinates, and
 * pins the my-location layer to that point with a fixed LocationSource. It then animates the
 * camera there, and when the animation finishes the callback adds its markers through the same
 * MapApi.
 */
package tw.gov.melvaren.pro.activity.map;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.SystemClock;
import android.view.animation.LinearInterpolator;
import android.view.animation.Interpolator;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class LocationMain {
    /**
     * 定位來源
     */
    private MyLocationSource mLocationSource;


    private Context mCtx;
    private static final String TAG = LocationMain.class.getSimpleName();
    /**
     * Set by the constructor; MapApi creates this helper only after it has a map.
     */
    public MapApi api = null;

    public LocationMain(Context context, MapApi mapApi) {
        mCtx = context;
        api = mapApi;
    }


    /**
     * 等待動畫時間結束後移動到我的位置
     */
    public void moveToMyPosition_have_duration(final long duration, final MapInterface callback) {
        // The no-argument Handler binds to the calling thread's Looper, so this must be called on
        // a thread that has one, such as the main thread.
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();

        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // With a linear interpolator, t is just elapsed/duration. A duration of 0 gives
                // NaN or Infinity, and both reach moveToMyPosition on the first run.
                float t = interpolator.getInterpolation((float) elapsed / duration);
                // Snaps to 1 near the end. With duration 1000, elapsed 999 gives 0.999, which is
                // not above 0.999, so one more pass runs; elapsed 1000 gives 1.
                t = t > 0.999 ? 1 : t;
                if (t < 1.0) {
                    handler.postDelayed(this, 16);
                } else {
                    moveToMyPosition(callback);
                }
            }
        });
    }


    public boolean moveToMyPosition(final MapInterface callback) {
        // Returns false before any camera work when MapApi has no map.
        if (!api.checkMapReady())
            return false;

        Location now_location = null;
        LatLng my_position = null;

        // If my-location is disabled, my_position stays null and the method returns false
        // without moving.
        if (api.map.isMyLocationEnabled()) {
            now_location = api.map.getMyLocation();

            if (now_location != null) {
                api.log.addText("有定到位");
                // The source hands this one fix to the map on activate and never updates it, so
                // the my-location dot stays at this point, drawn with 5000 m accuracy.
                mLocationSource = new MyLocationSource(
                        now_location, now_location.getLatitude(), now_location.getLongitude(),5000);
                my_position = new LatLng(now_location.getLatitude(), now_location.getLongitude());
                api.map.setLocationSource(mLocationSource);
            } else {
                // Fallback used when the layer has no fix yet; a null result ends the call with
                // false.
                my_position = api.network.getLocationLatLon();
                if (my_position == null) {
                    api.log.addText("無連線或定不到位");
                    return false;
                }
                api.log.addText(my_position.toString());
                api.log.addText("有連線~");
            }
        }
        if (my_position == null)
            return false;


        api.log.addText("執行moveToMyPosition");

        // Animates to zoom 10.5 with the Builder's default bearing and tilt. The method returns
        // true as soon as the animation starts, before it finishes.
        changeCamera(
                CameraUpdateFactory.newCameraPosition(
                        new CameraPosition.Builder().target(my_position)
                                .zoom(10.5f).build()
                ), new GoogleMap.CancelableCallback() {

                    @Override
                    public void onFinish() {
                        Toast.makeText(mCtx, "Animation complete", Toast.LENGTH_SHORT).show();
                        // The marker callback runs only after a completed animation. onCancel just
                        // shows a toast, so a cancelled move adds no markers.
                        if (callback != null) {
                            callback.addMarker(api);
                        }
                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(mCtx, "Animation canceled", Toast.LENGTH_SHORT).show();
                    }
                }
        );
        return true;
    }

    private void changeCamera(CameraUpdate update, GoogleMap.CancelableCallback callback) {
        api.map.animateCamera(update, callback);
    }

    /**
     * A LocationSource holding one fixed Location, which is pushed to the map's listener once,
     * when the map activates it.
     */
    private static class MyLocationSource implements LocationSource {
        private static final String TAG = "MyLocationSource";
        private OnLocationChangedListener mListener;
        private Location location;
        private boolean mPaused;

        public MyLocationSource(final Location now,
                                final double latitude, final double longitude, final float accuracy) {
            // Copies the given Location, keeping its provider and other fields, then overrides the
            // position and accuracy.
            this.location = new Location(now);
            this.location.setLatitude(latitude);
            this.location.setLongitude(longitude);
            this.location.setAccuracy(accuracy);
        }

        public MyLocationSource(final float accuracy) {
            this.location = new Location("LongPressLocationProvider");
            this.location.setLatitude(PlaceLatLng.taiwan_demo_center.latitude);
            this.location.setLongitude(PlaceLatLng.taiwan_demo_center.longitude);
            this.location.setAccuracy(accuracy);
        }

        @Override
        public void activate(OnLocationChangedListener listener) {
            mListener = listener;

            // 開始時送出一次 location update
            mListener.onLocationChanged(location);
        }

        @Override
        public void deactivate() {
            mListener = null;
        }

        public void onPause() {
            mPaused = true;
        }

        public void onResume() {
            mPaused = false;
        }
    }
}
