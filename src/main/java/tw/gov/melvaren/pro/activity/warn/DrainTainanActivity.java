/*
 * Shows drainage warning records for one river basin chosen from a spinner filled from the local
 * river table. Choosing a spinner item or pressing refresh calls showSelectData, which puts the
 * basin number into a URL template and starts LoadingDataAsyncTask. Its background step, getData,
 * parses the JSON into parallel per-field arrays held in fields, and createView then binds those
 * arrays to the list on the UI thread. The activity runs inside a parent activity: the progress
 * dialog is shown on the parent, and the local activity manager is cleared before a new list is
 * bound.
 */
package tw.gov.melvaren.pro.activity.warn;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.adapter.DrainWarnAdapter;
import tw.gov.melvaren.pro.adapter.EmptyCustomAdapter;
import tw.gov.melvaren.pro.adapter.MenuButtonCustomAdapter;
import tw.gov.melvaren.pro.adapter.ObsRstExpandListAdapter;
import tw.gov.melvaren.pro.adapter.OneFieldCustomAdapter;
import tw.gov.melvaren.pro.data.BundleModal;
import tw.gov.melvaren.pro.data.JSONModal;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.data.sqldata.MenuButton;
import tw.gov.melvaren.pro.data.sqldata.River;
import tw.gov.melvaren.pro.datatype.ObsRst_expand_list_data_type;
import tw.gov.melvaren.pro.template.OneMenuOneSpinnerTemplate;
import tw.gov.melvaren.pro.util.ListUtil;

/**
 * 排水警戒資訊
 */
public class DrainTainanActivity extends OneMenuOneSpinnerTemplate
{
	private final static String TAG = DrainTainanActivity.class.getSimpleName();

	private String JsonUrl = "";

	private String activityName = "";
	private String sourceFullClassName = ""; //來源的類別
	private String targetFullClassName = ""; //目標類別

	private MenuButton menubutton = null;

	private River river = null;

	//JSon data filed

	//water data
	private String[] st_no_array = null;
	/**
	 * Parallel arrays filled by getData: index i in every array belongs to the same station row,
	 * and createView passes all eight to the adapter together.
	 */
	private String[] st_name_array = null;
	private String[] info_array = null;
	private String[] alert_level_array = null;
	private String[] warn_info_array = null;
	private String[] date_array = null;
	private String[] river_array = null;
	private String[] change_array = null;
	/**
	 * Basin number put into the request URL until a spinner selection supplies one from its item's
	 * tag.
	 */
	private String now_basinNo = "1580";

	//選擇後的資料
	ArrayList<ObsRst_expand_list_data_type> group = null;

	//expand list物件
	ExpandableListView expandable_listView = null;
	//處理expandlist資料
	ObsRstExpandListAdapter obsrst_expandlist_adapter = null;
	//////////
	//靠上logo
	View head = null;
	TextView headtext = null;
	//靠下logo，要地圖跟分享
	View foot = null;
	TextView foottext = null;

	boolean up_shouldRefresh = true;
	boolean up_isRefreshing = false;
	boolean down_shouldRefresh = true;
	boolean down_isRefreshing = false;

	LinkedList<Integer> down_extrusion_level = new LinkedList<Integer>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setMenuTitle(this.getResources().getString(R.string.DrainTainanActivityName));
		init();
		initMenuButton();
		initRefreshButton();
		initSpinner();
		this.setAbstractContentView(R.layout.listview_board);
	}

	/**
	 * 放入選單資料
	 */
	private void initMenuButton()
	{
		menubutton = new MenuButton(this, false);
		Cursor cursor = menubutton.getMenuButtonList_by_type("warn");

		// Columns 0 to 3 of each "warn" menu row are copied into four arrays sized to the cursor;
		// with no rows, moveToFirst fails, the loop does not run and the adapter gets empty
		// arrays.
		String[] menu_id = new String[cursor.getCount()];
		String[] menu_activity = new String[cursor.getCount()];
		String[] menu_type = new String[cursor.getCount()];
		String[] menu_name = new String[cursor.getCount()];

		int count = 0;
		cursor.moveToFirst();
		for (int i = 0; i < cursor.getCount(); i++)
		{
			menu_id[count] = cursor.getString(0);
			menu_activity[count] = cursor.getString(1);
			menu_type[count] = cursor.getString(2);
			menu_name[count] = cursor.getString(3);
			count++;
			cursor.moveToNext();
		}

		// The cursor is closed before the helper that produced it.
		cursor.close();
		menubutton.close();


		// The adapter also receives the current title text; the popup size comes from the pop_x
		// and pop_y dimensions.
		MenuButtonCustomAdapter menu_adapter = new MenuButtonCustomAdapter(this, menu_id, menu_activity, menu_type, menu_name, this.getMenuTitle().getText().toString());
		this.setMenuButton(menu_adapter, (int) this.getResources().getDimension(R.dimen.pop_x), (int) this.getResources().getDimension(R.dimen.pop_y));
	}

	/**
	 * refresh button
	 */
	private void initRefreshButton()
	{
		this.getRefreshButton().setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Refresh repeats the fetch for the basin currently held in now_basinNo.
				showSelectData();
			}
		});
	}

	/**
	 * 初始化spinner
	 */
	private void initSpinner()
	{
		try
		{
			river = new River(this, false);
			Cursor river_cursor = river.getRiver_notAll();
			int count = 0;
			String[] river_key = new String[river_cursor.getCount()];
			String[] river_name = new String[river_cursor.getCount()];
			String[] basin_no = new String[river_cursor.getCount()];

			river_cursor.moveToFirst();
			// When the saved position is missing or empty it is first set to 0, then overwritten
			// with the index of the row named "八掌溪流域" if one exists. This file writes the key only
			// in that case, so later launches reuse the stored index. Example: if that basin is
			// the fourth row, "3" is stored and the spinner opens on it.
			if (SharedPreferencesModal.getSharedPreferences(this, "drain_spinner_position") == null || SharedPreferencesModal.getSharedPreferences(this, "drain_spinner_position").length() <= 0)
			{
				SharedPreferencesModal.saveSharedPreferences(this, "drain_spinner_position", "0");
				for (int i = 0; i < river_cursor.getCount(); i++)
				{
					river_key[count] = river_cursor.getString(1);
					river_name[count] = river_cursor.getString(2);
					basin_no[count] = river_cursor.getString(3);
					count++;
					river_cursor.moveToNext();
					// The check runs after moveToNext, but river_name[i] was already filled from
					// the current row, so the index stored is that row's.
					if (river_name[i].equals("八掌溪流域"))
					{
						SharedPreferencesModal.saveSharedPreferences(this, "drain_spinner_position", i + "");
					}
				}
			}
			else
			{
				for (int i = 0; i < river_cursor.getCount(); i++)
				{
					river_key[count] = river_cursor.getString(1);
					river_name[count] = river_cursor.getString(2);
					basin_no[count] = river_cursor.getString(3);
					count++;
					river_cursor.moveToNext();
				}
			}

			river_cursor.close();
			river.close();

			// River names and basin numbers go to the adapter as two parallel arrays of the same
			// length.
			OneFieldCustomAdapter fieldCustomAdapter = new OneFieldCustomAdapter(this, river_name, basin_no);
			this.getOneSpinner().setAdapter(fieldCustomAdapter);
			this.getOneSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				public void onItemSelected(AdapterView parent, View v, int position, long id)
				{
					TextView ivBasinNo = (TextView) parent.findViewById(R.id.MainItemName);
					// The tag is read from the MainItemName view found under the spinner; if that
					// view or its tag is missing, the previous basin number is kept and fetched
					// again.
					if (ivBasinNo != null && ivBasinNo.getTag() != null)
						now_basinNo = ivBasinNo.getTag().toString();
					showSelectData();
				}

				public void onNothingSelected(AdapterView parent)
				{

				}
			});
			// Setting the stored position makes the spinner report a selection, which runs the
			// listener above and starts the first fetch. A stored value that is not a number
			// throws here and is only logged.
			this.getOneSpinner().setSelection(Integer.valueOf(SharedPreferencesModal.getSharedPreferences(this, "drain_spinner_position")));
		}
		catch (Exception ex)
		{
			// Any failure while reading rivers or wiring the spinner is logged, and onCreate goes
			// on to set the content view.
			Log.e(TAG, ex.toString());
		}

	}

	/**
	 * 顯示資料
	 */
	private void showSelectData()
	{
		try
		{
			// The template is re-read on each call, so every occurrence of the literal text
			// "basinNo" is replaced with the current number, for example 1580 before any
			// selection.
			JsonUrl = this.getResources().getString(R.string.WarnDrainInfoJson);
			JsonUrl = JsonUrl.replace("basinNo", this.now_basinNo);
			Log.i(TAG, "JsonUrl=" + JsonUrl);
			// Each call starts a new task; calls made while one is still running are not merged.
			new LoadingDataAsyncTask().execute(JsonUrl);
		}
		catch (Exception ex)
		{
			Log.e(TAG, ex.toString());
		}
	}

	/**
	 * 初始化
	 */
	public void init()
	{
		//儲存目前的類別
		SharedPreferencesModal.saveSharedPreferences(this, "which_now_activity", this.getResources().getString(R.string.DrainTainanActivity));
		//來源類別
		sourceFullClassName = this.getResources().getString(R.string.StartActivity);

		//省略取得intent資料部分
		Hashtable<String, String> data = new Hashtable<String, String>();
		// The back target is StartActivity, given a bundle whose activityName is "Start~".
		data.put("activityName", "Start~");
		Bundle backBundle = BundleModal.CreateBundle(data);
		setBackActivity(sourceFullClassName, backBundle);

	}

	/**
	 * 取得資料
	 */
	public void getData(String url)
	{

		try
		{
			Log.i(TAG, "url=" + url);
			// The array is taken from the "local_wst_warn_info" key of the response.
			JSONArray jsonArray = JSONModal.getJSONArrayByName(url, "local_wst_warn_info");
			List<String> st_info = new ArrayList<String>();
			if (jsonArray != null)
			{
				for (int i = 0; i < jsonArray.length(); i++)
				{
					try
					{
					JSONObject onObject = jsonArray.getJSONObject(i);
					// Fields are joined with ";" and split again below, so a value that itself
					// contains ";" shifts every later column. The date drops its first five
					// characters; a row with a missing field or a shorter date is skipped.
					st_info.add(onObject.getString("st_no") + ";" + onObject.getString("st_name") + ";" + onObject.getString("info") + ";" + onObject.getString("alert_level") + ";" + onObject.getString("warn_info") + ";" + onObject.getString("date").substring(5) + ";" + onObject.getString("river") + ";" + onObject.getString("change"));
					}
					catch (Exception ex)
					{
						Log.e(TAG, ex.toString());
					}
				}
				// Rows are sorted only after all are built; the call passes column 3, the
				// alert_level field, and the separator so the sort can find that field in each
				// joined row.
				ListUtil.sort_list_by_warn_level(st_info, 3, ";");
			}

			// With no array in the response count is 0 and every array is empty, which createView
			// reports as no data. If parsing throws midway, the arrays are cleared. The arrays are
			// filled locally and only then replace the fields, so createView never gets unfilled ones.
			int count = st_info.size();
			String[] st_no_array = new String[count];
			String[] st_name_array = new String[count];
			String[] info_array = new String[count];
			String[] alert_level_array = new String[count];
			String[] warn_info_array = new String[count];
			String[] date_array = new String[count];
			String[] river_array = new String[count];
			String[] change_array = new String[count];
			for (int i = 0; i < st_info.size(); i++)
			{
				// Each row is split eight times; trailing empty strings are kept, so an empty
				// change value stays at index 7.
				st_no_array[i] = st_info.get(i).split(";", -1)[0].toString();
				st_name_array[i] = st_info.get(i).split(";", -1)[1].toString();
				info_array[i] = st_info.get(i).split(";", -1)[2].toString();
				alert_level_array[i] = st_info.get(i).split(";", -1)[3].toString();
				warn_info_array[i] = st_info.get(i).split(";", -1)[4].toString();
				date_array[i] = st_info.get(i).split(";", -1)[5].toString();
				river_array[i] = st_info.get(i).split(";", -1)[6].toString();
				change_array[i] = st_info.get(i).split(";", -1)[7].toString();
			}
			this.st_name_array = st_name_array;
			this.info_array = info_array;
			this.alert_level_array = alert_level_array;
			this.warn_info_array = warn_info_array;
			this.date_array = date_array;
			this.river_array = river_array;
			this.change_array = change_array;
			this.st_no_array = st_no_array;
		}
		catch (Exception ex)
		{
			Log.e(TAG, ex.toString());
			// Clearing st_no_array alone is enough for createView, which checks only that array.
			st_no_array = null;
		}

	}

	private void createView()
	{
		// Null means getData never completed parsing; length 0 means the fetch returned no
		// rows.
		if (st_no_array == null || st_no_array.length == 0)
		{
			Toast.makeText(this, getResources().getString(R.string.toast_nodata), Toast.LENGTH_SHORT).show();
			// Single placeholder row shown in place of the list when there is nothing to display.
			String[] data = new String[]{"查無資料"};
			((ListView) findViewById(R.id.MainListView)).setAdapter(new EmptyCustomAdapter(this, data));
		}
		else
		{
			//把原有的資料先移除
			this.getLocalActivityManager().removeAllActivities();
			// The eight arrays are passed in the same column order as the joined rows.
			DrainWarnAdapter adapter_a = new DrainWarnAdapter(this, st_no_array, st_name_array, info_array, alert_level_array, warn_info_array, date_array, river_array, change_array);
			((ListView) findViewById(R.id.MainListView)).setAdapter(adapter_a);
		}
	}

	class LoadingDataAsyncTask extends AsyncTask<String, Integer, Integer>
	{
		/**
		 * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread.
		 */
		ProgressDialog sd = null;

		@Override
		protected void onPreExecute()
		{
			// Shown on the parent activity, indeterminate and cancelable; cancelling closes only
			// the dialog, while the task keeps running.
			sd = ProgressDialog.show(DrainTainanActivity.this.getParent(), "", DrainTainanActivity.this.getResources().getString(R.string.dialog_loading), true, true);
		}

		@Override
		protected Integer doInBackground(String... params)
		{
			// Runs on a worker thread; getData writes the array fields that onPostExecute reads
			// after it returns, and the null result is not used.
			getData(params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			createView();
			// createView runs before the dialog closes, so the list is already replaced when it
			// disappears. The dialog's window is gone once the parent is destroyed; dismissing it
			// then throws.
			if (!DrainTainanActivity.this.getParent().isDestroyed())
				sd.dismiss();
		}
	}
}
