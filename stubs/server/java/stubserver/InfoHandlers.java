// Part of the stand-in server for the app's servers (see README): the water-information pages' paths —
// reservoirs, road flooding, the news of a device, and the images (weather frames, tide charts) kept
// as files in the store under images/<path of the request>.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class InfoHandlers {
    /** Image URL resources whose paths carry a date, a frame number or a station after the name. */
    private static final String[] IMAGE_PATHS = {"GlobeInfraredCloudURL", "TaiwanInfraredCloudURL",
            "EastAsiaInfraredCloudURL", "TaiwanRadarEchoesURL", "NorthernTaiwanRadarEchoesURL",
            "SouthTaiwanRadarEchoesURL", "RainDay1URL", "RainDay2URL", "RainDay3URL", "QpesumsUrl", "Tidal"};
    /** Image URL resources that name one image. */
    private static final String[] IMAGES = {"RainHr12_1URL", "RainHr12_2URL", "RainHr6_1URL", "RainHr6_2URL",
            "RainHr6_3URL", "RainHr6_4URL", "TrackMapURL", "NoRainAlertURL"};

    static void register(StubServer s) {
        // {"res_infos":[{st_name, status, warn_area, info_time, water_height, ..., dists}]}
        s.handle("/WarnReservoirJson", r -> r.json(new JSONObject().put("res_infos", StubServer.readArray("reservoirs.json"))));
        // [{StationName, DistrictName, InfoTime, WarningLevel, WaterInner, Longitude, Latitude, RetreatTime}]
        s.handle("/WarnRoadFloodJson", r -> r.json(StubServer.readArray("roadflood.json")));
        s.handle("/NewsRegJson", r -> r.json(new JSONObject().put("news", newsFor(r.query().get("token")))));
        s.handle("/NewsUnRegJson", r -> r.json(new JSONObject().put("news", newsFor(null))));
        // ?key=K → {"news":[the item with its Content and URL]}
        s.handle("/NewsContentJson", CoreHandlers::news);
        for (String name : IMAGE_PATHS) {
            s.handle("/" + name + "/", r -> r.image(StubServer.file("images" + r.path)));
        }
        for (String name : IMAGES) {
            s.handle("/" + name, r -> r.image(StubServer.file("images" + r.path)));
        }
    }

    /**
     * The news (KEY, TITLE, DATE, TYPE) that a device gets, newest first: news for the whole city (no
     * "District") and, for a token registered through ProcessAndroidRegURL, the news of its districts
     * ("0" = all districts). A null token is a device that is not registered.
     */
    static JSONArray newsFor(String token) throws Exception {
        String registered = token == null ? "" : StubServer.readObject("registrations.json").optString(token);
        List<String> districts = Arrays.asList(registered.split(","));
        JSONArray all = StubServer.readArray("news.json");
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject item = all.getJSONObject(i);
            String district = item.optString("District");
            if (district.isEmpty() || registered.equals("0") || districts.contains(district)) {
                items.add(item);
            }
        }
        Collections.sort(items, (a, b) -> b.optString("DATE").compareTo(a.optString("DATE")));
        JSONArray out = new JSONArray();
        for (JSONObject item : items) {
            out.put(new JSONObject().put("KEY", item.get("KEY")).put("TITLE", item.get("TITLE"))
                    .put("DATE", item.get("DATE")).put("TYPE", item.get("TYPE")));
        }
        return out;
    }
}
