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

/**
 * Lists the warning areas for one county and town, sorted by warning level.
 */
public class RstAreaTainanActivity extends OneBackButtonTemplate implements BaseActivity{
	private final static String TAG = RstAreaTainanActivity.class.getSimpleName();
	private String JsonUrl = "", activityName = "", sourceFullClassName = "";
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
			// replaceAll treats the first argument as a regex, so every "cid" and "tid" in the URL
			// is replaced, even inside other words. A null extra makes it throw.
			JsonUrl = (JsonUrl.replaceAll("cid", coun_id));
			JsonUrl = (JsonUrl.replaceAll("tid", townid));
			this.coun_name = extras.getString("coun_name");
			this.activityName = extras.getString("activityName");
			this.sourceFullClassName = extras.getString("sourceFullClassName");		
			
			// The warn_level extra is stored here but is not used in this class.
			this.warn_level = extras.getString("warn_level");		
		}	

		setTitle(this.activityName);
		Hashtable<String,String> sourceParameters = new Hashtable<String,String>();		
		setListener(getBackBtn(),sourceFullClassName,  BundleModal.CreateBundle(sourceParameters));
		// Back goes to the class named in the caller's extras, with an empty bundle.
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
		// All seven arrays are filled together in getData, so name_c being null or empty is the
		// only check needed.
		createView(name_c,area,warninfo,rainUnit,nowRain,alertRain,floodRain);				
	}
	
	public void getData(String url) {			
		
		List<String> data_list=new ArrayList<String>();
		try {	
			JSONArray jArray = JSONUtil.getJSONArrayByArrayName(url, "warns",CertificateUtil.FHY_CERTIFICATE);	

			if(jArray!=null){
				for(int i=0;i<jArray.length();i+=1){			

					JSONObject jObj = jArray.getJSONObject(i);

					// Each area is packed into one line of seven comma-joined fields, so the list
					// can be sorted as a whole by field 2 (warninfo). A comma inside any value
					// moves the later fields along.
					data_list.add(jObj.getString("name_c")+","
			    			+jObj.getString("area")+","
			    			+jObj.getString("warninfo")+","
			    			+jObj.getString("rainUnit")+","
			    			+jObj.getString("nowRain")+","
			    			+jObj.getString("alertRain")+","
			    			+jObj.getString("floodRain"));
				
				}
				
				
			
				//排序
				ListUtil.sort_list_by_warn_level(data_list,2,",");
				
			}
			// When no array comes back the size is 0, so empty arrays are made and the no-data
			// toast is shown.
			int size = data_list.size();
			name_c = new String[size];
			area= new String[size];
			warninfo=new String[size];
			rainUnit=new String[size];
			nowRain=new String[size];
			alertRain=new String[size];
			floodRain=new String[size];
			for(int i=0;i<size;i++)
			{
				// split drops trailing empty strings, so an empty floodRain field makes index 6
				// throw. The catch then leaves the rest of the arrays null.
				name_c[i]=data_list.get(i).split(",")[0].toString();
				area[i]=data_list.get(i).split(",")[1].toString();
				warninfo[i]=data_list.get(i).split(",")[2].toString();
				rainUnit[i]=data_list.get(i).split(",")[3].toString();
				nowRain[i]=data_list.get(i).split(",")[4].toString();
				alertRain[i]=data_list.get(i).split(",")[5].toString();
				floodRain[i]=data_list.get(i).split(",")[6].toString();
			}
		
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			
		}
	}
	
	private void createView(String[] Name_c,String[] Area,String[] Warninfo,String[] RainUnit,
			String[] NowRain,String[] Alertrain,String[] Floodrain){		
		if(Name_c==null || Name_c.length==0){
			Toast.makeText(this, getResources().getString(R.string.toast_nodata), Toast.LENGTH_SHORT).show();
		}else{																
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
			setSpinnerAndShowData();					
			sd.dismiss();
		}

		protected void onPreExecute() {
			sd = ProgressDialog.show(RstAreaTainanActivity.this.getParent(), "",RstAreaTainanActivity.this.getResources().getString(R.string.dialog_loading), true, true);
		}
	}
	
}
