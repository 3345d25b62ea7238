package tw.gov.melvaren.pro.activity.cctv;

/**
 * Viewer for a favourite of type 水利署 (TYPE_WRA). Such a camera is read from the same CCTV image
 * service as the local favourites, with the same extras (id, key, activityName, type), so it is
 * the local viewer under the name CCTVHotSpotActivity starts.
 */
public class CCTVHotSpotWraShowImgActivity extends CCTVHotSpotLocalShowImgActivity {
}
