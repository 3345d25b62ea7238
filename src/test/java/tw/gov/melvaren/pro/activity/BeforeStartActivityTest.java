package tw.gov.melvaren.pro.activity;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.gov.melvaren.pro.AppFlow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BeforeStartActivityTest {

    @Test
    public void launcherSplashLeadsToLoginScreen() throws Exception {
        AppFlow.newStore();
        Activity splash = AppFlow.launch();
        assertTrue(splash instanceof BeforeStartActivity);
        Activity login = AppFlow.follow(splash, 5000);
        assertEquals(LoginActivity.class, login.getClass());
        assertTrue(splash.isFinishing());
    }
}
