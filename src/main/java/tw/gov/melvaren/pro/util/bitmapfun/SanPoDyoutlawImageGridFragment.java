/*
 * Shows the photos of one album as a grid of checkable thumbnails, and lets the user shoot new
 * photos, import one from the gallery, delete the checked ones or hand their paths back to the
 * calling activity. One shared list of Bundles, formatData, holds a "path" and a "check" flag per
 * photo. The adapter fills it from FilePhotoProcess and draws it through ImageFetcher, taps toggle
 * the flags, and the OK button, the delete button and the counter read it. Camera and gallery
 * results arrive in onActivityResult, which resizes the new file with a location from getLocation
 * and rebuilds the list. onResume resizes a capture that is still large and redraws the grid, and
 * the grid's column count and cell height are set on the first layout pass that has a usable
 * width.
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

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.activity.map.Network;
import tw.gov.melvaren.pro.activity.map.PlaceLatLng;
import tw.gov.melvaren.pro.activity.sanpody.SanPoDyInspectLog2Activity;
import tw.gov.melvaren.pro.activity.survey.AlbumStorageDirFactory;
import tw.gov.melvaren.pro.activity.survey.FroyoAlbumDirFactory;
import tw.gov.melvaren.pro.data.sqldata.ImageLocationRecord;
import tw.gov.melvaren.pro.util.FilePhotoProcess;
import tw.gov.melvaren.pro.util.PhotoProcess;

/**
 * 巡查照片格狀清單 for the type H inspection (SanPoDyInspectLog2Activity, album sanpody2_*).
 */
public class SanPoDyoutlawImageGridFragment extends Fragment implements AdapterView.OnItemClickListener {
	private static final String TAG = "SanPoDyoutlawImageGridFragment";

	private static final String IMAGE_CACHE_DIR = "thumbs";

	private int mImageThumbSize;
	private int mImageThumbSpacing;
	private ImageAdapter mAdapter;
	private ImageFetcher mImageFetcher;

	GridView mGridView;
	Bitmap loadingBitmap;
	
	private Button selectFromGalleryBtn, selectOkBtn;

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult; the
	 * camera code is also the only case in dispatchTakePictureIntent that prepares an output file.
	 */
	private static final int ACTION_TAKE_PHOTO_B = 1;  
    private static final int ACTION_SELECT_PHOTO_FROM_GALLERY = 2;  
    
    /**
     * getView only labels files whose name starts with "IMG_", and it reads the date and time at
     * fixed offsets after this prefix, so changing its length shifts every label.
     */
    private static final String  JPEG_FILE_PREFIX = "IMG_";  
    private static final String  JPEG_FILE_SUFFIX = ".jpg";  
    
    /**
     * One Bundle per photo, in album order, with "path" (absolute file path) and "check" (selected
     * or not). It stays null until ImageAdapter's constructor fills it, so every button and count
     * that walks it relies on the adapter having been built in onCreate. Each rebuild through
     * formatNewData replaces the list and clears all selections.
     */
    LinkedList<Bundle> formatData = null;

    private boolean isIndependent = false;  // 變成独立的activity，而不是是其他activity中被呼叫的,預設為否
    
    private TextView title_textView, remark_textView;
    
    private Button deleteBtn, addPhotoBtn, photoShotBtn;
    
    /**
     * Empty constructor as per the Fragment documentation
     */
    public SanPoDyoutlawImageGridFragment() {}
    
    /**
     * Takes effect when setUI next runs, which hides the OK button; it must be set before the
     * first layout pass for the button to be hidden from the start.
     */
    public void setIsIndependent(boolean bool) {
    	isIndependent = bool;
    }
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Options are enabled so onOptionsItemSelected receives the clear_cache item;
        // onCreateOptionsMenu adds nothing itself.
        setHasOptionsMenu(true);
        
        mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        mImageThumbSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
        
        // The adapter's constructor also loads formatData, so the list exists from here on, before
        // any view is created.
        mAdapter = new ImageAdapter(getActivity());
        
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory
 
        // The ImageFetcher takes care of loading images into our ImageView children asynchronously
        mImageFetcher = new ImageFetcher(getActivity(), mImageThumbSize);
        mImageFetcher.setLoadingImage(R.drawable.empty_photo);
    }
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.image_grid_fragment, container, false);
        mGridView = (GridView) v.findViewById(R.id.gridView);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            	// Loading is held back only during a fling, so a fast scroll does not queue
            	// thumbnails that go off screen at once; any other state, including a slow touch
            	// scroll, lets loading run.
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
 
        mGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The column count starts at 0 and is set once, so this block runs until a layout
                // pass gives a width that fits at least one thumbnail. For example a width of 1080
                // with a thumb size of 100 and spacing of 2 gives 1080 / 102 = 10 columns, since
                // the division is already done on ints before Math.floor, and a column width of
                // 1080 / 10 - 2 = 106, which becomes the cell height so the cells are square.
                if (mAdapter.getNumColumns() == 0) {
                    final int numColumns = (int) Math.floor(mGridView.getWidth() / (mImageThumbSize + mImageThumbSpacing));
                    if (numColumns > 0) {
                        final int columnWidth = (mGridView.getWidth() / numColumns) - mImageThumbSpacing;
                        Log.e(TAG,"columnWidth="+columnWidth);
                        mAdapter.setNumColumns(numColumns);
                        mAdapter.setItemHeight(columnWidth);
                    }
                }
                
                // setUI runs on every layout pass, not just the first, so the button lookups and
                // listeners are set again each time the grid is laid out.
                setUI();
            }
        });
        
        return v;
    }
    
    /**
     * Looks the buttons and text views up in the host activity's layout, not in this fragment's
     * view, so it expects the activity to contain all these ids; a missing one leaves a null that
     * setBtnListener then dereferences.
     */
    public void setUI() {
    	title_textView = (TextView) getActivity().findViewById(R.id.title);
    	remark_textView = (TextView) getActivity().findViewById(R.id.remark);
    	
        selectFromGalleryBtn = (Button) getActivity().findViewById(R.id.selectFromGalleryBtn);
        selectOkBtn = (Button) getActivity().findViewById(R.id.selectOkBtn);
        deleteBtn = (Button)getActivity().findViewById(R.id.deleteBtn);
        addPhotoBtn = (Button)getActivity().findViewById(R.id.addPhotoBtn);
        photoShotBtn = (Button)getActivity().findViewById(R.id.photoShotBtn);
    	setBtnListener();
    	
    	if (isIndependent) {
    		selectOkBtn.setVisibility(View.GONE);
    	}
    }
    
    public void setBtnListener() {
    	selectFromGalleryBtn.setOnClickListener(new View.OnClickListener() {
    		@Override
            public void onClick(View v) {  
    			Intent albumIntent = new Intent(Intent.ACTION_PICK,  
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI); 
    			startActivityForResult(albumIntent, ACTION_SELECT_PHOTO_FROM_GALLERY);
           }  
   
       });  
       
       // Collects the paths of all checked items in list order, returns them under "paths" with
       // RESULT_OK and closes the host activity. With nothing checked the list is empty but the
       // result is still sent.
       selectOkBtn.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
        	  Log.e(TAG,"按了按鍵");
        	  ArrayList<String> paths = new ArrayList<String>();
		      for(int i=0;i<formatData.size();i++) {
     	  		if (formatData.get(i).getBoolean("check")) {
     	  			paths.add(formatData.get(i).getString("path"));
     	  		}
     	  	}
		      
		      Intent intent = new Intent();
		      Bundle bundle = new Bundle();
		      bundle.putStringArrayList("paths", paths);
		      intent.putExtras(bundle);
		      getActivity().setResult(Activity.RESULT_OK, intent); // 設定回傳的資訊
		      getActivity().finish(); // 結束目前這一頁
          }
       });
       
       deleteBtn.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {  
	           Log.e(TAG,"按了deleteBtn按鍵");
	           // With no photo checked only a notice is shown and nothing is deleted.
	           if (getCheckCount() <= 0) {
	       		 new AlertDialog.Builder(getActivity()).setTitle("提醒").setIcon(R.drawable.attention_icon).setMessage("請選擇.")
	   					.setPositiveButton("確定", new DialogInterface.OnClickListener() {
	   						public void onClick(DialogInterface dialog, int which) {
	   						}
	   					}).show();
	           }else {
	           		new AlertDialog.Builder(getActivity()).setTitle("刪除巡查照片").setIcon(R.drawable.error_icon).setMessage("是否要刪除")
						.setPositiveButton("確定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// For each checked item the file is deleted, then its location
								// record is removed by bare file name (the text after the last
								// '/'), and its full path is kept for the removals below; the
								// record helper is closed once after the loop.
								ArrayList<String> paths = new ArrayList<String>();
								ImageLocationRecord imageLocationRecord = new ImageLocationRecord(getActivity(),false); 
								for(int i=0;i<formatData.size();i++) {
				     	       		  	if (formatData.get(i).getBoolean("check")) {
				     	       		  		PhotoProcess.delete_pic(formatData.get(i).getString("path"));
				     	       		  		String picPath=formatData.get(i).getString("path");
				     	       		  		picPath = picPath.substring(picPath.lastIndexOf('/')+1); // just filename without /
				     	       		  		imageLocationRecord.deleteData(picPath);
				     	       		  		paths.add(formatData.get(i).getString("path"));
				     	       		  	}
				     	        }
								imageLocationRecord.close();
								
								// Matches by full path to drop the deleted entries from formatData
								// before the grid is told to redraw.
								for(int i=0;i<paths.size();i++) {
				     	       		  	for(int j=0;j<formatData.size();j++) {
				     	       		  		if (formatData.get(j).getString("path").equals(paths.get(i))) {
				     	       		  			formatData.remove(j);
				     	       		  		}
				     	       		  	}
				     	        }
								
								mAdapter.notifyDataSetChanged();
								
								// The same paths are removed from the static photo list of
								// SanPoDyInspectLog2Activity, so that screen does not keep entries
								// for files that no longer exist.
								for(int i=0;i<paths.size();i++) {
					     	       		  	if (SanPoDyInspectLog2Activity.photoPathAL!=null&&SanPoDyInspectLog2Activity.photoPathAL.size()>0) {
					     	       		  		for(int j=0;j<SanPoDyInspectLog2Activity.photoPathAL.size();j++) {
					     	       		  			if (SanPoDyInspectLog2Activity.photoPathAL.get(j).equals(paths.get(i))) {
					     	       		  				SanPoDyInspectLog2Activity.photoPathAL.remove(j);
					     	       		  			}
					     	       		  		}
				     	       		  	}
				     	        }
								
		       		  		    countPhoto_event();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {	
								// Cancelling deletes nothing; it only refreshes the selection
								// count shown in the remark text.
								countPhoto_event();
							}
						}).show();
	           }
           }
	   });
       
       addPhotoBtn.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {  
	           Log.e(TAG,"按了addPhotoBtn按鍵");
	           
	       }
	   });
       
       // Starts the camera with an output file prepared in the album; the result is handled under
       // ACTION_TAKE_PHOTO_B in onActivityResult.
       photoShotBtn.setOnClickListener(new View.OnClickListener() { 
           @Override
           public void onClick(View v) {
               Log.i(TAG,"按了photoShotBtn按鍵");
               dispatchTakePictureIntent(ACTION_TAKE_PHOTO_B);			
           }
       });
    }
    
    /**
     * Counts entries whose "check" flag is true; on an empty list it returns 0, which the delete
     * button treats as nothing selected.
     */
    private int getCheckCount() {
    	int count = 0;
    	for(int i=0;i<formatData.size();i++) {
   	  		if (formatData.get(i).getBoolean("check")) {
   	  			count++;
   	  		}
   	  	}
    	return count;
    }

    @Override
    public void onResume() {
        super.onResume();
        
       // mCurrentPhotoPath survives from the last capture or import, so this check runs on every
       // resume while it is set. A file under 1000 bytes is removed, since a camera that wrote
       // nothing leaves an empty placeholder. A file over 1,000,000 bytes is taken as not yet
       // resized and goes through resize_pic again.
       if (mCurrentPhotoPath!=null) {
    	   File f = new File(mCurrentPhotoPath);
		   if (f!=null&&f.exists()&&f.length()<1000){
			   f.delete();
		   }
    	   
		   if (f!=null&&f.exists()&&f.length()>1000000) { // 還沒有resize過
			   Log.i(TAG,  "圖沒有Resize,Resize Again");
			  
			   double lat=PlaceLatLng.Kaohsiung.latitude, lon=PlaceLatLng.Kaohsiung.longitude;
			   Log.i(TAG,  "位置:" + lat + "_" + lon);
			                    	
			   Location loc = null;
			   loc=getLocation();
			   // The default coordinates are replaced only when a fix exists and both its latitude
			   // and longitude are above zero.
			   if (loc!=null&&loc.getLatitude()>0&&loc.getLongitude()>0) {
			   	lat=loc.getLatitude();
			   	lon=loc.getLongitude();
			   	Log.i(TAG, "<2>目前位置:" + lat + "_" + lon);
			   }
					// resize_pic receives longitude first and latitude second.
					double [] latlonDouble = new double[]{lon, lat}; 
					
					PhotoProcess.resize_pic(getActivity(), mCurrentPhotoPath, latlonDouble,
							getActivity().getResources().getString(R.string.sanpody2_origin_album_name), 
							getActivity().getResources().getString(R.string.sanpody2_album_name));
		   }
       }
     	
    	// Pairs with setExitTasksEarly(true) in onPause, and the redraw picks up any list that
    	// onActivityResult rebuilt while the fragment was paused.
    	mImageFetcher.setExitTasksEarly(false);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Work is un-paused before tasks are told to exit early, so loads held back by a fling are
        // not left waiting while the fragment is paused.
        mImageFetcher.setPauseWork(false);
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mImageFetcher.closeCache();
        // The location listener was registered in getLocation; removing it here stops further
        // location updates once the fragment is gone.
        if (locMan != null && listener != null) locMan.removeUpdates(listener);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    	// Cell taps are handled by the click listeners set on each thumbnail and checkbox in
    	// getView; this handler only logs.
    	Log.e(TAG,"position="+position);
    	Log.e(TAG,"id="+id);
    	Utils.hasJellyBean();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.clear_cache:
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
     * Writes the number of checked photos to the remark text, or clears it when none are checked.
     * It is called after each toggle and after the delete dialog closes by either button.
     */
    public void countPhoto_event() {
    	int countPhoto = 0;
    	for(int i=0;i<formatData.size();i++) {
   	  		if (formatData.get(i).getBoolean("check")) {
   	  			countPhoto++;
   	  			
   	  		}
   	    }
   	    if (countPhoto>0) { 
   	    	remark_textView.setText("挑了("+countPhoto+")張");
   	    }else {
   	    	remark_textView.setText("");
   	    }
    }
    
    public class ImageAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;
        private int mItemHeight = 0;
        private int mNumColumns = 0;
        private AbsListView.LayoutParams mImageViewLayoutParams;
        private RelativeLayout.LayoutParams relativeParams;
        /**
         * Kept so onActivityResult can reload the album list through the same album names after a
         * capture, import or cancel.
         */
        FilePhotoProcess filePhotoProcess = null;// 為了刪除照片後，再重新取得資料

        public ImageAdapter(Context context) {
            super();
            mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mImageViewLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            filePhotoProcess =new FilePhotoProcess(getActivity(), getActivity().getResources().getString(R.string.sanpody2_origin_album_name), 
            		getActivity().getResources().getString(R.string.sanpody2_album_name));
            // Sets the fragment's shared formatData, not a field of the adapter; the adapter and
            // the fragment read the same list.
            formatData = formatNewData(filePhotoProcess.getSanPoDyoutlawPhotoTotalListWithFilter());
        }
        
        /**
         * Wraps each path in a Bundle with "check" false, keeping the input order. An empty input
         * gives an empty list and so an empty grid.
         */
        public LinkedList<Bundle> formatNewData(LinkedList<String> photoTotalList) {
      	    LinkedList<Bundle> LBundle = new LinkedList<Bundle>();
      		for(int i=0;i<photoTotalList.size();i++) {
      			Bundle bundle=new Bundle();
      			bundle.putString("path", photoTotalList.get(i));
      			bundle.putBoolean("check", false); // 預設為全部都沒有被挑選中
      			LBundle.add(bundle);
      		}
      	    return LBundle;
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
            // The id is the position itself, so after a delete or reload the same id can refer to
            // a different photo.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
        	View itemView = convertView;
            ViewHolder holder = null; 

           // A new cell gets its inflated views in a ViewHolder stored as the view's tag; a
           // recycled cell reuses that holder. The holder's id records only the position it was
           // first made for and is not updated on reuse.
           if (convertView == null) {
        	    holder = new ViewHolder(position); 
        	    itemView = mInflater.inflate(R.layout.galleryitem, null);
        	    holder.relativeLayout = (RelativeLayout) itemView.findViewById(R.id.thumbImageRelativeLayout);
        	    holder.imageview = (ImageView) itemView.findViewById(R.id.thumbImage);
        	    holder.checkbox = (CheckBox) itemView.findViewById(R.id.itemCheckBox);
        	    holder.textview = (TextView) itemView.findViewById(R.id.dateTimeTV); 
        	    
                itemView.setTag(holder);  
            } else {
            	holder = (ViewHolder) convertView.getTag();  
            }
            
            Log.e(TAG,"id="+position);
            Log.e(TAG,"holder.id="+holder.id);
            
            // The checkbox and image view ids are reset to the current position on every bind, so
            // their click handlers read the position of the photo now shown, not the one the
            // recycled cell first held.
            holder.checkbox.setId(position);
            holder.checkbox.setChecked(formatData.get(position).getBoolean("check"));
            
            String photoPath = getItem(position).toString();
    	    String photoName = photoPath.substring(photoPath.lastIndexOf("/")+1);
    	    // Names from createImageFile follow IMG_yyyyMMdd_HHmmss_ plus digits, so offsets 8–10
    	    // and 10–12 give month and day, and 13–15 and 15–17 give hour and minute, shown as
    	    // MM/dd HH:mm. Other names get an empty label.
    	    if (photoName.startsWith("IMG_"))  {
    	    	 String monthDay = photoName.substring(8,10)+"/"+photoName.substring(10,12);
    	    	 String HourMinute = photoName.substring(13,15)+":"+photoName.substring(15,17);
    	    	 holder.textview.setText(monthDay+" "+HourMinute);
    	    }else {
    	    	holder.textview.setText("");
    	    }
      		
            final ViewHolder checkHolder = holder;
            holder.checkbox.setOnClickListener(new View.OnClickListener() {
     		   
     			@Override
     			public void onClick(View v) {
     				CheckBox cb = (CheckBox) v;
     				int id = cb.getId();
     				start_check_event(id,checkHolder);
     			}
            });
            
            holder.imageview.setId(position);
            holder.imageview.setOnClickListener(new View.OnClickListener() {
     		   
     			@Override
     			public void onClick(View v) {
     				ImageView iv = (ImageView) v;
     				int id = iv.getId();
	 				Log.e(TAG,"imageView點選的id="+id);
	 				
	 				start_check_event(id,checkHolder);	 				
     			}
            });
            
            int imageHeight = holder.imageview.getLayoutParams().height;
            
            // The cell's outer layout takes the params built by setItemHeight, which carry the
            // column width as height once the grid is measured, and match parent before that.
            holder.relativeLayout.setLayoutParams(mImageViewLayoutParams);
            
            // The thumbnail is requested by file path; the fetcher shows the empty_photo
            // placeholder set in onCreate until it arrives.
            mImageFetcher.loadImage(formatData.get(position).getString("path"), holder.imageview);
            return itemView;
        }
        
        
        /**
         * Flips the "check" flag of the photo at this position and keeps the checkbox in step with
         * it, then refreshes the count. A tap on the image and a tap on the box both come here.
         */
        public void start_check_event(int id,ViewHolder holder) { 
        	Log.e(TAG,"CheckBox點選的id="+id);
			       
            if (formatData.get(id).getBoolean("check")) { // 如果被按
            	holder.checkbox.setChecked(false);
            	formatData.get(id).putBoolean("check", false);
            } else { 
            	holder.checkbox.setChecked(true);	
            	formatData.get(id).putBoolean("check", true);
            }
               
       		countPhoto_event();	 				
        }


        /**
         * Sets the item height. Useful for when we know the column width so the
         * height can be set to match.
         *
         * @param height
         */
        public void setItemHeight(int height) {
            // A repeat of the same height returns early, so the layout listener, which runs on
            // every pass, does not trigger a redraw each time.
            if (height == mItemHeight) {
                return;
            }
            mItemHeight = height;
            mImageViewLayoutParams =
                    new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight);
            relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight);
            // The fetcher is told the new cell size so thumbnails are produced at the measured
            // column width rather than the default thumb size.
            mImageFetcher.setImageSize(height);
            notifyDataSetChanged();
        }

        public void setNumColumns(int numColumns) {
            mNumColumns = numColumns;
        }

        public int getNumColumns() {
            return mNumColumns;
        }

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int  getItemViewType(int position) {
			// Positions in the first row (below the column count) form their own view type, so
			// recycled cells are reused only within the first row or only within the rest. Before
			// the column count is set every position is type 0.
			return (position < mNumColumns) ? 1 : 0;
		}
    }
    
    public class ViewHolder {

        ImageView imageview; 

        TextView textview;
        
        CheckBox checkbox;
        /**
         * Position the holder was created for; getView logs it but does not use it to bind.
         */
        int id = 0; 
        RelativeLayout relativeLayout;
        
        public ViewHolder(int id) { 
            this.id = id;
        }
    }
        
    /**
     * Absolute path of the newest camera output or gallery copy. It is set before the camera
     * starts, cleared if the file can't be made, and read by onResume and handleBigCameraPhoto to
     * find the file to resize.
     */
    private String mCurrentPhotoPath = null;  // 路徑 
            
    // 拍照
    private  void dispatchTakePictureIntent(int actionCode) {  
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
        switch(actionCode) {  
        case ACTION_TAKE_PHOTO_B:  
            File f = null;  
          
            try {  
                f = setUpPhotoFile();  
                // The file is passed as a content Uri from FileProvider, and read and write access
                // is granted to every activity that can handle the capture intent, so whichever
                // camera app runs can write the photo.
                if (f!=null) {
                	mCurrentPhotoPath = f.getAbsolutePath();
                	Uri u=FileProvider.getUriForFile(getActivity(), "tw.gov.melvaren.pro.fileprovider", f);
                	takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, u);
                	takePictureIntent.putExtra("android.intent.extra.screenOrientation", 160);
                	for (ResolveInfo resolveInfo : getActivity().getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY)) {
                		String packageName = resolveInfo.activityInfo.packageName;
                		getActivity().grantUriPermission(packageName, u,
                				Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                	}
                }
            } catch (IOException e) {  
                Log.i(TAG, "dispatchTakePictureIntent:"+e.toString());
                mCurrentPhotoPath = null;  
                return;
            }  
            break;          
        default:  
            break;          
        } // switch  
        // For any action code other than ACTION_TAKE_PHOTO_B the capture intent goes out without
        // an output file.
        startActivityForResult(takePictureIntent, actionCode);  
    }  
    
    
    private File setUpPhotoFile() throws IOException {  
          File f = createImageFile();  
          mCurrentPhotoPath = f.getAbsolutePath();
          Log.i(TAG,  "mCurrentPhotoPath : " + mCurrentPhotoPath);
          return f;  
    }  
    
    private File createImageFile() throws IOException {  
    	// The timestamp in the name is what getView later shows as the label, so its pattern must
    	// stay in step with the offsets used there.
    	SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");  
    	String timeStamp = timeStampFormat.format(new Date());  
    	Log.i(TAG,  "timeStamp:" + timeStamp.toString());
        String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";  
        Log.i(TAG, "imageFileName:" + imageFileName);
        
        
        FilePhotoProcess filePhotoProcess = new FilePhotoProcess(getActivity(), getActivity().getResources().getString(R.string.sanpody2_origin_album_name), 
        		getActivity().getResources().getString(R.string.sanpody2_album_name));
        File albumF = filePhotoProcess.getAlbumDir();
        Log.i(TAG, "albumF:" + albumF.toString());
        
        // createTempFile adds random digits between prefix and suffix, so two photos in the same
        // second still get different names.
        File imageF = File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, albumF);  
        Log.i(TAG, "imageF:" + imageF.toString());
        return imageF;  
    }  
    
    //由startActivityForResult觸發
    @Override  
    public void onActivityResult(int requestCode, int resultCode, Intent data) {  
    	Log.i(TAG, "圖台onActivityResult");
    	Log.i(TAG, "requestCode=" + requestCode);
    	Log.i(TAG, "resultCode=" + resultCode);

    	switch(requestCode) {  
        case ACTION_TAKE_PHOTO_B: {  
           // A cancelled shot leaves the empty placeholder file, which is deleted before the list
           // is reloaded. The reloaded list is drawn by the notifyDataSetChanged in onResume.
           if (resultCode==Activity.RESULT_CANCELED) {        // 取消拍照所回傳的值
              PhotoProcess.delete_pic(mCurrentPhotoPath);
              Log.i(TAG,  "Start try to refresh");
              LinkedList<String> photoTotalList = mAdapter.filePhotoProcess.getSanPoDyoutlawPhotoTotalListWithFilter();
              formatData = mAdapter.formatNewData(photoTotalList);
              Log.i(TAG,  "End of try to refresh");
           } else {
              handleBigCameraPhoto();
              Log.i(TAG, "Model=" + Build.MODEL);
              // On models whose name starts with this prefix the list is reloaded after each shot.
              // On all others the camera is started again at once, so shooting continues photo
              // after photo until the user cancels, and the cancel branch then reloads the list.
              if(Build.MODEL.startsWith("ASUS")){
              	Log.i(TAG,  "ASUS Start try to refresh");
                LinkedList<String> photoTotalList = mAdapter.filePhotoProcess.getSanPoDyoutlawPhotoTotalListWithFilter();
                formatData = mAdapter.formatNewData(photoTotalList);
                Log.i(TAG,  "ASUS End of try to refresh");
              }else{
              	dispatchTakePictureIntent(ACTION_TAKE_PHOTO_B);
              }
           }break;  
        }
        case ACTION_SELECT_PHOTO_FROM_GALLERY:  
        	// Returns early on cancel, before data is read, since a cancelled pick carries no Uri.
        	if (resultCode==Activity.RESULT_CANCELED) {
        		return;
            }
	      // 如果有返回資料，將圖片路徑取出
	      Uri uri = data.getData();
    		  
	      if (uri!=null&&!uri.toString().isEmpty()) {
	    	  try {
	    		  String sanpody2AlbumName = getActivity().getString(R.string.sanpody2_album_name);
	                AlbumStorageDirFactory factory = new FroyoAlbumDirFactory();
	                // The picked image is copied into the same album and named the same way as
	                // camera shots, so the grid's filter and date labels treat it like one.
	                File albumF = factory.getAlbumStorageDir(this.getContext(), sanpody2AlbumName);

	                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	                Log.i(TAG,  "timeStamp:" + timeStamp.toString());
	                
	                String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
	                File to = File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, albumF);

	                Log.i(TAG,  "to " + to.getAbsolutePath());
					FilePhotoProcess.copy(getActivity(),uri,to);
					// Setting the path before handleBigCameraPhoto makes the resize and location
					// tagging work on the copy, not on the gallery original.
					mCurrentPhotoPath = to.getAbsolutePath();

	    		    handleBigCameraPhoto();  
	    		    
	    		    String originSanpody2AlbumName = getActivity().getString(R.string.sanpody2_origin_album_name);
	                File originSanpody2StorageDir = factory.getAlbumStorageDir(this.getContext(), originSanpody2AlbumName);
	
	                // After the resize, any file with the copy's name in the origin album is
	                // deleted, so only the file in the album remains for an imported image.
	                File originFileFrom = new File(originSanpody2StorageDir.getAbsolutePath()+ "/" + to.getName());
	                if (originFileFrom!=null&&originFileFrom.exists()) {
	                	originFileFrom.delete();
	                }

	        	    formatData = mAdapter.formatNewData(mAdapter.filePhotoProcess.getSanPoDyoutlawPhotoTotalListWithFilter());
		      } catch (IOException e) {
		    	  // A failed copy or file creation only shows a toast; the list is not rebuilt and
		    	  // mCurrentPhotoPath keeps whatever value it had before.
		    	  Log.e(TAG, e.toString());
		    	  Toast.makeText(getActivity(), "無法加入照片", Toast.LENGTH_SHORT).show();
		      }   
	      }
          break;  
        } // switch  
     }  
    
  
    /**
     * Returns the DATA column of the first row for the given Uri. The cursor is closed in the
     * finally block even when the query or the read throws.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
      Cursor cursor = null;
      try { 
        String[] proj = { MediaStore.Images.Media.DATA };
        cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
      } finally {
        if (cursor!=null) {
          cursor.close();
        }
      }
    }
    
    /**
     * Does nothing but log when no path is set. Otherwise it resizes the file with the current
     * location, or with the default coordinates when getLocation returns null or a non-positive
     * coordinate.
     */
    private void handleBigCameraPhoto() {
    	if (mCurrentPhotoPath == null) {
    		Log.i(TAG,  "mCurrentPhotoPath is null");
    	}
        if (mCurrentPhotoPath != null) {
        	double lat=PlaceLatLng.Kaohsiung.latitude, lon=PlaceLatLng.Kaohsiung.longitude;
            Log.i(TAG,  "位置:" + lat + "_" + lon);

            Location loc = null; 

            loc=getLocation();
            if (loc!=null&&loc.getLatitude()>0&&loc.getLongitude()>0) {
            	lat=loc.getLatitude();
            	lon=loc.getLongitude();
            	Log.i(TAG, "<2>目前位置:" + lat + "_" + lon);
            }
        	double [] latlonDouble = new double[]{lon, lat}; 

				
			PhotoProcess.resize_pic(getActivity(), mCurrentPhotoPath, latlonDouble,
					getActivity().getResources().getString(R.string.sanpody2_origin_album_name), 
					getActivity().getResources().getString(R.string.sanpody2_album_name));
        }
    }
    
    @SuppressLint("MissingPermission")
    private Location getLocation() {
    	Location gpsLoc = null;
    	Location networkLoc = null;
    	// The listener and the LocationManager are made once and reused on later calls; onDestroy
    	// unregisters the same listener.
    	if (listener == null) listener = new Network(getActivity());

		if (locMan==null) {
			locMan = (LocationManager)this.getActivity().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		}
		
		boolean isGPSSysEnabled = false;
		try {
			isGPSSysEnabled = locMan.isProviderEnabled(LocationManager.GPS_PROVIDER);  
			if (isGPSSysEnabled) {  
			   // Updates are requested every 3000 ms with no minimum distance, and the last known
			   // fix is read at once, so the result can be stale or null on a device that has had
			   // no recent fix.
			   locMan.requestLocationUpdates(LocationManager.GPS_PROVIDER,3000, 0, listener);  
			   gpsLoc = locMan.getLastKnownLocation(LocationManager.GPS_PROVIDER);   
			}
		
			boolean isNetWorkEnabled = false;  
			isNetWorkEnabled = locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER);  
			if (isNetWorkEnabled) {  
			   locMan.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,3000, 0, listener);  
			   networkLoc = locMan.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);  
			}
		} catch (IllegalArgumentException e) {
			Log.i("error",e.toString());
			networkLoc = null;
		}

		if (gpsLoc==null && networkLoc==null) {
			return null;
		} else {
			// The network fix is preferred whenever one exists, even if a GPS fix was also found;
			// with neither, null is returned and callers keep their default coordinates.
			if (networkLoc!=null) {
				return networkLoc;
			}
			else return gpsLoc;	
		}   	
    }  
    private LocationManager locMan = null;
    private Network listener = null;
}
