/*
 * Shows police CCTV cameras for a chosen district, embedded inside a parent ActivityGroup. On
 * create, a background task fetches the district list by GET and fills the spinner, with a leading
 * "ALL" entry. Picking a district, or pressing refresh, posts that district key to a second task,
 * whose JSON response becomes the parallel id/key/name arrays behind the list. Tapping a row
 * starts the image activity inside the parent's container, passing the camera id, snapshot key and
 * district. The spinner choice is kept in shared preferences so it is restored on later visits.
 */
package tw.gov.melvaren.pro.activity.cctv;

import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.adapter.MenuButtonCustomAdapter;
import tw.gov.melvaren.pro.adapter.OneFieldCustomAdapter;
import tw.gov.melvaren.pro.adapter.TainanCctvAdapter;
import tw.gov.melvaren.pro.data.BundleModal;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.data.sqldata.MenuButton;
import tw.gov.melvaren.pro.template.OneMenuOneSpinnerTemplate;

public class CCTVPoliceActivity extends OneMenuOneSpinnerTemplate {
    private static final String TAG = "CCTVPoliceActivity";
	private String activityName="";
	private MenuButton menubutton;
	private String sourceFullClassName="";
	private String targetFullClassName="";
	
	/**
	 * Key and display name of the selected district. The key is what LoadCCTVAsyncTask posts as
	 * dis, and both values are mirrored in shared preferences.
	 */
	private String Spinner_atv_key="";
	private String Spinner_atv_name="";
	/**
	 * Parallel arrays filled by LoadCCTVAsyncTask: index i holds the Dep1ID, SnapshotURL and
	 * DisplayStr of the same camera. createView and the click handler depend on them staying
	 * aligned.
	 */
	private String[] id= null;
	private String[] key = null;
	private String[] name = null;
	/**
	 * Parallel district arrays from LoadPostCodeAsyncTask, with index 0 reserved for the "ALL"
	 * entry, so a response of 3 districts yields arrays of length 4.
	 */
	private String[] postcode=null;
	private String[] postcodeName=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMenuTitle(getResources().getString(R.string.CCTVPoliceActivityName));
		// initSpinner only starts the download; the spinner adapter and listener are attached
		// later by createSpinner, once the districts arrive.
		initSpinner();
		initRefreshButton();
		setAbstractContentView(R.layout.listview_board);
		init();
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The menu is rebuilt on every start, not once in onCreate, so the extra
		// CCTVHotSpotActivity entry appears or disappears as saved cameras change.
		initMenuButton();
	}
	
	private void initMenuButton(){
		//判斷是否有我的最愛
		int myCCTVCount = CCTVHotSpot.getCCTVList(this).size();
		boolean cctvFlag = false;
		if(myCCTVCount>0){cctvFlag=true;}
		
		menubutton = new MenuButton(this, false);
		Cursor c = menubutton.getMenuButtonList_by_type("cctv");
		// Each array holds the cursor rows plus one slot when saved cameras exist. For example, 4
		// rows and a non-empty hot spot list give 5 slots, with row i written to slot i+1.
		String[] menubutton_id = new String[c.getCount() + (cctvFlag ? 1 : 0)];
		String[] menubutton_page = new String[c.getCount() + (cctvFlag ? 1 : 0)];
		String[] menubutton_type = new String[c.getCount() + (cctvFlag ? 1 : 0)];
		String[] menubutton_name = new String[c.getCount() + (cctvFlag ? 1 : 0)];

		if(cctvFlag){
			menubutton_id[0] = "999";
			menubutton_page[0] = "tw.gov.melvaren.pro.activity.cctv.CCTVHotSpotActivity";
			menubutton_type[0] = "cctv";
			menubutton_name[0] = "我的最愛";
		}
		
		// The cursor must be positioned before reading. Columns 0 to 3 are read as id, page, type
		// and name.
		c.moveToFirst();
		for (int i = 0; i < c.getCount(); i++) {
			menubutton_id[i + (cctvFlag ? 1 : 0)] = c.getString(0);
			menubutton_page[i + (cctvFlag ? 1 : 0)] = c.getString(1);
			menubutton_type[i + (cctvFlag ? 1 : 0)] = c.getString(2);
			menubutton_name[i + (cctvFlag ? 1 : 0)] = c.getString(3);
			c.moveToNext();
		}
		// Cursor and helper are closed after the copy, so the adapter only receives the plain
		// arrays.
		c.close();
		menubutton.close();
		int pop_x = (int)getResources().getDimension(R.dimen.pop_x);
		int pop_y = (int)getResources().getDimension(R.dimen.pop_y_cctv);
		setMenuButton(new MenuButtonCustomAdapter(this,menubutton_id,menubutton_page,menubutton_type,menubutton_name,getMenuTitle().getText().toString()),pop_x,pop_y);			
	}	
	
	private void initRefreshButton(){
		getRefreshButton().setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Refresh re-posts the current key; before any selection it is the empty initial
				// value.
				showSelectData(Spinner_atv_key);
			}
		});
	}
	
	private void initSpinner(){
		try{
			new LoadPostCodeAsyncTask().execute();
		}catch(Exception e){
			Log.e(TAG,e.toString());
		}
	}
	
		
	/**
     * 初始化資料
     */
	public void init()
	{
		//目前所在page
		SharedPreferencesModal.saveSharedPreferences(this, "which_now_activity",getResources().getString(R.string.CCTVPoliceActivity));
		// Back navigation always targets the StartActivity resource class with activityName
		// "start", whatever extras this activity received.
		sourceFullClassName = getResources().getString(R.string.StartActivity);
		targetFullClassName = getResources().getString(R.string.CCTVPoliceShowImgActivity);
		
		Bundle bundle_inin = this.getIntent().getExtras();
		if (bundle_inin != null) {activityName = bundle_inin.getString("activityName");}
		Hashtable<String,String> hashtable = new Hashtable<String,String>();
		hashtable.put("activityName", "start");
		Bundle b = BundleModal.CreateBundle(hashtable);		
		setBackActivity(sourceFullClassName, b);
	}
	
	private void createSpinner(){
		getOneSpinner().setAdapter(new OneFieldCustomAdapter(this,postcodeName,postcode));
		// Restores the earlier choice by matching the saved display name against the spinner
		// items. With no match, the selection stays where the spinner left it.
		Spinner_atv_key = SharedPreferencesModal.getSharedPreferences(this, "postcode_spinner"); 
		Spinner_atv_name = SharedPreferencesModal.getSharedPreferences(this, "postcodeName_spinner");
		for(int i=0; i < getOneSpinner().getCount(); i++)
        {
            if(getOneSpinner().getItemAtPosition(i).equals(Spinner_atv_name))
            {
            	getOneSpinner().setSelection(i);
                break;
            }
        }
		
		getOneSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
			public void onItemSelected(final AdapterView arg0, View view, int arg2, long arg3) {
				// The key is read from the tag of the MainItemName view. If that view or its tag
				// is missing, the previous key and name are kept and saved again.
				TextView TextviewName = (TextView) arg0.findViewById(R.id.MainItemName);
				if(TextviewName != null){if(TextviewName.getTag()!= null){
						Spinner_atv_key = TextviewName.getTag().toString();
						Spinner_atv_name = TextviewName.getText().toString();
					}
				}
				SharedPreferencesModal.saveSharedPreferences(CCTVPoliceActivity.this, "postcode_spinner", Spinner_atv_key);
				SharedPreferencesModal.saveSharedPreferences(CCTVPoliceActivity.this, "postcodeName_spinner", Spinner_atv_name);
				// Every selection reloads the cameras for the chosen key.
				showSelectData(Spinner_atv_key);
			}
            public void onNothingSelected(AdapterView arg0) {}
        });
	}
	private void showSelectData(String key){
		new LoadCCTVAsyncTask().execute(key);		
	}

	private void createView(){
		
		// Clears this activity's local child activities before the list is rebuilt.
		getLocalActivityManager().removeAllActivities();	
		ListView lv = (ListView)this.findViewById(R.id.MainListView);			
		lv.setAdapter(new TainanCctvAdapter(this,name,key,id));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
			try {
					//移除BoradA Activity
					ActivityGroup activityGroup = (ActivityGroup) getParent();
					LinearLayout parentView_C = (LinearLayout) activityGroup.getWindow().findViewById(R.id.empty_active_group);
					parentView_C.removeAllViews();
					
					//先找到不是用0,1,2的字串
					TextView TextviewName = (TextView) view.findViewById(R.id.MainItemName);
					String cctv_key = TextviewName.getTag().toString();
					// Finds the camera by matching the row's tag against key[]; on a match, the id
					// is that camera's Dep1ID. Otherwise the last two characters of the tag are
					// used, so a tag ending in "07" gives "07".
					int indexNotNum = -1;
					for(int i=0;i<id.length;i++){
						if(key[i].equals(cctv_key)){ indexNotNum = i; break;}
					}
					String cctv_id =""; if(indexNotNum >-1){ cctv_id = id[indexNotNum]; }else{ cctv_id =cctv_key.substring(cctv_key.length()-2);	}					
					
					Intent intent = null;
					intent = new Intent(view.getContext(), Class.forName(targetFullClassName));
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Bundle b = new Bundle();
					b.putString("id", cctv_id);
					b.putString("key", cctv_key);
					b.putString("district", Spinner_atv_key);
					// The title is the resource string with every "name" replaced by the row text.
					b.putString("activityName", getResources().getString(R.string.CCTVPoliceShowImgActivityName).replaceAll("name", TextviewName.getText().toString()));
					intent.putExtras(b);
					ActivityGroup parentActivity = (ActivityGroup) getParent();
					// The activity runs under the fixed id "SubBActivity" in the parent's
					// LocalActivityManager, and its decor view is embedded in the container.
					View activityB = parentActivity.getLocalActivityManager().startActivity("SubBActivity",intent).getDecorView();
		            parentView_C.addView(activityB);
		            
					int iWidth = LinearLayout.LayoutParams.MATCH_PARENT;
					int iHeight = LinearLayout.LayoutParams.MATCH_PARENT;
					// Runs after addView, which gives the view LinearLayout params; they are then
					// widened to fill the container.
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) activityB.getLayoutParams();
					layoutParams.width = iWidth;
					layoutParams.height = iHeight;
					activityB.setLayoutParams(layoutParams);
			} 	catch (Exception e) {Log.e("appvendor", e.toString());}
			}
		});
	}
	
	
	/**
	 * Posts the district key and collects the raw body on the background thread. Parsing and the
	 * list rebuild happen in onPostExecute.
	 */
	class LoadCCTVAsyncTask extends AsyncTask< String, Integer, Integer>{
		ProgressDialog sddialog = null;
		ArrayList<PoliceCamera> cctvList = new ArrayList<PoliceCamera>();;
		boolean loadFailed = false;
		StringBuilder responseOutput = new StringBuilder();		
		
		@Override
        protected void onPreExecute() {
			// Shown on the parent because this activity is embedded in an ActivityGroup. The final
			// true makes it cancelable.
			sddialog = ProgressDialog.show(CCTVPoliceActivity.this.getParent(),"",getResources().getString(R.string.dialog_loading), true, true);
        }
		
		@Override
        protected Integer doInBackground(String... params) {
			HttpURLConnection con = null;
			BufferedReader in = null;
			try{
				URL obj = new URL(getResources().getString(R.string.GetPoliceCCTVURL));
				con = (HttpURLConnection) obj.openConnection();
				// Form body for the POST; the district key is appended as dis without encoding.
				String urlParameters = "account=YOUR_ACCOUNT&password=YOUR_PASSWORD&dis="+params[0];
				
				con.setRequestMethod("POST");
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	 
				// Send post request
				con.setDoOutput(true);
				DataOutputStream wr = new DataOutputStream(con.getOutputStream());
				wr.writeBytes(urlParameters);
				wr.flush();
				wr.close();
	 
				int responseCode = con.getResponseCode();
				System.out.println("\nSending 'POST' request to URL : " + obj);
				System.out.println("Post parameters : dis=" + params[0]);
				System.out.println("Response Code : " + responseCode);
	 
				in = new BufferedReader(new InputStreamReader(con.getInputStream()));
				String inputLine;
	 
				while ((inputLine = in.readLine()) != null) {
					responseOutput.append(inputLine);
				}
				in.close();
			}catch (MalformedURLException e) {e.printStackTrace(); loadFailed = true;}catch (IOException e) {e.printStackTrace(); loadFailed = true;}
			finally{
				if(in != null){try{in.close();}catch(IOException e){}}
				if(con != null){con.disconnect();}
			}
			return null;
		}
		  
		@Override
        protected void onPostExecute(final Integer result) {			
			try{
				// The response is expected as a bare JSON array. Wrapping it as the value of
				// "Json" lets JSONObject parse it, and an empty body makes invalid JSON that the
				// catch absorbs.
				String responseValue = "{\"Json\": "+responseOutput.toString()+"}";
				JSONObject jsonObject = new JSONObject(responseValue);
				JSONArray jsonArray = (JSONArray)jsonObject.get("Json");
				if(jsonArray.length()!=0){
					for (int i=0; i<jsonArray.length(); i++) {
						JSONObject cctv = jsonArray.getJSONObject(i);
						// Every field is read with getString, which throws if a key is absent.
						// That ends the loop, and cameras parsed before it are kept.
						PoliceCamera policeCamera = new PoliceCamera();
						policeCamera.CamName = cctv.getString("CamName");
						policeCamera.CamPosition = cctv.getString("CamPosition");
						policeCamera.Dep1ID = cctv.getString("Dep1ID");
						policeCamera.Dep1Name = cctv.getString("Dep1Name");
						policeCamera.Dep2ID = cctv.getString("Dep2ID");
						policeCamera.Dep2Name = cctv.getString("Dep2Name");
						policeCamera.Dep3ID = cctv.getString("Dep3ID");
						policeCamera.Dep3Name = cctv.getString("Dep3Name");
						policeCamera.DisplayStr = cctv.getString("DisplayStr");
						policeCamera.Longitude = cctv.getString("Longitude");
						policeCamera.Latitude = cctv.getString("Latitude");
						policeCamera.SnapshotURL = cctv.getString("SnapshotURL");
						policeCamera.LiveViewURL = cctv.getString("LiveViewURL");
						
						cctvList.add(policeCamera);
					}
				}
				
			}catch(Exception e){
				Log.e(TAG,e.toString());
			}finally{
				// The finally block always rebuilds the arrays and list, even after a parse
				// failure, so an error shows an empty or partial list instead of the previous
				// district's cameras.
				runOnUiThread(new Runnable() {
					 public void run() {
						 	int len = cctvList.size();
						 	id = new String[len]; key = new String[len]; name = new String[len];
						 	for(int i=0; i<len;i++){
						 		PoliceCamera cctvSmall = cctvList.get(i);
						 		id[i]  =cctvSmall.Dep1ID;
						 		key[i] =cctvSmall.SnapshotURL;
						 		name[i]=cctvSmall.DisplayStr;
						 	}
						 	createView();
						 	if(loadFailed){Toast.makeText(CCTVPoliceActivity.this, getResources().getString(R.string.toast_network_error), Toast.LENGTH_SHORT).show();}
							// Dismissed last, after the list and any toast are in place.
							sddialog.dismiss();							
					 }
				});
			}
		}
	}
	
	
	/**
	 * Downloads the district list with no progress dialog. On any failure the spinner still gets
	 * built, holding only the "ALL" entry.
	 */
	class LoadPostCodeAsyncTask extends AsyncTask< String, Integer, Integer>{
		ArrayList<String[]> postcoedeList = new ArrayList<String[]>();
		StringBuilder responseOutput = new StringBuilder();
		
		
		@Override
        protected Integer doInBackground(String... params) {
			try{
				URL obj = new URL(getResources().getString(R.string.GetPoliceDistrictBaseURL));
				HttpURLConnection con = (HttpURLConnection) obj.openConnection();
	 
				// optional default is GET
				con.setRequestMethod("GET");
				con.setDoOutput(false);
				
				int responseCode = con.getResponseCode();
				System.out.println("\nSending 'GET' request to URL : " + obj);
				System.out.println("Response Code : " + responseCode);
	 
				BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
				String inputLine;
	 
				while ((inputLine = in.readLine()) != null) {
					responseOutput.append(inputLine);
				}
				in.close();
			}catch (MalformedURLException e) {e.printStackTrace();}catch (IOException e) {e.printStackTrace();}
			return null;
		}
		  
		@Override
        protected void onPostExecute(final Integer result) {			
			try{
				// The same array wrapping as in LoadCCTVAsyncTask, here read with getJSONArray.
				String responseValue = "{\"Json\": "+responseOutput.toString()+"}";
				JSONObject jsonObject = new JSONObject(responseValue);
				JSONArray jsonArray = jsonObject.getJSONArray("Json");
				if(jsonArray.length()!=0){
					for (int i=0; i<jsonArray.length(); i++) {
						JSONObject postcode = jsonArray.getJSONObject(i);
						String[] s = new String[2];
						s[0] = postcode.getString("DistrictID");
						s[1] = postcode.getString("DistrictTwName");
						postcoedeList.add(s);
					}
				}	
			}catch(Exception e){
				Log.e(TAG,e.toString());
			}
			finally{
				runOnUiThread(new Runnable() {
					 public void run() {
						 	int len = postcoedeList.size();
						 	// The extra slot keeps "ALL" first, ahead of the fetched districts in
						 	// server order.
						 	postcode = new String[len+1]; 
						 	postcodeName = new String[len+1];
				        	postcode[0] = "ALL";
				        	postcodeName[0] = "全部";
						 	for(int i=0; i<len; i++) {
						 		String[] temp = postcoedeList.get(i);
						 		postcode[i+1] =temp[0];
						 		postcodeName[i+1] =temp[1];
						 	}
					        // The spinner is created only here, so the listener and the
					        // saved-choice restore wait for the district list.
					        createSpinner();
						 	
					 }
				});
			}
		}
	}

}
