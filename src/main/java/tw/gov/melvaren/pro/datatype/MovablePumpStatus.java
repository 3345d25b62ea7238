/*
 * Carries one movable pump's reported state: district, station name, position, time, connection
 * flag, water height, per-unit status codes, alarm and mode strings. The plain getters and setters
 * just store values. getWarnStatus and getStatusString derive display text from the status array
 * and assume it has been set, because a null array throws NullPointerException in both.
 */
package tw.gov.melvaren.pro.datatype;

public class MovablePumpStatus {
    private String districtName;
    private String PumpStationName;
    private double longitude;
    private double latitude;
    private String dateTime;
    private boolean connectionStatus;
    private String waterInnerHeight;
    /**
     * One code per unit. "0" is read as 關 and "1" counts as running; every element must be
     * non-null, because both derived methods call equals on it.
     */
    private String[] status;
    private String alarm;
    private String remoteStatus;
    private String autoStatus;
    private String pumpOpen;

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public String getPumpStationName() {
        return PumpStationName;
    }

    public void setPumpStationName(String pumpStationName) {
        PumpStationName = pumpStationName;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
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

    public String[] getStatus() {
        return status;
    }

    public void setStatus(String[] status) {
        this.status = status;
    }

    public String getAlarm() {
        return alarm;
    }

    public void setAlarm(String alarm) {
        this.alarm = alarm;
    }

    public String getRemoteStatus() {
        return remoteStatus;
    }

    public void setRemoteStatus(String remoteStatus) {
        this.remoteStatus = remoteStatus;
    }

    public String getAutoStatus() {
        return autoStatus;
    }

    public void setAutoStatus(String autoStatus) {
        this.autoStatus = autoStatus;
    }

    public String getPumpOpen() {
        return pumpOpen;
    }

    public void setPumpOpen(String pumpOpen) {
        this.pumpOpen = pumpOpen;
    }

    /**
     * Returns "運轉中" as soon as any element equals "1", otherwise "未運轉". For example, {"0","1"}
     * gives "運轉中", while {"0","2"} or an empty array gives "未運轉".
     */
    public String getWarnStatus() {
        // The loop variable hides the status field inside the loop.
        for (String status : status) {
            if (status.equals("1")) return "運轉中";
        }
        return "未運轉";
    }

    /**
     * Turns each code into 關 for "0" and 開 for anything else, joined by single spaces with no
     * trailing space. For example, {"0","1","0"} gives "關 開 關", {"2"} gives "開", and an empty
     * array gives "".
     */
    public String getStatusString() {
        String s = "";
        for (int i = 0; i < status.length; i++) {
            if (status[i].equals("0")) {
                s += "關";
            } else {
                s += "開";
            }
            if (i != status.length - 1)
                s += " ";
        }
        return s;
    }
}
