/*
 * Holds two TextView references given at construction, each returned unchanged by its getter.
 */
package tw.gov.melvaren.pro.datatype;

import android.widget.TextView;

public class TwoTextFieldDataType {

	private TextView MAINITEM;
	private TextView SUBITEM;

	public TwoTextFieldDataType(TextView mainItem, TextView subItem) {
		this.MAINITEM = mainItem;
		this.SUBITEM = subItem;
	}

	public TextView getMainItem() {
		return MAINITEM;
	}

	public TextView getSubItem() {
		return SUBITEM;
	}
}
