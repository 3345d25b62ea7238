/*
 * Drives the camera tab of the water-information frame and its menu under Robolectric, from
 * sign-in to the viewers. setUp gives each test a fresh store with accounts, police districts,
 * police cameras and small PNGs whose widths (4 to 6) tell which image a viewer is showing, and it
 * empties the in-memory favourites. Each test moves between pages by clicking list rows or menu
 * entries, waits for background loads with until, and checks row texts, titles, the shown bitmap's
 * width and the favourites read back from the app's private "CCTVHotSpot" file. Pages reached
 * through open, back and current must be hosted in an ActivityGroup, because current casts the
 * page's parent to one.
 */
package tw.gov.melvaren.pro.activity.cctv;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import tw.gov.melvaren.pro.AppFlow;
import tw.gov.melvaren.pro.InfoFlow;
import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.activity.survey.SurveySampleMapActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera pages of the water-information frame's camera tab and its menu, from the main menu on. */
@RunWith(RobolectricTestRunner.class)
public class CctvTest {
    /**
     * Fresh per test; png writes beneath its "images" folder, and later AppFlow.put calls in a
     * test add data to it.
     */
    private File store;
    /**
     * Used to seed and clear the favourites list and to find the file that saved() reads.
     */
    private Application app;

    /**
     * Camera C1 belongs to district D1, and C2 and C3 belong to D2, so choosing the second
     * district leaves exactly two rows.
     */
    @Before
    public void setUp() throws Exception {
        store = AppFlow.newStore();
        AppFlow.put(store, "accounts.json", new String(Files.readAllBytes(new File("stubs/server/data/accounts.json").toPath()), "UTF-8"));
        AppFlow.put(store, "police_account.json", "{\"account\":\"YOUR_ACCOUNT\",\"password\":\"YOUR_PASSWORD\"}");
        AppFlow.put(store, "police_districts.json", "[{\"DistrictID\":\"D1\",\"DistrictTwName\":\"安南區\"},{\"DistrictID\":\"D2\",\"DistrictTwName\":\"永康區\"}]");
        AppFlow.put(store, "police_cameras.json", "[{\"DistrictID\":\"D1\",\"CamName\":\"C1\",\"DisplayStr\":\"安和路口\"},"
                + "{\"DistrictID\":\"D2\",\"CamName\":\"C2\",\"DisplayStr\":\"中正路口\"},{\"DistrictID\":\"D2\",\"CamName\":\"C3\",\"DisplayStr\":\"中華路口\"}]");
        // Police snapshot Ci is i+3 wide, so C1, C2 and C3 are 4, 5 and 6 wide, and a viewer
        // showing C3 has a 6-wide image.
        for (int i = 1; i <= 3; i++) {
            png("GetPoliceCCTVURL/snapshot/C" + i + ".jpg", i + 3);
        }
        // Frames 01 and 02 under 101 are 4 and 5 wide, so a viewer that alternates them shows 4,
        // then 5, then 4 again. The single frame under 148 is 6 wide and identifies the mudslide
        // viewer.
        png("TainanWstCCTVJson/P01/101/01.jpg", 4);
        png("TainanWstCCTVJson/P01/101/02.jpg", 5);
        png("TainanWstCCTVJson/P01/148/01.jpg", 6);
        app = RuntimeEnvironment.getApplication();
        // Without this, favourites left by an earlier test would stay in the list, and the camera
        // tab would open the favourites page instead of the pump-station list that the tests
        // expect when no favourite exists.
        CCTVHotSpot.getCCTVList(app).clear();
    }

    /** A PNG image of that width in the store at images/<path>. */
    private void png(String path, int width) throws Exception {
        File f = new File(store, "images/" + path);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        // Only the width varies and the height is fixed at 3, so the tests compare widths alone.
        Bitmap.createBitmap(width, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** Signs in, opens the water-information frame and starts its camera tab; returns the page shown there. */
    private static Activity cameraTab() throws Exception {
        return InfoFlow.tab(InfoFlow.frame(), R.string.monitor_tap_name);
    }

    /** Runs the main looper, its clock and the background work until the condition holds. */
    private static void until(Callable<Boolean> condition) throws Exception {
        // Each round settles background work for 50 ms and advances the main looper clock by 50
        // ms, for at most 100 rounds, which is about 5 s of simulated time. The loop stops as soon
        // as the condition holds. The final check calls the condition once more, so a condition
        // that never held fails the test with a message.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            AppFlow.settle(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("condition not met in time", condition.call());
    }

    private static Activity current(Activity page) {
        // Clicks and back presses change the page inside the group, so the caller's old reference
        // is stale afterwards. This asks the group which page it shows now.
        return InfoFlow.page((ActivityGroup) page.getParent());
    }

    /** Clicks the list row with that text; returns the page the group shows next. */
    private static Activity open(Activity page, String text) throws Exception {
        // Each row view is built fresh through getView with no view to reuse. The first row whose
        // MainItemName matches is clicked, with the position as its id. AppFlow.idle lets the
        // started page come up before current reads it. If no row matches, the error lists the
        // rows that are there.
        ListView list = (ListView) page.findViewById(R.id.MainListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text.equals(((TextView) row.findViewById(R.id.MainItemName)).getText().toString())) {
                list.performItemClick(row, i, i);
                AppFlow.idle();
                return current(page);
            }
        }
        throw new AssertionError("no row " + text + " in " + rows(page));
    }

    private static String rows(Activity page) {
        ListAdapter adapter = ((ListView) page.findViewById(R.id.MainListView)).getAdapter();
        List<String> out = new ArrayList<String>();
        // A list whose adapter has not been set yet gives "[]" instead of failing. This lets until
        // poll the rows while a load is still running.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            out.add(((TextView) adapter.getView(i, null, null).findViewById(R.id.MainItemName)).getText().toString());
        }
        return out.toString();
    }

    /** Waits for a viewer's favourite box, which shows once its image has loaded. */
    private static CheckBox favouriteBox(final Activity viewer, int id) throws Exception {
        // The box is looked up once and then polled. Since it only becomes visible after the image
        // has loaded, returning from here also means the image is in place.
        final CheckBox box = (CheckBox) viewer.findViewById(id);
        until(() -> box.getVisibility() == View.VISIBLE);
        return box;
    }

    private static Bitmap shown(Activity viewer, int id) {
        BitmapDrawable d = (BitmapDrawable) ((ImageView) viewer.findViewById(id)).getDrawable();
        // Null when nothing has been drawn yet. Any other kind of drawable would fail the cast.
        return d == null ? null : d.getBitmap();
    }

    private static String title(Activity viewer) {
        return ((TextView) viewer.findViewById(R.id.Title)).getText().toString();
    }

    /** The favourites as the app's private file holds them, "type_name". */
    @SuppressWarnings("unchecked")
    private List<String> saved() throws Exception {
        List<String> out = new ArrayList<String>();
        // When the file has not been written yet, for example before the first favourite is added,
        // this returns an empty list instead of failing to open the file.
        if (!new File(app.getFilesDir(), "CCTVHotSpot").exists()) return out;
        ObjectInputStream in = new ObjectInputStream(app.openFileInput("CCTVHotSpot"));
        // The file holds a single serialized list. Each entry becomes its type and name joined by
        // an underscore, the same text that the favourites list shows in its rows.
        for (CCTVHotSpot spot : (List<CCTVHotSpot>) in.readObject()) {
            out.add(spot.type + "_" + spot.name);
        }
        in.close();
        return out;
    }

    private static Activity back(Activity viewer) {
        // The key-down goes straight to the viewer's onKeyDown, without normal key dispatch. The
        // idle then lets the group switch pages before current reads it.
        viewer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppFlow.idle();
        return current(viewer);
    }

    /**
     * With no favourites, the tab opens the pump-station list. The viewer alternates frames 01 and
     * 02 once per second, and the box adds the camera to the file and then removes it.
     */
    @Test
    public void pumpStationCameraShowsItsFramesInTurnAndTheBoxAddsAndRemovesIt() throws Exception {
        final Activity list = cameraTab();
        assertTrue(list instanceof CCTVPumpStationActivity);
        until(() -> ((ListView) list.findViewById(R.id.MainListView)).getAdapter() != null);
        assertEquals("[安平抽水站, 鹽水溪抽水站, 柴頭港抽水站]", rows(list));

        Activity viewer = open(list, "安平抽水站");
        assertTrue(viewer instanceof CCTVPumpStationShowImgActivity);
        CheckBox box = favouriteBox(viewer, R.id.ivAddToHotSpotCBX);
        assertEquals("安平抽水站", title(viewer));
        Bitmap first = shown(viewer, R.id.cctvimg);
        assertEquals(4, first.getWidth());
        // One second of the main looper clock moves the viewer to its next frame, from 4 wide to 5
        // wide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(5, shown(viewer, R.id.cctvimg).getWidth());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(4, shown(viewer, R.id.cctvimg).getWidth());

        assertTrue(!box.isChecked());
        // saved() reads the file straight after the click, so this also checks that the favourite
        // is written right away.
        box.performClick();
        assertEquals("[抽水站_安平抽水站]", saved().toString());
        box.performClick();
        assertEquals("[]", saved().toString());
    }

    @Test
    public void favouritesOpenEachInTheViewerOfItsType() throws Exception {
        // The pump-station and WRA entries point to folder 101, whose first frame is 4 wide. The
        // mudslide entry points to 148, whose frame is 6 wide.
        CCTVHotSpot.addIntoCCTVList(app, new CCTVHotSpot("安平抽水站", CCTVHotSpot.TYPE_PUMPSTATION, "101", "", "P01"));
        CCTVHotSpot.addIntoCCTVList(app, new CCTVHotSpot("水利署站", CCTVHotSpot.TYPE_WRA, "101", "", "P01"));
        CCTVHotSpot.addIntoCCTVList(app, new CCTVHotSpot("土石流站", CCTVHotSpot.TYPE_MUDSLIDE, "148", "", "P01"));
        Activity list = cameraTab();
        assertTrue(list instanceof CCTVHotSpotActivity);
        assertEquals("[抽水站_安平抽水站, 水利署_水利署站, 土石流_土石流站]", rows(list));

        Activity local = open(list, "抽水站_安平抽水站");
        // Compares the exact class, so a subclass of the local viewer would not pass.
        assertTrue(local.getClass() == CCTVHotSpotLocalShowImgActivity.class);
        assertTrue(favouriteBox(local, R.id.ivAddToHotSpotCBX).isChecked());
        assertEquals("安平抽水站", title(local));
        assertEquals(4, shown(local, R.id.cctvimg).getWidth());

        list = back(local);
        assertTrue(list instanceof CCTVHotSpotActivity);
        Activity wra = open(list, "水利署_水利署站");
        assertTrue(wra instanceof CCTVHotSpotWraShowImgActivity);
        assertTrue(favouriteBox(wra, R.id.ivAddToHotSpotCBX).isChecked());
        assertEquals("水利署站", title(wra));

        Activity mudslide = open(back(wra), "土石流_土石流站");
        assertTrue(mudslide instanceof CCTVHotSpotMudSlideShowImgActivity);
        // The mudslide viewer's favourite box has a different id from the other viewers.
        assertTrue(favouriteBox(mudslide, R.id.ivAddToHotSpotCBX2).isChecked());
        assertEquals(6, shown(mudslide, R.id.cctvimg).getWidth());
    }

    /**
     * When the only favourite is removed and the user goes back, the tab shows the pump-station
     * list instead of an empty favourites page.
     */
    @Test
    public void removingTheLastFavouriteLeavesTheFavouritesForThePumpStationCameras() throws Exception {
        CCTVHotSpot.addIntoCCTVList(app, new CCTVHotSpot("安平抽水站", CCTVHotSpot.TYPE_PUMPSTATION, "101", "", "P01"));
        Activity viewer = open(cameraTab(), "抽水站_安平抽水站");
        CheckBox box = favouriteBox(viewer, R.id.ivAddToHotSpotCBX);
        box.performClick();
        assertEquals("[]", saved().toString());

        final Activity page = back(viewer);
        assertTrue(page instanceof CCTVPumpStationActivity);
        until(() -> ((ListView) page.findViewById(R.id.MainListView)).getAdapter() != null);
        assertEquals("[安平抽水站, 鹽水溪抽水站, 柴頭港抽水站]", rows(page));
    }

    @Test
    public void policeCamerasByDistrictAndASavedCameraReopensAsItself() throws Exception {
        // The spinner has one entry more than there are districts. Entry 0 lists all three
        // cameras, so index 2 is the second district, D2, which has cameras C2 and C3.
        final Activity police = InfoFlow.menu(cameraTab(), "警察局影像");
        assertTrue(police instanceof CCTVPoliceActivity);
        final Spinner districts = (Spinner) police.findViewById(R.id.oneSpinner);
        until(() -> districts.getAdapter() != null && ((ListView) police.findViewById(R.id.MainListView)).getAdapter() != null);
        assertEquals(3, districts.getAdapter().getCount());
        assertEquals("[安和路口, 中正路口, 中華路口]", rows(police));
        districts.setSelection(2);
        until(() -> rows(police).equals("[中正路口, 中華路口]"));

        // the second camera of its district
        Activity viewer = open(police, "中華路口");
        assertTrue(viewer instanceof CCTVPoliceShowImgActivity);
        CheckBox box = favouriteBox(viewer, R.id.ivAddToHotSpotCBX);
        // This is C3's snapshot, which is 6 wide.
        assertEquals(6, shown(viewer, R.id.imgview).getWidth());
        box.performClick();
        assertEquals("[警察局_中華路口]", saved().toString());

        Activity list = InfoFlow.menu(back(viewer), "我的最愛");
        assertTrue(list instanceof CCTVHotSpotActivity);
        Activity favourite = open(list, "警察局_中華路口");
        assertTrue(favourite instanceof CCTVHotSpotPoliceShowImgActivity);
        assertTrue(favouriteBox(favourite, R.id.ivAddToHotSpotCBX).isChecked());
        assertEquals(6, shown(favourite, R.id.imgview).getWidth());
    }

    /**
     * Village data is added per test on top of setUp's data. Only 海佃里 has a household, so the
     * first village lists one household and the second lists none.
     */
    @Test
    public void protectedHouseholdsOfAVillageWithShelterMapAndMap() throws Exception {
        AppFlow.put(store, "villages.json", "[{\"did\":\"709\",\"dname\":\"安南區\",\"villiages\":["
                + "{\"vid\":\"70901\",\"vname\":\"海佃里\",\"isSheleter\":true},{\"vid\":\"70902\",\"vname\":\"溪心里\",\"isSheleter\":false}]}]");
        AppFlow.put(store, "underprivileged.json", "[{\"vid\":\"70901\",\"name\":\"陳一\",\"address\":\"海佃路1號\",\"gender\":\"女\","
                + "\"tel\":\"06-1\",\"category\":\"獨居老人\",\"residence\":\"是\",\"convenience\":\"否\",\"sanctuary\":\"海佃國小\","
                + "\"emgContact\":\"陳二\",\"emgTel\":\"0900\",\"lon\":120.19,\"lat\":23.03}]");
        final UnderPrivilegedActivity page = (UnderPrivilegedActivity) InfoFlow.menu(cameraTab(), "保全戶查詢");
        until(() -> page.getRightSpinner().getAdapter() != null);
        // The district spinner starts on the only district, and that district's two villages fill
        // the right spinner.
        assertEquals("安南區", page.getLeftSpinner().getSelectedItem().toString());
        assertEquals(2, page.getRightSpinner().getAdapter().getCount());

        page.getQueryButton().performClick();
        final ExpandableListView households = (ExpandableListView) page.findViewById(R.id.ivExpandableListView);
        until(() -> households.getVisibility() == View.VISIBLE);
        assertEquals(1, households.getExpandableListAdapter().getGroupCount());
        View group = households.getExpandableListAdapter().getGroupView(0, false, null, households);
        assertEquals("陳一", ((TextView) group.findViewById(R.id.ivNameTV)).getText().toString());
        assertEquals("獨居老人", ((TextView) group.findViewById(R.id.ivCategoryTV)).getText().toString());
        View detail = households.getExpandableListAdapter().getChildView(0, 0, true, null, households);
        assertTrue(((TextView) detail.findViewById(R.id.ivDataTV)).getText().toString().contains("保全對象地址:海佃路1號"));

        detail.findViewById(R.id.ivShowWebBtn).performClick();
        Intent shelter = shadowOf((Activity) page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shelter.getAction());
        assertTrue(shelter.getDataString().endsWith("/安南區/海佃里.jpg"));
        detail.findViewById(R.id.ivMapBtn).performClick();
        Activity map = AppFlow.start(shadowOf((Activity) page).getNextStartedActivity());
        assertTrue(map instanceof SurveySampleMapActivity);
        // A one-element array lets the callback hand back the map it receives.
        final GoogleMap[] shownMap = new GoogleMap[1];
        ((SupportMapFragment) ((SurveySampleMapActivity) map).getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(m -> shownMap[0] = m);
        AppFlow.idle();
        assertEquals("陳一", shownMap[0].getMarkers().get(0).getTitle());
        assertEquals(23.03, shownMap[0].getMarkers().get(0).getPosition().latitude, 1e-9);

        // another village: its own households only (none)
        page.getRightSpinner().setSelection(1);
        // Lets the village selection take effect before the second query runs.
        AppFlow.idle();
        page.getQueryButton().performClick();
        final TextView notice = (TextView) page.findViewById(R.id.ivNoDataTV);
        until(() -> "查無資料!".equals(notice.getText().toString()));
    }
}
