/*
 * Shows the reservoir water-condition list. Each time the activity starts, a background task
 * fetches the "res_infos" JSON array. It turns every record into four parallel string arrays:
 * warning area, formatted content, status and reservoir name. The task then binds those arrays to
 * a list adapter on the UI thread. The fetch and the redraw share the four res_ fields, which are
 * replaced together under the activity's lock. The refresh button only redraws from those cached
 * arrays; a new fetch happens only on the next onStart.
 */
package tw.gov.melvaren.pro.activity.obs;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.gov.melvaren.pro.CertificateUtil;
import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.adapter.MenuButtonCustomAdapter;
import tw.gov.melvaren.pro.adapter.ResFieldCustomAdapter;
import tw.gov.melvaren.pro.base.BaseActivity;
import tw.gov.melvaren.pro.data.BundleModal;
import tw.gov.melvaren.pro.data.JSONUtil;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.data.sqldata.MenuButton;
import tw.gov.melvaren.pro.data.sqldata.RiverInfo;
import tw.gov.melvaren.pro.template.OneMenuTemplate;
import tw.gov.melvaren.pro.util.ListUtil;

/**
 * 本市水庫水情資料
 * 
*/
public class ObsResTainanActivity extends OneMenuTemplate implements BaseActivity {

	private static final String TAG = ObsResTainanActivity.class
			.getSimpleName();
	/** 水庫JSON */
	private String JsonUrl = "";
	/** 資料類別 */
	private RiverInfo riverInfo;

	private MenuButton menubutton;

	/** Activity名稱 */
	private String activityName = "";
	/**
	 * Class name of the start screen, read in init and passed to setBackActivity as the back
	 * target.
	 */
	private String sourceFullClassName = "";

	/** JSON - 水庫名稱 */
	private String[] res_name = null;
	/** JSON - 警戒地區 */
	private String[] res_warnarea = null;
	/** JSON - 警戒資訊 */
	private String[] res_warninfo = null;
	/** JSON - 內容 */
	private String[] res_warncontent = null;

	/**
	 * The title is set first and init then fills JsonUrl and the back target. The layout holding
	 * MainListView is installed last, and the list itself is filled only after the task started in
	 * onStart completes.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setMenuTitle(getResources().getString(
				R.string.ObsResTainanActivityName));

		init();
		initMenuButton();
		initRefreshButton();
		setAbstractContentView(R.layout.listview_board);
	}

	/**
	 * Copies columns 0 to 3 of each "obs" menu row into four parallel arrays. The cursor and its
	 * helper are closed before the adapter is built, so the adapter holds only the copied strings.
	 * An empty cursor gives zero-length arrays.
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

		// The popup offsets come from the pop_x and pop_y dimensions, truncated to whole pixels by
		// the int cast.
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
				// Redraws from the cached arrays without refetching, so before the first load that
				// produced data this shows the no-data toast.
				setSpinnerAndShowData();

			}
		});
	}

	/**
	 * Records this screen under which_now_activity and reads the start class name and the
	 * reservoir JSON URL from resources. It then points the back button at the start screen with
	 * the main observation title. Any exception is only logged, so JsonUrl stays empty if the
	 * failure came before that read.
	 */
	public void init() {

		SharedPreferencesModal.saveSharedPreferences(this,
				"which_now_activity",
				getResources().getString(R.string.ObsResTainanActivity));
		try {
			sourceFullClassName = getResources().getString(
					R.string.StartActivity);

			JsonUrl = getResources()
					.getString(R.string.WarnReservoirJson);

			Bundle bundle = this.getIntent().getExtras();
			// activityName stays empty when the activity was started without extras.
			if (bundle != null) {
				activityName = bundle.getString("activityName");
			}
			setTitle(activityName);
			Hashtable<String, String> ht = new Hashtable<String, String>();
			ht.put("activityName",
					getResources().getString(R.string.ObsResMainActivityName));
			setBackActivity(sourceFullClassName, BundleModal.CreateBundle(ht));
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// This runs on every onStart, so returning to the screen refetches using the URL read in
		// init.
		new LoadingDataAsyncTask().execute(JsonUrl);
	}

	/**
	 * 顯示資料列表
	 */
	@Override
	public void setSpinnerAndShowData() {
		// Copies the four references under the same lock getData holds while replacing them. The
		// list is therefore built from arrays of a single load, never a mix of two.
		String[] names, infos, contents, areas;
		synchronized (this) {
			names = res_name;
			infos = res_warninfo;
			contents = res_warncontent;
			areas = res_warnarea;
		}
		// The argument order matches createView's parameters: names, status, content, area.
		createView(names, infos, contents, areas);

	}

	/**
	 * 取得資料
	 * 
	 * @param url
	 */
	@Override
	public void getData(String url) {
		// infoTime,water_height,full_water_height,effective_storage,percentage_of_storage,warn_area
		// st_name,status
		List<String> dataList = new ArrayList<String>();
		try {
			// Reads the array named res_infos using the certificate constant. A null result skips
			// the whole block and leaves the arrays cached by the previous load untouched.
			JSONArray ja = JSONUtil.getJSONArrayByArrayName(url, "res_infos",
					CertificateUtil.FHY_CERTIFICATE);
			if (ja != null) {
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);

					// Builds a multi-line block of info time, current level, full-level elevation,
					// effective storage and storage percentage, each with its unit.
					String content = "水情時間:" + jo.getString("info_time")
							+ "\n即時水位:" + jo.getString("water_height")
							+ "(公尺)" + "\n滿水位標高:"
							+ jo.getString("full_water_height") + "(公尺)"
							+ "\n有效蓄水量:"
							+ jo.getString("effective_storage") + "(萬立方公尺)"
							+ "\n蓄水百分比:" + jo.getString("percentage_of_storage")
							+ "%";

					//警戒地區, 內容, 警戒資訊, 水庫名稱
					dataList.add(jo.getString("warn_area") + "," + content
							+ "," + jo.getString("status") + ","
							+ jo.getString("st_name"));
				}
				// 警戒相關設備排序 -------
				ListUtil.sort_warn_res_list(dataList);
				// ----------

				int iCount = dataList.size();
				Log.e(TAG, "count=" + iCount);

				// Each packed entry is split back by comma into the same index of all four arrays,
				// so record i keeps its sorted position in every array.
				String[] areas = new String[iCount];
				String[] contents = new String[iCount];
				String[] infos = new String[iCount];
				String[] names = new String[iCount];

				// 依序取出警戒地區、內容、警戒資訊、水庫名稱
				for (int i = 0; i < iCount; i++) {
					// The packed order is warn_area, content, status, st_name.
					areas[i] = dataList.get(i).split(",")[0]
							.toString();
					contents[i] = dataList.get(i).split(",")[1]
							.toString();
					infos[i] = dataList.get(i).split(",")[2]
							.toString();
					names[i] = dataList.get(i).split(",")[3]
							.toString();
				}
				// The new arrays are built completely before being published together here.
				// Because of that, an exception while parsing leaves the previous load's data in
				// place.
				synchronized (this) {
					res_warnarea = areas;
					res_warncontent = contents;
					res_warninfo = infos;
					res_name = names;
				}
			}
		} catch (Exception e) {
			// Network, JSON and split failures all end here, and the UI then redraws whatever
			// arrays were already cached.
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * 設定listview list畫面
	 * 
	 * @param probe_data
	 *            水庫
	 * @param warn_info
	 *            警戒資訊
	 * @param warnstring
	 *            警戒內容
	 * @param warn_area
	 *            警戒區域
	 */
	private void createView(String[] probe_data, String[] warn_info,
			String[] warnstring, String[] warn_area) {
		// Null means no load has produced data yet, and zero length means the last array was
		// empty. In either case the toast shows and the list keeps its old adapter.
		if (probe_data == null || probe_data.length == 0) {
			Toast.makeText(this,
					getResources().getString(R.string.toast_nodata),
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			// Clears the activities hosted by the local activity manager before the list adapter
			// is replaced.
			this.getLocalActivityManager().removeAllActivities();
			ListView MainListView = (ListView) this
					.findViewById(R.id.MainListView);
			// The adapter takes area before content, while this method receives content before
			// area.
			ResFieldCustomAdapter adapter = new ResFieldCustomAdapter(this,
					probe_data, warn_info, warn_area, warnstring);
			MainListView.setAdapter(adapter);
		}
	}

	/**
	 * 異步加載資料
	 * 
	 */
	class LoadingDataAsyncTask extends AsyncTask<String, Integer, Integer> {
		/**
		 * Progress dialog opened in onPreExecute and closed after the list is drawn.
		 */
		ProgressDialog sd = null;

		@Override
		protected Integer doInBackground(String... params) {
			// Runs on a worker thread; the returned value is always null and is not used.
			getData(params[0]);
			return null;
		}

		protected void onPostExecute(Integer result) {
			// Back on the UI thread, the list is drawn first and the dialog is dismissed
			// afterwards.
			setSpinnerAndShowData();

			sd.dismiss();
		}

		protected void onPreExecute() {
			// The dialog is shown on the parent activity that embeds this screen.
			sd = ProgressDialog.show(ObsResTainanActivity.this.getParent(), "",
					getResources().getString(R.string.dialog_loading), true,
					true);
		}
	}
}
