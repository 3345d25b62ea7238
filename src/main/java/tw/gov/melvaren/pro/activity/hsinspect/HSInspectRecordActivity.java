/*
 * Lists the locally stored inspection records of one kind of water structure for the logged-in
 * account, split into a not-uploaded tab and an uploaded tab, and lets the user select, delete or
 * upload them. The "Type" extra of the launching Intent (1 to 8) picks which record table every
 * query in this class uses. Each refresh clears the shared static list HSST_totalData, reads the
 * rows from SQLite on a background task with a "check" flag on every row, then refills the list
 * with them on the UI thread and binds it to the list view. The tab counts are queried separately
 * on the UI thread. Delete and upload read the "check" flags from that same list and start one
 * task per selected row, whose callback reloads the screen.
 */
package tw.gov.melvaren.pro.activity.hsinspect;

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
import tw.gov.melvaren.pro.activity.hsinspect.asynctask.HSInspectRecordDeleteTask;
import tw.gov.melvaren.pro.activity.hsinspect.asynctask.HSInspectRecordUploadTask;
import tw.gov.melvaren.pro.adapter.EmptyCustomAdapter;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.data.sqldata.HSDetentionpondInspectRecord;
import tw.gov.melvaren.pro.data.sqldata.HSEmbankmentInspectRecord;
import tw.gov.melvaren.pro.data.sqldata.HSFloodfacilitiesInspectRecord;
import tw.gov.melvaren.pro.data.sqldata.HSGabionRevetmentInspectRecord;
import tw.gov.melvaren.pro.data.sqldata.HSHybridDrainageInspectRecord;
import tw.gov.melvaren.pro.data.sqldata.HSSplashWallInspectRecord;
import tw.gov.melvaren.pro.data.sqldata.HSWaterGateInspectRecord;
import tw.gov.melvaren.pro.data.sqldata.PumpInspectRecord;

/**
 * 
 * 水利建造物巡查紀錄List頁面
 *
 *
 */
public class HSInspectRecordActivity extends Activity {
	private static final String TAG = "HSInspectRecordActivity";  // log Tag	
	/**
	 * Each map holds one record's columns as strings plus a "check" key of "true" or "false".
	 * getCheckCount, delete and upload call equals on that key, so every map put here must carry
	 * it, and getData always adds it. Being static, the list outlives this activity instance and
	 * is shared by any code that reads it.
	 */
	public static LinkedList<HashMap<String, Object>> HSST_totalData = new LinkedList<HashMap<String, Object>>(); // 暫存資料 
	/**
	 * Rows read by the last background load; copied into HSST_totalData on the UI thread.
	 */
	private LinkedList<HashMap<String, Object>> ivLoadedData = new LinkedList<HashMap<String, Object>>();
	private LoadingDataAsyncTask ivLoadingTask = null;
	/**
	 * The five codes below are only passed to registerBtnListener, whose switch uses them to
	 * choose each button's action.
	 */
	private final static int NoUpload = 0; // 未上傳
	private final static int YesUpload = 1; // 已上傳
	private final static int DeleteType = 2; // 刪除
	private final static int UploadType = 3; // 上傳
	private final static int SelectAllType = 4; // 勾選全部
	
	/**
	 * Kept as the text "false" or "true" because it is handed straight to the queries as the value
	 * of the isUpload column.
	 */
	private String isUpload = "false"; // 預設看未上傳的資料
	/**
	 * Copied into the "check" key of every loaded row, so a reload with "true" marks every row as
	 * selected.
	 */
	private String isCheckAll = "false"; // 預設未勾選全部
	private String ivUserAccount = ""; // 使用者帳號
	/**
	 * Stays 0 when no extras arrive. With 0 or any value outside 1 to 8, getData and
	 * refreshCaseCount match no branch, so the list stays empty and the counts keep their layout
	 * text.
	 */
	private int type = 0; // 抓取哪種type

	
	/*UI TextView*/
	private TextView ivTitleTV; // Title上方TextView
	private TextView ivYesUploadBtnTV,ivNoUploadBtnTV; // 已未上傳BtnTextView
	
	/*UI Button*/
	private Button ivYesUploadBtn,ivNoUploadBtn; // 已未上傳按鈕
	private Button ivUploadBtn,ivDeleteBtn,ivSelectAllBtn; // 上傳、刪除、勾選全部按鈕
	
	/* Other UI */
	private ListView ivMainListView; // 主題區域顯示資料用
	
	private Context ivContext;
	
	/**
	 * The steps must run in this order: the template layout, then the view lookups, then the
	 * inflated list board, then the listeners. init dereferences the buttons that setUI finds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getInt returns 0 when the extras have no "Type" key.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			type = bundle.getInt("Type");
		}
		
		// LoadingDataAsyncTask uses this context to show its progress dialog.
		ivContext = this;
		
		// layout布局
		setContentView(R.layout.survey_record_template);
		setUI(); // 設定每個UI元件
		setAbstractContentView(R.layout.survey_listview_board);
        init(); // 設定參數
	}

	/**
	 * 設定UI
	 */
	private void setUI(){
		ivTitleTV = (TextView) findViewById(R.id.title); // Title上方TextView
		
		ivYesUploadBtn = (Button) findViewById(R.id.yesUploadBtn); // 已上傳按鈕
		ivYesUploadBtnTV = (TextView) findViewById(R.id.yesUploadBtnText); // 已上傳TextView
		
		ivNoUploadBtn = (Button) findViewById(R.id.noUploadBtn); // 未上傳按鈕
		ivNoUploadBtnTV = (TextView) findViewById(R.id.noUploadBtnText); // 未上傳TextView
		
		ivDeleteBtn = (Button) findViewById(R.id.deleteBtn); // 刪除按鈕
		
		ivUploadBtn = (Button) findViewById(R.id.uploadBtn); // 上傳按鈕
		
		ivSelectAllBtn = (Button) findViewById(R.id.selectAllBtn); // 勾選全部按鈕
	}
	
	/**
     * 動態增加主要畫面
     * @param resource
     */
    public void setAbstractContentView(int resource){
    	// Inflates the given layout into the template's ContentLayout container. MainListView
    	// exists only after this step, so the list view is looked up last.
    	LinearLayout ll_content;
    	View view; 
    	
    	// 動態增加Layout 
    	ll_content = (LinearLayout)findViewById(R.id.ContentLayout);
    	LayoutInflater controlInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = controlInflater.inflate(resource, null);
        ll_content.addView(view);

        // 對應至Layout元件
        ivMainListView = (ListView )findViewById(R.id.MainListView);
    }

    /**
     * 生命週期
     */
    @Override
	protected void onStart() {
		// This runs every time the activity becomes visible again, so the account is re-read and
		// the list is reloaded, for example after returning from another screen.
		super.onStart();
		
		ivUserAccount = SharedPreferencesModal.getSharedPreferences(HSInspectRecordActivity.this, "account");
		
		Log.i(TAG, "userAccount="+ivUserAccount);
		// The first load happens here and not in onCreate, so it always uses the freshly read
		// account.
		reFresh(isUpload,isCheckAll); // 重新整理資料
	}
    /**
     * 重新整理
     */
    public void reFresh(String isUpload,String isCheckAll){
    	HSST_totalData.clear(); // 設定資料
		ivLoadingTask = new LoadingDataAsyncTask(); // 讀取資料
        ivLoadingTask.execute(isUpload,isCheckAll);
		refreshCaseCount(); // 計算各項案例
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

	/***************************************************************************************************************************************************/
	/**
	 * 初始設定
	 */
	private void init() {
		
		// Records under "which_now_activity" which screen is current, using a string resource.
		SharedPreferencesModal.saveSharedPreferences(HSInspectRecordActivity.this, "which_now_activity", getResources().getString(R.string.HSInspectRecordActivity)); // 儲存輸入資料
		
		// The title is fixed text and does not depend on type.
		ivTitleTV.setText("水利建造物操作紀錄"); // 設定Title上方TextView
		
		registerBtnListener(ivNoUploadBtn, NoUpload); // 未上傳按鈕
		registerBtnListener(ivYesUploadBtn, YesUpload); // 已上傳按鈕
		registerBtnListener(ivDeleteBtn, DeleteType); // 刪除按鈕
		registerBtnListener(ivUploadBtn, UploadType); // 上傳按鈕
		registerBtnListener(ivSelectAllBtn, SelectAllType); // 勾選全部按鈕
	}
	
	/**
	 * 註冊Btn監聽
	 * @param btn
	 * @param type
	 */
	private void registerBtnListener(Button btn,final int type) {
		// The parameter type shadows the field type, so the switch below dispatches on the button
		// code and not on the record kind.
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (type) {
				case NoUpload: // 未上傳
					ivNoUploadBtn.setBackgroundResource(R.drawable.list_btn_left_s);
					ivYesUploadBtn.setBackgroundResource(R.drawable.list_btn_right);
					ivUploadBtn.setVisibility(View.VISIBLE);
					ivUploadBtn.setText("上傳"); // 改變button文字
					// Switching tabs also clears select-all, so the new tab never starts with
					// every row checked.
					isUpload = "false"; // 更改資料
					setCheckAllBtn(false); // 設定是否全選  
					reFresh(isUpload,isCheckAll);
					break;
				case YesUpload: // 已上傳
					ivNoUploadBtn.setBackgroundResource(R.drawable.list_btn_left);
					ivYesUploadBtn.setBackgroundResource(R.drawable.list_btn_right_s);
					ivUploadBtn.setVisibility(View.VISIBLE);
					ivUploadBtn.setText("重新上傳"); // 改變button文字
					// The upload button stays visible on the uploaded tab and is relabelled, so
					// the same upload path is reused to send those records again.
					isUpload = "true"; // 更改資料
					setCheckAllBtn(false); // 設定是否全選
					reFresh(isUpload,isCheckAll);
					break;
				case DeleteType: // 刪除
					delete(); // 刪除
					break;
				case UploadType: // 上傳
					upload(); // 上傳
					break;
				case SelectAllType: // 勾選全部
					// A missing tag, an empty tag or "no" counts as not selected, so the first
					// press selects all and the next press clears.
					if(ivSelectAllBtn.getTag()==null || ivSelectAllBtn.getTag().equals("") || ivSelectAllBtn.getTag().equals("no")){
						setCheckAllBtn(true);
					}else{
						setCheckAllBtn(false);
					}
					// A reload rebuilds every row with the new "check" value, so this replaces any
					// rows the user ticked one by one.
					reFresh(isUpload,isCheckAll);
					break;
				}
			}
		});
	}
	
	/**
	 * 設定是否全選 
	 * @param checkAll
	 */
	private void setCheckAllBtn(boolean checkAll) {
		// true tags the button "yes", shows the pressed drawable and sets isCheckAll to "true".
		// false restores "no", the normal drawable and "false". The tag is what the select-all
		// case reads back.
		if (checkAll) {  // 全選
			ivSelectAllBtn.setTag("yes");
			ivSelectAllBtn.setBackgroundResource(R.drawable.list_btn_right_s);
			isCheckAll = "true";
		} else {
			ivSelectAllBtn.setTag("no");
			ivSelectAllBtn.setBackgroundResource(R.drawable.list_btn_right);	
			isCheckAll = "false";
		}
	}
	
	/**
	 * 刪除
	 */
	private void delete(){
		// With nothing selected, only a reminder dialog appears and nothing is deleted.
		if(getCheckCount()<=0){
			new AlertDialog.Builder(HSInspectRecordActivity.this)
			.setTitle("提醒")
			.setIcon(R.drawable.attention_icon) 
			.setMessage("請選擇巡查項目...")
			.setPositiveButton("確定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.show();
		}else{
			new AlertDialog.Builder(HSInspectRecordActivity.this)
			.setTitle("刪除巡查")
			.setIcon(R.drawable.error_icon) 
			.setMessage("是否要刪除,共("+ getCheckCount() +")筆")
			
			.setPositiveButton("確定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Starts one HSInspectRecordDeleteTask per checked row. Each task gets its own
					// callback that clears select-all and reloads the list.
					for(int i = 0; i < HSST_totalData.size(); i++) {
						HashMap<String,Object> data =  HSST_totalData.get(i);
						if(data.get("check").equals("true")){
							HSInspectRecordInterface callback = new HSInspectRecordInterface() {
								
								@Override
								public void callRefresh() {
									setCheckAllBtn(false); // 設定是否全選						
									reFresh(isUpload,isCheckAll);
								}
							};
							// isUpload and type go along with the row, so the task receives both
							// the tab and the record kind it came from.
							new HSInspectRecordDeleteTask(HSInspectRecordActivity.this,callback,isUpload,type).execute(data); // 刪除資料
						}
					}
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.show();
		}
	}
	
	
	/**
	 * 上傳
	 */
	private void upload() {
			// Checks are made in order: a selection must exist first, then connectivity. No task
			// starts unless both pass.
			if(getCheckCount()<=0){
				new AlertDialog.Builder(HSInspectRecordActivity.this)
				.setTitle("提醒")
				.setIcon(R.drawable.attention_icon) 
				.setMessage("請選擇巡查結果...")
				.setPositiveButton("確定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.show();
			}else if (!checkInternetConnection()) {
				new AlertDialog.Builder(HSInspectRecordActivity.this)
				.setTitle("提醒")
				.setIcon(R.drawable.attention_icon) 
				.setMessage("偵測到網路未連線") 
				.setPositiveButton("確定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.show();
			}else{
				// Like delete, this starts one HSInspectRecordUploadTask per checked row, each
				// with its own reload callback.
				for(int i = 0; i < HSST_totalData.size(); i++) {
					HashMap<String,Object> data =  HSST_totalData.get(i);
					if(data.get("check").equals("true")){
							HSInspectRecordInterface callback = new HSInspectRecordInterface() {
								
								@Override
								public void callRefresh() {
									// Does the same as setCheckAllBtn(false), then reloads the
									// current tab.
									ivSelectAllBtn.setTag("no");
									ivSelectAllBtn.setBackgroundResource(R.drawable.list_btn_right);
									isCheckAll = "false";
									reFresh(isUpload,isCheckAll);
								}
							};
							HSInspectRecordUploadTask task = new HSInspectRecordUploadTask(HSInspectRecordActivity.this,callback,String.valueOf(type));
							task.execute(data);
					}
				}
				
			}
		
	}


	/**
	 * get已勾選的總數
	 * @return
	 */
	public int getCheckCount(){
		// Counts the maps whose "check" equals "true". For example, rows flagged true, false, true
		// give 2.
		int count = 0;
		for(int i = 0; i < HSST_totalData.size(); i++) {
			HashMap<String,Object> data =  HSST_totalData.get(i);
			if(data.get("check").equals("true")){
				count++;
			}
		}
		return count;
	}

	
/***************************************************************************************************************************************************/
	/** 
	* 讀取資料 
	* 
	*/ 
	@SuppressWarnings("unchecked")
	private void getData(String isUpload,String isCheckAll) {
		// Runs on the AsyncTask's background thread. Every branch opens the record class for its
		// type, asks get2FieldData for rows matching the tab's isUpload value and the current
		// account with " id desc" as the ordering argument, and converts each row into a map.
		LinkedList<HashMap<String, Object>> rows = new LinkedList<HashMap<String, Object>>();
		if(type==1){
			HSWaterGateInspectRecord waterGateInspectRecord = new HSWaterGateInspectRecord(this, false); // 作業紀錄 
			Cursor c =  waterGateInspectRecord.get2FieldData(" id desc", "isUpload", isUpload, "userAccount", ivUserAccount);
			 
			// The loop below runs getCount times and advances with moveToNext. With an empty
			// cursor it runs zero times and the list stays empty.
			c.moveToFirst(); // 移動至第一個
			 
			/** 
			* 顯示資料
			*  
			*/
			for (int i = 0; i < c.getCount(); i++) { 
				HashMap<String, Object> map = new HashMap<String, Object>();

				// Every column is read with getString, so numeric columns end up in the map as
				// text.
				String[] columnNames =  c.getColumnNames();
				for (int j = 0; j < columnNames.length; j++) {
					Log.e(TAG, "columnName="+ columnNames[j] + " : " +c.getString(j));

					map.put(columnNames[j], c.getString(j));
				}
				// Every row starts with the same selection, taken from isCheckAll.
				map.put("check", isCheckAll); // 設定選擇
				rows.add(map);

				c.moveToNext();
			}
			// The cursor is closed before its helper, since the cursor was obtained through it.
			c.close();
			waterGateInspectRecord.close();
		}else if(type==2){
			// Same steps as the type 1 branch, against the pump record class. Branches 3 to 8
			// repeat them with their own record classes.
			PumpInspectRecord pumpInspectRecord = new PumpInspectRecord(this, false); // 作業紀錄 
			Cursor c =  pumpInspectRecord.get2FieldData(" id desc", "isUpload", isUpload, "userAccount", ivUserAccount);
			
			c.moveToFirst(); // 移動至第一個
			
			/** 
			* 顯示資料
			*  
			*/
			for (int i = 0; i < c.getCount(); i++) { 
				HashMap<String, Object> map = new HashMap<String, Object>();
				
				String[] columnNames =  c.getColumnNames();
				for (int j = 0; j < columnNames.length; j++) {
					Log.e(TAG, "columnName="+ columnNames[j] + " : " +c.getString(j));
					
					map.put(columnNames[j], c.getString(j));
				}
				map.put("check", isCheckAll); // 設定選擇
				rows.add(map);
				
				c.moveToNext();
			}
			c.close();
			pumpInspectRecord.close();
		}else if(type==3){
			HSDetentionpondInspectRecord detentionpondInspectRecord = new HSDetentionpondInspectRecord(this, false); // 作業紀錄 
			Cursor c =  detentionpondInspectRecord.get2FieldData(" id desc", "isUpload", isUpload, "userAccount", ivUserAccount);
			
			c.moveToFirst(); // 移動至第一個
			
			/** 
			* 顯示資料
			*  
			*/
			for (int i = 0; i < c.getCount(); i++) { 
				HashMap<String, Object> map = new HashMap<String, Object>();
				
				String[] columnNames =  c.getColumnNames();
				for (int j = 0; j < columnNames.length; j++) {
					Log.e(TAG, "columnName="+ columnNames[j] + " : " +c.getString(j));
					
					map.put(columnNames[j], c.getString(j));
				}
				map.put("check", isCheckAll); // 設定選擇
				rows.add(map);
				
				c.moveToNext();
			}
			c.close();
			detentionpondInspectRecord.close();
		}else if(type==4){
			HSFloodfacilitiesInspectRecord floodfacilitiesInspectRecord = new HSFloodfacilitiesInspectRecord(this, false); // 作業紀錄 
			Cursor c =  floodfacilitiesInspectRecord.get2FieldData(" id desc", "isUpload", isUpload, "userAccount", ivUserAccount);
			
			c.moveToFirst(); // 移動至第一個
			
			/** 
			* 顯示資料
			*  
			*/
			for (int i = 0; i < c.getCount(); i++) { 
				HashMap<String, Object> map = new HashMap<String, Object>();
				
				String[] columnNames =  c.getColumnNames();
				for (int j = 0; j < columnNames.length; j++) {
					Log.e(TAG, "columnName="+ columnNames[j] + " : " +c.getString(j));
					
					map.put(columnNames[j], c.getString(j));
				}
				map.put("check", isCheckAll); // 設定選擇
				rows.add(map);
				
				c.moveToNext();
			}
			c.close();
			floodfacilitiesInspectRecord.close();
		}else if(type==5){
			HSEmbankmentInspectRecord embankmentInspectRecord = new HSEmbankmentInspectRecord(this, false); // 作業紀錄 
			Cursor c =  embankmentInspectRecord.get2FieldData(" id desc", "isUpload", isUpload, "userAccount", ivUserAccount);
			
			c.moveToFirst(); // 移動至第一個
			
			/** 
			* 顯示資料
			*  
			*/
			for (int i = 0; i < c.getCount(); i++) { 
				HashMap<String, Object> map = new HashMap<String, Object>();
				
				String[] columnNames =  c.getColumnNames();
				for (int j = 0; j < columnNames.length; j++) {
					Log.e(TAG, "columnName="+ columnNames[j] + " : " +c.getString(j));
					
					map.put(columnNames[j], c.getString(j));
				}
				map.put("check", isCheckAll); // 設定選擇
				rows.add(map);
				
				c.moveToNext();
			}
			c.close();
			embankmentInspectRecord.close();
		}else if(type==6){
			HSSplashWallInspectRecord splashWallInspectRecord = new HSSplashWallInspectRecord(this, false); // 作業紀錄 
			Cursor c =  splashWallInspectRecord.get2FieldData(" id desc", "isUpload", isUpload, "userAccount", ivUserAccount);
			
			c.moveToFirst(); // 移動至第一個
			
			/** 
			* 顯示資料
			*  
			*/
			for (int i = 0; i < c.getCount(); i++) { 
				HashMap<String, Object> map = new HashMap<String, Object>();
				
				String[] columnNames =  c.getColumnNames();
				for (int j = 0; j < columnNames.length; j++) {
					Log.e(TAG, "columnName="+ columnNames[j] + " : " +c.getString(j));
					
					map.put(columnNames[j], c.getString(j));
				}
				map.put("check", isCheckAll); // 設定選擇
				rows.add(map);
				
				c.moveToNext();
			}
			c.close();
			splashWallInspectRecord.close();
		}else if(type==7){
			HSGabionRevetmentInspectRecord gabionRevetmentInspectRecord = new HSGabionRevetmentInspectRecord(this, false); // 作業紀錄 
			Cursor c =  gabionRevetmentInspectRecord.get2FieldData(" id desc", "isUpload", isUpload, "userAccount", ivUserAccount);
			
			c.moveToFirst(); // 移動至第一個
			
			/** 
			* 顯示資料
			*  
			*/
			for (int i = 0; i < c.getCount(); i++) { 
				HashMap<String, Object> map = new HashMap<String, Object>();
				
				String[] columnNames =  c.getColumnNames();
				for (int j = 0; j < columnNames.length; j++) {
					Log.e(TAG, "columnName="+ columnNames[j] + " : " +c.getString(j));
					
					map.put(columnNames[j], c.getString(j));
				}
				map.put("check", isCheckAll); // 設定選擇
				rows.add(map);
				
				c.moveToNext();
			}
			c.close();
			gabionRevetmentInspectRecord.close();
		}else if(type==8){
			HSHybridDrainageInspectRecord hybridDrainageInspectRecord = new HSHybridDrainageInspectRecord(this, false); // 作業紀錄 
			Cursor c =  hybridDrainageInspectRecord.get2FieldData(" id desc", "isUpload", isUpload, "userAccount", ivUserAccount);
			
			c.moveToFirst(); // 移動至第一個
			
			/** 
			* 顯示資料
			*  
			*/
			for (int i = 0; i < c.getCount(); i++) { 
				HashMap<String, Object> map = new HashMap<String, Object>();
				
				String[] columnNames =  c.getColumnNames();
				for (int j = 0; j < columnNames.length; j++) {
					Log.e(TAG, "columnName="+ columnNames[j] + " : " +c.getString(j));
					
					map.put(columnNames[j], c.getString(j));
				}
				map.put("check", isCheckAll); // 設定選擇
				rows.add(map);
				
				c.moveToNext();
			}
			c.close();
			hybridDrainageInspectRecord.close();
		}
		ivLoadedData = rows;
	}


	/**
	 * Called from onPostExecute on the UI thread, after the rows getData read are put into
	 * HSST_totalData.
	 */
	private void showData() {
		// A new adapter is created on every load, so the list always shows the rows just read.
		if(HSST_totalData!=null&&HSST_totalData.size()!=0){ // 有資料
			HSInspectRecordAdapter adapter = new HSInspectRecordAdapter(HSInspectRecordActivity.this); // 產生list adapter
			ivMainListView.setAdapter(adapter);
		}else{ // 無資料
			Toast.makeText(HSInspectRecordActivity.this, getResources().getString(R.string.toast_nodata), // 產生提示訊息
					Toast.LENGTH_SHORT).show();
			// With no rows, a toast is shown and a one-item placeholder adapter replaces the old
			// list, so stale rows never remain on screen.
			String[] str = new String[] { "查無資料" };
			ivMainListView.setAdapter(new EmptyCustomAdapter(HSInspectRecordActivity.this, str));
		}
		
	}
	
	/**************************************************************************************************************************************************/

	/**
	 * 計算各類案件數並且顯示在view
	 */
	private void refreshCaseCount() {
		
		// Runs synchronously on the UI thread. For the current type it counts not-uploaded and
		// uploaded rows with two queries and writes each count as, for example, "5筆" onto its tab.
		if(type==1){
			HSWaterGateInspectRecord waterGateInspectRecord = new HSWaterGateInspectRecord(this, false); // 作業紀錄 
			Cursor c =  waterGateInspectRecord.get2FieldData(" id desc", "isUpload", "false", "userAccount", ivUserAccount); // 計算未上傳
			if(c!=null){
				int noUpload =c.getCount(); // 計算資料數
				ivNoUploadBtnTV.setText(noUpload +"筆");
				c.close();
				// Only the count of the tab being viewed drives button visibility. For example, 0
				// not-uploaded rows hide the action buttons on that tab even if 7 uploaded rows
				// exist.
				if(isUpload=="false"){
					resetViewBtn(noUpload); // 重新計算未上傳
				}
			}
			c.close();
			
			// The same helper is reused for the second query and closed only after both counts are
			// taken.
			c =  waterGateInspectRecord.get2FieldData(" id desc", "isUpload", "true", "userAccount", ivUserAccount); // 計算已上傳
			if(c!=null){
				int yesUpload =c.getCount(); // 計算資料數
				ivYesUploadBtnTV.setText(yesUpload+"筆"); 
				c.close();
				if(isUpload=="true"){
					resetViewBtn(yesUpload); // 重新計算已上傳
				}
			}
			
			waterGateInspectRecord.close();
		}
		// Types 2 to 8 repeat the type 1 steps with their own record classes.
		if(type==2){
			PumpInspectRecord pumpInspectRecord = new PumpInspectRecord(this, false); // 作業紀錄 
			Cursor c =  pumpInspectRecord.get2FieldData(" id desc", "isUpload", "false", "userAccount", ivUserAccount); // 計算未上傳
			if(c!=null){
				int noUpload =c.getCount(); // 計算資料數
				ivNoUploadBtnTV.setText(noUpload +"筆");
				c.close();
				if(isUpload=="false"){
					resetViewBtn(noUpload); // 重新計算未上傳
				}
			}
			c.close();
			
			c =  pumpInspectRecord.get2FieldData(" id desc", "isUpload", "true", "userAccount", ivUserAccount); // 計算已上傳
			if(c!=null){
				int yesUpload =c.getCount(); // 計算資料數
				ivYesUploadBtnTV.setText(yesUpload+"筆"); 
				c.close();
				if(isUpload=="true"){
					resetViewBtn(yesUpload); // 重新計算已上傳
				}
			}
			
			pumpInspectRecord.close();
		}
		if(type==3){
			HSDetentionpondInspectRecord detentionpondInspectRecord = new HSDetentionpondInspectRecord(this, false); // 作業紀錄 
			Cursor c =  detentionpondInspectRecord.get2FieldData(" id desc", "isUpload", "false", "userAccount", ivUserAccount); // 計算未上傳
			if(c!=null){
				int noUpload =c.getCount(); // 計算資料數
				ivNoUploadBtnTV.setText(noUpload +"筆");
				c.close();
				if(isUpload=="false"){
					resetViewBtn(noUpload); // 重新計算未上傳
				}
			}
			c.close();
			
			c =  detentionpondInspectRecord.get2FieldData(" id desc", "isUpload", "true", "userAccount", ivUserAccount); // 計算已上傳
			if(c!=null){
				int yesUpload =c.getCount(); // 計算資料數
				ivYesUploadBtnTV.setText(yesUpload+"筆"); 
				c.close();
				if(isUpload=="true"){
					resetViewBtn(yesUpload); // 重新計算已上傳
				}
			}
			
			detentionpondInspectRecord.close();
		}
		if(type==4){
			HSFloodfacilitiesInspectRecord floodfacilitiesInspectRecord = new HSFloodfacilitiesInspectRecord(this, false); // 作業紀錄 
			Cursor c =  floodfacilitiesInspectRecord.get2FieldData(" id desc", "isUpload", "false", "userAccount", ivUserAccount); // 計算未上傳
			if(c!=null){
				int noUpload =c.getCount(); // 計算資料數
				ivNoUploadBtnTV.setText(noUpload +"筆");
				c.close();
				if(isUpload=="false"){
					resetViewBtn(noUpload); // 重新計算未上傳
				}
			}
			c.close();
			
			c =  floodfacilitiesInspectRecord.get2FieldData(" id desc", "isUpload", "true", "userAccount", ivUserAccount); // 計算已上傳
			if(c!=null){
				int yesUpload =c.getCount(); // 計算資料數
				ivYesUploadBtnTV.setText(yesUpload+"筆"); 
				c.close();
				if(isUpload=="true"){
					resetViewBtn(yesUpload); // 重新計算已上傳
				}
			}
			
			floodfacilitiesInspectRecord.close();
		}
		if(type==5){
			HSEmbankmentInspectRecord embankmentInspectRecord = new HSEmbankmentInspectRecord(this, false); // 作業紀錄 
			Cursor c =  embankmentInspectRecord.get2FieldData(" id desc", "isUpload", "false", "userAccount", ivUserAccount); // 計算未上傳
			if(c!=null){
				int noUpload =c.getCount(); // 計算資料數
				ivNoUploadBtnTV.setText(noUpload +"筆");
				c.close();
				if(isUpload=="false"){
					resetViewBtn(noUpload); // 重新計算未上傳
				}
			}
			c.close();
			
			c =  embankmentInspectRecord.get2FieldData(" id desc", "isUpload", "true", "userAccount", ivUserAccount); // 計算已上傳
			if(c!=null){
				int yesUpload =c.getCount(); // 計算資料數
				ivYesUploadBtnTV.setText(yesUpload+"筆"); 
				c.close();
				if(isUpload=="true"){
					resetViewBtn(yesUpload); // 重新計算已上傳
				}
			}
			
			embankmentInspectRecord.close();
		}
		if(type==6){
			HSSplashWallInspectRecord splashWallInspectRecord = new HSSplashWallInspectRecord(this, false); // 作業紀錄 
			Cursor c =  splashWallInspectRecord.get2FieldData(" id desc", "isUpload", "false", "userAccount", ivUserAccount); // 計算未上傳
			if(c!=null){
				int noUpload =c.getCount(); // 計算資料數
				ivNoUploadBtnTV.setText(noUpload +"筆");
				c.close();
				if(isUpload=="false"){
					resetViewBtn(noUpload); // 重新計算未上傳
				}
			}
			c.close();
			
			c =  splashWallInspectRecord.get2FieldData(" id desc", "isUpload", "true", "userAccount", ivUserAccount); // 計算已上傳
			if(c!=null){
				int yesUpload =c.getCount(); // 計算資料數
				ivYesUploadBtnTV.setText(yesUpload+"筆"); 
				c.close();
				if(isUpload=="true"){
					resetViewBtn(yesUpload); // 重新計算已上傳
				}
			}
			
			splashWallInspectRecord.close();
		}
		if(type==7){
			HSGabionRevetmentInspectRecord gabionRevetmentInspectRecord = new HSGabionRevetmentInspectRecord(this, false); // 作業紀錄 
			Cursor c =  gabionRevetmentInspectRecord.get2FieldData(" id desc", "isUpload", "false", "userAccount", ivUserAccount); // 計算未上傳
			if(c!=null){
				int noUpload =c.getCount(); // 計算資料數
				ivNoUploadBtnTV.setText(noUpload +"筆");
				c.close();
				if(isUpload=="false"){
					resetViewBtn(noUpload); // 重新計算未上傳
				}
			}
			c.close();
			
			c =  gabionRevetmentInspectRecord.get2FieldData(" id desc", "isUpload", "true", "userAccount", ivUserAccount); // 計算已上傳
			if(c!=null){
				int yesUpload =c.getCount(); // 計算資料數
				ivYesUploadBtnTV.setText(yesUpload+"筆"); 
				c.close();
				if(isUpload=="true"){
					resetViewBtn(yesUpload); // 重新計算已上傳
				}
			}
			
			gabionRevetmentInspectRecord.close();
		}
		if(type==8){
			HSHybridDrainageInspectRecord hybridDrainageInspectRecord = new HSHybridDrainageInspectRecord(this, false); // 作業紀錄 
			Cursor c =  hybridDrainageInspectRecord.get2FieldData(" id desc", "isUpload", "false", "userAccount", ivUserAccount); // 計算未上傳
			if(c!=null){
				int noUpload =c.getCount(); // 計算資料數
				ivNoUploadBtnTV.setText(noUpload +"筆");
				c.close();
				if(isUpload=="false"){
					resetViewBtn(noUpload); // 重新計算未上傳
				}
			}
			c.close();
			
			c =  hybridDrainageInspectRecord.get2FieldData(" id desc", "isUpload", "true", "userAccount", ivUserAccount); // 計算已上傳
			if(c!=null){
				int yesUpload =c.getCount(); // 計算資料數
				ivYesUploadBtnTV.setText(yesUpload+"筆"); 
				c.close();
				if(isUpload=="true"){
					resetViewBtn(yesUpload); // 重新計算已上傳
				}
			}
			
			hybridDrainageInspectRecord.close();
		}
	}



	/**
	 * 計算btn有沒有需要消失
	 * @param countNum
	 */
	private void resetViewBtn(int countNum) {
		// With zero rows, delete, select-all and upload are hidden on either tab. With any rows,
		// all three are shown.
		if (countNum == 0) {
			ivDeleteBtn.setVisibility(View.INVISIBLE);
			ivSelectAllBtn.setVisibility(View.INVISIBLE);
			if (isUpload == "false") {
				ivUploadBtn.setVisibility(View.INVISIBLE);
			} else {
				ivUploadBtn.setVisibility(View.INVISIBLE);
			}
		} else {
			ivDeleteBtn.setVisibility(View.VISIBLE);
			ivSelectAllBtn.setVisibility(View.VISIBLE);
			if (isUpload == "false") {
				ivUploadBtn.setVisibility(View.VISIBLE);
			} else {
				ivUploadBtn.setVisibility(View.VISIBLE);
			}
		}
	}

	/**************************************************************************************************************************************************/


	/**run**/
	public void run() {
		// Blocks the calling thread for about four seconds: it sleeps 2 s, reloads once after the
		// first sleep, sleeps 2 s more, and then returns. An interrupt is only logged and the loop
		// goes on.
		int count = 0;
		while (count < 2) {
			count++;
			Log.i(TAG, "count=" + count);
			try {
				Thread.sleep(2000); // 重新整理時間間隔
				if (count == 1)
				{
					reFresh(isUpload,isCheckAll);
				}
			} catch (InterruptedException e) {
				Log.e(TAG, e.toString());
			}
		}
	}
	
	
	/***
	 * 更新sqlite資料 
	 * 
	 * @param id
	 * @param field 更新的field
	 * @param value 值 
	 */
	public void updateSqliteSurveyRecord(String id,String field,String value){
		// Writes the single field for the given id only when type is 1. For every other type the
		// method does nothing.
		if(type==1){
			HSWaterGateInspectRecord waterGateInspectRecord = new HSWaterGateInspectRecord(this, false); // 作業紀錄 
			ContentValues content = new ContentValues();
			content.put(field, value);
			waterGateInspectRecord.updateDataByID(id, content);
		}
			
	}

	/**
	 * 偵測網路是否有連上 
	 * 
	 * @return
	 */
	public boolean checkInternetConnection() {
		// getActiveNetworkInfo gives null when no network is active, so the null check comes
		// before isConnected. The method returns true only for a connected active network.
		ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();

		// 網路關閉時info會是null
		if (info != null && info.isConnected()) {
			return info.isConnected();
		}
		return false;
	}
	
	/**
	 * Called when a key was pressed down and not handled by any of the views
	 * inside of the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is only logged. super still performs the default handling, so the activity closes
		// as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.i(TAG, "按了 KEYCODE_BACK");
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Called by the system when the device configuration changes while your
	 * activity is running.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only logs the new orientation. super is called afterwards as the framework requires.
		if (newConfig.orientation == Configuration.ORIENTATION_UNDEFINED) {
			Log.i(TAG, "↑ ?排");
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) { // 設定成直排
			Log.i(TAG, "↑ 直排");
		} else {
			Log.i(TAG, "↑ 雜排");
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 建立選單
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 4 is the value that onOptionsItemSelected matches for logout.
		menu.add(0, 4, 0, getResources().getString(R.string.menu_logout)).setIcon(android.R.drawable.ic_menu_revert); // 登出

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * 選單項目點選
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection
		Intent intent = new Intent();
		switch (item.getItemId()) {
		case 4: // 登出
			
			// Logout blanks the account, name, type and department preferences, opens
			// LoginActivity and finishes this screen. A later onStart would read an empty account
			// and match no records.
			SharedPreferencesModal.saveSharedPreferences(HSInspectRecordActivity.this, "account", "");
			SharedPreferencesModal.saveSharedPreferences(HSInspectRecordActivity.this, "name", "");
			SharedPreferencesModal.saveSharedPreferences(HSInspectRecordActivity.this, "type", "");
			SharedPreferencesModal.saveSharedPreferences(HSInspectRecordActivity.this, "department", "");

			intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * params[0] is the isUpload value and params[1] is the isCheckAll value, both as text, and
	 * they are forwarded to getData in that order.
	 */
	class LoadingDataAsyncTask extends AsyncTask<String, Integer, Object>{

		ProgressDialog progressDialog = null;
		
		@Override
		protected void onPreExecute() {
			// The last two arguments make the dialog indeterminate and cancelable. Cancelling only
			// closes the dialog, and the load keeps running.
			progressDialog = ProgressDialog.show(
					ivContext, "", getResources().getString(R.string.dialog_loading), true, true);
		}

		@Override
		protected Object doInBackground(String... params) {
			// getData reads the rows off the UI thread. The shared list is filled and the list
			// view bound only afterwards, in onPostExecute.
			getData(params[0],params[1]);
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// The rows are bound before the loading dialog is dismissed.
			HSST_totalData.clear();
			HSST_totalData.addAll(ivLoadedData);
			showData();
			progressDialog.dismiss();
		}
	}
}
