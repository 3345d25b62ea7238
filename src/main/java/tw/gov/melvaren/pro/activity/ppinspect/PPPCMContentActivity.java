/*
 * Records one inspection of a portable pump. It shows the current project, pump, user and
 * location, and collects a status for each inspection item, whether water was actually pumped,
 * free-text notes, and four photos with captions. onCreate binds views, hides items that do not
 * apply to the pump, wires spinners and dialogs, and fills the header. The upload button validates
 * the form, inserts a row into the local PPInspectRecord database, reads that row back, and passes
 * it to PPInspectRecordUploadTask. Photo paths live in the static photoPathAL, which this
 * activity, PPContentPhotoController and the picker result handler share.
 */
package tw.gov.melvaren.pro.activity.ppinspect;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.activity.ppinspect.asynctask.PPInspectRecordUploadTask;
import tw.gov.melvaren.pro.adapter.OneFieldCustomAdapter;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.data.sqldata.PPInspectRecord;
import tw.gov.melvaren.pro.datatype.PPInspectProject;
import tw.gov.melvaren.pro.datatype.PPLocation;
import tw.gov.melvaren.pro.datatype.PortablePump;

public class PPPCMContentActivity extends Activity implements View.OnClickListener{
	
	/**
	 * The Message "what" code that myMessageHandler turns into a short toast, so background work
	 * can report to the user on the main thread.
	 */
	private static final int MAKE_TOAST_TEXT=1;
	
	public static String TAG=PPPCMContentActivity.class.getSimpleName();
	private RelativeLayout ivItem1Layout,ivItem2Layout,ivItem3Layout,ivItem4Layout,ivItem5Layout,ivItem6Layout;
	private TextView ivAttributeTV,ivLatLonTV,ivItem1DesTV,ivItem2DesTV,ivItem3DesTV,ivItem4DesTV,ivItem5DesTV,ivItem6DesTV;
		private RadioButton ivPumpWaterYes,ivPumpWaterNo;
		private Spinner 
			ivItem1Spinner,
			ivItem2Spinner,
			ivItem3Spinner,
			ivItem4Spinner,
			ivItem5Spinner,
			ivItem6Spinner;
		private EditText 
			ivProblemDescriptionET,ivImprovementET;
		private EditText 
			ivPhotoMsg1ET,
			ivPhotoMsg2ET,
			ivPhotoMsg3ET,
			ivPhotoMsg4ET;
		private Button ivPhotoMsg1Btn,ivPhotoMsg2Btn,ivPhotoMsg3Btn,ivPhotoMsg4Btn;
		private AlertDialog ivPhoto1CanMsgsAD,ivPhoto2CanMsgsAD,ivPhoto3CanMsgsAD,ivPhoto4CanMsgsAD;
		private Button ivPhotoGetBtn,ivCancelBtn,ivUploadBtn;
		
		
	/**
	 * Spinner labels for every item. Position 0 ("--") means nothing was chosen, and isReadyToSave
	 * rejects it. The saved value is the position as a string, so reordering this array changes
	 * the stored codes (for example "計畫改善" is stored as "2").
	 */
	private String[] status=new String[]{"--","正常","計畫改善","注意改善","立即改善"};
	
	/**
	 * Per-item descriptions, indexed by the same spinner position as status. Each array must keep
	 * five entries or MyListener will index past its end. Entry 0 is empty so "--" shows no
	 * description.
	 */
	private String[] ivItem1Msgs=new String[]{"","正常","操作時有異常現象，但仍能維持正常運轉","機組老舊且必須經常作維修","抽水機組無法正常運轉"};
	private String[] ivItem2Msgs=new String[]{"","正常","操作時有異常現象，但仍能維持正常運轉","機組老舊且必須經常作維修","抽水機組無法正常運轉"};
	private String[] ivItem3Msgs=new String[]{"","正常","操作時有異常現象，但仍能維持正常運轉","機組老舊且必須經常作維修","抽水機組無法正常運轉"};
	private String[] ivItem4Msgs=new String[]{"","正常","橡膠老化","鋼圈外露","進水管破損或管路不順"};
	private String[] ivItem5Msgs=new String[]{"","正常","漏油","油被竊","不足供72小時使用"};
	private String[] ivItem6Msgs=new String[]{"","正常","未充飽電","超過2年或蓄電力不佳","不堪用"};
	
	/**
	 * Canned photo captions offered by the four caption dialogs. Choosing "空白" clears the caption
	 * field instead of inserting text.
	 */
	private String[] ivPhotoMsgs=new String[]{"空白","管件:良好","管件:鋼絲外露不影響出水",
			"管件:鋼絲外露影響出水建議更換","是否出水:是","是否出水:水位未到未出水","是否出水:機組故障無法出水",
			"電瓶:良好","電瓶:電力不足須用電霸","電瓶:電力不足無法啟動"};
	
	private PPContentPhotoController ivPhotoController;
	
	/**
	 * Static list shared by the activity and the photo controller. It is reset in onCreate and
	 * after upload, and replaced by the picker result. It must hold exactly 4 paths before the
	 * form can be saved.
	 */
	public static ArrayList<String> photoPathAL=new ArrayList<String>();
	
	private String ivUserName;
	
	/**
	 * Row id returned by the local insert. -1 means no row was saved, and uploadResult reads the
	 * row back by this id.
	 */
	private long ivRecordID=-1;
	
	/**
	 * Request code that marks the photo-grid result in onActivityResult.
	 */
	private static final int PhotoPickMoreRequestCode=9999;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pp_pcm_content);
		// Clears photos left in the static list by an earlier form, so they are not counted or
		// uploaded with this one.
		photoPathAL.clear();
		// setUI must run first because the other two setup methods use the views it binds.
		setUI();
		setInteractiveEvents();
		setKnownAttributes();
	}
	
	private void setUI(){
		ivItem1Layout=(RelativeLayout) findViewById(R.id.ivItem1Layout);
		ivItem2Layout=(RelativeLayout) findViewById(R.id.ivItem2Layout);
		ivItem3Layout=(RelativeLayout) findViewById(R.id.ivItem3Layout);
		ivItem4Layout=(RelativeLayout) findViewById(R.id.ivItem4Layout);
		ivItem5Layout=(RelativeLayout) findViewById(R.id.ivItem5Layout);
		ivItem6Layout=(RelativeLayout) findViewById(R.id.ivItem6Layout);
		
		ivAttributeTV=(TextView) findViewById(R.id.ivAttributeTV);
		ivPumpWaterYes=(RadioButton) findViewById(R.id.ivPumpWaterYes);
		ivPumpWaterNo=(RadioButton) findViewById(R.id.ivPumpWaterNo);
		ivItem1Spinner=(Spinner) findViewById(R.id.ivItem1Spinner);
		ivItem2Spinner=(Spinner) findViewById(R.id.ivItem2Spinner);
		ivItem3Spinner=(Spinner) findViewById(R.id.ivItem3Spinner);
		ivItem4Spinner=(Spinner) findViewById(R.id.ivItem4Spinner);
		ivItem5Spinner=(Spinner) findViewById(R.id.ivItem5Spinner);
		ivItem6Spinner=(Spinner) findViewById(R.id.ivItem6Spinner);
		ivItem1DesTV=(TextView) findViewById(R.id.ivItem1DesTV);
		ivItem2DesTV=(TextView) findViewById(R.id.ivItem2DesTV);
		ivItem3DesTV=(TextView) findViewById(R.id.ivItem3DesTV);
		ivItem4DesTV=(TextView) findViewById(R.id.ivItem4DesTV);
		ivItem5DesTV=(TextView) findViewById(R.id.ivItem5DesTV);
		ivItem6DesTV=(TextView) findViewById(R.id.ivItem6DesTV);
		ivProblemDescriptionET=(EditText) findViewById(R.id.ivProblemDescriptionET);
		ivImprovementET=(EditText) findViewById(R.id.ivImprovementET);
		ivLatLonTV=(TextView) findViewById(R.id.ivLatLonTV);
    	
    	
    	ivPhotoMsg1ET=(EditText) findViewById(R.id.ivPhotoMsg1ET);
    	ivPhotoMsg2ET=(EditText) findViewById(R.id.ivPhotoMsg2ET);
    	ivPhotoMsg3ET=(EditText) findViewById(R.id.ivPhotoMsg3ET);
    	ivPhotoMsg4ET=(EditText) findViewById(R.id.ivPhotoMsg4ET);
		ivPhotoMsg1Btn=(Button) findViewById(R.id.ivPhotoMsg1Btn);
		ivPhotoMsg2Btn=(Button) findViewById(R.id.ivPhotoMsg2Btn);
		ivPhotoMsg3Btn=(Button) findViewById(R.id.ivPhotoMsg3Btn);
		ivPhotoMsg4Btn=(Button) findViewById(R.id.ivPhotoMsg4Btn);
		
		ivPhotoGetBtn=(Button) findViewById(R.id.ivPhotoGetBtn);
		ivCancelBtn=(Button) findViewById(R.id.ivCancelBtn);
		ivUploadBtn=(Button) findViewById(R.id.ivUploadBtn);
		// Only the inspection items that apply to this pump type / caliber are shown
		PortablePump pp = PortablePump.CURRENT_PP;
		// Submersible pumps show only items 2 and 3. Otherwise a "3英吋" caliber shows items 2–5,
		// and any other pump shows all six. Hidden spinners stay at position 0, are skipped by
		// validation, and are saved as "0".
		if(pp.type.equals("沉水式")){
			ivItem1Layout.setVisibility(View.GONE);
			ivItem2Layout.setVisibility(View.VISIBLE);
			ivItem3Layout.setVisibility(View.VISIBLE);
			ivItem4Layout.setVisibility(View.GONE);
			ivItem5Layout.setVisibility(View.GONE);
			ivItem6Layout.setVisibility(View.GONE);
		}else if(pp.caliberMachine.equals("3英吋")){
				ivItem1Layout.setVisibility(View.GONE);
				ivItem2Layout.setVisibility(View.VISIBLE);
				ivItem3Layout.setVisibility(View.VISIBLE);
				ivItem4Layout.setVisibility(View.VISIBLE);
				ivItem5Layout.setVisibility(View.VISIBLE);
				ivItem6Layout.setVisibility(View.GONE);
			
		}else{
			ivItem1Layout.setVisibility(View.VISIBLE);
			ivItem2Layout.setVisibility(View.VISIBLE);
			ivItem3Layout.setVisibility(View.VISIBLE);
			ivItem4Layout.setVisibility(View.VISIBLE);
			ivItem5Layout.setVisibility(View.VISIBLE);
			ivItem6Layout.setVisibility(View.VISIBLE);
		}
	}

	private void setInteractiveEvents(){
		// Every spinner shows the same status labels. MyListener pairs each one with its own
		// description array and TextView.
		ivItem1Spinner.setAdapter(new OneFieldCustomAdapter(this, status, status));
		ivItem1Spinner.setOnItemSelectedListener(new MyListener(ivItem1Msgs, ivItem1DesTV));
		
		ivItem2Spinner.setAdapter(new OneFieldCustomAdapter(this, status, status));
		ivItem2Spinner.setOnItemSelectedListener(new MyListener(ivItem2Msgs, ivItem2DesTV));
		
		ivItem3Spinner.setAdapter(new OneFieldCustomAdapter(this, status, status));
		ivItem3Spinner.setOnItemSelectedListener(new MyListener(ivItem3Msgs, ivItem3DesTV));
		
		ivItem4Spinner.setAdapter(new OneFieldCustomAdapter(this, status, status));
		ivItem4Spinner.setOnItemSelectedListener(new MyListener(ivItem4Msgs, ivItem4DesTV));
		
		ivItem5Spinner.setAdapter(new OneFieldCustomAdapter(this, status, status));
		ivItem5Spinner.setOnItemSelectedListener(new MyListener(ivItem5Msgs, ivItem5DesTV));
		
		ivItem6Spinner.setAdapter(new OneFieldCustomAdapter(this, status, status));
		ivItem6Spinner.setOnItemSelectedListener(new MyListener(ivItem6Msgs, ivItem6DesTV));
		
		// One caption dialog is built per photo caption field and reused on every button press.
		ivPhoto1CanMsgsAD=getMutiItemDialog(ivPhotoMsgs, ivPhotoMsg1ET);
		ivPhoto2CanMsgsAD=getMutiItemDialog(ivPhotoMsgs, ivPhotoMsg2ET);
		ivPhoto3CanMsgsAD=getMutiItemDialog(ivPhotoMsgs, ivPhotoMsg3ET);
		ivPhoto4CanMsgsAD=getMutiItemDialog(ivPhotoMsgs, ivPhotoMsg4ET);
		
		ivPhotoMsg1Btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ivPhoto1CanMsgsAD.show();
			}
		});
		
		ivPhotoMsg2Btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ivPhoto2CanMsgsAD.show();
			}
		});
		
		ivPhotoMsg3Btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ivPhoto3CanMsgsAD.show();
			}
		});
		
		ivPhotoMsg4Btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ivPhoto4CanMsgsAD.show();
			}
		});
		
		
		// The controller starts with the current static list. onActivityResult later hands it a
		// replacement list through setPhotoArrayList.
		ivPhotoController=new PPContentPhotoController(this, photoPathAL);
		
		Runtime runtime=Runtime.getRuntime();
		// Logs used heap in KB, computed as (total − free) / 1000.
		Log.i(TAG, "memory init 開始: "+(runtime.totalMemory()-runtime.freeMemory())/1000L+" KB.");
		
		ivPhotoGetBtn.setOnClickListener(this);
		ivUploadBtn.setOnClickListener(this);
		ivCancelBtn.setOnClickListener(this);
	}
	
	/**
	 * Builds a list dialog over items. Tapping an entry writes that text into Msg, or clears Msg
	 * for "空白". The user can still edit the field afterwards.
	 */
	private AlertDialog getMutiItemDialog(final String[] items,final EditText Msg){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	if(items[which].equals("空白")){
		    		Msg.setText("");
		    	}else{
		    		Msg.setText(items[which]);
		    	}
		    }
		});
		return builder.create();
	}
	
	/**
	 * Spinner listener that mirrors the selected position's description into its TextView.
	 */
	private class MyListener implements AdapterView.OnItemSelectedListener{

		private String[] ivMsgs;
		private TextView ivTV;
		
		public MyListener(String[] ivMsgs,TextView ivTV) {
			this.ivMsgs=ivMsgs;
			this.ivTV=ivTV;
		}
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// The position indexes both status and ivMsgs. For example, position 3 on item 5 shows
			// "油被竊".
			ivTV.setText(ivMsgs[position]);
			
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
		
	}
	
	/**
	 * Builds the multi-line read-only header from the static current project, pump and location.
	 * It also caches the user name for the later insert.
	 */
	private void setKnownAttributes(){
		String projectName="專案:"+PPInspectProject.CURRENT_PP_PRJOECT.projName;
		
		String ppUnitNumber="\n抽水機編號:"+PortablePump.CURRENT_PP.unitNumber;
		
		String pumpType="\n抽水機類型:"+PortablePump.CURRENT_PP.type;
		String caliberMachine="\n管徑:"+PortablePump.CURRENT_PP.caliberMachine;
		
		ivUserName=SharedPreferencesModal.getSharedPreferences(this, "name");
		String insepectName="\n督導人員:"+ivUserName;
		
		ivAttributeTV.setText(
				
				projectName+
				ppUnitNumber+
				pumpType+
				caliberMachine+
				insepectName
				);
			
		setLatLonText(PPLocation.CURRENT_LOCATION.latitude, PPLocation.CURRENT_LOCATION.longitide);
		
	}
	
	public void setLatLonText(double lat,double lon){
		String temp="";
		// Rounds to four decimals. For example, lat 25.03301 and lon 121.56541 become
		// "(25.0330,121.5654)".
		temp=String.format("(%1$.4f,%2$.4f)", lat,lon);
		ivLatLonTV.setText(temp);
	}

	@Override
	public void onClick(View v) {
		
		// One handler for the three action buttons. Each click matches at most one branch.
		if(v==ivPhotoGetBtn){gotoPhotoGallary();}
		if(v==ivUploadBtn){saveAndUpload();}
		if(v==ivCancelBtn){cancel();}
		
	}
	
	private void gotoPhotoGallary(){
		Intent i=new Intent();
		i.setClass(this,PPImageGridActivity.class);
		
		Runtime runtime=Runtime.getRuntime();
		Log.i(TAG, "memory  gotoPhotoGallary 之前: "+(runtime.totalMemory()-runtime.freeMemory())/1000L+" KB.");
		
		// The chosen paths come back in onActivityResult under PhotoPickMoreRequestCode.
		startActivityForResult(i, PhotoPickMoreRequestCode);
	}
	
	private void saveAndUpload(){
		// Short-circuit order matters. The insert runs only when validation passes, and the upload
		// runs only when the insert produced a row id.
		if(isReadyToSave() && isSaveResultOK()){uploadResult();}
	}
	
	private boolean isReadyToSave(){
		// Checks run in order. The first failure shows one reminder dialog and returns false, so
		// the user fixes one problem at a time.
		if(!(ivPumpWaterYes.isChecked() || ivPumpWaterNo.isChecked())){
			showRemindAlertDialog("「保養時有無實際抽水」未選擇!");
			return false;
		}
		// Item checks apply only to visible items, matching the visibility rules set in setUI.
		if(ivItem1Layout.getVisibility()==View.VISIBLE && ivItem1Spinner.getSelectedItemPosition()==0){
			showRemindAlertDialog("「真空泵」結果未選擇!");		
			return false;
		}
		if(ivItem2Layout.getVisibility()==View.VISIBLE && ivItem2Spinner.getSelectedItemPosition()==0){
			showRemindAlertDialog("「抽水機組」結果未選擇!");
			return false;
		}
		if(ivItem3Layout.getVisibility()==View.VISIBLE && ivItem3Spinner.getSelectedItemPosition()==0){
			showRemindAlertDialog("「動力設備」結果未選擇!");
			return false;
		}
		if(ivItem4Layout.getVisibility()==View.VISIBLE && ivItem4Spinner.getSelectedItemPosition()==0){
			showRemindAlertDialog("「進出水管」結果未選擇!");
			return false;
		}
		if(ivItem5Layout.getVisibility()==View.VISIBLE && ivItem5Spinner.getSelectedItemPosition()==0){
			showRemindAlertDialog("「油料情形」結果未選擇!");
			return false;
		}
		if(ivItem6Layout.getVisibility()==View.VISIBLE && ivItem6Spinner.getSelectedItemPosition()==0){
			showRemindAlertDialog("「電瓶」結果未選擇!");
			return false;
		}
		
		// Exactly four photos are required, one for each caption field.
		if(photoPathAL.size()!=4){
			showRemindAlertDialog("需選擇剛好4張照片上傳!");
			return false;
		}
		// A blank or whitespace-only ppid also fails.
		if(PortablePump.CURRENT_PP == null || PortablePump.CURRENT_PP.ppid.trim().equals("")){
			showRemindAlertDialog("移動式抽水機選擇有問題，請重新打卡選擇!");
			return false;
		}
		
		return true;
	}
	
	private boolean isSaveResultOK(){
		// Collects every column value. Spinner positions become the strings "0" to "4", and
		// latitude and longitude are stored as plain double text.
		String ppID=PortablePump.CURRENT_PP.ppid;
		String ppUnitNumber=PortablePump.CURRENT_PP.unitNumber;
		String accountID= SharedPreferencesModal.getSharedPreferences(this,"account"); 
		String ppType=PortablePump.CURRENT_PP.type;
		String inspectTime=PPLib.getCurrentTimeString();
		String latitude=""+PPLocation.CURRENT_LOCATION.latitude;
		String longitude=""+PPLocation.CURRENT_LOCATION.longitide;
		String projectID=PPInspectProject.CURRENT_PP_PRJOECT.projID;
		String projectName=PPInspectProject.CURRENT_PP_PRJOECT.projName;
		String actualPump;
			// Validation guarantees one radio button is checked, so "0" here means No.
			if(ivPumpWaterYes.isChecked()){actualPump="1";}else{actualPump="0";};
		String item1=ivItem1Spinner.getSelectedItemPosition()+"";
		String item2=ivItem2Spinner.getSelectedItemPosition()+"";
		String item3=ivItem3Spinner.getSelectedItemPosition()+"";
		String item4=ivItem4Spinner.getSelectedItemPosition()+"";
		String item5=ivItem5Spinner.getSelectedItemPosition()+"";
		String item6=ivItem6Spinner.getSelectedItemPosition()+"";
		String problemDescription=ivProblemDescriptionET.getText().toString();
		String improvement=ivImprovementET.getText().toString();
		String photoMsg1=ivPhotoMsg1ET.getText().toString();
		String photoMsg2=ivPhotoMsg2ET.getText().toString();
		String photoMsg3=ivPhotoMsg3ET.getText().toString();
		String photoMsg4=ivPhotoMsg4ET.getText().toString();
		String jsonPhotoUrls=PPLib.getJsonPhotoUrls(photoPathAL);
		
		PPInspectRecord db=new PPInspectRecord(this, false);
		
		boolean isInsertSuccess=false ;
		try {
			// Reset before inserting so that a thrown exception leaves -1, not the id of a
			// previous record.
			ivRecordID=-1;
			// Arguments are positional. The literal "false" and the empty strings hold places for
			// columns this form does not fill, and removing or shifting them would move later
			// values into the wrong parameters.
			ivRecordID=db.insertData(
					accountID,ivUserName,
					latitude,longitude,
					projectID,projectName,
					PPInspectProject.TYPE_PCM,
					ppID,ppUnitNumber,ppType,
					inspectTime,
					jsonPhotoUrls,
					photoMsg1,photoMsg2,photoMsg3,photoMsg4,
					"false","","","","",
					"","","","","",
					"","","","","",
					"","","","","",
					"","","","","",
					"","","","","",
					"","","","","",
					"","",
					actualPump,
					item1,item2,item3,item4,item5,item6,
					problemDescription,
					improvement);
		} catch (Exception e) {
			Log.e(TAG, "插入失敗"+e.toString());
		} finally {
			// The database is closed whether the insert succeeded or threw.
			db.close();
		}
		// Either an exception or an id of -1 returns false. Only a log line records the failure,
		// and no dialog is shown.
		if(ivRecordID > -1) {
			isInsertSuccess=true;}
		return isInsertSuccess;
		
	}
	
	private void uploadResult(){
		PPInspectRecord db=new PPInspectRecord(this, false);
		// Reads the just-saved row back, so the upload sends the stored values keyed by their
		// column names.
		Cursor dataByID = db.getDataByID(""+ivRecordID);
		// Positions on the row matching ivRecordID before reading columns by index.
		dataByID.moveToFirst();
		HashMap<String, String> results=new HashMap<String, String>();
		String[] columnNames=dataByID.getColumnNames();
		for(int i=0;i<columnNames.length;i++){
			Log.e(TAG, "columnName="+columnNames[i]+" : "+dataByID.getString(i));
			results.put(columnNames[i], dataByID.getString(i));
		}
		
		dataByID.close();
		db.close();
		// The upload runs as an AsyncTask. The results map already holds the photo URLs as a JSON
		// string, so clearing the list afterwards does not change what is sent.
		new PPInspectRecordUploadTask(PPPCMContentActivity.this,true).execute(results);
		
		// After this, a second press of upload fails the four-photo check until new photos are
		// picked.
		photoPathAL.clear();
	}

	/**
	 * Reminder dialog whose single OK button only dismisses it.
	 */
	private void showRemindAlertDialog(String msg) {
		new AlertDialog.Builder(this)
				.setTitle("提醒")
				.setIcon(R.drawable.attention_icon)
				.setMessage(msg)
				.setPositiveButton("確定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
	}
	
	/**
	 * Leaves without saving anything.
	 */
	private void cancel(){
		this.finish();
	}
	@Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult");
		Log.i(TAG,"RESULT_OK=-1 , RESULT_CANCELED=0");
		Log.i(TAG, "requestCode="+requestCode);
		Log.i(TAG, "resultCode="+resultCode);
	        // Results for other request codes are ignored.
	        if(requestCode==PhotoPickMoreRequestCode){
	        	
	        switch(resultCode){
	        case RESULT_OK:
	        	Log.i(TAG, "得到PhotoPickMoreRequestCode RESULT_OK");
	        	// Only the RESULT_OK branch reads extras from data.
	        	final Bundle bundle=data.getExtras();
	        	// Shows a progress dialog on the UI thread, swaps the photo list in the
	        	// background, then restarts the controller on the UI thread in onPostExecute.
	        	new AsyncTask<Void, Void, Void>(){
	        		ProgressDialog sd=null;
	        		@Override
					protected void onPreExecute() {
	        			sd = ProgressDialog.show(PPPCMContentActivity.this, "", getResources().getString(R.string.dialog_loading), true, true);
					}
					@Override
					protected Void doInBackground(Void... arg0) {
						try{
							// The list is replaced only when a non-empty "paths" list arrives. A
							// missing or empty list keeps the previous photos and shows "無選取照片"
							// instead.
							if(bundle.getStringArrayList("paths")!=null && bundle.getStringArrayList("paths").size() > 0){
								photoPathAL=bundle.getStringArrayList("paths");
								ivPhotoController.setPhotoArrayList(photoPathAL);
							}else{
								// The toast goes through the Handler because this runs on a
								// background thread.
								myMessageHandler.obtainMessage(MAKE_TOAST_TEXT, "無選取照片").sendToTarget();
							}
							
						}catch(Exception e){
							e.printStackTrace();
						}
						return null;
					}
					@Override
					protected void onPostExecute(Void result) {
						sd.dismiss();
						Runtime runtime=Runtime.getRuntime();
						Log.i(TAG, "memory gotoPhotoGallary 之後: "+(runtime.totalMemory()-runtime.freeMemory())/1000L+" KB.");
						ivPhotoController.startPhotoController();
					}
	        		
	        	}.execute();
	        	
	        	break;
	        case RESULT_CANCELED:
	        	Log.i(TAG, "得到PhotoPickMoreRequestCode RESULT_CANCEL");
	        	// On cancel, the controller restarts with the unchanged photo list.
	        	ivPhotoController.startPhotoController();
	        	break;
	        default:
	        	Log.i(TAG, "得到PhotoPickMoreRequestCode default");
	        	break;
	        }
	        
	        }
	}
	
	/**
	 * Created in a field initializer during activity construction, so messages are handled on the
	 * thread that built the activity.
	 */
	private Handler myMessageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==MAKE_TOAST_TEXT){mMakeTextToast(msg.obj.toString(), false);}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * isLongToast picks LENGTH_LONG; otherwise LENGTH_SHORT is used.
	 */
	public void mMakeTextToast(String text,boolean isLongToast){
		if(isLongToast==true){
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
		}else{
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		}
	}
	
}
