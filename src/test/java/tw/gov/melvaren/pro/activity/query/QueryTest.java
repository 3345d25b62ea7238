/*
 * Robolectric tests drive the in-disaster query screen and the readiness stock screen through the
 * real UI. Each test first seeds JSON into a new AppFlow store, then signs in and reaches the
 * screen from the main menu. The tests wait for list adapters to fill, change spinner selections
 * or menu items, and check the rows, the intents started, and the map markers. openQuery handles
 * sign-in and navigation. texts flattens a ListView into one string so whole rows can be compared
 * as text.
 */
package tw.gov.melvaren.pro.activity.query;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;

import tw.gov.melvaren.pro.AppFlow;
import tw.gov.melvaren.pro.InfoFlow;
import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.activity.map.InDisasterQueryMapActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QueryTest {

    /** Signs in with the demo account on a new store and opens the in-disaster query from the main menu. */
    private static Activity openQuery(File store) throws Exception {
        // The accounts file is read from a path relative to the working directory, so the test has
        // to run from the module root. It is put before signIn, which signs in as demo/demo.
        AppFlow.put(store, "accounts.json", new String(Files.readAllBytes(new File("stubs/server/data/accounts.json").toPath()), "UTF-8"));
        Activity menu = AppFlow.signIn("demo", "demo");
        menu.findViewById(R.id.ivInDisasterQueryBtn).performClick();
        // follow returns the activity that the menu click started, with 3000 as its wait limit.
        return AppFlow.follow(menu, 3000);
    }

    /**
     * Each row is built fresh through getView with a null convertView, so the text reflects the
     * adapter's data and not what happens to be on screen. A visible warning label is appended in
     * brackets, and every row ends with '|'; for example "行政区:永康區[尚未填報]|". An empty adapter gives
     * "". Callers wait for a non-null adapter first, because a null adapter would throw here.
     */
    private static String texts(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView warn = (TextView) row.findViewById(R.id.ivWarnTV);
            out.append(((TextView) row.findViewById(R.id.ivTextView)).getText())
                    .append(warn.getVisibility() == View.VISIBLE ? "[" + warn.getText() + "]" : "").append('|');
        }
        return out.toString();
    }

    @Test
    public void inDisasterResultsByDistrictWithTypeIconsPhotoLinksAndMap() throws Exception {
        // A new store per test keeps one test's seeded files away from the others.
        File store = AppFlow.newStore();
        // Two results in different districts: the first has one photo and a flooding type, the
        // second has no photos.
        AppFlow.put(store, "indisaster_results.json", "["
                + "{\"districtName\":\"安南區\",\"inspectDateTime\":\"2024/06/01 10:00\",\"inspecterName\":\"王小明\",\"inspectType\":\"淹水\","
                + "\"result\":\"路面積水\",\"floodDepthName\":\"30公分\",\"floodDepthID\":3,\"lat\":23.05,\"lon\":120.17,\"isNeedToTrace\":true,"
                + "\"pics\":[\"images/a1.jpg\"]},"
                + "{\"districtName\":\"永康區\",\"inspectDateTime\":\"2024/06/01 11:00\",\"inspecterName\":\"李大華\",\"inspectType\":\"地下道\","
                + "\"result\":\"正常\",\"floodDepthName\":\"無\",\"floodDepthID\":1,\"lat\":23.02,\"lon\":120.25,\"isNeedToTrace\":false,\"pics\":[]}]");
        Activity query = openQuery(store);
        final Spinner districts = (Spinner) query.findViewById(R.id.oneSpinner);
        final ListView list = (ListView) query.findViewById(R.id.ivListView);
        // The results arrive after the screen opens, so the counts below are read only once the
        // list has an adapter.
        InfoFlow.until(() -> list.getAdapter() != null);
        // The first spinner entry is the whole-city choice. The districts that follow are not in
        // data order: 永康區 comes first although its result is second in the data.
        assertEquals("全臺南市,永康區,安南區", districts.getAdapter().getItem(0) + "," + districts.getAdapter().getItem(1) + ","
                + districts.getAdapter().getItem(2));
        assertEquals(2, list.getAdapter().getCount());

        // Index 2 is 安南區, which leaves only the first result in the list.
        districts.setSelection(2);
        AppFlow.idle();
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(((TextView) row.findViewById(R.id.ivTextView)).getText().toString().contains("巡查人員:王小明"));
        // The 淹水 type gives the row the water_r background.
        assertEquals(R.drawable.water_r, shadowOf(row.findViewById(R.id.ivStatusImageView).getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, row.findViewById(R.id.button2).getVisibility());
        // The photo button starts an ACTION_VIEW intent whose URL ends with the result's pics
        // path.
        row.findViewById(R.id.button1).performClick();
        Intent photo = shadowOf(query).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, photo.getAction());
        assertEquals("http://127.0.0.1:18080/GetInDisasterInspectResultURL/pics/images/a1.jpg", photo.getDataString());

        // Choosing the whole-city entry again brings both results back before the map button is
        // used.
        districts.setSelection(0);
        AppFlow.idle();
        list.getAdapter().getView(1, null, list).findViewById(R.id.webButtonSelector).performClick();
        Activity map = AppFlow.start(shadowOf(query).getNextStartedActivity());
        // A one-element array lets the lambda hand out the map, because lambdas can only capture
        // effectively final locals. The callback fills it once idle runs.
        final GoogleMap[] shown = new GoogleMap[1];
        ((SupportMapFragment) ((InDisasterQueryMapActivity) map).getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(m -> shown[0] = m);
        AppFlow.idle();
        // The TreeSet sorts the marker strings, so the check does not depend on the order in which
        // markers were added.
        Set<String> markers = new TreeSet<String>();
        for (Marker m : shown[0].getMarkers()) {
            markers.add(m.getTitle() + "@" + m.getPosition().latitude);
        }
        assertEquals("[地下道@23.02, 淹水@23.05]", markers.toString());
        // The camera centers on latitude 23.05, the flooding result's point.
        assertEquals(23.05, shown[0].getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void readinessStockPerDistrictAndSiteWarnsOfSitesNotReported() throws Exception {
        File store = AppFlow.newStore();
        // SandBag holds one row per district and BulkBag one row per storage site. 永康區 has zero
        // counts and "--" as its time, which is the unreported case.
        AppFlow.put(store, "readiness.json", "{\"SandBag\":["
                + "{\"DistrictName\":\"安南區\",\"A\":10,\"B\":20,\"C\":5,\"Time\":\"2024/06/01 10:00\"},"
                + "{\"DistrictName\":\"永康區\",\"A\":0,\"B\":0,\"C\":0,\"Time\":\"--\"}],"
                + "\"BulkBag\":[{\"Location\":\"安南倉庫\",\"BulkBagA\":3,\"BulkBagB\":7,\"Block2TonA\":1,\"Block2TonB\":2,"
                + "\"Block5TonA\":0,\"Block5TonB\":4,\"Time\":\"2024/06/01 09:00\"}]}");
        Activity query = openQuery(store);
        // The menu item is found by its label rather than its position.
        query.findViewById(R.id.menuButtonSelector).performClick();
        AppFlow.idle();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_list);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View item = menu.getAdapter().getView(i, null, menu);
            if ("防汛備料查詢".equals(((TextView) item.findViewById(R.id.menu_name)).getText().toString())) {
                // The position is also passed as the item id.
                menu.performItemClick(item, i, i);
            }
        }
        Activity readiness = AppFlow.follow(query, 3000);
        final ListView list = (ListView) readiness.findViewById(R.id.ivReadinessLV);
        InfoFlow.until(() -> list.getAdapter() != null);
        // split drops the trailing empty string that the final '|' would leave.
        String[] rows = texts(list).split("\\|");
        // The district total is A+B+C, so 10+20+5 gives 35.
        assertTrue(rows[0], rows[0].startsWith("行政區:安南區\n") && rows[0].contains("本事件整備之砂包總量(A+B+C):35"));
        assertEquals("行政區:永康區[尚未填報]", rows[1]);

        ((Spinner) readiness.findViewById(R.id.ivTypeSpinner)).setSelection(1);
        // Switching the type spinner reloads the list, so the test settles before reading it
        // again.
        AppFlow.settle(1000);
        // The bulk-bag total is A+B, so 3+7 gives 10.
        assertTrue(texts(list).startsWith("儲放地點:安南倉庫\n太空包\n  已發放數量(A):3\n  目前尚可運用之數量(B):7\n  本事件整備之總量(A+B):10"));
    }
}
