/*
 * Lists the current account's inspection records from the local PPInspectRecord table, split into
 * a not-uploaded tab and an uploaded tab, with select-all, delete and upload actions. Each reload
 * clears the shared static list ST_totalData. A background task then refills it with one map per
 * row, holding every column as a string plus a "check" flag. The string fields isUpload and
 * isCheckAll carry the current tab and select-all state into every reFresh call. Delete and upload
 * start one task per checked row, and each task gets a callback that clears select-all and
 * reloads. The tab labels show counts that are re-queried on every refresh, and the active tab's
 * count decides whether the action buttons are visible.
 */
package tw.gov.melvaren.pro.activity.ppinspect;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.LinkedList;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.activity.LoginActivity;
import tw.gov.melvaren.pro.activity.ppinspect.asynctask.PPInspectRecordDeleteTask;
import tw.gov.melvaren.pro.activity.ppinspect.asynctask.PPInspectRecordUploadTask;
import tw.gov.melvaren.pro.adapter.EmptyCustomAdapter;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.data.sqldata.PPInspectRecord;

public class PPInspectRecordActivity extends Activity {

    private static final String TAG = PPInspectRecordActivity.class.getSimpleName();
    /**
     * Button kinds passed to registerBtnListener, where each listener switches on its captured
     * value to pick the action.
     */
    private static final int NoUpload = 0;
    private static final int YesUpload = 1;
    private static final int DeleteType = 2;
    private static final int UploadType = 3;
    private static final int SelectAllType = 4;

    /**
     * Public and static, so it outlives any one activity instance and can be reached from other
     * classes. Rows come in id-descending order, and every map has a "check" value of "true" or
     * "false".
     */
    public static LinkedList<HashMap<String, Object>> ST_totalData = new LinkedList<HashMap<String, Object>>();
    /**
     * Rows read by the last background load; copied into ST_totalData on the UI thread.
     */
    private LinkedList<HashMap<String, Object>> ivLoadedData = new LinkedList<HashMap<String, Object>>();
    private LoadingDataAsyncTask ivLoadingTask = null;

    private Context ivContext;
    private Button ivDeleteBtn;
    private Button ivSelectAllBtn;
    private Button ivUploadBtn;
    private Button ivYesUploadBtn;
    private TextView ivYesUploadBtnTV;
    private Button ivNoUploadBtn;
    private TextView ivNoUploadBtnTV;
    private TextView ivTitleTV;
    private ListView ivMainListView;
    /**
     * "false" selects the not-uploaded tab and "true" the uploaded one; the value is used directly
     * as the query value for the isUpload column.
     */
    private String isUpload = "false";
    /**
     * Used as the initial "check" value for every row on the next load, which is how select-all
     * takes effect.
     */
    private String isCheckAll = "false";
    /**
     * Filled in onStart from shared preferences; every query filters rows by this account.
     */
    private String ivUserAccount = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ivContext = this;
        // setUI must come after setContentView, because findViewById can only find views once the
        // layout is set.
        this.setContentView(R.layout.survey_record_template);
        this.setUI();
        this.setAbstractContentView(R.layout.survey_listview_board);
        this.init();
    }

    private void setUI() {
        ivTitleTV = (TextView) findViewById(R.id.title);
        ivYesUploadBtn = (Button) findViewById(R.id.yesUploadBtn);
        ivYesUploadBtnTV = (TextView) findViewById(R.id.yesUploadBtnText);
        ivNoUploadBtn = (Button) findViewById(R.id.noUploadBtn);
        ivNoUploadBtnTV = (TextView) findViewById(R.id.noUploadBtnText);
        ivDeleteBtn = (Button) findViewById(R.id.deleteBtn);
        ivUploadBtn = (Button) findViewById(R.id.uploadBtn);
        ivSelectAllBtn = (Button) findViewById(R.id.selectAllBtn);
    }

    /**
     * The inflated layout is added under ContentLayout before the lookup, so MainListView must be
     * an id inside the inflated resource.
     */
    public void setAbstractContentView(int resInt) {
        ((LinearLayout) findViewById(R.id.ContentLayout)).addView(((LayoutInflater) getSystemService(
                LAYOUT_INFLATER_SERVICE)).inflate(resInt, null));
        ivMainListView = (ListView) findViewById(R.id.MainListView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Read on every onStart, so returning to this screen reloads with the account currently
        // saved.
        ivUserAccount = SharedPreferencesModal.getSharedPreferences(this, "account");
        Log.i(TAG, "userAccount=" + ivUserAccount);
        this.reFresh(isUpload, isCheckAll);
    }

    /**
     * The list is cleared at once, so getCheckCount returns 0 until the background load finishes.
     * refreshCaseCount runs right away on the calling thread and does not wait for the load.
     */
    public void reFresh(String isUpload, String isCheckAll) {
        ST_totalData.clear();
        ivLoadingTask = new LoadingDataAsyncTask();
        ivLoadingTask.execute(isUpload, isCheckAll);// 顯示資料

        this.refreshCaseCount();
    }

    @Override
    protected void onDestroy() {
        if (ivLoadingTask != null) {
            ivLoadingTask.cancel(false);
            if (ivLoadingTask.progressDialog != null && ivLoadingTask.progressDialog.isShowing()) {
                ivLoadingTask.progressDialog.dismiss();
            }
        }
        super.onDestroy();
    }

    private void init() {
        // Records this screen as the current one under the which_now_activity preference.
        SharedPreferencesModal.saveSharedPreferences(this, "which_now_activity",
                getResources().getString(R.string.PPInspectRecordActivity));
        ivTitleTV.setText("維護操作紀錄");
        this.registerBtnListener(ivNoUploadBtn, NoUpload);// 未上傳Tab
        this.registerBtnListener(ivYesUploadBtn, YesUpload);// 已上傳Tab
        this.registerBtnListener(ivDeleteBtn, DeleteType);// 刪除按鈕
        this.registerBtnListener(ivUploadBtn, UploadType);// 上傳按鈕
        this.registerBtnListener(ivSelectAllBtn, SelectAllType);// 全選按鈕
    }

    private void registerBtnListener(Button ivBtn, int type) {
        ivBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (type) {
                    case NoUpload:
                        ivNoUploadBtn.setBackgroundResource(R.drawable.list_btn_left_s);
                        ivYesUploadBtn.setBackgroundResource(R.drawable.list_btn_right);
                        ivUploadBtn.setVisibility(View.VISIBLE);
                        ivUploadBtn.setText("上傳");
                        // Switching tabs changes the query value and clears select-all, so the new
                        // tab's rows load unchecked.
                        isUpload = "false";
                        setCheckAllBtn(false);
                        reFresh(isUpload, isCheckAll);
                        break;
                    case YesUpload:
                        ivNoUploadBtn.setBackgroundResource(R.drawable.list_btn_left);
                        ivYesUploadBtn.setBackgroundResource(R.drawable.list_btn_right_s);
                        ivUploadBtn.setVisibility(View.VISIBLE);
                        ivUploadBtn.setText("重新上傳");
                        isUpload = "true";
                        setCheckAllBtn(false);
                        reFresh(isUpload, isCheckAll);
                        break;
                    case DeleteType:
                        delete();
                        break;
                    case UploadType:
                        upload();
                        break;
                    case SelectAllType:
                        // A null, empty or "no" tag counts as not selected, so the first press
                        // selects all and a later press deselects. The reload then rebuilds every
                        // map with the new check value, so any per-row checks made before are
                        // replaced.
                        if (ivSelectAllBtn.getTag() != null && !ivSelectAllBtn.getTag().equals("") &&
                                !ivSelectAllBtn.getTag().equals("no"))
                            setCheckAllBtn(false);
                        else
                            setCheckAllBtn(true);
                        reFresh(isUpload, isCheckAll);
                        break;
                }
            }
        });
    }

    private void setCheckAllBtn(boolean isCheck) {
        if (isCheck) {
            ivSelectAllBtn.setTag("yes");
            ivSelectAllBtn.setBackgroundResource(R.drawable.list_btn_right_s);
            isCheckAll = "true";
        }
        else {
            ivSelectAllBtn.setTag("no");
            ivSelectAllBtn.setBackgroundResource(R.drawable.list_btn_right);
            isCheckAll = "false";
        }
    }

    /**
     * Shows a confirmation with the checked count. On confirm, a PPInspectRecordDeleteTask is
     * started for each checked map, passing the current tab value and a callback that clears
     * select-all and reloads.
     */
    private void delete() {
        if (getCheckCount() > 0) {
            new AlertDialog.Builder(this).setTitle("刪除巡查")
                    .setIcon(R.drawable.error_icon)
                    .setMessage("是否要刪除,共(" + getCheckCount() + ")筆")
                    .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            for (int i = 0; i < ST_totalData.size(); i++) {
                                HashMap<String, Object> mapObj = ST_totalData.get(i);
                                // Every map built by getData has a "check" entry, so this
                                // comparison reads a value set during loading.
                                if (mapObj.get("check").equals("true")) {
                                    PPInspectRecordInterface callbackImpl = new PPInspectRecordInterface() {
                                        @Override
                                        public void callRefresh() {
                                            setCheckAllBtn(false);
                                            reFresh(isUpload, isCheckAll);
                                        }
                                    };
                                    new PPInspectRecordDeleteTask(PPInspectRecordActivity.this, callbackImpl, isUpload).execute(mapObj);
                                }
                            }
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
        }
        else {
            new AlertDialog.Builder(this).setTitle("提醒").setIcon(R.drawable.attention_icon)
                    .setMessage("請選擇巡查項目...")
                    .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
        }
    }

    /**
     * Needs at least one checked row and an active connection. Each checked map gets its own
     * PPInspectRecordUploadTask; unlike delete, the tab value is not passed along.
     */
    private void upload() {
        if (getCheckCount() > 0) {
            if (checkInternetConnection()) {
                for (int i = 0; i < ST_totalData.size(); i++) {
                    HashMap<String, Object> mapObj = ST_totalData.get(i);
                    if (mapObj.get("check").equals("true")) {
                        PPInspectRecordInterface callbackImpl = new PPInspectRecordInterface() {
                            @Override
                            public void callRefresh() {
                                // The same reset that setCheckAllBtn(false) does, written inline
                                // before reloading.
                                ivSelectAllBtn.setTag("no");
                                ivSelectAllBtn.setBackgroundResource(R.drawable.list_btn_right);
                                isCheckAll = "false";
                                reFresh(isUpload, isCheckAll);
                            }
                        };
                        new PPInspectRecordUploadTask(this, callbackImpl).execute(mapObj);
                    }
                }
            }
            else {
                new AlertDialog.Builder(this).setTitle("提醒").setIcon(R.drawable.attention_icon)
                        .setMessage("偵測到網路未連線")
                        .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
            }
        }
        else {
            new AlertDialog.Builder(this).setTitle("提醒").setIcon(R.drawable.attention_icon)
                    .setMessage("請選擇巡查結果...")
                    .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
        }
    }

    /**
     * Counts maps whose check is "true". For example, three rows with true, false, true give 2.
     */
    public int getCheckCount() {
        int count = 0;
        for (int i = 0; i < ST_totalData.size(); i++) {
            if (ST_totalData.get(i).get("check").equals("true"))
                count++;
        }
        return count;
    }

    /**
     * Runs on the AsyncTask's background thread. It queries rows where isUpload equals the given
     * isUpload and userAccount equals the saved account, ordered by " id desc".
     */
    private void getData(String isUpload, String isCheckAll) {
        PPInspectRecord ppInspectRecord = new PPInspectRecord(this, false);
        Cursor queryTaskCursor = ppInspectRecord.get2FieldData(" id desc", "isUpload", isUpload, "userAccount", ivUserAccount);
        // On an empty result getCount is 0, so the loop body never runs and the list stays empty.
        queryTaskCursor.moveToFirst();
        LinkedList<HashMap<String, Object>> rows = new LinkedList<HashMap<String, Object>>();
        for (int i = 0; i < queryTaskCursor.getCount(); i++) {
            HashMap<String, Object> dataMap = new HashMap<String, Object>();
            String[] columnNames = queryTaskCursor.getColumnNames();
            for (int j = 0; j < columnNames.length; j++) {
                Log.e(TAG, "columnName=" + columnNames[j] + " : " + queryTaskCursor.getString(j));
                // Every column is read with getString, so all values in the map are strings.
                dataMap.put(columnNames[j], queryTaskCursor.getString(j));
            }
            // Added after the columns, so this flag overwrites any column that is also named
            // "check".
            dataMap.put("check", isCheckAll);
            rows.add(dataMap);
            queryTaskCursor.moveToNext();
        }
        queryTaskCursor.close();
        ppInspectRecord.close();
        ivLoadedData = rows;
    }

    private void showData() {
        // With no rows, a toast is shown and the list gets a single placeholder entry instead of
        // the record adapter.
        if (ST_totalData == null || (ST_totalData != null && ST_totalData.size() == 0)) {
            Toast.makeText(this, getResources().getString(R.string.toast_nodata),
                    Toast.LENGTH_SHORT).show();
            String dataArr[] = {"查無資料"};
            ivMainListView.setAdapter(new EmptyCustomAdapter(this, dataArr));
        }
        else {
            PPInspectRecordAdapter adapter = new PPInspectRecordAdapter(this);
            ivMainListView.setAdapter(adapter);
        }
    }

    /**
     * Queries both tabs for the current account and sets labels such as "5筆". Only the active
     * tab's count is passed to resetViewBtn.
     */
    private void refreshCaseCount() {
        // 統計未上傳筆數
        PPInspectRecord ppInspectRecord = new PPInspectRecord(this, false);
        Cursor queryTaskCount = ppInspectRecord.get2FieldData(" id desc", "isUpload", "false", "userAccount", ivUserAccount);
        if (queryTaskCount != null) {
            int count = queryTaskCount.getCount();
            ivNoUploadBtnTV.setText(count + "筆");
            queryTaskCount.close();
            if (isUpload == "false")
                resetViewBtn(count);
        }
        queryTaskCount.close();

        // 統計已上傳筆數
        queryTaskCount = ppInspectRecord.get2FieldData(" id desc", "isUpload", "true", "userAccount", ivUserAccount);
        if (queryTaskCount != null) {
            int count = queryTaskCount.getCount();
            ivYesUploadBtnTV.setText(count + "筆");
            queryTaskCount.close();
            if (isUpload == "true")
                resetViewBtn(count);
        }
        ppInspectRecord.close();
    }

    /**
     * A count of 0 hides delete, select-all and upload with INVISIBLE, which keeps their layout
     * space. Any other count shows all three, and the upload button follows the same rule on
     * either tab.
     */
    private void resetViewBtn(int i) {
        if (i == 0) {
            ivDeleteBtn.setVisibility(View.INVISIBLE);
            ivSelectAllBtn.setVisibility(View.INVISIBLE);
            if (isUpload == "false") {
                ivUploadBtn.setVisibility(View.INVISIBLE);
            }
            else {
                ivUploadBtn.setVisibility(View.INVISIBLE);
            }

        }
        else {
            ivDeleteBtn.setVisibility(View.VISIBLE);
            ivSelectAllBtn.setVisibility(View.VISIBLE);
            if (isUpload == "false") {
                ivUploadBtn.setVisibility(View.VISIBLE);
            }
            else {
                ivUploadBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sleeps 2 s, reloads once, then sleeps another 2 s, so the calling thread is blocked for
     * about 4 s.
     */
    public void run() {
        for (int i = 0; i < 2; i++) {
            int j = i + 1;
            Log.i(TAG, "count=" + j);
            try {
                Thread.sleep(2000);
                if (j == 1) {
                    reFresh(isUpload, isCheckAll);
                }
            } catch (InterruptedException e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    /**
     * Writes one column value into the row identified by id through updateDataByID.
     */
    public void updateSqliteSurveyRecord(String id, String columnName, String data) {
        PPInspectRecord pPInspectRecord = new PPInspectRecord(this, false);
        ContentValues values = new ContentValues();
        values.put(columnName, data);

        pPInspectRecord.updateDataByID(id, values);
    }

    /**
     * Returns true only when an active network exists and reports itself connected; a null
     * NetworkInfo gives false.
     */
    public boolean checkInternetConnection() {
        ConnectivityManager manger = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manger.getActiveNetworkInfo();
        if (info != null && info.isConnected())
            return info.isConnected();
        else
            return false;
    }

    /**
     * Only logs the back press; the default handling still runs through super.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)//點擊手機上的返回按鈕
            Log.i(TAG, "按了 KEYCODE_BACK");
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only logs the new orientation before the default handling.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)//横屏
            Log.i(TAG, "↑ 横排");
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)//竖屏
            Log.i(TAG, "↑ 直排");
        else
            Log.i(TAG, "↑ 雜排");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Id 4 marks the logout item and is matched in onOptionsItemSelected.
        menu.add(Menu.NONE, 4, Menu.NONE, getResources().getString(R.string.menu_logout))
                .setIcon(android.R.drawable.ic_menu_revert);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent mIntent = new Intent();
        if (item.getItemId() == 4) {
            {
                // Logout saves empty strings for account, name, type and department. It then opens
                // LoginActivity and finishes this screen so that back does not return here.
                SharedPreferencesModal.saveSharedPreferences(this, "account", "");
                SharedPreferencesModal.saveSharedPreferences(this, "name", "");
                SharedPreferencesModal.saveSharedPreferences(this, "type", "");
                SharedPreferencesModal.saveSharedPreferences(this, "department", "");
                mIntent.setClass(this, LoginActivity.class);
                this.startActivity(mIntent);
                this.finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * onPreExecute shows an indeterminate, cancelable progress dialog on the UI thread.
     * doInBackground calls getData with params[0] as the tab value and params[1] as the initial
     * check value. onPostExecute copies the rows into ST_totalData and builds the adapter on
     * the UI thread, then dismisses the dialog.
     */
    class LoadingDataAsyncTask extends AsyncTask<String, Integer, Object> {

        ProgressDialog progressDialog = null;

        @Override
        protected void onPreExecute(){
            progressDialog = ProgressDialog.show(ivContext, "", getResources().getString(
                    R.string.dialog_loading), true, true);
        }

        @Override
        protected Object doInBackground(String... params) {
            getData(params[0], params[1]);
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            ST_totalData.clear();
            ST_totalData.addAll(ivLoadedData);
            showData();
            progressDialog.dismiss();
        }
    }
}
