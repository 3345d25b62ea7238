/*
 * Keeps the four TextViews and one ImageView of a reservoir detail row together, so each can be
 * fetched by getter. References are fixed in the constructor, with no setters.
 */
package tw.gov.melvaren.pro.datatype;

import android.widget.ImageView;
import android.widget.TextView;

public class ResDetailTextFieldDataType {

	private TextView STA_NAME;
	private TextView WARN;
	private TextView WARN_AREA;
	private TextView RES_INFO;
	private ImageView IMG;

	/**
	 * The four TextView arguments are positional, so a misordered call compiles but returns the
	 * wrong view from a getter.
	 */
	public ResDetailTextFieldDataType(TextView sta_name, TextView warn,TextView warn_area,TextView res_info,ImageView img) {
		this.STA_NAME = sta_name;
		this.WARN_AREA = warn_area;
		this.WARN = warn;
		this.RES_INFO = res_info;
		this.IMG = img;
	}
	public TextView getStaNameItem() {
		return STA_NAME;
	}
	public TextView getResInfoItem() {
		return RES_INFO;
	}
	public TextView getWarnItem() {
		return WARN;
	}
	public TextView getWarnAreaItem() { return WARN_AREA; }
	public ImageView getImgItem() {
		return IMG;
	}
}
