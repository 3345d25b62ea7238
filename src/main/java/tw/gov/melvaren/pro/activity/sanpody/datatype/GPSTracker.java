package tw.gov.melvaren.pro.activity.sanpody.datatype;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import tw.gov.melvaren.pro.activity.map.Network;

/**
 * Follows the device position for the inspection logs. It listens to the GPS and network
 * providers from creation on and hands out the latest fix, which the logs' timer thread reads.
 */
public class GPSTracker extends Network {
    private static final long MIN_TIME_MS = 10000;
    private final LocationManager locMan;

    /** Must be created on a thread with a looper (the UI thread). */
    @SuppressLint("MissingPermission")
    public GPSTracker(Activity activity) {
        super(activity);
        locMan = (LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locMan.isProviderEnabled(provider)) {
                locMan.requestLocationUpdates(provider, MIN_TIME_MS, 0, this);
                // 兩者都有時取時間較新的定位
                Location last = locMan.getLastKnownLocation(provider);
                if (last != null && (lastLocation == null || last.getTime() > lastLocation.getTime())) {
                    onLocationChanged(last);
                }
            }
        }
    }

    /** The latest fix, or null while there is none. */
    public Location getLocation() {
        return lastLocation;
    }

    /** True once a fix is at hand. */
    public boolean canGetLocation() {
        return lastLocation != null;
    }

    public void stopUsingGPS() {
        locMan.removeUpdates(this);
    }
}
