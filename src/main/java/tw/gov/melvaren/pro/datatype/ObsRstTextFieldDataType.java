/*
 * Holds one row's id text view, two main text views and one sub text view.
 */
package tw.gov.melvaren.pro.datatype;

import android.widget.TextView;

public class ObsRstTextFieldDataType {

    private TextView IDITEM = null;
    private TextView MAINITEM1 = null;
    private TextView MAINITEM2 = null;
    private TextView SUBITEM = null;

    /**
     * The arguments are id, first main, second main, then sub item; getMainItem1 and getMainItem2
     * follow that order.
     */
    public ObsRstTextFieldDataType(TextView iDITEM, TextView mAINITEM1,
                                   TextView mAINITEM2, TextView sUBITEM) {
        super();
        IDITEM = iDITEM;
        MAINITEM1 = mAINITEM1;
        MAINITEM2 = mAINITEM2;
        SUBITEM = sUBITEM;
    }


    public TextView getIdItem() {
        return IDITEM;
    }


    public TextView getMainItem1() {
        return MAINITEM1;
    }


    public TextView getMainItem2() {
        return MAINITEM2;
    }


    public TextView getSubItem() {
        return SUBITEM;
    }
}
