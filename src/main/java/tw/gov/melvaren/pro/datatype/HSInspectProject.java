/*
 * A serializable inspection project record holding a name, an operation type, ids and districts,
 * plus point fields, and a static slot for the current project.
 */
package tw.gov.melvaren.pro.datatype;

import java.io.Serializable;
import java.util.ArrayList;

public class HSInspectProject implements Serializable {
    private static final long serialVersionUID = 1L;
    public String projName;
    public String opType;
    public String projID;
    public String projIDS;
    public ArrayList<String> districtList;
    public String districtID;
    //0~排水
    //1~水閘門
    //2~抽水站
    //3~滯洪池
    //4~移動式抽水機
    //5~堤防
    //6~地下道
    public static String TYPE_Drainage = "0";
    /**
     * Type codes are stored as digit strings from "0" to "8", so compare them with equals rather
     * than ==.
     */
    public static String TYPE_WG = "1";
    public static String TYPE_Pump = "2";
    public static String TYPE_DP = "3";
    public static String TYPE_FF = "4";
    public static String TYPE_Embank = "5";
    public static String TYPE_SW = "6";
    //7~熱區
    //8~抽水站數值
    public static String TYPE_GR = "7";
    public static String TYPE_HD = "8";
    public static HSInspectProject CURRENT_PP_PRJOECT;

    // plumbing point
    public String N;
    /**
     * These coordinate and station fields sit beside the project fields in the same object.
     */
    public String E;
    public String K; // 防汛編號
    public String m;
    public String Name; // 防汛站名
    public String City;
    public String Town;
    public String RiverExport; // 內外縣市

    @Override
    public String toString() {
        // Joins projName and opType with a hyphen, for example "P-1".
        return projName + "-" + opType;
    }
}
