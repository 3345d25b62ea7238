/*
 * Immutable row of four strings, set by the constructor and read back through matching getters. No
 * setters exist, so changing a row means building a new object.
 */
package tw.gov.melvaren.pro.datatype;

public class TainanCCTV_list_data_type{
    private String id;
    private String addr;
    private String st_no;
    private String st_name;
    private String time_during;

    /**
     * Four positional Strings; passing st_name before st_no compiles but swaps what the two
     * getters return.
     */
    public TainanCCTV_list_data_type(String id,String addr, String st_no,String st_name) {
        this.id=id;
        this.addr=addr;
        this.st_no=st_no;
        this.st_name=st_name;
    }

    public String getId() {
        return id;
    }
    public String getAddr() {
        return addr;
    }
    public String getSt_no() {
        return st_no;
    }
    public String getSt_name() {
        return st_name;
    }
}
