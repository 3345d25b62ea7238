/*
 * Robolectric tests of the remote engineering flow: browsing project folders, taking photos at a
 * folder and uploading them, listing saved records, using the photo grid, and running the project
 * query reached from the menu. setUp seeds a fresh store with two accounts, two projects (only P1
 * lists demo) and a folder tree under P1. The tests sign in, tap rows and then poll with until,
 * since loads finish after the taps. Helpers write real JPEGs into the app's external Pictures
 * folder and insert RCMInspectRecord rows directly, so the record and grid screens find data as
 * earlier shots would have left it. Camera and picker results are delivered by hand through
 * activity shadows, with the screen paused and stopped around them.
 */
package tw.gov.melvaren.pro.activity.rcm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import tw.gov.melvaren.pro.AppFlow;
import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.adapter.MenuButtonCustomAdapter;
import tw.gov.melvaren.pro.data.sqldata.RCMInspectRecord;
import tw.gov.melvaren.pro.datatype.RCMProject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.gov.melvaren.pro.AppFlow.cameraApp;
import static tw.gov.melvaren.pro.AppFlow.fix;

/** Remote engineering: folders of the account's projects, photos to a folder, records, the photo grid. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RCMInspectActivityTest {
    /**
     * Set anew in setUp before every test; stored reads upload results back from it.
     */
    private File store;

    @Before
    public void setUp() throws Exception {
        store = AppFlow.newStore();
        AppFlow.put(store, "version.txt", "1\n");
        // Neither project lists guest (P2 lists "other"), so guest signs in but sees no projects.
        AppFlow.put(store, "accounts.json", "[" + account("demo") + "," + account("guest") + "]");
        AppFlow.put(store, "rcm_projects.json", "[{\"id\":\"P1\",\"name\":\"安南堤防工程\",\"root_id\":\"N1\",\"accounts\":[\"demo\"]},"
                + "{\"id\":\"P2\",\"name\":\"永康排水工程\",\"root_id\":\"N9\",\"accounts\":[\"other\"]}]");
        // The tree is N1 as P1's root, with N2 and N3 under it and N4 under N3. N9 is P2's root.
        // An empty parent marks a root.
        AppFlow.put(store, "rcm_nodes.json", "[" + node("N1", "主資料夾", "", "P1") + "," + node("N2", "施工前", "N1", "P1") + ","
                + node("N3", "施工中", "N1", "P1") + "," + node("N4", "第一週", "N3", "P1") + "," + node("N9", "主資料夾", "", "P2") + "]");
    }

    private static String account(String name) {
        // The password equals the account name, which openRemote relies on when it calls
        // signIn(account, account). Of the permission flags, only isRemoteEngineering is "true".
        return "{\"account\":\"" + name + "\",\"password\":\"" + name + "\",\"name\":\"User " + name + "\",\"remoteAccount\":\"" + name
                + "\",\"type\":\"1\",\"department\":\"Water Office\",\"isWater\":\"false\",\"isInspect\":\"false\",\"isQueryInDisister\":\"false\","
                + "\"isPortablePumpMaintain\":\"false\",\"isRemoteEngineering\":\"true\",\"isInDisasterInspect\":\"false\","
                + "\"isUnderPrivileged\":\"false\",\"isPeriodicInspect\":\"false\"}";
    }

    private static String node(String id, String name, String parent, String project) {
        return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"parent_id\":\"" + parent + "\",\"project_id\":\"" + project + "\"}";
    }

    /** Signs in and opens the remote engineering screen from the main menu, with its projects loaded. */
    private RCMInspectActivity openRemote(String account) throws Exception {
        Activity menu = AppFlow.signIn(account, account);
        menu.findViewById(R.id.ivRemoteEngineeringBtn).performClick();
        final RCMInspectActivity rcm = (RCMInspectActivity) AppFlow.follow(menu, 5000);
        // Either the no-data text or at least one row means the project load has finished; the
        // test needs one of the two before it goes on.
        until(new Callable<Boolean>() {
            public Boolean call() {
                return rcm.findViewById(R.id.ivNoDataTV).getVisibility() == View.VISIBLE || rows(rcm).size() > 0;
            }
        });
        return rcm;
    }

    /** The names the list shows. */
    private static List<String> rows(Activity rcm) {
        ListView list = (ListView) rcm.findViewById(R.id.ivNodeListView);
        List<String> names = new ArrayList<String>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // The project level lists RemoteProject items and the folder levels list RemoteNode
            // items, including the back row. Any other item type would throw ClassCastException.
            names.add(item instanceof RemoteNode ? ((RemoteNode) item).name : ((RemoteProject) item).name);
        }
        return names;
    }

    /** Taps the row with that name and waits for the list that it loads. */
    private static void tap(final Activity rcm, String name) throws Exception {
        ListView list = (ListView) rcm.findViewById(R.id.ivNodeListView);
        // A load replaces the adapter, so the wait compares object identity with the adapter from
        // before the tap. A tap that loads nothing new ends in the timeout. A name not in the list
        // gives index -1.
        final Object before = list.getAdapter();
        shadowOf(list).performItemClick(rows(rcm).indexOf(name));
        until(new Callable<Boolean>() {
            public Boolean call() {
                return ((ListView) rcm.findViewById(R.id.ivNodeListView)).getAdapter() != before;
            }
        });
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void waitForText(final Activity a, final int id, final String expected) throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() {
                return expected.equals(text(a, id));
            }
        });
    }

    /**
     * The check is polled with AppFlow.settle(50) between tries, up to 10 seconds of wall-clock
     * time; past that the test fails with "timed out".
     */
    private static void until(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            AppFlow.settle(50);
        }
    }



    /** A photo as a camera writes it. */
    private static void jpeg(OutputStream out) throws Exception {
        // Each pixel is opaque. Red ramps with the column plus noise from 0 to 39, green ramps
        // with the row, and blue is fixed at 90; for column 400, row 0, red is 400*200/800 + noise
        // = 100 + noise, at most 238. The fixed seed 7 makes every call write the same bytes.
        int w = 800, h = 600;
        int[] px = new int[w * h];
        Random random = new Random(7);
        for (int i = 0; i < px.length; i++) {
            int v = (i % w) * 200 / w + random.nextInt(40);
            // Shifts bind tighter than '|', and '*' and '/' tighter than the shift, so the green
            // term is ((i / w) * 200 / h) << 8.
            px[i] = 0xFF000000 | v << 16 | (i / w) * 200 / h << 8 | 90;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        out.write(bytes.toByteArray());
        // The stream passed in is closed here, so callers can hand over a new FileOutputStream
        // inline.
        out.close();
    }

    /**
     * Answers the capture the screen asked for as the camera app does (a kept shot goes to EXTRA_OUTPUT); the
     * screen is covered while the camera runs.
     */
    private static void shoot(ActivityController<?> screen, boolean keep) throws Exception {
        Activity activity = screen.get();
        // The screen must have asked for an image capture, or the test fails before anything is
        // answered.
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        screen.pause().stop();
        if (keep) {
            // the FileProvider's external-files-path "app_pictures" is <external files>/Pictures
            Uri out = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // The file name comes from the screen's own EXTRA_OUTPUT URI with its "/app_pictures/"
            // prefix stripped.
            jpeg(new FileOutputStream(new File(pictures(), out.getPath().substring("/app_pictures/".length()))));
        }
        // A cancelled capture writes no file, which is why a kept shot followed by a cancelled one
        // leaves exactly one photo in the album.
        shadowOf(activity).receiveResult(capture.intent, keep ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent());
        screen.restart().resume();
        AppFlow.idle();
    }

    private static File pictures() {
        return RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    /** A photo in the rcm album, as earlier shots left it. */
    private static File photo(String name) throws Exception {
        // The name follows the album's IMG_ pattern with the given suffix, so each call makes a
        // distinct file.
        File f = new File(pictures(), "TainanWaterRCM/IMG_20240305_0809" + name + ".jpg");
        f.getParentFile().mkdirs();
        jpeg(new FileOutputStream(f));
        return f;
    }

    /** A saved record of the account at that folder with these photos, captioned "msg1".. */
    private static void record(String account, String node, String path, File... photos) {
        JSONArray urls = new JSONArray();
        for (File f : photos) urls.put(f.getAbsolutePath());
        // Records are inserted directly into the local table, as if captured earlier. Their
        // longitude "120.2" is what the map button later passes as "lng".
        RCMInspectRecord record = new RCMInspectRecord(RuntimeEnvironment.getApplication(), false);
        record.insertData(account, "User " + account, "23.05", "120.2", "P1", "安南堤防工程", node, path, "2024/03/05 08:09:10",
                urls.toString(), "msg1", "msg2", "msg3", "", "", "false");
        record.close();
    }

    /** Builds, creates and shows the screen that the activity starts next. */
    private static ActivityController<? extends Activity> next(Activity from) throws Exception {
        // Building the activity from the started intent keeps its ActivityController, which shoot
        // needs in order to pause, stop, restart and resume the screen.
        Intent intent = AppFlow.waitForNext(from, 3000);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        AppFlow.idle();
        return c;
    }

    private static void confirm() {
        // Presses the positive button of the most recent alert, the confirmation that delete
        // shows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The photos in the rcm album. */
    private static File[] album() {
        File[] files = new File(pictures(), "TainanWaterRCM").listFiles();
        // listFiles returns null while the album folder does not exist yet; this makes that case
        // an empty array.
        return files == null ? new File[0] : files;
    }

    /** Taps the photo in that cell of the grid (checks or unchecks it). */
    private static void tapCell(GridView grid, int position) {
        ((ViewGroup) grid.getChildAt(position)).getChildAt(0).performClick();
    }

    /** What the stand-in stored in that file. */
    private JSONArray stored(String name) throws Exception {
        File f = new File(store, name);
        // A file the store never wrote counts as an empty array, so "nothing uploaded" reads as
        // length 0.
        return f.exists() ? new JSONArray(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)) : new JSONArray();
    }

    @Test
    public void browsesDownAndBackUpThroughTheProjectFoldersWithThePathShown() throws Exception {
        RCMInspectActivity rcm = openRemote("demo");
        // Only demo's project appears at the top level, and no folder is open there, so the
        // inspect button stays hidden.
        assertEquals("[安南堤防工程]", rows(rcm).toString());
        assertEquals(View.GONE, rcm.findViewById(R.id.ivInspectBtn).getVisibility());

        tap(rcm, "安南堤防工程");
        assertEquals("主資料夾/", text(rcm, R.id.ivPathTV));
        // Inside a project the back row comes first, followed by the root's child folders.
        assertEquals("[回上一層, 施工前, 施工中]", rows(rcm).toString());
        assertEquals(View.VISIBLE, rcm.findViewById(R.id.ivInspectBtn).getVisibility());

        tap(rcm, "施工中");
        assertEquals("主資料夾/施工中/", text(rcm, R.id.ivPathTV));
        assertEquals("[回上一層, 第一週]", rows(rcm).toString());
        // The current folder id is kept in a static field on the activity, and the upload later
        // targets it.
        assertEquals("N3", RCMInspectActivity.st_CurrnetNodeId);

        tap(rcm, "回上一層");
        assertEquals("主資料夾/", text(rcm, R.id.ivPathTV));
        assertEquals("N1", RCMInspectActivity.st_CurrnetNodeId);

        // Going back from the root folder returns to the project list with an empty path.
        tap(rcm, "回上一層");
        assertEquals("", text(rcm, R.id.ivPathTV));
        assertEquals("[安南堤防工程]", rows(rcm).toString());
        assertEquals(View.GONE, rcm.findViewById(R.id.ivInspectBtn).getVisibility());
    }

    @Test
    public void anAccountWithoutProjectsSeesNoData() throws Exception {
        RCMInspectActivity rcm = openRemote("guest");
        assertEquals(View.VISIBLE, rcm.findViewById(R.id.ivNoDataTV).getVisibility());
        // With no projects, the list itself is hidden rather than shown empty.
        assertEquals(View.GONE, rcm.findViewById(R.id.ivNodeListView).getVisibility());
    }

    @Test
    public void photosTakenAtAFolderAreCaptionedAndUploadedToIt() throws Exception {
        fix(23.05, 120.20);
        cameraApp();
        RCMInspectActivity rcm = openRemote("demo");
        tap(rcm, "安南堤防工程");
        tap(rcm, "施工中");
        rcm.findViewById(R.id.ivInspectBtn).performClick();
        ActivityController<? extends Activity> mapScreen = next(rcm);
        RCMInspectMapActivity map = (RCMInspectMapActivity) mapScreen.get();

        map.findViewById(R.id.ivPhotoShotBtn).performClick();
        // One kept shot and one cancelled shot must leave exactly one photo in the album.
        shoot(mapScreen, true);
        shoot(mapScreen, false);
        assertEquals(1, album().length);
        GoogleMap gm = map.ivMapApi.map;
        // Dragging the last marker moves the point that the form shows, rounded to four decimals.
        gm.dragMarker(gm.getMarkers().get(gm.getMarkers().size() - 1), new LatLng(23.06, 120.21));
        map.findViewById(R.id.ivInspectBtn).performClick();
        RCMContentActivity form = (RCMContentActivity) AppFlow.follow(map, 3000);
        assertEquals("(23.0600,120.2100)", text(form, R.id.ivLatLonTV));
        assertTrue(text(form, R.id.ivAttributeTV).contains("路徑:主資料夾/施工中/"));

        form.findViewById(R.id.ivPhotoGetBtn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        // The form's photo request opens the grid, which lists the one shot taken above.
        Activity gridScreen = AppFlow.start(pick.intent);
        GridView grid = (GridView) gridScreen.findViewById(R.id.gridView);
        assertEquals(1, grid.getAdapter().getCount());
        tapCell(grid, 0);
        gridScreen.findViewById(R.id.selectOkBtn).performClick();
        // The grid's result is handed back to the form by hand, as the system would do on return.
        shadowOf(form).receiveResult(pick.intent, shadowOf(gridScreen).getResultCode(), shadowOf(gridScreen).getResultIntent());
        AppFlow.settle(300);
        assertEquals(1, ((LinearLayout) form.findViewById(R.id.ivContentLayout)).getChildCount());
        ((EditText) form.findViewById(R.id.ivPhotoMsg1ET)).setText("北岸護岸完成");
        form.findViewById(R.id.ivUploadBtn).performClick();
        final Activity f = form;
        // The form finishes once the upload is done; the toast and the stored data are checked
        // after that.
        until(new Callable<Boolean>() {
            public Boolean call() {
                return f.isFinishing();
            }
        });

        assertEquals("上傳成功", ShadowToast.getTextOfLatestToast());
        JSONArray photos = stored("rcm_photos.json");
        assertEquals(1, photos.length());
        JSONObject photo = photos.getJSONObject(0);
        assertEquals("N3", photo.getString("node_id"));
        assertEquals("北岸護岸完成", photo.getString("note"));
        // The stored file has the same size as the album photo, so the bytes were uploaded
        // unchanged.
        assertEquals(album()[0].length(), new File(store, photo.getString("file")).length());
        RCMInspectRecord record = new RCMInspectRecord(form, false);
        // After a successful upload the local record is marked isUpload "true".
        Cursor row = record.get1FieldData(null, "isUpload", "true");
        assertEquals(1, row.getCount());
        row.close();
        record.close();
    }

    @Test
    public void recordsAreListedByTabSelectedUploadedUploadedAgainShownAndDeleted() throws Exception {
        RCMInspectActivity rcm = openRemote("demo");
        // The photos are created before the records that refer to them.
        File a = photo("01"), b = photo("02"), c = photo("03");
        record("demo", "N2", "主資料夾/施工前/", a);
        record("demo", "N3", "主資料夾/施工中/", b, c);
        // guest's record is not counted in demo's tabs, which is why the count is 2.
        record("guest", "N2", "主資料夾/施工前/", photo("04"));
        rcm.findViewById(R.id.recordButton).performClick();
        Activity records = AppFlow.follow(rcm, 3000);
        AppFlow.settle(300);
        assertEquals("2筆", text(records, R.id.noUploadBtnText));
        assertEquals("0筆", text(records, R.id.yesUploadBtnText));
        ListView list = (ListView) records.findViewById(R.id.MainListView);
        View newest = list.getChildAt(0);
        // The first row is the N3 record; its two photos show in the button text.
        assertEquals("照片2張", ((Button) newest.findViewById(R.id.photoBtn)).getText().toString());
        assertTrue(text(newest, R.id.ivResultTV).contains("上傳位置:主資料夾/施工中/"));
        newest.findViewById(R.id.photoBtn).performClick();
        Intent pager = shadowOf(records).getNextStartedActivity();
        assertEquals("tw.gov.melvaren.pro.activity.survey.ViewPagerActivity", pager.getComponent().getClassName());
        // The pager receives the record's photo paths as a JSON array string, in record order.
        assertEquals(new JSONArray().put(b.getAbsolutePath()).put(c.getAbsolutePath()).toString(), pager.getStringExtra("photoUrl"));
        newest.findViewById(R.id.mapBtn).performClick();
        assertEquals("120.2", shadowOf(records).getNextStartedActivity().getStringExtra("lng"));

        // Select all followed by upload sends both records: 1+2 photos gives 3 stored, and both
        // move to the uploaded tab.
        records.findViewById(R.id.selectAllBtn).performClick();
        AppFlow.settle(300);
        records.findViewById(R.id.uploadBtn).performClick();
        waitForText(records, R.id.yesUploadBtnText, "2筆");
        assertEquals("0筆", text(records, R.id.noUploadBtnText));
        assertEquals(3, stored("rcm_photos.json").length());

        // In the uploaded tab the upload button becomes re-upload. Sending the same two records
        // again adds 3 more, for 6 in total.
        records.findViewById(R.id.yesUploadBtn).performClick();
        AppFlow.settle(300);
        assertEquals("重新上傳", ((Button) records.findViewById(R.id.uploadBtn)).getText().toString());
        assertEquals(2, list.getAdapter().getCount());
        records.findViewById(R.id.selectAllBtn).performClick();
        AppFlow.settle(300);
        records.findViewById(R.id.uploadBtn).performClick();
        AppFlow.settle(1500);
        assertEquals(6, stored("rcm_photos.json").length());

        records.findViewById(R.id.selectAllBtn).performClick();
        AppFlow.settle(300);
        // Deleting after confirmation removes the records and also their photo files from the
        // album.
        records.findViewById(R.id.deleteBtn).performClick();
        confirm();
        waitForText(records, R.id.yesUploadBtnText, "0筆");
        assertFalse(a.exists() || b.exists() || c.exists());
    }

    @Test
    public void anUploadToAFolderTheServerNoLongerHasStaysUnsent() throws Exception {
        RCMInspectActivity rcm = openRemote("demo");
        // N8 is not in the seeded folder tree, so the upload fails. The record stays unsent, and
        // nothing is stored.
        record("demo", "N8", "主資料夾/已刪除/", photo("05"));
        rcm.findViewById(R.id.recordButton).performClick();
        Activity records = AppFlow.follow(rcm, 3000);
        AppFlow.settle(300);
        records.findViewById(R.id.selectAllBtn).performClick();
        AppFlow.settle(300);
        records.findViewById(R.id.uploadBtn).performClick();
        AppFlow.settle(1500);
        assertEquals("上傳失敗!", ShadowToast.getTextOfLatestToast());
        assertEquals("1筆", text(records, R.id.noUploadBtnText));
        assertEquals(0, stored("rcm_photos.json").length());
    }

    @Test
    public void theGridTakesImportsAndDeletesPhotosAndLeavesOutRecordedOnes() throws Exception {
        fix(23.05, 120.20);
        cameraApp();
        RCMInspectActivity rcm = openRemote("demo");
        // A photo already used by a record is left out of the grid, so the grid starts empty.
        record("demo", "N2", "主資料夾/施工前/", photo("06"));
        rcm.findViewById(R.id.photoGallyButton).performClick();
        ActivityController<? extends Activity> gridScreen = next(rcm);
        Activity screen = gridScreen.get();
        GridView grid = (GridView) screen.findViewById(R.id.gridView);
        assertEquals(0, grid.getAdapter().getCount());
        // Opened from the main screen rather than from a form, the grid hides its select button.
        assertEquals(View.GONE, screen.findViewById(R.id.selectOkBtn).getVisibility());

        screen.findViewById(R.id.photoShotBtn).performClick();
        shoot(gridScreen, true);
        shoot(gridScreen, false);
        assertEquals(1, grid.getAdapter().getCount());

        // The picked file lives outside the album; importing it copies it in. The album then holds
        // the recorded photo, the shot and the import, 3 files in all.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        jpeg(new FileOutputStream(picked));
        screen.findViewById(R.id.selectFromGalleryBtn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        gridScreen.pause().stop();
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        gridScreen.restart().resume();
        AppFlow.settle(300);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(3, album().length);

        // Tapping a cell checks it, and the remark counts the checked photos.
        tapCell(grid, 0);
        assertEquals("挑了(1)張", text(screen, R.id.remark));
        screen.findViewById(R.id.deleteBtn).performClick();
        confirm();
        AppFlow.settle(300);
        assertEquals(1, grid.getAdapter().getCount());
        // Deleting the checked photo removes it both from the grid and from the album.
        assertEquals(2, album().length);
    }

    /** A project as the query answers it, with every field the screen reads. */
    private static String project(String id, String name, int year, String district, String basin, String state) {
        // Every other field is filled as "key-id", so each field the screen reads is present and
        // tells its project apart.
        String json = "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"project_state\":\"" + state + "\",\"year\":" + year
                + ",\"location\":\"" + district + "\",\"river_basins\":\"" + basin + "\"";
        for (String key : new String[]{"pcc_no", "code", "undertake_type", "supervision_type", "manage_unit", "unit", "is_finish",
                "complete_date", "finish_date", "budget_price", "endwork_date", "water_name", "river_name", "drain_name",
                "inspector_name", "inspector_progress", "contractor_name", "contractor_progress", "design_progress", "start_date"}) {
            json += ",\"" + key + "\":\"" + key + "-" + id + "\"";
        }
        return json + "}";
    }

    /**
     * This is the current year in the ROC calendar, Gregorian minus 1911, which is how the year
     * spinner lists years.
     */
    private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR) - 1911;

    /** From the remote engineering screen's menu to the query screen (a row of type remote in R.array.MenuButton). */
    private Activity openQuery() throws Exception {
        // Q1 to Q3 fall in this year and Q4 in the year before, which the year filter separates.
        AppFlow.put(store, "rcm_query.json", "[" + project("Q1", "東區護岸改善", YEAR, "東區", "曾文溪", "施作中") + ","
                + project("Q2", "東區排水整治", YEAR, "東區", "鹽水溪", "進度落後") + ","
                + project("Q3", "安南堤防加高", YEAR, "安南區", "曾文溪", "規劃中") + ","
                + project("Q4", "東區滯洪池", YEAR - 1, "東區", "曾文溪", "已完工") + "]");
        // Only Q1 and Q2 have contacts, one each.
        AppFlow.put(store, "rcm_contacts.json", "[{\"project_id\":\"Q1\",\"name\":\"王大明\",\"title\":\"監造\",\"phone\":\"06-1234567\"},"
                + "{\"project_id\":\"Q2\",\"name\":\"李小華\",\"title\":\"承辦\",\"phone\":\"06-7654321\"}]");
        RCMInspectActivity rcm = openRemote("demo");
        rcm.findViewById(R.id.menuButtonSelector).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_list);
        MenuButtonCustomAdapter rows = (MenuButtonCustomAdapter) menu.getAdapter();
        int row = 0;
        while (!rows.get_activity_by_position(row).equals(RCMQueryActivity.class.getName())) row++;
        menu.performItemClick(null, row, row);
        return AppFlow.follow(rcm, 3000);
    }

    /** Picks the four conditions and runs the query; returns the names of the projects listed. */
    private static List<String> query(final Activity screen, String year, String district, String basin, String status) throws Exception {
        // After a query the condition panel collapses, so refresh opens it again before the next
        // pick.
        if (screen.findViewById(R.id.ivQueryConditionLayout).getVisibility() != View.VISIBLE) {
            screen.findViewById(R.id.refreshButtonSelector).performClick();
        }
        select(screen, R.id.ivYearSpinner, year);
        select(screen, R.id.ivDistrictSpinner, district);
        select(screen, R.id.ivBasinSpinner, basin);
        select(screen, R.id.ivStatusSpinner, status);
        // Hiding the no-data text first lets the wait below tell a fresh empty result from the
        // previous one.
        screen.findViewById(R.id.ivNoDataTV).setVisibility(View.GONE);
        screen.findViewById(R.id.ivQueryBtn).performClick();
        // The query is done when either the no-data text shows or the panel collapses to show
        // results.
        until(new Callable<Boolean>() {
            public Boolean call() {
                return screen.findViewById(R.id.ivNoDataTV).getVisibility() == View.VISIBLE
                        || screen.findViewById(R.id.ivQueryConditionLayout).getVisibility() == View.GONE;
            }
        });
        List<String> names = new ArrayList<String>();
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.ivExpandableListView);
        // With no results the list is hidden, and the method returns an empty list.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getExpandableListAdapter().getGroupCount(); i++) {
            names.add(((RCMProject) list.getExpandableListAdapter().getGroup(i)).name);
        }
        return names;
    }

    private static void select(Activity screen, int spinner, String value) {
        Spinner s = (Spinner) screen.findViewById(spinner);
        for (int i = 0; i < s.getCount(); i++) {
            // If a value is missing, the selection stays as it was, and the assert below fails.
            if (s.getItemAtPosition(i).equals(value)) s.setSelection(i);
        }
        assertEquals(value, s.getSelectedItem());
    }

    /** The count texts, total first. */
    private static String counts(Activity screen) {
        String out = text(screen, R.id.ivTotalTV);
        for (int id : new int[]{R.id.ivPlanningTV, R.id.ivWorkingTV, R.id.ivEndworkTV, R.id.ivCheckAndAcceptTV, R.id.ivFinishedTV,
                R.id.ivBehindScheduleTV, R.id.ivStopTV}) {
            out += " " + text(screen, id);
        }
        return out;
    }

    @Test
    public void theQueryListsTheYearsProjectsWithTheirCountsDetailsAndContacts() throws Exception {
        Activity screen = openQuery();
        assertEquals("[東區護岸改善, 東區排水整治, 安南堤防加高]", query(screen, "" + YEAR, "全部", "全部", "全部").toString());
        // Q4 belongs to another year, so the counts cover Q1 to Q3, one each in 規劃中, 施作中 and 進度落後.
        assertEquals("工程數量=3 規劃中=1 施作中=1 已竣工=0 已驗收=0 已完工=0 進度落後=1 停工=0", counts(screen));

        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.ivExpandableListView);
        list.expandGroup(0);
        AppFlow.settle(200);
        // Once group 0 is expanded, child 1 is its detail row, right below the group row.
        View details = list.getChildAt(1);
        assertTrue(text(details, R.id.ivDataTV).contains("行政區:東區\n流域:曾文溪"));
        details.findViewById(R.id.ivShowPersonBtn).performClick();
        AppFlow.settle(1000);
        AlertDialog contacts = ShadowAlertDialog.getLatestAlertDialog();
        // Only Q1's contact is listed, formatted as role, name and phone.
        assertEquals("身份:監造\n姓名:王大明\n電話:06-1234567", shadowOf(contacts).getItems()[0].toString());
        assertEquals(1, shadowOf(contacts).getItems().length);
    }

    @Test
    public void theQueryFiltersByYearDistrictBasinAndStatusAndCountsWhatItFinds() throws Exception {
        Activity screen = openQuery();
        assertEquals("[東區護岸改善, 東區排水整治]", query(screen, "" + YEAR, "東區", "全部", "全部").toString());
        assertEquals("[東區護岸改善]", query(screen, "" + YEAR, "東區", "曾文溪", "全部").toString());
        // The counts follow the filtered result, not the whole year.
        assertEquals("工程數量=1 規劃中=0 施作中=1 已竣工=0 已驗收=0 已完工=0 進度落後=0 停工=0", counts(screen));
        assertEquals("[東區排水整治]", query(screen, "" + YEAR, "全部", "全部", "進度落後").toString());
        assertEquals("[東區滯洪池]", query(screen, "" + (YEAR - 1), "東區", "曾文溪", "全部").toString());
        assertEquals("工程數量=1 規劃中=0 施作中=0 已竣工=0 已驗收=0 已完工=1 進度落後=0 停工=0", counts(screen));

        // No project matches; the no-data text shows, the count row is hidden, and the condition
        // panel stays open.
        assertEquals("[]", query(screen, "" + YEAR, "安南區", "鹽水溪", "全部").toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ivNoDataTV).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ivRow0).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ivQueryConditionLayout).getVisibility());
    }
}
