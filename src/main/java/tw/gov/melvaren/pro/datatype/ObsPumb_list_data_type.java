/*
 * An immutable row of pump observation strings: station number, station name, water level and
 * date.
 */
package tw.gov.melvaren.pro.datatype;

public class ObsPumb_list_data_type {


    private String st_no;
    private String st_name;
    private String water_level;
    private String date;

    /**
     * The arguments go in the order st_no, st_name, water_level, date, and are returned by the
     * getters unchanged.
     */
    public ObsPumb_list_data_type(String st_no, String st_name, String water_level, String date) {
        super();
        this.st_no = st_no;
        this.st_name = st_name;
        this.water_level = water_level;
        this.date = date;
    }


    public String getSt_no() {
        return st_no;
    }


    public String getSt_name() {
        return st_name;
    }


    public String getWater_level() {
        return water_level;
    }


    public String getDate() {
        return date;
    }


}
