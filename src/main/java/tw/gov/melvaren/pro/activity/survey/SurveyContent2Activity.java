/*
 * Runs the inspection result form: it copies the launching extras into bundleData, shows or hides
 * fields and fills spinners according to projectType ("1", "2", "3" or "-1"), and gathers photos,
 * a video path and coordinates before writing one row through SurveyProjRecord. Photos reach the
 * static photoPaths list from the single picker, the ImageGridActivity gallery or a photoUrl
 * extra, and each change is followed by startPhotoController. Coordinates come from the extras or,
 * on a background thread, from image location rows posted through myMessageHandler into
 * currentLat/currentLng. Save stores the row; upload also reads it back by record_id and passes
 * its columns to UploadDataAsyncTask.
 */
package tw.gov.melvaren.pro.activity.survey;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.activity.survey.asyn.UploadDataAsyncTask;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.data.sqldata.ImageLocationRecord;
import tw.gov.melvaren.pro.data.sqldata.SurveyProjRecord;
import tw.gov.melvaren.pro.template.survey.SurveyContent2Template;

/**
 * Fields used here but not declared, such as bundleData, currentLat, currentLng, the spinner
 * values and the views, are inherited from SurveyContent2Template.
 */
public class SurveyContent2Activity extends SurveyContent2Template {
    private static final String TAG =SurveyContent2Activity.class.getSimpleName();

    /**
     * The three request codes only need to differ from each other, because onActivityResult
     * switches on them to tell the single photo picker, the gallery and the video picker apart.
     */
    private static final int PhotoPickOneRequestCode = 999;
    private static final int PhotoPickMoreRequestCode = 9999;
    private static final int VideoPickRequestCode = 1;
    /**
     * Static, so the list outlives this activity and is shared by every instance. It holds file
     * paths; save and upload accept only 1 to 5 entries, and the list is cleared after save,
     * upload and cancel so a later form starts without these photos.
     */
    public static ArrayList<String> photoPaths;
    /**
     * Scratch coordinates filled by the gallery background task from image location rows; a value
     * of 10 or less is treated as not found.
     */
    private double tempLat = 0;
    private double tempLng = 0;

    // 判斷fid or dID 是否有值
    private boolean isFIdOrDIDProvided=false;
    /**
     * Row id that insertData returned for the last save; -1 means no row was written. The upload
     * button reads that row back by this id.
     */
    private long record_id = -1;

    /**
     * Message codes for myMessageHandler: SET_LAT_LNG carries a double[]{lat, lng},
     * MAKE_TOAST_TEXT carries the toast text.
     */
    private static final int SET_LAT_LNG = 0x00;
    private static final int MAKE_TOAST_TEXT = 0x01;
    @SuppressLint("HandlerLeak")
    private Handler myMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SET_LAT_LNG:
                    // The coordinates are unpacked from the message here and become the current
                    // coordinates.
                    double[] latLng = (double[]) msg.obj;
                    currentLat = latLng[0];
                    currentLng = latLng[1];
                    setLatLonText(currentLat, currentLng);

                    break;
                case MAKE_TOAST_TEXT:
                    // The sender puts the toast string in obj; it is shown as a short toast.
                    String text = msg.obj.toString();
                    mMakeTextToast(text, false);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Created in init with this activity; it is restarted after each change to photoPaths so the
     * shown photos follow the list.
     */
    SurveyContent2PhotoController surveyContent2PhotoController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        setGoToMap();
        setBtnListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    /**
     * Copies the extras, then configures the form by projectType: attribute text, local drain
     * spinner, inspect type spinner with a preselection from facility_type, the flood and deposit
     * sections and the device name label. It ends by writing the current coordinates into
     * bundleData and taking over any photoUrl extra.
     */
    private void init() {
        setTitle("巡查結果");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {


            // True when the record belongs to a facility or a previous result; insertSqlite then
            // prefers the coordinates held in bundleData, and the gallery task skips looking up
            // coordinates from images.
            if( (bundle.containsKey("facility_id")) || (bundle.containsKey("previous_id"))){
                isFIdOrDIDProvided = true;
            }else{
                isFIdOrDIDProvided = false;
            }
            // Cloned so that later put and remove calls on bundleData leave the intent's own
            // extras as they were; insertSqlite rereads the intent extras for the facility and
            // previous ids.
            bundleData = (Bundle)bundle.clone();
            String projectType = bundleData.getString("projectType");
            String projectID = bundleData.getString("projectID");
            String projectName = bundleData.getString("projectName");
            String inspectAreaID = bundleData.getString("inspectAreaID");
            String inspectAreaName = bundleData.getString("inspectAreaName");

            String inspectLocalDrain = bundleData.getString("localDrain");
            String inspectItemId,inspectResultId;

            Log.i(TAG, projectID + "_" + projectName + "_" + inspectAreaID + "_" + inspectAreaName + "_");
            inspectItemId = bundleData.getString("inspectItemId");
            if ((inspectItemId != null) && (inspectItemId.length() > 0)) {
                Log.i(TAG, "inspectItemID=" + inspectItemId);
            }
            inspectResultId = bundleData.getString("inspectResultData");
            if ((inspectResultId != null) && (inspectResultId.length() > 0)) {
                Log.i(TAG, "inspectResultID=" + inspectResultId);
            }
            // getDouble yields 0 for a missing key, so both values must be positive to replace the
            // current coordinates; otherwise currentLat and currentLng keep what they had.
            if( (bundleData.getDouble("lat")>0) && ( bundleData.getDouble("lng")>0 ) ){
                currentLat=bundleData.getDouble("lat");
                currentLng=bundleData.getDouble("lng");
                setLatLonText(currentLat, currentLng);
                Log.i(TAG,"來自巡查紀錄的的座標( " + currentLat + " , " + currentLng + " )");
            }
            String tempShowAtrributeText="";
            // Type "1" lists project and area; a facility_name fills the device name field and
            // sets inspectionMode to "2". Only this type shows the video row.
            if( (projectType.length()>0) && (projectType.equals("1") )){
                tempShowAtrributeText+="專案Type : "+projectType+"\n";
                tempShowAtrributeText+="專案ID : "+projectID+"\n";
                tempShowAtrributeText+="專案名稱 : "+projectName+"\n";
                tempShowAtrributeText+="巡查區域ID : "+inspectAreaID+"\n";
                tempShowAtrributeText+="巡查區域名稱 : "+inspectAreaName+"\n";
                if(bundleData.containsKey("facility_name")){
                    tempShowAtrributeText+="巡查設施 : "+ bundleData.getString("facility_name")+"\n";
                    ivDeviceNameET.setText(bundleData.getString("facility_name"));
                    inspectionMode="2";
                }
                ivVideoLayout.setVisibility(View.VISIBLE);
            }
            else if((projectType.length() > 0) && (projectType.equals("2"))){
                tempShowAtrributeText+="專案Type : "+projectType+"\n";
                tempShowAtrributeText+="專案ID : "+projectID+"\n";
                tempShowAtrributeText+="專案名稱 : "+projectName+"\n";
                ivVideoLayout.setVisibility(View.GONE);
            }
            else if((projectType.length() > 0) && (projectType.equals("3"))){
                tempShowAtrributeText+="專案Type : "+projectType+"\n";
                tempShowAtrributeText+="專案ID : "+projectID+"\n";
                tempShowAtrributeText+="專案名稱 : "+projectName+"\n";

                if(bundleData.containsKey("previous_name")){
                    tempShowAtrributeText+="先前巡查結果 : "+ bundleData.getString("previous_name")+"\n";
                }
                if(bundleData.containsKey("location")){
                    ivDeviceNameET.setText(bundleData.getString("location"));
                }
                ivVideoLayout.setVisibility(View.GONE);
            }else if((projectType.length() > 0) && (projectType.equals("-1"))){
                tempShowAtrributeText+= "";
                tempShowAtrributeText+="專案Type : 雨水科";
                ivVideoLayout.setVisibility(View.GONE);
            }

            attribute_textView.setText(tempShowAtrributeText);

            //=================（文字輸入選單）巡查設施點類別=====================================
            Log.i(TAG,"localDrain = "+inspectLocalDrain);

            // Only type "1" parses localDrain as a JSON array for the local drain spinner. On a
            // parse error the error is logged and the spinner is not set up; every other type
            // calls it with false and null.
            if( (projectType.length()>0) &&(projectType.equals("1")) ) {
                try {
                    JSONArray jsonArray= new JSONArray(inspectLocalDrain);
                    setInspectLocalDrainSpinner(true, jsonArray);
                }
                catch (JSONException e) {
                    Log.i(TAG,"error >> parsing error");
                    e.printStackTrace();
                }
            }else{
                setInspectLocalDrainSpinner(false,null);
            }
            setInspectTypeSpinner(projectType);
            // Must follow setInspectTypeSpinner so the spinner already has its items.
            // facility_type 1 to 10 selects the same position, e.g. 4 selects position 4; any
            // other value keeps the default selection.
            if(bundleData.containsKey("facility_type")){
                switch(bundleData.getInt("facility_type")){
                    case 1:
                        inspectTypeSpinner.setSelection(1);
                        break;
                    case 2:
                        inspectTypeSpinner.setSelection(2);
                        break;
                    case 3:
                        inspectTypeSpinner.setSelection(3);
                        break;
                    case 4:
                        inspectTypeSpinner.setSelection(4);
                        break;
                    case 5:
                        inspectTypeSpinner.setSelection(5);
                        break;
                    case 6:
                        inspectTypeSpinner.setSelection(6);
                        break;
                    case 7:
                        inspectTypeSpinner.setSelection(7);
                        break;
                    case 8:
                        inspectTypeSpinner.setSelection(8);
                        break;
                    case 9:
                        inspectTypeSpinner.setSelection(9);
                        break;
                    case 10:
                        inspectTypeSpinner.setSelection(10);
                        break;
                    default:
                        break;
                }
            }
            //=====================================================================================

            //=============================（文字輸入選單）淹水巡查結果==========================
            RelativeLayout layout= (RelativeLayout)findViewById(R.id.floodDepthLayout);
            // The flood depth and underpass spinners are filled only for type "3"; other types
            // hide their whole layout.
            if(projectType.equals("3")) {//如果是淹水
                setFloodDepthSpinner();
                setUnderpassSpinner();
                layout.setVisibility(View.VISIBLE);


            }else {
                layout.setVisibility(View.GONE);
            }
            //========================================================================================

            //=============================（文字輸入選單）積淹水巡查結果==========================
            if(projectType.equals("-1")){
                ivDepositLayout.setVisibility(View.VISIBLE);
            }else {
                ivDepositLayout.setVisibility(View.GONE);
            }

            if(projectType.equals("-1")){
                ivDeviceNameLayout.setVisibility(View.GONE);
            }else {
                ivDeviceNameLayout.setVisibility(View.VISIBLE);
                if(projectType.equals("1")) {
                    ivDeviceNameTV.setText("設施名稱:");
                    ivDeviceNameDesTV.setText("(例如:港尾1號水門、麻豆區-07...)");
                }

                if(projectType.equals("2")) {
                    ivDeviceNameTV.setText("名稱:");
                    ivDeviceNameDesTV.setText("(例如:YM-199、田寮排水河堤1K+200...)");
                }
                if(projectType.equals("3")) {
                    ivDeviceNameTV.setText("設施或位置:");
                    ivDeviceNameDesTV.setText("(例如:麻豆區-07、大同路...)");
                }
            }
            //========================================================================================
        }

        // Written back so SurveyMapActivity and ImageGridActivity receive the coordinates held
        // when the form opened; insertSqlite later reads these keys for facility-linked records.
        bundleData.putDouble("lat", currentLat);
        bundleData.putDouble("lng", currentLng);
        // Must exist before the photoUrl step below, which calls startPhotoController on it.
        surveyContent2PhotoController=new SurveyContent2PhotoController(this);
        // The in-app camera hands its shot as photoUrl: it is the form's first photo. It is taken
        // once, so the bundle passed on to the map does not bring it back.
        if(bundleData.containsKey("photoUrl")){
            // A new one-item list replaces whatever photoPaths held before, so photos left from an
            // earlier form are dropped here.
            photoPaths = new ArrayList<String>();
            photoPaths.add(bundleData.getString("photoUrl"));
            bundleData.remove("photoUrl");
            surveyContent2PhotoController.startPhotoController();
        }
        Runtime rt = Runtime.getRuntime();
        Log.i(TAG,"memory init 開始: "+(rt.totalMemory()-rt.freeMemory())/1000+" KB.");
    }
    private void setGoToMap(){

        // Opens SurveyMapActivity with all of bundleData while this form stays open underneath.
        mapGetBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent();
                intent.setClass(SurveyContent2Activity.this,SurveyMapActivity.class);
                intent.putExtras(bundleData);
                SurveyContent2Activity.this.startActivity(intent);
            }
        });

    }
    private void setBtnListener() {

        // 取消離開
        cancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the static list before finishing keeps these photos out of the next
                // form.
                if( (photoPaths!=null) && (photoPaths.size()>0) )
                {
                    photoPaths.clear();
                }
                SurveyContent2Activity.this.finish();
            }
        });

        //只儲存不上傳
        saveBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1 to 5 photos are required: with 6 photos size()<6 fails and the alert shows.
                // After an insert attempt the list is cleared whether it succeeded or not;
                // finish() does not stop the rest of this method.
                if((photoPaths!=null)&&(photoPaths.size()>0)&&(photoPaths.size()<6)) {
                    Log.i(TAG, "photoPaths.size()=" + photoPaths.size());

                    if(insertSqlite()){
                        mMakeTextToast("儲存成功", false);
                        finish();
                    }else{
                        mMakeTextToast("儲存失敗", false);
                    }
                    if(photoPaths!=null) photoPaths.clear();
                }
                else{
                    Log.i(TAG, "photoPaths is null");
                    new AlertDialog.Builder(SurveyContent2Activity.this)
                            .setTitle("提醒")
                            .setIcon(R.drawable.attention_icon)
                            .setMessage("請記得選照片,至少須1張,至多5張,方能儲存紀錄")
                            .setPositiveButton(
                                    "確定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                        }
                                    }).show();
                }
            }
        });

        //儲存且上傳
        uploadBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if((photoPaths!=null)&&(photoPaths.size()>0)&&(photoPaths.size()<6)) {
                    Log.i(TAG, "photoPaths.size()=" + photoPaths.size());
                    // The row is written first; its columns are then read back by record_id, so
                    // the upload gets exactly what was stored, including the photoUrl JSON.
                    if(insertSqlite()){
                        mMakeTextToast("儲存成功", false);
                        SurveyProjRecord record = new SurveyProjRecord(SurveyContent2Activity.this, false);
                        Cursor cur = record.getData_by_id("" + record_id);
                        // Relies on the row just inserted being found by getData_by_id.
                        cur.moveToFirst();
                        HashMap<String,String> obj = new HashMap<>();
                        String [] coumnNames = cur.getColumnNames();
                        // Each column becomes a string entry keyed by its column name, and this
                        // map is the only data passed to the upload task.
                        for (int k = 0; k < coumnNames.length; k++) {

                            Log.e(TAG, "columnName=" + coumnNames[k] + " : " + cur.getString(k));//column Name
                            obj.put(coumnNames[k], cur.getString(k));
                        }
                        cur.close();
                        record.close();
                        UploadDataAsyncTask uploadDataAsyncTask = new UploadDataAsyncTask(SurveyContent2Activity.this, true);
                        uploadDataAsyncTask.execute(obj);

                    }else{
                        mMakeTextToast("儲存失敗", false);
                    }
                    // Safe to clear here because the upload works from the map built above, which
                    // already holds the photo JSON string.
                    if(photoPaths!=null) photoPaths.clear();
                }
                else{
                    Log.i(TAG, "photoPaths is null");
                    new AlertDialog.Builder(SurveyContent2Activity.this)
                            .setTitle("提醒")
                            .setIcon(R.drawable.attention_icon)
                            .setMessage("請記得選照片,至少須1張,至多5張,方能儲存紀錄")
                            .setPositiveButton(
                                    "確定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                        }
                                    }).show();
                }
            }
        });
        //===========選照片1============
        photoGetBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //Intent.ACTION_GET_CONTENT = "android.intent.action.GET_CONTENT"
                Intent intent = new Intent(
                        Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");//选择图片
                startActivityForResult(intent,PhotoPickOneRequestCode);
            }
        });

        //===========選照片2============
        photoGetBtn2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the multi-photo gallery; the reply is handled under
                // PhotoPickMoreRequestCode.
                gotoPhotoGallary();

            }
        });
        //===========選影片============
        ivVideoGetBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("video/*");
                startActivityForResult(intent, VideoPickRequestCode);
            }
        });
    }
    /**
     * Starts ImageGridActivity for a result with bundleData, so it gets the project keys and
     * coordinates. It is also called again when the gallery replies with the comeback flag.
     */
    public void gotoPhotoGallary(){

        Intent intent = new Intent();
        intent.setClass(SurveyContent2Activity.this, ImageGridActivity.class);
        intent.putExtras(bundleData);
        Runtime rt = Runtime.getRuntime();
        Log.i(TAG,"memory  gotoPhotoGallary 之前: "+(rt.totalMemory()-rt.freeMemory())/1000+" KB.");
        startActivityForResult(intent,PhotoPickMoreRequestCode);

    }
    /**
     * Reopens SurveyMapActivity with isToPhotoActivity set to true and closes this form; the flag
     * stays in bundleData afterwards.
     */
    public void resetPhotoShop(){
        Intent intent =new Intent();
        intent.setClass(SurveyContent2Activity.this, SurveyMapActivity.class);
        bundleData.putBoolean("isToPhotoActivity", true);
        intent.putExtras(bundleData);
        startActivity(intent);
        finish();
    }


    //存入SQLite
    private synchronized boolean insertSqlite(){
        // "0" is what gets stored when no usable coordinate exists.
        String latStr="0",longStr="0";

        // Facility-linked records use the coordinates in bundleData when both are positive. Others
        // use currentLat/currentLng only when both exceed 10, e.g. 22.9 and 120.2 are stored,
        // while 0 and 0 leave "0" and "0".
        if( (isFIdOrDIDProvided==true) &&(bundleData.getDouble("lat") >0 ) && ( bundleData.getDouble("lng")>0 ) ){
            latStr=String.valueOf(bundleData.getDouble("lat"));
            longStr=String.valueOf(bundleData.getDouble("lng"));

        }else{
            if( (currentLng >10) && (currentLat >10))
            {
                latStr = currentLat+"";
                longStr = currentLng+"";

            }
        }

        SurveyProjRecord surveyProjRecord = new SurveyProjRecord(this,false);

        //=================================各種套疊參數===================================
        String projectType=bundleData.getString("projectType");
        // Account, name and type come from SharedPreferencesModal rather than the intent, so they
        // follow the signed-in user.
        String userAccount= SharedPreferencesModal.getSharedPreferences(this, "account");
        String userName= SharedPreferencesModal.getSharedPreferences(this, "name");
        String userType= SharedPreferencesModal.getSharedPreferences(this, "type");

        String projectID=bundleData.getString("projectID");
        String projectName=bundleData.getString("projectName");
        String inspectAreaID=bundleData.getString("inspectAreaID");
        String inspectAreaName=bundleData.getString("inspectAreaName");

        // These values are kept by the inherited spinner handlers and reflect the current
        // selections.
        String  inspectTypeId =inspectTypeId_spinner,  inspectTypeName=inspectTypeName_spinner,
                inspectItemId=inspectItemId_spinner,  inspectItemName=inspectItemName_spinner,
                inspectResultId=inspectResultId_spinner, inspectResultName=inspectResultName_spinner;
        String result=resultEdit.getText().toString();
        // Produces "yyyy/MM/dd HH:mm:ss" local time.
        String inspectDateTime=getCurrentTimeString();
        // getJsonPhotoUrls reads photoPaths without a null check; both callers only reach this
        // after checking it holds 1 to 5 paths.
        String photoUrl=getJsonPhotoUrls();
        String isUpload="false";


        // A hidden local drain section must not store a stale selection; LDID and LDName are
        // fields, so they stay empty afterwards.
        if(localDrainLayout.getVisibility()!=View.VISIBLE){
            LDID="";
            LDName="";
        }
        Log.i(TAG, "userAccount = " + userAccount);
        Log.i(TAG, "userName = " + userName);
        Log.i(TAG, "projectType = " + projectType);

        Log.i(TAG, "projectID = " + projectID);
        Log.i(TAG, "projectName = " + projectName);
        Log.i(TAG, "inspectAreaID = " + inspectAreaID);
        Log.i(TAG, "inspectAreaName = " + inspectAreaName);

        Log.i(TAG, "inspectTypeID = " + inspectTypeId);
        Log.i(TAG, "inspectTypeName = " + inspectTypeName);
        Log.i(TAG, "inspectItemID = " + inspectItemId);
        Log.i(TAG, "inspectItemName = " + inspectItemName);
        Log.i(TAG, "inspectResultID = " + inspectResultId);
        Log.i(TAG, "inspectResultName = " + inspectResultName);

        Log.i(TAG,  "來自地圖的座標( " + latStr + " , " + longStr + " )");
        Log.i(TAG, "result= " + result);
        Log.i(TAG, "inspectDateTime= " + inspectDateTime);
        Log.i(TAG, "photoUrl= " + photoUrl);
        Log.i(TAG, "LDID = " +LDID );
        Log.i(TAG, "LDName = " +LDName );

        Log.i(TAG, "BDID = " +BDID );
        Log.i(TAG, "BDSName = " +BDSName );
        //=============================================================================

        //==============淹水巡查結果===================
        String floodDepthId=null,floodDepthName=null;
        String isTrace=null;
        String basinNo=null,basinName=null;
        String floodType=null,floodAreaStr=null,floodNumberHousesStr=null;
        String decideStr=null;
        if(projectType.equals("3")) { //如果是淹水
            floodDepthId=ivFloodDepthID;
            floodDepthName=ivFloodDepthName;

            // The trace checkbox is stored as "1" when checked and "0" otherwise.
            isTrace=((CheckBox)findViewById(R.id.isTraceCBX)).isChecked() ? "1" : "0";
            // basinNos and basinNames are parallel arrays indexed by the basin spinner's position.
            basinNo=basinNos[ivBasinSpinner.getSelectedItemPosition()];
            basinName=basinNames[ivBasinSpinner.getSelectedItemPosition()];

            floodType=ivFloodTypeSpinner.getSelectedItem().toString();
            // "--" is the spinner's empty choice and is stored as an empty string; the decide
            // spinner below is handled the same way.
            if(floodType.equals("--")) floodType="";

            floodAreaStr=ivFloodAreaET.getText().toString();
            floodNumberHousesStr=ivFloodNumberHousesET.getText().toString();

            decideStr=ivDecideSpinner.getSelectedItem().toString();
            if(decideStr.equals("--")) decideStr="";
        }
        //===========================================

        //===============管道點參數===================
        String fId=null;//fId:管道點ID
        String fName=null;
        //=================================================
        Bundle bundle = getIntent().getExtras();
        // Ids are read from the intent extras. facility_id is checked after previous_id, so it
        // wins when both exist; the same goes for facility_name over previous_name.
        if (bundle != null){
            if(bundle.containsKey("previous_id")){
                fId=bundle.getString("previous_id");
            }
            if(bundle.containsKey("facility_id")){
                fId=bundle.getString("facility_id");
            }
            if(bundle.containsKey("previous_name")){
                fName=bundle.getString("previous_name");
            }
            if(bundle.containsKey("facility_name")){
                fName=bundle.getString("facility_name");
            }
        }


        // Underpass values are kept only when the inspect type name starts with this prefix, so
        // another type never stores an earlier underpass choice.
        if(!inspectTypeName.startsWith("地下道")){
            ivUnderpassID="";
            ivUnderpassName="";
        }

        String ivDepositType=null ,ivDepositDepthValue=null ;
        // For type "-1" a checked deposit box gives type "2" with the typed depth; unchecked gives
        // type "1" and depth "0". The result text is replaced by ivDepositResultId.
        if(projectType.equals("-1")) { //如果是積淹水巡查
            ivDepositType=isDepositCBX.isChecked()?"2":"1";
            ivDepositDepthValue= isDepositCBX.isChecked() ? ivDepositDepthET.getText().toString() : "0";
            result = ivDepositResultId;
        }

        String deviceName = ivDeviceNameET.getText().toString();

        String videoString = ivVideoTV.getText().toString();

        //把資料寫進資料庫
        try{
            // Reset first so that an exception from insertData leaves -1 and the method returns
            // false instead of an older id.
            record_id=-1;

            record_id=surveyProjRecord.insertData(
                    userAccount,userName,userType,
                    latStr,longStr,
                    projectType,
                    projectID,projectName,
                    inspectAreaID, inspectAreaName,

                    inspectTypeId, inspectTypeName,
                    inspectItemId, inspectItemName,
                    inspectResultId, inspectResultName,

                    BDID, BDSName, LDID,LDName,

                    result,
                    inspectDateTime, photoUrl,
                    isUpload,
                    floodDepthId,floodDepthName,
                    ivUnderpassID,ivUnderpassName,
                    isTrace,
                    fId,fName,
                    ivDepositType,ivDepositDepthValue,
                    deviceName,videoString,
                    basinNo, basinName, floodType,
                    floodAreaStr, floodNumberHousesStr,
                    decideStr, ivCheckLat,
                    ivCheckLng,inspectionMode);
            surveyProjRecord.close();
        }catch(Exception e){
            Log.e(TAG,"插入失敗" + e.toString());
        }
        return record_id>-1?true:false;
    }

    //取得照片jsonArrayString
    public String getJsonPhotoUrls(){
        JSONArray jsonArray=new JSONArray();
        Log.i(TAG, "photoPaths.size()=" + photoPaths.size());
        for (int i = 0; i < photoPaths.size(); i++) {
            Log.i(TAG, "photoPaths.get(i)=" + photoPaths.get(i));
            jsonArray.put(photoPaths.get(i));
        }
        return jsonArray.toString();
    }

    //顯示Toast訊息小窗(String,是否顯示很久)
    public void mMakeTextToast(String str, boolean isLong) {
        if (isLong == true) {
            Toast.makeText(SurveyContent2Activity.this, str, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(SurveyContent2Activity.this, str, Toast.LENGTH_SHORT).show();
        }
    }


    //把1~9轉成2位數0x
    private static String get2DigitString(int integer) {
        return (integer > 9 ? "" : "0") + integer;
    }

    //先得到"XXXX/XX/XX XX:XX:XX"型態時間<String>,方便之後轉成Date型態
    private String getCurrentTimeString() {
        Calendar calendar = Calendar.getInstance();

        return (calendar.getTime().getYear() + 1900) + "/"
                + get2DigitString(calendar.getTime().getMonth() + 1) + "/"
                + get2DigitString(calendar.getTime().getDate()) + " "
                + get2DigitString(calendar.getTime().getHours()) + ":"
                + get2DigitString(calendar.getTime().getMinutes()) + ":"
                + get2DigitString(calendar.getTime().getSeconds());
    }


    /**
     * Queries the MediaStore DATA column for the Uri and returns the first row's value as a file
     * path; the cursor is closed in finally even when the query or lookup throws.
     */
    private String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Dispatches on the request code, then on the result code; other result codes are only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.i(TAG, "onActivityResult");
        Log.i(TAG, "RESULT_OK=-1 , RESULT_CANCELED=0");
        Log.i(TAG, "requestCode=" + requestCode);
        Log.i(TAG, "resultCode=" + resultCode);

        switch(requestCode){
            case PhotoPickOneRequestCode:
                switch(resultCode){
                    default:
                        Log.i(TAG, "得到PhotoPickOneRequestCode default" );
                        break;
                    case Activity.RESULT_CANCELED:
                        Log.i(TAG, "得到PhotoPickOneRequestCode RESULT_CANCEL");
                        break;
                    case Activity.RESULT_OK:
                        Log.i(TAG, "得到 PhotoPickOneRequestCode RESULT_OK" );
                        Uri imageFileUri = data.getData();
                        // Logs the Uri's parts and its MediaStore rows before the path is added.
                        getUriInfoLog(imageFileUri);
                        // The picked photo joins the form's photo list by its file path, as the
                        // gallery's photos do.
                        if (photoPaths == null) photoPaths = new ArrayList<String>();
                        photoPaths.add(getRealPathFromURI(this, imageFileUri));
                        surveyContent2PhotoController.startPhotoController();
                        break;

                }
                break;
            case PhotoPickMoreRequestCode:
                switch(resultCode){
                    default:
                        Log.i(TAG, "得到PhotoPickMoreRequestCode default" );
                        break;
                    case Activity.RESULT_CANCELED:
                        Log.i(TAG, "得到PhotoPickMoreRequestCode RESULT_CANCEL");
                        // A cancelled gallery still restarts the controller so the shown photos
                        // match the current list.
                        surveyContent2PhotoController.startPhotoController();
                        break;
                    case Activity.RESULT_OK:
                        Log.i(TAG, "得到PhotoPickMoreRequestCode RESULT_OK" );

                        final Bundle bundle = data.getExtras();
                        // The comeback flag asks to reopen the gallery at once; the method returns
                        // without reading any paths from this reply.
                        if(bundle.getBoolean("comeback")){
                            gotoPhotoGallary();
                            Runtime rt = Runtime.getRuntime();
                            Log.i(TAG,"memory gotoPhotoGallary 之後: "+(rt.totalMemory()-rt.freeMemory())/1000+" KB.");


                            surveyContent2PhotoController.startPhotoController();
                            return;
                        }
                        // Runs the path and coordinate work off the UI thread behind a progress
                        // dialog; views change only through myMessageHandler and in onPostExecute.
                        new AsyncTask<Void, Void, Void>() {
                            ProgressDialog sd = null;
                            @Override
                            protected void onPreExecute() {
                                sd = ProgressDialog.show(SurveyContent2Activity.this, "", getResources().getString(R.string.dialog_loading), true, true);
                            }

                            @Override
                            protected Void doInBackground(Void... v) {

                                ImageLocationRecord imgRecord = new ImageLocationRecord(SurveyContent2Activity.this, false);
                                try {
                                    if( (bundle.getStringArrayList("paths")!=null )
                                            && ( bundle.getStringArrayList("paths").size()>0)
                                            ){
                                        Log.i(TAG,"開始動作~");
                                        // The returned list replaces photoPaths entirely, and
                                        // tempLat/tempLng restart at 0 for this search.
                                        photoPaths = bundle.getStringArrayList("paths");
                                        tempLat = 0;
                                        tempLng = 0;

                                        for (int i = 0; i < photoPaths.size(); i++)
                                        {
                                            Log.i(TAG, "得到圖片path:" + photoPaths.get(i));
                                            // Lookups stop once both coordinates are found, and
                                            // never run for facility-linked records.
                                            if( (isFIdOrDIDProvided==false) && (tempLng<10) && (tempLat<10) )
                                            {
                                                String imgPath = photoPaths.get(i);
                                                Cursor cur;
                                                // Location rows are keyed by file name, e.g.
                                                // "/sdcard/DCIM/p1.jpg" is looked up as "p1.jpg".
                                                cur = imgRecord.getData_by_ImageName(imgPath.substring(imgPath.lastIndexOf('/') + 1));
                                                if (cur.getCount() > 0) {
                                                    cur.moveToFirst();
                                                    if( (tempLat<10) && (tempLng<10) ){
                                                        // Column 1 is read as longitude and column 2 as
                                                        // latitude; each is taken separately when above 10,
                                                        // so the two may come from different photos.
                                                        if(cur.getDouble(1) >10) tempLng = cur.getDouble(1) ;
                                                        if(cur.getDouble(2) >10) tempLat=cur.getDouble(2) ;
                                                    }
                                                }
                                                cur.close();
                                            }
                                        }
                                        // Coordinates reach the form only when both were found;
                                        // otherwise the current ones stay.
                                        if( (tempLat>10) && (tempLng>10 ) )
                                        {
                                            Log.i(TAG,"設定圖的座標tempLng="+tempLng+",tempLat="+tempLat);
                                            myMessageHandler.obtainMessage(SET_LAT_LNG, new double[]{tempLat, tempLng})
                                                    .sendToTarget();
                                        }
                                    }else{
                                        // An empty or missing list only shows a toast; photoPaths
                                        // keeps its old contents.
                                        myMessageHandler.obtainMessage(MAKE_TOAST_TEXT, "無選取照片")
                                                .sendToTarget();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }finally{
                                    Log.i(TAG, "Close ImgRecord");
                                    // Closed in finally so an exception during the lookups still
                                    // releases the record.
                                    imgRecord.close();
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void v) {
                                // onPostExecute runs on the UI thread after the background work,
                                // so the controller sees the new photoPaths.
                                sd.dismiss();
                                Runtime rt = Runtime.getRuntime();
                                Log.i(TAG,"memory gotoPhotoGallary 之後: "+(rt.totalMemory()-rt.freeMemory())/1000+" KB.");


                                surveyContent2PhotoController.startPhotoController();
                            }
                        }.execute();
                }
                break;
            case VideoPickRequestCode:
                switch(resultCode){
                    default:
                        break;
                    case Activity.RESULT_CANCELED:
                        ivVideoTV.setText("");
                        break;
                    case Activity.RESULT_OK:
                        // The real file path is parsed as a Uri and its path shown in ivVideoTV; a
                        // cancel clears that text.
                        Uri selectedVideo = Uri.parse(getRealPathFromURI(this, data.getData()));
                        String path = selectedVideo.getPath();  //视频在手机上的真实全路径
                        ivVideoTV.setText(path);
                        break;
                }
                break;
        }
    }
    /**
     * Logs the Uri's parts, then lists the MediaStore rows for it with path, display name and
     * size. The collected list is used only for the count logged at the end.
     */
    public void getUriInfoLog(Uri photoUri){
        Log.i(TAG, "uri=" + photoUri);
        Log.i(TAG, "uri.toString()=" + photoUri.toString());
        Log.i(TAG, "uri.getPath()=" + photoUri.getPath());
        Log.i(TAG, "uri.getScheme()=" + photoUri.getScheme());
        Log.i(TAG, "uri.getAuthority()=" + photoUri.getAuthority());
        Log.i(TAG, "uri.getUserInfo()=" + photoUri.getUserInfo());
        Log.i(TAG, "uri.getEncodedPath()=" + photoUri.getEncodedPath());
        Log.i(TAG, "uri.getEncodedFragment()=" + photoUri.getEncodedFragment());
        Log.i(TAG, "uri.getEncodedQuery()=" + photoUri.getEncodedQuery());
        Log.i(TAG, "uri.getScheme()=" + photoUri.getScheme());
        Log.i(TAG, "uri.getHost()=" + photoUri.getHost());
        Log.i(TAG, "uri.getSchemeSpecificPart()=" + photoUri.getSchemeSpecificPart());

        Log.i(TAG, "======================================================");
        ArrayList<String> listOfAllImages = new ArrayList<String>();

        String[] projection = { MediaStore.Images.Media.DATA,  MediaStore.Images.Media.DISPLAY_NAME,  MediaStore.Images.Media.SIZE };

        String selection = null;
        String[] selectionArg = null;
        final String orderBy = null;

        // managedQuery leaves the cursor's lifecycle to the activity, which is why it is not
        // closed here.
        Cursor cursor = managedQuery(photoUri, projection, selection, selectionArg, orderBy);

        int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        int column_index_filename = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
        int column_index_size = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
        while (cursor.moveToNext()) {
            Log.i(TAG, "column_index={" + column_index_data+","+column_index_filename+","+column_index_size);
            String absolutePathOfImage = cursor.getString(column_index_data);
            Log.i(TAG, "absolutePathOfImage DATA=" + cursor.getString(column_index_data));
            Log.i(TAG, "DISPLAY_NAME=" + cursor.getString(column_index_filename));
            Log.i(TAG, "SIZE=" + cursor.getString(column_index_size));
            listOfAllImages.add(absolutePathOfImage);
        }
        Log.i(TAG, "listOfAllImages.size()=" + listOfAllImages.size());
    }
}
