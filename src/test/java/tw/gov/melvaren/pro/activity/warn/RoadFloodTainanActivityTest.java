/*
 * Seeds three road-flood stations and checks the page that lists them. Stations at or over their
 * warning level come first, the district spinner narrows the list, and a row's map button launches
 * RoadFloodTainanMapActivity. That map must show a marker for each listed station, centred on the
 * tapped station. The list page and the map are reached in order: the list's Intent is captured
 * with AppFlow.waitForNext and started by hand with AppFlow.start. The rows helper renders each
 * row fresh so its text can be compared as one string.
 */
package tw.gov.melvaren.pro.activity.warn;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import tw.gov.melvaren.pro.AppFlow;
import tw.gov.melvaren.pro.InfoFlow;
import tw.gov.melvaren.pro.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RoadFloodTainanActivityTest {
    /**
     * Every station has warning level 0.3: 安南1 at 0.45 and 永康2 at 0.3 meet or pass it, and 永康1 at
     * 0.1 does not. The literal "null" retreat time marks a station with no retreat yet.
     */
    public static final String STATIONS = "[" + station("永康1", "永康區", 0.1, 120.25, 23.03, "null") + ","
            + station("安南1", "安南區", 0.45, 120.18, 23.05, "null") + ","
            + station("永康2", "永康區", 0.3, 120.26, 23.02, "2024-06-01T12:00:00") + "]";

    /**
     * The retreat time is quoted, so "null" arrives as the text null rather than a JSON null.
     * WarningLevel is fixed at 0.3 and InfoTime is shared by all stations.
     */
    static String station(String name, String district, double depth, double lon, double lat, String retreat) {
        return "{\"StationName\":\"" + name + "\",\"DistrictName\":\"" + district + "\",\"InfoTime\":\"2024-06-01T10:00:00\","
                + "\"WarningLevel\":0.3,\"WaterInner\":" + depth + ",\"Longitude\":" + lon + ",\"Latitude\":" + lat
                + ",\"RetreatTime\":\"" + retreat + "\"}";
    }

    /**
     * Warning tab → menu 路面淹水警戒: stations at or over their warning level first; a district keeps only its
     * stations; a row's map button opens the map of the listed stations, centred on that one.
     */
    @Test
    public void roadFloodByDistrictAndOnTheMap() throws Exception {
        File store = InfoFlow.store();
        AppFlow.put(store, "roadflood.json", STATIONS);
        Activity page = InfoFlow.menu(InfoFlow.tab(InfoFlow.frame(), R.string.warn_tap_name), "路面淹水警戒");
        final ListView list = (ListView) page.findViewById(R.id.MainListView);
        InfoFlow.until(() -> list.getAdapter() != null);
        // Both warning stations precede 永康1, even though 永康1 is first in STATIONS.
        assertEquals("安南1 警戒中,永康2 警戒中,永康1 未警戒", rows(list));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(page.getResources().getColor(R.drawable.warn1), ((TextView) row.findViewById(R.id.WarnStatus)).getCurrentTextColor());
        // InfoTime 2024-06-01T10:00:00 is shown with the T replaced by a space. The next line
        // shows that a "null" retreat time leaves the 退水時間 field empty.
        assertEquals("資料時間:2024-06-01 10:00:00", InfoFlow.text(row, R.id.WarnArea));
        assertEquals("警戒值:0.3\n水深:0.45\n退水時間:", InfoFlow.text(row, R.id.ResInfo));

        Spinner districts = (Spinner) page.findViewById(R.id.oneSpinner);
        // Three spinner rows cover the two districts. Index 1 is 永康區, as the map title later
        // confirms.
        assertEquals(3, districts.getCount());
        districts.setSelection(1);
        // The list does not follow the selection at once, so the test waits for the filtered count
        // before reading rows.
        InfoFlow.until(() -> list.getAdapter().getCount() == 2);
        assertEquals("永康2 警戒中,永康1 未警戒", rows(list));
        assertEquals(page.getResources().getColor(R.drawable.normal),
                ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.WarnStatus)).getCurrentTextColor());

        // Row 1 is 永康1, and the camera target checked below (23.03, 120.25) is its position.
        // Marker 0 is 永康2, so the map carries both listed stations and only the centre follows the
        // tapped one.
        list.getAdapter().getView(1, null, list).findViewById(R.id.ivMapBTN).performClick();
        // Robolectric records a started Intent without launching it, so the test takes the Intent
        // and starts the map activity itself.
        Intent next = AppFlow.waitForNext(page, 3000);
        FragmentActivity map = (FragmentActivity) AppFlow.start(next);
        assertEquals(RoadFloodTainanMapActivity.class, map.getClass());
        assertEquals("路面淹水警戒-永康區", InfoFlow.text(map.getWindow().getDecorView(), R.id.menuTitle));
        // The one-element array lets the lambda hand the map out. settle(300) gives the callback
        // and the marker placement time to run before the markers are read.
        final GoogleMap[] googleMap = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> googleMap[0] = m);
        AppFlow.settle(300);
        List<Marker> markers = googleMap[0].getMarkers();
        assertEquals(2, markers.size());
        assertEquals("永康2", markers.get(0).getTitle());
        // The snippet joins info time, warning level, depth and retreat time; here the retreat
        // time is real and is shown with its T replaced.
        assertEquals("資料時間:2024-06-01 10:00:00\n警戒值:0.3\n水深:0.3\n退水時間:2024-06-01 12:00:00", markers.get(0).getSnippet());
        assertEquals(23.03, googleMap[0].getCameraPosition().target.latitude, 1e-9);
        assertEquals(120.25, googleMap[0].getCameraPosition().target.longitude, 1e-9);
    }

    /** "name status" of each row, comma separated. */
    static String rows(ListView list) {
        // Each row is built with getView and a null convertView, so every row is read, not only
        // those laid out on screen.
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.append(i > 0 ? "," : "").append(InfoFlow.text(row, R.id.StaName)).append(' ')
                    .append(InfoFlow.text(row, R.id.WarnStatus));
        }
        return out.toString();
    }
}
