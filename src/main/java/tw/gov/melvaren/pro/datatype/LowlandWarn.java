package tw.gov.melvaren.pro.datatype;

/**
 * One lowland flood sensor: station name, district, reading time, warning status and flood status
 * as the lowland feed gives them.
 */
public class LowlandWarn {
    private String name;
    private String district;
    private String time;
    private String warnStatus;
    private String floodStatus;

    public LowlandWarn(String name, String district, String time, String warnStatus, String floodStatus) {
        this.name = name;
        this.district = district;
        this.time = time;
        this.warnStatus = warnStatus;
        this.floodStatus = floodStatus;
    }

    public String getName() {
        return name;
    }

    public String getDistrict() {
        return district;
    }

    public String getTime() {
        return time;
    }

    public String getWarnStatus() {
        return warnStatus;
    }

    public String getFloodStatus() {
        return floodStatus;
    }
}
