/*
 * Declares one callback, callRefresh, that implementing classes provide for refreshing.
 */
package tw.gov.melvaren.pro.activity.sanpody;

public interface SanPoDyInspectRecordInterface {
    void callRefresh();
}
