/*
 * Shows the album's photos in a grid of square cells, where tapping a cell's image or its checkbox
 * toggles a selection flag. Checked photos can be deleted or, unless the fragment is independent,
 * sent back to the calling activity as a list of paths. New photos come from the camera, which
 * writes into a file exposed through a FileProvider, or from the gallery, whose picture is copied
 * into the album. Both routes then resize the photo with coordinates from getLocation. The
 * adapter, the buttons and the counter all share the formatData list of path/check bundles, and
 * mCurrentPhotoPath carries the pending photo file between launching the camera, onActivityResult
 * and onResume.
 */
package tw.gov.melvaren.pro.util.bitmapfun;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
import tw.gov.melvaren.pro.activity.hsinspect.HSFloodFacilitiesActivity;
import tw.gov.melvaren.pro.activity.map.Network;
import tw.gov.melvaren.pro.activity.map.PlaceLatLng;
import tw.gov.melvaren.pro.activity.survey.AlbumStorageDirFactory;
import tw.gov.melvaren.pro.activity.survey.FroyoAlbumDirFactory;
import tw.gov.melvaren.pro.data.sqldata.ImageLocationRecord;
import tw.gov.melvaren.pro.util.FilePhotoProcess;
import tw.gov.melvaren.pro.util.PhotoProcess;

/**
 * Grid of flood facility photos that can be checked, deleted, or added from the
 * camera or the gallery.
 */
public class HSFloodfacilitiesFragment extends Fragment implements AdapterView.OnItemClickListener {
    private static final String TAG = "HSFloodfacilitiesFragment";
    private static final String IMAGE_CACHE_DIR = "thumbs";

    private int mImageThumbSize;
    private int mImageThumbSpacing;
    private ImageAdapter mAdapter;
    private ImageFetcher mImageFetcher;

    private static final String JPEG_FILE_PREFIX = "IMG_";
    private static final String JPEG_FILE_SUFFIX = ".jpg";
    /**
     * When true, setUI hides the OK button, so the grid only lets the user view, add and delete
     * photos and cannot return a selection.
     */
    private boolean isIndependent = false;
    /**
     * Absolute path of the file most recently handed to the camera or copied from the gallery;
     * onResume, handleBigCameraPhoto and the cancel branch of onActivityResult all act on it.
     */
    private String mCurrentPhotoPath = null;
    private static final int ACTION_TAKE_PHOTO_B = 1;
    GridView mGridView;

    private static final int ACTION_SELECT_PHOTO_FROM_GALLERY = 2;
    Bitmap loadingBitmap;
    //取得定位服務
    private LocationManager locMan = null;
    /**
     * Created lazily by getLocation together with locMan; onDestroy unregisters it only when both
     * exist.
     */
    private Network listener = null;
    /**
     * One Bundle per photo, holding its file path under "path" and its selection flag under
     * "check". The ImageAdapter constructor fills it, and the adapter, getCheckCount,
     * countPhoto_event and the button handlers all read it by position.
     */
    LinkedList<Bundle> formatData = null;
    /**
     * Must be called before the grid's first layout pass, because setUI reads the flag from the
     * global layout listener.
     */
    public void setIsIndependent(boolean isIndependent) {
        this.isIndependent = isIndependent;
    }

    private TextView title_textView;
    private TextView remark_textView;
    private Button selectFromGalleryBtn, selectOkBtn,photoShotBtn;
    private Button deleteBtn;
    private Button addPhotoBtn;

    /**
     * Empty constructor as per the Fragment documentation
     */
    public HSFloodfacilitiesFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        mImageThumbSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
        // Building the adapter also loads the photo list into formatData, so formatData is
        // non-null from onCreate onward.
        mAdapter = new ImageAdapter(getActivity());
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(0.25f);
        // The ImageFetcher takes care of loading images into our ImageView children asynchronously
        mImageFetcher = new ImageFetcher(getActivity(), mImageThumbSize);
        // The placeholder drawable is shown in each cell until its thumbnail finishes loading.
        mImageFetcher.setLoadingImage(R.drawable.empty_photo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.image_grid_fragment, container, false);
        mGridView = (GridView) v.findViewById(R.id.gridView);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Pause fetcher to ensure smoother scrolling when flinging
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    mImageFetcher.setPauseWork(true);
                } else {
                    mImageFetcher.setPauseWork(false);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {}
        });
        // This listener is used to get the final width of the GridView and then calculate the
        // number of columns and the width of each column. The column width is used to set the height
        // of each view so we get square thumbnails.
        mGridView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Runs the column calculation only once; after setNumColumns stores a
                        // positive value, later layout passes skip it.
                        if (mAdapter.getNumColumns() == 0) {
                            // The integer division happens before Math.floor. For example, with a
                            // width of 1080, a thumb size of 100 and a spacing of 8, this gives
                            // 1080 / 108 = 10 columns, and each column is 1080 / 10 - 8 = 100
                            // pixels wide, which also becomes the cell height.
                            final int numColumns = (int) Math.floor(mGridView.getWidth() /
                                    (mImageThumbSize + mImageThumbSpacing));
                            if (numColumns > 0) {
                                final int columnWidth = (mGridView.getWidth() / numColumns) -
                                        mImageThumbSpacing;
                                Log.e(TAG,"columnWidth="+columnWidth);
                                mAdapter.setNumColumns(numColumns);
                                mAdapter.setItemHeight(columnWidth);
                            }
                        }
                        // Called on every layout pass, not just the first, so the buttons are
                        // looked up and their listeners attached again each time.
                        setUI();
                    }
                });
        return v;
    }
    /**
     * Looks up the views in the host activity's layout rather than in this fragment's view, so
     * that layout must contain every one of these ids, or setBtnListener fails on a null button.
     */
    public void setUI(){
        title_textView = (TextView)getActivity().findViewById(R.id.title);
        remark_textView = (TextView)getActivity().findViewById(R.id.remark);

        selectFromGalleryBtn = (Button)getActivity().findViewById(R.id.selectFromGalleryBtn);
        selectOkBtn = (Button)getActivity().findViewById(R.id.selectOkBtn);
        deleteBtn = (Button)getActivity().findViewById(R.id.deleteBtn);
        addPhotoBtn = (Button)getActivity().findViewById(R.id.addPhotoBtn);
        photoShotBtn = (Button)getActivity().findViewById(R.id.photoShotBtn);
        setBtnListener();
        if(isIndependent){
            selectOkBtn.setVisibility(View.GONE);
        }
    }
    public void setBtnListener(){
        //從圖庫挑選照片
        selectFromGalleryBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The picked image comes back in onActivityResult under
                // ACTION_SELECT_PHOTO_FROM_GALLERY, where it is copied into the album.
                Intent picture3Intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(picture3Intent, ACTION_SELECT_PHOTO_FROM_GALLERY);
            }
        });

        //選好照片
        selectOkBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.e(TAG,"按了按鈕");
                ArrayList<String> selectPathAL = new ArrayList<String>();
                // Collects the paths of all checked bundles in list order. If nothing is checked,
                // an empty list is returned.
                for(int i=0;i<formatData.size();i++){
                    if (formatData.get(i).getBoolean("check")==true) {
                        selectPathAL.add(formatData.get(i).getString("path"));
                    }
                }
                Intent data = new Intent();
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("paths", selectPathAL);
                data.putExtras(bundle);
                // The caller receives the selection as a string ArrayList under the extra key
                // "paths", and the host activity closes.
                getActivity().setResult(getActivity().RESULT_OK, data);
                getActivity().finish();
            }
        });

        //刪除勾選項目
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Log.e(TAG,"按了deleteBtn按鈕");
                // The confirmation dialog is shown only when at least one photo is checked;
                // otherwise a reminder dialog is shown.
                int deleteCount = getCheckCount();
                if(deleteCount>0){
                    new AlertDialog.Builder(getActivity())
                            .setTitle("刪除巡查照片")
                            .setIcon(R.drawable.error_icon)
                            .setMessage("是否要刪除")
                            .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    ArrayList<String> deletePic = new ArrayList<String>();
                                    ImageLocationRecord imgLocationRec = new ImageLocationRecord(getActivity(),false);
                                    for(int i=0;i<formatData.size();i++) {
                                        if (formatData.get(i).getBoolean("check")==true) {
                                            // For each checked photo, this removes the image file
                                            // and its location record, which is keyed by the bare
                                            // file name, and remembers the full path for the list
                                            // cleanup below.
                                            PhotoProcess.delete_pic(formatData.get(i).getString("path"));
                                            String picName = formatData.get(i).getString("path");
                                            // Keeps only the text after the last slash. For
                                            // example, "/album/IMG_x.jpg" becomes "IMG_x.jpg".
                                            imgLocationRec.deleteData(picName.substring(picName.lastIndexOf('/') + 1));
                                            deletePic.add(formatData.get(i).getString("path"));
                                        }
                                    }
                                    imgLocationRec.close();
                                    // Removes the deleted paths from formatData by comparing path
                                    // strings, so the grid no longer shows them after
                                    // notifyDataSetChanged.
                                    for(int i=0;i<deletePic.size();i++) {
                                        for(int j=0;j<formatData.size();j++){
                                            if(formatData.get(j).getString("path").equals(deletePic.get(i))){
                                                formatData.remove(j);
                                            }
                                        }
                                    }
                                    //重整圖片名稱
                                    mAdapter.notifyDataSetChanged();

                                    // Also drops the deleted paths from the activity's static
                                    // photoPathAL, so the activity does not keep paths whose files
                                    // no longer exist.
                                    for(int i=0;i<deletePic.size();i++) {
                                        if(HSFloodFacilitiesActivity.photoPathAL!=null) {
                                            if (HSFloodFacilitiesActivity.photoPathAL.size() > 0) {
                                                for (int j = 0; j < HSFloodFacilitiesActivity.photoPathAL.size(); j++) {
                                                    if (HSFloodFacilitiesActivity.photoPathAL.get(j).equals(deletePic.get(i))) {
                                                        HSFloodFacilitiesActivity.photoPathAL.remove(j);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Refreshes the "picked (n)" remark so it matches the checks
                                    // that remain.
                                    countPhoto_event();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which){
                                    // The checks are left unchanged on cancel; only the counter
                                    // text is refreshed.
                                    countPhoto_event();
                                }
                            })
                            .show();
                }else{
                    new AlertDialog.Builder(getActivity())
                            .setTitle("提醒")
                            .setIcon(R.drawable.attention_icon)
                            .setMessage("請選擇.")
                            .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                }
            }
        });

        //新增照片按鈕
        addPhotoBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.e(TAG,"按了addPhotoBtn按鈕");
            }
        });

        //拍照按鈕
        photoShotBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i(TAG,"按了photoShotBtn按鈕");
                dispatchTakePictureIntent(ACTION_TAKE_PHOTO_B);
            }
        });
    }

    /**
     * Counts the bundles whose "check" flag is true; the delete button uses the result to decide
     * which dialog to show.
     */
    private int getCheckCount(){
        int deleteCount=0;
        for(int i=0;i<formatData.size();i++) {
            if (formatData.get(i).getBoolean("check")==true) {
                deleteCount++;
            }
        }
        return deleteCount;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs after the camera or gallery returns and the fragment becomes visible again. A
        // pending photo file smaller than 1000 bytes is deleted, and one larger than 1000000 bytes
        // is resized again.
        if(mCurrentPhotoPath!=null) {
            File file = new File(mCurrentPhotoPath);
            if(file.exists()&&file.length()<1000){
                file.delete();
            }
            if (file.exists()&&file.length() > 1000000) {
                Log.i(TAG, "圖沒有Resize,Resize Again");
                double[] latlng = new double[2];
                double lat = PlaceLatLng.Kaohsiung.latitude;
                double lng = PlaceLatLng.Kaohsiung.longitude;
                Log.i(TAG, "位置:" + lat + "_" + lng);
                Location location = getLocation();
                // Falls back to the fixed PlaceLatLng.Kaohsiung coordinates unless a fix exists
                // with both a latitude and a longitude greater than zero.
                if (location != null && location.getLatitude() > 0 && location.getLongitude() > 0) {
                    lat = location.getLatitude();
                    lng = location.getLongitude();
                    Log.i(TAG, "<2>目前位置:" + lat + "_" + lng);
                }
                // resize_pic receives the coordinates as longitude first, then latitude.
                latlng[0] = lng;
                latlng[1] = lat;
                PhotoProcess.resize_pic(getActivity(),
                        mCurrentPhotoPath, latlng,
                        getActivity().getResources().getString(R.string.hsff_origin_album_name),
                        getActivity().getResources().getString(R.string.hsff_album_name));
            }
        }
        // Undoes the early-exit flag that onPause set, so thumbnail loading resumes, and the
        // refresh picks up any list that onActivityResult rebuilt.
        mImageFetcher.setExitTasksEarly(false);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears any scroll pause and flags running fetch tasks to stop early, then flushes the
        // cache while the fragment is off screen.
        mImageFetcher.setPauseWork(false);
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mImageFetcher.closeCache();
        // Stops the location updates that getLocation registered. Without this, the listener would
        // keep receiving fixes after the fragment is gone.
        if (locMan != null && listener != null) locMan.removeUpdates(listener);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Log.e(TAG,"position="+position);
        Log.e(TAG,"id="+id);
        Utils.hasJellyBean();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Only the clear_cache item is handled here; it clears the image cache and confirms with a
        // toast, and any other item goes to the superclass.
        switch(item.getItemId()){
            case R.id.clear_cache:
                mImageFetcher.clearCache();
                Toast.makeText(
                        getActivity(), R.string.clear_cache_complete_toast,Toast.LENGTH_SHORT).show();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows "picked (n)" in the remark view when n is greater than zero and clears the text
     * otherwise. For example, with two checked bundles the text reads 挑了(2)張.
     */
    public void countPhoto_event(){
        int checkCount = 0;
        for(int i=0;i<formatData.size();i++) {
            if (formatData.get(i).getBoolean("check")==true) {
                checkCount++;
            }
        }
        if(checkCount>0){
            remark_textView.setText("挑了("+checkCount+")張");
        }else{
            remark_textView.setText("");
        }
    }

    /**
     * Caches one cell's child views in the cell's tag. The id records the position at which the
     * cell was first inflated and is only logged.
     */
    public class ViewHolder {
        RelativeLayout relativeLayout;
        ImageView imageview;
        TextView textview;
        CheckBox checkbox;
        int id=0;
        public ViewHolder(int id) {
            this.id=id;
        }
    }
    /**
     * The adapter that backs the GridView, holding each photo path with its checked state.
     */
    public class ImageAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private int mItemHeight = 0;
        private int mNumColumns = 0;
        FilePhotoProcess filePhotoProcess=null;
        private RelativeLayout.LayoutParams relativeParams;
        private AbsListView.LayoutParams mImageViewLayoutParams;
        public ImageAdapter(Context context) {
            super();
            mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mImageViewLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            relativeParams=new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            filePhotoProcess = new FilePhotoProcess(getActivity(),
                    getActivity().getResources().getString(R.string.hsff_origin_album_name),
                    getActivity().getResources().getString(R.string.hsff_album_name));
            // Wraps the filtered album list so that every photo starts unchecked; onActivityResult
            // later replaces formatData through this same method.
            formatData = formatNewData(filePhotoProcess.getHSFloodfacilitiesPhotoTotalListWithFilter());
        }
        //將原始資料重新格式化
        public LinkedList<Bundle> formatNewData(LinkedList<String> oriData){
            LinkedList<Bundle> newData = new LinkedList<Bundle>();
            for(int i=0;i<oriData.size();i++){
                Bundle data = new Bundle();
                data.putString("path",oriData.get(i));
                data.putBoolean("check",false);
                newData.add(data);
            }
            return newData;
        }
        @Override
        public int getCount() {
                // Reads the fragment's formatData field each time, so assigning a new list to that
                // field changes what the grid shows on the next refresh.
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
        public int getViewTypeCount() { // 获得多少个视图类型
            return 2;
        }
        /**
         * 這個方法是判定什麼時候該重新生產一個View
         */
        @Override
        public int getItemViewType(int position) {
            // Items in the first row (position less than the column count) get type 1 and all
            // others type 0, so first-row cells are only recycled among themselves. This matches
            // the two types declared above.
            return position < getNumColumns() ? 1 : 0;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            ViewHolder holder = null;
            View view =null;
            // Inflates and tags a new cell only when there is no recycled view; otherwise the
            // holder is read back from the recycled view's tag.
            if (convertView==null) {
                holder = new ViewHolder(position);
                view = mInflater.inflate(R.layout.galleryitem, null);   //調用View galleryitem
                holder.relativeLayout = (RelativeLayout)view.findViewById(R.id.thumbImageRelativeLayout);
                holder.imageview = (ImageView) view.findViewById(R.id.thumbImage);
                holder.checkbox =(CheckBox)view.findViewById(R.id.itemCheckBox);
                holder.textview=(TextView)view.findViewById(R.id.dateTimeTV);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();   //重復使用的還是之前的view
                view = convertView;
            }
            Log.e(TAG,"id="+position);
            Log.e(TAG,"holder.id="+holder.id);
            final ViewHolder finalHolder = holder;
            //勾選
            holder.checkbox.setId(position);   //holder 是宣告產生 ViewHolder  convertView是之前的
            // Restores the checkbox from the bundle, since a recycled cell may still show another
            // photo's state.
            holder.checkbox.setChecked(formatData.get(position).getBoolean("check"));
            String path = getItem(position).toString();
            String picName = path.substring(path.lastIndexOf("/") + 1);
            // The name is parsed by fixed offsets from the "IMG_yyyyMMdd_HHmmss_" pattern that
            // createImageFile and the gallery copy produce. Characters 8–9 are the month, 10–11
            // the day, 13–14 the hour and 15–16 the minute, which gives "MM/dd HH:mm".
            if (picName.startsWith("IMG_")) {
                String datetime = picName.substring(8, 10) + "/" + picName.substring(10, 12) + " " + picName.substring(13, 15) + ":" + picName.substring(15, 17);
                finalHolder.textview.setText(datetime);
            } else {
                finalHolder.textview.setText("");
            }
            // Tapping either the checkbox or the image goes through start_check_event, so both
            // targets toggle the same flag.
            holder.checkbox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int checkbox_id = ((CheckBox) v).getId();
                    start_check_event(checkbox_id, finalHolder);

                }
            });
            holder.imageview.setId(position);
            holder.imageview.setOnClickListener(new View.OnClickListener() {
                @SuppressWarnings("unchecked")
                public void onClick(View v) {
                    int id = v.getId();
                    Log.e(TAG, "imageView點選的id="+id);

                    start_check_event(id, finalHolder);
                }
            });

            // Set cell height to match width
            holder.relativeLayout.setLayoutParams(mImageViewLayoutParams);
            // Loads the thumbnail asynchronously into the holder's image view, at the size set by
            // setItemHeight.
            mImageFetcher.loadImage(formatData.get(position).getString("path"), holder.imageview);

            return view;
        }
        /**
         * Flips the bundle's "check" flag at the given position, mirrors it onto the holder's
         * checkbox, and then updates the counter.
         */
        public void start_check_event(int id,ViewHolder holder){
            Log.e(TAG,"CheckBox點選的id="+id);
            if (formatData.get(id).getBoolean("check")==true){
                holder.checkbox.setChecked(false);
                formatData.get(id).putBoolean("check",false);
            }else{
                holder.checkbox.setChecked(true);
                formatData.get(id).putBoolean("check",true);
            }
            countPhoto_event();
        }
        /**
         * Sets the item height. Useful for when we know the column width so the height can be set
         * to match.
         *
         * @param height
         */
        public void setItemHeight(int height) {
            // Returns early when the height is unchanged. This matters because the global layout
            // listener calls setUI on every pass, and the height must not trigger a refresh each
            // time.
            if (height == mItemHeight) {
                return;
            }
            mItemHeight = height;
            mImageViewLayoutParams =
                    new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            mItemHeight);
            relativeParams=new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,mItemHeight);
            // Sizes the fetched thumbnails to the cell height, then redraws the grid with the new
            // layout params.
            mImageFetcher.setImageSize(height);
            notifyDataSetChanged();
        }

        /**
         * The column count is also used by getItemViewType to mark the first row.
         */
        public void setNumColumns(int numColumns) {
            mNumColumns = numColumns;
        }

        public int getNumColumns() {
            return mNumColumns;
        }
    }


    /**
     * Prepares the image capture intent and calls startActivityForResult().
     */
    private void dispatchTakePictureIntent(int actionCode) {
        // The capture intent carries a content URI rather than a file path, so the camera app
        // writes straight into the album file.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        switch(actionCode) {
            case ACTION_TAKE_PHOTO_B:
                try {
                    File f = setUpPhotoFile();
                    if (f!=null) {
                        // The path is recorded before the camera starts, so onResume and
                        // onActivityResult know which file to check, resize or delete.
                        mCurrentPhotoPath = f.getAbsolutePath();
                        // The URI authority string is the one the FileProvider must be registered
                        // under, or getUriForFile fails.
                        Uri fileUri = FileProvider.getUriForFile(getActivity(), "tw.gov.melvaren.pro.fileprovider",
                                new File(f.getPath()));
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                        takePictureIntent.putExtra("android.intent.extra.screenOrientation",160);
                        // Every activity that can handle the intent is granted read and write
                        // access to the URI, because the user may pick any of them.
                        List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            getActivity().grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                    }
                    } catch (IOException e) {
                        Log.i(TAG,"dispatchTakePictureIntent:"+e.toString());
                        // If the file cannot be created, the camera is not launched and the
                        // pending path is cleared.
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
     * createImageFile already returns a file, so the path assignment here repeats the one in
     * dispatchTakePictureIntent.
     */
    private File setUpPhotoFile() throws IOException {
        File f = createImageFile();
        mCurrentPhotoPath = f.getAbsolutePath();
        Log.i(TAG,"mCurrentPhotoPath : " + mCurrentPhotoPath);
        return f;
    }
    private File createImageFile() throws IOException {
        // The timestamp gives names such as "IMG_yyyyMMdd_HHmmss_", and createTempFile appends a
        // unique number and ".jpg". This keeps photos taken in the same second from colliding and
        // matches the offsets used in getView.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        Log.i(TAG,"timeStamp:"+timeStamp.toString());
        String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
        Log.i(TAG,"imageFileName:"+imageFileName);
        FilePhotoProcess pp = new FilePhotoProcess(
                getActivity(),
                getActivity().getResources().getString(R.string.hsff_origin_album_name),
                getActivity().getResources().getString(R.string.hsff_album_name));
        File albumF = pp.getAlbumDir();
        Log.i(TAG,"albumF:"+albumF.toString());
        File imageF = File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, albumF);
        Log.i(TAG,"imageF:"+imageF.toString());
        return imageF;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG,"圖台onActivityResult");
        Log.i(TAG,"requestCode="+requestCode);
        Log.i(TAG,"resultCode="+resultCode);
        AlbumStorageDirFactory mAlbumStorageDirFactory =null;
        switch(requestCode) {
            case ACTION_TAKE_PHOTO_B: {
                //相機Activity傳回
                if (resultCode == getActivity().RESULT_CANCELED){
                    PhotoProcess.delete_pic(mCurrentPhotoPath);
                    Log.i(TAG,"Start try to refresh");
                    // The grid itself is redrawn by notifyDataSetChanged in onResume, which
                    // Android calls after onActivityResult.
                    formatData = mAdapter.formatNewData(mAdapter.filePhotoProcess.getHSFloodfacilitiesPhotoTotalListWithFilter());
                    Log.i(TAG,"End of try to refresh");

                } else {
                    // A successful shot is resized right away with the current coordinates.
                    handleBigCameraPhoto();
                    Log.i(TAG,"Model="+ Build.MODEL);
                    // For models whose name starts with this prefix, only the list is rebuilt.
                    // Every other model immediately starts the camera again for another shot, and
                    // this repeats until the user cancels.
                    if(Build.MODEL.startsWith("ASUS")){
                        Log.i(TAG,"ASUS Start try to refresh");
                        formatData = mAdapter.formatNewData(mAdapter.filePhotoProcess.getHSFloodfacilitiesPhotoTotalListWithFilter());
                        Log.i(TAG,"ASUS End of try to refresh");
                    }else {
                        dispatchTakePictureIntent(ACTION_TAKE_PHOTO_B);
                    }
                }

                break;

            }

            case ACTION_SELECT_PHOTO_FROM_GALLERY:
                // On cancel, nothing changes. A successful pick is expected to carry the image's
                // content URI in the intent data.
                if (resultCode == getActivity().RESULT_CANCELED){return;};
                Uri imgUri = data.getData();
                if(imgUri!=null) {
                    if (!imgUri.toString().isEmpty()) {
                        try {
                            // Copy the picked image into the album
                            String IMG_ALBUM_NAME = getActivity().getString(R.string.hsff_album_name);
                            mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
                            File albumF = mAlbumStorageDirFactory.getAlbumStorageDir(this.getContext(),IMG_ALBUM_NAME);
                            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                            Log.i(TAG,"timeStamp:"+timeStamp.toString());
                            String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
                            // The copy gets the same "IMG_" timestamp name as a camera photo, so
                            // getView shows its time in the same way.
                            File to = File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, albumF);
                            Log.i(TAG,"to "+to.getAbsolutePath());

                            // Copies the content behind the picked URI into the new album file,
                            // then treats that file as the pending photo so it is resized like a
                            // camera shot.
                            FilePhotoProcess.copy(getActivity(), imgUri, to);

                            mCurrentPhotoPath = to.getAbsolutePath();
                            handleBigCameraPhoto();

                            // Remove the same file from ORG_ALBUM_NAME
                            String ORG_ALBUM_NAME = getActivity().getString(R.string.hsff_origin_album_name);
                            File albumF2 = mAlbumStorageDirFactory.getAlbumStorageDir(this.getContext(),ORG_ALBUM_NAME);
                            File file = new File(albumF2.getAbsolutePath() + "/" + to.getName());
                            if (file.exists()) {
                                file.delete();
                            }

                            // Rebuilds the list only after the resize and the cleanup in the
                            // origin album, so the grid shows the final files; all checks start
                            // false again.
                            formatData = mAdapter.formatNewData(mAdapter.filePhotoProcess.getHSFloodfacilitiesPhotoTotalListWithFilter());

                        } catch (IOException e) {
                            Log.e(TAG,e.toString());
                            Toast.makeText(getActivity(), "無法加入照片", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;

        }
    }

    /**
     * Reads the MediaStore DATA column from the first row that the URI resolves to. The finally
     * block closes the cursor whether the read succeeds or throws.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
            int column_index= cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    /**
     * Resizes the pending photo and stamps it with coordinates. It does nothing but log when no
     * photo path is pending.
     */
    private void handleBigCameraPhoto() {
        if(mCurrentPhotoPath==null){
            Log.i(TAG,"mCurrentPhotoPath is null");
        }
        if (mCurrentPhotoPath != null) {
            double[] latlng = new double[2];
            double lat = PlaceLatLng.Kaohsiung.latitude;
            double lng = PlaceLatLng.Kaohsiung.longitude;
            Log.i(TAG, "位置:" + lat + "_" + lng);

            Location location = getLocation();
            // The device fix replaces the default coordinates only when both its latitude and its
            // longitude are greater than zero.
            if(location!=null){
                if(location.getLatitude()>0&&location.getLongitude()>0) {
                    lat = location.getLatitude();
                    lng = location.getLongitude();
                    Log.i(TAG, "<2>目前位置:" + lat + "_" + lng);
                }
            }
            // The array order is longitude then latitude, the same as in onResume.
            latlng[0] = lng;
            latlng[1] = lat;
            PhotoProcess.resize_pic(getActivity(),
                    mCurrentPhotoPath, latlng,
                    getActivity().getResources().getString(R.string.hsff_origin_album_name),
                    getActivity().getResources().getString(R.string.hsff_album_name));

        }

    }

    /**
     * 取得定位資訊
     * @return Location
     */
    @SuppressLint("MissingPermission")
    private Location getLocation(){
        // GPS定位
        if (listener == null) listener = new Network(getActivity());
        // The manager and listener are created on first use and kept in fields, so onDestroy can
        // unregister the listener later.
        if (locMan == null)
            locMan = (LocationManager) getActivity().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        Location loc_gps = null;
        Location loc_nw = null;
        try{
            // Each enabled provider is asked for updates every 3000 ms with no minimum distance,
            // and its last known fix is read immediately. A disabled provider leaves its fix null.
            if (locMan.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // 如果GPS或網路定位開啟，註冊LocationListener物件偵聽最新資訊
                locMan.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 0, listener);
                loc_gps = locMan.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            // 網路定位
            if (locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                // 如果GPS或網路定位開啟，註冊LocationListener物件偵聽最新資訊
                locMan.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, 0, listener);
                loc_nw = locMan.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        }catch (java.lang.IllegalArgumentException e){
            Log.i("error",e.toString());
        }
        // Returns null when neither provider has a last known fix, and the callers then keep the
        // default coordinates.
        if(loc_gps==null&&loc_nw==null){
            return null;
        }else{
            // The network fix is returned whenever it exists, even if a GPS fix is also present.
            if(loc_nw!=null){
                return loc_nw;
            }else{
                return loc_gps;
            }
        }
    }

}
