package tw.gov.melvaren.pro.activity.news;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import tw.gov.melvaren.pro.AppFlow;
import tw.gov.melvaren.pro.InfoFlow;
import tw.gov.melvaren.pro.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The news tab: this device's news by category, read marks, one item's content and link. */
@RunWith(RobolectricTestRunner.class)
public class NewsTainanListActivityTest {

    private static String news(String key, String title, String date, String type, String district, String url) {
        return "{\"KEY\":\"" + key + "\",\"TITLE\":\"" + title + "\",\"DATE\":\"" + date + "\",\"TYPE\":\"" + type + "\","
                + (district == null ? "" : "\"District\":\"" + district + "\",") + "\"Content\":\"" + title + "的內容\",\"URL\":\"" + url + "\"}";
    }

    /** News for the whole city and for two districts. */
    private static File store() throws Exception {
        File store = InfoFlow.store();
        AppFlow.put(store, "news.json", "[" + news("n1", "抽水站測試", "2024-05-01T09:00:00", "1", null, "https://example.org/pump")
                + "," + news("n2", "豪雨特報", "2024-06-02T14:30:00", "2", null, "") + ","
                + news("n3", "東區停水", "2024-06-03T08:00:00", "3", "701", "") + ","
                + news("n4", "南區道路封閉", "2024-06-04T08:00:00", "3", "702", "") + "]");
        return store;
    }

    /**
     * The frame reached from the main menu. At its first start the app registered this device's token for all
     * districts; the stand-in then holds it for district 701 only, as after the user's own choice.
     */
    private static TabActivity frameRegisteredFor701(File store) throws Exception {
        TabActivity frame = InfoFlow.frame();
        final String[] token = new String[1];
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(result -> token[0] = result.getToken());
        final File registrations = new File(store, "registrations.json");
        InfoFlow.until(() -> token[0] != null && registrations.isFile()
                && new String(Files.readAllBytes(registrations.toPath()), StandardCharsets.UTF_8).contains(token[0]));
        AppFlow.put(store, "registrations.json", "{\"" + token[0] + "\":\"701\"}");
        return frame;
    }

    /** "title:colour" of each row, black for unread and gray for read, comma separated. */
    private static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView title = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.TitleItem);
            int colour = title.getCurrentTextColor();
            out.append(i > 0 ? "," : "").append(title.getText()).append(':').append(
                    colour == list.getResources().getColor(R.drawable.gray) ? "gray"
                            : colour == list.getResources().getColor(R.drawable.black) ? "black" : "?");
        }
        return out.toString();
    }

    /** How many times the page's receiver of the app's finish broadcast is registered. */
    private static long finishReceivers(Activity page) {
        Object receiver = ReflectionHelpers.getField(page, "broadcastReceiver");
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(registered -> registered.broadcastReceiver == receiver).count();
    }

    private static ListView loaded(Activity page, int rows) throws Exception {
        final ListView list = (ListView) page.findViewById(R.id.MainListView);
        InfoFlow.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    /** Tab 訊息: the device's news, newest first; an item opens its time, text and link, and is then marked read. */
    @Test
    public void newsOfThisDeviceOpenAndAreMarkedRead() throws Exception {
        Activity page = InfoFlow.tab(frameRegisteredFor701(store()), R.string.msg_tap_name);
        ListView list = loaded(page, 3);
        assertEquals("東區停水:black,豪雨特報:black,抽水站測試:black", rows(list));
        assertEquals("2024-05-01T09:00:00", InfoFlow.text(list.getAdapter().getView(2, null, list), R.id.DateItem));

        ActivityGroup group = (ActivityGroup) page.getParent();
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        final Activity content = InfoFlow.page(group);
        assertEquals(NewsTainanContentActivity.class, content.getClass());
        InfoFlow.until(() -> InfoFlow.text(content.getWindow().getDecorView(), R.id.DataTime).equals("2024-05-01 09:00:00"));
        View screen = content.getWindow().getDecorView();
        assertEquals("抽水站測試的內容", InfoFlow.text(screen, R.id.ItemText));
        TextView link = (TextView) screen.findViewById(R.id.URLText);
        assertEquals("https://example.org/pump", link.getText().toString());
        assertEquals(content.getResources().getColor(R.drawable.blue), link.getCurrentTextColor());
        link.performClick();
        Intent browser = AppFlow.waitForNext(content, 2000);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/pump", browser.getDataString());

        // the screen goes off and on again: the page stays registered once for the finish broadcast,
        // and it is released when back closes it
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(group);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(group);
        assertEquals(1, finishReceivers(content));
        screen.findViewById(R.id.BackBtn).performClick();
        AppFlow.idle();
        assertEquals(0, finishReceivers(content));
        assertEquals("東區停水:black,豪雨特報:black,抽水站測試:gray", rows(loaded(InfoFlow.page(group), 3)));
    }

    /** The category picked shows only its news, and is the one shown when the news page opens again. */
    @Test
    public void categoryFiltersNewsAndIsKept() throws Exception {
        TabActivity frame = frameRegisteredFor701(store());
        Activity page = InfoFlow.tab(frame, R.string.msg_tap_name);
        loaded(page, 3);
        Spinner categories = (Spinner) page.findViewById(R.id.oneSpinner);
        assertEquals("防災訊息", InfoFlow.text(categories.getAdapter().getView(2, null, categories), R.id.MainItemName));
        categories.setSelection(2);
        assertEquals("豪雨特報:black", rows(loaded(page, 1)));

        page = InfoFlow.tab(frame, R.string.msg_tap_name);
        assertEquals(2, ((Spinner) page.findViewById(R.id.oneSpinner)).getSelectedItemPosition());
        assertEquals("豪雨特報:black", rows(loaded(page, 1)));
    }
}
