/*
 * Tests the main menu. Three accounts with different flag sets decide which buttons and rows are
 * shown. The tests check that each button starts its module, and that the first run fills the
 * lookup tables from string arrays. A run with a newer saved version reloads only the menu table,
 * and an older saved version clears the image records. A higher server version offers an update,
 * and the options menu gives about, logout and quit; the helpers read dialogs, view visibility and
 * table row counts.
 */
package tw.gov.melvaren.pro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import tw.gov.melvaren.pro.AppFlow;
import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.activity.floodinspect.FloodInspectActivity;
import tw.gov.melvaren.pro.activity.hsinspect.HSInspectByYearActivity;
import tw.gov.melvaren.pro.activity.ppinspect.PPInspectActivity;
import tw.gov.melvaren.pro.activity.query.InDisasterQueryActivity;
import tw.gov.melvaren.pro.activity.rcm.RCMInspectActivity;
import tw.gov.melvaren.pro.activity.sanpody.SanPoDyMainActivity;
import tw.gov.melvaren.pro.activity.survey.SurveyProjectActivity;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.data.sqldata.ImageLocationRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    /**
     * The eight permission flags stored with each account, in the order written to the JSON.
     */
    private static final String[] FLAGS = {"isWater", "isInspect", "isQueryInDisister", "isPortablePumpMaintain",
            "isRemoteEngineering", "isInDisasterInspect", "isUnderPrivileged", "isPeriodicInspect"};

    /** One account of the stand-in whose flags named in trueFlags are "true", the others "false". */
    private static String account(String id, String trueFlags) {
        StringBuilder a = new StringBuilder("{\"account\":\"" + id + "\",\"password\":\"pw\",\"name\":\"" + id
                + " user\",\"remoteAccount\":\"" + id + "\",\"type\":\"3\",\"department\":\"Water Office\"");
        // Each flag is "true" when its name appears in trueFlags; this substring test works
        // because no flag name appears inside another.
        for (String flag : FLAGS) {
            a.append(",\"").append(flag).append("\":\"").append(trueFlags.contains(flag)).append('"');
        }
        return a.append('}').toString();
    }

    private static File store() throws Exception {
        File store = AppFlow.newStore();
        // demo has every flag, field only isInspect and isQueryInDisister, and guest none; all
        // share the password "pw". The server version starts at "1".
        AppFlow.put(store, "accounts.json", "[" + account("demo", String.join(",", FLAGS)) + ","
                + account("field", "isInspect,isQueryInDisister") + "," + account("guest", "") + "]");
        AppFlow.put(store, "version.txt", "1\n");
        return store;
    }

    /** The shown alert dialog (not a progress dialog) with that title, or null. */
    private static AlertDialog dialog(String title) {
        // Returns null instead of failing, so a test can assert that a dialog is absent.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()
                    && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    private static int visibility(Activity menu, int id) {
        return menu.findViewById(id).getVisibility();
    }

    @Test
    public void menuButtonsOpenTheirModules() throws Exception {
        store();
        Activity menu = AppFlow.signIn("demo", "pw");
        assertEquals(StartActivity.class, menu.getClass());
        int[] ids = {R.id.ivLBSBtn, R.id.ivTNWaterBtn, R.id.ivSurveyBtn, R.id.ivFloodInspectBtn, R.id.ivInDisasterQueryBtn,
                R.id.ivPPInspectBtn, R.id.ivRemoteEngineeringBtn, R.id.ivHSInspectBtn, R.id.ivSanPoDyBtn};
        Class<?>[] screens = {LBSActivity.class, MainFrameActivity.class, SurveyProjectActivity.class,
                FloodInspectActivity.class, InDisasterQueryActivity.class, PPInspectActivity.class,
                RCMInspectActivity.class, HSInspectByYearActivity.class, SanPoDyMainActivity.class};
        // The ids and screens arrays pair up by index; getNextStartedActivity takes each intent
        // off the queue, so each pass sees the intent from its own click.
        for (int i = 0; i < ids.length; i++) {
            View button = menu.findViewById(ids[i]);
            assertTrue(button.isShown());
            button.performClick();
            Intent next = shadowOf(menu).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void accountFlagsShowAndHideSections() throws Exception {
        store();
        Activity menu = AppFlow.signIn("field", "pw");
        // Buttons without their flag are INVISIBLE and keep their place in the row, while a row
        // with no allowed button is GONE.
        assertEquals(View.INVISIBLE, visibility(menu, R.id.ivTNWaterBtn));
        assertEquals(View.VISIBLE, visibility(menu, R.id.ivSurveyBtn));
        assertEquals(View.VISIBLE, visibility(menu, R.id.ivLinearLayout2));
        assertEquals(View.INVISIBLE, visibility(menu, R.id.ivFloodInspectBtn));
        assertEquals(View.VISIBLE, visibility(menu, R.id.ivInDisasterQueryBtn));
        assertEquals(View.INVISIBLE, visibility(menu, R.id.ivPPInspectBtn));
        assertEquals(View.GONE, visibility(menu, R.id.ivLinearLayout3));
        assertEquals(View.GONE, visibility(menu, R.id.hslayout));
        assertEquals(View.GONE, visibility(menu, R.id.linearLayout));

        // Clears the saved account so the next sign-in shows the login form instead of going
        // straight to the menu.
        SharedPreferencesModal.saveSharedPreferences(menu, "account", "");
        menu = AppFlow.signIn("guest", "pw");
        assertEquals(View.INVISIBLE, visibility(menu, R.id.ivSurveyBtn));
        assertEquals(View.GONE, visibility(menu, R.id.ivLinearLayout2));
        assertTrue(menu.findViewById(R.id.ivLBSBtn).isShown());
    }

    /**
     * Each table lives in its own database file named after the table; the database is closed even
     * if the count fails.
     */
    private static long rows(Activity activity, String table) {
        SQLiteDatabase db = activity.openOrCreateDatabase(table + ".db", 0, null);
        try {
            return DatabaseUtils.queryNumEntries(db, table);
        } finally {
            db.close();
        }
    }

    @Test
    public void firstRunFillsTablesAndSameVersionOnlyReloadsMenu() throws Exception {
        store();
        Activity menu = AppFlow.signIn("demo", "pw");
        String[] tables = {"MenuButton", "Administrative", "AdministrativeInfo", "River", "RiverInfo", "DuringTime"};
        int[] arrays = {R.array.MenuButton, R.array.Administrative, R.array.administrative_info, R.array.River,
                R.array.river_info, R.array.Timeduring};
        for (int i = 0; i < tables.length; i++) {
            // On the first run each table gets one row per entry of its string array.
            assertEquals(tables[i], menu.getResources().getStringArray(arrays[i]).length, rows(menu, tables[i]));
        }
        assertEquals("1", SharedPreferencesModal.getSharedPreferences(menu, "isFirstUse"));
        ImageLocationRecord record = new ImageLocationRecord(menu, true);
        // An image record is added and the menu table emptied, to see which of them a later start
        // restores or clears.
        record.insertData("a.jpg", 120.2, 23.0);
        record.close();
        SQLiteDatabase db = menu.openOrCreateDatabase("MenuButton.db", 0, null);
        db.delete("MenuButton", null, null);
        db.close();

        // A restart with the same saved version refills the menu table but keeps the image record.
        Intent again = new Intent(menu, StartActivity.class);
        menu = AppFlow.start(again);
        assertEquals(menu.getResources().getStringArray(R.array.MenuButton).length, rows(menu, "MenuButton"));
        assertEquals(1, rows(menu, "ImageLocationRecord"));

        // A saved version of "0", older than the app, makes the next start clear the image
        // records.
        SharedPreferencesModal.saveSharedPreferences(menu, "versionCode", "0");
        menu = AppFlow.start(again);
        assertEquals(0, rows(menu, "ImageLocationRecord"));
    }

    @Test
    public void newerVersionOnServerShowsUpdateDialog() throws Exception {
        File store = store();
        Activity menu = AppFlow.signIn("demo", "pw");
        AppFlow.settle(1500);
        // The server version "1" is not newer, so no update dialog appears.
        assertNull(dialog("有更新的版本"));

        // Raising the server version to "2" and tapping the version label checks again, and this
        // time the dialog appears.
        AppFlow.put(store, "version.txt", "2\n");
        menu.findViewById(R.id.ivVersionTV).performClick();
        AppFlow.settle(1500);
        AlertDialog update = dialog("有更新的版本");
        assertNotNull(update);
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFlow.idle();
        // The positive answer opens the app's store page for its package.
        Intent playStore = shadowOf(menu).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=tw.gov.melvaren.pro", playStore.getDataString());
    }

    @Test
    public void optionsMenuAboutLogoutAndQuit() throws Exception {
        store();
        Activity menu = AppFlow.signIn("demo", "pw");
        // The about dialog's positive button opens the website string in a view intent.
        shadowOf(menu).clickMenuItem(StartActivity.MENU_ABOUT);
        AlertDialog about = dialog(menu.getString(R.string.dialog_about));
        assertEquals(menu.getString(R.string.about), String.valueOf(shadowOf(about).getMessage()));
        about.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFlow.idle();
        Intent web = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(menu.getString(R.string.website), web.getDataString());

        // Logout clears the saved account, starts the login screen and finishes the menu.
        shadowOf(menu).clickMenuItem(StartActivity.MENU_LOUOUT);
        assertEquals("", SharedPreferencesModal.getSharedPreferences(menu, "account"));
        assertEquals(LoginActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu.isFinishing());

        menu = AppFlow.start(new Intent(menu, StartActivity.class));
        // back asks first, and 否 stays on the menu
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        dialog("關於本程式").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppFlow.idle();
        assertFalse(menu.isFinishing());
        // Quit from the options menu finishes at once, without a dialog.
        shadowOf(menu).clickMenuItem(StartActivity.MENU_QUIT);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void newsPopupShowsLatestNewsAtStart() throws Exception {
        File store = store();
        AppFlow.put(store, "news.json", "[{\"KEY\":\"1\",\"TITLE\":\"Pump test\",\"DATE\":\"2024-05-01T09:00:00\","
                + "\"TYPE\":\"1\",\"Content\":\"Pumps are tested.\",\"URL\":\"\"},"
                + "{\"KEY\":\"2\",\"TITLE\":\"Heavy rain\",\"DATE\":\"2024-06-02T14:30:00\",\"TYPE\":\"2\","
                + "\"Content\":\"Rain this afternoon.\",\"URL\":\"http://127.0.0.1:18080/website\"}]");
        AppFlow.signIn("demo", "pw");
        AppFlow.settle(1500);
        // Of the two news items, the popup shows the one with the later date.
        AlertDialog news = dialog("Heavy rain");
        assertNotNull(news);
        // The date is shown with the T separator replaced by a space; the content and URL are
        // shown as stored.
        assertEquals("2024-06-02 14:30:00", ((TextView) news.findViewById(R.id.DataTime)).getText().toString());
        assertEquals("Rain this afternoon.", ((TextView) news.findViewById(R.id.ItemText)).getText().toString());
        assertEquals("http://127.0.0.1:18080/website", ((TextView) news.findViewById(R.id.URLText)).getText().toString());
    }
}
