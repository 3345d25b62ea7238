/*
 * Declares one no-argument callback, callRefresh, for implementers to supply.
 */
package tw.gov.melvaren.pro.activity.hsinspect;

public interface HSInspectRecordInterface {

    void callRefresh();

}
