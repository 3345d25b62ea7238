/*
 * Drives portable-pump maintenance from sign-in to upload under Robolectric with native graphics.
 * store writes accounts, projects, district offices and pumps, and device sets up a camera app and
 * a GPS fix. The helpers then chain: projects signs in and opens the project list, map opens one
 * project's map, and checkIn or select opens a pump's form. attach fills the form's photos through
 * the photo grid, and upload presses the button and returns the newest entry of
 * ppinspections.json. The store field is set inside projects and read by uploads and the photo
 * checks, so every test reaches projects before it reads either. Forms refuse an upload unless
 * exactly four photos are attached, so the form tests put photos in the album first.
 */
package tw.gov.melvaren.pro.activity.ppinspect;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import tw.gov.melvaren.pro.AppFlow;
import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.activity.survey.SurveySampleMapActivity;
import tw.gov.melvaren.pro.activity.survey.ViewPagerActivity;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.data.sqldata.PPInspectRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Portable pump maintenance from the main menu, against the stand-in's PPHandlers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PPInspectTest {
    /**
     * Set by store() in each test; uploads and the sent-photo checks resolve their paths against
     * this folder.
     */
    private File store;

    /** A login account (the shape of accounts.json) with the portable pump button on. */
    private static String account(String name) {
        // The password equals the account name, which projects relies on when it signs in with
        // (account, account). Every permission flag except isPortablePumpMaintain is "false".
        return "{\"account\":\"" + name + "\",\"password\":\"" + name + "\",\"name\":\"" + name + " user\","
                + "\"remoteAccount\":\"" + name + "\",\"type\":\"1\",\"department\":\"Water Office\","
                + "\"isWater\":\"false\",\"isInspect\":\"false\",\"isQueryInDisister\":\"false\","
                + "\"isPortablePumpMaintain\":\"true\",\"isRemoteEngineering\":\"false\",\"isInDisasterInspect\":\"false\","
                + "\"isUnderPrivileged\":\"false\",\"isPeriodicInspect\":\"false\"}";
    }

    /** Two projects of demo (維護 in 710/711, 督導 in 710), a district office of 710, three pumps. */
    private void store() throws Exception {
        // Each call starts a new store, so one test's uploads and records are not counted by
        // another.
        store = AppFlow.newStore();
        AppFlow.put(store, "accounts.json", "[" + account("demo") + "," + account("office") + "]");
        // Project 14 lists only the account "other", so demo sees two rows, 12 and 13, in the
        // order asserted later; 13 is the supervision (督導) project.
        AppFlow.put(store, "ppprojects.json", "[{\"projectID\":12,\"projectName\":\"維護案\",\"actionType\":\"維護\","
                + "\"districts\":[\"710\",\"711\"],\"accounts\":[\"demo\"]},{\"projectID\":13,\"projectName\":\"督導案\","
                + "\"actionType\":\"督導\",\"districts\":[\"710\"],\"accounts\":[\"demo\"]},{\"projectID\":14,"
                + "\"projectName\":\"他案\",\"actionType\":\"維護\",\"districts\":[\"712\"],\"accounts\":[\"other\"]}]");
        // Links the office account to district 710; that account gets a single district-office row
        // instead of projects.
        AppFlow.put(store, "ppdistrictoffices.json", "[{\"account\":\"office\",\"districtID\":\"710\"}]");
        // P1 and P2 lie in 710 near each other and P3 in 711 further off. The tests show the pump
        // decides the form: P2, 4-inch submersible, opens the sub form; P3, 3-inch, opens the
        // contractor form with TR1 hidden; P1, 6-inch, opens the full contractor form.
        AppFlow.put(store, "pps.json", "[{\"ppid\":\"P1\",\"unitNumber\":\"U-101\",\"longitude\":120.2300,\"latitude\":23.0200,"
                + "\"type\":\"移動式\",\"districtID\":\"710\",\"caliberMachine\":\"6英吋\"},"
                + "{\"ppid\":\"P2\",\"unitNumber\":\"U-102\",\"longitude\":120.2310,\"latitude\":23.0205,"
                + "\"type\":\"沉水式\",\"districtID\":\"710\",\"caliberMachine\":\"4英吋\"},"
                + "{\"ppid\":\"P3\",\"unitNumber\":\"U-201\",\"longitude\":120.3000,\"latitude\":23.1000,"
                + "\"type\":\"移動式\",\"districtID\":\"711\",\"caliberMachine\":\"3英吋\"}]");
    }

    /** The device: external storage mounted, a camera app installed, a GPS fix near P1 and P2. */
    private static void device() throws Exception {
        AppFlow.cameraApp();
        // The fix lies about 0.0001° from P1 and close to P2, but about 0.08° from P3, so check-in
        // lists only U-101 and U-102. It is also where the map's first marker is placed.
        AppFlow.fix(23.0201, 120.2301);
    }

    /** Store and device, sign-in, main menu → portable pump button → the project list, loaded. */
    private Activity projects(String account) throws Exception {
        store();
        device();
        // The main menu comes back from signIn and holds the portable pump button.
        Activity menu = AppFlow.signIn(account, account);
        menu.findViewById(R.id.ivPPInspectBtn).performClick();
        Activity list = AppFlow.follow(menu, 3000);
        // Gives the project list time to fill its rows before callers count them.
        AppFlow.settle(1000);
        return list;
    }

    /** The map of the project in that row of the list. */
    private PPInspectMapActivity map(String account, int row) throws Exception {
        Activity list = projects(account);
        // Clicks by adapter position, so row 0 is 維護案 and row 1 is 督導案 for demo.
        shadowOf((ListView) list.findViewById(R.id.ivPPProjectList)).performItemClick(row);
        return (PPInspectMapActivity) AppFlow.follow(list, 2000);
    }

    /** From the map, "打卡"; returns the list of pumps near the marker, loaded. */
    private static Activity checkIn(PPInspectMapActivity map) throws Exception {
        map.findViewById(R.id.ivCheckInBtn).performClick();
        // The check-in page lists the pumps near the marker; settle lets that list fill.
        Activity checkIn = AppFlow.follow(map, 2000);
        AppFlow.settle(1000);
        return checkIn;
    }

    /** A tap on the check-in row with that unit number; returns the form it opens. */
    private static Activity tap(Activity checkIn, String unitNumber) throws Exception {
        ListView pumps = checkIn.findViewById(R.id.ivPPListView);
        // Check-in rows reuse the projectName view for the unit number. Every row whose text
        // matches is clicked, and the activity that was started is then followed.
        for (int i = 0; i < pumps.getAdapter().getCount(); i++) {
            if (rowText(pumps, i).equals(unitNumber)) shadowOf(pumps).performItemClick(i);
        }
        return AppFlow.follow(checkIn, 2000);
    }

    /** From the map, "維護操作/督導", a district and a pump picked on the spinners, OK; returns the form. */
    private static Activity select(PPInspectMapActivity map, int district, int pump) throws Exception {
        map.findViewById(R.id.ivInspectBtn).performClick();
        // The selection page has two spinners: districts, and the pumps of the chosen district.
        Activity select = AppFlow.follow(map, 2000);
        AppFlow.settle(1000);
        ((Spinner) select.findViewById(R.id.ivDistrictSpinner)).setSelection(district);
        // The district's listener must run before the pump spinner is set. The pump list depends
        // on the district: (1, 0) reaches U-201 in 711, and (0, 0) reaches U-101 in 710.
        AppFlow.idle();
        ((Spinner) select.findViewById(R.id.ivPPSpinner)).setSelection(pump);
        AppFlow.idle();
        select.findViewById(R.id.ivOKBtn).performClick();
        return AppFlow.follow(select, 2000);
    }

    /** n photos in the pp album, as the camera loop leaves them (resized, .png). */
    private static void photos(Activity a, int n) throws Exception {
        // This is the album the forms and the grid read. The file names carry i as their last time
        // digit, so they stay distinct for n up to 10.
        File album = new File(a.getExternalFilesDir("Pictures"), a.getString(R.string.pp_album_name));
        album.mkdirs();
        for (int i = 0; i < n; i++) {
            jpeg(new File(album, "IMG_20240315_09300" + i + "_1.png"), 320, 240, i);
        }
    }

    /**
     * Fills every pixel from a Random seeded with seed, so the same seed and size always give the
     * same picture and different seeds give different ones.
     */
    private static void jpeg(File f, int w, int h, int seed) throws Exception {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(seed);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) image.setRGB(x, y, random.nextInt());
        ImageIO.write(image, "jpg", f);
    }

    /** Does what a camera app does with a capture request: writes a photo at EXTRA_OUTPUT and answers OK. */
    private static void shoot(Activity activity, ShadowActivity.IntentForResult request) throws Exception {
        // The capture request carries the output location as a content Uri whose first path
        // segment names the file_paths entry.
        Uri out = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // file_paths.xml: "app_pictures" is the app's external files Pictures/ folder.
        String rest = out.getPath().substring(out.getPath().indexOf('/', 1) + 1);
        // The first path segment is dropped. For example, "/app_pictures/a/b.png" becomes
        // "a/b.png", which is then written under external Pictures at 1280x960.
        jpeg(new File(activity.getExternalFilesDir("Pictures"), rest), 1280, 960, 1);
        // Delivers RESULT_OK with an empty intent; the caller's reaction, for example starting the
        // next capture, follows during idle.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        AppFlow.idle();
    }

    /** The form's photo button, the first n photos of the grid ticked and chosen; returns their paths. */
    private static List<String> attach(Activity form, int n) throws Exception {
        form.findViewById(R.id.ivPhotoGetBtn).performClick();
        // The form starts the grid for a result; the next started intent is taken and launched
        // directly with AppFlow.start.
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        Activity grid = AppFlow.start(request.intent);
        GridView gv = grid.findViewById(R.id.gridView);
        List<String> chosen = new ArrayList<String>();
        for (int i = 0; i < n; i++) {
            // Ticks the first n grid items in order and records their adapter items, which are
            // photo path strings.
            tick(gv, i);
            chosen.add((String) gv.getAdapter().getItem(i));
        }
        grid.findViewById(R.id.selectOkBtn).performClick();
        // OK finishes the grid only once a selection has been made; its result is then handed to
        // the form by hand through receiveResult.
        assertTrue(grid.isFinishing());
        shadowOf(form).receiveResult(request.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        AppFlow.settle(500);
        return chosen;
    }

    /** A tap on the check box of the grid's item (the adapter numbers its check boxes by position). */
    private static void tick(GridView gv, int i) {
        // getView is given no view to reuse, and the check box is looked up with the position i as
        // its id.
        gv.getAdapter().getView(i, null, gv).findViewById(i).performClick();
    }

    /** The form's upload button; returns what the stand-in stored for it. */
    private JSONObject upload(Activity form) throws Exception {
        form.findViewById(R.id.ivUploadBtn).performClick();
        // A form that accepts the upload finishes itself, so the finishing check shows the upload
        // went through before the stored entry is read.
        AppFlow.settle(1500);
        assertTrue(form.isFinishing());
        JSONArray stored = uploads();
        // Returns the last element of ppinspections.json as the upload from this form.
        return stored.getJSONObject(stored.length() - 1);
    }

    private JSONArray uploads() throws Exception {
        File f = new File(store, "ppinspections.json");
        // No file yet means nothing has been uploaded, so an empty array is returned; the
        // refused-upload tests assert a length of 0 against this.
        return f.exists() ? new JSONArray(new String(Files.readAllBytes(f.toPath()), "UTF-8")) : new JSONArray();
    }

    private static void check(Activity a, int... ids) {
        // CompoundButton covers both the forms' check boxes and radio buttons such as
        // ivRunResultOK, and setChecked fires their change listeners.
        for (int id : ids) ((CompoundButton) a.findViewById(id)).setChecked(true);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void pick(Activity a, int spinner, int position) {
        ((Spinner) a.findViewById(spinner)).setSelection(position);
        // Lets the spinner's selection listener run before the next step reads the form.
        AppFlow.idle();
    }

    /** Opens the canned-message list of that button and chooses the item. */
    private static void canned(Activity a, int button, int item) {
        a.findViewById(button).performClick();
        // item is the position in the canned list; in the sub form, item 2 of msg1 is later sent
        // as "啟動沈水馬達".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String rowText(ListView list, int i) {
        // Reads the projectName view of a freshly built row. This gives "name-actionType" in the
        // project list and the unit number in the check-in list.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.projectName)).getText().toString();
    }

    private static String latestAlert() {
        // Validation failures show their reason as the message of the latest alert dialog.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Project rows, the map of the supervision project, and the photo loop started from the map.
     */
    @Test
    public void projectsOfTheAccountThenTheirMapWithTheCameraLoop() throws Exception {
        Activity list = projects("demo");
        ListView lv = list.findViewById(R.id.ivPPProjectList);
        // Project 14 is not demo's, so only two rows are listed.
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("維護案-維護", rowText(lv, 0));
        assertEquals("督導案-督導", rowText(lv, 1));

        shadowOf(lv).performItemClick(1);
        PPInspectMapActivity map = (PPInspectMapActivity) AppFlow.follow(list, 2000);
        // Row 1 is the 督導 project, and the map's action button takes its label from the project's
        // action type.
        assertEquals("督導", text(map, R.id.ivInspectBtn));
        // The marker's latitude equals the fix set in device.
        assertEquals(23.0201, map.ivMapApi.map.getMarkers().get(0).getPosition().latitude, 1e-9);

        map.findViewById(R.id.ivPhotoShotBtn).performClick();
        shoot(map, shadowOf(map).getNextStartedActivityForResult());
        // After a capture comes back OK, the map at once starts another capture request; a cancel
        // stops the loop.
        ShadowActivity.IntentForResult again = shadowOf(map).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, again.intent.getAction());
        shadowOf(map).receiveResult(again.intent, Activity.RESULT_CANCELED, null);
        String[] album = new File(map.getExternalFilesDir("Pictures"), map.getString(R.string.pp_album_name)).list();
        // The album holds just the one capture, under a .png name.
        assertEquals(1, album.length);
        assertTrue(album[0].endsWith(".png"));
    }

    @Test
    public void checkInAtAPumpNearTheMarkerThenItsSubmersibleFormIsUploaded() throws Exception {
        // Row 0 is the maintenance project 12; four photos are the count the forms require.
        PPInspectMapActivity map = map("demo", 0);
        photos(map, 4);
        Activity checkIn = checkIn(map);
        ListView pumps = checkIn.findViewById(R.id.ivPPListView);
        // P3 is too far from the fix and is not listed.
        assertEquals(2, pumps.getAdapter().getCount());
        assertEquals("U-101", rowText(pumps, 0));
        assertEquals("U-102", rowText(pumps, 1));

        // U-102 is the 4-inch submersible pump, so it opens the sub form rather than the
        // contractor form.
        Activity form = tap(checkIn, "U-102");
        assertEquals(PPContractorMaintainSubContentActivity.class, form.getClass());
        assertTrue(text(form, R.id.ivAttributeTV).contains("抽水機編號:U-102"));
        check(form, R.id.ivMTN1CB, R.id.ivMTN4CB, R.id.ivMTN5CB, R.id.ivRunResultOK);
        type(form, R.id.ivMTN2ET, "220");
        type(form, R.id.ivMTN3ET, "15");
        type(form, R.id.ivCommentET, "ok");
        canned(form, R.id.ivPhotoMsg1Btn, 2);
        attach(form, 4);
        JSONObject sent = upload(form);
        // The sub form sends maintainType "4". projectID 12 comes from row 0, and latitude is the
        // fix written as "23.0201".
        assertEquals("4", sent.getString("maintainType"));
        assertEquals("P2", sent.getString("ppid"));
        assertEquals("12", sent.getString("projectID"));
        assertEquals("1", sent.getString("mtn1"));
        assertEquals("220", sent.getString("mtn2"));
        // ivRunResultOK is sent as recStatus "正常".
        assertEquals("正常", sent.getString("recStatus"));
        assertEquals("啟動沈水馬達", sent.getString("msg1"));
        assertEquals("23.0201", sent.getString("latitude"));
        assertEquals(4, sent.getJSONArray("photos").length());
    }

    @Test
    public void pickAPumpByDistrictThenItsThreeInchContractorFormSendsTheShortList() throws Exception {
        PPInspectMapActivity map = map("demo", 0);
        photos(map, 4);
        // District position 1 is 711, whose only pump U-201 (P3, 3-inch) opens the contractor
        // form.
        Activity form = select(map, 1, 0);
        assertEquals(PPContractorMaintainContentActivity.class, form.getClass());
        assertTrue(text(form, R.id.ivAttributeTV).contains("抽水機編號:U-201"));
        // The 3-inch form hides the TR1 row, and the upload then has no tr1 key at all.
        assertEquals(View.GONE, form.findViewById(R.id.ivTR1Layout).getVisibility());
        check(form, R.id.ivTR3CB, R.id.ivTR5CB, R.id.ivTR7CB, R.id.ivTR8CB, R.id.ivMTN16CB, R.id.ivRunResultNG);
        pick(form, R.id.ivTR10Spinner, 5);
        type(form, R.id.ivRecordStartTimeET, "08:00");
        type(form, R.id.ivRecordEndTimeET, "10:30");
        attach(form, 4);
        JSONObject sent = upload(form);
        assertEquals("3", sent.getString("maintainType"));
        assertEquals("P3", sent.getString("ppid"));
        assertFalse(sent.has("tr1"));
        assertEquals("1", sent.getString("tr3"));
        // TR10 spinner position 5 is sent as "5". ivRunResultNG gives recStatus "異常", and the two
        // record times are sent as typed.
        assertEquals("5", sent.getString("tr10"));
        assertEquals("08:00", sent.getString("recStart"));
        assertEquals("10:30", sent.getString("recClose"));
        assertEquals("異常", sent.getString("recStatus"));
    }

    @Test
    public void sixInchContractorFormRefusesAMalformedRunTimeThenSendsIt() throws Exception {
        PPInspectMapActivity map = map("demo", 0);
        photos(map, 4);
        // Position 0 is district 710 and pump 0 is U-101, the 6-inch P1, which needs the TR1 run
        // time.
        Activity form = select(map, 0, 0);
        assertTrue(text(form, R.id.ivAttributeTV).contains("抽水機編號:U-101"));
        check(form, R.id.ivTR2CB, R.id.ivTR3CB, R.id.ivTR4CB, R.id.ivTR5CB, R.id.ivTR7CB, R.id.ivTR8CB, R.id.ivMTN11CB,
                R.id.ivMTN14CB, R.id.ivMTN15CB, R.id.ivMTN16CB, R.id.ivRunResultOK);
        pick(form, R.id.ivTR10Spinner, 5);
        type(form, R.id.ivMTN12_1ET, "1.2");
        type(form, R.id.ivMTN12_2ET, "12");
        type(form, R.id.ivMTN13ET, "100");
        type(form, R.id.ivRecordStartTimeET, "08:00");
        type(form, R.id.ivRecordEndTimeET, "10:30");
        attach(form, 4);
        // TR1 is split into two fields; "." in the first is rejected.
        type(form, R.id.ivTR1ET, ".");
        type(form, R.id.ivTR1ET2, "30");
        form.findViewById(R.id.ivUploadBtn).performClick();
        AppFlow.settle(500);
        // The refusal names the item in an alert, keeps the form open and stores nothing.
        assertEquals("「試運轉檢查項目1」格式錯誤!", latestAlert());
        assertFalse(form.isFinishing());
        assertEquals(0, uploads().length());

        type(form, R.id.ivTR1ET, "1");
        JSONObject sent = upload(form);
        assertEquals("P1", sent.getString("ppid"));
        // The fields "1" and "30" are sent as "1.50", i.e. 1 + 30/60 written with two decimals.
        assertEquals("1.50", sent.getString("tr1"));
    }

    @Test
    public void districtOfficeFormWithFourPhotosIsSavedAndUploaded() throws Exception {
        // The office account lists no projects, only one district-office row.
        Activity list = projects("office");
        ListView lv = list.findViewById(R.id.ivPPProjectList);
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("區公所人員維護操作", rowText(lv, 0));
        shadowOf(lv).performItemClick(0);
        PPInspectMapActivity map = (PPInspectMapActivity) AppFlow.follow(list, 2000);
        // That row's map shows 維護操作, and position (0, 0) leads to P1.
        assertEquals("維護操作", text(map, R.id.ivInspectBtn));
        photos(map, 4);
        Activity form = select(map, 0, 0);
        assertEquals(PPDistrictMaintainContentActivity.class, form.getClass());
        check(form, R.id.ivTestRunResultOK, R.id.ivBatteryOK, R.id.ivApperanceNG);
        // The diesel spinner position 7 is sent as "7".
        pick(form, R.id.ivDiselAmountSpinner, 7);
        // ApperanceNG is sent as "異常", and canned item 1 fills apperanceMessge with "明顯損壞".
        canned(form, R.id.ivApperanceMsgBtn, 1);
        type(form, R.id.ivPhotoMsg1ET, "front");

        List<String> chosen = attach(form, 4);
        LinearLayout rows = form.findViewById(R.id.ivContentLayout);
        // Each attached photo becomes one row of ivContentLayout.
        assertEquals(4, rows.getChildCount());
        // upBtn on row 1 swaps it with row 0, so chosen.get(1) is now first.
        rows.getChildAt(1).findViewById(R.id.upBtn).performClick();
        AppFlow.settle(300);
        // Rotates what is now the first row, the 320x240 photo moved up, a quarter turn left.
        rows.getChildAt(0).findViewById(R.id.rotateLeftBtn).performClick();
        AppFlow.settle(500);

        JSONObject sent = upload(form);
        assertEquals("1", sent.getString("maintainType"));
        assertEquals("office", sent.getString("account"));
        assertEquals("P1", sent.getString("ppid"));
        assertEquals("正常", sent.getString("testRunResult"));
        assertEquals("7", sent.getString("diselAmount"));
        assertEquals("異常", sent.getString("apperanceResult"));
        assertEquals("明顯損壞", sent.getString("apperanceMessge"));
        assertEquals("front", sent.getString("msg1"));
        // the second photo was moved up and turned a quarter left before it was sent first
        JSONArray sentPhotos = sent.getJSONArray("photos");
        assertEquals(4, sentPhotos.length());
        // A quarter turn swaps width and height, so the first sent photo is 240 wide.
        assertEquals(240, ImageIO.read(new File(store, sentPhotos.getString(0))).getWidth());
        // The second sent photo is chosen.get(0), untouched, and matches its source's byte length.
        assertEquals(new File(chosen.get(0)).length(), new File(store, sentPhotos.getString(1)).length());
        // the local record is kept, marked uploaded
        Cursor c = new PPInspectRecord(form, false).getData(" id desc");
        c.moveToFirst();
        assertEquals("true", c.getString(c.getColumnIndex("isUpload")));
        // The saved photo order follows the reorder: the moved photo, chosen.get(1), comes first.
        assertEquals(chosen.get(1), new JSONArray(c.getString(c.getColumnIndex("photoUrl"))).getString(0));
    }

    @Test
    public void aDistrictOfficeGetsTheDistrictFormWhateverThePumpType() throws Exception {
        // Even at the submersible pump U-102, the office account gets the district form.
        Activity form = tap(checkIn(map("office", 0)), "U-102");
        assertEquals(PPDistrictMaintainContentActivity.class, form.getClass());
        // For this pump the form hides the diesel amount and the battery group, which it showed
        // for P1.
        assertEquals(View.GONE, form.findViewById(R.id.ivDiselAmountLayout).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.ivBatteryRG).getVisibility());
    }

    @Test
    public void supervisionProjectOpensThePCMFormWhichSendsEachItemsGrade() throws Exception {
        // Row 1 is the supervision project 13, which opens the PCM form.
        PPInspectMapActivity map = map("demo", 1);
        photos(map, 4);
        Activity form = select(map, 0, 0);
        assertEquals(PPPCMContentActivity.class, form.getClass());
        check(form, R.id.ivPumpWaterYes);
        int[] items = {R.id.ivItem1Spinner, R.id.ivItem2Spinner, R.id.ivItem3Spinner, R.id.ivItem4Spinner,
                R.id.ivItem5Spinner, R.id.ivItem6Spinner};
        // The grades run i % 4 + 1, that is 1, 2, 3, 4, 1, 2, so item1, item4 and item6 are sent
        // as "1", "4" and "2".
        for (int i = 0; i < items.length; i++) pick(form, items[i], i % 4 + 1);
        // Grade 4 on item 4 shows its own description text.
        assertEquals("進水管破損或管路不順", text(form, R.id.ivItem4DesTV));
        type(form, R.id.ivProblemDescriptionET, "hose worn");
        attach(form, 4);
        JSONObject sent = upload(form);
        // The PCM form sends maintainType "2"; ivPumpWaterYes is sent as isPumpWater "1".
        assertEquals("2", sent.getString("maintainType"));
        assertEquals("13", sent.getString("projectID"));
        assertEquals("1", sent.getString("isPumpWater"));
        assertEquals("1", sent.getString("item1"));
        assertEquals("4", sent.getString("item4"));
        assertEquals("2", sent.getString("item6"));
        assertEquals("hose worn", sent.getString("problemDescription"));
    }

    @Test
    public void aPhotoDeletedInTheGridLeavesThePCMFormThreeAndItWillNotUpload() throws Exception {
        PPInspectMapActivity map = map("demo", 1);
        // Five photos are placed so that, after one is deleted, the grid still shows four.
        photos(map, 5);
        Activity form = select(map, 0, 0);
        check(form, R.id.ivPumpWaterNo);
        for (int id : new int[]{R.id.ivItem1Spinner, R.id.ivItem2Spinner, R.id.ivItem3Spinner, R.id.ivItem4Spinner,
                R.id.ivItem5Spinner, R.id.ivItem6Spinner}) pick(form, id, 1);
        List<String> chosen = attach(form, 4);

        form.findViewById(R.id.ivPhotoGetBtn).performClick();
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        Activity grid = AppFlow.start(request.intent);
        GridView gv = grid.findViewById(R.id.gridView);
        for (int i = 0; i < gv.getAdapter().getCount(); i++) {
            // Finds the third attached photo by its path, because the position in the grid is not
            // assumed.
            if (gv.getAdapter().getItem(i).equals(chosen.get(2))) tick(gv, i);
        }
        grid.findViewById(R.id.deleteBtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.idle();
        // Confirming the delete removes the file from the album; the grid drops to four.
        assertFalse(new File(chosen.get(2)).exists());
        assertEquals(4, gv.getAdapter().getCount());
        // The grid is left with a cancel, yet the form still drops the deleted photo and shows
        // three rows.
        shadowOf(form).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        AppFlow.settle(500);
        assertEquals(3, ((LinearLayout) form.findViewById(R.id.ivContentLayout)).getChildCount());

        form.findViewById(R.id.ivUploadBtn).performClick();
        AppFlow.settle(500);
        // Three photos are refused with the exactly-four message; the form stays open and nothing
        // is stored.
        assertEquals("需選擇剛好4張照片上傳!", latestAlert());
        assertFalse(form.isFinishing());
        assertEquals(0, uploads().length());
    }

    @Test
    public void recordsAreListedByTabUploadedAgainViewedAndDeleted() throws Exception {
        Activity list = projects("demo");
        // Records are saved under the signed-in account read from shared preferences, so the
        // records page lists them.
        String account = SharedPreferencesModal.getSharedPreferences(list, "account");
        photos(list, 2);
        File album = new File(list.getExternalFilesDir("Pictures"), list.getString(R.string.pp_album_name));
        PPInspectRecord db = new PPInspectRecord(list, false);
        for (int i = 0; i < 2; i++) {
            String photo = new JSONArray().put(new File(album, "IMG_20240315_09300" + i + "_1.png").getPath()).toString();
            // Record i is P(i+1)/U-10(i+1), timed 09:3i:00, with one photo from the album and
            // isUpload "false".
            db.insertData(account, "demo user", "23.02", "120.23", "", "", "1", "P" + (i + 1), "U-10" + (i + 1), "移動式",
                    "2024/03/15 09:3" + i + ":00", photo, "m1", "", "", "", "false", "正常", "", "5", "", "正常", "", "正常", "",
                    "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                    "", "", "", "", "", "", "", "", "", "", "", "");
        }
        db.close();

        list.findViewById(R.id.recordButton).performClick();
        Activity records = AppFlow.follow(list, 2000);
        AppFlow.settle(500);
        // The not-uploaded counter shows both records before any upload.
        assertEquals("2筆", text(records, R.id.noUploadBtnText));
        ListView lv = records.findViewById(R.id.MainListView);
        assertEquals(2, lv.getAdapter().getCount());
        records.findViewById(R.id.selectAllBtn).performClick();
        AppFlow.settle(500);
        records.findViewById(R.id.uploadBtn).performClick();
        AppFlow.settle(2000);
        // Select all, then upload, stores two entries; both records move to the uploaded counter.
        assertEquals(2, uploads().length());
        assertEquals("0筆", text(records, R.id.noUploadBtnText));
        assertEquals("2筆", text(records, R.id.yesUploadBtnText));

        // the tab's rows are read in the background; the list takes them only on the UI thread
        List<Runnable> background = new ArrayList<>();
        // The AsyncTask's work is collected instead of run, so it can be run on its own thread.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        records.findViewById(R.id.yesUploadBtn).performClick();
        Thread load = new Thread(background.get(0));
        load.start();
        load.join();
        // After the background work has finished, ST_totalData is still empty, since the rows are
        // applied only on the UI thread.
        assertEquals(0, PPInspectRecordActivity.ST_totalData.size());
        // Restoring the executor and settling lets the posted result reach the list.
        ShadowPausedAsyncTask.overrideExecutor(null);
        AppFlow.settle(500);
        // The first uploaded row is U-102, the record inserted second.
        View row = lv.getAdapter().getView(0, null, lv);
        assertTrue(((TextView) row.findViewById(R.id.ivResultTV)).getText().toString().contains("抽水機編號:U-102"));
        row.findViewById(R.id.photoBtn).performClick();
        Intent photosIntent = shadowOf(records).getNextStartedActivity();
        assertEquals(ViewPagerActivity.class.getName(), photosIntent.getComponent().getClassName());
        // The photo button opens ViewPagerActivity with the record's photo list, here the 093001
        // file.
        assertTrue(photosIntent.getStringExtra("photoUrl").contains("IMG_20240315_093001_1.png"));
        row.findViewById(R.id.mapBtn).performClick();
        Intent mapIntent = shadowOf(records).getNextStartedActivity();
        assertEquals(SurveySampleMapActivity.class.getName(), mapIntent.getComponent().getClassName());
        // The map button opens SurveySampleMapActivity with the latitude string stored in the
        // record.
        assertEquals("23.02", mapIntent.getStringExtra("lat"));

        ((CompoundButton) row.findViewById(R.id.checkbox)).setChecked(true);
        records.findViewById(R.id.uploadBtn).performClick();
        AppFlow.settle(1500);
        // A record already uploaded can be sent again: ppinspections.json grows to three entries,
        // and the record stays listed.
        assertEquals(3, uploads().length());
        row = lv.getAdapter().getView(0, null, lv);
        ((CompoundButton) row.findViewById(R.id.checkbox)).setChecked(true);
        records.findViewById(R.id.deleteBtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.settle(1000);
        // Deleting the checked uploaded record lowers its counter to 1.
        assertEquals("1筆", text(records, R.id.yesUploadBtnText));
        // The delete also removes that record's photo file but keeps the other record's photo.
        assertFalse(new File(album, "IMG_20240315_093001_1.png").exists());
        assertTrue(new File(album, "IMG_20240315_093000_1.png").exists());

        // closed while a load is still running: its loading dialog goes with the screen
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        // This load's work is collected and never run, so the task is still pending when the page
        // is destroyed.
        records.findViewById(R.id.yesUploadBtn).performClick();
        ShadowPausedAsyncTask.overrideExecutor(null);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(records);
        // Destroying the page dismisses the loading dialog that is still showing.
        assertFalse(loading.isShowing());
    }

    @Test
    public void photoGridTakesImportsAndDeletesPhotos() throws Exception {
        Activity list = projects("demo");
        // The gallery button opens the photo grid for browsing only, so the select OK button is
        // hidden.
        list.findViewById(R.id.photoGallyButton).performClick();
        Activity grid = AppFlow.follow(list, 2000);
        assertEquals(View.GONE, grid.findViewById(R.id.selectOkBtn).getVisibility());
        GridView gv = grid.findViewById(R.id.gridView);
        // No photos are placed in the album in this test, so the grid opens empty.
        assertEquals(0, gv.getAdapter().getCount());

        grid.findViewById(R.id.photoShotBtn).performClick();
        // The grid runs the same capture loop as the map: one OK capture, then a cancel.
        shoot(grid, shadowOf(grid).getNextStartedActivityForResult());
        ShadowActivity.IntentForResult again = shadowOf(grid).getNextStartedActivityForResult();
        shadowOf(grid).receiveResult(again.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, gv.getAdapter().getCount());

        grid.findViewById(R.id.selectFromGalleryBtn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(grid).getNextStartedActivityForResult();
        // The gallery button starts an ACTION_PICK request; the result gives a file Uri from DCIM.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picked = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "beach.jpg");
        picked.getParentFile().mkdirs();
        jpeg(picked, 800, 600, 3);
        shadowOf(grid).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(2, gv.getAdapter().getCount());
        // The picked photo is added to the grid, and its source file stays in place.
        assertTrue(picked.exists());

        tick(gv, 0);
        // The remark counts the ticked photos.
        assertEquals("挑了(1)張", text(grid, R.id.remark));
        String deleted = (String) gv.getAdapter().getItem(0);
        grid.findViewById(R.id.deleteBtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFlow.idle();
        assertEquals(1, gv.getAdapter().getCount());
        // Confirming the delete removes the ticked photo's file and its grid item.
        assertFalse(new File(deleted).exists());
    }
}
