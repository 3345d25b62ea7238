/*
 * Static helpers that format the current local time, zero-pad numbers, and serialize a list of
 * photo paths into a JSON array string.
 */
package tw.gov.melvaren.pro.activity.ppinspect;

import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;

public class PPLib {

    private static String TAG = PPLib.class.getSimpleName();

    /**
     * Builds yyyy/MM/dd HH:mm:ss from the Date getters, adding 1900 to the year and 1 to the
     * 0-based month, e.g. a getMonth of 2 prints as 03.
     */
    public static String getCurrentTimeString() {
        String timeString = "";
        Calendar c = Calendar.getInstance();
        timeString = (c.getTime().getYear() + 1900) + "/" + get2DigitString(c.getTime().getMonth() + 1) + "/"
                + get2DigitString(c.getTime().getDate()) + " " + get2DigitString(c.getTime().getHours()) + ":"
                + get2DigitString(c.getTime().getMinutes()) + ":" + get2DigitString(c.getTime().getSeconds());

        return timeString;
    }

    public static String get2DigitString(int data) {
        String newString = "";

        // Values up to 9 get a leading zero, e.g. 7 becomes "07" while 12 stays "12".
        newString = (data > 9 ? "" : "0") + data;

        return newString;
    }

    public static String getJsonPhotoUrls(ArrayList<String> photoPaths) {

        JSONArray photoUrlsJSArray = new JSONArray();
        Log.i(TAG, "photoPaths.size()=" + photoPaths.size());
        // Paths keep their order, so a two-item list yields ["a.jpg","b.jpg"] and an empty list
        // yields [].
        for (int i = 0; i < photoPaths.size(); i++) {
            Log.i(TAG, "photoPaths.get(i)=" + photoPaths.get(i));
            photoUrlsJSArray.put(photoPaths.get(i));
        }
        return photoUrlsJSArray.toString();
    }

}
