/*
 * Lets the user pick a district and then a pump unit for the current inspection project, then
 * opens the inspection screen. onCreate binds the views, loads district names and starts
 * GetPPAsyncTask. Its background step, getData, builds the district list from
 * HSInspectProject.CURRENT_PP_PRJOECT and, when online, downloads the units for those districts
 * into ivHSDistMap and ivHSMap. onPostExecute then calls setView, which fills the district
 * spinner. Choosing a district refills the unit spinner and ivHSIDS, and the OK button stores the
 * chosen unit in HydraulicStructure.CURRENT_HS before starting HSInspectActivity.
 */
package tw.gov.melvaren.pro.activity.hsinspect;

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
import tw.gov.melvaren.pro.datatype.HSInspectProject;
import tw.gov.melvaren.pro.datatype.HydraulicStructure;
import tw.gov.melvaren.pro.util.DataUtil;

public class HSSelectActivity extends Activity {
    private static final String TAG = HSSelectActivity.class.getSimpleName();
    private Spinner ivDistrictSpinner, ivPPSpinner;
    private Button ivOKBtn;
    /**
     * Maps a district ID to its display name; onCreate replaces this empty map with the one from
     * District.getMap.
     */
    private HashMap<String, String> ivDistMap = new HashMap<String, String>();
    private ArrayList<String> ivDistAL = new ArrayList<String>();
    /**
     * Downloaded units grouped by district ID, filled in getData and read by the district spinner
     * listener to build the unit list.
     */
    private HashMap<String, ArrayList<HydraulicStructure>> ivHSDistMap = new HashMap<String, ArrayList<HydraulicStructure>>();
    private HashMap<String, HydraulicStructure> ivHSMap = new HashMap<String, HydraulicStructure>();
    /**
     * Unit ppids in the same order as the unit spinner's entries, rebuilt on every district
     * selection and read by the OK button.
     */
    private String[] ivHSIDS;
    /**
     * Set by any download or parse error in getData; onPostExecute checks it to warn that the pump
     * data is incomplete.
     */
    private boolean ivLoadFailed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hsselect);

        ivDistrictSpinner = (Spinner) findViewById(R.id.ivDistrictSpinner);
        ivPPSpinner = (Spinner) findViewById(R.id.ivPPSpinner);
        ivOKBtn = (Button) findViewById(R.id.ivOKBtn);
        ivDistMap = District.getMap(this);
        // Loading runs off the UI thread, and setView runs only after it finishes, so the spinners
        // stay empty until then.
        new GetPPAsyncTask().execute();
    }
    /***
     * 構造以下內容:
     * 所有區公所行政區的unit
     */
    private void getData() {
        // Runs on the background thread of GetPPAsyncTask; with no project nothing is loaded, and
        // setView later shows empty spinners.
        if(HSInspectProject.CURRENT_PP_PRJOECT==null) {
            Log.e(TAG,"No PP Inspect Project!!");
            return;
        }
        String allDist = "";
        ivDistAL.clear();
        ivHSMap.clear();
        // A project with its own districtID is limited to that one district; otherwise every entry
        // of districtList is joined with commas, e.g. ["A","B","C"] gives "A,B,C", with no
        // trailing comma because the last index skips it.
        if(HSInspectProject.CURRENT_PP_PRJOECT.districtID != null){
            allDist = HSInspectProject.CURRENT_PP_PRJOECT.districtID;
            ivDistAL.add(allDist);
        }else{
            for (int i = 0; i < HSInspectProject.CURRENT_PP_PRJOECT.districtList.size(); i++) {
                ivDistAL.add(HSInspectProject.CURRENT_PP_PRJOECT.districtList.get(i));
                allDist += HSInspectProject.CURRENT_PP_PRJOECT.districtList.get(i);
                if (i < HSInspectProject.CURRENT_PP_PRJOECT.districtList.size() - 1)
                    allDist += ",";
            }
        }

        // When offline, ivDistAL still holds the district IDs but no units are loaded, and
        // ivLoadFailed stays false.
        if (checkInternetConnection()) {
            // The {distIDs} placeholder in the ppDistJson URL template is replaced by the
            // comma-joined district list.
            String url = DataUtil.ConvertString(getResources().getString(R.string.ppDistJson), "{distIDs}", allDist);
            Log.i(TAG, "從server:" + url);
            try {
                JSONArray jArray = JSONModal.getJSONArray(url);
                for (int i = 0; i < jArray.length(); i++) {
                    // The per-record try skips a bad record and flags the failure while the
                    // remaining records still load.
                    try {
                        JSONObject jObject = jArray.getJSONObject(i);
                        HydraulicStructure hs = new HydraulicStructure();
                        hs.ppid = jObject.getString("ppid");
                        hs.unitNumber = jObject.getString("unitNumber");
                        hs.longitude = jObject.getDouble("longitude");
                        hs.latitude = jObject.getDouble("latitude");
                        hs.type = jObject.getString("type");
                        hs.districtID = jObject.getString("districtID");
                        hs.caliberMachine = jObject.getString("caliberMachine");
                        // Units are grouped by district for the spinner and indexed by ppid in
                        // ivHSMap for the OK button; a repeated ppid overwrites the earlier entry
                        // in ivHSMap.
                        if (!ivHSDistMap.containsKey(hs.districtID)) {
                            ivHSDistMap.put(hs.districtID, new ArrayList<HydraulicStructure>());
                        }
                        ivHSDistMap.get(hs.districtID).add(hs);
                        ivHSMap.put(hs.ppid, hs);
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

    private void setView() {
        // Spinner keys are the district IDs and labels come from ivDistMap; an ID missing from
        // that map gets a null label.
        String[] keyA = ivDistAL.toArray(new String[0]);
        String[] valA = new String[keyA.length];
        for (int i = 0; i < keyA.length; i++) {
            valA[i] = ivDistMap.get(keyA[i]);
        }
        ivDistrictSpinner.setAdapter(new OneFieldCustomAdapter(this, valA,keyA));
        ivDistrictSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The position indexes ivDistAL because the spinner's keys were built from it in
                // the same order; a district with no downloaded units gets an empty list, which
                // empties the unit spinner.
                String curDist = ivDistAL.get(arg2);
                ArrayList<HydraulicStructure> branch = ivHSDistMap.get(curDist);
                Log.i(TAG, "DistID=" + curDist);
                if (branch == null) {
                    branch = new ArrayList<HydraulicStructure>();
                }
                // Rebuilt on each selection so that ivHSIDS stays aligned with the unit spinner
                // that the OK button reads.
                ivHSIDS = new String[branch.size()];
                String ppName[] =  new String[branch.size()];
                for (int i = 0; i < ivHSIDS.length; i++) {
                    ivHSIDS[i] = branch.get(i).ppid;
                    ppName[i] = branch.get(i).unitNumber;
                }
                ivPPSpinner.setAdapter(new OneFieldCustomAdapter(HSSelectActivity.this, ppName, ivHSIDS));
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        ivOKBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ivPPSpinner.getSelectedItem() != null) {

                    // The selected item id, cast to int, indexes ivHSIDS, and that ppid is then
                    // looked up in ivHSMap.
                    HydraulicStructure.CURRENT_HS = ivHSMap.get(ivHSIDS[(int) ivPPSpinner.getSelectedItemId()]);
                    Log.i(TAG, "選擇了"+ivHSMap.get(ivHSIDS[(int) ivPPSpinner.getSelectedItemId()]));
                    if (HSInspectProject.CURRENT_PP_PRJOECT==null) {
                        new AlertDialog.Builder(HSSelectActivity.this)
                                .setTitle("錯誤")
                                .setMessage("沒有選到任何專案!")
                                .setNeutralButton("確認", null)
                                .show();
                        return;
                    } else {
                        // Every branch below starts HSInspectActivity; when the project has no
                        // districtID and its opType is neither 維護 nor 督導, nothing starts and this
                        // screen stays open.
                        if (HSInspectProject.CURRENT_PP_PRJOECT.districtID != null) { // 區公所人員移動式抽水機維護
                            Log.i(TAG, "區公所人員移動式抽水機維護 districtID=" + HSInspectProject.CURRENT_PP_PRJOECT.districtID);
                            Intent myIntent = new Intent(HSSelectActivity.this, HSInspectActivity.class);
                            startActivity(myIntent);
                            finish();
                        } else { // 非區公所人員
                            if (HSInspectProject.CURRENT_PP_PRJOECT.opType.equals("維護")) { // 如果與這個專案的類別，若是維護
                                // The unit type only changes the log text; both branches start the
                                // same activity.
                                if (HydraulicStructure.CURRENT_HS.type.equals("沉水式")) {
                                    Log.i(TAG, HSInspectProject.CURRENT_PP_PRJOECT.toString() + "沉水式");
                                    Intent myIntent = new Intent(HSSelectActivity.this, HSInspectActivity.class);
                                    startActivity(myIntent);
                                } else {
                                    Log.i(TAG, HSInspectProject.CURRENT_PP_PRJOECT.toString() + "移動式");
                                    Intent myIntent = new Intent(HSSelectActivity.this, HSInspectActivity.class);
                                    startActivity(myIntent);
                                }
                                finish();
                            } else if (HSInspectProject.CURRENT_PP_PRJOECT.opType.equals("督導")) {
                                Log.i(TAG, HSInspectProject.CURRENT_PP_PRJOECT.toString());
                                Intent myIntent = new Intent(HSSelectActivity.this, HSInspectActivity.class);
                                startActivity(myIntent);
                                finish();
                            }
                        }
                    }
                } else {
                    // With no unit selected, any earlier choice in CURRENT_HS is cleared.
                    HydraulicStructure.CURRENT_HS = null;
                    new AlertDialog.Builder(HSSelectActivity.this)
                            .setTitle("錯誤")
                            .setMessage("沒有選到任何抽水機!")
                            .setNeutralButton("確認", null)
                            .show();
                    Log.i(TAG, "未選擇移動式抽水站!");
                }
            }
        });
    }


    /**
     * onPreExecute shows a cancelable progress dialog, doInBackground runs getData and returns an
     * unused null, and onPostExecute runs on the UI thread.
     */
    private class GetPPAsyncTask extends AsyncTask<String, Integer, Integer> {
        ProgressDialog sd = null;

        @Override
        protected Integer doInBackground(String... arg0) {
            getData();
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            sd.dismiss();
            // setView must follow getData because it reads ivDistAL and ivHSDistMap, which getData
            // fills.
            setView();
            if (ivLoadFailed) {
                new AlertDialog.Builder(HSSelectActivity.this).setTitle("錯誤").setMessage("抽水機資料下載不完整!").setNeutralButton("確認", null).show();
            }
        }

        @Override
        protected void onPreExecute() {
            sd = ProgressDialog.show(HSSelectActivity.this, "",
                    "資料下載中，請稍後!", true, true);
        }
    }

    /**
     * Returns true only when there is an active network that reports itself connected; with no
     * active network it returns false.
     */
    public boolean checkInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // 讀取網路狀態
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return activeNetwork.isConnected();
        }
        return false;
    }
}
