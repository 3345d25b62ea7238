/*
 * Runs one flood-wall inspection form in either regular or irregular mode, chosen by the
 * "isIrregular" intent extra. onCreate clears the shared static photo list and builds a random
 * project ID. It then looks up the views, wires the listeners, and fills the known fields from the
 * device location and the static HSInspectProject.CURRENT_PP_PRJOECT. Photos come back from
 * HSImageGridActivity through onActivityResult into photoPathAL and HSContentPhotoController. The
 * upload button runs three steps in order: isReadyToSave, then isSaveResultOK, which builds JSON
 * strings from the widgets and inserts one SQLite row, then uploadResult, which reads that row
 * back into a map for HSInspectRecordUploadTask.
 */
package tw.gov.melvaren.pro.activity.hsinspect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.activity.hsinspect.asynctask.HSInspectRecordUploadTask;
import tw.gov.melvaren.pro.activity.map.PlaceLatLng;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.data.sqldata.HSSplashWallInspectRecord;
import tw.gov.melvaren.pro.datatype.HSInspectProject;
import tw.gov.melvaren.pro.datatype.HSLocation;
import tw.gov.melvaren.pro.datatype.HydraulicStructure;

/**
 * 防洪牆檢查
 */
public class HSSplashWallActivity extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Shows the selected photos. It is built in setInteractiveEvents around the static
     * photoPathAL, and it is redrawn each time the photo picker returns, whether the user picked
     * photos or cancelled.
     */
    private HSContentPhotoController ivPhotoController;
    public static String TAG = "HSSplashWallActivity";

    /**
     * Fallback coordinates. setKnownAttributes replaces both only when the last known fix has a
     * strictly positive latitude and longitude, so a fix at (0,0) or any negative coordinate keeps
     * these values.
     */
    private double lat = PlaceLatLng.Kaohsiung.latitude;
    private double lng = PlaceLatLng.Kaohsiung.longitude;
    private TextView ivAttributeTV;
    /**
     * Six caption fields, one for each of the six required photos. isSaveResultOK passes them to
     * insertData in order, caption 1 through caption 6.
     */
    private EditText ivPhotoMsg1ET;
    private EditText ivPhotoMsg2ET;
    private EditText ivPhotoMsg3ET;
    private EditText ivPhotoMsg4ET;
    private EditText ivPhotoMsg5ET;
    private EditText ivPhotoMsg6ET;
    private EditText ivOtherET;
    private Button ivPhotoGetBtn, ivCancelBtn, ivUploadBtn;
    private TextView ivLatLonTV;
    /**
     * Read from the "name" preference in setKnownAttributes. The same value appears in the header
     * text, in the footer's CheckMan entry and in the userName column of the saved row.
     */
    private String ivUserName;
    /**
     * Request code that gotoPhotoGallary passes to startActivityForResult. onActivityResult acts
     * only on results that carry this code.
     */
    private static final int PhotoPickMoreRequestCode = 9999;
    /**
     * Static, so it outlives any one activity instance. onCreate clears it, a picker result
     * replaces it with a new list, and uploadResult clears it after the row is read back.
     * isReadyToSave requires exactly six entries.
     */
    public static ArrayList<String> photoPathAL = new ArrayList<String>();
    /**
     * Set once in onCreate. It is shown in the header text and stored in the projectID column of the
     * saved row.
     */
    private String projectID = "";
    /**
     * The message "what" that myMessageHandler acts on. The background picker task uses it to
     * request a toast.
     */
    private static final int MAKE_TOAST_TEXT = 0x001;
    /**
     * Used in the title and stored twice in the insert, once at the projectName position and again
     * later in the argument list.
     */
    private String Facilities = "排水設施-防洪牆";
    /**
     * Changes to "不定期" when the irregular extra is true. It is used in the title and stored as
     * CheckType.
     */
    private String Period = "定期";
    /**
     * Holds the Header/Footer JSON text while isSaveResultOK builds it. Each save starts it again
     * from "{".
     */
    private String HeadAndToe = "";
    private TextView title;
    /**
     * Header and footer text inputs. Each one is copied into the JSON between quotes, escaped by
     * jsonText.
     */
    private EditText editTextR, Management, CheckDate, WaterGateNameAndID, ExportDrain, WaterGateSize_W,
            City, Town, InspectionStation_K, InspectionStation_M, E, N, EarthquakeLevel, Appear, SituationNow_Others,
            RecentlyRepairDate, IrregularDestructionMechanism, IrregularAvoidSecondMechanism, ImportantProblem, ImproveWay;
    /**
     * Single-choice groups. isSaveResultOK turns the index of the checked child into either a flag
     * array or an entry in one of the improvement buckets.
     */
    private RadioGroup Weather, LeftOrRightBank, Irregular, Typhoon, SituationNow, RecentlyRepair, Operating,
            WaterChannel, IrregularFloodChannel, IrregularGeneratoState, IrregularOperating, IrregularDoorLook,
            radioGroup30, radioGroup60, DoorLook, Electronic, radioGroup22, radioGroup23;
    private RelativeLayout ivTR5Layout, IrregularWLayout, IrregularLayout;
    /**
     * Fixed after onCreate. It decides which sections are visible, which six radio groups are read
     * when saving, and which pair of footer fields is saved.
     */
    private boolean isIrregular = false;

    /**
     * Hint views, three for each improvement group in Plan, Notice, Now order. onCheckedChanged
     * makes one of each three visible to match the choice.
     */
    private TextView DoorLookImprove_Plan, DoorLookImprove_Notice, DoorLookImprove_Now, OperatingImprove_Plan,
            OperatingImprove_Notice, OperatingImprove_Now, ElectronicImprove_Plan, ElectronicImprove_Notice,
            ElectronicImprove_Now, radioGroup22Plan, radioGroup22Notice, radioGroup22Now, radioGroup23Plan, radioGroup23Notice, radioGroup23Now,
            WaterChannelPlan, WaterChannelNotice, WaterChannelNow, IrregularDLImprove_Plan, IrregularDLImprove_Notice, IrregularDLImprove_Now,
            radioGroup30Plan, radioGroup30Notice, radioGroup30Now, radioGroup60Plan, radioGroup60Notice, radioGroup60Now, IrregularOperatingPlan,
            IrregularOperatingNotice, IrregularOperatingNow, IrregularGeneratoStatePlan, IrregularGeneratoStateNotice, IrregularGeneratoStateNow,
            IrregularFloodChannelPlan, IrregularFloodChannelNotice, IrregularFloodChannelNow;

    /**
     * One date picker for RecentlyRepairDate and one for Appear. Both are built in
     * setInteractiveEvents and shown from onClick.
     */
    private DatePickerDialog fromDatePickerDialog, fromDatePickerDialogE;
    /**
     * Created in setUI with the pattern yyyyMMdd, so every picked date is written as eight digits
     * with no separators.
     */
    private SimpleDateFormat dateFormatter;
    /**
     * Three buckets of improvement entries, one per urgency level: plan, notice and now.
     * isSaveResultOK appends "Key":{...} pairs to them, wraps each bucket in braces, and stores
     * all three.
     */
    private String ImproveInPlan = "", ImproveInNotice = "", ImproveInNow = "";
    /**
     * Id of the last inserted row, where -1 means no row. uploadResult reads back the row with
     * this id.
     */
    private long ivRecordID = -1;

    /**
     * Created with the no-argument constructor during construction of the activity, so it handles
     * messages on the UI thread. The picker's doInBackground runs on a worker thread and cannot
     * show a toast itself, so it sends its toast text here.
     */
    private Handler myMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == MAKE_TOAST_TEXT) {
                // msg.obj is expected to hold the text, which is shown as a short toast.
                mMakeTextToast(msg.obj.toString(), false);
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hssplashwall);

        // The list is static, so without this step photos left from an earlier instance would
        // still be there and count toward the required six.
        photoPathAL.clear();

        //get the extras
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getBoolean returns false when the key is absent, so a missing extra means regular
            // mode. If there are no extras at all, the defaults stay as well.
            isIrregular = extras.getBoolean("isIrregular");
            if (isIrregular) Period = "不定期";
        }

        //get the project id
        Random rand = new Random();
        // nextInt(10001) returns 0 to 10000, so the suffix ranges from 10000 to 20000 and always
        // has five digits. For example, a draw of 42 appends "10042" to the time string from
        // HSLib.
        int n = rand.nextInt(10001) + 10000;
        projectID = HSLib.getCurrentTimeStringProjectID() + String.valueOf(n);

        //set up UI
        setUI();
        //set up the UI interactive events
        setInteractiveEvents();
        // Runs last because it writes into views that setUI looked up and switches the irregular
        // sections on or off. The argument passed is the field that was just read from the extras.
        setKnownAttributes(isIrregular);
    }

    /**
     * Looks up every view once and stores it in a field. Listeners and the save code use these
     * fields later, so this must run before setInteractiveEvents.
     */
    private void setUI() {
        //取得標題
        title = (TextView) findViewById(R.id.title);
        // The title is Facilities followed by Period. For example, the regular form shows
        // "排水設施-防洪牆定期檢查表".
        title.setText(Facilities + Period + "檢查表");

        //人員及專案資訊
        ivAttributeTV = (TextView) findViewById(R.id.ivAttributeTV);
        // Irregular mode hides ivTR5Layout. The two irregular layouts found below are shown only
        // in that mode.
        ivTR5Layout = (RelativeLayout) findViewById(R.id.ivTR5Layout);

        //不定期檢查區塊
        IrregularWLayout = (RelativeLayout) findViewById(R.id.IrregularWLayout);
        IrregularLayout = (RelativeLayout) findViewById(R.id.Irregular0Layout);

        //檢查其他說明
        ivOtherET = (EditText) findViewById(R.id.ivOtherET);
        //圖例LatLon
        ivLatLonTV = (TextView) findViewById(R.id.ivLatLonTV);
        //圖例文字
        ivPhotoMsg1ET = (EditText) findViewById(R.id.ivPhotoMsg1ET);
        ivPhotoMsg2ET = (EditText) findViewById(R.id.ivPhotoMsg2ET);
        ivPhotoMsg3ET = (EditText) findViewById(R.id.ivPhotoMsg3ET);
        ivPhotoMsg4ET = (EditText) findViewById(R.id.ivPhotoMsg4ET);
        ivPhotoMsg5ET = (EditText) findViewById(R.id.ivPhotoMsg5ET);
        ivPhotoMsg6ET = (EditText) findViewById(R.id.ivPhotoMsg6ET);
        //取得圖例選單
        ivPhotoGetBtn = (Button) findViewById(R.id.ivPhotoGetBtn);
        //取消
        ivCancelBtn = (Button) findViewById(R.id.ivCancelBtn);
        //上傳
        ivUploadBtn = (Button) findViewById(R.id.ivUploadBtn);
        //管理單位
        Management = (EditText) findViewById(R.id.Management);
        //查核日期
        CheckDate = (EditText) findViewById(R.id.CheckDate);
        //排水名稱
        WaterGateNameAndID = (EditText) findViewById(R.id.WaterGateNameAndID);
        //排放溪流
        ExportDrain = (EditText) findViewById(R.id.ExportDrain);
        //天候
        Weather = (RadioGroup) findViewById(R.id.Weather);
        //縣市
        City = (EditText) findViewById(R.id.City);
        //鄉鎮市區
        Town = (EditText) findViewById(R.id.Town);
        //查核里程經 K
        InspectionStation_K = (EditText) findViewById(R.id.InspectionStation_K);
        //查核里程經 M
        InspectionStation_M = (EditText) findViewById(R.id.InspectionStation_M);
        //位於河道左右岸
        LeftOrRightBank = (RadioGroup) findViewById(R.id.LeftOrRightBank);
        //座標 E 經度
        E = (EditText) findViewById(R.id.E);
        //座標 N 緯度
        N = (EditText) findViewById(R.id.N);
        //查核範圍長度及寬度
        WaterGateSize_W = (EditText) findViewById(R.id.WaterGateSize_W);
        //護岸設施構造緊急查核表 資訊
        Irregular = (RadioGroup) findViewById(R.id.Irregular);
        //地震等級
        EarthquakeLevel = (EditText) findViewById(R.id.EarthquakeLevel);
        //颱風
        Typhoon = (RadioGroup) findViewById(R.id.Typhoon);
        //發現日期
        Appear = (EditText) findViewById(R.id.Appear);
        //查核時護岸沿線現況
        SituationNow = (RadioGroup) findViewById(R.id.SituationNow);
        //其他(查核時護岸沿線現況)
        SituationNow_Others = (EditText) findViewById(R.id.SituationNow_Others);
        //前次查核後是否發生豪雨、地震及颱風等天災，並有限度修復
        RecentlyRepair = (RadioGroup) findViewById(R.id.RecentlyRepair);
        //前次查核後是否發生豪雨、地震及颱風等天災，並有限度修復 日期
        RecentlyRepairDate = (EditText) findViewById(R.id.RecentlyRepairDate);

        //isIrregular Footer第一行
        IrregularDestructionMechanism = (EditText) findViewById(R.id.IrregularDestructionMechanism);
        //isIrregular Footer第二行
        IrregularAvoidSecondMechanism = (EditText) findViewById(R.id.IrregularAvoidSecondMechanism);
        //對防洪安全影響最為嚴重之問題
        ImportantProblem = (EditText) findViewById(R.id.ImportantProblem);
        //改善方式
        ImproveWay = (EditText) findViewById(R.id.ImproveWay);

        //備註
        editTextR = (EditText) findViewById(R.id.editTextR);
        // Regular-mode groups, each with three options. onCheckedChanged maps an option to one
        // hint view, and isSaveResultOK maps it to one JSON bucket.
        DoorLook = (RadioGroup) findViewById(R.id.DoorLook);
        Operating = (RadioGroup) findViewById(R.id.Operating);
        Electronic = (RadioGroup) findViewById(R.id.Electronic);
        radioGroup22 = (RadioGroup) findViewById(R.id.radioGroup22);
        radioGroup23 = (RadioGroup) findViewById(R.id.radioGroup23);
        WaterChannel = (RadioGroup) findViewById(R.id.WaterChannel);

        DoorLookImprove_Plan = (TextView) findViewById(R.id.DoorLookImprove_Plan);
        DoorLookImprove_Notice = (TextView) findViewById(R.id.DoorLookImprove_Notice);
        DoorLookImprove_Now = (TextView) findViewById(R.id.DoorLookImprove_Now);
        OperatingImprove_Plan = (TextView) findViewById(R.id.OperatingImprove_Plan);
        OperatingImprove_Notice = (TextView) findViewById(R.id.OperatingImprove_Notice);
        OperatingImprove_Now = (TextView) findViewById(R.id.OperatingImprove_Now);
        ElectronicImprove_Plan = (TextView) findViewById(R.id.ElectronicImprove_Plan);
        ElectronicImprove_Notice = (TextView) findViewById(R.id.ElectronicImprove_Notice);
        ElectronicImprove_Now = (TextView) findViewById(R.id.ElectronicImprove_Now);
        radioGroup22Plan = (TextView) findViewById(R.id.radioGroup22Plan);
        radioGroup22Notice = (TextView) findViewById(R.id.radioGroup22Notice);
        radioGroup22Now = (TextView) findViewById(R.id.radioGroup22Now);
        radioGroup23Plan = (TextView) findViewById(R.id.radioGroup23Plan);
        radioGroup23Notice = (TextView) findViewById(R.id.radioGroup23Notice);
        radioGroup23Now = (TextView) findViewById(R.id.radioGroup23Now);
        WaterChannelPlan = (TextView) findViewById(R.id.WaterChannelPlan);
        WaterChannelNotice = (TextView) findViewById(R.id.WaterChannelNotice);
        WaterChannelNow = (TextView) findViewById(R.id.WaterChannelNow);

        // Irregular-mode versions of the six groups above. isSaveResultOK reads these instead when
        // isIrregular is true.
        IrregularDoorLook = (RadioGroup) findViewById(R.id.IrregularDoorLook);
        radioGroup30 = (RadioGroup) findViewById(R.id.radioGroup30);
        radioGroup60 = (RadioGroup) findViewById(R.id.radioGroup60);
        IrregularOperating = (RadioGroup) findViewById(R.id.IrregularOperating);
        IrregularGeneratoState = (RadioGroup) findViewById(R.id.IrregularGeneratoState);
        IrregularFloodChannel = (RadioGroup) findViewById(R.id.IrregularFloodChannel);

        //不定期
        IrregularDLImprove_Plan = (TextView) findViewById(R.id.IrregularDLImprove_Plan);
        IrregularDLImprove_Notice = (TextView) findViewById(R.id.IrregularDLImprove_Notice);
        IrregularDLImprove_Now = (TextView) findViewById(R.id.IrregularDLImprove_Now);
        radioGroup30Plan = (TextView) findViewById(R.id.radioGroup30Plan);
        radioGroup30Notice = (TextView) findViewById(R.id.radioGroup30Notice);
        radioGroup30Now = (TextView) findViewById(R.id.radioGroup30Now);
        radioGroup60Plan = (TextView) findViewById(R.id.radioGroup60Plan);
        radioGroup60Notice = (TextView) findViewById(R.id.radioGroup60Notice);
        radioGroup60Now = (TextView) findViewById(R.id.radioGroup60Now);
        IrregularOperatingPlan = (TextView) findViewById(R.id.IrregularOperatingPlan);
        IrregularOperatingNotice = (TextView) findViewById(R.id.IrregularOperatingNotice);
        IrregularOperatingNow = (TextView) findViewById(R.id.IrregularOperatingNow);
        IrregularGeneratoStatePlan = (TextView) findViewById(R.id.IrregularGeneratoStatePlan);
        IrregularGeneratoStateNotice = (TextView) findViewById(R.id.IrregularGeneratoStateNotice);
        IrregularGeneratoStateNow = (TextView) findViewById(R.id.IrregularGeneratoStateNow);
        IrregularFloodChannelPlan = (TextView) findViewById(R.id.IrregularFloodChannelPlan);
        IrregularFloodChannelNotice = (TextView) findViewById(R.id.IrregularFloodChannelNotice);
        IrregularFloodChannelNow = (TextView) findViewById(R.id.IrregularFloodChannelNow);

        dateFormatter = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN);
        // TYPE_NULL keeps the soft keyboard from opening on these two fields. They can be filled
        // only through the date pickers, which open when the field is clicked.
        RecentlyRepairDate.setInputType(InputType.TYPE_NULL);
        Appear.setInputType(InputType.TYPE_NULL);

    }

    /**
     * Wires the photo controller, the click and check-change listeners, and the two date pickers.
     * It depends on the views that setUI found.
     */
    private void setInteractiveEvents() {
        //initiate the photo controller
        ivPhotoController = new HSContentPhotoController(this, photoPathAL);
        Runtime rt = Runtime.getRuntime();
        // Heap in use divided by 1000, so 8,192,000 bytes is logged as 8192. The value is only
        // logged.
        long usedKB = (rt.totalMemory() - rt.freeMemory()) / 1000;

        Log.i(TAG, "memory init 開始: " + usedKB + " KB.");

        //set up the button
        ivPhotoGetBtn.setOnClickListener(this);
        ivUploadBtn.setOnClickListener(this);
        ivCancelBtn.setOnClickListener(this);

        // All twelve improvement groups report to the same onCheckedChanged, which tells them
        // apart by comparing the group object.
        DoorLook.setOnCheckedChangeListener(this);
        Operating.setOnCheckedChangeListener(this);
        Electronic.setOnCheckedChangeListener(this);
        radioGroup22.setOnCheckedChangeListener(this);
        radioGroup23.setOnCheckedChangeListener(this);
        WaterChannel.setOnCheckedChangeListener(this);
        IrregularDoorLook.setOnCheckedChangeListener(this);
        radioGroup30.setOnCheckedChangeListener(this);
        radioGroup60.setOnCheckedChangeListener(this);
        IrregularOperating.setOnCheckedChangeListener(this);
        IrregularGeneratoState.setOnCheckedChangeListener(this);
        IrregularFloodChannel.setOnCheckedChangeListener(this);
        // These two EditTexts use click listeners because typing is disabled on them. onClick
        // opens the matching picker.
        RecentlyRepairDate.setOnClickListener(this);
        Appear.setOnClickListener(this);
        // Both pickers start on the date current at setup. Each later choice stays inside its
        // dialog object.
        Calendar newCalendar = Calendar.getInstance();
        fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // monthOfYear is zero-based, like Calendar.MONTH, so it goes straight into set(),
                // and the formatter prints it one-based; month 0 becomes "01".
                newDate.set(year, monthOfYear, dayOfMonth);
                RecentlyRepairDate.setText(dateFormatter.format(newDate.getTime()));
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        // Same as the picker above, but for the Appear field, whose value is saved only in
        // irregular mode.
        fromDatePickerDialogE = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                Appear.setText(dateFormatter.format(newDate.getTime()));
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

    }

    //選項AlertDialog
    private AlertDialog getMutiItemDialog(final String[] items, final EditText inET) {
        // Returns a list dialog without showing it, so the caller must call show(). The chosen
        // item overwrites the text in inET.
        AlertDialog.Builder aDialog = new AlertDialog.Builder(this);
        aDialog.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //選「空白」時清空
                if (items[which].equals("空白")) {
                    inET.setText("");
                } else {
                    inET.setText(items[which]);
                }
            }
        });


        return aDialog.create();
    }

    //設定已知屬性
    private void setKnownAttributes(boolean isIrregular) {
        //初始化建立圖例時的緯經度
        Location gmsLoc = getLocation();
        if (gmsLoc != null) {
            // Both coordinates must be above zero. A (0.0, 0.0) fix is ignored, and so is any
            // southern or western position.
            if (gmsLoc.getLatitude() > 0 && gmsLoc.getLongitude() > 0) {
                lat = gmsLoc.getLatitude();
                lng = gmsLoc.getLongitude();
            }
        }

        HSLocation ins = new HSLocation();
        ins.longitide = lng;
        ins.latitude = lat;
        // Published through a static field. isSaveResultOK later reads the coordinates from
        // HSLocation.CURRENT_LOCATION, not from lat and lng.
        HSLocation.CURRENT_LOCATION = ins;

        setLatLonText(HSLocation.CURRENT_LOCATION.latitude, HSLocation.CURRENT_LOCATION.longitide);

        //use the value got before
        ivUserName = SharedPreferencesModal.getSharedPreferences(this, "name");

        //show the user and project
        String info = "\n" + "維護操作人員:" + ivUserName +
                "\n" + "專案代碼:" + projectID;

        ivAttributeTV.setText(info);

        // Regular mode leaves ivTR5Layout as the layout defines it and hides both irregular
        // sections. Irregular mode hides ivTR5Layout and shows both sections.
        if (isIrregular) {
            ivTR5Layout.setVisibility(View.GONE);
            IrregularWLayout.setVisibility(View.VISIBLE);
            IrregularLayout.setVisibility(View.VISIBLE);
        } else {
            IrregularWLayout.setVisibility(View.GONE);
            IrregularLayout.setVisibility(View.GONE);
        }

        //the current date
        CheckDate.setText(String.valueOf(HSLib.getCurrentTimeStringInspectionDate()));
        // Copies the name, outlet river, city, town, E/N coordinates and K/m station from the
        // static current project, which must be set before this activity starts. The user can
        // still edit these fields.
        WaterGateNameAndID.setText(HSInspectProject.CURRENT_PP_PRJOECT.Name);
        ExportDrain.setText(HSInspectProject.CURRENT_PP_PRJOECT.RiverExport);
        City.setText(HSInspectProject.CURRENT_PP_PRJOECT.City);
        Town.setText(HSInspectProject.CURRENT_PP_PRJOECT.Town);
        E.setText(HSInspectProject.CURRENT_PP_PRJOECT.E);
        N.setText(HSInspectProject.CURRENT_PP_PRJOECT.N);
        InspectionStation_K.setText(HSInspectProject.CURRENT_PP_PRJOECT.K);
        InspectionStation_M.setText(HSInspectProject.CURRENT_PP_PRJOECT.m);

    }

    public void setLatLonText(double lat, double lon) {
        // Rounds to four decimals. For example, 22.99718 and 120.21341 are shown as
        // "(22.9972,120.2134)".
        String latLonText = String.format("(%1$.4f,%2$.4f)", lat, lon);
        ivLatLonTV.setText(latLonText);
    }


    //button點選事件
    @Override
    public void onClick(View v) {
        // Separate ifs compare view identity. Each view is a different object, so one click can
        // match only one branch.
        if (v == ivPhotoGetBtn) gotoPhotoGallary();
        if (v == ivUploadBtn) saveAndUpload();
        if (v == ivCancelBtn) cancel();
        if (v == RecentlyRepairDate) {
            fromDatePickerDialog.show();
        }
        if (v == Appear) {
            fromDatePickerDialogE.show();
        }
    }

    /**
     * Keeps one hint of the group's Plan/Notice/Now set visible to match the checked option. Every
     * branch repeats the same steps for its own group and hint views.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // show only the improvement hint that matches the selected option
        if (group == DoorLook) {
            // The checked id is turned into a child index, so the layout must keep the three radio
            // buttons as the first three children, in Plan, Notice, Now order. If the group is
            // cleared, the id is -1, findViewById finds nothing, indexOfChild returns -1, and the
            // hints keep their last visibility.
            int radioButtonID = DoorLook.getCheckedRadioButtonId();
            View radioButton = DoorLook.findViewById(radioButtonID);
            int position = DoorLook.indexOfChild(radioButton);
            // INVISIBLE keeps each hint's space in the layout, so the row does not shift when the
            // choice changes.
            if (position == 0) {
                DoorLookImprove_Plan.setVisibility(View.VISIBLE);
                DoorLookImprove_Notice.setVisibility(View.INVISIBLE);
                DoorLookImprove_Now.setVisibility(View.INVISIBLE);
            } else if (position == 1) {
                DoorLookImprove_Plan.setVisibility(View.INVISIBLE);
                DoorLookImprove_Notice.setVisibility(View.VISIBLE);
                DoorLookImprove_Now.setVisibility(View.INVISIBLE);
            } else if (position == 2) {
                DoorLookImprove_Plan.setVisibility(View.INVISIBLE);
                DoorLookImprove_Notice.setVisibility(View.INVISIBLE);
                DoorLookImprove_Now.setVisibility(View.VISIBLE);
            }
        } else if (group == Operating) {
            // Follows the same child-index rule and three-way switch as DoorLook. Each later
            // branch follows this pattern with its own three hint views.
            int radioButtonID = Operating.getCheckedRadioButtonId();
            View radioButton = Operating.findViewById(radioButtonID);
            int position = Operating.indexOfChild(radioButton);
            if (position == 0) {
                OperatingImprove_Plan.setVisibility(View.VISIBLE);
                OperatingImprove_Notice.setVisibility(View.INVISIBLE);
                OperatingImprove_Now.setVisibility(View.INVISIBLE);
            } else if (position == 1) {
                OperatingImprove_Plan.setVisibility(View.INVISIBLE);
                OperatingImprove_Notice.setVisibility(View.VISIBLE);
                OperatingImprove_Now.setVisibility(View.INVISIBLE);
            } else if (position == 2) {
                OperatingImprove_Plan.setVisibility(View.INVISIBLE);
                OperatingImprove_Notice.setVisibility(View.INVISIBLE);
                OperatingImprove_Now.setVisibility(View.VISIBLE);
            }
        } else if (group == Electronic) {
            int radioButtonID = Electronic.getCheckedRadioButtonId();
            View radioButton = Electronic.findViewById(radioButtonID);
            int position = Electronic.indexOfChild(radioButton);
            if (position == 0) {
                ElectronicImprove_Plan.setVisibility(View.VISIBLE);
                ElectronicImprove_Notice.setVisibility(View.INVISIBLE);
                ElectronicImprove_Now.setVisibility(View.INVISIBLE);
            } else if (position == 1) {
                ElectronicImprove_Plan.setVisibility(View.INVISIBLE);
                ElectronicImprove_Notice.setVisibility(View.VISIBLE);
                ElectronicImprove_Now.setVisibility(View.INVISIBLE);
            } else if (position == 2) {
                ElectronicImprove_Plan.setVisibility(View.INVISIBLE);
                ElectronicImprove_Notice.setVisibility(View.INVISIBLE);
                ElectronicImprove_Now.setVisibility(View.VISIBLE);
            }
        } else if (group == radioGroup22) {
            int radioButtonID = radioGroup22.getCheckedRadioButtonId();
            View radioButton = radioGroup22.findViewById(radioButtonID);
            int position = radioGroup22.indexOfChild(radioButton);
            if (position == 0) {
                radioGroup22Plan.setVisibility(View.VISIBLE);
                radioGroup22Notice.setVisibility(View.INVISIBLE);
                radioGroup22Now.setVisibility(View.INVISIBLE);
            } else if (position == 1) {
                radioGroup22Plan.setVisibility(View.INVISIBLE);
                radioGroup22Notice.setVisibility(View.VISIBLE);
                radioGroup22Now.setVisibility(View.INVISIBLE);
            } else if (position == 2) {
                radioGroup22Plan.setVisibility(View.INVISIBLE);
                radioGroup22Notice.setVisibility(View.INVISIBLE);
                radioGroup22Now.setVisibility(View.VISIBLE);
            }
        } else if (group == radioGroup23) {
            int radioButtonID = radioGroup23.getCheckedRadioButtonId();
            View radioButton = radioGroup23.findViewById(radioButtonID);
            int position = radioGroup23.indexOfChild(radioButton);
            if (position == 0) {
                radioGroup23Plan.setVisibility(View.VISIBLE);
                radioGroup23Notice.setVisibility(View.INVISIBLE);
                radioGroup23Now.setVisibility(View.INVISIBLE);
            } else if (position == 1) {
                radioGroup23Plan.setVisibility(View.INVISIBLE);
                radioGroup23Notice.setVisibility(View.VISIBLE);
                radioGroup23Now.setVisibility(View.INVISIBLE);
            } else if (position == 2) {
                radioGroup23Plan.setVisibility(View.INVISIBLE);
                radioGroup23Notice.setVisibility(View.INVISIBLE);
                radioGroup23Now.setVisibility(View.VISIBLE);
            }
        } else if (group == WaterChannel) {
            int radioButtonID = WaterChannel.getCheckedRadioButtonId();
            View radioButton = WaterChannel.findViewById(radioButtonID);
            int position = WaterChannel.indexOfChild(radioButton);
            if (position == 0) {
                WaterChannelPlan.setVisibility(View.VISIBLE);
                WaterChannelNotice.setVisibility(View.INVISIBLE);
                WaterChannelNow.setVisibility(View.INVISIBLE);
            } else if (position == 1) {
                WaterChannelPlan.setVisibility(View.INVISIBLE);
                WaterChannelNotice.setVisibility(View.VISIBLE);
                WaterChannelNow.setVisibility(View.INVISIBLE);
            } else if (position == 2) {
                WaterChannelPlan.setVisibility(View.INVISIBLE);
                WaterChannelNotice.setVisibility(View.INVISIBLE);
                WaterChannelNow.setVisibility(View.VISIBLE);
            }
        } else if (group == IrregularDoorLook) {
            // The irregular groups switch their hint views in the same way. Their listeners are
            // registered in both modes, but saving reads these groups only in irregular mode.
            int radioButtonID = IrregularDoorLook.getCheckedRadioButtonId();
            View radioButton = IrregularDoorLook.findViewById(radioButtonID);
            int position = IrregularDoorLook.indexOfChild(radioButton);
            if (position == 0) {
                IrregularDLImprove_Plan.setVisibility(View.VISIBLE);
                IrregularDLImprove_Notice.setVisibility(View.INVISIBLE);
                IrregularDLImprove_Now.setVisibility(View.INVISIBLE);
            } else if (position == 1) {
                IrregularDLImprove_Plan.setVisibility(View.INVISIBLE);
                IrregularDLImprove_Notice.setVisibility(View.VISIBLE);
                IrregularDLImprove_Now.setVisibility(View.INVISIBLE);
            } else if (position == 2) {
                IrregularDLImprove_Plan.setVisibility(View.INVISIBLE);
                IrregularDLImprove_Notice.setVisibility(View.INVISIBLE);
                IrregularDLImprove_Now.setVisibility(View.VISIBLE);
            }
        } else if (group == radioGroup30) {
            int radioButtonID = radioGroup30.getCheckedRadioButtonId();
            View radioButton = radioGroup30.findViewById(radioButtonID);
            int position = radioGroup30.indexOfChild(radioButton);
            if (position == 0) {
                radioGroup30Plan.setVisibility(View.VISIBLE);
                radioGroup30Notice.setVisibility(View.INVISIBLE);
                radioGroup30Now.setVisibility(View.INVISIBLE);
            } else if (position == 1) {
                radioGroup30Plan.setVisibility(View.INVISIBLE);
                radioGroup30Notice.setVisibility(View.VISIBLE);
                radioGroup30Now.setVisibility(View.INVISIBLE);
            } else if (position == 2) {
                radioGroup30Plan.setVisibility(View.INVISIBLE);
                radioGroup30Notice.setVisibility(View.INVISIBLE);
                radioGroup30Now.setVisibility(View.VISIBLE);
            }
        } else if (group == radioGroup60) {
            int radioButtonID = radioGroup60.getCheckedRadioButtonId();
            View radioButton = radioGroup60.findViewById(radioButtonID);
            int position = radioGroup60.indexOfChild(radioButton);
            if (position == 0) {
                radioGroup60Plan.setVisibility(View.VISIBLE);
                radioGroup60Notice.setVisibility(View.INVISIBLE);
                radioGroup60Now.setVisibility(View.INVISIBLE);
            } else if (position == 1) {
                radioGroup60Plan.setVisibility(View.INVISIBLE);
                radioGroup60Notice.setVisibility(View.VISIBLE);
                radioGroup60Now.setVisibility(View.INVISIBLE);
            } else if (position == 2) {
                radioGroup60Plan.setVisibility(View.INVISIBLE);
                radioGroup60Notice.setVisibility(View.INVISIBLE);
                radioGroup60Now.setVisibility(View.VISIBLE);
            }
        } else if (group == IrregularOperating) {
            int radioButtonID = IrregularOperating.getCheckedRadioButtonId();
            View radioButton = IrregularOperating.findViewById(radioButtonID);
            int position = IrregularOperating.indexOfChild(radioButton);
            if (position == 0) {
                IrregularOperatingPlan.setVisibility(View.VISIBLE);
                IrregularOperatingNotice.setVisibility(View.INVISIBLE);
                IrregularOperatingNow.setVisibility(View.INVISIBLE);
            } else if (position == 1) {
                IrregularOperatingPlan.setVisibility(View.INVISIBLE);
                IrregularOperatingNotice.setVisibility(View.VISIBLE);
                IrregularOperatingNow.setVisibility(View.INVISIBLE);
            } else if (position == 2) {
                IrregularOperatingPlan.setVisibility(View.INVISIBLE);
                IrregularOperatingNotice.setVisibility(View.INVISIBLE);
                IrregularOperatingNow.setVisibility(View.VISIBLE);
            }
        } else if (group == IrregularGeneratoState) {
            int radioButtonID = IrregularGeneratoState.getCheckedRadioButtonId();
            View radioButton = IrregularGeneratoState.findViewById(radioButtonID);
            int position = IrregularGeneratoState.indexOfChild(radioButton);
            if (position == 0) {
                IrregularGeneratoStatePlan.setVisibility(View.VISIBLE);
                IrregularGeneratoStateNotice.setVisibility(View.INVISIBLE);
                IrregularGeneratoStateNow.setVisibility(View.INVISIBLE);
            } else if (position == 1) {
                IrregularGeneratoStatePlan.setVisibility(View.INVISIBLE);
                IrregularGeneratoStateNotice.setVisibility(View.VISIBLE);
                IrregularGeneratoStateNow.setVisibility(View.INVISIBLE);
            } else if (position == 2) {
                IrregularGeneratoStatePlan.setVisibility(View.INVISIBLE);
                IrregularGeneratoStateNotice.setVisibility(View.INVISIBLE);
                IrregularGeneratoStateNow.setVisibility(View.VISIBLE);
            }
        } else if (group == IrregularFloodChannel) {
            int radioButtonID = IrregularFloodChannel.getCheckedRadioButtonId();
            View radioButton = IrregularFloodChannel.findViewById(radioButtonID);
            int position = IrregularFloodChannel.indexOfChild(radioButton);
            if (position == 0) {
                IrregularFloodChannelPlan.setVisibility(View.VISIBLE);
                IrregularFloodChannelNotice.setVisibility(View.INVISIBLE);
                IrregularFloodChannelNow.setVisibility(View.INVISIBLE);
            } else if (position == 1) {
                IrregularFloodChannelPlan.setVisibility(View.INVISIBLE);
                IrregularFloodChannelNotice.setVisibility(View.VISIBLE);
                IrregularFloodChannelNow.setVisibility(View.INVISIBLE);
            } else if (position == 2) {
                IrregularFloodChannelPlan.setVisibility(View.INVISIBLE);
                IrregularFloodChannelNotice.setVisibility(View.INVISIBLE);
                IrregularFloodChannelNow.setVisibility(View.VISIBLE);
            }
        }
    }

    //前往圖片相簿
    private void gotoPhotoGallary() {
        // Opens the shared image grid with a "Type" extra of 6. The selection returns in
        // onActivityResult under PhotoPickMoreRequestCode.
        Intent intent = new Intent();
        intent.setClass(HSSplashWallActivity.this, HSImageGridActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("Type", 6);
        intent.putExtras(bundle);
        Runtime rt = Runtime.getRuntime();
        long usedKB = (rt.totalMemory() - rt.freeMemory()) / 1000;

        Log.i(TAG, "memory  gotoPhotoGallary 之前: " + usedKB + " KB.");
        startActivityForResult(intent, PhotoPickMoreRequestCode);
    }

    //儲存結果並上傳
    private void saveAndUpload() {
        //準備儲存
        if (isReadyToSave()) {
            //儲存
            if (isSaveResultOK()) {
                //上傳
                uploadResult();
            }
        }
    }

    //是否已經準備就緒可以儲存
    private boolean isReadyToSave() {

        //取得目前的水工構造物
        HydraulicStructure currentStructure = HydraulicStructure.CURRENT_HS;

        //檢查是否已選擇6張圖片
        if (photoPathAL.size() != 6) {
            // Requires exactly six photos. Five or seven both stop here with a reminder dialog,
            // and nothing is saved.
            showRemindAlertDialog("需選擇6張相片上傳!");
            return false;
        }

        return true;
    }

    //儲存
    private boolean isSaveResultOK() {
        // Builds every stored value from the widgets and from static state, inserts one row, and
        // reports success through ivRecordID. uploadResult depends on that id.
        // Stored as the text "true" or "false".
        String isIrregularR = String.valueOf(isIrregular);
        ImproveInPlan = "";
        ImproveInNotice = "";
        ImproveInNow = "";

        // userAccount comes from the "account" preference, while the userName column gets the
        // display name read from "name".
        String userAccount = SharedPreferencesModal.getSharedPreferences(HSSplashWallActivity.this, "account");
        String CheckType = Period;
        // CheckTime is taken when the form is saved, while CheckDate was filled in onCreate and
        // may have been edited since.
        String CheckTime = HSLib.getCurrentTimeString();
        // Coordinates come from the static HSLocation.CURRENT_LOCATION and are turned into decimal
        // strings by concatenation.
        String latText = "" + HSLocation.CURRENT_LOCATION.latitude;
        String lngText = "" + HSLocation.CURRENT_LOCATION.longitide;
        //Header
        HeadAndToe = "{";
        // The JSON is built by string concatenation. Each text field goes between quotes,
        // escaped, and each single-choice group becomes an array of "flag+_label" entries, where
        // only the chosen label gets 1.
        HeadAndToe += "\"Header\":{";
        //管理單位
        HeadAndToe += "\"Management\":\"" + jsonText(Management.getText()) + "\"";
        //查核日期
        HeadAndToe += ",\"CheckDate\":\"" + jsonText(CheckDate.getText()) + "\"";
        //排水名稱
        HeadAndToe += ",\"DrainName\":\"" + jsonText(WaterGateNameAndID.getText()) + "\"";
        //天候
        HeadAndToe += ",\"Weather\":[";
        // The child index of the checked weather option decides which label gets 1. With nothing
        // checked the index is -1 and all flags are 0. For example, index 1 gives
        // ["0+_晴","1+_陰","0+_雨"].
        int Weather_radioButtonID = Weather.getCheckedRadioButtonId();
        View Weather_radioButton = Weather.findViewById(Weather_radioButtonID);
        int Weather_the_Only_Select = Weather.indexOfChild(Weather_radioButton);
        if (Weather_the_Only_Select == 0) {
            HeadAndToe += "\"1+_晴\",\"0+_陰\",\"0+_雨\"]";
        } else if (Weather_the_Only_Select == 1) {
            HeadAndToe += "\"0+_晴\",\"1+_陰\",\"0+_雨\"]";
        } else if (Weather_the_Only_Select == 2) {
            HeadAndToe += "\"0+_晴\",\"0+_陰\",\"1+_雨\"]";
        } else {
            HeadAndToe += "\"0+_晴\",\"0+_陰\",\"0+_雨\"]";
        }
        //排放至
        HeadAndToe += ",\"ExportRiver\":\"" + jsonText(ExportDrain.getText()) + "\"";
        //縣市
        HeadAndToe += ",\"City\":\"" + jsonText(City.getText()) + "\"";
        //鄉鎮市區
        HeadAndToe += ",\"Town\":\"" + jsonText(Town.getText()) + "\"";
        //查核里程 K
        HeadAndToe += ",\"InspectionStation_K\":\"" + jsonText(InspectionStation_K.getText()) + "\"";
        //查核里程 m
        HeadAndToe += ",\"InspectionStation_m\":\"" + jsonText(InspectionStation_M.getText()) + "\"";
        //位於河道左右岸
        HeadAndToe += ",\"LeftOrRightBank\":[";
        int LeftOrRightBank_radioButtonID = LeftOrRightBank.getCheckedRadioButtonId();
        View LeftOrRightBank_radioButton = LeftOrRightBank.findViewById(LeftOrRightBank_radioButtonID);
        int LeftOrRightBank_the_Only_Select = LeftOrRightBank.indexOfChild(LeftOrRightBank_radioButton);
        // There are two options, so any index other than 0 or 1, including -1 for no choice, gives
        // two zero flags.
        if (LeftOrRightBank_the_Only_Select == 0) {
            HeadAndToe += "\"1+_左岸\",\"0+_右岸\"]";
        } else if (LeftOrRightBank_the_Only_Select == 1) {
            HeadAndToe += "\"0+_左岸\",\"1+_右岸\"]";
        } else {
            HeadAndToe += "\"0+_左岸\",\"0+_右岸\"]";
        }
        //座標 E
        HeadAndToe += ",\"E\":\"" + jsonText(E.getText()) + "\"";
        //座標 N
        HeadAndToe += ",\"N\":\"" + jsonText(N.getText()) + "\"";
        //查核範圍
        HeadAndToe += ",\"CheckRange\":\"" + jsonText(WaterGateSize_W.getText()) + "\"";
        //isIrregular
        if (isIrregular) {
            //護岸設施構造緊急查核表 資訊
            int Irregular_radioButtonID = Irregular.getCheckedRadioButtonId();
            View Irregular_radioButton = Irregular.findViewById(Irregular_radioButtonID);
            int Irregular_the_Only_Select = Irregular.indexOfChild(Irregular_radioButton);
            //災害類型
            CheckBox Earthquake = (CheckBox) findViewById(R.id.checkBox);
            CheckBox TyphoonBox = (CheckBox) findViewById(R.id.checkBox2);
            CheckBox Rain = (CheckBox) findViewById(R.id.checkBox3);
            CheckBox Damage = (CheckBox) findViewById(R.id.checkBox4);
            // The checkboxes are independent, so any mix of the four flags can be 1. The array
            // always lists all four in fixed order, with a comma after each of the first three.
            Boolean checked_Earthquake = Earthquake.isChecked();
            Boolean checked_Typhoon = TyphoonBox.isChecked();
            Boolean checked_Rain = Rain.isChecked();
            Boolean checked_Damage = Damage.isChecked();
            HeadAndToe += ",\"DisasterType\":[";
            if (checked_Earthquake) {
                HeadAndToe += "\"" + "1+_地震" + "\",";
            } else {
                HeadAndToe += "\"" + "0+_地震" + "\",";
            }
            if (checked_Typhoon) {
                HeadAndToe += "\"" + "1+_颱風" + "\",";
            } else {
                HeadAndToe += "\"" + "0+_颱風" + "\",";
            }
            if (checked_Rain) {
                HeadAndToe += "\"" + "1+_豪雨" + "\",";
            } else {
                HeadAndToe += "\"" + "0+_豪雨" + "\",";
            }
            if (checked_Damage) {
                HeadAndToe += "\"" + "1+_發現破壞" + "\"";
            } else {
                HeadAndToe += "\"" + "0+_發現破壞" + "\"";
            }
            HeadAndToe += "]";
            //地震等級
            HeadAndToe += ",\"Earthquake\":\"" + jsonText(EarthquakeLevel.getText()) + "\"";
            //颱風
            int Typhoon_radioButtonID = Typhoon.getCheckedRadioButtonId();
            View Typhoon_radioButton = Typhoon.findViewById(Typhoon_radioButtonID);
            int Typhoon_the_Only_Select = Typhoon.indexOfChild(Typhoon_radioButton);
            // Same three-way pattern as above, but the key and the array are written together. No
            // choice gives three zeros.
            if (Typhoon_the_Only_Select == 0) {
                HeadAndToe += ",\"Typhoon\":[\"1+_輕度\",\"0+_中度\",\"0+_強烈以上\"]";
            } else if (Typhoon_the_Only_Select == 1) {
                HeadAndToe += ",\"Typhoon\":[\"0+_輕度\",\"1+_中度\",\"0+_強烈以上\"]";
            } else if (Typhoon_the_Only_Select == 2) {
                HeadAndToe += ",\"Typhoon\":[\"0+_輕度\",\"0+_中度\",\"1+_強烈以上\"]";
            } else {
                HeadAndToe += ",\"Typhoon\":[\"0+_輕度\",\"0+_中度\",\"0+_強烈以上\"]";
            }
            //發現日期
            HeadAndToe += ",\"Appear_Y\":\"" + jsonText(Appear.getText()) + "\"";
        }
        //查核時護岸沿線現況
        HeadAndToe += ",\"SituationNow\":[";
        int SituationNow_radioButtonID = SituationNow.getCheckedRadioButtonId();
        View SituationNow_radioButton = SituationNow.findViewById(SituationNow_radioButtonID);
        int SituationNow_the_Only_Select = SituationNow.indexOfChild(SituationNow_radioButton);
        // Four options. Index 3 marks 其他, and the free text in SituationNow_Others is written
        // whatever the choice.
        if (SituationNow_the_Only_Select == 0) {
            HeadAndToe += "\"1+_社區部落\",\"0+_工廠學校\",\"0+_農田原野\",\"0+_其他\"]";
        } else if (SituationNow_the_Only_Select == 1) {
            HeadAndToe += "\"0+_社區部落\",\"1+_工廠學校\",\"0+_農田原野\",\"0+_其他\"]";
        } else if (SituationNow_the_Only_Select == 2) {
            HeadAndToe += "\"0+_社區部落\",\"0+_工廠學校\",\"1+_農田原野\",\"0+_其他\"]";
        } else if (SituationNow_the_Only_Select == 3) {
            HeadAndToe += "\"0+_社區部落\",\"0+_工廠學校\",\"0+_農田原野\",\"1+_其他\"]";
        } else {
            HeadAndToe += "\"0+_社區部落\",\"0+_工廠學校\",\"0+_農田原野\",\"0+_其他\"]";
        }
        //其他(查核時護岸沿線現況)
        HeadAndToe += ",\"SituationNow_Others\":\"" + jsonText(SituationNow_Others.getText()) + "\"";
        //前次查核後是否發生豪雨、地震及颱風等天災，並有限度修復
        HeadAndToe += ",\"RecentlyRepair\":[";
        int RecentlyRepair_radioButtonID = RecentlyRepair.getCheckedRadioButtonId();
        View RecentlyRepair_radioButton = RecentlyRepair.findViewById(RecentlyRepair_radioButtonID);
        int RecentlyRepair_the_Only_Select = RecentlyRepair.indexOfChild(RecentlyRepair_radioButton);
        // Index 0 is 無 and index 1 is 有. The repair date and remark are written after this
        // whatever the answer.
        if (RecentlyRepair_the_Only_Select == 0) {
            HeadAndToe += "\"1+_無\",\"0+_有\"]";
        } else if (RecentlyRepair_the_Only_Select == 1) {
            HeadAndToe += "\"0+_無\",\"1+_有\"]";
        } else {
            HeadAndToe += "\"0+_無\",\"0+_有\"]";
        }
        // Closes the Header object. RecentlyRepairY is the picked date, or empty if no date was
        // picked, and RecentlyRepairR is the remark field.
        HeadAndToe += ",\"RecentlyRepairY\":\"" + jsonText(RecentlyRepairDate.getText()) + "\",\"RecentlyRepairR\":\"" + jsonText(editTextR.getText()) + "\"}";

        // The footer's fields depend on the mode, and both branches end with "}}" to close the
        // Footer and the outer object. A regular save gives
        // {"Header":{...},"Footer":{"ImportantProblem":...,"ImproveWay":...,"CheckMan":...}}.
        HeadAndToe += ",\"Footer\":{";

        if (isIrregular) {
            HeadAndToe += "\"DestructionMechanism\":\"" + jsonText(IrregularDestructionMechanism.getText()) + "\"" +
                    ",\"AvoidSecondMechanism\":\"" + jsonText(IrregularAvoidSecondMechanism.getText()) + "\"" +
                    ",\"CheckMan\":\"" + ivUserName + "\"}}";

        } else {
            HeadAndToe += "\"ImportantProblem\":\"" + jsonText(ImportantProblem.getText()) + "\"" +
                    ",\"ImproveWay\":\"" + jsonText(ImproveWay.getText()) + "\"" +
                    ",\"CheckMan\":\"" + ivUserName + "\"}}";
        }

//------------------問2
        if (isIrregular) {
            // In irregular mode, six questions each add a "Key":{"Improve_X":["1+_text"]} pair to
            // the bucket chosen by the answer index: 0 for Plan, 1 for Notice, 2 for Now. The
            // questions are IrregularDoorLook for Wall, radioGroup30 for Footing, radioGroup60 for
            // WatercourseCondition, IrregularOperating for IrrigationDitch, IrregularGeneratoState
            // for FloodChannel and IrregularFloodChannel for Spate. An unanswered question adds
            // nothing.
            int IrregularDoorLook_radioButtonID = IrregularDoorLook.getCheckedRadioButtonId();
            View IrregularDoorLook_radioButton = IrregularDoorLook.findViewById(IrregularDoorLook_radioButtonID);
            int IrregularDoorLook_the_Only_Select = IrregularDoorLook.indexOfChild(IrregularDoorLook_radioButton);
            // The first question assigns its bucket directly. Each later question checks
            // equals("") to decide whether a comma must come before its pair.
            if (IrregularDoorLook_the_Only_Select == 0) {
                ImproveInPlan = "\"Wall\":" +
                        "{\"Improve_Plan\":[\"1+_有輕微裂縫，經檢視尚無防洪牆安全者。\"]}";
            } else if (IrregularDoorLook_the_Only_Select == 1) {
                ImproveInNotice = "\"Wall\":" +
                        "{\"Improve_Notice\":[\"1+_有異常裂縫，但無立即危及防洪安全者。\"]}";
            } else if (IrregularDoorLook_the_Only_Select == 2) {
                ImproveInNow = "\"Wall\":" +
                        "{\"Improve_Now\":[\"1+_防洪牆局部損毀，或局部異常沈陷、傾斜，造成防洪缺口影響防洪安全。\"]}";
            }
//------------------問3
            int radioButton30_radioButtonID = radioGroup30.getCheckedRadioButtonId();
            View radioButton30_radioButton = radioGroup30.findViewById(radioButton30_radioButtonID);
            int radioButton30_the_Only_Select = radioGroup30.indexOfChild(radioButton30_radioButton);
            if (radioButton30_the_Only_Select == 0) {
                // A comma is added only when the bucket already holds a pair, so the joined text
                // stays a comma-separated list of pairs inside the braces added at the end.
                if (ImproveInPlan.equals("")) {
                    ImproveInPlan = "\"Footing\":" +
                            "{\"Improve_Plan\":[\"1+_基腳受水流淘刷，致使局部保護工流失或基腳有輕微沉陷、裂縫等情形，經檢視尚無危及防洪安全者。\"]}";
                } else {
                    ImproveInPlan = ImproveInPlan + ",\"Footing\":" +
                            "{\"Improve_Plan\":[\"1+_基腳受水流淘刷，致使局部保護工流失或基腳有輕微沉陷、裂縫等情形，經檢視尚無危及防洪安全者。\"]}";
                }
            } else if (radioButton30_the_Only_Select == 1) {
                if (ImproveInNotice.equals("")) {
                    ImproveInNotice = "\"Footing\":" +
                            "{\"Improve_Notice\":[\"1+_基腳受水流淘刷，致使局部保護工流失或基腳有異常沉陷、裂縫等情形，但無立即危及防洪安全者。\"]}";
                } else {
                    ImproveInNotice = ImproveInNotice + ",\"Footing\":" +
                            "{\"Improve_Notice\":[\"1+_基腳受水流淘刷，致使局部保護工流失或基腳有異常沉陷、裂縫等情形，但無立即危及防洪安全者。\"]}";
                }
            } else if (radioButton30_the_Only_Select == 2) {
                if (ImproveInNow.equals("")) {
                    ImproveInNow = "\"Footing\":" +
                            "{\"Improve_Now\":[\"1+_基腳受水流淘刷，致使保護工流失或基腳嚴重損壞，有危及防洪安全者。\"]}";
                } else {
                    ImproveInNow = ImproveInNow + ",\"Footing\":" +
                            "{\"Improve_Now\":[\"1+_基腳受水流淘刷，致使保護工流失或基腳嚴重損壞，有危及防洪安全者。\"]}";
                }
            }

//------------------問4
            int radioButton60_radioButtonID = radioGroup60.getCheckedRadioButtonId();
            View radioButton60_radioButton = radioGroup60.findViewById(radioButton60_radioButtonID);
            int radioButton60_the_Only_Select = radioGroup60.indexOfChild(radioButton60_radioButton);
            if (radioButton60_the_Only_Select == 0) {
                if (ImproveInPlan.equals("")) {
                    ImproveInPlan = "\"WatercourseCondition\":" +
                            "{\"Improve_Plan\":[\"1+_水道中物體未明顯影響水流。\"]}";
                } else {
                    ImproveInPlan = ImproveInPlan + ",\"WatercourseCondition\":" +
                            "{\"Improve_Plan\":[\"1+_水道中物體未明顯影響水流。\"]}";
                }
            } else if (radioButton60_the_Only_Select == 1) {
                if (ImproveInNotice.equals("")) {
                    ImproveInNotice = "\"WatercourseCondition\":" +
                            "{\"Improve_Notice\":[\"1+_水道中物體有影響水流，但尚不至於造成溢堤。\"]}";
                } else {
                    ImproveInNotice = ImproveInNotice + ",\"WatercourseCondition\":" +
                            "{\"Improve_Notice\":[\"1+_水道中物體有影響水流，但尚不至於造成溢堤。\"]}";
                }
            } else if (radioButton60_the_Only_Select == 2) {
                if (ImproveInNow.equals("")) {
                    ImproveInNow = "\"WatercourseCondition\":" +
                            "{\"Improve_Now\":[\"1+_水道中物體阻礙水流造成溢堤的風險。\"]}";
                } else {
                    ImproveInNow = ImproveInNow + ",\"WatercourseCondition\":" +
                            "{\"Improve_Now\":[\"1+_水道中物體阻礙水流造成溢堤的風險。\"]}";
                }
            }


//------------------問5
            int IrregularOperating_radioButtonID = IrregularOperating.getCheckedRadioButtonId();
            View IrregularOperating_radioButton = IrregularOperating.findViewById(IrregularOperating_radioButtonID);
            int IrregularOperating_the_Only_Select = IrregularOperating.indexOfChild(IrregularOperating_radioButton);
            if (IrregularOperating_the_Only_Select == 0) {
                if (ImproveInPlan.equals("")) {
                    ImproveInPlan = "\"IrrigationDitch\":" +
                            "{\"Improve_Plan\":[\"1+_溝身損壞，不直接影響結構或未造成水流沖擊排水設施。\"]}";
                } else {
                    ImproveInPlan = ImproveInPlan + ",\"IrrigationDitch\":" +
                            "{\"Improve_Plan\":[\"1+_溝身損壞，不直接影響結構或未造成水流沖擊排水設施。\"]}";
                }
            } else if (IrregularOperating_the_Only_Select == 1) {
                if (ImproveInNotice.equals("")) {
                    ImproveInNotice = "\"IrrigationDitch\":" +
                            "{\"Improve_Notice\":[\"1+_溝身損壞，直接影響結構或造成水流沖擊排水設施，但尚未危及安全。\"]}";
                } else {
                    ImproveInNotice = ImproveInNotice + ",\"IrrigationDitch\":" +
                            "{\"Improve_Notice\":[\"1+_溝身損壞，直接影響結構或造成水流沖擊排水設施，但尚未危及安全。\"]}";
                }
            } else if (IrregularOperating_the_Only_Select == 2) {
                if (ImproveInNow.equals("")) {
                    ImproveInNow = "\"IrrigationDitch\":" +
                            "{\"Improve_Now\":[\"1+_溝身損壞，直接影響結構或造成水流沖擊排水設施，危及排水設施安全。\"]}";
                } else {
                    ImproveInNow = ImproveInNow + ",\"IrrigationDitch\":" +
                            "{\"Improve_Now\":[\"1+_溝身損壞，直接影響結構或造成水流沖擊排水設施，危及排水設施安全。\"]}";
                }
            }


//------------------問6
            int IrregularGeneratoState_radioButtonID = IrregularGeneratoState.getCheckedRadioButtonId();
            View IrregularGeneratoState_radioButton = IrregularGeneratoState.findViewById(IrregularGeneratoState_radioButtonID);
            int IrregularGeneratoState_the_Only_Select = IrregularGeneratoState.indexOfChild(IrregularGeneratoState_radioButton);
            if (IrregularGeneratoState_the_Only_Select == 0) {
                if (ImproveInPlan.equals("")) {
                    ImproveInPlan = "\"FloodChannel\":" +
                            "{\"Improve_Plan\":[\"1+_水防道路遭受阻礙，但不影響救災車輛通行。\"]}";
                } else {
                    ImproveInPlan = ImproveInPlan + ",\"FloodChannel\":" +
                            "{\"Improve_Plan\":[\"1+_水防道路遭受阻礙，但不影響救災車輛通行。\"]}";
                }
            } else if (IrregularGeneratoState_the_Only_Select == 1) {
                if (ImproveInNotice.equals("")) {
                    ImproveInNotice = "\"FloodChannel\":" +
                            "{\"Improve_Notice\":[\"1+_水防道路遭受阻礙，延遲救災車輛通行。\"]}";
                } else {
                    ImproveInNotice = ImproveInNotice + ",\"FloodChannel\":" +
                            "{\"Improve_Notice\":[\"1+_水防道路遭受阻礙，延遲救災車輛通行。\"]}";
                }
            } else if (IrregularGeneratoState_the_Only_Select == 2) {
                if (ImproveInNow.equals("")) {
                    ImproveInNow = "\"FloodChannel\":" +
                            "{\"Improve_Now\":[\"1+_水防道路無法達成容納搶救災車輛通行，完成搶救災任務。\"]}";
                } else {
                    ImproveInNow = ImproveInNow + ",\"FloodChannel\":" +
                            "{\"Improve_Now\":[\"1+_水防道路無法達成容納搶救災車輛通行，完成搶救災任務。\"]}";
                }
            }


//------------------問7
            int IrregularFloodChannel_radioButtonID = IrregularFloodChannel.getCheckedRadioButtonId();
            View IrregularFloodChannel_radioButton = IrregularFloodChannel.findViewById(IrregularFloodChannel_radioButtonID);
            int IrregularFloodChannel_the_Only_Select = IrregularFloodChannel.indexOfChild(IrregularFloodChannel_radioButton);
            if (IrregularFloodChannel_the_Only_Select == 0) {
                if (ImproveInPlan.equals("")) {
                    ImproveInPlan = "\"Spate\":" +
                            "{\"Improve_Plan\":[\"1+_破堤施工工地現況，未明顯影響洪水通過。\"]}";
                } else {
                    ImproveInPlan = ImproveInPlan + ",\"Spate\":" +
                            "{\"Improve_Plan\":[\"1+_破堤施工工地現況，未明顯影響洪水通過。\"]}";
                }
            } else if (IrregularFloodChannel_the_Only_Select == 1) {
                if (ImproveInNotice.equals("")) {
                    ImproveInNotice = "\"Spate\":" +
                            "{\"Improve_Notice\":[\"1+_破堤施工工地現況，有阻礙洪水但尚不至於造成溢堤。\"]}";
                } else {
                    ImproveInNotice = ImproveInNotice + ",\"Spate\":" +
                            "{\"Improve_Notice\":[\"1+_破堤施工工地現況，有阻礙洪水但尚不至於造成溢堤。\"]}";
                }
            } else if (IrregularFloodChannel_the_Only_Select == 2) {
                if (ImproveInNow.equals("")) {
                    ImproveInNow = "\"Spate\":" +
                            "{\"Improve_Now\":[\"1+_破堤施工之防汛措施不足，有造成洪水破堤或溢堤者之虞。\"]}";
                } else {
                    ImproveInNow = ImproveInNow + ",\"Spate\":" +
                            "{\"Improve_Now\":[\"1+_破堤施工之防汛措施不足，有造成洪水破堤或溢堤者之虞。\"]}";
                }
            }
            // Wraps each bucket in braces, so an empty bucket becomes "{}". For example, Wall
            // answered 0 and Footing answered 2 give Plan {"Wall":{...}}, Notice {} and Now
            // {"Footing":{...}}.
            ImproveInPlan = "{" + ImproveInPlan + "}";
            ImproveInNotice = "{" + ImproveInNotice + "}";
            ImproveInNow = "{" + ImproveInNow + "}";
        } else {
            // Regular mode reads DoorLook, Operating, Electronic, radioGroup22, radioGroup23 and
            // WaterChannel, in that order. Each writes the same key and text as the matching
            // irregular question: Wall, Footing, WatercourseCondition, IrrigationDitch,
            // FloodChannel and Spate.
            int DoorLook_radioButtonID = DoorLook.getCheckedRadioButtonId();
            View DoorLook_radioButton = DoorLook.findViewById(DoorLook_radioButtonID);
            int DoorLook_the_Only_Select = DoorLook.indexOfChild(DoorLook_radioButton);
            if (DoorLook_the_Only_Select == 0) {
                ImproveInPlan = "\"Wall\":" +
                        "{\"Improve_Plan\":[\"1+_有輕微裂縫，經檢視尚無防洪牆安全者。\"]}";
            } else if (DoorLook_the_Only_Select == 1) {
                ImproveInNotice = "\"Wall\":" +
                        "{\"Improve_Notice\":[\"1+_有異常裂縫，但無立即危及防洪安全者。\"]}";
            } else if (DoorLook_the_Only_Select == 2) {
                ImproveInNow = "\"Wall\":" +
                        "{\"Improve_Now\":[\"1+_防洪牆局部損毀，或局部異常沈陷、傾斜，造成防洪缺口影響防洪安全。\"]}";
            }

            // The key each group writes is fixed here, not by the widget's name. Operating
            // produces the Footing entry and Electronic the WatercourseCondition entry.
            int Operating_radioButtonID = Operating.getCheckedRadioButtonId();
            View Operating_radioButton = Operating.findViewById(Operating_radioButtonID);
            int Operating_the_Only_Select = Operating.indexOfChild(Operating_radioButton);
            if (Operating_the_Only_Select == 0) {
                if (ImproveInPlan.equals("")) {
                    ImproveInPlan = "\"Footing\":" +
                            "{\"Improve_Plan\":[\"1+_基腳受水流淘刷，致使局部保護工流失或基腳有輕微沉陷、裂縫等情形，經檢視尚無危及防洪安全者。\"]}";
                } else {
                    ImproveInPlan = ImproveInPlan + ",\"Footing\":" +
                            "{\"Improve_Plan\":[\"1+_基腳受水流淘刷，致使局部保護工流失或基腳有輕微沉陷、裂縫等情形，經檢視尚無危及防洪安全者。\"]}";
                }
            } else if (Operating_the_Only_Select == 1) {
                if (ImproveInNotice.equals("")) {
                    ImproveInNotice = "\"Footing\":" +
                            "{\"Improve_Notice\":[\"1+_基腳受水流淘刷，致使局部保護工流失或基腳有異常沉陷、裂縫等情形，但無立即危及防洪安全者。\"]}";
                } else {
                    ImproveInNotice = ImproveInNotice + ",\"Footing\":" +
                            "{\"Improve_Notice\":[\"1+_基腳受水流淘刷，致使局部保護工流失或基腳有異常沉陷、裂縫等情形，但無立即危及防洪安全者。\"]}";
                }
            } else if (Operating_the_Only_Select == 2) {
                if (ImproveInNow.equals("")) {
                    ImproveInNow = "\"Footing\":" +
                            "{\"Improve_Now\":[\"1+_基腳受水流淘刷，致使保護工流失或基腳嚴重損壞，有危及防洪安全者。\"]}";
                } else {
                    ImproveInNow = ImproveInNow + ",\"Footing\":" +
                            "{\"Improve_Now\":[\"1+_基腳受水流淘刷，致使保護工流失或基腳嚴重損壞，有危及防洪安全者。\"]}";
                }
            }

            int Electronic_radioButtonID = Electronic.getCheckedRadioButtonId();
            View Electronic_radioButton = Electronic.findViewById(Electronic_radioButtonID);
            int Electronic_the_Only_Select = Electronic.indexOfChild(Electronic_radioButton);
            if (Electronic_the_Only_Select == 0) {
                if (ImproveInPlan.equals("")) {
                    ImproveInPlan = "\"WatercourseCondition\":" +
                            "{\"Improve_Plan\":[\"1+_水道中物體未明顯影響水流。\"]}";
                } else {
                    ImproveInPlan = ImproveInPlan + ",\"WatercourseCondition\":" +
                            "{\"Improve_Plan\":[\"1+_水道中物體未明顯影響水流。\"]}";
                }
            } else if (Electronic_the_Only_Select == 1) {
                if (ImproveInNotice.equals("")) {
                    ImproveInNotice = "\"WatercourseCondition\":" +
                            "{\"Improve_Notice\":[\"1+_水道中物體有影響水流，但尚不至於造成溢堤。\"]}";
                } else {
                    ImproveInNotice = ImproveInNotice + ",\"WatercourseCondition\":" +
                            "{\"Improve_Notice\":[\"1+_水道中物體有影響水流，但尚不至於造成溢堤。\"]}";
                }
            } else if (Electronic_the_Only_Select == 2) {
                if (ImproveInNow.equals("")) {
                    ImproveInNow = "\"WatercourseCondition\":" +
                            "{\"Improve_Now\":[\"1+_水道中物體阻礙水流造成溢堤的風險。\"]}";
                } else {
                    ImproveInNow = ImproveInNow + ",\"WatercourseCondition\":" +
                            "{\"Improve_Now\":[\"1+_水道中物體阻礙水流造成溢堤的風險。\"]}";
                }
            }

            int radioButton22_radioButtonID = radioGroup22.getCheckedRadioButtonId();
            View radioButton22_radioButton = radioGroup22.findViewById(radioButton22_radioButtonID);
            int radioButton22_the_Only_Select = radioGroup22.indexOfChild(radioButton22_radioButton);
            if (radioButton22_the_Only_Select == 0) {
                if (ImproveInPlan.equals("")) {
                    ImproveInPlan = "\"IrrigationDitch\":" +
                            "{\"Improve_Plan\":[\"1+_溝身損壞，不直接影響結構或未造成水流沖擊排水設施。\"]}";
                } else {
                    ImproveInPlan = ImproveInPlan + ",\"IrrigationDitch\":" +
                            "{\"Improve_Plan\":[\"1+_溝身損壞，不直接影響結構或未造成水流沖擊排水設施。\"]}";
                }
            } else if (radioButton22_the_Only_Select == 1) {
                if (ImproveInNotice.equals("")) {
                    ImproveInNotice = "\"IrrigationDitch\":" +
                            "{\"Improve_Notice\":[\"1+_溝身損壞，直接影響結構或造成水流沖擊排水設施，但尚未危及安全。\"]}";
                } else {
                    ImproveInNotice = ImproveInNotice + ",\"IrrigationDitch\":" +
                            "{\"Improve_Notice\":[\"1+_溝身損壞，直接影響結構或造成水流沖擊排水設施，但尚未危及安全。\"]}";
                }
            } else if (radioButton22_the_Only_Select == 2) {
                if (ImproveInNow.equals("")) {
                    ImproveInNow = "\"IrrigationDitch\":" +
                            "{\"Improve_Now\":[\"1+_溝身損壞，直接影響結構或造成水流沖擊排水設施，危及排水設施安全。\"]}";
                } else {
                    ImproveInNow = ImproveInNow + ",\"IrrigationDitch\":" +
                            "{\"Improve_Now\":[\"1+_溝身損壞，直接影響結構或造成水流沖擊排水設施，危及排水設施安全。\"]}";
                }
            }


            int radioButton23_radioButtonID = radioGroup23.getCheckedRadioButtonId();
            View radioButton23_radioButton = radioGroup23.findViewById(radioButton23_radioButtonID);
            int radioButton23_the_Only_Select = radioGroup23.indexOfChild(radioButton23_radioButton);
            if (radioButton23_the_Only_Select == 0) {
                if (ImproveInPlan.equals("")) {
                    ImproveInPlan = "\"FloodChannel\":" +
                            "{\"Improve_Plan\":[\"1+_水防道路遭受阻礙，但不影響救災車輛通行。\"]}";
                } else {
                    ImproveInPlan = ImproveInPlan + ",\"FloodChannel\":" +
                            "{\"Improve_Plan\":[\"1+_水防道路遭受阻礙，但不影響救災車輛通行。\"]}";
                }
            } else if (radioButton23_the_Only_Select == 1) {
                if (ImproveInNotice.equals("")) {
                    ImproveInNotice = "\"FloodChannel\":" +
                            "{\"Improve_Notice\":[\"1+_水防道路遭受阻礙，延遲救災車輛通行。\"]}";
                } else {
                    ImproveInNotice = ImproveInNotice + ",\"FloodChannel\":" +
                            "{\"Improve_Notice\":[\"1+_水防道路遭受阻礙，延遲救災車輛通行。\"]}";
                }
            } else if (radioButton23_the_Only_Select == 2) {
                if (ImproveInNow.equals("")) {
                    ImproveInNow = "\"FloodChannel\":" +
                            "{\"Improve_Now\":[\"1+_水防道路無法達成容納搶救災車輛通行，完成搶救災任務。\"]}";
                } else {
                    ImproveInNow = ImproveInNow + ",\"FloodChannel\":" +
                            "{\"Improve_Now\":[\"1+_水防道路無法達成容納搶救災車輛通行，完成搶救災任務。\"]}";
                }
            }


            int WaterChannel_radioButtonID = WaterChannel.getCheckedRadioButtonId();
            View WaterChannel_radioButton = WaterChannel.findViewById(WaterChannel_radioButtonID);
            int WaterChannel_the_Only_Select = WaterChannel.indexOfChild(WaterChannel_radioButton);
            if (WaterChannel_the_Only_Select == 0) {
                if (ImproveInPlan.equals("")) {
                    ImproveInPlan = "\"Spate\":" +
                            "{\"Improve_Plan\":[\"1+_破堤施工工地現況，未明顯影響洪水通過。\"]}";
                } else {
                    ImproveInPlan = ImproveInPlan + ",\"Spate\":" +
                            "{\"Improve_Plan\":[\"1+_破堤施工工地現況，未明顯影響洪水通過。\"]}";
                }
            } else if (WaterChannel_the_Only_Select == 1) {
                if (ImproveInNotice.equals("")) {
                    ImproveInNotice = "\"Spate\":" +
                            "{\"Improve_Notice\":[\"1+_破堤施工工地現況，有阻礙洪水但尚不至於造成溢堤。\"]}";
                } else {
                    ImproveInNotice = ImproveInNotice + ",\"Spate\":" +
                            "{\"Improve_Notice\":[\"1+_破堤施工工地現況，有阻礙洪水但尚不至於造成溢堤。\"]}";
                }
            } else if (WaterChannel_the_Only_Select == 2) {
                if (ImproveInNow.equals("")) {
                    ImproveInNow = "\"Spate\":" +
                            "{\"Improve_Now\":[\"1+_破堤施工之防汛措施不足，有造成洪水破堤或溢堤者之虞。\"]}";
                } else {
                    ImproveInNow = ImproveInNow + ",\"Spate\":" +
                            "{\"Improve_Now\":[\"1+_破堤施工之防汛措施不足，有造成洪水破堤或溢堤者之虞。\"]}";
                }
            }
            // Same brace wrapping as in the irregular branch, so an unanswered level is saved as
            // "{}".
            ImproveInPlan = "{" + ImproveInPlan + "}";
            ImproveInNotice = "{" + ImproveInNotice + "}";
            ImproveInNow = "{" + ImproveInNow + "}";
        }
        // Three values from the static current project fill further positions in the insert.
        String projName = HSInspectProject.CURRENT_PP_PRJOECT.projName;
        String opType = HSInspectProject.CURRENT_PP_PRJOECT.opType;
        String projID = HSInspectProject.CURRENT_PP_PRJOECT.projID;

        String other = ivOtherET.getText().toString();
        String msg1 = ivPhotoMsg1ET.getText().toString();
        String msg2 = ivPhotoMsg2ET.getText().toString();
        String msg3 = ivPhotoMsg3ET.getText().toString();
        String msg4 = ivPhotoMsg4ET.getText().toString();
        String msg5 = ivPhotoMsg5ET.getText().toString();
        String msg6 = ivPhotoMsg6ET.getText().toString();

        //String photos
        String jsonPhotoUrls = HSLib.getJsonPhotoUrls(photoPathAL);

        //儲存至SQL
        HSSplashWallInspectRecord sqLite = new HSSplashWallInspectRecord(this, false);
        // The photo paths, serialized by HSLib.getJsonPhotoUrls just above, are stored as part of
        // the row, so the row itself carries the selected paths.
        try {
            // Reset first, so an exception thrown inside insertData leaves -1 and the method
            // reports failure.
            ivRecordID = -1;
            // The arguments are positional and must follow the order of insertData's parameters
            // exactly. The literal values are written as given.
            ivRecordID = sqLite.insertData(userAccount, ivUserName, latText, lngText, projectID, Facilities, HSInspectProject.TYPE_SW, "", isIrregularR, CheckType,
                    CheckTime, jsonPhotoUrls,
                    msg1, msg2, msg3,
                    msg4, msg5, msg6,
                    "false", "", "",
                    "", "", "",
                    "", "",
                    "", HeadAndToe, ImproveInPlan,
                    ImproveInNotice, ImproveInNow, Facilities, CheckType, opType, projID, projName, "1",
                    "", "", "", "", "", "", "1",
                    "正常", "正常", "正常", "正常", "正常",
                    other, "", "", "", "", "", "", "",
                    "", "", "", "", "", "", "");
        } catch (Exception e1) {
            // A failure is only logged. The caller gets false and skips the upload.
            Log.e(TAG, "插入失敗" + e1.toString());

        } finally {
            sqLite.close();
        }

        // Any id above -1 counts as a successful insert.
        return ivRecordID > -1;
    }

    private static String jsonText(CharSequence s) {
        return s.toString().replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
    }

    //上傳結果
    private void uploadResult() {

        // Reopens the database and reads back the row just inserted, so the upload sends what was
        // stored. It then starts HSInspectRecordUploadTask with TYPE_SW on that map and clears the
        // static photo list.
        HSSplashWallInspectRecord sqLite = new HSSplashWallInspectRecord(HSSplashWallActivity.this, false);
        Cursor resultCur = sqLite.getDataByID(ivRecordID + "");
        // getDataByID is expected to return one row, and moveToFirst positions the cursor on it
        // before the columns are read.
        resultCur.moveToFirst();

        HashMap queryValues = new HashMap();
        // Every column is copied as a string under its own column name, so the map's keys are the
        // table's column names.
        String[] sArrColumnNames = resultCur.getColumnNames();
        //log all columns
        for (int i = 0; i < sArrColumnNames.length; i++) {
            Log.e(TAG, "columnName=" + sArrColumnNames[i] + " : " + resultCur.getString(i));
            // The cursor and the database are closed after this loop and before the task starts,
            // because the task receives only this map.
            queryValues.put(sArrColumnNames[i], resultCur.getString(i));
        }

        //close cursor
        resultCur.close();
        //close sql
        sqLite.close();

        //上傳
        new HSInspectRecordUploadTask(this, true, HSInspectProject.TYPE_SW).execute(queryValues);

        //清空圖片暫存
        photoPathAL.clear();

    }

    private void showRemindAlertDialog(String message) {
        // Reminder dialog with a confirm button that does nothing else. The dialog closes itself
        // when the button is pressed.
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


    //取消
    private void cancel() {
        // Leaves without saving, and anything entered is discarded with the activity. photoPathAL
        // keeps its entries until the next onCreate clears it.
        finish();
    }

    //----------------------------------------------------處理圖片
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.i(TAG, "onActivityResult");
        Log.i(TAG, "RESULT_OK=-1 , RESULT_CANCELED=0");
        Log.i(TAG, "requestCode=" + requestCode);
        Log.i(TAG, "resultCode=" + resultCode);

        // Only PhotoPickMoreRequestCode is handled. Other request codes only produce the log lines
        // above.
        switch (requestCode) {
            case PhotoPickMoreRequestCode: {
                switch (resultCode) {
                    case RESULT_CANCELED:
                        Log.i(TAG, "得到PhotoPickMoreRequestCode RESULT_CANCEL");
                        //The pictures do not get.
                        ivPhotoController.startPhotoController();
                        break;
                    case RESULT_OK:
                        Log.i(TAG, "得到PhotoPickMoreRequestCode RESULT_OK");

                        //Get all selected pictures
                        final Bundle bundle = intent.getExtras();

                        // The result extras are read off the UI thread while a progress dialog is
                        // shown. onPostExecute runs back on the UI thread, dismisses the dialog
                        // and redraws the photos.
                        new AsyncTask<Void, Void, Void>() {
                            //show the small progressbar
                            ProgressDialog sd = null;

                            @Override
                            protected void onPreExecute() {
                                // The last two arguments make the dialog indeterminate and
                                // cancelable.
                                sd = ProgressDialog.show(HSSplashWallActivity.this, "", getResources().getString(R.string.dialog_loading), true, true);
                            }

                            @Override
                            protected Void doInBackground(Void... params) {
                                try {
                                    //show all files in this path
                                    if (bundle.getStringArrayList("paths") != null && bundle.getStringArrayList("paths").size() > 0) {

                                        // A non-empty "paths" list replaces photoPathAL outright
                                        // rather than being added to it, and the controller gets
                                        // the new list. isReadyToSave later counts this list. A
                                        // missing or empty list keeps the old selection and sends
                                        // toast text to myMessageHandler instead.
                                        photoPathAL = bundle.getStringArrayList("paths");
                                        ivPhotoController.setPhotoArrayList(photoPathAL);
                                    } else {
                                        //顯示無結果
                                        myMessageHandler.obtainMessage(MAKE_TOAST_TEXT, "無選取照片").sendToTarget();
                                    }
                                } catch (Exception e) {
                                    // Any exception here, for example from missing result extras,
                                    // is only printed. onPostExecute still dismisses the dialog.
                                    e.printStackTrace();
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                sd.dismiss();

                                Runtime rt = Runtime.getRuntime();
                                long usedKB = (rt.totalMemory() - rt.freeMemory()) / 1000;

                                Log.i(TAG, "memory gotoPhotoGallary 之後: " + usedKB + " KB.");
                                // Redraws from the controller's current list whether or not new
                                // paths arrived.
                                ivPhotoController.startPhotoController();
                            }
                        }.execute();
                        break;
                    default:
                        // Any other result code is only logged, and the previous selection stays.
                        Log.i(TAG, "得到PhotoPickMoreRequestCode default");
                        break;
                }
                break;
            }
        }
    }


    //makeTextToast
    public void mMakeTextToast(String msg, boolean longOrShort) {
        // true shows a long toast and false a short one. myMessageHandler always passes false.
        if (longOrShort) {
            // if true show long toast.
            Toast.makeText(HSSplashWallActivity.this, msg, Toast.LENGTH_LONG).show();
        } else {
            // if false show short toast.
            Toast.makeText(HSSplashWallActivity.this, msg, Toast.LENGTH_SHORT).show();
        }
    }


    //由GPS 或網路取得緯度經度
    /**
     * the location manager of the system
     */
    private LocationManager locMan = null;
    private MyLocationListener locListener = null;

    @Override
    protected void onDestroy() {
        if (locMan != null && locListener != null) {
            locMan.removeUpdates(locListener);
        }
        super.onDestroy();
    }

    /**
     * get the last know location<br/>
     * when gps provider is disable , return location get from network provider.
     *
     * @return return a calculated location
     */
    @SuppressLint("MissingPermission")
    private Location getLocation() {
        // locMan is fetched once from the application context and reused on later calls.
        Location resultLoc;

        if (locMan == null) {
            locMan = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
        }
        //let the location service use the fine provider first,if it is null than use the coarse provider
        Location gpsLoc = null;
        Location netLoc = null;

        try {
            // Registers a listener on each enabled provider with a 10000 ms minimum interval and a
            // 0 m minimum distance. The listener's callbacks are empty, so the returned fix comes
            // only from getLastKnownLocation.
            locListener = new MyLocationListener();
            //use the gps first
            if (locMan.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locMan.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 0, locListener);
                gpsLoc = locMan.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            //check the second provider
            if (locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locMan.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 0, locListener);
                netLoc = locMan.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (IllegalArgumentException e) {
            // The exception is logged, and any fix read before it was thrown is still used below.
            Log.i("error", e.toString());
        }
        // if there are both values use the latest one
        if (gpsLoc != null && netLoc != null) {
            // The newer fix by getTime wins, and GPS is kept when the times are equal. For
            // example, a GPS time of 1000 ms and a network time of 2000 ms return the network fix.
            if (gpsLoc.getTime() < netLoc.getTime())
                resultLoc = netLoc;
            else
                resultLoc = gpsLoc;

            return resultLoc;
        }

        // if only one value exists
        if (gpsLoc != null) {
            return gpsLoc;
        }
        // Reached only when the GPS fix is null, so the network fix, if present, is returned
        // alone.
        if (netLoc != null) {
            return netLoc;
        }
        // if both are null
        return null;
    }

    /**
     * The listener to monitor the gps info
     */
    class MyLocationListener implements LocationListener{

        /**
         * All four callbacks are empty. The class exists only to be passed to
         * requestLocationUpdates in getLocation.
         */
        @Override
        public void onLocationChanged(Location loc){
        }
        @Override
        public void onProviderDisabled(String provider){
        }
        @Override
        public void onProviderEnabled(String provider){
        }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras){
        }
    }
}
