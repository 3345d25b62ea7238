/*
 * Serializable project record with public mutable fields, four string type codes, and a static
 * slot for a current project. toString joins the name and opType.
 */
package tw.gov.melvaren.pro.datatype;

import java.io.Serializable;
import java.util.ArrayList;

public class PPInspectProject implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Static and shared process-wide; each assignment replaces the value every other reader sees.
	 */
	public static PPInspectProject CURRENT_PP_PRJOECT;

	public static String TYPE_DISTRICT = "1";
	public static String TYPE_PCM = "2";
	public static String TYPE_CONTRACTOR = "3";
	public static String TYPE_CONTRACTOR_SUB = "4";

	public String projID;
	public String projName;
	public String opType;
	public ArrayList<String> districtList;
	public String districtID;
	
	@Override
	public String toString()
	{
		// Gives "Bridge-2" for projName "Bridge" and opType "2"; an unset field prints as "null".
		return projName + "-" + opType;
	}
}
