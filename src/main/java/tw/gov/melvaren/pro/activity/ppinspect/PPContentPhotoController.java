/*
 * Lays out one row per photo path inside the activity's ivContentLayout. Each row holds a
 * thumbnail loaded through ImageFetcher and buttons to rotate left, rotate right, remove, move up
 * and move down. The path list is the caller's own object, so removals and reorders change it
 * directly. After any such change, startPhotoController rebuilds every row through photoAsyncTask,
 * so the positions captured in the listeners match the list again. The constructor only prepares
 * the fetcher; nothing is shown until startPhotoController is called.
 */
package tw.gov.melvaren.pro.activity.ppinspect;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.activity.survey.SurveySamplePhotoActivity;
import tw.gov.melvaren.pro.util.PhotoProcess;
import tw.gov.melvaren.pro.util.bitmapfun.ImageFetcher;

/**
 * Show photo from camera .
 * They also can revoke by controller
 */
public class PPContentPhotoController {
    private static final String TAG = PPContentPhotoController.class.getSimpleName();
    private static final String IMAGE_CACHE_DIR = "thumbs";// 儲存位置

    /**
     * Action codes switched on in setBtnListener. They are constant final ints, which lets them
     * serve as case labels.
     */
    private final int LeftRotation = 0;
    private final int RightRotation = 1;
    private final int CANCEL = 2;
    private final int UP = 3;
    private final int DOWN = 4;

    /**
     * Holds the same list object the caller passed in, not a copy.
     */
    private ArrayList<String> ivPhotoAL;
    /**
     * Its layout must contain ivContentLayout; it also supplies resources, system services and the
     * context for starting activities.
     */
    Activity ivActivity;// 使用此controller的activity，所以需要activity命名及呼叫

    ImageFetcher mImageFetcher = null;

    public PPContentPhotoController(Activity activity, ArrayList<String> photoAL) {

        ivActivity = activity;//讀取傳過來的activity方便init()install圖片
        setPhotoArrayList(photoAL);
        init();
    }

    public void setPhotoArrayList(ArrayList<String> photoAL) {

        this.ivPhotoAL = photoAL;

    }

    private void init() {
        // The thumbnail size comes from a dimension resource and is passed to ImageFetcher.
        int mImageThumbSize = ivActivity.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        mImageFetcher = new ImageFetcher(ivActivity, mImageThumbSize);
    }

    public void startPhotoController() {
        // Each call needs a fresh task, since an AsyncTask can run only once.
        new photoAsyncTask().execute((Void[]) null);
    }

    private void showPhotoListData() {//將collectedAL資料呈現在畫面上
        Log.i(TAG, "showPhotoListData()");
        LinearLayout ivContentLayout = (LinearLayout) ivActivity.findViewById(R.id.ivContentLayout);
        // The size is logged here, before the null check below; a null list is logged as null.
        Log.i(TAG, "ivPhotoAL.size()=" + (ivPhotoAL == null ? "null" : String.valueOf(ivPhotoAL.size())));
        // Every old row is dropped before rebuilding. With a null list the layout stays empty.
        ivContentLayout.removeAllViews();
        ivContentLayout.setDrawingCacheBackgroundColor(0);

        if (ivPhotoAL != null) {
            for (int i = 0; i < ivPhotoAL.size(); i++) {
                LayoutInflater mInflater = (LayoutInflater) ivActivity.getSystemService(ivActivity.LAYOUT_INFLATER_SERVICE);
                View view = mInflater.inflate(R.layout.pp_content_photolist_datatype, null);
                ImageView iv = (ImageView) view.findViewById(R.id.photo);
                setShowPhoto(ivPhotoAL.get(i), iv);
                // Each button captures the row index and path as they are now. Every list change
                // triggers a full rebuild, so these never go stale.
                setBtnListener((Button) view.findViewById(R.id.rotateLeftBtn), i, LeftRotation, iv, ivPhotoAL.get(i));
                setBtnListener((Button) view.findViewById(R.id.rotateRightBtn), i, RightRotation, iv, ivPhotoAL.get(i));
                setBtnListener((Button) view.findViewById(R.id.photoCancelBtn), i, CANCEL, iv, ivPhotoAL.get(i));
                setBtnListener((Button) view.findViewById(R.id.upBtn), i, UP, iv, ivPhotoAL.get(i));
                setBtnListener((Button) view.findViewById(R.id.downBtn), i, DOWN, iv, ivPhotoAL.get(i));

                ivContentLayout.addView(view);
            }
        }
    }

    //將ivList設定照片內容
    private void setShowPhoto(final String path, ImageView iv) {
        mImageFetcher.loadImage(path, iv);
        mImageFetcher.clearCache();//刪除內存中儲存的照片，釋放內存
        mImageFetcher.closeCache();//關閉之前開啟的緩沖儲存 ， 当需要停止使用該快取時可呼叫

        //照片詳細畫面查詢
        iv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ivActivity,
                        SurveySamplePhotoActivity.class);
                Bundle bundle = new Bundle();
                // An empty path adds no photoUrl extra, but the detail activity is still started.
                if (path.length() > 0) {
                    bundle.putString("photoUrl", path);
                }
                intent.putExtras(bundle);
                ivActivity.startActivity(intent);
            }
        });

    }

    /**
     * Rotations change the image file and reload only this row. Remove, up and down change the
     * list and rebuild all rows.
     */
    private void setBtnListener(Button btn, final int position, final int type, final ImageView imageview, final String path) {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //若不需要顯示controller 可直接取圖片代號1.path 2.position
                switch (type) {
                    case LeftRotation:
                        Log.i(TAG, " 按了" + position + "Left," + path + "向左旋轉");
                        //左轉 component
                        new AsyncTask<Void, Void, Void>() {
                            ProgressDialog sd = null;

                            @Override
                            protected void onPreExecute() {
                                // Cancelable with Back, unlike the right-rotation dialog below,
                                // which passes false.
                                sd = ProgressDialog.show(ivActivity, "",
                                        ivActivity.getResources().getString(R.string.dialog_loading), true,
                                        true);

                            }

                            @Override
                            protected Void doInBackground(Void... params) {
                                PhotoProcess.LeftOrientation(ivActivity, path);
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                // The list is unchanged by a rotation, so only this ImageView is
                                // reloaded from the same path.
                                mImageFetcher.loadImage(path, imageview);
                                sd.dismiss();
                            }
                        }.execute();
                        break;
                    case RightRotation:
                        //向右旋轉 component
                        Log.i(TAG, " 按了" + position + "Right" + path + "向右旋轉");
                        new AsyncTask<Void, Void, Void>() {
                            ProgressDialog sd = null;

                            @Override
                            protected void onPreExecute() {
                                sd = ProgressDialog.show(ivActivity, "",
                                        ivActivity.getResources().getString(R.string.dialog_loading), true,
                                        false);

                            }

                            @Override
                            protected Void doInBackground(Void... params) {
                                PhotoProcess.RightOrientation(ivActivity, path);
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                mImageFetcher.loadImage(path, imageview);
                                sd.dismiss();
                            }
                        }.execute();
                        break;
                    case CANCEL:
                        Log.i(TAG, " 按了" + position + "CANCEL");
                        //取消照片
                        if (ivPhotoAL != null) {
                            // Removing by index shifts later items. For example, [a,b,c] with row
                            // 1 removed gives [a,c], and the rebuild puts c at row 1.
                            ivPhotoAL.remove(position);
                            startPhotoController();
                        }
                        break;
                    case UP:
                        Log.i(TAG, " 按了" + position + "UP");
                        // 與上一個值交換

                        if (ivPhotoAL != null) {
                            // Row 0 has nothing above it, so nothing happens. Row 2 of [a,b,c]
                            // becomes [a,c,b].
                            if (position != 0) {
                                String p = ivPhotoAL.get(position);
                                ivPhotoAL.set(position, ivPhotoAL.get(position - 1));
                                ivPhotoAL.set(position - 1, p);
                                startPhotoController();
                            }
                        }
                        break;
                    case DOWN:
                        Log.i(TAG, " 按了" + position + "DOWN");
                        // 與下一個值交換
                        if (ivPhotoAL != null) {
                            // The last row has nothing below it, so nothing happens. Row 0 of
                            // [a,b,c] becomes [b,a,c].
                            if (position != ivPhotoAL.size() - 1) {
                                String p = ivPhotoAL.get(position);
                                ivPhotoAL.set(position, ivPhotoAL.get(position + 1));
                                ivPhotoAL.set(position + 1, p);
                                startPhotoController();
                            }
                        }
                        break;
                }
            }
        });
    }

    /**
     * The background step does nothing. The task only shows a dialog, then rebuilds the rows on
     * the UI thread in onPostExecute.
     */
    class photoAsyncTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog sd = null;

        @Override
        protected void onPreExecute() {
            sd = ProgressDialog.show(ivActivity, "",
                    ivActivity.getResources().getString(R.string.dialog_loading), true, true);

        }

        @Override
        protected void onPostExecute(Void result) {
            showPhotoListData();
            sd.dismiss();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }
    }
}
