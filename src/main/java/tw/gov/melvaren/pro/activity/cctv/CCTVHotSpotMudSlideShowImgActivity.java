/*
 * Displays one mud-slide camera either as a downloaded image slideshow or as a web page, and lets
 * the user keep it as a favourite. The choice depends only on whether the id extra equals "148".
 * That id takes the slideshow path: ten segments are downloaded into BitmapUtil_cctv's static
 * state and played through showData. Any other id gets a WebView whose URL placeholders are filled
 * from key and id. init picks the layout and the URL template, and onStart runs
 * LoadingDataAsyncTask. Its getImgData and onPostExecute branch on the same id, so each path
 * touches only the views it prepared.
 */
package tw.gov.melvaren.pro.activity.cctv;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
import tw.gov.melvaren.pro.util.DataUtil;

public class CCTVHotSpotMudSlideShowImgActivity extends OneBackButtonTemplate {
	private static final String TAG=CCTVHotSpotMudSlideShowImgActivity.class.getSimpleName();
	private String sourceFullClassName="";
	/**
	 * Looked up only for ids other than "148"; on the slideshow path it stays null.
	 */
	private WebView wv;
	/**
	 * Container for the web page; it is hidden on the slideshow path and shown otherwise.
	 */
	private LinearLayout layoutwv;

	private String JsonUrl="";
	private String id="";
	private String key="";
	private String activityName="";
	private List<String> cctvImgList = new ArrayList<String>();
	/**
	 * Favourite record with a fixed type string in place of a type extra; the checkbox listeners
	 * add or remove this instance.
	 */
	private CCTVHotSpot ivCCTVHotSpot=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setAbstractContentView(R.layout.swcbcctv);
		init();
		getRefreshButton().setVisibility(View.INVISIBLE);
	}

    public void init() {
        // The extras are read and the favourite record is built before the try block, so these
        // steps are not covered by its catch.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getString("id");
            key = bundle.getString("key");
            activityName = bundle.getString("activityName");
        }
        ivCCTVHotSpot =
                new CCTVHotSpot(activityName,

                        "土石流",
                        id,
                        "",
                        key);
        layoutwv = (LinearLayout) findViewById(R.id.layoutwv);

        Log.i(TAG, "init()");
        SharedPreferencesModal.saveSharedPreferences(this,
                "which_now_activity", getClass().getName());
        try {
            // id 148 is shown as an image slideshow, other stations in a web page
            if (id.equals("148")) {
                // Slideshow path: the web container is hidden and BitmapUtil_cctv's static image
                // view is pointed at this screen's cctvimg view.
                layoutwv.setVisibility(View.GONE);
                BitmapUtil_cctv.iv = (ImageView)
                        findViewById(
                                R.id.cctvimg);
            } else {
                // Web path: the container is shown and the WebView is kept for onPostExecute to
                // load.
                layoutwv.setVisibility(View.VISIBLE);
                wv = (WebView) findViewById(R.id.webView);


            }
            sourceFullClassName =
                    CCTVHotSpotActivity.class.getName();


            // The same id test picks the URL template, so it has to agree with the tests in
            // getImgData and onPostExecute.
            if (id.equals("148")) {
                JsonUrl = getResources().getString
                        (R.string.TainanWstCCTVJson);
                // Avoid Cache
                Random ran = new Random();
                int max = 20000;
                int min = 10000;
                // The suffix lies between 10000 and 20000 inclusive; for example, a draw of 0
                // gives "?10000".
                String random_string = String.valueOf(ran.nextInt(max - min + 1) + min);
                JsonUrl = JsonUrl + "?" + random_string;
            } else {
                JsonUrl = getResources().getString
                        (R.string.TainanSWCBCCTVJson);
                // The web template passes through DataUtil.ConvertString with the "&amp;" and "&"
                // pair; its {ccdkey} and {stationid} placeholders are filled only later, in
                // onPostExecute.
                JsonUrl = DataUtil.ConvertString(JsonUrl, "&amp;", "&");
            }


            setTitle(activityName);

            Hashtable<String, String> _bundle = new Hashtable<String, String>();
            _bundle.put("activityName",
                    getResources().getString(R.string.CCTVMudSlideActivityName));
            // Back leads to CCTVHotSpotActivity with activityName taken from
            // CCTVMudSlideActivityName.
            setListener(getBackBtn(), sourceFullClassName,
                    BundleModal.CreateBundle(_bundle));
            this.setBackActivity(sourceFullClassName, BundleModal.CreateBundle(_bundle), true);
        } catch (Exception e) {
            // A failure is only logged, which can leave JsonUrl empty or wv unset for the later
            // steps.
            Log.e(TAG, e.toString());
        }
    }
    @Override  
	    protected void onStart(){  
	        super.onStart();  

	        // Every start reloads: the slideshow path downloads again and the web path reloads the
	        // page.
	        showSelectData();
	  }
	  
	private void showSelectData(){
		// The task also runs for web ids: the background step returns at once and onPostExecute
		// loads the page, so the dialog shows only briefly.
		new LoadingDataAsyncTask().execute(JsonUrl);
	}
	

	
	  //大量下載圖片
    private void getImgData(){
        // only id 148 downloads an image slideshow
        if(!id.equals("148")){
            // An early return leaves every BitmapUtil_cctv field untouched, including isShow.
            return;
        }

        try{
    		// isShow is false while the lists are rebuilt, and the finally block restores it on
    		// success and on failure.
    		BitmapUtil_cctv.isShow=false;
    		
    		
    		cctvImgList.clear();
    		
    	    //參數id要替換成編號,key替換成認證碼,XX替換成分段數
            for(int i=1;i<11;i++){       	
            	
            	  // i=1 gives "01" and i=10 gives "10"; ten URLs are built, one per segment.
            	  String index=(i<10?"0":"")+i;
            	      	            	  
            	  String iUrl=JsonUrl;
	                      // Substring replacement touches every "id", "key" and "XX" in the
	                      // template, in that order.
	                      iUrl=iUrl.replace("id",id).replace("key",key)
	                      .replace("XX",index);
	               
	                  Log.i(TAG, iUrl);
	                  
	             cctvImgList.add(iUrl);
	                 
			
    	}//for i
            // Old bitmaps go through bitmap_recycle before bmList is replaced.
            BitmapUtil_cctv.bitmap_recycle();         
            BitmapUtil_cctv.bmList=BitmapModal.getMultiBitmapImage(cctvImgList);
        
       Log.i(TAG, "圖片共有幾張:"+BitmapUtil_cctv.bmList.size());
        // Playback restarts from the first image of the new set.
        BitmapUtil_cctv.bmCount=0;
       
    	}catch(Exception e){
    		Log.e(TAG, e.toString());
    	}finally{
    		BitmapUtil_cctv.isShow=true;
    	}
   }
	
	
	/**
	 * Same three-stage flow as the local-drain screen, except that the UI step branches on the
	 * camera id; the Integer result is always null.
	 */
	class LoadingDataAsyncTask extends AsyncTask<String, Integer, Integer>{
		ProgressDialog sd=null;
	
		@Override
		protected void onPreExecute(){
			// The dialog is attached to getParent(), the hosting activity; it is indeterminate and
			// cancelable.
			sd=ProgressDialog.show
			(CCTVHotSpotMudSlideShowImgActivity.this.getParent(), "",CCTVHotSpotMudSlideShowImgActivity.this.getResources().
					getString(R.string.dialog_loading),true,true);

		}
	
		@Override
		protected Integer doInBackground(String... params) {
		//下載圖片集合
			getImgData();
			return null;
		}
			
		@Override
		protected void onPostExecute(Integer result) {
			sd.dismiss();

            // This repeats the id test from init, so on each path only the view prepared there is
            // used.
            if (id.equals("148")) {
                // CCTV連續播放
                BitmapUtil_cctv.showData(CCTVHotSpotMudSlideShowImgActivity.this.
                        getWindowManager());

                // 加入最愛事件

                CheckBox cbx = (CheckBox) findViewById(R.id.ivAddToHotSpotCBX2);
                // The slideshow layout uses ivAddToHotSpotCBX2 and the web layout uses
                // ivAddToHotSpotCBX1; each path shows and binds only its own box.
                cbx.setVisibility(View.VISIBLE);
                if (CCTVHotSpot.isInHotSpotList(CCTVHotSpotMudSlideShowImgActivity.this,
                        ivCCTVHotSpot)) {
                    // The checked state mirrors the saved favourites before this run's listener is
                    // attached.
                    cbx.setChecked(true);
                } else {
                    cbx.setChecked(false);
                }

                cbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            CCTVHotSpot.addIntoCCTVList(CCTVHotSpotMudSlideShowImgActivity.this,
                                    ivCCTVHotSpot);
                        } else {
                            CCTVHotSpot.removeFromCCTVList(CCTVHotSpotMudSlideShowImgActivity.this,
                                    ivCCTVHotSpot);
                        }
                    }
                });
            } else {
                try {
                    try {
                        // The placeholders are filled here and the result is written back to
                        // JsonUrl; on a later onStart the placeholders are already gone, so
                        // replace leaves the URL unchanged and the same page loads.
                        JsonUrl = JsonUrl.replace("{ccdkey}", key)
                                .replace("{stationid}", id);
                        Log.i(TAG, JsonUrl);

                        // These settings turn on JavaScript and zoom controls, and make the page
                        // lay out at a wide viewport and open zoomed out to fit.
                        wv.getSettings().setJavaScriptEnabled(true);
                        wv.getSettings().setBuiltInZoomControls(true);
                        wv.getSettings().setLoadWithOverviewMode(true);
                        wv.getSettings().setUseWideViewPort(true);
                        wv.loadUrl(JsonUrl);

                        // 加入最愛事件
                        CheckBox cbx = (CheckBox) findViewById(R.id.ivAddToHotSpotCBX1);
                        cbx.setVisibility(View.VISIBLE);
                        if (CCTVHotSpot.isInHotSpotList(CCTVHotSpotMudSlideShowImgActivity.this,
                                ivCCTVHotSpot)) {
                            cbx.setChecked(true);
                        } else {
                            cbx.setChecked(false);
                        }

                        cbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView,
                                                         boolean isChecked) {
                                if (isChecked) {
                                    CCTVHotSpot.addIntoCCTVList(CCTVHotSpotMudSlideShowImgActivity.
                                            this, ivCCTVHotSpot);
                                } else {
                                    CCTVHotSpot.removeFromCCTVList(CCTVHotSpotMudSlideShowImgActivity.
                                            this, ivCCTVHotSpot);
                                }
                            }
                        });
                    } catch (Exception e) {
                        // If loading or binding fails, the error is only logged and the checkbox
                        // may stay hidden.
                        Log.e(TAG, e.toString());
                    }
                } catch (Throwable e) {
                    throw e;
                }
            }
			
		}
		
}

}
