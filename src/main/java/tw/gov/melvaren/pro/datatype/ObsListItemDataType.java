/*
 * Holds one row's main text view and its three counter views, labelled up, down and equal.
 */
package tw.gov.melvaren.pro.datatype;

import android.widget.TextView;

public class ObsListItemDataType {


    private TextView MAINITEM = null;
    private TextView UP_COUNT = null;
    private TextView DOWN_COUNT = null;
    private TextView EQUAL_COUNT = null;

    /**
     * The arguments are main, up count, down count, then equal count, and each getter returns the
     * matching view.
     */
    public ObsListItemDataType(TextView mAINITEM, TextView uP_COUNT, TextView dOWN_COUNT, TextView eQUAL_COUNT) {
        super();
        MAINITEM = mAINITEM;
        UP_COUNT = uP_COUNT;
        DOWN_COUNT = dOWN_COUNT;
        EQUAL_COUNT = eQUAL_COUNT;
    }

    public TextView getMainItem() {
        return MAINITEM;
    }

    public TextView getUpCountItem() {
        return UP_COUNT;
    }

    public TextView getDownCountItem() {
        return DOWN_COUNT;
    }

    public TextView getEqualCountItem() {
        return EQUAL_COUNT;
    }

}
