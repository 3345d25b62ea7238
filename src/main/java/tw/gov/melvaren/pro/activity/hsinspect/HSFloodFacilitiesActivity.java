/*
 * Runs a flood-facility inspection checklist: it prefills project and location fields, collects
 * radio answers and exactly six photos, and turns the answers into JSON text. It inserts one row
 * through HSFloodfacilitiesInspectRecord, then reads that row back as a column-to-string map for
 * HSInspectRecordUploadTask. The isIrregular extra chooses which of two sets of checklist groups
 * is shown and saved. onCreate calls setUI before setInteractiveEvents and setKnownAttributes,
 * since both use the views it binds. onCheckedChanged only toggles visibility, and isSaveResultOK
 * rereads the groups at upload. Shared state sits in statics: photoPathAL,
 * HSLocation.CURRENT_LOCATION and HSInspectProject.CURRENT_PP_PRJOECT.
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
import tw.gov.melvaren.pro.data.sqldata.HSFloodfacilitiesInspectRecord;
import tw.gov.melvaren.pro.datatype.HSInspectProject;
import tw.gov.melvaren.pro.datatype.HSLocation;
import tw.gov.melvaren.pro.datatype.HydraulicStructure;

/**
 * Acts as its own click and radio-change listener, so every button, date field and parent radio
 * group reports back here, and the handlers tell the sources apart by comparing view references
 * rather than ids.
 */
public class HSFloodFacilitiesActivity extends Activity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {
    /**
     * Log tag shared by every Log call in this activity.
     */
    public static String TAG = "HSFloodFacilitiesActivity";
    /**
     * Message code that asks myMessageHandler to show a short toast, so a background thread can
     * request one without touching views itself.
     */
    private static final int MAKE_TOAST_TEXT = 1;
    /**
     * Request code for the photo picker launched by gotoPhotoGallary; onActivityResult ignores
     * results that carry any other code.
     */
    private static final int PhotoPickMoreRequestCode = 9999;
    /**
     * Facilities and Period are joined into the screen title and also stored in the record;
     * onCreate replaces Period when the irregular flag is set.
     */
    private String Facilities = "分洪設施", Period = "定期";
    /**
     * Static, so every instance of this activity and the photo controller see the same list until
     * onActivityResult swaps in a new one. It is cleared in onCreate and after an upload starts,
     * and isReadyToSave demands exactly six entries.
     */
    public static ArrayList<String> photoPathAL = new ArrayList<String>();

    /**
     * Fallback coordinates kept when getLocation returns nothing or returns a fix whose latitude
     * or longitude is not positive.
     */
    private double lat = PlaceLatLng.Kaohsiung.latitude, lng = PlaceLatLng.Kaohsiung.longitude;

    private TextView ivAttributeTV;
    private RelativeLayout ivTR5Layout,IrregularWLayout,IrregularLayout;
    /**
     * Appear and RecentlyRepairDate are date fields that are filled through the two date pickers;
     * the rest are typed by hand or prefilled by setKnownAttributes, and all are copied verbatim
     * into the header JSON.
     */
    private EditText ivOtherET,ivPhotoMsg1ET,ivPhotoMsg2ET,ivPhotoMsg3ET,ivPhotoMsg4ET,ivPhotoMsg5ET,ivPhotoMsg6ET,
    Management,CheckDate, WaterGateNameAndID, Drain,City, Town,InspectionStation_K,InspectionStation_M,E,N,WaterGateSize_W
            ,EarthquakeLevel,Appear,SituationNow_Others,SituationNow2_Others,RecentlyRepairDate,editTextR
    	,IrregularDestructionMechanism,IrregularAvoidSecondMechanism,ImportantProblem,ImproveWay,ExportDrain;
    /**
     * Shows the coordinates that will be saved, rounded to four decimals by setLatLonText.
     */
    private TextView ivLatLonTV;
    private Button ivPhotoGetBtn;
    private Button ivUploadBtn;
    private Button ivCancelBtn;
    /**
     * Shows and manages the picked photos; it is built with the static list, and later picks are
     * handed to it through setPhotoArrayList.
     */
    private HSContentPhotoController ivPhotoController;

    private TextView title;
    /**
     * Each parent group has three children at indices 0, 1 and 2, and the index picks the Plan,
     * Notice or Now panel. The groups named with a Plan, Notice or Now suffix are nested
     * two-choice groups read only at save time.
     */
    private RadioGroup DoorLook,Operating,Electronic,radioGroup22,radioGroup222,radioGroup23,WaterChannel,
    IrregularDoorLook,radioGroup30,radioGroup60,IrregularOperating,IrregularOperating2,IrregularGeneratoState
    ,IrregularFloodChannel,Weather,Irregular,Typhoon,SituationNow,SituationNow2,RecentlyRepair	,
    IrregularOperatingPlan,IrregularOperatingNotice,IrregularOperatingNow,
    IrregularOperating2Plan,IrregularOperating2Notice,IrregularOperating2Now,
    radioGroup22Plan,radioGroup22Notice,radioGroup22Now,
    radioGroup222Plan,radioGroup222Notice,radioGroup222Now;
/**
 * Plain panels paired with the parent groups; onCheckedChanged keeps at most one of each triple
 * visible.
 */
private TextView 
DoorLookImprove_Plan,DoorLookImprove_Notice,DoorLookImprove_Now
,OperatingImprove_Plan,OperatingImprove_Notice,OperatingImprove_Now
,ElectronicImprove_Plan,ElectronicImprove_Notice,ElectronicImprove_Now
,radioGroup23Plan,radioGroup23Notice,radioGroup23Now
,WaterChannelPlan,WaterChannelNotice,WaterChannelNow
,IrregularDLImprove_Plan,IrregularDLImprove_Notice,IrregularDLImprove_Now
,radioGroup30Plan,radioGroup30Notice,radioGroup30Now,radioGroup60Plan,radioGroup60Notice,radioGroup60Now
,IrregularGeneratoStatePlan,IrregularGeneratoStateNotice,IrregularGeneratoStateNow
,IrregularFloodChannelPlan,IrregularFloodChannelNotice,IrregularFloodChannelNow;

    /**
     * Complete header-and-footer JSON object built by isSaveResultOK and stored alongside the
     * three improvement strings.
     */
    private String HeadAndToe = "";
    /**
     * Each of these three collects comma-joined JSON members for one severity level while
     * isSaveResultOK runs, and is then wrapped in braces before being stored.
     */
    private String ImproveInPlan = "";
    private String ImproveInNotice = "";
    private String ImproveInNow = "";
    /**
     * Set once in onCreate from a time string plus a five-digit random suffix, shown in
     * ivAttributeTV and saved with the record.
     */
    private String projectID = "";
    /**
     * Formats picker dates as eight digits (year, month, day) with no separators.
     */
    private SimpleDateFormat dateFormatter;
    /**
     * Chosen from the launching intent in onCreate; false when no extras arrive.
     */
    private boolean isIrregular = false;
    /**
     * Row id of the last insert, with -1 meaning no row; uploadResult queries by this id, so it
     * must follow a successful isSaveResultOK.
     */
    private long ivRecordID = -1;
    /**
     * Built when the activity instance is created, so its messages run on the main thread; that
     * lets the picker's background work raise toasts through MAKE_TOAST_TEXT.
     */
    private Handler myMessageHandler = new Handler() {
        public void handleMessage(Message msg) {

            // msg.obj must be non-null here, since toString is called on it; other what values go
            // straight to the superclass.
            if (msg.what == MAKE_TOAST_TEXT) {
                mMakeTextToast(msg.obj.toString(), false);
            }
            super.handleMessage(msg);
        }
    };
	/**
	 * Inspector name read from the "name" preference; it is shown on screen and saved as both the
	 * operator name and the footer CheckMan value.
	 */
	private String ivUserName;

    /**
     * Sets up the form: resets the shared photo list, reads the regular or irregular mode, builds
     * the project id and then binds and fills the views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hsfloodfacilities);

        // Clearing the static list first keeps photos picked on an earlier screen from counting
        // toward this form's six.
        photoPathAL.clear();
        // 取得外部傳入的資料。
        Bundle bundle = this.getIntent().getExtras();
        // Without extras the form stays regular and Period keeps its default.
        if (bundle != null) {
            isIrregular = bundle.getBoolean("isIrregular");
            if (isIrregular) {
                Period = "不定期";
            }
        }

        Random rm = new Random();
        // nextInt(10001) yields 0 to 10000, so the suffix is 10000 to 20000 inclusive and always
        // five digits; a draw of 537 gives 10537.
        int number = rm.nextInt(10001) + 10000;

        // The suffix is appended as plain digits with no separator after the time string from
        // HSLib.
        projectID = HSLib.getCurrentTimeStringProjectID() + String.valueOf(number);

        // The three calls depend on this order: the later two dereference fields that setUI
        // assigns, and setKnownAttributes also needs the mode read above.
        setUI();
        setInteractiveEvents();
        setKnownAttributes(isIrregular);
    }

    /**
     * Looks up every view from the hsfloodfacilities layout into fields; a missing id leaves the
     * field null and the later calls that use it fail.
     */
    private void setUI() {
        title = ((TextView) findViewById(R.id.title));
        // For an irregular form this yields Facilities, then "不定期", then "檢查表" joined with no
        // spaces.
        String titlestring = String.valueOf(Facilities+Period+"檢查表");
        title.setText(titlestring);
        ivAttributeTV = (TextView) findViewById(R.id.ivAttributeTV);

        // These three layouts are shown or hidden by setKnownAttributes according to isIrregular.
        ivTR5Layout = (RelativeLayout) findViewById(R.id.ivTR5Layout);
        IrregularWLayout = (RelativeLayout) findViewById(R.id.IrregularWLayout);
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

        Management = (EditText)findViewById(R.id.Management);
        CheckDate = (EditText)findViewById(R.id.CheckDate);
        ExportDrain = (EditText)findViewById(R.id.ExportDrain);
        Weather = (RadioGroup) findViewById(R.id.Weather);
        WaterGateNameAndID = (EditText)findViewById(R.id.WaterGateNameAndID);
        Drain = (EditText)findViewById(R.id.Drain);
        City = (EditText)findViewById(R.id.City);
        Town = (EditText)findViewById(R.id.Town);
        InspectionStation_K = (EditText)findViewById(R.id.InspectionStation_K);
        InspectionStation_M = (EditText)findViewById(R.id.InspectionStation_M);
        E = (EditText)findViewById(R.id.E);
        N = (EditText)findViewById(R.id.N);
        WaterGateSize_W = (EditText)findViewById(R.id.WaterGateSize_W);
        Irregular = (RadioGroup) findViewById(R.id.Irregular);
        EarthquakeLevel = (EditText)findViewById(R.id.EarthquakeLevel);
        Typhoon = (RadioGroup) findViewById(R.id.Typhoon);
        Appear = (EditText)findViewById(R.id.Appear);
        SituationNow= (RadioGroup) findViewById(R.id.SituationNow);
        SituationNow_Others = (EditText)findViewById(R.id.SituationNow_Others);
        SituationNow2= (RadioGroup) findViewById(R.id.SituationNow2);
        SituationNow2_Others = (EditText)findViewById(R.id.SituationNow2_Others);
        RecentlyRepair= (RadioGroup) findViewById(R.id.RecentlyRepair);
        RecentlyRepairDate = (EditText)findViewById(R.id.RecentlyRepairDate);
        
        IrregularDestructionMechanism = (EditText)findViewById(R.id.IrregularDestructionMechanism);
        IrregularAvoidSecondMechanism = (EditText)findViewById(R.id.IrregularAvoidSecondMechanism);
        ImportantProblem = (EditText)findViewById(R.id.ImportantProblem);
        ImproveWay = (EditText)findViewById(R.id.ImproveWay);
        
        editTextR = (EditText)findViewById(R.id.editTextR);
        DoorLook = (RadioGroup) findViewById(R.id.DoorLook);
        Operating = (RadioGroup) findViewById(R.id.Operating);
        Electronic = (RadioGroup) findViewById(R.id.Electronic);
        radioGroup22 = (RadioGroup) findViewById(R.id.radioGroup22);
        radioGroup222 = (RadioGroup) findViewById(R.id.radioGroup222);
        radioGroup23 = (RadioGroup) findViewById(R.id.radioGroup23);
        
        WaterChannel = (RadioGroup) findViewById(R.id.WaterChannel);
        
        // Panels for the regular checklist; their starting visibility comes from the layout until
        // a parent group is checked.
        DoorLookImprove_Plan = (TextView) findViewById(R.id.DoorLookImprove_Plan);
        DoorLookImprove_Notice = (TextView) findViewById(R.id.DoorLookImprove_Notice);
        DoorLookImprove_Now = (TextView) findViewById(R.id.DoorLookImprove_Now);
        OperatingImprove_Plan = (TextView) findViewById(R.id.OperatingImprove_Plan);
        OperatingImprove_Notice = (TextView) findViewById(R.id.OperatingImprove_Notice);
        OperatingImprove_Now = (TextView) findViewById(R.id.OperatingImprove_Now);
        ElectronicImprove_Plan = (TextView) findViewById(R.id.ElectronicImprove_Plan);
        ElectronicImprove_Notice = (TextView) findViewById(R.id.ElectronicImprove_Notice);
        ElectronicImprove_Now = (TextView) findViewById(R.id.ElectronicImprove_Now);
        radioGroup22Plan = (RadioGroup) findViewById(R.id.radioGroup22Plan);
        radioGroup22Notice = (RadioGroup) findViewById(R.id.radioGroup22Notice);
        radioGroup22Now = (RadioGroup) findViewById(R.id.radioGroup22Now);
        radioGroup222Plan = (RadioGroup) findViewById(R.id.radioGroup222Plan);
        radioGroup222Notice = (RadioGroup) findViewById(R.id.radioGroup222Notice);
        radioGroup222Now = (RadioGroup) findViewById(R.id.radioGroup222Now);
        radioGroup23Plan = (TextView) findViewById(R.id.radioGroup23Plan);
        radioGroup23Notice = (TextView) findViewById(R.id.radioGroup23Notice);
        radioGroup23Now = (TextView) findViewById(R.id.radioGroup23Now);
        WaterChannelPlan = (TextView) findViewById(R.id.WaterChannelPlan);
        WaterChannelNotice = (TextView) findViewById(R.id.WaterChannelNotice);
        WaterChannelNow = (TextView) findViewById(R.id.WaterChannelNow);
        
        // Parent groups and panels for the irregular checklist, paired the same way as the regular
        // ones.
        IrregularDoorLook = (RadioGroup) findViewById(R.id.IrregularDoorLook);
        radioGroup30 = (RadioGroup) findViewById(R.id.radioGroup30);
        radioGroup60 = (RadioGroup) findViewById(R.id.radioGroup60);
        IrregularOperating = (RadioGroup) findViewById(R.id.IrregularOperating);
        IrregularOperating2 = (RadioGroup) findViewById(R.id.IrregularOperating2);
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
        IrregularOperatingPlan = (RadioGroup) findViewById(R.id.IrregularOperatingPlan);
        IrregularOperatingNotice = (RadioGroup) findViewById(R.id.IrregularOperatingNotice);
        IrregularOperatingNow = (RadioGroup) findViewById(R.id.IrregularOperatingNow);
        IrregularOperating2Plan = (RadioGroup) findViewById(R.id.IrregularOperating2Plan);
        IrregularOperating2Notice = (RadioGroup) findViewById(R.id.IrregularOperating2Notice);
        IrregularOperating2Now = (RadioGroup) findViewById(R.id.IrregularOperating2Now);
        IrregularGeneratoStatePlan = (TextView) findViewById(R.id.IrregularGeneratoStatePlan);
        IrregularGeneratoStateNotice = (TextView) findViewById(R.id.IrregularGeneratoStateNotice);
        IrregularGeneratoStateNow = (TextView) findViewById(R.id.IrregularGeneratoStateNow);
        IrregularFloodChannelPlan = (TextView) findViewById(R.id.IrregularFloodChannelPlan);
        IrregularFloodChannelNotice = (TextView) findViewById(R.id.IrregularFloodChannelNotice);
        IrregularFloodChannelNow = (TextView) findViewById(R.id.IrregularFloodChannelNow);
        
        // Shared by both date pickers; Locale.TAIWAN fixes the digits and calendar conventions
        // used for formatting.
        dateFormatter = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN);
        // 日期欄位只能用日期選擇器輸入
        RecentlyRepairDate.setInputType(InputType.TYPE_NULL);
        // TYPE_NULL stops the soft keyboard from opening, so a tap reaches onClick, which opens
        // the matching picker.
        Appear.setInputType(InputType.TYPE_NULL);
    }

    /**
     * Creates the photo controller, registers this activity as the listener for the buttons, date
     * fields and parent radio groups, and builds the two date pickers.
     */
    private void setInteractiveEvents() {
    	
        // The controller receives a reference to the current static list; onActivityResult later
        // passes it the replacement list because photoPathAL gets reassigned there.
        ivPhotoController = new HSContentPhotoController(this, photoPathAL);

        // Logs heap in use as total minus free bytes divided by 1000; for example, 52,000,000
        // total and 12,000,000 free logs 40000 KB.
        Runtime info = Runtime.getRuntime();
        Log.i(TAG, "memory init 開始: " + (info.totalMemory() - info.freeMemory()) / 1000
                + " KB.");

        ivPhotoGetBtn.setOnClickListener(this);
        ivUploadBtn.setOnClickListener(this);
        ivCancelBtn.setOnClickListener(this);
		// Only parent groups get the listener, since they decide panel visibility; the nested
		// Plan, Notice and Now groups are read directly at save time.
		DoorLook.setOnCheckedChangeListener(this);
		Operating.setOnCheckedChangeListener(this);
		Electronic.setOnCheckedChangeListener(this);
		radioGroup22.setOnCheckedChangeListener(this);
		radioGroup222.setOnCheckedChangeListener(this);
		radioGroup23.setOnCheckedChangeListener(this);
		WaterChannel.setOnCheckedChangeListener(this);
		
		IrregularDoorLook.setOnCheckedChangeListener(this);
		radioGroup30.setOnCheckedChangeListener(this);
		radioGroup60.setOnCheckedChangeListener(this);
		IrregularOperating.setOnCheckedChangeListener(this);
		IrregularOperating2.setOnCheckedChangeListener(this);
		IrregularGeneratoState.setOnCheckedChangeListener(this);
		IrregularFloodChannel.setOnCheckedChangeListener(this);
		
		// Clicks on the two date fields reach onClick, which shows fromDatePickerDialog or
		// fromDatePickerDialogE.
		RecentlyRepairDate.setOnClickListener(this);
		Appear.setOnClickListener(this);
		
		// Both pickers open on the date at setup time; Calendar.MONTH is zero-based, which is what
		// DatePickerDialog expects.
		Calendar newCalendar = Calendar.getInstance();
		
		fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

		    // monthOfYear is zero-based, matching Calendar.set, so it passes straight through; the
		    // current time of day is kept but only the date is formatted.
		    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		        Calendar newDate = Calendar.getInstance();
		        newDate.set(year, monthOfYear, dayOfMonth);
		        RecentlyRepairDate.setText(dateFormatter.format(newDate.getTime()));
		    }

		},newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
		
		// Same picker set-up as above, but its result goes to the Appear field.
		fromDatePickerDialogE = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

		    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		        Calendar newDateE = Calendar.getInstance();
		        newDateE.set(year, monthOfYear, dayOfMonth);
		        Appear.setText(dateFormatter.format(newDateE.getTime()));
		    }

		},newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

    }
    /**
     * Assigned in setInteractiveEvents, so they are null until onCreate has run it.
     */
    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog fromDatePickerDialogE;
    

    /**
     * Builds a list dialog that writes the chosen item into inET; the caller must show the
     * returned dialog.
     */
    private AlertDialog getMutiItemDialog(final String[] items, final EditText inET) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The "空白" entry clears the field instead of inserting its own text.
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
	 * Resolves the coordinates to save, shows the inspector and project line, switches the regular
	 * or irregular layouts and prefills fields from HSInspectProject.CURRENT_PP_PRJOECT, which
	 * must be set before this screen starts or the dereferences below throw.
	 */
	private void setKnownAttributes(boolean isIrregular) {

        Location loc = getLocation();

        if (loc != null) {
            // Both values must be strictly positive to replace the fallback; a fix at latitude 0
            // or with a negative longitude keeps the fallback.
            if (loc.getLatitude() > 0 && loc.getLongitude() > 0) {
                lat = loc.getLatitude();
                lng = loc.getLongitude();
            }
        }

        // Published through the static HSLocation.CURRENT_LOCATION because isSaveResultOK reads
        // the saved latitude and longitude from there, not from lat and lng.
        HSLocation location = new HSLocation();
        location.longitide = lng;
        location.latitude = lat;
        HSLocation.CURRENT_LOCATION = location;
        setLatLonText(HSLocation.CURRENT_LOCATION.latitude,
                HSLocation.CURRENT_LOCATION.longitide);
        // 經緯度

        ivUserName = SharedPreferencesModal.getSharedPreferences(
                this, "name");
        // Two lines, each preceded by a newline: inspector name, then project id.
        String condition = "\n維護操作人員:" + ivUserName + "\n專案代碼:" + projectID;

        ivAttributeTV.setText(condition);
        // In regular mode ivTR5Layout keeps its layout visibility and the two irregular layouts
        // are hidden.
        if (isIrregular) {
            // 不定期：隱藏TR5，顯示不定期欄位。
            ivTR5Layout.setVisibility(RelativeLayout.GONE);
            IrregularWLayout.setVisibility(RelativeLayout.VISIBLE);
            IrregularLayout.setVisibility(RelativeLayout.VISIBLE);
        } else {
            // 定期：隱藏不定期欄位。
            IrregularWLayout.setVisibility(RelativeLayout.GONE);
            IrregularLayout.setVisibility(RelativeLayout.GONE);
        }
        // Know Attribute
        CheckDate.setText(String.valueOf(HSLib.getCurrentTimeStringInspectionDate()));
        // The prefilled values stay editable, and whatever text is in these fields at upload time
        // is what gets saved.
        WaterGateNameAndID.setText(HSInspectProject.CURRENT_PP_PRJOECT.Name);
        ExportDrain.setText(HSInspectProject.CURRENT_PP_PRJOECT.RiverExport);
        City.setText(HSInspectProject.CURRENT_PP_PRJOECT.City);
        Town.setText(HSInspectProject.CURRENT_PP_PRJOECT.Town);
        E.setText(HSInspectProject.CURRENT_PP_PRJOECT.E);
        N.setText(HSInspectProject.CURRENT_PP_PRJOECT.N);

    }

    public void setLatLonText(double lat, double lon) {
        // Positional format with four decimals: lat 23.123456 and lon 120.987654 display as
        // "(23.1235,120.9877)".
        String latlon = String.format("(%1$.4f,%2$.4f)", lat, lon);
        ivLatLonTV.setText(latlon);
    }

    /**
     * Dispatches by view identity; the checks are separate ifs, but a view matches at most one
     * field, so one action runs per click.
     */
    @SuppressWarnings("deprecation")
	@Override
    public void onClick(View v) {
        if (v == ivPhotoGetBtn) {
            // 開啟相片sdcard進行挑選。
            gotoPhotoGallary();
        }
        if (v == ivUploadBtn) {
            // 上傳
            saveAndUpload();
        }
        if (v == ivCancelBtn) {
            cancel();
        }
        // Only RecentlyRepairDate and Appear are registered for clicks among the fields, and each
        // opens its own picker.
        if (v == RecentlyRepairDate) {
            fromDatePickerDialog.show();
        }
        if (v == Appear) {
            fromDatePickerDialogE.show();
        }
    }
    /**
     * Scratch fields shared by onCheckedChanged and isSaveResultOK; each use overwrites them
     * before reading, so no value carries meaning between calls.
     */
    int checkedId_grp;
    View radio_id;
    int index;
	/**
	 * For the changed parent group, finds the checked child's position with indexOfChild and shows
	 * the panel at that position: 0 for Plan, 1 for Notice, 2 for Now. The other two become
	 * INVISIBLE, so they still hold their space. The mapping follows child order in the layout,
	 * not ids, and an index outside 0 to 2 leaves visibility unchanged.
	 */
	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		// DoorLook is the regular checklist's Wall item in isSaveResultOK.
		if (radioGroup == DoorLook) {
			checkedId_grp = DoorLook.getCheckedRadioButtonId();
			radio_id = DoorLook.findViewById(checkedId_grp);
			index = DoorLook.indexOfChild(radio_id);
			switch(index){
				case 0:
					DoorLookImprove_Plan.setVisibility(View.VISIBLE);
					DoorLookImprove_Notice.setVisibility(View.INVISIBLE);
					DoorLookImprove_Now.setVisibility(View.INVISIBLE);
					break;
				case 1:
					DoorLookImprove_Plan.setVisibility(View.INVISIBLE);
					DoorLookImprove_Notice.setVisibility(View.VISIBLE);
					DoorLookImprove_Now.setVisibility(View.INVISIBLE);
					break;
				case 2:
					DoorLookImprove_Plan.setVisibility(View.INVISIBLE);
					DoorLookImprove_Notice.setVisibility(View.INVISIBLE);
					DoorLookImprove_Now.setVisibility(View.VISIBLE);
					break;
				
			}
		}
		else if (radioGroup == Operating) {
			// Operating is the regular checklist's Foot item at save time.
			checkedId_grp = Operating.getCheckedRadioButtonId();
			radio_id = Operating.findViewById(checkedId_grp);
			index = Operating.indexOfChild(radio_id);
			switch(index){
				case 0:
					OperatingImprove_Plan.setVisibility(View.VISIBLE);
					OperatingImprove_Notice.setVisibility(View.INVISIBLE);
					OperatingImprove_Now.setVisibility(View.INVISIBLE);
					break;
				case 1:
					OperatingImprove_Plan.setVisibility(View.INVISIBLE);
					OperatingImprove_Notice.setVisibility(View.VISIBLE);
					OperatingImprove_Now.setVisibility(View.INVISIBLE);
					break;
				case 2:
					OperatingImprove_Plan.setVisibility(View.INVISIBLE);
					OperatingImprove_Notice.setVisibility(View.INVISIBLE);
					OperatingImprove_Now.setVisibility(View.VISIBLE);
					break;
				
			}
		}
		else if (radioGroup == Electronic) {
			// Electronic is saved as the Aqueduct item of the regular checklist.
			checkedId_grp = Electronic.getCheckedRadioButtonId();
			radio_id = Electronic.findViewById(checkedId_grp);
			index = Electronic.indexOfChild(radio_id);
			switch(index){
				case 0:
					ElectronicImprove_Plan.setVisibility(View.VISIBLE);
					ElectronicImprove_Notice.setVisibility(View.INVISIBLE);
					ElectronicImprove_Now.setVisibility(View.INVISIBLE);
					break;
				case 1:
					ElectronicImprove_Plan.setVisibility(View.INVISIBLE);
					ElectronicImprove_Notice.setVisibility(View.VISIBLE);
					ElectronicImprove_Now.setVisibility(View.INVISIBLE);
					break;
				case 2:
					ElectronicImprove_Plan.setVisibility(View.INVISIBLE);
					ElectronicImprove_Notice.setVisibility(View.INVISIBLE);
					ElectronicImprove_Now.setVisibility(View.VISIBLE);
					break;
				
			}
		}
		else if (radioGroup == radioGroup22) {
			// radioGroup22 drives Flood_I; its panels are nested groups, so showing one reveals
			// the second-level choice read at save.
			checkedId_grp = radioGroup22.getCheckedRadioButtonId();
			radio_id = radioGroup22.findViewById(checkedId_grp);
			index = radioGroup22.indexOfChild(radio_id);
			switch(index){
				case 0:
					radioGroup22Plan.setVisibility(View.VISIBLE);
					radioGroup22Notice.setVisibility(View.INVISIBLE);
					radioGroup22Now.setVisibility(View.INVISIBLE);
					break;
				case 1:
					radioGroup22Plan.setVisibility(View.INVISIBLE);
					radioGroup22Notice.setVisibility(View.VISIBLE);
					radioGroup22Now.setVisibility(View.INVISIBLE);
					break;
				case 2:
					radioGroup22Plan.setVisibility(View.INVISIBLE);
					radioGroup22Notice.setVisibility(View.INVISIBLE);
					radioGroup22Now.setVisibility(View.VISIBLE);
					break;
				
			}
		}
		else if (radioGroup == radioGroup222) {
			// radioGroup222 drives Flood_O in the regular checklist, with nested groups as its
			// panels.
			checkedId_grp = radioGroup222.getCheckedRadioButtonId();
			radio_id = radioGroup222.findViewById(checkedId_grp);
			index = radioGroup222.indexOfChild(radio_id);
			switch(index){
				case 0:
					radioGroup222Plan.setVisibility(View.VISIBLE);
					radioGroup222Notice.setVisibility(View.INVISIBLE);
					radioGroup222Now.setVisibility(View.INVISIBLE);
					break;
				case 1:
					radioGroup222Plan.setVisibility(View.INVISIBLE);
					radioGroup222Notice.setVisibility(View.VISIBLE);
					radioGroup222Now.setVisibility(View.INVISIBLE);
					break;
				case 2:
					radioGroup222Plan.setVisibility(View.INVISIBLE);
					radioGroup222Notice.setVisibility(View.INVISIBLE);
					radioGroup222Now.setVisibility(View.VISIBLE);
					break;
				
			}
		}
		else if (radioGroup == radioGroup23) {
			// radioGroup23 is saved as the EmergencyAccess item.
			checkedId_grp = radioGroup23.getCheckedRadioButtonId();
			radio_id = radioGroup23.findViewById(checkedId_grp);
			index = radioGroup23.indexOfChild(radio_id);
			switch(index){
				case 0:
					radioGroup23Plan.setVisibility(View.VISIBLE);
					radioGroup23Notice.setVisibility(View.INVISIBLE);
					radioGroup23Now.setVisibility(View.INVISIBLE);
					break;
				case 1:
					radioGroup23Plan.setVisibility(View.INVISIBLE);
					radioGroup23Notice.setVisibility(View.VISIBLE);
					radioGroup23Now.setVisibility(View.INVISIBLE);
					break;
				case 2:
					radioGroup23Plan.setVisibility(View.INVISIBLE);
					radioGroup23Notice.setVisibility(View.INVISIBLE);
					radioGroup23Now.setVisibility(View.VISIBLE);
					break;
			}
		}
		else if (radioGroup == WaterChannel) {
			// WaterChannel is saved as the Brokenlift item.
			checkedId_grp = WaterChannel.getCheckedRadioButtonId();
			radio_id = WaterChannel.findViewById(checkedId_grp);
			index = WaterChannel.indexOfChild(radio_id);
			switch(index){
				case 0:
					WaterChannelPlan.setVisibility(View.VISIBLE);
					WaterChannelNotice.setVisibility(View.INVISIBLE);
					WaterChannelNow.setVisibility(View.INVISIBLE);
					break;
				case 1:
					WaterChannelPlan.setVisibility(View.INVISIBLE);
					WaterChannelNotice.setVisibility(View.VISIBLE);
					WaterChannelNow.setVisibility(View.INVISIBLE);
					break;
				case 2:
					WaterChannelPlan.setVisibility(View.INVISIBLE);
					WaterChannelNotice.setVisibility(View.INVISIBLE);
					WaterChannelNow.setVisibility(View.VISIBLE);
					break;
			}
		}
		else if (radioGroup == IrregularDoorLook) {
			// IrregularDoorLook is the irregular checklist's Wall item.
			checkedId_grp = IrregularDoorLook.getCheckedRadioButtonId();
			radio_id = IrregularDoorLook.findViewById(checkedId_grp);
			index = IrregularDoorLook.indexOfChild(radio_id);
			switch(index){
				case 0:
					IrregularDLImprove_Plan.setVisibility(View.VISIBLE);
					IrregularDLImprove_Notice.setVisibility(View.INVISIBLE);
					IrregularDLImprove_Now.setVisibility(View.INVISIBLE);
					break;
				case 1:
					IrregularDLImprove_Plan.setVisibility(View.INVISIBLE);
					IrregularDLImprove_Notice.setVisibility(View.VISIBLE);
					IrregularDLImprove_Now.setVisibility(View.INVISIBLE);
					break;
				case 2:
					IrregularDLImprove_Plan.setVisibility(View.INVISIBLE);
					IrregularDLImprove_Notice.setVisibility(View.INVISIBLE);
					IrregularDLImprove_Now.setVisibility(View.VISIBLE);
					break;
				
			}
		}
		else if (radioGroup == radioGroup30) {
			// radioGroup30 is the irregular checklist's Foot item.
			checkedId_grp = radioGroup30.getCheckedRadioButtonId();
			radio_id = radioGroup30.findViewById(checkedId_grp);
			index = radioGroup30.indexOfChild(radio_id);
			switch(index){
				case 0:
					radioGroup30Plan.setVisibility(View.VISIBLE);
					radioGroup30Notice.setVisibility(View.INVISIBLE);
					radioGroup30Now.setVisibility(View.INVISIBLE);
					break;
				case 1:
					radioGroup30Plan.setVisibility(View.INVISIBLE);
					radioGroup30Notice.setVisibility(View.VISIBLE);
					radioGroup30Now.setVisibility(View.INVISIBLE);
					break;
				case 2:
					radioGroup30Plan.setVisibility(View.INVISIBLE);
					radioGroup30Notice.setVisibility(View.INVISIBLE);
					radioGroup30Now.setVisibility(View.VISIBLE);
					break;
				
			}
		}
		else if (radioGroup == radioGroup60) {
			// radioGroup60 is the irregular checklist's Aqueduct item.
			checkedId_grp = radioGroup60.getCheckedRadioButtonId();
			radio_id = radioGroup60.findViewById(checkedId_grp);
			index = radioGroup60.indexOfChild(radio_id);
			switch(index){
				case 0:
					radioGroup60Plan.setVisibility(View.VISIBLE);
					radioGroup60Notice.setVisibility(View.INVISIBLE);
					radioGroup60Now.setVisibility(View.INVISIBLE);
					break;
				case 1:
					radioGroup60Plan.setVisibility(View.INVISIBLE);
					radioGroup60Notice.setVisibility(View.VISIBLE);
					radioGroup60Now.setVisibility(View.INVISIBLE);
					break;
				case 2:
					radioGroup60Plan.setVisibility(View.INVISIBLE);
					radioGroup60Notice.setVisibility(View.INVISIBLE);
					radioGroup60Now.setVisibility(View.VISIBLE);
					break;
				
			}
		}
		else if (radioGroup == IrregularOperating) {
			// IrregularOperating drives irregular Flood_I; its panels are nested two-choice
			// groups.
			checkedId_grp = IrregularOperating.getCheckedRadioButtonId();
			radio_id = IrregularOperating.findViewById(checkedId_grp);
			index = IrregularOperating.indexOfChild(radio_id);
			switch(index){
				case 0:
					IrregularOperatingPlan.setVisibility(View.VISIBLE);
					IrregularOperatingNotice.setVisibility(View.INVISIBLE);
					IrregularOperatingNow.setVisibility(View.INVISIBLE);
					break;
				case 1:
					IrregularOperatingPlan.setVisibility(View.INVISIBLE);
					IrregularOperatingNotice.setVisibility(View.VISIBLE);
					IrregularOperatingNow.setVisibility(View.INVISIBLE);
					break;
				case 2:
					IrregularOperatingPlan.setVisibility(View.INVISIBLE);
					IrregularOperatingNotice.setVisibility(View.INVISIBLE);
					IrregularOperatingNow.setVisibility(View.VISIBLE);
					break;
				
			}
		}
		else if (radioGroup == IrregularOperating2) {
			// IrregularOperating2 drives irregular Flood_O, again with nested groups as panels.
			checkedId_grp = IrregularOperating2.getCheckedRadioButtonId();
			radio_id = IrregularOperating2.findViewById(checkedId_grp);
			index = IrregularOperating2.indexOfChild(radio_id);
			switch(index){
				case 0:
					IrregularOperating2Plan.setVisibility(View.VISIBLE);
					IrregularOperating2Notice.setVisibility(View.INVISIBLE);
					IrregularOperating2Now.setVisibility(View.INVISIBLE);
					break;
				case 1:
					IrregularOperating2Plan.setVisibility(View.INVISIBLE);
					IrregularOperating2Notice.setVisibility(View.VISIBLE);
					IrregularOperating2Now.setVisibility(View.INVISIBLE);
					break;
				case 2:
					IrregularOperating2Plan.setVisibility(View.INVISIBLE);
					IrregularOperating2Notice.setVisibility(View.INVISIBLE);
					IrregularOperating2Now.setVisibility(View.VISIBLE);
					break;
				
			}
		}
		else if (radioGroup == IrregularGeneratoState) {
			// IrregularGeneratoState is saved as the irregular EmergencyAccess item.
			checkedId_grp = IrregularGeneratoState.getCheckedRadioButtonId();
			radio_id = IrregularGeneratoState.findViewById(checkedId_grp);
			index = IrregularGeneratoState.indexOfChild(radio_id);
			switch(index){
				case 0:
					IrregularGeneratoStatePlan.setVisibility(View.VISIBLE);
					IrregularGeneratoStateNotice.setVisibility(View.INVISIBLE);
					IrregularGeneratoStateNow.setVisibility(View.INVISIBLE);
					break;
				case 1:
					IrregularGeneratoStatePlan.setVisibility(View.INVISIBLE);
					IrregularGeneratoStateNotice.setVisibility(View.VISIBLE);
					IrregularGeneratoStateNow.setVisibility(View.INVISIBLE);
					break;
				case 2:
					IrregularGeneratoStatePlan.setVisibility(View.INVISIBLE);
					IrregularGeneratoStateNotice.setVisibility(View.INVISIBLE);
					IrregularGeneratoStateNow.setVisibility(View.VISIBLE);
					break;
				
			}
		}
		else if (radioGroup == IrregularFloodChannel) {
			// IrregularFloodChannel is saved as the irregular Brokenlift item.
			checkedId_grp = IrregularFloodChannel.getCheckedRadioButtonId();
			radio_id = IrregularFloodChannel.findViewById(checkedId_grp);
			index = IrregularFloodChannel.indexOfChild(radio_id);
			switch(index){
				case 0:
					IrregularFloodChannelPlan.setVisibility(View.VISIBLE);
					IrregularFloodChannelNotice.setVisibility(View.INVISIBLE);
					IrregularFloodChannelNow.setVisibility(View.INVISIBLE);
					break;
				case 1:
					IrregularFloodChannelPlan.setVisibility(View.INVISIBLE);
					IrregularFloodChannelNotice.setVisibility(View.VISIBLE);
					IrregularFloodChannelNow.setVisibility(View.INVISIBLE);
					break;
				case 2:
					IrregularFloodChannelPlan.setVisibility(View.INVISIBLE);
					IrregularFloodChannelNotice.setVisibility(View.INVISIBLE);
					IrregularFloodChannelNow.setVisibility(View.VISIBLE);
					break;
				
			}
		}
	}

    /**
     * Opens HSImageGridActivity for result; the chosen paths come back through onActivityResult
     * under PhotoPickMoreRequestCode.
     */
    private void gotoPhotoGallary() {
        Intent intent = new Intent();
        intent.setClass(this, HSImageGridActivity.class);
        Bundle bundle = new Bundle();
        // The grid activity receives Type 4 under the "Type" key.
        bundle.putInt("Type", 4);
        intent.putExtras(bundle);

        Runtime info = Runtime.getRuntime();
        Log.i(TAG, "memory  gotoPhotoGallary 之前: " + (info.totalMemory() - info.freeMemory()) / 1000
                + " KB.");

        startActivityForResult(intent, PhotoPickMoreRequestCode);
    }

    /**
     * Three stages that stop early: nothing is written unless six photos are chosen, and nothing
     * is uploaded unless the insert produced a row id.
     */
    private void saveAndUpload() {
        if (isReadyToSave()) {
            // 儲存進資料庫內。
            if (isSaveResultOK()) {
                // 寫入資料庫完畢之後->上傳
                uploadResult();
            }
        }
    }

    /**
     * 需選取6張相片才可儲存。
     */
    @SuppressWarnings("unused")
	private boolean isReadyToSave() {
        HydraulicStructure hs = HydraulicStructure.CURRENT_HS;

        if (photoPathAL.size() != 6) {
        	showRemindAlertDialog("需選擇6張相片上傳!");
            return false;
        }

        return true;
    }

    /**
     * 收集UI的資料，組成檢查表JSON後寫入資料庫。
     * 
     * @return 寫入成功時為 true
     */
    private boolean isSaveResultOK() {
        // As String
    	String irregularText = String.valueOf(isIrregular);
        ImproveInPlan = "";
        ImproveInNotice = "";
        ImproveInNow = "";
    	
        // The account comes from the "account" preference, separate from the display name in
        // ivUserName.
        String userAccount = SharedPreferencesModal.getSharedPreferences(this, "account");
        // Save-time timestamp from HSLib, distinct from the editable CheckDate text.
        String datetime = HSLib.getCurrentTimeString();
        // Concatenating with "" gives the full double text, not the four-decimal form shown on
        // screen.
        String latText = "" + HSLocation.CURRENT_LOCATION.latitude;
        String lonText = "" + HSLocation.CURRENT_LOCATION.longitide;
        // The header opens two objects here; the footer text appended later closes both with its
        // final "}}".
        String Header="{\"Header\":{"+"\"Management\":\""+jsonText(Management.getText())+"\"";
       
    	Header+=",\"CheckDate\":\""+jsonText(CheckDate.getText())+"\""+
                ",\"PoolName\":\""+jsonText(WaterGateNameAndID.getText())+"\"";
    	int radio_id_WR;
    	String WR="";
    	// One-hot array: every option is written as "flag+_label", with 1 for the checked one.
    	// Index 1 gives ["0+_晴","1+_陰","0+_雨"], and with nothing checked all flags are 0.
    	Header+=",\"Weather\":[";
    	radio_id_WR = Weather.getCheckedRadioButtonId();
        radio_id = Weather.findViewById(radio_id_WR);
        index = Weather.indexOfChild(radio_id);
        switch(index){
	        case 0:
	        	WR+="\"1+_晴\",\"0+_陰\",\"0+_雨\"]";
	    		break;
			case 1:
				WR+="\"0+_晴\",\"1+_陰\",\"0+_雨\"]";
				break;
			case 2:
				WR+="\"0+_晴\",\"0+_陰\",\"1+_雨\"]";
				break;
			default:
				WR+="\"0+_晴\",\"0+_陰\",\"0+_雨\"]";
				break;
        }
        Header+=WR;
        // Sewer, city, town and station values are copied as typed; the key strings are read
        // downstream, so their spelling matters.
        Header+=",\"ExportRiver \":\""+jsonText(ExportDrain.getText())+"\""+
        ",\"ExportSewer\":\""+jsonText(Drain.getText())+"\""+
        ",\"City\":\""+jsonText(City.getText())+"\""+
        ",\"Town\":\""+jsonText(Town.getText())+"\""+
        ",\"InspectionStation_K\":\""+jsonText(InspectionStation_K.getText())+"\""+
        ",\"InspectionStation_m\":\""+jsonText(InspectionStation_M.getText())+"\"";
        
        Header+=",\"E\":\""+jsonText(E.getText())+"\""+
        ",\"N\":\""+jsonText(N.getText())+"\""+
        ",\"CheckRange\":\""+jsonText(WaterGateSize_W.getText())+"\"";
        
        // Irregular forms add the disaster fields; regular forms skip straight to the situation
        // arrays.
        if(isIrregular){
        	int radio_id_ESC;
        	radio_id_ESC = Irregular.getCheckedRadioButtonId();
        	radio_id = Irregular.findViewById(radio_id_ESC);
        	index = Irregular.indexOfChild(radio_id);
        	// The four disaster checkboxes are looked up by id at each save instead of being bound
        	// in setUI.
        	CheckBox cb1 = (CheckBox) findViewById(R.id.checkBox);
        	CheckBox cb2 = (CheckBox) findViewById(R.id.checkBox2);
        	CheckBox cb3 = (CheckBox) findViewById(R.id.checkBox3);
        	CheckBox cb4 = (CheckBox) findViewById(R.id.checkBox4);
    	
    	Boolean real1 =cb1.isChecked();   // 地震
    	Boolean real2 =cb2.isChecked();
    	Boolean real3 =cb3.isChecked();
    	Boolean real4 =cb4.isChecked();
    	
        // Checkboxes allow several flags at once; with only the second and third checked the array
        // is ["0+_地震","1+_颱風","1+_豪雨","0+_發現破壞"].
        Header+=(",\"DisasterType\":[\""
        +((real1)?"1":"0")+"+_地震\",\""
        +((real2)?"1":"0")+"+_颱風\",\""
        +((real3)?"1":"0")+"+_豪雨\",\""
        +((real4)?"1":"0")+"+_發現破壞\"]");
    	int radio_id_T;
    	// T holds the quoted key alone, and the switch appends the colon and the three-flag array.
    	String T="\"Typhoon\"";
    	radio_id_T = Typhoon.getCheckedRadioButtonId();
        radio_id = Typhoon.findViewById(radio_id_T);
        index = Typhoon.indexOfChild(radio_id);
        switch(index){
	        case 0:
	        	T+=":[\"1+_輕度\",\"0+_中度\",\"0+_強烈以上\"]";
	    		break;
			case 1:
				T+=":[\"0+_輕度\",\"1+_中度\",\"0+_強烈以上\"]";
				break;
			case 2:
				T+=":[\"0+_輕度\",\"0+_中度\",\"1+_強烈以上\"]";
				break;
			default:
				T+=":[\"0+_輕度\",\"0+_中度\",\"0+_強烈以上\"]";
				break;
        }
        Header+=","+
        "\"Earthquake\":\""+jsonText(EarthquakeLevel.getText())+"\""+
        ","+
        T+
        ",\"Appear_Y\":\""+jsonText(Appear.getText())+"\"";
        
        }
        
        
        // Four-option one-hot array for the first situation group; index 3 flags "其他", and the
        // free-text field follows regardless of which option is chosen.
        String U="\"SituationNow_I\":[";
        int radio_id_U;
        radio_id_U = SituationNow.getCheckedRadioButtonId();
        radio_id = SituationNow.findViewById(radio_id_U);
        index = SituationNow.indexOfChild(radio_id);
        switch(index){
        	case 0:
			U+=("\"1+_社區部落\",\"0+_工廠學校\",\"0+_農田原野\",\"0+_其他\"]");
	     	break;
			case 1:
				U+=("\"0+_社區部落\",\"1+_工廠學校\",\"0+_農田原野\",\"0+_其他\"]");
				break;
			case 2:
				U+=("\"0+_社區部落\",\"0+_工廠學校\",\"1+_農田原野\",\"0+_其他\"]");
				break;
			case 3:
				U+=("\"0+_社區部落\",\"0+_工廠學校\",\"0+_農田原野\",\"1+_其他\"]");
				break;
			default:
				U+=("\"0+_社區部落\",\"0+_工廠學校\",\"0+_農田原野\",\"0+_其他\"]");
				break;
        }
        Header+=","+
        U+
        ","+"\"SituationNow_Others_I\":\""+jsonText(SituationNow_Others.getText())+"\"";
        
        
        // Same four-option encoding for the second situation group, with its own free-text field.
        String R="\"SituationNow_O\":[";
        int radio_id_R;
        radio_id_R = SituationNow2.getCheckedRadioButtonId();
        radio_id = SituationNow2.findViewById(radio_id_R);
        index = SituationNow2.indexOfChild(radio_id);
        switch(index){
        	case 0:
			R+=("\"1+_社區部落\",\"0+_工廠學校\",\"0+_農田原野\",\"0+_其他\"]");
	     	break;
			case 1:
				R+=("\"0+_社區部落\",\"1+_工廠學校\",\"0+_農田原野\",\"0+_其他\"]");
				break;
			case 2:
				R+=("\"0+_社區部落\",\"0+_工廠學校\",\"1+_農田原野\",\"0+_其他\"]");
				break;
			case 3:
				R+=("\"0+_社區部落\",\"0+_工廠學校\",\"0+_農田原野\",\"1+_其他\"]");
				break;
			default:
				R+=("\"0+_社區部落\",\"0+_工廠學校\",\"0+_農田原野\",\"0+_其他\"]");
				break;
        }
        Header+=","+
        R+
        ","+"\"SituationNow_Others_O\":\""+jsonText(SituationNow2_Others.getText())+"\"";
        
        
        // Two-flag array; the repair date and reason fields are written whatever this group holds.
        String P="\"RecentlyRepair\":[";
        int radio_id_P;
        radio_id_P = RecentlyRepair.getCheckedRadioButtonId();
        radio_id = RecentlyRepair.findViewById(radio_id_P);
        index = RecentlyRepair.indexOfChild(radio_id);
        switch(index){
	        case 0:
	        	P+="\"1+_無\",\"0+_有\"]";
	    		break;
			case 1:
				P+="\"0+_無\",\"1+_有\"]";
				break;
			default:
				P+="\"0+_無\",\"0+_有\"]";
				break;
        }
        Header+=","+
        P+
        ",";
        // Closes the Header object; the outer object stays open for the footer.
        Header+="\"RecentlyRepairY\":\""+jsonText(RecentlyRepairDate.getText())+"\""+
        ","+"\"RecentlyRepairR\":\""+jsonText(editTextR.getText())+"\""+
        "}";
        
    	// Footer content depends on the mode, giving the shape
    	// {"Header":{...},"Footer":{...,"CheckMan":...}}.
    	HeadAndToe=Header+
    	(isIrregular?(
    			",\"Footer\":{\"DestructionMechanism\":\""+jsonText(IrregularDestructionMechanism.getText())+"\""+
                ",\"AvoidSecondMechanism\":\""+jsonText(IrregularAvoidSecondMechanism.getText())+"\""+
                ",\"CheckMan\":\""+ivUserName+"\"}}"):(
                		",\"Footer\":{\"ImportantProblem\":\""+jsonText(ImportantProblem.getText())+"\""+
                        ",\"ImproveWay\":\""+jsonText(ImproveWay.getText())+"\""+
                        ",\"CheckMan\":\""+ivUserName+"\"}}"));
    	// 以上為表頭與表尾，以下為各項改善分類
    	
    	if(isIrregular){

        	// Irregular improvement items: each chosen severity adds one member to the matching
        	// bucket, and a group with nothing checked adds nothing.
        	int radio_id_60;
        	int radio_id_Wall;
        	int radio_id_Aqueduct;
        	int radio_id_EmergencyAccess;
        	int radio_id_Brokenlift;
        	
        	// Wall comes first, so it is assigned into whichever bucket its index picks rather
        	// than appended.
        	radio_id_Wall = IrregularDoorLook.getCheckedRadioButtonId();
        	radio_id = IrregularDoorLook.findViewById(radio_id_Wall);
            int index_Wall = IrregularDoorLook.indexOfChild(radio_id);
        	switch(index_Wall){
        		case 0:
        			ImproveInPlan = ("\"Wall\":{\"Improve_Plan\":[\"1+_有輕微裂縫，經檢視尚無防洪牆安全者。\"]}");
        	     	break;
        			case 1:
        				ImproveInNotice = ("\"Wall\":{\"Improve_Notice\":[\"1+_有異常裂縫，但無立即危及防洪安全者。\"]}");
        				break;
        			case 2:
        				ImproveInNow = ("\"Wall\":{\"Improve_Now\":[\"1+_防洪牆局部損毀，或局部異常沈陷、傾斜，造成防洪缺口影響防洪安全。\"]}");
        				break;
        			default:
        				break;
        	}
        	
           	// From here on, a member is prefixed with a comma only when its bucket already holds
           	// text. With Wall and Foot both at index 0, ImproveInPlan becomes
           	// "\"Wall\":{...},\"Foot\":{...}".
           	int radio_id_F;
        	radio_id_F = radioGroup30.getCheckedRadioButtonId();
        	radio_id = radioGroup30.findViewById(radio_id_F);
            int index_F = radioGroup30.indexOfChild(radio_id);
        	switch(index_F){
        		case 0:
        			if(ImproveInPlan.equals("")){
        				ImproveInPlan+=("\"Foot\":{\"Improve_Plan\":[\"1+_基腳受水流淘刷，致使局部保護工流失或基腳有輕微沉陷、裂縫等情形，經檢視尚無危及防洪安全者。\"]}");
        			}
        			else
        			ImproveInPlan+=(",\"Foot\":{\"Improve_Plan\":[\"1+_基腳受水流淘刷，致使局部保護工流失或基腳有輕微沉陷、裂縫等情形，經檢視尚無危及防洪安全者。\"]}");
        	     	break;
        			case 1:
        				if(ImproveInNotice.equals("")){
            				ImproveInNotice+=("\"Foot\":{\"Improve_Notice\":[\"1+_基腳受水流淘刷，致使局部保護工流失或基腳有異常沉陷、裂縫等情形，但無立即危及防洪安全者。\"]}");
        				}
        				else
        				ImproveInNotice+=(",\"Foot\":{\"Improve_Notice\":[\"1+_基腳受水流淘刷，致使局部保護工流失或基腳有異常沉陷、裂縫等情形，但無立即危及防洪安全者。\"]}");
        				break;
        			case 2:
        				if(ImproveInNow.equals("")){
                			ImproveInNow+=("\"Foot\":{\"Improve_Now\":[\"1+_基腳受水流淘刷，致使保護工流失或基腳嚴重損壞，有危及防洪安全者。\"]}");
        				}
        				else
        				ImproveInNow+=(",\"Foot\":{\"Improve_Now\":[\"1+_基腳受水流淘刷，致使保護工流失或基腳嚴重損壞，有危及防洪安全者。\"]}");
        				break;
        			default:
        				break;
        	}
        	
        	
        	// Aqueduct follows the same three-bucket rule, driven by radioGroup60.
        	radio_id_60 = radioGroup60.getCheckedRadioButtonId();
            radio_id = radioGroup60.findViewById(radio_id_60);
            int index_60 = radioGroup60.indexOfChild(radio_id);
            switch(index_60){
    	        case 0:
    	        	if(ImproveInPlan.equals("")){
    	        		ImproveInPlan+=("\"Aqueduct\":{\"Improve_Plan\":[\"1+_水道中物體未明顯影響水流。\"]}");
    	        	}
    	        	else
    	        	ImproveInPlan+=(",\"Aqueduct\":{\"Improve_Plan\":[\"1+_水道中物體未明顯影響水流。\"]}");
    	    		break;
    			case 1:
    				if(ImproveInNotice.equals("")){
    					ImproveInNotice+=("\"Aqueduct\":{\"Improve_Notice\":[\"1+_水道中物體有影響水流，但尚不至於造成溢堤。\"]}");
    				}
    				else
    				ImproveInNotice+=(",\"Aqueduct\":{\"Improve_Notice\":[\"1+_水道中物體有影響水流，但尚不至於造成溢堤。\"]}");
    				break;
    			case 2:
    				if(ImproveInNow.equals("")){
    					ImproveInNow+=("\"Aqueduct\":{\"Improve_Now\":[\"1+_水道中物體阻礙水流造成溢堤的風險。\"]}");
    				}
    				else
    				ImproveInNow+=(",\"Aqueduct\":{\"Improve_Now\":[\"1+_水道中物體阻礙水流造成溢堤的風險。\"]}");
    				break;
    			default:
    				break;
            }
            
            
           	// EmergencyAccess is driven by IrregularGeneratoState, with the same comma rule.
           	radio_id_EmergencyAccess = IrregularGeneratoState.getCheckedRadioButtonId();
        	radio_id = IrregularGeneratoState.findViewById(radio_id_EmergencyAccess);
            int index_EmergencyAccess = IrregularGeneratoState.indexOfChild(radio_id);
        	switch(index_EmergencyAccess){
        		case 0:
        			if(ImproveInPlan.equals("")){
        				ImproveInPlan+=("\"EmergencyAccess\":{\"Improve_Plan\":[\"1+_水防道路遭受阻礙，但不影響救災車輛通行。\"]}");
        			}
        			else
        			ImproveInPlan+=(",\"EmergencyAccess\":{\"Improve_Plan\":[\"1+_水防道路遭受阻礙，但不影響救災車輛通行。\"]}");
        	     	break;
        			case 1:
        				if(ImproveInNotice.equals("")){
            				ImproveInNotice+=("\"EmergencyAccess\":{\"Improve_Notice\":[\"1+_水防道路遭受阻礙，延遲救災車輛通行。\"]}");
        				}
        				else
        				ImproveInNotice+=(",\"EmergencyAccess\":{\"Improve_Notice\":[\"1+_水防道路遭受阻礙，延遲救災車輛通行。\"]}");
        				break;
        			case 2:
        				if(ImproveInNow.equals("")){
                			ImproveInNow+=("\"EmergencyAccess\":{\"Improve_Now\":[\"1+_水防道路無法達成容納搶救災車輛通行，完成搶救災任務。\"]}");
        				}
        				else
        				ImproveInNow+=(",\"EmergencyAccess\":{\"Improve_Now\":[\"1+_水防道路無法達成容納搶救災車輛通行，完成搶救災任務。\"]}");
        				break;
        			default:
        				break;
        	}
        	
          	
          	// Brokenlift is driven by IrregularFloodChannel.
          	radio_id_Brokenlift = IrregularFloodChannel.getCheckedRadioButtonId();
        	radio_id = IrregularFloodChannel.findViewById(radio_id_Brokenlift);
            int index_Brokenlift = IrregularFloodChannel.indexOfChild(radio_id);
        	switch(index_Brokenlift){
        		case 0:
        			if(ImproveInPlan.equals("")){
        				ImproveInPlan+=("\"Brokenlift\":{\"Improve_Plan\":[\"1+_破堤施工工地現況，未明顯影響洪水通過。\"]}");
        			}
        			else
        			ImproveInPlan+=(",\"Brokenlift\":{\"Improve_Plan\":[\"1+_破堤施工工地現況，未明顯影響洪水通過。\"]}");
        	     	break;
        			case 1:
        				if(ImproveInNotice.equals("")){
            				ImproveInNotice+=("\"Brokenlift\":{\"Improve_Notice\":[\"1+_破堤施工工地現況，有阻礙洪水但尚不至於造成溢堤。\"]}");
        				}
        				else
        				ImproveInNotice+=(",\"Brokenlift\":{\"Improve_Notice\":[\"1+_破堤施工工地現況，有阻礙洪水但尚不至於造成溢堤。\"]}");
        				break;
        			case 2:
        				if(ImproveInNow.equals("")){
                			ImproveInNow+=("\"Brokenlift\":{\"Improve_Now\":[\"1+_破堤施工之防汛措施不足，有造成洪水破堤或溢堤者之虞。\"]}");
        				}
        				else
        				ImproveInNow+=(",\"Brokenlift\":{\"Improve_Now\":[\"1+_破堤施工之防汛措施不足，有造成洪水破堤或溢堤者之虞。\"]}");
        				break;
        			default:
        				break;
        	}
        	
        	
        	// Two levels: the outer index picks the bucket, and the nested group in that bucket
        	// picks which of two descriptions gets flag 1. If the nested group has no choice,
        	// Flood_I is left out entirely.
        	radio_id_Aqueduct = IrregularOperating.getCheckedRadioButtonId();
            radio_id = IrregularOperating.findViewById(radio_id_Aqueduct);
            int index_Aqueduct = IrregularOperating.indexOfChild(radio_id);
            switch(index_Aqueduct){
    	        case 0:
    	        	
    	        	int radio_Aqueduct_id_F;
    	        	radio_Aqueduct_id_F = IrregularOperatingPlan.getCheckedRadioButtonId();
    	        	radio_id = IrregularOperatingPlan.findViewById(radio_Aqueduct_id_F);
    	            int index_Aqueduct_F = IrregularOperatingPlan.indexOfChild(radio_id);
    	        	// Nested choice 0 flags the first description and 1 flags the second; both
    	        	// descriptions are always written together.
    	        	switch(index_Aqueduct_F){
    	        		case 0:
    	        			if(ImproveInPlan.equals("")){
    	        				ImproveInPlan+=("\"Flood_I\":{\"Improve_Plan\":[\"1+_基腳受水流淘刷，經檢視尚無危及防洪安全者。\",\"0+_入口處輕微堵塞，未明顯影響分洪功能者。\"]}");
    	        			}
    	        			else
    	        				ImproveInPlan+=(",\"Flood_I\":{\"Improve_Plan\":[\"1+_基腳受水流淘刷，經檢視尚無危及防洪安全者。\",\"0+_入口處輕微堵塞，未明顯影響分洪功能者。\"]}");
    	        	     	break;
    	        			case 1:
    	        				if(ImproveInPlan.equals("")){
    	        					ImproveInPlan+=("\"Flood_I\":{\"Improve_Plan\":[\"0+_基腳受水流淘刷，經檢視尚無危及防洪安全者。\",\"1+_入口處輕微堵塞，未明顯影響分洪功能者。\"]}");
    	        				}
    	        				else
    	        				ImproveInPlan+=(",\"Flood_I\":{\"Improve_Plan\":[\"0+_基腳受水流淘刷，經檢視尚無危及防洪安全者。\",\"1+_入口處輕微堵塞，未明顯影響分洪功能者。\"]}");
    	        				break;
    	        			default:
    	        				break;
    	        	}
    	        		break;
    			case 1:
    				
    	        	int radio_Aqueduct_id_N;
    	        	radio_Aqueduct_id_N = IrregularOperatingNotice.getCheckedRadioButtonId();
    	        	radio_id = IrregularOperatingNotice.findViewById(radio_Aqueduct_id_N);
    	            int index_Aqueduct_N = IrregularOperatingNotice.indexOfChild(radio_id);
    	        	switch(index_Aqueduct_N){
    	        		case 0:
    	        			if(ImproveInNotice.equals("")){
    	        				ImproveInNotice+=("\"Flood_I\":{\"Improve_Notice\":[\"1+_基腳受水流淘刷，致使表面沉陷、裂縫等情形，但無立即危及防洪安全者。\",\"0+_入口處明顯堵塞，已影響部份分洪功能者。\"]}");
    	        			}
    	        			else
    	        				ImproveInNotice+=(",\"Flood_I\":{\"Improve_Notice\":[\"1+_基腳受水流淘刷，致使表面沉陷、裂縫等情形，但無立即危及防洪安全者。\",\"0+_入口處明顯堵塞，已影響部份分洪功能者。\"]}");
    	        	     	break;
    	        			case 1:
    	        				if(ImproveInNotice.equals("")){
    	        					ImproveInNotice+=("\"Flood_I\":{\"Improve_Notice\":[\"0+_基腳受水流淘刷，致使表面沉陷、裂縫等情形，但無立即危及防洪安全者。\",\"1+_入口處明顯堵塞，已影響部份分洪功能者。\"]}");
    	        				}
    	        				else
    	        				ImproveInNotice+=(",\"Flood_I\":{\"Improve_Notice\":[\"0+_基腳受水流淘刷，致使表面沉陷、裂縫等情形，但無立即危及防洪安全者。\",\"1+_入口處明顯堵塞，已影響部份分洪功能者。\"]}");
    	        				break;
    	        			default:
    	        				break;
    	        	}
    	    		break;
    			case 2:
    				int radio_Aqueduct_id_Now;
    	        	radio_Aqueduct_id_Now = IrregularOperatingNow.getCheckedRadioButtonId();
    	        	radio_id = IrregularOperatingNow.findViewById(radio_Aqueduct_id_Now);
    	            int index_Aqueduct_Now = IrregularOperatingNow.indexOfChild(radio_id);
    	        	switch(index_Aqueduct_Now){
    	        		case 0:
    	        			if(ImproveInNow.equals("")){
    	        				ImproveInNow+=("\"Flood_I\":{\"Improve_Now\":[\"1+_基腳受水流淘刷嚴重損壞，有危及防洪安全者。\",\"0+_入口處嚴重堵塞影響分洪功能者。\"]}");
    	        			}
    	        			else
    	        				ImproveInNow+=(",\"Flood_I\":{\"Improve_Now\":[\"1+_基腳受水流淘刷嚴重損壞，有危及防洪安全者。\",\"0+_入口處嚴重堵塞影響分洪功能者。\"]}");
    	        	     	break;
    	        			case 1:
    	        				if(ImproveInNow.equals("")){
    	        					ImproveInNow+=("\"Flood_I\":{\"Improve_Now\":[\"0+_基腳受水流淘刷嚴重損壞，有危及防洪安全者。\",\"1+_入口處嚴重堵塞影響分洪功能者。\"]}");
    	        				}
    	        				else
    	        				ImproveInNow+=(",\"Flood_I\":{\"Improve_Now\":[\"0+_基腳受水流淘刷嚴重損壞，有危及防洪安全者。\",\"1+_入口處嚴重堵塞影響分洪功能者。\"]}");
    	        				break;
    	        			default:
    	        				break;
    	        	}
    	        		break;
    			default:
    				break;
            }
            
            
            
            // Flood_O repeats the Flood_I scheme using IrregularOperating2 and its nested groups.
            radio_id_Aqueduct = IrregularOperating2.getCheckedRadioButtonId();
            radio_id = IrregularOperating2.findViewById(radio_id_Aqueduct);
            int index_Aqueduct2 = IrregularOperating2.indexOfChild(radio_id);
            switch(index_Aqueduct2){
    	        case 0:
    	        	
    	        	int radio_Aqueduct_id_F;
    	        	radio_Aqueduct_id_F = IrregularOperating2Plan.getCheckedRadioButtonId();
    	        	radio_id = IrregularOperating2Plan.findViewById(radio_Aqueduct_id_F);
    	            int index_Aqueduct_F = IrregularOperating2Plan.indexOfChild(radio_id);
    	        	switch(index_Aqueduct_F){
    	        		case 0:
    	        			if(ImproveInPlan.equals("")){
    	        				ImproveInPlan+=("\"Flood_O\":{\"Improve_Plan\":[\"1+_基腳受水流淘刷，經檢視尚無危及防洪安全者。\",\"0+_出口處輕微堵塞，未明顯影響分洪功能者。\"]}");
    	        			}
    	        			else
    	        				ImproveInPlan+=(",\"Flood_O\":{\"Improve_Plan\":[\"1+_基腳受水流淘刷，經檢視尚無危及防洪安全者。\",\"0+_出口處輕微堵塞，未明顯影響分洪功能者。\"]}");
    	        	     	break;
    	        			case 1:
    	        				if(ImproveInPlan.equals("")){
    	        					ImproveInPlan+=("\"Flood_O\":{\"Improve_Plan\":[\"0+_基腳受水流淘刷，經檢視尚無危及防洪安全者。\",\"1+_出口處輕微堵塞，未明顯影響分洪功能者。\"]}");
    	        				}
    	        				else
    	        				ImproveInPlan+=(",\"Flood_O\":{\"Improve_Plan\":[\"0+_基腳受水流淘刷，經檢視尚無危及防洪安全者。\",\"1+_出口處輕微堵塞，未明顯影響分洪功能者。\"]}");
    	        				break;
    	        			default:
    	        				break;
    	        	}
    	        		break;
    			case 1:
    				
    	        	int radio_Aqueduct_id_N;
    	        	radio_Aqueduct_id_N = IrregularOperating2Notice.getCheckedRadioButtonId();
    	        	radio_id = IrregularOperating2Notice.findViewById(radio_Aqueduct_id_N);
    	            int index_Aqueduct_N = IrregularOperating2Notice.indexOfChild(radio_id);
    	        	switch(index_Aqueduct_N){
    	        		case 0:
    	        			if(ImproveInNotice.equals("")){
    	        				ImproveInNotice+=("\"Flood_O\":{\"Improve_Notice\":[\"1+_基腳受水流淘刷，致使表面沉陷、裂縫等情形，但無立即危及防洪安全者。\",\"0+_出口處明顯堵塞，已影響部份分洪功能者。\"]}");
    	        			}
    	        			else
    	        				ImproveInNotice+=(",\"Flood_O\":{\"Improve_Notice\":[\"1+_基腳受水流淘刷，致使表面沉陷、裂縫等情形，但無立即危及防洪安全者。\",\"0+_出口處明顯堵塞，已影響部份分洪功能者。\"]}");
    	        	     	break;
    	        			case 1:
    	        				if(ImproveInNotice.equals("")){
    	        					ImproveInNotice+=("\"Flood_O\":{\"Improve_Notice\":[\"0+_基腳受水流淘刷，致使表面沉陷、裂縫等情形，但無立即危及防洪安全者。\",\"1+_出口處明顯堵塞，已影響部份分洪功能者。\"]}");
    	        				}
    	        				else
    	        				ImproveInNotice+=(",\"Flood_O\":{\"Improve_Notice\":[\"0+_基腳受水流淘刷，致使表面沉陷、裂縫等情形，但無立即危及防洪安全者。\",\"1+_出口處明顯堵塞，已影響部份分洪功能者。\"]}");
    	        				break;
    	        			default:
    	        				break;
    	        	}
    	    		break;
    			case 2:
    				int radio_Aqueduct_id_Now;
    	        	radio_Aqueduct_id_Now = IrregularOperating2Now.getCheckedRadioButtonId();
    	        	radio_id = IrregularOperating2Now.findViewById(radio_Aqueduct_id_Now);
    	            int index_Aqueduct_Now = IrregularOperating2Now.indexOfChild(radio_id);
    	        	switch(index_Aqueduct_Now){
    	        		case 0:
    	        			if(ImproveInNow.equals("")){
    	        				ImproveInNow+=("\"Flood_O\":{\"Improve_Now\":[\"1+_基腳受水流淘刷嚴重損壞，有危及防洪安全者。\",\"0+_出口處嚴重堵塞影響分洪功能者。\"]}");
    	        			}
    	        			else
    	        				ImproveInNow+=(",\"Flood_O\":{\"Improve_Now\":[\"1+_基腳受水流淘刷嚴重損壞，有危及防洪安全者。\",\"0+_出口處嚴重堵塞影響分洪功能者。\"]}");
    	        	     	break;
    	        			case 1:
    	        				if(ImproveInNow.equals("")){
    	        					ImproveInNow+=("\"Flood_O\":{\"Improve_Now\":[\"0+_基腳受水流淘刷嚴重損壞，有危及防洪安全者。\",\"1+_出口處嚴重堵塞影響分洪功能者。\"]}");
    	        				}
    	        				else
    	        				ImproveInNow+=(",\"Flood_O\":{\"Improve_Now\":[\"0+_基腳受水流淘刷嚴重損壞，有危及防洪安全者。\",\"1+_出口處嚴重堵塞影響分洪功能者。\"]}");
    	        				break;
    	        			default:
    	        				break;
    	        	}
    	        		break;
    			default:
    				break;
            }
        	// Each bucket becomes a JSON object; an empty bucket is stored as "{}".
        	ImproveInPlan="{"+ImproveInPlan+"}";
        	ImproveInNotice="{"+ImproveInNotice+"}";
        	ImproveInNow="{"+ImproveInNow+"}";
        	}
        else{
        	// The regular checklist uses the same keys and severity scheme but reads the regular
        	// groups.
        	int radio_id_Wall;
        	int radio_id_Aqueduct;
        	int radio_id_EmergencyAccess;
        	int radio_id_Brokenlift;
        	
        	// DoorLook supplies Wall and, being first, is assigned directly into its bucket.
        	radio_id_Wall = DoorLook.getCheckedRadioButtonId();
        	radio_id = DoorLook.findViewById(radio_id_Wall);
            int index_Wall = DoorLook.indexOfChild(radio_id);
        	switch(index_Wall){
        		case 0:
        			ImproveInPlan = ("\"Wall\":{\"Improve_Plan\":[\"1+_有輕微裂縫，經檢視尚無防洪牆安全者。\"]}");
        	     	break;
        			case 1:
        				ImproveInNotice = ("\"Wall\":{\"Improve_Notice\":[\"1+_有異常裂縫，但無立即危及防洪安全者。\"]}");
        				break;
        			case 2:
        				ImproveInNow = ("\"Wall\":{\"Improve_Now\":[\"1+_防洪牆局部損毀，或局部異常沈陷、傾斜，造成防洪缺口影響防洪安全。\"]}");
        				break;
        			default:
        				break;
        	}
        	
        	
           	// Operating supplies Foot with the comma-if-not-empty rule.
           	int radio_id_F;
        	radio_id_F = Operating.getCheckedRadioButtonId();
        	radio_id = Operating.findViewById(radio_id_F);
            int index_F = Operating.indexOfChild(radio_id);
        	switch(index_F){
        		case 0:
        			if(ImproveInPlan.equals("")){
        				ImproveInPlan+=("\"Foot\":{\"Improve_Plan\":[\"1+_基腳受水流淘刷，致使局部保護工流失或基腳有輕微沉陷、裂縫等情形，經檢視尚無危及防洪安全者。\"]}");
        			}
        			else
        			ImproveInPlan+=(",\"Foot\":{\"Improve_Plan\":[\"1+_基腳受水流淘刷，致使局部保護工流失或基腳有輕微沉陷、裂縫等情形，經檢視尚無危及防洪安全者。\"]}");
        	     	break;
        			case 1:
        				if(ImproveInNotice.equals("")){
        					ImproveInNotice+=("\"Foot\":{\"Improve_Notice\":[\"1+_基腳受水流淘刷，致使局部保護工流失或基腳有異常沉陷、裂縫等情形，但無立即危及防洪安全者。\"]}");
        				}
        				else
        				ImproveInNotice+=(",\"Foot\":{\"Improve_Notice\":[\"1+_基腳受水流淘刷，致使局部保護工流失或基腳有異常沉陷、裂縫等情形，但無立即危及防洪安全者。\"]}");
        				break;
        			case 2:
        				if(ImproveInNow.equals("")){
        					ImproveInNow+=("\"Foot\":{\"Improve_Now\":[\"1+_基腳受水流淘刷，致使保護工流失或基腳嚴重損壞，有危及防洪安全者。\"]}");
        				}
        				else
        				ImproveInNow+=(",\"Foot\":{\"Improve_Now\":[\"1+_基腳受水流淘刷，致使保護工流失或基腳嚴重損壞，有危及防洪安全者。\"]}");
        				break;
        			default:
        				break;
        	}
        	
          	// Electronic supplies the Aqueduct member.
          	radio_id_Aqueduct = Electronic.getCheckedRadioButtonId();
            radio_id = Electronic.findViewById(radio_id_Aqueduct);
            int index_Aqueduct = Electronic.indexOfChild(radio_id);
            switch(index_Aqueduct){
    	        case 0:
    	        	if(ImproveInPlan.equals("")){
    	        		ImproveInPlan+=("\"Aqueduct\":{\"Improve_Plan\":[\"1+_水道中物體未明顯影響水流。\"]}");
    	        	}
    	        	else
    	        	ImproveInPlan+=(",\"Aqueduct\":{\"Improve_Plan\":[\"1+_水道中物體未明顯影響水流。\"]}");
    	    		break;
    			case 1:
    				if(ImproveInNotice.equals("")){
    					ImproveInNotice+=("\"Aqueduct\":{\"Improve_Notice\":[\"1+_水道中物體有影響水流，但尚不至於造成溢堤。\"]}");
    				}
    				else
    				ImproveInNotice+=(",\"Aqueduct\":{\"Improve_Notice\":[\"1+_水道中物體有影響水流，但尚不至於造成溢堤。\"]}");
    				break;
    			case 2:
    				if(ImproveInNow.equals("")){
    					ImproveInNow+=("\"Aqueduct\":{\"Improve_Now\":[\"1+_水道中物體阻礙水流造成溢堤的風險。\"]}");
    				}
    				else
    				ImproveInNow+=(",\"Aqueduct\":{\"Improve_Now\":[\"1+_水道中物體阻礙水流造成溢堤的風險。\"]}");
    				break;
    			default:
    				break;
            }
            
           	// radioGroup23 supplies EmergencyAccess.
           	radio_id_EmergencyAccess = radioGroup23.getCheckedRadioButtonId();
        	radio_id = radioGroup23.findViewById(radio_id_EmergencyAccess);
            int index_EmergencyAccess = radioGroup23.indexOfChild(radio_id);
        	switch(index_EmergencyAccess){
        		case 0:
        			if(ImproveInPlan.equals("")){
        				ImproveInPlan+=("\"EmergencyAccess\":{\"Improve_Plan\":[\"1+_水防道路遭受阻礙，但不影響救災車輛通行。\"]}");
        			}
        			else
        			ImproveInPlan+=(",\"EmergencyAccess\":{\"Improve_Plan\":[\"1+_水防道路遭受阻礙，但不影響救災車輛通行。\"]}");
        	     	break;
        			case 1:
        				if(ImproveInNotice.equals("")){
            				ImproveInNotice+=("\"EmergencyAccess\":{\"Improve_Notice\":[\"1+_水防道路遭受阻礙，延遲救災車輛通行。\"]}");
        				}
        				else
        				ImproveInNotice+=(",\"EmergencyAccess\":{\"Improve_Notice\":[\"1+_水防道路遭受阻礙，延遲救災車輛通行。\"]}");
        				break;
        			case 2:
        				if(ImproveInNow.equals("")){
                			ImproveInNow+=("\"EmergencyAccess\":{\"Improve_Now\":[\"1+_水防道路無法達成容納搶救災車輛通行，完成搶救災任務。\"]}");
        				}
        				else
        				ImproveInNow+=(",\"EmergencyAccess\":{\"Improve_Now\":[\"1+_水防道路無法達成容納搶救災車輛通行，完成搶救災任務。\"]}");
        				break;
        			default:
        				break;
        	}
        	
          	// WaterChannel supplies Brokenlift.
          	radio_id_Brokenlift = WaterChannel.getCheckedRadioButtonId();
        	radio_id = WaterChannel.findViewById(radio_id_Brokenlift);
            int index_Brokenlift = WaterChannel.indexOfChild(radio_id);
        	switch(index_Brokenlift){
        		case 0:
        			if(ImproveInPlan.equals("")){
        				ImproveInPlan+=("\"Brokenlift\":{\"Improve_Plan\":[\"1+_破堤施工工地現況，未明顯影響洪水通過。\"]}");
        			}
        			else
        			ImproveInPlan+=(",\"Brokenlift\":{\"Improve_Plan\":[\"1+_破堤施工工地現況，未明顯影響洪水通過。\"]}");
        	     	break;
        			case 1:
        				if(ImproveInNotice.equals("")){
            				ImproveInNotice+=("\"Brokenlift\":{\"Improve_Notice\":[\"1+_破堤施工工地現況，有阻礙洪水但尚不至於造成溢堤。\"]}");
        				}
        				else
        				ImproveInNotice+=(",\"Brokenlift\":{\"Improve_Notice\":[\"1+_破堤施工工地現況，有阻礙洪水但尚不至於造成溢堤。\"]}");
        				break;
        			case 2:
        				if(ImproveInNow.equals("")){
                			ImproveInNow+=("\"Brokenlift\":{\"Improve_Now\":[\"1+_破堤施工之防汛措施不足，有造成洪水破堤或溢堤者之虞。\"]}");
        				}
        				else
        				ImproveInNow+=(",\"Brokenlift\":{\"Improve_Now\":[\"1+_破堤施工之防汛措施不足，有造成洪水破堤或溢堤者之虞。\"]}");
        				break;
        			default:
        				break;
        	}
          	// radioGroup22 and its nested Plan, Notice or Now group supply Flood_I, written with
          	// two flagged descriptions.
          	radio_id_Aqueduct = radioGroup22.getCheckedRadioButtonId();
            radio_id = radioGroup22.findViewById(radio_id_Aqueduct);
            int index_Aqueduct2 = radioGroup22.indexOfChild(radio_id);
            switch(index_Aqueduct2){
    	        case 0:
    	        	
    	        	int radio_Aqueduct_id_F;
    	        	radio_Aqueduct_id_F = radioGroup22Plan.getCheckedRadioButtonId();
    	        	radio_id = radioGroup22Plan.findViewById(radio_Aqueduct_id_F);
    	            int index_Aqueduct_F = radioGroup22Plan.indexOfChild(radio_id);
    	        	switch(index_Aqueduct_F){
    	        		case 0:
    	        			if(ImproveInPlan.equals("")){
    	        				ImproveInPlan+=("\"Flood_I\":{\"Improve_Plan\":[\"1+_基腳受水流淘刷，經檢視尚無危及防洪安全者。\",\"0+_入口處輕微堵塞，未明顯影響分洪功能者。\"]}");
    	        			}
    	        			else
    	        				ImproveInPlan+=(",\"Flood_I\":{\"Improve_Plan\":[\"1+_基腳受水流淘刷，經檢視尚無危及防洪安全者。\",\"0+_入口處輕微堵塞，未明顯影響分洪功能者。\"]}");
    	        	     	break;
    	        			case 1:
    	        				if(ImproveInPlan.equals("")){
    	        					ImproveInPlan+=("\"Flood_I\":{\"Improve_Plan\":[\"0+_基腳受水流淘刷，經檢視尚無危及防洪安全者。\",\"1+_入口處輕微堵塞，未明顯影響分洪功能者。\"]}");
    	        				}
    	        				else
    	        				ImproveInPlan+=(",\"Flood_I\":{\"Improve_Plan\":[\"0+_基腳受水流淘刷，經檢視尚無危及防洪安全者。\",\"1+_入口處輕微堵塞，未明顯影響分洪功能者。\"]}");
    	        				break;
    	        			default:
    	        				break;
    	        	}
    	        		break;
    			case 1:
    				
    	        	int radio_Aqueduct_id_N;
    	        	radio_Aqueduct_id_N = radioGroup22Notice.getCheckedRadioButtonId();
    	        	radio_id = radioGroup22Notice.findViewById(radio_Aqueduct_id_N);
    	            int index_Aqueduct_N = radioGroup22Notice.indexOfChild(radio_id);
    	        	switch(index_Aqueduct_N){
    	        		case 0:
    	        			if(ImproveInNotice.equals("")){
    	        				ImproveInNotice+=("\"Flood_I\":{\"Improve_Notice\":[\"1+_基腳受水流淘刷，致使表面沉陷、裂縫等情形，但無立即危及防洪安全者。\",\"0+_入口處明顯堵塞，已影響部份分洪功能者。\"]}");
    	        			}
    	        			else
    	        				ImproveInNotice+=(",\"Flood_I\":{\"Improve_Notice\":[\"1+_基腳受水流淘刷，致使表面沉陷、裂縫等情形，但無立即危及防洪安全者。\",\"0+_入口處明顯堵塞，已影響部份分洪功能者。\"]}");
    	        	     	break;
    	        			case 1:
    	        				if(ImproveInNotice.equals("")){
    	        					ImproveInNotice+=("\"Flood_I\":{\"Improve_Notice\":[\"0+_基腳受水流淘刷，致使表面沉陷、裂縫等情形，但無立即危及防洪安全者。\",\"1+_入口處明顯堵塞，已影響部份分洪功能者。\"]}");
    	        				}
    	        				else
    	        				ImproveInNotice+=(",\"Flood_I\":{\"Improve_Notice\":[\"0+_基腳受水流淘刷，致使表面沉陷、裂縫等情形，但無立即危及防洪安全者。\",\"1+_入口處明顯堵塞，已影響部份分洪功能者。\"]}");
    	        				break;
    	        			default:
    	        				break;
    	        	}
    	    		break;
    			case 2:
    				int radio_Aqueduct_id_Now;
    	        	radio_Aqueduct_id_Now = radioGroup22Now.getCheckedRadioButtonId();
    	        	radio_id = radioGroup22Now.findViewById(radio_Aqueduct_id_Now);
    	            int index_Aqueduct_Now = radioGroup22Now.indexOfChild(radio_id);
    	        	switch(index_Aqueduct_Now){
    	        		case 0:
    	        			if(ImproveInNow.equals("")){
    	        				ImproveInNow+=("\"Flood_I\":{\"Improve_Now\":[\"1+_基腳受水流淘刷嚴重損壞，有危及防洪安全者。\",\"0+_入口處嚴重堵塞影響分洪功能者。\"]}");
    	        			}
    	        			else
    	        				ImproveInNow+=(",\"Flood_I\":{\"Improve_Now\":[\"1+_基腳受水流淘刷嚴重損壞，有危及防洪安全者。\",\"0+_入口處嚴重堵塞影響分洪功能者。\"]}");
    	        	     	break;
    	        			case 1:
    	        				if(ImproveInNow.equals("")){
    	        					ImproveInNow+=("\"Flood_I\":{\"Improve_Now\":[\"0+_基腳受水流淘刷嚴重損壞，有危及防洪安全者。\",\"1+_入口處嚴重堵塞影響分洪功能者。\"]}");
    	        				}
    	        				else
    	        				ImproveInNow+=(",\"Flood_I\":{\"Improve_Now\":[\"0+_基腳受水流淘刷嚴重損壞，有危及防洪安全者。\",\"1+_入口處嚴重堵塞影響分洪功能者。\"]}");
    	        				break;
    	        			default:
    	        				break;
    	        	}
    	        		break;
    			default:
    				break;
            }
            
          	// radioGroup222 and its nested groups supply Flood_O.
          	radio_id_Aqueduct = radioGroup222.getCheckedRadioButtonId();
            radio_id = radioGroup222.findViewById(radio_id_Aqueduct);
            int index_Aqueduct3 = radioGroup222.indexOfChild(radio_id);
            switch(index_Aqueduct3){
    	        case 0:
    	        	
    	        	int radio_Aqueduct_id_F;
    	        	radio_Aqueduct_id_F = radioGroup222Plan.getCheckedRadioButtonId();
    	        	radio_id = radioGroup222Plan.findViewById(radio_Aqueduct_id_F);
    	            int index_Aqueduct_F = radioGroup222Plan.indexOfChild(radio_id);
    	        	switch(index_Aqueduct_F){
    	        		case 0:
    	        			if(ImproveInPlan.equals("")){
    	        				ImproveInPlan+=("\"Flood_O\":{\"Improve_Plan\":[\"1+_基腳受水流淘刷，經檢視尚無危及防洪安全者。\",\"0+_出口處輕微堵塞，未明顯影響分洪功能者。\"]}");
    	        			}
    	        			else
    	        				ImproveInPlan+=(",\"Flood_O\":{\"Improve_Plan\":[\"1+_基腳受水流淘刷，經檢視尚無危及防洪安全者。\",\"0+_出口處輕微堵塞，未明顯影響分洪功能者。\"]}");
    	        	     	break;
    	        			case 1:
    	        				if(ImproveInPlan.equals("")){
    	        					ImproveInPlan+=("\"Flood_O\":{\"Improve_Plan\":[\"0+_基腳受水流淘刷，經檢視尚無危及防洪安全者。\",\"1+_出口處輕微堵塞，未明顯影響分洪功能者。\"]}");
    	        				}
    	        				else
    	        				ImproveInPlan+=(",\"Flood_O\":{\"Improve_Plan\":[\"0+_基腳受水流淘刷，經檢視尚無危及防洪安全者。\",\"1+_出口處輕微堵塞，未明顯影響分洪功能者。\"]}");		
    	        				break;
    	        			default:
    	        				break;
    	        	}
    	        		break;
    			case 1:
    				
    	        	int radio_Aqueduct_id_N;
    	        	radio_Aqueduct_id_N = radioGroup222Notice.getCheckedRadioButtonId();
    	        	radio_id = radioGroup222Notice.findViewById(radio_Aqueduct_id_N);
    	            int index_Aqueduct_N = radioGroup222Notice.indexOfChild(radio_id);
    	        	switch(index_Aqueduct_N){
    	        		case 0:
    	        			if(ImproveInNotice.equals("")){
    	        				ImproveInNotice+=("\"Flood_O\":{\"Improve_Notice\":[\"1+_基腳受水流淘刷，致使表面沉陷、裂縫等情形，但無立即危及防洪安全者。\",\"0+_出口處明顯堵塞，已影響部份分洪功能者。\"]}");
    	        			}
    	        			else
    	        				ImproveInNotice+=(",\"Flood_O\":{\"Improve_Notice\":[\"1+_基腳受水流淘刷，致使表面沉陷、裂縫等情形，但無立即危及防洪安全者。\",\"0+_出口處明顯堵塞，已影響部份分洪功能者。\"]}");
    	        	     	break;
    	        			case 1:
    	        				if(ImproveInNotice.equals("")){
    	        					ImproveInNotice+=("\"Flood_O\":{\"Improve_Notice\":[\"0+_基腳受水流淘刷，致使表面沉陷、裂縫等情形，但無立即危及防洪安全者。\",\"1+_出口處明顯堵塞，已影響部份分洪功能者。\"]}");
    	        				}
    	        				else
    	        				ImproveInNotice+=(",\"Flood_O\":{\"Improve_Notice\":[\"0+_基腳受水流淘刷，致使表面沉陷、裂縫等情形，但無立即危及防洪安全者。\",\"1+_出口處明顯堵塞，已影響部份分洪功能者。\"]}");	
    	        				break;
    	        			default:
    	        				break;
    	        	}
    	    		break;
    			case 2:
    				int radio_Aqueduct_id_Now;
    	        	radio_Aqueduct_id_Now = radioGroup222Now.getCheckedRadioButtonId();
    	        	radio_id = radioGroup222Now.findViewById(radio_Aqueduct_id_Now);
    	            int index_Aqueduct_Now = radioGroup222Now.indexOfChild(radio_id);
    	        	switch(index_Aqueduct_Now){
    	        		case 0:
    	        			if(ImproveInNow.equals("")){
    	        				ImproveInNow+=("\"Flood_O\":{\"Improve_Now\":[\"1+_基腳受水流淘刷嚴重損壞，有危及防洪安全者。\",\"0+_出口處嚴重堵塞影響分洪功能者。\"]}");
    	        			}
    	        			else
    	        				ImproveInNow+=(",\"Flood_O\":{\"Improve_Now\":[\"1+_基腳受水流淘刷嚴重損壞，有危及防洪安全者。\",\"0+_出口處嚴重堵塞影響分洪功能者。\"]}");
    	        	     	break;
    	        			case 1:
    	        				if(ImproveInNow.equals("")){
    	        					ImproveInNow+=("\"Flood_O\":{\"Improve_Now\":[\"0+_基腳受水流淘刷嚴重損壞，有危及防洪安全者。\",\"1+_出口處嚴重堵塞影響分洪功能者。\"]}");
    	        				}
    	        				else
    	        				ImproveInNow+=(",\"Flood_O\":{\"Improve_Now\":[\"0+_基腳受水流淘刷嚴重損壞，有危及防洪安全者。\",\"1+_出口處嚴重堵塞影響分洪功能者。\"]}");
    	        				break;
    	        			default:
    	        				break;
    	        	}
    	        		break;
    			default:
    				break;
            }
        	// Same wrapping as the irregular branch: the braces turn each comma-joined list into
        	// an object, or into "{}" when nothing was chosen.
        	ImproveInPlan="{"+ImproveInPlan+"}";
        	ImproveInNotice="{"+ImproveInNotice+"}";
        	ImproveInNow="{"+ImproveInNow+"}";
        }
        
        // Project name and operation type come from the static current project, the same one used
        // for prefilling.
        String projName = HSInspectProject.CURRENT_PP_PRJOECT.projName;
        String opType = HSInspectProject.CURRENT_PP_PRJOECT.opType;

        // The other note and the six photo captions are sent as typed, possibly empty.
        String other = ivOtherET.getText().toString();

        String msg1 = ivPhotoMsg1ET.getText().toString();
        String msg2 = ivPhotoMsg2ET.getText().toString();
        String msg3 = ivPhotoMsg3ET.getText().toString();
        String msg4 = ivPhotoMsg4ET.getText().toString();
        String msg5 = ivPhotoMsg5ET.getText().toString();
        String msg6 = ivPhotoMsg6ET.getText().toString();

        // Photo paths are turned into one JSON string from the static list at save time.
        String jsonPhotoUrls = HSLib.getJsonPhotoUrls(photoPathAL);
        
        HSFloodfacilitiesInspectRecord record = new HSFloodfacilitiesInspectRecord(this, false);
        try {
            // Reset before the insert so an exception keeps the -1 sentinel and the method returns
            // false.
            ivRecordID = -1;

            // Arguments are positional and mostly fixed literals; their order must match
            // insertData's parameters, because a shift stores values under the wrong columns
            // without any error.
            ivRecordID = record.insertData(userAccount, ivUserName, latText, lonText, projectID,
                    Facilities, HSInspectProject.TYPE_FF, "", irregularText, Period, datetime,
                    jsonPhotoUrls, msg1, msg2, msg3, msg4, msg5,
                    msg6, "false", "", "", "", "", "", "", "", "",
                    HeadAndToe, ImproveInPlan, ImproveInNotice, ImproveInNow, Facilities, Period, opType, "", projName,
                    "1", "", "", "", "", "", "", "1", "正常", "正常", "正常",
                    "正常", "正常", other, "", "", "", "", "", "", "",
                    "", "", "", "", "", "", "");
            // Closes the record helper after a successful insert.
            record.close();

        } catch (Exception e) {
            Log.e(TAG, "插入失敗" + e.toString());
        }

        // 寫進去沒？
        return ivRecordID > -1;
    }



    /**
     * Reloads the row just inserted and starts the upload task with it. The task gets plain
     * strings copied from the cursor, so clearing the photo list right after starting it does not
     * change what is uploaded.
     */
    private void uploadResult() {
        HSFloodfacilitiesInspectRecord record = new HSFloodfacilitiesInspectRecord(this, false);
        // The id is passed as text; it must be the id that isSaveResultOK has just set.
        Cursor cur = record.getDataByID("" + ivRecordID);
        // Moves to the single expected row; getString below reads from it.
        cur.moveToFirst();
        HashMap<String, String> values = new HashMap<String, String>();
        String[] columNames = cur.getColumnNames();
        // Every column is copied as a string under its column name, and each pair is logged at
        // error level.
        for (int i = 0; i < columNames.length; i++) {
            Log.e(TAG, "columnName=" + columNames[i] + " : " + cur.getString(i));
            values.put(columNames[i], cur.getString(i));
        }
        cur.close();
        record.close();
        // Runs asynchronously, so this method returns before the upload finishes.
        new HSInspectRecordUploadTask(this, true, HSInspectProject.TYPE_FF).execute(values);
        photoPathAL.clear();
    }

    
    /**
     * Shows a titled reminder whose "確定" button just closes it; used when the photo count is
     * wrong.
     */
    private void showRemindAlertDialog(String s) {
        new AlertDialog.Builder(HSFloodFacilitiesActivity.this)
                .setTitle("提醒")
                .setIcon(R.drawable.attention_icon)
                .setMessage(s)
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                            int which) {
                        return;
                    }
                })
                .show();
    }

    /**
     * Leaves without saving; the shared photo list is reset the next time onCreate runs.
     */
    private void cancel() {
    	finish();
    }

    /**
     * Handles the picker's reply. On success, a background task swaps in the chosen paths, and the
     * controller restarts either way. Other request codes are only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult");
        Log.i(TAG, "RESULT_OK=-1 , RESULT_CANCELED=0");
        Log.i(TAG, "requestCode=" + requestCode);
        Log.i(TAG, "resultCode=" + resultCode);

        if (requestCode == PhotoPickMoreRequestCode) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    Log.i(TAG, "得到PhotoPickMoreRequestCode RESULT_OK");
                    // Extras must be present here; the "paths" list is read from them on the
                    // background thread.
                    final Bundle b = data.getExtras();

                    // Shows a modal loading dialog while the path list is copied off the main
                    // thread, then restarts the controller back on it.
                    new AsyncTask<Void, Void, Void>() {
                        ProgressDialog sd = null;

                        protected void onPreExecute() {
                            sd = ProgressDialog.show(HSFloodFacilitiesActivity.this, "",
                                    getResources().getString(R.string.dialog_loading), true, true);
                        };

                        @Override
                        protected Void doInBackground(Void... params) {
                            try {
                                // 選取圖片。
                                if (b.getStringArrayList("paths") != null
                                        && b.getStringArrayList("paths").size() > 0) {
                                    // Replaces the static list with the returned one instead of
                                    // filling the old list, so the controller must be given the
                                    // new reference.
                                    photoPathAL = b.getStringArrayList("paths");
                                    ivPhotoController.setPhotoArrayList(photoPathAL);

                                } else {
                                    // An empty or missing path list leaves the previous photos in
                                    // place and sends a toast request through the handler, since
                                    // this runs off the main thread.
                                    myMessageHandler.obtainMessage(MAKE_TOAST_TEXT, "無選取照片")
                                            .sendToTarget();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        // Runs on the main thread after the background step, so dismissing the
                        // dialog and restarting the controller are done here.
                        protected void onPostExecute(Void v) {
                            sd.dismiss();

                            Runtime info = Runtime.getRuntime();
                            Log.i(TAG,
                                    "memory gotoPhotoGallary 之後: "
                                            + (info.totalMemory() - info.freeMemory()) / 1000
                                            + " KB.");

                            ivPhotoController.startPhotoController();
                        }
                    }.execute();

                    break;
                // A cancelled pick still restarts the controller with the list it already has.
                case Activity.RESULT_CANCELED:
                    Log.i(TAG, "得到PhotoPickMoreRequestCode RESULT_CANCEL");

                    ivPhotoController.startPhotoController();

                    break;
                default:
                    Log.i(TAG, "得到PhotoPickMoreRequestCode default");
                    break;
            }
        }
    }

    /**
     * Short or long toast chosen by isLong; the handler calls it with false.
     */
    public void mMakeTextToast(String str, boolean isLong) {
        if (isLong) {
            Toast.makeText(this, str, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the text with backslash, double quote and line control characters escaped for use
     * inside a JSON string value.
     */
    private static String jsonText(CharSequence s) {
        return s.toString().replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
    }

    @Override
    protected void onDestroy() {
        if (locMan != null && locationListener != null) {
            locMan.removeUpdates(locationListener);
        }
        super.onDestroy();
    }

    /**
     * Returns the newer of the last-known GPS and network locations, or null when neither exists.
     * It registers updates every 10000 ms with no distance threshold, but its result uses only the
     * last-known values. Only IllegalArgumentException is caught, so any other exception from the
     * manager leaves this method.
     */
    @SuppressLint("MissingPermission")
	private Location getLocation() {
        // 取得gps或網路的最新座標
        if (locMan == null) {
            locMan = (LocationManager) getApplicationContext().getSystemService(
                    Context.LOCATION_SERVICE);
        } // if

        Location currentGPSLoc = null;
        Location currentWifiLoc = null;

        try {
            if (locationListener == null) {
                locationListener = new MyLocationListener();
            }

            // Each provider is queried only when enabled, so a disabled provider leaves its
            // location null.
            if (locMan.isProviderEnabled(LocationManager.GPS_PROVIDER) == true) {
                locMan.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 0,
                        locationListener);
                // A cached fix can be old or absent, and null means this provider has no fix.
                currentGPSLoc = locMan.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }

            if (locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER) == true) {
                locMan.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 0,
                        locationListener);
                currentWifiLoc = locMan.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (IllegalArgumentException e) {
            Log.i("error", e.toString());
        }
        // With both fixes present the later getTime wins, and ties go to GPS: GPS at 1000 and
        // network at 2000 returns the network fix.
        if (currentGPSLoc == null && currentWifiLoc == null) {
            return null;
        } else if (currentGPSLoc != null && currentWifiLoc != null) {
            if (currentGPSLoc.getTime() < currentWifiLoc.getTime()) {
                return currentWifiLoc;
            } else
                return currentGPSLoc;
        } else if (currentWifiLoc != null) {
            return currentWifiLoc;
        } else
            return currentGPSLoc;

    } // getLocation()

    /**
     * Looked up lazily on the first getLocation call and reused afterwards.
     */
    private LocationManager locMan = null;

    /**
     * Listener registered by getLocation; its updates are removed in onDestroy.
     */
    private LocationListener locationListener = null;

    /**
     * Empty listener that satisfies requestLocationUpdates; the updates it receives are discarded.
     */
    class MyLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location argLocation) {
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
    }// listener

}
