/*
 * Lists station pump status, with a spinner to filter it by district. The lifecycle matches the
 * other warning screens: onCreate sets the title, back target, menu and refresh button, and
 * onStart or refresh runs LoadingDataAsyncTask. On a worker thread, getData parses the feed into
 * SubwayStatus objects and a distinct district list, then swaps both into volatile fields.
 * setSpinnerAndShowData then fills the spinner on the UI thread. Its listener filters the stored
 * stations into the list view each time a district is chosen.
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
import tw.gov.melvaren.pro.adapter.OneFieldCustomAdapter;
import tw.gov.melvaren.pro.adapter.SubwayStatusAdapter;
import tw.gov.melvaren.pro.base.BaseActivity;
import tw.gov.melvaren.pro.data.BundleModal;
import tw.gov.melvaren.pro.data.JSONModal;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.data.sqldata.MenuButton;
import tw.gov.melvaren.pro.datatype.SubwayStatus;
import tw.gov.melvaren.pro.template.OneMenuOneSpinnerTemplate;

public class SubwayTainanActivity extends OneMenuOneSpinnerTemplate implements BaseActivity{

	private static final String TAG = "SubwayTainanActivity";

    private MenuButton menubutton;

    private String JsonUrl = "";

    /**
     * Taken from the "activityName" extra if the intent has extras; otherwise it stays "".
     */
    private String activityName = "";

    private String sourceFullClassName = "";

    /**
     * Both lists are built by getData on the background thread and then swapped in whole.
     */
    private volatile List<SubwayStatus> ivSubwayList = new ArrayList<SubwayStatus>();
    /**
     * The first entry is always the whole-city label; the other districts follow in the order they
     * first appear in the feed.
     */
    private volatile List<String> ivDists = new ArrayList<String>();

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setMenuTitle(getResources().getString(R.string.SubwayTainanActivityName));
        init();
        initMenuButton();
        initRefreshButton();
        setAbstractContentView(R.layout.listview_board);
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
        setMenuButton(new MenuButtonCustomAdapter(this, menu_id, menu_activity, menu_type, menu_name, getMenuTitle().getText().toString()), (int)getResources().getDimension(R.dimen.pop_x), (int)getResources().getDimension(R.dimen.pop_y));
    }

    private void initRefreshButton(){
    	getRefreshButton().setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				showSelectData();
			}
    	});
    }

	@Override
	public void init() {
    	// Records this screen as the current one under "which_now_activity" in shared preferences.
    	SharedPreferencesModal.saveSharedPreferences(SubwayTainanActivity.this, "which_now_activity", getResources().getString(R.string.SubwayTainanActivity));
    	
	    try {
			sourceFullClassName = getResources().getString(R.string.StartActivity);
			JsonUrl = getResources().getString(R.string.SubwayJson);
	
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
	protected void onStart() {
		super.onStart();
		
		// Reloads each time the activity becomes visible, not just on creation.
		showSelectData();
	}

	private void showSelectData() {

		new LoadingDataAsyncTask().execute(JsonUrl);
        
	}

	@Override
	public void getData(String url) {

		Log.i(TAG, "url=" + url);

		List<SubwayStatus> newSubways = new ArrayList<SubwayStatus>();

		List<String> newDists = new ArrayList<String>();
		// Added first so the whole-city choice is spinner position 0, ahead of every parsed
		// district.
		newDists.add("全臺南市");

        try {
			JSONArray ja = JSONModal.getJSONArray(url);

            for(int i = 0; i < ja.length(); i ++) {
            	try {
            	JSONObject jo = ja.getJSONObject(i);
            	String tmpDist = jo.getJSONObject("DistrictInfo").getString("DistrictTwName");
            	SubwayStatus tmpSub = new SubwayStatus();
            	tmpSub.setDistrictName(tmpDist);
            	tmpSub.setSubwayName(jo.getString("StationTwName"));
            	tmpSub.setLongitude(jo.getJSONObject("LocationBaseInfo").getDouble("Longitude"));
            	tmpSub.setLatitude(jo.getJSONObject("LocationBaseInfo").getDouble("Latitude"));
        		// A "yyyy-MM-ddTHH:mm:ss" value becomes "yyyy/MM/dd HH:mm:ss", and the substring
        		// below then shortens it to "yyyy/MM/dd HH:mm".
        		String dt = jo.getString("DateTime").replace('T', ' ').replace('-', '/');
            	// Cutting the last three characters assumes the time ends in ":ss"; a shorter
            	// string throws and only that station is skipped.
            	tmpSub.setDateTime(dt.substring(0, dt.length() - 3)); // remove seconds returned by api
            	tmpSub.setConnectionStatus(jo.getBoolean("ConnectionStatus"));
            	tmpSub.setStatusDescriptions(jo.getString("StatusDescription"));

            	// Each character is one pump's status, so "101" becomes {"1","0","1"}; an empty
            	// string gives an empty array.
            	String statusStr = jo.getString("PumpStatus");
            	String[] status = new String[statusStr.length()];
            	for(int a = 0; a < status.length; a ++) {
            		status[a] = statusStr.substring(a, a+1);
            	}

            	tmpSub.setStatus(status);

            	newSubways.add(tmpSub);

            	// Keeps district names distinct and skips empty names, so a station with no
            	// district appears only under the whole-city choice.
            	if(!newDists.contains(tmpDist) && !tmpDist.equals("")) newDists.add(tmpDist);
            	} catch(Exception e) {
            		// A station that fails to parse is skipped; the others are kept.
            		Log.e(TAG, e.toString());
            	}
            }

        } catch(Exception e) {
        	// A missing array leaves only the whole-city entry and no stations.
        	Log.e(TAG, e.toString());
        }

        // New lists replace the old ones whole, so a failed fetch also clears the previous
        // stations. The volatile writes make the finished lists visible to the UI thread.
        ivDists = newDists;
        ivSubwayList = newSubways;

	}

	@Override
	public void setSpinnerAndShowData() {

		// Without stations the spinner is never set up, so an earlier district list stays shown;
		// the list is emptied.
		if(ivSubwayList == null || ivSubwayList.size() == 0) {
			((ListView)findViewById(R.id.MainListView)).setAdapter(null);
			Toast.makeText(this, getResources().getString(R.string.toast_nodata), Toast.LENGTH_SHORT).show();
			return;
		}

		// The same array serves as both labels and values of the spinner adapter.
		String[] dists = ivDists.toArray(new String[0]);

		//set spinner
		getOneSpinner().setAdapter(new OneFieldCustomAdapter(this, dists, dists));
		// Set on every load, replacing the previous listener; it reads ivSubwayList at selection
		// time, not at registration.
		getOneSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				ArrayList<SubwayStatus> tmpB = new ArrayList<SubwayStatus>();

				// A label starting with the whole-city text keeps every station; any other label
				// keeps only exact district matches.
				String selDist = getOneSpinner().getSelectedItem().toString();

				// Read into a local once, so the loop works on a single list even if a reload
				// swaps the field meanwhile.
				List<SubwayStatus> stations = ivSubwayList;
				for(int b = 0; b < stations.size(); b ++) {
					SubwayStatus tmpS = stations.get(b);

					if(selDist.startsWith("全臺南市")) {
						tmpB.add(tmpS);
					} else if (tmpS.getDistrictName().equals(selDist)) {
						tmpB.add(tmpS);
					}
				}

			    SubwayStatusAdapter tmpAdapter = new SubwayStatusAdapter(SubwayTainanActivity.this, tmpB);

			    // Clears child activities hosted by this activity's local manager before the list
			    // is rebound.
			    getLocalActivityManager().removeAllActivities();
				ListView lv = (ListView)findViewById(R.id.MainListView);
				lv.setAdapter(tmpAdapter);
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});

	}

	 class LoadingDataAsyncTask extends AsyncTask<String, Integer, Integer> {
			ProgressDialog progressDialog = null;
			@Override
			protected Integer doInBackground(String... urls) {
				getData(urls[0]);
				return null;
			}
			@Override
			protected void onPostExecute(Integer result) {
				setSpinnerAndShowData();
				// Dismissed only after the spinner is set, so the dialog covers the rebuild. The
				// dialog's window is gone once the parent is destroyed; dismissing it then throws.
				if(!SubwayTainanActivity.this.getParent().isDestroyed()) progressDialog.dismiss();
			}
			@Override
			protected void onPreExecute() {
				// Shown on the parent because this activity's window is embedded in it. The flags
				// make the dialog indeterminate and cancelable.
				progressDialog = ProgressDialog.show(SubwayTainanActivity.this.getParent(), "", getResources().getString(R.string.dialog_loading), true, true);
			}
		}

	 /**
	  * Values below -100 show as "--"; any other value uses Java's default double text, so 3.0
	  * gives "3.0" and -100.0 gives "-100.0".
	  */
	 @SuppressWarnings("unused")
	private String getDoubleValue(final double d){
		  
		 String result;

		  if(d < -100D) {
		    result = "--";
		  } else {
		    result = d + "";
		  }

		  return result;
	 }

	 @SuppressWarnings("unused")
	private String get2DigitDoubleValue(final double d){

		  String result;

		  if(d < -100D) {
			result = "--";
			} else {
			  DecimalFormat df = new DecimalFormat("#.##");

			  result = df.format(d);
			}

		  return result;
	 }

}
