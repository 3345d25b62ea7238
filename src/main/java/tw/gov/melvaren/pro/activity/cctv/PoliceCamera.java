package tw.gov.melvaren.pro.activity.cctv;

/**
 * One police camera as the police CCTV service lists it; each field holds the string of the JSON
 * key of the same name.
 */
public class PoliceCamera {
	public String CamName;
	public String CamPosition;
	public String Dep1ID;
	public String Dep1Name;
	public String Dep2ID;
	public String Dep2Name;
	public String Dep3ID;
	public String Dep3Name;
	public String DisplayStr;
	public String Longitude;
	public String Latitude;
	public String SnapshotURL;
	public String LiveViewURL;
}
