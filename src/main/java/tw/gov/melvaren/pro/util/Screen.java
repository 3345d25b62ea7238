/*
 * Reads the current display metrics and returns the pixel width and height in a new map on every
 * call, so callers may change that map freely.
 */
package tw.gov.melvaren.pro.util;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Map;

public class Screen {

    /**
     * 回傳螢幕的寬與高(像素)，鍵為 "width" 與 "height"
     */
    public static Map<String, Integer> getBox(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Map<String, Integer> box = new HashMap<String, Integer>();
        box.put("width", dm.widthPixels);
        box.put("height", dm.heightPixels);
        return box;
    }
}
