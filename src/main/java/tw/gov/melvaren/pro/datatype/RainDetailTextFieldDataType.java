/*
 * Keeps the seven TextViews and one ImageView of a rain detail row together, so each can be
 * fetched by getter instead of being looked up again. References are fixed in the constructor,
 * with no setters.
 */
package tw.gov.melvaren.pro.datatype;

import android.widget.ImageView;
import android.widget.TextView;

public class RainDetailTextFieldDataType {

	private TextView STA_NAME;
	private TextView WARN;
	private TextView WARN_AREA;
	private TextView RAIN_TIME;
	private TextView RAIN;
	private TextView WARN1;
	private TextView WARN2;
	private ImageView IMG;

	/**
	 * Arguments go by position and several share the TextView type, so a misordered call compiles
	 * but swaps what each getter returns.
	 */
	public RainDetailTextFieldDataType(TextView sta_name, TextView warn,TextView warn_area,TextView rain_time,TextView rain,
										TextView warn1,TextView warn2,ImageView img) {
		this.STA_NAME = sta_name;
		// Fields are assigned in a different order from the parameters, but each one still gets
		// its own matching parameter.
		this.WARN_AREA = warn_area;
		this.WARN = warn;
		this.RAIN_TIME = rain_time;
		this.RAIN = rain;
		this.WARN1 = warn1;
		this.WARN2 = warn2;
		this.IMG = img;
	}
	public TextView getStaNameItem() {
		return STA_NAME;
	}
	public TextView getWarnItem() {
		return WARN;
	}
	public TextView getWarnAreaItem() { return WARN_AREA; }
	public TextView getRainTimeItem() {
		return RAIN_TIME;
	}
	public TextView getRainItem() {
		return RAIN;
	}
	public TextView getWarn1Item() { return WARN1; }
	public TextView getWarn2Item() {
		return WARN2;
	}
	public ImageView getImgItem() {
		return IMG;
	}
}
