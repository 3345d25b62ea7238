/*
 * Matches the water-level detail holder, except that the button slot is an ImageView, so callers
 * written for one class do not compile against the other. References are fixed in the constructor,
 * with no setters.
 */
package tw.gov.melvaren.pro.datatype;

import android.widget.ImageView;
import android.widget.TextView;

public class WaterLevelDetailTextFieldDataType_low_version {

	private TextView STA_NAME;
	private TextView WARN;
	private TextView WARN_AREA;
	private TextView WATERLEVEL;
	private ImageView IMG;
	/**
	 * Typed as ImageView, so only ImageView operations are reachable through getButton without a
	 * cast.
	 */
	private ImageView Btn;
	private TextView WarnCheck;

	/**
	 * The sixth argument is an ImageView used as the button.
	 */
	public WaterLevelDetailTextFieldDataType_low_version(TextView sta_name, TextView warn, TextView warn_area, TextView waterLevel, ImageView img, ImageView btn, TextView warnCheck) {
		// Fields are assigned in a different order from the parameters, but each one still gets
		// its own matching parameter.
		this.STA_NAME = sta_name;
		this.WARN_AREA = warn_area;
		this.WARN = warn;
		this.WATERLEVEL = waterLevel;
		this.IMG = img;
		this.Btn = btn;
		this.WarnCheck = warnCheck;
	}
	public TextView getStaNameItem() {
		return STA_NAME;
	}
	public TextView getWarnItem() {
		return WARN;
	}
	public TextView getWarnAreaItem() { return WARN_AREA; }
	public TextView getWaterLevelItem() {
		return WATERLEVEL;
	}
	public ImageView getImgItem() {
		return IMG;
	}
	public ImageView getButton() {
		return Btn;
	}
	public TextView getWarnCheckItem() {
		return WarnCheck;
	}
}
