/*
 * Shows reservoir records from a JSON feed as a list, reloading in onStart and on the refresh
 * button. Each load runs a LoadingDataAsyncTask: a progress dialog on the parent activity, getData
 * on a background thread, then setSpinnerAndShowData on the main thread. getData leaves its result
 * in four parallel arrays indexed by list position in the order ListUtil.sort_warn_res_list gives.
 * createView hands those arrays to ResFieldCustomAdapter. The destroyed flag, set in onDestroy,
 * keeps a load that finishes late from touching the view or the dialog.
 */
package tw.gov.melvaren.pro.activity.warn;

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
import tw.gov.melvaren.pro.data.JSONModal;
import tw.gov.melvaren.pro.data.JSONUtil;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.data.sqldata.MenuButton;
import tw.gov.melvaren.pro.data.sqldata.RiverInfo;
import tw.gov.melvaren.pro.template.OneMenuTemplate;
import tw.gov.melvaren.pro.util.ListUtil;

public class ResTainanActivity extends OneMenuTemplate implements BaseActivity {
	private static final String TAG = ResTainanActivity.class
			.getSimpleName();
	private MenuButton menubutton;
	private RiverInfo riverInfo;
	
	private String JsonUrl = "";
	private String activityName = "";
	private String sourceFullClassName = "";
	/**
	 * The four arrays stay null until the first load succeeds; a failed load sets res_name back to
	 * null, so it shows no data.
	 */
	private String[] res_name = null;
	private String[] res_warnarea = null;
	private String[] res_warninfo = null;
	private String[] res_warncontent = null;
	/**
	 * Read by the task's onPostExecute; both run on the main thread.
	 */
	private boolean destroyed = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before initMenuButton, which passes the title's text to the menu adapter.
		setMenuTitle(getResources().getString(R.string.ResTainanActivityName));
		this.init();
		this.initMenuButton();
		this.initRefreshButton();
		this.setAbstractContentView(R.layout.listview_board);
	}

	/**
	 * Copies the "warn" menu rows, cursor columns 0 to 3, into four parallel arrays and closes the
	 * cursor and helper before building the popup adapter; zero rows give empty arrays.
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
				menu_id, menu_activity, menu_type, menu_name, this
						.getMenuTitle().getText().toString());
		this.setMenuButton(
				adapter,
				(int) getResources().getDimension(R.dimen.pop_x),
				(int) getResources().getDimension(R.dimen.pop_y));
	}

	/**
	 * Refresh takes the same path as onStart, starting a new task and dialog on each click.
	 */
	private void initRefreshButton() {
		this.getRefreshButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ResTainanActivity.this.showSelectData();
			}
		});
	}
	
	@Override
	public void init() {
		// Kept outside the try block, so a failing lookup below does not skip recording this
		// screen.
		SharedPreferencesModal.saveSharedPreferences(this,
				"which_now_activity", getResources().getString(R.string.ResTainanActivity));

		try {
			this.sourceFullClassName = getResources().getString(
					R.string.StartActivity);
			this.JsonUrl = getResources().getString(R.string.WarnReservoirJson);
			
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
		this.showSelectData();
    }

	@Override
	protected void onDestroy() {
		// Set before super.onDestroy, so a load that completes afterwards returns early in
		// onPostExecute.
		this.destroyed = true;
		super.onDestroy();
	}

	private void showSelectData() {
		LoadingDataAsyncTask task = new LoadingDataAsyncTask();
		String[] params = new String[1];
		params[0] = this.JsonUrl;
		task.execute(params);
	}

	@Override
	public void setSpinnerAndShowData() {
		// createView receives the st_name values as sta_name, status as sta_status, the content
		// block as sta_info and warn_area as sta_area. It then passes them to the adapter in the
		// order name, status, area, info.
		this.createView(res_name, res_warninfo,res_warnarea, res_warncontent);
	}

	@Override
	public void getData(String url) {
		Log.i(TAG, "url=" + url);
		List<String> allres = new ArrayList<String>();
		List<String[]> values = new ArrayList<String[]>();
		try {
			// A null result or a record that fails to parse sets res_name to null, so the no-data
			// toast is shown and the list emptied.
			JSONArray AllData = JSONUtil.getJSONArrayByArrayName(url, "res_infos", CertificateUtil.FHY_CERTIFICATE);
			if (AllData != null) {
				for (int i = 0; i < AllData.length(); i++) {
					JSONObject item = AllData.getJSONObject(i);
					// Each record's four values are kept apart; its row holds the record's index in
					// field 0 and the status in field 2, so that ListUtil can sort the rows.
					String res_content = "水情時間:" + item.getString("info_time") + "\n"
							           + "即時水位:" + item.getString("water_height") + "(公尺)\n"
							           + "滿水位標高:" + item.getString("full_water_height") + "(公尺)\n"
							           + "有效蓄水量:" + item.getString("effective_storage") + "(萬立方公尺)\n"
							           + "蓄水百分比:" + item.getString("percentage_of_storage") + "%";
					values.add(new String[]{item.getString("warn_area"), res_content,
							item.getString("status"), item.getString("st_name")});
					// For records 0 and 1 with statuses A and B, the rows are "0,,A,0" and
					// "1,,B,1"; field 1 is empty, and a comma inside a status still leaves field 0
					// intact.
					allres.add(i+",,"
							  +item.getString("status")+","
							  +i);
				}
				// The rows are reordered while values keeps feed order; each record is reached
				// through the index in field 0 of its row.
				ListUtil.sort_warn_res_list(allres);
				int count = allres.size();
				Log.e(TAG,"count="+count);
				// The arrays are filled locally and only then replace the fields, so createView
				// never gets unfilled ones.
				String[] res_warncontent = new String[count];
				String[] res_warnarea = new String[count];
				String[] res_warninfo = new String[count];
				String[] res_name = new String[count];
				
				// The values are those of the record whose index is in field 0 of the sorted row
				// (0 is warn_area, 1 is the content block, 2 is status, 3 is st_name).
				for(int i= 0; i < count; i++){					
					String[] value = values.get(Integer.parseInt(allres.get(i).split(",")[0]));
					res_warncontent[i] = value[0];
					res_warnarea[i] = value[1];
					res_warninfo[i] = value[2];
					res_name[i] = value[3];
				}
				this.res_warncontent = res_warncontent;
				this.res_warnarea = res_warnarea;
				this.res_warninfo = res_warninfo;
				this.res_name = res_name;
			} else {
				this.res_name = null;
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
			// Only res_name is reset here; the other three arrays keep their previous contents,
			// which is enough because createView checks just the name array.
			this.res_name = null;
		}
	}

	/**
	 * Loads from the "warns" array and keeps only warnings whose name_c passes
	 * ListUtil.is_list_matching_string against the river names from column 2 of the RiverInfo rows
	 * for "rv". Each kept warning becomes one comma-joined row of warncontent, warnarea, warninfo
	 * and name_c, which is sorted and split back into the four arrays. A null array gives a count
	 * of 0 and four empty arrays, so createView shows the no-data toast.
	 */
	public void getData_back(String url) {
		Log.i(TAG, "url=" + url);
		List<String> allres = new ArrayList<String>();
		try {
			JSONArray AllData = JSONModal.getJSONArrayByName(url, "warns");
			if (AllData != null) {
				String[] type = {"洩洪中", "川流式","空庫排砂","自由溢流","調節性洩洪","預計洩洪", "未洩洪"};
				
				List<String> nowriver = new ArrayList<String>();
				
				this.riverInfo = new RiverInfo(this, false);
				Cursor cursor = riverInfo.getRiverInfoBy_type("rv", "fk_river_key");
				cursor.moveToFirst();

				for (int i = 0; i < cursor.getCount(); i++) {
					nowriver.add(cursor.getString(2));
					cursor.moveToNext();
				}

				cursor.close();
				riverInfo.close();
				
				Log.e(TAG, "水庫");
				Log.e(TAG, nowriver.toString());
				
				for (int i = 0; i < AllData.length(); i++) {
					JSONObject item = AllData.getJSONObject(i);
					if(ListUtil.is_list_matching_string(nowriver,item.getString("name_c"))){
						allres.add(item.getString("warncontent")+","
								  +item.getString("warnarea")+","
								  +item.getString("warninfo")+","
								  +item.getString("name_c"));							
					}
				}
				ListUtil.sort_warn_res_list(allres);
			}
			int count = allres.size();
			this.res_warncontent = new String[count];
			this.res_warnarea = new String[count];
			this.res_warninfo = new String[count];
			this.res_name = new String[count];
			
			for(int i= 0; i < count; i++){					
				// Row fields come back by position: 0 warncontent, 1 warnarea, 2 warninfo, 3
				// name_c.
				this.res_warncontent[i] = allres.get(i).split(",")[0].toString();
				this.res_warnarea[i] = allres.get(i).split(",")[1].toString();
				this.res_warninfo[i] = allres.get(i).split(",")[2].toString();
				this.res_name[i] = allres.get(i).split(",")[3].toString();
			}			
		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
		}
	}
	
	/**
	 * A null or empty name array shows the no-data toast and empties the list.
	 */
	private void createView(String[] sta_name, String[] sta_status, String[] sta_info, String[] sta_area) {
		if (sta_name == null || sta_name.length == 0) {
			((ListView) this.findViewById(R.id.MainListView)).setAdapter(null);
			Toast.makeText(this,
					getResources().getString(R.string.toast_nodata),
					Toast.LENGTH_SHORT).show();
			return;
		}

		this.getLocalActivityManager().removeAllActivities();		
		ListView list = (ListView) this.findViewById(R.id.MainListView);
		list.setAdapter(new ResFieldCustomAdapter(this, sta_name,sta_status,sta_area,sta_info));
	}
	
	// for progress dialog
	class LoadingDataAsyncTask extends AsyncTask<String, Integer, Integer> {

        /**
         * Created in onPreExecute and dismissed in onPostExecute unless the activity was destroyed
         * first.
         */
        ProgressDialog progressDialog = null;
        
        // 背景執行緒
        @Override
        protected Integer doInBackground(String... params) {
        	// The returned Integer is always null and is not read.
        	ResTainanActivity.this.getData(params[0]);
            return null;
        }
         
        //主線程
        protected void onPostExecute(Integer result) {
        	// Returning here skips both the view update and the dialog dismissal.
        	if (ResTainanActivity.this.destroyed) {
        		return;
        	}
        	ResTainanActivity.this.setSpinnerAndShowData();
            progressDialog.dismiss();
        }
         
        //主線程
        @Override
        protected void onPreExecute() { 
            // Shown on the parent activity's window and cancelable; cancelling it does not stop
            // the task.
            progressDialog = ProgressDialog.show(ResTainanActivity.this.getParent(), "", 
            		ResTainanActivity.this.getResources().getString(R.string.dialog_loading), true, true);
        }
     }
}
