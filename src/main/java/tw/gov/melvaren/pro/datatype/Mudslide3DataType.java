/*
 * Holds the text views of one row: village, number, value, type, time and two stations' ids and
 * names. Either of two constructors can fill it, and any view a constructor leaves unset stays
 * null.
 */
package tw.gov.melvaren.pro.datatype;

import android.widget.TextView;

public class Mudslide3DataType {

    private TextView vill = null;
    private TextView debrisno = null;
    private TextView art_value = null;
    private TextView art_type = null;
    private TextView art_time = null;
    private TextView stn1_id = null;
    private TextView stn2_id = null;
    private TextView stn1_name = null;
    private TextView stn2_name = null;

    /**
     * Sets only debrisno, art_time and art_value, so getVill, getArt_type and the four station
     * getters return null after this constructor. Note that art_time comes before art_value here.
     */
    public Mudslide3DataType(TextView debrisno, TextView art_time,
                             TextView art_value) {
        this.debrisno = debrisno;
        this.art_time = art_time;
        this.art_value = art_value;

    }

    /**
     * Fills all nine views. In this order art_value comes before art_type and art_time, unlike the
     * three-argument form, so callers must follow each constructor's own order.
     */
    public Mudslide3DataType(TextView vill, TextView debrisno, TextView art_value, TextView art_type,
                             TextView art_time, TextView stn1_id, TextView stn2_id, TextView stn1_name, TextView stn2_name) {
        this.vill = vill;
        this.debrisno = debrisno;
        this.art_value = art_value;
        this.art_type = art_type;
        this.art_time = art_time;
        this.stn1_id = stn1_id;
        this.stn2_id = stn2_id;
        this.stn1_name = stn1_name;
        this.stn2_name = stn2_name;
    }

    public TextView getVill() {
        return vill;
    }

    public TextView getDebrisno() {
        return debrisno;
    }

    public TextView getArt_value() {
        return art_value;
    }

    public TextView getArt_type() {
        return art_type;
    }

    public TextView getArt_time() {
        return art_time;
    }

    public TextView getStn1_id() {
        return stn1_id;
    }

    public TextView getStn2_id() {
        return stn2_id;
    }

    public TextView getStn1_name() {
        return stn1_name;
    }

    public TextView getStn2_name() {
        return stn2_name;
    }

}
