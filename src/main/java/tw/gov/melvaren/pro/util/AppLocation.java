/*
 * Receives location updates, keeps the latest longitude and latitude in memory, and writes both to
 * shared preferences on each update so the values outlast this object. The getters return 0 until
 * the first update arrives.
 */
package tw.gov.melvaren.pro.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import tw.gov.melvaren.pro.data.SharedPreferencesModal;

public class AppLocation implements LocationListener {

    private double Longitude = 0; //經度
    private double Latitude = 0; //緯度

    private Context context;

    public AppLocation(Context context) {
        this.context = context;
    }

    public double getLongitude() {
        return Longitude;
    }

    public double getLatitude() {
        return Latitude;
    }

    @Override
    public void onLocationChanged(Location location) {
        Longitude = location.getLongitude();
        Latitude = location.getLatitude();

        // Both values are saved as decimal strings built by concatenation, so 121.5 is stored as
        // "121.5", and readers must parse them back.
        SharedPreferencesModal.saveSharedPreferences(context, "Longitude", "" + Longitude);
        SharedPreferencesModal.saveSharedPreferences(context, "Latitude", "" + Latitude);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
}
