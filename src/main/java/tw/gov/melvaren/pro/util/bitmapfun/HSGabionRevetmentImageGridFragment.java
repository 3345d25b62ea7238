/*
 * Shows the photos from the gabion revetment album folders in a grid of square thumbnails and lets
 * the user tick photos, delete the ticked ones, return their paths to the host activity, take new
 * photos with the camera or copy one in from the gallery. The fragment-level formatData list is
 * the shared state: each Bundle holds a "path" and a "check" flag, ImageAdapter builds and draws
 * it, the grid items flip its flags, and the buttons, counter and result handlers read or rebuild
 * it. The buttons and labels are looked up in the host activity by setUI on every layout pass, so
 * that activity's layout must contain them. A camera shot starts in dispatchTakePictureIntent,
 * which reserves a file and keeps its path in mCurrentPhotoPath; onActivityResult and onResume
 * then resize or discard that file, tagging it with the location from getLocation or a fixed
 * default.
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
import tw.gov.melvaren.pro.activity.hsinspect.HSGabionRevetmentActivity;
import tw.gov.melvaren.pro.activity.map.Network;
import tw.gov.melvaren.pro.activity.map.PlaceLatLng;
import tw.gov.melvaren.pro.activity.survey.AlbumStorageDirFactory;
import tw.gov.melvaren.pro.activity.survey.FroyoAlbumDirFactory;
import tw.gov.melvaren.pro.data.sqldata.ImageLocationRecord;
import tw.gov.melvaren.pro.util.FilePhotoProcess;
import tw.gov.melvaren.pro.util.PhotoProcess;

/**
 * Fragment that shows the gabion revetment photos in a grid and lets the user pick, delete or take photos.
 */
public class HSGabionRevetmentImageGridFragment extends Fragment implements
        AdapterView.OnItemClickListener {

    private static final String TAG = HSGabionRevetmentImageGridFragment.class.getSimpleName();

    /**
     * Subdirectory name given to the thumbnail cache parameters built in onCreate.
     */
    private static final String IMAGE_CACHE_DIR = "thumbs";

    /**
     * Target thumbnail edge and gap in pixels, read from dimension resources; onGlobalLayout
     * divides the grid width by their sum to get the column count.
     */
    private int mImageThumbSize;
    private int mImageThumbSpacing;
    private ImageAdapter mAdapter;
    private ImageFetcher mImageFetcher;

    Bitmap loadingBitmap;

    //為了顯示標題
    private Button selectFromGalleryBtn, selectOkBtn, deleteBtn, addPhotoBtn;
    private TextView title_textView, remark_textView;

    //為了點選
    LinkedList<Bundle> formatData = null;

    //為true時隱藏確定按鈕
    private boolean isIndependent = false;

    /**
     * Must be called before the first layout pass, because setUI reads the flag there to hide the
     * OK button.
     */
    public void setIsIndependent(boolean isIndependent) {
        this.isIndependent = isIndependent;
    }

    GridView mGridView;

    /**
     * Absolute path of the photo file most recently reserved for the camera or copied from the
     * gallery; onActivityResult, onResume and handleBigCameraPhoto all act on it, and it stays
     * null until the first shot or copy.
     */
    private String mCurrentPhotoPath = null;
    private Button photoShotBtn;

    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to tell a
     * camera result from a gallery pick.
     */
    private static final int ACTION_TAKE_PHOTO_B = 1;
    private static final int ACTION_SELECT_PHOTO_FROM_GALLERY = 2;

    /**
     * Prefix and suffix for new photo files; getView shows a date label only for names that start
     * with "IMG_".
     */
    private static final String JPEG_FILE_PREFIX = "IMG_";
    private static final String JPEG_FILE_SUFFIX = ".jpg";


    /**
     * Empty constructor as per the Fragment documentation
     */
    public HSGabionRevetmentImageGridFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the fragment take part in the options menu so onOptionsItemSelected can receive the
        // clear_cache item.
        setHasOptionsMenu(true);

        mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        mImageThumbSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);

        // Building the adapter here also loads the photo list into formatData, so formatData is
        // non-null before any view or button uses it.
        mAdapter = new ImageAdapter(getActivity());

        ImageCache.ImageCacheParams cacheParams =
                new ImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);

        // Set memory cache to 25% of app memory
        cacheParams.setMemCacheSizePercent(0.25f);

        // The ImageFetcher takes care of loading images into our ImageView children asynchronously
        mImageFetcher = new ImageFetcher(getActivity(), mImageThumbSize);
        // Placeholder drawable shown in each cell while its image loads in the background.
        mImageFetcher.setLoadingImage(R.drawable.empty_photo);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
                        // The column count is computed once; after the adapter holds a non-zero
                        // count, later layout passes skip straight to setUI.
                        if (mAdapter.getNumColumns() == 0) {
                            // Both operands are ints, so the division already truncates and floor
                            // changes nothing; e.g. a width of 1080 with a thumb size of 200 and
                            // spacing of 10 gives 1080 / 210 = 5 columns.
                            final int numColumns = (int) Math.floor(
                                    mGridView.getWidth() / (mImageThumbSize + mImageThumbSpacing));
                            // Guards against a grid whose width is still 0 or narrower than one
                            // cell, which would give zero columns and a division by zero on the
                            // next line.
                            if (numColumns > 0) {
                                // Continuing the example, 1080 / 5 - 10 = 206 pixels, which
                                // becomes both the column width and the item height, so the cells
                                // come out square.
                                final int columnWidth =
                                        (mGridView.getWidth() / numColumns) - mImageThumbSpacing;
                                Log.e(TAG, "columnWidth=" + columnWidth);
                                mAdapter.setNumColumns(numColumns);
                                mAdapter.setItemHeight(columnWidth);
                            }
                        }
                        // Runs on every global layout, so the button views are looked up and their
                        // listeners set again each time the layout changes.
                        setUI();
                    }
                });

        return v;
    }

    public void setUI() {
        // These ids are searched in the host activity's view tree, not in the fragment's inflated
        // layout, so a missing id gives null and setBtnListener then fails.
        title_textView = (TextView) getActivity().findViewById(R.id.title);
        remark_textView = (TextView) getActivity().findViewById(R.id.remark);
        selectFromGalleryBtn = (Button) getActivity().findViewById(R.id.selectFromGalleryBtn);
        selectOkBtn = (Button) getActivity().findViewById(R.id.selectOkBtn);
        deleteBtn = (Button) getActivity().findViewById(R.id.deleteBtn);
        addPhotoBtn = (Button) getActivity().findViewById(R.id.addPhotoBtn);
        photoShotBtn = (Button) getActivity().findViewById(R.id.photoShotBtn);
        setBtnListener();
        if (isIndependent) {
            selectOkBtn.setVisibility(View.GONE);
        }
    }

    public void setBtnListener() {
        selectFromGalleryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Starts the system picker for images on external storage; onActivityResult
                // receives the chosen content URI under ACTION_SELECT_PHOTO_FROM_GALLERY.
                startActivityForResult(intent, ACTION_SELECT_PHOTO_FROM_GALLERY);
            }
        });
        selectOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "按了按鈕");
                ArrayList<String> paths = new ArrayList<String>();
                // Gathers the paths of all ticked entries in grid order; an empty list is still
                // returned when nothing is ticked.
                for (int i = 0; i < formatData.size(); i++) {
                    if (formatData.get(i).getBoolean("check") == true) {
                        paths.add(formatData.get(i).getString("path"));
                    }
                }
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("paths", paths);
                intent.putExtras(bundle);
                // Hands the paths back under the "paths" extra with RESULT_OK and closes the host
                // activity, so this button only makes sense when the fragment was started for a
                // result.
                getActivity().setResult(getActivity().RESULT_OK, intent);
                getActivity().finish();
            }
        });
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "按了deleteBtn按鈕");
                //如果是一張都沒挑選的話
                if (getCheckCount() <= 0) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("提醒")
                            .setIcon(R.drawable.attention_icon)
                            .setMessage("請選擇.")
                            .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                } else {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("刪除巡查照片")
                            .setIcon(R.drawable.error_icon)
                            .setMessage("是否要刪除")
                            .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    ArrayList<String> delete_items = new ArrayList<String>();
                                    // One database helper serves the whole loop and is closed
                                    // after it, instead of opening one per photo.
                                    ImageLocationRecord rec = new ImageLocationRecord(getActivity(), false);
                                    for (int i = 0; i < formatData.size(); i++) {
                                        if (formatData.get(i).getBoolean("check") == true) {
                                            PhotoProcess.delete_pic(formatData.get(i).getString("path"));
                                            String path = formatData.get(i).getString("path");
                                            // Records are keyed by file name, the text after the
                                            // last '/', e.g. "/sdcard/album/IMG_x.jpg" gives
                                            // "IMG_x.jpg".
                                            rec.deleteData(path.substring(path.lastIndexOf('/') + 1));
                                            delete_items.add(formatData.get(i).getString("path"));
                                        }
                                    }
                                    rec.close();
                                    // Second pass: removes the deleted paths from formatData after
                                    // the file loop, so the first loop's indexes into formatData
                                    // stay valid while it runs.
                                    for (int i = 0; i < delete_items.size(); i++) {
                                        for (int j = 0; j < formatData.size(); j++) {
                                            if (formatData.get(j).getString("path").equals(delete_items.get(i))) {
                                                formatData.remove(j);
                                            }
                                        }
                                    }
                                    // Redraws the grid from the shortened formatData; later
                                    // positions shift down, which keeps checkbox ids aligned with
                                    // list indexes again.
                                    mAdapter.notifyDataSetChanged();
                                    // Also drops the deleted paths from the static photoPathAL
                                    // list of HSGabionRevetmentActivity, when it exists and has
                                    // entries, so that activity no longer refers to removed files.
                                    for (int i = 0; i < delete_items.size(); i++) {
                                        if (HSGabionRevetmentActivity.photoPathAL != null && HSGabionRevetmentActivity.photoPathAL.size() > 0) {
                                            for (int j = 0; j < HSGabionRevetmentActivity.photoPathAL.size(); j++) {
                                                if (HSGabionRevetmentActivity.photoPathAL.get(j).equals(delete_items.get(i))) {
                                                    HSGabionRevetmentActivity.photoPathAL.remove(j);
                                                }
                                            }
                                        }
                                    }
                                    // Recomputes the counter; deleted entries were the ticked
                                    // ones, so it usually goes back to blank.
                                    countPhoto_event();
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling keeps every tick and just refreshes the counter label.
                            countPhoto_event();
                        }
                    }).show();
                }
            }
        });
        addPhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "按了addPhotoBtn按鈕");
            }
        });

        photoShotBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "按了photoShotBtn按鈕");
                // Reserves an output file, then launches the camera; the result arrives in
                // onActivityResult under ACTION_TAKE_PHOTO_B.
                dispatchTakePictureIntent(ACTION_TAKE_PHOTO_B);
            }
        });
    }

    /**
     * Counts entries whose "check" flag is true; an empty formatData gives 0.
     */
    private int getCheckCount() {
        int count = 0;
        for (int i = 0; i < formatData.size(); i++) {
            if (formatData.get(i).getBoolean("check") == true) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void onResume() {
        super.onResume();
        //進入照相機如果沒有按確定的話,會存一張檔案太小的圖,所以要立即刪掉
        if (mCurrentPhotoPath != null) {
            File img = new File(mCurrentPhotoPath);
            if (img.exists() && img.length() < (long) 1000) img.delete();
        }
        //進入相機之後會再次讀取圖片,看看能不能resize
        if (mCurrentPhotoPath != null) {
            File img = new File(mCurrentPhotoPath);
            if (img.exists() && img.length() > (long) 1000000) {
                Log.i(TAG, "圖沒有Resize,Resize Again");
                // Default coordinates used when no usable location is available.
                double longitude = PlaceLatLng.Kaohsiung.longitude;
                double latitude = PlaceLatLng.Kaohsiung.latitude;
                Log.i(TAG, "位置:" + latitude + "_" + longitude);
                Location location = getLocation();
                // A location is used only when both latitude and longitude are above 0; otherwise
                // the defaults stay.
                if (location != null && location.getLatitude() > (double) 0 && location.getLongitude() > (double) 0) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                    Log.i(TAG, "<2>目前位置:" + latitude + "_" + longitude);
                }
                // Resizes the photo and passes the location as {longitude, latitude} together with
                // the names of the origin and working albums.
                PhotoProcess.resize_pic(getActivity(), mCurrentPhotoPath, new double[]{longitude, latitude}, getActivity().getResources().getString(R.string.hsgr_origin_album_name), getActivity().getResources().getString(R.string.hsgr_album_name));
            }

        }
        // Lets background loads run to completion again after onPause told them to exit early,
        // then redraws the grid so any rebuilt formatData is shown.
        mImageFetcher.setExitTasksEarly(false);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases a pause left by a fling, so workers waiting on it can see the early-exit flag
        // set next; pending cache writes are then flushed to disk.
        mImageFetcher.setPauseWork(false);
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mImageFetcher.closeCache();
        // Stops the location updates that getLocation registered with the listener; both are null
        // if no location was ever requested.
        if (locMan != null && listener != null) locMan.removeUpdates(listener);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Grid item clicks only log here; ticking is done by the image and checkbox listeners set
        // in getView.
        Log.e(TAG, "position=" + position);
        Log.e(TAG, "id=" + id);
        Utils.hasJellyBean();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Clears the thumbnail cache and shows a toast when an item with the clear_cache id is
        // chosen; other items go to the superclass.
        if (item.getItemId() == R.id.clear_cache) {
            mImageFetcher.clearCache();
            Toast.makeText(
                    getActivity(), R.string.clear_cache_complete_toast, Toast.LENGTH_SHORT).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The adapter that backs the GridView; each item is a photo path with its check state.
     */
    public class ImageAdapter extends BaseAdapter {

        /**
         * Row height and column count set from onGlobalLayout; both start at 0 until the grid has
         * a width.
         */
        private int mItemHeight = 0;
        private int mNumColumns = 0;
        FilePhotoProcess filePhotoProcess = null;

        private LayoutInflater mInflater;

        private AbsListView.LayoutParams mImageViewLayoutParams;
        private RelativeLayout.LayoutParams relativeParams;

        public ImageAdapter(Context context) {
            // Uses the fragment's activity for the inflater, not the context argument, so the
            // fragment must be attached when the adapter is built.
            mInflater = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            //就是設定gridview內的每一個圖的樣子(配備)
            mImageViewLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            //找出資料的源頭
            filePhotoProcess = new FilePhotoProcess(getActivity(), getActivity().getResources().getString(R.string.hsgr_origin_album_name), getActivity().getResources().getString(R.string.hsgr_album_name));
            // Loads the filtered photo paths and replaces formatData, with every entry unticked.
            formatData = formatNewData(filePhotoProcess.getHSGabionRevetmentPhotoTotalListWithFilter());
        }

        /**
         * Wraps each path in a Bundle with "path" set and "check" false, keeping the input order;
         * an empty list gives an empty result.
         */
        public LinkedList<Bundle> formatNewData(LinkedList<String> inData) {
            // Bundle 提供資料打包及解包所需的對應
            LinkedList<Bundle> data = new LinkedList<Bundle>();
            for (int i = 0; i < inData.size(); i++) {
                Bundle bundle = new Bundle();
                bundle.putString("path", inData.get(i));
                bundle.putBoolean("check", false);
                data.add(bundle);
            }
            return data;
        }

        @Override
        public int getCount() {
            return formatData.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the path string, which getView uses to build the date label and the loader
            // uses as its key.
            return formatData.get(position).getString("path");
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; the grid treats it as stable because hasStableIds
            // returns true.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Cells in the first row, positions below mNumColumns, get type 1 and the rest type 0;
            // while the count is still 0 every cell is type 0.
            return (position < mNumColumns) ? 1 : 0;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            final ViewHolder holder;
            if (convertView == null) {
                // Only a freshly inflated cell gets a holder; a recycled cell reuses its holder,
                // so holder.id keeps the position it was first made for.
                holder = new ViewHolder(position);
                convertView = mInflater.inflate(R.layout.galleryitem, null); // Background of ItemView
                holder.relativeLayout = ((RelativeLayout) convertView.findViewById(R.id.thumbImageRelativeLayout));
                holder.imageview = ((ImageView) convertView.findViewById(R.id.thumbImage));
                holder.checkbox = ((CheckBox) convertView.findViewById(R.id.itemCheckBox));
                holder.textview = ((TextView) convertView.findViewById(R.id.dateTimeTV));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Log.e(TAG, "id=" + position);
            Log.e(TAG, "holder.id=" + holder.id);

            // The view id is set to the list index on every bind, so the click listeners can map a
            // tapped view back to its formatData entry.
            holder.checkbox.setId(position);
            // Restores the tick state from formatData, because a recycled cell may still show the
            // previous item's state.
            holder.checkbox.setChecked(formatData.get(position).getBoolean("check")); //設定勾選否

            //從檔名取出時間戳
            String dataPath = getItem(position).toString();
            String image_name = dataPath.substring(dataPath.lastIndexOf("/") + 1);
            //我要知道他是不是這個app名字按的照片
            if (image_name.startsWith("IMG_")) {
                //他是IMG_20140407_194808_156.jpg
                //     012345678901234567890123456789
                //我要變成01/01 01:00
                String month = image_name.substring(8, 10);
                // Characters 4–7 are the year and are skipped; 8–9 are the month, 10–11 the day,
                // 12 is the underscore, 13–14 the hour and 15–16 the minute, which gives "MM/dd
                // HH:mm".
                String day = image_name.substring(10, 12);
                String hour = image_name.substring(13, 15);
                String minute = image_name.substring(15, 17);
                String dateTime = month + "/" + day + " " + hour + ":" + minute;
                holder.textview.setText(dateTime);
            } else {
                holder.textview.setText("");
            }

            // Listeners are set again on each bind so they capture the holder currently shown in
            // this cell.
            holder.checkbox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int id = ((CheckBox) v).getId();
                    start_check_event(id, holder);
                }
            });
            holder.imageview.setId(position);
            holder.imageview.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int id = v.getId();
                    Log.e(TAG, "imageView點選的id=" + id);
                    start_check_event(id, holder);
                }
            });

            // Read but not passed on; the cell height comes from mImageViewLayoutParams on the
            // next line.
            final int size = holder.imageview.getLayoutParams().height;
            // Applies the height set by setItemHeight to the cell container, so every cell matches
            // the computed column width.
            holder.relativeLayout.setLayoutParams(mImageViewLayoutParams);

            // Finally load the image asynchronously into the ImageView, this also takes care of
            // setting a placeholder image while the background thread runs
            mImageFetcher.loadImage(formatData.get(position).getString("path"), holder.imageview);
            return convertView;
        }

        /**
         * Flips the "check" flag at list index id and mirrors it on the holder's checkbox, then
         * updates the counter label.
         */
        public void start_check_event(int id, ViewHolder holder) {
            Log.e(TAG, "CheckBox點選的id=" + id);

            if (formatData.get(id).getBoolean("check") == true) {
                holder.checkbox.setChecked(false);
                formatData.get(id).putBoolean("check", false);
            } else {
                holder.checkbox.setChecked(true);
                formatData.get(id).putBoolean("check", true);
            }
            countPhoto_event();
        }

        /**
         * Sets the item height. Useful for when we know the column width so the height can be set
         * to match.
         */
        public void setItemHeight(int height) {
            // Returns early when the height is unchanged, avoiding a new layout object and a full
            // redraw.
            if (height == mItemHeight) {
                return;
            }
            mItemHeight = height;
            mImageViewLayoutParams =
                    new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight);
            relativeParams =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight);
            // Also tells the image fetcher the new target size, so later loads are decoded for the
            // new cell height.
            mImageFetcher.setImageSize(height);
            // Redraws every cell so the new layout params reach views already on screen.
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
     * Shows the number of ticked entries in the remark label, or clears the label when none are
     * ticked; it needs setUI to have found that label.
     */
    public void countPhoto_event() {
        int count = 0;
        for (int i = 0; i < formatData.size(); i++) {
            if (formatData.get(i).getBoolean("check") == true) {
                count++;
            }
        }
        if (count > 0) {
            remark_textView.setText("挑了(" + count + ")張");
        } else {
            remark_textView.setText("");
        }
    }

    /**
     * Created lazily by getLocation and released in onDestroy.
     */
    private LocationManager locMan = null;
    private Network listener = null;

    // Prefers the network location over the GPS one
    @SuppressLint("MissingPermission")
    private Location getLocation() {
        // Reuses one listener and one manager across calls, so repeated requests register the same
        // listener instead of adding new ones.
        if (listener == null) listener = new Network(getActivity());

        if (locMan == null) {
            locMan = (LocationManager) getActivity().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }
        Location gpsLoc = null;
        Location networkLoc = null;
        try {
            // Each enabled provider is asked for updates every 3000 ms with no minimum distance,
            // and its last known fix is read at once; only that cached fix is returned.
            if (locMan.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locMan.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        3000, 0, listener);
                gpsLoc = locMan.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locMan.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                        3000, 0, listener);
                networkLoc = locMan
                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (IllegalArgumentException e) {
            android.util.Log.i("error", e.toString());
            networkLoc = null;
        }
        if (gpsLoc == null && networkLoc == null) {
            return null;
        } else if (networkLoc != null) {
            return networkLoc;
        } else {
            return gpsLoc;
        }
    }

    private File createImageFile() throws IOException {

        // 設計檔案名稱沒有重複
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        android.util.Log.i(TAG, "timeStamp:" + timeStamp.toString());
        // The trailing underscore separates the time from those random digits, giving names like
        // "IMG_" + date + "_" + time + "_" + digits + ".jpg".
        String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
        android.util.Log.i(TAG, "imageFileName:" + imageFileName);
        //設計檔案的位置
        FilePhotoProcess filePhotoProcess = new FilePhotoProcess(getActivity(), getActivity().getResources().getString(R.string.hsgr_origin_album_name), getActivity().getResources().getString(R.string.hsgr_album_name));
        File albumF = filePhotoProcess.getAlbumDir();
        android.util.Log.i(TAG, "albumF:" + albumF.toString());
        // Creates an empty file in the album directory right away, so the camera has a path to
        // write to.
        File imageF = File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, albumF);
        android.util.Log.i(TAG, "imageF:" + imageF.toString());
        return imageF;
    }

    private File setUpPhotoFile() throws IOException {

        File f = createImageFile();
        // Records the reserved path so onActivityResult and onResume can find the shot later.
        mCurrentPhotoPath = f.getAbsolutePath();
        android.util.Log.i(TAG, "mCurrentPhotoPath : " + mCurrentPhotoPath.toString());
        return f;
    }

    private void dispatchTakePictureIntent(int actionCode) {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        switch (actionCode) {
            case ACTION_TAKE_PHOTO_B:
                File f = null;
                try {
                    f = setUpPhotoFile();
                    if (f != null) {
                        mCurrentPhotoPath = f.getAbsolutePath();
                        // Wraps the file in a content URI from this app's FileProvider, since the
                        // camera app receives a URI rather than a raw file path.
                        Uri photoURI = FileProvider.getUriForFile(getActivity(),
                                "tw.gov.melvaren.pro.fileprovider",
                                f);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        takePictureIntent.putExtra("android.intent.extra.screenOrientation", 160);
                        // Grants read and write access on the URI to each activity that can handle
                        // the capture intent, so whichever camera app the user picks can save the
                        // image.
                        List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            getActivity().grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                    }
                } catch (IOException e) {
                    android.util.Log.i(TAG, "dispatchTakePictureIntent:" + e.toString());
                    // On failure the path is cleared and the camera is not launched.
                    mCurrentPhotoPath = null;
                    return;
                }
                break;
            default:
                break;
        } // switch
        // Not reached if file creation failed; mCurrentPhotoPath is then null.
        startActivityForResult(takePictureIntent, actionCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "圖台onActivityResult");
        Log.i(TAG, "requestCode=" + requestCode);
        Log.i(TAG, "resultCode=" + resultCode);
        switch (requestCode) {
            case ACTION_TAKE_PHOTO_B: {
                // A cancelled shot leaves an empty reserved file, so it is deleted and formatData
                // is rebuilt from disk.
                if (resultCode == Activity.RESULT_CANCELED) {
                    PhotoProcess.delete_pic(mCurrentPhotoPath);
                    Log.i(TAG, "Start try to refresh");
                    // Only the list is replaced here; the grid shows it after the next
                    // notifyDataSetChanged, such as the one in onResume.
                    formatData = mAdapter.formatNewData(mAdapter.filePhotoProcess.getHSGabionRevetmentPhotoTotalListWithFilter());
                    Log.i(TAG, "End of try to refresh");
                } else {
                    // 開始縮小圖片動作
                    handleBigCameraPhoto();
                    Log.i(TAG, "Model="+Build.MODEL);
                    // On devices whose model name starts with this prefix the list is just
                    // refreshed; on every other device the camera is launched again at once, so
                    // shots continue until the user cancels.
                    if (Build.MODEL.startsWith("ASUS")){
                        Log.i(TAG, "ASUS Start try to refresh");
                        formatData = mAdapter.formatNewData(mAdapter.filePhotoProcess.getHSGabionRevetmentPhotoTotalListWithFilter());
                        Log.i(TAG, "ASUS End of try to refresh");
                    }else  dispatchTakePictureIntent(ACTION_TAKE_PHOTO_B);
                }
                break;
            } // ACTION_TAKE_PHOTO_B
            case ACTION_SELECT_PHOTO_FROM_GALLERY: {
                // Only a non-cancelled pick with a non-empty URI is copied; anything else leaves
                // the album untouched.
                if (resultCode != Activity.RESULT_CANCELED) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        if (!uri.toString().isEmpty()) {
                            try {
                                //複製檔案
                                String albumCopyName = getActivity().getString(R.string.hsgr_album_name);
                                AlbumStorageDirFactory afd = new FroyoAlbumDirFactory();
                                // Copies into the working album directory under a fresh "IMG_"
                                // temp name, so the date label in getView works for gallery photos
                                // too.
                                File copy_albumDir = afd.getAlbumStorageDir(getContext(), albumCopyName);
                                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                                Log.i(TAG, "timeStamp:" + timeStamp.toString());
                                String mImageName = "IMG_" + timeStamp + "_";
                                File copy_file = File.createTempFile(mImageName, ".jpg", copy_albumDir);
                                Log.i(TAG, "to " + copy_file.getAbsolutePath());
                                FilePhotoProcess.copy(getActivity(), uri, copy_file);
                                // Pointing mCurrentPhotoPath at the copy lets handleBigCameraPhoto
                                // resize it just like a camera shot.
                                mCurrentPhotoPath = copy_file.getAbsolutePath();
                                //呼叫Resize
                                handleBigCameraPhoto();

                                //刪除原始相簿中的同名檔案
                                String origin_albumName = getActivity().getString(R.string.hsgr_origin_album_name);
                                File origin_albumDir = afd.getAlbumStorageDir(getContext(), origin_albumName);
                                // Removes any file with the copy's name from the origin album
                                // directory, then rebuilds formatData from disk.
                                File origin_file = new File(origin_albumDir.getAbsolutePath() + "/" + copy_file.getName());
                                if (origin_file.exists()) origin_file.delete();

                                //刷新
                                formatData = mAdapter.formatNewData(mAdapter.filePhotoProcess.getHSGabionRevetmentPhotoTotalListWithFilter());

                            } catch (IOException e) {
                                Log.e(TAG, e.toString());
                                // An I/O failure while copying shows a short toast and leaves
                                // formatData as it was.
                                Toast.makeText(getActivity(), "無法加入照片", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            } // ACTION_SELECT_PHOTO_FROM_GALLERY
        }
    }


    /**
     * Looks up the file path in the DATA column of the first row for a content URI; the cursor is
     * closed in the finally block whether or not the lookup throws.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String tmp_url = cursor.getString(column_index);
            return tmp_url;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Does nothing beyond logging when mCurrentPhotoPath is null; otherwise resizes that file with
     * the current location, falling back to the default coordinates.
     */
    private void handleBigCameraPhoto() {
        if (mCurrentPhotoPath == null) {
            Log.i(TAG, "mCurrentPhotoPath is null");
        }
        if (mCurrentPhotoPath != null) {
            // ________________________________ Resize
            double longitude = PlaceLatLng.Kaohsiung.longitude;
            double latitude = PlaceLatLng.Kaohsiung.latitude;
            Log.i(TAG, "位置:" + latitude + "_" + longitude);
            Location location = getLocation();
            // As in onResume, a location is used only when both coordinates are positive.
            if (location != null && location.getLatitude() > (double) 0 && location.getLongitude() > (double) 0) {
                longitude = location.getLongitude();
                latitude = location.getLatitude();
                Log.i(TAG, "<2>目前位置:" + latitude + "_" + longitude);
            }

            PhotoProcess.resize_pic(getActivity(), mCurrentPhotoPath, new double[]{longitude, latitude}, getActivity().getResources().getString(R.string.hsgr_origin_album_name), getActivity().getResources().getString(R.string.hsgr_album_name));
            // ________________________________END  Resize
        }
    }

    /**
     * Holds the views of one grid item from 'galleryitem.xml'.
     */
    public class ViewHolder {
        CheckBox checkbox;
        ImageView imageview;
        RelativeLayout relativeLayout;
        TextView textview;
        /**
         * Position the holder was created for; only logged by getView and not updated when the
         * cell is recycled.
         */
        int id = 0;

        public ViewHolder(int id) {
            this.id = id;
        }

    }


}
