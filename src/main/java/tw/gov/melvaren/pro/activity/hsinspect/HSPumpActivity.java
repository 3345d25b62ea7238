/*
 * Runs the pump-station inspection form, in a regular or an irregular variant chosen by the
 * boolean "isIrregular" intent extra. onCreate builds a project ID, binds the views, wires the
 * listeners, then pre-fills the form from the device location, shared preferences and
 * HSInspectProject.CURRENT_PP_PRJOECT. While the user fills in the form, radio-group changes
 * switch which finding labels are visible, and photos picked in HSImageGridActivity come back
 * through onActivityResult into the static photoPathAL list shared with the photo controller.
 * Pressing upload goes through three gated steps: isReadyToSave needs exactly six photos,
 * isSaveResultOK builds hand-made JSON strings and inserts a PumpInspectRecord row, and
 * uploadResult reads that row back into a map for HSInspectRecordUploadTask.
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
import tw.gov.melvaren.pro.data.sqldata.PumpInspectRecord;
import tw.gov.melvaren.pro.datatype.HSInspectProject;
import tw.gov.melvaren.pro.datatype.HSLocation;
import tw.gov.melvaren.pro.datatype.HydraulicStructure;

/**
 * The activity is its own click and checked-change listener, so every wired button, date field and
 * radio group arrives in one onClick or onCheckedChanged, which tells them apart by comparing view
 * references.
 */
public class HSPumpActivity extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    public static String TAG = "HSPumpActivity";
    /**
     * Each *_Plan, *_Notice and *_Now label belongs to one radio group. onCheckedChanged shows at
     * most one label of each set and hides the others.
     */
    private TextView title,OperatingImprove_Now,OperatingImprove_Notice,OperatingImprove_Plan,
            ivAttributeTV, ivLatLonTV,DoorLookImprove_Notice,DoorLookImprove_Now,DoorLookImprove_Plan,radioGroup22Notice,radioGroup22Now,radioGroup22Plan,
            ElectronicImprove_Now,ElectronicImprove_Notice,ElectronicImprove_Plan,
            IrregularDLImprove_Notice,IrregularDLImprove_Now,IrregularOPImprove_Now,IrregularOPImprove_Notice,radioGroup60Now,radioGroup60Notice;
    /**
     * These groups are always read by the position of the checked child, never by button ID. The
     * order of the buttons in the layout therefore decides which JSON flag or finding each choice
     * produces.
     */
    private RadioGroup DoorLook,Operating,Electronic,radioGroup22,radioGroup23,WaterChannel,IrregularDoorLook,radioGroup30,radioGroup60
            ,IrregularOperating,IrregularGeneratoState,IrregularFloodChannel;
    private Button ivCancelBtn, ivUploadBtn, ivPhotoGetBtn;
    private EditText
            ivOtherET,
            ivPhotoMsg1ET, ivPhotoMsg2ET, ivPhotoMsg3ET, ivPhotoMsg4ET, ivPhotoMsg5ET, ivPhotoMsg6ET;

    /**
     * Text from these fields is copied, escaped by jsonText, into the Header or Footer JSON built
     * in isSaveResultOK.
     */
    private EditText Management,InspectionStation_K,City,Town,CheckDate,ExportDrain,WaterGateSize_W,WaterGateSize_H,WaterGateSize_R
            ,WaterGateSize_C,editTextR,Door_Others,OverhangDoor_Others,SituationNow_Others,RecentlyRepairDate,Appear,ImportantProblem,ImproveWay,E,N;
    private RadioGroup Weather,LeftOrRightBank,Door,OverhangDoor,Irregular,Typhoon,SituationNow,RecentlyRepair;
    private EditText WaterGateNameAndID,EarthquakeLevel,IrregularDestructionMechanism,IrregularAvoidSecondMechanism;
    /**
     * These defaults stay in effect when getLocation finds no fix, or finds one that fails the
     * positive-coordinate check in setKnownAttributes.
     */
    private double lat = PlaceLatLng.Kaohsiung.latitude;
    private double lng = PlaceLatLng.Kaohsiung.longitude;
    /**
     * Facilities and Period make up the screen title and are also passed to insertData, each in
     * two argument positions. onCreate switches Period to the irregular value before setUI reads
     * it.
     */
    private String Facilities = "抽水站";
    private String Period = "定期";
    /**
     * Filled by isSaveResultOK with the complete Header plus Footer JSON object just before the
     * insert.
     */
    private String HeadAndToe = "";

    private RelativeLayout ivTR5Layout,IrregularWLayout,IrregularLayout;
    private HSContentPhotoController ivPhotoController;
    private String ivUserName;
    /**
     * Static, so the list outlives this activity instance. onCreate clears it, onActivityResult
     * replaces it with the picked paths, and uploadResult clears it again. isReadyToSave counts
     * its entries.
     */
    public static ArrayList<String> photoPathAL = new ArrayList<String>();
    /**
     * Tags the photo-picker launch so onActivityResult can recognise that result among others.
     */
    private static final int PhotoPickMoreRequestCode = 9999;
    private SimpleDateFormat dateFormatter;
    /**
     * fromDatePickerDialog writes into RecentlyRepairDate and fromDatePickerDialogE writes into
     * Appear. Both use dateFormatter.
     */
    private DatePickerDialog fromDatePickerDialog,fromDatePickerDialogE;
    /**
     * These hold JSON object text for the three finding levels. isSaveResultOK resets them on
     * every call, so pressing upload again does not add to findings from an earlier attempt.
     */
    private String ImproveInNotice="",ImproveInNow="",ImproveInPlan="";

    /**
     * Fixed once in onCreate, so every save made from this screen instance carries the same ID.
     */
    private String projectID="";
    private boolean isIrregular = false;
    /**
     * -1 means no row has been stored. insertData sets it, and uploadResult uses it to read the
     * row back.
     */
    private long ivRecordID = -1;
    /**
     * The Handler is created while the activity object is constructed on the main thread, so it is
     * bound to the main looper. doInBackground in onActivityResult uses it to get a toast shown
     * from the UI thread.
     */
    private Handler myMessageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // msg.obj carries the toast text, and it is always shown with the short duration.
                case MAKE_TOAST_TEXT:
                    mMakeTextToast(msg.obj.toString(), false);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hspump);
        // The list is static and may still hold paths from an earlier form, so it is emptied
        // before the photo controller is given it.
        photoPathAL.clear();
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // When the extra is absent, getBoolean returns false and the regular form is used.
            isIrregular = bundle.getBoolean("isIrregular");
            if (isIrregular) {
                Period = "不定期";
            }
        }
        Random rand = new Random();
        // nextInt(10001) yields 0 to 10000, so projectNum falls in 10000 to 20000 and always has
        // five digits. For example, seed 42 appends "10042" to the time-based prefix.
        int seed = rand.nextInt(10001);
        int projectNum = seed + 10000;
        // The resulting ID is shown in ivAttributeTV and is passed to insertData with the record.
        projectID = HSLib.getCurrentTimeStringProjectID() + String.valueOf(projectNum);
        setUI();
        setInteractiveEvents();
        setKnownAttributes(isIrregular);
    }

    private void setUI() {
        title = (TextView) findViewById(R.id.title);
        // Concatenates the facility, the period and the form suffix, so the irregular mode gets a
        // different title from the regular one.
        title.setText(Facilities + Period + "檢查表");

        ivAttributeTV = (TextView) this.findViewById(R.id.ivAttributeTV);
        ivTR5Layout = (RelativeLayout) this.findViewById(R.id.ivTR5Layout);
        IrregularWLayout = (RelativeLayout) this.findViewById(R.id.IrregularWLayout);
        // The IrregularLayout field is bound to the Irregular0Layout ID. setKnownAttributes
        // toggles it together with IrregularWLayout.
        IrregularLayout = (RelativeLayout) this.findViewById(R.id.Irregular0Layout);
        ivOtherET = (EditText) this.findViewById(R.id.ivOtherET);
        ivLatLonTV = (TextView) this.findViewById(R.id.ivLatLonTV);
        ivPhotoMsg1ET = (EditText) this.findViewById(R.id.ivPhotoMsg1ET);
        ivPhotoMsg2ET = (EditText) this.findViewById(R.id.ivPhotoMsg2ET);
        ivPhotoMsg3ET = (EditText) this.findViewById(R.id.ivPhotoMsg3ET);
        ivPhotoMsg4ET = (EditText) this.findViewById(R.id.ivPhotoMsg4ET);
        ivPhotoMsg5ET = (EditText) this.findViewById(R.id.ivPhotoMsg5ET);
        ivPhotoMsg6ET = (EditText) this.findViewById(R.id.ivPhotoMsg6ET);
        ivPhotoGetBtn = (Button) this.findViewById(R.id.ivPhotoGetBtn);
        ivCancelBtn = (Button) this.findViewById(R.id.ivCancelBtn);
        ivUploadBtn = (Button) this.findViewById(R.id.ivUploadBtn);
        Management = (EditText) this.findViewById(R.id.Management);
        CheckDate = (EditText) this.findViewById(R.id.CheckDate);
        ExportDrain = (EditText) this.findViewById(R.id.ExportDrain);
        Weather = (RadioGroup) this.findViewById(R.id.Weather);
        WaterGateNameAndID = (EditText) this.findViewById(R.id.WaterGateNameAndID);
        City = (EditText) this.findViewById(R.id.City);
        Town = (EditText) this.findViewById(R.id.Town);
        InspectionStation_K = (EditText) this.findViewById(R.id.InspectionStation_K);
        LeftOrRightBank = (RadioGroup) this.findViewById(R.id.LeftOrRightBank);
        E = (EditText) this.findViewById(R.id.E);
        N = (EditText) this.findViewById(R.id.N);
        WaterGateSize_W = (EditText) this.findViewById(R.id.WaterGateSize_W);
        WaterGateSize_H = (EditText) this.findViewById(R.id.WaterGateSize_H);
        WaterGateSize_R = (EditText) this.findViewById(R.id.WaterGateSize_R);
        WaterGateSize_C = (EditText) this.findViewById(R.id.WaterGateSize_C);
        Door = (RadioGroup) this.findViewById(R.id.Door);
        Door_Others = (EditText) this.findViewById(R.id.Door_Others);
        OverhangDoor = (RadioGroup) this.findViewById(R.id.OverhangDoor);
        OverhangDoor_Others = (EditText) this.findViewById(R.id.OverhangDoor_Others);
        Irregular = (RadioGroup) this.findViewById(R.id.Irregular);
        EarthquakeLevel = (EditText) this.findViewById(R.id.EarthquakeLevel);
        Typhoon = (RadioGroup) this.findViewById(R.id.Typhoon);
        Appear = (EditText) this.findViewById(R.id.Appear);
        SituationNow = (RadioGroup) this.findViewById(R.id.SituationNow);
        SituationNow_Others = (EditText) this.findViewById(R.id.SituationNow_Others);
        RecentlyRepair = (RadioGroup) this.findViewById(R.id.RecentlyRepair);
        RecentlyRepairDate = (EditText) this.findViewById(R.id.RecentlyRepairDate);
        IrregularDestructionMechanism = (EditText) this.findViewById(R.id.IrregularDestructionMechanism);
        IrregularAvoidSecondMechanism = (EditText) this.findViewById(R.id.IrregularAvoidSecondMechanism);
        ImportantProblem = (EditText) this.findViewById(R.id.ImportantProblem);
        ImproveWay = (EditText) this.findViewById(R.id.ImproveWay);
        editTextR = (EditText) this.findViewById(R.id.editTextR);

        DoorLook = (RadioGroup) this.findViewById(R.id.DoorLook);
        Operating = (RadioGroup) this.findViewById(R.id.Operating);
        Electronic = (RadioGroup) this.findViewById(R.id.Electronic);
        radioGroup22 = (RadioGroup) this.findViewById(R.id.radioGroup22);
        radioGroup23 = (RadioGroup) this.findViewById(R.id.radioGroup23);
        WaterChannel = (RadioGroup) this.findViewById(R.id.WaterChannel);

        DoorLookImprove_Plan = (TextView) this.findViewById(R.id.DoorLookImprove_Plan);
        DoorLookImprove_Notice = (TextView) this.findViewById(R.id.DoorLookImprove_Notice);
        DoorLookImprove_Now = (TextView) this.findViewById(R.id.DoorLookImprove_Now);

        OperatingImprove_Plan = (TextView) this.findViewById(R.id.OperatingImprove_Plan);
        OperatingImprove_Notice = (TextView) this.findViewById(R.id.OperatingImprove_Notice);
        OperatingImprove_Now = (TextView) this.findViewById(R.id.OperatingImprove_Now);

        ElectronicImprove_Plan = (TextView) this.findViewById(R.id.ElectronicImprove_Plan);
        ElectronicImprove_Notice = (TextView) this.findViewById(R.id.ElectronicImprove_Notice);
        ElectronicImprove_Now = (TextView) this.findViewById(R.id.ElectronicImprove_Now);

        radioGroup22Plan = (TextView) this.findViewById(R.id.radioGroup22Plan);
        radioGroup22Notice = (TextView) this.findViewById(R.id.radioGroup22Notice);
        radioGroup22Now = (TextView) this.findViewById(R.id.radioGroup22Now);

        IrregularDoorLook = (RadioGroup) this.findViewById(R.id.IrregularDoorLook);
        radioGroup30 = (RadioGroup) this.findViewById(R.id.radioGroup30);
        radioGroup60 = (RadioGroup) this.findViewById(R.id.radioGroup60);
        IrregularOperating = (RadioGroup) this.findViewById(R.id.IrregularOperating);
        IrregularGeneratoState = (RadioGroup) this.findViewById(R.id.IrregularGeneratoState);
        IrregularFloodChannel = (RadioGroup) this.findViewById(R.id.IrregularFloodChannel);

        IrregularDLImprove_Notice = (TextView) this.findViewById(R.id.IrregularDLImprove_Notice);
        IrregularDLImprove_Now = (TextView) this.findViewById(R.id.IrregularDLImprove_Now);
        radioGroup60Notice = (TextView) this.findViewById(R.id.radioGroup60Notice);
        radioGroup60Now = (TextView) this.findViewById(R.id.radioGroup60Now);
        IrregularOPImprove_Notice = (TextView) this.findViewById(R.id.IrregularOPImprove_Notice);
        IrregularOPImprove_Now = (TextView) this.findViewById(R.id.IrregularOPImprove_Now);
        // 建立SimpleDateFormat(格式yyyyMMdd, 語系zh_TW) 的物件
        dateFormatter = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN);
        // TYPE_NULL stops tapping these two fields from bringing up a keyboard. Their text is
        // meant to come from the date pickers that onClick opens for them.
        RecentlyRepairDate.setInputType(InputType.TYPE_NULL);
        Appear.setInputType(InputType.TYPE_NULL);
    }

    private void setInteractiveEvents() {
        // The controller receives the current list reference. When onActivityResult later swaps
        // the static field for a new list, it hands that list over explicitly with
        // setPhotoArrayList.
        ivPhotoController = new HSContentPhotoController(this, photoPathAL);
        // logging目前記憶體分配之詳細資訊
        Runtime runtime = Runtime.getRuntime();
        // Used heap is total minus free bytes, and dividing by 1000 gives the logged figure. For
        // example, 52,000,000 bytes logs as 52000 KB.
        long usedMemory = runtime.totalMemory() - runtime.freeMemory();
        Log.i(TAG, "memory init 開始: " + usedMemory / 1000 + " KB.");

        ivPhotoGetBtn.setOnClickListener(this);
        ivUploadBtn.setOnClickListener(this);
        ivCancelBtn.setOnClickListener(this);
        // Only these seven groups react while the user makes choices. Weather, Door, Typhoon,
        // radioGroup30, radioGroup23 and the other groups are read only when the record is saved.
        DoorLook.setOnCheckedChangeListener(this);
        Operating.setOnCheckedChangeListener(this);
        Electronic.setOnCheckedChangeListener(this);
        radioGroup22.setOnCheckedChangeListener(this);
        IrregularDoorLook.setOnCheckedChangeListener(this);
        IrregularOperating.setOnCheckedChangeListener(this);
        radioGroup60.setOnCheckedChangeListener(this);
        RecentlyRepairDate.setOnClickListener(this);
        Appear.setOnClickListener(this);
        // Both pickers open at the date this screen was created.
        Calendar newCalendar = Calendar.getInstance();
        fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // The picker reports a zero-based month, which Calendar.set also expects. The
                // "yyyyMMdd" pattern then prints month index 0 as "01".
                newDate.set(year, monthOfYear, dayOfMonth);
                RecentlyRepairDate.setText(dateFormatter.format(newDate.getTime()));
            }
        },  newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        fromDatePickerDialogE = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                Appear.setText(dateFormatter.format(newDate.getTime()));
            }
        },  newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Builds a list dialog that writes the chosen item into the given EditText. The caller must
     * call show() on the returned dialog, because nothing is shown here.
     */
    private AlertDialog getMutiItemDialog(final String items[], final EditText inET) {
        // 選取項目填入輸入框，「空白」則清空
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if (items[whichButton].equals("空白"))
                    inET.setText("");
                else
                    inET.setText(items[whichButton]);
            }
        });
        return builder.create();
    }

    private void setKnownAttributes(boolean isIrregular) {
        // Besides returning a fix, getLocation registers update listeners on the enabled
        // providers. onDestroy removes them.
        Location location = getLocation();
        // A fix is used only when both coordinates are positive. For example, (22.6, 120.3)
        // replaces the defaults, while a fix with longitude -70 leaves the default coordinates in
        // place.
        if (location != null && location.getLatitude() > 0 && location.getLongitude() > 0) {
            lat = location.getLatitude();
            lng = location.getLongitude();
        }

        HSLocation mHSLocation = new HSLocation();
        mHSLocation.longitide = lng;
        mHSLocation.latitude = lat;
        // isSaveResultOK later reads this static object, so the stored coordinates are the ones
        // taken when the screen opened, not at save time.
        HSLocation.CURRENT_LOCATION = mHSLocation;
        setLatLonText(HSLocation.CURRENT_LOCATION.latitude, HSLocation.CURRENT_LOCATION.longitide);  // wgs84
        ivUserName = SharedPreferencesModal.getSharedPreferences(this, "name");
        String attributeString = "\n維護操作人員:" + this.ivUserName + "\n專案代碼:" + this.projectID;
        ivAttributeTV.setText(attributeString);
        // The irregular mode hides ivTR5Layout and shows both irregular sections. The regular mode
        // hides the irregular sections and leaves ivTR5Layout as inflated.
        if (isIrregular == true) {
            ivTR5Layout.setVisibility(View.GONE);
            IrregularWLayout.setVisibility(View.VISIBLE);
            IrregularLayout.setVisibility(View.VISIBLE);
        } else{
            IrregularWLayout.setVisibility(View.GONE);
            IrregularLayout.setVisibility(View.GONE);
        }
        // The fields below read HSInspectProject.CURRENT_PP_PRJOECT, so it must be set before this
        // activity starts. If it is null, the field accesses throw a NullPointerException.
        CheckDate.setText(String.valueOf(HSLib.getCurrentTimeStringInspectionDate()));
        WaterGateNameAndID.setText(HSInspectProject.CURRENT_PP_PRJOECT.Name);
        ExportDrain.setText(HSInspectProject.CURRENT_PP_PRJOECT.RiverExport);
        City.setText(HSInspectProject.CURRENT_PP_PRJOECT.City);
        Town.setText(HSInspectProject.CURRENT_PP_PRJOECT.Town);
        E.setText(HSInspectProject.CURRENT_PP_PRJOECT.E);
        N.setText(HSInspectProject.CURRENT_PP_PRJOECT.N);
    }

    public void setLatLonText(double lat, double lon) {
        // Rounds each value to four decimals. For example, (22.62739, 120.30142) is shown as
        // "(22.6274,120.3014)".
        String latLonString = String.format("(%1$.4f,%2$.4f)", lat, lon);
        ivLatLonTV.setText(latLonString);   // wgs84
    }

    private static final int MAKE_TOAST_TEXT = 1;

    /**
     * The checks are independent ifs, but the five views are distinct objects, so one click
     * matches at most one branch.
     */
    public void onClick(View v) {
        if (v == ivPhotoGetBtn)
            gotoPhotoGallary();
        if (v == ivUploadBtn)
            saveAndUpload();
        if (v == ivCancelBtn)
            cancel();
        if (v == RecentlyRepairDate)
            fromDatePickerDialog.show();
        if (v == Appear)
            fromDatePickerDialogE.show();
    }

    // Position the text based on the selection
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A group's checked ID maps to its child position: 0 shows Plan, 1 shows Notice and 2
        // shows Now, and the other two labels become INVISIBLE, which keeps their layout space.
        // After a clearCheck the ID is -1, findViewById returns null and indexOfChild gives -1, so
        // no branch runs and the labels keep their last state.
        if (group == DoorLook) {
            int checkedRadioButtonId = DoorLook.getCheckedRadioButtonId();
            View radioButton  = DoorLook.findViewById(checkedRadioButtonId);
            int index = DoorLook.indexOfChild(radioButton);
            if (index == 0) {
                DoorLookImprove_Plan.setVisibility(View.VISIBLE);  //機組老舊且必須經常維修。
                DoorLookImprove_Notice.setVisibility(View.INVISIBLE);
                DoorLookImprove_Now.setVisibility(View.INVISIBLE);
            } else if (index == 1) {
                DoorLookImprove_Plan.setVisibility(View.INVISIBLE);
                DoorLookImprove_Notice.setVisibility(View.VISIBLE);  //操作時有異常現象，但仍能維持正常運轉。
                DoorLookImprove_Now.setVisibility(View.INVISIBLE);
            } else if (index == 2) {
                DoorLookImprove_Plan.setVisibility(View.INVISIBLE);
                DoorLookImprove_Notice.setVisibility(View.INVISIBLE);
                DoorLookImprove_Now.setVisibility(View.VISIBLE);  //抽水機組無法正常運轉。
            }
        }else if (group == Operating) {
            int checkedRadioButtonId = Operating.getCheckedRadioButtonId();
            View radioButton  = Operating.findViewById(checkedRadioButtonId);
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
        }else if (group == Electronic) {
            int checkedRadioButtonId = Electronic.getCheckedRadioButtonId();
            View radioButton  = Electronic.findViewById(checkedRadioButtonId);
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
        }else if (group == radioGroup22) {
            int checkedRadioButtonId = radioGroup22.getCheckedRadioButtonId();
            View radioButton  = radioGroup22.findViewById(checkedRadioButtonId);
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
                radioGroup22Now.setVisibility(View.VISIBLE);  //操作設備無法正常運轉。
            }


        }else if (group == IrregularDoorLook) {
            int checkedRadioButtonId = IrregularDoorLook.getCheckedRadioButtonId();
            View radioButton  = IrregularDoorLook.findViewById(checkedRadioButtonId);
            int index = IrregularDoorLook.indexOfChild(radioButton);
            if (index == 0) {
                IrregularDLImprove_Notice.setVisibility(View.VISIBLE);
                IrregularDLImprove_Now.setVisibility(View.INVISIBLE);
            } else if (index == 1) {
                IrregularDLImprove_Notice.setVisibility(View.INVISIBLE);
                IrregularDLImprove_Now.setVisibility(View.VISIBLE);
            }

        }else if (group == radioGroup60) {
            int checkedRadioButtonId = radioGroup60.getCheckedRadioButtonId();
            View radioButton  = radioGroup60.findViewById(checkedRadioButtonId);
            int index = radioGroup60.indexOfChild(radioButton);
            if (index == 0) {
                radioGroup60Notice.setVisibility(View.VISIBLE);
                radioGroup60Now.setVisibility(View.INVISIBLE);
            } else if (index == 1) {
                radioGroup60Notice.setVisibility(View.INVISIBLE);
                radioGroup60Now.setVisibility(View.VISIBLE);
            }

        }else if (group == IrregularOperating) {
            int checkedRadioButtonId = IrregularOperating.getCheckedRadioButtonId();
            View radioButton  = IrregularOperating.findViewById(checkedRadioButtonId);
            int index = IrregularOperating.indexOfChild(radioButton);
            if (index == 0) {
                IrregularOPImprove_Notice.setVisibility(View.VISIBLE);
                IrregularOPImprove_Now.setVisibility(View.INVISIBLE);
            } else if (index == 1) {
                IrregularOPImprove_Notice.setVisibility(View.INVISIBLE);
                IrregularOPImprove_Now.setVisibility(View.VISIBLE);
            }
        }
    }

    // Start Acitivity for MultiPhotos Selection
    private void gotoPhotoGallary() {
        // The "Type" extra is set to 2 for the grid screen. The chosen paths come back as the
        // "paths" string list under PhotoPickMoreRequestCode.
        Intent intent = new Intent();
        intent.setClass(this, HSImageGridActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("Type", 2);
        intent.putExtras(bundle);
        Runtime runtime = Runtime.getRuntime();
        long usedMemory = runtime.totalMemory() - runtime.freeMemory();
        Log.i(TAG, "memory  gotoPhotoGallary 之前: " + usedMemory / 1000 + " KB.");
        startActivityForResult(intent, PhotoPickMoreRequestCode);
    }

    /**
     * Each step runs only when the one before it succeeds. A failed photo check shows a reminder
     * and stores nothing, and a failed insert uploads nothing.
     */
    private void saveAndUpload() {
        boolean isReadyToSave = isReadyToSave();
        if (isReadyToSave) {
            boolean isSaveResultOK = isSaveResultOK();
            if (isSaveResultOK) {
                uploadResult();
            }
        }
    }

    private boolean isReadyToSave() {  // 照片數量檢查
        HydraulicStructure mHS = HydraulicStructure.CURRENT_HS;
        // The count must be exactly six, matching the six caption fields. With five or seven
        // photos, the reminder appears and no record is built.
        if (photoPathAL.size() != 6) {
            showRemindAlertDialog("需選擇6張相片上傳!");
            return false;
        }
        return true;
    }

    private boolean isSaveResultOK() {  //Insert
        // Stays false unless insertData returns a row ID of 0 or more.
        boolean result = false;

        // Stored as the text "true" or "false".
        String isIrregularString = String.valueOf(isIrregular);
        ImproveInPlan = "";
        ImproveInNotice = "";
        ImproveInNow = "";
        String ivUserAccount = SharedPreferencesModal.getSharedPreferences(this, "account");
        String dateString = HSLib.getCurrentTimeString();
        // The coordinates are stored as Java's decimal text of the doubles, not with the
        // four-decimal rounding used on screen.
        String latString = ""+HSLocation.CURRENT_LOCATION.latitude;
        String lonString = ""+HSLocation.CURRENT_LOCATION.longitide;

        // The record header is built as a JSON string by hand concatenation, so field names and
        // order here are what the stored HeadAndToe column holds; field text is inserted escaped.
        String HeadAns = "{\"Header\":{\"Management\":\""+jsonText(Management.getText())+"\",\"CheckDate\":\""+jsonText(CheckDate.getText())+"\",\"WaterGateNameAndID\":\"" +jsonText(WaterGateNameAndID.getText())+"\",\"Weather\":[";
        // Each single-choice group is written as an array with one "1+_" or "0+_" flag per option,
        // in a fixed order. For example, Weather position 1 gives ["0+_晴","1+_陰","0+_雨"]. When
        // nothing is checked the position is -1 and the all-zero array is written.
        int checkedRadioButtonId = Weather.getCheckedRadioButtonId();
        View radioButton  = Weather.findViewById(checkedRadioButtonId);
        int index = Weather.indexOfChild(radioButton);
        if (index == 0) {
            HeadAns = HeadAns + "\"1+_晴\",\"0+_陰\",\"0+_雨\"]";
        } else if (index == 1) {
            HeadAns = HeadAns + "\"0+_晴\",\"1+_陰\",\"0+_雨\"]";
        } else if (index == 2) {
            HeadAns = HeadAns + "\"0+_晴\",\"0+_陰\",\"1+_雨\"]";
        }else{
            HeadAns = HeadAns + "\"0+_晴\",\"0+_陰\",\"0+_雨\"]";
        }
        // The Location key takes its text from InspectionStation_K.
        HeadAns = HeadAns + ",\"ExportDrain\":\""+jsonText(ExportDrain.getText())+"\",\"City\":\""+jsonText(City.getText())+"\",\"Town\":\""+jsonText(Town.getText())+"\",\"Location\":\""
                +jsonText(InspectionStation_K.getText())+"\",\"LeftOrRightBank\":[";

        int checkedRadioButtonId1 = LeftOrRightBank.getCheckedRadioButtonId();
        View radioButton1  = LeftOrRightBank.findViewById(checkedRadioButtonId1);
        int index1 = LeftOrRightBank.indexOfChild(radioButton1);
        if (index1 == 0) {
            HeadAns = HeadAns + "\"1+_左岸\",\"0+_右岸\"]";
        } else if (index1 == 1) {
            HeadAns = HeadAns + "\"0+_左岸\",\"1+_右岸\"]";
        }else{
            HeadAns = HeadAns + "\"0+_左岸\",\"0+_右岸\"]";
        }
        // The four size fields are stored under other keys: W under CMS_1, H under Quantity_1, R
        // under CMS_2 and C under Quantity_2.
        HeadAns = HeadAns + ",\"E\":\""+jsonText(E.getText())+"\",\"N\":\""+jsonText(N.getText())+"\",\"CMS_1\":\""+jsonText(WaterGateSize_W.getText())+"\",\"Quantity_1\":\""
                +jsonText(WaterGateSize_H.getText())+"\",\"CMS_2\":\""+jsonText(WaterGateSize_R.getText())+"\",\"Quantity_2\":\""
                +jsonText(WaterGateSize_C.getText())+"\",\"PumperType\":[";

        int checkedRadioButtonId2 = Door.getCheckedRadioButtonId();
        View radioButton2  = Door.findViewById(checkedRadioButtonId2);
        int index2 = Door.indexOfChild(radioButton2);
        if (index2 == 0) {
            HeadAns = HeadAns + "\"1+_豎軸式\",\"0+_沈水式\",\"0+_其他\"]";
        } else if (index2 == 1) {
            HeadAns = HeadAns + "\"0+_豎軸式\",\"1+_沈水式\",\"0+_其他\"]";
        }else if (index2 == 2) {
            HeadAns = HeadAns + "\"0+_豎軸式\",\"0+_沈水式\",\"1+_其他\"]";
        }else{
            HeadAns = HeadAns + "\"0+_豎軸式\",\"0+_沈水式\",\"0+_其他\"]";
        }

        HeadAns = HeadAns + ",\"PumperType_Others\":\""+jsonText(Door_Others.getText())+"\"";

        // Only irregular records contain DisasterType, Typhoon, Earthquake and Appear_Y, placed
        // between PumperType_Others and SituationNow. The Irregular group's position index3 is
        // read here but not written.
        if (isIrregular == true){
            int checkedRadioButtonId3 = Irregular.getCheckedRadioButtonId();
            View radioButton3  = Irregular.findViewById(checkedRadioButtonId3);
            int index3 = Irregular.indexOfChild(radioButton3);

            // The checkboxes are looked up at save time. Their flags are independent, so several
            // can be 1. For example, checking the first and third gives
            // ["1+_地震","0+_颱風","1+_豪雨","0+_發現破壞"].
            CheckBox checkBox = (CheckBox) findViewById(R.id.checkBox);
            CheckBox checkBox2 = (CheckBox) findViewById(R.id.checkBox2);
            CheckBox checkBox3 = (CheckBox) findViewById(R.id.checkBox3);
            CheckBox checkBox4 = (CheckBox) findViewById(R.id.checkBox4);
            Boolean b1 = checkBox.isChecked();
            Boolean b2 = checkBox2.isChecked();
            Boolean b3 = checkBox3.isChecked();
            Boolean b4 = checkBox4.isChecked();

            HeadAns = HeadAns+ ",\"DisasterType\":[\""+(b1 ? "1" : "0")+"+_地震\",\""+(b2 ? "1" : "0")+"+_颱風\",\""+(b3 ? "1" : "0")+"+_豪雨\",\""+(b4 ? "1" : "0")+"+_發現破壞\"]";

            int checkedRadioButtonId4 = Typhoon.getCheckedRadioButtonId();
            View radioButton4  = Typhoon.findViewById(checkedRadioButtonId4);
            int index4 = Typhoon.indexOfChild(radioButton4);
            if (index4 == 0) {
                HeadAns = HeadAns + ",\"Typhoon\":[\"1+_輕度\",\"0+_中度\",\"0+_強烈以上\"]";
            } else if (index4 == 1) {
                HeadAns = HeadAns + ",\"Typhoon\":[\"0+_輕度\",\"1+_中度\",\"0+_強烈以上\"]";
            }else if (index4 == 2) {
                HeadAns = HeadAns + ",\"Typhoon\":[\"0+_輕度\",\"0+_中度\",\"1+_強烈以上\"]";
            }else{
                HeadAns = HeadAns + ",\"Typhoon\":[\"0+_輕度\",\"0+_中度\",\"0+_強烈以上\"]";
            }

            HeadAns = HeadAns + ",\"Earthquake\":\""+jsonText(EarthquakeLevel.getText())+"\"" +","+"\"Appear_Y\":\""+jsonText(Appear.getText())+"\"";

        }

        HeadAns = HeadAns + ",\"SituationNow\":[";
        int checkedRadioButtonId5 = SituationNow.getCheckedRadioButtonId();
        View radioButton5  = SituationNow.findViewById(checkedRadioButtonId5);
        int index5 = SituationNow.indexOfChild(radioButton5);
        if (index5 == 0) {
            HeadAns = HeadAns + "\"1+_社區部落\",\"0+_工廠學校\",\"0+_農田原野\",\"0+_其他\"]";
        } else if (index5 == 1) {
            HeadAns = HeadAns + "\"0+_社區部落\",\"1+_工廠學校\",\"0+_農田原野\",\"0+_其他\"]";
        }else if (index5 == 2) {
            HeadAns = HeadAns + "\"0+_社區部落\",\"0+_工廠學校\",\"1+_農田原野\",\"0+_其他\"]";
        }else if (index5 == 3) {
            HeadAns = HeadAns + "\"0+_社區部落\",\"0+_工廠學校\",\"0+_農田原野\",\"1+_其他\"]";
        }else{
            HeadAns = HeadAns + "\"0+_社區部落\",\"0+_工廠學校\",\"0+_農田原野\",\"0+_其他\"]";
        }
        HeadAns = HeadAns + ",\"SituationNow_Others\":\""+jsonText(SituationNow_Others.getText())+"\"" +","+"\"RecentlyRepair\":[";

        int checkedRadioButtonId6 = RecentlyRepair.getCheckedRadioButtonId();
        View radioButton6  = RecentlyRepair.findViewById(checkedRadioButtonId6);
        int index6 = RecentlyRepair.indexOfChild(radioButton6);
        if (index6 == 0) {
            HeadAns = HeadAns + "\"1+_無\",\"0+_有\"]";
        } else if (index6 == 1) {
            HeadAns = HeadAns + "\"0+_無\",\"1+_有\"]";
        }else{
            HeadAns = HeadAns + "\"0+_無\",\"0+_有\"]";
        }
        // The trailing "}" closes the Header object. The Footer branch below then adds the final
        // "}}", which closes the Footer and the outer object.
        HeadAns = HeadAns + ",\"RecentlyRepairY\":\""+jsonText(RecentlyRepairDate.getText())+"\"" +","+"\"RecentlyRepairR\":\""+jsonText(editTextR.getText())+"\"}";
        if (isIrregular == true){
            // The two modes use different Footer keys. CheckMan takes ivUserName, loaded in
            // setKnownAttributes.
            HeadAns = HeadAns+ ",\"Footer\":{\"DestructionMechanism\":\""+jsonText(IrregularDestructionMechanism.getText())+"\"" +","+"\"AvoidSecondMechanism\":\""+jsonText(IrregularAvoidSecondMechanism.getText())+"\"" +","+"\"CheckMan\":\""+ivUserName+"\"}}";
        }else{
            HeadAns = HeadAns+ ",\"Footer\":{\"ImportantProblem\":\""+jsonText(ImportantProblem.getText())+"\"" +","+"\"ImproveWay\":\""+jsonText(ImproveWay.getText())+"\"" +","+"\"CheckMan\":\""+ivUserName+"\"}}";
        }

        HeadAndToe = HeadAns;
        // Each checked group adds one "Key":{...} member to one of the three finding strings. The
        // emptiness test decides whether a comma is needed, and the braces are added at the end.
        // For example, IrregularDoorLook position 1 plus IrregularGeneratoState position 0 gives
        // ImproveInNow = {"Pumper":{...},"Oil":{...}}.
        if (isIrregular == true){
            int checkedRadioButtonId7 = IrregularDoorLook.getCheckedRadioButtonId();
            View radioButton7  = IrregularDoorLook.findViewById(checkedRadioButtonId7);
            int index7 = IrregularDoorLook.indexOfChild(radioButton7);
            // The Pumper entry is the first to be added, and the strings were reset above, so it
            // can be assigned without a comma check.
            if (index7 == 0) {
                ImproveInNotice = "\"Pumper\":{\"Improve_Notice\":[\"1+_抽水機操作時有異聲，但仍能正常運轉。\"]}";
            } else if (index7 == 1) {
                ImproveInNow = "\"Pumper\":{\"Improve_Now\":[\"1+_抽水機無法正常運轉。\"]}";
            }

            // Only position 0 of radioGroup30 produces a finding, the Power entry in Now. The
            // other choices add nothing.
            int checkedRadioButtonId8 = radioGroup30.getCheckedRadioButtonId();
            View radioButton8  = radioGroup30.findViewById(checkedRadioButtonId8);
            int index8 = radioGroup30.indexOfChild(radioButton8);
            if (index8 == 0) {
                // Appended like the other findings, so a Pumper entry set just above is kept.
                ImproveInNow = (ImproveInNow.equals("") ? "" : ImproveInNow + ",") + "\"Power\":{\"Improve_Now\":[\"1+_備用電源失效。\"]}" ;
            }

            int checkedRadioButtonId9 = radioGroup60.getCheckedRadioButtonId();
            View radioButton9  = radioGroup60.findViewById(checkedRadioButtonId9);
            int index9 = radioGroup60.indexOfChild(radioButton9);
            if (index9 == 0) {
                if (ImproveInNotice.equals("")) {
                    ImproveInNotice = "\"Interception\":{\"Improve_Notice\":[\"1+_攔污撈污設施操作時有異聲，但仍能正常運轉。\"]}";
                }else {
                    ImproveInNotice = ImproveInNotice+",\"Interception\":{\"Improve_Notice\":[\"1+_攔污撈污設施操作時有異聲，但仍能正常運轉。\"]}";
                }
            } else if (index9 == 1) {
                if (ImproveInNow.equals("")) {
                    ImproveInNow = "\"Interception\":{\"Improve_Now\":[\"1+_攔污撈污設施無法正常運轉。\"]}";
                }else{
                    ImproveInNow =ImproveInNow+",\"Interception\":{\"Improve_Now\":[\"1+_攔污撈污設施無法正常運轉。\"]}";
                }
            }
            int checkedRadioButtonId10 = IrregularOperating.getCheckedRadioButtonId();
            View radioButton10  = IrregularOperating.findViewById(checkedRadioButtonId10);
            int index10 = IrregularOperating.indexOfChild(radioButton10);
            if (index10 == 0) {
                if (ImproveInNotice.equals("")) {
                    ImproveInNotice = "\"Operating\":{\"Improve_Notice\":[\"1+_抽水機操作時有異聲，但仍能正常運轉。\"]}";
                }else {
                    ImproveInNotice = ImproveInNotice+",\"Operating\":{\"Improve_Notice\":[\"1+_抽水機操作時有異聲，但仍能正常運轉。\"]}";
                }
            } else if (index10 == 1) {
                if (ImproveInNow.equals("")) {
                    ImproveInNow = "\"Operating\":{\"Improve_Now\":[\"1+_抽水機無法正常運轉。\"]}";
                }else{
                    ImproveInNow =ImproveInNow +",\"Operating\":{\"Improve_Now\":[\"1+_抽水機無法正常運轉。\"]}";
                }
            }
            int checkedRadioButtonId11 = IrregularGeneratoState.getCheckedRadioButtonId();
            View radioButton11  = IrregularGeneratoState.findViewById(checkedRadioButtonId11);
            int index11 = IrregularGeneratoState.indexOfChild(radioButton11);
            // Only position 0 counts here, adding the Oil entry to Now.
            if (index11 == 0) {
                if (ImproveInNow.equals("")) {
                    ImproveInNow = "\"Oil\":{\"Improve_Now\":[\"1+_不足供48小時使用。\"]}" ;
                }else {
                    ImproveInNow = ImproveInNow + ",\"Oil\":{\"Improve_Now\":[\"1+_不足供48小時使用。\"]}";
                }
            }
            int checkedRadioButtonId12 = IrregularFloodChannel.getCheckedRadioButtonId();
            View radioButton12  = IrregularFloodChannel.findViewById(checkedRadioButtonId12);
            int index12 = IrregularFloodChannel.indexOfChild(radioButton12);
            if (index12 == 0) {
                if (ImproveInNow.equals("")) {
                    ImproveInNow = "\"FloodChannel\":{\"Improve_Now\":[\"1+_水門上游水道中，有雜物或雜物可能崩落造成水門無法順利啟閉或無法全關的現象；前池及抽水池中，有足以讓抽水機吸入造成故障的雜物。\"]}";
                }else {
                    ImproveInNow = ImproveInNow + ",\"FloodChannel\":{\"Improve_Now\":[\"1+_水門上游水道中，有雜物或雜物可能崩落造成水門無法順利啟閉或無法全關的現象；前池及抽水池中，有足以讓抽水機吸入造成故障的雜物。\"]}";
                }
            }

            // No irregular group adds to ImproveInPlan, so in this mode it is always stored as
            // "{}".
            ImproveInPlan = "{"+ImproveInPlan+"}";
            ImproveInNotice = "{"+ImproveInNotice+"}";
            ImproveInNow = "{"+ImproveInNow+"}";

        } else{

            // In regular mode, position 0 adds to Plan, 1 to Notice and 2 to Now, so each group
            // adds at most one member. The JSON keys follow this sequence, not the field names:
            // DoorLook writes Pumper, Operating writes Power, Electronic writes Interception and
            // radioGroup22 writes Operating. For example, DoorLook 0 with Operating 2 gives Plan
            // {"Pumper":...}, Notice {} and Now {"Power":...}.
            int checkedRadioButtonId7 = DoorLook.getCheckedRadioButtonId();
            View radioButton7  = DoorLook.findViewById(checkedRadioButtonId7);
            int index7 = DoorLook.indexOfChild(radioButton7);
            if (index7 == 0) {
                ImproveInPlan = "\"Pumper\":{\"Improve_Plan\":[\"1+_機組老舊且必須經常作維修。\"]}";
            } else if (index7 == 1) {
                ImproveInNotice = "\"Pumper\":{\"Improve_Notice\":[\"1+_操作時有異常現象，但仍能維持正常運轉。\"]}";
            } else if (index7 == 2) {
                ImproveInNow = "\"Pumper\":{\"Improve_Now\":[\"1+_抽水機組無法正常運轉。\"]}";
            }

            int checkedRadioButtonId8 = Operating.getCheckedRadioButtonId();
            View radioButton8  = Operating.findViewById(checkedRadioButtonId8);
            int index8 = Operating.indexOfChild(radioButton8);
            if (index8 == 0) {
                if (ImproveInPlan.equals("")) {
                    ImproveInPlan = "\"Power\":{\"Improve_Plan\":[\"1+_設備老舊且必須經常作維修。\"]}";
                }else {
                    ImproveInPlan = ImproveInPlan+",\"Power\":{\"Improve_Plan\":[\"1+_設備老舊且必須經常作維修。\"]}";
                }
            } else if (index8 == 1) {
                if (ImproveInNotice.equals("")) {
                    ImproveInNotice = "\"Power\":{\"Improve_Notice\":[\"1+_運轉時有異常現象，但仍能維持正常運轉。\"]}";
                }else {
                    ImproveInNotice = ImproveInNotice+",\"Power\":{\"Improve_Notice\":[\"1+_運轉時有異常現象，但仍能維持正常運轉。\"]}";
                }
            } else if (index8 == 2) {
                if (ImproveInNow.equals("")) {
                    ImproveInNow = "\"Power\":{\"Improve_Now\":[\"1+_動力設備無法正常運轉。\"]}" ;
                }else{
                    ImproveInNow =ImproveInNow+",\"Power\":{\"Improve_Now\":[\"1+_動力設備無法正常運轉。\"]}";
                }
            }

            int checkedRadioButtonId9 = Electronic.getCheckedRadioButtonId();
            View radioButton9  = Electronic.findViewById(checkedRadioButtonId9);
            int index9 = Electronic.indexOfChild(radioButton9);
            if (index9 == 0) {
                if (ImproveInPlan.equals("")) {
                    ImproveInPlan = "\"Interception\":{\"Improve_Plan\":[\"1+_設備老舊且必須經常作維修。\"]}";
                }else {
                    ImproveInPlan = ImproveInPlan+",\"Interception\":{\"Improve_Plan\":[\"1+_設備老舊且必須經常作維修。\"]}";
                }
            } else if (index9 == 1) {
                if (ImproveInNotice.equals("")) {
                    ImproveInNotice = "\"Interception\":{\"Improve_Notice\":[\"1+_運轉時有異常現象，但仍能維持正常運轉。\"]}";
                }else{
                    ImproveInNotice = ImproveInNotice +",\"Interception\":{\"Improve_Notice\":[\"1+_運轉時有異常現象，但仍能維持正常運轉。\"]}";
                }
            } else if (index9 == 2) {
                if (ImproveInNow.equals("")) {
                    ImproveInNow = "\"Interception\":{\"Improve_Now\":[\"1+_攔污撈污設備無法正常運轉。\"]}";
                }else{
                    ImproveInNow =ImproveInNow+",\"Interception\":{\"Improve_Now\":[\"1+_攔污撈污設備無法正常運轉。\"]}";
                }
            }

            int checkedRadioButtonId10 = radioGroup22.getCheckedRadioButtonId();
            View radioButton10  = radioGroup22.findViewById(checkedRadioButtonId10);
            int index10 = radioGroup22.indexOfChild(radioButton10);
            if (index10 == 0) {
                if (ImproveInPlan.equals("")) {
                    ImproveInPlan = "\"Operating\":{\"Improve_Plan\":[\"1+_設備老舊且必須經常作維修。\"]}";
                }else{
                    ImproveInPlan = ImproveInPlan+",\"Operating\":{\"Improve_Plan\":[\"1+_設備老舊且必須經常作維修。\"]}";
                }
            } else if (index10 == 1) {
                if (ImproveInNotice.equals("")) {
                    ImproveInNotice = "\"Operating\":{\"Improve_Notice\":[\"1+_運轉時有異常現象，但仍能維持正常運轉。\"]}";
                }else{
                    ImproveInNotice = ImproveInNotice+",\"Operating\":{\"Improve_Notice\":[\"1+_運轉時有異常現象，但仍能維持正常運轉。\"]}";
                }
            } else if (index10 == 2) {
                if (ImproveInNow.equals("")) {
                    ImproveInNow = "\"Operating\":{\"Improve_Now\":[\"1+_操作設備無法正常運轉。\"]}";
                }else{
                    ImproveInNow =ImproveInNow+",\"Operating\":{\"Improve_Now\":[\"1+_操作設備無法正常運轉。\"]}";
                }
            }

            // radioGroup23 and WaterChannel each count only at position 0, adding Oil and
            // FloodChannel to Now.
            int checkedRadioButtonId11 = radioGroup23.getCheckedRadioButtonId();
            View radioButton11  = radioGroup23.findViewById(checkedRadioButtonId11);
            int index11 = radioGroup23.indexOfChild(radioButton11);
            if (index11 == 0) {
                if (ImproveInNow.equals("")) {
                    ImproveInNow = "\"Oil\":{\"Improve_Now\":[\"1+_不足供72小時使用。\"]}";
                }else{
                    ImproveInNow =ImproveInNow+",\"Oil\":{\"Improve_Now\":[\"1+_不足供72小時使用。\"]}";
                }
            }

            int checkedRadioButtonId12 = WaterChannel.getCheckedRadioButtonId();
            View radioButton12  = WaterChannel.findViewById(checkedRadioButtonId12);
            int index12 = WaterChannel.indexOfChild(radioButton12);
            if (index12 == 0) {
                if (ImproveInNow.equals("")) {
                    ImproveInNow = "\"FloodChannel\":{\"Improve_Now\":[\"1+_水門上游水道中，有雜物或雜物可能崩落，造成水門無法順利啟閉或無法全關的現象；前池及抽水池中，有足以讓抽水機吸入造成故障的雜物。\"]}";
                }else{
                    ImproveInNow = ImproveInNow +",\"FloodChannel\":{\"Improve_Now\":[\"1+_水門上游水道中，有雜物或雜物可能崩落，造成水門無法順利啟閉或無法全關的現象；前池及抽水池中，有足以讓抽水機吸入造成故障的雜物。\"]}";
                }
            }

            ImproveInPlan = "{"+ImproveInPlan+"}";
            ImproveInNotice = "{"+ImproveInNotice+"}";
            ImproveInNow = "{"+ImproveInNow+"}";
        }

        String projName = HSInspectProject.CURRENT_PP_PRJOECT.projName;
        String opType = HSInspectProject.CURRENT_PP_PRJOECT.opType;
        String ivOtherString = ivOtherET.getText().toString();
        String msg1String = ivPhotoMsg1ET.getText().toString();
        String msg2String = ivPhotoMsg2ET.getText().toString();
        String msg3String = ivPhotoMsg3ET.getText().toString();
        String msg4String = ivPhotoMsg4ET.getText().toString();
        String msg5String = ivPhotoMsg5ET.getText().toString();
        String msg6String = ivPhotoMsg6ET.getText().toString();
        // The photo URLs are derived from the current static photo list, which isReadyToSave has
        // just confirmed holds six paths.
        String urlsByJsonString = HSLib.getJsonPhotoUrls(photoPathAL);
        // insertData takes its arguments by position, so inserting or dropping one value would
        // shift every later value into the next parameter. Fixed values such as "false", "1", "正常"
        // and empty strings fill the positions this form does not collect.
        PumpInspectRecord mHSRecord = new PumpInspectRecord(this,false);
        try {
            // ivRecordID is reset before the insert, so if the insert throws, it stays -1 and the
            // method returns false.
            this.ivRecordID = -1;
            ivRecordID = mHSRecord.insertData(ivUserAccount, ivUserName, latString, lonString, projectID, Facilities,
                    HSInspectProject.TYPE_Pump,"", isIrregularString,Period, dateString, urlsByJsonString,
                    msg1String, msg2String, msg3String, msg4String, msg5String, msg6String,
                    "false","","","","","","","",""
                    , HeadAndToe,ImproveInPlan,ImproveInNotice,ImproveInNow, Facilities,Period,opType,""
                    , projName, "1", "","","","","","", "1",
                    "正常", "正常", "正常", "正常", "正常",ivOtherString,
                    "","","","","","","","","","",""
                    ,"","","");
        } catch (Exception e) {
            // The exception is logged and swallowed. The caller sees false and skips the upload.
            Log.e(TAG, "插入失敗" + e.toString());
        } finally {
            // The record helper is closed whether the insert succeeded or failed.
            mHSRecord.close();
        }
        if (ivRecordID > -1)
            result = true;
        return result;
    }

    /**
     * Backslashes are escaped first, so the backslashes added by the later replacements are not
     * doubled. For example, a"b\c becomes a\"b\\c, and a newline becomes the two characters \n.
     */
    private static String jsonText(CharSequence s) {
        return s.toString().replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
    }

    /**
     * Reads back the row just inserted, using ivRecordID as a string. It copies every column into
     * the map by name as string values, then closes the cursor and the helper before starting the
     * upload task.
     */
    private void uploadResult() {
        PumpInspectRecord mHSRecord = new PumpInspectRecord(this,false);
        Cursor cursor = mHSRecord.getDataByID(""+ivRecordID);
        // The query by ID is expected to return the inserted row as its first and only row.
        cursor.moveToFirst();
        HashMap<String, String> dataMap = new HashMap<String, String>();
        String columnNameArray[] = cursor.getColumnNames();
        for (int i = 0; i < columnNameArray.length; i++) {
            Log.e(TAG, "columnName=" + columnNameArray[i] + " : " + cursor.getString(i));
            dataMap.put(columnNameArray[i], cursor.getString(i));
        }
        cursor.close();
        mHSRecord.close();

        // final save to remote server
        new HSInspectRecordUploadTask(this, true, HSInspectProject.TYPE_Pump).execute(dataMap);
        // With the list empty, a second press of upload fails the six-photo check until new photos
        // are picked.
        photoPathAL.clear();
    }

    /**
     * The only button does nothing except close the dialog, so the user returns to the form
     * unchanged.
     */
    private void showRemindAlertDialog(String value) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("提醒").setIcon(R.drawable.attention_icon).setMessage(value).setPositiveButton("確定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).show();
    }

    /**
     * Leaves without saving, so no row is inserted and nothing is uploaded.
     */
    private void cancel() {
        this.finish();
    }

    /**
     * Only the photo picker's request code is handled. A cancelled pick restarts the photo
     * controller with the list it already holds.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult");
        Log.i(TAG, "RESULT_OK=-1 , RESULT_CANCELED=0");
        Log.i(TAG, "requestCode=" + requestCode);
        Log.i(TAG, "resultCode=" + resultCode);
        if (requestCode == PhotoPickMoreRequestCode) {
            switch (resultCode) {
                case RESULT_OK:
                    Log.i(TAG, "得到PhotoPickMoreRequestCode RESULT_OK");
                    // A RESULT_OK reply is expected to carry an Intent whose extras hold the
                    // "paths" list.
                    final Bundle bundle = data.getExtras();
                    new AsyncTask<Void, Void, Void>() {
                        ProgressDialog sd = null;

                        @Override
                        protected void onPreExecute() {
                            sd = ProgressDialog.show(HSPumpActivity.this, "", getResources().getString(R.string.dialog_loading), true, true);
                        }

                        @Override
                        protected Void doInBackground(Void... arg0) {
                            try {
                                // A non-empty "paths" list replaces the static list and is handed
                                // to the controller. A missing or empty list leaves the old photos
                                // in place and posts a toast request, because doInBackground runs
                                // off the main thread.
                                if (bundle.getStringArrayList("paths") != null && bundle.getStringArrayList("paths").size() > 0) {
                                    photoPathAL = bundle.getStringArrayList("paths");
                                    ivPhotoController.setPhotoArrayList(photoPathAL);
                                } else
                                    myMessageHandler.obtainMessage(MAKE_TOAST_TEXT, "無選取照片").sendToTarget();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            // Runs on the main thread after the background step, whether or not
                            // new paths arrived. It closes the loading dialog and restarts the
                            // photo controller.
                            sd.dismiss();
                            Runtime runtime = Runtime.getRuntime();
                            long usedMemory = runtime.totalMemory() - runtime.freeMemory();
                            Log.i(TAG, "memory gotoPhotoGallary 之後: " + usedMemory / 1000 + " KB.");
                            ivPhotoController.startPhotoController();
                        }
                    }.execute();
                    break;
                case RESULT_CANCELED:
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
     * isLong chooses between the long and short toast durations.
     */
    public void mMakeTextToast(String str, boolean isLong) {
        if (isLong)
            Toast.makeText(HSPumpActivity.this, str, Toast.LENGTH_LONG).show();
        else
            Toast.makeText(HSPumpActivity.this, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * locMan is created lazily in getLocation. listener is replaced on every call to getLocation,
     * and onDestroy unregisters the last one.
     */
    private LocationManager locMan = null;
    private LocationListener listener = null;

    @Override
    protected void onDestroy() {
        // MyLocationListener is an inner class that holds a reference to this activity. Removing
        // the updates stops the location manager from keeping the activity alive after it is
        // destroyed.
        if (locMan != null && listener != null) {
            locMan.removeUpdates(listener);
        }
        super.onDestroy();
    }

    @SuppressLint("MissingPermission")
    private Location getLocation() {
        // For each enabled provider, this registers the do-nothing listener with a 10,000 ms
        // minimum interval and 0 m minimum distance, then reads that provider's last known fix.
        // The returned value comes only from those cached fixes.
        Location result = null;
        if (locMan == null) {
            locMan = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }
        Location gpsLoc = null;
        Location networkLoc = null;
        try {
            listener = new MyLocationListener();
            if (locMan.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locMan.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 0, listener);
                gpsLoc = locMan.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locMan.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 0, listener);
                networkLoc = locMan.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (IllegalArgumentException e) {
            Log.i("error", e.toString());
        }
        if (gpsLoc == null && networkLoc == null)
            return null;
        // For example, a GPS fix at time 1000 and a network fix at time 5000 yields the network
        // fix. When the times are equal, the GPS fix is kept.
        if (gpsLoc != null && networkLoc != null) {
            // 取較新的定位結果
            if (gpsLoc.getTime() < networkLoc.getTime())
                result = networkLoc;
            else
                result = gpsLoc;
            return result;
        }
        // Exactly one of the two fixes is non-null at this point, and it is returned.
        if (networkLoc != null)
            return networkLoc;
        if (gpsLoc != null)
            return gpsLoc;
        return null;
    }

    /**
     * Every callback is empty. The listener exists only so the providers can be asked for updates,
     * and no fix is read from it.
     */
    class MyLocationListener implements LocationListener {

        public void onLocationChanged(Location location) {
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

}
