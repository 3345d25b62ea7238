/*
 * Builds the pictures directory for a named album. From Android 10 on it uses the app-specific
 * external files area; on earlier versions it uses the shared public pictures folder.
 */
package tw.gov.melvaren.pro.activity.survey;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public final class FroyoAlbumDirFactory extends AlbumStorageDirFactory {
	
	
	
	@Override
	public File getAlbumStorageDir(Context context, String albumName) {
		File storageDir = null;
		// 如果AP版本在android 10以上，無法使用如下方法儲存相片
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {      
            storageDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), albumName);
        } else {        
			storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),albumName);
        }		

		// The directory is only named here, not created, so a caller must create it before writing
		// into it.
		return storageDir;
	}

}
