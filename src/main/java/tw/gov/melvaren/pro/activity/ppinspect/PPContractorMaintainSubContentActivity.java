/*
 * Records a contractor's maintenance check of a portable pump. The header shows the project, the
 * pump, the operator, the location and today's date, taken from static "current" holders and
 * shared preferences. The form collects five maintenance items, a run result, a comment, four
 * photo captions and exactly four photos picked in PPImageGridActivity. Upload validates the form,
 * inserts a row through PPInspectRecord, reads that row back by its id into a map and hands the
 * map to PPInspectRecordUploadTask. The static photoPathAL is handed to PPContentPhotoController
 * and is replaced whenever the picker returns paths.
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.activity.ppinspect.asynctask.PPInspectRecordUploadTask;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.data.sqldata.PPInspectRecord;
import tw.gov.melvaren.pro.datatype.PPInspectProject;
import tw.gov.melvaren.pro.datatype.PPLocation;
import tw.gov.melvaren.pro.datatype.PortablePump;

public class PPContractorMaintainSubContentActivity extends Activity implements OnClickListener {

    /**
     * Request code for the photo picker; onActivityResult acts only on results that carry this
     * code.
     */
    private final static int PhotoPickMoreRequestCode = 9999;
    /**
     * Message type that the handler turns into a short toast using message.obj as the text.
     */
    private static final int MAKE_TOAST_TEXT = 1;

    private TextView ivAttributeTV, ivRecordDateTV, ivLatLonTV;
    private EditText ivPhotoMsg1ET, ivPhotoMsg2ET, ivPhotoMsg3ET, ivPhotoMsg4ET, ivCommentET, ivMTN2ET, ivMTN3ET;
    private Button ivPhotoGetBtn, ivUploadBtn, ivCancelBtn, ivPhotoMsg1Btn, ivPhotoMsg2Btn, ivPhotoMsg3Btn, ivPhotoMsg4Btn;
    private RadioButton ivRunResultOK, ivRunResultNG;
    private CheckBox ivMTN1CB, ivMTN4CB, ivMTN5CB;
    private PPContentPhotoController ivPhotoController;

    /**
     * Preset captions offered by every caption dialog; picking the first entry clears the field
     * instead of writing that text.
     */
    private String[] ivPhotoCanMsgs = {"空白", "試車運轉日期", "啟動沈水馬達", "量測電壓"};
    private AlertDialog ivPhoto1CanMsgsAD;

    private AlertDialog ivPhoto2CanMsgsAD;

    private AlertDialog ivPhoto3CanMsgsAD;

    private AlertDialog ivPhoto4CanMsgsAD;

    public static String TAG = "PPContractorMaintainSubContentActivity";
    /**
     * Id of the row inserted by the last save attempt, where -1 means no insert succeeded;
     * isSaveResultOK sets it and uploadResult reads it.
     */
    private long ivRecordID = -1;

    /**
     * Read once in setKnownAttributes, then shown in the header and stored as the uploader's name
     * in the record.
     */
    private String ivUserName;
    /**
     * Created while the activity is built on the main thread, so the picker's background work can
     * post toasts here instead of touching the UI from its worker thread.
     */
    private Handler myMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == MAKE_TOAST_TEXT) {
                mMakeTextToast(message.obj.toString(), false);
            }
            super.handleMessage(message);
        }
    };

    /**
     * Static, so it outlives any one activity instance; it is replaced (not mutated) when the
     * picker returns, which is why the controller must be handed the new list.
     */
    public static ArrayList<String> photoPathAL = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pp_contractor_maintain_sub_content);

        // Cleared before setInteractiveEvents gives the list to the photo controller, so photos
        // picked for an earlier form never carry over.
        photoPathAL.clear();
        setUI();
        setInteractiveEvents();
        // Must run after setUI, because it writes into the views that setUI looks up.
        setKnownAttributes();
    }

    private void setUI() {
        ivAttributeTV = (TextView) findViewById(R.id.ivAttributeTV);
        ivMTN1CB = (CheckBox) findViewById(R.id.ivMTN1CB);
        ivMTN2ET = (EditText) findViewById(R.id.ivMTN2ET);
        ivMTN3ET = (EditText) findViewById(R.id.ivMTN3ET);
        ivMTN4CB = (CheckBox) findViewById(R.id.ivMTN4CB);
        ivMTN5CB = (CheckBox) findViewById(R.id.ivMTN5CB);

        ivRecordDateTV = (TextView) findViewById(R.id.ivRecordDateTV);
        ivRunResultOK = (RadioButton) findViewById(R.id.ivRunResultOK);
        ivRunResultNG = (RadioButton) findViewById(R.id.ivRunResultNG);
        ivCommentET = (EditText) findViewById(R.id.ivCommentET);

        ivLatLonTV = (TextView) findViewById(R.id.ivLatLonTV);
        ivPhotoMsg1ET = (EditText) findViewById(R.id.ivPhotoMsg1ET);
        ivPhotoMsg2ET = (EditText) findViewById(R.id.ivPhotoMsg2ET);
        ivPhotoMsg3ET = (EditText) findViewById(R.id.ivPhotoMsg3ET);
        ivPhotoMsg4ET = (EditText) findViewById(R.id.ivPhotoMsg4ET);

        ivPhotoMsg1Btn = (Button) findViewById(R.id.ivPhotoMsg1Btn);
        ivPhotoMsg2Btn = (Button) findViewById(R.id.ivPhotoMsg2Btn);
        ivPhotoMsg3Btn = (Button) findViewById(R.id.ivPhotoMsg3Btn);
        ivPhotoMsg4Btn = (Button) findViewById(R.id.ivPhotoMsg4Btn);

        ivPhotoGetBtn = (Button) findViewById(R.id.ivPhotoGetBtn);

        ivCancelBtn = (Button) findViewById(R.id.ivCancelBtn);
        ivUploadBtn = (Button) findViewById(R.id.ivUploadBtn);
    }

    private void setInteractiveEvents() {


        // Each caption button gets its own dialog bound to its own EditText; the dialog is built
        // once and shown again on every click.
        ivPhoto1CanMsgsAD = getMutiItemDialog(ivPhotoMsg1ET);
        ivPhotoMsg1Btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ivPhoto1CanMsgsAD.show();
            }

        });

        ivPhoto2CanMsgsAD = getMutiItemDialog(ivPhotoMsg2ET);
        ivPhotoMsg2Btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ivPhoto2CanMsgsAD.show();
            }

        });

        ivPhoto3CanMsgsAD = getMutiItemDialog(ivPhotoMsg3ET);
        ivPhotoMsg3Btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ivPhoto3CanMsgsAD.show();
            }

        });

        ivPhoto4CanMsgsAD = getMutiItemDialog(ivPhotoMsg4ET);
        ivPhotoMsg4Btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ivPhoto4CanMsgsAD.show();
            }

        });


        // The controller starts with the empty list; later picks swap in a new list through
        // setPhotoArrayList.
        ivPhotoController = new PPContentPhotoController(this, photoPathAL);

        // Logs used heap (total minus free) divided by 1000 and labelled KB, so it can be compared
        // with the logs taken before and after picking.
        Runtime runtimeT = Runtime.getRuntime();
        Log.i(TAG, "memory init 開始: " + (runtimeT.totalMemory() - runtimeT.freeMemory()) / 1000 + " KB.");
        ivPhotoGetBtn.setOnClickListener(this);
        ivUploadBtn.setOnClickListener(this);
        ivCancelBtn.setOnClickListener(this);



    }

    /**
     * Builds a list dialog of the preset captions; the chosen index looks up ivPhotoCanMsgs, so
     * choosing index 2 writes the third caption into inET, and index 0 writes an empty string.
     */
    private AlertDialog getMutiItemDialog(final EditText inET) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(PPContractorMaintainSubContentActivity.this);
        builder1.setItems(ivPhotoCanMsgs, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (ivPhotoCanMsgs[item].equals("空白")) {
                    inET.setText("");
                } else {
                    inET.setText(ivPhotoCanMsgs[item]);
                }
            }
        });
        return builder1.create();
    }


    private void setKnownAttributes() {
        // The project, pump and location holders are dereferenced without null checks here, so all
        // three must be set before this activity starts.
        PPInspectProject ppProject = PPInspectProject.CURRENT_PP_PRJOECT;
        String attr = "";
        attr += "專案:" + ppProject.projName;

        PortablePump pp = PortablePump.CURRENT_PP;

        attr += "\n抽水機編號:" + pp.unitNumber;
        attr += "\n抽水機類型:" + pp.type;
        attr += "\n管徑:" + pp.caliberMachine;


        ivUserName = SharedPreferencesModal.getSharedPreferences(this, "name");
        attr += "\n維護操作人員:" + ivUserName;


        ivAttributeTV.setText(attr);

        setLatLonText(PPLocation.CURRENT_LOCATION.latitude, PPLocation.CURRENT_LOCATION.longitide);

        Date now = new Date();
        // Date.getMonth is zero-based, hence the +1; on March 5 this yields "3/5" with no year,
        // and that text is later saved as the start-run date.
        String dateStr = (now.getMonth() + 1) + "/" + now.getDate();
        ivRecordDateTV.setText(dateStr);


    }

    public void setLatLonText(double Latitude, double Longitude) {
        // Rounds to four decimals for display only, e.g. 25.033012 and 121.565432 give
        // "(25.0330,121.5654)".
        String LatText = String.format("(%1$.4f,%2$.4f)", Latitude, Longitude);
        ivLatLonTV.setText(LatText);
    }


    @Override
    public void onClick(View v) {
        // Separate checks, but a given view matches at most one button, so only one action runs
        // per click.
        if (v == ivPhotoGetBtn) {
            gotoPhotoGallary();
        }

        if (v == ivUploadBtn) {
            saveAndUpload();
        }

        if (v == ivCancelBtn) {


            cancel();
        }

    }

    private void gotoPhotoGallary() {
        Intent photoPickMoreIntent = new Intent();
        photoPickMoreIntent.setClass(this, PPImageGridActivity.class);
        Runtime runtimeT = Runtime.getRuntime();
        Log.i(TAG, "memory " + " gotoPhotoGallary 之前: " + (runtimeT.totalMemory() - runtimeT.freeMemory()) / 1000 + " KB.");
        startActivityForResult(photoPickMoreIntent, PhotoPickMoreRequestCode);
    }


    /**
     * Saving happens only after validation passes, and upload only after the insert returns a
     * usable row id.
     */
    private void saveAndUpload() {
        if (isReadyToSave()) {
            if (isSaveResultOK()) {
                uploadResult();
            }
        }
    }


    //檢查完整性
    private boolean isReadyToSave() {

        // Checks run in a fixed order and stop at the first failure, so the user sees one problem
        // per attempt; text items only reject the empty string, so spaces pass.
        if (!ivMTN1CB.isChecked()) {
            showRemindAlertDialog("「維護保養檢查項目1」未打勾!");
            return false;
        }
        if (ivMTN2ET.getText().toString().equals("")) {
            showRemindAlertDialog("「維護保養檢查項目2」未填寫!");
            return false;
        }
        if (ivMTN3ET.getText().toString().equals("")) {
            showRemindAlertDialog("「維護保養檢查項目3」未填寫!");
            return false;
        }
        if (!ivMTN4CB.isChecked()) {
            showRemindAlertDialog("「維護保養檢查項目4」未打勾!");
            return false;
        }
        if (!ivMTN5CB.isChecked()) {
            showRemindAlertDialog("「維護保養檢查項目5」未打勾!");
            return false;
        }

        if (!ivRunResultOK.isChecked() && !ivRunResultNG.isChecked()) {
            showRemindAlertDialog("「運轉狀況」結果未選擇!");
            return false;
        }

        // Exactly four photos are required, one for each caption field; three or five both fail.
        if (photoPathAL.size() != 4) {
         showRemindAlertDialog("需選擇剛好4張相片上傳!");
            return false;
        }

        // A pump id that is blank after trimming is rejected as well as a missing pump.
        if (PortablePump.CURRENT_PP == null || PortablePump.CURRENT_PP.ppid.trim().equals("")) {
            showRemindAlertDialog("移動式抽水機選擇有問題，請重新打卡選擇!");
            return false;
        }
        return true;
    }

    //儲存
    private synchronized boolean isSaveResultOK() {
        // Synchronized on the activity, so two saves cannot overlap on the same instance.
        boolean result = false;

        String ppid = PortablePump.CURRENT_PP.ppid;
        String pumpEquipmentNumber = PortablePump.CURRENT_PP.unitNumber;

        String uploaderAccount = SharedPreferencesModal.getSharedPreferences(this, "account");

        String projectID = PPInspectProject.CURRENT_PP_PRJOECT.projID;
        String projectName = PPInspectProject.CURRENT_PP_PRJOECT.projName;
        String ppType = PortablePump.CURRENT_PP.type;
        String recordTime = PPLib.getCurrentTimeString();

        // String concatenation keeps full double precision, unlike the four-decimal display text.
        String latitude = "" + PPLocation.CURRENT_LOCATION.latitude;
        String longitude = "" + PPLocation.CURRENT_LOCATION.longitide;

        // Every record is saved first with isUpload set to "false".
        String isUpload = "false";


        // Checkboxes are stored as "1" when checked and "0" otherwise.
        String maintainPlanCB1 = (ivMTN1CB.isChecked()) ? "1" : "0";
        String maintainPlanET2 = ivMTN2ET.getText().toString();
        String maintainPlanET3 = ivMTN3ET.getText().toString();
        String maintainPlanCB4 = (ivMTN4CB.isChecked()) ? "1" : "0";
        String maintainPlanCB5 = (ivMTN5CB.isChecked()) ? "1" : "0";

        String startRunDate = ivRecordDateTV.getText().toString();
        // Any state other than OK is stored as the failure value; validation has already ensured
        // that one of the two buttons is checked.
        String runResult = (ivRunResultOK.isChecked()) ? "正常" : "異常";
        String comment = ivCommentET.getText().toString();


        String m1Desc = ivPhotoMsg1ET.getText().toString();
        String m2Desc = ivPhotoMsg2ET.getText().toString();
        String m3Desc = ivPhotoMsg3ET.getText().toString();
        String m4Desc = ivPhotoMsg4ET.getText().toString();

        // The selected photo paths are stored as one JSON string produced by PPLib.
        String uploadImgUrlF = PPLib.getJsonPhotoUrls(photoPathAL);

        PPInspectRecord mPPInspectRecord = new PPInspectRecord(this, false);
        try {
            // Reset first so that a failed insert cannot leave an older id behind, which would
            // make the check below report success.
            ivRecordID = -1;
            // Positional arguments must match insertData's parameter order exactly; the runs of
            // empty strings fill columns this record type does not use, so moving one value shifts
            // every later column.
            ivRecordID = mPPInspectRecord.insertData(
                    uploaderAccount, ivUserName, latitude, longitude, projectID, projectName,
                    PPInspectProject.TYPE_CONTRACTOR_SUB, ppid, pumpEquipmentNumber, ppType,
                    recordTime, uploadImgUrlF, m1Desc, m2Desc, m3Desc, m4Desc,
                    isUpload,
                    "", "", "", "", "",
                    "", "", "", "", "",
                    "", "", "", "", "",
                    "", "", "", "", "",
                    "", "", "", "", "",
                    startRunDate, "", "", runResult, comment, ""
                    , maintainPlanCB1, maintainPlanET2, maintainPlanET3, maintainPlanCB4, maintainPlanCB5, "", "", "", "", "", "", "", "", ""

            );
        } catch (Exception e) {
            Log.e(TAG, "插入失敗" + e.toString());
        } finally {
            // The helper is closed whether the insert succeeds or throws.
            mPPInspectRecord.close();
        }


        // Any id of zero or more counts as a successful save.
        if (ivRecordID > -1) {
            result = true;
        }

        return result;
    }

    //執行上傳函數
    private void uploadResult() {

        PPInspectRecord mPPInspectRecord = new PPInspectRecord(this, false);

        // Reads back the row just saved, so the upload sends exactly the stored values, keyed by
        // column name.
        Cursor c = mPPInspectRecord.getDataByID("" + ivRecordID);
        // The result of moveToFirst is not checked; the row inserted moments earlier is expected
        // to exist.
        c.moveToFirst();
        HashMap recordItems = new HashMap();
        String[] columnName = c.getColumnNames();
        for (int i = 0; i < columnName.length; i++) {
            Log.e(TAG, "columnName=" + columnName[i] + " : " + c.getString(i));
            recordItems.put(columnName[i], c.getString(i));
        }

        c.close();
        mPPInspectRecord.close();

        // The upload runs asynchronously; this method returns as soon as the task is started.
        new PPInspectRecordUploadTask(this, true).execute(recordItems);

        // Cleared as soon as the task starts; the record map already holds the photo paths as the
        // stored JSON string.
        photoPathAL.clear();
    }

    /**
     * The OK button's handler is empty; clicking it simply closes the dialog and leaves the form
     * as it was.
     */
    private void showRemindAlertDialog(String message) {
        new AlertDialog.Builder(this)
                .setTitle("提醒")
                .setIcon(R.drawable.attention_icon)
                .setMessage(message)
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Closes the form without saving, discarding any entered data.
     */
    private void cancel() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.i(TAG, "onActivityResult");
        Log.i(TAG, "RESULT_OK=" + Activity.RESULT_OK + " , RESULT_CANCELED=" + Activity.RESULT_CANCELED);
        Log.i(TAG, "requestCode=" + requestCode);
        Log.i(TAG, "resultCode=" + resultCode);

        switch (requestCode) {

            case (PhotoPickMoreRequestCode): {
                switch (resultCode) {
                    // On cancel the controller restarts with the current list unchanged.
                    case Activity.RESULT_CANCELED:
                        Log.i(TAG, "得到PhotoPickMoreRequestCode RESULT_CANCEL");
                        ivPhotoController.startPhotoController();
                        break;
                    case Activity.RESULT_OK:
                        Log.i(TAG, "得到PhotoPickMoreRequestCode RESULT_OK");

                        // On RESULT_OK the returned Intent is used without a null check.
                        final Bundle bundle = data.getExtras();
                        // A cancellable progress dialog covers the swap of the photo list.
                        new AsyncTask<Void, Void, Void>() {

                            ProgressDialog sd = null;

                            @Override
                            protected void onPreExecute() {
                                sd = ProgressDialog.show(PPContractorMaintainSubContentActivity.this, "",
                                        getResources().getString(R.string.dialog_loading), true, true);
                            }

                            @Override
                            protected Void doInBackground(Void... params) {

                                try {
                                    // A missing or empty "paths" list keeps the previous
                                    // selection; the toast goes through the handler because this
                                    // code runs off the UI thread.
                                    if (bundle.getStringArrayList("paths") != null && bundle.getStringArrayList("paths").size() > 0) {
                                        // Replaces the static list reference, so later validation
                                        // and saving see the new paths, and the controller is
                                        // given the same list.
                                        photoPathAL = bundle.getStringArrayList("paths");
                                        ivPhotoController.setPhotoArrayList(photoPathAL);


                                    } else {
                                        myMessageHandler.obtainMessage(MAKE_TOAST_TEXT, "無選取照片").sendToTarget();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                // Runs on the UI thread: dismisses the spinner, logs heap use
                                // after picking, then restarts the controller on the updated list.
                                sd.dismiss();
                                Runtime runtimeT2 = Runtime.getRuntime();
                                Log.i(TAG,
                                        "memory gotoPhotoGallary 之後: "
                                                + (runtimeT2.totalMemory() - runtimeT2.freeMemory()) / 1000
                                                + " KB.");
                                ivPhotoController.startPhotoController();
                            }

                        }.execute();
                        break;
                    default:
                        Log.i(TAG, "得到PhotoPickMoreRequestCode default");
                        break;
                }
                break;
            }
        }
    }


    /**
     * isLong chooses between the long and short toast durations.
     */
    public void mMakeTextToast(String str, boolean isLong) {
        if (isLong == true) {
            Toast.makeText(this, str, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
        }

    }


}
