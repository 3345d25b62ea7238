/*
 * Shows the pump inspection photos from the album directories in a checkable thumbnail grid and
 * lets the user delete, return, shoot or import photos. The adapter's constructor fills
 * formatData, a list of Bundles holding a "path" and a "check" flag. The grid, the check toggles,
 * the delete dialog and the OK button all read and change that same list, and camera or gallery
 * results replace it. Buttons live in the host activity and are wired by setUI, which runs from
 * the grid's global layout listener on every layout pass. Camera shots go through
 * mCurrentPhotoPath, which is set before the camera starts and read again in onActivityResult and
 * onResume.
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
import tw.gov.melvaren.pro.activity.hsinspect.HSPumpActivity;
import tw.gov.melvaren.pro.activity.map.Network;
import tw.gov.melvaren.pro.activity.map.PlaceLatLng;
import tw.gov.melvaren.pro.activity.survey.AlbumStorageDirFactory;
import tw.gov.melvaren.pro.activity.survey.FroyoAlbumDirFactory;
import tw.gov.melvaren.pro.data.sqldata.ImageLocationRecord;
import tw.gov.melvaren.pro.util.FilePhotoProcess;
import tw.gov.melvaren.pro.util.PhotoProcess;

/**
 * Acts as its own grid item click listener. It keeps the pending camera file path across the round
 * trip to the camera app.
 */
public class HSPumpImageGridFragment extends Fragment implements AdapterView.OnItemClickListener{
	private static final String TAG = "HSPumpImageGridFragment";
	private static final String JPEG_FILE_PREFIX = "IMG_";
	private static final String JPEG_FILE_SUFFIX = ".jpg";
	private static final String IMAGE_CACHE_DIR = "thumbs";
	
	/**
	 * Thumbnail size and spacing in pixels, read from dimens in onCreate; the layout listener
	 * divides the grid width by their sum to get the column count.
	 */
	private int mImageThumbSize;
    private int mImageThumbSpacing;
    private ImageAdapter mAdapter;
    private ImageFetcher mImageFetcher;
    private TextView title_textView;
    private TextView remark_textView;
    private Button selectFromGalleryBtn;
    private Button selectOkBtn;
    private Button deleteBtn;
    private Button addPhotoBtn;
    private Button photoShotBtn;
    Bitmap loadingBitmap;
    GridView mGridView;
    /**
     * One Bundle per photo with keys "path" (String) and "check" (boolean). It is null until the
     * ImageAdapter constructor assigns it, and every later reload resets all checks to false.
     */
    LinkedList<Bundle> formatData = null;
    /**
     * When true, setUI hides the OK button; it takes effect on the next layout pass that runs
     * setUI.
     */
    private boolean isIndependent = false;
    
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int ACTION_TAKE_PHOTO_B = 1;
	private static final int ACTION_SELECT_PHOTO_FROM_GALLERY = 2;
	/**
	 * Absolute path of the file prepared for the camera or copied from the gallery; null when
	 * preparing the camera file failed.
	 */
	private String mCurrentPhotoPath = null;
	/**
	 * Both are created lazily by getLocation; onDestroy unregisters the listener only if both
	 * exist.
	 */
	private LocationManager locMan = null;
	private Network listener = null;
	
	public void setIsIndependent(boolean value){
    	isIndependent=value;
    }
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables the menu callbacks so onOptionsItemSelected can receive the clear_cache item.
        setHasOptionsMenu(true);

        mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        mImageThumbSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
        
        // Building the adapter also loads the photo list and assigns formatData, so formatData is
        // non-null from this point on.
        mAdapter = new ImageAdapter(getActivity());
        
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory

        // The fetcher decodes at mImageThumbSize until ImageAdapter.setItemHeight passes the
        // measured column width to setImageSize.
        mImageFetcher = new ImageFetcher(getActivity(), mImageThumbSize);
        mImageFetcher.setLoadingImage(R.drawable.empty_photo);
    }

	@Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.image_grid_fragment, container, false);
        mGridView = (GridView) v.findViewById(R.id.gridView);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        // Background loading is paused only while the grid is flinging and resumed on any other
        // scroll state.
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Pause fetcher to ensure smoother scrolling when flinging
            	//停止或啟動非同步工作緒執行緒
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    mImageFetcher.setPauseWork(true);
                } else {
                    mImageFetcher.setPauseWork(false);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
            }
        });
        
        //GridView的長寬
        mGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Columns are computed once, while mNumColumns is still 0. Integer division
                // happens before Math.floor; for example, width 1080 with thumb 200 and spacing 10
                // gives 1080/210 = 5 columns and a column width of 1080/5 - 10 = 206. If the grid
                // is narrower than one cell, numColumns is 0 and the next layout pass tries again.
                if (mAdapter.getNumColumns() == 0) {
                    final int numColumns = (int) Math.floor(
                            mGridView.getWidth() / (mImageThumbSize + mImageThumbSpacing));
                    if (numColumns > 0) {
                        int columnWidth = (mGridView.getWidth() / numColumns) - mImageThumbSpacing;
                        Log.e(TAG, "columnWidth=" + columnWidth);
                        mAdapter.setNumColumns(numColumns);
                        mAdapter.setItemHeight(columnWidth);
                    }
                }
                // Runs on every layout pass, so view lookup and button wiring are repeated each
                // time the layout changes.
                setUI();
            }
        });
        
        return v;
    }
    
    public void setUI() {
    	// Views are looked up in the host activity's layout, not in this fragment's view, so the
    	// activity must contain all of these ids.
    	title_textView = (TextView) getActivity().findViewById(R.id.title);
    	remark_textView = (TextView) getActivity().findViewById(R.id.remark);
    	selectFromGalleryBtn = (Button) getActivity().findViewById(R.id.selectFromGalleryBtn) ;
    	selectOkBtn = (Button) getActivity().findViewById(R.id.selectOkBtn) ;
    	deleteBtn = (Button) getActivity().findViewById(R.id.deleteBtn) ;
    	addPhotoBtn = (Button) getActivity().findViewById(R.id.addPhotoBtn) ;
    	photoShotBtn = (Button) getActivity().findViewById(R.id.photoShotBtn);
        setBtnListener();
        if(isIndependent){
        	selectOkBtn.setVisibility(View.GONE);
        }
    }
    
    public void setBtnListener() {
    	selectFromGalleryBtn.setOnClickListener(
    			new Button.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					// Opens the system image picker; the chosen URI comes back in
    					// onActivityResult under ACTION_SELECT_PHOTO_FROM_GALLERY.
    					Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    	
    					startActivityForResult(photoPickerIntent, ACTION_SELECT_PHOTO_FROM_GALLERY);
    				}
    			});
    	selectOkBtn.setOnClickListener(
    			new Button.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					Log.e(TAG, "按了按鈕");
    		        	// Collects the checked paths in list order and returns them under the
    		        	// "paths" key; if nothing is checked, the list is empty but the result is
    		        	// still RESULT_OK.
    		        	ArrayList<String>paths = new ArrayList<String>();
    		        	for(int i=0;i<formatData.size();i++){
    		        		if(formatData.get(i).getBoolean("check")==true){
    		        			paths.add(formatData.get(i).getString("path"));
    		        		}
    		        	}
    		        	Intent intent = new Intent() ;
    		        	Bundle b = new Bundle();
    		        	b.putStringArrayList("paths", paths);
    		        	intent.putExtras(b) ;
    		        	// 傳回父層
    		        	getActivity().setResult(Activity.RESULT_OK, intent) ;
    		           	//結束此 Activity
    		           	getActivity().finish() ;
    				}
    			});
    	deleteBtn.setOnClickListener(
    			new Button.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					Log.e(TAG, "按了deleteBtn按鈕");
    					// Deleting requires at least one checked photo; otherwise only a notice
    					// dialog is shown.
    					if(getCheckCount()<=0){
    						new AlertDialog.Builder(getActivity()).setTitle("提醒")
    						.setIcon(R.drawable.attention_icon)
					   		.setMessage("請選擇.").setPositiveButton("確定",
					   			new DialogInterface.OnClickListener() {
					   				@Override
					   				public void onClick(DialogInterface dialog, int which) {
					   					
					   				}
				       	})
				       	.show();
    					}else{
	    					new AlertDialog.Builder(getActivity()).setTitle("刪除巡查照片")
	    						.setIcon(R.drawable.error_icon)
					   			.setMessage("是否要刪除").setPositiveButton("確定",
					   				new DialogInterface.OnClickListener() {
					   					@Override
					   					public void onClick(DialogInterface dialog, int which) {
					   						//刪圖
					   						ArrayList<String>deletePathList = new ArrayList<String>();
					   						// For each checked photo, the file is deleted and its
					   						// location record is removed by file name: the text
					   						// after the last '/', so "/a/b/IMG_x.jpg" gives
					   						// "IMG_x.jpg". The record helper is closed once after
					   						// the loop.
					   						ImageLocationRecord imageLocationRecord = new ImageLocationRecord(getActivity(),false);
					   						for(int i=0;i<formatData.size();i++){
										  		if(formatData.get(i).getBoolean("check")==true){
										  			PhotoProcess.delete_pic(formatData.get(i).getString("path"));
										  			String path = formatData.get(i).getString("path");
											  		int photoidIndex = path.lastIndexOf('/');
											  		String photoid = path.substring(photoidIndex+1);
											  		imageLocationRecord.deleteData(photoid);
										  			deletePathList.add(formatData.get(i).getString("path"));
										  		}
										  	}
					   						imageLocationRecord.close();
					   						//刪listview
					   						for(int i=0;i<deletePathList.size();i++){
					   							for(int j=0;j<formatData.size();j++){
					   								if(formatData.get(j).getString("path").equals(deletePathList.get(i))){
					   									formatData.remove(j);
					   								}
					   							}
					   						}
					   						mAdapter.notifyDataSetChanged();
					   						//刪檔_陣列
					   						for(int i=0;i<deletePathList.size();i++){
					   							// Also drops the deleted paths from the static path
					   							// list held by HSPumpActivity, so the activity no
					   							// longer lists them.
					   							if(HSPumpActivity.photoPathAL!=null){
						   							if(HSPumpActivity.photoPathAL.size()>0){
						   							  	for(int j=0;j<HSPumpActivity.photoPathAL.size();j++){
						   							  		if(HSPumpActivity.photoPathAL.get(j).equals(deletePathList.get(i))){
						   							  			HSPumpActivity.photoPathAL.remove(j);
						   							  		}
						   							  	}
						   							}
					   							}
					   						}
					   						// Updates the "selected" count text once the list has
					   						// shrunk.
					   						countPhoto_event();
					   					}
							       	})
							       	.setNegativeButton("取消",
							   			new DialogInterface.OnClickListener() {
							   				@Override
							   				public void onClick(DialogInterface dialog, int which) {
							   					// Cancelling leaves the checks in place and only
							   					// refreshes the count text.
							   					countPhoto_event();
							   				}
							       	})
							    .show();
    					}
    				}
    			});
    	addPhotoBtn.setOnClickListener(
    			new Button.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					// This button only logs.
    					Log.e(TAG, "按了addPhotoBtn按鈕");
    				}
    			});
    	photoShotBtn.setOnClickListener(
    			new Button.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					Log.i(TAG, "按了photoShotBtn按鈕");
    					// Starts the camera with a prepared output file; the result arrives under
    					// ACTION_TAKE_PHOTO_B.
    					dispatchTakePictureIntent(ACTION_TAKE_PHOTO_B);
    				}
    			});
    }
    
    /**
     * Counts entries whose "check" flag is true; returns 0 for an empty list.
     */
    private int getCheckCount(){
    	int count = 0; 
    	for(int i=0;i<formatData.size();i++){
    		 if(formatData.get(i).getBoolean("check")==true){
    			 count++;
    		 }
    	 }
		return count;
    }
    
	@Override
    public void onResume() {
        super.onResume();
        // Runs when returning from the camera. A file under 1000 bytes counts as not fully written
        // and is deleted, which also makes the next exists() check fail. A file over 1,000,000
        // bytes is resized again with the current location; sizes in between are left as they are.
        if(mCurrentPhotoPath!=null){
      	  File m_pic =new File(mCurrentPhotoPath);
      	  
      	  if(m_pic.exists() && m_pic.length()<1000){
      		  //圖沒有下載完成
      		  m_pic.delete();
      	  }
      	  if(m_pic.exists() && m_pic.length()>1000000){
         		Log.i(TAG,"圖沒有Resize,Resize Again");
         		// Default coordinates from PlaceLatLng, replaced only when both latitude and
         		// longitude are greater than 0, so a fix at zero or negative values keeps the
         		// default.
         		double lon = PlaceLatLng.Kaohsiung.longitude; 
         		double lat = PlaceLatLng.Kaohsiung.latitude; 
         		Log.i(TAG, "位置:" + lat + "_" + lon);
         		Location loc = getLocation();
           	  if(loc != null){
           		  if(loc.getLatitude()>0 && loc.getLongitude()>0){
           			lat = loc.getLatitude(); 
           			lon = loc.getLongitude();
           			Log.i(TAG,"<2>目前位置:" + lat + "_" + lon);
           		  }
           	  }
           	  // The coordinate array is ordered longitude first, then latitude, followed by the
           	  // origin and main album names.
           	  PhotoProcess.resize_pic(getActivity(),mCurrentPhotoPath, new double[]{lon, lat},getActivity().getResources().getString(R.string.hspump_origin_album_name),getActivity().getResources().getString(R.string.hspump_album_name));
         	}
        }
        // Undoes onPause's early exit so queued loads can run again, and redraws in case
        // formatData was replaced by a result callback.
        mImageFetcher.setExitTasksEarly(false);
        mAdapter.notifyDataSetChanged();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Unpauses before asking tasks to exit early so that paused work is not left waiting, then
        // flushes the cache.
        mImageFetcher.setPauseWork(false);
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mImageFetcher.closeCache();
        if (locMan != null && listener != null) locMan.removeUpdates(listener);
    }
    
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override 
    //GridView某一個item被點選
    public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
        Log.e(TAG,"position="+position);
        Log.e(TAG,"id="+id);
        Utils.hasJellyBean();
    }

   
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Clears the fetcher's cache and confirms with a toast; other items go to the default
        // handling.
        if (item.getItemId() == R.id.clear_cache) {
            mImageFetcher.clearCache();
            Toast.makeText(
                    getActivity(), R.string.clear_cache_complete_toast,Toast.LENGTH_SHORT).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }
    
    /**
     * Same count as getCheckCount; for example, 3 checked items show "挑了(3)張", and zero clears the
     * text.
     */
    public void countPhoto_event(){
    	int count=0;
    	for(int i=0;i<formatData.size();i++){
    		 if(formatData.get(i).getBoolean("check")==true){
    			 count++;
    		 }
    	 }
    	 if(count>0)
    		 remark_textView.setText("挑了("+count+")張");
    	 else
    		 remark_textView.setText("");
   }
    
    @SuppressLint("MissingPermission")
    //取得位置
  	private Location getLocation(){
  		Location gpsLoc = null;
    	Location networkLoc = null;
		 if(listener == null) listener = new Network(getActivity());
    	 if(locMan == null)
  			locMan = (LocationManager)getActivity().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    	
    	try{
	    	if(locMan.isProviderEnabled(LocationManager.GPS_PROVIDER)){
	    		// Updates are requested only so the last known location gets refreshed. The
	    		// listener is kept and removed in onDestroy.
	    		locMan.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 0, listener);
	    		gpsLoc = locMan.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	    	}
	    	if(locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
	    		locMan.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, 0, listener);
	    		networkLoc = locMan.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	    	}
    	}catch(IllegalArgumentException e){
    		android.util.Log.i("error",e.toString());
    	}
    	if(gpsLoc==null && networkLoc==null){
    		return null;
    	}
    	if(networkLoc!=null){
    		return networkLoc;
    	}else{
    		return gpsLoc;
    	}
  	}
    
    /**
     * Only ACTION_TAKE_PHOTO_B prepares an output file; any other code launches the bare capture
     * intent.
     */
    private void dispatchTakePictureIntent(int actionCode) {
    	
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    	
        switch(actionCode) {
            case ACTION_TAKE_PHOTO_B:
                File f = null;
                
                try {
                    f = setUpPhotoFile();
                    mCurrentPhotoPath = f.getAbsolutePath();
                    // The authority string must match the FileProvider declared by the app, or
                    // getUriForFile throws.
                    Uri photoURI = FileProvider.getUriForFile(getActivity(),"tw.gov.melvaren.pro.fileprovider", f);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    takePictureIntent.putExtra("android.intent.extra.screenOrientation", 160);
                    //讓可處理拍照的 App 取得輸出檔案的讀寫權限
                    List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    // Grants read and write access on the output URI to every activity that can
                    // handle the capture intent, so the chosen camera app can write the file.
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        getActivity().grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                } catch (IOException e) {
                    Log.i(TAG, "dispatchTakePictureIntent:" + e.toString());
                    f = null;
                    mCurrentPhotoPath = null;
                    return;
                }
                break;
    		default:
                break;
        } // switch
        // Not reached when file creation failed; mCurrentPhotoPath is then null.
        startActivityForResult(takePictureIntent, actionCode);
    }
    
    /**
     * Records the new file's path in mCurrentPhotoPath as a side effect; dispatchTakePictureIntent
     * then assigns the same value again.
     */
    private File setUpPhotoFile() throws IOException {
        File f = createImageFile();
        mCurrentPhotoPath = f.getAbsolutePath();
        Log.i(TAG, "mCurrentPhotoPath : " + mCurrentPhotoPath);
        return f;
    }
    
    /**
     * Builds names like IMG_yyyyMMdd_HHmmss_<random>.jpg in the album directory given by
     * FilePhotoProcess. createTempFile creates the file empty, so a camera that never writes
     * leaves a 0-byte file that onResume deletes.
     */
    private File createImageFile() throws IOException {
    	String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    	Log.i(TAG,"timeStamp:" + timeStamp.toString());
        String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
        Log.i(TAG,"imageFileName:" + imageFileName);
        FilePhotoProcess fpp = new FilePhotoProcess(getActivity(),getActivity().getResources().getString(R.string.hspump_origin_album_name),getActivity().getResources().getString(R.string.hspump_album_name));
        File albumF = fpp.getAlbumDir();
        Log.i(TAG,"albumF:" + albumF.toString());
        File imageF = File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, albumF);
        Log.i(TAG,"imageF:" + imageF.toString());
        return imageF;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	Log.i(TAG, "圖台onActivityResult");
    	Log.i(TAG, "requestCode=" + requestCode);
    	Log.i(TAG, "resultCode=" + resultCode);
    	switch(requestCode) {
            case ACTION_TAKE_PHOTO_B: {
                // Any result other than RESULT_CANCELED is treated as a photo taken.
                if (resultCode != Activity.RESULT_CANCELED) {
                    handleBigCameraPhoto();
                    Log.i(TAG, "Model=" + Build.MODEL);
                    //ASUS 機型只更新資料，其他機型繼續拍下一張
                    if(Build.MODEL.startsWith("ASUS")){
                		Log.i(TAG,"ASUS Start try to refresh");
                		// The new list is not pushed to the grid here; onResume, which runs after
                		// this callback, calls notifyDataSetChanged.
                		formatData = mAdapter.formatNewData(mAdapter.filePhotoProcess.getHSPumpPhotoTotalListWithFilter());
                		Log.i(TAG,"ASUS End of try to refresh");
                    }else{
                    	dispatchTakePictureIntent(ACTION_TAKE_PHOTO_B);
                    }
                } else{//cancel
                	// Cancelling deletes the empty file prepared for the shot that was not taken,
                	// then reloads the list, so the photos from the earlier shots in the loop
                	// appear.
                	PhotoProcess.delete_pic(mCurrentPhotoPath);
                	Log.i(TAG,"Start try to refresh");
                	formatData = mAdapter.formatNewData(mAdapter.filePhotoProcess.getHSPumpPhotoTotalListWithFilter());
                	Log.i(TAG,"End of try to refresh");
                }
                break;
            } // ACTION_TAKE_PHOTO_B
            
            case ACTION_SELECT_PHOTO_FROM_GALLERY: {
				// A cancelled pick or an empty URI changes nothing.
				if (resultCode == Activity.RESULT_CANCELED)
					break;
				
				Uri imageUri = data.getData();
				if (imageUri == null || imageUri.toString().isEmpty())
					break;
				//copy a file from gallery to my folder
				try{
					// The picked image is copied into the main album under a new IMG_ timestamp
					// name, processed like a camera shot, and then any file of the same name in
					// the origin album directory is removed.
					String albumName = getActivity().getString(R.string.hspump_album_name);
					AlbumStorageDirFactory mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
					File newFile = mAlbumStorageDirFactory.getAlbumStorageDir(getContext(), albumName);
					String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			    	Log.i(TAG,"timeStamp:" + timeStamp.toString());
			        String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
			    	newFile = File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, newFile);
		    		Log.i(TAG,"to "+newFile.getAbsolutePath());
		    		FilePhotoProcess.copy(getActivity(), imageUri, newFile);
		    		//處理圖片前先給mCurrentPhotoPath路徑
		    		mCurrentPhotoPath = newFile.getAbsolutePath();
		    		handleBigCameraPhoto();
		    		//處理完圖片後刪除原始相簿中的同名圖片
		    		String originAlbumName = getActivity().getString(R.string.hspump_origin_album_name);
					File originFileDir = mAlbumStorageDirFactory.getAlbumStorageDir(getContext(), originAlbumName);
					File originFile = new File(originFileDir.getAbsolutePath()+"/"+newFile.getName());
					if(originFile.exists()){
						originFile.delete();
					}
		    		//更新格式資料
					formatData = mAdapter.formatNewData(mAdapter.filePhotoProcess.getHSPumpPhotoTotalListWithFilter());
		    		}catch(IOException e){
		    			Log.e(TAG,e.toString());
		    			Toast.makeText(getActivity(), "無法加入照片", Toast.LENGTH_SHORT).show();
		    			
		    		}
				break;
			} //ACTION_SELECT_PHOTO_FROM_GALLERY
            
    	} // switch
    }
    
    /**
     * Reads the DATA column of the first row for the URI; the cursor is closed in finally on both
     * return and exception.
     */
    public String getRealPathFromURI(Context context,Uri contentUri) {
        Cursor cursor = null;
        try { 
            String[] proj = {  MediaStore.Images.Media.DATA };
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
     * Uses the same location rule as onResume: the PlaceLatLng default unless both coordinates of
     * the returned fix are positive. It then passes the path, [lon, lat] and both album names to
     * resize_pic. A null path is only logged.
     */
    private void handleBigCameraPhoto() {
        if(mCurrentPhotoPath == null)
        	Log.i(TAG,"mCurrentPhotoPath is null");
        if (mCurrentPhotoPath != null) {
        	double lon = PlaceLatLng.Kaohsiung.longitude; 
     		double lat = PlaceLatLng.Kaohsiung.latitude; 
     		Log.i(TAG, "位置:" + lat + "_" + lon);
     		Location loc = getLocation();
       	  if(loc != null){
       		  if(loc.getLatitude()>0 && loc.getLongitude()>0){
       			lat = loc.getLatitude(); 
       			lon = loc.getLongitude();
       			Log.i(TAG,"<2>目前位置:" + lat + "_" + lon);
       		  }
       	  }
       	  PhotoProcess.resize_pic(getActivity(),mCurrentPhotoPath, new double[]{lon, lat},getActivity().getResources().getString(R.string.hspump_origin_album_name),getActivity().getResources().getString(R.string.hspump_album_name));
        }
    }

    /**
     * Binds cells straight from the outer formatData field, so replacing that list changes what
     * the adapter shows.
     */
    public class ImageAdapter extends BaseAdapter {
		private int mItemHeight = 0;
        private int mNumColumns = 0;
        FilePhotoProcess filePhotoProcess = null;
        private LayoutInflater mInflater; // For "recycling" views

        //AbsListView.LayoutParams給它個高 & 寬
        private AbsListView.LayoutParams mImageViewLayoutParams;
        private RelativeLayout.LayoutParams relativeParams;

        public ImageAdapter(Context context) {
        	mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	mImageViewLayoutParams =new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        	relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        	// The FilePhotoProcess built here is also used by onActivityResult to reload the
        	// filtered photo list.
        	filePhotoProcess = new FilePhotoProcess(getActivity(),getActivity().getResources().getString(R.string.hspump_origin_album_name),getActivity().getResources().getString(R.string.hspump_album_name));
        	formatData = formatNewData(filePhotoProcess.getHSPumpPhotoTotalListWithFilter());
        }
        
        /**
         * Wraps each path, in order, in a Bundle with check set to false; an empty list gives
         * empty data. It does not assign formatData itself, so callers do.
         */
        public LinkedList<Bundle> formatNewData(LinkedList<String> pathList){
        	LinkedList<Bundle> data = new LinkedList<Bundle>();
        	for(int i=0;i<pathList.size();i++){
        		Bundle bd = new Bundle();
        		bd.putString("path", pathList.get(i));
        		bd.putBoolean("check", false);
        		data.add(bd);
        	}
        	return data;
        }

        @Override
        public int getCount() {
            return formatData.size();
        }

        @Override
        public Object getItem(int position) {
        	return formatData.get(position).getString("path");
        }

        /**
         * Position doubles as the stable id, matching hasStableIds.
         */
        @Override
        public long getItemId(int position) {
        	//同一個View重複呼叫後，這個position不變
            return position;
        }

        @Override
        public int getViewTypeCount() {
        	//回傳所有的sub view類型
            return 2;
        }

        /**
         * Cells in the first row (position below the column count) form a separate recycling pool;
         * getView builds both types the same way.
         */
        @Override
        public int getItemViewType(int position) {
        	//回傳position item要呼叫的sub view類型
            return (position < mNumColumns) ? 1 : 0;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }        

        @Override
		public View getView(int position, View convertView, ViewGroup container) {
			// Uses the holder pattern; ViewHolder.id keeps the position at creation and is only
			// logged.
			ViewHolder holder = null;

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
			Log.e(TAG,"id="+position);
			Log.e(TAG,"holder.id="+holder.id);
			// The position stored as the view id is read back in the click listeners as the index
			// into formatData; listeners are rebound on every call because a recycled cell shows a
			// new position.
			holder.checkbox.setId(position);
			holder.checkbox.setChecked(formatData.get(position).getBoolean("check"));
			String path = getItem(position).toString();
			int slashIndex = path.lastIndexOf("/");
			String nowPicName = path.substring(slashIndex + 1);
			if(nowPicName.startsWith("IMG_")){
				// Thumbnail names follow the IMG_yyyyMMdd_HHmmss pattern from createImageFile, so
				// the fixed offsets pick out month, day, hour and minute, as in the other grids. For
				// example, IMG_20240315_093012_xxx.jpg shows as "03/15 09:30". A name starting with
				// IMG_ but shorter than 17 characters throws StringIndexOutOfBoundsException.
				String MM = nowPicName.substring(8, 10);// IMG_yyyyMMdd_HHmmss
				String dd = nowPicName.substring(10, 12);
				String hh = nowPicName.substring(13, 15);
				String mm = nowPicName.substring(15, 17);
				String dateStr = MM + "/" + dd + " " + hh + ":" + mm;
				holder.textview.setText(dateStr);
			} else
				holder.textview.setText("");
			final ViewHolder finalHolder = holder;
			holder.checkbox.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
				  	int id = ((CheckBox) v).getId();
					start_check_event(id, finalHolder);
				}
			});
			holder.imageview.setId(position);
			holder.imageview.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					int id = v.getId();
					Log.e(TAG,"imageView點選的id=" + id);
					start_check_event(id, finalHolder);
				}
			});
			int iHeight = holder.imageview.getLayoutParams().height;
			// Cell height comes from setItemHeight; before the first measurement the params are
			// MATCH_PARENT in both directions.
			holder.relativeLayout.setLayoutParams(mImageViewLayoutParams);
            mImageFetcher.loadImage(formatData.get(position).getString("path"), holder.imageview);
			return convertView;
		}
        
        /**
         * Toggles the "check" flag at the index and sets the checkbox from the new flag. A
         * checkbox click has already toggled the box itself, so it ends in the same state. It then
         * refreshes the count text.
         */
        public void start_check_event(int id,ViewHolder holder){
        	Log.e(TAG,"CheckBox點選的id=" + id);
			if(formatData.get(id).getBoolean("check")==true){//原本是true,改變成false
				holder.checkbox.setChecked(false);
				formatData.get(id).putBoolean("check", false);
			}else{//原本是false,改變成true
				holder.checkbox.setChecked(true);
				formatData.get(id).putBoolean("check", true);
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
            // Returning early on an unchanged height keeps repeated layout passes from rebuilding
            // params and redrawing.
            if (height == mItemHeight) {
                return;
            }
            mItemHeight = height;
            // The new params use the column width as the height, so the cells come out square, and
            // the fetcher is told to decode at that size.
            mImageViewLayoutParams =
                    new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight);
            relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mItemHeight);
            mImageFetcher.setImageSize(height);
            notifyDataSetChanged();
        }

        /**
         * Besides the view types, the column count guards the one-time column computation in the
         * layout listener.
         */
        public void setNumColumns(int numColumns) {
            mNumColumns = numColumns;
        }

        public int getNumColumns() {
            return mNumColumns;
        }
    }

    /**
     * Holds a cell's child views for reuse; id is set only when the holder is created.
     */
    public class ViewHolder {
		 RelativeLayout relativeLayout;
		 ImageView imageview;
		 CheckBox checkbox;
		 TextView textview;
		 int id=0;
		 public ViewHolder(int id){
			 this.id=id;
		 }
	}

}
