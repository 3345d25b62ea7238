/*
 * Holds one TextView reference given at construction and hands it back unchanged from getMainItem.
 */
package tw.gov.melvaren.pro.datatype;

import android.widget.TextView;

public class OneTextFieldDataType {

	private TextView MAINITEM;

	public OneTextFieldDataType(TextView mainItem) {
		this.MAINITEM = mainItem;
	}

	public TextView getMainItem() {
		return MAINITEM;
	}
}
