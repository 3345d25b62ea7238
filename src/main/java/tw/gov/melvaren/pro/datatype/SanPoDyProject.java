/*
 * Serializable project record with public mutable fields, three string type codes, and a static
 * slot for a current project. toString joins the name and opType.
 */
package tw.gov.melvaren.pro.datatype;

import java.io.Serializable;

public class SanPoDyProject implements Serializable {
	private static final long serialVersionUID = 1L;

	public static SanPoDyProject CURRENT_PP_PRJOECT;

	public static String TYPE_A = "0";
	public static String TYPE_H = "1";
	public static String TYPE_S = "2";

	public String projID;
	public String projName;
	public String districtID;
	public String opType;
	
	public String SN;
	public String NAME;
	public String CASEPROGRESS;
	public String DEAD_LINE;
	/**
	 * These coordinates are Strings, not doubles, so they must be parsed before any numeric use.
	 */
	public String latitude;
	public String longitude;
	
	
	
	@Override
	public String toString()
	{
		return projName + "-" + opType;
	}
	
}
