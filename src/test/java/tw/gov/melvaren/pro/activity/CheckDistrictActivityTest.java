/*
 * Tests choosing push districts. Signing in registers the token for all districts; from the
 * water-info frame's settings dialog the user opens the district list. The tests then check the
 * saved choice and the registration file after OK. The first test checks two rows after clearing
 * the select-all box. The second test clears every row and must confirm that push should stop.
 */
package tw.gov.melvaren.pro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import tw.gov.melvaren.pro.AppFlow;
import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CheckDistrictActivityTest {
    /**
     * An account with every flag true, so the water-info button is shown.
     */
    private static final String ACCOUNTS = "[{\"account\":\"demo\",\"password\":\"demo\",\"name\":\"Demo\","
            + "\"remoteAccount\":\"demo\",\"type\":\"3\",\"department\":\"W\",\"isWater\":\"true\",\"isInspect\":\"true\","
            + "\"isQueryInDisister\":\"true\",\"isPortablePumpMaintain\":\"true\",\"isRemoteEngineering\":\"true\","
            + "\"isInDisasterInspect\":\"true\",\"isUnderPrivileged\":\"true\",\"isPeriodicInspect\":\"true\"}]";

    private File store;

    /** Signs in (which registers the token for all districts) and returns the main menu. */
    private Activity signIn() throws Exception {
        store = AppFlow.newStore();
        AppFlow.put(store, "accounts.json", ACCOUNTS);
        Activity menu = AppFlow.signIn("demo", "demo");
        AppFlow.settle(1000);
        return menu;
    }

    private JSONObject registrations() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(store, "registrations.json").toPath()),
                StandardCharsets.UTF_8));
    }

    /**
     * Skips ProgressDialog, which is a subclass of AlertDialog, and dialogs already dismissed; an
     * AssertionError when no shown dialog has that title makes a missing dialog fail the test
     * right away.
     */
    private static AlertDialog dialog(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()
                    && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                return (AlertDialog) d;
            }
        }
        throw new AssertionError("no dialog " + title);
    }

    /** Redraws the list and returns the check box of one row. */
    private static CheckBox row(ListView list, int position) {
        // Runs the main looper for 100 ms so the list lays out again after a click; getChildAt
        // then returns the current row views. It counts only rows that are laid out, so positions
        // are screen rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return (CheckBox) list.getChildAt(position).findViewById(R.id.checkBox1);
    }

    @Test
    public void chosenDistrictsAreRegisteredFromTheFrameMenu() throws Exception {
        Activity menu = signIn();
        menu.findViewById(R.id.ivTNWaterBtn).performClick();
        Activity frame = AppFlow.follow(menu, 2000);
        shadowOf(frame).clickMenuItem(2);
        AlertDialog config = dialog(frame.getString(R.string.dialog_msg_config));
        // Push is on after sign-in, so the dialog reports that push will be received, and its
        // positive button leads to the district list.
        assertEquals("目前狀態：會接收推播", shadowOf(config).getMessage().toString());
        config.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity choose = AppFlow.follow(frame, 2000);
        assertEquals(CheckDistrictActivity.class, choose.getClass());

        ListView list = choose.findViewById(R.id.listView1);
        CheckBox all = choose.findViewById(R.id.checkAllbox);
        // The list opens with everything selected; clicking the select-all box clears every row
        // before rows 1 and 2 are checked.
        assertTrue(all.isChecked());
        assertTrue(row(list, 0).isChecked());
        all.performClick();
        row(list, 1).performClick();
        row(list, 2).performClick();
        assertEquals("南區", row(list, 2).getText().toString());
        choose.findViewById(R.id.okBtn).performClick();
        AppFlow.settle(1000);

        // Checking rows 1 and 2 saves "701,702", joined by a comma, and the one registration takes
        // that same value instead of gaining a second entry.
        assertEquals("701,702", SharedPreferencesModal.getSharedPreferences(choose, "district"));
        JSONObject registrations = registrations();
        assertEquals(1, registrations.length());
        assertEquals("701,702", registrations.getString(registrations.keys().next()));
        assertTrue(choose.isFinishing());
    }

    @Test
    public void noDistrictCheckedUnregistersAfterConfirming() throws Exception {
        Activity menu = signIn();
        assertEquals(1, registrations().length());
        // Opens the district list straight from the menu, without going through the frame's
        // dialog.
        Activity choose = AppFlow.start(new Intent(menu, CheckDistrictActivity.class));
        ((CheckBox) choose.findViewById(R.id.checkAllbox)).performClick();
        choose.findViewById(R.id.okBtn).performClick();
        // With no row checked, OK asks for confirmation first; only the positive answer removes
        // the registration.
        dialog("未選取項目,確定取消推播?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFlow.settle(1000);

        assertEquals(0, registrations().length());
        assertEquals("", SharedPreferencesModal.getSharedPreferences(choose, "district"));
        assertEquals("0", SharedPreferencesModal.getSharedPreferences(choose, "isFCMPush"));
        assertTrue(choose.isFinishing());
    }
}
