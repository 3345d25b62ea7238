package tw.gov.melvaren.pro.util;

public class GPSUtil {

    private static StringBuilder sb = new StringBuilder(20);

    /**
     * 將GPS的經緯度，轉換為文字等等符號
     * @param latLong 輸入經緯度
     * @return String 回傳Exif值
     */
    synchronized public static final String convert(double latLong) {
        latLong = Math.abs(latLong);
        int degree = (int) latLong;
        latLong *= 60;
        latLong -= degree * 60.0;
        int minute = (int) latLong;
        latLong *= 60;
        latLong -= minute * 60.0;
        // Seconds are kept to thousandths and truncated, not rounded.
        int second = (int) (latLong * 1000.0);
        // The builder is shared, which is why the method is synchronized.
        sb.setLength(0);
        sb.append(degree);
        sb.append("/1,");
        sb.append(minute);
        sb.append("/1,");
        sb.append(second);
        sb.append("/1000,");
        return sb.toString();
    }

    /**
     * Defines whether the specific latitude is in northern or southern hemisphere.
     * @param latitude The latitude to check.
     * @return The hemisphere notation as N or S.
     */
    public static String latitudeRef(double latitude) {
        return latitude < 0.0d ? "S" : "N";
    }

    /**
     * Defines whether the specific longitude is in eastern or western hemisphere.
     * @param longitude The longitude to check.
     * @return The hemisphere notation as E or W.
     */
    public static String longitudeRef(double longitude) {
        return longitude < 0.0d ? "W" : "E";
    }
}
