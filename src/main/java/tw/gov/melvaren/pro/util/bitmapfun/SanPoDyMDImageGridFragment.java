/*
 * Shows a selectable grid of thumbnails for the photos that FilePhotoProcess lists for two album
 * names, and lets the user pick, delete, shoot or import photos. ImageAdapter builds the shared
 * formatData list, one Bundle per photo holding its path and a check flag, and grid position
 * indexes that list everywhere: binding, toggling, counting, confirming and deleting. The buttons
 * live in the host activity's layout and are wired by setUI after each grid layout pass, and the
 * first such pass also sizes the columns. A camera capture or gallery import stores its file path
 * in mCurrentPhotoPath, is resized and location-tagged through PhotoProcess, and the list is
 * rebuilt from disk, with onResume refreshing the grid. Confirming returns the checked paths to
 * the host activity, while deleting removes the files, their location records, their list entries
 * and matching entries in SanPoDyInspectLog3Activity.photoPathAL.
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
import tw.gov.melvaren.pro.activity.sanpody.SanPoDyInspectLog3Activity;
import tw.gov.melvaren.pro.activity.survey.AlbumStorageDirFactory;
import tw.gov.melvaren.pro.activity.survey.FroyoAlbumDirFactory;
import tw.gov.melvaren.pro.data.sqldata.ImageLocationRecord;
import tw.gov.melvaren.pro.util.FilePhotoProcess;
import tw.gov.melvaren.pro.util.PhotoProcess;

/**
 * The fragment is also the grid's item-click listener, registered in onCreateView.
 */
public class SanPoDyMDImageGridFragment extends Fragment implements
        AdapterView.OnItemClickListener {

    private static final String TAG = "SanPoDyMDImageGridFragment";
    /**
     * Cache directory name passed to ImageCacheParams in onCreate.
     */
    private static final String IMAGE_CACHE_DIR = "thumbs";
    GridView mGridView;
    private ImageAdapter mAdapter;
    private ImageFetcher mImageFetcher;
    /**
     * Pixel sizes read from dimension resources in onCreate; onGlobalLayout divides the grid width
     * by their sum to get the column count.
     */
    private int mImageThumbSize;
    private int mImageThumbSpacing;
    /**
     * getView builds a date label only for names that start with this prefix, and it relies on the
     * yyyyMMdd_HHmmss stamp that createImageFile and the gallery import put right after it.
     */
    private static final String JPEG_FILE_PREFIX = "IMG_";
    private static final String JPEG_FILE_SUFFIX = ".jpg";

    /**
     * One Bundle per photo with the keys "path" and "check". A list index equals a grid position,
     * so click handlers and the adapter index it directly. The adapter constructor builds it, and
     * camera or gallery results replace it wholesale.
     */
    LinkedList<Bundle> formatData = null;
    Bitmap loadingBitmap;
    /**
     * When true, setUI hides the confirm button, so the fragment only manages photos and returns
     * nothing to the caller. It must be set before the first layout pass to take effect.
     */
    private boolean isIndependent = false; //<-獨立功能

    public void setIsIndependent(boolean isIndependent){
        this.isIndependent = isIndependent;
    }

    private Button selectFromGalleryBtn, selectOkBtn, deleteBtn, addPhotoBtn, photoShotBtn;
    private TextView title_textView,remark_textView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onOptionsItemSelected to receive menu events.
        setHasOptionsMenu(true);

        mImageThumbSize = getResources().getDimensionPixelSize(
                R.dimen.image_thumbnail_size);
        mImageThumbSpacing = getResources().getDimensionPixelSize(
                R.dimen.image_thumbnail_spacing);

        // Constructing the adapter also loads formatData from disk, so from here on formatData is
        // non-null.
        mAdapter = new ImageAdapter(getActivity());

        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(),
                IMAGE_CACHE_DIR);

        // Set memory cache to 25% of app memory
        cacheParams.setMemCacheSizePercent(0.25f);

        // The fetcher starts at the thumbnail size; setItemHeight later switches it to the
        // measured column width.
        mImageFetcher = new ImageFetcher(getActivity(), mImageThumbSize);
        mImageFetcher.setLoadingImage(R.drawable.empty_photo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.image_grid_fragment,
                container, false);

        mGridView = (GridView) v.findViewById(R.id.gridView);

        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView,
                                             int scrollState) {
                // Pause fetcher to ensure smoother scrolling when flinging
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    mImageFetcher.setPauseWork(true);
                } else {
                    mImageFetcher.setPauseWork(false);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        // This listener is used to get the final width of the GridView and then
        // calculate the number of columns and the width of each column.
        // The column width is used to set the height of each item.
        mGridView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    // Runs on every layout pass. Columns are computed only while getNumColumns is
                    // still 0, but setUI runs each time, so it looks up the activity's views again
                    // and reattaches the button listeners.
                    @Override
                    public void onGlobalLayout() {
                        // 結構圖只建立一次初始化
                        if (mAdapter.getNumColumns() == 0) {
                            // Integer division happens before Math.floor. Example: a 720 px grid
                            // with 100 px thumbs and 2 px spacing gives 720 / 102 = 7 columns and
                            // columnWidth = 720 / 7 - 2 = 100. A zero width gives 0 columns, so
                            // nothing is set and the next layout pass tries again.
                            final int numColumns = (int) Math.floor(mGridView
                                    .getWidth()
                                    / (mImageThumbSize + mImageThumbSpacing));
                            if (numColumns > 0) {
                                final int columnWidth = (mGridView.getWidth() / numColumns)
                                        - mImageThumbSpacing;
                                Log.e(TAG, "columnWidth=" + columnWidth);
                                mAdapter.setNumColumns(numColumns);
                                mAdapter.setItemHeight(columnWidth);
                            }
                        }
                        setUI();
                    }
                });

        return v;
    }

    /**
     * The views come from the host activity, not from the fragment's own layout. Precondition: the
     * activity layout contains all seven ids before this runs.
     */
    public void setUI() {
        title_textView = (TextView) getActivity().findViewById(R.id.title);
        remark_textView =(TextView) getActivity().findViewById(R.id.remark);

        selectFromGalleryBtn = (Button) getActivity().findViewById(R.id.selectFromGalleryBtn);
        selectOkBtn = (Button) getActivity().findViewById(R.id.selectOkBtn);
        deleteBtn = (Button) getActivity().findViewById(R.id.deleteBtn);
        addPhotoBtn = (Button) getActivity().findViewById(R.id.addPhotoBtn);
        photoShotBtn = (Button) getActivity().findViewById(R.id.photoShotBtn);

        setBtnListener();
        if(isIndependent){
            selectOkBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Wires the five buttons. Each handler reads formatData when clicked, so it sees lists rebuilt
     * after camera or gallery results.
     */
    public void setBtnListener() {
        selectFromGalleryBtn.setOnClickListener(new View.OnClickListener() {
            //"讀取相簿"按鈕的監聽事件
            public void onClick(View paramView) {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The picked image comes back to onActivityResult under
                // ACTION_SELECT_PHOTO_FROM_GALLERY.
                startActivityForResult(intent, ACTION_SELECT_PHOTO_FROM_GALLERY);
            }
        });
        selectOkBtn.setOnClickListener(new View.OnClickListener() {
            //"確認"按鈕的監聽事件
            public void onClick(View paramView) {

                Log.e(TAG, "按了按鈕");

                //傳輸回去上一頁面
                ArrayList<String> photoPathsAL = new ArrayList<String>();

                // Scans in list order, so the returned paths follow grid order. For example,
                // checked positions 0 and 3 give a two-entry list in that order.
                for (int i = 0; i < formatData.size(); i++) {
                    if (formatData.get(i).getBoolean("check")) {
                        photoPathsAL.add(formatData.get(i).getString("path"));
                    }
                }

                //設定要回傳的Intent
                Intent resultIntent = new Intent();
                Bundle bundle = new Bundle();
                // The host reads the result under the key "paths". When nothing is checked, an
                // empty list is still returned with RESULT_OK.
                bundle.putStringArrayList("paths", photoPathsAL);
                resultIntent.putExtras(bundle);

                //設定要結束的Activity
                getActivity().setResult(Activity.RESULT_OK, resultIntent);
                getActivity().finish();
            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            //"刪除"按鈕的監聽事件
            public void onClick(View paramView) {
                Log.e(TAG, "按了deleteBtn按鈕");
                // With nothing checked, only a notice dialog appears and no file is touched.
                if (getCheckCount() <= 0) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("提醒")
                            .setIcon(R.drawable.attention_icon)
                            .setMessage("請選擇.")
                            .setPositiveButton("確定",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                        }
                                    }).show();

                } else {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("刪除巡查照片")
                            .setIcon(R.drawable.error_icon)
                            .setMessage("是否要刪除")
                            .setPositiveButton("確定",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            ArrayList<String> delPathAL = new ArrayList<String>();
                                            //刪除選取之圖片
                                            ImageLocationRecord imageLocationRecord = new ImageLocationRecord(
                                                    getActivity(), false);
                                            // For each checked entry, the file is deleted, its
                                            // location record is removed with the file name as the
                                            // ID, and the path is saved. List entries are removed
                                            // in a second pass, so indices stay fixed during this
                                            // scan.
                                            for (int i = 0; i < formatData.size(); i++) {
                                                if (formatData.get(i)
                                                        .getBoolean("check")) {
                                                    PhotoProcess
                                                            .delete_pic(formatData
                                                                    .get(i)
                                                                    .getString(
                                                                            "path"));
                                                    String photoID = formatData
                                                            .get(i)
                                                            .getString("path");
                                                    // Strips the directories, so "/dir/sub/IMG_x.jpg"
                                                    // becomes "IMG_x.jpg", the key given to
                                                    // ImageLocationRecord.
                                                    photoID = photoID.substring(photoID
                                                            .lastIndexOf('/') + 1);
                                                    imageLocationRecord.deleteData(photoID); //刪除location資料庫資料
                                                    delPathAL.add(formatData
                                                            .get(i)
                                                            .getString("path"));
                                                }
                                            }
                                            // The database helper is closed once, after all
                                            // deletions.
                                            imageLocationRecord.close();

                                            //刪除formatData之樣本
                                            for(int j=0;j<delPathAL.size();j++) {
                                                for (int k = 0; k < formatData.size(); k++) {
                                                    if(formatData.get(k).getString("path").equals(delPathAL.get(j))){
                                                        formatData.remove(k);
                                                    }
                                                }
                                            }

                                            // The grid redraws from the shortened list, and
                                            // positions after a removed entry shift down.
                                            mAdapter.notifyDataSetChanged();


                                            //刪除photoPathAL之樣本
                                            for(int m=0;m<delPathAL.size();m++){
                                                // Keeps the inspection activity's static path list
                                                // in line with the deleted files. This is skipped
                                                // when that list is null or empty.
                                                if(SanPoDyInspectLog3Activity.photoPathAL!=null &&
                                                        SanPoDyInspectLog3Activity.photoPathAL.size()>0){
                                                    for(int n=0;n<SanPoDyInspectLog3Activity.photoPathAL.size();n++){
                                                        if(SanPoDyInspectLog3Activity.photoPathAL.get(n).equals(delPathAL.get(m))){
                                                            SanPoDyInspectLog3Activity.photoPathAL.remove(n);
                                                        }
                                                    }
                                                }
                                            }

                                            // Recounts the checked entries for the remark label.
                                            countPhoto_event(); //重新計算選擇張數


                                        }
                                    })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel leaves files and selection unchanged and only
                                    // refreshes the label.
                                    countPhoto_event(); //重新計算選擇張數
                                }
                            }).show();
                }
            }
        });

        addPhotoBtn.setOnClickListener(new View.OnClickListener() {
            //"新增照片"按鈕的監聽事件
            public void onClick(View paramView) {
                Log.e(TAG, "按了addPhotoBtn按鈕");
            }
        });

        photoShotBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i(TAG, "按了photoShotBtn按鈕");
                // Starts the camera with request code ACTION_TAKE_PHOTO_B. After each successful
                // shot, onActivityResult may relaunch the camera, so shooting can continue until
                // the user cancels.
                dispatchTakePictureIntent(ACTION_TAKE_PHOTO_B);

            }
        });

    }

    /**
     * Counts entries whose check flag is true; an empty list gives 0.
     */
    private int getCheckCount(){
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

        // mCurrentPhotoPath keeps the last capture or import target, and this block tidies that
        // file on return.
        if (mCurrentPhotoPath != null) {
            File fx = new File(mCurrentPhotoPath);

            if (fx.exists() == true) {
                long sizex = fx.length();
                // A file under 1000 bytes is treated as an unwritten capture target and removed,
                // for example the empty temp file created before the camera launches.
                if (sizex < 1000) //File小於1K刪除
                    fx.delete();
            }
            if (fx.exists() == true) { //確實已經縮檔，快速按二次拍照時
                long sizex = fx.length();

                // A file above 1,000,000 bytes is taken as not yet resized and goes through the
                // same resize as in handleBigCameraPhoto.
                if (sizex > 1000000) {
                    Log.i(TAG, "圖沒有Resize,Resize Again");

                    double latitude = PlaceLatLng.Kaohsiung.latitude;
                    double longitude = PlaceLatLng.Kaohsiung.longitude;

                    Log.i(TAG, "位置:" + latitude + "_" + longitude);


                    Location location = getLocation();
                    // Only a fix with both coordinates positive replaces the PlaceLatLng default;
                    // a fix with a negative longitude keeps the default.
                    if (location != null && location.getLatitude() > 0
                            && location.getLongitude() > 0) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        Log.i(TAG, "<2>目前位置:" + latitude + "_" + longitude);
                    }

                    // Coordinates are passed in longitude, latitude order.
                    PhotoProcess.resize_pic(getActivity(),
                            mCurrentPhotoPath, new double[]{longitude, latitude},
                            getActivity().getResources().getString(R.string.sanpody3_origin_album_name), 
                            getActivity().getResources().getString(R.string.sanpody3_album_name));

                }
            }
        }


        // Re-enables the fetcher work stopped in onPause and rebinds the grid, which also shows
        // any formatData list replaced in onActivityResult.
        mImageFetcher.setExitTasksEarly(false);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Clears any pause left from a fling, so it does not persist while the fragment is away,
        // before asking pending work to end early and flushing the cache.
        mImageFetcher.setPauseWork(false);
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mImageFetcher.closeCache();
        // Removes the listener registered by getLocation. Both fields stay null if no location was
        // ever requested.
        if (locMan != null && listener != null) locMan.removeUpdates(listener);
    }

    /**
     * id is the position at creation and is not updated when the view is recycled. getView instead
     * writes the current position into the views' own ids, and the click handlers read those ids.
     */
    public class ViewHolder {
        int id = 0;
        CheckBox checkbox;
        ImageView imageview;
        RelativeLayout relativeLayout;
        TextView textview;

        public ViewHolder(int pos) {
            this.id = pos;
        }
    }

    /**
     * Reads and writes the fragment's formatData directly. mNumColumns and mItemHeight stay 0
     * until onGlobalLayout measures the grid.
     */
    public class ImageAdapter extends BaseAdapter {
        private int mItemHeight = 0;
        private int mNumColumns = 0;
        private LayoutInflater mInflater;
        private android.widget.AbsListView.LayoutParams mImageViewLayoutParams;
        private android.widget.RelativeLayout.LayoutParams relativeParams;
        FilePhotoProcess filePhotoProcess = null;

        public ImageAdapter(Context context) {
            super();
            mInflater = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            mImageViewLayoutParams = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            relativeParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


            // The same two album names are passed here, in createImageFile and to
            // PhotoProcess.resize_pic.
            filePhotoProcess = new FilePhotoProcess(
                    getActivity(),getActivity().getResources().getString(R.string.sanpody3_origin_album_name), 
                    getActivity().getResources().getString(R.string.sanpody3_album_name));
            formatData = formatNewData(filePhotoProcess
                    .getSanPoDyMDPhotoTotalListWithFilter());
        }

        /**
         * Wraps each path in a Bundle with check false and keeps the order. Every rebuild
         * therefore clears all selections.
         */
        public LinkedList<Bundle> formatNewData(LinkedList<String> pathAL) {
            LinkedList<Bundle> reformatData = new LinkedList<Bundle>();
            for (int i = 0; i < pathAL.size(); i++) {
                Bundle bundle = new Bundle();
                bundle.putString("path", pathAL.get(i));
                bundle.putBoolean("check", false);
                reformatData.add(bundle);
            }
            return reformatData;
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
            // Matches getItemViewType: items in the first row (position below mNumColumns) are
            // type 1 and all others are type 0, so the grid recycles the two kinds in separate
            // pools. Before the columns are known, every item is type 0.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return (position < mNumColumns) ? 1 : 0;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            final View itemView;
            ViewHolder holder;

            // A fresh view gets a new holder stored as its tag, and a recycled view reuses the
            // holder from its tag.
            if (convertView == null) { // if it's not recycled, initialize
                // some attributes
                holder = new ViewHolder(position);
                itemView = mInflater.inflate(R.layout.galleryitem, null);

                holder.relativeLayout = (RelativeLayout) itemView.findViewById(R.id.thumbImageRelativeLayout);
                holder.imageview = (ImageView) itemView.findViewById(R.id.thumbImage);
                holder.checkbox = (CheckBox) itemView.findViewById(R.id.itemCheckBox);
                holder.textview = (TextView) itemView.findViewById(R.id.dateTimeTV);

                itemView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                itemView = convertView;
            }
            //驗證checkbox無效問題
            Log.e(TAG, "id=" + position);
            Log.e(TAG, "holder.id=" + holder.id);
            // Writes the position into the checkbox's view id on every bind, so a recycled
            // checkbox reports its current position when clicked.
            holder.checkbox.setId(position);
            // Restores the stored flag, because a recycled view may still show another item's
            // state.
            boolean check = formatData.get(position).getBoolean("check");

            holder.checkbox.setChecked(check);
            String path = getItem(position).toString();
            // Keeps only the file name, the part after the last "/".
            String showText = path.substring(path.lastIndexOf("/") + 1);

            if (showText.startsWith(JPEG_FILE_PREFIX) == true) {
                // IMG_yyyyMMdd_HHmmss -> MM/dd HH:mm
                showText = showText.substring(8, 10)+"/"+
                        showText.substring(10, 12)+" "+
                        showText.substring(13, 15)+":"+
                        showText.substring(15, 17);
                holder.textview.setText(showText);
            }else{
                holder.textview.setText("");
            }

            final ViewHolder finalholder = holder;

            // The listeners are replaced on each bind, so they capture this bind's holder.
            holder.checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int clickedCheckBoxID = ((CheckBox) view).getId();
                    start_check_event(clickedCheckBoxID, finalholder);
                }
            });

            holder.imageview.setId(position);
            // Tapping the image toggles the selection the same way as the checkbox, using the
            // position stored as the view id.
            holder.imageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int id = view.getId();
                    Log.e(TAG, "imageView點選的id=" + id);
                    start_check_event(id, finalholder);
                }
            });

            final int thisItemHeight = holder.imageview.getLayoutParams().height;

            // Applies the height set by setItemHeight, or MATCH_PARENT before the columns are
            // measured.
            holder.relativeLayout.setLayoutParams(mImageViewLayoutParams);

            // Finally load the image asynchronously into the ImageView,
            // this also takes care of setting a placeholder image while the
            // background thread runs
            mImageFetcher.loadImage(formatData.get(position).getString(
                    "path"), holder.imageview);

            return itemView;
        }



        /**
         * Flips the stored flag for the position, mirrors it on the holder's checkbox, then
         * refreshes the count label. The id must be a valid formatData index.
         */
        public void start_check_event(int clickedCheckBoxID, ViewHolder holder) {
            Log.e(TAG, "CheckBox點選的id=" + clickedCheckBoxID);
            if (formatData.get(clickedCheckBoxID).getBoolean("check")) {
                holder.checkbox.setChecked(false);
                formatData.get(clickedCheckBoxID).putBoolean("check", false);
            } else {
                holder.checkbox.setChecked(true);
                formatData.get(clickedCheckBoxID).putBoolean("check", true);
            }

            //計算選取幾張
            countPhoto_event();

        }

        /**
         * Returns early when the height is unchanged. Otherwise it rebuilds the layout params with
         * the new height, sets the fetcher's output size to match and redraws the grid.
         */
        public void setItemHeight(int height) {
            if (height == mItemHeight) {
                return;
            }
            mItemHeight = height;
            mImageViewLayoutParams = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight);
            relativeParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight);
            mImageFetcher.setImageSize(height);
            notifyDataSetChanged();
        }

        public void setNumColumns(int numColumns) {
            mNumColumns = numColumns;
        }

        public int getNumColumns() {
            return mNumColumns;
        }

    } // public class ImageAdapter extends BaseAdapter

    /**
     * Only logs the click; selection is handled by the checkbox and image listeners set in
     * getView.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onItemClick(AdapterView<?> parent, final View v,
                            int position, long id) {
        Log.e(TAG, "position=" + position);
        Log.e(TAG, "id=" + id);
        Utils.hasJellyBean();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// clear_cache empties the fetcher's cache and confirms with a toast; other items go to the
		// superclass.
		switch (item.getItemId()) {
		case R.id.clear_cache:
			mImageFetcher.clearCache();
			Toast.makeText(getActivity(), R.string.clear_cache_complete_toast,
					Toast.LENGTH_SHORT).show();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// 檢查哪一幾張照片被勾選
	public void countPhoto_event() {
		int checkCount = 0;
		for (int i = 0; i < formatData.size(); i++) {
			if (formatData.get(i).getBoolean("check")) {
				checkCount++;
			}
		}
		if (checkCount > 0) {
			remark_textView.setText("挑了(" + checkCount + ")張");
		} else {
			remark_textView.setText("");
		}
	}

	/**
	 * Adds no items to the menu.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}


    /**
     * Created lazily by getLocation and released in onDestroy.
     */
    private LocationManager locMan = null;
    private Network listener = null;

    @SuppressLint("MissingPermission")
    private Location getLocation() {
        Location gpsLocation = null;
        Location networkLocation = null;
        if (listener == null) listener = new Network(getActivity());
        if (locMan == null) {
            locMan = (LocationManager) getActivity().getApplicationContext()
                    .getSystemService(Context.LOCATION_SERVICE);
        }

        try {
            if (locMan.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locMan.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 0, listener);
                gpsLocation = locMan
                        .getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locMan.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                        3000, 0, listener);
                networkLocation = locMan
                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (IllegalArgumentException e) {
            // On IllegalArgumentException the network fix is discarded, but a GPS fix already read
            // is still returned.
            Log.i("error", e.toString());
            networkLocation = null;
        }
        if (gpsLocation == null && networkLocation == null) {
            return null;
        } else if (networkLocation != null) {
            // network location takes precedence over GPS
            return networkLocation;
        } else {
            return gpsLocation;
        }
    }

    /**
     * The request codes must differ so onActivityResult can route each result.
     */
    private static final int ACTION_TAKE_PHOTO_B = 1;
    private static final int ACTION_SELECT_PHOTO_FROM_GALLERY = 2;

    /**
     * Target of the latest capture or import; onResume and handleBigCameraPhoto read it.
     */
    private String mCurrentPhotoPath = null;

    /**
     * For ACTION_TAKE_PHOTO_B, creates the target file first and passes the camera a content URI
     * for it. Any other code launches the capture intent without an output file.
     */
    private void dispatchTakePictureIntent(int actionCode) {

        Intent takePictureIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);

        switch (actionCode) {
            case ACTION_TAKE_PHOTO_B:
                File f = null;
                try {
                    f = setUpPhotoFile();
                    if (f != null) {
                        // Recorded before the camera starts, so onResume and onActivityResult can
                        // find the file afterwards.
                        mCurrentPhotoPath = f.getAbsolutePath();

                        Uri imageUri = FileProvider.getUriForFile(getActivity(),
                                "tw.gov.melvaren.pro.fileprovider", f);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        takePictureIntent.putExtra("android.intent.extra.screenOrientation", 160);
                        // Let every camera app that can handle the intent write to the file
                        List<ResolveInfo> resInfoList =
                                getActivity().getPackageManager().queryIntentActivities(takePictureIntent,
                                        PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            getActivity().grantUriPermission(packageName, imageUri,
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                    }

                } catch (IOException e) {
                    // If the file cannot be created, the camera is not launched, and the path is
                    // cleared so the later steps skip it.
                    Log.i(TAG, "dispatchTakePictureIntent:" + e.toString());
                    f = null;
                    mCurrentPhotoPath = null;
                    return;
                }

                break;
            default:
                break;
        } // switch

        startActivityForResult(takePictureIntent, actionCode);
    }

    /**
     * Sets mCurrentPhotoPath as a side effect, besides returning the file.
     */
    private File setUpPhotoFile() throws IOException {

        File f = createImageFile();
        mCurrentPhotoPath = f.getAbsolutePath();
        Log.i(TAG, "mCurrentPhotoPath : " + mCurrentPhotoPath);
        return f;
    }

    /**
     * File.createTempFile adds a random part between the name prefix and ".jpg", for example IMG_
     * + stamp + _ + digits + .jpg, so two shots in the same second still get distinct names.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());
        Log.i(TAG, "timeStamp:" + timeStamp.toString());
        String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
        Log.i(TAG, "imageFileName:" + imageFileName);
        File albumF = new FilePhotoProcess(getActivity(), getActivity().getResources().getString(R.string.sanpody3_origin_album_name), 
                getActivity().getResources().getString(R.string.sanpody3_album_name)).getAlbumDir();
        Log.i(TAG, "albumF:" + albumF.toString());
        File imageF = File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, albumF);
        Log.i(TAG, "imageF:" + imageF.toString());
        return imageF;
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "圖台onActivityResult");
		Log.i(TAG, "requestCode=" + requestCode);
		Log.i(TAG, "resultCode=" + resultCode);
		switch (requestCode) {
		case ACTION_TAKE_PHOTO_B:
			// A cancelled capture removes its temp file and rebuilds the list from disk.
			if (resultCode == Activity.RESULT_CANCELED) {
				// Delete the file if action was canceled.
				PhotoProcess.delete_pic(mCurrentPhotoPath);

				Log.i(TAG, "Start try to refresh");
				formatData = mAdapter.formatNewData(mAdapter.filePhotoProcess.getSanPoDyMDPhotoTotalListWithFilter());
				Log.i(TAG, "End of try to refresh");
			} else {

				// Resizes and location-tags the new photo, then opens the camera again for another
				// shot.
				handleBigCameraPhoto();
                String Model = Build.MODEL;
                Log.i(TAG, "Model=" + Model);
                // Devices whose model name starts with this prefix only reload the list, and the
                // camera is not relaunched.
                if(Model.startsWith("ASUS")){
                    Log.i(TAG, "ASUS Start try to refresh");
                    formatData = mAdapter.formatNewData(mAdapter.filePhotoProcess.getSanPoDyMDPhotoTotalListWithFilter());
                    Log.i(TAG, "ASUS End of try to refresh");
                    return;
                }
				dispatchTakePictureIntent(ACTION_TAKE_PHOTO_B);
			}
			break;
		case ACTION_SELECT_PHOTO_FROM_GALLERY:
			if (resultCode == Activity.RESULT_CANCELED) {
				// A cancelled pick changes nothing.
				return;
			}
			Uri selectedImageUri = data.getData();
			if (selectedImageUri == null || selectedImageUri.toString().isEmpty()) return;
			try  {
				final String jpeg = ".jpg";
				String sanPoDyMDAlbumName = getActivity().getString(R.string.sanpody3_album_name);
				AlbumStorageDirFactory mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
				File albumF = mAlbumStorageDirFactory.getAlbumStorageDir(getContext(), sanPoDyMDAlbumName);
				String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
						.format(new Date());
				Log.i(TAG, "timeStamp:" + timeStamp.toString());
				StringBuilder prefix = new StringBuilder();
				prefix.append(JPEG_FILE_PREFIX).append(timeStamp).append("_");
				// The copy gets a fresh timestamped name in the album, so it carries the prefix
				// that getView labels.
				File toFile = File.createTempFile(prefix.toString(), jpeg, albumF);
				Log.i(TAG, "to " + toFile.getAbsolutePath());

				FilePhotoProcess.copy(getActivity(), selectedImageUri, toFile);

				//把最新產生圖片加入目前的檔名
				mCurrentPhotoPath = toFile.getAbsolutePath();
				// Sends the copy through the same resize and location step as a camera photo.
				handleBigCameraPhoto();

				//把目前暫存圖砍掉
				String sanPoDyMD_originAlbum = getActivity().getString(R.string.sanpody3_origin_album_name);
				File albumF_origin = mAlbumStorageDirFactory.getAlbumStorageDir(getContext(), sanPoDyMD_originAlbum);
				// After resizing, any file with the copy's name in the origin album is removed.
				File originFile = new File(albumF_origin.getAbsolutePath()+"/"+toFile.getName());

				if(originFile.exists() == true){
					originFile.delete();
				}

				//重載資料
				formatData = mAdapter.formatNewData(mAdapter.filePhotoProcess.getSanPoDyMDPhotoTotalListWithFilter());

			} catch (IOException e) {
				// An IOException in this block shows a toast, and the list is not rebuilt.
				Log.e(TAG, e.toString());
				Toast.makeText(getActivity(), "無法加入照片", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
		// switch
	}

    /**
     * Reads the path from the DATA column of the first row the content resolver returns for the
     * URI. The cursor is closed in finally, even when the lookup throws.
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


    /**
     * The same resize step as onResume's large-file branch, but it runs regardless of file size; a
     * null path only logs.
     */
    private void handleBigCameraPhoto() {
        if (mCurrentPhotoPath == null) {
            Log.i(TAG, "mCurrentPhotoPath is null");
        }
        if (mCurrentPhotoPath != null) {
            double latitude = PlaceLatLng.Kaohsiung.latitude;
            double longitude = PlaceLatLng.Kaohsiung.longitude;
            Log.i(TAG, "位置:" + latitude + "_" + longitude);

            Location location = getLocation();
            if (location != null && location.getLatitude() > 0
                    && location.getLongitude() > 0) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                Log.i(TAG, "<2>目前位置:" + latitude + "_" + longitude);
            }

            PhotoProcess.resize_pic(getActivity(), mCurrentPhotoPath, new double[]{longitude, latitude}, 
                    getActivity().getResources().getString(R.string.sanpody3_origin_album_name), 
                    getActivity().getResources().getString(R.string.sanpody3_album_name));
        }


    }

}
