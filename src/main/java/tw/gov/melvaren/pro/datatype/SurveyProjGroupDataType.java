/*
 * Keeps the two TextViews and the RelativeLayout of a group row in the survey list together, so
 * each can be fetched by getter. References are set once in the constructor.
 */
package tw.gov.melvaren.pro.datatype;

import android.widget.RelativeLayout;
import android.widget.TextView;

public class SurveyProjGroupDataType {

	private TextView projectID;
	private TextView projectName;
	private RelativeLayout Layout;

	public SurveyProjGroupDataType(TextView projectID, TextView projectName, RelativeLayout Layout) {
		this.projectID = projectID;
		this.projectName = projectName;
		this.Layout = Layout;
	}

	public TextView getProjectID() {
		return projectID;
	}

	public TextView getProjectName() {
		return projectName;
	}

	public RelativeLayout getLayout() {
		return Layout;
	}
}
