package tw.gov.melvaren.pro.util.bitmapfun;

import tw.gov.melvaren.pro.R;

/**
 * 淹水通報巡查照片格狀清單: the survey photo grid on the flood-inspection albums (fi_*), where
 * SurveyMapActivity files the photos of project type "3".
 */
public class FIImageGridFragment extends ImageGridFragment {

    public FIImageGridFragment() {
        originAlbumNameId = R.string.fi_origin_album_name;
        albumNameId = R.string.fi_album_name;
    }
}
