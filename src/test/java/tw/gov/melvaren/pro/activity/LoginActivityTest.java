/*
 * Tests signing in against the stored account list: a match saves the account's profile to shared
 * preferences and opens the main menu, and a saved account makes the login screen skip straight to
 * the menu on the next launch. A wrong password stays on the login screen with a failure message.
 */
package tw.gov.melvaren.pro.activity;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.gov.melvaren.pro.AppFlow;
import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * One account whose isWater is a JSON boolean while the other flags are strings; the saved
     * value is still the string "true".
     */
    private static final String ACCOUNTS = "[{\"account\":\"inspector\",\"password\":\"s3cret+/=\",\"name\":\"Lin\","
            + "\"remoteAccount\":\"lin01\",\"type\":\"2\",\"department\":\"Drainage\",\"isWater\":true,"
            + "\"isInspect\":\"true\",\"isQueryInDisister\":\"false\",\"isPortablePumpMaintain\":\"true\","
            + "\"isRemoteEngineering\":\"false\",\"isInDisasterInspect\":\"true\",\"isUnderPrivileged\":\"false\","
            + "\"isPeriodicInspect\":\"true\"}]";

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void signInSavesProfileAndSavedAccountGoesStraightToMenu() throws Exception {
        AppFlow.put(AppFlow.newStore(), "accounts.json", ACCOUNTS);
        Activity menu = AppFlow.signIn("inspector", "s3cret+/=");
        assertEquals(StartActivity.class, menu.getClass());
        assertEquals("Lin", SharedPreferencesModal.getSharedPreferences(menu, "name"));
        assertEquals("lin01", SharedPreferencesModal.getSharedPreferences(menu, "remoteAccount"));
        assertEquals("Drainage", SharedPreferencesModal.getSharedPreferences(menu, "department"));
        assertEquals("true", SharedPreferencesModal.getSharedPreferences(menu, "isWater"));
        assertEquals("false", SharedPreferencesModal.getSharedPreferences(menu, "isQueryInDisister"));
        String account = SharedPreferencesModal.getSharedPreferences(menu, "account");
        // The saved account value is set but is not the plain account name, while the other
        // profile fields are saved as given.
        assertNotEquals("inspector", account);

        // Launching again goes from splash to login, and login at once starts the menu because an
        // account is saved.
        Activity login = AppFlow.follow(AppFlow.launch(), 5000);
        assertEquals(LoginActivity.class, login.getClass());
        assertEquals(StartActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsFailureAndCancelClearsFields() throws Exception {
        AppFlow.put(AppFlow.newStore(), "accounts.json", ACCOUNTS);
        Activity login = AppFlow.follow(AppFlow.launch(), 5000);
        ((TextView) login.findViewById(R.id.txtUname)).setText("inspector");
        ((TextView) login.findViewById(R.id.txtPwd)).setText("s3cret");
        // Cancel empties both fields before anything is sent.
        login.findViewById(R.id.btnCancel).performClick();
        assertEquals("", text(login, R.id.txtUname));
        assertEquals("", text(login, R.id.txtPwd));

        ((TextView) login.findViewById(R.id.txtUname)).setText("inspector");
        ((TextView) login.findViewById(R.id.txtPwd)).setText("s3cret");
        // A shortened password does not match, so no screen follows within 3000 ms.
        login.findViewById(R.id.btnLogin).performClick();
        assertNull(AppFlow.waitForNext(login, 3000));
        assertEquals("輸入錯誤(或無連線) , 登入失敗 ", text(login, R.id.loginResult));
        // A failed sign-in clears the password field and saves no account.
        assertEquals("", text(login, R.id.txtPwd));
        assertEquals("", SharedPreferencesModal.getSharedPreferences(login, "account"));
    }
}
