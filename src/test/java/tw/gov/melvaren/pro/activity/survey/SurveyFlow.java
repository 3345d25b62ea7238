package tw.gov.melvaren.pro.activity.survey;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;


import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Random;

import javax.imageio.ImageIO;

import stubserver.StubServer;
import tw.gov.melvaren.pro.AppFlow;
import tw.gov.melvaren.pro.data.sqldata.SurveyProjRecord;

import static org.robolectric.Shadows.shadowOf;

/** Shared setup of the survey and flood inspection tests: the store, the device, and what a user's hands do. */
public class SurveyFlow {

    static String account(String name, String type) {
        return "{\"account\":\"" + name + "\",\"password\":\"pw\",\"name\":\"" + name + "\",\"remoteAccount\":\"\","
                + "\"type\":\"" + type + "\",\"department\":\"Rain\",\"isWater\":\"false\",\"isInspect\":\"true\","
                + "\"isQueryInDisister\":\"false\",\"isPortablePumpMaintain\":\"false\",\"isRemoteEngineering\":\"false\","
                + "\"isInDisasterInspect\":\"true\",\"isUnderPrivileged\":\"false\",\"isPeriodicInspect\":\"false\"}";
    }

    /**
     * A store with ann (type 1) on project P1 (area A1 with water gate F1), map (type 3), the option lists, three
     * local drains, three facilities and flood event E1; a device with mounted storage.
     */
    public static File store() throws Exception {
        File store = AppFlow.newStore();
        AppFlow.put(store, "accounts.json", "[" + account("ann", "1") + "," + account("map", "3") + "]");
        AppFlow.put(store, "surveyprojects.json", "[{\"accounts\":[\"ann\"],\"projectType\":\"1\",\"projectID\":\"P1\","
                + "\"projectName\":\"Dikes\",\"inspectAreas\":[{\"inspectAreaID\":\"A1\",\"inspectAreaName\":\"North\","
                + "\"inspectFacility\":\"gate\",\"localDrain\":[],\"facility\":[{\"name\":\"Gate1\",\"id\":\"F1\",\"LDID\":\"D2\","
                + "\"lat\":23.001,\"lon\":120.201,\"type\":\"水門\"}]}]},"
                + "{\"accounts\":[\"bob\"],\"projectType\":\"2\",\"projectID\":\"P9\",\"projectName\":\"Other\",\"inspectAreas\":[]}]");
        AppFlow.put(store, "surveyextra.json", "{\"BrokenDike\":[{\"BDID\":\"B1\",\"BDSName\":\"high\"}],"
                + "\"PoliceInspectType\":[{\"ID\":\"7\",\"TypeName\":\"patrol\"}],"
                + "\"InDisasterInspectType\":[{\"ID\":\"31\",\"TypeName\":\"淹水\"},{\"ID\":\"32\",\"TypeName\":\"地下道積水\"}],"
                + "\"FloodDepthClassify\":[{\"ID\":\"D10\",\"Name\":\"10cm\"},{\"ID\":\"D30\",\"Name\":\"30cm\"}],"
                + "\"Underpass\":[{\"ID\":\"U1\",\"Name\":\"pump\"}],\"Basin\":[{\"BasinNo\":\"B7\",\"BasinName\":\"Yanshui\"}]}");
        AppFlow.put(store, "localdrains.json", "[{\"LDID\":\"D1\",\"LDName\":\"Drain1\",\"lat\":23.0,\"lon\":120.2},"
                + "{\"LDID\":\"D2\",\"LDName\":\"Drain2\",\"lat\":23.002,\"lon\":120.2},{\"LDID\":\"D9\",\"LDName\":\"Far\",\"lat\":23.1,\"lon\":120.2}]");
        AppFlow.put(store, "facilities.json", "[{\"group\":\"watergates\",\"Name\":\"Gate1\",\"Latitude\":23.001,\"Longitude\":120.201},"
                + "{\"group\":\"pumpstations\",\"Name\":\"Pump1\",\"Latitude\":23.002,\"Longitude\":120.2},"
                + "{\"group\":\"watergates\",\"Name\":\"FarGate\",\"Latitude\":23.05,\"Longitude\":120.2}]");
        AppFlow.put(store, "floodevents.json", "[{\"EventID\":\"E1\",\"EventName\":\"Typhoon\",\"start\":\"2024/01/01 00:00:00\",\"end\":\"\"}]");
        return store;
    }


    /** Main menu → the given module button → its first screen, loaded. */
    public static Activity open(String account, int button) throws Exception {
        Activity menu = AppFlow.signIn(account, "pw");
        menu.findViewById(button).performClick();
        Activity screen = AppFlow.follow(menu, 3000);
        AppFlow.settle(1500);
        return screen;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    public static GoogleMap map(Activity a) {
        return ((SurveyMapActivity) a).ivMapApi.map;
    }

    /** The marker whose title starts with that text (the draggable one for 久按可拖移). */
    public static Marker marker(Activity a, String title) {
        for (Marker m : map(a).getMarkers()) {
            if (m.getTitle() != null && m.getTitle().startsWith(title) && (m.isDraggable() || !title.equals("久按可拖移"))) {
                return m;
            }
        }
        throw new AssertionError("no marker " + title);
    }


    /** A JPEG of noise, as a camera writes it. */
    public static byte[] jpeg(int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(width);
        for (int y = 0; y < height; y++) for (int x = 0; x < width; x++) image.setRGB(x, y, random.nextInt());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** Does what the camera app does with a capture request: writes a photo to EXTRA_OUTPUT and answers OK. */
    public static void shoot(Activity activity, ShadowActivity.IntentForResult request) throws Exception {
        Uri out = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // content://<fileprovider>/app_pictures/<album>/<name>: the file under the app's Pictures folder
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                out.getPath().substring(out.getPath().indexOf('/', 1) + 1));
        OutputStream os = new FileOutputStream(file);
        os.write(jpeg(1280, 960));
        os.close();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        AppFlow.idle();
    }

    /** A photo already in the album (as the camera loop leaves it), named like the app names its shots. */
    public static String albumPhoto(String album, String name) throws Exception {
        File dir = new FroyoAlbumDirFactory().getAlbumStorageDir(RuntimeEnvironment.getApplication(), album);
        dir.mkdirs();
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(jpeg(64, 48));
        out.close();
        return f.getAbsolutePath();
    }

    /** The form's "choose photos" button → the album grid → tick the first n → OK, handed back to the form. */
    public static Activity choosePhotos(Activity form, int n) throws Exception {
        form.findViewById(tw.gov.melvaren.pro.R.id.photoGetBtn2).performClick();
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        Activity grid = AppFlow.start(request.intent);
        tick(grid, n);
        grid.findViewById(tw.gov.melvaren.pro.R.id.selectOkBtn).performClick();
        shadowOf(form).receiveResult(request.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        AppFlow.settle(500);
        return grid;
    }

    /** Ticks the first n photos of a grid. */
    public static void tick(Activity grid, int n) {
        GridView gv = grid.findViewById(tw.gov.melvaren.pro.R.id.gridView);
        for (int i = 0; i < n; i++) {
            child((ViewGroup) gv.getAdapter().getView(i, null, gv), CheckBox.class).performClick();
        }
    }

    /** The first view of that type in the row (the grid renumbers its views' ids by position). */
    static <T extends View> T child(ViewGroup row, Class<T> type) {
        for (int i = 0; i < row.getChildCount(); i++) {
            if (type.isInstance(row.getChildAt(i))) return type.cast(row.getChildAt(i));
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The stand-in's stored inspection records. */
    public static JSONArray records() throws Exception {
        return StubServer.readArray("surveyrecords.json");
    }

    public static JSONObject lastRecord() throws Exception {
        JSONArray all = records();
        return all.getJSONObject(all.length() - 1);
    }

    /** isUpload of every row of the device's record table, newest first. */
    public static String uploadMarks(Context context) {
        SurveyProjRecord record = new SurveyProjRecord(context, false);
        android.database.Cursor c = record.getData(" id desc");
        StringBuilder marks = new StringBuilder();
        while (c.moveToNext()) {
            marks.append(c.getString(c.getColumnIndex("isUpload"))).append(' ');
        }
        c.close();
        record.close();
        return marks.toString().trim();
    }
}
