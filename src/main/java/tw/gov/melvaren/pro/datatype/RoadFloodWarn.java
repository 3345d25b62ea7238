/*
 * Road flood warning record whose constructor works out WarnStatus from the two levels. Static
 * fields hold a shared list of records, a station name and a fixed title that every caller reads
 * and writes.
 */
package tw.gov.melvaren.pro.datatype;

import java.util.ArrayList;
import java.util.List;

public class RoadFloodWarn {

    /**
     * Created empty once per class load and shared by every caller.
     */
    static public List<RoadFloodWarn> stRFWList = new ArrayList<>();
    static public String stStationName = "";
    static public String stTitle = "路面淹水警戒";


    public String StationName;
    public String DistrictName;
    public String	InfoTime;
    public double WarningLevel;
    public double WaterInner;
    public String WarnStatus;
    public double lon;
    public double lat;
    public String RetreatTime;

    public RoadFloodWarn(String StationName, String DistrictName, String InfoTime,
                         double WarningLevel, double WaterInner, double lon, double lat,
                         String RetreatTime) {

        this.StationName = StationName;
        this.DistrictName = DistrictName;
        this.InfoTime = InfoTime;
        this.WarningLevel = WarningLevel;
        this.WaterInner = WaterInner;
        this.lon = lon;
        this.lat = lat;
        this.RetreatTime = RetreatTime;

        // Worked once at construction: WaterInner 12.0 against WarningLevel 10.0 gives 警戒中, 8.0
        // gives 未警戒, and equal values count as warning. NaN fails the comparison and gives 未警戒.
        // Later changes to either level leave WarnStatus unchanged.
        this.WarnStatus = (this.WaterInner >= this.WarningLevel) ? "警戒中" : "未警戒";
    }
}
