/*
 * An immutable row of drain observation strings: basin number, station name and number, info,
 * date, direction name and change. It is filled once through the constructor and read only through
 * getters.
 */
package tw.gov.melvaren.pro.datatype;

public class ObsDrain_list_data_type {


    private String info;
    private String date;
    private String dir_name;
    private String change;
    private String basin_no;
    private String st_name;
    private String st_no;


    /**
     * The arguments are ordered basin_no, st_name, st_no, info, date, dir_name, change, which does
     * not match the field declaration order. Each getter returns exactly what was passed,
     * including null.
     */
    public ObsDrain_list_data_type(String basin_no, String st_name, String st_no, String info,
                                   String date, String dir_name, String change) {
        super();
        this.basin_no = basin_no;
        this.st_name = st_name;
        this.st_no = st_no;
        this.info = info;
        this.date = date;
        this.dir_name = dir_name;
        this.change = change;
    }


    public String getBasin_no() {
        return basin_no;
    }


    public String getSt_name() {
        return st_name;
    }


    public String getSt_no() {
        return st_no;
    }


    public String getInfo() {
        return info;
    }


    public String getDate() {
        return date;
    }


    public String getDir_name() {
        return dir_name;
    }


    public String getChange() {
        return change;
    }


}
