package tw.gov.melvaren.pro.photoview;

import android.content.Context;
import android.widget.ImageView;

/**
 * One page of the photo pager: shows the whole photo, fitted and centred in the page.
 */
public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
