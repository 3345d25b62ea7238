/*
 * Drives one water-gate inspection form. onCreate reads whether the run is the irregular variant,
 * builds a project code ending in five digits, binds every view, wires the listeners and pre-fills
 * known fields from the current project and a device location fix. Tapping upload runs
 * saveAndUpload: it requires exactly six picked photos, then isSaveResultOK hand-builds a JSON
 * header/footer string plus three improvement objects and inserts them as one database row.
 * uploadResult reads that row back by its id and hands all its columns to an upload task. Photo
 * paths live in the static photoPathAL list, which the picker result replaces and which both
 * onCreate and uploadResult clear. The isIrregular flag, fixed in onCreate, selects the visible
 * layouts, which radio groups feed the improvement objects and which footer keys are written.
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
import tw.gov.melvaren.pro.data.sqldata.HSWaterGateInspectRecord;
import tw.gov.melvaren.pro.datatype.HSInspectProject;
import tw.gov.melvaren.pro.datatype.HSLocation;
import tw.gov.melvaren.pro.datatype.HydraulicStructure;

/**
 * Acts as its own click and radio-group listener, so onClick and onCheckedChanged tell sources
 * apart by comparing the passed view or group against the bound fields.
 */
public class HSWaterGateActivity extends Activity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener{
    //photo related
	public static String TAG = "HSWaterGateActivity";
	/**
	 * Static, so the list outlives any one activity instance. onCreate and uploadResult clear it
	 * so one form's photos do not carry into the next. onActivityResult may replace the reference
	 * outright, which is why the controller is handed the new list there.
	 */
	public static ArrayList<String> photoPathAL = new ArrayList<>();
  	/**
  	 * Request code passed to startActivityForResult when opening the image grid; onActivityResult
  	 * ignores results carrying any other code.
  	 */
  	private static final int PhotoPickMoreRequestCode = 9999;
	private TextView ivAttributeTV;

	private EditText ivPhotoMsg1ET,ivPhotoMsg2ET,ivPhotoMsg3ET,ivPhotoMsg4ET, ivPhotoMsg5ET,ivPhotoMsg6ET,ivOtherET;
    private Button ivPhotoGetBtn,ivCancelBtn,ivUploadBtn;
    private TextView ivLatLonTV;
	/**
	 * Built in setInteractiveEvents over photoPathAL and restarted from onActivityResult after
	 * each pick or cancel.
	 */
	private HSContentPhotoController ivPhotoController;

	private RelativeLayout ivTR5Layout,IrregularWLayout,IrregularLayout;
	
	private String ivUserName;
	/**
	 * Row id returned by the insert; -1 stands for no saved row. uploadResult looks the record up
	 * by this value, so a successful isSaveResultOK must set it first.
	 */
	private long ivRecordID=-1;
	private RadioGroup Weather,DoorLook,Operating,Electronic,Door,OverhangDoor,Irregular,RecentlyRepair,WaterChannel,Typhoon,SituationNow,Oil,LeftOrRightBank;
	//不定期的group
	private RadioGroup IrregularDoorLook,IrregularOperating,IrregularGeneratoState,IrregularFloodChannel,IrregularOil;
	private EditText Management,CheckDate,WaterGateNameAndID,ExportDrain,City,Town,InspectionStation_K,InspectionStation_M,E,N,WaterGateSize_W,WaterGateSize_H,WaterGateSize_R,WaterGateSize_C;
	private EditText EarthquakeLevel,Appear,RecentlyRepairDate,editTextR,SituationNow_Others,ImportantProblem,ImproveWay,Door_Others,OverhangDoor_Others,IrregularDestructionMechanism,IrregularAvoidSecondMechanism;
	private TextView DoorLookImprove_Plan,DoorLookImprove_Notice,DoorLookImprove_Now;
	private TextView OperatingImprove_Plan,OperatingImprove_Notice,OperatingImprove_Now;
	private TextView ElectronicImprove_Plan,ElectronicImprove_Notice,ElectronicImprove_Now;
	private TextView IrregularDLImprove_Plan,IrregularDLImprove_Notice,IrregularDLImprove_Now;
	private TextView IrregularOPImprove_Notice,IrregularOPImprove_Now;
	private DatePickerDialog fromDatePickerDialog,fromDatePickerDialogE;
	private SimpleDateFormat dateFormatter;

    private TextView title;

	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled
	 * there. The background photo task posts MAKE_TOAST_TEXT messages here because the toast has
	 * to be made on the main thread.
	 */
	private Handler myMessageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MAKE_TOAST_TEXT) {
				// The message object is turned into text and shown as a short toast.
				mMakeTextToast(msg.obj.toString(), false);
			}
			super.handleMessage(msg);
		}
	};
	private static final int MAKE_TOAST_TEXT = 1;

    /**
     * Fallback coordinates from PlaceLatLng; setKnownAttributes overwrites them only when a
     * location fix with positive latitude and longitude is found.
     */
    private double lat = PlaceLatLng.Kaohsiung.latitude;
    private double lng = PlaceLatLng.Kaohsiung.longitude;
    private LocationManager locMan = null;
    private MyLocationListener locList = null;

    //属性
    private String Facilities = "水門";
    /**
     * Facilities and Period build the title text and are passed to the insert; onCreate swaps
     * Period to the irregular label when the intent asks for irregular mode.
     */
    private String Period = "定期";
    /**
     * Holds the whole serialised header/footer JSON once isSaveResultOK has run; it is rebuilt
     * from scratch on each save.
     */
    private String HeadAndToe = "";
    /**
     * The three Improve strings are reset at the start of each save, filled with comma-joined
     * entries and finally wrapped in braces, so an empty category ends up as {}.
     */
    private String ImproveInPlan = "";
	private String ImproveInNotice = "";
	private String ImproveInNow = "";

	//不定時
	private boolean isIrregular = false;
	/**
	 * Generated once per onCreate and written into both the attribute text and the inserted row,
	 * so repeated saves from the same screen reuse it.
	 */
	private String projectID=""; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hswater_gate);
		// Drops paths left by an earlier instance, since the list is static.
		photoPathAL.clear();

		//取得不定期模式的參數 SET TO isIrregular
		Bundle extras = getIntent().getExtras();
		// Without extras, or without the key, the form stays in regular mode, because getBoolean
		// yields false for a missing key.
		if(extras != null){
			isIrregular = extras.getBoolean("isIrregular");
			if(isIrregular)
				Period  = "不定期";
		}

		Random rand = new Random();
		// nextInt(10001) gives 0 to 10000, so n lies in 10000..20000 and always has five digits;
		// for example, a draw of 4321 appends 14321 to the time-based prefix.
		int n = rand.nextInt(10001) + 10000; 
		projectID = HSLib.getCurrentTimeStringProjectID()+String.valueOf(n);

		// Order matters: views must be bound before listeners are attached and before
		// setKnownAttributes writes into them.
		setUI();
		setInteractiveEvents();

		setKnownAttributes(isIrregular);
	}
	
	/**
	 * Looks up every widget by id and sets the title from Facilities and Period, which onCreate
	 * must settle before this call.
	 */
	private void setUI() {
		title = findViewById(R.id.title);
		title.setText(Facilities + Period +"檢查表");

		ivAttributeTV = findViewById(R.id.ivAttributeTV);
		ivTR5Layout = findViewById(R.id.ivTR5Layout);
		IrregularWLayout = findViewById(R.id.IrregularWLayout);
		IrregularLayout = findViewById(R.id.Irregular0Layout);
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

		Management = (EditText) findViewById(R.id.Management);
		CheckDate = (EditText) findViewById(R.id.CheckDate);
		Weather = (RadioGroup) findViewById(R.id.Weather);
		DoorLook = (RadioGroup) findViewById(R.id.DoorLook);
		Operating = (RadioGroup) findViewById(R.id.Operating);
		Electronic = (RadioGroup) findViewById(R.id.Electronic);
		Oil = (RadioGroup) findViewById(R.id.Oil);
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
		IrregularDLImprove_Plan = (TextView) findViewById(R.id.IrregularDLImprove_Plan);
		IrregularDLImprove_Notice = (TextView) findViewById(R.id.IrregularDLImprove_Notice);
		IrregularDLImprove_Now = (TextView) findViewById(R.id.IrregularDLImprove_Now);
		IrregularOPImprove_Notice = (TextView) findViewById(R.id.IrregularOPImprove_Notice);
		IrregularOPImprove_Now = (TextView) findViewById(R.id.IrregularOPImprove_Now);

		IrregularDoorLook = findViewById(R.id.IrregularDoorLook); 
		IrregularOperating = findViewById(R.id.IrregularOperating);
		IrregularGeneratoState = findViewById(R.id.IrregularGeneratoState);
		IrregularFloodChannel = findViewById(R.id.IrregularFloodChannel);
		IrregularOil = findViewById(R.id.IrregularOil);

		WaterGateNameAndID = (EditText) findViewById(R.id.WaterGateNameAndID);
		ExportDrain = (EditText) findViewById(R.id.ExportDrain);
		City = (EditText) findViewById(R.id.City);
		Town = (EditText) findViewById(R.id.Town);
		InspectionStation_K = (EditText) findViewById(R.id.InspectionStation_K);
		InspectionStation_M = (EditText) findViewById(R.id.InspectionStation_M);
		LeftOrRightBank = (RadioGroup) findViewById(R.id.LeftOrRightBank);
		E = (EditText) findViewById(R.id.E);
		N = (EditText) findViewById(R.id.N);
		WaterGateSize_W = (EditText) findViewById(R.id.WaterGateSize_W);
		WaterGateSize_H = (EditText) findViewById(R.id.WaterGateSize_H);
		WaterGateSize_R = (EditText) findViewById(R.id.WaterGateSize_R);
		WaterGateSize_C = (EditText) findViewById(R.id.WaterGateSize_C);
		Door = (RadioGroup) findViewById(R.id.Door);
		Door_Others = (EditText) findViewById(R.id.Door_Others);
		OverhangDoor = (RadioGroup) findViewById(R.id.OverhangDoor);
		OverhangDoor_Others = (EditText) findViewById(R.id.OverhangDoor_Others);
		Irregular = (RadioGroup) findViewById(R.id.Irregular);
		EarthquakeLevel = (EditText) findViewById(R.id.EarthquakeLevel);
		Typhoon = (RadioGroup) findViewById(R.id.Typhoon);
		Appear = (EditText) findViewById(R.id.Appear);
		SituationNow = (RadioGroup) findViewById(R.id.SituationNow);
		SituationNow_Others = (EditText) findViewById(R.id.SituationNow_Others);
		RecentlyRepair = (RadioGroup) findViewById(R.id.RecentlyRepair);
		RecentlyRepairDate = (EditText) findViewById(R.id.RecentlyRepairDate);
		
		//{"DestructionMechanism","AvoidSecondMechanism"}
		IrregularDestructionMechanism= (EditText) findViewById(R.id.IrregularDestructionMechanism);
		IrregularAvoidSecondMechanism= (EditText) findViewById(R.id.IrregularAvoidSecondMechanism);
		
		ImportantProblem = (EditText) findViewById(R.id.ImportantProblem);
		ImproveWay = (EditText) findViewById(R.id.ImproveWay);
		editTextR = (EditText) findViewById(R.id.editTextR);

		// Gives eight-digit yyyyMMdd text for both date fields.
		dateFormatter = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN);
		// With no input type the two date fields take no typing; their values come only from the
		// date pickers that onClick opens.
		RecentlyRepairDate.setInputType(InputType.TYPE_NULL);
		Appear.setInputType(InputType.TYPE_NULL);
	}

	/**
	 * Creates the photo controller, registers the click and checked-change listeners, and builds
	 * the two date pickers, each preset to today and each writing to its own field.
	 */
	private void setInteractiveEvents() {
		//Create an ivPhotoController to control PhotoPicker related actions
		ivPhotoController = new HSContentPhotoController(this, photoPathAL);

  
		//test memory 
		Runtime runtime = Runtime.getRuntime();
		Log.i(TAG, "memory init 開始: " + (runtime.totalMemory() - runtime.freeMemory()) / 1000 + " KB.");
		//end test memory
		ivPhotoGetBtn.setOnClickListener(this);
		ivUploadBtn.setOnClickListener(this);
		ivCancelBtn.setOnClickListener(this);

		DoorLook.setOnCheckedChangeListener(this);
		Operating.setOnCheckedChangeListener(this);
		Electronic.setOnCheckedChangeListener(this);
		IrregularDoorLook.setOnCheckedChangeListener(this);
		IrregularOperating.setOnCheckedChangeListener(this);
		RecentlyRepairDate.setOnClickListener(this);
		Appear.setOnClickListener(this);
		//Build a date selection window
		Calendar newCalendar = Calendar.getInstance();
		// Picker for the recent repair date, shown when RecentlyRepairDate is tapped.
		fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Calendar newDate = Calendar.getInstance();
				// DatePicker months are zero-based like Calendar's, so they pass straight through
				// without adjustment.
				newDate.set(year, monthOfYear, dayOfMonth);
				RecentlyRepairDate.setText(dateFormatter.format(newDate.getTime()));
			}
		}, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
		// Second picker fills Appear and is shown when that field is tapped.
		fromDatePickerDialogE = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                Appear.setText(dateFormatter.format(newDate.getTime()));
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
	};
	/**
	 * Builds a list dialog that copies the chosen label into inET; the item equal to the literal
	 * checked below clears the field instead of being written into it.
	 */
	private AlertDialog getMutiItemDialog(final String[] items, final EditText inET) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichIndex) {
				if (items[whichIndex].equals("空白")) {
					inET.setText("");
				} else {
					inET.setText(items[whichIndex]);
				}
			}
		});
		return builder.create();
	}
	/**
	 * 自動帶入必要屬性
	 * @param irr 是否為不定期
	 */
	private void setKnownAttributes(boolean irr) {
		// Reads a last known fix and registers location listeners as a side effect. A null result,
		// or a latitude or longitude that is not above zero, keeps the fallback lat and lng.
		Location location = getLocation();
		if (location != null && location.getLatitude() > 0 && location.getLongitude() > 0) {
			lat = location.getLatitude();
			lng = location.getLongitude();
		}
		HSLocation currentLocation = new HSLocation();
		currentLocation.longitide = lng;
		currentLocation.latitude = lat;
		// Publishes the position through the static HSLocation.CURRENT_LOCATION, which
		// isSaveResultOK later reads for the row's latitude and longitude.
		HSLocation.CURRENT_LOCATION = currentLocation;

		//set lat long
		setLatLonText(HSLocation.CURRENT_LOCATION.latitude, HSLocation.CURRENT_LOCATION.longitide);
		// The stored name is shown here, reused as CheckMan in the footer and passed to the
		// insert.
		ivUserName = SharedPreferencesModal.getSharedPreferences(this, "name");
		// 專案資訊
		String strAttribute = "\n維護操作人員:" + ivUserName + "\n";
		strAttribute += "專案代碼" + ":" + projectID;
		ivAttributeTV.setText(strAttribute);
		//非不定期
		if(!irr){
			IrregularWLayout.setVisibility(View.GONE);
			IrregularLayout.setVisibility(View.GONE);
		}else{
			ivTR5Layout.setVisibility(View.GONE);
			IrregularWLayout.setVisibility(View.VISIBLE);
			IrregularLayout.setVisibility(View.VISIBLE);
		}
		CheckDate.setText(String.valueOf(HSLib.getCurrentTimeStringInspectionDate()));
		// These reads need HSInspectProject.CURRENT_PP_PRJOECT to be set before this activity
		// opens, since it is dereferenced without a null check.
		WaterGateNameAndID.setText(HSInspectProject.CURRENT_PP_PRJOECT.Name);
		ExportDrain.setText(HSInspectProject.CURRENT_PP_PRJOECT.RiverExport);
		
		City.setText(HSInspectProject.CURRENT_PP_PRJOECT.City);
		Town.setText(HSInspectProject.CURRENT_PP_PRJOECT.Town);
		E.setText(HSInspectProject.CURRENT_PP_PRJOECT.E);
		N.setText(HSInspectProject.CURRENT_PP_PRJOECT.N);
	}

	public void setLatLonText(double lat, double lon) {
		// Four decimals per axis, so 22.62731 and 120.30133 become (22.6273,120.3013).
		String latLonText = String.format("(%1$.4f,%2$.4f)", lat, lon);
		ivLatLonTV.setText(latLonText);
	}

	/**
	 * Each branch compares identity with one bound view, so a click runs at most one action.
	 */
	@Override
	public void onClick(View v) {
		if (v == ivPhotoGetBtn) {
			gotoPhotoGallary();
		}
		if (v == ivUploadBtn) {
			saveAndUpload();
		}
		if (v == ivCancelBtn) {
			cancel();
		}
		if (v == RecentlyRepairDate) {
			fromDatePickerDialog.show();
		}
		if (v == Appear) {
			fromDatePickerDialogE.show();
		}
	}

	/**
	 * Shows one improvement hint per group, chosen by the checked button's position among the
	 * group's children: 0 plan, 1 notice, 2 now. The passed checkedId is replaced by the group's
	 * current id. When a group is cleared the id is -1, findViewById returns null, indexOfChild
	 * gives -1 and no visibility changes. Positions count every child, so putting another view
	 * ahead of the buttons would shift the mapping.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (group == DoorLook) {
			checkedId = DoorLook.getCheckedRadioButtonId();
			View rb = DoorLook.findViewById(checkedId);
			int index = DoorLook.indexOfChild(rb);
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
			checkedId = Operating.getCheckedRadioButtonId();
			View rb = Operating.findViewById(checkedId);
			int index = Operating.indexOfChild(rb);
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
			checkedId = Electronic.getCheckedRadioButtonId();
			View rb = Electronic.findViewById(checkedId);
			int index = Electronic.indexOfChild(rb);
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
		} else if (group == IrregularDoorLook) {
			checkedId = IrregularDoorLook.getCheckedRadioButtonId();
			View rb = IrregularDoorLook.findViewById(checkedId);
			int index = IrregularDoorLook.indexOfChild(rb);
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
		} else if (group == IrregularOperating) {
			// This group has only two hint views, so positions 0 and 1 map to notice and now, and
			// any other position changes nothing.
			checkedId = IrregularOperating.getCheckedRadioButtonId();
			View rb = IrregularOperating.findViewById(checkedId);
			int index = IrregularOperating.indexOfChild(rb);
			if (index == 0) {
				IrregularOPImprove_Notice.setVisibility(View.VISIBLE);
				IrregularOPImprove_Now.setVisibility(View.INVISIBLE);
			} else if (index == 1) {
				IrregularOPImprove_Notice.setVisibility(View.INVISIBLE);
				IrregularOPImprove_Now.setVisibility(View.VISIBLE);
			}
		}
	}

	//讓使用者選擇相片
	private void gotoPhotoGallary() {
		// Opens the image grid for a result with Type 1 in its extras; the picked paths come back
		// in onActivityResult under the key paths.
		Intent i = new Intent();
		i.setClass(HSWaterGateActivity.this, HSImageGridActivity.class);
		//put extra data
		Bundle extras = new Bundle();
		extras.putInt("Type",1);
		i.putExtras(extras);
		// test memory
		Runtime runtime = Runtime.getRuntime();
		Log.i(TAG, "memory  gotoPhotoGallary 之前: " + (runtime.totalMemory() - runtime.freeMemory()) / 1000 + " KB.");
		// end test memory
		startActivityForResult(i, PhotoPickMoreRequestCode);
	}

	/*
	 * 檢查表單完成度
	 */
	private void saveAndUpload() {
		// Checks run in order: nothing is inserted unless six photos are chosen, and nothing is
		// uploaded unless the insert yields a row id.
		if (isReadyToSave() == true) {
			if (isSaveResultOK() == true) {
				uploadResult();
			}
		}
	}

	/*
	 * check whether the data are ready to upload
	 */
	private boolean isReadyToSave() {
		HydraulicStructure CURRENT_HS = HydraulicStructure.CURRENT_HS;
        // Exactly six are required; five or seven both stop the save with a reminder dialog.
        if (photoPathAL.size() != 6) {
            showRemindAlertDialog("需選擇6張相片上傳!");
            return false;
        }
		return true;
	}

	//將表單相關的資訊匯出成Json格式
	private boolean isSaveResultOK() {
		// Builds the record by string concatenation, so every typed value passes through jsonText
		// and each radio group becomes an array of flag+_label strings. The header object closes
		// after RecentlyRepairR. The footer then differs by mode: irregular writes
		// DestructionMechanism and AvoidSecondMechanism, regular writes ImportantProblem and
		// ImproveWay, and both end with CheckMan and the brace closing the whole object.
		String strIsIrr = String.valueOf(isIrregular);
		// Reset before building so a second upload tap does not append to entries left over from
		// the first.
		ImproveInPlan = "";
		ImproveInNotice = "";
		ImproveInNow = "";
		//專案
		String Userid = SharedPreferencesModal.getSharedPreferences(this, "account"); //使用者id
		// Update time and coordinates are taken at save time; the coordinates come from
		// CURRENT_LOCATION as set in setKnownAttributes, not from a fresh fix.
		String strCurrentTime = HSLib.getCurrentTimeString(); //更新時間
		String strLat = HSLocation.CURRENT_LOCATION.latitude + "";
		String strLongitude = HSLocation.CURRENT_LOCATION.longitide + "";
		//Header
		HeadAndToe = "{\"Header\":{\"Management\":\"" + jsonText(Management.getText()) + "\",\"CheckDate\":\"" + jsonText(CheckDate.getText()) + "\",\"WaterGateNameAndID\":\"" + jsonText(WaterGateNameAndID.getText()) + "\",\"Weather\":[";
		//EX ,"Weather":["1+_晴","0+_陰","0+_雨"]
		int checkedId = Weather.getCheckedRadioButtonId();
		View rb = Weather.findViewById(checkedId);
		int index = Weather.indexOfChild(rb);
		if (index == 0) {
			HeadAndToe += "\"1+_晴\",\"0+_陰\",\"0+_雨\"]";
		} else if (index == 1) {
			HeadAndToe += "\"0+_晴\",\"1+_陰\",\"0+_雨\"]";
		} else if (index == 2) {
			HeadAndToe += "\"0+_晴\",\"0+_陰\",\"1+_雨\"]";
		} else {
			HeadAndToe += "\"0+_晴\",\"0+_陰\",\"0+_雨\"]";
		}
		// Text fields sit between literal quotes, which is why jsonText escapes quotes and
		// backslashes inside them.
		HeadAndToe += ",\"ExportDrain\":\"" + jsonText(ExportDrain.getText()) + "\",\"City\":\"" + jsonText(City.getText()) + "\",\"Town\":\"" + jsonText(Town.getText()) + "\",\"InspectionStation_K\":\"" + jsonText(InspectionStation_K.getText()) + "\",\"InspectionStation_m\":\"" + jsonText(InspectionStation_M.getText()) + "\",\"LeftOrRightBank\":[";
		checkedId = LeftOrRightBank.getCheckedRadioButtonId();
		rb = LeftOrRightBank.findViewById(checkedId);
		index = LeftOrRightBank.indexOfChild(rb);
		if (index == 0) {
			HeadAndToe += "\"1+_左岸\",\"0+_右岸\"]";
		} else if (index == 1) {
			HeadAndToe += "\"0+_左岸\",\"1+_右岸\"]";
		} else {
			HeadAndToe += "\"0+_左岸\",\"0+_右岸\"]";
		}
		//,"E":"","N":"","WaterGateSize_W":"","WaterGateSize_H":"","WaterGateSize_R":"","WaterGateSize_C":"","Door":["1+_不鏽鋼","0+_鐵鋁","0+_木板","0+_其他"]
		HeadAndToe += ",\"E\":\"" + jsonText(E.getText()) + "\",\"N\":\"" + jsonText(N.getText()) + "\",\"WaterGateSize_W\":\"" + jsonText(WaterGateSize_W.getText()) + "\",\"WaterGateSize_H\":\"" + jsonText(WaterGateSize_H.getText()) + "\",\"WaterGateSize_R\":\"" + jsonText(WaterGateSize_R.getText()) + "\",\"WaterGateSize_C\":\"" + jsonText(WaterGateSize_C.getText()) + "\",\"Door\":[";
		checkedId = Door.getCheckedRadioButtonId();
		rb = Door.findViewById(checkedId);
		index = Door.indexOfChild(rb);
		if (index == 0) {
			HeadAndToe += "\"1+_不鏽鋼\",\"0+_鐵鋁\",\"0+_木板\",\"0+_其他\"]";
		} else if (index == 1) {
			HeadAndToe += "\"0+_不鏽鋼\",\"1+_鐵鋁\",\"0+_木板\",\"0+_其他\"]";
		} else if (index == 2) {
			HeadAndToe += "\"0+_不鏽鋼\",\"0+_鐵鋁\",\"1+_木板\",\"0+_其他\"]";
		} else if (index == 3) {
			HeadAndToe += "\"0+_不鏽鋼\",\"0+_鐵鋁\",\"0+_木板\",\"1+_其他\"]";
		} else {
			HeadAndToe += "\"0+_不鏽鋼\",\"0+_鐵鋁\",\"0+_木板\",\"0+_其他\"]";
		}
		//,"Door_Others":"
		HeadAndToe += ",\"Door_Others\":\"" + jsonText(Door_Others.getText()) + "\",\"OverhangDoor\":[";
		checkedId = OverhangDoor.getCheckedRadioButtonId();
		rb = OverhangDoor.findViewById(checkedId);
		index = OverhangDoor.indexOfChild(rb);
		//OverhangDoor 一律送出全部未選
		HeadAndToe += "\"0+_梯狀式\",\"0+_螺桿式\",\"0+_無(自動水門)\",\"0+_其他\"]";
		//,"OverhangDoor_Others":"aa"	
		HeadAndToe += ",\"OverhangDoor_Others\":\"" + jsonText(OverhangDoor_Others.getText()) + "\"";
		//不定期
		if (isIrregular == true) {
			// Irregular mode inserts the disaster checkboxes, earthquake level, typhoon level and
			// occurrence year between OverhangDoor_Others and SituationNow; regular mode writes
			// none of these keys.
			checkedId = Irregular.getCheckedRadioButtonId();
			rb = Irregular.findViewById(checkedId);
			index = Irregular.indexOfChild(rb);

			// The four checkbox states map one-to-one, in order, onto the four DisasterType flags.
			CheckBox simpleCheckBox = findViewById(R.id.checkBox);
			CheckBox simpleCheckBox2 = findViewById(R.id.checkBox2);
			CheckBox simpleCheckBox3 = findViewById(R.id.checkBox3);
			CheckBox simpleCheckBox4 = findViewById(R.id.checkBox4);
			Boolean Disaster1 = simpleCheckBox.isChecked();
			Boolean Disaster2 = simpleCheckBox2.isChecked();
			Boolean Disaster3 = simpleCheckBox3.isChecked();
			Boolean Disaster4 = simpleCheckBox4.isChecked();
			//,"DisasterType":[地震、颱風、豪雨、發現破壞]
			HeadAndToe += ",\"DisasterType\":[\"" + ((Disaster1) ? "1" : "0") + "+_地震\",\"" + ((Disaster2) ? "1" : "0") + "+_颱風\",\"" + ((Disaster3) ? "1" : "0") + "+_豪雨\",\"" + ((Disaster4) ? "1" : "0") + "+_發現破壞\"]";
			//,"Earthquake":"",//規模
			HeadAndToe += ",\"Earthquake\":\"" + jsonText(EarthquakeLevel.getText()) + "\"";
			//,"Typhoon":[輕度、中度、強烈以上]
			checkedId = Typhoon.getCheckedRadioButtonId();
			// Typhoon uses the same position-to-flag encoding with three levels.
			rb = Typhoon.findViewById(checkedId);
			index = Typhoon.indexOfChild(rb);
			if (index == 0) {
				HeadAndToe += ",\"Typhoon\":[\"1+_輕度\",\"0+_中度\",\"0+_強烈以上\"]";
			} else if (index == 1) {
				HeadAndToe += ",\"Typhoon\":[\"0+_輕度\",\"1+_中度\",\"0+_強烈以上\"]";
			} else if (index == 2) {
				HeadAndToe += ",\"Typhoon\":[\"0+_輕度\",\"0+_中度\",\"1+_強烈以上\"]";
			} else {
				HeadAndToe += ",\"Typhoon\":[\"0+_輕度\",\"0+_中度\",\"0+_強烈以上\"]";
			}
			//,"Appear_Y":"",//發生年
			HeadAndToe += ",\"Appear_Y\":\"" + jsonText(Appear.getText()) + "\"";
		}
		//,"SituationNow":["0+_社區部落","0+_工廠學校","0+_農田原野","0+_其他"],
		HeadAndToe += ",\"SituationNow\":[";
		checkedId = SituationNow.getCheckedRadioButtonId();
		rb = SituationNow.findViewById(checkedId);
		index = SituationNow.indexOfChild(rb);
		if (index == 0) {
			HeadAndToe += "\"1+_社區部落\",\"0+_工廠學校\",\"0+_農田原野\",\"0+_其他\"]";
		} else if (index == 1) {
			HeadAndToe += "\"0+_社區部落\",\"1+_工廠學校\",\"0+_農田原野\",\"0+_其他\"]";
		} else if (index == 2) {
			HeadAndToe += "\"0+_社區部落\",\"0+_工廠學校\",\"1+_農田原野\",\"0+_其他\"]";
		} else if (index == 3) {
			HeadAndToe += "\"0+_社區部落\",\"0+_工廠學校\",\"0+_農田原野\",\"1+_其他\"]";
		} else {
			HeadAndToe += "\"0+_社區部落\",\"0+_工廠學校\",\"0+_農田原野\",\"0+_其他\"]";
		}
		//,"SituationNow_Others":"text",
		HeadAndToe += ",\"SituationNow_Others\":\"" + jsonText(SituationNow_Others.getText()) + "\",\"RecentlyRepair\":[";
		//"RecentlyRepair":["0+_無","0+_有"],
		checkedId = RecentlyRepair.getCheckedRadioButtonId();
		rb = RecentlyRepair.findViewById(checkedId);
		index = RecentlyRepair.indexOfChild(rb);
		if (index == 0) {
			HeadAndToe += "\"1+_無\",\"0+_有\"]";
		} else if (index == 1) {
			HeadAndToe += "\"0+_無\",\"1+_有\"]";
		} else {
			HeadAndToe += "\"0+_無\",\"0+_有\"]";
		}
		//"RecentlyRepairY":"",//施工年
		HeadAndToe += ",\"RecentlyRepairY\":\"" + jsonText(RecentlyRepairDate.getText()) + "\",\"RecentlyRepairR\":\"" + jsonText(editTextR.getText()) + "\"}";
		
		//Footer
		//不定期的項目不同
		HeadAndToe += (isIrregular) ? ",\"Footer\":{\"DestructionMechanism\":\"" + jsonText(IrregularDestructionMechanism.getText()) + "\",\"AvoidSecondMechanism\":\"" + jsonText(IrregularAvoidSecondMechanism.getText()) + "\",\"CheckMan\":\"" + ivUserName + "\"}}" : ",\"Footer\":{\"ImportantProblem\":\"" + jsonText(ImportantProblem.getText()) + "\",\"ImproveWay\":\"" + jsonText(ImproveWay.getText()) + "\",\"CheckMan\":\"" + ivUserName + "\"}}";

		//Improve_Plan / Improve_Notice / Improve_Now
		if (isIrregular == false){
			// In regular mode, DoorLook, Operating and Electronic each add to at most one category
			// by position 0, 1 or 2, while Oil and WaterChannel add only to the now category and
			// only at position 0. Each append puts a comma first when the category already holds
			// an entry, so DoorLook at 0 then Operating at 0 give a plan value with two
			// comma-separated members.
			checkedId = DoorLook.getCheckedRadioButtonId();
			rb = DoorLook.findViewById(checkedId);
			index = DoorLook.indexOfChild(rb);
			if (index == 0) {
				ImproveInPlan = "\"DoorLook\":{\"Improve_Plan\":[" + "\"1+_水門有鏽蝕、漏水現象或止水封磨損\"" + "]}";
			} else if (index == 1) {
				ImproveInNotice = "\"DoorLook\":{\"Improve_Notice\":[" + "\"1+_水門操作有異常現象或結構體磨損，但仍能正常啟閉\"" + "]}";
			} else if (index == 2) {
				ImproveInNow = "\"DoorLook\":{\"Improve_Now\":[" + "\"1+_水門無法正常啟閉\"" + "]}";
			}
	
			checkedId = Operating.getCheckedRadioButtonId();
			rb = Operating.findViewById(checkedId);
			index = Operating.indexOfChild(rb);
			if (index == 0) {
				ImproveInPlan = (ImproveInPlan.equals("") ? "\"Operating\":{\"Improve_Plan\":[" + "\"1+_設備老舊且必須經常維修\"" + "]}" : ImproveInPlan + ",\"Operating\":{\"Improve_Plan\":[" + "\"1+_設備老舊且必須經常維修\"" + "]}");
			} else if (index == 1) {
				ImproveInNotice = (ImproveInNotice.equals("") ? "\"Operating\":{\"Improve_Notice\":[" + "\"1+_運轉時有異常現象，但仍能維持正常運轉\"" + "]}" : ImproveInNotice + ",\"Operating\":{\"Improve_Notice\":[" + "\"1+_運轉時有異常現象，但仍能維持正常運轉\"" + "]}");
			} else if (index == 2) {
				ImproveInNow = (ImproveInNow.equals("") ? "\"Operating\":{\"Improve_Now\":[" + "\"1+_操作設備無法正常運轉\"" + "]}" : ImproveInNow + ",\"Operating\":{\"Improve_Now\":[" + "\"1+_操作設備無法正常運轉\"" + "]}");
			}
			checkedId = Electronic.getCheckedRadioButtonId();
			rb = Electronic.findViewById(checkedId);
			index = Electronic.indexOfChild(rb);
			if (index == 0) {
				ImproveInPlan = (ImproveInPlan.equals("") ? "\"Electronic\":{\"Improve_Plan\":[" + "\"1+_設備老舊且必須經常維修\"" + "]}" : ImproveInPlan + ",\"Electronic\":{\"Improve_Plan\":[" + "\"1+_設備老舊且必須經常維修\"" + "]}");
			} else if (index == 1) {
				ImproveInNotice = (ImproveInNotice.equals("") ? "\"Electronic\":{\"Improve_Notice\":[" + "\"1+_運轉時有異常現象，但仍能維持正常運轉\"" + "]}" : ImproveInNotice + ",\"Electronic\":{\"Improve_Notice\":[" + "\"1+_運轉時有異常現象，但仍能維持正常運轉\"" + "]}");
			} else if (index == 2) {
				ImproveInNow = (ImproveInNow.equals("") ? "\"Electronic\":{\"Improve_Now\":[" + "\"1+_動力設備無法正常運轉\"" + "]}" : ImproveInNow + ",\"Electronic\":{\"Improve_Now\":[" + "\"1+_動力設備無法正常運轉\"" + "]}");
			}
			checkedId = Oil.getCheckedRadioButtonId();
			rb = Oil.findViewById(checkedId);
			index = Oil.indexOfChild(rb);
			if (index == 0) {
				ImproveInNow = (ImproveInNow.equals("") ? "\"Oil\":{\"Improve_Now\":[" + "\"1+_油槽未儲滿\"" + "]}" : ImproveInNow + ",\"Oil\":{\"Improve_Now\":[" + "\"1+_油槽未儲滿\"" + "]}");
			}
	
			checkedId = WaterChannel.getCheckedRadioButtonId();
			rb = WaterChannel.findViewById(checkedId);
			index = WaterChannel.indexOfChild(rb);
			if (index == 0) {
				ImproveInNow = (ImproveInNow.equals("") ? "\"WaterChannel\":{\"Improve_Now\":[" + "\"1+_水門上下游有足以阻礙水門正常啟閉之物體或事件\"" + "]}" : ImproveInNow + ",\"WaterChannel\":{\"Improve_Now\":[" + "\"1+_水門上下游有足以阻礙水門正常啟閉之物體或事件\"" + "]}");
			}
			// Wrapping happens after all groups are read, so a category with no entries becomes {}
			// rather than an empty string.
			ImproveInPlan = "{" + ImproveInPlan + "}";
			ImproveInNotice = "{" + ImproveInNotice + "}";
			ImproveInNow = "{" + ImproveInNow + "}";
		}else{
			//不定期檢查
			checkedId = IrregularDoorLook.getCheckedRadioButtonId();
			// Irregular mode reads the irregular groups with their own labels. IrregularOperating
			// maps 0 to notice and 1 to now, and generator state, flood channel and oil add a now
			// entry only at position 0.
			rb = IrregularDoorLook.findViewById(checkedId);
			index = IrregularDoorLook.indexOfChild(rb);
			if (index == 0) {
				ImproveInPlan = "\"DoorLook\":{\"Improve_Plan\":[" + "\"1+_水門止水封磨損，有漏水現象。\"" + "]}";
			} else if (index == 1) {
				ImproveInNotice = "\"DoorLook\":{\"Improve_Notice\":[" + "\"1+_水門操作有異聲或結構體磨損，但仍能正常啟閉。\"" + "]}";
			} else if (index == 2) {
				ImproveInNow = "\"DoorLook\":{\"Improve_Now\":[" + "\"1+_水門無法正常啟閉\"" + "]}";
			}
			checkedId = IrregularOperating.getCheckedRadioButtonId();
			rb = IrregularOperating.findViewById(checkedId);
			index = IrregularOperating.indexOfChild(rb);
			if (index == 0) {
				ImproveInNotice = (ImproveInNotice.equals("") ? "\"Operating\":{\"Improve_Notice\":[" + "\"1+_水門操作有異聲，但仍能正常啟閉。\"" + "]}" : ImproveInNotice + ",\"Operating\":{\"Improve_Notice\":[" + "\"1+_水門操作有異聲，但仍能正常啟閉。\"" + "]}");
			} else if (index == 1) {
				ImproveInNow = (ImproveInNow.equals("") ? "\"Operating\":{\"Improve_Now\":[" + "\"1+_水門無法正常啟閉。\"" + "]}" : ImproveInNow + ",\"Operating\":{\"Improve_Now\":[" + "\"1+_水門無法正常啟閉。\"" + "]}");
			}
			checkedId = IrregularGeneratoState.getCheckedRadioButtonId();
			rb = IrregularGeneratoState.findViewById(checkedId);
			index = IrregularGeneratoState.indexOfChild(rb);
			if (index == 0) {
				ImproveInNow = (ImproveInNow.equals("") ? "\"GeneratoState\":{\"Improve_Now\":[" + "\"1+_備用電源失效。\"" + "]}" : ImproveInNow + ",\"GeneratoState\":{\"Improve_Now\":[" + "\"1+_備用電源失效。\"" + "]}");
			}
			checkedId = IrregularFloodChannel.getCheckedRadioButtonId();
			rb = IrregularFloodChannel.findViewById(checkedId);
			index = IrregularFloodChannel.indexOfChild(rb);
			if (index == 0) {
				ImproveInNow = (ImproveInNow.equals("") ? "\"WaterChannel\":{\"Improve_Now\":[" + "\"1+_水門上下游有足以阻礙水門正常啟閉之物體或事件。\"" + "]}" : ImproveInNow + ",\"WaterChannel\":{\"Improve_Now\":[" + "\"1+_水門上下游有足以阻礙水門正常啟閉之物體或事件。\"" + "]}");
			}
			checkedId = IrregularOil.getCheckedRadioButtonId();
			rb = IrregularOil.findViewById(checkedId);
			index = IrregularOil.indexOfChild(rb);
			if (index == 0) {
				ImproveInNow = (ImproveInNow.equals("") ? "\"Oil\":{\"Improve_Now\":[" + "\"1+_油槽未儲滿\"" + "]}" : ImproveInNow + ",\"Oil\":{\"Improve_Now\":[" + "\"1+_油槽未儲滿\"" + "]}");
			}
			ImproveInPlan = "{" + ImproveInPlan + "}";
			ImproveInNotice = "{" + ImproveInNotice + "}";
			ImproveInNow = "{" + ImproveInNow + "}";
		}
		// Project name and operation type come from the same static project that seeded the form.
		String ProjName = HSInspectProject.CURRENT_PP_PRJOECT.projName;
		String OpType =  HSInspectProject.CURRENT_PP_PRJOECT.opType;
		String ProjectItemsOther = ivOtherET.getText().toString();//其他檢查項目
		//Photo icon message
		String ivPhoto1 = ivPhotoMsg1ET.getText().toString();
		String ivPhoto2 = ivPhotoMsg2ET.getText().toString();
		String ivPhoto3 = ivPhotoMsg3ET.getText().toString();
		String ivPhoto4 = ivPhotoMsg4ET.getText().toString();
		String ivPhoto5 = ivPhotoMsg5ET.getText().toString();
		String ivPhoto6 = ivPhotoMsg6ET.getText().toString();
		//Photo urls
		String strJsonPhotoUrls = HSLib.getJsonPhotoUrls(photoPathAL);
		
		//Insert result into database

		HSWaterGateInspectRecord db = new HSWaterGateInspectRecord(this, false);
		// Arguments are positional, so adding or moving one shifts every later column; the blank
		// strings and fixed literals are passed as they stand.
		try {
			// Reset first so a failed insert, whose exception is only logged, leaves -1 and makes
			// the method return false instead of reusing an earlier id.
			ivRecordID = -1;
			ivRecordID = db.insertData(
																Userid, ivUserName, strLat, strLongitude,
																projectID, Facilities, HSInspectProject.TYPE_WG,
																"",strIsIrr, Period,
																strCurrentTime, strJsonPhotoUrls,
																ivPhoto1, ivPhoto2, ivPhoto3, ivPhoto4,ivPhoto5,ivPhoto6,
																"false","","","","","","","",
																"",HeadAndToe, ImproveInPlan, ImproveInNotice, ImproveInNow,
																Facilities,Period,OpType,"",
																ProjName, "1", "", "", "","","","","1","正常","正常","正常","正常","正常",
																ProjectItemsOther,"","","","",
																"","","","","","","","","","");

		} catch (Exception e) {
			Log.e(TAG, "插入失敗" + e.toString());
		} finally {
			// Closed in finally so the helper is released whether or not the insert threw.
			db.close();
		}

		boolean ivIsSaveOK = false;
		// Any id of 0 or above counts as success; a -1 result or an exception leaves the save
		// failed.
		if (ivRecordID > -1) {     
		    ivIsSaveOK = true;
        }
		return ivIsSaveOK;
	}

	/*
	 * upload
	 * execute async task to upload
	 */
	private void uploadResult() {
        //first get the data from db
		HSWaterGateInspectRecord db = new HSWaterGateInspectRecord(HSWaterGateActivity.this, false);
		// Reads back the row just inserted, so the upload sends the stored column values rather
		// than the form's fields.
		Cursor ivCursor = db.getDataByID(ivRecordID + "");

        ivCursor.moveToFirst();

        //upload
       HashMap map = new HashMap();
		// Each column becomes a map entry keyed by its column name, with its value read as a
		// string.
		String[] ivAllColumns = ivCursor.getColumnNames();
		for (int i = 0; i < ivAllColumns.length; i++) {
            Log.e(TAG , "columnName=" +ivAllColumns[i]+ " : " + ivCursor.getString(i));
			map.put(ivAllColumns[i], ivCursor.getString(i));
		}
		// Cursor and helper are closed before the task starts, since the task receives only the
		// copied map.
		ivCursor.close();
		db.close();
		//put project type
		SharedPreferencesModal.saveSharedPreferences(HSWaterGateActivity.this, "projecttype",HSInspectProject.TYPE_WG);
		HSInspectRecordUploadTask uploadTask =   new HSInspectRecordUploadTask(this, true,HSInspectProject.TYPE_WG );
		uploadTask.execute(map);
       // Cleared right after execute returns, while the task works from the map, whose photo
       // column holds the paths serialised at save time.
       photoPathAL.clear();
	}

    /* show remind message */
    private void showRemindAlertDialog(String strMessage) {
        // Modal reminder with one button; the empty listener leaves the button's default dismissal
        // as its only effect.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提醒").setIcon(R.drawable.attention_icon)
                .setMessage(strMessage)
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
    }
	// 按下取消後
	private void cancel() {
		// Finishing leaves the static photo list as it is; the next onCreate clears it.
		this.finish();
	}

	@Override
	protected void onDestroy() {
		// Unregisters the listener registered in getLocation, guarding against either the manager
		// or the listener being unset.
		if (locMan != null && locList != null) {
			locMan.removeUpdates(locList);
		}
		super.onDestroy();
	}

	/**
	 * Escapes text for placement inside a JSON string literal: a quote or backslash gets a leading
	 * backslash, so the text a"b becomes a\"b. A null argument yields the four letters null.
	 */
	private static String jsonText(CharSequence text) {
		String s = String.valueOf(text);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format(Locale.US, "\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
		Log.i(TAG, "onActivityResult");
		Log.i(TAG, "RESULT_OK=-1 , RESULT_CANCELED=0");
		// requestCode是我们在startActivityForResult()中设的值
		Log.i(TAG, "requestCode=" + requestCode);
		// resultCode是结果代码
		Log.i(TAG, "resultCode=" + resultCode);
		// Only the image grid's request code is handled. On OK the new paths are applied off the
		// main thread under a progress dialog; on cancel the controller restarts with the list it
		// already has.
		if (requestCode == PhotoPickMoreRequestCode) {
			switch (resultCode) {
			case RESULT_OK:
				Log.i(TAG, "得到PhotoPickMoreRequestCode RESULT_OK");
				// Captured as final so the anonymous task can read it.
				final Bundle extras = resultIntent.getExtras();
				AsyncTask<Void, Void, Void> dtTask = new AsyncTask<Void, Void, Void>() {
					ProgressDialog dialog = null;
					@Override
					protected void onPreExecute() {
						dialog = ProgressDialog.show(HSWaterGateActivity.this, "", getResources().getString(R.string.dialog_loading), true, true);
					}
					@Override
					protected Void doInBackground(Void... params) {
						try {
							// A missing or empty paths list keeps the current photos and posts a
							// toast through the handler instead.
							if (extras.getStringArrayList("paths") != null && extras.getStringArrayList("paths").size() > 0) {
								// Replaces the static field's reference, so the controller must be
								// handed the new list, which the next line does.
								photoPathAL = extras.getStringArrayList("paths");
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
						// Runs on the main thread after the background step, so the dialog can be
						// dismissed and the controller restarted here.
						dialog.dismiss();
						// test memory
						Runtime runtime = Runtime.getRuntime();
						Log.i(TAG, "memory gotoPhotoGallary 之後: " + (runtime.totalMemory() - runtime.freeMemory()) / 1000 + " KB.");
						// end test memory
						ivPhotoController.startPhotoController();
					}
				};
				dtTask.execute();
				break;
			case RESULT_CANCELED:
				Log.i(TAG, "得到PhotoPickMoreRequestCode RESULT_CANCEL");
				// Restarts with the unchanged photo list.
				ivPhotoController.startPhotoController();

				break;
			default:
				Log.i(TAG, "得到PhotoPickMoreRequestCode default");
				break;
			}
		}
	}

	/**
	 * status picks the duration: true for long, false for short, which is what the handler passes.
	 */
	public void mMakeTextToast(String texts, boolean status) {
		Toast toast = null;

		if (status) {
			toast = Toast.makeText(this, texts, Toast.LENGTH_LONG);
		} else {
			toast = Toast.makeText(this, texts, Toast.LENGTH_SHORT);
		}

		toast.show();
	}

	/**
	 * Registers updates and reads the last known fix from the GPS and network providers when each
	 * is enabled, then returns the newer fix, or whichever one exists, or null.
	 */
	@SuppressLint("MissingPermission")
	private Location getLocation() {
		if (locMan == null) {
			locMan = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		}
		Location loc_gps = null;
		Location loc_network = null;
		try {
			// A new listener is made on each call; onDestroy removes whichever one this field
			// holds last.
			locList = new MyLocationListener();
			// check gps exist
			if (locMan.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				// Updates are requested at most every 10000 ms with no distance threshold, but the
				// listener ignores them; only the last known fix read next feeds the result.
				locMan.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 0, locList);
				loc_gps = locMan.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			// check network exist
			if (locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				locMan.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 0, locList);
				loc_network = locMan.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (IllegalArgumentException illE) {
			Log.i("error", illE.toString());
		}
		// If neither provider is enabled or neither holds a fix, the result is null, and
		// setKnownAttributes then keeps the fallback coordinates.
		if (loc_gps == null && loc_network == null) {
			return null;
		}
		// With one fix missing, the other is returned.
		if (loc_gps == null || loc_network == null) {
			if (loc_gps != null) {
				return loc_gps;
			}
			if (loc_network != null) {
				return loc_network;
			}
		}
		// When both are present the later timestamp wins, so a GPS fix at 1000 ms and a network
		// fix at 2000 ms return the network fix; equal times keep GPS.
		if (loc_gps.getTime() < loc_network.getTime()) {
			return loc_network;
		} else {
			return loc_gps;
		}
	}

	/**
	 * Every callback is empty; the class exists so requestLocationUpdates has a listener to
	 * register and onDestroy has one to remove.
	 */
	class MyLocationListener implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {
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
