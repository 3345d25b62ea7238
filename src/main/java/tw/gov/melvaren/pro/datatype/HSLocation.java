/*
 * A latitude and longitude pair with a shared current-location slot.
 */
package tw.gov.melvaren.pro.datatype;

public class HSLocation {
    public double latitude;
    public double longitide;
    public static HSLocation CURRENT_LOCATION;
}
