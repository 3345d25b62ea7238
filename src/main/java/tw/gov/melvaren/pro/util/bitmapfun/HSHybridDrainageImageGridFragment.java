/*
 * Shows the survey photos from the album directories as a grid of checkable thumbnails. From the
 * grid the user can delete checked photos, return their paths to the calling activity, take new
 * photos with the camera or import one from the gallery. The adapter loads the photo paths once
 * into formatData, a list of Bundles that each hold a "path" and a "check" flag; the buttons, the
 * tap handlers and the photo counter all read and change that list. Each new camera or gallery
 * photo is recorded in mCurrentPhotoPath, resized with a location fix by handleBigCameraPhoto, and
 * the list is then reloaded from disk. ImageFetcher loads thumbnails asynchronously and is paused
 * during flings and while the fragment is paused.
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
import tw.gov.melvaren.pro.activity.hsinspect.HSHybridDrainageActivity;
import tw.gov.melvaren.pro.activity.map.Network;
import tw.gov.melvaren.pro.activity.map.PlaceLatLng;
import tw.gov.melvaren.pro.activity.survey.AlbumStorageDirFactory;
import tw.gov.melvaren.pro.activity.survey.FroyoAlbumDirFactory;
import tw.gov.melvaren.pro.data.sqldata.ImageLocationRecord;
import tw.gov.melvaren.pro.util.FilePhotoProcess;
import tw.gov.melvaren.pro.util.PhotoProcess;

/**
 * Fragment showing the photo grid, with check, delete, camera and gallery actions.
 * Thumbnails are loaded through ImageFetcher.
 */
public class HSHybridDrainageImageGridFragment extends Fragment implements AdapterView.OnItemClickListener {
    private static final String TAG = HSHybridDrainageImageGridFragment.class.getSimpleName();


    private static final String IMAGE_CACHE_DIR = "thumbs";
    /**
     * Pixel sizes read from dimension resources in onCreate; the first global layout divides the
     * grid width by their sum to get the column count.
     */
    private int mImageThumbSize;
    private int mImageThumbSpacing;
    private ImageAdapter mAdapter;
    private ImageFetcher mImageFetcher;

    GridView mGridView;
    Bitmap loadingBitmap;

    private TextView remark_textView;

    /**
     * Shared by the adapter and every handler: grid position N is element N, and that index is
     * stored as the view id of each checkbox and thumbnail. It is set when the adapter is built in
     * onCreate and replaced wholesale after camera or gallery results. Every replacement clears
     * all checks.
     */
    LinkedList<Bundle> formatData = null;

    private Button selectFromGalleryBtn;
    private Button selectOkBtn;
    private Button deleteBtn;//刪除勾選的照片
    private Button addPhotoBtn;
    private Button photoShotBtn;
    private TextView title_textView;

    /**
     * Must be set before the first global layout, because setUI reads it there to hide the confirm
     * button.
     */
    private boolean isIndependent = false;//true代表獨立檢視照片，這時候隱藏選取確認按鈕

    public void setIsIndependent(boolean isIndependent) {
        this.isIndependent = isIndependent;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        mImageThumbSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);

        // Building the adapter here also loads formatData from disk, so the list exists before
        // onCreateView, getView or any button handler reads it.
        mAdapter = new ImageAdapter(getActivity());

        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);

        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory

        // The fetcher starts at the thumbnail dimension; setItemHeight later resets its image size
        // to the measured column width.
        mImageFetcher = new ImageFetcher(getActivity(), mImageThumbSize); //縮圖大小
        mImageFetcher.setLoadingImage(R.drawable.empty_photo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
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
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        // This listener is used to get the final width of the GridView and then calculate the
        // number of columns and the width of each column. The column width is used to set the
        // height of each view.
        mGridView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Runs only while the column count is still 0, so the layout is measured
                        // once. Example: width 1080, thumb 200, spacing 10 gives 1080 / 210 = 5
                        // columns by integer division, and a column width of 1080 / 5 - 10 = 206.
                        if (mAdapter.getNumColumns() == 0) {
                            final int numColumns = (int) Math.floor(
                                    mGridView.getWidth() / (mImageThumbSize + mImageThumbSpacing));
                            // Zero columns occurs when the grid is still narrower than one thumb
                            // plus spacing (for example width 0 before measuring); the next layout
                            // pass then tries again.
                            if (numColumns > 0) {
                                final int columnWidth =
                                        (mGridView.getWidth() / numColumns) - mImageThumbSpacing;
                                Log.e(TAG,"columnWidth="+columnWidth);
                                mAdapter.setNumColumns(numColumns);
                                mAdapter.setItemHeight(columnWidth);
                            }
                        }
                        // Called on every global layout, not only the first, so view lookups and
                        // button listeners are refreshed each time the layout changes.
                        setUI();
                    }
                });


        return v;
    }

    /**
     * Looks up views in the hosting activity rather than in this fragment's own layout, so the
     * activity layout must contain every one of these ids before setBtnListener attaches listeners
     * to them.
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
        selectFromGalleryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked image comes back to onActivityResult under
                // ACTION_SELECT_PHOTO_FROM_GALLERY, which copies it into the album.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, ACTION_SELECT_PHOTO_FROM_GALLERY);
            }
        });

        selectOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG,"按了按鈕");

                // Collects the paths of checked items in grid order and returns them under "paths"
                // with RESULT_OK, then closes the activity; with nothing checked the list is
                // empty.
                ArrayList<String> arrayList = new ArrayList<>();

                for(int i=0;i<formatData.size();i++){
                    if(formatData.get(i).getBoolean("check") == true){
                        arrayList.add(formatData.get(i).getString("path"));
                    }
                }

                Intent mIntent = new Intent();
                Bundle mBundle = new Bundle();

                mBundle.putStringArrayList("paths",arrayList);

                mIntent.putExtras(mBundle);
                getActivity().setResult(getActivity().RESULT_OK, mIntent);
                getActivity().finish();
            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG,"按了deleteBtn按鈕");

                int checkCount = getCheckCount();

                // With nothing checked, only a reminder dialog is shown and nothing is deleted.
                if(checkCount <= 0){
                    new AlertDialog.Builder(getActivity())
                        .setTitle("提醒")
                        .setIcon(R.drawable.attention_icon)
                                .setMessage("請選擇.")
                                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                        .show();
                    return;
                }else{
                    new AlertDialog.Builder(getActivity())
                            .setTitle("刪除巡查照片")
                            .setIcon(R.drawable.error_icon)
                            .setMessage("是否要刪除")
                            .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // For each checked item: delete the image file, delete its
                                    // ImageLocationRecord row (keyed by the file name only, so
                                    // "/album/a.jpg" becomes "a.jpg"), and collect its path. Paths
                                    // are then removed from formatData and from the static list in
                                    // HSHybridDrainageActivity.
                                    ArrayList<String> rmPath = new ArrayList<>();
                                    /*
                                            0.先刪除照片檔與資料庫中的照片位置紀錄
                                            1.刪除formatData data 2.刪除AL data
                                    */

                                    ImageLocationRecord ilr = new ImageLocationRecord(getActivity(), false);
                                    for(int i=0;i< formatData.size();i++){
                                        if(formatData.get(i).getBoolean("check") == true){
                                            PhotoProcess.delete_pic(formatData.get(i).getString("path"));

                                            String photoName = formatData.get(i).getString("path");
                                            ilr.deleteData(photoName.substring(photoName.lastIndexOf('/') + 1));

                                            rmPath.add(formatData.get(i).getString("path"));
                                        }
                                    }
                                    // The record is opened before the loop and closed after it, so
                                    // all checked rows are removed through one connection.
                                    ilr.close();

                                    // Removal runs in a separate pass after the file loop, so
                                    // formatData is not shrunk while that loop is still indexing
                                    // it; entries are matched by path string equality.
                                    for(int i=0;i<rmPath.size();i++){
                                        for(int j=0;j< formatData.size();j++) {
                                            if (formatData.get(j).getString("path").equals(rmPath.get(i))) {
                                                formatData.remove(j);

                                            }
                                        }
                                    }
                                    mAdapter.notifyDataSetChanged();

                                    for(int i=0;i<rmPath.size();i++){
                                        // Keeps the activity's static path list in step with the
                                        // deleted files so that the activity no longer holds paths
                                        // to them.
                                        if(HSHybridDrainageActivity.photoPathAL !=null && HSHybridDrainageActivity.photoPathAL.size()>0) {
                                            for (int j = 0; j < HSHybridDrainageActivity.photoPathAL.size(); j++) {
                                                if (HSHybridDrainageActivity.photoPathAL.get(j).equals(rmPath.get(i))) {
                                                    HSHybridDrainageActivity.photoPathAL.remove(j);

                                                }
                                            }
                                        }
                                    }

                                    // Recounting after removal clears the remark text when no
                                    // checked photos remain.
                                    countPhoto_event();
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling keeps every check and only refreshes the counter text.
                            countPhoto_event();
                        }
                    })
                            .show();
                }
            }
        });

        addPhotoBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // This button only logs; adding photos goes through photoShotBtn or
                // selectFromGalleryBtn.
                Log.e(TAG,"按了addPhotoBtn按鈕");
            }
        });

        photoShotBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG,"按了photoShotBtn按鈕");
                dispatchTakePictureIntent(ACTION_TAKE_PHOTO_B);
            }
        });
    }

    /**
     * Same count that countPhoto_event computes; used only to decide whether the delete dialog
     * should appear.
     */
    private int getCheckCount(){
        int checkCount = 0;

        for(int i=0;i<formatData.size();i++){
            if(formatData.get(i).getBoolean("check") == true){
                checkCount++;
            }
        }

        return checkCount;
    }

    @Override
    public void onResume() {
        super.onResume();

        // On return from the camera, mCurrentPhotoPath still names the last capture target. A file
        // under 1000 bytes is treated as an empty capture and deleted, for example the 0-byte file
        // left by a cancelled shot. A file over 1,000,000 bytes has not been shrunk yet and is
        // resized again.
        if(mCurrentPhotoPath != null) {

            File photoFile = new File(mCurrentPhotoPath);
            if(photoFile.exists() && photoFile.length() < 1000 ){
                photoFile.delete();
            }
            if ((photoFile.exists() && photoFile.length() > 1000000)) {
                Log.i(TAG, "圖沒有Resize,Resize Again");

                // Falls back to the fixed PlaceLatLng.Kaohsiung coordinates when no usable fix is
                // available.
                double latitude = PlaceLatLng.Kaohsiung.latitude;// 所有正值對應於北緯，負值對應於南緯/* 緯度，0~90 */
                double longitude = PlaceLatLng.Kaohsiung.longitude;/* 經度，0~180 */

                Log.i(TAG,"位置:"+latitude+ "_"+longitude);

                Location location = getLocation();
                // A fix is used only when both latitude and longitude are strictly positive; zero
                // or negative values keep the fallback.
                if(location!=null && location.getLatitude() > 0 && location.getLongitude() > 0) {
                    latitude = location.getLatitude();// 所有正值對應於北緯，負值對應於南緯/* 緯度，0~90 */
                    longitude = location.getLongitude();/* 經度，0~180 */
                    Log.i(TAG,"<2>目前位置:"+latitude+ "_"+longitude);
                }

                //經緯度
                double src[] = new double[2];
                // resize_pic expects longitude first, then latitude.
                src[0] = longitude;
                src[1] = latitude;

                PhotoProcess.resize_pic(getActivity(), mCurrentPhotoPath, src,
                        getActivity().getResources().getString(R.string.hshd_origin_album_name),
                        getActivity().getResources().getString(R.string.hshd_album_name));
            }
        }
        // Re-enables the fetcher stopped in onPause and redraws the grid, so a formatData reloaded
        // in onActivityResult appears now.
        mImageFetcher.setExitTasksEarly(false);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unpausing first lets loader threads that are waiting wake up and see the exit flag,
        // instead of staying blocked after a fling.
        mImageFetcher.setPauseWork(false);
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the fetcher's cache; the fetcher is not reopened afterwards, so it must not be
        // used after onDestroy.
        mImageFetcher.closeCache();
        if (locMan != null && networkListener != null) locMan.removeUpdates(networkListener);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Log.e(TAG, "position=" + position);
        Log.e(TAG, "id=" + id);

        Utils.hasJellyBean();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Clears the fetcher's caches and confirms with a toast; other menu ids fall through
            // to the default handling.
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
     * Shows the number of checked photos, for example "挑了(3)張" for three, or empty text for none.
     * It needs remark_textView, which setUI assigns after the first layout.
     */
    public void countPhoto_event(){
        int imgCount=0;
        for(int i=0;i<formatData.size();i++){
            if(formatData.get(i).getBoolean("check") == true){
                imgCount++;
            }
        }
        if(imgCount > 0){
            remark_textView.setText("挑了("+imgCount+")張");
        }else{
            remark_textView.setText("");
        }
    }

    /**
     * The id is the position at which the view was first created and is never updated on reuse, so
     * it is only logged; the current position lives in the child views' ids.
     */
    public class ViewHolder{
        RelativeLayout relativeLayout;
        ImageView imageview;
        CheckBox checkbox;
        TextView textview;
        int id=0;

        public ViewHolder(int id){
            this.id = id;
        }
    }

    /**
     * The adapter that backs the GridView, one checkable thumbnail per photo in formatData.
     */
    public class ImageAdapter extends BaseAdapter {

        private LayoutInflater mInflater;


        private AbsListView.LayoutParams mImageViewLayoutParams;
        private RelativeLayout.LayoutParams relativeParams;

        /**
         * Both stay 0 until the first global layout; a column count of 0 tells onGlobalLayout that
         * measuring is still pending.
         */
        private int mItemHeight = 0;
        private int mNumColumns = 0;

        /**
         * Kept so that onActivityResult can reload the photo list through the same album settings.
         */
        FilePhotoProcess filePhotoProcess;

        /**
         * Uses getActivity() rather than the context argument, so the adapter must be built while
         * the fragment is attached. It also assigns the fragment's formatData as a side effect.
         */
        public ImageAdapter(Context context) {

            mInflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Default layout params, rebuilt in setItemHeight()
            mImageViewLayoutParams = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            relativeParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            filePhotoProcess = new FilePhotoProcess(getActivity(),
                    getActivity().getResources().getString(R.string.hshd_origin_album_name),
                    getActivity().getResources().getString(R.string.hshd_album_name));

            LinkedList<String> rawPhotos = filePhotoProcess.getHSHybridDrainagePhotoTotalListWithFilter();
            formatData = formatNewData(rawPhotos);

        }

        /**
         * Wraps each path in a Bundle marked unchecked, in list order; for example, two paths give
         * two unchecked Bundles. It does not touch formatData, so callers must assign the result
         * themselves.
         */
        public LinkedList<Bundle> formatNewData(LinkedList<String> linkedList) {

            LinkedList<Bundle> finalLinkedList = new LinkedList<>();

            for (int i = 0; i < linkedList.size(); i++) {

                Bundle bundle = new Bundle();
                bundle.putString("path", linkedList.get(i));
                bundle.putBoolean("check", false);

                finalLinkedList.add(bundle);

            }
            return finalLinkedList;
        }

        @Override
        public int getCount() {
            // Reads the fragment's current formatData, so reassigning that field takes effect on
            // the next notifyDataSetChanged without a new adapter.
            return formatData.size();
        }

        @Override
        public Object getItem(int position) {
            return formatData.get(position).getString("path");
        }

        @Override
        public long getItemId(int position) {
            // The position is the id, and hasStableIds returns true.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // The first row is type 1 and every other row is type 0; with 4 columns, positions 0
            // to 3 are type 1. Both types inflate the same layout.
            return (position < mNumColumns) ? 1 : 0;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup container) {
            // Now handle the main ImageView thumbnails

            ViewHolder holder;

            // Views are inflated only when none is recycled; recycled views reuse the holder
            // stored in their tag.
            if (convertView == null) { // if it's not recycled, instantiate and initialize
                holder = new ViewHolder(position);

                convertView = mInflater.inflate(R.layout.galleryitem, null);

                holder.relativeLayout = (RelativeLayout)convertView.findViewById(R.id.thumbImageRelativeLayout);
                holder.imageview = (ImageView)convertView.findViewById(R.id.thumbImage);
                holder.checkbox = (CheckBox)convertView.findViewById(R.id.itemCheckBox);
                holder.textview = (TextView)convertView.findViewById(R.id.dateTimeTV);

                convertView.setTag(holder);
            }else
                holder = (ViewHolder) convertView.getTag();

            Log.e(TAG, "id=" + position);
            Log.e(TAG, "holder.id=" + holder.id);


            // Rewritten on every bind, so a recycled checkbox or thumbnail always points at the
            // Bundle of the item it now shows.
            holder.checkbox.setId(position);

            // A recycled checkbox keeps the state of its previous item, so the state is always
            // restored from the Bundle.
            if(formatData.get(position).getBoolean("check") == true){
                holder.checkbox.setChecked(true);
            }else{
                holder.checkbox.setChecked(false);
            }


            String imgPath = getItem(position).toString();

            // Only the file name after the last '/' is parsed.
            imgPath = imgPath.substring(imgPath.lastIndexOf("/") + 1);

            // 檔名格式 IMG_yyyyMMdd_HHmmss_... 取出 MM/dd HH:mm
            if(imgPath.startsWith(JPEG_FILE_PREFIX)){
                // Expects names of the form IMG_yyyyMMdd_HHmmss_… as createImageFile writes them.
                // Characters 8 to 11 are MM and dd, and 13 to 16 are HH and mm, so the label reads
                // "MM/dd HH:mm". A name with the prefix needs at least 17 characters.
                String dateTime = imgPath.substring(8, 10) + "/" + imgPath.substring(10, 12)+" "+imgPath.substring(13, 15)+":"+imgPath.substring(15, 17);
                holder.textview.setText(dateTime);
            }else{
                holder.textview.setText("");
            }


            // Listeners are re-created on each bind and capture this holder, so a tap toggles the
            // Bundle at the view's current id.
            holder.checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = ((CheckBox)v).getId();
                    start_check_event(id,holder);
                }
            });
            holder.imageview.setId(position);
            holder.imageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    Log.e(TAG,"imageView點選的id="+id);
                    start_check_event(id,holder);
                }
            });


            // Applies the item height built in setItemHeight; before the first layout this is
            // MATCH_PARENT in both directions.
            holder.relativeLayout.setLayoutParams(mImageViewLayoutParams);

            // Load the image asynchronously into the ImageView
            mImageFetcher.loadImage(formatData.get(position).getString("path"), holder.imageview);

            return convertView;
        }

        /**
         * Toggles the stored flag and sets the checkbox to match. A tap on the box has already
         * flipped it, and a tap on the image has not; the explicit setChecked keeps both cases in
         * step with the Bundle. The counter is then refreshed.
         */
        public void start_check_event(int id,ViewHolder holder){
            Log.e(TAG,"CheckBox點選的id="+id);

            if(formatData.get(id).getBoolean("check") == true){
                holder.checkbox.setChecked(false);
                formatData.get(id).putBoolean("check", false);
            }else{
                holder.checkbox.setChecked(true);
                formatData.get(id).putBoolean("check", true);
            }

            countPhoto_event();
        }

        public void setItemHeight(int height) {
            // Returning early for the same height avoids rebuilding the parameters and redrawing
            // the grid on repeated layouts.
            if (height == mItemHeight) {
                return;
            }
            mItemHeight = height;
            mImageViewLayoutParams =
                    new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight);

            relativeParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, mItemHeight);

            // Thumbnails are then decoded at the column width rather than at the initial
            // dimension.
            mImageFetcher.setImageSize(height);
            notifyDataSetChanged();
        }

        public void setNumColumns(int numColumns) {
            mNumColumns = numColumns;
        }

        public int getNumColumns() {
            return mNumColumns;
        }
    }

    @SuppressLint("MissingPermission")
    private Location getLocation(){

        Location resultNetLoc,resultGpsLoc;

        resultNetLoc = resultGpsLoc = null;

        if(networkListener == null) networkListener = new Network(getActivity());



        try{
            // The manager is looked up once and reused on later calls.
            if(locMan==null) {
                locMan = (LocationManager) getActivity().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            }

            if(locMan.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                locMan.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 0, networkListener);
                resultGpsLoc = locMan.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if(locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locMan.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, 0, networkListener);
                resultNetLoc = locMan.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

        }catch(IllegalArgumentException e){
            Log.i("error", e.toString());
        }

        // 網路定位優先，其次GPS
        Location location = null;
        if(resultGpsLoc == null && resultNetLoc == null){
            location = null;

        }else if(resultNetLoc != null){
            location = resultNetLoc;
        }else{
            location = resultGpsLoc;
        }

        return location;
    }

    /**
     * Created lazily by getLocation from the application context.
     */
    private LocationManager locMan = null;
    private Network networkListener = null;

    //照相
    private static final int ACTION_TAKE_PHOTO_B = 1;

    //相簿選取
    private static final int ACTION_SELECT_PHOTO_FROM_GALLERY = 2;

    /**
     * Besides naming new files, getView uses this prefix to decide whether a name carries a date
     * and time to show.
     */
    private static final String JPEG_FILE_PREFIX = "IMG_";
    private static final String JPEG_FILE_SUFFIX = ".jpg";
    /**
     * Links the camera launch, onResume, onActivityResult and handleBigCameraPhoto: it names the
     * file currently being captured or imported, and stays null until the first capture.
     */
    private String mCurrentPhotoPath = null;

    /**
     * Creates the target file, exposes it through FileProvider as EXTRA_OUTPUT, and grants read
     * and write access to every app that can handle the capture intent. If file creation fails,
     * the intent is not started.
     */
    private void dispatchTakePictureIntent(int actionCode) {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        switch(actionCode) {
            case ACTION_TAKE_PHOTO_B:
                File f = null;

                try {
                    f = setUpPhotoFile();

                    if(f != null){
                        // 檔案轉換成Uri實體
                        mCurrentPhotoPath = f.getAbsolutePath();
                        Uri fileUri = FileProvider.getUriForFile(this.getActivity(), "tw.gov.melvaren.pro.fileprovider", f);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                        takePictureIntent.putExtra("android.intent.extra.screenOrientation", 160);
                        //将拥有可执行该intent的应用程序都授权
                        List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            getActivity().grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                    }
                }catch(IOException ex){
                    Log.i(TAG,"dispatchTakePictureIntent:"+ex.toString());
                    // Clearing the path makes onResume and handleBigCameraPhoto skip a file that
                    // was never created.
                    mCurrentPhotoPath = null;
                    return;
                }

                break;

            default:
                break;
        }

        startActivityForResult(takePictureIntent, actionCode);
    }

    /**
     * Records the path before returning, so that it is already set when the camera result arrives.
     */
    private File setUpPhotoFile() throws IOException {

        File f = createImageFile();
        mCurrentPhotoPath = f.getAbsolutePath();
        Log.i(TAG,"mCurrentPhotoPath : "+mCurrentPhotoPath);

        return f;
    }

    /**
     * Names are "IMG_" plus a yyyyMMdd_HHmmss timestamp plus "_". createTempFile then adds a
     * unique part and ".jpg", which is the layout getView parses. The file is created in the album
     * directory that FilePhotoProcess reports.
     */
    private File createImageFile() throws IOException {

        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        Log.i(TAG,"timeStamp:"+timeStamp.toString());
        String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
        Log.i(TAG,"imageFileName:"+imageFileName);

        FilePhotoProcess fpp = new FilePhotoProcess(getActivity(),
                getActivity().getResources().getString(R.string.hshd_origin_album_name),
                getActivity().getResources().getString(R.string.hshd_album_name));
        File albumF = fpp.getAlbumDir();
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

        switch(requestCode) {
            case ACTION_TAKE_PHOTO_B: {
                // When cancelled, the empty target file is deleted and the list is reloaded, which
                // clears all checks.
                if(resultCode == Activity.RESULT_CANCELED){

                    PhotoProcess.delete_pic(mCurrentPhotoPath);
                    Log.i(TAG,"Start try to refresh");
                    formatData = mAdapter.formatNewData(mAdapter.filePhotoProcess.getHSHybridDrainagePhotoTotalListWithFilter());
                    Log.i(TAG,"End of try to refresh");

                }else{
                    // On success the photo is resized with a location fix. On models whose name
                    // has the prefix tested here, the list is only reloaded; on all others the
                    // camera is launched again.
                    handleBigCameraPhoto();
                    Log.i(TAG,"Model="+Build.MODEL);
                    if(Build.MODEL.startsWith("ASUS")){

                        Log.i(TAG,"ASUS Start try to refresh");
                        formatData = mAdapter.formatNewData(mAdapter.filePhotoProcess.getHSHybridDrainagePhotoTotalListWithFilter());
                        Log.i(TAG,"ASUS End of try to refresh");
                        return;
                    }

                    // 連續拍照
                    dispatchTakePictureIntent(ACTION_TAKE_PHOTO_B);
                }

                break;
            }

            case ACTION_SELECT_PHOTO_FROM_GALLERY :{

                // Cancelled picks and an empty or missing Uri leave the list unchanged.
                if (resultCode == Activity.RESULT_CANCELED){
                    break;
                } else {

                    Uri newUri = data.getData();
                    if((newUri == null) || (newUri.toString().isEmpty())){
                        break;
                    }
                    try {

                        String albumDir = getActivity().getString(R.string.hshd_album_name);

                        AlbumStorageDirFactory albumStorageDirFactory = new FroyoAlbumDirFactory();

                        File albumF = albumStorageDirFactory.getAlbumStorageDir(this.getContext(), albumDir);

                        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                        Log.i(TAG,"timeStamp:"+timeStamp.toString());
                        String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
                        // The picked image is copied into the album under a camera-style name, so
                        // getView can show its date and time and the resize step handles it like a
                        // captured photo.
                        File imageF = File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, albumF);

                        Log.i(TAG,"to "+imageF.getAbsolutePath());

                        FilePhotoProcess.copy(this.getActivity(), newUri, imageF);

                        mCurrentPhotoPath = imageF.getAbsolutePath();
                        handleBigCameraPhoto();

                        // 刪除原始相簿中的同名檔
                        albumDir = getActivity().getString(R.string.hshd_origin_album_name);

                        albumF = albumStorageDirFactory.getAlbumStorageDir(this.getContext(), albumDir);

                        // Built from imageF's name, so only a file with exactly that name in the
                        // origin album is removed.
                        albumF = new File(albumF.getAbsolutePath() + "/" + imageF.getName());
                        if(albumF.exists()){
                            albumF.delete();
                        }

                        // Reloading picks up the imported file and clears every check.
                        formatData = mAdapter.formatNewData(mAdapter.filePhotoProcess.getHSHybridDrainagePhotoTotalListWithFilter());


                    } catch (IOException e) {
                        // On an IOException the list is not reloaded.
                        Log.e(TAG,e.toString());
                        Toast.makeText(getActivity(), "無法加入照片", Toast.LENGTH_SHORT).show();
                    }
                }


                break;
            }
        }
    }

    /**
     * Reads the DATA column of the first row that the resolver returns for the Uri; the cursor is
     * closed in the finally block even when the read throws.
     */
    public String getRealPathFromURI(Context context, Uri uri) {
        Cursor cursor =null;
        try {

            String[] proj = { MediaStore.Images.Media.DATA };
                cursor = context.getContentResolver().query(uri, proj, /** selection */null, /** selection Args */null,
                        /** sortOrder */null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();

            String temp = cursor.getString(column_index);

            return temp;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Uses the same location rules as onResume, but resizes whenever a path is set, whatever the
     * file size. The location pair is passed to resize_pic longitude first.
     */
    private void handleBigCameraPhoto() {

        if (mCurrentPhotoPath == null){
            Log.i(TAG, "mCurrentPhotoPath is null");
        }


        if (mCurrentPhotoPath != null) {

            double latitude = PlaceLatLng.Kaohsiung.latitude;// 所有正值對應於北緯，負值對應於南緯/* 緯度，0~90 */
            double longitude = PlaceLatLng.Kaohsiung.longitude;/* 經度，0~180 */

            Log.i(TAG,"位置:"+latitude+ "_"+longitude);

            Location location = getLocation();
            if(location!=null && location.getLatitude() > 0 && location.getLongitude() > 0) {
                latitude = location.getLatitude();// 所有正值對應於北緯，負值對應於南緯/* 緯度，0~90 */
                longitude = location.getLongitude();/* 經度，0~180 */
                Log.i(TAG,"<2>目前位置:"+latitude+ "_"+longitude);
            }

            double src[] = new double[2];
            src[0] = longitude;
            src[1] = latitude;

            PhotoProcess.resize_pic(getActivity(), mCurrentPhotoPath, src,
                    getActivity().getResources().getString(R.string.hshd_origin_album_name),
                    getActivity().getResources().getString(R.string.hshd_album_name));
        }
    }

}
