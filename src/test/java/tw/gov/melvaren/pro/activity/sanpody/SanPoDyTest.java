/*
 * Drives the slope-inspection feature end to end under Robolectric. A fresh JSON store is seeded
 * with one account and seven cases, the user signs in, and the slope screen opens from the main
 * menu. Private helpers each perform one user step: load a list, pick a status, take a row, shoot,
 * choose photos, pick a date. The tests chain these steps in the order the screens need: a list
 * must load before a row is taken, and a case must be taken before its map and log exist. Outcomes
 * are checked on screen, in the store's JSON files, in the app's SQLite records and in the
 * Pictures folders.
 */
package tw.gov.melvaren.pro.activity.sanpody;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.database.Cursor;
import android.widget.EditText;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;


import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import tw.gov.melvaren.pro.AppFlow;
import tw.gov.melvaren.pro.InfoFlow;
import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.data.sqldata.SanPoDyMDInspectRecord;
import tw.gov.melvaren.pro.data.sqldata.SanPoDySWCBInspectRecord;
import tw.gov.melvaren.pro.datatype.SanPoDyProject;
import tw.gov.melvaren.pro.template.OneSpinnerTwoDateTemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The slope inspection from the main menu: open cases by type and status, taking a case, its log, past cases. */
@RunWith(RobolectricTestRunner.class)
public class SanPoDyTest {
    // The device stands in Tainan, 8 km from the lists' fixed centre; 台北案 lies beyond the 50 km they ask for.
    static final double LAT = 22.99, LNG = 120.21;

    /**
     * Each call creates a new store, so every test starts from the same seed: three A cases, two H
     * cases and two S cases, with S002 lacking coordinates.
     */
    private static File store() throws Exception {
        File store = AppFlow.newStore();
        // The account's name is what later shows as PEOPLE in taken cases and in the log header.
        // Every feature flag is false, so only the slope path is exercised.
        AppFlow.put(store, "accounts.json", "[{\"account\":\"demo\",\"password\":\"demo\",\"name\":\"巡查員甲\","
                + "\"remoteAccount\":\"demo\",\"type\":\"3\",\"department\":\"Water\",\"isWater\":\"false\",\"isInspect\":\"false\","
                + "\"isQueryInDisister\":\"false\",\"isPortablePumpMaintain\":\"false\",\"isRemoteEngineering\":\"false\","
                + "\"isInDisasterInspect\":\"false\",\"isUnderPrivileged\":\"false\",\"isPeriodicInspect\":\"false\"}]");
        // Under the default status each page shows only its first case. A002 is already 施工中, and
        // A003 lies outside the radius, so the A list holds A001 alone.
        AppFlow.put(store, "sanpody_cases.json", "["
                + "{\"CASE_TYPE\":\"A\",\"SN\":\"A001\",\"NAME\":\"北區擋土牆\",\"CASEPROGRESS\":\"尚未開工\",\"LON\":120.2101,\"LAT\":22.9902,\"DATE\":\"2024/03/05\"},"
                + "{\"CASE_TYPE\":\"A\",\"SN\":\"A002\",\"NAME\":\"南區邊坡\",\"CASEPROGRESS\":\"施工中\",\"LON\":120.19,\"LAT\":22.95,\"DATE\":\"2024/04/10\"},"
                + "{\"CASE_TYPE\":\"A\",\"SN\":\"A003\",\"NAME\":\"台北案\",\"CASEPROGRESS\":\"尚未開工\",\"LON\":121.5,\"LAT\":25.03,\"DATE\":\"2024/03/07\"},"
                + "{\"CASE_TYPE\":\"H\",\"CASE_SN\":\"H001\",\"TOWNNAME\":\"東區\",\"CLASS_STATUS\":\"未查復\",\"DEAD_LINE\":\"已屆期\",\"LON\":120.25,\"LAT\":22.97,\"DATE\":\"2024/03/06\"},"
                + "{\"CASE_TYPE\":\"H\",\"CASE_SN\":\"H002\",\"TOWNNAME\":\"安南區\",\"CLASS_STATUS\":\"未開立處分\",\"DEAD_LINE\":\"2024/06/30\",\"LON\":120.17,\"LAT\":23.04,\"DATE\":\"2024/05/01\"},"
                + "{\"CASE_TYPE\":\"S\",\"CASE_SN\":\"S001\",\"TOWNNAME\":\"新化區\",\"CLASS_STATUS\":\"無公告日期\",\"LON\":120.31,\"LAT\":23.03,\"DATE\":\"2023/11/02\"},"
                + "{\"CASE_TYPE\":\"S\",\"CASE_SN\":\"S002\",\"TOWNNAME\":\"玉井區\",\"CLASS_STATUS\":\"公告日期20日內\",\"LON\":null,\"LAT\":null,\"DATE\":\"2024/01/15\"}]");
        // Tests that only read screens ignore the returned directory.
        return store;
    }

    /** The device: storage mounted, a camera app, and a GPS fix. */
    private static void device() {
        // The case lists filter around a fixed centre, so the first test runs without this call.
        // The map's second marker and the log's coordinates come from this fix.
        AppFlow.cameraApp();
        AppFlow.fix(LAT, LNG);
    }

    /** Main menu → slope button → the two-tab screen. */
    private static TabActivity main() throws Exception {
        // The seeded credentials; a wrong pair would leave the menu unopened.
        Activity menu = AppFlow.signIn("demo", "demo");
        menu.findViewById(R.id.ivSanPoDyBtn).performClick();
        // The cast fails if the slope button opens anything other than a tabbed screen.
        return (TabActivity) AppFlow.follow(menu, 5000);
    }

    /** The rows of a case list once it has loaded. */
    private static List<String> rows(Activity page) throws Exception {
        // Lists fill asynchronously, so the adapter is read only after the 800 ms wait.
        AppFlow.settle(800);
        ExpandableListView list = page.findViewById(R.id.ExpandManListView);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> rows = new ArrayList<String>();
        // A list whose data never arrived has no adapter; the null check then yields an empty list
        // rather than throwing, so size checks of zero still work.
        for (int i = 0; adapter != null && i < adapter.getGroupCount(); i++) {
            // Each group view is built fresh from the adapter. Its textView23 holds the multi-line
            // label that the tests compare verbatim.
            rows.add(((TextView) adapter.getGroupView(i, false, null, list).findViewById(R.id.textView23)).getText().toString());
        }
        return rows;
    }

    /**
     * Position 0 is the default status. In the taking test, position 1 is where a taken case
     * moves.
     */
    private static void pick(Activity page, int position) {
        ((Spinner) page.findViewById(R.id.oneSpinner)).setSelection(position);
        // Idling lets the spinner's listener reload the list before rows() reads it.
        AppFlow.idle();
    }

    /** A tap on the case in that row of the list; returns the map that the taken case opens. */
    private static SanPoDyMapActivity take(Activity page, int row) throws Exception {
        ExpandableListView list = page.findViewById(R.id.ExpandManListView);
        // The click works on a freshly built view because the adapter attaches the listener while
        // building the row.
        list.getExpandableListAdapter().getGroupView(row, false, null, list).findViewById(R.id.linearLayout5).performClick();
        // Waits up to 5 s for the started intent, then builds that activity; the cast fails unless
        // the row opens the case map.
        return (SanPoDyMapActivity) AppFlow.start(AppFlow.waitForNext(page, 5000));
    }

    /** The activity that the screen started for a result, taken off the started list too. */
    private static ShadowActivity.IntentForResult nextForResult(Activity a) {
        // The for-result request is recorded in two queues. The assert checks that the plain queue
        // holds the same intent and also pops it, so later waitForNext or follow calls do not see
        // this stale request.
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(request.intent, shadowOf(a).getNextStartedActivity());
        return request;
    }

    /** Does what the camera app does with the capture request: a JPEG at EXTRA_OUTPUT, then OK. */
    private static void shoot(Activity activity) throws Exception {
        ShadowActivity.IntentForResult request = nextForResult(activity);
        // Fails if the screen's first request is anything but an image capture.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        // EXTRA_OUTPUT carries a content URI whose path begins with the provider's path segment.
        String path = ((Uri) request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        // A 1280 by 960 image with varied pixels; for example, (2, 3) gets 2*3*31 = 186. The
        // upload later scales it to 640 wide.
        BufferedImage image = new BufferedImage(1280, 960, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 960; y++) for (int x = 0; x < 1280; x++) image.setRGB(x, y, x * y * 31);
        // file_paths.xml: the first path segment names the app's external Pictures folder.
        ImageIO.write(image, "jpg", new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), path.substring(path.indexOf('/', 1) + 1)));
        // With EXTRA_OUTPUT set, the camera returns no data, so an empty Intent with RESULT_OK is
        // enough. Idling lets the activity handle it and open the camera again.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        AppFlow.idle();
    }

    /** From the map: one photo kept, then the camera that opens again is cancelled. */
    private static void shootOnce(SanPoDyMapActivity map) throws Exception {
        // The map's photo button starts the first capture.
        map.findViewById(R.id.ivPhotoShotBtn).performClick();
        shoot(map);
        // Each kept shot makes the map ask for another capture. That request must be consumed here
        // or it would linger in the queue.
        ShadowActivity.IntentForResult again = nextForResult(map);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, again.intent.getAction());
        // Cancelling ends the loop; a cancelled capture writes no file.
        shadowOf(map).receiveResult(again.intent, Activity.RESULT_CANCELED, null);
    }

    private static String[] album(Activity a, int name) {
        // Lists the subfolder named by the string resource under the app's Pictures directory.
        String[] files = new File(a.getExternalFilesDir(Environment.DIRECTORY_PICTURES), a.getString(name)).list();
        // File.list returns null when the folder does not exist, so a missing album counts as zero
        // photos.
        return files == null ? new String[0] : files;
    }

    /** The device's GPS moves to that position. */
    private static void moveTo(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // The fix is dated 30 s ahead so that it is later than the one set in device().
        l.setTime(System.currentTimeMillis() + 30000);
        // Idling delivers the simulated location to registered listeners.
        shadowOf(lm).simulateLocation(l);
        AppFlow.idle();
    }

    /** The log button of the map; returns the log it opens. */
    private static Activity log(SanPoDyMapActivity map) throws Exception {
        map.findViewById(R.id.ivInspectBtn).performClick();
        // Follows the started intent within 3 s and builds the log activity.
        return AppFlow.follow(map, 3000);
    }

    /** The log's photo button, then the grid's photos at those positions ticked and chosen; returns the grid's answer. */
    private static List<String> choose(Activity log, int... cells) throws Exception {
        log.findViewById(R.id.ivPhotoGetBtn).performClick();
        // Only the request is kept; the grid is then built by hand from its intent.
        ShadowActivity.IntentForResult request = nextForResult(log);
        Activity grid = AppFlow.start(request.intent);
        GridView gv = grid.findViewById(R.id.gridView);
        // Each cell's tick box has the cell's position as its view id, so the same integer is used
        // both to build the cell and to find the box.
        for (int i : cells) gv.getAdapter().getView(i, null, gv).findViewById(i).performClick();
        grid.findViewById(R.id.selectOkBtn).performClick();
        // Robolectric does not route results between activities, so the grid's code and intent are
        // handed to the log by hand.
        shadowOf(log).receiveResult(request.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        // The 500 ms wait lets the log add one view per chosen photo.
        AppFlow.settle(500);
        // The "paths" extra is copied so later changes to the grid's intent cannot alter the
        // returned list.
        return new ArrayList<String>(shadowOf(grid).getResultIntent().getStringArrayListExtra("paths"));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A date picked in the dialog that the date field opens. */
    private static void date(EditText field, int year, int month, int day) {
        field.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month is 1-based here, but DatePickerDialog counts from 0, so 3 is passed as 2.
        dialog.updateDate(year, month - 1, day);
        // The positive button fires the dialog's listener, which writes the date into the field.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.idle();
    }

    private static String rowText(ListView list, int row, int id) {
        // Builds the row view fresh with no recycled view and reads one TextView from it.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    private static JSONArray stored(File store, String name) throws Exception {
        // Read as UTF-8 because the store holds Chinese names and remarks.
        return new JSONArray(new String(Files.readAllBytes(new File(store, name).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void openCasesOfEachTypeNearTheCentreInTheChosenStatus() throws Exception {
        // The returned directory is not needed, and no device() call is made, because the lists
        // centre on a fixed point rather than the GPS.
        store();
        TabActivity main = main();
        Activity a = InfoFlow.tab(main, R.string.sanpody_inspect_tap_name);
        // Coordinates print with three decimals, so LON 120.2101 shows as 120.210 and LAT 22.9902
        // as 22.990.
        assertEquals("[北區擋土牆\n案件編號：A001\n經緯度：(120.210, 22.990)\n狀態：尚未開工]", rows(a).toString());

        Activity h = InfoFlow.menu(a, "查報取締");
        // The status joins CLASS_STATUS and DEAD_LINE with an underscore. H002 is missing because
        // its status differs from the default selection.
        assertEquals("[案件編號：H001\n區域：東區\n經緯度：(120.250, 22.970)\n狀態：未查復_已屆期]", rows(h).toString());
        Activity s = InfoFlow.menu(h, "衛星變異點");
        assertEquals("[案件編號：S001\n區域：新化區\n經緯度：(120.310, 23.030)\n狀態：無公告日期]", rows(s).toString());
        // the pop menu offers the three case pages and nothing else
        s.findViewById(R.id.menuButtonSelector).performClick();
        AppFlow.idle();
        // The popup belongs to the application shadow, not the activity, so it is looked up there.
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_list);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            names.add(InfoFlow.text(menu.getAdapter().getView(i, null, menu), R.id.menu_name));
        }
        assertEquals("[水土保持計畫, 查報取締, 衛星變異點]", names.toString());

        // HOME: the frame tells its pages to finish, then finishes itself
        main.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME));
        AppFlow.idle();
        // The page opened last through the pop menu must finish as well as the frame.
        assertTrue(s.isFinishing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void takingACaseOpensItsMapWithBothPositionsAndTheCameraLoop() throws Exception {
        File store = store();
        device();
        Activity a = InfoFlow.tab(main(), R.string.sanpody_inspect_tap_name);
        rows(a);
        SanPoDyMapActivity map = take(a, 0);
        // Taking a case writes an inspection entry at index 0 with the case's SN and the account's
        // name.
        JSONObject taken = stored(store, "sanpody_inspections.json").getJSONObject(0);
        assertEquals("A001 巡查員甲", taken.getString("SN") + " " + taken.getString("PEOPLE"));
        // Two markers are expected: the case first, then the device fix.
        List<Marker> markers = map.ivMapApi.map.getMarkers();
        assertEquals(2, markers.size());
        assertEquals("案件:A001", markers.get(0).getTitle());
        // The stored LAT is 22.9902, yet the marker is checked against 22.990 within 1e-9, so the
        // marker uses the three-decimal value.
        assertEquals(22.990, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(120.210, markers.get(0).getPosition().longitude, 1e-9);
        assertEquals(LAT, markers.get(1).getPosition().latitude, 1e-9);
        assertEquals(LNG, markers.get(1).getPosition().longitude, 1e-9);

        // the camera opens again after each kept shot (shootOnce cancels it); a cancelled one leaves no file
        shootOnce(map);
        String[] photos = album(map, R.string.sanpody1_album_name);
        // One kept shot yields exactly one file in the album and one in the originals album.
        assertEquals(1, photos.length);
        assertEquals(1, album(map, R.string.sanpody1_origin_album_name).length);

        // the case taken in hand is now under 施工中
        a.findViewById(R.id.refreshButtonSelector).performClick();
        // After the refresh, the default status list is empty because A001 left it.
        assertEquals(0, rows(a).size());
        pick(a, 1);
        // The second status now lists A001 beside A002.
        assertEquals(2, rows(a).size());
    }

    @Test
    public void theLogTracksTheWalkSendsAPhotoAndAPointAndSendsTheSavedTrack() throws Exception {
        File store = store();
        device();
        Activity a = InfoFlow.tab(main(), R.string.sanpody_inspect_tap_name);
        rows(a);
        SanPoDyMapActivity map = take(a, 0);
        shootOnce(map);
        Activity log = log(map);
        // The header begins with a newline, then the inspector's name and the project code.
        assertEquals("\n維護操作人員:巡查員甲\n專案代碼:1001", text(log, R.id.ivAttributeTV));
        // The log shows the fix with four decimals, latitude first: 22.99 becomes 22.9900.
        assertEquals("(22.9900,120.2100)", text(log, R.id.ivLatLonTV));

        List<String> chosen = choose(log, 0);
        LinearLayout photos = log.findViewById(R.id.ivContentLayout);
        assertEquals(1, photos.getChildCount());
        ((EditText) photos.getChildAt(0).findViewById(R.id.photomarker)).setText("擋土牆裂縫");
        // Each photo row has its own remark field and upload button.
        photos.getChildAt(0).findViewById(R.id.btnUpload).performClick();
        ((EditText) log.findViewById(R.id.editText2)).setText("排水溝堵塞");
        // Sends a point with the remark typed above; it is stored as an image entry with an empty
        // file.
        log.findViewById(R.id.pointupload).performClick();
        moveTo(22.995, 120.215);
        // The move and the 3.5 s wait give the track a second fix to record.
        AppFlow.settle(3500);
        JSONArray images = stored(store, "sanpody_images.json");
        assertEquals(2, images.length());
        // The two entries may be stored in either order, so the one with a file name is taken as
        // the photo.
        JSONObject photo = images.getJSONObject(0).getString("file").isEmpty() ? images.getJSONObject(1) : images.getJSONObject(0);
        // X holds the longitude and Y the latitude of the log's fix.
        assertEquals("擋土牆裂縫 120.21 22.99", photo.getString("REMARK") + " " + photo.getString("X") + " " + photo.getString("Y"));
        // The stored copy is 640 wide, half the 1280 of the shot.
        assertEquals(640, ImageIO.read(new File(store, "sanpody/" + photo.getString("file"))).getWidth());

        // save: the record on the device, dated as picked, the track (one fix every 20 s) sent by SOAP, back to the map
        date((EditText) log.findViewById(R.id.CheckDate), 2024, 3, 20);
        log.findViewById(R.id.ivUploadBtn).performClick();
        // Saving ends the log and goes back to the map.
        assertEquals(SanPoDyMapActivity.class.getName(), AppFlow.waitForNext(log, 5000).getComponent().getClassName());
        JSONObject sent = stored(store, "sanpody_inspections.json").getJSONObject(0);
        assertEquals("排水溝堵塞", sent.getString("REMARK"));
        String kml = new String(Files.readAllBytes(new File(store, "sanpody/" + sent.getString("GPX")).toPath()), StandardCharsets.UTF_8);
        // KML writes longitude first and altitude 0, so the moved fix 22.995, 120.215 appears as
        // "120.215,22.995,0".
        assertTrue(kml, kml.contains("<coordinates>120.215,22.995,0 </coordinates>"));
        // Ordered by id descending, so the first row is the newest record.
        Cursor row = new SanPoDySWCBInspectRecord(log, false).getData(" id desc");
        row.moveToFirst();
        // photoUrl stores the chosen paths as a JSON array.
        assertEquals(chosen.get(0), new JSONArray(row.getString(row.getColumnIndex("photoUrl"))).getString(0));
        // The picked day, not the current one, begins the saved time.
        assertTrue(row.getString(row.getColumnIndex("inspectDateTime")).startsWith("2024/03/20 "));
    }

    @Test
    public void theSatelliteLogKeepsItsOwnPhotosAndTable() throws Exception {
        store();
        device();
        // The satellite page is reached from the inspection tab through the pop menu.
        Activity s = InfoFlow.menu(InfoFlow.tab(main(), R.string.sanpody_inspect_tap_name), "衛星變異點");
        rows(s);
        SanPoDyMapActivity map = take(s, 0);
        shootOnce(map);
        shootOnce(map);
        Activity log = log(map);
        // An S case opens the third log type, not the one used for A cases.
        assertEquals(SanPoDyInspectLog3Activity.class, log.getClass());
        // Two shots were kept, so cells 0 and 1 both exist to be chosen.
        List<String> chosen = choose(log, 0, 1);

        // the grid opened again: a chosen photo deleted there leaves the log's list
        log.findViewById(R.id.ivPhotoGetBtn).performClick();
        ShadowActivity.IntentForResult request = nextForResult(log);
        Activity grid = AppFlow.start(request.intent);
        GridView gv = grid.findViewById(R.id.gridView);
        // Ticks only the first photo before deleting it.
        gv.getAdapter().getView(0, null, gv).findViewById(0).performClick();
        grid.findViewById(R.id.deleteBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.idle();
        // The grid edits the log's static path list directly, so it changes before any result
        // returns.
        assertEquals(chosen.subList(1, 2), SanPoDyInspectLog3Activity.photoPathAL);
        // Even a cancelled return makes the log redraw from that list, leaving one photo view.
        shadowOf(log).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        AppFlow.settle(300);
        assertEquals(1, ((LinearLayout) log.findViewById(R.id.ivContentLayout)).getChildCount());

        date((EditText) log.findViewById(R.id.CheckDate), 2024, 3, 21);
        log.findViewById(R.id.ivUploadBtn).performClick();
        AppFlow.waitForNext(log, 5000);
        Cursor row = new SanPoDyMDInspectRecord(log, false).getData(" id desc");
        row.moveToFirst();
        // S cases are saved in the MD table with type TYPE_S, holding the remaining chosen path.
        assertEquals(SanPoDyProject.TYPE_S + " " + chosen.get(1), row.getString(row.getColumnIndex("maintainType"))
                + " " + new JSONArray(row.getString(row.getColumnIndex("photoUrl"))).getString(0));
        assertTrue(row.getString(row.getColumnIndex("inspectDateTime")).startsWith("2024/03/21 "));
        // The SWCB table, used for A cases in the log test, stays empty here.
        assertEquals(0, new SanPoDySWCBInspectRecord(log, false).getCount());
        // the photo bound to the saved log is no longer offered
        log.findViewById(R.id.ivPhotoGetBtn).performClick();
        // One photo was deleted and the other is bound to the saved log, so the grid offers none.
        assertEquals(0, ((GridView) AppFlow.start(nextForResult(log).intent).findViewById(R.id.gridView)).getAdapter().getCount());
    }

    @Test
    public void eachSaveAddsItsTrackToTheCaseFileSentWholeBySoap() throws Exception {
        File store = store();
        // A seeded entry with MANAGER_ID 1001 lets the log open without taking a case first.
        AppFlow.put(store, "sanpody_inspections.json", "[{\"MANAGER_ID\":\"1001\",\"CASE_TYPE\":\"A\",\"SN\":\"A001\",\"PEOPLE\":\"巡查員甲\",\"DT\":\"2024/03/20 09:30:00\"}]");
        device();
        // The log reads the current project when it is created, so this static field is set before
        // setupActivity.
        SanPoDyProject.CURRENT_PP_PRJOECT = new SanPoDyProject();
        SanPoDyProject.CURRENT_PP_PRJOECT.projID = "1001";
        SanPoDyInspectLog1Activity log = Robolectric.setupActivity(SanPoDyInspectLog1Activity.class);
        // Gives location updates 3.5 s to reach the log before the first save.
        AppFlow.settle(3500);
        for (int i = 0; i < 3; i++) {
            ((EditText) log.findViewById(R.id.editText2)).setText("第" + (i + 1) + "次");
            log.findViewById(R.id.ivUploadBtn).performClick();
            // Every save must return to the map, or the loop fails on that round.
            assertEquals(SanPoDyMapActivity.class.getName(), AppFlow.waitForNext(log, 5000).getComponent().getClassName());
        }
        // The track file lives in public Pictures under SanPoDy and is named after the project id.
        File kml = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SanPoDy/1001.kml");
        String text = new String(Files.readAllBytes(kml.toPath()), StandardCharsets.UTF_8);
        // three whole Documents side by side in the kml element, none inside another
        assertTrue(text, text.matches("(?s)<\\?xml[^>]*>\\s*<kml[^>]*>(\\s*<Document>((?!<Document>).)*?</Document>){3}\\s*</kml>\\s*"));
        // The device fix 22.99, 120.21 appears longitude first with altitude 0.
        assertTrue(text.contains("<coordinates>120.21,22.99,0 </coordinates>"));
        // what the stand-in read from the envelope, and what the app read from its answer
        JSONObject sent = stored(store, "sanpody_inspections.json").getJSONObject(0);
        // The entry keeps the last save's remark.
        assertEquals("第3次", sent.getString("REMARK"));
        // The whole file is sent on every save, so the copy from the last save equals the file on
        // the device.
        assertEquals(text, new String(Files.readAllBytes(new File(store, "sanpody/" + sent.getString("GPX")).toPath()), StandardCharsets.UTF_8));
        // The private field holds the parsed reply's string form, read by reflection.
        assertEquals("uploadSMISResponse{uploadSMISResult=上傳成功; }", ReflectionHelpers.getField(log, "uploadSMISResult"));
    }

    @Test
    public void pastCasesByDatesWithTheirMapInspectionsAndLog() throws Exception {
        File store = store();
        AppFlow.put(store, "sanpody_inspections.json", "[{\"MANAGER_ID\":\"1001\",\"CASE_TYPE\":\"A\",\"SN\":\"A001\",\"PEOPLE\":\"巡查員甲\","
                + "\"DT\":\"2024/03/20 09:30:00\",\"GPX\":\"gpx/1001.kml\",\"REMARK\":\"\"},"
                + "{\"MANAGER_ID\":\"1002\",\"CASE_TYPE\":\"A\",\"SN\":\"A002\",\"PEOPLE\":\"巡查員乙\",\"DT\":\"2024/04/11 10:00:00\",\"GPX\":\"\",\"REMARK\":\"\"}]");
        // The second image has no file, as a sent point does.
        AppFlow.put(store, "sanpody_images.json", "[{\"MANAGER_ID\":\"1001\",\"file\":\"images/1001_1.jpg\",\"REMARK\":\"擋土牆裂縫\",\"X\":\"120.21\",\"Y\":\"22.99\",\"DT\":\"2024/03/20 09:40:00\"},"
                + "{\"MANAGER_ID\":\"1001\",\"file\":\"\",\"REMARK\":\"排水溝堵塞\",\"X\":\"120.211\",\"Y\":\"22.991\",\"DT\":\"2024/03/20 09:45:00\"}]");
        device();
        // The record tab is a one-spinner, two-date template, which exposes its date fields and
        // search button.
        OneSpinnerTwoDateTemplate records = (OneSpinnerTwoDateTemplate) InfoFlow.tab(main(), R.string.sanpody_record_tap_name);
        date(records.getSdate(), 2024, 3, 1);
        date(records.getEdate(), 2024, 3, 31);
        records.getSearch().performClick();
        // No distance filter applies here, so the distant A003 appears. A002 falls outside the
        // range. These labels use a half-width colon before the status.
        assertEquals("[案件編號：A001\n經緯度：(120.210, 22.990)\n狀態:尚未開工, 案件編號：A003\n經緯度：(121.500, 25.030)\n狀態:尚未開工]",
                rows(records).toString());

        ExpandableListView cases = records.findViewById(R.id.ExpandManListView);
        // Child 0 of group 0 carries the map and inspections buttons for A001.
        View child = cases.getExpandableListAdapter().getChildView(0, 0, true, null, cases);
        child.findViewById(R.id.webButtonSelector).performClick();
        SanPoDyRecordMapActivity map = (SanPoDyRecordMapActivity) AppFlow.follow(records, 3000);
        AppFlow.idle();
        List<Marker> markers = map.ivMapApi.map.getMarkers();
        assertEquals(2, markers.size());
        // On the record map the case marker comes second, unlike on the live map.
        assertEquals("案件:A001", markers.get(1).getTitle());
        assertEquals(22.990, markers.get(1).getPosition().latitude, 1e-9);

        child.findViewById(R.id.tvChild).performClick();
        Activity inspections = AppFlow.follow(records, 3000);
        AppFlow.settle(800);
        ListView list = inspections.findViewById(R.id.MainListView);
        // Only entry 1001 belongs to A001; 1002 is A002's.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("1001 巡查員甲", rowText(list, 0, R.id.projectName) + " " + rowText(list, 0, R.id.projectPeople));

        list.getAdapter().getView(0, null, list).findViewById(R.id.SMISInfoList).performClick();
        Activity log = AppFlow.follow(inspections, 3000);
        AppFlow.settle(800);
        // The log shows the entry's GPX path appended to the service's files location.
        assertEquals("http://127.0.0.1:18080/SanPoDyWSURL/files/gpx/1001.kml", text(log, R.id.txtlog));
        ListView images = log.findViewById(R.id.MainListView);
        assertEquals(2, images.getAdapter().getCount());
        // Coordinates are shown as X then Y, so longitude comes first.
        assertEquals("擋土牆裂縫 120.21,22.99", rowText(images, 0, R.id.projectCon) + " " + rowText(images, 0, R.id.projectCoor));
        // The point without a file is still listed, with its own remark and position.
        assertEquals("排水溝堵塞 120.211,22.991", rowText(images, 1, R.id.projectCon) + " " + rowText(images, 1, R.id.projectCoor));
    }
}
