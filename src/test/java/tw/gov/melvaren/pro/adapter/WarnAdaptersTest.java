/*
 * Builds each warning-list adapter over a few rows made in code, renders a row with getView under
 * Robolectric and checks one TextView's text and colour against the colour resource its level
 * should take. Both sides are put in the same form, the text, a space and the colour in hex, so a
 * single assertEquals checks text and colour together.
 */
package tw.gov.melvaren.pro.adapter;

import android.content.Context;
import android.widget.Adapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.datatype.LowlandWarn;
import tw.gov.melvaren.pro.datatype.PumpFloodStation;
import tw.gov.melvaren.pro.datatype.PumpStationStatus;
import tw.gov.melvaren.pro.datatype.SubwayStatus;

import static org.junit.Assert.assertEquals;

/** The status texts and colours that the warning lists' adapters give each level. */
@RunWith(RobolectricTestRunner.class)
public class WarnAdaptersTest {
    /**
     * Robolectric's application, used both to build the adapters and to look up the expected
     * colours, so both sides read the same resources.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Renders the row with no recycled view and no parent, so the adapter must inflate a fresh
     * one, then gives the view's text and current text colour as text, a space and hex ARGB
     * digits.
     */
    private String shown(Adapter adapter, int position, int id) {
        TextView view = (TextView) adapter.getView(position, null, null).findViewById(id);
        return view.getText() + " " + Integer.toHexString(view.getCurrentTextColor());
    }

    /**
     * The expected side, in the same hex form as shown; the ids passed in are R.drawable entries
     * read as colours.
     */
    private String colour(int id) {
        return Integer.toHexString(context.getResources().getColor(id));
    }

    @Test
    public void warningLevelsTakeTheirColours() {
        String[] levels = {"一級警戒", "二級警戒", "三級警戒", "未達警戒"};
        // The levels serve as both field arrays; only the SubItemName view is checked.
        Adapter adapter = new TwoFieldCustomAdapter(context, new String[]{"a", "b", "c", "d"}, levels, levels);
        int[] colours = {R.drawable.warn1, R.drawable.warn2, R.drawable.warn3, R.drawable.normal};
        // Row i pairs level i with colour i: 一級警戒 with warn1 through 未達警戒 with normal.
        for (int i = 0; i < 4; i++) {
            assertEquals(levels[i] + " " + colour(colours[i]), shown(adapter, i, R.id.SubItemName));
        }
    }

    @Test
    public void lowlandStatusComesFromWarningAndFloodState() {
        Adapter adapter = new LowlandFieldCustomAdapter(context, new LowlandWarn[]{
                new LowlandWarn("a", "安南區", "t", "正常", "正常"), new LowlandWarn("b", "安南區", "t", "正常", "淹水"),
                new LowlandWarn("c", "安南區", "t", "警戒", "正常"), new LowlandWarn("d", "安南區", "t", "警戒", "淹水")});
        // Flooding alone does not raise a row: a 正常 warning with 淹水 still shows 未警戒 in normal,
        // while under 警戒 the flood state picks 已警戒 in warn2 or 已淹水 in warn1.
        assertEquals("未警戒 " + colour(R.drawable.normal), shown(adapter, 0, R.id.WarnStatus));
        assertEquals("未警戒 " + colour(R.drawable.normal), shown(adapter, 1, R.id.WarnStatus));
        assertEquals("已警戒 " + colour(R.drawable.warn2), shown(adapter, 2, R.id.WarnStatus));
        assertEquals("已淹水 " + colour(R.drawable.warn1), shown(adapter, 3, R.id.WarnStatus));
    }

    @Test
    public void underpassDescriptionsAndFloodSensorCodesTakeTheirColours() {
        ArrayList<SubwayStatus> subways = new ArrayList<SubwayStatus>();
        for (String description : new String[]{"正常", "離線", "已淹水", "警戒中"}) {
            SubwayStatus s = new SubwayStatus();
            s.setSubwayName("x");
            s.setDateTime("t");
            s.setStatusDescriptions(description);
            s.setStatus(new String[]{"0"});
            subways.add(s);
        }
        Adapter adapter = new SubwayStatusAdapter(context, subways);
        int[] colours = {R.drawable.black, R.drawable.gray, R.drawable.red, R.drawable.orange};
        for (int i = 0; i < 4; i++) {
            // The description text is shown unchanged and only its colour follows it: 正常 black, 離線
            // gray, 已淹水 red, 警戒中 orange.
            assertEquals(subways.get(i).getStatusDescription() + " " + colour(colours[i]), shown(adapter, i, R.id.ivStatusDescriptionTV));
        }
        // Status code "0" of the first underpass shows as 未運轉 in the normal colour.
        assertEquals("未運轉 " + colour(R.drawable.normal), shown(adapter, 0, R.id.WarnStatus));

        ArrayList<PumpStationStatus> pumps = new ArrayList<PumpStationStatus>();
        for (String code : new String[]{"0", "2"}) {
            PumpStationStatus p = new PumpStationStatus();
            p.setPumpStationName("p");
            p.setDistrictName("d");
            p.setDateTime("t");
            p.setWaterInnerHeight("1");
            p.setDikeOuterHeight("2");
            p.setStatus(new String[]{"0"});
            p.setAlarmPumpStatus(code);
            PumpFloodStation flood = new PumpFloodStation();
            flood.setName("f");
            flood.setStatus(code);
            // The list field is filled directly; its first station is the one shown in
            // ivFloodStationStatus0TV.
            p.floodStationList.add(flood);
            pumps.add(p);
        }
        Adapter pumpAdapter = new PumpStationStatusAdapter(context, pumps);
        // The same code reads differently by field: "2" is 淹水 in red for a flood station but 警戒 in
        // orange for the alarm pump, while "0" is 正常 in black in both.
        assertEquals("正常 " + colour(R.drawable.black), shown(pumpAdapter, 0, R.id.ivFloodStationStatus0TV));
        assertEquals("淹水 " + colour(R.drawable.red), shown(pumpAdapter, 1, R.id.ivFloodStationStatus0TV));
        assertEquals("正常 " + colour(R.drawable.black), shown(pumpAdapter, 0, R.id.ivAlarmPumpStatusTV));
        assertEquals("警戒 " + colour(R.drawable.orange), shown(pumpAdapter, 1, R.id.ivAlarmPumpStatusTV));
    }
}
