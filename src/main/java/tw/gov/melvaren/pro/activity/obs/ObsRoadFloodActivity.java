/*
 * Shows road flooding readings by district. Each start or refresh runs a background task that
 * fetches a JSON array and parses it into RoadFloodWarn records. It also builds a list of district
 * names headed by "全臺南市", then fills the spinner on the UI thread. Choosing a district filters the
 * records, puts those with status "警戒中" first, writes the result into the shared static
 * RoadFloodWarn.stRFWList and stTitle, and binds it to the list. The fetched records and districts
 * live in two fields that are replaced as a pair at the end of each fetch.
 */
package tw.gov.melvaren.pro.activity.obs;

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
 * 本市路面淹水資訊
 */
public class ObsRoadFloodActivity extends OneMenuOneSpinnerTemplate implements
		BaseActivity {

	private static final String TAG = ObsRoadFloodActivity.class
			.getSimpleName();
	/** URL */
	private String JsonUrl = "";

	private MenuButton menubutton;

	private String activityName = "";
	/**
	 * Start screen class name, used as the back target.
	 */
	private String sourceFullClassName = "";

	/** 道路淹水資料集 */
	private volatile List<RoadFloodWarn> ivRFWList = new ArrayList<RoadFloodWarn>();
	/** 行政區名稱 */
	private List<String> ivDists = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout with MainListView is installed after the menu and refresh button are set up;
		// data arrives later from the task started in onStart.
		super.onCreate(savedInstanceState);

		setMenuTitle(getResources()
				.getString(R.string.ObsRoadFloodActivityName));

		init();
		initMenuButton();
		initRefreshButton();
		setAbstractContentView(R.layout.listview_board);
	}

	/**
	 * Copies four columns from each "obs" menu row into parallel arrays. The cursor and its helper
	 * are closed first, so the adapter holds only strings.
	 */
	private void initMenuButton() {
		menubutton = new MenuButton(this, false);
		Cursor menuButtonCursor = menubutton.getMenuButtonList_by_type("obs");
		String[] menu_id = new String[menuButtonCursor.getCount()];
		String[] menu_activity = new String[menuButtonCursor.getCount()];
		String[] menu_type = new String[menuButtonCursor.getCount()];
		String[] menu_name = new String[menuButtonCursor.getCount()];
		menuButtonCursor.moveToFirst();
		for (int i = 0; i < menuButtonCursor.getCount(); i++) {
			menu_id[i] = menuButtonCursor.getString(0);
			menu_activity[i] = menuButtonCursor.getString(1);
			menu_type[i] = menuButtonCursor.getString(2);
			menu_name[i] = menuButtonCursor.getString(3);
			menuButtonCursor.moveToNext();
		}

		menuButtonCursor.close();
		menubutton.close();

		setMenuButton(
				new MenuButtonCustomAdapter(this, menu_id, menu_activity,
						menu_type, menu_name, getMenuTitle()
								.getText().toString()),
				(int) getResources().getDimension(R.dimen.pop_x),
				(int) getResources().getDimension(R.dimen.pop_y));
	}

	private void initRefreshButton() {
		getRefreshButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Refresh here starts a full refetch rather than redrawing cached data.
				showSelectData();

			}
		});
	}

	/**
	 * Saves this screen as which_now_activity, reads the start class name and the flood JSON URL,
	 * and sets the back target with the fixed activityName "Start~". A failure is only logged,
	 * leaving JsonUrl empty if it came before that read.
	 */
	public void init() {

		SharedPreferencesModal.saveSharedPreferences(this, "which_now_activity", getResources().getString(R.string.RoadFloodTainanActivity));

		try {
			sourceFullClassName = getResources().getString(
					R.string.StartActivity);

			JsonUrl = getResources().getString(R.string.WarnRoadFloodJson);

			Bundle bundle = this.getIntent().getExtras();
			if (bundle != null) {
				activityName = bundle.getString("activityName");
			}

			Hashtable<String, String> ht = new Hashtable<String, String>();
			ht.put("activityName", "Start~");
			setBackActivity(sourceFullClassName, BundleModal.CreateBundle(ht));
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Refetches each time the activity becomes visible.
		showSelectData();
	}

	/**
	 * 載入資料
	 */
	private void showSelectData() {
		// Each call starts a new task using the URL read in init.
		new LoadingDataAsyncTask().execute(JsonUrl);

	}

	@Override
	public void setSpinnerAndShowData() {
		// Checks the records rather than the districts, because the district list always holds at
		// least "全臺南市". When there are no records, the spinner keeps its previous adapter.
		if (ivRFWList == null || ivRFWList.size() == 0) {
			Toast.makeText(this,
					getResources().getString(R.string.toast_nodata),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The district names serve as both label and value for each spinner row, and index 0 is
		// always "全臺南市".
		String[] result = ivDists.toArray(new String[0]);
		// 設定spinner資料
		getOneSpinner().setAdapter(
				new OneFieldCustomAdapter(this, result, result));
		// spinner事件
		getOneSpinner().setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {
					// Android's Spinner also reports its initial selection after a new adapter is
					// set, which fills the list for "全臺南市" without user input.
					public void onItemSelected(AdapterView<?> a, View v,
							int position, long id) {

						// 過度資料集
						List<RoadFloodWarn> warnList = new ArrayList<RoadFloodWarn>();
						List<RoadFloodWarn> normalList = new ArrayList<RoadFloodWarn>();

						String toAreaname = getOneSpinner().getSelectedItem()
								.toString();

						// The static list and title are reset before filling, so they hold only
						// the current choice's rows.
						RoadFloodWarn.stRFWList.clear();
						RoadFloodWarn.stTitle = "路面淹水資訊-" + toAreaname;

						// Reads the volatile field once, so a fetch that completes mid-loop cannot
						// swap out the list being iterated.
						List<RoadFloodWarn> rfwList = ivRFWList;
						for (int j = 0; j < rfwList.size(); j++) {

							RoadFloodWarn wr = rfwList.get(j);

							// 針對全臺南市
							if (toAreaname.startsWith("全臺南市")) {
								// 若警戒中一定要放在前面
								if (wr.WarnStatus.equals("警戒中")) {
									warnList.add(wr);
								} else {
									normalList.add(wr);
								}
							} else {

								// Any other choice keeps only records whose district equals the
								// chosen name exactly.
								if (wr.DistrictName.equals(toAreaname)) {
									// 若警戒中一定要放在前面
									if (wr.WarnStatus.equals("警戒中")) {
										warnList.add(wr);
									} else {
										normalList.add(wr);
									}
								}
							}
						}
						// Warning rows go first and the rest follow, each group keeping fetch
						// order. For records A (normal, X), B (警戒中, X) and C (normal, Y), choosing
						// X gives B, A, and choosing "全臺南市" gives B, A, C.
						for (int j = 0; j < warnList.size(); j++) {
							RoadFloodWarn.stRFWList.add(warnList.get(j));
						}
						for (int j = 0; j < normalList.size(); j++) {
							RoadFloodWarn.stRFWList.add(normalList.get(j));
						}

						// 設定列表
						RoadFloodCustomAdapter adapter = new RoadFloodCustomAdapter(
								ObsRoadFloodActivity.this,
								RoadFloodWarn.stRFWList
										.toArray(new RoadFloodWarn[0]));

						// Hosted activities are cleared before the new adapter replaces the list.
						getLocalActivityManager().removeAllActivities();
						ListView MainListView = (ListView) findViewById(R.id.MainListView);
						MainListView.setAdapter(adapter);

					}

					public void onNothingSelected(AdapterView<?> v) {
					}
				});

	}

	@Override
	public void getData(String url) {
		Log.i(TAG, "url=" + url);
		// Both lists are built anew before parsing, so a failed fetch leaves them empty and the
		// no-data toast shows.
		List<RoadFloodWarn> rfwList = new ArrayList<RoadFloodWarn>();
		List<String> dists = new ArrayList<String>();
		// The whole-city entry is always first, so selecting it shows every record.
		dists.add("全臺南市");
		// The title is reset to the whole-city form at each fetch, before any selection is made.
		RoadFloodWarn.stTitle = "路面淹水資訊-全臺南市";
		try {
			// Any failure here is caught below and leaves both lists as built so far; if it
			// happens before the first record, that is just "全臺南市" and no records.
			JSONArray ja = JSONModal.getJSONArray(url);
			for (int i = 0; i < ja.length(); i++) {
				// Each record has its own try, so a bad record is logged and skipped while the
				// rest still load.
				try {
					JSONObject jo = ja.getJSONObject(i);
					String districtname = jo.getString("DistrictName");
					// 退水時間為 "null" 時留空
					String retreattime = "";
					// Checks for the text "null" as well as a real null, so either gives an empty
					// retreat time.
					if (jo.getString("RetreatTime") != null
							&& !jo.getString("RetreatTime").equals("null")) {
						// The T between date and time becomes a space, as with InfoTime below.
						retreattime = jo.getString("RetreatTime").replace("T", " ");
					}

					// getDouble throws on a missing or non-numeric field, which skips the whole
					// record, including its district.
					rfwList.add(new RoadFloodWarn(jo.getString("StationName"),
							districtname, jo.getString("InfoTime")
									.replace("T", " "),
							jo.getDouble("WarningLevel"), jo
									.getDouble("WaterInner"), jo
									.getDouble("Longitude"), jo
									.getDouble("Latitude"), retreattime));
					// 若未存在且不等於"" 才新增
					if (!dists.contains(districtname) && !districtname.equals("")) {
						dists.add(districtname);
					}
				} catch (Exception e) {
					Log.e(TAG, "record " + i + ": " + e.toString());
				}

			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		// ivDists is assigned before the volatile ivRFWList, so a thread that sees the new records
		// also sees their district list.
		ivDists = dists;
		ivRFWList = rfwList;
	}

	/**
	 * 異步加載資料
	 * 
	 */
	class LoadingDataAsyncTask extends AsyncTask<String, Integer, Integer> {
		ProgressDialog sd = null;

		@Override
		protected Integer doInBackground(String... params) {
			// Runs on a worker thread; the returned null is not used.
			getData(params[0]);
			return null;
		}

		protected void onPostExecute(Integer result) {
			// On the UI thread the spinner is rebuilt before the dialog closes.
			setSpinnerAndShowData();

			sd.dismiss();
		}

		protected void onPreExecute() {
			// The dialog is shown on the parent activity that embeds this screen.
			sd = ProgressDialog.show(ObsRoadFloodActivity.this.getParent(), "",
					getResources().getString(R.string.dialog_loading), true,
					true);
		}

	}
}
