/*
 * Keeps a longitude and latitude for each image name in one SQLite table through SQLiteModal. The
 * constructor opens the connection, lookups by imageName return an open Cursor the caller closes,
 * and getCount closes its own.
 */
package tw.gov.melvaren.pro.data.sqldata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.data.SQLiteModal;

public class ImageLocationRecord extends SQLiteModal {
    private static int VERSION = 3;
    private static String table = "ImageLocationRecord";

    public ImageLocationRecord(Context context, boolean writable) {
        super(context, table, context.getResources().getString(R.string.CreateTableImageLocationRecordSQL), VERSION, writable);
        open();
    }

    public void close() {
        super.close();
    }

    /**
     * Counts rows by selecting only imageName with no filter; the cursor is closed before the
     * count is returned.
     */
    public int getCount() {
        String[] columns = new String[]{"imageName"};
        Cursor c = query(table, columns, null, null, null, null, null);
        int row = c.getCount();
        c.close();
        return row;
    }

    public Cursor getData_by_ImageName(String imageName) {
        String[] columns = new String[]{"imageName", "longitude", "latitude"};
        String selection = "imageName = ?";
        String[] selectionArgs = new String[]{imageName};
        return query(table, columns, selection, selectionArgs, null, null, null);
    }

    /**
     * Puts both coordinates as doubles with no check for an existing imageName, unlike
     * insertMenuButton. The result is the inherited insert's boolean.
     */
    public boolean insertData(String imageName, double longitude, double latitude) {
        ContentValues cv = new ContentValues();
        cv.put("imageName", imageName);
        cv.put("longitude", longitude);
        cv.put("latitude", latitude);

        return insert(table, cv);
    }

    public boolean deleteData(String imageName) {
        String where = "imageName = ?";
        String[] whereArgs = new String[]{imageName};
        return delete(table, where, whereArgs);
    }

    /**
     * Passes an empty where text with an empty argument array rather than null, so no filter is
     * applied here.
     */
    public boolean deleteAllData() {
        String where = "";
        String[] whereArgs = new String[]{};
        return delete(table, where, whereArgs);
    }
}
