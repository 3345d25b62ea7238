/*
 * Binds survey inspection records to list rows: each row is a HashMap held in the static list
 * SurveyRecordActivity.totalData, which this adapter both reads and writes. getView inflates or
 * recycles a row view, reads every field through getValue, and picks which table rows to show and
 * which labels to use from the record's projectType code ("1", "2", "3", "-1" or anything else).
 * Button listeners open the map or photo viewer activities with values taken from the bound
 * record. The checkbox writes its state back into the same shared map under "check", so the row's
 * selection outlives view recycling. Two lookup methods resolve ids to names by walking a nested
 * JSON array stored as a string resource.
 */
package tw.gov.melvaren.pro.adapter.survey;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.activity.survey.SurveyRecordActivity;
import tw.gov.melvaren.pro.activity.survey.SurveySampleMapActivity;
import tw.gov.melvaren.pro.activity.survey.ViewPagerActivity;
import tw.gov.melvaren.pro.datatype.survey.SurveyRecordDataType;

/**
 * Rows are untyped HashMaps, so every read goes through getValue and every cast to HashMap relies
 * on totalData holding only maps.
 */
public class SurveyRecordAdapter extends BaseAdapter{
	private final static String TAG= SurveyRecordAdapter.class.getSimpleName();
	/**
	 * Used both to inflate rows and to start activities from button clicks, so it must be able to
	 * start activities.
	 */
	private Context context=null;
	private LayoutInflater myInflater;
	/**
	 * Codes passed to setBtnListener and matched in its switch; only MAP and PHOTO start anything.
	 */
	private final int UPLOAD=0;
	private final int PHOTO=1;
	private final int MAP=2;
	private final int DELETE=3;
	private final int EDIT=4;
	/**
	 * Public and overwritten on every getView call, so after binding it holds the holder of the
	 * row bound most recently, not of any particular position.
	 */
	public SurveyRecordDataType viewTag = null;//暫存
	
	/**
	 * Builds the inflater once from the given context so getView does not fetch it for each row.
	 */
	public SurveyRecordAdapter(Context context){
		this.context = context; 
		myInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		// Reads the shared static list directly, so the list must be filled before the ListView
		// asks for rows, and notifyDataSetChanged is needed after it changes.
		return SurveyRecordActivity.totalData.size();
	}

	@Override
	public Object getItem(int position) {
		return SurveyRecordActivity.totalData.get(position);
	}
	
	/**
	 * Turns a missing key and a null value both into "", so callers can call equals without null
	 * checks; for example a record with no "inspectTypeID" yields "".
	 */
	public String getValue(int position,String key){
		if(((HashMap)getItem(position)).get(key)==null){
			return "";
		}
		// Uses toString, so numeric or boolean values stored in the map come back as their text,
		// such as 5 becoming "5".
		return ((HashMap)getItem(position)).get(key).toString();
	}
	
	/**
	 * Mutates the map inside totalData in place; any other holder of the same map sees the change.
	 */
	public void setValue(int position,String key,Object value){
		((HashMap)getItem(position)).put(key,value);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Follows the view-holder pattern: new views get a SurveyRecordDataType holding all child
	 * views, recycled views reuse it from the tag, and then every field is rebound for the current
	 * position.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with a null parent, so layout parameters from the row's root in the XML are
			// not applied against the ListView.
			convertView = myInflater.inflate(R.layout.survey_record_datatype, null);
			//設置資料型態
			viewTag = new SurveyRecordDataType(
					(TextView)convertView.findViewById(R.id.recordId),
					
					(TextView)convertView.findViewById(R.id.user),
					(TextView)convertView.findViewById(R.id.inspectDateTime), 
					(TextView)convertView.findViewById(R.id.projectID),
					(TextView)convertView.findViewById(R.id.projectName),
					
					(TextView)convertView.findViewById(R.id.inspectAreaID),
					(TextView)convertView.findViewById(R.id.inspectAreaName),
					(TextView)convertView.findViewById(R.id.inspectTypeName),
					(TextView)convertView.findViewById(R.id.inspectItemName),
					(TextView)convertView.findViewById(R.id.inspectResultName),
					(TextView)convertView.findViewById(R.id.BrokenDikeBDSName),
					(TextView)convertView.findViewById(R.id.LocalDrainLDName),
					(TextView)convertView.findViewById(R.id.resultTitle),
					(TextView)convertView.findViewById(R.id.result),
					(TextView)convertView.findViewById(R.id.latlng),
					(TextView)convertView.findViewById(R.id.checklatlng),
					(TextView)convertView.findViewById(R.id.photoUrl),
					
					(ImageView)convertView.findViewById(R.id.singlePhoto),
					
					(Button)convertView.findViewById(R.id.photoBtn),
					(Button)convertView.findViewById(R.id.mapBtn),
					(Button)convertView.findViewById(R.id.editBtn),
					(Button)convertView.findViewById(R.id.deleteBtn),
					(Button)convertView.findViewById(R.id.uploadBtn),
					
					(TextView)convertView.findViewById(R.id.uploadText),
					(CheckBox)convertView.findViewById(R.id.checkbox),
					(TextView)convertView.findViewById(R.id.checkboxText),
					
					(TableRow)convertView.findViewById(R.id.resultTableRow),
					
					(TextView)convertView.findViewById(R.id.floodDepthNameTV),
					(TextView)convertView.findViewById(R.id.underpassNameTV),
					(TextView)convertView.findViewById(R.id.isTraceTV),
					(TextView)convertView.findViewById(R.id.isDepositTV),
					(TextView)convertView.findViewById(R.id.depositDepthTV),
					(TextView)convertView.findViewById(R.id.ivFacilityNameTV),
					(TextView)convertView.findViewById(R.id.ivPreviousNameTV),
					(TextView)convertView.findViewById(R.id.ivDeviceNameTV)
					);
			viewTag.getResultTitleTV().setTag(viewTag.getResultTitleTV().getText());
			//設置資料型態標籤
			convertView.setTag(viewTag);
		} 
		else {
			// The tag is set only in the branch above, so every convertView handed back here must
			// have come from this adapter.
			viewTag = (SurveyRecordDataType) convertView.getTag();  
		}
		//設置資料型態內容
		viewTag.getRecordId().setText("流水編:"+getValue(position, "id"));
		
		if(getValue(position, "projectType").equals("-1")){
			viewTag.getUser().setText(getValue(position, "userName"));
		}
		else{
			viewTag.getUser().setText(getValue(position, "userName"));
		}
		
		viewTag.getInspectDateTime().setText(getValue(position, "inspectDateTime"));
		viewTag.getProjectID().setText(getValue(position, "projectID"));
		viewTag.getProjectName().setText(getValue(position, "projectName"));
		viewTag.getInspectAreaID().setText(getValue(position, "inspectAreaID"));
		viewTag.getInspectAreaName().setText(getValue(position, "inspectAreaName"));
		// getValue never returns null, so this test always passes and a missing deviceName shows
		// as an empty field.
		if(getValue(position, "deviceName") != null){
			viewTag.getDeviceNameTV().setText(getValue(position, "deviceName"));
		}
		else {
			viewTag.getDeviceNameTV().setText("");
		}
		
		HashMap h = (HashMap<String, String>) getItem(position);
		// Checks both that the key exists and that its value is non-null; only then does
		// projectType choose between the facility-name row ("1") and the previous-name row ("3").
		if( h.keySet().contains("previousName") && h.get("previousName") != null ) {
			// Both rows are set explicitly in every branch so a recycled view never keeps the
			// visibility left by another record.
			if(getValue(position, "projectType").equals("1")) {
				convertView.findViewById(R.id.ivFacilityTableRow).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.ivPreviousNameTableRow).setVisibility(View.GONE);
				viewTag.getFacilityNameTV().setText(getValue(position, "previousName"));
			}
			else if(getValue(position, "projectType").equals("3")) {
				convertView.findViewById(R.id.ivFacilityTableRow).setVisibility(View.GONE);
				convertView.findViewById(R.id.ivPreviousNameTableRow).setVisibility(View.VISIBLE);
				viewTag.getPreviousNameTV().setText(getValue(position, "previousName"));
			}
			else {
				convertView.findViewById(R.id.ivFacilityTableRow).setVisibility(View.GONE);
				convertView.findViewById(R.id.ivPreviousNameTableRow).setVisibility(View.GONE);
			}
		}else {
			convertView.findViewById(R.id.ivFacilityTableRow).setVisibility(View.GONE);
			convertView.findViewById(R.id.ivPreviousNameTableRow).setVisibility(View.GONE);
		}
		
		// 名稱欄位標題依案件類型
		if(getValue(position, "projectType").equals("1")) {
			// The same device-name text view gets a different title per projectType; any other
			// type hides the row entirely.
			convertView.findViewById(R.id.ivDeviceNameTableRow).setVisibility(View.VISIBLE);
			((TextView)convertView.findViewById(R.id.ivDeviceNameTitleTV)).setText("設施名稱 : ");
		}
		else if(getValue(position, "projectType").equals("2")) {
			convertView.findViewById(R.id.ivDeviceNameTableRow).setVisibility(View.VISIBLE);
			((TextView)convertView.findViewById(R.id.ivDeviceNameTitleTV)).setText("名稱 : ");
		}
		else if(getValue(position, "projectType").equals("3")) {
			convertView.findViewById(R.id.ivDeviceNameTableRow).setVisibility(View.VISIBLE);
			((TextView)convertView.findViewById(R.id.ivDeviceNameTitleTV)).setText("位置 : ");
		}
		else {
			convertView.findViewById(R.id.ivDeviceNameTableRow).setVisibility(View.GONE);
		}
		
		// Each name is shown with its id appended, e.g. inspectTypeName "A" with inspectTypeID 5
		// shows "A , id=5"; with no id it shows "A , id=".
		String inspectTypeIDStr = " , id="+ getValue(position, "inspectTypeID");
		viewTag.getInspectTypeName().setText(""+ getValue(position, "inspectTypeName") + inspectTypeIDStr);
		String inspectItemIDStr = " , id="+ getValue(position, "inspectItemID");
		viewTag.getInspectItemName().setText(""+ getValue(position, "inspectItemName")+ inspectItemIDStr);
		String inspectResultIDStr = " , id="+ getValue(position, "inspectResultID");
		viewTag.getInspectResultName().setText(""+ getValue(position, "inspectResultName")+ inspectResultIDStr);
		String BDIDStr = " , id="+ getValue(position, "BDID");
		viewTag.getBDSName().setText(getValue(position, "BDSName")+ BDIDStr);
		String LDIDStr = " , id="+ getValue(position, "LDID");
		viewTag.getLDName().setText(getValue(position, "LDName")+ LDIDStr);
		// Unlike the lines above, this suffix has no space before the comma, so "B" with
		// floodDepthId 2 shows "B, id=2".
		String floodDepthIDStr = ", id="+ getValue(position, "floodDepthID");
		viewTag.getFloodDepthTV().setText(""+ getValue(position, "floodDepthName")+ floodDepthIDStr);
		// 是否留下痕跡
		String lastIsTrace = getValue(position, "isTrace");
		if(lastIsTrace != null) {
			// Only the exact value "1" gives the first label; "", "0" or any other value gives the
			// second.
			viewTag.getIsTraceTV().setText(lastIsTrace.equals("1") ? "是":"否");
		}
		
		// 是否有淤積
		String lastIsDeposit = getValue(position, "depositType");
		if(lastIsDeposit != null) {
			// Here "1" maps to the first label and every other value, including a missing one
			// (""), to the second.
			viewTag.getIsDepositTV().setText(lastIsDeposit.equals("1") ? "無":"有");
		}
		String lastDepositDepth = getValue(position, "depositDepth");
		if(lastDepositDepth != null) {
			viewTag.getDepositDepthTV().setText(lastDepositDepth);
		}
		
		// Plain result text is set first; for projectType "-1" the block below may replace it with
		// a numbered label.
		viewTag.getResult().setText(getValue(position, "result"));
		viewTag.getResultTitleTV().setText((CharSequence) viewTag.getResultTitleTV().getTag());
		convertView.findViewById(R.id.resultTableRow).setVisibility(View.VISIBLE);
		convertView.findViewById(R.id.projectIDTableRow).setVisibility(View.VISIBLE);
		convertView.findViewById(R.id.projectNameTableRow).setVisibility(View.VISIBLE);
		convertView.findViewById(R.id.inspectTypeTableRow).setVisibility(View.VISIBLE);
		
		//不一樣的排水狀況int值給他標籤
		if(getValue(position, "projectType").equals("-1")){
			// Maps result codes "1", "2" and "3" to fixed labels; any other code keeps the raw
			// text set above.
			String str = getValue(position, "result");
			if(str.equals("1")){
				viewTag.getResult().setText("1.已清淤");
			}
			if(str.equals("2")){
				viewTag.getResult().setText("2.有淤積尚未清");
			}
			if(str.equals("3")){
				viewTag.getResult().setText("3.有淤積不影響通水能力");
			}
			
			// For this project type a depositType of "1" hides the whole result row.
			if( getValue(position, "depositType").equals("1") ){
				convertView.findViewById(R.id.resultTableRow).setVisibility(View.GONE);
			}
		}		
		
		// Formats both coordinate pairs as text; missing values give empty slots, e.g. "座標(,)".
		viewTag.getLatlng().setText("座標("+ getValue(position, "lat") + "," + getValue(position, "lng") + ")");
		viewTag.getChecklatlng().setText("座標("+ getValue(position, "checkLat") + "," + getValue(position, "checkLng") + ")");
		viewTag.getPhotoUrl().setText(getValue(position, "photoUrl"));
		// Clears any bitmap left from a recycled row; this adapter never loads a photo into this
		// view.
		viewTag.getSinglePhoto().setImageBitmap(null);
		
		// Both branches hide the label; the projectType branches below make it visible again with
		// the category text.
		if(getValue(position, "isUpload").equals("false")){
			viewTag.getCheckboxText().setVisibility(View.GONE);
		}
		else{
			viewTag.getCheckboxText().setVisibility(View.GONE);
		}
		
		//流水編的案件分類文字顯示
		if(getValue(position, "projectType").equals("1")){
			// projectType "1" shows the area, drain, item and result rows and hides the flood,
			// deposit and underpass rows.
			viewTag.getCheckboxText().setVisibility(View.VISIBLE);
			viewTag.getCheckboxText().setText("減災");
			
			
			convertView.findViewById(R.id.inspectAreaIDTableRow).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.inspectAreaNameTableRow).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.LocalDrainTableRow).setVisibility(View.VISIBLE);
			
			convertView.findViewById(R.id.inspectItemTableRow).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.BrokenDikeTableRow).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.inspectResultTableRow).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.floodDepthTableRow).setVisibility(View.GONE);
			// 是否留下表面痕跡
			convertView.findViewById(R.id.isTraceTableRow).setVisibility(View.GONE);

			convertView.findViewById(R.id.basinTableRow).setVisibility(View.GONE);
			convertView.findViewById(R.id.floodTypeTableRow).setVisibility(View.GONE);
			convertView.findViewById(R.id.floodAreaTableRow).setVisibility(View.GONE);
			convertView.findViewById(R.id.floodNumberHousesTableRow).setVisibility(View.GONE);
			convertView.findViewById(R.id.decideTableRow).setVisibility(View.GONE);
			convertView.findViewById(R.id.IsDepositRow).setVisibility(View.GONE);
			convertView.findViewById(R.id.depositDepthRow).setVisibility(View.GONE);
			
			convertView.findViewById(R.id.underpassTableRow).setVisibility(View.GONE);
			
			// Overrides the visibility set just above: the broken-dike row stays visible only when
			// inspectItemID is exactly "19".
			if(getValue(position, "inspectItemID").equals("19")){
				convertView.findViewById(R.id.BrokenDikeTableRow).setVisibility(View.VISIBLE);
			}
			else{
				convertView.findViewById(R.id.BrokenDikeTableRow).setVisibility(View.GONE);
			}

		}
		else if(getValue(position, "projectType").equals("2")){
			// projectType "2" hides almost every detail row, leaving only the shared fields bound
			// earlier.
			viewTag.getCheckboxText().setVisibility(View.VISIBLE);
			viewTag.getCheckboxText().setText("駐衛");

			convertView.findViewById(R.id.inspectAreaIDTableRow).setVisibility(View.GONE);
			convertView.findViewById(R.id.inspectAreaNameTableRow).setVisibility(View.GONE);
			convertView.findViewById(R.id.LocalDrainTableRow).setVisibility(View.GONE);

			convertView.findViewById(R.id.inspectItemTableRow).setVisibility(View.GONE);
			convertView.findViewById(R.id.BrokenDikeTableRow).setVisibility(View.GONE);
			convertView.findViewById(R.id.inspectResultTableRow).setVisibility(View.GONE);
			convertView.findViewById(R.id.floodDepthTableRow).setVisibility(View.GONE);
			// 是否留下表面痕跡
			convertView.findViewById(R.id.isTraceTableRow).setVisibility(View.GONE);
			
			convertView.findViewById(R.id.basinTableRow).setVisibility(View.GONE);
			convertView.findViewById(R.id.floodTypeTableRow).setVisibility(View.GONE);
			convertView.findViewById(R.id.floodAreaTableRow).setVisibility(View.GONE);
			convertView.findViewById(R.id.floodNumberHousesTableRow).setVisibility(View.GONE);
			convertView.findViewById(R.id.decideTableRow).setVisibility(View.GONE);
			convertView.findViewById(R.id.IsDepositRow).setVisibility(View.GONE);
			convertView.findViewById(R.id.depositDepthRow).setVisibility(View.GONE);
			
			convertView.findViewById(R.id.underpassTableRow).setVisibility(View.GONE);
		}
		else if(getValue(position, "projectType").equals("3")){
			// projectType "3" fills the flood fields from the record and hides the area, item,
			// result and deposit rows.
			viewTag.getCheckboxText().setVisibility(View.VISIBLE);
			viewTag.getCheckboxText().setText("應變");
			
			((TextView)convertView.findViewById(R.id.basinTV)).setText(getValue(position,"basinName"));
			((TextView)convertView.findViewById(R.id.floodTypeTV)).setText(getValue(position,"floodType"));
			((TextView)convertView.findViewById(R.id.floodAreaTV)).setText(getValue(position,"floodArea"));
			((TextView)convertView.findViewById(R.id.floodNumberHousesTV)).setText(getValue(position,"floodNumberHouses"));
			((TextView)convertView.findViewById(R.id.decideTV)).setText(getValue(position,"decide"));
			convertView.findViewById(R.id.basinTableRow).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.floodTypeTableRow).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.floodAreaTableRow).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.floodNumberHousesTableRow).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.decideTableRow).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.floodDepthTableRow).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.isTraceTableRow).setVisibility(View.VISIBLE);
			
			convertView.findViewById(R.id.inspectAreaIDTableRow).setVisibility(View.GONE);
			convertView.findViewById(R.id.inspectAreaNameTableRow).setVisibility(View.GONE);
			convertView.findViewById(R.id.LocalDrainTableRow).setVisibility(View.GONE);

			convertView.findViewById(R.id.inspectItemTableRow).setVisibility(View.GONE);
			convertView.findViewById(R.id.BrokenDikeTableRow).setVisibility(View.GONE);
			convertView.findViewById(R.id.inspectResultTableRow).setVisibility(View.GONE);
			
			convertView.findViewById(R.id.IsDepositRow).setVisibility(View.GONE);
			convertView.findViewById(R.id.depositDepthRow).setVisibility(View.GONE);
			
			String underpassID = getValue(position, "underpassID");
			// getValue already turns null into "", so the empty-string test is what decides; the
			// underpass row shows only when an underpassID is present.
			if(underpassID != null && (!underpassID.equals(""))) {
				viewTag.getUnderpassNameTV().setText(getValue(position, "underpassName"));
				convertView.findViewById(R.id.underpassTableRow).setVisibility(View.VISIBLE);
			}else{
				convertView.findViewById(R.id.underpassTableRow).setVisibility(View.GONE);
			}
			
		}
		else if(getValue(position, "projectType").equals("-1")){//雨水科
			// projectType "-1" relabels the result title and hides the project, type, area, item,
			// flood and underpass rows.
			viewTag.getCheckboxText().setVisibility(View.VISIBLE);
			viewTag.getCheckboxText().setText("雨水科");
			
			viewTag.getResultTitleTV().setText("淤積後續辦理情形:");
			convertView.findViewById(R.id.IsDepositRow).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.depositDepthRow).setVisibility(View.VISIBLE);
			
			convertView.findViewById(R.id.projectIDTableRow).setVisibility(View.GONE);
			convertView.findViewById(R.id.projectNameTableRow).setVisibility(View.GONE);
			convertView.findViewById(R.id.inspectTypeTableRow).setVisibility(View.GONE);

			convertView.findViewById(R.id.inspectAreaIDTableRow).setVisibility(View.GONE);
			convertView.findViewById(R.id.inspectAreaNameTableRow).setVisibility(View.GONE);
			convertView.findViewById(R.id.LocalDrainTableRow).setVisibility(View.GONE);
			convertView.findViewById(R.id.inspectItemTableRow).setVisibility(View.GONE);
			convertView.findViewById(R.id.BrokenDikeTableRow).setVisibility(View.GONE);
			convertView.findViewById(R.id.inspectResultTableRow).setVisibility(View.GONE);
			convertView.findViewById(R.id.floodDepthTableRow).setVisibility(View.GONE);
			// 是否留下表面痕跡
			convertView.findViewById(R.id.isTraceTableRow).setVisibility(View.GONE);

			convertView.findViewById(R.id.basinTableRow).setVisibility(View.GONE);
			convertView.findViewById(R.id.floodTypeTableRow).setVisibility(View.GONE);
			convertView.findViewById(R.id.floodAreaTableRow).setVisibility(View.GONE);
			convertView.findViewById(R.id.floodNumberHousesTableRow).setVisibility(View.GONE);
			convertView.findViewById(R.id.decideTableRow).setVisibility(View.GONE);
			
			convertView.findViewById(R.id.underpassTableRow).setVisibility(View.GONE);
		}
		else{
			// Any unrecognised projectType, including a missing one (""), falls here and gets the
			// uncategorised label.
			viewTag.getCheckboxText().setVisibility(View.VISIBLE);
			viewTag.getCheckboxText().setText("未歸類");
			
			convertView.findViewById(R.id.inspectAreaIDTableRow).setVisibility(View.GONE);
			convertView.findViewById(R.id.inspectAreaNameTableRow).setVisibility(View.GONE);
			convertView.findViewById(R.id.LocalDrainTableRow).setVisibility(View.GONE);
			
			convertView.findViewById(R.id.inspectItemTableRow).setVisibility(View.GONE);
			convertView.findViewById(R.id.BrokenDikeTableRow).setVisibility(View.GONE);
			convertView.findViewById(R.id.inspectResultTableRow).setVisibility(View.GONE);
			
			convertView.findViewById(R.id.basinTableRow).setVisibility(View.GONE);
			convertView.findViewById(R.id.floodTypeTableRow).setVisibility(View.GONE);
			convertView.findViewById(R.id.floodAreaTableRow).setVisibility(View.GONE);
			convertView.findViewById(R.id.floodNumberHousesTableRow).setVisibility(View.GONE);
			convertView.findViewById(R.id.decideTableRow).setVisibility(View.GONE);
		}
		
		//照片數量
		try {
			// photoUrl is expected to hold a JSON array string; three entries give "照片3張" and an
			// empty array gives the plain label.
			JSONArray photoUrlArray = new JSONArray(getValue(position,"photoUrl"));
			if(photoUrlArray.length()>0){
				viewTag.getPhotoBtn().setText("照片"+photoUrlArray.length()+"張");
			}else{
				viewTag.getPhotoBtn().setText("照片");
			}
		} catch (JSONException e) {
			// An empty or non-array photoUrl throws here, and the button then shows the plain
			// label.
			viewTag.getPhotoBtn().setText("照片");
			e.printStackTrace();
		}
		
		// Listeners capture this position's map at bind time, so a recycled view's buttons always
		// act on the record it now shows.
		setBtnListener(viewTag.getUploadBtn(),UPLOAD,getItem(position),viewTag);
		setBtnListener(viewTag.getPhotoBtn(),PHOTO,getItem(position),viewTag);
		setBtnListener(viewTag.getMapBtn(),MAP,getItem(position),viewTag);
		setBtnListener(viewTag.getDeleteBtn(),DELETE,getItem(position),viewTag);
		setBtnListener(viewTag.getEditBtn(),EDIT,getItem(position),viewTag);
		// The listener must be attached before setChecked below: setChecked fires it, and an older
		// listener would write "check" into the previously bound position.
		setCheckListener(viewTag.getCheckbox(),position);
	
		// Only the exact text "false" unchecks the box; a missing "check" value ("") leaves it
		// checked.
		if(getValue(position, "check").equals("false")){
			viewTag.getCheckbox().setChecked(false);
		}else{
			viewTag.getCheckbox().setChecked(true);
		}
		
		//影片
		if(getValue(position, "projectType").equals("1")) {
			// The video row appears only for projectType "1" with a non-empty videoUrl; all other
			// records hide it.
			if(getValue(position, "videoUrl") != null && (! getValue(position, "videoUrl").equals("")) ) {
				convertView.findViewById(R.id.videoRow).setVisibility(View.VISIBLE);
				((TextView)convertView.findViewById(R.id.videoTV)).setText(getValue(position, "videoUrl"));
			}else{
				convertView.findViewById(R.id.videoRow).setVisibility(View.GONE);
			}
		}else{
			convertView.findViewById(R.id.videoRow).setVisibility(View.GONE);
		}
		
		// The same view comes back whether it was inflated or recycled, now fully rebound for this
		// position.
		return convertView;
	}

	/**
	 * Replaces any earlier listener on the box, so each recycled checkbox writes only to the
	 * position it was last bound to.
	 */
	private void setCheckListener(CheckBox checkbox,final int position) {
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton button, boolean check) {
				Log.e(TAG, "position="+ position);
				if(check){
					Log.e(TAG, "check=true");
					// Stores the state as the strings "true"/"false" because getView compares
					// against the string "false".
					setValue( position,"check", "true");
				}
				else{
					Log.e(TAG, "check=false");
					setValue( position,"check", "false");
				}
				
			}
		});
		
	}

	/**
	 * item is the record's map captured when the row was bound; btnName selects the action in the
	 * switch below.
	 */
	private void setBtnListener( Button btn,final int btnName, final Object item, final SurveyRecordDataType viewTag) {
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				HashMap hashItem  = (HashMap) item;
				switch(btnName){
					// UPLOAD, EDIT and DELETE cases do nothing when clicked.
					case UPLOAD:
						break;
					case MAP:
						if(hashItem.get("lat")==null || hashItem.get("lng")==null){
							break;
						}
						Intent it=new Intent();
						it.setClass(context,SurveySampleMapActivity.class);
						Bundle b=new Bundle();
						// Coordinates are passed as strings taken from the record's "lat" and
						// "lng" values.
						b.putString("lat",hashItem.get("lat").toString());
						b.putString("lng",hashItem.get("lng").toString());
						it.putExtras(b);
						context.startActivity(it);
						break;
					case PHOTO:
						Intent it1=new Intent();
						it1.setClass(context,ViewPagerActivity.class);
						Bundle b1=new Bundle();
						// The photo list string is passed only when present; otherwise the
						// activity gets an empty bundle.
						if(hashItem.get("photoUrl")!=null){
							b1.putString("photoUrl",hashItem.get("photoUrl").toString());
						}
						it1.putExtras(b1);
						context.startActivity(it1);
						
						break;
					case EDIT:
						break;
					case DELETE:
						break;
				}
		    }
		});
	}

	/**
	 * Walks a two-level JSON structure from the string resource: an array of groups, each with a
	 * "data" array of items that have "id" and "name".
	 */
	public String getInspectItemValue(String str) {
		try {
			// Parses the resource on every call; nothing is cached between lookups.
			JSONArray inspectJsonArray = new JSONArray(context.getResources().getString(R.string.inspectDataJsonArray));
			for(int i=0;i<inspectJsonArray.length();i++){
				JSONArray inspectArray = (JSONArray) ((JSONObject) inspectJsonArray.get(i)).get("data");
					for(int j=0;j<inspectArray.length();j++){
						JSONObject inspectItemjs = (JSONObject) inspectArray.get(j);
						// Ids are compared as text, so a numeric id in the JSON matches the string
						// "19" but not "019".
						if(inspectItemjs.get("id").toString().equals(str)){
							return inspectItemjs.get("name").toString();
						}
					}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached when no item id matches or when parsing fails, so callers cannot tell the two
		// cases apart.
		return "";
	}

	/**
	 * Same walk as getInspectItemValue but one level deeper: each item's own "data" array holds
	 * results with "id" and "name".
	 */
	public String getInspectResultValue(String str) {
		try {
			JSONArray inspectJsonArray = new JSONArray(context.getResources().getString(R.string.inspectDataJsonArray));
			for(int i=0;i<inspectJsonArray.length();i++){
				JSONArray inspectArray = (JSONArray) ((JSONObject) inspectJsonArray.get(i)).get("data");
				for(int j=0;j<inspectArray.length();j++){
					// Every item must carry a "data" array; one without it throws, and the lookup
					// returns "" even if a later item would match.
					JSONArray inspectResultArray = (JSONArray) ((JSONObject) inspectArray.get(j)).get("data");
					for(int k=0;k<inspectResultArray.length();k++){
						JSONObject inspectResultjs = (JSONObject) inspectResultArray.get(k);
						// Returns the first matching result across all groups and items, so a
						// duplicated result id resolves to its earliest entry.
						if(inspectResultjs.get("id").toString().equals(str)){
							return inspectResultjs.get("name").toString();
						}
					}
					
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// An empty string signals both "not found" and a parse failure, the same as the item
		// lookup above.
		return "";
	}

}
