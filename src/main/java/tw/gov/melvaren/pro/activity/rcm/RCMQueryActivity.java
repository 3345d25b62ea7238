/*
 * Lets the user pick year, district, basin and status filters, fetches matching projects from a
 * remote service, and shows the status counts and the project list. The query button runs
 * LoadRCMProjectData, which builds the request URL from the four spinner selections off the UI
 * thread and stores the parsed response in the ja field. onPostExecute then calls setUI, which
 * reads ja to switch between the no-data view and the summary rows and list. The refresh button
 * only reopens the filter panel. getRCMProjectList turns the response's rcmProjects array into
 * RCMProject objects for the expandable list.
 */
package tw.gov.melvaren.pro.activity.rcm;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.adapter.DefaultSpinnerAdapter;
import tw.gov.melvaren.pro.adapter.MenuButtonCustomAdapter;
import tw.gov.melvaren.pro.adapter.RCMProjectAdapter;
import tw.gov.melvaren.pro.data.JSONModal;
import tw.gov.melvaren.pro.data.sqldata.MenuButton;
import tw.gov.melvaren.pro.datatype.RCMProject;
import tw.gov.melvaren.pro.template.OneMenuTemplateForQuery;

public class RCMQueryActivity extends OneMenuTemplateForQuery {
	private static String TAG=RCMQueryActivity.class.getSimpleName();
	private Spinner ivYearSpinner,ivDistrictSpinner,ivBasinSpinner,ivStatusSpinner;
	private MenuButton menubutton;
	private ExpandableListView ivELV;
	/**
	 * Last query response; it is written by the background task and read by setUI after the task
	 * finishes, and it stays null until a fetch completes.
	 */
	JSONObject ja;
	private LinearLayout ivQueryConditionLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbstractContentView(R.layout.rcm_query);
		initMenuButton();
		// The spinners must exist before any query runs, because the task reads their selections.
		initSpinners();
		getMenuTitle().setText("工程查詢");
		getRefreshButton().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ivQueryConditionLayout.setVisibility(View.VISIBLE);
			}
		});
		((Button) findViewById(R.id.ivQueryBtn)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new LoadRCMProjectData().execute("");				
			}
		});
		// These views are looked up after the click listeners are set; that works because the
		// listeners only use them when clicked.
		ivELV = (ExpandableListView)findViewById(R.id.ivExpandableListView);
		ivQueryConditionLayout= (LinearLayout) findViewById(R.id.ivQueryConditionLayout);
	}

	private void initSpinners() {
		// ivYearSpinner
		String arr[];
		ivYearSpinner = (Spinner) findViewById(R.id.ivYearSpinner);
		Calendar cal = Calendar.getInstance();
		// For example, in 2024 this gives 113, so the list runs 113, 112, 111, 110, 109 with the
		// newest first.
		int ivYear = cal.get(Calendar.YEAR) - 1911;
		arr = new String[5];
		arr[0] = "" + ivYear;
		arr[1] = "" + (ivYear - 1);
		arr[2] = "" + (ivYear - 2);
		arr[3] = "" + (ivYear - 3);
		arr[4] = "" + (ivYear - 4);
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < arr.length; i++) {
			list.add(arr[i]);
		}
		ivYearSpinner.setAdapter(new DefaultSpinnerAdapter(this, list));
		// end of ivYearSpinner
		// ivDistrictSpinner
		ivDistrictSpinner=(Spinner)findViewById(R.id.ivDistrictSpinner);
		list = new ArrayList<String>();
		arr = getResources().getStringArray(R.array.Administrative);
		for (int i = 0; i < arr.length; i++) {
			// Each Administrative entry must hold a comma, and only the text after the first comma
			// is shown.
			list.add(arr[i].split(",")[1]);
		}
		ivDistrictSpinner.setAdapter(new DefaultSpinnerAdapter(this, list));
		// end of ivDistrictSpinner
		// ivBasinSpinner
		ivBasinSpinner=(Spinner)findViewById(R.id.ivBasinSpinner);
		// The selected label text itself is sent as the query value, so these strings are the
		// filter values.
		arr = new String[] { "全部", "八掌溪", "急水溪", "曾文溪", "將軍溪", "鹽水溪",
				"二仁溪" };
		list = new ArrayList<String>();
		for (int i = 0; i < arr.length; i++) {
			list.add(arr[i]);
		}
		ivBasinSpinner.setAdapter(new DefaultSpinnerAdapter(this, list));
		// end of ivBasinSpinner
		// ivStatusSpinner
		ivStatusSpinner=(Spinner)findViewById(R.id.ivStatusSpinner);
		arr = new String[] 
				{ "全部","規劃中","施作中","已竣工","已驗收","已完工","進度落後","停工"};
		list = new ArrayList<String>();
		for (int i = 0; i < arr.length; i++) {
			list.add(arr[i]);
		}
		ivStatusSpinner.setAdapter(new DefaultSpinnerAdapter(this, list));
		// end of ivStatusSpinner
	}

	private void initMenuButton() {
		menubutton = new MenuButton(RCMQueryActivity.this, false);
		// Only menu buttons of type "remote" are loaded for this screen.
		Cursor item = menubutton.getMenuButtonList_by_type("remote");
		String[] ArrayActivity = new String[item.getCount()];
		String[] ArrayName = new String[item.getCount()];
		String[] ArrayID = new String[item.getCount()];
		String[] ArrayType = new String[item.getCount()];

		// Column order is id, activity, type, name; the cursor is closed along with its helper
		// before the adapter is built.
		item.moveToFirst();
		for (int i = 0; i < item.getCount(); i++) {
			ArrayID[i] = item.getString(0);
			ArrayActivity[i] = item.getString(1);
			ArrayType[i] = item.getString(2);
			ArrayName[i] = item.getString(3);
			item.moveToNext();
		}
		item.close();
		menubutton.close();

		MenuButtonCustomAdapter adapter=new MenuButtonCustomAdapter(RCMQueryActivity.this,
				ArrayID, ArrayActivity, ArrayType, ArrayName,
				"工程查詢");

		// The popup's offsets come from dimension resources, converted to whole pixels.
		setMenuButton(adapter, (int) getResources().getDimension(R.dimen.pop_x),
				(int) getResources().getDimension(R.dimen.pop_y_remote));
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only BACK is consumed; other keys go to the default handling.
		if (keyCode == event.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * execute gets an unused empty string and doInBackground returns null; the response reaches
	 * setUI through the ja field and not through the task's result.
	 */
	class LoadRCMProjectData extends AsyncTask<String, Integer, Integer> {
		ProgressDialog sd = null;

		@Override
		protected Integer doInBackground(String... values) {
			String url=getResources().getString(R.string.GetRCMProject);
			try{
				// Each selection is URL-encoded before it is appended. If encoding throws, the
				// exception is logged and url stays the bare address with no parameters, because
				// the += happens only after the whole expression is evaluated.
				url+="?year="+URLEncoder.encode(""+ivYearSpinner.getSelectedItem())+
						"&district="+ URLEncoder.encode(""+ ivDistrictSpinner.getSelectedItem())+
						"&basin="+ URLEncoder.encode(""+ ivBasinSpinner.getSelectedItem())+
						"&status="+ URLEncoder.encode(""+ ivStatusSpinner.getSelectedItem())
						;
			}catch(Exception e){
				Log.e(TAG, e.toString());
			}
			Log.i(TAG, "url="+url);
			// The network fetch runs here on the worker thread; only the field assignment reaches
			// the UI side.
			ja=JSONModal.getJsonObject(url);
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The dialog is dismissed before the views change; both steps run on the UI thread.
			sd.dismiss();
			setUI();
		}

		@Override
		protected void onPreExecute() {
			// The dialog is cancelable, so backing out closes it while the task keeps running and
			// still calls setUI.
			sd = ProgressDialog.show(RCMQueryActivity.this, "", getResources()
					.getString(R.string.dialog_loading), true, true);
		}
	}
	
	private void setUI(){
		try{
			// A null response or an empty project array shows the no-data message and reopens the
			// filters. A response without rcmProjects throws, is logged, and leaves the views as
			// they were.
			if(ja==null || ja.getJSONArray("rcmProjects").length()==0){
				findViewById(R.id.ivNoDataTV).setVisibility(View.VISIBLE);
				findViewById(R.id.ivRow0).setVisibility(View.GONE);
				findViewById(R.id.ivRow1).setVisibility(View.GONE);
				findViewById(R.id.ivRow2).setVisibility(View.GONE);
				ivELV.setVisibility(View.GONE);
				ivQueryConditionLayout.setVisibility(View.VISIBLE);				
			}else{
				findViewById(R.id.ivNoDataTV).setVisibility(View.GONE);
				findViewById(R.id.ivRow0).setVisibility(View.VISIBLE);
				findViewById(R.id.ivRow1).setVisibility(View.VISIBLE);
				findViewById(R.id.ivRow2).setVisibility(View.VISIBLE);
				ivQueryConditionLayout.setVisibility(View.GONE);
				ivELV.setVisibility(View.VISIBLE);
				
				((TextView)findViewById(R.id.ivTotalTV)).setText("工程數量="+ja.getJSONArray("rcmProjects").length());
				((TextView)findViewById(R.id.ivPlanningTV)).setText("規劃中="+ja.getInt("planning"));
				((TextView)findViewById(R.id.ivWorkingTV)).setText("施作中="+ja.getInt("working"));
				((TextView)findViewById(R.id.ivEndworkTV)).setText("已竣工="+ja.getInt("endwork"));
				((TextView)findViewById(R.id.ivCheckAndAcceptTV)).setText("已驗收="+ja.getInt("checkAndAccept"));
				((TextView)findViewById(R.id.ivFinishedTV)).setText("已完工="+ja.getInt("finished"));
				((TextView)findViewById(R.id.ivBehindScheduleTV)).setText("進度落後="+ja.getInt("behindSchedule"));
				((TextView)findViewById(R.id.ivStopTV)).setText("停工="+ja.getInt("stopped"));
				
				// This runs only if all seven count keys parse; a missing count key jumps to the
				// catch after the rows are already visible, so the list keeps its old adapter.
				ivELV.setAdapter(new RCMProjectAdapter(this,getRCMProjectList()));
			} 
		}catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Reads the same ja response again; any missing or mistyped key makes the whole call return
	 * null instead of a partial list.
	 */
	private ArrayList<RCMProject> getRCMProjectList(){
		try{
			JSONArray ja2=ja.getJSONArray("rcmProjects");
			ArrayList<RCMProject> list=new ArrayList<RCMProject>();
			for(int i=0;i<ja2.length();i++){
				JSONObject jo=ja2.getJSONObject(i);
				// copy the fields of each JSON project into a new RCMProject
				RCMProject rcmProject=new RCMProject(); 
				// The project is added before its fields are set; the list holds the same object,
				// so the fields still show up.
				list.add(rcmProject);
				rcmProject.id=jo.getString("id");
				rcmProject.name=jo.getString("name");
				rcmProject.project_state=jo.getString("project_state");
				rcmProject.year=jo.getInt("year");
				rcmProject.location=jo.getString("location");
				rcmProject.river_basins=jo.getString("river_basins");
				rcmProject.pcc_no=jo.getString("pcc_no");
				rcmProject.code=jo.getString("code");
				rcmProject.undertake_type=jo.getString("undertake_type");
				rcmProject.supervision_type=jo.getString("supervision_type");
				rcmProject.manage_unit=jo.getString("manage_unit");
				rcmProject.unit=jo.getString("unit");
				rcmProject.is_finish=jo.getString("is_finish");
				rcmProject.complete_date=jo.getString("complete_date");
				rcmProject.finish_date=jo.getString("finish_date");
				rcmProject.budget_price=jo.getString("budget_price");
				rcmProject.endwork_date=jo.getString("endwork_date");
				rcmProject.water_name=jo.getString("water_name");
				rcmProject.river_name=jo.getString("river_name");
				rcmProject.drain_name=jo.getString("drain_name");
				rcmProject.inspector_name=jo.getString("inspector_name");
				rcmProject.inspector_progress=jo.getString("inspector_progress");
				rcmProject.contractor_name=jo.getString("contractor_name");
				rcmProject.contractor_progress=jo.getString("contractor_progress");
				rcmProject.design_progress=jo.getString("design_progress");
				rcmProject.start_date=jo.getString("start_date");
			}
			return list;
		}catch (JSONException e) {
			Log.e(TAG, e.toString());
			return null;
		}
	}
}
