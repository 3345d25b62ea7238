/*
 * Single-method callback, callRefresh, letting another object trigger a refresh on its
 * implementer.
 */
package tw.gov.melvaren.pro.activity.ppinspect;

public interface PPInspectRecordInterface {
	void callRefresh();
}
