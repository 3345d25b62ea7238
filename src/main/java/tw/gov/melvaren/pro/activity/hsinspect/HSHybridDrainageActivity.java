/*
 * Runs an inspection form for a mixed drainage facility, in a periodic or an irregular variant
 * chosen by an intent extra, and turns the filled form into a stored record that is then uploaded.
 * onCreate inflates the layout, builds a project code, attaches listeners and pre-fills the header
 * from HSInspectProject.CURRENT_PP_PRJOECT, the last known location and saved preferences. Photos
 * are chosen in HSImageGridActivity, and the returned paths replace the static photoPathAL shared
 * with HSContentPhotoController. The upload button runs three steps in order: a six-photo check,
 * isSaveResultOK, which concatenates JSON strings and inserts a row through
 * HSHybridDrainageInspectRecord, and uploadResult, which reads that row back and hands its columns
 * to HSInspectRecordUploadTask.
 */
package tw.gov.melvaren.pro.activity.hsinspect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import tw.gov.melvaren.pro.data.sqldata.HSHybridDrainageInspectRecord;
import tw.gov.melvaren.pro.datatype.HSInspectProject;
import tw.gov.melvaren.pro.datatype.HSLocation;
import tw.gov.melvaren.pro.datatype.HydraulicStructure;

/**
 * Implements both listener interfaces itself, so every button, date field and graded radio group
 * reports to onClick or onCheckedChanged. There the source view is identified by reference
 * comparison against the stored fields, so a view that is not also kept in a field cannot be told
 * apart.
 */
public class HSHybridDrainageActivity extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    public static String TAG = HSHybridDrainageActivity.class.getSimpleName();
    /**
     * Fallback coordinates taken from PlaceLatLng.Kaohsiung. setKnownAttributes replaces them only
     * with a fix whose latitude and longitude are both above zero, so without a usable fix the
     * record still gets this fixed position.
     */
    private double lat = PlaceLatLng.Kaohsiung.latitude;
    private double lng = PlaceLatLng.Kaohsiung.longitude;
    /**
     * Facility type label. It is shown in the title and passed twice to insertData, and nothing in
     * this class changes it.
     */
    private String Facilities = "排水設施-混合式";//設施類型
    /**
     * Inspection type label, switched to the irregular value in onCreate when the intent asks for
     * it. It must be final before setUI runs, because setUI writes it into the title and later
     * code stores it as is.
     */
    private String Period = "定期";//定期  不定期
    /**
     * Request code given to startActivityForResult for the photo grid; onActivityResult acts only
     * on results that carry this code.
     */
    private static final int PhotoPickMoreRequestCode = 9999;
    /**
     * Created in setInteractiveEvents over the list held in photoPathAL at that moment;
     * onActivityResult passes it each new list and asks it to redraw.
     */
    private HSContentPhotoController ivPhotoController;
    private Button
            ivPhotoGetBtn, ivCancelBtn, ivUploadBtn;
    private TextView ivAttributeTV;
    /**
     * Each graded radio group owns three markers, Plan, Notice and Now, and onCheckedChanged keeps
     * exactly one of them visible once a button is checked.
     */
    private TextView title, DoorLookImprove_Plan, DoorLookImprove_Notice, DoorLookImprove_Now, OperatingImprove_Plan, OperatingImprove_Notice, OperatingImprove_Now, ElectronicImprove_Plan, ElectronicImprove_Notice, ElectronicImprove_Now,
            radioGroup22Plan, radioGroup22Notice, radioGroup22Now, radioGroup23Plan, radioGroup23Notice, radioGroup23Now, WaterChannelPlan, WaterChannelNotice, WaterChannelNow,
            IrregularDLImprove_Plan, IrregularDLImprove_Notice, IrregularDLImprove_Now, radioGroup30Plan, radioGroup30Notice, radioGroup30Now, radioGroup60Plan, radioGroup60Notice, radioGroup60Now,
            IrregularOperatingPlan, IrregularOperatingNotice, IrregularOperatingNow, IrregularGeneratoStatePlan, IrregularGeneratoStateNotice, IrregularGeneratoStateNow, IrregularFloodChannelPlan, IrregularFloodChannelNotice, IrregularFloodChannelNow;
    private TextView ivLatLonTV;
    /**
     * Header and footer inputs whose current text is copied verbatim into the JSON by
     * isSaveResultOK at save time, so values pre-filled from the project can still be edited
     * before saving.
     */
    private EditText Management, CheckDate, ExportDrain, WaterGateNameAndID, City, Town, InspectionStation_K, InspectionStation_M, E, N, WaterGateSize_W, EarthquakeLevel,
            Appear, SituationNow_Others, RecentlyRepairDate,
            IrregularDestructionMechanism, IrregularAvoidSecondMechanism,
            ImportantProblem, ImproveWay;
    private EditText ivPhotoMsg1ET, ivPhotoMsg2ET, ivPhotoMsg3ET, ivPhotoMsg4ET, ivPhotoMsg5ET, ivPhotoMsg6ET;
    private EditText ivOtherET;
    private RadioGroup DoorLook, Operating, Electronic, radioGroup22, radioGroup23, WaterChannel;
    private RadioGroup Weather;
    private RadioGroup LeftOrRightBank;
    private RadioGroup Irregular;
    private RadioGroup Typhoon;
    private RadioGroup SituationNow;
    private RadioGroup RecentlyRepair;
    private RadioGroup IrregularDoorLook, radioGroup30, radioGroup60, IrregularOperating, IrregularGeneratoState, IrregularFloodChannel;
    /**
     * Section containers whose visibility setKnownAttributes sets from the variant; the irregular
     * sections are shown only when isIrregular is true.
     */
    private RelativeLayout ivTR5Layout, IrregularLayout, IrregularWLayout;
    /**
     * Picker for RecentlyRepairDate; fromDatePickerDialogE below does the same for Appear.
     */
    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog fromDatePickerDialogE;
    private EditText editTextR;
    /**
     * Shared yyyyMMdd formatter used by both date pickers, so every picked date is an eight-digit
     * string.
     */
    private SimpleDateFormat dateFormatter;//日期
    /**
     * Static and public, so the photo controller and the upload flow see the same list. onCreate
     * clears it, onActivityResult swaps in the returned list, and uploadResult clears it after the
     * upload starts. isReadyToSave accepts only exactly six entries.
     */
    public static ArrayList<String> photoPathAL = new ArrayList<String>();
    /**
     * Display name read from the "name" preference in setKnownAttributes; it is shown in the
     * attribute text, stored as the operator and written as CheckMan in the footer.
     */
    private String ivUserName;
    /**
     * Built once in onCreate from a time string and a random suffix; it is shown to the user and
     * stored as the record's project code.
     */
    private String projectID = "";
    /**
     * Header plus footer JSON text, rebuilt by isSaveResultOK right before the insert.
     */
    private String HeadAndToe = "";
    /**
     * Three buckets, one per improvement level, filled with JSON members by isSaveResultOK and
     * then wrapped in braces; a bucket that gets no member ends up as "{}".
     */
    private String ImproveInPlan = "", ImproveInNotice = "", ImproveInNow = "";
    /**
     * Variant flag read from the intent in onCreate; it selects the visible sections, the header
     * and footer keys, and which six radio groups feed the buckets.
     */
    private boolean isIrregular = false;//是否不定期
    /**
     * Row id of the last insert, with -1 meaning no row. uploadResult queries by this value, so a
     * successful insert must set it before the upload runs.
     */
    private long ivRecordID = -1;//DB的index
    /**
     * Only message code myMessageHandler acts on; it shows msg.obj as a short toast.
     */
    private final static int MAKE_TOAST_TEXT = 1;

    //---------------------------------------------------------------------------------
    private Handler myMessageHandler = new Handler() {
        // The handler is created in a field initializer, so it is bound to the thread that
        // constructs the activity, which is the main thread. Background work, such as the photo
        // AsyncTask, sends MAKE_TOAST_TEXT here because a toast has to be shown from that thread.
        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be non-null, since toString is called on it; other message codes fall
            // through to the default handling.
            if (msg.what == MAKE_TOAST_TEXT) {
                mMakeTextToast(msg.obj.toString(), false);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The order inside onCreate matters: Period must be settled before setUI writes the title,
     * setUI must look up every view before setInteractiveEvents attaches listeners, and
     * setKnownAttributes needs both the views and projectID.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hshybriddrainage);
        // Clears the static selection so that photos chosen in an earlier form do not count toward
        // the six-photo check or get stored with this record.
        photoPathAL.clear();

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // A missing "isIrregular" key reads as false, so an intent without extras opens the
            // periodic form.
            isIrregular = bundle.getBoolean("isIrregular");//true:不定期,false:定期
            if (isIrregular) {
                Period = "不定期";
            }
        }

        // nextInt((20000 - 10000) + 1) returns 0 to 10000, so adding 10000 gives a suffix from
        // 10000 to 20000 inclusive. For example, a draw of 4321 appends "14321" to the time string
        // from HSLib. The suffix always has five digits, so every projectID built from the same
        // time format has the same length.
        Random random = new Random();
        int projIDPart2 = random.nextInt((20000 - 10000) + 1) + 10000;
        projectID = HSLib.getCurrentTimeStringProjectID() + String.valueOf(projIDPart2);

        setUI();
        setInteractiveEvents();
        setKnownAttributes(isIrregular);//屬性已知的初始化設定

    }

    /**
     * Binds every field to its view in R.layout.hshybriddrainage. An id that is missing from the
     * layout leaves its field null, which only shows up later when a listener is attached or text
     * is read.
     */
    private void setUI() {
        title = (TextView) findViewById(R.id.title);
        // Title is facility label + period label + a fixed suffix, so the irregular variant
        // differs only in the middle part.
        title.setText(Facilities + Period + "檢查表");
        ivAttributeTV = (TextView) findViewById(R.id.ivAttributeTV);
        ivTR5Layout = (RelativeLayout) findViewById(R.id.ivTR5Layout);
        IrregularWLayout = (RelativeLayout) findViewById(R.id.IrregularWLayout);
        // IrregularLayout is bound to the id Irregular0Layout, while IrregularWLayout uses its own
        // id.
        IrregularLayout = (RelativeLayout) findViewById(R.id.Irregular0Layout);
        ivOtherET = (EditText) findViewById(R.id.ivOtherET);
        ivLatLonTV = (TextView) findViewById(R.id.ivLatLonTV);
        ivPhotoMsg1ET = (EditText) findViewById(R.id.ivPhotoMsg1ET);
        ivPhotoMsg2ET = (EditText) findViewById(R.id.ivPhotoMsg2ET);
        ivPhotoMsg3ET = (EditText) findViewById(R.id.ivPhotoMsg3ET);
        ivPhotoMsg4ET = (EditText) findViewById(R.id.ivPhotoMsg4ET);
        ivPhotoMsg5ET = (EditText) findViewById(R.id.ivPhotoMsg5ET);
        ivPhotoMsg6ET = (EditText) findViewById(R.id.ivPhotoMsg6ET);
        ivPhotoGetBtn = (Button) findViewById(R.id.ivPhotoGetBtn);
        ivCancelBtn = (Button) findViewById(R.id.ivCancelBtn);
        ivUploadBtn = (Button) findViewById(R.id.ivUploadBtn);

        //表頭
        Management = (EditText) findViewById(R.id.Management);
        CheckDate = (EditText) findViewById(R.id.CheckDate);
        ExportDrain = (EditText) findViewById(R.id.ExportDrain);
        Weather = (RadioGroup) findViewById(R.id.Weather);
        WaterGateNameAndID = (EditText) findViewById(R.id.WaterGateNameAndID);
        City = (EditText) findViewById(R.id.City);
        Town = (EditText) findViewById(R.id.Town);
        InspectionStation_K = (EditText) findViewById(R.id.InspectionStation_K);
        InspectionStation_M = (EditText) findViewById(R.id.InspectionStation_M);
        LeftOrRightBank = (RadioGroup) findViewById(R.id.LeftOrRightBank);
        E = (EditText) findViewById(R.id.E);
        N = (EditText) findViewById(R.id.N);
        WaterGateSize_W = (EditText) findViewById(R.id.WaterGateSize_W);
        Irregular = (RadioGroup) findViewById(R.id.Irregular);
        EarthquakeLevel = (EditText) findViewById(R.id.EarthquakeLevel);
        Typhoon = (RadioGroup) findViewById(R.id.Typhoon);
        Appear = (EditText) findViewById(R.id.Appear);
        SituationNow = (RadioGroup) findViewById(R.id.SituationNow);
        SituationNow_Others = (EditText) findViewById(R.id.SituationNow_Others);
        RecentlyRepair = (RadioGroup) findViewById(R.id.RecentlyRepair);
        RecentlyRepairDate = (EditText) findViewById(R.id.RecentlyRepairDate);
        //页尾
        IrregularDestructionMechanism = (EditText) findViewById(R.id.IrregularDestructionMechanism);
        IrregularAvoidSecondMechanism = (EditText) findViewById(R.id.IrregularAvoidSecondMechanism);
        ImportantProblem = (EditText) findViewById(R.id.ImportantProblem);
        ImproveWay = (EditText) findViewById(R.id.ImproveWay);
        editTextR = (EditText) findViewById(R.id.editTextR);

        //表身
        DoorLook = (RadioGroup) findViewById(R.id.DoorLook);
        // Six groups for the periodic form. isSaveResultOK maps them in order to the Wall,
        // Footing, WatercourseCondition, IrrigationDitch, FloodChannel and Spate members.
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

        // Six groups for the irregular form, read by isSaveResultOK only when isIrregular is true
        // and mapped to the same six member names as the periodic groups above.
        IrregularDoorLook = (RadioGroup) findViewById(R.id.IrregularDoorLook);
        radioGroup30 = (RadioGroup) findViewById(R.id.radioGroup30);
        radioGroup60 = (RadioGroup) findViewById(R.id.radioGroup60);
        IrregularOperating = (RadioGroup) findViewById(R.id.IrregularOperating);
        IrregularGeneratoState = (RadioGroup) findViewById(R.id.IrregularGeneratoState);
        IrregularFloodChannel = (RadioGroup) findViewById(R.id.IrregularFloodChannel);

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

        //日期相關
        dateFormatter = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN);
        // TYPE_NULL keeps the soft keyboard closed, so a tap on the field reaches onClick. onClick
        // opens the date picker, which writes the value. Appear below is handled the same way with
        // its own picker.
        RecentlyRepairDate.setInputType(InputType.TYPE_NULL);//禁止出現輸入軟鍵盤
        Appear.setInputType(InputType.TYPE_NULL);//禁止出現輸入軟鍵盤
    }

    private void setInteractiveEvents() {
        // The controller keeps the list reference it gets here. onActivityResult later assigns a
        // new list to photoPathAL, so it also calls setPhotoArrayList to keep the controller on
        // the current list.
        ivPhotoController = new HSContentPhotoController(this, photoPathAL);

        //查看記憶體是否爆
        Runtime rt = Runtime.getRuntime();
        // Used heap is total minus free memory, divided by 1000 and logged as KB. For example,
        // 12,345,678 bytes in use logs 12345 KB. The value is only logged.
        long usedMemInit = (rt.totalMemory() - rt.freeMemory()) / 1000;
        Log.i(TAG, "memory init 開始: " + usedMemInit + " KB.");

        // The activity handles clicks for the three buttons and the two date fields, and check
        // changes for all twelve graded groups; a new graded group must be registered here and
        // also given a branch in onCheckedChanged.
        ivPhotoGetBtn.setOnClickListener(HSHybridDrainageActivity.this);
        ivUploadBtn.setOnClickListener(HSHybridDrainageActivity.this);
        ivCancelBtn.setOnClickListener(HSHybridDrainageActivity.this);
        DoorLook.setOnCheckedChangeListener(HSHybridDrainageActivity.this);
        Operating.setOnCheckedChangeListener(HSHybridDrainageActivity.this);
        Electronic.setOnCheckedChangeListener(HSHybridDrainageActivity.this);
        radioGroup22.setOnCheckedChangeListener(HSHybridDrainageActivity.this);
        radioGroup23.setOnCheckedChangeListener(HSHybridDrainageActivity.this);
        WaterChannel.setOnCheckedChangeListener(HSHybridDrainageActivity.this);
        IrregularDoorLook.setOnCheckedChangeListener(HSHybridDrainageActivity.this);
        radioGroup30.setOnCheckedChangeListener(HSHybridDrainageActivity.this);
        radioGroup60.setOnCheckedChangeListener(HSHybridDrainageActivity.this);
        IrregularOperating.setOnCheckedChangeListener(HSHybridDrainageActivity.this);
        IrregularGeneratoState.setOnCheckedChangeListener(HSHybridDrainageActivity.this);
        IrregularFloodChannel.setOnCheckedChangeListener(HSHybridDrainageActivity.this);
        RecentlyRepairDate.setOnClickListener(HSHybridDrainageActivity.this);
        Appear.setOnClickListener(HSHybridDrainageActivity.this);

        //日期相關
        Calendar newCalendar = Calendar.getInstance();
        //自動帶入本年月日
        fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            // monthOfYear is zero-based, as Calendar.set expects, and dateFormatter prints it
            // one-based, so month index 0 with day 5 ends in "0105". The time-of-day fields left
            // in newDate are dropped by the yyyyMMdd pattern.
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                RecentlyRepairDate.setText(dateFormatter.format(newDate.getTime()));
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        // Opens on the same initial date as the first picker, read once from newCalendar when the
        // dialogs are built in setInteractiveEvents, and writes its result into Appear.
        fromDatePickerDialogE = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                Appear.setText(dateFormatter.format(newDate.getTime()));
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Builds, but does not show, a list dialog over items; the caller has to call show() on the
     * result. A tap copies the chosen entry into inET.
     */
    private AlertDialog getMutiItemDialog(final String[] items, final EditText inET) {
        final AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The entry "空白" clears the field instead of inserting that word, which gives the
                // list a way to empty the input.
                if (items[which].equals("空白")) {
                    inET.setText("");
                } else {
                    inET.setText(items[which]);
                }
            }

        });
        return ad.create();
    }


    /**
     * Fills in everything known before the user types: position, operator name, project code text,
     * section visibility and header fields from the current project.
     * HSInspectProject.CURRENT_PP_PRJOECT is read directly, so it must be set before this activity
     * starts.
     */
    private void setKnownAttributes(boolean isIrregular) {

        //位置屬性
        Location location = getLocation();//取得最後一次座標
        // getLocation may return null when neither provider is enabled or neither has a cached
        // fix; in that case the defaults stay.
        if (location != null) {
            // Both coordinates must be strictly positive. For example, a fix of (23.0, 120.2) is
            // taken, while one with latitude 0 or a negative longitude is ignored.
            if ((location.getLatitude() > 0) && (location.getLongitude() > 0)) {
                lat = location.getLatitude();//緯度
                lng = location.getLongitude();//經度
            }
        }

        //當前位置
        HSLocation hsl = new HSLocation();
        // The field is spelled longitide in HSLocation, and both writes here and reads in
        // isSaveResultOK use that name.
        hsl.longitide = lng;
        hsl.latitude = lat;
        // Published as the static HSLocation.CURRENT_LOCATION. isSaveResultOK takes the stored
        // coordinates from this static, not from lat and lng, so anything that replaces it before
        // saving changes the position stored.
        HSLocation.CURRENT_LOCATION = hsl;
        setLatLonText(HSLocation.CURRENT_LOCATION.latitude, HSLocation.CURRENT_LOCATION.longitide);

        //帳號
        ivUserName = SharedPreferencesModal.getSharedPreferences(this, "name");

        //attributeTV
        String attributeText = "\n維護操作人員:" + ivUserName + "\n專案代碼:" + projectID;
        // The attribute text starts with a newline and shows the operator name from the "name"
        // preference and projectID. The account stored with the record comes from the "account"
        // preference instead.
        ivAttributeTV.setText(attributeText);

        //是否隱藏or顯示不定期
        if (isIrregular) {
            // The irregular form hides ivTR5Layout and shows both irregular sections. The periodic
            // branch hides only the irregular sections and leaves ivTR5Layout at whatever
            // visibility the layout gives it.
            ivTR5Layout.setVisibility(View.GONE);
            IrregularWLayout.setVisibility(View.VISIBLE);
            IrregularLayout.setVisibility(View.VISIBLE);
        } else {
            IrregularWLayout.setVisibility(View.GONE);
            IrregularLayout.setVisibility(View.GONE);
        }

        //表頭已有的資料 檢查日期
        CheckDate.setText(String.valueOf(HSLib.getCurrentTimeStringInspectionDate()));
        // Copies project values into editable fields: Name into WaterGateNameAndID, RiverExport
        // into ExportDrain, and K and m into the two station fields. What gets saved is whatever
        // these fields hold when the upload button is pressed.
        WaterGateNameAndID.setText(HSInspectProject.CURRENT_PP_PRJOECT.Name);
        ExportDrain.setText(HSInspectProject.CURRENT_PP_PRJOECT.RiverExport);
        City.setText(HSInspectProject.CURRENT_PP_PRJOECT.City);
        Town.setText(HSInspectProject.CURRENT_PP_PRJOECT.Town);
        E.setText(HSInspectProject.CURRENT_PP_PRJOECT.E);
        N.setText(HSInspectProject.CURRENT_PP_PRJOECT.N);
        InspectionStation_K.setText(HSInspectProject.CURRENT_PP_PRJOECT.K);
        InspectionStation_M.setText(HSInspectProject.CURRENT_PP_PRJOECT.m);

    }

    /**
     * Display only, with four decimals. For example, 23.123456 and 120.987654 show as
     * "(23.1235,120.9877)", while the record stores the full double text.
     */
    public void setLatLonText(double lat, double lon) {
        String text = String.format("(%1$.4f,%2$.4f)", lat, lon);
        ivLatLonTV.setText(text);
    }

    @Override
    public void onClick(View v) {
        // Each test is independent and compares view references; a click matches at most one
        // field.
        if (v == ivPhotoGetBtn) {
            gotoPhotoGallary();
        }
        if (v == ivUploadBtn) {
            saveAndUpload();
        }
        if (v == ivCancelBtn) {
            cancel();
        }
        // The two date fields reach this method because setInteractiveEvents registered the
        // activity as their click listener.
        if (v == RecentlyRepairDate) {
            fromDatePickerDialog.show();
        }
        if (v == Appear) {
            fromDatePickerDialogE.show();
        }

    }

    //監聽美化checked的TextView
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The changed group's checked id is turned into the button's position among the group's
        // children. Position 0 shows Plan, 1 shows Notice and 2 shows Now, and the other two
        // markers are hidden. Positions count every child view, so adding a non-button child in
        // the layout shifts the mapping.
        if (group == DoorLook) {
            // When the check is cleared, the id is -1, findViewById finds nothing, and
            // indexOfChild(null) returns -1, so no branch matches and the markers keep their last
            // state.
            int radioButtonId = DoorLook.getCheckedRadioButtonId();
            View radioButton = DoorLook.findViewById(radioButtonId);
            int index = DoorLook.indexOfChild(radioButton);
            if (index == 0) {
                DoorLookImprove_Plan.setVisibility(View.VISIBLE);
                DoorLookImprove_Notice.setVisibility(View.INVISIBLE);
                DoorLookImprove_Now.setVisibility(View.INVISIBLE);
            } else if (index == 1) {
                DoorLookImprove_Plan.setVisibility(View.INVISIBLE);
                DoorLookImprove_Notice.setVisibility(View.VISIBLE);
                DoorLookImprove_Now.setVisibility(View.INVISIBLE);
            } else if (index == 2) {
                DoorLookImprove_Plan.setVisibility(View.INVISIBLE);
                DoorLookImprove_Notice.setVisibility(View.INVISIBLE);
                DoorLookImprove_Now.setVisibility(View.VISIBLE);
            }
        } else if (group == Operating) {
            // Same pattern as DoorLook, here with the Operating markers; each later branch repeats
            // it for its own group and marker trio.
            int radioButtonId = Operating.getCheckedRadioButtonId();
            View radioButton = Operating.findViewById(radioButtonId);
            int index = Operating.indexOfChild(radioButton);
            if (index == 0) {
                OperatingImprove_Plan.setVisibility(View.VISIBLE);
                OperatingImprove_Notice.setVisibility(View.INVISIBLE);
                OperatingImprove_Now.setVisibility(View.INVISIBLE);
            } else if (index == 1) {
                OperatingImprove_Plan.setVisibility(View.INVISIBLE);
                OperatingImprove_Notice.setVisibility(View.VISIBLE);
                OperatingImprove_Now.setVisibility(View.INVISIBLE);
            } else if (index == 2) {
                OperatingImprove_Plan.setVisibility(View.INVISIBLE);
                OperatingImprove_Notice.setVisibility(View.INVISIBLE);
                OperatingImprove_Now.setVisibility(View.VISIBLE);
            }
        } else if (group == Electronic) {
            int radioButtonId = Electronic.getCheckedRadioButtonId();
            View radioButton = Electronic.findViewById(radioButtonId);
            int index = Electronic.indexOfChild(radioButton);
            if (index == 0) {
                ElectronicImprove_Plan.setVisibility(View.VISIBLE);
                ElectronicImprove_Notice.setVisibility(View.INVISIBLE);
                ElectronicImprove_Now.setVisibility(View.INVISIBLE);
            } else if (index == 1) {
                ElectronicImprove_Plan.setVisibility(View.INVISIBLE);
                ElectronicImprove_Notice.setVisibility(View.VISIBLE);
                ElectronicImprove_Now.setVisibility(View.INVISIBLE);
            } else if (index == 2) {
                ElectronicImprove_Plan.setVisibility(View.INVISIBLE);
                ElectronicImprove_Notice.setVisibility(View.INVISIBLE);
                ElectronicImprove_Now.setVisibility(View.VISIBLE);
            }
        } else if (group == radioGroup22) {
            int radioButtonId = radioGroup22.getCheckedRadioButtonId();
            View radioButton = radioGroup22.findViewById(radioButtonId);
            int index = radioGroup22.indexOfChild(radioButton);
            if (index == 0) {
                radioGroup22Plan.setVisibility(View.VISIBLE);
                radioGroup22Notice.setVisibility(View.INVISIBLE);
                radioGroup22Now.setVisibility(View.INVISIBLE);
            } else if (index == 1) {
                radioGroup22Plan.setVisibility(View.INVISIBLE);
                radioGroup22Notice.setVisibility(View.VISIBLE);
                radioGroup22Now.setVisibility(View.INVISIBLE);
            } else if (index == 2) {
                radioGroup22Plan.setVisibility(View.INVISIBLE);
                radioGroup22Notice.setVisibility(View.INVISIBLE);
                radioGroup22Now.setVisibility(View.VISIBLE);
            }
        } else if (group == radioGroup23) {
            int radioButtonId = radioGroup23.getCheckedRadioButtonId();
            View radioButton = radioGroup23.findViewById(radioButtonId);
            int index = radioGroup23.indexOfChild(radioButton);
            if (index == 0) {
                radioGroup23Plan.setVisibility(View.VISIBLE);
                radioGroup23Notice.setVisibility(View.INVISIBLE);
                radioGroup23Now.setVisibility(View.INVISIBLE);
            } else if (index == 1) {
                radioGroup23Plan.setVisibility(View.INVISIBLE);
                radioGroup23Notice.setVisibility(View.VISIBLE);
                radioGroup23Now.setVisibility(View.INVISIBLE);
            } else if (index == 2) {
                radioGroup23Plan.setVisibility(View.INVISIBLE);
                radioGroup23Notice.setVisibility(View.INVISIBLE);
                radioGroup23Now.setVisibility(View.VISIBLE);
            }
        } else if (group == WaterChannel) {
            int radioButtonId = WaterChannel.getCheckedRadioButtonId();
            View radioButton = WaterChannel.findViewById(radioButtonId);
            int index = WaterChannel.indexOfChild(radioButton);
            if (index == 0) {
                WaterChannelPlan.setVisibility(View.VISIBLE);
                WaterChannelNotice.setVisibility(View.INVISIBLE);
                WaterChannelNow.setVisibility(View.INVISIBLE);
            } else if (index == 1) {
                WaterChannelPlan.setVisibility(View.INVISIBLE);
                WaterChannelNotice.setVisibility(View.VISIBLE);
                WaterChannelNow.setVisibility(View.INVISIBLE);
            } else if (index == 2) {
                WaterChannelPlan.setVisibility(View.INVISIBLE);
                WaterChannelNotice.setVisibility(View.INVISIBLE);
                WaterChannelNow.setVisibility(View.VISIBLE);
            }
        } else if (group == IrregularDoorLook) {
            // The irregular groups follow the same 0/1/2 mapping. Their markers sit inside the
            // irregular sections, which are visible only in that variant.
            int radioButtonId = IrregularDoorLook.getCheckedRadioButtonId();
            View radioButton = IrregularDoorLook.findViewById(radioButtonId);
            int index = IrregularDoorLook.indexOfChild(radioButton);
            if (index == 0) {
                IrregularDLImprove_Plan.setVisibility(View.VISIBLE);
                IrregularDLImprove_Notice.setVisibility(View.INVISIBLE);
                IrregularDLImprove_Now.setVisibility(View.INVISIBLE);
            } else if (index == 1) {
                IrregularDLImprove_Plan.setVisibility(View.INVISIBLE);
                IrregularDLImprove_Notice.setVisibility(View.VISIBLE);
                IrregularDLImprove_Now.setVisibility(View.INVISIBLE);
            } else if (index == 2) {
                IrregularDLImprove_Plan.setVisibility(View.INVISIBLE);
                IrregularDLImprove_Notice.setVisibility(View.INVISIBLE);
                IrregularDLImprove_Now.setVisibility(View.VISIBLE);
            }
        } else if (group == radioGroup30) {
            int radioButtonId = radioGroup30.getCheckedRadioButtonId();
            View radioButton = radioGroup30.findViewById(radioButtonId);
            int index = radioGroup30.indexOfChild(radioButton);
            if (index == 0) {
                radioGroup30Plan.setVisibility(View.VISIBLE);
                radioGroup30Notice.setVisibility(View.INVISIBLE);
                radioGroup30Now.setVisibility(View.INVISIBLE);
            } else if (index == 1) {
                radioGroup30Plan.setVisibility(View.INVISIBLE);
                radioGroup30Notice.setVisibility(View.VISIBLE);
                radioGroup30Now.setVisibility(View.INVISIBLE);
            } else if (index == 2) {
                radioGroup30Plan.setVisibility(View.INVISIBLE);
                radioGroup30Notice.setVisibility(View.INVISIBLE);
                radioGroup30Now.setVisibility(View.VISIBLE);
            }
        } else if (group == radioGroup60) {
            int radioButtonId = radioGroup60.getCheckedRadioButtonId();
            View radioButton = radioGroup60.findViewById(radioButtonId);
            int index = radioGroup60.indexOfChild(radioButton);
            if (index == 0) {
                radioGroup60Plan.setVisibility(View.VISIBLE);
                radioGroup60Notice.setVisibility(View.INVISIBLE);
                radioGroup60Now.setVisibility(View.INVISIBLE);
            } else if (index == 1) {
                radioGroup60Plan.setVisibility(View.INVISIBLE);
                radioGroup60Notice.setVisibility(View.VISIBLE);
                radioGroup60Now.setVisibility(View.INVISIBLE);
            } else if (index == 2) {
                radioGroup60Plan.setVisibility(View.INVISIBLE);
                radioGroup60Notice.setVisibility(View.INVISIBLE);
                radioGroup60Now.setVisibility(View.VISIBLE);
            }
        } else if (group == IrregularOperating) {
            int radioButtonId = IrregularOperating.getCheckedRadioButtonId();
            View radioButton = IrregularOperating.findViewById(radioButtonId);
            int index = IrregularOperating.indexOfChild(radioButton);
            if (index == 0) {
                IrregularOperatingPlan.setVisibility(View.VISIBLE);
                IrregularOperatingNotice.setVisibility(View.INVISIBLE);
                IrregularOperatingNow.setVisibility(View.INVISIBLE);
            } else if (index == 1) {
                IrregularOperatingPlan.setVisibility(View.INVISIBLE);
                IrregularOperatingNotice.setVisibility(View.VISIBLE);
                IrregularOperatingNow.setVisibility(View.INVISIBLE);
            } else if (index == 2) {
                IrregularOperatingPlan.setVisibility(View.INVISIBLE);
                IrregularOperatingNotice.setVisibility(View.INVISIBLE);
                IrregularOperatingNow.setVisibility(View.VISIBLE);
            }
        } else if (group == IrregularGeneratoState) {
            int radioButtonId = IrregularGeneratoState.getCheckedRadioButtonId();
            View radioButton = IrregularGeneratoState.findViewById(radioButtonId);
            int index = IrregularGeneratoState.indexOfChild(radioButton);
            if (index == 0) {
                IrregularGeneratoStatePlan.setVisibility(View.VISIBLE);
                IrregularGeneratoStateNotice.setVisibility(View.INVISIBLE);
                IrregularGeneratoStateNow.setVisibility(View.INVISIBLE);
            } else if (index == 1) {
                IrregularGeneratoStatePlan.setVisibility(View.INVISIBLE);
                IrregularGeneratoStateNotice.setVisibility(View.VISIBLE);
                IrregularGeneratoStateNow.setVisibility(View.INVISIBLE);
            } else if (index == 2) {
                IrregularGeneratoStatePlan.setVisibility(View.INVISIBLE);
                IrregularGeneratoStateNotice.setVisibility(View.INVISIBLE);
                IrregularGeneratoStateNow.setVisibility(View.VISIBLE);
            }
        } else if (group == IrregularFloodChannel) {
            int radioButtonId = IrregularFloodChannel.getCheckedRadioButtonId();
            View radioButton = IrregularFloodChannel.findViewById(radioButtonId);
            int index = IrregularFloodChannel.indexOfChild(radioButton);
            if (index == 0) {
                IrregularFloodChannelPlan.setVisibility(View.VISIBLE);
                IrregularFloodChannelNotice.setVisibility(View.INVISIBLE);
                IrregularFloodChannelNow.setVisibility(View.INVISIBLE);
            } else if (index == 1) {
                IrregularFloodChannelPlan.setVisibility(View.INVISIBLE);
                IrregularFloodChannelNotice.setVisibility(View.VISIBLE);
                IrregularFloodChannelNow.setVisibility(View.INVISIBLE);
            } else if (index == 2) {
                IrregularFloodChannelPlan.setVisibility(View.INVISIBLE);
                IrregularFloodChannelNotice.setVisibility(View.INVISIBLE);
                IrregularFloodChannelNow.setVisibility(View.VISIBLE);
            }
        }

    }

    //-----------------------------------------------------------------------------------------
    private void gotoPhotoGallary() {
        // Opens HSImageGridActivity with an extra "Type" set to 8 and waits for the selected
        // paths, which onActivityResult receives under PhotoPickMoreRequestCode.
        Intent intent = new Intent();
        intent.setClass(this, HSImageGridActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("Type", 8);
        intent.putExtras(bundle);
        Runtime rt = Runtime.getRuntime();
        long usedMemInit = (rt.totalMemory() - rt.freeMemory()) / 1000;
        Log.i(TAG, "memory  gotoPhotoGallary 之前: " + usedMemInit + " KB.");

        // Returns at once; the selection arrives later in onActivityResult, not in this method.
        startActivityForResult(intent, PhotoPickMoreRequestCode);//開啟相簿
    }

    /**
     * Each step runs only if the one before it succeeded. The photo count is checked, then the row
     * is inserted and ivRecordID is set, and only then is that row read back for upload, so a
     * failed insert sends nothing.
     */
    private void saveAndUpload() {
        if (isReadyToSave()) {
            if (isSaveResultOK()) {
                uploadResult();
            }
        }
    }

    /**
     * Only the photo count is checked. Text fields and radio groups are not, so unanswered groups
     * still produce all-zero flag arrays or empty buckets in the record.
     */
    private boolean isReadyToSave() {
        boolean b = true;
        HydraulicStructure hs = HydraulicStructure.CURRENT_HS;
        // The count must equal six exactly. Five or seven photos both show the reminder and return
        // false, and no save happens.
        if ((photoPathAL.size() != 6)) {
            showRemindAlertDialog("需選擇6張相片上傳!");
            b = false;
            return b;
        }
        return b;
    }

    /**
     * Builds the header and footer JSON and the three bucket strings by plain concatenation, then
     * inserts a row and returns true only when the insert yields an id above -1. isIrregular
     * decides whether the disaster block is included, which footer keys are used and which six
     * radio groups are read.
     */
    private boolean isSaveResultOK() {
        boolean b = true;

        //表頭各段json字串
        String HeadS = "", Weather1To3 = "", LeftOrRightBank01 = "", EarthquakeFlood = "";
        String DisasterHead = "", TyphoonLevel123 = "", SituationNow1To4 = "";
        String RecentlyRepair01 = "";
        String FooterLast = "";

        // The variant is stored as the text "true" or "false".
        String irregularText = String.valueOf(isIrregular);

        //---------------------------------屬性------------------------------------------------------
        //帳號 projectID 設施類型 檢查類型 起始時間
        String userAccount = SharedPreferencesModal.getSharedPreferences(this, "account");
        // The account comes from the "account" preference and the operator from the "name"
        // preference read earlier; both are passed to insertData.
        // The start time is taken when the record is saved, not when the form was opened.
        String startDateTime = HSLib.getCurrentTimeString();
        // Coordinates are stored as the default string form of the doubles in
        // HSLocation.CURRENT_LOCATION, with full precision rather than the four decimals shown on
        // screen.
        String lat = "" + HSLocation.CURRENT_LOCATION.latitude;
        String lon = "" + HSLocation.CURRENT_LOCATION.longitide;


        //---------------------------------◎以下是表頭------------------------------------------------------------
        HeadS = "{\"Header\":{\"Management\":\"" + jsonText(Management.getText()) + "\",\"CheckDate\":\"" + jsonText(CheckDate.getText()) + "\",\"DrainName\":\"" + jsonText(WaterGateNameAndID.getText()) + "\",\"Weather\":[";
        // Every single-choice group is written as an array that lists all its options, with "1+_"
        // before the chosen one and "0+_" before the others. For example, checking the second
        // weather button gives ["0+_晴","1+_陰","0+_雨"].
        int radioButtonId = Weather.getCheckedRadioButtonId();
        View radioButton = Weather.findViewById(radioButtonId);
        int index = Weather.indexOfChild(radioButton);
        if (index == 0) {
            Weather1To3 = "\"1+_晴\",\"0+_陰\",\"0+_雨\"]";
        } else if (index == 1) {
            Weather1To3 = "\"0+_晴\",\"1+_陰\",\"0+_雨\"]";
        } else if (index == 2) {
            Weather1To3 = "\"0+_晴\",\"0+_陰\",\"1+_雨\"]";
        } else {
            // With no weather button checked, the index is -1 and every option gets 0+, so the
            // array is still closed with "]".
            Weather1To3 = "\"0+_晴\",\"0+_陰\",\"0+_雨\"]";
        }

        //河川名稱,縣市,堤段範圍
        String Input = ",\"ExportRiver\":\"" + jsonText(ExportDrain.getText()) + "\",\"City\":\"" + jsonText(City.getText()) + "\",\"Town\":\"" + jsonText(Town.getText()) + "\"";

        //檢查站公里,檢查里程(M),左右岸
        String InspectionStationKM = ",\"InspectionStation_K\":\"" + jsonText(InspectionStation_K.getText()) + "\",\"InspectionStation_m\":\"" + jsonText(InspectionStation_M.getText()) + "\",\"LeftOrRightBank\":[";
        // The bank side uses the same flag encoding with two options, and unchecked gives two 0+
        // entries.
        int rbID2 = LeftOrRightBank.getCheckedRadioButtonId();
        View rb2 = LeftOrRightBank.findViewById(rbID2);
        int index2 = LeftOrRightBank.indexOfChild(rb2);
        if (index2 == 0) {
            LeftOrRightBank01 = "\"1+_左岸\",\"0+_右岸\"]";
        } else if (index2 == 1) {
            LeftOrRightBank01 = "\"0+_左岸\",\"1+_右岸\"]";
        } else {
            LeftOrRightBank01 = "\"0+_左岸\",\"0+_右岸\"]";
        }

        //E,N,檢查範圍
        String ENW = ",\"E\":\"" + jsonText(E.getText()) + "\",\"N\":\"" + jsonText(N.getText()) + "\",\"CheckRange\":\"" + jsonText(WaterGateSize_W.getText()) + "\"";

        //依照是否隱藏or顯示不定期
        if (this.isIrregular) {
            int rbID4 = Irregular.getCheckedRadioButtonId();
            View rb4 = Irregular.findViewById(rbID4);
            Irregular.indexOfChild(rb4);

            //災害類型
            CheckBox cb1 = (CheckBox) findViewById(R.id.checkBox);
            CheckBox cb2 = (CheckBox) findViewById(R.id.checkBox2);
            CheckBox cb3 = (CheckBox) findViewById(R.id.checkBox3);
            CheckBox cb4 = (CheckBox) findViewById(R.id.checkBox4);

            // The disaster checkboxes are independent, so several can be 1+ at once, unlike the
            // radio arrays. The four flags go into DisasterType in a fixed order: earthquake,
            // typhoon, heavy rain, damage found.
            Boolean checked1 = cb1.isChecked();
            Boolean checked2 = cb2.isChecked();
            Boolean checked3 = cb3.isChecked();
            Boolean checked4 = cb4.isChecked();
            // The "1+" starting values are always replaced by the checks below.
            String earthquakeCB = "1+";
            String typhoonCB = "1+";
            String heavyRainCB = "1+";
            String fracturedCB = "1+";
            if (checked1) {
                earthquakeCB = "1+";
            } else {
                earthquakeCB = "0+";
            }
            if (checked2) {
                typhoonCB = "1+";
            } else {
                typhoonCB = "0+";
            }
            if (checked3) {
                heavyRainCB = "1+";
            } else {
                heavyRainCB = "0+";
            }
            if (checked4) {
                fracturedCB = "1+";
            } else {
                fracturedCB = "0+";
            }
            // For example, with only checkBox2 checked this gives
            // "DisasterType":["0+_地震","1+_颱風","0+_豪雨","0+_發現破壞"].
            EarthquakeFlood = ",\"DisasterType\":[\"" + earthquakeCB + "_地震\",\"" + typhoonCB + "_颱風\",\"" + heavyRainCB + "_豪雨\",\"" + fracturedCB + "_發現破壞\"]";

            // Typhoon level uses the three-option flag array. Together with the disaster types,
            // earthquake level and Appear date it forms DisasterHead, which stays empty in the
            // periodic form, so those keys are left out entirely there.
            int rbID5 = Typhoon.getCheckedRadioButtonId();
            View rb5 = Typhoon.findViewById(rbID5);
            int index5 = Typhoon.indexOfChild(rb5);
            if (index5 == 0) {
                TyphoonLevel123 = ",\"Typhoon\":[\"1+_輕度\",\"0+_中度\",\"0+_強烈以上\"]";
            } else if (index5 == 1) {
                TyphoonLevel123 = ",\"Typhoon\":[\"0+_輕度\",\"1+_中度\",\"0+_強烈以上\"]";
            } else if (index5 == 2) {
                TyphoonLevel123 = ",\"Typhoon\":[\"0+_輕度\",\"0+_中度\",\"1+_強烈以上\"]";
            } else {
                TyphoonLevel123 = ",\"Typhoon\":[\"0+_輕度\",\"0+_中度\",\"0+_強烈以上\"]";
            }

            //災害類型,地震震度,颱風等級,Appear日期
            DisasterHead = EarthquakeFlood + ",\"Earthquake\":\"" + jsonText(EarthquakeLevel.getText()) + "\"" + TyphoonLevel123 + ",\"Appear_Y\":\"" + jsonText(Appear.getText()) + "\"";
        }

        //目前現況
        String SituationNowS = ",\"SituationNow\":[";
        // SituationNow has four options, so its branches run up to position 3, with the fourth
        // meaning other; the free text for that option is stored separately as
        // SituationNow_Others.
        int radioButtonId8 = this.SituationNow.getCheckedRadioButtonId();
        View radioButton8 = this.SituationNow.findViewById(radioButtonId8);
        int index8 = this.SituationNow.indexOfChild(radioButton8);
        if (index8 == 0) {
            SituationNow1To4 = "\"1+_社區部落\",\"0+_工廠學校\",\"0+_農田原野\",\"0+_其他\"]";
        } else if (index8 == 1) {
            SituationNow1To4 = "\"0+_社區部落\",\"1+_工廠學校\",\"0+_農田原野\",\"0+_其他\"]";
        } else if (index8 == 2) {
            SituationNow1To4 = "\"0+_社區部落\",\"0+_工廠學校\",\"1+_農田原野\",\"0+_其他\"]";
        } else if (index8 == 3) {
            SituationNow1To4 = "\"0+_社區部落\",\"0+_工廠學校\",\"0+_農田原野\",\"1+_其他\"]";
        } else {
            SituationNow1To4 = "\"0+_社區部落\",\"0+_工廠學校\",\"0+_農田原野\",\"0+_其他\"]";
        }

        //現況其他
        String SituationNow_OthersS = ",\"SituationNow_Others\":\"" + jsonText(this.SituationNow_Others.getText()) + "\"";

        //近期災害修復
        String RecentlyRepairS = ",\"RecentlyRepair\":[";
        int radioButtonId10 = this.RecentlyRepair.getCheckedRadioButtonId();
        View radioButton10 = this.RecentlyRepair.findViewById(radioButtonId10);
        int index10 = this.RecentlyRepair.indexOfChild(radioButton10);

        // Repair history has two options, none or has, with the repair date and remark stored as
        // separate keys after it.
        if (index10 == 0) {
            RecentlyRepair01 = "\"1+_無\",\"0+_有\"]";
        } else if (index10 == 1) {
            RecentlyRepair01 = "\"0+_無\",\"1+_有\"]";
        } else {
            RecentlyRepair01 = "\"0+_無\",\"0+_有\"]";
        }

        // RecentlyRepairDate holds the yyyyMMdd text written by its date picker, or an empty
        // string when no date was picked.
        String RecentlyRepairY = ",\"RecentlyRepairY\":\"" + jsonText(RecentlyRepairDate.getText()) + "\"";
        // The trailing "}" closes the Header object, and the footer piece starts with a comma, so
        // Header and Footer sit side by side in the root object.
        String RecentlyRepairR = ",\"RecentlyRepairR\":\"" + jsonText(editTextR.getText()) + "\"}";

        //---------------------------------◎以下是表尾------------------------------------------------------------
        if (isIrregular) {
            // The irregular footer ends with "}}", closing Footer and the root. The finished shape
            // is
            // {"Header":{...,"RecentlyRepairR":"x"},"Footer":{"DestructionMechanism":...,"CheckMan":"name"}}.
            FooterLast = ",\"Footer\":{\"DestructionMechanism\":\"" + jsonText(IrregularDestructionMechanism.getText()) + "\",\"AvoidSecondMechanism\":\"" + jsonText(IrregularAvoidSecondMechanism.getText()) + "\",\"CheckMan\":\"" + ivUserName + "\"}}";

        } else {
            // The periodic footer uses ImportantProblem and ImproveWay instead of the two
            // irregular text fields, and is closed the same way.
            FooterLast = ",\"Footer\":{\"ImportantProblem\":\"" + jsonText(ImportantProblem.getText()) + "\",\"ImproveWay\":\"" + jsonText(ImproveWay.getText()) + "\",\"CheckMan\":\"" + ivUserName + "\"}}";
        }

        // The concatenation order sets the key order in the stored text. DisasterHead contributes
        // nothing in the periodic form.
        HeadAndToe = HeadS + Weather1To3 + Input + InspectionStationKM + LeftOrRightBank01 + ENW + DisasterHead + SituationNowS + SituationNow1To4 + SituationNow_OthersS + RecentlyRepairS + RecentlyRepair01 + RecentlyRepairY + RecentlyRepairR + FooterLast;

        //---------------------------------◎以下是表身------------------------------------------------------------
        ImproveInPlan = "";
        ImproveInNotice = "";
        ImproveInNow = "";
        if (isIrregular) {//不定期
            // Each graded group adds one member to the bucket of its chosen level: position 0 to
            // the Plan bucket, 1 to Notice and 2 to Now. A group with nothing checked adds nothing
            // anywhere.
            int rbID11 = this.IrregularDoorLook.getCheckedRadioButtonId();
            View rb11 = this.IrregularDoorLook.findViewById(rbID11);
            int index11 = this.IrregularDoorLook.indexOfChild(rb11);
            // Wall is the first group handled, so it assigns its member without a leading comma.
            if (index11 == 0) {
                ImproveInPlan = "\"Wall\":{\"Improve_Plan\":[\"1+_有局部損壞，經檢視尚無為及石籠護岸整體安全者。\"]}";
            } else if (index11 == 1) {
                ImproveInNotice = "\"Wall\":{\"Improve_Notice\":[\"1+_有局部沉陷或邊坡滑動情形，經檢視評估無立即危及整體安全，而須持續觀測其異常現象是否有擴大跡象者。\"]}";
            } else if (index11 == 2) {
                ImproveInNow = "\"Wall\":{\"Improve_Now\":[\"1+_基腳受水流掏刷，致使保護工流失或基腳嚴重損害，有危及防洪安全者。\"]}";
            }
            // From Footing on, each member is appended to whatever its bucket already holds.
            int radioButtonId12 = this.radioGroup30.getCheckedRadioButtonId();
            View radioButton12 = this.radioGroup30.findViewById(radioButtonId12);
            int index12 = this.radioGroup30.indexOfChild(radioButton12);
            if (index12 == 0) {
                // The empty-string test decides whether a comma is needed. For example, Wall at
                // Plan followed by Footing at Plan gives "Wall":{...},"Footing":{...}, while
                // Footing alone gives just "Footing":{...}.
                if (ImproveInPlan.equals("")) {
                    ImproveInPlan = "\"Footing\":{\"Improve_Plan\":[\"1+_基腳受水流淘刷，致使局部保護工流失或基腳有輕微沉陷、裂縫等情形，經檢視尚無危及防洪安全者。\"]}";
                } else {
                    ImproveInPlan += ",\"Footing\":{\"Improve_Plan\":[\"1+_基腳受水流淘刷，致使局部保護工流失或基腳有輕微沉陷、裂縫等情形，經檢視尚無危及防洪安全者。\"]}";
                }
            } else if (index12 == 1) {
                if (ImproveInNotice.equals("")) {
                    ImproveInNotice = "\"Footing\":{\"Improve_Notice\":[\"1+_基腳受水流淘刷，致使局部保護工流失或基腳有異常沉陷、裂縫等情形，但無立即危及防洪安全者。\"]}";
                } else {
                    ImproveInNotice += ",\"Footing\":{\"Improve_Notice\":[\"1+_基腳受水流淘刷，致使局部保護工流失或基腳有異常沉陷、裂縫等情形，但無立即危及防洪安全者。\"]}";
                }

            } else if (index12 == 2) {
                if (ImproveInNow.equals("")) {
                    ImproveInNow = "\"Footing\":{\"Improve_Now\":[\"1+_基腳受水流淘刷，致使保護工流失或基腳嚴重損壞，有危及防洪安全者。\"]}";
                } else {
                    ImproveInNow += ",\"Footing\":{\"Improve_Now\":[\"1+_基腳受水流淘刷，致使保護工流失或基腳嚴重損壞，有危及防洪安全者。\"]}";
                }
            }

            //4.水道
            int radioButtonId13 = this.radioGroup60.getCheckedRadioButtonId();
            // radioGroup60 feeds the WatercourseCondition member in the irregular form.
            View radioButton13 = this.radioGroup60.findViewById(radioButtonId13);
            int index13 = this.radioGroup60.indexOfChild(radioButton13);
            if (index13 == 0) {
                if (ImproveInPlan.equals("")) {
                    ImproveInPlan = "\"WatercourseCondition\":{\"Improve_Plan\":[\"1+_水道中物體未明顯影響水流。\"]}";
                } else {
                    ImproveInPlan += ",\"WatercourseCondition\":{\"Improve_Plan\":[\"1+_水道中物體未明顯影響水流。\"]}";
                }
            } else if (index13 == 1) {
                if (ImproveInNotice.equals("")) {
                    ImproveInNotice = "\"WatercourseCondition\":{\"Improve_Notice\":[\"1+_水道中物體有影響水流，但尚不至於造成溢堤。\"]}";
                } else {
                    ImproveInNotice += ",\"WatercourseCondition\":{\"Improve_Notice\":[\"1+_水道中物體有影響水流，但尚不至於造成溢堤。\"]}";
                }
            } else if (index13 == 2) {
                if (ImproveInNow.equals("")) {
                    ImproveInNow = "\"WatercourseCondition\":{\"Improve_Now\":[\"1+_水道中物體阻礙水流造成溢堤的風險。\"]}";
                } else {
                    ImproveInNow += ",\"WatercourseCondition\":{\"Improve_Now\":[\"1+_水道中物體阻礙水流造成溢堤的風險。\"]}";
                }
            }
            //5.排水設施
            int radioButtonId14 = this.IrregularOperating.getCheckedRadioButtonId();
            // IrregularOperating feeds the IrrigationDitch member.
            View radioButton14 = this.IrregularOperating.findViewById(radioButtonId14);
            int index14 = this.IrregularOperating.indexOfChild(radioButton14);
            if (index14 == 0) {
                if (ImproveInPlan.equals("")) {
                    ImproveInPlan = "\"IrrigationDitch\":{\"Improve_Plan\":[\"1+_溝身損壞，不直接影響結構或未造成水流沖擊排水設施。\"]}";
                } else {
                    ImproveInPlan += ",\"IrrigationDitch\":{\"Improve_Plan\":[\"1+_溝身損壞，不直接影響結構或未造成水流沖擊排水設施。\"]}";
                }
            } else if (index14 == 1) {
                if (ImproveInNotice.equals("")) {
                    ImproveInNotice = "\"IrrigationDitch\":{\"Improve_Notice\":[\"1+_溝身損壞，直接影響結構或造成水流沖擊排水設施，但尚未危及安全。\"]}";
                } else {
                    ImproveInNotice += ",\"IrrigationDitch\":{\"Improve_Notice\":[\"1+_溝身損壞，直接影響結構或造成水流沖擊排水設施，但尚未危及安全。\"]}";
                }
            } else if (index14 == 2) {
                if (ImproveInNow.equals("")) {
                    ImproveInNow = "\"IrrigationDitch\":{\"Improve_Now\":[\"1+_溝身損壞，直接影響結構或造成水流沖擊排水設施，危及排水設施安全。\"]}";
                } else {
                    ImproveInNow += ",\"IrrigationDitch\":{\"Improve_Now\":[\"1+_溝身損壞，直接影響結構或造成水流沖擊排水設施，危及排水設施安全。\"]}";
                }
            }
            //6.水防道路狀況
            int radioButtonId15 = this.IrregularGeneratoState.getCheckedRadioButtonId();
            // IrregularGeneratoState feeds the FloodChannel member.
            View radioButton15 = this.IrregularGeneratoState.findViewById(radioButtonId15);
            int index15 = this.IrregularGeneratoState.indexOfChild(radioButton15);
            if (index15 == 0) {
                if (ImproveInPlan.equals("")) {
                    ImproveInPlan = "\"FloodChannel\":{\"Improve_Plan\":[\"1+_水防道路遭受阻礙，但不影響救災車輛通行。\"]}";
                } else {
                    ImproveInPlan += ",\"FloodChannel\":{\"Improve_Plan\":[\"1+_水防道路遭受阻礙，但不影響救災車輛通行。\"]}";
                }
            } else if (index15 == 1) {
                if (ImproveInNotice.equals("")) {
                    ImproveInNotice = "\"FloodChannel\":{\"Improve_Notice\":[\"1+_水防道路遭受阻礙，延遲救災車輛通行。\"]}";
                } else {
                    ImproveInNotice += ",\"FloodChannel\":{\"Improve_Notice\":[\"1+_水防道路遭受阻礙，延遲救災車輛通行。\"]}";
                }
            } else if (index15 == 2) {
                if (ImproveInNow.equals("")) {
                    ImproveInNow = "\"FloodChannel\":{\"Improve_Now\":[\"1+_水防道路無法達成容納搶救災車輛通行，完成搶救災任務。\"]}";
                } else {
                    ImproveInNow += ",\"FloodChannel\":{\"Improve_Now\":[\"1+_水防道路無法達成容納搶救災車輛通行，完成搶救災任務。\"]}";
                }
            }
            //7.洪水跡狀況
            int radioButtonId16 = this.IrregularFloodChannel.getCheckedRadioButtonId();
            // IrregularFloodChannel feeds the Spate member, the last of the six.
            View radioButton16 = this.IrregularFloodChannel.findViewById(radioButtonId16);
            int index16 = this.IrregularFloodChannel.indexOfChild(radioButton16);
            if (index16 == 0) {
                if (ImproveInPlan.equals("")) {
                    ImproveInPlan = "\"Spate\":{\"Improve_Plan\":[\"1+_破堤施工工地現況，未明顯影響洪水通過。\"]}";
                } else {
                    ImproveInPlan += ",\"Spate\":{\"Improve_Plan\":[\"1+_破堤施工工地現況，未明顯影響洪水通過。\"]}";
                }
            } else if (index16 == 1) {
                if (ImproveInNotice.equals("")) {
                    ImproveInNotice = "\"Spate\":{\"Improve_Notice\":[\"1+_破堤施工工地現況，有阻礙洪水但尚不至於造成溢堤。\"]}";
                } else {
                    ImproveInNotice += ",\"Spate\":{\"Improve_Notice\":[\"1+_破堤施工工地現況，有阻礙洪水但尚不至於造成溢堤。\"]}";
                }
            } else if (index16 == 2) {
                if (ImproveInNow.equals("")) {
                    ImproveInNow = "\"Spate\":{\"Improve_Now\":[\"1+_破堤施工之防汛措施不足，有造成洪水破堤或溢堤者之虞。\"]}";
                } else {
                    ImproveInNow += ",\"Spate\":{\"Improve_Now\":[\"1+_破堤施工之防汛措施不足，有造成洪水破堤或溢堤者之虞。\"]}";
                }
            }
            // The braces turn each bucket into a JSON object. For example, a Now bucket holding
            // only Spate becomes {"Spate":{"Improve_Now":["1+_..."]}}, and an untouched bucket
            // becomes "{}".
            ImproveInPlan = "{" + ImproveInPlan + "}";
            ImproveInNotice = "{" + ImproveInNotice + "}";
            ImproveInNow = "{" + ImproveInNow + "}";

        } else {//定期
            // In the periodic form the groups map in order: DoorLook to Wall, Operating to
            // Footing, Electronic to WatercourseCondition, radioGroup22 to IrrigationDitch,
            // radioGroup23 to FloodChannel and WaterChannel to Spate.
            int rbID11 = this.DoorLook.getCheckedRadioButtonId();
            View rb11 = this.DoorLook.findViewById(rbID11);
            int index11 = this.DoorLook.indexOfChild(rb11);
            if (index11 == 0) {
                ImproveInPlan = "\"Wall\":{\"Improve_Plan\":[\"1+_有局部損壞，經檢視尚無危及石籠護岸整體安全者。\"]}";
            } else if (index11 == 1) {
                ImproveInNotice = "\"Wall\":{\"Improve_Notice\":[\"1+_有局部沉陷或邊坡滑動情形，經檢視評估無立即危及整體安全，而需持續觀測其異常現象是否有擴大跡象者。\"]}";
            } else if (index11 == 2) {
                ImproveInNow = "\"Wall\":{\"Improve_Now\":[\"1+_沉陷嚴重、坡面滑動或局部破壞，致使喪失保護坡面之功能，或破壞範圍可能影響鄰河側房舍或相關構造物之安全。\"]}";
            }
            //2.基腳
            int radioButtonId12 = this.Operating.getCheckedRadioButtonId();
            // Operating feeds Footing and uses the same comma rule as the irregular branch.
            View radioButton12 = this.Operating.findViewById(radioButtonId12);
            int index12 = this.Operating.indexOfChild(radioButton12);
            if (index12 == 0) {
                if (ImproveInPlan.equals("")) {
                    ImproveInPlan = "\"Footing\":{\"Improve_Plan\":[\"1+_基腳受水流淘刷，致使局部保護工流失或基腳有輕微沉陷、裂縫等情形，經檢視尚無危及防洪安全者。\"]}";
                } else {
                    ImproveInPlan += ",\"Footing\":{\"Improve_Plan\":[\"1+_基腳受水流淘刷，致使局部保護工流失或基腳有輕微沉陷、裂縫等情形，經檢視尚無危及防洪安全者。\"]}";
                }
            } else if (index12 == 1) {
                if (ImproveInNotice.equals("")) {
                    ImproveInNotice = "\"Footing\":{\"Improve_Notice\":[\"1+_基腳受水流淘刷，致使局部保護工流失或基腳有異常沉陷、裂縫等情形，但無立即危及防洪安全者。\"]}";
                } else {
                    ImproveInNotice += ",\"Footing\":{\"Improve_Notice\":[\"1+_基腳受水流淘刷，致使局部保護工流失或基腳有異常沉陷、裂縫等情形，但無立即危及防洪安全者。\"]}";
                }

            } else if (index12 == 2) {
                if (ImproveInNow.equals("")) {
                    ImproveInNow = "\"Footing\":{\"Improve_Now\":[\"1+_基腳受水流淘刷，致使保護工流失或基腳嚴重損壞，有危及防洪安全者。\"]}";
                } else {
                    ImproveInNow += ",\"Footing\":{\"Improve_Now\":[\"1+_基腳受水流淘刷，致使保護工流失或基腳嚴重損壞，有危及防洪安全者。\"]}";
                }
            }

            //3.水道
            int radioButtonId13 = this.Electronic.getCheckedRadioButtonId();
            // Electronic feeds WatercourseCondition.
            View radioButton13 = this.Electronic.findViewById(radioButtonId13);
            int index13 = this.Electronic.indexOfChild(radioButton13);
            if (index13 == 0) {
                if (ImproveInPlan.equals("")) {
                    ImproveInPlan = "\"WatercourseCondition\":{\"Improve_Plan\":[\"1+_水道中物體未明顯影響水流。\"]}";
                } else {
                    ImproveInPlan += ",\"WatercourseCondition\":{\"Improve_Plan\":[\"1+_水道中物體未明顯影響水流。\"]}";
                }
            } else if (index13 == 1) {
                if (ImproveInNotice.equals("")) {
                    ImproveInNotice = "\"WatercourseCondition\":{\"Improve_Notice\":[\"1+_水道中物體有影響水流，但尚不至於造成溢堤。\"]}";
                } else {
                    ImproveInNotice += ",\"WatercourseCondition\":{\"Improve_Notice\":[\"1+_水道中物體有影響水流，但尚不至於造成溢堤。\"]}";
                }
            } else if (index13 == 2) {
                if (ImproveInNow.equals("")) {
                    ImproveInNow = "\"WatercourseCondition\":{\"Improve_Now\":[\"1+_水道中物體阻礙水流造成溢堤的風險。\"]}";
                } else {
                    ImproveInNow += ",\"WatercourseCondition\":{\"Improve_Now\":[\"1+_水道中物體阻礙水流造成溢堤的風險。\"]}";
                }
            }
            //4.排水設施
            int radioButtonId14 = this.radioGroup22.getCheckedRadioButtonId();
            // radioGroup22 feeds IrrigationDitch.
            View radioButton14 = this.radioGroup22.findViewById(radioButtonId14);
            int index14 = this.radioGroup22.indexOfChild(radioButton14);
            if (index14 == 0) {
                if (ImproveInPlan.equals("")) {
                    ImproveInPlan = "\"IrrigationDitch\":{\"Improve_Plan\":[\"1+_溝身損壞，不直接影響結構或未造成水流沖擊排水設施。\"]}";
                } else {
                    ImproveInPlan += ",\"IrrigationDitch\":{\"Improve_Plan\":[\"1+_溝身損壞，不直接影響結構或未造成水流沖擊排水設施。\"]}";
                }
            } else if (index14 == 1) {
                if (ImproveInNotice.equals("")) {
                    ImproveInNotice = "\"IrrigationDitch\":{\"Improve_Notice\":[\"1+_溝身損壞，直接影響結構或造成水流沖擊排水設施，但尚未危及安全。\"]}";
                } else {
                    ImproveInNotice += ",\"IrrigationDitch\":{\"Improve_Notice\":[\"1+_溝身損壞，直接影響結構或造成水流沖擊排水設施，但尚未危及安全。\"]}";
                }
            } else if (index14 == 2) {
                if (ImproveInNow.equals("")) {
                    ImproveInNow = "\"IrrigationDitch\":{\"Improve_Now\":[\"1+_溝身損壞，直接影響結構或造成水流沖擊排水設施，危及排水設施安全。\"]}";
                } else {
                    ImproveInNow += ",\"IrrigationDitch\":{\"Improve_Now\":[\"1+_溝身損壞，直接影響結構或造成水流沖擊排水設施，危及排水設施安全。\"]}";
                }
            }
            //5.水防道路狀況
            int radioButtonId15 = this.radioGroup23.getCheckedRadioButtonId();
            // radioGroup23 feeds FloodChannel.
            View radioButton15 = this.radioGroup23.findViewById(radioButtonId15);
            int index15 = this.radioGroup23.indexOfChild(radioButton15);
            if (index15 == 0) {
                if (ImproveInPlan.equals("")) {
                    ImproveInPlan = "\"FloodChannel\":{\"Improve_Plan\":[\"1+_水防道路遭受阻礙，但不影響救災車輛通行。\"]}";
                } else {
                    ImproveInPlan += ",\"FloodChannel\":{\"Improve_Plan\":[\"1+_水防道路遭受阻礙，但不影響救災車輛通行。\"]}";
                }
            } else if (index15 == 1) {
                if (ImproveInNotice.equals("")) {
                    ImproveInNotice = "\"FloodChannel\":{\"Improve_Notice\":[\"1+_水防道路遭受阻礙，延遲救災車輛通行。\"]}";
                } else {
                    ImproveInNotice += ",\"FloodChannel\":{\"Improve_Notice\":[\"1+_水防道路遭受阻礙，延遲救災車輛通行。\"]}";
                }
            } else if (index15 == 2) {
                if (ImproveInNow.equals("")) {
                    ImproveInNow = "\"FloodChannel\":{\"Improve_Now\":[\"1+_水防道路無法達成容納搶救災車輛通行，完成搶救災任務。\"]}";
                } else {
                    ImproveInNow += ",\"FloodChannel\":{\"Improve_Now\":[\"1+_水防道路無法達成容納搶救災車輛通行，完成搶救災任務。\"]}";
                }
            }
            //6.洪水跡狀況
            int radioButtonId16 = this.WaterChannel.getCheckedRadioButtonId();
            // WaterChannel feeds Spate, the last member added before wrapping.
            View radioButton16 = this.WaterChannel.findViewById(radioButtonId16);
            int index16 = this.WaterChannel.indexOfChild(radioButton16);
            if (index16 == 0) {
                if (ImproveInPlan.equals("")) {
                    ImproveInPlan = "\"Spate\":{\"Improve_Plan\":[\"1+_破堤施工工地現況，未明顯影響洪水通過。\"]}";
                } else {
                    ImproveInPlan += ",\"Spate\":{\"Improve_Plan\":[\"1+_破堤施工工地現況，未明顯影響洪水通過。\"]}";
                }
            } else if (index16 == 1) {
                if (ImproveInNotice.equals("")) {
                    ImproveInNotice = "\"Spate\":{\"Improve_Notice\":[\"1+_破堤施工工地現況，有阻礙洪水但尚不至於造成溢堤。\"]}";
                } else {
                    ImproveInNotice += ",\"Spate\":{\"Improve_Notice\":[\"1+_破堤施工工地現況，有阻礙洪水但尚不至於造成溢堤。\"]}";
                }
            } else if (index16 == 2) {
                if (ImproveInNow.equals("")) {
                    ImproveInNow = "\"Spate\":{\"Improve_Now\":[\"1+_破堤施工之防汛措施不足，有造成洪水破堤或溢堤者之虞。\"]}";
                } else {
                    ImproveInNow += ",\"Spate\":{\"Improve_Now\":[\"1+_破堤施工之防汛措施不足，有造成洪水破堤或溢堤者之虞。\"]}";
                }
            }

            // Same wrapping as in the irregular branch, so both variants store three JSON objects
            // with the same member names.
            ImproveInPlan = "{" + ImproveInPlan + "}";
            ImproveInNotice = "{" + ImproveInNotice + "}";
            ImproveInNow = "{" + ImproveInNow + "}";
        }


        // ivOtherET supplies a general remark stored near the end of the argument list, apart from
        // the six captions.
        String other = ivOtherET.getText().toString();
        // The six captions are read as plain strings and stored in six separate columns.
        String picDesc1 = ivPhotoMsg1ET.getText().toString();
        String picDesc2 = ivPhotoMsg2ET.getText().toString();
        String picDesc3 = ivPhotoMsg3ET.getText().toString();
        String picDesc4 = ivPhotoMsg4ET.getText().toString();
        String picDesc5 = ivPhotoMsg5ET.getText().toString();
        String picDesc6 = ivPhotoMsg6ET.getText().toString();

        // HSLib turns the path list into a single JSON string, so the photos go into one column;
        // uploadResult later clears the list, and the stored text is not affected.
        String photoJson = HSLib.getJsonPhotoUrls(photoPathAL);

        HSHybridDrainageInspectRecord hdi = new HSHybridDrainageInspectRecord(this, false);

        try {
            // Resetting first means an exception thrown before the assignment leaves -1, so the
            // method returns false instead of reusing an earlier row id.
            ivRecordID = -1;
            // HSInspectProject.TYPE_HD is the folder type stored with the row, and the same
            // constant is passed to the upload task.
            // Arguments are positional, so their order must match insertData's parameter list
            // exactly. The constant "false", "1" and "正常" values and the empty strings are columns
            // this form does not fill from its inputs. Facilities and Period appear twice, and
            // project type, id and name come from the current project.
            ivRecordID = hdi.insertData(userAccount, ivUserName, lat, lon, projectID, Facilities, HSInspectProject.TYPE_HD, "", irregularText, Period, startDateTime, photoJson, picDesc1, picDesc2, picDesc3, picDesc4, picDesc5, picDesc6, "false", "", "", "", "", "", "", "", "",
                    HeadAndToe, ImproveInPlan, ImproveInNotice, ImproveInNow, Facilities, Period, HSInspectProject.CURRENT_PP_PRJOECT.opType, HSInspectProject.CURRENT_PP_PRJOECT.projID, HSInspectProject.CURRENT_PP_PRJOECT.projName, "1", "", "", "", "", "", "", "1", "正常", "正常", "正常", "正常", "正常", other,
                    "", "", "", "", "", "", "", "", "", "", "", "", "", "");
        } catch (Exception ex) {
            // Any exception from the insert is logged and reported to the user, and the caller
            // sees false through ivRecordID.
            Log.e(TAG, "插入失敗" + ex.toString());
            mMakeTextToast("插入失敗", false);
        } finally {
            hdi.close();
        }


        // Any id of -1 or below counts as failure, so any id of 0 or more counts as a saved row.
        if (ivRecordID <= -1) {
            b = false;
        }

        return b;
    }

    private static String jsonText(CharSequence s) {
        return s.toString().replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
    }

    private void uploadResult() {
        // Opens a second record helper just for reading back the row that isSaveResultOK inserted.
        HSHybridDrainageInspectRecord hdi = new HSHybridDrainageInspectRecord(this, false);
        // Queries by the id text, for example "42" for ivRecordID 42.
        Cursor data = hdi.getDataByID(ivRecordID + "");
        data.moveToFirst();
        HashMap<String, String> content = new HashMap<String, String>();
        String[] columnNameList = data.getColumnNames();
        // Every column is copied as a string under its database column name, so the upload task
        // receives keys that match the table. Each pair is also logged at error level.
        for (int i = 0; i < columnNameList.length; i++) {
            Log.e(TAG, "columnName=" + columnNameList[i] + " : " + data.getString(i));
            content.put(columnNameList[i], data.getString(i));
        }
        // The cursor and the helper are closed before the task starts, since the map already holds
        // every value the task needs.
        data.close();
        hdi.close();
        // The task runs asynchronously, so this method returns before the upload finishes; true
        // and TYPE_HD go to the task's constructor.
        new HSInspectRecordUploadTask(HSHybridDrainageActivity.this, true, HSInspectProject.TYPE_HD).execute(content);

        // Clearing after execute does not affect this upload, because the content map and the
        // stored photo JSON are already built. A second press of upload then fails the six-photo
        // check until photos are chosen again.
        photoPathAL.clear();
    }

    /**
     * Shows a reminder dialog with a single confirm button; its listener is empty, so the button
     * just closes the dialog.
     */
    private void showRemindAlertDialog(String msg) {
        new AlertDialog.Builder(this).setTitle("提醒")
                .setIcon(R.drawable.attention_icon)
                .setMessage(msg)
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    /**
     * Leaves without saving; whatever was typed is discarded, and the static photo list is cleared
     * the next time the form is created.
     */
    private void cancel() {
        finish();
    }

    /**
     * Acts only on PhotoPickMoreRequestCode. A successful pick replaces the list in the
     * background, a cancel just redraws the photos, and any other result code is only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult");
        // Logs the platform values of the two result codes next to the received code, for reading
        // the logs.
        Log.i(TAG, "RESULT_OK=-1 , RESULT_CANCELED=0");
        Log.i(TAG, "requestCode=" + requestCode);
        Log.i(TAG, "resultCode=" + resultCode);

        switch (requestCode) {
            case PhotoPickMoreRequestCode:
                switch (resultCode) {
                    case RESULT_OK:
                        Log.i(TAG, "得到PhotoPickMoreRequestCode RESULT_OK");
                        // The grid activity returns the selected paths in the extras under
                        // "paths".
                        final Bundle bundle = data.getExtras();//取得回傳選取陣列

                        // The list swap runs in doInBackground with a cancellable spinner shown,
                        // and the photo views are rebuilt in onPostExecute, which runs on the main
                        // thread.
                        new AsyncTask<Void, Void, Void>() {
                            ProgressDialog sd = null;

                            @Override
                            protected void onPreExecute() {
                                // The last two arguments make the spinner indeterminate and
                                // cancellable, and sd is kept so onPostExecute can dismiss it.
                                sd = ProgressDialog.show(HSHybridDrainageActivity.this, "", getResources().getString(R.string.dialog_loading), true, true);
                            }

                            @Override
                            protected Void doInBackground(Void... params) {
                                try {
                                    // Only a non-null, non-empty list is used. A null or empty
                                    // result keeps the previous selection and shows a "no photo
                                    // selected" toast instead.
                                    if ((bundle.getStringArrayList("paths") != null) && (bundle.getStringArrayList("paths").size() > 0)) {
                                        // The whole reference is replaced, not copied into the old
                                        // list, so the controller has to be given the new list on
                                        // the next line.
                                        photoPathAL = bundle.getStringArrayList("paths");//回傳的選取陣列
                                        ivPhotoController.setPhotoArrayList(photoPathAL);
                                    } else {
                                        // doInBackground is off the main thread, so the toast is
                                        // sent through myMessageHandler rather than shown
                                        // directly.
                                        myMessageHandler.obtainMessage(MAKE_TOAST_TEXT, "無選取照片").sendToTarget();
                                    }
                                } catch (Exception e) {
                                    // Any failure while reading the bundle is printed and the
                                    // previous selection stays in place.
                                    e.printStackTrace();
                                }

                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                // The spinner is dismissed before the controller rebuilds its
                                // views from the current list.
                                sd.dismiss();
                                //查看記憶體是否爆
                                Runtime rt = Runtime.getRuntime();
                                long usedMemInit = (rt.totalMemory() - rt.freeMemory()) / 1000;
                                Log.i(TAG, "memory gotoPhotoGallary 之後: " + usedMemInit + " KB.");
                                // Redraws the photo area from whatever list the controller holds
                                // now, whether it was replaced or kept.
                                ivPhotoController.startPhotoController();
                            }
                        }.execute();

                        break;
                    // On cancel the list is unchanged, and the controller simply redraws it.
                    case RESULT_CANCELED:
                        Log.i(TAG, "得到PhotoPickMoreRequestCode RESULT_CANCEL");
                        // Called here without an AsyncTask because there is no new list to load.
                        ivPhotoController.startPhotoController();
                        break;

                    default:
                        Log.i(TAG, "得到PhotoPickMoreRequestCode default");
                        break;
                }
                break;
        }
    }

    /**
     * isLong chooses LENGTH_LONG; otherwise LENGTH_SHORT is used, which is what the handler always
     * asks for.
     */
    public void mMakeTextToast(String str, boolean isLong) {
        if (isLong == true) {
            Toast.makeText(HSHybridDrainageActivity.this, str, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(HSHybridDrainageActivity.this, str, Toast.LENGTH_SHORT).show();
        }
    }

    //------------------------------------------------------------------
    private LocationManager locMan = null;
    private LocationListener locLis = null;

    @Override
    protected void onDestroy() {
        if (locMan != null && locLis != null) {
            locMan.removeUpdates(locLis);
        }
        super.onDestroy();
    }

    /**
     * Returns the newer of the GPS and network last-known fixes, whichever one exists, or null.
     * The annotation only silences the lint permission warning.
     */
    @SuppressLint("MissingPermission")
    private Location getLocation() {
        // The manager is fetched from the application context on first use and kept for later
        // calls.
        if (locMan == null) {
            locMan = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }

        Location locationGPS = null;
        Location locationNetwork = null;
        try {
            // Both providers are registered with a listener whose callbacks are empty, so the
            // location is read only from getLastKnownLocation.
            locLis = new MyLocationListener();

            // Each provider is used only when enabled. Updates are requested every 10 * 1000 ms,
            // which is 10 seconds, with a minimum distance of 0, and the cached fix is read right
            // after registering.
            if (locMan.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locMan.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10 * 1000, 0, locLis);
                locationGPS = locMan.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locMan.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10 * 1000, 0, locLis);
                locationNetwork = locMan.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (IllegalArgumentException e) {
            // IllegalArgumentException is logged and any fix already collected is still used, so a
            // GPS fix survives a failure on the network provider.
            Log.i("error", e.toString());
        }

        // With no fix from either provider the caller gets null, and setKnownAttributes then keeps
        // its default coordinates.
        if (locationGPS == null && locationNetwork == null) {
            return null;
        } else if (locationGPS != null && locationNetwork != null) {
            // getTime is the fix time in milliseconds, and the larger value wins. For example, GPS
            // at 1000 and network at 2000 returns the network fix, and equal times return the GPS
            // fix.
            if (locationGPS.getTime() < locationNetwork.getTime()) {
                return locationNetwork;
            } else {
                return locationGPS;
            }
        } else if (locationNetwork != null) {
            // Only one provider produced a fix, so that one is returned whatever its age.
            return locationNetwork;
        } else if (locationGPS != null) {
            return locationGPS;
        }
        return null;
    }

    /**
     * Listener required by requestLocationUpdates. All four callbacks are empty, so updates
     * neither change lat and lng nor change HSLocation.CURRENT_LOCATION.
     */
    class MyLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location arg0) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }
}
