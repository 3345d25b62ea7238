package tw.gov.melvaren.pro;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper for the water-information pages: a store with the demo account, the tab frame reached from the
 * main menu, a tab's page started as the device's TabHost would, and a page's menu used as a user does.
 */
public class InfoFlow {

    /** A new store holding the demo account (with the water-information flag). */
    public static File store() throws Exception {
        File store = AppFlow.newStore();
        String no = "\":\"false\",\"";
        AppFlow.put(store, "accounts.json", "[{\"account\":\"demo\",\"password\":\"demo\",\"name\":\"Demo\","
                + "\"remoteAccount\":\"demo\",\"type\":\"3\",\"department\":\"Water\",\"isWater\":\"true\",\"isInspect"
                + no + "isQueryInDisister" + no + "isPortablePumpMaintain" + no + "isRemoteEngineering" + no
                + "isInDisasterInspect" + no + "isUnderPrivileged" + no + "isPeriodicInspect\":\"false\"}]");
        return store;
    }

    /** Signs in, presses the main menu's water-information button and opens the frame it starts. */
    public static TabActivity frame() throws Exception {
        Activity menu = AppFlow.signIn("demo", "demo");
        menu.findViewById(R.id.ivTNWaterBtn).performClick();
        return (TabActivity) AppFlow.follow(menu, 5000);
    }

    /** Starts the content of the frame's tab with that name and returns the page inside its group. */
    public static Activity tab(TabActivity frame, int tabName) throws Exception {
        TabHost.TabSpec spec = shadowOf(frame.getTabHost()).getSpecByTag(frame.getString(tabName));
        Intent content = shadowOf(spec).getContentAsIntent();
        return page((ActivityGroup) AppFlow.start(content));
    }

    public static Activity page(ActivityGroup group) {
        return group.getLocalActivityManager().getCurrentActivity();
    }

    /** Opens the page's menu, clicks the row with that name and returns the page now in the group. */
    public static Activity menu(Activity page, String name) {
        page.findViewById(R.id.menuButtonSelector).performClick();
        AppFlow.idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.pop_list);
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, list);
            if (name.equals(text(row, R.id.menu_name))) {
                list.performItemClick(row, i, i);
                AppFlow.idle();
                return page((ActivityGroup) page.getParent());
            }
        }
        throw new AssertionError("no menu row " + name);
    }

    /** Runs the main looper until the condition holds (background loads reach the screen), at most 10 s. */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            AppFlow.settle(50);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
        assertTrue("condition not met in time", condition.call());
    }

    /** The text of the view with that id under root (a list row, a page). */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Writes a PNG of the given size into the store, at images/ + the path the app requests; its size tells it apart. */
    public static void png(File store, String path, int width, int height) throws Exception {
        File f = new File(store, "images/" + path);
        f.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", f);
    }

    /** "width x height" of the bitmap an ImageView shows, or "none". */
    public static String shown(ImageView view) {
        Drawable d = view.getDrawable();
        if (!(d instanceof BitmapDrawable)) {
            return "none";
        }
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        return b.getWidth() + "x" + b.getHeight();
    }
}
