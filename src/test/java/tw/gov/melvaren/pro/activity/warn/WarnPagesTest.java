/*
 * Robolectric tests for the warning tab's pages. Each test writes JSON fixtures into a fresh store
 * with store(), reaches its page with open(), waits for the adapter with list(), and changes the
 * district or basin spinner with pick(). Rows are read through text() and color(), which inflate a
 * new row view on each call. A row tap goes through click(), which returns the page now shown in
 * the list page's ActivityGroup. A map button is checked with assertStationMarker() and markers(),
 * which follow the started map activity and read its GoogleMap markers.
 */
package tw.gov.melvaren.pro.activity.warn;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import tw.gov.melvaren.pro.AppFlow;
import tw.gov.melvaren.pro.InfoFlow;
import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.activity.map.MapForMovablePumpActivity;
import tw.gov.melvaren.pro.activity.map.NewMapV2Activity;
import tw.gov.melvaren.pro.adapter.OneFieldCustomAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The warning tab's pages, each reached from the main menu through the frame and the page menu. */
@RunWith(RobolectricTestRunner.class)
public class WarnPagesTest {
    /**
     * A location and time fragment, not a whole object, spliced between commas into the pump,
     * movable-pump, underpass, river and drain builders. Its time appears later as 05/01 13:00:00
     * or 2024-05-01 13:00:00, depending on the page.
     */
    private static final String PLACE = "'LocationBaseInfo':{'Longitude':120.15,'Latitude':23.05},'DateTime':'2024-05-01T13:00:00'";

    /**
     * Status, alarm and the one flood sensor's FloodStatusID vary per call. DikeOuterHeight is
     * always -999, which the first test expects to be shown as --.
     */
    static String pump(String district, String name, String status, String alarm, int flood) {
        return "{'DistrictInfo':{'DistrictTwName':'" + district + "'},'PumpStationName':'" + name + "'," + PLACE
                + ",'ConnectionStatus':true,'WaterInnerHeight':1.234,'DikeOuterHeight':-999,'PumpStatus':'" + status
                + "','AlarmPumpStatus':'" + alarm + "','WaterInfos':[{'WaterStationName':'" + name + "水位','WaterLevel':2.5}],"
                + "'RainInfos':[{'RainStationName':'" + name + "雨量','Acc10MinRainQty':3.5}],"
                + "'FloodInfos':[{'FloodStationName':'" + name + "淹水','FloodStatusID':" + flood + "}]}";
    }

    /**
     * ConnectionStatus is always false, and the movable-pump test expects it as 故障. RemoteStatus
     * '1' is expected as 遠端.
     */
    static String movablePump(String district, String name, String status, String alarm) {
        return "{'DistrictInfo':{'DistrictTwName':'" + district + "'},'PumpStationName':'" + name + "'," + PLACE
                + ",'ConnectionStatus':false,'WaterInnerHeight':0.5,'PumpStatus':'" + status + "','Alarm':'" + alarm
                + "','RemoteStatus':'1','AutoStatus':'0','PumpOpen':'1'}";
    }

    static String subway(String district, String name, String description, String pumps) {
        return "{'DistrictInfo':{'DistrictTwName':'" + district + "'},'StationTwName':'" + name + "'," + PLACE
                + ",'ConnectionStatus':true,'StatusDescription':'" + description + "','PumpStatus':'" + pumps + "'}";
    }

    /**
     * Several records may share a town_id. The town list then shows one row per town, as the
     * rain-warning test relies on with two stations in 安南區.
     */
    static String rainArea(String townId, String town, String station, String warn) {
        return "{'coun_id':'17','town_id':'" + townId + "','town_name':'" + town + "','name_c':'" + station + "','area':'"
                + town + "','warninfo':'" + warn + "','rainUnit':'1小時','nowRain':'60','alertRain':'40','floodRain':'50'}";
    }

    /**
     * The warning lines are 5.0, 4.0 and 3.0, and the tests expect a level of 1.0 as 未達警戒, 4.2 as
     * 二級警戒 and a 5.2 basin as 一級警戒. warn_area is always 安南區.
     */
    static String river(String id, String name, String basinNo, String basin, double level) {
        return "{'StationID':'" + id + "','StationTwName':'" + name + "','basin_no':'" + basinNo + "','basin_name':'" + basin
                + "','warn_area':'安南區','DrainInfo':{'DrainTwName':'" + basin + "'}," + PLACE + ",'Waterlevel':" + level
                + ",'WarningLineInfo':{'WarningLine1':5.0,'WarningLine2':4.0,'WarningLine3':3.0},'TopLine':8.0}";
    }

    /**
     * The warning lines are 1.5 and 2.0. The tests expect 2.1 as 已達警戒 and 1.0 as 未達警戒. The change
     * value may be empty.
     */
    static String drain(String id, String name, String basinNo, String district, double level, String change) {
        return "{'StationID':'" + id + "','StationTwName':'" + name + "','basin_no':'" + basinNo + "','district':'" + district
                + "','BasinInfo':{'BasinTwName':'鹽水溪'},'DrainInfo':{'DrainTwName':'" + name + "排水'}," + PLACE
                + ",'Waterlevel':" + level + ",'WarningLineInfo':{'MobileWarningLine':1.5,'WarningLine1':2.0},'change':'" + change + "'}";
    }

    static String lowland(String district, String name, String warn, String flood) {
        return "{'StationTwName':'" + name + "','DistrictName':'" + district + "','DateTime':'2024-05-01 13:00','WarningStatus':'"
                + warn + "','FloodStatus':'" + flood + "'}";
    }

    /**
     * AlertType R and Y are expected as 紅色警戒 and 黃色警戒, and an N entry does not appear in the
     * stream list.
     */
    static String mudslide(String town, String village, String no, String type) {
        return "{'Town':'" + town + "','Village':'" + village + "','DebrisNo':'" + no + "','AlertType':'" + type + "'}";
    }

    /** Puts the files (name, JSON written with ' for ") into a new store with the demo account. */
    static File store(String... files) throws Exception {
        File store = InfoFlow.store();
        // Arguments come in name and content pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException at files[i + 1]. Every apostrophe becomes a double quote,
        // so fixture text can't contain a literal one.
        for (int i = 0; i < files.length; i += 2) {
            AppFlow.put(store, files[i], files[i + 1].replace('\'', '"'));
        }
        return store;
    }

    /** From the main menu to the warning tab, then the page menu's row of that name. */
    static Activity open(String menuName) throws Exception {
        return InfoFlow.menu(InfoFlow.tab(InfoFlow.frame(), R.string.warn_tap_name), menuName);
    }

    static ListView list(Activity page, int id) throws Exception {
        // This waits only for a first adapter. Where a later load swaps or refills it, the tests
        // add their own wait on the count or adapter type.
        final ListView list = (ListView) page.findViewById(id);
        InfoFlow.until(() -> list.getAdapter() != null);
        return list;
    }

    /** Picks the spinner row with that text, as the user does, and waits for the list to follow. */
    static void pick(Activity page, String text) throws Exception {
        Spinner spinner = (Spinner) page.findViewById(R.id.oneSpinner);
        InfoFlow.until(() -> spinner.getAdapter() != null);
        // Rows are matched on their MainItemName text. settle(500) lets the list reload for the
        // selection, and a missing text throws instead of leaving the old selection in place.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (text.equals(((TextView) spinner.getAdapter().getView(i, null, spinner).findViewById(R.id.MainItemName)).getText())) {
                spinner.setSelection(i);
                AppFlow.settle(500);
                return;
            }
        }
        throw new AssertionError("no spinner row " + text);
    }

    /** Taps a row of the list and returns the page then shown in the list page's group. */
    static Activity click(ListView list, int position) throws Exception {
        Activity page = (Activity) list.getContext();
        // The position is also passed as the row id. The new page replaces the list page inside
        // its ActivityGroup parent, so it is found through that parent rather than through a
        // started Intent.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppFlow.settle(300);
        return InfoFlow.page((android.app.ActivityGroup) page.getParent());
    }

    static String text(Adapter adapter, int position, int id) {
        // With a null convertView and parent, each call inflates a new row. Clicking a view taken
        // this way uses that row's own listeners.
        return ((TextView) adapter.getView(position, null, null).findViewById(id)).getText().toString();
    }

    static int color(Adapter adapter, int position, int id) {
        return ((TextView) adapter.getView(position, null, null).findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void pumpStationsByDistrictShowPumpingAndFloodSensorStatus() throws Exception {
        // Two stations in two districts. Before the pick the list holds both; after picking 安南區
        // only 海尾抽水站 is left.
        store("warn_pumps.json", "[" + pump("安南區", "海尾抽水站", "1|0", "1", 1) + "," + pump("永康區", "永康抽水站", "0,0", "0", 0) + "]");
        Activity page = open("抽水站即時資訊");
        ListView list = list(page, R.id.MainListView);
        assertEquals(2, list.getAdapter().getCount());
        pick(page, "安南區");
        Adapter rows = list.getAdapter();
        assertEquals(1, rows.getCount());
        assertEquals("海尾抽水站", text(rows, 0, R.id.StaName));
        // Status "1|0" is expected as 運轉中, alarm "1" as 起抽, and FloodStatusID 1 as 警戒 in orange.
        assertEquals("運轉中", text(rows, 0, R.id.WarnStatus));
        assertEquals("起抽", text(rows, 0, R.id.ivAlarmPumpStatusTV));
        assertEquals("警戒", text(rows, 0, R.id.ivFloodStationStatus0TV));
        assertEquals(page.getResources().getColor(R.drawable.orange), color(rows, 0, R.id.ivFloodStationStatus0TV));
        assertEquals("--", text(rows, 0, R.id.ivDikeOuterHeightTV));
    }

    @Test
    public void townRainWarningsLeadToTheTownsRainStations() throws Exception {
        // Three stations in two towns. 安南區 comes first although it appears later in the file, and
        // its row shows 一級警戒 from 海佃站 even though 安南站 is under its warning.
        store("warn_rain_areas.json", "[" + rainArea("710", "永康區", "永康站", "二級警戒") + "," + rainArea("709", "安南區", "安南站", "未達警戒")
                + "," + rainArea("709", "安南區", "海佃站", "一級警戒") + "]");
        Activity page = open("淹水警戒");
        ListView towns = list(page, R.id.MainListView);
        assertEquals(2, towns.getAdapter().getCount());
        assertEquals("安南區", text(towns.getAdapter(), 0, R.id.MainItemName));
        assertEquals("一級警戒", text(towns.getAdapter(), 0, R.id.SubItemName));
        assertEquals(page.getResources().getColor(R.drawable.warn1), color(towns.getAdapter(), 0, R.id.SubItemName));
        assertEquals("二級警戒", text(towns.getAdapter(), 1, R.id.SubItemName));

        // Tapping 安南區 opens its stations with the warning station 海佃站 ahead of 安南站, which is the
        // reverse of file order.
        Activity area = click(towns, 0);
        assertEquals(RstAreaTainanActivity.class, area.getClass());
        Adapter stations = list(area, R.id.MainListView).getAdapter();
        assertEquals(2, stations.getCount());
        assertEquals("海佃站", text(stations, 0, R.id.StaName));
        assertEquals("一級警戒", text(stations, 0, R.id.WarnStatus));
        assertEquals("安南站", text(stations, 1, R.id.StaName));
    }

    @Test
    public void drainageWarningsByBasin() throws Exception {
        store("warn_drains.json", "[" + drain("D04", "新港", "1580", "後壁區", 0.8, "") + "," + drain("D02", "鹽水", "1650", "永康區", 1.0, "0.2")
                + "," + drain("D01", "海尾寮", "1650", "安南區", 2.1, "-1.6") + "," + drain("D03", "八掌", "1580", "後壁區", 0.5, "0") + "]");
        Activity page = open("區域排水警戒");
        ListView list = list(page, R.id.MainListView);
        // a station that sends no change is listed like the others
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("新港", text(list.getAdapter(), 0, R.id.StaName));
        assertEquals("八掌", text(list.getAdapter(), 1, R.id.StaName));
        // Picking basin 1650 lists its two stations: 海尾寮 at 2.1 (over its 2.0 line) comes before
        // 鹽水 at 1.0. WarnCheck is shown only for the station that has reached its line.
        pick(page, "鹽水溪流域");
        Adapter rows = list.getAdapter();
        assertEquals(2, rows.getCount());
        assertEquals("海尾寮", text(rows, 0, R.id.StaName));
        assertEquals("已達警戒", text(rows, 0, R.id.WarnStatus));
        assertEquals(page.getResources().getColor(R.drawable.warn1), color(rows, 0, R.id.WarnStatus));
        assertEquals(View.VISIBLE, rows.getView(0, null, null).findViewById(R.id.WarnCheck).getVisibility());
        assertEquals("未達警戒", text(rows, 1, R.id.WarnStatus));
        assertEquals(View.GONE, rows.getView(1, null, null).findViewById(R.id.WarnCheck).getVisibility());
        assertEquals("時間 : 05/01 13:00:00", text(rows, 0, R.id.WarnArea));

        // a station under its line is on the map too
        rows.getView(1, null, null).findViewById(R.id.webButtonSelector).performClick();
        // The map snippet starts with the status and the full date and time, and 1.0 is written as
        // 1.
        assertStationMarker(page, "鹽水", "未達警戒\n時間:2024-05-01 13:00:00\n水位:1");
    }

    @Test
    public void lowlandFloodingByDistrict() throws Exception {
        // The status shown combines two fields: 警戒 with 淹水 is expected as 已淹水, and 警戒 with 正常 as
        // 已警戒 in warn2.
        store("warn_lowlands.json", "[" + lowland("安南區", "海佃路", "警戒", "淹水") + "," + lowland("永康區", "大灣", "正常", "正常")
                + "," + lowland("安南區", "本淵寮", "警戒", "正常") + "]");
        Activity page = open("低窪地淹水警報");
        ListView list = list(page, R.id.MainListView);
        assertEquals(3, list.getAdapter().getCount());
        pick(page, "安南區");
        Adapter rows = list.getAdapter();
        assertEquals(2, rows.getCount());
        assertEquals("已淹水", text(rows, 0, R.id.WarnStatus));
        assertEquals("已警戒", text(rows, 1, R.id.WarnStatus));
        assertEquals(page.getResources().getColor(R.drawable.warn2), color(rows, 1, R.id.WarnStatus));
    }

    @Test
    public void movablePumpsByDistrictAndOnTheMap() throws Exception {
        // Status "0,1" is expected as 運轉中 even though the first part is 0.
        store("warn_movable_pumps.json", "[" + movablePump("安南區", "移動一號", "0,1", "1") + "," + movablePump("永康區", "移動二號", "0", "0") + "]");
        Activity page = open("沉水式抽水機即時資訊");
        ListView list = list(page, R.id.MainListView);
        pick(page, "安南區");
        Adapter rows = list.getAdapter();
        assertEquals(1, rows.getCount());
        assertEquals("運轉中", text(rows, 0, R.id.WarnStatus));
        assertEquals("故障", text(rows, 0, R.id.ivConnectionStatusTV));
        assertEquals("警戒", text(rows, 0, R.id.ivAlarmTV));
        assertEquals("遠端", text(rows, 0, R.id.ivRemoteStatusTV));

        // The list holds one station after the pick, yet two markers are expected, so the map
        // shows every movable pump, not only the filtered rows.
        rows.getView(0, null, null).findViewById(R.id.webButtonSelector).performClick();
        FragmentActivity map = (FragmentActivity) AppFlow.follow(page, 3000);
        assertEquals(MapForMovablePumpActivity.class, map.getClass());
        final List<Marker> markers = markers(map);
        // The wait re-reads the list that markers() returned, so it relies on that list filling as
        // markers are added.
        InfoFlow.until(() -> markers.size() == 2);
        AppFlow.settle(500);
        assertEquals(2, markers.size());
        assertEquals("移動一號", markers.get(0).getTitle());
        assertEquals(23.05, markers.get(0).getPosition().latitude, 1e-9);
    }

    @Test
    public void mudslideAlertsByDistrictThenTheDistrictsStreams() throws Exception {
        store("warn_mudslides.json", "[" + mudslide("南化區", "玉山里", "DF001", "R") + "," + mudslide("南化區", "西埔里", "DF002", "Y")
                + "," + mudslide("南化區", "北寮里", "DF003", "N") + "," + mudslide("白河區", "仙草里", "DF010", "Y") + "]");
        Activity page = open("土石流警戒");
        ListView list = list(page, R.id.MainListView);
        // Row positions come from a fixed resource array of districts, not from the data, so row 0
        // shows counts of 0 for a district with no entries.
        int nanhua = 5; // the sixth row of R.array.MudslideLevel1
        assertEquals("南化區", text(list.getAdapter(), nanhua, R.id.MainItemName));
        // 南化區 has one R, one Y and one N entry, and both count columns read 1.
        assertEquals("1", text(list.getAdapter(), nanhua, R.id.SubItemName));
        assertEquals("1", text(list.getAdapter(), nanhua, R.id.SubItemName2));
        assertEquals("0", text(list.getAdapter(), 0, R.id.SubItemName));

        Activity streams = click(list, nanhua);
        assertEquals(Mudslide2TainanActivity.class, streams.getClass());
        // Only the R and Y streams are listed; the N stream DF003 is left out.
        Adapter rows = list(streams, R.id.MainListView).getAdapter();
        assertEquals(2, rows.getCount());
        assertEquals("DF001", text(rows, 0, R.id.MainItemName));
        assertEquals("紅色警戒", text(rows, 0, R.id.SubItemName2));
        assertEquals("黃色警戒", text(rows, 1, R.id.SubItemName2));
    }

    @Test
    public void underpassesByDistrict() throws Exception {
        store("warn_subways.json", "[" + subway("永康區", "中正地下道", "抽水中", "10") + "," + subway("安南區", "安中地下道", "已淹水", "0000") + "]");
        Activity page = open("車行地下道即時資訊");
        ListView list = list(page, R.id.MainListView);
        // 永康區 leaves only 中正地下道. With pump string "10" the first pump icon is shown and the second
        // is hidden.
        pick(page, "永康區");
        Adapter rows = list.getAdapter();
        assertEquals(1, rows.getCount());
        assertEquals("中正地下道", text(rows, 0, R.id.StaName));
        assertEquals("抽水中", text(rows, 0, R.id.ivStatusDescriptionTV));
        assertEquals(page.getResources().getColor(R.drawable.blue), color(rows, 0, R.id.ivStatusDescriptionTV));
        View row = rows.getView(0, null, null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ivStatus1).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.ivStatus2).getVisibility());
    }

    @Test
    public void districtWarningsShowTheDistrictsNineListsAndDrillDown() throws Exception {
        // Each of the nine loads gets its own file. Most records are in 安南區 or 永康區, so picking 安南區
        // below is expected to leave one or more rows in each list except the underpass and
        // mudslide lists.
        store("warn_rain_areas.json", "[" + rainArea("710", "永康區", "永康站", "二級警戒") + "," + rainArea("709", "安南區", "海佃站", "一級警戒") + "]",
                "warn_rivers.json", "[" + river("1650H01", "鹽水溪橋", "1650", "鹽水溪", 1.0) + "," + river("1630H01", "曾文溪橋", "1630", "曾文溪", 5.2)
                        + "," + river("1580H01", "八掌溪橋", "1580", "八掌溪", 4.5) + "]",
                "warn_drains.json", "[" + drain("D01", "海尾寮", "1650", "安南區", 2.1, "0") + "," + drain("D02", "大灣", "1650", "永康區", 1.0, "0") + "]",
                "reservoirs.json", "[{'st_name':'曾文水庫','status':'洩洪中','warn_area':'安南區','info_time':'13:00','water_height':'230',"
                        + "'full_water_height':'235','effective_storage':'40000','percentage_of_storage':'80','dists':['709']}]",
                "warn_mudslides.json", "[" + mudslide("南化區", "玉山里", "DF001", "R") + "]",
                "warn_lowlands.json", "[" + lowland("安南區", "海佃路", "警戒", "淹水") + "]",
                "warn_pumps.json", "[" + pump("安南區", "海尾抽水站", "1|0", "1", 2) + "," + pump("永康區", "永康抽水站", "0", "0", 0) + "]",
                "warn_movable_pumps.json", "[" + movablePump("安南區", "移動一號", "1", "0") + "]",
                "warn_subways.json", "[" + subway("永康區", "中正地下道", "正常", "00") + "]");
        Activity page = open("行政區警戒");
        assertEquals(RegionTainanActivity.class, page.getClass());
        ListView rain = list(page, R.id.rstCity_MainListView);
        // The rain list shows both towns before a district is picked.
        InfoFlow.until(() -> rain.getAdapter().getCount() == 2);
        assertEquals("安南區", text(rain.getAdapter(), 0, R.id.MainItemName));

        pick(page, "安南區");
        // the nine loads run one after another; the underpass list comes last
        ListView subways = list(page, R.id.subway_MainListView);
        // OneFieldCustomAdapter holds the 查無資料 placeholder. The district's only underpass is in
        // 永康區, so the wait ends once that placeholder replaces the first adapter.
        InfoFlow.until(() -> subways.getAdapter() instanceof OneFieldCustomAdapter);
        assertEquals("查無資料", text(subways.getAdapter(), 0, R.id.MainItemName));
        assertEquals(1, rain.getAdapter().getCount());
        assertEquals("淹水警戒", ((TextView) page.findViewById(R.id.specialText)).getText().toString());
        // basins of the district's rivers (Administrative info "ar"), the worst first
        Adapter basins = list(page, R.id.wstBasin_MainListView).getAdapter();
        assertEquals(2, basins.getCount());
        assertEquals("曾文溪流域", text(basins, 0, R.id.MainItemName));
        assertEquals("一級警戒", text(basins, 0, R.id.SubItemName));
        assertEquals("鹽水溪流域", text(basins, 1, R.id.MainItemName));
        Adapter drains = list(page, R.id.drain_MainListView).getAdapter();
        assertEquals(1, drains.getCount());
        assertEquals("海尾寮", text(drains, 0, R.id.StaName));
        assertEquals("曾文水庫", text(list(page, R.id.res_MainListView).getAdapter(), 0, R.id.StaName));
        // The one mudslide entry is in 南化區, so 安南區 shows the placeholder.
        assertEquals("查無資料", text(list(page, R.id.mudslide_MainListView).getAdapter(), 0, R.id.MainItemName));
        assertEquals("已淹水", text(list(page, R.id.lowLandWarn_MainListView).getAdapter(), 0, R.id.WarnStatus));
        Adapter pumps = list(page, R.id.pumpStatus_MainListView).getAdapter();
        assertEquals(1, pumps.getCount());
        // FloodStatusID 2 is expected as 淹水.
        assertEquals("淹水", text(pumps, 0, R.id.ivFloodStationStatus0TV));
        assertEquals("移動一號", text(list(page, R.id.movablePump_MainListView).getAdapter(), 0, R.id.StaName));

        Activity area = click(rain, 0);
        assertEquals(RstAreaTainanActivity.class, area.getClass());
        assertEquals("海佃站", text(list(area, R.id.MainListView).getAdapter(), 0, R.id.StaName));
        // Back returns to the region page inside the same group. The settle leaves time for the
        // page to return before it is fetched again from the group.
        area.findViewById(R.id.BackBtn).performClick();
        AppFlow.settle(1500);

        page = InfoFlow.page((android.app.ActivityGroup) area.getParent());
        assertEquals(RegionTainanActivity.class, page.getClass());
        ListView basinList = list(page, R.id.wstBasin_MainListView);
        // The returned page loads its lists again, so the test waits for both basins before
        // tapping 鹽水溪流域 at index 1.
        InfoFlow.until(() -> basinList.getAdapter().getCount() == 2);
        Activity stations = click(basinList, 1);
        assertEquals(WstStaTainanActivity.class, stations.getClass());
        Adapter rows = list(stations, R.id.MainListView).getAdapter();
        assertEquals(1, rows.getCount());
        assertEquals("鹽水溪橋", text(rows, 0, R.id.StaName));
        assertEquals("未達警戒", text(rows, 0, R.id.WarnStatus));
        rows.getView(0, null, null).findViewById(R.id.webButtonSelector).performClick();
        assertStationMarker(stations, "鹽水溪橋", "未達警戒\n時間:2024-05-01 13:00:00\n水位:1");
        stations.findViewById(R.id.BackBtn).performClick();
        AppFlow.settle(1500);

        page = InfoFlow.page((android.app.ActivityGroup) stations.getParent());
        TextView banner = (TextView) page.findViewById(R.id.specialText);
        InfoFlow.until(() -> "淹水警戒".equals(banner.getText().toString()));
        // Picking 南化區 fills the mudslide list and changes the banner, because no rain record
        // belongs to that district.
        pick(page, "南化區");
        ListView mudslides = list(page, R.id.mudslide_MainListView);
        InfoFlow.until(() -> "南化區".equals(text(mudslides.getAdapter(), 0, R.id.MainItemName)));
        assertEquals("紅色警戒:1", text(mudslides.getAdapter(), 0, R.id.SubItemName));
        // no rain warning in this district: the banner follows
        InfoFlow.until(() -> "未達淹水警戒".equals(banner.getText().toString()));
        Activity streams = click(mudslides, 0);
        assertEquals(Mudslide2TainanActivity.class, streams.getClass());
        assertEquals("DF001", text(list(streams, R.id.MainListView).getAdapter(), 0, R.id.MainItemName));
    }

    @Test
    public void dashboardThenWarningSummaryWithItsGroupsAndStationMap() throws Exception {
        // The two pumps differ in alarm, "2" against "0", and the summary's pump group counts one,
        // so only 海尾抽水站 is counted there.
        store("warn_pumps.json", "[" + pump("安南區", "海尾抽水站", "0|0", "2", 0) + "," + pump("永康區", "永康抽水站", "0,0", "0", 0) + "]",
                "warn_rain_stations.json", "[{'StationTwName':'麻豆','RainfallStatus':'豪雨','Acc10MinuteRainQty':'5','Acc1HourRainQty':'40',"
                        + "'Acc3HourRainQty':'90','Acc6HourRainQty':'150','Acc12HourRainQty':'210','Acc24HourRainQty':230,'DateTime':'2024-05-01T13:00:00'},"
                        + "{'StationTwName':'新營','RainfallStatus':'','Acc10MinuteRainQty':'0','Acc1HourRainQty':'0','Acc3HourRainQty':'0',"
                        + "'Acc6HourRainQty':'0','Acc12HourRainQty':'0','Acc24HourRainQty':10,'DateTime':'2024-05-01T13:00:00'}]",
                "warn_rivers.json", "[" + river("1630H01", "曾文溪橋", "1630", "曾文溪", 4.2) + "," + river("1650H01", "鹽水溪橋", "1650", "鹽水溪", 1.0) + "]",
                "warn_drains.json", "[" + drain("D01", "海尾寮", "1650", "安南區", 2.1, "0") + "," + drain("D02", "大灣", "1650", "永康區", 1.0, "0") + "]",
                "roadflood.json", "[{'StationName':'海佃路口','DistrictName':'安南區','InfoTime':'2024-05-01T13:00','WarningLevel':10,"
                        + "'WaterInner':15,'Longitude':120.1,'Latitude':23.0,'RetreatTime':'null'}]");
        // The warning tab opens on SummaryActivity, and its web view URL is checked only for the
        // dashboard page and the time parameter.
        Activity dashboard = InfoFlow.tab(InfoFlow.frame(), R.string.warn_tap_name);
        assertEquals(SummaryActivity.class, dashboard.getClass());
        String url = shadowOf((WebView) dashboard.findViewById(R.id.ivSummaryWV)).getLastLoadedUrl();
        assertTrue(url, url.contains("RealtimeCompositeDashboard.html?time="));

        dashboard.findViewById(R.id.ivSummaryBTN).performClick();
        Activity summary = AppFlow.follow(dashboard, 3000);
        assertEquals(Summary2Activity.class, summary.getClass());
        ExpandableListView groups = (ExpandableListView) summary.findViewById(R.id.ivExpandableListView);
        InfoFlow.until(() -> groups.getExpandableListAdapter() != null);
        ExpandableListAdapter adapter = groups.getExpandableListAdapter();
        String[] counts = new String[6];
        for (int i = 0; i < 6; i++) {
            View group = adapter.getGroupView(i, false, null, groups);
            counts[i] = ((TextView) group.findViewById(R.id.ivNameTV)).getText() + " " + ((TextView) group.findViewById(R.id.ivNumberTV)).getText();
        }
        // Every rain, river, drain and road-flood record is counted. 水庫 is 0 because no reservoir
        // file was written.
        assertEquals("[抽水站 1, 雨量站 2, 河川局水位站 2, 區排水位站 2, 水庫 0, 路面淹水站 1]", java.util.Arrays.toString(counts));
        View pumpView = adapter.getChildView(0, 0, false, null, groups);
        // Alarm "2" is expected as 警戒 here, while alarm "1" gave 起抽 in the pump-station test.
        assertEquals("警戒", ((TextView) pumpView.findViewById(R.id.ivAlarmPumpStatusTV)).getText().toString());
        View rainView = adapter.getChildView(1, 0, false, null, groups);
        assertEquals(0xfff16200, ((TextView) rainView.findViewById(R.id.ivNameTV)).getCurrentTextColor());
        // Group 2 child 0 is 曾文溪橋 at 4.2, between the 4.0 and 5.0 lines, so it is expected as
        // 二級警戒.
        View river = adapter.getChildView(2, 0, true, null, groups);
        assertEquals("二級警戒", ((TextView) river.findViewById(R.id.WarnStatus)).getText().toString());

        river.findViewById(R.id.webButtonSelector).performClick();
        assertStationMarker(summary, "曾文溪橋", "二級警戒\n時間:2024-05-01 13:00:00\n水位:4.2");

        // a drainage station under its line keeps its own status on its map
        View drain = adapter.getChildView(3, 1, true, null, groups);
        assertEquals("未達警戒", ((TextView) drain.findViewById(R.id.WarnStatus)).getText().toString());
        drain.findViewById(R.id.webButtonSelector).performClick();
        assertStationMarker(summary, "大灣", "未達警戒\n時間:2024-05-01 13:00:00\n水位:1");
    }

    /** The station map that the page just started shows the station's marker, its snippet starting so. */
    static void assertStationMarker(Activity page, String name, String snippet) throws Exception {
        // The map must be NewMapV2Activity with exactly one marker. startsWith allows further
        // snippet lines after the part that is checked.
        FragmentActivity map = (FragmentActivity) AppFlow.follow(page, 3000);
        assertEquals(NewMapV2Activity.class, map.getClass());
        final List<Marker> markers = markers(map);
        InfoFlow.until(() -> markers.size() == 1);
        assertEquals(name, markers.get(0).getTitle());
        assertTrue(markers.get(0).getSnippet(), markers.get(0).getSnippet().startsWith(snippet));
    }

    /** The markers of a map page's map, as the map stand-in keeps them. */
    static List<Marker> markers(FragmentActivity page) {
        // The getMapAsync callback adds the marker list, and AppFlow.idle() must let it run first.
        // If it has not run, get(0) throws IndexOutOfBoundsException.
        final List<List<Marker>> map = new ArrayList<List<Marker>>();
        ((SupportMapFragment) page.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(googleMap -> map.add(googleMap.getMarkers()));
        AppFlow.idle();
        return map.get(0);
    }
}
