/*
 * Turns a coordinate into a "city;district" text through the platform Geocoder, asking for one
 * result in the Taiwan locale.
 */
package tw.gov.melvaren.pro.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class MapLocation {

    /**
     * 以座標反查地名，回傳 "縣市;鄉鎮區"；查無結果時回傳空字串
     */
    public static String getLocationName(Context context, double latitude, double longitude) throws IOException {
        List<Address> addresses = new Geocoder(context, Locale.TAIWAN).getFromLocation(latitude, longitude, 1);
        if (addresses == null || addresses.isEmpty()) {
            return "";
        }
        Address address = addresses.get(0);
        // Each part falls back to the next finer field; when both are null, string concatenation
        // writes "null" into that part.
        String city = address.getAdminArea() != null ? address.getAdminArea() : address.getSubAdminArea();
        String area = address.getLocality() != null ? address.getLocality() : address.getSubLocality();
        return city + ";" + area;
    }
}
