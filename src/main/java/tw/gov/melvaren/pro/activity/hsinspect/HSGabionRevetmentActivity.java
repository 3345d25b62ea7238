/*
 * Presents the inspection checklist for a gabion revetment drainage facility, in a regular or
 * irregular variant chosen by the isIrregular launch extra, and prefills it from the current
 * project and the device's last known location. onCreate builds a project ID, binds the views in
 * setUI, wires listeners and date pickers in setInteractiveEvents, then fills known values in
 * setKnownAttributes. That order matters because each step dereferences views bound before it.
 * Photos are picked in HSImageGridActivity and come back through onActivityResult into the static
 * photoPathAL list that HSContentPhotoController displays. Uploading first requires exactly six
 * photos. The form is then serialised into hand-built JSON strings, inserted as one
 * HSGabionRevetmentInspectRecord row, read back by its ID and handed column by column to
 * HSInspectRecordUploadTask.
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
import tw.gov.melvaren.pro.data.sqldata.HSGabionRevetmentInspectRecord;
import tw.gov.melvaren.pro.datatype.HSInspectProject;
import tw.gov.melvaren.pro.datatype.HSLocation;
import tw.gov.melvaren.pro.datatype.HydraulicStructure;

/**
 * Acts as the click listener for the buttons and date fields and as the checked-change listener
 * for the ten severity radio groups, so onClick and onCheckedChanged both dispatch by comparing
 * the incoming view to the stored fields by reference.
 */
public class HSGabionRevetmentActivity     extends Activity
		           implements View.OnClickListener,RadioGroup.OnCheckedChangeListener
	{
        	public static String TAG="HSGabionRevetmentActivity";
	        private String ivUserName;
       
	        /**
	         * Request code sent with the photo-grid launch and matched in onActivityResult;
	         * results arriving under any other request code fall to the default branch and are
	         * ignored.
	         */
	        private static final int PhotoPickMoreRequestCode =9999;
	        
	        /**
	         * Static, and therefore shared by every instance of this activity: onCreate clears it,
	         * onActivityResult replaces it with the picked paths, isReadyToSave counts it, and
	         * uploadResult clears it again once the record has been handed off.
	         */
	        public static ArrayList<String> photoPathAL=new ArrayList<String>();
	        
	        //location,time,account/name,projectID,photo
	        private Button ivPhotoGetBtn,ivUploadBtn,ivCancelBtn;
	 		private EditText ivOtherET;
	 		private EditText ivPhotoMsg1ET,ivPhotoMsg2ET;

        	private TextView ivLatLonTV;  //位址 
        	private TextView ivAttributeTV; //其他屬性

        	/**
        	 * Displays the picked photos; it is built around photoPathAL in setInteractiveEvents
        	 * and receives the new list through setPhotoArrayList whenever the grid returns paths.
        	 */
        	private HSContentPhotoController ivPhotoController;
        	/**
        	 * Fallback coordinates used when no provider has a last known fix, or when the fix has
        	 * a latitude or longitude that is not positive; setKnownAttributes overwrites them
        	 * only with a fix that passes that check.
        	 */
        	private double lat=PlaceLatLng.Kaohsiung.latitude;
            private double lng=PlaceLatLng.Kaohsiung.longitude;

        	/**
        	 * Sections toggled by setKnownAttributes: the irregular variant hides ivTR5Layout and
        	 * shows the two irregular layouts, while the regular variant hides only the irregular
        	 * ones and leaves ivTR5Layout as the layout declares it.
        	 */
        	private RelativeLayout ivTR5Layout,IrregularWLayout,IrregularLayout;
            /**
             * Form inputs whose text is copied verbatim into the Header and Footer JSON in
             * isSaveResultOK; RecentlyRepairDate and Appear take no typed input and are filled
             * only by their date pickers.
             */
            private EditText Management,CheckDate,ExportDrain,WaterGateNameAndID,City,Town,InspectionStation_K,InspectionStation_M,E,N,WaterGateSize_W,
            EarthquakeLevel,RecentlyRepairDate,IrregularDestructionMechanism,IrregularAvoidSecondMechanism,ImportantProblem,ImproveWay,
            editTextR,SituationNow_Others,Appear,ivPhotoMsg3ET,ivPhotoMsg4ET,ivPhotoMsg5ET,ivPhotoMsg6ET;
            /**
             * For each group, the position of the selected child, not its button ID, drives both
             * the visibility toggles in onCheckedChanged and the one-hot flags written by
             * isSaveResultOK, so reordering buttons in the layout changes the saved values.
             */
            private RadioGroup Weather,LeftOrRightBank,Irregular,Typhoon,SituationNow,RecentlyRepair,DoorLook,Electronic,WaterChannel,
            IrregularDoorLook,IrregularOperating,IrregularGeneratoState,IrregularFloodChannel,radioGroup22,radioGroup23,radioGroup60;
            /**
             * Triples of hint views, one triple per severity group, of which onCheckedChanged
             * shows exactly the one matching the chosen severity: Plan for index 0, Notice for 1,
             * Now for 2.
             */
            private TextView title,DoorLookImprove_Plan,ElectronicImprove_Plan,WaterChannelPlan,ElectronicImprove_Notice,ElectronicImprove_Now,
            DoorLookImprove_Notice,DoorLookImprove_Now,IrregularDLImprove_Plan,IrregularDLImprove_Notice,IrregularDLImprove_Now,radioGroup22Plan,
            radioGroup22Notice,radioGroup22Now,radioGroup23Plan,radioGroup23Notice,radioGroup23Now,WaterChannelNotice,WaterChannelNow,
            IrregularOperatingPlan,IrregularOperatingNotice,IrregularOperatingNow,IrregularGeneratoStatePlan,IrregularGeneratoStateNow,
            IrregularGeneratoStateNotice,IrregularFloodChannelPlan,IrregularFloodChannelNow,IrregularFloodChannelNotice,radioGroup60Plan,radioGroup60Notice,radioGroup60Now;
            /**
             * Facilities and Period form the title and are stored as the record's projectName and pumpType
             * columns. HeadAndToe and the three Improve strings are filled by isSaveResultOK. The
             * Improve strings collect comma-separated fragments, and whether a bucket is still
             * empty decides if the next fragment needs a leading comma.
             */
            private String Facilities="排水設施-石籠護岸",Period="定期",HeadAndToe="",ImproveInPlan="",ImproveInNotice="",ImproveInNow="",projectID="";
            /**
             * Selects the irregular variant throughout the form: which sections are visible, which
             * radio groups are serialised, which Header fields are added and which Footer fields
             * are written.
             */
            private boolean isIrregular = false;
    
            /**
             * fromDatePickerDialog fills RecentlyRepairDate and fromDatePickerDialogE fills
             * Appear; both open on the date at which setInteractiveEvents ran.
             */
            private DatePickerDialog fromDatePickerDialog, fromDatePickerDialogE;
            /**
             * Formats picked dates as yyyyMMdd, which always gives an eight-digit string with
             * zero-padded month and day.
             */
            private SimpleDateFormat dateFormatter;
            
          //紀錄該紀錄資料編號
      	    private long ivRecordID=-1;  
      	    /**
      	     * Created lazily in getLocation from the application context and reused on any later
      	     * call.
      	     */
      	    private LocationManager locMan = null;
      	    private LocationListener locLis = null;
      	    /**
      	     * Message code that the background photo loader posts to myMessageHandler; the loader
      	     * passes the literal 1, so the two values must stay equal.
      	     */
      	    private static final int MAKE_TOAST_TEXT = 1;
            /**
             * Created while the activity is constructed, so it is bound to the main thread; the
             * photo loader in onActivityResult posts through it because its doInBackground step
             * cannot show a Toast itself.
             */
            private Handler myMessageHandler = new  Handler()
        	  {        		  
      		  @Override
      		   public void handleMessage(Message msg) 
                      { 
      			    // Messages with any other code pass to the base handler without showing
      			    // anything; a MAKE_TOAST_TEXT message must carry a non-null obj, because
      			    // toString is called on it.
      			    if(msg.what==MAKE_TOAST_TEXT)
      			    mMakeTextToast(msg.obj.toString(),false);
      			
      			    super.handleMessage(msg);
                  }	    
        	  };
            
	        /** Called when the activity is first created. */
 	        @Override
	        public void onCreate(Bundle savedInstanceState)
	        {
	            super.onCreate(savedInstanceState);
	           
	            // The layout must provide every ID looked up in setUI; a missing ID leaves its
	            // field null and fails when that field is first used.
	            setContentView(R.layout.hsgabionrevetment);
	            // Drops selections left in the static list by an earlier form, before the photo
	            // controller is built around the same list.
	            photoPathAL.clear();
	            
	            // Without extras, isIrregular keeps its false default and the regular checklist is
	            // shown.
	            Bundle bundle = this.getIntent().getExtras();
                if(bundle!=null){
                	isIrregular = bundle.getBoolean("isIrregular");
                	// Changes the period label used both in the title and in the stored record.
                	if(isIrregular) Period="不定期";
                }
                //產生五碼亂數
                Random r = new Random();
                // nextInt(10001) yields 0 to 10000, so the suffix ranges from 10000 to 20000 and
                // is always five digits; for example, a draw of 345 appends 10345 to the
                // time-based prefix.
                int randomNumber = r.nextInt(10001) + 10000;
                // The project ID is shown in the attribute text and is stored as the record's
                // projectID.
                projectID = HSLib.getCurrentTimeStringProjectID()+String.valueOf(randomNumber);
	           
 	            // setUI must run before setInteractiveEvents and setKnownAttributes, since both
 	            // dereference the views it binds.
 	            setUI();
 	            setInteractiveEvents();
	            //已知資料:GPS位址
	            //登入帳號得出使用者名稱
 	            setKnownAttributes(isIrregular);
	        }
	 	 
	        /**
	         * Binds every view field by ID and sets the title; it attaches no listeners and fills
	         * no values apart from the title.
	         */
	        private void setUI()
	        {
	        	title = (TextView) findViewById(R.id.title);
	        
	        	// The title joins Facilities, Period and a fixed suffix, so it reflects the
	        	// variant chosen in onCreate.
	        	title.setText(Facilities+Period+"檢查表");
	            ivAttributeTV=(TextView)findViewById(R.id.ivAttributeTV);
	            
	            ivTR5Layout=(RelativeLayout)findViewById(R.id.ivTR5Layout);
	            IrregularWLayout=(RelativeLayout)findViewById(R.id.IrregularWLayout);
	            // IrregularLayout is bound to the Irregular0Layout ID.
	            IrregularLayout=(RelativeLayout)findViewById(R.id.Irregular0Layout);
	            
	            ivOtherET=(EditText)findViewById(R.id.ivOtherET);;
	            ivLatLonTV = (TextView)findViewById(R.id.ivLatLonTV);;
	            ivPhotoMsg1ET=(EditText)findViewById(R.id.ivPhotoMsg1ET);
	            ivPhotoMsg2ET=(EditText)findViewById(R.id.ivPhotoMsg2ET);
	            ivPhotoMsg3ET=(EditText)findViewById(R.id.ivPhotoMsg3ET);
	            ivPhotoMsg4ET=(EditText)findViewById(R.id.ivPhotoMsg4ET);
	            ivPhotoMsg5ET=(EditText)findViewById(R.id.ivPhotoMsg5ET);
	            ivPhotoMsg6ET=(EditText)findViewById(R.id.ivPhotoMsg6ET);
	            ivPhotoGetBtn=(Button)findViewById(R.id.ivPhotoGetBtn);
	            ivCancelBtn=(Button)findViewById(R.id.ivCancelBtn);
	            ivUploadBtn=(Button)findViewById(R.id.ivUploadBtn);
	            
	            Management=(EditText)findViewById(R.id.Management);;
	            CheckDate=(EditText)findViewById(R.id.CheckDate);
	            ExportDrain=(EditText)findViewById(R.id.ExportDrain);
	            Weather=(RadioGroup)findViewById(R.id.Weather);
	            
	            WaterGateNameAndID=(EditText)findViewById(R.id.WaterGateNameAndID);
	            City=(EditText)findViewById(R.id.City);
	            Town=(EditText)findViewById(R.id.Town);
	            InspectionStation_K=(EditText)findViewById(R.id.InspectionStation_K);
	            InspectionStation_M=(EditText)findViewById(R.id.InspectionStation_M);
	            LeftOrRightBank=(RadioGroup)findViewById(R.id.LeftOrRightBank);
	            E=(EditText)findViewById(R.id.E);
	            N=(EditText)findViewById(R.id.N);
	            WaterGateSize_W=(EditText)findViewById(R.id.WaterGateSize_W);
	            
	            Irregular=(RadioGroup)findViewById(R.id.Irregular);
	            EarthquakeLevel=(EditText)findViewById(R.id.EarthquakeLevel);
	            Typhoon=(RadioGroup)findViewById(R.id.Typhoon);
	            Appear=(EditText)findViewById(R.id.Appear);
	            SituationNow=(RadioGroup)findViewById(R.id.SituationNow);
	            SituationNow_Others=(EditText)findViewById(R.id.SituationNow_Others);
	            RecentlyRepair=(RadioGroup)findViewById(R.id.RecentlyRepair);
	            RecentlyRepairDate=(EditText)findViewById(R.id.RecentlyRepairDate);
	            IrregularDestructionMechanism=(EditText)findViewById(R.id.IrregularDestructionMechanism);
	            IrregularAvoidSecondMechanism=(EditText)findViewById(R.id.IrregularAvoidSecondMechanism);
	            ImportantProblem=(EditText)findViewById(R.id.ImportantProblem);
	            ImproveWay=(EditText)findViewById(R.id.ImproveWay);
	            editTextR=(EditText)findViewById(R.id.editTextR);
	            
	            DoorLook=(RadioGroup)findViewById(R.id.DoorLook);
	            Electronic=(RadioGroup)findViewById(R.id.Electronic);
	            radioGroup22=(RadioGroup)findViewById(R.id.radioGroup22);
	            radioGroup23=(RadioGroup)findViewById(R.id.radioGroup23);
	            WaterChannel=(RadioGroup)findViewById(R.id.WaterChannel);
	            
	            DoorLookImprove_Plan=(TextView)findViewById(R.id.DoorLookImprove_Plan);
	            DoorLookImprove_Notice=(TextView)findViewById(R.id.DoorLookImprove_Notice);
	            DoorLookImprove_Now=(TextView)findViewById(R.id.DoorLookImprove_Now);
	            ElectronicImprove_Plan = (TextView)findViewById(R.id.ElectronicImprove_Plan);
	            ElectronicImprove_Notice = (TextView)findViewById(R.id.ElectronicImprove_Notice);
	            ElectronicImprove_Now = (TextView)findViewById(R.id.ElectronicImprove_Now);
	            radioGroup22Plan = (TextView)findViewById(R.id.radioGroup22Plan);
	            radioGroup22Notice = (TextView)findViewById(R.id.radioGroup22Notice);
	            radioGroup22Now = (TextView)findViewById(R.id.radioGroup22Now);
	            radioGroup23Plan = (TextView)findViewById(R.id.radioGroup23Plan);
	            radioGroup23Notice = (TextView)findViewById(R.id.radioGroup23Notice);
	            radioGroup23Now = (TextView)findViewById(R.id.radioGroup23Now);
	            WaterChannelPlan = (TextView)findViewById(R.id.WaterChannelPlan);
	            WaterChannelNotice = (TextView)findViewById(R.id.WaterChannelNotice);
	            WaterChannelNow = (TextView)findViewById(R.id.WaterChannelNow);
	            
	            IrregularDoorLook=(RadioGroup)findViewById(R.id.IrregularDoorLook);
	            radioGroup60=(RadioGroup)findViewById(R.id.radioGroup60);
	            IrregularOperating=(RadioGroup)findViewById(R.id.IrregularOperating);
	            IrregularGeneratoState=(RadioGroup)findViewById(R.id.IrregularGeneratoState);
	            IrregularFloodChannel=(RadioGroup)findViewById(R.id.IrregularFloodChannel);
	            
	            IrregularDLImprove_Plan = (TextView)findViewById(R.id.IrregularDLImprove_Plan);
	            IrregularDLImprove_Notice = (TextView)findViewById(R.id.IrregularDLImprove_Notice);
	            IrregularDLImprove_Now = (TextView)findViewById(R.id.IrregularDLImprove_Now);
	            radioGroup60Plan = (TextView)findViewById(R.id.radioGroup60Plan);
	            radioGroup60Notice = (TextView)findViewById(R.id.radioGroup60Notice);
	            radioGroup60Now = (TextView)findViewById(R.id.radioGroup60Now);
	            IrregularOperatingPlan = (TextView)findViewById(R.id.IrregularOperatingPlan);
	            IrregularOperatingNotice = (TextView)findViewById(R.id.IrregularOperatingNotice);
	            IrregularOperatingNow = (TextView)findViewById(R.id.IrregularOperatingNow);
	            IrregularGeneratoStatePlan = (TextView)findViewById(R.id.IrregularGeneratoStatePlan);
	            IrregularGeneratoStateNotice = (TextView)findViewById(R.id.IrregularGeneratoStateNotice);
	            IrregularGeneratoStateNow = (TextView)findViewById(R.id.IrregularGeneratoStateNow);
	            IrregularFloodChannelPlan = (TextView)findViewById(R.id.IrregularFloodChannelPlan);
	            IrregularFloodChannelNotice = (TextView)findViewById(R.id.IrregularFloodChannelNotice);
	            IrregularFloodChannelNow = (TextView)findViewById(R.id.IrregularFloodChannelNow);
	            dateFormatter = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN);
	            // TYPE_NULL keeps the soft keyboard from opening on these two fields, so a tap
	            // reaches onClick and opens the matching date picker instead of allowing typed
	            // input.
	            RecentlyRepairDate.setInputType(InputType.TYPE_NULL);
	            Appear.setInputType(InputType.TYPE_NULL);
	        }

	        /**
	         * Creates the photo controller, registers this activity as listener on the buttons,
	         * the two date fields and the ten severity groups, and prepares both date pickers.
	         */
	        private void setInteractiveEvents()
	        {
	        	    // photoPathAL must already have been cleared by onCreate, because the
	        	    // controller starts from this list.
	        	    ivPhotoController=new HSContentPhotoController(this,photoPathAL);
	        	
	        	    Runtime r= Runtime.getRuntime();
                    // Memory in use is totalMemory minus freeMemory, divided by 1000; for example,
                    // 20,480,000 bytes in use is logged as 20480 KB.
                    Log.i(TAG,"memory init 開始: "+ (r.totalMemory()-r.freeMemory()) /1000+" KB.");
	        	
	                ivPhotoGetBtn.setOnClickListener(this);
	                ivUploadBtn.setOnClickListener(this);
	                ivCancelBtn.setOnClickListener(this);
	                // Only these ten groups trigger onCheckedChanged; Weather, LeftOrRightBank,
	                // Irregular, Typhoon, SituationNow and RecentlyRepair are read only when the
	                // form is saved.
	                DoorLook.setOnCheckedChangeListener(this);
        		    Electronic.setOnCheckedChangeListener(this);
        		    radioGroup22.setOnCheckedChangeListener(this);
        		    radioGroup23.setOnCheckedChangeListener(this);
        		    WaterChannel.setOnCheckedChangeListener(this);
        		    IrregularDoorLook.setOnCheckedChangeListener(this);
        		    radioGroup60.setOnCheckedChangeListener(this);
        		    IrregularOperating.setOnCheckedChangeListener(this);
        		    IrregularGeneratoState.setOnCheckedChangeListener(this);
        		    IrregularFloodChannel.setOnCheckedChangeListener(this);
        		    RecentlyRepairDate.setOnClickListener(this);
        		    Appear.setOnClickListener(this);
        		    
        		    // Both pickers open on the year, month and day taken from this one Calendar
        		    // instance.
        		    Calendar newCalendar = Calendar.getInstance();
        	        fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

        	            // monthOfYear is zero-based like Calendar's month field, so it can be
        	            // passed to set unchanged.
        	            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        	                Calendar newDate = Calendar.getInstance();
        	                // Calendar.set keeps the current time of day, which does not matter
        	                // here because the formatter prints only yyyyMMdd.
        	                newDate.set(year, monthOfYear, dayOfMonth);
        	                RecentlyRepairDate.setText(dateFormatter.format(newDate.getTime()));
        	            }

        	        },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        	        
        	        fromDatePickerDialogE = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

        	            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        	                Calendar newDate = Calendar.getInstance();
        	                newDate.set(year, monthOfYear, dayOfMonth);
        	                Appear.setText(dateFormatter.format(newDate.getTime()));
        	            }

        	        },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
	        }

	        
            /**
             * Builds a list dialog that writes the tapped item into inET; the item 空白 clears the
             * field instead of being written. The dialog is returned unshown, so the caller must
             * call show.
             */
            private AlertDialog getMutiItemDialog(final String[] items, final EditText inET)
            {
            	  AlertDialog.Builder builder = new AlertDialog.Builder(this);
           
                  builder.setItems(items,new DialogInterface.OnClickListener() 
                  {
                      public void onClick(DialogInterface dialog, int which) 
                      {
                   	  if(items[which].equals("空白"))
                   	       inET.setText("");
                   	  else
                   	       inET.setText(items[which]);
                      }
                  });
            	
            	  return builder.create();
            }
 	  
	        /**
	         * Fills the values that are known before the inspector types anything: location, user
	         * name, project ID, the visible sections for the variant, the inspection date, and
	         * project details from HSInspectProject.CURRENT_PP_PRJOECT, which must be set before
	         * this activity starts.
	         */
	        private void setKnownAttributes(boolean b)
	        {
	        	    //已知資料:GPS位址        	
	        	    Location loc=getLocation();
	        	
	        	    // A fix is accepted only when both coordinates are positive; for example, a
	        	    // fix at latitude 23.0 and longitude 0.0 is ignored and the fallback
	        	    // coordinates remain.
	        	    if(loc!=null)
                    {
                    	if(loc.getLatitude()>0&&loc.getLongitude()>0)
 	        		    {
 	        			   lat=loc.getLatitude();
 	        		       lng=loc.getLongitude();
 	        		    }
                    }
                    // 設定HSLocation
                    HSLocation o = new HSLocation();
                    o.longitide=lng;
                    o.latitude=lat;
                    // Published as HSLocation.CURRENT_LOCATION so that isSaveResultOK later reads
                    // the same coordinates that are displayed here.
                    HSLocation.CURRENT_LOCATION=o;  

	        	    setLatLonText(HSLocation.CURRENT_LOCATION.latitude,HSLocation.CURRENT_LOCATION.longitide);

	        	    //已知資料(登入記錄):取得目前USER資訊
                	ivUserName=SharedPreferencesModal.getSharedPreferences(this, "name");

                	String attributeText="";

                	attributeText+="\n維護操作人員:"+ivUserName;
                	attributeText+="\n專案代碼:"+projectID;
 	        
                	ivAttributeTV.setText(attributeText); 
                	
                	// b carries the isIrregular value from onCreate.
                	if(b){
                		ivTR5Layout.setVisibility(View.GONE);
                		IrregularWLayout.setVisibility(View.VISIBLE);
                		IrregularLayout.setVisibility(View.VISIBLE);
                	}else{
                		IrregularWLayout.setVisibility(View.GONE);
                		IrregularLayout.setVisibility(View.GONE);
                	}
                	
                	// The inspection date is prefilled but stays editable, and whatever text the
                	// field holds at save time goes into the Header.
                	CheckDate.setText(String.valueOf(HSLib.getCurrentTimeStringInspectionDate()));
                	// These values come from the current project and remain editable; the edited
                	// text, not the project value, is what gets saved.
                	WaterGateNameAndID.setText(HSInspectProject.CURRENT_PP_PRJOECT.Name);
                    ExportDrain.setText(HSInspectProject.CURRENT_PP_PRJOECT.RiverExport);
            		City.setText(HSInspectProject.CURRENT_PP_PRJOECT.City);
            		Town.setText(HSInspectProject.CURRENT_PP_PRJOECT.Town);
            		E.setText(HSInspectProject.CURRENT_PP_PRJOECT.E);
            		N.setText(HSInspectProject.CURRENT_PP_PRJOECT.N);
            		InspectionStation_K.setText(HSInspectProject.CURRENT_PP_PRJOECT.K);
            		InspectionStation_M.setText(HSInspectProject.CURRENT_PP_PRJOECT.m);
	        }

	        //本機座標
	     	public void setLatLonText(double lat,double lng)
	     	{
	     	       // Rounds each coordinate to four decimals; for example, latitude 23.123456 and
	     	       // longitude 120.5 display as (23.1235,120.5000).
	     	       String latLonText="("+String.format("%1$.4f", lat)+","+
	                                                                 String.format("%1$.4f", lng)+")";		        
	     	        ivLatLonTV.setText(latLonText);
	     	}
	        
	        /**
	         * The checks are independent ifs, but a view can equal at most one field, so each
	         * click runs a single action.
	         */
	        @Override
	        public void onClick(View v)
	        {
	            if(v==ivPhotoGetBtn)
	            {
	                gotoPhotoGallary();
	            }
 	            if(v==ivUploadBtn)
     	            {
     	                // Validation, serialisation and the local insert all run on the main
     	                // thread; only the final upload is handed to a background task.
     	                saveAndUpload();
     	            }
     	            if(v==ivCancelBtn)
     	            {
     	                cancel();
     	            }
     	            if(v==RecentlyRepairDate)
     	            {
     	                 fromDatePickerDialog.show();
     	            }
     	            if(v==Appear)
     	            {
     	                 fromDatePickerDialogE.show();
     	            }
	        }

	        /**
	         * Every group follows the same rule: child index 0 shows only the Plan hint, 1 only
	         * Notice, and 2 only Now. An index outside 0 to 2, such as when the group has no
	         * matching checked child, leaves all three hints as they were.
	         */
	        @Override
			public void onCheckedChanged(RadioGroup arg0, int arg1){
			int radioButtonID;
			int indexOfChild;
			View radioButton;
			
			if(arg0 == DoorLook){
				// The checked ID is turned into a position with indexOfChild, so the mapping
				// depends on button order in the layout rather than on button IDs.
				radioButtonID = DoorLook.getCheckedRadioButtonId();
				radioButton = DoorLook.findViewById(radioButtonID);
				indexOfChild = DoorLook.indexOfChild(radioButton);
				if(indexOfChild == 0){
					DoorLookImprove_Plan.setVisibility(View.VISIBLE);
					DoorLookImprove_Notice.setVisibility(View.INVISIBLE);
					DoorLookImprove_Now.setVisibility(View.INVISIBLE);
				}else if(indexOfChild == 1){
					DoorLookImprove_Plan.setVisibility(View.INVISIBLE);
					DoorLookImprove_Notice.setVisibility(View.VISIBLE);
					DoorLookImprove_Now.setVisibility(View.INVISIBLE);
				}else if(indexOfChild == 2){
					DoorLookImprove_Plan.setVisibility(View.INVISIBLE);
					DoorLookImprove_Notice.setVisibility(View.INVISIBLE);
					DoorLookImprove_Now.setVisibility(View.VISIBLE);
				}
			}else if(arg0 == Electronic){
				radioButtonID = Electronic.getCheckedRadioButtonId();
				radioButton = Electronic.findViewById(radioButtonID);
				indexOfChild = Electronic.indexOfChild(radioButton);
				if(indexOfChild == 0){
					ElectronicImprove_Plan.setVisibility(View.VISIBLE);
					ElectronicImprove_Notice.setVisibility(View.INVISIBLE);
					ElectronicImprove_Now.setVisibility(View.INVISIBLE);
				}else if(indexOfChild == 1){
					ElectronicImprove_Plan.setVisibility(View.INVISIBLE);
					ElectronicImprove_Notice.setVisibility(View.VISIBLE);
					ElectronicImprove_Now.setVisibility(View.INVISIBLE);
				}else if(indexOfChild == 2){
					ElectronicImprove_Plan.setVisibility(View.INVISIBLE);
					ElectronicImprove_Notice.setVisibility(View.INVISIBLE);
					ElectronicImprove_Now.setVisibility(View.VISIBLE);
				}
			}else if(arg0 == radioGroup22){
				radioButtonID = radioGroup22.getCheckedRadioButtonId();
				radioButton = radioGroup22.findViewById(radioButtonID);
				indexOfChild = radioGroup22.indexOfChild(radioButton);
				if(indexOfChild == 0){
					radioGroup22Plan.setVisibility(View.VISIBLE);
					radioGroup22Notice.setVisibility(View.INVISIBLE);
					radioGroup22Now.setVisibility(View.INVISIBLE);
				}else if(indexOfChild == 1){
					radioGroup22Plan.setVisibility(View.INVISIBLE);
					radioGroup22Notice.setVisibility(View.VISIBLE);
					radioGroup22Now.setVisibility(View.INVISIBLE);
				}else if(indexOfChild == 2){
					radioGroup22Plan.setVisibility(View.INVISIBLE);
					radioGroup22Notice.setVisibility(View.INVISIBLE);
					radioGroup22Now.setVisibility(View.VISIBLE);
				}
			}else if(arg0 == radioGroup23){
				radioButtonID = radioGroup23.getCheckedRadioButtonId();
				radioButton = radioGroup23.findViewById(radioButtonID);
				indexOfChild = radioGroup23.indexOfChild(radioButton);
				if(indexOfChild == 0){
					radioGroup23Plan.setVisibility(View.VISIBLE);
					radioGroup23Notice.setVisibility(View.INVISIBLE);
					radioGroup23Now.setVisibility(View.INVISIBLE);
				}else if(indexOfChild == 1){
					radioGroup23Plan.setVisibility(View.INVISIBLE);
					radioGroup23Notice.setVisibility(View.VISIBLE);
					radioGroup23Now.setVisibility(View.INVISIBLE);
				}else if(indexOfChild == 2){
					radioGroup23Plan.setVisibility(View.INVISIBLE);
					radioGroup23Notice.setVisibility(View.INVISIBLE);
					radioGroup23Now.setVisibility(View.VISIBLE);
				}
			}else if(arg0 == WaterChannel){
				radioButtonID = WaterChannel.getCheckedRadioButtonId();
				radioButton = WaterChannel.findViewById(radioButtonID);
				indexOfChild = WaterChannel.indexOfChild(radioButton);
				if(indexOfChild == 0){
					WaterChannelPlan.setVisibility(View.VISIBLE);
					WaterChannelNotice.setVisibility(View.INVISIBLE);
					WaterChannelNow.setVisibility(View.INVISIBLE);
				}else if(indexOfChild == 1){
					WaterChannelPlan.setVisibility(View.INVISIBLE);
					WaterChannelNotice.setVisibility(View.VISIBLE);
					WaterChannelNow.setVisibility(View.INVISIBLE);
				}else if(indexOfChild == 2){
					WaterChannelPlan.setVisibility(View.INVISIBLE);
					WaterChannelNotice.setVisibility(View.INVISIBLE);
					WaterChannelNow.setVisibility(View.VISIBLE);
				}
			}else if(arg0 == IrregularDoorLook){
				radioButtonID = IrregularDoorLook.getCheckedRadioButtonId();
				radioButton = IrregularDoorLook.findViewById(radioButtonID);
				indexOfChild = IrregularDoorLook.indexOfChild(radioButton);
				if(indexOfChild == 0){
					IrregularDLImprove_Plan.setVisibility(View.VISIBLE);
					IrregularDLImprove_Notice.setVisibility(View.INVISIBLE);
					IrregularDLImprove_Now.setVisibility(View.INVISIBLE);
				}else if(indexOfChild == 1){
					IrregularDLImprove_Plan.setVisibility(View.INVISIBLE);
					IrregularDLImprove_Notice.setVisibility(View.VISIBLE);
					IrregularDLImprove_Now.setVisibility(View.INVISIBLE);
				}else if(indexOfChild == 2){
					IrregularDLImprove_Plan.setVisibility(View.INVISIBLE);
					IrregularDLImprove_Notice.setVisibility(View.INVISIBLE);
					IrregularDLImprove_Now.setVisibility(View.VISIBLE);
				}
			}else if(arg0 == radioGroup60){
				radioButtonID = radioGroup60.getCheckedRadioButtonId();
				radioButton = radioGroup60.findViewById(radioButtonID);
				indexOfChild = radioGroup60.indexOfChild(radioButton);
				if(indexOfChild == 0){
					radioGroup60Plan.setVisibility(View.VISIBLE);
					radioGroup60Notice.setVisibility(View.INVISIBLE);
					radioGroup60Now.setVisibility(View.INVISIBLE);
				}else if(indexOfChild == 1){
					radioGroup60Plan.setVisibility(View.INVISIBLE);
					radioGroup60Notice.setVisibility(View.VISIBLE);
					radioGroup60Now.setVisibility(View.INVISIBLE);
				}else if(indexOfChild == 2){
					radioGroup60Plan.setVisibility(View.INVISIBLE);
					radioGroup60Notice.setVisibility(View.INVISIBLE);
					radioGroup60Now.setVisibility(View.VISIBLE);
				}
			}else if(arg0 == IrregularOperating){
				radioButtonID = IrregularOperating.getCheckedRadioButtonId();
				radioButton = IrregularOperating.findViewById(radioButtonID);
				indexOfChild = IrregularOperating.indexOfChild(radioButton);
				if(indexOfChild == 0){
					IrregularOperatingPlan.setVisibility(View.VISIBLE);
					IrregularOperatingNotice.setVisibility(View.INVISIBLE);
					IrregularOperatingNow.setVisibility(View.INVISIBLE);
				}else if(indexOfChild == 1){
					IrregularOperatingPlan.setVisibility(View.INVISIBLE);
					IrregularOperatingNotice.setVisibility(View.VISIBLE);
					IrregularOperatingNow.setVisibility(View.INVISIBLE);
				}else if(indexOfChild == 2){
					IrregularOperatingPlan.setVisibility(View.INVISIBLE);
					IrregularOperatingNotice.setVisibility(View.INVISIBLE);
					IrregularOperatingNow.setVisibility(View.VISIBLE);
				}
			}else if(arg0 == IrregularGeneratoState){
				radioButtonID = IrregularGeneratoState.getCheckedRadioButtonId();
				radioButton = IrregularGeneratoState.findViewById(radioButtonID);
				indexOfChild = IrregularGeneratoState.indexOfChild(radioButton);
				if(indexOfChild == 0){
					IrregularGeneratoStatePlan.setVisibility(View.VISIBLE);
					IrregularGeneratoStateNotice.setVisibility(View.INVISIBLE);
					IrregularGeneratoStateNow.setVisibility(View.INVISIBLE);
				}else if(indexOfChild == 1){
					IrregularGeneratoStatePlan.setVisibility(View.INVISIBLE);
					IrregularGeneratoStateNotice.setVisibility(View.VISIBLE);
					IrregularGeneratoStateNow.setVisibility(View.INVISIBLE);
				}else if(indexOfChild == 2){
					IrregularGeneratoStatePlan.setVisibility(View.INVISIBLE);
					IrregularGeneratoStateNotice.setVisibility(View.INVISIBLE);
					IrregularGeneratoStateNow.setVisibility(View.VISIBLE);
				}
			}else if(arg0 == IrregularFloodChannel){
				radioButtonID = IrregularFloodChannel.getCheckedRadioButtonId();
				radioButton = IrregularFloodChannel.findViewById(radioButtonID);
				indexOfChild = IrregularFloodChannel.indexOfChild(radioButton);
				if(indexOfChild == 0){
					IrregularFloodChannelPlan.setVisibility(View.VISIBLE);
					IrregularFloodChannelNotice.setVisibility(View.INVISIBLE);
					IrregularFloodChannelNow.setVisibility(View.INVISIBLE);
				}else if(indexOfChild == 1){
					IrregularFloodChannelPlan.setVisibility(View.INVISIBLE);
					IrregularFloodChannelNotice.setVisibility(View.VISIBLE);
					IrregularFloodChannelNow.setVisibility(View.INVISIBLE);
				}else if(indexOfChild == 2){
					IrregularFloodChannelPlan.setVisibility(View.INVISIBLE);
					IrregularFloodChannelNotice.setVisibility(View.INVISIBLE);
					IrregularFloodChannelNow.setVisibility(View.VISIBLE);
				}
			}
		}
	  
	        /**
	         * Starts the photo grid for a result; the selection returns to onActivityResult under
	         * PhotoPickMoreRequestCode.
	         */
	        private void gotoPhotoGallary()
	        {
	                    
	                    Intent intent=new Intent();

	                    intent.setClass(this, HSImageGridActivity.class);
	                    Bundle extras = new Bundle();
	                    // The grid receives the Type extra, and this form always sends 7.
	                    extras.putInt("Type",7);

	    	            intent.putExtras(extras);   	         
	                    
	                    Runtime r= Runtime.getRuntime();
	                    Log.i(TAG,"memory  gotoPhotoGallary 之前: "+ (r.totalMemory()-r.freeMemory()) /1000+" KB.");
	                                
	                    startActivityForResult(intent,PhotoPickMoreRequestCode);
	        }
	        
	        /**
	         * Runs the three stages in order and stops at the first failure: a wrong photo count
	         * shows a reminder, a failed insert skips the upload without a message, and only a
	         * saved row is uploaded.
	         */
	        private void saveAndUpload()
	        {
	        	      //儲存到SqLite, 送去server.
	        	  
	        	      if(isReadyToSave())
	        	      {
	        	           if(isSaveResultOK())
	        	           {
	        	        	   uploadResult();
	        	           }
	        	      }
	        }


	        /**
	         * 是否可以儲存
	         * @return
	         */
	        private boolean isReadyToSave()
	        {
	        	      HydraulicStructure o=HydraulicStructure.CURRENT_HS;

	        	      // Exactly six photos are required: five and seven both show the reminder and
	        	      // block saving.
	        	      if(photoPathAL.size()!=6)
	                  {
	                         showRemindAlertDialog("需選擇6張相片上傳!");
	                         return false;
	                  }

                      return true;
	        }
	        
	        /**
	         * 儲存
	         * @return
	         */
	        private  boolean  isSaveResultOK()
	        {
	                   // Builds the Header/Footer JSON into HeadAndToe, then the three severity
	                   // buckets, and then inserts one local row; the result is true only when
	                   // insertData returned an ID of 0 or more.
	                   String Irregular_YorN=String.valueOf(isIrregular);
	                   ImproveInPlan="";
	                   ImproveInNotice="";
	                   ImproveInNow="";
                       // The account is read from shared preferences under the key account, while
                       // the user name reuses the value cached in setKnownAttributes.
                       String Account=SharedPreferencesModal.getSharedPreferences(this, "account");
                       
                       String curTime=HSLib.getCurrentTimeString();
                       // The doubles are appended to empty strings, so they keep their full
                       // precision rather than the four decimals shown on screen.
                       String lat="",lon="";

                       lat+=HSLocation.CURRENT_LOCATION.latitude;
                       lon+=HSLocation.CURRENT_LOCATION.longitide;
                       
                		 // The JSON is assembled by plain string concatenation, and field text is
                		 // placed between quotes, escaped.
                		 HeadAndToe="{\"Header\":";
                         HeadAndToe+="{\"Management\":"+"\""+jsonText(Management.getText())+"\""+",";
                         HeadAndToe+="\"CheckDate\":"+"\""+jsonText(CheckDate.getText())+"\""+",";
                         HeadAndToe+="\"DrainName\":"+"\""+jsonText(WaterGateNameAndID.getText())+"\""+",";
                         // Options are written as one-hot arrays of flag+_label strings; choosing
                         // the second weather button gives ["0+_晴","1+_陰","0+_雨"], and no choice
                         // gives all zeros.
                         HeadAndToe+="\"Weather\":[";
                         int radioButtonID = Weather.getCheckedRadioButtonId();
                 		 View radioButton = Weather.findViewById(radioButtonID);
                 		 int indexOfChild = Weather.indexOfChild(radioButton);
                 		 if(indexOfChild == 0){
                 			HeadAndToe+="\"1+_晴\",\"0+_陰\",\"0+_雨\"]";
                 		 }else if(indexOfChild == 1){
                 			HeadAndToe+="\"0+_晴\",\"1+_陰\",\"0+_雨\"]";
                 		 }else if(indexOfChild == 2){
                 			HeadAndToe+="\"0+_晴\",\"0+_陰\",\"1+_雨\"]";
                 		 }else{
                 			HeadAndToe+="\"0+_晴\",\"0+_陰\",\"0+_雨\"]";
                 		 }
                         // The leading comma continues the Header object after the closed Weather
                         // array.
                         HeadAndToe+=",\"ExportRiver\":"+"\""+jsonText(ExportDrain.getText())+"\""+",";
                         HeadAndToe+="\"City\":"+"\""+jsonText(City.getText())+"\""+",";
                         HeadAndToe+="\"Town\":"+"\""+jsonText(Town.getText())+"\""+",";
                         HeadAndToe+="\"InspectionStation_K\":"+"\""+jsonText(InspectionStation_K.getText())+"\""+",";
                         HeadAndToe+="\"InspectionStation_m\":"+"\""+jsonText(InspectionStation_M.getText())+"\""+",";
                         HeadAndToe+="\"LeftOrRightBank\":[";
                         radioButtonID = LeftOrRightBank.getCheckedRadioButtonId();
                 		 radioButton = LeftOrRightBank.findViewById(radioButtonID);
                 		 indexOfChild = LeftOrRightBank.indexOfChild(radioButton);
                 		 if(indexOfChild == 0){
                 			HeadAndToe+="\"1+_左岸\",\"0+_右岸\"]";
                 		 }else if(indexOfChild == 1){
                 			HeadAndToe+="\"0+_左岸\",\"1+_右岸\"]";
                 		 }else{
                 			HeadAndToe+="\"0+_左岸\",\"0+_右岸\"]";
                 		 }
                 		 HeadAndToe+=",\"E\":"+"\""+jsonText(E.getText())+"\""+",";
                         HeadAndToe+="\"N\":"+"\""+jsonText(N.getText())+"\""+",";
                         // CheckRange takes its text from WaterGateSize_W and is the last Header
                         // field common to both variants before the irregular-only fields.
                         HeadAndToe+="\"CheckRange\":"+"\""+jsonText(WaterGateSize_W.getText())+"\"";
                         // Fields added only in the irregular variant: disaster-type flags,
                         // earthquake level, typhoon strength and the Appear date.
                         if(isIrregular){
	                         radioButtonID = Irregular.getCheckedRadioButtonId();
	                 		 radioButton = Irregular.findViewById(radioButtonID);
	                 		 indexOfChild = Irregular.indexOfChild(radioButton);
	                 		 // The four checkboxes are looked up here rather than in setUI, and
	                 		 // each contributes a 1 or 0 flag in a fixed order; checking only the
	                 		 // second box gives the flags 0, 1, 0, 0.
	                 		 CheckBox checkBox = (CheckBox)findViewById(R.id.checkBox);
	                 		 CheckBox checkBox2 = (CheckBox)findViewById(R.id.checkBox2);
	                 		 CheckBox checkBox3 = (CheckBox)findViewById(R.id.checkBox3);
	                 		 CheckBox checkBox4 = (CheckBox)findViewById(R.id.checkBox4);
	                 		 Boolean isCheckEq=checkBox.isChecked();
	                 		 Boolean isCheckTyp=checkBox2.isChecked();
	                 		 Boolean isCheckHvR=checkBox3.isChecked();
	                 		 Boolean isCheckBro=checkBox4.isChecked();
	                 		 HeadAndToe+=",\"DisasterType\":["+"\""+(isCheckEq?"1":"0")+"+_地震"+"\""+","+"\""+(isCheckTyp?"1":"0")+"+_颱風"+"\""+","+"\""+(isCheckHvR?"1":"0")+"+_豪雨"+"\""+","+"\""+(isCheckBro?"1":"0")+"+_發現破壞"+"\"]";
	                 		 HeadAndToe+=",\"Earthquake\":"+"\""+jsonText(EarthquakeLevel.getText())+"\"";
	                 		 radioButtonID = Typhoon.getCheckedRadioButtonId();
	                 		 radioButton = Typhoon.findViewById(radioButtonID);
	                 		 indexOfChild = Typhoon.indexOfChild(radioButton);
	                 		 if(indexOfChild == 0){
	                 			HeadAndToe+=",\"Typhoon\":[\"1+_輕度\",\"0+_中度\",\"0+_強烈以上\"]";
	                 		 }else if(indexOfChild == 1){
	                 			HeadAndToe+=",\"Typhoon\":[\"0+_輕度\",\"1+_中度\",\"0+_強烈以上\"]";
	                 		 }else if(indexOfChild == 2){
	                 			HeadAndToe+=",\"Typhoon\":[\"0+_輕度\",\"0+_中度\",\"1+_強烈以上\"]";
	                 		 }else{
	                 			HeadAndToe+=",\"Typhoon\":[\"0+_輕度\",\"0+_中度\",\"0+_強烈以上\"]";
	                 		 }
	                 		 HeadAndToe+=",\"Appear_Y\":"+"\""+jsonText(Appear.getText())+"\"";
                         }
                         // Four one-hot options, selected by child index 0 to 3.
                         HeadAndToe+=",\"SituationNow\":[";
                         radioButtonID = SituationNow.getCheckedRadioButtonId();
                 		 radioButton = SituationNow.findViewById(radioButtonID);
                 		 indexOfChild = SituationNow.indexOfChild(radioButton);
                 		 if(indexOfChild == 0){
                 			HeadAndToe+="\"1+_社區部落\",\"0+_工廠學校\",\"0+_農田原野\",\"0+_其他\"]";
                 		 }else if(indexOfChild == 1){
                 			HeadAndToe+="\"0+_社區部落\",\"1+_工廠學校\",\"0+_農田原野\",\"0+_其他\"]";
                 		 }else if(indexOfChild == 2){
                 			HeadAndToe+="\"0+_社區部落\",\"0+_工廠學校\",\"1+_農田原野\",\"0+_其他\"]";
                 		 }else if(indexOfChild == 3){
                 			HeadAndToe+="\"0+_社區部落\",\"0+_工廠學校\",\"0+_農田原野\",\"1+_其他\"]";
                 		 }else{
                 			HeadAndToe+="\"0+_社區部落\",\"0+_工廠學校\",\"0+_農田原野\",\"0+_其他\"]";
                 		 }
                         HeadAndToe+=",\"SituationNow_Others\":"+"\""+jsonText(SituationNow_Others.getText())+"\"";
                         // The first option is flagged for index 0, the second for index 1, and
                         // neither otherwise; the repair date and remark follow whichever option
                         // is chosen.
                         HeadAndToe+=",\"RecentlyRepair\":[";
                         radioButtonID = RecentlyRepair.getCheckedRadioButtonId();
                 		 radioButton = RecentlyRepair.findViewById(radioButtonID);
                 		 indexOfChild = RecentlyRepair.indexOfChild(radioButton);
                 		 if(indexOfChild == 0){
                 			HeadAndToe+="\"1+_無\",\"0+_有\"]";
                 		 }else if(indexOfChild == 1){
                 			HeadAndToe+="\"0+_無\",\"1+_有\"]";
                 		 }else{
                 			HeadAndToe+="\"0+_無\",\"0+_有\"]";
                 		 }
                 		 HeadAndToe+=",\"RecentlyRepairY\":"+"\""+jsonText(RecentlyRepairDate.getText())+"\"";
                         // This closing brace ends the Header object; the Footer and the brace
                         // that closes the outer object follow.
                         HeadAndToe+=",\"RecentlyRepairR\":"+"\""+jsonText(editTextR.getText())+"\""+"}";
                         
                         // The Footer differs by variant: irregular records carry
                         // DestructionMechanism and AvoidSecondMechanism, regular ones
                         // ImportantProblem and ImproveWay. Both end with CheckMan and the final
                         // brace that closes the outer object.
                         if(isIrregular){
                        	 HeadAndToe+=",\"Footer\":";
                        	 HeadAndToe+="{\"DestructionMechanism\":"+"\""+jsonText(IrregularDestructionMechanism.getText())+"\""+",";
                        	 HeadAndToe+="\"AvoidSecondMechanism\":"+"\""+jsonText(IrregularAvoidSecondMechanism.getText())+"\""+",";
                        	 HeadAndToe+="\"CheckMan\":"+"\""+ivUserName+"\""+"}";
                        	 HeadAndToe+="}";
                         }else{
                        	 HeadAndToe+=",\"Footer\":";
                     		 HeadAndToe+="{\"ImportantProblem\":"+"\""+jsonText(ImportantProblem.getText())+"\""+",";
                     		 HeadAndToe+="\"ImproveWay\":"+"\""+jsonText(ImproveWay.getText())+"\""+",";
                     		 HeadAndToe+="\"CheckMan\":"+"\""+ivUserName+"\""+"}";
                      		 HeadAndToe+="}";
                         }
                         
                         // HeadAndToe holds the complete Header/Footer JSON and is stored in its own
                         // column of the record.
                         
                         // Each severity group adds one section fragment to the bucket matching
                         // its choice: index 0 to ImproveInPlan, 1 to ImproveInNotice and 2 to
                         // ImproveInNow. A fragment added to a bucket that is not empty is
                         // prefixed with a comma.
                         if(isIrregular){
                        	 // In the irregular variant, IrregularDoorLook feeds GabionRevetment,
                        	 // radioGroup60 feeds WatercourseCondition, IrregularOperating feeds
                        	 // IrrigationDitch, IrregularGeneratoState feeds FloodChannel and
                        	 // IrregularFloodChannel feeds Spate.
                        	 radioButtonID = IrregularDoorLook.getCheckedRadioButtonId();
                        	 radioButton = IrregularDoorLook.findViewById(radioButtonID);
                    		 indexOfChild = IrregularDoorLook.indexOfChild(radioButton);
                    		 // GabionRevetment is the first section written, so it assigns to its
                    		 // bucket instead of appending.
                    		 if(indexOfChild == 0){
                    			 ImproveInPlan="\"GabionRevetment\":{\"Improve_Plan\":[\"1+_有局部損壞或網面材料局部破損致使少量石料流失，經檢視尚無危及石籠護岸整體安全者。\"]}";
                    		 }else if(indexOfChild == 1){
                    			 ImproveInNotice="\"GabionRevetment\":{\"Improve_Notice\":[\"1+_有局部沉陷或邊坡滑動情形，經檢視評估無立即危及石籠護岸整體安全，而需持續觀測其異常現象是否有擴大跡象者。\"]}";
                    		 }else if(indexOfChild == 2){
                    			 ImproveInNow="\"GabionRevetment\":{\"Improve_Now\":[\"1+_沉陷嚴重、坡面滑動或局部破壞，致使石籠護岸喪失保護坡面之功能，或破壞範圍可能影響鄰河側房舍或相關構造物之安全。\"]}";
                    		 }
                    		 
                    		 radioButtonID = radioGroup60.getCheckedRadioButtonId();
                    		 radioButton = radioGroup60.findViewById(radioButtonID);
                    		 indexOfChild = radioGroup60.indexOfChild(radioButton);
                    		 if(indexOfChild == 0){
                    			 if(ImproveInPlan.equals("")){
                        			 ImproveInPlan="\"WatercourseCondition\":{\"Improve_Plan\":[\"1+_水道中物體未明顯影響水流。\"]}";
                        		 }else{
                        			 ImproveInPlan+=","+"\"WatercourseCondition\":{\"Improve_Plan\":[\"1+_水道中物體未明顯影響水流。\"]}";
                        		 }
                    		 }else if(indexOfChild == 1){
                    			 if(ImproveInNotice.equals("")){
                        			 ImproveInNotice="\"WatercourseCondition\":{\"Improve_Notice\":[\"1+_水道中物體有影響水流，但尚不至於造成溢堤。\"]}";
                        		 }else{
                        			 ImproveInNotice+=","+"\"WatercourseCondition\":{\"Improve_Notice\":[\"1+_水道中物體有影響水流，但尚不至於造成溢堤。\"]}";
                        		 }
                    		 }else if(indexOfChild == 2){
                    			 if(ImproveInNow.equals("")){
                        			 ImproveInNow="\"WatercourseCondition\":{\"Improve_Now\":[\"1+_水道中物體阻礙水流造成溢堤的風險。\"]}";
                        		 }else{
                        			 ImproveInNow+=","+"\"WatercourseCondition\":{\"Improve_Now\":[\"1+_水道中物體阻礙水流造成溢堤的風險。\"]}";
                        		 }
                    		 }
                    		 
                    		 radioButtonID = IrregularOperating.getCheckedRadioButtonId();
                    		 radioButton = IrregularOperating.findViewById(radioButtonID);
                    		 indexOfChild = IrregularOperating.indexOfChild(radioButton);
                    		 if(indexOfChild == 0){
                    			 if(ImproveInPlan.equals("")){
                        			 ImproveInPlan="\"IrrigationDitch\":{\"Improve_Plan\":[\"1+_溝身損壞，不直接影響結構或未造成水流沖擊排水設施。\"]}";
                        		 }else{
	                                ImproveInPlan+=","+"\"IrrigationDitch\":{\"Improve_Plan\":[\"1+_溝身損壞，不直接影響結構或未造成水流沖擊排水設施。\"]}";
                        		 }
                    		 }else if(indexOfChild == 1){
                    			 if(ImproveInNotice.equals("")){
                        			 ImproveInNotice="\"IrrigationDitch\":{\"Improve_Notice\":[\"1+_溝身損壞，直接影響結構或造成水流沖擊排水設施，但尚未危及安全。\"]}";
                        		 }else{
	                                ImproveInNotice+=","+"\"IrrigationDitch\":{\"Improve_Notice\":[\"1+_溝身損壞，直接影響結構或造成水流沖擊排水設施，但尚未危及安全。\"]}";
                        		 }
                    		 }else if(indexOfChild == 2){
                    			 if(ImproveInNow.equals("")){
                        			 ImproveInNow="\"IrrigationDitch\":{\"Improve_Now\":[\"1+_溝身損壞，直接影響結構或造成水流沖擊排水設施，危及排水設施安全。\"]}";
                        		 }else{
                        			ImproveInNow+=","+"\"IrrigationDitch\":{\"Improve_Now\":[\"1+_溝身損壞，直接影響結構或造成水流沖擊排水設施，危及排水設施安全。\"]}";
                        		 }
                    		 }
                    		 
                    		 radioButtonID = IrregularGeneratoState.getCheckedRadioButtonId();
                    		 radioButton = IrregularGeneratoState.findViewById(radioButtonID);
                    		 indexOfChild = IrregularGeneratoState.indexOfChild(radioButton);
                    		 if(indexOfChild == 0){
                    			 if(ImproveInPlan.equals("")){
                        			 ImproveInPlan="\"FloodChannel\":{\"Improve_Plan\":[\"1+_水防道路遭受阻礙，但不影響救災車輛通行。\"]}";
                        		 }else{
                        			 ImproveInPlan+=","+"\"FloodChannel\":{\"Improve_Plan\":[\"1+_水防道路遭受阻礙，但不影響救災車輛通行。\"]}";
                        		 }
                    		 }else if(indexOfChild == 1){
                    			 if(ImproveInNotice.equals("")){
                        			 ImproveInNotice="\"FloodChannel\":{\"Improve_Notice\":[\"1+_水防道路遭受阻礙，延遲救災車輛通行。\"]}";
                        		 }else{
                        			 ImproveInNotice+=","+"\"FloodChannel\":{\"Improve_Notice\":[\"1+_水防道路遭受阻礙，延遲救災車輛通行。\"]}";
                        		 }
                    		 }else if(indexOfChild == 2){
                    			 if(ImproveInNow.equals("")){
                        			 ImproveInNow="\"FloodChannel\":{\"Improve_Now\":[\"1+_水防道路無法達成容納搶救災車輛通行，完成搶救災任務。\"]}";
                        		 }else{
                        			 ImproveInNow+=","+"\"FloodChannel\":{\"Improve_Now\":[\"1+_水防道路無法達成容納搶救災車輛通行，完成搶救災任務。\"]}";
                        		 }
                    		 }
                    		 
                    		 radioButtonID = IrregularFloodChannel.getCheckedRadioButtonId();
                    		 radioButton = IrregularFloodChannel.findViewById(radioButtonID);
                    		 indexOfChild = IrregularFloodChannel.indexOfChild(radioButton);
                    		 if(indexOfChild == 0){
                    			 if(ImproveInPlan.equals("")){
                        			 ImproveInPlan="\"Spate\":{\"Improve_Plan\":[\"1+_破堤施工工地現況，未明顯影響洪水通過。\"]}";
                        		 }else{
                        			 ImproveInPlan+=","+"\"Spate\":{\"Improve_Plan\":[\"1+_破堤施工工地現況，未明顯影響洪水通過。\"]}";
                        		 }
                    		 }else if(indexOfChild == 1){
                    			 if(ImproveInNotice.equals("")){
                        			 ImproveInNotice="\"Spate\":{\"Improve_Notice\":[\"1+_破堤施工工地現況，有阻礙洪水但尚不至於造成溢堤。\"]}";
                        		 }else{
                        			 ImproveInNotice+=","+"\"Spate\":{\"Improve_Notice\":[\"1+_破堤施工工地現況，有阻礙洪水但尚不至於造成溢堤。\"]}";
                        		 }
                    		 }else if(indexOfChild == 2){
                    			 if(ImproveInNow.equals("")){
                        			 ImproveInNow="\"Spate\":{\"Improve_Now\":[\"1+_破堤施工之防汛措施不足，有造成洪水破堤或溢堤者之虞。\"]}";
                        		 }else{
                        			 ImproveInNow+=","+"\"Spate\":{\"Improve_Now\":[\"1+_破堤施工之防汛措施不足，有造成洪水破堤或溢堤者之虞。\"]}";
                        		 }
                    		 }
                    		 
                    		 // Wrapping each bucket in braces turns it into a JSON object; for
                    		 // example, GabionRevetment and Spate both at Plan give
                    		 // {"GabionRevetment":{...},"Spate":{...}}, while a bucket that no
                    		 // group chose becomes {}.
                    		 ImproveInPlan=("{")+ImproveInPlan+("}");
                    		 ImproveInNotice=("{")+ImproveInNotice+("}");
                        	 ImproveInNow=("{")+ImproveInNow+("}");
                         }else{
                        	 // In the regular variant, DoorLook feeds GabionRevetment, Electronic
                        	 // feeds WatercourseCondition, radioGroup22 feeds IrrigationDitch,
                        	 // radioGroup23 feeds FloodChannel and WaterChannel feeds Spate, using
                        	 // the same section texts as the irregular branch.
                        	 radioButtonID = DoorLook.getCheckedRadioButtonId();
                    		 radioButton = DoorLook.findViewById(radioButtonID);
                    		 indexOfChild = DoorLook.indexOfChild(radioButton);
                    		 if(indexOfChild == 0){
                    			 ImproveInPlan="\"GabionRevetment\":{\"Improve_Plan\":[\"1+_有局部損壞或網面材料局部破損致使少量石料流失，經檢視尚無危及石籠護岸整體安全者。\"]}";
                    		 }else if(indexOfChild == 1){
                    			 ImproveInNotice="\"GabionRevetment\":{\"Improve_Notice\":[\"1+_有局部沉陷或邊坡滑動情形，經檢視評估無立即危及石籠護岸整體安全，而需持續觀測其異常現象是否有擴大跡象者。\"]}";
                    		 }else if(indexOfChild == 2){
                    			 ImproveInNow="\"GabionRevetment\":{\"Improve_Now\":[\"1+_沉陷嚴重、坡面滑動或局部破壞，致使石籠護岸喪失保護坡面之功能，或破壞範圍可能影響鄰河側房舍或相關構造物之安全。\"]}";
                    		 }
                    		 
                    		 radioButtonID = Electronic.getCheckedRadioButtonId();
                    		 radioButton = Electronic.findViewById(radioButtonID);
                    		 indexOfChild = Electronic.indexOfChild(radioButton);
                    		 if(indexOfChild == 0){
                    			 if(ImproveInPlan.equals("")){
                        			 ImproveInPlan="\"WatercourseCondition\":{\"Improve_Plan\":[\"1+_水道中物體未明顯影響水流。\"]}";
                        		 }else{
                        			 ImproveInPlan+=","+"\"WatercourseCondition\":{\"Improve_Plan\":[\"1+_水道中物體未明顯影響水流。\"]}";
                        		 }
                    		 }else if(indexOfChild == 1){
                    			 if(ImproveInNotice.equals("")){
                        			 ImproveInNotice="\"WatercourseCondition\":{\"Improve_Notice\":[\"1+_水道中物體有影響水流，但尚不至於造成溢堤。\"]}";
                        		 }else{
                        			 ImproveInNotice+=","+"\"WatercourseCondition\":{\"Improve_Notice\":[\"1+_水道中物體有影響水流，但尚不至於造成溢堤。\"]}";
                        		 }
                    		 }else if(indexOfChild == 2){
                    			 if(ImproveInNow.equals("")){
                        			 ImproveInNow="\"WatercourseCondition\":{\"Improve_Now\":[\"1+_水道中物體阻礙水流造成溢堤的風險。\"]}";
                        		 }else{
                        			 ImproveInNow+=","+"\"WatercourseCondition\":{\"Improve_Now\":[\"1+_水道中物體阻礙水流造成溢堤的風險。\"]}";
                        		 }
                    		 }
                    		 
                    		 radioButtonID = radioGroup22.getCheckedRadioButtonId();
                    		 radioButton = radioGroup22.findViewById(radioButtonID);
                    		 indexOfChild = radioGroup22.indexOfChild(radioButton);
                    		 if(indexOfChild == 0){
                    			 if(ImproveInPlan.equals("")){
                        			 ImproveInPlan="\"IrrigationDitch\":{\"Improve_Plan\":[\"1+_溝身損壞，不直接影響結構或未造成水流沖擊排水設施。\"]}";
                        		 }else{
	                                ImproveInPlan+=","+"\"IrrigationDitch\":{\"Improve_Plan\":[\"1+_溝身損壞，不直接影響結構或未造成水流沖擊排水設施。\"]}";
                        		 }
                    		 }else if(indexOfChild == 1){
                    			 if(ImproveInNotice.equals("")){
                        			 ImproveInNotice="\"IrrigationDitch\":{\"Improve_Notice\":[\"1+_溝身損壞，直接影響結構或造成水流沖擊排水設施，但尚未危及安全。\"]}";
                        		 }else{
	                                ImproveInNotice+=","+"\"IrrigationDitch\":{\"Improve_Notice\":[\"1+_溝身損壞，直接影響結構或造成水流沖擊排水設施，但尚未危及安全。\"]}";
                        		 }
                    		 }else if(indexOfChild == 2){
                    			 if(ImproveInNow.equals("")){
                        			 ImproveInNow="\"IrrigationDitch\":{\"Improve_Now\":[\"1+_溝身損壞，直接影響結構或造成水流沖擊排水設施，危及排水設施安全。\"]}";
                        		 }else{
                        			ImproveInNow+=","+"\"IrrigationDitch\":{\"Improve_Now\":[\"1+_溝身損壞，直接影響結構或造成水流沖擊排水設施，危及排水設施安全。\"]}";
                        		 }
                    		 }
                    		 
                    		 radioButtonID = radioGroup23.getCheckedRadioButtonId();
                    		 radioButton = radioGroup23.findViewById(radioButtonID);
                    		 indexOfChild = radioGroup23.indexOfChild(radioButton);
                    		 if(indexOfChild == 0){
                    			 if(ImproveInPlan.equals("")){
                        			 ImproveInPlan="\"FloodChannel\":{\"Improve_Plan\":[\"1+_水防道路遭受阻礙，但不影響救災車輛通行。\"]}";
                        		 }else{
                        			 ImproveInPlan+=","+"\"FloodChannel\":{\"Improve_Plan\":[\"1+_水防道路遭受阻礙，但不影響救災車輛通行。\"]}";
                        		 }
                    		 }else if(indexOfChild == 1){
                    			 if(ImproveInNotice.equals("")){
                        			 ImproveInNotice="\"FloodChannel\":{\"Improve_Notice\":[\"1+_水防道路遭受阻礙，延遲救災車輛通行。\"]}";
                        		 }else{
                        			 ImproveInNotice+=","+"\"FloodChannel\":{\"Improve_Notice\":[\"1+_水防道路遭受阻礙，延遲救災車輛通行。\"]}";
                        		 }
                    		 }else if(indexOfChild == 2){
                    			 if(ImproveInNow.equals("")){
                        			 ImproveInNow="\"FloodChannel\":{\"Improve_Now\":[\"1+_水防道路無法達成容納搶救災車輛通行，完成搶救災任務。\"]}";
                        		 }else{
                        			 ImproveInNow+=","+"\"FloodChannel\":{\"Improve_Now\":[\"1+_水防道路無法達成容納搶救災車輛通行，完成搶救災任務。\"]}";
                        		 }
                    		 }
                    		 
                    		 radioButtonID = WaterChannel.getCheckedRadioButtonId();
                    		 radioButton = WaterChannel.findViewById(radioButtonID);
                    		 indexOfChild = WaterChannel.indexOfChild(radioButton);
                    		 if(indexOfChild == 0){
                    			 if(ImproveInPlan.equals("")){
                        			 ImproveInPlan="\"Spate\":{\"Improve_Plan\":[\"1+_破堤施工工地現況，未明顯影響洪水通過。\"]}";
                        		 }else{
                        			 ImproveInPlan+=","+"\"Spate\":{\"Improve_Plan\":[\"1+_破堤施工工地現況，未明顯影響洪水通過。\"]}";
                        		 }
                    		 }else if(indexOfChild == 1){
                    			 if(ImproveInNotice.equals("")){
                        			 ImproveInNotice="\"Spate\":{\"Improve_Notice\":[\"1+_破堤施工工地現況，有阻礙洪水但尚不至於造成溢堤。\"]}";
                        		 }else{
                        			 ImproveInNotice+=","+"\"Spate\":{\"Improve_Notice\":[\"1+_破堤施工工地現況，有阻礙洪水但尚不至於造成溢堤。\"]}";
                        		 }
                    		 }else if(indexOfChild == 2){
                    			 if(ImproveInNow.equals("")){
                        			 ImproveInNow="\"Spate\":{\"Improve_Now\":[\"1+_破堤施工之防汛措施不足，有造成洪水破堤或溢堤者之虞。\"]}";
                        		 }else{
                        			 ImproveInNow+=","+"\"Spate\":{\"Improve_Now\":[\"1+_破堤施工之防汛措施不足，有造成洪水破堤或溢堤者之虞。\"]}";
                        		 }
                    		 }
                    		 
                    		 ImproveInPlan=("{")+ImproveInPlan+("}");
                    		 ImproveInNotice=("{")+ImproveInNotice+("}");
                        	 ImproveInNow=("{")+ImproveInNow+("}");
                         }

                       // The operation type, project name and ID come from the current project and are
                       // stored alongside the form data.
                       String opType=HSInspectProject.CURRENT_PP_PRJOECT.opType;
                       String projName=HSInspectProject.CURRENT_PP_PRJOECT.projName;
                       
                       String projID=HSInspectProject.CURRENT_PP_PRJOECT.projID;

                       String others_other = ivOtherET.getText().toString();

                       String text1=ivPhotoMsg1ET.getText().toString();
                       String text2=ivPhotoMsg2ET.getText().toString();
                       String text3=ivPhotoMsg3ET.getText().toString();
                       String text4=ivPhotoMsg4ET.getText().toString();
                       String text5=ivPhotoMsg5ET.getText().toString();
                       String text6=ivPhotoMsg6ET.getText().toString();
                       
                       // HSLib serialises the six paths into one JSON string for a single column,
                       // while the six captions go into separate columns in the same order.
                       String jsonPhotoUrls=HSLib.getJsonPhotoUrls(photoPathAL);
                       
                       HSGabionRevetmentInspectRecord insertRecord=new HSGabionRevetmentInspectRecord(this,false);
                      //insert local SQLite
                       try
                       {
                                // Resetting to -1 first means that an exception thrown by
                                // insertData leaves the ID at -1, so the method reports failure
                                // and uploadResult never runs with an ID left over from an earlier
                                // save.
                                ivRecordID=-1;
                                // The argument order must match insertData's parameter list
                                // exactly; the empty strings fill columns that this form leaves
                                // blank, and the record type is HSInspectProject.TYPE_GR.
                                ivRecordID=insertRecord.insertData(Account, ivUserName, lat, lon, projectID, Facilities,HSInspectProject.TYPE_GR,"",Irregular_YorN,Period,curTime,jsonPhotoUrls,text1,text2,text3,text4,text5,text6,"false","","","","","","","","",
                                		HeadAndToe, ImproveInPlan, ImproveInNotice, ImproveInNow, Facilities, Period, opType, projID, projName, "1","","","","","","","1", "正常", "正常", "正常", "正常", "正常", others_other,"","","","","","","","","","","","","","");
                       }
                       catch(Exception e)
                       {
                        	   // Insert failures are only logged; the caller learns of them only
                        	   // through the false result.
                        	   Log.e(TAG,"插入失敗"+e.toString());
                       }
                       finally
                       {
                            insertRecord.close();
                       }

                       return(ivRecordID>-1);
	        }

	        private static String jsonText(CharSequence s) {
	            return s.toString().replace("\\", "\\\\").replace("\"", "\\\"")
	                    .replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
	        }

	        @Override
	        protected void onDestroy() {
	            if (locMan != null && locLis != null) {
	                locMan.removeUpdates(locLis);
	            }
	            super.onDestroy();
	        }
	        
	        /**
	         * 上傳
	         */
	        private void uploadResult()
	        {
	        	    //select data from local  SQLite base on record ID

	        	HSGabionRevetmentInspectRecord searchRecord=new HSGabionRevetmentInspectRecord(this,false);
	        	   // Reads back the row just inserted using ivRecordID, so this must run only
	        	   // after isSaveResultOK returned true.
	        	   Cursor c=searchRecord.getDataByID(""+ivRecordID);
 	                    
                   // Moves the cursor to its first row, which is the row looked up by this ID.
                   c.moveToFirst();
 	        
 	                   HashMap<String,String> values = new HashMap<String,String>();
 	                   String columnName="";
 	                   // Every column is copied by name into a map of strings, so the upload task
 	                   // receives exactly what was stored, including the JSON columns; each value
 	                   // is also logged.
 	                   for(int i=0;i<c.getColumnNames().length;i++)
 	                   {
 	                	    columnName=c.getColumnNames()[i];
 	                	    Log.e(TAG, "columnName="+columnName+" : "+c.getString(i));
 	                	    values.put(columnName, c.getString(i));
 	                   }
 	                 
 	                  // The cursor and the record helper are closed before the task starts, so the
 	                  // task works only from the copied map.
 	                  c.close();
 	                  
 	                  searchRecord.close();
 	              
 	        	      // The upload runs asynchronously with the record type TYPE_GR, and this
 	        	      // method returns as soon as the task is started.
 	        	      new HSInspectRecordUploadTask(this,true,HSInspectProject.TYPE_GR).execute(values);
 	        	     
 	        	      // Because the shared list is cleared right after the task starts, a second
 	        	      // upload from the same form fails the six-photo check until new photos are
 	        	      // picked.
 	        	      photoPathAL.clear();
	        }
	            
	    	//提醒
	            private void showRemindAlertDialog(String errorMsg)
	            {
	                // Shows a reminder with a single confirm button whose handler does nothing, so
	                // a tap only closes the dialog.
	                new AlertDialog.Builder(this).setTitle("提醒")
	                        .setIcon(R.drawable.attention_icon).setMessage(errorMsg)
	                        .setPositiveButton("確定", new DialogInterface.OnClickListener() 
	                        {
	                            public void onClick(DialogInterface dialog, int which) 
	                            {
	                            	
	                            }
	                        }).show();
	            }

	            /**
	             * Finishes without saving, so anything typed into the form is discarded.
	             */
	            private void cancel()
	            {
	                  finish();
	            }

	 	   @Override
	        	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	 	   {
	           Log.i(TAG,"onActivityResult");    

	           Log.i(TAG,"RESULT_OK=-1 , RESULT_CANCELED=0");
	           Log.i(TAG,"requestCode="+requestCode);
	           Log.i(TAG,"resultCode="+resultCode);

	           // Only PhotoPickMoreRequestCode is handled. Within it, RESULT_OK reloads the
	           // photos, RESULT_CANCELED restarts the controller with the current list, and any
	           // other result code is only logged.
	           switch(requestCode)
	           {
	             case PhotoPickMoreRequestCode:
	              {
	                  switch(resultCode)
	                  {

	                  case RESULT_OK:
	                  {
	                      Log.i(TAG,"得到PhotoPickMoreRequestCode RESULT_OK");

	                      // The extras are captured in a final local so that the background task
	                      // can read the paths list.
	                      final Bundle extras = data.getExtras();
	                      
	                      //在背景取出選取的相片路徑
	                      new AsyncTask<Void,Void,Void>(){

		          	         ProgressDialog sd=null;
		          	  
		          	         @Override
		          	         protected void onPreExecute() 
		          	         {
		          		         // The progress dialog can be cancelled by the user, and otherwise
		          		         // stays up until onPostExecute dismisses it.
		          		         sd=ProgressDialog.show(HSGabionRevetmentActivity.this,"",getResources().getString(R.string.dialog_loading), true, true);  
		          	         }
		          	
		          	         @Override
		          	         protected Void doInBackground(Void... arg0) 
		          	         {
		          	          	
		                             try
		                             {
	                                    // A missing or empty paths list keeps the previous
	                                    // selection and posts a toast message; a non-empty list
	                                    // replaces photoPathAL and is handed to the controller.
	                                    if(  extras.getStringArrayList("paths")==null||extras.getStringArrayList("paths").size()<=0)
	                                    {
	                                        
	                                        // Posted through the handler because this code runs on
	                                        // a background thread.
	                                        myMessageHandler.obtainMessage(MAKE_TOAST_TEXT,"無選取照片").sendToTarget();
	                                    }
	                                    else
	                                    {
	                                       // This reassigns the static field to the returned list
	                                       // object rather than copying the paths into the old
	                                       // list, so the controller and isReadyToSave both see
	                                       // the new list.
	                                       photoPathAL=extras.getStringArrayList("paths");
	                                        
	                                       ivPhotoController.setPhotoArrayList(photoPathAL);
	                                    }
		                             } 
		          	                 catch (Exception e) 
		          	                  {		
		          	                      // Any exception is printed and the task still finishes
		          	                      // normally, so onPostExecute still runs and dismisses
		          	                      // the dialog.
		          	                      e.printStackTrace();
		          	                  }
		          	         
		          		    
		          		              return null;
		          	         }
		          	        
		          	        @Override  
		          	        protected void onPostExecute(Void result)
	                            { 			    
		          		sd.dismiss();
		          		    
		      	        Runtime r= Runtime.getRuntime();
                        Log.i(TAG,"memory gotoPhotoGallary 之後: "+ (r.totalMemory()-r.freeMemory()) /1000+" KB.");
	                    // The controller is restarted on the main thread after loading, whether or
	                    // not new paths arrived.
	                    ivPhotoController.startPhotoController();	
		          	         }  
		         
		                    }.execute();
	                      
	                      break;
	                  }
	                  case RESULT_CANCELED:
	                  {
	                      Log.i(TAG,"得到PhotoPickMoreRequestCode RESULT_CANCEL");                        
	                      // Cancelling the grid keeps the existing selection and restarts the
	                      // controller with it.
	                      ivPhotoController.startPhotoController();
		                  break;
	                  }
	                  default:
	                      Log.i(TAG,"得到PhotoPickMoreRequestCode default");
	                 break;
	                  }
	                  break;
	               }
	             default:
	             {
	                    break;
	             }

	           }

	       }
	 	   
	       /**
	        * isLong selects LENGTH_LONG and otherwise LENGTH_SHORT; myMessageHandler always passes
	        * false and calls this on the main thread.
	        */
	       public void mMakeTextToast(String str,boolean isLong){
	    		if(isLong==true){
	    		Toast.makeText(this, str, Toast.LENGTH_LONG).show();
	    			}
	    		else{
	    		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	    			}
	    	}
	       /**
	        * Registers the empty listener on each enabled provider for updates every 10000 ms with
	        * no distance threshold, then returns the fresher of the two last known fixes, or null
	        * when neither exists.
	        */
	       @SuppressLint("MissingPermission")
		private Location getLocation() {
	    		if (locMan == null) {
	    		locMan = (LocationManager) this.getApplicationContext()
	    		.getSystemService(LOCATION_SERVICE);
	    		}
	    		Location gpsLoc = null;
	    		Location nwLoc = null;
	    		try {
	    		locLis = new MyLocationListener();
	    		// A disabled provider is skipped entirely, which leaves its fix null.
	    		if (locMan.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
	    		locMan.requestLocationUpdates(LocationManager.GPS_PROVIDER,
	    		10000, 0, locLis);
	    		gpsLoc = locMan
	    		.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	    		}
	    		if (locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
	    		locMan.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
	    		10000, 0, locLis);
	    		nwLoc = locMan
	    		.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	    		}

	    		} catch (IllegalArgumentException iae) {
	    		// An IllegalArgumentException from either provider is logged, and whatever fixes
	    		// were gathered before it are still compared.
	    		Log.i("error", iae.toString());
	    		}
	    		if (gpsLoc == null && nwLoc == null)
	    		return null;
	    		// When both fixes exist the newer timestamp wins, and equal times favour GPS; for
	    		// example, a GPS fix at time 1000 and a network fix at time 2000 returns the
	    		// network fix.
	    		if (gpsLoc != null && nwLoc != null) {
	    		if (gpsLoc.getTime() < nwLoc.getTime())
	    		return nwLoc;
	    		else
	    		return gpsLoc;
	    		}
	    		// With only one fix present, that fix is returned.
	    		if (nwLoc != null)
	    		return nwLoc;
	    		return gpsLoc;
	    		}
	    		/**
	    		 * Every callback is empty, so the updates it receives are discarded; the
	    		 * coordinates used come only from getLastKnownLocation.
	    		 */
	    		class MyLocationListener implements LocationListener {
	    		@Override
	    		public void onLocationChanged(Location loc) {
	    		}
	    		@Override
	    		public void onProviderDisabled(String arg0) {
	    		}
	    		@Override
	    		public void onProviderEnabled(String provider) {
	    		}

	    		@Override
	    		public void onStatusChanged(String provider, int status,
	    		Bundle extras) {
	    		}		

	    		}
	    	}
