/*
 * Lists the current account's survey records stored in SQLite, split into a not-uploaded tab and
 * an uploaded tab, and lets the user select, delete or upload them. onStart reads the account from
 * shared preferences and calls reFresh. reFresh clears the static totalData, starts
 * LoadingDataAsyncTask to read rows in the background, and recomputes both tab counts on the UI
 * thread. The task's getData fills ivLoadedData off the UI thread, and onPostExecute copies it
 * into totalData and binds the list adapter. Delete and upload start one async task per checked
 * row, each handed a SurveyRecordInterface callback that clears select-all and reloads.
 */
package tw.gov.melvaren.pro.activity.survey;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.HashMap;
import java.util.LinkedList;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.activity.survey.asyn.DeleteDataAsyncTask;
import tw.gov.melvaren.pro.activity.survey.asyn.UploadDataAsyncTask;
import tw.gov.melvaren.pro.adapter.EmptyCustomAdapter;
import tw.gov.melvaren.pro.adapter.survey.SurveyRecordAdapter;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.data.sqldata.SurveyProjRecord;
import tw.gov.melvaren.pro.template.survey.SurveyRecordTemplate;

public class SurveyRecordActivity extends SurveyRecordTemplate implements Runnable{
	private static final String TAG ="SurveyRecordActivity";
	/**
	 * Codes captured by registerBtnListener; the one shared listener switches on them to pick each
	 * button's action.
	 */
	private static final int NoUpload = 0;
	private static final int YesUpload = 1;
	private static final int DeleteType = 2;
	private static final int UploadType =3;
	private static final int SelectAllType=4;
	
	/**
	 * Holds "true" or "false" and is passed to getData as the isUpload column value to match, so
	 * it selects which tab's rows load.
	 */
	private String isUpload="false";
	/**
	 * When "true", every row loaded next gets "check" set to "true"; only setCheckAllBtn changes
	 * it.
	 */
	private String isCheckAll="false";
	
	private String ServerUrl="";
	private String userAccount="";
	/**
	 * Static, so all instances share it. Each map holds one record's columns as strings plus a
	 * "check" entry of "true" or "false", which getCheckCount, delete and upload read.
	 */
	public static LinkedList<HashMap<String,Object>> totalData=new LinkedList<HashMap<String,Object>>();
	/**
	 * Rows read by the last background load; copied into totalData on the UI thread.
	 */
	private LinkedList<HashMap<String,Object>> ivLoadedData=new LinkedList<HashMap<String,Object>>();
	/**
	 * Kept so onDestroy can cancel the load and close its progress dialog.
	 */
	private LoadingDataAsyncTask ivLoadingTask=null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbstractContentView(R.layout.survey_listview_board);
        
        init();
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		// Read on every start, before reFresh, because getData and refreshCaseCount filter rows by
		// this account.
		userAccount=SharedPreferencesModal.getSharedPreferences(this, "account");
		Log.i(TAG, "userAccount="+userAccount);
		//--->do things for refresh
		reFresh(isUpload,isCheckAll);		
	}
	
	/**
	 * totalData is emptied at once, so getCheckCount returns 0 until onPostExecute refills it. The
	 * tab counts are recomputed synchronously while the rows still load.
	 */
	public  void  reFresh(String isUpload,String isCheckAll)
    {
    	//do refresh with date
		totalData.clear();    
    	ivLoadingTask=new LoadingDataAsyncTask();
    	// The argument order matches getData's parameters (ServerUrl, status, CheckStatus), which
    	// doInBackground passes through as params[0..2].
    	ivLoadingTask.execute(ServerUrl,isUpload,isCheckAll);//showData put inside that function

    	//refresh btn's count
    	refreshCaseCount();
    }
	
	@Override
	protected void onDestroy() {
		if(ivLoadingTask!=null){
			// cancel(false) does not stop a running getData, but it keeps onPostExecute from
			// running, so the dialog has to be dismissed here.
			ivLoadingTask.cancel(false);
			if(ivLoadingTask.sd!=null && ivLoadingTask.sd.isShowing()){
				ivLoadingTask.sd.dismiss();
			}
		}
		super.onDestroy();
	}
	
	private void init(){
		// Stores which screen is current in shared preferences under "which_now_activity".
		SharedPreferencesModal.saveSharedPreferences(this,"which_now_activity",getResources().getString(R.string.SurveyRecordActivity));
		setTitle("巡查紀錄");
		Bundle bundle=this.getIntent().getExtras();
		
		registerBtnListener(noUploadBtn,NoUpload);
		registerBtnListener(yesUploadBtn,YesUpload);
		registerBtnListener(deleteBtn,DeleteType);
		registerBtnListener(uploadBtn,UploadType);
		registerBtnListener(selectAllBtn,SelectAllType);
		
		//callRefresh
		new SurveyRecordInterface()
		{
			@Override
			public void callRefresh() {
				//--->do things for refresh
				setCheckAllBtn(false);			
				reFresh(isUpload,isCheckAll);
			}
		};
	}
	
	/**
	 * The two tab buttons swap the selected background, set the upload label and isUpload, clear
	 * select-all and reload. The other three buttons call delete, upload, or toggle select-all.
	 */
	private void registerBtnListener(Button btn,final int type){
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch(type){
				case NoUpload:
					noUploadBtn.setBackgroundResource(R.drawable.list_btn_left_s);
					yesUploadBtn.setBackgroundResource(R.drawable.list_btn_right);
					uploadBtn.setVisibility(View.VISIBLE);
					uploadBtn.setText("上傳");
					isUpload="false";
					setCheckAllBtn(false);			
					reFresh(isUpload,isCheckAll);
					break;
					
				case YesUpload:
					noUploadBtn.setBackgroundResource(R.drawable.list_btn_left);
					yesUploadBtn.setBackgroundResource(R.drawable.list_btn_right_s);
					uploadBtn.setVisibility(View.VISIBLE);
					uploadBtn.setText("重新上傳");
					isUpload="true";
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
					// A tag of null, "" or "no" counts as not selected, so the first press selects
					// all. The reload then rebuilds every row's check from isCheckAll, which
					// replaces any checks made one by one.
					if(selectAllBtn.getTag()==null||selectAllBtn.getTag().equals("")||selectAllBtn.getTag().equals("no")){
						setCheckAllBtn(true);
					}else{
						setCheckAllBtn(false);
					}
					reFresh(isUpload,isCheckAll);
					break;
				}
			}
		});
	}
	
	/**
	 * Keeps the tag, the background and isCheckAll in step. Callers reload afterwards so the new
	 * state reaches the rows.
	 */
	private void setCheckAllBtn(boolean bool){
		if(bool){
			selectAllBtn.setTag("yes");
			selectAllBtn.setBackgroundResource(R.drawable.list_btn_right_s);
			isCheckAll="true";
		}else{
			selectAllBtn.setTag("no");
			selectAllBtn.setBackgroundResource(R.drawable.list_btn_right);
			isCheckAll="false";
		}
	}
	
	/**
	 * With no checked row it shows a reminder and stops. Otherwise it asks for confirmation,
	 * showing the count, for example "(3)" for three checked rows.
	 */
	private void delete(){
		if(getCheckCount()<=0){
			new AlertDialog.Builder(this)
			.setTitle("提醒").setIcon(R.drawable.attention_icon)
			.setMessage("請選擇巡查項目...") 
			.setPositiveButton("確定",new DialogInterface.OnClickListener() 
			{       
				
				@Override public void onClick (DialogInterface dialog, int which) 
				{
				}
			}).show();  
			
			return;
		}
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("刪除巡查")
		.setIcon(R.drawable.error_icon)
		.setMessage("是否要刪除,共"+"("+getCheckCount()+")"+"筆")
		.setPositiveButton("確定",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// Starts one DeleteDataAsyncTask per checked row, passing isUpload. Each task gets
				// its own callback that clears select-all and reloads.
				for(int i=0; i<totalData.size();i++){
					HashMap<String,Object> map=totalData.get(i);
					// Every row built by getData has a "check" entry, so this get does not return
					// null for those rows.
					if(map.get("check").equals("true"))
					{ 
						SurveyRecordInterface dtfi=new SurveyRecordInterface() {
							@Override
							public void callRefresh() {
								setCheckAllBtn(false);
								reFresh(isUpload,isCheckAll);
							}
						};
						new DeleteDataAsyncTask(SurveyRecordActivity.this,dtfi,isUpload).execute(map);
						
					}
				}
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialog.show();
	}
	
	/**
	 * Checks that something is selected, then that the network is connected, and only then starts
	 * one UploadDataAsyncTask per checked row.
	 */
	private void upload(){
		
		if(getCheckCount()<=0){
			new AlertDialog.Builder(this)
			.setTitle("提醒").setIcon(R.drawable.attention_icon)
			.setMessage("請選擇巡查結果...") 
			.setPositiveButton("確定",new DialogInterface.OnClickListener() 
			{       
				
				@Override public void onClick (DialogInterface dialog, int which) 
				{
				}
			}).show();  
			
			return;
		}
		
		if(!SurveyRecordActivity.this.checkInternetConnection()){
			new AlertDialog.Builder(this)
			.setTitle("提醒").setIcon(R.drawable.attention_icon)
			.setMessage("偵測到網路未連線") 
			.setPositiveButton("確定",new DialogInterface.OnClickListener() 
			{       
				
				@Override public void onClick (DialogInterface dialog, int which) 
				{
				}
			}).show();  
			return;
		}
		
		for(int i=0; i<totalData.size();i++){
			HashMap<String,Object> map=totalData.get(i);
			if(map.get("check").equals("true")){
				SurveyRecordInterface dtfi=new SurveyRecordInterface() {
					@Override
					public void callRefresh() {
						// These three lines set the same state as setCheckAllBtn(false).
						selectAllBtn.setTag("no");
						selectAllBtn.setBackgroundResource(R.drawable.list_btn_right);
						isCheckAll="false";	
						reFresh(isUpload,isCheckAll);
					}
				};
				new UploadDataAsyncTask(this,dtfi).execute(map);
			}
		}
	}
	
	/**
	 * Counts rows whose "check" is "true"; gives 0 while totalData is empty, for example during a
	 * reload.
	 */
	public int getCheckCount()
	{
		int checkCount=0;
		for(int i=0; i<totalData.size();i++)
		{
			HashMap<String,Object> map=totalData.get(i);
			if(map.get("check").equals("true")){checkCount++;}
		}
		return checkCount;
	}
	
	/**
	 * Reads this user's rows whose isUpload equals the given value, newest id first, for
	 * onPostExecute to put into totalData. Every column is copied as a string.
	 */
	private void getData(String ServerUrl,String Query_case_verify_status,String CheckStatus){
		SurveyProjRecord spr=new SurveyProjRecord(this,false);
		Cursor mCursor=spr.getSelfUserData(" id desc","isUpload",Query_case_verify_status,"userAccount",userAccount);
		// The loop is bounded by getCount, so an empty cursor never reads a row.
		mCursor.moveToFirst();
		LinkedList<HashMap<String,Object>> rows=new LinkedList<HashMap<String,Object>>();
		for (int i = 0; i < mCursor.getCount(); i++) 
		{
			HashMap<String,Object> v1Map=new HashMap<String,Object>();
			String[] columnNames=mCursor.getColumnNames();
			for(int m=0;m<columnNames.length;m++)
			{
				Log.e(TAG,"columnName="+columnNames[m]+" : "+mCursor.getString(m));
				v1Map.put(columnNames[m], mCursor.getString(m));
			}
			// Every row gets the same value, so after select-all each row starts checked.
			v1Map.put("check", CheckStatus);
			
			Bundle sample_bundle=SurveyRecordActivity.this.getIntent().getExtras();
			// If the launching intent has projectType "3", only rows of type "3" are kept;
			// otherwise those rows are left out. For example, 5 rows with 2 of type "3" give 2
			// rows in the first case and 3 in the second.
			if(sample_bundle!=null&&sample_bundle.containsKey("projectType")&&"3".equals(sample_bundle.getString("projectType"))){
				if(v1Map.get("projectType").equals("3"))rows.add(v1Map);
			}else{
				if(!(v1Map.get("projectType").equals("3")))rows.add(v1Map);
			}

			mCursor.moveToNext();
		}
		mCursor.close();
		spr.close();
		// A new list is assigned rather than filling a shared one, so onPostExecute on the UI
		// thread reads only a finished list.
		ivLoadedData=rows;
	}
	
	/**
	 * With rows present it sets a new SurveyRecordAdapter. Otherwise it shows a toast and a
	 * one-line empty adapter.
	 */
	private void showData(){
		if(totalData!=null&&totalData.size()!=0){
			
			SurveyRecordAdapter adapter=new SurveyRecordAdapter(this);
			mainListView.setAdapter(adapter);
		}else{
			Toast.makeText(this, getResources().getString(R.string.toast_nodata), Toast.LENGTH_SHORT).show();;
			mainListView.setAdapter(new EmptyCustomAdapter(this,
			new String[]{"查無資料"}));
		}
	}
	
	/**
	 * Applies the same project-type split as getData. For each status it takes the total count
	 * minus the type-"3" count, or only the type-"3" count when the intent asks for type 3. For
	 * example, 7 not uploaded with 2 of type "3" shows "5筆" normally and "2筆" for type 3.
	 */
	private void refreshCaseCount(){
		int noUploadCount=0;
		int yesUploadCount=0;
		int special_noUploadCount=0;
		int special_yesUploadCount=0;
		SurveyProjRecord spr=new SurveyProjRecord(this,false);
		String Query_case_verify_status="false";
		String Query_projectType="";
		//noUploadCount
		Cursor noUpload_cursor=spr.getSelfUserData(" id desc","isUpload",Query_case_verify_status,"userAccount",userAccount);
		if(noUpload_cursor!=null){
			noUploadCount=noUpload_cursor.getCount();noUpload_cursor.close();}
		//special_noUploadCount
		Query_projectType="3";
		noUpload_cursor=spr.getSelfUserData(" id desc","isUpload",Query_case_verify_status,"userAccount",userAccount,"projectType",Query_projectType);
		if(noUpload_cursor!=null){special_noUploadCount=noUpload_cursor.getCount();}
		noUpload_cursor.close();
		
		Bundle sample_bundle=SurveyRecordActivity.this.getIntent().getExtras();
		
		if(sample_bundle!=null&&sample_bundle.containsKey("projectType")&&"3".equals(sample_bundle.getString("projectType"))){
			
			noUploadCount=special_noUploadCount;
		}else{
			noUploadCount=noUploadCount-special_noUploadCount;
		}
		
		
		noUploadBtnText.setText(noUploadCount+"筆");
		// Only the tab being shown decides whether the action buttons are visible.
		if(isUpload=="false"){
			resetViewBtn(noUploadCount);
		}
		
		//yesUploadCount
		Query_case_verify_status="true";
		Cursor yesUpload_cursor=spr.getSelfUserData(" id desc","isUpload",Query_case_verify_status,"userAccount",userAccount);
		if(yesUpload_cursor!=null){yesUploadCount=yesUpload_cursor.getCount();}
		//special_yesUploadCount
		Query_projectType="3";
		noUpload_cursor=spr.getSelfUserData(" id desc","isUpload",Query_case_verify_status,"userAccount",userAccount,"projectType",Query_projectType);
		if(noUpload_cursor!=null){special_yesUploadCount=noUpload_cursor.getCount();}
		noUpload_cursor.close();
		
		if(sample_bundle!=null&&sample_bundle.containsKey("projectType")&&"3".equals(sample_bundle.getString("projectType"))){
			
			yesUploadCount=special_yesUploadCount;
			
		}else{
			yesUploadCount=yesUploadCount-special_yesUploadCount;
		}
		
		yesUploadBtnText.setText(yesUploadCount+"筆");
		yesUpload_cursor.close();
		
		if(isUpload=="true"){
			resetViewBtn(yesUploadCount);
		}
		spr.close();
	}
	
	/**
	 * With count 0 it hides delete, select-all and upload; otherwise it shows them.
	 */
	private void resetViewBtn(int count){
		if(count==0){
			deleteBtn.setVisibility(View.INVISIBLE);
			selectAllBtn.setVisibility(View.INVISIBLE);
			if(isUpload=="false"){
				uploadBtn.setVisibility(View.INVISIBLE);
			}else{
				uploadBtn.setVisibility(View.INVISIBLE);
			}
		}else{
			deleteBtn.setVisibility(View.VISIBLE);
			selectAllBtn.setVisibility(View.VISIBLE);
			if(isUpload=="false"){
				uploadBtn.setVisibility(View.VISIBLE);
			}else{
				uploadBtn.setVisibility(View.VISIBLE);
			}
			
		}
	}
	
	/**
	 * An inner class, so doInBackground can call getData and onPostExecute can reach totalData and
	 * showData.
	 */
	class LoadingDataAsyncTask extends AsyncTask<String, Integer, Object> {
		ProgressDialog sd=null;
		@Override
		protected void onPreExecute() {
			// The dialog is indeterminate and cancelable; its reference is kept so onDestroy can
			// dismiss it.
			sd = ProgressDialog.show(mCtx, "", getResources().getString(R.string.dialog_loading), true,true);
			
		}
		@Override
		protected Object doInBackground(String... params) {
			
			getData(params[0],params[1],params[2]);
			return null;
		}
		@Override
		protected void onPostExecute(Object result) {
			// Runs on the UI thread, after getData has read the rows in the background.
			totalData.clear();
			totalData.addAll(ivLoadedData);
			showData();
			sd.dismiss();
		}
	}
	
	@Override
	public void run() {
		int runTimes=2;
		for(int i=0;i<runTimes;i++){
			Log.i(TAG, "count="+(i+1));
			try {
				Thread.sleep(2000);
				// Only pass 1 matches a case; pass 2 only sleeps.
				switch((i+1)){
				case 1:
					//--->do things for refresh
					reFresh(isUpload,isCheckAll);
					break;
				}
			} catch (InterruptedException e) {
				Log.e(TAG,e.toString());
			}			
		}
	}
	/**
	 * Updates one column of the record with the given id. The SurveyProjRecord opened here
	 * is never closed.
	 */
	public void updateSqliteSurveyRecord(String id, String key,String value){
		SurveyProjRecord sop = new SurveyProjRecord(this, false);
		ContentValues mUpdateValues = new ContentValues();
		// Only this one column is written; the other columns of the row stay as they are.
		mUpdateValues.put(key, value);
		sop.updateData_by_id(id, mUpdateValues);
		
	}
}
