/*
 * Loads and shows a series of bitmaps built by CwbImage in an ImageView that is driven through
 * static fields of ImageView_matrix (iv, type, bmList, bmCount, isRun, wm). onCreate runs init,
 * which binds the ImageView and reads the image settings when extras are present, and then builds
 * the menu, the buttons and a Single/Multi spinner. A spinner selection or a refresh calls
 * showSelectData, which reads the settings again and starts LoadingDataAsyncTask. In that task,
 * getImgData replaces the bitmap list off the UI thread, and onPostExecute then calls showImgData.
 * Share draws the current ImageView into a JPEG file in public Pictures and sends it through a
 * FileProvider URI.
 */
package tw.gov.melvaren.pro.activity.cwbimg;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.adapter.MenuButtonCustomAdapter;
import tw.gov.melvaren.pro.adapter.OneFieldCustomAdapter;
import tw.gov.melvaren.pro.data.BundleModal;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.data.imges.CwbImage;
import tw.gov.melvaren.pro.data.sqldata.MenuButton;
import tw.gov.melvaren.pro.template.OneMenuOneSpinnerTemplate;
import tw.gov.melvaren.pro.util.ImageView_matrix;

public class QpesumsActivity extends OneMenuOneSpinnerTemplate{
	private static final String TAG=QpesumsActivity.class.getSimpleName();;
	private MenuButton menubutton;
	private String activityName="";
	private String sourceFullClassName = "";
	private String targetFullClassName = "";
	
	private String tag = "";
	private String imgName = "";
	private String url  = "";
	/**
	 * strFormat, replaceTag and frequency are filled by setUrlAndTag and passed on to
	 * CwbImage.getBitmapList.
	 */
	private String strFormat  = "";
	private String replaceTag  = "";
	private int frequency = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setMenuTitle(getResources().getString(R.string.QpesumsActivityName));
		setAbstractContentView(R.layout.image);

		init();
		initMenuButton();
		initRefreshButton();
		// The spinner is set up last, after the ImageView and the settings are ready, because its
		// selection listener starts a load.
		initSpinner();
	}
	
	private void initMenuButton(){
		menubutton = new MenuButton(this, false);
		Cursor MenuButtonCursor = menubutton.getMenuButtonList_by_type("cwb");
		String[] id        = new String[MenuButtonCursor.getCount()];
		String[] classname = new String[MenuButtonCursor.getCount()];
		String[] type      = new String[MenuButtonCursor.getCount()];
		String[] name      = new String[MenuButtonCursor.getCount()];
		MenuButtonCursor.moveToFirst();
		for(int i=0;i<MenuButtonCursor.getCount();i++){
			id[i]        = MenuButtonCursor.getString(0);
			classname[i] = MenuButtonCursor.getString(1);
			type[i]      = MenuButtonCursor.getString(2);
			name[i]      = MenuButtonCursor.getString(3);
			MenuButtonCursor.moveToNext();
		}
		MenuButtonCursor.close();
		menubutton.close();
		MenuButtonCustomAdapter adapter_menu = new MenuButtonCustomAdapter(this, id, classname, type, name, getMenuTitle().getText().toString());
		this.setMenuButton(adapter_menu, (int)getResources().getDimension(R.dimen.pop_x), (int)getResources().getDimension(R.dimen.pop_y_cwb));
	}
	
	private void initRefreshButton(){

		getRefreshButton().setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				showSelectData();
			}
		});
		
		getShareButton().setVisibility(View.VISIBLE);
		getShareButton().setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				sharepicture();
			}
		});

	}
	
	private void initSpinner(){
		try{
			// These are parallel arrays: index 0 pairs the label 單張 with the value Single, and
			// index 1 pairs 輪播 with Multi.
			String[] tempType = new String[2];
			String[] type = new String[2];
			tempType[0] = "單張";
			tempType[1] = "輪播";
			type[0] = "Single";
			type[1] = "Multi";
			OneFieldCustomAdapter adapter_type = new OneFieldCustomAdapter(this, tempType ,type );
			getOneSpinner().setAdapter(adapter_type);
			getOneSpinner().setOnItemSelectedListener(
				new android.widget.AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView adapterView, View view, int position, long l){
						TextView MainItemName;
						// The selected row's TextView tag holds Single or Multi. If the view or
						// its tag is missing, the previous static type is kept.
						MainItemName = (TextView)adapterView.findViewById(R.id.MainItemName);
						if(MainItemName!=null&&MainItemName.getTag()!=null){
							// The type is kept in a static field so that getImgData and
							// ImageView_matrix can both read it.
							ImageView_matrix.type = MainItemName.getTag().toString();
						}
						Log.e(TAG,"type="+ImageView_matrix.type);
						showSelectData();
					}
					
					public void onNothingSelected(AdapterView adapterview) {}
					});
		}
		catch(Exception e)
		{
			Log.v(TAG, e.toString());
		}	
	}
	
	public void init(){
		SharedPreferencesModal.saveSharedPreferences(this, "which_now_activity", getResources().getString(R.string.QpesumsActivity));
		ImageView_matrix.iv = (ImageView)findViewById(R.id.imgview);
		sourceFullClassName = getResources().getString(R.string.StartActivity);
		Bundle bundle = getIntent().getExtras();
		if (bundle!=null) {
			activityName = bundle.getString("activityName");
			// Without extras, url and the other settings stay empty until showSelectData calls
			// this method.
			setUrlAndTag();
		}
		Hashtable<String, String> h = new Hashtable<String, String>();
		h.put("activityName", "Start~");
		setBackActivity(sourceFullClassName,BundleModal.CreateBundle(h));
	}
	
	private void setUrlAndTag(){
		tag = getResources().getString(R.string.QpesumsActivityName);
		// The image settings are looked up using the screen's title string as the key. The
		// returned table must hold url, strFormat, replaceTag, frequency and imgName.
		Hashtable<String, String> h = CwbImage.getImgeInfo(this, tag);
		url = h.get("url");
		strFormat = h.get("strFormat");
		replaceTag  = h.get("replaceTag");
		// parseInt throws NumberFormatException for a value that is not a number. When called from
		// showSelectData, that exception is caught and logged.
		frequency = Integer.parseInt(h.get("frequency"));
		imgName = h.get("imgName");
		setTitle(imgName);
	}
	
	private void showSelectData(){
        try{
        	setUrlAndTag();
            LoadingDataAsyncTask LoadingData = new LoadingDataAsyncTask();
            // The url becomes params[0] in doInBackground.
            LoadingData.execute(url);
        }catch(Exception e)
        {
        	Log.e(TAG,"error>>"+e.toString());
        }
    }

	@Override
    protected void onStart() {
        super.onStart();
    }
	
	private void getImgData(String url){
		try {
		   	// The isRun flag is cleared before the bitmap list is swapped out.
		   	ImageView_matrix.isRun = false;
		   	// Both calendars hold the current time and are passed unchanged to getBitmapList as
		   	// the start and end of the range.
		   	Calendar calendarStart = Calendar.getInstance(); 
		   	Calendar calendarEnd = Calendar.getInstance();
		   	if(ImageView_matrix.type.equals("Single")){
		   	}else if(ImageView_matrix.type.equals("Multi")){
		   		
		   	}
			
			// The old bitmaps are recycled before a new list replaces them.
			ImageView_matrix.bitmap_recycle();
			ImageView_matrix.bmList = CwbImage.getBitmapList(url,
															      strFormat,
															      replaceTag,
															      calendarStart,
															      calendarEnd,
															      frequency);
			// The index is reset so that display starts at the first bitmap of the new list.
			ImageView_matrix.bmCount = 0;
		} catch (Exception e) {
			// If loading fails, the exception is only logged, and onPostExecute still calls
			// showImgData.
			Log.e(TAG,e.toString());
		}
	}
	
    private void sharepicture(){
        String shareFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+ "/TainanWater";
		try{
	        ImageView_matrix.iv.buildDrawingCache();
	        Bitmap bmp1 = ImageView_matrix.iv.getDrawingCache();
	        // The drawing cache is copied into a new bitmap of the same size and config, drawn at
	        // 0,0, and that copy is what gets saved.
	        Bitmap b = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
	        Canvas c = new Canvas(b);
	        c.save();
	        c.drawBitmap(bmp1, 0, 0, null);
	        String format = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			String imagePath = format+ "_rainfall.jpg";
			// 以時間為檔名
			File ImageFile = null;
			try {
				File PicturesDirectory = new File(shareFilePath);
				if (PicturesDirectory.exists() != true)
					PicturesDirectory.mkdirs();
				// 如果資料夾不存在，則建立新的資料夾
				ImageFile = new File(shareFilePath, imagePath);
				// File names only go down to the second, so a second share within the same second
				// replaces the earlier file.
				if (ImageFile.exists()) {
					ImageFile.delete();
				}
				ImageFile.createNewFile();
				FileOutputStream fileOutputStream = null;
				try {
					fileOutputStream = new FileOutputStream(ImageFile);
					// The image is written as JPEG at quality 100, and the stream is closed in
					// finally even if compress or flush throws.
					b.compress(Bitmap.CompressFormat.JPEG,100, fileOutputStream);
					fileOutputStream.flush();
				} finally {
					if (fileOutputStream != null)
						fileOutputStream.close();
				}
				// 將影像檔案存檔
			} catch (FileNotFoundException e) {
				Log.d("ImageCapture", "FileNotFoundException");
				Log.d("ImageCapture", e.getMessage());
				// If saving fails, a toast is shown and the method returns without sharing.
				Toast.makeText(this, "圖片儲存失敗", Toast.LENGTH_SHORT).show();
				return;
			} catch (IOException e) {
				Log.d("ImageCapture", "IOException");
				Log.d("ImageCapture", e.getMessage());
				Toast.makeText(this, "圖片儲存失敗", Toast.LENGTH_SHORT).show();
				return;
			}
			// Runs only after the image was saved.
			openShareImageDialog(ImageFile);
        }catch(Exception e){
        	// Other failures are only printed, for example a null drawing cache making
        	// bmp1.getWidth() throw.
        	e.printStackTrace();
        }
    }

	
	public void openShareImageDialog(File ImageFile){
        // The share sheet opens only if the saved file exists.
        if(ImageFile.exists()){
            // The app's FileProvider hands the share target a content URI instead of a file path
            // (the media store refuses a file path from apps of this target).
            Uri uri = FileProvider.getUriForFile(this, "tw.gov.melvaren.pro.fileprovider", ImageFile);
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/jpeg");
            share.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(share, "Share Image"));
        }
    }

	
	class LoadingDataAsyncTask extends AsyncTask<String,Integer,Integer> {
        ProgressDialog sd = null;
        @Override
        protected void onPreExecute() {
            // The dialog is shown on the parent activity, and because it is cancelable the user
            // can dismiss it before loading ends.
            sd = ProgressDialog.show(QpesumsActivity.this.getParent(),"",getResources().getString(R.string.dialog_loading), true, true);
        }

        @Override
        protected Integer doInBackground(String... params) {
            // This runs on a background thread, and the null result is not used.
            getImgData(params[0]); 
            return null;
          }

        @Override
        protected void onPostExecute(Integer result) {
			// The window manager is handed to ImageView_matrix before showImgData runs on the UI
			// thread, and the dialog is dismissed afterwards.
			ImageView_matrix.wm = getWindowManager();
			ImageView_matrix.showImgData();
            sd.dismiss();
        }
    }

}
