/*
 * Shows the photos in the album folders as a grid of square thumbnails and lets the user check,
 * delete or return them, or add new ones from the camera or gallery. The adapter's constructor
 * fills the shared formatData list, one Bundle per path with a check flag, and every button, click
 * handler and counter reads or edits that list. Thumbnails load through an ImageFetcher that
 * pauses during a fling and is told to exit early while the fragment is paused. The buttons live
 * in the host activity's layout and are wired by setUI after each layout pass of the grid. Camera
 * and gallery results arrive in onActivityResult, which passes the new file and a location to
 * PhotoProcess.resize_pic and rebuilds formatData, while onResume rechecks the size of the last
 * camera file.
 */
package tw.gov.melvaren.pro.util.bitmapfun;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.activity.map.Network;
import tw.gov.melvaren.pro.activity.map.PlaceLatLng;
import tw.gov.melvaren.pro.activity.ppinspect.PPContractorMaintainContentActivity;
import tw.gov.melvaren.pro.activity.ppinspect.PPContractorMaintainSubContentActivity;
import tw.gov.melvaren.pro.activity.ppinspect.PPDistrictMaintainContentActivity;
import tw.gov.melvaren.pro.activity.ppinspect.PPPCMContentActivity;
import tw.gov.melvaren.pro.activity.survey.AlbumStorageDirFactory;
import tw.gov.melvaren.pro.activity.survey.FroyoAlbumDirFactory;
import tw.gov.melvaren.pro.data.sqldata.ImageLocationRecord;
import tw.gov.melvaren.pro.util.FilePhotoProcess;
import tw.gov.melvaren.pro.util.PhotoProcess;

/**
 * 巡查相片選單
 */
public class PPImageGridFragment extends Fragment implements AdapterView.OnItemClickListener {
    private static final String TAG = "PPImageGridFragment";

    /**
     * Subfolder name passed to ImageCacheParams for the thumbnail cache.
     */
    private static final String IMAGE_CACHE_DIR = "thumbs";

    GridView mGridView;
    private ImageAdapter mAdapter;
    private ImageFetcher mImageFetcher;//抓圖片
    /**
     * Thumbnail edge and spacing in pixels, read from dimension resources in onCreate; their sum
     * is the slot width used to count grid columns.
     */
    private int mImageThumbSize;//縮圖
    private int mImageThumbSpacing;

    /**
     * Request code for the gallery picker; onActivityResult tells it apart from
     * ACTION_TAKE_PHOTO_B, which is 1.
     */
    private static final int ACTION_SELECT_PHOTO_FROM_GALLERY = 2;
    /**
     * One Bundle per photo with a "path" and a "check" key, read by the adapter by position and
     * walked by the select, delete and count code. It stays null until the ImageAdapter
     * constructor runs, and each rebuild through formatNewData resets every check flag to false.
     */
    LinkedList<Bundle> formatData = null;
    /**
     * setUI reads this on each layout pass and hides the confirm button when it is true, so the
     * fragment then has no way to return a selection to its caller.
     */
    private boolean isIndependent = false;
    Bitmap loadingBitmap;
    private TextView title_textView, remark_textView;
    private Button selectFromGalleryBtn, selectOkBtn, deleteBtn, addPhotoBtn, photoShotBtn;

    //設定是否單獨操作
    public void setIsIndependent(boolean isIndependent) {
        this.isIndependent = isIndependent;
    }

    private static final String JPEG_FILE_PREFIX = "IMG_";
    private static final String JPEG_FILE_SUFFIX = ".jpg";
    private static final int ACTION_TAKE_PHOTO_B = 1;
    /**
     * Absolute path of the file the camera writes into, or of the gallery copy. It is set in
     * dispatchTakePictureIntent and the gallery branch, and read by onResume, handleBigCameraPhoto
     * and the camera cancel branch.
     */
    private String mCurrentPhotoPath = null;//存放要抓Gps 圖片路徑

    /**
     * Both are created lazily by getLocation; lNetwork is the listener passed to
     * requestLocationUpdates and is unregistered in onDestroy.
     */
    private LocationManager locMan = null;//GPS位置
    private Network lNetwork = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //設定圖片大小
        mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        mImageThumbSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);

        // Building the adapter reads the album folders and fills formatData, so getActivity() must
        // already return the host activity.
        mAdapter = new ImageAdapter(getActivity());
        ImageCache.ImageCacheParams cacheParams =
                new ImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(0.25f);

        // The ImageFetcher takes care of loading images into our ImageView children asynchronously
        mImageFetcher = new ImageFetcher(getActivity(), mImageThumbSize);
        mImageFetcher.setLoadingImage(R.drawable.empty_photo);//設定預先顯示圖片

        // Registers for options menu callbacks so onOptionsItemSelected can handle the clear_cache
        // item.
        setHasOptionsMenu(true);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.image_grid_fragment, container, false);
        mGridView = (GridView) v.findViewById(R.id.gridView);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // 滑動監听
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Work is paused only during a fling; idle and touch scrolling resume it, so
                // thumbnails load once the fling ends.
                if (scrollState == SCROLL_STATE_FLING) {
                    mImageFetcher.setPauseWork(true);
                } else {
                    mImageFetcher.setPauseWork(false);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // This listener is used to get the final width of the GridView and then calculate the
        // number of columns and the width of each column. The width of each column is variable
        // as the GridView has stretchMode=columnWidth. The column width is used to set the height
        // of each view so we get nice square thumbnails.
        mGridView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Columns are worked out only while the adapter still has 0 columns, so
                        // this runs until a measured width first fits one slot.
                        if (mAdapter.getNumColumns() == 0) {
                            // Integer division runs before Math.floor, so floor has no effect.
                            // Example: width 1080, thumb 200, spacing 10 gives 1080 / 210 = 5
                            // columns and a column width of 1080 / 5 - 10 = 206, which becomes the
                            // square item height.
                            final int numColumns = (int) Math.floor(
                                    mGridView.getWidth() / (mImageThumbSize + mImageThumbSpacing));
                            // A width of 0 before measuring, or one narrower than a single slot,
                            // gives 0 columns; the adapter is then left unchanged and the next
                            // layout pass tries again.
                            if (numColumns > 0) {
                                final int columnWidth =
                                        (mGridView.getWidth() / numColumns) - mImageThumbSpacing;
                                Log.e(TAG,"columnWidth="+columnWidth);
                                mAdapter.setNumColumns(numColumns);
                                mAdapter.setItemHeight(columnWidth);
                            }
                        }

                        // This runs on every layout pass, not only the first, so the activity's
                        // views are looked up and their click listeners reassigned each time.
                        setUI();
                    }
                });

        return v;
    }


    //設定一些複雜UI
    public void setUI() {
        // Views are looked up in the host activity, not in this fragment's own layout, so the
        // activity's layout must contain every one of these ids; a missing one leaves a null field
        // and setBtnListener throws.
        title_textView=(TextView) getActivity().findViewById(R.id.title);
        remark_textView=(TextView)getActivity().findViewById(R.id.remark);
        selectFromGalleryBtn = (Button) getActivity().findViewById(R.id.selectFromGalleryBtn);
        selectOkBtn = (Button) getActivity().findViewById(R.id.selectOkBtn);
        deleteBtn = (Button) getActivity().findViewById(R.id.deleteBtn);
        addPhotoBtn = (Button) getActivity().findViewById(R.id.addPhotoBtn);
        photoShotBtn = (Button) getActivity().findViewById(R.id.photoShotBtn);

        setBtnListener();

        if (this.isIndependent) {
            selectOkBtn.setVisibility(View.GONE);
        }

    }

    //設定按鈕監聽阿
    public void setBtnListener() {
        selectFromGalleryBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_PICK on external images; the picked URI comes back in
                        // onActivityResult under ACTION_SELECT_PHOTO_FROM_GALLERY.
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, ACTION_SELECT_PHOTO_FROM_GALLERY);
                    }
                });
        selectOkBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e(TAG, "按了按鈕");
                        // Collects the paths of checked items in grid order and returns them under
                        // "paths" with RESULT_OK, then finishes the host activity; with nothing
                        // checked the list is empty.
                        ArrayList<String> selectedList = new ArrayList<String>();

                        for (int i = 0; i < formatData.size(); i++) {
                            if (formatData.get(i).getBoolean("check")) {
                                selectedList.add(formatData.get(i).getString("path"));
                            }
                        }

                        Intent returnIntent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("paths", selectedList);
                        returnIntent.putExtras(bundle);
                        getActivity().setResult(Activity.RESULT_OK, returnIntent);
                        getActivity().finish();
                    }
                });
        deleteBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e(TAG, "按了deleteBtn按鈕");
                        // With nothing checked only a reminder dialog is shown; files are deleted
                        // only after the user confirms the second dialog.
                        if (getCheckCount() <= 0) {
                            AlertDialog.Builder dialog_builder = new AlertDialog.Builder(getActivity())
                                    .setTitle("提醒")
                                    .setIcon(R.drawable.attention_icon)
                                    .setMessage("請選擇.")
                                    .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {

                                        }
                                    });
                            dialog_builder.show();
                        } else {
                            AlertDialog.Builder dialog_builder = new AlertDialog.Builder(getActivity())
                                    .setTitle("刪除巡查照片")
                                    .setIcon(R.drawable.error_icon)
                                    .setMessage("是否要刪除")
                                    .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            //刪除照片
                                            ArrayList<String> deleteList = new ArrayList<String>();

                                            //同步刪除資料庫中的影像紀錄
                                            ImageLocationRecord imageRecord = new ImageLocationRecord(getActivity(), false);

                                            for (int i = 0; i < formatData.size(); i++) {
                                                if (formatData.get(i).getBoolean("check")) {
                                                    // Each checked photo is deleted from storage, its
                                                    // database row is removed by bare file name (the
                                                    // text after the last '/', so .../IMG_a.jpg gives
                                                    // IMG_a.jpg), and its path is kept for the list
                                                    // cleanups below.
                                                    PhotoProcess.delete_pic(formatData.get(i).getString("path"));

                                                    String file_path = formatData.get(i).getString("path");
                                                    String file_name = file_path.substring(file_path.lastIndexOf('/') + 1);
                                                    imageRecord.deleteData(file_name);

                                                    deleteList.add(formatData.get(i).getString("path"));
                                                }
                                            }

                                            imageRecord.close();

                                            //刪除trueList(按到有打v就加進去)
                                            for (int i = 0; i < deleteList.size(); i++) {
                                                for (int j = 0; j < formatData.size(); j++) {
                                                    if (formatData.get(j).getString("path").equals(deleteList.get(i)))
                                                        formatData.remove(j);
                                                }
                                            }
                                            // Tells the grid to drop the removed cells.
                                            mAdapter.notifyDataSetChanged();

                                            //刪除陣列
                                            for (int i = 0; i < deleteList.size(); i++) {
                                                //廠商清單（刪除有在程式暫存的巡查影像資訊）
                                                if (PPContractorMaintainContentActivity.photoPathAL != null && PPContractorMaintainContentActivity.photoPathAL.size() > 0) {
                                                    for (int j = 0; j < PPContractorMaintainContentActivity.photoPathAL.size(); j++) {
                                                        if (PPContractorMaintainContentActivity.photoPathAL.get(j).equals(deleteList.get(i))) {
                                                            PPContractorMaintainContentActivity.photoPathAL.remove(j);
                                                        }
                                                    }
                                                }
                                                //廠商巡查單位明細表（刪除有在程式暫存的巡查影像資訊）
                                                if (PPContractorMaintainSubContentActivity.photoPathAL != null && PPContractorMaintainSubContentActivity.photoPathAL.size() > 0) {
                                                    for (int j = 0; j < PPContractorMaintainSubContentActivity.photoPathAL.size(); j++) {
                                                        if (PPContractorMaintainSubContentActivity.photoPathAL.get(j).equals(deleteList.get(i))) {
                                                            PPContractorMaintainSubContentActivity.photoPathAL.remove(j);
                                                        }
                                                    }
                                                }
                                                //行政區清單（刪除有在程式暫存的巡查影像資訊）
                                                if (PPDistrictMaintainContentActivity.photoPathAL != null && PPDistrictMaintainContentActivity.photoPathAL.size() > 0) {
                                                    for (int j = 0; j < PPDistrictMaintainContentActivity.photoPathAL.size(); j++) {
                                                        if (PPDistrictMaintainContentActivity.photoPathAL.get(j).equals(deleteList.get(i))) {
                                                            PPDistrictMaintainContentActivity.photoPathAL.remove(j);
                                                        }
                                                    }
                                                }
                                                //督導清單（刪除有在程式暫存的巡查影像資訊）
                                                if (PPPCMContentActivity.photoPathAL != null && PPPCMContentActivity.photoPathAL.size() > 0) {
                                                    for (int j = 0; j < PPPCMContentActivity.photoPathAL.size(); j++) {
                                                        if (PPPCMContentActivity.photoPathAL.get(j).equals(deleteList.get(i))) {
                                                            PPPCMContentActivity.photoPathAL.remove(j);
                                                        }
                                                    }
                                                }
                                            }

                                            //更新Toolbar
                                            countPhoto_event();
                                        }
                                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            // Cancelling keeps every check as it was and only
                                            // refreshes the count text.
                                            countPhoto_event();
                                        }
                                    });
                            dialog_builder.show();
                        }
                    }
                });
        addPhotoBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This button only logs; photos are added through the gallery and camera
                        // buttons.
                        Log.e(TAG, "按了addPhotoBtn按鈕");
                    }
                });
        photoShotBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i(TAG, "按了photoShotBtn按鈕");

                        // Starts the camera with an output file in the album folder; the result
                        // returns with ACTION_TAKE_PHOTO_B.
                        dispatchTakePictureIntent(ACTION_TAKE_PHOTO_B);

                    }
                });
    }

    //計算被選取數目
    private int getCheckCount() {
        // Returns 0 for an empty list; the delete button uses the result only to choose between
        // the reminder and the confirm dialog.
        int checkCount = 0;
        for (int i = 0; i < formatData.size(); i++) {
            if (formatData.get(i).getBoolean("check")) {
                checkCount++;
            }
        }
        return checkCount;
    }

    @Override
    public void onResume() {
        super.onResume();

        //檢查拍照後的圖檔：過小則刪除，過大則重新Resize
        if (mCurrentPhotoPath != null) {
            File imgFile = new File(mCurrentPhotoPath);

            // A file under 1000 bytes is deleted, for example a 0-byte file that createTempFile
            // made but the camera never wrote to.
            if (imgFile.exists() && imgFile.length() < 1000) {
                imgFile.delete();
            }


            // exists() is tested again so a file just deleted above is skipped. A file over
            // 1000000 bytes, say 3000000, is passed through resize_pic again with the current
            // location.
            if (imgFile.exists() && imgFile.length() > 1000000) {
                Log.i(TAG, "圖沒有Resize,Resize Again");

                // Starts from the PlaceLatLng.Kaohsiung coordinates and replaces them only with a
                // fix whose latitude and longitude are both above zero.
                double latitude = PlaceLatLng.Kaohsiung.latitude;
                double longitude = PlaceLatLng.Kaohsiung.longitude;
                Log.i(TAG,"位置:"+latitude+"_"+longitude);
                Location location = getLocation();

                if (location != null) {
                    if (location.getLatitude() > 0 && location.getLongitude() > 0) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        Log.i(TAG, "<2>目前位置:"+latitude+"_"+longitude);
                    }
                }
                double[] gps = new double[]{longitude, latitude};
                String origin_album_name = getActivity().getResources().getString(R.string.pp_origin_album_name);
                String album_name = getActivity().getResources().getString(R.string.pp_album_name);

                PhotoProcess.resize_pic(getActivity(), mCurrentPhotoPath, gps, origin_album_name, album_name);
            }

        }
        // Clears the early-exit flag set in onPause so loading resumes, and refreshes the grid so
        // a formatData rebuilt in onActivityResult is shown.
        mImageFetcher.setExitTasksEarly(false);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears any pause left from a fling and sets early exit before writing the cache out;
        // onResume clears the early-exit flag again.
        mImageFetcher.setPauseWork(false);
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the thumbnail cache, and unregisters the location listener only if getLocation
        // ever created both the manager and the listener.
        mImageFetcher.closeCache();
        if (locMan != null && lNetwork != null) locMan.removeUpdates(lNetwork);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Cell clicks only log here; checking is handled by the listeners that getView sets on
        // each cell's image and check box.
        Log.e(TAG, "position=" + position);
        Log.e(TAG, "id=" + id);

        Utils.hasJellyBean();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // Clears the fetcher's cache, shows a toast, and returns true to mark the item
            // handled; any other item goes to the superclass.
            case R.id.clear_cache:
                mImageFetcher.clearCache();
                Toast.makeText(
                        getActivity(), R.string.clear_cache_complete_toast,
                        Toast.LENGTH_SHORT).show();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The main adapter that backs the GridView. Each item shows a photo thumbnail with a
     * check box for selection.
     */
    public class ImageAdapter extends BaseAdapter {
        /**
         * Built once with both album names; onActivityResult reuses it to rebuild formatData after
         * a camera or gallery result.
         */
        FilePhotoProcess filePhotoProcess = null;
        /**
         * Both stay 0 until the grid's layout listener measures a width that fits at least one
         * column.
         */
        private int mItemHeight = 0;
        private int mNumColumns = 0;
        private LayoutInflater mInflater;
        private RelativeLayout.LayoutParams relativeParams;
        private AbsListView.LayoutParams mImageViewLayoutParams;

        public ImageAdapter(Context context) {

            // Uses the fragment's activity rather than the context argument, so the adapter can
            // only be built while the fragment is attached.
            mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mImageViewLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            String origin_album_name = getActivity().getResources().getString(R.string.pp_origin_album_name);
            String album_name = getActivity().getResources().getString(R.string.pp_album_name);

            filePhotoProcess = new FilePhotoProcess(getActivity(),origin_album_name,album_name);
            // Fills the fragment's formatData as a side effect; getCount and every other reader
            // rely on this having run.
            formatData = formatNewData(filePhotoProcess.getPPPhotoTotalListWithFilter());
        }

        public LinkedList<Bundle> formatNewData(LinkedList<String> pathList) {
            // Wraps each path in a Bundle with check set to false, keeping input order; an empty
            // path list gives an empty list, and any selection made before a rebuild is lost.
            LinkedList<Bundle> new_bundle = new LinkedList<Bundle>();

            for (int i = 0; i < pathList.size(); i++) {
                Bundle bundle = new Bundle();
                bundle.putString("path", pathList.get(i));
                bundle.putBoolean("check", false);
                new_bundle.add(bundle);
            }

            return new_bundle;
        }

        @Override
        public int getCount() {
            return formatData.size();
        }

        @Override
        public Object getItem(int position) {
            return formatData.get(position).getString("path");
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Positions in the first row report type 1 and the rest type 0, matching the 2 types
            // from getViewTypeCount; with 4 columns, positions 0 to 3 are type 1, and while
            // mNumColumns is 0 every position is type 0.
            return (position < mNumColumns) ? 1 : 0;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            ViewHolder holder;
            // A holder is made only when a new cell view is inflated; its id keeps the position of
            // that first bind and is not updated when the view is reused.
            if (convertView == null) {
                holder = new ViewHolder(position);
                convertView = mInflater.inflate(R.layout.galleryitem, null);

                holder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.thumbImageRelativeLayout);
                holder.imageview = (ImageView) convertView.findViewById(R.id.thumbImage);
                holder.checkbox = (CheckBox) convertView.findViewById(R.id.itemCheckBox);
                holder.textview = (TextView) convertView.findViewById(R.id.dateTimeTV);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Log.e(TAG, "id=" + position);
            Log.e(TAG, "holder.id=" + holder.id);

            // The check box and image ids are set to the current position on every bind because
            // recycled views move between positions; the click handlers read these ids to find the
            // matching formatData entry.
            holder.checkbox.setId(position);
            holder.checkbox.setChecked(formatData.get(position).getBoolean("check"));

            String file_path = getItem(position).toString();
            // The file name is the text after the last '/'.
            String file_name = file_path.substring(file_path.lastIndexOf("/") + 1);
            //由檔名 IMG_yyyyMMdd_HHmmss 取出 月/日 時:分
            if (file_name.startsWith("IMG_")) {
                // The indexes follow the IMG_yyyyMMdd_HHmmss layout from createImageFile:
                // characters 8-9 are the month, 10-11 the day, 13-14 the hour and 15-16 the
                // minute, giving MM/dd HH:mm, so a name with this prefix must be at least 17
                // characters long.
                String date_string = "" + file_name.substring(8, 10) + "/" + file_name.substring(10, 12) + " " + file_name.substring(13, 15) + ":" + file_name.substring(15, 17);
                holder.textview.setText(date_string);
            } else {
                holder.textview.setText("");
            }

            // A final copy so the click listeners below can capture the holder.
            final ViewHolder final_holder = holder;
            // Listeners are replaced on every bind, so a recycled view carries only the handler
            // for its current position.
            holder.checkbox.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int id = ((CheckBox) v).getId();
                            start_check_event(id, final_holder);
                        }
                    });

            holder.imageview.setId(position);
            holder.imageview.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int id = v.getId();
                            Log.e(TAG, "imageView點選的id=" + id);
                            start_check_event(id, final_holder);
                        }
                    });


            int imageViewHeight = holder.imageview.getLayoutParams().height;

            // Finally load the image asynchronously into the ImageView, this also takes care of
            // setting a placeholder image while the background thread runs
            holder.relativeLayout.setLayoutParams(mImageViewLayoutParams);
            // Loads the thumbnail for this position's path into the cell's image view.
            mImageFetcher.loadImage(formatData.get(position).getString("path"), holder.imageview);


            return convertView;
        }

        /**
         * Sets the item height. Useful for when we know the column width so the height can be set
         * to match.
         */
        public void setItemHeight(int height) {
            // Returning on an unchanged height skips rebuilding the params, resizing the fetcher
            // and refreshing the grid again.
            if (height == mItemHeight) {
                return;
            }
            mItemHeight = height;
            mImageViewLayoutParams =
                    new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight);
            relativeParams =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight);
            // The fetcher gets the new size and notifyDataSetChanged rebinds each visible cell, so
            // every cell picks up the new layout params.
            mImageFetcher.setImageSize(height);
            notifyDataSetChanged();
        }

        public void setNumColumns(int numColumns) {
            mNumColumns = numColumns;
        }

        public int getNumColumns() {
            return mNumColumns;
        }

        public void start_check_event(int id, ViewHolder holder) {
            //切換勾選狀態


            Log.e(TAG, "CheckBox點選的id=" + id);
            // Flips the stored flag and sets the check box to match it, which also keeps the box
            // in step when the image was tapped instead. Example: a false flag becomes true and
            // the box is checked, then the count text updates.
            if (formatData.get(id).getBoolean("check")) {
                holder.checkbox.setChecked(false);
                formatData.get(id).putBoolean("check", false);
            } else {
                holder.checkbox.setChecked(true);
                formatData.get(id).putBoolean("check", true);
            }
            countPhoto_event();

        }
    }

    /**
     * Keeps one cell's child views in the view's tag so a recycled cell skips findViewById; id is
     * the position the cell was first built for.
     */
    public class ViewHolder {
        int id = 0;
        ImageView imageview;
        CheckBox checkbox;
        TextView textview;
        RelativeLayout relativeLayout;

        public ViewHolder(int id) {
            this.id = id;
        }
    }

    //更新Toolbar
    public void countPhoto_event() {
        // Counts the checked items and shows the count, for example 3 checked gives 挑了(3)張 and
        // none gives empty text. remark_textView is set by setUI, so this must not run before the
        // grid's first layout pass.
        int check_count = 0;
        for (int i = 0; i < formatData.size(); i++) {
            if (formatData.get(i).getBoolean("check")) {
                check_count++;
            }
        }
        if (check_count > 0) {
            remark_textView.setText("挑了(" + check_count + ")張");
        } else {
            remark_textView.setText("");
        }
    }

    //取得目前位置（優先使用網路定位）
    @SuppressLint("MissingPermission")
    private Location getLocation() {
        // The listener and the manager are made once and reused by later calls.
        if (lNetwork == null) lNetwork = new Network(getActivity());
        if (locMan == null) {
            locMan = (LocationManager) getActivity().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }
        Location gpsLoc = null;
        Location networkLoc = null;


        try {
            // Each enabled provider is asked for updates every 3000 ms with no minimum distance
            // through lNetwork, then its last known fix is read at once, so the result can be old
            // or null.
            if (locMan.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locMan.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 0, lNetwork);
                gpsLoc = locMan.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locMan.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, 0, lNetwork);
                networkLoc = locMan.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (IllegalArgumentException e) {
            Log.i("error", e.toString());
        }
        // A network fix wins when both exist, the GPS fix is used only when the network fix is
        // null, and null is returned when neither exists.
        if (gpsLoc == null && networkLoc == null) {
            return null;
        } else if (networkLoc != null) {
            return networkLoc;
        } else {
            return gpsLoc;
        }
    }

    //啟動相機拍照
    private void dispatchTakePictureIntent(int actionCode) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (actionCode == ACTION_TAKE_PHOTO_B) {
            File f = null;//抓圖檔路徑

            try {
                f = setUpPhotoFile();
                if (f != null) {
                    mCurrentPhotoPath = f.getAbsolutePath();
                    // The file is shared through FileProvider under this authority, which must
                    // match the app's declared provider, and the camera writes to it through
                    // EXTRA_OUTPUT.
                    Uri photoURI = FileProvider.getUriForFile(getActivity(), "tw.gov.melvaren.pro.fileprovider", f);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

                    takePictureIntent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, 160);

                    //授權可處理拍照的App寫入輸出檔
                    List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    // Read and write access is granted to every activity that can handle the
                    // capture intent, since the user picks the camera app only at launch.
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        getActivity().grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }
            } catch (IOException e) {
                Log.i(TAG, "dispatchTakePictureIntent:" + e.toString());
                // If the file cannot be created, the path is cleared so onResume skips it, and the
                // camera is not started.
                mCurrentPhotoPath = null;
                return;
            }
        }
        //相機啟動
        startActivityForResult(takePictureIntent, actionCode);
    }


    private File setUpPhotoFile() throws IOException {
        // Stores the new file's path before returning it, so mCurrentPhotoPath already points at
        // the camera target.
        File f = createImageFile();
        mCurrentPhotoPath = f.getAbsolutePath();
        Log.i(TAG, "mCurrentPhotoPath : " + mCurrentPhotoPath);
        return f;
    }


    @SuppressLint("SimpleDateFormat")
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        Log.i(TAG, "timeStamp:" + timeStamp.toString());
        String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
        Log.i(TAG, "imageFileName:" + imageFileName);

        String origin_album_name = getActivity().getResources().getString(R.string.pp_origin_album_name);
        String album_name = getActivity().getResources().getString(R.string.pp_album_name);

        FilePhotoProcess filePhotoProcess = new FilePhotoProcess(getActivity(),origin_album_name,album_name);
        // createTempFile throws IOException if the file cannot be made in this folder;
        // dispatchTakePictureIntent catches it.
        File albumF = filePhotoProcess.getAlbumDir();
        Log.i(TAG, "albumF:" + albumF.toString());


        File imageF = File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, albumF);
        Log.i(TAG, "imageF:" + imageF.toString());
        return imageF;
    }


    //相機或相簿完成後要做的事
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "圖台onActivityResult");
        Log.i(TAG, "requestCode=" + requestCode);
        Log.i(TAG, "resultCode=" + resultCode);

        switch (requestCode) {
            case ACTION_TAKE_PHOTO_B: {
                // On cancel the empty file made for the camera is deleted and the list rebuilt;
                // the grid shows the new list the next time notifyDataSetChanged runs, as in
                // onResume.
                if (resultCode == Activity.RESULT_CANCELED) {//使用者取消拍照
                    PhotoProcess.delete_pic(mCurrentPhotoPath);//使用者若取消沒有這刪除也無法REFRESH阿

                    Log.i(TAG, "Start try to refresh");
                    formatData = mAdapter.formatNewData(mAdapter.filePhotoProcess.getPPPhotoTotalListWithFilter());
                    Log.i(TAG, "End of try to refresh");
                } else {//RESULT_OK
                    // After resizing, devices whose Build.MODEL starts with the prefix checked
                    // below only rebuild the list; all others start the camera again straight
                    // away, so shooting continues until the user cancels and the cancel branch
                    // rebuilds the list.
                    handleBigCameraPhoto();
                    Log.i(TAG, "Model=" + Build.MODEL);
                    if (Build.MODEL.startsWith("ASUS")) {
                        Log.i(TAG, "ASUS Start try to refresh");
                        formatData = mAdapter.formatNewData(mAdapter.filePhotoProcess.getPPPhotoTotalListWithFilter());
                        Log.i(TAG, "ASUS End of try to refresh");
                    } else {
                        dispatchTakePictureIntent(ACTION_TAKE_PHOTO_B);
                    }


                }
                break;
            }
            case ACTION_SELECT_PHOTO_FROM_GALLERY: {
                if (resultCode == Activity.RESULT_CANCELED) {//使用者取消選圖
                    //Nothing
                } else {//RESULT_OK
                    Uri selected_image_uri = data.getData();

                    // A null or empty URI ends this branch without changes.
                    if (null == selected_image_uri || selected_image_uri.toString().isEmpty()) {
                        break;
                    }

                    try {
                        //複製選取的圖到相簿資料夾
                        AlbumStorageDirFactory albumStorageDirFactory = new FroyoAlbumDirFactory();
                        // The copy goes into the pp_album_name folder and uses the camera's IMG_
                        // timestamp naming, so getView can show its date.
                        File album_photo_path = albumStorageDirFactory.getAlbumStorageDir(getContext(), getActivity().getString(R.string.pp_album_name));
                        // Create an image file name
                        @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                        Log.i(TAG, "timeStamp:" + timeStamp.toString());
                        String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
                        File imageF = File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, album_photo_path);
                        Log.i(TAG, "to " + imageF.getAbsolutePath());
                        FilePhotoProcess.copy(getActivity(), selected_image_uri, imageF);
                        // Setting the path here makes handleBigCameraPhoto work on the copy, not
                        // on the picked original.
                        mCurrentPhotoPath = imageF.getAbsolutePath();

                        //取得GPS位置並Resize
                        handleBigCameraPhoto();


                        //刪除原始影像資料夾中的同名檔
                        String origin_album_name = getActivity().getString(R.string.pp_origin_album_name);
                        File origin_album_photo_path = albumStorageDirFactory.getAlbumStorageDir(getContext(), origin_album_name);
                        // After the resize, a file with the copy's name in the origin album folder
                        // is deleted if it exists.
                        File delete_origin_img = new File(origin_album_photo_path.getAbsolutePath() + "/" + imageF.getName());
                        if (delete_origin_img.exists()) {
                            delete_origin_img.delete();
                        }
                        //重新refresh
                        formatData = mAdapter.formatNewData(mAdapter.filePhotoProcess.getPPPhotoTotalListWithFilter());


                    } catch (IOException e) {
                        // An IOException from creating or copying the file is reported with a
                        // toast, and the list is not rebuilt.
                        Log.e(TAG, e.toString());
                        Toast.makeText(getActivity(), "無法加入照片", Toast.LENGTH_SHORT).show();
                    }

                }
                break;
            }
        }


    }

    /**
     * Reads the DATA column of the first row returned for the content URI; the cursor is closed in
     * finally whether the read succeeds or throws.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void handleBigCameraPhoto() {
        // A null path is only logged, and the method then does nothing.
        if (mCurrentPhotoPath == null) {
            Log.i(TAG, "mCurrentPhotoPath is null");
        }

        if (mCurrentPhotoPath != null) {
            //定位
            double latitude = PlaceLatLng.Kaohsiung.latitude;
            double longitude = PlaceLatLng.Kaohsiung.longitude;
            Log.i(TAG,"位置:"+latitude+"_"+longitude);
            Location location = getLocation();

            if (location != null) {
                if (location.getLatitude() > 0 && location.getLongitude() > 0) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    Log.i(TAG, "<2>目前位置:"+latitude+"_"+longitude);
                }
            }
            // The array passed on is ordered longitude first, then latitude.
            double[] gps = new double[]{longitude, latitude};
            String origin_album_name = getActivity().getResources().getString(R.string.pp_origin_album_name);
            String album_name = getActivity().getResources().getString(R.string.pp_album_name);
            // Runs inside the result callback on the main thread, with both album names passed
            // through to resize_pic.
            PhotoProcess.resize_pic(getActivity(), mCurrentPhotoPath, gps, origin_album_name, album_name);

        }
    }

}
