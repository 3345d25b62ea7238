/*
 * An immutable rain observation row of strings: id, address, station number and name, rain,
 * 24-hour rain and time span. It is filled through the constructor and read only through getters.
 */
package tw.gov.melvaren.pro.datatype;

public class ObsRst_expand_list_data_type {

    private String id;
    private String addr;
    private String st_no;
    private String st_name;
    private String rain;
    private String rain24;
    private String time_during;

    /**
     * The arguments go in the order id, addr, st_no, st_name, rain, rain24, time_during, each
     * stored exactly as passed, even though the getter for time_during is listed first.
     */
    public ObsRst_expand_list_data_type(String id, String addr, String st_no,
                                        String st_name, String rain, String rain24, String time_during) {
        super();
        this.id = id;
        this.addr = addr;
        this.st_no = st_no;
        this.st_name = st_name;
        this.rain = rain;
        this.rain24 = rain24;
        this.time_during = time_during;
    }


    public String getTime_during() {
        return time_during;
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


    public String getRain() {
        return rain;
    }


    public String getRain24() {
        return rain24;
    }
}
