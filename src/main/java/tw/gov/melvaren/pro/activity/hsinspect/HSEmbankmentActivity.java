/*
 * Runs the drainage-embankment inspection form in one of two variants, regular or irregular,
 * chosen by the "isIrregular" intent extra. The variant changes the title, which layouts are
 * visible and which radio groups feed the saved record. On start the activity binds every widget
 * and wires condition groups to show a Plan, Notice or Now detail view. It also fills known fields
 * from the shared HSInspectProject.CURRENT_PP_PRJOECT and the last known device location, and
 * builds a project code. Photos arrive from HSImageGridActivity into the static photoPathAL list,
 * which is shared with HSContentPhotoController. Upload needs exactly six photos; the form is then
 * turned into JSON strings, inserted as one row through HSEmbankmentInspectRecord, read back and
 * handed to HSInspectRecordUploadTask.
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
import tw.gov.melvaren.pro.data.sqldata.HSEmbankmentInspectRecord;
import tw.gov.melvaren.pro.datatype.HSInspectProject;
import tw.gov.melvaren.pro.datatype.HSLocation;
import tw.gov.melvaren.pro.datatype.HydraulicStructure;

/**
 * Acts as its own click and checked-change listener, so onClick and onCheckedChanged tell sources
 * apart by comparing the event's view against the stored widget fields.
 */
public class HSEmbankmentActivity extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    public static String TAG="HSEmbankmentActivity";
    /**
     * Message code understood by myMessageHandler; a message with this code carries the toast text
     * in its obj field.
     */
    private final static int MAKE_TOAST_TEXT = 1;

    /**
     * Text inputs bound in setUI. Several are prefilled from the current project in
     * setKnownAttributes, and all of them are read as plain text when isSaveResultOK concatenates
     * the JSON.
     */
    private EditText Management, WaterGateSize_W, ExportDrain, City, Town, Appear,
            N, E, IrregularDestructionMechanism, IrregularAvoidSecondMechanism, RecentlyRepairDate,
            ImportantProblem, ImproveWay, editTextR, CheckDate,ivOtherET , EarthquakeLevel ,
            WaterGateNameAndID,InspectionStation_M,InspectionStation_K,SituationNow_Others;
    /**
     * Detail views for the condition groups. onCheckedChanged shows one view of each
     * Plan/Notice/Now triple according to its parent group's chosen index. The radioGroupNN names
     * in this list are declared and cast as TextView, not RadioGroup.
     */
    private TextView title,ivLatLonTV, ivAttributeTV,
            OperatingImprove_Plan, OperatingImprove_Notice,OperatingImprove_Now,
            ElectronicImprove_Plan, ElectronicImprove_Notice, ElectronicImprove_Now,
            WaterChannelPlan, WaterChannelNotice, WaterChannelNow,
            IrregularDLImprove_Now, IrregularDLImprove_Notice, IrregularDLImprove_Plan,
            IrregularOperatingPlan, IrregularOperatingNotice,IrregularOperatingNow,
            IrregularFloodChannelPlan,IrregularFloodChannelNotice,IrregularFloodChannelNow,
            IrregularGeneratoStatePlan,IrregularGeneratoStateNotice,IrregularGeneratoStateNow,
            radioGroup22Plan, radioGroup22Notice, radioGroup22Now,radioGroup23Plan,
            radioGroup23Notice,radioGroup23Now,radioGroup41Plan,radioGroup41Notice,radioGroup41Now,
            radioGroup60Plan,radioGroup60Notice, radioGroup60Now,
            radioGroup30Plan,radioGroup30Notice, radioGroup30Now;

    private Button ivPhotoGetBtn,
                   ivUploadBtn,
                   ivCancelBtn;
    /**
     * Radio groups that are read by checked child index rather than by id. Index 0, 1 and 2 stand
     * for the first, second and third button in layout order, and -1 means nothing is checked.
     */
    private RadioGroup Weather, Irregular, Typhoon , SituationNow, RecentlyRepair,
            DoorLook, Operating, Electronic, LeftOrRightBank, radioGroup22, radioGroup23, radioGroup38,
            radioGroup41,radioGroup30, radioGroup60, WaterChannel, IrregularDoorLook, IrregularOperating,
            IrregularGeneratoState,IrregularFloodChannel;
    /**
     * Regular-form sub-groups kept as RadioGroup because isSaveResultOK reads their checked index
     * to choose between two flagged statements.
     */
    private RadioGroup DoorLookPlan, DoorLookNotice, DoorLookNow;
    private RadioGroup radioGroup38Plan, radioGroup38Notice, radioGroup38Now;

    /**
     * Request code for the photo picker. gotoPhotoGallary passes it to startActivityForResult,
     * and onActivityResult compares the result against this constant.
     */
    private static final int PhotoPickMoreRequestCode = 9999;
    private HSContentPhotoController ivPhotoController;

    private RelativeLayout ivTR5Layout,IrregularLayout,IrregularWLayout;


    /**
     * Paths of the chosen photos. The list is static, so it outlives one activity instance; it is
     * cleared in onCreate and again right after an upload starts. The controller gets this list at
     * construction and again through setPhotoArrayList when onActivityResult replaces the
     * reference.
     */
    public static ArrayList<String> photoPathAL=new ArrayList<String>();

    private EditText ivPhotoMsg1ET,ivPhotoMsg2ET,ivPhotoMsg3ET,ivPhotoMsg4ET,ivPhotoMsg5ET,ivPhotoMsg6ET;
    /**
     * Fallback coordinates from PlaceLatLng.Kaohsiung. They are kept whenever getLocation returns
     * nothing, or returns a non-positive latitude or longitude.
     */
    private double lat = PlaceLatLng.Kaohsiung.latitude,
            lng = PlaceLatLng.Kaohsiung.longitude;
    /**
     * Form state strings. Period switches to the irregular label in onCreate. The three Improve*
     * strings collect JSON fragments in isSaveResultOK and are wrapped in braces at the end of
     * that method.
     */
    private String ivUserName,
            Facilities = "排水設施-土堤",
            Period = "定期",
            HeadAndToe = "",
            ImproveInPlan = "",
            ImproveInNotice = "",
            ImproveInNow = "",
            projectID = "";
    private boolean isIrregular = false;//true:代表不定期，false:代表定期

    private SimpleDateFormat dateFormatter;
    private DatePickerDialog fromDatePickerDialog, fromDatePickerDialogE;
    /**
     * isSaveResultOK replaces this with the inserted row id, and uploadResult reads that row back
     * by it.
     */
    private long ivRecordID = -1;//先宣告一個導致錯誤的ID，成功後才會改正

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hsembankment);
        photoPathAL.clear();//避免重複上次紀錄，照片一開始要為空的

        // With no extras the form stays regular; Bundle.getBoolean also returns false when the key
        // is absent.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            isIrregular = bundle.getBoolean("isIrregular");//true: 不定期；false:定期
            if(isIrregular)
                Period="不定期";
        }

        // nextInt(20001 - 10000) yields 0..10000, and adding 10000 gives 10000..20000 inclusive.
        // For example, a draw of 537 appends 10537 to the time-based string from HSLib.
        Random r = new Random();//生成亂數
        int low = 10000;
        int high = 20001;
        int result = r.nextInt(high - low)+low;
        projectID = HSLib.getCurrentTimeStringProjectID()+result;

        // Order matters here. setUI binds the views that setInteractiveEvents attaches listeners
        // to and that setKnownAttributes writes into, and the title built in setUI already relies
        // on Period being set above.
        setUI();
        setInteractiveEvents();
        setKnownAttributes(isIrregular);
    }

    /**
     * Only looks up views by id and prepares the date formatter; listeners and field values are
     * added by the two methods that follow in onCreate.
     */
    private void setUI() {
        title = (TextView) findViewById(R.id.title);
        // The title changes with the variant: the facility label followed by either the regular or
        // the irregular period label and the form suffix.
        String _ttitle = Facilities + Period + "檢查表";
        title.setText("" + _ttitle);//標題會變動
        //屬性欄，顯示使用者、專案代碼
        ivAttributeTV = (TextView) findViewById(R.id.ivAttributeTV);
        //TR5Layout 依需求可隱藏
        ivTR5Layout=(RelativeLayout)findViewById(R.id.ivTR5Layout);
        IrregularWLayout = (RelativeLayout) findViewById(R.id.IrregularWLayout);
        IrregularLayout = (RelativeLayout) findViewById(R.id.Irregular0Layout);

        ivOtherET=(EditText)findViewById(R.id.ivOtherET);
        ivLatLonTV = (TextView) findViewById(R.id.ivLatLonTV);

        //照片名稱
        ivPhotoMsg1ET=(EditText)findViewById(R.id.ivPhotoMsg1ET);
        ivPhotoMsg2ET=(EditText)findViewById(R.id.ivPhotoMsg2ET);
        ivPhotoMsg3ET=(EditText)findViewById(R.id.ivPhotoMsg3ET);
        ivPhotoMsg4ET=(EditText)findViewById(R.id.ivPhotoMsg4ET);
        ivPhotoMsg5ET=(EditText)findViewById(R.id.ivPhotoMsg5ET);
        ivPhotoMsg6ET=(EditText)findViewById(R.id.ivPhotoMsg6ET);

        //照片、上傳、取消按鈕相關
        ivPhotoGetBtn = (Button) findViewById(R.id.ivPhotoGetBtn);
        ivCancelBtn = (Button) this.findViewById(R.id.ivCancelBtn);
        ivUploadBtn = (Button) this.findViewById(R.id.ivUploadBtn);

        //編輯欄位[開始]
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
        //Irregular=不定期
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
        radioGroup41 = (RadioGroup) findViewById(R.id.radioGroup41);
        WaterChannel = (RadioGroup) findViewById(R.id.WaterChannel);

        //以下是打勾才會出現的欄位
        //定期
        DoorLookPlan = (RadioGroup) findViewById(R.id.DoorLookPlan);
        DoorLookNotice = (RadioGroup) findViewById(R.id.DoorLookNotice);
        DoorLookNow = (RadioGroup) findViewById(R.id.DoorLookNow);
        radioGroup38 = (RadioGroup) findViewById(R.id.radioGroup38);
        radioGroup38Plan = (RadioGroup) findViewById(R.id.radioGroup38Plan);
        radioGroup38Notice = (RadioGroup) findViewById(R.id.radioGroup38Notice);
        radioGroup38Now = (RadioGroup) findViewById(R.id.radioGroup38Now);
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
        radioGroup41Plan = (TextView) findViewById(R.id.radioGroup41Plan);
        radioGroup41Notice = (TextView) findViewById(R.id.radioGroup41Notice);
        radioGroup41Now = (TextView) findViewById(R.id.radioGroup41Now);
        WaterChannelPlan = (TextView) findViewById(R.id.WaterChannelPlan);
        WaterChannelNotice = (TextView) findViewById(R.id.WaterChannelNotice);
        WaterChannelNow = (TextView) findViewById(R.id.WaterChannelNow);
        //不定期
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
            IrregularGeneratoStatePlan= (TextView) findViewById(R.id.IrregularGeneratoStatePlan);
            IrregularGeneratoStateNotice= (TextView) findViewById(R.id.IrregularGeneratoStateNotice);
            IrregularGeneratoStateNow= (TextView) findViewById(R.id.IrregularGeneratoStateNow);
            IrregularFloodChannelPlan= (TextView) findViewById(R.id.IrregularFloodChannelPlan);
            IrregularFloodChannelNotice= (TextView) findViewById(R.id.IrregularFloodChannelNotice);
            IrregularFloodChannelNow= (TextView) findViewById(R.id.IrregularFloodChannelNow);

        //需要打勾才能出現或隱藏的欄位集[結束]
        dateFormatter = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN);
        // TYPE_NULL stops the soft keyboard from editing these two fields. Their text therefore
        // changes only through the date pickers that onClick opens.
        RecentlyRepairDate.setInputType(InputType.TYPE_NULL);
        Appear.setInputType(InputType.TYPE_NULL);
    }

    /**
     * Creates the photo controller over the shared list and registers all click and checked-change
     * listeners. It also builds the two date picker dialogs, each starting at today's date.
     */
    private void setInteractiveEvents() {
        ivPhotoController = new HSContentPhotoController(HSEmbankmentActivity.this, photoPathAL);

        // Logs used heap in KB (bytes divided by 1000), to compare with the readings logged before
        // and after the photo picker.
        Runtime rt = Runtime.getRuntime();
        Log.i(TAG,"memory init 開始: "+ (rt.totalMemory() - rt.freeMemory()) / 1000 + " KB.");
        ivPhotoGetBtn.setOnClickListener(this);
        ivUploadBtn.setOnClickListener(this);
        ivCancelBtn.setOnClickListener(this);

        //以下欄位有關是否打勾而有更多選項或文字等
        DoorLook.setOnCheckedChangeListener(this);
        Operating.setOnCheckedChangeListener(this);
        Electronic.setOnCheckedChangeListener(this);
        radioGroup22.setOnCheckedChangeListener(this);
        radioGroup23.setOnCheckedChangeListener(this);
        radioGroup41.setOnCheckedChangeListener(this);
        WaterChannel.setOnCheckedChangeListener(this);
        radioGroup38.setOnCheckedChangeListener(this);
        IrregularDoorLook.setOnCheckedChangeListener(this);
        radioGroup30.setOnCheckedChangeListener(this);
        radioGroup60.setOnCheckedChangeListener(this);
        IrregularOperating.setOnCheckedChangeListener(this);
        IrregularGeneratoState.setOnCheckedChangeListener(this);
        IrregularFloodChannel.setOnCheckedChangeListener(this);

        //日期選擇器
        RecentlyRepairDate.setOnClickListener(this);
        Appear.setOnClickListener(this);

        Calendar newCalendar = Calendar.getInstance();
        fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based like Calendar.MONTH, so the value goes straight
                // into Calendar.set. Picking the 5th of the third month gives month index 2, and
                // the text ends in 0305.
                final Calendar newCal = Calendar.getInstance();
                newCal.set(year, monthOfYear, dayOfMonth);
                RecentlyRepairDate.setText(dateFormatter.format(newCal.getTime()));//更新EditText上的字樣
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        // Same handling for Appear, which reaches the JSON only in the irregular form, as
        // Appear_Y.
        fromDatePickerDialogE = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                final Calendar newCal = Calendar.getInstance();
                newCal.set(year, monthOfYear, dayOfMonth);
                Appear.setText(dateFormatter.format(newCal.getTime()));//更新EditText上的字樣
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Builds a list dialog that copies the chosen item into inET; the item "空白" clears the field
     * instead of inserting that text. The dialog is returned unshown, so the caller must call
     * show().
     */
    private AlertDialog getMutiItemDialog(final String[] items, final EditText inET) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (items[i].equals("空白")){
                    inET.setText("");
                }else{
                    inET.setText(items[i]);
                }
            }
        });
        AlertDialog dialog = builder.create();
        return dialog;
    }

    /**
     * Fills everything that needs no user input: position, user name, project code, layout
     * visibility for the variant, inspection date and the facility's identifiers.
     * HSInspectProject.CURRENT_PP_PRJOECT must already be set before this runs, because its fields
     * are read without a null check.
     */
    private void setKnownAttributes(boolean irregular) {

        Location loc = getLocation();
        // Only strictly positive coordinates replace the defaults. For example, lat 23.0 with lng
        // 120.2 is used, while lat 23.0 with lng -1 keeps both default values.
        if (loc != null && loc.getLatitude() > 0 && loc.getLongitude() > 0) {
            lat = loc.getLatitude();
            lng = loc.getLongitude();
        }
        HSLocation myloc = new HSLocation();
        myloc.longitide = lng;
        myloc.latitude = lat;
        // Published through the static HSLocation.CURRENT_LOCATION. isSaveResultOK later reads the
        // coordinates from there, not from the lat and lng fields.
        HSLocation.CURRENT_LOCATION = myloc;
        setLatLonText(HSLocation.CURRENT_LOCATION.latitude, HSLocation.CURRENT_LOCATION.longitide);
        //使用者名稱
        ivUserName = SharedPreferencesModal.getSharedPreferences(HSEmbankmentActivity.this, "name");
        String attributeText = "\n維護操作人員:" + ivUserName +
                "\n專案代碼:"+projectID;
        ivAttributeTV.setText(attributeText);
        //根據定期不定期來決定有沒有TR5這一個圖片與文字選項，以及紙本頁尾
        if(irregular){
            //不定期
            ivTR5Layout.setVisibility(View.GONE);

            IrregularWLayout.setVisibility(View.VISIBLE);
            IrregularLayout.setVisibility(View.VISIBLE);
        }else{
            //定期檢查表
            IrregularWLayout.setVisibility(View.GONE);
            IrregularLayout.setVisibility(View.GONE);
        }

        CheckDate.setText(HSLib.getCurrentTimeStringInspectionDate() + "");

        // Prefills name, outlet, city, town, coordinates and station fields from the current
        // project; the user can still edit them before saving.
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
     * Formats both values with four decimals; for example, 22.62731 and 120.30142 show as
     * (22.6273,120.3014).
     */
    public void setLatLonText(double lat, double lng) {
        String latLonText = String.format("(%1$.4f,%2$.4f)", lat, lng);
        ivLatLonTV.setText(latLonText);
    }

    /**
     * Escapes text for use inside a JSON string value.
     */
    private static String jsonText(CharSequence s) {
        String t = String.valueOf(s);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < t.length(); i++) {
            char c = t.charAt(i);
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.toString();
    }

    //當按下各種按鈕時
    @Override
    public void onClick(View v) {
        // Compares the clicked view by reference. The registered views are all distinct, so at
        // most one branch runs per click even though the ifs are not chained.
        if (v == ivPhotoGetBtn)
            gotoPhotoGallary();
        if (v == ivUploadBtn)
            saveAndUpload();
        if (v == ivCancelBtn)
            cancel();
        if(v == RecentlyRepairDate)
            fromDatePickerDialog.show();
        if(v == Appear)
            fromDatePickerDialogE.show();
    }

    /**
     * Every block repeats one pattern: it turns the checked id into the button's index in its
     * group, then makes only the matching view visible (Plan for 0, Notice for 1, Now for 2).
     * INVISIBLE rather than GONE keeps the space of the hidden views reserved. When a group is
     * cleared the id is -1, findViewById returns null, indexOfChild gives -1, and no visibility
     * changes. The index counts all children, so a non-button child placed before the buttons
     * would shift the mapping.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The DoorLook sub-groups shown here are the ones whose own choice the regular form reads
        // at save time to build DrainageTop.
        if (group == DoorLook) {
            int radioButtonID = DoorLook.getCheckedRadioButtonId();
            View radioButton = DoorLook.findViewById(radioButtonID);
            int idx = DoorLook.indexOfChild(radioButton);
            if (idx == 0) {
                DoorLookPlan.setVisibility(View.VISIBLE);
                DoorLookNotice.setVisibility(View.INVISIBLE);
                DoorLookNow.setVisibility(View.INVISIBLE);
            }else if (idx == 1){
                DoorLookPlan.setVisibility(View.INVISIBLE);
                DoorLookNotice.setVisibility(View.VISIBLE);
                DoorLookNow.setVisibility(View.INVISIBLE);
            }else if ( idx == 2 ){
                DoorLookPlan.setVisibility(View.INVISIBLE);
                DoorLookNotice.setVisibility(View.INVISIBLE);
                DoorLookNow.setVisibility(View.VISIBLE);
            }
        }
        // Shows the radioGroup38 sub-group that the regular form reads at save time to build the
        // Slope entry.
        if (group == radioGroup38) {
            int radioButtonID = radioGroup38.getCheckedRadioButtonId();
            View radioButton = radioGroup38.findViewById(radioButtonID);
            int idx = radioGroup38.indexOfChild(radioButton);
            if (idx == 0) {
                radioGroup38Plan.setVisibility(View.VISIBLE);
                radioGroup38Notice.setVisibility(View.INVISIBLE);
                radioGroup38Now.setVisibility(View.INVISIBLE);
            }else if (idx == 1){
                radioGroup38Plan.setVisibility(View.INVISIBLE);
                radioGroup38Notice.setVisibility(View.VISIBLE);
                radioGroup38Now.setVisibility(View.INVISIBLE);
            }else if ( idx == 2 ){
                radioGroup38Plan.setVisibility(View.INVISIBLE);
                radioGroup38Notice.setVisibility(View.INVISIBLE);
                radioGroup38Now.setVisibility(View.VISIBLE);
            }
        }
        // Operating's detail texts are display only; at save, Operating's index alone decides the
        // regular form's FoundationProtection level.
        if (group == Operating) {
            int radioButtonID = Operating.getCheckedRadioButtonId();
            View radioButton = Operating.findViewById(radioButtonID);
            int idx = Operating.indexOfChild(radioButton);
            if (idx == 0) {
                OperatingImprove_Plan.setVisibility(View.VISIBLE);
                OperatingImprove_Notice.setVisibility(View.INVISIBLE);
                OperatingImprove_Now.setVisibility(View.INVISIBLE);
            }else if (idx == 1){
                OperatingImprove_Plan.setVisibility(View.INVISIBLE);
                OperatingImprove_Notice.setVisibility(View.VISIBLE);
                OperatingImprove_Now.setVisibility(View.INVISIBLE);
            }else if ( idx == 2 ){
                OperatingImprove_Plan.setVisibility(View.INVISIBLE);
                OperatingImprove_Notice.setVisibility(View.INVISIBLE);
                OperatingImprove_Now.setVisibility(View.VISIBLE);
            }
        }
        // At save, Electronic's index decides the regular form's WatercourseCondition level; the
        // texts shown here are not read.
        if (group == Electronic) {
            int radioButtonID = Electronic.getCheckedRadioButtonId();
            View radioButton = Electronic.findViewById(radioButtonID);
            int idx = Electronic.indexOfChild(radioButton);
            if (idx == 0) {
                ElectronicImprove_Plan.setVisibility(View.VISIBLE);
                ElectronicImprove_Notice.setVisibility(View.INVISIBLE);
                ElectronicImprove_Now.setVisibility(View.INVISIBLE);
            }else if (idx == 1){
                ElectronicImprove_Plan.setVisibility(View.INVISIBLE);
                ElectronicImprove_Notice.setVisibility(View.VISIBLE);
                ElectronicImprove_Now.setVisibility(View.INVISIBLE);
            }else if ( idx == 2 ){
                ElectronicImprove_Plan.setVisibility(View.INVISIBLE);
                ElectronicImprove_Notice.setVisibility(View.INVISIBLE);
                ElectronicImprove_Now.setVisibility(View.VISIBLE);
            }
        }
        // At save, radioGroup22's index decides the regular form's IrrigationDitch level.
        if (group == radioGroup22) {
            int radioButtonID = radioGroup22.getCheckedRadioButtonId();
            View radioButton = radioGroup22.findViewById(radioButtonID);
            int idx = radioGroup22.indexOfChild(radioButton);
            if (idx == 0) {
                radioGroup22Plan.setVisibility(View.VISIBLE);
                radioGroup22Notice.setVisibility(View.INVISIBLE);
                radioGroup22Now.setVisibility(View.INVISIBLE);
            }else if (idx == 1){
                radioGroup22Plan.setVisibility(View.INVISIBLE);
                radioGroup22Notice.setVisibility(View.VISIBLE);
                radioGroup22Now.setVisibility(View.INVISIBLE);
            }else if ( idx == 2 ){
                radioGroup22Plan.setVisibility(View.INVISIBLE);
                radioGroup22Notice.setVisibility(View.INVISIBLE);
                radioGroup22Now.setVisibility(View.VISIBLE);
            }
        }
        // At save, radioGroup23's index decides the regular form's FloodChannel level.
        if (group == radioGroup23) {
            int radioButtonID = radioGroup23.getCheckedRadioButtonId();
            View radioButton = radioGroup23.findViewById(radioButtonID);
            int idx = radioGroup23.indexOfChild(radioButton);
            if (idx == 0) {
                radioGroup23Plan.setVisibility(View.VISIBLE);
                radioGroup23Notice.setVisibility(View.INVISIBLE);
                radioGroup23Now.setVisibility(View.INVISIBLE);
            }else if (idx == 1){
                radioGroup23Plan.setVisibility(View.INVISIBLE);
                radioGroup23Notice.setVisibility(View.VISIBLE);
                radioGroup23Now.setVisibility(View.INVISIBLE);
            }else if ( idx == 2 ){
                radioGroup23Plan.setVisibility(View.INVISIBLE);
                radioGroup23Notice.setVisibility(View.INVISIBLE);
                radioGroup23Now.setVisibility(View.VISIBLE);
            }
        }
        // radioGroup41 is read at save only in the irregular form, where it decides the Slope
        // level.
        if (group == radioGroup41) {
            int radioButtonID = radioGroup41.getCheckedRadioButtonId();
            View radioButton = radioGroup41.findViewById(radioButtonID);
            int idx = radioGroup41.indexOfChild(radioButton);
            if (idx == 0) {
                radioGroup41Plan.setVisibility(View.VISIBLE);
                radioGroup41Notice.setVisibility(View.INVISIBLE);
                radioGroup41Now.setVisibility(View.INVISIBLE);
            }else if (idx == 1){
                radioGroup41Plan.setVisibility(View.INVISIBLE);
                radioGroup41Notice.setVisibility(View.VISIBLE);
                radioGroup41Now.setVisibility(View.INVISIBLE);
            }else if ( idx == 2 ){
                radioGroup41Plan.setVisibility(View.INVISIBLE);
                radioGroup41Notice.setVisibility(View.INVISIBLE);
                radioGroup41Now.setVisibility(View.VISIBLE);
            }
        }
        // At save, WaterChannel's index decides the regular form's Spate level.
        if (group == WaterChannel) {
            int radioButtonID = WaterChannel.getCheckedRadioButtonId();
            View radioButton = WaterChannel.findViewById(radioButtonID);
            int idx = WaterChannel.indexOfChild(radioButton);
            if (idx == 0) {
                WaterChannelPlan.setVisibility(View.VISIBLE);
                WaterChannelNotice.setVisibility(View.INVISIBLE);
                WaterChannelNow.setVisibility(View.INVISIBLE);
            }else if (idx == 1){
                WaterChannelPlan.setVisibility(View.INVISIBLE);
                WaterChannelNotice.setVisibility(View.VISIBLE);
                WaterChannelNow.setVisibility(View.INVISIBLE);
            }else if ( idx == 2 ){
                WaterChannelPlan.setVisibility(View.INVISIBLE);
                WaterChannelNotice.setVisibility(View.INVISIBLE);
                WaterChannelNow.setVisibility(View.VISIBLE);
            }
        }
        // At save, IrregularDoorLook decides DrainageTop in the irregular form.
        if (group == IrregularDoorLook) {
            int radioButtonID = IrregularDoorLook.getCheckedRadioButtonId();
            View radioButton = IrregularDoorLook.findViewById(radioButtonID);
            int idx = IrregularDoorLook.indexOfChild(radioButton);
            if (idx == 0) {
                IrregularDLImprove_Plan.setVisibility(View.VISIBLE);
                IrregularDLImprove_Notice.setVisibility(View.INVISIBLE);
                IrregularDLImprove_Now.setVisibility(View.INVISIBLE);
            }else if (idx == 1){
                IrregularDLImprove_Plan.setVisibility(View.INVISIBLE);
                IrregularDLImprove_Notice.setVisibility(View.VISIBLE);
                IrregularDLImprove_Now.setVisibility(View.INVISIBLE);
            }else if ( idx == 2 ){
                IrregularDLImprove_Plan.setVisibility(View.INVISIBLE);
                IrregularDLImprove_Notice.setVisibility(View.INVISIBLE);
                IrregularDLImprove_Now.setVisibility(View.VISIBLE);
            }
        }
        // At save, radioGroup30 decides FoundationProtection in the irregular form.
        if (group == radioGroup30) {
            int radioButtonID = radioGroup30.getCheckedRadioButtonId();
            View radioButton = radioGroup30.findViewById(radioButtonID);
            int idx = radioGroup30.indexOfChild(radioButton);
            if (idx == 0) {
                radioGroup30Plan.setVisibility(View.VISIBLE);
                radioGroup30Notice.setVisibility(View.INVISIBLE);
                radioGroup30Now.setVisibility(View.INVISIBLE);
            }else if (idx == 1){
                radioGroup30Plan.setVisibility(View.INVISIBLE);
                radioGroup30Notice.setVisibility(View.VISIBLE);
                radioGroup30Now.setVisibility(View.INVISIBLE);
            }else if ( idx == 2 ){
                radioGroup30Plan.setVisibility(View.INVISIBLE);
                radioGroup30Notice.setVisibility(View.INVISIBLE);
                radioGroup30Now.setVisibility(View.VISIBLE);
            }
        }
        // At save, radioGroup60 decides WatercourseCondition in the irregular form.
        if (group == radioGroup60) {
            int radioButtonID = radioGroup60.getCheckedRadioButtonId();
            View radioButton = radioGroup60.findViewById(radioButtonID);
            int idx = radioGroup60.indexOfChild(radioButton);
            if (idx == 0) {
                radioGroup60Plan.setVisibility(View.VISIBLE);
                radioGroup60Notice.setVisibility(View.INVISIBLE);
                radioGroup60Now.setVisibility(View.INVISIBLE);
            }else if (idx == 1){
                radioGroup60Plan.setVisibility(View.INVISIBLE);
                radioGroup60Notice.setVisibility(View.VISIBLE);
                radioGroup60Now.setVisibility(View.INVISIBLE);
            }else if ( idx == 2 ){
                radioGroup60Plan.setVisibility(View.INVISIBLE);
                radioGroup60Notice.setVisibility(View.INVISIBLE);
                radioGroup60Now.setVisibility(View.VISIBLE);
            }
        }
        // At save, IrregularOperating decides IrrigationDitch in the irregular form.
        if (group == IrregularOperating) {
            int radioButtonID = IrregularOperating.getCheckedRadioButtonId();
            View radioButton = IrregularOperating.findViewById(radioButtonID);
            int idx = IrregularOperating.indexOfChild(radioButton);
            if (idx == 0) {
                IrregularOperatingPlan.setVisibility(View.VISIBLE);
                IrregularOperatingNotice.setVisibility(View.INVISIBLE);
                IrregularOperatingNow.setVisibility(View.INVISIBLE);
            }else if (idx == 1){
                IrregularOperatingPlan.setVisibility(View.INVISIBLE);
                IrregularOperatingNotice.setVisibility(View.VISIBLE);
                IrregularOperatingNow.setVisibility(View.INVISIBLE);
            }else if ( idx == 2 ){
                IrregularOperatingPlan.setVisibility(View.INVISIBLE);
                IrregularOperatingNotice.setVisibility(View.INVISIBLE);
                IrregularOperatingNow.setVisibility(View.VISIBLE);
            }
        }
        // At save, IrregularGeneratoState decides FloodChannel in the irregular form.
        if (group == IrregularGeneratoState) {
            int radioButtonID = IrregularGeneratoState.getCheckedRadioButtonId();
            View radioButton = IrregularGeneratoState.findViewById(radioButtonID);
            int idx = IrregularGeneratoState.indexOfChild(radioButton);
            if (idx == 0) {
                IrregularGeneratoStatePlan.setVisibility(View.VISIBLE);
                IrregularGeneratoStateNotice.setVisibility(View.INVISIBLE);
                IrregularGeneratoStateNow.setVisibility(View.INVISIBLE);
            }else if (idx == 1){
                IrregularGeneratoStatePlan.setVisibility(View.INVISIBLE);
                IrregularGeneratoStateNotice.setVisibility(View.VISIBLE);
                IrregularGeneratoStateNow.setVisibility(View.INVISIBLE);
            }else if ( idx == 2 ){
                IrregularGeneratoStatePlan.setVisibility(View.INVISIBLE);
                IrregularGeneratoStateNotice.setVisibility(View.INVISIBLE);
                IrregularGeneratoStateNow.setVisibility(View.VISIBLE);
            }
        }
        // At save, IrregularFloodChannel decides Spate in the irregular form.
        if (group == IrregularFloodChannel) {
            int radioButtonID = IrregularFloodChannel.getCheckedRadioButtonId();
            View radioButton = IrregularFloodChannel.findViewById(radioButtonID);
            int idx = IrregularFloodChannel.indexOfChild(radioButton);
            if (idx == 0) {
                IrregularFloodChannelPlan.setVisibility(View.VISIBLE);
                IrregularFloodChannelNotice.setVisibility(View.INVISIBLE);
                IrregularFloodChannelNow.setVisibility(View.INVISIBLE);
            }else if (idx == 1){
                IrregularFloodChannelPlan.setVisibility(View.INVISIBLE);
                IrregularFloodChannelNotice.setVisibility(View.VISIBLE);
                IrregularFloodChannelNow.setVisibility(View.INVISIBLE);
            }else if ( idx == 2 ){
                IrregularFloodChannelPlan.setVisibility(View.INVISIBLE);
                IrregularFloodChannelNotice.setVisibility(View.INVISIBLE);
                IrregularFloodChannelNow.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Opens HSImageGridActivity with a "Type" extra of 5 and waits for its result. The literal
     * request code equals PhotoPickMoreRequestCode, which is the only code onActivityResult
     * handles.
     */
    private void gotoPhotoGallary() {
        Intent intent = new Intent();
        intent.setClass(this, HSImageGridActivity.class);
        Bundle b = new Bundle();
        b.putInt("Type", 5);
        intent.putExtras(b);
        Runtime rt = Runtime.getRuntime();
        Log.i(TAG,"memory  gotoPhotoGallary 之前: "+ (rt.totalMemory() - rt.freeMemory()) / 1000 + " KB.");
        startActivityForResult(intent, PhotoPickMoreRequestCode);
    }


    /**
     * Three steps run in order, each gated by the one before: photo count check, local insert,
     * then upload of the inserted row. A failed insert stops before uploading, so nothing is sent
     * without a stored record.
     */
    private void saveAndUpload() {
        if (isReadyToSave())
            if (isSaveResultOK())
                uploadResult();
    }

    /**
     * Exactly six photos are required; five or seven both show the reminder and block saving.
     */
    private boolean isReadyToSave() {
        HydraulicStructure hs = HydraulicStructure.CURRENT_HS;
        if( photoPathAL.size()==6 )
            return true;
        else {
            showRemindAlertDialog("需選擇6張相片上傳!");
            return false;
        }
    }


    /**
     * Collects the form into one database row. HeadAndToe becomes a single object
     * {"Header":{...},"Footer":{...}}. Each improvement level becomes its own object, holding one
     * keyed entry per condition whose chosen level is Plan, Notice or Now. Returns true only when
     * insertData produced an id above -1.
     */
    private boolean isSaveResultOK() {
        // The irregular flag as the text "true" or "false", stored in its own column.
        String irregularText=String.valueOf(isIrregular);
        ImproveInPlan = "";
        ImproveInNotice = "";
        ImproveInNow = "";
        // Account id saved under "account" in shared preferences; it is the first value given to
        // insertData.
        String userAccount = SharedPreferencesModal.getSharedPreferences(HSEmbankmentActivity.this, "account");
        String saveTime = HSLib.getCurrentTimeString();
        // Coordinates come from HSLocation.CURRENT_LOCATION, which setKnownAttributes set,
        // converted with Java's default double-to-string form.
        String latText = HSLocation.CURRENT_LOCATION.latitude + "";
        String lngText = HSLocation.CURRENT_LOCATION.longitide + "";

        //HeaderJSON
        int radioButtonID;
        View radioButton;
        int idx;
        // Each radio group is encoded as an array of "flag+_label" strings, one per option, with 1
        // at the chosen index and 0 at the others.
        String oHeaderJSONString = "{\"Header\":{\"Management\":\"" + jsonText(Management.getText()) + "\"," +
                "\"CheckDate\":\"" + jsonText(CheckDate.getText()) + "\"," +
                "\"DrainName\":\"" + jsonText(WaterGateNameAndID.getText()) + "\"," +
                "\"Weather\":[";
        // Weather example: with the second button checked, idx is 1 and the array is
        // ["0+_晴","1+_陰","0+_雨"]. With nothing checked, idx is -1 and all three flags are 0.
        radioButtonID = Weather.getCheckedRadioButtonId();
        radioButton = Weather.findViewById(radioButtonID);
        idx = Weather.indexOfChild(radioButton);
        if (idx == 0) {
            oHeaderJSONString = oHeaderJSONString + "\"1+_晴\",\"0+_陰\",\"0+_雨\"]";
        }else if (idx == 1){
            oHeaderJSONString = oHeaderJSONString + "\"0+_晴\",\"1+_陰\",\"0+_雨\"]";
        }else if ( idx == 2 ){
            oHeaderJSONString = oHeaderJSONString + "\"0+_晴\",\"0+_陰\",\"1+_雨\"]";
        } else
            oHeaderJSONString = oHeaderJSONString + "\"0+_晴\",\"0+_陰\",\"0+_雨\"]";


        oHeaderJSONString = oHeaderJSONString + ",\"ExportRiver\":\"" + jsonText(ExportDrain.getText()) + "\"," +
                "\"City\":\"" + jsonText(City.getText()) + "\"," +
                "\"Town\":\"" + jsonText(Town.getText()) + "\"," +
                "\"InspectionStation_K\":\"" + jsonText(InspectionStation_K.getText()) + "\"," +
                "\"InspectionStation_m\":\"" + jsonText(InspectionStation_M.getText()) + "\"," +
                "\"LeftOrRightBank\":[";
        // Same two-option encoding for the bank side; an unchecked group writes both flags as 0.
        radioButtonID = LeftOrRightBank.getCheckedRadioButtonId();
        radioButton = LeftOrRightBank.findViewById(radioButtonID);
        idx = LeftOrRightBank.indexOfChild(radioButton);
        if (idx == 0) {
            oHeaderJSONString = oHeaderJSONString + "\"1+_左岸\",\"0+_右岸\"]";
        }else if (idx==1) {
            oHeaderJSONString = oHeaderJSONString + "\"0+_左岸\",\"1+_右岸\"]";
        }else
            oHeaderJSONString = oHeaderJSONString + "\"0+_左岸\",\"0+_右岸\"]";

        // CheckRange takes the WaterGateSize_W text. This is the last of the header keys that both
        // variants share.
        oHeaderJSONString = oHeaderJSONString + ",\"E\":\"" + jsonText(E.getText()) + "\"," +
                "\"N\":\"" + jsonText(N.getText()) + "\",\"CheckRange\":\""+jsonText(WaterGateSize_W.getText())+"\"";

        //不定期
        if (Period.equals("不定期")) {
            // Header keys written only by the irregular form: disaster type, earthquake level,
            // typhoon strength and Appear_Y. The regular form leaves these keys out entirely.
            radioButtonID = Irregular.getCheckedRadioButtonId();
            radioButton = Irregular.findViewById(radioButtonID);
            idx = Irregular.indexOfChild(radioButton);
            CheckBox Check0;
            CheckBox Check1;
            CheckBox Check2;
            CheckBox Check3;

            // These checkboxes are looked up on every save instead of in setUI.
            Check0 = (CheckBox) findViewById(R.id.checkBox);
            Check1 = (CheckBox) findViewById(R.id.checkBox2);
            Check2 = (CheckBox) findViewById(R.id.checkBox3);
            Check3 = (CheckBox) findViewById(R.id.checkBox4);

            Boolean Check0B = Check0.isChecked();
            Boolean Check1B = Check1.isChecked();
            Boolean Check2B = Check2.isChecked();
            Boolean Check3B = Check3.isChecked();
            String SaveDisasterType = "";


            // Example: with only the second and fourth boxes checked, this yields
            // ["0+_地震","1+_颱風","0+_豪雨","1+_發現破壞"].
            SaveDisasterType = ",\"DisasterType\":[\"" + (Check0B ? "1" : "0") + "+_地震" + "\",\""
                    + (Check1B ? "1" : "0") + "+_颱風" + "\",\""
                    + (Check2B ? "1" : "0") + "+_豪雨" + "\",\""
                    + (Check3B ? "1" : "0") + "+_發現破壞" + "\"]";
            oHeaderJSONString = oHeaderJSONString + SaveDisasterType
                    + ",\"Earthquake\":\"" + jsonText(EarthquakeLevel.getText()) + "\"";

            // Typhoon strength uses three options; an unchecked group writes all three flags as 0.
            radioButtonID = Typhoon.getCheckedRadioButtonId();
            radioButton = Typhoon.findViewById(radioButtonID);
            idx = Typhoon.indexOfChild(radioButton);
            if (idx == 0){
                oHeaderJSONString = oHeaderJSONString + ",\"Typhoon\":[\"1+_輕度\",\"0+_中度\",\"0+_強烈以上\"]";
            }else if (idx == 1){
                oHeaderJSONString = oHeaderJSONString + ",\"Typhoon\":[\"0+_輕度\",\"1+_中度\",\"0+_強烈以上\"]";
            }else if ( idx == 2 ){
                oHeaderJSONString = oHeaderJSONString + ",\"Typhoon\":[\"0+_輕度\",\"0+_中度\",\"1+_強烈以上\"]";
            }else
                oHeaderJSONString = oHeaderJSONString + ",\"Typhoon\":[\"0+_輕度\",\"0+_中度\",\"0+_強烈以上\"]";

            oHeaderJSONString = oHeaderJSONString + ",\"Appear_Y\":\"" + jsonText(Appear.getText()) + "\"";

        }

        //SituationNow取哪個後還有其他文字要指定
        oHeaderJSONString = oHeaderJSONString + ",\"SituationNow\":[";
        // SituationNow has four options, indexes 0 to 3. SituationNow_Others is written right
        // after it whatever the choice, so its text is stored even when another option is picked.
        radioButtonID = SituationNow.getCheckedRadioButtonId();
        radioButton = SituationNow.findViewById(radioButtonID);
        idx = SituationNow.indexOfChild(radioButton);
        if (idx == 0){
            oHeaderJSONString = oHeaderJSONString + "\"1+_社區部落\",\"0+_工廠學校\",\"0+_農田原野\",\"0+_其他\"]";
        }else if (idx == 1 ){
            oHeaderJSONString = oHeaderJSONString + "\"0+_社區部落\",\"1+_工廠學校\",\"0+_農田原野\",\"0+_其他\"]";
        }else if (idx == 2){
            oHeaderJSONString = oHeaderJSONString + "\"0+_社區部落\",\"0+_工廠學校\",\"1+_農田原野\",\"0+_其他\"]";
        }else if (idx == 3){
            oHeaderJSONString = oHeaderJSONString + "\"0+_社區部落\",\"0+_工廠學校\",\"0+_農田原野\",\"1+_其他\"]";
        }else{
            oHeaderJSONString = oHeaderJSONString + "\"0+_社區部落\",\"0+_工廠學校\",\"0+_農田原野\",\"0+_其他\"]";
        }
        oHeaderJSONString = oHeaderJSONString + ",\"SituationNow_Others\":\"" + jsonText(SituationNow_Others.getText()) + "\"";

        oHeaderJSONString = oHeaderJSONString + ",\"RecentlyRepair\":[";
        // Recent repair uses two options; an unchecked group writes both flags as 0.
        radioButtonID = RecentlyRepair.getCheckedRadioButtonId();
        radioButton = RecentlyRepair.findViewById(radioButtonID);
        idx = RecentlyRepair.indexOfChild(radioButton);
        if (idx == 0){
            oHeaderJSONString = oHeaderJSONString + "\"1+_無\",\"0+_有\"]";
        }else if (idx == 1 ){
            oHeaderJSONString = oHeaderJSONString + "\"0+_無\",\"1+_有\"]";
        }else
            oHeaderJSONString = oHeaderJSONString + "\"0+_無\",\"0+_有\"]";

        // The brace after RecentlyRepairR closes the Header object. The footer appended next
        // closes the outer object.
        oHeaderJSONString = oHeaderJSONString + ",\"RecentlyRepairY\":\"" + jsonText(RecentlyRepairDate.getText()) + "\"" +
                ",\"RecentlyRepairR\":\"" + jsonText(editTextR.getText()) + "\"}";

        //FooterJSON
        //尾頁-不定期表單
        if (Period.equals("不定期")) {
            // The irregular footer stores the destruction and secondary-prevention texts, with
            // CheckMan taken from ivUserName. The improvement entries below come from the
            // irregular set of groups.
            oHeaderJSONString = oHeaderJSONString + ",\"Footer\":{\"DestructionMechanism\":\"" + jsonText(IrregularDestructionMechanism.getText()) + "\"," +
                "\"AvoidSecondMechanism\":\"" + jsonText(IrregularAvoidSecondMechanism.getText()) + "\",\"CheckMan\":\"" + ivUserName + "\"}}";
            //改善欄位 "IrregularDoorLook"
            radioButtonID = IrregularDoorLook.getCheckedRadioButtonId();
            radioButton = IrregularDoorLook.findViewById(radioButtonID);
            idx = IrregularDoorLook.indexOfChild(radioButton);
            // DrainageTop is the first entry, so it assigns a level string outright. Every later
            // condition checks whether that level's string is empty and adds a leading comma only
            // when something is already there.
            if (idx == 0) {
                ImproveInPlan = "\"DrainageTop\":{\"Improve_Plan\":[\"1+_堤頂有裂縫產生或其他異常現象，經檢視尚無危及防洪安全者。\"]}";
            } else if (idx == 1) {
                ImproveInNotice = "\"DrainageTop\":{\"Improve_Notice\":[\"1+_堤頂產生裂縫，經檢視評估無立即危及防洪安全，惟需持續注意其發展趨勢者。\"]}";
            } else if (idx == 2) {
                ImproveInNow = "\"DrainageTop\":{\"Improve_Now\":[\"1+_堤頂產生嚴重之不均勻沉陷，出水高度明顯不足，危及堤防或護岸安全。\"]}";
            }

            //"Slope"
            radioButtonID = radioGroup41.getCheckedRadioButtonId();
            radioButton = radioGroup41.findViewById(radioButtonID);
            idx = radioGroup41.indexOfChild(radioButton);
            // Append example: if DrainageTop chose Plan and this group also picks Plan,
            // ImproveInPlan becomes "DrainageTop":{...},"Slope":{...}. If DrainageTop chose Notice
            // instead, ImproveInPlan was empty and receives only the Slope entry.
            if (idx == 0) {
                if (ImproveInPlan.equals(""))
                    ImproveInPlan = "\"Slope\":{\"Improve_Plan\":[\"1+_邊坡有裂縫產生或其他異常現象，經檢視尚無危及防洪安全者。\"]}";
                else
                    ImproveInPlan = ImproveInPlan + ",\"Slope\":{\"Improve_Plan\":[\"1+_邊坡有裂縫產生或其他異常現象，經檢視尚無危及防洪安全者。\"]}";
            } else if (idx == 1) {
                if (ImproveInNotice.equals(""))
                    ImproveInNotice = "\"Slope\":{\"Improve_Notice\":[\"1+_土堤邊坡有局部滑動、淘空、裂縫，經檢視評估無立即危及防洪安全，惟需持續注意其發展趨勢者。\"]}";
                else
                    ImproveInNotice = ImproveInNotice + ",\"Slope\":{\"Improve_Notice\":[\"1+_土堤邊坡有局部滑動、淘空、裂縫，經檢視評估無立即危及防洪安全，惟需持續注意其發展趨勢者。\"]}";
            } else if (idx == 2) {
                if (ImproveInNow.equals(""))
                    ImproveInNow = "\"Slope\":{\"Improve_Now\":[\"1+_邊坡滑動或土堤有滲水，有影響防洪安全之虞。\"]}";
                else
                    ImproveInNow = ImproveInNow + ",\"Slope\":{\"Improve_Now\":[\"1+_邊坡滑動或土堤有滲水，有影響防洪安全之虞。\"]}";
            }

            //"FoundationProtection"
            radioButtonID = radioGroup30.getCheckedRadioButtonId();
            radioButton = radioGroup30.findViewById(radioButtonID);
            idx = radioGroup30.indexOfChild(radioButton);
            // radioGroup30 feeds FoundationProtection; each level carries a single statement
            // flagged 1.
            if (idx == 0) {
                if (ImproveInPlan.equals(""))
                    ImproveInPlan = "\"FoundationProtection\":{\"Improve_Plan\":[\"1+_基腳受水流淘刷，致使局部保護工流失或基腳有輕微沉陷、裂縫等情形，經檢視尚無危及防洪安全者。\"]}";
                else
                    ImproveInPlan = ImproveInPlan + ",\"FoundationProtection\":{\"Improve_Plan\":[\"1+_基腳受水流淘刷，致使局部保護工流失或基腳有輕微沉陷、裂縫等情形，經檢視尚無危及防洪安全者。\"]}";
            } else if (idx == 1) {
                if (ImproveInNotice.equals(""))
                    ImproveInNotice = "\"FoundationProtection\":{\"Improve_Notice\":[\"1+_基腳受水流淘刷，致使局部保護工流失或基腳有異常沉陷、裂縫等情形，但無立即危及防洪安全者。\"]}";
                else
                    ImproveInNotice = ImproveInNotice + ",\"FoundationProtection\":{\"Improve_Notice\":[\"1+_基腳受水流淘刷，致使局部保護工流失或基腳有異常沉陷、裂縫等情形，但無立即危及防洪安全者。\"]}";
            } else if (idx == 2) {
                if (ImproveInNow.equals(""))
                    ImproveInNow = "\"FoundationProtection\":{\"Improve_Now\":[\"1+_基腳受水流淘刷，致使保護工流失或基腳嚴重損壞，有危及防洪安全者。\"]}";
                else
                    ImproveInNow = ImproveInNow + ",\"FoundationProtection\":{\"Improve_Now\":[\"1+_基腳受水流淘刷，致使保護工流失或基腳嚴重損壞，有危及防洪安全者。\"]}";
            }

            //"WatercourseCondition"
            radioButtonID = radioGroup60.getCheckedRadioButtonId();
            radioButton = radioGroup60.findViewById(radioButtonID);
            idx = radioGroup60.indexOfChild(radioButton);
            // radioGroup60 feeds WatercourseCondition, using the same append rule.
            if (idx == 0) {
                if (ImproveInPlan.equals(""))
                    ImproveInPlan = "\"WatercourseCondition\":{\"Improve_Plan\":[\"1+_水道中物體未明顯影響水流。\"]}";
                else
                    ImproveInPlan = ImproveInPlan + ",\"WatercourseCondition\":{\"Improve_Plan\":[\"1+_水道中物體未明顯影響水流。\"]}";
            } else if (idx == 1) {
                if (ImproveInNotice.equals(""))
                    ImproveInNotice = "\"WatercourseCondition\":{\"Improve_Notice\":[\"1+_水道中物體有影響水流，但尚不至於造成溢堤。\"]}";
                else
                    ImproveInNotice = ImproveInNotice + ",\"WatercourseCondition\":{\"Improve_Notice\":[\"1+_水道中物體有影響水流，但尚不至於造成溢堤。\"]}";
            } else if (idx == 2) {
                if (ImproveInNow.equals(""))
                    ImproveInNow = "\"WatercourseCondition\":{\"Improve_Now\":[\"1+_水道中物體阻礙水流造成溢堤的風險。\"]}";
                else
                    ImproveInNow = ImproveInNow + ",\"WatercourseCondition\":{\"Improve_Now\":[\"1+_水道中物體阻礙水流造成溢堤的風險。\"]}";
            }

            //"IrrigationDitch"
            radioButtonID = IrregularOperating.getCheckedRadioButtonId();
            radioButton = IrregularOperating.findViewById(radioButtonID);
            idx = IrregularOperating.indexOfChild(radioButton);
            // IrregularOperating feeds IrrigationDitch; the group names and the JSON keys do not
            // match, so the order of these blocks is the real mapping.
            if (idx == 0) {
                if (ImproveInPlan.equals(""))
                    ImproveInPlan = "\"IrrigationDitch\":{\"Improve_Plan\":[\"1+_溝身損壞，不直接影響結構或未造成水流沖擊排水設施。\"]}";
                else
                    ImproveInPlan = ImproveInPlan + ",\"IrrigationDitch\":{\"Improve_Plan\":[\"1+_溝身損壞，不直接影響結構或未造成水流沖擊排水設施。\"]}";
            } else if (idx == 1) {
                if (ImproveInNotice.equals(""))
                    ImproveInNotice = "\"IrrigationDitch\":{\"Improve_Notice\":[\"1+_溝身損壞，直接影響結構或造成水流沖擊排水設施，但尚未危及安全。\"]}";
                else
                    ImproveInNotice = ImproveInNotice + ",\"IrrigationDitch\":{\"Improve_Notice\":[\"1+_溝身損壞，直接影響結構或造成水流沖擊排水設施，但尚未危及安全。\"]}";
            } else if (idx == 2) {
                if (ImproveInNow.equals(""))
                    ImproveInNow = "\"IrrigationDitch\":{\"Improve_Now\":[\"1+_溝身損壞，直接影響結構或造成水流沖擊排水設施，危及排水設施安全。\"]}";
                else
                    ImproveInNow = ImproveInNow + ",\"IrrigationDitch\":{\"Improve_Now\":[\"1+_溝身損壞，直接影響結構或造成水流沖擊排水設施，危及排水設施安全。\"]}";
            }

            //"FloodChannel"
            radioButtonID = IrregularGeneratoState.getCheckedRadioButtonId();
            radioButton = IrregularGeneratoState.findViewById(radioButtonID);
            idx = IrregularGeneratoState.indexOfChild(radioButton);
            // IrregularGeneratoState feeds FloodChannel.
            if (idx == 0) {
                if (ImproveInPlan.equals(""))
                    ImproveInPlan = "\"FloodChannel\":{\"Improve_Plan\":[\"1+_水防道路遭受阻礙，但不影響救災車輛通行。\"]}";
                else
                    ImproveInPlan = ImproveInPlan + ",\"FloodChannel\":{\"Improve_Plan\":[\"1+_水防道路遭受阻礙，但不影響救災車輛通行。\"]}";
            } else if (idx == 1) {
                if (ImproveInNotice.equals(""))
                    ImproveInNotice = "\"FloodChannel\":{\"Improve_Notice\":[\"1+_水防道路遭受阻礙，延遲救災車輛通行。\"]}";
                else
                    ImproveInNotice = ImproveInNotice + ",\"FloodChannel\":{\"Improve_Notice\":[\"1+_水防道路遭受阻礙，延遲救災車輛通行。\"]}";
            } else if (idx == 2) {
                if (ImproveInNow.equals(""))
                    ImproveInNow = "\"FloodChannel\":{\"Improve_Now\":[\"1+_水防道路無法達成容納搶救災車輛通行，完成搶救災任務。\"]}";
                else
                    ImproveInNow = ImproveInNow + ",\"FloodChannel\":{\"Improve_Now\":[\"1+_水防道路無法達成容納搶救災車輛通行，完成搶救災任務。\"]}";
            }

            //"Spate"
            radioButtonID = IrregularFloodChannel.getCheckedRadioButtonId();
            radioButton = IrregularFloodChannel.findViewById(radioButtonID);
            idx = IrregularFloodChannel.indexOfChild(radioButton);
            // IrregularFloodChannel feeds Spate.
            if (idx == 0) {
                if (ImproveInPlan.equals(""))
                    ImproveInPlan = "\"Spate\":{\"Improve_Plan\":[\"1+_破堤施工工地現況，未明顯影響洪水通過。\"]}";
                else
                    ImproveInPlan = ImproveInPlan + ",\"Spate\":{\"Improve_Plan\":[\"1+_破堤施工工地現況，未明顯影響洪水通過。\"]}";
            } else if (idx == 1) {
                if (ImproveInNotice.equals(""))
                    ImproveInNotice = "\"Spate\":{\"Improve_Notice\":[\"1+_破堤施工工地現況，有阻礙洪水但尚不至於造成溢堤。\"]}";
                else
                    ImproveInNotice = ImproveInNotice + ",\"Spate\":{\"Improve_Notice\":[\"1+_破堤施工工地現況，有阻礙洪水但尚不至於造成溢堤。\"]}";
            } else if (idx == 2) {
                if (ImproveInNow.equals(""))
                    ImproveInNow = "\"Spate\":{\"Improve_Now\":[\"1+_破堤施工之防汛措施不足，有造成洪水破堤或溢堤者之虞。\"]}";
                else
                    ImproveInNow = ImproveInNow + ",\"Spate\":{\"Improve_Now\":[\"1+_破堤施工之防汛措施不足，有造成洪水破堤或溢堤者之虞。\"]}";
            }

            // Wrapping turns each list of fragments into a JSON object, and a level with no
            // entries becomes {}. For example, if Now collected only Spate, ImproveInNow is
            // {"Spate":{"Improve_Now":[...]}}.
            ImproveInPlan = "{" + ImproveInPlan + "}";
            ImproveInNotice = "{" + ImproveInNotice + "}";
            ImproveInNow = "{" + ImproveInNow + "}";
        } else {
            //尾頁-定期表單
            oHeaderJSONString = oHeaderJSONString + ",\"Footer\":{\"ImportantProblem\":\"" + jsonText(ImportantProblem.getText()) + "\"," +
                "\"ImproveWay\":\"" + jsonText(ImproveWay.getText()) + "\",\"CheckMan\":\"" + ivUserName + "\"}}";
            //改善欄位 "DrainageTop"
            radioButtonID = DoorLook.getCheckedRadioButtonId();
            radioButton = DoorLook.findViewById(radioButtonID);
            idx = DoorLook.indexOfChild(radioButton);
            // The regular footer written above uses ImportantProblem and ImproveWay. DrainageTop
            // here takes two steps: DoorLook's index picks the level, then the matching
            // sub-group's index picks which of two statements gets flag 1. For example, DoorLook
            // index 1 with DoorLookNotice index 1 writes Improve_Notice with flags 0 and 1. If the
            // sub-group has nothing checked, nothing is written.
            if (idx == 0) {
                // idx is reused for the sub-group. The outer if/else chain has already chosen its
                // branch, so overwriting idx does not change which branch runs.
                radioButtonID = DoorLookPlan.getCheckedRadioButtonId();
                radioButton = DoorLookPlan.findViewById(radioButtonID);
                idx = DoorLookPlan.indexOfChild(radioButton);
                if (idx == 0) {
                    ImproveInPlan = "\"DrainageTop\":{\"Improve_Plan\":[\"1+_渠頂有裂縫產生或其他異常現象，經檢視尚無危及防洪安全者。\",\"0+_有違建，經檢視尚無危及防洪安全者。\"]}";
                } else if (idx == 1) {
                    ImproveInPlan = "\"DrainageTop\":{\"Improve_Plan\":[\"0+_渠頂有裂縫產生或其他異常現象，經檢視尚無危及防洪安全者。\",\"1+_有違建，經檢視尚無危及防洪安全者。\"]}";
                }
            } else if (idx == 1) {
                radioButtonID = DoorLookNotice.getCheckedRadioButtonId();
                radioButton = DoorLookNotice.findViewById(radioButtonID);
                idx = DoorLookNotice.indexOfChild(radioButton);
                if (idx == 0) {
                    ImproveInNotice = "\"DrainageTop\":{\"Improve_Notice\":[\"1+_渠頂產生裂縫，經檢視評估無立即危及防洪安全，惟需持續注意其發展趨勢者。\",\"0+_有違建，並未影響堤防結構安全，但對水流有影響者。\"]}";
                } else if (idx == 1) {
                    ImproveInNotice = "\"DrainageTop\":{\"Improve_Notice\":[\"0+_渠頂產生裂縫，經檢視評估無立即危及防洪安全，惟需持續注意其發展趨勢者。\",\"1+_有違建，並未影響堤防結構安全，但對水流有影響者。\"]}";
                }
            } else if (idx == 2) {
                radioButtonID = DoorLookNow.getCheckedRadioButtonId();
                radioButton = DoorLookNow.findViewById(radioButtonID);
                idx = DoorLookNow.indexOfChild(radioButton);
                if (idx == 0) {
                    ImproveInNow = "\"DrainageTop\":{\"Improve_Now\":[\"1+_渠頂產生嚴重之不均勻沉陷，出水高度明顯不足，危及堤防或護岸安全。\",\"0+_有違建，足以影響堤防結構安全或嚴重影響水流者。\"]}";
                } else if (idx == 1) {
                    ImproveInNow = "\"DrainageTop\":{\"Improve_Now\":[\"0+_渠頂產生嚴重之不均勻沉陷，出水高度明顯不足，危及堤防或護岸安全。\",\"1+_有違建，足以影響堤防結構安全或嚴重影響水流者。\"]}";
                }
            }
            //"Slope"

            radioButtonID = radioGroup38.getCheckedRadioButtonId();
            radioButton = radioGroup38.findViewById(radioButtonID);
            idx = radioGroup38.indexOfChild(radioButton);
            // Slope uses the same two-step choice through radioGroup38 and its Plan/Notice/Now
            // sub-groups, combined with the comma-append rule.
            if (idx == 0) {
                radioButtonID = radioGroup38Plan.getCheckedRadioButtonId();
                radioButton = radioGroup38Plan.findViewById(radioButtonID);
                idx = radioGroup38Plan.indexOfChild(radioButton);
                if (idx == 0) {
                    if (ImproveInPlan.equals(""))
                        ImproveInPlan = "\"Slope\":{\"Improve_Plan\":[\"1+_邊坡有裂縫產生或其他異常現象，經檢視尚無危及防洪安全者。\",\"0+_有違建，經檢視尚無危及防洪安全者。\"]}";
                    else
                        ImproveInPlan = ImproveInPlan + ",\"Slope\":{\"Improve_Plan\":[\"1+_邊坡有裂縫產生或其他異常現象，經檢視尚無危及防洪安全者。\",\"0+_有違建，經檢視尚無危及防洪安全者。\"]}";
                } else if (idx == 1) {
                    if (ImproveInPlan.equals(""))
                        ImproveInPlan = "\"Slope\":{\"Improve_Plan\":[\"0+_邊坡有裂縫產生或其他異常現象，經檢視尚無危及防洪安全者。\",\"1+_有違建，經檢視尚無危及防洪安全者。\"]}";
                    else
                        ImproveInPlan = ImproveInPlan + ",\"Slope\":{\"Improve_Plan\":[\"0+_邊坡有裂縫產生或其他異常現象，經檢視尚無危及防洪安全者。\",\"1+_有違建，經檢視尚無危及防洪安全者。\"]}";
                }
            }

            else if (idx == 1) {
                radioButtonID = radioGroup38Notice.getCheckedRadioButtonId();
                radioButton = radioGroup38Notice.findViewById(radioButtonID);
                idx = radioGroup38Notice.indexOfChild(radioButton);
                if (idx == 0) {
                    if (ImproveInNotice.equals(""))
                        ImproveInNotice = "\"Slope\":{\"Improve_Notice\":[\"1+_土堤邊坡有局部滑動、淘空、裂縫，經檢視評估無立即危及防洪安全，惟需持續注意其發展趨勢者。\",\"0+_有違建，並未影響堤防結構安全，但對水流有影響者。\"]}";
                    else
                        ImproveInNotice = ImproveInNotice + ",\"Slope\":{\"Improve_Notice\":[\"1+_土堤邊坡有局部滑動、淘空、裂縫，經檢視評估無立即危及防洪安全，惟需持續注意其發展趨勢者。\",\"0+_有違建，並未影響堤防結構安全，但對水流有影響者。\"]}";
                } else if (idx == 1) {
                    if (ImproveInNotice.equals(""))
                        ImproveInNotice = "\"Slope\":{\"Improve_Notice\":[\"0+_土堤邊坡有局部滑動、淘空、裂縫，經檢視評估無立即危及防洪安全，惟需持續注意其發展趨勢者。\",\"1+_有違建，並未影響堤防結構安全，但對水流有影響者。\"]}";
                    else
                        ImproveInNotice = ImproveInNotice + ",\"Slope\":{\"Improve_Notice\":[\"0+_土堤邊坡有局部滑動、淘空、裂縫，經檢視評估無立即危及防洪安全，惟需持續注意其發展趨勢者。\",\"1+_有違建，並未影響堤防結構安全，但對水流有影響者。\"]}";
                }
            }

            else if (idx == 2) {
                radioButtonID = radioGroup38Now.getCheckedRadioButtonId();
                radioButton = radioGroup38Now.findViewById(radioButtonID);
                idx = radioGroup38Now.indexOfChild(radioButton);
                if (idx == 0) {
                    if (ImproveInNow.equals(""))
                        ImproveInNow = "\"Slope\":{\"Improve_Now\":[\"1+_邊坡滑動或土堤有滲水，有影響防洪安全之虞。\",\"0+_有違建，足以影響堤防結構安全或嚴重影響水流者。\"]}";
                    else
                        ImproveInNow = ImproveInNow + ",\"Slope\":{\"Improve_Now\":[\"1+_邊坡滑動或土堤有滲水，有影響防洪安全之虞。\",\"0+_有違建，足以影響堤防結構安全或嚴重影響水流者。\"]}";
                } else if (idx == 1) {
                    if (ImproveInNow.equals(""))
                        ImproveInNow = "\"Slope\":{\"Improve_Now\":[\"0+_邊坡滑動或土堤有滲水，有影響防洪安全之虞。\",\"1+_有違建，足以影響堤防結構安全或嚴重影響水流者。\"]}";
                    else
                        ImproveInNow = ImproveInNow + ",\"Slope\":{\"Improve_Now\":[\"0+_邊坡滑動或土堤有滲水，有影響防洪安全之虞。\",\"1+_有違建，足以影響堤防結構安全或嚴重影響水流者。\"]}";
                }
            }
            //"FoundationProtection"


            radioButtonID = Operating.getCheckedRadioButtonId();
            radioButton = Operating.findViewById(radioButtonID);
            idx = Operating.indexOfChild(radioButton);
            // In the regular form Operating feeds FoundationProtection, with a single statement
            // per level.
            if (idx == 0) {
                if (ImproveInPlan.equals(""))
                    ImproveInPlan = "\"FoundationProtection\":{\"Improve_Plan\":[\"1+_基腳受水流淘刷，致使局部保護工流失或基腳有輕微沉陷、裂縫等情形，經檢視尚無危及防洪安全者。\"]}";
                else
                    ImproveInPlan = ImproveInPlan + ",\"FoundationProtection\":{\"Improve_Plan\":[\"1+_基腳受水流淘刷，致使局部保護工流失或基腳有輕微沉陷、裂縫等情形，經檢視尚無危及防洪安全者。\"]}";
            } else if (idx == 1) {
                if (ImproveInNotice.equals(""))
                    ImproveInNotice = "\"FoundationProtection\":{\"Improve_Notice\":[\"1+_基腳受水流淘刷，致使局部保護工流失或基腳有異常沉陷、裂縫等情形，但無立即危及防洪安全者。\"]}";
                else
                    ImproveInNotice = ImproveInNotice + ",\"FoundationProtection\":{\"Improve_Notice\":[\"1+_基腳受水流淘刷，致使局部保護工流失或基腳有異常沉陷、裂縫等情形，但無立即危及防洪安全者。\"]}";
            } else if (idx == 2) {
                if (ImproveInNow.equals(""))
                    ImproveInNow = "\"FoundationProtection\":{\"Improve_Now\":[\"1+_基腳受水流淘刷，致使保護工流失或基腳嚴重損壞，有危及防洪安全者。\"]}";
                else
                    ImproveInNow = ImproveInNow + ",\"FoundationProtection\":{\"Improve_Now\":[\"1+_基腳受水流淘刷，致使保護工流失或基腳嚴重損壞，有危及防洪安全者。\"]}";
            }

            //"WatercourseCondition"


            radioButtonID = Electronic.getCheckedRadioButtonId();
            radioButton = Electronic.findViewById(radioButtonID);
            idx = Electronic.indexOfChild(radioButton);
            // Electronic feeds WatercourseCondition.
            if (idx == 0) {
                if (ImproveInPlan.equals(""))
                    ImproveInPlan = "\"WatercourseCondition\":{\"Improve_Plan\":[\"1+_水道中物體未明顯影響水流。\"]}";
                else
                    ImproveInPlan = ImproveInPlan + ",\"WatercourseCondition\":{\"Improve_Plan\":[\"1+_水道中物體未明顯影響水流。\"]}";
            } else if (idx == 1) {
                if (ImproveInNotice.equals(""))
                    ImproveInNotice = "\"WatercourseCondition\":{\"Improve_Notice\":[\"1+_水道中物體有影響水流，但尚不至於造成溢堤。\"]}";
                else
                    ImproveInNotice = ImproveInNotice + ",\"WatercourseCondition\":{\"Improve_Notice\":[\"1+_水道中物體有影響水流，但尚不至於造成溢堤。\"]}";
            } else if (idx == 2) {
                if (ImproveInNow.equals(""))
                    ImproveInNow = "\"WatercourseCondition\":{\"Improve_Now\":[\"1+_水道中物體阻礙水流造成溢堤的風險。\"]}";
                else
                    ImproveInNow = ImproveInNow + ",\"WatercourseCondition\":{\"Improve_Now\":[\"1+_水道中物體阻礙水流造成溢堤的風險。\"]}";
            }

            //"IrrigationDitch"


            radioButtonID = radioGroup22.getCheckedRadioButtonId();
            radioButton = radioGroup22.findViewById(radioButtonID);
            idx = radioGroup22.indexOfChild(radioButton);
            // radioGroup22 feeds IrrigationDitch.
            if (idx == 0) {
                if (ImproveInPlan.equals(""))
                    ImproveInPlan = "\"IrrigationDitch\":{\"Improve_Plan\":[\"1+_溝身損壞，不直接影響結構或未造成水流沖擊排水設施。\"]}";
                else
                    ImproveInPlan = ImproveInPlan + ",\"IrrigationDitch\":{\"Improve_Plan\":[\"1+_溝身損壞，不直接影響結構或未造成水流沖擊排水設施。\"]}";
            } else if (idx == 1) {
                if (ImproveInNotice.equals(""))
                    ImproveInNotice = "\"IrrigationDitch\":{\"Improve_Notice\":[\"1+_溝身損壞，直接影響結構或造成水流沖擊排水設施，但尚未危及安全。\"]}";
                else
                    ImproveInNotice = ImproveInNotice + ",\"IrrigationDitch\":{\"Improve_Notice\":[\"1+_溝身損壞，直接影響結構或造成水流沖擊排水設施，但尚未危及安全。\"]}";
            } else if (idx == 2) {
                if (ImproveInNow.equals(""))
                    ImproveInNow = "\"IrrigationDitch\":{\"Improve_Now\":[\"1+_溝身損壞，直接影響結構或造成水流沖擊排水設施，危及排水設施安全。\"]}";
                else
                    ImproveInNow = ImproveInNow + ",\"IrrigationDitch\":{\"Improve_Now\":[\"1+_溝身損壞，直接影響結構或造成水流沖擊排水設施，危及排水設施安全。\"]}";
            }

            //"FloodChannel"


            radioButtonID = radioGroup23.getCheckedRadioButtonId();
            radioButton = radioGroup23.findViewById(radioButtonID);
            idx = radioGroup23.indexOfChild(radioButton);
            // radioGroup23 feeds FloodChannel.
            if (idx == 0) {
                if (ImproveInPlan.equals(""))
                    ImproveInPlan = "\"FloodChannel\":{\"Improve_Plan\":[\"1+_水防道路遭受阻礙，但不影響救災車輛通行。\"]}";
                else
                    ImproveInPlan = ImproveInPlan + ",\"FloodChannel\":{\"Improve_Plan\":[\"1+_水防道路遭受阻礙，但不影響救災車輛通行。\"]}";
            } else if (idx == 1) {
                if (ImproveInNotice.equals(""))
                    ImproveInNotice = "\"FloodChannel\":{\"Improve_Notice\":[\"1+_水防道路遭受阻礙，延遲救災車輛通行。\"]}";
                else
                    ImproveInNotice = ImproveInNotice + ",\"FloodChannel\":{\"Improve_Notice\":[\"1+_水防道路遭受阻礙，延遲救災車輛通行。\"]}";
            } else if (idx == 2) {
                if (ImproveInNow.equals(""))
                    ImproveInNow = "\"FloodChannel\":{\"Improve_Now\":[\"1+_水防道路無法達成容納搶救災車輛通行，完成搶救災任務。\"]}";
                else
                    ImproveInNow = ImproveInNow + ",\"FloodChannel\":{\"Improve_Now\":[\"1+_水防道路無法達成容納搶救災車輛通行，完成搶救災任務。\"]}";
            }

            //"Spate"

            radioButtonID = WaterChannel.getCheckedRadioButtonId();
            radioButton = WaterChannel.findViewById(radioButtonID);
            idx = WaterChannel.indexOfChild(radioButton);
            // WaterChannel feeds Spate, the last condition before wrapping.
            if (idx == 0) {
                if (ImproveInPlan.equals(""))
                    ImproveInPlan = "\"Spate\":{\"Improve_Plan\":[\"1+_破堤施工工地現況，未明顯影響洪水通過。\"]}";
                else
                    ImproveInPlan = ImproveInPlan + ",\"Spate\":{\"Improve_Plan\":[\"1+_破堤施工工地現況，未明顯影響洪水通過。\"]}";
            } else if (idx == 1) {
                if (ImproveInNotice.equals(""))
                    ImproveInNotice = "\"Spate\":{\"Improve_Notice\":[\"1+_破堤施工工地現況，有阻礙洪水但尚不至於造成溢堤。\"]}";
                else
                    ImproveInNotice = ImproveInNotice + ",\"Spate\":{\"Improve_Notice\":[\"1+_破堤施工工地現況，有阻礙洪水但尚不至於造成溢堤。\"]}";
            } else if (idx == 2) {
                if (ImproveInNow.equals(""))
                    ImproveInNow = "\"Spate\":{\"Improve_Now\":[\"1+_破堤施工之防汛措施不足，有造成洪水破堤或溢堤者之虞。\"]}";
                else
                    ImproveInNow = ImproveInNow + ",\"Spate\":{\"Improve_Now\":[\"1+_破堤施工之防汛措施不足，有造成洪水破堤或溢堤者之虞。\"]}";
            }

            // Same wrapping as in the irregular branch; an empty level is stored as {}.
            ImproveInPlan = "{" + ImproveInPlan + "}";
            ImproveInNotice = "{" + ImproveInNotice + "}";
            ImproveInNow = "{" + ImproveInNow + "}";

        }
        // HeadAndToe holds the finished header/footer string. The locals below only gather the
        // positional arguments for insertData.
        HeadAndToe = oHeaderJSONString;

        // Project identifiers come from the shared current project, the same object
        // setKnownAttributes read when it prefilled the form.
        String projName = HSInspectProject.CURRENT_PP_PRJOECT.projName;
        String opType = HSInspectProject.CURRENT_PP_PRJOECT.opType;
        String projID=HSInspectProject.CURRENT_PP_PRJOECT.projID;

        // Appending "" turns the Editable into a String, with the same result as the toString()
        // calls used for the six photo captions.
        String ivOtherContent =ivOtherET.getText()+"";
        String ivPhotoMsg1 = ivPhotoMsg1ET.getText().toString();
        String ivPhotoMsg2 = ivPhotoMsg2ET.getText().toString();
        String ivPhotoMsg3 = ivPhotoMsg3ET.getText().toString();
        String ivPhotoMsg4 = ivPhotoMsg4ET.getText().toString();
        String ivPhotoMsg5 = ivPhotoMsg5ET.getText().toString();
        String ivPhotoMsg6 = ivPhotoMsg6ET.getText().toString();

        // Photo paths are serialized by HSLib.getJsonPhotoUrls in the list's current order, as
        // returned by the picker.
        String jsonPhotoUrls=HSLib.getJsonPhotoUrls(photoPathAL);

        HSEmbankmentInspectRecord db = new HSEmbankmentInspectRecord(this,false);
        try {
            // Reset before the insert, so an exception thrown inside insertData leaves -1 and the
            // method reports failure.
            ivRecordID = -1;
            // Arguments are positional and must follow insertData's parameter order. The literal
            // "", "false", "1" and "正常" values are fixed values this form always passes.
            ivRecordID = db.insertData(userAccount, ivUserName, latText, lngText,
                    projectID, Facilities, HSInspectProject.TYPE_Embank,
                    "",irregularText,Period, saveTime,
                    jsonPhotoUrls, ivPhotoMsg1,  ivPhotoMsg2,  ivPhotoMsg3, ivPhotoMsg4, ivPhotoMsg5, ivPhotoMsg6,
                    "false","","","","","","","","",
                    HeadAndToe, ImproveInPlan, ImproveInNotice, ImproveInNow,Facilities,Period,
                    opType,projID,projName,"1","","","","","","","1",
                    "正常","正常","正常","正常","正常",ivOtherContent,
                    "","","","","","","","","","","","","","");
            db.close();
        } catch (Exception ex) {
            //顯示資料庫有問題
            Log.e(TAG, "插入失敗" + ex.toString());
        }
        // Any id of 0 or more counts as a successful insert.
        if (ivRecordID>-1){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Reads the row just inserted back by ivRecordID. Every column is copied, as a string keyed by
     * column name, into the map given to HSInspectRecordUploadTask, so the upload sends exactly
     * what was stored.
     */
    private void uploadResult() {
        HSEmbankmentInspectRecord db = new HSEmbankmentInspectRecord(this,false);
        Cursor c = db.getDataByID(ivRecordID + "");//傳到getDataByID的參數要長這樣
        // Moves to the row for that id; values are then read by column index in the order
        // getColumnNames returns.
        c.moveToFirst();
        HashMap uploadData = new HashMap();
        String[] colNames = c.getColumnNames();
        for (int i = 0; i < colNames.length; i++) {
            Log.e(TAG, "columnName=" + colNames[i] + " : " + c.getString(i));
            uploadData.put(colNames[i], c.getString(i));
        }
        c.close();
        db.close();
        // AsyncTask.execute returns at once, so this method ends before the upload finishes; the
        // task receives TYPE_Embank to identify the record kind.
        new HSInspectRecordUploadTask(
                this, true, HSInspectProject.TYPE_Embank).execute(uploadData);
        // Clearing the static list keeps these photos out of the next form. The map already holds
        // the stored photo paths.
        photoPathAL.clear();
    }


    /**
     * Shows a reminder with a single confirm button. Its handler is empty, so the button only
     * dismisses the dialog.
     */
    private void showRemindAlertDialog(final String remindStr) {
        new AlertDialog.Builder(this)
                .setTitle("提醒")
                .setIcon(R.drawable.attention_icon)
                .setMessage(remindStr)
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .show();
    }


    /**
     * Leaves without saving. photoPathAL is not cleared here; the next onCreate clears it.
     */
    private void cancel() {
        finish();
    }


    /**
     * Handles only the photo picker's request code. On RESULT_OK the chosen paths are loaded under
     * a progress dialog. On cancel the controller is restarted with the list it already has.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        Log.i(TAG, "onActivityResult");
        Log.i(TAG, "RESULT_OK=-1 , RESULT_CANCELED=0");
        Log.i(TAG, "requestCode=" + requestCode);
        Log.i(TAG, "resultCode=" + resultCode);
        if (requestCode == PhotoPickMoreRequestCode) {
            final Bundle bundle;
            switch (resultCode) {
                case RESULT_OK://-1
                    //update UI
                    Log.i(TAG, "得到PhotoPickMoreRequestCode RESULT_OK");

                    // The result intent's extras are read only on RESULT_OK, and captured in a
                    // final local so the background task can use them.
                    bundle = data.getExtras();
                    new AsyncTask<Void, Void, Void>() {
                        ProgressDialog sd = null;

                        protected void onPreExecute() {
                            // Arguments mean an empty title, indeterminate progress, and a dialog
                            // the user can cancel.
                            sd = ProgressDialog.show(HSEmbankmentActivity.this, "", getResources().getString(R.string.dialog_loading), true, true);
                        }

                        protected Void doInBackground(Void... args) {
                            try {
                                // A non-empty "paths" list replaces the photoPathAL reference, so
                                // the controller must be handed the new list. A missing or empty
                                // list keeps the old photos and asks for a toast instead.
                                if (bundle.getStringArrayList("paths") != null && bundle.getStringArrayList("paths").size() > 0) {
                                    photoPathAL = bundle.getStringArrayList("paths");
                                    ivPhotoController.setPhotoArrayList(photoPathAL);
                                } else
                                    myMessageHandler.obtainMessage(MAKE_TOAST_TEXT, "無選取照片").sendToTarget();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            return null;
                        }

                        // Runs on the main thread after loading, so startPhotoController always
                        // sees the list after any swap above.
                        protected void onPostExecute(Void result) {
                            sd.dismiss();
                            Runtime rt = Runtime.getRuntime();
                            Log.i(TAG,"memory gotoPhotoGallary 之後: "+ (rt.totalMemory() - rt.freeMemory()) / 1000 + " KB.");
                            ivPhotoController.startPhotoController();
                        }
                    }.execute();
                    break;
                // A cancelled picker changes nothing; the controller simply redraws the current
                // list.
                case RESULT_CANCELED://0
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
     * Created with the no-argument Handler constructor while the activity is built, so it is bound
     * to the main looper. That lets doInBackground request toasts, which must be shown from the
     * main thread.
     */
    private Handler myMessageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MAKE_TOAST_TEXT:
                    mMakeTextToast(msg.obj.toString(), false);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * isLong chooses LENGTH_LONG; myMessageHandler always passes false, so its toasts are short.
     */
    public void mMakeTextToast(String str, boolean isLong) {
        if (isLong == true) {
            Toast.makeText(this, str, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Created on the first getLocation call from the application context, then reused.
     */
    private LocationManager locMan = null;
    private LocationListener locListener = null;

    @Override
    protected void onDestroy() {
        if (locMan != null && locListener != null)
            locMan.removeUpdates(locListener);
        super.onDestroy();
    }

    /**
     * Returns the newer of the GPS and network last-known positions, or null when neither provider
     * is enabled or has one. Updates are requested from both providers every 10000 ms with a 0 m
     * minimum distance, but the result here comes only from getLastKnownLocation.
     */
    @SuppressLint("MissingPermission")
    private Location getLocation() {
        if (locMan == null) {
            locMan = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }
        Location loc1 = null, loc2 = null;
        try {
            locListener = new MyLocationListener();
            if (locMan.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locMan.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 0, locListener);
                loc1 = locMan.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locMan.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 0, locListener);
                loc2 = locMan.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (IllegalArgumentException ex) {
            // IllegalArgumentException from the location calls is logged, and whatever positions
            // were read before it are still compared below.
            Log.i("error", ex.toString());
        }
        if (loc1 == null && loc2 == null) {
            return null;
        } else if (loc1 != null && loc2 != null) {
            // Location.getTime is the reading time in UTC milliseconds. GPS at 1000 and network at
            // 5000 returns the network reading; equal times keep the GPS one.
            if (loc1.getTime() < loc2.getTime()) {
                return loc2;
            } else {
                return loc1;
            }
        } else if (loc2 != null) {
            return loc2;
        } else if (loc1 != null) {
            return loc1;
        } else {
            return null;
        }
    }

    /**
     * Every callback is empty. The listener only satisfies requestLocationUpdates, and positions
     * are taken from getLastKnownLocation instead.
     */
    class MyLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {//當地點改變時
        }

        @Override
        public void onProviderDisabled(String provider) {//當GPS或網路定位功能關閉時
        }

        @Override
        public void onProviderEnabled(String provider) {//當GPS或網路定位功能開啟
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {//定位狀態改變
        }
    }
}
