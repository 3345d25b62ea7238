/*
 * Walks the survey module end to end: sign-in, the project list, the site map and its markers,
 * check-in by distance, the camera loop and photo grid, the in-app camera, the form, and the
 * records screen. siteMap opens ann's list, saves it in the list field so later steps can return
 * to it, and follows the first area to the map. Some screens are built through an
 * ActivityController so a test can pause and resume them around a result returned by another app.
 * Results are checked in the views, the album folders, the stub server's records and the local
 * isUpload marks.
 */
package tw.gov.melvaren.pro.activity.survey;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;
import tw.gov.melvaren.pro.AppFlow;
import tw.gov.melvaren.pro.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.gov.melvaren.pro.AppFlow.cameraApp;
import static tw.gov.melvaren.pro.AppFlow.fix;
import static tw.gov.melvaren.pro.activity.survey.SurveyFlow.*;

/** The survey jobs from the main menu: projects, site map, check-in, photos, the form, records. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SurveyInspectTest {

    /** The project list that siteMap() went through. */
    private Activity list;

    /** Survey list of ann → the area's inspect button → the site map. */
    private Activity siteMap() throws Exception {
        // The list is kept in the field because several tests return to it, for the records
        // screen, the photo grid or a reload.
        list = open("ann", R.id.ivSurveyBtn);
        ExpandableListView lv = list.findViewById(R.id.ExpandManListView);
        lv.getExpandableListAdapter().getChildView(0, 0, true, null, lv).findViewById(R.id.inspectButton).performClick();
        return AppFlow.follow(list, 2000);
    }

    private static ActivityController<SurveyMapActivity> mapController(Intent intent) {
        // setup runs the create-to-resume steps and returns the controller. The test can then
        // pause and resume the map by hand around a camera result.
        ActivityController<SurveyMapActivity> c = Robolectric.buildActivity(SurveyMapActivity.class, intent).setup();
        AppFlow.idle();
        return c;
    }

    private static void confirm() {
        // Only the most recent dialog is confirmed, so this must run right after the action that
        // showed the dialog.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.idle();
    }

    @Test
    public void projectsOfTheAccountLeadToTheSiteMap() throws Exception {
        store();
        fix(23.0, 120.2);
        Activity list = open("ann", R.id.ivSurveyBtn);
        ExpandableListView lv = list.findViewById(R.id.ExpandManListView);
        ExpandableListAdapter adapter = lv.getExpandableListAdapter();
        // The store holds two projects, but only P1 lists ann, so only one group appears.
        assertEquals(1, adapter.getGroupCount());
        assertEquals("Dikes", text(adapter.getGroupView(0, false, null, lv), R.id.projectName));
        assertEquals("North", text(adapter.getChildView(0, 0, true, null, lv), R.id.inspectAreaName));

        adapter.getChildView(0, 0, true, null, lv).findViewById(R.id.inspectButton).performClick();
        Activity map = AppFlow.follow(list, 2000);
        // The facility marker sits at the facility's coordinates from the project file. The
        // draggable marker starts at the device location.
        assertEquals(new LatLng(23.001, 120.201).toString(), marker(map, "設施名稱:Gate1").getPosition().toString());
        assertEquals(new LatLng(23.0, 120.2).toString(), marker(map, "久按可拖移").getPosition().toString());
        // A map reached through a project area shows the check-in button, unlike the map opened
        // without a project.
        assertEquals(View.VISIBLE, map.findViewById(R.id.CheckCardBtn).getVisibility());
    }

    @Test
    public void draggedMarkerAndFacilityInfoWindowOpenTheForm() throws Exception {
        store();
        fix(23.0, 120.2);
        Activity map = siteMap();
        // The text button passes the dragged marker's position to the form as the lat and lng
        // extras, not the device location.
        map(map).dragMarker(marker(map, "久按可拖移"), new LatLng(23.01, 120.21));
        map.findViewById(R.id.SurveyContent2Btn).performClick();
        Intent form = shadowOf(map).getNextStartedActivity();
        assertEquals(SurveyContent2Activity.class.getName(), form.getComponent().getClassName());
        assertEquals(23.01, form.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(120.21, form.getDoubleExtra("lng", 0), 1e-9);

        // Clicking the facility's info window opens the form with facility ID F1. The form fills
        // the device name and attribute text from that facility and shows its coordinates to five
        // decimals.
        map(map).clickInfoWindow(marker(map, "設施名稱:Gate1"));
        form = shadowOf(map).getNextStartedActivity();
        assertEquals("F1", form.getStringExtra("facility_id"));
        Activity content = AppFlow.start(form);
        AppFlow.settle(1000);
        assertEquals("Gate1", text(content, R.id.deviceNameET));
        assertTrue(text(content, R.id.attribute).contains("巡查設施 : Gate1"));
        assertEquals("(23.00100,120.20100)", text(content, R.id.latlonValue));
    }

    @Test
    public void checkInListsFacilitiesWithin500m() throws Exception {
        store();
        fix(23.0, 120.2);
        Activity map = siteMap();
        map.findViewById(R.id.CheckCardBtn).performClick();
        Activity checkIn = AppFlow.follow(map, 2000);
        AppFlow.settle(1000);
        ExpandableListView lv = checkIn.findViewById(R.id.ivFacilityLV);
        ExpandableListAdapter adapter = lv.getExpandableListAdapter();
        // The check-in list has ten groups, each showing a count. From 23.0,120.2, Gate1 is about
        // 150 m away and Pump1 about 220 m, while FarGate, 0.05° north, is about 5.5 km away.
        // Groups 0 and 4 each count one item, and Gate1 is the first child of group 0.
        assertEquals(10, adapter.getGroupCount());
        assertEquals("1", text(adapter.getGroupView(0, false, null, lv), R.id.ivTypeNumberTV));
        assertEquals("1", text(adapter.getGroupView(4, false, null, lv), R.id.ivTypeNumberTV));
        View gate = adapter.getChildView(0, 0, true, null, lv).findViewById(R.id.ivNameTV);
        assertEquals("Gate1", ((TextView) gate).getText().toString());

        // Tapping a facility's name opens the form for it, with the inspect-type spinner on its
        // type 水門 (water gate).
        gate.performClick();
        Activity form = AppFlow.follow(checkIn, 2000);
        AppFlow.settle(1000);
        assertEquals("Gate1", text(form, R.id.deviceNameET));
        assertEquals("水門", ((SurveyContent2Activity) form).inspectTypeSpinner.getSelectedItem().toString());
    }

    @Test
    public void cameraLoopFillsTheAlbumAndTheGridImportsAndDeletes() throws Exception {
        store();
        fix(23.0, 120.2);
        cameraApp();
        Activity list = open("ann", R.id.ivSurveyBtn);
        ExpandableListView lv = list.findViewById(R.id.ExpandManListView);
        lv.getExpandableListAdapter().getChildView(0, 0, true, null, lv).findViewById(R.id.inspectButton).performClick();
        // The map is built through a controller so it can be paused while the camera result comes
        // back.
        ActivityController<SurveyMapActivity> c = mapController(AppFlow.waitForNext(list, 2000));
        SurveyMapActivity map = c.get();

        map.findViewById(R.id.photoShotBtn_big_single).performClick();
        // The map is paused first, just as it would be when the camera app takes the foreground.
        c.pause();
        // shoot writes a 1280×960 JPEG to the request's EXTRA_OUTPUT and answers OK.
        shoot(map, shadowOf(map).getNextStartedActivityForResult());
        // After an OK result the map immediately asks for the next capture, and answering CANCELED
        // ends the loop.
        ShadowActivity.IntentForResult again = shadowOf(map).getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", again.intent.getAction());
        shadowOf(map).receiveResult(again.intent, Activity.RESULT_CANCELED, null);
        c.resume();
        AppFlow.idle();
        File album = new FroyoAlbumDirFactory().getAlbumStorageDir(map, "TainanWaterSurvey");
        String[] shots = album.list();
        // One shot yields one .png in the album, plus a .jpg with the same base name in the
        // TainanWaterSurveyOrigin album.
        assertEquals(1, shots.length);
        assertTrue(shots[0].matches("IMG_\\d{8}_\\d{6}_\\d*\\.png"));
        assertTrue(new File(new FroyoAlbumDirFactory().getAlbumStorageDir(map, "TainanWaterSurveyOrigin"),
                shots[0].replace(".png", ".jpg")).isFile());

        list.findViewById(R.id.photoGallyButton).performClick();
        ActivityController<ImageGridActivity> g =
                Robolectric.buildActivity(ImageGridActivity.class, AppFlow.waitForNext(list, 2000)).setup();
        AppFlow.idle();
        Activity grid = g.get();
        GridView gv = grid.findViewById(R.id.gridView);
        assertEquals(1, gv.getAdapter().getCount());
        // Opened from the list rather than from a form, the grid hides its OK button.
        assertEquals(View.GONE, grid.findViewById(R.id.selectOkBtn).getVisibility());

        // This JPEG in the cache dir is what the gallery app hands back, as a file URI, once the
        // pick request is answered.
        File picked = new File(grid.getCacheDir(), "picked.jpg");
        FileOutputStream out = new FileOutputStream(picked);
        out.write(jpeg(320, 240));
        out.close();
        grid.findViewById(R.id.selectFromGalleryBtn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(grid).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The grid is paused and resumed around the result, as the picker takes the foreground.
        // The imported picture adds a second album file.
        g.pause();
        shadowOf(grid).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        g.resume();
        AppFlow.idle();
        assertEquals(2, album.list().length);

        // Ticking one photo shows "挑了(1)張" (1 picked). Delete asks for confirmation, then removes
        // the file from both the album and the grid.
        tick(grid, 1);
        assertEquals("挑了(1)張", text(grid, R.id.remark));
        grid.findViewById(R.id.deleteBtn).performClick();
        confirm();
        assertEquals(1, album.list().length);
        assertEquals(1, gv.getAdapter().getCount());
    }

    /** The device's camera (the host's part): hands the JPEG callback a picture, as a camera does. */
    @Implements(Camera.class)
    public static class ShadowCameraWithPicture extends ShadowCamera {
        /**
         * takePicture ignores the shutter and raw callbacks and passes the JPEG callback a 640×480
         * noise JPEG straight away, with a null Camera. The checked exception from jpeg() is
         * wrapped because the overridden method declares none.
         */
        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            try {
                jpeg.onPictureTaken(jpeg(640, 480), null);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    @Config(shadows = ShadowCameraWithPicture.class)
    public void inAppCameraShowsTheShotAndOpensTheForm() throws Exception {
        store();
        fix(23.0, 120.2);
        Activity map = siteMap();
        // The original-camera button starts the in-app camera with a capture file name made of
        // digit groups, in the pattern 4_2_2_2_2_2.jpg.
        map.findViewById(R.id.photoShotBtn_original).performClick();
        Intent next = shadowOf(map).getNextStartedActivity();
        String name = next.getStringExtra("strCaptureFileName");
        assertTrue(name.matches("\\d{4}_\\d{2}_\\d{2}_\\d{2}_\\d{2}_\\d{2}\\.jpg"));
        // the screen goes off and on again before the shot
        Activity shot = Robolectric.buildActivity(SurveyPhotoShotActivity.class, next).setup().pause().resume().get();
        AppFlow.idle();
        // The enter button stays hidden until a shot exists. After the shot, the preview shows and
        // the shot button's label becomes the reshoot string.
        assertEquals(View.GONE, shot.findViewById(R.id.mEnterBTN).getVisibility());
        shot.findViewById(R.id.mShotBTN).performClick();
        AppFlow.idle();
        assertEquals(View.VISIBLE, shot.findViewById(R.id.mImageView).getVisibility());
        assertEquals(shot.getString(R.string.str_reshot), text(shot, R.id.mShotBTN));

        shot.findViewById(R.id.mEnterBTN).performClick();
        // Enter starts the form with the first inspect item and result (ID "1" each), the photo
        // path and project P1, and it finishes the camera screen.
        Intent form = shadowOf(shot).getNextStartedActivity();
        // with the item and result chosen (the first of each)
        assertEquals("1", form.getStringExtra("inspectItemId"));
        assertEquals("1", form.getStringExtra("inspectResultData"));
        assertEquals(SurveyContent2Activity.class.getName(), form.getComponent().getClassName());
        // the shot is kept in the map's album, offered by the photo grid, and is the form's first photo
        File photo = new File(new FroyoAlbumDirFactory().getAlbumStorageDir(shot, "TainanWaterSurvey"), name);
        assertTrue(photo.isFile());
        assertEquals(photo.getPath(), form.getStringExtra("photoUrl"));
        assertEquals("P1", form.getStringExtra("projectID"));
        assertTrue(shot.isFinishing());
        // list was set by siteMap, so the grid opened from it counts this shot as its only photo.
        list.findViewById(R.id.photoGallyButton).performClick();
        Activity grid = AppFlow.start(AppFlow.waitForNext(list, 2000));
        assertEquals(1, ((GridView) grid.findViewById(R.id.gridView)).getAdapter().getCount());
        // A form started from that intent shows the shot as its only photo row and as the first
        // photoPaths entry.
        Activity content = AppFlow.start(form);
        AppFlow.settle(1000);
        assertEquals(1, ((ViewGroup) content.findViewById(R.id.ContentLayout)).getChildCount());
        assertEquals(photo.getPath(), SurveyContent2Activity.photoPaths.get(0));
    }

    @Test
    public void inspectionFormUploadsWithItsPhotosAndTheFacilityTurnsChecked() throws Exception {
        store();
        fix(23.0, 120.2);
        // Two photos are in the album but only one is chosen, so the grid holds two and the form
        // one row.
        albumPhoto("TainanWaterSurvey", "IMG_20240305_080910_1.png");
        albumPhoto("TainanWaterSurvey", "IMG_20240305_081011_2.png");
        Activity map = siteMap();
        map(map).clickInfoWindow(marker(map, "設施名稱:Gate1"));
        SurveyContent2Activity form = (SurveyContent2Activity) AppFlow.start(shadowOf(map).getNextStartedActivity());
        AppFlow.settle(1000);
        Activity grid = choosePhotos(form, 1);
        assertEquals(2, ((GridView) grid.findViewById(R.id.gridView)).getAdapter().getCount());
        ViewGroup rows = form.findViewById(R.id.ContentLayout);
        assertEquals(1, rows.getChildCount());
        // The local drain spinner starts on Drain2, whose ID D2 is the LDID that facility F1
        // names.
        assertEquals("Drain2", form.localDrainSpinner.getSelectedItem().toString());
        // The photo is rotated before it is opened, and the sample photo screen must still show a
        // drawable.
        rows.getChildAt(0).findViewById(R.id.rotateLeftBtn).performClick();
        AppFlow.settle(500);
        rows.getChildAt(0).findViewById(R.id.photo).performClick();
        Activity photoView = AppFlow.follow(form, 1000);
        assertTrue(photoView instanceof SurveySamplePhotoActivity);
        assertNotNull(((ImageView) photoView.findViewById(R.id.singlePhoto)).getDrawable());

        // The upload sends project P1, area A1, facility F1 and drain D2. A form opened from the
        // info window sends inspectionMode 2. The account is ann, the one photo reaches the server
        // as a non-empty file, and the row turns "true".
        form.uploadBtn.performClick();
        AppFlow.settle(3000);
        assertTrue(form.isFinishing());
        JSONObject sent = lastRecord();
        assertEquals("P1", sent.getString("projectID"));
        assertEquals("A1", sent.getString("inspectAreaID"));
        assertEquals("F1", sent.getString("inspectFacility"));
        assertEquals("D2", sent.getString("LDID"));
        assertEquals("2", sent.getString("inspectionMode"));
        assertEquals("ann", sent.getString("account"));
        assertEquals(1, sent.getJSONArray("photos").length());
        assertTrue(StubServer.file(sent.getJSONArray("photos").getString(0)).length() > 0);
        assertEquals("true", uploadMarks(form));

        ((SurveyProjectActivity) list).loadNewData();
        AppFlow.settle(1000);
        ExpandableListView lv = list.findViewById(R.id.ExpandManListView);
        lv.getExpandableListAdapter().getChildView(0, 0, true, null, lv).findViewById(R.id.inspectButton).performClick();
        Intent again = AppFlow.waitForNext(list, 2000);
        assertTrue(new JSONArray(again.getStringExtra("facility")).getJSONObject(0).getBoolean("isChecked"));
    }

    @Test
    public void recordsByTabSelectAllUploadViewAndDelete() throws Exception {
        store();
        fix(23.0, 120.2);
        albumPhoto("TainanWaterSurvey", "IMG_20240305_080910_1.png");
        albumPhoto("TainanWaterSurvey", "IMG_20240305_081011_2.png");
        Activity map = siteMap();
        // Two forms are saved from the text button, each with one photo and neither uploaded.
        for (int i = 0; i < 2; i++) {
            map.findViewById(R.id.SurveyContent2Btn).performClick();
            SurveyContent2Activity form = (SurveyContent2Activity) AppFlow.start(shadowOf(map).getNextStartedActivity());
            AppFlow.settle(1000);
            choosePhotos(form, 1);
            form.saveBtn.performClick();
            assertTrue(form.isFinishing());
        }
        // uploadMarks accepts any Context and lists newest first, giving "false false" for the two
        // rows.
        assertEquals("false false", uploadMarks(map));

        list.findViewById(R.id.recordButton).performClick();
        Activity records = AppFlow.follow(list, 2000);
        AppFlow.settle(500);
        // The records screen opens on the not-uploaded tab. The tab counts read "2筆" (2 items) not
        // uploaded and "0筆" uploaded.
        assertEquals("2筆", text(records, R.id.noUploadBtnText));
        assertEquals("0筆", text(records, R.id.yesUploadBtnText));
        ListView rows = records.findViewById(R.id.MainListView);
        assertEquals(2, rows.getAdapter().getCount());
        // Each row's photo button shows its photo count.
        assertEquals("照片1張", text(rows.getAdapter().getView(0, null, rows), R.id.photoBtn));

        // Select all followed by upload sends both rows, and the counts move over to the uploaded
        // tab.
        records.findViewById(R.id.selectAllBtn).performClick();
        AppFlow.settle(500);
        records.findViewById(R.id.uploadBtn).performClick();
        AppFlow.settle(3000);
        assertEquals("true true", uploadMarks(records));
        assertEquals(2, records().length());
        assertEquals("0筆", text(records, R.id.noUploadBtnText));
        assertEquals("2筆", text(records, R.id.yesUploadBtnText));

        // On the uploaded tab the upload button reads "重新上傳" (upload again). Ticking a row and
        // uploading it again adds a third server record.
        records.findViewById(R.id.yesUploadBtn).performClick();
        AppFlow.settle(500);
        assertEquals("重新上傳", text(records, R.id.uploadBtn));
        View row = rows.getAdapter().getView(0, null, rows);
        ((android.widget.CheckBox) row.findViewById(R.id.checkbox)).setChecked(true);
        records.findViewById(R.id.uploadBtn).performClick();
        AppFlow.settle(2000);
        assertEquals(3, records().length());

        row = rows.getAdapter().getView(0, null, rows);
        // The row's photo button opens a pager titled photo 1 of 1. Its map button opens a screen
        // titled with the record's coordinates.
        row.findViewById(R.id.photoBtn).performClick();
        Activity pager = AppFlow.follow(records, 1000);
        assertEquals("巡查相片(1/1)", text(pager, R.id.title));
        row.findViewById(R.id.mapBtn).performClick();
        Activity point = AppFlow.follow(records, 1000);
        assertEquals("座標(23.0,120.2)", text(point, R.id.title));

        // A fresh row view is ticked, and after the confirmed delete one row is left on the tab
        // and one local row, still "true".
        row = rows.getAdapter().getView(0, null, rows);
        ((android.widget.CheckBox) row.findViewById(R.id.checkbox)).setChecked(true);
        records.findViewById(R.id.deleteBtn).performClick();
        confirm();
        AppFlow.settle(1500);
        assertEquals("1筆", text(records, R.id.yesUploadBtnText));
        assertEquals("true", uploadMarks(records));
    }
}
