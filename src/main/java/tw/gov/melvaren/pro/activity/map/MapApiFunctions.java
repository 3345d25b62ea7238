package tw.gov.melvaren.pro.activity.map;

import android.content.Context;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;

/**
 * Thin wrapper that turns key/value requests into camera moves on the map held by the MapApi
 * passed in.
 */
public class MapApiFunctions {

    private static final String TAG = MapApiFunctions.class.getSimpleName();
    MapApi api;
    // Context
    Context mCtx;

    /**
     * Constructor: initialize instance
     *
     * @param context
     * @param api
     */
    public MapApiFunctions(Context context, MapApi api) {
        this.mCtx = context;
        this.api = api;
    }

    /**
     * Move Camera.
     *
     * @param data
     */
    protected void moveTo(HashMap<String, Object> data) {
        CameraPosition.Builder p = new CameraPosition.Builder();

        // Only keys present with a non-null value are applied; an unset position keeps the current
        // camera target, and any other part left unset takes the CameraPosition.Builder default.
        if (data.get("latlon") != null)
            p.target((LatLng) data.get("latlon"));
        else
            p.target(api.map.getCameraPosition().target);
        // Values are cast straight to the expected type, so "zoom", "bearing" and "tilt" must be
        // stored as Float; a Double or Integer throws ClassCastException.
        if (data.get("zoom") != null)
            p.zoom((float) data.get("zoom"));
        if (data.get("bearing") != null)
            p.bearing((float) data.get("bearing"));
        if (data.get("tilt") != null)
            p.tilt((float) data.get("tilt"));

        CameraPosition position = p.build();
        // Animation is the default; only an explicit false for "animate" jumps the camera at once.
        boolean isAnimation = data.get("animate") != null ? (boolean) data.get("animate") : true;

        // The callback does nothing; it is passed only because animateCamera takes one.
        changeCamera(CameraUpdateFactory.newCameraPosition(position), new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onCancel() {
            }
        }, isAnimation);
    }

    /**
     * Moving Camera.
     *
     * @param update
     * @param isAnimation
     */
    private void changeCamera(CameraUpdate update, GoogleMap.CancelableCallback callback, boolean isAnimation) {
        // moveCamera takes no callback, so the callback is ignored when not animating.
        if (isAnimation)
            api.map.animateCamera(update, callback);
        else
            api.map.moveCamera(update);
    }
}
