/*
 * Mutable latitude/longitude pair, plus a static slot holding a current location.
 */
package tw.gov.melvaren.pro.datatype;

public class RCMLocation {

	public static RCMLocation CURRENT_LOCATION;
	
	public double latitude;
	public double longitide;
}
