package tw.gov.melvaren.pro.datatype;

/**
 * Status of one underpass with its drainage pumps. status holds one code per pump, where "1" means
 * running; statusDescription is the feed's text such as "正常" or "警戒中".
 */
public class SubwayStatus {
    private String districtName;
    private String subwayName;
    private double longitude;
    private double latitude;
    private String dateTime;
    private boolean connectionStatus;
    private String statusDescription;
    private String[] status;

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public String getSubwayName() {
        return subwayName;
    }

    public void setSubwayName(String subwayName) {
        this.subwayName = subwayName;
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

    public String getStatusDescription() {
        return statusDescription;
    }

    public void setStatusDescriptions(String statusDescription) {
        this.statusDescription = statusDescription;
    }

    public String[] getStatus() {
        return status;
    }

    public void setStatus(String[] status) {
        this.status = status;
    }

    /**
     * Returns "運轉中" if any pump reports "1", otherwise "未運轉", as MovablePumpStatus does.
     */
    public String getOpStatus() {
        for (String s : status) {
            if (s.equals("1")) return "運轉中";
        }
        return "未運轉";
    }
}
