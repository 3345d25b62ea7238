/*
 * Loads rain-warning areas for the county and town given in the intent extras and lists them
 * sorted by warning info. init puts those ids into the URL template. getData downloads the "warns"
 * array off the UI thread, sorts it and stores seven parallel arrays, which createView hands to
 * the list adapter. A reload runs on every onStart and on the refresh button.
 */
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

import tw.gov.melvaren.pro.CertificateUtil;
import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.adapter.RstFieldCustomAdapter;
import tw.gov.melvaren.pro.base.BaseActivity;
import tw.gov.melvaren.pro.data.BundleModal;
import tw.gov.melvaren.pro.data.JSONUtil;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.template.OneBackButtonTemplate;
import tw.gov.melvaren.pro.util.DataUtil;
import tw.gov.melvaren.pro.util.ListUtil;

public class RstAreaTainanActivity extends OneBackButtonTemplate implements BaseActivity{
	private final static String TAG = RstAreaTainanActivity.class.getSimpleName();
	private String JsonUrl = "", activityName = "", sourceFullClassName = "";
	/**
	 * Parallel arrays: index i in each of them describes the same area. They stay null until a
	 * load succeeds.
	 */
	private String[] name_c = null,area =null,
			 warninfo=null,rainUnit=null,
			  nowRain=null,alertRain=null,floodRain=null;
	private String coun_id ="",coun_name="",townid="";
	private String warn_level=""; 

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);				
		this.setAbstractContentView(R.layout.listview_board);	
		init();		
		initRefreshButton();
		
	}	
	
	public void init(){
		SharedPreferencesModal.saveSharedPreferences(this,"which_now_activity",getResources().getString(R.string.RstAreaTainanActivity));
		JsonUrl = this.getResources().getString(R.string.WarnAreaJson);	 	
		// The URL resource stores its ampersands as "&amp;", so they are turned back into "&".
		JsonUrl = DataUtil.ConvertString(JsonUrl, "&amp;", "&");		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			this.coun_id = extras.getString("coun_id");
			this.townid = extras.getString("townid");		
			// replaceAll replaces every match of "cid" and "tid" in the URL with the ids from the
			// extras. Without extras the placeholders stay in the URL.
			JsonUrl = (JsonUrl.replaceAll("cid", coun_id));
			JsonUrl = (JsonUrl.replaceAll("tid", townid));
			this.coun_name = extras.getString("coun_name");
			this.activityName = extras.getString("activityName");
			this.sourceFullClassName = extras.getString("sourceFullClassName");		
			
			this.warn_level = extras.getString("warn_level");		
		}	

		// The screen title comes from the activityName extra.
		setTitle(this.activityName);
		// The parameter table is empty, so the back target is opened with no extras.
		Hashtable<String,String> sourceParameters = new Hashtable<String,String>();		
		setListener(getBackBtn(),sourceFullClassName,  BundleModal.CreateBundle(sourceParameters));
		setBackActivity(sourceFullClassName, BundleModal.CreateBundle(sourceParameters),false);	
	}
	
	private void initRefreshButton(){
		this.getRefreshButton().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSelectData();
			}
		});
	}	
	
	protected void onStart(){
        super.onStart();  
        showSelectData();
    } 

	private void showSelectData(){
		new LoadingDataAsyncTask().execute(new String[]{JsonUrl});
	}
	
	public void setSpinnerAndShowData(){		
		// Passes the current fields; before any successful load they are null and createView shows
		// the no-data toast.
		createView(name_c,area,warninfo,rainUnit,nowRain,alertRain,floodRain);				
	}
	
	public void getData(String url) {			
		
		List<String> data_list=new ArrayList<String>();
		List<String[]> obj_list=new ArrayList<String[]>();
		try {	
			// Reads the array named "warns" from the response, using the FHY certificate for the
			// connection. A null result skips straight to zero-size arrays.
			JSONArray jArray = JSONUtil.getJSONArrayByArrayName(url, "warns",CertificateUtil.FHY_CERTIFICATE);	

			if(jArray!=null){
				for(int i=0;i<jArray.length();i+=1){			

					JSONObject jObj = jArray.getJSONObject(i);

					// Each area's seven values are kept apart; the list line holds its index in
					// field 0 and warninfo in field 2, so the list can be sorted by warninfo.
					obj_list.add(new String[]{jObj.getString("name_c"),jObj.getString("area"),
							jObj.getString("warninfo"),jObj.getString("rainUnit"),jObj.getString("nowRain"),
							jObj.getString("alertRain"),jObj.getString("floodRain")});
					// For i = 3 with warninfo "W" the line is "3,,W,3". Splitting on "," gives
					// "3", "", "W", "3", so field 2 is the warninfo and field 0 the index.
					data_list.add(i+",,"
			    			+jObj.getString("warninfo")+","
			    			+i);
				
				}
				
				
			
				//排序
				ListUtil.sort_list_by_warn_level(data_list,2,",");
				
			}
			// When no array comes back the size is 0, so empty arrays are made and the no-data
			// toast is shown.
			// The arrays are filled locally and only then replace the fields, so createView never
			// gets unfilled ones.
			int size = data_list.size();
			String[] name_c = new String[size];
			String[] area= new String[size];
			String[] warninfo=new String[size];
			String[] rainUnit=new String[size];
			String[] nowRain=new String[size];
			String[] alertRain=new String[size];
			String[] floodRain=new String[size];
			// After sorting, line i names the area that goes to position i. If "3,,W,3" sorts
			// first, area 3's values go to index 0.
			for(int i=0;i<size;i++)
			{
				// The values are those of the area whose index is in field 0 of the sorted line.
				String[] values = obj_list.get(Integer.parseInt(data_list.get(i).split(",")[0]));
				name_c[i]=values[0];
				area[i]=values[1];
				warninfo[i]=values[2];
				rainUnit[i]=values[3];
				nowRain[i]=values[4];
				alertRain[i]=values[5];
				floodRain[i]=values[6];
			}
			this.area=area;
			this.warninfo=warninfo;
			this.rainUnit=rainUnit;
			this.nowRain=nowRain;
			this.alertRain=alertRain;
			this.floodRain=floodRain;
			this.name_c=name_c;
		
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			
		}
	}
	
	private void createView(String[] Name_c,String[] Area,String[] Warninfo,String[] RainUnit,
			String[] NowRain,String[] Alertrain,String[] Floodrain){		
		// A null or empty name list clears the list view and shows the no-data toast.
		if(Name_c==null || Name_c.length==0){
			((ListView)this.findViewById(R.id.MainListView)).setAdapter(null);
			Toast.makeText(this, getResources().getString(R.string.toast_nodata), Toast.LENGTH_SHORT).show();
		}else{																
			// Clears the local activity manager's activities before the new adapter is attached.
			this.getLocalActivityManager().removeAllActivities();
			RstFieldCustomAdapter adapter = new RstFieldCustomAdapter(this,Name_c,Area,Warninfo,
					RainUnit,NowRain,Alertrain,Floodrain);	
																																					
			ListView MainListView = (ListView)this.findViewById(R.id.MainListView);
			MainListView.setAdapter(adapter);
		}				
	}
		
	class LoadingDataAsyncTask extends AsyncTask<String, Integer, Integer> {
		ProgressDialog sd = null;
		
		@Override
		protected Integer doInBackground(String... string) {					
			getData(string[0]);
			return null;
		}

		protected void onPostExecute(Integer result) {
			// Runs on the UI thread after getData has replaced the fields.
			setSpinnerAndShowData();					
			// The dialog's window is gone once the parent is destroyed; dismissing it then throws.
			if(!RstAreaTainanActivity.this.getParent().isDestroyed())
				sd.dismiss();
		}

		protected void onPreExecute() {
			// The dialog is shown on the parent activity, is indeterminate and can be cancelled.
			sd = ProgressDialog.show(RstAreaTainanActivity.this.getParent(), "",RstAreaTainanActivity.this.getResources().getString(R.string.dialog_loading), true, true);
		}
	}
	
}
