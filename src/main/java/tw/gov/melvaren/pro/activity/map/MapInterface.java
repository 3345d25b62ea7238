package tw.gov.melvaren.pro.activity.map;

/**
 * Lets a caller add its own markers and marker events to the given MapApi.
 */
public interface MapInterface {

    /**
     * Set up some one event for each marker.
     *
     * @param api
     */
    public void addMarker(MapApi api);
}
