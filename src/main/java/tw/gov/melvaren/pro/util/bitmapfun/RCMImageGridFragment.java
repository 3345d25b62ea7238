/*
 * Shows the photos from the album directories named by rcm_origin_album_name and rcm_album_name as
 * a grid of checkable thumbnails. From the grid the user can delete the checked photos, return
 * their paths to the calling activity, shoot new photos or import one from the gallery.
 * ImageAdapter builds formatData, a list of Bundles keyed "path" and "check", which every button
 * handler, checkbox and counter reads and edits. The grid's layout pass sizes the columns and then
 * binds the buttons found in the host activity. A new photo's path is kept in mCurrentPhotoPath
 * from its creation until it is resized with a location and the list is rebuilt.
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
import android.widget.AbsListView.LayoutParams;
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
import tw.gov.melvaren.pro.activity.rcm.RCMContentActivity;
import tw.gov.melvaren.pro.activity.survey.AlbumStorageDirFactory;
import tw.gov.melvaren.pro.activity.survey.FroyoAlbumDirFactory;
import tw.gov.melvaren.pro.data.sqldata.ImageLocationRecord;
import tw.gov.melvaren.pro.util.FilePhotoProcess;
import tw.gov.melvaren.pro.util.PhotoProcess;

public class RCMImageGridFragment extends Fragment implements AdapterView.OnItemClickListener {
	private static final String TAG = RCMImageGridFragment.class.getSimpleName();
	private static final String IMAGE_CACHE_DIR = "thumbs";

	/**
	 * Pixel sizes read from resources in onCreate; their sum decides how many columns fit the grid
	 * width.
	 */
	private int mImageThumbSize;
	private int mImageThumbSpacing;
	private ImageAdapter mAdapter;
	private ImageFetcher mImageFetcher;
	GridView mGridView;
	Bitmap loadingBitmap;

	/**
	 * One Bundle per photo, with "path" and a boolean "check". It is filled by the ImageAdapter
	 * constructor, so every method that walks it needs the adapter to exist first.
	 */
	LinkedList<Bundle> formatData = null;// 資料

	//相機系統
	private static final String JPEG_FILE_PREFIX = "IMG_";
	private static final String JPEG_FILE_SUFFIX = ".jpg";
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int ACTION_TAKE_PHOTO_B  = 1;
	private static final int ACTION_SELECT_PHOTO_FROM_GALLERY =  2;

	private TextView title_textView;
	private TextView remark_textView;

	private Button selectFromGalleryBtn,selectOkBtn,deleteBtn,addPhotoBtn,photoShotBtn;

	/**
	 * When true, setUI hides the confirm button, so no paths are handed back to a caller.
	 */
	private boolean isIndependent=false;//是獨立 瀏覽的方式

	public void setIsIndependent(boolean isIndependent) {
		this.isIndependent = isIndependent;
	}
	/**
	 * Set when a camera file is created or a gallery image is copied in, and never cleared after
	 * use, so each onResume checks this same file again.
	 */
	private String mCurrentPhotoPath = null;//記錄目前照片存在的地方
	private LocationManager locMan = null;
	private Network network = null;

	/**
	 * Empty constructor as per the Fragment documentation
	 */
	public RCMImageGridFragment(){
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Needed for onOptionsItemSelected to be called for the clear_cache item.
		setHasOptionsMenu(true);

		mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
		mImageThumbSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);

		// Built here rather than in onCreateView, so formatData already holds the photo list
		// before any view is created.
		mAdapter = new ImageAdapter(getActivity());

		ImageCache.ImageCacheParams cacheParams =
				new ImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory

		// The fetcher starts at the thumbnail size; setItemHeight later resets it to the measured
		// column width.
		mImageFetcher = new ImageFetcher(getActivity(), mImageThumbSize);


		//載入圖片設定
		mImageFetcher.setLoadingImage(R.drawable.empty_photo); //載入一開始的的圖片
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.image_grid_fragment, container, false);
		mGridView = (GridView) v.findViewById(R.id.gridView);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
		// Flinging pauses the fetcher and any other scroll state resumes it, which keeps decoding
		// from competing with fast scrolling.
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

		// Column count is only known once the grid has a width. For a width of 1080 with thumb 200
		// and spacing 2, the integer division gives 1080/202 = 5 columns, and the column width is
		// 1080/5 - 2 = 214.
		mGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The zero check keeps the columns from being recomputed on later layout passes,
				// including those caused by setItemHeight calling notifyDataSetChanged.
				if (mAdapter.getNumColumns() == 0) {
					final int numColumns = (int) Math.floor(mGridView.getWidth() /
							(mImageThumbSize + mImageThumbSpacing));
					if (numColumns > 0) {
						final int columnWidth = (mGridView.getWidth() / numColumns) - mImageThumbSpacing;
						Log.e(TAG, "columnWidth=" + columnWidth);
						mAdapter.setNumColumns(numColumns);
						mAdapter.setItemHeight(columnWidth);
					}
				}
				// Runs on every layout pass, so the buttons are looked up again and their
				// listeners are replaced each time.
				setUI();
			}
		});
		return v;
	}

	//設定頁面按鍵等...
	public void setUI(){
		// These views belong to the host activity's layout, not to the fragment's, so the activity
		// must contain all these ids or the listener setup fails.
		title_textView=(TextView)getActivity().findViewById(R.id.title);
		remark_textView=(TextView)getActivity().findViewById(R.id.remark);
		selectFromGalleryBtn=(Button)getActivity().findViewById(R.id.selectFromGalleryBtn);
		selectOkBtn=(Button)getActivity().findViewById(R.id.selectOkBtn);
		deleteBtn=(Button)getActivity().findViewById(R.id.deleteBtn);
		addPhotoBtn=(Button)getActivity().findViewById(R.id.addPhotoBtn);
		photoShotBtn=(Button)getActivity().findViewById(R.id.photoShotBtn);
		setBtnListener();
		if(isIndependent){//獨立 不用確定鍵
			selectOkBtn.setVisibility(View.GONE);
		}
	}

	//設定監聽..
	public void setBtnListener(){
		//獨立出來 進入圖庫瀏覽
		selectFromGalleryBtn.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(photoPickerIntent, ACTION_SELECT_PHOTO_FROM_GALLERY);
			}
		});
		// Collects the paths of checked entries in list order and returns them under "paths" with
		// RESULT_OK, then closes the host activity.
		selectOkBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.e(TAG, "按了按鈕");
				ArrayList<String> paths=new ArrayList<String>();
				for(int i=0;i<formatData.size();i++){
					if(formatData.get(i).getBoolean("check")==true)
						paths.add(formatData.get(i).getString("path"));
				}
				Intent intent=new Intent();//設定intent內容
				Bundle bundle=new Bundle();//bundle內容
				bundle.putStringArrayList("paths", paths);
				intent.putExtras(bundle);
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
			}
		});
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.e(TAG, "按了deleteBtn按鈕");
				// Deleting needs at least one checked entry; otherwise a reminder dialog is shown
				// instead.
				if(getCheckCount()>0){
					new AlertDialog.Builder(getActivity())
							.setTitle("刪除巡查照片")
							.setIcon(R.drawable.error_icon)
							.setMessage("是否要刪除" )
							.setPositiveButton("確定", new DialogInterface.OnClickListener() {
								// For each checked entry the photo file is deleted, and the
								// ImageLocationRecord row keyed by the bare file name after the
								// last '/' is removed. The entry is then dropped from formatData
								// and from the shared RCMContentActivity.photoPathAL list.
								public void onClick(DialogInterface dialog, int id) {
									//檢查有被選到的資料,需要將他remove掉
									ArrayList<String> DelPathList=new ArrayList<String>();
									//紀錄結構
									ImageLocationRecord dbrw=new ImageLocationRecord(getActivity(),false);
									for(int i=0;i<formatData.size();i++){
										if(formatData.get(i).getBoolean("check")==true){
											PhotoProcess.delete_pic(formatData.get(i).getString("path"));
											//刪疊圖資料
											String filepath=formatData.get(i).getString("path");
											String filename = filepath.substring(filepath.lastIndexOf('/')+1);
											dbrw.deleteData(filename);
											DelPathList.add(formatData.get(i).getString("path"));
										}
									}
									// The record helper is closed after the loop, so a single
									// instance serves every deletion in one confirmation.
									dbrw.close();
									//刪除已選擇資料
									for(int i=0;i<DelPathList.size();i++){
										for(int j=0;j<formatData.size();j++){
											if(formatData.get(j).getString("path").equals(DelPathList.get(i)))
												formatData.remove(j);
										}
									}
									// Refreshes the grid before the shared path list is pruned;
									// the selection counter is updated last.
									mAdapter.notifyDataSetChanged();
									//APP暫存也刪除
									for(int i=0;i<DelPathList.size();i++){
										if(RCMContentActivity.photoPathAL!=null && RCMContentActivity.photoPathAL.size()>0){
											for(int j=0;j<RCMContentActivity.photoPathAL.size();j++)
												if(RCMContentActivity.photoPathAL.get(j).equals(DelPathList.get(i)))
													RCMContentActivity.photoPathAL.remove(j);
										}
									}
									countPhoto_event();
								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									countPhoto_event();
								}
							}).show();
				}
				else{
					new AlertDialog.Builder(getActivity())
							.setTitle("提醒")
							.setIcon(R.drawable.attention_icon)
							.setMessage("請選擇." )
							.setPositiveButton("確定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

								}
							}).show();
				}
			}
		});
		// Only logs the tap; no photo is added from here.
		addPhotoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.e(TAG, "按了addPhotoBtn按鈕");
			}
		});
		photoShotBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.i(TAG, "按了photoShotBtn按鈕");
				dispatchTakePictureIntent(ACTION_TAKE_PHOTO_B);
			}
		});
	}
	/**
	 * Same count as countPhoto_event computes, used here only to decide whether the delete dialog
	 * may open.
	 */
	private int getCheckCount(){
		int count=0;
		for(int i=0;i<formatData.size();i++){
			if(formatData.get(i).getBoolean("check")==true)
				count++;
		}
		return count;
	}
	@Override
	public void onResume() {
		super.onResume();

		// A file under 1000 bytes is treated as an empty capture and deleted. A file over 1000000
		// bytes is resized with a location. Both checks test exists() first, so a deleted file
		// skips the resize.
		if(mCurrentPhotoPath != null){
			//Resize
			File fileJpg = new File(mCurrentPhotoPath);

			//小於1000 byte 刪除
			if(fileJpg.exists() && fileJpg.length()<1000){
				fileJpg.delete();
			}
			//大於1000000 繼續壓縮縮圖
			if(fileJpg.exists() && fileJpg.length()>1000000){
				Log.i(TAG, "圖沒有Resize,Resize Again");
				//重新找 GPS位置
				double p_LocationBaseLat = PlaceLatLng.Kaohsiung.latitude;
				double p_LocationBaseLong = PlaceLatLng.Kaohsiung.longitude;
				Log.i(TAG, "位置:"+p_LocationBaseLat+"_"+p_LocationBaseLong);
				Location location = getLocation();
				// A fix is used only when both latitude and longitude are positive; otherwise the
				// PlaceLatLng fallback coordinates stay.
				if(null != location && location.getLatitude()>0 && location.getLongitude()>0){
					p_LocationBaseLat = location.getLatitude();
					p_LocationBaseLong = location.getLongitude();
					Log.i(TAG, "<2>目前位置:"+p_LocationBaseLat+"_"+p_LocationBaseLong);
				}
				// The coordinate array is ordered longitude first, then latitude.
				PhotoProcess.resize_pic_onlyJpg(getActivity(), mCurrentPhotoPath,new double[]{p_LocationBaseLong,p_LocationBaseLat},getActivity().getResources().getString(R.string.rcm_origin_album_name),getActivity().getResources().getString(R.string.rcm_album_name));
			}

		}
		// Undoes the early-exit flag set in onPause. The notifyDataSetChanged call also shows a
		// formatData that onActivityResult replaced without notifying the adapter.
		mImageFetcher.setExitTasksEarly(false);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unpausing before the exit flag is set keeps work paused by a fling from being left
		// waiting.
		mImageFetcher.setPauseWork(false);
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mImageFetcher.closeCache();
		if (locMan != null && network != null) locMan.removeUpdates(network);
	}
	
	/**
	 * Only logs the position and id; checking an item is handled by the checkbox and image
	 * listeners in getView.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	//點選後觸發..
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Log.e(TAG, "position="+position);
        Log.e(TAG, "id="+id);
		Utils.hasJellyBean();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Clears the fetcher's cache and confirms with a toast; every other menu item goes to the
		// default handling.
		if (item.getItemId() == R.id.clear_cache) {
			mImageFetcher.clearCache();
			Toast.makeText(getActivity(), R.string.clear_cache_complete_toast,
					Toast.LENGTH_SHORT).show();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}

	/**
	 * Binds formatData entries to grid cells: each cell shows a thumbnail, a check box and a time
	 * label taken from the file name. A tap on the image or the box flips the entry's "check"
	 * value.
	 */
	public class ImageAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
        private LayoutParams mImageViewLayoutParams;
		private RelativeLayout.LayoutParams relativeParams;

        private int mItemHeight = 0;
        private int mNumColumns = 0;
		FilePhotoProcess filePhotoProcess=null;

		public ImageAdapter(Context context) {
			super();
			// Both album names are passed so the photo list can cover the original and the
			// processed album.
			filePhotoProcess=new FilePhotoProcess(getActivity(),getActivity().getResources().getString(R.string.rcm_origin_album_name),getActivity().getResources().getString(R.string.rcm_album_name));
			mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mImageViewLayoutParams = new LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			relativeParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			formatData = formatNewData(filePhotoProcess.getRCMPhotoTotalListWithFilter());
		}
		//更換資料格式
		public LinkedList<Bundle> formatNewData(LinkedList<String> data){
			LinkedList<Bundle> reformatData = new LinkedList<Bundle>();//更新後 格式
			for(int i=0;i<data.size();i++){
				Bundle bundle=new Bundle();
				bundle.putString("path", data.get(i));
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

		/**
		 * With getItemViewType, cells in the first row (position below mNumColumns) form their own
		 * recycling pool, apart from the rest.
		 */
		public int getViewTypeCount() {
			// Two types of views, the normal ImageView and the top row of empty views
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return (position < mNumColumns) ? 1 : 0;
		}

		/**
		 * Ids equal positions, so removing an entry shifts the id of every later entry.
		 */
		@Override
		public boolean hasStableIds() {
			return true;
		}

		public View getView(int position, View convertView, ViewGroup container) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder(position);
				convertView = mInflater.inflate(R.layout.galleryitem, null);
				holder.relativeLayout=(RelativeLayout)convertView.findViewById(R.id.thumbImageRelativeLayout);
				holder.imageview = (ImageView) convertView.findViewById(R.id.thumbImage);
				holder.checkbox = (CheckBox) convertView.findViewById(R.id.itemCheckBox);
				holder.textview = (TextView) convertView.findViewById(R.id.dateTimeTV);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Log.e(TAG,"id="+position);
			Log.e(TAG,"holder.id="+holder.id);
			// A recycled view keeps old ids, so both views are given the current position again;
			// the click listeners read this id back to index formatData.
			holder.checkbox.setId(position);
			holder.checkbox.setChecked(formatData.get(position).getBoolean("check"));
			//將圖片資料傳入
			String path = getItem(position).toString();
			String last_path = path.substring(path.lastIndexOf("/") + 1);
			// Only names made by createImageFile start with IMG_, followed by yyyyMMdd_HHmmss.
			// Indices 8–9 give the month, 10–11 the day, 13–14 the hour and 15–16 the minute,
			// shown as MM/dd HH:mm. Other names show no label.
			if (last_path.startsWith("IMG_")) {
				// 由檔名 IMG_yyyyMMdd_HHmmss 取出 MM/dd HH:mm
				String showName = last_path.substring(8, 10) + "/"
						+ last_path.substring(10, 12) + " "
						+ last_path.substring(13, 15) + ":"
						+ last_path.substring(15, 17);
				holder.textview.setText(showName);
			} else {
				holder.textview.setText("");
			}
			// An effectively final copy so the anonymous listeners can reach this holder.
			final ViewHolder holder2 = holder;//因為内部
			holder.checkbox.setOnClickListener(new View.OnClickListener() {//监听
				@Override
				public void onClick(View v) {
					int id=((CheckBox)v).getId();
					start_check_event(id,holder2);
				}
			});

			holder.imageview.setId(position);
			holder.imageview.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					int id=v.getId();
					Log.e(TAG,"imageView點選的id="+id);
					start_check_event(id,holder2);
				}
			});

			int height = holder.imageview.getLayoutParams().height;
			// The layout params use mItemHeight once setItemHeight has run, which makes each cell
			// as tall as its column is wide.
			holder.relativeLayout.setLayoutParams(mImageViewLayoutParams);
			mImageFetcher.loadImage(formatData.get(position).getString("path"), holder.imageview); 
			return convertView;
		}
		//點選處理
		public void start_check_event(int id,ViewHolder holder){
			Log.e(TAG,"CheckBox點選的id="+id);
			if(formatData.get(id).getBoolean("check")==true){
				holder.checkbox.setChecked(false);
				formatData.get(id).putBoolean("check", false);
			}
			else{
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
			// Returning early when the height is unchanged avoids a rebind and a relayout that
			// would fire onGlobalLayout again.
			if (height == mItemHeight) {
				return;
			}
			mItemHeight = height;
			mImageViewLayoutParams =
					new LayoutParams(LayoutParams.MATCH_PARENT, mItemHeight);
			relativeParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, mItemHeight);

			// Thumbnails are decoded at the column width from here on.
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
	 * Holds the cell's child views so getView does not look them up on every bind. id keeps the
	 * position the holder was created for and is only logged.
	 */
	public class ViewHolder {//为了增加效能
		CheckBox checkbox;
		ImageView imageview;
		TextView textview;
		RelativeLayout relativeLayout;
		int id=0;
		public ViewHolder(int id){
			this.id=id;
		}
	}
	//計算選到幾張照片
	public void countPhoto_event(){
		int count=0;
		for(int i=0;i<formatData.size();i++){
			if(formatData.get(i).getBoolean("check")==true)
				count++;
		}
		if(count>0)
			remark_textView.setText("挑了("+count+")張");
		else
			remark_textView.setText("");
	}
	//取得GPS位置
	@SuppressLint("MissingPermission") 
	private Location getLocation(){
		if(network == null) network = new Network(getActivity());

		Location locationGPS = null;
		Location locationNetwork = null;

		// The manager is fetched once and kept in locMan for later calls.
		if(locMan == null)
			locMan = (LocationManager)getActivity().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		try{
			if (locMan.isProviderEnabled(LocationManager.GPS_PROVIDER)){
				// Registers network as the update listener for each enabled provider (3000 ms
				// minimum interval, 0 m distance), then takes that provider's last known fix.
				locMan.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 0, network);
				locationGPS=locMan.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}

			if (locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
				locMan.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, 0, network);
				locationNetwork=locMan.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		}catch(IllegalArgumentException e){
			Log.i("error", e.toString());
		}
		// The network fix is preferred when both exist; null is returned only when neither
		// provider gave a fix.
		if(locationGPS == null && locationNetwork == null){
			return null;
		}
		else
		{
			if(locationNetwork != null){
				return locationNetwork;
			}else{
				return locationGPS;
			}
		}
	}
	//------------相機預覽同時存圖-------------

	private void dispatchTakePictureIntent(int actionCode) {

		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// For a photo request the output file is created first, and its FileProvider URI is given
		// to the camera as EXTRA_OUTPUT. Read and write grants go to every activity that can
		// handle the intent. If file creation fails, the path is cleared and the camera is not
		// started.
		if(actionCode == ACTION_TAKE_PHOTO_B){
			try {
				File f = setUpPhotoFile();
				if(f!=null){
					mCurrentPhotoPath = f.getAbsolutePath();
					Uri photoURI = FileProvider.getUriForFile(getActivity(),
							"tw.gov.melvaren.pro.fileprovider",
							f);
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
					//指定相機畫面方向
					takePictureIntent.putExtra("android.intent.extra.screenOrientation", 160);
					List<ResolveInfo> resInfoList = getActivity().getPackageManager()
							.queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
					for (ResolveInfo resolveInfo : resInfoList) {
						String packageName = resolveInfo.activityInfo.packageName;
						getActivity().grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
					}
				}
			} catch (IOException e) {
				Log.i(TAG,"dispatchTakePictureIntent:"+e.toString());
				mCurrentPhotoPath = null;
				return;
			}
		}
		startActivityForResult(takePictureIntent, actionCode);
	}
	/**
	 * Records the new file's path in mCurrentPhotoPath before returning it; onResume and
	 * onActivityResult read that field.
	 */
	private File setUpPhotoFile() throws IOException {
		File f = createImageFile();
		mCurrentPhotoPath = f.getAbsolutePath();
		Log.i(TAG, "mCurrentPhotoPath : " + mCurrentPhotoPath);

		return f;
	}
	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp =  new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		Log.i(TAG, "timeStamp:"+timeStamp.toString());
		String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
		Log.i(TAG, "imageFileName:"+imageFileName);

		File albumF = new FilePhotoProcess(getActivity(),getActivity().getResources().getString(R.string.rcm_origin_album_name),getActivity().getResources().getString(R.string.rcm_album_name)).getAlbumDir();
		Log.i(TAG, "albumF:"+albumF.toString());
		File imageF = File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, albumF);
		Log.i(TAG, "imageF:"+imageF.toString());
		return imageF;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "圖台onActivityResult");
		Log.i(TAG, "requestCode="+requestCode);
		Log.i(TAG, "resultCode="+resultCode);
		switch(requestCode){
			case ACTION_TAKE_PHOTO_B:{
				// On cancel the reserved file is deleted and the list rebuilt; onResume then
				// notifies the adapter.
				if (resultCode == Activity.RESULT_CANCELED) {
					PhotoProcess.delete_pic(mCurrentPhotoPath);
					Log.i(TAG, "Start try to refresh");
					formatData = mAdapter.formatNewData(mAdapter.filePhotoProcess.getRCMPhotoTotalListWithFilter());
					Log.i(TAG, "End of try to refresh");
				}
				else {
					//縮圖
					handleBigCameraPhoto();
					Log.i(TAG, "Model=" + Build.MODEL);
					// After a kept photo, devices whose model starts with this prefix only rebuild
					// the list; all others open the camera again at once for the next shot.
					if (Build.MODEL.startsWith("ASUS")) {
						Log.i(TAG, "ASUS Start try to refresh");
						formatData = mAdapter.formatNewData(mAdapter.filePhotoProcess.getRCMPhotoTotalListWithFilter());
						Log.i(TAG, "ASUS End of try to refresh");
					} else {
						dispatchTakePictureIntent(ACTION_TAKE_PHOTO_B);
					}
				}
				break;
			}
			//相簿
			case ACTION_SELECT_PHOTO_FROM_GALLERY:{
				// A dismissed picker (RESULT_CANCELED) leaves everything unchanged.
				if (resultCode == Activity.RESULT_CANCELED) {
					return;
				} else{
					if(data.getData() != null && !data.getData().toString().isEmpty() ){
						try {
							String albumName = getActivity().getString(R.string.rcm_album_name);
							AlbumStorageDirFactory albumStorageDirFactory = new FroyoAlbumDirFactory();
							File parentDir = albumStorageDirFactory.getAlbumStorageDir(getContext(),albumName);

							String timeStamp =  new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
							Log.i(TAG, "timeStamp:"+timeStamp.toString());
							String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
							// The picked image is copied into a new IMG_ file in the album named
							// by rcm_album_name, so it gets the same name format as camera shots.
							// It is then resized through mCurrentPhotoPath.
							File file = File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, parentDir);
							Log.i(TAG, "to "+file.getAbsolutePath());
							FilePhotoProcess.copy(getActivity(),data.getData(),file);
							mCurrentPhotoPath = file.getAbsolutePath();
							handleBigCameraPhoto();

							//刪除原始檔資料夾中的同名檔案
							albumName = getActivity().getString(R.string.rcm_origin_album_name);
							parentDir = albumStorageDirFactory.getAlbumStorageDir(getContext(),albumName);
							// Removes a file with the same name from the rcm_origin_album_name
							// album, if one exists.
							File originFile = new File(parentDir.getAbsolutePath()+"/"+file.getName());
							if(originFile.exists())
								originFile.delete();

							formatData = mAdapter.formatNewData(mAdapter.filePhotoProcess.getRCMPhotoTotalListWithFilter());
						}catch (IOException e) {
							Log.e(TAG,e.toString());
							Toast.makeText(getActivity(), "無法加入照片", Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;
			}
		}// switch
	}
	/**
	 * Looks up the DATA column for a content URI and returns the first row's value; the cursor is
	 * always closed in finally.
	 */
	public String getRealPathFromURI(Context context,  Uri contentUri) {
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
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
	private void handleBigCameraPhoto() {
		// Without a path nothing is resized; the null case is only logged.
		if(mCurrentPhotoPath == null){
			Log.i(TAG,"mCurrentPhotoPath is null");
		}

		if (mCurrentPhotoPath != null) {

			double p_LocationBaseLat = PlaceLatLng.Kaohsiung.latitude;
			double p_LocationBaseLong = PlaceLatLng.Kaohsiung.longitude;
			Log.i(TAG, "位置:"+p_LocationBaseLat+"_"+p_LocationBaseLong);
			Location location = getLocation();
			// Same location choice as onResume: the fix is used only if both coordinates are
			// positive, otherwise the PlaceLatLng fallback is used.
			if(null != location && location.getLatitude()>0 && location.getLongitude()>0){
				p_LocationBaseLat = location.getLatitude();
				p_LocationBaseLong = location.getLongitude();
				Log.i(TAG, "<2>目前位置:"+p_LocationBaseLat+"_"+p_LocationBaseLong);
			}
			PhotoProcess.resize_pic_onlyJpg(getActivity(), mCurrentPhotoPath,new double[]{p_LocationBaseLong,p_LocationBaseLat},getActivity().getResources().getString(R.string.rcm_origin_album_name),getActivity().getResources().getString(R.string.rcm_album_name));

		}
	}
}
