/*
 * Static helpers that format the current local time as text and turn a list of photo paths into a
 * JSON array string. The three time methods share one approach: read the fields through the Date
 * getters of Calendar.getTime(), add 1900 to the year and 1 to the zero-based month, and pad each
 * field after the year to two digits with get2DigitString.
 */
package tw.gov.melvaren.pro.activity.sanpody;

import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;

public class SanPoDyLib {
    private static String TAG = "SanPoDyLib";


    /**
     * Builds "yyyy/MM/dd HH:mm:ss" on a 24-hour clock, because getHours() yields 0 to 23.
     */
    public static String getCurrentTimeString() {
        int y, mo, d, h, mi, s;
        String result;
        Calendar calendar = Calendar.getInstance();
        y = calendar.getTime().getYear() + 1900;
        mo = calendar.getTime().getMonth() + 1;
        d = calendar.getTime().getDate();
        h = calendar.getTime().getHours();
        mi = calendar.getTime().getMinutes();
        s = calendar.getTime().getSeconds();
        result = "" + y + "/" + get2DigitString(mo) + "/" + get2DigitString(d) + " " + get2DigitString(h) + ":" + get2DigitString(mi) + ":" + get2DigitString(s);
        return result;
    }

    public static String get2DigitString(int digit) {
        String result;
        // Values above 9 are printed as is and others get a leading zero, so 7 becomes "07" and 12
        // stays "12".
        result = digit > 9 ? "" + digit : "0" + digit;
        return result;
    }

    /**
     * Puts each path as a string element in list order and returns the serialized array; an empty
     * list gives "[]", and a null list throws at size().
     */
    public static String getJsonPhotoUrls(ArrayList<String> photoPaths) {

        JSONArray jsonPhotoArray = new JSONArray();
        Log.i(TAG, "photoPaths.size()=" + photoPaths.size());
        for (int i = 0; i < photoPaths.size(); i++) {
            Log.i(TAG, "photoPaths.get(i)=" + photoPaths.get(i));
            jsonPhotoArray.put(photoPaths.get(i));
        }
        return jsonPhotoArray.toString();
    }
    /**
     * Same fields as getCurrentTimeString with no separators, a 14-character yyyyMMddHHmmss
     * string, so two calls within the same second return the same value.
     */
    public static String getCurrentTimeStringProjectID() {
        int y, mo, d, h, mi, s;
        String result;
        Calendar calendar = Calendar.getInstance();
        y = calendar.getTime().getYear() + 1900;
        mo = calendar.getTime().getMonth() + 1;
        d = calendar.getTime().getDate();
        h = calendar.getTime().getHours();
        mi = calendar.getTime().getMinutes();
        s = calendar.getTime().getSeconds();
        result = "" + y + get2DigitString(mo) + get2DigitString(d)  + get2DigitString(h)  + get2DigitString(mi)  + get2DigitString(s);
        return result;
    }
    /**
     * Date only, an 8-character yyyyMMdd string.
     */
    public static String getCurrentTimeStringInspectionDate() {
        int y, mo, d;
        String result;
        Calendar calendar = Calendar.getInstance();
        y = calendar.getTime().getYear() + 1900;
        mo = calendar.getTime().getMonth() + 1;
        d = calendar.getTime().getDate();
        result = "" + y + get2DigitString(mo) + get2DigitString(d);
        return result;
    }
}
