/*
 * Holds one in-disaster inspection result parsed from the server's JSON, with a getter and setter
 * for each field. toString renders the fields as labelled lines for display. getID joins the
 * inspection time and inspector name into a key. The class is Serializable, so instances can go
 * through Java serialization.
 */
package tw.gov.melvaren.pro.activity.query;

import java.io.Serializable;

public class InDisaster implements Serializable {
    private int depthID;
    private String districtName;
    private String floodDepthName;
    private String inspectDateTime;
    private String inspectType;
    private String inspecterName;
    /**
     * Defaults to false until setNeedToTrace is called.
     */
    private boolean isNeedToTrace = false;
    private double lat;
    private double lon;
    /**
     * Photo references as given; setPics and getPics share the same array rather than copying it.
     */
    private String[] pics;
    private String result;

    public InDisaster() {

    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public String getInspectDateTime() {
        return inspectDateTime;
    }

    public void setInspectDateTime(String inspectDateTime) {
        this.inspectDateTime = inspectDateTime;
    }

    public String getInspecterName() {
        return inspecterName;
    }

    public void setInspecterName(String inspecterName) {
        this.inspecterName = inspecterName;
    }

    public String getInspectType() {
        return inspectType;
    }

    public void setInspectType(String inspectType) {
        this.inspectType = inspectType;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getFloodDepthName() {
        return floodDepthName;
    }

    public void setFloodDepthName(String floodDepthName) {
        this.floodDepthName = floodDepthName;
    }

    public int getDepthID() {
        return depthID;
    }

    public void setDepthID(int depthID) {
        this.depthID = depthID;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public boolean isNeedToTrace() {
        return isNeedToTrace;
    }

    public void setNeedToTrace(boolean needToTrace) {
        isNeedToTrace = needToTrace;
    }

    public String[] getPics() {
        return pics;
    }

    public void setPics(String[] pics) {
        this.pics = pics;
    }

    @Override
    public String toString() {
        // Fields that were never set print as null, and the trace flag prints as a yes or no word.
        return "行政區:" + getDistrictName() +
                "\n巡查類別:" + getInspectType() +
                "\n巡查時間:" + getInspectDateTime() +
                "\n巡查人員:" + getInspecterName() +
                "\n巡查結果:" + getResult() +
                "\n淹水深度:" + getFloodDepthName() +
                "\n是否須繼續追蹤:" + (isNeedToTrace() ? "是" : "否") + "\n";
    }


    /**
     * Example: time "T" and inspector "N" give "T_N"; two records with the same time and inspector
     * share one ID.
     */
    public String getID() {
        return getInspectDateTime() + "_" + getInspecterName();
    }
}
