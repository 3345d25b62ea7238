package tw.gov.melvaren.pro.activity.warn;

import android.app.ProgressDialog;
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

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.adapter.WstFieldCustomAdapter;
import tw.gov.melvaren.pro.base.BaseActivity;
import tw.gov.melvaren.pro.data.BundleModal;
import tw.gov.melvaren.pro.data.JSONModal;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.template.OneBackButtonTemplate;
import tw.gov.melvaren.pro.util.DataUtil;
import tw.gov.melvaren.pro.util.ListUtil;

/**
 * River water level stations of one basin, opened from a basin row of RegionTainanActivity. The
 * extras give the area (area_no, the "oid" of the water level feed), the basin (staid = basin_no),
 * the caller's title (basin_name, handed back on return), this page's title and the caller's
 * class. The feed's "stations" array is filtered to the basin and sorted by warning level.
 */
public class WstStaTainanActivity extends OneBackButtonTemplate implements BaseActivity {
	private final static String TAG = WstStaTainanActivity.class.getSimpleName();
	private String JsonUrl = "", activityName = "", sourceFullClassName = "";
	private String area_no = "-1", staid = "", basin_name = "";
	private String[] st_name = null, warn_area = null, warninfo = null, info = null, st_no = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setAbstractContentView(R.layout.listview_board);
		init();
		getRefreshButton().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSelectData();
			}
		});
	}

	public void init() {
		SharedPreferencesModal.saveSharedPreferences(this, "which_now_activity", getResources().getString(R.string.WstStaTainanActivity));
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			area_no = extras.getString("area_no");
			staid = extras.getString("staid");
			basin_name = extras.getString("basin_name");
			activityName = extras.getString("activityName");
			sourceFullClassName = extras.getString("sourceFullClassName");
		}
		JsonUrl = DataUtil.ConvertString(getResources().getString(R.string.WraWstInfoJson), "oid", area_no);

		setTitle(activityName);
		// The caller gets its own title back (a caller reopened by a back button may have none).
		Hashtable<String, String> back = new Hashtable<String, String>();
		if (basin_name != null) back.put("activityName", basin_name);
		setListener(getBackBtn(), sourceFullClassName, BundleModal.CreateBundle(back));
		setBackActivity(sourceFullClassName, BundleModal.CreateBundle(back), false);
	}

	protected void onStart() {
		super.onStart();
		showSelectData();
	}

	private void showSelectData() {
		new LoadingDataAsyncTask().execute(JsonUrl);
	}

	public void getData(String url) {
		List<String> rows = new ArrayList<String>();
		try {
			JSONArray stations = JSONModal.getJSONArrayByName(url, "stations");
			for (int i = 0; i < stations.length(); i++) {
				try {
				JSONObject o = stations.getJSONObject(i);
				if (o.getString("basin_no").equals(staid)) {
					rows.add(o.getString("st_name") + ";" + o.getString("warn_area") + ";" + o.getString("warninfo")
							+ ";" + o.getString("info") + ";" + o.getString("st_no"));
				}
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
			}
			ListUtil.sort_list_by_warn_level(rows, 2, ";");
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		// The arrays are filled locally and only then replace the fields, so the list never gets
		// unfilled ones.
		int size = rows.size();
		String[] st_name = new String[size];
		String[] warn_area = new String[size];
		String[] warninfo = new String[size];
		String[] info = new String[size];
		String[] st_no = new String[size];
		for (int i = 0; i < size; i++) {
			String[] fields = rows.get(i).split(";", -1);
			st_name[i] = fields[0];
			warn_area[i] = fields[1];
			warninfo[i] = fields[2];
			info[i] = fields[3];
			st_no[i] = fields[4];
		}
		this.warn_area = warn_area;
		this.warninfo = warninfo;
		this.info = info;
		this.st_no = st_no;
		this.st_name = st_name;
	}

	public void setSpinnerAndShowData() {
		if (st_name == null || st_name.length == 0) {
			((ListView) findViewById(R.id.MainListView)).setAdapter(null);
			Toast.makeText(this, getResources().getString(R.string.toast_nodata), Toast.LENGTH_SHORT).show();
			return;
		}
		getLocalActivityManager().removeAllActivities();
		ListView list = (ListView) findViewById(R.id.MainListView);
		list.setAdapter(new WstFieldCustomAdapter(this, st_name, warn_area, warninfo, info, st_no));
	}

	class LoadingDataAsyncTask extends AsyncTask<String, Integer, Integer> {
		ProgressDialog sd = null;

		protected void onPreExecute() {
			sd = ProgressDialog.show(WstStaTainanActivity.this.getParent(), "", getResources().getString(R.string.dialog_loading), true, true);
		}

		protected Integer doInBackground(String... url) {
			getData(url[0]);
			return null;
		}

		protected void onPostExecute(Integer result) {
			setSpinnerAndShowData();
			// The dialog's window is gone once the parent is destroyed; dismissing it then throws.
			if (!WstStaTainanActivity.this.getParent().isDestroyed()) sd.dismiss();
		}
	}
}
