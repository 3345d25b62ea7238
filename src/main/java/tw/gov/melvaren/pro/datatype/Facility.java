/*
 * Holds a named facility point with coordinates and a type code from the constants 1–10.
 */
package tw.gov.melvaren.pro.datatype;

public class Facility {
    public final static int TYPE_WATERGATE = 1;
    public final static int TYPE_POND = 2;
    public final static int TYPE_PORTABLEPUMP = 3;
    public final static int TYPE_SUBPORTABLEPUMP = 4;
    public final static int TYPE_PUMPSTATION = 5;
    public final static int TYPE_UNDERPASS = 6;
    public final static int TYPE_FLOODPUMP = 7;
    public final static int TYPE_POWERGENERATOR = 8;
    public final static int TYPE_MONITORFACILITY = 9;
    public final static int TYPE_BICYCLE = 10;
    public String name;
    public int type;
    public double lat;
    public double lon;

    @Override
    public String toString() {
        // For example, type 5, name "A", lat 25.0 and lon 121.5 give "5-A,(25.0,121.5)".
        return type + "-" + name + ",(" + lat + "," + lon + ")";
    }

}
