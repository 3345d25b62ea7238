/*
 * Tests the location screen: a GPS fix is turned into a city and district by the shadowed
 * geocoder, and the screen shows that district's flood warning, weather, temperature and closed
 * roads, read from the stored data files. A refresh in a district with no data must clear all of
 * these instead of keeping the earlier district's values.
 */
package tw.gov.melvaren.pro.activity;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import tw.gov.melvaren.pro.AppFlow;
import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Installs the geocoder shadow below for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LBSActivityTest.DeviceGeocoder.class)
public class LBSActivityTest {

    /** The device's geocoder: answers the address that the test gives for the fix. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static, so the test can set or change the address that the activity's geocoder returns,
         * including between the first load and the refresh.
         */
        static Address answer;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Returns the one address whatever the coordinates and maxResults are, so only answer
            // decides the district.
            return Collections.singletonList(answer);
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsFloodWarningWeatherAndClosedRoadsForThePlaceOfTheFix() throws Exception {
        File store = AppFlow.newStore();
        AppFlow.put(store, "accounts.json", "[{\"account\":\"demo\",\"password\":\"demo\",\"name\":\"Demo\","
                + "\"remoteAccount\":\"demo\",\"type\":\"3\",\"department\":\"W\",\"isWater\":\"true\",\"isInspect\":\"true\","
                + "\"isQueryInDisister\":\"true\",\"isPortablePumpMaintain\":\"true\",\"isRemoteEngineering\":\"true\","
                + "\"isInDisasterInspect\":\"true\",\"isUnderPrivileged\":\"true\",\"isPeriodicInspect\":\"true\"}]");
        // Two warnings are for the same district, but only the flood one at level 2 is expected on
        // screen; the other district's warning must not show.
        AppFlow.put(store, "lbs.json", "[{\"city\":\"臺南市\",\"town\":\"東區\",\"type\":\"淹水\",\"level\":\"2\",\"warn\":\"東區淹水二級\"},"
                + "{\"city\":\"臺南市\",\"town\":\"東區\",\"type\":\"土石流\",\"level\":\"3\",\"warn\":\"土石流\"},"
                + "{\"city\":\"臺南市\",\"town\":\"北區\",\"type\":\"淹水\",\"level\":\"3\",\"warn\":\"北區淹水一級\"}]");
        // Weather records by district; the first district has two closed roads, the other none.
        AppFlow.put(store, "tnlbs.json", "[{\"district\":\"東區\",\"weather\":\"陣雨\",\"temp\":\"27\","
                + "\"road_closed\":[\"東門路地下道\",\"林森路\"]},{\"district\":\"北區\",\"weather\":\"晴\",\"temp\":\"30\",\"road_closed\":[]}]");
        Activity menu = AppFlow.signIn("demo", "demo");

        LocationManager locations = (LocationManager) menu.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.9908);
        fix.setLongitude(120.2133);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The provider is enabled and the last known fix set before the screen opens, so it has a
        // location to read when it starts.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        DeviceGeocoder.answer = new Address(Locale.TAIWAN);
        DeviceGeocoder.answer.setAdminArea("臺南市");
        DeviceGeocoder.answer.setLocality("東區");

        menu.findViewById(R.id.ivLBSBtn).performClick();
        Activity lbs = AppFlow.follow(menu, 2000);
        // A short run of the main looper starts the screen's pending work, and settle then gives
        // it 1500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        AppFlow.settle(1500);

        assertEquals("臺南市 東區", text(lbs, R.id.locate));
        assertEquals("東區", SharedPreferencesModal.getSharedPreferences(lbs, "area"));
        assertEquals("(東區淹水二級)", text(lbs, R.id.warn_info).trim());
        // The level-2 warning selects the level-2 icon, checked by the resource the background was
        // created from.
        assertEquals(R.drawable.warring_icon_level_2, shadowOf(lbs.findViewById(R.id.WarnStatusImg).getBackground()).getCreatedFromResId());
        assertEquals("陣雨", text(lbs, R.id.ivWeatherTV));
        // The temperature is shown with a unit suffix added to the stored value.
        assertEquals("27度", text(lbs, R.id.ivTempTV));
        assertEquals(View.VISIBLE, lbs.findViewById(R.id.ivRoadCloseTV).getVisibility());
        // Closed roads are joined with newlines in stored order.
        assertEquals("東門路地下道\n林森路", text(lbs, R.id.ivRoadCloseTV));

        // refreshed in an area with no flood warning and no weather record: its own, empty state
        DeviceGeocoder.answer.setLocality("安平區");
        shadowOf(lbs).clickMenuItem(LBSActivity.MENU_FREASH);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        AppFlow.settle(1500);
        assertEquals("臺南市 安平區", text(lbs, R.id.locate));
        assertEquals("", text(lbs, R.id.warn_info));
        assertEquals(R.drawable.warring_icon_level_0, shadowOf(lbs.findViewById(R.id.WarnStatusImg).getBackground()).getCreatedFromResId());
        assertEquals("", text(lbs, R.id.ivWeatherTV));
        assertEquals("", text(lbs, R.id.ivTempTV));
        assertEquals(View.GONE, lbs.findViewById(R.id.ivRoadCloseTV).getVisibility());
    }
}
