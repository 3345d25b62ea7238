/*
 * Shows a list of people for a village picked from two spinners (district, then village), fetched
 * as JSON and shown in an expandable list. On creation a background task downloads the
 * district/village tree into ivDistAL and ivDistVillHT. When that task finishes, the spinners are
 * built and preselected from the saved "did"/"vid" preferences. The query and refresh buttons
 * start a second task. It reads the selected village, saves its ids, puts its vid into the URL and
 * parses the records. Back on the UI thread it copies them into ivUPList and redraws. A side menu
 * lists the "cctv" menu buttons.
 */
package tw.gov.melvaren.pro.activity.cctv;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.adapter.DefaultSpinnerAdapter;
import tw.gov.melvaren.pro.adapter.MenuButtonCustomAdapter;
import tw.gov.melvaren.pro.adapter.UnderPrivilegedAdapter;
import tw.gov.melvaren.pro.data.BundleModal;
import tw.gov.melvaren.pro.data.JSONModal;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.data.sqldata.MenuButton;
import tw.gov.melvaren.pro.datatype.UnderPrivileged;
import tw.gov.melvaren.pro.template.OneMenuTwoSpinnerAndButtonTemplate;

public class UnderPrivilegedActivity extends OneMenuTwoSpinnerAndButtonTemplate {
    private static final String TAG = "UnderPrivilegedActivity";
    private String sourceFullClassName = "";
    /**
     * Public static copies of the last queried village's district name, village name and shelter
     * flag, overwritten on every query inside doInBackground.
     */
    public static String st_district_name = "";
    public static String st_villege_name = "";
    public static boolean st_is_shelter = false;
    /**
     * Districts in JSON order, and the left spinner's backing list, so a spinner position indexes
     * this list directly.
     */
    private ArrayList<UnderPrivilegedActivity.District> ivDistAL = new ArrayList<UnderPrivilegedActivity.District>();
    /**
     * Keyed by district id; every district added to ivDistAL gets an entry here, so lookups by a
     * listed district's did find a list.
     */
    private Hashtable<String, ArrayList<UnderPrivilegedActivity.Village>> ivDistVillHT = new Hashtable<String, ArrayList<UnderPrivilegedActivity.Village>>();
    /**
     * Only replaced in onPostExecute on the UI thread; showSelectedData builds the adapter from
     * it.
     */
    private ArrayList<UnderPrivileged> ivUPList = new ArrayList<UnderPrivileged>();
    private ExpandableListView ivELV;
    private TextView ivNoDataTV;
    private MenuButton sqlDS;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setAbstractContentView(R.layout.underprivileged_listview);

        super.setMenuTitle(getResources().getString(R.string.UnderPrivilegedActivityName));
        initRefreshButton();

        ivNoDataTV = (TextView) findViewById(R.id.ivNoDataTV);
        ivELV = (ExpandableListView) findViewById(R.id.ivExpandableListView);
        // Both stay hidden until the first query result decides which one shows.
        ivNoDataTV.setVisibility(View.GONE);
        ivELV.setVisibility(View.GONE);

        init();

        // The query button and spinner listener are wired only when this load finishes, in
        // initDistrictAndVillageSpinner.
        new LoadingDistrictVillageAsyncTask().execute();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rebuilt on every start, so the favourites entry appears or disappears with the current
        // CCTVHotSpot list.
        initMenuButton();
    }

    private void initMenuButton() {
        /************************************** 設定選單按鈕清單 **************************************/
        boolean isFavouriteExist = false;
        if (CCTVHotSpot.getCCTVList(this).size() > 0) {
            isFavouriteExist = true;
        }

        sqlDS = new MenuButton(this, false);
        Cursor c = sqlDS.getMenuButtonList_by_type("cctv");
        // Arrays get one extra slot when favourites exist, reserving index 0; e.g. 4 cursor rows
        // plus favourites gives length 5 with rows at 1..4.
        String[] id = new String[(isFavouriteExist) ? c.getCount() + 1 : c.getCount()];
        String[] className = new String[(isFavouriteExist) ? c.getCount() + 1 : c.getCount()];
        String[] type = new String[(isFavouriteExist) ? c.getCount() + 1 : c.getCount()];
        String[] name = new String[(isFavouriteExist) ? c.getCount() + 1 : c.getCount()];
        if (isFavouriteExist) {
            // Slot 0 holds a fixed favourites entry that opens CCTVHotSpotActivity.
            id[0] = "999";
            className[0] = "tw.gov.melvaren.pro.activity.cctv.CCTVHotSpotActivity";
            type[0] = "cctv";
            name[0] = "我的最愛";
        }

        c.moveToFirst();
        for (int i = 0; i < c.getCount(); i++) {
            // Shifts cursor rows past the favourites slot when it exists.
            int j = (isFavouriteExist) ? i + 1 : i;
            // Columns are read by position, so the query must return id, class name, type and name
            // in this order.
            id[j] = c.getString(0);
            className[j] = c.getString(1);
            type[j] = c.getString(2);
            name[j] = c.getString(3);
            c.moveToNext();
        }
        // Cursor and data source are closed here, after their values have been read into the
        // arrays.
        c.close();
        sqlDS.close();

        // The current title text is handed to the adapter along with the four parallel arrays.
        MenuButtonCustomAdapter mba = new MenuButtonCustomAdapter(this, id, className, type, name, getMenuTitle().getText().toString());
        setMenuButton(mba, (int) getResources().getDimension(R.dimen.pop_x)
                , (int) getResources().getDimension(R.dimen.pop_y_cctv));
    }

    private void initRefreshButton() {
        //刷新鈕
        super.getRefreshButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new LoadingUnderPrivilegedAsyncTask().execute();
            }
        });
    }

    public void init() {
        // Records this screen as the current one under "which_now_activity", and sets the start
        // activity as the back target with a bundle carrying this activity's name.
        SharedPreferencesModal.saveSharedPreferences(UnderPrivilegedActivity.this, "which_now_activity", getResources().getString(R.string.UnderPrivilegedActivity));
        sourceFullClassName = getResources().getString(R.string.StartActivity);
        Hashtable<String, String> ht = new Hashtable<String, String>();
        ht.put("activityName", getResources().getString(R.string.UnderPrivilegedActivityName));
        super.setBackActivity(sourceFullClassName, BundleModal.CreateBundle(ht));
    }

    private void initDistrictAndVillageSpinner() {
        Log.i(TAG, "initDistrictAndVillageSpinner()");
        super.getLeftSpinner().setAdapter(new DefaultSpinnerAdapter(this, ivDistAL));
        // Preselects the district saved by the last query; the loop does not stop at a match, so
        // the last matching position wins.
        String theDID = SharedPreferencesModal.getSharedPreferences(this, "did");
        for (int i = 0; i < super.getLeftSpinner().getCount(); i++) {
            if (((UnderPrivilegedActivity.District) super.getLeftSpinner().getItemAtPosition(i)).did.equals(theDID)) {
                super.getLeftSpinner().setSelection(i);
            }
        }

        super.getLeftSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // The saved vid is applied only on the first selection event; later district changes
            // leave the village spinner at its default position.
            boolean ivGetSPVIDDone = false;

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                UnderPrivilegedActivity.District district = ivDistAL.get(i);
                ArrayList<UnderPrivilegedActivity.Village> villageArrayList = ivDistVillHT.get(district.did);
                // Each district change replaces the right spinner's adapter with that district's
                // village list.
                getRightSpinner().setAdapter(new DefaultSpinnerAdapter(UnderPrivilegedActivity.this, villageArrayList));
                if (!ivGetSPVIDDone) {
                    String theVID = SharedPreferencesModal.getSharedPreferences(UnderPrivilegedActivity.this, "vid");
                    for (int j = 0; j < getRightSpinner().getCount(); j++) {
                        if (theVID.equals(((UnderPrivilegedActivity.Village) getRightSpinner().getItemAtPosition(j)).vid)) {
                            getRightSpinner().setSelection(j);
                        }
                    }
                }
                ivGetSPVIDDone = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        //查詢鈕
        super.getQueryButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new LoadingUnderPrivilegedAsyncTask().execute();
            }
        });
    }

    private void showSelectedData() {
        // Empty results show the no-data message; otherwise the list shows and the same TextView
        // becomes a note that addresses come from coordinate conversion and are approximate.
        if (ivUPList.size() == 0) {
            ivELV.setVisibility(View.GONE);
            ivNoDataTV.setVisibility(View.VISIBLE);
            ivNoDataTV.setText("查無資料!");
        } else {
            ivELV.setVisibility(View.VISIBLE);
            ivNoDataTV.setVisibility(View.VISIBLE);
            ivNoDataTV.setText("地址經座標轉換有誤差，資料僅供參考!");

            UnderPrivilegedAdapter upa = new UnderPrivilegedAdapter(this, ivUPList);
            ivELV.setAdapter(upa);
        }
    }

    protected class LoadingUnderPrivilegedAsyncTask extends AsyncTask<String, Integer, Integer> {
        ProgressDialog sd = null;
        /**
         * Results are gathered in this task-local list off the UI thread and only moved into
         * ivUPList in onPostExecute.
         */
        private ArrayList<UnderPrivileged> ivResultList = new ArrayList<UnderPrivileged>();

        @Override
        protected void onPreExecute() {
            // The dialog is shown on the parent activity returned by getParent() and is
            // cancelable.
            sd = ProgressDialog.show(getParent(), "", getResources().getString(R.string.dialog_loading), true, true);
        }

        @Override
        protected Integer doInBackground(String... strings) {

            try {
                String theURLStr = getResources().getString(R.string.GetUnderPrivilegedJson);
                // Null when nothing is selected, e.g. refresh pressed before villages load or a
                // district with no villages; the early return leaves the result list empty, so the
                // no-data message shows.
                UnderPrivilegedActivity.Village theSelVillage = (UnderPrivilegedActivity.Village) getRightSpinner().getSelectedItem();
                if (theSelVillage == null) {
                    return null;
                }
                st_district_name = theSelVillage.district.dname;
                st_villege_name = theSelVillage.vname;
                st_is_shelter = theSelVillage.isShelter;

                // Saved before the download, so the next spinner setup reselects this village even
                // if the request then fails.
                SharedPreferencesModal.saveSharedPreferences(UnderPrivilegedActivity.this, "did", theSelVillage.district.did);
                SharedPreferencesModal.saveSharedPreferences(UnderPrivilegedActivity.this, "vid", theSelVillage.vid);

                // The URL template carries a "{vid}" placeholder for the village id.
                theURLStr = theURLStr.replace("{vid}", theSelVillage.vid);
                Log.i(TAG, "theURL=" + theURLStr);

                ivResultList.clear();
                JSONArray jsonArray = JSONModal.getJSONArray(theURLStr);
                Log.i(TAG, jsonArray.toString());

                // A missing key throws JSONException and ends the loop; records parsed before it
                // stay in ivResultList and are still shown.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject theJSONObject = jsonArray.getJSONObject(i);

                    UnderPrivileged up = new UnderPrivileged();
                    up.name = theJSONObject.getString("name");
                    up.address = theJSONObject.getString("address");
                    up.gender = theJSONObject.getString("gender");
                    up.tel = theJSONObject.getString("tel");
                    up.category = theJSONObject.getString("category");
                    up.residence = theJSONObject.getString("residence");
                    up.convenience = theJSONObject.getString("convenience");
                    up.sanctuary = theJSONObject.getString("sanctuary");
                    up.emgContact = theJSONObject.getString("emgContact");
                    up.emgTel = theJSONObject.getString("emgTel");
                    up.lon = theJSONObject.getDouble("lon");
                    up.lat = theJSONObject.getDouble("lat");

                    ivResultList.add(up);
                }

            } catch (Resources.NotFoundException e) {
                Log.e(TAG, e.toString());
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            sd.dismiss();
            // Clearing before addAll makes each query replace, not append to, the shown list.
            ivUPList.clear();
            ivUPList.addAll(ivResultList);
            showSelectedData();
        }
    }

    protected class LoadingDistrictVillageAsyncTask extends AsyncTask<String, Integer, Integer> {
        ProgressDialog sd = null;

        @Override
        protected void onPreExecute() {
            sd = ProgressDialog.show(getParent(), "", getResources().getString(R.string.dialog_loading), true, true);
        }

        @Override
        protected Integer doInBackground(String... strings) {

            try {
                String theURLStr = getResources().getString(R.string.GetVillageJson);
                JSONArray theJSONArray = JSONModal.getJSONArray(theURLStr);
                Log.i(TAG, theJSONArray.toString());

                // Both collections are cleared before parsing; if parsing fails midway, the
                // districts parsed so far remain for the spinners.
                ivDistVillHT.clear();
                ivDistAL.clear();
                for (int i = 0; i < theJSONArray.length(); i++) {
                    JSONObject theJSONObject = theJSONArray.getJSONObject(i);

                    UnderPrivilegedActivity.District district = new UnderPrivilegedActivity.District();
                    district.did = theJSONObject.getString("did");
                    district.dname = theJSONObject.getString("dname");
                    // Key names here and "isSheleter" below must match the server's JSON spelling
                    // exactly as written.
                    JSONArray JSONVillages = theJSONObject.getJSONArray("villiages");

                    ArrayList<UnderPrivilegedActivity.Village> villageArrayList = new ArrayList<UnderPrivilegedActivity.Village>();
                    // The list is stored before it is filled; the villages added below land in the
                    // same list object.
                    ivDistVillHT.put(district.did, villageArrayList);
                    ivDistAL.add(district);

                    for (int j = 0; j < JSONVillages.length(); j++) {
                        JSONObject theVillageJSONObject = JSONVillages.getJSONObject(j);

                        UnderPrivilegedActivity.Village village = new UnderPrivilegedActivity.Village();
                        village.district = district;
                        village.vid = theVillageJSONObject.getString("vid");
                        village.vname = theVillageJSONObject.getString("vname");
                        village.isShelter = theVillageJSONObject.getBoolean("isSheleter");
                        villageArrayList.add(village);
                    }
                }

            } catch (Resources.NotFoundException e) {
                Log.e(TAG, e.toString());
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            sd.dismiss();
            // Spinners are built on the UI thread only after the tree has loaded, so the left
            // spinner's adapter reflects the loaded data.
            initDistrictAndVillageSpinner();
        }
    }

    /**
     * One village; its district back-reference lets the query recover district id and name from
     * the selected village alone.
     */
    static class Village {
        public UnderPrivilegedActivity.District district;
        public String vid;
        public String vname;
        public boolean isShelter;

        Village() {
        }

        /**
         * Returns the village name, the only text this class supplies for display.
         */
        public String toString() {
            return vname;
        }
    }

    /**
     * One district; did keys ivDistVillHT and is the value saved under "did".
     */
    static class District {
        public String did;
        public String dname;

        District() {
        }

        public String toString() {
            return dname;
        }
    }
}
