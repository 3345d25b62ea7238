/*
 * Holds references to one survey record's Android widgets. The constructor stores each argument in
 * the field of the same meaning, and each getter returns its field unchanged. There are no
 * setters, so the set of widgets is fixed once the object is built, while the widgets themselves
 * can still be changed through the returned references. Nothing is checked, so a null argument is
 * stored and later returned as null.
 */
package tw.gov.melvaren.pro.datatype.survey;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

public class SurveyRecordDataType {
	private TextView recordId;
	private TextView user;
	/**
	 * Set from the constructor's dateTime parameter, the one field whose parameter has a different
	 * name.
	 */
	private TextView inspectDateTime;
	private TextView projectID;
	private TextView projectName;
	private TextView inspectAreaID;
	private TextView inspectAreaName;
	private TextView inspectTypeName;
	private TextView inspectItemName;
	private TextView resultTitleTV;
	private TextView inspectResultName;
	private TextView BDSName;
	private TextView LDName;
	
	
	private TextView result;
	private TextView latlng;
	private TextView checklatlng;
	private TextView photoUrl;
	private ImageView singlePhoto;
	private Button photoBtn;
	private Button mapBtn;
	private Button editBtn;
	private Button deleteBtn;
	private Button uploadBtn;
	private TextView uploadText;
	
	private CheckBox checkbox;
	private TextView checkboxText;
	
	private TableRow resultTableRow;
	private TextView isTraceTV;
	private TextView floodDepthTV;
	private TextView underpassNameTV;
	
	private TextView isDepositTV;
	private TextView depositDepthTV;
	
	private TextView facilityNameTV;
	
	private TextView previousNameTV;
	private TextView deviceNameTV;
	
	
	/**
	 * Arguments are bound by position, and the parameter order differs from the field order:
	 * inspectResultName comes before BDSName, LDName and resultTitleTV, and floodDepthTV and
	 * underpassNameTV come before isTraceTV. Most parameters share the TextView type, so passing
	 * them in field order still compiles and silently wires views to the wrong getters.
	 */
	public SurveyRecordDataType(TextView recordId,
								TextView user,
								TextView dateTime,
								TextView projectID,
								TextView projectName,
								TextView inspectAreaID,
								TextView inspectAreaName,
								TextView inspectTypeName,
								TextView inspectItemName,
								TextView inspectResultName,
								TextView BDSName,
								TextView LDName,
								TextView resultTitleTV,
								TextView result,
								TextView latlng,
								TextView checklatlng,
								TextView photoUrl,
								ImageView singlePhoto,
								Button photoBtn,
								Button mapBtn,
								Button editBtn,
								Button deleteBtn,
								Button uploadBtn,
								TextView uploadText,
								CheckBox checkbox,
								TextView checkboxText,
								TableRow resultTableRow,
								TextView floodDepthTV,
								TextView underpassNameTV,
								TextView isTraceTV,
								TextView isDepositTV,
								TextView depositDepthTV,
								TextView facilityNameTV,
								TextView previousNameTV,
								TextView deviceNameTV
			){
		
		// Only references are copied; no view is read, inflated or modified here.
		this.recordId = recordId;
		this.user = user;
		this.inspectDateTime = dateTime;
		this.projectID = projectID;
		this.projectName = projectName;
		this.inspectAreaID = inspectAreaID;
		this.inspectAreaName = inspectAreaName;
		this.inspectTypeName = inspectTypeName;
		this.inspectItemName = inspectItemName;
		// Assigned ahead of inspectResultName although it is the thirteenth parameter; statement
		// order here has no effect, only the caller's argument position does.
		this.resultTitleTV = resultTitleTV;
		this.inspectResultName = inspectResultName;
		
		
		
		this.BDSName = BDSName;
		this.LDName = LDName;
		
		this.result = result;
		this.latlng = latlng;
		this.checklatlng = checklatlng;
		this.photoUrl = photoUrl;
		this.singlePhoto = singlePhoto;
		this.photoBtn = photoBtn;
		this.mapBtn = mapBtn;
		this.editBtn = editBtn;
		this.deleteBtn = deleteBtn;
		this.uploadBtn = uploadBtn;
		this.uploadText = uploadText;
		
		this.checkbox = checkbox;
		this.checkboxText = checkboxText;
		
		// Kept as a TableRow, so callers get the whole row rather than one text inside it.
		this.resultTableRow = resultTableRow;
		// Passed after floodDepthTV and underpassNameTV but assigned first; each field still takes
		// its own named parameter, so the getters are unaffected.
		this.isTraceTV = isTraceTV;
		this.floodDepthTV = floodDepthTV;
		this.underpassNameTV = underpassNameTV;
		
		this.isDepositTV = isDepositTV;
		this.depositDepthTV = depositDepthTV;
		
		this.facilityNameTV = facilityNameTV;
		
		this.previousNameTV = previousNameTV;
		this.deviceNameTV = deviceNameTV;
					
	}

	/**
	 * Returns the stored reference itself, so a change a caller makes to the view, such as new
	 * text, is seen by every other holder of the same widget.
	 */
	public TextView getRecordId() {
		return recordId;
	}
	
	
	public TextView getUser() {
		return user;
	}
	
	
	public TextView getInspectDateTime() {
		return inspectDateTime;
	}
	
	
	public TextView getProjectID() {
		return projectID;
	}
	
	
	public TextView getProjectName() {
		return projectName;
	}
	
	
	public TextView getInspectAreaID() {
		return inspectAreaID;
	}
	
	
	public TextView getInspectAreaName() {
		return inspectAreaName;
	}
	
	
	public TextView getInspectTypeName() {
		return inspectTypeName;
	}
	
	
	public TextView getInspectItemName() {
		return inspectItemName;
	}
	
	
	public TextView getInspectResultName() {
		return inspectResultName;
	}
	
	
	
	public TextView getResult() {
		return result;
	}

	public TextView getLatlng() {
		return latlng;
	}
	
	public TextView getChecklatlng() {
		return checklatlng;
	}

	public TextView getPhotoUrl() {
		return photoUrl;
	}
	
	

	public ImageView getSinglePhoto() {
		return singlePhoto;
	}

	public Button getPhotoBtn() {
		return photoBtn;
	}

	public Button getMapBtn() {
		return mapBtn;
	}
	
	public Button getEditBtn() {
		return editBtn;
	}
	public Button getDeleteBtn() {
		return deleteBtn;
	}
	public Button getUploadBtn() {
		return uploadBtn;
	}
	
	public TextView getUploadText() {
		return uploadText;
	}

	public CheckBox getCheckbox() {
		return checkbox;
	}
	public TextView getCheckboxText() {
		return checkboxText;
	}

	public TextView getBDSName() {
		return BDSName;
	}

	public TextView getLDName() {
		return LDName;
	}

	/**
	 * Typed as TableRow, so callers can use row-level methods without a cast.
	 */
	public TableRow getResultTableRow() {
		return resultTableRow;
	}

	public TextView getFloodDepthTV() {
		return floodDepthTV;
	}

	public TextView getUnderpassNameTV() {
		return underpassNameTV;
	}

	public TextView getIsTraceTV() {
		return isTraceTV;
	}

	public TextView getIsDepositTV() {
		return isDepositTV;
	}

	public TextView getDepositDepthTV() {
		return depositDepthTV;
	}

	public TextView getFacilityNameTV() {
		return facilityNameTV;
	}

	public TextView getPreviousNameTV() {
		return previousNameTV;
	}
	
	public TextView getResultTitleTV() {
		return resultTitleTV;
	}

	public TextView getDeviceNameTV() {
		return deviceNameTV;
	}
}
