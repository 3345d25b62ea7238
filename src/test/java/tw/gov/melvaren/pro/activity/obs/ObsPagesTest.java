/*
 * Tests the real-time information tab by writing rain-station, tide-chart, reservoir and
 * road-flood files into the data store with AppFlow.put or InfoFlow.png, then opening the tab or
 * one of its menu pages and reading what the page shows. Each test writes its files before it
 * opens the page, because the pages read them as they load. The assertions pass conditions to
 * InfoFlow.until so that adapters and images have been filled before rows are read. rain builds
 * one station record, and group joins a group row's four texts so that a whole row can be compared
 * as one string.
 */
package tw.gov.melvaren.pro.activity.obs;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import tw.gov.melvaren.pro.AppFlow;
import tw.gov.melvaren.pro.InfoFlow;
import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.activity.warn.RoadFloodTainanActivityTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The real-time information tab and the pages of its menu. */
@RunWith(RobolectricTestRunner.class)
public class ObsPagesTest {

    /**
     * Builds a new frame each time and switches to the tab titled realinfo_tap_name, so the page
     * reads whatever the test has just written to the store.
     */
    private static Activity realTimeTab() throws Exception {
        return InfoFlow.tab(InfoFlow.frame(), R.string.realinfo_tap_name);
    }

    /**
     * The 1-, 3-, 6- and 12-hour amounts are fixed at 40, 70, 90 and 110 mm; only the 10-minute
     * and 24-hour amounts vary. StationID ends in the name's length, so "麻豆" gives "C0X2".
     */
    private static String rain(String name, String district, double tenMinutes, double day) {
        return "{\"StationTwName\":\"" + name + "\",\"StationID\":\"C0X" + name.length() + "\",\"DistrictInfo\":{\"DistrictTwName\":\""
                + district + "\"},\"RainfallStatus\":\"大雨\",\"Acc10MinuteRainQty\":" + tenMinutes + ",\"Acc1HourRainQty\":40,"
                + "\"Acc3HourRainQty\":70,\"Acc6HourRainQty\":90,\"Acc12HourRainQty\":110,\"Acc24HourRainQty\":" + day
                + ",\"DateTime\":\"2024-06-01T10:00:00\"}";
    }

    /** Tab 即時資訊: every rain station with its district and the rain of the chosen period, coloured by its 24-hour rain. */
    @Test
    public void realTimeTabListsRainStationsByPeriod() throws Exception {
        // The three 24-hour amounts, 120, 600 and 35 mm, each fall in a different colour band, and
        // those bands are checked below.
        File store = InfoFlow.store();
        AppFlow.put(store, "warn_rain_stations.json", "[" + rain("麻豆", "麻豆區", 12.5, 120) + "," + rain("玉井", "玉井區", 3, 600) + ","
                + rain("新營", "新營區", 0, 35) + "]");
        Activity page = realTimeTab();
        assertEquals(ObsRstTainanMainActivity.class, page.getClass());
        final ExpandableListView list = (ExpandableListView) page.findViewById(R.id.ivExpandableListView);
        // Waits for all three stations to become groups before any row is read.
        InfoFlow.until(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 3);
        ExpandableListAdapter rows = list.getExpandableListAdapter();
        View first = rows.getGroupView(0, false, null, list);
        // With the spinner's default period, the fourth text is the 10-minute amount, so 麻豆 shows
        // 12.5(mm).
        assertEquals("1 麻豆區 麻豆 12.5(mm)", group(first));
        // The colour depends on the 24-hour amount, not on the amount shown: 120 mm gives green
        // 0xff009300, and 600 mm for 玉井 gives 0xff8b028b.
        assertEquals(0xff009300, ((TextView) first.findViewById(R.id.MainItem2)).getCurrentTextColor());
        assertEquals(0xff8b028b, ((TextView) rows.getGroupView(1, false, null, list).findViewById(R.id.MainItem2)).getCurrentTextColor());
        // under 80 mm in 24 hours: listed, in the grey band
        assertEquals(0xff5e5e5e, ((TextView) rows.getGroupView(2, false, null, list).findViewById(R.id.MainItem2)).getCurrentTextColor());
        // Each group has one child, a single text that lists every period and the data time, with
        // the "T" of the ISO time replaced by a space.
        assertEquals("10分鐘雨量:12.5(mm)\n1小時雨量:40(mm)\n3小時雨量:70(mm)\n6小時雨量:90(mm)\n12小時雨量:110(mm)\n"
                + "24小時雨量:120(mm)\n資料時間:2024-06-01 10:00:00", rows.getChild(0, 0));

        ((Spinner) page.findViewById(R.id.oneSpinner)).setSelection(5);
        // Spinner position 5 selects the 24-hour period, so 麻豆's row must end in 120(mm). The
        // check sits in until because the row changes only after the selection has been handled.
        InfoFlow.until(() -> group(list.getExpandableListAdapter().getGroupView(0, false, null, list)).endsWith(" 120(mm)"));
    }

    /** A station that lacks a period's rain is left out; the stations after it are still listed, each with its child. */
    @Test
    public void stationLackingAFieldIsLeftOut() throws Exception {
        // String replace drops 玉井's 12-hour field, so the file holds three stations but only two
        // can be listed.
        AppFlow.put(InfoFlow.store(), "warn_rain_stations.json", "[" + rain("麻豆", "麻豆區", 12.5, 120) + ","
                + rain("玉井", "玉井區", 3, 600).replace("\"Acc12HourRainQty\":110,", "") + "," + rain("新營", "新營區", 0, 35) + "]");
        final ExpandableListView list = (ExpandableListView) realTimeTab().findViewById(R.id.ivExpandableListView);
        InfoFlow.until(() -> list.getExpandableListAdapter() != null);
        ExpandableListAdapter rows = list.getExpandableListAdapter();
        assertEquals(2, rows.getGroupCount());
        // 新營 comes after the skipped station and is numbered 2, its place in the list rather than
        // its place in the file.
        assertTrue(group(rows.getGroupView(1, false, null, list)).startsWith("2 新營區 新營 "));
        // Group 1 still has its one child, so the child rows stay in line with the groups after a
        // station is skipped.
        assertEquals(1, rows.getChildrenCount(1));
    }

    /** Menu 潮汐資訊: the tide chart of the first station, then of the station picked. */
    @Test
    public void tideChartByStation() throws Exception {
        File store = InfoFlow.store();
        // The chart files differ only in size, so the size InfoFlow.shown reports tells which
        // station's chart is on screen: 8x5 for the first, 6x9 for 將軍.
        InfoFlow.png(store, "Tidal/anping.png", 8, 5);
        InfoFlow.png(store, "Tidal/jiangjun.png", 6, 9);
        Activity page = InfoFlow.menu(realTimeTab(), "潮汐資訊");
        assertEquals(ObsTidalTainanActivity.class, page.getClass());
        final ImageView chart = (ImageView) page.findViewById(R.id.imgview);
        InfoFlow.until(() -> InfoFlow.shown(chart).equals("8x5"));
        Spinner stations = (Spinner) page.findViewById(R.id.oneSpinner);
        assertEquals("將軍", InfoFlow.text(stations.getAdapter().getView(1, null, stations), R.id.MainItemName));
        stations.setSelection(1);
        InfoFlow.until(() -> InfoFlow.shown(chart).equals("6x9"));
    }

    /** Menu 水庫資訊 and 路面淹水資訊: the reservoir and road-flood lists of the warning pages, titled as information. */
    @Test
    public void reservoirAndRoadFloodInformation() throws Exception {
        File store = InfoFlow.store();
        // warn_area is empty, and the row is expected to show the no_warn_area string in its
        // place.
        AppFlow.put(store, "reservoirs.json", "[{\"st_name\":\"曾文水庫\",\"status\":\"未洩洪\",\"warn_area\":\"\",\"info_time\":\"10:00\","
                + "\"water_height\":\"220\",\"full_water_height\":\"227\",\"effective_storage\":\"3\",\"percentage_of_storage\":\"60\"}]");
        // Reuses the station list of the road-flood warning test, so both pages read the same
        // data.
        AppFlow.put(store, "roadflood.json", RoadFloodTainanActivityTest.STATIONS);
        Activity page = InfoFlow.menu(realTimeTab(), "水庫資訊");
        assertEquals(ObsResTainanActivity.class, page.getClass());
        final ListView reservoirs = (ListView) page.findViewById(R.id.MainListView);
        InfoFlow.until(() -> reservoirs.getAdapter() != null);
        View row = reservoirs.getAdapter().getView(0, null, reservoirs);
        assertEquals("曾文水庫 未洩洪 " + page.getString(R.string.no_warn_area), InfoFlow.text(row, R.id.StaName) + " "
                + InfoFlow.text(row, R.id.WarnStatus) + " " + InfoFlow.text(row, R.id.WarnArea));

        // The road-flood page is opened from the reservoir page's menu, not from the tab.
        page = InfoFlow.menu(page, "路面淹水資訊");
        assertEquals(ObsRoadFloodActivity.class, page.getClass());
        final ListView stations = (ListView) page.findViewById(R.id.MainListView);
        InfoFlow.until(() -> stations.getAdapter() != null);
        ((Spinner) page.findViewById(R.id.oneSpinner)).setSelection(2);
        // Spinner position 2 narrows the list to a single station, 安南1.
        InfoFlow.until(() -> stations.getAdapter().getCount() == 1);
        assertEquals("安南1", InfoFlow.text(stations.getAdapter().getView(0, null, stations), R.id.StaName));
        // After the district is picked, RoadFloodWarn's static stTitle holds the information title
        // with that district appended.
        assertEquals("路面淹水資訊-安南區", tw.gov.melvaren.pro.datatype.RoadFloodWarn.stTitle);
    }

    /**
     * The texts are joined in this order: id, district, station name, then the amount with its
     * unit.
     */
    private static String group(View row) {
        return InfoFlow.text(row, R.id.IdItem) + " " + InfoFlow.text(row, R.id.MainItem1) + " "
                + InfoFlow.text(row, R.id.MainItem2) + " " + InfoFlow.text(row, R.id.SubItem);
    }
}
