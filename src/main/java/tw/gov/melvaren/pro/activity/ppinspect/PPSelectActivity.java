/*
 * Lets the user pick a district and then a portable pump in it for the current inspection project,
 * then opens the matching content screen. onCreate starts GetPPAsyncTask: its background step
 * getData fills the district list and pump maps from a JSON array fetched for the project's
 * district IDs, and onPostExecute then calls setView to bind the spinners and the OK button. The
 * chosen pump is passed on through the static PortablePump.CURRENT_PP. The next screen depends on
 * the project's districtID and opType and on the pump's type.
 */
package tw.gov.melvaren.pro.activity.ppinspect;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.adapter.OneFieldCustomAdapter;
import tw.gov.melvaren.pro.data.JSONModal;
import tw.gov.melvaren.pro.datatype.District;
import tw.gov.melvaren.pro.datatype.PPInspectProject;
import tw.gov.melvaren.pro.datatype.PortablePump;
import tw.gov.melvaren.pro.util.DataUtil;

public class PPSelectActivity extends Activity{
	private static final String TAG = PPSelectActivity.class.getSimpleName();
	/**
	 * District ID to display name, loaded from District.getMap and used only to label the district
	 * spinner.
	 */
	private HashMap<String, String> ivDistMap = new HashMap<String, String>();
	private ArrayList<String> ivDistAL = new ArrayList<String>();
	/**
	 * Pumps grouped by districtID for the pump spinner; unlike ivPPMap, getData does not clear it.
	 */
	private HashMap<String, ArrayList<PortablePump>> ivPPDistMap = new HashMap<String, ArrayList<PortablePump>>();
	private HashMap<String, PortablePump> ivPPMap = new HashMap<String, PortablePump>();
	/**
	 * Pump IDs in the order the pump spinner shows them for the current district; rebuilt on each
	 * district selection and indexed by the OK button.
	 */
	private String[]ivPPIDS;
	private Spinner ivDistrictSpinner;
	private Spinner ivPPSpinner;
	private Button ivOKBtn;
	/**
	 * Set when the whole fetch or any single row fails; read in onPostExecute to show a warning
	 * after the lists are bound.
	 */
	private boolean ivLoadFailed = false;
	private GetPPAsyncTask ivTask = null;
	
    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.ppselect);
        ivDistrictSpinner = (Spinner) findViewById(R.id.ivDistrictSpinner);
        ivPPSpinner = (Spinner) findViewById(R.id.ivPPSpinner);
        ivOKBtn = (Button)findViewById(R.id.ivOKBtn);
        ivDistMap = District.getMap(this);
		ivTask = new GetPPAsyncTask();
		ivTask.execute();
    }
    
	@Override
	protected void onDestroy() {
		if(ivTask!=null){
			// cancel(false) does not interrupt a running getData, but it makes AsyncTask skip
			// onPostExecute, so setView never touches a destroyed activity; the dialog is
			// dismissed here instead.
			ivTask.cancel(false);
			if(ivTask.progressDialog!=null && ivTask.progressDialog.isShowing()){
				ivTask.progressDialog.dismiss();
			}
		}
		super.onDestroy();
	}
    
    /**
     * Runs on the AsyncTask worker thread, so it only fills fields and never touches views.
     */
    private void getData(){
    	if(PPInspectProject.CURRENT_PP_PRJOECT == null){
    		Log.e(TAG, "No PP Inspect Project!!");
    		return;
    	}
    	ivDistAL.clear();
    	ivPPMap.clear();
    	String districtIDS = "";
    	// A set districtID means a single district; otherwise districtList is joined with commas,
    	// e.g. [A, B, C] gives "A,B,C", because a comma is added only while i is below the last
    	// index.
    	if(PPInspectProject.CURRENT_PP_PRJOECT.districtID != null){
    		districtIDS = PPInspectProject.CURRENT_PP_PRJOECT.districtID;
    		ivDistAL.add(PPInspectProject.CURRENT_PP_PRJOECT.districtID);
    	}
    	else{
    		for(int i = 0; i < PPInspectProject.CURRENT_PP_PRJOECT.districtList.size(); i++){
    			ivDistAL.add(PPInspectProject.CURRENT_PP_PRJOECT.districtList.get(i));
    			districtIDS += PPInspectProject.CURRENT_PP_PRJOECT.districtList.get(i);
    			if(i < PPInspectProject.CURRENT_PP_PRJOECT.districtList.size() -1) districtIDS += ",";
    		}
    	}
		// With no connection nothing is fetched and ivLoadFailed stays false, so the spinners come
		// up empty without a warning.
		if(checkInternetConnection()){
			String url = getResources().getString(R.string.ppDistJson);
			// Fills the {distIDs} placeholder of the URL template with the joined IDs.
			url = DataUtil.ConvertString(url, "{distIDs}", districtIDS);
			Log.i(TAG, "從server:" + url);
			try {
				JSONArray jArray = JSONModal.getJSONArray(url);
				for (int i = 0; i < jArray.length(); i++) {
					// A separate try per row, so a row with a missing or mistyped field is skipped
					// and flagged while the other rows still load.
					try {
						JSONObject jsonData = jArray.getJSONObject(i);
						PortablePump data = new PortablePump();
						data.ppid = jsonData.getString("ppid");
						data.unitNumber = jsonData.getString("unitNumber");
						data.longitude = jsonData.getDouble("longitude");
						data.latitude = jsonData.getDouble("latitude");
						data.type = jsonData.getString("type");
						data.districtID = jsonData.getString("districtID");
						data.caliberMachine = jsonData.getString("caliberMachine");
						if(!ivPPDistMap.containsKey(data.districtID)) 
							ivPPDistMap.put(data.districtID, new ArrayList<PortablePump>());
						ivPPDistMap.get(data.districtID).add(data);
						ivPPMap.put(data.ppid, data);
					} catch (Exception ex) {
						Log.e(TAG, ex.toString());
						ivLoadFailed = true;
					}
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				ivLoadFailed = true;
			}
    	}
    }
  
    private void setView(){
    	// A district ID with no entry in ivDistMap gets a null name in distNameArray.
    	String[] distIdArray = ivDistAL.toArray(new String[0]);
		String[] distNameArray = new String[distIdArray.length];
		for (int i = 0; i < distIdArray.length; i++)
			distNameArray[i] = ivDistMap.get(distIdArray[i]);
		OneFieldCustomAdapter adapter = new OneFieldCustomAdapter(this, distNameArray, distIdArray);
		ivDistrictSpinner.setAdapter(adapter);
	  	ivDistrictSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
				String districtID = ivDistAL.get(position);
				ArrayList<PortablePump> tmp = ivPPDistMap.get(districtID);
				Log.i(TAG, "DistID=" + districtID);
				// A district with no pumps gets an empty pump spinner, so OK then reaches the "no
				// pump selected" branch.
				if(tmp == null) tmp = new ArrayList<PortablePump>();
				ivPPIDS= new String[tmp.size()];
				String[] unitNumberAry = new String[tmp.size()];
				for(int i = 0; i < ivPPIDS.length; i++){
					ivPPIDS[i] = tmp.get(i).ppid;
					unitNumberAry[i] = tmp.get(i).unitNumber;
				}
				OneFieldCustomAdapter myadp = new OneFieldCustomAdapter(PPSelectActivity.this, unitNumberAry, ivPPIDS);
            	ivPPSpinner.setAdapter(myadp);
			}
			@Override public void onNothingSelected(AdapterView<?> parent) {}
		});
		ivOKBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				if(ivPPSpinner.getSelectedItem() != null){
					// The selected item ID is cast to int and used as the index into ivPPIDS to
					// find the pump.
					PortablePump.CURRENT_PP = ivPPMap.get(ivPPIDS[(int)ivPPSpinner.getSelectedItemId()]);
					Log.i(TAG, "選擇了" + ivPPMap.get(ivPPIDS[(int)ivPPSpinner.getSelectedItemId()]));
					if(PPInspectProject.CURRENT_PP_PRJOECT == null){
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(PPSelectActivity.this);
						alertDialog.setTitle("錯誤").setMessage("沒有選到任何專案!").setNeutralButton("確認", null).show();
						return;
					}
					// A district-level project always goes to PPDistrictMaintainContentActivity,
					// whatever its opType. Otherwise "維護" is split by pump type and "督導" opens
					// PPPCMContentActivity. Any other opType leaves this screen open with
					// CURRENT_PP already set.
					if(PPInspectProject.CURRENT_PP_PRJOECT.districtID != null){
						Log.i(TAG, "區公所人員移動式抽水機維護 districtID=" + PPInspectProject.CURRENT_PP_PRJOECT.districtID);
						Intent intent = new Intent(PPSelectActivity.this, PPDistrictMaintainContentActivity.class);
						startActivity(intent);
						finish();
						return;
					}
					else if(PPInspectProject.CURRENT_PP_PRJOECT.opType.equals("維護")){
						if(PortablePump.CURRENT_PP.type.equals("沉水式")){
							Log.i(TAG, PPInspectProject.CURRENT_PP_PRJOECT.toString() + "沉水式");
							Intent intent = new Intent(PPSelectActivity.this, PPContractorMaintainSubContentActivity.class);
							startActivity(intent);
						}
						else{
							Log.i(TAG, PPInspectProject.CURRENT_PP_PRJOECT.toString() + "移動式");
							Intent intent = new Intent(PPSelectActivity.this, PPContractorMaintainContentActivity.class);
							startActivity(intent);
						}
						finish();
						return;
					}
					else if(PPInspectProject.CURRENT_PP_PRJOECT.opType.equals("督導")){
						Log.i(TAG, PPInspectProject.CURRENT_PP_PRJOECT.toString());
						Intent intent = new Intent(PPSelectActivity.this, PPPCMContentActivity.class);
						startActivity(intent);
						finish();
						return;
					}
				}
				else{
					// Cleared so that a pump chosen earlier is not carried into the next screen.
					PortablePump.CURRENT_PP = null;
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(PPSelectActivity.this);
					alertDialog.setTitle("錯誤").setMessage("沒有選到任何抽水機!").setNeutralButton("確認", null).show();
					Log.i(TAG, "未選擇移動式抽水站!");
				}
			}
		});
    }
    
	/**
	 * Returns true only when there is an active network and it reports being connected.
	 */
	public boolean checkInternetConnection() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null || !ni.isConnected()) 
			return false;
		else
			return ni.isConnected();
	}
    
    /**
     * onPreExecute shows a cancellable dialog, doInBackground runs getData off the UI thread, and
     * onPostExecute dismisses the dialog and binds the views.
     */
    private class GetPPAsyncTask extends AsyncTask<String, Integer, Integer> {
		ProgressDialog progressDialog = null;

		@Override
		protected Integer doInBackground(String... params) {
			getData();
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			progressDialog.dismiss();
            // setView is called here rather than in getData because it sets adapters and
            // listeners, which must happen on the UI thread.
            setView();
			if(ivLoadFailed){
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(PPSelectActivity.this);
				alertDialog.setTitle("錯誤").setMessage("抽水機資料下載不完整!").setNeutralButton("確認", null).show();
			}
		}

		@Override
		protected void onPreExecute() {
            progressDialog = ProgressDialog.show(PPSelectActivity.this, "", "資料下載中，請稍後!", true, true);
		}
	}
}
