package tw.gov.melvaren.pro.activity.map;

import com.google.android.gms.maps.model.LatLng;

/**
 * Fixed places the maps start from or fall back to when there is no fix.
 */
public class PlaceLatLng {
    /** 高雄市中心 */
    public static final LatLng Kaohsiung = new LatLng(22.627278, 120.301435);
    /** 台南市中心 */
    public static final LatLng Tainan = new LatLng(22.999728, 120.227028);
    /** 台灣地理中心 (南投埔里) */
    public static final LatLng taiwan_demo_center = new LatLng(23.973875, 120.982024);
}
