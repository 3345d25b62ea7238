/*
 * Robolectric tests walk the facility inspection screens as a user would: sign in, the yearly
 * project list, the project map and check-in, the facility categories, the facilities near the
 * position, the inspection forms, the photo grid, upload and the records list. setUp seeds a new
 * store with one account, two projects, one drain and six facility entries, and fixes the GPS
 * position, so each test starts from the same data and place. The private helpers chain in order
 * (yearlyProjects, openProject, categories, facilities, openForm, choosePhotos, upload), and each
 * waits for the screen the step before it reached. The checks then read back the JSON the store
 * holds after an upload and the form's SQLite record table, whose isUpload column must read
 * "true".
 */
package tw.gov.melvaren.pro.activity.hsinspect;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Function;

import javax.imageio.ImageIO;

import tw.gov.melvaren.pro.AppFlow;
import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.activity.survey.SurveySampleMapActivity;
import tw.gov.melvaren.pro.data.sqldata.HSDetentionpondInspectRecord;
import tw.gov.melvaren.pro.data.sqldata.HSEmbankmentInspectRecord;
import tw.gov.melvaren.pro.data.sqldata.HSFloodfacilitiesInspectRecord;
import tw.gov.melvaren.pro.data.sqldata.HSGabionRevetmentInspectRecord;
import tw.gov.melvaren.pro.data.sqldata.HSHybridDrainageInspectRecord;
import tw.gov.melvaren.pro.data.sqldata.HSSplashWallInspectRecord;
import tw.gov.melvaren.pro.data.sqldata.HSWaterGateInspectRecord;
import tw.gov.melvaren.pro.data.sqldata.PumpInspectRecord;
import tw.gov.melvaren.pro.datatype.HSInspectProject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The facility inspection from the main menu: projects, map, facilities, new points, forms, photos and records. */
@RunWith(RobolectricTestRunner.class)
public class HSInspectFlowTest {
    // The device's position in Tainan; the near facilities lie within 150 m of it, 遠方水門 5 km away.
    static final double LON = 120.2270, LAT = 22.9997;
    /**
     * Photo slot keys in the order the form's photo rows fill them: the i-th chosen photo and
     * caption c(i+1) land under SLOTS[i]. substring(6) gives the suffix that PhotoIndex_img
     * carries, e.g. "ImgID_O1" → "O1".
     */
    static final String[] SLOTS = {"ImgID_F", "ImgID_R", "ImgID_L", "ImgID_D", "ImgID_O1", "ImgID_O2"};
    /**
     * Directory made by AppFlow.newStore in setUp; put writes seed files into it and stored()
     * reads results back from it.
     */
    File store;

    @Before
    public void setUp() throws Exception {
        // A store is made before every test, which uploaded() relies on when it expects exactly
        // one record.
        store = AppFlow.newStore();
        // The single account that signIn("demo", "demo") uses has every permission flag set to
        // "true".
        AppFlow.put(store, "accounts.json", "[{\"account\":\"demo\",\"password\":\"demo\",\"name\":\"Demo User\","
                + "\"remoteAccount\":\"demo\",\"type\":\"3\",\"department\":\"Water Office\",\"isWater\":\"true\","
                + "\"isInspect\":\"true\",\"isQueryInDisister\":\"true\",\"isPortablePumpMaintain\":\"true\","
                + "\"isRemoteEngineering\":\"true\",\"isInDisasterInspect\":\"true\",\"isUnderPrivileged\":\"true\","
                + "\"isPeriodicInspect\":\"true\"}]");
        AppFlow.put(store, "version.txt", "1");
        // One project of each class; the project list shows one class at a time, 定期 first, until
        // the popup menu switches it to 不定期.
        AppFlow.put(store, "hs_projects.json", "[{\"ProjectIdx\":\"P1\",\"ProjectName\":\"113年度定期檢查\",\"ProjectClass\":\"定期\"},"
                + "{\"ProjectIdx\":\"P2\",\"ProjectName\":\"113年度不定期檢查\",\"ProjectClass\":\"不定期\"}]");
        // The one drain, D1, lies near the device and is the only choice the new-point dialog
        // offers.
        AppFlow.put(store, "hs_drains.json", "[{\"JoinID\":\"D1\",\"LDNUMBER\":\"鹽水溪排水\",\"E\":\"120.2280\",\"N\":\"23.0010\","
                + "\"City\":\"臺南市\",\"Town\":\"安南區\",\"RiverExport\":\"鹽水溪\"}]");
        // intFacility picks the category the list shows it under: 1 gate, 2 pump station, 3
        // detention pond, 4 flood diversion, 0 a drainage point joined to drain D1 with station
        // 1K+200m. 遠方水門 is 0.05° of longitude east, about 111.3 km × cos 23° × 0.05 ≈ 5.1 km, so
        // only 安南水門 shows as a nearby gate. A newly inserted point is appended after these six, at
        // index 6.
        AppFlow.put(store, "hs_facilities.json", "[{\"intFacility\":1,\"Name\":\"安南水門\",\"E\":\"120.2275\",\"N\":\"23.0000\","
                + "\"City\":\"臺南市\",\"Town\":\"安南區\",\"RiverExport\":\"鹽水溪\"},"
                + "{\"intFacility\":1,\"Name\":\"遠方水門\",\"E\":\"120.2770\",\"N\":\"22.9997\",\"City\":\"臺南市\",\"Town\":\"東區\",\"RiverExport\":\"\"},"
                + "{\"intFacility\":2,\"Name\":\"安南抽水站\",\"E\":\"120.2260\",\"N\":\"22.9990\",\"City\":\"臺南市\",\"Town\":\"安南區\",\"RiverExport\":\"鹽水溪\"},"
                + "{\"intFacility\":3,\"Name\":\"安南滯洪池\",\"E\":\"120.2265\",\"N\":\"22.9995\",\"City\":\"臺南市\",\"Town\":\"安南區\",\"RiverExport\":\"鹽水溪\"},"
                + "{\"intFacility\":4,\"Name\":\"安南分洪道\",\"E\":\"120.2275\",\"N\":\"22.9992\",\"City\":\"臺南市\",\"Town\":\"安南區\",\"RiverExport\":\"鹽水溪\"},"
                + "{\"intFacility\":0,\"LDIDX\":\"1\",\"LDIDXS\":\"1\",\"JoinID\":\"D1\",\"K\":\"1\",\"m\":\"200\",\"E\":\"120.2272\",\"N\":\"23.0001\"}]");
        // Robolectric's shadow location manager is given a fix at LAT/LON, and the map and list
        // titles print these values back.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LON);
        fix.setTime(System.currentTimeMillis());
        // The provider is enabled as well as given a last known fix.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    // ---- the way a user goes ----

    /** Main menu → the yearly projects, loaded. */
    private static HSInspectByYearActivity yearlyProjects() throws Exception {
        // signIn returns the main menu activity, whose inspection button starts the yearly project
        // screen.
        Activity menu = AppFlow.signIn("demo", "demo");
        menu.findViewById(R.id.ivHSInspectBtn).performClick();
        // The cast throws ClassCastException if the button led to some other screen.
        HSInspectByYearActivity years = (HSInspectByYearActivity) AppFlow.follow(menu, 5000);
        ListView list = years.findViewById(R.id.ivHSProjectList);
        // The list has no adapter until the projects have loaded, so waitUntil polls and idles the
        // main looper until one is set.
        waitUntil(() -> list.getAdapter() != null);
        return years;
    }

    /** Taps the first project; its map, once ready. */
    private static HSInspectMapActivity openProject(HSInspectByYearActivity years) throws Exception {
        // row() builds an unattached row straight from the adapter, and clicking its name fires
        // the listener the adapter put on it.
        row(years.findViewById(R.id.ivHSProjectList), 0).findViewById(R.id.projectName).performClick();
        HSInspectMapActivity map = (HSInspectMapActivity) AppFlow.follow(years, 3000);
        // ivMapApi stays null until the map is ready, and the marker checks read through it.
        waitUntil(() -> map.ivMapApi != null);
        return map;
    }

    /** The facility categories after checking in on the first regular project's map. */
    private static HSInspectMainActivity categories() throws Exception {
        HSInspectMapActivity map = openProject(yearlyProjects());
        // Check-in starts the category screen with the project index and the irregular flag as
        // extras.
        map.ivCheckInBtn.performClick();
        return (HSInspectMainActivity) AppFlow.follow(map, 3000);
    }

    /** The facilities of a category near the position. */
    private static HSInspectActivity facilities(int category) throws Exception {
        return facilities(categories(), category);
    }

    /**
     * The category number serves as both group position and id; the tests use 0 drainage, 1 water
     * gate, 2 pump station, 3 detention pond and 4 flood diversion.
     */
    private static HSInspectActivity facilities(HSInspectMainActivity main, int category) throws Exception {
        ExpandableListView groups = main.findViewById(R.id.expandableListView);
        // The group view comes straight from the adapter rather than from the list's laid-out
        // children, so performItemClick has a view to pass.
        View group = groups.getExpandableListAdapter().getGroupView(category, false, null, groups);
        // This fires the list's item click for the group, as a tap would, which opens that
        // category's facilities.
        groups.performItemClick(group, category, groups.getItemIdAtPosition(category));
        HSInspectActivity near = (HSInspectActivity) AppFlow.follow(main, 3000);
        ListView list = near.findViewById(R.id.ivHSProjectList);
        // As with the project list, a null adapter means the nearby facilities are still loading.
        waitUntil(() -> list.getAdapter() != null);
        return near;
    }

    /** Taps a facility's name; for drainage the kind is then picked in the dialog (a view id of layout setup). */
    private static Activity openForm(HSInspectActivity near, int position, int drainageKind) throws Exception {
        row(near.findViewById(R.id.ivHSProjectList), position).findViewById(R.id.projectName).performClick();
        // Zero means a facility that opens its form directly; any other value is the view id of
        // the drainage kind to tap in the dialog the name tap shows.
        if (drainageKind != 0) {
            // The chosen id, e.g. R.id.SplashWall, decides which form class opens
            // (HSSplashWallActivity for that one).
            ShadowDialog.getLatestDialog().findViewById(drainageKind).performClick();
        }
        return AppFlow.follow(near, 3000);
    }

    /** Opens the form's photo grid, takes the photos with the camera, ticks them all and returns them to the form. */
    private static List<String> choosePhotos(Activity form, int count) throws Exception {
        // The photo button starts HSImageGridActivity for a result; Robolectric only records the
        // intent, so the grid is built from it by hand.
        form.findViewById(R.id.ivPhotoGetBtn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        // setup() runs create, start and resume, giving a live grid screen for the recorded
        // intent.
        ActivityController<HSImageGridActivity> controller = Robolectric.buildActivity(HSImageGridActivity.class, pick.intent).setup();
        HSImageGridActivity grid = controller.get();
        AppFlow.idle();
        // The shot button starts a camera capture, and the grid is paused and stopped as if the
        // camera app covered it.
        grid.findViewById(R.id.photoShotBtn).performClick();
        controller.pause().stop();
        // The loop runs count + 1 times: count kept shots, then one cancelled. For count 6 that is
        // seven capture intents, and it relies on the grid asking for another capture after each
        // answer until one is cancelled.
        for (int i = 0; i <= count; i++) {
            shoot(grid, i < count);
        }
        // Coming back to the foreground, the grid must list exactly the kept shots; the cancelled
        // one adds no cell.
        controller.restart().start().resume();
        AppFlow.idle();
        GridView cells = grid.findViewById(R.id.gridView);
        assertEquals(count, cells.getAdapter().getCount());
        for (int i = 0; i < count; i++) {
            // Every cell is ticked in position order before OK sends them back.
            tapCell(cells, i);
        }
        grid.findViewById(R.id.selectOkBtn).performClick();
        assertTrue(grid.isFinishing());
        // The grid's result goes back to the form under the original request intent, as
        // onActivityResult would get it.
        shadowOf(form).receiveResult(pick.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        LinearLayout rows = form.findViewById(R.id.ivContentLayout);
        // Each returned photo becomes one row in the form's content layout, so the row count
        // reaching count marks the end of loading.
        waitUntil(() -> rows.getChildCount() == count);
        // The returned paths are in row order, which the water gate test uses to predict which
        // photo fills which slot.
        return shadowOf(grid).getResultIntent().getStringArrayListExtra("paths");
    }

    /** Answers the grid's capture request as a camera app does: a kept shot is a JPEG written to EXTRA_OUTPUT. */
    private static void shoot(Activity grid, boolean keep) throws Exception {
        // Every started capture must be an ACTION_IMAGE_CAPTURE intent; the file it names in
        // EXTRA_OUTPUT is the one the grid later lists.
        ShadowActivity.IntentForResult capture = shadowOf(grid).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        if (keep) {
            // file_paths.xml: "app_pictures" is the app's external files Pictures/ folder.
            String path = ((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
            // The Uri path is "/app_pictures/<name>"; indexOf('/', 1) finds the slash after the
            // root name, so "/app_pictures/a.jpg" gives "a.jpg", written under the Pictures
            // folder.
            jpeg(new FileOutputStream(new File(grid.getExternalFilesDir(Environment.DIRECTORY_PICTURES), path.substring(path.indexOf('/', 1) + 1))));
        }
        // A dropped shot writes no file and answers RESULT_CANCELED, which ends the grid's capture
        // chain.
        shadowOf(grid).receiveResult(capture.intent, keep ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent());
        AppFlow.idle();
    }

    private static void jpeg(OutputStream out) throws Exception {
        // A 320×240 source image; after upload the stored copy must be 640 wide.
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        // Red comes from x scaled to 0–254, green from y, and blue from x·y mod 256, giving varied
        // content. For x=160, y=100 that is red 127, green 100 and blue 16000 mod 256 = 128.
        for (int y = 0; y < 240; y++) for (int x = 0; x < 320; x++) image.setRGB(x, y, x * 255 / 320 << 16 | y << 8 | (x * y) % 256);
        ImageIO.write(image, "jpg", out);
        // The stream is closed here, because callers pass a new FileOutputStream and keep no
        // reference to it.
        out.close();
    }

    /** Saves and uploads the form and waits until the upload task closes it. */
    private static void upload(Activity form) throws Exception {
        // The form finishes after both a successful and a failed upload (the failure test relies
        // on this), so waiting on isFinishing covers both.
        form.findViewById(R.id.ivUploadBtn).performClick();
        waitUntil(form::isFinishing);
    }

    // ---- helpers ----

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter inflate a fresh row each call; it is never attached
        // to the list.
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the photo of a grid cell (the adapter gives the photo the cell's position as its id). */
    private static void tapCell(GridView cells, int position) {
        ((ViewGroup) cells.getAdapter().getView(position, null, cells)).getChildAt(0).performClick();
    }

    private static String rowText(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Writes c1 … c6 into the six photo caption boxes. */
    private static void captions(Activity form) {
        // The ids ivPhotoMsg1ET … ivPhotoMsg6ET are looked up by name, so c1 … c6 line up with the
        // slots in SLOTS order.
        for (int i = 1; i <= 6; i++) {
            ((EditText) form.findViewById(form.getResources().getIdentifier("ivPhotoMsg" + i + "ET", "id", form.getPackageName()))).setText("c" + i);
        }
    }

    /**
     * index counts the group's child views, so it assumes every child up to it is a RadioButton.
     */
    private static void check(Activity a, int group, int index) {
        RadioGroup g = a.findViewById(group);
        ((RadioButton) g.getChildAt(index)).setChecked(true);
    }

    /**
     * Polls for up to 10 s of wall-clock time, fails with "timed out" after that, and runs queued
     * main-looper work between checks. The 30 ms sleep gives background threads time to run.
     */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            AppFlow.idle();
            Thread.sleep(30);
        }
    }

    /**
     * A missing file reads as an empty array; bytes are decoded as UTF-8 so the Chinese names
     * compare equal.
     */
    private JSONArray stored(String name) throws Exception {
        File f = new File(store, name);
        return f.exists() ? new JSONArray(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)) : new JSONArray();
    }

    /** The one record the stand-in holds. */
    private JSONObject uploaded() throws Exception {
        // Exactly one record is required, so a test calling this must have completed exactly one
        // successful upload.
        JSONArray records = stored("hs_records.json");
        assertEquals(1, records.length());
        return records.getJSONObject(0);
    }

    // ---- jobs ----

    @Test
    public void yearlyProjectsOfEachClassOpenTheirMapWhoseCheckInPassesPositionAndProject() throws Exception {
        HSInspectByYearActivity years = yearlyProjects();
        ListView list = years.findViewById(R.id.ivHSProjectList);
        // Only the regular project is listed at first, even though two are seeded.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("113年度定期檢查", rowText(list, 0, R.id.projectName));
        years.findViewById(R.id.menuButtonSelector).performClick();
        // The popup menu's checkun entry switches the list to the irregular projects.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.checkun).performClick();
        waitUntil(() -> rowText(list, 0, R.id.projectName).equals("113年度不定期檢查"));
        assertEquals(1, list.getAdapter().getCount());

        HSInspectMapActivity map = openProject(years);
        // The map shows one marker, titled with the chosen project's name.
        assertEquals(1, map.ivMapApi.map.getMarkers().size());
        assertEquals("113年度不定期檢查", map.ivMapApi.map.getMarkers().get(0).getTitle());
        // The numbers print through Double.toString, so LON shows as "120.227", not "120.2270".
        assertEquals("經度:" + LON + " 緯度:" + LAT, map.ivLonLatTV.getText().toString());

        map.ivCheckInBtn.performClick();
        Intent main = shadowOf(map).getNextStartedActivity();
        assertEquals(HSInspectMainActivity.class.getName(), main.getComponent().getClassName());
        // The irregular project's index and the isIrregular flag travel to the category screen.
        assertEquals("P2", main.getStringExtra("ProjectIdx"));
        assertTrue(main.getBooleanExtra("isIrregular", false));
    }

    @Test
    public void categoryListsItsFacilitiesWithin500mAndDrainageOffersFourForms() throws Exception {
        HSInspectMainActivity main = categories();

        HSInspectActivity gates = facilities(main, 1);
        // The title prints the position as longitude then latitude.
        assertEquals("周圍設施(" + LON + "," + LAT + ")", text(gates, R.id.Title));
        ListView list = gates.findViewById(R.id.ivHSProjectList);
        // 遠方水門 is about 5 km off, so it is left out of the nearby gates.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("安南水門", rowText(list, 0, R.id.projectName));
        // The gate list offers the records button but no new-point button, while the drainage list
        // below hides records.
        assertEquals(View.VISIBLE, gates.findViewById(R.id.recordButton).getVisibility());
        assertEquals(View.GONE, gates.findViewById(R.id.InsertHSPointBtn).getVisibility());
        Activity gate = openForm(gates, 0, 0);
        assertEquals("水門定期檢查表", text(gate, R.id.title));
        assertEquals("安南水門", text(gate, R.id.WaterGateNameAndID));

        HSInspectActivity drainage = facilities(main, 0);
        list = drainage.findViewById(R.id.ivHSProjectList);
        // A drainage row shows the drain name followed by its station in K+m form.
        assertEquals("鹽水溪排水1, 樁號1K+200m", rowText(list, 0, R.id.projectName));
        assertEquals(View.GONE, drainage.findViewById(R.id.recordButton).getVisibility());
        Activity wall = openForm(drainage, 0, R.id.SplashWall);
        assertEquals(HSSplashWallActivity.class, wall.getClass());
        assertEquals("排水設施-防洪牆定期檢查表", text(wall, R.id.title));
        // The metres of the station carry into the form's station field.
        assertEquals("200", text(wall, R.id.InspectionStation_M));
        assertEquals("1", HSInspectProject.CURRENT_PP_PRJOECT.projID);
    }

    @Test
    public void newDrainagePointIsInsertedOnAChosenNearbyDrainAndOpenedInItsForm() throws Exception {
        HSInspectActivity drainage = facilities(0);
        drainage.findViewById(R.id.InsertHSPointBtn).performClick();
        // The drain list is fetched behind a progress dialog; waiting until that dialog is
        // replaced gives the drain choice.
        waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog drains = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("鹽水溪排水", shadowOf(drains).getItems()[0].toString());
        shadowOf(drains).clickOnItem(0);
        AlertDialog km = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) km.findViewById(R.id.ivKET)).setText("2");
        ((EditText) km.findViewById(R.id.ivMET)).setText("350");
        // Confirming kilometre 2 and metre 350 inserts the point and opens a form for it.
        km.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Activity form = AppFlow.follow(drainage, 5000);
        assertEquals(HSHybridDrainageActivity.class, form.getClass());
        assertEquals("鹽水溪排水", text(form, R.id.WaterGateNameAndID));
        assertEquals("2", text(form, R.id.InspectionStation_K));
        assertEquals("350", text(form, R.id.InspectionStation_M));
        // The new point is appended after the six seeded entries, tied to D1 and the current
        // project, at the device's longitude.
        JSONObject point = stored("hs_facilities.json").getJSONObject(6);
        assertEquals("D1", point.getString("JoinID"));
        assertEquals("P1", point.getString("ProjectIdx"));
        assertEquals(LON, point.getDouble("E"), 1e-9);

        // Starting the list again with its own intent reloads it; the new point follows the seeded
        // one, at row 1.
        HSInspectActivity again = (HSInspectActivity) AppFlow.start(drainage.getIntent());
        ListView list = again.findViewById(R.id.ivHSProjectList);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals("鹽水溪排水2, 樁號2K+350m", rowText(list, 1, R.id.projectName));
    }

    @Test
    public void waterGateFormSendsTheRecordThenSixPhotosInTheirSlotsAndIsMarkedUploaded() throws Exception {
        Activity form = openForm(facilities(1), 0, 0);
        check(form, R.id.Weather, 0);
        check(form, R.id.DoorLook, 1);
        captions(form);
        // Uploading with no photos is refused with a dialog, and the form stays open.
        form.findViewById(R.id.ivUploadBtn).performClick();
        assertEquals("需選擇6張相片上傳!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(form.isFinishing());

        List<String> order = new ArrayList<String>(choosePhotos(form, 6));
        LinearLayout rows = form.findViewById(R.id.ivContentLayout);
        // upBtn on the second row moves it above the first; order mirrors this, so [a, b, c, …]
        // becomes [b, a, c, …].
        rows.getChildAt(1).findViewById(R.id.upBtn).performClick();
        order.add(0, order.remove(1));
        AppFlow.idle();
        upload(form);

        // The toast confirms a successful upload after the form has closed.
        assertEquals("上傳成功", ShadowToast.getTextOfLatestToast());
        JSONObject record = uploaded();
        assertEquals("水門", record.getString("Facilities"));
        assertEquals("定期", record.getString("Period"));
        assertEquals("P1", record.getString("ProjectIdx"));
        // SecondFacilityIDX is empty for non-drainage facilities and "1" for drainage points.
        assertEquals("", record.getString("SecondFacilityIDX"));
        assertEquals("安南水門", record.getString("SecondFacilityNumber"));
        JSONObject header = new JSONObject(record.getString("HeadAndToe")).getJSONObject("Header");
        assertEquals("安南水門", header.getString("WaterGateNameAndID"));
        // Option values carry a tick prefix: "1+_" for a ticked option such as the first weather
        // choice, "0+_" for an unticked one.
        assertEquals("1+_晴", header.getJSONArray("Weather").getString(0));
        // Ticking the second DoorLook option files that item under ImproveInNotice.
        assertTrue(new JSONObject(record.getString("ImproveInNotice")).has("DoorLook"));
        for (int i = 0; i < 6; i++) {
            JSONObject photo = record.getJSONObject("photos").getJSONObject(SLOTS[i]);
            assertEquals(new File(order.get(i)).getName(), photo.getString("OriginalName_img"));
            assertEquals("c" + (i + 1), photo.getString("PhotoRemark"));
            // The stored name starts with img_, the slot suffix, the facility label and Regular.
            assertTrue(photo.getString("PhotoIndex_img").startsWith("img_" + SLOTS[i].substring(6) + "_水門_Regular_"));
            // The file stored for each photo is 640 wide, twice the width of the 320-pixel source.
            assertEquals(640, ImageIO.read(new File(store, photo.getString("file"))).getWidth());
        }
        // " id desc" sorts newest first, so the first row is the record just uploaded.
        Cursor row = new HSWaterGateInspectRecord(form, false).getData(" id desc");
        row.moveToFirst();
        assertEquals("true", row.getString(row.getColumnIndex("isUpload")));
    }

    @Test
    public void eachFormSendsItsFacilityValidJsonWithNothingTickedAndCaptionsInTheirSlots() throws Exception {
        HSInspectMainActivity main = categories();
        HSInspectActivity drainage = facilities(main, 0);
        // category, drainage kind, facility label, record table, facility number
        Object[][] forms = {
                {2, 0, "抽水站", (Function<Context, Cursor>) c -> new PumpInspectRecord(c, false).getData(" id"), "安南抽水站"},
                {3, 0, "滯洪池", (Function<Context, Cursor>) c -> new HSDetentionpondInspectRecord(c, false).getData(" id"), "安南滯洪池"},
                {4, 0, "分洪設施", (Function<Context, Cursor>) c -> new HSFloodfacilitiesInspectRecord(c, false).getData(" id"), "安南分洪道"},
                {0, R.id.Embankment, "排水設施-土堤", (Function<Context, Cursor>) c -> new HSEmbankmentInspectRecord(c, false).getData(" id"), "鹽水溪排水"},
                {0, R.id.SplashWall, "排水設施-防洪牆", (Function<Context, Cursor>) c -> new HSSplashWallInspectRecord(c, false).getData(" id"), "鹽水溪排水"},
                {0, R.id.GabionRevetment, "排水設施-石籠護岸", (Function<Context, Cursor>) c -> new HSGabionRevetmentInspectRecord(c, false).getData(" id"), "鹽水溪排水"},
                {0, R.id.HybridDrainage, "排水設施-混合式", (Function<Context, Cursor>) c -> new HSHybridDrainageInspectRecord(c, false).getData(" id"), "鹽水溪排水"},
        };
        for (Object[] f : forms) {
            String facility = (String) f[2];
            // Drainage kinds reuse the one drainage list; the other categories are opened afresh
            // from the same category screen.
            Activity form = openForm((Integer) f[0] == 0 ? drainage : facilities(main, (Integer) f[0]), 0, (Integer) f[1]);
            assertEquals(facility + "定期檢查表", text(form, R.id.title));
            captions(form);
            choosePhotos(form, 6);
            ((EditText) form.findViewById(R.id.ImportantProblem)).setText("裂縫寬 \"3\" 公分");
            upload(form);

            JSONObject record = null;
            JSONArray records = stored("hs_records.json");
            for (int i = 0; i < records.length(); i++) {
                // Records pile up across the loop, so the record is found by facility label; if
                // labels repeat, the last match wins.
                if (records.getJSONObject(i).getString("Facilities").equals(facility)) record = records.getJSONObject(i);
            }
            assertEquals(facility, "定期", record.getString("Period"));
            JSONObject header = new JSONObject(record.getString("HeadAndToe")).getJSONObject("Header");
            assertTrue(facility, record.getString("HeadAndToe").contains("\"ImportantProblem\":\"裂縫寬 \\\"3\\\" 公分\""));
            // With nothing ticked, every situation option comes back as "0+_"; some forms name the
            // key SituationNow_I.
            assertEquals(facility, "[\"0+_社區部落\",\"0+_工廠學校\",\"0+_農田原野\",\"0+_其他\"]", header.getJSONArray(header.has("SituationNow") ? "SituationNow" : "SituationNow_I").toString());
            assertEquals(facility, (Integer) f[0] == 0 ? "1" : "", record.getString("SecondFacilityIDX"));
            assertEquals(facility, f[4], record.getString("SecondFacilityNumber"));
            JSONObject photos = record.getJSONObject("photos");
            assertEquals(facility, 6, photos.length());
            assertEquals(facility, "c5", photos.getJSONObject("ImgID_O1").getString("PhotoRemark"));
            assertEquals(facility, "c6", photos.getJSONObject("ImgID_O2").getString("PhotoRemark"));
            // Each form's own record table is read through the lambda from its row in forms.
            Cursor row = ((Function<Context, Cursor>) f[3]).apply(form);
            row.moveToFirst();
            assertEquals(facility, "true", row.getString(row.getColumnIndex("isUpload")));
        }
    }

    @Test
    public void irregularTickOnARegularListOpensTheIrregularFormAndSendsItsFields() throws Exception {
        HSInspectActivity pumps = facilities(2);
        ((RadioButton) row(pumps.findViewById(R.id.ivHSProjectList), 0).findViewById(R.id.irregular)).setChecked(true);
        Activity form = AppFlow.follow(pumps, 3000);
        assertEquals("抽水站不定期檢查表", text(form, R.id.title));
        // The irregular form hides the regular layout and shows the irregular fields.
        assertEquals(View.GONE, form.findViewById(R.id.ivTR5Layout).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.IrregularWLayout).getVisibility());
        ((android.widget.CheckBox) form.findViewById(R.id.checkBox2)).setChecked(true);
        ((EditText) form.findViewById(R.id.IrregularDestructionMechanism)).setText("沖刷");
        check(form, R.id.IrregularDoorLook, 1);
        check(form, R.id.radioGroup30, 0);
        choosePhotos(form, 6);
        upload(form);

        JSONObject record = uploaded();
        assertEquals("不定期", record.getString("Period"));
        JSONObject sent = new JSONObject(record.getString("HeadAndToe"));
        // Ticking checkBox2 marks the second disaster type, 颱風, with "1+_".
        assertEquals("1+_颱風", sent.getJSONObject("Header").getJSONArray("DisasterType").getString(1));
        assertEquals("沖刷", sent.getJSONObject("Footer").getString("DestructionMechanism"));
        // Photo names carry Irregular instead of Regular.
        assertTrue(record.getJSONObject("photos").getJSONObject("ImgID_F").getString("PhotoIndex_img").startsWith("img_F_抽水站_Irregular_"));
        JSONObject now = new JSONObject(record.getString("ImproveInNow"));
        assertTrue(now.has("Pumper") && now.has("Power"));
    }

    @Test
    public void recordsListUploadsAFailedRecordAgainMarksItAndDeletesIt() throws Exception {
        HSInspectActivity gates = facilities(1);
        Activity form = openForm(gates, 0, 0);
        ((EditText) form.findViewById(R.id.ivPhotoMsg1ET)).setText("閘門正面");
        choosePhotos(form, 6);
        // A directory at the records file's path stops the record from being written, so the
        // upload fails. The directory must be empty to be deleted afterwards.
        File refused = new File(store, "hs_records.json");
        assertTrue(refused.mkdir()); // the stand-in cannot store records: the upload fails
        upload(form);
        assertEquals("上傳失敗!", ShadowToast.getTextOfLatestToast());
        assertTrue(refused.delete());

        gates.findViewById(R.id.recordButton).performClick();
        HSInspectRecordActivity records = (HSInspectRecordActivity) AppFlow.follow(gates, 3000);
        ListView list = records.findViewById(R.id.MainListView);
        waitUntil(() -> list.getAdapter() instanceof HSInspectRecordAdapter);
        // The failed record counts as not uploaded.
        assertEquals("1筆", text(records, R.id.noUploadBtnText));
        assertEquals("0筆", text(records, R.id.yesUploadBtnText));
        View row = row(list, 0);
        // The row's summary includes each photo caption, numbered from 1.
        assertTrue(((TextView) row.findViewById(R.id.ivResultTV)).getText().toString().contains("照片1說明:閘門正面"));
        assertEquals("照片6張", ((TextView) row.findViewById(R.id.photoBtn)).getText().toString());
        row.findViewById(R.id.photoBtn).performClick();
        // The photo button passes all six paths as a JSON array in the photoUrl extra.
        assertEquals(6, new JSONArray(shadowOf(records).getNextStartedActivity().getStringExtra("photoUrl")).length());
        row.findViewById(R.id.mapBtn).performClick();
        Intent mapIntent = shadowOf(records).getNextStartedActivity();
        assertEquals(SurveySampleMapActivity.class.getName(), mapIntent.getComponent().getClassName());
        // The map button passes the record's latitude as a string extra.
        assertEquals(LAT, Double.parseDouble(mapIntent.getStringExtra("lat")), 1e-9);

        records.findViewById(R.id.selectAllBtn).performClick();
        // Select all fills the static HSST_totalData list, which upload then works through.
        waitUntil(() -> HSInspectRecordActivity.HSST_totalData.size() == 1 && list.getAdapter() instanceof HSInspectRecordAdapter);
        records.findViewById(R.id.uploadBtn).performClick();
        // A successful upload moves the record from the not-uploaded count to the uploaded count.
        waitUntil(() -> "1筆".equals(text(records, R.id.yesUploadBtnText)));
        assertEquals("0筆", text(records, R.id.noUploadBtnText));
        assertEquals(6, uploaded().getJSONObject("photos").length());

        // the tab's rows are read in the background; the list takes them only on the UI thread
        List<Runnable> background = new ArrayList<>();
        // AsyncTask work is captured instead of run, so its background step can run on a plain
        // thread while the UI step stays queued.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        records.findViewById(R.id.yesUploadBtn).performClick();
        Thread load = new Thread(background.get(0));
        load.start();
        load.join();
        // After the background step the list is still empty, because its rows are taken only when
        // the main looper runs.
        assertEquals(0, HSInspectRecordActivity.HSST_totalData.size());
        ShadowPausedAsyncTask.overrideExecutor(null);
        // With the executor restored, idling runs the queued UI step and the row arrives.
        waitUntil(() -> HSInspectRecordActivity.HSST_totalData.size() == 1);
        records.findViewById(R.id.selectAllBtn).performClick();
        waitUntil(() -> HSInspectRecordActivity.HSST_totalData.size() == 1);
        // The first photo path is kept to check afterwards that deleting the record removes its
        // file too.
        String photo = new JSONArray(HSInspectRecordActivity.HSST_totalData.get(0).get("photoUrl").toString()).getString(0);
        records.findViewById(R.id.deleteBtn).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirm dialog shows how many records are selected.
        assertEquals("是否要刪除,共(1)筆", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "0筆".equals(text(records, R.id.yesUploadBtnText)));
        // Deleting a record also deletes its photo files from disk.
        assertFalse(new File(photo).exists());

        // closed while a load is still running: its loading dialog goes with the screen
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        // This load is queued and never run, so its loading dialog stays up.
        records.findViewById(R.id.yesUploadBtn).performClick();
        ShadowPausedAsyncTask.overrideExecutor(null);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Destroying the records screen must dismiss the dialog of the load still pending.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(records);
        assertFalse(loading.isShowing());
    }

    @Test
    public void photoAlbumImportsFromTheGalleryTakesAPhotoAndDeletesTheTickedOne() throws Exception {
        HSInspectActivity gates = facilities(1);
        // The album button starts the grid without asking for a result, so its OK button is
        // hidden.
        gates.findViewById(R.id.photoGallyButton).performClick();
        ActivityController<HSImageGridActivity> controller =
                Robolectric.buildActivity(HSImageGridActivity.class, shadowOf(gates).getNextStartedActivity()).setup();
        HSImageGridActivity album = controller.get();
        AppFlow.idle();
        assertEquals(View.GONE, album.findViewById(R.id.selectOkBtn).getVisibility());
        GridView cells = album.findViewById(R.id.gridView);
        // No photo has been taken or imported in this test yet, so the album starts with no cells.
        assertEquals(0, cells.getAdapter().getCount());

        album.findViewById(R.id.selectFromGalleryBtn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picked = new File(album.getCacheDir(), "picked.jpg");
        jpeg(new FileOutputStream(picked));
        // A gallery pick is answered with a file Uri to a JPEG in the cache directory.
        shadowOf(album).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        album.findViewById(R.id.photoShotBtn).performClick();
        // One kept shot, then one cancelled shot that ends the capture chain.
        shoot(album, true);
        shoot(album, false);
        // Pausing and resuming makes the grid list both the imported photo and the shot.
        controller.pause().resume();
        assertEquals(2, cells.getAdapter().getCount());
        View cell = cells.getAdapter().getView(0, null, cells);
        // Each cell shows its time as two-digit fields in the form dd/dd dd:dd.
        assertTrue(((TextView) cell.findViewById(R.id.dateTimeTV)).getText().toString().matches("\\d\\d/\\d\\d \\d\\d:\\d\\d"));

        String ticked = (String) cells.getAdapter().getItem(0);
        tapCell(cells, 0);
        // The remark counts the ticked photos.
        assertEquals("挑了(1)張", text(album, R.id.remark));
        album.findViewById(R.id.deleteBtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFlow.idle();
        assertEquals(1, cells.getAdapter().getCount());
        // Deleting a ticked photo removes its file as well as its cell.
        assertFalse(new File(ticked).exists());
    }
}
