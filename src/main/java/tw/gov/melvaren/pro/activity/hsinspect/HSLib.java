/*
 * Static helpers that format the current local time as strings and wrap photo paths in a JSON
 * array string. The time helpers read each field through the old Date getters, which count years
 * from 1900 and months from zero, so they add 1900 and 1 and pad each part with get2DigitString.
 */
package tw.gov.melvaren.pro.activity.hsinspect;

import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;

public class HSLib {
    private static String TAG = HSLib.class.getSimpleName();
    public static final boolean IS_TEST = false;
    public static String getCurrentTimeString(){
        Calendar cal = Calendar.getInstance();
        // Produces yyyy/MM/dd HH:mm:ss with a 24-hour clock; month index 0 becomes 01.
        return (cal.getTime().getYear() + 1900) + "/" + get2DigitString(cal.getTime().getMonth() + 1) + "/" + get2DigitString(cal.getTime().getDate()) + " " + get2DigitString(cal.getTime().getHours()) + ":" + get2DigitString(cal.getTime().getMinutes()) + ":" + get2DigitString(cal.getTime().getSeconds());
    }

    public static String get2DigitString( int val ){
        String tempMsg="";
        // Values 0 to 9 get a leading zero (5 gives 05), and larger values pass through unchanged
        // (12 gives 12).
        if(val>9){
            tempMsg=""+val+"";
        }else{
            tempMsg="0"+val+"";
        }
        return tempMsg;
    }

    public static String getJsonPhotoUrls(ArrayList<String> photoPaths){
        String jsonPhotoUrls="";
        // An empty list gives [], which still parses back as a JSONArray, for example in the
        // record adapter's photo count.
        JSONArray jArray = new JSONArray();
        Log.i(TAG,"photoPaths.size()="+photoPaths.size());
        for(int i=0;i<photoPaths.size();i++){
            Log.i(TAG,"photoPaths.get(i)="+photoPaths.get(i));
            jArray.put(photoPaths.get(i));
        }
        jsonPhotoUrls = jArray.toString();
        return jsonPhotoUrls;

    }

    public static String getCurrentTimeStringProjectID(){
        Calendar cal = Calendar.getInstance();
        // Same parts with no separators, yyyyMMddHHmmss, fourteen characters for four-digit years.
        return ( "" + ( cal.getTime().getYear() + 1900 )  + get2DigitString( ( cal.getTime().getMonth() +1 ) )  +  get2DigitString( cal.getTime().getDate()) + get2DigitString(cal.getTime().getHours()) + get2DigitString(cal.getTime().getMinutes()) + get2DigitString(cal.getTime().getSeconds()) ) ;
    }
    public static String getCurrentTimeStringInspectionDate(){
        Calendar cal = Calendar.getInstance();
        // Date part only, as yyyyMMdd.
        return ( "" + ( cal.getTime().getYear() + 1900 )  + get2DigitString( ( cal.getTime().getMonth() +1 ) )  +  get2DigitString( cal.getTime().getDate()) + "" );
    }
}
