/*
 * Mutable latitude/longitude pair, plus a static slot holding a current location.
 */
package tw.gov.melvaren.pro.datatype;

public class PPLocation {
	public static PPLocation CURRENT_LOCATION;
	
	public double latitude;
	public double longitide;

	public PPLocation() {
		
	}

}
