package tw.gov.melvaren.pro.activity.sanpody.datatype;

import java.io.Serializable;

public class SanPoDySMISbyManagerIDProject implements Serializable {
	
	/** 【smis() SMIS列表】 */
	public static SanPoDySMISbyManagerIDProject CURRENT_PP_PRJOECT;
	private static final long serialVersionUID = 1L;
	
	/** 序號 */
	public String SN;
	
	/** 設施編號 */
	public String MANAGER_ID;
	/** 類別 
	A-前置作業, H-整備(汎整概況) , S-災前整備(淹水感測設施) */
	// @formatter:off
	public static String TYPE_A = "0";	// 前置作業
	public static String TYPE_H = "1";
	public static String TYPE_S = "2";
	// @formatter:on
	/** 日期 */
	public String DT;
	/** 文字 */
	public String REMARK;
	/** 圖片連結 */
	public String IMGURL;
	/** 經度 */
	public String X;
	/** 緯度 */
	public String Y;
	/** GPS經緯度 */
	public String GPX;
	
	@Override
	public String toString() {
		// Null fields print as "null", for example "null-null".
		return SN + "-" + MANAGER_ID;
	}
	
}
