/*
 * Builds and manages an editable list of photo rows inside the activity's ivContentLayout from a
 * list of photo paths. startPhotoController runs photoAsyncTask, whose onPostExecute rebuilds
 * every row through showPhotoListData on the UI thread. Each row shows a thumbnail through
 * ImageFetcher and has five buttons wired by setBtnListener. Removing or reordering a photo edits
 * ivPhotoAL in place and calls startPhotoController again, so the rows are always rebuilt from the
 * list. Rotating rewrites the file in the background and reloads only that thumbnail. ivPhotoAL is
 * the caller's own list object, so the caller sees every edit.
 */
package tw.gov.melvaren.pro.activity.hsinspect;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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

public class HSContentPhotoController {
    private static final String TAG = HSContentPhotoController.class.getSimpleName();
    private Activity ivActivity;
    private ArrayList<String> ivPhotoAL;
    /**
     * Action codes 0 to 4 are passed to setBtnListener and matched in its switch; each row gets
     * one button for each code.
     */
    private final int LeftRotation = 0;
    private final int RightRotation = 1;
    private final int CANCEL = 2;
    private final int UP = 3;
    private final int DOWN = 4;
    private static final String IMAGE_CACHE_DIR = "thumbs";
    ImageFetcher mImageFetcher = null;
    
    /**
     * The activity must already hold a view with id ivContentLayout before startPhotoController is
     * called, because the rows are added to it.
     */
    public HSContentPhotoController(Activity aActivity,ArrayList<String> aPhotoAL){
        ivActivity = aActivity;
        setPhotoArrayList(aPhotoAL);
        init();
    }
    
    /**
     * Stores the reference, not a copy; call startPhotoController afterwards to show the new list.
     */
    public void setPhotoArrayList(ArrayList<String> aPhotoAL) {
        ivPhotoAL = aPhotoAL;
    }

    private void init() {
        // The thumbnail size comes from the image_thumbnail_size dimension, in pixels.
        int mImageThumbSize = ivActivity.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        mImageFetcher = new ImageFetcher(ivActivity, mImageThumbSize);
    }
    
    public void startPhotoController(){
    	new photoAsyncTask().execute();
    }
    
    /**
     * 展示目前的照片清單
     */
    private void showPhotoListData() {
        Log.i(TAG, "showPhotoListData()");
        // 向linearlayout動態新增控件
        LinearLayout linearLayout_photo_list = (LinearLayout) ivActivity.findViewById(R.id.ivContentLayout);
        // The size is logged here, before the null check below; a null list is logged as null.
        Log.i(TAG, "ivPhotoAL.size()=" + (ivPhotoAL == null ? "null" : String.valueOf(ivPhotoAL.size())));
        // All old rows are removed first, so each call shows the list as it is now instead of
        // adding to the earlier rows.
        linearLayout_photo_list.removeAllViews();
        linearLayout_photo_list.setDrawingCacheBackgroundColor(0);
        if (ivPhotoAL != null) {
            // Each row's buttons capture its index i. Every remove or swap rebuilds all rows, so
            // the captured indices keep matching the list positions.
            for (int i = 0; i < ivPhotoAL.size(); i++) {
                LayoutInflater mInflater = (LayoutInflater) ivActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v = mInflater.inflate(R.layout.pp_content_photolist_datatype, null);
                ImageView photoImg = (ImageView) v.findViewById(R.id.photo);

                setShowPhoto(ivPhotoAL.get(i), photoImg);

                setBtnListener((Button) v.findViewById(R.id.rotateLeftBtn), i, LeftRotation, photoImg, ivPhotoAL.get(i));
                setBtnListener((Button) v.findViewById(R.id.rotateRightBtn), i, RightRotation, photoImg, ivPhotoAL.get(i));
                setBtnListener((Button) v.findViewById(R.id.photoCancelBtn), i, CANCEL, photoImg, ivPhotoAL.get(i));
                setBtnListener((Button) v.findViewById(R.id.upBtn), i, UP, photoImg, ivPhotoAL.get(i));
                setBtnListener((Button) v.findViewById(R.id.downBtn), i, DOWN, photoImg, ivPhotoAL.get(i));

                linearLayout_photo_list.addView(v);
            }

        }
    }

    /**
     * 設定秀出來的照片並加上Listener
     * 
     * @param path
     *            照片的路徑
     * @param photoImg
     *            要秀出來的照片
     */
    private void setShowPhoto(final String path, ImageView photoImg) {
        mImageFetcher.loadImage(path, photoImg);
        mImageFetcher.clearCache();
        mImageFetcher.closeCache();
        photoImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 開啟秀照片的介面
                Intent intent = new Intent();
                intent.setClass(ivActivity, SurveySamplePhotoActivity.class);
                Bundle bData = new Bundle();
                // An empty path sends no photoUrl extra, so the viewer gets an empty bundle.
                if (path.length() > 0) {
                    bData.putString("photoUrl", path);
                }
                intent.putExtras(bData);
                ivActivity.startActivity(intent);
            }
        });

    }
    
    private void setBtnListener(Button btn, final int position, final int type, final ImageView imageview, final String path) {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rotations change the file but not the order, so only this ImageView is reloaded;
                // the other cases change the list and rebuild all rows.
                switch (type) {
                case LeftRotation:
                    Log.i(TAG, " 按了" + position + "Left," + path + "向左旋轉");
                    new AsyncTask<Void, Void, Void>() {
                        ProgressDialog sd = null;

                        @Override
                        protected void onPreExecute() {
                            // The user can cancel this dialog; the right-rotation dialog below
                            // cannot be cancelled.
                            sd = ProgressDialog.show(ivActivity, "", ivActivity.getResources().getString(R.string.dialog_loading), true, true);
                        }

                        @Override
                        protected Void doInBackground(Void... params) {
                            PhotoProcess.LeftOrientation(ivActivity, path);
                            return null;
                        }

                        // Reloads the same path into the same view after the worker thread has
                        // rotated the file.
                        protected void onPostExecute(Void result) {
                            mImageFetcher.loadImage(path, imageview);
                            sd.dismiss();
                        }
                    }.execute();
                    break;
                case RightRotation:
                    Log.i(TAG, " 按了" + position + "Right" + path + "向右旋轉");
                    new AsyncTask<Void, Void, Void>() {
                        ProgressDialog sd = null;

                        @Override
                        protected void onPreExecute() {
                            sd = ProgressDialog.show(ivActivity, "", ivActivity.getResources().getString(R.string.dialog_loading), true, false);
                        }

                        @Override
                        protected Void doInBackground(Void... params) {
                            PhotoProcess.RightOrientation(ivActivity, path);
                            return null;
                        }

                        protected void onPostExecute(Void result) {
                            mImageFetcher.loadImage(path, imageview);
                            sd.dismiss();
                        }
                    }.execute();
                    break;

                case CANCEL:
                    Log.i(TAG, " 按了" + position + "CANCEL");
                    // 照片清單移除
                    if (ivPhotoAL != null) {
                        // 清單案鍵td消除後會自動重整顯示
                        ivPhotoAL.remove(position);
                        startPhotoController();
                    }
                    break;

                case UP:
                    Log.i(TAG, " 按了" + position + "UP");
                    // 給予交互變數接收
                    if (ivPhotoAL != null && position != 0) {
                        String photoUrl = ivPhotoAL.get(position);
                        ivPhotoAL.set(position, ivPhotoAL.get(position - 1));
                        ivPhotoAL.set(position - 1, photoUrl);

                        startPhotoController();
                    }
                    break;

                case DOWN:
                    Log.i(TAG, " 按了" + position + "DOWN");
                    // 給予交互變數接收
                    if (ivPhotoAL != null && position != (ivPhotoAL.size() - 1)) {
                        String photoUrl = ivPhotoAL.get(position);
                        ivPhotoAL.set(position, ivPhotoAL.get(position + 1));
                        ivPhotoAL.set(position + 1, photoUrl);

                        startPhotoController();
                    }
                    break;

                default:

                    break;
                }

            }
        });

    }
    
    /**
     * doInBackground does no work; the task only shows a loading dialog and then rebuilds the rows
     * on the UI thread in onPostExecute.
     */
    class photoAsyncTask extends AsyncTask<Void, Void, Void>{
    ProgressDialog sd = null;
        
        @Override
        protected void onPreExecute() {
            sd = ProgressDialog.show(ivActivity, "", ivActivity.getResources().getString(R.string.dialog_loading), true, true);
        }
        
        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }
        
        protected void onPostExecute(Void result) {
            // 展示案里的照片列表
            showPhotoListData();
            sd.dismiss();
        }
    }
}
