/*
 * Weather image screen of the cwb menu. onCreate records the screen as the current one, points the
 * shared ImageView_matrix at the layout's image view, fills the pop-up menu with the cwb buttons,
 * and wires the refresh button and the spinner. Every spinner pick or refresh goes through
 * showSelectData, which copies the chosen tag's url, file-name format, replace tag and frequency
 * from CwbImage into fields. LoadingDataAsyncTask then runs getImgData off the UI thread and
 * ImageView_matrix.showImgData back on it. The fields and the static viewer state carry data
 * between these steps, so showSelectData must set them before the task starts.
 */
package tw.gov.melvaren.pro.activity.cwbimg;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.util.Calendar;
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

/**
 * Weather image tab: the spinner lists the rainfall, satellite and radar images of CwbImage by
 * name, with each image's tag as the row id. Picking one fetches its newest frame in the background
 * and shows it in the pinch-zoom viewer.
 */
public class RainFallMainActivity extends OneMenuOneSpinnerTemplate {
    private static final String TAG = RainFallMainActivity.class.getSimpleName();

    /**
     * Receives the long press on the image viewer; null leaves the press unreported.
     */
    public static MyCustomObject fromgpsinfo = null;

    /**
     * IMAGE_TAGS and IMAGE_NAMES are parallel: entry i of each names the same image, and
     * initSpinner pairs them by index, so both must keep the same length and order.
     */
    private static final int[] IMAGE_TAGS = {R.string.RainDay1Tag, R.string.RainDay2Tag, R.string.RainDay3Tag,
            R.string.RainHr12_1Tag, R.string.RainHr12_2Tag, R.string.RainHr6_1Tag, R.string.RainHr6_2Tag,
            R.string.RainHr6_3Tag, R.string.RainHr6_4Tag, R.string.GlobeInfraredCloudTag,
            R.string.EastAsiaInfraredCloudTag, R.string.TaiwanInfraredCloudTag, R.string.TaiwanRadarEchoesTag,
            R.string.NorthernTaiwanRadarEchoesTag, R.string.SouthTaiwanRadarEchoesTag};
    private static final int[] IMAGE_NAMES = {R.string.RainDay1Name, R.string.RainDay2Name, R.string.RainDay3Name,
            R.string.RainHr12_1Name, R.string.RainHr12_2Name, R.string.RainHr6_1Name, R.string.RainHr6_2Name,
            R.string.RainHr6_3Name, R.string.RainHr6_4Name, R.string.GlobeInfraredCloudName,
            R.string.EastAsiaInfraredCloudName, R.string.TaiwanInfraredCloudName, R.string.TaiwanRadarEchoesName,
            R.string.NorthernTaiwanRadarEchoesName, R.string.SouthTaiwanRadarEchoesName};

    /**
     * Tag of the image picked in the spinner; it is the key showSelectData hands to
     * CwbImage.getImgeInfo.
     */
    private String tag = "";
    private String url = "";
    private String strFormat = "";
    private String replaceTag = "";
    /**
     * Minutes between frames of the picked image, parsed from the frequency entry; getImgData uses
     * it to choose the look-back window.
     */
    private int frequency = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMenuTitle(getResources().getString(R.string.RainFallMainActivityName));
        setAbstractContentView(R.layout.image);
        // init comes first so ImageView_matrix.iv already points at this layout's view before any
        // load the spinner starts.
        init();
        initMenuButton();
        initRefreshButton();
        initSpinner();
    }

    private void init() {
        SharedPreferencesModal.saveSharedPreferences(this, "which_now_activity",
                getResources().getString(R.string.RainFallMainActivity));
        // The viewer is static, so the RainFallMainActivity created last decides which view is
        // drawn into.
        ImageView_matrix.iv = (ImageView) findViewById(R.id.imgview);
        Hashtable<String, String> h = new Hashtable<String, String>();
        h.put("activityName", "Start~");
        setBackActivity(getResources().getString(R.string.StartActivity), BundleModal.CreateBundle(h));
    }

    private void initMenuButton() {
        MenuButton menubutton = new MenuButton(this, false);
        // Each cursor row gives id, class name, type and name in columns 0 to 3, copied into four
        // parallel arrays sized by the cursor; an empty result gives empty arrays and an empty
        // menu.
        Cursor c = menubutton.getMenuButtonList_by_type("cwb");
        String[] id = new String[c.getCount()];
        String[] classname = new String[c.getCount()];
        String[] type = new String[c.getCount()];
        String[] name = new String[c.getCount()];
        c.moveToFirst();
        for (int i = 0; i < c.getCount(); i++) {
            id[i] = c.getString(0);
            classname[i] = c.getString(1);
            type[i] = c.getString(2);
            name[i] = c.getString(3);
            c.moveToNext();
        }
        // Cursor and helper are closed before the adapter is built, since the arrays already hold
        // everything the menu needs.
        c.close();
        menubutton.close();
        setMenuButton(new MenuButtonCustomAdapter(this, id, classname, type, name, getMenuTitle().getText().toString()),
                (int) getResources().getDimension(R.dimen.pop_x), (int) getResources().getDimension(R.dimen.pop_y_cwb));
    }

    private void initRefreshButton() {
        getRefreshButton().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Refresh reloads the current tag without touching the spinner.
                showSelectData();
            }
        });
    }

    private void initSpinner() {
        String[] names = new String[IMAGE_TAGS.length];
        String[] tags = new String[IMAGE_TAGS.length];
        for (int i = 0; i < IMAGE_TAGS.length; i++) {
            names[i] = getResources().getString(IMAGE_NAMES[i]);
            tags[i] = getResources().getString(IMAGE_TAGS[i]);
        }
        getOneSpinner().setAdapter(new OneFieldCustomAdapter(this, names, tags));
        // Setting the adapter selects the first row, which makes the first load.
        getOneSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The row id is the image's tag string, not the position, so the name and tag
                // arrays can be reordered together without changing lookups.
                tag = ((OneFieldCustomAdapter) getOneSpinner().getAdapter()).getId(position).toString();
                showSelectData();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void showSelectData() {
        try {
            // A missing key or a non-numeric frequency throws and is only logged; no task starts,
            // and fields set before the failure keep their new values.
            Hashtable<String, String> h = CwbImage.getImgeInfo(this, tag);
            url = h.get("url");
            strFormat = h.get("strFormat");
            replaceTag = h.get("replaceTag");
            frequency = Integer.parseInt(h.get("frequency"));
            setTitle(h.get("imgName"));
            new LoadingDataAsyncTask().execute(url);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Looks back 30 minutes for images made every 30 minutes or more often, else one hour, so that
     * at least one frame falls in the window; the viewer shows the newest one it got.
     */
    private void getImgData(String url) {
        try {
            // The viewer's flags are reset before the old bitmaps are recycled and the new list is
            // put in.
            ImageView_matrix.isRun = false;
            ImageView_matrix.type = "Single";
            // Both times start at now, and eTime moves one minute ahead. At 12:30 with frequency
            // 10 the window runs 12:00 to 12:31; with frequency 60 it runs 11:30 to 12:31.
            Calendar sTime = Calendar.getInstance();
            Calendar eTime = (Calendar) sTime.clone();
            eTime.add(Calendar.MINUTE, 1);
            if (frequency <= 30)
                sTime.add(Calendar.MINUTE, -30);
            else
                sTime.add(Calendar.HOUR_OF_DAY, -1);
            ImageView_matrix.bitmap_recycle();
            ImageView_matrix.bmList = CwbImage.getBitmapList(url, strFormat, replaceTag, sTime, eTime, frequency);
            // The counter restarts at zero for the new list.
            ImageView_matrix.bmCount = 0;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    class LoadingDataAsyncTask extends AsyncTask<String, Integer, Integer> {
        ProgressDialog sd = null;

        @Override
        protected void onPreExecute() {
            // The dialog is shown on the parent activity's window; it is indeterminate and can be
            // cancelled by the user.
            sd = ProgressDialog.show(RainFallMainActivity.this.getParent(), "",
                    getResources().getString(R.string.dialog_loading), true, true);
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Runs off the UI thread; the returned Integer is unused.
            getImgData(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The window manager is handed to the viewer on the UI thread, right before
            // showImgData draws.
            ImageView_matrix.wm = getWindowManager();
            ImageView_matrix.showImgData();
            // The dialog closes even when getImgData failed, because its errors were only logged.
            sd.dismiss();
        }
    }
}
