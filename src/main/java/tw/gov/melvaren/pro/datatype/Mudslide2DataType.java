/*
 * Holds the main, first and second sub text views and one image view for a single list row.
 */
package tw.gov.melvaren.pro.datatype;

import android.widget.ImageView;
import android.widget.TextView;

public class Mudslide2DataType {


    private TextView MAINITEM = null;
    private TextView SUBITEM = null;
    private TextView SUBITEM2 = null;
    private ImageView imageItem = null;

    /**
     * The parameters are stored in the order main item, sub item, second sub item, then image, and
     * the getters return them unchanged.
     */
    public Mudslide2DataType(TextView mAINITEM, TextView sUBITEM, TextView sUBITEM2, ImageView imageItem) {
        super();
        MAINITEM = mAINITEM;
        SUBITEM = sUBITEM;
        SUBITEM2 = sUBITEM2;
        this.imageItem = imageItem;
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

    public ImageView getImageItem() {
        return imageItem;
    }
}
