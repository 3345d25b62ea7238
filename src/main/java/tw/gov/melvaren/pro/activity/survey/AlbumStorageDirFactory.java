/*
 * Abstract strategy that returns the directory where a named photo album is stored.
 */
package tw.gov.melvaren.pro.activity.survey;

import android.content.Context;

import java.io.File;

public abstract class AlbumStorageDirFactory {
   //method 必須被implements
   public abstract File getAlbumStorageDir(Context context, String albumName);

}
