/*
 * Mutable pump record with public fields and a static slot for a current pump.
 */
package tw.gov.melvaren.pro.datatype;

public class PortablePump {
	public static PortablePump CURRENT_PP;
	
	public String type;
	public String unitNumber;
	public String caliberMachine;
	public String ppid;
	public double longitude;
	public double latitude;
	public String districtID;
	
	@Override
	public String toString() {
		// Only the unit number is shown; it returns null while unitNumber is unset.
		return unitNumber;
	}
	
}
