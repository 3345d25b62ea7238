package tw.gov.melvaren.pro;

import android.app.Activity;
import android.app.Application;
import android.provider.MediaStore;
import android.location.LocationManager;
import android.location.Location;
import android.content.pm.ResolveInfo;
import android.content.pm.ActivityInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for tests and the start command: a store for the stand-in server, and the app driven from its
 * launcher as a device and its user would (permissions granted, splash, login, main menu, next screens).
 */
public class AppFlow {

    /**
     * Starts the stand-in server on a new empty store folder and returns the folder. The device of each test has
     * its external storage mounted; FileProvider's static cache of resolved roots is cleared, since each test's
     * app has new storage folders.
     */
    public static File newStore() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        File store = Files.createTempDirectory("store").toFile();
        StubServer.start(store);
        return store;
    }

    /** Writes one store file (JSON or text) of the stand-in server. */
    public static void put(File store, String name, String content) throws Exception {
        FileOutputStream out = new FileOutputStream(new File(store, name));
        out.write(content.getBytes(StandardCharsets.UTF_8));
        out.close();
    }

    /** Grants the permissions the manifest asks for and starts the launcher activity. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** From the launcher: splash, then login with the given account; returns the screen reached (the main menu). */
    public static Activity signIn(String account, String password) throws Exception {
        Activity login = follow(launch(), 5000);
        ((TextView) login.findViewById(R.id.txtUname)).setText(account);
        ((TextView) login.findViewById(R.id.txtPwd)).setText(password);
        ((Button) login.findViewById(R.id.btnLogin)).performClick();
        return follow(login, 10000);
    }

    /** Builds, creates and shows the activity an intent names. */
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** Waits for the next activity that the given one starts, then starts it. */
    public static Activity follow(Activity from, long millis) throws Exception {
        Intent next = waitForNext(from, millis);
        assertNotNull("no next screen after " + from.getClass().getSimpleName(), next);
        return start(next);
    }

    /** Waits (running the main looper) for the next activity that the given one starts; null if none. */
    public static Intent waitForNext(Activity activity, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(50);
        }
        return null;
    }

    /** Runs the main looper while background work (AsyncTasks, threads) goes on, for the given time. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            idle();
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        idle();
    }

    /** The device's GPS fix (also handed to the listeners registered now). */
    public static void fix(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(l);
        idle();
    }

    /** A camera app on the device. */
    public static void cameraApp() {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.camera";
        info.activityInfo.name = "com.example.camera.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), info);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
