/*
 * A hydraulic structure's location, type, district and unit number, with a static slot for the
 * current structure.
 */
package tw.gov.melvaren.pro.datatype;

public class HydraulicStructure {
    //通用
    public double latitude;
    public double longitude;
    public String type;
    public String districtID;
    public String unitNumber;

    //專用
    public String ppid;//站碼
    public String caliberMachine;//孔數機組:多個逗點

    @Override
    public String toString() {
        // Returns unitNumber only, which is null if it was never set.
        return unitNumber;
    }

    public static HydraulicStructure CURRENT_HS;
}
