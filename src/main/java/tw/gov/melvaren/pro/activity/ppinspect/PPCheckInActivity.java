/*
 * Shows the portable pumps near the stored current location and sends the user on to the form that
 * fits the chosen pump. onCreate starts GetPPAsyncTask. Its doInBackground runs getData on a
 * worker thread, which fetches a JSON array and fills ivPPAL, ivPPMap and ivNoPPVisibility.
 * onPostExecute then runs setView on the UI thread, which reads those same fields to build the
 * list. Tapping a row stores the pump in PortablePump.CURRENT_PP and picks the next activity from
 * PPInspectProject.CURRENT_PP_PRJOECT and the pump type.
 */
package tw.gov.melvaren.pro.activity.ppinspect;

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
import tw.gov.melvaren.pro.data.JSONModal;
import tw.gov.melvaren.pro.datatype.PPInspectProject;
import tw.gov.melvaren.pro.datatype.PPLocation;
import tw.gov.melvaren.pro.datatype.PortablePump;

/**
 * 移動式抽水機打卡
 */
public class PPCheckInActivity extends Activity {
    private static final String TAG = PPCheckInActivity.class.getSimpleName();
    private Button ivPPSelectBtn;
    private ListView ivPPListView;
    private TextView ivNoPPTV;
    /**
     * Row order of the list; list positions in the click handler index this same object, which the
     * adapter also holds.
     */
    private ArrayList<PortablePump> ivPPAL = new ArrayList<PortablePump>();
    /**
     * Keyed by ppid; a later pump with the same ppid replaces the earlier entry here, while the
     * list keeps both.
     */
    private HashMap<String, PortablePump> ivPPMap = new HashMap<String, PortablePump>();
    /** Visibility of the no-data message, worked out in getData and applied on the UI thread by setView. */
    private int ivNoPPVisibility = View.GONE;
    /**
     * Kept so onDestroy can cancel the load and close its progress dialog.
     */
    private GetPPAsyncTask ivGetPPTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ppcheck_in);
        ivPPSelectBtn = (Button) findViewById(R.id.ivPPSelectBtn);
        ivPPListView = (ListView) findViewById(R.id.ivPPListView);
        ivNoPPTV = (TextView) findViewById(R.id.ivNoPPTV);

        // An AsyncTask runs only once, so a new one is built for each load.
        ivGetPPTask = new GetPPAsyncTask();
        ivGetPPTask.execute();
    }

    @Override
    protected void onDestroy() {
        if (ivGetPPTask != null) {
            // cancel(false) does not stop a getData already running, but a cancelled AsyncTask
            // skips onPostExecute, so setView never touches views of a destroyed activity.
            ivGetPPTask.cancel(false);
            if (ivGetPPTask.sd != null && ivGetPPTask.sd.isShowing()) {
                ivGetPPTask.sd.dismiss();
            }
        }
        super.onDestroy();
    }

    /**
     * Runs on the worker thread. With no location or no network it returns early, leaving the
     * lists empty and ivNoPPVisibility at its last value (GONE at first), so an empty list shows
     * with no message.
     */
    private void getData() {
        if (PPLocation.CURRENT_LOCATION == null) {
            Log.e(TAG, "No PPLocation!!");
            return;
        }
        if (checkInternetConnection()) {
            // The resource string must already hold a query part, since only "&" pairs are
            // appended. For example, lon 121.5 and lat 25.0 add "&lon=121.5&lat=25.0".
            String url = getResources().getString(R.string.ppCheckInJson) + "&lon=" + PPLocation.CURRENT_LOCATION.longitide + "&lat=" + PPLocation.CURRENT_LOCATION.latitude;
            Log.i(TAG, "從server:" + url);
            try {
                JSONArray json = JSONModal.getJSONArray(url);
                // Clearing happens only after the fetch returns, so a failed fetch leaves any
                // earlier rows in place.
                ivPPAL.clear();
                ivPPMap.clear();
                Log.i(TAG, "找到" + json.length() + "台移動式抽水機");

                //設定無資料顯示訊息
                if (json.length() == 0) {
                    ivNoPPVisibility = View.VISIBLE;
                } else {
                    ivNoPPVisibility = View.GONE;
                }

                // Every field is read with a strict getter, so one missing key or a non-numeric
                // coordinate throws. That pump is skipped, the rest are still read, and the
                // no-data message is shown.
                for (int i = 0; i < json.length(); i++) {
                    try {
                        JSONObject ppJSON = json.getJSONObject(i);
                        PortablePump pp = new PortablePump();
                        pp.ppid = ppJSON.getString("ppid");
                        pp.unitNumber = ppJSON.getString("unitNumber");
                        pp.longitude = ppJSON.getDouble("longitude");
                        pp.latitude = ppJSON.getDouble("latitude");
                        pp.type = ppJSON.getString("type");
                        pp.districtID = ppJSON.getString("districtID");
                        pp.caliberMachine = ppJSON.getString("caliberMachine");
                        ivPPAL.add(pp);
                        ivPPMap.put(pp.ppid, pp);
                    } catch (Exception ex) {
                        ivNoPPVisibility = View.VISIBLE;
                        Log.e(TAG, ex.toString());
                    }
                }
            } catch (Exception e) {
                // A failed fetch or a top-level parse error also shows the no-data message.
                ivNoPPVisibility = View.VISIBLE;
                Log.e(TAG, e.toString());
            }
        }
    }

    /**
     * Must run on the UI thread; it is called only from onPostExecute.
     */
    private void setView() {
        ivNoPPTV.setVisibility(ivNoPPVisibility);
        String[] ppIds = new String[ivPPAL.size()];
        String[] unitNumbers = new String[ivPPAL.size()];
        for (int i = 0; i < ppIds.length; i++) {
            ppIds[i] = ivPPAL.get(i).ppid;
            unitNumbers[i] = ivPPAL.get(i).unitNumber;
        }
        ivPPListView.setAdapter(new PPAdapter(this, ivPPAL));
        ivPPListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                // The grey highlight lasts until the adapter redraws the row, because getView
                // resets it to white.
                v.setBackgroundColor(Color.GRAY);
                PortablePump pp = ivPPAL.get(position);
                // A ppid made only of spaces counts as empty, and the dialog keeps this activity
                // open.
                if(pp.ppid.trim().equals("")){
                    new AlertDialog.Builder(PPCheckInActivity.this).setTitle("錯誤").setMessage("選擇移動式抽水機沒有ID!請回上頁重新打卡").setNeutralButton("確認", null).show();
                    return;
                }
                // Set before the project check, so CURRENT_PP stays set even when no project is
                // chosen and the error dialog appears.
                PortablePump.CURRENT_PP = pp;
                Log.i(TAG, "選擇了" + pp);

                if (PPInspectProject.CURRENT_PP_PRJOECT == null) {
                    new AlertDialog.Builder(PPCheckInActivity.this).setTitle("錯誤").setMessage("沒有選到任何專案!").setNeutralButton("確認", null).show();
                    return;
                }
                // finish() is requested before routing, so the activity closes even when no
                // route below matches.
                finish();
                //若是"區公所"人員處理的, 專案會有districtID
                if (PPInspectProject.CURRENT_PP_PRJOECT.districtID != null) {
                    Log.i(TAG, "區公所人員移動式抽水機維護 districtID=" + PPInspectProject.CURRENT_PP_PRJOECT.districtID);
                    Intent intent = new Intent(PPCheckInActivity.this, PPDistrictMaintainContentActivity.class);
                    startActivity(intent);
                    PPCheckInActivity.this.finish();
                    return;
                }

                if (PPInspectProject.CURRENT_PP_PRJOECT.opType.equals("維護")) {
                    // Under "維護", a pump of type "沉水式" opens the sub-content form and every other
                    // type opens the main content form.
                    if (PortablePump.CURRENT_PP.type.equals("沉水式")) {
                        Log.i(TAG, PPInspectProject.CURRENT_PP_PRJOECT.toString() + "沉水式");
                        Intent intent = new Intent(PPCheckInActivity.this, PPContractorMaintainSubContentActivity.class);
                        startActivity(intent);
                    } else {
                        Log.i(TAG, PPInspectProject.CURRENT_PP_PRJOECT.toString() + "移動式");
                        Intent intent = new Intent(PPCheckInActivity.this, PPContractorMaintainContentActivity.class);
                        startActivity(intent);
                    }
                    PPCheckInActivity.this.finish();
                    return;
                }

                // "督導" projects open the PCM form for any pump type.
                if (PPInspectProject.CURRENT_PP_PRJOECT.opType.equals("督導")) {

                    Log.i(TAG, PPInspectProject.CURRENT_PP_PRJOECT.toString());
                    Intent intent = new Intent(PPCheckInActivity.this, PPPCMContentActivity.class);
                    startActivity(intent);
                    PPCheckInActivity.this.finish();
                    return;

                }

            }
        });
        // Leaves this screen for PPSelectActivity instead of picking from the list.
        ivPPSelectBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PPCheckInActivity.this, PPSelectActivity.class);
                startActivity(intent);
                PPCheckInActivity.this.finish();
            }
        });
    }

    /**
     * Each row shows only the pump's unitNumber; the item id is just the position.
     */
    private static class PPAdapter extends BaseAdapter {
        private List<PortablePump> ivPPList;
        private Activity context;

        public PPAdapter(Activity context, List<PortablePump> ivPPList) {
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.ppinspect_proj_listitem, null);
            }
            TextView name = (TextView) convertView.findViewById(R.id.projectName);
            // A recycled view may still carry the grey set by a click, so each bind resets it.
            convertView.setBackgroundColor(Color.WHITE);
            name.setText(ivPPList.get(position).unitNumber);
            return convertView;
        }
    }

    /**
     * The result is always null; only the order onPreExecute, doInBackground, onPostExecute
     * matters.
     */
    private class GetPPAsyncTask extends AsyncTask<String, Integer, Integer> {
        ProgressDialog sd = null;

        @Override
        protected Integer doInBackground(String... params) {
            getData();
            return null;
        }

        //由doInBackground執行完畢後
        @Override
        protected void onPostExecute(Integer result) {
            // The dialog is dismissed before setView builds the list.
            sd.dismiss();
            setView();
            return;
        }

        @Override
        protected void onPreExecute() {
            // The last argument makes the dialog cancelable with Back. That closes only the
            // dialog, and the load still finishes.
            sd = ProgressDialog.show(PPCheckInActivity.this, "", "資料下載中，請稍後!",
                    true, true);
        }

    }

    /**
     * Returns false when there is no active network or it is not connected, and true otherwise.
     */
    public boolean checkInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        if (info.isConnected()) {
            return true;
        }

        return true;
    }
}
