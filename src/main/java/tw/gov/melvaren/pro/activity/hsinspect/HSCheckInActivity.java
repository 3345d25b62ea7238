/*
 * Lets the user check in at a hydraulic structure near the current location and then opens the
 * inspection screen for it. onCreate starts GetPPAsyncTask, which shows a progress dialog, runs
 * getData on a worker thread to download the nearby structures for HSLocation.CURRENT_LOCATION
 * into ivPPAL and ivPPMap, and then calls setView on the UI thread to list them. Picking a row
 * stores it in HydraulicStructure.CURRENT_HS and chooses the next screen from the project in
 * HSInspectProject.CURRENT_PP_PRJOECT. The select button opens HSSelectActivity instead. getData
 * and setView share the list and the no-data visibility, so setView must run only after getData
 * has finished.
 */
package tw.gov.melvaren.pro.activity.hsinspect;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.activity.ppinspect.PPContractorMaintainContentActivity;
import tw.gov.melvaren.pro.activity.ppinspect.PPContractorMaintainSubContentActivity;
import tw.gov.melvaren.pro.activity.ppinspect.PPDistrictMaintainContentActivity;
import tw.gov.melvaren.pro.activity.ppinspect.PPPCMContentActivity;
import tw.gov.melvaren.pro.data.JSONModal;
import tw.gov.melvaren.pro.datatype.HSInspectProject;
import tw.gov.melvaren.pro.datatype.HSLocation;
import tw.gov.melvaren.pro.datatype.HydraulicStructure;

public class HSCheckInActivity extends Activity {
    private static final String TAG = HSCheckInActivity.class.getSimpleName();
    /**
     * Structures parsed from the last download, in server order; the adapter and the click handler
     * both read rows by position from this same list.
     */
    private ArrayList<HydraulicStructure> ivPPAL = new ArrayList<HydraulicStructure>();
    /**
     * The same structures keyed by ppid; a later entry with a repeated ppid replaces the earlier
     * one here, while the list keeps both.
     */
    private HashMap<String,HydraulicStructure> ivPPMap = new HashMap<String,HydraulicStructure>();
    private Button ivPPSelectBtn;
    private ListView ivPPListView;
    private TextView ivNoPPTV;
    /** Visibility of the no-data message, worked out in getData and applied on the UI thread by setView. */
    private int ivNoPPVisibility = View.GONE;
    /**
     * Kept so onDestroy can cancel the task and close its dialog.
     */
    private GetPPAsyncTask ivGetPPTask = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hscheck_in);
        
        ivPPSelectBtn = (Button)findViewById(R.id.ivPPSelectBtn);
        ivPPListView = (ListView) findViewById(R.id.ivPPListView);
        ivNoPPTV = (TextView)findViewById(R.id.ivNoPPTV);
        
        // The download starts on every creation; the task does not read the empty params array.
        ivGetPPTask = new GetPPAsyncTask();
        ivGetPPTask.execute(new String[0]);
    }

    @Override
    protected void onDestroy() {
        // cancel(false) does not interrupt a getData that is already running, but it stops
        // onPostExecute, and with it setView and its dismiss, from running; so the dialog is
        // closed here and does not outlive the activity.
        if (ivGetPPTask != null) {
            ivGetPPTask.cancel(false);
            if (ivGetPPTask.sd != null && ivGetPPTask.sd.isShowing()) {
                ivGetPPTask.sd.dismiss();
            }
        }
        super.onDestroy();
    }
    
    /**
     * Runs on the worker thread from doInBackground, so it touches no views. With no current
     * location or no connection it returns without changing anything: the list stays as it was and
     * ivNoPPVisibility keeps its value, GONE on a first run, so an empty list shows without the
     * message.
     */
    private void getData(){
        if(HSLocation.CURRENT_LOCATION==null){
            Log.e(TAG, "No PPLocation!!");
            return;
        }
        if (checkInternetConnection()) {
            // Longitude and latitude are added as lon and lat parameters to the base URL from
            // resources; the first is joined with an ampersand, so that URL must already hold a
            // query string.
            String surl = getResources().getString(R.string.ppCheckInJson) +
                    "&lon=" + HSLocation.CURRENT_LOCATION.longitide + "&lat=" + HSLocation.CURRENT_LOCATION.latitude;
            Log.i(TAG,"從server:" + surl);
            try {
                JSONArray ppJSON = JSONModal.getJSONArray(surl);
                // The lists are cleared only after the download has returned, so a failed download
                // leaves the earlier entries in place.
                ivPPAL.clear();
                ivPPMap.clear();
                Log.i(TAG,"找到" + ppJSON.length() + "台移動式抽水機");
                // Example: an array of 3 objects hides the message even if every object then fails
                // to parse, which gives an empty list with the message hidden.
                if(ppJSON.length() == 0){
                    ivNoPPVisibility = View.VISIBLE;
                }else{
                    ivNoPPVisibility = View.GONE;
                }
                for (int i = 0; i < ppJSON.length(); i++) {
                    try {
                        JSONObject ppSON = ppJSON.getJSONObject(i);
                        HydraulicStructure pp = new HydraulicStructure();
                        pp.ppid = ppSON.getString("ppid");
                        pp.unitNumber = ppSON.getString("unitNumber");
                        pp.longitude = ppSON.getDouble("longitude");
                        pp.latitude = ppSON.getDouble("latitude");
                        pp.type = ppSON.getString("type");
                        pp.districtID = ppSON.getString("districtID");
                        pp.caliberMachine = ppSON.getString("caliberMachine");
                        ivPPAL.add(pp);
                        ivPPMap.put(pp.ppid, pp);
                    } catch (Exception ex) {
                        // That entry is skipped and the rest are still read.
                        Log.e(TAG, ex.toString());
                    }
                }
                
            } catch (Exception e) {
                // A failed download or array parse lands here.
                ivNoPPVisibility = View.VISIBLE;
                Log.e(TAG, e.toString());
            } 
        }
    }
    
    /**
     * Runs on the UI thread from onPostExecute. It binds the adapter to ivPPAL itself rather than
     * a copy, and it sets both click listeners each time it is called.
     */
    private void setView(){
        ivNoPPTV.setVisibility(ivNoPPVisibility);
        String [] mStringArray = new String[ivPPAL.size()];
        String [] unitNumArray = new String[ivPPAL.size()];
        for (int i = 0; i < mStringArray.length; i++) {
        	mStringArray[i] = ivPPAL.get(i).ppid;
        	unitNumArray[i] = ivPPAL.get(i).unitNumber;
        }
        // 前置作業 Adapter
        ivPPListView.setAdapter(new PPAdapter(this, ivPPAL));
        
        ivPPListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // The gray marks the tapped row; PPAdapter resets rows to white when it draws them
                // again.
                view.setBackgroundColor(Color.GRAY);
                HydraulicStructure.CURRENT_HS = ivPPAL.get(i);
                Log.i(TAG,"選擇了" + HydraulicStructure.CURRENT_HS);
                finish();
                // Order of the checks: a project with a districtID goes to the district screen
                // whatever its opType; otherwise an opType of 維護 or 督導 picks the contractor or the
                // supervision screen, and any other opType opens nothing.
                if (HSInspectProject.CURRENT_PP_PRJOECT==null) {
					new AlertDialog.Builder(HSCheckInActivity.this)
												.setTitle("錯誤")
												.setMessage("沒有選到任何專案!")
												.setNeutralButton("確認", null)
												.show();
				}else {
					if (HSInspectProject.CURRENT_PP_PRJOECT.districtID!=null) {
						Log.i(TAG,"區公所人員移動式抽水機維護 districtID=" + HSInspectProject.CURRENT_PP_PRJOECT.districtID);
						Intent intent = new Intent(HSCheckInActivity.this,PPDistrictMaintainContentActivity.class);
						startActivity(intent);
						
						finish();
					}else if (HSInspectProject.CURRENT_PP_PRJOECT.opType.equals("維護")) {
						// Example: opType 維護 with a structure of type 沉水式 opens
						// PPContractorMaintainSubContentActivity; any other type opens
						// PPContractorMaintainContentActivity.
						if (HydraulicStructure.CURRENT_HS.type.equals("沉水式")) {
							Log.i(TAG,HSInspectProject.CURRENT_PP_PRJOECT.toString() + "沉水式");
							Intent intent = new Intent(HSCheckInActivity.this,PPContractorMaintainSubContentActivity.class);
							startActivity(intent);
						}else {
							Log.i(TAG,HSInspectProject.CURRENT_PP_PRJOECT.toString() + "移動式");
							Intent intent = new Intent(HSCheckInActivity.this,PPContractorMaintainContentActivity.class);
							startActivity(intent);
						}
						finish();
						
					}else if(HSInspectProject.CURRENT_PP_PRJOECT.opType.equals("督導")){
						Log.i(TAG,HSInspectProject.CURRENT_PP_PRJOECT.toString());
						Intent intent = new Intent(HSCheckInActivity.this,PPPCMContentActivity.class);
						startActivity(intent);
						
						finish();
					}
				}
            }
        });
        
        // 選擇抽水機DialogBtn
        ivPPSelectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves this list for HSSelectActivity and closes this screen, so it does not
                // stay on the back stack.
                Intent intent = new Intent();
                intent.setClass(HSCheckInActivity.this,HSSelectActivity.class);
                startActivity(intent);
                
                finish();
            }
        });
    }
    
    /**
     * Shows each structure's unitNumber in a hsinspect_proj_listitem row and reads the list passed
     * to it directly. Because the class is static, it reaches the activity only through the
     * context passed in.
     */
    private static class PPAdapter extends BaseAdapter {

        private Activity context;
        private List<HydraulicStructure> ivPPList;

        public PPAdapter(Activity context, List<HydraulicStructure> ivPPList) {
            this.context = context;
            this.ivPPList = ivPPList;
        }

        @Override
        public int getCount() {
            return ivPPList.size();
        }

        @Override
        public Object getItem(int position) {
            return ivPPList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position also serves as the item id.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            // A recycled row is reused; a new one is inflated only when none is given.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.hsinspect_proj_listitem, null);
            }
            TextView nameTextView = (TextView) view.findViewById(R.id.projectName);
            // Reset to white because a recycled view may still have the gray set by a click.
            view.setBackgroundColor(Color.WHITE);
            nameTextView.setText(ivPPList.get(position).unitNumber);

            return view;
        }
    }
    
    /**
     * True only when an active network exists and reports itself connected; getActiveNetworkInfo
     * returns null when there is none, which gives false.
     */
    public  boolean checkInternetConnection() {
        ConnectivityManager conManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
        // 檢查網路是否正常連線
        if (networkInfo != null && networkInfo.isConnected()) {
            return networkInfo.isConnected();
        } else {
            return false;
        }      
    }
    
    /**
     * Links the background download to the UI update: onPreExecute and onPostExecute run on the UI
     * thread and doInBackground runs on a worker thread. Its result is always null and is not
     * used.
     */
    private class GetPPAsyncTask extends AsyncTask<String, Integer, Integer>{
        
        ProgressDialog sd = null;
        @Override
        protected Integer doInBackground(String... params) {
            
            getData();
            
            return null;
        }
        
        @Override  
        protected void onPostExecute(Integer i) {  
            // The dialog can be cancelled by the user; dismiss still runs here, and setView
            // follows it. A task cancelled in onDestroy never gets here.
            sd.dismiss();
            setView();
        }  
        
        @Override
        protected void onPreExecute() {  
            // The dialog is indeterminate and cancelable; cancelling it only hides it and does not
            // stop the task.
            sd = ProgressDialog.show(HSCheckInActivity.this, "", "資料下載中，請稍後!", true, true); 
        }
    }

}
