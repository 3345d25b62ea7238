/*
 * Tests the push path end to end: signing in registers one push token, the water-info frame's
 * settings dialog withdraws it, and delivered messages become a toast and a notification.
 * openFrame signs in with one full-rights account and opens the frame, and registrations reads
 * back the saved token registrations. deliver hands a payload to a new messaging service and
 * returns whatever notification is then posted. The district test sets the saved district choice
 * before each delivery, so each case depends only on that choice and the message's bracketed
 * prefix.
 */
package tw.gov.melvaren.pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import tw.gov.melvaren.pro.activity.MainFrameActivity;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TNFirebaseMessagingServiceTest {
    /**
     * Every permission flag is "true", so the water-info button that openFrame clicks is shown.
     */
    private static final String ACCOUNTS = "[{\"account\":\"demo\",\"password\":\"demo\",\"name\":\"Demo\","
            + "\"remoteAccount\":\"demo\",\"type\":\"3\",\"department\":\"W\",\"isWater\":\"true\",\"isInspect\":\"true\","
            + "\"isQueryInDisister\":\"true\",\"isPortablePumpMaintain\":\"true\",\"isRemoteEngineering\":\"true\","
            + "\"isInDisasterInspect\":\"true\",\"isUnderPrivileged\":\"true\",\"isPeriodicInspect\":\"true\"}]";

    private File store;

    /** Signs in, lets the start register the push token, and opens the water-info frame. */
    private Activity openFrame() throws Exception {
        store = AppFlow.newStore();
        AppFlow.put(store, "accounts.json", ACCOUNTS);
        Activity menu = AppFlow.signIn("demo", "demo");
        // Lets the token registration that starts at sign-in finish before registrations() is
        // read.
        AppFlow.settle(1000);
        menu.findViewById(R.id.ivTNWaterBtn).performClick();
        return AppFlow.follow(menu, 2000);
    }

    /**
     * The file holds one JSON object whose keys are push tokens and whose values are the
     * registered districts; the tests read the first key's value.
     */
    private JSONObject registrations() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(store, "registrations.json").toPath()),
                StandardCharsets.UTF_8));
    }

    /** Delivers a push message as Firebase would and returns the notification shown, or null. */
    private static Notification deliver(String message) {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears earlier notifications, so a dropped message reads back as null and not as a
        // notification from a previous case.
        notifications.cancelAll();
        // A new service for each delivery, so no state carries over from one case to the next.
        TNFirebaseMessagingService service = Robolectric.buildService(TNFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("message", message)));
        AppFlow.idle();
        // Null when the message was dropped and nothing was posted.
        return shadowOf(notifications).getNotification(0);
    }

    private static String text(Notification n) {
        // Null-safe, so a dropped message compares equal to an expected null.
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void startRegistersTokenAndFrameMenuOptsOut() throws Exception {
        Activity frame = openFrame();
        JSONObject registrations = registrations();
        assertEquals(1, registrations.length());
        // After start there is exactly one token, registered with the value "0", and push is on
        // ("1").
        assertEquals("0", registrations.getString(registrations.keys().next()));
        assertEquals("1", SharedPreferencesModal.getSharedPreferences(frame, "isFCMPush"));

        // Menu item 2 opens the push settings dialog; its negative button opts out, which removes
        // the registration, turns push off and clears the chosen districts.
        shadowOf(frame).clickMenuItem(2);
        AlertDialog config = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(frame.getString(R.string.dialog_msg_config), shadowOf(config).getTitle().toString());
        config.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppFlow.settle(1000);
        assertEquals(0, registrations().length());
        assertEquals("0", SharedPreferencesModal.getSharedPreferences(frame, "isFCMPush"));
        assertEquals("", SharedPreferencesModal.getSharedPreferences(frame, "district"));
    }

    @Test
    public void messageShowsNotificationThatOpensTheNewsTab() throws Exception {
        openFrame();
        // The bracketed district prefix is stripped, so only the text after it appears in the
        // notification and the toast.
        Notification n = deliver("[701,702]東區豪雨淹水警戒");
        assertEquals("東區豪雨淹水警戒", text(n));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name),
                String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("東區豪雨淹水警戒", ShadowToast.getTextOfLatestToast());

        // The intent stored in the notification's PendingIntent; starting it shows the screen a
        // tap would open.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainFrameActivity.class.getName(), open.getComponent().getClassName());
        TabActivity news = (TabActivity) AppFlow.start(open);
        // Tab 4 is the fifth tab, the news list, in the tab order that MainFrameActivityTest
        // checks.
        assertEquals(4, news.getTabHost().getCurrentTab());
    }

    @Test
    public void districtPrefixDecidesWhichMessagesAreShown() {
        Context app = RuntimeEnvironment.getApplication();
        // For example, choice "702" and prefix [701,703] share no code, so that message is
        // dropped; "701,702" and [703,702] share 702, so it is shown. Choices "0" and "" show any
        // prefix, a message with no prefix is always shown, and a payload with no message shows
        // nothing.
        String[][] cases = {
                // chosen districts, message (null = none in the payload), text shown (null = dropped)
                {"702", "[701,703]北門路積水", null},
                {"701,702", "[703,702]南區積水", "南區積水"},
                {"0", "[701]全市", "全市"},
                {"", "[705]未選", "未選"},
                {"702", "颱風警報", "颱風警報"},
                {"702", null, null},
        };
        for (String[] c : cases) {
            // The district choice is saved before each delivery; the case's choice and message
            // also serve as the failure label.
            SharedPreferencesModal.saveSharedPreferences(app, "district", c[0]);
            assertEquals(c[0] + " " + c[1], c[2], text(deliver(c[1])));
        }
    }
}
