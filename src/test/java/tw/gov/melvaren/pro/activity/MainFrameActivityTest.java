/*
 * Tests the water-info frame: its five tabs hold the expected pages in order, a page's menu opens
 * a sub-page, and the HOME key finishes the pages and then the frame. A "tab" extra on the
 * starting intent selects the tab shown first.
 */
package tw.gov.melvaren.pro.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import tw.gov.melvaren.pro.AppFlow;
import tw.gov.melvaren.pro.InfoFlow;
import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.activity.warn.RstCityTainanActivity;
import tw.gov.melvaren.pro.activity.warn.SummaryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainFrameActivityTest {

    /**
     * Each tab's content intent carries the page's full class name in the "fullclassName" extra,
     * so the page is known without starting it.
     */
    private static String currentPage(TabActivity frame) {
        return shadowOf(shadowOf(frame.getTabHost()).getCurrentTabSpec()).getContentAsIntent().getStringExtra("fullclassName");
    }

    @Test
    public void waterButtonOpensFiveTabsWhosePagesSwitchByMenuAndHomeClosesThem() throws Exception {
        InfoFlow.store();
        TabActivity frame = InfoFlow.frame();
        List<String> pages = new ArrayList<String>();
        TabHost host = frame.getTabHost();
        // Visits tabs 0 to 4 and strips the common package prefix for a short comparison.
        for (int i = 0; i < 5; i++) {
            host.setCurrentTab(i);
            pages.add(currentPage(frame).replace("tw.gov.melvaren.pro.activity.", ""));
        }
        assertEquals("[warn.SummaryActivity, obs.ObsRstTainanMainActivity, cwbimg.RainFallMainActivity,"
                + " cctv.CCTVPumpStationActivity, news.NewsTainanListActivity]", pages.toString());

        // Opens the summary tab's page, and its menu item opens the flood alert page below it.
        Activity summary = InfoFlow.tab(frame, R.string.warn_tap_name);
        assertTrue(summary instanceof SummaryActivity);
        Activity rstCity = InfoFlow.menu(summary, "淹水警戒");
        assertTrue(rstCity instanceof RstCityTainanActivity);

        // HOME: the frame tells the pages to finish, then finishes itself
        frame.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME));
        AppFlow.idle();
        assertTrue(rstCity.isFinishing());
        assertTrue(frame.isFinishing());
    }

    @Test
    public void tabExtraOpensThatTab() throws Exception {
        InfoFlow.store();
        // A plain activity gives the intent a context; the extra 4 picks the fifth tab, the news
        // list.
        Intent intent = new Intent(Robolectric.setupActivity(Activity.class), MainFrameActivity.class).putExtra("tab", 4);
        TabActivity frame = Robolectric.buildActivity(MainFrameActivity.class, intent).setup().get();
        assertEquals("tw.gov.melvaren.pro.activity.news.NewsTainanListActivity", currentPage(frame));
    }
}
