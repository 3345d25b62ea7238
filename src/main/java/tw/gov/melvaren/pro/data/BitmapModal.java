/*
 * Fetches images by URL with 10-second connect and read timeouts and decodes them with
 * BitmapFactory. Any exception is logged with its URL and turns into null.
 */
package tw.gov.melvaren.pro.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads images over HTTP. A download that fails or does not decode gives null.
 */
public class BitmapModal {
    private static final String TAG = "BitmapModal";

    /**
     * 下載單張圖片，失敗時回傳 null
     */
    public static Bitmap getSingleBitmapImage(String url) {
        try {
            URLConnection connection = new URL(url).openConnection();
            // Both timeouts are in milliseconds; without them a stalled server could block the
            // calling thread with no limit.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            try {
                // decodeStream itself gives null when the bytes are not an image.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e(TAG, url + " >> " + e.toString());
            return null;
        }
    }

    /**
     * 依序下載多張圖片，只保留下載成功的圖片
     */
    public static List<Bitmap> getMultiBitmapImage(List<String> urls) {
        // Downloads run one after another and failures are dropped, so three URLs with a failing
        // second one give two bitmaps whose indexes no longer line up with urls.
        List<Bitmap> list = new ArrayList<Bitmap>();
        for (String url : urls) {
            Bitmap bitmap = getSingleBitmapImage(url);
            if (bitmap != null) {
                list.add(bitmap);
            }
        }
        return list;
    }
}
