/*
 * Shows the portable-pump inspection projects for the stored account and sends the user on to
 * recording, a photo gallery, or a chosen project's map. onCreate wires the two buttons and starts
 * GetPPInspectProjsAsyncTask: its background step fills ivPPInspProjList from a JSON request, then
 * onPostExecute closes the progress dialog and binds the list through PPInspectProjAdapter. A
 * tapped row is handed to the map screen through the static PPInspectProject.CURRENT_PP_PRJOECT,
 * not through the Intent. The logout menu item blanks the stored account fields and returns to
 * LoginActivity.
 */
package tw.gov.melvaren.pro.activity.ppinspect;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.activity.LoginActivity;
import tw.gov.melvaren.pro.data.JSONModal;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.datatype.PPInspectProject;
import tw.gov.melvaren.pro.util.DataUtil;

public class PPInspectActivity extends Activity {

	private static final String TAG = PPInspectActivity.class.getSimpleName();
	/**
	 * Stays null when there is no connection, so setView then builds no list at all; once a
	 * request is made it is replaced by an empty list before parsing, so a parse failure keeps
	 * only the entries added so far.
	 */
	private ArrayList<PPInspectProject> ivPPInspProjList;
	/**
	 * Null until setView runs, which is why onResume checks it before refreshing.
	 */
	PPInspectProjAdapter ivAdapter;
	
	private GetPPInspectProjsAsyncTask ivTask = null;
	
	protected LinearLayout wrapperContentListView = null;
	private Button recordButton = null;
	private Button photoGallyButton = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ppinspect);
        setUI();
        ivTask = new GetPPInspectProjsAsyncTask();
        ivTask.execute();
    }
	
	@Override
	protected void onDestroy() {
		if(ivTask!=null){
			ivTask.cancel(false);
			if(ivTask.progressDialog!=null && ivTask.progressDialog.isShowing()){
				ivTask.progressDialog.dismiss();
			}
		}
		super.onDestroy();
	}
	
	private void setUI(){
		recordButton = (Button)findViewById(R.id.recordButton);
		recordButton.setOnClickListener(recordButtonEvent);
		photoGallyButton = (Button)findViewById(R.id.photoGallyButton);
		photoGallyButton.setOnClickListener(photoGallyButtonEvent);
	}
	
	public void gotoPhotoGallary(){
    	Intent intent =new Intent();
		intent.setClass(this, PPImageGridActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("isIndependent", true);
		intent.putExtras(bundle);
		
    	startActivity(intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Refreshing redraws every row, and getView paints each row white, so the gray set on a
		// tapped row is cleared when the user comes back.
		if(ivAdapter!=null){
			ivAdapter.notifyDataSetChanged();
		}
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		// The id Menu.FIRST+3 must match the case in onOptionsItemSelected.
		MenuItem logOut = menu.add(Menu.NONE, Menu.FIRST+3, 0,getResources().getString(R.string.menu_logout));
		logOut.setIcon(android.R.drawable.ic_menu_revert);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent();
		switch (item.getItemId()) {
			case Menu.FIRST+3:
				// getData uses the stored account only when it is non-null and longer than zero,
				// so these blanked values count as logged out.
				SharedPreferencesModal.saveSharedPreferences(this, "account", "");
				SharedPreferencesModal.saveSharedPreferences(this, "name", "");
				SharedPreferencesModal.saveSharedPreferences(this, "type", "");
				SharedPreferencesModal.saveSharedPreferences(this, "department", "");
				
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
				// Finishing here keeps Back from returning to this screen after logout.
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/* OnClickListener */	
	View.OnClickListener recordButtonEvent = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent =new Intent();
			intent.setClass(PPInspectActivity.this, PPInspectRecordActivity.class);
	    	startActivity(intent);
		}
	};

	View.OnClickListener photoGallyButtonEvent = new View.OnClickListener() {
		public void onClick(View v) {
			gotoPhotoGallary();
		}
	};	
	
	private void getData(){
		// Stays null when no account is stored, and is then passed as-is into the URL substitution
		// below.
		String account = null;
		if(SharedPreferencesModal.getSharedPreferences(PPInspectActivity.this, "account")!=null && SharedPreferencesModal.getSharedPreferences(PPInspectActivity.this, "account").length()>0){
			account = SharedPreferencesModal.getSharedPreferences(PPInspectActivity.this, "account").toString();
		}

		if(checkInternetConnection()){
	        // Fills the "{account}" placeholder in the ppProjJson URL template.
	        String ppProjUrl = DataUtil.ConvertString(this.getResources().getString(R.string.ppProjJson), "{account}", account);
	        Log.i(TAG, "從server:"+ppProjUrl);

	        JSONObject ppInspect_proj_data;
			try {
				ppInspect_proj_data = JSONModal.getJsonObject(ppProjUrl);
				ivPPInspProjList = new ArrayList<PPInspectProject>();
				if(ppInspect_proj_data != null && ppInspect_proj_data.length() > 0){
					Log.i(TAG, "ppInspect_proj_data = :" + ppInspect_proj_data.toString());
					// getString throws when the key is absent, so the exception handler below is
					// reached and the list stays empty.
					String districtID = ppInspect_proj_data.getString("districtID");
					
					// A non-empty districtID yields one synthetic entry with projID "0" and opType
					// "區公所", which the adapter checks for; otherwise every element of
					// portablePumpProjects becomes one entry with its district list.
					if(districtID!=null && districtID.length()>0){
						PPInspectProject pppinspProjData = new PPInspectProject();
						pppinspProjData.projID = ""+0;
						pppinspProjData.projName = "區公所人員維護操作";
						pppinspProjData.opType = "區公所";
						pppinspProjData.districtID = districtID;
						
						ivPPInspProjList.add(pppinspProjData);
					}else{
						JSONArray jArray = ppInspect_proj_data.getJSONArray("portablePumpProjects");
							
						for(int i=0; i < jArray.length(); i++){
							JSONObject localJObj = jArray.getJSONObject(i);
								
							//取出陣列中的物件
							PPInspectProject pppinspProjData = new PPInspectProject();
							// The numeric projectID is stored as a string, e.g. 12 becomes "12".
							pppinspProjData.projID = ""+localJObj.getInt("projectID");
							pppinspProjData.projName = localJObj.getString("projectName");
							pppinspProjData.opType = localJObj.getString("actionType");
							
							JSONArray dstArray = localJObj.getJSONArray("districts");
								
							pppinspProjData.districtList = new ArrayList<String>();
							for(int k=0; k < dstArray.length(); k++){
								pppinspProjData.districtList.add( dstArray.getString(k) );
							} 
							ivPPInspProjList.add(pppinspProjData);
						}
					}
				}
			}catch (Exception e) {
				// Errors are only logged; the activity still shows whatever entries were parsed
				// before the failure.
				Log.i(TAG, e.toString());
			}
        }
		
	}
	
	private void setView(){
		if(ivPPInspProjList == null){
			return;
		}
		
		ListView listview = (ListView) findViewById(R.id.ivPPProjectList);
		ivAdapter = new PPInspectProjAdapter(PPInspectActivity.this, ivPPInspProjList);
		listview.setAdapter(ivAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){ 
			public void onItemClick(AdapterView<?> a, View v, int position, long id){ 
				// This gray mark lasts until the row is drawn again by getView.
				v.setBackgroundColor(Color.GRAY);
				PPInspectProject selectPPInspectProj = ivPPInspProjList.get(position);
				Intent intent = new Intent(PPInspectActivity.this, PPInspectMapActivity.class);
				// Set before startActivity so the map screen finds the selection already in place.
				PPInspectProject.CURRENT_PP_PRJOECT = selectPPInspectProj;
				startActivity(intent);
			}     	
		});
	}  
	
	private static class PPInspectProjAdapter extends BaseAdapter{
		private Activity context;
		private List<PPInspectProject> ivPPProjList;
		
		public PPInspectProjAdapter(Activity context, List<PPInspectProject> PPProjList ){
			this.context = context;
			this.ivPPProjList = PPProjList;
		}
		
		public int getCount() {
			return ivPPProjList.size();
		}

		public Object getItem(int index) {
			return ivPPProjList.get(index);
		}

		public View getView(int position, View convertView, ViewGroup parent) {    
			View view = convertView;
			if (view == null) {
			   LayoutInflater inflater = LayoutInflater.from(context);
				   view = inflater.inflate(R.layout.ppinspect_proj_listitem, null);
			}
			
				TextView projectNameTextView = (TextView)view.findViewById(R.id.projectName);
				
				// Recycled views may still be gray from an earlier tap, so each bind resets them
				// to white.
				view.setBackgroundColor(Color.WHITE);
				PPInspectProject ppInspProjData = ivPPProjList.get( position );
				String itemText;
				
				// District-office entries show only the name; others show "name-opType", e.g.
				// "A-B" for name A and opType B.
				if(ppInspProjData.opType.equals("區公所")){
					itemText = ppInspProjData.projName;
				}else{
					itemText = ppInspProjData.projName + "-" + ppInspProjData.opType;
				}		
				projectNameTextView.setText(itemText);
			
			return view;
		}
		
		public long getItemId(int position) {
			return position;
		}
		
	}
	
	public boolean checkInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) PPInspectActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();	
        // No active network counts as offline, so getData makes no request.
        if (ni == null || !ni.isConnected()) {
        	return false;		
        } 
        
        return ni.isConnected();
	}
	
	private class GetPPInspectProjsAsyncTask extends AsyncTask<String, Integer, Integer>{
		ProgressDialog progressDialog = null;
		
		protected Integer doInBackground(String... params) {
			// getData does network I/O, so it runs here off the UI thread; the null return value
			// is never used.
			getData();
			
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {//這裡的result就是doInBackground的回傳
			// The dialog is created in onPreExecute, which always runs before this.
			progressDialog.dismiss();
			// setView touches views, so it belongs here on the UI thread rather than in
			// doInBackground.
			setView();
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(PPInspectActivity.this, "", "資料下載中，請稍後!", true, true);
		}
	}
}
