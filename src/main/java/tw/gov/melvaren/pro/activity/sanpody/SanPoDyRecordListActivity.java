/*
 * Lists records fetched from a web service for the serial number and case type saved in shared
 * preferences, and opens a record's log screen when a row is tapped. Each onStart and each refresh
 * tap calls showSelectData, whose AsyncTask starts a further thread. That thread posts the two
 * values as a form and reads the JSON reply as text. The text is then handed to the UI thread,
 * where the CONTAIN.CASES.CASE array becomes a fresh list of rows, skipping entries with no
 * manager. setView binds that list to a new adapter, and a tapped row is stored in the shared
 * static CURRENT_PP_PRJOECT before the next screen starts.
 */
package tw.gov.melvaren.pro.activity.sanpody;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.activity.sanpody.datatype.SanPoDySMISInfoListProject;
import tw.gov.melvaren.pro.base.BaseActivity;
import tw.gov.melvaren.pro.data.BundleModal;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.data.sqldata.MenuButton;
import tw.gov.melvaren.pro.data.sqldata.RiverInfo;
import tw.gov.melvaren.pro.template.OneBackButtonSanPoDyTemplate;

public class SanPoDyRecordListActivity extends OneBackButtonSanPoDyTemplate implements BaseActivity {
	private static final String TAG = "SanPoDyRecordListActivity";
	private InputStream inputStream;
	private String JsonUrl = "";
	private String activityName ="";
	private String sourceFullClassName = "";
	private String targetFullClassName = "";

	HSInspectProjAdapter ivAdapter;
	/**
	 * Replaced by a new list at the start of each parse on the UI thread, then handed by reference
	 * to the adapter that setView creates.
	 */
	private ArrayList<SanPoDySMISInfoListProject> ivHSInspProjList;

	private String[] res_name = null;
	private String[] res_warnarea = null;
	private String[] res_warninfo = null;
	private String[] res_warncontent = null;
	private String SN = "";
	private String TYPE = "";
	private MenuButton menubutton;
	private RiverInfo riverInfo;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbstractContentView(R.layout.listview_board);
		init();
		
		// init has already run inside onCreate, so the preference values are loaded before onStart
		// triggers the first load.
		initRefreshButton();
	}	
	
	private void initRefreshButton(){
		getRefreshButton().setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showSelectData();
			}
		});
	}


	@Override
	public void init() {
		// Records this screen's class name under which_now_activity. SN and TYPE become the SN and
		// CASE_TYPE form fields of every request.
		SharedPreferencesModal.saveSharedPreferences(this, "which_now_activity", this.getResources().getString(R.string.SanPoDyRecordListActivity));
		SN = SharedPreferencesModal.getSharedPreferences(this, "SN");
		TYPE = SharedPreferencesModal.getSharedPreferences(this, "TYPE");
		sourceFullClassName = getResources().getString(R.string.SanPoDyRecordListActivity);
		targetFullClassName = getResources().getString(R.string.SanPoDyRecordLogActivity);

		Bundle extras = getIntent().getExtras();    
		// Without extras, activityName stays an empty string, and that becomes the title.
		if (extras != null) {
			this.activityName = extras.getString("activityName");
		}
		//取得上個activity的資訊設定好按下後一個活動的標籤
		setTitle(this.activityName);
		//從何處來  本來要執行哪一個活動
		Hashtable<String, String> dataTable = new Hashtable<String, String>();
		dataTable.put("activityName", "start");
		// The back target is this same class, with activityName set to start.
		setBackActivity(this.sourceFullClassName, BundleModal.CreateBundle(dataTable));

		// 隱藏返回按鈕
		getBackBtn().setVisibility(View.GONE);

	}
	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the activity becomes visible, so the list is fetched again on every
		// return, not only on first creation.
		showSelectData();			
    }


	/**
	 * Sends the same request and does the same parsing as getDataNEXT. It also toasts the raw
	 * reply and each kept MANAGER_ID. The date argument is not sent.
	 */
	@Override
	public void getData(String date) {

		// 設定SMISInfoList參數
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("SN", this.SN));
		nameValuePairs.add(new BasicNameValuePair("CASE_TYPE", this.TYPE));

		// 設定執行緒
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try{
					// 設定執行client
					HttpClient client = new DefaultHttpClient();
					HttpPost post = new HttpPost(getResources().getString(R.string.SanPoDyWSURL)+"/getSMISInfoList");
					post.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
					HttpResponse response = client.execute(post);
					// Blocks this worker thread until the whole body is read. The connection
					// manager is shut down afterwards, so each request uses its own client.
					final String the_string_response = convertResponseToString(response);
					client.getConnectionManager().shutdown();

					// Views may be touched only on the UI thread, so parsing and list building are
					// posted there.
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							
							//將Raw抓回來的字串轉乘JSON							
							try {
								ivHSInspProjList = new ArrayList<SanPoDySMISInfoListProject>();
								
								Toast.makeText(getApplicationContext(), String.valueOf(the_string_response), Toast.LENGTH_LONG).show();
								
								if (the_string_response != null && the_string_response.length() > 0) {
									
									JSONObject json = new JSONObject(the_string_response);
									JSONArray caseArray = json.getJSONObject("CONTAIN").getJSONObject("CASES").getJSONArray("CASE");
									

					    	        if(caseArray != null) {
					    	            for(int i = 0 ; i < caseArray.length() ; i++) {	    	    
											if(!caseArray.getJSONObject(i).getString("MANAGER_ID").equals("null")){
												Toast.makeText(getApplicationContext(), String.valueOf(caseArray.getJSONObject(i).getString("MANAGER_ID")), Toast.LENGTH_LONG).show();
					    	                	
												
												// 設定專案值
						    	                SanPoDySMISInfoListProject temp = new SanPoDySMISInfoListProject();
						    	                temp.SN = SanPoDySMISInfoListProject.CURRENT_PP_PRJOECT.SN;
					    	                	temp.MANAGER_ID = caseArray.getJSONObject(i).getString("MANAGER_ID");
						    	                temp.PEOPLE = caseArray.getJSONObject(i).getString("PEOPLE");										
						    	                temp.DT = caseArray.getJSONObject(i).getString("DT");										

						    	                ivHSInspProjList.add(temp);
					    	                }else{
					    	                	Toast.makeText(getApplicationContext(), "周遭無設施", Toast.LENGTH_LONG).show();					    	                	
					    	                }
					    	            }
					    	        }
					    	        
							        // 顯示清單
							        setView();	
								}
							} catch (Exception e) {							}
						}
					});
				}catch(Exception e){
					runOnUiThread(new Runnable(){
						
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "ERROR " + e.getMessage(), Toast.LENGTH_LONG).show();	
						}
					});				
				}
			}
		});
		thread.start();

		

	}


	private void showSelectData() {
		new LoadingDataAsyncTaskNEXT().execute();
	}


	/**
	 * doInBackground only starts another thread and returns at once, so onPostExecute runs before
	 * the reply arrives. The list is shown by setView from the posted UI runnable instead.
	 */
	class LoadingDataAsyncTaskNEXT extends AsyncTask<String, Integer, Integer> {

		ProgressDialog sd = null;
		
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Integer doInBackground(String... params) {
			
			getDataNEXT();
			
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
        }
	}
	
	public void getDataNEXT() {
	
		// 設定SMISInfoList參數
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		nameValuePairs.add(new BasicNameValuePair("SN", this.SN));
		nameValuePairs.add(new BasicNameValuePair("CASE_TYPE", this.TYPE));



		// 設定執行緒
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try{
					// 設定執行client
					HttpClient client = new DefaultHttpClient();
					// The endpoint is the SanPoDyWSURL string resource with /getSMISInfoList
					// appended. The two fields are sent URL-encoded as UTF-8.
					HttpPost post = new HttpPost(getResources().getString(R.string.SanPoDyWSURL)+"/getSMISInfoList");
					post.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
					HttpResponse response = client.execute(post);
					final String the_string_response = convertResponseToString(response);
					client.getConnectionManager().shutdown();

					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							
							//將Raw抓回來的字串轉乘JSON							
							try {
								// The list is replaced before the reply is checked. An empty reply
								// skips setView, so the previous adapter, which still holds the
								// old list, keeps showing the old rows.
								ivHSInspProjList = new ArrayList<SanPoDySMISInfoListProject>();
								if (the_string_response != null && the_string_response.length() > 0) {

									JSONObject json = new JSONObject(the_string_response);
									// getJSONObject and getJSONArray throw JSONException when a
									// key is missing. The catch below turns that into an ERROR
									// toast, and the new list is not shown.
									JSONArray caseArray = json.getJSONObject("CONTAIN").getJSONObject("CASES").getJSONArray("CASE");

					    	        if(caseArray != null) {
					    	            for(int i = 0 ; i < caseArray.length() ; i++) {	    	    
											// org.json returns a JSON null from getString as the
											// text "null", so this test drops entries with no
											// manager and shows one toast per dropped entry.
											if(!caseArray.getJSONObject(i).getString("MANAGER_ID").equals("null")){
					    	                
												// 設定專案值
						    	                SanPoDySMISInfoListProject temp = new SanPoDySMISInfoListProject();
						    	                // SN is taken from the record held in
						    	                // CURRENT_PP_PRJOECT, not from the reply, so every
						    	                // row built in one load gets the same SN.
						    	                temp.SN = SanPoDySMISInfoListProject.CURRENT_PP_PRJOECT.SN;
					    	                	temp.MANAGER_ID = caseArray.getJSONObject(i).getString("MANAGER_ID");
						    	                temp.PEOPLE = caseArray.getJSONObject(i).getString("PEOPLE");
						    	                temp.DT = caseArray.getJSONObject(i).getString("DT");

						    	                ivHSInspProjList.add(temp);
					    	                }else{
					    	                	Toast.makeText(getApplicationContext(), "周遭無設施", Toast.LENGTH_LONG).show();					    	                	
					    	                }
					    	            }
					    	        }
							        // 顯示清單
							        setView();	
								}
							} catch (Exception e) {
								Toast.makeText(getApplicationContext(), "ERROR " + e.getMessage(), Toast.LENGTH_LONG).show();
							}
						}
					});
				}catch(Exception e){
					// A network or I/O failure on the worker lands here. The toast is posted
					// because this code is not running on the UI thread.
					runOnUiThread(new Runnable(){
						
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "ERROR " + e.getMessage(), Toast.LENGTH_LONG).show();	
						}
					});				
				}
			}
		});
		thread.start();
	}

	/**
	 * Reads the body line by line into sb and returns the lines joined with their line breaks
	 * removed. For example, a body with the lines ab and cd comes back as abcd.
	 */
	public String convertResponseToString(HttpResponse response) throws IllegalStateException, IOException {

		String res = "";
		StringBuffer buffer = new StringBuffer();
		InputStream inputStream = response.getEntity().getContent();

		StringBuilder sb = new StringBuilder();

		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
		try {
		String line = reader.readLine();
		while (line != null) {
			sb.append(line);
			line = reader.readLine();

		}
		// A negative content length, meaning the length is unknown, skips the block below. The
		// returned text is built only from sb.
		int contentLength = (int) response.getEntity().getContentLength(); //getting content length…..

		runOnUiThread(new Runnable() {
			public void run() {}
		});

		if (contentLength < 0) {
		} else {
			byte[] data = new byte[contentLength];
			int len = 0;
			try {
				// a zero-length buffer makes read() return 0, so stop on anything but data
				while (0 < (len = inputStream.read(data)) ) {
					buffer.append(new String(data, 0, len)); 
				}			
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				inputStream.close(); // closing the stream…..
			} catch (IOException e) {
				e.printStackTrace();
			}
			res = buffer.toString();
			runOnUiThread(new Runnable() {
				public void run() {}
			});
		}
		return sb.toString();
		} finally {
			// Closing the reader in finally also closes the wrapped stream, even when readLine
			// throws.
			reader.close();
		}
	}

	
	@Override
	public void setSpinnerAndShowData() {
	}

	
	/**
	 * Builds a new adapter over the current list each time, rather than updating the old one.
	 */
	private void setView(){
		if (ivHSInspProjList == null){ 
			return;
		}
		final ListView listView = (ListView) findViewById(R.id.MainListView);
		ivAdapter = new HSInspectProjAdapter(this, ivHSInspProjList);
		listView.setAdapter(ivAdapter);
		ivAdapter.notifyDataSetChanged();
	}
	
	private class HSInspectProjAdapter extends BaseAdapter {
		private Activity context;
		private List<SanPoDySMISInfoListProject> ivHSProjList;
		public HSInspectProjAdapter(Activity context, List<SanPoDySMISInfoListProject> cListData) {
			this.context = context;
			this.ivHSProjList = cListData;
		}

		@Override
		public int getCount() {
			return ivHSProjList.size();
		}

		@Override
		public Object getItem(int position) {
			return ivHSProjList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			// Rows are recycled: a convertView passed in by the ListView is reused, and only its
			// texts and click listener are bound again.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.sanpody_proj_listitem, null);
			}
			LinearLayout itemLayer = (LinearLayout) convertView.findViewById(R.id.SMISInfoList);
			TextView ivTV_projectName = (TextView) convertView.findViewById(R.id.projectName);
			TextView ivTV_projectPeople = (TextView) convertView.findViewById(R.id.projectPeople);
			TextView ivTV_checkInTime = (TextView) convertView.findViewById(R.id.projectDT);
			
			convertView.setBackgroundColor(Color.WHITE);

			SanPoDySMISInfoListProject project = ivHSProjList.get(position);
			ivTV_projectName.setText(project.MANAGER_ID);
			ivTV_projectPeople.setText(project.PEOPLE);
			ivTV_checkInTime.setText(project.DT);
			
			// A new listener replaces the old one on every bind, so a recycled row opens the
			// record at its current position.
			itemLayer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads from this adapter's own list by position, so it always matches the
					// rows shown.
					SanPoDySMISInfoListProject project = ivHSProjList.get(position);
					Intent intent = new Intent();
					intent.setClass(SanPoDyRecordListActivity.this, SanPoDyRecordLogActivity.class);
					Bundle bundle = new Bundle();
					bundle.putBoolean("isIrregular", false);
					intent.putExtras(bundle);
					// The chosen record is passed by setting the static CURRENT_PP_PRJOECT before
					// startActivity. The intent carries only isIrregular, set to false.
					SanPoDySMISInfoListProject.CURRENT_PP_PRJOECT = project;
					startActivity(intent);
				}
			});
			
			return convertView;
		}
	}

    
	private void createView(String[] res_name,String[] res_warnarea,String[] res_warninfo,String[] res_warncontent) {
	}

}
