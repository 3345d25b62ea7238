/*
 * Callback contract for asking an implementer to refresh its list.
 */
package tw.gov.melvaren.pro.activity.rcm;

public interface RCMInspectRecordInterface {
	/**
	 *更新列表 
	 */
	public void callRefresh();
}
