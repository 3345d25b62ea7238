/*
 * Shows the photos of the inspection album as a grid of thumbnails that can be checked, inside its
 * host activity. The user can take new photos, import one from the gallery, delete the checked
 * ones, or send the checked paths back to the caller. The fragment and its inner ImageAdapter
 * share the formatData list, where each Bundle holds a file path under "path" and a selection flag
 * under "check". Camera and gallery results come back to onActivityResult, which runs the new file
 * through PhotoProcess.resize_pic and rebuilds formatData from FilePhotoProcess. ImageFetcher
 * loads the thumbnails and is paused, flushed and closed in step with the fragment lifecycle.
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
import tw.gov.melvaren.pro.activity.hsinspect.HSSplashWallActivity;
import tw.gov.melvaren.pro.activity.map.Network;
import tw.gov.melvaren.pro.activity.map.PlaceLatLng;
import tw.gov.melvaren.pro.activity.survey.AlbumStorageDirFactory;
import tw.gov.melvaren.pro.activity.survey.FroyoAlbumDirFactory;
import tw.gov.melvaren.pro.data.sqldata.ImageLocationRecord;
import tw.gov.melvaren.pro.util.FilePhotoProcess;
import tw.gov.melvaren.pro.util.PhotoProcess;

public class HSSplashWallImageGridFragment extends Fragment implements AdapterView.OnItemClickListener {
	private static final String TAG= HSSplashWallImageGridFragment.class.getSimpleName();
	/**
	 * Subfolder name for the thumbnail cache, used only to build the cache params in onCreate.
	 */
	private static final String IMAGE_CACHE_DIR = "thumbs";
    /**
     * Names built from this prefix plus a yyyyMMdd_HHmmss stamp are what getView cuts apart for
     * the date label, so the prefix and the stamp format must stay in step.
     */
    private static final String JPEG_FILE_PREFIX = "IMG_";
    private static final String JPEG_FILE_SUFFIX = ".jpg";
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them to tell a camera
     * shot from a gallery pick.
     */
    private static final int ACTION_TAKE_PHOTO_B = 1;
    private static final int ACTION_SELECT_PHOTO_FROM_GALLERY = 2;

	private int mImageThumbSize;
	private int mImageThumbSpacing;
	private ImageAdapter mAdapter;
	private ImageFetcher mImageFetcher;
	private Button addPhotoBtn, selectFromGalleryBtn, selectOkBtn, deleteBtn, photoShotBtn;
	GridView mGridView;
	Bitmap loadingBitmap;
	private TextView title_textView, remark_textView;
	/**
	 * Shared by the fragment and ImageAdapter: one Bundle per grid cell, with the path under
	 * "path" and the selection flag under "check". The adapter constructor fills it during
	 * onCreate, and it is replaced as a whole after every capture or import.
	 */
	LinkedList<Bundle> formatData =null;
    /**
     * When true, setUI hides the OK button, so the selected paths cannot be handed back to a
     * caller. It must be set before the first layout pass to take effect.
     */
    private boolean isIndependent =false;
	public void setIsIndependent(boolean value){
		isIndependent = value;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		
		// Thumbnail size and spacing feed the column calculation in the layout listener of
		// onCreateView.
		mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
		mImageThumbSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
		// Building the adapter here also loads the first photo list into formatData, so formatData
		// is non-null from this point on.
		mAdapter = new ImageAdapter(getActivity());
		
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(),IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(0.25f); 
		// The fetcher starts at the nominal thumbnail size; setItemHeight later resizes it to the
		// real column width.
		mImageFetcher = new ImageFetcher(getActivity(), mImageThumbSize);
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
                    // Any state other than a fling resumes loading, so the queued thumbnails
                    // restart once a fling ends.
                    mImageFetcher.setPauseWork(false);
                }
            }
            
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
        });
        
        // This listener is used to get the final width of the GridView and then calculate the
        // number of columns and the width of each column. The column width is used to set the height
        // of each view.
        mGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                	// Columns are fixed only once, while the adapter still reports zero; later
                	// layout passes skip this calculation.
                	if (mAdapter.getNumColumns() == 0){
                		// Integer division already floors the result. A 720 px grid with 100 px
                		// thumbnails and 4 px spacing gives 720 / 104 = 6 columns. A grid narrower
                		// than one thumbnail plus its spacing gives 0, nothing is set, and the
                		// next layout pass tries again.
                		final int numColumns = (int) Math.floor(mGridView.getWidth() / (mImageThumbSize + mImageThumbSpacing));
                			if (numColumns > 0) {
                				// Continuing the example, 720 / 6 - 4 = 116 px per column. This
                				// width also becomes the cell height, so the cells are square.
                				final int columnWidth = (mGridView.getWidth() / numColumns) - mImageThumbSpacing;
                				Log.e(TAG,"columnWidth="+columnWidth);
                				mAdapter.setNumColumns(numColumns);
                				mAdapter.setItemHeight(columnWidth);
                			}
                	}
                	// setUI looks up its views in the host activity's layout rather than in v, and
                	// it runs on every layout pass, so the button listeners are attached again
                	// each time.
                	setUI();
                }
            });
		
		return v;
	}
	
	/**
	 * Binds the title, remark and button views from the activity. The activity layout must contain
	 * all these ids, or setBtnListener fails on a null button.
	 */
	public void setUI(){
		title_textView = (TextView)getActivity().findViewById(R.id.title);
		remark_textView = (TextView) getActivity().findViewById(R.id.remark);
		selectFromGalleryBtn = (Button)getActivity().findViewById(R.id.selectFromGalleryBtn);
		selectOkBtn= (Button)getActivity().findViewById(R.id.selectOkBtn);
		deleteBtn = (Button)getActivity().findViewById(R.id.deleteBtn);
		addPhotoBtn = (Button)getActivity().findViewById(R.id.addPhotoBtn);
		photoShotBtn= (Button)getActivity().findViewById(R.id.photoShotBtn);
		setBtnListener();
		if(isIndependent){
			selectOkBtn.setVisibility(View.GONE);
		}
	}
	
	public void setBtnListener(){
		selectFromGalleryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_PICK on the external image store lets the user choose one picture; its
				// URI comes back to onActivityResult under ACTION_SELECT_PHOTO_FROM_GALLERY.
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI); 
				startActivityForResult(photoPickerIntent, ACTION_SELECT_PHOTO_FROM_GALLERY); 
			}
		});
		
		selectOkBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e(TAG,"按了按鈕");
				// Collects the paths of the checked cells in grid order and returns them under
				// "paths" with RESULT_OK. An empty list is returned when nothing is checked.
				ArrayList<String> paths = new ArrayList<String>();
				
				for(int i=0;i<formatData.size();i++){
					if(formatData.get(i).getBoolean("check")){
						paths.add(formatData.get(i).getString("path"));
					}
				}
				
				Intent intent = new Intent(); 
				Bundle data = new Bundle(); 
				data.putStringArrayList("paths", paths); 
				intent.putExtras(data); 
				getActivity().setResult(Activity.RESULT_OK,intent); 
				getActivity().finish(); 
			}
		});
		
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e(TAG,"按了deleteBtn按鈕");
				// With nothing checked, only a notice dialog is shown and no file is touched.
				int count = getCheckCount();
				if(count <=0){
					new AlertDialog.Builder(getActivity())
					.setTitle("提醒")
		    		.setIcon(R.drawable.attention_icon)
		    		.setMessage("請選擇.")
		    		.setPositiveButton("確定", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
		    			
		    		}).show();
					return;
				}else{
					 new AlertDialog.Builder(getActivity())
				    .setTitle("刪除巡查照片")
				    .setIcon(R.drawable.error_icon)
				    // Set the dialog message.
				    .setMessage("是否要刪除")
				    .setPositiveButton("確定", new DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface arg0, int arg1) {
				        	// For each checked cell, the file is deleted, its ImageLocationRecord
				        	// row is removed by file name (the part after the last slash), and the
				        	// full path is kept for the list cleanup below.
				        	ArrayList<String> delPaths = new ArrayList<String>();
				        	ImageLocationRecord ilr = new ImageLocationRecord(getActivity(),false);
				        	for(int i=0;i<formatData.size();i++){
								if(formatData.get(i).getBoolean("check")){
									PhotoProcess.delete_pic(formatData.get(i).getString("path"));
									String path = formatData.get(i).getString("path");
									ilr.deleteData(path.substring(path.lastIndexOf('/')+1));
									delPaths.add(formatData.get(i).getString("path"));
								}
							}
				        	// The record helper is closed once, after every row is handled.
				        	ilr.close();
				        	// Drops the deleted paths from formatData so the grid, redrawn right
				        	// after, no longer shows them.
				        	for(int i=0;i<delPaths.size();i++){
				        		for(int j=0;j<formatData.size();j++){
									String path = formatData.get(j).getString("path");
									if(path.equals(delPaths.get(i))){
										formatData.remove(j);
									}
				        		}
				        	}
				        	
				        	mAdapter.notifyDataSetChanged();
				        	
				        	// Also removes the deleted paths from the activity's static
				        	// photoPathAL list, matching on the full path string.
				        	for(int i=0;i<delPaths.size();i++){
								if(HSSplashWallActivity.photoPathAL!=null && HSSplashWallActivity.photoPathAL.size()>0){
									for(int j=0;j<HSSplashWallActivity.photoPathAL.size();j++){
										if(HSSplashWallActivity.photoPathAL.get(j).equals(delPaths.get(i))){
											HSSplashWallActivity.photoPathAL.remove(j);
										}
									}
								}
							}
				        	
							// Refreshes the selection count label, which no longer counts the
							// removed cells.
							countPhoto_event();
				        }       
				    })
				    .setNegativeButton("取消",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							// Cancel keeps every file and only refreshes the count label.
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
	 * Counts the cells whose "check" flag is set; an empty list gives 0.
	 */
	private int getCheckCount(){
		int count =0;
		for(int i=0;i<formatData.size();i++){
			if(formatData.get(i).getBoolean("check")){
				count++;
			}
		}
		return count;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// mCurrentPhotoPath still holds the last capture or import when the fragment comes back
		// from the camera.
		if(mCurrentPhotoPath!=null){
			File checkPohto= new File(mCurrentPhotoPath);
			// A file under 1000 bytes is treated as a failed or empty capture and removed.
			if(checkPohto.exists() && checkPohto.length()<1000){
				checkPohto.delete();
			}
			// A file still over 1,000,000 bytes is treated as not yet resized and goes through
			// resize_pic again, tagged with the current location.
			if(checkPohto.exists() && checkPohto.length()>1000000){
				Log.i(TAG,"圖沒有Resize,Resize Again");
				// Coordinates start at PlaceLatLng.Kaohsiung and are replaced only by a location
				// whose latitude and longitude are both positive.
				double myLatitude = PlaceLatLng.Kaohsiung.latitude;
				double myLongitude = PlaceLatLng.Kaohsiung.longitude;
				Log.i(TAG,"位置:"+myLatitude+"_"+myLongitude);
				
				Location mLocation = getLocation();
				if (mLocation != null  && mLocation.getLatitude() > 0 && mLocation.getLongitude() > 0) {
					myLatitude = mLocation.getLatitude();
					myLongitude = mLocation.getLongitude();
					Log.i(TAG,"<2>目前位置:"+myLatitude+"_"+myLongitude);
				}
				PhotoProcess.resize_pic(getActivity(),mCurrentPhotoPath, new double[]{myLongitude,myLatitude},
						getActivity().getResources().getString(R.string.hssw_origin_album_name),
						getActivity().getResources().getString(R.string.hssw_album_name));
			}
		}
		
		// Re-enables the fetch tasks stopped in onPause and redraws the grid, which also shows any
		// list rebuilt in onActivityResult.
		mImageFetcher.setExitTasksEarly(false);
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Clears any fling pause before telling pending fetches to exit early, then flushes the
		// cache.
		mImageFetcher.setPauseWork(false);
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The cache is closed only on destroy, so a resume after a pause can keep using it.
		mImageFetcher.closeCache();
		if (locMan != null && mNetwork != null) locMan.removeUpdates(mNetwork);
	}

	@Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Log.e(TAG,"position="+position);
		Log.e(TAG,"id="+id);
		Utils.hasJellyBean();
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
        // The clear_cache item empties the fetcher's cache and confirms with a toast; any other
        // item falls through to the default handling.
        case R.id.clear_cache:
            mImageFetcher.clearCache();
            Toast.makeText(getActivity(),R.string.clear_cache_complete_toast,Toast.LENGTH_SHORT).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
	}

	 @Override
	 public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	 }


	//檢查圖片有沒有被選中
	public void countPhoto_event(){
		int count=0;
		for(int i=0;i<formatData.size();i++){
			if(formatData.get(i).getBoolean("check")){
				count++;
			}
		}
		
		// Shows the number of checked photos in the remark label, or clears the label when none
		// are checked.
		if(count>0){
			remark_textView.setText("挑了("+count+")張");
		}else{
			remark_textView.setText("");
		}
	}

	
	//GPS取得自己位置
	private LocationManager locMan = null;
	private Network mNetwork = null;
	/**
	 * Returns the last known network location if there is one, else the last known GPS fix, else
	 * null. Each enabled provider is also registered for updates every 3 seconds with no minimum
	 * distance, delivered to a Network listener. An IllegalArgumentException is logged, and
	 * whatever was read before it is still used.
	 */
	@SuppressLint("MissingPermission")
	private Location getLocation(){
		if(mNetwork == null) mNetwork = new Network(this.getActivity());
		
		// The LocationManager is fetched once from the application context and reused on later
		// calls.
		if(locMan ==null){
			locMan = (LocationManager)this.getActivity().getApplicationContext().getSystemService(Context.LOCATION_SERVICE); 
		}
        Location loc_gps = null;
        Location loc_network = null;
        try{
        	if(locMan.isProviderEnabled(LocationManager.GPS_PROVIDER)){
          	  locMan.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3*1000,(float) 0.0, mNetwork);
              loc_gps=locMan.getLastKnownLocation(LocationManager.GPS_PROVIDER);
          }
          if(locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
        	  locMan.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3*1000,(float) 0.0,  mNetwork );
              loc_network=locMan.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
          }
        }catch(IllegalArgumentException e){
        	Log.i("error",e.toString());
        }

        if(loc_gps==null && loc_network==null){
        	return null;
        }else{
        	// When both results exist, the network location wins over GPS.
        	if(loc_network!=null){
        		return loc_network;
        	}else{
        		return loc_gps;
        	}
        }
	}
	
	
	/**
	 * Path of the file the camera writes to, or of the last gallery import. It is set before the
	 * camera starts and read back in onResume and onActivityResult.
	 */
	private String mCurrentPhotoPath=null;
	 
	//內建相機
	private void dispatchTakePictureIntent(int actionCode) {
	        // Builds the capture intent. For ACTION_TAKE_PHOTO_B it creates the target file first
	        // and passes a FileProvider URI as EXTRA_OUTPUT.
	        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 呼叫內建照相
	        switch(actionCode) {
            case ACTION_TAKE_PHOTO_B:
            	
            	try {
            		File f = setUpPhotoFile();
                    
            		if(f!=null){
            			mCurrentPhotoPath = f.getAbsolutePath();
            	        
            	        // The authority string must match a provider declared for this app, or
            	        // getUriForFile throws.
            	        Uri photoURI = FileProvider.getUriForFile(this.getActivity(),"tw.gov.melvaren.pro.fileprovider",f);
            	        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            	        
            	        takePictureIntent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION,160);

            	        // Every activity that can handle the capture intent gets read and write
            	        // grants on the URI, because the camera app writes the photo through it.
            	        List<ResolveInfo> resInfoList = this.getActivity().getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
    	        			for (ResolveInfo resolveInfo : resInfoList) {
                                String packageName = resolveInfo.activityInfo.packageName;
                                this.getActivity().grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }//for
            		}//if
    		    } catch (IOException e) {
    		    	Log.i(TAG,"dispatchTakePictureIntent:"+e.toString());
    		    	// On failure the path is cleared and the camera is not started.
    		    	mCurrentPhotoPath = null;
    		    	return;
    		    }
    		    
                break;
       
        }//switch
	    // Started unless the photo file could not be created; the result returns to
	    // onActivityResult with the same code.
	    startActivityForResult(takePictureIntent, actionCode);
    }//dispatchTakePictureIntent
	
	/**
	 * Creates the target file and records its path in mCurrentPhotoPath.
	 */
	private File setUpPhotoFile() throws IOException {
        File f = createImageFile();
        mCurrentPhotoPath = f.getAbsolutePath();
        Log.i(TAG,"mCurrentPhotoPath : "+mCurrentPhotoPath);
        return f;
    }
	
	private File createImageFile() throws IOException {
		// The stamp has the form yyyyMMdd_HHmmss, so the name begins IMG_yyyyMMdd_HHmmss_; the
		// character offsets that getView reads depend on this.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		 Log.i(TAG,"timeStamp:"+timeStamp.toString());
		 
		 String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
		 Log.i(TAG,"imageFileName:"+imageFileName);
		 
		 File albumF = new FilePhotoProcess(getActivity(),
				 	getActivity().getResources().getString(R.string.hssw_origin_album_name),
				 	getActivity().getResources().getString(R.string.hssw_album_name)).getAlbumDir(); 
		 Log.i(TAG,"albumF:"+albumF.toString());
		 
		 
		 // createTempFile inserts a unique part between prefix and suffix, giving
		 // IMG_yyyyMMdd_HHmmss_<unique>.jpg without overwriting an existing file.
		 File imageF = File.createTempFile(imageFileName,JPEG_FILE_SUFFIX, albumF);
		 Log.i(TAG,"imageF:"+imageF.toString());
		 return imageF;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG,"圖台onActivityResult");
		Log.i(TAG,"requestCode="+requestCode);
		Log.i(TAG,"resultCode="+resultCode);
		switch(requestCode){
			case ACTION_TAKE_PHOTO_B:
				// On cancel, the file created before the shot is deleted and the list is reloaded;
				// the grid redraws in onResume.
				if (resultCode == Activity.RESULT_CANCELED) {
					PhotoProcess.delete_pic(mCurrentPhotoPath);//刪除圖檔
					Log.i(TAG,"Start try to refresh");
					formatData = mAdapter.formatNewData(mAdapter.filePhotoProcess.getHSSplashWallPhotoTotalListWithFilter());
					Log.i(TAG,"End of try to refresh");
				}else{
					// A kept shot is resized and tagged with a location. On models whose name
					// starts with ASUS the list is then reloaded; on every other model the camera
					// opens again for another shot, so shooting repeats until the user cancels.
					handleBigCameraPhoto();
					Log.i(TAG,"Model="+android.os.Build.MODEL);
					
					if(android.os.Build.MODEL.startsWith("ASUS")){
						Log.i(TAG,"ASUS Start try to refresh");
						formatData = mAdapter.formatNewData(mAdapter.filePhotoProcess.getHSSplashWallPhotoTotalListWithFilter());
						Log.i(TAG,"ASUS End of try to refresh");
					}else{//非華碩手機,再開一次相機拍照
						dispatchTakePictureIntent(ACTION_TAKE_PHOTO_B);
					}
					
				}
				break;

				case ACTION_SELECT_PHOTO_FROM_GALLERY:
					// A dismissed picker (RESULT_CANCELED) changes nothing.
					if(resultCode == Activity.RESULT_CANCELED){
						return;
					}
					Uri uri = data.getData();
					if ((uri != null) && (!uri.toString().isEmpty())){
	    				 try {
	    					  String selectAlbumName = this.getActivity().getString(R.string.hssw_album_name);
	    					  AlbumStorageDirFactory mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
	    					  // The picked image is copied into the album directory under the same
	    					  // IMG_ timestamp naming as camera shots, so the grid labels it the
	    					  // same way.
	    					  File f = mAlbumStorageDirFactory.getAlbumStorageDir(this.getContext(),selectAlbumName);
	    					  	
	    					  	String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    					  	 Log.i(TAG,"timeStamp:"+timeStamp.toString());
	    					  	 String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
	    					  	 
	    					  	 File tempPhotoFile = File.createTempFile(imageFileName,JPEG_FILE_SUFFIX, f);
	    					  	 Log.i(TAG,"to " + tempPhotoFile.getAbsolutePath());
	    					  	 
	    					  	 FilePhotoProcess.copy(this.getActivity(),uri,tempPhotoFile);
	    					  	 
	    					  	// The copy becomes mCurrentPhotoPath so that handleBigCameraPhoto
	    					  	// resizes and tags it like a camera shot.
	    					  	mCurrentPhotoPath = tempPhotoFile.getAbsolutePath();
		    				  	handleBigCameraPhoto();
		    				  	
		    				  	//Delete original temp photo from origin folder
		    				  	String originAlbumName = this.getActivity().getString(R.string.hssw_origin_album_name);
		    				  	File originAlbumDir = mAlbumStorageDirFactory.getAlbumStorageDir(this.getContext(),originAlbumName);
		    				  	// After processing, any file with the copy's name in the origin
		    				  	// album directory is deleted.
		    				  	File originTempPhotoFile = new File(originAlbumDir.getAbsolutePath() + "/" + tempPhotoFile.getName());
		    				  	if (originTempPhotoFile.exists()){
		    				  		originTempPhotoFile.delete();
		    				  	}
		    				  	
		    				  	formatData = mAdapter.formatNewData(mAdapter.filePhotoProcess.getHSSplashWallPhotoTotalListWithFilter());
		    				  	
	    					 } catch (IOException e) {
								Log.e(TAG, e.toString());
								Toast.makeText(getActivity(), "無法加入照片", Toast.LENGTH_SHORT).show();
					    	 }
						}
					break;
		}//switch
	}//onActivityResult
	
	/**
	 * 用 Uri 取出手機上圖片的位置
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
	 * Passes mCurrentPhotoPath to resize_pic with longitude first, then latitude. It falls back to
	 * PlaceLatLng.Kaohsiung when no location with positive coordinates is known, and only logs
	 * when the path is null.
	 */
	private void handleBigCameraPhoto(){
		if(mCurrentPhotoPath==null){Log.i(TAG,"mCurrentPhotoPath is null");}
		if (mCurrentPhotoPath != null){
			double myLatitude = PlaceLatLng.Kaohsiung.latitude;
			double myLongitude = PlaceLatLng.Kaohsiung.longitude;
			Log.i(TAG,"位置:"+myLatitude+"_"+myLongitude);
			
			Location mLocation =getLocation();
			if (mLocation != null  && mLocation.getLatitude() > 0 && mLocation.getLongitude() > 0) {
				myLatitude = mLocation.getLatitude();
				myLongitude = mLocation.getLongitude();
				Log.i(TAG,"<2>目前位置:"+myLatitude+"_"+myLongitude);
			}
			PhotoProcess.resize_pic(getActivity(),mCurrentPhotoPath, new double[]{myLongitude,myLatitude},
					getActivity().getResources().getString(R.string.hssw_origin_album_name),
					getActivity().getResources().getString(R.string.hssw_album_name));
		}//if
	}//handleBigCameraPhoto
	

	
	/**
	 * Keeps a grid cell's child views on the cell's tag. id records the position the cell was
	 * first built for and is only logged.
	 */
	public class ViewHolder {
		RelativeLayout relativeLayout;
		ImageView imageview;
		CheckBox checkbox;
		TextView textview;
		int id =0;
		public  ViewHolder(int id) {
			this.id= id;
	    }
	}

	
	/**
	 * Binds formatData to grid cells. Its column count and item height come from the layout
	 * listener in onCreateView.
	 */
	public class ImageAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private int mItemHeight = 0;
	    private int mNumColumns = 0;
	    private AbsListView.LayoutParams mImageViewLayoutParams;
	    private RelativeLayout.LayoutParams relativeParams;
	    /**
	     * Reads the photo list; the fragment also uses it to reload formatData after captures and
	     * imports.
	     */
	    FilePhotoProcess filePhotoProcess=null;

	    public ImageAdapter(Context context) {
	    	mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mImageViewLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
            relativeParams = new RelativeLayout.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
            filePhotoProcess = new FilePhotoProcess(getActivity()
					,getActivity().getResources().getString(R.string.hssw_origin_album_name)
            		,getActivity().getResources().getString(R.string.hssw_album_name));
			formatData = formatNewData(filePhotoProcess.getHSSplashWallPhotoTotalListWithFilter());
	    }
	    
		/**
		 * Wraps each path in a Bundle with "check" set to false and keeps the order, so every
		 * reload clears all selections. An empty input gives an empty list.
		 */
		public LinkedList<Bundle> formatNewData(LinkedList<String> oldData){
			LinkedList<Bundle> newData = new LinkedList<Bundle>();
			
			for(int i=0;i<oldData.size();i++){
				Bundle d = new Bundle();
				d.putString("path", oldData.get(i));
				d.putBoolean("check", false);
				newData.add(d);
			}
			return  newData;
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
		public int getViewTypeCount() {
			// Two types of views
			return 2;
		}
		
		@Override
		  public int getItemViewType(int position) {
		        // Cells in the first row (positions below mNumColumns) get view type 1 and the
		        // rest get 0. Before the column count is known, every cell is type 0.
		        return (position < mNumColumns) ? 1 : 0;
		 }
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public boolean hasStableIds() {
			return true;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup container) {
			//ViewHolder
			ViewHolder holder;
		 
			// A new cell is inflated and its views cached only when no recycled view is offered.
			if(convertView==null){
				holder =new ViewHolder(position);
				convertView = mInflater.inflate(R.layout.galleryitem, null);
				
				holder.relativeLayout = (RelativeLayout)convertView.findViewById(R.id.thumbImageRelativeLayout);
				holder.imageview = (ImageView)convertView.findViewById(R.id.thumbImage);
				holder.checkbox = (CheckBox) convertView.findViewById(R.id.itemCheckBox);
				holder.textview = (TextView)convertView.findViewById(R.id.dateTimeTV);
				
				convertView.setTag(holder);
		    }else{
		    	holder = (ViewHolder)convertView.getTag();
		    }
			Log.e(TAG,"id="+position);
			Log.e(TAG,"holder.id="+holder.id);
			
			// The position is stored as the checkbox id and the image id, so the click handlers
			// find the matching formatData entry even after the view is recycled.
			holder.checkbox.setId(position); 
			holder.checkbox.setChecked(formatData.get(position).getBoolean("check"));	
			// The label is cut from the file name. For IMG_yyyyMMdd_HHmmss_..., offsets 8-10 give
			// MM, 10-12 dd, 13-15 HH and 15-17 mm, shown as MM/dd HH:mm. Names without the IMG_
			// prefix get an empty label.
			String path=getItem(position).toString();
			int index = path.lastIndexOf("/");
			String photoName = path.substring(index+1);
			if(photoName.startsWith(JPEG_FILE_PREFIX)){
				String month=photoName.substring(8,10);
				String day="/"+photoName.substring(10,12);
				String hour=" "+photoName.substring(13,15);
				String minute=":"+photoName.substring(15,17);
				holder.textview.setText(month+day+hour+minute);
			}else{
				holder.textview.setText("");
			}
			
			// New listeners are set on every bind, so each one uses this cell's holder.
			holder.checkbox.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					int checkId = ((CheckBox)v).getId(); 
					start_check_event(checkId,holder);
				}
			});
			
			holder.imageview.setId(position);
			holder.imageview.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int thumbImageId = v.getId();
					Log.e(TAG,"imageView點選的id="+thumbImageId);
					start_check_event(thumbImageId,holder);
				}
			});
			
			int imageViewHeight = holder.imageview.getLayoutParams().height;
			
			// The height set by setItemHeight reaches the cell here through
			// mImageViewLayoutParams.
			holder.relativeLayout.setLayoutParams(mImageViewLayoutParams);
			// The fetcher loads the thumbnail for this path into the image view.
			mImageFetcher.loadImage(formatData.get(position).getString("path"), holder.imageview);
			return convertView;
		}
		
		/**
		 * Toggles the "check" flag of the entry at checkId, shows the new state on the holder's
		 * checkbox, then updates the count label. checkId is the position that getView stored as
		 * the view id.
		 */
		public void start_check_event(int checkId,ViewHolder holder){
			Log.e(TAG,"CheckBox點選的id="+checkId);
			if(formatData.get(checkId).getBoolean("check")){
				holder.checkbox.setChecked(false);
				formatData.get(checkId).putBoolean("check",false);
			}else{
				holder.checkbox.setChecked(true);
				formatData.get(checkId).putBoolean("check",true);
			}
			countPhoto_event();
		}

		/**
		 * Sets the item height. Useful for when we know the column width so the height can be set
		 * to match.
		 */
		public void setItemHeight(int height) {
			// An unchanged height returns early, so repeated layout passes cause no extra redraws.
			if (height == mItemHeight) {
	            return;
	        }
			mItemHeight = height;
			// New params use the column width as the height, which makes the cells square; the
			// fetcher is resized to match and the grid is redrawn.
			mImageViewLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mItemHeight);
			relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mItemHeight);
	        mImageFetcher.setImageSize(height);
	        notifyDataSetChanged();
	    }

	    /**
	     * Set once by the layout listener; while it is still 0, the listener keeps trying to
	     * compute it.
	     */
	    public void setNumColumns(int numColumns) {
	        mNumColumns = numColumns;
	    }

	    public int getNumColumns() {
	        return mNumColumns;
	    }
	    
	}//ImageAdapter
}
