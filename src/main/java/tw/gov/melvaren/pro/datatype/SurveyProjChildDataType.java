/*
 * Keeps the three TextViews of a child row in the survey list together, so each can be fetched by
 * getter. References are set once, with no setters.
 */
package tw.gov.melvaren.pro.datatype;

import android.widget.TextView;

public class SurveyProjChildDataType {

	private TextView inspectAreaID;
	private TextView inspectAreaName;
	private TextView inspectFacility;

	/**
	 * All three arguments are TextViews taken by position, so swapping two of them compiles
	 * silently.
	 */
	public SurveyProjChildDataType(TextView inspectAreaID, TextView inspectAreaName, TextView inspectFacility) {
		this.inspectAreaID = inspectAreaID;
		this.inspectAreaName = inspectAreaName;
		this.inspectFacility = inspectFacility;
	}

	public TextView getInspectAreaID() {
		return inspectAreaID;
	}

	public TextView getInspectAreaName() {
		return inspectAreaName;
	}

	public TextView getInspectFacility() {
		return inspectFacility;
	}
}
