/*
 * Removes orphaned photo files from the album directory on a background thread. FilePhotoProcess
 * supplies both the names of photos still bound to records and the album directory. The task walks
 * that directory and its subfolders and deletes each photo whose file name is not in the bound
 * list. Afterwards it always asks the callback to refresh.
 */
package tw.gov.melvaren.pro.activity.survey.asyn;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.util.LinkedList;

import tw.gov.melvaren.pro.activity.survey.SurveyRecordInterface;
import tw.gov.melvaren.pro.template.survey.SurveyPhotoShotTemplate;
import tw.gov.melvaren.pro.util.FilePhotoProcess;

/**
 * 照片清理
 * <p/>
 * 1.取得已綁定的照片檔名
 * 2.走訪圖片目錄(含子資料夾)
 * 3.取出圖片清單, 與已綁定的檔名相比, 不存在就刪除
 *
 */
public class PhotoProcessAsyncTask extends AsyncTask<Object, Integer, String> {

    private static final String TAG = "PhotoProcessAsyncTask";
    //	loading
    ProgressDialog progressDialog = null;
    //	activity
    private Activity activity = null;
    //	interface
    private SurveyRecordInterface callback = null;
    //	目錄名稱
    private String strCaptureFileDirectory = SurveyPhotoShotTemplate.strCaptureFileDirectory;
    //  檔案清單
    private LinkedList<String> photoList = new LinkedList<String>();
    FilePhotoProcess filePhotoProcess = null;

    /**
     * originAlbumName and albumName are passed only to FilePhotoProcess, which supplies the album
     * directory and the bound photo names.
     */
    public PhotoProcessAsyncTask(Activity activity, SurveyRecordInterface callback, String originAlbumName, String albumName) {
        this.activity = activity;
        this.callback = callback;
        this.filePhotoProcess = new FilePhotoProcess(activity, originAlbumName, albumName);
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(Object... params) {

        // The list must be filled before the walk, because isPhotoExist reads it for every file.
        photoList = filePhotoProcess.getPhotoBindList();
        processPhotoFiles();

        // The result is always "yes", so onPostExecute always triggers the refresh.
        return "yes";
    }

    private void processPhotoFiles() {
        for (String name : photoList) {
            Log.e(TAG, "name=" + name);
        }
        DeleteRecursive(filePhotoProcess.getAlbumDir());
    }


    /**
     * 刪除目錄(含子資料夾)內不在清單中的照片
     */
    void DeleteRecursive(File fileOrDirectory) {

        Log.e(TAG, "DELETEPREVIOUS TOP" + fileOrDirectory.getPath());
        // A path that is not a directory is left alone, and directories themselves are never
        // deleted; only files inside them can be removed.
        if (fileOrDirectory.isDirectory()) {
            for (String child : fileOrDirectory.list()) {
                File childFile = new File(fileOrDirectory, child);
                if (childFile.isDirectory()) {
                    Log.e("DeleteRecursive", "Recursive Call" + childFile.getPath());
                    DeleteRecursive(childFile);
                } else {
                    // Files that isPhoto rejects are kept whether or not they are bound.
                    if (filePhotoProcess.isPhoto(childFile.getPath())) {
                        // Only the bare name is compared, so a bound name such as "a.jpg" protects
                        // a file named "a.jpg" in any subfolder.
                        final String fileName = childFile.getName();
                        if (isPhotoExist(fileName)) {
                            Log.e(TAG, fileName + "存在");
                        } else {
                            Log.e(TAG, fileName + "不存在");
                            // A failed delete is only logged, and the walk goes on to the next
                            // child.
                            if (!childFile.delete()) {
                                Log.e(TAG, "DELETE fail");
                            } else {
                                Log.e(TAG, "DELETE successful");
                            }
                        }
                    }
                }
            }
        }
    }

    //	檢查檔名是否存在
    private boolean isPhotoExist(String filename) {
        boolean result = false;
        // Scans the whole list: with ["a.jpg","b.jpg"], "b.jpg" gives true and "c.jpg" gives
        // false; an empty list gives false for every file, so every photo is deleted.
        for (int i = 0; i < photoList.size(); i++) {
            if (photoList.get(i).equals(filename)) {
                result = true;
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        if (result.equals("yes")) {
            callback.callRefresh();
        }
    }

}
