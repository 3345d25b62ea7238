/*
 * Per-town alert list. init builds the feed URL, finds the town name for the id extra and points
 * Back at Mudslide1TainanActivity. onStart and refresh both run LoadingDataAsyncTask. Its getData
 * filters the feed off the UI thread into a new list and swaps it into alerts with one write, then
 * createView on the UI thread copies alerts into a fresh AlertAdapter. alerts is volatile because
 * it is written on the background thread and read on the UI thread.
 */
package tw.gov.melvaren.pro.activity.warn;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.data.BundleModal;
import tw.gov.melvaren.pro.data.JSONModal;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.datatype.Mudslide2DataType;
import tw.gov.melvaren.pro.template.OneBackButtonTemplate;
import tw.gov.melvaren.pro.util.DataUtil;

/**
 * Mudslide alerts of one town, opened from a town row of Mudslide1TainanActivity or
 * RegionTainanActivity with the town id (extra "id", the first field of an R.array.MudslideLevel1
 * entry) and the title (extra "activityName"). Each red ("R") or yellow ("Y") alert of the town in
 * the mudslide feed is one row: debris flow number, village and alert colour.
 */
public class Mudslide2TainanActivity extends OneBackButtonTemplate {
	private static final String TAG = Mudslide2TainanActivity.class.getSimpleName();
	private String JsonUrl = "";
	private String townName = "";
	/**
	 * Only ever replaced whole, never changed in place, so a reader sees either the old list or
	 * the new one.
	 */
	private volatile List<String[]> alerts = new ArrayList<String[]>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbstractContentView(R.layout.listview_board);
		init();
		getRefreshButton().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSelectData();
			}
		});
	}

	private void init() {
		SharedPreferencesModal.saveSharedPreferences(this, "which_now_activity", getResources().getString(R.string.Mudslide2TainanActivity));
		// &amp; is turned into &, and the city name into the percent-encoded form written beside
		// it, before the URL is requested.
		JsonUrl = DataUtil.ConvertString(getResources().getString(R.string.MudslideJson), "&amp;", "&");
		JsonUrl = DataUtil.ConvertString(JsonUrl, "臺南市", "%E8%87%BA%E5%8D%97%E5%B8%82");
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String id = extras.getString("id");
			// Each MudslideLevel1 entry is "id,name". The town whose first field equals the id
			// extra supplies townName, and a later equal id overrides an earlier one; with no
			// match, townName keeps its value.
			for (String town : getResources().getStringArray(R.array.MudslideLevel1)) {
				if (town.split(",")[0].equals(id)) townName = town.split(",")[1];
			}
			setTitle(extras.getString("activityName"));
		}
		String source = getResources().getString(R.string.Mudslide1TainanActivity);
		Hashtable<String, String> back = new Hashtable<String, String>();
		// The Back button and the back action both lead to Mudslide1TainanActivity with an empty
		// bundle, whichever screen opened this one.
		setListener(getBackBtn(), source, BundleModal.CreateBundle(back));
		setBackActivity(source, BundleModal.CreateBundle(back), false);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Fetching in onStart reloads the alerts on every return to the screen.
		showSelectData();
	}

	private void showSelectData() {
		new LoadingDataAsyncTask().execute(JsonUrl);
	}

	private void getData(String url) {
		// Results are built in a local list, so the UI never reads a half-filled one.
		List<String[]> found = new ArrayList<String[]>();
		try {
			JSONArray result = JSONModal.getJSONArray(url);
			for (int i = 0; i < result.length(); i++) {
				// A bad entry is logged and skipped, and the rest still load. A failed fetch
				// leaves found empty, so alerts is cleared and the toast shows.
				try {
				JSONObject o = result.getJSONObject(i);
				String type = o.getString("AlertType");
				// The town is compared exactly, and alert types other than R and Y are dropped.
				if (o.getString("Town").equals(townName) && (type.equals("R") || type.equals("Y"))) {
					found.add(new String[]{o.getString("DebrisNo"), o.getString("Village"), type});
				}
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		alerts = found;
	}

	private void createView() {
		if (alerts.size() == 0) {
			Toast.makeText(this, getResources().getString(R.string.toast_nodata), Toast.LENGTH_SHORT).show();
		}
		getLocalActivityManager().removeAllActivities();
		((ListView) findViewById(R.id.MainListView)).setAdapter(new AlertAdapter(this, new ArrayList<String[]>(alerts)));
	}

	/**
	 * Rows of {debris flow number, village, alert type}.
	 */
	private static class AlertAdapter extends BaseAdapter {
		private final List<String[]> rows;
		private final Context context;

		AlertAdapter(Context context, List<String[]> rows) {
			this.context = context;
			this.rows = rows;
		}

		public int getCount() {
			return rows.size();
		}

		public Object getItem(int position) {
			return rows.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A row is inflated once and then reused with its holder kept in the tag; every field is
		 * set on each call, so a reused row shows no value from its earlier use.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			Mudslide2DataType holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.mudslide2_listitem, null);
				convertView.setBackgroundColor(Color.WHITE);
				holder = new Mudslide2DataType(
						(TextView) convertView.findViewById(R.id.MainItemName),
						(TextView) convertView.findViewById(R.id.SubItemName),
						(TextView) convertView.findViewById(R.id.SubItemName2),
						(ImageView) convertView.findViewById(R.id.WarnStatusImg));
				convertView.setTag(holder);
			} else {
				holder = (Mudslide2DataType) convertView.getTag();
			}
			String[] row = rows.get(position);
			holder.getMainItem().setText(row[0]);
			holder.getSubItem().setText(row[1]);
			// Any type other than R shows as yellow; getData keeps only R and Y.
			if (row[2].equals("R")) {
				DataUtil.setTextViewFontColor(holder.getSubItem2(), "紅色警戒", context.getResources().getColor(R.drawable.warn1));
				holder.getImageItem().setBackgroundResource(R.drawable.warring_icon_level_1);
			} else {
				DataUtil.setTextViewFontColor(holder.getSubItem2(), "黃色警戒", context.getResources().getColor(R.drawable.warn2));
				holder.getImageItem().setBackgroundResource(R.drawable.warring_icon_level_2);
			}
			return convertView;
		}
	}

	class LoadingDataAsyncTask extends AsyncTask<String, Integer, Integer> {
		ProgressDialog sd = null;

		@Override
		protected void onPreExecute() {
			// The dialog goes on the parent activity's window and can be cancelled.
			sd = ProgressDialog.show(Mudslide2TainanActivity.this.getParent(), "", getResources().getString(R.string.dialog_loading), true, true);
		}

		@Override
		protected Integer doInBackground(String... url) {
			getData(url[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The list is rebuilt before the dialog closes, so the new rows are in place when it
			// goes.
			createView();
			// The dialog's window is gone once the parent is destroyed; dismissing it then throws.
			if (!Mudslide2TainanActivity.this.getParent().isDestroyed()) sd.dismiss();
		}
	}
}
