/*
 * Mutable project record of public fields. Dates, prices and progress values are all kept as text,
 * so any arithmetic or ordering on them needs parsing first.
 */
package tw.gov.melvaren.pro.datatype;

public class RCMProject {

	public String id;
	public String code;
	public String pcc_no;
	public String budget_price;
	public String start_date;
	public String endwork_date;
	public String project_state;
	public String undertake_type;
	public String manage_unit;
	public String supervision_type;
	public String unit;
	public String river_basins;
	public String water_name;

	public String river_name;
	public String drain_name;
	/**
	 * This is the only int field here, so an unset year reads as 0 rather than null.
	 */
	public int year;
	public String location;
	public String design_progress;
	public String contractor_progress;
	public String inspector_progress;
	public String name;
	public String contractor_name;
	public String inspector_name;
	public String finish_date;
	public String complete_date;
	public String is_finish;
}
