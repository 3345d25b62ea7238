/*
 * Builds an activity for filling in a survey record: the inspection type, item and result
 * spinners, extra drop-downs for dike danger, flood depth, underpass, basin and deposit, and the
 * current location with its distance to a stored check point. onCreate loads the extra option
 * lists from shared preferences, binds the views, then takes coordinates from the intent or from
 * the device's last known fix. Picking an inspection type fills the item spinner, and picking an
 * item fills the result spinner, with each level re-read from the same JSON resource. The chosen
 * ids and names are kept in protected fields for extending classes to read. The local drain list
 * is fetched from a server in the background, using the current coordinates.
 */
package tw.gov.melvaren.pro.template.survey;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.activity.map.Network;
import tw.gov.melvaren.pro.adapter.OneFieldCustomAdapter;
import tw.gov.melvaren.pro.adapter.OneFieldInspectionResultAdapter;
import tw.gov.melvaren.pro.data.JSONModal;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.util.Screen;

/**
 * Shared base activity; its protected setters fill only the spinners a given form needs, and the
 * selections are read back from the id and name fields.
 */
public class SurveyContent2Template extends FragmentActivity {
    private static final String TAG = SurveyContent2Template.class.getSimpleName();
    public TextView title_textView, attribute_textView;
    public CheckBox isDepositCBX;
    /**
     * ivDepositDepthET is set to "0" whenever the deposit checkbox is unchecked, so a cleared box
     * always reports zero depth.
     */
    public EditText resultEdit,ivDepositDepthET,ivDeviceNameET,ivFloodAreaET,ivFloodNumberHousesET;

    public Spinner inspectTypeSpinner, inspectItemSpinner, inspectResultSpinner,localDrainSpinner,brokenDikeSpinner,ivFloodDepthSpinner,
            ivUnderpassSpinner,ivCanMessageSpinner,ivDepositResultSpinner,ivBasinSpinner,ivFloodTypeSpinner,ivDecideSpinner;
    public RelativeLayout ivUnderpassLayout,ivDepositResultLayout;
    public RelativeLayout inspectSpinnerLayout,ivDepositLayout,ivVideoLayout,localDrainLayout,brokenDikeLayout,ivDeviceNameLayout;
    public Button photoGetBtn,photoGetBtn2,ivVideoGetBtn,
            saveBtn, cancelBtn, uploadBtn, mapGetBtn,
            mapCancelBtn;

    public ListView photoMainListView;
    public TextView localDrainTitle,brokenDikeTitle,ivVideoTV,ivDeviceNameDesTV,ivDeviceNameTV;
    /**
     * Both stay 0.0 until onCreate accepts intent coordinates or gets a device fix, and the local
     * drain request sends whatever they hold at that moment.
     */
    public Double currentLat = 0.0, currentLng = 0.0;
    /**
     * Defaults to the first deposit option id so a value exists even before the deposit spinner
     * fires a selection.
     */
    public String ivDepositResultId="1";

    private   TextView latlonValue_textView;
    public TextView ivCheckLatLngTV = null,ivDistanceTV=null;

    /**
     * Shared working array: setInspectTypeSpinner may point it at a preference array, and the item
     * and result builders overwrite it with a fresh parse of the resource each time they run.
     */
    public JSONArray inspectSpinnerJsonArray;
    /**
     * Filled by getExtraProjData; each one stays null if the stored JSON is absent, unreadable or
     * lacks an earlier key, and the spinner setters that read them need them non-null.
     */
    JSONArray brokenDikeDataAry = null,
            policeInspectTypeDataAry = null,
            inDisasterInspectTypeDataAry = null,
            ivFloodDepthAry = null,
            ivUnderpassAry = null,
            ivBasinArr = null;

    private OneFieldCustomAdapter inspectTypeAdapter;
    protected OneFieldCustomAdapter inspectItemAdapter;
    private OneFieldInspectionResultAdapter inspectResultAdapter;
    private OneFieldCustomAdapter localDrainAdapter;

    /**
     * Each id/name pair stays empty until its spinner reports a selection, so an empty id means
     * nothing was picked.
     */
    protected String inspectTypeId_spinner = "", inspectTypeName_spinner = "";
    protected String inspectItemId_spinner = "", inspectItemName_spinner = "";
    protected String inspectResultId_spinner = "", inspectResultName_spinner = "";

    /**
     * Local drain pair is cleared back to empty when the selected row carries no tag or text.
     */
    protected String LDID="",LDName="";
    /**
     * Broken dike pair is cleared whenever an inspection item other than "19" is chosen, so stale
     * danger levels never remain.
     */
    protected String BDID="",BDSName ="";

    /**
     * The flood depth name is the first part of the text that both flood listeners write into
     * resultEdit.
     */
    protected String ivFloodDepthID="",ivFloodDepthName ="";
    protected String ivUnderpassID="",ivUnderpassName ="";

    /**
     * Read by the inspection type listener when a position other than 0 is picked, so it must be
     * assigned before the user changes the type away from the first entry.
     */
    public Bundle bundleData = null;

    /**
     * Created lazily on the first getLocation call and reused afterwards.
     */
    private LocationManager locMan = null;
    private Network networkLocationListener = null;

    /*基礎河川環境工作*/
    public boolean isFIdOrDIDProvided = false;//是否由設施編號或災害編號帶入合理的經緯度

    /**
     * Parallel arrays built from the Basin list: index i of basinNos is the id for the label at
     * index i of basinNames.
     */
    public String[] basinNos = null;
    public String[] basinNames = null;
    public String facilityName=null;
    /**
     * Raw strings read from the "checkLat" and "checkLng" preferences on each setLatLonText call.
     */
    public String  ivCheckLat="",ivCheckLng="";
    /**
     * Switched to "2" in onCreate only when the intent carries facility_name; otherwise it keeps
     * "1".
     */
    public String inspectionMode="1";//1==基礎河川環境-路檢  2-基礎河川環境-設施勘查


    /**
     * Order matters: the layout must be set and setUI must bind the views before setLatLonText
     * writes to them. Every coordinate step is skipped when the intent has no extras, so the
     * values stay 0.0.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.survey_content2_template);

        // Loads the option arrays first so that extending classes calling the spinner setters
        // after super.onCreate find them populated.
        getExtraProjData();
        setUI();

        Bundle extras = getIntent().getExtras();

        // A facility name also stops the device-name field from mirroring the local drain
        // selection later on.
        if(extras != null) {
            //若是基礎河川環境-設施勘查,就會有facilityName
            if(extras.containsKey("facility_name")) {
                facilityName = extras.getString("facility_name");
                inspectionMode="2";
            }
            else{
                facilityName=null;
            }
            //提供經緯度(由設施編號/災害編號排入時帶入lat,lng)
            if(extras.containsKey("facility_id")==true || extras.containsKey("previous_id")==true) {
                //從利用設施編號或災害編號排入帶入經緯度
                Log.i(TAG, "有facility_id or previous_id");
                // Intent coordinates are used only when both keys exist and both values are above
                // 10; for example lat 23.5 with lng 120.5 passes, while a missing or 0.0 value
                // fails and falls through to the device location.
                if(extras.containsKey("lat")==true && extras.containsKey("lng")==true) {
                    if(extras.getDouble("lat")<=10 || extras.getDouble("lng")<=10) {
                        isFIdOrDIDProvided = false;//經緯度不合理
                    } else {
                        currentLat = extras.getDouble("lat");
                        currentLng = extras.getDouble("lng");
                        Log.i(TAG, "有facility_id or previous_id currentLat=" + currentLat + ",currentLng=" + currentLng);
                        // Also refreshes the checked-point text and the distance label against the
                        // stored check coordinates.
                        setLatLonText(currentLat, currentLng);
                        isFIdOrDIDProvided = true;//有經緯度且經緯度合理才算TRUE
                    }
                }
            }

            //若沒有帶入合理的經緯度，嘗試取得目前手機位置
            //isFIdOrDIDProvided==false if(1無facility_id or previous_id 或 2有facility_id or previous_id但沒有經緯度或經緯度不合理)
            if(isFIdOrDIDProvided==false) {
                Log.i(TAG, "有facility_id or previous_id,取得當下座標");

                // May return null when no provider is enabled or no fix has been cached, in which
                // case the coordinates stay 0.0 and the label is not written.
                Location locmsg = getLocation();
                if(locmsg != null) {
                    currentLat = locmsg.getLatitude();
                    currentLng = locmsg.getLongitude();
                    Log.i(TAG, "來自當下的座標( " + currentLat + " , " + currentLng + " )");
                    setLatLonText(currentLat, currentLng);
                }
            }
        }
    }

    /**
     * Reads one JSON object from the "survey_extra_proj_data" preference and splits it into six
     * arrays. The keys are read in a fixed order, so if one is missing the exception stops the
     * rest: arrays read before it keep their values and the rest stay null.
     */
    private void getExtraProjData(){
        String rt = SharedPreferencesModal.getSharedPreferences(this, "survey_extra_proj_data");
        // An empty stored string skips parsing, so all six arrays stay null.
        if(rt.length() > 0) {
            try {
                JSONObject obj = new JSONObject(rt);
                brokenDikeDataAry = obj.getJSONArray("BrokenDike");//溪洲堤立即危險等級
                policeInspectTypeDataAry = obj.getJSONArray("PoliceInspectType");//警察勤務類別
                inDisasterInspectTypeDataAry = obj.getJSONArray("InDisasterInspectType");//災害勘查類型
                ivFloodDepthAry = obj.getJSONArray("FloodDepthClassify");//積水深度分類
                ivUnderpassAry = obj.getJSONArray("Underpass");//地下道積水改善方式
                ivBasinArr = obj.getJSONArray("Basin");//流域
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds every view by id, sizes the three action buttons and sets up the deposit controls,
     * which need no server or preference data.
     */
    private void setUI(){
        TextView textView = (TextView) this.findViewById(R.id.resultTitle);
        textView.setText("結果內容：\n(處理情形)");

        title_textView = (TextView) this.findViewById(R.id.title);
        attribute_textView = (TextView) this.findViewById(R.id.attribute);
        inspectSpinnerLayout = (RelativeLayout) this.findViewById(R.id.inspectSpinnerLayout);
        ivDepositLayout = (RelativeLayout) this.findViewById(R.id.depositLayout);
        ivDepositResultLayout = (RelativeLayout) this.findViewById(R.id.depositResultLayout);

        inspectTypeSpinner = (Spinner) this.findViewById(R.id.inspectTypeSpinner);
        inspectItemSpinner = (Spinner) this.findViewById(R.id.inspectItemSpinner);
        inspectResultSpinner = (Spinner) this.findViewById(R.id.inspectResultSpinner);
        resultEdit = (EditText) this.findViewById(R.id.resultEdit);
        mapGetBtn = (Button) this.findViewById(R.id.mapGetBtn);
        mapCancelBtn = (Button) this.findViewById(R.id.mapCancelBtn);

        latlonValue_textView = (TextView) this.findViewById(R.id.latlonValue);//現在取得的經緯度
        ivCheckLatLngTV = (TextView) this.findViewById(R.id.checklatlonValue); //請勾選 經緯度
        ivDistanceTV = (TextView) this.findViewById(R.id.ivDistanceTV);

        photoGetBtn = (Button) this.findViewById(R.id.photoGetBtn);
        photoGetBtn2 = (Button) this.findViewById(R.id.photoGetBtn2);

        cancelBtn = (Button)this.findViewById(R.id.cancelBtn);
        // Each action button gets a quarter of the screen width, e.g. a width of 1080 gives 270
        // pixels; the cast truncates any fraction.
        cancelBtn.setWidth((int)(((Integer) Screen.getBox(this).get("width")).intValue() * 0.25));

        saveBtn = (Button)this.findViewById(R.id.saveBtn);
        saveBtn.setWidth((int)(((Integer) Screen.getBox(this).get("width")).intValue() * 0.25));

        uploadBtn = (Button)this.findViewById(R.id.uploadBtn);
        uploadBtn.setWidth((int)(((Integer) Screen.getBox(this).get("width")).intValue() * 0.25));

        localDrainLayout = (RelativeLayout) this.findViewById(R.id.localDrainLayout);
        localDrainTitle = (TextView) this.findViewById(R.id.localDrainTitle);
        localDrainSpinner = (Spinner) this.findViewById(R.id.localDrainSpinner);

        brokenDikeLayout = (RelativeLayout) this.findViewById(R.id.brokenDikeLayout);
        brokenDikeTitle = (TextView) this.findViewById(R.id.brokenDikeTitle);
        brokenDikeSpinner = (Spinner) this.findViewById(R.id.brokenDikeSpinner);

        ivFloodDepthSpinner = (Spinner) this.findViewById(R.id.floodDepthSpinner);
        ivCanMessageSpinner = (Spinner) this.findViewById(R.id.canMessageSpinner);
        ivDepositDepthET = (EditText) this.findViewById(R.id.depositDepthET);
        ivDepositResultSpinner = (Spinner) this.findViewById(R.id.depositResultSpinner);
        // The ids and labels are parallel arrays, so position n maps label n to id n, and
        // ivDepositResultId takes the id of the chosen row.
        final String[] ivDepositResultIds = { "1", "2", "3" };
        final String[] ivDepositResultNames = { "已清淤", "有淤積尚未清淤", "有淤積不影響通水能力" };
        ivDepositResultSpinner.setAdapter(new OneFieldCustomAdapter(this, ivDepositResultNames, ivDepositResultIds));
        ivDepositResultSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1,
                                       int arg2, long arg3) {
                // Finds the label inside the selected row view held by the spinner; the adapter
                // stores the row id in the label's tag, and a row without a tag leaves the id
                // unchanged.
                TextView tv = (TextView) parent.findViewById(R.id.MainItemName);
                if(tv.getTag() != null) {
                    ivDepositResultId=tv.getTag().toString();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // Starts hidden to match an unchecked box; the checkbox listener toggles it afterwards.
        ivDepositResultLayout.setVisibility(View.GONE);
        isDepositCBX = (CheckBox) findViewById(R.id.isDepositCBX);
        isDepositCBX.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                // Unchecking forces depth "0" and hides the result choice; checking only shows the
                // result choice and leaves the depth text as the user typed it.
                if(!isDepositCBX.isChecked()){//無淤積
                    ivDepositDepthET.setText("0");//淤積深度為0
                    ivDepositResultLayout.setVisibility(View.GONE);
                }else{
                    ivDepositResultLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        ivUnderpassLayout =  (RelativeLayout) this.findViewById(R.id.underpassLayout);
        ivUnderpassSpinner = (Spinner) this.findViewById(R.id.underpassSpinner);

        //機電編號
        ivDeviceNameLayout = (RelativeLayout) this.findViewById(R.id.deviceNameLayout);
        ivDeviceNameTV = (TextView) this.findViewById(R.id.deviceNameTV);
        ivDeviceNameET = (EditText) this.findViewById(R.id.deviceNameET);
        ivDeviceNameDesTV = (TextView) this.findViewById(R.id.deviceNameDesTV);

        ivVideoTV = (TextView) this.findViewById(R.id.videoTV);
        ivVideoGetBtn = (Button) this.findViewById(R.id.videoGetBtn);
        ivVideoLayout = (RelativeLayout) this.findViewById(R.id.videoLayout);

        ivBasinSpinner = (Spinner) this.findViewById(R.id.ivBasinSpinner);
        ivFloodTypeSpinner = (Spinner) this.findViewById(R.id.ivFloodTypeSpinner);
        ivFloodAreaET= (EditText) this.findViewById(R.id.ivFloodAreaET);
        ivFloodNumberHousesET= (EditText) this.findViewById(R.id.ivFloodNumberHousesET);
        ivDecideSpinner = (Spinner) this.findViewById(R.id.ivDecideSpinner);
    }

    /**
     * Inflates the given layout into ContentLayout and only then looks up MainListView, so a list
     * defined in that layout can be found; photoMainListView stays unset until this is called.
     */
    public void setAbstractContentView(int layoutResourceID){
        LinearLayout contentLayout= (LinearLayout) this.findViewById(R.id.ContentLayout);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View childView = inflater.inflate(layoutResourceID, null);
        contentLayout.addView(childView);

        photoMainListView = (ListView) this.findViewById(R.id.MainListView);
    }



    /**
     * Chooses the type list by projectType: "1" from the JSON resource, "2" the police type array,
     * "3" the in-disaster type array. Any other value keeps whatever inspectSpinnerJsonArray
     * already held. The type listener then drives the rest of the form: for "1" it cascades into
     * the item and result spinners.
     */
    protected void setInspectTypeSpinner(final String projectType){
        Log.e(TAG , "setInspectItemSpinner , projectType=" + projectType);
        /* spinner data */
        try {
            //檢測
            if(projectType.equals("1")){
                inspectSpinnerJsonArray = new JSONArray(getResources().getString(R.string.inspectDataJsonArray));
            }
            //警察勤務
            else if(projectType.equals("2")){
                inspectSpinnerJsonArray = policeInspectTypeDataAry;
            }
            //防災勘查場次
            else if(projectType.equals("3")) {
                inspectSpinnerJsonArray = inDisasterInspectTypeDataAry;
            }
            // A null list means the preference data never loaded: the inspection block and the
            // content area are hidden and the deposit block is shown instead, and no listener is
            // attached.
            if(inspectSpinnerJsonArray == null) {
                inspectSpinnerLayout.setVisibility(View.GONE);
                ivDepositLayout.setVisibility(View.VISIBLE);
                ivUnderpassLayout.setVisibility(View.GONE);
                //hidden 意思是這尚未載入extraProjData資料
                findViewById(R.id.contentLayout).setVisibility(View.GONE);
                return;
            }
            inspectSpinnerLayout.setVisibility(View.VISIBLE);
            // Only mode "3" reads the preselect key, and the loop below picks the last row whose
            // TypeName equals it; with no match, or in other modes, the first row is selected.
            Bundle bundle = getIntent().getExtras();
            int curPosition = 0;
            String curText = "";
            if(projectType.equals("3")) {
                if(bundle.containsKey("inDisaster_inspect_type") == true) {
                    curText = bundle.getString("inDisaster_inspect_type");
                }
            }
            String[] type_ary = new String[inspectSpinnerJsonArray.length()];
            String[] key_ary = new String[inspectSpinnerJsonArray.length()];

            // Builds parallel arrays from each row's "ID" and "TypeName", so the spinner shows the
            // names and each row's tag carries its id.
            for(int i=0;i<inspectSpinnerJsonArray.length();i=i+1){
                JSONObject jsonObj = (JSONObject) inspectSpinnerJsonArray.get(i);
                key_ary[i] = jsonObj.get("ID").toString();
                type_ary[i] = jsonObj.get("TypeName").toString();

                if(type_ary[i].equals(curText)==true) {
                    curPosition = i;
                }
            }
            inspectTypeAdapter = new OneFieldCustomAdapter(this , type_ary ,key_ary);
            inspectTypeSpinner.setAdapter(inspectTypeAdapter);
            // setSelection alone does not call the listener; the selection event arrives when the
            // spinner lays out, and that runs the cascade below.
            inspectTypeSpinner.setSelection(curPosition);
            inspectTypeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View arg1,
                                           int arg2, long arg3) {

                    // If no label is found inside the spinner, a row is built for position 0, so
                    // the first entry's id and name are used.
                    TextView tv = (TextView) parent.findViewById(R.id.MainItemName);
                    if(tv==null) {
                        View child_view = inspectTypeAdapter.getView(0, null, null);
                        tv = (TextView) child_view.findViewById(R.id.MainItemName);
                    }

                    if(tv.getText() != null) {
                        if(tv.getTag() != null) {
                            String typeId = tv.getTag().toString();
                            inspectTypeId_spinner = typeId;
                            inspectTypeName_spinner = tv.getText().toString();
                            // Mode "1" shows the item and result spinners and rebuilds the item
                            // list for the chosen type id; modes "2" and "3" hide both, and only
                            // mode "3" may show the underpass block when the type name starts with
                            // the given prefix.
                            if(projectType.equals("1")){//檢測
                                inspectItemSpinner.setVisibility(View.VISIBLE);
                                inspectResultSpinner.setVisibility(View.VISIBLE);
                                ivUnderpassLayout.setVisibility(View.GONE);
                                setInspectItemSpinner(typeId);
                            }else if(projectType.equals("2")){//警察勤務
                                inspectItemSpinner.setVisibility(View.GONE);
                                inspectResultSpinner.setVisibility(View.GONE);
                                ivUnderpassLayout.setVisibility(View.GONE);
                            }
                            else if(projectType.equals("3")){//防災勘查場次
                                inspectItemSpinner.setVisibility(View.GONE);
                                inspectResultSpinner.setVisibility(View.GONE);
                                if(inspectTypeName_spinner.startsWith("地下道")){
                                    ivUnderpassLayout.setVisibility(View.VISIBLE);
                                }else{
                                    ivUnderpassLayout.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                    // In mode "1" the first type shows the local drain block; with no facility
                    // name the device name copies the drain currently selected.
                    if(projectType.equals("1")){//檢測
                        if(inspectTypeSpinner.getSelectedItemPosition()==0) {
                            localDrainLayout.setVisibility(View.VISIBLE);
                            if(ivDeviceNameET!=null && localDrainSpinner!=null && localDrainSpinner.getSelectedItem()!=null) {
                                if (facilityName == null) {
                                    ivDeviceNameET.setText(localDrainSpinner.getSelectedItem().toString());
                                }
                            }
                        } else {
                            localDrainLayout.setVisibility(View.GONE);
                            // Any other type hides the drain block and, if bundleData holds
                            // facility_name, writes that name into the device name field.
                            if(bundleData.containsKey("facility_name")){
                                if(ivDeviceNameET!=null){
                                    ivDeviceNameET.setText(bundleData.getString("facility_name"));
                                }
                            }
                        }
                    }

                }
                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Parses the resource again, finds the type whose "ID" equals typeId, and fills the item
     * spinner from its "data" array using lowercase "id" and "name" keys. If no type matches, the
     * item spinner keeps its old adapter. Choosing an item fills the result spinner and shows or
     * hides the dike block.
     */
    @SuppressWarnings("unchecked")
    private void setInspectItemSpinner(String typeId){
        Log.i(TAG , "setInspectItemSpinner , typeId=" + typeId);
        /* spinner data */
        try {
            // Overwrites the shared array with the resource list, replacing any preference array
            // that setInspectTypeSpinner pointed it at.
            inspectSpinnerJsonArray = new JSONArray(getResources().getString(R.string.inspectDataJsonArray));
            for(int i=0;i<inspectSpinnerJsonArray.length();i=i+1){
                JSONObject jsonObj = (JSONObject) inspectSpinnerJsonArray.get(i);
                if(jsonObj.get("ID").toString().equals(typeId) == true){
                    JSONArray inspectItemJsonArray = (JSONArray) jsonObj.get("data");
                    String[] type_ary = new String[inspectItemJsonArray.length()];
                    String[] key_ary = new String[inspectItemJsonArray.length()];
                    for(int j=0;j<inspectItemJsonArray.length();j=j+1) {
                        JSONObject jsonObj_2 = (JSONObject) inspectItemJsonArray.get(j);
                        key_ary[j] = jsonObj_2.get("id").toString();
                        type_ary[j] = jsonObj_2.get("name").toString();
                    }
                    inspectItemAdapter = new OneFieldCustomAdapter(this , type_ary ,key_ary);
                    inspectItemSpinner.setAdapter(inspectItemAdapter);
                    inspectItemSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View arg1,
                                                   int arg2, long arg3) {
                            TextView tv = (TextView) parent.findViewById(R.id.MainItemName);
                            if(tv==null) {
                                View child_view = inspectItemAdapter.getView(0, null, null);
                                tv = (TextView) child_view.findViewById(R.id.MainItemName);
                            }

                            if(tv.getTag() != null) {
                                if(tv.getText() != null) {
                                    String itemId = tv.getTag().toString();
                                    inspectItemId_spinner = itemId;
                                    inspectItemName_spinner = tv.getText().toString();
                                    // Passes the outer typeId kept from the enclosing call, so the
                                    // result lookup uses the type that built this item list.
                                    setInspectResultSpinner(typeId, itemId);

                                    // Only item "19" shows the dike danger spinner, which needs
                                    // brokenDikeDataAry loaded; any other item hides it and clears
                                    // the stored dike pair.
                                    if (itemId.equals("19")==true) {//19==溪洲堤防-立即危險等級
                                        brokenDikeLayout.setVisibility(View.VISIBLE);
                                        setBrokenDikeSpinner();
                                    } else {
                                        brokenDikeLayout.setVisibility(View.GONE);
                                        BDID="";
                                        BDSName ="";
                                    }
                                }
                            }
                        }
                        @Override
                        public void onNothingSelected(AdapterView<?> arg0) {
                        }
                    });
                    // Stops at the first type with a matching ID, so a repeated ID in the resource
                    // is never reached.
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks three levels of the resource (type by "ID", item by "id", then that item's "data"
     * list) and fills the result spinner with each result's id, name and detail text. If either id
     * has no match, the result spinner keeps its previous adapter.
     */
    @SuppressWarnings("unchecked")
    private void setInspectResultSpinner(String typeId , String itemId){
        Log.e(TAG , "setInspectResultSpinner , typeId=" + typeId + ",itemId="+itemId);
        /* spinner data */
        try {
            inspectSpinnerJsonArray = new JSONArray(getResources().getString(R.string.inspectDataJsonArray));
            for(int i=0;i<inspectSpinnerJsonArray.length();i=i+1){
                JSONObject jsonObj = (JSONObject) inspectSpinnerJsonArray.get(i);
                if(jsonObj.get("ID").toString().equals(typeId) == true){
                    JSONArray inspectItemJsonArray = (JSONArray) jsonObj.get("data");
                    for(int j=0;j<inspectItemJsonArray.length();j=j+1) {
                        JSONObject jsonObj_2 = (JSONObject) inspectItemJsonArray.get(j);
                        if(jsonObj_2.get("id").toString().equals(itemId) == true){
                            JSONArray inspectResultJsonArray = (JSONArray) jsonObj_2.get("data");
                            String[] id_ary = new String[inspectResultJsonArray.length()];
                            String[] main_ary = new String[inspectResultJsonArray.length()];
                            String[] sub_ary = new String[inspectResultJsonArray.length()];
                            for (int n = 0; n < inspectResultJsonArray.length(); n = n + 1) {
                                JSONObject jsonObj_3 = (JSONObject) inspectResultJsonArray.get(n);
                                id_ary[n] = jsonObj_3.get("id").toString();
                                main_ary[n] = jsonObj_3.get("name").toString();
                                // The "data" value of each result is turned into its text form and
                                // stored as sub_ary, which later becomes the result text.
                                sub_ary[n] = jsonObj_3.get("data").toString();
                            }
                            inspectResultAdapter = new OneFieldInspectionResultAdapter(this , main_ary , sub_ary ,id_ary);
                            inspectResultSpinner.setAdapter(inspectResultAdapter);
                            inspectResultSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View arg1,
                                                           int arg2, long arg3) {
                                    TextView tv = (TextView) parent.findViewById(R.id.MainItemName);
                                    if(tv==null) {
                                        View child_view = inspectResultAdapter.getView(0, null, null);
                                        tv = (TextView) child_view.findViewById(R.id.MainItemName);
                                    }
                                    // Expects the tag to be a map with "id", "mainItem" and
                                    // "subItem" keys; choosing a result stores its id and main
                                    // name and replaces resultEdit with the detail text,
                                    // overwriting anything typed there.
                                    HashMap<String , String> tag = (HashMap<String , String>) tv.getTag();
                                    String id = tag.get("id").toString();
                                    String mainitem = tag.get("mainItem").toString();
                                    String subitem = tag.get("subItem").toString();
                                    inspectResultId_spinner = id;
                                    inspectResultName_spinner = mainitem;
                                    resultEdit.setText(subitem);
                                }
                                @Override
                                public void onNothingSelected(AdapterView<?> arg0) {
                                }
                            });
                            // Ends the item loop at the first match; the outer type loop still
                            // runs to the end, but only a repeated type ID could match again.
                            break;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //取得側溝揚塵下拉選單
    protected void setInspectLocalDrainSpinner(boolean isVisblie , JSONArray infos){
        // Showing the block starts a new server fetch each time, using the coordinates current at
        // that moment; hiding it leaves LDID and LDName as they were.
        if(isVisblie == true){
            localDrainLayout.setVisibility(View.VISIBLE);
            new GetLocalDrainAsyncTask().execute("");
        }else {
            localDrainLayout.setVisibility(View.GONE);
        }
    }

    //抓取溪洲堤防即時安全危險等級下拉選單//19==溪洲堤防-立即危險等級
    protected void setBrokenDikeSpinner(){
        // Builds parallel arrays from "BDID" and "BDSName"; an element that fails to parse is
        // logged and leaves null entries at its index while the loop continues.
        String[] id_ary = new String[brokenDikeDataAry.length()];
        String[] main_ary = new String[brokenDikeDataAry.length()];
        for (int i = 0; i < brokenDikeDataAry.length(); i++) {
            try {
                JSONObject jsonObj_3 = brokenDikeDataAry.getJSONObject(i);
                id_ary[i] = jsonObj_3.get("BDID").toString();
                main_ary[i] = jsonObj_3.get("BDSName").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        OneFieldCustomAdapter adapter = new OneFieldCustomAdapter(this, main_ary, id_ary);
        brokenDikeSpinner.setAdapter(adapter);
        brokenDikeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1,
                                       int arg2, long arg3) {
                TextView tv = (TextView) parent.findViewById(R.id.MainItemName);

                if(tv.getTag() != null) {
                    String typeId = tv.getTag().toString();
                    Log.e(TAG, "點選了 tv=" + tv.getText());
                    Log.e(TAG, "點選了 typeId=" + typeId);
                    BDID=typeId;
                    BDSName =tv.getText().toString();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }
    //抓取積水深度
    protected void setFloodDepthSpinner(){
        // Sets up the depth, message, basin, flood type and decision spinners together. The depth
        // list needs ivFloodDepthAry non-null; the basin section sits inside a try, so a null
        // ivBasinArr also skips the flood type and decision spinners.
        String[] id_ary = new String[ivFloodDepthAry.length()];
        String[] main_ary = new String[ivFloodDepthAry.length()];
        for (int i = 0; i < ivFloodDepthAry.length(); i++) {
            try {
                JSONObject jsonObj_3 = ivFloodDepthAry.getJSONObject(i);
                id_ary[i] = jsonObj_3.get("ID").toString();
                main_ary[i] = jsonObj_3.get("Name").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        OneFieldCustomAdapter adapter = new OneFieldCustomAdapter(this, main_ary, id_ary);

        ivFloodDepthSpinner.setAdapter(adapter);
        ivFloodDepthSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1,
                                       int arg2, long arg3) {
                TextView tv = (TextView) parent.findViewById(R.id.MainItemName);

                if(tv.getTag() != null) {
                    String typeId = tv.getTag().toString();
                    Log.e(TAG, "點選了 tv=" + tv.getText());
                    Log.e(TAG, "點選了 typeId=" + typeId);
                    ivFloodDepthID=typeId;
                    ivFloodDepthName =tv.getText().toString();
                    String msg=ivFloodDepthName;
                    // Position 0 is the "--" placeholder, so a message is added only after a real
                    // choice; e.g. depth name D with "現場積水已退" selected gives "D,現場積水已退".
                    if(ivCanMessageSpinner.getSelectedItemPosition()>0){
                        msg=msg+","+ivCanMessageSpinner.getSelectedItem().toString();
                    }
                    resultEdit.setText(msg);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        // Labels and ids are identical, so the tag of each row is its label text.
        final String[] main_ary_2 ={"--","電話通知開口廠商","現場積水已退","非本局權責，已聯絡通訊組聯絡相關單位","建議封閉地下道","油料添已加完成","抽水機組故障",
        "已通知維護廠商處理","已通報本府災害應變中心","申請調度移動式抽水機"};
        final String[] id_ary_2 = {"--","電話通知開口廠商","現場積水已退","非本局權責，已聯絡通訊組聯絡相關單位","建議封閉地下道","油料添已加完成","抽水機組故障",
                "已通知維護廠商處理","已通報本府災害應變中心","申請調度移動式抽水機"};
        ivCanMessageSpinner.setAdapter(new OneFieldCustomAdapter(this, main_ary_2, id_ary_2));
        ivCanMessageSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1,
                                       int arg2, long arg3) {
                // Rebuilds the same combined text as the depth listener, so changing either
                // spinner refreshes resultEdit; before any depth is chosen the text starts with
                // the empty depth name.
                String msg=ivFloodDepthName;
                if(ivCanMessageSpinner.getSelectedItemPosition()>0){
                    msg=msg+","+ivCanMessageSpinner.getSelectedItem().toString();
                }
                resultEdit.setText(msg);
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        //流域
        try {
            // Any exception in this block, including a null basin list or a row without "BasinNo"
            // or "BasinName", is only logged, and every spinner after the failing step keeps no
            // adapter.
            basinNos = new String[ivBasinArr.length()];
            basinNames = new String[ivBasinArr.length()];

            for (int i = 0; i < ivBasinArr.length(); i++) {
                basinNos[i] = ivBasinArr.getJSONObject(i).getString("BasinNo");
                basinNames[i] = ivBasinArr.getJSONObject(i).getString("BasinName");
            }
            ivBasinSpinner.setAdapter(new OneFieldCustomAdapter(this, basinNames, basinNos));

            // Flood type and decision lists also use the label as the id, with "--" at position 0.
            final String[] main_ary_4 ={"--","A.住戶","B.工(商)業區","C.農田/魚塭","D.道路","E.其他","X.待查"};
            final String[] id_ary_4 = {"--","A.住戶","B.工(商)業區","C.農田/魚塭","D.道路","E.其他","X.待查"};
            ivFloodTypeSpinner.setAdapter(new OneFieldCustomAdapter(this, main_ary_4, id_ary_4));

            final String[] main_ary_5 ={"--","A.河川排水潰堤","B.設施已完成但逾標","C.設施未完成待改善","D.局部地區積淹水","E.複合災情(BD or CD)"};
            final String[] id_ary_5 = {"--","A.河川排水潰堤","B.設施已完成但逾標","C.設施未完成待改善","D.局部地區積淹水","E.複合災情(BD or CD)"};
            ivDecideSpinner.setAdapter(new OneFieldCustomAdapter(this, main_ary_5, id_ary_5));

        } catch (Exception e) {
            Log.e(TAG,e.toString());
        }
    }


    //抓取地下道積水改善方式
    protected void setUnderpassSpinner(){
        // Builds parallel arrays from "ID" and "Name" of the underpass list; a bad element leaves
        // nulls at its index and is logged.
        String[] id_ary = new String[ivUnderpassAry.length()];
        String[] main_ary = new String[ivUnderpassAry.length()];
        for (int i = 0; i < ivUnderpassAry.length(); i++) {
            try {
                JSONObject jsonObj_3 = ivUnderpassAry.getJSONObject(i);
                id_ary[i] = jsonObj_3.get("ID").toString();
                main_ary[i] = jsonObj_3.get("Name").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        OneFieldCustomAdapter adapter = new OneFieldCustomAdapter(this, main_ary, id_ary);

        ivUnderpassSpinner.setAdapter(adapter);
        ivUnderpassSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1,
                                       int arg2, long arg3) {
                TextView tv = (TextView) parent.findViewById(R.id.MainItemName);

                if(tv.getTag() != null) {
                    String typeId = tv.getTag().toString();
                    Log.e(TAG, "點選了 tv=" + tv.getText());
                    Log.e(TAG, "點選了 typeId=" + typeId);
                    // Stores the chosen row id and name; nothing here writes them into resultEdit.
                    ivUnderpassID=typeId;
                    ivUnderpassName =tv.getText().toString();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }


    /**
     * Hides the activity's own setTitle(CharSequence) overload for String arguments and writes to
     * the layout's title view instead of the window title.
     */
    public void setTitle(String title){
        title_textView.setText(title);
    }
    /**
     * Shows the location to five decimals, then the stored check point and the whole-metre
     * distance between them.
     */
    public void setLatLonText(double lat, double lng){
        String latlng = String.format("(%1$.5f,%2$.5f)", lat, lng);
        latlonValue_textView.setText(latlng);

        try {
            // If either stored value is not a parseable number, parseDouble throws, and the catch
            // leaves the checked-point and distance views unchanged.
            ivCheckLat=SharedPreferencesModal.getSharedPreferences(this, "checkLat");
            ivCheckLng=SharedPreferencesModal.getSharedPreferences(this, "checkLng");
            String latlng2= String.format("(%1$.5f,%2$.5f)", Double.parseDouble(ivCheckLat), Double.parseDouble(ivCheckLng));
            ivCheckLatLngTV.setText(latlng2);

            // Passes longitude before latitude, for both points, to match CalDistance's parameter order.
            double dis= CalDistance(lng,lat,Double.parseDouble(ivCheckLng),Double.parseDouble(ivCheckLat));

            ivDistanceTV.setText((int)dis+" 公尺");
            // The int cast truncates, e.g. 499.9 shows "499 公尺" in the default colour while 500.0
            // turns red; the colour is only ever set to red here.
            if(dis>=500){//距離超過500公尺
                ivDistanceTV.setTextColor(Color.RED);
            }
        }
        catch (Exception ex){
            Log.e(TAG,ex.toString());
        }
    }

    //Haversine 公式，回傳兩點距離(公尺)
    public static double CalDistance(double lon1, double lat1, double lon2, double lat2)
    {
        // Inputs are degrees; rad converts them to radians, and h is the squared half-chord term
        // built from the latitude and longitude differences.
        double rad = Math.PI / 180;
        double halfDLat = (lat2 - lat1) * rad / 2.0;
        double sinLat = Math.sin(halfDLat) * Math.sin(halfDLat);
        double cosProduct = Math.cos(lat1 * rad) * Math.cos(lat2 * rad);
        double halfDLon = (lon2 - lon1) * rad / 2.0;
        double h = sinLat + cosProduct * Math.sin(halfDLon) * Math.sin(halfDLon);
        double EARTH_RADIUS_KM=6371;
        // Central angle times the radius in kilometres times 1000 gives metres; e.g. two points
        // 0.001° of latitude apart give about 6371000 × 0.00001745 ≈ 111 m.
        return Math.atan2(Math.sqrt(h), Math.sqrt(1 - h)) * 2 * EARTH_RADIUS_KM * 1000;
    }

    //////check network connection
    public boolean checkInternetConnection(){
        // Returns true only when an active network exists and reports connected; no active network
        // gives false.
        ConnectivityManager conMgr = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = conMgr.getActiveNetworkInfo();

        if(info != null && info.isConnected()){
            return info.isConnected();
        }else{
            return false;
        }
    }

    //取的目前經緯度，前提需裝置已開啟定位功能
    private Location getLocation(){
        // GPS Location Listener
        networkLocationListener = new Network(this);

        // Uses the application context so the cached manager does not hold the activity context.
        if(locMan == null) {
            locMan = (LocationManager)getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }

        Location locGps = null;
        Location locNet = null;
        try {
            // For each enabled provider it registers the listener for updates every 3000 ms with
            // no minimum distance, then reads that provider's cached fix; a disabled provider
            // contributes nothing.
            if(locMan.isProviderEnabled(LocationManager.GPS_PROVIDER) == true) {
                locMan.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 0, networkLocationListener);
                locGps = locMan.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if(locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER) == true) {
                locMan.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, 0, networkLocationListener);
                locNet = locMan.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) ;
            }
        }catch(IllegalArgumentException e){
            Log.e("error",e.toString());
        }
        // No cached fix from either provider returns null, so callers must handle that case.
        if( locGps==null && locNet==null) {
            return null;
        }
        //if there are both values use the latest one
        if(locGps != null && locNet != null) {
            // With both fixes, the newer one by timestamp wins; equal timestamps return the GPS
            // fix.
            if(locGps.getTime() < locNet.getTime()) {
                return locNet;
            }
            else{
                return locGps;
            }
        }

        if(locGps != null) {
            return locGps;
        }

        if(locNet != null){
            return locNet;
        }
        return null;
    }

    /**
     * Fetches drains near the current coordinates on a worker thread, then fills the local drain
     * spinner on the UI thread. A progress dialog is shown in onPreExecute and dismissed in
     * onPostExecute. If the intent carries LDID, the matching drain is preselected.
     */
    private class GetLocalDrainAsyncTask extends AsyncTask<String , Integer , Integer> {
        ProgressDialog sd = null;
        String[] key_ary,name_ary;
        @Override
        protected Integer doInBackground(String... params) {
            // The request URL is the string resource plus lon and lat query parameters taken from
            // currentLng and currentLat at run time.
            String url = getResources().getString(R.string.GetLocalDrain) + "?lon=" + currentLng + "&lat="+currentLat;
            Log.i(TAG, "從server:" + url);
            try {
                // Any failure in fetching or parsing is only logged, and both arrays are then
                // left empty.
                JSONArray localDrainJsonArray = JSONModal.getJSONArray(url);
                key_ary = new String[localDrainJsonArray.length()];
                name_ary = new String[localDrainJsonArray.length()];

                for(int i=0;i<localDrainJsonArray.length();i++) {
                    JSONObject jsonObj = localDrainJsonArray.getJSONObject(i);

                    key_ary[i] = jsonObj.get("LDID").toString();
                    name_ary[i] = jsonObj.get("LDName").toString();
                }
            } catch (Exception e) {
                Log.e(TAG,e.toString());
                key_ary = new String[0];
                name_ary = new String[0];
            }
            // The result is always null and onPostExecute does not use it.
            return null;
        }
        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the UI thread after the background work; sd was set in onPreExecute, which
            // always runs first.
            sd.dismiss();

            localDrainAdapter = new OneFieldCustomAdapter(SurveyContent2Template.this , name_ary ,key_ary);
            localDrainSpinner.setAdapter(localDrainAdapter);
            localDrainSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View arg1,
                                           int arg2, long arg3) {
                    TextView tv = (TextView) parent.findViewById(R.id.MainItemName);

                    // Falls back to the first row's label when no label is found inside the
                    // spinner, so the first drain's id is used.
                    if(tv==null) {
                        View child_view = localDrainAdapter.getView(0, null, null);
                        tv = (TextView) child_view.findViewById(R.id.MainItemName);
                    }

                    if(tv.getTag() != null && tv.getText() != null) {
                        String typeId = tv.getTag().toString();

                        // The device name mirrors the drain name only when no facility name came
                        // with the intent.
                        if(facilityName==null) {
                            ivDeviceNameET.setText(tv.getText());
                        }
                        Log.e(TAG, "點選了 tv=" + tv.getText());
                        Log.e(TAG, "點選了 typeId=" + typeId);
                        LDID=typeId;
                        LDName =tv.getText().toString();
                    }else{
                        LDID="";
                        LDName ="";
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            //若有帶入LDID則預先選取
            Bundle bundle = getIntent().getExtras();
            // Only the first drain whose id equals the intent's LDID is selected; the selection
            // event then fills LDID, LDName and possibly the device name through the listener
            // above.
            String ID="";
            if(bundle!=null) {
                if(bundle.containsKey("LDID") == true) {
                    ID = bundle.getString("LDID");
                    for(int i=0; i<key_ary.length; i++) {
                        if(key_ary[i].equals(ID)==true) {
                            localDrainSpinner.setSelection(i);
                            break;
                        }
                    }
                }
            }
        }
        /**
         * Indeterminate and cancelable: the user can dismiss it before the fetch ends, and
         * onPostExecute still dismisses it and fills the spinner.
         */
        @Override
        protected void onPreExecute() {
            sd = ProgressDialog.show(SurveyContent2Template.this, //context  
                    "", //title  
                    "資料下載中，請稍後!",  //message  
                    true, //indeterminate  
                    true //cancelable  
            );

        }
    }

    @Override
    protected void onDestroy() {
        if(locMan != null && networkLocationListener != null) {
            locMan.removeUpdates(networkLocationListener);
        }
        super.onDestroy();
    }

    /**
     * Back presses are only logged; the default key handling still runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.i(TAG, "按了 KEYCODE_BACK");
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only logs the new orientation before passing the change to the default handling.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ) {
            Log.i(TAG, "↑ 橫排");
        }else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.i(TAG, "↑ 直排");
        } else {
            Log.i(TAG, "↑ 雜排");
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Adds no items and returns the default result.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Every item, including options_clear, ends in the default handling; this override adds no
     * behaviour of its own.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.options_clear) {
        }
        return super.onOptionsItemSelected(item);
    }

}
