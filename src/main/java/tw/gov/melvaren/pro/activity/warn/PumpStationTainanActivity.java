/*
 * Shows Tainan pump stations from a JSON feed in a list that a district spinner filters. onStart
 * and the refresh button each start a LoadingDataAsyncTask. That task shows a progress dialog on
 * the parent activity, runs getData on a background thread to parse the feed into station objects
 * and district names, then calls setSpinnerAndShowData on the main thread. The two lists are the
 * only state the threads share, and getData swaps both in whole at its end. The spinner's listener
 * filters the current station list by the chosen district and hands the result to
 * PumpStationStatusAdapter.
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
import tw.gov.melvaren.pro.adapter.PumpStationStatusAdapter;
import tw.gov.melvaren.pro.base.BaseActivity;
import tw.gov.melvaren.pro.data.BundleModal;
import tw.gov.melvaren.pro.data.JSONModal;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.data.sqldata.MenuButton;
import tw.gov.melvaren.pro.datatype.PumpFloodStation;
import tw.gov.melvaren.pro.datatype.PumpRainStation;
import tw.gov.melvaren.pro.datatype.PumpStationStatus;
import tw.gov.melvaren.pro.datatype.PumpWaterStation;
import tw.gov.melvaren.pro.template.OneMenuOneSpinnerTemplate;

public class PumpStationTainanActivity extends OneMenuOneSpinnerTemplate implements BaseActivity {
	private static final String TAG = PumpStationTainanActivity.class
			.getSimpleName();
	private MenuButton menubutton;
	/**
	 * Set from a string resource in init; if a lookup there throws, it stays empty and every load
	 * passes that empty value to getData.
	 */
	private String JsonUrl = "";
	private String activityName = "";
	private String sourceFullClassName = "";

	/**
	 * Replaced as a whole by getData once a fresh list has been filled on the background thread,
	 * so the main thread never reads a list that is still being filled.
	 */
	private volatile List<PumpStationStatus> ivPumpList = new ArrayList<PumpStationStatus>();

	/**
	 * Spinner entries: the all-city entry first, then each non-empty district in the order its
	 * first parsed station appears in the feed; replaced together with ivPumpList.
	 */
	private volatile List<String> ivDists = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title is set before initMenuButton because that method passes the title's text to
		// the menu adapter.
		setMenuTitle(getResources().getString(R.string.PumpStationTainanActivityName));
		this.init();
		this.initMenuButton();
		this.initRefreshButton();
		this.setAbstractContentView(R.layout.listview_board);
	}

	/**
	 * Copies every menu row of type "warn" into four parallel arrays, cursor columns 0 to 3 going
	 * to id, activity, type and name, then builds the popup menu sized by the pop_x and pop_y
	 * dimensions. With no rows the arrays are simply empty. The cursor and helper are closed
	 * before the adapter is built because the arrays already hold the data.
	 */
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
		MenuButtonCustomAdapter adapter = new MenuButtonCustomAdapter(this,
				menu_id, menu_activity, menu_type, menu_name,
				this.getMenuTitle().getText().toString());
		this.setMenuButton(
				adapter,
				(int) getResources().getDimension(R.dimen.pop_x),
				(int) getResources().getDimension(R.dimen.pop_y));
	}

	/**
	 * Refresh takes the same path as onStart, so each click starts a new task with its own
	 * progress dialog.
	 */
	private void initRefreshButton() {
		this.getRefreshButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				PumpStationTainanActivity.this.showSelectData();
			}
		});
	}

	private void showSelectData() {
		LoadingDataAsyncTask task = new LoadingDataAsyncTask();
		String[] params = new String[1];
		params[0] = JsonUrl;
		task.execute(params);
	}

	@Override
	public void init() {
		// Kept outside the try block, so a failing lookup below does not skip recording this
		// screen.
		SharedPreferencesModal.saveSharedPreferences(this,
				"which_now_activity", getResources().getString(R.string.PumpStationTainanActivity));

		try {
			this.sourceFullClassName = getResources().getString(
					R.string.StartActivity);
			this.JsonUrl = getResources().getString(R.string.PumpStationJson);

			Bundle extras = this.getIntent().getExtras();
			if (extras != null) {
				this.activityName = extras.getString("activityName");
			}

			// intent to start (上一頁)
			Hashtable<String, String> data = new Hashtable<String, String>();
			data.put("activityName", "Start~");
			this.setBackActivity(this.sourceFullClassName,
					BundleModal.CreateBundle(data));
		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloads each time the screen becomes visible, not only when it is created.
		showSelectData();
    }

	@Override
	public void getData(String url) {
		Log.i(TAG, "url=" + url);

		// Both lists are built fresh so a refresh replaces the old data instead of appending to
		// it.
		List<PumpStationStatus> pumpList = new ArrayList<PumpStationStatus>();
		List<String> dists = new ArrayList<String>();
		// The all-city entry is always first; the spinner listener matches it by prefix and shows
		// every station for it.
		dists.add("全臺南市");

		try {
			JSONArray AllData = JSONModal.getJSONArray(url);
			for (int i = 0; i < AllData.length(); i++) {
				try {
				JSONObject item = AllData.getJSONObject(i);
				JSONObject districtObj = item.getJSONObject("DistrictInfo");
				String DistName = districtObj.getString("DistrictTwName");
				PumpStationStatus ps = new PumpStationStatus();
				ps.setDistrictName(DistName);
				ps.setPumpStationName(item.getString("PumpStationName"));
				ps.setLongitude(item.getJSONObject("LocationBaseInfo").getDouble("Longitude"));
				ps.setLatitude(item.getJSONObject("LocationBaseInfo").getDouble("Latitude"));
				// T becomes a space and hyphens become slashes, then the last three characters are
				// dropped; text shorter than three characters throws, which skips just this item.
				String dateTime = item.getString("DateTime").replace('T', ' ').replace('-', '/');
				ps.setDateTime(dateTime.substring(0, dateTime.length() - 3));
				ps.setConnectionStatus(item.getBoolean("ConnectionStatus"));
				ps.setWaterInnerHeight(get2DigitDoubleValue(item.getDouble("WaterInnerHeight")));
				ps.setDikeOuterHeight(get2DigitDoubleValue(item.getDouble("DikeOuterHeight")));
				// Both '|' and ',' separate pump states, so "1|0,1" yields three entries.
				ps.setStatus(item.getString("PumpStatus").replace('|',',').split(","));
				ps.setAlarmPumpStatus(item.getString("AlarmPumpStatus"));

				JSONArray waterInfoArray = item.getJSONArray("WaterInfos");
				// Only the first water station is kept, while every rain station in the loop below
				// is kept.
				if (waterInfoArray.length() > 0) {
					PumpWaterStation ws = new PumpWaterStation();
					ws.setName(waterInfoArray.getJSONObject(0).getString("WaterStationName"));
					ws.setWaterLevel(get2DigitDoubleValue(waterInfoArray.getJSONObject(0).getDouble("WaterLevel")));
					ps.waterStationList.add(ws);
				}

				JSONArray rainInfoArray = item.getJSONArray("RainInfos");
				for (int j = 0; j < rainInfoArray.length(); j++) {
					PumpRainStation rs = new PumpRainStation();
					rs.setName(rainInfoArray.getJSONObject(j).getString("RainStationName"));
					// Rainfall goes through getDoubleValue, so unlike the heights it is not
					// rounded.
					rs.setAcc10MinRainfall(getDoubleValue(rainInfoArray.getJSONObject(j).getDouble("Acc10MinRainQty")));
					ps.rainStationList.add(rs);
				}

				JSONArray floodArray = item.getJSONArray("FloodInfos");

				// Only the first flood station is kept; its numeric ID becomes text such as "2".
				if (floodArray.length() > 0) {
					PumpFloodStation fs = new PumpFloodStation();
					fs.setName(floodArray.getJSONObject(0).getString("FloodStationName"));
					fs.setStatus(floodArray.getJSONObject(0).getInt("FloodStatusID") + "");
					ps.floodStationList.add(fs);
				}

				// A station is added only after every field has parsed; a missing key throws, and
				// only that item is skipped because each item has its own catch.
				pumpList.add(ps);

				// A district is listed once, on its first parsed station. Stations with an empty
				// district name appear only under the all-city entry, since no other entry can
				// equal "".
				if (!dists.contains(DistName) && !DistName.equals(""))
					dists.add(DistName);
				} catch (Exception ex) {
					Log.e(TAG, ex.toString());
				}
			}

		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
		}
		this.ivPumpList = pumpList;
		this.ivDists = dists;
	}

	/**
	 * Runs on the main thread after loading; an empty result shows a toast, empties the list and
	 * leaves the old spinner unchanged.
	 */
	@Override
	public void setSpinnerAndShowData() {

		if (this.ivPumpList == null || this.ivPumpList.size() == 0) {
			((ListView) findViewById(R.id.MainListView)).setAdapter(null);
			Toast.makeText(this,
					getResources().getString(R.string.toast_nodata),
					Toast.LENGTH_SHORT).show();
			return;
		}

		String[] dists = this.ivDists.toArray(new String[0]);
		OneFieldCustomAdapter spinnAdapter = new OneFieldCustomAdapter(this, dists, dists);
		getOneSpinner().setAdapter(spinnAdapter);
		// The station list is filled only by this listener, each time the spinner reports a
		// selection.
		getOneSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				ArrayList<PumpStationStatus> pdata = new ArrayList<PumpStationStatus>();
				String item = getOneSpinner().getSelectedItem().toString();

				// Read once into a local, so one pass works through a single list even if a reload
				// replaces the field meanwhile.
				List<PumpStationStatus> stations = ivPumpList;
				for (int i = 0; i < stations.size(); i++) {
					PumpStationStatus curData = stations.get(i);
					// The all-city entry is matched with startsWith and selects every station; any
					// other entry must equal a station's district name exactly.
					if (item.startsWith("全臺南市")){
						pdata.add(curData);
					}
					else {
						if (curData.getDistrictName().equals(item)) {
							pdata.add(curData);
						}
					}
				}

				PumpStationStatusAdapter adapter = new PumpStationStatusAdapter(PumpStationTainanActivity.this, pdata);
				PumpStationTainanActivity.this.getLocalActivityManager().removeAllActivities();
				ListView list = (ListView) PumpStationTainanActivity.this.findViewById(R.id.MainListView);
				list.setAdapter(adapter);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
	}

	/**
	 * As an inner class it calls the activity's getData and setSpinnerAndShowData directly; its
	 * Integer result is always null and is not read.
	 */
	class LoadingDataAsyncTask extends AsyncTask<String, Integer, Integer> {

        ProgressDialog progressDialog = null;

        // 背景執行緒
        @Override
        protected Integer doInBackground(String... params) {
        	PumpStationTainanActivity.this.getData(params[0]);
            return null;
        }

        //主線程
        protected void onPostExecute(Integer result) {
        	PumpStationTainanActivity.this.setSpinnerAndShowData();
            // The dialog's window is gone once the parent is destroyed; dismissing it then throws.
            if (!PumpStationTainanActivity.this.getParent().isDestroyed())
                progressDialog.dismiss();
        }

        //主線程
        @Override
        protected void onPreExecute() {
            // The dialog is shown on the parent activity's window and is cancelable; cancelling it
            // does not stop the task.
            progressDialog = ProgressDialog.show(PumpStationTainanActivity.this.getParent(), "",
            		PumpStationTainanActivity.this.getResources().getString(R.string.dialog_loading), true, true);
        }
     }

	/**
	 * Values below -100 show as "--"; any other value is printed as Java prints a double, so 1.5
	 * gives "1.5" and 2 gives "2.0".
	 */
	private String getDoubleValue(double _value) {
		if (_value < -100){
			return "--";
		}
		else {
			return _value + "";
		}
	}

	/**
	 * Uses the same cutoff, and -100 itself is still formatted. The pattern "0.##" keeps at most
	 * two decimals and drops trailing zeros: 3.456 gives "3.46", 2.50 gives "2.5" and 0.004 gives
	 * "0".
	 */
	private String get2DigitDoubleValue(double _value) {
		if (_value < -100){
			return "--";
		}
		else {
			DecimalFormat df = new DecimalFormat("0.##");
			return df.format(_value);
		}
	}

}
