/*
 * Plays a list of bitmaps as a slideshow in one shared ImageView, advancing one frame per second.
 * All state is static: callers fill bmList, set iv and turn isShow on, then call showData.
 * showData draws the current frame and posts a runnable that advances bmCount and calls showData
 * again. bitmap_recycle frees the bitmaps, empties the list, resets the index and cancels the
 * pending runnable, which stops the loop.
 */
package tw.gov.melvaren.pro.util;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class BitmapUtil_cctv {
    private final static String TAG = "BitmapUtil_cctv";
    public static List<Bitmap> bmList = new ArrayList<Bitmap>();
    public static ImageView iv = null;
    public static int bmCount = 0;
    /*設定 flag 狀態*/
    public static boolean isShow = false;

    public static float debug_key = 0;
    public static WindowManager windowManager = null;

    private static Runnable showCCTV = new Runnable() {
        @Override
        public void run() {
            bmCount++;
            // Wraps the index, so with 3 bitmaps the frames run 0, 1, 2, 0.
            if (bmCount >= bmList.size()) {
                bmCount = 0;
            }
            showData(windowManager);
        }
    };
    public static void showData(WindowManager windowManager) {
        BitmapUtil_cctv.windowManager = windowManager;
        if (isShow) {
            try {
                Log.i(TAG, "執行緒:bmList.size()=" + bmList.size());
                DisplayMetrics dm = new DisplayMetrics();
                if (BitmapUtil_cctv.windowManager != null) {
                    windowManager.getDefaultDisplay().getMetrics(dm);
                }
                // Sets the minimum height to 70% of the screen height. If windowManager is null,
                // dm keeps its zero fields and the minimum becomes 0.
                iv.setMinimumHeight(dm.heightPixels * 70 / 100);

                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                // A frame that is null or already recycled is not drawn, so the previous image
                // stays on screen, but the next tick is still scheduled.
                if (bmList.size() > 0 && bmList.get(bmCount) != null && !bmList.get(bmCount).isRecycled()) {
                    iv.setImageBitmap(bmList.get(bmCount));
                }
                /*
                 * 行程表控制
                 */
                iv.postDelayed(showCCTV, 1000);

            } catch (Exception e) {
                Log.e(TAG, "bmCount=" + bmCount + "|debug_key=" + debug_key + "|" + e.toString());
            }
        }
    }

    public static void bitmap_recycle() {
        if (bmList.size() > 0) {
            Log.i(TAG, "進行bitmap recycle , bmList.size()=" + bmList.size());
            int tmp_i = 0;
            for (tmp_i = 0; tmp_i < bmList.size(); tmp_i++) {
                bmList.get(tmp_i).recycle();
                System.gc();
            }
            bmList.clear();
            bmCount = 0;
        }
        if (iv != null) {
            Log.i(TAG, "進行clean runnable");
            iv.removeCallbacks(showCCTV);
        }
    }

}
