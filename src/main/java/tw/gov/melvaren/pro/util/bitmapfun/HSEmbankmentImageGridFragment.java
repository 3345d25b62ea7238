/*
 * Shows the photos in the embankment album as a grid of square, checkable thumbnails and lets the
 * user delete checked photos, hand their paths back to the host activity, take new photos or
 * import one from the gallery. The adapter's constructor reads the photo paths once into
 * formatData, a list of Bundles each holding "path" and "check", which the grid, the buttons and
 * the count label all read and write. On the first layout pass the column count and cell height
 * are worked out from the grid width, and setUI binds the host activity's buttons. Camera and
 * gallery results are resized with the current or a default location, then formatData is rebuilt
 * from disk and shown when onResume notifies the adapter.
 */
package tw.gov.melvaren.pro.util.bitmapfun;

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
import tw.gov.melvaren.pro.activity.hsinspect.HSEmbankmentActivity;
import tw.gov.melvaren.pro.activity.map.Network;
import tw.gov.melvaren.pro.activity.map.PlaceLatLng;
import tw.gov.melvaren.pro.activity.survey.AlbumStorageDirFactory;
import tw.gov.melvaren.pro.activity.survey.FroyoAlbumDirFactory;
import tw.gov.melvaren.pro.data.sqldata.ImageLocationRecord;
import tw.gov.melvaren.pro.util.FilePhotoProcess;
import tw.gov.melvaren.pro.util.PhotoProcess;

public class HSEmbankmentImageGridFragment extends Fragment implements AdapterView.OnItemClickListener {

	private static final String TAG = HSEmbankmentImageGridFragment.class.getSimpleName();
	private static final String IMAGE_CACHE_DIR = "thumbs";
	private static final String JPEG_FILE_SUFFIX = ".jpg";
	private static final String JPEG_FILE_PREFIX = "IMG_";
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int ACTION_TAKE_PHOTO_B = 1;
	private static final int ACTION_SELECT_PHOTO_FROM_GALLERY = 2;

	private int mImageThumbSize;
	private int mImageThumbSpacing;
	private TextView title_textView,remark_textView;
	private Button selectFromGalleryBtn,selectOkBtn,deleteBtn,addPhotoBtn,photoShotBtn;
	GridView mGridView;
	Bitmap loadingBitmap;
	private ImageAdapter mAdapter;
	private ImageFetcher mImageFetcher;
	/**
	 * Shared selection model: every entry has a "path" string and a "check" flag, and each list
	 * position matches a grid position.
	 */
	LinkedList<Bundle> formatData=null;
	/**
	 * When true, setUI hides the OK button, so this must be set before the first layout pass.
	 */
	private boolean isIndependent=false;	

	public void setIsIndependent(boolean isIndependent) {
		this.isIndependent = isIndependent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);


		mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
		mImageThumbSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);

		// The adapter constructor already loads the photo list into formatData, so the list exists
		// before any view is created.
		mAdapter = new ImageAdapter(getActivity());

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory

		// The ImageFetcher takes care of loading images into our ImageView
        // children asynchronously
        mImageFetcher = new ImageFetcher(getActivity(), mImageThumbSize);
        // While a thumbnail decodes, empty_photo is shown; the decode size given above is later
        // replaced through setItemHeight with the measured column width.
        mImageFetcher.setLoadingImage(R.drawable.empty_photo);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate and locate the main ImageGridFragment layout
		View v = inflater.inflate(R.layout.image_grid_fragment, container, false);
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
					// Columns are worked out only while the adapter still reports zero; a grid
					// width of zero yields zero columns, so the attempt repeats on the next layout
					// pass.
					if (mAdapter.getNumColumns() == 0) {
						// Integer division: a 720 px grid with 100 px thumbnails and 2 px spacing
						// gives 720 / 102 = 7 columns.
						final int numColumns = (int) Math.floor(mGridView.getWidth() / (mImageThumbSize + mImageThumbSpacing));
						if (numColumns > 0) 
						{
							// Continuing the example, 720 / 7 = 102, minus 2 px spacing gives 100
							// px, which becomes the cell height so cells are square.
							final int columnWidth = (mGridView.getWidth() / numColumns) - mImageThumbSpacing;
							Log.e(TAG, "columnWidth="+columnWidth);
							mAdapter.setNumColumns(numColumns);
							mAdapter.setItemHeight(columnWidth);
						}
					}
					// Runs on every layout pass, so buttons are looked up and their listeners
					// bound again each time.
					setUI();
				}
		});
		return v;
	}

	/**
	 * Finds the title, remark and button views in the host activity's layout, not in this
	 * fragment's view, so that layout must contain these ids.
	 */
	public void setUI(){
		title_textView=(TextView) getActivity().findViewById(R.id.title);
		remark_textView=(TextView) getActivity().findViewById(R.id.remark);
		selectFromGalleryBtn=(Button) getActivity().findViewById(R.id.selectFromGalleryBtn);
		selectOkBtn=(Button) getActivity().findViewById(R.id.selectOkBtn);
		deleteBtn=(Button) getActivity().findViewById(R.id.deleteBtn);
		addPhotoBtn=(Button) getActivity().findViewById(R.id.addPhotoBtn);
		photoShotBtn=(Button) getActivity().findViewById(R.id.photoShotBtn);
		setBtnListener();
		if(isIndependent){
			selectOkBtn.setVisibility(View.GONE);
		}
	}
	/**
	 * Binds each button. All handlers read formatData, and the count label they update is set in
	 * setUI.
	 */
	public void setBtnListener(){
		selectFromGalleryBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The picked image comes back in onActivityResult under
				// ACTION_SELECT_PHOTO_FROM_GALLERY.
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		        startActivityForResult(photoPickerIntent, ACTION_SELECT_PHOTO_FROM_GALLERY);
			}
		});
		selectOkBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Log.e(TAG, "按了按鈕");
				// Collects the paths of checked entries in grid order; nothing checked gives an
				// empty list.
				ArrayList<String> pathAL=new ArrayList<String>();
				for(int i=0;i<formatData.size();i++){					
					if(formatData.get(i).getBoolean("check")){
						pathAL.add(formatData.get(i).getString("path"));					
					}
				}
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("paths", pathAL);
				intent.putExtras(bundle);
				// The paths go back to the calling activity under the "paths" key, and the
				// activity is finished.
				getActivity().setResult(
						getActivity().RESULT_OK,
						intent);
				getActivity().finish();
			}
		});
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.e(TAG, "按了deleteBtn按鈕");				
				// With nothing checked, only a reminder dialog is shown and no file is touched.
				if(getCheckCount()>0){
					new AlertDialog.Builder(getActivity()).		        	
					setTitle("刪除巡查照片").setIcon(R.drawable.error_icon)	.setMessage("是否要刪除").setPositiveButton("確定", new DialogInterface.OnClickListener() {						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ArrayList<String> deleteFlieL=new ArrayList<String>();	
							// Each checked photo loses its file and its location record, and the
							// record is keyed by the file name after the last '/'.
							ImageLocationRecord ilr=new ImageLocationRecord(getActivity(),false);
							for(int i=0;i<formatData.size();i++){
								if(formatData.get(i).getBoolean("check")){														
									PhotoProcess.delete_pic(formatData.get(i).getString("path"));
										String photoName = formatData.get(i).getString("path");
										photoName = photoName.substring( photoName.lastIndexOf('/') + 1 );
										ilr.deleteData(photoName);
										deleteFlieL.add(formatData.get(i).getString("path"));
								}
							}
							// The record helper is closed before the in-memory lists are changed.
							ilr.close();
							// Deleted paths are removed from formatData, then the grid is notified
							// so it no longer draws them.
							for(int i=0;i<deleteFlieL.size();i++){
								for(int j=0;j<formatData.size();j++){
									if(formatData.get(j).getString("path").equals(deleteFlieL.get(i))){
										formatData.remove(j);
									}
								}
							}
							mAdapter.notifyDataSetChanged();
							// The same paths are also dropped from the host activity's static
							// photo list so that it never keeps deleted files.
							for(int i=0;i<deleteFlieL.size();i++){
								if(HSEmbankmentActivity.photoPathAL!=null&&HSEmbankmentActivity.photoPathAL.size()>0){
									for(int j=0;j<HSEmbankmentActivity.photoPathAL.size();j++){
										if(HSEmbankmentActivity.photoPathAL.get(j).equals(deleteFlieL.get(i))){
											HSEmbankmentActivity.photoPathAL.remove(j);
										}
									}
								}

							}
							// Refreshes the count label, which now reflects only the remaining
							// checked entries.
							countPhoto_event();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							countPhoto_event();
						}
					}).show();
				}
				else{
					new AlertDialog.Builder(getActivity()).		        	
					setTitle("提醒").setIcon(R.drawable.attention_icon)	.setMessage("請選擇.").setPositiveButton("確定", new DialogInterface.OnClickListener() {						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).show();
				}
				
								
			}
		});
		addPhotoBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Log.e(TAG, "按了addPhotoBtn按鈕");
			}
		});
        photoShotBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Log.i(TAG, "按了photoShotBtn按鈕");
				// Opens the camera with a new output file; the result arrives in onActivityResult.
				dispatchTakePictureIntent(ACTION_TAKE_PHOTO_B);
			}
		});
	}
	/**
	 * Counts entries whose "check" flag is set; an empty list gives 0.
	 */
	private int getCheckCount(){
		int checkCount=0;
		for(int i=0;i<formatData.size();i++){
			if(formatData.get(i).getBoolean("check")){
				checkCount+=1;
			}
		}
		return checkCount;
	}
	@Override
	public void onResume() 
	{
        super.onResume();
	        
	    // Runs after a camera or gallery round trip, while mCurrentPhotoPath still names the last
	    // capture target.
	    if(mCurrentPhotoPath != null)
	    {
	         File f=new File(mCurrentPhotoPath);
	         // A file under 1000 bytes is taken as a capture that was never written and is
	         // deleted.
	         if (f.exists() && f.length()<1000)
	         {
	             f.delete();
	         }
	         // A file over 1,000,000 bytes, such as a 3 MB camera output, is taken as not yet
	         // resized and is resized again with location data.
	         if (f.exists() && f.length()>1000*1000) {
	             Log.i(TAG, "圖沒有Resize,Resize Again");
	    		 // {longitude, latitude}
	    		 double[] location = new double[] {PlaceLatLng.Kaohsiung.longitude,PlaceLatLng.Kaohsiung.latitude };
	    		 Log.i(TAG, "位置:"+location[1]+"_"+location[0]);
	    		 Location loc = getLocation();
	    		 // A fix is used only when both latitude and longitude are positive; otherwise the
	    		 // default coordinates from PlaceLatLng stay.
	    		 if((loc != null) && (loc.getLatitude()>0) && (loc.getLongitude()>0) )
	    		 {
	    			  location[1] = loc.getLatitude();
	    			  location[0] = loc.getLongitude();
	    			  Log.i(TAG, "<2>目前位置:"+location[1]+"_"+location[0]);
	    		 }
	    		 PhotoProcess.resize_pic(getActivity(), mCurrentPhotoPath, location,
	           			 getActivity().getResources().getString(R.string.hsembank_origin_album_name),
	           			 getActivity().getResources().getString(R.string.hsembank_album_name));
	         }
	    }

    	// Lets fetcher tasks run again after onPause stopped them, and redraws the grid so a
    	// formatData rebuilt in onActivityResult becomes visible.
    	mImageFetcher.setExitTasksEarly(false);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unpauses the fetcher before telling it to exit early, so paused work can finish leaving,
        // then writes pending cache entries.
        mImageFetcher.setPauseWork(false);
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the image cache and stops the location updates that getLocation registered, if
        // any.
        mImageFetcher.closeCache();
        if (locMan != null && network != null) locMan.removeUpdates(network);
    }

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.e(TAG, "position="+position);
		Log.e(TAG, "id="+id);
		Utils.hasJellyBean();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Clears the fetcher's thumbnail cache and confirms with a short toast.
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
	 * Adapts formatData to the grid: each cell shows a thumbnail, a check box and a short
	 * date-time label parsed from the file name.
	 */
	public class ImageAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private int mItemHeight = 0;
        private int mNumColumns = 0;
        FilePhotoProcess filePhotoProcess=null;
        private AbsListView.LayoutParams mImageViewLayoutParams;
        private RelativeLayout.LayoutParams relativeParams;
        /**
         * Loads the filtered photo list for the origin and resized album names and stores it in
         * the outer formatData field, not in an adapter field.
         */
        public ImageAdapter(Context context) {
        	mInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mImageViewLayoutParams = new AbsListView.LayoutParams(
            		AbsListView.LayoutParams.MATCH_PARENT,
            		AbsListView.LayoutParams.MATCH_PARENT);
            relativeParams =new RelativeLayout.LayoutParams(
            		RelativeLayout.LayoutParams.MATCH_PARENT,
            		RelativeLayout.LayoutParams.MATCH_PARENT);
            filePhotoProcess=new FilePhotoProcess(getActivity(),
            		getActivity().getResources().getString(R.string.hsembank_origin_album_name),
            		getActivity().getResources().getString(R.string.hsembank_album_name));
            formatData =formatNewData(filePhotoProcess.getHSEmbankmentPhotoTotalListWithFilter());
        }
        /**
         * Wraps each path in a Bundle with "check" false, so every rebuild clears all selections;
         * an empty input gives an empty list.
         */
        public LinkedList<Bundle> formatNewData(LinkedList<String> origin) {
        	LinkedList<Bundle> formatData = new LinkedList<Bundle>();
        	for (int i = 0; i < origin.size(); i++) {
        		Bundle subData = new Bundle();
        		subData.putString("path", origin.get(i));
        		subData.putBoolean("check", false);
        		formatData.add(subData);
        	}
        	return formatData;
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
            // Two types of views, the normal ImageView and the top row of empty views
            return 2;
        }

		@Override
        public int getItemViewType(int position) {
            // Positions in the first row, below mNumColumns, report type 1 and all others type 0;
            // before columns are known every position is type 0.
            return (position < mNumColumns) ? 1 : 0;
        }
		@Override
        public boolean hasStableIds() {
            // Ids equal positions, as getItemId returns the position itself.
            return true;
        }
		@Override
		public View getView(int position, View convertView, ViewGroup container) {
			View v;
			final ViewHolder holder;
            // New cells inflate galleryitem and cache its child views in a ViewHolder stored as
            // the view tag; recycled cells reuse that holder.
            if (convertView == null) { // if it's not recycled, instantiate and initialize
            	holder = new ViewHolder(position);
            	v = mInflater.inflate(R.layout.galleryitem,null);
            	holder.relativeLayout=(RelativeLayout)v.findViewById(R.id.thumbImageRelativeLayout);
            	holder.imageview=(ImageView)v.findViewById(R.id.thumbImage);
				holder.checkbox=(CheckBox)v.findViewById(R.id.itemCheckBox);
				holder.textview=(TextView)v.findViewById(R.id.dateTimeTV);
            	v.setTag(holder);
            } else { // Otherwise re-use the converted view
            	holder = (ViewHolder)convertView.getTag();
                v=convertView;
            }
            	Log.e(TAG, "id="+position);
				Log.e(TAG, "holder.id="+holder.id);
            	// The check box and image view ids are set to the current position so their click
            	// handlers can find the entry again after the cell is recycled.
            	holder.checkbox.setId(position);
            	holder.checkbox.setChecked(formatData.get(position).getBoolean("check"));                
                String item= getItem(position).toString();
                String name=item.substring(item.lastIndexOf("/")+1);
				// File names look like IMG_yyyyMMdd_HHmmss_..., shown as MM/dd HH:mm
				if(name.startsWith(JPEG_FILE_PREFIX)){
					// Indices 8–9 are the month, 10–11 the day, 13–14 the hour and 15–16 the
					// minute, skipping the underscore at 12; a name with the prefix but shorter
					// than 17 characters would throw.
					holder.textview.setText(name.substring(8, 10)+"/"+name.substring(10,12)+" "+name.substring(13,15)+":"+name.substring(15,17));
				}
				else{
					holder.textview.setText("");
				}
				holder.checkbox.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						int itemID = ((CheckBox) v).getId();
						start_check_event(itemID,holder);
					}
				});
						
				holder.imageview.setId(position);
				holder.imageview.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						int itemID = v.getId();
						Log.e(TAG, "imageView點選的id="+itemID);
						start_check_event(itemID,holder);						
					}
				});
				
				
				// Apply the calculated item height to the cell
                holder.relativeLayout.setLayoutParams(mImageViewLayoutParams);
				
		
				// Loads the thumbnail from the stored path asynchronously into this cell's image
				// view.
				mImageFetcher.loadImage(formatData.get(position).getString("path"), holder.imageview);
			return v;
		}
		
		/**
		 * Flips the "check" flag of the entry at itemID, keeps the check box in step with it and
		 * refreshes the count label, so clicks on the image and on the check box behave alike.
		 */
		public void start_check_event(int itemID, ViewHolder holder){
			Log.e(TAG, "CheckBox點選的id="+itemID);
			if(formatData.get(itemID).getBoolean("check")){
				holder.checkbox.setChecked(false);
				formatData.get(itemID).putBoolean("check", false);
			}
			else{
				holder.checkbox.setChecked(true);
				formatData.get(itemID).putBoolean("check", true);
			}
			countPhoto_event();
		}
        /**
         * Sets the item height. Useful for when we know the column width so the height can be set
         * to match.
         *
         * @param height the new item height in pixels
         */
        public void setItemHeight(int height) {
            // Returning early on an unchanged height avoids rebuilding layout params and redrawing
            // the grid on repeated layout passes.
            if (height == mItemHeight) {
                return;
            }
            mItemHeight = height;
            
            mImageViewLayoutParams =
                    new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mItemHeight);
            relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mItemHeight);
            
            // Thumbnails are then decoded at the cell height instead of the initial thumbnail
            // size.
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
	 * Holds a cell's child views so recycled cells skip the findViewById calls; id keeps the
	 * position the cell was first created for.
	 */
	public class ViewHolder{
		int id=0;
		CheckBox checkbox;
		ImageView imageview;
		RelativeLayout relativeLayout;
		TextView textview;
		public ViewHolder(int id){
			this.id=id;
		}
	}
    /**
     * Shows the number of checked photos in the remark label or clears it when none are checked;
     * remark_textView is set in setUI, so this runs only after it.
     */
    public void countPhoto_event(){
    	int count=0;
		for(int i=0;i<formatData.size();i++){
			if(formatData.get(i).getBoolean("check")){
				count+=1;
			}
		}
		if(count>0){
			remark_textView.setText("挑了("+count+")張");
		}
		else{
			remark_textView.setText("");
		}
    }    
	/**
	 * Path of the file the camera writes into, or of the last gallery copy; read by onResume and
	 * handleBigCameraPhoto.
	 */
	private String mCurrentPhotoPath = null;
    /**
     * Creates the Network listener and LocationManager on first use, registers updates every 3000
     * ms with no minimum distance for each enabled provider, then returns the last known fix.
     */
    private Location getLocation()
    {
    	if( network == null ) network = new Network(getActivity());
 	    if( locMan == null )
	       locMan = (LocationManager) getActivity().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);//建立一個位置管理員物件
 	    Location gps = null, net = null;
        try
        {
    	   if (locMan.isProviderEnabled(LocationManager.GPS_PROVIDER))
    	   {
		      locMan.requestLocationUpdates(
	          LocationManager.GPS_PROVIDER, 3000, 0, network);
		      	gps = locMan.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		       //locMan.getLastKnownLocation(String provider) 由Provider取得上一次取得的位置資訊，如果沒有就回傳null
 	       }
    	   if(locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){			                	   
			   //準備透過WI-FI,3G或 GPRS 來提供定位之用
    		  locMan.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,3000,0,network);
    		  net = locMan.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);		                	   
    	   }				                   
        }
        catch(IllegalArgumentException ex)
        {
           // An IllegalArgumentException from a provider is logged, and whatever fixes were
           // already read are still used.
           Log.i("error", ex.toString());//印出問題
        }
        // A network fix is preferred over GPS; with neither available the caller keeps its default
        // coordinates.
        if(gps==null && net==null )	return null;	//兩者都null	                
        if(net != null) 
           { return net; }		                    
	    else return gps;
    }
    LocationManager locMan = null;
    private Network network = null;
	//拍照相關
    private void dispatchTakePictureIntent(int actionCode) {
    	// For ACTION_TAKE_PHOTO_B, creates an album file, passes it to the camera as a
    	// FileProvider URI and grants read and write access on it to every app that can handle the
    	// capture intent.
    	Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if( actionCode == ACTION_TAKE_PHOTO_B )
        {
        	 File f = null;
        	try {
       			f = setUpPhotoFile();
       			if (f != null) {
       			mCurrentPhotoPath = f.getAbsolutePath();
       			// The authority string must match the FileProvider declared for the app, or
       			// getUriForFile throws.
       			Uri photoURI = FileProvider.getUriForFile(getActivity(),
						"tw.gov.melvaren.pro.fileprovider",
						f);
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
				takePictureIntent.putExtra("android.intent.extra.screenOrientation", 160);

				// Each matching camera app needs the grant, because the URI points inside this
				// app's storage.
				List<ResolveInfo> resInfoList=getActivity().getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
				for (ResolveInfo resolveInfo : resInfoList) {
					String packageName = resolveInfo.activityInfo.packageName;
					getActivity().grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION|Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}
       			}
       		} catch (IOException e) {
       			Log.i(TAG, "dispatchTakePictureIntent:"+e.toString());
       			// If the file cannot be created, the path is cleared and the camera is not
       			// launched.
       			mCurrentPhotoPath = null;
       			return;
       		}
        }
        // Also reached when no file was returned, and then the camera runs without an output URI.
        startActivityForResult(takePictureIntent, actionCode);
    }

	/**
	 * Creates the capture file and records its path in mCurrentPhotoPath before the camera starts.
	 */
	private File setUpPhotoFile() throws IOException {
		File f = createImageFile();
		mCurrentPhotoPath = f.getAbsolutePath();
		Log.i(TAG, "mCurrentPhotoPath : " + mCurrentPhotoPath );
		return f;
	}
	 /**
	  * Builds IMG_ plus a yyyyMMdd_HHmmss timestamp and an underscore as the prefix;
	  * createTempFile adds unique digits and .jpg, giving the layout getView parses.
	  */
	 private File createImageFile() throws IOException {        
		String timeStamp = 
			new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			Log.i(TAG, "timeStamp:"+ timeStamp.toString());
				String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
				Log.i(TAG, "imageFileName:"+ imageFileName);
		FilePhotoProcess filePhotoProcess=new FilePhotoProcess(getActivity(),
				getActivity().getResources().getString(R.string.hsembank_origin_album_name),
				getActivity().getResources().getString(R.string.hsembank_album_name));
				File albumF=filePhotoProcess.getAlbumDir();
				Log.i(TAG, "albumF:"+ albumF.toString());
				// createTempFile creates the empty file right away, which is why a cancelled or
				// failed capture leaves a tiny file to delete.
				File imageF = File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, albumF);
				Log.i(TAG, "imageF:" + imageF.toString());

		return imageF;
	}

    
    /**
     * Handles camera and gallery results; formatData is rebuilt here, and the grid is redrawn when
     * onResume runs next.
     */
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

    	Log.i(TAG, "圖台onActivityResult");
    	Log.i(TAG, "requestCode=" + requestCode);
        Log.i(TAG, "resultCode=" + resultCode);
        
        switch(requestCode) {
        	case ACTION_TAKE_PHOTO_B:
        		// On RESULT_CANCELED the empty file created for the capture is deleted and the list
        		// is rebuilt from disk.
        		if( resultCode == Activity.RESULT_CANCELED )
        		{
					// A cancelled capture leaves the empty output file, which is deleted before
					// the list is reloaded.
					PhotoProcess.delete_pic(mCurrentPhotoPath);
					Log.i(TAG, "Start try to refresh");
					formatData = mAdapter.formatNewData(mAdapter.filePhotoProcess.getHSEmbankmentPhotoTotalListWithFilter());


					Log.i(TAG, "End of try to refresh");
				}
				else {
            		// Resizes the new capture and stamps it with the current or default location.
            		handleBigCameraPhoto();
					String model=Build.MODEL;
					Log.i(TAG, "Model="+model);
            		// Devices whose model name starts with this prefix get a list reload, while
            		// all others reopen the camera at once so photos can be taken one after
            		// another.
            		if(model.startsWith("ASUS")){
						Log.i(TAG, "ASUS Start try to refresh");
						formatData = mAdapter.formatNewData(mAdapter.filePhotoProcess.getHSEmbankmentPhotoTotalListWithFilter());

						Log.i(TAG, "ASUS End of try to refresh");
					}
					else {
						dispatchTakePictureIntent(ACTION_TAKE_PHOTO_B);
					}
                }
        		break;
        	case ACTION_SELECT_PHOTO_FROM_GALLERY:
        		if ( resultCode==Activity.RESULT_CANCELED)
        		{
        			return;
        		}
        		else
        		{

					// An empty or missing URI ends handling without creating any file.
					Uri selectedImage = data.getData();
					if(selectedImage==null||selectedImage.toString().isEmpty()){
						return;
					}
					try {

						String album_name = getActivity().getString(R.string.hsembank_album_name);
						AlbumStorageDirFactory mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
						File storageDir = mAlbumStorageDirFactory.getAlbumStorageDir(getContext(),album_name);

						String timeStamp =
								new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
						Log.i(TAG, "timeStamp:"+ timeStamp.toString());
						String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
						// The gallery image is copied into a new timestamped file in the resized
						// album, so it sorts and labels like a camera photo.
						File toFile = File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, storageDir);
						Log.i(TAG, "to "+toFile.getAbsolutePath());
						// The copy path becomes mCurrentPhotoPath, so handleBigCameraPhoto and
						// onResume process it like a capture.
						FilePhotoProcess.copy(getActivity(),selectedImage,toFile);
						mCurrentPhotoPath = toFile.getAbsolutePath();
					    handleBigCameraPhoto();


						String origin_album_name = getActivity().getString(R.string.hsembank_origin_album_name);
						File origin_storageDir = mAlbumStorageDirFactory.getAlbumStorageDir(getContext(),origin_album_name);
						// Any file with the same name in the origin album directory is deleted
						// after resizing, which keeps only the resized album copy for gallery
						// imports.
						File f = new File (origin_storageDir.getAbsolutePath() +"/"+ toFile.getName());
						if(f.exists()){
							f.delete();
						}

					    // An IOException from creating or copying the file skips this reload and
					    // shows a toast instead.
					    formatData = mAdapter.formatNewData(mAdapter.filePhotoProcess.getHSEmbankmentPhotoTotalListWithFilter());
						 }catch (IOException e){
							 Log.e(TAG,e.toString());
							 Toast.makeText(getActivity(), "無法加入照片", Toast.LENGTH_SHORT).show();
						 }
					}

        		break;
        }

	}
	public String getRealPathFromURI(Context context, Uri contentUri) {
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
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
     * Resizes the file at mCurrentPhotoPath and stamps it with a location, passing coordinates as
     * {longitude, latitude}; a null path only logs.
     */
    private void handleBigCameraPhoto() {	    	    	
        if( mCurrentPhotoPath == null)
        {
        	Log.i(TAG, "mCurrentPhotoPath is null");
	    }
        if (mCurrentPhotoPath != null) {    		
    		  // {longitude, latitude}
    		  double[] location =new double[]{PlaceLatLng.Kaohsiung.longitude,PlaceLatLng.Kaohsiung.latitude};
    		  Log.i(TAG, "位置:"+location[1]+"_"+location[0]);
    		  Location loc = getLocation();
    		  // Only a fix with positive latitude and longitude replaces the PlaceLatLng default.
    		  if((loc != null) && (loc.getLatitude()>0) && (loc.getLongitude()>0) )
    		  {
    			  location[1] = loc.getLatitude();
    			  location[0] = loc.getLongitude();
    			  Log.i(TAG, "<2>目前位置:"+location[1]+"_"+location[0]);
    		  }	
            PhotoProcess.resize_pic(getActivity(), mCurrentPhotoPath, location,
           			 getActivity().getResources().getString(R.string.hsembank_origin_album_name),
           			 getActivity().getResources().getString(R.string.hsembank_album_name));
        }
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}
}
