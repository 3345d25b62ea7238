/*
 * Shows bitmaps in one shared ImageView, either the newest usable frame once ("Single") or a
 * one-second looping animation ("Multi"), and lets the user pan and pinch-zoom. All state is
 * static: callers set iv, wm, type and bmList, then call showImgData. In Multi mode it posts
 * showImg, which advances bmCount and redraws. A press held for five seconds or more is reported
 * through the object taken from RainFallMainActivity, and bitmap_recycle frees the bitmaps and
 * cancels the pending tick.
 */
package tw.gov.melvaren.pro.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import tw.gov.melvaren.pro.activity.cwbimg.MyCustomObject;
import tw.gov.melvaren.pro.activity.cwbimg.RainFallMainActivity;

public class ImageView_matrix {
    private final static String TAG = "ImageView_matrix";
    public static int bmCount = 0;
    /*設定 flag 狀態*/
    public static boolean isRun = true;

    /**
     * Any value other than "Single" or "Multi" draws nothing and schedules no tick.
     */
    public static String type = "";
    public static ImageView iv = null;
    public static WindowManager wm;
    public static List<Bitmap> bmList = new ArrayList<Bitmap>();

    /**
     * Refreshed from RainFallMainActivity on each set_iv_mtx call and used to report long presses;
     * when it is null, long presses are not reported.
     */
    private static MyCustomObject fromgpsinfo = null;
    // True while the one-second tick is redrawing, so the user's zoom and drag are kept.
    private static boolean ticking = false;
    // These matrices will be used to scale points of the image
    static Matrix matrix = new Matrix();
    /**
     * Snapshot of matrix taken when a gesture starts; each move resets matrix to it before
     * applying the total offset or scale.
     */
    static Matrix savedMatrix = new Matrix();

    // The 3 states (events) which the user is trying to perform
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    /**
     * Becomes DRAG when one finger touches down, ZOOM when a second finger lands more than 5 px
     * away, and NONE when any extra finger lifts.
     */
    static int mode = NONE;

    // these PointF objects are used to record the point(s) the user is touching
    static PointF start = new PointF();
    static PointF mid = new PointF();
    static float oldDist = 1f;

    public static void showImgData() {
        try {
            Log.i(TAG, "執行緒:bmList.size()=" + bmList.size());
            // Calls from outside reset the scale type to FIT_CENTER and reinstall the touch
            // listener; ticks skip this step.
            if (!ticking) {
                set_iv_mtx(wm);
            }
            isRun = true;
            if (type.equals("Single")) {
                if (bmList.size() > 0) {
                    // Searches backward for the newest usable bitmap, so [ok, ok, recycled] shows
                    // index 1. If no bitmap is usable, the view keeps its current image.
                    int tmp_i = bmList.size() - 1;
                    while (bmList.get(tmp_i) == null || bmList.get(tmp_i).isRecycled()) {
                        tmp_i--;
                        if (tmp_i == -1) {
                            break;
                        }
                    }
                    if (tmp_i != -1) {
                        iv.setImageBitmap(bmList.get(tmp_i));
                    }
                }
            } else if (type.equals("Multi")) {
                // Gives up after one pass if every entry is null or recycled, and an empty list
                // throws, which the catch below only logs.
                int tried = 0;
                while (bmList.get(bmCount) == null || bmList.get(bmCount).isRecycled()) {
                    bmCount++;
                    if (bmCount >= bmList.size()) {
                        bmCount = 0;
                    }
                    if (++tried >= bmList.size()) {
                        break;
                    }
                }
                // If tried reached the list size, no usable bitmap was found and the view is left
                // as it is, but the next tick is still posted.
                if (tried < bmList.size()) {
                    iv.setImageBitmap(bmList.get(bmCount));
                }
                /*
                 * 行程表控制
                 */
                iv.postDelayed(showImg, 1000);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private static Runnable showImg = new Runnable() {
        @Override
        public void run() {
            if (isRun) {
                bmCount++;
                if (bmCount >= bmList.size()) {
                    bmCount = 0;
                }
                ticking = true;
                showImgData();
                ticking = false;
            }
        }
    };

    public static void bitmap_recycle() {
        if (bmList.size() > 0) {
            Log.i(TAG, "進行bitmap recycle , bmList.size()=" + bmList.size());
            int tmp_i = 0;
            for (tmp_i = 0; tmp_i < bmList.size(); tmp_i++) {
                if (bmList.get(tmp_i) != null) {
                    bmList.get(tmp_i).recycle();
                }
            }
            bmList.clear();
        }
        if (iv != null) {
            Log.i(TAG, "進行clean runnable");
            // Cancels the pending tick so that no redraw runs after the bitmaps are freed.
            iv.removeCallbacks(showImg);
        }
        System.gc();
    }

    public static void set_iv_mtx(WindowManager wm) {
        fromgpsinfo = RainFallMainActivity.fromgpsinfo;
        logImageViewMatrixInfos(iv.getImageMatrix());
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        iv.setMinimumHeight(dm.heightPixels);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv.setOnTouchListener(new View.OnTouchListener() {
            // 手指按下螢幕的時間
            long then = 0;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // stub our matrix to the ImageView state
                ImageView view = (ImageView) v;
                // Switching to MATRIX on any touch makes the view apply the matrix set below
                // instead of fitting the image.
                view.setScaleType(ImageView.ScaleType.MATRIX);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // Starts from the matrix the view is currently using, so a new drag
                        // continues from the fitted or previously zoomed position.
                        matrix.set(view.getImageMatrix());
                        savedMatrix.set(matrix);
                        start.set(event.getX(), event.getY());
                        mode = DRAG;

                /*紀錄時間功能
                手指按下螢幕 ACTION_DOWN 時記錄系統時間，
                直到手指收起 ACTION_UP ，計算算出手指按壓螢幕的時間。*/
                        then = System.currentTimeMillis();  // 時間使用毫秒來計算
                        break;

                    case MotionEvent.ACTION_UP: // 收起的同時計算時間
                        long now = System.currentTimeMillis();
                        double ms = (double) (now - then);//得出使用者停留時間
                        double sec = ms / 1000;//換算成秒
                        // Only presses of five seconds or more are reported. A press that goes
                        // down at 1000 ms and up at 6500 ms gives sec 5.5, which is passed as
                        // "5.5" together with the start time "1000".
                        if (sec >= 5 && fromgpsinfo != null) {
                            fromgpsinfo.loadDataAsync(Double.toString(sec), Long.toString(then));
                        }
                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                        // Lifting either finger ends the gesture, and the remaining finger does
                        // not drag again until a new down event.
                        mode = NONE;
                        Log.d(TAG, "mode=NONE");
                        break;

                    case MotionEvent.ACTION_POINTER_DOWN:
                        oldDist = spacing(event);
                        Log.d(TAG, "oldDist=" + oldDist);
                        // A spacing of 5 px or less is ignored, so nearly coincident touches never
                        // start a zoom with a tiny divisor.
                        if (oldDist > 5f) {
                            savedMatrix.set(matrix);
                            midPoint(mid, event);
                            mode = ZOOM;
                            Log.d(TAG, "mode=ZOOM");
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (mode == DRAG) { //movement
                            matrix.set(savedMatrix);
                            // The offset is the total movement since the down point, applied to
                            // the saved matrix, so moves do not add up. Going from (100,100) to
                            // (130,90) shifts the image by (30,-10).
                            matrix.postTranslate(event.getX() - start.x,
                                    event.getY() - start.y);
                        } else if (mode == ZOOM) { //zoom
                            float newDist = spacing(event);
                            Log.d(TAG, "newDist=" + newDist);
                            if (newDist > 5f) {
                                matrix.set(savedMatrix);
                                // The scale is relative to the spacing when the zoom began, so
                                // fingers moving from 100 px apart to 150 px zoom the image 1.5x
                                // around the midpoint.
                                float scale = (newDist / oldDist);
                                matrix.postScale(scale, scale, mid.x, mid.y);
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Perform the transformation
                view.setImageMatrix(matrix);
                // Log matrix
                logImageViewMatrixInfos(matrix);
                // Returning true consumes the down event, so the later move and up events keep
                // arriving.
                return true;
            } // end of onTouch(View v, MotionEvent event)
        }); // end of iv
    }

    // 輸出矩陣資訊以供除錯
    private static void logImageViewMatrixInfos(Matrix matrix) {
        float[] mtx = new float[9];
        matrix.getValues(mtx);
        // x and y are the top-left coordinates of the image (scaled)
        float x = mtx[Matrix.MTRANS_X];
        float y = mtx[Matrix.MTRANS_Y];
        float width = mtx[Matrix.MSCALE_X] * iv.getWidth();
        float height = mtx[Matrix.MSCALE_Y] * iv.getHeight();
        float globalscale = mtx[Matrix.MPERSP_2];
        Log.i(TAG, "Image Details: \nxPos: " + x + " yPos: " + y + "\nwidth: " + width + " height: " + height + " scale : " + globalscale);
        Log.i(TAG, "Image Details: \nvalues[0]: " + mtx[0] + " values[1]: " + mtx[1] + " values[2]: " + mtx[2] + " \nvalues[3]: " + mtx[3] + "  values[4]: " + mtx[4] + " values[5]: " + mtx[5] + " \nvalues[6]: " + mtx[6] + " values[7]: " + mtx[7] + " values[8]: " + mtx[8]);
        Log.i(TAG, "目前大小:w:" + iv.getWidth() + ",h:" + iv.getHeight());
    }

    // Determine the space between the first two fingers
    private static float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        // Distance between pointers 0 and 1: 30 px apart in x and 40 px in y gives 50.
        return (float) Math.sqrt(x * x + y * y);
    }

    // Calculate the mid point of the first two fingers
    private static void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        // Averages the two pointers, so (0,0) and (100,50) give (50,25), the pivot used for
        // scaling.
        point.set(x / 2, y / 2);
    }
}
