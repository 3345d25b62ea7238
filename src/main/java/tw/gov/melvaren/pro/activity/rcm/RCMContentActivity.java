/*
 * Builds one inspection record for the current RCM project and node, then uploads it. The user
 * picks photos in RCMImageGridActivity and may type up to five messages. The chosen paths live in
 * the static photoPathAL, which RCMContentPhotoController also works with. Upload checks that 1–5
 * photos are chosen, then inserts a record through RCMInspectRecord, which sets ivRecordID. It
 * then reads that row back by ID and hands every column to RCMInspectRecordUploadTask. Project,
 * node and path come from statics on RCMInspectActivity, and coordinates come from
 * RCMLocation.CURRENT_LOCATION.
 */
package tw.gov.melvaren.pro.activity.rcm;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.activity.ppinspect.PPLib;
import tw.gov.melvaren.pro.activity.rcm.asynctask.RCMInspectRecordUploadTask;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.data.sqldata.RCMInspectRecord;
import tw.gov.melvaren.pro.datatype.RCMLocation;

public class RCMContentActivity extends Activity implements View.OnClickListener {
	public static String TAG = "RCMContentActivity";

	/**
	 * onActivityResult matches on this code to recognise the gallery's reply.
	 */
	private final static int PhotoPickMoreRequestCode = 9999;

	private RCMContentPhotoController ivPhotoController;

	private TextView ivAttributeTV;
	private TextView ivLatLonTV;
	private EditText ivPhotoMsg1ET;
	private EditText ivPhotoMsg2ET;
	private EditText ivPhotoMsg3ET;
	private EditText ivPhotoMsg4ET;
	private EditText ivPhotoMsg5ET;
	private Button ivPhotoGetBtn;
	private Button ivUploadBtn;
	private Button ivCancelBtn;

	/**
	 * Static, so it outlives this activity. It is cleared in onCreate and after an upload starts,
	 * and replaced by the list the gallery returns.
	 */
	public static ArrayList<String> photoPathAL = new ArrayList<String>();

	private String ivUserName;

	/**
	 * -1 means no saved record. Any ID of 0 or more is the inserted row used by uploadResult.
	 */
	private long ivRecordID = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The project is a static of RCMInspectActivity and is gone once the process was killed.
		if (RCMInspectActivity.st_CurrentProject == null) {
			finish();
			return;
		}
		setContentView(R.layout.rcm_content);
		// Clearing keeps paths left by an earlier screen from showing up in this record.
		photoPathAL.clear();

		setUI();
		setKnownAttributes();
	}

	private void setUI() {
		ivAttributeTV = (TextView) findViewById(R.id.ivAttributeTV);
		ivLatLonTV = (TextView) findViewById(R.id.ivLatLonTV);
		ivPhotoMsg1ET = (EditText) findViewById(R.id.ivPhotoMsg1ET);
		ivPhotoMsg2ET = (EditText) findViewById(R.id.ivPhotoMsg2ET);
		ivPhotoMsg3ET = (EditText) findViewById(R.id.ivPhotoMsg3ET);
		ivPhotoMsg4ET = (EditText) findViewById(R.id.ivPhotoMsg4ET);
		ivPhotoMsg5ET = (EditText) findViewById(R.id.ivPhotoMsg5ET);

		ivPhotoGetBtn = (Button) findViewById(R.id.ivPhotoGetBtn);
		ivCancelBtn = (Button) findViewById(R.id.ivCancelBtn);
		ivUploadBtn = (Button) findViewById(R.id.ivUploadBtn);

		// The controller gets the same list object as photoPathAL at this point.
		ivPhotoController = new RCMContentPhotoController(this, photoPathAL);

		Runtime runtime = Runtime.getRuntime();
        // Logs heap in use (total minus free) divided by 1000, in KB.
        Log.i(TAG, "memory init 開始: " + (runtime.totalMemory() - runtime.freeMemory()) / 1000 + " KB.");
		
		ivPhotoGetBtn.setOnClickListener(this);
		ivUploadBtn.setOnClickListener(this);
		ivCancelBtn.setOnClickListener(this);
	}

	private void setKnownAttributes() {
		String projectTXT = "";
		String routeName = "";
		String secTXT = "";
		String messageTXT = "";

		projectTXT += "專案:" + RCMInspectActivity.st_CurrentProject.name;

		routeName = RCMInspectActivity.getPath();
		routeName = "路徑:" + routeName;
		messageTXT = projectTXT + "\n" + routeName;

		ivUserName = SharedPreferencesModal.getSharedPreferences(this, "name");
		String account = SharedPreferencesModal.getSharedPreferences(this,
				"remoteAccount");
		secTXT = "帳號:" + account;
		messageTXT = messageTXT + "\n" + secTXT;

		ivAttributeTV.setText(messageTXT);
		// The coordinates are read once here, when the screen is built.
		setLatLonText(RCMLocation.CURRENT_LOCATION.latitude,
				RCMLocation.CURRENT_LOCATION.longitide);
	}

	public void setLatLonText(double latitude, double longitude) {
		// Four decimals, so latitude 25.03301 and longitude 121.56543 show as
		// "(25.0330,121.5654)".
		String locationInfo = String.format("(%1$.4f,%2$.4f)", latitude,
				longitude);
		ivLatLonTV.setText(locationInfo);
	}

	@Override
	public void onClick(View v) {
		if (v == ivPhotoGetBtn)
			gotoPhotoGallary();

		if (v == ivUploadBtn)
			saveAndUpload();

		if (v == ivCancelBtn)
			cancel();
	}

	private void gotoPhotoGallary() {
		
		Intent intent = new Intent();
		intent.setClass(this, RCMImageGridActivity.class);
		
		Runtime runtime = Runtime.getRuntime();
        Log.i(TAG, "memory  gotoPhotoGallary 之前: " + (runtime.totalMemory() - runtime.freeMemory()) / 1000 + " KB.");
        
		startActivityForResult(intent, PhotoPickMoreRequestCode);
	}

	private void saveAndUpload() {
		// Short-circuits: nothing is stored unless the photo count passes, and nothing is uploaded
		// unless the insert returns an ID.
		if (isReadyToSave() == true)
			if (isSaveResultOK() == true) {
				uploadResult();
			}
	}

	// 確認必項
	private boolean isReadyToSave() {
		// The allowed range is 1 to 5. For example, 0 or 6 photos shows a reminder and stops the
		// save.
		int photoCount = photoPathAL.size();

		if (photoCount == 0) {
			showRemindAlertDialog("需至少選擇1張相片上傳!");
			return false;
		}
		if (photoCount > 5) {
			showRemindAlertDialog("至多選擇5張相片上傳!");
			return false;
		}
		return true;
	}

	private synchronized boolean isSaveResultOK() {
		String account = SharedPreferencesModal.getSharedPreferences(this,
				"remoteAccount");
		String projectID = RCMInspectActivity.st_CurrentProject.id;
		String projectName = RCMInspectActivity.st_CurrentProject.name;
		String takenDate = PPLib.getCurrentTimeString();
		// Coordinates are stored as full-precision decimal strings, not the 4-decimal display
		// text.
		String lat = "" + RCMLocation.CURRENT_LOCATION.latitude;
		String lon = "" + RCMLocation.CURRENT_LOCATION.longitide;
		String photoMsg1 = ivPhotoMsg1ET.getText().toString();
		String photoMsg2 = ivPhotoMsg2ET.getText().toString();
		String photoMsg3 = ivPhotoMsg3ET.getText().toString();
		String photoMsg4 = ivPhotoMsg4ET.getText().toString();
		String photoMsg5 = ivPhotoMsg5ET.getText().toString();
		// All chosen paths go into the record as one JSON string built by PPLib.
		String photoJsonName = PPLib.getJsonPhotoUrls(photoPathAL);
		String nodeID = RCMInspectActivity.st_CurrnetNodeId;
		String nodePath = RCMInspectActivity.getPath();
		RCMInspectRecord record = new RCMInspectRecord(this, false);
		try {
			// The ID is reset first, so a failed insert leaves -1 rather than a previous record's
			// ID.
			ivRecordID = -1;
			ivRecordID = record.insertData(account, ivUserName, lat, lon,
					projectID, projectName, nodeID, nodePath, takenDate,
					photoJsonName, photoMsg1, photoMsg2, photoMsg3, photoMsg4,
					photoMsg5,
					"false");
			Log.e(TAG, "寫入資料成功!");
		} catch (Exception e) {
			Log.e(TAG, "寫入資料失敗" + e.toString());
		} finally {
			// The record is closed whether or not the insert succeeds.
			record.close();
		}
		// A thrown insert skips the assignment, so this returns false.
		return ivRecordID > -1;
	}

	private void uploadResult() {
		RCMInspectRecord record = new RCMInspectRecord(this, false);
		// The row is read back from storage, so the upload sends exactly what was saved, keyed by
		// column name.
		Cursor cursor = record.getDataByID("" + ivRecordID);
		cursor.moveToFirst();

		HashMap<String, String> dataHM = new HashMap<String, String>();
		String[] columnNames = cursor.getColumnNames();
		for (int i = 0; i < columnNames.length; i++) {
			Log.e(TAG,
					"columnName=" + columnNames[i] + " : "
							+ cursor.getString(i));
			dataHM.put(columnNames[i], cursor.getString(i));
		}
		cursor.close();
		record.close();
		// The upload runs asynchronously with its own copy of the values. That makes it possible
		// to clear the path list straight away.
		new RCMInspectRecordUploadTask(this, true).execute(dataHM);
		photoPathAL.clear();
	}

	private void showRemindAlertDialog(String textMsg) {
		new AlertDialog.Builder(this)
				.setTitle("提醒")
				.setIcon(R.drawable.attention_icon)
				.setMessage(textMsg)
				.setPositiveButton("確定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	private void cancel() {
		finish();
	}

	@Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 
		 Log.i(TAG, "onActivityResult");
		 Log.i(TAG, "RESULT_OK=-1 , RESULT_CANCELED=0");
		 Log.i(TAG, "requestCode=" + requestCode);
		 Log.i(TAG, "resultCode=" + resultCode);
		
		 // Only the gallery request code is handled; any other code is ignored.
		 switch (requestCode) {
		 case PhotoPickMoreRequestCode:
		 switch (resultCode) {
		 // 回傳失敗
		 case RESULT_CANCELED:
			Log.i(TAG, "得到PhotoPickMoreRequestCode RESULT_CANCEL");
			// On cancel the controller is restarted with the paths it already had.
			ivPhotoController.startPhotoController();
		 break;
		 // 回傳成功
		 case RESULT_OK:
			Log.i(TAG, "得到PhotoPickMoreRequestCode RESULT_OK");
			// The extras are read on the UI thread, and the task's background step then reads the
			// path list from them.
			Bundle extras = data.getExtras();
			new AsyncTask<Void, Void, Void>() {
				ProgressDialog progressDialog = null;
	
				@Override
				protected void onPreExecute() {
					progressDialog = ProgressDialog.show(
							RCMContentActivity.this,
							"",
							getResources().getString(R.string.dialog_loading),
							true, true);
				}
	
				@Override
				protected Void doInBackground(Void... arg0) {
					try {
						
						// A non-empty list replaces photoPathAL and is passed to the controller. A
						// missing or empty list keeps the old paths and shows a toast.
						if (extras.getStringArrayList("paths") != null && extras.getStringArrayList("paths").size() > 0) {
							photoPathAL = extras.getStringArrayList("paths");
							ivPhotoController.setPhotoArrayList(photoPathAL);						
							
						}
						else {
							// doInBackground is off the UI thread, so the toast is posted to the
							// handler rather than shown directly.
							myMessageHandler.obtainMessage(MAKE_TOAST_TEXT, "無選取照片").sendToTarget();
						}
						    
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}
	
				@Override
				protected void onPostExecute(Void result) {
					progressDialog.dismiss();
					
					Runtime runtime = Runtime.getRuntime();
			        Log.i(TAG, "memory gotoPhotoGallary 之後: " + (runtime.totalMemory() - runtime.freeMemory()) / 1000 + " KB.");					
					// Runs after the background step, so the controller starts with the newly
					// chosen paths.
					ivPhotoController.startPhotoController();				
				}
			}.execute();
		 break;
		 default:
		 Log.i(TAG, "得到PhotoPickMoreRequestCode default");
		 break;
		 }
		 break;
		 default:
		 break;
		 }
		}
	
	private static final int MAKE_TOAST_TEXT = 1;
	// 顯示TOAST
	private Handler myMessageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MAKE_TOAST_TEXT:
				// Toasts from this handler are always short.
				mMakeTextToast(msg.obj.toString(),
						false);
				break;
				
			
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * toast提示訊息
	 * 
	 * @param mToastText
	 */
	public void mMakeTextToast(String mToastText, boolean isLongToast) {
		if (isLongToast)
			Toast.makeText(this, mToastText, Toast.LENGTH_LONG).show();
		else
			Toast.makeText(this, mToastText, Toast.LENGTH_SHORT).show();
	}
}
