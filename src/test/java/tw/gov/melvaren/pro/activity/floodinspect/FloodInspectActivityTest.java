/*
 * Tests the flood-inspection flow of the main menu under Robolectric with native graphics.
 * reported() seeds the store with four flood records of one event, and SurveyFlow's statically
 * imported helpers sign in as "ann", pick album photos and read back what was uploaded. Each test
 * opens the flood list, taps the event to get the map intent, and then checks one part of the
 * flow: which places still need tracing, the form and its upload, the background loading of the
 * records page, or sharing a photo taken from the map.
 */
package tw.gov.melvaren.pro.activity.floodinspect;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tw.gov.melvaren.pro.AppFlow;
import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.activity.survey.SurveyContent2Activity;
import tw.gov.melvaren.pro.activity.survey.SurveyMapActivity;
import tw.gov.melvaren.pro.activity.survey.SurveyRecordActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.gov.melvaren.pro.AppFlow.cameraApp;
import static tw.gov.melvaren.pro.AppFlow.fix;
import static tw.gov.melvaren.pro.activity.survey.SurveyFlow.*;

/** The flood inspection jobs from the main menu: events, places still to trace, the flood form, sharing a photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FloodInspectActivityTest {

    /** Flood records already reported in the event: 1 still to trace, 2 followed up by 3, 4 from before the event. */
    private static void reported() throws Exception {
        // Record 3 follows up record 2 (previousID 2, isTrace 0), and record 4 predates the event,
        // so only record 1 should be passed on as still needing a trace.
        File store = store();
        AppFlow.put(store, "surveyrecords.json", "[" + flood("1", "2024/05/01 10:00:00", "1", "", "淹水", "23.003")
                + "," + flood("2", "2024/05/01 11:00:00", "1", "", "地下道積水", "23.004")
                + "," + flood("3", "2024/05/01 12:00:00", "0", "2", "地下道積水", "23.004")
                + "," + flood("4", "2023/12/01 10:00:00", "1", "", "淹水", "23.005") + "]");
    }

    private static String flood(String id, String time, String trace, String previous, String type, String lat) {
        // The JSON is built by plain concatenation, so the arguments must not contain quotes or
        // backslashes. The result, user, longitude and device name are the same in every record.
        return "{\"id\":\"" + id + "\",\"projectType\":\"3\",\"inspectDateTime\":\"" + time + "\",\"isTrace\":\"" + trace
                + "\",\"previousID\":\"" + previous + "\",\"inspectTypeName\":\"" + type + "\",\"result\":\"30cm\","
                + "\"userName\":\"ann\",\"latitude\":\"" + lat + "\",\"longitude\":\"120.203\",\"deviceName\":\"Main St\"}";
    }

    /** Tap on the event of the flood list; returns the map intent it starts. */
    private static Intent tapEvent(Activity list) throws Exception {
        ExpandableListView lv = list.findViewById(R.id.ExpandManListView);
        // Group 0 is the only event. Its row view is built through the adapter, not taken from the
        // screen.
        View group = lv.getExpandableListAdapter().getGroupView(0, false, null, lv);
        assertEquals("Typhoon", text(group, R.id.projectName));
        // Removes every intent started before the tap, so that waitForNext returns the map intent
        // started by this tap. The loop body is empty on purpose.
        while (shadowOf(list).getNextStartedActivity() != null) {
            // screens started before this tap
        }
        group.findViewById(R.id.LAYOUT).performClick();
        Intent map = AppFlow.waitForNext(list, 3000);
        assertNotNull(map);
        return map;
    }

    /** Flood button of the main menu → the event list → tap on the event; returns the map intent it starts. */
    private static Intent eventMap() throws Exception {
        return tapEvent(open("ann", R.id.ivFloodInspectBtn));
    }

    @Test
    public void floodEventLeadsToThePlacesStillToTrace() throws Exception {
        reported();
        fix(23.0, 120.2);
        Intent intent = eventMap();
        assertEquals("3", intent.getStringExtra("projectType"));
        JSONArray trace = new JSONArray(intent.getStringExtra("needToTrace"));
        assertEquals(1, trace.length());
        assertEquals("1", trace.getJSONObject(0).getString("previousID"));

        Activity map = AppFlow.start(intent);
        // The CheckCardBtn is hidden on this map.
        assertEquals(View.GONE, map.findViewById(R.id.CheckCardBtn).getVisibility());
        // The marker's title is the inspection type plus the device name. Clicking its info window
        // starts the form for record 1, which is passed as previous_id.
        map(map).clickInfoWindow(marker(map, "淹水\n位置:Main St"));
        Intent form = shadowOf(map).getNextStartedActivity();
        assertEquals("1", form.getStringExtra("previous_id"));
        SurveyContent2Activity content = (SurveyContent2Activity) AppFlow.start(form);
        // Gives the form time to fill its spinners from record 1 before they are checked.
        AppFlow.settle(500);
        assertEquals("淹水", content.inspectTypeSpinner.getSelectedItem().toString());
        assertEquals(View.VISIBLE, content.findViewById(R.id.floodDepthLayout).getVisibility());
        assertEquals("Main St", text(content, R.id.deviceNameET));
    }

    @Test
    public void floodFormUploadSendsTheDepthAndFollowsUpThePlace() throws Exception {
        reported();
        fix(23.0, 120.2);
        albumPhoto("TainanWaterFlood", "IMG_20240501_130000_1.png");
        Activity list = open("ann", R.id.ivFloodInspectBtn);
        Activity map = AppFlow.start(tapEvent(list));
        map(map).clickInfoWindow(marker(map, "淹水"));
        SurveyContent2Activity form = (SurveyContent2Activity) AppFlow.start(shadowOf(map).getNextStartedActivity());
        AppFlow.settle(500);
        choosePhotos(form, 1);
        form.ivFloodDepthSpinner.setSelection(1);
        form.ivCanMessageSpinner.setSelection(2);
        form.ivFloodTypeSpinner.setSelection(4);
        ((CheckBox) form.findViewById(R.id.isTraceCBX)).setChecked(true);
        AppFlow.settle(300);
        // The result text joins the depth of record 1 and the chosen message, separated by a
        // comma.
        assertEquals("30cm,現場積水已退", text(form, R.id.resultEdit));

        form.uploadBtn.performClick();
        AppFlow.settle(3000);
        JSONObject sent = lastRecord();
        // Four records already exist, so the uploaded one gets id 5. With its trace box ticked, it
        // replaces record 1 as the place still to trace.
        assertEquals("5", sent.getString("id"));
        assertEquals("D30", sent.getString("floodDepthID"));
        assertEquals("1", sent.getString("previousID"));
        assertEquals("9111", sent.getString("projectID"));
        assertEquals("淹水通報", sent.getString("projectName"));
        assertEquals("31", sent.getString("inspectTypeID"));
        assertEquals("B7", sent.getString("basinNo"));
        assertEquals("1", sent.getString("isTrace"));
        assertEquals(1, sent.getJSONArray("photos").length());
        assertEquals("true", uploadMarks(form));

        // The same list is tapped again, and the needToTrace it now passes holds record 5 instead
        // of record 1.
        JSONArray trace = new JSONArray(tapEvent(list).getStringExtra("needToTrace"));
        assertEquals(1, trace.length());
        assertEquals("5", trace.getJSONObject(0).getString("previousID"));
        assertEquals("淹水", trace.getJSONObject(0).getString("type"));
        list.findViewById(R.id.recordButton).performClick();
        Activity records = AppFlow.follow(list, 1000);
        AppFlow.settle(500);
        assertEquals("1筆", text(records, R.id.yesUploadBtnText));
        // the tab's rows are read in the background; the list takes them only on the UI thread
        List<Runnable> background = new ArrayList<>();
        // The executor only collects the background task, so the test can run it on a separate
        // thread and check that the rows have not reached the list before the UI thread gets them.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        records.findViewById(R.id.yesUploadBtn).performClick();
        Thread load = new Thread(background.get(0));
        load.start();
        load.join();
        // The background thread has finished, yet totalData is still empty, because the results
        // are only applied on the main looper.
        assertEquals(0, SurveyRecordActivity.totalData.size());
        ShadowPausedAsyncTask.overrideExecutor(null);
        AppFlow.settle(500);
        ListView rows = records.findViewById(R.id.MainListView);
        assertEquals("30cm, id=D30", text(rows.getAdapter().getView(0, null, rows), R.id.floodDepthNameTV));
        assertTrue(records instanceof SurveyRecordActivity);

        // closed while a load is still running: its loading dialog goes with the screen
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        // This second load is queued and never run, so its loading dialog stays open until the
        // screen is destroyed.
        records.findViewById(R.id.yesUploadBtn).performClick();
        ShadowPausedAsyncTask.overrideExecutor(null);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(records);
        assertFalse(loading.isShowing());
    }

    @Test
    public void floodPhotoFromTheMapIsShared() throws Exception {
        reported();
        fix(23.0, 120.2);
        cameraApp();
        ActivityController<SurveyMapActivity> c =
                Robolectric.buildActivity(SurveyMapActivity.class, eventMap()).setup();
        AppFlow.idle();
        SurveyMapActivity map = c.get();
        map.findViewById(R.id.photoShotBtn_big_single).performClick();
        c.pause();
        // Answers the first camera request with a picture. The second started-for-result request
        // is then cancelled, and the shared image still appears after the map resumes.
        shoot(map, shadowOf(map).getNextStartedActivityForResult());
        shadowOf(map).receiveResult(shadowOf(map).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        c.resume();
        AppFlow.idle();
        ImageView shared = map.findViewById(R.id.shareimg);
        assertEquals(View.VISIBLE, shared.getVisibility());
        assertNotNull(shared.getDrawable());
        int width = shared.getDrawable().getIntrinsicWidth();
        map.findViewById(R.id.RightBtn).performClick();
        // The right button turns the image by a quarter turn, so the old width becomes the new
        // height.
        assertEquals(width, shared.getDrawable().getIntrinsicHeight());

        map.findViewById(R.id.ShareBtn).performClick();
        AppFlow.idle();
        Intent chooser = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertNotNull((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
