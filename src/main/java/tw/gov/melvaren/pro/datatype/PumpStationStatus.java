/*
 * Holds one pump station's readings as plain fields that are set one by one, plus three public
 * lists of nearby stations. The lists start empty and are filled directly. Longitude and latitude
 * can be set but have no getter here. getWarnStatus derives the running text from the per-pump
 * codes in status.
 */
package tw.gov.melvaren.pro.datatype;

import java.util.ArrayList;

/**
 * Status of one pump station with its nearby water, rain and flood stations. status holds one code
 * per pump, where "1" means running.
 */
public class PumpStationStatus {
    private String districtName;
    private String pumpStationName;
    private double longitude;
    private double latitude;
    private String dateTime;
    private boolean connectionStatus;
    private String waterInnerHeight;
    private String dikeOuterHeight;
    /**
     * getWarnStatus iterates this array and calls equals on each entry, so it must be set and hold
     * no null entries before that call.
     */
    private String[] status;
    private String alarmPumpStatus;

    /**
     * These lists are created with the object and are public, so callers add to them without a
     * setter.
     */
    public ArrayList<PumpWaterStation> waterStationList = new ArrayList<PumpWaterStation>();
    public ArrayList<PumpRainStation> rainStationList = new ArrayList<PumpRainStation>();
    public ArrayList<PumpFloodStation> floodStationList = new ArrayList<PumpFloodStation>();

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public String getPumpStationName() {
        return pumpStationName;
    }

    public void setPumpStationName(String pumpStationName) {
        this.pumpStationName = pumpStationName;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public boolean isConnectionStatus() {
        return connectionStatus;
    }

    public void setConnectionStatus(boolean connectionStatus) {
        this.connectionStatus = connectionStatus;
    }

    public String getWaterInnerHeight() {
        return waterInnerHeight;
    }

    public void setWaterInnerHeight(String waterInnerHeight) {
        this.waterInnerHeight = waterInnerHeight;
    }

    public String getDikeOuterHeight() {
        return dikeOuterHeight;
    }

    public void setDikeOuterHeight(String dikeOuterHeight) {
        this.dikeOuterHeight = dikeOuterHeight;
    }

    public String[] getStatus() {
        return status;
    }

    /**
     * The array is stored as given, not copied, so later changes by the caller show through.
     */
    public void setStatus(String[] status) {
        this.status = status;
    }

    public String getAlarmPumpStatus() {
        return alarmPumpStatus;
    }

    public void setAlarmPumpStatus(String alarmPumpStatus) {
        this.alarmPumpStatus = alarmPumpStatus;
    }

    /**
     * Returns "運轉中" if any pump reports "1", otherwise "未運轉", as MovablePumpStatus does.
     */
    public String getWarnStatus() {
        // Stops at the first "1". For {"0","1","0"} this returns 運轉中, while an empty array or one
        // of all "0" gives 未運轉.
        for (String s : status) {
            if (s.equals("1")) return "運轉中";
        }
        return "未運轉";
    }
}
