/*
 * Builds a screen of warning and status lists for a set of administrative districts, with a
 * district spinner that narrows each list. Each spinner selection or refresh tap runs
 * showSelectData, which stores the spinner position and starts nine AsyncTasks. Each task fetches
 * JSON in doInBackground through its *_getData method into instance fields, then renders those
 * fields in onPostExecute through the matching *_createView. District ids and names come from
 * local database helpers, and most lists treat the id "0" as the unfiltered choice. Tapping a row
 * in the rain, river or slope list swaps a detail activity into the parent ActivityGroup's
 * container.
 */
package tw.gov.melvaren.pro.activity.warn;

import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.gov.melvaren.pro.CertificateUtil;
import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.adapter.DrainWarnAdapter_low_version;
import tw.gov.melvaren.pro.adapter.LowlandFieldCustomAdapter;
import tw.gov.melvaren.pro.adapter.MenuButtonCustomAdapter;
import tw.gov.melvaren.pro.adapter.MovablePumpStatusAdapter;
import tw.gov.melvaren.pro.adapter.OneFieldCustomAdapter;
import tw.gov.melvaren.pro.adapter.PumpStationStatusAdapter;
import tw.gov.melvaren.pro.adapter.RegionMudslideListItemAdapter;
import tw.gov.melvaren.pro.adapter.ResFieldCustomAdapter_low_version;
import tw.gov.melvaren.pro.adapter.SubwayStatusAdapter;
import tw.gov.melvaren.pro.adapter.TwoFieldCustomAdapter;
import tw.gov.melvaren.pro.data.BundleModal;
import tw.gov.melvaren.pro.data.JSONModal;
import tw.gov.melvaren.pro.data.JSONUtil;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.data.sqldata.Administrative;
import tw.gov.melvaren.pro.data.sqldata.AdministrativeInfo;
import tw.gov.melvaren.pro.data.sqldata.MenuButton;
import tw.gov.melvaren.pro.data.sqldata.River;
import tw.gov.melvaren.pro.data.sqldata.RiverInfo;
import tw.gov.melvaren.pro.datatype.LowlandWarn;
import tw.gov.melvaren.pro.datatype.MovablePumpStatus;
import tw.gov.melvaren.pro.datatype.PumpFloodStation;
import tw.gov.melvaren.pro.datatype.PumpRainStation;
import tw.gov.melvaren.pro.datatype.PumpStationStatus;
import tw.gov.melvaren.pro.datatype.PumpWaterStation;
import tw.gov.melvaren.pro.datatype.RegionMudslideDataType;
import tw.gov.melvaren.pro.datatype.SubwayStatus;
import tw.gov.melvaren.pro.template.OneMenuOneSpinnerTemplate;
import tw.gov.melvaren.pro.util.DataUtil;
import tw.gov.melvaren.pro.util.ListUtil;
import tw.gov.melvaren.pro.util.PromptMsg;

/**
 * Fills the menu, refresh button, spinner and content slot that OneMenuOneSpinnerTemplate
 * provides; the fields below hold each load's results until its view is built.
 */
public class RegionTainanActivity extends OneMenuOneSpinnerTemplate{

    private static final String TAG = RegionTainanActivity.class.getSimpleName();	

    private River river;
    private RiverInfo riverInfo;
    private MenuButton menubutton;
    private Administrative atv;
    private AdministrativeInfo atv_info;
    private String rstCity_jsonUrl = "";
    private String wstBasin_jsonUrl = "";
    private String res_jsonUrl = "";
    private String drain_jsonUrl = "";
    private String activityName = "";
    private String sourceFullClassName = "";
    private String targetFullClassName = "";
    
    /**
     * Parallel arrays filled by rstCity_getData: index i of each holds the id, name and warning
     * text of the same row, and rstCity_createView passes all three to one adapter.
     */
    private String[] rstCity_town_id = null;
    private String[] rstCity_town_name = null;
    private String[] rstCity_warninfo = null;
    /**
     * Substituted for the "cid" placeholder of the rain warning URL in init, and passed on as
     * "coun_id" when a town row is opened.
     */
    private String rstCity_coun_id = "17";
    
    /**
     * Parallel basin arrays: number, display name and warning text of the same row share an index.
     */
    private String[] wstBasin_basin_no = null;
    private String[] wstBasin_basin_name = null;
    private String[] wstBasin_warninfo = null;
    /**
     * Substituted for the "oid" placeholder of the river summary URL, and passed on as "area_no"
     * to the station detail screen.
     */
    private String wstBasin_areaNo = "-1";
    
    /**
     * Reservoir arrays, reassigned only when the fetched array is non-null; otherwise they keep
     * the previous load's values.
     */
    private String[] res_name = null;
    private String[] res_warnarea = null;
    private String[] res_warninfo = null;
    private String[] res_warncontent = null;
    
    /**
     * Eight parallel drainage arrays, one for each ";"-separated field of a row built in
     * drain_getData, in the same order.
     */
    private String[] st_no_array = null;
    private String[] st_name_array = null;
    private String[] info_array = null;
    private String[] alert_level_array = null;
    private String[] warn_info_array = null;
    private String[] date_array = null;
    private String[] river_array = null;
    private String[] change_array = null;
    
    /**
     * Id and text of the last selected spinner item, taken from the tag and text of the selected
     * view's MainItemName.
     */
    private String now_atv_id = "";
    private String now_atv_name = "";
    
    /**
     * Location names read from preferences in init; lbs_area preselects the matching district the
     * first time the spinner is built.
     */
    private String lbs_city = "";
    private String lbs_area = "";
    
    /**
     * Set by rstCity_getData when any kept row's warning text differs from "未達警戒";
     * rstCity_createView chooses the large heading from it.
     */
    private boolean special_is_warn = false;
    
    /**
     * Both maps are keyed by town name from the MudslideLevel1 array. The first gives the town id,
     * and the second gives a two-element array of "R" and "Y" alert counts.
     */
    private HashMap<String, String> ivMudslideIDMap = new HashMap<String, String>();
    private HashMap<String, int[]> ivMudslideMap = new HashMap<String, int[]>();
    /**
     * Lowland rows from the last load, filtered by district name when the view is built.
     */
    List<LowlandWarn> ivLWList = new ArrayList<LowlandWarn>();
    
    // 抽水站狀態
    private ArrayList<PumpStationStatus> ivPumpList = new ArrayList<PumpStationStatus>();
    
    // 移動式抽水機狀態
    private ArrayList<MovablePumpStatus> ivMovPumpList = new ArrayList<MovablePumpStatus>();
    
    // 地下化道路封閉狀態
    private ArrayList<SubwayStatus> ivSubwayList = new ArrayList<SubwayStatus>();    
    
    
	/**
	 * init runs first because initSpinner reads lbs_area, and the selection it triggers starts
	 * loads that use the URLs init builds. The content layout holding the list views is set last;
	 * the load tasks touch those views only in onPostExecute.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setMenuTitle(getResources().getString(R.string.RegionTainanActivityName));	
		init();
		initMenuButton();
		initRefreshButton();
		initSpinner();
		setAbstractContentView(R.layout.warn_complex_list_template);
    } 	 
	
	/**
	 * Records this screen in preferences, reads the location, builds the request URLs, and sets
	 * the title and back target. It must run before any load, because the load tasks take these
	 * URL fields.
	 */
	public void init() {
		
		SharedPreferencesModal.saveSharedPreferences(RegionTainanActivity.this, "which_now_activity", getResources().getString(R.string.RegionTainanActivity));
		
		lbs_city = SharedPreferencesModal.getSharedPreferences(RegionTainanActivity.this, "city");
		lbs_area = SharedPreferencesModal.getSharedPreferences(RegionTainanActivity.this, "area");
		
		Log.i(TAG, "城市="+ lbs_city +" , 區域=" + lbs_area);
		
		sourceFullClassName = getResources().getString(R.string.StartActivity);
		
		//activityName
		Bundle bundle = this.getIntent().getExtras();
		// Without extras, activityName stays empty, so the title and the names passed to detail
		// screens are empty too.
		if (bundle != null) {
			activityName = bundle.getString("activityName");
		}
		
		//WarnCityJson
		rstCity_jsonUrl = getResources().getString(R.string.WarnCityJson);	
		// The resource text holds "&amp;" escapes that must become "&" before the URL is used; the
		// "cid" placeholder is then replaced by rstCity_coun_id.
		rstCity_jsonUrl = DataUtil.ConvertString(rstCity_jsonUrl, "&amp;", "&");
		rstCity_jsonUrl = DataUtil.ConvertString(rstCity_jsonUrl, "cid", rstCity_coun_id);
		
		//WraWstInfoJson
		wstBasin_jsonUrl = getResources().getString(R.string.WraWstInfoJson);		
		// Only the "oid" placeholder is replaced for this URL; no "&amp;" conversion is applied to
		// it.
		wstBasin_jsonUrl = DataUtil.ConvertString(wstBasin_jsonUrl, "oid", wstBasin_areaNo);	
		
		//WarnDrainInfoJson		
		drain_jsonUrl = getResources().getString(R.string.WarnDrainInfoJson);
		
		//WarnReservoirJson
		res_jsonUrl = getResources().getString(R.string.WarnReservoirJson);
		
		
		
				
		super.setTitle(activityName);			
		
		// 設定back鍵要回到哪一個元件
		Hashtable<String, String> data=new Hashtable<String, String>();			
		// The back target is the start screen, given "Start~" as its activityName extra.
		data.put("activityName", "Start~");	
		setBackActivity(sourceFullClassName,BundleModal.CreateBundle(data));
		
	}
	
	/**
	 * Loads the menu rows of type "warn" into four parallel arrays, taken from cursor columns 0 to
	 * 3, and hands them to the popup menu adapter with the current title. With no rows, the arrays
	 * have length zero and the loop does not run.
	 */
	private void initMenuButton(){
		menubutton = new MenuButton(this,false);
    	Cursor cursor = this.menubutton.getMenuButtonList_by_type("warn");
    	String[] menu_id = new String[cursor.getCount()];
    	String[] menu_activity = new String[cursor.getCount()];
    	String[] menu_type = new String[cursor.getCount()];
    	String[] menu_name = new String[cursor.getCount()];
    	cursor.moveToFirst();
    	for(int i =0; i<cursor.getCount(); i++){
    		menu_id[i] = cursor.getString(0);
    		menu_activity[i] = cursor.getString(1);
    		menu_type[i] = cursor.getString(2);
    		menu_name[i] = cursor.getString(3);
    		cursor.moveToNext();
    	}
    	// The cursor and its helper are closed before the adapter is built; the adapter receives
    	// only the copied strings.
    	cursor.close();
    	this.menubutton.close();
		setMenuButton(new MenuButtonCustomAdapter(this , menu_id , menu_activity , menu_type , menu_name , getMenuTitle().getText().toString()) , (int)getResources().getDimension(R.dimen.pop_x) , (int)getResources().getDimension(R.dimen.pop_y));
	} 
	
    /**
     * Refresh reruns every load for the current spinner position without changing the selection.
     */
    private void initRefreshButton(){
		getRefreshButton().setOnClickListener(new View.OnClickListener(){
	
			public void onClick(View v) {
				showSelectData();
			}
		});	  
	}
    
    /**
     * Fills the district spinner from the Administrative table (column 1 is the id, column 2 the
     * name) and restores its position from the "region_area_spinner_position" preference. On the
     * first run, with no stored position, it stores "0" and then the index of any district whose
     * name equals lbs_area; if several names match, the last index wins. Any exception is logged,
     * and the spinner may then be left without an adapter.
     */
    private void initSpinner(){ 	
    	try{
    		atv = new Administrative(this,false);
    		Cursor atv_cs = atv.getAllAdministrative();
    		
    		String[] atv_id = new String [atv_cs.getCount()];
    		String[] atv_name = new String [atv_cs.getCount()];
    		
    		atv_cs.moveToFirst();
    		
    		Log.i(TAG, "目前的位置:" + SharedPreferencesModal.getSharedPreferences(RegionTainanActivity.this, "region_area_spinner_position"));
    		
    		if(SharedPreferencesModal.getSharedPreferences(RegionTainanActivity.this, "region_area_spinner_position") == null || SharedPreferencesModal.getSharedPreferences(RegionTainanActivity.this, "region_area_spinner_position").length() <= 0){
    			
    			SharedPreferencesModal.saveSharedPreferences(RegionTainanActivity.this, "region_area_spinner_position", "0");
    			
        		for (int i = 0; i < atv_cs.getCount(); i++) {	  		
              	  
    				atv_id[i] = atv_cs.getString(1);
    				atv_name[i] = atv_cs.getString(2);     			
    				atv_cs.moveToNext();
    				
    				// Example: with names A, B, C and lbs_area "B", position "1" is stored; an
    				// empty lbs_area leaves "0".
    				if(lbs_area.length() > 0 && lbs_area.equals(atv_name[i])){
    					SharedPreferencesModal.saveSharedPreferences(RegionTainanActivity.this, "region_area_spinner_position", i + "");
    				}
    			}
    		}
    		else{
    			for (int i = 0; i < atv_cs.getCount(); i++) {	    		
    				atv_id[i] = atv_cs.getString(1);
    				atv_name[i] = atv_cs.getString(2);     			
    				atv_cs.moveToNext();
    			}
    		}
    		
    		atv_cs.close();
   			atv.close();
   		
	    	// Names are shown and ids travel alongside them; the handler below reads the id back
	    	// from the MainItemName tag.
	    	getOneSpinner().setAdapter(new OneFieldCustomAdapter(this ,atv_name , atv_id ));
	    	getOneSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){ 
	  		    // Fires on each selection, including the one made by setSelection below, so every
	  		    // selection change starts all nine loads through showSelectData.
	  		    public void onItemSelected(AdapterView parent, View v, int position, long id) {
	  		    	TextView tv = ((TextView)parent.findViewById(R.id.MainItemName));
	  		    	// When the view or its tag is missing, the previous id and name stay as they
	  		    	// were.
	  		    	if(tv!=null && tv.getTag()!=null){
	  		    		now_atv_id = tv.getTag().toString();
	  		    		now_atv_name = tv.getText().toString();
	  		    	}	      		    	
	  		    	showSelectData();
	  		    }
	    		public void onNothingSelected(AdapterView parent){	      		    	
 		    }	        	
	       	});
	    	
	    	// Integer.valueOf throws on a non-numeric stored value; the catch below then only logs
	    	// it.
	    	getOneSpinner().setSelection(Integer.valueOf(SharedPreferencesModal.getSharedPreferences(RegionTainanActivity.this, "region_area_spinner_position")));
	    	
    	}
    	catch(Exception e){
    		Log.v(TAG, e.toString());
	    }					
	} 
    
    /**
     * Saves the current position so the next visit starts there, then starts one independent task
     * for each list. Nine progress dialogs open together, and each closes when its own task has
     * built its view. Each task reads the spinner at the moment it runs, so the rows shown follow
     * the selection at that time.
     */
    private void showSelectData(){	  
    	Log.i(TAG, "Enter showSelectData()");
    	SharedPreferencesModal.saveSharedPreferences(RegionTainanActivity.this, "region_area_spinner_position", getOneSpinner().getSelectedItemPosition() + "");
    	new Loadin_rstCity_AsyncTask().execute(rstCity_jsonUrl); 
    	new Loadin_wstBasin_AsyncTask().execute(wstBasin_jsonUrl);
    	new Loadin_drain_AsyncTask().execute(drain_jsonUrl);
    	new Loadin_res_AsyncTask().execute(res_jsonUrl);
    	new Loadin_mudslide_AsyncTask().execute();
    	new Loadin_lowLandWarn_AsyncTask().execute();
    	new Loadin_pumpStatus_AsyncTask().execute();
    	new Loadin_movablePump_AsyncTask().execute();
    	new Loadin_subway_AsyncTask().execute();
    }	    
	
	//取得雨量測站警戒資料
	public void rstCity_getData(String url){
		// Fetches the "warns" array with CertificateUtil.FHY_CERTIFICATE and builds one
		// "town_id,town_name,warninfo" row per entry. ListUtil sorts the rows on field 2 and,
		// unless "全部" is selected, keeps only rows whose field 1 matches the selected name.
		// Results go into the three rstCity arrays and special_is_warn, which rstCity_createView
		// reads later on the UI thread.
		List<String> templist = new ArrayList<String>();
		try{
			String ID = "";
			String Name = "";
			String warninfo = "";
			String tagData = "";
			JSONArray jsonArray = JSONUtil.getJSONArrayByArrayName(url, "warns", CertificateUtil.FHY_CERTIFICATE);
			// A null array skips parsing and leaves templist empty, so all three arrays end up
			// with length zero and the view shows the no-data row.
			if(jsonArray != null){							 	
				for(int i = 0; i < jsonArray.length(); i++){	
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					ID = jsonObj.getString("town_id");
					Name = jsonObj.getString("town_name");
					warninfo = jsonObj.getString("warninfo");
					// Commas join the fields, so a comma inside a name or warning text shifts the
					// fields when the row is split below.
					tagData = ID + "," + Name + "," + warninfo;
					templist.add(tagData);
				}
			
				//排序
				ListUtil.sort_list_by_warn_level(templist, 2, ",");
				
				//過濾資料
				String spinner_name = ((OneFieldCustomAdapter)getOneSpinner().getAdapter()).getItem(getOneSpinner().getSelectedItemPosition()).toString(); 
	    		String[] keyword = {spinner_name};
	    		// The filter compares field 1 (the town name) with the selected district name; no
	    		// filter runs for the "全部" entry.
	    		if(!spinner_name.equals("全部")){
	    			ListUtil.filter_list_by_keyword(templist, 1, keyword, ",");	
	    		}
			}			
						    		
    		int list_size = templist.size();
	    	rstCity_town_id = new String[list_size]; 			    	
	    	rstCity_town_name = new String[list_size];
	    	rstCity_warninfo = new String[list_size];
	    	// Reset before the loop, so a load with no warning rows shows the no-warning heading.
	    	// Example: rows with "未達警戒" and "二級警戒" set it to true, while rows with only "未達警戒"
	    	// leave it false.
	    	special_is_warn = false;
	    	for (int i = 0; i < list_size; i++) {
	    		// split with limit -1 keeps empty trailing fields, so an empty warninfo still
	    		// yields an index 2.
	    		rstCity_town_id[i] = templist.get(i).split(",", -1)[0].toString(); 
	    		rstCity_town_name[i] = templist.get(i).split(",", -1)[1].toString(); 
	    		rstCity_warninfo[i] = templist.get(i).split(",", -1)[2].toString();
	    		
	    		if(!rstCity_warninfo[i].equals("未達警戒")){
	    			special_is_warn = true;
	    		}
	    	}
			
		}
		catch(Exception err){			
			Log.e(TAG, err.toString());
			// Errors are logged and also shown through PromptMsg; the arrays keep whatever the
			// last completed assignment left.
			PromptMsg.show_error_msg(RegionTainanActivity.this, TAG + "錯誤訊息:" + err.toString(), true, true, true);
		}		
	}
	
	
	//產生雨量測站警戒Layout內容
	private void rstCity_createView(){	
		// Shows either a one-row "查無資料" list with a Toast and the no-warning heading, or the town
		// list with the heading chosen by special_is_warn. After each adapter change, ListUtil
		// sets the list height from its children.
		if(rstCity_town_name == null || rstCity_town_name.length==0){
    		Toast.makeText(this, "查無雨量站警戒", Toast.LENGTH_SHORT).show();
    		((TextView)findViewById(R.id.specialText)).setText("未達淹水警戒");
    		String[] nodata = {"查無資料"};
    		ListView layout = (ListView)findViewById(R.id.rstCity_MainListView);
    		// The placeholder text serves as both the label and the id.
    		layout.setAdapter(new OneFieldCustomAdapter(this ,nodata , nodata ));
    		ListUtil.setListViewHeightBasedOnChildren(layout);
		}
		else{
			
        	TextView big_tv = (TextView)findViewById(R.id.specialText); 
        	if(special_is_warn){
        		big_tv.setText("淹水警戒");
        		
        	}
        	else{
        		big_tv.setText("未達淹水警戒");
        	}
        	
        	ListView layout = (ListView) findViewById(R.id.rstCity_MainListView);	        	
        	// Name, warning and id arrays go in together; the click handler below reads the
        	// MainItemName tag as the town id.
        	layout.setAdapter(new TwoFieldCustomAdapter(this , rstCity_town_name , rstCity_warninfo , rstCity_town_id));
			ListUtil.setListViewHeightBasedOnChildren(layout);
    
			// A tap replaces the content of the parent group's container with a new rain-area
			// detail activity. The town id from the row's MainItemName tag goes in as "townid",
			// and the row's SubItemName text as "warn_level".
			layout.setOnItemClickListener(new ListView.OnItemClickListener(){						
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {	
					try {												
						targetFullClassName = getResources().getString(R.string.RstAreaTainanActivity);
						ActivityGroup parentActivityGroup = (ActivityGroup)getParent();
						LinearLayout group_layout = (LinearLayout)parentActivityGroup.getWindow().findViewById(R.id.empty_active_group);			        
						// Existing child views are removed first, so only the new detail window's
						// decor view remains in the container.
						group_layout.removeAllViews();
										
						TextView tv = ((TextView)v.findViewById(R.id.MainItemName));			
						String tagData = tv.getTag().toString();
						// The target class name comes from a string resource and is loaded by
						// reflection; a missing class throws, and the exception is only logged.
						Intent intent = new Intent(parent.getContext(), Class.forName(targetFullClassName));	  
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
						Bundle bundle = new Bundle();	
						bundle.putString("coun_id", rstCity_coun_id);
						bundle.putString("townid", tagData);
						bundle.putString("coun_name", activityName);
						// The "area" placeholder in the title template is replaced with the tapped
						// town name.
						bundle.putString("activityName", getResources().getString(R.string.RstAreaTainanActivityName).replaceAll("area", tv.getText().toString()));
						bundle.putString("sourceFullClassName", getResources().getString(R.string.RegionTainanActivity));						
						String warClass = ((TextView)v.findViewById(R.id.SubItemName)).getText().toString();						
						bundle.putString("warn_level", warClass);
						intent.putExtras(bundle);
						
						// The child starts under the id "SubBActivity", which every detail screen
						// opened from this activity uses; its window's decor view is then added to
						// the emptied container.
						Window wd = parentActivityGroup.getLocalActivityManager().startActivity("SubBActivity", intent);
						
						View view = wd.getDecorView();
						group_layout.addView(view);
					
						// The decor view is stretched to fill the container in both directions;
						// the cast assumes the container gave it LinearLayout params.
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)view.getLayoutParams();
						params.width = LinearLayout.LayoutParams.MATCH_PARENT;
						params.height = LinearLayout.LayoutParams.MATCH_PARENT;
						view.setLayoutParams(params);
						
					}
					catch(Exception err) {
						Log.e(TAG, err.toString());
					}
				}
			});
		
		}	
	}	
	
	//取得河川水位警戒資料
	public void wstBasin_getData(String url){		
		// Fetches the "summarys" array and keeps entries whose basin_no is among the river codes
		// from getRiver_notAll_notG (column 3), storing them as "basin_no,basin_name流域,warninfo"
		// rows. For a specific district, it then narrows the rows to the river codes linked to
		// that district and sorts them on field 2.
		List<String> templist = new ArrayList<String>();
		try{
			String useData = "";
			String tagData = "";
			JSONArray jsonArray = JSONModal.getJSONArrayByName(url, "summarys");
			String basin_no = "";
			if(jsonArray != null){
				String[] warn_list = {"一級警戒", "二級警戒", "三級警戒", "未達警戒"};
	    		
				//1.取得河川代碼清單
				List<String> basin_noList = new ArrayList<String>();
				// This local River shadows the field and is closed once the codes are read.
				River river = new River(this,false);
				Cursor river_cs = river.getRiver_notAll_notG();
	    		river_cs.moveToFirst();   	    		
	    		for(int z=0; z < river_cs.getCount(); z++){ 
	    			String river_basin_no = river_cs.getString(3);
	    			basin_noList.add(river_basin_no);
	    			river_cs.moveToNext();
	    		}
	    		river_cs.close();
	    		river.close();
	    		
	    		//2. 取得符合的流域資料
				for (int i = 0; i < jsonArray.length(); i++) {	
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					basin_no = jsonObj.getString("basin_no");
					if(ListUtil.is_list_matching_string(basin_noList, basin_no)){
						// The basin name receives the fixed suffix "流域" before display.
						useData = jsonObj.getString("basin_no") + "," + jsonObj.getString("basin_name") + "流域," + jsonObj.getString("warninfo");
						templist.add(useData);
					}
				}	
				
				//3. 過濾資料
				String[] keyword = null;
				// The selected district id decides whether the basin list is narrowed; "0" keeps
				// every matched basin.
				String keyid = ((OneFieldCustomAdapter)getOneSpinner().getAdapter()).getId(getOneSpinner().getSelectedItemPosition()).toString();
	    		if(!keyid.equals("0")){
	    			River river_th = new River(this,false);
	    			AdministrativeInfo atv_info_th = new AdministrativeInfo(this,false);  
	    			// Rows of type "ar" linked to the district give river ids in column 2; each id
	    			// is looked up to get its code from column 3.
	    			Cursor atv_info_cs = atv_info_th.getAdministrativeInfo_by_fkAtvKey_and_type(keyid,"ar","sort");
	    			
	    			// A district with no linked rivers clears the list, so the view shows the
	    			// no-data row.
	    			if (atv_info_cs.getCount()==0) {		    				
	    				templist.clear();
	    			}
	    			else{    		
	    				atv_info_cs.moveToFirst();
		    			keyword = new String[atv_info_cs.getCount()]; 
		    			for(int i = 0; i < atv_info_cs.getCount(); i++){
		    				Cursor sub_river_cs = river_th.getRiverById(atv_info_cs.getString(2));
		    				sub_river_cs.moveToFirst();		    				
		    				// If a river id matches several rows, keyword[i] ends up as the last
		    				// row's code; if it matches none, keyword[i] stays null.
		    				for (int k=0; k < sub_river_cs.getCount();k++) {
		    					keyword[i] = sub_river_cs.getString(3);		    					
		    					sub_river_cs.moveToNext();
		    				}
		    				sub_river_cs.close();
		    				atv_info_cs.moveToNext();  
		    			}	
		    			
		    			// Filters on field 0 (basin_no), so the keywords must be river codes, the
		    			// same values matched against basin_noList above.
		    			ListUtil.filter_list_by_keyword(templist, 0, keyword, ",");
		    	
		    		}   
	    			// The cursor and both helpers are closed only on the non-"0" path, where they
	    			// were opened.
	    			atv_info_cs.close();
	    			atv_info_th.close();
	    			river_th.close();	  
	    		}
	    		
	    		
	    		//4.排序
	    		ListUtil.sort_list_by_warn_level(templist, 2, ",");
			
				    		
			}
	    	
	    	int list_size = templist.size();
	    	wstBasin_basin_no = new String[list_size]; 			    	
	    	wstBasin_basin_name = new String[list_size];
	    	wstBasin_warninfo = new String[list_size];
	    	// Unlike rstCity_getData, this split has no limit, so trailing empty fields are
	    	// dropped before indexing.
	    	for (int i = 0; i < list_size; i++) {
	    		wstBasin_basin_no[i] = templist.get(i).split(",")[0].toString(); 
	    		wstBasin_basin_name[i] = templist.get(i).split(",")[1].toString(); 
	    		wstBasin_warninfo[i] = templist.get(i).split(",")[2].toString();
	    	}			
		}
		catch(Exception err){			
			Log.e(TAG, err.toString());		
		}		
		  
	}
	
	//產生河川水位警戒Layout內容
	private void wstBasin_createView(){			
		// Uses the same no-data path as the rain list, without changing the heading. Otherwise,
		// basin names, warnings and numbers go to the two-field adapter, with the basin number as
		// the row's id.
		if(wstBasin_basin_no == null || wstBasin_basin_no.length==0){
    		Toast.makeText(this, "查無河川水位警戒", Toast.LENGTH_SHORT).show();
    		String[] nodata = {"查無資料"};
    		ListView layout = (ListView)findViewById(R.id.wstBasin_MainListView);
    		layout.setAdapter(new OneFieldCustomAdapter(this ,nodata , nodata ));
    		ListUtil.setListViewHeightBasedOnChildren(layout);
		}
		else{
        	
        	ListView layout = (ListView) findViewById(R.id.wstBasin_MainListView);	        	
        	layout.setAdapter(new TwoFieldCustomAdapter(this , wstBasin_basin_name , wstBasin_warninfo , wstBasin_basin_no));
			ListUtil.setListViewHeightBasedOnChildren(layout);
	    		
			// A tap opens the river station detail in the parent group's container. It passes
			// wstBasin_areaNo as "area_no" and the row tag as "staid", and replaces the "basin"
			// title placeholder with the tapped name.
			layout.setOnItemClickListener(new ListView.OnItemClickListener(){						
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {	
					try {	
						targetFullClassName = getResources().getString(R.string.WstStaTainanActivity);
						ActivityGroup parentActivityGroup = (ActivityGroup)RegionTainanActivity.this.getParent();
						LinearLayout group_layout = (LinearLayout)parentActivityGroup.getWindow().findViewById(R.id.empty_active_group);			        
						group_layout.removeAllViews();
										
						TextView tv = ((TextView)v.findViewById(R.id.MainItemName));			
						String tagData = tv.getTag().toString();
						Intent intent = new Intent(parent.getContext(), Class.forName(targetFullClassName));	  
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
						Bundle bundle = new Bundle();	
						bundle.putString("area_no", wstBasin_areaNo);
						bundle.putString("staid", tagData);
						bundle.putString("basin_name", activityName);
						bundle.putString("activityName", getResources().getString(R.string.WstStaTainanActivityName).replaceAll("basin", tv.getText().toString()));
						bundle.putString("sourceFullClassName", getResources().getString(R.string.RegionTainanActivity));
						
						String warClass = ((TextView)v.findViewById(R.id.SubItemName)).getText().toString();						
						bundle.putString("warn_level", warClass);
						intent.putExtras(bundle);
						
						Window wd = parentActivityGroup.getLocalActivityManager().startActivity("SubBActivity", intent);
						
						View view = wd.getDecorView();
						group_layout.addView(view);
					
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)view.getLayoutParams();
						params.width = LinearLayout.LayoutParams.MATCH_PARENT;
						params.height = LinearLayout.LayoutParams.MATCH_PARENT;
						view.setLayoutParams(params);
						
					}
					catch(Exception err) {
						Log.e(TAG, err.toString());
					}
				}
			});
		
		}				
	}	
	
	//取得區域排水水位警戒資料
	public void drain_getData(String url){			
		// Fetches the drainage array with "basinNo" set to "-1", keeps entries whose date has at
		// least five characters, and stores eight ";"-joined fields per entry. For a specific
		// district, it collects the st_no of entries whose "district" equals the selected name,
		// filters rows on field 0 by those numbers, and then sorts on field 3 (alert_level).
		List<String> templist = new ArrayList<String>();
		try{
			String keyword = ((OneFieldCustomAdapter)getOneSpinner().getAdapter()).getId(getOneSpinner().getSelectedItemPosition()).toString();
			String spinner_name = getOneSpinner().getSelectedItem().toString();
			Log.i(TAG,"綜合行政區域區排keyword="+keyword+",districtName="+spinner_name);
    		// The replacement applies to the local parameter, so drain_jsonUrl keeps its
    		// placeholder for the next load.
    		url = url.replace("basinNo", "-1");
			JSONArray jsonArray = JSONModal.getJSONArrayByName(url, "local_wst_warn_info");			
			if(jsonArray != null){
				
				// 暫存符合所選行政區的station no 
				List<String> filter_st_notArray = new ArrayList<String>();
				
				for (int i = 0; i < jsonArray.length(); i++) {	
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					// Shorter dates are skipped because substring(5) would throw on them;
					// substring(5) drops the first five characters, so a 16-character stamp keeps
					// its last 11.
					if(jsonObj.getString("date").length() >= 5){
						templist.add(jsonObj.getString("st_no") + ";" +
								 	 jsonObj.getString("st_name") + ";" +
							         jsonObj.getString("info") + ";" +
							         jsonObj.getString("alert_level") + ";" +
							         jsonObj.getString("warn_info") + ";" +
							         jsonObj.getString("date").substring(5) + ";" +
							         jsonObj.getString("river") + ";" +
							         jsonObj.getString("change"));
						
						// Station numbers are collected while all entries are added; rows from
						// other districts are removed afterwards by the field-0 filter.
						if(!keyword.equals("0")){
							if(jsonObj.getString("district").equals(spinner_name)){
								filter_st_notArray.add(jsonObj.getString("st_no"));
								
								Log.i(TAG , "Add st_no=" + jsonObj.getString("st_no"));
							}
						}
						
					}
				}	
			
				//2. 過濾資料
				if(!keyword.equals("0")){
					ListUtil.filter_list_by_keyword(templist, 0, filter_st_notArray.toArray(new String[0]), ";");
				}
				
				//3.排序				
				ListUtil.sort_list_by_warn_level(templist, 3, ";");			
			}			
						    		
    		// A null array leaves templist empty, which gives zero-length arrays and the no-data
    		// row.
    		int list_size = templist.size();
	    	st_no_array = new String[list_size];
	    	st_name_array = new String[list_size];
	    	info_array = new String[list_size];
	    	alert_level_array = new String[list_size];
	    	warn_info_array = new String[list_size];
	    	date_array = new String[list_size];
	    	river_array = new String[list_size];
	    	change_array = new String[list_size];
	    			    	
	    	for (int i = 0; i < list_size; i++) {
	    		// Each row splits into eight ";"-separated fields, empty trailing ones kept; a ";"
	    		// inside any JSON value shifts the fields and the row is read wrongly.
	    		st_no_array[i] = templist.get(i).split(";", -1)[0].toString(); 
	    		st_name_array[i] = templist.get(i).split(";", -1)[1].toString(); 
	    		info_array[i] = templist.get(i).split(";", -1)[2].toString(); 
	    		alert_level_array[i] = templist.get(i).split(";", -1)[3].toString(); 
	    		warn_info_array[i] = templist.get(i).split(";", -1)[4].toString(); 
	    		date_array[i] = templist.get(i).split(";", -1)[5].toString();
	    		river_array[i] = templist.get(i).split(";", -1)[6].toString();
	    		change_array[i] = templist.get(i).split(";", -1)[7].toString();
	    	}			
		}
		catch(Exception err){			
			Log.e(TAG, err.toString());		
		}		
	}
	
	//產生區域排水水位警戒Layout內容
	private void drain_createView(){		
		// Shows the no-data row, or passes the eight index-aligned drainage arrays to
		// DrainWarnAdapter_low_version and then sizes the list from its children.
		if(st_no_array == null || st_no_array.length==0){
    		Toast.makeText(this, "查無區域排水警戒", Toast.LENGTH_SHORT).show();
    		String[] nodata = {"查無資料"};
    		ListView layout = (ListView)findViewById(R.id.drain_MainListView);
    		layout.setAdapter(new OneFieldCustomAdapter(this , nodata , nodata ));
    		ListUtil.setListViewHeightBasedOnChildren(layout);
		}
		else{	    	
			
	    	ListView layout;	
	    	
	    	layout = (ListView) findViewById(R.id.drain_MainListView);
	    	if (Build.VERSION.SDK_INT > 10) {
	    		layout.setAdapter(new DrainWarnAdapter_low_version(this , st_no_array , st_name_array , info_array , alert_level_array , warn_info_array , date_array, river_array, change_array));	
	    	}
	    	else{
	    		layout.setAdapter(new DrainWarnAdapter_low_version(this , st_no_array , st_name_array , info_array , alert_level_array , warn_info_array , date_array, river_array, change_array));
	    	}
	    	
	    	ListUtil.setListViewHeightBasedOnChildren(layout);
	    		    	   	
		}			
	}	
	
	/**
	 * Polls every 16 ms on the looper of the calling thread, feeding elapsed time divided by
	 * duration through a BounceInterpolator. Once the value passes 0.999, it recomputes the
	 * ListView height with the low-version helper. Example: duration 500 with 250 ms elapsed gives
	 * input 0.5, so polling continues.
	 */
	private void refreshLayout(final long duration , final ListView listv){
	    final Handler handler = new Handler();
	    final long start = SystemClock.uptimeMillis();
	    final Interpolator interpolator;	    	    
	    	    
	   	   
	    interpolator = new BounceInterpolator();
	    
	    	     
	    handler.post(new Runnable(){
	        @Override
	        public void run() {
	            long elapsed = SystemClock.uptimeMillis() - start;
	            float value = interpolator.getInterpolation((float) elapsed / (float)duration);

	            float finished = 1;
	            
	            finished = value > 0.999 ? 1 : 0;
	            
	            // 動畫未結束前持續重排,結束後再重算ListView高度
	            if (finished < 1.0f) {
	                handler.postDelayed(this, 16);
	            }
	            else{
	            	ListUtil.setListViewHeightBasedOnChildren_low_version(listv);
	            }
	        }
    	});
	}
	
	//取得水庫水位警戒資料
	public void res_getData(String url){
		// Fetches "res_infos" with CertificateUtil.FHY_CERTIFICATE and keeps reservoirs whose
		// "dists" array contains the selected district id, or all reservoirs for id "0". Each kept
		// entry becomes one comma-joined row whose second field is multi-line text holding time,
		// level, full level, storage and percentage. ListUtil.sort_warn_res_list orders the rows.
		List<String> templist = new ArrayList<String>();
		String id = ((OneFieldCustomAdapter)getOneSpinner().getAdapter()).getId(getOneSpinner().getSelectedItemPosition()).toString();
		try{
			String useData = "";
			JSONArray jsonArray = JSONUtil.getJSONArrayByArrayName(url, "res_infos", CertificateUtil.FHY_CERTIFICATE);
			
			if(jsonArray != null){	
				for (int i = 0; i < jsonArray.length(); i++) {	
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					// Each entry's "dists" array holds the ids compared with the selected district
					// id, as strings.
					JSONArray array = jsonObj.getJSONArray("dists");
					boolean is_same = false;
					// The loop stops at the first matching id.
					for(int x = 0; x < array.length(); x++){
						if(array.getString(x).equals(id)){
							is_same = true;
							break;
						}
					}
					
					if(id.equals("0") || is_same){
						// The lines are joined with newlines rather than commas; a comma inside
						// any value would shift the fields when the row is split below.
						String res_content = "水情時間:" + jsonObj.getString("info_time") + "\n" +
											 "即時水位:" + jsonObj.getString("water_height") + "(公尺)\n" +
											 "滿水位標高:" + jsonObj.getString("full_water_height") + "(公尺)\n" +
											 "有效蓄水量:" + jsonObj.getString("effective_storage") + "(萬立方公尺)\n" +
											 "蓄水百分比:" + jsonObj.getString("percentage_of_storage") + "%";
						// Field order is warn_area, water text, status, st_name; the split below
						// reads it back into res_warnarea, res_warncontent, res_warninfo and
						// res_name in the same order.
						useData = jsonObj.getString("warn_area") + "," + res_content + "," + jsonObj.getString("status") + "," + jsonObj.getString("st_name");
						templist.add(useData);
					}
				}				
			
				ListUtil.sort_warn_res_list(templist);
			
				// The arrays are reassigned only inside this null check, so a null fetch keeps the
				// previous load's reservoirs on screen.
				int list_size = templist.size();
		    	Log.e(TAG , "count=" + list_size);
		    	
		    	res_warnarea = new String[list_size]; 			    	
		    	res_warncontent = new String[list_size];
		    	res_warninfo = new String[list_size];
		    	res_name = new String[list_size];
		    	for (int i = 0; i < list_size; i++) {
		    		res_warnarea[i] = templist.get(i).split(",")[0].toString(); 
		    		res_warncontent[i] = templist.get(i).split(",")[1].toString(); 
		    		res_warninfo[i] = templist.get(i).split(",")[2].toString(); 
		    		res_name[i] = templist.get(i).split(",")[3].toString();	
		    	}
			}
			
		}
		catch(Exception err){			
			Log.e(TAG, err.toString());		
		}		
	}
	
	//產生水庫水位警戒Layout內容
	private void res_createView(){		
		// Shows the no-data row, or passes the index-aligned name, status, warn area and content
		// arrays to ResFieldCustomAdapter_low_version.
		if(res_name == null || res_name.length==0){
    		Toast.makeText(this, "查無水庫警戒", Toast.LENGTH_SHORT).show();
    		String[] nodata = {"查無資料"};
    		ListView layout = (ListView)findViewById(R.id.res_MainListView);
	    	layout.setAdapter(new OneFieldCustomAdapter(this ,nodata , nodata ));
	    	ListUtil.setListViewHeightBasedOnChildren(layout);
		}
		else{
			
	    	ListView layout;	
	    	
	    	layout = (ListView) findViewById(R.id.res_MainListView);
	    	if (Build.VERSION.SDK_INT > 10) {
	    		layout.setAdapter(new ResFieldCustomAdapter_low_version(this , res_name , res_warninfo , res_warnarea , res_warncontent));
	    	}
	    	else{
	    		layout.setAdapter(new ResFieldCustomAdapter_low_version(this , res_name , res_warninfo , res_warnarea , res_warncontent));
	    		
	    	}
	    	
	    	ListUtil.setListViewHeightBasedOnChildren(layout);
			
	    }
	}

	// 取得坡地警戒資料
	private void mudslide_getData() {
		// Converts the "&amp;" escapes, then replaces the literal "臺南市" in the URL with its
		// percent-encoded form before fetching.
		String mudslideUrl = DataUtil.ConvertString(getResources().getString(R.string.MudslideJson), "&amp;", "&");
		mudslideUrl = DataUtil.ConvertString(mudslideUrl, "臺南市", "%E8%87%BA%E5%8D%97%E5%B8%82");
		try {
			
			JSONArray result = JSONModal.getJSONArray(mudslideUrl);
			
			// Each MudslideLevel1 entry is "id,name"; the loop splits it into towns[i] and
			// town_id[i], overwriting town_id in place.
			String[] town_id = getResources().getStringArray(R.array.MudslideLevel1);
			String[] towns = new String[town_id.length];
			int[] r_warn_count = new int[town_id.length];
			int[] y_warn_count = new int[town_id.length];
			for (int i=0; i<town_id.length; i++) {
				towns[i] = town_id[i].split(",")[1];
				town_id[i] = town_id[i].split(",")[0];
				int rCount = 0;
				int yCount = 0;
				
				if (result!=null) {
					Log.i(TAG, " result.length() ="+result.length());
					// Every result row is scanned for each town, so the work is towns times rows.
					// A row counts only when its "Town" equals the town name and its "AlertType"
					// is "Y" or "R". Example: rows (T,R), (T,Y), (T,Y), (U,R) give town T an
					// rCount of 1 and a yCount of 2.
					for (int j=0; j<result.length(); j++) {
						JSONObject json = result.getJSONObject(j);
						Log.i(TAG, json.toString());
						if (json.getString("Town").toString().equals(towns[i])) {
							if (json.getString("AlertType").toString().equals("Y")) {
								yCount++;
							}
							else if (json.getString("AlertType").toString().equals("R")) {
								rCount++;
							}
						}
					}
				}
				else {
					// With a null result, every town keeps zero counts and the maps are still
					// rebuilt.
					Log.e(TAG, "result is null ");
				}
				
				r_warn_count[i] = rCount;
				y_warn_count[i] = yCount;
			}
			
			//資料暫存
			ivMudslideIDMap.clear();
			ivMudslideMap.clear();
			for(int i=0; i<town_id.length; i++){
				ivMudslideIDMap.put(towns[i], town_id[i]);
				// counts[0] is the "R" total and counts[1] the "Y" total; mudslide_createView
				// reads them in that order.
				int[] counts = {r_warn_count[i],y_warn_count[i]};
				ivMudslideMap.put(towns[i], counts);
			}
			
		} catch (Exception err) {
			Log.e(TAG, err.toString());
		}
	}
	
	// 產生坡地警戒Layout內容
	private void mudslide_createView(){
		// With id "0", every town in ivMudslideIDMap is listed in HashMap iteration order.
		// Otherwise only the town whose name equals the selected district is listed, with its
		// stored id and counts.
		ListView layout_list = (ListView)findViewById(R.id.mudslide_MainListView);
		
		List<RegionMudslideDataType> theList = new ArrayList<RegionMudslideDataType>(); 
		
		String spinner_id = ((OneFieldCustomAdapter)getOneSpinner().getAdapter()).getId(getOneSpinner().getSelectedItemPosition()).toString();
		if(spinner_id.equals("0")){
			for (String key : ivMudslideIDMap.keySet()) {
				
				int[] counts = ivMudslideMap.get(key);
				
				// Each map entry becomes one row holding its id, town name and the two counts as
				// text.
				theList.add(new RegionMudslideDataType(ivMudslideIDMap.get(key), key, counts[0]+"", counts[1]+""));
			}		
			
			layout_list.setAdapter(new RegionMudslideListItemAdapter(this, theList));
			ListUtil.setListViewHeightBasedOnChildren(layout_list);
		}
		else{
			
			String spinner_name = ((OneFieldCustomAdapter)getOneSpinner().getAdapter()).getItem(getOneSpinner().getSelectedItemPosition()).toString();
			// A district missing from the map shows the no-data row and returns before the click
			// listener is set.
			if(!ivMudslideMap.containsKey(spinner_name)){
				String[] nodata = {"查無資料"};
	    		layout_list.setAdapter(new OneFieldCustomAdapter(this ,nodata , nodata ));
	    		ListUtil.setListViewHeightBasedOnChildren(layout_list);
	    		return;
			}
			
			
			int[] counts = ivMudslideMap.get(spinner_name);
			
			theList.add(new RegionMudslideDataType(ivMudslideIDMap.get(spinner_name), spinner_name, counts[0]+"", counts[1]+""));
		
			layout_list.setAdapter(new RegionMudslideListItemAdapter(this, theList));
			ListUtil.setListViewHeightBasedOnChildren(layout_list);
		}
		
		// A tap opens the slope detail activity with the row's town id as "id", and replaces the
		// "name" placeholder in the title with the town name.
		layout_list.setOnItemClickListener(new ListView.OnItemClickListener(){						
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {	
				try {	
					ActivityGroup parentActivityGroup = (ActivityGroup)RegionTainanActivity.this.getParent();
					LinearLayout group_layout = (LinearLayout)parentActivityGroup.getWindow().findViewById(R.id.empty_active_group);			        
					group_layout.removeAllViews();
									
					// The listener captures theList, so the tapped position maps back to the same
					// entry the adapter shows.
					String itemid = theList.get(position).getId();
					
					String targetClassName = getResources().getString(R.string.Mudslide2TainanActivity);
					Intent intent = new Intent(parent.getContext(), Class.forName(targetClassName));	  
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
					Bundle bundle = new Bundle();
					
					bundle.putString("id", itemid);
					bundle.putString("activityName", getResources().getString(R.string.Mudslide2TainanActivityName).replaceAll("name", theList.get(position).getName()));
					intent.putExtras(bundle);
					
					Window wd = parentActivityGroup.getLocalActivityManager().startActivity("SubBActivity", intent);
					
					View view = wd.getDecorView();
					group_layout.addView(view);
				
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)view.getLayoutParams();
					params.width = LinearLayout.LayoutParams.MATCH_PARENT;
					params.height = LinearLayout.LayoutParams.MATCH_PARENT;
					view.setLayoutParams(params);
					
				}
				catch(Exception e) {
					Log.e(TAG, e.toString());
				}
			}
		});		
	}

	/**
	 * 低窪警戒資料
	 */
	private void lowLandWarn_getData() {
		// Fetches the lowland array and rebuilds ivLWList with station name, district, time,
		// warning status and flood status for each entry.
		String url = getResources().getString(R.string.WarnLowlandJson);
		Log.i(TAG, "url="+url);
		try{
			
			JSONArray arrays = JSONModal.getJSONArray(url);
			
			// The list is cleared after the fetch but before parsing. A null array then throws and
			// leaves the list empty, and a bad entry stops parsing and keeps only the entries
			// before it.
			ivLWList.clear();
			
			for(int i=0; i<arrays.length(); i++){
				
				JSONObject data = arrays.getJSONObject(i);
				String dist = data.getString("DistrictName");
				
				ivLWList.add(new LowlandWarn(data.getString("StationTwName"), dist
						, data.getString("DateTime")
						, data.getString("WarningStatus")
						, data.getString("FloodStatus")));
			}
			
		}catch(Exception e){
			Log.e(TAG, e.toString());
		}
	}
	
	/**
	 * Lists every lowland entry for id "0", otherwise the entries whose district exactly equals
	 * the selected name, or the no-data row when none match.
	 */
	private void lowLandWarn_createView(){
		
		ListView layout_list = (ListView)findViewById(R.id.lowLandWarn_MainListView);
		List<LowlandWarn> theList = new ArrayList<LowlandWarn>();
		
		String spinner_id = ((OneFieldCustomAdapter)getOneSpinner().getAdapter()).getId(getOneSpinner().getSelectedItemPosition()).toString();
		if(spinner_id.equals("0")){
			
			theList.addAll(ivLWList);
			layout_list.setAdapter(new LowlandFieldCustomAdapter(this, theList.toArray(new LowlandWarn[0])));
			ListUtil.setListViewHeightBasedOnChildren(layout_list);
			
		}else{
		
			String spinner_name = ((OneFieldCustomAdapter)getOneSpinner().getAdapter()).getItem(getOneSpinner().getSelectedItemPosition()).toString();
			for(LowlandWarn item : ivLWList){
				if(item.getDistrict().equals(spinner_name)){
					theList.add(item);
				}
			}
			
			if(theList.size() >0){
	    		layout_list.setAdapter(new LowlandFieldCustomAdapter(this ,theList.toArray(new LowlandWarn[0])));
	    		ListUtil.setListViewHeightBasedOnChildren(layout_list);
			}
			else{
				String[] nodata = {"查無資料"};
	    		layout_list.setAdapter(new OneFieldCustomAdapter(this ,nodata , nodata ));
	    		ListUtil.setListViewHeightBasedOnChildren(layout_list);
			}
		}
	}
	
    /**
     * 抽水站狀態
     */
	private void pumpStatus_getData(){
		// Rebuilds ivPumpList from the pump station array. Each entry gets its district, name,
		// position, formatted time, connection flag, heights, pump states, repair state, first
		// water gauge, all rain gauges and first flood sensor.
		String url = getResources().getString(R.string.PumpStationJson);
		try{
			// The list is cleared before the fetch, so any failure leaves only the stations parsed
			// before it.
			this.ivPumpList.clear();
			JSONArray arrays = JSONModal.getJSONArray(url);
			for(int i=0; i<arrays.length();i++){
				JSONObject data = arrays.getJSONObject(i);
				
				PumpStationStatus pump = new PumpStationStatus();
				
				// 區域名
				String dist_name = data.getJSONObject("DistrictInfo").getString("DistrictTwName");
				
				// 行政區
				pump.setDistrictName(dist_name);
				
				// 抽水站名稱
				pump.setPumpStationName(data.getString("PumpStationName"));
				
				// LocationBaseInfo
				pump.setLongitude(data.getJSONObject("LocationBaseInfo").getDouble("Longitude"));    // 經度
				pump.setLatitude(data.getJSONObject("LocationBaseInfo").getDouble("Latitude"));      // 緯度
				
				// 資料時間, reform to yyyy/mm/dd HH:mm
				String temp = data.getString("DateTime").replace('T', ' ').replace('-', '/');
				// Example: "YYYY-MM-DDTHH:MM:SS" becomes "YYYY/MM/DD HH:MM" after the replacements
				// and the cut of the last three characters; the input must end in ":SS" for the
				// cut to remove only the seconds.
				pump.setDateTime(temp.substring(0, temp.length()-3));
				
				// 連線狀態 
				pump.setConnectionStatus(data.getBoolean("ConnectionStatus"));  // On/Off
				
				// 內水位高度
				pump.setWaterInnerHeight(get2DigitDoubleValue(data.getDouble("WaterInnerHeight")));
				
				// 堤頂顯示外水位高度
				pump.setDikeOuterHeight(get2DigitDoubleValue(data.getDouble("DikeOuterHeight")));
				
				// 抽水機狀態
				pump.setStatus(data.getString("PumpStatus").replace('|', ',').split(","));
				
				// 搶修狀態
				pump.setAlarmPumpStatus(data.getString("AlarmPumpStatus"));
				
				// 水位計狀態資訊, 只取第一筆
				JSONArray waterStationArray = data.getJSONArray("WaterInfos");
				// Only the first water gauge is kept; its level is formatted to at most two
				// decimals, or "--" below -100.
				if(waterStationArray.length() > 0){
					PumpWaterStation station = new PumpWaterStation();
					
					station.setName(waterStationArray.getJSONObject(0).getString("WaterStationName"));
					station.setWaterLevel(get2DigitDoubleValue(waterStationArray.getJSONObject(0).getDouble("WaterLevel")));
					
					pump.waterStationList.add(station);
				}
				
				// 雨量計狀態資訊
				JSONArray rainArray = data.getJSONArray("RainInfos");
				// Every rain gauge is kept; its 10-minute total goes through getDoubleValue,
				// unrounded, with "--" below -100.
				for(int k=0; k<rainArray.length(); k++){
					PumpRainStation station = new PumpRainStation();
					station.setName(rainArray.getJSONObject(k).getString("RainStationName"));
					station.setAcc10MinRainfall(this.getDoubleValue(rainArray.getJSONObject(k).getDouble("Acc10MinRainQty")));

					pump.rainStationList.add(station);
				}
					
				// 淹水感水器狀態資訊
				JSONArray floodArray = data.getJSONArray("FloodInfos");
				// Only the first flood sensor is used; its FloodStatusID is kept as an integer
				// string, as the adapter compares it with "0"/"1"/"2".
				if(floodArray.length() > 0){
					PumpFloodStation station = new PumpFloodStation();
					station.setName(floodArray.getJSONObject(0).getString("FloodStationName"));
					station.setStatus(floodArray.getJSONObject(0).getInt("FloodStatusID")+"");
					
					pump.floodStationList.add(station);
				}
				
				// A station is added only after all its fields parse; a missing key in any nested
				// object throws and ends the whole load.
				this.ivPumpList.add(pump);
			}
			
		}catch(Exception e){
			Log.e(TAG, e.toString());
		}
	}
	
	/**
	 * Shows all stations for id "0", otherwise exact district-name matches, or the no-data row
	 * when none match.
	 */
	private void pumpStatus_createView(){
		ListView layout_list = (ListView)findViewById(R.id.pumpStatus_MainListView);
		
		ArrayList<PumpStationStatus> theList = new ArrayList<PumpStationStatus>();
		
		String spinner_id = ((OneFieldCustomAdapter)getOneSpinner().getAdapter()).getId(getOneSpinner().getSelectedItemPosition()).toString();
		if(spinner_id.equals("0")){
			
			theList.addAll(this.ivPumpList);
			layout_list.setAdapter(new PumpStationStatusAdapter(this, theList));
			ListUtil.setListViewHeightBasedOnChildren(layout_list);
			
		}else{
			
			String spinner_name = ((OneFieldCustomAdapter)getOneSpinner().getAdapter()).getItem(getOneSpinner().getSelectedItemPosition()).toString();
			for(PumpStationStatus item : this.ivPumpList){
				if(item.getDistrictName().equals(spinner_name)){
					theList.add(item);
				}
			}
			
			if(theList.size() >0){
				
				layout_list.setAdapter(new PumpStationStatusAdapter(this ,theList));
	    		ListUtil.setListViewHeightBasedOnChildren(layout_list);
	    		
			}
			else{
				String[] nodata = {"查無資料"};
	    		layout_list.setAdapter(new OneFieldCustomAdapter(this ,nodata , nodata ));
	    		ListUtil.setListViewHeightBasedOnChildren(layout_list);
			}
		}
	}
	
	/**
	 * 移動式抽水機
	 */
	private void movablePump_getData(){
		// Rebuilds ivMovPumpList in the same way as pumpStatus_getData. Each entry gets district,
		// name, position, time cut to minutes, connection, inner height, pump states split on "|"
		// or ",", and the alarm, remote, auto and on-site switch strings.
		String url = getResources().getString(R.string.MovablePumpJson);
		try{
			
			// The list is cleared before the fetch; a failure keeps only the entries parsed so
			// far.
			this.ivMovPumpList.clear();
			JSONArray arrays = JSONModal.getJSONArray(url);
			for(int i=0;i<arrays.length();i++){
				// station
				JSONObject data = arrays.getJSONObject(i);
				
				MovablePumpStatus status = new MovablePumpStatus();
				
				// 區域名
				String dist_name =  data.getJSONObject("DistrictInfo").getString("DistrictTwName");
				
				// 行政區
				status.setDistrictName(dist_name);
				
				// 抽水站名稱
				status.setPumpStationName(data.getString("PumpStationName"));
				
				// LocationBaseInfo
				status.setLongitude(data.getJSONObject("LocationBaseInfo").getDouble("Longitude"));    // 經度
				status.setLatitude(data.getJSONObject("LocationBaseInfo").getDouble("Latitude"));      // 緯度
				
				// 資料時間, to yyyy/mm/dd HH:mm
				String temp = data.getString("DateTime").replace('T', ' ').replace('-', '/');
				// Uses the same time reshaping as the pump stations: separators are replaced and
				// the last three characters dropped.
				status.setDateTime(temp.substring(0, temp.length()-3));
				
				// 連線狀態
				status.setConnectionStatus(data.getBoolean("ConnectionStatus"));
				
				// 內水位標高
				status.setWaterInnerHeight(this.get2DigitDoubleValue(data.getDouble("WaterInnerHeight")));
				
				// 抽水機狀態
				status.setStatus(data.getString("PumpStatus").replace('|', ',').split(","));
								
				// 警報狀況
				status.setAlarm(data.getString("Alarm"));
				
				// 遙控狀態
				status.setRemoteStatus(data.getString("RemoteStatus"));
				
				// 自動狀態
				status.setAutoStatus(data.getString("AutoStatus"));
				
				// 現場開關狀態
				status.setPumpOpen(data.getString("PumpOpen"));
				
				this.ivMovPumpList.add(status);
			}
		}catch(Exception e){
			Log.e(TAG, e.toString());
		}
	}
	
   /**
     * 移動式抽水機
     */
	private void movablePump_createView(){
		// Makes the same three-way choice as the pump list, over the movable pump entries.
		ListView layout_list = (ListView)findViewById(R.id.movablePump_MainListView);
		
		ArrayList<MovablePumpStatus> theList = new ArrayList<MovablePumpStatus>();
		
		String spinner_id = ((OneFieldCustomAdapter)getOneSpinner().getAdapter()).getId(getOneSpinner().getSelectedItemPosition()).toString();
		if(spinner_id.equals("0")){
			
			theList.addAll(this.ivMovPumpList);
			layout_list.setAdapter(new MovablePumpStatusAdapter(this, theList));
			ListUtil.setListViewHeightBasedOnChildren(layout_list);
			
		}else{
			
			String spinner_name = ((OneFieldCustomAdapter)getOneSpinner().getAdapter()).getItem(getOneSpinner().getSelectedItemPosition()).toString();
			for(MovablePumpStatus item : this.ivMovPumpList){
				if(item.getDistrictName().equals(spinner_name)){
					theList.add(item);
				}
			}
			
			if(theList.size() >0){
				
				layout_list.setAdapter(new MovablePumpStatusAdapter(this ,theList));
	    		ListUtil.setListViewHeightBasedOnChildren(layout_list);
	    		
			}
			else{
				String[] nodata = {"查無資料"};
	    		layout_list.setAdapter(new OneFieldCustomAdapter(this ,nodata , nodata ));
	    		ListUtil.setListViewHeightBasedOnChildren(layout_list);
			}
		}
	}
	
	/**
	 * 地下道封閉
	 */
	private void subway_getData(){
		// Rebuilds ivSubwayList with district, name, position, time, connection, status text, and
		// the PumpStatus string split into one-character states.
		String url = getResources().getString(R.string.SubwayJson);
		try{
			
			this.ivSubwayList.clear();
			JSONArray arrays = JSONModal.getJSONArray(url);
			for(int i=0;i<arrays.length();i++){
				// station
				JSONObject data = arrays.getJSONObject(i);
				
				SubwayStatus status = new SubwayStatus();
				
				// 區域名
				String dist_name =  data.getJSONObject("DistrictInfo").getString("DistrictTwName");
								
				// 行政區
				status.setDistrictName(dist_name);
				
				// 地下道名稱
				status.setSubwayName(data.getString("StationTwName"));
				
				// LocationBaseInfo
				status.setLongitude(data.getJSONObject("LocationBaseInfo").getDouble("Longitude"));    // 經度
				status.setLatitude(data.getJSONObject("LocationBaseInfo").getDouble("Latitude"));      // 緯度
				
				// 資料時間, to yyyy/mm/dd HH:mm
				String temp = data.getString("DateTime").replace('T', ' ').replace('-', '/');
				status.setDateTime(temp.substring(0, temp.length()-3));
				
				// 連線狀態
				status.setConnectionStatus(data.getBoolean("ConnectionStatus"));
				
				// 模組狀態描述
				status.setStatusDescriptions(data.getString("StatusDescription"));
				
				// 狀態
				String[] tempStatus = new String[data.getString("PumpStatus").length()];
				// Example: "101" gives {"1","0","1"}, and an empty string gives an empty array.
				// The string is fetched again for each character.
				for(int k=0; k<tempStatus.length; k++){
					tempStatus[k] = data.getString("PumpStatus").substring(k, k+1);
				}
				status.setStatus(tempStatus);
				
				this.ivSubwayList.add(status);
			}
		}catch(Exception e){
			Log.e(TAG, e.toString());
		}
	}
	
	/**
	 * Makes the same three-way choice as the other status lists, over the subway entries.
	 */
	private void subway_createView(){
		ListView layout_list = (ListView)findViewById(R.id.subway_MainListView);
		
		ArrayList<SubwayStatus> theList = new ArrayList<SubwayStatus>();
		
		String spinner_id = ((OneFieldCustomAdapter)getOneSpinner().getAdapter()).getId(getOneSpinner().getSelectedItemPosition()).toString();
		if(spinner_id.equals("0")){
			
			theList.addAll(this.ivSubwayList);
			layout_list.setAdapter(new SubwayStatusAdapter(this, theList));
			ListUtil.setListViewHeightBasedOnChildren(layout_list);
			
		}else{
			
			String spinner_name = ((OneFieldCustomAdapter)getOneSpinner().getAdapter()).getItem(getOneSpinner().getSelectedItemPosition()).toString();
			for(SubwayStatus item : this.ivSubwayList){
				if(item.getDistrictName().equals(spinner_name)){
					theList.add(item);
				}
			}
			
			if(theList.size() >0){
				
				layout_list.setAdapter(new SubwayStatusAdapter(this ,theList));
	    		ListUtil.setListViewHeightBasedOnChildren(layout_list);
	    		
			}
			else{
				String[] nodata = {"查無資料"};
	    		layout_list.setAdapter(new OneFieldCustomAdapter(this ,nodata , nodata ));
	    		ListUtil.setListViewHeightBasedOnChildren(layout_list);
			}
		}
		
	}
	
	/**
	 * Each load task pairs a fetch with its view. onPreExecute shows a cancelable, indeterminate
	 * progress dialog, doInBackground runs the fetch off the UI thread, and onPostExecute builds
	 * the list on the UI thread and dismisses that dialog. doInBackground returns null.
	 */
	class Loadin_rstCity_AsyncTask extends AsyncTask<String, Integer, Integer>{	 
		ProgressDialog dialog = null;
		@Override
		protected void onPreExecute(){ 			
			// The dialog uses the hosting parent activity as its context.
			dialog = ProgressDialog.show(RegionTainanActivity.this.getParent(),"",getResources().getString(R.string.dialog_loading), true, true);
		}
		
		@Override
		protected Integer doInBackground(String... params){ 		 
			rstCity_getData(params[0]);		
			return null;
		}
		protected void onPostExecute(Integer result){	  
			rstCity_createView();
			// The dialog is dismissed only after the view is built; cancelling the dialog does not
			// stop the task.
			dialog.dismiss();
		}
	}	
	
	/**
	 * Follows the same pattern for the river basins, with wstBasin_jsonUrl as its only parameter.
	 */
	class Loadin_wstBasin_AsyncTask extends AsyncTask<String, Integer, Integer>{	 
		ProgressDialog dialog = null;
		@Override
		protected void onPreExecute(){ 			
			dialog = ProgressDialog.show(RegionTainanActivity.this.getParent(),"",getResources().getString(R.string.dialog_loading), true, true);
		}
		
		@Override
		protected Integer doInBackground(String... params){ 		 
			wstBasin_getData(params[0]);		
			return null;
		}
		protected void onPostExecute(Integer result){	  
			wstBasin_createView();
			dialog.dismiss();
		}
	}	
	
	
	/**
	 * Follows the same pattern for reservoirs, with res_jsonUrl as its parameter.
	 */
	class Loadin_res_AsyncTask extends AsyncTask<String, Integer, Integer>{	 
		ProgressDialog dialog = null;
		@Override
		protected void onPreExecute(){ 			
			dialog = ProgressDialog.show(RegionTainanActivity.this.getParent(),"",getResources().getString(R.string.dialog_loading), true, true);
		}
		
		@Override
		protected Integer doInBackground(String... params){ 		 
			res_getData(params[0]);		
			return null;
		}
		protected void onPostExecute(Integer result){	  
			res_createView();
			dialog.dismiss();
		}
	}	
	
	/**
	 * Follows the same pattern for drainage, with drain_jsonUrl as its parameter.
	 */
	class Loadin_drain_AsyncTask extends AsyncTask<String, Integer, Integer>{	 
		ProgressDialog dialog = null;
		@Override
		protected void onPreExecute(){ 			
			dialog = ProgressDialog.show(RegionTainanActivity.this.getParent(),"",getResources().getString(R.string.dialog_loading), true, true);
		}
		
		@Override
		protected Integer doInBackground(String... params){ 		 
			drain_getData(params[0]);		
			return null;
		}
		protected void onPostExecute(Integer result){	  
			drain_createView();
			dialog.dismiss();
		}
	}	
	
	/**
	 * The slope, lowland, pump, movable pump and subway tasks take no parameters; their fetch
	 * methods read their URLs from resources.
	 */
	class Loadin_mudslide_AsyncTask extends AsyncTask<String, Integer, Integer>{	 
		ProgressDialog dialog = null;
		@Override
		protected void onPreExecute(){ 			
			dialog = ProgressDialog.show(RegionTainanActivity.this.getParent(),"",getResources().getString(R.string.dialog_loading), true, true);
		}
		
		@Override
		protected Integer doInBackground(String... params){ 		 
			mudslide_getData();		
			return null;
		}
		protected void onPostExecute(Integer result){	  
			mudslide_createView();
			dialog.dismiss();
		}
	}	
	
	/**
	 * Follows the same pattern for lowland warnings.
	 */
	class Loadin_lowLandWarn_AsyncTask extends AsyncTask<String, Integer, Integer>{	 
		ProgressDialog dialog = null;
		@Override
		protected void onPreExecute(){ 			
			dialog = ProgressDialog.show(RegionTainanActivity.this.getParent(),"",getResources().getString(R.string.dialog_loading), true, true);
		}
		
		@Override
		protected Integer doInBackground(String... params){ 		 
			lowLandWarn_getData();		
			return null;
		}
		protected void onPostExecute(Integer result){	  
			lowLandWarn_createView();
			dialog.dismiss();
		}
	}
	
	/**
	 * Follows the same pattern for pump stations.
	 */
	class Loadin_pumpStatus_AsyncTask extends AsyncTask<String, Integer, Integer>{	 
		ProgressDialog dialog = null;
		@Override
		protected void onPreExecute(){ 			
			dialog = ProgressDialog.show(RegionTainanActivity.this.getParent(),"",getResources().getString(R.string.dialog_loading), true, true);
		}
		
		@Override
		protected Integer doInBackground(String... params){ 		 
			pumpStatus_getData();		
			return null;
		}
		protected void onPostExecute(Integer result){	  
			pumpStatus_createView();
			dialog.dismiss();
		}
	}
	
	/**
	 * Follows the same pattern for movable pumps.
	 */
	class Loadin_movablePump_AsyncTask extends AsyncTask<String, Integer, Integer>{	 
		ProgressDialog dialog = null;
		@Override
		protected void onPreExecute(){ 			
			dialog = ProgressDialog.show(RegionTainanActivity.this.getParent(),"",getResources().getString(R.string.dialog_loading), true, true);
		}
		
		@Override
		protected Integer doInBackground(String... params){ 		 
			movablePump_getData();		
			return null;
		}
		protected void onPostExecute(Integer result){	  
			movablePump_createView();
			dialog.dismiss();
		}
	}
	
	/**
	 * Follows the same pattern for subway closures.
	 */
	class Loadin_subway_AsyncTask extends AsyncTask<String, Integer, Integer>{	 
		ProgressDialog dialog = null;
		@Override
		protected void onPreExecute(){ 			
			dialog = ProgressDialog.show(RegionTainanActivity.this.getParent(),"",getResources().getString(R.string.dialog_loading), true, true);
		}
		
		@Override
		protected Integer doInBackground(String... params){ 		 
			subway_getData();		
			return null;
		}
		protected void onPostExecute(Integer result){	  
			subway_createView();
			dialog.dismiss();
		}
	}
	
	/**
	 * 取得double值, 若小於-100則顯示--
	 */
	private String getDoubleValue(double temp){
		// Returns "--" for values below -100, otherwise Java's default double text. Example: 12.5
		// gives "12.5", 3.0 gives "3.0", -100 gives "-100.0", and -100.5 gives "--".
		if(temp < -100){
			return "--";
		}
		else{
			return temp+"";
		}
	}
	
	/**
	 * 取得double值(最多兩位小數), 若小於-100顯示--
	 */
	private String get2DigitDoubleValue(double temp){
		// Returns "--" below -100, otherwise the value with at most two decimals and no trailing
		// zeros, through DecimalFormat "0.##" with the default locale's symbols. Example: 3.14159
		// gives "3.14", 2.5 gives "2.5", and 2.0 gives "2".
		if(temp < -100){
			return "--";
		}
		else{
			DecimalFormat df = new DecimalFormat("0.##");
			
	        return df.format(temp);
		}
	}
}
