/*
 * On each start it checks for a saved account. Without one it clears the saved user fields and
 * opens LoginActivity; otherwise a background task downloads the account's project list and an
 * extra JSON object into shared preferences. It then builds the screen from that cache. Users of
 * type "3" get a single button that opens SurveyMapActivity. Others see the projects in an
 * expandable list, or an empty-state view when the cache is empty. createView reads only what
 * getData last stored, never the task's result.
 */
package tw.gov.melvaren.pro.activity.survey;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.activity.LoginActivity;
import tw.gov.melvaren.pro.adapter.survey.SurveyProjExpandListAdapter;
import tw.gov.melvaren.pro.data.JSONModal;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.template.SurveyProjectTemplate;
import tw.gov.melvaren.pro.util.DataUtil;

public class SurveyProjectActivity extends SurveyProjectTemplate {

    private static final String TAG = SurveyProjectActivity.class.getSimpleName();

    /**
     * Holds the empty-state view currently in the wrapper, so it can be removed before the list or
     * a new empty view is shown; null when none is shown.
     */
    private View emptyView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "========> onCreate");

        Log.i(TAG, "========> permissionType = " + SharedPreferencesModal.getSharedPreferences(this, "type"));

        setAbstractContentView(R.layout.expandable_listview_board);

        customization();
        this.setTitle("水情巡查專案");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, "========> onStart");

        // Loading in onStart fetches the data again each time the screen becomes visible, for
        // example when brought back with CLEAR_TOP.
        loadNewData();
    }

    // 讀取Server資料
    public void loadNewData() {

        Log.i(TAG, "========> loadNewData");
        // An empty account string is treated like a missing one and leads to the login screen.
        if (SharedPreferencesModal.getSharedPreferences(this, "account") != null && SharedPreferencesModal.getSharedPreferences(this, "account").length() > 0) {

            String account = SharedPreferencesModal.getSharedPreferences(this, "account").toString();
            new LoadingDataAsyncTask().execute(account);
        } else {
            Log.i(TAG, "account 無法辨識");
            // The user fields are overwritten with empty strings, not removed.
            SharedPreferencesModal.saveSharedPreferences(this, "account", "");
            SharedPreferencesModal.saveSharedPreferences(this, "name", "");
            SharedPreferencesModal.saveSharedPreferences(this, "type", "");
            SharedPreferencesModal.saveSharedPreferences(this, "department", "");

            Intent intent = new Intent();
            intent.setClass(SurveyProjectActivity.this, LoginActivity.class);

            SurveyProjectActivity.this.startActivity(intent);
            // Finishing means going back from the login screen does not return here.
            finish();
        }

        // Used heap is total minus free bytes, divided by 1000: 5,000,000 bytes is logged as 5000
        // KB.
        Runtime info = Runtime.getRuntime();
        Log.i(TAG, "memory init 開始: " + (info.totalMemory() - info.freeMemory()) / 1000 + " KB.");
    }

    class LoadingDataAsyncTask extends AsyncTask<String, Integer, Boolean> {
        ProgressDialog progressDialog = null;

        @Override
        protected void onPreExecute() {

            // The dialog is indeterminate and cancelable, so back can dismiss it while the task
            // keeps running.
            progressDialog = ProgressDialog.show(SurveyProjectActivity.this, "",
                    getResources().getString(R.string.dialog_loading), true, true);
        }

        @Override
        protected Boolean doInBackground(String... strings) {

            String account = strings[0];
            return getData(account);
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // Both outcomes rebuild the view from the cache. Every failure path in getData has set
            // survey_proj_data to "" first, so a failure shows the empty view; the offline path
            // leaves the previous cache and shows it again.
            if (result) {
                createView();
            } else {
                createView();
            }

            final Context ctx = getApplicationContext();
            // The flag is reset to "0" after every load, whatever the result.
            SharedPreferencesModal.saveSharedPreferences(ctx,"survey_proj_type_flood","0");


            // dismiss can throw IllegalArgumentException when the dialog's window is no longer
            // attached, for example if the activity went away during the load; the error is only
            // logged.
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "dismiss error:" + e.toString());
            }
        }
    }

    /**
     * Fetch project data and cache it in shared preferences
     */
    private Boolean getData(String account) {

        // With no connection nothing is fetched, the cache is left as it was, and true is
        // returned.
        if (checkInternetConnection()) {
            String url = getResources().getString(R.string.projJson);
            url = DataUtil.ConvertString(url, "{account}", account);

            Log.i(TAG, "從server:" + url);

            try {
                JSONArray jsonArray = JSONModal.getJSONArray(url);

                // A null array or any exception clears the cache and returns false. An empty array
                // also clears it but goes on to the extra fetch.
                if (jsonArray == null) {
                    SharedPreferencesModal.saveSharedPreferences(this, "survey_proj_data", "");
                    return false;
                }

                if (jsonArray.length() > 0) {
                    Log.i(TAG, "survey_proj_data = :" + jsonArray.toString());
                    SharedPreferencesModal.saveSharedPreferences(this, "survey_proj_data", jsonArray.toString());
                } else {
                    SharedPreferencesModal.saveSharedPreferences(this, "survey_proj_data", "");
                }
            } catch (Exception e) {
                Log.i(TAG, e.toString());
                SharedPreferencesModal.saveSharedPreferences(this, "survey_proj_data", "");
                return false;
            }

            // Extra Data for service string.
            String extraUrl = getResources().getString(R.string.extraTainanWaterInspectJson);

            Log.i(TAG, "從server:" + extraUrl);

            try {
                // The extra fetch runs only after the project list succeeded. Its failure returns
                // false but keeps the project list already stored.
                JSONObject jsonObject = JSONModal.getJsonObject(extraUrl);

                if (jsonObject == null) {
                    SharedPreferencesModal.saveSharedPreferences(this, "survey_extra_proj_data", "");
                    return false;
                }
                if (jsonObject.length() > 0) {
                    Log.e(TAG, "survey_extra_proj_data = :" + jsonObject.toString());
                    SharedPreferencesModal.saveSharedPreferences(this, "survey_extra_proj_data", jsonObject.toString());
                } else {
                    SharedPreferencesModal.saveSharedPreferences(this, "survey_extra_proj_data", "");
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                SharedPreferencesModal.saveSharedPreferences(this, "survey_extra_proj_data", "");
                return false;
            }

        } else {

            Log.i(TAG, "從sqllite");
        }

        return true;
    }

    /**
     * 網路是否連線
     */
    public boolean checkInternetConnection() {
        // True only when there is an active network and it reports itself connected.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // test for connection
        if (cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isConnected()) {
            return true;

        } else {
            return false;
        }
    }

    /**
     * 資料呈現
     */
    private void createView() {

        String data = SharedPreferencesModal.getSharedPreferences(this, "survey_proj_data");

        Log.i(TAG, "資料=" + data.toString());

        // The type is compared as a string, and this branch ignores the cached project data
        // entirely.
        if (SharedPreferencesModal.getSharedPreferences(this, "type").equals("3")) { // type 3: 顯示進入地圖按鈕

            final LayoutInflater flater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View viewBUtton = flater.inflate(R.layout.button_view_layout, null);

            Button enterBtn = (Button) viewBUtton.findViewById(R.id.enterBtn);
            enterBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent();
                    intent.setClass(SurveyProjectActivity.this, SurveyMapActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The map gets project type "-1" and empty strings for each project and area
                    // field, rather than leaving the keys out.
                    intent.putExtra("projectType", "-1");
                    intent.putExtra("projectID", "");
                    intent.putExtra("projectName", "");
                    intent.putExtra("inspectAreaID", "");
                    intent.putExtra("inspectAreaName", "");

                    SurveyProjectActivity.this.startActivity(intent);
                }
            });

            // removeAllViews clears the wrapper, list included, so the button is its only child.
            wrapperContentListView.removeAllViews();
            wrapperContentListView.addView(viewBUtton);

        } else {

            if (data.length() > 0) {

                if (emptyView != null) {
                    wrapperContentListView.removeView(emptyView);
                    emptyView = null;
                }
                try {
                    // A new adapter is built from the parsed cache on each load. A parse error is
                    // logged and the previous adapter stays.
                    SurveyProjExpandListAdapter expListAdapter = new SurveyProjExpandListAdapter(this, new JSONArray(data));
                    contentListView.setAdapter(expListAdapter);
                } catch (JSONException e) {
                    Log.e(TAG, "createView error:" + e.toString());
                }
            } else {
                final LayoutInflater flater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View viewEmpty = flater.inflate(R.layout.empty_view_layout, null);
                // Unlike the button case, only the previous empty view is removed first, so the
                // list itself stays in the wrapper.
                if (emptyView != null) {
                    wrapperContentListView.removeView(emptyView);
                }
                // The new empty view replaces the tracked one, so a later load with data can
                // remove it.
                emptyView = viewEmpty;
                wrapperContentListView.addView(viewEmpty);
            }
        }
    }
}
