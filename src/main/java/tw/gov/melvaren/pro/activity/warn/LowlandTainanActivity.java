/*
 * Lists low-lying area warnings for Tainan, filtered by district through a spinner. Each onStart
 * and each refresh press starts LoadingDataAsyncTask, whose background getData fetches one JSON
 * array into a list of LowlandWarn records and a list of district names. setSpinnerAndShowData
 * then rebuilds the spinner from the districts on the UI thread. Picking a district filters the
 * cached records into the list view without another request.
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
import tw.gov.melvaren.pro.adapter.LowlandFieldCustomAdapter;
import tw.gov.melvaren.pro.adapter.MenuButtonCustomAdapter;
import tw.gov.melvaren.pro.adapter.OneFieldCustomAdapter;
import tw.gov.melvaren.pro.base.BaseActivity;
import tw.gov.melvaren.pro.data.BundleModal;
import tw.gov.melvaren.pro.data.JSONModal;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.data.sqldata.MenuButton;
import tw.gov.melvaren.pro.datatype.LowlandWarn;
import tw.gov.melvaren.pro.template.OneMenuOneSpinnerTemplate;

/**
 * 低窪
 */
public class LowlandTainanActivity extends OneMenuOneSpinnerTemplate implements BaseActivity
{

	private final static String TAG = LowlandTainanActivity.class.getSimpleName();

	private String JsonUrl = "";

	private String activityName = "";
	private String sourceFullClassName = "";

	private MenuButton menubutton = null;

	//JSon data filed
	private volatile List<LowlandWarn> ivLWList = new ArrayList<LowlandWarn>();

	/**
	 * After a fetch, the first entry is "全臺南市", followed by each non-empty district in order of
	 * first appearance, with no duplicates.
	 */
	private List<String> ivDists = new ArrayList<String>(); // 區域

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setMenuTitle(this.getResources().getString(R.string.LowlandTainanActivityName));
		init();
		initMenuButton();
		initRefreshButton();
		this.setAbstractContentView(R.layout.listview_board);
	}

	/**
	 * 放入選單資料
	 */
	private void initMenuButton()
	{
		menubutton = new MenuButton(this, false);
		Cursor cursor = menubutton.getMenuButtonList_by_type("warn");

		// Columns 0 to 3 of each "warn" menu row fill four arrays sized to the cursor; an empty
		// cursor gives empty arrays.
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

		cursor.close();
		menubutton.close();

		MenuButtonCustomAdapter menu_adapter = new MenuButtonCustomAdapter(this, menu_id, menu_activity, menu_type, menu_name, this.getMenuTitle().getText().toString());
		this.setMenuButton(menu_adapter, (int) this.getResources().getDimension(R.dimen.pop_x), (int) this.getResources().getDimension(R.dimen.pop_y));
	}

	private void initRefreshButton()
	{
		this.getRefreshButton().setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				showSelectData();
			}
		});
	}

	/**
	 * 初始化
	 */
	public void init()
	{
		//儲存目前的類別
		SharedPreferencesModal.saveSharedPreferences(this, "which_now_activity", this.getResources().getString(R.string.LowlandTainanActivity));

		try
		{
			sourceFullClassName = this.getResources().getString(R.string.StartActivity);
			// The URL is fixed once here; each refresh and onStart reuses it unchanged.
			JsonUrl = this.getResources().getString(R.string.WarnLowlandJson);
			Bundle extras = getIntent().getExtras();
			if (extras != null)
			{
				activityName = extras.getString("activityName");
			}

			Hashtable<String, String> data = new Hashtable<String, String>();
			data.put("activityName", "Start~");
			Bundle backBundle = BundleModal.CreateBundle(data);
			// The back target is StartActivity with a bundle whose activityName is "Start~".
			setBackActivity(sourceFullClassName, backBundle);

		}
		catch (Exception ex)
		{
			Log.e(TAG, ex.toString());
		}

	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Fetching here reloads the data each time the activity becomes visible again, not only on
		// creation.
		showSelectData();
	}

	private void showSelectData()
	{
		new LoadingDataAsyncTask().execute(JsonUrl);
	}

	@Override
	public void setSpinnerAndShowData()
	{
		// An empty list after a failed fetch empties the list and shows a toast; the previous
		// spinner stays.
		if (ivLWList == null || ivLWList.size() == 0)
		{
			((ListView) findViewById(R.id.MainListView)).setAdapter(null);
			Toast.makeText(this, getResources().getString(R.string.toast_nodata), Toast.LENGTH_SHORT).show();
		}
		else
		{
			// Each district name is used as both label and value in the spinner.
			String[] lArray = ivDists.toArray(new String[0]);
			OneFieldCustomAdapter oneFieldCustomAdapter = new OneFieldCustomAdapter(this, lArray, lArray);
			getOneSpinner().setAdapter(oneFieldCustomAdapter);
			// Replacing the adapter makes the spinner report its first item once laid out, so the
			// list starts on "全臺南市" with every record.
			getOneSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{

					List<LowlandWarn> lwList = new ArrayList<LowlandWarn>();
					// Any label starting with "全臺南市" keeps all records; any other keeps only
					// records whose district equals the label. Example: a district with three
					// records shows those three.
					String sItem = getOneSpinner().getSelectedItem().toString();

					// Read once into a local, so the whole loop uses one list even if a new fetch
					// replaces the field meanwhile.
					List<LowlandWarn> allList = ivLWList;
					for (int i = 0; i < allList.size(); i++)
					{
						LowlandWarn lWarn = allList.get(i);
						if (sItem.startsWith("全臺南市"))
						{
							lwList.add(lWarn);
						}
						else if (lWarn.getDistrict().equals(sItem))
						{
							lwList.add(lWarn);
						}
					}

					LowlandFieldCustomAdapter fieldAdapter = new LowlandFieldCustomAdapter(LowlandTainanActivity.this, lwList.toArray(new LowlandWarn[0]));

					//把原有的資料先移除
					getLocalActivityManager().removeAllActivities();
					((ListView) findViewById(R.id.MainListView)).setAdapter(fieldAdapter);

				}

				@Override
				public void onNothingSelected(AdapterView<?> parent)
				{

				}
			});
		}
	}

	@Override
	public void getData(String url)
	{
		Log.i(TAG, "url=" + url);
		// Built into new lists that replace the old ones when the fetch ends, so a failed request
		// leaves both lists empty apart from the "全臺南市" entry.
		List<LowlandWarn> newLWList = new ArrayList<LowlandWarn>();
		List<String> newDists = new ArrayList<String>();
		newDists.add("全臺南市");
		try
		{
			// If this returns null, length() throws and the outer catch leaves only the header
			// entry.
			JSONArray jsonArray = JSONModal.getJSONArray(url);
			for (int i = 0; i < jsonArray.length(); i++)
			{
				try
				{
				JSONObject onObject = jsonArray.getJSONObject(i);
				String dist = onObject.getString("DistrictName");

				LowlandWarn lw = new LowlandWarn(
								onObject.getString("StationTwName")
								, dist
								, onObject.getString("DateTime")
								, onObject.getString("WarningStatus")
								, onObject.getString("FloodStatus"));
				newLWList.add(lw);
				// The record is already added before this check, so a station with an empty
				// district still appears under "全臺南市"; continue only keeps the empty name out of
				// the spinner.
				if (!newDists.contains(dist))
				{
					if (dist.equals("")) continue;

					newDists.add(dist);
				}
				}
				catch (Exception ex)
				{
					// A record with a missing field is skipped; the others are kept.
					Log.e(TAG, ex.toString());
				}

			}
		}
		catch (Exception ex)
		{
			Log.e(TAG, ex.toString());
		}
		// Both fields are replaced only after the loop, so the spinner and the filter never read a
		// partly built list.
		ivDists = newDists;
		ivLWList = newLWList;
	}

	class LoadingDataAsyncTask extends AsyncTask<String, Integer, Integer>
	{
		ProgressDialog sd = null;

		@Override
		protected Integer doInBackground(String... params)
		{
			// Runs on a worker thread; the results reach the UI only through the fields read in
			// onPostExecute.
			getData(params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			setSpinnerAndShowData();
			// The dialog's window is gone once the parent is destroyed; dismissing it then throws.
			if (!LowlandTainanActivity.this.getParent().isDestroyed())
				sd.dismiss();
		}

		@Override
		protected void onPreExecute()
		{
			// Shown on the parent activity, indeterminate and cancelable; onPreExecute runs first
			// on the UI thread whatever its place in the class.
			sd = ProgressDialog.show(LowlandTainanActivity.this.getParent(), "", LowlandTainanActivity.this.getResources().getString(R.string.dialog_loading), true, true);
		}
	}

}
