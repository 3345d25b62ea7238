package tw.gov.melvaren.pro.activity.map;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import tw.gov.melvaren.pro.util.AppLocation;

/**
 * Location listener of the maps, forms and photo grids: an AppLocation (which keeps the position
 * and saves it in the preferences) that also tells whether a fix has come in yet.
 */
public class Network extends AppLocation {

    /** The last fix handed to this listener, null before the first one. */
    protected volatile Location lastLocation = null;

    public Network(Context context) {
        super(context);
    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        lastLocation = location;
    }

    /**
     * Position of the last fix, or null while none has come in.
     */
    public LatLng getLocationLatLon() {
        Location location = lastLocation;
        if (location == null) {
            return null;
        }
        return new LatLng(location.getLatitude(), location.getLongitude());
    }
}
