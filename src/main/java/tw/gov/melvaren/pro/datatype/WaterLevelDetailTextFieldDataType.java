/*
 * Keeps the views of a water-level detail row together: four TextViews, an image, a Button and a
 * warning-check TextView, each fetched by getter. References are fixed in the constructor, with no
 * setters.
 */
package tw.gov.melvaren.pro.datatype;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class WaterLevelDetailTextFieldDataType {

	private TextView STA_NAME;
	private TextView WARN;
	private TextView WARN_AREA;
	private TextView WATERLEVEL;
	private ImageView IMG;
	private Button Btn;
	private TextView WarnCheck;

	/**
	 * The TextViews must come in this exact order.
	 */
	public WaterLevelDetailTextFieldDataType(TextView sta_name, TextView warn,TextView warn_area,TextView waterLevel,ImageView img,Button btn,TextView warnCheck) {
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
	/**
	 * Returns a Button here, whereas the low-version class returns an ImageView from the getter of
	 * the same name.
	 */
	public Button getButton() {
		return Btn;
	}
	public TextView getWarnCheckItem() {
		return WarnCheck;
	}
}
