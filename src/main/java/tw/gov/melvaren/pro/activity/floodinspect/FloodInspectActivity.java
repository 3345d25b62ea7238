/*
 * Loads the inspection projects for the signed-in account and shows them in an expandable list, or
 * shows a single entry button for one user type. onStart checks the stored account. If there is
 * none, it clears the stored profile and opens login; otherwise a background task fetches two JSON
 * documents into shared preferences. When the task ends, createView reads the saved project list
 * back from preferences, so preferences carry the data from the network thread to the UI.
 * onDestroy cancels a running task and closes its dialog.
 */
package tw.gov.melvaren.pro.activity.floodinspect;

import android.app.Activity;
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
import tw.gov.melvaren.pro.activity.survey.SurveyMapActivity;
import tw.gov.melvaren.pro.adapter.survey.SurveyProjExpandListAdapter;
import tw.gov.melvaren.pro.data.JSONModal;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.template.FIProjectTemplate;
import tw.gov.melvaren.pro.util.DataUtil;

public class FloodInspectActivity extends FIProjectTemplate {
    private final static String TAG = "FloodInspectActivity";
    /**
     * The empty-state view currently added to the wrapper, remembered so the next createView can
     * remove it before showing data.
     */
    private View emptyView = null;
    /**
     * The last started load, kept so onDestroy can cancel it; every onStart replaces it.
     */
    private LoadingDataAsyncTask loadingTask = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "========> onCreate");
        Log.i(TAG, "========> permissionType = " + SharedPreferencesModal.getSharedPreferences(this, "type"));

        setAbstractContentView(R.layout.expandable_listview_board);
        customization();
        setTitle("巡查專案");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, "========> onStart");
        // Loading in onStart refreshes the list each time the screen comes back to the foreground,
        // for example after returning from SurveyMapActivity.
        loadNewData();
    }

    @Override
    protected void onDestroy() {
        if (loadingTask != null) {
            // cancel(false) lets doInBackground finish but makes AsyncTask skip onPostExecute, so
            // createView never runs on a destroyed activity. The dialog is dismissed here because
            // onPostExecute will not do it.
            loadingTask.cancel(false);
            if (loadingTask.progressDialog != null && loadingTask.progressDialog.isShowing()) {
                loadingTask.progressDialog.dismiss();
            }
        }
        super.onDestroy();
    }

    public void loadNewData() {
        Log.i(TAG, "========> loadNewData");
        // A null or an empty account both count as signed out. The four profile keys are reset to
        // empty before login opens and this activity finishes.
        if ((SharedPreferencesModal.getSharedPreferences(this, "account") == null)
                ||
                (SharedPreferencesModal.getSharedPreferences(this, "account").length() <= 0)) {
            Log.i(TAG, "account 無法辨識");
            SharedPreferencesModal.saveSharedPreferences(this, "account", "");
            SharedPreferencesModal.saveSharedPreferences(this, "name", "");
            SharedPreferencesModal.saveSharedPreferences(this, "type", "");
            SharedPreferencesModal.saveSharedPreferences(this, "department", "");
            Intent login = new Intent();
            login.setClass(this, LoginActivity.class);
            startActivity(login);
            finish();
        } else {
            String account = SharedPreferencesModal.getSharedPreferences(this, "account");
            loadingTask = new LoadingDataAsyncTask();
            loadingTask.execute(account);
        }

        // Used heap is total minus free memory, divided by 1000; for example, 5,000,000 bytes is
        // logged as 5000 KB.
        Runtime info = Runtime.getRuntime();
        Log.i(TAG, "memory init 開始: " + ((info.totalMemory() - info.freeMemory()) / 1000) + " KB.");
    }

    /**
     * Runs on the background thread. Returns false when either request gives null or throws, after
     * clearing that request's key. If the project list fails, the second request is skipped.
     * Returns true on success and also when offline; in that case no key is touched, so the last
     * stored list is shown.
     */
    private Boolean getData(String account) {
        boolean isConnect = checkInternetConnection();
        if (isConnect) {
            // 可以與server連接
            String surveyUrl = getResources().getString(R.string.floodEventJson);
            // {account} to account name
            surveyUrl = DataUtil.ConvertString(surveyUrl, "{account}", account);
            Log.i(TAG, "從server:" + surveyUrl);
            try {
                JSONArray jsonArray = JSONModal.getJSONArray(surveyUrl);
                if (jsonArray == null) {
                    // 拿不到
                    SharedPreferencesModal.saveSharedPreferences(this, "survey_proj_data", "");
                    return false;
                } else {
                    // An empty array is stored as an empty string, which createView treats as no
                    // data and answers with the empty view.
                    if (jsonArray.length() > 0) {
                        Log.i(TAG, "survey_proj_data = :" + jsonArray.toString());
                        SharedPreferencesModal.saveSharedPreferences(this, "survey_proj_data", jsonArray.toString());
                    } else {
                        SharedPreferencesModal.saveSharedPreferences(this, "survey_proj_data", "");
                    }
                }
            } catch (Exception e) {
                Log.i(TAG, e.toString());
                SharedPreferencesModal.saveSharedPreferences(this, "survey_proj_data", "");
                return false;
            }
            surveyUrl = getResources().getString(R.string.extraTainanWaterInspectJson);
            Log.i(TAG, "從server:" + surveyUrl);
            try {
                JSONObject jsonObject = JSONModal.getJsonObject(surveyUrl);
                if (jsonObject == null) {
                    // 拿不到
                    SharedPreferencesModal.saveSharedPreferences(this, "survey_extra_proj_data", "");
                    return false;
                } else {
                    // The same rule applies to the extra object, where length counts its keys, so
                    // an object with no keys is stored as empty.
                    if (jsonObject.length() > 0) {
                        Log.e(TAG, "survey_extra_proj_data = :" + jsonObject.toString());
                        SharedPreferencesModal.saveSharedPreferences(this, "survey_extra_proj_data", jsonObject.toString());
                    } else {
                        SharedPreferencesModal.saveSharedPreferences(this, "survey_extra_proj_data", "");
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                SharedPreferencesModal.saveSharedPreferences(this, "survey_extra_proj_data", "");
                return false;
            }
        } else {
            // 無法與server連接
            Log.i(TAG, "從sqllite");
        }
        return true;
    }

    public boolean checkInternetConnection() {
        // get Connectivity Manager object to check connection
        ConnectivityManager conManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);// 網路管理員
        // Check for network connections
        NetworkInfo info = conManager.getActiveNetworkInfo();
        // With no active network the result is false; otherwise it is the network's connected
        // state.
        if (info == null) {
            return false;
        } else if (info != null && info.isConnected()) {
            return info.isConnected();
        } else {
            return false;
        }
    }

    private void createView() {
        //取得調查資料
        String jsonString = SharedPreferencesModal.getSharedPreferences(this, "survey_proj_data");
        Log.i(TAG, "資料=" + jsonString);
        // For type "3", the list is replaced by one button whatever was loaded. The button opens
        // SurveyMapActivity with projectType "-1" and empty project and area extras.
        if (SharedPreferencesModal.getSharedPreferences(this, "type").equals("3")) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View newView = inflater.inflate(R.layout.button_view_layout, null);
            Button enterBtn = (Button) newView.findViewById(R.id.enterBtn);
            enterBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent();
                    intent.setClass(FloodInspectActivity.this, SurveyMapActivity.class);
                    // Clear the previous activity stack and start a new activity
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("projectType", "-1");
                    intent.putExtra("projectID", "");
                    intent.putExtra("projectName", "");
                    intent.putExtra("inspectAreaID", "");
                    intent.putExtra("inspectAreaName", "");
                    startActivity(intent);

                }
            });

            // removeAllViews also drops the list view, so the button becomes the wrapper's only
            // child.
            wrapperContentListView.removeAllViews();
            wrapperContentListView.addView(newView);
        } else {
            if (emptyView != null) {
                wrapperContentListView.removeView(emptyView);
                emptyView = null;
            }
            if (jsonString.length() > 0) {
                try {
                    // A non-empty string is parsed into a new adapter. Invalid JSON is only
                    // logged, and the list keeps its previous adapter.
                    JSONArray jsonArray = new JSONArray(jsonString);
                    SurveyProjExpandListAdapter adapter = new SurveyProjExpandListAdapter(this, jsonArray);
                    contentListView.setAdapter(adapter);
                } catch (JSONException e) {
                    Log.e(TAG, "createView error:" + e.toString());
                }
            } else {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                // With no stored projects, a placeholder layout is shown below the list.
                View newView = inflater.inflate(R.layout.empty_view_layout, null);
                // Only the previously added empty view is removed first, keeping the list view in
                // place.
                emptyView = newView;
                wrapperContentListView.addView(newView);
            }
        }
    }

    /**
     * The dialog is tied to this activity and can be cancelled by the user. The account passed to
     * execute becomes param[0] for getData.
     */
    class LoadingDataAsyncTask extends AsyncTask<String, Integer, Boolean> {

        ProgressDialog progressDialog = null;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(
                    FloodInspectActivity.this,
                    "",
                    FloodInspectActivity.this.getResources().getString(R.string.dialog_loading),
                    true, true);
        }

        @Override
        protected Boolean doInBackground(String... param) {
            return getData(param[0]);
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            // createView runs either way, because it shows whatever getData left in preferences,
            // including the empty string stored after a failure.
            if (isSuccess) {
                // 將資料顯示
                createView();
            } else {
                // 無網路無資料顯示
                createView();
            }
            // "survey_proj_type_flood" is set to "100" after every finished load, whether or not
            // it succeeded.
            SharedPreferencesModal.saveSharedPreferences(
                    FloodInspectActivity.this.getApplicationContext(),
                    "survey_proj_type_flood",
                    "100");
            // The dialog is dismissed only here, or in onDestroy when the task was cancelled.
            progressDialog.dismiss();
        }
    }
}
