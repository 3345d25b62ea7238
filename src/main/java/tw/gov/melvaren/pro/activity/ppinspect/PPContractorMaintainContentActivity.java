/*
 * Collects a contractor's maintenance checklist for the currently selected portable pump, checks
 * it, stores it as a local inspection record and hands that record to an upload task. The shared
 * static selections PortablePump.CURRENT_PP, PPInspectProject.CURRENT_PP_PRJOECT and
 * PPLocation.CURRENT_LOCATION must be set before this screen opens, because onCreate reads them
 * right away. The pump's caliber decides which checklist rows are shown, which are required and
 * which are saved. Photo paths come back from PPImageGridActivity into the static photoPathAL,
 * which PPContentPhotoController also uses. The upload button runs isReadyToSave, then
 * isSaveResultOK, then uploadResult, and each step runs only if the one before it succeeded.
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
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.activity.ppinspect.asynctask.PPInspectRecordUploadTask;
import tw.gov.melvaren.pro.adapter.OneFieldCustomAdapter;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.data.sqldata.PPInspectRecord;
import tw.gov.melvaren.pro.datatype.PPInspectProject;
import tw.gov.melvaren.pro.datatype.PPLocation;
import tw.gov.melvaren.pro.datatype.PortablePump;

/**
 * The activity is the click listener for only the photo, upload and cancel buttons; the
 * dialog-opening buttons get their own anonymous listeners.
 */
public class PPContractorMaintainContentActivity extends Activity  implements OnClickListener{

    public static String TAG = "PPContractorMaintainContentActivity";
    /**
     * Passed to startActivityForResult when opening the picker and matched again in
     * onActivityResult; any other request code is ignored there.
     */
    private final static int PhotoPickMoreRequestCode = 9999;
    /**
     * Message code that lets the background photo step ask myMessageHandler to show a toast on the
     * UI thread.
     */
    private final static int MAKE_TOAST_TEXT = 1;

    /**
     * Static, so it outlives any one instance; onCreate clears it so an earlier form's photos do
     * not carry over, and uploadResult clears it after a submit. Saving needs exactly four
     * entries.
     */
    public static ArrayList<String> photoPathAL = new ArrayList<String>();

    private TextView ivAttributeTV;
    private TextView ivRecordDateTV;
    private TextView ivLatLonTV;

    /**
     * Row containers that setKnownAttributes hides when the caliber is the 3-inch value.
     */
    private RelativeLayout ivTR1Layout;
    private  RelativeLayout ivTR2Layout;
    private  RelativeLayout ivTR4Layout;
    private  RelativeLayout ivTR6Layout;
    private  RelativeLayout ivTR9Layout;

    private RelativeLayout ivMTN11Layout;
    private RelativeLayout ivMTN12Layout;
    private RelativeLayout ivMTN13Layout;
    private RelativeLayout ivMTN14Layout;
    private RelativeLayout ivMTN15Layout;

    /**
     * Paired in isSaveResultOK: the second field's value is divided by 60 and added to the first's
     * value to form TR1.
     */
    private EditText ivTR1ET;
    private EditText ivTR1ET2;
    private CheckBox ivTR2CB;
    private CheckBox ivTR3CB;
    private CheckBox ivTR4CB;
    private CheckBox ivTR5CB;
    private CheckBox ivTR6CB;
    private CheckBox ivTR7CB;
    private CheckBox ivTR8CB;
    private CheckBox ivTR9CB;
    /**
     * The selected position, not the label, is saved as TR10; position 0 is the "--" placeholder,
     * which validation rejects.
     */
    private Spinner ivTR10Spinner;

    private CheckBox ivMTN11CB;
    private EditText ivMTN12_1ET;
    private EditText ivMTN12_2ET;
    private EditText ivMTN13ET;
    private CheckBox ivMTN14CB;
    private CheckBox ivMTN15CB;

    private CheckBox ivMTN16CB;

    private EditText ivRecordStartTimeET;
    private EditText ivRecordEndTimeET;
    private RadioButton ivRunResultOK;
    private RadioButton ivRunResultNG;
    private EditText ivCommentET;
    private EditText ivOtherET;
    private EditText ivPhotoMsg1ET;
    private EditText ivPhotoMsg2ET;
    private EditText ivPhotoMsg3ET;
    private EditText ivPhotoMsg4ET;

    private Button ivMTN13Btn;
    private Button ivPhotoMsg1Btn;
    private Button ivPhotoMsg2Btn;
    private Button ivPhotoMsg3Btn;
    private Button ivPhotoMsg4Btn;
    private Button ivPhotoGetBtn;
    private Button ivUploadBtn;
    private Button ivCancelBtn;

    /**
     * Built once in setInteractiveEvents; choosing an entry writes it into ivMTN13ET.
     */
    private AlertDialog ivMTN13CanMsgsAD;
    /**
     * The first entry clears the target field instead of inserting its text (see
     * getMutiItemDialog).
     */
    private String[] ivMTN13CanMsgs = {"空白","已裝管無法測量"};

    private AlertDialog ivPhoto1CanMsgsAD;
    private AlertDialog ivPhoto2CanMsgsAD;
    private AlertDialog ivPhoto3CanMsgsAD;
    private AlertDialog ivPhoto4CanMsgsAD;

    /**
     * Each label's index equals its spinner position, so choosing "3" stores TR10 as "3" and "10"
     * stores "10".
     */
    private String[] ivDiselAmounts = {"--","1","2","3","4","5","6","7","8","9","10"};

    /**
     * Caption choices for the four photo fields on 3-inch pumps; every other caliber gets
     * ivNormal.
     */
    private String[] iv3Inch = {"空白", "試車運轉日期", "機油油位檢查", "空氣濾清器檢查"};
    private String[] ivNormal = {"空白", "試車運轉日期",  "引擎潤滑油檢查",  "速齒輪箱潤滑油檢查",
            "減速齒輪箱油位檢查" ,"真空泵浦油位檢查","空氣濾清器檢查","冷卻水檢查","皮帶龜裂檢查及緊度調整",
            "真空度檢測","試車運轉","已裝管無法量測，水位過低無法出水"};

    /**
     * Loaded in setKnownAttributes, then shown in the header and written to the saved record.
     */
    private String ivUserName;

    private PPContentPhotoController ivPhotoController;

    /**
     * Row id returned by insertData; -1 means nothing has been inserted. uploadResult reads the
     * row back by this id.
     */
    private long ivRecordID = -1;

    /**
     * A no-argument Handler binds to the Looper of the thread that builds it, and here that is the
     * activity's main thread, so toasts asked for from doInBackground appear on the UI thread.
     */
    private Handler myMessageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == MAKE_TOAST_TEXT) {
                // The message object is expected to be the toast text; it always shows as a short
                // toast.
                mMakeTextToast(msg.obj.toString(), false);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * setUI must run first, because setInteractiveEvents and setKnownAttributes both use the view
     * fields it fills.
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pp_contractor_maintain_content);

        // Clears photos left in the static list by an earlier instance before the photo controller
        // is given the list.
        photoPathAL.clear();

        setUI();
        setInteractiveEvents();
        setKnownAttributes();
    }
    /**
     * Binds every view field from the layout; a missing id leaves a null field that fails when it
     * is first used.
     */
    private void setUI(){

        ivAttributeTV = findViewById(R.id.ivAttributeTV);

        ivTR1Layout = findViewById(R.id.ivTR1Layout);
        ivTR1ET = findViewById(R.id.ivTR1ET);
        ivTR1ET2 = findViewById(R.id.ivTR1ET2);

        ivTR2Layout = findViewById(R.id.ivTR2Layout);
        ivTR2CB = findViewById(R.id.ivTR2CB);
        ivTR3CB = findViewById(R.id.ivTR3CB);

        ivTR4Layout = findViewById(R.id.ivTR4Layout);
        ivTR4CB = findViewById(R.id.ivTR4CB);

        ivTR5CB = findViewById(R.id.ivTR5CB);

        ivTR6Layout = findViewById(R.id.ivTR6Layout);
        ivTR6CB = findViewById(R.id.ivTR6CB);
        ivTR7CB = findViewById(R.id.ivTR7CB);
        ivTR8CB = findViewById(R.id.ivTR8CB);

        ivTR9Layout = findViewById(R.id.ivTR9Layout);
        ivTR9CB = findViewById(R.id.ivTR9CB);
        ivTR10Spinner = findViewById(R.id.ivTR10Spinner);

        ivMTN11Layout = findViewById(R.id.ivMTN11Layout);
        ivMTN11CB = findViewById(R.id.ivMTN11CB);

        ivMTN12Layout = findViewById(R.id.ivMTN12Layout);
        ivMTN12_1ET = findViewById(R.id.ivMTN12_1ET);
        ivMTN12_2ET = findViewById(R.id.ivMTN12_2ET);

        ivMTN13Layout = findViewById(R.id.ivMTN13Layout);
        ivMTN13Btn = findViewById(R.id.ivMTN13Btn);
        ivMTN13ET = findViewById(R.id.ivMTN13ET);

        ivMTN14Layout = findViewById(R.id.ivMTN14Layout);
        ivMTN14CB = findViewById(R.id.ivMTN14CB);

        ivMTN15Layout = findViewById(R.id.ivMTN15Layout);
        ivMTN15CB = findViewById(R.id.ivMTN15CB);

        ivMTN16CB = findViewById(R.id.ivMTN16CB);
        ivRecordDateTV = findViewById(R.id.ivRecordDateTV);
        ivRecordStartTimeET = findViewById(R.id.ivRecordStartTimeET);
        ivRecordEndTimeET = findViewById(R.id.ivRecordEndTimeET);

        ivRunResultOK = findViewById(R.id.ivRunResultOK);
        ivRunResultNG = findViewById(R.id.ivRunResultNG);

        ivCommentET = findViewById(R.id.ivCommentET);
        ivOtherET = findViewById(R.id.ivOtherET);

        ivLatLonTV = findViewById(R.id.ivLatLonTV);

        ivPhotoMsg1ET = findViewById(R.id.ivPhotoMsg1ET);
        ivPhotoMsg2ET = findViewById(R.id.ivPhotoMsg2ET);
        ivPhotoMsg3ET = findViewById(R.id.ivPhotoMsg3ET);
        ivPhotoMsg4ET = findViewById(R.id.ivPhotoMsg4ET);
        ivPhotoMsg1Btn = findViewById(R.id.ivPhotoMsg1Btn);
        ivPhotoMsg2Btn = findViewById(R.id.ivPhotoMsg2Btn);
        ivPhotoMsg3Btn = findViewById(R.id.ivPhotoMsg3Btn);
        ivPhotoMsg4Btn = findViewById(R.id.ivPhotoMsg4Btn);

        ivPhotoGetBtn = findViewById(R.id.ivPhotoGetBtn);
        ivCancelBtn = findViewById(R.id.ivCancelBtn);
        ivUploadBtn = findViewById(R.id.ivUploadBtn);
    }
    /**
     * Builds the choice dialogs, the fuel spinner and the photo controller, and registers the
     * click handlers.
     */
    private void setInteractiveEvents(){
        // Picking an entry from this dialog fills the item-13 text field.
        ivMTN13CanMsgsAD = getMutiItemDialog(ivMTN13CanMsgs,ivMTN13ET);
        ivMTN13Btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ivMTN13CanMsgsAD.show();

            }
        });
        //---柴油油位--
        ivTR10Spinner.setAdapter(new OneFieldCustomAdapter(PPContractorMaintainContentActivity.this, ivDiselAmounts, ivDiselAmounts));
        //---圖片編號-----
        if(PortablePump.CURRENT_PP.caliberMachine.equals("3英吋")){
            // For the 3-inch caliber, each caption dialog lists iv3Inch; any other caliber lists
            // ivNormal. Each of the four dialogs writes only into its own caption field.
            ivPhoto1CanMsgsAD = getMutiItemDialog(iv3Inch,ivPhotoMsg1ET);
            ivPhoto2CanMsgsAD = getMutiItemDialog(iv3Inch,ivPhotoMsg2ET);
            ivPhoto3CanMsgsAD = getMutiItemDialog(iv3Inch,ivPhotoMsg3ET);
            ivPhoto4CanMsgsAD = getMutiItemDialog(iv3Inch,ivPhotoMsg4ET);
        }else{
            ivPhoto1CanMsgsAD = getMutiItemDialog(ivNormal,ivPhotoMsg1ET);
            ivPhoto2CanMsgsAD = getMutiItemDialog(ivNormal,ivPhotoMsg2ET);
            ivPhoto3CanMsgsAD = getMutiItemDialog(ivNormal,ivPhotoMsg3ET);
            ivPhoto4CanMsgsAD = getMutiItemDialog(ivNormal,ivPhotoMsg4ET);
        }
        // The caption buttons only show dialogs that were built above, so the dialogs must exist
        // before these listeners can fire.
        ivPhotoMsg1Btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ivPhoto1CanMsgsAD.show();
            }
        });
        ivPhotoMsg2Btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ivPhoto2CanMsgsAD.show();
            }
        });
        ivPhotoMsg3Btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ivPhoto3CanMsgsAD.show();
            }
        });
        ivPhotoMsg4Btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ivPhoto4CanMsgsAD.show();
            }
        });

        // The controller gets the current list instance; onActivityResult later puts a new list
        // object in the static field and passes it on through setPhotoArrayList.
        ivPhotoController = new PPContentPhotoController(PPContractorMaintainContentActivity.this,photoPathAL);

        // Used heap is total minus free, in bytes, divided by 1000; for example 52,000,000 −
        // 12,000,000 logs "40000 KB".
        Runtime runtime = Runtime.getRuntime();
        // 內存空間 KB
        Log.i(TAG, "memory init 開始: " + (runtime.totalMemory() - runtime.freeMemory()) / 1000 + " KB.");

        // These three buttons go to onClick below, which tells them apart by identity.
        ivPhotoGetBtn.setOnClickListener(this);
        ivUploadBtn.setOnClickListener(this);
        ivCancelBtn.setOnClickListener(this);

    }
    /**
     * Builds a list dialog that writes the tapped label into inET; the blank entry clears it. For
     * example, tapping index 2 of iv3Inch puts that third label in the field. The dialog is
     * created once and shown again on each button press.
     */
    private AlertDialog getMutiItemDialog(final String[] items, final EditText inET){

        AlertDialog.Builder getMsgDialog = new AlertDialog.Builder(this);
        getMsgDialog.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(items[which].equals("空白")){
                    inET.setText("");
                }else{
                    inET.setText(items[which]);
                }
            }
        });

        // create() returns the dialog without showing it; callers call show() on each button
        // press.
        return getMsgDialog.create();
    }
    /**
     * Builds the header text with the project name, pump unit number, type, caliber and operator
     * name, each on its own line, then sets the location, the date and which rows are visible.
     */
    private void setKnownAttributes(){
        String attributeMsg = "";
        String projMsg = "專案:"+PPInspectProject.CURRENT_PP_PRJOECT.projName;
        attributeMsg+=projMsg;
        //---編號
        String ppUnitNaumMsg = "\n抽水機編號:"+PortablePump.CURRENT_PP.unitNumber;
        attributeMsg+=ppUnitNaumMsg;
        String typeMsg = "\n抽水機類型:"+PortablePump.CURRENT_PP.type;
        attributeMsg+=typeMsg;
        String caliberMachineMsg ="\n管徑:"+PortablePump.CURRENT_PP.caliberMachine;
        attributeMsg+=caliberMachineMsg;

        // The display name comes from the shared preference key "name"; isSaveResultOK reuses it
        // instead of reading it again.
        ivUserName = SharedPreferencesModal.getSharedPreferences(this, "name");
        String nameMsg = "\n維護操作人員:"+ivUserName;
        attributeMsg+=nameMsg;

        ivAttributeTV.setText(attributeMsg);
        //------設置經緯度
        setLatLonText(PPLocation.CURRENT_LOCATION.latitude, PPLocation.CURRENT_LOCATION.longitide);
        // Date.getMonth is zero-based, hence +1; on March 5 this shows "3/5", and isSaveResultOK
        // saves this exact text as CheckDate.
        Date date = new Date();
        ivRecordDateTV.setText(""+(date.getMonth()+1)+"/"+date.getDate());
        //----設定管徑對應的UI
        if(PortablePump.CURRENT_PP.caliberMachine.equals("3英吋")){
            // The 3-inch caliber hides these rows, and isReadyToSave and isSaveResultOK skip the
            // fields in them, so the caliber branches in all three methods must stay in step.
            ivTR1Layout.setVisibility(View.GONE);
            ivTR2Layout.setVisibility(View.GONE);
            ivTR4Layout.setVisibility(View.GONE);
            ivTR6Layout.setVisibility(View.GONE);
            ivTR9Layout.setVisibility(View.GONE);
            ivMTN11Layout.setVisibility(View.GONE);
            ivMTN12Layout.setVisibility(View.GONE);
            ivMTN13Layout.setVisibility(View.GONE);
            ivMTN14Layout.setVisibility(View.GONE);
            ivMTN15Layout.setVisibility(View.GONE);
        }else{
            // Other calibers set every row visible.
            ivTR1Layout.setVisibility(View.VISIBLE);
            ivTR2Layout.setVisibility(View.VISIBLE);
            ivTR4Layout.setVisibility(View.VISIBLE);
            ivTR6Layout.setVisibility(View.VISIBLE);
            ivTR9Layout.setVisibility(View.VISIBLE);
            ivMTN11Layout.setVisibility(View.VISIBLE);
            ivMTN12Layout.setVisibility(View.VISIBLE);
            ivMTN13Layout.setVisibility(View.VISIBLE);
            ivMTN14Layout.setVisibility(View.VISIBLE);
            ivMTN15Layout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Rounds both values to four decimals; (22.99712345, 120.2) shows as "(22.9971,120.2000)". It
     * is public and can be called again to refresh the text.
     */
    public void setLatLonText(double latitide,double longitude){
        String latlngMsgF = "(%1$.4f,%2$.4f)";
        String latlngMsg = String.format(latlngMsgF,latitide,longitude);
        ivLatLonTV.setText(latlngMsg);
    }

    /**
     * Only the three buttons registered in setInteractiveEvents reach this method; views are
     * compared by reference.
     */
    @Override
    public void onClick(View v) {

        if(v==ivPhotoGetBtn){
            gotoPhotoGallary();
        }
        if(v==ivUploadBtn){
            saveAndUpload();
        }
        if(v==ivCancelBtn){
            cancel();
        }
    }
    /**
     * Opens the multi-photo picker; the chosen paths come back in onActivityResult under
     * PhotoPickMoreRequestCode.
     */
    private void gotoPhotoGallary(){

        Intent intent = new Intent();
        intent.setClass(PPContractorMaintainContentActivity.this, PPImageGridActivity.class);

        Runtime runtime = Runtime.getRuntime();
        // 內存空間 KB
        Log.i(TAG, "memory  gotoPhotoGallary 之前: " + (runtime.totalMemory() - runtime.freeMemory()) / 1000 + " KB.");
        startActivityForResult(intent, PhotoPickMoreRequestCode);

    }
    /**
     * Short-circuit order: nothing is inserted unless every check passes, and nothing is uploaded
     * unless the insert returned a row id.
     */
    private void saveAndUpload(){
        if(isReadyToSave() && isSaveResultOK()) {
            uploadResult();
        }
    }
    /**
     * Runs checks in a fixed order and stops at the first failure, showing that item's reminder.
     * It returns true only when all pass. Checks on rows hidden for the 3-inch caliber run only
     * for other calibers.
     */
    private  boolean isReadyToSave(){
        PortablePump pp = PortablePump.CURRENT_PP;

        if(!pp.caliberMachine.equals("3英吋")) {
            // Input is trimmed, so a field holding only spaces counts as empty.
            if (ivTR1ET.getText().toString().trim().equals("")) {
                showRemindAlertDialog("「試運轉檢查項目1」未填寫");
                return false;
            }

            if (!ivTR2CB.isChecked()) {
                showRemindAlertDialog("「試運轉檢查項目2」未打勾!");
                return false;
            }
        }

        if(!ivTR3CB.isChecked()){
            showRemindAlertDialog("「試運轉檢查項目3」未打勾!");
            return false;
        }
        if(!pp.caliberMachine.equals("3英吋")) {
            if(!ivTR4CB.isChecked()){
                showRemindAlertDialog("「試運轉檢查項目4」未打勾!");
                return false;
            }
        }


        if(!ivTR5CB.isChecked()){
            showRemindAlertDialog("「試運轉檢查項目5」未打勾!");
            return false;
        }
        if(!ivTR7CB.isChecked()){
            showRemindAlertDialog("「試運轉檢查項目7」未打勾!");
            return false;
        }
        if(!ivTR8CB.isChecked()){
            showRemindAlertDialog("「試運轉檢查項目8」未打勾!");
            return false;
        }
        // Position 0 is the "--" placeholder, so some amount from 1 to 10 must be chosen.
        if(ivTR10Spinner.getSelectedItemPosition() == 0){
            showRemindAlertDialog("「柴油油位」量未選擇!");
            return false;
        }

        if(!pp.caliberMachine.equals("3英吋")) {
            if(!ivMTN11CB.isChecked()){
                showRemindAlertDialog("「維護保養檢查項目11」未打勾!");
                return false;
            }
            if(ivMTN12_1ET.getText().toString().trim().equals("")){
                showRemindAlertDialog("「維護保養檢查項目12」比重未填寫!");
                return false;
            }

            if(ivMTN12_2ET.getText().toString().trim().equals("")){
                showRemindAlertDialog("「維護保養檢查項目12」電壓未填寫!");
                return false;
            }

            if(ivMTN13ET.getText().toString().trim().equals("")){
                showRemindAlertDialog("「維護保養檢查項目13」未填寫!");
                return false;
            }

            if(!ivMTN14CB.isChecked()){
                showRemindAlertDialog("「維護保養檢查項目14」未打勾!");
                return false;
            }

            if(!ivMTN15CB.isChecked()){
                showRemindAlertDialog("「維護保養檢查項目15」未打勾!");
                return false;
            }
        }

        if(!ivMTN16CB.isChecked()){
            showRemindAlertDialog("「維護保養檢查項目16」未打勾!");
            return false;
        }

        if(ivRecordStartTimeET.getText().toString().trim().equals("")){
            showRemindAlertDialog("「運轉紀錄」開機時間未填寫!");
            return false;
        }

        if(ivRecordEndTimeET.getText().toString().trim().equals("")){
            showRemindAlertDialog("「運轉紀錄」關機時間未填寫!");
            return false;
        }

        // Passes if either run-result radio button is checked; fails only when neither is.
        if(!ivRunResultOK.isChecked()){
            if(!ivRunResultNG.isChecked()){
                showRemindAlertDialog("「運轉紀錄」結果未選擇!");
                return false;
            }
        }
        //---需要剛好四張照片
        if(photoPathAL.size()!=4){
            showRemindAlertDialog("需選擇剛好4張相片上傳!");
            return false;
        }

        // Rejects a missing pump and a pump whose ppid is blank after trimming, since ppid is
        // written into the record as its pump id.
        if(PortablePump.CURRENT_PP == null){
            showRemindAlertDialog("移動式抽水機選擇有問題，請重新打卡選擇!");
            return false;
        }else if(PortablePump.CURRENT_PP.ppid.trim().equals("")){
            showRemindAlertDialog("移動式抽水機選擇有問題，請重新打卡選擇!");
            return false;
        }

        return true;
    }
    /**
     * Reads every field into a string and inserts one contractor-type row. Fields in hidden rows
     * stay "", and checkboxes become "1" or "0". It returns true only when insertData gives back
     * an id above -1. Synchronized on the activity, so two calls cannot insert at the same time.
     */
    synchronized private boolean isSaveResultOK(){

        boolean insertEffect = false;
        String pid = PortablePump.CURRENT_PP.ppid;
        String ppUnitNumber = PortablePump.CURRENT_PP.unitNumber;
        String account = SharedPreferencesModal.getSharedPreferences(this, "account");
        String projID = PPInspectProject.CURRENT_PP_PRJOECT.projID;
        String projName = PPInspectProject.CURRENT_PP_PRJOECT.projName;
        String ppType = PortablePump.CURRENT_PP.type;
        // The check time comes from PPLib when the record is saved, while CheckDate is the
        // month/day text shown on screen.
        String checkTime = PPLib.getCurrentTimeString();
        String latitude = ""+PPLocation.CURRENT_LOCATION.latitude;
        String longitude = ""+PPLocation.CURRENT_LOCATION.longitide;

        String TR1 = "";
        String TR2 = "";
        String TR3 = "";
        String TR4 = "";
        String TR5 = "";
        String TR6 = "";
        String TR7 = "";
        String TR8 = "";
        String TR9 = "";
        String TR10 = "";
        String MTN11 = "";
        String MTN12_1 = "";
        String MTN12_2 = "";
        String MTN13 = "";
        String MTN14= "";
        String MTN15 = "";
        String MTN16 = "";
        String CheckDate = "";
        String EndTime = "";
        String StartTime = "";
        String RunResult = "";
        String Comment = "";
        String Other = "";

        if(!PortablePump.CURRENT_PP.caliberMachine.equals("3英吋")){
            TR1 = "";

            // With only the first field filled, its text is stored as typed. Otherwise the second
            // is added as sixtieths: "3" and "30" give 3 + 30/60 = 3.5, stored as "3.50".
            if(ivTR1ET2.getText().toString().trim().equals("")){
                TR1 = ivTR1ET.getText().toString();
            }else{
                try {
                    double r1 = Double.parseDouble(ivTR1ET.getText().toString().trim());
                    r1 = r1 + Double.parseDouble(ivTR1ET2.getText().toString().trim())/60;
                    TR1 = String.format("%.2f", r1);
                } catch (NumberFormatException e) {
                    showRemindAlertDialog("「試運轉檢查項目1」格式錯誤!");
                    return false;
                }
            }

            TR2 = ivTR2CB.isChecked()?"1":"0";
        }

        TR3 = ivTR3CB.isChecked()?"1":"0";

        if(!PortablePump.CURRENT_PP.caliberMachine.equals("3英吋")){
            TR4 = ivTR4CB.isChecked()?"1":"0";
        }

        TR5 = ivTR5CB.isChecked()?"1":"0";

        if(!PortablePump.CURRENT_PP.caliberMachine.equals("3英吋")) {
            TR6 = ivTR6CB.isChecked()?"1":"0";
        }

        TR7 = ivTR7CB.isChecked()?"1":"0";
        TR8 = ivTR8CB.isChecked()?"1":"0";

        if(!PortablePump.CURRENT_PP.caliberMachine.equals("3英吋")) {
            TR9 = ivTR9CB.isChecked()?"1":"0";
        }

        // Stores the spinner position; isReadyToSave has already made sure it is between 1 and 10.
        TR10 = ""+ivTR10Spinner.getSelectedItemPosition();

        if(!PortablePump.CURRENT_PP.caliberMachine.equals("3英吋")) {
            MTN11 = ivMTN11CB.isChecked()?"1":"0";
            MTN12_1 = ivMTN12_1ET.getText().toString();
            MTN12_2 = ivMTN12_2ET.getText().toString();
            MTN13 = ivMTN13ET.getText().toString();
            MTN14 = ivMTN14CB.isChecked()?"1":"0";
            MTN15 = ivMTN15CB.isChecked()?"1":"0";
        }
        MTN16 = ivMTN16CB.isChecked()?"1":"0";
        CheckDate = ivRecordDateTV.getText().toString();
        StartTime = ivRecordStartTimeET.getText().toString();
        EndTime = ivRecordEndTimeET.getText().toString();
        // "正常" when OK is checked, otherwise "異常"; validation ensured one of the two is checked.
        RunResult = ivRunResultOK.isChecked()?"正常":"異常";
        Comment = ivCommentET.getText().toString();
        Other = ivOtherET.getText().toString();

        String photoMsg1 = ivPhotoMsg1ET.getText().toString();
        String photoMsg2 = ivPhotoMsg2ET.getText().toString();
        String photoMsg3 = ivPhotoMsg3ET.getText().toString();
        String photoMsg4 = ivPhotoMsg4ET.getText().toString();

        // The four picked paths are stored as one JSON string built by PPLib.getJsonPhotoUrls.
        String photoUrls = PPLib.getJsonPhotoUrls(photoPathAL);
        PPInspectRecord ppr = new PPInspectRecord(PPContractorMaintainContentActivity.this,false);

        try {
            // Reset first, so that a failing insert leaves -1 and insertEffect stays false.
            ivRecordID = -1;

            String type =PPInspectProject.TYPE_CONTRACTOR;

            // Arguments are positional and must match insertData's parameter order; the "false"
            // flag and the runs of "" fill columns this contractor form does not collect.
            ivRecordID = ppr.insertData(account, ivUserName, latitude, longitude, projID, projName,
                    type, pid, ppUnitNumber, ppType, checkTime, photoUrls,
                    photoMsg1,photoMsg2,photoMsg3,photoMsg4,
                    "false",
                    "", "", "", "", "", "", "", "",
                    TR1, TR2, TR3, TR4, TR5, TR6, TR7, TR8, TR9, TR10,
                    MTN11, MTN12_1, MTN12_2, MTN13, MTN14, MTN15, MTN16, CheckDate, EndTime,
                    StartTime, RunResult, Comment, Other,
                    "", "", "", "", "", "", "",
                    "", "", "", "", "", "", "");

            insertEffect = ivRecordID>-1;
        }
        catch(Exception e) {
            // Any exception is only logged; the method then returns false, so saveAndUpload does
            // not upload.
            Log.e(TAG,"插入失敗"+e.toString());
        }
        finally {
            ppr.close();
        }

        return insertEffect;
    }
    /**
     * Reads the row just inserted by ivRecordID, copies every column into a map keyed by column
     * name, and starts PPInspectRecordUploadTask with that map.
     */
    private  void  uploadResult(){
        PPInspectRecord ppIL = new PPInspectRecord(PPContractorMaintainContentActivity.this,false);
        Cursor c = ppIL.getDataByID(ivRecordID+"");
        // Only called after a successful insert, so the cursor is expected to hold exactly that
        // row.
        c.moveToFirst();

        HashMap<String, String> record = new HashMap<String, String>();

        String[] columnNames = c.getColumnNames();
        for(int i=0;i<columnNames.length;i++){
            // Logs each column and its value at error level before adding it to the map.
            Log.e(TAG,"columnName="+columnNames[i]+" : "+c.getString(i));
            record.put(columnNames[i], c.getString(i));
        }
        c.close();
        ppIL.close();

        PPInspectRecordUploadTask pprut = new PPInspectRecordUploadTask(PPContractorMaintainContentActivity.this,true);
        pprut.execute(record);
        // The task already holds the map, which includes the JSON photo string, so clearing the
        // list does not affect this upload; the next submission needs four new photos.
        photoPathAL.clear();
    }
    /**
     * Reminder dialog used by every validation failure; its confirm button does nothing beyond the
     * default dismiss.
     */
    private void showRemindAlertDialog(String msg) {

        AlertDialog.Builder getContent = new AlertDialog.Builder(PPContractorMaintainContentActivity.this);
        getContent.setTitle("提醒")
                .setIcon(R.drawable.attention_icon)
                .setMessage(msg)
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {


                    }

                })
                .show();
    }
    /**
     * Closes the form; nothing has been stored at this point unless an earlier upload already ran.
     */
    private void cancel(){
        finish();
    }

    /**
     * Handles only the photo picker's result. On OK it loads the paths in a background task; on
     * cancel it just restarts the photo controller with the current list.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.i(TAG, "onActivityResult");
        Log.i(TAG, "RESULT_OK=-1 , RESULT_CANCELED=0");
        Log.i(TAG, "requestCode=" + requestCode);
        Log.i(TAG, "resultCode=" + resultCode);

        if (requestCode == PhotoPickMoreRequestCode) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    Log.i(TAG, "得到PhotoPickMoreRequestCode RESULT_OK");
                    // Extras from the picker; the path list is read under the key "paths".
                    final Bundle bundle = data.getExtras();

                    // onPreExecute and onPostExecute run on the main thread and so can show and
                    // dismiss the dialog; doInBackground reads the bundle off the main thread.
                    new AsyncTask<Void, Void, Void>() {
                        ProgressDialog sd = null;

                        @Override
                        protected void onPreExecute() {
                            // Indeterminate and cancelable progress dialog shown while the paths
                            // are read.
                            sd = ProgressDialog.show(PPContractorMaintainContentActivity.this, "", getResources().getString(R.string.dialog_loading), true,true);
                        }

                        @Override
                        protected Void doInBackground(Void... params) {

                            try {
                                // Only a non-empty list replaces the current selection; null or
                                // empty keeps the old one and asks for a toast.
                                if (bundle.getStringArrayList("paths") != null && bundle.getStringArrayList("paths").size() > 0) {
                                    photoPathAL = bundle.getStringArrayList("paths");
                                    ivPhotoController.setPhotoArrayList(photoPathAL);
                                }else {
                                    // Goes through the handler because doInBackground is not on
                                    // the UI thread.
                                    myMessageHandler.obtainMessage(MAKE_TOAST_TEXT, "無選取照片").sendToTarget();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            sd.dismiss();

                            Runtime runtime = Runtime.getRuntime();
                            // 內存空間 KB
                            Log.i(TAG, "memory gotoPhotoGallary 之後: " + (runtime.totalMemory() - runtime.freeMemory()) / 1000 + " KB.");
                            // Restarts the controller with whatever list it now holds, after
                            // either a new selection or an empty one.
                            ivPhotoController.startPhotoController();

                        }
                    }.execute();

                    break;

                // A cancelled picker keeps the earlier selection and restarts the controller with
                // it.
                case Activity.RESULT_CANCELED:
                    Log.i(TAG, "得到PhotoPickMoreRequestCode RESULT_CANCEL");
                    ivPhotoController.startPhotoController();
                    break;

                // Any other result code is only logged; the controller is not restarted.
                default:
                    Log.i(TAG, "得到PhotoPickMoreRequestCode default");
                    break;
            }

        }

    }
    /**
     * isLong picks LENGTH_LONG; otherwise LENGTH_SHORT, which is what the handler always asks for.
     */
    public void mMakeTextToast(String str, boolean isLong) {
        if (isLong == true) {
            Toast.makeText(this, str, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
        }
    }

}
