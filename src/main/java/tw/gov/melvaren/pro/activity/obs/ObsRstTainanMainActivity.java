/*
 * Rain gauge list of the obs menu. onStart and the refresh button both run LoadingDataAsyncTask,
 * which fetches RainInfos into rainJA in the background and then rebuilds the list with
 * setSpinnerAndShowData. A spinner pick only sets during and rebuilds from the rainJA already
 * held, with no fetch. rainJA is the state these paths share: it is null after a failed fetch, and
 * a null rainJA makes setSpinnerAndShowData leave the list as it was.
 */
package tw.gov.melvaren.pro.activity.obs;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.adapter.MenuButtonCustomAdapter;
import tw.gov.melvaren.pro.adapter.ObsRstExpandListAdapter;
import tw.gov.melvaren.pro.adapter.OneFieldCustomAdapter;
import tw.gov.melvaren.pro.base.BaseActivity;
import tw.gov.melvaren.pro.data.BundleModal;
import tw.gov.melvaren.pro.data.JSONModal;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.data.sqldata.MenuButton;
import tw.gov.melvaren.pro.datatype.ObsRst_expand_list_data_type;
import tw.gov.melvaren.pro.template.OneMenuOneSpinnerTemplate;

/**
 * Rain gauge page (real-time information tab): the rain stations of the water summary feed
 * (RainInfos), each with its district, name and the rainfall of the period picked in the spinner,
 * coloured by its 24-hour rainfall. A station opens to its rainfall of every period and its chart.
 */
public class ObsRstTainanMainActivity extends OneMenuOneSpinnerTemplate implements BaseActivity {
	private static final String TAG = ObsRstTainanMainActivity.class.getSimpleName();
	/**
	 * RAIN_KEYS and RAIN_NAMES are parallel: index i names the same period, and during indexes
	 * both. The spinner rows use the keys as their ids.
	 */
	private static final String[] RAIN_KEYS = {"Acc10MinuteRainQty", "Acc1HourRainQty", "Acc3HourRainQty",
			"Acc6HourRainQty", "Acc12HourRainQty", "Acc24HourRainQty"};
	private static final String[] RAIN_NAMES = {"10分鐘", "1小時", "3小時", "6小時", "12小時", "24小時"};

	private String JsonUrl = "";
	private JSONArray rainJA = null;
	/**
	 * Spinner position, 0 to 5, choosing the period shown on each group row.
	 */
	private int during = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMenuTitle(getResources().getString(R.string.ObsRstTainanMainActivityName));
		setAbstractContentView(R.layout.summary_listview);
		init();
		initMenuButton();
		getRefreshButton().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Unlike a spinner pick, refresh fetches the feed again.
				new LoadingDataAsyncTask().execute(JsonUrl);
			}
		});
		getOneSpinner().setAdapter(new OneFieldCustomAdapter(this, RAIN_NAMES, RAIN_KEYS));
		getOneSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				during = position;
				// While rainJA is still null, as before the first fetch ends, this call returns at
				// once.
				setSpinnerAndShowData();
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	public void init() {
		SharedPreferencesModal.saveSharedPreferences(this, "which_now_activity", getResources().getString(R.string.ObsRstTainanMainActivity));
		JsonUrl = getResources().getString(R.string.WarnSummaryJson) + "?testMode=false";
		Hashtable<String, String> ht = new Hashtable<String, String>();
		ht.put("activityName", "Start~");
		setBackActivity(getResources().getString(R.string.StartActivity), BundleModal.CreateBundle(ht));
	}

	private void initMenuButton() {
		MenuButton menubutton = new MenuButton(this, false);
		// Same cursor layout as the other menus, columns 0 to 3 into four parallel arrays; only
		// the type "obs" and the pop-up height differ.
		Cursor c = menubutton.getMenuButtonList_by_type("obs");
		String[] id = new String[c.getCount()];
		String[] classname = new String[c.getCount()];
		String[] type = new String[c.getCount()];
		String[] name = new String[c.getCount()];
		c.moveToFirst();
		for (int i = 0; i < c.getCount(); i++) {
			id[i] = c.getString(0);
			classname[i] = c.getString(1);
			type[i] = c.getString(2);
			name[i] = c.getString(3);
			c.moveToNext();
		}
		c.close();
		menubutton.close();
		setMenuButton(new MenuButtonCustomAdapter(this, id, classname, type, name, getMenuTitle().getText().toString()),
				(int) getResources().getDimension(R.dimen.pop_x), (int) getResources().getDimension(R.dimen.pop_y));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The fetch is in onStart rather than onCreate, so every return to the screen reloads the
		// data.
		new LoadingDataAsyncTask().execute(JsonUrl);
	}

	public void getData(String url) {
		try {
			// A failed fetch or a missing RainInfos array nulls rainJA, so the rebuild that
			// follows changes nothing and shows no toast.
			rainJA = JSONModal.getJsonObject(url).getJSONArray("RainInfos");
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			rainJA = null;
		}
	}

	/**
	 * One group per station; its only child lists the rainfall of every period and the data time.
	 */
	public void setSpinnerAndShowData() {
		if (rainJA == null) return;
		ArrayList<ObsRst_expand_list_data_type> groups = new ArrayList<ObsRst_expand_list_data_type>();
		ArrayList<ArrayList<String>> children = new ArrayList<ArrayList<String>>();
		// A station that lacks a field is left out, and its group is added only with its child.
		for (int i = 0; i < rainJA.length(); i++) {
			try {
				JSONObject j = rainJA.getJSONObject(i);
				// The running number is groups.size() + 1, so numbers stay consecutive when
				// stations are skipped: if station 2 of 3 fails, the others get 1 and 2. The
				// 24-hour value is passed as well, for the colouring.
				ObsRst_expand_list_data_type group = new ObsRst_expand_list_data_type(
						String.valueOf(groups.size() + 1), j.getJSONObject("DistrictInfo").getString("DistrictTwName"),
						j.getString("StationID"), j.getString("StationTwName"), j.getString(RAIN_KEYS[during]),
						j.getString("Acc24HourRainQty"), RAIN_NAMES[during]);
				String info = "";
				for (int k = 0; k < RAIN_KEYS.length; k++) {
					// With during 1 the group shows Acc1HourRainQty, while the child always lists
					// all six periods, one per line, such as 1小時雨量:5.0(mm).
					info += RAIN_NAMES[k] + "雨量:" + j.getString(RAIN_KEYS[k]) + "(mm)\n";
				}
				// The T between date and time in DateTime becomes a space.
				info += "資料時間:" + j.getString("DateTime").replace('T', ' ');
				ArrayList<String> child = new ArrayList<String>();
				child.add(info);
				groups.add(group);
				children.add(child);
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}
		// An empty list still replaces the adapter, so old rows are cleared along with the toast.
		if (groups.size() == 0) {
			Toast.makeText(this, getResources().getString(R.string.toast_nodata), Toast.LENGTH_SHORT).show();
		}
		((ExpandableListView) findViewById(R.id.ivExpandableListView))
				.setAdapter(new ObsRstExpandListAdapter(this, groups, children));
	}

	class LoadingDataAsyncTask extends AsyncTask<String, Integer, Integer> {
		ProgressDialog sd = null;

		@Override
		protected void onPreExecute() {
			// The dialog goes on the parent activity's window and can be cancelled.
			sd = ProgressDialog.show(ObsRstTainanMainActivity.this.getParent(), "", getResources().getString(R.string.dialog_loading), true, true);
		}

		@Override
		protected Integer doInBackground(String... url) {
			getData(url[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			setSpinnerAndShowData();
			// The dialog closes after the rebuild, whether or not the fetch succeeded.
			sd.dismiss();
		}
	}
}
