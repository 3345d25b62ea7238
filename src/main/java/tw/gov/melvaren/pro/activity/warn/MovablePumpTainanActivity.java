/*
 * Fetches a JSON array of pump stations, turns its elements into MovablePumpStatus records and
 * shows them in a list filtered by a district spinner. onStart and the refresh button each run
 * LoadingDataAsyncTask. Its background step calls getData, which fills ivPumpList and ivDists, and
 * its UI step calls setSpinnerAndShowData, which rebuilds the spinner and wires its selection to
 * rebuild the list. Those two fields are the only state passed from the background step to the UI
 * step. init runs in onCreate and sets the URL that every load uses.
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.adapter.MenuButtonCustomAdapter;
import tw.gov.melvaren.pro.adapter.MovablePumpStatusAdapter;
import tw.gov.melvaren.pro.adapter.OneFieldCustomAdapter;
import tw.gov.melvaren.pro.base.BaseActivity;
import tw.gov.melvaren.pro.data.BundleModal;
import tw.gov.melvaren.pro.data.JSONModal;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.data.sqldata.MenuButton;
import tw.gov.melvaren.pro.datatype.MovablePumpStatus;
import tw.gov.melvaren.pro.template.OneMenuOneSpinnerTemplate;

public class MovablePumpTainanActivity extends OneMenuOneSpinnerTemplate implements BaseActivity{

	private static final String TAG = MovablePumpTainanActivity.class.getSimpleName();
	private MenuButton menubutton;
	private String JsonUrl = "";
	private String activityName = "";
	private String sourceFullClassName = "";
	/**
	 * Pump records from the last completed load; the spinner listener reads this field each time a
	 * district is picked, so it always filters the newest data.
	 */
	private List<MovablePumpStatus> ivPumpList = new ArrayList<MovablePumpStatus>();
	/**
	 * Spinner entries: once a load completes, index 0 is always the whole-city label from getData,
	 * followed by each distinct non-empty district in the order first seen.
	 */
	private List<String> ivDists = new ArrayList<String>();
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMenuTitle(getResources().getString(R.string.MovablePumpTainanActivityName));
		// The title must be set before initMenuButton, which reads it back from getMenuTitle() as
		// the menu adapter's label.
		init();
		initMenuButton();
		initRefreshButton();
		setAbstractContentView(R.layout.listview_board);
	}
	
	private void initMenuButton(){
		menubutton = new MenuButton(this, false);
		// Each row of the warn-type menu list is copied column by column into four parallel
		// arrays, so index i in each array describes the same menu entry.
		Cursor c = menubutton.getMenuButtonList_by_type("warn");
		String[] menu_id = new String[c.getCount()];
		String[] menu_activity = new String[c.getCount()];
		String[] menu_type = new String[c.getCount()];
		String[] menu_name = new String[c.getCount()];
	
		// With zero rows moveToFirst finds nothing, but the loop body never runs and four empty
		// arrays reach the adapter.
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
		setMenuButton(new MenuButtonCustomAdapter(this,menu_id,menu_activity,menu_type,menu_name,getMenuTitle().getText().toString()),
				(int)getResources().getDimension(R.dimen.pop_x),(int)getResources().getDimension(R.dimen.pop_y));
	}
	
	private void initRefreshButton(){
		getRefreshButton().setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				showSelectData();
			}
		});
	}
	
	private void showSelectData(){
		// A new task is made on each call because an AsyncTask instance may be executed only once;
		// a second tap while loading starts another task.
		new LoadingDataAsyncTask().execute(new String[] {JsonUrl});
	}
	
	
	@Override
	public void init() {
		SharedPreferencesModal.saveSharedPreferences(this,"which_now_activity",getResources().getString(R.string.MovablePumpTainanActivity));
		try {
			sourceFullClassName = getResources().getString(R.string.StartActivity);
			JsonUrl = getResources().getString(R.string.MovablePumpJson);
			
			Bundle bundle = this.getIntent().getExtras();
			if(bundle!=null){
				this.activityName = bundle.getString("activityName");
			}

			Hashtable<String,String> data = new Hashtable<String,String>();
			data.put("activityName", "Start~");
			setBackActivity(sourceFullClassName,BundleModal.CreateBundle(data));

		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}		
	}
	@Override
	protected void onStart(){
		super.onStart();
		// Loading here rather than in onCreate refreshes the data every time the screen becomes
		// visible again.
		showSelectData();
	}
	@Override
	public void getData(String _url) {
		Log.i(TAG,"url="+_url);
		
		List<MovablePumpStatus> pumpList = new ArrayList<MovablePumpStatus>();
		
		List<String> dists = new ArrayList<String>();
		// The whole-city label is put first, and the spinner listener matches it with startsWith
		// to show every pump.
		dists.add("全臺南市");
		
	
		try {
			JSONArray result = JSONModal.getJSONArray(_url);
			
			for(int i=0; i<result.length(); i++)
			{
				// Each element has its own try, so one malformed pump is logged and skipped while
				// the rest still load.
				try {
				JSONObject o = result.getJSONObject(i);
				String districtName= o.getJSONObject("DistrictInfo").getString("DistrictTwName");
				
				MovablePumpStatus data = new MovablePumpStatus();
				data.setPumpStationName(o.getString("PumpStationName"));
				data.setDistrictName(districtName);
				data.setLongitude(o.getJSONObject("LocationBaseInfo").getDouble("Longitude"));
				data.setLatitude(o.getJSONObject("LocationBaseInfo").getDouble("Latitude"));
				
				String dateTimeTmp = o.getString("DateTime");
				dateTimeTmp = dateTimeTmp.replace('T',' ');
				dateTimeTmp = dateTimeTmp.replace('-', '/');
				// Drops the last three characters, so "2020-05-01T12:30:00" becomes "2020/05/01
				// 12:30"; a value shorter than three characters throws and that pump is skipped.
				dateTimeTmp = dateTimeTmp.substring(0, dateTimeTmp.length()-3);
				data.setDateTime(dateTimeTmp);
				
				data.setConnectionStatus(o.getBoolean("ConnectionStatus"));
				// Heights are formatted by get2DigitDoubleValue: 1.256 becomes "1.26" and -999
				// becomes "--".
				data.setWaterInnerHeight(get2DigitDoubleValue(o.getDouble("WaterInnerHeight")));
				// Both '|' and ',' act as separators: "A|B,C" yields the three entries A, B and C.
				String[] status = o.getString("PumpStatus").replace('|', ',').split(",");
				data.setStatus(status);
				data.setAlarm(o.getString("Alarm"));
				data.setRemoteStatus(o.getString("RemoteStatus"));
				data.setAutoStatus(o.getString("AutoStatus"));
				data.setPumpOpen(o.getString("PumpOpen"));
				
				
				pumpList.add(data);
				// A pump with an empty district is still listed under the whole-city choice but
				// adds no spinner entry; contains keeps the district list free of duplicates.
				if( !dists.contains(districtName) && !districtName.equals("") )
					dists.add(districtName);
				} catch (Exception e) {
					Log.e(TAG,e.toString());
				}
			}
	
		} catch (Exception e) {
			Log.e(TAG,e.toString());
		}
		// These assignments also run after an outer failure, so a failed fetch replaces earlier
		// data with empty lists and the no-data toast follows.
		ivPumpList = pumpList;
		ivDists = dists;
	}
	
	
	@Override
	public void setSpinnerAndShowData() {
		// On empty data the old spinner stays, the list is emptied and a toast is shown.
		if( ivPumpList==null || ivPumpList.size()==0 ){
			((ListView)findViewById(R.id.MainListView)).setAdapter(null);
			Toast.makeText(this,getResources().getString(R.string.toast_nodata), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The spinner shows the same array it is given as labels, and a fresh adapter and listener
		// are set on every load that returns pumps.
		String[] areaArray = ivDists.toArray(new String[0]);
		getOneSpinner().setAdapter(new OneFieldCustomAdapter(this,areaArray,areaArray));
		//attach listener for spinner
		getOneSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

					ArrayList<MovablePumpStatus> sectDataList = new ArrayList<MovablePumpStatus>();
					String districtName = getOneSpinner().getSelectedItem().toString();	
					List<MovablePumpStatus> pumpList = ivPumpList;
					
					for(int i=0; i<pumpList.size(); i++){
						MovablePumpStatus data = pumpList.get(i);
						
						// Choosing the whole-city entry keeps every pump; any other choice keeps
						// only pumps whose district equals it exactly.
						if(districtName.startsWith("全臺南市"))		 	sectDataList.add(data);
						else if(data.getDistrictName().equals(districtName))	sectDataList.add(data);
					}
					
					MovablePumpStatusAdapter lAdapter = new MovablePumpStatusAdapter(MovablePumpTainanActivity.this, sectDataList);
					getLocalActivityManager().removeAllActivities();
					ListView lv = (ListView)findViewById(R.id.MainListView);
					lv.setAdapter(lAdapter);	
			}
			public void onNothingSelected(AdapterView<?> arg0) {}		
		});
	}
	
	/**
	 * Shows a cancelable, indeterminate progress dialog on the parent activity while getData runs
	 * off the UI thread, then fills the screen back on the UI thread.
	 */
	class LoadingDataAsyncTask extends AsyncTask<String, Integer, Integer> {
		ProgressDialog progressDialog = null;
		@Override
		protected Integer doInBackground(String... UrlString) {	
			
			// Runs off the UI thread and builds new lists that replace the old ones only when
			// complete, so onPostExecute and the spinner never read a list being filled.
			getData(UrlString[0]);
			
			return null;
		}

		@Override
		protected void onPostExecute(Integer integer) {
			
			setSpinnerAndShowData();
			// The dialog's window is gone once the parent is destroyed; dismissing it then throws.
			if(!MovablePumpTainanActivity.this.getParent().isDestroyed())
				progressDialog.dismiss();
			
		}
		@Override
		protected void onPreExecute(){
			progressDialog = ProgressDialog.show(MovablePumpTainanActivity.this.getParent(), "",getResources().getString(R.string.dialog_loading), true, true);
			
		}
	}
	
	// =-='Private method'-=========================================================== 
	/**
	 * Format Double type to specified format data and return it's String type value
	 * @param _value : double type value which will be transformed
	 * @return String type value of _value, or "--" when it is below -100
	 */
	private String get2DigitDoubleValue(final double _value){
		
		// Values below -100 print as "--"; exactly -100 still prints as "-100".
		if( _value < -100) return "--";
		else {
			// "0.##" keeps at most two decimals and drops trailing zeros: 3.0 gives "3", 2.5 gives
			// "2.5", 0.456 gives "0.46".
			DecimalFormat d = new DecimalFormat("0.##");
			return d.format(_value);	
		}
		
		
	}
	
	
}
