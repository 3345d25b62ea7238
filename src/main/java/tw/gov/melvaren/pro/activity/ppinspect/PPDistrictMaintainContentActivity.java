/*
 * Presents a district maintenance inspection form for the current portable pump. It collects
 * test-run, diesel, battery and appearance results, plus exactly four photos with captions, saves
 * them as one local record and hands that record to an upload task. onCreate binds the views,
 * wires the preset-message dialogs and buttons, then fills in pump, user and location details.
 * Photos come back from PPImageGridActivity through onActivityResult into the static photoPathAL,
 * which PPContentPhotoController also reads. Upload runs isReadyToSave, then isSaveResultOK (the
 * insert stores the row id in ivRecordID), then uploadResult, which reads that row back by id.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public class PPDistrictMaintainContentActivity extends Activity implements
        View.OnClickListener {

    public static String TAG = "PPDistrictMaintainContentActivity";

    /**
     * Message code handled by myMessageHandler to show a short toast; doInBackground uses it
     * because it cannot show a toast off the main thread.
     */
    private static final int MAKE_TOAST_TEXT = 1;// myMessageHandler  
    /**
     * Request code passed to startActivityForResult for the photo picker and matched again in
     * onActivityResult.
     */
    private static final int PhotoPickMoreRequestCode = 9999;// PhotoPick


    private TextView ivAttributeTV;

    private RadioButton ivTestRunResultOKRdoBtn, ivTestRunResultNGRdoBtn;
    private Button ivTestRunMsgBtn;
    private EditText ivTestRunMsgET;
    private AlertDialog ivTestRunCanMsgsAD;
    /**
     * Preset texts for the test-run message dialog; the first entry, "空白" (blank), makes
     * getMutiItemDialog clear the field instead of inserting text.
     */
    private String[] ivTestRunCanMsgs = {"空白",
            "無法啟動，已通知維護廠商進行處理。"};


    private RelativeLayout ivDiselAmountLayout;
    private Spinner ivDiselAmountSpinner;
    private RelativeLayout ivDiselAmountMsgLayout;
    private Button ivDiselAmountMsgBtn;
    private EditText ivDiselAmountMsgET;
    private AlertDialog ivDiselAmountCanMsgsAD;
    /**
     * Index 0, "--", is the unselected placeholder. isReadyToSave rejects position 0, and
     * isSaveResultOK maps the position back through this array, so position 3 saves "3".
     */
    private String[] ivDiselAmounts = {"--", "1", "2", "3", "4", "5", "6",
            "7", "8", "9", "10"};
    private String[] ivDiselAmountCanMsgs = {"空白", "已完成添加。"};


    private RadioGroup ivBatteryRG;
    private RadioButton ivBatteryOKRdoBtn, ivBatteryNGRdoBtn;
    private RelativeLayout ivBatteryMsgLayout;
    private Button ivBatteryMsgBtn;
    private EditText ivBatteryMsgET;
    private AlertDialog ivBatteryCanMsgsAD;
    private String[] ivBatteryCanMsgs = {
            "空白",
            "電瓶電壓不足，已通知維護廠商進行處理。",
            "電瓶失竊，已通報維護廠商進行處理。",
            "電瓶疑似損壞，已通知維護廠商進行處理。"
    };

    private RadioButton ivApperanceOKRdoBtn, ivApperanceNGRdoBtn;
    private Button ivApperanceMsgBtn;
    private EditText ivApperanceMsgET;
    private AlertDialog ivApperanceCanMsgsAD;
    private String[] ivApperanceCanMsgs = {"空白", "明顯損壞"};

    private TextView ivLatLonTV;

    private EditText ivPhotoMsg1ET, ivPhotoMsg2ET, ivPhotoMsg3ET,
            ivPhotoMsg4ET;
    private Button ivPhotoGetBtn, ivCancelBtn, ivUploadBtn;

    /**
     * Static, so the picked paths outlive a single activity instance and are shared with the photo
     * controller; onCreate clears it so each new form starts with no photos.
     */
    public static ArrayList<String> photoPathAL = new ArrayList<String>();
    private PPContentPhotoController ivPhotoController;

    private String ivUserName;
    /**
     * Row id of the last successful insert, or -1 when no record is saved; uploadResult reads the
     * row with this id.
     */
    private long ivRecordID = -1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pp_district_maintain_content);

        // Cleared before setInteractiveEvents hands this same list to PPContentPhotoController.
        photoPathAL.clear();

        // The views must be found first, because the next two calls attach listeners and set text
        // on them.
        setUI();
        setInteractiveEvents();
        setKnownAttributes();
    }

    private void setUI() {
        ivAttributeTV = (TextView) findViewById(R.id.ivAttributeTV);

        ivTestRunResultOKRdoBtn = (RadioButton) findViewById(R.id.ivTestRunResultOK);
        ivTestRunResultNGRdoBtn = (RadioButton) findViewById(R.id.ivTestRunResultNG);
        ivTestRunMsgBtn = (Button) findViewById(R.id.ivTestRunMsgBtn);
        ivTestRunMsgET = (EditText) findViewById(R.id.ivTestRunMsgET);


        ivDiselAmountLayout = (RelativeLayout) findViewById(R.id.ivDiselAmountLayout);
        ivDiselAmountSpinner = (Spinner) findViewById(R.id.ivDiselAmountSpinner);
        ivDiselAmountMsgLayout = (RelativeLayout) findViewById(R.id.ivDiselAmountMsgLayout);
        ivDiselAmountMsgBtn = (Button) findViewById(R.id.ivDiselAmountMsgBtn);
        ivDiselAmountMsgET = (EditText) findViewById(R.id.ivDiselAmountMsgET);


        ivBatteryRG = (RadioGroup) findViewById(R.id.ivBatteryRG);
        ivBatteryOKRdoBtn = (RadioButton) findViewById(R.id.ivBatteryOK);
        ivBatteryNGRdoBtn = (RadioButton) findViewById(R.id.ivBatteryNG);
        ivBatteryMsgLayout = (RelativeLayout) findViewById(R.id.ivBatteryMsgLayout);
        ivBatteryMsgBtn = (Button) findViewById(R.id.ivBatteryMsgBtn);
        ivBatteryMsgET = (EditText) findViewById(R.id.ivBatteryMsgET);


        ivApperanceOKRdoBtn = (RadioButton) findViewById(R.id.ivApperanceOK);
        ivApperanceNGRdoBtn = (RadioButton) findViewById(R.id.ivApperanceNG);
        ivApperanceMsgBtn = (Button) findViewById(R.id.ivApperanceMsgBtn);
        ivApperanceMsgET = (EditText) findViewById(R.id.ivApperanceMsgET);

        ivLatLonTV = (TextView) findViewById(R.id.ivLatLonTV);

        ivPhotoMsg1ET = (EditText) findViewById(R.id.ivPhotoMsg1ET);
        ivPhotoMsg2ET = (EditText) findViewById(R.id.ivPhotoMsg2ET);
        ivPhotoMsg3ET = (EditText) findViewById(R.id.ivPhotoMsg3ET);
        ivPhotoMsg4ET = (EditText) findViewById(R.id.ivPhotoMsg4ET);
        ivPhotoGetBtn = (Button) findViewById(R.id.ivPhotoGetBtn);
        ivCancelBtn = (Button) findViewById(R.id.ivCancelBtn);
        ivUploadBtn = (Button) findViewById(R.id.ivUploadBtn);
    }

    private void setInteractiveEvents() {
        // Each message button gets its own dialog, bound to its own EditText, so a choice only
        // fills that section's field.
        ivTestRunCanMsgsAD = getMutiItemDialog(ivTestRunCanMsgs,
                ivTestRunMsgET);
        ivTestRunMsgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ivTestRunCanMsgsAD.show();
            }
        });

        // The spinner shows the same ivDiselAmounts array that isSaveResultOK later indexes by
        // position, so the two must stay the same array.
        ivDiselAmountSpinner.setAdapter(new OneFieldCustomAdapter(this,
                ivDiselAmounts, ivDiselAmounts));
        ivDiselAmountCanMsgsAD = getMutiItemDialog(
                ivDiselAmountCanMsgs, ivDiselAmountMsgET);
        ivDiselAmountMsgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ivDiselAmountCanMsgsAD.show();
            }
        });

        ivBatteryCanMsgsAD = getMutiItemDialog(ivBatteryCanMsgs,
                ivBatteryMsgET);
        ivBatteryMsgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ivBatteryCanMsgsAD.show();
            }
        });

        ivApperanceCanMsgsAD = getMutiItemDialog(ivApperanceCanMsgs,
                ivApperanceMsgET);
        ivApperanceMsgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ivApperanceCanMsgsAD.show();
            }
        });

        // The controller gets the current list object. onActivityResult later replaces photoPathAL
        // with a new list and passes it through setPhotoArrayList, because the reference given
        // here would otherwise be stale.
        ivPhotoController = new PPContentPhotoController(this, photoPathAL);

        // Logs used heap (total minus free bytes) divided by 1000 and labelled KB; for example,
        // 52,000,000 used bytes logs 52000.
        Runtime info = Runtime.getRuntime();
        long freeSize = info.freeMemory();
        long totalSize = info.totalMemory();
        long usedSize = totalSize - freeSize;
        Log.i(TAG, "memory init 開始: " + usedSize / 1000 + " KB.");

        ivPhotoGetBtn.setOnClickListener(this);
        ivUploadBtn.setOnClickListener(this);
        ivCancelBtn.setOnClickListener(this);
    }


    /**
     * Builds a list dialog from items. Choosing an entry overwrites inET with that entry's text,
     * replacing anything typed, while choosing "空白" empties the field.
     */
    private AlertDialog getMutiItemDialog(final String[] items, final EditText inET) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (items[which].equals("空白")) {
                    inET.setText("");
                } else {
                    inET.setText(items[which]);
                }
            }
        });

        return builder.create();
    }

    /**
     * Reads the static PortablePump.CURRENT_PP and PPLocation.CURRENT_LOCATION, so both must be
     * set before this activity starts.
     */
    private void setKnownAttributes() {
        PortablePump pp = PortablePump.CURRENT_PP;
        String attribute = "抽水機編號:" + pp.unitNumber;
        attribute += "\n抽水機類型:" + pp.type;
        ivUserName = SharedPreferencesModal.getSharedPreferences(this, "name");
        attribute += "\n維護操作人員:" + ivUserName;
        ivAttributeTV.setText(attribute);

        setLatLonText(PPLocation.CURRENT_LOCATION.latitude,
                PPLocation.CURRENT_LOCATION.longitide);

        // Submersible pumps ("沉水式") have no diesel or battery sections. The same type check is
        // repeated in isReadyToSave and isSaveResultOK, so hidden fields are neither required nor
        // saved.
        if (pp.type.equals("沉水式")) {
            ivDiselAmountLayout.setVisibility(View.GONE);
            ivDiselAmountMsgLayout.setVisibility(View.GONE);
            ivBatteryRG.setVisibility(View.GONE);
            ivBatteryMsgLayout.setVisibility(View.GONE);
        } else {
            ivDiselAmountLayout.setVisibility(View.VISIBLE);
            ivDiselAmountMsgLayout.setVisibility(View.VISIBLE);
            ivBatteryRG.setVisibility(View.VISIBLE);
            ivBatteryMsgLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setLatLonText(double lat, double lon) {
        // Six decimals, so latitude 22.99 and longitude 120.2 display as "(22.990000,120.200000)".
        String latLon = String.format("(%1$.6f,%2$.6f)", lat, lon);

        ivLatLonTV.setText(latLon);
    }

    @Override
    public void onClick(View v) {
        // Compares by identity against the three buttons that registered this activity as their
        // listener in setInteractiveEvents.
        if (v == ivPhotoGetBtn)
            gotoPhotoGallary();
        if (v == ivUploadBtn)
            saveAndUpload();
        if (v == ivCancelBtn)
            cancel();
    }

    private void gotoPhotoGallary() {
        Intent intent = new Intent();
        intent.setClass(this, PPImageGridActivity.class);

        Runtime info = Runtime.getRuntime();
        long freeSize = info.freeMemory();
        long totalSize = info.totalMemory();
        long usedSize = totalSize - freeSize;
        Log.i(TAG, "memory  gotoPhotoGallary 之前: " + usedSize / 1000 + " KB.");

        // The picked paths return in onActivityResult under PhotoPickMoreRequestCode.
        startActivityForResult(intent, PhotoPickMoreRequestCode); // PhotoPick
    }

    /**
     * The insert runs only when validation passes, and the upload runs only when the insert
     * produced a row id.
     */
    private void saveAndUpload() {
        if (isReadyToSave()) {
            if (isSaveResultOK())
                uploadResult();
        }
    }

    /**
     * Checks the sections in display order and stops at the first gap, showing a single reminder
     * dialog. It returns true only when every visible section is answered and exactly four photos
     * are picked; three or five photos both fail.
     */
    private boolean isReadyToSave() {
        if (!ivTestRunResultOKRdoBtn.isChecked() && !ivTestRunResultNGRdoBtn.isChecked()) {
            showRemindAlertDialog("「車機試運轉」結果未選擇!");
            return false;
        }

        if (!PortablePump.CURRENT_PP.type.equals("沉水式")) {
            // Position 0 is the "--" placeholder, meaning no diesel level was chosen.
            if (ivDiselAmountSpinner.getSelectedItemPosition() == 0) {
                showRemindAlertDialog("「柴油油位」量未選擇!");
                return false;
            }

            if (!ivBatteryOKRdoBtn.isChecked() && !ivBatteryNGRdoBtn.isChecked()) {
                showRemindAlertDialog("「電瓶」結果未選擇!");
                return false;
            }
        }

        if (!ivApperanceOKRdoBtn.isChecked() && !ivApperanceNGRdoBtn.isChecked()) {
            showRemindAlertDialog("「外觀」結果未選擇!");
            return false;
        }

        if (photoPathAL.size() != 4) {
            showRemindAlertDialog("需選擇剛好4張相片上傳!");
            return false;
        }

        if (PortablePump.CURRENT_PP == null || PortablePump.CURRENT_PP.ppid.trim().equals("")) {
            showRemindAlertDialog(
                    "移動式抽水機選擇有問題，請重新打卡選擇!");
            return false;
        }
        return true;
    }

    /**
     * Gathers the form into strings. Each result is "正常" when its OK button is checked and "異常"
     * otherwise, which relies on validation having ensured one of the pair is checked. Diesel and
     * battery fields stay empty for submersible pumps, and isUpload is stored as "false".
     * Returns true when insertData yields a non-negative id; an exception is logged and leaves -1.
     */
    private boolean isSaveResultOK() {
        String ppid = PortablePump.CURRENT_PP.ppid;
        String unitId = PortablePump.CURRENT_PP.unitNumber;
        String userId = SharedPreferencesModal.getSharedPreferences(this, "account");
        String type = PortablePump.CURRENT_PP.type;
        String projectType = PPInspectProject.TYPE_DISTRICT;
        String time = PPLib.getCurrentTimeString();
        String lat = "" + PPLocation.CURRENT_LOCATION.latitude;
        String lon = "" + PPLocation.CURRENT_LOCATION.longitide;
        String testRunResult = ivTestRunResultOKRdoBtn.isChecked() ? "正常" : "異常";
        String testRunMsg = ivTestRunMsgET.getText().toString();
        String diselAmount = "";
        String diselAmountMsg = "";
        String batteryResult = "";
        String batteryMsg = "";
        if (!type.equals("沉水式")) {
            diselAmount = ivDiselAmounts[ivDiselAmountSpinner.getSelectedItemPosition()];
            diselAmountMsg = ivDiselAmountMsgET.getText().toString();
            batteryResult = ivBatteryOKRdoBtn.isChecked() ? "正常" : "異常";
            batteryMsg = ivBatteryMsgET.getText().toString();
        }
        String apperanceResult = ivApperanceOKRdoBtn.isChecked() ? "正常" : "異常";
        String apperanceMsg = ivApperanceMsgET.getText().toString();
        String photoMsg1 = ivPhotoMsg1ET.getText().toString();
        String photoMsg2 = ivPhotoMsg2ET.getText().toString();
        String photoMsg3 = ivPhotoMsg3ET.getText().toString();
        String photoMsg4 = ivPhotoMsg4ET.getText().toString();
        // Photo paths are stored as one JSON string in the record rather than as separate columns.
        String photoPaths = PPLib.getJsonPhotoUrls(photoPathAL);
        String isUpload = "false";

        PPInspectRecord record = new PPInspectRecord(this, false);
        try {
            // Reset first so that a failed insert cannot leave the previous id behind and be
            // reported as success.
            ivRecordID = -1;
            ivRecordID = record.insertData(userId, ivUserName, lat, lon, "", "", projectType, ppid, unitId, type,
                    time, photoPaths, photoMsg1, photoMsg2, photoMsg3, photoMsg4, isUpload,
                    testRunResult, testRunMsg, diselAmount, diselAmountMsg, batteryResult, batteryMsg,
                    apperanceResult, apperanceMsg,
                    "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                    "", "", "", "", "", "", "", "", "", "", "");
        } catch (Exception e) {
            Log.e(TAG, "插入失敗" + e.toString());
        } finally {
            record.close();
        }
        return ivRecordID > -1;
    }

    /**
     * Reads back the row just inserted using ivRecordID, copies every column into a map keyed by
     * column name, and passes that map to PPInspectRecordUploadTask. The task runs asynchronously,
     * so this method returns before the upload finishes.
     */
    private void uploadResult() {
        PPInspectRecord record = new PPInspectRecord(this, false);
        Cursor c = record.getDataByID("" + ivRecordID);
        // Positions the cursor on the single row matching the id before the getString calls.
        c.moveToFirst();
        HashMap<String, String> myInspectResult = new HashMap<String, String>();
        String[] columnNames = c.getColumnNames();
        for (int i = 0; i < columnNames.length; i++) {
            Log.e(TAG, "columnName=" + columnNames[i] + " : " + c.getString(i));
            myInspectResult.put(columnNames[i], c.getString(i));
        }
        c.close();
        record.close();


        PPInspectRecordUploadTask uploadTask = new PPInspectRecordUploadTask(this, true);
        uploadTask.execute(myInspectResult);

        // Clears the shared list so the next form starts empty; the paths already sent are in the
        // map, inside the saved JSON column.
        photoPathAL.clear();
    }

    /**
     * Informational only; the OK button's handler is empty, so pressing it just closes the dialog.
     */
    private void showRemindAlertDialog(String warnMsg) {
        new AlertDialog.Builder(this)
                .setTitle("提醒")
                .setIcon(R.drawable.attention_icon)
                .setMessage(warnMsg)
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                    }
                }).show();
    }

    private void cancel() {
        this.finish();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent intent) {
        Log.i(TAG, "onActivityResult");
        Log.i(TAG, "RESULT_OK=-1 , RESULT_CANCELED=0");
        Log.i(TAG, "requestCode=" + requestCode);
        Log.i(TAG, "resultCode=" + resultCode);
        // Only the photo-picker request is handled; any other request code is ignored.
        switch (requestCode) {
            case PhotoPickMoreRequestCode:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Log.i(TAG, "得到PhotoPickMoreRequestCode RESULT_OK");
                        // Declared final so the background task below can read the returned
                        // extras.
                        final Bundle bundle = intent.getExtras();

                        (new AsyncTask<Void, Void, Void>() {
                            // The progress dialog is shown on the main thread in onPreExecute and
                            // dismissed in onPostExecute, so it covers the background step.
                            ProgressDialog sd = null;

                            @Override
                            protected void onPreExecute() {
                                sd = ProgressDialog.show(
                                        PPDistrictMaintainContentActivity.this,
                                        "",
                                        getResources().getString(
                                                R.string.dialog_loading),
                                        true, true);
                            }

                            @Override
                            protected Void doInBackground(Void... arg0) {
                                try {
                                    // A non-empty "paths" list replaces photoPathAL and the
                                    // controller's list. A missing or empty list keeps the
                                    // previous photos and posts a toast through the handler, since
                                    // this runs off the main thread.
                                    if (bundle.getStringArrayList("paths") != null && bundle.getStringArrayList("paths").size() > 0) {
                                        photoPathAL = bundle.getStringArrayList("paths");
                                        ivPhotoController.setPhotoArrayList(photoPathAL);

                                    } else {
                                        myMessageHandler.obtainMessage(MAKE_TOAST_TEXT, "無選取照片").sendToTarget();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                sd.dismiss();
                                Runtime info = Runtime.getRuntime();
                                long freeSize = info.freeMemory();
                                long totalSize = info.totalMemory();
                                long usedSize = totalSize - freeSize;
                                Log.i(TAG, "memory gotoPhotoGallary 之後: "
                                        + usedSize / 1000 + " KB.");
                                // The controller is started only after the list is updated. The
                                // cancel branch also starts it, so the existing photos are shown
                                // again.
                                ivPhotoController.startPhotoController();
                            }
                        }).execute();
                        break;
                    case Activity.RESULT_CANCELED:
                        Log.i(TAG, "得到PhotoPickMoreRequestCode RESULT_CANCEL");
                        ivPhotoController.startPhotoController();
                        break;
                    default:
                        Log.i(TAG, "得到PhotoPickMoreRequestCode default");
                }
                break;
        }
    }

    /**
     * Created on the main thread, so its handleMessage runs there. It handles only
     * MAKE_TOAST_TEXT, using msg.obj as the toast text.
     */
    private Handler myMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MAKE_TOAST_TEXT: {
                    mMakeTextToast(msg.obj.toString(), false);
                }
                break;
            }
            super.handleMessage(msg);
        }
    };

    /*Toast*/
    public void mMakeTextToast(String str, boolean isLong) {
        if (isLong) {
            Toast.makeText(this, str, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
        }
    }
}
