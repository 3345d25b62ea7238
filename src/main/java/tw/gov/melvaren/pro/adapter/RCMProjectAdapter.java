/*
 * Lists projects in an expandable list. Each project's group row shows its name and state, and its
 * single child row lists every project field as labeled text lines. The child row's button starts
 * LoadRCMPersonData, which posts the project id to a URL taken from string resources, parses the
 * JSON reply into contact entries and shows them in a dialog. The click handler and the task share
 * the adapter fields ivProjID and ivPersonList: the id must be set before the task is executed,
 * and the task's results are copied back into these fields on the UI thread.
 */
package tw.gov.melvaren.pro.adapter;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.datatype.RCMPerson;
import tw.gov.melvaren.pro.datatype.RCMProject;

public class RCMProjectAdapter extends BaseExpandableListAdapter{

	private static String TAG = "RCMProjectAdapter";
	
	private LayoutInflater myInflater;
	private Activity ivActivity;
	private ArrayList<RCMProject> ivRCMList;
	
	/**
	 * Project id for the next contact lookup; the child row's button writes it just before the
	 * task starts, and doInBackground reads it.
	 */
	String ivProjID = "";
	ArrayList<RCMPerson> ivPersonList = new ArrayList<RCMPerson>();
	/**
	 * Set by onPostExecute from the task's own array; stays null when the server reply is not a
	 * success or cannot be parsed.
	 */
	String[] ivPersonListStr;
	
	public RCMProjectAdapter(Activity context,ArrayList<RCMProject> theList){
		ivActivity = context;
		myInflater = LayoutInflater.from(context);
		ivRCMList =theList;
		
	}
	
	/**
	 * Each group has exactly one child, so the child index is ignored and the child is the group's
	 * own project.
	 */
	@Override
	public Object getChild(int arg0, int arg1) {
		return ivRCMList.get(arg0);
	}

	@Override
	public long getChildId(int arg0, int arg1) {
		return arg0;
	}

	@Override
	public Object getGroup(int arg0) {
		return ivRCMList.get(arg0);
	}

	@Override
	public int getChildrenCount(int arg0) {
		return 1;
	}

	@Override
	public int getGroupCount() {
		return ivRCMList.size();
	}

	@Override
	public long getGroupId(int arg0) {
		return arg0;
	}

	@Override
	public View getGroupView(int arg0, boolean arg1, View arg2, ViewGroup arg3) {
		RCMProject theRCMProject = ivRCMList.get(arg0);
		// A recycled row view is reused as passed in, and only a missing one is inflated.
		if(arg2 == null){
			arg2 = myInflater.inflate(R.layout.under_privileged_listitem_main, null);
		}
		
		TextView innameTV = (TextView)arg2.findViewById(R.id.ivNameTV);
		TextView incategoryTV = (TextView)arg2.findViewById(R.id.ivCategoryTV);
		
		innameTV.setText(theRCMProject.name);
		incategoryTV.setText(theRCMProject.project_state);
		//若進度落後須將字設成紅色
		if(theRCMProject.project_state.equals("進度落後")){
			incategoryTV.setTextColor(Color.RED);
		}else{
			// Resetting to black matters for recycled rows that were red for an earlier project.
			incategoryTV.setTextColor(Color.BLACK);
		}
		return arg2;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getChildView(int arg0, int arg1, boolean arg2, View arg3, ViewGroup arg4) {
		// Final so the click listener can use it; the listener is replaced on every call, so a
		// recycled row's button always refers to the project it currently shows.
		final RCMProject theRCM = ivRCMList.get(arg0);
		if(arg3 == null){
			arg3 = myInflater.inflate(R.layout.rcm_listitem, null);
		}
		
		TextView theTV = (TextView)arg3.findViewById(R.id.ivDataTV);
		// One labeled line per project field in a fixed order, joined with newlines; a null field
		// appears as the text null.
		String allString = "年度:"+theRCM.year+"\n行政區:"+theRCM.location+"\n流域:"+theRCM.river_basins+
				"\n工程會編號:"+theRCM.pcc_no+"\n水利局工程編號:"+theRCM.code+"\n承辦方式:"+
				theRCM.undertake_type+"\n監造方式:"+theRCM.supervision_type+"\n委託執行單位:"+
				theRCM.manage_unit+"\n主要執行機關:"+theRCM.unit+"\n是否結案:"+theRCM.is_finish+
				"\n驗收完成日期:"+theRCM.complete_date+"\n驗收結算日期:"+theRCM.finish_date+"\n決標金額:"+
				theRCM.budget_price+"\n竣工日期:"+theRCM.endwork_date+"\n水系名稱:"+theRCM.water_name+"\n溪河名稱:"+
				theRCM.river_name+"\n排水名稱:"+theRCM.drain_name+"\n監造廠商名稱:"+theRCM.inspector_name+"\n監造日誌進度:"
				+theRCM.inspector_progress+"\n施工廠商名稱:"+theRCM.contractor_name+"\n施工日誌進度:"+theRCM.contractor_progress
				+"\n預定進度:"+theRCM.design_progress+"\n開工日期:"+theRCM.start_date;
		theTV.setText(allString);
		
		Button thePersonBtn = (Button)arg3.findViewById(R.id.ivShowPersonBtn);
		thePersonBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The id is stored before execute so the background thread reads this project's
				// id, and the old contact list is emptied first.
				ivProjID = theRCM.id;
				ivPersonList.clear();
				new LoadRCMPersonData().execute();
			}
		});
		
		return arg3;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		return false;
	}
	
	/**
	 * Runs one contact lookup. onPreExecute shows the progress dialog, doInBackground does the
	 * request and parsing into its own list and strings, and onPostExecute publishes them and
	 * shows the result dialog. Its parameters and return value carry nothing.
	 */
	class LoadRCMPersonData extends AsyncTask<String, Integer, Integer>{
		ProgressDialog sd = null;
		ArrayList<RCMPerson> personList = new ArrayList<RCMPerson>();
		String[] personListStr;

		@Override
		protected Integer doInBackground(String... arg0) {
			URL url;
			String line;
			StringBuilder jsonResults = new StringBuilder();
			HttpURLConnection con = null;
			try {
				url = new URL(ivActivity.getResources().getString(R.string.get_placecontactURL));
				con = (HttpURLConnection) url.openConnection();
				// The form body holds the URL-encoded project id and a fixed connect code;
				// URLEncoder turns a space into +, so an id of A 1 is sent as project_id=A+1.
				String urlParameters = "project_id="+URLEncoder.encode(ivProjID, "UTF-8")+"&special_connect_code=YOUR_CONNECT_CODE";
				con.setRequestMethod("POST");
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				con.setDoOutput(true);
				DataOutputStream wr = new DataOutputStream(con.getOutputStream());
				wr.writeBytes(urlParameters);
				wr.flush();
				wr.close();
				
				// The status code is only printed. An error status makes getInputStream throw
				// IOException, which is caught below and leaves jsonResults empty.
				int responseCode = con.getResponseCode();
				System.out.println("\nSending 'POST' request to URL : " + url);
				System.out.println("Post parameters : project_id=" + ivProjID);
				System.out.println("Response Code : " + responseCode);
				
				BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
				
				// Lines are joined without separators, which is enough for JSON because newlines
				// there are only whitespace.
				while ((line = reader.readLine()) != null)
	                jsonResults.append(line);
				
				reader.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Runs on success and failure alike, so the connection is always released.
				if (con != null) {
					con.disconnect();
				}
			}
			
			try {
				// An empty body from a failed request does not parse, so network errors also end
				// in the JSONException branch with an empty list.
				JSONObject ja = new JSONObject(jsonResults.toString());
				Log.i(TAG, "ja="+ja.toString());

				String theResult = ja.getString("msg");

				// Any msg other than success leaves personList empty and personListStr null, which
				// onPostExecute shows as no data.
				if(theResult.equals("success")){
					JSONArray jsonArray = ja.getJSONArray("result");
		            
		            // Any entry missing name, title or phone throws and ends the loop, and the
		            // list is then emptied.
		            for(int index=0; index<jsonArray.length(); index++){
		                JSONObject jsonObj = jsonArray.getJSONObject(index);
		                RCMPerson tempPerson = new RCMPerson();
		                
		                tempPerson.name = jsonObj.getString("name");
		                tempPerson.title = jsonObj.getString("title");
		                tempPerson.phone = jsonObj.getString("phone");
		                personList.add(tempPerson);
		            }
		            
		            // Built only on success; if the loop fails partway the list is emptied instead.
		            personListStr = new String[personList.size()];
		            for(int j = 0; j < personList.size();j++){
		            	personListStr[j] = "身份:"+personList.get(j).title+"\n姓名:"+personList.get(j).name+"\n電話:"+personList.get(j).phone;
		            }
				}else{
					Log.e(TAG, "Error! msg = "+theResult); 
				}
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
				personList.clear();
			}
			return null;
		}
		
		protected void onPostExecute(Integer result) {
			// sd is always set here because AsyncTask runs onPreExecute before the background
			// work.
			sd.dismiss();
			ivPersonList = personList;
			ivPersonListStr = personListStr;
			// An empty list, whether from a failure or an empty result array, gives the no-data
			// dialog; otherwise each contact string becomes one dialog item.
			if(ivPersonList.size() == 0){
				Builder building = new Builder(ivActivity);
				building.setTitle("查詢結果");
				building.setMessage("無資料!");
				building.show();
			}else{
				Builder building = new Builder(ivActivity);
				building.setTitle("查詢結果");
				
				// Both listeners have empty bodies, so a tap does nothing beyond the dialog's own
				// built-in handling.
				DialogInterface.OnClickListener myItemsClickListener = new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                    
	                }
	            };
	            
	            DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                    
	                }
	            };
	            
	            building.setItems(ivPersonListStr, myItemsClickListener);
	            
	    		building.setNeutralButton("取消", cancelListener);
	            
				building.show();
			}
			
		}
		   
		/**
		 * The indeterminate dialog is cancelable, but cancelling it only closes the dialog; the
		 * task keeps running and still shows its result.
		 */
		protected void onPreExecute(){   
			sd = ProgressDialog.show(ivActivity, "",     
					ivActivity.getResources().getString(R.string.dialog_loading),true, true);  
		}
	}

}
