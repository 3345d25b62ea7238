package tw.gov.melvaren.pro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import stubserver.StubServer;

/**
 * The README's start command (mvn -q test -Dtest=AppStart [-Daccount=.. -Dpassword=..]): the host's part.
 * Starts the stand-in server on a copy of stubs/server/data, launches the manifest's launcher activity as a
 * device's launcher would, grants the permissions it asks for, and follows the screens it reaches, printing
 * each screen's activity and visible texts and saving a PNG of it under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // copy only adds or replaces files, so files left in this folder by earlier runs stay
        // unless the seed has files with the same names.
        File data = new File("target/appstart-data");
        copy(new File("stubs/server/data"), data);
        StubServer.start(data);

        Activity screen = AppFlow.launch();
        print(screen);
        // The launcher screen gets up to 5 s to start another activity; if it starts none, only
        // the launcher screen is printed.
        Intent next = AppFlow.waitForNext(screen, 5000);
        if (next == null) return;
        screen = AppFlow.start(next);
        print(screen);

        // Without -Daccount the run ends on the screen reached after the launcher; a missing
        // password property becomes an empty string.
        String account = System.getProperty("account", "");
        if (account.length() == 0) return;
        ((TextView) screen.findViewById(R.id.txtUname)).setText(account);
        ((TextView) screen.findViewById(R.id.txtPwd)).setText(System.getProperty("password", ""));
        ((Button) screen.findViewById(R.id.btnLogin)).performClick();
        next = AppFlow.waitForNext(screen, 10000);
        // The looper is run once more so the login screen's pending work shows before it is
        // printed when no next screen came.
        AppFlow.idle();
        if (next == null) {
            print(screen);
            return;
        }
        print(AppFlow.start(next));
    }

    private static void print(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName());
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.print(texts);
        // A view that has not been laid out reports 0 for width or height, so 480x800 is used
        // instead, giving createBitmap a nonzero size.
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, activity.getClass().getSimpleName() + ".png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("   saved " + png.getPath());
    }

    private static void collect(View view, StringBuilder texts) {
        // A view that is not VISIBLE drops its whole subtree, so children of a hidden group are
        // never listed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("   ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static void copy(File from, File to) throws Exception {
        to.mkdirs();
        File[] files = from.listFiles();
        // listFiles gives null when the source is missing or not a folder; then only the empty
        // target folder is made.
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) copy(f, new File(to, f.getName()));
            else Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
