package tw.gov.melvaren.pro.util.bitmapfun;

import android.os.Build;

/**
 * Platform checks for the photo grids.
 */
public class Utils {

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
