/*
 * Counts red and yellow alerts per district and lists them, with one row per entry of the
 * MudslideLevel1 string array. onStart and the refresh button each run LoadingDataAsyncTask. Its
 * background step calls getData to match every response element's Town against each district name,
 * and its UI step calls createView to bind the results. The four array fields are the state shared
 * between those steps and are replaced together after a full pass. A tapped row opens the activity
 * named by targetFullClassName inside the parent ActivityGroup, passing the row's tag as "id" and
 * a title built from its text.
 */
package tw.gov.melvaren.pro.activity.warn;

import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.adapter.MenuButtonCustomAdapter;
import tw.gov.melvaren.pro.adapter.Mudslide1Adapter;
import tw.gov.melvaren.pro.data.BundleModal;
import tw.gov.melvaren.pro.data.JSONModal;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.data.sqldata.MenuButton;
import tw.gov.melvaren.pro.template.OneMenuTemplate;
import tw.gov.melvaren.pro.util.DataUtil;

public class Mudslide1TainanActivity extends OneMenuTemplate {
	
	private static final String TAG = Mudslide1TainanActivity.class.getSimpleName();

	private MenuButton menubutton;
	private String JsonUrl = "";
	private String activityName = "";
	private String sourceFullClassName = "";
	private String targetFullClassName = "";
	
	/**
	 * Parallel arrays indexed by the resource district list: entry i of each describes the same
	 * district, and a null id_Array means there is nothing to show.
	 */
	private String[] id_Array = null;            
	private String[] name_Array = null;		
	private String[] red_Array = null;			
	private String[] yellow_Array = null;		
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbstractContentView(R.layout.listview_board);
		setMenuTitle(getResources().getString(R.string.Mudslide1TainanActivityName));
		init();
		initMenuButton();
		initRefreshButton();
		initColumnNameLayout();
	}
	
	//初始化menu button
	private void initMenuButton(){
		menubutton = new MenuButton(this, false);
		Cursor c = menubutton.getMenuButtonList_by_type("warn");
		String[] menu_id = new String[c.getCount()];
		String[] menu_activity = new String[c.getCount()];
		String[] menu_type = new String[c.getCount()];
		String[] menu_name = new String[c.getCount()];
	
		c.moveToFirst();
		for(int i=0; i<c.getCount(); i++){
			menu_id[i] = c.getString(0);
			menu_activity[i] = c.getString(1);
			menu_type[i]= c.getString(2);
			menu_name[i]= c.getString(3);
			c.moveToNext();
		}
		c.close();
		menubutton.close();
		
		setMenuButton(new MenuButtonCustomAdapter(this,menu_id,menu_activity,menu_type,menu_name,"土石流警戒"),
				(int)getResources().getDimension(R.dimen.pop_x),(int)getResources().getDimension(R.dimen.pop_y));
	}
	
	//初始化重新整理資料button
	private void initRefreshButton(){
		getRefreshButton().setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				showSelectData();
			}
		});
	}
	
	//初始化項目欄位Layout
	private void initColumnNameLayout(){
		// A list-item layout is inflated once and added as a fixed header row: its first three
		// TextViews become white-on-black column titles, and the fourth child is made invisible,
		// which still keeps its space in the row.
		LinearLayout buttonlayout = (LinearLayout)LayoutInflater.from(Mudslide1TainanActivity.this).inflate(R.layout.mudslide_listitem, null);
		buttonlayout.setBackgroundColor(Color.BLACK);
		((TextView)buttonlayout.getChildAt(0)).setTextColor(Color.WHITE);
		((TextView)buttonlayout.getChildAt(0)).setText("行政區");
		
		((TextView)buttonlayout.getChildAt(1)).setTextColor(Color.WHITE);
		((TextView)buttonlayout.getChildAt(1)).setText("紅色警戒");
		((TextView)buttonlayout.getChildAt(1)).setBackgroundColor(Color.BLACK);
		
		((TextView)buttonlayout.getChildAt(2)).setTextColor(Color.WHITE);
		((TextView)buttonlayout.getChildAt(2)).setText("黃色警戒");
		((TextView)buttonlayout.getChildAt(2)).setBackgroundColor(Color.BLACK);
		buttonlayout.getChildAt(3).setVisibility(View.INVISIBLE);
		LinearLayout.LayoutParams params  = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonlayout.setLayoutParams(params);
		getColumnNameLayout().addView(buttonlayout);
	}

	public void init() {

		SharedPreferencesModal.saveSharedPreferences(this,"which_now_activity",getResources().getString(R.string.Mudslide1TainanActivity));

		sourceFullClassName = getResources().getString(R.string.StartActivity);
		// The detail screen's class is named by a resource string and loaded by Class.forName when
		// a row is tapped.
		targetFullClassName = getResources().getString(R.string.Mudslide2TainanActivity);
		JsonUrl = getResources().getString(R.string.MudslideJson);
		// The URL string stored in resources keeps "&amp;" and the raw city name; both are turned
		// into a form a request can use, and the city name is percent-encoded as UTF-8.
		JsonUrl = DataUtil.ConvertString(JsonUrl, "&amp;" ,"&");
		JsonUrl = DataUtil.ConvertString(JsonUrl, "臺南市" ,"%E8%87%BA%E5%8D%97%E5%B8%82");
		
		Hashtable<String,String> data = new Hashtable<String,String>();
		data.put("activityName", "Start~");
		setBackActivity(sourceFullClassName,BundleModal.CreateBundle(data));
					
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		// Loading in onStart refreshes the counts every time the screen becomes visible again.
		showSelectData();
	}
	
	private void showSelectData(){
		// Each call makes a new task, since one AsyncTask instance runs only once.
		new LoadingDataAsyncTask().execute(new String[] {JsonUrl});
	}
	
	
	public void getData(String url) {
		
		new ArrayList<String>();
		
		try {
			JSONArray result = JSONModal.getJSONArray(url);
			// A null response sets id_Array to null, which createView treats as no data.
			if(result==null){
				Log.e(TAG,"result is null ");
				this.id_Array = null;
				return;
			}
			
			// Each entry must read "id,name"; an entry with no comma throws and stops the loop, so
			// nothing from this load is shown.
			String[] pumpNames = getResources().getStringArray(R.array.MudslideLevel1);
			
			// Results go into local arrays and reach the fields only after the whole loop, so a
			// failure midway leaves the previous results in place.
			String[] id_Array = new String[pumpNames.length];
			String[] name_Array = new String[pumpNames.length];
			String[] red_Array = new String[pumpNames.length];
			String[] yellow_Array = new String[pumpNames.length];
			
			//定義名稱array，包含行政區名稱and id，組合納入id_Array and name_Array，
			//最後依照此id_Array and name_Array進行red_Array and yellow_Array，再確認顯示
			
			int yellowLevelCount=0,redLevelCount=0;
			String townName = "";
			// Every district scans the whole response, so the work grows as districts times
			// alerts.
			for(int i=0; i<pumpNames.length; i++)
			{
				// An entry "12,AreaA" gives id "12" and name "AreaA"; text after a second comma is
				// ignored.
				id_Array[i] = pumpNames[i].split(",")[0]; //mapping row_id
				name_Array[i] = pumpNames[i].split(",")[1]; //中文行政區名稱
				// A null result has already returned above, so no row is filled without data.
				if(result!=null){		
					Log.i(TAG," result.length() ="+result.length());
					for(int j=0;j<result.length();j++){
						try {
						JSONObject o = result.getJSONObject(j);
						Log.i(TAG,o.toString());
						townName = o.getString("Town").toString();
						// Only an exact town-name match is counted; an alert type other than "Y"
						// or "R" is ignored, and a row with a missing field is skipped.
						if( townName.equals(name_Array[i]) ){
							if( o.getString("AlertType").toString().equals("Y") )
								yellowLevelCount++;
							else if( o.getString("AlertType").toString().equals("R") )
								redLevelCount++;
						}
						} catch (Exception e) {
							Log.e(TAG,e.toString());
						}
					}
				}
				else
					Log.e(TAG,"result is null ");
				
				// Counts are saved as strings and reset for the next district, e.g. two R rows and
				// one Y row for a town give red "2" and yellow "1".
				red_Array[i] = String.valueOf(redLevelCount);  
				yellow_Array[i] = String.valueOf(yellowLevelCount);  
				redLevelCount=0;
				yellowLevelCount=0;
			}
			this.name_Array = name_Array;
			this.red_Array = red_Array;
			this.yellow_Array = yellow_Array;
			this.id_Array = id_Array;
			
		} catch (Exception e) {
			// Any failure, including a malformed resource entry, is only logged and the fields
			// keep their last values.
			Log.e(TAG,e.toString());
		}
	}
	
	
	private void createView() {
		// The arrays are sized from the resource list, not the response, so this toast only shows
		// when that list is empty, the request returned nothing, or no load has completed.
		String[] ids = id_Array;
		if( ids ==null ||ids.length == 0){
			((ListView)findViewById(R.id.MainListView)).setAdapter(null);
			Toast.makeText(this,getResources().getString(R.string.toast_nodata), Toast.LENGTH_SHORT).show();
			return;
		}
        // Hosted child activities are cleared before the list gets its new adapter and click
        // listener.
        getLocalActivityManager().removeAllActivities();
        ListView lv = (ListView)findViewById(R.id.MainListView);
		lv.setAdapter(new Mudslide1Adapter(this,name_Array, red_Array, yellow_Array,ids));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View v,int position, long parentId) {
				try {
					// The detail screen is shown inside the parent ActivityGroup's
					// empty_active_group container, whose old views are removed first so only the
					// new screen remains.
					LinearLayout layout = (LinearLayout)((ActivityGroup)getParent()).getWindow().findViewById(R.id.empty_active_group);
					layout.removeAllViews();
					
					TextView tv = (TextView)(v.findViewById(R.id.MainItemName));
					// The row's MainItemName view carries a tag, and that tag, not the visible
					// text, is sent as the detail id.
					final String pName = tv.getTag().toString();

					Intent it = new Intent(arg0.getContext(),Class.forName(targetFullClassName));
					// Starting under the fixed id "SubBActivity" with CLEAR_TOP makes the local
					// activity manager replace the earlier detail screen instead of keeping both.
					it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Bundle bundle = new Bundle();
					bundle.putString("id", pName);
					// Each "name" in the title template is replaced with the tapped row's text;
					// replaceAll treats "name" as a pattern, and as plain letters it matches only
					// itself.
					String nowActivityName = getResources().getString(R.string.Mudslide2TainanActivityName).replaceAll("name", tv.getText().toString());
					bundle.putString("activityName", nowActivityName);
					it.putExtras(bundle);
					
					Window subActivity = ((ActivityGroup)getParent()).getLocalActivityManager().startActivity("SubBActivity", it);
	                View view = subActivity.getDecorView();
				    layout.addView(view);
				    
				    // The decor view now sits in a LinearLayout, so its params can be cast to
				    // LinearLayout params and stretched to fill the container.
				    LinearLayout.LayoutParams resize = (LinearLayout.LayoutParams)view.getLayoutParams();
		            resize.width = LinearLayout.LayoutParams.FILL_PARENT;
		            resize.height = LinearLayout.LayoutParams.FILL_PARENT;
		            view.setLayoutParams(resize);
				} catch (Exception e) {
					Log.e(TAG,e.toString());
				}
			}});
	}
	
	/**
	 * Shows a cancelable, indeterminate progress dialog on the parent activity, runs getData in
	 * the background and then builds the list with createView on the UI thread.
	 */
	class LoadingDataAsyncTask extends AsyncTask<String, Integer, Integer> {
		ProgressDialog progressDialog = null;
		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(Mudslide1TainanActivity.this.getParent(), "",getResources().getString(R.string.dialog_loading), true, true);
		}

		@Override
		protected Integer doInBackground(String... UrlString) {	
			getData(UrlString[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			createView();
			// The dialog's window is gone once the parent is destroyed; dismissing it then throws.
			if(!Mudslide1TainanActivity.this.getParent().isDestroyed())
				progressDialog.dismiss();
		}
	}
}
