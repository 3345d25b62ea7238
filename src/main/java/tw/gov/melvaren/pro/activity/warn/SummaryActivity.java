/*
 * Shows a dashboard page in a WebView, with a button that opens a second dashboard screen.
 * onCreate loads the layout, sets the title, builds the popup menu from the "warn" menu rows and
 * hides the refresh button. Each onResume reloads the web page and wires the button. init records
 * this screen in shared preferences and sets the back target to the start activity.
 */
package tw.gov.melvaren.pro.activity.warn;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ExpandableListView;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.adapter.MenuButtonCustomAdapter;
import tw.gov.melvaren.pro.data.BundleModal;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.data.sqldata.MenuButton;
import tw.gov.melvaren.pro.template.OneMenuTemplate;

/**
 * 儀錶板
 *
 */
public class SummaryActivity extends OneMenuTemplate {

	private static final String TAG = "SummaryActivity";

    private String activityName = "";

    private String sourceFullClassName = "";

    private MenuButton menubutton;

    private ExpandableListView ivELV;

    private JSONArray tainanWaterJA;
    private JSONArray wraWaterJA;
    private JSONArray pumpJA;
    private JSONArray reservoirJA;
    private JSONArray rainJA;
    private JSONArray floodWaterJA;
    private JSONObject ja;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		setAbstractContentView(R.layout.summary);
		setMenuTitle("儀錶板");

        initMenuButton();
        // Hidden because onResume reloads the page every time the screen returns.
        getRefreshButton().setVisibility(View.GONE);
    }

	private void initMenuButton() {
        menubutton = new MenuButton(this, false);
        Cursor cursor = menubutton.getMenuButtonList_by_type("warn");
        String[] menu_id = new String[cursor.getCount()];
        String[] menu_activity = new String[cursor.getCount()];
        String[] menu_type = new String[cursor.getCount()];
        String[] menu_name = new String[cursor.getCount()];
        
        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); i++) {
            menu_id[i] = cursor.getString(0);
            menu_activity[i] = cursor.getString(1);
            menu_type[i] = cursor.getString(2);
            menu_name[i] = cursor.getString(3);
            
            cursor.moveToNext();
        }
        
        cursor.close();
        menubutton.close();
        // The popup offsets come from dimension resources, truncated to whole pixels.
        setMenuButton(new MenuButtonCustomAdapter(this, menu_id, menu_activity, menu_type, menu_name, getMenuTitle().getText().toString()), (int)getResources().getDimension(R.dimen.pop_x), (int)getResources().getDimension(R.dimen.pop_y));
	}

	public void init() {
		SharedPreferencesModal.saveSharedPreferences(SummaryActivity.this, "which_now_activity", getResources().getString(R.string.SummaryActivity));
	    try {
			sourceFullClassName = getResources().getString(R.string.StartActivity);

	    	// 獲取資料
			  Bundle bundle = this.getIntent().getExtras();
		      if (bundle != null) {
		           activityName = bundle.getString("activityName"); // 縣市名稱
		      }
		     // 返回首頁
		      Hashtable<String, String> mapData = new Hashtable<String,String>();
		      mapData.put("activityName", "Start~");
		      // Back returns to the start activity with activityName "Start~".
		      setBackActivity(sourceFullClassName, BundleModal.CreateBundle(mapData));
	    } catch(Exception e) {
	    	Log.e(TAG, e.toString());
	    }
	}

	@Override
    public void onResume() {
		 super.onResume();

			WebView ivWV = (WebView)findViewById(R.id.ivSummaryWV);
			// The page is loaded with JavaScript enabled.
			ivWV.getSettings().setJavaScriptEnabled(true);
		   ivWV.setLongClickable(true);
		   // The current time in milliseconds is appended as a query value, so each load requests
		   // a different URL and a cache keyed on the full URL cannot return an earlier copy.
		   String randomTime = System.currentTimeMillis() + "";
			ivWV.loadUrl("https://sfpn.tainan.gov.tw/TainanFloodSmartWeb/RtHydInfo/RealtimeCompositeDashboard.html?time=" + randomTime);

		Button ivSummaryBTN = (Button)findViewById(R.id.ivSummaryBTN);
		
		// Set again on every resume, replacing the previous listener.
		ivSummaryBTN.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				  Intent intent = new Intent();
				  // Started with this activity's own startActivity, not through a parent's local
				  // activity manager, so Summary2Activity runs as a separate activity and is not
				  // embedded in a container view.
				  intent.setClass(SummaryActivity.this, Summary2Activity.class);  
				  startActivity(intent);  
			}
		});
		 
	}

}
