package tw.gov.melvaren.pro.activity.cwbimg;

/**
 * Receiver of a long press on a weather image: util.ImageView_matrix reports a press held 5 s or
 * longer, with the seconds held and the press start in milliseconds, to the object kept in
 * RainFallMainActivity.fromgpsinfo. While that field is null no press is reported.
 */
public interface MyCustomObject {
    void loadDataAsync(String pressSeconds, String pressStartMillis);
}
