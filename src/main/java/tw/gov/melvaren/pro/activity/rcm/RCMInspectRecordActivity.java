/*
 * Lists the current user's locally stored remote inspection records, split into a not-uploaded tab
 * and an uploaded tab, and lets the user select, delete or upload them. onCreate builds the screen
 * and wires the buttons, then onStart reads the account and calls reFresh. reFresh clears the
 * static ST_totalData, fills it from RCMInspectRecord on a background AsyncTask and installs an
 * adapter, while refreshCaseCount updates both tab counts. The string fields isUpload and
 * isCheckAll carry the tab and select-all state into every load, and each loaded row gets a
 * "check" entry that delete and upload read. The delete and upload tasks call back through
 * RCMInspectRecordInterface to reset select-all and reload.
 */
package tw.gov.melvaren.pro.activity.rcm;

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
import tw.gov.melvaren.pro.activity.rcm.asynctask.RCMInspectRecordDeleteTask;
import tw.gov.melvaren.pro.activity.rcm.asynctask.RCMInspectRecordUploadTask;
import tw.gov.melvaren.pro.adapter.EmptyCustomAdapter;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.data.sqldata.RCMInspectRecord;

public class RCMInspectRecordActivity extends Activity{
    /*========參數========*/
    public static  LinkedList<HashMap<String, Object>> ST_totalData = new LinkedList<HashMap<String, Object>>();
    /**
     * Rows read by the last background load; copied into ST_totalData on the UI thread.
     */
    private LinkedList<HashMap<String, Object>> ivLoadedData = new LinkedList<HashMap<String, Object>>();
    private LoadingDataAsyncTask ivLoadingTask = null;
    /**
     * Holds "false" or "true". It is used as the isUpload value in every query and picks the tab
     * shown, so the not-uploaded tab is shown first.
     */
    private String isUpload = "false";
    /**
     * Kept as text because it is copied straight into each row's "check" value on load, so "true"
     * makes every loaded row start selected.
     */
    private String isCheckAll = "false";//這裡指的全選 是指 MainListView 各 item 的 check
    /**
     * Empty until onStart reads it; every query filters records by this account.
     */
    private String ivUserAccount = "";
    /*========物件========*/
    private Context ivContext;
    private TextView ivTitleTV;
    /*========UI========*/
    private Button ivYesUploadBtn,ivNoUploadBtn,ivDeleteBtn,ivUploadBtn,ivSelectAllBtn;
    private TextView ivYesUploadBtnTV,ivNoUploadBtnTV;
    private ListView ivMainListView;
    /*========CONSTANT========*/
    private static final String TAG = RCMInspectRecordActivity.class.getSimpleName();
    /**
     * Click type codes that registerBtnListener captures and onClick switches on.
     */
    private static final int
            NoUpload = 0,
            YesUpload = 1,
            DeleteType = 2,
            UploadType = 3,
            SelectAllType = 4;
    /*========LIFECYCLE========*/
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ivContext = this;
        setContentView(R.layout.survey_record_template);
        // setUI must follow setContentView, because findViewById searches the template layout; the
        // list view only exists after setAbstractContentView has inflated the board into it.
        setUI();
        setAbstractContentView(R.layout.survey_listview_board);
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-read on every start, so a new login shows that account's records; logout writes an
        // empty value here.
        ivUserAccount = SharedPreferencesModal.getSharedPreferences(this, "remoteAccount");
        Log.i(TAG, "userAccount="+ivUserAccount);
        // Reloads with the current tab and select-all state, so returning to the screen keeps
        // them.
        reFresh(isUpload,isCheckAll);
    }

    /*========UI初始========*/
    private void setUI() {
        ivTitleTV = (TextView) findViewById(R.id.title);
        ivYesUploadBtn = (Button) findViewById(R.id.yesUploadBtn);
        ivYesUploadBtnTV = (TextView) findViewById(R.id.yesUploadBtnText);
        ivNoUploadBtn = (Button) findViewById(R.id.noUploadBtn);
        ivNoUploadBtnTV = (TextView) findViewById(R.id.noUploadBtnText);
        ivDeleteBtn = (Button) findViewById(R.id.deleteBtn);
        ivUploadBtn = (Button) findViewById(R.id.uploadBtn);
        ivSelectAllBtn = (Button)findViewById(R.id.selectAllBtn);
    }
    /**
     * Inflates the given layout with no parent and appends it to ContentLayout, then finds
     * MainListView in the whole activity view tree; the inflated layout must contain that id or
     * the list stays null.
     */
    public void setAbstractContentView(int resid) {
        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.ContentLayout);
        LayoutInflater factory = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = factory.inflate(resid, null);
        contentLayout.addView(view);
        ivMainListView = (ListView) findViewById(R.id.MainListView);
    }

    /*========載入========*/
    public void reFresh(String isUpload,String isCheckAll){
        // Emptied before the task starts so stale rows are gone even before the loaded rows
        // replace them.
        ST_totalData.clear();
        ivLoadingTask = new LoadingDataAsyncTask();
        ivLoadingTask.execute(isUpload,isCheckAll);
        // Runs on the UI thread right after the task is started; the tab counts come from their
        // own queries, not from ST_totalData.
        refreshCaseCount();
    }

    @Override
    protected void onDestroy() {
        if (ivLoadingTask != null) {
            ivLoadingTask.cancel(false);
            if (ivLoadingTask.pd != null && ivLoadingTask.pd.isShowing()) {
                ivLoadingTask.pd.dismiss();
            }
        }
        super.onDestroy();
    }

    private void init() {
        SharedPreferencesModal.saveSharedPreferences(this, "which_now_activity", getResources().getString(R.string.RCMInspectRecordActivity));//為了判斷進度中是哪一個activity
        ivTitleTV.setText("遠端工程巡查紀錄");
        registerBtnListener(ivNoUploadBtn, NoUpload);
        registerBtnListener(ivYesUploadBtn, YesUpload);
        registerBtnListener(ivDeleteBtn, DeleteType);
        registerBtnListener(ivUploadBtn, UploadType);
        registerBtnListener(ivSelectAllBtn,SelectAllType);
    }
    /**
     * type is final so the anonymous listener can capture it; one listener is created per button.
     */
    private void registerBtnListener(Button btn,final int type){
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (type) {
                    case NoUpload:
                        ivNoUploadBtn.setBackgroundResource(R.drawable.list_btn_left_s);
                        ivYesUploadBtn.setBackgroundResource(R.drawable.list_btn_right);
                        ivUploadBtn.setVisibility(View.VISIBLE);
                        ivUploadBtn.setText("上傳");
                        isUpload = "false";
                        // Switching tabs turns select-all off before reloading, so the new tab's
                        // rows start unchecked.
                        setCheckAllBtn(false);
                        reFresh(isUpload,isCheckAll);
                        break;
                    case YesUpload:
                        ivNoUploadBtn.setBackgroundResource(R.drawable.list_btn_left);
                        ivYesUploadBtn.setBackgroundResource(R.drawable.list_btn_right_s);
                        ivUploadBtn.setVisibility(View.VISIBLE);
                        ivUploadBtn.setText("重新上傳");
                        isUpload = "true";
                        setCheckAllBtn(false);
                        reFresh(isUpload,isCheckAll);
                        break;
                    case DeleteType:
                        delete();
                        break;
                    case UploadType:
                        upload();
                        break;
                    case SelectAllType:
                        // A missing tag, an empty tag or "no" all count as off, so the first tap
                        // on a fresh button turns select-all on.
                        if(ivSelectAllBtn.getTag()==null
                                || ivSelectAllBtn.getTag().equals("")
                                || ivSelectAllBtn.getTag().equals("no")){
                            setCheckAllBtn(true);
                        }else{
                            setCheckAllBtn(false);
                        }
                        // The reload rewrites every row's check from isCheckAll, which replaces
                        // any selections made one by one.
                        reFresh(isUpload,isCheckAll);
                        break;
                }
            }
        });
    }
    /**
     * Keeps the button tag, its background and isCheckAll in step; the tag is the only state the
     * toggle reads back.
     */
    private void setCheckAllBtn(boolean isCheck){
        if(isCheck){
            ivSelectAllBtn.setTag("yes");
            ivSelectAllBtn.setBackgroundResource(R.drawable.list_btn_right_s);
            isCheckAll = "true";
        }else {
            ivSelectAllBtn.setTag("no");
            ivSelectAllBtn.setBackgroundResource(R.drawable.list_btn_right);
            isCheckAll = "false";
        }
    }
    private void delete(){
        // With no checked rows only a reminder dialog is shown and nothing is deleted.
        int cCnt = getCheckCount();
        if(cCnt<=0){
            new AlertDialog.Builder(this)
                    .setTitle("提醒")
                    .setIcon(R.drawable.attention_icon)
                    .setMessage("請選擇巡查項目...")
                    .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                        }
                    }).show();
        }else{
            new AlertDialog.Builder(this)
                    .setTitle("刪除巡查")
                    .setIcon(R.drawable.error_icon)
                    .setMessage("是否要刪除,共("+getCheckCount()+")筆")
                    .setPositiveButton("確定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Starts one RCMInspectRecordDeleteTask per checked row, each
                                    // with its own callback, so the reset and reload can run once
                                    // per task; for example, three checked rows give three tasks
                                    // and up to three reloads.
                                    for(int pos=0; pos<ST_totalData.size(); pos++){
                                        HashMap map = ST_totalData.get(pos);
                                        // Rows built by getData always have "check" set, so this
                                        // lookup is non-null for loaded rows.
                                        if(map.get("check").equals("true")){
                                            RCMInspectRecordInterface bc = new RCMInspectRecordInterface() {
                                                @Override
                                                public void callRefresh() {
                                                    setCheckAllBtn(false);
                                                    reFresh(isUpload, isCheckAll);
                                                }
                                            };
                                            // The current isUpload value is handed to the task
                                            // together with the row map.
                                            new RCMInspectRecordDeleteTask(RCMInspectRecordActivity.this,bc,isUpload).execute(map);
                                        }
                                    }
                                }
                            })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // User cancelled the dialog
                        }
                    }).show();
        }
    }
    private void upload(){
        int cCnt = getCheckCount();
        if(cCnt<=0){
            new AlertDialog.Builder(this)
                    .setTitle("提醒")
                    .setIcon(R.drawable.attention_icon)
                    .setMessage("請選擇巡查結果...")
                    .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                        }
                    }).show();
        }else{
            // The connection is checked once, before any upload task is started; when offline
            // nothing is sent.
            if(checkInternetConnection()==false){
                new AlertDialog.Builder(this)
                        .setTitle("提醒")
                        .setIcon(R.drawable.attention_icon)
                        .setMessage("偵測到網路未連線")
                        .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // User clicked OK button
                            }
                        }).show();
            }else{
                // Same per-row pattern as delete: one RCMInspectRecordUploadTask per checked row,
                // each with a callback that reloads.
                for(int pos=0; pos<ST_totalData.size(); pos++){
                    HashMap map = ST_totalData.get(pos);
                    if(map.get("check").equals("true")){
                        RCMInspectRecordInterface bc = new RCMInspectRecordInterface() {
                            @Override
                            public void callRefresh() {
                                // Sets the same tag, background and isCheckAll that
                                // setCheckAllBtn(false) would set, then reloads the current tab.
                                ivSelectAllBtn.setTag("no");
                                ivSelectAllBtn.setBackgroundResource(R.drawable.list_btn_right);
                                isCheckAll = "false";
                                reFresh(isUpload, isCheckAll);
                            }
                        };
                        new RCMInspectRecordUploadTask(RCMInspectRecordActivity.this, bc).execute(map);
                    }
                }
            }
        }
    }
    /**
     * Counts rows whose check is exactly "true"; an empty list gives 0, which makes delete and
     * upload show the reminder.
     */
    public int getCheckCount(){
        int count = 0;
        for(int i=0; i<ST_totalData.size(); i++){
            HashMap map = ST_totalData.get(i);
            if(map.get("check").equals("true")){
                count += 1;
            }
        }
        return count;
    }


    /*========內部物件========*/
    private void getData(String isUpload,String isCheckAll) {
        // Runs on the background thread from doInBackground. It passes " id desc" and the isUpload
        // and userAccount column/value pairs to get2FieldData.
        RCMInspectRecord surveyRecord = new RCMInspectRecord(this, false);
        Cursor remoteSurveyRecordCursor = surveyRecord.get2FieldData(" id desc","isUpload", isUpload,"userAccount",ivUserAccount);
        // The loop runs getCount times and advances with moveToNext, so a query with no rows
        // leaves the list empty.
        remoteSurveyRecordCursor.moveToFirst();
        LinkedList<HashMap<String, Object>> rows = new LinkedList<HashMap<String, Object>>();
        for (int i = 0; i < remoteSurveyRecordCursor.getCount(); i++) {
            // Every value is read with getString, so numeric columns are stored as strings.
            String[] columnName = remoteSurveyRecordCursor.getColumnNames();
            HashMap<String, Object> one = new HashMap<String, Object>();
            for (int j = 0; j < columnName.length; j++) {
                Log.e(TAG, "columnName=" + columnName[j] + " : " + remoteSurveyRecordCursor.getString(j));
                one.put(columnName[j], remoteSurveyRecordCursor.getString(j));
            }
            // check is put after the columns, so it would overwrite a column of the same name.
            one.put("check", isCheckAll);
            rows.add(one);
            remoteSurveyRecordCursor.moveToNext();
        }
        remoteSurveyRecordCursor.close();
        surveyRecord.close();
        ivLoadedData = rows;
        Log.i(TAG, "ST_totalData.size()=" + rows.size());
    }
    /**
     * params[0] is isUpload and params[1] is isCheckAll, in the order reFresh passes them. The
     * progress dialog is indeterminate and can be cancelled.
     */
    class LoadingDataAsyncTask extends AsyncTask<String, Integer, Object> {
        ProgressDialog pd = null;
        @Override
        protected void onPreExecute(){
            pd = ProgressDialog.show(ivContext, ""
                    ,getResources().getString(R.string.dialog_loading), true, true);
        }
        @Override
        protected Object doInBackground(String... params) {
            getData(params[0], params[1]);
            return null;
        }
        @Override
        protected void onPostExecute(Object result){
            // onPostExecute runs on the UI thread, so the adapter is set there and not in
            // doInBackground.
            ST_totalData.clear();
            ST_totalData.addAll(ivLoadedData);
            showData();
            pd.dismiss();
        }
    }
    private void showData() {
        // An empty result shows a toast and an EmptyCustomAdapter with a single placeholder string
        // instead of the record adapter.
        if(ST_totalData==null||ST_totalData.size()==0){
            Toast.makeText(this, getResources().getString(R.string.toast_nodata), Toast.LENGTH_SHORT).show();
            String[] dataArr = {"查無資料"};
            ivMainListView.setAdapter(new EmptyCustomAdapter(this, dataArr));
        }else{
            // The adapter is given only the activity.
            RCMInspectRecordAdapter adapter = new RCMInspectRecordAdapter(this);
            ivMainListView.setAdapter(adapter);
        }
    }
    /**
     * Queries the not-uploaded and uploaded counts separately and writes each next to its tab. The
     * count of the tab being shown also decides the action buttons; for example, zero not-uploaded
     * records while on that tab hides delete, select-all and upload.
     */
    private void refreshCaseCount(){
        RCMInspectRecord surveyRecord = new RCMInspectRecord(this,false);
        Cursor remoteSurveyRecordCursor = surveyRecord.get2FieldData(" id desc","isUpload","false","userAccount",ivUserAccount);
        if(remoteSurveyRecordCursor != null) {
            int count = remoteSurveyRecordCursor.getCount();
            ivNoUploadBtnTV.setText(count+"筆");
            remoteSurveyRecordCursor.close();
            if(isUpload=="false") {
                resetViewBtn(count);
            }
        }
        remoteSurveyRecordCursor.close();
        remoteSurveyRecordCursor = surveyRecord.get2FieldData(" id desc","isUpload","true","userAccount",ivUserAccount);
        if(remoteSurveyRecordCursor != null) {
            int count = remoteSurveyRecordCursor.getCount();
            ivYesUploadBtnTV.setText(count + "筆");
            remoteSurveyRecordCursor.close();
            if (isUpload == "true") {
                resetViewBtn(count);
            }
        }
        surveyRecord.close();
    }
    /**
     * A count of 0 hides the delete, select-all and upload buttons, and any other count shows
     * them; INVISIBLE keeps their layout space.
     */
    private void resetViewBtn(int count){
        if(count==0){
            ivDeleteBtn.setVisibility(View.INVISIBLE);
            ivSelectAllBtn.setVisibility(View.INVISIBLE);
            if (isUpload == "false") {
                ivUploadBtn.setVisibility(View.INVISIBLE);
            }else{
                ivUploadBtn.setVisibility(View.INVISIBLE);
            }
        }else{
            ivDeleteBtn.setVisibility(View.VISIBLE);
            ivSelectAllBtn.setVisibility(View.VISIBLE);
            if (isUpload == "false") {
                ivUploadBtn.setVisibility(View.VISIBLE);
            }else{
                ivUploadBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns true only when there is an active network and it reports connected; no active
     * network gives false.
     */
    public boolean checkInternetConnection(){
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        boolean flog = false;
        if (networkInfo != null && networkInfo.isConnected()) {
            flog = networkInfo.isConnected();
        }
        return flog;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            Log.i(TAG, "按了 KEYCODE_BACK");
        }
        // The back key is only logged; default handling still runs.
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.i(TAG, "↑ 橫排");
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.i(TAG, "↑ 直排");
        } else {
            Log.i(TAG, "↑ 雜排");
        }
        // Android calls this only for configuration changes the activity declares it handles; here
        // it only logs the orientation.
        super.onConfigurationChanged(newConfig);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu m) {
        // Item id 4 is the value matched in onOptionsItemSelected.
        m.add(Menu.NONE, 4, Menu.NONE,
                getResources().getString(R.string.menu_logout)).setIcon(
                android.R.drawable.ic_menu_revert);
        return (super.onCreateOptionsMenu(m));
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem mi) {
        Intent intent = new Intent();
        switch (mi.getItemId()) {
            case 4: //登出： 把所有個人資料清空，最後再回到LoginActivity
                //帳密資料
                SharedPreferencesModal.saveSharedPreferences(this, "account", "");
                SharedPreferencesModal.saveSharedPreferences(this, "name", "");
                SharedPreferencesModal.saveSharedPreferences(this, "type", "");
                SharedPreferencesModal.saveSharedPreferences(this, "department", "");
                // Clearing remoteAccount matters because onStart filters the records by it.
                SharedPreferencesModal.saveSharedPreferences(this, "remoteAccount", "");
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
                // Finishing removes this screen, so pressing back from the login screen does not
                // return here.
                finish();
                break;
        }
        return (super.onOptionsItemSelected(mi));
    }
    /*========執行緒========*/
    public void run(){
        for(int i=0; i<2; i++){
            int count = i+1;
            Log.i(TAG, "count="+count);
            try {
                Thread.sleep(2000);
                if(count==1){
                    reFresh(isUpload,isCheckAll);
                }
            } catch (InterruptedException e) {
                Log.e(TAG, e.toString());
            }
        }
    }
    /**
     * Builds a ContentValues with the single given column and value and updates the record with
     * that id.
     */
    public void updateSqliteSurveyRecord(String id, String columnName, String data){
        RCMInspectRecord record = new RCMInspectRecord(this, false);
        ContentValues cv = new ContentValues();
        cv.put(columnName, data);
        record.updateDataByID(id, cv);
        record.close();
    }
}
