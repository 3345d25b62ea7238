/*
 * Runs one detention-pond (滯洪池) inspection form in either its periodic (定期) or irregular (不定期)
 * mode, chosen by the "isIrregular" launch extra. onCreate binds the views, wires the listeners
 * and prefills location, operator and project data. The user picks photos through
 * HSImageGridActivity and answers radio groups, and each answer reveals one of three improvement
 * notes. On upload, the photo count is checked, JSON strings are hand-built from the form and
 * inserted as one row through HSDetentionpondInspectRecord, and that row is read back into a map
 * for HSInspectRecordUploadTask. The static photoPathAL and HSLocation.CURRENT_LOCATION carry
 * state between these steps.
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
import tw.gov.melvaren.pro.data.sqldata.HSDetentionpondInspectRecord;
import tw.gov.melvaren.pro.datatype.HSInspectProject;
import tw.gov.melvaren.pro.datatype.HSLocation;
import tw.gov.melvaren.pro.datatype.HydraulicStructure;

/**
 * 滯洪池定期、不定期檢查表
 */
public class HSDetentionPondActivity extends Activity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {
    /**
     * Request code passed to startActivityForResult in gotoPhotoGallary. onActivityResult only
     * reacts when the returned requestCode equals it; any other code falls through the outer
     * switch untouched.
     */
    private final static int PhotoPickMoreRequestCode = 9999;
    /**
     * Static, so it outlives this activity instance. onCreate clears it so a new form starts with
     * no photos, onActivityResult replaces it with the picker's list, and uploadResult clears it
     * after starting the upload task. isReadyToSave requires exactly six entries.
     */
    public static ArrayList<String> photoPathAL = new ArrayList<>();
    public static String TAG = "HSDetentionPondActivity";
    private TextView title;
    /**
     * Facility label. It forms the start of the title and is stored twice in the record, as
     * projectName and as tr5.
     */
    private String Facilities = "滯洪池";
    /**
     * Starts as "定期" and is switched to "不定期" in onCreate when the intent asks for the irregular
     * form. It must hold its final value before setUI builds the title, and it is saved as both
     * pumpType and tr6.
     */
    private String Period = "定期";
    private TextView ivAttributeTV;
    private RelativeLayout ivTR5Layout;
    private RelativeLayout IrregularWLayout;
    private RelativeLayout IrregularLayout;
    private EditText ivOtherET;
    private TextView ivLatLonTV;
    /**
     * Fallback coordinates taken from PlaceLatLng.Kaohsiung. setKnownAttributes overwrites both
     * only when a location fix has positive latitude and longitude, so without such a fix these
     * defaults are shown and saved.
     */
    private double lat = PlaceLatLng.Kaohsiung.latitude;
    private double lng = PlaceLatLng.Kaohsiung.longitude;
    private EditText ivPhotoMsg1ET;
    private EditText ivPhotoMsg2ET;
    private EditText ivPhotoMsg3ET;
    private EditText ivPhotoMsg4ET;
    private EditText ivPhotoMsg5ET;
    private EditText ivPhotoMsg6ET;
    private Button ivPhotoGetBtn;
    private Button ivCancelBtn;
    private Button ivUploadBtn;

    /**
     * Created in setInteractiveEvents with the list photoPathAL refers to at that moment.
     * onActivityResult later assigns a new list to photoPathAL, so it must also pass that list
     * through setPhotoArrayList, or the controller would keep working on the old one.
     */
    private HSContentPhotoController ivPhotoController;
    private String ivUserName;
    private EditText Management;
    private EditText CheckDate;
    private EditText ExportDrain;
    private RadioGroup Weather;
    private EditText WaterGateNameAndID;
    private EditText City;
    private EditText Town;
    private EditText InspectionStation_K;
    private EditText InspectionStation_M;
    private EditText E;
    private EditText N;
    private EditText WaterGateSize_W;
    private EditText editTextCheckRange;
    private RadioGroup Irregular;
    private EditText EarthquakeLevel;
    private RadioGroup Typhoon;
    private EditText Appear;
    private RadioGroup SituationNow;
    private EditText SituationNow_Others;
    private RadioGroup RecentlyRepair;
    private EditText RecentlyRepairDate;
    private EditText IrregularDestructionMechanism;
    private EditText IrregularAvoidSecondMechanism;
    private EditText ImportantProblem;
    private EditText ImproveWay;
    private EditText editTextR;
    private RadioGroup DoorLook;
    private RadioGroup Operating;
    private RadioGroup Electronic;
    private RadioGroup radioGroup22;
    private RadioGroup radioGroup23;
    private RadioGroup WaterChannel;

    /**
     * Each answer group has three note views, Plan, Notice and Now, which match radio positions 0,
     * 1 and 2. onCheckedChanged makes exactly one of the three visible for the group that was
     * checked.
     */
    private TextView DoorLookImprove_Plan;
    private TextView DoorLookImprove_Notice;
    private TextView DoorLookImprove_Now;
    private TextView OperatingImprove_Plan;
    private TextView OperatingImprove_Notice;
    private TextView OperatingImprove_Now;
    private TextView ElectronicImprove_Plan;
    private TextView ElectronicImprove_Notice;
    private TextView ElectronicImprove_Now;
    private TextView radioGroup22Plan;
    private TextView radioGroup22Notice;
    private TextView radioGroup22Now;
    private TextView radioGroup23Plan;
    private TextView radioGroup23Notice;
    private TextView radioGroup23Now;
    private TextView WaterChannelPlan;
    private TextView WaterChannelNotice;
    private TextView WaterChannelNow;

    /**
     * Irregular-mode answer groups. When isIrregular is true, isSaveResultOK reads these instead
     * of DoorLook, Operating, Electronic, radioGroup22, radioGroup23 and WaterChannel, and maps
     * them onto the same six JSON section keys.
     */
    private RadioGroup IrregularDoorLook;
    private RadioGroup radioGroup30;
    private RadioGroup radioGroup60;
    private RadioGroup IrregularOperating;
    private RadioGroup IrregularGeneratoState;
    private RadioGroup IrregularFloodChannel;

    private TextView IrregularDLImprove_Plan;
    private TextView IrregularDLImprove_Notice;
    private TextView IrregularDLImprove_Now;

    private TextView radioGroup30Plan;
    private TextView radioGroup30Notice;
    private TextView radioGroup30Now;
    private TextView radioGroup60Plan;
    private TextView radioGroup60Notice;
    private TextView radioGroup60Now;
    private TextView IrregularOperatingPlan;
    private TextView IrregularOperatingNotice;
    private TextView IrregularOperatingNow;
    private TextView IrregularGeneratoStatePlan;
    private TextView IrregularGeneratoStateNotice;
    private TextView IrregularGeneratoStateNow;
    private TextView IrregularFloodChannelPlan;
    private TextView IrregularFloodChannelNotice;
    private TextView IrregularFloodChannelNow;

    /**
     * Receives the complete header-plus-footer JSON built in isSaveResultOK.
     */
    private String HeadAndToe = "";
    /**
     * The three strings collect improvement sections by severity bucket. Each starts empty so that
     * the first section added needs no leading comma; isSaveResultOK then wraps each in braces, so
     * a bucket that nothing was added to becomes "{}".
     */
    private String ImproveInPlan = "";
    private String ImproveInNotice = "";
    private String ImproveInNow = "";

    /**
     * Formats picked dates as eight digits, yyyyMMdd, with Locale.TAIWAN. It is created in setUI,
     * before either date picker can fire its callback.
     */
    private SimpleDateFormat dateFormatter;
    /**
     * One picker per date field: fromDatePickerDialog writes into RecentlyRepairDate, and
     * fromDatePickerDialogE writes into Appear.
     */
    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog fromDatePickerDialogE;
    /**
     * Built once in onCreate, shown in the header text, and saved as the record's project number.
     */
    private String projectID = "";
    /**
     * Set from the launch extras. It decides which layout blocks are visible, which radio groups
     * feed the improvement JSON, whether disaster keys are written, and which footer fields are
     * sent.
     */
    private boolean isIrregular = false;
    /**
     * Row ID returned by the local insert. It stays -1 when the insert fails, which makes
     * isSaveResultOK return false; uploadResult uses it to read the stored row back.
     */
    private long ivRecordID = -1;

    /**
     * Value of Message.what that asks the handler to show a short toast.
     */
    private final static int MAKE_TOAST_TEXT = 1;
    /**
     * Created on the main thread during field initialization, so handleMessage runs on the UI
     * thread. The photo-loading AsyncTask posts here from doInBackground because a Toast cannot be
     * shown from that worker thread. msg.obj must not be null, since toString() is called on it.
     */
    private Handler myMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages with any other what value are ignored apart from the super call.
            switch (msg.what) {
                case MAKE_TOAST_TEXT:
                    mMakeTextToast(msg.obj.toString(), false); // 顯示訊息
                    break;
            }
            super.handleMessage(msg);
        } // 接收子執行緒傳入的訊息
    };
    /**
     * Obtained lazily by getLocation on its first call and reused after that.
     */
    private LocationManager locMan = null;
    private MyLocationListener mll = null;

    @Override
    protected void onDestroy() {
        if (locMan != null && mll != null) {
            locMan.removeUpdates(mll);
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must run before any findViewById call in setUI, or every view lookup
        // returns null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hsdetentionpond);
        // Clears the static list left over from any earlier form, so old photos are never counted
        // or uploaded with this record.
        photoPathAL.clear();
        // Without extras, isIrregular stays false and Period keeps "定期", so the periodic form is
        // shown.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            isIrregular = bundle.getBoolean("isIrregular");
            if (isIrregular)
                Period = "不定期";
        }

        // nextInt(10001) returns 0 to 10000, so ran is 10000 to 20000 inclusive and always has
        // five digits. For example, 537 gives "10537", which is appended after the time-based
        // string from HSLib.
        Random random = new Random();
        int ran = random.nextInt(10001) + 10000;
        projectID = HSLib.getCurrentTimeStringProjectID() + String.valueOf(ran);
        // Order matters. setUI binds the views that setInteractiveEvents attaches listeners to and
        // that setKnownAttributes fills, so calling either of those first would dereference null
        // fields.
        setUI();
        setInteractiveEvents();
        // The mode flag is passed explicitly, although the field already holds the same value at
        // this point.
        setKnownAttributes(isIrregular);
    }

    /**
     * Binds every view field by its layout ID and sets up the date formatter. The title joins
     * Facilities, Period and "檢查表", for example "滯洪池" + "不定期" + "檢查表".
     */
    private void setUI() {
        title = (TextView) findViewById(R.id.title);
        title.setText(Facilities + Period + "檢查表");
        ivAttributeTV = (TextView) findViewById(R.id.ivAttributeTV);
        ivTR5Layout = (RelativeLayout) findViewById(R.id.ivTR5Layout);
        IrregularWLayout = (RelativeLayout) findViewById(R.id.IrregularWLayout);
        IrregularLayout = (RelativeLayout) findViewById(R.id.Irregular0Layout);
        ivOtherET = (EditText) findViewById(R.id.ivOtherET);
        // ----------------------位置-----------------------
        ivLatLonTV = (TextView) findViewById(R.id.ivLatLonTV);
        //------------------------------------------------------------相片操控--------------------------------------------
        ivPhotoMsg1ET = (EditText) findViewById(R.id.ivPhotoMsg1ET);
        ivPhotoMsg2ET = (EditText) findViewById(R.id.ivPhotoMsg2ET);
        ivPhotoMsg3ET = (EditText) findViewById(R.id.ivPhotoMsg3ET);
        ivPhotoMsg4ET = (EditText) findViewById(R.id.ivPhotoMsg4ET);
        ivPhotoMsg5ET = (EditText) findViewById(R.id.ivPhotoMsg5ET);
        ivPhotoMsg6ET = (EditText) findViewById(R.id.ivPhotoMsg6ET);
        ivPhotoGetBtn = (Button) findViewById(R.id.ivPhotoGetBtn);
        ivCancelBtn = (Button) findViewById(R.id.ivCancelBtn);
        ivUploadBtn = (Button) findViewById(R.id.ivUploadBtn);
        //-----------------------------------------------------------------------------------------------------------
        Management = (EditText) findViewById(R.id.Management);
        CheckDate = (EditText) findViewById(R.id.CheckDate);
        ExportDrain = (EditText) findViewById(R.id.ExportDrain);
        Weather = (RadioGroup) findViewById(R.id.Weather);
        WaterGateNameAndID = (EditText) findViewById(R.id.WaterGateNameAndID);
        City = (EditText) findViewById(R.id.City);
        Town = (EditText) findViewById(R.id.Town);
        InspectionStation_K = (EditText) findViewById(R.id.InspectionStation_K);
        InspectionStation_M = (EditText) findViewById(R.id.InspectionStation_M);
        E = (EditText) findViewById(R.id.E);
        N = (EditText) findViewById(R.id.N);
        WaterGateSize_W = (EditText) findViewById(R.id.WaterGateSize_W);
        editTextCheckRange = (EditText) findViewById(R.id.editTextCheckRange);
        Irregular = (RadioGroup) findViewById(R.id.Irregular);
        EarthquakeLevel = (EditText) findViewById(R.id.EarthquakeLevel);
        Typhoon = (RadioGroup) findViewById(R.id.Typhoon);
        Appear = (EditText) findViewById(R.id.Appear);
        SituationNow = (RadioGroup) findViewById(R.id.SituationNow);
        SituationNow_Others = (EditText) findViewById(R.id.SituationNow_Others);
        RecentlyRepair = (RadioGroup) findViewById(R.id.RecentlyRepair);
        RecentlyRepairDate = (EditText) findViewById(R.id.RecentlyRepairDate);
        IrregularDestructionMechanism = (EditText) findViewById(R.id.IrregularDestructionMechanism);
        IrregularAvoidSecondMechanism = (EditText) findViewById(R.id.IrregularAvoidSecondMechanism);

        ImportantProblem = (EditText) findViewById(R.id.ImportantProblem);
        ImproveWay = (EditText) findViewById(R.id.ImproveWay);
        editTextR = (EditText) findViewById(R.id.editTextR);
        DoorLook = (RadioGroup) findViewById(R.id.DoorLook);
        Operating = (RadioGroup) findViewById(R.id.Operating);
        Electronic = (RadioGroup) findViewById(R.id.Electronic);
        radioGroup22 = (RadioGroup) findViewById(R.id.radioGroup22);
        radioGroup23 = (RadioGroup) findViewById(R.id.radioGroup23);
        WaterChannel = (RadioGroup) findViewById(R.id.WaterChannel);

        IrregularDoorLook = (RadioGroup) findViewById(R.id.IrregularDoorLook);
        radioGroup30 = (RadioGroup) findViewById(R.id.radioGroup30);
        radioGroup60 = (RadioGroup) findViewById(R.id.radioGroup60);
        IrregularOperating = (RadioGroup) findViewById(R.id.IrregularOperating);
        IrregularGeneratoState = (RadioGroup) findViewById(R.id.IrregularGeneratoState);
        IrregularFloodChannel = (RadioGroup) findViewById(R.id.IrregularFloodChannel);

        // Binds the Plan/Notice/Now note views that onCheckedChanged toggles.
        setTextViewByID();


        // Both date pickers format through this instance, so it has to exist before their dialogs
        // can be opened from onClick.
        dateFormatter = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN);
        // TYPE_NULL keeps the soft keyboard from opening on the two date fields, so their text
        // comes only from the date pickers that onClick opens.
        RecentlyRepairDate.setInputType(InputType.TYPE_NULL);
        Appear.setInputType(InputType.TYPE_NULL);
    }

    /**
     * Binds the three note views for each of the twelve answer groups. onCheckedChanged
     * dereferences them, so all of them must exist in the layout.
     */
    private void setTextViewByID() {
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
    }

    /**
     * Creates the photo controller over the current static list, registers this activity as the
     * click and checked-change listener for the buttons, the two date fields and all twelve answer
     * groups, and builds the two date pickers.
     */
    private void setInteractiveEvents() {

        ivPhotoController = new HSContentPhotoController(this, photoPathAL);
        // Logs used heap as (totalMemory - freeMemory) / 1000. For example, 52,000,000 bytes in
        // use logs as "52000 KB." The division is integer division, so any remainder is dropped.
        Runtime rt1 = Runtime.getRuntime();
        Log.i(TAG, "memory init 開始: " + (rt1.totalMemory() - rt1.freeMemory()) / 1000 + " KB.");

        ivPhotoGetBtn.setOnClickListener(this);
        ivUploadBtn.setOnClickListener(this);
        ivCancelBtn.setOnClickListener(this);

        // A single handler, onCheckedChanged, serves all twelve groups and tells them apart by
        // reference.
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

        // The date fields take no keyboard input, so a tap is the only way to open their pickers.
        RecentlyRepairDate.setOnClickListener(this);
        Appear.setOnClickListener(this);

        // Both pickers are created to open on the current day, taken once from this Calendar.
        final Calendar newCalendar = Calendar.getInstance();
        fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Calendar.set takes the same 0-based month that DatePickerDialog reports, so
                // monthOfYear passes through unchanged. Only the date is replaced; the time of day
                // stays current, and the yyyyMMdd pattern ignores it.
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                RecentlyRepairDate.setText(dateFormatter.format(newDate.getTime()));
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH),
                newCalendar.get(Calendar.DAY_OF_MONTH));
        // Same construction as the first picker, but the chosen date is written into Appear.
        fromDatePickerDialogE = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                Appear.setText(dateFormatter.format(newDate.getTime()));
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH),
                newCalendar.get(Calendar.DAY_OF_MONTH));

    }

    /**
     * Builds a list dialog that writes the tapped item into inputET. The item "空白" clears the
     * field instead of writing its own text.
     */
    private AlertDialog getMutiItemDialog(final String[] items, final EditText inputET) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Compares by string content, so any item equal to "空白" clears the field whatever
                // its position in the array.
                if (items[which].equals("空白"))
                    inputET.setText("");
                else
                    inputET.setText(items[which]);

            }
        });
        return builder.create();
    }

    /**
     * Fills the fixed parts of the form: location, header text, visibility of the irregular
     * blocks, inspection date and the current project's data.
     */
    private void setKnownAttributes(boolean isIrregular) {
        // 位置
        Location myLocation = getLocation();
        // A fix replaces the default only when both latitude and longitude are above 0. For
        // example, (23.0, 120.2) is used, while a fix with latitude 0 keeps the
        // PlaceLatLng.Kaohsiung default for both values.
        if (myLocation != null)
            if (myLocation.getLatitude() > 0 && myLocation.getLongitude() > 0) {
                lat = myLocation.getLatitude();
                lng = myLocation.getLongitude();
            }
        // Publishes the coordinates through the static HSLocation.CURRENT_LOCATION. isSaveResultOK
        // later reads latitude and longitide from there, so this method must run before any save.
        HSLocation temp = new HSLocation();
        temp.longitide = lng;
        temp.latitude = lat;
        HSLocation.CURRENT_LOCATION = temp;
        // The displayed text is built from the shared object, so the screen matches what will be
        // stored.
        setLatLonText(HSLocation.CURRENT_LOCATION.latitude, HSLocation.CURRENT_LOCATION.longitide);
        //變數初始化
        ivUserName = SharedPreferencesModal.getSharedPreferences(this, "name");
        String header = "\n維護操作人員:" + ivUserName + "\n"
                + "專案代碼:" + projectID;
        ivAttributeTV.setText(header);

        // Irregular mode hides ivTR5Layout and shows both irregular blocks. Periodic mode hides
        // the irregular blocks and leaves ivTR5Layout as the layout defines it.
        if (isIrregular) {
            ivTR5Layout.setVisibility(View.GONE);
            IrregularWLayout.setVisibility(View.VISIBLE);
            IrregularLayout.setVisibility(View.VISIBLE);
        } else {
            IrregularWLayout.setVisibility(View.GONE);
            IrregularLayout.setVisibility(View.GONE);
        }
        // Inspection date is prefilled from HSLib but stays editable, and is sent as CheckDate in
        // the header.
        CheckDate.setText(HSLib.getCurrentTimeStringInspectionDate());
        // Reads from the static HSInspectProject.CURRENT_PP_PRJOECT. It must be set before this
        // activity starts, because a null project makes these field reads throw
        // NullPointerException.
        WaterGateNameAndID.setText(HSInspectProject.CURRENT_PP_PRJOECT.Name);
        ExportDrain.setText(HSInspectProject.CURRENT_PP_PRJOECT.RiverExport);
        City.setText(HSInspectProject.CURRENT_PP_PRJOECT.City);
        Town.setText(HSInspectProject.CURRENT_PP_PRJOECT.Town);
        E.setText(HSInspectProject.CURRENT_PP_PRJOECT.E);
        N.setText(HSInspectProject.CURRENT_PP_PRJOECT.N);
    }

    /**
     * Shows the coordinates to four decimals; for example, 22.99712 and 120.21234 display as
     * "(22.9971,120.2123)". The stored values keep their full precision.
     */
    public void setLatLonText(double lat, double lng) {
        String latLon = String.format("(%1$.4f,%2$.4f)", lat, lng);
        ivLatLonTV.setText(latLon);
    }

    /**
     * Dispatches by view identity. Each view matches at most one test, so the separate ifs behave
     * like a chain.
     */
    @Override
    public void onClick(View v) {
        if (v == ivPhotoGetBtn)
            gotoPhotoGallary();
        // The upload button runs the save-then-upload chain. Cancel finishes without saving.
        if (v == ivUploadBtn)
            saveAndUpload();
        if (v == ivCancelBtn)
            cancel();
        if (v == RecentlyRepairDate)
            fromDatePickerDialog.show();
        if (v == Appear)
            fromDatePickerDialogE.show();

    }

    /**
     * For each answer group, the checked button's position among the group's children picks the
     * note to show: 0 shows Plan, 1 shows Notice, 2 shows Now, and the other two become INVISIBLE
     * but keep their space. The radioId argument is unused; the position is looked up again from
     * the group. When a group is cleared, the checked ID is -1, findViewById returns null,
     * indexOfChild returns -1, no branch runs and visibility stays as it was. Positions depend on
     * the layout's child order.
     */
    @Override
    public void onCheckedChanged(RadioGroup rg, int radioId) {
        // 依選取的項目顯示對應的改善說明
        if (rg == DoorLook) {
            int checkedId = DoorLook.getCheckedRadioButtonId();
            View radioButton = DoorLook.findViewById(checkedId);
            // A position rather than an ID is used, so the mapping stays the same however the
            // buttons' IDs are named.
            int position = DoorLook.indexOfChild(radioButton);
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
        } else if (rg == Operating) {
            // Operating follows the same 0/1/2 rule with its own three note views, as do all the
            // groups below.
            int checkedId = Operating.getCheckedRadioButtonId();
            View radioButton = Operating.findViewById(checkedId);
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
        } else if (rg == Electronic) {
            int checkedId = Electronic.getCheckedRadioButtonId();
            View radioButton = Electronic.findViewById(checkedId);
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
        } else if (rg == radioGroup22) {
            int checkedId = radioGroup22.getCheckedRadioButtonId();
            View radioButton = radioGroup22.findViewById(checkedId);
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
        } else if (rg == radioGroup23) {
            int checkedId = radioGroup23.getCheckedRadioButtonId();
            View radioButton = radioGroup23.findViewById(checkedId);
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
        } else if (rg == WaterChannel) {
            int checkedId = WaterChannel.getCheckedRadioButtonId();
            View radioButton = WaterChannel.findViewById(checkedId);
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
        } else if (rg == IrregularDoorLook) {
            // Irregular-mode groups use the same rule; their notes are separate views inside the
            // irregular blocks.
            int checkedId = IrregularDoorLook.getCheckedRadioButtonId();
            View radioButton = IrregularDoorLook.findViewById(checkedId);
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
        } else if (rg == radioGroup30) {
            int checkedId = radioGroup30.getCheckedRadioButtonId();
            View radioButton = radioGroup30.findViewById(checkedId);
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
        } else if (rg == radioGroup60) {
            int checkedId = radioGroup60.getCheckedRadioButtonId();
            View radioButton = radioGroup60.findViewById(checkedId);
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
        } else if (rg == IrregularOperating) {
            int checkedId = IrregularOperating.getCheckedRadioButtonId();
            View radioButton = IrregularOperating.findViewById(checkedId);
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
        } else if (rg == IrregularGeneratoState) {
            int checkedId = IrregularGeneratoState.getCheckedRadioButtonId();
            View radioButton = IrregularGeneratoState.findViewById(checkedId);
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
        } else if (rg == IrregularFloodChannel) {
            int checkedId = IrregularFloodChannel.getCheckedRadioButtonId();
            View radioButton = IrregularFloodChannel.findViewById(checkedId);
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

    /**
     * Opens HSImageGridActivity with "Type" set to 3 and waits for its result under
     * PhotoPickMoreRequestCode. The selection comes back in onActivityResult as the "paths" string
     * list.
     */
    private void gotoPhotoGallary() {
        Intent intent = new Intent();
        intent.setClass(this, HSImageGridActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("Type", 3);
        intent.putExtras(bundle);
        Runtime rt1 = Runtime.getRuntime();
        Log.i(TAG, "memory  gotoPhotoGallary 之前: " + (rt1.totalMemory() - rt1.freeMemory()) / 1000 + " KB.");
        // Launched for a result, so onActivityResult fires when the picker closes, whether it
        // returns OK or CANCELED.
        startActivityForResult(intent, PhotoPickMoreRequestCode);
    }

    /**
     * Each step runs only if the previous one succeeded: the photo check, then the local insert,
     * then the upload of the inserted row.
     */
    private void saveAndUpload() {
        if (isReadyToSave())
            if (isSaveResultOK())
                uploadResult();
    }

    /**
     * The only gate before saving is the photo count. Exactly six paths are required, so both five
     * and seven show the reminder and stop; no text or radio field is checked.
     */
    private boolean isReadyToSave() {

        HydraulicStructure hs = HydraulicStructure.CURRENT_HS;

        if (photoPathAL.size() != 6) {
            showRemindAlertDialog("需選擇6張相片上傳!");
            return false;
        }

        return true;
    }

    /**
     * Builds the inspection JSON by string concatenation and inserts it, together with metadata,
     * into the local table. Returns true only when the insert produced a row ID above -1.
     */
    private boolean isSaveResultOK() {
        String irregularText = String.valueOf(isIrregular);
        ImproveInPlan = "";
        ImproveInNotice = "";
        ImproveInNow = "";
        // Account comes from shared preferences under "account", while ivUserName holds the operator
        // name read in setKnownAttributes.
        String Account = SharedPreferencesModal.getSharedPreferences(HSDetentionPondActivity.this, "account");
        String datetime = HSLib.getCurrentTimeString();
        // Coordinates come from the shared HSLocation set in setKnownAttributes and are turned
        // into strings by concatenation.
        String latitude = HSLocation.CURRENT_LOCATION.latitude + "";
        String longitude = HSLocation.CURRENT_LOCATION.longitide + "";

        // result opens the root object and the "Header" object. Each later fragment begins with a
        // comma, continuing Header until it is closed after RecentlyRepairR.
        String result = "{" + "\"Header\":{\"Management\":\"" + jsonText(Management.getText()) + "\",\"CheckDate\":\""
                + jsonText(CheckDate.getText()) + "\",\"PoolName\":\"" + jsonText(WaterGateNameAndID.getText()) + "\",\"Weather\":[";

        // Radio answers are encoded as an array of "flag+_label" strings, with 1 at the checked
        // position and 0 elsewhere. For example, the second button (index 1) gives
        // ["0+_晴","1+_陰","0+_雨"], and no selection (index -1) gives all zeros.
        int radioButtonId = Weather.getCheckedRadioButtonId();
        View rb = Weather.findViewById(radioButtonId);
        int idx = Weather.indexOfChild(rb);
        if (idx == 0) {
            result += "\"1+_晴" + "\",\"0+_陰" + "\",\"0+_雨\"]";
        } else if (idx == 1) {
            result += "\"0+_晴" + "\",\"1+_陰" + "\",\"0+_雨\"]";
        } else if (idx == 2) {
            result += "\"0+_晴" + "\",\"0+_陰" + "\",\"1+_雨\"]";
        } else {
            result += "\"0+_晴" + "\",\"0+_陰" + "\",\"0+_雨\"]";
        }


        // JSON keys differ from the view names here: InspectionStation_K is sent as DesignFlood
        // and InspectionStation_M as Area.
        result += ",\"ExportRiver \":\"" + jsonText(ExportDrain.getText()) + "\",\"City\":\"" + jsonText(City.getText())
                + "\",\"Town\":\"" + jsonText(Town.getText()) + "\",\"DesignFlood\":\""
                + jsonText(InspectionStation_K.getText()) + "\",\"Area\":\""
                + jsonText(InspectionStation_M.getText()) + "\"";

        // WaterGateSize_W is sent as PumpSta and editTextCheckRange as CheckRange.
        result += ",\"E\":\"" + jsonText(E.getText()) + "\",\"N\":\""
                + jsonText(N.getText()) + "\",\"PumpSta\":\""
                + jsonText(WaterGateSize_W.getText()) + "\",\"CheckRange\":\""
                + jsonText(editTextCheckRange.getText()) + "\"";

        // Disaster details are added only for irregular inspections, so periodic JSON carries no
        // DisasterType, Earthquake, Typhoon or Appear_Y keys.
        if (isIrregular) {
            int radioButtonId0 = Irregular.getCheckedRadioButtonId();
            View rb0 = Irregular.findViewById(radioButtonId0);
            Irregular.indexOfChild(rb0);
            CheckBox earthquake = (CheckBox) findViewById(R.id.checkBox);
            CheckBox wind = (CheckBox) findViewById(R.id.checkBox2);
            CheckBox rain = (CheckBox) findViewById(R.id.checkBox3);
            CheckBox damage = (CheckBox) findViewById(R.id.checkBox4);

            // The four checkboxes are independent, so any combination of 1 flags can appear. For
            // example, checking the first and third gives ["1+_地震","0+_颱風","1+_豪雨","0+_發現破壞"].
            boolean DisasterEarthquake = earthquake.isChecked();
            boolean DisasterWind = wind.isChecked();
            boolean DisasterRain = rain.isChecked();
            boolean DisasterDamage = damage.isChecked();

            result += ",\"DisasterType\":[\"" + (DisasterEarthquake ? "1" : "0") + "+_地震"
                    + "\",\"" + (DisasterWind ? "1" : "0") + "+_颱風"
                    + "\",\"" + (DisasterRain ? "1" : "0") + "+_豪雨"
                    + "\",\"" + (DisasterDamage ? "1" : "0") + "+_發現破壞\"]";
            result += ",\"Earthquake\":\"" + jsonText(EarthquakeLevel.getText()) + "\"";

            // Typhoon uses the same one-hot encoding over three levels; with nothing selected, all
            // three flags are 0.
            int radioButtonId1 = Typhoon.getCheckedRadioButtonId();
            View rb1 = Typhoon.findViewById(radioButtonId1);
            int idx1 = Typhoon.indexOfChild(rb1);
            if (idx1 == 0) {
                result += ",\"Typhoon\":[\"" + "1+_輕度\",\"0+_中度\",\"0+_強烈以上\"]";
            } else if (idx1 == 1) {
                result += ",\"Typhoon\":[\"" + "0+_輕度\",\"1+_中度\",\"0+_強烈以上\"]";
            } else if (idx1 == 2) {
                result += ",\"Typhoon\":[\"" + "0+_輕度\",\"0+_中度\",\"1+_強烈以上\"]";
            } else {
                result += ",\"Typhoon\":[\"" + "0+_輕度\",\"0+_中度\",\"0+_強烈以上\"]";
            }
            // Appear_Y carries the date text written by the second date picker.
            result += ",\"Appear_Y\":\"" + jsonText(Appear.getText()) + "\"";
        }
        // SituationNow uses a four-way one-hot array; for example, index 2 sets only "1+_農田原野",
        // and the free text for the last option is sent separately as SituationNow_Others.
        result += ",\"SituationNow\":[";
        int radioButtonId2 = SituationNow.getCheckedRadioButtonId();
        View rb2 = SituationNow.findViewById(radioButtonId2);
        int idx2 = SituationNow.indexOfChild(rb2);
        if (idx2 == 0) {
            result += "\"1+_社區部落" + "\",\"0+_工廠學校" + "\",\"0+_農田原野\",\"0+_其他\"]";
        } else if (idx2 == 1) {
            result += "\"0+_社區部落" + "\",\"1+_工廠學校" + "\",\"0+_農田原野\",\"0+_其他\"]";
        } else if (idx2 == 2) {
            result += "\"0+_社區部落" + "\",\"0+_工廠學校" + "\",\"1+_農田原野\",\"0+_其他\"]";
        } else if (idx2 == 3) {
            result += "\"0+_社區部落" + "\",\"0+_工廠學校" + "\",\"0+_農田原野\",\"1+_其他\"]";
        } else {
            result += "\"0+_社區部落" + "\",\"0+_工廠學校" + "\",\"0+_農田原野\",\"0+_其他\"]";
        }
        result += ",\"SituationNow_Others\":\"" + jsonText(SituationNow_Others.getText()) + "\",\"RecentlyRepair\":[";
        int radioButtonId3 = RecentlyRepair.getCheckedRadioButtonId();
        View rb3 = RecentlyRepair.findViewById(radioButtonId3);
        // RecentlyRepair uses two flags: index 0 marks "無", index 1 marks "有", and no selection
        // marks neither.
        int idx3 = RecentlyRepair.indexOfChild(rb3);
        if (idx3 == 0) {
            result += "\"1+_無" + "\",\"0+_有\"]";
        } else if (idx3 == 1) {
            result += "\"0+_無" + "\",\"1+_有\"]";
        } else {
            result += "\"0+_無" + "\",\"0+_有\"]";
        }
        // The repair date from the first picker and the text of editTextR are the last Header
        // fields; the trailing "}" closes Header.
        result += ",\"RecentlyRepairY\":\"" + jsonText(RecentlyRepairDate.getText()) + "\",\"RecentlyRepairR\":\"" + jsonText(editTextR.getText()) + "\"}";
        // Footer content depends on the mode. Irregular sends the two mechanism fields and
        // periodic sends ImportantProblem and ImproveWay; both add CheckMan. The closing "}}" ends
        // Footer and the root, giving {"Header":{...},"Footer":{...}}.
        HeadAndToe = result + (isIrregular
                ? ",\"Footer\":{\"DestructionMechanism\":\"" + jsonText(IrregularDestructionMechanism.getText())
                + "\",\"AvoidSecondMechanism\":\"" + jsonText(IrregularAvoidSecondMechanism.getText())
                + "\",\"CheckMan\":\"" + ivUserName + "\"}}"
                : ",\"Footer\":{\"ImportantProblem\":\"" + jsonText(ImportantProblem.getText())
                + "\",\"ImproveWay\":\"" + jsonText(ImproveWay.getText())
                + "\",\"CheckMan\":\"" + ivUserName + "\"}}");
        // result now holds the complete form JSON, which is saved as a single column; the
        // improvement buckets built below are saved as separate columns.
        result = HeadAndToe;
        // Six answer groups each add one section to the Plan, Notice or Now bucket according to
        // the checked position 0, 1 or 2; an unanswered group adds nothing. The section keys, in
        // order, are Wall, FrontBehindWall, Foot, IOWater, EmergencyAccess and DrainageSystem,
        // each holding a one-element array with a fixed text literal. This branch reads
        // IrregularDoorLook, radioGroup30, radioGroup60, IrregularOperating,
        // IrregularGeneratoState and IrregularFloodChannel.
        if (isIrregular) {
            int radioButtonId4 = IrregularDoorLook.getCheckedRadioButtonId();
            View rb4 = IrregularDoorLook.findViewById(radioButtonId4);
            int idx4 = IrregularDoorLook.indexOfChild(rb4);

            // Wall is the first section written, so it assigns directly without checking for an
            // earlier entry.
            if (idx4 == 0) {
                ImproveInPlan = "\"Wall\":{\"Improve_Plan\":[\"1+_\u5824(\u7246)\u8eab\u6709\uf9a0\u7e2b\u7522\u751f\u6216\u5176\u4ed6\uf962\u5e38\u73fe\u8c61\uff0c\u7d93\u6aa2\u8996\u5c1a\u7121\u5371\u53ca\u9632\u6d2a\u5b89\u5168\u3002\"]}";
            } else if (idx4 == 1) {
                ImproveInNotice = "\"Wall\":{\"Improve_Notice\":[\"1+_\u5824(\u7246)\u8eab\u7522\u751f\uf9a0\u7e2b\uff0c\u7d93\u6aa2\u8996\u8a55\u4f30\u7121\uf9f7\u5373\u5371\u53ca\u9632\u6d2a\u5b89\u5168\uff0c\u60df\u9700\u6301\u7e8c\u6ce8\u610f\u5176\u767c\u5c55\u8da8\u52e2\u3002\"]}";
            } else if (idx4 == 2) {
                ImproveInNow = "\"Wall\":{\"Improve_Now\":[\"1+_\u5824(\u7246)\u8eab\u7522\u751f\u56b4\u91cd\u4e4b\uf967\u5747\u52fb\u6c89\u9677\uff0c\u51fa\u6c34\u9ad8\ufa01\u660e\u986f\uf967\u8db3\uff0c\u5371\u53ca\u5824\u9632\u6216\u8b77\u5cb8\u5b89\u5168\u3002\"]}";
            }

            int radioButtonId5 = radioGroup30.getCheckedRadioButtonId();
            View rb5 = radioGroup30.findViewById(radioButtonId5);
            int idx5 = radioGroup30.indexOfChild(rb5);

            // Later sections add a leading comma only when their bucket already has content. For
            // example, Wall at 0 and FrontBehindWall at 0 give Plan =
            // "Wall":{...},"FrontBehindWall":{...}, while Wall at 0 with FrontBehindWall at 1
            // starts Notice without a comma.
            if (idx5 == 0) {
                if (ImproveInPlan.equals("")) {
                    ImproveInPlan = "\"FrontBehindWall\":{\"Improve_Plan\":[\"1+_\u908a\u5761\u3001\u8b77\u5cb8\u5de5\u6216\u7246\u9ad4\u6709\uf9a0\u7e2b\u7522\u751f\u6216\u5176\u4ed6\uf962\u5e38\u73fe\u8c61\uff0c\u7d93\u6aa2\u8996\u5c1a\u7121\u5371\u53ca\u9632\u6d2a\u5b89\u5168\u8005\u3002\"]}";
                } else {
                    ImproveInPlan += ",\"FrontBehindWall\":{\"Improve_Plan\":[\"1+_\u908a\u5761\u3001\u8b77\u5cb8\u5de5\u6216\u7246\u9ad4\u6709\uf9a0\u7e2b\u7522\u751f\u6216\u5176\u4ed6\uf962\u5e38\u73fe\u8c61\uff0c\u7d93\u6aa2\u8996\u5c1a\u7121\u5371\u53ca\u9632\u6d2a\u5b89\u5168\u8005\u3002\"]}";
                }
            } else if (idx5 == 1) {
                if (ImproveInNotice.equals("")) {
                    ImproveInNotice = "\"FrontBehindWall\":{\"Improve_Notice\":[\"1+_\u571f\u5824\u908a\u5761\u3001\u8b77\u5cb8\u5de5\u6216\u7246\u9ad4\u6709\u5c40\u90e8\uf904\u52d5\u3001\u6dd8\u7a7a\u3001\uf9a0\u7e2b\uff0c\u7d93\u6aa2\u8996\u8a55\u4f30\u7121\uf9f7\u5373\u5371\u53ca\u9632\u6d2a\u5b89\u5168\uff0c\u60df\u9700\u6301\u7e8c\u6ce8\u610f\u5176\u767c\u5c55\u8da8\u52e2\u8005\u3002\"]}";
                } else {
                    ImproveInNotice += ",\"FrontBehindWall\":{\"Improve_Notice\":[\"1+_\u571f\u5824\u908a\u5761\u3001\u8b77\u5cb8\u5de5\u6216\u7246\u9ad4\u6709\u5c40\u90e8\uf904\u52d5\u3001\u6dd8\u7a7a\u3001\uf9a0\u7e2b\uff0c\u7d93\u6aa2\u8996\u8a55\u4f30\u7121\uf9f7\u5373\u5371\u53ca\u9632\u6d2a\u5b89\u5168\uff0c\u60df\u9700\u6301\u7e8c\u6ce8\u610f\u5176\u767c\u5c55\u8da8\u52e2\u8005\u3002\"]}";
                }
            } else if (idx5 == 2) {
                if (ImproveInNow.equals("")) {
                    ImproveInNow = "\"FrontBehindWall\":{\"Improve_Now\":[\"1+_\u908a\u5761\u6216\u8b77\u5cb8\u5de5\uf904\u52d5\u3001\u6216\u571f\u5824\u6709\u6ef2\u6c34\u3001\u6216\u7246\u9ad4\u6c89\u9677\u6216\u65b7\uf9a0\uff0c\u6709\u5f71\u97ff\u9632\u6d2a\u5b89\u5168\u4e4b\u865e\u3002\"]}";
                } else {
                    ImproveInNow += ",\"FrontBehindWall\":{\"Improve_Now\":[\"1+_\u908a\u5761\u6216\u8b77\u5cb8\u5de5\uf904\u52d5\u3001\u6216\u571f\u5824\u6709\u6ef2\u6c34\u3001\u6216\u7246\u9ad4\u6c89\u9677\u6216\u65b7\uf9a0\uff0c\u6709\u5f71\u97ff\u9632\u6d2a\u5b89\u5168\u4e4b\u865e\u3002\"]}";
                }
            }

            // radioGroup60 fills the Foot section by the same empty-or-append rule.
            int radioButtonId6 = radioGroup60.getCheckedRadioButtonId();
            View rb6 = radioGroup60.findViewById(radioButtonId6);
            int idx6 = radioGroup60.indexOfChild(rb6);

            if (idx6 == 0) {
                if (ImproveInPlan.equals("")) {
                    ImproveInPlan = "\"Foot\":{\"Improve_Plan\":[\"1+_\u57fa\u8173\u3001\u6c60\u5e95\u53ca\u8b77\u5766\u5de5\u53d7\u6c34\uf9ca\u6dd8\u5237\uff0c\u81f4\u4f7f\u5c40\u90e8\u4fdd\u8b77\u5de5\uf9ca\u5931\u6216\u57fa\u8173\u6709\u8f15\u5fae\u6c89\u9677\u3001\uf9a0\u7e2b\u7b49\u60c5\u5f62\uff0c\u7d93\u6aa2\u8996\u5c1a\u7121\u5371\u53ca\u9632\u6d2a\u5b89\u5168\u8005\u3002\"]}";
                } else {
                    ImproveInPlan += ",\"Foot\":{\"Improve_Plan\":[\"1+_\u57fa\u8173\u3001\u6c60\u5e95\u53ca\u8b77\u5766\u5de5\u53d7\u6c34\uf9ca\u6dd8\u5237\uff0c\u81f4\u4f7f\u5c40\u90e8\u4fdd\u8b77\u5de5\uf9ca\u5931\u6216\u57fa\u8173\u6709\u8f15\u5fae\u6c89\u9677\u3001\uf9a0\u7e2b\u7b49\u60c5\u5f62\uff0c\u7d93\u6aa2\u8996\u5c1a\u7121\u5371\u53ca\u9632\u6d2a\u5b89\u5168\u8005\u3002\"]}";
                }
            } else if (idx6 == 1) {
                if (ImproveInNotice.equals("")) {
                    ImproveInNotice = "\"Foot\":{\"Improve_Notice\":[\"1+_\u57fa\u8173\u3001\u6c60\u5e95\u53ca\u8b77\u5766\u5de5\u53d7\u6c34\uf9ca\u6dd8\u5237\uff0c\u81f4\u4f7f\u5c40\u90e8\u4fdd\u8b77\u5de5\uf9ca\u5931\u6216\u57fa\u8173\u6709\uf962\u5e38\u6c89\u9677\u3001\uf9a0\u7e2b\u7b49\u60c5\u5f62\uff0c\u4f46\u7121\uf9f7\u5373\u5371\u53ca\u9632\u6d2a\u5b89\u5168\u8005\u3002\"]}";
                } else {
                    ImproveInNotice += ",\"Foot\":{\"Improve_Notice\":[\"1+_\u57fa\u8173\u3001\u6c60\u5e95\u53ca\u8b77\u5766\u5de5\u53d7\u6c34\uf9ca\u6dd8\u5237\uff0c\u81f4\u4f7f\u5c40\u90e8\u4fdd\u8b77\u5de5\uf9ca\u5931\u6216\u57fa\u8173\u6709\uf962\u5e38\u6c89\u9677\u3001\uf9a0\u7e2b\u7b49\u60c5\u5f62\uff0c\u4f46\u7121\uf9f7\u5373\u5371\u53ca\u9632\u6d2a\u5b89\u5168\u8005\u3002\"]}";
                }
            } else if (idx6 == 2) {
                if (ImproveInNow.equals("")) {
                    ImproveInNow = "\"Foot\":{\"Improve_Now\":[\"1+_\u57fa\u8173\u3001\u6c60\u5e95\u53ca\u8b77\u5766\u5de5\u53d7\u6c34\uf9ca\u6dd8\u5237\uff0c\u81f4\u4f7f\u4fdd\u8b77\u5de5\uf9ca\u5931\u6216\u57fa\u8173\u56b4\u91cd\u640d\u58de\uff0c\u6709\u5371\u53ca\u9632\u6d2a\u5b89\u5168\u8005\u3002\"]}";
                } else {
                    ImproveInNow += ",\"Foot\":{\"Improve_Now\":[\"1+_\u57fa\u8173\u3001\u6c60\u5e95\u53ca\u8b77\u5766\u5de5\u53d7\u6c34\uf9ca\u6dd8\u5237\uff0c\u81f4\u4f7f\u4fdd\u8b77\u5de5\uf9ca\u5931\u6216\u57fa\u8173\u56b4\u91cd\u640d\u58de\uff0c\u6709\u5371\u53ca\u9632\u6d2a\u5b89\u5168\u8005\u3002\"]}";
                }
            }
            // IrregularOperating fills the IOWater section.
            int radioButtonId7 = IrregularOperating.getCheckedRadioButtonId();
            View rb7 = IrregularOperating.findViewById(radioButtonId7);
            int idx7 = IrregularOperating.indexOfChild(rb7);

            if (idx7 == 0) {
                if (ImproveInPlan.equals("")) {
                    ImproveInPlan = "\"IOWater\":{\"Improve_Plan\":[\"1+_\u6c34\u9053\u4e2d\u7269\u9ad4\u672a\u660e\u986f\u5f71\u97ff\u6c34\uf9ca\u3002\u6e9d\u8eab\u640d\u58de\uff0c\uf967\u76f4\u63a5\u5f71\u97ff\u7d50\u69cb\u6216\u672a\u9020\u6210\u6c34\uf9ca\u6c96\u64ca\u6392\u6c34\u8a2d\u65bd\u3002\"]}";
                } else {
                    ImproveInPlan += ",\"IOWater\":{\"Improve_Plan\":[\"1+_\u6c34\u9053\u4e2d\u7269\u9ad4\u672a\u660e\u986f\u5f71\u97ff\u6c34\uf9ca\u3002\u6e9d\u8eab\u640d\u58de\uff0c\uf967\u76f4\u63a5\u5f71\u97ff\u7d50\u69cb\u6216\u672a\u9020\u6210\u6c34\uf9ca\u6c96\u64ca\u6392\u6c34\u8a2d\u65bd\u3002\"]}";
                }
            } else if (idx7 == 1) {
                if (ImproveInNotice.equals("")) {
                    ImproveInNotice = "\"IOWater\":{\"Improve_Notice\":[\"1+_\u6c34\u9053\u4e2d\u7269\u9ad4\u6709\u5f71\u97ff\u6c34\uf9ca\u4f46\u5c1a\uf967\u81f3\u65bc\u9020\u6210\u6ea2\u5824\u3002\u6e9d\u8eab\u640d\u58de\uff0c\u76f4\u63a5\u5f71\u97ff\u7d50\u69cb\u6216\u9020\u6210\u6c34\uf9ca\u6c96\u64ca\u6392\u6c34\u8a2d\u65bd\uff0c\u4f46\u5c1a\u672a\u5371\u53ca\u5b89\u5168\u3002\"]}";
                } else {
                    ImproveInNotice += ",\"IOWater\":{\"Improve_Notice\":[\"1+_\u6c34\u9053\u4e2d\u7269\u9ad4\u6709\u5f71\u97ff\u6c34\uf9ca\u4f46\u5c1a\uf967\u81f3\u65bc\u9020\u6210\u6ea2\u5824\u3002\u6e9d\u8eab\u640d\u58de\uff0c\u76f4\u63a5\u5f71\u97ff\u7d50\u69cb\u6216\u9020\u6210\u6c34\uf9ca\u6c96\u64ca\u6392\u6c34\u8a2d\u65bd\uff0c\u4f46\u5c1a\u672a\u5371\u53ca\u5b89\u5168\u3002\"]}";
                }
            } else if (idx7 == 2) {
                if (ImproveInNow.equals("")) {
                    ImproveInNow = "\"IOWater\":{\"Improve_Now\":[\"1+_\u6c34\u9053\u4e2d\u7269\u9ad4\u963b\u7919\u6c34\uf9ca\uff0c\u9020\u6210\u6ea2\u5824\u98a8\u96aa\u3002\u6e9d\u8eab\u640d\u58de\u76f4\u63a5\u5f71\u97ff\u7d50\u69cb\u6216\u9020\u6210\u6c34\uf9ca\u6c96\u64ca\uff0c\u5371\u53ca\u6392\u6c34\u8a2d\u65bd\u5b89\u5168\u3002\"]}";
                } else {
                    ImproveInNow += ",\"IOWater\":{\"Improve_Now\":[\"1+_\u6c34\u9053\u4e2d\u7269\u9ad4\u963b\u7919\u6c34\uf9ca\uff0c\u9020\u6210\u6ea2\u5824\u98a8\u96aa\u3002\u6e9d\u8eab\u640d\u58de\u76f4\u63a5\u5f71\u97ff\u7d50\u69cb\u6216\u9020\u6210\u6c34\uf9ca\u6c96\u64ca\uff0c\u5371\u53ca\u6392\u6c34\u8a2d\u65bd\u5b89\u5168\u3002\"]}";
                }
            }

            // IrregularGeneratoState fills the EmergencyAccess section.
            int radioButtonId8 = IrregularGeneratoState.getCheckedRadioButtonId();
            View rb8 = IrregularGeneratoState.findViewById(radioButtonId8);
            int idx8 = IrregularGeneratoState.indexOfChild(rb8);

            if (idx8 == 0) {
                if (ImproveInPlan.equals("")) {
                    ImproveInPlan = "\"EmergencyAccess\":{\"Improve_Plan\":[\"1+_\u6c34\u9632\u9053\uf937\u906d\u53d7\u963b\u7919\uff0c\uf937\u57fa\u5c40\u90e8\u6c89\u9677\u6dd8\u7a7a\ufe50\u4f46\uf967\u5f71\u97ff\u6551\u707d\uf902\u8f1b\u901a\ufa08\u3002\"]}";
                } else {
                    ImproveInPlan += ",\"EmergencyAccess\":{\"Improve_Plan\":[\"1+_\u6c34\u9632\u9053\uf937\u906d\u53d7\u963b\u7919\uff0c\uf937\u57fa\u5c40\u90e8\u6c89\u9677\u6dd8\u7a7a\ufe50\u4f46\uf967\u5f71\u97ff\u6551\u707d\uf902\u8f1b\u901a\ufa08\u3002\"]}";
                }
            } else if (idx8 == 1) {
                if (ImproveInNotice.equals("")) {
                    ImproveInNotice = "\"EmergencyAccess\":{\"Improve_Notice\":[\"1+_\u6c34\u9632\u9053\uf937\u906d\u53d7\u963b\u7919\uff0c\uf937\u57fa\u5c40\u6c89\u9677\u6dd8\u7a7a\uff0c\u5ef6\u9072\u6551\u707d\uf902\u8f1b\u901a\ufa08\u3002\"]}";
                } else {
                    ImproveInNotice += ",\"EmergencyAccess\":{\"Improve_Notice\":[\"1+_\u6c34\u9632\u9053\uf937\u906d\u53d7\u963b\u7919\uff0c\uf937\u57fa\u5c40\u6c89\u9677\u6dd8\u7a7a\uff0c\u5ef6\u9072\u6551\u707d\uf902\u8f1b\u901a\ufa08\u3002\"]}";
                }
            } else if (idx8 == 2) {
                if (ImproveInNow.equals("")) {
                    ImproveInNow = "\"EmergencyAccess\":{\"Improve_Now\":[\"1+_\u6c34\u9632\u9053\uf937\u53d7\u963b\u6216\uf937\u57fa\u6c89\u9677\u6dd8\u7a7a\uff0c\u7121\u6cd5\u63d0\u4f9b\u6436\u6551\u707d\uf902\u8f1b\u901a\ufa08\uff0c\u5b8c\u6210\u6436\u6551\u707d\u4efb\u52d9\u3002\"]}";
                } else {
                    ImproveInNow += ",\"EmergencyAccess\":{\"Improve_Now\":[\"1+_\u6c34\u9632\u9053\uf937\u53d7\u963b\u6216\uf937\u57fa\u6c89\u9677\u6dd8\u7a7a\uff0c\u7121\u6cd5\u63d0\u4f9b\u6436\u6551\u707d\uf902\u8f1b\u901a\ufa08\uff0c\u5b8c\u6210\u6436\u6551\u707d\u4efb\u52d9\u3002\"]}";
                }
            }
            // IrregularFloodChannel fills the DrainageSystem section, the last one added.
            int radioButtonId9 = IrregularFloodChannel.getCheckedRadioButtonId();
            View rb9 = IrregularFloodChannel.findViewById(radioButtonId9);
            int idx9 = IrregularFloodChannel.indexOfChild(rb9);
            if (idx9 == 0) {
                if (ImproveInPlan.equals("")) {
                    ImproveInPlan = "\"DrainageSystem\":{\"Improve_Plan\":[\"1+_\u6392\u6c34\u7cfb\u7d71\u640d\u58de\uff0c\u5c1a\u7121\u5371\u53ca\u5824\u8eab\u8005\u3002\"]}";
                } else {
                    ImproveInPlan += ",\"DrainageSystem\":{\"Improve_Plan\":[\"1+_\u6392\u6c34\u7cfb\u7d71\u640d\u58de\uff0c\u5c1a\u7121\u5371\u53ca\u5824\u8eab\u8005\u3002\"]}";
                }
            } else if (idx9 == 1) {
                if (ImproveInNotice.equals("")) {
                    ImproveInNotice = "\"DrainageSystem\":{\"Improve_Notice\":[\"1+_\u6392\u6c34\u7cfb\u7d71\u8f15\u5fae\u640d\u58de\uff0c\u5c1a\u7121\u5371\u53ca\u5824\u8eab\u8005\u3002\"]}";
                } else {
                    ImproveInNotice += ",\"DrainageSystem\":{\"Improve_Notice\":[\"1+_\u6392\u6c34\u7cfb\u7d71\u8f15\u5fae\u640d\u58de\uff0c\u5c1a\u7121\u5371\u53ca\u5824\u8eab\u8005\u3002\"]}";
                }
            } else if (idx9 == 2) {
                if (ImproveInNow.equals("")) {
                    ImproveInNow = "\"DrainageSystem\":{\"Improve_Now\":[\"1+_\u6392\u6c34\u7cfb\u7d71\u640d\u58de\u56b4\u91cd\uff0c\u6709\u9020\u6210\u6d2a\u6c34\u7834\u5824\u6216\u6ea2\u5824\u8005\u4e4b\u865e\u3002\"]}";
                } else {
                    ImproveInNow += ",\"DrainageSystem\":{\"Improve_Now\":[\"1+_\u6392\u6c34\u7cfb\u7d71\u640d\u58de\u56b4\u91cd\uff0c\u6709\u9020\u6210\u6d2a\u6c34\u7834\u5824\u6216\u6ea2\u5824\u8005\u4e4b\u865e\u3002\"]}";
                }
            }
            // Wrapping turns each bucket into a JSON object, and an empty bucket becomes "{}". For
            // example, Wall at 0, Foot at 2 and the rest unanswered give Plan {"Wall":{...}},
            // Notice {} and Now {"Foot":{...}}.
            ImproveInPlan = "{" + ImproveInPlan + "}";
            ImproveInNotice = "{" + ImproveInNotice + "}";
            ImproveInNow = "{" + ImproveInNow + "}";
        } else {
            // Periodic mode writes the same section keys and text literals, read from DoorLook,
            // Operating, Electronic, radioGroup22, radioGroup23 and WaterChannel, in that order.
            int radioButtonId4 = DoorLook.getCheckedRadioButtonId();
            View rb4 = DoorLook.findViewById(radioButtonId4);
            int idx4 = DoorLook.indexOfChild(rb4);

            // As in the irregular branch, Wall assigns without a comma check because it always
            // comes first.
            if (idx4 == 0) {
                ImproveInPlan = "\"Wall\":{\"Improve_Plan\":[\"1+_\u5824(\u7246)\u8eab\u6709\uf9a0\u7e2b\u7522\u751f\u6216\u5176\u4ed6\uf962\u5e38\u73fe\u8c61\uff0c\u7d93\u6aa2\u8996\u5c1a\u7121\u5371\u53ca\u9632\u6d2a\u5b89\u5168\u3002\"]}";
            } else if (idx4 == 1) {
                ImproveInNotice = "\"Wall\":{\"Improve_Notice\":[\"1+_\u5824(\u7246)\u8eab\u7522\u751f\uf9a0\u7e2b\uff0c\u7d93\u6aa2\u8996\u8a55\u4f30\u7121\uf9f7\u5373\u5371\u53ca\u9632\u6d2a\u5b89\u5168\uff0c\u60df\u9700\u6301\u7e8c\u6ce8\u610f\u5176\u767c\u5c55\u8da8\u52e2\u3002\"]}";
            } else if (idx4 == 2) {
                ImproveInNow = "\"Wall\":{\"Improve_Now\":[\"1+_\u5824(\u7246)\u8eab\u7522\u751f\u56b4\u91cd\u4e4b\uf967\u5747\u52fb\u6c89\u9677\uff0c\u51fa\u6c34\u9ad8\ufa01\u660e\u986f\uf967\u8db3\uff0c\u5371\u53ca\u5824\u9632\u6216\u8b77\u5cb8\u5b89\u5168\u3002\"]}";
            }

            // Operating fills FrontBehindWall, appending with a comma only after existing content.
            int radioButtonId5 = Operating.getCheckedRadioButtonId();
            View rb5 = Operating.findViewById(radioButtonId5);
            int idx5 = Operating.indexOfChild(rb5);

            if (idx5 == 0) {
                if (ImproveInPlan.equals("")) {
                    ImproveInPlan = "\"FrontBehindWall\":{\"Improve_Plan\":[\"1+_\u908a\u5761\u3001\u8b77\u5cb8\u5de5\u6216\u7246\u9ad4\u6709\uf9a0\u7e2b\u7522\u751f\u6216\u5176\u4ed6\uf962\u5e38\u73fe\u8c61\uff0c\u7d93\u6aa2\u8996\u5c1a\u7121\u5371\u53ca\u9632\u6d2a\u5b89\u5168\u8005\u3002\"]}";
                } else {
                    ImproveInPlan += ",\"FrontBehindWall\":{\"Improve_Plan\":[\"1+_\u908a\u5761\u3001\u8b77\u5cb8\u5de5\u6216\u7246\u9ad4\u6709\uf9a0\u7e2b\u7522\u751f\u6216\u5176\u4ed6\uf962\u5e38\u73fe\u8c61\uff0c\u7d93\u6aa2\u8996\u5c1a\u7121\u5371\u53ca\u9632\u6d2a\u5b89\u5168\u8005\u3002\"]}";
                }
            } else if (idx5 == 1) {
                if (ImproveInNotice.equals("")) {
                    ImproveInNotice = "\"FrontBehindWall\":{\"Improve_Notice\":[\"1+_\u571f\u5824\u908a\u5761\u3001\u8b77\u5cb8\u5de5\u6216\u7246\u9ad4\u6709\u5c40\u90e8\uf904\u52d5\u3001\u6dd8\u7a7a\u3001\uf9a0\u7e2b\uff0c\u7d93\u6aa2\u8996\u8a55\u4f30\u7121\uf9f7\u5373\u5371\u53ca\u9632\u6d2a\u5b89\u5168\uff0c\u60df\u9700\u6301\u7e8c\u6ce8\u610f\u5176\u767c\u5c55\u8da8\u52e2\u8005\u3002\"]}";
                } else {
                    ImproveInNotice += ",\"FrontBehindWall\":{\"Improve_Notice\":[\"1+_\u571f\u5824\u908a\u5761\u3001\u8b77\u5cb8\u5de5\u6216\u7246\u9ad4\u6709\u5c40\u90e8\uf904\u52d5\u3001\u6dd8\u7a7a\u3001\uf9a0\u7e2b\uff0c\u7d93\u6aa2\u8996\u8a55\u4f30\u7121\uf9f7\u5373\u5371\u53ca\u9632\u6d2a\u5b89\u5168\uff0c\u60df\u9700\u6301\u7e8c\u6ce8\u610f\u5176\u767c\u5c55\u8da8\u52e2\u8005\u3002\"]}";
                }
            } else if (idx5 == 2) {
                if (ImproveInNow.equals("")) {
                    ImproveInNow = "\"FrontBehindWall\":{\"Improve_Now\":[\"1+_\u908a\u5761\u6216\u8b77\u5cb8\u5de5\uf904\u52d5\u3001\u6216\u571f\u5824\u6709\u6ef2\u6c34\u3001\u6216\u7246\u9ad4\u6c89\u9677\u6216\u65b7\uf9a0\uff0c\u6709\u5f71\u97ff\u9632\u6d2a\u5b89\u5168\u4e4b\u865e\u3002\"]}";
                } else {
                    ImproveInNow += ",\"FrontBehindWall\":{\"Improve_Now\":[\"1+_\u908a\u5761\u6216\u8b77\u5cb8\u5de5\uf904\u52d5\u3001\u6216\u571f\u5824\u6709\u6ef2\u6c34\u3001\u6216\u7246\u9ad4\u6c89\u9677\u6216\u65b7\uf9a0\uff0c\u6709\u5f71\u97ff\u9632\u6d2a\u5b89\u5168\u4e4b\u865e\u3002\"]}";
                }
            }

            // Electronic fills the Foot section.
            int radioButtonId6 = Electronic.getCheckedRadioButtonId();
            View rb6 = Electronic.findViewById(radioButtonId6);
            int idx6 = Electronic.indexOfChild(rb6);

            if (idx6 == 0) {
                if (ImproveInPlan.equals("")) {
                    ImproveInPlan = "\"Foot\":{\"Improve_Plan\":[\"1+_\u57fa\u8173\u3001\u6c60\u5e95\u53ca\u8b77\u5766\u5de5\u53d7\u6c34\uf9ca\u6dd8\u5237\uff0c\u81f4\u4f7f\u5c40\u90e8\u4fdd\u8b77\u5de5\uf9ca\u5931\u6216\u57fa\u8173\u6709\u8f15\u5fae\u6c89\u9677\u3001\uf9a0\u7e2b\u7b49\u60c5\u5f62\uff0c\u7d93\u6aa2\u8996\u5c1a\u7121\u5371\u53ca\u9632\u6d2a\u5b89\u5168\u8005\u3002\"]}";
                } else {
                    ImproveInPlan += ",\"Foot\":{\"Improve_Plan\":[\"1+_\u57fa\u8173\u3001\u6c60\u5e95\u53ca\u8b77\u5766\u5de5\u53d7\u6c34\uf9ca\u6dd8\u5237\uff0c\u81f4\u4f7f\u5c40\u90e8\u4fdd\u8b77\u5de5\uf9ca\u5931\u6216\u57fa\u8173\u6709\u8f15\u5fae\u6c89\u9677\u3001\uf9a0\u7e2b\u7b49\u60c5\u5f62\uff0c\u7d93\u6aa2\u8996\u5c1a\u7121\u5371\u53ca\u9632\u6d2a\u5b89\u5168\u8005\u3002\"]}";
                }
            } else if (idx6 == 1) {
                if (ImproveInNotice.equals("")) {
                    ImproveInNotice = "\"Foot\":{\"Improve_Notice\":[\"1+_\u57fa\u8173\u3001\u6c60\u5e95\u53ca\u8b77\u5766\u5de5\u53d7\u6c34\uf9ca\u6dd8\u5237\uff0c\u81f4\u4f7f\u5c40\u90e8\u4fdd\u8b77\u5de5\uf9ca\u5931\u6216\u57fa\u8173\u6709\uf962\u5e38\u6c89\u9677\u3001\uf9a0\u7e2b\u7b49\u60c5\u5f62\uff0c\u4f46\u7121\uf9f7\u5373\u5371\u53ca\u9632\u6d2a\u5b89\u5168\u8005\u3002\"]}";
                } else {
                    ImproveInNotice += ",\"Foot\":{\"Improve_Notice\":[\"1+_\u57fa\u8173\u3001\u6c60\u5e95\u53ca\u8b77\u5766\u5de5\u53d7\u6c34\uf9ca\u6dd8\u5237\uff0c\u81f4\u4f7f\u5c40\u90e8\u4fdd\u8b77\u5de5\uf9ca\u5931\u6216\u57fa\u8173\u6709\uf962\u5e38\u6c89\u9677\u3001\uf9a0\u7e2b\u7b49\u60c5\u5f62\uff0c\u4f46\u7121\uf9f7\u5373\u5371\u53ca\u9632\u6d2a\u5b89\u5168\u8005\u3002\"]}";
                }
            } else if (idx6 == 2) {
                if (ImproveInNow.equals("")) {
                    ImproveInNow = "\"Foot\":{\"Improve_Now\":[\"1+_\u57fa\u8173\u3001\u6c60\u5e95\u53ca\u8b77\u5766\u5de5\u53d7\u6c34\uf9ca\u6dd8\u5237\uff0c\u81f4\u4f7f\u4fdd\u8b77\u5de5\uf9ca\u5931\u6216\u57fa\u8173\u56b4\u91cd\u640d\u58de\uff0c\u6709\u5371\u53ca\u9632\u6d2a\u5b89\u5168\u8005\u3002\"]}";
                } else {
                    ImproveInNow += ",\"Foot\":{\"Improve_Now\":[\"1+_\u57fa\u8173\u3001\u6c60\u5e95\u53ca\u8b77\u5766\u5de5\u53d7\u6c34\uf9ca\u6dd8\u5237\uff0c\u81f4\u4f7f\u4fdd\u8b77\u5de5\uf9ca\u5931\u6216\u57fa\u8173\u56b4\u91cd\u640d\u58de\uff0c\u6709\u5371\u53ca\u9632\u6d2a\u5b89\u5168\u8005\u3002\"]}";
                }
            }
            // radioGroup22 fills the IOWater section.
            int radioButtonId7 = radioGroup22.getCheckedRadioButtonId();
            View rb7 = radioGroup22.findViewById(radioButtonId7);
            int idx7 = radioGroup22.indexOfChild(rb7);

            if (idx7 == 0) {
                if (ImproveInPlan.equals("")) {
                    ImproveInPlan = "\"IOWater\":{\"Improve_Plan\":[\"1+_\u6c34\u9053\u4e2d\u7269\u9ad4\u672a\u660e\u986f\u5f71\u97ff\u6c34\uf9ca\u3002\u6e9d\u8eab\u640d\u58de\uff0c\uf967\u76f4\u63a5\u5f71\u97ff\u7d50\u69cb\u6216\u672a\u9020\u6210\u6c34\uf9ca\u6c96\u64ca\u6392\u6c34\u8a2d\u65bd\u3002\"]}";
                } else {
                    ImproveInPlan += ",\"IOWater\":{\"Improve_Plan\":[\"1+_\u6c34\u9053\u4e2d\u7269\u9ad4\u672a\u660e\u986f\u5f71\u97ff\u6c34\uf9ca\u3002\u6e9d\u8eab\u640d\u58de\uff0c\uf967\u76f4\u63a5\u5f71\u97ff\u7d50\u69cb\u6216\u672a\u9020\u6210\u6c34\uf9ca\u6c96\u64ca\u6392\u6c34\u8a2d\u65bd\u3002\"]}";
                }
            } else if (idx7 == 1) {
                if (ImproveInNotice.equals("")) {
                    ImproveInNotice = "\"IOWater\":{\"Improve_Notice\":[\"1+_\u6c34\u9053\u4e2d\u7269\u9ad4\u6709\u5f71\u97ff\u6c34\uf9ca\u4f46\u5c1a\uf967\u81f3\u65bc\u9020\u6210\u6ea2\u5824\u3002\u6e9d\u8eab\u640d\u58de\uff0c\u76f4\u63a5\u5f71\u97ff\u7d50\u69cb\u6216\u9020\u6210\u6c34\uf9ca\u6c96\u64ca\u6392\u6c34\u8a2d\u65bd\uff0c\u4f46\u5c1a\u672a\u5371\u53ca\u5b89\u5168\u3002\"]}";
                } else {
                    ImproveInNotice += ",\"IOWater\":{\"Improve_Notice\":[\"1+_\u6c34\u9053\u4e2d\u7269\u9ad4\u6709\u5f71\u97ff\u6c34\uf9ca\u4f46\u5c1a\uf967\u81f3\u65bc\u9020\u6210\u6ea2\u5824\u3002\u6e9d\u8eab\u640d\u58de\uff0c\u76f4\u63a5\u5f71\u97ff\u7d50\u69cb\u6216\u9020\u6210\u6c34\uf9ca\u6c96\u64ca\u6392\u6c34\u8a2d\u65bd\uff0c\u4f46\u5c1a\u672a\u5371\u53ca\u5b89\u5168\u3002\"]}";
                }
            } else if (idx7 == 2) {
                if (ImproveInNow.equals("")) {
                    ImproveInNow = "\"IOWater\":{\"Improve_Now\":[\"1+_\u6c34\u9053\u4e2d\u7269\u9ad4\u963b\u7919\u6c34\uf9ca\uff0c\u9020\u6210\u6ea2\u5824\u98a8\u96aa\u3002\u6e9d\u8eab\u640d\u58de\u76f4\u63a5\u5f71\u97ff\u7d50\u69cb\u6216\u9020\u6210\u6c34\uf9ca\u6c96\u64ca\uff0c\u5371\u53ca\u6392\u6c34\u8a2d\u65bd\u5b89\u5168\u3002\"]}";
                } else {
                    ImproveInNow += ",\"IOWater\":{\"Improve_Now\":[\"1+_\u6c34\u9053\u4e2d\u7269\u9ad4\u963b\u7919\u6c34\uf9ca\uff0c\u9020\u6210\u6ea2\u5824\u98a8\u96aa\u3002\u6e9d\u8eab\u640d\u58de\u76f4\u63a5\u5f71\u97ff\u7d50\u69cb\u6216\u9020\u6210\u6c34\uf9ca\u6c96\u64ca\uff0c\u5371\u53ca\u6392\u6c34\u8a2d\u65bd\u5b89\u5168\u3002\"]}";
                }
            }

            // radioGroup23 fills the EmergencyAccess section.
            int radioButtonId8 = radioGroup23.getCheckedRadioButtonId();
            View rb8 = radioGroup23.findViewById(radioButtonId8);
            int idx8 = radioGroup23.indexOfChild(rb8);

            if (idx8 == 0) {
                if (ImproveInPlan.equals("")) {
                    ImproveInPlan = "\"EmergencyAccess\":{\"Improve_Plan\":[\"1+_\u6c34\u9632\u9053\uf937\u906d\u53d7\u963b\u7919\uff0c\uf937\u57fa\u5c40\u90e8\u6c89\u9677\u6dd8\u7a7a\ufe50\u4f46\uf967\u5f71\u97ff\u6551\u707d\uf902\u8f1b\u901a\ufa08\u3002\"]}";
                } else {
                    ImproveInPlan += ",\"EmergencyAccess\":{\"Improve_Plan\":[\"1+_\u6c34\u9632\u9053\uf937\u906d\u53d7\u963b\u7919\uff0c\uf937\u57fa\u5c40\u90e8\u6c89\u9677\u6dd8\u7a7a\ufe50\u4f46\uf967\u5f71\u97ff\u6551\u707d\uf902\u8f1b\u901a\ufa08\u3002\"]}";
                }
            } else if (idx8 == 1) {
                if (ImproveInNotice.equals("")) {
                    ImproveInNotice = "\"EmergencyAccess\":{\"Improve_Notice\":[\"1+_\u6c34\u9632\u9053\uf937\u906d\u53d7\u963b\u7919\uff0c\uf937\u57fa\u5c40\u6c89\u9677\u6dd8\u7a7a\uff0c\u5ef6\u9072\u6551\u707d\uf902\u8f1b\u901a\ufa08\u3002\"]}";
                } else {
                    ImproveInNotice += ",\"EmergencyAccess\":{\"Improve_Notice\":[\"1+_\u6c34\u9632\u9053\uf937\u906d\u53d7\u963b\u7919\uff0c\uf937\u57fa\u5c40\u6c89\u9677\u6dd8\u7a7a\uff0c\u5ef6\u9072\u6551\u707d\uf902\u8f1b\u901a\ufa08\u3002\"]}";
                }
            } else if (idx8 == 2) {
                if (ImproveInNow.equals("")) {
                    ImproveInNow = "\"EmergencyAccess\":{\"Improve_Now\":[\"1+_\u6c34\u9632\u9053\uf937\u53d7\u963b\u6216\uf937\u57fa\u6c89\u9677\u6dd8\u7a7a\uff0c\u7121\u6cd5\u63d0\u4f9b\u6436\u6551\u707d\uf902\u8f1b\u901a\ufa08\uff0c\u5b8c\u6210\u6436\u6551\u707d\u4efb\u52d9\u3002\"]}";
                } else {
                    ImproveInNow += ",\"EmergencyAccess\":{\"Improve_Now\":[\"1+_\u6c34\u9632\u9053\uf937\u53d7\u963b\u6216\uf937\u57fa\u6c89\u9677\u6dd8\u7a7a\uff0c\u7121\u6cd5\u63d0\u4f9b\u6436\u6551\u707d\uf902\u8f1b\u901a\ufa08\uff0c\u5b8c\u6210\u6436\u6551\u707d\u4efb\u52d9\u3002\"]}";
                }
            }
            // WaterChannel fills DrainageSystem, the last section before wrapping.
            int radioButtonId9 = WaterChannel.getCheckedRadioButtonId();
            View rb9 = WaterChannel.findViewById(radioButtonId9);
            int idx9 = WaterChannel.indexOfChild(rb9);
            if (idx9 == 0) {
                if (ImproveInPlan.equals("")) {
                    ImproveInPlan = "\"DrainageSystem\":{\"Improve_Plan\":[\"1+_\u6392\u6c34\u7cfb\u7d71\u640d\u58de\uff0c\u5c1a\u7121\u5371\u53ca\u5824\u8eab\u8005\u3002\"]}";
                } else {
                    ImproveInPlan += ",\"DrainageSystem\":{\"Improve_Plan\":[\"1+_\u6392\u6c34\u7cfb\u7d71\u640d\u58de\uff0c\u5c1a\u7121\u5371\u53ca\u5824\u8eab\u8005\u3002\"]}";
                }
            } else if (idx9 == 1) {
                if (ImproveInNotice.equals("")) {
                    ImproveInNotice = "\"DrainageSystem\":{\"Improve_Notice\":[\"1+_\u6392\u6c34\u7cfb\u7d71\u8f15\u5fae\u640d\u58de\uff0c\u5c1a\u7121\u5371\u53ca\u5824\u8eab\u8005\u3002\"]}";
                } else {
                    ImproveInNotice += ",\"DrainageSystem\":{\"Improve_Notice\":[\"1+_\u6392\u6c34\u7cfb\u7d71\u8f15\u5fae\u640d\u58de\uff0c\u5c1a\u7121\u5371\u53ca\u5824\u8eab\u8005\u3002\"]}";
                }
            } else if (idx9 == 2) {
                if (ImproveInNow.equals("")) {
                    ImproveInNow = "\"DrainageSystem\":{\"Improve_Now\":[\"1+_\u6392\u6c34\u7cfb\u7d71\u640d\u58de\u56b4\u91cd\uff0c\u6709\u9020\u6210\u6d2a\u6c34\u7834\u5824\u6216\u6ea2\u5824\u8005\u4e4b\u865e\u3002\"]}";
                } else {
                    ImproveInNow += ",\"DrainageSystem\":{\"Improve_Now\":[\"1+_\u6392\u6c34\u7cfb\u7d71\u640d\u58de\u56b4\u91cd\uff0c\u6709\u9020\u6210\u6d2a\u6c34\u7834\u5824\u6216\u6ea2\u5824\u8005\u4e4b\u865e\u3002\"]}";
                }
            }
            // Same brace wrapping as in the irregular branch, so an unused bucket is stored as
            // "{}".
            ImproveInPlan = "{" + ImproveInPlan + "}";
            ImproveInNotice = "{" + ImproveInNotice + "}";
            ImproveInNow = "{" + ImproveInNow + "}";
        }


        // Project name and opType come from the static current project, like the prefilled fields.
        String prjName = HSInspectProject.CURRENT_PP_PRJOECT.projName;
        String opType = HSInspectProject.CURRENT_PP_PRJOECT.opType;
        String ivOther = ivOtherET.getText().toString();
        String ivPhotoMsg1 = ivPhotoMsg1ET.getText().toString();
        String ivPhotoMsg2 = ivPhotoMsg2ET.getText().toString();
        String ivPhotoMsg3 = ivPhotoMsg3ET.getText().toString();
        String ivPhotoMsg4 = ivPhotoMsg4ET.getText().toString();
        String ivPhotoMsg5 = ivPhotoMsg5ET.getText().toString();
        String ivPhotoMsg6 = ivPhotoMsg6ET.getText().toString();


        // HSLib turns the photo path list into one JSON string before it is stored.
        String ivPhotoPaths = HSLib.getJsonPhotoUrls(photoPathAL);

        // Opened once per save with false as its second argument, the same as in uploadResult.
        HSDetentionpondInspectRecord pondRecord = new HSDetentionpondInspectRecord(this, false);
        try {
            // Reset to -1 before the call, so if insertData throws, the field still holds the
            // failure value and the method returns false instead of a row ID from an earlier save.
            ivRecordID = -1;
            // All arguments are positional strings, so their order must match insertData's
            // parameters exactly; a shifted argument still compiles but stores values in the wrong
            // columns. The form JSON and the three improvement objects follow the block of empty
            // strings, and the record type is HSInspectProject.TYPE_DP.
            ivRecordID = pondRecord.insertData(Account, ivUserName, latitude, longitude, projectID,
                    Facilities, HSInspectProject.TYPE_DP, "",
                    irregularText, Period, datetime, ivPhotoPaths, ivPhotoMsg1, ivPhotoMsg2, ivPhotoMsg3, ivPhotoMsg4, ivPhotoMsg5, ivPhotoMsg6, "false",
                    "", "", "", "", "", "", "", "",
                    result, ImproveInPlan, ImproveInNotice, ImproveInNow,
                    Facilities, Period, opType, "", prjName, "1", "", "",
                    "", "", "", "", "1", "正常", "正常", "正常", "正常", "正常", ivOther,
                    "", "", "", "", "", "", "", "", "", "", "", "", "", "");
        } catch (Exception e) {
            // Failure is only logged; the caller learns of it through the -1 ID.
            Log.e(TAG, "插入失敗" + e.toString());
        } finally {
            pondRecord.close();
        }
        // Any ID of 0 or above counts as a successful insert.
        if (ivRecordID > -1)
            return true;
        else
            return false;

    }

    private static String jsonText(CharSequence s) {
        return s.toString().replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
    }

    /**
     * Reads the just-inserted row back by ivRecordID and copies every column into a map keyed by
     * column name, so the upload task receives exactly what was stored; each column is also
     * logged.
     */
    private void uploadResult() {
        HSDetentionpondInspectRecord pondRecord = new HSDetentionpondInspectRecord(this, false);
        // The ID is converted to a string for the lookup; isSaveResultOK returned true only after
        // producing it.
        Cursor cc = pondRecord.getDataByID(ivRecordID + "");
        cc.moveToFirst();
        HashMap<String, String> data = new HashMap<String, String>();
        String[] Names = cc.getColumnNames();
        // Values are read by column index in the same order as getColumnNames, so each name is
        // paired with its own value.
        for (int i = 0; i < Names.length; i++) {
            Log.e(TAG, "columnName=" + Names[i] + " : " + cc.getString(i));
            data.put(Names[i], cc.getString(i));
        }
        // Cursor and database helper are closed before the task starts; the map already holds its
        // own string values.
        cc.close();
        pondRecord.close();

        // The task runs asynchronously with true and TYPE_DP. Because the map holds its own
        // strings, clearing photoPathAL right afterwards does not change what is uploaded.
        new HSInspectRecordUploadTask(this, true, HSInspectProject.TYPE_DP).execute(data);
        photoPathAL.clear();
    }

    /**
     * Shows a reminder with a single confirm button; the button does nothing beyond the dialog's
     * own dismissal.
     */
    private void showRemindAlertDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提醒")
                .setIcon(R.drawable.attention_icon)
                .setMessage(message)
                .setPositiveButton("確定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
    }

    /**
     * Leaves without saving. The static photo list is not cleared here, but the next onCreate
     * clears it.
     */
    private void cancel() {
        this.finish();
    }


    /**
     * Handles only results for PhotoPickMoreRequestCode. OK loads the returned list in an
     * AsyncTask behind a progress dialog, CANCELED restarts the controller on the existing list,
     * and other result codes are only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult");
        Log.i(TAG, "RESULT_OK=-1 , RESULT_CANCELED=0");
        Log.i(TAG, "requestCode=" + requestCode);
        Log.i(TAG, "resultCode=" + resultCode);
        switch (requestCode) {
            case PhotoPickMoreRequestCode:
                switch (resultCode) {
                    case RESULT_OK:
                        Log.i(TAG, "得到PhotoPickMoreRequestCode RESULT_OK");
                        // Extras are read once here and captured as a final local, so the
                        // background task can use them.
                        final Bundle resultD = data.getExtras();
                        ((new AsyncTask<Void, Void, Void>() {
                            ProgressDialog sd = null;

                            @Override
                            protected void onPreExecute() {

                                // Indeterminate, cancelable progress dialog, shown on the UI
                                // thread before the background step.
                                sd = ProgressDialog.show(
                                        HSDetentionPondActivity.this,
                                        "",
                                        getResources()
                                                .getString(
                                                        R.string.dialog_loading),
                                        true, true);
                            }

                            @Override
                            protected Void doInBackground(Void... arg) {
                                try {
                                    // A missing or empty "paths" list keeps the previous
                                    // photoPathAL and only shows "無選取照片". The toast goes through
                                    // the handler because this code runs off the UI thread.
                                    if (resultD.getStringArrayList("paths") != null
                                            && resultD.getStringArrayList("paths").size() > 0) {
                                        // Replaces the static list with the returned one, then
                                        // hands the new reference to the controller, which still
                                        // held the old list.
                                        photoPathAL = resultD.getStringArrayList("paths");
                                        ivPhotoController.setPhotoArrayList(photoPathAL);

                                    } else {
                                        myMessageHandler.obtainMessage(
                                                MAKE_TOAST_TEXT,
                                                "無選取照片").sendToTarget();
                                    }
                                } catch (Exception e) {
                                    // Any exception is printed and swallowed; onPostExecute still
                                    // runs.
                                    e.printStackTrace();

                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aV) {
                                // Runs on the UI thread after the background step, so the dialog
                                // is dismissed and the controller restarted there.
                                sd.dismiss();
                                Runtime rt1 = Runtime.getRuntime();
                                Log.i(TAG, "memory gotoPhotoGallary 之後: " + (rt1.totalMemory() - rt1.freeMemory()) / 1000 + " KB.");

                                ivPhotoController.startPhotoController();
                            }
                        })).execute();

                        break;
                    case RESULT_CANCELED:
                        Log.i(TAG, "得到PhotoPickMoreRequestCode RESULT_CANCEL");
                        // With no new selection, the controller restarts on the current list.
                        ivPhotoController.startPhotoController();
                        break;
                    // Any other result code leaves the photo list and controller untouched.
                    default:
                        Log.i(TAG, "得到PhotoPickMoreRequestCode default");
                        break;
                }
                break;
        }
    }

    /**
     * Shows a long or short toast depending on isLong; handleMessage always asks for short.
     */
    public void mMakeTextToast(String str, boolean isLong) {
        if (isLong == true) {
            Toast.makeText(this, str, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the newer of the last known GPS and network fixes, or null when neither provider has
     * one. Registering MyLocationListener with a 10000 ms interval and 0 m distance asks each
     * enabled provider for updates, but the result comes only from getLastKnownLocation, read
     * right after. The lint permission check is suppressed; no permission is checked here.
     */
    @SuppressLint("MissingPermission")
    private Location getLocation() {
        // 取得系統定位服務
        if (locMan == null)
            locMan = ((LocationManager) getApplicationContext()
                    .getSystemService(Context.LOCATION_SERVICE));

        // location holds the GPS fix and locationNW the network fix; both start null, so a skipped
        // provider leaves null.
        Location location = null;
        Location locationNW = null;
        try {

            // One listener object serves both providers, and its callbacks do nothing.
            mll = new MyLocationListener();
            // A disabled provider contributes null instead of being queried.
            if (locMan.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locMan.requestLocationUpdates(LocationManager.GPS_PROVIDER /* provider */,
                        10000 /* minTime */,
                        0 /* minDistance */, mll /* listener */);
                location = locMan.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            } else
                location = null;
            if (locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locMan.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000,
                        0, mll);
                // The network fix is read independently of the GPS result, so both can be present
                // at once.
                locationNW = locMan.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            } else
                locationNW = null;

        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException from either provider call is logged and the network fix
            // discarded; a GPS fix already read is kept.
            Log.i("error", e.toString());// 印出錯誤訊息
            locationNW = null;
        }
        if ((location == null) && (locationNW == null)) {
            return null;
        } else {
            // The newer fix wins by getTime(). For example, a GPS time of 1000 and a network time
            // of 2000 return the network fix, and equal times return the GPS fix.
            if ((location != null) && (locationNW != null)) {
                // 取較新的定位結果
                if (location.getTime() < locationNW.getTime())
                    return locationNW;
                else
                    return location;
            } else {
                // With only one fix present, that one is returned.
                if (locationNW != null)
                    return locationNW;
                else
                    return location;
            }
        }
    }

    /**
     * Listener required by requestLocationUpdates. Every callback is empty, so updates are
     * received but ignored.
     */
    class MyLocationListener implements LocationListener {


        @Override
        public void onLocationChanged(Location arg0) {

        }

        @Override
        public void onProviderDisabled(String arg0) {

        }

        @Override
        public void onProviderEnabled(String arg0) {

        }

        @Override
        public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

        }

    }

}
