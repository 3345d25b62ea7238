/*
 * Shows one police CCTV snapshot inside the parent activity group. init reads the id, key,
 * activityName and district extras. It uses the key itself as the image URL, builds the favourite
 * entry, and points the back navigation at the police camera list. Every onStart runs
 * LoadingDataAsyncTask, which shows a progress dialog and downloads the image on a background
 * thread through downloadImage and getHttpConnection. On the UI thread it then sets the bitmap and
 * wires the favourite checkbox to add or remove the entry. init must run before onStart, because
 * JsonUrl, imgview and ivCCTVHotSpot are only set there.
 */
package tw.gov.melvaren.pro.activity.cctv;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.data.BundleModal;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.template.OneBackButtonTemplate;

/**
 * 警察局
 */
public class CCTVPoliceShowImgActivity extends OneBackButtonTemplate {
    private static final String TAG = CCTVPoliceShowImgActivity.class.getSimpleName();

    private ImageView imgview;

    private String sourceFullClassName = "";
    private String JsonUrl = "";
    private String id = ""; // 帶入參數id
    private String key = ""; // 帶入參數key
    private String activityName = ""; // 帶入參數activityName
    private String district = "";		// 帶入參數district

    private LinearLayout layoutwv;
    private List<String> cctvImgList = new ArrayList<String>();

    private String theStringResponse = "";
    private ArrayList<PoliceCamera> camList = new ArrayList<PoliceCamera>();


    // 單一CCTV我的最愛
    private CCTVHotSpot ivCCTVHotSpot = null; // CCTVHotSpot

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be in place before init, because init looks up layoutwv and imgview by
        // id.
        setAbstractContentView(R.layout.policecctv);
        init();

        // The refresh button stays hidden, so the image only reloads when the screen starts again.
        getRefreshButton().setVisibility(View.INVISIBLE);

    }



    /**
     * 初始化
     */
    public void init(){
        // Bundle.getString returns null for a missing extra, so a bundle without one of these keys
        // turns the "" default into null.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getString("id");
            key = bundle.getString("key");
            activityName = bundle.getString("activityName");
            district = bundle.getString("district");
        }

        // The favourite entry is built from the display name and district, so two cameras with the
        // same name and district count as the same favourite; its key keeps the camera's snapshot URL.
        ivCCTVHotSpot = new CCTVHotSpot(activityName, "警察局", district, "", key);

        layoutwv = (LinearLayout)findViewById(R.id.layoutwv);

        Log.i(TAG, "init()");

        // Records this screen as the current one under "which_now_activity".
        SharedPreferencesModal.saveSharedPreferences(this, "which_now_activity",
                getResources().getString(R.string.CCTVPoliceShowImgActivity));


        try{

            layoutwv.setVisibility(View.VISIBLE);

            imgview = (ImageView) findViewById(R.id.imgview);

            sourceFullClassName = getResources().getString(R.string.CCTVPoliceActivity);
            // The key passed in is the full snapshot URL, so it is downloaded as is.
            JsonUrl = key;
            Log.i(TAG, "JsonUrl="+JsonUrl);

            setTitle(activityName);
            Hashtable<String, String> htData = new Hashtable<String, String>();
            htData.put("activityName", getResources().getString(R.string.CCTVPoliceActivityName));
            // The back button and the back activity both lead to the police camera list with the
            // same activityName extra.
            setListener(getBackBtn(), sourceFullClassName, BundleModal
                    .CreateBundle(htData));
            this.setBackActivity(sourceFullClassName, BundleModal.CreateBundle(htData), true);

        }catch(Exception ex)
        {
            // A failure here is only logged; JsonUrl may then still be "", and the later download
            // returns null.
            Log.e(TAG,ex.toString());
        }
    }



    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the snapshot is fetched again each time the screen becomes
        // visible.
        showSelectData();
    }

    /**
     * 頁面資料顯示(非同步Start)
     */
    private void showSelectData() {
        new LoadingDataAsyncTask().execute(JsonUrl);
    }

    /**
     * Returns the decoded bitmap, or null when the URL is malformed or opening the connection
     * throws an IOException. inSampleSize 1 decodes at full resolution with no downsampling.
     */
    public static Bitmap downloadImage(String URL) {
        Bitmap bitmap = null;
        InputStream in = null;
        BitmapFactory.Options bmOptions;
        bmOptions = new BitmapFactory.Options();
        bmOptions.inSampleSize = 1;
        try {
            in = getHttpConnection(URL);
            bitmap = BitmapFactory.decodeStream(in, null, bmOptions);
        } catch (IOException e1) {
            e1.printStackTrace();
            System.out.println("downloadImage" + e1.toString());
        } finally {
            // 連線失敗時沒有串流可關閉
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Returns the response stream only for HTTP 200; in every other case it returns null after
     * disconnecting any connection it opened. new URL and openConnection sit outside the try, so
     * their IOExceptions reach the caller. A non-HTTP connection fails the cast, is logged, and
     * leaves httpConnection null, so nothing is disconnected.
     */
    public static InputStream getHttpConnection(String urlString) throws IOException {
        InputStream stream = null;
        URL url = new URL(urlString);
        URLConnection connection = url.openConnection();
        HttpURLConnection httpConnection = null;

        try {
            httpConnection = (HttpURLConnection) connection;
            httpConnection.setRequestMethod("GET");
            httpConnection.connect();

            // For example, a 404 leaves stream null, and the connection is then closed below.
            if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                stream = httpConnection.getInputStream();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("downloadImage" + ex.toString());
        }
        if (stream == null && httpConnection != null) {
            httpConnection.disconnect();
        }
        return stream;
    }



    /**
     * 分離非同步執行
     *
     */
    class LoadingDataAsyncTask extends AsyncTask<String, Bitmap, Bitmap>{
        ProgressDialog progressDialog = null;
        @Override
        protected void onPreExecute() {
            // 資料蒐集前啟動進度條Dialog
            progressDialog = ProgressDialog.show(getParent(), "",
                    getResources().getString(R.string.dialog_loading), true, true);
        }

        /**
         * Reads the JsonUrl field instead of the argument; showSelectData passes that same field,
         * so both hold the same value.
         */
        @Override
        protected Bitmap doInBackground(String... JsonUrls) {
            // 資料蒐集
            return downloadImage(JsonUrl);
        }

        @Override
        protected void onPostExecute(Bitmap bm) {
            // 資料蒐集完畢後關閉進度條Dialog
            progressDialog.dismiss();

            // A null bitmap from a failed download leaves the ImageView empty.
            imgview.setImageBitmap(bm);

            /**
             * 我的最愛
             */
            final CheckBox cb = (CheckBox) findViewById(R.id.ivAddToHotSpotCBX);
            cb.setVisibility(View.VISIBLE);
            // The checkbox starts out showing whether this camera is already stored as a
            // favourite.
            if (CCTVHotSpot.isInHotSpotList(CCTVPoliceShowImgActivity.this, ivCCTVHotSpot)) {
                cb.setChecked(true);
            } else {
                cb.setChecked(false);
            }

            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (isChecked) {
                        CCTVHotSpot.addIntoCCTVList(CCTVPoliceShowImgActivity.this, ivCCTVHotSpot);
                    } else {
                        CCTVHotSpot.removeFromCCTVList(CCTVPoliceShowImgActivity.this, ivCCTVHotSpot);
                    }
                }
            });

        }
    }
}
