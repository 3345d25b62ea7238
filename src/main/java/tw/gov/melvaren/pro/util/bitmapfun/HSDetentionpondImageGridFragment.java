/*
 * Shows the detention-pond photo album as a grid of checkable thumbnails. From it the user can
 * take photos with the camera, import one from the gallery, delete the checked photos, or send the
 * checked paths back to the calling activity. The grid is backed by formatData, a list of Bundles
 * that each hold a "path" and a "check" flag: the inner ImageAdapter builds, draws and toggles
 * that list, and the button handlers read and shrink it. Camera and gallery results arrive in
 * onActivityResult, which puts the image in the album folder, runs PhotoProcess.resize_pic with
 * the device location or a fixed default, and rebuilds formatData. The grid's column count and
 * cell height are set once the GridView has a width, and the shared ImageFetcher is paused,
 * flushed and closed as the fragment's lifecycle moves.
 */
package tw.gov.melvaren.pro.util.bitmapfun;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.activity.hsinspect.HSDetentionPondActivity;
import tw.gov.melvaren.pro.activity.map.Network;
import tw.gov.melvaren.pro.activity.map.PlaceLatLng;
import tw.gov.melvaren.pro.activity.survey.AlbumStorageDirFactory;
import tw.gov.melvaren.pro.activity.survey.FroyoAlbumDirFactory;
import tw.gov.melvaren.pro.data.sqldata.ImageLocationRecord;
import tw.gov.melvaren.pro.util.FilePhotoProcess;
import tw.gov.melvaren.pro.util.PhotoProcess;

public class HSDetentionpondImageGridFragment extends Fragment implements AdapterView.OnItemClickListener{
    private static final String TAG  = "HSDetentionpondImageGridFragment";
    private static final String IMAGE_CACHE_DIR = "thumbs";
    /**
     * Thumbnail size and spacing in pixels, read from dimension resources; together they decide
     * how many columns fit across the grid.
     */
    private int mImageThumbSize;
    private int mImageThumbSpacing;
    private ImageAdapter mAdapter;
    private ImageFetcher mImageFetcher;
    private Button photoShotBtn,selectOkBtn,addPhotoBtn,selectFromGalleryBtn,deleteBtn;
    private TextView title_textView;
    private TextView remark_textView;
    /**
     * Backs the grid, with one Bundle per photo holding "path" and "check". The adapter
     * constructor fills it, onActivityResult replaces it, and the delete handler removes from it.
     * Every index passed to start_check_event is a position in this list.
     */
    LinkedList<Bundle> formatData = null;
    GridView mGridView;
    Bitmap loadingBitmap;
    private boolean isIndependent = false;  //預設非獨立使用，直接回上一頁

    //照相相關.開始
    private static final String JPEG_FILE_PREFIX = "IMG_";
    private static final String JPEG_FILE_SUFFIX = ".jpg";
    private static final int ACTION_TAKE_PHOTO_B = 1;   //開啟相機的代號
    private static final int ACTION_SELECT_PHOTO_FROM_GALLERY = 2;   //從相簿中取用
    /**
     * File the camera writes to, or the gallery copy being processed. It is set before the camera
     * starts and is read by onActivityResult and onResume; it stays null until the first capture
     * or import.
     */
    private String mCurrentPhotoPath = null;
    /**
     * Both are created lazily by getLocation and kept here so onDestroy can unregister the
     * listener's location updates.
     */
    private LocationManager locMan = null;
    private Network listener = null;
    //照相相關.結束

    public void setIsIndependent(boolean isIndependent){
        // Read in setUI, which hides the confirm button when this is true; setUI runs on every
        // layout pass, so a later change shows up after the next layout.
        this.isIndependent = isIndependent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // These sizes feed the column calculation in onGlobalLayout and the fetcher's target
        // decode size.
        mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        mImageThumbSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
        mAdapter = new ImageAdapter(getActivity());
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory
        // The ImageFetcher takes care of loading images into our ImageView children asynchronously
        mImageFetcher = new ImageFetcher(getActivity(),mImageThumbSize);
        mImageFetcher.setLoadingImage(R.drawable.empty_photo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.image_grid_fragment, container, false);
        mGridView = (GridView) v.findViewById(R.id.gridView);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState){
                // Pause fetcher to ensure smoother scrolling when flinging
                if (scrollState == android.widget.AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    mImageFetcher.setPauseWork(true);
                } else {
                    mImageFetcher.setPauseWork(false);
                }
            }
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount){}
        });

        // Runs on every layout pass, but columns are computed only while the adapter still reports
        // zero, so the first pass with a usable width sets them. Example: a width of 1080 px,
        // thumb 200 and spacing 10 give 1080 / 210 = 5 columns (integer division, so Math.floor
        // changes nothing) and a cell height of 1080 / 5 - 10 = 206.
        mGridView.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener(){
                @Override
                public void onGlobalLayout(){
                    if (mAdapter.getNumColumns() == 0){
                        final int numColumns = (int) Math.floor(mGridView.getWidth() / (mImageThumbSize + mImageThumbSpacing));
                        if (numColumns > 0){
                            final int columnWidth = (mGridView.getWidth() / numColumns) - mImageThumbSpacing;
                            Log.e(TAG,"columnWidth="+columnWidth);
                            mAdapter.setNumColumns(numColumns);
                            mAdapter.setItemHeight(columnWidth);
                        }
                    }
                    // Called on every layout pass, so the button views are looked up and their
                    // listeners re-bound each time.
                    setUI();
                }
            });
        return v;
    }

    /**
     * The views are taken from the hosting activity's layout rather than from this fragment's
     * view; if any is missing, the setOnClickListener calls in setBtnListener throw
     * NullPointerException.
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
        selectFromGalleryBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Picks an image from external media storage; the chosen URI comes back to
                // onActivityResult under ACTION_SELECT_PHOTO_FROM_GALLERY.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, ACTION_SELECT_PHOTO_FROM_GALLERY);
            }
        });
        //傳遞照片回去
        selectOkBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Log.e(TAG,"按了按鈕");
                // Collects checked paths in grid order and returns them in a "paths" extra with
                // RESULT_OK, then finishes the activity; with nothing checked the returned list is
                // empty.
                ArrayList<String> paths = new ArrayList<String>();
                for(int i=0;i<formatData.size();i++){
                    boolean check = formatData.get(i).getBoolean("check");
                    if(check){
                        paths.add(formatData.get(i).getString("path"));
                    }
                }
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("paths",paths);
                intent.putExtras(bundle);
                getActivity().setResult(getActivity().RESULT_OK, intent);
                getActivity().finish();
            }
        });

        //刪除已選照片
        deleteBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)        {
                Log.e(TAG,"按了deleteBtn按鈕");
                // Confirmation is asked only when at least one photo is checked; otherwise a
                // reminder dialog with a no-op button is shown.
                final int count = getCheckCount();
                if(count>0){
                    // 對話框
                    new AlertDialog.Builder(getActivity()).setTitle("刪除巡查照片").setIcon(R.drawable.error_icon).setMessage("是否要刪除")
                        .setPositiveButton("確定", new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int which)   {
                                ArrayList<String> paths = new ArrayList<String>();
                                // For each checked entry the image file is deleted first, then the
                                // ImageLocationRecord row keyed by the bare file name, e.g.
                                // "/a/b/IMG_x.jpg" becomes "IMG_x.jpg", and the full path is
                                // remembered.
                                ImageLocationRecord ilr = new ImageLocationRecord(getActivity(),false);
                                for(int i=0;i<formatData.size();i++){
                                    boolean check = formatData.get(i).getBoolean("check");
                                    if(check){
                                        PhotoProcess.delete_pic(formatData.get(i).getString("path"));
                                        String _path = formatData.get(i).getString("path");
                                        _path = _path.substring(_path.lastIndexOf('/') + 1);
                                        ilr.deleteData(_path);
                                        paths.add(formatData.get(i).getString("path"));
                                    }
                                }
                                // The record store is closed before the in-memory lists are
                                // changed; it is not used after this point.
                                ilr.close();
                                // Entries are removed from formatData only after the scan above,
                                // so that scan's indices stay aligned while files are deleted;
                                // matching is by exact path string.
                                for(int j=0;j<paths.size();j++){
                                    for(int x=0;x<formatData.size();x++){
                                        if(formatData.get(x).getString("path").equals(paths.get(j))){
                                            formatData.remove(x);
                                        }
                                    }
                                }
                                mAdapter.notifyDataSetChanged();
                                // Deleted paths are also dropped from the static photoPathAL list
                                // in HSDetentionPondActivity, so that list no longer holds them.
                                for(int j=0;j<paths.size();j++){
                                    if(HSDetentionPondActivity.photoPathAL!=null&&HSDetentionPondActivity.photoPathAL.size()>0){
                                        for(int i=0;i<HSDetentionPondActivity.photoPathAL.size();i++){
                                            if(HSDetentionPondActivity.photoPathAL.get(i).equals(paths.get(j))){
                                                HSDetentionPondActivity.photoPathAL.remove(i);
                                            }
                                        }
                                    }
                                }
                                // Refreshes the "picked" label from the flags left in formatData.
                                countPhoto_event();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Cancelling leaves every selection as it was and only refreshes
                                // the label.
                                countPhoto_event();
                            }
                        }).show();
                }else{
                    new AlertDialog.Builder(getActivity()).setTitle("提醒").setIcon(R.drawable.attention_icon).setMessage("請選擇.").setPositiveButton("確定", new DialogInterface.OnClickListener()
                    {

                        public void onClick(DialogInterface dialog, int which)
                        {
                        }
                    }).show();
                }
            }
        });

        //新增照片
        addPhotoBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // This button only writes a log entry.
                Log.e(TAG,"按了addPhotoBtn按鈕");
            }
        });

        //拍攝照片
        photoShotBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Log.i(TAG,"按了photoShotBtn按鈕");
                // Starts the camera with a pre-created output file; the result returns to
                // onActivityResult.
                dispatchTakePictureIntent(ACTION_TAKE_PHOTO_B);
            }
        });
    }

    //查詢已挑選多少照片
    private int getCheckCount(){
        // Counts entries whose "check" flag is true; formatData is set in the adapter constructor
        // during onCreate, so it is non-null by the time any button can be pressed.
        int count = 0;
        for(int i=0;i<formatData.size();i++){
            boolean check = formatData.get(i).getBoolean("check");
            if(check){
                count++;
            }
        }
        return count;
    }

    @Override
    public void onResume(){
        super.onResume();
        // The last capture file is checked on each resume. Under 1000 bytes it counts as an empty
        // capture and is deleted, which makes both exists() checks fail. Over 1,000,000 bytes it
        // counts as not yet resized and resize_pic runs again.
        if (mCurrentPhotoPath != null){
            File file = new File(mCurrentPhotoPath);
            //如果檔案大小如果小於1KB刪除
            if((file.exists())&&(file.length()<1000)){
                file.delete();
            }

            //如果檔案大於1MB
            if((file.exists())&&(file.length()>1000*1000)){
                Log.i(TAG,"圖沒有Resize,Resize Again");
                //取得位置
                double lat = PlaceLatLng.Kaohsiung.latitude;
                double lng = PlaceLatLng.Kaohsiung.longitude;
                Log.i(TAG, "位置:" + lat + "_" + lng );
                Location loc = this.getLocation();
                if(loc != null){
                    if(loc.getLatitude()>0 && loc.getLongitude()>0){
                        lat = loc.getLatitude();
                        lng = loc.getLongitude();
                        Log.i(TAG, "<2>目前位置:" + lat + "_" + lng );
                    }
                }
                // resize_pic receives coordinates as {longitude, latitude}, together with the
                // origin and processed album names.
                PhotoProcess.resize_pic(getActivity(), mCurrentPhotoPath, new double[]{lng,lat},getActivity().getResources().getString(R.string.hsdp_origin_album_name),getActivity().getResources().getString(R.string.hsdp_album_name));
            }
        }
        // Lets the fetcher run again and redraws, so a list rebuilt in onActivityResult shows up.
        mImageFetcher.setExitTasksEarly(false);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause(){
        super.onPause();
        // Unpausing first lets any waiting load finish; exiting early then stops new work, and
        // pending cache entries are written out.
        mImageFetcher.setPauseWork(false);
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Location updates are removed only if getLocation has created both the manager and the
        // listener.
        mImageFetcher.closeCache();
        if (locMan != null && listener != null) locMan.removeUpdates(listener);
    }

    //選取照片後的動作
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id){
        // Grid item clicks are only logged; checking and unchecking is done by the image and
        // checkbox listeners set in getView.
        Log.e(TAG,"position="+position);
        Log.e(TAG,"id="+id);
        Utils.hasJellyBean();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){}

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // clear_cache empties the fetcher's cache and shows a toast; any other item goes to the
        // superclass.
        switch (item.getItemId()){
            case R.id.clear_cache:
                mImageFetcher.clearCache();
                Toast.makeText(getActivity(), R.string.clear_cache_complete_toast,Toast.LENGTH_SHORT).show();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //更新已挑選照片的數量
    public void countPhoto_event(){
        // Counts the same way as getCheckCount and shows "挑了(n)張", or an empty label when n is
        // zero.
        int count = 0;
        for(int i=0;i<formatData.size();i++){
            boolean check = formatData.get(i).getBoolean("check");
            if(check){
                count++;
            }
        }
        if(count>0){
            remark_textView.setText("挑了(" + count + ")張");
        }else{
            remark_textView.setText("");
        }
    }

    /*
    ** 取得座標(經緯度)
     */
    @SuppressLint("MissingPermission")
    private Location getLocation(){
        // The listener and manager are created once and reused. Each call registers the enabled
        // providers for updates every 3000 ms with no distance threshold, and these run until
        // onDestroy. The method then reads each provider's last known location.
        if(listener == null) listener = new Network(getActivity());
        if(locMan == null){
            locMan = (LocationManager) getActivity().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }
        Location loc_gps = null;
        Location loc_network = null;
        try{
            //gps資訊
            if(locMan.isProviderEnabled("gps")){
                locMan.requestLocationUpdates("gps",3000,0.0f,listener);
                loc_gps = locMan.getLastKnownLocation("gps");
            }
            //網路資訊
            if(locMan.isProviderEnabled("network")){
                locMan.requestLocationUpdates("network",3000,0.0f,listener);
                loc_network = locMan.getLastKnownLocation("network");
            }
        }catch(IllegalArgumentException e){
            Log.i("error",""+e.toString());
        }
        if(loc_gps == null && loc_network == null){
            return null;
        }
        // A network fix wins over GPS when both exist; null is returned only when neither provider
        // gave a location.
        if(loc_network == null){
            return loc_gps;
        }else{
            return loc_network;
        }
    }

    /**
     * 開啟相機
     */
    private void dispatchTakePictureIntent(int actionCode){
        // Only ACTION_TAKE_PHOTO_B prepares an output file; any other code starts the camera
        // without EXTRA_OUTPUT.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        switch (actionCode){
            case ACTION_TAKE_PHOTO_B:
                File f = null;
                try{
                    f = setUpPhotoFile();
                    if(f != null){
                        // The path is recorded before launch so that onActivityResult and onResume
                        // know which file to process. The camera app gets a FileProvider content
                        // URI, whose authority must match the app's FileProvider configuration.
                        mCurrentPhotoPath = f.getAbsolutePath();
                        Uri photoURI = FileProvider.getUriForFile(getActivity(),"tw.gov.melvaren.pro.fileprovider",f);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,photoURI);
                        takePictureIntent.putExtra("android.intent.extra.screenOrientation", 160);
                    }
                }catch (IOException e){
                    // On IOException the path is cleared and the camera is not started.
                    Log.i(TAG,"dispatchTakePictureIntent:" + e.toString());
                    f = null;
                    mCurrentPhotoPath = null;
                    return;
                }
                break;
            default:
                break;
        }
        // Not reached after an IOException; the catch returns first.
        startActivityForResult(takePictureIntent,actionCode);
    }

    /**
     * 設定路徑
     */
    private File setUpPhotoFile() throws IOException{
        // Also sets mCurrentPhotoPath, so the path is known even if a caller does not assign it.
        File f = createImageFile();
        mCurrentPhotoPath = f.getAbsolutePath();
        Log.i(TAG, "mCurrentPhotoPath : " + mCurrentPhotoPath);
        return f;
    }

    /**
     * 設定檔案格式
     */
    private File createImageFile() throws IOException{
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        Log.i(TAG,"timeStamp:" + timeStamp.toString());

        // createTempFile inserts generated characters between prefix and suffix and creates a new
        // empty file. The name becomes IMG_yyyyMMdd_HHmmss_<generated>.jpg, the form getView
        // parses for its date label, and two shots in the same second still get distinct files.
        String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";

        Log.i(TAG,"imageFileName:" + imageFileName);


        FilePhotoProcess filePhotoProcess = new FilePhotoProcess(getActivity(),getActivity().getResources().getString(R.string.hsdp_origin_album_name),getActivity().getResources().getString(R.string.hsdp_album_name));
        // Files go into the album directory that FilePhotoProcess resolves from the origin and
        // processed album names.
        File albumF = filePhotoProcess.getAlbumDir();

        Log.i(TAG,"albumF:"+albumF.toString());

        File imageF = File.createTempFile(imageFileName,JPEG_FILE_SUFFIX,albumF);

        Log.i(TAG,"imageF:"+imageF.toString());
        return imageF;
    }

    /**
     * 這方法會在從相機或相簿回來後執行
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        Log.i(TAG,"圖台onActivityResult");
        Log.i(TAG,"requestCode=" + requestCode);
        Log.i(TAG,"resultCode=" + resultCode);
        // Runs when the camera or gallery returns, keyed by the request code passed to
        // startActivityForResult.
        switch (requestCode){
            case ACTION_TAKE_PHOTO_B:{
                // On cancel the empty pre-created file is deleted and the list is rebuilt;
                // rebuilding makes new Bundles, so every check flag resets to false.
                if(resultCode == Activity.RESULT_CANCELED){
                    //如果沒有拍照，刪除檔案
                    PhotoProcess.delete_pic(mCurrentPhotoPath);
                    //重新整理列表
                    Log.i(TAG,"Start try to refresh");
                    formatData = mAdapter.formatNewData(mAdapter.filePhotoProcess.getHSDetentionpondPhotoTotalListWithFilter());
                    Log.i(TAG,"End of try to refresh");
                }else{
                    //執行圖片處理
                    handleBigCameraPhoto();
                    Log.i(TAG,"Model=" + Build.MODEL);
                    if(Build.MODEL.startsWith("ASUS")){
                        Log.i(TAG,"ASUS Start try to refresh");
                        //重新整理列表
                        formatData = mAdapter.formatNewData(mAdapter.filePhotoProcess.getHSDetentionpondPhotoTotalListWithFilter());
                        Log.i(TAG,"ASUS End of try to refresh");
                    }else{
                        //再開相機一次
                        dispatchTakePictureIntent(ACTION_TAKE_PHOTO_B);
                    }
                }
                break;
            }
            case ACTION_SELECT_PHOTO_FROM_GALLERY:{
                // A cancelled pick, or one with no URI, changes nothing.
                if(resultCode == Activity.RESULT_CANCELED){
                    break;
                }
                Uri uri = data.getData();
                if(uri == null || uri.toString().isEmpty()){
                    break;
                }

                try {
                    //先把圖片copy到相簿資料夾中
                    AlbumStorageDirFactory mAlbumStorageDirFactory = null;
                    String albumName = "";
                    albumName = getActivity().getString(R.string.hsdp_album_name);
                    mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
                    File albumF = mAlbumStorageDirFactory.getAlbumStorageDir(getContext(),albumName);

                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    Log.i(TAG, "timeStamp:" + timeStamp.toString());

                    String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";

                    File to = File.createTempFile(imageFileName,JPEG_FILE_SUFFIX,albumF);
                    Log.i(TAG, "to " + to.getAbsolutePath());
                    FilePhotoProcess.copy(getActivity(), uri, to);

                    mCurrentPhotoPath = to.getAbsolutePath();
                    handleBigCameraPhoto();

                    //刪除原始資料夾中的同名檔案
                    String originAlbumName = getActivity().getString(R.string.hsdp_origin_album_name);
                    File originAlbumF  = mAlbumStorageDirFactory.getAlbumStorageDir(getContext(),originAlbumName);

                    File f = new File(originAlbumF.getAbsolutePath() + "/" + to.getName());
                    if (f.exists()) {
                        f.delete();
                    }

                    //重新整理列表
                    formatData = mAdapter.formatNewData(mAdapter.filePhotoProcess.getHSDetentionpondPhotoTotalListWithFilter());
                } catch (IOException ex) {
                    Log.e(TAG, ex.toString());
                    Toast.makeText(getActivity(), "無法加入照片", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }

    }

    /**
     * Returns the DATA column of the first row for the given content URI; the cursor is closed in
     * finally, even when the lookup throws.
     */
    public String getRealPathFromURI(Context context,Uri contentUri){
        Cursor cursor = null;
        try{
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri,proj,null,null,null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally{
            if(cursor != null){
                cursor.close();
            }
        }
    }

    /**
     * 處理圖片
     */
    private void handleBigCameraPhoto(){
        // A null path is only logged; otherwise the image is geotagged with the same location rule
        // as onResume and resized.
        if (mCurrentPhotoPath == null) {
            Log.i(TAG,"mCurrentPhotoPath is null");
        }

        if (mCurrentPhotoPath != null) {
             //取得位置
            double lat = PlaceLatLng.Kaohsiung.latitude;
            double lng = PlaceLatLng.Kaohsiung.longitude;
            Log.i(TAG, "位置:" + lat + "_" + lng );
            Location loc = this.getLocation();
            if(loc != null){
                if(loc.getLatitude()>0 && loc.getLongitude()>0){
                    lat = loc.getLatitude();
                    lng = loc.getLongitude();
                    Log.i(TAG, "<2>目前位置:" + lat + "_" + lng );
                }
            }

            //執行圖片處理
            PhotoProcess.resize_pic(getActivity(),mCurrentPhotoPath,new double[]{lng,lat},getActivity().getResources().getString(R.string.hsdp_origin_album_name),getActivity().getResources().getString(R.string.hsdp_album_name));
        }

    }

    //適配器
    public class ImageAdapter extends BaseAdapter{
        private final LayoutInflater mInflater;
        /**
         * Both stay zero until the first layout with a usable width; onGlobalLayout takes zero
         * columns to mean the grid is not sized yet.
         */
        private int mItemHeight = 0;
        private int mNumColumns = 0;
        AbsListView.LayoutParams mImageViewLayoutParams;
        RelativeLayout.LayoutParams relativeParams;
        /**
         * Kept so that onActivityResult can reload the photo list through the same instance.
         */
        FilePhotoProcess filePhotoProcess = null;

        public ImageAdapter(Context context){
            super();
            mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mImageViewLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            filePhotoProcess = new FilePhotoProcess(getActivity(),getActivity().getResources().getString(R.string.hsdp_origin_album_name),getActivity().getResources().getString(R.string.hsdp_album_name));
            // Assigns the fragment's formatData, so the list exists from onCreate on and before
            // the grid asks for a count.
            formatData = formatNewData(filePhotoProcess.getHSDetentionpondPhotoTotalListWithFilter());
        }
        /**
         * Wraps each path in a Bundle with "check" false, keeping list order; an empty photo list
         * gives an empty result.
         */
        public LinkedList<Bundle> formatNewData(LinkedList<String> photoList){
            LinkedList<Bundle> dataList = new LinkedList<Bundle>();
            for(int i=0;i<photoList.size();i++){
                Bundle formatB = new Bundle();
                formatB.putString("path",photoList.get(i));
                formatB.putBoolean("check",false);
                dataList.add(formatB);
            }
            return dataList;
        }

        @Override
        public int getCount(){
            return formatData.size();
        }

        @Override
        public Object getItem(int position){
            // Returns the path string, which getView uses to build the date label.
            return formatData.get(position).getString("path");
        }

        @Override
        public long getItemId(int position){
            return position;
        }

        @Override
        public int getViewTypeCount(){
            return 2;
        }

        @Override
        public int getItemViewType(int position){
            // The first row gets its own view type, so recycled views are never swapped between it
            // and later rows. With 5 columns, positions 0 to 4 are type 1; before columns are
            // known, every position is type 0.
            return (position < mNumColumns) ? 1 : 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup container){
            ViewHolder holder;
            // A new cell is inflated only when there is no view to recycle; a reused view's holder
            // comes back from its tag.
            if(convertView == null){
                holder = new ViewHolder(position);
                convertView = mInflater.inflate(R.layout.galleryitem, null);
                holder.relativeLayout = (RelativeLayout)convertView.findViewById(R.id.thumbImageRelativeLayout);
                holder.imageview = (ImageView) convertView.findViewById(R.id.thumbImage);
                holder.checkbox =(CheckBox) convertView.findViewById(R.id.itemCheckBox);
                holder.textview = (TextView) convertView.findViewById(R.id.dateTimeTV);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            Log.e(TAG,"id="+position);
            Log.e(TAG,"holder.id="+holder.id);
            // Recycled views change position, so the current position is stored as the view id and
            // read back in the click listeners.
            holder.checkbox.setId(position);
            // The checkbox state is restored from the data, because a recycled view still shows
            // its previous item's state.
            holder.checkbox.setChecked(formatData.get(position).getBoolean("check"));
            String path = getItem(position).toString();
            path = path.substring(path.lastIndexOf("/")+1);
            // Characters 8-9 are the month, 10-11 the day, 13-14 the hour and 15-16 the minute,
            // which gives "MM/dd HH:mm"; a name without the IMG_ prefix gets an empty label.
            if(path.startsWith("IMG_")){
                // 檔名格式: IMG_yyyyMMdd_HHmmss_*.jpg
                String datetime = path.substring(8,10)+"/"+path.substring(10,12)+" "+path.substring(13,15)+":"+path.substring(15,17);
                holder.textview.setText(datetime);
            }else{
                holder.textview.setText("");
            }

            final ViewHolder finalHolder = holder;
            holder.checkbox.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    final int id =((CheckBox) v).getId(); //判斷所選哪一項
                    start_check_event(id, finalHolder);
                }
            });
            holder.imageview.setId(position);
            holder.imageview.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    final int id =v.getId(); //判斷所選哪一項
                    Log.e(TAG,"imageView點選的id="+id);
                    start_check_event(id, finalHolder);
                }
            });

            // imageHeight is read here but never used afterwards.
            int imageHeight = holder.imageview.getLayoutParams().height;
            // Cell height comes from mImageViewLayoutParams, which setItemHeight replaces once the
            // column width is known.
            holder.relativeLayout.setLayoutParams(mImageViewLayoutParams);
            // Loads the thumbnail asynchronously; the fetcher pauses while the grid is flinging.
            mImageFetcher.loadImage(formatData.get(position).getString("path"),holder.imageview);
            return convertView;
        }

        /**
         * Flips the "check" flag at this list index and the holder's checkbox to match, then
         * updates the count label.
         */
        public void start_check_event(int checkID,ViewHolder finalHolder){
                Log.e(TAG,"CheckBox點選的id="+checkID);
                boolean ischeck = formatData.get(checkID).getBoolean("check");
                if(ischeck){
                    finalHolder.checkbox.setChecked(false);
                    formatData.get(checkID).putBoolean("check", false);
                }else{
                    finalHolder.checkbox.setChecked(true);
                    formatData.get(checkID).putBoolean("check", true);
                }
                countPhoto_event();
        }
        /**
         * Sets the item height. Useful for when we know the column width so the height can be set
         * to match.
         *
         * @param height
         */
        public void setItemHeight(int height){
            // An unchanged height returns without a redraw. Otherwise new layout params are built,
            // the fetcher decodes at the new height, and the grid is redrawn.
            if (height == mItemHeight)
                return;

            mItemHeight = height;
            mImageViewLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight);
            relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight);
            mImageFetcher.setImageSize(height);
            notifyDataSetChanged();
        }

        public void setNumColumns(int numColumns){
            // Stays zero until onGlobalLayout has a usable width, which keeps the column
            // calculation running.
            this.mNumColumns = numColumns;
        }

        public int getNumColumns(){
            return this.mNumColumns;
        }
    }

    public class ViewHolder{
        RelativeLayout relativeLayout;
        ImageView imageview;
        CheckBox checkbox;
        TextView textview;
        /**
         * Holds the position the holder was created for; it is only logged and is not updated when
         * the view is recycled.
         */
        int id = 0;
        public ViewHolder(int id){
            this.id = id;
        }

    }
}
