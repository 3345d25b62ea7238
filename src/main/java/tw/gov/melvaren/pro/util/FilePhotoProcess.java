/*
 * Keeps the working photo album on external storage in order and lists its photos against the
 * photoUrl column of inspection record tables. Construction stores the album names, picks the
 * directory factory, and creates both album folders. It then deletes tiny files in the working
 * album and hands oversized JPEGs back to PhotoProcess. getPhotoTotalList walks the working album
 * into full paths, getPhotoBindList gathers bare file names from the record table chosen by
 * album_name, and each *WithFilter method returns the walked paths that no row of its own table
 * lists. Every instance method relies on the factory that init sets in the constructor, while the
 * two static copy methods need no instance.
 */
package tw.gov.melvaren.pro.util;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.activity.survey.AlbumStorageDirFactory;
import tw.gov.melvaren.pro.activity.survey.FroyoAlbumDirFactory;
import tw.gov.melvaren.pro.data.sqldata.HSDetentionpondInspectRecord;
import tw.gov.melvaren.pro.data.sqldata.HSEmbankmentInspectRecord;
import tw.gov.melvaren.pro.data.sqldata.HSFloodfacilitiesInspectRecord;
import tw.gov.melvaren.pro.data.sqldata.HSGabionRevetmentInspectRecord;
import tw.gov.melvaren.pro.data.sqldata.HSHybridDrainageInspectRecord;
import tw.gov.melvaren.pro.data.sqldata.HSSplashWallInspectRecord;
import tw.gov.melvaren.pro.data.sqldata.HSWaterGateInspectRecord;
import tw.gov.melvaren.pro.data.sqldata.PPInspectRecord;
import tw.gov.melvaren.pro.data.sqldata.PumpInspectRecord;
import tw.gov.melvaren.pro.data.sqldata.RCMInspectRecord;
import tw.gov.melvaren.pro.data.sqldata.SanPoDyMDInspectRecord;
import tw.gov.melvaren.pro.data.sqldata.SanPoDySWCBInspectRecord;
import tw.gov.melvaren.pro.data.sqldata.SanPoDyoutlawInspectRecord;
import tw.gov.melvaren.pro.data.sqldata.SurveyProjRecord;

/**
 * Holds one pair of album names for its whole life. No directory is cached, so every listing
 * checks the storage state again and re-runs mkdirs through getAlbumDir.
 */
public class FilePhotoProcess {
	/**
	 * Log tag shared by the instance methods and the static copy helpers.
	 */
	private final static String TAG = FilePhotoProcess.class.getSimpleName();
	/**
	 * Assigned only by init, and only when the SDK level is 8 or higher; getAlbumDir and
	 * getOriginAlbumDir both call through it, so they must run after init.
	 */
	private AlbumStorageDirFactory mAlbumStorageDirFactory = null;
	/**
	 * Working album: the folder that is tidied, walked and filtered, and the value
	 * getPhotoBindList matches against resource strings to choose a record table.
	 */
	private String album_name;
	/**
	 * Origin album: getOriginAlbumDir creates its folder and it is passed to both resize calls;
	 * equality with the resource string rcm_origin_album_name selects resize_pic_onlyJpg.
	 */
	private String origin_album_name;
	/**
	 * Supplies resources for the album-name comparisons and is the context handed to the directory
	 * factory, the record classes and PhotoProcess.
	 */
	Activity activity = null;
	
	/**
	 * Prepares the album folders and tidies the working album before any listing. Files under 1000
	 * bytes are deleted, and .jpg files over 1,000,000 bytes are resized again. When getAlbumDir()
	 * returns null, this tidy-up is skipped.
	 */
	public FilePhotoProcess(Activity _activity, String _origin_album_name, String _album_name){
		// The activity and both names must be set before the directory lookup below, since
		// getAlbumDir reads activity and album_name.
		activity = _activity;		
		origin_album_name = _origin_album_name;
		album_name = _album_name;		
		// Must come before getAlbumDir, which calls the factory that init assigns.
		init();
		
		//檢查照片，是否少於1KB 即為沒有分析到照片, 直接把它刪掉
		//		有些沒有分析到圖片才被儲存(Resize前就被存取)，也要再Resize一次
		File dir = getAlbumDir();
		// Without a working album the constructor stops quietly; later listing calls recompute the
		// folder and return empty photo lists while it stays unavailable.
		if (dir == null) return;
		Log.i(TAG, "dir="+dir.getAbsolutePath());
		// Called only so that the origin album folder exists; the returned File is not kept.
		getOriginAlbumDir();		
		// Only direct children are checked here, so photos in subfolders are neither deleted nor
		// resized, although addPhotoRecursive later lists them.
		File [] thefiles = dir.listFiles();
        for(int i=0;i<thefiles.length;i++){
        	// isFile skips subfolders, and exists drops entries that vanished between the listing
        	// and this check.
        	if(thefiles[i].exists() && thefiles[i].isFile() ){
        		// The limit is strict: a 999-byte file is deleted and a 1000-byte file is kept.
        		if(thefiles[i].length() < 1000){
        		    thefiles[i].delete();
        		}
        		// exists is tested again because the file may have just been deleted above. The
        		// ".jpg" test is case-sensitive, so "IMG.JPG" is never resized here even though
        		// isPhoto counts it; the size limit is strict too, so 1,000,001 bytes is resized
        		// and 1,000,000 is not.
        		if(thefiles[i].exists() && thefiles[i].getPath().endsWith(".jpg") && ( thefiles[i].length() > 1000000 ) ) {
        			Log.i(TAG, "圖沒有Resize,Resize Again "+thefiles[i].getAbsolutePath()+","+origin_album_name+","+album_name);
        			// Only an origin album whose name equals the resource string
        			// rcm_origin_album_name uses resize_pic_onlyJpg; every other album goes to
        			// resize_pic with the same arguments.
        			if(origin_album_name.equals( activity.getResources().getString(R.string.rcm_origin_album_name) )){
        				PhotoProcess.resize_pic_onlyJpg(
            					activity, 
            					thefiles[i].getAbsolutePath(), 
            					null, 
            					origin_album_name, 
            					album_name
            					);
            			
        			}else{
                        // Identical arguments to the branch above; only the PhotoProcess method
                        // called differs.
                        PhotoProcess.resize_pic(
                                activity,
                                thefiles[i].getAbsolutePath(),
                                null,
                                origin_album_name,
                                album_name
                        );
            		}
                                                            					
        			
        		}
        		
        	}
        }		
	}
	
    /**
     * Below SDK level 8 nothing is assigned and the factory stays null.
     */
    private void init(){
        if (Build.VERSION.SDK_INT >= 8) {
            mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
        }
    }
	    
    /**
     * Returns the working album folder, creating it when needed. The result is null when storage
     * is not mounted, when the factory returns null, or when the folder can neither be created nor
     * be found already in place.
     */
    public File getAlbumDir() {
        File storageDir = null;
       
        // Only the fully mounted state counts; a read-only mount falls through to the else branch.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
        	
        	storageDir = mAlbumStorageDirFactory.getAlbumStorageDir(activity, album_name);	            
                       
            if (storageDir != null) {
                // mkdirs also returns false when the folder already exists, so exists() is what
                // tells "already there" from a real failure: an existing album gives false, then
                // true, and is returned.
                if (! storageDir.mkdirs()) {
                    if (! storageDir.exists()){
                    	Log.i(TAG, "failed to create directory");
                        return null;
                    }
                }
            }
            
        } else {
        	// storageDir stays null here, so callers receive null.
        	Log.i(TAG, "External storage is not mounted READ/WRITE.");
        }
        
        return storageDir;
    }
        
    @SuppressWarnings("deprecation")
	public File getOriginAlbumDir() {  
        File storageDir = null;
       
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            
        	// Beside the working album (app Pictures folder from API 29), where resize_pic copies the original.
        	storageDir = mAlbumStorageDirFactory.getAlbumStorageDir(activity, origin_album_name);

            
            if (! storageDir.mkdirs()) {
                if (! storageDir.exists()){
                	Log.i(TAG, "failed to create directory");
                    return null;
                }
            }
            
        } else {
        	Log.i(TAG, "External storage is not mounted READ/WRITE.");
        }
        
        return storageDir;
    }
    
    /**
     * Collects bare file names from the photoUrl column of the one record table whose album
     * resource string equals album_name. The first matching branch wins, and a name matching none
     * yields an empty list. The names carry no folder, so they cannot be compared with
     * getPhotoTotalList's full paths unless the folders are stripped first. Rows come in the
     * cursor's order, and duplicate names are kept.
     */
    public LinkedList<String> getPhotoBindList(){
    	LinkedList<String> photoBindList = new LinkedList<String>(); photoBindList.clear();
    	
    	if( album_name.equals( activity.getResources().getString(R.string.album_name) )){
    		// Each branch opens its record object for this call only and closes it together with
    		// its cursor before returning.
    		SurveyProjRecord record = new SurveyProjRecord(activity, false);
    		Cursor cur = record.getData(" id desc ");
    		// On an empty cursor getCount is zero, so the row loop below never runs and the list
    		// stays empty.
    		cur.moveToFirst();	
    		// Column names are read once per cursor here, because they are the same for every row.
    		String [] ColomeNames = cur.getColumnNames();
    		
    		// Each pass handles the current row and ends with moveToNext, so every row is visited
    		// exactly once, in the order getData returns.
    		for (int i=0; i<cur.getCount(); i++){
    			for (int j = 0; j < ColomeNames.length; j++) {
    				// The column name must match exactly, case included; a table without a
    				// photoUrl column adds nothing.
    				if( ColomeNames[j].equals("photoUrl") ){
    					Log.i(TAG, "url = " +cur.getString(j) );
    					String url = cur.getString(j);
    					Log.i(TAG, "photoUrl.split(/)="+url.split("/").length);
    					// Keeps only the text after the last "/" of each path in the JSON array.
    					// For example, "x/y/p1.jpg" becomes "p1.jpg". A value that is not a JSON
    					// array is taken as one path, and one with no "/" is kept whole.
    					photoBindList.addAll(getBareNames(url));
    				}
    			}    			    			
    			// Advancing only after all columns of the row are read keeps cur.getString
    			// pointing at the row being handled.
    			cur.moveToNext();
    		}    		
    		 
    		// The cursor is closed before the record object that produced it.
    		cur.close(); cur = null;
    		record.close(); record = null;    		
    		return photoBindList;
    	}else if( album_name.equals( activity.getResources().getString(R.string.hswg_album_name) )){
    		// Same steps as the first branch, reading HSWaterGateInspectRecord rows.
    		HSWaterGateInspectRecord record = new HSWaterGateInspectRecord(activity, false);
    		Cursor cur = record.getData(" id desc ");
    		cur.moveToFirst();	
    		String [] ColomeNames = cur.getColumnNames();
    		
    		for (int i=0; i<cur.getCount(); i++){
    			for (int j = 0; j < ColomeNames.length; j++) {
    				if( ColomeNames[j].equals("photoUrl") ){
    					Log.i(TAG, "url = " +cur.getString(j) );
    					String url = cur.getString(j);
    					Log.i(TAG, "photoUrl.split(/)="+url.split("/").length);
    					photoBindList.addAll(getBareNames(url));
    				}
    			}    			    			
    			cur.moveToNext();
    		}    		
    		 
    		cur.close(); cur = null;
    		record.close(); record = null;    		
    		return photoBindList;
    	}else if( album_name.equals( activity.getResources().getString(R.string.hspump_album_name) )){
    		// Same steps, reading PumpInspectRecord rows for the pump album.
    		PumpInspectRecord record = new PumpInspectRecord(activity, false);
    		Cursor cur = record.getData(" id desc ");
    		cur.moveToFirst();	
    		String [] ColomeNames = cur.getColumnNames();
    		
    		for (int i=0; i<cur.getCount(); i++){
    			for (int j = 0; j < ColomeNames.length; j++) {
    				if( ColomeNames[j].equals("photoUrl") ){
    					Log.i(TAG, "url = " +cur.getString(j) );
    					String url = cur.getString(j);
    					Log.i(TAG, "photoUrl.split(/)="+url.split("/").length);
    					photoBindList.addAll(getBareNames(url));
    				}
    			}    			    			
    			cur.moveToNext();
    		}    		
    		 
    		cur.close(); cur = null;
    		record.close(); record = null;    		
    		return photoBindList;
    	}else if( album_name.equals( activity.getResources().getString(R.string.hsembank_album_name) )){
    		// Same steps, reading HSEmbankmentInspectRecord rows.
    		HSEmbankmentInspectRecord record = new HSEmbankmentInspectRecord(activity, false);
    		Cursor cur = record.getData(" id desc ");
    		cur.moveToFirst();	
    		String [] ColomeNames = cur.getColumnNames();
    		
    		for (int i=0; i<cur.getCount(); i++){
    			for (int j = 0; j < ColomeNames.length; j++) {
    				if( ColomeNames[j].equals("photoUrl") ){
    					Log.i(TAG, "url = " +cur.getString(j) );
    					String url = cur.getString(j);
    					Log.i(TAG, "photoUrl.split(/)="+url.split("/").length);
    					photoBindList.addAll(getBareNames(url));
    				}
    			}    			    			
    			cur.moveToNext();
    		}    		
    		 
    		cur.close(); cur = null;
    		record.close(); record = null;    		
    		return photoBindList;
    	}else if( album_name.equals( activity.getResources().getString(R.string.hsff_album_name) )){
    		// Same steps, reading HSFloodfacilitiesInspectRecord rows.
    		HSFloodfacilitiesInspectRecord record = new HSFloodfacilitiesInspectRecord(activity, false);
    		Cursor cur = record.getData(" id desc ");
    		cur.moveToFirst();	
    		String [] ColomeNames = cur.getColumnNames();
    		
    		for (int i=0; i<cur.getCount(); i++){
    			for (int j = 0; j < ColomeNames.length; j++) {
    				if( ColomeNames[j].equals("photoUrl") ){
    					Log.i(TAG, "url = " +cur.getString(j) );
    					String url = cur.getString(j);
    					Log.i(TAG, "photoUrl.split(/)="+url.split("/").length);
    					photoBindList.addAll(getBareNames(url));
    				}
    			}    			    			
    			cur.moveToNext();
    		}    		
    		 
    		cur.close(); cur = null;
    		record.close(); record = null;    		
    		return photoBindList;
    	}else if( album_name.equals( activity.getResources().getString(R.string.hsgr_album_name) )){
    		// Same steps, reading HSGabionRevetmentInspectRecord rows.
    		HSGabionRevetmentInspectRecord record = new HSGabionRevetmentInspectRecord(activity, false);
    		Cursor cur = record.getData(" id desc ");
    		cur.moveToFirst();	
    		String [] ColomeNames = cur.getColumnNames();
    		
    		for (int i=0; i<cur.getCount(); i++){
    			for (int j = 0; j < ColomeNames.length; j++) {
    				if( ColomeNames[j].equals("photoUrl") ){
    					Log.i(TAG, "url = " +cur.getString(j) );
    					String url = cur.getString(j);
    					Log.i(TAG, "photoUrl.split(/)="+url.split("/").length);
    					photoBindList.addAll(getBareNames(url));
    				}
    			}    			    			
    			cur.moveToNext();
    		}    		
    		 
    		cur.close(); cur = null;
    		record.close(); record = null;    		
    		return photoBindList;
    	}else if( album_name.equals( activity.getResources().getString(R.string.hshd_album_name) )){
    		// Same steps, reading HSHybridDrainageInspectRecord rows.
    		HSHybridDrainageInspectRecord record = new HSHybridDrainageInspectRecord(activity, false);
    		Cursor cur = record.getData(" id desc ");
    		cur.moveToFirst();	
    		String [] ColomeNames = cur.getColumnNames();
    		
    		for (int i=0; i<cur.getCount(); i++){
    			for (int j = 0; j < ColomeNames.length; j++) {
    				if( ColomeNames[j].equals("photoUrl") ){
    					Log.i(TAG, "url = " +cur.getString(j) );
    					String url = cur.getString(j);
    					Log.i(TAG, "photoUrl.split(/)="+url.split("/").length);
    					photoBindList.addAll(getBareNames(url));
    				}
    			}    			    			
    			cur.moveToNext();
    		}    		
    		 
    		cur.close(); cur = null;
    		record.close(); record = null;    		
    		return photoBindList;
    	}else if( album_name.equals( activity.getResources().getString(R.string.hssw_album_name) )){
    		// Same steps, reading HSSplashWallInspectRecord rows.
    		HSSplashWallInspectRecord record = new HSSplashWallInspectRecord(activity, false);
    		Cursor cur = record.getData(" id desc ");
    		cur.moveToFirst();	
    		String [] ColomeNames = cur.getColumnNames();
    		
    		for (int i=0; i<cur.getCount(); i++){
    			for (int j = 0; j < ColomeNames.length; j++) {
    				if( ColomeNames[j].equals("photoUrl") ){
    					Log.i(TAG, "url = " +cur.getString(j) );
    					String url = cur.getString(j);
    					Log.i(TAG, "photoUrl.split(/)="+url.split("/").length);
    					photoBindList.addAll(getBareNames(url));
    				}
    			}    			    			
    			cur.moveToNext();
    		}    		
    		 
    		cur.close(); cur = null;
    		record.close(); record = null;
    		return photoBindList;
    		
    	}else if( album_name.equals( activity.getResources().getString(R.string.hsdp_album_name) )){
    		// Same steps, reading HSDetentionpondInspectRecord rows.
    		HSDetentionpondInspectRecord record = new HSDetentionpondInspectRecord(activity, false);
    		Cursor cur = record.getData(" id desc ");
    		cur.moveToFirst();	
    		String [] ColomeNames = cur.getColumnNames();
    		
    		for (int i=0; i<cur.getCount(); i++){
    			for (int j = 0; j < ColomeNames.length; j++) {
    				if( ColomeNames[j].equals("photoUrl") ){
    					Log.i(TAG, "url = " +cur.getString(j) );
    					String url = cur.getString(j);
    					Log.i(TAG, "photoUrl.split(/)="+url.split("/").length);
    					photoBindList.addAll(getBareNames(url));
    				}
    			}    			    			
    			cur.moveToNext();
    		}    		
    		 
    		cur.close(); cur = null;
    		record.close(); record = null;    		
    		return photoBindList;
    	}    	
    	else if( album_name.equals( activity.getResources().getString(R.string.pp_album_name) )){
    		// Same steps, reading PPInspectRecord rows.
    		PPInspectRecord record = new PPInspectRecord(activity, false);
    		Cursor cur = record.getData(" id desc ");
    		cur.moveToFirst();	
    		String [] ColomeNames = cur.getColumnNames();
    		
    		for (int i=0; i<cur.getCount(); i++){
    			for (int j = 0; j < ColomeNames.length; j++) {
    				if( ColomeNames[j].equals("photoUrl") ){
    					Log.i(TAG, "url = " +cur.getString(j) );
    					String url = cur.getString(j);
    					Log.i(TAG, "photoUrl.split(/)="+url.split("/").length);
    					photoBindList.addAll(getBareNames(url));
    				}
    			}    			    			
    			cur.moveToNext();
    		}    		
    		 
    		cur.close(); cur = null;
    		record.close(); record = null;    		
    		return photoBindList;
    	}
    	else if( album_name.equals( activity.getResources().getString(R.string.rcm_album_name) )){
    		// Same steps, reading RCMInspectRecord rows for the working album named by
    		// rcm_album_name.
    		RCMInspectRecord record = new RCMInspectRecord(activity, false);
    		Cursor cur = record.getData(" id desc ");
    		cur.moveToFirst();	
    		String [] ColomeNames = cur.getColumnNames();
    		
    		for (int i=0; i<cur.getCount(); i++){
    			for (int j = 0; j < ColomeNames.length; j++) {
    				if( ColomeNames[j].equals("photoUrl") ){
    					Log.i(TAG, "url = " +cur.getString(j) );
    					String url = cur.getString(j);
    					Log.i(TAG, "photoUrl.split(/)="+url.split("/").length);
    					photoBindList.addAll(getBareNames(url));
    				}
    			}    			    			
    			cur.moveToNext();
    		}    		
    		 
    		cur.close(); cur = null;
    		record.close(); record = null;    		
    		return photoBindList;
    	}
    	else if( album_name.equals( activity.getResources().getString(R.string.sanpody1_album_name) )){
    		// Same steps, reading SanPoDySWCBInspectRecord rows.
    		SanPoDySWCBInspectRecord record = new SanPoDySWCBInspectRecord(activity, false);
    		Cursor cur = record.getData(" id desc ");
    		cur.moveToFirst();	
    		String [] ColomeNames = cur.getColumnNames();
    		
    		for (int i=0; i<cur.getCount(); i++){
    			for (int j = 0; j < ColomeNames.length; j++) {
    				if( ColomeNames[j].equals("photoUrl") ){
    					Log.i(TAG, "url = " +cur.getString(j) );
    					String url = cur.getString(j);
    					Log.i(TAG, "photoUrl.split(/)="+url.split("/").length);
    					photoBindList.addAll(getBareNames(url));
    				}
    			}    			    			
    			cur.moveToNext();
    		}    		
    		 
    		cur.close(); cur = null;
    		record.close(); record = null;    		
    		return photoBindList;
    	}
    	else if( album_name.equals( activity.getResources().getString(R.string.sanpody2_album_name) )){
    		// Same steps, reading SanPoDyoutlawInspectRecord rows.
    		SanPoDyoutlawInspectRecord record = new SanPoDyoutlawInspectRecord(activity, false);
    		Cursor cur = record.getData(" id desc ");
    		cur.moveToFirst();	
    		String [] ColomeNames = cur.getColumnNames();
    		
    		for (int i=0; i<cur.getCount(); i++){
    			for (int j = 0; j < ColomeNames.length; j++) {
    				if( ColomeNames[j].equals("photoUrl") ){
    					Log.i(TAG, "url = " +cur.getString(j) );
    					String url = cur.getString(j);
    					Log.i(TAG, "photoUrl.split(/)="+url.split("/").length);
    					photoBindList.addAll(getBareNames(url));
    				}
    			}    			    			
    			cur.moveToNext();
    		}    		
    		 
    		cur.close(); cur = null;
    		record.close(); record = null;    		
    		return photoBindList;
    	}
    	else if( album_name.equals( activity.getResources().getString(R.string.sanpody3_album_name) )){
    		// Same steps, reading SanPoDyMDInspectRecord rows; this is the last album resource
    		// tested.
    		SanPoDyMDInspectRecord record = new SanPoDyMDInspectRecord(activity, false);
    		Cursor cur = record.getData(" id desc ");
    		cur.moveToFirst();	
    		String [] ColomeNames = cur.getColumnNames();
    		
    		for (int i=0; i<cur.getCount(); i++){
    			for (int j = 0; j < ColomeNames.length; j++) {
    				if( ColomeNames[j].equals("photoUrl") ){
    					Log.i(TAG, "url = " +cur.getString(j) );
    					String url = cur.getString(j);
    					Log.i(TAG, "photoUrl.split(/)="+url.split("/").length);
    					photoBindList.addAll(getBareNames(url));
    				}
    			}    			    			
    			cur.moveToNext();
    		}    		
    		 
    		cur.close(); cur = null;
    		record.close(); record = null;    		
    		return photoBindList;
    	}
    	
    	else{
    		// No album resource matched, so no table is opened and the list is returned empty.
    		return photoBindList;
    	}
    }
    
    /**
     * Lists every photo path under the working album, subfolders included, in the order
     * addPhotoRecursive produces. getAlbumDir runs twice here, once for the null test and once for
     * the walk; an unmounted store gives an empty list.
     */
    public LinkedList<String> getPhotoTotalList(){
    	LinkedList<String> photoTotalList = new LinkedList<String>(); photoTotalList.clear();

    	if ( getAlbumDir() != null){  
    		addPhotoRecursive(getAlbumDir(), photoTotalList);
        }else{
        	Log.i(TAG, "無權限讀取: External storage is not mounted READ/WRITE.");
        }    	
    	return photoTotalList;
    	
    }
    
    /**
     * Returns the working album's photo paths that no HSWaterGateInspectRecord row lists in
     * photoUrl. Entries are compared as whole strings, unlike getPhotoBindList's bare names. With
     * album paths "/d/p2.jpg" and "/d/p1.jpg" and one row holding ["/d/p1.jpg"], the result is
     * ["/d/p2.jpg"]; a stored "p1.jpg" would match nothing and both paths would be kept. The
     * folder scanned is always album_name's, whichever table the method reads.
     */
    public LinkedList<String> getHSWaterGatePhotoTotalListWithFilter(){
    	LinkedList<String> photoTotalList = new LinkedList<String>(); photoTotalList.clear();
    	if ( getAlbumDir() != null){  
    		addPhotoRecursive(getAlbumDir(), photoTotalList);
        }else{
        	Log.i(TAG, "無權限讀取: External storage is not mounted READ/WRITE.");
        }    	
    	
    	LinkedList<String> photoBindList = new LinkedList<String>(); photoBindList.clear();
		HSWaterGateInspectRecord record = new HSWaterGateInspectRecord(activity, false);
    	Cursor cur = record.getData(" id desc");
		cur.moveToFirst();	
		for (int i=0; i<cur.getCount(); i++){
			// Column names are fetched again on every row, though they do not change between rows.
			String [] ColomeNames = cur.getColumnNames();
			for (int j = 0; j < ColomeNames.length; j++) {
				if( ColomeNames[j].equals("photoUrl") ){
					String records = cur.getString(j);
					try {
						// Text that is not a JSON array throws here before anything is added, so
						// that row contributes no entries and the scan goes on with the next row.
						JSONArray jsonArray = new JSONArray(records);
						for(int k=0; k<jsonArray.length(); k++){
							// Elements are compared by their text form, so a non-string element
							// can only match a path with exactly the same text.
							photoBindList.add(jsonArray.get(k).toString());
						}						
					} catch (JSONException e) {
						// The failure is only printed; the method still returns a result.
						e.printStackTrace();
					}
				}
			}    			    			
			cur.moveToNext();
		}    		
		 
		cur.close(); cur = null;
		record.close(); record = null;		
    	    	
    	LinkedList<String> new_photoTotalList = new LinkedList<String>(); new_photoTotalList.clear();
    	boolean foundmatch = false;    	
    	// Each photo is checked against every bound entry, so 100 photos and 300 entries cost up
    	// to 30,000 comparisons, each of them logged.
    	for(int m=0; m<photoTotalList.size(); m++){
    		Log.i(TAG, "比對m="+m+","+photoTotalList.get(m).toString());
    		// The flag must be reset for each photo, or a match on an earlier photo would drop
    		// every later one.
    		foundmatch = false; //如果沒有比對到
    		for(int n=0; n<photoBindList.size(); n++){
    			Log.i(TAG, "      n="+n+","+photoBindList.get(n).toString());
    			// Plain case-sensitive equality: "/d/P1.jpg" and "/d/p1.jpg" count as different
    			// entries.
    			if(photoTotalList.get(m).toString().equals(photoBindList.get(n).toString())){
    				Log.i(TAG, "      有");
    				foundmatch = true;    				
    				// The first match settles it, so an entry repeated across rows changes
    				// nothing.
    				break;
    			}
    		}
    		if (!foundmatch){
    			// Paths that survive keep the album walk order.
    			new_photoTotalList.add(photoTotalList.get(m).toString());
    		}
    	}
    	
    	return new_photoTotalList;
    }
    
    /**
     * Same subtraction as the water gate method, with PumpInspectRecord as the table. If the table
     * has no rows, the bound list is empty and every album photo is returned.
     */
    public LinkedList<String> getHSPumpPhotoTotalListWithFilter(){
    	LinkedList<String> photoTotalList = new LinkedList<String>(); photoTotalList.clear();
    	// When getAlbumDir returns null the photo list stays empty, so the result is empty
    	// whatever the table holds; the table is still read below.
    	if ( getAlbumDir() != null){  
    		addPhotoRecursive(getAlbumDir(), photoTotalList);
        }else{
        	Log.i(TAG, "無權限讀取: External storage is not mounted READ/WRITE.");
        }    	
    	
    	LinkedList<String> photoBindList = new LinkedList<String>(); photoBindList.clear();
    	PumpInspectRecord record = new PumpInspectRecord(activity,false);
		Cursor cur = record.getData(" id desc");
		cur.moveToFirst();	
		for (int i=0; i<cur.getCount(); i++){
			String [] ColomeNames = cur.getColumnNames();
			for (int j = 0; j < ColomeNames.length; j++) {
				if( ColomeNames[j].equals("photoUrl") ){
					String records = cur.getString(j);
					try {
						JSONArray jsonArray = new JSONArray(records);
						for(int k=0; k<jsonArray.length(); k++){
							photoBindList.add(jsonArray.get(k).toString());
						}						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}    			    			
			cur.moveToNext();
		}    		
		 
		cur.close(); cur = null;
		record.close(); record = null;		
    	    	
    	LinkedList<String> new_photoTotalList = new LinkedList<String>(); new_photoTotalList.clear();
    	boolean foundmatch = false;    	
    	for(int m=0; m<photoTotalList.size(); m++){
    		Log.i(TAG, "比對m="+m+","+photoTotalList.get(m).toString());
    		foundmatch = false; //如果沒有比對到
    		for(int n=0; n<photoBindList.size(); n++){
    			Log.i(TAG, "      n="+n+","+photoBindList.get(n).toString());
    			if(photoTotalList.get(m).toString().equals(photoBindList.get(n).toString())){
    				Log.i(TAG, "      有");
    				foundmatch = true;    				
    				break;
    			}
    		}
    		if (!foundmatch){
    			new_photoTotalList.add(photoTotalList.get(m).toString());
    		}
    	}
    	
    	return new_photoTotalList;
    }
    
    /**
     * Same subtraction against HSEmbankmentInspectRecord rows. With an empty album the outer
     * comparison loop never runs and the result is empty, although the table is still queried.
     */
    public LinkedList<String> getHSEmbankmentPhotoTotalListWithFilter(){
    	LinkedList<String> photoTotalList = new LinkedList<String>(); photoTotalList.clear();
    	if ( getAlbumDir() != null){  
    		addPhotoRecursive(getAlbumDir(), photoTotalList);
        }else{
        	Log.i(TAG, "無權限讀取: External storage is not mounted READ/WRITE.");
        }    	
    	
    	LinkedList<String> photoBindList = new LinkedList<String>(); photoBindList.clear();
    	HSEmbankmentInspectRecord record = new HSEmbankmentInspectRecord(activity,false);
		Cursor cur = record.getData(" id desc");
		cur.moveToFirst();	
		for (int i=0; i<cur.getCount(); i++){
			String [] ColomeNames = cur.getColumnNames();
			for (int j = 0; j < ColomeNames.length; j++) {
				if( ColomeNames[j].equals("photoUrl") ){
					String records = cur.getString(j);
					try {
						// A photoUrl holding "[]" parses to zero elements and binds nothing.
						JSONArray jsonArray = new JSONArray(records);
						for(int k=0; k<jsonArray.length(); k++){
							photoBindList.add(jsonArray.get(k).toString());
						}						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}    			    			
			cur.moveToNext();
		}    		
		 
		cur.close(); cur = null;
		record.close(); record = null;		
    	    	
    	LinkedList<String> new_photoTotalList = new LinkedList<String>(); new_photoTotalList.clear();
    	boolean foundmatch = false;    	
    	for(int m=0; m<photoTotalList.size(); m++){
    		Log.i(TAG, "比對m="+m+","+photoTotalList.get(m).toString());
    		foundmatch = false; //如果沒有比對到
    		for(int n=0; n<photoBindList.size(); n++){
    			Log.i(TAG, "      n="+n+","+photoBindList.get(n).toString());
    			if(photoTotalList.get(m).toString().equals(photoBindList.get(n).toString())){
    				Log.i(TAG, "      有");
    				foundmatch = true;    				
    				break;
    			}
    		}
    		if (!foundmatch){
    			new_photoTotalList.add(photoTotalList.get(m).toString());
    		}
    	}
    	
    	return new_photoTotalList;
    }
    
    /**
     * Same subtraction against HSFloodfacilitiesInspectRecord rows. Rows are read in getData's
     * order, but the result follows the album walk, so row order never changes the output.
     */
    public LinkedList<String> getHSFloodfacilitiesPhotoTotalListWithFilter(){
    	LinkedList<String> photoTotalList = new LinkedList<String>(); photoTotalList.clear();
    	if ( getAlbumDir() != null){  
    		addPhotoRecursive(getAlbumDir(), photoTotalList);
        }else{
        	Log.i(TAG, "無權限讀取: External storage is not mounted READ/WRITE.");
        }    	
    	
    	LinkedList<String> photoBindList = new LinkedList<String>(); photoBindList.clear();
    	HSFloodfacilitiesInspectRecord record = new HSFloodfacilitiesInspectRecord(activity,false);
		Cursor cur = record.getData(" id desc");
		cur.moveToFirst();	
		for (int i=0; i<cur.getCount(); i++){
			String [] ColomeNames = cur.getColumnNames();
			for (int j = 0; j < ColomeNames.length; j++) {
				if( ColomeNames[j].equals("photoUrl") ){
					String records = cur.getString(j);
					try {
						// A nested array element becomes its JSON text through toString and
						// therefore matches no file path.
						JSONArray jsonArray = new JSONArray(records);
						for(int k=0; k<jsonArray.length(); k++){
							photoBindList.add(jsonArray.get(k).toString());
						}						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}    			    			
			cur.moveToNext();
		}    		
		 
		cur.close(); cur = null;
		record.close(); record = null;		
    	    	
    	LinkedList<String> new_photoTotalList = new LinkedList<String>(); new_photoTotalList.clear();
    	boolean foundmatch = false;    	
    	for(int m=0; m<photoTotalList.size(); m++){
    		Log.i(TAG, "比對m="+m+","+photoTotalList.get(m).toString());
    		foundmatch = false; //如果沒有比對到
    		for(int n=0; n<photoBindList.size(); n++){
    			Log.i(TAG, "      n="+n+","+photoBindList.get(n).toString());
    			if(photoTotalList.get(m).toString().equals(photoBindList.get(n).toString())){
    				Log.i(TAG, "      有");
    				foundmatch = true;    				
    				break;
    			}
    		}
    		if (!foundmatch){
    			new_photoTotalList.add(photoTotalList.get(m).toString());
    		}
    	}
    	
    	return new_photoTotalList;
    }
    
    /**
     * Same subtraction against HSGabionRevetmentInspectRecord rows. Nothing here checks
     * album_name, so on an instance built for another album this filters that album's photos
     * against gabion revetment rows.
     */
    public LinkedList<String> getHSGabionRevetmentPhotoTotalListWithFilter(){
    	LinkedList<String> photoTotalList = new LinkedList<String>(); photoTotalList.clear();
    	if ( getAlbumDir() != null){  
    		addPhotoRecursive(getAlbumDir(), photoTotalList);
        }else{
        	Log.i(TAG, "無權限讀取: External storage is not mounted READ/WRITE.");
        }    	
    	
    	LinkedList<String> photoBindList = new LinkedList<String>(); photoBindList.clear();
    	HSGabionRevetmentInspectRecord record = new HSGabionRevetmentInspectRecord(activity,false);
		Cursor cur = record.getData(" id desc");
		cur.moveToFirst();	
		for (int i=0; i<cur.getCount(); i++){
			String [] ColomeNames = cur.getColumnNames();
			for (int j = 0; j < ColomeNames.length; j++) {
				if( ColomeNames[j].equals("photoUrl") ){
					String records = cur.getString(j);
					try {
						JSONArray jsonArray = new JSONArray(records);
						for(int k=0; k<jsonArray.length(); k++){
							photoBindList.add(jsonArray.get(k).toString());
						}						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}    			    			
			cur.moveToNext();
		}    		
		 
		cur.close(); cur = null;
		record.close(); record = null;		
    	    	
    	LinkedList<String> new_photoTotalList = new LinkedList<String>(); new_photoTotalList.clear();
    	boolean foundmatch = false;    	
    	for(int m=0; m<photoTotalList.size(); m++){
    		Log.i(TAG, "比對m="+m+","+photoTotalList.get(m).toString());
    		foundmatch = false; //如果沒有比對到
    		for(int n=0; n<photoBindList.size(); n++){
    			Log.i(TAG, "      n="+n+","+photoBindList.get(n).toString());
    			if(photoTotalList.get(m).toString().equals(photoBindList.get(n).toString())){
    				Log.i(TAG, "      有");
    				foundmatch = true;    				
    				break;
    			}
    		}
    		if (!foundmatch){
    			new_photoTotalList.add(photoTotalList.get(m).toString());
    		}
    	}
    	
    	return new_photoTotalList;
    }
    
    /**
     * Same subtraction against HSHybridDrainageInspectRecord rows. A path listed by several rows
     * is added to the bound list once per row, which only lengthens the comparisons.
     */
    public LinkedList<String> getHSHybridDrainagePhotoTotalListWithFilter(){
    	LinkedList<String> photoTotalList = new LinkedList<String>(); photoTotalList.clear();
    	if ( getAlbumDir() != null){  
    		addPhotoRecursive(getAlbumDir(), photoTotalList);
        }else{
        	Log.i(TAG, "無權限讀取: External storage is not mounted READ/WRITE.");
        }    	
    	
    	LinkedList<String> photoBindList = new LinkedList<String>(); photoBindList.clear();
    	HSHybridDrainageInspectRecord record = new HSHybridDrainageInspectRecord(activity,false);
		Cursor cur = record.getData(" id desc");
		cur.moveToFirst();	
		for (int i=0; i<cur.getCount(); i++){
			String [] ColomeNames = cur.getColumnNames();
			for (int j = 0; j < ColomeNames.length; j++) {
				if( ColomeNames[j].equals("photoUrl") ){
					String records = cur.getString(j);
					try {
						JSONArray jsonArray = new JSONArray(records);
						for(int k=0; k<jsonArray.length(); k++){
							photoBindList.add(jsonArray.get(k).toString());
						}						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}    			    			
			cur.moveToNext();
		}    		
		 
		cur.close(); cur = null;
		record.close(); record = null;		
    	    	
    	LinkedList<String> new_photoTotalList = new LinkedList<String>(); new_photoTotalList.clear();
    	boolean foundmatch = false;    	
    	for(int m=0; m<photoTotalList.size(); m++){
    		Log.i(TAG, "比對m="+m+","+photoTotalList.get(m).toString());
    		foundmatch = false; //如果沒有比對到
    		for(int n=0; n<photoBindList.size(); n++){
    			Log.i(TAG, "      n="+n+","+photoBindList.get(n).toString());
    			if(photoTotalList.get(m).toString().equals(photoBindList.get(n).toString())){
    				Log.i(TAG, "      有");
    				foundmatch = true;    				
    				break;
    			}
    		}
    		if (!foundmatch){
    			new_photoTotalList.add(photoTotalList.get(m).toString());
    		}
    	}
    	
    	return new_photoTotalList;
    }
    
    /**
     * Same subtraction against HSSplashWallInspectRecord rows; the bound list holds full JSON
     * entries, not the bare names that getPhotoBindList returns for this album.
     */
    public LinkedList<String> getHSSplashWallPhotoTotalListWithFilter(){
    	LinkedList<String> photoTotalList = new LinkedList<String>(); photoTotalList.clear();
    	if ( getAlbumDir() != null){  
    		addPhotoRecursive(getAlbumDir(), photoTotalList);
        }else{
        	Log.i(TAG, "無權限讀取: External storage is not mounted READ/WRITE.");
        }    	
    	
    	LinkedList<String> photoBindList = new LinkedList<String>(); photoBindList.clear();
    	HSSplashWallInspectRecord record = new HSSplashWallInspectRecord(activity,false);
		Cursor cur = record.getData(" id desc");
		cur.moveToFirst();	
		for (int i=0; i<cur.getCount(); i++){
			String [] ColomeNames = cur.getColumnNames();
			for (int j = 0; j < ColomeNames.length; j++) {
				if( ColomeNames[j].equals("photoUrl") ){
					String records = cur.getString(j);
					try {
						JSONArray jsonArray = new JSONArray(records);
						for(int k=0; k<jsonArray.length(); k++){
							photoBindList.add(jsonArray.get(k).toString());
						}						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}    			    			
			cur.moveToNext();
		}    		
		 
		cur.close(); cur = null;
		record.close(); record = null;		
    	    	
    	LinkedList<String> new_photoTotalList = new LinkedList<String>(); new_photoTotalList.clear();
    	boolean foundmatch = false;    	
    	for(int m=0; m<photoTotalList.size(); m++){
    		Log.i(TAG, "比對m="+m+","+photoTotalList.get(m).toString());
    		foundmatch = false; //如果沒有比對到
    		for(int n=0; n<photoBindList.size(); n++){
    			Log.i(TAG, "      n="+n+","+photoBindList.get(n).toString());
    			if(photoTotalList.get(m).toString().equals(photoBindList.get(n).toString())){
    				Log.i(TAG, "      有");
    				foundmatch = true;    				
    				break;
    			}
    		}
    		if (!foundmatch){
    			new_photoTotalList.add(photoTotalList.get(m).toString());
    		}
    	}
    	
    	return new_photoTotalList;
    }
    
    /**
     * Same subtraction against HSDetentionpondInspectRecord rows. A row whose photoUrl is not a
     * JSON array binds none of its photos, so they stay in the result.
     */
    public LinkedList<String> getHSDetentionpondPhotoTotalListWithFilter(){
    	LinkedList<String> photoTotalList = new LinkedList<String>(); photoTotalList.clear();
    	if ( getAlbumDir() != null){  
    		addPhotoRecursive(getAlbumDir(), photoTotalList);
        }else{
        	Log.i(TAG, "無權限讀取: External storage is not mounted READ/WRITE.");
        }    	
    	
    	LinkedList<String> photoBindList = new LinkedList<String>(); photoBindList.clear();
    	HSDetentionpondInspectRecord record = new HSDetentionpondInspectRecord(activity,false);
		Cursor cur = record.getData(" id desc");
		cur.moveToFirst();	
		for (int i=0; i<cur.getCount(); i++){
			String [] ColomeNames = cur.getColumnNames();
			for (int j = 0; j < ColomeNames.length; j++) {
				if( ColomeNames[j].equals("photoUrl") ){
					String records = cur.getString(j);
					try {
						JSONArray jsonArray = new JSONArray(records);
						for(int k=0; k<jsonArray.length(); k++){
							photoBindList.add(jsonArray.get(k).toString());
						}						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}    			    			
			cur.moveToNext();
		}    		
		 
		cur.close(); cur = null;
		record.close(); record = null;		
    	    	
    	LinkedList<String> new_photoTotalList = new LinkedList<String>(); new_photoTotalList.clear();
    	boolean foundmatch = false;    	
    	for(int m=0; m<photoTotalList.size(); m++){
    		Log.i(TAG, "比對m="+m+","+photoTotalList.get(m).toString());
    		foundmatch = false; //如果沒有比對到
    		for(int n=0; n<photoBindList.size(); n++){
    			Log.i(TAG, "      n="+n+","+photoBindList.get(n).toString());
    			if(photoTotalList.get(m).toString().equals(photoBindList.get(n).toString())){
    				Log.i(TAG, "      有");
    				foundmatch = true;    				
    				break;
    			}
    		}
    		if (!foundmatch){
    			new_photoTotalList.add(photoTotalList.get(m).toString());
    		}
    	}
    	
    	return new_photoTotalList;
    }
    
    
    /**
     * Same subtraction against PPInspectRecord rows; the photo list is built first and the table
     * read second, and neither step depends on the other.
     */
    public LinkedList<String> getPPPhotoTotalListWithFilter(){
    	LinkedList<String> photoTotalList = new LinkedList<String>(); photoTotalList.clear();
    	if ( getAlbumDir() != null){  
    		addPhotoRecursive(getAlbumDir(), photoTotalList);
        }else{
        	Log.i(TAG, "無權限讀取: External storage is not mounted READ/WRITE.");
        }    	
    	
    	LinkedList<String> photoBindList = new LinkedList<String>(); photoBindList.clear();
    	PPInspectRecord record = new PPInspectRecord(activity,false);
		Cursor cur = record.getData(" id desc");
		cur.moveToFirst();	
		for (int i=0; i<cur.getCount(); i++){
			String [] ColomeNames = cur.getColumnNames();
			for (int j = 0; j < ColomeNames.length; j++) {
				if( ColomeNames[j].equals("photoUrl") ){
					String records = cur.getString(j);
					try {
						JSONArray jsonArray = new JSONArray(records);
						for(int k=0; k<jsonArray.length(); k++){
							photoBindList.add(jsonArray.get(k).toString());
						}						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}    			    			
			cur.moveToNext();
		}    		
		 
		cur.close(); cur = null;
		record.close(); record = null;		
    	    	
    	LinkedList<String> new_photoTotalList = new LinkedList<String>(); new_photoTotalList.clear();
    	boolean foundmatch = false;    	
    	for(int m=0; m<photoTotalList.size(); m++){
    		Log.i(TAG, "比對m="+m+","+photoTotalList.get(m).toString());
    		foundmatch = false; //如果沒有比對到
    		for(int n=0; n<photoBindList.size(); n++){
    			Log.i(TAG, "      n="+n+","+photoBindList.get(n).toString());
    			if(photoTotalList.get(m).toString().equals(photoBindList.get(n).toString())){
    				Log.i(TAG, "      有");
    				foundmatch = true;    				
    				break;
    			}
    		}
    		if (!foundmatch){
    			new_photoTotalList.add(photoTotalList.get(m).toString());
    		}
    	}
    	
    	return new_photoTotalList;
    }
    
    /**
     * Same subtraction against RCMInspectRecord rows; the photos it walks include any the
     * constructor just handed to resize_pic_onlyJpg, under whatever path they then have.
     */
    public LinkedList<String> getRCMPhotoTotalListWithFilter(){
    	LinkedList<String> photoTotalList = new LinkedList<String>(); photoTotalList.clear();
    	if ( getAlbumDir() != null){  
    		addPhotoRecursive(getAlbumDir(), photoTotalList);
        }else{
        	Log.i(TAG, "無權限讀取: External storage is not mounted READ/WRITE.");
        }    	
    	
    	LinkedList<String> photoBindList = new LinkedList<String>(); photoBindList.clear();
    	RCMInspectRecord record = new RCMInspectRecord(activity,false);
		Cursor cur = record.getData(" id desc");
		cur.moveToFirst();	
		for (int i=0; i<cur.getCount(); i++){
			String [] ColomeNames = cur.getColumnNames();
			for (int j = 0; j < ColomeNames.length; j++) {
				if( ColomeNames[j].equals("photoUrl") ){
					String records = cur.getString(j);
					try {
						JSONArray jsonArray = new JSONArray(records);
						for(int k=0; k<jsonArray.length(); k++){
							photoBindList.add(jsonArray.get(k).toString());
						}						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}    			    			
			cur.moveToNext();
		}    		
		 
		cur.close(); cur = null;
		record.close(); record = null;		
    	    	
    	LinkedList<String> new_photoTotalList = new LinkedList<String>(); new_photoTotalList.clear();
    	boolean foundmatch = false;    	
    	for(int m=0; m<photoTotalList.size(); m++){
    		Log.i(TAG, "比對m="+m+","+photoTotalList.get(m).toString());
    		foundmatch = false; //如果沒有比對到
    		for(int n=0; n<photoBindList.size(); n++){
    			Log.i(TAG, "      n="+n+","+photoBindList.get(n).toString());
    			if(photoTotalList.get(m).toString().equals(photoBindList.get(n).toString())){
    				Log.i(TAG, "      有");
    				foundmatch = true;    				
    				break;
    			}
    		}
    		if (!foundmatch){
    			new_photoTotalList.add(photoTotalList.get(m).toString());
    		}
    	}
    	
    	return new_photoTotalList;
    }
    
    /**
     * Same subtraction against SanPoDySWCBInspectRecord rows. Paths are compared as produced by
     * getPath, so the stored entries must be built from the same album folder text to match.
     */
    public LinkedList<String> getSanPoDySWCBPhotoTotalListWithFilter(){
    	LinkedList<String> photoTotalList = new LinkedList<String>(); photoTotalList.clear();
    	if ( getAlbumDir() != null){  
    		addPhotoRecursive(getAlbumDir(), photoTotalList);
        }else{
        	Log.i(TAG, "無權限讀取: External storage is not mounted READ/WRITE.");
        }    	
    	
    	LinkedList<String> photoBindList = new LinkedList<String>(); photoBindList.clear();
    	SanPoDySWCBInspectRecord record = new SanPoDySWCBInspectRecord(activity,false);
		Cursor cur = record.getData(" id desc");
		cur.moveToFirst();	
		for (int i=0; i<cur.getCount(); i++){
			String [] ColomeNames = cur.getColumnNames();
			for (int j = 0; j < ColomeNames.length; j++) {
				if( ColomeNames[j].equals("photoUrl") ){
					String records = cur.getString(j);
					try {
						JSONArray jsonArray = new JSONArray(records);
						for(int k=0; k<jsonArray.length(); k++){
							photoBindList.add(jsonArray.get(k).toString());
						}						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}    			    			
			cur.moveToNext();
		}    		
		 
		cur.close(); cur = null;
		record.close(); record = null;		
    	    	
    	LinkedList<String> new_photoTotalList = new LinkedList<String>(); new_photoTotalList.clear();
    	boolean foundmatch = false;    	
    	for(int m=0; m<photoTotalList.size(); m++){
    		Log.i(TAG, "比對m="+m+","+photoTotalList.get(m).toString());
    		foundmatch = false; //如果沒有比對到
    		for(int n=0; n<photoBindList.size(); n++){
    			Log.i(TAG, "      n="+n+","+photoBindList.get(n).toString());
    			if(photoTotalList.get(m).toString().equals(photoBindList.get(n).toString())){
    				Log.i(TAG, "      有");
    				foundmatch = true;    				
    				break;
    			}
    		}
    		if (!foundmatch){
    			new_photoTotalList.add(photoTotalList.get(m).toString());
    		}
    	}
    	
    	return new_photoTotalList;
    }
    
    /**
     * Same subtraction against SanPoDyoutlawInspectRecord rows; one malformed row only loses its
     * own entries, and the other rows still filter.
     */
    public LinkedList<String> getSanPoDyoutlawPhotoTotalListWithFilter(){
    	LinkedList<String> photoTotalList = new LinkedList<String>(); photoTotalList.clear();
    	if ( getAlbumDir() != null){  
    		addPhotoRecursive(getAlbumDir(), photoTotalList);
        }else{
        	Log.i(TAG, "無權限讀取: External storage is not mounted READ/WRITE.");
        }    	
    	
    	LinkedList<String> photoBindList = new LinkedList<String>(); photoBindList.clear();
    	SanPoDyoutlawInspectRecord record = new SanPoDyoutlawInspectRecord(activity,false);
		Cursor cur = record.getData(" id desc");
		cur.moveToFirst();	
		for (int i=0; i<cur.getCount(); i++){
			String [] ColomeNames = cur.getColumnNames();
			for (int j = 0; j < ColomeNames.length; j++) {
				if( ColomeNames[j].equals("photoUrl") ){
					String records = cur.getString(j);
					try {
						JSONArray jsonArray = new JSONArray(records);
						for(int k=0; k<jsonArray.length(); k++){
							photoBindList.add(jsonArray.get(k).toString());
						}						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}    			    			
			cur.moveToNext();
		}    		
		 
		cur.close(); cur = null;
		record.close(); record = null;		
    	    	
    	LinkedList<String> new_photoTotalList = new LinkedList<String>(); new_photoTotalList.clear();
    	boolean foundmatch = false;    	
    	for(int m=0; m<photoTotalList.size(); m++){
    		Log.i(TAG, "比對m="+m+","+photoTotalList.get(m).toString());
    		foundmatch = false; //如果沒有比對到
    		for(int n=0; n<photoBindList.size(); n++){
    			Log.i(TAG, "      n="+n+","+photoBindList.get(n).toString());
    			if(photoTotalList.get(m).toString().equals(photoBindList.get(n).toString())){
    				Log.i(TAG, "      有");
    				foundmatch = true;    				
    				break;
    			}
    		}
    		if (!foundmatch){
    			new_photoTotalList.add(photoTotalList.get(m).toString());
    		}
    	}
    	
    	return new_photoTotalList;
    }
    
    /**
     * Same subtraction against SanPoDyMDInspectRecord rows; photos in subfolders of the album are
     * walked and filtered like top-level ones.
     */
    public LinkedList<String> getSanPoDyMDPhotoTotalListWithFilter(){
    	LinkedList<String> photoTotalList = new LinkedList<String>(); photoTotalList.clear();
    	if ( getAlbumDir() != null){  
    		addPhotoRecursive(getAlbumDir(), photoTotalList);
        }else{
        	Log.i(TAG, "無權限讀取: External storage is not mounted READ/WRITE.");
        }    	
    	
    	LinkedList<String> photoBindList = new LinkedList<String>(); photoBindList.clear();
    	SanPoDyMDInspectRecord record = new SanPoDyMDInspectRecord(activity,false);
		Cursor cur = record.getData(" id desc");
		cur.moveToFirst();	
		for (int i=0; i<cur.getCount(); i++){
			String [] ColomeNames = cur.getColumnNames();
			for (int j = 0; j < ColomeNames.length; j++) {
				if( ColomeNames[j].equals("photoUrl") ){
					String records = cur.getString(j);
					try {
						JSONArray jsonArray = new JSONArray(records);
						for(int k=0; k<jsonArray.length(); k++){
							photoBindList.add(jsonArray.get(k).toString());
						}						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}    			    			
			cur.moveToNext();
		}    		
		 
		cur.close(); cur = null;
		record.close(); record = null;		
    	    	
    	LinkedList<String> new_photoTotalList = new LinkedList<String>(); new_photoTotalList.clear();
    	boolean foundmatch = false;    	
    	for(int m=0; m<photoTotalList.size(); m++){
    		Log.i(TAG, "比對m="+m+","+photoTotalList.get(m).toString());
    		foundmatch = false; //如果沒有比對到
    		for(int n=0; n<photoBindList.size(); n++){
    			Log.i(TAG, "      n="+n+","+photoBindList.get(n).toString());
    			if(photoTotalList.get(m).toString().equals(photoBindList.get(n).toString())){
    				Log.i(TAG, "      有");
    				foundmatch = true;    				
    				break;
    			}
    		}
    		if (!foundmatch){
    			new_photoTotalList.add(photoTotalList.get(m).toString());
    		}
    	}
    	
    	return new_photoTotalList;
    }
    
    /**
     * Same subtraction against SurveyProjRecord rows, the table that getPhotoBindList reads when
     * album_name equals the album_name resource string.
     */
    public LinkedList<String> getPhotoTotalListWithFilter(){
    	LinkedList<String> photoTotalList = new LinkedList<String>(); photoTotalList.clear();
    	if ( getAlbumDir() != null ){  
    		addPhotoRecursive(getAlbumDir(), photoTotalList);
        }else{
            Log.i(TAG, "無權限讀取: External storage is not mounted READ/WRITE.");
        }
    	
    	LinkedList<String> photoBindList = new LinkedList<String>(); photoBindList.clear();
    	SurveyProjRecord record = new SurveyProjRecord(activity,false);
		Cursor cur = record.getData(" id desc");
		cur.moveToFirst();	
		for (int i=0; i<cur.getCount(); i++){
			String [] ColomeNames = cur.getColumnNames();
			for (int j = 0; j < ColomeNames.length; j++) {
				if( ColomeNames[j].equals("photoUrl") ){
					//***若要查某一個欄位的其中一個值的語法**** begin
					String records = cur.getString(j);
					try {
						JSONArray jsonArray = new JSONArray(records);
						for(int k=0; k<jsonArray.length(); k++){
							photoBindList.add(jsonArray.get(k).toString());
						}						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					//***若要查某一個欄位的其中一個值的語法**** end
				}
			}    			    			
			cur.moveToNext();
		}    		
		cur.close(); cur = null;
		record.close(); record = null;
    	
    	LinkedList<String> new_photoTotalList = new LinkedList<String>(); new_photoTotalList.clear();
    	boolean foundmatch = false;    	
    	for(int m=0; m<photoTotalList.size(); m++){
    		Log.i(TAG, "比對m="+m+","+photoTotalList.get(m).toString());
    		foundmatch = false; //如果沒有比對到
    		for(int n=0; n<photoBindList.size(); n++){
    			Log.i(TAG, "      n="+n+","+photoBindList.get(n).toString());
    			if(photoTotalList.get(m).toString().equals(photoBindList.get(n).toString())){
    				Log.i(TAG, "      有");
    				foundmatch = true;    				
    				break;
    			}
    		}
    		if (!foundmatch){
    			new_photoTotalList.add(photoTotalList.get(m).toString());
    		}
    	}    	
    	
    	return new_photoTotalList;
    }
    
    /**
     * Depth-first walk that appends every photo path under root. Names are sorted ascending and
     * then visited from last to first, so the order is descending: "P10.jpg" sorts before
     * "P2.jpg", so P2 is listed first, and a folder's contents are inserted where its name falls.
     * A root that is not a folder adds nothing.
     */
    private void addPhotoRecursive(File root, LinkedList<String> photoTotalList) {
        if (root.isDirectory()) {
            String[] chilren = root.list();           
            Arrays.sort(chilren);
            // Counting down from the end of the sorted array is what gives the descending order.
            for (int i= chilren.length-1; i>=0; i--){
                File f = new File(root, chilren[i]);
                // Recursing here puts the subfolder's photos before any names that sort lower in
                // this folder.
                if (f.isDirectory()) {
                	Log.i("addPhotoRecursive","Recursive Call"+f.getPath());
                    addPhotoRecursive(f, photoTotalList);
                }
                else if (isPhoto(f.getPath())) {
                    Log.i(TAG, "getPath="+f.getPath());
                    Log.i(TAG, "getName="+f.getName());
                    // The stored path is root's path joined with the name, so its form follows the
                    // form of the album folder.
                    photoTotalList.add(f.getPath());
                }
            }
        }
    }
    
    /**
     * Tests the extension after lower-casing, so "IMG.JPG" and "a.Png" count as photos while
     * ".jpeg" and ".webp" do not.
     */
    public boolean isPhoto(String file_path) {
    	
    	if((file_path.toLowerCase().endsWith(".jpg"))||(file_path.toLowerCase().endsWith(".png")) )
    		return true;
    	else
    		return false;
    }
    
    /**
     * Turns a photoUrl value into the last path segment of each entry. When the value is a JSON
     * array each element is split on "/"; any other text goes to the fallback below and yields one
     * name.
     */
    private static LinkedList<String> getBareNames(String url) {
    	LinkedList<String> names = new LinkedList<String>();
    	try {
    		JSONArray jsonArray = new JSONArray(url);
    		for (int k = 0; k < jsonArray.length(); k++) {
    			String path = jsonArray.get(k).toString();
    			// split drops trailing empty strings, so an entry ending in a slash, such as
    			// "x/y/", yields "y" rather than an empty name.
    			names.add(path.split("/")[path.split("/").length-1]);
    		}
    	} catch (JSONException e) {
    		// Any parse failure, including an array with broken brackets, lands here and the raw
    		// column text is split as one path.
    		names.add(url.split("/")[url.split("/").length-1]);
    	}
    	return names;
    }
    
    /**
     * Skips null, and logs rather than rethrows an IOException, so it can run in a finally block
     * without hiding the error that led there.
     */
    private static void closeQuietly(Closeable c) {
    	if (c != null) {
    		try {
    			c.close();
    		} catch (IOException e) {
    			Log.e(TAG, e.toString());
    		}
    	}
    }
    
    /**
     * Copies src into dst, creating or truncating dst. Errors are only logged and the method
     * returns normally, so callers cannot tell a failed copy from a good one.
     */
    public static void copy(File src, File dst) {
		FileInputStream inStream = null;
		FileOutputStream outStream = null;
		try {
			inStream = new FileInputStream(src);
			outStream = new FileOutputStream(dst);
			FileChannel inChannel = inStream.getChannel();
			FileChannel outChannel = outStream.getChannel();
			// The source size is read once when the transfer starts; bytes appended to src after
			// that are not copied.
			inChannel.transferTo(0, inChannel.size(), outChannel);
			// Streams are closed here on success, and closing them again in finally has no further
			// effect.
			inStream.close();
			outStream.close();
		} catch (IOException e) {
			Log.e(TAG, e.toString());
		} finally {
			// Each stream is closed separately, so a src that failed to open, leaving both null,
			// is simply skipped.
			closeQuietly(inStream);
			closeQuietly(outStream);
		}
	}
    
	/**
	 * Copies the content behind a Uri into dst by opening it read-only through the activity's
	 * ContentResolver, so it works for content Uris that have no file path. Errors, including a
	 * Uri that cannot be opened, are logged and swallowed.
	 */
	public static void copy(Activity activity, Uri src, File dst) {
		ParcelFileDescriptor pfd = null;
		try {
	
			// The three-argument form takes a cancellation signal, passed as null so the open
			// cannot be cancelled.
			pfd = activity.getContentResolver().openFileDescriptor(src, "r", null);
			FileInputStream inStream = new FileInputStream(pfd.getFileDescriptor());
			FileOutputStream outStream = new FileOutputStream(dst);
			FileChannel inChannel = inStream.getChannel();
			FileChannel outChannel = outStream.getChannel();
			// As in the file copy, the size comes from the input channel at the start and the
			// transfer starts at position zero.
			inChannel.transferTo(0, inChannel.size(), outChannel);
			inStream.close();
			outStream.close();
		} catch (IOException e) {
			Log.e(TAG, e.toString());
		} finally {
			// Only the descriptor is released in finally; the streams are closed inside the try on
			// success.
			closeQuietly(pfd);
		}
	}
}
