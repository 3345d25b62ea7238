/*
 * Drives the inspection form from sign-in onward and checks two results: what the stub server
 * receives, and how the device's record table marks each row. siteMap and form are the two
 * navigation steps that most tests repeat. The first opens the first area of the project list to
 * reach the site map; the second presses the map's text button to reach the form and lets it load.
 * Each test builds a fresh store and device location. Photos go into the album before the form
 * opens, so the photo grid has something to tick. Results are read back through lastRecord,
 * records and uploadMarks.
 */
package tw.gov.melvaren.pro.activity.survey;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import tw.gov.melvaren.pro.AppFlow;
import tw.gov.melvaren.pro.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.gov.melvaren.pro.AppFlow.fix;
import static tw.gov.melvaren.pro.activity.survey.SurveyFlow.*;

/** The rules of the inspection form: what each project type sends, the photo count, the check-in distance, upload marking. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SurveyContent2ActivityTest {

    /** ann's project list → the first area's inspect button → the site map. */
    private static Activity siteMap(Activity list) throws Exception {
        // The row is built directly from the adapter as group 0, child 0, which is the first area
        // of ann's only project, and its inspect button is clicked there.
        ExpandableListView lv = list.findViewById(R.id.ExpandManListView);
        lv.getExpandableListAdapter().getChildView(0, 0, true, null, lv).findViewById(R.id.inspectButton).performClick();
        return AppFlow.follow(list, 2000);
    }

    /** The map's text-input button → the form, loaded. */
    private static SurveyContent2Activity form(Activity map) throws Exception {
        map.findViewById(R.id.SurveyContent2Btn).performClick();
        // The map only records the intent it started, so the form is launched from
        // getNextStartedActivity. The cast fails if the button opened any other screen.
        SurveyContent2Activity form = (SurveyContent2Activity) AppFlow.start(shadowOf(map).getNextStartedActivity());
        AppFlow.settle(1000);
        return form;
    }

    @Test
    public void policeFormSendsItsTypeToItsPath() throws Exception {
        File store = store();
        // The store's project list is replaced by a single type-2 project for ann. Its only area
        // has an empty facility, so the form takes the police layout, with the local drain section
        // hidden.
        AppFlow.put(store, "surveyprojects.json", "[{\"accounts\":[\"ann\"],\"projectType\":\"2\",\"projectID\":\"P2\","
                + "\"projectName\":\"Guard\",\"inspectAreas\":[{\"inspectAreaID\":\"G1\",\"inspectAreaName\":\"Gate area\","
                + "\"inspectFacility\":\"\"}]}]");
        fix(23.0, 120.2);
        // One album photo is enough, because the form keeps a record only with one to five photos.
        albumPhoto("TainanWaterSurvey", "IMG_20240305_080910_1.png");
        SurveyContent2Activity form = form(siteMap(open("ann", R.id.ivSurveyBtn)));
        // The inspect-type spinner is filled from the PoliceInspectType list in surveyextra.json.
        // Its only entry is ID 7, "patrol", and that ID is what gets sent as inspectTypeID.
        assertEquals("patrol", form.inspectTypeSpinner.getSelectedItem().toString());
        assertEquals(View.GONE, form.findViewById(R.id.localDrainLayout).getVisibility());
        choosePhotos(form, 1);
        ((TextView) form.findViewById(R.id.deviceNameET)).setText("YM-199");
        form.uploadBtn.performClick();
        AppFlow.settle(3000);

        JSONObject sent = lastRecord();
        assertEquals("2", sent.getString("projectType"));
        assertEquals("P2", sent.getString("projectID"));
        assertEquals("7", sent.getString("inspectTypeID"));
        assertEquals("YM-199", sent.getString("deviceName"));
        assertEquals("23.0", sent.getString("latitude"));
        // A type-2 record carries neither an area ID nor a flood depth, even though the project
        // does define area G1.
        assertFalse(sent.has("inspectAreaID"));
        assertFalse(sent.has("floodDepthID"));
        // uploadMarks lists isUpload for every local row, so "true" means exactly one row exists
        // and the server accepted it.
        assertEquals("true", uploadMarks(form));
    }

    @Test
    public void rainWaterReportFromTheMapOnlyButtonSendsThePlainAccount() throws Exception {
        // The default store has account map with type 3, and no project in surveyprojects.json
        // lists map.
        store();
        fix(23.0, 120.2);
        albumPhoto("TainanWaterSurvey", "IMG_20240305_080910_1.png");
        Activity list = open("map", R.id.ivSurveyBtn);
        // enterBtn skips the choice of project and area and goes straight to the map. Without a
        // project, the map hides its check-in button.
        list.findViewById(R.id.enterBtn).performClick();
        Activity map = AppFlow.follow(list, 2000);
        assertEquals(View.GONE, map.findViewById(R.id.CheckCardBtn).getVisibility());
        SurveyContent2Activity form = form(map);
        // For this account the form shows the deposit section in place of the inspect-type
        // spinner.
        assertEquals(View.VISIBLE, form.findViewById(R.id.depositLayout).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.inspectSpinnerLayout).getVisibility());
        choosePhotos(form, 1);
        // The checkbox is ticked before the depth and result are set, and a settle follows each
        // change so the form reacts before the next step.
        form.isDepositCBX.setChecked(true);
        AppFlow.settle(300);
        form.ivDepositDepthET.setText("12");
        // The result is chosen by spinner position, and position 2 is sent as result "3".
        form.ivDepositResultSpinner.setSelection(2);
        AppFlow.settle(300);
        form.uploadBtn.performClick();
        AppFlow.settle(3000);

        JSONObject sent = lastRecord();
        // With no project, projectType is "-1". The account is sent as userAccount, and the key
        // departmemt, spelled as it stands, carries the account's department Rain from the store.
        assertEquals("-1", sent.getString("projectType"));
        assertEquals("map", sent.getString("userAccount"));
        assertEquals("2", sent.getString("type"));
        assertEquals("12", sent.getString("depth"));
        assertEquals("3", sent.getString("result"));
        assertEquals("Rain", sent.getString("departmemt"));
        assertEquals("true", uploadMarks(form));
    }

    @Test
    public void formKeepsARecordOnlyWithOneToFivePhotos() throws Exception {
        store();
        fix(23.0, 120.2);
        // Six photos are named with distinct times and counters, giving one more than the form
        // allows.
        for (int i = 1; i <= 6; i++) {
            albumPhoto("TainanWaterSurvey", "IMG_20240305_08091" + i + "_" + i + ".png");
        }
        SurveyContent2Activity form = form(siteMap(open("ann", R.id.ivSurveyBtn)));
        // Saving with no photo shows a dialog asking for at least 1 and at most 5 photos, and no
        // row is written.
        form.saveBtn.performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("至少須1張,至多5張"));
        assertEquals("", uploadMarks(form));

        // Choosing six photos adds six rows to ContentLayout, because the limit is checked at save
        // time, not when photos are chosen.
        choosePhotos(form, 6);
        ViewGroup rows = form.findViewById(R.id.ContentLayout);
        assertEquals(6, rows.getChildCount());
        // reset drops the earlier dialog, so getLatestAlertDialog reads the one shown by this
        // save.
        ShadowAlertDialog.reset();
        form.saveBtn.performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("至多5張"));
        assertEquals("", uploadMarks(form));

        // Cancelling the sixth photo leaves five, the upper bound. This save then succeeds: it
        // closes the form, writes one row marked "false" and shows the toast "儲存成功" (saved).
        rows.getChildAt(5).findViewById(R.id.photoCancelBtn).performClick();
        AppFlow.settle(300);
        assertEquals(5, rows.getChildCount());
        form.saveBtn.performClick();
        assertTrue(form.isFinishing());
        assertEquals("false", uploadMarks(form));
        assertEquals("儲存成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstPhotoButtonAddsThePickedPhoto() throws Exception {
        // photoPaths is static and outlives a single form, so it is cleared here. The final check
        // can then expect the picked photo at index 0.
        SurveyContent2Activity.photoPaths = null; // a new app process: no earlier form's photos
        store();
        fix(23.0, 120.2);
        final String photo = albumPhoto("TainanWaterSurvey", "IMG_20240305_080910_1.png");
        SurveyContent2Activity form = form(siteMap(open("ann", R.id.ivSurveyBtn)));
        form.photoGetBtn.performClick();
        // The first photo button asks another app for content through ACTION_GET_CONTENT and waits
        // for its result.
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // a gallery app answers with its item of that photo
        Uri picked = Uri.parse("content://com.example.gallery/photos/7");
        // The form resolves the returned content URI through the content resolver. This single-row
        // cursor answers any column with the album photo's absolute path.
        shadowOf(form.getContentResolver()).setCursor(picked, new BaseCursor() {
            boolean read;
            @Override public int getColumnIndexOrThrow(String column) { return 0; }
            @Override public boolean moveToFirst() { return true; }
            // This returns true once and false afterwards. On the first call read is false, the
            // assignment sets it to true and yields true; later calls stop at !read.
            @Override public boolean moveToNext() { return !read && (read = true); }
            @Override public String getString(int column) { return photo; }
            @Override public void close() { }
        });
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        AppFlow.settle(500);
        // The single pick becomes a single row, and what is stored is the file path, not the
        // content URI.
        assertEquals(1, ((ViewGroup) form.findViewById(R.id.ContentLayout)).getChildCount());
        assertEquals(photo, SurveyContent2Activity.photoPaths.get(0));
    }

    @Test
    public void distanceFromTheCheckPointTurnsRedFrom500m() throws Exception {
        store();
        fix(23.0, 120.2);
        Activity map = siteMap(open("ann", R.id.ivSurveyBtn));
        // The location is set again after the map opens, so the check-in point stays at 23.0,120.2
        // while only the marker moves.
        fix(23.0, 120.2);
        // Moving 0.0044° north (about 111 km per degree of latitude) puts the marker 489 m from
        // the check-in point. That is under 500 m, so the distance text keeps its normal colour.
        map(map).dragMarker(marker(map, "久按可拖移"), new LatLng(23.0044, 120.2));
        SurveyContent2Activity near = form(map);
        assertEquals("(23.00000,120.20000)", text(near, R.id.checklatlonValue));
        assertEquals("489 公尺", text(near, R.id.ivDistanceTV));
        assertNotEquals(Color.RED, ((TextView) near.findViewById(R.id.ivDistanceTV)).getCurrentTextColor());

        // Moving 0.0045° north gives 500 m, which is already shown in red: the threshold includes
        // 500 m itself.
        map(map).dragMarker(marker(map, "久按可拖移"), new LatLng(23.0045, 120.2));
        SurveyContent2Activity far = form(map);
        assertEquals("500 公尺", text(far, R.id.ivDistanceTV));
        assertEquals(Color.RED, ((TextView) far.findViewById(R.id.ivDistanceTV)).getCurrentTextColor());
    }

    @Test
    public void recordIsMarkedUploadedOnlyWhenTheServerAnswersOk() throws Exception {
        File store = store();
        fix(23.0, 120.2);
        albumPhoto("TainanWaterSurvey", "IMG_20240305_080910_1.png");
        Activity list = open("ann", R.id.ivSurveyBtn);
        SurveyContent2Activity form = form(siteMap(list));
        choosePhotos(form, 1);
        // The server's account list is replaced with map alone, so ann's upload is refused. The
        // form shows "上傳失敗!" (upload failed), still closes, keeps its row as "false", and the
        // server has no record.
        AppFlow.put(store, "accounts.json", "[" + account("map", "3") + "]");
        form.uploadBtn.performClick();
        AppFlow.settle(3000);
        assertEquals("上傳失敗!", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        assertEquals("false", uploadMarks(form));
        assertEquals(0, records().length());

        // With ann restored, the same row is uploaded again from the records screen. That screen
        // is reached through the project list kept from earlier, and only this upload turns the
        // row "true".
        AppFlow.put(store, "accounts.json", "[" + account("ann", "1") + "]");
        list.findViewById(R.id.recordButton).performClick();
        Activity records = AppFlow.follow(list, 1000);
        AppFlow.settle(500);
        records.findViewById(R.id.selectAllBtn).performClick();
        AppFlow.settle(500);
        records.findViewById(R.id.uploadBtn).performClick();
        AppFlow.settle(3000);
        assertTrue(ShadowToast.showedToast("上傳成功"));
        assertEquals("true", uploadMarks(form));
        assertEquals(1, records().length());
    }
}
