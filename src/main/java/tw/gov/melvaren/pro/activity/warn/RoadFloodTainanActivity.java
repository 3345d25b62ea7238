/*
 * Downloads Tainan road-flood station readings as JSON on a background task, builds a station list
 * and a district list, and fills a district spinner whose selection filters the stations into a
 * list view. getData runs off the UI thread and swaps in the new lists only at its end.
 * setSpinnerAndShowData runs afterwards in onPostExecute and reads them. Each selection also
 * rewrites the static list and title on RoadFloodWarn, with stations in "警戒中" placed first, and
 * the map activity reads that shared state. A reload starts on every onStart and on the refresh
 * button.
 */
package tw.gov.melvaren.pro.activity.warn;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.adapter.MenuButtonCustomAdapter;
import tw.gov.melvaren.pro.adapter.OneFieldCustomAdapter;
import tw.gov.melvaren.pro.adapter.RoadFloodCustomAdapter;
import tw.gov.melvaren.pro.base.BaseActivity;
import tw.gov.melvaren.pro.data.BundleModal;
import tw.gov.melvaren.pro.data.JSONModal;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.data.sqldata.MenuButton;
import tw.gov.melvaren.pro.datatype.RoadFloodWarn;
import tw.gov.melvaren.pro.template.OneMenuOneSpinnerTemplate;

/**
 * 台南自家路面淹水
 * 
 * */
public class RoadFloodTainanActivity extends OneMenuOneSpinnerTemplate implements BaseActivity{	
	private final static String TAG = RoadFloodTainanActivity.class.getSimpleName();
	private String JsonUrl = "", activityName = "", sourceFullClassName = "";
	/**
	 * Written on the background thread by getData and read on the UI thread, so each load replaces
	 * the whole list instead of changing it in place.
	 */
	private volatile List<RoadFloodWarn> ivRFWList = new ArrayList<RoadFloodWarn>();
	/**
	 * The first entry is always "全臺南市", followed by each non-empty district once, in the order it
	 * first appears in the download.
	 */
	private volatile List<String> ivDists = new ArrayList<String>();
	private MenuButton menubutton;
	
	/**
	 * The title is set first so initMenuButton can pass its text to the menu adapter.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);				
		this.setMenuTitle(getResources().getString(R.string.RoadFloodTainanActivityName));
		init();
		initMenuButton();
		initRefreshButton();
		this.setAbstractContentView(R.layout.listview_board);
	}	
	
	private void initMenuButton(){
		menubutton = new MenuButton(this,false);
		// Builds the pop-up menu from the "warn" menu rows; each row gives id, activity, type
		// and name in columns 0 to 3.
		Cursor cur = menubutton.getMenuButtonList_by_type("warn");
		// Each array is sized to the row count; with no rows the arrays are empty and the loop
		// does not run.
		String[] menu_id = new String[cur.getCount()];
		String[] menu_activity = new String[cur.getCount()];
		String[] menu_type = new String[cur.getCount()];
		String[] menu_name = new String[cur.getCount()];

		cur.moveToFirst();
		
		for(int i=0;i<cur.getCount();i++)
		{
			menu_id[i] = cur.getString(0);
			menu_activity[i] = cur.getString(1);
			menu_type[i] = cur.getString(2);
			menu_name[i] = cur.getString(3);
			cur.moveToNext();
		}
		cur.close();
		menubutton.close();
		MenuButtonCustomAdapter adapter = new MenuButtonCustomAdapter(this,menu_id,menu_activity,menu_type,menu_name,this.getMenuTitle().getText().toString());
		// Dimension resources come back in pixels as floats and are truncated to whole pixels for
		// the pop-up offset.
		int x = (int)getResources().getDimension(R.dimen.pop_x);
		int y = (int)getResources().getDimension(R.dimen.pop_y);
		this.setMenuButton(adapter, x, y);
	}
	
	private void initRefreshButton(){
		this.getRefreshButton().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSelectData();
			}
		});
	}
	
	public void init(){
		// Records this screen as the current one under "which_now_activity".
		SharedPreferencesModal.saveSharedPreferences(this,"which_now_activity",getResources().getString(R.string.RoadFloodTainanActivity));
		try{
			this.sourceFullClassName = this.getResources().getString(R.string.StartActivity);
			this.JsonUrl = this.getResources().getString(R.string.WarnRoadFloodJson);

			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				this.activityName = extras.getString("activityName");
			}				
			
			// Back navigation goes to the class named by the StartActivity resource, with
			// activityName "Start~". If any earlier step throws, the exception is logged and no
			// back target is set.
			Hashtable<String, String> sourceHashtable = new Hashtable<String, String>();
			sourceHashtable.put("activityName","Start~");	
			this.setBackActivity(sourceFullClassName, BundleModal.CreateBundle(sourceHashtable));				
		}catch(Exception e){
			Log.e(TAG, e.toString());
		}
	}
	
	protected void onStart(){
        super.onStart();  
        // Runs each time the screen becomes visible, so coming back from the map also reloads the
        // data.
        showSelectData();
    } 
	
	private void showSelectData(){
		new LoadingDataAsyncTask().execute(new String[]{JsonUrl});
	}
	
	public void setSpinnerAndShowData(){		
		// On empty data the list is cleared, but the spinner keeps whatever adapter it had before.
		if(ivRFWList==null || ivRFWList.size()==0){
			((ListView)findViewById(R.id.MainListView)).setAdapter(null);
			Toast.makeText(this, getResources().getString(R.string.toast_nodata), Toast.LENGTH_SHORT).show();
		}else{
			// The same array serves as both arguments to the adapter, so each district name is
			// shown and also used as its value.
			final String[] temp=ivDists.toArray(new String[0]);
			this.getOneSpinner().setAdapter(new OneFieldCustomAdapter(this,temp,temp));		
			// A spinner also reports its first selection once it is laid out, so the list is first
			// filled through this listener without a tap.
			this.getOneSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> arg0, View arg1,int pos, long arg3) {
					List<RoadFloodWarn> warnList = new ArrayList<RoadFloodWarn>();
					List<RoadFloodWarn> normalList = new ArrayList<RoadFloodWarn>();
					// The shared static list is emptied and refilled in place on every selection.
					RoadFloodWarn.stRFWList.clear();
					
					String selectedName = getOneSpinner().getSelectedItem().toString();
					RoadFloodWarn.stTitle = "路面淹水警戒-"+selectedName;
					final List<RoadFloodWarn> rfwList = ivRFWList;
					for(int i=0;i<rfwList.size();i+=1){
						RoadFloodWarn rfw = rfwList.get(i);
						// Any entry starting with "全臺南市" keeps every station. Any other entry
						// keeps only exact district matches: choosing "東區" drops a station whose
						// DistrictName is "東區 " or "北區".
						if(selectedName.startsWith("全臺南市")){
							if(rfw.WarnStatus.equals("警戒中")){
								warnList.add(rfw);
							}else{
								normalList.add(rfw);
							}
						}else{
							if(rfw.DistrictName.equals(selectedName)){
								if(rfw.WarnStatus.equals("警戒中")){
									warnList.add(rfw);
								}else{
									normalList.add(rfw);
								}
							}
						}				
						
					}
					
					// Alerting stations come first, then the rest, each group in download order.
					// Stations A (normal), B (警戒中), C (normal) end up as B, A, C.
					for(int i=0;i<warnList.size();i+=1){
						RoadFloodWarn.stRFWList.add(warnList.get(i));
					}
					for(int i=0;i<normalList.size();i+=1){
						RoadFloodWarn.stRFWList.add(normalList.get(i));
					}
					
					RoadFloodCustomAdapter adapter = new RoadFloodCustomAdapter(RoadFloodTainanActivity.this,RoadFloodWarn.stRFWList.toArray(new RoadFloodWarn[0]));	
					getLocalActivityManager().removeAllActivities();																																
					ListView MainListView = (ListView)findViewById(R.id.MainListView);
					MainListView.setAdapter(adapter);
				}	
				
				public void onNothingSelected(AdapterView<?> arg0) {								
				}	
			});				
		}				
	}
	
	public void getData(String url) {
		Log.i(TAG,"url="+url);	
		List<RoadFloodWarn> rfwList = new ArrayList<RoadFloodWarn>();
		List<String> dists = new ArrayList<String>();
		// "全臺南市" is added before parsing, so the spinner's first entry always shows every station.
		// The shared title is reset to match it.
		dists.add("全臺南市");
		RoadFloodWarn.stTitle = "路面淹水警戒-全臺南市";
		try {	
			JSONArray jArray = JSONModal.getJSONArray(url);		
			
			for(int i=0;i<jArray.length();i+=1){
				try{
				JSONObject jObj = jArray.getJSONObject(i);
				String DIST = jObj.getString("DistrictName");
				// A JSON null comes back from getString as the text "null" and becomes an empty
				// retreat time. Otherwise the "T" between date and time becomes a space, as with
				// InfoTime.
				String RT = jObj.getString("RetreatTime")!=null&&!jObj.getString("RetreatTime").equals("null")?jObj.getString("RetreatTime").replace("T", " "):"";
				// Argument order is station name, district, info time, warning level, water depth,
				// longitude, latitude, retreat time.
				RoadFloodWarn rfw = new RoadFloodWarn(jObj.getString("StationName"),DIST,jObj.getString("InfoTime").replace("T", " "),jObj.getDouble("WarningLevel"),jObj.getDouble("WaterInner"),jObj.getDouble("Longitude"),jObj.getDouble("Latitude"),RT);
				rfwList.add(rfw);		
				//district
				if( !dists.contains(DIST) && !DIST.equals("") ){
					dists.add(DIST);
				}
				}catch(Exception e){
					// A station with a bad field is skipped; the others are kept.
					Log.e(TAG, e.toString());
				}
				
			}			
		} catch (Exception e) {
			// A failed download leaves the list empty, which later shows the no-data toast.
			Log.e(TAG, e.toString());
		}
		// Both lists are assigned only after parsing ends, so the UI thread never sees a
		// half-built list.
		this.ivRFWList = rfwList;
		this.ivDists = dists;
	}	
		
	/**
	 * onPreExecute and onPostExecute run on the UI thread around doInBackground. The Integer
	 * result is always null and is not read.
	 */
	class LoadingDataAsyncTask extends AsyncTask<String, Integer, Integer> {
		ProgressDialog sd = null;
		
		@Override
		protected Integer doInBackground(String... string) {					
			getData(string[0]);
			return null;
		}

		protected void onPostExecute(Integer result) {
			setSpinnerAndShowData();					
			// The dialog's window is gone once the parent is destroyed; dismissing it then throws.
			if(!RoadFloodTainanActivity.this.getParent().isDestroyed())
				sd.dismiss();
		}

		protected void onPreExecute() {
			// The dialog is attached to the parent activity. It is indeterminate and can be
			// cancelled.
			sd = ProgressDialog.show(RoadFloodTainanActivity.this.getParent(), "",RoadFloodTainanActivity.this.getResources().getString(R.string.dialog_loading), true, true);
		}
	}		
}
