/*
 * Tests the launcher splash: with no saved account it leads to the login screen and finishes, and
 * refusing any of its four requested permissions shows a dialog that closes the app only once
 * confirmed.
 */
package tw.gov.melvaren.pro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.gov.melvaren.pro.AppFlow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BeforeStartActivityTest {

    @Test
    public void launcherSplashLeadsToLoginScreen() throws Exception {
        AppFlow.newStore();
        Activity splash = AppFlow.launch();
        assertTrue(splash instanceof BeforeStartActivity);
        // Waits up to 5000 ms for the splash to start its next screen.
        Activity login = AppFlow.follow(splash, 5000);
        assertEquals(LoginActivity.class, login.getClass());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void refusedPermissionShowsClosingDialog() throws Exception {
        BeforeStartActivity splash = Robolectric.buildActivity(BeforeStartActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(4, asked.requestedPermissions.length);
        // Takes the permission request screen's intent off the queue, so the waitForNext check at
        // the end sees only what comes after the dialog.
        shadowOf(splash).getNextStartedActivity(); // the system's permission screen
        int g = PackageManager.PERMISSION_GRANTED;
        // Only the third permission is denied, and that is enough to bring up the closing dialog.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{g, g, PackageManager.PERMISSION_DENIED, g});
        AlertDialog closing = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("不開啟相關權限將無法使用此應用程式!", shadowOf(closing).getMessage().toString());
        assertFalse(splash.isFinishing());
        closing.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFlow.idle();
        assertTrue(splash.isFinishing());
        // After the dialog, the splash starts nothing else within 1500 ms.
        assertNull(AppFlow.waitForNext(splash, 1500));
    }
}
