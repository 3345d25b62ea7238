/*
 * Loads, shrinks, rotates and encodes camera photos on disk, and lets the user pan and pinch-zoom
 * a photo inside an ImageView. The instance members work on the ImageView and photo path given to
 * the constructor: setPic or setPic2 decode the file at about the view's size, and
 * setTouchListener then drives the view's image matrix from touch gestures. The static methods
 * take a path each time and rewrite the file where it lies. Because Bitmap.compress writes no EXIF
 * data, each method that rewrites a JPEG reads the date and GPS tags before or after the write and
 * saves them back into the new file. The resize methods also replace the row for the image's file
 * name in ImageLocationRecord.
 */
package tw.gov.melvaren.pro.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.ExifInterface;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import tw.gov.melvaren.pro.data.sqldata.ImageLocationRecord;
import tw.gov.melvaren.pro.util.bitmapfun.ImageResizer;

/**
 * 圖片處理主程式
 */
public class PhotoProcess {

	private static final String TAG = "PhotoProcess";
	
	/**
	 * Target size, in pixels, for the long and short edge of the image that resize_pic_onlyJpg
	 * writes; resize_pic uses its own 640 and 480 locals.
	 */
	private static final int IMG_LONG_EDGE = 640;
	private static final int IMG_SHORT_EDGE = 480;
	
	Activity activity;
	ImageView iv;
	String mCurrentPhotoPath;
	/**
	 * Set by resize_pic and read through getpath(). It is static, so every caller sees the path
	 * from the latest call, and it stays "" until resize_pic first runs.
	 */
	private static String type3_small_path = "";
	
	/**
	 * Keeps the references only; nothing is decoded until setPic or setPic2 is called, and both
	 * need the ImageView to be laid out to get its size.
	 */
	public PhotoProcess(Activity activity, ImageView imgV, String mCurrentPhotoPath){
		this.activity = activity;
		iv = imgV;
		this.mCurrentPhotoPath = mCurrentPhotoPath;
		
		
	}
	
	/**
	 * 將photo的檔名透過decoded factory存成bmp，再將其存到ImageView上
	 */
	public void setPic() {
	    /* There isn't enough memory to open up more than a few camera photos */
	    /* So pre-scale the target bitmap into which the file is decoded */

	    /* Get the size of the ImageView */
		int targetW = iv.getWidth();
		// Both sizes are 0 until the view has been laid out, which makes the check below leave
		// scaleFactor at 1 and decode at full size.
		int targetH = iv.getHeight();
		
	    /* Get the size of the image */
	    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
	    // First pass: with inJustDecodeBounds set, decodeFile fills only outWidth and outHeight
	    // and allocates no pixels, so the size can be read without the memory cost.
	    bmOptions.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
	    int photoW = bmOptions.outWidth;
	    int photoH = bmOptions.outHeight;
	    Log.i(TAG, "photoW="+photoW+",targetW="+targetW);
	    Log.i(TAG, "photoH="+photoH+",targetH="+targetH);
	    
	    /* Figure out which way needs to be reduced less */
	    int scaleFactor = 1;
	        
	    if ((targetW > 0) && (targetH > 0)) {
	    	// Integer division. If the photo is smaller than the view in a dimension, the ratio is
	    	// 0, and BitmapFactory treats an inSampleSize below 1 as 1.
	    	int mW = photoW/targetW;
	    	int mH = photoH/targetH;
		    Log.i(TAG,"photoW/targetW="+String.valueOf(mW));
		    Log.i(TAG,"photoH/targetH="+String.valueOf(mH));	        
	    	// Taking the smaller ratio keeps at least one dimension of the decoded image no
	    	// smaller than the view. For example, a 4000x3000 photo in a 1000x600 view gives 4 and
	    	// 5, so it is decoded at a quarter, 1000x750.
	    	scaleFactor = Math.min(mW,mH);
	    }
	    
	    Log.i(TAG,"scaleFactor="+scaleFactor);
	    /* Set bitmap options to scale the image decode target */
	    bmOptions.inJustDecodeBounds = false;
	    // Second pass: the same options object is reused with bounds-only turned off, so this
	    // decode returns real pixels, subsampled by scaleFactor.
	    bmOptions.inSampleSize = scaleFactor;
	    bmOptions.inPurgeable = true; // deprecated in API level 21
	    
	    /* Decode the JPEG file into a Bitmap */
	    try{
	    	Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
	    	/* Associate the Bitmap to the ImageView */
	    	iv.setImageBitmap(bitmap);
	    }catch(Exception e){
	    	Log.e(TAG, "java.lang.OutOfMemoryError >>"+e.toString());
	    }catch(OutOfMemoryError e){
	    	Log.e(TAG, "java.lang.OutOfMemoryError >>"+e.toString());
	    }

	}
	
	/**
	 * 使用ImageResizer.java將bitmap顯示到上方的imageview
	 * @return 顯示的bitmap
	 */
	public Bitmap setPic2(){
		
		// Asks for a collection before the large decode. On Android this is only a hint.
		System.gc();
		
		int targetW = iv.getWidth();
		int targetH = iv.getHeight();
		
	    /* Get the size of the image */
		Log.i(TAG, "mCurrentPhotoPath="+mCurrentPhotoPath);
		Log.i(TAG, "targetW="+targetW);
		Log.i(TAG, "targetH="+targetH);
		
		// ImageResizer does the subsampling for the view's current size. The returned bitmap is
		// both shown and handed back to the caller.
		Bitmap b = ImageResizer.decodeSampledBitmapFromFile(mCurrentPhotoPath, targetW, targetH,null);
		iv.setImageBitmap(b);

		return b;
	}
	
	/**
	 * 取得ExifInterface Orientation資訊
	 * @param photoPath
	 */
	public static void get_pic_info(String photoPath){
		
		File f = new File(photoPath);
		ExifInterface exif;
		try {
			// Only logs the orientation tag. The int form falls back to ORIENTATION_NORMAL when
			// the tag is missing, and the string form is null in that case.
			exif = new ExifInterface(f.getAbsolutePath());
			/**Orientation of image*/
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
			Log.i(TAG, "orientation="+orientation);
			
			/**String orientation*/
			String exifOrientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
			Log.i(TAG, "得到exifOrientation="+exifOrientation);
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
	}
	
	/**
	 * 裁切小圖示(for character only).<br>
	 * 圖片位置參數讀取採用GPSUtil.convert方式
	 * 
	 * @param inputPath
	 * @param location		圖片位置資訊(x,y)
	 */
	public static boolean resize_pic_onlyJpg(Activity activity, final String inputPath, final double[] location, String outputPath_str, String delString_pathByInput){
		
		Log.i(TAG, "Entering resize_pic_onlyJpg()");
		
		//先備份原圖再裁切，並且只保留小圖
		String outputPath = inputPath.replace(delString_pathByInput, outputPath_str);
		Log.i(TAG, "copy from "+inputPath+" to "+outputPath);
		File input = new File(inputPath);
		File output = new File(outputPath);
		// The full-size copy is made before inputPath is overwritten. It is later the source of
		// the EXIF tags copied into the small image.
		FilePhotoProcess.copy(input, output);
		Log.i(TAG, "after copy");
		
	    /* Get the size of the image */
		Bitmap origBitmap = BitmapFactory.decodeFile(inputPath);
		int photoW = origBitmap.getWidth();
		int photoH = origBitmap.getHeight();
		
		Log.i(TAG, "resize_pic photoW="+photoW);
		Log.i(TAG, "resize_pic photoH="+photoH);
		
		/* Figure out which way needs to be reduced less */
		int scaleFactor = 1;
		float widthScale = 0;
		float heighScale = 0;
		// Landscape photos map to 640x480. Portrait and square photos take the else branch and map
		// to 480x640, so a 1000x1000 photo gives scales of 2.083 and 1.5625 and comes out as
		// 480x640.
		if(photoW > photoH){
			
			widthScale = ((float)photoW/((float)IMG_LONG_EDGE));
			heighScale = ((float)photoH/((float)IMG_SHORT_EDGE));
		}else{
			widthScale = (photoW/((float)IMG_SHORT_EDGE));
			heighScale = (photoH/((float)IMG_LONG_EDGE));
		}
		
		Log.i(TAG,"widthScale="+widthScale);
		Log.i(TAG,"heighScale="+heighScale);

		// The integer cast truncates. A 3264x2448 photo has both ratios equal to 5.1, so this logs
		// 5.
		scaleFactor = (int)Math.min(widthScale, heighScale);
		Log.i(TAG,"scaleFactor="+scaleFactor);
		
		/**
		 * Scale each dimension down to the target edge size
		 */
		Matrix m = new Matrix();
	    // Each axis is scaled on its own by the reciprocal of its ratio, so the output always has
	    // exactly the target edge lengths, even when that changes the aspect ratio. For example,
	    // 3264x2448 times 1/5.1 gives 640x480.
	    m.postScale(1/widthScale, 1/heighScale);
	    
		 try {
			 Bitmap b_tmp = Bitmap.createBitmap(origBitmap, 0, 0, photoW, photoH, m, true);
			 Log.i(TAG, "mCurrentPhotoPath = " +inputPath);
	         Log.i(TAG, "small_path = " + inputPath);
	         
	         // Overwrites the original file with the small image at JPEG quality 90. Only the
	         // backup keeps the full-size picture.
	         FileOutputStream out = new FileOutputStream(String.format(inputPath));
	         b_tmp.compress(Bitmap.CompressFormat.JPEG, 90,out);
	         
	         //小圖檔名插入資料表
	         String type3_small = inputPath.substring(inputPath.lastIndexOf("/")+1);
	         
	         //刪除圖片位置資訊
	         ImageLocationRecord mImgLocationRecord = new ImageLocationRecord(activity, false);
	         // The location table is keyed by the bare file name after the last '/'. Any old row
	         // is removed first, so a repeated call leaves at most one row, and no row at all when
	         // location is not a two-element array.
	         mImgLocationRecord.deleteData(type3_small);
	         
	         if(location != null && location.length== 2){
	        	 mImgLocationRecord.insertData(type3_small, location[0], location[1]);
	         }
	         mImgLocationRecord.close();
	         
	         origBitmap.recycle();
	         b_tmp.recycle();
	         // The stream is closed before the ExifInterface objects below open the files, so the
	         // small JPEG is completely written when its tags are read and rewritten.
	         out.close();
	         System.gc();
	         
	         //儲存圖片屬性資訊到小圖
	         ExifInterface f_tmp_exif = new ExifInterface(outputPath);
	         ExifInterface f_small_exif = new ExifInterface(inputPath);
	         
	         //DateTime檢查
	         if(f_tmp_exif.getAttribute(ExifInterface.TAG_DATETIME) != null){
	         	// The tags come from the backup, because the newly compressed file has none.
	         	f_small_exif.setAttribute(ExifInterface.TAG_DATETIME,
	         			f_tmp_exif.getAttribute(ExifInterface.TAG_DATETIME));
	         }
	         
	         //GPS資訊檢查
	         if(f_tmp_exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE)!=null && 
	        		 f_tmp_exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF)!=null &&
	        		 f_tmp_exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE)!=null &&
	        		 f_tmp_exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF)!=null){
	        	 // The GPS tags are copied only when all four (latitude, longitude and their
	        	 // reference letters) are present in the backup, so a partial set is never
	        	 // written.
	        	 f_small_exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE,f_tmp_exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
	        	 f_small_exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF,f_tmp_exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
	        	 f_small_exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE,f_tmp_exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
	        	 f_small_exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF,f_tmp_exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
	         }else if(location != null && location.length== 2){
	        	//原圖資訊內無GPS資訊，從圖片位置參數抓取座標資訊
		        f_small_exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE,
		        		GPSUtil.convert(location[1]));
		        
		        // Fallback when the backup has no complete GPS set: location[1] is used as
		        // latitude and location[0] as longitude, so the array is ordered x = longitude, y
		        // = latitude. GPSUtil supplies the EXIF text and the reference letters.
		        f_small_exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, 
		        		GPSUtil.latitudeRef(location[1]));
		        
		        f_small_exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE,
		        		GPSUtil.convert(location[0]));
		        
		        f_small_exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF,
		        		GPSUtil.longitudeRef(location[0]));
	         }
	         
	         // saveAttributes rewrites the file with the new tags. Any IOException here, like any
	         // failure after the copy, is caught below and turned into false.
	         f_small_exif.saveAttributes();
		} catch (Exception e) {
			Log.e(TAG, "resize_pic >> "+e.toString());
			// A false return can come after the original has already been overwritten, and the
			// backup copy is not removed.
			return false;
		}
		
		return true;
	}
	
	/**
	 * 裁切小圖示(for character only).<br>
	 * 圖片位置參數讀取採用GPSUtil.convert方式
	 * 
	 * @param inputPath		圖片路徑
	 * @param location		圖片位置資訊(x,y)
	 */
	public static boolean resize_pic(Activity activity, final String inputPath, final double[] location, String outputPath_str, String delString_pathByInput){
		
		final int img_width = 640;
		final int img_height = 480;
		
		Log.i(TAG, "Entering resize()");
		
		//先備份原圖再裁切，並且只保留小圖
		String outputPath = inputPath.replace(delString_pathByInput, outputPath_str);
		Log.i(TAG, "copy from "+inputPath+" to "+outputPath);
		File input = new File(inputPath);
		File output = new File(outputPath);
		FilePhotoProcess.copy(input, output);
		Log.i(TAG, "after copy");
		
	    /* Get the size of the image */
		Bitmap origBitmap = BitmapFactory.decodeFile(inputPath);
		int photoW = origBitmap.getWidth();
		int photoH = origBitmap.getHeight();
		
		Log.i(TAG, "resize_pic photoW="+photoW);
		Log.i(TAG, "resize_pic photoH="+photoH);
		
		/* Figure out which way needs to be reduced less */
		int scaleFactor = 1;
		float widthScale = 0;
		float heighScale = 0;
		if(photoW > photoH){
			
			// The edge targets come from the locals 640 and 480 rather than the class constants.
			// The landscape and portrait mapping and the per-axis scaling work the same way as in
			// resize_pic_onlyJpg.
			widthScale = ((float)photoW/((float)img_width));
			heighScale = ((float)photoH/((float)img_height));
		}else{
			widthScale = (photoW/((float)img_height));
			heighScale = (photoH/((float)img_width));
		}
		
		Log.i(TAG,"widthScale="+widthScale);
		Log.i(TAG,"heighScale="+heighScale);

		scaleFactor = (int)Math.min(widthScale, heighScale);
		Log.i(TAG,"scaleFactor="+scaleFactor);
		
		/**
		 * Scale each dimension down to the target edge size
		 */
		Matrix m = new Matrix();
	    m.postScale(1/widthScale, 1/heighScale);
	    
		 try {
			 Bitmap b_tmp = Bitmap.createBitmap(origBitmap, 0, 0, photoW, photoH, m, true);
			 // The small image goes to a new path made by replacing ".jpg" with ".png", but the
			 // data written below is JPEG. That path is also what getpath() returns afterward.
			 String small_path = inputPath.replace(".jpg", ".png");
			 
			 Log.i(TAG, "mCurrentPhotoPath = " +inputPath);
	         Log.i(TAG, "small_path = " + small_path);
	         // The static is set before anything is written, so it holds this path even if a later
	         // step fails and the method returns false.
	         type3_small_path = small_path;
	         
	         FileOutputStream out = new FileOutputStream(String.format(small_path));
	         b_tmp.compress(Bitmap.CompressFormat.JPEG, 90,out);
	         
	         //小圖檔名插入資料表
	         String type3_small = small_path.substring(small_path.lastIndexOf("/")+1);
	         
	         //刪除圖片位置資訊
	         ImageLocationRecord mImgLocationRecord = new ImageLocationRecord(activity, false);
	         mImgLocationRecord.deleteData(type3_small);
	         
	         if(location != null && location.length== 2){
	        	 mImgLocationRecord.insertData(type3_small, location[0], location[1]);
	         }
	         mImgLocationRecord.close();
	         
	         // Deletes the file at inputPath. After this only the backup and the small file
	         // remain.
	         new File(inputPath).delete();
	         origBitmap.recycle();
	         b_tmp.recycle();
	         out.close();
	         System.gc();
	         
	         //儲存圖片屬性資訊到小圖
	         ExifInterface f_tmp_exif = new ExifInterface(outputPath);
	         ExifInterface f_small_exif = new ExifInterface(String.format(small_path));
	         
	         //DateTime檢查
	         if(f_tmp_exif.getAttribute(ExifInterface.TAG_DATETIME) != null){
	         	f_small_exif.setAttribute(ExifInterface.TAG_DATETIME,
	         			f_tmp_exif.getAttribute(ExifInterface.TAG_DATETIME));
	         }
	         
	         //GPS資訊檢查
	         if(f_tmp_exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE)!=null && 
	        		 f_tmp_exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF)!=null &&
	        		 f_tmp_exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE)!=null &&
	        		 f_tmp_exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF)!=null){
	        	 f_small_exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE,f_tmp_exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
	        	 f_small_exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF,f_tmp_exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
	        	 f_small_exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE,f_tmp_exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
	        	 f_small_exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF,f_tmp_exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));

	        	 // Unlike resize_pic_onlyJpg, this method also copies altitude and the GPS date
	        	 // and time stamps, each only when present and only inside the full-GPS branch.
	        	 if(f_tmp_exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE)!=null)
	        		 f_small_exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE,f_tmp_exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE));
	        	 
	        	 if(f_tmp_exif.getAttribute(ExifInterface.TAG_GPS_DATESTAMP)!=null)
	        		 f_small_exif.setAttribute(ExifInterface.TAG_GPS_DATESTAMP,f_tmp_exif.getAttribute(ExifInterface.TAG_GPS_DATESTAMP));
	        	 
	        	 if(f_tmp_exif.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP)!=null)
	        		 f_small_exif.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP,f_tmp_exif.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP));
	        	 
	         }else if(location != null && location.length== 2){
	        	//原圖資訊內無GPS資訊，從圖片位置參數抓取座標資訊
		        f_small_exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE,
		        		GPSUtil.convert(location[1]));
		        
		        f_small_exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, 
		        		GPSUtil.latitudeRef(location[1]));
		        
		        f_small_exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE,
		        		GPSUtil.convert(location[0]));
		        
		        f_small_exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, 
		        		GPSUtil.longitudeRef(location[0]));
	         }
	         
	         // The small file is written again with the merged tags. Any failure from the decode
	         // onward makes the method return false.
	         f_small_exif.saveAttributes();
		} catch (Exception e) {
			Log.e(TAG, "resize_pic >> "+e.toString());
			return false;
		}
		
		return true;
	}
	
	/**
	 * Returns the small-image path from the most recent resize_pic call, or "" if none has run in
	 * this process.
	 */
	public static String getpath(){
		return type3_small_path;
	}
	
	/**
	 * 刪除圖片
	 * @param photoPath 圖片位址
	 * @return 是否刪除圖片
	 */
	public static boolean delete_pic(String photoPath){
		
		boolean isOK = false;
		
		// A null or empty path returns false without touching the file system. Otherwise the
		// result is File.delete's own success flag.
		if(photoPath != null && photoPath.length() > 0){
			isOK = new File(photoPath).delete();
			Log.i(TAG,(!isOK)?"DELETE fail":"DELETE successful");
		}
		
		return isOK;
	}
	
	/**
	 * 旋轉圖片置正<br>
	 * 旋轉角度-90度
	 * @param activity Activity
	 * @param path 圖片位址
	 * @return 執行圖片旋轉執行與否
	 */
	public static boolean LeftOrientation_onlyJpg(Activity activity, String path) {
		boolean isTrue = false;
		
		//memory check
		Runtime mRT=Runtime.getRuntime();
		// The memory figures are divided by 1000, not 1024, so the "KB" values in the log are
		// thousands of bytes.
		Log.i(TAG,"used memory (0) maxMemory: " +mRT.maxMemory()/1000 + " KB.");
		Log.i(TAG,"used memory (0) totalMemory: "+mRT.totalMemory()/1000 +" KB.");
		Log.i(TAG,"used memory (0) freeMemory: "+mRT.freeMemory()/1000 +" KB.");
		Log.i(TAG,"used memory (1.0) useMemory: "+(mRT.totalMemory()- mRT.freeMemory())/1000 +" KB.");
		
		Log.i(TAG, "～～～～～～～～～～LeftOrientation_onlyJpg");
		
		try {
			
			// The tags are read before the file is overwritten, because the JPEG written below
			// carries none of them.
			ExifInterface srcExif = new ExifInterface(path);
			String sDateTime = srcExif.getAttribute(ExifInterface.TAG_DATETIME);
			String sGPSLatitude = srcExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
			String sGPSLatitudeRef = srcExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
			String sGPSLongitude = srcExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
			String sGPSLongitudeRef = srcExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A full decode with default options also fills outWidth and outHeight, so the values
			// read next match the bitmap's own size.
			Bitmap bitmapPng = BitmapFactory.decodeFile(path, options);
			Log.i(TAG, "bitmapPng.getWidth()="+bitmapPng.getWidth());
			Log.i(TAG, "bitmapPng.getHeight()="+bitmapPng.getHeight());
			
			int photoW = options.outWidth;
			int photoH = options.outHeight;
			Log.i(TAG, "photoW="+photoW);
			Log.i(TAG, "photoH="+photoH);
	    	
	    	 // These options are changed after the only decode that uses them.
	    	 options.inJustDecodeBounds = false;
		     options.inPurgeable = true; // deprecated in API level 21
		     
		     /**
		      * -90度轉90度左右的圖
		      */
		     Matrix m = new Matrix();
		     // A negative angle turns the image 90 degrees counterclockwise, so the width and
		     // height of b_tmp are swapped from the source.
		     m.postRotate(-90);
		     Bitmap b_tmp = Bitmap.createBitmap(bitmapPng, 0, 0, photoW, photoH, m, true);
		     Log.i(TAG, "used memory left(1.1) useMemory: "+(mRT.totalMemory()- mRT.freeMemory())/1000 +" KB.");
		     
		     FileOutputStream out = new FileOutputStream(String.format(path));
	         // Rewrites the same path at JPEG quality 100, replacing the original pixels.
	         b_tmp.compress(Bitmap.CompressFormat.JPEG, 100,out);
	         Log.i(TAG, "used memory left(1.2) useMemory: "+(mRT.totalMemory()- mRT.freeMemory())/1000 +" KB.");
	         
	         bitmapPng.recycle();
	         b_tmp.recycle();
         	
	         out.close();
	         
	         Log.i(TAG, "used memory left(1.3) useMemory: "+(mRT.totalMemory()- mRT.freeMemory())/1000 +" KB.");
	         
	         //回存圖片屬性資訊
	         ExifInterface f_small_exif = new ExifInterface(path);
	         
	         //DateTime檢查
	         if(sDateTime != null){
	         	// Only DateTime and the four core GPS tags are put back; any other EXIF tags of
	         	// the original are not.
	         	f_small_exif.setAttribute(ExifInterface.TAG_DATETIME,sDateTime);
	         }
	         
	         //GPS資訊檢查
	         if(sGPSLatitude != null&& 
	        		 sGPSLatitudeRef != null &&
	        		 sGPSLongitude != null &&
	        		 sGPSLongitudeRef != null){
	        	 f_small_exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, sGPSLatitude);
	        	 f_small_exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, sGPSLatitudeRef);
	        	 f_small_exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, sGPSLongitude);
	        	 f_small_exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, sGPSLongitudeRef);
	         }
	         
	         f_small_exif.saveAttributes();
	         
			isTrue = true;
		} catch (Exception e) {
			Log.e(TAG, "resize_pic >> "+e.toString());
			isTrue = false;
		} finally{
			 // Runs on success and on failure alike. It asks for collection and finalization, then
			 // logs memory use.
			 System.gc();
			 System.runFinalization();
			 Log.i(TAG, "used memory left(2): "+(mRT.totalMemory()- mRT.freeMemory())/1000 +" KB.");
		}
		
		return isTrue;
	}
	/**
	 * 旋轉圖片置正<br>
	 * 旋轉角度-90度
	 */
	public static boolean LeftOrientation(Activity activity, String path) {
		boolean isTrue = false;
		
		//memory check
		Runtime mRT=Runtime.getRuntime();
		Log.i(TAG,"used memory left(0) maxMemory: " +mRT.maxMemory()/1000 + " KB.");
		Log.i(TAG,"used memory left(0) totalMemory: "+mRT.totalMemory()/1000 +" KB.");
		Log.i(TAG,"used memory left(0) freeMemory: "+mRT.freeMemory()/1000 +" KB.");
		Log.i(TAG,"used memory left(1.0) useMemory: "+(mRT.totalMemory()- mRT.freeMemory())/1000 +" KB.");
		
		Log.i(TAG, "～～～～～～～～～～LeftOrientation");
		
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Same counterclockwise rotation as LeftOrientation_onlyJpg, but the file is rewritten
			// as PNG and no EXIF is read or restored.
			Bitmap bitmapPng = BitmapFactory.decodeFile(path, options);
			Log.i(TAG, "bitmapPng.getWidth()="+bitmapPng.getWidth());
			Log.i(TAG, "bitmapPng.getHeight()="+bitmapPng.getHeight());
			
			int photoW = options.outWidth;
			int photoH = options.outHeight;
			Log.i(TAG, "photoW="+photoW);
			Log.i(TAG, "photoH="+photoH);
	    	
	    	 options.inJustDecodeBounds = false;
		     options.inPurgeable = true; // deprecated in API level 21
		     
		     /**
		      * -90度轉90度左右的圖
		      */
		     Matrix m = new Matrix();
		     m.postRotate(-90);
		     Bitmap b_tmp = Bitmap.createBitmap(bitmapPng, 0, 0, photoW, photoH, m, true);
		     Log.i(TAG, "used memory left(1.1) useMemory: "+(mRT.totalMemory()- mRT.freeMemory())/1000 +" KB.");
		     
		     FileOutputStream out = new FileOutputStream(String.format(path));
	         b_tmp.compress(Bitmap.CompressFormat.PNG, 100,out);
	         Log.i(TAG, "used memory left(1.2) useMemory: "+(mRT.totalMemory()- mRT.freeMemory())/1000 +" KB.");
	         
	         bitmapPng.recycle();
	         b_tmp.recycle();
         	
	         out.close();
	         
	         Log.i(TAG, "used memory left(1.3) useMemory: "+(mRT.totalMemory()- mRT.freeMemory())/1000 +" KB.");
	         
			isTrue = true;
		} catch (Exception e) {
			Log.e(TAG, "resize_pic >> "+e.toString());
			isTrue = false;
		} finally{
			 System.gc();
			 System.runFinalization();
			 Log.i(TAG, "used memory left(2): "+(mRT.totalMemory()- mRT.freeMemory())/1000 +" KB.");
		}
		
		return isTrue;
	}
	
	
	/**
	 * Mirror of LeftOrientation_onlyJpg with a +90-degree, clockwise turn. It saves the same
	 * DateTime and GPS tags before the JPEG rewrite and restores them after.
	 */
	public static boolean RightOrientation_onlyJpg(Activity activity, String path) {
		boolean isTrue = false;
		
		//memory check
		Runtime mRT=Runtime.getRuntime();
		Log.i(TAG,"used memory right(0) maxMemory: " +mRT.maxMemory()/1000 + " KB.");
		Log.i(TAG,"used memory right(0) totalMemory: "+mRT.totalMemory()/1000 +" KB.");
		Log.i(TAG,"used memory right(0) freeMemory: "+mRT.freeMemory()/1000 +" KB.");
		Log.i(TAG,"used memory right(1.0) useMemory: "+(mRT.totalMemory()- mRT.freeMemory())/1000 +" KB.");
		
		Log.i(TAG, "～～～～～～～～～～RightOrientation_onlyJpg");
		
		try {
			
			ExifInterface srcExif = new ExifInterface(path);
			String sDateTime = srcExif.getAttribute(ExifInterface.TAG_DATETIME);
			String sGPSLatitude = srcExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
			String sGPSLatitudeRef = srcExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
			String sGPSLongitude = srcExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
			String sGPSLongitudeRef = srcExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			Bitmap bitmapPng = BitmapFactory.decodeFile(path, options);
			Log.i(TAG, "bitmapPng.getWidth()="+bitmapPng.getWidth());
			Log.i(TAG, "bitmapPng.getHeight()="+bitmapPng.getHeight());
			
			int photoW = options.outWidth;
			int photoH = options.outHeight;
			Log.i(TAG, "photoW="+photoW);
			Log.i(TAG, "photoH="+photoH);
	    	
	    	 options.inJustDecodeBounds = false;
		     options.inPurgeable = true; // deprecated in API level 21
		     
		     /**
		      * 90度轉正左右的圖
		      */
		     Matrix m = new Matrix();
		     // A positive angle turns the image clockwise. Combined with the left turn above, it
		     // returns the image to its original orientation.
		     m.postRotate(90);
		     Bitmap b_tmp = Bitmap.createBitmap(bitmapPng, 0, 0, photoW, photoH, m, true);
		     Log.i(TAG, "used memory right(1.1) useMemory: "+(mRT.totalMemory()- mRT.freeMemory())/1000 +" KB.");
		     
		     FileOutputStream out = new FileOutputStream(String.format(path));
	         b_tmp.compress(Bitmap.CompressFormat.JPEG, 100,out);
	         Log.i(TAG, "used memory right(1.2) useMemory: "+(mRT.totalMemory()- mRT.freeMemory())/1000 +" KB.");
	         
	         bitmapPng.recycle();
	         b_tmp.recycle();
         	
	         out.close();
	         
	         Log.i(TAG, "used memory right(1.3) useMemory: "+(mRT.totalMemory()- mRT.freeMemory())/1000 +" KB.");
	         
	         //回存圖片屬性資訊
	         ExifInterface f_small_exif = new ExifInterface(path);
	         
	         //DateTime檢查
	         if(sDateTime != null){
	         	f_small_exif.setAttribute(ExifInterface.TAG_DATETIME,sDateTime);
	         }
	         
	         //GPS資訊檢查
	         if(sGPSLatitude != null&& 
	        		 sGPSLatitudeRef != null &&
	        		 sGPSLongitude != null &&
	        		 sGPSLongitudeRef != null){
	        	 f_small_exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, sGPSLatitude);
	        	 f_small_exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, sGPSLatitudeRef);
	        	 f_small_exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, sGPSLongitude);
	        	 f_small_exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, sGPSLongitudeRef);
	         }
	         
	         f_small_exif.saveAttributes();
	         
			isTrue = true;
		} catch (Exception e) {
			Log.e(TAG, "resize_pic >> "+e.toString());
			isTrue = false;
		} finally{
			 System.gc();
			 System.runFinalization();
			 Log.i(TAG, "used memory right(2): "+(mRT.totalMemory()- mRT.freeMemory())/1000 +" KB.");
		}
		
		return isTrue;
	}
	
	
	
	/**
	 * Clockwise counterpart of LeftOrientation. It writes PNG at the same path and keeps no EXIF.
	 */
	public static boolean RightOrientation(Activity activity, String path) {
		boolean isTrue = false;
		
		//memory check
		Runtime mRT=Runtime.getRuntime();
		Log.i(TAG,"used memory right(0) maxMemory: " +mRT.maxMemory()/1000 + " KB.");
		Log.i(TAG,"used memory right(0) totalMemory: "+mRT.totalMemory()/1000 +" KB.");
		Log.i(TAG,"used memory right(0) freeMemory: "+mRT.freeMemory()/1000 +" KB.");
		Log.i(TAG,"used memory right(1.0) useMemory: "+(mRT.totalMemory()- mRT.freeMemory())/1000 +" KB.");
		
		Log.i(TAG, "～～～～～～～～～～RightOrientation");
		
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			Bitmap bitmapPng = BitmapFactory.decodeFile(path, options);
			Log.i(TAG, "bitmapPng.getWidth()="+bitmapPng.getWidth());
			Log.i(TAG, "bitmapPng.getHeight()="+bitmapPng.getHeight());
			
			int photoW = options.outWidth;
			int photoH = options.outHeight;
			Log.i(TAG, "photoW="+photoW);
			Log.i(TAG, "photoH="+photoH);
	    	
	    	 options.inJustDecodeBounds = false;
		     options.inPurgeable = true; // deprecated in API level 21
		     
		     /**
		      * 90度轉正左右的圖
		      */
		     Matrix m = new Matrix();
		     m.postRotate(90);
		     Bitmap b_tmp = Bitmap.createBitmap(bitmapPng, 0, 0, photoW, photoH, m, true);
		     Log.i(TAG, "used memory right(1.1) useMemory: "+(mRT.totalMemory()- mRT.freeMemory())/1000 +" KB.");
		     
		     FileOutputStream out = new FileOutputStream(String.format(path));
	         b_tmp.compress(Bitmap.CompressFormat.PNG, 100,out);
	         Log.i(TAG, "used memory right(1.2) useMemory: "+(mRT.totalMemory()- mRT.freeMemory())/1000 +" KB.");
	         
	         bitmapPng.recycle();
	         b_tmp.recycle();
         	
	         out.close();
	         
	         Log.i(TAG, "used memory right(1.3) useMemory: "+(mRT.totalMemory()- mRT.freeMemory())/1000 +" KB.");
	         
			isTrue = true;
		} catch (Exception e) {
			Log.e(TAG, "resize_pic >> "+e.toString());
			isTrue = false;
		} finally{
			 System.gc();
			 System.runFinalization();
			 Log.i(TAG, "used memory right(2): "+(mRT.totalMemory()- mRT.freeMemory())/1000 +" KB.");
		}
		
		return isTrue;
	}
	
	// We can be in one of these 3 states
	final int NONE = 0;
	/**
	 * Gesture states for the touch listener. modeType and oldDist are instance fields, so they
	 * carry over from one touch event to the next.
	 */
	final int DRAG = 1;
	final int ZOOM = 2;
	
	int modeType = NONE;
	// Remember some things for zooming
	float oldDist = 1f;
	
	public void setTouchListener(WindowManager wm){
		// These matrices will be used to move and zoom image
		final Matrix matrix = new Matrix();
		// savedMatrix holds the image matrix as it was when the current drag or pinch began. Every
		// move rebuilds the result from it instead of adding to the last frame.
		final Matrix savedMatrix = new Matrix();
		final PointF start = new PointF();
		final PointF mid = new PointF();
		
	    logImageViewMatrixInfos(iv.getImageMatrix());

		// Add a touch listener to the image view to change the state on touch
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		// Makes the view at least as tall as the screen in pixels, so the zoomed image has room to
		// move.
		iv.setMinimumHeight(dm.heightPixels);

		// FIT_CENTER is kept until the first touch, and the listener switches to MATRIX on each
		// event. Without the switch, setImageMatrix would have no effect on the drawing.
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				ImageView view = (ImageView) v;
				view.setScaleType(ImageView.ScaleType.MATRIX);
				
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:

					// Starts from the matrix the view is using now. On the first touch that is the
					// FIT_CENTER placement, so the image does not jump when MATRIX mode takes
					// over.
					matrix.set(view.getImageMatrix());
					savedMatrix.set(matrix);
					start.set(event.getX(), event.getY());
					modeType = DRAG;
					break;

				case MotionEvent.ACTION_POINTER_DOWN:
					// A second finger went down. Zoom starts only when the fingers are more than 5
					// px apart, which keeps the later newDist/oldDist ratio from dividing by a
					// tiny distance.
					oldDist = spacing(event);
					
					Log.d(TAG, "oldDist="+oldDist);
					if (oldDist > 5f) {
						savedMatrix.set(matrix);
						midPoint(mid, event);
						modeType = ZOOM;
						Log.d(TAG, "mode=ZOOM");
					}
					break;

				case MotionEvent.ACTION_UP:
					
				// ACTION_UP falls through to here. Lifting any finger ends the gesture, so a
				// finger still left on the screen does not drag until it is put down again.
				case MotionEvent.ACTION_POINTER_UP:
					modeType = NONE;
					Log.d(TAG, "mode=NONE");
					break;

				case MotionEvent.ACTION_MOVE:
					if (modeType == DRAG) {
						// The offset is the total distance from the start point, applied to the
						// saved matrix. For example, a finger that moved from (100,100) to
						// (130,90) gives a shift of (30,-10).
						matrix.set(savedMatrix);
						// create the transformation in the matrix of points
						matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
					} else if (modeType == ZOOM) {
						// pinch zooming
						float newDist = spacing(event);
						Log.d(TAG, "newDist="+newDist);
						
						if (newDist > 5f) {
							matrix.set(savedMatrix);
							
							// Ratio of the current finger spacing to the spacing at the start.
							// Fingers 100 px apart that move to 150 px give 1.5, which is applied
							// around the first midpoint of the two fingers.
							float scaleValue = newDist / oldDist;
							// setting the scaling of the matrix...if
							// scale > 1 means zoom in...if scale < 1 means zoom out
							matrix.postScale(scaleValue, scaleValue, mid.x, mid.y);
						}
					}
					break;
				}

				// Set on every event, including down and up, so the view always shows the latest
				// matrix.
				view.setImageMatrix(matrix);
				
				logImageViewMatrixInfos(matrix);

				// indicate event was handled
				return true;
			}

		});
	}

	private void logImageViewMatrixInfos(Matrix myMatrix){
		float[] matrixValues = new float[9];
		myMatrix.getValues(matrixValues);
		
		float xPos = matrixValues[Matrix.MTRANS_X];
		float yPos = matrixValues[Matrix.MTRANS_Y];
		
		// The estimated size is the scale times the view's size, not the bitmap's size. The value
		// logged as scale is the matrix entry at index 8.
		float currentWidthImage = matrixValues[Matrix.MSCALE_X]*iv.getWidth();
		float currentHeightImage = matrixValues[Matrix.MSCALE_Y]*iv.getHeight();
		float scaleFactor = matrixValues[Matrix.MPERSP_2];
		
		Log.i(TAG,"Image Details: " +
				"\nxPos: "+xPos+" yPos: "+yPos+"" +
				"\nwidth: "+currentWidthImage+
				" height: "+currentHeightImage+
				" scale : "+scaleFactor);
		
		Log.i(TAG, "Image Details: " +
				"\nvalues[0]: "+matrixValues[0]+" values[1]: "+matrixValues[1]+" values[2]: "+matrixValues[2]+
				" \nvalues[3]: "+matrixValues[3]+"  values[4]: "+matrixValues[4]+" values[5]: "+matrixValues[5]+
				" \nvalues[6]: "+matrixValues[6]+" values[7]: "+matrixValues[7]+" values[8]: "+matrixValues[8]);
		
		Log.i(TAG, "目前大小:"+"w:"+iv.getWidth()+",h:"+iv.getHeight());
	}
	
	 /** 
     * 两手指之间的距离 
     */
    private static float spacing(MotionEvent event) {
           // Reads pointer indexes 0 and 1, so the event must have at least two pointers. It is
           // only called on a second-finger down or during ZOOM. For example, (0,0) and (30,40)
           // give a distance of 50.
           float x = event.getX(0) - event.getX(1);
           float y = event.getY(0) - event.getY(1);
           return (float) Math.sqrt(x * x + y * y);
    }

    /** 
     * 两手指之间中点
     */
    private static void midPoint(PointF point, MotionEvent event) {
           // Averages the first two pointers. For example, (0,0) and (30,40) give a midpoint of
           // (15,20).
           float x = event.getX(0) + event.getX(1);
           float y = event.getY(0) + event.getY(1);
           
           point.set(x / 2, y / 2);
    }
    
	public static String getEncoded64ImageStringFromBitmap(String fLoc){
	    // The file must decode to a bitmap, because its result is used directly.
	    Bitmap bitmap = BitmapFactory.decodeFile(fLoc, new BitmapFactory.Options());

	    ByteArrayOutputStream stream = new ByteArrayOutputStream();
	    // Re-encodes at JPEG quality 70 whatever the source format was, so the string is the JPEG
	    // form of the image, not the original file bytes.
	    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
	    byte[] byteFormat = stream.toByteArray();
	    // get the base 64 string
	    String imgString = Base64.encodeToString(byteFormat, Base64.NO_WRAP);

	    // NO_WRAP leaves out line breaks, so the result is a single unbroken Base64 line.
	    return imgString;
	}

}
