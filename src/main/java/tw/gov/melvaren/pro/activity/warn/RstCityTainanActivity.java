/*
 * Shows the flood-warning level of each town in one county as a list. onCreate builds the data URL
 * and the back target, fills the popup menu from the local "warn" menu rows and wires the refresh
 * button. Both onStart and refresh start LoadingDataAsyncTask. Its getData fills three parallel
 * arrays on a worker thread, and then createView binds them to the list on the UI thread. Tapping
 * a row starts the town's detail activity inside the parent ActivityGroup's container view.
 */
package tw.gov.melvaren.pro.activity.warn;

import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.gov.melvaren.pro.CertificateUtil;
import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.adapter.MenuButtonCustomAdapter;
import tw.gov.melvaren.pro.adapter.TwoFieldCustomAdapter;
import tw.gov.melvaren.pro.data.BundleModal;
import tw.gov.melvaren.pro.data.JSONUtil;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.data.sqldata.MenuButton;
import tw.gov.melvaren.pro.template.OneMenuTemplate;
import tw.gov.melvaren.pro.util.DataUtil;
import tw.gov.melvaren.pro.util.ListUtil;

/**
 * 區域內淹水警戒
 */
public class RstCityTainanActivity extends OneMenuTemplate {
    	
	private static final String TAG = "RstCityTainanActivity";

    /**
     * Opened and closed again within initMenuButton; it is not kept open between calls.
     */
    private MenuButton menubutton;

    private String JsonUrl = "";

    private String activityName = "";

    private String sourceFullClassName = "";
    private String targetFullClassName = "";

    /**
     * Parallel arrays: index i of all three describes the same row. getData rebuilds them and they
     * are null until the first load finishes.
     */
    private String[] rstCity_town_id = null;
    private String[] rstCity_town_name = null;
    private String[] rstCity_warninfo = null;
    /**
     * Inserted into the data URL and passed on to the detail activity as "coun_id".
     */
    private String rstCity_coun_id = "17";

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setMenuTitle(getResources().getString(R.string.RstCityTainanActivityName));
        init();
        initMenuButton();
        initRefreshButton();
        setAbstractContentView(R.layout.listview_board);
    }

    private void initMenuButton() {
        menubutton = new MenuButton(this, false);
        // Reads the "warn" menu entries into parallel arrays indexed by row; columns 0 to 3 must
        // stay in the order id, activity, type, name.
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
        // The popup offsets come from dimension resources and are truncated to whole pixels by the
        // int cast.
        setMenuButton(new MenuButtonCustomAdapter(this, menu_id, menu_activity, menu_type, menu_name, getMenuTitle().getText().toString()), (int)getResources().getDimension(R.dimen.pop_x), (int)getResources().getDimension(R.dimen.pop_y));
    }

    private void initRefreshButton(){
    	getRefreshButton().setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				showSelectData();
			}
    	});
    }

    public void init() {
    	// Records this screen as the current one under the shared-preferences key
    	// "which_now_activity".
    	SharedPreferencesModal.saveSharedPreferences(RstCityTainanActivity.this, "which_now_activity", getResources().getString(R.string.RstCityTainanActivity));
    	
		sourceFullClassName = getResources().getString(R.string.StartActivity);
		targetFullClassName = getResources().getString(R.string.RstAreaTainanActivity);
		JsonUrl=getResources().getString(R.string.WarnCityJson);
		// The URL resource holds "&amp;" escapes; they must become "&" before the county id is
		// inserted.
		JsonUrl=DataUtil.ConvertString(JsonUrl, "&amp;", "&");
		JsonUrl=DataUtil.ConvertString(JsonUrl, "cid", rstCity_coun_id);
		
		Hashtable<String, String> mapData = new Hashtable<String,String>();
		mapData.put("activityName", "Start~");
		// Back returns to the start activity with activityName set to "Start~".
		setBackActivity(sourceFullClassName, BundleModal.CreateBundle(mapData));
    }

	@Override
	protected void onStart() {
		super.onStart();
		
		// Runs every time the activity becomes visible, so returning from the detail view fetches
		// fresh data.
		showSelectData();
	}

	private void showSelectData() {

		new LoadingDataAsyncTask().execute(JsonUrl);
        
	}

	/**
	 * Runs on the task's worker thread. Each town is joined into one "id,name,warninfo" string so
	 * a single list can be sorted by warning field and then split back into the arrays. Fields
	 * must not contain commas, since rows are split on commas below.
	 */
	public void getData(String url) {

		List<String> ivList = new ArrayList<String>();

        try {
        	JSONArray ja = null;

        	// A null result skips parsing and leaves all three arrays with length zero, which
        	// createView reports as no data.
        	ja = JSONUtil.getJSONArrayByArrayName(url, "warns", CertificateUtil.FHY_CERTIFICATE);

        	if(ja != null) {

	            for(int i = 0; i < ja.length(); i ++) {
	            	JSONObject jo = ja.getJSONObject(i);
	            	ivList.add( jo.getString("town_id") + "," + jo.getString("town_name") + "," + jo.getString("warninfo") );

	            	
	            	//中區另外加入東區、南區
	            	  if (jo.getString("town_name").equals("中區") ) {
	            		  // The extra rows reuse the central row's town_id and warninfo, so
	            		  // tapping them opens the detail view with the same townid.
	            		  ivList.add( jo.getString("town_id") + ",東區," + jo.getString("warninfo"));
	            		  ivList.add(jo.getString("town_id") + ",南區," + jo.getString("warninfo"));
	            	  }

	            }

	            //依警戒等級排序
	            ListUtil.sort_list_by_warn_level(ivList,2,",");

        	}

            // Sorting happens before the split, so all three arrays share the sorted order. If an
            // exception is thrown before this point, the arrays keep their previous contents.
            rstCity_town_id = new String[ivList.size()];
            rstCity_town_name = new String[ivList.size()];
            rstCity_warninfo = new String[ivList.size()];

	        for(int i = 0; i < rstCity_town_id.length; i ++) {
	        	// The -1 limit keeps trailing empty fields, so "T1,Name," still yields three parts
	        	// with warninfo "" instead of an index error.
	        	rstCity_town_id[i] = ivList.get(i).split(",", -1)[0].toString();
	        	rstCity_town_name[i] = ivList.get(i).split(",", -1)[1].toString();
	        	rstCity_warninfo[i] = ivList.get(i).split(",", -1)[2].toString();
	        }

        } catch(Exception e) {
        	Log.e(TAG, e.toString());
        }
	}

	private void createView() {

		// Null means no load has finished; empty means the feed gave no towns. In both cases the
		// current list is left as it is.
		if(rstCity_town_name == null || rstCity_town_name.length == 0) {
			Toast.makeText(this, getResources().getString(R.string.toast_nodata), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Drops any child activities this activity's own local manager hosts before the list is
		// rebound.
		getLocalActivityManager().removeAllActivities();
		
		ListView lv = (ListView)findViewById(R.id.MainListView);
		
		// The click handler reads the town id from the tag of the MainItemName view, so the ids
		// passed here must end up there.
		lv.setAdapter(new TwoFieldCustomAdapter(this, rstCity_town_name, rstCity_warninfo, rstCity_town_id));
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	try {
        			// 清除原子視窗
        			LinearLayout ll = (LinearLayout) ((ActivityGroup) RstCityTainanActivity.this.getParent()).getWindow().findViewById(R.id.empty_active_group);
        			ll.removeAllViews();
        			
        			TextView tvName = (TextView)v.findViewById(R.id.MainItemName);
	
        			String tag = tvName.getTag().toString();
	
        			// The target class name comes from a string resource; an unknown name throws
        			// ClassNotFoundException, which is caught below.
        			Intent intent = new Intent(parent.getContext(), Class.forName(targetFullClassName));
	
        			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	
        			Bundle bundle = new Bundle();
        			bundle.putString("coun_id", rstCity_coun_id); 
        			bundle.putString("townid", tag); // 行政區ID
        			bundle.putString("coun_name", activityName); // 縣市名稱
        			// replaceAll puts the tapped town's name in place of the literal "area" in the
        			// title template.
        			bundle.putString("activityName", getResources().getString(R.string.RstAreaTainanActivityName).replaceAll("area", tvName.getText().toString()));
        			bundle.putString("sourceFullClassName", getResources().getString(R.string.RstCityTainanActivity));
        			// The warning level is taken from the text shown in the row, not from the
        			// arrays.
        			bundle.putString("warn_level", ((TextView)v.findViewById(R.id.SubItemName)).getText().toString());
        			intent.putExtras(bundle);
	
        			// Every tap starts the same id "SubBActivity". With FLAG_ACTIVITY_CLEAR_TOP,
        			// the local activity manager tears down the previous instance and creates a
        			// new one for the new extras.
        			Window w = ((ActivityGroup) RstCityTainanActivity.this.getParent()).getLocalActivityManager().startActivity("SubBActivity", intent);
	
        			View view = w.getDecorView();
        			ll.addView(view);
	
        			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        			// Set after addView so the child's decor view fills the container.
        			params.width = LinearLayout.LayoutParams.FILL_PARENT;
        			params.height = LinearLayout.LayoutParams.FILL_PARENT;
        			
        			view.setLayoutParams(params);
		      } catch (Exception e) {
		    	  Log.e(TAG, e.toString());
		      }
            }
        });
	}

	/**
	 * Shows a dialog, calls getData off the UI thread, then builds the list and dismisses the
	 * dialog. The Integer result is always null and unused.
	 */
	class LoadingDataAsyncTask extends AsyncTask<String, Integer, Integer> {
		ProgressDialog progressDialog = null;
		@Override
		protected Integer doInBackground(String... urls) {
			getData(urls[0]);
			return null;
		}
		@Override
		protected void onPostExecute(Integer result) {
			createView();
			progressDialog.dismiss();
		}
		@Override
		protected void onPreExecute() {
			// Shown on the parent because this activity's window is embedded in it. The flags make
			// the dialog indeterminate and cancelable.
			progressDialog = ProgressDialog.show(RstCityTainanActivity.this.getParent(), "", getResources().getString(R.string.dialog_loading), true, true);
		}
	}

}
