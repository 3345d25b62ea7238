/*
 * Holds three TextView references given at construction, each returned unchanged by its own
 * getter; there are no setters.
 */
package tw.gov.melvaren.pro.datatype;

import android.widget.TextView;

public class ThreeTextFieldDataType {

	private TextView MAINITEM;
	private TextView SUBITEM;
	private TextView SUBITEM2;

	/**
	 * Arguments are positional, so swapping subItem and subItem2 compiles silently.
	 */
	public ThreeTextFieldDataType(TextView mainItem, TextView subItem, TextView subItem2) {
		this.MAINITEM = mainItem;
		this.SUBITEM = subItem;
		this.SUBITEM2 = subItem2;
	}

	public TextView getMainItem() {
		return MAINITEM;
	}

	public TextView getSubItem() {
		return SUBITEM;
	}

	public TextView getSubItem2() {
		return SUBITEM2;
	}
}
