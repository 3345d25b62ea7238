/*
 * Shows one weather-track image set loaded for a recent time window and lets the user share a
 * snapshot of it. onCreate sets the layout and back target, builds the popup menu from database
 * rows of type "cwb", hides the spinner row and starts the first load; the refresh button repeats
 * that load. Each load reads image settings looked up by the screen title, then a background task
 * fills the static ImageView_matrix state (view, bitmap list, counter, mode), which showImgData
 * renders on the UI thread. Sharing copies the view's drawing cache into a JPEG under the public
 * Pictures folder and offers it through a chooser.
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
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.adapter.MenuButtonCustomAdapter;
import tw.gov.melvaren.pro.data.BundleModal;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.data.imges.CwbImage;
import tw.gov.melvaren.pro.data.sqldata.MenuButton;
import tw.gov.melvaren.pro.template.OneMenuOneSpinnerTemplate;
import tw.gov.melvaren.pro.util.ImageView_matrix;

public class TrackMapActivity extends OneMenuOneSpinnerTemplate {
    private final static String TAG = "TrackMapActivity";
    /**
     * Only used while the menu is built; initMenuButton opens it and closes it again after reading
     * the rows.
     */
    private MenuButton menubutton;

    private String activityName = "";
    private String sourceFullClassName = "";
    private String targetFullClassName = "";
    private String tag = "";


    /**
     * Image settings are refilled by setUrlAndTag on every load and read by getImgData on the
     * background thread.
     */
    private String imgName = "";
    private String url = "";
    private String strFormat = "";
    private String replaceTag = "";
    /**
     * Picks how far back the time window starts; it is parsed from a settings string, so a
     * non-numeric value throws and that load never starts.
     */
    private int frequency = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMenuTitle(getResources().getString(R.string.TrackMapActivityName));
        // The content view has to be set before init looks up R.id.imgview, and initSpinner runs
        // last because it starts the first download.
        setAbstractContentView(R.layout.image);
        init();
        initMenuButton();
        initRefreshButton();
        initSpinner();
    }

    private void initMenuButton() {
        //new  Menubutton為為取得資料庫資料
        menubutton = new MenuButton(TrackMapActivity.this, false);
        //取得list from database
        Cursor menuButtonList = menubutton.getMenuButtonList_by_type("cwb");
        // Four parallel arrays sized to the row count: index i holds columns 0 to 3 of row i, and
        // the loop advances the cursor once per row, so no rows leave all four arrays empty.
        String[] id = new String[menuButtonList.getCount()];
        String[] classname = new String[menuButtonList.getCount()];
        String[] type = new String[menuButtonList.getCount()];
        String[] name = new String[menuButtonList.getCount()];
        menuButtonList.moveToFirst();
        for (int i = 0; i < menuButtonList.getCount(); i++) {
            id[i] = menuButtonList.getString(0);
            classname[i] = menuButtonList.getString(1);
            type[i] = menuButtonList.getString(2);
            name[i] = menuButtonList.getString(3);
            menuButtonList.moveToNext();
        }
        // The cursor is closed only after every value has been copied into the arrays, and before
        // its helper is closed.
        menuButtonList.close();
        menubutton.close();
        //將資料庫傳回的list_name放進去menu class裡面設定成選項
        MenuButtonCustomAdapter menu = new MenuButtonCustomAdapter(TrackMapActivity.this,
                id, classname, type, name, getMenuTitle().getText().toString());
        //將list放進menu button中
        setMenuButton(menu,
                (int) getResources().getDimension(R.dimen.pop_x),
                (int) getResources().getDimension(R.dimen.pop_y_cwb));
    }


    private void initRefreshButton() {
        getRefreshButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSelectData();
            }
        });

        // The share button is hidden by default in the template's layout unless a screen turns it
        // on, as this one does.
        getShareButton().setVisibility(View.VISIBLE);
        getShareButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sharepicture();
            }
        });
    }

    private void initSpinner() {
        // With the spinner row hidden there is nothing to choose, so the first load starts at
        // once.
        getSpinnerRow().setVisibility(View.GONE);
        showSelectData();
    }

    public void init() {
        //將此activity的activity name記錄SharePreferenecs中
        SharedPreferencesModal.saveSharedPreferences(
                this,
                "which_now_activity",
                getResources().getString(R.string.TrackMapActivity));
        // Static reference shared with ImageView_matrix: showImgData draws into this view and
        // sharepicture reads its drawing cache.
        ImageView_matrix.iv = (ImageView) findViewById(R.id.imgview);

        //來源activity =Start
        sourceFullClassName = getResources().getString(R.string.StartActivity);
        //取得傳遞參數
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            activityName = extras.getString("activityName");
        }
        //按了back button或三角形後的行為變數設定
        Hashtable<String, String> ht_bundle = new Hashtable<>();
        // Back navigation goes to the start activity with activityName set to "Start~".
        ht_bundle.put("activityName", "Start~");
        setBackActivity(sourceFullClassName, BundleModal.CreateBundle(ht_bundle));
    }


    private void setUrlAndTag() {
        tag = getResources().getString(R.string.TrackMapActivityName);
        // The localized screen name is used both as the title and as the lookup key for the image
        // settings. A key missing from the result gives null for that field, and a null frequency
        // makes parseInt throw.
        Hashtable<String, String> ht = CwbImage.getImgeInfo(this, tag);
        //取得資料後其中的key、value設定屬性
        url = ht.get("url");
        strFormat = ht.get("strFormat");
        replaceTag = ht.get("replaceTag");
        frequency = Integer.parseInt(ht.get("frequency"));
        imgName = ht.get("imgName");
        //set title
        setTitle(imgName);
    }

    /**
     * 下載資料
     */
    private void showSelectData() {
        // Any failure while reading settings or starting the task is only logged, with no dialog
        // or retry.
        try {

            //取得相關tag
            setUrlAndTag();
            LoadingDataAsyncTask task = new LoadingDataAsyncTask();
            // The url becomes param[0] in doInBackground.
            task.execute(url);
        } catch (Exception e) {
            Log.v(TAG, e.toString());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    /**
     * Runs on the background thread. The window ends one minute after now. In Single mode it
     * starts 30 minutes back when frequency is 30 or less and one hour back above that. For
     * example, at 10:00 with frequency 60 the window is 09:00 to 10:01.
     */
    private void getImgData(String url) {
        try {

            // The mode must be set before the window is computed, because the mode picks the
            // look-back below.
            ImageView_matrix.isRun = false;
            ImageView_matrix.type = "Single";

            Calendar sTime = Calendar.getInstance();//開始時間
            // The clone makes the end time a separate copy, so moving sTime back later leaves
            // eTime unchanged.
            Calendar eTime = (Calendar) sTime.clone();
            eTime.add(Calendar.MINUTE, 1);//結束時間


            if (ImageView_matrix.type.equals("Single")) {
                if (frequency <= 10)
                    sTime.add(Calendar.MINUTE, -30);//減少回溯時間
                else if (frequency <= 30)
                    sTime.add(Calendar.MINUTE, -30);//減少回溯時間
                else
                    sTime.add(Calendar.HOUR_OF_DAY, -1);//減少回溯時間

            } else if (ImageView_matrix.type.equals("Multi")) {
                if (frequency <= 10)
                    sTime.add(Calendar.MINUTE, -60);//減少回溯時間
                else if (frequency <= 30)
                    sTime.add(Calendar.MINUTE, -180);//減少回溯時間
                else
                    sTime.add(Calendar.HOUR_OF_DAY, -6);//減少回溯時間
            }
            // Old bitmaps are released before the new list replaces them, and the counter restarts
            // at the first bitmap. An exception here is only logged, and onPostExecute still calls
            // showImgData.
            ImageView_matrix.bitmap_recycle();
            ImageView_matrix.bmList = CwbImage.getBitmapList(
                    url, strFormat, replaceTag, sTime, eTime, frequency);
            ImageView_matrix.bmCount = 0;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Saves the image view's current content as yyyyMMdd_HHmmss_rainfall.jpg under
     * Pictures/TainanWater. Two shares within the same second produce the same name, so the
     * earlier file is deleted before the new one is written.
     */
    private void sharepicture() {
        String path = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES)
                + "/TainanWater";


        try {
            ImageView_matrix.iv.buildDrawingCache();
            Bitmap bmap = ImageView_matrix.iv.getDrawingCache();

            // A copy with the same size and config is drawn from the cache, so the written JPEG
            // matches what the view shows.
            Bitmap bitmap = Bitmap.createBitmap(
                    bmap.getWidth(),
                    bmap.getHeight(),
                    bmap.getConfig());
            Canvas canvas = new Canvas(bitmap);
            canvas.save();
            canvas.drawBitmap(bmap, 0, 0, null);
            SimpleDateFormat dateFmt = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String timeUnique = dateFmt.format(new Date());
            String imgName = timeUnique + "_rainfall.jpg";
            File imageFile = null;
            try {
                // 判斷檔案目錄是否存在
                File folder = new File(path);
                // The mkdirs result is not checked; if the folder cannot be made, the create or
                // open below throws and is handled by the catches.
                if (!folder.exists()) {
                    folder.mkdirs();
                }

                imageFile = new File(path, imgName);

                // 如果圖檔已經存在，將圖檔刪除
                if (imageFile.exists()) {
                    imageFile.delete();
                }
                imageFile.createNewFile();

                // The finally closes the stream even when compress or flush fails, and that
                // IOException then reaches the catch below.
                OutputStream fos = new FileOutputStream(imageFile);
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }
            } catch (FileNotFoundException e) {
                Log.d("ImageCapture", "FileNotFoundException");
                Log.d("ImageCapture", e.getMessage());
                Toast.makeText(this, "圖片儲存失敗", Toast.LENGTH_SHORT).show();
                return;
            } catch (IOException e) {
                Log.d("ImageCapture", "IOException");
                Log.d("ImageCapture", e.getMessage());
                Toast.makeText(this, "圖片儲存失敗", Toast.LENGTH_SHORT).show();
                return;
            }

            // Runs only after the image was saved.
            openShareImageDialog(imageFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void openShareImageDialog(File imageFile) {
        // When the file does not exist, nothing is shared.
        if (imageFile.exists()) {
            // The app's FileProvider hands the chooser a content Uri instead of a file path (the
            // media store refuses a file path from apps of this target).
            Uri uri = FileProvider.getUriForFile(this, "tw.gov.melvaren.pro.fileprovider", imageFile);

            // The chooser receives a JPEG type and the content Uri as its stream extra.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(intent, "Share Image"));
        }
    }


    /**
     * Shows a cancelable loading dialog, fetches the bitmaps off the UI thread, then renders them
     * and dismisses the dialog on the UI thread.
     */
    class LoadingDataAsyncTask extends AsyncTask<String, Integer, Integer> {

        ProgressDialog progressDialog = null;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(
                    TrackMapActivity.this.getParent(),
                    "",
                    getResources().getString(R.string.dialog_loading),
                    true, true);
        }

        @Override
        protected Integer doInBackground(String... param) {
            getImgData(param[0]);
            // The result is ignored by onPostExecute, so null is enough.
            return null;
        }

        @Override
        protected void onPostExecute(Integer myInt) {
            // The window manager is handed over before showImgData, which touches the view and
            // therefore has to run here on the UI thread.
            ImageView_matrix.wm = getWindowManager();
            ImageView_matrix.showImgData();
            progressDialog.dismiss();
        }
    }
}
