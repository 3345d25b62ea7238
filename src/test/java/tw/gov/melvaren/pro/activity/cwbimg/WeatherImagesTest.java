package tw.gov.melvaren.pro.activity.cwbimg;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import tw.gov.melvaren.pro.AppFlow;
import tw.gov.melvaren.pro.InfoFlow;
import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.util.ImageView_matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The weather-image tab and the pages of its menu. */
@RunWith(RobolectricTestRunner.class)
public class WeatherImagesTest {

    private static Activity weatherTab() throws Exception {
        return InfoFlow.tab(InfoFlow.frame(), R.string.cwb_tap_name);
    }

    /**
     * Tab 氣象圖資: the first image (today's rain, a frame every 10 minutes, dated paths) shows the frames of the last
     * half hour, the newest in view; another image picked in the spinner (a 12-hour forecast, one image) replaces it.
     */
    @Test
    public void weatherTabShowsTheFramesOfTheChosenImage() throws Exception {
        File store = InfoFlow.store();
        SimpleDateFormat dated = new SimpleDateFormat("yyyy/M/d/yyyy-MM-dd_HHmm");
        Calendar time = Calendar.getInstance();
        time.add(Calendar.MINUTE, -90);
        for (int i = 0; i < 120; i++, time.add(Calendar.MINUTE, 1)) {
            Calendar slot = (Calendar) time.clone();
            slot.set(Calendar.MINUTE, slot.get(Calendar.MINUTE) / 10 * 10);
            InfoFlow.png(store, "RainDay1URL/" + dated.format(slot.getTime()) + ".jpg", 5, 7);
        }
        InfoFlow.png(store, "RainHr12_1URL", 9, 4);

        Activity page = weatherTab();
        assertEquals(RainFallMainActivity.class, page.getClass());
        final ImageView image = (ImageView) page.findViewById(R.id.imgview);
        InfoFlow.until(() -> InfoFlow.shown(image).equals("5x7"));
        assertEquals(4, ImageView_matrix.bmList.size());
        assertEquals("今日累積雨量圖", page.getTitle());

        Spinner images = (Spinner) page.findViewById(R.id.oneSpinner);
        assertEquals(15, images.getCount());
        images.setSelection(3);
        InfoFlow.until(() -> InfoFlow.shown(image).equals("9x4"));
        assertEquals("12小時雨量預報(一)", page.getTitle());
    }

    /**
     * Menu QPESUMS: six numbered frames, the last one shown singly or all in turn; the shown image shared as a
     * JPEG. Menu 各國颱風路線圖 shows the track image, 枯旱預警圖 the drought map page.
     */
    @Test
    public void qpesumsFramesSharingTrackAndDroughtMaps() throws Exception {
        File store = InfoFlow.store();
        for (int n = 1; n <= 6; n++) {
            InfoFlow.png(store, "QpesumsUrl/0" + n + ".png", n, 10);
        }
        InfoFlow.png(store, "TrackMapURL", 7, 3);

        Activity page = InfoFlow.menu(weatherTab(), "QPESUMS");
        assertEquals(QpesumsActivity.class, page.getClass());
        final ImageView image = (ImageView) page.findViewById(R.id.imgview);
        InfoFlow.until(() -> InfoFlow.shown(image).equals("1x10"));
        assertEquals(6, ImageView_matrix.bmList.size());
        ((Spinner) page.findViewById(R.id.oneSpinner)).setSelection(1);
        // the pick loads twice (the old row's type first); both end before the frames are timed
        InfoFlow.until(() -> InfoFlow.shown(image).equals("6x10") && !ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals("5x10", InfoFlow.shown(image));
        // a finger on the image turns it to the zoom and drag matrix, which the next frame keeps
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals("4x10", InfoFlow.shown(image));
        assertEquals(ImageView.ScaleType.MATRIX, image.getScaleType());

        // The host's part: public folders lie under the external storage, as on a device.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        page.findViewById(R.id.btnShare).performClick();
        Intent chooser = AppFlow.waitForNext(page, 3000);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "TainanWater");
        assertEquals(1, saved.list().length);
        assertEquals("content://tw.gov.melvaren.pro.fileprovider/pictures/TainanWater/" + saved.list()[0],
                share.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        page = InfoFlow.menu(page, "各國颱風路線圖");
        assertEquals(TrackMapActivity.class, page.getClass());
        final ImageView track = (ImageView) page.findViewById(R.id.imgview);
        InfoFlow.until(() -> InfoFlow.shown(track).equals("7x3"));

        page = InfoFlow.menu(page, "枯旱預警圖");
        assertEquals(NoRainAlertActivity.class, page.getClass());
        String html = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadData().data;
        assertTrue(html, html.contains("<img src="));
    }
}
