/*
 * Callback for asking a survey record list to reload after a delete or upload.
 */
package tw.gov.melvaren.pro.activity.survey;

public interface SurveyRecordInterface {
	public void callRefresh();
	
}
