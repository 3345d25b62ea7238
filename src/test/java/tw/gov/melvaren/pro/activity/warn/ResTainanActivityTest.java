/*
 * Seeds the data store with four reservoirs whose statuses arrive out of order, then opens the
 * warning tab's reservoir page through the frame and the page menu. It checks that the rows are
 * re-sorted by release status, that each row shows the right warn-area text and status colour, and
 * that the first row's detail block formats the shared figures with their units.
 */
package tw.gov.melvaren.pro.activity.warn;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import tw.gov.melvaren.pro.AppFlow;
import tw.gov.melvaren.pro.InfoFlow;
import tw.gov.melvaren.pro.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ResTainanActivityTest {

    /**
     * Only name, status and warn area vary, so every reservoir shares the same time, heights and
     * storage figures, and the ResInfo text checked at the end is the same for any row.
     */
    private static String reservoir(String name, String status, String area) {
        return "{\"st_name\":\"" + name + "\",\"status\":\"" + status + "\",\"warn_area\":\"" + area + "\","
                + "\"info_time\":\"2024-06-01 10:00\",\"water_height\":\"220.5\",\"full_water_height\":\"227\","
                + "\"effective_storage\":\"30000\",\"percentage_of_storage\":\"60\",\"dists\":[\"1\"]}";
    }

    /** Warning tab → menu 水庫洩洪警戒: releasing reservoirs first, then planned, none, no data; coloured by status. */
    @Test
    public void reservoirReleasesAreListedByWarningLevel() throws Exception {
        File store = InfoFlow.store();
        // File order is 未洩洪, 無資料, 洩洪中, 預計洩洪, so the expected order below shows that the page
        // re-sorts the rows rather than keeping file order.
        AppFlow.put(store, "reservoirs.json", "[" + reservoir("曾文水庫", "未洩洪", "") + ","
                + reservoir("白河水庫", "無資料", "無資料") + "," + reservoir("南化水庫", "洩洪中", "玉井區、南化區") + ","
                + reservoir("烏山頭水庫", "預計洩洪", "官田區") + "]");
        Activity warn = InfoFlow.tab(InfoFlow.frame(), R.string.warn_tap_name);
        final Activity page = InfoFlow.menu(warn, "水庫洩洪警戒");
        assertEquals(ResTainanActivity.class, page.getClass());
        final ListView list = (ListView) page.findViewById(R.id.MainListView);
        InfoFlow.until(() -> list.getAdapter() != null);

        // Order after sorting: 洩洪中, 預計洩洪, 未洩洪, 無資料. An empty warn area shows the no_warn_area
        // string, while the area 無資料 shows as an empty text.
        String[][] expected = {{"南化水庫", "洩洪中", "玉井區、南化區"}, {"烏山頭水庫", "預計洩洪", "官田區"},
                {"曾文水庫", "未洩洪", page.getString(R.string.no_warn_area)}, {"白河水庫", "無資料", ""}};
        // Status colours by row: warn1 for releasing, warn2 for planned, and normal for both the
        // not-releasing and the no-data rows.
        int[] colours = {R.drawable.warn1, R.drawable.warn2, R.drawable.normal, R.drawable.normal};
        assertEquals(4, list.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(expected[i][0], InfoFlow.text(row, R.id.StaName));
            assertEquals(expected[i][1], InfoFlow.text(row, R.id.WarnStatus));
            assertEquals(expected[i][2], InfoFlow.text(row, R.id.WarnArea));
            assertEquals(page.getResources().getColor(colours[i]),
                    ((TextView) row.findViewById(R.id.WarnStatus)).getCurrentTextColor());
        }
        // Each shared field goes on its own line with a unit suffix; for example
        // percentage_of_storage "60" becomes 蓄水百分比:60%.
        assertEquals("水情時間:2024-06-01 10:00\n即時水位:220.5(公尺)\n滿水位標高:227(公尺)\n有效蓄水量:30000(萬立方公尺)\n蓄水百分比:60%",
                InfoFlow.text(list.getAdapter().getView(0, null, list), R.id.ResInfo));
    }
}
