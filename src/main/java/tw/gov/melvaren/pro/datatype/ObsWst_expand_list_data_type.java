/*
 * Immutable row of nine strings, all set once by the constructor and read back through one getter
 * each. There are no setters, so changing a row means building a new object.
 */
package tw.gov.melvaren.pro.datatype;

public class ObsWst_expand_list_data_type {
    private String id;
    private String basin_no;
    private String basin_name;
    private String st_name;
    private String st_no;
    private String info;
    private String date;
    private String change;
    private String txt;


    /**
     * All nine parameters are Strings taken by position, so swapping two of them (say basin_no and
     * basin_name) still compiles but files each value under the wrong getter.
     */
    public ObsWst_expand_list_data_type(String id, String basin_no, String basin_name,String st_name, String st_no,String info, String date, String change,String txt) {
        this.id=id;
        this.basin_no=basin_no;
        this.basin_name=basin_name;
        this.st_name=st_name;
        this.st_no=st_no;
        this.info=info;
        this.date=date;
        this.change=change;
        this.txt=txt;
    }

    public String getId() {
        return id;
    }
    public String getBasin_no() {
        return basin_no;
    }
    public String getBasin_name() {
        return basin_name;
    }
    public String getSt_name() {
        return st_name;
    }
    public String getSt_no() {
        return st_no;
    }
    public String getInfo(){
        return info;
    }
    public String getDate() {
        return date;
    }
    public String getChange(){
        return change;
    }
    public String getTxt() {
        return txt;
    }
}
