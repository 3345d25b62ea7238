/*
 * Serializable holder for one SMIS upload-list row: public string fields, plus a static slot,
 * CURRENT_PP_PRJOECT, for one shared current instance.
 */
package tw.gov.melvaren.pro.activity.sanpody.datatype;

import java.io.Serializable;

public class SanPoDySMISInfoListProject implements Serializable {
	
	/** 【smis() SMIS列表】 */
	public static SanPoDySMISInfoListProject CURRENT_PP_PRJOECT;
	private static final long serialVersionUID = 1L;
	
	
	/** 序號 */
	public String SN;
	
	/** 設施編號 */
	public String MANAGER_ID;
	
	/** 上傳類別
	A-前置作業, H-整備(汎整概況) , S-災前整備(淹水感測設施)*/
	// @formatter:off
	public static String TYPE_A = "0";	// 前置作業
	public static String TYPE_H = "1";
	public static String TYPE_S = "2";
	public String TYPE;
	// @formatter:on

	/** 上傳日期 */
	public String DT;
	/** 上傳人員 */
	public String PEOPLE;
	
	/**
	 * Joins only SN and MANAGER_ID, so "7" and "A12" give "7-A12"; an unset field prints as
	 * "null".
	 */
	@Override
	public String toString() {
		return SN + "-" + MANAGER_ID;
	}
}
