/*
 * Shows the inspection photos of one album in a grid where the user can tick photos, delete the
 * ticked ones, take new photos with the camera or copy one in from the gallery, and when it is not
 * in independent mode, return the ticked paths to the calling activity. The shared list formatData
 * holds one Bundle per photo, with a "path" string and a "check" flag. The adapter builds it,
 * getView draws it, the check handlers flip it, and the delete, return and counting code reads it.
 * A camera or gallery result saves a file, resizes it with the phone's position, then rebuilds
 * formatData from disk. The grid itself is redrawn in onResume, which runs after onActivityResult.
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
import tw.gov.melvaren.pro.activity.hsinspect.HSWaterGateActivity;
import tw.gov.melvaren.pro.activity.map.Network;
import tw.gov.melvaren.pro.activity.map.PlaceLatLng;
import tw.gov.melvaren.pro.activity.survey.AlbumStorageDirFactory;
import tw.gov.melvaren.pro.activity.survey.FroyoAlbumDirFactory;
import tw.gov.melvaren.pro.data.sqldata.ImageLocationRecord;
import tw.gov.melvaren.pro.util.FilePhotoProcess;
import tw.gov.melvaren.pro.util.PhotoProcess;

/**
 * 顯示巡查照片的格狀清單，可多選、刪除、拍照或從圖庫加入照片
 */
public class HSImageGridFragment extends Fragment implements AdapterView.OnItemClickListener {
    private static final String TAG = "HSImageGridFragment";
    private static final String IMAGE_CACHE_DIR = "thumbs";
    private static final int ACTION_TAKE_PHOTO_B = 1;
    private static final int ACTION_SELECT_PHOTO_FROM_GALLERY = 2;
    private static final String JPEG_FILE_PREFIX = "IMG_";
    private static final String JPEG_FILE_SUFFIX = ".jpg";

    private int mImageThumbSize;
    private int mImageThumbSpacing;
    private ImageAdapter mAdapter;
    private ImageFetcher mImageFetcher;
    GridView mGridView;
    private Button selectOkBtn,selectFromGalleryBtn,deleteBtn,addPhotoBtn,photoShotBtn;
    private TextView remark_textView;
    private TextView title_textView;
    /**
     * One Bundle per photo with keys "path" and "check". It is replaced, never merged, whenever
     * the album is reread from disk, and the adapter reads this outer field directly, so a new
     * list takes effect at the next notifyDataSetChanged.
     */
    LinkedList<Bundle> formatData = null;
    Bitmap loadingBitmap;
    /**
     * When true, setUI hides the return button. It must be set before the first layout pass runs
     * setUI.
     */
    private boolean isIndependent = false;
    /**
     * Absolute path of the file that the newest camera shot or gallery copy was written to.
     * dispatchTakePictureIntent sets it before the camera starts, and onResume and
     * onActivityResult read it after the camera returns. It keeps its last value, so onResume
     * checks the same file again on every later resume.
     */
    private String mCurrentPhotoPath = null;
    /**
     * Created on first use in getLocation and then reused.
     */
    private LocationManager locMan = null;
    private Network network = null;

    public void setIsIndependent(boolean yes){
        isIndependent = yes;
    }

    /**
     * Reads the thumbnail size and spacing in pixels. It builds the adapter here, before any view
     * exists, so formatData is already filled when onCreateView attaches the adapter. The fetcher
     * is sized to the nominal thumbnail until setItemHeight gives it the measured column width.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        mImageThumbSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
        mAdapter = new ImageAdapter(getActivity());
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory
        // The ImageFetcher takes care of loading images into our ImageView children asynchronously
        mImageFetcher = new ImageFetcher(getActivity(), mImageThumbSize);
        mImageFetcher.setLoadingImage(R.drawable.empty_photo);
    }

    /**
     * Inflates the grid and links it to the adapter and the item-click and scroll listeners.
     * Column layout and all button setup wait for the first global layout, when the real grid
     * width is known.
     */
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
                // 当拉动引scroll处于非flings模式下，允许获取item的图片
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    mImageFetcher.setPauseWork(true);
                } else {
                    mImageFetcher.setPauseWork(false);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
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
                    // Columns are worked out only once, while the adapter still reports 0.
                    // Example: width 1080, thumbnail 200, spacing 10 gives 1080 / 210 = 5 columns
                    // by integer division, so the floor has no further effect, and the column
                    // width is 1080 / 5 − 10 = 206.
                    if (mAdapter.getNumColumns() == 0) {
                        final int numColumns = (int) Math.floor(mGridView.getWidth() / (mImageThumbSize + mImageThumbSpacing));
                        // A grid narrower than one thumbnail plus spacing gives 0 columns, and the
                        // layout is left unchanged.
                        if (numColumns > 0) {
                            final int columnWidth = (mGridView.getWidth() / numColumns) - mImageThumbSpacing;

                            Log.e(TAG, "columnWidth="+columnWidth);

                            mAdapter.setNumColumns(numColumns);
                            mAdapter.setItemHeight(columnWidth);
                        }
                    }
                    // Runs on every layout pass, not only the first, so the buttons are looked up
                    // again and their listeners are set again each time.
                    setUI();
                }
            });

            return v;
    }

    /**
     * Looks up the title, remark and five buttons in the host activity's layout, not in this
     * fragment's view, so the activity must contain these ids. It then attaches all the button
     * listeners. countPhoto_event writes to remark_textView, so it only works after this has run
     * once.
     */
    public void setUI() {
        title_textView = (TextView) getActivity().findViewById(R.id.title);
        remark_textView = (TextView) getActivity().findViewById(R.id.remark);

        selectFromGalleryBtn = (Button) getActivity().findViewById(R.id.selectFromGalleryBtn);
        selectOkBtn = (Button) getActivity().findViewById(R.id.selectOkBtn);
        deleteBtn = (Button) getActivity().findViewById(R.id.deleteBtn);
        addPhotoBtn = (Button) getActivity().findViewById(R.id.addPhotoBtn);
        photoShotBtn = (Button) getActivity().findViewById(R.id.photoShotBtn);

        setBtnListener();

        // 單純建檔或檢視時不需要回傳選取的資料
        if (isIndependent) {
            selectOkBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Wires the five buttons. The gallery button and the camera button start activities whose
     * results come back through onActivityResult with request codes 2 and 1. The return button and
     * the delete button act on the ticked entries of formatData.
     */
    public void setBtnListener() {
        selectFromGalleryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent selectImageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(selectImageIntent, ACTION_SELECT_PHOTO_FROM_GALLERY);
            }
        });
        selectOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(TAG,"按了按鈕");

                final ArrayList<String> getPhotoPathAL = new ArrayList<String>();
                // Collects the paths in list order, skipping unticked entries. With none ticked,
                // an empty "paths" list is still returned with RESULT_OK.
                for (int i = 0; i < formatData.size(); i++) {
                    if (formatData.get(i).getBoolean("check")) {
                        getPhotoPathAL.add(formatData.get(i).getString("path"));
                    }
                }
                Intent data = new Intent();
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("paths", getPhotoPathAL);
                data.putExtras(bundle);
                getActivity().setResult(getActivity().RESULT_OK, data);
                getActivity().finish();
            }
        });
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG,"按了deleteBtn按鈕");
                // Nothing is ticked, so only a notice is shown and nothing is deleted.
                if(getCheckCount() <=0){
                    new AlertDialog.Builder(getActivity())
                        .setTitle("提醒")
                        .setIcon(R.drawable.attention_icon)
                        .setMessage("請選擇.")
                        .setPositiveButton("確定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                }else {
                    new AlertDialog.Builder(getActivity())
                        .setTitle("刪除巡查照片")
                        .setIcon(R.drawable.error_icon)
                        .setMessage("是否要刪除")
                        .setPositiveButton("確定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 準備移除的對象
                                    ArrayList<String> needCancelPhotoIdAL = new ArrayList<String>();
                                    // 取得SQL資料庫操作用的物件
                                    ImageLocationRecord ilr = new ImageLocationRecord(getActivity(), false);
                                    // For each ticked photo: removes the image file, deletes the
                                    // database row keyed by the bare file name, and remembers the
                                    // full path for the list cleanup below.
                                    for (int i = 0; i < formatData.size(); i++) {
                                        if (formatData.get(i).getBoolean("check")) {
                                            // 刪除照片圖檔
                                            PhotoProcess.delete_pic(formatData.get(i).getString("path"));
                                            // 刪除SQL中的紀錄
                                            final String sourcePath = formatData.get(i).getString("path");
                                            // The database key is the text after the last '/', for
                                            // example "/x/y/IMG_a.jpg" becomes "IMG_a.jpg".
                                            ilr.deleteData(sourcePath.substring(sourcePath.lastIndexOf('/') + 1));
                                            needCancelPhotoIdAL.add(formatData.get(i).getString("path"));
                                        }
                                    }
                                    // The record helper is closed only after every ticked row is
                                    // handled in one pass.
                                    ilr.close();
                                    // 從formatData移除已刪除的照片
                                    for (int i = 0; i < needCancelPhotoIdAL.size(); i++) {
                                        // Removes entries by matching path strings, not positions,
                                        // because positions shift as items are removed.
                                        for (int j = 0; j < formatData.size(); j++) {
                                            if (formatData.get(j).getString("path").equals(needCancelPhotoIdAL.get(i))) {
                                                formatData.remove(j);
                                            }
                                        }
                                    }
                                    // 先處理畫面上的表格
                                    mAdapter.notifyDataSetChanged();
                                    // 移除HSWaterGateActivity中的路徑紀錄
                                    for (int i = 0; i < needCancelPhotoIdAL.size(); i++) {
                                        // HSWaterGateActivity.photoPathAL is a static list shared
                                        // with that activity. Deleted paths are also removed from
                                        // it, so the activity does not keep pointing at files that
                                        // are gone.
                                        if (HSWaterGateActivity.photoPathAL != null && HSWaterGateActivity.photoPathAL.size() > 0) {
                                            for (int j = 0; j < HSWaterGateActivity.photoPathAL.size(); j++) {
                                                if (HSWaterGateActivity.photoPathAL.get(j).equals(needCancelPhotoIdAL.get(i))) {
                                                    HSWaterGateActivity.photoPathAL.remove(j);
                                                }
                                            }
                                        }
                                    }
                                    // Recounts after the deletion, so the remark shows the ticked
                                    // photos that remain, or goes blank.
                                    countPhoto_event();
                                }
                            }).setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                countPhoto_event();
                            }
                        }).show();
                }
            }
        });
        addPhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
     * Counts the entries whose "check" flag is true. It is used only to decide whether the delete
     * dialog can go ahead.
     */
    private int getCheckCount() {
        int count = 0;
        for (int i = 0; i < formatData.size(); i++) {
            if (formatData.get(i).getBoolean("check")) {
                count = count + 1;
            }
        }
        return count;
    }

    /**
     * Runs after the camera or gallery returns. It checks the file from the last capture: anything
     * under 1000 bytes counts as a failed shot and is deleted. Anything over 1000000 bytes is
     * taken as not yet resized and goes through resize_pic again with the current position.
     * Finally it lets the fetcher run again and redraws the grid, which also shows any list that
     * onActivityResult rebuilt.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(mCurrentPhotoPath != null){
            File photoFile=new File(mCurrentPhotoPath);
            if(photoFile.exists() && photoFile.length() < 1000){
                // 檔案過小視為拍攝失敗，砍除照片
                photoFile.delete();
            }

            if(photoFile.exists() && photoFile.length() > 1000000){
                Log.i(TAG,"圖沒有Resize,Resize Again");

                // These default coordinates are kept unless a location fix with a positive
                // latitude and a positive longitude is found.
                double latitude = PlaceLatLng.Kaohsiung.latitude, longitude = PlaceLatLng.Kaohsiung.longitude;
                Log.i(TAG, "位置:" + latitude + "_" + longitude);

                // 嘗試取得手機目前位置
                Location location = getLocation();
                if (location != null && location.getLatitude() > 0 && location.getLongitude() > 0 ){
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    Log.i(TAG, "<2>目前位置:" + latitude + "_" + longitude);
                }

                // The coordinates are passed as {longitude, latitude}, in that order.
                PhotoProcess.resize_pic(getActivity(), mCurrentPhotoPath,new double[]{longitude, latitude},
                    getActivity().getResources().getString(R.string.hswg_origin_album_name),getActivity().getResources().getString(R.string.hswg_album_name)
                );
            }
        }

        mImageFetcher.setExitTasksEarly(false);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Stops background loading while the fragment is hidden and writes the image cache out.
     * Pausing is switched off first so that paused work can see the exit flag and finish.
     */
    @Override
    public void onPause() {
        super.onPause();
        mImageFetcher.setPauseWork(false);
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }

    /**
     * Closes the fetcher's cache for good; onResume does not reopen it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mImageFetcher.closeCache();
        if (locMan != null && network != null) locMan.removeUpdates(network);

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Log.e(TAG,"position="+position);
        Log.e(TAG,"id="+id);

        if (Utils.hasJellyBean()) {
        }
    }

    /**
     * Handles only the clear_cache item: it empties the fetcher's cache and shows a confirmation
     * toast. Every other item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.clear_cache:
                mImageFetcher.clearCache();
                Toast.makeText(
                    getActivity(), R.string.clear_cache_complete_toast, Toast.LENGTH_SHORT).show();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adapter over the outer formatData. Each cell shows a thumbnail, a tick box and a "MM/dd
     * HH:mm" label taken from the file name. Cell height follows the column width set by
     * setItemHeight, which keeps the thumbnails square.
     */
    public class ImageAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private int mItemHeight = 0;
        private int mNumColumns = 0;
        private AbsListView.LayoutParams mImageViewLayoutParams;
        private RelativeLayout.LayoutParams relativeParams;
        FilePhotoProcess fpp = null;

        /**
         * Reads the photo list of the two album folders named by the string resources and stores
         * it as the outer formatData. The adapter therefore always has data before the grid asks
         * for it.
         */
        public ImageAdapter(Context context) {
            mInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mImageViewLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT);
            relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

            // Find files
            fpp = new FilePhotoProcess(
                getActivity(),
                getActivity().getResources().getString(R.string.hswg_origin_album_name), // Album dir
                getActivity().getResources().getString(R.string.hswg_album_name) // Other album dir

            );

            formatData = formatNewData(fpp.getHSWaterGatePhotoTotalListWithFilter());
        }

        /**
         * Wraps each path in a Bundle with "check" set to false. The returned list keeps the order
         * of the input, so every rebuild clears all ticks.
         */
        public LinkedList<Bundle> formatNewData(LinkedList<String> files) {
            LinkedList<Bundle> ll = new LinkedList<Bundle>();
            for (int i = 0; i < files.size(); i++) {
                Bundle pathAndCheck = new Bundle();
                pathAndCheck.putString("path", files.get(i));
                pathAndCheck.putBoolean("check", false);
                ll.add(pathAndCheck);
            }
            return ll;
        }

        /**
         * The count comes from the outer field, so replacing formatData changes what the grid
         * shows without a new adapter.
         */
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
            return position ;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * The first row, meaning positions below mNumColumns, uses view type 1 and all others use
         * type 0. Recycled views are therefore never swapped between the first row and the rest.
         * Before columns are known, mNumColumns is 0 and every position is type 0.
         */
        @Override
        public int getItemViewType(int position) {
            return (position < mNumColumns) ? 1 : 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Reuses a recycled cell through the ViewHolder stored in its tag, or inflates a new one.
         * It then sets the tick state from formatData, fills the date label, attaches the tick
         * handlers and asks the fetcher to load the thumbnail.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            ViewHolder holder = null;
            View view = null;

            // 建立一个新项目
            if (convertView == null) {
                 holder = new ViewHolder(position);
                 view = mInflater.inflate(R.layout.galleryitem, null);
                 holder.relativeLayout = (RelativeLayout) view.findViewById(R.id.thumbImageRelativeLayout);
                 holder.imageview = (ImageView) view.findViewById(R.id.thumbImage);
                 holder.checkbox = (CheckBox) view.findViewById(R.id.itemCheckBox);
                 holder.textview = ((TextView)view.findViewById(R.id.dateTimeTV));
                 view.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
                view = convertView;
            }
            Log.e(TAG,"id="+position);
            Log.e(TAG,"holder.id="+holder.id);

            // The view ids of the tick box and the image are overwritten with the list position on
            // every bind. The click handlers read the id back as the index into formatData, so a
            // recycled cell always acts on the row it shows now.
            holder.checkbox.setId(position);
            holder.checkbox.setChecked(formatData.get(position).getBoolean("check"));

            // 由檔名IMG_yyyyMMdd_HHmmss取出日期時間顯示
            String path = getItem(position).toString();
            String filename = path.substring(path.lastIndexOf("/") + 1);
            // Assumes names of the form IMG_yyyyMMdd_HHmmss: characters 8–9 are the month, 10–11
            // the day, 13–14 the hour and 15–16 the minute. Together they give "MM/dd HH:mm".
            // Files without the prefix get an empty label.
            if(filename.startsWith(JPEG_FILE_PREFIX)){
                String dateTime = filename.substring(8, 10) + "/" + filename.substring(10, 12) + " " + filename.substring(13, 15) + ":" + filename.substring(15, 17);
                holder.textview.setText(dateTime);
            }else{
                holder.textview.setText("");
            }

            final ViewHolder tempHolder = holder;

            // 設定勾勾
            holder.checkbox.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     int what_id = ((CheckBox) v).getId();// 得到selected CheckBox's id
                     start_check_event(what_id,tempHolder);
                 }
             });
            holder.imageview.setId(position);
            holder.imageview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int id = view.getId();
					Log.e(TAG,"imageView點選的id="+id);
					start_check_event(id,tempHolder);
				}
			});

            int lp_now_height = holder.imageview.getLayoutParams().height;

            // After setItemHeight these params carry the measured column width as their height,
            // which makes each cell square. Before that they fill the parent.
            holder.relativeLayout.setLayoutParams(mImageViewLayoutParams);

            mImageFetcher.loadImage(formatData.get(position).getString("path"), holder.imageview );

            return view;
        }

        /**
         * Flips the "check" flag at pos in formatData and mirrors it on the tick box, so tapping
         * either the image or the box toggles the same entry. It then updates the count in the
         * remark.
         */
        public void start_check_event(int pos,ViewHolder viewHeld) {
            Log.e(TAG,"CheckBox點選的id="+pos);
            if(formatData.get(pos).getBoolean("check")){
                viewHeld.checkbox.setChecked(false);
                formatData.get(pos).putBoolean("check",false);
            } else {
                viewHeld.checkbox.setChecked(true);
                formatData.get(pos).putBoolean("check",true);
            }
            countPhoto_event();
        }

        /**
         * Does nothing if the height is unchanged, which avoids a full redraw on every layout
         * pass. Otherwise it rebuilds the cell params with the new height, tells the fetcher the
         * new image size and redraws the grid.
         */
        public void setItemHeight(int height) {
            if (height == mItemHeight) {
                return;
            }
            mItemHeight = height;
            mImageViewLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mItemHeight);
            relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, mItemHeight);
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

    /**
     * Holds a cell's child views so a recycled cell skips the findViewById lookups. id is the
     * position at creation only and is not updated when the cell is reused.
     */
    public class ViewHolder{
        int id = 0;
        ImageView imageview;
        TextView textview;
        CheckBox checkbox;
        RelativeLayout relativeLayout;

        public ViewHolder(int id){
            this.id = id;
        }
    }

    /**
     * Counts the ticked entries and shows the count in the remark. At zero the remark is cleared.
     */
    public void countPhoto_event() {
        int count = 0;
        for (int i = 0; i < formatData.size(); i++) {
            if (formatData.get(i).getBoolean("check")) {
                count = count + 1;
            }
        }
        if (count > 0) {
            remark_textView.setText("挑了(" + count + ")張");
        } else {
            remark_textView.setText("");
        }
    }

    /**
     * Registers network as the listener for GPS and network updates every 3000 ms with 0 m
     * distance on each enabled provider, then reads each provider's last known fix. When both
     * exist, the network fix wins. It returns null when neither provider has a fix. Only
     * IllegalArgumentException is caught; any fix already read before that point is still used.
     */
    @SuppressLint("MissingPermission")
    private Location getLocation(){
        //建立定位管理物件，參數為內容物 Activity或Context
        if(network == null) network = new Network(getActivity());
        if(locMan==null){
            locMan = (LocationManager) getActivity().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }
        Location gps_location = null;
        Location net_location = null;

        //在開始叫用取得位置資訊時都需要做例外處理。防止沒有被允許使用GPS的狀態
        try {
            if (locMan.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locMan.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 0, network);
                gps_location = locMan.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locMan.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, 0, network);
                net_location = locMan.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch(IllegalArgumentException e) {
            Log.i("error", e.toString());
        }

        // 網路定位優先，否則使用GPS定位
        if ( (gps_location!=null) || (net_location !=null) ) {
            Location location = gps_location;
            if (net_location != null) {location = net_location; }
            return location;
        }else{
            // 無法定位座標
            return null;
        }
    }

    /**
     * For the camera code it creates the target file first, records its path, passes a
     * FileProvider content URI as EXTRA_OUTPUT and grants read and write rights on that URI to
     * every app that can handle the capture intent. When file creation fails, the path is cleared
     * and the capture intent is not started.
     */
    private void dispatchTakePictureIntent(int actionCode) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        switch(actionCode) {
            case ACTION_TAKE_PHOTO_B:
                File f = null;
                try {
                    // 設置動態文件
                    f = setUpPhotoFile();
                    if (null != f) {
                        mCurrentPhotoPath = f.getAbsolutePath();
                        Uri imageUri = FileProvider.getUriForFile(getActivity(), "tw.gov.melvaren.pro.fileprovider", f);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        takePictureIntent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, 160);

                        // 授權相機APP寫入此檔案
                        List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            getActivity().grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                    }
                } catch (IOException e) {
                    Log.i(TAG,"dispatchTakePictureIntent:" + e.toString());
                    mCurrentPhotoPath = null;
                    return;
                }
                break;
            default:
                break;
        }
        // 呼叫相机
        startActivityForResult(takePictureIntent, actionCode);
    }

    /**
     * Creates the file and stores its absolute path in mCurrentPhotoPath before returning it.
     */
    private File setUpPhotoFile() throws IOException {
        File f = createImageFile();
        mCurrentPhotoPath = f.getAbsolutePath();
        Log.i(TAG,"mCurrentPhotoPath : " + mCurrentPhotoPath);
        return f;
    }

    /**
     * Names the file "IMG_" + yyyyMMdd_HHmmss + "_" and lets createTempFile insert a unique number
     * before ".jpg", so two shots in the same second still get different files. The folder is the
     * album directory given by FilePhotoProcess for the two album names.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp =
        new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        Log.i(TAG,"timeStamp:" + timeStamp.toString());
        String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
        Log.i(TAG,"imageFileName:" + imageFileName);
        File albumF = new FilePhotoProcess(
            getActivity(),
            getActivity().getResources().getString(R.string.hswg_origin_album_name),getActivity().getResources().getString(R.string.hswg_album_name)
        ).getAlbumDir();
        Log.i(TAG,"albumF:" + albumF.toString());
        File imageF = File.createTempFile(imageFileName,JPEG_FILE_SUFFIX,albumF);
        Log.i(TAG,"imageF:"+imageF.toString());

        return imageF;
    }

    /**
     * Each branch that changes the album rebuilds formatData from disk. The grid shows it when
     * onResume calls notifyDataSetChanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "圖台onActivityResult");
        Log.i(TAG, "requestCode=" + requestCode);
        Log.i(TAG, "resultCode=" + resultCode);
        switch(requestCode) {
            case ACTION_TAKE_PHOTO_B: {
                // The camera was cancelled, so the empty file made in advance is deleted and the
                // list is reread.
                if (resultCode == Activity.RESULT_CANCELED) {
                    // 沒照到相片，刪除預先建立的檔案
                    PhotoProcess.delete_pic(mCurrentPhotoPath);

                    // 要把formatData清空重寫
                    Log.i(TAG, "Start try to refresh");
                    formatData = mAdapter.formatNewData(mAdapter.fpp.getHSWaterGatePhotoTotalListWithFilter());
                    Log.i(TAG, "End of try to refresh");
                    break;
                } else {
                    // A good shot is resized with the current position. On most devices the camera
                    // then opens again at once, so the user keeps shooting until cancelling, which
                    // rebuilds the list. Devices whose model string starts with the checked prefix
                    // only reread the list.
                    handleBigCameraPhoto();
                    // ASUS機型只更新清單，其他機型繼續拍下一張
                    Log.i(TAG,"Model="+Build.MODEL);
                    if (Build.MODEL.startsWith("ASUS")) {
                        Log.i(TAG,"ASUS Start try to refresh");
                        formatData =  mAdapter.formatNewData(mAdapter.fpp.getHSWaterGatePhotoTotalListWithFilter());
                        Log.i(TAG,"ASUS End of try to refresh");
                    }else{
                        dispatchTakePictureIntent(ACTION_TAKE_PHOTO_B);
                    }
                    break;
                }
            }
            case ACTION_SELECT_PHOTO_FROM_GALLERY:
            {
                if(resultCode == Activity.RESULT_CANCELED){

                }else{
                    // The picked image is copied into a new IMG_ file in the album folder and then
                    // resized through the same path as a camera shot. A file with the same name in
                    // the origin album folder is then deleted, and the list is reread.
                    Uri selectedGallery = data.getData();
                    if(selectedGallery != null && !selectedGallery.toString().isEmpty()){
                        // 先複製一份選取的圖到相簿資料夾
                        try{
                            String albumName = getActivity().getString(R.string.hswg_album_name);
                            AlbumStorageDirFactory albumStorageDirFactory = new FroyoAlbumDirFactory();
                            File albumF = albumStorageDirFactory.getAlbumStorageDir(getContext(), albumName);

                            String second_timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                            Log.i(TAG,"timeStamp:" + second_timeStamp.toString());
                            String second_imageFileName = JPEG_FILE_PREFIX + second_timeStamp + "_";

                            File second_imageF = File.createTempFile(second_imageFileName,JPEG_FILE_SUFFIX,albumF);
                            Log.i(TAG,"to " + second_imageF.getAbsolutePath());

                            FilePhotoProcess.copy(getActivity(),selectedGallery,second_imageF);
                            mCurrentPhotoPath= second_imageF.getAbsolutePath();

                            handleBigCameraPhoto();

                            // 底下把原始相簿中的同名檔刪除
                            String originAlbumName = getActivity().getString(R.string.hswg_origin_album_name);
                            File originAlbumF = albumStorageDirFactory.getAlbumStorageDir(getContext(), originAlbumName);
                            File resetF = new File(originAlbumF.getAbsolutePath()+"/"+second_imageF.getName());
                            if(resetF.exists()){
                                resetF.delete();
                            }

                            // 重設清單
                            formatData = mAdapter.formatNewData(mAdapter.fpp.getHSWaterGatePhotoTotalListWithFilter());
                            break;
                        }catch (IOException e) {
                            Log.e(TAG,e.toString());
                            Toast.makeText(getActivity(), "無法加入照片", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
            default:
                break;
        }
    }

    /**
     * Queries the content URI for its MediaStore DATA column and returns the value from the first
     * row. The cursor is closed in all cases, including when the query or the column lookup
     * throws.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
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
     * Resizes the file at mCurrentPhotoPath with the phone's position, and does nothing when the
     * path is null. As in onResume, a location fix replaces the default coordinates only when its
     * latitude and longitude are both above zero. The coordinates go to resize_pic as {longitude,
     * latitude}.
     */
    private void handleBigCameraPhoto() {
        if (mCurrentPhotoPath == null) {
            Log.i(TAG,"mCurrentPhotoPath is null");
        }
        if (mCurrentPhotoPath != null) {
            double latitude = PlaceLatLng.Kaohsiung.latitude, longitude = PlaceLatLng.Kaohsiung.longitude;
            Log.i(TAG, "位置:" + latitude + "_" + longitude);

            // 嘗試取得手機目前位置
            Location location2 = getLocation();
            if (location2 != null && location2.getLatitude() >0  && location2.getLongitude() > 0 ){
                latitude = location2.getLatitude();
                longitude = location2.getLongitude();
                Log.i(TAG, "<2>目前位置:" + latitude + "_" + longitude);
            }

            PhotoProcess.resize_pic(getActivity(), mCurrentPhotoPath,new double[]{longitude, latitude},
                getActivity().getResources().getString(R.string.hswg_origin_album_name),getActivity().getResources().getString(R.string.hswg_album_name)
            );
        }
    }

    /**
     * The passed menu is left unchanged, so this fragment adds no items of its own to it.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }
}
