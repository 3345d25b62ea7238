/*
 * Shows the images from one pump-station camera. init fills the URL template from a resource, adds
 * a random query number, gives BitmapUtil_cctv the ImageView and builds the favourite entry from
 * the extras. Each onStart runs LoadingDataAsyncTask: getImgData builds ten image URLs and
 * downloads them in the background into the static BitmapUtil_cctv state (isShow, bmList,
 * bmCount). onPostExecute then calls showData to display them and wires the favourite checkbox.
 * That static state is shared, so the screen that last ran init or getImgData decides what it
 * holds.
 */
package tw.gov.melvaren.pro.activity.cctv;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.data.BitmapModal;
import tw.gov.melvaren.pro.data.BundleModal;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.template.OneBackButtonTemplate;
import tw.gov.melvaren.pro.util.BitmapUtil_cctv;

/**
 * 抽水站
 */
public class CCTVPumpStationShowImgActivity extends OneBackButtonTemplate {
    private static final String TAG = CCTVPumpStationShowImgActivity.class.getSimpleName();

    private String sourceFullClassName = "";
    private String JsonUrl = "";
    private String id = ""; // 帶入參數id
    private String key = ""; // 帶入參數key
    private String activityName = ""; // 帶入參數activityName

    private List<String> cctvImgList = new ArrayList<String>();

    // 單一CCTV我的最愛
    private CCTVHotSpot ivCCTVHotSpot = null; // CCTVHotSpot


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, which looks up the cctvimg view.
        setAbstractContentView(R.layout.cctv);
        init();
        initRefreshButton();

        // A refresh listener is set, but the button is hidden, so reloads happen only through
        // onStart.
        getRefreshButton().setVisibility(View.INVISIBLE);
    }
    /**
     * 初始化
     */
    public void init(){
        Log.i(TAG, "init()");

        SharedPreferencesModal.saveSharedPreferences(this, "which_now_activity",
                getResources().getString(R.string.CCTVPumpStationShowImgActivity));

        try {
            // 初始化圖片容器ImageView
            BitmapUtil_cctv.iv = (ImageView) findViewById(R.id.cctvimg);
            sourceFullClassName = getResources().getString(R.string.CCTVPumpStationActivity);
            JsonUrl = getResources().getString(R.string.TainanWstCCTVJson);
            Random r = new Random();

            // nextInt(10001) gives 0 to 10000, so the appended number is 10000 to 20000, for
            // example "?15234". It is chosen once per init, so later onStart reloads reuse the
            // same URL.
            int randomNumber = r.nextInt(10001) + 10000;
            JsonUrl = JsonUrl + "?" + String.valueOf(randomNumber);


            Bundle bundle = this.getIntent().getExtras();
            if (bundle != null) {
                id = bundle.getString("id");
                key = bundle.getString("key");
                activityName = bundle.getString("activityName");
            }

            // The favourite entry is keyed by title, the pump-station label, the camera id and the
            // key.
            ivCCTVHotSpot = new CCTVHotSpot(activityName, "抽水站", id, "", key);

            setTitle(activityName);
            Hashtable<String, String> htData = new Hashtable<String, String>();
            htData.put("activityName", getResources().getString(R.string.CCTVPumpStationActivityName));
            setListener(getBackBtn(), sourceFullClassName, BundleModal
                    .CreateBundle(htData));
            this.setBackActivity(sourceFullClassName, BundleModal.CreateBundle(htData), true);

        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }



    /**
     * 重新整理圖片
     */
    private void initRefreshButton() {
        getRefreshButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectData();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start rebuilds the URL list and downloads every image again.
        showSelectData();
    }

    /**
     * 頁面資料顯示(非同步Start)
     */
    private void showSelectData() {
        new LoadingDataAsyncTask().execute(JsonUrl);
    }




    /**
     * 移除並初始化Bitmap information
     */
    private void getImgData() {
        try{
            // isShow is false while the bitmap list is replaced, and the finally sets it back to
            // true even when building or downloading fails.
            BitmapUtil_cctv.isShow = false;
            cctvImgList.clear();

            for (int i = 1; i < 11; i++) {
                String index = (i < 10) ? "0" + i : i + "";
                // The placeholders "key", "id" and "XX" in the template are filled in, with XX as
                // 01..10. The id is filled in before the key, so an "id" inside the inserted key
                // stays as is. A null key or id throws here, and the catch logs it.
                String imgUrl = JsonUrl.replace("id", id).replace("key", key).replace("XX", index);
                Log.i(TAG, imgUrl);
                cctvImgList.add(imgUrl);
            }
            // The old bitmaps are recycled before the new list replaces them. bmCount is reset to
            // 0 so display starts again at the first image.
            BitmapUtil_cctv.bitmap_recycle();
            BitmapUtil_cctv.bmList = BitmapModal.getMultiBitmapImage(cctvImgList);
            Log.i(TAG, "圖片共有幾張:" + BitmapUtil_cctv.bmList.size());
            BitmapUtil_cctv.bmCount = 0;
        }catch(Exception ex){
            Log.e(TAG, ex.toString());
        }finally{
            BitmapUtil_cctv.isShow = true;
        }

    }



    /**
     * 分離非同步執行
     *
     */
    class LoadingDataAsyncTask extends AsyncTask<String, Integer, Integer>{
        ProgressDialog progressDialog = null;
        @Override
        protected void onPreExecute() {
            // 資料蒐集前啟動進度條Dialog
            progressDialog = ProgressDialog.show(getParent(), "",
                    getResources().getString(R.string.dialog_loading), true, true);
        }

        @Override
        protected Integer doInBackground(String... JsonUrls) {
            // 資料蒐集
            getImgData();
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // 資料蒐集完畢後關閉進度條Dialog
            progressDialog.dismiss();

            // 開始顯示圖片
            BitmapUtil_cctv.showData(getWindowManager());

            /**
             * 我的最愛
             */
            final CheckBox cb = (CheckBox) findViewById(R.id.ivAddToHotSpotCBX);
            cb.setVisibility(View.VISIBLE);
            // The checkbox starts out showing whether this camera is already stored as a
            // favourite.
            if (CCTVHotSpot.isInHotSpotList(CCTVPumpStationShowImgActivity.this, ivCCTVHotSpot)) {
                cb.setChecked(true);
            } else {
                cb.setChecked(false);
            }

            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    // Checking stores the entry and unchecking removes it, using the same object
                    // built in init.
                    if (isChecked) {
                        CCTVHotSpot.addIntoCCTVList(CCTVPumpStationShowImgActivity.this, ivCCTVHotSpot);
                    } else {
                        CCTVHotSpot.removeFromCCTVList(CCTVPumpStationShowImgActivity.this, ivCCTVHotSpot);
                    }
                }
            });


        }
    }
}
